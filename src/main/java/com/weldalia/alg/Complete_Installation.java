/*
 * Reacts to package broadcasts and reports app installs and removals to the server under
 * Constant.SERVER_URL. For an added package it works out the package name and posts it to the
 * contest endpoint while the CONTESTKYE preference is set, and to the regular install endpoint
 * otherwise. A successful regular report updates the local database and the stored wallet amount
 * and shows a notification. For a removed package it posts an uninstall when online and otherwise
 * marks the app through DataBaseHelper. onReceive sets the appcontext and dbHelper fields that the
 * later AQuery callbacks read, and both install reports keep the broadcast open with goAsync until
 * their callback calls finish.
 */
package com.weldalia.alg;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.weldalia.alg.Constantkye.Constant;
import com.weldalia.alg.Database.DataBaseHelper;
import com.weldalia.alg.Utility.Utility;
import com.weldalia.alg.Utility.functions;
import com.weldalia.alg.service.ConnectionDetector;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Complete_Installation extends BroadcastReceiver
{
   /**
    * Set inside the AJAX callbacks, so these hold values from the most recent response handled by
    * this instance.
    */
   String msg1="",walletamount;

  Context appcontext;
    DataBaseHelper dbHelper;
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Reassigned on every broadcast. The callbacks started during this call use these fields
        // after onReceive has returned.
        dbHelper=new DataBaseHelper(context);
        appcontext=context;
        // getAction must not be null here, or equals throws.
        if(intent.getAction().equals("android.intent.action.PACKAGE_INSTALL"))
        {
      String temp=  "PACKAGE_INSTALL: "+intent.getData().toString()+getApplicationName(appcontext,intent.getData().toString(),PackageManager.GET_UNINSTALLED_PACKAGES);
           
        }

        else if(intent.getAction().equals("android.intent.action.PACKAGE_ADDED"))
        {
           String temp= "PACKAGE_ADDED: "+intent.getData().toString()+getApplicationName(appcontext,intent.getData().toString(),PackageManager.GET_UNINSTALLED_PACKAGES);
          // Because of precedence, replace("(unknown)") acts only on the string returned by
          // getApplicationName, not on the whole result. For example, with data
          // "package:com.example.app" and no label found, the result is
          // "package:com.example.app(unknown)". That becomes "package:com.example.app", and the
          // next line leaves "com.example.app".
          String p = (intent.getData().toString() + getApplicationName(appcontext, intent
                  .getData().toString(), PackageManager.GET_UNINSTALLED_PACKAGES)
                  .replace("(unknown)", ""));
            p = p.replace("package:", "");
            //Contest

            if(Utility.getSharedPreferencesBoolean(appcontext,Constant.CONTESTKYE)) {
                contestinstallcompleted(p);
            }else{
            completedInstall(p);
            }
        }

        else if(intent.getAction().equals("android.intent.action.PACKAGE_REMOVED"))
        {
           String temp= "PACKAGE_Uninstall: "+intent.getData().toString()+getApplicationName(appcontext,intent.getData().toString(),PackageManager.GET_UNINSTALLED_PACKAGES);
            String p = (intent.getData().toString() + getApplicationName(appcontext, intent
                    .getData().toString(), PackageManager.GET_UNINSTALLED_PACKAGES)
                    .replace("(unknown)", ""));
            p = p.replace("package:", "");
            // When offline the removal is only recorded locally. The uninstall callback also falls
            // back to this same local update.
            ConnectionDetector cd = new ConnectionDetector(appcontext);
            if (cd.isConnectingToInternet()) {
                uninstall(p);
            }else {
                dbHelper.UpdateUnInstalledApp(p);
            }
        }
        else if(intent.getAction().equals("android.intent.action.PACKAGE_REPLACED"))
        {
           String temp= "PACKAGE_REPLACED: "+intent.getData().toString()+getApplicationName(appcontext,intent.getData().toString(),PackageManager.GET_UNINSTALLED_PACKAGES);
        }

        else if(intent.getAction().equals("android.intent.action.PACKAGE_FIRST_LAUNCH"))
        {
           String temp= "PACKAGE_FIRST_LAUNCH: "+intent.getData().toString()+getApplicationName(appcontext,intent.getData().toString(),PackageManager.GET_UNINSTALLED_PACKAGES);
        }

    }

    /**
     * Posts the installed package with the user id, the contest id and the telephony device id.
     * getDeviceId requires the phone-state permission; any exception before goAsync is caught
     * below and the broadcast ends normally.
     */
    private void contestinstallcompleted(final String p) {
        AQuery aq = new AQuery(appcontext);
        try {
            String url = Constant.SERVER_URL+ "ContestCompleteInstalled";

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("user_id", Utility.getSharedPreferences(appcontext, Constant.USER_ID));
            params.put("pkgname", p);
            params.put("cont_id", Utility.getSharedPreferences(appcontext, Constant.CONTEST_ID));
            params.put("device_id", ((TelephonyManager)appcontext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
            // goAsync lets the broadcast outlive onReceive. The callback must call finish, which
            // it does after its try/catch whether json is null or parsing failed.
            final PendingResult pending = goAsync();
            aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    if (json != null) {
                        try{

                            msg1 = json.getString("result");
                            // Compared ignoring case, and it must match this exact spelling
                            // returned by the server.
                            if (msg1.equalsIgnoreCase("successfull")) {
                                Utility.setSharedPreference(appcontext,Constant.CONTEST_PACKAGE_NAME,p);
                                Utility.setSharedPreference(appcontext,Constant.CONTEST_FLAG,"yes");
                                Utility.setSharedPreferenceBoolean(appcontext,Constant.CONTESTKYE,false);
                            }
                            // This check is independent of the result check above. If both match,
                            // CONTEST_FLAG ends as "" because this block runs second. A missing
                            // "massage" key throws, but the preferences already written above are
                            // kept.
                            if(json.getString("massage").equalsIgnoreCase("Thank you for participant in contest your Entry has submitted")){
                                Utility.setSharedPreferenceBoolean(appcontext,Constant.CONTESTCOMPLETE,true);
                                Utility.setSharedPreference(appcontext,Constant.CONTEST_FLAG,"");
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }}
                    pending.finish();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the installed app's label, or "(unknown)" when PackageManager has no package with
     * that name. GET_UNINSTALLED_PACKAGES also matches packages whose data remains after removal.
     */
    private String getApplicationName(Context context, String data, int flag) {
        PackageManager pckManager = context.getPackageManager();
        ApplicationInfo applicationInformation= null;
        try {
            applicationInformation = pckManager.getApplicationInfo(data, flag);
        } catch (PackageManager.NameNotFoundException e) {
        }
        final String applicationName = (String)(applicationInformation != null ? pckManager.getApplicationLabel(applicationInformation) : "(unknown)");

        return applicationName;}
    /**
     * Reports a regular install. Success requires result "successfull" (ignoring case) and status
     * "0". Both values are needed; any other reply leaves the database, the wallet and the
     * notifications unchanged.
     */
    public void completedInstall(final String p) {
        AQuery aq = new AQuery(appcontext);
        try {
            String url = Constant.SERVER_URL+ "CompleteInstall";

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("user_id", Utility.getSharedPreferences(appcontext,Constant.USER_ID));
            params.put("pkgname", p);
            params.put("device_id", ((TelephonyManager)appcontext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
            final PendingResult pending = goAsync();
            aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    if (json != null) {
                        try{

                            msg1 = json.getString("result");
                            if (msg1.equalsIgnoreCase("successfull")&&json.getString("status").equalsIgnoreCase("0")){
                                // The database row is updated first. If "wallet" is missing or not
                                // numeric, the steps after it throw, so the row stays updated but
                                // the wallet and the notification are skipped.
                                dbHelper.UpdateData(p,1,1,json.getString("created_at"));
                                walletamount=json.getString("wallet");
                                double wall=Double.parseDouble(json.getString("wallet"));
                                wall= functions.round(wall,2);
                                // Saved as the string form of a double. For example, a rounded
                                // value of 12.5 is stored as "12.5", not "12.50".
                                Utility.setSharedPreference(appcontext, Constant.WALLETAMOUNT, ""+wall);
                                String message="Your App Has Been Succesfully Installed";
                                generateNotification(appcontext,message);

                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }}
                    pending.finish();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The tap target depends on IS_LOGIN: NotificationActivity when logged in, Login_Activity
     * otherwise.
     */
    private void generateNotification (Context context,String message) {

        int icon = R.drawable.icon;
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(icon, message, when);
        String title = context.getString(R.string.app_name);
        Intent notificationIntent;
        if(Utility.getSharedPreferencesBoolean(context, Constant.IS_LOGIN))notificationIntent= new Intent(context, NotificationActivity.class);
        else notificationIntent= new Intent(context, Login_Activity.class);

        PendingIntent intent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The flags are set before the PendingIntent below is built, so that PendingIntent carries
        // them.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,notificationIntent, 0);
        notification.setLatestEventInfo(context, "Fmr ", message, pendingIntent);
        // Auto-cancel removes the notification when it is tapped. Sound and vibration use the
        // system defaults.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // A fixed id of 0 means each new install notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(0, notification);
    }
    /**
     * Unlike the install reports, this makes no goAsync call. On a "successfull" result (compared
     * case-sensitively here) it deletes the row named by the pkgname the server returned. Any
     * other result, or a null response, marks the app locally with the broadcast's own package
     * name.
     */
    public void uninstall(final String p) {
        AQuery aq = new AQuery(appcontext);
        try {
            String url = Constant.SERVER_URL + "UnInstall";
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("user_id", Utility.getSharedPreferences(appcontext,Constant.USER_ID));
            params.put("pkgname", p);
            params.put("device_id", ((TelephonyManager)appcontext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
            aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    try {
                        if (json != null) {
                            String msg = json.getString("result");
                            if (msg.equals("successfull")) {
                                String package_name = json.getString("pkgname");
                                dbHelper.deletepackge(package_name);
                            } else {
                                dbHelper.UpdateUnInstalledApp(p);
                            }
                        } else {
                            dbHelper.UpdateUnInstalledApp(p);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
