/*
 * Shows the files the app has produced, filtered by a spinner that picks which tool's folder to
 * read, and opens a tapped file in an outside viewer. Each spinner selection stores its index in
 * selectedPosition and starts a LoadVideosTask. That task shows a progress dialog and clears
 * videoPaths on the UI thread, replaces videoPaths from AppSettings in the background, and then
 * installs a new VideoGalleryAdapter or the empty-state text. Item clicks read videoPaths by
 * position, so that list and the adapter's rows must stay in the same order. A banner ad is
 * requested on creation and added to its container only once it has loaded.
 */
package com.drabetec.multivideoeditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.io.File;
import java.util.ArrayList;

public class MyGalleryActivity extends android.support.v7.app.AppCompatActivity {
    Activity activity;
    VideoGalleryAdapter adapter;
    TextView emptyView;
    /**
     * Replaced as a whole by each load rather than appended to; it is also read by the item click
     * handler, and the same list object is handed to the adapter.
     */
    ArrayList<String> videoPaths = new ArrayList<>();
    /**
     * Spinner index of the chosen category, 0 to 7; loadVideos reads it on the background thread
     * to pick the folder and the kind of file.
     */
    public int selectedPosition = 0;
    private ListView listView;
    private AdView adView;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_gallery_act);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        activity = this;

        emptyView = (TextView) findViewById(R.id.novideotext);
        listView = (ListView) findViewById(R.id.lstList);

        final MaterialSpinner spinner = (MaterialSpinner) findViewById(R.id.spinner);


        // The order of these labels fixes the indexes that the switch in loadVideos maps to
        // folders, so adding or reordering labels needs a matching change there.
        spinner.setItems("All Videos", "Audio Video Mixer", "Video Compressor", "Video Slow Fast", "Video Converter", "Video Cutter", "Video to MP3", "Video Mute");
        spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                selectedPosition = position;

                // A fresh task is made for each selection, since an AsyncTask instance can run
                // only once.
                new LoadVideosTask().execute();
                System.out.println("POS==" + position);
            }

        });

        // First load, for index 0 (All Videos), before the user picks anything.
        new MyGalleryActivity.LoadVideosTask().execute();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Wraps the path in a content URI under the authority packageName + ".provider",
                // so the receiving app reads the file through the provider rather than a raw path;
                // the authority has to match the provider declared for this app.
                Uri uri = FileProvider.getUriForFile(MyGalleryActivity.this,
                        getApplicationContext().getPackageName() + ".provider", new File(videoPaths
                                .get(position)));

                intent.setAction(Intent.ACTION_VIEW);
                // Picks the MIME type by asking AppSettings whether the path is an audio file, so
                // output from the MP3 tool opens in an audio player.
                intent.setDataAndType(uri, AppSettings.isAudioFile(videoPaths.get(position)) ?
                        "audio/*" : "video/*");
                // Without this read grant the viewer app could not open the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }
        });

        // Builds a banner 50 dp high from the unit id held in the fb_banner string.
        adView = new AdView(this, getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50);

        adView.setAdListener(new AdListener() {
            @Override
            public void onError(final Ad ad, final AdError error) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(final Ad ad) {

                // The banner enters the layout only after a successful load, so a failed request
                // leaves the container empty.
                LinearLayout adContainer = (LinearLayout) findViewById(R.id.native_ad_container);
                adContainer.addView(adView);
                // Ad loaded callback
            }

            @Override
            public void onAdClicked(final Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(final Ad ad) {
                // Ad impression logged callback
            }
        });

// Request an ad
        adView.loadAd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar up arrow, enabled in onCreate, closes the screen just as Back does.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Loads the file list for the current spinner index off the UI thread; its String parameters
     * and result carry nothing.
     */
    private class LoadVideosTask extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;

        protected String loadVideos(String... paths) {
            // Each case reads one tool's folder, named by a string resource. Index 0 lists
            // everything under the app name, and index 6 asks for audio files rather than video.
            // An index outside 0 to 7 leaves the list emptied by onPreExecute.
            switch (selectedPosition) {
                case 0:
                    videoPaths = AppSettings.getAllFiles(MyGalleryActivity.this, getString(R.string.app_name));
                    break;
                case 1:
                    videoPaths = AppSettings.getVideoFiles(MyGalleryActivity.this, getString(R.string.audio_mixer));
                    break;
                case 2:
                    videoPaths = AppSettings.getVideoFiles(MyGalleryActivity.this, getString(R.string.video_compressor));
                    break;
                case 3:
                    videoPaths = AppSettings.getVideoFiles(MyGalleryActivity.this, getString(R.string.slow_fast));
                    break;
                case 4:
                    videoPaths = AppSettings.getVideoFiles(MyGalleryActivity.this, getString(R.string.video_converter));
                    break;
                case 5:
                    videoPaths = AppSettings.getVideoFiles(MyGalleryActivity.this, getString(R.string.video_cutter));
                    break;
                case 6:
                    videoPaths = AppSettings.getAudioFiles(MyGalleryActivity.this, getString(R.string.video_mp3));
                    break;
                case 7:
                    videoPaths = AppSettings.getVideoFiles(MyGalleryActivity.this, getString(R.string.video_mute));
                    break;
            }

            // Holds the background step for another half second, so the progress dialog stays up
            // at least that long.
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread after loading. An empty list hides the ListView and shows the
         * empty-state text; otherwise a new adapter is built over videoPaths.
         */
        protected void showResults(String s) {
            super.onPostExecute(s);

            progressDialog.dismiss();
            System.out.println("SIZE==" + videoPaths.size());
            if (videoPaths.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // The listener handles the list becoming empty later, switching back to the
                // empty-state text when the adapter reports fewer than one path.
                adapter = new VideoGalleryAdapter(activity, videoPaths, new VideoGalleryAdapter.ListChangeListener() {
                    @Override
                    public void onListChanged(ArrayList<String> paths) {
                        if (paths.size() < 1) {
                            emptyView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                    }
                });
                listView.setAdapter(adapter);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return loadVideos(params);
        }

        @Override
        protected void onPostExecute(String s) {
            showResults(s);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground: it shows the spinner dialog and empties
            // videoPaths before the background load replaces it.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
            videoPaths.clear();
            progressDialog.show();
        }
    }
}
