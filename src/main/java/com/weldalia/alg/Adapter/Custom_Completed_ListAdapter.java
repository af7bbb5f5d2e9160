/*
 * Binds completed offers from a LinkedList of JSONObjects to rows that show name, detail, amount
 * and logo, reusing recycled rows through a ViewHolder kept in the view tag. Each bind attaches a
 * button listener. A click saves the offer id to shared preferences, then opens CompleteDetails
 * for a result with request code 10, passing the row position and the whole JSON as string extras.
 */
package com.weldalia.alg.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.weldalia.alg.CompleteDetails;
import com.weldalia.alg.Constantkye.Constant;
import com.weldalia.alg.R;
import com.weldalia.alg.Utility.MyTextView;
import com.weldalia.alg.Utility.Utility;

import java.util.LinkedList;

import org.json.JSONObject;

public class Custom_Completed_ListAdapter extends ArrayAdapter<JSONObject> {

    MyTextView name, detail;
    ImageView logo;
    AQuery aq;
    /**
     * The same list object given to ArrayAdapter; getCount and getView both read it.
     */
    private LinkedList<JSONObject> listcompleted;
    private Context mContext;

    public Custom_Completed_ListAdapter(Context appContext, LinkedList<JSONObject> list_completed) {
        super(appContext, R.layout.completed_list_item, list_completed);
        mContext = appContext;
        listcompleted = list_completed;
    }

    @Override
    public int getCount() {
        return listcompleted.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;
        // Inflates a row and caches its child views only when there is nothing to recycle.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.completed_list_item, null, true);
            holder = new ViewHolder();
            holder.image_logo = (ImageView) convertView.findViewById(R.id.logo_pic_completed);
            holder.app_name = (MyTextView) convertView.findViewById(R.id.offer_name_completed);
            holder.details = (MyTextView) convertView.findViewById(R.id.details_completed);
            holder.amount = (MyTextView) convertView.findViewById(R.id.box_rs_completed);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A missing key is printed and skipped. Fields are set in order, so a failure partway
        // leaves the later fields showing the recycled row's values.
        try {
            final JSONObject data = listcompleted.get(position);
            AQuery aq = new AQuery(mContext);
            holder.app_name.setText(data.getString("name"));
            holder.details.setText(data.getString("detail"));
            // offeramount is shown as given, not added to a duration amount as the other offer
            // lists do.
            holder.amount.setText(data.getString("offeramount"));
            aq.id(holder.image_logo).image(data.getString("LogoUrl"), true, true);
            // Set again on every bind so the recycled button carries this position's JSON.
            convertView.findViewById(R.id.get_button_completde).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // The adapter must be built with an Activity context. Otherwise the cast
                        // below throws after the offer id has already been saved, and the
                        // exception is only printed.
                        Intent ii = new Intent(mContext, CompleteDetails.class);
                        Utility.setSharedPreference(mContext, Constant.OFFER_ID,
                                data.getString("offer_id"));
                        // The position travels as a string, for example row 3 becomes "3"; the
                        // JSON travels as its toString text.
                        ii.putExtra("possition", "" + position);
                        ii.putExtra("info_data", data.toString());
                        ((Activity) mContext).startActivityForResult(ii, 10);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Holds the views found once at inflation, reused on each later bind of the same row.
     */
    private class ViewHolder {
        public ImageView image_logo, like;
        public MyTextView app_name, comment, details, amount, city, liketext;

        public RelativeLayout likefiled;
    }
}
