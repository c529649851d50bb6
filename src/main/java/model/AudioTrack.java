package model;

import android.media.MediaMetadataRetriever;

import com.drabetec.multivideoeditor.AppSettings;

/**
 * One audio file from the device's media store, as the mixer's audio list shows it.
 */
public class AudioTrack {
    private String path;
    private String name;
    private String artist;
    private String duration;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    /**
     * The file's length as mm:ss, read from its metadata on the first call only, since the list
     * asks again at every bind; empty when it can't be read.
     */
    public String getDuration() {
        if (duration == null) {
            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(path);
                duration = AppSettings.formatDuration(Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
            } catch (RuntimeException e) {
                duration = "";
            }
        }
        return duration;
    }
}
