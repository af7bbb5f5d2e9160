/*
 * Shows one offer from the JSON string extra "info_data" and lets the user install the offered app
 * or open it once it is present. The install button opens a confirmation dialog. Confirming posts
 * an "Install" request. On a reply, the callback may store a local database row, opens the offer's
 * url, then posts "SetOfferStatus". The offer id and name go into shared preferences in inti() and
 * are read back by the dialog and both requests; package_name and app_url are fields shared the
 * same way. A local broadcast receiver, registered in inti() and removed in onDestroy(), refreshes
 * the wallet amount.
 */
package com.weldalia.alg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.weldalia.alg.Constantkye.Constant;
import com.weldalia.alg.Database.DataBaseHelper;
import com.weldalia.alg.Utility.MyTextView;
import com.weldalia.alg.Utility.ProgressHUD;
import com.weldalia.alg.Utility.Utility;
import com.rey.material.app.Dialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Install_Activity extends ActionBarActivity implements View.OnClickListener {
    Context appcontext;
    /**
     * Created only by install(); both network callbacks dismiss it when it is non-null.
     */
    ProgressHUD loaddingProgress;
    /**
     * msg and msg1 keep the last "result" string from SetOfferStatus and Install; package_name and
     * app_url are filled from the extra in inti() and stay null if parsing stops before them.
     */
    String msg = "", msg1 = "", pkg1, pkg, app_url, package_name;
    DataBaseHelper dbHelper;
    Cursor cursor;
    private ArrayList<JSONObject> makeList;
    Toolbar mToolbar;
    ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Plays the opening animation pair; onPause() plays the matching closing pair.
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setContentView(R.layout.install_app);
        appcontext = this;
        // Used only by the Install callback to record the offer locally.
        dbHelper = new DataBaseHelper(appcontext);
        inti();
    }

    /**
     * Sets up the toolbar and click listeners, fills the views from the extra, then registers the
     * wallet receiver last, outside the try, so onDestroy() always has a registration to remove.
     */
    private void inti() {
        mToolbar = (Toolbar) findViewById(R.id.toolbaar);
        setSupportActionBar(mToolbar);
        actionBar = getSupportActionBar();


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar.setHomeAsUpIndicator(R.drawable.back);
        ((MyTextView) findViewById(R.id.wellat_rs)).setText(Utility.getSharedPreferences(appcontext, Constant.WALLETAMOUNT));
        makeList = new ArrayList<JSONObject>();
        findViewById(R.id.install_btn).setOnClickListener(this);
        findViewById(R.id.open).setOnClickListener(this);
        findViewById(R.id.wallet).setOnClickListener(this);


        try {
            // A malformed extra or any missing key throws a JSONException, caught below, so every
            // view and field after the failing line is left unset.
            JSONObject info = new JSONObject(getIntent().getStringExtra("info_data"));

            new AQuery(appcontext).id(findViewById(R.id.instal_app_icon)).image(info.getString("LogoUrl"), true, true);
            ((MyTextView) findViewById(R.id.install_app_name)).setText(info.getString("name"));
            // Saved so the install dialog can use the offer name as its title.
            Utility.setSharedPreference(appcontext, Constant.OFFER_NAME, info.getString("name"));
            // Hides the banner image when its url is empty and shows it otherwise.
            if (info.getString("bannerurl").equalsIgnoreCase("")) {
                findViewById(R.id.benner_img).setVisibility(View.GONE);
                new AQuery(appcontext).id(findViewById(R.id.benner_img)).image(info.getString("bannerurl"), true, true);
            } else {
                findViewById(R.id.benner_img).setVisibility(View.VISIBLE);
                new AQuery(appcontext).id(findViewById(R.id.benner_img)).image(info.getString("bannerurl"), true, true);
            }
            ((MyTextView) findViewById(R.id.detail_app)).setText(info.getString("detail"));
            ((MyTextView) findViewById(R.id.install_app_price)).setText(info.getString("offeramount"));
            ((MyTextView) findViewById(R.id.repart_app_price)).setText(info.getString("durationamount"));
            ((MyTextView) findViewById(R.id.keep_day)).setText(info.getString("duration"));
            ((MyTextView) findViewById(R.id.details_repeat_money)).setText(info.getString("duration"));
            // The offer id in preferences is what both the Install and SetOfferStatus requests
            // send.
            Utility.setSharedPreference(appcontext, Constant.OFFER_ID, info.getString("offer_id"));
            // package_name drives the installed check in onResume(), the launch intent and the
            // Install request.
            package_name = info.getString("pkgname");
            // Opened by the Install callback once the server answers.
            app_url = info.getString("url");
            System.out.print("aaaaaa" + Utility.getSharedPreferences(appcontext, Constant.OFFER_ID));
        } catch (Exception e) {
            e.printStackTrace();
        }
        IntentFilter filter = new IntentFilter(Constant.UPDATE_WALLET_INTENT);
        LocalBroadcastManager.getInstance(this).registerReceiver(mHandleMessageDelivery, filter);
    }

    /**
     * Reports the offer as started by posting offer_status 1; it is called only from the Install
     * callback.
     */
    private void setofferstatus() {
        AQuery aq = new AQuery(appcontext);
        try {
            String url = Constant.SERVER_URL + "SetOfferStatus";
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("user_id", Utility.getSharedPreferences(appcontext, Constant.USER_ID));
            params.put("offer_id", Utility.getSharedPreferences(appcontext, Constant.OFFER_ID));
            params.put("offer_status", 1);

            aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    if (loaddingProgress != null) {
                        loaddingProgress.dismiss();
                    }
                    // A null json means no parsed reply, so only the connection message is shown.
                    if (json != null) {
                        try {
                            msg = json.getString("result");
                            // Only other results are shown: "UPDATION SUCCESSFULL" matches the
                            // first check case-insensitively and stays silent, but "SUCCESSFULL"
                            // fails both the first check and the exact equals, so it is shown as a
                            // toast.
                            if (!msg.equalsIgnoreCase("Updation successfull") && !msg.equals("successfull")) {
                                Toast.makeText(appcontext, msg, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (loaddingProgress != null) {
                            loaddingProgress.dismiss();
                        }
                        Toast.makeText(appcontext, R.string.connection, Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration at the end of inti().
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mHandleMessageDelivery);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Take appropriate action for each action item click
        int id = item.getItemId();

        switch (id) {
            // The toolbar's up arrow acts like the back key.
            case android.R.id.home:
                // app icon in action bar clicked; go home
                onBackPressed();
                break;

        }

        // The item is still passed to the superclass after handling home.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Installing only starts after the dialog's ok_install view is tapped, which dismisses
            // the dialog before calling install().
            case R.id.install_btn:
                final Dialog dialog = new Dialog(this);
                dialog.setContentView(R.layout.install_dialog);
                MyTextView title = (MyTextView) dialog.findViewById(R.id.intall_dailog_name);
                title.setText(Utility.getSharedPreferences(appcontext, Constant.OFFER_NAME));
                dialog.setTitle("FMR");
                MyTextView dismissButton = (MyTextView) dialog.findViewById(R.id.ok_install);
                dismissButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        install();
                    }
                });

                dialog.show();

                break;
            case R.id.open:
                // Returns null when the package has no launchable activity, in which case nothing
                // is started.
                Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(package_name);
                if (LaunchIntent != null) {
                    startActivity(LaunchIntent);
                }
                // Re-reads the wallet amount from preferences, since the receiver may not have
                // fired.
                Log.d("WALLETAMOUNT Install", "" + Utility.getSharedPreferences(appcontext, Constant.WALLETAMOUNT));
                ((MyTextView) findViewById(R.id.wellat_rs)).setText(Utility.getSharedPreferences(appcontext, Constant.WALLETAMOUNT));
                break;
        }
    }

    /**
     * Shows the progress HUD and posts the Install request; everything after the reply happens in
     * the callback.
     */
    private void install() {
        // Cancelling only closes the HUD; the request keeps running and its callback still fires.
        loaddingProgress = ProgressHUD.show(appcontext, "", true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        AQuery aq = new AQuery(appcontext);
        try {
            String url = Constant.SERVER_URL + "Install";
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("user_id", Utility.getSharedPreferences(appcontext, Constant.USER_ID));
            params.put("offer_id", Utility.getSharedPreferences(appcontext, Constant.OFFER_ID));
            params.put("pkgname", package_name);
            // REPEAT_DATE, OFFER_AMOUNT and DURATION_AMOUNT are read from preferences that inti()
            // does not write.
            params.put("repeated", Utility.getSharedPreferences(appcontext, Constant.REPEAT_DATE));
            params.put("device_id", ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
            aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    if (loaddingProgress != null) {
                        loaddingProgress.dismiss();
                    }
                    if (json != null) {
                        try {
                            msg1 = json.getString("result");
                            // A row is inserted only when result equals "successfull" ignoring
                            // case and status is the string "0", e.g.
                            // {"result":"Successfull","status":"0","created_at":...}.
                            if (msg1.equalsIgnoreCase("successfull")) {
                                if (json.getString("status").equalsIgnoreCase("0")) {
                                    dbHelper.insertdata(Utility.getSharedPreferences(appcontext, Constant.OFFER_ID),
                                            package_name,
                                            0,
                                            0,
                                            Utility.getSharedPreferences(appcontext, Constant.REPEAT_DATE),
                                            json.getString("created_at"), Utility.getSharedPreferences(appcontext, Constant.OFFER_AMOUNT)
                                            , Utility.getSharedPreferences(appcontext, Constant.DURATION_AMOUNT));
                                }
                            }

                            // The offer url opens whenever a reply arrived, whatever its result; a
                            // missing "result", "status" or "created_at" key throws first and
                            // skips both this and setofferstatus().
                            startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(app_url)));
                            // The status update is posted after the url intent is started, so it
                            // does not wait on the user.
                            setofferstatus();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (loaddingProgress != null) {
                            loaddingProgress.dismiss();
                        }
                        Toast.makeText(appcontext, R.string.connection, Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception e) {
            // Failures while building the request, before any reply, end the same way as a null
            // reply.
            e.printStackTrace();
            if (loaddingProgress != null) {
                loaddingProgress.dismiss();
            }
            Toast.makeText(appcontext, R.string.connection, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs on every return to the screen, for example after the offer url was opened, so the
     * install button turns into the open button once the package is present.
     */
    @Override
    protected void onResume() {
        try {
            boolean isAppInstalled = appInstalledOrNot(package_name);

            if (isAppInstalled) {

                findViewById(R.id.install_btn).setVisibility(View.GONE);
                findViewById(R.id.open).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.install_btn).setVisibility(View.VISIBLE);
                findViewById(R.id.open).setVisibility(View.GONE);

            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        // The superclass call comes after the button toggle.
        super.onResume();


    }

    /**
     * Despite its name, uri must be a package name. getPackageInfo throws NameNotFoundException
     * when the package is absent, so the flag stays false; any other exception passes to the
     * caller.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);

            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return app_installed;
    }

    // Receives the wallet update sent by local broadcast and refreshes the shown amount.
    private final BroadcastReceiver mHandleMessageDelivery = new BroadcastReceiver() {

        // Ignores the intent's contents and reads the amount from shared preferences.
        @Override
        public void onReceive(Context context, Intent intent) {
            ((MyTextView) findViewById(R.id.wellat_rs)).setText(Utility.getSharedPreferences(appcontext, Constant.WALLETAMOUNT));
        }
    };
}
