package com.drabetec.multivideoeditor.activities;

import android.os.Bundle;

import model.VideoClip;

import java.util.ArrayList;

/**
 * Video to MP3 screen: the cutter's pages, whose trimmed ranges VideoToMp3Task writes as audio only.
 */
public class VideoMp3_Activity extends VideoCutter_Activity {
    public static ArrayList<VideoClip> clips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clips = videoItems;
    }
}
