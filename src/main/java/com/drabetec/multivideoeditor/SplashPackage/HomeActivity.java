/*
 * Builds the home screen of the video editor: seven tool tiles, an album tile, a rate tile, a grid
 * of listed items and a native ad. Each tool tile records the chosen tool in AppSettings and opens
 * PickImageActivity once both storage permissions are granted. The picked paths come back through
 * onActivityResult, which calls openSelectedEditor. On every other launch, openSelectedEditor
 * shows the Appnext interstitial first, and its close callback then starts the editor.
 * pendingAction carries the intended destination across the permission request, the picker and the
 * ad. The grid is filled on each resume from a static in-memory list, a network fetch, or JSON
 * saved in default SharedPreferences.
 */
package com.drabetec.multivideoeditor.SplashPackage;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.base.Appnext;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabetec.multivideoeditor.AppSettings;
import com.drabetec.multivideoeditor.MyGalleryActivity;
import com.drabetec.multivideoeditor.R;
import com.drabetec.multivideoeditor.VideoGallery.activity.PickImageActivity;
import com.drabetec.multivideoeditor.activities.AudioVideoMixingActivity;
import com.drabetec.multivideoeditor.activities.Compressor_Activity;
import com.drabetec.multivideoeditor.activities.SlowFast_Activity;
import com.drabetec.multivideoeditor.activities.VideoConverter_Activity;
import com.drabetec.multivideoeditor.activities.VideoCutter_Activity;
import com.drabetec.multivideoeditor.activities.VideoMp3_Activity;
import com.drabetec.multivideoeditor.activities.VideoMute_Activity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing AdListener makes the activity itself the listener for the Facebook native ad that
 * loadNativeAd starts.
 */
public class HomeActivity extends android.support.v7.app.AppCompatActivity implements AdListener {
    /**
     * Preference key under which saveItems writes the fetched list as JSON and loadSavedItems
     * reads it back.
     */
    public static String hashListKey = "applistmain";
    /**
     * Static, so it outlives this activity instance: HashLoadTask fills it, and later resumes
     * reuse it without fetching again while it is non-empty.
     */
    public static ArrayList<HashItem> fetchedItems = new ArrayList<>();
    /**
     * Holds the last list read back from preferences; onResume replaces it with a freshly parsed
     * and shuffled list each time it is used.
     */
    public static ArrayList<HashItem> savedItems = new ArrayList<>();
    /**
     * Incremented after each tool tap and tested for evenness in openSelectedEditor; starting at
     * 1, the first tap makes it 2 (even, ad offered), the second 3 (odd, no ad), and so on
     * alternately.
     */
    public static int adShowCounter=1;
    ImprovedGridView listAppGrid;
    Interstitial interstitialAd;
    /**
     * Destination code: 0 means a tool tile wants the picker, 1 means the album, and 3 is set
     * after a successful pick so the ad-close callback opens the editor.
     */
    int pendingAction = 0;
    private HashGridAdapter gridAdapter;
    private NativeAd nativeAd;

