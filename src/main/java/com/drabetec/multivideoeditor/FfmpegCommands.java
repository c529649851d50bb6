package com.drabetec.multivideoeditor;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Builds ffmpeg argument arrays for trimming, re-encoding and remuxing. Start and end come in
 * milliseconds and are passed as seconds, which ffmpeg reads: 12500f becomes the string "12.5".
 */
public class FfmpegCommands {

    public static String[] cutCopy(float start_ms, float end_ms, String oldfile, String newfile) {
        // -y lets ffmpeg overwrite newfile instead of asking on stdin, which nothing here would
        // answer. Here -ss comes after -i, so it is an output option: the input is read from its
        // beginning and frames before the start are dropped. -to is the end position, not a length.
        String[] complexCommand = {"-y", "-i", oldfile, "-vcodec", "copy", "-acodec",
                "copy", "-ss", "" + start_ms / 1000, "-to", "" + end_ms / 1000, newfile};
        return complexCommand;
    }

    public static String[] transcodeResize(float start_ms, float end_ms, String oldfile, String newResolution, String newfile) {
        // -ss and -to come before -i, so they seek and limit the input. newResolution goes straight
        // to -s in the "WxH" form, such as "640x480". "-strict -2" admits the built-in AAC
        // encoder. Audio becomes mono at 16000 Hz and 32000 bit/s, and video runs at 20 frames per
        // second.
        String[] complexCommand = {"-y", "-ss", "" + start_ms / 1000, "-to",
                "" + end_ms / 1000, "-i", oldfile, "-s", newResolution, "-vcodec", "mpeg4", "-acodec",
                "aac", "-strict", "-2", "-ac", "1", "-ar", "16000", "-r", "20", "-ab", "32000", newfile};
        return complexCommand;
    }

    public static String[] cutAudioCopy(Context c, float start_ms, float end_ms, String oldfile, String newfile) {
        String[] complexCommand = {"-y", "-ss", "" + start_ms / 1000, "-to",
                "" + end_ms / 1000, "-i", oldfile, "-acodec", "copy", newfile};

        /* Try to run an FFmpeg command */
        Process process = null;
        try {
            // Runs the array as a process and blocks until its output ends. Merging stderr into
            // stdout lets the one reader below drain everything, so the child cannot stall on a
            // full pipe.
            process = new ProcessBuilder().command(complexCommand).redirectErrorStream(true).start();
            process.getOutputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            Log.v("VIDEO", "---Starting FFMPEG---");
            while ((line = reader.readLine()) != null) {
                // Drain the process output until it ends.
            }
            Log.v("VIDEO", "---Ending FFMPEG---");

        } catch (IOException e) {
            // The IOException is only printed, and the array is returned whether or not the
            // process started.
            e.printStackTrace();
        }
        // destroy runs after the output stream has closed, or at once if reading failed.
        if (process != null)
            process.destroy();

        return complexCommand;
    }

    public static String[] cutVideoOnly(float start_ms, float end_ms, String oldfile, String newfile) {
        // -an drops audio, so only the copied video stream is written.
        String[] complexCommand = {"-y", "-ss", "" + start_ms / 1000, "-to",
                "" + end_ms / 1000, "-i", oldfile, "-an", "-vcodec", "copy", newfile};
        return complexCommand;
    }

    public static String[] muxVideoAudio(float start_ms, float end_ms, String oldfileVideo, String oldfileAudio, String newfile) {

        // The options before the first -i apply to oldfileVideo only, and oldfileAudio is read
        // from its start. Video comes from input 0 and audio from input 1. -shortest ends the file
        // when the shorter of the two ends.
        String[] complexCommand = {"-y", "-ss", "" + start_ms / 1000, "-to",
                "" + end_ms / 1000, "-i", oldfileVideo, "-i", oldfileAudio, "-map", "0:v", "-map", "1:a", "-c", "copy", "-shortest", newfile};
        return complexCommand;
    }

    public static String[] transcodeLowRes(Context c, float start_ms, float end_ms, String oldfile, String newfile) {
        // Fixed low-resolution profile: 352x288 at 20 frames per second and a 400k video bit rate,
        // with mono 8000 Hz AAC at 24k. "-strict experimental" admits the built-in AAC encoder.
        String[] complexCommand = {"-y", "-ss", "" + start_ms / 1000, "-to",
                "" + end_ms / 1000, "-i", oldfile, "-r", "20", "-s", "352x288", "-b", "400k", "-acodec",
                "aac", "-strict", "experimental", "-ac", "1", "-ar", "8000", "-ab", "24k", newfile};
        /* Try to run an FFmpeg command */
        Process process = null;
        try {
            process = new ProcessBuilder().command(complexCommand).redirectErrorStream(true).start();
            process.getOutputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            Log.v("VIDEO", "---Starting FFMPEG---");
            while ((line = reader.readLine()) != null) {
                // Drain the process output until it ends.
            }
            Log.v("VIDEO", "---Ending FFMPEG---");

        } catch (IOException e) {
            e.printStackTrace();
        }
        if (process != null)
            process.destroy();

        return complexCommand;
    }

