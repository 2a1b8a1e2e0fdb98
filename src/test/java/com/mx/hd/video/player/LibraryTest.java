/*
 * Drives MainActivity through Robolectric over the test videos in videosDir, with directory "0"
 * holding beach and party and "movies" holding film. The tests check what the lists, toolbar,
 * dialogs, files and the static MainActivity.videos and folders end up holding. Each test starts
 * from startMain, reaches the fragments' action modes through their private actionMode field, and
 * reads rows as text to compare with strings such as "Movies | 1 Video | new". Deletions and
 * refreshes are checked both on screen and on disk.
 */
package com.mx.hd.video.player;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mx.hd.video.player.Utils.TheUtility;
import com.mx.hd.video.player.Widgets.Preferance;
import com.mx.hd.video.player.fragment.FoldersFragment;
import com.mx.hd.video.player.fragment.VideosListFragment;
import com.mx.hd.video.player.gettersetter.Video;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The library screens: the folder list, the video lists, selection, deletion, details, refresh,
 * back and play.
 */
public class LibraryTest extends UserBase {

    /**
     * findViewById gives null while the folder list is not in the layout, which the first test
     * relies on before storage is granted.
     */
    private static RecyclerView folderList(MainActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.rv_folders);
    }

    private static RecyclerView videoList(MainActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.rv_videos);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the menu item on the action mode as a tap would and returns the newest dialog; for an
     * item that opens none, such as play, that is an earlier dialog, and callers ignore it.
     */
    private static Dialog clickAction(ActionMode.Callback fragment, int itemId) {
        ActionMode mode = ReflectionHelpers.getField(fragment, "actionMode");
        fragment.onActionItemClicked(mode, mode.getMenu().findItem(itemId));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Gives the action mode's title, for example "2 selected" after two rows are chosen.
     */
    private static String title(Object fragment) {
        return ((ActionMode) ReflectionHelpers.getField(fragment, "actionMode")).getTitle().toString();
    }

    /**
     * Sums the file lengths under videosDir to get the size that a details dialog must show; for
     * "0/beach.mp4" and "0/party.mp4" it adds their two lengths, which humanReadableByteCount then
     * formats.
     */
    private long size(String... paths) {
        long size = 0;
        for (String path : paths) {
            size += new File(videosDir, path).length();
        }
        return size;
    }

    @Test
    public void startAsksForStorageThenShowsTheFolders() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The activity asks for storage at start and shows no folder list until the result comes
        // in.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        assertNull(folderList(activity));

        // The grant is recorded first so that permission checks inside the callback pass; the
        // callback is then called by hand, since Robolectric shows no permission dialog and
        // answers nothing itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle(0);
        assertEquals("HD Video Player", MainActivity.toolbar.getTitle());
        // Directory "0" is listed as Internal Storage, and the count word follows the number, 2
        // Videos but 1 Video; both folders are marked new before any video is played.
        assertEquals(Arrays.asList("Internal Storage | 2 Videos | new", "Movies | 1 Video | new"), rows(folderList(activity)));
    }

    @Test
    public void tapOnAFolderShowsItsVideos() {
        MainActivity activity = startMain();
        tap(folderList(activity), 1);
        assertEquals("Movies", MainActivity.toolbar.getTitle());
        // Rows in a video list read title, then duration.
        assertEquals(Arrays.asList("film | 31:00"), rows(videoList(activity)));
    }

    @Test
    public void menuShowsAllVideos() {
        MainActivity activity = startMain();
        shadowOf(activity).clickMenuItem(R.id.menu_all_videos);
        idle(0);
        assertEquals("All Videos", MainActivity.toolbar.getTitle());
        // The videos of both folders come in one list, here in title order.
        assertEquals(Arrays.asList("beach | 0:03", "film | 31:00", "party | 0:02"), rows(videoList(activity)));
    }

    @Test
    public void selectedFoldersShowDetailsAndAreDeleted() {
        MainActivity activity = startMain();
        FoldersFragment fragment = (FoldersFragment) activity.getFragmentManager().findFragmentByTag("home");
        // A long press starts the action mode with row 0, the "0" directory, selected.
        longPress(folderList(activity), 0);
        assertEquals("1 selected", title(fragment));
        Dialog details = clickAction(fragment, R.id.menu_details);
        // Details for one folder give its directory name, "0", not the Internal Storage label of
        // its row.
        assertEquals("0", text(details, R.id.folder_name));
        assertEquals(new File(videosDir, "0").getPath(), text(details, R.id.folder_path));
        assertEquals("2", text(details, R.id.total_videos));
        assertEquals(TheUtility.humanReadableByteCount(size("0/beach.mp4", "0/party.mp4"), false), text(details, R.id.size));
        details.findViewById(R.id.btn_ok).performClick();

        // While the mode is on, a tap toggles a row instead of opening it, so Movies joins the
        // selection.
        tap(folderList(activity), 1);
        assertEquals("2 selected", title(fragment));
        details = clickAction(fragment, R.id.menu_details);
        // With two folders selected, the dialog switches to a count and a size summed over all
        // three files.
        assertEquals("2", text(details, R.id.total_selected));
        assertEquals(TheUtility.humanReadableByteCount(size("0/beach.mp4", "0/party.mp4", "movies/film.mp4"), false),
                text(details, R.id.video_size));
        details.findViewById(R.id.btn_ok).performClick();

        // Tapping row 0 again drops it from the selection, leaving only Movies to delete.
        tap(folderList(activity), 0);
        Dialog delete = clickAction(fragment, R.id.menu_delete);
        assertEquals("Delete folder", text(delete, R.id.title_text));
        delete.findViewById(R.id.btn_ok).performClick();
        idle(0);
        // Only the Movies file goes; the global list falls from three videos to two, and the
        // action mode ends.
        assertFalse(new File(videosDir, "movies/film.mp4").exists());
        assertTrue(new File(videosDir, "0/beach.mp4").exists());
        assertEquals(Arrays.asList("Internal Storage | 2 Videos | new"), rows(folderList(activity)));
        assertEquals(2, MainActivity.videos.size());
        assertNull(ReflectionHelpers.getField(fragment, "actionMode"));
    }

    @Test
    public void swipeDownReloadsFromTheMediaStore() {
        MainActivity activity = startMain();
        // Another app deletes a video; the media store no longer lists it.
        activity.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.DISPLAY_NAME + " = ?", new String[]{"party.mp4"});
        View swipeRefresh = activity.findViewById(R.id.swipe_refresh_layout);
        // The touches run down, three moves and up at the same x, pulling from y 10 to 400 to make
        // the refresh gesture.
        float[] ys = {10, 20, 60, 200, 400};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(0, 0, action, 50, ys[i], 0);
            swipeRefresh.dispatchTouchEvent(event);
        }
        // Robolectric draws nothing, so the end of the spinner's animation, which starts the
        // refresh, is called here as a frame would.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(swipeRefresh, "mCircleView"), "onAnimationEnd");
        // The rebuilt lists follow the store: Internal Storage drops to one video and the global
        // list to two.
        assertEquals(Arrays.asList("Internal Storage | 1 Video | new", "Movies | 1 Video | new"), rows(folderList(activity)));
        assertEquals(2, MainActivity.videos.size());
    }

    @Test
    public void selectedVideosPlayShowDetailsAndAreDeleted() {
        MainActivity activity = startMain();
        tap(folderList(activity), 0);
        VideosListFragment fragment = (VideosListFragment) activity.getFragmentManager().findFragmentByTag("open_folder");
        // In a folder's list the fragment is tagged "open_folder"; the long press selects beach.
        longPress(videoList(activity), 0);
        Dialog details = clickAction(fragment, R.id.menu_details);
        assertEquals("beach", text(details, R.id.video_title));
        assertEquals("beach.mp4", text(details, R.id.video_name));
        assertEquals(new File(videosDir, "0/beach.mp4").getPath(), text(details, R.id.video_path));
        assertFalse(text(details, R.id.video_date_added).isEmpty());
        assertEquals("video/mp4", text(details, R.id.video_mime));
        // Resolution is expected as width x height text, 32x18 for beach.
        assertEquals("32x18", text(details, R.id.video_resolution));
        assertEquals("0:03", text(details, R.id.video_duration));
        assertEquals(TheUtility.humanReadableByteCount(size("0/beach.mp4"), false), text(details, R.id.video_size));

        // With one video chosen, play starts the player with that video's index, 0, in the
        // video_info bundle.
        clickAction(fragment, R.id.menu_play);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(0, play.getBundleExtra("video_info").getInt("video_index"));

        tap(videoList(activity), 1);
        ActionMode mode = ReflectionHelpers.getField(fragment, "actionMode");
        assertEquals("2 selected", mode.getTitle());
        // Play is hidden once more than one video is selected.
        assertFalse(mode.getMenu().findItem(R.id.menu_play).isVisible());
        details = clickAction(fragment, R.id.menu_details);
        assertEquals("2", text(details, R.id.total_selected));
        assertEquals(TheUtility.humanReadableByteCount(size("0/beach.mp4", "0/party.mp4"), false), text(details, R.id.video_size));

        Dialog delete = clickAction(fragment, R.id.menu_delete);
        assertEquals("Delete video", text(delete, R.id.title_text));
        delete.findViewById(R.id.btn_ok).performClick();
        idle(0);
        assertFalse(new File(videosDir, "0/beach.mp4").exists());
        assertFalse(new File(videosDir, "0/party.mp4").exists());
        // Emptying Internal Storage removes it from the folders as well, leaving film as the only
        // video.
        assertTrue(rows(videoList(activity)).isEmpty());
        assertEquals(1, MainActivity.videos.size());
        assertEquals(1, MainActivity.folders.size());
    }

    @Test
    public void deletionsFinishAfterTheirListWasLeft() {
        List<Runnable> background = new ArrayList<>();
        // Background work is collected instead of run, so both deletions wait until their lists
        // have been replaced.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        MainActivity activity = startMain();
        // Movies is deleted, then the menu replaces the folder list before the deletion runs.
        longPress(folderList(activity), 1);
        clickAction((FoldersFragment) activity.getFragmentManager().findFragmentByTag("home"), R.id.menu_delete)
                .findViewById(R.id.btn_ok).performClick();
        shadowOf(activity).clickMenuItem(R.id.menu_all_videos);
        idle(0);
        // beach is deleted from all videos, then back replaces that list too.
        longPress(videoList(activity), 0);
        clickAction((VideosListFragment) activity.getFragmentManager().findFragmentByTag("all_videos"), R.id.menu_delete)
                .findViewById(R.id.btn_ok).performClick();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(0);
        // The collected tasks run in the order they were submitted; the assertions then check that
        // each deletion still finished.
        for (Runnable task : background) {
            task.run();
        }
        idle(0);
        assertFalse(new File(videosDir, "movies/film.mp4").exists());
        assertFalse(new File(videosDir, "0/beach.mp4").exists());
        // Of the three videos, only party remains.
        assertEquals(1, MainActivity.videos.size());
    }

    @Test
    public void backClearsTheNewMarkOnlyOnceEveryVideoWasPlayed() {
        MainActivity activity = startMain();
        // Opening Movies and tapping film plays its only video, so back shows Movies without the
        // new mark while Internal Storage keeps it.
        tap(folderList(activity), 1);
        tap(videoList(activity), 0);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(0);
        assertEquals("HD Video Player", MainActivity.toolbar.getTitle());
        assertEquals(Arrays.asList("Internal Storage | 2 Videos | new", "Movies | 1 Video"), rows(folderList(activity)));

        // One of the two videos played: the up arrow leaves the mark.
        tap(folderList(activity), 0);
        tap(videoList(activity), 0);
        // Clicks every ImageButton among the toolbar's children, which is how the up arrow is
        // reached here.
        for (int i = 0; i < MainActivity.toolbar.getChildCount(); i++) {
            if (MainActivity.toolbar.getChildAt(i) instanceof ImageButton) {
                MainActivity.toolbar.getChildAt(i).performClick();
            }
        }
        idle(0);
        assertEquals(Arrays.asList("Internal Storage | 2 Videos | new", "Movies | 1 Video"), rows(folderList(activity)));
    }

    @Test
    public void tapPlaysOnlyOnceSettingsMayBeWritten() {
        MainActivity activity = startMain();
        tap(folderList(activity), 0);
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // Write-settings access is made to fail, so the tap opens the system screen for this
        // package with a toast and starts no player.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        tap(videoList(activity), 1);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:com.mx.hd.video.player", settings.getDataString());
        assertEquals("Please allow this permission after access video player", ShadowToast.getTextOfLatestToast());

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Once access is allowed, the same tap plays party at index 1, with the whole folder's
        // list in the bundle.
        tap(videoList(activity), 1);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        List<Video> list = (List<Video>) play.getBundleExtra("video_info").getSerializable("video_list");
        assertEquals(1, play.getBundleExtra("video_info").getInt("video_index"));
        assertEquals("party", list.get(1).getTitle());
        // Only the tapped video is recorded as played, keyed by its id as text.
        assertTrue(Preferance.getIsPalayVideo(activity, "" + list.get(1).get_ID()));
        assertFalse(Preferance.getIsPalayVideo(activity, "" + list.get(0).get_ID()));
    }
}
