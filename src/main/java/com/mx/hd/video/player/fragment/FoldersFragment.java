/*
 * Shows the folders from MainActivity.folders as a list. Touches go through a gesture detector
 * rather than per-row listeners: a single tap opens a VideosListFragment for the folder, and a
 * long press starts a contextual action mode for multi-selection. In that mode, taps toggle rows,
 * and the menu deletes the selected folders on an AsyncTask that then asks MainActivity to reload,
 * or shows their details. Pull-to-refresh refetches videos and folders and refills the list in
 * place. The scroll state is stored in MainActivity.lastscrollingposition when a folder opens and
 * restored when the view state returns.
 */
package com.mx.hd.video.player.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mx.hd.video.player.MainActivity;
import com.mx.hd.video.player.R;
import com.mx.hd.video.player.Utils.MyRecyclerView;
import com.mx.hd.video.player.Utils.TheUtility;
import com.mx.hd.video.player.Utils.VideosAndFoldersUtility;
import com.mx.hd.video.player.Widgets.GoogleAds;
import com.mx.hd.video.player.adapter.FoldersAdapter;
import com.mx.hd.video.player.gettersetter.Folder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class FoldersFragment extends Fragment implements RecyclerView.OnItemTouchListener, View.OnClickListener, ActionMode.Callback,
        SwipeRefreshLayout.OnRefreshListener {
    private MyRecyclerView rvFolders;
    private View view;
    private Context context;
    private FoldersAdapter foldersAdapter;
    /**
     * The adapter receives this same object in onCreateView, so clearing or filling it changes
     * what the adapter shows.
     */
    private List<Folder> folders = new ArrayList<>();
    /**
     * Non-null only while the contextual bar is showing. onClick uses it to choose between
     * toggling a selection and opening the folder.
     */
    private ActionMode actionMode;
    private GestureDetectorCompat gestureDetector;
    private SwipeRefreshLayout swipeRefreshLayout;
    GoogleAds googleAds;
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // lastscrollingposition is set only once a folder has been opened, so it is null when the
        // list is first shown.
        if (MainActivity.lastscrollingposition!=null&&rvFolders!=null){
            rvFolders.getLayoutManager().onRestoreInstanceState(MainActivity.lastscrollingposition);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        view = inflater.inflate(R.layout.fragment_folders, container, false);

        // This is the object handed to the adapter, so removeItem and onRefresh work on what the
        // adapter displays.
        folders = MainActivity.folders;
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        foldersAdapter = new FoldersAdapter(context, folders);
        rvFolders = (MyRecyclerView) view.findViewById(R.id.rv_folders);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);

        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        rvFolders.setLayoutManager(linearLayoutManager);
        rvFolders.setHasFixedSize(true);
        rvFolders.setAdapter(foldersAdapter);
        // Raw touches on the list are fed to gestureDetector, which turns them into confirmed taps
        // and long presses.
        rvFolders.addOnItemTouchListener(this);

        googleAds= new GoogleAds(getActivity()) ;

        gestureDetector = new GestureDetectorCompat(context, new RecyclerViewOnGestureListener());
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Posted to the view's queue, so the spinner is switched off after the layout is attached.
        swipeRefreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                }
        );
        return view;

    }

    @Override
    public void onPause() {
        // Finishing the mode runs onDestroyActionMode, which clears the selection before the
        // fragment leaves the screen.
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.app_name));
    }

    public static FoldersFragment newInstance() {
        return new FoldersFragment();
    }

    @Override
    public void onClick(View v) {

        // v is null when a tap lands outside every row, because findChildViewUnder found nothing
        // there.
        if (v != null)
            v.playSoundEffect(SoundEffectConstants.CLICK);
        googleAds.caclulateIntersialAds();

        if (v != null && (v.getId() == R.id.folder_item)) {
            // This is an adapter position, and it indexes folders because the adapter shares that
            // list.
            int index = rvFolders.getChildAdapterPosition(v);
            if (actionMode != null) {
                myToggleSelection(index);
                // Deselecting the last row closes the contextual bar.
                if (foldersAdapter.getSelectedItemCount() == 0) {
                    actionMode.finish();
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("folder_path", folders.get(index).getPath());
                bundle.putString("folder_name", folders.get(index).getName());
                bundle.putInt("folder_position", index);
                VideosListFragment videosListFragment = new VideosListFragment();
                videosListFragment.setArguments(bundle);

                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction().setCustomAnimations(android.R.animator.fade_in, 0).replace(R.id.flyt_show_frag, videosListFragment, "open_folder");
                // Only a replace made while the back stack is empty adds an entry. While one
                // exists, further replacements are committed without another, so Back returns here
                // in one step.
                if (getFragmentManager().getBackStackEntryCount() > 0)
                    fragmentTransaction.commit();

                else {
                    fragmentTransaction.addToBackStack(null).commit();

                }
                // Saved so that onViewStateRestored can scroll the list back to this spot when the
                // fragment returns.
                MainActivity.lastscrollingposition=rvFolders.getLayoutManager().onSaveInstanceState();
            }


        }

    }

    private void myToggleSelection(int index) {
        foldersAdapter.toggleSelection(index);
        // The title shows the new count; with 3 rows selected, R.string.selected_count is
        // formatted with 3.
        actionMode.setTitle(getString(R.string.selected_count, foldersAdapter.getSelectedItemCount()));
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Returning false lets the event continue to the RecyclerView, so scrolling still works
        // while gestures are observed.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_cab_folders, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // false reports that the menu was not changed.
        return false;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
        // The adapter returns the positions in ascending order. The delete loop below depends on
        // that order.
        final List<Integer> selectedItemPositions = foldersAdapter.getSelectedItems();
        boolean returnValue = true;
        View dialogLayout;
        switch (item.getItemId()) {
            case R.id.menu_delete:
                googleAds.caclulateIntersialAds();

                dialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_delete, null);

                TextView tv_message = (TextView) dialogLayout.findViewById(R.id.message);
                TextView tv_title = (TextView) dialogLayout.findViewById(R.id.title_text);
                tv_title.setText(getResources().getString(R.string.delete_folder));
                tv_message.setText(getResources().getString(R.string.this_will_delete_folder));
                Button deleteBtnOk = (Button) dialogLayout.findViewById(R.id.btn_ok);
                Button btnCancel = (Button) dialogLayout.findViewById(R.id.btn_cancel);
                final Dialog deleteDialog = new Dialog(getActivity());
                deleteDialog.setContentView(dialogLayout);
                deleteDialog.show();
                deleteBtnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<String> folderPaths = new ArrayList<>();

                        // Walks from the highest position down, so each removal shifts only rows
                        // already handled. With [2, 5], removing 5 first leaves index 2 pointing
                        // at the same folder.
                        for (int i = (selectedItemPositions.size() - 1); i >= 0; i--) {
                            int currPos = selectedItemPositions.get(i);
                            folderPaths.add(folders.get(currPos).getPath());

                            foldersAdapter.removeItem(currPos);
                        }

                        // The rows are already gone from the list; deleting the folders from
                        // storage runs off the UI thread with the collected paths.
                        new AsyncDeleteFolders().execute(folderPaths);
                        deleteDialog.dismiss();
                        // Ending the mode clears the selection through onDestroyActionMode.
                        mode.finish();

                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                    }
                });
                returnValue = true;
                break;
            case R.id.menu_details:
                googleAds.caclulateIntersialAds();

                // With exactly one row selected, shows that folder's name, path, video count and
                // size. Otherwise shows how many folders are selected and their summed size.
                if (foldersAdapter.getSelectedItemCount() == 1) {
                    dialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_details_folder, null);
                    TextView text_view_name = (TextView) dialogLayout.findViewById(R.id.folder_name);
                    TextView text_view_path = (TextView) dialogLayout.findViewById(R.id.folder_path);
                    TextView text_view_number = (TextView) dialogLayout.findViewById(R.id.total_videos);
                    TextView text_view_size = (TextView) dialogLayout.findViewById(R.id.size);
                    Button btnOk = (Button) dialogLayout.findViewById(R.id.btn_ok);

                    // With a single selection this loop runs once and fills the fields from that
                    // folder.
                    for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                        int currPos = selectedItemPositions.get(i);

                        text_view_name.setText(folders.get(currPos).getName());
                        text_view_path.setText(folders.get(currPos).getPath());
                        // Locale.US keeps the digits in ASCII whatever the device locale is.
                        text_view_number.setText(String.format(Locale.US, "%d", folders.get(currPos).getTotalVideos()));
                        text_view_size.setText(TheUtility.humanReadableByteCount(folders.get(currPos).getTotalSize(), false));
                    }
                    final Dialog detailsDialog = new Dialog(getActivity());
                    detailsDialog.setContentView(dialogLayout);
                    detailsDialog.show();

                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            detailsDialog.dismiss();
                        }
                    });
                } else {
                    dialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_details_multiple_folder, null);
                    TextView text_view_size = (TextView) dialogLayout.findViewById(R.id.video_size);
                    Button btnOk = (Button) dialogLayout.findViewById(R.id.btn_ok);
                    TextView text_view_total_selected = (TextView) dialogLayout.findViewById(R.id.total_selected);
                    text_view_total_selected.setText("" + foldersAdapter.getSelectedItemCount());
                    // long, so that summing many folder sizes in bytes stays within range.
                    long totalSize = 0;

                    for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                        totalSize = totalSize + folders.get(selectedItemPositions.get(i)).getTotalSize();
                    }
                    text_view_size.setText(TheUtility.humanReadableByteCount(totalSize, false));

                    final Dialog detailsDialog = new Dialog(getActivity());
                    detailsDialog.setContentView(dialogLayout);
                    detailsDialog.show();

                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            detailsDialog.dismiss();
                        }
                    });
                }
                // falls through: the details action reports itself as not handled
            default:
                returnValue = false;
                break;
        }

        return returnValue;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Cleared first, so the next tap or long press sees no action mode.
        actionMode = null;
        foldersAdapter.clearSelections();
    }

    @Override
    public void onRefresh() {

        // Empties the list the adapter displays before the new fetch.
        folders.clear();

        VideosAndFoldersUtility videosAndFoldersUtility = new VideosAndFoldersUtility(getActivity());

        // Both fetches run here, one after the other, on the thread that delivered the refresh
        // callback.
        MainActivity.videos = videosAndFoldersUtility.fetchAllVideos();

        MainActivity.folders = videosAndFoldersUtility.fetchAllFolders();

        List<String> folderPaths=new ArrayList<String>();
        // Runs AsyncDeleteFolders with no paths. Its onPostExecute then asks MainActivity to
        // reload and switches the spinner off.
        new AsyncDeleteFolders().execute(folderPaths);
        swipeRefreshLayout.setRefreshing(true);
        // MainActivity.folders now holds a new object, so the new folders are copied into the list
        // the adapter still holds.
        folders.addAll(MainActivity.folders);
        foldersAdapter.notifyDataSetChanged();
        // Sorts the shared list in place by FolderNameComparator's order.
        Collections.sort(folders, new FolderNameComparator());

    }

    private class RecyclerViewOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Sends the confirmed single tap to onClick with the row under the finger, or with
            // null if there is none.
            FoldersFragment.this.onClick(FoldersFragment.this.rvFolders.findChildViewUnder(e.getX(), e.getY()));
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            View view = FoldersFragment.this.rvFolders.findChildViewUnder(e.getX(), e.getY());
            // Only a long press made outside action mode starts it. Later long presses are ignored
            // until the mode ends.
            if (actionMode == null && view != null) {
                actionMode = getActivity().startActionMode(FoldersFragment.this);
                myToggleSelection(rvFolders.getChildAdapterPosition(view));
                super.onLongPress(e);

            }
        }
    }

    /**
     * Called with one list of paths, and only folderPaths[0] is read.
     */
    public class AsyncDeleteFolders extends AsyncTask<List<String>, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            swipeRefreshLayout.setRefreshing(false);
        }

        @SafeVarargs
        @Override
        protected final Void doInBackground(List<String>... folderPaths) {
            // context is the activity captured in onCreateView.
            new VideosAndFoldersUtility(context).deleteFolders(folderPaths[0]);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            ((MainActivity) context).loadVideosAndFoldersList(true);

            // Turns the spinner off after the reload request, which ends a pull-to-refresh.
            swipeRefreshLayout.setRefreshing(false);

        }
    }
    class FolderNameComparator implements Comparator<Folder> {
        @Override
        public int compare(Folder left, Folder right) {
            // String.compareTo is case-sensitive, so uppercase letters sort before lowercase and
            // "Zoo" precedes "apple".
            return left.getName().compareTo(right.getName());
        }
    }
}
