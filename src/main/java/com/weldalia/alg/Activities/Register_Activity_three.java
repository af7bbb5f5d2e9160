/*
 * Handles the verification-code step of registration, where the code is either typed and submitted
 * from the toolbar's next item or filled in from an SMS and submitted automatically. An SMS
 * arrives through the static updateMessageBox, which sets sms1 and writes into the static edit
 * field, so the TextWatcher sees the flag and submits. A 30-second countdown runs from creation;
 * when it ends it reveals the resend button and sets is_msg, which stops further automatic
 * submits. Resending posts to the server and, on success, restarts the countdown. The static field
 * is assigned in Setup_Widgets and nulled in onDestroy, so updateMessageBox only works while this
 * activity is alive.
 */
package com.weldalia.alg.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.weldalia.alg.Constantkye.Constant;
import com.weldalia.alg.R;
import com.weldalia.alg.Utility.CustomEditText;
import com.weldalia.alg.Utility.MyTextView;
import com.weldalia.alg.Utility.ProgressHUD;
import com.weldalia.alg.Utility.Utility;
import com.weldalia.alg.service.ConnectionDetector;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class Register_Activity_three extends AppCompatActivity
        implements View.OnClickListener {
    private static final String FORMAT = "%02d:%02d:%02d";
    /**
     * Static so updateMessageBox can reach it without an activity reference.
     */
    public static CustomEditText edt_varification;
    /**
     * Set by updateMessageBox just before it changes the text, and cleared by the TextWatcher when
     * it consumes it.
     */
    static boolean sms1 = false;
    Context appContext;
    RelativeLayout progresslayout;
    private Toolbar mToolbar;
    Dialog.Builder builder = null;
    private ConnectionDetector cd;
    ProgressHUD loaddingProgress;
    /**
     * True once the countdown has finished, which suppresses SMS auto-submit; a resend click sets
     * it back to false.
     */
    boolean is_msg = false;
    String msg1="";
    CountDownTimer timer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setContentView( R.layout.register_activity_three);
        appContext = this;
        cd = new ConnectionDetector(appContext);
        progresslayout=(RelativeLayout)findViewById(R.id.progresslayout);
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        Setup_Widgets();
        findViewById(R.id.resend).setOnClickListener(this);
        // The empty listener makes the overlay clickable, so it consumes taps meant for views
        // behind it.
        progresslayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        setTimer();
    }
    private void setTimer()
    {
        // 30 000 ms in total with a tick every 1 000 ms.
        timer = new CountDownTimer(30000,1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                ((MyTextView)findViewById(R.id.view)).setText(""+
                        String.format("%d sec",TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)-
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));

            }

            @Override
            public void onFinish() {
                // Hides the countdown, shows resend, and from now on blocks automatic submission.
                progresslayout.setVisibility(View.GONE);
                findViewById(R.id.resend).setVisibility(View.VISIBLE);
                is_msg = true;

            }
        }.start();

    }
    public void Setup_Widgets() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        edt_varification = (CustomEditText) findViewById(R.id.edt_verification_code);
        ((MyTextView)findViewById(R.id.text_header)).setText(R.string.registration);
        edt_varification.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Submit automatically once the code was filled in from an SMS
                if(sms1)
                {
                    // Cleared before submitting so later manual edits don't trigger another
                    // request.
                    sms1 = false;
                    if(cd.isConnectingToInternet())
                    {
                        if(!is_msg)
                        {

                            SubmitVerification(edt_varification.getText().toString().trim());
                        }

                    }
                    else
                    {
                        Toast.makeText(appContext, R.string.connection, Toast.LENGTH_SHORT).show();
                    }


                }

            }
        });
    }
    /**
     * Sends the code with the stored user id to the "Verified" endpoint; only the exact result
     * "verified successfully" opens the next step, any other result is shown as-is, and a missing
     * result key falls into the catch.
     */
    private void SubmitVerification(String varification_code) {
        AQuery aq = new AQuery(appContext);
        String url = Constant.SERVER_URL +"Verified";
        Map<String, Object> params = new HashMap<>();
        params.put("verif_code", varification_code);
        params.put("user_id", Utility.getSharedPreferences(appContext, Constant.USER_ID));
        aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // The progress HUD is only created by the resend click, so it may be null here.
                if (loaddingProgress != null)
                    loaddingProgress.dismiss();
                if (json != null) {
                    try {
                        msg1=json.getString("result");
                        if(msg1.equals("verified successfully"))
                        {
                            showErrorMsg(getString(R.string.verified));
                            startActivity(new Intent(appContext,Register_Activity_Four.class));
                        }
                        else
                        {
                            showErrorMsg(msg1);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorMsg(getString(R.string.Internet_error));
                    }
                } else {
                    if (loaddingProgress != null)
                        loaddingProgress.dismiss();
                    showErrorMsg(getString(R.string.Internet_error));
                }
            }
        });
    }
    /**
     * Asks the server to send a new code; only the exact result "Successfull" restarts the
     * countdown, and any other result is shown to the user.
     */
    private void ResendVerification() {
        AQuery aq = new AQuery(appContext);
        String url = Constant.SERVER_URL +"Resend";
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", Utility.getSharedPreferences(appContext, Constant.USER_ID));
        aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status)
            {
                if (loaddingProgress != null)
                    loaddingProgress.dismiss();
                if (json != null) {
                    try {
                        String msg=json.getString("result");
                        if(msg.equals("Successfull"))
                        {
                            // Re-enabled but hidden until the new countdown finishes and shows it
                            // again.
                            findViewById(R.id.resend).setClickable(true);
                            findViewById(R.id.resend).setVisibility(View.GONE);
                            progresslayout.setVisibility(View.VISIBLE);
                            setTimer();

                        }
                        else
                        {
                            showErrorMsg(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (loaddingProgress != null)
                        loaddingProgress.dismiss();
                    showErrorMsg(getString(R.string.Internet_error));
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.resend)
        {
            // A cancelable progress HUD whose cancel listener does nothing.
            loaddingProgress = ProgressHUD.show(appContext, "", true, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });
            // Allows an SMS that arrives after the resend to be submitted automatically again.
            is_msg=false;
            // Blocks repeated taps while the request is pending.
            findViewById(R.id.resend).setClickable(false);
            ResendVerification();
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.next:
                // Only a completely empty field is rejected; the code that is sent is trimmed.
                if(edt_varification.getText().toString().isEmpty()){
                    showErrorMsg(getString(R.string.blankfiled));
                } else {
                    String varification_code=((CustomEditText)findViewById(R.id.edt_verification_code)).getText().toString().trim();
                    SubmitVerification(varification_code);
                }
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Used for success as well as error text; builds a one-button dialog and shows it as a
     * fragment with no tag.
     */
    public void showErrorMsg(String msg)
    {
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
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.registration_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks from touching views after destruction; clearing the static field
        // means later SMS updates cannot reach this instance.
        timer.cancel();
        edt_varification = null;
    }

    /**
     * Strips the fixed confirmation prefix from the SMS body so only the code remains, e.g. the
     * prefix followed by "4821" becomes "4821"; sms1 is set first so the watcher submits on this
     * setText.
     */
    public static void updateMessageBox(String msg) {
        sms1 = true;
        msg = msg.replace(
                "Your FMR Confirmation Code is ", "");
        edt_varification.setText(msg);

    }

}
