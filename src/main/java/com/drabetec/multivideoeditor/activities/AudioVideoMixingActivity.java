/*
 * Builds one editing panel per path in AppSettings.videoPaths, each with a video preview, a
 * progress bar, a trim range bar and an audio slot, and records the choices in the static lists
 * clipList and audioPaths under the panel's index. Parallel arrays hold each panel's widgets at
 * the same index. Playback goes through setPlaying, which keeps at most one video running, while
 * progressUpdater moves only the bar at currentIndex once a second and stops at the trim end. Trim
 * times come from the range bar as percentages of the clip's total duration. The audio picker
 * dialog fills the slot at selectedIndex from the device's MediaStore, and the done item opens
 * VideoMakingProcess only when every slot has a path.
 */
package com.drabetec.multivideoeditor.activities;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.drabetec.multivideoeditor.AppSettings;
import com.drabetec.multivideoeditor.AudioListAdapter;
import com.drabetec.multivideoeditor.R;
import com.drabetec.multivideoeditor.VideoMakingProcess;

import engine.Engine;
import engine.EngineCallback;
import exceptions.EngineException;
import model.AudioTrack;
import model.VideoClip;
import util.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class AudioVideoMixingActivity extends AppCompatActivity {

    /**
     * One path per video index, appended by addItemView; an empty string marks a slot with no
     * audio chosen yet, which is what the done check in onOptionsItemSelected looks for.
     */
    public static ArrayList<String> audioPaths;

    VideoView[] videoViews;
    ImageView[] playButtons;
    SeekBar[] seekBars;
    CrystalRangeSeekbar[] rangeSeekbars;
    TextView[] startTimeViews;
    TextView[] currentTimeViews;
    TextView[] endTimeViews;
    public int currentIndex;
    View[] itemViews;

    Button[] addAudioButtons;
    TextView[] audioNameViews;
    ImageView[] changeImageViews;
    LinearLayout[] placeholderLayouts;
    LinearLayout[] selectedAudioLayouts;


    ListView audioListView;
    ArrayList<AudioTrack> audioItems;
    AudioListAdapter audioAdapter;

    LinearLayout container;
    /**
     * Set by a panel's add or change button just before showAudioPicker runs, so selectAudio knows
     * which slot the picked track goes into.
     */
    int selectedIndex;
    int itemCount;
    TextView[] titleViews;
    ScrollView scrollView;

    /**
     * Filled in panel order by addItemView, so clipList.get(i) is the clip for the panel at index
     * i; the listeners of each panel rely on this match.
     */
    public static ArrayList<VideoClip> clipList;
    public static Engine ffmpeg;

    /**
     * Reposts itself every 1000 ms only while the video at currentIndex is playing, so a paused or
     * stopped video ends the cycle. Progress is the position in milliseconds, matching the max set
     * in onPrepared.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (seekBars[currentIndex] != null) {
                seekBars[currentIndex].setProgress(videoViews[currentIndex].getCurrentPosition());
            }
            if (videoViews[currentIndex].isPlaying()) {
                // Both sides are cut to whole seconds, so any position from the end time's second
                // on counts as the end. For example, an end time of 12,450 ms matches positions from
                // 12,000 ms, also when an update skips that second.
                if (videoViews[currentIndex].getCurrentPosition() / 1000 >= (int) clipList.get(currentIndex).getEndTime() / 1000) {
                    // Pausing and seeking back to the trim start makes the next press of play
                    // start from the trimmed section instead of the end.
                    setPlaying(false, currentIndex);
                    videoViews[currentIndex].seekTo((int) clipList.get(currentIndex).getStartTime());
                } else {
                    seekBars[currentIndex].postDelayed(progressUpdater, 1000);
                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_video_act);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Cleared on each creation, before any panel is added, so indices start again at 0.
        clipList = new ArrayList<>();

        loadNativeAd();

        scrollView = (ScrollView) findViewById(R.id.scrollView);

        ffmpeg = Engine.getInstance(this);
        try {
            // All callbacks are empty and an EngineException is caught with no action, so the
            // screen is built whether or not loading succeeds.
            ffmpeg.load(new EngineCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFailure() {
                }

                @Override
                public void onSuccess() {
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (EngineException e) {
        }

        // Sets the size of every per-panel array below; all of them are indexed by the video's
        // position in AppSettings.videoPaths.
        itemCount = AppSettings.videoPaths.size();
        audioPaths = new ArrayList<>();

        titleViews = new TextView[itemCount];
        videoViews = new VideoView[itemCount];
        playButtons = new ImageView[itemCount];
        seekBars = new SeekBar[itemCount];
        rangeSeekbars = new CrystalRangeSeekbar[itemCount];
        startTimeViews = new TextView[itemCount];
        currentTimeViews = new TextView[itemCount];
        endTimeViews = new TextView[itemCount];
        itemViews = new View[itemCount];
        addAudioButtons = new Button[itemCount];
        audioNameViews = new TextView[itemCount];
        changeImageViews = new ImageView[itemCount];
        placeholderLayouts = new LinearLayout[itemCount];
        selectedAudioLayouts = new LinearLayout[itemCount];

        container = (LinearLayout) findViewById(R.id.linearmain);

        // Panels are added in index order, so the appends to clipList and audioPaths in
        // addItemView line up with i.
        for (int i = 0; i < AppSettings.videoPaths.size(); i++) {
            addItemView(i);
        }
    }

    /**
     * Inflates one panel for video i, fills slot i of each widget array, creates its clip with
     * zeroed trim values, wires play, trim and audio listeners, then appends the clip and the
     * view. The listeners capture i, so each one always acts on its own panel.
     */
    private void addItemView(final int i) {
        itemViews[i] = LayoutInflater.from(this).inflate(R.layout.audvidmixer_add_page, container, false);

        titleViews[i] = (TextView) itemViews[i].findViewById(R.id.txtName);
        videoViews[i] = (VideoView) itemViews[i].findViewById(R.id.videoView);
        playButtons[i] = (ImageView) itemViews[i].findViewById(R.id.imgPlay);
        seekBars[i] = (SeekBar) itemViews[i].findViewById(R.id.seekDistance);
        rangeSeekbars[i] = (CrystalRangeSeekbar) itemViews[i].findViewById(R.id.rangeSeekbar);
        startTimeViews[i] = (TextView) itemViews[i].findViewById(R.id.txtStart);
        currentTimeViews[i] = (TextView) itemViews[i].findViewById(R.id.txtCurrent);
        endTimeViews[i] = (TextView) itemViews[i].findViewById(R.id.txtEnd);
        addAudioButtons[i] = (Button) itemViews[i].findViewById(R.id.btnAddAudio);

        audioNameViews[i] = (TextView) itemViews[i].findViewById(R.id.audioName);
        changeImageViews[i] = (ImageView) itemViews[i].findViewById(R.id.imgChange);
        placeholderLayouts[i] = (LinearLayout) itemViews[i].findViewById(R.id.lnAudio1);
        selectedAudioLayouts[i] = (LinearLayout) itemViews[i].findViewById(R.id.lnAudio2);


        VideoClip clip = new VideoClip();
        // After onCreate's loop this holds the last index, until a play button sets its own.
        // progressUpdater works on whichever index this holds.
        currentIndex = i;
        // Stored in seconds from the file's metadata, while the total duration set in onPrepared
        // comes from the VideoView in milliseconds.
        clip.setVideoSeconds(getDurationSeconds(i));

        clip.setName(AppSettings.videoPaths.get(i).substring(AppSettings.videoPaths.get(i).lastIndexOf("/") + 1));
        clip.setUri(Uri.fromFile(new File(AppSettings.videoPaths.get(i))));
        clip.setMode(1);
        clip.setStartTime(0.0F);
        // An end time of 0 is the marker onPrepared reads as not trimmed yet; the other zeroed
        // trim values stay 0 until the range bar's final value arrives.
        clip.setEndTime(0.0F);
        clip.setStartSeconds(0.0F);
        clip.setEndSeconds(0.0F);
        clip.setTrimSeconds(0.0F);
        clip.setLabel(" ");

        // Reserves this panel's audio slot as empty so audioPaths.set can later replace it at
        // index i.
        audioPaths.add("");

        titleViews[i].setText("" + clip.getName());

        // Returning true consumes every touch, so the user cannot drag this bar; it only shows
        // playback progress.
        seekBars[i].setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        videoViews[i].setVideoURI(clip.getUri());
        videoViews[i].requestFocus();
        videoViews[i].setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Duration in milliseconds, used for the end and length labels below.
                long timeTotal = videoViews[i].getDuration();
                clip.setTotalDuration(videoViews[i].getDuration());
                // Until the user trims, the end time is the full length, so playback runs to the
                // clip's end; preparing again, as on coming back, keeps the trim. The callback reads
                // clipList.get(i), which is only valid because the clip is added at index i before
                // preparation finishes.
                if (clipList.get(i).getEndTime() == 0) {
                    clip.setEndTime(clipList.get(i).getTotalDuration());
                    endTimeViews[i].setText(AppSettings.formatDuration(timeTotal));
                    currentTimeViews[i].setText(AppSettings.formatDuration(timeTotal));
                }
                seekBars[i].setMax(videoViews[i].getDuration());
                // Runs the updater once for the current index; it keeps repeating only if that
                // video is playing.
                seekBars[i].postDelayed(progressUpdater, 1000);
            }
        });
        startTimeViews[i].setText("00:00");

        playButtons[i].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (videoViews[i].isPlaying()) {
                    setPlaying(false, i);
                } else {
                    setPlaying(true, i);
                    // If the position is already past the trim end, playback restarts from the
                    // trim start. For example, with a trim of 5,000 to 20,000 ms and a position of
                    // 25,000 ms, it seeks to 5,000.
                    if (videoViews[i].getCurrentPosition() > clipList.get(i).getEndTime()) {
                        videoViews[i].seekTo((int) clipList.get(i).getStartTime());
                    }
                    // The updater follows the video that now plays.
                    currentIndex = i;
                    seekBars[i].postDelayed(progressUpdater, 1000);
                }
            }
        });

        rangeSeekbars[i].setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
            }
        });

        rangeSeekbars[i].setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {

            @Override
            public void finalValue(Number minValue, Number maxValue) {

                // The range values are read as percentages of the total duration. With a total of
                // 60,000 ms, a minimum of 25 and a maximum of 75, the start becomes 15,000 ms, the
                // end 45,000 ms, and the seconds fields 15.0, 45.0 and a trim of 30.0.
                clip.setStartTime((int) (clipList.get(i).getTotalDuration() * minValue.floatValue() / 100));
                videoViews[i].seekTo((int) clipList.get(i).getStartTime());
                clip.setEndTime((int) (clipList.get(i).getTotalDuration() * maxValue.floatValue() / 100));


                clip.setStartSeconds(clipList.get(i).getStartTime() / 1000f);
                clip.setEndSeconds(clipList.get(i).getEndTime() / 1000f);
                System.out.println("TIME" + clipList.get(i).getStartTime() / 1000f);
                clip.setTrimSeconds((clipList.get(i).getEndTime() - clipList.get(i).getStartTime()) / 1000f);


                startTimeViews[i].setText("" + TimeUtils.formatTime(clipList.get(i).getStartTime()));
                endTimeViews[i].setText("" + TimeUtils.formatTime(clipList.get(i).getEndTime()));
                // The middle label shows the length of the trimmed section, end minus start, not
                // the playback position.
                currentTimeViews[i].setText("" + TimeUtils.formatTime(clipList.get(i).getEndTime() - clipList.get(i).getStartTime()));

            }
        });

        addAudioButtons[i].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the add button and the change icon take the same path, so picking again
                // replaces the earlier choice for this panel.
                selectedIndex = i;
                showAudioPicker();
            }
        });


        changeImageViews[i].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = i;
                showAudioPicker();
            }
        });
        // Appended only after all listeners are set; they read the clip through clipList.get(i),
        // which holds once this line has run.
        clipList.add(clip);
        container.addView(itemViews[i]);
    }

    /**
     * Queries the external audio store for ID, display name, file path and artist, builds one
     * AudioTrack per row in cursor order, and shows them in the dialog's list. A tap picks that
     * row's track and closes the dialog.
     */
    private void loadAudioList(final Dialog dialog) {
        // Empties the list so only the rows from this query are shown.
        audioItems.clear();
        String[] proj = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ARTIST};

        Cursor audioCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);

        if (audioCursor != null && audioCursor.moveToFirst()) {
            do {
                AudioTrack audioItem = new AudioTrack();

                audioItem.setPath(audioCursor.getString(audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
                audioItem.setName(audioCursor.getString(audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)));
                audioItem.setArtist(audioCursor.getString(audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));
                audioItems.add(audioItem);

            } while (audioCursor.moveToNext());
        }
        audioCursor.close();
        audioAdapter = new AudioListAdapter(this, audioItems);
        audioListView.setAdapter(audioAdapter);

        audioListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectAudio(position);
                dialog.dismiss();
            }
        });
    }

    /**
     * Swaps the empty placeholder for the selected-audio row on the panel at selectedIndex, shows
     * the track name and stores the track's file path at the same index of audioPaths.
     */
    private void selectAudio(int position) {
        String audioUriPath = audioItems.get(position).getPath();

        selectedAudioLayouts[selectedIndex].setVisibility(View.VISIBLE);
        placeholderLayouts[selectedIndex].setVisibility(View.GONE);
        audioNameViews[selectedIndex].setText("" + audioItems.get(position).getName());
        audioPaths.set(selectedIndex, audioUriPath);


        System.out.println("output = " + clipList.get(selectedIndex).getName());
    }

    /**
     * Starting video i pauses every other video and resets its button icon, so at most one plays
     * at a time; stopping touches only video i.
     */
    private void setPlaying(boolean isPlaying, int i) {
        if (isPlaying) {
            for (int item = 0; item < AppSettings.videoPaths.size(); item++) {
                if (item == i) {
                    videoViews[i].start();
                    playButtons[i].setImageResource(android.R.drawable.ic_media_pause);
                } else {
                    videoViews[item].pause();
                    playButtons[item].setImageResource(android.R.drawable.ic_media_play);
                }
            }
        } else {
            videoViews[i].pause();
            playButtons[i].setImageResource(android.R.drawable.ic_media_play);
        }

    }

    /**
     * Requests a native ad; the container is made visible and filled only when the ad loads, and
     * on error nothing on screen changes.
     */
    private void loadNativeAd() {
        final NativeAd nativeAd = new NativeAd(this, getResources().getString(R.string.fb_native));

        nativeAd.setAdListener(new AdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The rendered view uses the fixed-height type from the ad library and is added to
                // the container below any view already there.
                View adView = NativeAdView.render(AudioVideoMixingActivity.this, nativeAd, NativeAdView.Type.HEIGHT_100);
                LinearLayout nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
                nativeAdContainer.setVisibility(View.VISIBLE);
                nativeAdContainer.addView(adView);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        nativeAd.loadAd();
    }


    /**
     * METADATA_KEY_DURATION is in milliseconds, so the result is in seconds: "90500" gives 90.5.
     * It returns 0 when the path is null, on IllegalArgumentException or NullPointerException, and
     * when the retry below fails too. The retriever is released once it has given the value.
     */
    public float getDurationSeconds(int i) {

        MediaMetadataRetriever metaRetriever;
        float durationSeconds = 0;
        try {
            if (AppSettings.videoPaths.get(i) != null) {

                metaRetriever = new MediaMetadataRetriever();
                metaRetriever.setDataSource(String.valueOf(AppSettings.videoPaths.get(i)));

                String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                metaRetriever.release();
                durationSeconds = Long.parseLong(duration) / 1000f;
            }
        } catch (IllegalArgumentException e) {
        } catch (NullPointerException e) {
        } catch (RuntimeException e) {
            // Any other RuntimeException triggers one retry using the overload that takes a header
            // map. An exception in this retry leaves 0, as a corrupt file fails both ways.
            try {
                metaRetriever = new MediaMetadataRetriever();
                metaRetriever.setDataSource(String.valueOf(AppSettings.videoPaths.get(i)), new HashMap<String, String>());

                String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                metaRetriever.release();
                durationSeconds = Long.parseLong(duration) / 1000f;
            } catch (RuntimeException | IOException e2) {
            }
        } catch (IOException e) {
        }

        return durationSeconds;
    }

    /**
     * Each call makes a new full-screen dialog without a title and a new empty track list, then
     * queries the audio store again before showing it.
     */
    public void showAudioPicker() {
        Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.audio_list);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        audioListView = (ListView) dialog.findViewById(R.id.lstAudio);
        audioItems = new ArrayList<>();
        loadAudioList(dialog);

        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.menu_videodone:
                // Every slot must hold an audio path; the first empty one shows a toast and
                // returns false, so the screen stays open.
                for (int i = 0; i < itemCount; i++) {

                    if (TextUtils.isEmpty(audioPaths.get(i))) {
                        Toast.makeText(this, "Please Select Audio First", Toast.LENGTH_SHORT).show();
                        return false;
                    }

                }

                Intent videoMakingProcess = new Intent(AudioVideoMixingActivity.this, VideoMakingProcess.class);
                // The new screen starts with the new-task and clear-top flags, and this one
                // finishes right after, so it is not left on the back stack.
                videoMakingProcess.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(videoMakingProcess);
                finish();
                return true;

        }
        // Other menu items are passed on to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

}
