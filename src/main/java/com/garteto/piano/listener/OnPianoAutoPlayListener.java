/*
 * Listener for automatic piano playback starting, ending and playing again.
 */
package com.garteto.piano.listener;

public interface OnPianoAutoPlayListener {
    void onPianoAutoPlayAgain();
    void onPianoAutoPlayStart();
    void onPianoAutoPlayEnd();
}
