/*
 * Shows a three-tab wallet screen (Mobile, DTH, Postpaid) whose pages come from
 * TabsPagerAdapterWallet in a ViewPager tied to a SlidingTabLayoutsecond strip, under a toolbar
 * with a back arrow. The balance label R.id.wellat_rs is refilled from the Constant.WALLETAMOUNT
 * preference on resume, on pause, and whenever a local broadcast for Constant.UPDATE_WALLET_INTENT
 * arrives. The receiver is registered in inti, called from onCreate, and unregistered in
 * onDestroy, so it spans the activity's lifetime. Creating the screen also resets four
 * contest-related preferences.
 */
package com.weldalia.alg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.weldalia.alg.Adapter.TabsPagerAdapterWallet;
import com.weldalia.alg.Constantkye.Constant;
import com.weldalia.alg.Utility.MyTextView;
import com.weldalia.alg.Utility.SlidingTabLayoutsecond;
import com.weldalia.alg.Utility.Utility;

public class Wallet extends ActionBarActivity implements View.OnClickListener {
    Context appcontext;
    Toolbar mToolbar;
    ActionBar actionBar;
    SlidingTabLayoutsecond tabs;
    private ViewPager viewPager;
    private TabsPagerAdapterWallet TAdapter;
    /**
     * Titles and Numboftabs are handed to the adapter together and both describe the same three
     * tabs, so changing one means changing the other.
     */
    CharSequence Titles[] = {"Mobile", "DTH", "Postpaid"};
    int Numboftabs = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enter animation; onPause plays the mirrored pair of animations when leaving.
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setContentView(R.layout.activity_wallet);
        appcontext = this;
        // inti runs after setContentView because every step in it looks views up by id.
        inti();
    }

    private void inti() {
        mToolbar = (Toolbar) findViewById(R.id.toolbaar);
        setSupportActionBar(mToolbar);
        actionBar = getSupportActionBar();
        // The home-as-up button with the custom back drawable arrives in onOptionsItemSelected as
        // android.R.id.home; the title text is hidden.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar.setHomeAsUpIndicator(R.drawable.back);

        viewPager = (ViewPager) findViewById(R.id.pager);
        TAdapter = new TabsPagerAdapterWallet(getSupportFragmentManager(), Titles, Numboftabs);
        // Assigning ViewPager View and setting the adapter
        viewPager.setAdapter(TAdapter);

        // Assiging the Sliding Tab Layout View
        tabs = (SlidingTabLayoutsecond) findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true); // To make the Tabs Fixed set this true, This makes the tabs Space Evenly in Available width

        // The colorizer returns one color for every position, so the indicator looks the same
        // under each tab.
        tabs.setCustomTabColorizer(new SlidingTabLayoutsecond.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.myTextPrimaryColor);
            }
        });

        // Setting the ViewPager For the SlidingTabsLayout
        tabs.setViewPager(viewPager);

        // Registered on LocalBroadcastManager, so only broadcasts sent inside this app's process
        // reach the receiver.
        IntentFilter intentfilt = new IntentFilter(Constant.UPDATE_WALLET_INTENT);
        LocalBroadcastManager.getInstance(this).registerReceiver(mHandleMessageDelivery, intentfilt);


        // Every time this screen is created, the two contest string keys are set to a single space
        // and the two contest flags to false.
        Utility.setSharedPreference(appcontext, Constant.CONTEST_FLAG, " ");
        Utility.setSharedPreferenceBoolean(appcontext, Constant.CONTESTCOMPLETE, false);
        Utility.setSharedPreference(appcontext, Constant.CONTEST_PACKAGE_NAME, " ");
        Utility.setSharedPreferenceBoolean(appcontext, Constant.CONTESTKYE, false);
    }


    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);

        // The balance label is refreshed from the stored value on pause as well as on resume.
        MyTextView wallet_ruppess = (MyTextView) findViewById(R.id.wellat_rs);
        wallet_ruppess.setText(Utility.getSharedPreferences(appcontext, Constant.WALLETAMOUNT));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in inti so the receiver is never called on a destroyed
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mHandleMessageDelivery);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the home button is handled; the result of super is returned for every item,
        // including home.
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // For R.id.back, the four flags make MainActivity the root of a fresh task, and finish
        // closes this screen as well.
        switch (view.getId()) {
            case R.id.back:
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                break;
        }
    }


    @Override
    protected void onResume() {
        // The label is set before super.onResume, reading whatever balance is stored at that
        // moment.
        MyTextView wallet_ruppess = (MyTextView) findViewById(R.id.wellat_rs);
        wallet_ruppess.setText(Utility.getSharedPreferences(appcontext, Constant.WALLETAMOUNT));
        super.onResume();
    }


    /**
     * The receiver ignores the intent's extras and re-reads the stored balance, so the label shows
     * whatever value was saved when the broadcast arrives.
     */
    private final BroadcastReceiver mHandleMessageDelivery = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MyTextView wallet_ruppess = (MyTextView) findViewById(R.id.wellat_rs);
            wallet_ruppess.setText(Utility.getSharedPreferences(appcontext, Constant.WALLETAMOUNT));

        }
    };


}
