/*
 * Checks AppSettings directly. One test feeds formatDuration values below a second, in minutes and
 * past an hour. The other creates a tool folder holding two videos and one audio file with an
 * upper-case extension, then checks that the video and audio lists split them, and that a folder
 * that does not exist yields an empty list.
 */
package com.drabetec.multivideoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

/** The time labels and the album's per-tool file lists. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    @Test
    public void formatsTimesAsMinutesAndSecondsAndHoursPastAnHour() {
        // 999 ms truncates to 0 s, since the division is by whole seconds.
        assertEquals("00:00", AppSettings.formatDuration(999));
        assertEquals("01:05", AppSettings.formatDuration(65000));
        // 3725000 ms is 3725 s: 3725/3600 = 1 hour, 3725/60%60 = 2 minutes, 3725%60 = 5 seconds.
        // The hour field is not zero-padded.
        assertEquals("1:02:05", AppSettings.formatDuration(3725000));
    }

    @Test
    public void toolFolderListsKeepVideosAndAudioApart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // storageRoot is static and other tests may point it elsewhere, so it is reset first.
        AppSettings.storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        File folder = new File(AppSettings.storageRoot + context.getString(R.string.app_name) + "/Mixed");
        assertTrue(folder.mkdirs());
        // "b.AAC" checks that the extension match ignores case, and "c.flv" checks that any file
        // not in the audio list counts as video.
        for (String name : new String[]{"a.mp4", "b.AAC", "c.flv"}) {
            assertTrue(new File(folder, name).createNewFile());
        }
        assertEquals(Arrays.asList("a.mp4", "c.flv"), names(AppSettings.getVideoFiles(context, "Mixed")));
        assertEquals(Arrays.asList("b.AAC"), names(AppSettings.getAudioFiles(context, "Mixed")));
        // A missing folder makes listFiles return null, which the lister turns into an empty list.
        assertEquals(0, AppSettings.getVideoFiles(context, "Missing").size());
    }

    /**
     * The names are sorted because File.listFiles gives no order guarantee.
     */
    private static java.util.List<String> names(java.util.List<String> paths) {
        String[] names = new String[paths.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = new File(paths.get(i)).getName();
        }
        Arrays.sort(names);
        return Arrays.asList(names);
    }
}
