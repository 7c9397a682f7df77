package com.garteto.piano;

/**
 * Gson target of the practice screen's sheet file.
 */
public class Sheet {
}
