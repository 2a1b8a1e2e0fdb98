/*
 * Formats byte counts and millisecond durations as short text using the US locale, so digits and
 * decimal points look the same in every device language.
 */
package com.mx.hd.video.player.Utils;

import java.util.Locale;

public class TheUtility {

    /**
     * 1536 bytes give "1.5 KiB" in binary units (si false) and "1.5 kB" in decimal units.
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        // For 1536 bytes with unit 1024 the log ratio is about 1.06, so exp is 1 and prefix index
        // 0 gives "K".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), prefix);
    }

    /**
     * Milliseconds as "m:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatDuration(long millis) {
        // Fractions of a second are dropped, so 59999 ms gives "0:59".
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
