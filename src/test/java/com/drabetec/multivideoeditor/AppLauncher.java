/*
 * Builds whichever activity the manifest names as the launcher, through the package manager's
 * launch intent, so the entry point is not hard-coded. It prints that activity's class and title,
 * then walks each of nine tiles looked up by their id names and prints the text it finds inside.
 * Nothing is asserted.
 */
package com.drabetec.multivideoeditor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see README): builds the manifest's launcher activity in Robolectric and
 * prints the words of the home screen's tiles. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher class comes from the launch intent's component, and asSubclass fails at
        // once if that class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity home = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Started " + launcher.getSimpleName() + ", title \"" + home.getTitle() + "\"; its tiles:");
        String[] tiles = {"ln1", "ln2", "ln3", "ln4", "ln5", "ln6", "ln7", "lnAlbum", "lnRate"};
        for (String tile : tiles) {
            // Ids are looked up by name. A missing id gives 0, findViewById then returns null, and
            // words prints an empty tile.
            View view = home.findViewById(home.getResources().getIdentifier(tile, "id", home.getPackageName()));
            System.out.println("  [" + words(view).trim() + "]");
        }
    }

    /**
     * Collects text depth first: a TextView gives its text plus one space, a ViewGroup gives its
     * children's text in child order, and any other view, null included, gives "".
     */
    private static String words(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(words(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
