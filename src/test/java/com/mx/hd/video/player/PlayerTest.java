/*
 * Starts VideoPlayerActivity from intents that a tap in MainActivity's lists produces, or from a
 * view intent, and checks playback, the controller's buttons and gestures, resume prompts, failure
 * on an unknown video and pausing on a call. pick gives the intent, play or start builds the
 * player and feeds its surface callbacks, and the player field then serves text and click. drag
 * turns a start point and an end point into a touch sequence. The clips are beach and party in the
 * first folder and film in the second.
 */
package com.mx.hd.video.player;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mx.hd.video.player.Utils.AppPreferance;
import com.mx.hd.video.player.Utils.ExtractThumbUtility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player and its controller on the test videos.
 */
public class PlayerTest extends UserBase {
    /**
     * Set by every start, so after a second start the helpers look at the new activity.
     */
    private VideoPlayerActivity player;

    /**
     * Taps the video at that position of a folder's list, as a user would, and returns the intent
     * that the list starts.
     */
    private Intent pick(int folder, int video) {
        // Each pick begins a fresh MainActivity, and the returned intent carries that folder's
        // list; pick(0, 1) gives party from the list of beach and party.
        MainActivity main = startMain();
        tap((RecyclerView) main.findViewById(R.id.rv_folders), folder);
        tap((RecyclerView) main.findViewById(R.id.rv_videos), video);
        return shadowOf(main).getNextStartedActivity();
    }

    private VideoPlayerActivity play(Intent intent) {
        // Phone state is granted ahead of start; the last test calls start without it to see the
        // request being made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        return start(intent);
    }

