/*
 * Shows a pull-to-refresh list of offers fetched from the server's GetOfferList endpoint with
 * offer_status 2, for the user id kept in shared preferences. onCreateView wires the swipe
 * listener and then calls init, which binds the adapter to list_completed, opens a progress dialog
 * and sends the first request; onResume and each swipe send the request again. Because the adapter
 * was built over list_completed, every change to the list is followed by notifyDataSetChanged. The
 * AQuery callback empties the list, closes the progress and swipe indicators, then either refills
 * the list from Offer_list or shows the no-data text.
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
import com.weldalia.alg.Adapter.Custom_Completed_ListAdapter;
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

public class CompletedFragment extends Fragment {


    /**
     * Passed to the adapter in init and only mutated in place with clear and add, never
     * reassigned.
     */
    LinkedList<JSONObject> list_completed = new LinkedList<>();
    Custom_Completed_ListAdapter adapter;
    private Context appContext;
    CustomDialog custom;
    ListView listView;
    private View rootvView;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Shown once in init; every request's callback dismisses it, including the callbacks for later
     * swipe and onResume requests.
     */
    ProgressHUD loaddingProgress;

    public CompletedFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootvView = inflater.inflate(R.layout.fragment_complite, container, false);
        appContext = getActivity();
        swipeRefreshLayout = (SwipeRefreshLayout) rootvView.findViewById(R.id.swipeRefreshLayout);
        // A swipe clears the rows at once so old offers disappear while the new request runs;
        // adapter is already set because init runs before onCreateView returns, and a swipe can
        // only happen after that.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                list_completed.clear();
                adapter.notifyDataSetChanged();
                getoffercomplete();
            }
        });

        // Must come after swipeRefreshLayout is assigned, because the request started here stops
        // that view's spinner in its callback.
        init();
        return rootvView;
    }

    public static CompletedFragment createObj(){
        CompletedFragment fragment = new CompletedFragment();
        return fragment;
    }

    private void init() {
        custom = new CustomDialog(getActivity());
        adapter = new Custom_Completed_ListAdapter(appContext, list_completed);
        listView = (ListView) rootvView.findViewById(R.id.complite_list);
        listView.setAdapter(adapter);
        // Clearing here matters when the view is rebuilt while the same fragment instance, and so
        // the same list, survives.
        list_completed.clear();
        adapter.notifyDataSetChanged();
        loaddingProgress = ProgressHUD.show(appContext, "", true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        getoffercomplete();
    }

    /**
     * Posts user_id and offer_status 2 to GetOfferList; the reply arrives later in the callback,
     * so this method returns before any rows change. An exception while building the request is
     * printed and swallowed, leaving the list as it was.
     */
    private void getoffercomplete() {
        AQuery aq = new AQuery(appContext);
        try {
            Map<String, Object> params = new HashMap<>();
            String url = Constant.SERVER_URL + "GetOfferList"
                    ;

            params.put("user_id", Utility.getSharedPreferences(appContext, Constant.USER_ID));
            params.put("offer_status", 2);


            aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {

                    // Clearing again inside the callback means only the latest reply's rows
                    // remain, even when init and onResume both send a request on first display.
                    list_completed.clear();
                    adapter.notifyDataSetChanged();
                    if (loaddingProgress != null) {
                        loaddingProgress.dismiss();
                    }
                    // The spinner is stopped for every reply, including a null json, in which case
                    // the list stays empty and no_data_text is left unchanged.
                    swipeRefreshLayout.setRefreshing(false);
                    if (json != null) {

                        try {
                            // Any other result, compared case-insensitively, shows the
                            // completeoffer string; a missing result or Offer_list key throws and
                            // is only printed, leaving the list empty.
                            if (json.getString("result")
                                    .equalsIgnoreCase("successfull")) {


                                JSONArray jsonArray = json.getJSONArray("Offer_list");


                                // Rows are appended in server order; an empty Offer_list still
                                // takes this branch, so no_data_text is hidden and the list shows
                                // nothing.
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    list_completed.add(jsonArray.getJSONObject(i));

                                }
                                adapter.notifyDataSetChanged();
                                rootvView.findViewById(R.id.no_data_text).setVisibility(View.GONE);

                            } else {
                                ((MyTextView) rootvView.findViewById(R.id.no_data_text)).setText(R.string.completeoffer);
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
        // Runs after every onCreateView as well as on later returns, so showing the tab always
        // reloads it from the server.
        list_completed.clear();
        adapter.notifyDataSetChanged();
        getoffercomplete();
        super.onResume();
    }
}
