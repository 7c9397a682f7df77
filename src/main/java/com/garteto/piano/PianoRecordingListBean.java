/*
 * Plain data holder for one row of a recording list: two icon ids, a name, a date kept as a string
 * and a playing flag. The constructor sets every field, and the setters change them without any
 * checks.
 */
package com.garteto.piano;

public class PianoRecordingListBean {
    //播放图标
    private int playPicId;
    //音频图标
    private int picId;
    //音频名称
    private String recordingName;
    //录音日期
    private String recoidingDate;
    /**
     * Whether this row's recording is marked as playing; callers change it through setPlaying.
     */
    private boolean isPlaying;

    public PianoRecordingListBean(int playPicId, int picId, String recordingName, String recoidingDate, boolean isPlaying) {
        this.playPicId = playPicId;
        this.picId = picId;
        this.recordingName = recordingName;
        this.recoidingDate = recoidingDate;
        this.isPlaying = isPlaying;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public int getPlayPicId() {
        return playPicId;
    }

    public void setPlayPicId(int playPicId) {
        this.playPicId = playPicId;
    }

    public int getPicId() {
        return picId;
    }

    public void setPicId(int picId) {
        this.picId = picId;
    }

    public String getRecordingName() {
        return recordingName;
    }

    public void setRecordingName(String recordingName) {
        this.recordingName = recordingName;
    }

    public String getRecoidingDate() {
        return recoidingDate;
    }

    public void setRecoidingDate(String recoidingDate) {
        this.recoidingDate = recoidingDate;
    }

}
