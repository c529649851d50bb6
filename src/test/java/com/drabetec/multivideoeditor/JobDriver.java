/*
 * Drives the app end to end under Robolectric, from a fake media store to the files a tool writes.
 * `setUp` empties the shared `videos` and `audios` lists and serves them through `MediaProvider`,
 * so it must run before `makeVideo` or `makeAudio` add clips, and those must run before any picker
 * or dialog queries the store. `openTool` goes from Home to the picker to an editor, and `trim`
 * sets up one editor page. `done` then polls the processing screen until it starts the album.
 * `outputs`, `probe` and `seconds` check the result. `started` drains the application's queue of
 * started activities, so each call sees only what was started since the previous one.
 */
package com.drabetec.multivideoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.VideoView;

import com.drabetec.multivideoeditor.SplashPackage.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Drives the app as a user would under Robolectric: the device's media store, clips made with
 * ffmpeg, Home's tiles, the picker, an editor's pages and the processing screen.
 */
public class JobDriver {
    /** The device's media store: one row per file, as {path, display name}. */
    public static final List<String[]> videos = new ArrayList<>();
    /**
     * Same {path, display name} rows as `videos`, served for any query whose URI path contains
     * "audio".
     */
    public static final List<String[]> audios = new ArrayList<>();

    /**
     * Answers the app's MediaStore queries from the two static lists; insert, update and delete
     * change nothing and report no rows.
     */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // A path such as /external/audio/media selects the audio list; every other path gets
            // the video list.
            List<String[]> rows = uri.getPath().contains("audio") ? audios : videos;
            for (int i = 0; i < rows.size(); i++) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    switch (projection[c]) {
                        // Ids start at 1, so two clips get ids 1 and 2 and none gets 0.
                        case MediaStore.MediaColumns._ID: row[c] = i + 1; break;
                        case MediaStore.MediaColumns.DATA: row[c] = rows.get(i)[0]; break;
                        case MediaStore.MediaColumns.DISPLAY_NAME: row[c] = rows.get(i)[1]; break;
                        // Any other column, for example a duration, reads as an empty string.
                        default: row[c] = "";
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Registers the media store and resets the app's shared state for a new run. */
    public static void setUp() {
        // The lists are static and outlive a test, so without clearing, rows from an earlier test
        // would stay in the store and shift the row indices the tests tick.
        videos.clear();
        audios.clear();
        // "media" is the MediaStore authority, so the app's MediaStore content URIs resolve to
        // this provider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Ends in "/" because `outputs` appends the app name straight after it.
        AppSettings.storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }

    /**
     * Runs a host command and returns its trimmed output, for example "8.000000" from `probe`; a
     * non-zero exit becomes an AssertionError that carries the command and its log.
     */
    public static String run(String... command) throws Exception {
        // Standard error is merged into the output so that a failure message shows ffmpeg's own
        // log.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line).append('\n');
            }
        }
        // The output is read to its end before waiting, so a full pipe can't block the process
        // while this thread waits for it.
        if (process.waitFor() != 0) {
            throw new AssertionError(Arrays.toString(command) + " failed:\n" + out);
        }
        return out.toString().trim();
    }

    /** A video of the given seconds, 160x120 with a keyframe each second, and an AAC tone. */
    public static String makeVideo(File dir, String name, int seconds) throws Exception {
        String path = new File(dir, name).getAbsolutePath();
        // At 25 fps, -g 25 puts one keyframe each second; -shortest ends the file with the shorter
        // of the two inputs, and -y overwrites an older file of the same name.
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=25:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-c:v", "libx264",
                "-pix_fmt", "yuv420p", "-g", "25", "-c:a", "aac", "-shortest", path);
        // The row is added only after ffmpeg succeeded, so store rows follow the order of the
        // calls.
        videos.add(new String[]{path, name});
        return path;
    }

    /**
     * An 880 Hz AAC tone with no video stream, listed only for audio queries.
     */
    public static String makeAudio(File dir, String name, int seconds) throws Exception {
        String path = new File(dir, name).getAbsolutePath();
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "sine=frequency=880:duration=" + seconds, "-c:a", "aac", path);
        audios.add(new String[]{path, name});
        return path;
    }

    /** ffprobe's value for an entry such as "format=duration" or "stream=codec_type". */
    public static String probe(String path, String entries) throws Exception {
        // nw=1:nk=1 drops section wrappers and keys, so each value prints alone on its own line,
        // e.g. "160\n120" for "stream=width,height".
        return run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "default=nw=1:nk=1", path);
    }

    public static double seconds(String path) throws Exception {
        // A file whose duration ffprobe reports as "N/A" makes parseDouble throw
        // NumberFormatException.
        return Double.parseDouble(probe(path, "format=duration"));
    }

    /**
     * With `granted`, storage permissions are granted before the activity is created, so Home's
     * checks during setup already see them; `setup()` carries it through create, start and resume.
     */
    public static HomeActivity home(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Ticks the given picker rows and presses Done. */
    public static Activity pick(Intent pickerIntent, int... rows) {
        // Built from Home's own intent, so the picker gets whatever extras Home sent.
        Activity picker = Robolectric.buildActivity(activityClass(pickerIntent), pickerIntent).setup().get();
        ListView list = picker.findViewById(R.id.listVideos);
        for (int row : rows) {
            // Rows are clicked in the order given, each with a fresh view from the adapter as the
            // clicked view and the row as both position and id.
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        }
        // Done is pressed even when no row was clicked.
        picker.findViewById(R.id.btnDone).performClick();
        return picker;
    }

    /** From Home: taps the tool's tile, picks the given rows and returns the editor it opens. */
    public static Activity openTool(int tile, int... rows) {
        HomeActivity home = home(true);
        home.findViewById(tile).performClick();
        // The picker is started for a result, so it is taken from Home's shadow rather than from
        // the application's queue.
        Intent pickerIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        Activity picker = pick(pickerIntent, rows);
        // Hands the picker's code and data back to Home as if the picker had finished, which lets
        // Home start the editor.
        shadowOf(home).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Runs main-looper tasks that are already due, so an editor start that Home posted also
        // takes place.
        idle(0);
        Intent editorIntent = started(null);
        return Robolectric.buildActivity(activityClass(editorIntent), editorIntent).setup().get();
    }

    /** An editor page: index-th child of the screen's page list. */
    public static View page(Activity editor, int index) {
        // Pages are the children of `linearmain` in order, so index 0 is the first picked video.
        return ((ViewGroup) editor.findViewById(R.id.linearmain)).getChildAt(index);
    }

    /** The player reports its length, then the user drags the range bar's thumbs to the percentages. */
    public static void trim(Activity editor, int index, int durationMs, float fromPercent, float toPercent) {
        View page = page(editor, index);
        VideoView videoView = page.findViewById(R.id.videoView);
        // Robolectric's VideoView never prepares media by itself, so the length is set on the
        // shadow and the app's prepared listener is called by hand, with null as the player.
        shadowOf(videoView).setDuration(durationMs);
        shadowOf(videoView).getOnPreparedListener().onPrepared(null);
        View bar = page.findViewById(R.id.rangeSeekbar);
        // Uses the same geometry as the range bar, with thumb radius height/4 and the track
        // between the two radii. With a 400 px bar 40 px high, the radius is 10 and the track is
        // 380, so 25 % lands at x = 105. Each drag starts where a thumb rests on a fresh bar (0 %
        // and 100 %), so this works only on an untouched bar.
        float radius = bar.getHeight() / 4f;
        float width = bar.getWidth() - 2 * radius;
        drag(bar, radius, radius + width * fromPercent / 100);
        drag(bar, radius + width, radius + width * toPercent / 100);
        idle(0);
    }

    /**
     * Down at `fromX` picks the nearer thumb, a single move to `toX` sets its value, and up fires
     * the final-value listener.
     */
    private static void drag(View bar, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, y, 0));
    }

    public static void idle(long millis) {
        // Advances the main looper's clock by `millis` and runs every task due by then; 0 runs
        // only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Presses Done on the editor, runs the processing screen and returns the album intent it opens. */
    public static Intent done(Activity editor) throws Exception {
        // Selects the editor's Done menu item as if the user tapped it.
        shadowOf(editor).clickMenuItem(R.id.menu_videodone);
        Intent processIntent = started(VideoMakingProcess.class);
        Activity process = Robolectric.buildActivity(activityClass(processIntent), processIntent).setup().get();
        // Two minutes of real time. Each pass sleeps 50 ms so that background work can progress,
        // then advances the looper 500 ms so that posted and delayed main-thread work runs.
        long deadline = System.currentTimeMillis() + 120_000;
        while (System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            idle(500);
            // `started` drains the queue on each pass, so activities other than the album started
            // in between are dropped.
            Intent album = started(MyGalleryActivity.class);
            if (album != null) {
                return album;
            }
        }
        throw new AssertionError("the album never opened");
    }

    /**
     * The newest activity started in the app, or with a class given, the newest one of that class;
     * null if none. Forgets all the others started since the last call.
     */
    public static Intent started(Class<? extends Activity> type) {
        Intent intent;
        Intent found = null;
        // The queue hands intents back newest first, so the first match kept is the newest; later
        // matches are still drained and lost.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Matches on the component's fully qualified class name.
            if (found == null && (type == null || type.getName().equals(intent.getComponent().getClassName()))) {
                found = intent;
            }
        }
        return found;
    }

    /** The files a tool wrote into its folder. */
    public static File[] outputs(int folderString) {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // The folder is the storage root, then the app name, then the tool's folder name from
        // resources.
        File[] files = new File(AppSettings.storageRoot + context.getString(R.string.app_name) + "/"
                + context.getString(folderString)).listFiles();
        // Sorted by path, so files come in name order and tests can compare `files[0]` and
        // `files[1]` with fixed expectations.
        Arrays.sort(files);
        return files;
    }

    /**
     * Turns the intent's component name into an Activity class so Robolectric can build it; an
     * unknown name fails the test with an AssertionError.
     */
    static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
