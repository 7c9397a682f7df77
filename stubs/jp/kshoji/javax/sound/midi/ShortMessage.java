// Part of the jp.kshoji.javax.sound.midi stand-in (not served): hands on to the JDK's javax.sound.midi.
package jp.kshoji.javax.sound.midi;

public class ShortMessage extends MidiMessage {
    public static final int NOTE_OFF = javax.sound.midi.ShortMessage.NOTE_OFF;
    public static final int NOTE_ON = javax.sound.midi.ShortMessage.NOTE_ON;

    /**
     * Package-private, unlike the library's public constructors, so app code cannot build its own
     * messages.
     */
    ShortMessage(javax.sound.midi.ShortMessage message) {
        super(message);
    }

    public int getCommand() {
        return ((javax.sound.midi.ShortMessage) message).getCommand();
    }

    public int getData1() {
        return ((javax.sound.midi.ShortMessage) message).getData1();
    }

    public int getData2() {
        return ((javax.sound.midi.ShortMessage) message).getData2();
    }
}
