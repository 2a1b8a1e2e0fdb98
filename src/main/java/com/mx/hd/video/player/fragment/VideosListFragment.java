/*
 * Shows a list of videos, either those fetched for the folder path passed in the arguments or the
 * shared MainActivity.videos list, and lets the user play, inspect or delete them. Touches on the
 * RecyclerView are fed to a gesture detector: a confirmed single tap goes to onClick, and a long
 * press starts a contextual ActionMode for multi-selection. While actionMode is non-null, taps
 * toggle adapter selections instead of playing, and the action mode's menu acts on those selected
 * positions. The back key and the toolbar up button both run onbackCustome. It reads the per-video
 * played flags that playVideo writes, may clear the folder's new flag, and swaps in
 * FoldersFragment.
 */
package com.mx.hd.video.player.fragment;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.hd.video.player.GoogleIntAds;
import com.mx.hd.video.player.MainActivity;
import com.mx.hd.video.player.R;
import com.mx.hd.video.player.Utils.MyRecyclerView;
import com.mx.hd.video.player.Utils.TheUtility;
import com.mx.hd.video.player.Utils.VideosAndFoldersUtility;
import com.mx.hd.video.player.VideoPlayerActivity;
import com.mx.hd.video.player.Widgets.GoogleAds;
import com.mx.hd.video.player.Widgets.Preferance;
import com.mx.hd.video.player.adapter.VideosAdapter;
import com.mx.hd.video.player.gettersetter.Folder;
import com.mx.hd.video.player.gettersetter.Video;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class VideosListFragment extends Fragment implements RecyclerView.OnItemTouchListener, View.OnClickListener, ActionMode.Callback {

    /**
     * Inflated root, kept so playVideo can play the click sound on it.
     */
    private View view;
    private Context context;
    private MyRecyclerView rvVideos;
    private VideosAdapter videosAdapter;
    /**
     * Rows shown by the adapter; every selected or tapped adapter position indexes into this list.
     */
    private List<Video> videos = new ArrayList<>();
    private GestureDetectorCompat gestureDetector;
    /**
     * Non-null only while selection mode is active; set in onLongPress and cleared in
     * onDestroyActionMode, and onClick uses it to choose between selecting and playing.
     */
    private ActionMode actionMode;
    /**
     * Null when the fragment was created without arguments, which means the all-videos list rather
     * than a single folder.
     */
    private Bundle folderArguments;

    GoogleAds googleAds;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        view = inflater.inflate(R.layout.fragment_videos_list, container, false);
        folderArguments = getArguments();
        if (folderArguments != null) {
            // A folder view loads its own list from the folder_path argument instead of reusing
            // the shared list.
            videos = new VideosAndFoldersUtility(getActivity()).fetchVideosByFolder(folderArguments.getString("folder_path"));
        } else {
            videos = MainActivity.videos;
        }

        // initialize videolist adapter and add it to recyclerview
        videosAdapter = new VideosAdapter(context, videos);
        rvVideos = (MyRecyclerView) view.findViewById(R.id.rv_videos);
        googleAds = new GoogleAds(getActivity());

        rvVideos.setAdapter(videosAdapter);

        rvVideos.setLayoutManager(new LinearLayoutManager(context));
        // Registering the fragment as item touch listener routes every touch through
        // onInterceptTouchEvent to the gesture detector.
        rvVideos.addOnItemTouchListener(this);

        gestureDetector = new GestureDetectorCompat(context, new RecyclerViewOnGestureListener());

        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // change up button click listener of the toolbar
        MainActivity.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The up button behaves exactly like the back key, so both paths run the same
                // folder-flag and navigation logic.
                onbackCustome();

            }
        });

        return view;
    }

    @Override
    public void onPause() {
        // Finishing here triggers onDestroyActionMode, so selections are cleared whenever the
        // fragment is paused.
        if (actionMode != null)
            actionMode.finish();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Folder views show the folder_name argument with its first letter capitalised; the
        // all-videos view shows the all_videos string.
        if (folderArguments != null) {
            ((MainActivity) getActivity()).setActionBarTitle(capitalFirstLatter(folderArguments.get("folder_name").toString()));
        }else{
            ((MainActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.all_videos));

        }

        // The root must be focusable and focused, or the key listener below never receives the
        // back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Only the key-up of back is handled; returning true consumes it so the default
                // back handling does not also run.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
                {
                        onbackCustome();


                    return true;
                }
                return false;
            }
        } );

        // Rebinds the rows on resume, for example after returning from the player.
        if (videosAdapter != null)
            videosAdapter.notifyDataSetChanged();
    }

    public static VideosListFragment newInstance() {
        return new VideosListFragment();
    }


    @Override
    public void onClick(View view) {
        // Runs on every confirmed tap, including taps that land outside any row.
        googleAds.caclulateIntersialAds();
        // findChildViewUnder gives null when the tap misses every row, so a null view is ignored.
        if (view != null && view.getId() == R.id.video_item) {
            // getChildAdapterPosition can return -1 for a view without a position; playVideo skips
            // negative indices.
            int currIdx = rvVideos.getChildAdapterPosition(view);
            if (actionMode != null) {
                myToggleSelection(currIdx);
                actionMode.invalidate();
                // Deselecting the last selected row ends selection mode.
                if (videosAdapter.getSelectedItemCount() == 0)
                    actionMode.finish();
            } else {
                playVideo(currIdx);
            }
        }
    }

    private void playVideo(int currIdx) {
        // Requires the fragment to be attached, because startActivity and getActivity need a host.
        if (isAdded() && currIdx >= 0) {
            // On Android 6.0 and above, an app without write-settings permission is sent to the
            // system settings screen for this package and nothing plays; the user must tap the
            // video again afterwards.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // the player needs the write settings permission on Android 6.0 and above
                if (!Settings.System.canWrite(getActivity())) {
                    Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    settingsIntent.setData(Uri.parse("package:com.mx.hd.video.player"));
                    startActivity(settingsIntent);
                    Toast.makeText(context, "Please allow this permission after access video player", Toast.LENGTH_SHORT).show();
                } else {
                    if (view != null) {
                        view.playSoundEffect(SoundEffectConstants.CLICK);
                    }
                    final Intent playVideo = new Intent(getActivity(), VideoPlayerActivity.class);

                    // Rows without a data path are not played.
                    if (videos.get(currIdx).getData() != null) {
                        Bundle b = new Bundle();
                        b.putInt("video_index", currIdx);
                        // The whole list goes to the player together with the tapped index, so the
                        // player gets the list and the position within it.
                        b.putSerializable("video_list", (Serializable) videos);
                        playVideo.putExtra("video_info", b);
                        startActivity(playVideo);
                        // Marks this video id as played; onbackCustome reads these flags to decide
                        // whether the folder has been fully viewed.
                        Preferance.setIsPlayVideo(getActivity(), true, "" + videos.get(currIdx).get_ID());
                    }
                }
            } else {
                // Below Android 6.0 no permission check is made and the video plays directly.
                final Intent playVideo = new Intent(getActivity(), VideoPlayerActivity.class);

                if (videos.get(currIdx).getData() != null) {
                    Bundle b = new Bundle();
                    b.putInt("video_index", currIdx);
                    b.putSerializable("video_list", (Serializable) videos);
                    playVideo.putExtra("video_info", b);
                    startActivity(playVideo);
                    Preferance.setIsPlayVideo(getActivity(), true, "" + videos.get(currIdx).get_ID());
                }
            }
        }
    }

    /**
     * Toggles one position in the adapter and refreshes the action mode title with the new
     * selection count from R.string.selected_count.
     */
    private void myToggleSelection(int idx) {
        videosAdapter.toggleSelection(idx);
        actionMode.setTitle(getString(R.string.selected_count, videosAdapter.getSelectedItemCount()));
    }

    /**********
     * RECYLERVIEW touch events interception
     ***********/

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // The detector only observes; returning false leaves scrolling and other touch handling to
        // the RecyclerView.
        gestureDetector.onTouchEvent(e);

        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallow) {
    }

    /**************
     * ACTIONMODE callback methods
     ****************/
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        // Inflate a menu resource providing context menu items
        MenuInflater inflater = actionMode.getMenuInflater();
        // Returning true lets the action mode start with the inflated menu.
        inflater.inflate(R.menu.menu_cab_videos, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // The first menu item is shown for exactly one selection and hidden for more; with zero
        // selected its visibility is left unchanged.
        if (videosAdapter.getSelectedItemCount() == 1) {
            MenuItem item = menu.getItem(0);
            item.setVisible(true);
        } else if (videosAdapter.getSelectedItemCount() > 1) {
            MenuItem item = menu.getItem(0);
            item.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode actionMode, MenuItem menuItem) {
        // Read once here; the delete dialog's button listener later uses this same captured list.
        final List<Integer> selectedItemPositions = videosAdapter.getSelectedItems();


        switch (menuItem.getItemId()) {
            case R.id.menu_play:
                googleAds.caclulateIntersialAds();
                // Plays the first selected position.
                playVideo(selectedItemPositions.get(0));
                return true;
            case R.id.menu_details:
                googleAds.caclulateIntersialAds();

                // One selection shows full details of that video; several show only their count
                // and combined size.
                if (videosAdapter.getSelectedItemCount() == 1) {
                    View d = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_details_video, null);
                    TextView tvTitle = (TextView) d.findViewById(R.id.video_title);
                    TextView tvName = (TextView) d.findViewById(R.id.video_name);
                    TextView tvPath = (TextView) d.findViewById(R.id.video_path);
                    TextView tvDate = (TextView) d.findViewById(R.id.video_date_added);
                    TextView tvMime = (TextView) d.findViewById(R.id.video_mime);
                    TextView tvResolution = (TextView) d.findViewById(R.id.video_resolution);
                    TextView tvDuration = (TextView) d.findViewById(R.id.video_duration);
                    TextView tvSize = (TextView) d.findViewById(R.id.video_size);
                    Button detailsBtnOk = (Button) d.findViewById(R.id.btn_ok);

                    // With exactly one selection this loop runs once and fills every field from
                    // that video.
                    for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                        int currPos = selectedItemPositions.get(i);
                        tvTitle.setText(videos.get(currPos).getTitle());
                        tvName.setText(videos.get(currPos).getName());
                        tvPath.setText(videos.get(currPos).getData());
                        tvDate.setText(videos.get(currPos).getDateAdded());
                        tvMime.setText(videos.get(currPos).getMime());
                        tvResolution.setText(videos.get(currPos).getResolution());
                        tvDuration.setText(videos.get(currPos).getDuration());
                        tvSize.setText(videos.get(currPos).getSizeReadable());
                    }

                    final Dialog detailsDialog = new Dialog(getActivity());
                    detailsDialog.setContentView(d);
                    detailsDialog.show();


                    detailsBtnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            detailsDialog.dismiss();

                        }
                    });

                } else {
                    View d = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_details_multiple_video, null);
                    TextView tvSize = (TextView) d.findViewById(R.id.video_size);
                    Button detailsBtnOk = (Button) d.findViewById(R.id.btn_ok);
                    TextView tvTotalSelected = (TextView) d.findViewById(R.id.total_selected);
                    // Sizes are summed as a long, e.g. 1500 and 2500 give 4000, then formatted by
                    // humanReadableByteCount.
                    long totalSize = 0;
                    tvTotalSelected.setText(videosAdapter.getSelectedItemCount() + "");

                    for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                        totalSize += videos.get(selectedItemPositions.get(i)).getSize();
                    }

                    tvSize.setText(TheUtility.humanReadableByteCount(totalSize, false));

                    final Dialog detailsDialog = new Dialog(getActivity());
                    detailsDialog.setContentView(d);
                    detailsDialog.show();

                    detailsBtnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            detailsDialog.dismiss();

                        }
                    });
                }
                // Returns false after showing the dialog, unlike the play and delete cases.
                return false;

            case R.id.menu_delete:
                googleAds.caclulateIntersialAds();

                View dView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_delete, null);

                TextView tvMessage = (TextView) dView.findViewById(R.id.message);
                TextView tvDialogTitle = (TextView) dView.findViewById(R.id.title_text);
                tvDialogTitle.setText(getResources().getString(R.string.delete_video));
                tvMessage.setText(getResources().getString(R.string.this_will_delete_video));

                Button deleteBtnOk = (Button) dView.findViewById(R.id.btn_ok);
                Button cancelBtn = (Button) dView.findViewById(R.id.btn_cancel);

                final Dialog deleteDialog = new Dialog(getActivity());
                deleteDialog.setContentView(dView);
                deleteDialog.show();

                deleteBtnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        List<Long> delete_ids = new ArrayList<>();

                        // Walks the selection from its last entry to its first, taking each
                        // video's id before removeItem drops that row; when positions are in
                        // ascending order, each removal leaves the smaller positions still to be
                        // visited unchanged.
                        for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                            int currPos = selectedItemPositions.get(i);
                            delete_ids.add(videos.get(currPos).get_ID());
                            videosAdapter.removeItem(currPos);
                        }


                        // now delete the selected videos in the background
                        new AsyncDeleteVideos().execute(delete_ids);
                        // The dialog closes and the action mode ends right away, without waiting
                        // for the background delete.
                        deleteDialog.dismiss();

                        // Finishing the mode clears selections through onDestroyActionMode.
                        actionMode.finish();
                    }
                });

                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteDialog.dismiss();
                    }
                });


                return true;
            default:
                return false;
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Resetting to null lets taps play again and lets the next long press start a new mode.
        this.actionMode = null;
        videosAdapter.clearSelections();
    }

    /**
     * Deletes the given video ids off the main thread, then asks MainActivity to reload its videos
     * and folders; context must be the hosting MainActivity for the cast in onPostExecute.
     */
    public class AsyncDeleteVideos extends AsyncTask<List<Long>, Void, Void> {

        @Override
        protected void onPreExecute() {
        }


        @SafeVarargs
        @Override
        protected final Void doInBackground(List<Long>... params) {
            // Only the first list argument is used.
            new VideosAndFoldersUtility(context).deleteVideos(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            ((MainActivity) context).loadVideosAndFoldersList(true);
        }
    }

    /*****
     * My implementation of RecyclerView GestureDetector callback
     * including onClick and onLong click
     *****/
    private class RecyclerViewOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // A confirmed single tap, one not followed by a second tap, is forwarded with whatever
            // row lies under it, possibly null.
            onClick(rvVideos.findChildViewUnder(event.getX(), event.getY()));
            return super.onSingleTapConfirmed(event);
        }

        @Override
        public void onLongPress(MotionEvent event) {
            View v = rvVideos.findChildViewUnder(event.getX(), event.getY());
            // A long press starts selection only when no mode is active and a row is under the
            // finger; that row becomes the first selection.
            if (actionMode == null && v != null) {
                actionMode = getActivity().startActionMode(VideosListFragment.this);
                myToggleSelection(rvVideos.getChildAdapterPosition(v));
                super.onLongPress(event);

            }
        }
    }

    /**
     * Upper-cases the first character and keeps the rest, e.g. "movies" becomes "Movies"; an empty
     * string is returned unchanged.
     */
    private String capitalFirstLatter(String text) {
        try {
            if (text.length() > 0) {
                text = text.substring(0, 1).toUpperCase() + text.substring(1);
            }
        } catch (Exception e) {
        }

        return text;

    }


    /**
     * The scan stops at the first video without a played flag; an empty list counts as fully
     * viewed. When every video is played and the fragment has arguments, the folder at
     * folder_position loses its new flag, with Bundle.getInt giving 0 if the key is missing.
     * Navigation then always replaces this fragment with FoldersFragment under the tag "home".
     */
    void onbackCustome(){
        Boolean isAllVideoView=true;
        for(int l = 0; l < videos.size(); l++) {

           Video  video = videos.get(l);

            Boolean isView=Preferance.getIsPalayVideo(getActivity(),""+video.get_ID());
            if(isView==false){
                isAllVideoView=false;
                break;
            }
        }

        // the all videos list has no arguments and no folder to update
        if(isAllVideoView && getArguments() != null){
            int folder_position=getArguments().getInt("folder_position");

            // The index is checked against the shared folders list, so an out-of-range position
            // leaves every folder unchanged.
            if(folder_position>=0 && folder_position<MainActivity.folders.size()) {
                Folder folderItem=MainActivity.folders.get(folder_position);
                folderItem.setNewFolder(false);
                MainActivity.folders.set(folder_position, folderItem);
            }

        }

        Random random = new Random();
        // nextInt(5) returns 0 to 4, so googleAds.intersial() runs on about one back press in
        // five.
        int randomNo = random.nextInt(5);
        if (randomNo == 2) {
            googleAds.intersial();
        }
        GoogleIntAds.getInstance(getActivity());
        GoogleIntAds.showInterstitial();
        getActivity().getFragmentManager().beginTransaction().replace(R.id.flyt_show_frag, FoldersFragment.newInstance(), "home").commit();
    }

}
