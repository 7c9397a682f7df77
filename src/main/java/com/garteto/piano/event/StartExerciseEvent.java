/*
 * Carries the position an exercise starts from, fixed at construction.
 */
package com.garteto.piano.event;

public class StartExerciseEvent {
    private int currentPosition;

    public StartExerciseEvent(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }
}
