/*
 * Binds a list of CardItem to card views and hands taps on a card and its three option buttons to
 * a CardListener, with the item at the tapped position. The list passed in is kept and changed in
 * place by replaceItems, appendItems and clearItems. Update methods find an item by id or source
 * key, write its fields and redraw only that card. AdapterRefreshTask reads items through
 * getItemCount and getItem.
 */
package com.privotro.world;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The cards of the list: title, subtitle, cover, a note, a progress bar per track and the three
 * options, each handed to the CardListener.
 */
public class CardListAdapter extends RecyclerView.Adapter<CardListAdapter.CardHolder> {

    private final List<CardItem> items;
    private final Context context;
    private final CardListener listener;

    public CardListAdapter(List<CardItem> items, Context context, CardListener listener, boolean singlePane) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Non-static, so onClick can read the adapter's items and listener.
     */
    class CardHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title, subtitle, note;
        final ImageView cover;
        final ProgressBar firstProgress, secondProgress;

        CardHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.aQbTnRwYxZcV);
            subtitle = (TextView) view.findViewById(R.id.bRcUoSxZyAdW);
            note = (TextView) view.findViewById(R.id.dTeWqUzBaCfY);
            cover = (ImageView) view.findViewById(R.id.cSdVpTyAzBeX);
            firstProgress = (ProgressBar) view.findViewById(R.id.eUfXrVaCbDgZ);
            secondProgress = (ProgressBar) view.findViewById(R.id.fVgYsWbDcEhA);
            // The font is looked up for every holder created. A null typeface leaves the layout's
            // default font on the title.
            Typeface typeface = TypefaceCache.loadTypeface(context, StringLookup.lookup(context, R.string.fKrWpZsLqTnB));
            if (typeface != null) {
                title.setTypeface(typeface);
            }
            // The card and its three buttons share this one listener; onClick tells them apart by
            // view id.
            view.setOnClickListener(this);
            view.findViewById(R.id.gWhZtXcEdFiB).setOnClickListener(this);
            view.findViewById(R.id.hXiAuYdFeGjC).setOnClickListener(this);
            view.findViewById(R.id.iYjBvZeGfHkD).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // A holder whose item was removed, or not yet laid out, reports NO_POSITION. The tap
            // is dropped instead of indexing the list with -1.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            CardItem item = items.get(position);
            if (view.getId() == R.id.gWhZtXcEdFiB) {
                listener.onOptionOneClicked(item);
            } else if (view.getId() == R.id.hXiAuYdFeGjC) {
                listener.onOptionTwoClicked(item);
            } else if (view.getId() == R.id.iYjBvZeGfHkD) {
                listener.onOptionFourClicked(item);
            } else {
                // Any other id, which here means the card itself, selects the item.
                listener.onItemSelected(item);
            }
        }
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pxhwnqzrtkbe, parent, false));
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        CardItem item = items.get(position);
        holder.title.setText(item.title);
        holder.subtitle.setText(item.subtitle);
        String note = item.statusText;
        // An explicit statusText wins. Otherwise, when isFirstDownloading is true the first string
        // shows; when only isSecondDownloading is true the second shows; when neither is true the
        // note is set to null.
        if (note == null && (item.isFirstDownloading() || item.isSecondDownloading())) {
            note = StringLookup.lookup(context, item.isFirstDownloading() ? R.string.eErrzbQeGODX : R.string.yTzqpxHLCVVr);
        }
        holder.note.setText(note);
        holder.firstProgress.setProgress(item.firstProgress);
        holder.secondProgress.setProgress(item.secondProgress);
        // playing cards stand out, loading ones less
        holder.itemView.setBackgroundColor(item.playState == 2 ? 0xFFFFE0B2 : item.playState == 1 ? 0xFFEEEEEE : 0xFFFFFFFF);
        // A null or empty cover starts no load. The tag groups these requests in Picasso, which
        // can pause, resume or cancel requests by tag.
        if (item.cover != null && item.cover.length() > 0) {
            ImageLoaderHolder.get(context).load(item.cover).tag(StringLookup.lookup(context, R.string.RethUkWQRyoQ))
                    .into(holder.cover);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public CardItem getItem(int position) {
        return items.get(position);
    }

    public void replaceItems(List<CardItem> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void appendItems(List<CardItem> newItems) {
        int start = items.size();
        items.addAll(newItems);
        // Only the new range is announced: with 10 items and 5 new ones, positions 10 to 14 are
        // inserted and existing cards are not rebound.
        notifyItemRangeInserted(start, newItems.size());
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Linear scan that returns the first match or null. Because ids wrap after 999, with more
     * items the first card holding an id is the one found.
     */
    public CardItem findItemById(int id) {
        for (CardItem item : items) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    private void changed(CardItem item) {
        // indexOf uses equals, which CardItem does not override, so the position is found by
        // identity.
        notifyItemChanged(items.indexOf(item));
    }

    /** playState: 0 idle, 1 loading, 2 playing. */
    public void setItemPlayState(int id, int playState) {
        CardItem item = findItemById(id);
        if (item != null) {
            item.playState = playState;
            changed(item);
        }
    }

    public void setItemStatus(int id, int status, int track) {
        CardItem item = findItemById(id);
        if (item != null) {
            setStatus(item, status, track);
        }
    }

    public void setItemStatusByKey(String key, int status, int track) {
        // Goes over a snapshot of the list and updates every card whose sourceId equals the key,
        // not only the first.
        for (CardItem item : new ArrayList<>(items)) {
            if (item.sourceId.equals(key)) {
                setStatus(item, status, track);
            }
        }
    }

    /** Status 0 resets the track: no download known, no file. */
    private void setStatus(CardItem item, int status, int track) {
        // Track 0 writes the first status and any other value the second.
        if (track == 0) {
            item.firstStatus = status;
        } else {
            item.secondStatus = status;
        }
        // Status 0 also clears statusText, which the tracks share. The note then falls back to the
        // other track's downloading text, if that track is still flagged.
        if (status == 0) {
            item.setFile(null, track);
            if (track == 0) {
                item.firstDownloading = false;
            } else {
                item.secondDownloading = false;
            }
            item.statusText = null;
        }
        changed(item);
    }

    public void setItemNote(int id, String note) {
        CardItem item = findItemById(id);
        if (item != null) {
            item.statusText = note;
            changed(item);
        }
    }

    public void setItemProgress(int id, int progress, int track) {
        CardItem item = findItemById(id);
        if (item != null) {
            if (track == 0) {
                // Stored as given; ProgressBar.setProgress clamps the value to its range when the
                // card is bound.
                item.firstProgress = progress;
            } else {
                item.secondProgress = progress;
            }
            changed(item);
        }
    }

    /**
     * Each callback receives the CardItem found at the tapped position when the tap happens.
     */
    public interface CardListener {
        void onItemSelected(CardItem item);
        void onOptionOneClicked(CardItem item);
        void onOptionTwoClicked(CardItem item);
        void onOptionFourClicked(CardItem item);
    }
}