    /**
     * Starts the player and creates its surface, as the window would.
     */
    private VideoPlayerActivity start(Intent intent) {
        // setup runs the activity through create, start and resume, so the player is live before
        // its surface exists.
        player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) player.findViewById(R.id.videoSurface)).getFakeSurfaceHolder();
        // The fake holder calls no callbacks itself, so each registered one is told here that the
        // surface exists.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        idle(0);
        return player;
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        player.findViewById(id).performClick();
        idle(0);
    }

    /**
     * Sends a down at the first point, four moves of a quarter of the way each, 10 ms apart, and
     * an up at the end point 50 ms in; equal points make a tap.
     */
    private static void drag(View view, float x1, float y1, float x2, float y2) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x2, y2, 0));
        idle(0);
    }

    @Test
    public void controllerButtonsWorkOnAPlayingVideo() {
        play(pick(0, 0));
        assertEquals("beach", text(R.id.tv_title));
        assertTrue(player.isPlaying());
        assertEquals("Pause", text(R.id.btn_pause));
        // The times follow playback.
        idle(1000);
        String time = text(R.id.tv_current_time);
        idle(1000);
        assertNotEquals(time, text(R.id.tv_current_time));
        assertEquals("0:03", text(R.id.tv_end_time));

        click(R.id.btn_pause);
        assertFalse(player.isPlaying());
        assertEquals("Play", text(R.id.btn_pause));
        click(R.id.btn_pause);
        assertTrue(player.isPlaying());

        // Previous and next wrap around the folder's two videos.
        click(R.id.btn_next);
        assertEquals("party", text(R.id.tv_title));
        click(R.id.btn_next);
        assertEquals("beach", text(R.id.tv_title));
        click(R.id.btn_previous);
        assertEquals("party", text(R.id.tv_title));
        assertTrue(player.isPlaying());

        // Rotate alternates between landscape and portrait.
        click(R.id.btn_rotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        click(R.id.btn_rotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());

        // Locked, only the unlock button shows and back does nothing.
        click(R.id.btn_lock);
        assertEquals("Unlock", text(R.id.btn_lock));
        assertEquals(View.GONE, player.findViewById(R.id.bottom_bar).getVisibility());
        player.onBackPressed();
        assertFalse(player.isFinishing());
        click(R.id.btn_lock);
        assertEquals(View.VISIBLE, player.findViewById(R.id.bottom_bar).getVisibility());

        // A tap on the video hides the controls, another shows them; unused, they hide themselves.
        SurfaceView surface = (SurfaceView) player.findViewById(R.id.videoSurface);
        // A drag with the same start and end acts as a tap.
        drag(surface, 100, 100, 100, 100);
        idle(400);
        assertEquals(View.GONE, player.findViewById(R.id.bottom_bar).getVisibility());
        drag(surface, 100, 100, 100, 100);
        idle(400);
        assertEquals(View.VISIBLE, player.findViewById(R.id.bottom_bar).getVisibility());
        // Four more seconds with no input hide the controls again.
        idle(4000);
        assertEquals(View.GONE, player.findViewById(R.id.bottom_bar).getVisibility());

        // With several audio tracks the button shows; its dialog pauses, and cancelling plays on.
        player.mController.customeMultiTrackVisiblity(2);
        assertEquals(View.VISIBLE, player.findViewById(R.id.btn_audio_track).getVisibility());
        click(R.id.btn_audio_track);
        AlertDialog tracks = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Select audio track", shadowOf(tracks).getTitle());
        assertFalse(player.isPlaying());
        tracks.cancel();
        idle(0);
        assertTrue(player.isPlaying());

        click(R.id.btn_back);
        assertTrue(player.isFinishing());
    }

    @Test
    public void screenSizesAndZoomResizeTheSurface() {
        play(pick(0, 0));
        View surface = player.findViewById(R.id.videoSurface);
        int width = player.getResources().getDisplayMetrics().widthPixels;
        int height = player.getResources().getDisplayMetrics().heightPixels;
        String[] sizes = {"Crop", "Stretch", "Fit Screen"};
        // Each click moves on to the next label: Crop, Stretch, then Fit Screen, which sizes the
        // surface to the display.
        for (String size : sizes) {
            click(R.id.btn_screen_size);
            assertEquals(size, text(R.id.btn_screen_size));
        }
        assertEquals(width, surface.getLayoutParams().width);
        assertEquals(height, surface.getLayoutParams().height);

        // Two fingers spreading apart zoom in, and the percentage shows.
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] pointers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pointers[1].id = 1;
        // The second finger's down encodes pointer index 1 in the high bits of the action.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            // The fingers start 100 apart and spread 60 more per step, giving 160, 220, 280 and
            // 340 on the moves.
            coords[0].x = 100 - i * 30;
            coords[1].x = 200 + i * 30;
            coords[0].y = coords[1].y = 200;
            // The first event carries one pointer and the rest carry two.
            surface.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, actions[i], i == 0 ? 1 : 2, pointers, coords,
                    0, 0, 1, 1, 0, 0, 0, 0));
        }
        assertTrue(surface.getLayoutParams().width > width);
        // The label is the width ratio rounded, so a surface 1.5 times the screen's width shows
        // "150%".
        assertEquals(Math.round(100f * surface.getLayoutParams().width / width) + "%", text(R.id.tv_info));
    }

    @Test
    public void swipesSeekSetVolumeAndBrightness() {
        play(pick(1, 0));
        View surface = player.findViewById(R.id.videoSurface);
        int width = surface.getWidth();
        int height = surface.getHeight();
        // A full-width drag to the right on film, 31 minutes long, must seek past one minute.
        drag(surface, 10, height / 2f, width - 10, height / 2f);
        assertTrue(player.getCurrentPosition() > 60000);

        AudioManager audio = (AudioManager) player.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        // A drag upward on the right edge raises the music volume from zero.
        drag(surface, width - 10, height - 10, width - 10, 10);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);

        // A drag downward on the left edge brings the window's brightness to 0.01, while the
        // stored brightness value reads 1.
        drag(surface, 10, 10, 10, height - 10);
        assertEquals(1f, AppPreferance.getBrightness(player), 0);
        assertEquals(0.01f, player.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void theEndOfAVideoPlaysTheNext() {
        // party is the last of two videos and lasts 2000 ms, so 2.5 s later playback has moved on
        // to beach at the top of the list.
        play(pick(0, 1));
        assertEquals("party", text(R.id.tv_title));
        idle(2500);
        assertEquals("beach", text(R.id.tv_title));
        assertTrue(player.isPlaying());
    }

    @Test
    public void aLongVideoOffersToResumeWhereBackLeftIt() {
        Intent film = pick(1, 0);
        play(film);
        // Five seconds in, back leaves film; the same intent started again asks whether to resume.
        idle(5000);
        player.onBackPressed();
        assertTrue(player.isFinishing());

        start(film);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Do you wish to resume from where you stopped?", shadowOf(dialog).getMessage());
        // The player waits for an answer before it plays.
        assertFalse(player.isPlaying());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(player.isPlaying());
        // Resume continues from at least the 5 s mark where it stopped.
        assertTrue(player.getCurrentPosition() >= 5000);
        player.onBackPressed();

        // START OVER with "Use by default" plays from the start, and the question is not asked again.
        start(film);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ViewGroup layout = (ViewGroup) shadowOf(dialog).getView();
        ((CheckBox) layout.getChildAt(0)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(player.isPlaying());
        assertTrue(player.getCurrentPosition() < 5000);
        player.onBackPressed();
        start(film);
        // The latest dialog is still the earlier one, so no prompt was shown, and playback starts
        // at once.
        assertTrue(ShadowAlertDialog.getLatestDialog() == dialog);
        assertTrue(player.isPlaying());
    }

    @Test
    public void aShortVideoStartsOverWithoutAsking() {
        Intent beach = pick(0, 0);
        play(beach);
        // beach lasts 3 s; after 2 s and back, the restart shows no prompt.
        idle(2000);
        player.onBackPressed();
        start(beach);
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertTrue(player.isPlaying());
    }

    @Test
    public void aViewIntentPlaysItsVideo() {
        // The intent holds party's content URI, the 2000 ms clip, and carries no list.
        Uri uri = ExtractThumbUtility.getVideoContentUri(RuntimeEnvironment.getApplication(), new File(videosDir, "0/party.mp4"));
        play(new Intent(Intent.ACTION_VIEW, uri));
        assertTrue(player.isPlaying());
        assertEquals(2000, player.getDuration());
        // Without a list, previous and next leave the video playing.
        click(R.id.btn_previous);
        click(R.id.btn_next);
        assertTrue(player.isPlaying());
    }

    @Test
    public void aVideoTheMediaStoreDoesNotKnowClosesThePlayer() {
        Intent beach = pick(0, 0);
        // The store row is removed after pick, so the intent still names beach but the player
        // finds nothing for it.
        RuntimeEnvironment.getApplication().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.DISPLAY_NAME + " = ?", new String[]{"beach.mp4"});
        play(beach);
        assertEquals("Can't play this video", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
        // The finishing window then destroys the surface. A device's player throws on a pause
        // before it was prepared, so the player has to be released instead.
        shadowOf(player.mMediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) player.findViewById(R.id.videoSurface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        assertNull(player.mMediaPlayer);
    }

    @Test
    public void aRingingCallPausesPlaybackOncePhoneStateMayBeRead() {
        start(pick(0, 0));
        // Started without the grant, the player asks for phone state first.
        ShadowActivity.PermissionsRequest request = shadowOf(player).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        player.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(player.isPlaying());

        // The shadow reports a ringing call, which must pause playback at once and switch the
        // button label to Play.
        shadowOf(player.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(player.isPlaying());
        assertEquals("Play", text(R.id.btn_pause));
    }
}
