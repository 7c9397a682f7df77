package com.garteto.piano;

public class Config {
    /**
     * How PianoView runs a song: play mode presses the keys itself.
     */
    public enum PlayMode {
        play
    }
}
