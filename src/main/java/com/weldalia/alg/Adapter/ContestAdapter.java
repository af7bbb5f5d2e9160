/*
 * Binds contest offers, each a JSONObject in a LinkedList, to rows that show an offer name and a
 * logo. Each row's download button registers the install with the server. getView reuses recycled
 * rows through a ViewHolder kept in the view's tag, and on every bind it resets the text, the
 * image and a click listener that captures that row's JSON. A click posts the user, offer,
 * contest, package and device ids to the InstallContestOffer endpoint. Only a result of
 * "successfull" saves the contest details to shared preferences, opens the offer's url and sets
 * the contest flag.
 */
package com.weldalia.alg.Adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.weldalia.alg.Constantkye.Constant;
import com.weldalia.alg.R;
import com.weldalia.alg.Utility.MyTextView;
import com.weldalia.alg.Utility.Utility;
import com.rey.material.app.Dialog;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

public class ContestAdapter extends ArrayAdapter<JSONObject> {

    MyTextView name, detail;
    ImageView logo;
    AQuery aq;
    Dialog.Builder builder = null;
    /**
     * The same list object handed to ArrayAdapter, so getCount and getView read whatever the
     * caller has put in it.
     */
    private LinkedList<JSONObject> listcontest;
    private Context mContext;

    public ContestAdapter(Context appContext, LinkedList<JSONObject> list_contest) {
        super(appContext, R.layout.listitemcontest, list_contest);
        mContext = appContext;
        listcontest = list_contest;

    }

    /**
     * Counts straight from that list, so an empty list gives no rows.
     */
    @Override
    public int getCount() {
        return listcontest.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        // A null convertView means there is no row to recycle. One is inflated, and its child
        // views are cached in a ViewHolder stored as the tag so later binds skip findViewById.
        // With a null root the inflater does not apply the layout params of the XML root.
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.listitemcontest, null, true);
            holder = new ViewHolder();
            holder.image_logo = (ImageView) convertView.findViewById(R.id.logo_pic_contest);
            holder.downloadbtn = (ImageView) convertView.findViewById(R.id.download_contest);
            holder.app_name = (MyTextView) convertView.findViewById(R.id.offer_name_contest);
            holder.main_layout = (RelativeLayout) convertView.findViewById(R.id.main_layout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A missing key throws inside this block and is only printed, so a recycled row keeps its
        // previous text and listener.
        try {
            final JSONObject data = listcontest.get(position);
            // Created for each bind and declared final so the click callback below can reuse it
            // for the network request.
            final AQuery aq = new AQuery(mContext);
            // Set on every bind so the row shows whatever visibility the recycled view had before.
            holder.main_layout.setVisibility(View.VISIBLE);
            holder.app_name.setText(data.getString("offername"));
            // The two true flags enable AQuery's memory and file caches, so scrolling back does
            // not fetch the logo again.
            aq.id(holder.image_logo).image(data.getString("image"), true, true);

            // A new listener is set on each bind and replaces the one from the row this view
            // showed before, so a click acts on the JSON for the current position. It finds the
            // button by id, which is the same view the holder keeps as downloadbtn.
            convertView.findViewById(R.id.download_contest).setOnClickListener(new View.OnClickListener() {
                // Holds the last result string for this listener and is overwritten by each
                // response.
                String msg = "";

                @Override
                public void onClick(View v) {
                    install_contest();
                }

                private void install_contest() {
                    try {
                        // A missing off_id, cont_id or package key throws before any request is
                        // made and shows the connection toast from the outer catch.
                        String url = Constant.SERVER_URL + "InstallContestOffer";
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("user_id", Utility.getSharedPreferences(mContext, Constant.USER_ID));
                        params.put("offer_id", data.getString("off_id"));
                        params.put("cont_id", data.getString("cont_id"));
                        params.put("pkgname", data.getString("package"));
                        TelephonyManager telephonyManager = ((TelephonyManager) mContext
                                .getSystemService(Context.TELEPHONY_SERVICE));
                        params.put("device_id", telephonyManager.getDeviceId());
                        // The request runs asynchronously; the callback receives a null json when
                        // the call fails or its body cannot be parsed.
                        aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {

                            @Override
                            public void callback(String url, JSONObject json, AjaxStatus status) {
                                if (json != null) {
                                    try {
                                        msg = json.getString("result");
                                        // The result is matched case-insensitively against
                                        // "successfull"; any other result ends silently with no
                                        // message.
                                        if (msg.equalsIgnoreCase("successfull")) {
                                            // The contest id, offer id and package are saved
                                            // before the link opens. The flag is set only after
                                            // startActivity returns, so if no app can open the url
                                            // the flag stays unset and the connection toast shows.
                                            Utility.setSharedPreference(mContext,
                                                    Constant.CONTEST_ID, data.getString("cont_id"));
                                            Utility.setSharedPreference(mContext,
                                                    Constant.CONTEST_OFFER_ID, data.getString("off_id"));
                                            Utility.setSharedPreference(mContext,
                                                    Constant.CONTEST_PACKAGE_NAME,
                                                    data.getString("package"));
                                            mContext.startActivity(new Intent(
                                                            Intent.ACTION_VIEW,
                                                            Uri.parse(data
                                                                    .getString("url"))));
                                            Utility.setSharedPreferenceBoolean(
                                                    mContext, Constant.CONTESTKYE,
                                                    true);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(mContext, R.string.connection,
                                                Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    // No usable response, so the same connection message as for a
                                    // thrown exception is shown.
                                    Toast.makeText(mContext, R.string.connection,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, R.string.connection,
                                Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Created once per inflated row and kept in its tag.
     */
    private class ViewHolder {
        public ImageView image_logo, downloadbtn;
        public MyTextView app_name;
        public RelativeLayout main_layout;

    }
}
