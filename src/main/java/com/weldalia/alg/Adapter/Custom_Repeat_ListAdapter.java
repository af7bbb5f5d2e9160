/*
 * Binds repeat offers from a LinkedList of JSONObjects to rows showing name, logo and a total of
 * offeramount plus durationamount, reusing recycled rows through a ViewHolder kept in the view
 * tag. Every bind also writes that row's offer id to shared preferences. Clicking the row opens
 * RepeatDetails for a result with request code 10, passing the position and the full JSON as
 * string extras.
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
import com.weldalia.alg.R;
import com.weldalia.alg.RepeatDetails;
import com.weldalia.alg.Utility.MyTextView;
import com.weldalia.alg.Utility.Utility;

import java.util.LinkedList;

import org.json.JSONObject;

public class Custom_Repeat_ListAdapter extends ArrayAdapter<JSONObject> {

    MyTextView name, detail;
    ImageView logo;
    AQuery aq;
    /**
     * The same list object given to ArrayAdapter, read by getCount and getView.
     */
    private LinkedList<JSONObject> listrepeat;
    private Context mContext;

    public Custom_Repeat_ListAdapter(Context appContext, LinkedList<JSONObject> list_repeat) {
        super(appContext, R.layout.repeat_lit_item, list_repeat);
        mContext = appContext;
        listrepeat = list_repeat;
    }

    @Override
    public int getCount() {
        return listrepeat.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        if (convertView == null) {
            // Inflates and caches child views only when no recycled row is offered.
            convertView = inflater.inflate(R.layout.repeat_lit_item, null, true);
            holder = new ViewHolder();
            holder.image_logo = (ImageView) convertView.findViewById(R.id.logo_pic_repeat);
            holder.app_name = (MyTextView) convertView.findViewById(R.id.offer_name_repeat);
            holder.details = (MyTextView) convertView.findViewById(R.id.details_repeat);
            holder.amount = (MyTextView) convertView.findViewById(R.id.box_rs_repeat);
            holder.amountrepetat = (MyTextView) convertView.findViewById(R.id.money_repeat);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            // A missing key or a non-numeric amount throws here and is printed, leaving the
            // recycled row's earlier text and listener.
            final JSONObject data = listrepeat.get(position);
            AQuery aq = new AQuery(mContext);
            String offerAmount = data.getString("offeramount");
            String durationAmount = data.getString("durationamount");
            // For example "7" and "3" show "10" in both amount views; the int sum wraps past
            // Integer.MAX_VALUE.
            int a = Integer.parseInt(offerAmount);
            int b = Integer.parseInt(durationAmount);
            int total = a + b;
            String totalamount = String.valueOf(total);

            // This runs during binding, not on click, so the saved offer id is that of the most
            // recently bound row.
            Utility.setSharedPreference(mContext, Constant.OFFER_ID,
                    data.getString("offer_id"));
            holder.app_name.setText(data.getString("name"));
            holder.amount.setText(totalamount);
            holder.amountrepetat.setText(totalamount);
            aq.id(holder.image_logo).image(data.getString("LogoUrl"), true, true);

            // Set again on every bind so the listener captures this position's JSON.
            convertView.findViewById(R.id.main_layout).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // The cast below needs an Activity context; otherwise it throws and is
                        // only printed. The position is sent as a string such as "3".
                        Intent ii = new Intent(mContext, RepeatDetails.class);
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
        public MyTextView app_name, comment, details, amount, amountrepetat, city, liketext;
        public RelativeLayout main_layout;

    }
}
