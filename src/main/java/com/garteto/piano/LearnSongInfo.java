/*
 * Serializable holder for a song's name and midi string fields.
 */
package com.garteto.piano;

import java.io.Serializable;

public class LearnSongInfo implements Serializable{
    public String name;
    public String midi;
}
