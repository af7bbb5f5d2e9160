/*
 * Background service that keeps two server syncs going. On creation it starts a polling round,
 * UpdateRe, which reads rows from the local database off the main thread and posts each row's
 * offer to the Repeated endpoint. It reschedules 30 seconds after each round ends, on the shared
 * handler, until onDestroy sets destroyed and clears the queue. Each reply can update the local
 * row, store a new wallet amount and show a notification. Also on creation, if a connection is
 * available, it joins uninstalled package names into one comma-separated list, sends them to
 * OfflineUnInstall and deletes the packages the server returns.
 */
package com.weldalia.alg.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.weldalia.alg.Constantkye.Constant;
import com.weldalia.alg.Database.DataBaseHelper;
import com.weldalia.alg.MainActivity;
import com.weldalia.alg.R;
import com.weldalia.alg.Utility.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdateServices extends Service {
    DataBaseHelper dbHelper;
    Context appcontext;
    ConnectionDetector cd;
    /**
     * Created with the thread that constructs the service, and every delayed rerun is posted here
     * so that onDestroy can cancel them all in one call.
     */
    Handler handler = new Handler();
    /**
     * Set only in onDestroy and checked by UpdateRe before it reschedules, so no new round is
     * queued once the service stops.
     */
    boolean destroyed;

    @Override
    public void onCreate() {
        // The task builds its own database helper from the application context, so it does not
        // depend on the fields assigned below.
        new UpdateRe().execute();
        appcontext = this;
        dbHelper = new DataBaseHelper(appcontext);
        cd = new ConnectionDetector(appcontext);
        ArrayList<JSONObject> packagelist = new ArrayList<JSONObject>(); // If app uninstalled
        if (cd.isConnectingToInternet()) {
            // The empty list created above is replaced here, and only when a connection is
            // reported.
            packagelist = dbHelper.getUninstalledApps();
            System.out.println("Uninstalled List is: " + packagelist);
            if (packagelist != null && packagelist.size() > 0) {
                String pkgname = "";
                // Builds the list without a leading comma. For example, rows a, b and c give "a",
                // then "a,b", then "a,b,c". A row whose package read throws is skipped.
                for (int i = 0; i < packagelist.size(); i++) {
                    try {
                        JSONObject temp = packagelist.get(i);
                        if (pkgname.trim().length() > 0) {
                            pkgname = pkgname + "," + temp.getString("package");
                        } else {
                            pkgname = temp.getString("package");
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();

                    }
                }

                // All names go in a single request. If every row failed, the string passed is
                // empty.
                uninstallApp(pkgname);
            }
        }


    }

    @Override
    public void onDestroy() {
        destroyed = true;
        // A null token removes every pending Runnable and message on this handler, so a queued
        // rerun cannot fire after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding always throws, so clients can start this service but cannot bind to it.
        throw new UnsupportedOperationException("Not yet implemented");
    }


    /**
     * One polling round. A new round is queued only after the previous one has finished its
     * background work, but the network replies it triggers arrive later and may overlap the next
     * round.
     */
    public class UpdateRe extends AsyncTask<String, Void, String> {

        @Override
        protected void onPostExecute(String result) {
            // poll again every 30 seconds, until the service is destroyed
            if (!destroyed) handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A fresh instance is needed each time because an AsyncTask can be executed
                    // only once.
                    new UpdateRe().execute();
                }
            }, 30 * 1000);
        }

        @Override
        protected String doInBackground(String... strings) {

            String result = null;

            try {
                // The try wraps the whole loop, so a row missing offerid or id stops the remaining
                // rows of this round.
                ArrayList<JSONObject> list = new DataBaseHelper(getApplicationContext())
                        .matchData();
                for (int i = 0; i < list.size(); i++) {
                    JSONObject js = list.get(i);
                    // The offer id goes to the server, and the row id is captured so the reply can
                    // update that local row.
                    updateData(js.getString("offerid"), js.getString("id"));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Always null, and onPostExecute does not use it.
            return result;
        }
    }

    /**
     * Returns at once, since the request is sent asynchronously and the reply is handled in the
     * callback below.
     */
    private void updateData(String offer_id, String id) {

        AQuery aq = new AQuery(getApplicationContext());
        try {
            String url = Constant.SERVER_URL + "Repeated";
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("user_id", Utility.getSharedPreferences(getApplicationContext(), Constant.USER_ID));
            params.put("offer_id", offer_id);
            params.put("device_id",
                    ((TelephonyManager) getApplicationContext()
                            .getSystemService(Context.TELEPHONY_SERVICE))
                            .getDeviceId());

            aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    Log.e("fff result.....", "" + json);

                    // A null reply, as on a failed request, changes nothing, so the row is matched
                    // and sent again in a later round.
                    if (json != null) {
                        try {
                            if (json.getString("result").equalsIgnoreCase("successfull")) {
                                System.out.println("fff  Repeat app CompletedRepeat app CompletedRepeat app Completed");

                                // Status "0" updates the row, stores the returned wallet string
                                // and notifies. Status "1" changes nothing locally. Status "2"
                                // updates the row without touching the wallet.
                                if (json.getString("status").equalsIgnoreCase("0")) {
                                    // means add wallet balance
                                    new DataBaseHelper(getApplicationContext()).updateRepeite(id);

                                    Utility.setSharedPreference(getApplicationContext(), Constant.WALLETAMOUNT,
                                            json.getString("wallet"));
                                    generateNotification(appcontext, "Congratulation Your Repeat Balance Has Been Added Wallet");
                                } else if (json.getString("status").equalsIgnoreCase("1")) {
                                    // already Downbload and repeat

                                } else if (json.getString("status").equalsIgnoreCase("2")) {
                                    // already  repeat By another device
                                    new DataBaseHelper(getApplicationContext()).updateRepeite(id);
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a notification that opens MainActivity. It differs from generateNotification only in
     * the title text.
     */
    private void generateNotification1(Context context, String offerMessage) {
        int icon = R.drawable.icon;
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(icon, offerMessage, when);

        String title = context.getString(R.string.app_name);

        Intent notificationIntent = new Intent(context, MainActivity.class);
        PendingIntent intent1 = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = PendingIntent.getActivity(context, 0,
                notificationIntent, 0);
        notification.setLatestEventInfo(context, "FMR ", offerMessage,
                intent);
        // Auto-cancel removes the notification when it is tapped, and the defaults add sound and
        // vibration.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // The fixed id 0 means each new notification replaces the previous one posted with id 0.
        notificationManager.notify(0, notification);
    }

    /**
     * Builds the notification with the old Notification constructor and setLatestEventInfo, then
     * posts it with id 0.
     */
    private void generateNotification(Context context, String offerMessage) {
        int icon = R.drawable.icon;
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(icon, offerMessage, when);

        String title = context.getString(R.string.app_name);

        Intent notificationIntent = new Intent(context, MainActivity.class);
        PendingIntent intent1 = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = PendingIntent.getActivity(context, 0,
                notificationIntent, 0);
        notification.setLatestEventInfo(context, "Fmr ", offerMessage,
                intent);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notificationManager.notify(0, notification);
    }


    /**
     * Uses appcontext and dbHelper, so it relies on onCreate having set them first.
     */
    public void uninstallApp(String package_list) {
        AQuery aq = new AQuery(appcontext);

        try {
            String url = Constant.SERVER_URL + "OfflineUnInstall";
            System.out.println("Package List is:  " + package_list);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("user_id", Utility.getSharedPreferences(appcontext, Constant.USER_ID));
            params.put("pkgname", package_list);
            params.put("device_id",
                    ((TelephonyManager) appcontext
                            .getSystemService(Context.TELEPHONY_SERVICE))
                            .getDeviceId());


            aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {

                    try {
                        // Unlike updateData, this compares the result case-sensitively.
                        if (json != null && json.getString("result").equals("successfull")) {

                            // The server echoes the names it accepted. A reply of "a,b" deletes a
                            // and then b from the local table.
                            String[] package_splite = json.getString("pkgname").split(",");
                            for (int j = 0; j < package_splite.length; j++) {
                                dbHelper.deletepackge(package_splite[j]);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
