/*
 * Shows the downloads of one track type as rows. The background marks the playing file, matched by
 * path, or a just-added one. The delete option tells the listener and then removes the row.
 * onItemClick, called by the owner, toggles audio playback or opens a video. setPlaying records
 * the current path and redraws every row.
 */
package com.privotro.world;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The rows of a downloads drawer: the title, marked while its file plays, and the delete option.
 */
public class ItemListAdapter extends ArrayAdapter<ListItem> {

    private final ItemListener listener;
    private final int track;
    /**
     * Null when nothing plays; compared with ListItem.path.
     */
    private String playingPath;

    public ItemListAdapter(Context context, List<ListItem> items, ItemListener listener, int track) {
        super(context, R.layout.gdtyvmxkqwos, items);
        this.listener = listener;
        this.track = track;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused, so the background and the delete listener are set again on
        // every call.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.gdtyvmxkqwos, parent, false);
        final ListItem item = getItem(position);
        TextView title = (TextView) view.findViewById(R.id.jZkCwAfHgIlE);
        title.setText(item.title);
        // Playing outranks justAdded, so a new item that is playing shows the playing colour.
        view.setBackgroundColor(isPlaying(item) ? 0xFFFFE0B2 : item.justAdded ? 0xFFE3F2FD : 0xFFFFFFFF);
        view.findViewById(R.id.kAlDxBgIhJmF).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deselecting first stops the playing file before the listener handles the delete
                // and the row is removed.
                if (isPlaying(item)) {
                    listener.onItemDeselected(item);
                }
                listener.onOptionZeroClicked(item, track);
                // ArrayAdapter.remove drops the first equal element from the list and redraws.
                remove(item);
            }
        });
        return view;
    }

    /** A tap plays or stops an audio file, and opens a video file. */
    public void onItemClick(ListItem item) {
        // Track 1 ignores the playing state and always opens the item.
        if (track == 1) {
            listener.onItemTapped(item);
        } else if (isPlaying(item)) {
            listener.onItemDeselected(item);
        } else {
            listener.onItemReselected(item);
        }
    }

    boolean isPlaying(ListItem item) {
        // item.path must not be null; a null playingPath matches no row.
        return item.path.equals(playingPath);
    }

    public void setPlaying(String path) {
        playingPath = path;
        notifyDataSetChanged();
    }

    public interface ItemListener {
        void onOptionZeroClicked(ListItem item, int track);
        void onItemReselected(ListItem item);
        void onItemDeselected(ListItem item);
        void onItemTapped(ListItem item);
    }
}
