// Part of the jp.kshoji.javax.sound.midi stand-in (not served): hands on to the JDK's javax.sound.midi.
package jp.kshoji.javax.sound.midi;

public class Track {
    private final javax.sound.midi.Track track;

    Track(javax.sound.midi.Track track) {
        this.track = track;
    }

    public int size() {
        return track.size();
    }

    public MidiEvent get(int index) {
        return new MidiEvent(track.get(index));
    }
}
