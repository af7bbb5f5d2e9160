/*
 * Binds a RecyclerView header row. newInstance looks up four TextViews by id inside the inflated
 * row and hands them to the constructor, which keeps them so the setItemText methods can fill them
 * on each bind without calling findViewById again. Only the second text view also gets a click
 * listener, set together with its text.
 */
package com.weldalia.alg.Adapter.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.weldalia.alg.R;

public class RecyclerHeaderViewHolder extends RecyclerView.ViewHolder {
    static Context appContext;
    private TextView mItemTextView1;
    private TextView mItemTextView2;
    private TextView mItemTextView3;
    private TextView mItemTextView4;

    public RecyclerHeaderViewHolder(View itemView, TextView mTextView, TextView mTextView1, TextView mTextView2
            , TextView mTextView3) {
        super(itemView);
        mItemTextView1 = mTextView;
        mItemTextView2 = mTextView1;
        mItemTextView3 = mTextView2;
        mItemTextView4 = mTextView3;
    }

    /**
     * parent must be the inflated header layout; if it lacks one of these ids, findViewById
     * returns null and the matching setter throws a NullPointerException.
     */
    public static RecyclerHeaderViewHolder newInstance(View parent) {
        TextView mItemTextView1 = (TextView) parent.findViewById(R.id.text);
        TextView mItemTextView2 = (TextView) parent.findViewById(R.id.textReferralCode);
        TextView mItemTextView3 = (TextView) parent.findViewById(R.id.textRefefrdcount);
        TextView mItemTextView4 = (TextView) parent.findViewById(R.id.textRefefreeran);
        return new RecyclerHeaderViewHolder(parent, mItemTextView1, mItemTextView2, mItemTextView3, mItemTextView4);
    }

    public void setItemText1(CharSequence text1) {
        mItemTextView1.setText(text1);
    }

    /**
     * The listener replaces any listener from an earlier bind, so a recycled holder does not keep
     * an old click handler.
     */
    public void setItemText2(CharSequence text2, View.OnClickListener onClickListener) {
        mItemTextView2.setText(text2);
        mItemTextView2.setOnClickListener(onClickListener);
    }

    public void setItemText3(CharSequence text3) {
        mItemTextView3.setText(text3);
    }

    public void setItemText4(CharSequence text4) {
        mItemTextView4.setText(text4);
    }
}
