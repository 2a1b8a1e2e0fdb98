/*
 * Reads the current display's size in pixels, which follows the present orientation.
 */
package com.mx.hd.video.player.Utils;

import android.content.Context;

public class ScreenUtil {

    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDeviceHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
