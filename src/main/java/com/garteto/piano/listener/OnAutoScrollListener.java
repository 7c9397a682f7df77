/*
 * Single-method callback for auto-scrolling that receives one integer.
 */
package com.garteto.piano.listener;

public interface OnAutoScrollListener {
    void autoScrollListener(int number);
}
