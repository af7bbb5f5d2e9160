/*
 * Shows the user's referral code, a bonus heading, counts of referred friends and earnings, and a
 * grid of apps that accept plain-text shares. Tapping an app sends it a prefilled invite. onCreate
 * first builds the heading and invite text from stored preferences, then starts two server
 * requests. GetRefereAmount saves new amounts and rebuilds both strings, and getfrdforrefrral
 * fills the counters. Both callbacks dismiss the shared loaddingProgress dialog. The wallet label
 * is refreshed on resume and on every update-wallet local broadcast; the receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.weldalia.alg;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.weldalia.alg.Adapter.ListAdapter;
import com.weldalia.alg.Constantkye.Constant;
import com.weldalia.alg.Utility.MyDialog;
import com.weldalia.alg.Utility.MyTextView;
import com.weldalia.alg.Utility.ProgressHUD;
import com.weldalia.alg.Utility.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the click listener for the share image and the code text, and as the item listener for
 * the app grid.
 */
public class Refer_And_Eran extends ActionBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    Toolbar mToolbar;
    ActionBar actionBar;
    Context appcontext;
    /**
     * strMessage is set in onCreate and replaced again when referral amounts arrive, so an item
     * click sends whichever version is current at that moment.
     */
    String strMessage = "", msg = "";
    Dialog dialogShare;
    /**
     * Created by GetRefereAmount and dismissed by whichever server callback reaches its dismiss
     * call first.
     */
    ProgressHUD loaddingProgress;
    ListAdapter adapter;
    /**
     * Holds the ResolveInfo entries returned by getFilterApps, in the order the package manager
     * gave them.
     */
    List activities;
    private GridView apps;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setContentView(R.layout.refer_and_earn);
        appcontext = this;

        // After 500 ms, if the notification flag reads "yes" (any case), the flag is overwritten
        // with a single space before the alert is shown, so the alert appears once for each time
        // the flag is set.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Utility.getSharedPreferences(appcontext, Constant.NOTIFICATIONDILOG).equalsIgnoreCase("yes")) {
                    Utility.setSharedPreference(appcontext, Constant.NOTIFICATIONDILOG, " ");
                    MyDialog.alertDialog(appcontext);
                }
            }
        }, 500);

        mToolbar = (Toolbar) findViewById(R.id.toolbar_all);
        setSupportActionBar(mToolbar);
        actionBar = getSupportActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar.setHomeAsUpIndicator(R.drawable.back);
        findViewById(R.id.imgvwShareReferralEarn).setOnClickListener(this);
        // Built from stored preferences so that a share tapped before the server replies still
        // carries the last known code and sign-up amount.
        strMessage = "Hey,I just Saw an Awesome App Called FMR Giving Free Mobile Recharges and Gift Vouchers\n\nDownload it Now and Use My Referral Code \""
                + Utility.getSharedPreferences(appcontext, Constant.USER_EDT_REFRREL_CODE)
                + "\" And Get Rs. " + Utility.getSharedPreferences(appcontext, Constant.REFERRAL_AMOUNT)
                + " Sign Up Bonus.\nDownload: http://download-site.example/download";
        // GetRefereAmount runs first because it creates loaddingProgress; the count request's
        // callback also dismisses it, so the first successful reply closes the dialog.
        GetRefereAmount();
        getfrdforrefrral();

        apps = (GridView) findViewById(R.id.apps);
        activities = getFilterApps();
        adapter = new ListAdapter(appcontext, 1, activities);
        apps.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        apps.setOnItemClickListener(this);
        findViewById(R.id.textReferralCode).setOnClickListener(this);
        ((MyTextView) findViewById(R.id.textReferralCode)).setText(Utility.getSharedPreferences(appcontext, Constant.USER_EDT_REFRREL_CODE));

        // Paired with the unregister call in onDestroy.
        IntentFilter filter = new IntentFilter(Constant.UPDATE_WALLET_INTENT);
        LocalBroadcastManager.getInstance(this).registerReceiver(mHandleMessageDelivery,
                filter);
        // The heading uses REFER_AMOUNT, while the invite text uses REFERRAL_AMOUNT;
        // GetRefereAmount rebuilds this same markup after it stores new values.
        String heading_content = "<html><body>For a limited time, get <b> <font size='50' color='#10b4b5'>Rs. " + Utility.getSharedPreferences(appcontext, Constant.REFER_AMOUNT)
                + "</font></b> when you refer any new friend on FMR.</body></html>";
        ((MyTextView) findViewById(R.id.text)).setText(Html.fromHtml(heading_content));
    }

    /**
     * Sends user_id to GetAllReferCount. The labels are filled only when "result" equals
     * "successfull" exactly, which is case-sensitive, unlike GetRefereAmount. A null reply leaves
     * the labels and the progress dialog untouched. A missing key throws, and the exception is
     * caught and logged.
     */
    private void getfrdforrefrral() {
        AQuery aq = new AQuery(appcontext);
        String url = Constant.SERVER_URL + "GetAllReferCount";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", Utility.getSharedPreferences(appcontext, Constant.USER_ID));

        aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (json != null) {
                    try {
                        // Dismissed here as well, because this reply may come back before the
                        // amount request's reply.
                        if (loaddingProgress != null)
                            loaddingProgress.dismiss();
                        msg = json.getString("result");
                        if (msg.equals("successfull")) {

                            ((MyTextView) findViewById(R.id.textRefefrdcount)).setText(json.getString("usercount"));
                            ((MyTextView) findViewById(R.id.textRefefreeran)).setText(json.getString("totalrefamount"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_refer__and__eran, menu);
        return true;
    }

    @Override
    protected void onResume() {
        // Reads the stored wallet amount on every resume. A failure is only logged, so the screen
        // still resumes.
        try {
            ((MyTextView) findViewById(R.id.wellat_rs)).setText(Utility.getSharedPreferences(appcontext, Constant.WALLETAMOUNT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Plays the closing animation pair, the reverse of the pair used in onCreate.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mHandleMessageDelivery);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here; the Home/Up button goes back.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // After going back for the home item, the call still falls through to the superclass
        // handler.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgvwShareReferralEarn) {
        } else if (v.getId() == R.id.textReferralCode) {
            // Copies the full, untrimmed code only when it has visible characters. A blank code
            // copies nothing and shows no toast.
            if (((MyTextView) findViewById(R.id.textReferralCode)).getText().toString().trim().length() > 0) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(this.CLIPBOARD_SERVICE);
                clipboard.setText(((MyTextView) findViewById(R.id.textReferralCode)).getText().toString());
                Toast.makeText(getApplicationContext(), "Code Copied!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Queries every activity that handles ACTION_SEND with text/plain and copies each result into
     * a new list. A null or empty query result gives an empty list, so the grid shows nothing.
     */
    private List getFilterApps() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        List<ResolveInfo> allapps = getPackageManager().queryIntentActivities(sendIntent, 0);
        List<ResolveInfo> filterapps = new ArrayList<ResolveInfo>();
        if (allapps != null && allapps.size() > 0) {

            for (int i = 0; i < allapps.size(); i++) {

                filterapps.add(allapps.get(i));

            }
        }
        return filterapps;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // setClassName aims the intent at the exact activity in that grid cell, so no chooser is
        // shown. The subject is empty, and the body is the current strMessage.
        ResolveInfo info = (ResolveInfo) adapter.getItem(position);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, strMessage);
        startActivity(intent);
    }

    /**
     * Shows the progress HUD, whose cancel listener does nothing, then requests GetReferralAmount
     * with no parameters. When "result" equals "Successfull" in any case, refer_user and
     * referral_user are stored, and the heading and invite text are rebuilt from those stored
     * values.
     */
    private void GetRefereAmount() {
        final AQuery aq = new AQuery(appcontext);
        loaddingProgress = ProgressHUD.show(appcontext, "", true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        try {
            String url = Constant.SERVER_URL + "GetReferralAmount";
            aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {

                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    // Dismissed before any parsing, so the dialog closes even when the reply is
                    // null or malformed.
                    if (loaddingProgress != null)
                        loaddingProgress.dismiss();

                    try {
                        if (json != null) {
                            if (json.getString("result").equalsIgnoreCase("Successfull")) {

                                // Stored first, because the rebuilt heading and message read the
                                // amounts back from preferences rather than from the JSON.
                                Utility.setSharedPreference(appcontext, Constant.REFER_AMOUNT, json.getString("refer_user"));
                                Utility.setSharedPreference(appcontext, Constant.REFERRAL_AMOUNT, json.getString("referral_user"));
                                String heading_content = "<html><body>For a limited time, get <b> <font size='50' color='#10b4b5'>Rs. " + Utility.getSharedPreferences(appcontext, Constant.REFER_AMOUNT)
                                        + "</font></b> when you refer any new friend on FMR.</body></html>";
                                ((MyTextView) findViewById(R.id.text)).setText(Html.fromHtml(heading_content));
                                strMessage = "Hey,I just Saw an Awesome App Called FMR Giving Free Mobile Recharges and Gift Vouchers\n\nDownload it Now and Use My Referral Code \""
                                        + Utility.getSharedPreferences(appcontext, Constant.USER_EDT_REFRREL_CODE)
                                        + "\" And Get Rs. " + Utility.getSharedPreferences(appcontext, Constant.REFERRAL_AMOUNT)
                                        + " Sign Up Bonus.\nDownload: http://download-site.example/download";
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Catches only failures raised while starting the request; failures inside the
            // callback are caught by its own try.
            e.printStackTrace();
        }
    }

    /**
     * Ignores the intent's contents and rereads WALLETAMOUNT from preferences for every matching
     * broadcast.
     */
    private final BroadcastReceiver mHandleMessageDelivery = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ((MyTextView) findViewById(R.id.wellat_rs)).setText(Utility.getSharedPreferences(appcontext, Constant.WALLETAMOUNT));
        }
    };

}
