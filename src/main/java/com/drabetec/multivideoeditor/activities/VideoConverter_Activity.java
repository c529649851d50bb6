/*
 * Builds one editing page for each path in AppSettings.videoPaths, with a video player, a play
 * button, a read-only progress bar, a range bar for choosing a start and end, and a segmented
 * option choice. onCreate sizes parallel view arrays from the path count and calls addPage in
 * index order. That order makes page i, its views and the VideoClip at videoItems position i all
 * belong to the same path. Each page's listeners write the chosen range and option into that clip,
 * while one shared progress updater follows whichever page selectedIndex names. The Done menu item
 * opens VideoMakingProcess and finishes, and the static clip list and engine stay reachable
 * through the class.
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
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import co.ceryle.segmentedbutton.SegmentedButtonGroup;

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

public class VideoConverter_Activity extends AppCompatActivity {
    /**
     * Replaced with an empty list in each onCreate. Entry i is the clip for path i, because
     * addPage appends in index order, and the page listeners look clips up by that index.
     */
    public static ArrayList<VideoClip> videoItems;
    /**
     * Path count at creation time, and the length of every per-page array allocated in onCreate.
     */
    int videoCount;
    /**
     * Page read by progressUpdater. Each addPage call sets it, so after onCreate it names the last
     * page until a play click moves it to the clicked page.
     */
    public int selectedIndex;
    /**
     * Every per-page array in this class is indexed by the page's position in
     * AppSettings.videoPaths.
     */
    TextView [] nameViews;
    VideoView [] videoViews;
    ScrollView scrollView;
    SegmentedButtonGroup[] segmentButtons;
    LinearLayout container;
    CrystalRangeSeekbar[] rangeSeekBars;
    ImageView[] playButtons;
    SeekBar[] progressBars;
    TextView[] startViews,currentViews,endViews;
    View[] pageViews;
    public int pageIndex=0;
    /**
     * Shared instance from Engine.getInstance, loaded once in onCreate. Being static, it is
     * reachable through the class like videoItems.
     */
    public static Engine ffmpeg;
    /**
     * Polls once per second while the selected video plays. The end check uses whole seconds: with
     * an end of 60000 ms, playback pauses and rewinds to the start once the position is 60000 or
     * more, even when a poll skips the end second. When the video is not playing nothing is
     * reposted, so the chain stops until a click or prepare posts it again.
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
     * Starting one page also pauses every other index below the path count and resets its icon, so
     * at most one page plays through this method. For example, with three videos, playing index 1
     * pauses 0 and 2. Pausing touches only the given index.
     */
    private void setPlaybackState(boolean isPlaying,int index) {
        if (isPlaying) {
            // The bound reads the shared path list, so that list must keep the size the arrays
            // were given in onCreate, or an index runs past them.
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
     * Inflates page index, fills every per-page array slot, and creates its clip with an empty
     * range. The listeners it wires run later and fetch the clip through videoItems.get(index).
     * That works only because the clip is appended at the end of this method while pages are built
     * in order on an empty list.
     */
    private void addPage(final int index)
    {
        pageViews[index] = LayoutInflater.from(this).inflate(R.layout.videoconverter_add_page, container, false);
        nameViews[index]=(TextView) pageViews[index].findViewById(R.id.txtName);
        videoViews[index] = (VideoView) pageViews[index].findViewById(R.id.videoView);
        playButtons[index] = (ImageView) pageViews[index].findViewById(R.id.imgPlay);
        segmentButtons[index] = (SegmentedButtonGroup) pageViews[index].findViewById(R.id.segmentedButtonGroup);
        progressBars[index] = (SeekBar) pageViews[index].findViewById(R.id.seekDistance);
        rangeSeekBars[index] = (CrystalRangeSeekbar) pageViews[index].findViewById(R.id.rangeSeekbar);
        startViews[index] = (TextView) pageViews[index].findViewById(R.id.txtStart);
        currentViews[index] = (TextView) pageViews[index].findViewById(R.id.txtCurrent);
        endViews[index] = (TextView) pageViews[index].findViewById(R.id.txtEnd);

        // Zero positions mean no range has been chosen yet, and onPrepared replaces the end with
        // the full duration. Option 1 matches the first segment, since clicks store position + 1.
        final VideoClip clip = new VideoClip();
        selectedIndex = index;
        clip.setDurationSeconds(getDurationSeconds(index));
        // The name is the text after the last slash, so "videos/clip.mp4" gives "clip.mp4". A path
        // without a slash keeps the whole string, because lastIndexOf returns -1 and -1 + 1 is 0.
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
        // Preparing happens later, so onPrepared, not this method, supplies the duration in
        // milliseconds.
        videoViews[index].setVideoURI(clip.getUri());
        videoViews[index].requestFocus();
        videoViews[index].setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                // The end defaults to the full duration the player reports, in milliseconds, until
                // the range bar is moved; preparing again, as on coming back, keeps that range.
                long finalTime=videoViews[index].getDuration();
                // Total duration is in milliseconds, the same unit the range listener scales by
                // percent and the seek calls use.
                clip.setTotalDuration(videoViews[index].getDuration());
                // For a 95000 ms video with no range yet, the end becomes 95000, and both the end
                // and length labels show the full duration.
                if (videoItems.get(index).getEndPosition()==0) {
                    clip.setEndPosition(videoItems.get(index).getTotalDuration());
                    endViews[index].setText(""+AppSettings.formatDuration(finalTime));
                    currentViews[index].setText(""+AppSettings.formatDuration(finalTime));
                }
                // The bar's maximum is the duration in milliseconds, so the updater can pass
                // getCurrentPosition straight to setProgress.
                progressBars[index].setMax(videoViews[index].getDuration());
                // This post runs the updater for selectedIndex, which may be a different page than
                // the one just prepared.
                progressBars[index].postDelayed(progressUpdater, 1000);
            }
        });

        startViews[index].setText("00:00");
        playButtons[index].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click toggles by the player's own state, so the icon always follows the
                // player rather than any stored flag.
                if (videoViews[index].isPlaying()) {
                    setPlaybackState(false, index);
                } else {
                    setPlaybackState(true, index);
                    // Checked after starting. If the position is already past the chosen end, for
                    // example 45000 with an end of 30000, playback jumps back to the start so it
                    // stays inside the range.
                    if (videoViews[index].getCurrentPosition()>videoItems.get(index).getEndPosition()) {
                        videoViews[index].seekTo((int) videoItems.get(index).getStartPosition());
                    }
                    // The updater follows the video that now plays.
                    selectedIndex = index;
                    // Restarts the once-per-second chain, which stopped when the video was last
                    // paused.
                    progressBars[index].postDelayed(progressUpdater, 1000);
                }
            }
        });
        // The live callback does nothing, so the clip only changes when the thumbs are released.
        rangeSeekBars[index].setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
            }
        });
        // Range values are percentages of the total duration
        rangeSeekBars[index].setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
            @Override
            public void finalValue(Number minValue, Number maxValue) {
                // Start and end are truncated to whole milliseconds. With a total of 120000 ms,
                // min 25 and max 75 give a start of 30000 and an end of 90000, then start 30.0 s,
                // end 90.0 s and length 60.0 s below.
                clip.setStartPosition((int) ((float) videoItems.get(index).getTotalDuration()*minValue.floatValue()/100));
                // Seeking right after the start is set lets the player show the new start frame.
                videoViews[index].seekTo((int) videoItems.get(index).getStartPosition());
                clip.setEndPosition((int) ((float) videoItems.get(index).getTotalDuration()*maxValue.floatValue()/100));
                clip.setStartSeconds((float) videoItems.get(index).getStartPosition()/1000);
                clip.setEndSeconds((float) videoItems.get(index).getEndPosition()/1000);
                System.out.println("TIME"+videoItems.get(index).getStartPosition()/1000f);
                // Length is end minus start, both read back from the clip just updated.
                clip.setLengthSeconds((float) (videoItems.get(index).getEndPosition()-videoItems.get(index).getStartPosition())/1000);
                startViews[index].setText(""+ TimeUtils.formatTime(videoItems.get(index).getStartPosition()));
                endViews[index].setText(""+ TimeUtils.formatTime(videoItems.get(index).getEndPosition()));
                // After a range change, this label shows the selected length rather than the full
                // duration.
                currentViews[index].setText(""+ TimeUtils.formatTime(videoItems.get(index).getEndPosition()-videoItems.get(index).getStartPosition()));
            }
        });
        segmentButtons[index].setOnClickedButtonPosition(new SegmentedButtonGroup.OnClickedButtonPosition() {
            @Override
            public void onClickedButtonPosition(int position) {
                // Segment positions count from 0, so the first segment stores option 1, the same
                // as the default.
                videoItems.get(index).setSelectedOption(position+1);
            }
        });

        // Appending here keeps videoItems index equal to page index. The clip must be added before
        // any listener above fires, and pages must be built in order.
        videoItems.add(clip);
        container.addView(pageViews[index]);
    }
    /**
     * Requests one native ad using the placement id from resources. The container is made visible
     * and filled only when an ad loads. Errors, clicks and impressions change nothing.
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
                // Renders the loaded ad as a template 100 units high and adds it to the layout's
                // ad container.
                View adView = NativeAdView.render(VideoConverter_Activity.this, nativeAd, NativeAdView.Type.HEIGHT_100);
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
     * Duration in seconds from the file metadata; for example "12500" ms gives 12.5. Returns 0 for
     * a null path, for NullPointerException and for IllegalArgumentException. The last includes
     * the NumberFormatException thrown when the key is absent and null is parsed. Both are caught
     * before RuntimeException. Any other runtime failure retries with the header-map overload, and
     * a failed retry gives 0 too. Each retriever that read a value is released.
     */
    public float getDurationSeconds(int index) {
        try {
            if (AppSettings.videoPaths.get(index) != null) {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                // The path is passed as a file path string to the plain overload first.
                mediaMetadataRetriever.setDataSource(String.valueOf(AppSettings.videoPaths.get(index)));
                String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                mediaMetadataRetriever.release();
                // The float cast comes before the division, so milliseconds become fractional
                // seconds instead of whole seconds.
                return (float)Long.parseLong(duration)/1000;
            }
        } catch (IllegalArgumentException e) {

        } catch (NullPointerException e2) {

        } catch (RuntimeException e3) {
            try {
                MediaMetadataRetriever mediaMetadataRetriever2 = new MediaMetadataRetriever();
                // The retry opens the same path through the overload that also takes request
                // headers, with an empty map.
                mediaMetadataRetriever2.setDataSource(String.valueOf(AppSettings.videoPaths.get(index)), new HashMap());
                String duration = mediaMetadataRetriever2.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                mediaMetadataRetriever2.release();
                return (float)Long.parseLong(duration)/1000;
            } catch (RuntimeException | IOException e4) {

            }
        } catch (IOException e5) {

        }
        return 0;
    }
    /**
     * Order matters here: the arrays are allocated from the path count before addPage fills them,
     * and the container is found before pages are added to it. The engine load and the ad request
     * do not block page building.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoconverter_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A fresh list drops clips from any earlier instance, since the field is static.
        videoItems = new ArrayList<>();
        scrollView=(ScrollView)findViewById(R.id.scROLL);
        ffmpeg=Engine.getInstance(this);
        // The load callbacks are empty and an EngineException is caught with no action, so the
        // pages are built whether or not loading starts.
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
        segmentButtons= new SegmentedButtonGroup[videoCount];
        progressBars=new SeekBar[videoCount];
        rangeSeekBars= new CrystalRangeSeekbar[videoCount];
        startViews=new TextView[videoCount];
        currentViews=new TextView[videoCount];
        endViews=new TextView[videoCount];
        pageViews=new View[videoCount];
        container = (LinearLayout) findViewById(R.id.linearmain);
        // Building in ascending order on the empty list is what lines up videoItems positions with
        // page indexes.
        for(int i=0;i<AppSettings.videoPaths.size();i++){
            addPage(i);
        }
        // Returns the scroll view to the top after all pages have been added below each other.
        scrollView.scrollTo(0,0);
        loadNativeAd();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }
    /**
     * Up navigation simply finishes. Done hands off to VideoMakingProcess, which can read the
     * clips through the static list.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            finish();return true;
        }
        if (id == R.id.menu_videodone){
            Intent intent = new Intent(VideoConverter_Activity.this, VideoMakingProcess.class);
            // CLEAR_TOP with NEW_TASK starts the next screen, and finish() then removes this one
            // from the back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
