/*
 * Wraps the private SharedPreferences file "videoplayer". Every accessor reopens it through
 * getPreferanse. Every write goes through commit, so it is applied synchronously before the method
 * returns.
 */
package com.mx.hd.video.player.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferance {
	/**
	 * Returns the app's Shared Preference
	 * 
	 * @param context
	 */
	public static SharedPreferences getPreferanse(Context context) {

		return context.getSharedPreferences("videoplayer", Context.MODE_PRIVATE);
	}

	/**
	 * Resets Shared Preference
	 * 
	 * @param context
	 */
	public static void resetAllData(Context context) {
		SharedPreferences.Editor editor = getPreferanse(context).edit();
		// Removes every key in the file, including the stored brightness.
		editor.clear();
		editor.commit();
	}

	public static void setBrightness(Context context, float brightness) {
		SharedPreferences.Editor editor = getPreferanse(context).edit();
		editor.putFloat("brightness11", brightness);
		editor.commit();
	}

	public static float getBrightness(Context context) {
		// Falls back to 101 when nothing has been stored under this key.
		return getPreferanse(context).getFloat("brightness11", 101);
	}

}
