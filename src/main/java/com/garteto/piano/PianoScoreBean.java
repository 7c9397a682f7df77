/*
 * Mutable data holder for one row of the song list. The activity fills it with the song name, a
 * difficulty value taken from stored stars, button labels and a VIP flag. It later clears isVIP
 * when a song is unlocked or the product becomes valid. The adapter reads every field when binding
 * a row and flips isPlaying through changeState and clearState. The constructor's difficultyPic
 * argument is stored as difficultyDegree and shown as the rating.
 */
package com.garteto.piano;

public class PianoScoreBean {

    private int picId;
    private String scoreName;
    private String author;
    private float difficultyDegree;
    private String playMode;
    private String practiceMode;
    private boolean isPlaying;
    private boolean isVIP;


    public PianoScoreBean(int picId, String scoreName, String author, float difficultyPic, String playMode,
                          String practiceMode, boolean isPlaying,
                          boolean isVIP) {
        this.picId = picId;
        this.scoreName = scoreName;
        this.author = author;
        this.difficultyDegree = difficultyPic;
        this.playMode = playMode;
        this.practiceMode = practiceMode;
        this.isPlaying = isPlaying;
        this.isVIP = isVIP;
    }

    public boolean isVIP() {
        return isVIP;
    }

    public void setVIP(boolean VIP) {
        isVIP = VIP;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public int getPicId() {
        return picId;
    }

    public void setPicId(int picId) {
        this.picId = picId;
    }

    public String getScoreName() {
        return scoreName;
    }

    public void setScoreName(String scoreName) {
        this.scoreName = scoreName;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public float getDifficultyDegree() {
        return difficultyDegree;
    }

    public void setDifficultyDegree(float difficultyDegree) {
        this.difficultyDegree = difficultyDegree;
    }

    public String getPlayMode() {
        return playMode;
    }

    public void setPlayMode(String playMode) {
        this.playMode = playMode;
    }

    public String getPracticeMode() {
        return practiceMode;
    }

    public void setPracticeMode(String practiceMode) {
        this.practiceMode = practiceMode;
    }
}
