/*
 * Finishes a social sign-up by posting a mobile number to the server's SocialFromMobile endpoint.
 * The request also carries an optional referral code, the device id, the app version and the
 * stored user id. onCreate sets up the toolbar and number field and reads the installed version
 * name, and pressing the next menu item with a non-empty number shows a progress dialog and sends
 * the request. On a result of Successfull the returned user fields are written to shared
 * preferences, the verified flag is set and the verified screen opens; any other result text is
 * shown as the error.
 */
package com.weldalia.alg.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.weldalia.alg.Constantkye.Constant;
import com.weldalia.alg.R;
import com.weldalia.alg.Utility.CustomEditText;
import com.weldalia.alg.Utility.MyTextView;
import com.weldalia.alg.Utility.ProgressHUD;
import com.weldalia.alg.Utility.Utility;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FacebookMobileVerify extends AppCompatActivity {
    Context appContext;
    private Toolbar mToolbar;
    CustomEditText edt_email;
    CustomEditText edt_number;
    String msg="";
    Dialog.Builder builder = null;
    /**
     * Created when the request starts and dismissed in the reply callback, whose null checks cover
     * a reply arriving while none was shown.
     */
    ProgressHUD loaddingProgress;
    /**
     * Read once in onCreate and sent as the version parameter; it stays null if the package lookup
     * throws.
     */
    String versionName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setContentView(R.layout.activity_facebook_mobile_verify);
        appContext=this;
        mToolbar = (Toolbar)findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        Setup_Widgets();
        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void Setup_Widgets()
    {

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        // Only the number field is bound here; the referral field is looked up when the request is
        // built.
        edt_number=(CustomEditText)findViewById(R.id.edt_number_facebook);
        ((MyTextView) findViewById(R.id.text_header)).setText(R.string.registration);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.registration_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public void showErrorMsg(String msg)
    {
        builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment)

            {

                super.onPositiveActionClicked(fragment);
            }
        };
        ((SimpleDialog.Builder)builder).message(msg)
                .positiveAction("Ok");
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Overrides the pause transition with a second pair of animations, different from the pair
        // set in onCreate.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        switch (id)
        {
            case R.id.next:
                // The number is trimmed before the empty check and again when passed on, so input
                // made only of spaces is refused.
                if(edt_number.getText().toString().trim().isEmpty())
                {
                    showErrorMsg(getString(R.string.blankfiled));
                }
                else
                {
                    // The cancel listener does nothing, so cancelling the dialog leaves the
                    // request running and its callback still acts on the reply.
                    loaddingProgress=	ProgressHUD.show(appContext,"", true,true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
                    Facebookwithsignup(edt_number.getText().toString().trim());
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    private void Facebookwithsignup(String mobile_no)
    {
        AQuery aq = new AQuery(appContext);
        String url=Constant.SERVER_URL+"SocialFromMobile";
        Map<String, Object>params=new HashMap<String, Object>();
        params.put("user_id", Utility.getSharedPreferences(appContext,Constant.USER_ID));
        params.put("mobile_no", mobile_no);
        // TelephonyManager.getDeviceId needs the phone-state permission; without it the call
        // throws here, before the request is sent.
        params.put("device_id", ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
        params.put("referral_code", ((CustomEditText)findViewById(R.id.edt_referralcode_facebook)).getText().toString().trim());
        params.put("version",versionName);
        params.put("device_type","android");
        aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>()
        {
            @Override
            public void callback(String url,JSONObject json, AjaxStatus status)
            {
                // A null json means no parsed reply arrived, so the dialog is dismissed and a
                // network error is shown.
                if(json != null)
                {
                    try
                    {
                        // Dismissed before parsing so that it closes in every outcome; if parsing
                        // then throws, the Internet error dialog is shown instead.
                        if(loaddingProgress != null)
                        {
                            loaddingProgress.dismiss();
                        }
                        msg=json.getString("result");
                        // An exact, case-sensitive comparison: only the literal text Successfull
                        // counts as success.
                        if(msg.equals("Successfull"))
                        {
                            // Each getString throws if its key is absent, so a missing field stops
                            // the saves part-way and shows the Internet error, leaving the keys
                            // saved before it written.
                            JSONObject us_info=json.getJSONObject("data");
                            Utility.setSharedPreference(appContext,Constant.USER_ID, us_info.getString("user_id"));
                            Utility.setSharedPreference(appContext,Constant.USER_FIRST_NAME, us_info.getString("firstname"));
                            Utility.setSharedPreference(appContext,Constant.USER_EDT_EMAIL, us_info.getString("email"));
                            Utility.setSharedPreference(appContext,Constant.USER_EDT_NUMBER, us_info.getString("mobileno"));
                            Utility.setSharedPreference(appContext,Constant.USER_GENDER, us_info.getString("gender"));
                            Utility.setSharedPreference(appContext,Constant.FILE, us_info.getString("file"));
                            Utility.setSharedPreference(appContext,Constant.DEVICE_TYPE, us_info.getString("device_type"));
                            Utility.setSharedPreference(appContext,Constant.DEVICE_TOKAN, us_info.getString("device_token"));
                            Utility.setSharedPreference(appContext,Constant.DEVICE_ID, us_info.getString("device_imei_no"));
                            Utility.setSharedPreference(appContext,Constant.WALLETAMOUNT, us_info.getString("wallet"));
                            // Set only after all the user fields above, so it stays unset if any
                            // of them is missing.
                            Utility.setSharedPreferenceBoolean(appContext,Constant.IS_VERIFIEDFACEBOOK, true);
                            // The two referral amounts are read from the top level of the reply,
                            // not from the data object.
                            Utility.setSharedPreference(appContext,Constant.REFER_AMOUNT, json.getString("refer_user"));
                            Utility.setSharedPreference(appContext,Constant.REFERRAL_AMOUNT, json.getString("referral_user"));
                            Utility.setSharedPreference(appContext,Constant.USER_EDT_REFRREL_CODE, us_info.getString("refer_uniquecode"));
                            Intent intent=new Intent(FacebookMobileVerify.this,VerifiedFacebook.class);
                            // This screen is not finished, so pressing back from the verified
                            // screen returns here.
                            startActivity(intent);
                        }
                        else
                        {
                            showErrorMsg(msg);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        showErrorMsg(getString(R.string.Internet_error));
                    }
                }
                else
                {
                    if(loaddingProgress != null)
                    {
                        loaddingProgress.dismiss();
                    }
                    showErrorMsg(getString(R.string.Internet_error));

                }
            }
        });

    }

}
