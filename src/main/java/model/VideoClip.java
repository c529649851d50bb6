package model;

import android.net.Uri;

/**
 * One picked video on an editor page. The editors read and write the same values under several
 * names: mode, selectedOption and option are one value; startTime, startMillis and startPosition
 * are the trim start in milliseconds, endTime, endMillis and endPosition the trim end;
 * totalDuration and durationMillis the player's length in milliseconds; videoSeconds and
 * durationSeconds the length in seconds; trimSeconds and lengthSeconds the trimmed length; name
 * and fileName the file's name.
 */
public class VideoClip {
    private int option;
    private float startMillis;
    private float endMillis;
    private long durationMillis;
    private float durationSeconds;
    private float lengthSeconds;
    private float startSeconds;
    private float endSeconds;
    private String name;
    private String label;
    private Uri uri;

    public int getOption() {
        return option;
    }

    public void setMode(int mode) {
        option = mode;
    }

    public void setSelectedOption(int selectedOption) {
        option = selectedOption;
    }

    public float getStartTime() {
        return startMillis;
    }

    public void setStartTime(float startTime) {
        startMillis = startTime;
    }

    public float getStartMillis() {
        return startMillis;
    }

    public void setStartMillis(float millis) {
        startMillis = millis;
    }

    public float getStartPosition() {
        return startMillis;
    }

    public void setStartPosition(float position) {
        startMillis = position;
    }

    public float getEndTime() {
        return endMillis;
    }

    public void setEndTime(float endTime) {
        endMillis = endTime;
    }

    public float getEndMillis() {
        return endMillis;
    }

    public void setEndMillis(float millis) {
        endMillis = millis;
    }

    public float getEndPosition() {
        return endMillis;
    }

    public void setEndPosition(float position) {
        endMillis = position;
    }

    public long getTotalDuration() {
        return durationMillis;
    }

    public void setTotalDuration(long totalDuration) {
        durationMillis = totalDuration;
    }

    public long getDurationMillis() {
        return durationMillis;
    }

    public void setDurationMillis(long millis) {
        durationMillis = millis;
    }

    public void setVideoSeconds(float seconds) {
        durationSeconds = seconds;
    }

    public void setDurationSeconds(float seconds) {
        durationSeconds = seconds;
    }

    public void setTrimSeconds(float seconds) {
        lengthSeconds = seconds;
    }

    public void setLengthSeconds(float seconds) {
        lengthSeconds = seconds;
    }

    public void setStartSeconds(float seconds) {
        startSeconds = seconds;
    }

    public void setEndSeconds(float seconds) {
        endSeconds = seconds;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileName() {
        return name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
