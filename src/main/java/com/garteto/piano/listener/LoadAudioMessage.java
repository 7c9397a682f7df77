/*
 * Callback set reporting audio loading start, progress, finish and failure.
 */
package com.garteto.piano.listener;

public interface LoadAudioMessage {
    void sendProgressMessage(int progress);
    void sendStartMessage();
    void sendFinishMessage();
    void sendErrorMessage(Exception e);
}
