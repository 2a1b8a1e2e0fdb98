/*
 * Overlay built through Builder and added over an anchor; it drives playback only through
 * MediaPlayerControlListener. Buttons and the seek bar call the listener directly. A
 * GestureTouchListener set on the video surface turns taps, swipes and pinches into toggling,
 * seeking, volume, brightness and zoom. Three Runnables posted on this view share its message
 * queue: one hides the bars, one hides the info text, and one refreshes progress every second
 * while the bars are shown. Each interaction calls show again, which restarts the hide timer.
 */
package com.mx.hd.video.player.VideoPlayer;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mx.hd.video.player.R;
import com.mx.hd.video.player.Utils.AppPreferance;
import com.mx.hd.video.player.Utils.TheUtility;

/**
 * The player's controls over the video: title, play/pause, seek bar, previous/next, lock, rotate,
 * screen size, audio track and back, plus the gestures on the video surface. It hides itself a
 * few seconds after it is shown.
 */
public class VideoControllerView extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Milliseconds before the bars hide after show.
     */
    private static final int HIDE_DELAY = 3000;
    private static final int INFO_DELAY = 1000;
    private static final int PROGRESS_INTERVAL = 1000;
    /** A swipe across the whole width seeks this far. */
    private static final int SEEK_WIDTH_MS = 120000;
    /**
     * Order that the screen-size button cycles through. The button's text is not set until the
     * first press.
     */
    private static final String[] SCREEN_SIZES = {"Fit Screen", "Crop", "Stretch"};
    /**
     * Says which quantity the current swipe changes. The first qualifying scroll event of a
     * gesture picks it, and ACTION_UP resets it.
     */
    private static final int SCROLL_NONE = 0;
    private static final int SCROLL_SEEK = 1;
    private static final int SCROLL_VOLUME = 2;
    private static final int SCROLL_BRIGHTNESS = 3;

    /**
     * What the controller asks of the player.
     */
    public interface MediaPlayerControlListener {
        void start();

        void pause();

        /**
         * Returns milliseconds, as formatDuration and the seek bar arithmetic expect.
         */
        int getDuration();

        int getCurrentPosition();

        void seekTo(int position);

        boolean isPlaying();

        boolean isComplete();

        int getBufferPercentage();

        boolean isLandscape();

        void toggleRotateScreen();

        /**
         * Receives one of SCREEN_SIZES.
         */
        void changeScreenSize(String screenSize);

        /**
         * Receives "ZoomIn" or "ZoomOut", the strings ResizeSurfaceView.zoomVideo compares
         * against.
         */
        void zoomVideo(String pinchStatus);

        void exit();

        void loadNextVideo();

        void loadPreviousVideo();

        void trackListVideo();
    }

    private Activity activity;
    private MediaPlayerControlListener playerControlListener;
    /**
     * When false, a swipe of that kind leaves the scroll mode at none.
     */
    private boolean canControlVolume;
    private boolean canSeekVideo;
    private AudioManager audioManager;
    private View topBar;
    private View bottomBar;
    private TextView tvTitle;
    private TextView tvCurrentTime;
    private TextView tvEndTime;
    private TextView tvInfo;
    private SeekBar seekBar;
    private Button btnPause;
    private Button btnLock;
    private Button btnScreenSize;
    private Button btnAudioTrack;
    /**
     * True between show and hide; progressRunnable keeps rescheduling itself only while this
     * holds.
     */
    private boolean showing;
    /**
     * While locked, the bars stay hidden and swipes and pinches are ignored, but taps still show
     * and hide the lock button.
     */
    private boolean locked;
    private int screenSizeIndex;
    private int scrollMode = SCROLL_NONE;
    /**
     * Value at the start of the gesture: milliseconds, volume steps or brightness percent. Each
     * scroll event adds the total drag to this value, so repeated events do not drift.
     */
    private int scrollStartValue;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable hideInfoRunnable = new Runnable() {
        @Override
        public void run() {
            tvInfo.setVisibility(GONE);
        }
    };

    /**
     * Reschedules itself every second while showing. hide removes it, and show removes any pending
     * copy before posting, so only one loop runs.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Progress updates only while playing; while paused, the bar keeps its last value
            // unless a seek sets it.
            if (playerControlListener.isPlaying()) {
                setProgress();
            }
            if (showing) {
                postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    private VideoControllerView(Builder builder) {
        super(builder.activity);
        activity = builder.activity;
        playerControlListener = builder.playerControlListener;
        canControlVolume = builder.canControlVolume;
        canSeekVideo = builder.canSeekVideo;
        // Used only for the music stream during volume swipes.
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        // Inflating with attach set to true makes the layout a child of this view, so the
        // findViewById calls below search it.
        LayoutInflater.from(activity).inflate(R.layout.media_controller, this, true);
        topBar = findViewById(R.id.top_bar);
        bottomBar = findViewById(R.id.bottom_bar);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvCurrentTime = (TextView) findViewById(R.id.tv_current_time);
        tvEndTime = (TextView) findViewById(R.id.tv_end_time);
        tvInfo = (TextView) findViewById(R.id.tv_info);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        btnPause = (Button) findViewById(R.id.btn_pause);
        btnLock = (Button) findViewById(R.id.btn_lock);
        btnScreenSize = (Button) findViewById(R.id.btn_screen_size);
        btnAudioTrack = (Button) findViewById(R.id.btn_audio_track);
        // Every button sends its clicks to onClick, which tells them apart by id.
        int[] buttons = {R.id.btn_back, R.id.btn_audio_track, R.id.btn_rotate, R.id.btn_lock,
                R.id.btn_previous, R.id.btn_pause, R.id.btn_next, R.id.btn_screen_size};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
        seekBar.setOnSeekBarChangeListener(this);
        setVideoTitle(builder.title);

        // A stored brightness of 101 leaves the window brightness as it is; any other value, in
        // percent, is applied straight away.
        float brightness = AppPreferance.getBrightness(activity);
        if (brightness != 101) {
            applyBrightness(brightness);
        }
        // Without a surface there are no gestures, and only the buttons work.
        if (builder.surfaceView != null) {
            builder.surfaceView.setOnTouchListener(new GestureTouchListener());
        }
    }

    public void setVideoTitle(String title) {
        tvTitle.setText(title);
    }

    public boolean isLocked() {
        return locked;
    }

    public void toggleControllerView() {
        if (showing) {
            hide();
        } else {
            show();
        }
    }

    /**
     * Shows the controls (only the lock button while locked) and hides them again after a few
     * seconds.
     */
    public void show() {
        showing = true;
        // The lock button is shown even while locked, since it is the only control left.
        topBar.setVisibility(locked ? GONE : VISIBLE);
        bottomBar.setVisibility(locked ? GONE : VISIBLE);
        btnLock.setVisibility(VISIBLE);
        togglePausePlay();
        // Removing before posting keeps a single progress loop and restarts the hide timer from
        // now.
        removeCallbacks(progressRunnable);
        post(progressRunnable);
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, HIDE_DELAY);
    }

    public void hide() {
        showing = false;
        topBar.setVisibility(GONE);
        bottomBar.setVisibility(GONE);
        btnLock.setVisibility(GONE);
        removeCallbacks(progressRunnable);
        removeCallbacks(hideRunnable);
    }

    /**
     * The button offers what a press does: "Pause" while playing, "Play" otherwise.
     */
    public void togglePausePlay() {
        // isPlaying is read at call time, so the label follows the listener's state after start or
        // pause.
        btnPause.setText(playerControlListener.isPlaying() ? "Pause" : "Play");
    }

    /**
     * Pauses a playing video and plays a paused one.
     */
    public void customePushEvent() {
        if (playerControlListener.isPlaying()) {
            playerControlListener.pause();
        } else {
            playerControlListener.start();
        }
        togglePausePlay();
    }

    /**
     * After an audio track change: seeks to where the video is and plays on.
     */
    public void customeseek() {
        playerControlListener.seekTo(playerControlListener.getCurrentPosition());
        playerControlListener.start();
        togglePausePlay();
    }

    /**
     * The long position is cast to int, which holds positions up to about 24 days in milliseconds.
     */
    public void customStartupSeek(long position) {
        playerControlListener.seekTo((int) position);
        playerControlListener.start();
        togglePausePlay();
    }

    public void resetMediaController() {
        seekBar.setProgress(0);
        tvCurrentTime.setText(TheUtility.formatDuration(0));
        togglePausePlay();
    }

    /**
     * The audio-track button shows only when there is more than one audio track.
     */
    public void customeMultiTrackVisiblity(int audioTracks) {
        // With zero or one track the button is hidden.
        btnAudioTrack.setVisibility(audioTracks > 1 ? VISIBLE : GONE);
    }

    /**
     * Shows a short text, such as the zoom percentage, in the middle of the screen for a second.
     */
    public void showInfo(String info) {
        tvInfo.setText(info);
        tvInfo.setVisibility(VISIBLE);
        // Each new text restarts the one-second timer, so fast swipe updates keep the text
        // visible.
        removeCallbacks(hideInfoRunnable);
        postDelayed(hideInfoRunnable, INFO_DELAY);
    }

    private void setProgress() {
        int position = playerControlListener.getCurrentPosition();
        int duration = playerControlListener.getDuration();
        if (duration > 0) {
            // Progress is counted in thousandths of the duration, matching onProgressChanged;
            // 30000 ms of 120000 gives 250. The long product keeps positions over about 35 minutes
            // from overflowing int, and a duration of 0 is skipped to avoid dividing by zero.
            seekBar.setProgress((int) (1000L * position / duration));
        }
        tvCurrentTime.setText(TheUtility.formatDuration(position));
        tvEndTime.setText(TheUtility.formatDuration(duration));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // This only flips the flag and the label; the show() at the end then hides or reveals the
        // bars to match.
        if (id == R.id.btn_lock) {
            locked = !locked;
            btnLock.setText(locked ? "Unlock" : "Lock");
        } else if (id == R.id.btn_pause) {
            customePushEvent();
        } else if (id == R.id.btn_previous) {
            playerControlListener.loadPreviousVideo();
        } else if (id == R.id.btn_next) {
            playerControlListener.loadNextVideo();
        } else if (id == R.id.btn_rotate) {
            playerControlListener.toggleRotateScreen();
        } else if (id == R.id.btn_screen_size) {
            // Cycles Fit Screen, Crop, Stretch and back to the start, so the first press picks
            // "Crop".
            screenSizeIndex = (screenSizeIndex + 1) % SCREEN_SIZES.length;
            btnScreenSize.setText(SCREEN_SIZES[screenSizeIndex]);
            playerControlListener.changeScreenSize(SCREEN_SIZES[screenSizeIndex]);
        } else if (id == R.id.btn_audio_track) {
            playerControlListener.trackListVideo();
        } else if (id == R.id.btn_back) {
            // Returns without calling show, so no hide or progress callbacks are posted after
            // exit.
            playerControlListener.exit();
            return;
        }
        // Every other press shows the bars again and restarts the hide timer.
        show();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Skips changes made by setProgress, which would otherwise seek back to the position just
        // read.
        if (fromUser) {
            // Progress 250 of a 120000 ms video seeks to 30000 ms. The long cast keeps duration
            // times progress from overflowing.
            int position = (int) ((long) playerControlListener.getDuration() * progress / 1000);
            playerControlListener.seekTo(position);
            tvCurrentTime.setText(TheUtility.formatDuration(position));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the hide timer so the bars stay while the thumb is held.
        removeCallbacks(hideRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        show();
    }

    private void applyBrightness(float percent) {
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        // Window brightness runs from 0 to 1, so 50 percent becomes 0.5.
        layoutParams.screenBrightness = percent / 100f;
        activity.getWindow().setAttributes(layoutParams);
    }

    /**
     * On the video: a tap shows or hides the controls; unless locked, a horizontal swipe seeks, a
     * vertical swipe sets the volume on the right half and the brightness on the left half, and a
     * pinch zooms.
     */
    private class GestureTouchListener extends GestureDetector.SimpleOnGestureListener implements OnTouchListener {
        private GestureDetector gestureDetector = new GestureDetector(activity, this);
        private ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(activity,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        if (locked) {
                            return false;
                        }
                        playerControlListener.zoomVideo(detector.getScaleFactor() > 1 ? "ZoomIn" : "ZoomOut");
                        return true;
                    }
                });

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The scale detector goes first so that isInProgress is current when onScroll runs for
            // this event.
            scaleGestureDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
            // Ending the gesture on ACTION_UP lets the next swipe choose its mode afresh.
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                scrollMode = SCROLL_NONE;
            }
            // Consuming every event keeps the rest of the gesture coming to this listener.
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // GestureDetector reports later scroll and tap events only when onDown returns true.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A confirmed single tap waits out the double-tap timeout, so a double tap does not
            // toggle the controls.
            toggleControllerView();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // A zero width or height would break the divisions below.
            if (locked || e1 == null || scaleGestureDetector.isInProgress() || getWidth() == 0 || getHeight() == 0) {
                return false;
            }
            // dx and dy are totals since the down event, not distances per event, and dy is
            // positive upward.
            float dx = e2.getX() - e1.getX();
            float dy = e1.getY() - e2.getY();
            if (scrollMode == SCROLL_NONE) {
                // The dominant direction decides the mode for the rest of the gesture.
                if (Math.abs(dx) > Math.abs(dy)) {
                    // If the mode stays at none, the next scroll event chooses again, so a gesture
                    // that starts horizontal with seeking off can still become volume or
                    // brightness.
                    scrollMode = canSeekVideo ? SCROLL_SEEK : SCROLL_NONE;
                    scrollStartValue = playerControlListener.getCurrentPosition();
                } else if (e1.getX() > getWidth() / 2f) {
                    scrollMode = canControlVolume ? SCROLL_VOLUME : SCROLL_NONE;
                    scrollStartValue = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                } else {
                    scrollMode = SCROLL_BRIGHTNESS;
                    float brightness = AppPreferance.getBrightness(activity);
                    // A stored 101 starts the swipe from 50 percent.
                    scrollStartValue = brightness == 101 ? 50 : (int) brightness;
                }
            }
            if (scrollMode == SCROLL_SEEK) {
                // On a 1000-pixel-wide view, a 250-pixel drag to the right seeks 30000 ms past
                // where the gesture began. The result stays between 0 and the duration.
                int position = scrollStartValue + (int) (dx * SEEK_WIDTH_MS / getWidth());
                position = Math.max(0, Math.min(playerControlListener.getDuration(), position));
                playerControlListener.seekTo(position);
                setProgress();
                showInfo(TheUtility.formatDuration(position));
            } else if (scrollMode == SCROLL_VOLUME) {
                int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // With a maximum of 15 on a 1000-pixel-tall view, a 200-pixel upward drag adds 3
                // steps. Flag 0 shows no system volume UI.
                int volume = Math.max(0, Math.min(max, scrollStartValue + Math.round(dy * max / getHeight())));
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                showInfo("Volume " + volume);
            } else if (scrollMode == SCROLL_BRIGHTNESS) {
                // Clamped to 1 through 100, so the saved value is never 0 or 101. A 500-pixel
                // upward drag on a 1000-pixel view adds 50.
                int brightness = Math.max(1, Math.min(100, scrollStartValue + Math.round(dy * 100 / getHeight())));
                applyBrightness(brightness);
                // Each step is saved, so the next controller starts at this brightness.
                AppPreferance.setBrightness(activity, brightness);
                showInfo("Brightness " + brightness + "%");
            }
            return scrollMode != SCROLL_NONE;
        }
    }

    /**
     * Gathers options for the private constructor. Only the activity and the listener are
     * required; the title defaults to empty, and volume and seek gestures default to off.
     */
    public static class Builder {
        private Activity activity;
        private MediaPlayerControlListener playerControlListener;
        private String title = "";
        private SurfaceView surfaceView;
        private boolean canControlVolume;
        private boolean canSeekVideo;

        public Builder(Activity activity, MediaPlayerControlListener playerControlListener) {
            this.activity = activity;
            this.playerControlListener = playerControlListener;
        }

        public Builder withVideoTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder withVideoSurfaceView(SurfaceView surfaceView) {
            this.surfaceView = surfaceView;
            return this;
        }

        public Builder canControlVolume(boolean canControlVolume) {
            this.canControlVolume = canControlVolume;
            return this;
        }

        public Builder canSeekVideo(boolean canSeekVideo) {
            this.canSeekVideo = canSeekVideo;
            return this;
        }

        /**
         * Adds the controller over the whole of the anchor and shows it.
         */
        public VideoControllerView build(FrameLayout anchorView) {
            VideoControllerView controllerView = new VideoControllerView(this);
            // Fills the anchor in both directions, and then show starts the hide timer.
            anchorView.addView(controllerView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            controllerView.show();
            return controllerView;
        }
    }
}
