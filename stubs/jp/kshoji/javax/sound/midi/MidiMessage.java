// Part of the jp.kshoji.javax.sound.midi stand-in (not served): hands on to the JDK's javax.sound.midi.
package jp.kshoji.javax.sound.midi;

public class MidiMessage {
    final javax.sound.midi.MidiMessage message;

    MidiMessage(javax.sound.midi.MidiMessage message) {
        this.message = message;
    }
}