    public static String[] extractAudioOnly(float start_ms, float end_ms, String oldfile, String newfile) {
        // -vn drops video and the audio is copied unchanged, so newfile's container must accept
        // the source audio codec.
        String[] complexCommand = {"-y", "-ss", "" + start_ms / 1000, "-to",
                "" + end_ms / 1000, "-i", oldfile, "-vn", "-acodec", "copy", newfile};
        return complexCommand;
    }

    public static String[] filterVideo(float start_ms, float end_ms, String oldfile, String filterCommand, String newfile) {
        // filterCommand is passed as a single argument, so a filter chain containing commas or
        // spaces needs no shell quoting. Audio is dropped, and video is re-encoded as MPEG-4 at
        // 2097k and 60 frames per second.
        String[] complexCommand = {"-y", "-ss", "" + start_ms / 1000, "-to",
                "" + end_ms / 1000, "-i", oldfile, "-an", "-filter:v", filterCommand, "-b", "2097k", "-r", "60", "-vcodec", "mpeg4", newfile};
        /* Try to run an FFmpeg command */
        Process process = null;
        try {
            process = new ProcessBuilder().command(complexCommand).redirectErrorStream(true).start();
            process.getOutputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            Log.v("VIDEO", "---Starting FFMPEG---");
            while ((line = reader.readLine()) != null) {
                // Drain the process output until it ends.
            }
            Log.v("VIDEO", "---Ending FFMPEG---");

        } catch (IOException e) {
            e.printStackTrace();
        }
        if (process != null)
            process.destroy();

        return complexCommand;
    }

    public static String[] convertToFlv(Context c, float start_ms, float end_ms, String oldfile, String newfile) {
        // Copies the streams into an FLV container.
        String[] complexCommand = {"-y", "-ss", "" + start_ms / 1000, "-to",
                "" + end_ms / 1000, "-i", oldfile, "-acodec", "copy", "-vcodec", "copy", "-f", "flv", newfile};
        /* Try to run an FFmpeg command */
        Process process = null;
        try {
            process = new ProcessBuilder().command(complexCommand).redirectErrorStream(true).start();
            process.getOutputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            Log.v("VIDEO", "---Starting FFMPEG---");
            while ((line = reader.readLine()) != null) {
                // Drain the process output until it ends.
            }
            Log.v("VIDEO", "---Ending FFMPEG---");

        } catch (IOException e) {
            e.printStackTrace();
        }
        if (process != null)
            process.destroy();

        return complexCommand;
    }

    public static String[] convertToMov(Context c, float start_ms, float end_ms, String oldfile, String newfile) {
        // Copies the streams into a MOV container.
        String[] complexCommand = {"-y", "-ss", "" + start_ms / 1000, "-to",
                "" + end_ms / 1000, "-i", oldfile, "-acodec", "copy", "-vcodec", "copy", "-f", "mov", newfile};
        /* Try to run an FFmpeg command */
        Process process = null;
        try {
            process = new ProcessBuilder().command(complexCommand).redirectErrorStream(true).start();
            process.getOutputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            Log.v("VIDEO", "---Starting FFMPEG---");
            while ((line = reader.readLine()) != null) {
                // Drain the process output until it ends.
            }
            Log.v("VIDEO", "---Ending FFMPEG---");

        } catch (IOException e) {
            e.printStackTrace();
        }
        if (process != null)
            process.destroy();

        return complexCommand;
    }

    public static String[] convertToFfv1(Context c, float start_ms, float end_ms, String oldfile, String newfile) {
        // Re-encodes with the FFV1 video codec and 16-bit PCM audio.
        String[] complexCommand = {"-y", "-ss", "" + start_ms / 1000, "-to",
                "" + end_ms / 1000, "-i", oldfile, "-vcodec", "ffv1", "-acodec", "pcm_s16le", newfile};

        /* Try to run an FFmpeg command */
        Process process = null;
        try {
            process = new ProcessBuilder().command(complexCommand).redirectErrorStream(true).start();
            process.getOutputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            Log.v("VIDEO", "---Starting FFMPEG---");
            while ((line = reader.readLine()) != null) {
                // Drain the process output until it ends.
            }
            Log.v("VIDEO", "---Ending FFMPEG---");

        } catch (IOException e) {
            e.printStackTrace();
        }
        if (process != null)
            process.destroy();

        return complexCommand;
    }
}
