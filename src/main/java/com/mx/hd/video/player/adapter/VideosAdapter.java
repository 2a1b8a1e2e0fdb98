/*
 * Binds each Video of the list to a video_item row showing its title and duration, and keeps a set
 * of selected positions that colours the rows and that callers read back to act on the chosen
 * videos. toggleSelection and clearSelections change that set and ask the RecyclerView to rebind,
 * so onBindViewHolder is where a selection becomes visible; removeItem drops a row and animates
 * its removal.
 */
package com.mx.hd.video.player.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mx.hd.video.player.R;
import com.mx.hd.video.player.gettersetter.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * Works like FoldersAdapter: the caller's list is used directly and selection is kept by adapter
 * position.
 */
public class VideosAdapter extends RecyclerView.Adapter<VideosAdapter.VideoViewHolder> {
    private Context context;
    private List<Video> videos;
    /**
     * Holds only selected positions, each as a true key; unselected ones are deleted rather than
     * set false, so size() is the selection count.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();

    public VideosAdapter(Context context, List<Video> objects) {
        this.context = context;
        this.videos = objects;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public void onBindViewHolder(VideoViewHolder videoViewHolder, int position) {
        Video video = videos.get(position);
        videoViewHolder.tvVideoTitle.setText(video.getTitle());
        videoViewHolder.tvVideoDuration.setText(video.getDuration());
        // Both branches set a background because holders are recycled: without the else, a row
        // reused at another position would keep the selected look.
        if (selectedItems.get(position, false)) {
            videoViewHolder.itemView.setBackgroundResource(R.drawable.selected_item);
        } else {
            videoViewHolder.itemView.setBackgroundResource(R.color.back);
        }
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is still
        // passed so the layout's own size parameters apply.
        return new VideoViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.video_item, viewGroup, false));
    }

    public void removeItem(int position) {
        videos.remove(position);
        notifyItemRemoved(position);
    }

    public void toggleSelection(int pos) {
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        } else {
            selectedItems.put(pos, true);
        }
        // Rebinds just this row, so onBindViewHolder picks the new background.
        notifyItemChanged(pos);
    }

    public void clearSelections() {
        selectedItems.clear();
        // Any row may have been selected, so all of them are rebound.
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    public List<Integer> getSelectedItems() {
        List<Integer> items = new ArrayList<>(selectedItems.size());
        // Keys come out in ascending order, so selecting 3 and then 1 yields [1, 3].
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    static class VideoViewHolder extends RecyclerView.ViewHolder {

        TextView tvVideoTitle;
        TextView tvVideoDuration;

        VideoViewHolder(View v) {
            super(v);
            tvVideoTitle = (TextView) v.findViewById(R.id.tv_video_title);
            tvVideoDuration = (TextView) v.findViewById(R.id.tv_video_duration);
        }
    }
}
