/*
 * Runs the album from end to end through Home. It writes one video file into the cutter's folder
 * and one audio file into the MP3 folder, then opens the album with the intent Home started. It
 * waits until both files are listed, filters to Video to MP3 and expects only the audio file. It
 * deletes that file through the row's popup menu and its confirm dialog, and checks that the file
 * is gone and that the empty text replaces the list.
 */
package com.drabetec.multivideoeditor;

import static com.drabetec.multivideoeditor.JobDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * The album, opened from Home: its spinner filters by tool, and a row's delete asks, removes the
 * file and leaves the empty text when nothing is left.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumJobTest {
    /**
     * Builds the same folder path AppSettings uses for a tool: storageRoot plus the app name plus
     * "/" plus the tool's folder string. Each file holds 100 zero bytes.
     */
    private static File saved(int folder, String name) throws Exception {
        File dir = new File(AppSettings.storageRoot + RuntimeEnvironment.getApplication().getString(R.string.app_name)
                + "/" + RuntimeEnvironment.getApplication().getString(folder));
        dir.mkdirs();
        return Files.write(new File(dir, name).toPath(), new byte[100]).toFile();
    }

    /**
     * Polls up to 100 rounds of a 50 ms sleep plus idle(100) until the list has an adapter with
     * count rows and is visible. The final assert then fails with the real row count if that never
     * happens.
     */
    private static ListView loaded(Activity album, int count) throws Exception {
        ListView list = album.findViewById(R.id.lstList);
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() != count
                || list.getVisibility() != View.VISIBLE); i++) {
            Thread.sleep(50);
            idle(100);
        }
        assertEquals(count, list.getAdapter().getCount());
        return list;
    }

    @Test
    public void spinnerFiltersByToolAndDeleteEmptiesTheList() throws Exception {
        setUp();
        saved(R.string.video_cutter, "cut.mp4");
        File audio = saved(R.string.video_mp3, "song.aac");
        home(true).findViewById(R.id.lnAlbum).performClick();
        Intent intent = started(MyGalleryActivity.class);
        Activity album = Robolectric.buildActivity(MyGalleryActivity.class, intent).setup().get();
        // Two rows are expected because All Videos lists the files of every tool folder, audio
        // included.
        loaded(album, 2);

        // The list under the spinner leaves out the selected item, All Videos: row 5 is Video to MP3.
        MaterialSpinner spinner = album.findViewById(R.id.spinner);
        spinner.expand();
        spinner.getListView().performItemClick(null, 5, 5);
        ListView list = loaded(album, 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("song.aac", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());

        // The row's share icon opens a popup menu. Its third item, index 2, is the delete entry
        // that brings up the confirm dialog.
        row.findViewById(R.id.imgShare).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 2, 2);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work queued by the confirm click before the file and the views are checked.
        idle(0);
        assertFalse(audio.exists());
        assertEquals(View.VISIBLE, album.findViewById(R.id.novideotext).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }
}
