package com.drabetec.multivideoeditor;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * State shared by the screens of one editing run, and the album's file lists. Each tool writes
 * into storageRoot + app_name + "/" + the tool's folder name.
 */
public class AppSettings {
    /**
     * The tool chosen on Home, 1 to 7 in tile order; VideoMakingProcess picks its task by the same
     * values.
     */
    public static int selectedTool;
    public static int processType;
    /**
     * The picked video paths; the editors build one page per path.
     */
    public static ArrayList<String> selectedPaths = new ArrayList<>();
    public static ArrayList<String> videoPaths = new ArrayList<>();
    public static String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

    private static final String[] AUDIO_EXTENSIONS = {".aac", ".mp3", ".m4a", ".wav", ".ogg", ".amr", ".flac"};

    /**
     * 65000 ms gives "01:05", an hour or more "1:01:05".
     */
    public static String formatDuration(long ms) {
        long seconds = ms / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static boolean isAudio(String path) {
        String lower = path.toLowerCase(Locale.US);
        for (String extension : AUDIO_EXTENSIONS) {
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAudioFile(String path) {
        return isAudio(path);
    }

    /**
     * Every file in every tool folder under the app's folder, whose name is given.
     */
    public static ArrayList<String> getAllFiles(Context context, String appFolder) {
        ArrayList<String> paths = new ArrayList<>();
        File[] folders = new File(storageRoot + appFolder).listFiles();
        if (folders != null) {
            for (File folder : folders) {
                if (folder.isDirectory()) {
                    paths.addAll(listFiles(folder, false, false));
                }
            }
        }
        return paths;
    }

    public static ArrayList<String> getVideoFiles(Context context, String toolFolder) {
        return listFiles(toolFolder(context, toolFolder), true, false);
    }

    public static ArrayList<String> getAudioFiles(Context context, String toolFolder) {
        return listFiles(toolFolder(context, toolFolder), true, true);
    }

    private static File toolFolder(Context context, String toolFolder) {
        return new File(storageRoot + context.getString(R.string.app_name) + "/" + toolFolder);
    }

    private static ArrayList<String> listFiles(File folder, boolean filter, boolean audio) {
        ArrayList<String> paths = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && (!filter || isAudio(file.getPath()) == audio)) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        return paths;
    }
}
