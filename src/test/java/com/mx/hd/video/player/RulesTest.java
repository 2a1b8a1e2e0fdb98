/*
 * Checks two rules against the copied test videos. VideosAndFoldersUtility must group videos by
 * their parent directory, with counts and summed byte sizes, and must mark a folder new until
 * every video in it has been marked played. ResizeSurfaceView must size its layout params for each
 * screen mode and keep the zoom percentage within fixed limits.
 */
package com.mx.hd.video.player;

import android.view.ViewGroup;

import com.mx.hd.video.player.Utils.VideosAndFoldersUtility;
import com.mx.hd.video.player.VideoPlayer.ResizeSurfaceView;
import com.mx.hd.video.player.Widgets.Preferance;
import com.mx.hd.video.player.gettersetter.Folder;
import com.mx.hd.video.player.gettersetter.Video;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules under the screens: how videos group into folders and when a folder is new, and the
 * surface's size for each screen size and zoom.
 */
public class RulesTest extends UserBase {

    @Test
    public void videosGroupByDirectoryAndAFolderIsNewUntilAllItsVideosWerePlayed() {
        VideosAndFoldersUtility utility = new VideosAndFoldersUtility(RuntimeEnvironment.getApplication());
        // The test expects exactly two folders, with "0" first, so adding a directory of videos to
        // the test resources changes these assertions.
        List<Folder> folders = utility.fetchAllFolders();
        assertEquals(2, folders.size());
        Folder internal = folders.get(0);
        assertEquals("0", internal.getName());
        assertEquals(new File(videosDir, "0").getPath(), internal.getPath());
        assertEquals(2, internal.getTotalVideos());
        // The expected size is the sum of the two copies' byte lengths read from disk, so the test
        // holds whatever the resource files weigh.
        assertEquals(new File(videosDir, "0/beach.mp4").length() + new File(videosDir, "0/party.mp4").length(),
                internal.getTotalSize());

        List<Video> videos = utility.fetchVideosByFolder(internal.getPath());
        // The played mark is keyed by the video's id as a string, and the empty-string
        // concatenation turns the id into that key.
        Preferance.setIsPlayVideo(RuntimeEnvironment.getApplication(), true, "" + videos.get(0).get_ID());
        // With one of its two videos played, folder "0" still counts as new.
        assertTrue(utility.fetchAllFolders().get(0).getNewFolder());
        Preferance.setIsPlayVideo(RuntimeEnvironment.getApplication(), true, "" + videos.get(1).get_ID());
        assertFalse(utility.fetchAllFolders().get(0).getNewFolder());
        // Folder "0" stops being new only once both of its videos are played, while the second
        // folder, none of whose videos were marked, stays new; so the marks are kept per video.
        assertTrue(utility.fetchAllFolders().get(1).getNewFolder());
    }

    @Test
    public void screenSizesKeepTheAspectRatioExceptStretchAndZoomStaysWithinBounds() {
        ResizeSurfaceView surface = new ResizeSurfaceView(RuntimeEnvironment.getApplication());
        // A view with no parent has no layout params, so some are set here for adjustSize and the
        // assertions to read; the zeros are overwritten.
        surface.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        surface.adjustSize(1000, 1000, 1920, 1080, "Fit Screen");
        assertEquals(1000, surface.getLayoutParams().width);
        // A 1920x1080 video in a 1000x1000 screen is limited by width: 1000 * 1080 / 1920 = 562.5,
        // which the expected value rounds to 563.
        assertEquals(563, surface.getLayoutParams().height);
        surface.adjustSize(1000, 1000, 1920, 1080, "Crop");
        // Crop fills the height instead: 1000 * 1920 / 1080 = 1777.8, expected as 1778,
        // overflowing the screen's width.
        assertEquals(1778, surface.getLayoutParams().width);
        assertEquals(1000, surface.getLayoutParams().height);
        surface.adjustSize(1000, 1000, 1920, 1080, "Stretch");
        assertEquals(1000, surface.getLayoutParams().height);
        assertEquals(1000, surface.getLayoutParams().width);

        // The view is reset to Fit Screen so that zooming starts from 1000x563.
        surface.adjustSize(1000, 1000, 1920, 1080, "Fit Screen");
        surface.saveMinMaxVideoSize(1920, 1080);
        surface.zoomVideo(1000, 1000, 1920, 1080, "Fit Screen", "ZoomIn");
        assertEquals(105, surface.getZoomPercentage());
        // One ZoomIn step takes 100% to 105%, and 563 * 1.05 = 591.15, expected as 591.
        assertEquals(591, surface.getLayoutParams().height);
        for (int i = 0; i < 100; i++) {
            surface.zoomVideo(1000, 1000, 1920, 1080, "Fit Screen", "ZoomIn");
        }
        // A hundred 5% steps would reach 600%, so ending at 300 shows an upper limit on zoom.
        assertEquals(300, surface.getZoomPercentage());
        for (int i = 0; i < 100; i++) {
            surface.zoomVideo(1000, 1000, 1920, 1080, "Fit Screen", "ZoomOut");
        }
        // Likewise, stepping down from 300 by a hundred steps would go below zero, so 50 is the
        // lower limit.
        assertEquals(50, surface.getZoomPercentage());
    }
}
