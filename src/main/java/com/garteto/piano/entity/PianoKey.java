package com.garteto.piano.entity;

import android.graphics.Rect;

/**
 * One key of the keyboard. group is its MIDI octave, positionOfGroup its index among that octave's
 * white keys (C..B = 0..6) or black keys (C#, D#, F#, G#, A# = 0..4).
 */
public class PianoKey {
    private Piano.PianoKeyType type;
    private Piano.PianoVoice voice;
    private int group;
    private int positionOfGroup;
    private Rect[] areaOfKey;
    private int soundId;
    private boolean pressed;

    public PianoKey(Piano.PianoKeyType type, Piano.PianoVoice voice, int group, int positionOfGroup) {
        this.type = type;
        this.voice = voice;
        this.group = group;
        this.positionOfGroup = positionOfGroup;
        this.areaOfKey = new Rect[]{new Rect()};
    }

    public Piano.PianoKeyType getType() {
        return type;
    }

    public Piano.PianoVoice getVoice() {
        return voice;
    }

    public int getGroup() {
        return group;
    }

    public int getPositionOfGroup() {
        return positionOfGroup;
    }

    public Rect[] getAreaOfKey() {
        return areaOfKey;
    }

    public int getSoundId() {
        return soundId;
    }

    public void setSoundId(int soundId) {
        this.soundId = soundId;
    }

    public boolean isPressed() {
        return pressed;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }
}
