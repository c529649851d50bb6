/*
 * Checks Home's app grid against a local list server and against its saved copy. The test writes a
 * two-entry JSON list, serves it on a free port, points HashApiClient.baseUrl at that port, and
 * polls until Home's grid shows both names. It then checks that the list was saved under
 * "applistmain" in the default preferences. It stops the server, removes the active network and
 * builds a second Home, which must show the same names from preferences alone.
 */
package com.drabetec.multivideoeditor;

import static com.drabetec.multivideoeditor.JobDriver.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.TextView;

import com.drabetec.multivideoeditor.SplashPackage.HashApiClient;
import com.drabetec.multivideoeditor.SplashPackage.HomeActivity;
import com.drabetec.multivideoeditor.stubs.HashListServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Home's app grid: fetched from the list server online, shown from preferences offline. */
@RunWith(RobolectricTestRunner.class)
public class AppGridJobTest {
    /**
     * Holds list.json for the server, and is removed after each test.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private HashListServer server;

    /**
     * Stops the server even when an assertion fails, so its port is released; the field is nulled
     * once the test stops it itself.
     */
    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Builds every grid cell through the adapter and collects the names into a set, so cell order
     * does not matter. A grid with no adapter yet gives an empty set.
     */
    private static Set<String> names(HomeActivity home) {
        GridView grid = (GridView) home.findViewById(R.id.listAppListFooter);
        Set<String> names = new HashSet<>();
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            TextView name = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.txtHashName);
            names.add(name.getText().toString());
        }
        return names;
    }

    @Test
    public void gridShowsServedAppsAndKeepsThemForOffline() throws Exception {
        File list = dir.newFile("list.json");
        // The JSON keys are the ones HashItem lists for name, link, icon and adLink. The icons are
        // empty strings, so Glide loads nothing.
        Files.write(list.toPath(), ("{\"details\":["
                + "{\"hash_name\":\"Photo Frames\",\"hash_url\":\"http://127.0.0.1:9/a\",\"hash_img\":\"\",\"hash_a_url\":\"x\"},"
                + "{\"hash_name\":\"Voice Changer\",\"hash_url\":\"http://127.0.0.1:9/b\",\"hash_img\":\"\",\"hash_a_url\":\"y\"}"
                + "]}").getBytes("UTF-8"));
        // Port 0 lets the system choose a free port. request reads baseUrl each time it runs, so
        // setting it afterwards is enough.
        server = HashListServer.start(0, list);
        HashApiClient.baseUrl = "http://127.0.0.1:" + server.getPort() + "/";
        // The static list is cleared so the grid can only be filled from this run's fetch.
        HomeActivity.fetchedItems.clear();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Set<String> served = new HashSet<>(Arrays.asList("Photo Frames", "Voice Changer"));
        // Polls up to 200 rounds of 50 ms plus idle(100), since the fetch runs on a background
        // thread.
        for (int i = 0; i < 200 && names(home).size() < 2; i++) {
            Thread.sleep(50);
            idle(100);
        }
        assertEquals(served, names(home));
        Context app = RuntimeEnvironment.getApplication();
        String saved = PreferenceManager.getDefaultSharedPreferences(app).getString("applistmain", "");
        assertTrue(saved, saved.contains("Photo Frames") && saved.contains("Voice Changer"));

        server.stop();
        server = null;
        // With the server stopped and no active network, the second Home can only get the names
        // from preferences.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        HomeActivity.fetchedItems.clear();
        HomeActivity offline = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(served, names(offline));
    }
}
