/*
 * Callback that receives piano keys grouped into white and black key array lists.
 */
package com.garteto.piano.listener;

import com.garteto.piano.entity.PianoKey;

import java.util.ArrayList;

public interface OnGetWhiteBlackKey {
    void getWhiteBlackKey(ArrayList<PianoKey[]> whiteGroupList,ArrayList<PianoKey[]> blackGroupList);
}
