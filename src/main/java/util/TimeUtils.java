package util;

import com.drabetec.multivideoeditor.AppSettings;

/**
 * Formats a trim position or length in milliseconds for the editors' time labels.
 */
public class TimeUtils {
    public static String formatTime(float millis) {
        return AppSettings.formatDuration((long) millis);
    }
}
