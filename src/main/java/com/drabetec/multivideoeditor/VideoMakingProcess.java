/*
 * Runs one batch of FFmpeg jobs over the selected videos, one item at a time, and then sends the
 * user to MyGalleryActivity. onCreate picks one of seven AsyncTask chains from
 * AppSettings.processType. Each task builds an output path and a command for the item at
 * currentIndex, bumps the index in onPostExecute, waits four seconds and hands the command to that
 * tool's ffmpeg instance. The listener's onFinish either starts a fresh task for the next index
 * or, once the index reaches itemCount, resets it and posts finishRunnable, which may show an
 * interstitial ad before navigating. currentIndex, outputPath and timestamp are activity fields
 * that every task shares; they stay consistent because each task is created only after the
 * previous item has finished.
 */
package com.drabetec.multivideoeditor;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.drabetec.multivideoeditor.activities.AudioVideoMixingActivity;
import com.drabetec.multivideoeditor.activities.Compressor_Activity;
import com.drabetec.multivideoeditor.activities.SlowFast_Activity;
import com.drabetec.multivideoeditor.activities.VideoConverter_Activity;
import com.drabetec.multivideoeditor.activities.VideoCutter_Activity;
import com.drabetec.multivideoeditor.activities.VideoMp3_Activity;
import com.drabetec.multivideoeditor.activities.VideoMute_Activity;
import com.pnikosis.materialishprogress.ProgressWheel;
import ffmpegcallback.FFmpegListener;
import ffmpegerror.FFmpegException;

import java.io.File;
import java.util.Date;

/**
 * Acts as its own AdListener for the native ad only; the interstitial in finishRunnable uses a
 * separate anonymous listener.
 */
