package com.drabetec.multivideoeditor.activities;

import android.os.Bundle;

import model.VideoClip;

import java.util.ArrayList;

/**
 * Video mute screen: the cutter's pages, whose trimmed ranges MuteTask writes without audio.
 */
public class VideoMute_Activity extends VideoCutter_Activity {
    public static ArrayList<VideoClip> clips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clips = videoItems;
    }
}
