/*
 * Reads bundled assets and turns a MIDI file into a list of piano auto-play steps. getJson returns
 * a text asset as one string. getMidiParse parses an asset into a MIDI Sequence and converts each
 * sounding note-on of one track into an AutoPlayEntity. Each entity holds the key colour, the
 * octave group and a position from getNotePosition. Its break time is set only when the next
 * note-on or the end of the track is reached.
 */
package com.garteto.piano.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.garteto.piano.entity.AutoPlayEntity;
import com.garteto.piano.entity.Piano;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import jp.kshoji.javax.sound.midi.InvalidMidiDataException;
import jp.kshoji.javax.sound.midi.MidiEvent;
import jp.kshoji.javax.sound.midi.MidiMessage;
import jp.kshoji.javax.sound.midi.MidiSystem;
import jp.kshoji.javax.sound.midi.Sequence;
import jp.kshoji.javax.sound.midi.ShortMessage;
import jp.kshoji.javax.sound.midi.Track;

public class MidiUtils {
    public static final String[] NOTE_NAMES = {"C", "C#", "D", "D#", "E", "F", "F#", "G",
            "G#", "A", "A#", "B"};

    /**
     * readLine strips line terminators and none are added back, so the lines come back joined. On
     * IOException, whatever was read so far is returned, which may be an empty string.
     */
    public static String getJson(String fileName, Context context) {
        //将json数据变成字符串
        StringBuilder stringBuilder = new StringBuilder();
        //获取assets资源管理器
        AssetManager assetManager = context.getAssets();
        //通过管理器打开文件并读取
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                assetManager.open(fileName)))) {
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * Returns null if the asset fails to open or parse, and an empty list if no track has a
     * sounding note-on. Otherwise it returns the notes of the first track that has one.
     */
    public static ArrayList<AutoPlayEntity> getMidiParse(Context context, String midiFile) {
        Sequence sequence = null;
        try (InputStream inputStream = context.getAssets().open(midiFile)) {
            sequence = MidiSystem.getSequence(inputStream);
        } catch (InvalidMidiDataException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ArrayList<AutoPlayEntity> autoPlayEntitys = null;
        if (sequence != null) {
            autoPlayEntitys = new ArrayList<AutoPlayEntity>();
            // Get the track(s) of sequence
            Track[] tracks = sequence.getTracks();
            int trackNumber = 0;
            for (Track track : tracks) {
                trackNumber++;
                // total counts this track's note-ons and note-offs for the log only; bootTime
                // holds the tick of the previous note-on and restarts at 0 for each track.
                int total = 0;
                long bootTime = 0;
                // For each event in this track
                for (int i = 0; i < track.size(); i++) {
                    MidiEvent event = track.get(i);
                    MidiMessage message = event.getMessage();
                    if (message instanceof ShortMessage) {
                        AutoPlayEntity autoPlayEntity = new AutoPlayEntity();
                        ShortMessage sm = (ShortMessage) message;
                        // A NOTE_ON with velocity 0 fails both this test and the NOTE_OFF test, so
                        // it is skipped and not counted.
                        if (sm.getCommand() == ShortMessage.NOTE_ON && sm.getData2() != 0) {
                            long nowTime = event.getTick();
                            long sleepTime = nowTime - bootTime;
                            bootTime = nowTime;
                            total++;
                            int key = sm.getData1();
                            // Example: key 61 gives octave 61/12-1 = 4 and note 61%12 = 1, so C#4,
                            // a black key at position 0 in group 4.
                            int octave = (key / 12) - 1;
                            int note = key % 12;
                            String noteName = NOTE_NAMES[note];
                            int velocity = sm.getData2();
                            if (noteName.contains("#")) {//黑键
                                autoPlayEntity.setType(Piano.PianoKeyType.BLACK);
                            } else {//白键
                                autoPlayEntity.setType(Piano.PianoKeyType.WHITE);
                            }
                            autoPlayEntity.setPosition(getNotePosition(noteName,note));
                            autoPlayEntity.setGroup(octave);
                            // The gap is doubled and stored on the previous entity, so each step
                            // holds the wait before the next note; the first note's gap from tick
                            // 0 is kept nowhere. Example: note-ons at ticks 0, 240 and 480 give
                            // break times 480, 480 and then 1000.
                            if(autoPlayEntitys.size()>0){
                                autoPlayEntitys.get(autoPlayEntitys.size()-1).setCurrentBreakTime(sleepTime*2);
                            }
                            autoPlayEntitys.add(autoPlayEntity);
                            Log.d("devon", "sleepTime-------" + sleepTime * 2);
                            Log.d("devon", "@" + event.getTick() + " Note on, " + noteName + octave + " key=" + key + " velocity: " + velocity);
                        } else if (sm.getCommand() == ShortMessage.NOTE_OFF) {
                            total++;
                            int key = sm.getData1();
                            int octave = (key / 12) - 1;
                            int note = key % 12;
                            String noteName = NOTE_NAMES[note];
                            int velocity = sm.getData2();
                            Log.d("devon", "@" + event.getTick() + " Note off, " + noteName + octave + " key=" + key + " velocity: " + velocity);
                        }
                    }
                }
                Log.d("devon", "total: " + total);
                // The final note has no note after it, so it gets a fixed break time of 1000. A
                // track with no notes leaves the list empty and scanning goes on to the next
                // track.
                if(autoPlayEntitys.size()>0){
                    autoPlayEntitys.get(autoPlayEntitys.size()-1).setCurrentBreakTime(1000);
                    return autoPlayEntitys;
                }
            }
        }
        return autoPlayEntitys;
    }

    /**
     * Maps a pitch class to an index among keys of the same colour in an octave: white C to B give
     * 0 to 6, and black C#, D#, F#, G#, A# give 0 to 4. Any unmatched pair returns 0.
     */
    private static int getNotePosition(String noteName,int note) {
        int position  = 0;
        if (noteName.contains("#")) {
            if(note==1){
                position = 0;
            }else if(note==2){
                position = 1;
            }else if(note==3){
                position = 1;
            }else if(note==6){
                position = 2;
            }else if(note==8){
                position = 3;
            }else if(note==10){
                position = 4;
            }
        } else {//white
            if(note==0){
                position = 0;
            }else if(note==2){
                position = 1;
            }else if(note==4){
                position = 2;
            }else if(note==5){
                position = 3;
            }else if(note==7){
                position = 4;
            }else if(note==9){
                position = 5;
            }else if(note==11){
                position = 6;
            }
        }
        return position;
    }
}
