/*
 * The app's home screen. It shows a four-tab pager with a sliding tab strip, a banner pager filled
 * from a server response, a wallet amount in the header and a left drawer whose items open other
 * screens. onCreate builds the views and registers the wallet receiver through inti(). It then
 * posts a check for a pending update prompt and requests the banners through homebenner(), whose
 * callback appends image URLs to the list the banner adapter reads. onResume resets the contest
 * preferences, refreshes header and drawer text and restarts banner auto-scroll, which onPause
 * stops. onDestroy unregisters the receiver that inti registered.
 */
package com.weldalia.alg;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.weldalia.alg.Activities.PartOneActivity;
import com.weldalia.alg.Adapter.TabsPagerAdapter;
import com.weldalia.alg.Constantkye.Constant;
import com.weldalia.alg.Utility.CustomDialog;
import com.weldalia.alg.Utility.CustomNotificationDialog;
import com.weldalia.alg.Utility.MyDialog;
import com.weldalia.alg.Utility.MyTextView;
import com.weldalia.alg.Utility.SlidingTabLayout;
import com.weldalia.alg.Utility.Utility;
import com.weldalia.alg.service.ConnectionDetector;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * Replaced on every showErrorMsg call, so it only ever refers to the most recent error
     * dialog's builder.
     */
    Dialog.Builder builder = null;
    /**
     * Titles and imageResId go to TabsPagerAdapter together with Numboftabs, so both arrays hold
     * four entries to match Numboftabs = 4. Every entry of imageResId is the same drawable.
     */
    CharSequence Titles[]= {"Fresh","Completed","Pending","Repeat"};
    private int[] imageResId = {
            R.drawable.wallet,
            R.drawable.wallet,
            R.drawable.wallet,
            R.drawable.wallet,

    };

    SlidingTabLayout tabs;
    private TabsPagerAdapter TAdapter;
    ViewPager viewPager;
    /**
     * Set by the first back press and cleared by a callback 2000 ms later, so only a second press
     * inside that window exits.
     */
    boolean doubleBackToExitPressedOnce = false;
    DrawerLayout mDrawerLayout;
    Context appcontext;
    /**
     * The banner pager. Its auto-scroll is started in onResume and stopped in onPause and by a
     * long press on banners 0 to 2.
     */
    Rotate imageviewpager ;
    CustomNotificationDialog customnotification;
    CustomDialog custom ;
    AQuery aq ;
    MyTextView header;
    ImageView benner,benner2,benner3;
    private boolean stopScrollWhenTouch = true;
    private boolean isStopByTouch = false;
    private boolean isAutoScroll = false;
    private ConnectionDetector cd;
    int Numboftabs =4;
    private PagerAdapter mPagerAdapter ;
    /**
     * Banner image URLs. The same list object is handed to myPagerAdapter, so homebenner's appends
     * show up once it calls notifyDataSetChanged.
     */
    List<String> list = new ArrayList<String>();
    MyPagerAdapter myPagerAdapter ;
    /**
     * Link opened by a tap on banner position 1. It stays null until a successful banner response
     * sets it.
     */
    String urlbenner ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

        setContentView(R.layout.activity_main);
        // The activity itself serves as the context. cd and aq must exist before inti() and
        // homebenner(), because the drawer's rate item uses cd and the banner request uses aq.
        appcontext = this;
        cd = new ConnectionDetector(appcontext);
        aq = new AQuery(appcontext);
        inti();
        // After 500 ms, if the UPDATEAPK preference is true, shows an update dialog. The dialog
        // cannot be dismissed by back or by an outside touch, so one of its two buttons must be
        // used.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Utility.getSharedPreferencesBoolean(appcontext, Constant.UPDATEAPK)) {
                    final Dialog dd = new Dialog(appcontext);
                    dd.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dd.setContentView(R.layout.updateapkdownload);
                    MyTextView updatelater = (MyTextView) dd.findViewById(R.id.Update_Later);
                    updatelater.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Closes the activity without clearing UPDATEAPK, so the prompt shows
                            // again the next time this screen is created.
                            finish();

                        }
                    });
                    MyTextView updatenow = (MyTextView) dd.findViewById(R.id.update_now);
                    updatenow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            PackageManager manager = appcontext.getPackageManager();
                            PackageInfo info = null;
                            try {
                                info = manager.getPackageInfo(appcontext.getPackageName(), 0);
                                String packageName = info.packageName;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }


                            // Only when a connection is detected. UPDATEAPK is cleared before the
                            // store page for this package is launched, so the prompt is dropped
                            // even if no app can open the link and the toast is shown instead.
                            // Offline, the tap does nothing.
                            if (cd.isConnectingToInternet()) {
                                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id="
                                        + appcontext.getPackageName());
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                Utility.setSharedPreferenceBoolean(appcontext, Constant.UPDATEAPK, false);

                                try {
                                    appcontext.startActivity(goToMarket);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(appcontext, "mk_launch", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });
                    dd.setCanceledOnTouchOutside(false);
                    dd.setCancelable(false);
                    dd.show();

                }
            }
        }, 500);
        // Runs after inti() because the response callback calls notifyDataSetChanged on
        // myPagerAdapter, which inti creates.
        homebenner();
    }

    /**
     * A first press only arms the flag, shows a toast and posts a reset after 2000 ms. A press
     * while the flag is set performs the normal back action.
     */
    @Override
    public void onBackPressed() {

        try {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
            } else {

                this.doubleBackToExitPressedOnce = true;
                Toast.makeText(MainActivity.this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops banner paging while the screen is not in the foreground. onResume starts it again.
        imageviewpager.stopAutoScroll();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in inti(), so the receiver lives for the lifetime
        // of this activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mHandleMessageDelivery);
    }

    private void inti() {
        // The adapter wraps the still-empty list, so setCurrentItem(list.size()) selects item 0 at
        // this point. Banners arrive later through homebenner.
        imageviewpager = (Rotate) findViewById(R.id.myviewpager);
        myPagerAdapter = new MyPagerAdapter(list);
        imageviewpager.setAdapter(myPagerAdapter);
        imageviewpager.setCurrentItem(list.size());

        viewPager = (ViewPager)findViewById(R.id.pager);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The tab pager's adapter gets the fragment manager, the titles, the tab count and the
        // icons. The tabs strip is bound to it only after the adapter is set.
        TAdapter =  new TabsPagerAdapter(getSupportFragmentManager(),Titles,Numboftabs,imageResId);

        // Assigning ViewPager View and setting the adapter
        viewPager.setAdapter(TAdapter);
        tabs = (SlidingTabLayout) findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true);

        //register broardcast recever for update wallet amount
        IntentFilter filter = new IntentFilter(Constant.UPDATE_WALLET_INTENT);
        // Any local broadcast with UPDATE_WALLET_INTENT refreshes the header amount. The receiver
        // reads the WALLETAMOUNT preference and ignores the intent's contents.
        LocalBroadcastManager.getInstance(this).registerReceiver(mHandleMessageDelivery, filter);

        // Setting Custom Color for the Scroll bar indicator of the Tab View
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.myTextPrimaryColor);
            }
        });
        tabs.setViewPager(viewPager);
        // The header icons and the drawer items all route to this activity's onClick, which
        // dispatches on the view id.
        findViewById(R.id.imgLeftNav).setOnClickListener(this);

        findViewById(R.id.headerdrawer).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        findViewById(R.id.notify).setOnClickListener(this);
        findViewById(R.id.wallet).setOnClickListener(this);

        findViewById(R.id.homed).setOnClickListener(this);
        findViewById(R.id.referd).setOnClickListener(this);
        findViewById(R.id.rated).setOnClickListener(this);
        findViewById(R.id.walletd).setOnClickListener(this);
        findViewById(R.id.historyd).setOnClickListener(this);
        findViewById(R.id.myprofiled).setOnClickListener(this);
        findViewById(R.id.support).setOnClickListener(this);
       findViewById(R.id.contactd).setOnClickListener(this);
        findViewById( R.id.notification).setOnClickListener(this);
        findViewById( R.id.spinwheel).setOnClickListener(this);

        // After 500 ms, if the NOTIFICATIONDILOG preference equals "yes" (ignoring case), it is
        // overwritten with a single space before the alert is shown. The alert therefore appears
        // once for each time the preference is set to "yes".
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Utility.getSharedPreferences(appcontext, Constant.NOTIFICATIONDILOG).equalsIgnoreCase("yes")) {
                    Utility.setSharedPreference(appcontext, Constant.NOTIFICATIONDILOG, " ");
                    MyDialog.alertDialog(appcontext);
                }

            }
        }, 500);

        // Resets the contest preferences to a single space or false. onResume repeats the same
        // four writes on every return to this screen.
        Utility.setSharedPreference(appcontext, Constant.CONTEST_FLAG," ");
        Utility.setSharedPreferenceBoolean(appcontext,Constant.CONTESTCOMPLETE,false);
        Utility.setSharedPreference(appcontext,Constant.CONTEST_PACKAGE_NAME," ");
        Utility.setSharedPreferenceBoolean(appcontext,Constant.CONTESTKYE,false);




    }
    /**
     * Runs on the main thread through LocalBroadcastManager, so it can update the view directly.
     */
    private final BroadcastReceiver mHandleMessageDelivery = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ((MyTextView)findViewById( R.id.mainamount)).setText(Utility.getSharedPreferences(appcontext, Constant.WALLETAMOUNT ));
        }
    };

    @Override
    protected void onResume() {
        // Repeated on every resume, so contest state set by other screens is cleared whenever the
        // user comes back here.
        Utility.setSharedPreference(appcontext, Constant.CONTEST_FLAG," ");
        Utility.setSharedPreferenceBoolean(appcontext,Constant.CONTESTCOMPLETE,false);
        Utility.setSharedPreference(appcontext,Constant.CONTEST_PACKAGE_NAME," ");
        Utility.setSharedPreferenceBoolean(appcontext,Constant.CONTESTKYE,false);
        ((MyTextView)findViewById( R.id.mainamount)).setText(Utility.getSharedPreferences(appcontext, Constant.WALLETAMOUNT ));
        AQuery q = new AQuery(appcontext);
        // AQuery's image(url, memCache, fileCache) loads the stored profile URL into the drawer
        // image, with both caches enabled.
        q.id(findViewById(R.id.profile_drawer)).image(Utility.getSharedPreferences(appcontext,Constant.FILE),true,true);
        ((MyTextView)findViewById(R.id.drawer_heder_name)).setText(Utility.getSharedPreferences(appcontext, Constant.USER_FIRST_NAME));

        // Closes the drawer, which drawer items toggle right after starting another screen, so it
        // is not left open on return.
        mDrawerLayout.closeDrawer(Gravity.LEFT);
       imageviewpager.startAutoScroll();
        super.onResume();
    }

    /**
     * Shows a one-button dialog with msg. The positive-action override only delegates to the base
     * builder.
     */
    public void showErrorMsg(String msg) {
        builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {

                super.onPositiveActionClicked(fragment);
            }

        };
        ((SimpleDialog.Builder) builder).message(msg)

                .positiveAction("Ok");
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);
    }

    /**
     * Most drawer items start their screen and then call openleft(), which closes the drawer that
     * was open when the item was tapped. contactd and the header icons (wallet, share, notify) do
     * not touch the drawer.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()){
            case R.id.headerdrawer:
                Intent profileintent1  = new Intent(MainActivity.this,UpdateProfile.class);
                startActivity(profileintent1);
                openleft();
                break;
            case R.id.myprofiled:
                Intent profileintent  = new Intent(MainActivity.this,UpdateProfile.class);
                startActivity(profileintent);
                openleft();
                break;
            case R.id.homed:
               // No intent flags are set, so a new MainActivity is pushed on top of this one
               // rather than reusing it.
               intent = new Intent(MainActivity.this,MainActivity.class);
                startActivity(intent);
                openleft();
                break;
            case R.id.referd:
                intent = new Intent(MainActivity.this,PartOneActivity.class);
                startActivity(intent);
                openleft();
                break;
            case R.id.historyd:
                intent = new Intent(MainActivity.this,Wallet_History.class);
                startActivity(intent);
                openleft();
                break;
            case R.id.walletd:
                intent = new Intent(MainActivity.this,Wallet.class);
                startActivity(intent);
                openleft();
                break;
            case R.id.rated:
                // The store page opens only when a connection is detected. The drawer is toggled
                // in either case.
                if (cd.isConnectingToInternet()) {
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id="
                            + getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this, "mk_launch", Toast.LENGTH_LONG).show();
                    }
                }
                openleft();
                break;

            case R.id.contactd:
                intent = new Intent(MainActivity.this, Contest.class);
                startActivity(intent);
               break;
            case R.id.support:
                intent = new Intent(MainActivity.this,Support.class);
                startActivity(intent);
                openleft();
                break;
            case R.id.notification:
                Intent notificationintent  = new Intent(MainActivity.this,NotificationActivity.class);
                startActivity(notificationintent);
                openleft();
                break;
            case R.id.spinwheel:
                intent  = new Intent(MainActivity.this,SpinWheel.class);
                startActivity(intent);
                openleft();
                break;
            case R.id.wallet:
                Intent walletHistoryIntent  = new Intent(MainActivity.this,Wallet_History.class);
                startActivity(walletHistoryIntent);
                break;
            case R.id.imgLeftNav:
                openleft();
                break;
            case R.id.share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is the share_text string followed by a store link built from
                // this app's package name.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) + " https://play.google.com/store/apps/details?id=" + getPackageName() );
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                break;
            case R.id.notify:
                Intent notificationintent2  = new Intent(MainActivity.this,NotificationActivity.class);
                startActivity(notificationintent2);
                break;
        }
    }

    /**
     * Toggles the left drawer: closes it if open, otherwise opens it.
     */
    private void openleft() {
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }else{
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    @Override
    public void finish() {
        super.finish();

    }
    /**
     * Pager over the activity's banner list. Because listImage is that same object, the page count
     * grows as homebenner appends URLs.
     */
    private class MyPagerAdapter extends PagerAdapter {
        AQuery aq = new AQuery(appcontext);

        List<String> listImage;
        public MyPagerAdapter(List<String> list) {
            listImage = list;

        }

        @Override
        public int getCount() {
            // Zero until the banner response adds entries, so the pager shows no pages before
            // then.
            return listImage.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key is the LinearLayout that instantiateItem returns, so a view matches
            // only its own wrapper.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            ImageView imageView = new ImageView(appcontext);
            aq.id(imageView).image(listImage.get(position),true,true);
            RelativeLayout.LayoutParams  imageParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(imageParams);


            if (position == 0) {

                imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        imageviewpager.stopAutoScroll();

                        // Returning false leaves the long press unconsumed, so the event goes on
                        // as normal after auto-scroll stops.
                        return false;
                    }
                });
            }else if(position == 1){
                imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        imageviewpager.stopAutoScroll();
                        return false;
                    }
                });
            } else if(position == 2){
                imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        imageviewpager.stopAutoScroll();

                        return false;
                    }
                });
            }

            if (position == 0) {

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(MainActivity.this,Contest.class);
                        startActivity(intent);

                    }
                });
            }else if(position == 1){
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent implicit = new Intent(Intent.ACTION_VIEW,Uri.parse(urlbenner));
                        try {
                            startActivity(implicit);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(appcontext, "mk_launch", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else if(position == 2){
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent  = new Intent(MainActivity.this,PartOneActivity.class);
                        startActivity(intent);
                    }
                });
            }


            LinearLayout layout = new LinearLayout(appcontext);
            layout.setOrientation(LinearLayout.VERTICAL);
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(layoutParams);
            layout.addView(imageView);

            // Setting even an empty listener makes the wrapper clickable, so taps that reach it
            // are taken with no action.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            container.addView(layout);

            return layout;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the wrapper that instantiateItem added for this page.
            container.removeView((LinearLayout) object);
        }

    }



    /**
   * benner image of home
   *
   * */
    String msg1 = "";
    /**
     * Requests ShowBanner from the server with an empty parameter map. The callback fills list and
     * urlbenner. homebenner is called only from onCreate, and it appends without clearing.
     */
    private void homebenner() {

        try {


            String url = Constant.SERVER_URL +"ShowBanner";
            final Map<String, Object> params = new HashMap<String, Object>();
            aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    // A null json (no usable response) shows the alertDialog1 message instead of
                    // changing the banners.
                    if (json!= null) {
                        try {

                            // Stores the last result string in the field msg1.
                            msg1 = json.getString("result");
                            // Only a result equal to "successfull" (any case) is acted on, and
                            // other results are ignored. For example, a bannerurl array of
                            // [{"image":"a"},{"image":"b"}] appends "a" and "b", giving a page
                            // count of 2. If an entry lacks "image", the URLs before it stay
                            // appended, but notifyDataSetChanged is skipped because the exception
                            // jumps to the catch.
                            if (msg1.equalsIgnoreCase("successfull")) {
                                urlbenner = json.getString("url");
                                JSONArray us_info = json.getJSONArray("bannerurl");
                              for (int i = 0; i < us_info.length(); i++) {
                                    JSONObject jsonObject = us_info.getJSONObject(i);
                                    list.add(jsonObject.getString("image"));
                                }
                                myPagerAdapter.notifyDataSetChanged();
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    } else {
                        MyDialog.alertDialog1(appcontext);
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
