/*
 * Shows the details of one offer that arrives as a JSON string in the "info_data" extra: logo,
 * banner, name, amounts and remaining days. It lets the user launch the offered app by package
 * name. inti registers the wallet receiver, sets up the toolbar and fills the views from the JSON.
 * If the package is missing on the device, the progress area is marked "Uninstalled".
 * appIsInstalled is checked both at setup and when the open button is pressed. The wallet label is
 * refreshed on resume and on update-wallet broadcasts, and the receiver is removed in onDestroy.
 */
package com.weldalia.alg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.weldalia.alg.Constantkye.Constant;
import com.weldalia.alg.Database.DataBaseHelper;
import com.weldalia.alg.Utility.MyTextView;
import com.weldalia.alg.Utility.ProgressHUD;
import com.weldalia.alg.Utility.Utility;

import java.util.ArrayList;

import org.json.JSONObject;

public class RepeatDetails extends ActionBarActivity implements View.OnClickListener {
    Context appcontext;
    ActionBar actionBar;
    Toolbar mToolbar;
    ProgressHUD loaddingProgress;
    DataBaseHelper dbHelper;
    /**
     * Set from "pkgname" in inti and read by onClick. It stays unset if parsing fails before that
     * step.
     */
    String package_name;
    Cursor c;

    private ArrayList<JSONObject> makeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setContentView(R.layout.install_app_repeat);
        appcontext = this;
        dbHelper = new DataBaseHelper(appcontext);
        inti();
    }

    private void inti() {
        // Registered before any JSON work, so the wallet receiver exists even when parsing throws.
        IntentFilter filter = new IntentFilter(Constant.UPDATE_WALLET_INTENT);
        LocalBroadcastManager.getInstance(this).registerReceiver(mHandleMessageDelivery,
                filter);

        mToolbar = (Toolbar) findViewById(R.id.toolbaar);
        setSupportActionBar(mToolbar);
        actionBar = getSupportActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar.setHomeAsUpIndicator(R.drawable.back);

        makeList = new ArrayList<JSONObject>();

        findViewById(R.id.openbtn).setOnClickListener(this);
        findViewById(R.id.wallet).setOnClickListener(this);

        try {
            // Any failure while parsing the extra or reading a key jumps to the catch below, and
            // every later view keeps its layout default.
            JSONObject info = new JSONObject(getIntent().getStringExtra("info_data"));

            final AQuery aq = new AQuery(appcontext);
            // The two true flags ask AQuery to use its memory cache and file cache for the image.
            aq.id(findViewById(R.id.instal_app_repeat_icon)).image(info.getString("LogoUrl"), true, true);
            aq.id(findViewById(R.id.benner_img)).image(info.getString("bannerurl"), true, true);
            ((MyTextView) findViewById(R.id.install_app_name_repeat)).setText(info.getString("name"));
            ((MyTextView) findViewById(R.id.detail_app_repeat)).setText(info.getString("detail"));
            ((MyTextView) findViewById(R.id.install_app_repeat_price)).setText(info.getString("offeramount"));
            ((MyTextView) findViewById(R.id.repart_app_price)).setText(info.getString("durationamount"));
            String duration=info.getString("remaindays");
            // remaindays is parsed as a float and then truncated toward zero by the casts. For
            // example, "4.7" gives 4, "-2.5" gives -2, and a non-numeric value throws
            // NumberFormatException, which the outer catch logs.
            float durationlong= Float.parseFloat(duration);
            Integer remainingDays = (int)(long)durationlong;
            String durationtime =String.valueOf(remainingDays);
            ((MyTextView) findViewById(R.id.keep_day_repeat)).setText(durationtime);
            ((MyTextView) findViewById(R.id.details_repeat_money)).setText(durationtime);
            // An empty banner URL hides the banner view; the image request is issued in both
            // branches.
            if (info.getString("bannerurl").equalsIgnoreCase("")) {
                findViewById(R.id.benner_img).setVisibility(View.GONE);
                aq.id(findViewById(R.id.benner_img)).image(info.getString("bannerurl"), true, true);
            } else {
                findViewById(R.id.benner_img).setVisibility(View.VISIBLE);
                aq.id(findViewById(R.id.benner_img)).image(info.getString("bannerurl"), true, true);
            }
            package_name = info.getString("pkgname");
            // A missing package changes the status text, icon and background to an uninstalled
            // look.
            if (!appIsInstalled(package_name)) {
                ((MyTextView) findViewById(R.id.progress)).setText("Uninstalled");
                ((ImageView) findViewById(R.id.repeat_pic)).setImageResource(R.drawable.cross);
                findViewById(R.id.repeat_layout).setBackgroundResource(R.drawable.dottedlight_bg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View view) {
        // Only openbtn has an action; every other id falls to the default branch.
        switch (view.getId()) {
            case R.id.openbtn:
                String packageName = package_name;
                if (appIsInstalled(packageName)) {
                    Intent i = getPackageManager().getLaunchIntentForPackage(packageName);
                    // getLaunchIntentForPackage returns null for a package without a launchable
                    // activity, and in that case the click does nothing.
                    if (i != null) {
                        startActivity(i);
                    }
                } else {
                    Toast.makeText(this, "App not installed on the device.", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when the package manager finds info for the name, and false when it throws
     * NameNotFoundException.
     */
    private boolean appIsInstalled(String packageName) {
        PackageManager packageManager = getPackageManager();
        boolean appInstalled = false;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            appInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            appInstalled = false;
        }
        return appInstalled;
    }

    @Override
    protected void onPause() {
        super.onPause();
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
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume. A failure is only logged, so resuming continues.
        try {
            ((MyTextView) findViewById(R.id.wellat_rs)).setText(Utility.getSharedPreferences(appcontext, Constant.WALLETAMOUNT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    /**
     * Rereads the stored wallet amount for every matching broadcast and ignores the intent's
     * extras.
     */
    private final BroadcastReceiver mHandleMessageDelivery = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ((MyTextView) findViewById(R.id.wellat_rs)).setText(Utility.getSharedPreferences(appcontext, Constant.WALLETAMOUNT));
        }
    };
}
