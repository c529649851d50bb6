/*
 * Builds a trimming page for each path in AppSettings.videoPaths, made of a player, a play button,
 * a read-only progress bar and a range bar whose released values set the clip's start and end.
 * onCreate allocates parallel view arrays from the path count and requests a native ad. It then
 * calls addPage in index order, so videoItems position i holds the clip for page i. Playback goes
 * through setPlaybackState, which keeps one page playing, while one shared once-per-second updater
 * tracks the page in selectedIndex. Done opens VideoMakingProcess and finishes, and the static
 * clip list stays reachable through the class.
 */
package com.drabetec.multivideoeditor.activities;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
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
import com.drabetec.multivideoeditor.R;
import com.drabetec.multivideoeditor.VideoMakingProcess;

import model.VideoClip;

import util.TimeUtils;

import engine.Engine;
import engine.EngineCallback;
import exceptions.EngineException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class VideoCutter_Activity extends AppCompatActivity {
    /**
     * A new empty list in each onCreate. Clip i belongs to path i, because pages append in index
     * order and listeners read clips back by that index.
     */
    public static ArrayList<VideoClip> videoItems;
    /**
     * Path count when the screen was created, and the length of each per-page array.
     */
    int videoCount;
    TextView [] nameViews;
    VideoView [] videoViews;
    /**
     * Index the updater reads. It is left at the last page after onCreate and moved to whichever
     * page's play button is clicked.
     */
    public int selectedIndex;
    LinearLayout container;
    CrystalRangeSeekbar[] rangeSeekBars;
    ImageView[] playButtons;
    SeekBar[] progressBars;
    TextView[] startViews,currentViews,endViews;
    /**
     * Engine instance from Engine.getInstance, loaded in onCreate and kept static alongside
     * videoItems.
     */
    public static Engine ffmpeg;
    /**
     * Ticks once per second while the selected video plays. Whole-second comparison: with an end
     * of 45000 ms it stops and rewinds once the position reaches 45000 or more, so a tick that
     * skips the end second still stops it. A paused video ends the chain until it is posted again.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (progressBars[selectedIndex]!=null) {
                progressBars[selectedIndex].setProgress(videoViews[selectedIndex].getCurrentPosition());
            }
            if (videoViews[selectedIndex].isPlaying()) {
                if ((videoViews[selectedIndex].getCurrentPosition()/1000)>=(int) videoItems.get(selectedIndex).getEndPosition()/1000) {
                    setPlaybackState(false,selectedIndex);
                    videoViews[selectedIndex].seekTo((int) videoItems.get(selectedIndex).getStartPosition());
                } else {
                    progressBars[selectedIndex].postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    /**
     * Starting a page pauses every other index below the path count and shows their play icons.
     * For example, starting page 2 of four pauses pages 0, 1 and 3. Pausing affects only the given
     * page.
     */
    private void setPlaybackState(boolean isPlaying,int index) {
        if (isPlaying) {
            // The loop bound comes from the shared path list, which must still match the array
            // length set in onCreate.
            for (int index2 = 0; index2 < AppSettings.videoPaths.size(); index2++) {
                if(index==index2){
                    videoViews[index].start();
                    playButtons[index].setImageResource(android.R.drawable.ic_media_pause);
                } else {
                    videoViews[index2].pause();
                    playButtons[index2].setImageResource(android.R.drawable.ic_media_play);
                }
            }
        } else {
            videoViews[index].pause();
            playButtons[index].setImageResource(android.R.drawable.ic_media_play);
        }
    }

    /**
     * Root view of each inflated page, indexed like the other arrays.
     */
    View [] pageViews;
    /**
     * Fills slot index of every array from one inflated page and creates that page's clip with no
     * range. Listeners run later and find the clip through videoItems.get(index). They depend on
     * the clip being appended at the end here, with pages built in ascending order on an empty
     * list.
     */
    private void addPage(final int index)
    {
        pageViews[index] = LayoutInflater.from(this).inflate(R.layout.videocutter_add_page, container, false);
        nameViews[index]=(TextView) pageViews[index].findViewById(R.id.txtName);
        videoViews[index] = (VideoView) pageViews[index].findViewById(R.id.videoView);
        playButtons[index] = (ImageView) pageViews[index].findViewById(R.id.imgPlay);
        progressBars[index] = (SeekBar) pageViews[index].findViewById(R.id.seekDistance);
        rangeSeekBars[index] = (CrystalRangeSeekbar) pageViews[index].findViewById(R.id.rangeSeekbar);
        startViews[index] = (TextView) pageViews[index].findViewById(R.id.txtStart);
        currentViews[index] = (TextView) pageViews[index].findViewById(R.id.txtCurrent);
        endViews[index] = (TextView) pageViews[index].findViewById(R.id.txtEnd);

        // Zero start and end mean no range yet. onPrepared then sets the end to the full length,
        // and option 1 is the default selection.
        final VideoClip clip = new VideoClip();
        selectedIndex = index;
        clip.setDurationSeconds(getDurationSeconds(index));
        // Keeps only the part after the last slash, so "movies/trip.mp4" becomes "trip.mp4". With
        // no slash, lastIndexOf gives -1, so the substring starts at 0 and the whole path is kept.
        clip.setName(AppSettings.videoPaths.get(index).substring(AppSettings.videoPaths.get(index).lastIndexOf("/") + 1));
        clip.setUri(Uri.fromFile(new File(AppSettings.videoPaths.get(index))));
        clip.setSelectedOption(1);
        clip.setStartPosition(0.0f);
        clip.setEndPosition(0.0f);
        clip.setStartSeconds(0.0f);
        clip.setEndSeconds(0.0f);
        clip.setLengthSeconds(0.0f);

        nameViews[index].setText(""+clip.getName());

        // The progress bar only shows playback; user touches are swallowed
        progressBars[index].setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The duration is not known until the player has prepared, so the end default is set in
        // the prepared listener.
        videoViews[index].setVideoURI(clip.getUri());
        videoViews[index].requestFocus();
        videoViews[index].setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                long finalTime=videoViews[index].getDuration();
                // The total is stored in milliseconds. The range listener scales it by
                // percentages, and the seek calls use the same unit.
                clip.setTotalDuration(videoViews[index].getDuration());
                // The end starts as the player's full duration in milliseconds, until the user
                // sets a range; preparing again, as on coming back to the screen, keeps that range.
                if (videoItems.get(index).getEndPosition()==0) {
                    clip.setEndPosition(videoItems.get(index).getTotalDuration());
                    endViews[index].setText(""+AppSettings.formatDuration(finalTime));
                    currentViews[index].setText(""+AppSettings.formatDuration(finalTime));
                }
                // With the maximum in milliseconds, the updater's
                // setProgress(getCurrentPosition()) maps position onto the bar directly.
                progressBars[index].setMax(videoViews[index].getDuration());
                // Starts the updater for selectedIndex, which may name a page other than the one
                // that just prepared.
                progressBars[index].postDelayed(progressUpdater, 1000);
            }
        });

        startViews[index].setText("00:00");
        playButtons[index].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling reads the player's own playing state, so the icon always reflects it.
                if (videoViews[index].isPlaying()) {
                    setPlaybackState(false, index);
                } else {
                    setPlaybackState(true, index);
                    // Runs after start. A position already beyond the chosen end, for example
                    // 50000 against an end of 20000, is sent back to the start.
                    if (videoViews[index].getCurrentPosition()>videoItems.get(index).getEndPosition()) {
                        videoViews[index].seekTo((int) videoItems.get(index).getStartPosition());
                    }
                    // The updater follows the video that now plays.
                    selectedIndex = index;
                    // The chain stops whenever the video is paused, so each play click posts it
                    // again.
                    progressBars[index].postDelayed(progressUpdater, 1000);
                }
            }
        });
        // Moving the thumbs does nothing until release, when the final-value listener below
        // updates the clip.
        rangeSeekBars[index].setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
            }
        });
        // Range values are percentages of the total duration
        rangeSeekBars[index].setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
            @Override
            public void finalValue(Number minValue, Number maxValue) {
                // The percentage is converted to whole milliseconds. For a 60000 ms video, min 10
                // and max 50 give a start of 6000 and an end of 30000, then 6.0 s, 30.0 s and a
                // length of 24.0 s.
                clip.setStartPosition((int) ((float) videoItems.get(index).getTotalDuration()*minValue.floatValue()/100));
                // Seeks right away so the player shows the new start point.
                videoViews[index].seekTo((int) videoItems.get(index).getStartPosition());
                clip.setEndPosition((int) ((float) videoItems.get(index).getTotalDuration()*maxValue.floatValue()/100));
                clip.setStartSeconds((float) videoItems.get(index).getStartPosition()/1000);
                clip.setEndSeconds((float) videoItems.get(index).getEndPosition()/1000);
                System.out.println("TIME"+videoItems.get(index).getStartPosition()/1000f);
                // Length is the gap between the end and start just stored, in seconds.
                clip.setLengthSeconds((float) (videoItems.get(index).getEndPosition()-videoItems.get(index).getStartPosition())/1000);
                startViews[index].setText(""+ TimeUtils.formatTime(videoItems.get(index).getStartPosition()));
                endViews[index].setText(""+ TimeUtils.formatTime(videoItems.get(index).getEndPosition()));
                // This label switches from the full duration to the selected length.
                currentViews[index].setText(""+ TimeUtils.formatTime(videoItems.get(index).getEndPosition()-videoItems.get(index).getStartPosition()));
            }
        });

        // The clip must be in place before any listener fires. Appending in page order keeps its
        // index equal to the page index.
        videoItems.add(clip);
        container.addView(pageViews[index]);
    }
    /**
     * Asks for one native ad with the placement id from resources. Only a successful load shows
     * and fills the container. Error, click and impression callbacks do nothing.
     */
    private void loadNativeAd()
    {
        NativeAd nativeAd = new NativeAd(this, getResources().getString(R.string.fb_native));
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }
            @Override
            public void onAdLoaded(Ad ad) {
                // Template rendering at height 100, added to the layout's ad container.
                View adView = NativeAdView.render(VideoCutter_Activity.this, nativeAd, NativeAdView.Type.HEIGHT_100);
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
     * Seconds from metadata; for example "8000" ms gives 8.0. A null path, NullPointerException or
     * IllegalArgumentException (including the NumberFormatException from parsing a missing value)
     * gives 0. Other runtime failures retry with the header-map overload, and a failed retry gives
     * 0 too. Each retriever that read a value is released.
     */
    public float getDurationSeconds(int index) {
        try {
            if (AppSettings.videoPaths.get(index) != null) {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                // The first attempt uses the single-argument overload with the path as a string.
                mediaMetadataRetriever.setDataSource(String.valueOf(AppSettings.videoPaths.get(index)));
                String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                mediaMetadataRetriever.release();
                // Casting to float before dividing keeps fractions, so 8500 ms gives 8.5, not 8.
                return (float)Long.parseLong(duration)/1000;
            }
        } catch (IllegalArgumentException e) {

        } catch (NullPointerException e2) {

        } catch (RuntimeException e3) {
            try {
                MediaMetadataRetriever mediaMetadataRetriever2 = new MediaMetadataRetriever();
                // The retry uses the overload that takes request headers, with an empty map.
                mediaMetadataRetriever2.setDataSource(String.valueOf(AppSettings.videoPaths.get(index)), new HashMap());
                String duration = mediaMetadataRetriever2.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                mediaMetadataRetriever2.release();
                return ((float)Long.parseLong(duration)/1000);
            } catch (RuntimeException | IOException e4) {

            }
        } catch (IOException e5) {

        }
        return 0;
    }

    /**
     * The ad is requested before pages are built, and the arrays must be allocated before addPage
     * fills them. Engine loading and the ad request run independently of page building.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videocutter_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Starting from an empty list discards clips from a previous instance, since the field is
        // static.
        videoItems = new ArrayList<>();
        ffmpeg=Engine.getInstance(this);
        // The callbacks are empty and an EngineException is caught without action, so the pages
        // are built regardless of the engine.
        try { ffmpeg.load(new EngineCallback() {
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
        } catch (EngineException e) { }
        videoCount = AppSettings.videoPaths.size();
        nameViews=new TextView[videoCount];
        videoViews = new VideoView[videoCount];
        playButtons= new ImageView[videoCount];
        progressBars=new SeekBar[videoCount];
        rangeSeekBars= new CrystalRangeSeekbar[videoCount];
        startViews=new TextView[videoCount];
        currentViews=new TextView[videoCount];
        endViews=new TextView[videoCount];
        pageViews=new View[videoCount];
        loadNativeAd();
        container = (LinearLayout) findViewById(R.id.linearmain);
        // Ascending order on the empty list is what pairs each videoItems position with its page.
        for(int i=0;i<AppSettings.videoPaths.size();i++){
            addPage(i);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }
    /**
     * Up navigation finishes this screen. Done opens VideoMakingProcess, which can read the clips
     * through the static list.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            finish();return true;
        }
        if (id == R.id.menu_videodone)
        {
            Intent intent = new Intent(getApplicationContext(), VideoMakingProcess.class);
            // Only CLEAR_TOP is set here, and the intent is built from the application context
            // rather than the activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
