/*
 * Runs each Home tool on an 8 s clip and a 4 s clip, then checks the files it writes with ffprobe.
 * `trimmedTool` opens a tool with both clips, keeps the first clip's middle half and the whole
 * second clip, so every tool that keeps timing writes two 4 s files. A test may then pick per-page
 * options by clicking buttons in segmented groups, pressing Done through `done` and reading the
 * tool's folder with `outputs`. The last two tests loop over the `EDITORS` tiles to check playback
 * tracking and editors opening when a clip's length can't be read.
 */
package com.drabetec.multivideoeditor;

import static com.drabetec.multivideoeditor.JobDriver.*;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/**
 * Each tool tried from Home with two picked videos, the first trimmed to 2 s..6 s of 8 s: one file
 * per video in the tool's folder, then the album opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolJobsTest {
    /** The tiles of the editors with code of their own: mixer, compressor, converter, cutter, slow / fast. */
    private static final int[] EDITORS = {R.id.ln1, R.id.ln2, R.id.ln3, R.id.ln4, R.id.ln6};

    /**
     * Holds the generated clips; the files the tools write go under `AppSettings.storageRoot`
     * instead.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Before
    public void media() throws Exception {
        setUp();
        // Picker row 0 is this 8 s clip and row 1 the 4 s clip, following the order of the
        // `makeVideo` calls.
        makeVideo(dir.getRoot(), "first_holiday.mp4", 8);
        makeVideo(dir.getRoot(), "second_holiday.mp4", 4);
    }

    /**
     * The first page is cut to 25 %..75 % of 8000 ms, i.e. 2000..6000 ms or 4 s, and the second
     * keeps 0..100 % of 4000 ms; that is why most tools expect 4.0 s twice.
     */
    private Activity trimmedTool(int tile) {
        Activity editor = openTool(tile, 0, 1);
        trim(editor, 0, 8000, 25, 75);
        trim(editor, 1, 4000, 0, 100);
        return editor;
    }

    private static void assertAlbum(Intent album) {
        assertEquals(MyGalleryActivity.class.getName(), album.getComponent().getClassName());
    }

    /**
     * Clicks the button-th child of a group on one page; the segmented group reports that child's
     * 0-based position to the editor.
     */
    private static void tap(Activity editor, int page, int group, int button) {
        ((ViewGroup) page(editor, page).findViewById(group)).getChildAt(button).performClick();
    }

    /**
     * Requires exactly two files and compares their durations, in name order, within 0.3 s.
     */
    private static void assertDurations(int folder, double first, double second) throws Exception {
        File[] files = outputs(folder);
        assertEquals(2, files.length);
        assertEquals(first, seconds(files[0].getPath()), 0.3);
        assertEquals(second, seconds(files[1].getPath()), 0.3);
    }

    @Test
    public void cutterWritesEachChosenRange() throws Exception {
        assertAlbum(done(trimmedTool(R.id.ln4)));
        assertDurations(R.string.video_cutter, 4.0, 4.0);
    }

    @Test
    public void muteWritesTheRangesWithoutAudio() throws Exception {
        assertAlbum(done(trimmedTool(R.id.ln5)));
        assertDurations(R.string.video_mute, 4.0, 4.0);
        for (File file : outputs(R.string.video_mute)) {
            // A single "video" line means the file has no audio stream.
            assertEquals("video", probe(file.getPath(), "stream=codec_type"));
        }
    }

    @Test
    public void videoToMp3WritesTheRangesAudioAsAac() throws Exception {
        // The folder and tile name MP3, but the test expects .aac files with one audio stream.
        assertAlbum(done(trimmedTool(R.id.ln7)));
        assertDurations(R.string.video_mp3, 4.0, 4.0);
        for (File file : outputs(R.string.video_mp3)) {
            assertTrue(file.getName().endsWith(".aac"));
            assertEquals("audio", probe(file.getPath(), "stream=codec_type"));
        }
    }

    @Test
    public void compressorWritesTheChosenFrameSizes() throws Exception {
        Activity editor = trimmedTool(R.id.ln2);
        // Button 1 on the first page and button 3 on the second page, checked below as 640x480 and
        // 1080x720.
        tap(editor, 0, R.id.segmentedButtonGroup, 1);
        tap(editor, 1, R.id.segmentedButtonGroup, 3);
        assertAlbum(done(editor));
        assertDurations(R.string.video_compressor, 4.0, 4.0);
        File[] files = outputs(R.string.video_compressor);
        // ffprobe prints width and height on separate lines, so the newline is replaced to form
        // "WxH".
        assertEquals("640x480", probe(files[0].getPath(), "stream=width,height").replace("\n", "x"));
        assertEquals("1080x720", probe(files[1].getPath(), "stream=width,height").replace("\n", "x"));
    }

    @Test
    public void slowFastScalesTheWholeChosenRange() throws Exception {
        Activity editor = trimmedTool(R.id.ln6);
        tap(editor, 0, R.id.segmentedButtonGroup, 0);
        // The second page is switched to slow before its factor is picked.
        page(editor, 1).findViewById(R.id.btnSlow).performClick();
        tap(editor, 1, R.id.segmentedButtonGroup1, 1);
        assertAlbum(done(editor));
        // 4 s at setpts=0.50*PTS, and 4 s at setpts=2*PTS.
        assertDurations(R.string.slow_fast, 2.0, 8.0);
    }

    @Test
    public void converterWritesTheChosenContainers() throws Exception {
        // Each run holds the button index, the expected extension and a part of ffprobe's
        // format_name; mkv reports "matroska,webm", hence the substring check.
        String[][] runs = {{"0", "avi", "avi"}, {"1", "3gp", "3gp"}, {"2", "mkv", "matroska"},
                {"3", "mov", "mov"}, {"4", "flv", "flv"}};
        for (String[] run : runs) {
            Activity editor = trimmedTool(R.id.ln3);
            tap(editor, 0, R.id.segmentedButtonGroup, Integer.parseInt(run[0]));
            tap(editor, 1, R.id.segmentedButtonGroup, Integer.parseInt(run[0]));
            assertAlbum(done(editor));
            for (File file : outputs(R.string.video_converter)) {
                assertTrue(file.getName(), file.getName().endsWith("." + run[1]));
                assertTrue(probe(file.getPath(), "format=format_name").contains(run[2]));
                // Deleting the files keeps one run's outputs out of the next run's extension
                // checks.
                assertTrue(file.delete());
            }
        }
    }

    @Test
    public void mixerPutsThePickedAudioUnderEachVideo() throws Exception {
        // A 3 s tone, which becomes the only row in the audio dialog.
        makeAudio(dir.getRoot(), "tone.m4a", 3);
        Activity editor = trimmedTool(R.id.ln1);
        // Done before any audio is chosen must start no processing screen and only show a toast.
        shadowOf(editor).clickMenuItem(R.id.menu_videodone);
        assertNull(started(VideoMakingProcess.class));
        assertEquals("Please Select Audio First", ShadowToast.getTextOfLatestToast());
        for (int page = 0; page < 2; page++) {
            page(editor, page).findViewById(R.id.btnAddAudio).performClick();
            // Each page's Add Audio button opens a dialog listing the store's audio; row 0 is the
            // tone.
            ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lstAudio);
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        }
        assertAlbum(done(editor));
        File[] files = outputs(R.string.audio_mixer);
        assertEquals(2, files.length);
        for (File file : files) {
            // Each output has a video stream followed by an audio stream.
            assertEquals("video\naudio", probe(file.getPath(), "stream=codec_type"));
        }
        // The first output lasts 3 s, the tone's length, although its video range is 4 s.
        assertEquals(3.0, seconds(files[0].getPath()), 0.3);
    }

    /** Playing the first of two pages moves its own bar, and a poll that finds it past its end stops it. */
    @Test
    public void playingAPageTracksItAndStopsAtItsEnd() {
        for (int tile : EDITORS) {
            Activity editor = openTool(tile, 0, 1);
            // The first page plays 0..4000 ms, half of 8000 ms.
            trim(editor, 0, 8000, 0, 50);
            trim(editor, 1, 4000, 0, 100);
            VideoView video = page(editor, 0).findViewById(R.id.videoView);
            page(editor, 0).findViewById(R.id.imgPlay).performClick();
            // A position inside the range; after a second of looper time the page's seek bar shows
            // the same 2500.
            video.seekTo(2500);
            idle(1000);
            assertEquals(2500, ((SeekBar) page(editor, 0).findViewById(R.id.seekDistance)).getProgress());
            // 5500 ms is past the 4000 ms end, so the next poll must stop playback and return to
            // 0.
            video.seekTo(5500);
            idle(1000);
            assertFalse(video.isPlaying());
            assertEquals(0, video.getCurrentPosition());
        }
    }

    /** A picked video that the device can't read the length of still gets its page. */
    @Test
    public void editorsOpenWhenAVideosLengthCantBeRead() {
        // Makes the metadata retriever throw for the first clip's path, so its length can't be
        // read.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(videos.get(0)[0]),
                new RuntimeException("setDataSource failed"));
        for (int tile : EDITORS) {
            // Both picked clips must still get a page in every editor.
            assertEquals(2, ((ViewGroup) openTool(tile, 0, 1).findViewById(R.id.linearmain)).getChildCount());
        }
    }
}
