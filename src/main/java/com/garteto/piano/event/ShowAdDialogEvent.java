/*
 * Event carrying one float value, read with getNumber and replaced through setNumber, which takes
 * an int.
 */
package com.garteto.piano.event;

public class ShowAdDialogEvent {
    public float number;

    public ShowAdDialogEvent(float number) {
        this.number = number;
    }

    public float getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
