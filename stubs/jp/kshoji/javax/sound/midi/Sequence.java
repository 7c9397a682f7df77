// Part of the jp.kshoji.javax.sound.midi stand-in (not served): hands on to the JDK's javax.sound.midi.
package jp.kshoji.javax.sound.midi;

public class Sequence {
    private final javax.sound.midi.Sequence sequence;

    Sequence(javax.sound.midi.Sequence sequence) {
        this.sequence = sequence;
    }

    public Track[] getTracks() {
        javax.sound.midi.Track[] tracks = sequence.getTracks();
        Track[] result = new Track[tracks.length];
        for (int i = 0; i < tracks.length; i++) {
            result[i] = new Track(tracks[i]);
        }
        return result;
    }
}
