/*
 * Plays a list of videos full screen, or a single URI taken from the intent data, on a resizable
 * surface. It also wires a controller view whose commands come back to this activity through
 * listener callbacks. The surface drives the player: surfaceCreated builds and prepares a
 * MediaPlayer if none exists, or reattaches and restarts the one that was kept. surfaceDestroyed
 * releases or pauses the player depending on whether mController is set. The playback position of
 * each video is saved under its ID when the user leaves or switches videos, and onPrepared offers
 * to resume long videos from that point. The activity also offers an audio-track picker and, once
 * phone permission is granted, pauses playback on calls.
 */
package com.mx.hd.video.player;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CompoundButtonCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mx.hd.video.player.Utils.ExtractThumbUtility;
import com.mx.hd.video.player.Utils.ScreenUtil;
import com.mx.hd.video.player.VideoPlayer.ResizeSurfaceView;
import com.mx.hd.video.player.VideoPlayer.VideoControllerView;
import com.mx.hd.video.player.Widgets.Preferance;
import com.mx.hd.video.player.gettersetter.Video;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the surface callback, the player callback and the controller's listener, so controller
 * actions such as seekTo or pause land in this class and are passed on to mMediaPlayer.
 */
public class VideoPlayerActivity extends Activity implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
        VideoControllerView.MediaPlayerControlListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnCompletionListener {

    /**
     * File path of the current list entry; it stays null when the activity is started with a plain
     * data URI.
     */
    private String mVideoPath;
    ResizeSurfaceView mVideoSurface;
    MediaPlayer mMediaPlayer;
    VideoControllerView mController;
    private View mContentView;
    private View mLoadingView;
    /**
     * The URI handed to setDataSource, either resolved from mVideoPath or copied from the intent
     * data.
     */
    private Uri mVideoUri;
    /**
     * The video width and height are set only in onPrepared; both stay zero until then, which
     * keeps onVideoSizeChanged and onConfigurationChanged from resizing.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * True from onCompletion until start() or the next onPrepared clears it; reported to the
     * controller through isComplete().
     */
    private boolean mIsComplete;
    /**
     * Scaling mode passed to adjustSize and zoomVideo; changeScreenSize replaces it.
     */
    private String mScreenSize = "Fit Screen";
    private String mVideoTitle;
    /**
     * Index into videos of the video now loaded; loadNextVideo briefly sets it to -1 to wrap
     * around.
     */
    private int videoIndex;
    /**
     * Replaced by the serialized list from the extras; it stays empty when the activity starts
     * from a data URI, so the resume lookup and the list navigation do nothing.
     */
    private List<Video> videos = new ArrayList<>();
    private PhoneStateListener phoneStateListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_player);

        // The "video_info" bundle carries the list and the starting index; without it the intent's
        // data URI is played as a single video.
        Bundle extras = getIntent().getBundleExtra("video_info");
        if (extras != null) {
            videos = (List<Video>) extras.getSerializable("video_list");
            videoIndex = extras.getInt("video_index");
            // The index must lie within the list, or get throws before any view is set up.
            mVideoPath = videos.get(videoIndex).getData();
            mVideoTitle = videos.get(videoIndex).getTitle();
            if (mVideoPath != null && !mVideoPath.isEmpty()) {
                // The file path is turned into a content URI, which setupMediaPlayer later uses as
                // the data source.
                mVideoUri = ExtractThumbUtility.getVideoContentUri(this, new File(mVideoPath));
            } else {
                finish();
            }
        } else {
            mVideoUri = getIntent().getData();
        }

        mVideoSurface = (ResizeSurfaceView) findViewById(R.id.videoSurface);
        mContentView = findViewById(R.id.video_container);
        mLoadingView = findViewById(R.id.loading);
        // The player is not created here; it is built when the surface exists, in surfaceCreated.
        mVideoSurface.getHolder().addCallback(this);

        // A tap on the container shows or hides the controller; mController is only built inside
        // setupMediaPlayer.
        mContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mController.toggleControllerView();
            }
        });

        // Call handling is set up immediately only if the permission is already held; otherwise
        // the answer arrives in onRequestPermissionsResult, which then calls initViews.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.READ_PHONE_STATE,
                    "We need 'Phone' permission to pause the video when you make phone calls.",
                    REQUEST_READ_PHONE_STATE_PERMISSION);
        } else {
            initViews();
        }
    }

    @Override
    public void onBackPressed() {
        // While the controller is locked, back presses are swallowed.
        if (mController == null || mController.isLocked()) {
            return;
        }
        // Stores the current position under the video's ID, so that onPrepared can offer to resume
        // the next time this video opens.
        if (videos != null && videoIndex >= 0 && videoIndex < videos.size()) {
            Preferance.setVideoLastPlayTrack(this, mMediaPlayer.getCurrentPosition(), videos.get(videoIndex).get_ID() + "");
        }
        mMediaPlayer.stop();
        mMediaPlayer.release();
        mMediaPlayer = null;
        mController = null;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player if back handling or exit has not already done so; repeat calls do
        // nothing.
        resetPlayer();
        // After the player is released, an interstitial ad is shown through GoogleIntAds.
        GoogleIntAds.getInstance(this);
        GoogleIntAds.showInterstitial();
    }

    /**
     * Builds a fresh player for mVideoUri, prepares it synchronously on the calling thread and
     * attaches it to the surface; playback itself starts in onPrepared.
     */
    private void setupMediaPlayer() {
        // Releases any earlier player first, so switching videos never leaves two players holding
        // decoders.
        resetPlayer();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnVideoSizeChangedListener(this);
        // The controller is built once and attached to the surface container; later calls, such as
        // those from loadVideo, only reset its state.
        if (mController == null) {
            mController = new VideoControllerView.Builder(this, this)
                    .withVideoTitle(mVideoTitle)
                    .withVideoSurfaceView(mVideoSurface)
                    .canControlVolume(true)
                    .canSeekVideo(true)
                    .build((FrameLayout) findViewById(R.id.videoSurfaceContainer));
        } else mController.resetMediaController();
        // The loading view stays visible until onPrepared hides it.
        mLoadingView.setVisibility(View.VISIBLE);

        try {
            // prepare() blocks until the source is ready or throws; each failure is handled by the
            // catch blocks below.
            mMediaPlayer.setDataSource(this, mVideoUri);
            mMediaPlayer.prepare();
            // The prepared listener is attached only after prepare() returns; onPrepared is where
            // playback, orientation and the resume offer are handled.
            mMediaPlayer.setOnPreparedListener(this);
        } catch (IllegalArgumentException e) {
            // Each failure shows the same toast and finishes the activity. Without a controller,
            // surfaceDestroyed releases the unprepared player instead of pausing it.
            e.printStackTrace();
            mMediaPlayer.setDisplay(mVideoSurface.getHolder());
            Toast.makeText(this, "Can't play this video", Toast.LENGTH_SHORT).show();
            mController = null;
            finish();
        } catch (SecurityException e) {
            e.printStackTrace();
            mMediaPlayer.setDisplay(mVideoSurface.getHolder());
            Toast.makeText(this, "Can't play this video", Toast.LENGTH_SHORT).show();
            mController = null;
            finish();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mMediaPlayer.setDisplay(mVideoSurface.getHolder());
            Toast.makeText(this, "Can't play this video", Toast.LENGTH_SHORT).show();
            mController = null;
            finish();
        } catch (IOException e) {
            e.printStackTrace();
            mMediaPlayer.setDisplay(mVideoSurface.getHolder());
            Toast.makeText(this, "Can't play this video", Toast.LENGTH_SHORT).show();
            mController = null;
            finish();
        } catch (NullPointerException e) {
            e.printStackTrace();
            mMediaPlayer.setDisplay(mVideoSurface.getHolder());
            Toast.makeText(this, "Can't play this video", Toast.LENGTH_SHORT).show();
            mController = null;
            finish();
        }
        // The display is attached after the try block, so it runs on the success path and after
        // each failure path alike.
        mMediaPlayer.setDisplay(mVideoSurface.getHolder());
    }

    /**
     * Saves the position of the video that is ending before moving on, so each video keeps its own
     * resume point.
     */
    public void loadNextVideo() {
        if (videos != null && videoIndex >= 0 && videoIndex < videos.size()) {
            Preferance.setVideoLastPlayTrack(this, mMediaPlayer.getCurrentPosition(), videos.get(videoIndex).get_ID() + "");
        }
        if (videoIndex + 1 < videos.size()) {
            videoIndex++;
            loadVideo();
        } else {
            // wrap around to the first video of the list
            videoIndex = -1;
            // The recursive call sees index -1, so the save is skipped and the index moves to 0.
            // Example: with size 3 and index 2, the index becomes -1, then 0, and the first video
            // loads. The size check prevents endless recursion on an empty list.
            if (videos.size() > 0) {
                loadNextVideo();
            }
        }
    }

    public void loadPreviousVideo() {
        // The position is saved under the outgoing video's ID before the index changes.
        if (videos != null && videoIndex >= 0 && videoIndex < videos.size()) {
            Preferance.setVideoLastPlayTrack(this, mMediaPlayer.getCurrentPosition(), videos.get(videoIndex).get_ID() + "");
        }
        // Index 0 wraps to the last video. Example: size 3 gives index 2. With an empty list the
        // index stays -1 and nothing loads.
        if (videoIndex - 1 >= 0) {
            videoIndex--;
            loadVideo();
        } else {
            videoIndex = videos.size() - 1;
            if (videos.size() > 0) {
                loadVideo();
            }
        }
    }

    /**
     * Kept in a field so that the item click listener can dismiss the dialog it belongs to.
     */
    AlertDialog levelDialog;
    /**
     * Maps each dialog row to the player's track index; trackListVideo rebuilds it every time it
     * runs.
     */
    ArrayList<track> arrayListTrack = new ArrayList<track>();

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void trackListVideo()  {
        // Below Lollipop, getSelectedTrack is not available, so 1 is assumed to be the selected
        // track index.
        int selectTrack = 1;
        int selindex = -1;
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            selectTrack = mMediaPlayer.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO);
        }
        arrayListTrack.clear();
        if(mMediaPlayer!=null){
            // customePushEvent is called here only while playing, and in onCancel below only while
            // not playing, so both sides of the dialog use the same controller call.
            if(mMediaPlayer.isPlaying()){
                mController.customePushEvent();
            }
        }
        MediaPlayer.TrackInfo[] trackInfo= mMediaPlayer.getTrackInfo();
        int audiono = 0;
        // Only audio tracks become rows, but each row keeps its index within all tracks. Example:
        // tracks [video, audio, audio] give "Track 1" with ID 1 and "Track 2" with ID 2; if the
        // selected track is 2, selindex becomes 1. selindex stays -1 when no audio track matches,
        // and then no row is checked.
        for (int i = 0; i < trackInfo.length; i++) {
            if (trackInfo[i].getTrackType() ==  MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                if(selectTrack==i){
                    selindex = audiono;
                }
                audiono++;
                track trk=new track();
                trk.setTrackID(i);
                trk.setTrackName("Track "+audiono);
                arrayListTrack.add(trk);
            }
        }
        CharSequence[] trackNames = new CharSequence[arrayListTrack.size()];
        for (int i = 0; i < arrayListTrack.size(); i++) {
        	trackNames[i] = arrayListTrack.get(i).getTrackName();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_DARK) ;
        builder.setTitle("Select audio track");
        // The chosen row's stored track index is passed to selectTrack, and then customeseek is
        // called on the controller.
        builder.setSingleChoiceItems(trackNames, selindex, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                mMediaPlayer.selectTrack(arrayListTrack.get(item).getTrackID());
                mController.customeseek();
                levelDialog.dismiss();
            }

        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(mMediaPlayer!=null){
                    if(!mMediaPlayer.isPlaying()){
                        mController.customePushEvent();
                    }
                }
            }
        });

        levelDialog = builder.create();
        levelDialog.show();
    }

    /**
     * Expects videoIndex to be valid and mController to exist, since setVideoTitle is called on it
     * before setupMediaPlayer replaces the current player.
     */
    private void loadVideo() {

        // Records the video as played in preferences, keyed by its ID.
        Preferance.setIsPlayVideo(this, true, videos.get(videoIndex).get_ID() + "");

        mVideoPath = videos.get(videoIndex).getData();
        mVideoTitle = videos.get(videoIndex).getTitle();
        mVideoUri = ExtractThumbUtility.getVideoContentUri(this, new File(mVideoPath));
        mController.setVideoTitle(mVideoTitle);
        setupMediaPlayer();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves touch handling to the container and the controller views.
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        // Checks the sizes stored by onPrepared rather than this callback's own arguments, so
        // changes reported before preparation are ignored; the size is read back from the player
        // and always fitted with "Fit Screen".
        if (mVideoHeight > 0 && mVideoWidth > 0) {
            mVideoSurface.adjustSize(mContentView.getWidth(), mContentView.getHeight(),
                    mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight(), "Fit Screen");
            mVideoSurface.saveMinMaxVideoSize(mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Uses the device size as the bounds and the surface's current view size as the content
        // size, and keeps the user's chosen mScreenSize mode.
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            mVideoSurface.adjustSize(ScreenUtil.getDeviceWidth(this), ScreenUtil.getDeviceHeight(this),
                    mVideoSurface.getWidth(), mVideoSurface.getHeight(), mScreenSize);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // With no player (the first surface, or one released because mController was null), a full
        // setup runs; otherwise the paused player from surfaceDestroyed is reattached to the new
        // surface and restarted.
        if (mMediaPlayer == null) {
            setupMediaPlayer();
        } else {
            mMediaPlayer.setDisplay(mVideoSurface.getHolder());
            mMediaPlayer.start();
        }
    }

    private void resetPlayer() {
        if (mMediaPlayer != null) {
            // reset() comes before release(), and the field is nulled so that every mMediaPlayer
            // null check sees that no player exists.
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The controller is null only after back was pressed, after a video failed to load, or
        // before setup. In that case the player is released; otherwise it is paused and kept for
        // the next surface.
        if (mController == null) {
            resetPlayer();
        } else {
            if (mMediaPlayer != null) {
                mMediaPlayer.pause();
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {

        // Preparation is done, so the spinner gives way to the surface.
        mLoadingView.setVisibility(View.GONE);
        mVideoSurface.setVisibility(View.VISIBLE);
        mIsComplete = false;
        // Storing the real video size here enables the resize paths, which test for nonzero
        // values.
        mVideoHeight = mediaPlayer.getVideoHeight();
        mVideoWidth = mediaPlayer.getVideoWidth();
        // Orientation follows the aspect ratio. Example: 1920x1080 gives sensor landscape, while
        // 1080x1920 or a square video gives portrait.
        if (mVideoWidth > mVideoHeight)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mMediaPlayer.start();
        // Brings the controller's play/pause display in line with the playback that has just
        // started.
        mController.togglePausePlay();
        mMediaPlayer.setOnCompletionListener(this);
        if (videos != null & videos.size() > 0) {
            long seekValue = Preferance.getVideoLastPlayTrack(this, videos.get(videoIndex).get_ID() + "");
            // A stored position of -1 or 0 means there is no resume point for this video.
            if (seekValue != -1 && seekValue != 0) {
                // offer to resume only for videos of at least 30 minutes
                if (mMediaPlayer.getDuration() >= 30 * 60 * 1000) {
                    // When the "Use by default" box from startOverDialog was checked, the dialog
                    // is skipped and playback continues from the start.
                    if (!Preferance.getAlwaseStartTrack(this)) {
                        mController.customePushEvent();
                        startOverDialog(seekValue);
                    }
                }
            }
        }
        // Counts the audio tracks and passes the count on, so the controller can decide whether to
        // offer the track picker.
        MediaPlayer.TrackInfo[] trackInfo = mMediaPlayer.getTrackInfo();
        int audiono = 0;
        for (int i = 0; i < trackInfo.length; i++) {
            if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                audiono++;
            }
        }
        mController.customeMultiTrackVisiblity(audiono);
    }


    /**
     * Pairs a player track index with the label shown in the track dialog; trackID stays -1 until
     * it is set.
     */
    class track {
        int trackID = -1;
        String trackName = "";

        public int getTrackID() {
            return trackID;
        }

        public void setTrackID(int trackID) {
            this.trackID = trackID;
        }

        public String getTrackName() {
            return trackName;
        }

        public void setTrackName(String trackName) {
            this.trackName = trackName;
        }
    }


    /**
     * Asks whether to resume at seekValue milliseconds, with a checkbox that writes its preference
     * as soon as it changes, whichever button is pressed afterwards.
     */
    public void startOverDialog(final long seekValue) {
        CheckBox chkUseByDefault = new CheckBox(this);
        chkUseByDefault.setText("Use by default");
        chkUseByDefault.setTextColor(Color.WHITE);

        // The unchecked and checked states receive the same tint, so the box looks the same in
        // both states apart from its check mark.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_checked}  // checked
        };
        int[] colors = new int[]{
                Color.parseColor("#cccccc"),
                Color.parseColor("#cccccc")
        };
        CompoundButtonCompat.setButtonTintList(chkUseByDefault, new ColorStateList(states, colors));

        chkUseByDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Preferance.saveAlwaseStartTrack(VideoPlayerActivity.this, true);
                } else {
                    Preferance.saveAlwaseStartTrack(VideoPlayerActivity.this, false);
                }
            }
        });


        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        params.gravity = Gravity.START;
        chkUseByDefault.setLayoutParams(params);
        // Left padding lines the checkbox up with the dialog text; the values are raw pixels, not
        // dp.
        layout.setPadding(55, 10, 10, 10);
        layout.addView(chkUseByDefault);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        alertDialogBuilder.setView(layout);
        alertDialogBuilder.setTitle(videos.get(videoIndex).getTitle());
        alertDialogBuilder.setMessage("Do you wish to resume from where you stopped?");
        // RESUME seeks through the controller to the saved position, while START OVER and cancel
        // both just call customePushEvent.
        alertDialogBuilder.setPositiveButton("RESUME", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                mController.customStartupSeek(seekValue);
            }
        });

        alertDialogBuilder.setNegativeButton("START OVER", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                mController.customePushEvent();
            }
        });

        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mController.customePushEvent();
            }
        });

        alertDialogBuilder.show();

    }

    @Override
    public int getBufferPercentage() {
        // Buffering is not tracked, so the controller always sees 0.
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        // These getters return 0 or false while no player exists, so the controller can poll
        // between videos without failing.
        return mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return mMediaPlayer != null ? mMediaPlayer.getDuration() : 0;
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
    }

    @Override
    public boolean isComplete() {
        return mIsComplete;
    }

    @Override
    public void pause() {
        // Pausing only when playing avoids calling pause() on a player that is already paused or
        // finished.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying())
            mMediaPlayer.pause();
    }

    @Override
    public void seekTo(int position) {
        if (mMediaPlayer != null)
            mMediaPlayer.seekTo(position);
    }

    @Override
    public void start() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
            // Restarting clears the completion flag, so the controller stops treating the video as
            // finished.
            mIsComplete = false;
        }
    }

    @Override
    public boolean isLandscape() {
        // Compares against exact LANDSCAPE. The SENSOR_LANDSCAPE set by onPrepared therefore reads
        // as not landscape, and the first toggle after it sets LANDSCAPE.
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    @Override
    public void toggleRotateScreen() {
        if (isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void changeScreenSize(String screenSize) {
        // The mode is stored so that later configuration changes and zoom calls reuse it.
        mScreenSize = screenSize;
        mVideoSurface.adjustSize(ScreenUtil.getDeviceWidth(this), ScreenUtil.getDeviceHeight(this),
                mVideoWidth, mVideoHeight, mScreenSize);
    }

    @Override
    public void zoomVideo(String pinchStatus) {
        // After zooming, the surface's zoom percentage is shown in the controller, for example
        // "150%".
        mVideoSurface.zoomVideo(ScreenUtil.getDeviceWidth(this), ScreenUtil.getDeviceHeight(this),
                mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight(), mScreenSize, pinchStatus);
        mController.showInfo(mVideoSurface.getZoomPercentage() + "%");
    }

    @Override
    public void exit() {
        // Releases the player before finishing, so the surface callbacks find no player to pause.
        resetPlayer();
        finish();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Marks the video as complete and resets the controller before advancing; the list wraps,
        // so the last video leads back to the first. With an empty list nothing loads and the flag
        // stays set.
        mIsComplete = true;
        mController.resetMediaController();
        loadNextVideo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isInteractive exists from API 20; older versions fall back to isScreenOn.
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        boolean isScreenOn = false;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT_WATCH) {
            isScreenOn = pm.isInteractive(); // check if screen is on
        } else {
            isScreenOn = pm.isScreenOn(); // check if screen is on
        }

        // Pauses only when the screen has gone off; with the screen still on, playback is left as
        // it is.
        if (isScreenOn == false) {
            mMediaPlayer.pause();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Registers the call listener when a result with the phone-permission request code comes
        // back with RESULT_OK.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_READ_PHONE_STATE_PERMISSION) {
            initViews();
        }
    }

    /**
     * Pauses playback when a call rings or is answered.
     */
    void initViews() {
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // Any state other than idle, meaning ringing or off-hook, triggers the controller
                // call, but only while playing.
                if (state != TelephonyManager.CALL_STATE_IDLE && isPlaying()) {
                    mController.customePushEvent();
                }
            }
        };
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A player that is still playing when the activity resumes is paused here; playback starts
        // again through surfaceCreated or the controller.
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
        }
    }

    /**
     * The request code of the READ_PHONE_STATE request below.
     */
    protected static final int REQUEST_READ_PHONE_STATE_PERMISSION = 101;

    @Override
    public void onRequestPermissionsResult(
            final int requestCode,
            @NonNull final String[] permissions,
            @NonNull final int[] grantResults)
    {
        switch (requestCode) {


            case REQUEST_READ_PHONE_STATE_PERMISSION: {
                // Granted: the call listener is registered. Denied: a dialog that cannot be
                // cancelled explains the effect, and Allow asks again only if the permission is
                // still missing.
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    initViews();
                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Permisssion Denied");
                    builder.setMessage("We need 'Phone' permission for automatically video play and pause when you make phone calls. If you deny this then the video is never paused during calls.")
                            .setCancelable(false)
                            .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if (ContextCompat.checkSelfPermission(VideoPlayerActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                                        ActivityCompat.requestPermissions(VideoPlayerActivity.this,
                                                new String[]{Manifest.permission.READ_PHONE_STATE},
                                                REQUEST_READ_PHONE_STATE_PERMISSION);
                                    }
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                // Cancel just closes the dialog, so playback continues without
                                // pausing for calls.
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                break;
            }

            default: {
                // Request codes other than the phone one go to the default handling.
                super.onRequestPermissionsResult(
                        requestCode,
                        permissions,
                        grantResults);
            }
        }
    }


    /**
     * Shows a two-button dialog and keeps it in mAlertDialog; a null listener leaves that button
     * only dismissing the dialog.
     */
    protected void showAlertDialog(
            @Nullable final String title,
            @Nullable final String message,
            @Nullable final DialogInterface.OnClickListener onPositiveButtonClickListener,
            @NonNull final String positiveText,
            @Nullable final DialogInterface.OnClickListener onNegativeButtonClickListener,
            @NonNull final String negativeText) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, onPositiveButtonClickListener);
        builder.setNegativeButton(negativeText, onNegativeButtonClickListener);
        mAlertDialog = builder.show();
    }

    protected void requestPermission(
            final String permission,
            final String rationale,
            final int requestCode)
    {
        // When the system reports that a rationale should be shown, it appears first and the
        // request is made only from its OK button; otherwise the request goes out at once. Either
        // way, the result reaches onRequestPermissionsResult with requestCode.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            showAlertDialog(getString(R.string.permission_title_rationale), rationale,
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialogInterface,
                                int i) {
                            ActivityCompat.requestPermissions(VideoPlayerActivity.this,
                                    new String[]{
                                                permission

                                    }, requestCode);
                        }
                    }, getString(R.string.label_ok), null, getString(R.string.label_cancel));
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            permission
                    }, requestCode);
        }
    }

    /**
     * The last dialog shown by showAlertDialog.
     */
    private AlertDialog mAlertDialog;
}
