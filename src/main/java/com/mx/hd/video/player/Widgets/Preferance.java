/*
 * Stores per-video values in AppPreferance's shared preferences, under keys made of a fixed prefix
 * and the video id as text. It keeps the last playback position, a played flag, an app-wide start
 * flag and a read-only ad click count. Every write uses commit, which writes synchronously on the
 * calling thread.
 */
package com.mx.hd.video.player.Widgets;

import android.content.Context;
import android.content.SharedPreferences;

import com.mx.hd.video.player.Utils.AppPreferance;

/**
 * Per-video playback values, kept in the same preferences file as AppPreferance.
 */
public class Preferance {

    public static int getAdsClickCount(Context context) {
        return AppPreferance.getPreferanse(context).getInt("ads_click_count", 0);
    }

    public static void setVideoLastPlayTrack(Context context, long position, String videoId) {
        SharedPreferences.Editor editor = AppPreferance.getPreferanse(context).edit();
        // For example, the key is "last_play_track_42" for id "42".
        editor.putLong("last_play_track_" + videoId, position);
        editor.commit();
    }

    /**
     * Returns -1 when no position is stored for the video.
     */
    public static long getVideoLastPlayTrack(Context context, String videoId) {
        return AppPreferance.getPreferanse(context).getLong("last_play_track_" + videoId, -1);
    }

    /**
     * VideosAndFoldersUtility.fetchAllFolders reads this flag with the video's _ID as the id; an
     * id never written reads as false.
     */
    public static void setIsPlayVideo(Context context, boolean isPlayed, String videoId) {
        SharedPreferences.Editor editor = AppPreferance.getPreferanse(context).edit();
        editor.putBoolean("is_play_video_" + videoId, isPlayed);
        editor.commit();
    }

    public static boolean getIsPalayVideo(Context context, String videoId) {
        return AppPreferance.getPreferanse(context).getBoolean("is_play_video_" + videoId, false);
    }

    public static void saveAlwaseStartTrack(Context context, boolean always) {
        SharedPreferences.Editor editor = AppPreferance.getPreferanse(context).edit();
        editor.putBoolean("always_start_track", always);
        editor.commit();
    }

    public static boolean getAlwaseStartTrack(Context context) {
        // Defaults to false when never saved.
        return AppPreferance.getPreferanse(context).getBoolean("always_start_track", false);
    }
}
