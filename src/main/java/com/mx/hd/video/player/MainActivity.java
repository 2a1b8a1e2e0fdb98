/*
 * Both fragments read the static lists that this activity fills. onCreate either loads them at
 * once or waits for onRequestPermissionsResult. After loading, FoldersFragment is placed in the
 * container, and the menu swaps VideosListFragment into the same container. Calling
 * loadVideosAndFoldersList(true) refreshes the lists and leaves the shown fragment in place.
 */
package com.mx.hd.video.player;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.mx.hd.video.player.Utils.VideosAndFoldersUtility;
import com.mx.hd.video.player.fragment.FoldersFragment;
import com.mx.hd.video.player.fragment.VideosListFragment;
import com.mx.hd.video.player.gettersetter.Folder;
import com.mx.hd.video.player.gettersetter.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher: once storage may be read, loads every video and folder and shows the folder list.
 * The lists are static so that both fragments share them.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Request code that onRequestPermissionsResult matches to recognise this activity's storage
     * request.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 1;

    public static List<Video> videos = new ArrayList<>();
    public static List<Folder> folders = new ArrayList<>();
    public static Parcelable lastscrollingposition;
    /**
     * Reassigned on every onCreate to the toolbar of the newest activity instance.
     */
    public static Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Only the read permission is checked here, although both read and write are requested
        // below.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadVideosAndFoldersList(false);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result decides, which is READ_EXTERNAL_STORAGE because it is the first
        // permission requested. When it is denied nothing loads, and the container stays empty.
        if (requestCode == REQUEST_STORAGE_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadVideosAndFoldersList(false);
        }
    }

    /**
     * Reloads both lists from the media store; unless reloading only, also shows the folder list.
     */
    public void loadVideosAndFoldersList(boolean reloadOnly) {
        VideosAndFoldersUtility videosAndFoldersUtility = new VideosAndFoldersUtility(this);
        // Both queries run on the calling thread, and fetchAllFolders reads the whole media store
        // table again. The static fields then point to new list objects, so a reference to an old
        // list keeps the old contents.
        videos = videosAndFoldersUtility.fetchAllVideos();
        folders = videosAndFoldersUtility.fetchAllFolders();
        if (!reloadOnly) {
            // replace removes whatever fragment is already in the container, and the new one is
            // tagged "home".
            getFragmentManager().beginTransaction().replace(R.id.flyt_show_frag, FoldersFragment.newInstance(), "home").commit();
        }
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_all_videos) {
            // Swaps the fragment without adding it to the back stack.
            getFragmentManager().beginTransaction().replace(R.id.flyt_show_frag, VideosListFragment.newInstance(), "all_videos").commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
