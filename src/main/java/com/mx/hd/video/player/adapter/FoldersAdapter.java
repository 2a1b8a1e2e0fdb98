/*
 * Binds a list of Folder items into RecyclerView rows that show a name, a video count, a "new"
 * badge and a selection background. The list is held by reference, so removeItem also changes the
 * caller's list. Selection is tracked by adapter position. toggleSelection flips one position and
 * redraws that row. onBindViewHolder reads the selection to pick the background. getSelectedItems
 * hands the positions back in ascending order for bulk actions.
 */
package com.mx.hd.video.player.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.hd.video.player.R;
import com.mx.hd.video.player.gettersetter.Folder;

import java.util.ArrayList;
import java.util.List;

public class FoldersAdapter extends RecyclerView.Adapter<FoldersAdapter.FolderViewHolder> {
    private Context context;
    private List<Folder> folders;
    /**
     * Stores only positions that are currently selected. Unselected ones are deleted rather than
     * set to false, so size() equals the selected count.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();


    public FoldersAdapter(Context context, List<Folder> objects) {
        this.context = context;
        this.folders = objects;
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    @Override
    public void onBindViewHolder(FolderViewHolder folderViewHolder, int position) {

        Folder folder = folders.get(position);

        // A folder whose name is exactly "0" is labelled Internal Storage instead of by its name.
        if (folder.getName().equals("0")) {
            folderViewHolder.tvFolderName.setText("Internal Storage");
        } else {
            folderViewHolder.tvFolderName.setText(capitalFirstLatter(folder.getName()));
        }

        // Zero and one both take the singular: 0 gives "0 Video", 1 gives "1 Video", 2 gives "2
        // Videos".
        if (folder.getTotalVideos() <= 1) {
            folderViewHolder.tvTotalVideos.setText(folder.getTotalVideos() + " Video");
        } else {
            folderViewHolder.tvTotalVideos.setText(folder.getTotalVideos() + " Videos");
        }
        // Both branches set the background, so a recycled holder never keeps the previous row's
        // highlight.
        if (selectedItems.get(position, false)) {
            folderViewHolder.setItemActivated();
        } else {
            folderViewHolder.setItemDeactivated();
        }
        if (folder.getNewFolder()) {
            folderViewHolder.tv_folder_new.setVisibility(View.VISIBLE);
        } else {
            folderViewHolder.tv_folder_new.setVisibility(View.GONE);
        }

    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        return new FolderViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.folder_item, viewGroup, false));


    }

    /**
     * Removes the item from the shared list and animates only that row. Rows after it each move up
     * by one position.
     */
    public void removeItem(int position) {
        folders.remove(position);
        notifyItemRemoved(position);
    }

    public void toggleSelection(int pos) {

        // Deleting instead of storing false keeps size() equal to the number of selected rows.
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        } else {
            selectedItems.put(pos, true);
        }

        notifyItemChanged(pos);
    }

    public void clearSelections() {
        selectedItems.clear();
        // Every row is rebound, because any of them may have been highlighted.
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    public List<Integer> getSelectedItems() {
        List<Integer> items =
                new ArrayList<>(selectedItems.size());
        // keyAt walks keys in ascending order, so selecting 5 and then 2 returns [2, 5].
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    /**
     * Looks up the row's views once per inflation, so binding does no findViewById calls.
     */
    static class FolderViewHolder extends RecyclerView.ViewHolder {

        TextView tvFolderName;
        TextView tvTotalVideos;
        ImageView tv_folder_new;
        RelativeLayout rlytFolderItemLayout;

        FolderViewHolder(View v) {
            super(v);
            rlytFolderItemLayout = (RelativeLayout) v.findViewById(R.id.folder_item_layout);
            tvFolderName = (TextView) v.findViewById(R.id.tv_folder_name);
            tvTotalVideos = (TextView) v.findViewById(R.id.tv_total_videos);
            tv_folder_new = (ImageView) v.findViewById(R.id.tv_folder_new);
        }

        public void setItemActivated() {
            rlytFolderItemLayout.setBackgroundResource(R.drawable.selected_item);
        }


        public void setItemDeactivated() {
            rlytFolderItemLayout.setBackgroundResource(R.color.back);
        }
    }
    /**
     * Upper-cases only the first character: "movies" becomes "Movies". An empty string comes back
     * unchanged. For null, the exception is swallowed and null is returned.
     */
    private String capitalFirstLatter(String str) {
        try {
            if (str.length() > 0) {

                str = str.substring(0, 1).toUpperCase() + str.substring(1);
            }
        }catch (Exception e){

        }
           return str;

    }
}
