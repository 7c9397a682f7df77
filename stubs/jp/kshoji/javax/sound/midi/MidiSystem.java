// Part of the jp.kshoji.javax.sound.midi stand-in (not served): hands on to the JDK's javax.sound.midi.
package jp.kshoji.javax.sound.midi;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MidiSystem {

    public static Sequence getSequence(InputStream stream) throws InvalidMidiDataException, IOException {
        try {
            return new Sequence(javax.sound.midi.MidiSystem.getSequence(new BufferedInputStream(stream)));
        } catch (javax.sound.midi.InvalidMidiDataException e) {
            throw new InvalidMidiDataException(e.getMessage());
        }
    }
}
