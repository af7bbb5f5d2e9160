/*
 * Shows a support conversation held as a LinkedList of JSON objects. Each row is inflated from
 * support_item once, with its child views cached in a ViewHolder stored as the tag. Position 0 is
 * treated as the opening message and shows only the main block; every later position hides it and
 * shows the message and user blocks, filled from the "massage" and "content" keys.
 */
package com.weldalia.alg.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.weldalia.alg.R;
import com.weldalia.alg.Utility.MyTextView;

import java.util.LinkedList;

import org.json.JSONObject;

public class SupportAdapter extends ArrayAdapter<JSONObject> {

    AQuery aq;
    private LinkedList<JSONObject> listsupport;
    boolean flag = true;
    private Context mContext;

    public SupportAdapter(Context appContext, LinkedList<JSONObject> supportlist) {
        super(appContext, R.layout.support_item, supportlist);
        mContext = appContext;
        this.listsupport = supportlist;

    }


    public int getCount() {
        // Counts the caller's list directly, so it tracks changes made to that list after
        // construction.
        return listsupport.size();
    }


    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;

        LayoutInflater info = (LayoutInflater) mContext.getSystemService(Context.

                LAYOUT_INFLATER_SERVICE);


        // Inflation and lookups run only when no recycled row is passed in.
        if (view == null) {
            view = info.inflate(R.layout.support_item, null);
            holder = new ViewHolder();

            holder.main_layout = (RelativeLayout) view.findViewById(R.id.main);
            holder.msg_layout = (RelativeLayout) view.findViewById(R.id.msg_layout);
            holder.user_layout = (RelativeLayout) view.findViewById(R.id.your_layout);
            holder.starttext = (MyTextView) view.findViewById(R.id.maintext);
            holder.msgtext = (MyTextView) view.findViewById(R.id.msg);
            holder.usertext = (MyTextView) view.findViewById(R.id.text_edt);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        try {
            JSONObject map = null;


            map = listsupport.get(position);

            // The choice depends on position, not on record content: whichever record sits first
            // is shown as the opening message. Both branches set all three visibilities, so a
            // recycled row never keeps the other branch's layout.
            if (position == 0) {
                holder.msg_layout.setVisibility(View.GONE);
                holder.user_layout.setVisibility(View.GONE);
                holder.main_layout.setVisibility(View.VISIBLE);
                holder.starttext.setText(map.getString("massage"));
            } else {
                holder.main_layout.setVisibility(View.GONE);
                holder.msg_layout.setVisibility(View.VISIBLE);
                holder.user_layout.setVisibility(View.VISIBLE);
                holder.msgtext.setText(map.getString("massage"));
                // A record without "content" throws after msgtext is set; the catch logs it and
                // usertext keeps the text from the row's earlier record.
                holder.usertext.setText(map.getString("content"));


            }


        } catch (Exception e) {
            e.printStackTrace();
        }


        return view;
    }


    private class ViewHolder {
        public MyTextView starttext, msgtext, usertext;
        public RelativeLayout main_layout, user_layout, msg_layout;

    }


}
