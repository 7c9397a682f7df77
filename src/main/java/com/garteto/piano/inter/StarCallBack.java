/*
 * Single-method callback that receives a star value as a string.
 */
package com.garteto.piano.inter;

public interface StarCallBack {
    void importStar(String star);
}
