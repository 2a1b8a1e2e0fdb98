/*
 * Turns a video file's absolute path into the matching media store content URI by searching the
 * DATA column for that exact path.
 */
package com.mx.hd.video.player.Utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class ExtractThumbUtility {

    /**
     * The media store's content URI of the video at that path, or null when the media store does
     * not hold it.
     */
    public static Uri getVideoContentUri(Context context, File videoFile) {
        // The path is passed as a selection argument, so its characters are not read as SQL. The
        // match is exact, so the same file under a path spelled differently gives no row.
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + " = ?",
                new String[]{videoFile.getAbsolutePath()}, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                // Column 0 is _ID, the only projected column. When several rows match, the first
                // one wins.
                return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
            }
            return null;
        } finally {
            // Closes the cursor on both return paths.
            cursor.close();
        }
    }
}
