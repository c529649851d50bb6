/*
 * Checks three of Home's own actions using JobDriver's setUp, home and started. Rate first opens
 * the store URI. Once Robolectric is told to check for a handling activity and only an http
 * browser is registered, it opens the web page instead. Back shows a dialog whose Cancel keeps
 * Home open and whose Exit finishes it. A tool tile asks for both storage permissions with request
 * code 7. A denial shows a toast and starts nothing, and a grant starts PickImageActivity with
 * limits 10 and 1.
 */
package com.drabetec.multivideoeditor;

import static com.drabetec.multivideoeditor.JobDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.drabetec.multivideoeditor.SplashPackage.HomeActivity;
import com.drabetec.multivideoeditor.VideoGallery.activity.PickImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home's own jobs: rating, leaving, and asking for storage before a tool. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void media() {
        setUp();
    }

    @Test
    public void rateOpensTheStorePageOrElseTheWebPage() {
        HomeActivity home = home(true);
        home.findViewById(R.id.lnRate).performClick();
        Intent store = started(null);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.drabetec.multivideoeditor", store.getDataString());

        // checkActivities(true) makes Robolectric refuse intents that no registered activity
        // handles. The market intent then fails, and Home has to fall back to the http address.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        // The fake browser gets a filter for ACTION_VIEW, the default category and the http
        // scheme, so only the web fallback finds a handler.
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(browser, web);
        home.findViewById(R.id.lnRate).performClick();
        Intent page = started(null);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.drabetec.multivideoeditor",
                page.getDataString());
    }

    @Test
    public void backAsksBeforeLeaving() {
        HomeActivity home = home(true);
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Cancel must close the dialog and leave Home running. The same dialog's Exit is checked
        // next.
        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnExit).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(home.isFinishing());
    }

    @Test
    public void toolAsksForStorageAndGoesOnOnlyWhenGranted() {
        HomeActivity home = home(false);
        home.findViewById(R.id.ln3).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // Request code 7 is what the results below are sent back with.
        assertEquals(7, asked.requestCode);
        assertArrayEquals(STORAGE, asked.requestedPermissions);
        // The permission request itself starts the system prompt as an activity for result. It is
        // consumed here so the later checks see only what Home starts.
        shadowOf(home).getNextStartedActivityForResult(); // the system's permission prompt
        int denied = PackageManager.PERMISSION_DENIED;
        home.onRequestPermissionsResult(7, STORAGE, new int[]{denied, denied});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        // After a denial no picker may be started.
        assertNull(shadowOf(home).getNextStartedActivityForResult());

        home.findViewById(R.id.ln3).performClick();
        shadowOf(home).getNextStartedActivityForResult();
        // The permissions are granted before the result is delivered, so a check Home makes
        // against the real grant state also passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        int granted = PackageManager.PERMISSION_GRANTED;
        home.onRequestPermissionsResult(7, STORAGE, new int[]{granted, granted});
        Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(PickImageActivity.class.getName(), picker.getComponent().getClassName());
        // Home passes the picker a maximum of 10 videos and a minimum of 1.
        assertEquals(10, picker.getIntExtra(PickImageActivity.KEY_LIMIT_MAX_IMAGE, 0));
        assertEquals(1, picker.getIntExtra(PickImageActivity.KEY_LIMIT_MIN_IMAGE, 0));
    }
}
