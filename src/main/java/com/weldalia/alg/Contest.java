/*
 * Loads the stored user's contest list from the server into a ListView and shows the wallet
 * balance. onCreate wires the adapter to list_contest, registers a local receiver for wallet
 * updates and shows a busy indicator that the request's callback dismisses. onResume refreshes the
 * balance and, for at most one of two stored flags, shows a message and resets that flag so the
 * message appears once. The receiver is unregistered in onDestroy.
 */
package com.weldalia.alg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.weldalia.alg.Adapter.ContestAdapter;
import com.weldalia.alg.Constantkye.Constant;
import com.weldalia.alg.Utility.CustomDialog;
import com.weldalia.alg.Utility.MyTextView;
import com.weldalia.alg.Utility.ProgressHUD;
import com.weldalia.alg.Utility.Utility;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** the contests: download a contest's app to enter it; the entry's result is shown on return */
public class Contest extends ActionBarActivity {
    Context appcontext;
    Toolbar mToolbar;
    Dialog.Builder builder = null;
    ProgressHUD loaddingProgress;
    ContestAdapter adapter;
    /**
     * The adapter built in onCreate shares this list. The callback changes it in place, so each
     * change is followed by notifyDataSetChanged.
     */
    LinkedList<JSONObject> list_contest = new LinkedList<JSONObject>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setContentView(R.layout.activity_contest);
        appcontext = this;
        mToolbar = (Toolbar) findViewById(R.id.toolbar_all);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        adapter = new ContestAdapter(appcontext, list_contest);
        ((ListView) findViewById(R.id.list_contest)).setAdapter(adapter);
        // The wallet text follows UPDATE_WALLET_INTENT broadcasts, such as the one SpinWheel sends
        // after a win.
        IntentFilter filter = new IntentFilter(Constant.UPDATE_WALLET_INTENT);
        LocalBroadcastManager.getInstance(this).registerReceiver(mHandleMessageDelivery, filter);
        // The cancel listener does nothing, so cancelling only hides the indicator. The request
        // keeps running and its callback still calls dismiss.
        loaddingProgress = ProgressHUD.show(appcontext, "", true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        getContestList();
    }

    /**
     * Posts user_id to SERVER_URL plus GetContestList through AQuery. The callback runs on the UI
     * thread, so it touches views and the adapter directly.
     */
    private void getContestList() {
        AQuery aq = new AQuery(appcontext);
        String url = Constant.SERVER_URL + "GetContestList";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", Utility.getSharedPreferences(appcontext, Constant.USER_ID));
        aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (loaddingProgress != null) {
                    loaddingProgress.dismiss();
                }
                // Cleared before parsing, so a reload holds only the latest answer. A result other
                // than successfull leaves the list empty.
                list_contest.clear();
                if (json != null) {
                    try {
                        // getString and getJSONArray throw when result or contest is missing,
                        // which sends control to the catch below.
                        if (json.getString("result").equalsIgnoreCase("successfull")) {
                            JSONArray contests = json.getJSONArray("contest");
                            for (int i = 0; i < contests.length(); i++) {
                                list_contest.add(contests.getJSONObject(i));
                            }
                        }
                        // An empty list, whether from a failed result or an empty contest array,
                        // turns on the no-data text.
                        if (list_contest.isEmpty()) {
                            ((MyTextView) findViewById(R.id.no_data_text)).setText("No Contest Found");
                            findViewById(R.id.no_data_text).setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        // If parsing fails midway, the contests added before the error stay in the
                        // list and are still shown, followed by the connection dialog.
                        e.printStackTrace();
                        adapter.notifyDataSetChanged();
                        new CustomDialog(appcontext).show();
                    }
                } else {
                    // A null json means AQuery got no usable answer, such as a network error or a
                    // body that is not JSON.
                    new CustomDialog(appcontext).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((MyTextView) findViewById(R.id.wellat_rs)).setText(Utility.getSharedPreferences(appcontext, Constant.WALLETAMOUNT));
        // the entry that Complete_Installation submitted after the contest's app was installed
        if (Utility.getSharedPreferencesBoolean(appcontext, Constant.CONTESTCOMPLETE)) {
            // Reset before the message is shown, so the thanks appear on one resume only.
            Utility.setSharedPreferenceBoolean(appcontext, Constant.CONTESTCOMPLETE, false);
            showErrorMsg("Thank you for participant in contest your Entry has submitted");
        } else if (Utility.getSharedPreferences(appcontext, Constant.CONTEST_FLAG).equals("yes")) {
            Utility.setSharedPreference(appcontext, Constant.CONTEST_FLAG, " ");
            showErrorMsg("You have already participated in this contest");
        }
    }

    /**
     * Builds a fresh SimpleDialog on each call, with one Ok button, and shows it as a
     * DialogFragment without a tag.
     */
    public void showErrorMsg(String msg) {
        builder = new SimpleDialog.Builder(R.style.SimpleDialog);
        ((SimpleDialog.Builder) builder).message(msg)
                .positiveAction("Ok");
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);
    }

    private final BroadcastReceiver mHandleMessageDelivery = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ((MyTextView) findViewById(R.id.wellat_rs)).setText(Utility.getSharedPreferences(appcontext, Constant.WALLETAMOUNT));
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Sets the animation for leaving this screen, pairing with the one set in onCreate.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mHandleMessageDelivery);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like Back. The super call still runs and its result is
        // returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
