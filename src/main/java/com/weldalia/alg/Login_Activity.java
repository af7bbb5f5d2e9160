/*
 * Signs a user in with a mobile number and password, and also offers a forgot-password request, a
 * sign-up screen and a Facebook login. A sign-in tap shows a progress HUD and starts LoginGCMId,
 * which gets a GCM registration id off the main thread. Its onPostExecute then calls login, which
 * posts the credentials, the id, the app version and the device id to the SignIn endpoint. On
 * success, login copies the returned profile into shared preferences and opens MainActivity in a
 * cleared task. Both requests share the loaddingProgress HUD, which each callback dismisses, and
 * versionName is read in onCreate before any request can use it.
 */
package com.weldalia.alg;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.weldalia.alg.Activities.Register_Activity_one;
import com.weldalia.alg.Constantkye.Constant;
import com.weldalia.alg.Utility.CustomEditText;
import com.weldalia.alg.Utility.MyTextView;
import com.weldalia.alg.Utility.ProgressHUD;
import com.weldalia.alg.Utility.Utility;
import com.weldalia.alg.Utility.functions;
import com.weldalia.alg.service.ConnectionDetector;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * One onClick switch on the view id serves all four clickable views, because Setup_Widgets
 * registers this activity as each view's listener.
 */
public class Login_Activity extends ActionBarActivity implements View.OnClickListener {
    private Toolbar mToolbar;
    /**
     * Set to this activity in onCreate and used as the Context for requests, preferences, dialogs
     * and toasts, including from the callbacks of the inner task.
     */
    Context appContext;
    private ConnectionDetector cd;
    MyTextView txt_sign_up;
    TextView edt_sign_in;
    /**
     * Sign-in and forgot-password both assign this one field just before their request, and each
     * response callback dismisses it, so it must be set before a request starts.
     */
    ProgressHUD loaddingProgress;
    /**
     * The number field is bound to R.id.edt_email, but its text is sent as mobile_no at sign-in.
     */
    CustomEditText mobile, edt_password;
    AQuery aquery;
    DialogFragment fragment_forgot;
    /**
     * Each call to showErrorMsg or forget replaces this with a new builder, so it only ever holds
     * the most recent dialog's builder.
     */
    Dialog.Builder builder = null;
    /**
     * msg1 holds the last forgot-password reply. versionName stays null if the package lookup in
     * onCreate throws, and is then sent as null in the sign-in params.
     */
    String msg1 = "", msg = "", versionName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before Setup_Widgets runs, since every findViewById there
        // searches this layout.
        setContentView(R.layout.login_activity);
        appContext = this;
        aquery = new AQuery(this);

        Setup_Widgets();

