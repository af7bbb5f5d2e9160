/*
 * Shows a pull-to-refresh list of offers fetched from the GetOfferList endpoint with offer_status
 * 1, keeping only entries whose "offerstatus" is "1". The adapter wraps the fragment's own
 * LinkedList, so every change is a mutation of that list followed by notifyDataSetChanged. A fetch
 * starts from init during onCreateView, from each pull-to-refresh and from onResume, and every
 * response callback empties the list before refilling it. A "successfull" result hides the no-data
 * text, and any other result shows "No Offer found!!!".
 */
package com.weldalia.alg.Fragment;

import android.content.Context;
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
import com.weldalia.alg.Adapter.Custom_Panding_ListAdapter;
import com.weldalia.alg.Constantkye.Constant;
import com.weldalia.alg.R;
import com.weldalia.alg.Utility.CustomDialog;
import com.weldalia.alg.Utility.MyTextView;
import com.weldalia.alg.Utility.Utility;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PandingFragment extends Fragment {
    /**
     * Set to the hosting activity in onCreateView, then used for the adapter, the AQuery instance
     * and the shared-preference lookup.
     */
    private Context appContext;
    /**
     * Backing list shared by reference with the adapter, so it is only changed in place, never
     * replaced.
     */
    LinkedList<JSONObject> list_pendding = new LinkedList<>();
    Custom_Panding_ListAdapter adapter;
    ListView listView;
    private View rootvView;
    CustomDialog custom;
    SwipeRefreshLayout swipeRefreshLayout;

    public PandingFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootvView = inflater.inflate(R.layout.fragment_pannding_, container, false);
        // Must be assigned before init, because init hands it to the adapter and the request.
        appContext = getActivity();
        swipeRefreshLayout = (SwipeRefreshLayout) rootvView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Emptying the list at once blanks the screen while the new request runs.
                list_pendding.clear();
                adapter.notifyDataSetChanged();
                getofferpandding();
            }
        });
        // The refresh listener is attached first, but it only uses the adapter after init has
        // created it, because a pull can only happen once the view is shown.
        init();
        return rootvView;
    }

    private void init() {

        custom = new CustomDialog(getActivity());
        // The adapter keeps this list instance, so the clear/add calls below show up on screen
        // after notifyDataSetChanged.
        adapter = new Custom_Panding_ListAdapter(appContext, list_pendding);
        listView = (ListView) rootvView.findViewById(R.id.panding_list);
        listView.setAdapter(adapter);
        list_pendding.clear();
        adapter.notifyDataSetChanged();
        getofferpandding();
    }

    public static PandingFragment createObj() {
        PandingFragment fragment = new PandingFragment();
        return fragment;
    }

    /**
     * Posts the stored user id with offer_status 1. The request is asynchronous, so the list is
     * only filled later in the callback.
     */
    private void getofferpandding() {
        AQuery aq = new AQuery(appContext);
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            String url = Constant.SERVER_URL + "GetOfferList";
            params.put("user_id", Utility.getSharedPreferences(appContext, Constant.USER_ID));
            params.put("offer_status", 1);

            aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    // Clearing here, not only before sending, keeps overlapping requests (init
                    // plus onResume) from adding the same offers twice, so the last response to
                    // arrive decides the contents.
                    list_pendding.clear();
                    adapter.notifyDataSetChanged();
                    // Runs before the null check, so the spinner stops even when no JSON came
                    // back. In that case the list stays empty and the no-data text keeps its last
                    // state.
                    swipeRefreshLayout.setRefreshing(false);
                    if (json != null) {
                        try {
                            String result = json.getString("result");
                            if (result.equalsIgnoreCase("successfull")) {
                                JSONArray mobilearray = json.getJSONArray("Offer_list");
                                for (int i = 0; i < mobilearray.length(); i++) {
                                    // Filters on the string "1": entries with offerstatus "1",
                                    // "2", "1" give two rows. A missing key throws, and the catch
                                    // below skips the rest of the loop.
                                    if ((mobilearray.getJSONObject(i)).getString("offerstatus").equals("1")) {
                                        list_pendding.add(mobilearray.getJSONObject(i));
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                rootvView.findViewById(R.id.no_data_text).setVisibility(View.GONE);
                            } else {
                                ((MyTextView) rootvView.findViewById(R.id.no_data_text)).setText("No Offer found!!!");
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
        // The request goes out before the clear below, which is harmless because its callback
        // clears the list again before adding anything.
        getofferpandding();
        list_pendding.clear();
        adapter.notifyDataSetChanged();
        super.onResume();
    }
}