    /**
     * Returns null when the key has never been written, because Gson returns null for a null JSON
     * string; callers check for null before using the result.
     */
    public static ArrayList<HashItem> loadSavedItems(Context context, String listKey) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson g = new Gson();
        ArrayList<HashItem> items;
        String json = prefs.getString(listKey, null);
        // The TypeToken subclass keeps the generic element type at runtime, so Gson builds
        // HashItem objects rather than plain maps.
        Type typeOfT = new TypeToken<ArrayList<HashItem>>() {
        }.getType();
        items = g.fromJson(json, typeOfT);
        return items;
    }

    /**
     * Counts a network that is still connecting as available, so a fetch may start before the link
     * is fully up.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Request code 7 must match the case in onRequestPermissionsResult, and the read-then-write
     * order fixes which index of grantResults holds each answer.
     */
    private void requestStoragePermission() {
        android.support.v4.app.ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                7);
    }

    /**
     * Only the close callback does any work; the loaded, opened, clicked and error callbacks are
     * empty.
     */
    private void setupInterstitialCallbacks() {
        interstitialAd.setOnAdLoadedCallback(new OnAdLoaded() {
            @Override
            public void adLoaded(String placementId) {
            }
        });
        interstitialAd.setOnAdOpenedCallback(new OnAdOpened() {
            @Override
            public void adOpened() {
            }
        });
        interstitialAd.setOnAdClickedCallback(new OnAdClicked() {
            @Override
            public void adClicked() {
            }
        });
        interstitialAd.setOnAdClosedCallback(new OnAdClosed() {
            @Override
            public void onAdClosed() {
                // Starts loading the next interstitial right away, so a later isAdLoaded check can
                // succeed again.
                interstitialAd.loadAd();
                // Set to 3 only in onActivityResult, so reaching this branch means the user picked
                // media and the ad stood between the pick and the editor.
                if (pendingAction == 3) {
                    // Tool ids 1 through 7 each map to one editor activity; any other value opens
                    // nothing.
                    if (AppSettings.selectedTool == 1) {
                        Intent intent = new Intent(getApplicationContext(), AudioVideoMixingActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        HomeActivity.this.startActivity(intent);
                    }
                    if (AppSettings.selectedTool == 2) {
                        Intent intent = new Intent(getApplicationContext(), Compressor_Activity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        HomeActivity.this.startActivity(intent);
                    }
                    if (AppSettings.selectedTool == 3) {
                        Intent intent = new Intent(getApplicationContext(), VideoConverter_Activity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        HomeActivity.this.startActivity(intent);
                    }

                    if (AppSettings.selectedTool == 4) {
                        Intent intent = new Intent(getApplicationContext(), VideoCutter_Activity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        HomeActivity.this.startActivity(intent);
                    }
                    if (AppSettings.selectedTool == 5) {
                        Intent intent = new Intent(getApplicationContext(), VideoMute_Activity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        HomeActivity.this.startActivity(intent);
                    }
                    if (AppSettings.selectedTool == 6) {
                        Intent intent = new Intent(getApplicationContext(), SlowFast_Activity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        HomeActivity.this.startActivity(intent);
                    }
                    if (AppSettings.selectedTool == 7) {
                        Intent intent = new Intent(getApplicationContext(), VideoMp3_Activity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        HomeActivity.this.startActivity(intent);
                    }


                }
                // Reached when the ad was shown from the album tile, so closing the ad continues
                // on to the gallery.
                if (pendingAction == 1) {
                    Intent intent = new Intent(getApplicationContext(), MyGalleryActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    HomeActivity.this.startActivity(intent);
                }
            }
        });
        interstitialAd.setOnAdErrorCallback(new OnAdError() {
            @Override
            public void adError(String error) {

            }
        });
    }

    /**
     * Called from the tool tiles and again after permissions are granted; it dispatches on the
     * pendingAction value already set, and without both permissions it only requests them.
     */
    private void openGalleryOrPicker() {
        if (hasStoragePermissions()) {

            if (pendingAction == 0) {
                Intent intent = new Intent(HomeActivity.this, PickImageActivity.class);
                // The picker allows between 1 and 10 items, and request code 1001 is the one
                // onActivityResult acts on.
                intent.putExtra(PickImageActivity.KEY_LIMIT_MAX_IMAGE, 10);
                intent.putExtra(PickImageActivity.KEY_LIMIT_MIN_IMAGE, 1);
                startActivityForResult(intent, 1001);
            }
            if (pendingAction == 1) {
                // When an ad is ready, the gallery is opened later by onAdClosed instead of here.
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.showAd();
                } else {
                    Intent intent = new Intent(getApplicationContext(), MyGalleryActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    HomeActivity.this.startActivity(intent);
                }
            }
        } else {
            requestStoragePermission();
        }
    }

    /**
     * Serialises the whole list and overwrites the stored JSON; commit writes synchronously on the
     * calling thread.
     */
    void saveItems(Context context, String listKey, ArrayList<HashItem> items) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        Gson g = new Gson();
        String json = g.toJson(items);
        editor.putString(listKey, json);
        editor.commit();
    }

    public boolean hasStoragePermissions() {
        int p1 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int p2 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both read and write must be granted.
        return p1 == PackageManager.PERMISSION_GRANTED && p2 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The outcome arrives in this activity's onAdLoaded or onError, because the activity is set as
     * the listener.
     */
    protected void loadNativeAd() {
        nativeAd = new NativeAd(this, getResources().getString(R.string.fb_native));
        nativeAd.setAdListener(this);
        nativeAd.loadAd();
    }

    /**
     * Reads AppSettings.selectedTool to choose the editor. Example: after the first tool tap
     * adShowCounter is 2, so the ad shows if loaded, and the editor then opens from onAdClosed
     * with pendingAction 3; after the second tap it is 3, and the editor opens directly.
     */
    public void openSelectedEditor() {
        if (adShowCounter % 2 == 0) {

            // The launch is left to the ad-close callback, which depends on pendingAction already
            // being 3.
            if (interstitialAd.isAdLoaded()) {
                interstitialAd.showAd();
            } else {

                if (AppSettings.selectedTool == 1) {
                    Intent intent = new Intent(getApplicationContext(), AudioVideoMixingActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    HomeActivity.this.startActivity(intent);
                }
                if (AppSettings.selectedTool == 2) {
                    Intent intent = new Intent(getApplicationContext(), Compressor_Activity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    HomeActivity.this.startActivity(intent);
                }
                if (AppSettings.selectedTool == 3) {
                    Intent intent = new Intent(getApplicationContext(), VideoConverter_Activity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    HomeActivity.this.startActivity(intent);
                }

                if (AppSettings.selectedTool == 4) {
                    Intent intent = new Intent(getApplicationContext(), VideoCutter_Activity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    HomeActivity.this.startActivity(intent);
                }
                if (AppSettings.selectedTool == 5) {
                    Intent intent = new Intent(getApplicationContext(), VideoMute_Activity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    HomeActivity.this.startActivity(intent);
                }
                if (AppSettings.selectedTool == 6) {
                    Intent intent = new Intent(getApplicationContext(), SlowFast_Activity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    HomeActivity.this.startActivity(intent);
                }
                if (AppSettings.selectedTool == 7) {
                    Intent intent = new Intent(getApplicationContext(), VideoMp3_Activity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    HomeActivity.this.startActivity(intent);
                }
            }

        } else {
            // An odd counter skips the ad and starts the editor straight away.
            if (AppSettings.selectedTool == 1) {
                Intent intent = new Intent(getApplicationContext(), AudioVideoMixingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                HomeActivity.this.startActivity(intent);
            }
            if (AppSettings.selectedTool == 2) {
                Intent intent = new Intent(getApplicationContext(), Compressor_Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                HomeActivity.this.startActivity(intent);
            }
            if (AppSettings.selectedTool == 3) {
                Intent intent = new Intent(getApplicationContext(), VideoConverter_Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                HomeActivity.this.startActivity(intent);
            }

            if (AppSettings.selectedTool == 4) {
                Intent intent = new Intent(getApplicationContext(), VideoCutter_Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                HomeActivity.this.startActivity(intent);
            }
            if (AppSettings.selectedTool == 5) {
                Intent intent = new Intent(getApplicationContext(), VideoMute_Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                HomeActivity.this.startActivity(intent);
            }
            if (AppSettings.selectedTool == 6) {
                Intent intent = new Intent(getApplicationContext(), SlowFast_Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                HomeActivity.this.startActivity(intent);
            }
            if (AppSettings.selectedTool == 7) {
                Intent intent = new Intent(getApplicationContext(), VideoMp3_Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                HomeActivity.this.startActivity(intent);
            }

        }

    }

    /**
     * The dialog fills the screen and cannot be cancelled, so back or an outside touch does not
     * close it; only its three buttons do.
     */
    public void showExitDialog() {
        final Dialog dialog = new Dialog(HomeActivity.this, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        Button btnRate = (Button) dialog.findViewById(R.id.btnRate);

        Button btnExit = (Button) dialog.findViewById(R.id.btnExit);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tries the market scheme first; when no activity handles it,
                // ActivityNotFoundException leads to the web store page for the same package.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Finishing here is the only exit path, since onBackPressed opens this dialog
                // instead of closing.
                HomeActivity.this.finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled or failed picker returns here, leaving pendingAction and the AppSettings
        // paths unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (resultCode == RESULT_OK) {
            if (requestCode == 1001) {
                // Clearing empties the previous list object, which videoPaths also references
                // since the last pick, before both are pointed at the new result.
                AppSettings.selectedPaths.clear();
                AppSettings.selectedPaths = intent.getExtras().getStringArrayList(PickImageActivity.KEY_DATA_RESULT);
                // Both fields now refer to the same list object, so a change through one shows
                // through the other.
                AppSettings.videoPaths = AppSettings.selectedPaths;
                AppSettings.processType = AppSettings.selectedTool;
                // Must be set before openSelectedEditor, because if the ad is shown, onAdClosed
                // uses this value to open the editor.
                pendingAction = 3;
                openSelectedEditor();


            }
        } // if result ok
    } // onActivityResult

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    public void onError(Ad ad, AdError adError) {

    }

    /**
     * Swaps the static small banner for an inflated native ad layout, fills its text, icon and
     * media from the loaded ad, and registers the whole unit for clicks.
     */
    @Override
    public void onAdLoaded(Ad ad) {

        LinearLayout smallBanner = (LinearLayout) findViewById(R.id.imgSmallBanner);
        smallBanner.setVisibility(View.GONE);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.native_ad_container);
        LinearLayout adView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.fb_ad_unit, adContainer, false);
        adContainer.addView(adView);
        // Create native UI using the ad metadata.
        ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);
        // Setting the Text
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());
        // Downloading and setting the ad icon.
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);
        nativeAd.getAdCoverImage();
        nativeAdMedia.setNativeAd(nativeAd);
        // Add the AdChoices icon
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd, true);
        // Index 0 puts the AdChoices icon first among the ad unit's children.
        adView.addView(adChoicesView, 0);
        // Register the ad view to listen for clicks.
        nativeAd.registerViewForInteraction(adView);
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly; it opens the exit dialog instead.
        showExitDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
        // The Appnext SDK is initialised before the interstitial is created, and that first ad
        // starts loading as soon as the screen is created.
        Appnext.init(this);
        interstitialAd = new Interstitial(this, "YOUR_APPNEXT_PLACEMENT_ID");
        interstitialAd.loadAd();
        setupInterstitialCallbacks();

        listAppGrid = (ImprovedGridView) findViewById(R.id.listAppListFooter);
        // Each tool tile follows the same steps: destination 0, its tool id 1 to 7, the
        // permission-guarded picker, then the ad counter increment.
        findViewById(R.id.ln1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingAction = 0;
                AppSettings.selectedTool = 1;
                openGalleryOrPicker();
                // The increment runs before the picker returns, so openSelectedEditor later sees
                // the new value.
                adShowCounter=adShowCounter+1;
            }
        });
        findViewById(R.id.ln2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingAction = 0;
                AppSettings.selectedTool = 2;
                openGalleryOrPicker();
                adShowCounter=adShowCounter+1;
            }
        });
        findViewById(R.id.ln3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingAction = 0;
                AppSettings.selectedTool = 3;
                openGalleryOrPicker();
                adShowCounter=adShowCounter+1;
            }
        });
        findViewById(R.id.ln4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingAction = 0;
                AppSettings.selectedTool = 4;
                openGalleryOrPicker();
                adShowCounter=adShowCounter+1;
            }
        });

        findViewById(R.id.ln5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingAction = 0;
                AppSettings.selectedTool = 5;
                openGalleryOrPicker();
                adShowCounter=adShowCounter+1;
            }
        });
        findViewById(R.id.ln6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingAction = 0;
                AppSettings.selectedTool = 6;
                openGalleryOrPicker();
                adShowCounter=adShowCounter+1;
            }
        });
        findViewById(R.id.ln7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingAction = 0;
                AppSettings.selectedTool = 7;
                openGalleryOrPicker();
                adShowCounter=adShowCounter+1;
            }
        });

        findViewById(R.id.lnAlbum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the permission check so that, after a grant, openGalleryOrPicker
                // takes the album branch.
                pendingAction = 1;
                if (hasStoragePermissions()) {
                    if (interstitialAd.isAdLoaded()) {
                        interstitialAd.showAd();
                    } else {
                        Intent intent = new Intent(getApplicationContext(), MyGalleryActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        HomeActivity.this.startActivity(intent);
                    }

                } else {
                    requestStoragePermission();
                }
            }
        });
        // Same store-opening steps as the rate button in the exit dialog.
        findViewById(R.id.lnRate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }

            }
        });
        loadNativeAd();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           final String[] permissions, int[] grantResults) {
        // Only request code 7 from requestStoragePermission is handled; other codes are ignored.
        switch (requestCode) {
            case 7:
                if (grantResults.length > 0) {

                    // Index 0 is read and index 1 is write, matching the order of the array in
                    // requestStoragePermission.
                    boolean _storageReadStatus = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean _storageWriteStatus = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (_storageReadStatus && _storageWriteStatus) {
                        // Re-runs the dispatch with the pendingAction saved before the request, so
                        // the tapped tile or album continues after the grant.
                        openGalleryOrPicker();
                    } else {
                        Toast.makeText(this, "Permission Denied", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Online with data already in memory, it rebinds that list; online with none, it starts a
        // fetch; offline, it shows the saved list shuffled.
        if (isNetworkAvailable(getApplicationContext())) {
            try {
                // A non-empty static list from an earlier fetch is reused, so no request is made
                // on this resume.
                if (fetchedItems.size() > 0) {
                    gridAdapter = new HashGridAdapter(HomeActivity.this, fetchedItems, true);
                    listAppGrid.setAdapter(gridAdapter);
                } else {
                    // The network is checked again here; if it went away since the first check,
                    // the saved list from preferences is shown instead of a fetch.
                    if (isNetworkAvailable(getApplicationContext())) {
                        HashLoadTask hash = new HashLoadTask();
                        hash.execute(new String[0]);
                    } else {
                        try {
                            savedItems.clear();
                            // Each loadSavedItems call reads and parses the stored JSON again, so
                            // savedItems gets a fresh list object before it is shuffled.
                            if (loadSavedItems(getApplicationContext(), hashListKey) != null && loadSavedItems(getApplicationContext(), hashListKey).size() > 0) {
                                savedItems = loadSavedItems(getApplicationContext(), hashListKey);
                                Collections.shuffle(savedItems);
                                gridAdapter = new HashGridAdapter(HomeActivity.this, savedItems, true);
                                listAppGrid.setAdapter(gridAdapter);

                            }
                        } catch (Exception ex) {
                        }
                    }

                }

            } catch (Exception ex) {

            }
        } else {
            // Offline with nothing stored, the grid keeps whatever adapter it already had.
            if (loadSavedItems(getApplicationContext(), hashListKey) != null && loadSavedItems(getApplicationContext(), hashListKey).size() > 0) {
                savedItems = loadSavedItems(getApplicationContext(), hashListKey);
                Collections.shuffle(savedItems);
                gridAdapter = new HashGridAdapter(HomeActivity.this, savedItems, true);
                listAppGrid.setAdapter(gridAdapter);
            }
        }
    }

    /**
     * Clears the shared list on the UI thread, runs the request in doInBackground, then binds
     * fetchedItems to the grid in onPostExecute.
     */
    private class HashLoadTask extends AsyncTask {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs before the background work, so parsed items are never added onto a previous
            // fetch's list.
            fetchedItems.clear();

        }

        protected String fetchHashes(String... urls) {


            // On success, the response body must be a JSON object with a details array; each entry
            // supplies hash_name, hash_url, hash_img and hash_a_url.
            HashApiClient.request("", "hash_bits.php", false, new HashApiClient.ResponseListener() {
                @Override
                public void onResponse(int code, String response) {
                    System.out.println("Response-" + response);
                    System.out.println("Code-" + code);
                    try {
                        JSONObject rootObj = null;
                        JSONArray jsonarray = null;

                        rootObj = new JSONObject(response);
                        jsonarray = rootObj.getJSONArray("details");
                        for (int index = 0; index < jsonarray.length(); index++) {
                            HashItem item = new HashItem();
                            JSONObject itemObject = jsonarray.getJSONObject(index);
                            String name = itemObject.getString("hash_name");
                            String link = itemObject.getString("hash_url");
                            String icon = itemObject.getString("hash_img");
                            String appLink = itemObject.getString("hash_a_url");
                            System.out.println("photo_name -" + name);
                            System.out.println("photo_link -" + link);
                            System.out.println("photo_icon -" + icon);

                            item.setIcon(icon);
                            item.setLink(link);
                            item.setName(name);
                            item.setAdLink(appLink);
                            fetchedItems.add(item);
                            // Saving after every item keeps the stored JSON equal to the items
                            // parsed so far.
                            saveItems(getApplicationContext(), hashListKey, fetchedItems);

                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }


                }

                @Override
                public void onError(int code, String response) {

                }
            });
            // Always null, so applyResults receives a null result and relies only on fetchedItems.
            return null;
        }

        protected void applyResults(String result) {
            super.onPostExecute(result);
            try {
                // Binds whatever fetchedItems holds at this point, wrapped in a new adapter.
                gridAdapter = new HashGridAdapter(HomeActivity.this, fetchedItems, true);
                listAppGrid.setAdapter(gridAdapter);
            } catch (Exception ex) {

            }

        }


        @Override
        protected Object doInBackground(Object[] urls) {
            // The raw AsyncTask passes an Object array, cast here to the String varargs that
            // fetchHashes expects.
            return fetchHashes((String[]) urls);
        }

        @Override
        protected void onPostExecute(Object results) {
            applyResults((String) results);
        }


    }
}
