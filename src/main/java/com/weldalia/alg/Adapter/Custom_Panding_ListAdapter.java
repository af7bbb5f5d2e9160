/*
 * Binds pending offers from a LinkedList of JSONObjects to rows showing name, logo and a total of
 * offeramount plus durationamount, reusing recycled rows through a ViewHolder kept in the view
 * tag. Clicking the row saves the offer id to shared preferences, then opens Install_Activity for
 * a result with request code 10. The get button opens the same screen with the same extras but
 * does not write the offer id.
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
import com.weldalia.alg.Constantkye.Constant;
import com.weldalia.alg.Install_Activity;
import com.weldalia.alg.R;
import com.weldalia.alg.Utility.MyTextView;
import com.weldalia.alg.Utility.Utility;

import java.util.LinkedList;

import org.json.JSONObject;

public class Custom_Panding_ListAdapter extends ArrayAdapter<JSONObject> {

    MyTextView name, detail;
    ImageView logo;
    AQuery aq;
    /**
     * The same list object given to ArrayAdapter, read by getCount and getView.
     */
    private LinkedList<JSONObject> listpandding;
    private Context mContext;

    public Custom_Panding_ListAdapter(Context appContext, LinkedList<JSONObject> list_pendding) {
        super(appContext, R.layout.pannding_lit_item, list_pendding);
        mContext = appContext;
        listpandding = list_pendding;
    }

    @Override
    public int getCount() {
        return listpandding.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        if (convertView == null) {
            // Inflates and caches child views only when there is no recycled row.
            convertView = inflater.inflate(R.layout.pannding_lit_item, null, true);
            holder = new ViewHolder();
            holder.image_logo = (ImageView) convertView.findViewById(R.id.logo_pic_panding);
            holder.app_name = (MyTextView) convertView.findViewById(R.id.offer_name_panding);
            holder.amount = (MyTextView) convertView.findViewById(R.id.box_rs_pading);
            holder.amount_detail = (MyTextView) convertView.findViewById(R.id.money_panding);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            // A missing key or a non-numeric amount throws in this block and is printed. The
            // recycled row keeps its earlier text and listeners.
            final JSONObject data = listpandding.get(position);

            AQuery aq = new AQuery(mContext);
            String offerAmount = data.getString("offeramount");
            String durationAmount = data.getString("durationamount");
            // For example offeramount "12" and durationamount "8" show "20" in both amount views.
            // The int sum wraps past Integer.MAX_VALUE.
            int a = Integer.parseInt(offerAmount);
            int b = Integer.parseInt(durationAmount);
            int total = a + b;
            String totalamount = String.valueOf(total);

            holder.app_name.setText(data.getString("name"));
            holder.amount.setText(totalamount);
            holder.amount_detail.setText(totalamount);
            aq.id(holder.image_logo).image(data.getString("LogoUrl"), true, true);


            // Set again on every bind so the listener captures this position's JSON.
            convertView.findViewById(R.id.main_layout).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        Intent ii = new Intent(mContext, Install_Activity.class);
                        // The offer id is saved before the activity starts. The cast below needs
                        // an Activity context; otherwise it throws after the save and is only
                        // printed.
                        Utility.setSharedPreference(mContext, Constant.OFFER_ID,
                                data.getString("offer_id"));
                        ii.putExtra("possition", "" + position);
                        ii.putExtra("info_data", data.toString());
                        ((Activity) mContext).startActivityForResult(ii, 10);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            // Writes no preference, so the stored offer id stays whatever was last saved.
            convertView.findViewById(R.id.get_button_panding).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        Intent ii = new Intent(mContext, Install_Activity.class);
                        // The position is sent as a string, for example "3", with the JSON as its
                        // text.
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
     * Holds the views found once at inflation for reuse on later binds.
     */
    private class ViewHolder {
        public ImageView image_logo, like;
        public MyTextView app_name, comment, details, amount, amount_detail, city;

        public RelativeLayout likefiled;
    }
}
