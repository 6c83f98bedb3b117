/*
 * An ImageListAdapter that hands each item click on to an OnBrushClickListener, with the same
 * position and view.
 */
package com.valratro.fivexdesigns.adapter;

import android.content.Context;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

/** The row of magic brushes: an image list whose clicks pick a brush. */
public class BrushListAdapter extends ImageListAdapter {

    public interface OnBrushClickListener {
        void onBrushClick(int position, View view);
    }

    public BrushListAdapter(Context context, ImageLoader imageLoader) {
        super(context, imageLoader);
    }

    /**
     * Goes through the single item-listener slot, so it replaces any item listener set before.
     */
    public void setOnBrushClickListener(final OnBrushClickListener listener) {
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                listener.onBrushClick(position, view);
            }
        });
    }
}
