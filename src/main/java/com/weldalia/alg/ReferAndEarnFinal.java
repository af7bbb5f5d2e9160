/*
 * Presents a refer-and-earn screen: the user's referral code, a reward heading, and a two-column
 * grid of every app that can receive shared plain text. Tapping a grid tile sends a prepared
 * invite message straight to that app's activity, and tapping the code copies it to the clipboard.
 * Both clicks reach onClick because the activity is passed to the grid adapter as its listener.
 * All shown values come from shared preferences, and the wallet label is refreshed in onResume and
 * by a local broadcast receiver registered in onCreate and removed in onDestroy.
 */
package com.weldalia.alg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.weldalia.alg.Adapter.ListAdapter;
import com.weldalia.alg.Adapter.RecyclerAdapter;
import com.weldalia.alg.Constantkye.Constant;
import com.weldalia.alg.Utility.MyDialog;
import com.weldalia.alg.Utility.MyTextView;
import com.weldalia.alg.Utility.RecyclerViewHeader;
import com.weldalia.alg.Utility.Utility;

import java.util.ArrayList;
import java.util.List;

public class ReferAndEarnFinal extends ActionBarActivity implements View.OnClickListener {
    ActionBar actionBar;
    Toolbar mToolbar;
    Context appcontext;
    private RecyclerView mRecycler;
    private RecyclerViewHeader mRecyclerHeader;
    /**
     * Resolved share targets in grid order; onClick indexes into this list by the tapped view's
     * tag.
     */
    List activities;
    ListAdapter adapter;
    /**
     * Built once in onCreate, so later preference changes show up only after the activity is
     * recreated.
     */
    String strMessage="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setContentView(R.layout.refer_and_earn);
        appcontext = this;
        // Runs after 500 ms; the flag is overwritten with a space before the dialog opens, so each
        // stored yes produces one dialog.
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
        // Embeds the stored referral code and the REFERRAL_AMOUNT value in the invite text.
        strMessage="Hey,I just Saw an Awesome App Called QuickTop Giving Free Mobile Recharges and Gift Vouchers\n\nDownload it Now and Use My Referral Code \""+Utility.getSharedPreferences(appcontext,Constant.USER_EDT_REFRREL_CODE)+"\" And Get Rs. "+Utility.getSharedPreferences(appcontext,Constant.REFERRAL_AMOUNT)+" Sign Up Bonus.\n"+"Download: http://quicktop.example/download";

        mRecycler = (RecyclerView) findViewById(R.id.recyclerView);

        // Two-column grid
        GridLayoutManager layoutManager = new GridLayoutManager(appcontext, 2);
        // Two columns per row.
        mRecycler.setLayoutManager(layoutManager);

        // Must be filled before the adapter is created and before any tile click, since onClick
        // reads from it by index.
        activities=getFilterApps();
        mRecycler.setAdapter(new RecyclerAdapter(activities, this));

        // Add the RecyclerViewHeader and attach to the RecyclerView as usual.
        mRecyclerHeader = RecyclerViewHeader.fromXml(appcontext, R.layout.refer__and__eran_header);
        // Attaches the inflated header above the grid items.
        mRecyclerHeader.attachTo(mRecycler);

        findViewById(R.id.textReferralCode).setOnClickListener(this);

        ((MyTextView) findViewById(R.id.textReferralCode)).setText(Utility.getSharedPreferences(appcontext, Constant.USER_EDT_REFRREL_CODE));
        IntentFilter filter = new IntentFilter(Constant.UPDATE_WALLET_INTENT);
        LocalBroadcastManager.getInstance(this).registerReceiver(mHandleMessageDelivery, filter);

        // Html.fromHtml renders the REFER_AMOUNT value bold and coloured inside the sentence; the
        // value is inserted as is.
        String heading_content="<html><body>For a limited time, get <b> <font size='50' color='#10b4b5'>" +"Rs. "+Utility.getSharedPreferences(appcontext, Constant.REFER_AMOUNT)+
                "</font></b> when you refer any new friend on QuickTop.</body></html>";

        ((MyTextView) findViewById(R.id.text)).setText(Html.fromHtml(heading_content));
    }
    /**
     * Asks the package manager for every activity that handles ACTION_SEND with text/plain and
     * copies each result into a new list without filtering. When nothing matches it returns an
     * empty list, so the grid shows only its header.
     */
    private List getFilterApps(){
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");


        List<ResolveInfo> allapps =getPackageManager()
                .queryIntentActivities(sendIntent, 0);
        List<ResolveInfo> filterapps=new ArrayList<>();
        if(allapps!=null&&allapps.size()>0){
            for (int i=0;i<allapps.size();i++){
                 filterapps.add(allapps.get(i));
            }
        }
        return filterapps;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_refer__and__eran, menu);
        return true;
    }

    /**
     * Reloads the wallet label from WALLETAMOUNT on each local UPDATE_WALLET_INTENT broadcast; the
     * intent itself is not read.
     */
    private final BroadcastReceiver mHandleMessageDelivery = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ((MyTextView) findViewById(R.id.wellat_rs)).setText(Utility.getSharedPreferences(appcontext, Constant.WALLETAMOUNT));
        }
    };

    @Override
    protected void onResume() {
        // A failed lookup or cast is only logged, so resuming still completes.
        try {
            ((MyTextView) findViewById(R.id.wellat_rs)).setText(Utility.getSharedPreferences(appcontext, Constant.WALLETAMOUNT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imgvwShareReferralEarn:
                break;
            case R.id.addIcon:
                // Parsing the tag's string form accepts either an Integer or a String tag; for tag
                // 2 the message goes to the third resolved app.
                ResolveInfo launchable = (ResolveInfo) activities.get(Integer.parseInt("" + v.getTag()));
                Intent i = new Intent(Intent.ACTION_SEND);
                // Naming the exact package and activity sends the invite straight there without
                // the system chooser.
                i.setClassName(launchable.activityInfo.packageName, launchable.activityInfo.name);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, "");
                i.putExtra(Intent.EXTRA_TEXT, strMessage);
                startActivity(i);
                break;
            case R.id.textReferralCode:
                // Copies only when the trimmed code is non-empty, but the text it copies is
                // untrimmed.
                if((((MyTextView) findViewById(R.id.textReferralCode)).getText().toString().trim()).length()>0) {
                    // Uses the older android.text.ClipboardManager, whose setText stores plain
                    // text.
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    clipboard.setText(((MyTextView) findViewById(R.id.textReferralCode)).getText().toString());
                    Toast.makeText(getApplicationContext(), "Code Copied!", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Plays the closing transition, the reverse of the onCreate pair.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver and this activity are not kept
        // referenced after destruction.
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
