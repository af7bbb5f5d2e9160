/*
 * Shows a pull-to-refresh list of offers fetched from GetOfferList with offer_status 0, then
 * filtered on the client to entries whose offerstatus field is the string "1". init binds
 * list_fresh to the adapter, shows a progress dialog and sends the first request; onResume and
 * each swipe send it again. The callback empties the list and stops both indicators before
 * refilling, then toggles no_data_text depending on whether any offer passed the filter. Every
 * change to the list is followed by notifyDataSetChanged because the adapter was built over it.
 */
package com.weldalia.alg.Fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.weldalia.alg.Adapter.Custom_Fresh_ListAdapter;
import com.weldalia.alg.Constantkye.Constant;
import com.weldalia.alg.R;
import com.weldalia.alg.Utility.CustomDialog;
import com.weldalia.alg.Utility.MyTextView;
import com.weldalia.alg.Utility.ProgressHUD;
import com.weldalia.alg.Utility.Utility;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FreshFragment extends Fragment {


    /**
     * Passed to the adapter in init and only mutated in place, never reassigned.
     */
    LinkedList<JSONObject> list_fresh = new LinkedList<JSONObject>();
    Custom_Fresh_ListAdapter adapter;
    private Context appContext;
    CustomDialog custom;
    ListView listView;
    private View rootvView;
    SwipeRefreshLayout swipeRefreshLayout;
    ProgressHUD loaddingProgress;

    public FreshFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

    rootvView = inflater.inflate(R.layout.fragment_fresh_, container, false);

        appContext = getActivity();
        swipeRefreshLayout = (SwipeRefreshLayout) rootvView.findViewById(R.id.swipeRefreshLayout);
        // A swipe empties the rows right away and sends a fresh request; adapter is non-null here
        // because init runs before onCreateView returns.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                list_fresh.clear();
                adapter.notifyDataSetChanged();
                getofferFresh();
            }
        });
        // Must follow the swipeRefreshLayout assignment, since the callback of the request started
        // in init stops that view's spinner.
        init();

        return rootvView;
    }

    private void init() {
        custom = new CustomDialog(getActivity());
        adapter = new Custom_Fresh_ListAdapter(appContext, list_fresh);
        listView = (ListView) rootvView.findViewById(R.id.fresh_list);
        listView.setAdapter(adapter);
        // Clearing matters when the view is rebuilt while this fragment instance, and its list,
        // survives.
        list_fresh.clear();
        adapter.notifyDataSetChanged();
        loaddingProgress = ProgressHUD.show(appContext, "", true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        getofferFresh();
    }

    public static FreshFragment createObj(){
        FreshFragment fragment = new FreshFragment();
        return fragment;
    }

    /**
     * Posts user_id and offer_status 0; the method returns at once and all list changes happen in
     * the callback. An exception while building the request is printed and the list is left
     * untouched.
     */
    private void getofferFresh() {
        AQuery aq = new AQuery(appContext);
        try {
            Map<String, Object> params = new HashMap<>();
            String url = Constant.SERVER_URL + "GetOfferList"
                    ;

            params.put("user_id", Utility.getSharedPreferences(appContext, Constant.USER_ID));
            params.put("offer_status", 0);


            aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    // Clearing first keeps only the newest reply's rows, so overlapping requests
                    // from init, onResume and swipes never stack duplicate entries.
                    list_fresh.clear();
                    adapter.notifyDataSetChanged();
                    // The spinner and progress dialog are stopped even when json is null, in which
                    // case nothing else changes and the list stays empty.
                    swipeRefreshLayout.setRefreshing(false);
                    if (loaddingProgress != null) {
                        loaddingProgress.dismiss();
                    }
                    if (json != null) {

                        try {
                            if (json.getString("result")
                                    .equalsIgnoreCase("successfull")) {
                                System.out.println("JSON freshh Offere is: " + json);


                                JSONArray jsonArray = json.getJSONArray("Offer_list");


                                // keep only offers whose status is "1"
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Compared as a string; an entry with no offerstatus field
                                    // throws, ends the loop and the exception is only printed.
                                    if (jsonArray.getJSONObject(i).getString("offerstatus").equals("1")) {
                                        list_fresh.add(jsonArray.getJSONObject(i));
                                    }
                                }

                                // For example, three offers with offerstatus "0", "1" and "2"
                                // leave one row and hide no_data_text, while three all with "0"
                                // leave none and show "No Offer Found".
                                if (list_fresh.size() > 0) {
                                    adapter.notifyDataSetChanged();
                                    rootvView.findViewById(R.id.no_data_text).setVisibility(View.GONE);
                                } else {
                                    ((MyTextView) rootvView.findViewById(R.id.no_data_text)).setText("No Offer Found");
                                    rootvView.findViewById(R.id.no_data_text).setVisibility(View.VISIBLE);
                                }


                            } else {

                                ((MyTextView) rootvView.findViewById(R.id.no_data_text)).setText("No Offer Found");
                                rootvView.findViewById(R.id.no_data_text).setVisibility(View.VISIBLE);


                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        // The request is sent before the list is cleared, but since the reply arrives later and
        // its callback clears the list first, this order does not change the rows finally shown.
        getofferFresh();
        list_fresh.clear();
        adapter.notifyDataSetChanged();
        super.onResume();
    }
}
