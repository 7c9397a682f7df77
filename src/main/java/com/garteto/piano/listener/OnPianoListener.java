/*
 * Listener for piano initialisation finishing and key clicks, with the clicked key's details and
 * view.
 */
package com.garteto.piano.listener;

import android.widget.ImageView;

import com.garteto.piano.entity.Piano;

public interface OnPianoListener {
    void onPianoInitFinish();
    void onPianoClick(Piano.PianoKeyType type,Piano.PianoVoice voice,int group,int position,ImageView imageView);
}
