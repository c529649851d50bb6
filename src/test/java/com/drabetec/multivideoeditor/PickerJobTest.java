/*
 * Three 1-second clips are made and listed in the media store, and Home's `ln2` tile opens the
 * picker before each test. One test checks what ticked rows send back and that Home then opens the
 * compressor; the other checks that Done with nothing ticked is refused.
 */
package com.drabetec.multivideoeditor;

import static com.drabetec.multivideoeditor.JobDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.drabetec.multivideoeditor.SplashPackage.HomeActivity;
import com.drabetec.multivideoeditor.activities.Compressor_Activity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Picking videos from Home's compressor tile among three on the device. */
@RunWith(RobolectricTestRunner.class)
public class PickerJobTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    /**
     * Paths in creation order, which is also the picker's row order.
     */
    private String[] clips = new String[3];
    private HomeActivity home;
    private Intent pickerIntent;

    @Before
    public void media() throws Exception {
        setUp();
        for (int i = 0; i < 3; i++) {
            clips[i] = makeVideo(dir.getRoot(), "clip" + i + ".mp4", 1);
        }
        home = home(true);
        home.findViewById(R.id.ln2).performClick();
        pickerIntent = shadowOf(home).getNextStartedActivityForResult().intent;
    }

    @Test
    public void tickedVideosGoBackToHomeWhichOpensTheTool() {
        // Row 1 is clicked twice and so ends unticked; the result holds rows 2 and 0, in the order
        // they were ticked.
        Activity picker = pick(pickerIntent, 2, 1, 0, 1);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent data = shadowOf(picker).getResultIntent();
        assertEquals(Arrays.asList(clips[2], clips[0]), data.getStringArrayListExtra("KEY_DATA_RESULT"));

        // Hands the result back to Home, which starts the compressor editor.
        shadowOf(home).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), data);
        idle(0);
        assertEquals(Compressor_Activity.class.getName(), started(null).getComponent().getClassName());
    }

    @Test
    public void doneWithNothingTickedIsRefused() {
        // No rows are ticked, so Done shows a toast and the picker neither finishes nor reports
        // RESULT_OK.
        Activity picker = pick(pickerIntent);
        assertEquals("Please select at least 1 video", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    }
}
