/*
 * Stand-in for the device's media store, which Robolectric does not have: a ContentProvider for
 * the authority "media", over SQLite, holding the MediaStore.Video rows of the video files under
 * a folder. Every value is read from the file itself; duration and resolution come from its MP4
 * header. Each video's duration is also handed to ShadowMediaPlayer, which plays nothing it has
 * not been told of.
 */
package com.mx.hd.video.player.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.FileTypeBox;
import org.mp4parser.boxes.iso14496.part12.MovieBox;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;
import org.mp4parser.boxes.iso14496.part12.TrackHeaderBox;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class MediaStoreProvider extends ContentProvider {
    private static final String TABLE = "video";
    private SQLiteDatabase db;

    /**
     * Registers the media store for the video files under folder, as a device that has scanned
     * them.
     */
    public static MediaStoreProvider install(File folder) throws IOException {
        MediaStoreProvider provider = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        provider.scan(folder);
        return provider;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
                + " _display_name TEXT, date_added INTEGER, mime_type TEXT, resolution TEXT, duration INTEGER, _size INTEGER)");
        return true;
    }

    private void scan(File folder) throws IOException {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file);
            } else if (file.getName().matches("(?i).*\\.(mp4|m4v|mov|3gp)")) {
                addVideo(file);
            }
        }
    }

    private void addVideo(File file) throws IOException {
        ContentValues values = new ContentValues();
        try (IsoFile isoFile = new IsoFile(file)) {
            MovieBox movieBox = isoFile.getMovieBox();
            MovieHeaderBox header = movieBox.getMovieHeaderBox();
            values.put(MediaStore.Video.Media.DURATION, header.getDuration() * 1000 / header.getTimescale());
            for (TrackBox track : movieBox.getBoxes(TrackBox.class)) {
                TrackHeaderBox trackHeader = track.getTrackHeaderBox();
                if (trackHeader.getWidth() > 0) {
                    values.put(MediaStore.Video.Media.RESOLUTION, (int) trackHeader.getWidth() + "x" + (int) trackHeader.getHeight());
                }
            }
            FileTypeBox fileType = isoFile.getBoxes(FileTypeBox.class).get(0);
            String brand = fileType.getMajorBrand();
            values.put(MediaStore.Video.Media.MIME_TYPE, brand.startsWith("qt") ? "video/quicktime"
                    : brand.startsWith("3g") ? "video/3gpp" : "video/mp4");
        }
        String name = file.getName();
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Video.Media.TITLE, name.substring(0, name.lastIndexOf('.')));
        values.put(MediaStore.Video.Media.DATE_ADDED, file.lastModified() / 1000);
        values.put(MediaStore.Video.Media.SIZE, file.length());
        long id = db.insert(TABLE, null, values);

        Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                new ShadowMediaPlayer.MediaInfo(values.getAsInteger(MediaStore.Video.Media.DURATION), 0));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (isItem(uri)) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
        }
        return db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (isItem(uri)) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
        }
        return db.delete(TABLE, selection, selectionArgs);
    }

    private boolean isItem(Uri uri) {
        return uri.getLastPathSegment().matches("\\d+");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserting always throws here, whereas the platform media store accepts inserts of new
        // media rows.
        throw new UnsupportedOperationException("the media store fills itself by scanning");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updating always throws here, whereas the platform media store accepts updates to its
        // rows.
        throw new UnsupportedOperationException("the app never updates the media store");
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, where the platform media store returns a MIME type for its
        // content URIs.
        return null;
    }
}
