/*
 * A vertical LinearLayout filled from a layout resource and inserted into a RecyclerView's parent
 * just ahead of it.
 */
package com.weldalia.alg.Utility;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/** a header inflated from a layout that stands above a RecyclerView */
public class RecyclerViewHeader extends LinearLayout {

    public RecyclerViewHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public static RecyclerViewHeader fromXml(Context context, int layoutId) {
        RecyclerViewHeader header = new RecyclerViewHeader(context);
        // Inflating with the header as the parent makes the layout's views its children.
        View.inflate(context, layoutId, header);
        return header;
    }

    public void attachTo(RecyclerView recycler) {
        ViewGroup parent = (ViewGroup) recycler.getParent();
        // Inserting at the recycler's own index pushes the recycler one slot down, so the header
        // comes first. The recycler's parent has to be a ViewGroup.
        parent.addView(this, parent.indexOfChild(recycler),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
