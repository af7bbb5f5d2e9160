/*
 * Holds one list row made of a name label and an icon, found once by id in newInstance and reused
 * each time the row is bound.
 */
package com.weldalia.alg.Adapter.viewholder;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldalia.alg.R;

public class RecyclerItemViewHolder extends RecyclerView.ViewHolder {
    private final TextView mItemTextView;
    ImageView Imageview;

    public RecyclerItemViewHolder(View parent, TextView itemTextView, ImageView image) {
        super(parent);
        mItemTextView = itemTextView;
        Imageview = image;
    }

    public static RecyclerItemViewHolder newInstance(View parent) {
        TextView itemTextView = (TextView) parent.findViewById(R.id.txtAppname);
        ImageView imageview = (ImageView) parent.findViewById(R.id.addIcon);
        return new RecyclerItemViewHolder(parent, itemTextView, imageview);
    }

    public void setItemText(CharSequence text) {
        mItemTextView.setText(text);
    }

    /**
     * Stores the adapter position as the icon's tag, so one shared listener can read view.getTag()
     * as an Integer to tell which row was tapped; each bind overwrites the tag, keeping it right
     * after recycling.
     */
    public void setImageview(Drawable icon, View.OnClickListener listener, int position) {
        Imageview.setImageDrawable(icon);
        Imageview.setOnClickListener(listener);
        Imageview.setTag(position);
    }
}
