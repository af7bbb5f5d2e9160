/*
 * Shows the referral screen, where a grid lists apps that accept shared plain text, and tapping
 * one sends a prefilled referral message straight to that app. The `activities` field always holds
 * the same list the current adapter displays, because `onClick` uses a view's tag as an index into
 * it. The wallet amount is read from shared preferences and refreshed both in `onResume` and
 * whenever a local wallet-update broadcast arrives. Opening the screen also clears the contest
 * preferences and, after a short delay, may show a one-time dialog.
 */
package com.weldalia.alg.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.weldalia.alg.Adapter.RecyclerAdapter;
import com.weldalia.alg.Constantkye.Constant;
import com.weldalia.alg.R;
import com.weldalia.alg.Utility.MyDialog;
import com.weldalia.alg.Utility.MyTextView;
import com.weldalia.alg.Utility.Utility;

import java.util.ArrayList;
import java.util.List;

public class PartOneActivity extends AppCompatActivity implements View.OnClickListener {

    Context appcontext;
    Toolbar mToolbar;
    ActionBar actionBar;
    RecyclerView recyclerView;
    RecyclerAdapter recyclerAdapter;
    GridLayoutManager manager;
    /**
     * Raw list of ResolveInfo entries backing the adapter; both getFilterApps and
     * getFilterAppsMore reassign it so tag indexes in onClick stay in range.
     */
    List activities;
    /**
     * Built once in onCreate from preferences and sent as EXTRA_TEXT; preference changes after
     * creation are not picked up until the activity is recreated.
     */
    String strMessage = "";
    private ImageButton mFabButton;
    /**
     * Registered for Constant.UPDATE_WALLET_INTENT through LocalBroadcastManager in onCreate and
     * unregistered in onDestroy, so it only fires while this activity exists.
     */
    private final BroadcastReceiver mHandleMessageDelivery = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            MyTextView wellet_amount = (MyTextView) findViewById(R.id.wellat_rs);
            wellet_amount.setText(Utility.getSharedPreferences(appcontext, Constant.WALLETAMOUNT));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setContentView(R.layout.referfinal);
        appcontext = this;
        // Runs 500 ms after creation; the flag is overwritten before the dialog is shown, so one
        // "yes" value produces only one dialog.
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
        // Embeds the user's referral code in quotes and the sign-up bonus amount, both read from
        // shared preferences at this moment.
        strMessage = "Hey,I just Saw an Awesome App Called FMR Giving Free Mobile Recharges and Gift Vouchers\n\nDownload it Now and Use My Referral Code " + '\"' + Utility.getSharedPreferences(appcontext, Constant.USER_EDT_REFRREL_CODE) + '\"' + " And Get Rs. " + Utility.getSharedPreferences(appcontext, Constant.REFERRAL_AMOUNT) + " Sign Up Bonus.\nDownload: http://referral-app.example/download";
        IntentFilter intentFilter = new IntentFilter(
                Constant.UPDATE_WALLET_INTENT);
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mHandleMessageDelivery,
                intentFilter);
        String htmlString = "<html><body>" + "For a limited time, get <b> <font size='50' color='#10b4b5'>Rs. " + Utility.getSharedPreferences(appcontext, Constant.REFER_AMOUNT) + "</font></b> when you refer any new friend on FMR." + "</body></html>";

        // Every visit to this screen resets the contest flag, package name and both contest
        // booleans.
        Utility.setSharedPreference(appcontext, Constant.CONTEST_FLAG, " ");
        Utility.setSharedPreferenceBoolean(appcontext, Constant.CONTESTCOMPLETE, false);
        Utility.setSharedPreference(appcontext, Constant.CONTEST_PACKAGE_NAME, " ");
        Utility.setSharedPreferenceBoolean(appcontext, Constant.CONTESTKYE, false);
        // Must follow setContentView, since it looks up the "more" link and the RecyclerView by
        // id.
        initRecyclerView();
    }

    private void initRecyclerView() {
        MyTextView more = (MyTextView) findViewById(R.id.more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                more();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // Three columns; with six apps, item 0 fills the first row, items 1–3 the second and items
        // 4–5 the third.
        manager = new GridLayoutManager(this, 3);
        // The first item spans the whole row, the rest take one cell each
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (position == 0 ? 3 : 1);
            }
        });
        recyclerView.setLayoutManager(manager);
        // getFilterApps sets activities to the same capped list passed to the adapter.
        recyclerAdapter = new RecyclerAdapter(getFilterApps(), this);
        recyclerView.setAdapter(recyclerAdapter);
    }

    /**
     * Hides the "more" link so the full list is loaded once, then replaces the adapter with one
     * over every share target.
     */
    public void more() {
        MyTextView myTextView = (MyTextView) findViewById(R.id.more);
        myTextView.setVisibility(View.GONE);
        List<ResolveInfo> ri = getFilterAppsMore();
        recyclerAdapter = new RecyclerAdapter(ri, this);
        // getFilterAppsMore has already run, so activities.size() here is the size of the full
        // list.
        manager.scrollToPositionWithOffset(1, activities.size());
        recyclerView.setAdapter(recyclerAdapter);
    }

    /**
     * Copies every resolved share target in query order; a null or empty query result yields an
     * empty list.
     */
    private List getFilterAppsMore() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        List<ResolveInfo> appList = getPackageManager().queryIntentActivities(i, 0);
        List<ResolveInfo> filterAppList = new ArrayList<ResolveInfo>();
        if ((appList != null) && (appList.size() > 0)) {
            for (int j = 0; j < appList.size(); j++) {
                filterAppList.add(appList.get(j));
            }
        }
        activities = filterAppList;
        return filterAppList;
    }

    /**
     * Same query as getFilterAppsMore but keeps at most six entries: ten matching apps give the
     * first six, four give all four.
     */
    private List getFilterApps() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        List<ResolveInfo> appList = getPackageManager().queryIntentActivities(i, 0);
        List<ResolveInfo> filterAppList = new ArrayList<ResolveInfo>();
        if ((appList != null) && (appList.size() > 0)) {
            int list_itm = 6;
            if (appList.size() > 6) {
                list_itm = 6;
            } else {
                list_itm = appList.size();
            }
            for (int j = 0; j < list_itm; j++) {
                filterAppList.add(appList.get(j));
            }
        }
        activities = filterAppList;
        return filterAppList;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_refer__and__eran, menu);
        return true;
    }


    /**
     * The try covers a failed lookup or preference read so resuming never crashes over the wallet
     * label.
     */
    @Override
    protected void onResume() {

        try {
            MyTextView wellet_amount = (MyTextView) findViewById(R.id.wellat_rs);
            wellet_amount.setText(Utility.getSharedPreferences(appcontext, Constant.WALLETAMOUNT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sets the exit animation that pairs with the one applied in onCreate.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mHandleMessageDelivery);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // The toolbar's up arrow behaves like Back; the item is still passed to super
                // afterwards.
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // The tag is parsed from its string form as a position in activities, so a tag of "2"
        // selects the third app; naming the exact package and class skips the system chooser.
        if (view.getId() == R.id.addIcon) {
            ResolveInfo launchable = (ResolveInfo) activities.get(Integer.parseInt("" + view.getTag()));
            ActivityInfo activity = launchable.activityInfo;
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setClassName(activity.packageName, activity.name);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, "");
            i.putExtra(Intent.EXTRA_TEXT, strMessage);
            startActivity(i);
        } else if (view.getId() == R.id.textReferralCode) {
            MyTextView myTextView = (MyTextView) findViewById(R.id.textReferralCode);
            if (myTextView.getText().toString().trim().length() > 0) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(((MyTextView) findViewById(R.id.textReferralCode)).getText().toString());
                Toast.makeText(getApplicationContext(), "Code Copied!", Toast.LENGTH_SHORT).show();
            }

        }
    }
}