public class VideoMakingProcess extends AppCompatActivity implements AdListener {
    /**
     * Index of the item being prepared. onPostExecute increments it before the command runs, so
     * inside onFinish it already points past the finished item. With three items, the third
     * onFinish sees 3, which is not below 3, so the batch ends.
     */
    public int currentIndex = 0;
    /**
     * Number of selected input paths, read once in onCreate; every chain stops when currentIndex
     * reaches this count.
     */
    int itemCount;
    /**
     * Label that shows the target path of the item now being prepared.
     */
    TextView pathText;
    ProgressWheel progressWheel;
    /**
     * Target path of the current item. Each task overwrites it in onPreExecute and its onSuccess
     * scans it, so it has to stay unchanged until that item's command finishes.
     */
    private String outputPath;
    /**
     * Filename stamp, recomputed for each item in onPreExecute.
     */
    private String timestamp;
    /**
     * Activity-level handler, used only to post finishRunnable; each task keeps its own handler
     * for its delayed command run.
     */
    Handler handler = new Handler();
    private NativeAd nativeAd;
    /**
     * Ends the batch. With a network it loads an interstitial and navigates once the ad is
     * dismissed or fails to load; without one it navigates at once. Every branch opens
     * MyGalleryActivity and finishes this screen.
     */
    Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {

            if (isNetworkAvailable()) {
                // A new interstitial is built on each run, and the listener below closes over this
                // one instance to show it.
                final InterstitialAd interstitialAd = new InterstitialAd(VideoMakingProcess.this, getResources().getString(R.string.fb_interestial));
                interstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        // Interstitial displayed callback
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Interstitial dismissed callback

                        Intent intent = new Intent(VideoMakingProcess.this, MyGalleryActivity.class);
                        // CLEAR_TOP brings back an existing gallery in the task and closes the
                        // screens above it; finish then removes this screen as well.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                        finish();


                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Ad error callback

                        Intent intent = new Intent(VideoMakingProcess.this, MyGalleryActivity.class);
                        // A load error navigates the same way as a dismissal, so a failed ad does
                        // not leave the user on this screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                        finish();

                    }

                    // The ad is shown as soon as it loads; navigation waits for its dismissal
                    // callback.
                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Show the ad when it's loaded
                        interstitialAd.show();
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Ad clicked callback
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Ad impression logged callback
                    }
                });

                // loadAd only starts the request; everything after it happens in the listener
                // callbacks above.
                interstitialAd.loadAd();


            } else {

                // The offline path skips the ad request and goes straight to the gallery.
                Intent intent = new Intent(VideoMakingProcess.this, MyGalleryActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                finish();


            }
        }
    };


    /**
     * Requests the native ad with this activity as its listener. onAdLoaded fills the layout when
     * the ad arrives, and the empty onError leaves the container blank if the request fails.
     */
    protected void loadNativeAd() {
        nativeAd = new NativeAd(this, getResources().getString(R.string.fb_native));
        nativeAd.setAdListener(this);
        nativeAd.loadAd();
    }

    /**
     * Returns false when there is no active network, because getActiveNetworkInfo then gives null.
     * It returns true while a connection is still being set up, since isConnectedOrConnecting
     * covers both states.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.isConnectedOrConnecting();
        }

        return false;
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    /**
     * Builds the native ad unit inside native_ad_container: inflate it, fill its text and images
     * from the loaded ad, add the AdChoices badge, then register the whole unit for clicks.
     */
    @Override
    public void onAdLoaded(Ad ad) {

        // Create native UI using the ad metadata.
        LinearLayout nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflating with the container but attachToRoot false gives the unit the container's
        // layout params; the next line adds it explicitly.
        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.fb_ad_unit, nativeAdContainer, false);
        nativeAdContainer.addView(adView);

        // These view IDs all have to exist in fb_ad_unit, because each result is used without a
        // null check.
        ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // The text fields are filled straight from the loaded ad; this method runs only after the
        // load callback, so the ad's metadata is available.
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());

        // Downloading and setting the ad icon.
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);

        // Fetch the cover image; the media view renders the ad itself.
        nativeAd.getAdCoverImage();
        // The media view takes the ad object itself and renders its media.
        nativeAdMedia.setNativeAd(nativeAd);

        // Add the AdChoices icon
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd, true);
        // Index 0 places the AdChoices badge before the other children of the unit.
        adView.addView(adChoicesView, 0);
        // Register the ad view to listen for clicks.
        nativeAd.registerViewForInteraction(adView);
    }

    /**
     * Back is swallowed, and finish is called only from finishRunnable, so this screen closes
     * itself only when a batch ends or a command is refused.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Reads the batch size, binds the label and starts one task chain for processType 1 to 7; any
     * other value starts no chain. itemCount must be set before a task starts, because its
     * onFinish compares against it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mydialog2);

        // selectedPaths and the chosen tool's clip list are read with the same index, so they must
        // hold the same items in the same order. The first task reads index 0 of that list at
        // once, so the list needs at least one entry.
        itemCount = AppSettings.selectedPaths.size();
        pathText = (TextView) findViewById(R.id.txtPath);
        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);

        // Type 1 runs AudioMixTask, 2 CompressTask, 3 ConvertTask, 4 CutTask, 5 MuteTask, 6
        // SlowFastTask and 7 VideoToMp3Task. The values are distinct, so at most one of these
        // checks matches.
        if (AppSettings.processType == 1) {
            AudioMixTask mixTask = new AudioMixTask();
            mixTask.execute();

        }
        if (AppSettings.processType == 2) {
            CompressTask compressTask = new CompressTask();
            compressTask.execute();
        }
        if (AppSettings.processType == 3) {
            ConvertTask convertTask = new ConvertTask();
            convertTask.execute();
        }
        if (AppSettings.processType == 4) {
            CutTask cutTask = new CutTask();
            cutTask.execute();

        }
        if (AppSettings.processType == 5) {
            MuteTask muteTask = new MuteTask();
            muteTask.execute();
        }
        if (AppSettings.processType == 6) {
            SlowFastTask fastTask = new SlowFastTask();
            fastTask.execute();

        }
        if (AppSettings.processType == 7) {
            VideoToMp3Task toMp3Task = new VideoToMp3Task();
            toMp3Task.execute();

        }

        // The native ad loads alongside the batch; its arrival does not affect the chain.
        loadNativeAd();
    }

    @Override
    public void onError(Ad ad, AdError error) {
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }

    /**
     * Extracts the audio of each clip range into an .aac file. onPreExecute names the output,
     * doInBackground builds the command, and onPostExecute advances the index and schedules the
     * run four seconds later.
     */
    private class VideoToMp3Task extends AsyncTask<Void, Void, Void> {
        float startTime;
        float endTime;
        /**
         * Handler owned by this task instance; delayedTask is posted and removed through it.
         */
        Handler handler = new Handler();
        private String[] commandArgs;
        /**
         * Runs this item's prepared commandArgs on the engine held by VideoMp3_Activity; the
         * listener's onFinish decides whether to chain the next item or end the batch.
         */
        Runnable delayedTask = new Runnable() {
            @Override
            public void run() {
                try {

                    VideoMp3_Activity.ffmpeg.execute(commandArgs, new FFmpegListener() {

                        @Override
                        public void onSuccess(String message) {
                            System.out.println("FFmpegSuccess-" + message);
                            // Registers the written output with the media scanner as audio, matching
                            // the .aac extension.
                            MediaScannerConnection.scanFile(VideoMakingProcess.this, new String[]{outputPath}, new String[]{"audio/*"}, null);
                        }

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onProgress(String message) {
                            System.out.println("FFmpegProgress-" + message);
                        }

                        @Override
                        public void onFinish() {
                            // The batch advances only from onFinish; onSuccess registers the file
                            // and onFailure only logs. The next item's task is created here, after
                            // this item's command has finished, so items never overlap.
                            if (currentIndex < itemCount) {
                                // A new instance is needed, because an AsyncTask can execute only
                                // once.
                                VideoToMp3Task toMp3Task = new VideoToMp3Task();
                                toMp3Task.execute();
                            } else {

                                // Reset so that a later batch starts again from the first item.
                                currentIndex = 0;

                                // Clears any still-pending post of delayedTask from this task's
                                // handler before the batch ends.
                                handler.removeCallbacks(delayedTask);

                                // Four seconds after the last item finishes, finishRunnable leaves
                                // for the gallery.
                                VideoMakingProcess.this.handler.postDelayed(finishRunnable, 4000);
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            System.out.println("FFmpegFailure-" + message);
                        }
                    });

                } catch (FFmpegException e) {
                    // The engine refused the command: leave for the album rather than wait forever.
                    VideoMakingProcess.this.handler.post(finishRunnable);
                }
            }
        };

        @Override
        protected void onPreExecute() {


            // hh is the 12-hour hour, followed by minutes, seconds and day of month: 3:07:09 PM on
            // the 21st gives 03_07_09_21. The four-second wait before each command keeps names
            // within one batch apart.
            timestamp = DateFormat.format("hh_mm_ss_dd", new Date()).toString();

            // Clip range for the current item; doInBackground passes it to the extract command.
            startTime = VideoMp3_Activity.clips.get(currentIndex).getStartTime();
            endTime = VideoMp3_Activity.clips.get(currentIndex).getEndTime();
            String folder, prefix;


            // storageRoot is joined directly to the app name, so it must end with a path separator
            // for the folder to land inside it.
            File f = new File(AppSettings.storageRoot + getString(R.string.app_name)
                    + "/" + getString(R.string.video_mp3));
            // Creates the output folder and any missing parents before the command writes into it.
            f.mkdirs();

            System.out.println("input = " + AppSettings.selectedPaths.get(0));
            System.out.println("output = " + outputPath);

            folder = AppSettings.storageRoot + getString(R.string.app_name)
                    + "/" + getString(R.string.video_mp3) + "/";

            prefix = "Multi_V2M_";

            // A name longer than ten characters gives its first ten plus an underscore, so
            // holiday_clip.mp4 becomes holiday_cl_. A name of ten characters or fewer falls back
            // to the fixed prefix.
            if (VideoMp3_Activity.clips.get(currentIndex).getFileName().length() > 10) {
                prefix = TextUtils.substring(VideoMp3_Activity.clips.get(currentIndex).getFileName(), 0, 10) + "_";
            } else {
                prefix = "Multi_V2M_";
            }


            // For example, the folder plus holiday_cl_03_07_09_21.aac.
            outputPath = folder + prefix + timestamp + ".aac";
            pathText.setText("" + outputPath);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // This runs off the main thread, but onPostExecute has not yet bumped currentIndex, so
            // it still refers to the item prepared in onPreExecute.
            commandArgs = FfmpegCommands.extractAudioOnly(startTime, endTime, AppSettings.selectedPaths.get(currentIndex), outputPath);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Incremented before the command runs, so onFinish compares the next index with
            // itemCount.
            currentIndex++;
            // Four-second pause before the command goes to the engine.
            handler.postDelayed(delayedTask, 4000);
        }
    }

    /**
     * Speeds up or slows down the chosen range of each video into an .mp4, using a setpts factor
     * picked from the clip's option. The whole command is built in onPreExecute.
     */
    private class SlowFastTask extends AsyncTask<Void, Void, Void> {
        float startTime;
        float endTime;
        Handler handler = new Handler();
        private String[] commandArgs;
        private String folderPath;
        private String fileNamePrefix;
        Runnable delayedTask = new Runnable() {
            @Override
            public void run() {
                try {

                    // Uses the engine instance held by SlowFast_Activity; chaining and ending
                    // follow the same pattern as in the other tasks.
                    SlowFast_Activity.ffmpeg.execute(commandArgs, new FFmpegListener() {

                        @Override
                        public void onSuccess(String message) {
                            System.out.println("FFmpegSuccess-" + message);
                            // Scanned as video, which matches the .mp4 extension.
                            MediaScannerConnection.scanFile(VideoMakingProcess.this, new String[]{outputPath}, new String[]{"video/*"}, null);
                        }

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onProgress(String message) {
                            System.out.println("FFmpegProgress-" + message);
                        }

                        @Override
                        public void onFinish() {
                            if (currentIndex < itemCount) {
                                // A fresh task prepares the next item; this instance has already
                                // executed and cannot run again.
                                SlowFastTask fastTask = new SlowFastTask();
                                fastTask.execute();
                            } else {

                                currentIndex = 0;

                                handler.removeCallbacks(delayedTask);

                                // Speed jobs wait eight seconds, not four, before leaving for the
                                // gallery.
                                VideoMakingProcess.this.handler.postDelayed(finishRunnable, 8000);
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            System.out.println("FFmpegFailure-" + message);
                        }
                    });

                } catch (FFmpegException e) {
                    // The engine refused the command: leave for the album rather than wait forever.
                    VideoMakingProcess.this.handler.post(finishRunnable);
                }
            }
        };

        @Override
        protected void onPreExecute() {


            // Recomputed for each item, so every output of the batch gets its own stamp.
            timestamp = DateFormat.format("hh_mm_ss_dd", new Date()).toString();

            // The range and option both come from the clip at the current index in
            // SlowFast_Activity.clips.
            startTime = SlowFast_Activity.clips.get(currentIndex).getStartTime();
            endTime = SlowFast_Activity.clips.get(currentIndex).getEndTime();
            String folder, prefix;


            File f = new File(AppSettings.storageRoot + getString(R.string.app_name)
                    + "/" + getString(R.string.slow_fast));
            // Makes sure the slow_fast folder exists before the command writes to it.
            f.mkdirs();

            System.out.println("input = " + AppSettings.selectedPaths.get(0));
            System.out.println("output = " + outputPath);

            folder = AppSettings.storageRoot + getString(R.string.app_name)
                    + "/" + getString(R.string.slow_fast) + "/";

            prefix = "Multi_SF_";

            // Same ten-character rule as the other tasks, with Multi_SF_ as the fallback.
            if (SlowFast_Activity.clips.get(currentIndex).getFileName().length() > 10) {
                prefix = TextUtils.substring(SlowFast_Activity.clips.get(currentIndex).getFileName(), 0, 10) + "_";
            } else {
                prefix = "Multi_SF_";
            }

            // The output path has to be set before the branches below, because each of them passes
            // it into the command.
            outputPath = folder + prefix + timestamp + ".mp4";


            // Options 1–5 pass setpts factors below 1, which shorten presentation times and speed
            // the clip up. Options 6–10 pass factors above 1 and slow it down. The whole chosen
            // range from startTime to endTime is sped up or slowed down.
            if (SlowFast_Activity.clips.get(currentIndex).getOption() == 1) {
                // With 0.50, a 10-second range plays in about 5 seconds; option 7's 2*PTS
                // stretches it to about 20 seconds.
                commandArgs = FfmpegCommands.filterVideo(startTime,endTime, AppSettings.selectedPaths.get(currentIndex),"setpts=0.50*PTS", outputPath);
            } else if (SlowFast_Activity.clips.get(currentIndex).getOption() ==  2) {
                commandArgs = FfmpegCommands.filterVideo(startTime,endTime, AppSettings.selectedPaths.get(currentIndex),"setpts=0.33*PTS", outputPath);
            } else if (SlowFast_Activity.clips.get(currentIndex).getOption() == 3) {
                commandArgs = FfmpegCommands.filterVideo(startTime,endTime, AppSettings.selectedPaths.get(currentIndex),"setpts=0.25*PTS", outputPath);
            } else if (SlowFast_Activity.clips.get(currentIndex).getOption() ==  4) {
                commandArgs = FfmpegCommands.filterVideo(startTime,endTime, AppSettings.selectedPaths.get(currentIndex),"setpts=0.20*PTS", outputPath);
            } else if (SlowFast_Activity.clips.get(currentIndex).getOption() == 5) {
                commandArgs = FfmpegCommands.filterVideo(startTime,endTime, AppSettings.selectedPaths.get(currentIndex),"setpts=0.16*PTS", outputPath);
            } else if (SlowFast_Activity.clips.get(currentIndex).getOption() ==  6) {
                commandArgs = FfmpegCommands.filterVideo(startTime,endTime, AppSettings.selectedPaths.get(currentIndex),"setpts=1.5*PTS", outputPath);
            } else if (SlowFast_Activity.clips.get(currentIndex).getOption() == 7) {
                commandArgs = FfmpegCommands.filterVideo(startTime,endTime, AppSettings.selectedPaths.get(currentIndex),"setpts=2*PTS", outputPath);
            } else if (SlowFast_Activity.clips.get(currentIndex).getOption() == 8) {
                commandArgs = FfmpegCommands.filterVideo(startTime,endTime, AppSettings.selectedPaths.get(currentIndex),"setpts=2.5*PTS", outputPath);
            } else if (SlowFast_Activity.clips.get(currentIndex).getOption() == 9) {
                commandArgs = FfmpegCommands.filterVideo(startTime,endTime, AppSettings.selectedPaths.get(currentIndex),"setpts=3*PTS", outputPath);
            } else if (SlowFast_Activity.clips.get(currentIndex).getOption() == 10) {
                commandArgs = FfmpegCommands.filterVideo(startTime,endTime, AppSettings.selectedPaths.get(currentIndex),"setpts=3.5*PTS", outputPath);
            } else {
                // Any option outside 1–10 ends up here, using setpts=3*PTS.
                commandArgs = FfmpegCommands.filterVideo(startTime,endTime, AppSettings.selectedPaths.get(currentIndex),"setpts=3*PTS", outputPath);
            }

            // The label updates only after the command is chosen, but still before the task runs.
            pathText.setText("" + outputPath);
        }

        /**
         * Nothing runs here; the command was already built in onPreExecute, so this step only
         * carries the task on to onPostExecute.
         */
        @Override
        protected Void doInBackground(Void... voids) {



            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // The index moves on here, so the four-second wait already counts against the next
            // item.
            currentIndex++;
            handler.postDelayed(delayedTask, 4000);

        }
    }

    /**
     * Runs the cutVideoOnly command for each clip range on the engine held by VideoMute_Activity,
     * writing .mp4 files under the video_mute folder.
     */
    private class MuteTask extends AsyncTask<Void, Void, Void> {
        float startTime;
        float endTime;
        Handler handler = new Handler();
        private String[] commandArgs;
        Runnable delayedTask = new Runnable() {
            @Override
            public void run() {
                try {

                    VideoMute_Activity.ffmpeg.execute(commandArgs, new FFmpegListener() {

                        @Override
                        public void onSuccess(String message) {
                            System.out.println("FFMPEG==success");
                            // Registers the finished .mp4 with the media scanner as video.
                            MediaScannerConnection.scanFile(VideoMakingProcess.this, new String[]{outputPath}, new String[]{"video/*"}, null);
                        }

                        @Override
                        public void onStart() {
                            System.out.println("FFMPEG==success");
                        }

                        @Override
                        public void onProgress(String message) {
                            System.out.println("FFMPEG==onProgress");
                        }

                        @Override
                        public void onFinish() {
                            // Continues while unprocessed items remain; otherwise it ends the
                            // batch.
                            if (currentIndex < itemCount) {
                                MuteTask muteTask = new MuteTask();
                                muteTask.execute();
                            } else {

                                currentIndex = 0;

                                handler.removeCallbacks(delayedTask);

                                // A mute batch waits four seconds before finishRunnable.
                                VideoMakingProcess.this.handler.postDelayed(finishRunnable, 4000);

                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            System.out.println("FFMPEG==onFailure");
                        }
                    });

                } catch (FFmpegException e) {
                    // The engine refused the command: leave for the album rather than wait forever.
                    VideoMakingProcess.this.handler.post(finishRunnable);
                }
            }
        };

        @Override
        protected void onPreExecute() {


            timestamp = DateFormat.format("hh_mm_ss_dd", new Date()).toString();

            // Ranges come from VideoMute_Activity.clips at the current index.
            startTime = VideoMute_Activity.clips.get(currentIndex).getStartTime();
            endTime = VideoMute_Activity.clips.get(currentIndex).getEndTime();
            String folder, prefix;


            File f = new File(AppSettings.storageRoot + getString(R.string.app_name)
                    + "/" + getString(R.string.video_mute));
            f.mkdirs();

            System.out.println("input = " + AppSettings.selectedPaths.get(0));
            System.out.println("output = " + outputPath);

            folder = AppSettings.storageRoot + getString(R.string.app_name)
                    + "/" + getString(R.string.video_mute) + "/";

            // The fallback prefix is Video Cutter_ here as well, used when the file name has ten
            // or fewer characters.
            prefix = "Video Cutter_";

            if (VideoMute_Activity.clips.get(currentIndex).getFileName().length() > 10) {
                prefix = TextUtils.substring(VideoMute_Activity.clips.get(currentIndex).getFileName(), 0, 10) + "_";
            } else {
                prefix = "Video Cutter_";
            }


            // The fallback name contains a space, so the path passed to the command can contain
            // one.
            outputPath = folder + prefix + timestamp + ".mp4";
            pathText.setText("" + outputPath);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Built in the background step, with the same currentIndex that onPreExecute used.
            commandArgs = FfmpegCommands.cutVideoOnly(startTime, endTime, AppSettings.selectedPaths.get(currentIndex), outputPath);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            currentIndex++;
            handler.postDelayed(delayedTask, 4000);
        }
    }

    /**
     * Cuts the range of each video with the cutCopy command into an .mp4 under the video_cutter
     * folder, reading ranges from VideoCutter_Activity.videoItems.
     */
    private class CutTask extends AsyncTask<Void, Void, Void> {
        float startTime;
        float endTime;
        Handler handler = new Handler();
        private String[] commandArgs;
        Runnable delayedTask = new Runnable() {
            @Override
            public void run() {
                try {

                    // Uses the engine instance held by VideoCutter_Activity.
                    VideoCutter_Activity.ffmpeg.execute(commandArgs, new FFmpegListener() {

                        @Override
                        public void onSuccess(String message) {
                            System.out.println("FFMPEG==success");
                            MediaScannerConnection.scanFile(VideoMakingProcess.this, new String[]{outputPath}, new String[]{"video/*"}, null);
                        }

                        @Override
                        public void onStart() {
                            System.out.println("FFMPEG==success");
                        }

                        @Override
                        public void onProgress(String message) {
                            System.out.println("FFMPEG==onProgress");
                        }

                        @Override
                        public void onFinish() {
                            if (currentIndex < itemCount) {
                                CutTask cutTask = new CutTask();
                                cutTask.execute();
                            } else {

                                currentIndex = 0;

                                handler.removeCallbacks(delayedTask);

                                // A cut batch waits four seconds after the last item before
                                // leaving for the gallery.
                                VideoMakingProcess.this.handler.postDelayed(finishRunnable, 4000);

                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            System.out.println("FFMPEG==onFailure");
                        }
                    });

                } catch (FFmpegException e) {
                    // The engine refused the command: leave for the album rather than wait forever.
                    VideoMakingProcess.this.handler.post(finishRunnable);
                }
            }
        };

        @Override
        protected void onPreExecute() {


            timestamp = DateFormat.format("hh_mm_ss_dd", new Date()).toString();

            // videoItems, not clips, holds the ranges for this tool.
            startTime = VideoCutter_Activity.videoItems.get(currentIndex).getStartTime();
            endTime = VideoCutter_Activity.videoItems.get(currentIndex).getEndTime();
            String folder, prefix;


            File f = new File(AppSettings.storageRoot + getString(R.string.app_name)
                    + "/" + getString(R.string.video_cutter));
            f.mkdirs();

            System.out.println("input = " + AppSettings.selectedPaths.get(0));
            System.out.println("output = " + outputPath);

            folder = AppSettings.storageRoot + getString(R.string.app_name)
                    + "/" + getString(R.string.video_cutter) + "/";

            prefix = "Video Cutter_";

            // Names longer than ten characters keep their first ten; for example,
            // summer_trip_01.mp4 gives summer_tri_.
            if (VideoCutter_Activity.videoItems.get(currentIndex).getFileName().length() > 10) {
                prefix = TextUtils.substring(VideoCutter_Activity.videoItems.get(currentIndex).getFileName(), 0, 10) + "_";
            } else {
                prefix = "Video Cutter_";
            }


            outputPath = folder + prefix + timestamp + ".mp4";
            pathText.setText("" + outputPath);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // cutCopy receives the same start and end that were read in onPreExecute.
            commandArgs = FfmpegCommands.cutCopy(startTime, endTime, AppSettings.selectedPaths.get(currentIndex), outputPath);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            currentIndex++;
            handler.postDelayed(delayedTask, 4000);
        }
    }

    /**
     * Converts each range into a container chosen by the item's option. The extension and the
     * command are picked in the same branch, so the two always agree.
     */
    private class ConvertTask extends AsyncTask<Void, Void, Void> {
        float startTime;
        float endTime;
        Handler handler = new Handler();
        private String[] commandArgs;
        private String folderPath;
        private String fileNamePrefix;
        Runnable delayedTask = new Runnable() {
            @Override
            public void run() {
                try {

                    // Uses the engine instance held by VideoConverter_Activity.
                    VideoConverter_Activity.ffmpeg.execute(commandArgs, new FFmpegListener() {

                        @Override
                        public void onSuccess(String message) {
                            System.out.println("FFmpegSuccess-" + message);
                            // Scans this item's written output, with a video MIME type for every
                            // container.
                            MediaScannerConnection.scanFile(VideoMakingProcess.this, new String[]{outputPath}, new String[]{"video/*"}, null);
                        }

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onProgress(String message) {
                            System.out.println("FFmpegProgress-" + message);
                        }

                        @Override
                        public void onFinish() {
                            if (currentIndex < itemCount) {
                                ConvertTask convertTask = new ConvertTask();
                                convertTask.execute();
                            } else {

                                currentIndex = 0;

                                handler.removeCallbacks(delayedTask);

                                // Conversion batches wait eight seconds after the last item.
                                VideoMakingProcess.this.handler.postDelayed(finishRunnable, 8000);
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            System.out.println("FFmpegFailure-" + message);
                        }
                    });

                } catch (FFmpegException e) {
                    // The engine refused the command: leave for the album rather than wait forever.
                    VideoMakingProcess.this.handler.post(finishRunnable);
                }
            }
        };

        @Override
        protected void onPreExecute() {


            timestamp = DateFormat.format("hh_mm_ss_dd", new Date()).toString();

            // Range and option come from VideoConverter_Activity.videoItems at the current index.
            startTime = VideoConverter_Activity.videoItems.get(currentIndex).getStartTime();
            endTime = VideoConverter_Activity.videoItems.get(currentIndex).getEndTime();
            String prefix;


            File f = new File(AppSettings.storageRoot + getString(R.string.app_name)
                    + "/" + getString(R.string.video_converter));
            f.mkdirs();

            System.out.println("input = " + AppSettings.selectedPaths.get(0));
            System.out.println("output = " + outputPath);

            // Kept in a field with a trailing slash, so the branches below only append the name
            // and the extension.
            folderPath = AppSettings.storageRoot + getString(R.string.app_name)
                    + "/" + getString(R.string.video_converter) + "/";

            prefix = "Multi_VCon_";

            if (VideoConverter_Activity.videoItems.get(currentIndex).getFileName().length() > 10) {
                prefix = TextUtils.substring(VideoConverter_Activity.videoItems.get(currentIndex).getFileName(), 0, 10) + "_";
            } else {
                prefix = "Multi_VCon_";
            }

            // The prefix is stored so that every branch builds its path from the same pieces.
            fileNamePrefix = prefix;

            // Option 1 gives .avi via cutAudioCopy, 2 gives .3gp via transcodeLowRes, 3 and 6 both
            // give .mkv via convertToFfv1, 4 gives .mov via convertToMov, and 5 gives .flv via
            // convertToFlv. These command builders also receive this activity as a Context.
            if (VideoConverter_Activity.videoItems.get(currentIndex).getOption() == 1) {
                outputPath = folderPath + fileNamePrefix + timestamp + ".avi";

                commandArgs = FfmpegCommands.cutAudioCopy(VideoMakingProcess.this, startTime, endTime, AppSettings.selectedPaths.get(currentIndex), outputPath);
            } else if (VideoConverter_Activity.videoItems.get(currentIndex).getOption() == 2) {

                outputPath = folderPath + fileNamePrefix + timestamp + ".3gp";
                commandArgs = FfmpegCommands.transcodeLowRes(VideoMakingProcess.this, startTime, endTime, AppSettings.selectedPaths.get(currentIndex),
                        outputPath);
            } else if (VideoConverter_Activity.videoItems.get(currentIndex).getOption() == 3) {

                outputPath = folderPath + fileNamePrefix + timestamp + ".mkv";
                commandArgs = FfmpegCommands.convertToFfv1(VideoMakingProcess.this, startTime, endTime, AppSettings.selectedPaths.get(currentIndex),
                        outputPath);
            } else if (VideoConverter_Activity.videoItems.get(currentIndex).getOption() == 4) {

                outputPath = folderPath + fileNamePrefix + timestamp + ".mov";
                commandArgs = FfmpegCommands.convertToMov(VideoMakingProcess.this, startTime, endTime, AppSettings.selectedPaths.get(currentIndex),
                        outputPath);
            } else if (VideoConverter_Activity.videoItems.get(currentIndex).getOption() == 5) {

                outputPath = folderPath + fileNamePrefix + timestamp + ".flv";
                commandArgs = FfmpegCommands.convertToFlv(VideoMakingProcess.this, startTime, endTime, AppSettings.selectedPaths.get(currentIndex),
                        outputPath);
            } else if (VideoConverter_Activity.videoItems.get(currentIndex).getOption() == 6) {

                outputPath = folderPath + fileNamePrefix + timestamp + ".mkv";
                commandArgs = FfmpegCommands.convertToFfv1(VideoMakingProcess.this, startTime, endTime, AppSettings.selectedPaths.get(currentIndex),
                        outputPath);
            }
            // Shows whichever path the branch above set.
            pathText.setText("" + outputPath);
        }

        @Override
        protected Void doInBackground(Void... voids) {


            // Empty, because the converter command is assembled in onPreExecute.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // The bump happens after the command was built for the current index, never before it.
            currentIndex++;
            handler.postDelayed(delayedTask, 4000);

        }
    }

    /**
     * Resizes the range of each video to a fixed frame size chosen by the item's option, always
     * writing .mp4 under the video_compressor folder.
     */
    private class CompressTask extends AsyncTask<Void, Void, Void> {
        float startTime;
        float endTime;
        Handler handler = new Handler();
        private String[] commandArgs;
        private String folderPath;
        private String fileNamePrefix;
        Runnable delayedTask = new Runnable() {
            @Override
            public void run() {
                try {

                    // Uses the engine instance held by Compressor_Activity.
                    Compressor_Activity.ffmpeg.execute(commandArgs, new FFmpegListener() {

                        @Override
                        public void onSuccess(String message) {
                            System.out.println("FFmpegSuccess-" + message);
                            MediaScannerConnection.scanFile(VideoMakingProcess.this, new String[]{outputPath}, new String[]{"video/*"}, null);
                        }

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onProgress(String message) {
                            System.out.println("FFmpegProgress-" + message);
                        }

                        @Override
                        public void onFinish() {
                            if (currentIndex < itemCount) {
                                CompressTask compressTask = new CompressTask();
                                compressTask.execute();
                            } else {

                                currentIndex = 0;

                                handler.removeCallbacks(delayedTask);

                                // Compression batches wait eight seconds after the last item.
                                VideoMakingProcess.this.handler.postDelayed(finishRunnable, 8000);
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            System.out.println("FFmpegFailure-" + message);
                        }
                    });

                } catch (FFmpegException e) {
                    // The engine refused the command: leave for the album rather than wait forever.
                    VideoMakingProcess.this.handler.post(finishRunnable);
                }
            }
        };

        @Override
        protected void onPreExecute() {


            timestamp = DateFormat.format("hh_mm_ss_dd", new Date()).toString();

            // Ranges come from Compressor_Activity.clips at the current index.
            startTime = Compressor_Activity.clips.get(currentIndex).getStartTime();
            endTime = Compressor_Activity.clips.get(currentIndex).getEndTime();
            String prefix;


            File f = new File(AppSettings.storageRoot + getString(R.string.app_name)
                    + "/" + getString(R.string.video_compressor));
            f.mkdirs();

            System.out.println("input = " + AppSettings.selectedPaths.get(0));
            System.out.println("output = " + outputPath);

            folderPath = AppSettings.storageRoot + getString(R.string.app_name)
                    + "/" + getString(R.string.video_compressor) + "/";

            prefix = "Multi_VComp_";

            // Same ten-character naming rule, with Multi_VComp_ as the fallback.
            if (Compressor_Activity.clips.get(currentIndex).getFileName().length() > 10) {
                prefix = TextUtils.substring(Compressor_Activity.clips.get(currentIndex).getFileName(), 0, 10) + "_";
            } else {
                prefix = "Multi_VComp_";
            }

            fileNamePrefix = prefix;

            // The extension is .mp4 for every option, so the path is fixed before the size is
            // chosen.
            outputPath = folderPath + fileNamePrefix + timestamp + ".mp4";

            // Option 1 resizes to 320x240, 2 to 640x480, 3 to 720x480 and 4 to 1080x720; the frame
            // size string goes to transcodeResize as given.
            if (Compressor_Activity.clips.get(currentIndex).getOption() == 1) {
                commandArgs = FfmpegCommands.transcodeResize(startTime, endTime, AppSettings.selectedPaths.get(currentIndex),
                        "320x240", outputPath);
            } else if (Compressor_Activity.clips.get(currentIndex).getOption() == 2) {

                commandArgs = FfmpegCommands.transcodeResize(startTime, endTime, AppSettings.selectedPaths.get(currentIndex),
                        "640x480", outputPath);
            } else if (Compressor_Activity.clips.get(currentIndex).getOption() == 3) {

                commandArgs = FfmpegCommands.transcodeResize(startTime, endTime, AppSettings.selectedPaths.get(currentIndex),
                        "720x480", outputPath);
            } else if (Compressor_Activity.clips.get(currentIndex).getOption() == 4) {

                commandArgs = FfmpegCommands.transcodeResize(startTime, endTime, AppSettings.selectedPaths.get(currentIndex),
                        "1080x720", outputPath);
            } else {
                // Any other option falls back to the smallest size
                commandArgs = FfmpegCommands.transcodeResize(startTime, endTime, AppSettings.selectedPaths.get(currentIndex),
                        "320x240", outputPath);
            }
            pathText.setText("" + outputPath);
        }

        @Override
        protected Void doInBackground(Void... voids) {


            // Empty; the resize command is ready before execute reaches the background step.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Advancing here means onFinish sees the count of items already started.
            currentIndex++;
            handler.postDelayed(delayedTask, 4000);

        }
    }

    /**
     * Muxes each video range with the audio file at the same index in
     * AudioVideoMixingActivity.audioPaths, writing .mp4 files under the audio_mixer folder.
     */
    private class AudioMixTask extends AsyncTask<Void, Void, Void> {
        float startTime;
        float endTime;
        Handler handler = new Handler();
        private String[] commandArgs;
        private String folderPath;
        private String fileNamePrefix;
        Runnable delayedTask = new Runnable() {
            @Override
            public void run() {
                try {

                    // Uses the engine instance held by AudioVideoMixingActivity.
                    AudioVideoMixingActivity.ffmpeg.execute(commandArgs, new FFmpegListener() {

                        @Override
                        public void onSuccess(String message) {
                            System.out.println("FFmpegSuccess-" + message);
                            MediaScannerConnection.scanFile(VideoMakingProcess.this, new String[]{outputPath}, new String[]{"video/*"}, null);
                        }

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onProgress(String message) {
                            System.out.println("FFmpegProgress-" + message);
                        }

                        @Override
                        public void onFinish() {
                            if (currentIndex < itemCount) {
                                AudioMixTask mixTask = new AudioMixTask();
                                mixTask.execute();
                            } else {

                                currentIndex = 0;

                                handler.removeCallbacks(delayedTask);

                                // Mixing batches wait eight seconds after the last item.
                                VideoMakingProcess.this.handler.postDelayed(finishRunnable, 8000);
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            System.out.println("FFmpegFailure-" + message);
                        }
                    });

                } catch (FFmpegException e) {
                    // The engine refused the command: leave for the album rather than wait forever.
                    VideoMakingProcess.this.handler.post(finishRunnable);
                }
            }
        };

        @Override
        protected void onPreExecute() {


            timestamp = DateFormat.format("hh_mm_ss_dd", new Date()).toString();

            // Ranges come from AudioVideoMixingActivity.clipList at the current index.
            startTime = AudioVideoMixingActivity.clipList.get(currentIndex).getStartTime();
            endTime = AudioVideoMixingActivity.clipList.get(currentIndex).getEndTime();
            String prefix;


            File f = new File(AppSettings.storageRoot + getString(R.string.app_name)
                    + "/" + getString(R.string.audio_mixer));
            f.mkdirs();

            System.out.println("input = " + AppSettings.selectedPaths.get(0));
            folderPath = AppSettings.storageRoot + getString(R.string.app_name)
                    + "/" + getString(R.string.audio_mixer) + "/";

            prefix = "Multi_Mixer_";

            // Same ten-character naming rule, with Multi_Mixer_ as the fallback.
            if (AudioVideoMixingActivity.clipList.get(currentIndex).getFileName().length() > 10) {
                prefix = TextUtils.substring(AudioVideoMixingActivity.clipList.get(currentIndex).getFileName(), 0, 10) + "_";
            } else {
                prefix = "Multi_Mixer_";
            }

            fileNamePrefix = prefix;

            System.out.println("output = " + AudioVideoMixingActivity.clipList.get(currentIndex).getFileName());

            outputPath = folderPath + fileNamePrefix + timestamp + ".mp4";

            // selectedPaths, clipList and audioPaths are all read at currentIndex, so these three
            // lists must line up item by item.
            commandArgs = FfmpegCommands.muxVideoAudio(startTime, endTime, AppSettings.selectedPaths.get(currentIndex), AudioVideoMixingActivity.audioPaths.get(currentIndex),
                    outputPath);
            pathText.setText("" + outputPath);
        }

        @Override
        protected Void doInBackground(Void... voids) {


            // Empty; the mux command was built in onPreExecute.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            currentIndex++;
            // Same four-second delay before each mixing command.
            handler.postDelayed(delayedTask, 4000);

        }
    }
}
