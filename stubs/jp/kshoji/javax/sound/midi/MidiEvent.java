// Part of the jp.kshoji.javax.sound.midi stand-in (not served): hands on to the JDK's javax.sound.midi.
package jp.kshoji.javax.sound.midi;

public class MidiEvent {
    private final javax.sound.midi.MidiEvent event;

    MidiEvent(javax.sound.midi.MidiEvent event) {
        this.event = event;
    }

    public MidiMessage getMessage() {
        javax.sound.midi.MidiMessage message = event.getMessage();
        if (message instanceof javax.sound.midi.ShortMessage) {
            return new ShortMessage((javax.sound.midi.ShortMessage) message);
        }
        return new MidiMessage(message);
    }

    public long getTick() {
        return event.getTick();
    }
}
