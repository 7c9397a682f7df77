// Part of the jp.kshoji.javax.sound.midi stand-in (not served): hands on to the JDK's javax.sound.midi.
package jp.kshoji.javax.sound.midi;

public class InvalidMidiDataException extends Exception {

    public InvalidMidiDataException(String message) {
        super(message);
    }
}
