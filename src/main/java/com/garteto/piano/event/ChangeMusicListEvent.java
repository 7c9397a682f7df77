/*
 * Carries one list position, fixed at construction.
 */
package com.garteto.piano.event;

public class ChangeMusicListEvent {
    private int position;

    public ChangeMusicListEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
