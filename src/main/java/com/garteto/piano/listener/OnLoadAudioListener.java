/*
 * Listener notified of piano audio loading start, progress, completion and errors.
 */
package com.garteto.piano.listener;

public interface OnLoadAudioListener {
    void loadPianoAudioProgress(int progress);
    void loadPianoAudioStart();
    void loadPianoAudioFinish();
    void loadPianoAudioError(Exception e);
}
