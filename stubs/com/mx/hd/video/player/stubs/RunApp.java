/*
 * The start: does the host's part and no more. Registers the media store stand-in for the folder
 * named by -Dvideos, grants the storage permission as a user would, starts MainActivity and
 * prints what its screen shows: the toolbar's title and the text of every row.
 * Run: mvn -q test -Dtest=RunApp -Dvideos=DIR
 */
package com.mx.hd.video.player.stubs;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mx.hd.video.player.MainActivity;
import com.mx.hd.video.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        MediaStoreProvider.install(new File(System.getProperty("videos", ".")).getAbsoluteFile());
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + MainActivity.toolbar.getTitle());
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.rv_folders);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            System.out.println(((TextView) row.findViewById(R.id.tv_folder_name)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.tv_total_videos)).getText()
                    + (row.findViewById(R.id.tv_folder_new).getVisibility() == View.VISIBLE ? " | new" : ""));
        }
    }
}
