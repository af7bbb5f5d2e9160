/*
 * Shows the signed-in user's notification history fetched from the server, and keeps a wallet
 * amount label in step with a local broadcast. Setup in inti wires the toolbar, binds an adapter
 * to the shared notificationlist, shows a progress HUD and starts the request. The asynchronous
 * callback fills that same list, dismisses the HUD, and then either refreshes the adapter or shows
 * a no-data message. The wallet receiver is registered during setup and stays registered until
 * onDestroy removes it.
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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.weldalia.alg.Adapter.NotificationAdapter;
import com.weldalia.alg.Constantkye.Constant;
import com.weldalia.alg.Utility.MyTextView;
import com.weldalia.alg.Utility.ProgressHUD;
import com.weldalia.alg.Utility.Utility;
import com.rey.material.app.Dialog;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationActivity extends AppCompatActivity {
    ActionBar actionBar;
    Toolbar mToolbar;
    ListView listView;
    AQuery aq;
    Dialog.Builder builder = null;
    ProgressHUD loaddingProgress;
    NotificationAdapter adapter;
    Context appcontext;
    /**
     * Shared by reference with NotificationAdapter, so entries added here appear on screen once
     * notifyDataSetChanged is called; each element is one notification object from the server
     * reply.
     */
    LinkedList<JSONObject> notificationlist = new LinkedList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Plays the opening transition; onPause plays the matching reverse pair.
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setContentView(R.layout.activity_notification_activity);
        appcontext = this;
        inti();
    }

    private void inti() {
        appcontext=this;
        mToolbar = (Toolbar) findViewById(R.id.toolbar_all);
        setSupportActionBar(mToolbar);
        actionBar = getSupportActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar.setHomeAsUpIndicator(R.drawable.back);
        // The adapter gets the same list object that the network callback mutates, so it has to
        // exist before noficationhistory is called.
        adapter = new NotificationAdapter(appcontext,notificationlist);
        listView = (ListView) findViewById(R.id.list_notification);
        listView.setAdapter(adapter);
        // The HUD can be cancelled and its listener does nothing, so backing out of it hides only
        // the HUD while the request goes on; every callback branch dismisses it as well.
        loaddingProgress = ProgressHUD.show(appcontext, "", true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        noficationhistory();
        // Runs right after the request is started and before its reply arrives; the callback
        // clears the list again before filling it, so a reply never stacks on old entries.
        notificationlist.clear();
        IntentFilter filter = new IntentFilter(Constant.UPDATE_WALLET_INTENT);
        // Registered once per activity instance; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mHandleMessageDelivery, filter);

        // Resets the contest state in shared preferences each time this screen is created: the
        // text values become a single space and the flags become false.
        Utility.setSharedPreference(appcontext,Constant.CONTEST_FLAG," ");
        Utility.setSharedPreferenceBoolean(appcontext,Constant.CONTESTCOMPLETE,false);
        Utility.setSharedPreference(appcontext,Constant.CONTEST_PACKAGE_NAME," ");
        Utility.setSharedPreferenceBoolean(appcontext,Constant.CONTESTKYE,false);
    }
    private void noficationhistory() {
        AQuery aq = new AQuery(appcontext);
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            final String url = Constant.SERVER_URL + "GetNotificationByUserId";
            // The only request parameter is the user id read from shared preferences.
            params.put("user_id", Utility.getSharedPreferences(appcontext, Constant.USER_ID));
            aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    // Clearing first makes each reply replace the list rather than append to it.
                    notificationlist.clear();
                    if(loaddingProgress!=null){
                        loaddingProgress.dismiss();
                    }
                    if(json!=null){
                        try {
                            // getString throws when result is missing, which lands in the catch
                            // below and shows No data found; the match ignores case, so
                            // Successfully also counts.
                            if(json.getString("result").equalsIgnoreCase("successfully")){
                                if(json.has("notification")){
                                    JSONArray jsonArray=json.getJSONArray("notification");

                                    if(jsonArray!=null&&jsonArray.length()>0){
                                        for (int i = 0; i < jsonArray.length(); i++) {

                                            notificationlist.add(jsonArray.getJSONObject(i));
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                    // Example: the reply
                                    // {"result":"successfully","notification":[]} skips the loop,
                                    // leaves the list at size 0 and reaches this message.
                                    if(notificationlist.size()==0){
                                        ((MyTextView) findViewById(R.id.no_data_text)).setText("No notification found");
                                        findViewById(R.id.no_data_text).setVisibility(View.VISIBLE);
                                    }
                                }else {
                                    ((MyTextView) findViewById(R.id.no_data_text)).setText("No notification found");
                                    findViewById(R.id.no_data_text).setVisibility(View.VISIBLE);
                                }
                            }else {
                                ((MyTextView) findViewById(R.id.no_data_text)).setText("No data found");
                                findViewById(R.id.no_data_text).setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Also refreshes the adapter, so entries added before a bad array
                            // element are still shown next to the message.
                            adapter.notifyDataSetChanged();
                            ((MyTextView) findViewById(R.id.no_data_text)).setText("No data found");
                            findViewById(R.id.no_data_text).setVisibility(View.VISIBLE);
                        }
                    }else{
                        // A null body means the request or its JSON parsing failed; only the HUD
                        // is dismissed and no empty-state text is shown.
                        if(loaddingProgress!=null){
                            loaddingProgress.dismiss();
                        }

                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_notification_acctivity, menu);

        return true;
    }

    /**
     * Reloads the wallet label from the WALLETAMOUNT preference whenever UPDATE_WALLET_INTENT is
     * broadcast locally; the intent's extras are not read.
     */
    private final BroadcastReceiver mHandleMessageDelivery = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ((MyTextView) findViewById(R.id.wellat_rs)).setText(Utility.getSharedPreferences(appcontext, Constant.WALLETAMOUNT));
        }
    };
    /**
     * Sets the wallet label on first display and on every return to this screen, before any
     * broadcast arrives.
     */
    @Override
    protected void onResume() {
        ((MyTextView) findViewById(R.id.wellat_rs)).setText(Utility.getSharedPreferences(appcontext, Constant.WALLETAMOUNT));
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Plays the closing transition, the reverse of the pair used in onCreate.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in inti; without it LocalBroadcastManager would keep a
        // reference to this receiver and its activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mHandleMessageDelivery);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The toolbar's up arrow behaves like the back key.
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
