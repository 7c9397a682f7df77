/*
 * Holds one custom permission name as a string constant.
 */
package com.garteto.piano;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.example.pianodev.andriodpiano.permission.C2D_MESSAGE";
  }
}
