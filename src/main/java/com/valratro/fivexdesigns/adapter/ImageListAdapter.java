/*
 * Shows a list of image uris as square ImageViews of a fixed size, loaded by the given
 * ImageLoader. setItems swaps the whole list and redraws it. Each bound view carries its uri as
 * its tag, and a click reports the holder's current position to the one listener, if one is set.
 */
package com.valratro.fivexdesigns.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/** A row of pictures; each item view carries its uri as its tag. */
public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    private final Context context;
    private final ImageLoader imageLoader;
    /**
     * Starts empty so getItemCount works before setItems is called; setItems keeps the list it is
     * given rather than a copy.
     */
    private List<String> items = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public ImageListAdapter(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    public void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Cells are 64 dp square: 192 px on a 3x screen, with a sixteenth of that, 12 px, of
        // padding on each side.
        int size = (int) (64 * context.getResources().getDisplayMetrics().density);
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        imageView.setPadding(size / 16, size / 16, size / 16, size / 16);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        String uri = items.get(position);
        holder.itemView.setTag(uri);
        imageLoader.displayImage(uri, (ImageView) holder.itemView);
        // A new click listener is set on every bind, so a recycled view never reports the item it
        // showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    // The position is read at click time, so it follows moves made after binding;
                    // it can be NO_POSITION, -1, while the item is being removed.
                    onItemClickListener.onItemClick(holder.getAdapterPosition(), view);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