        // The package's own versionName is read once here and later sent as the version parameter
        // of every sign-in request.
        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(
                    this.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Binds the views and registers the click listeners. It also creates cd, which the Facebook
     * branch of onClick needs, so it must run in onCreate before any tap can arrive.
     */
    public void Setup_Widgets() {

        cd = new ConnectionDetector(appContext);
        txt_sign_up = (MyTextView) findViewById(R.id.txt_sign_up);
        edt_sign_in = (TextView) findViewById(R.id.edt_sign_in);
        mobile = (CustomEditText) findViewById(R.id.edt_email);
        edt_password = (CustomEditText) findViewById(R.id.edt_password);
        MyTextView txt_forget = (MyTextView) findViewById(R.id.txt_forget_password);
        txt_forget.setOnClickListener(this);
        ImageView img_fb_login = (ImageView) findViewById(R.id.img_fb_login);
        img_fb_login.setOnClickListener(this);
        edt_sign_in.setOnClickListener(this);

        txt_sign_up.setOnClickListener(this);
    }

    /**
     * Used for success text as well as errors: it shows a dialog with one Ok button, which only
     * closes it.
     */
    public void showErrorMsg(String msg) {
        builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {

                super.onPositiveActionClicked(fragment);
            }
        };
        ((SimpleDialog.Builder)builder).message(msg)
                .positiveAction("Ok");

        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.txt_sign_up:
                startActivity(new Intent(appContext,
                        Register_Activity_one.class));
                break;
            case R.id.img_fb_login:
                // With no connection, a Facebook tap does nothing and gives no feedback.
                if (cd.isConnectingToInternet()) {
                    // The request type is saved under the key FacebookRequest before
                    // ShareOnFacebook starts, so it is already in preferences when that screen
                    // opens.
                    Utility.setIntegerSharedPreference(appContext, "FacebookRequest", Constant.FACEBOOK_LOGIN);
                    Intent intent = new Intent(appContext,
                            ShareOnFacebook.class);
                    startActivity(intent);
                }
                break;
            case R.id.txt_forget_password:
                forget();
                break;

            case R.id.edt_sign_in:
                // Both fields are trimmed, so input made only of spaces counts as blank. Unlike
                // the Facebook branch, no connectivity check is made here.
                if (mobile.getText().toString().trim().isEmpty()
                        || edt_password.getText().toString().trim().isEmpty()) {
                    showErrorMsg(getString(R.string.blankfiled));
                } else {
                    // This HUD stays up until onPostExecute dismisses it when no id was obtained,
                    // or until the login callback dismisses it.
                    loaddingProgress = ProgressHUD.show(appContext, "", true,
                            true, new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                }
                            });
                    // GCM registration blocks the thread, so it runs in the AsyncTask, and login
                    // starts only after the id is back.
                    new LoginGCMId().execute();
                }
                break;
        }
    }


    /**
     * Builds the forgot-password dialog from layout_dialog_custom, with Send and CANCEL buttons.
     * Send checks the entered number before any request is made.
     */
    private void forget() {
        builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                // Stretches the dialog to the full screen width, with its height fitting the
                // content.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {

                // The input is looked up in the dialog's own view, because it belongs to the
                // custom content layout and not to the activity.
                CustomEditText edt_forgate = (CustomEditText) fragment.getDialog()
                        .findViewById(R.id.forgatepassword);


                // When the input is empty, a toast is shown and super is not called, so the dialog
                // stays open for another try.
                if (edt_forgate.getText().toString().trim().isEmpty()) {
                    Toast.makeText(Login_Activity.this,
                            getString(R.string.enter_mobile), Toast.LENGTH_SHORT)
                            .show();

                } else {
                    loaddingProgress = ProgressHUD.show(appContext, "", true,
                            true, new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                }
                            });

                    // The request starts first, then super closes the dialog, while the HUD stays
                    // up until the response callback dismisses it.
                    forgotPassword(edt_forgate
                            .getText().toString().trim());

                    super.onPositiveActionClicked(fragment);
                }

            }
            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };

        ((SimpleDialog.Builder)builder).positiveAction("Send")
                .negativeAction("CANCEL")
                .contentView(R.layout.layout_dialog_custom);

        fragment_forgot = DialogFragment.newInstance(builder);
        fragment_forgot.show(getSupportFragmentManager(), null);
    }

    /**
     * Sends the trimmed number as mobileno, plus the device id, to SERVER_URL + ForgotPassword.
     * The JSON reply is turned into a dialog message inside the callback.
     */
    private void forgotPassword(String mobilenumber) {
        AQuery aq = new AQuery(appContext);
        try {
            String url = Constant.SERVER_URL + "ForgotPassword";
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("mobileno", mobilenumber);

            // The device id comes from TelephonyManager. If this call throws, the outer catch only
            // logs it, and no request is sent.
            String device_id = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            params.put("device_id", device_id);

            aq.ajax(url, params, JSONObject.class,
                    new AjaxCallback<JSONObject>() {
                        @Override
                        public void callback(String url, JSONObject json,
                                             AjaxStatus status) {
                            // The HUD is dismissed before the reply is examined, so it goes away
                            // whether the reply succeeds, fails or fails to parse.
                            if (loaddingProgress != null) {
                                loaddingProgress.dismiss();
                            }
                            if (json != null) {
                                try {

                                    // The status is read from the massage key. A reply without it
                                    // throws into the catch below, which shows the connection
                                    // message.
                                    msg1 = json.getString("massage");
                                    // Two known server strings, compared ignoring case, are
                                    // replaced by localized messages. Any other text is shown as
                                    // the server sent it.
                                    if (msg1.equalsIgnoreCase("Successfull")) {

                                        showErrorMsg(getString(R.string.email_send));
                                    } else if (msg1.equalsIgnoreCase("Email Not Found")) {
                                        showErrorMsg(getString(R.string.email_not_exist));
                                    } else {
                                        showErrorMsg(msg1);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    showErrorMsg(getString(R.string.connection));
                                }
                            } else {
                                showErrorMsg(getString(R.string.connection));
                            }
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public static boolean emailValidator(String email) {
        Pattern pattern;
        Matcher matcher;
        final String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        return matcher.matches();

    }

    /**
     * Runs in two steps: doInBackground gets a registration id, and onPostExecute, back on the
     * main thread, either starts login or stops the flow.
     */
    class LoginGCMId extends AsyncTask<Void, Void, Void> {
        /**
         * regid starts as an empty string, so a failed registration leaves it empty, and
         * onPostExecute tests for exactly that.
         */
        String regid = "", msg = "";

        protected Void doInBackground(Void... unused) {
            try {
                GoogleCloudMessaging gcm = GoogleCloudMessaging
                        .getInstance(appContext);
                // If register throws, the exception is only logged and regid stays empty.
                regid = gcm.register("YOUR_GCM_SENDER_ID");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void unused) {
            try
            {
                // A non-empty id moves on to the server login. An empty one ends the attempt here,
                // so the user can tap sign-in again.
                if (!regid.equals("")) {
                    login(regid);
                } else {
                    // No registration id: stop, the user may sign in again
                    if (loaddingProgress != null) {
                        loaddingProgress.dismiss();
                    }
                    Toast.makeText(appContext,"Please check internet connection",Toast.LENGTH_LONG).show();
                }
            }catch (Exception e)
            {
                Toast.makeText(appContext,"Please check internet connection",Toast.LENGTH_LONG).show();
            }

            super.onPostExecute(unused);
        }

        /**
         * The number and password are read again here, after registration has finished, so this
         * call sends what is in the fields at that moment.
         */
        private void login(String regid) {

            AQuery aq = new AQuery(appContext);
            try {
                String url = Constant.SERVER_URL + "SignIn";
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("mobile_no", mobile.getText().toString().trim());
                params.put("password", edt_password.getText().toString().trim());
                // The GCM id goes in as deviceToken, next to the app version and the telephony
                // device id.
                params.put("deviceToken", regid);
                params.put("version", versionName);

                String device_id = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                params.put("device_id", device_id);

                aq.ajax(url, params, JSONObject.class,
                        new AjaxCallback<JSONObject>() {
                            @Override
                            public void callback(String url, JSONObject json,
                                                 AjaxStatus status) {
                                if (loaddingProgress != null) {
                                    loaddingProgress.dismiss();
                                }
                                // A null JSON means the request or the parse failed, and the
                                // generic connection message is shown.
                                if (json != null) {
                                    try {

                                        // Only an exact result of User login successfully,
                                        // ignoring case, counts as success. Any other result text
                                        // is shown to the user as the error.
                                        msg = json.getString("result");
                                        if (msg
                                                .equalsIgnoreCase("User login successfully")) {

                                            // Each getString below throws if its key is missing,
                                            // which sends control to the catch, possibly after
                                            // some earlier preferences were already written. The
                                            // three optString calls for the ids store an empty
                                            // string instead.
                                            JSONObject us_info = json
                                                    .getJSONObject("data");

                                            Utility.setSharedPreference(
                                                    appContext,
                                                    Constant.USER_ID,
                                                    us_info.getString("user_id"));
                                            Utility.setSharedPreference(
                                                    appContext,
                                                    Constant.USER_FIRST_NAME,
                                                    us_info.getString("firstname"));
                                            Utility.setSharedPreference(
                                                    appContext,
                                                    Constant.USER_LAST_NAME,
                                                    us_info.getString("lastname"));
                                            Utility.setSharedPreference(
                                                    appContext,
                                                    Constant.USER_EDT_EMAIL,
                                                    us_info.getString("email"));
                                            Utility.setSharedPreference(
                                                    appContext, Constant.USER_DOB,
                                                    us_info.getString("dob"));
                                            Utility.setSharedPreference(
                                                    appContext,
                                                    Constant.USER_GENDER,
                                                    us_info.getString("gender"));
                                            Utility.setSharedPreference(
                                                    appContext,
                                                    Constant.USER_EDT_NUMBER,
                                                    us_info.getString("mobileno"));
                                            Utility.setSharedPreference(
                                                    appContext, Constant.COUNTRY,
                                                    us_info.getString("country"));
                                            Utility.setSharedPreference(
                                                    appContext, Constant.STATE,
                                                    us_info.getString("state"));
                                            Utility.setSharedPreference(
                                                    appContext, Constant.CITY,
                                                    us_info.getString("city"));
                                            Utility.setSharedPreference(
                                                    appContext, Constant.COUNTRY_ID,
                                                    us_info.optString("country_id"));
                                            Utility.setSharedPreference(
                                                    appContext, Constant.STATE_ID,
                                                    us_info.optString("state_id"));
                                            Utility.setSharedPreference(
                                                    appContext, Constant.CITY_ID,
                                                    us_info.optString("city_id"));
                                            Utility.setSharedPreference(
                                                    appContext, Constant.FILE,
                                                    us_info.getString("file"));
                                            Utility.setSharedPreference(
                                                    appContext,
                                                    Constant.USER_EDT_REFRREL_CODE,
                                                    us_info.getString("refer_uniquecode"));
                                            Utility.setSharedPreference(
                                                    appContext,
                                                    Constant.DEVICE_TYPE,
                                                    us_info.getString("device_type"));
                                            Utility.setSharedPreference(
                                                    appContext,
                                                    Constant.DEVICE_TOKAN,
                                                    us_info.getString("device_token"));
                                            Utility.setSharedPreference(
                                                    appContext, Constant.DEVICE_ID,
                                                    us_info.getString("device_imei_no"));
                                            // The wallet arrives as a string, is parsed and passed
                                            // to functions.round with 2, then saved as text by
                                            // string concatenation. A non-numeric value throws,
                                            // and the catch shows the connection message.
                                            double wall = Double.parseDouble(us_info.getString("wallet"));
                                            wall = functions.round(wall, 2);
                                            Utility.setSharedPreference(
                                                    appContext, Constant.WALLETAMOUNT,
                                                    "" + wall);
                                            // refer_user and referral_user are read from the
                                            // top-level reply, not from the data object.
                                            Utility.setSharedPreference(
                                                    appContext, Constant.REFER_AMOUNT,
                                                    json.getString("refer_user"));
                                            Utility.setSharedPreference(
                                                    appContext, Constant.REFERRAL_AMOUNT,
                                                    json.getString("referral_user"));
                                            // IS_LOGIN is written last, so it becomes true only
                                            // after every field before it was read and saved
                                            // without an exception.
                                            Utility.setSharedPreferenceBoolean(appContext, Constant.IS_LOGIN, true);

                                            Intent intent = new Intent(
                                                    Login_Activity.this,
                                                    MainActivity.class);
                                            // NEW_TASK together with CLEAR_TASK starts
                                            // MainActivity in a fresh task and removes this login
                                            // screen from the back stack.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);

                                        } else {
                                            showErrorMsg(msg);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        showErrorMsg(getString(R.string.connection));
                                    }

                                } else {
                                    showErrorMsg(getString(R.string.connection));
                                }
                            }
                        });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
