package com.garteto.piano.entity;

public class Piano {

    public enum PianoKeyType {
        WHITE, BLACK
    }

    /**
     * The note name of a white key; a black key takes the voice of the white key below it.
     */
    public enum PianoVoice {
        DO, RE, MI, FA, SO, LA, SI
    }
}
