/*
 * Base for Robolectric tests that run against a device holding a scanned copy of the test videos.
 * Before each test it copies the /videos resources into a temporary folder, registers
 * MediaStoreProvider over that copy, and makes AsyncTask work run inline on the calling thread.
 * Subclasses then call startMain, drive RecyclerView lists with synthetic taps and long presses,
 * and read shown rows back as text. Time moves only when idle advances the paused main looper's
 * clock, so every touch helper ends with an idle.
 */
package com.mx.hd.video.player;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mx.hd.video.player.stubs.MediaStoreProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * A device holding a copy of the test videos (folders "0" and "movies") in its media store, and
 * the touches a user makes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UserBase {
    /**
     * TemporaryFolder is deleted after each test, so every test starts from an untouched copy of
     * the videos.
     */
    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();
    /**
     * videosDir is the root of the copied tree; the media store scans it, and tests build their
     * expected paths from it.
     */
    protected File videosDir;

    @Before
    public void installDevice() throws Exception {
        videosDir = temporaryFolder.newFolder("storage");
        // Paths.get needs a file: URI here, so the resources must lie in a directory rather than
        // inside a jar.
        Path source = Paths.get(getClass().getResource("/videos").toURI());
        try (Stream<Path> paths = Files.walk(source)) {
            // Files.walk yields each directory before its contents, so directories are created
            // before their files are copied into them. The first path is the source itself, which
            // maps onto the existing, empty videosDir; REPLACE_EXISTING lets that copy succeed
            // instead of throwing FileAlreadyExistsException. The relative path is resolved as a
            // string so that it works against the target's file system.
            for (Path path : (Iterable<Path>) paths::iterator) {
                Files.copy(path, videosDir.toPath().resolve(source.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // Scanning runs after the copy, so stored sizes and dates are those of the copied files.
        MediaStoreProvider.install(videosDir);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    protected MainActivity startMain() {
        // The storage permissions are granted before the activity is built, so checks made during
        // its setup already see them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idle(0) runs what setup has already posted, such as results of the inline AsyncTasks,
        // without moving the clock.
        idle(0);
        return activity;
    }

    protected static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs every task due by then; with
        // 0 it runs only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // x and y are in the target view's coordinates, and the meta state is 0. obtain takes the
        // event from a shared pool, hence the recycle after dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    protected static void tap(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        // The touch lands mid-height on the row, 10 pixels in from the list's left edge. The row
        // must currently be laid out, or findViewByPosition returns null and this line throws.
        float y = row.getTop() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, 10, y);
        touch(list, MotionEvent.ACTION_UP, 10, y);
        // Gives the click, and whatever it posts, half a second of clock time to run.
        idle(500);
    }

    protected static void longPress(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        float y = row.getTop() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, 10, y);
        // Holding the touch for a second of looper time outlasts the platform's long-press
        // timeout, so the long press fires before the release.
        idle(1000);
        touch(list, MotionEvent.ACTION_UP, 10, y);
        idle(0);
    }

    /**
     * The text of each shown row's text views, joined by " | ".
     */
    protected static List<String> rows(RecyclerView list) {
        // Running pending main-looper work first lets adapter updates and layout settle before
        // children are read.
        idle(0);
        List<String> rows = new ArrayList<>();
        // Only attached children are read, so the result covers the rows on screen, not every
        // adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            StringBuilder text = new StringBuilder();
            for (int id : new int[]{R.id.tv_folder_name, R.id.tv_total_videos, R.id.tv_video_title, R.id.tv_video_duration}) {
                TextView textView = (TextView) row.findViewById(id);
                if (textView != null) {
                    // Views a row lacks are skipped, and the separator goes only between parts. A
                    // folder row with its name, its count and a visible new mark gives "name |
                    // count | new".
                    text.append(text.length() > 0 ? " | " : "").append(textView.getText());
                }
            }
            View newMark = row.findViewById(R.id.tv_folder_new);
            if (newMark != null && newMark.getVisibility() == View.VISIBLE) {
                text.append(" | new");
            }
            rows.add(text.toString());
        }
        return rows;
    }
}
