/*
 * Single-method listener handed the PianoKey of a clicked piano item.
 */
package com.garteto.piano.listener;

import com.garteto.piano.entity.PianoKey;

public interface OnPianoItemListener {
    void onPianoItemClick(PianoKey pianoKey);
}
