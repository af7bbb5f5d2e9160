/*
 * Lists the user's wallet transactions and shows the current balance. inti sets up the toolbar,
 * binds Custom_Total_ListAdapter to list_total, shows a progress HUD and calls getwallethistory,
 * which sends user_id to the server's GetWalletHistoryByUserId endpoint through AQuery. The
 * asynchronous callback dismisses the HUD, stores the rounded balance under Constant.WALLETAMOUNT,
 * refills list_total and notifies the adapter, or shows a no-data message or the CustomDialog on
 * failure. The balance label is also refreshed from preferences on resume, on pause and on the
 * local update-wallet broadcast, and the recharge button opens Wallet.
 */
package com.weldalia.alg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.weldalia.alg.Adapter.Custom_Total_ListAdapter;
import com.weldalia.alg.Constantkye.Constant;
import com.weldalia.alg.Database.DataBaseHelper;
import com.weldalia.alg.Utility.CustomDialog;
import com.weldalia.alg.Utility.MyTextView;
import com.weldalia.alg.Utility.ProgressHUD;
import com.weldalia.alg.Utility.Utility;
import com.weldalia.alg.Utility.functions;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Wallet_History extends ActionBarActivity implements View.OnClickListener {
    ActionBar actionBar;
    Toolbar mToolbar;
    private Context appContext;
    Custom_Total_ListAdapter adapter;
    ListView listView;
    ProgressHUD loaddingProgress;
    CustomDialog custom;
    /**
     * Passed to the adapter in inti and refilled in place by the network callback, which then
     * calls notifyDataSetChanged.
     */
    LinkedList<JSONObject> list_total = new LinkedList<>();
    DataBaseHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setContentView(R.layout.activity_wallet__history);
        appContext = this;
        inti();
    }

    private void inti() {
        dbHelper = new DataBaseHelper(appContext);
        // Error dialog shown when the response is null or cannot be read.
        custom = new CustomDialog(this);
        // Created before the list view binds it and before the request fills list_total.
        adapter = new Custom_Total_ListAdapter(appContext, list_total);

        mToolbar = (Toolbar) findViewById(R.id.toolbaar);
        setSupportActionBar(mToolbar);
        actionBar = getSupportActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar.setHomeAsUpIndicator(R.drawable.back);

        MyTextView recharge_btn = (MyTextView) findViewById(R.id.recharge_btn_wallet_his);
        recharge_btn.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.total_list);
        listView.setAdapter(adapter);

        // The cancel listener is empty, so cancelling the HUD does not stop the request; the
        // callback dismisses the HUD if it exists.
        loaddingProgress = ProgressHUD.show(appContext, "", true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        // Started only after the adapter, dialog and HUD exist, because the callback uses all
        // three.
        getwallethistory();


        IntentFilter intentfilt = new IntentFilter(Constant.UPDATE_WALLET_INTENT);
        LocalBroadcastManager.getInstance(this).registerReceiver(mHandleMessageDelivery, intentfilt);


        Utility.setSharedPreference(appContext, Constant.CONTEST_FLAG, " ");
        Utility.setSharedPreferenceBoolean(appContext, Constant.CONTESTCOMPLETE, false);
        Utility.setSharedPreference(appContext, Constant.CONTEST_PACKAGE_NAME, " ");
        Utility.setSharedPreferenceBoolean(appContext, Constant.CONTESTKYE, false);
        
    }


    private void getwallethistory() {
        AQuery aq;
        aq = new AQuery(appContext);

        try {
            final Map<String, Object> params = new HashMap<>();
            final String url = Constant.SERVER_URL + "GetWalletHistoryByUserId";

            // The user id stored in preferences is the only parameter sent with the request.
            params.put("user_id", Utility.getSharedPreferences(appContext, Constant.USER_ID));

            aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    // Clearing first means a repeated call never duplicates rows; it happens even
                    // when json is null.
                    list_total.clear();
                    if (loaddingProgress != null) {
                        loaddingProgress.dismiss();
                    }
                    if(json != null) {
                        try {

                            String wallethader = json.getString("wallet");
                            // A non-numeric wallet value makes parseDouble throw, which the catch
                            // below turns into the error dialog. The rounded double is stored as
                            // text, so a balance of 150 is saved and shown as "150.0".
                            double wall = functions.round(Double.parseDouble(wallethader), 2);
                            Utility.setSharedPreference(appContext, Constant.WALLETAMOUNT, "" + wall);
                            MyTextView wallet_ruppess = (MyTextView) findViewById(R.id.wellat_rs);
                            wallet_ruppess.setText(Utility.getSharedPreferences(appContext, Constant.WALLETAMOUNT));

                            MyTextView wallet = (MyTextView) findViewById(R.id.amount_hader);
                            wallet.setText(wall + "");


                            // The balance is saved before result is checked, so it updates even
                            // when no history follows; the check ignores case.
                            String resultcode = json.getString("result");

                            if (resultcode.equalsIgnoreCase("successfully")) {

                                JSONArray jsonArray = json.getJSONArray("wallet_history");

                                // getJSONObject throws if an element is not an object; the catch
                                // below then shows the error dialog.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    list_total.add(jsonArray.getJSONObject(i));
                                }
                                adapter.notifyDataSetChanged();

                            } else {
                                // Any result other than "successfully" leaves the list empty,
                                // since it was cleared above, and shows the no-data text.
                                MyTextView nodatatext = (MyTextView) findViewById(R.id.no_data_text);
                                nodatatext.setText("Wallet Data Not found");
                                nodatatext.setVisibility(View.VISIBLE);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            custom.show();
                        }
                    }else{
                        // A null json means the request failed or its body could not be parsed as
                        // JSON.
                        custom.show();
                    }

                }

            });
        } catch (Exception e) {
            // Covers failures while building or starting the request; the callback runs later and
            // has its own catch.
            e.printStackTrace();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        // Reloads the label from the stored balance on pause, as onResume does.
        MyTextView wallet_ruppess = (MyTextView) findViewById(R.id.wellat_rs);
        wallet_ruppess.setText(Utility.getSharedPreferences(appContext, Constant.WALLETAMOUNT));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in inti so the receiver is never called on a destroyed
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mHandleMessageDelivery);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the home button is handled; the result of super is still returned.
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.recharge_btn_wallet_his:

                // Opens Wallet without flags on top of this screen, so going back returns here.
                Intent intent = new Intent(this, Wallet.class);
                startActivity(intent);
                break;
        }
    }


    @Override
    protected void onResume() {
        // The try keeps a failed label update from skipping super.onResume, which Android requires
        // every activity to call.
        try {
            MyTextView wallet_ruppess = (MyTextView) findViewById(R.id.wellat_rs);
            wallet_ruppess.setText(Utility.getSharedPreferences(appContext, Constant.WALLETAMOUNT));

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }


    /**
     * Re-reads the stored balance instead of the intent's extras, so the label matches the Wallet
     * screen's receiver.
     */
    private final BroadcastReceiver mHandleMessageDelivery = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MyTextView wallet_ruppess = (MyTextView) findViewById(R.id.wellat_rs);
            wallet_ruppess.setText(Utility.getSharedPreferences(appContext, Constant.WALLETAMOUNT));

        }
    };


}
