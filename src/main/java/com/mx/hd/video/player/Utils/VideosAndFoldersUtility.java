/*
 * Reads every row of the external video table into Video objects and groups them into Folder
 * objects by parent directory. fetchAllFolders and fetchVideosByFolder both call fetchAllVideos,
 * so each call queries the whole table again. Whether a folder is marked new depends on
 * Preferance's per-video played flag. Deletion removes each file from disk and then its row;
 * deleteFolders first gathers ids through fetchVideosByFolder.
 */
package com.mx.hd.video.player.Utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.mx.hd.video.player.Widgets.Preferance;
import com.mx.hd.video.player.gettersetter.Folder;
import com.mx.hd.video.player.gettersetter.Video;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads and deletes the videos of MediaStore.Video.Media; a folder is the parent directory of
 * its videos' files.
 */
public class VideosAndFoldersUtility {
    private static final Uri VIDEOS_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    /**
     * The order of these columns fixes the indices 0 to 8 read in fetchAllVideos. Adding or moving
     * a column means changing those reads too.
     */
    private static final String[] PROJECTION = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.RESOLUTION,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.SIZE
    };

    /**
     * Used for the content resolver and for the preference reads in fetchAllFolders.
     */
    private Context context;

    public VideosAndFoldersUtility(Context context) {
        this.context = context;
    }

    /**
     * Every video, ordered by title.
     */
    public List<Video> fetchAllVideos() {
        List<Video> videos = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(VIDEOS_URI, PROJECTION, null, null,
                MediaStore.Video.Media.TITLE + " ASC");
        // A null cursor gives an empty list instead of an error.
        if (cursor == null) {
            return videos;
        }
        // The date text uses the device's default locale and time zone.
        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        while (cursor.moveToNext()) {
            // DATE_ADDED is in seconds, so it is multiplied by 1000 to make a Date. Duration
            // becomes text here, while size stays in bytes.
            videos.add(new Video(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), dateFormat.format(new Date(cursor.getLong(4) * 1000)),
                    cursor.getString(5), cursor.getString(6),
                    TheUtility.formatDuration(cursor.getLong(7)), cursor.getLong(8)));
        }
        cursor.close();
        return videos;
    }

    /**
     * One folder per parent directory, ordered by path. A folder is new while one of its videos
     * has not been played.
     */
    public List<Folder> fetchAllFolders() {
        // The TreeMap keyed by directory path merges videos from the same directory and returns
        // folders in path order.
        Map<String, Folder> folders = new TreeMap<>();
        for (Video video : fetchAllVideos()) {
            // A DATA value such as "/sdcard/Movies/a.mp4" gives the path "/sdcard/Movies" and the
            // folder name "Movies".
            File directory = new File(video.getData()).getParentFile();
            Folder folder = folders.get(directory.getPath());
            // The played flag is keyed by the video's _ID as text, and a video never marked as
            // played counts as unplayed.
            boolean unplayed = !Preferance.getIsPalayVideo(context, "" + video.get_ID());
            if (folder == null) {
                folders.put(directory.getPath(), new Folder(directory.getName(), directory.getPath(), 1,
                        video.getSize(), unplayed));
            } else {
                // Each Folder is rebuilt rather than changed. For videos of 10 and 20 bytes in one
                // directory, the second pass stores a count of 2, a size of 30, and new if either
                // video was unplayed.
                folders.put(directory.getPath(), new Folder(folder.getName(), folder.getPath(),
                        folder.getTotalVideos() + 1, folder.getTotalSize() + video.getSize(),
                        folder.getNewFolder() || unplayed));
            }
        }
        return new ArrayList<>(folders.values());
    }

    /**
     * The videos directly in that directory, not in its sub-directories.
     */
    public List<Video> fetchVideosByFolder(String folderPath) {
        List<Video> videos = new ArrayList<>();
        for (Video video : fetchAllVideos()) {
            // This is an exact string match against File.getParent, so folderPath must have no
            // trailing slash, as in "/sdcard/Movies".
            if (new File(video.getData()).getParent().equals(folderPath)) {
                videos.add(video);
            }
        }
        return videos;
    }

    /**
     * Deletes each video's file, then its media store row.
     */
    public void deleteVideos(List<Long> ids) {
        for (long id : ids) {
            Uri uri = ContentUris.withAppendedId(VIDEOS_URI, id);
            // The file path is read by id before the row is deleted, because the DATA value cannot
            // be read once the row is gone.
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Video.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // The row below is deleted whether or not the file deletion succeeds.
                    new File(cursor.getString(0)).delete();
                }
                cursor.close();
            }
            context.getContentResolver().delete(uri, null, null);
        }
    }

    public void deleteFolders(List<String> folderPaths) {
        // All ids are gathered first so that deleteVideos runs once. Each folder path costs a full
        // media store query and covers only the files directly inside it.
        List<Long> ids = new ArrayList<>();
        for (String folderPath : folderPaths) {
            for (Video video : fetchVideosByFolder(folderPath)) {
                ids.add(video.get_ID());
            }
        }
        deleteVideos(ids);
    }
}
