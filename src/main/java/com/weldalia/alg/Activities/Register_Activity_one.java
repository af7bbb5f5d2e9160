package com.weldalia.alg.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.weldalia.alg.Constantkye.Constant;
import com.weldalia.alg.Login_Activity;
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

public class Register_Activity_one extends AppCompatActivity {
    Context appContext;
    private Toolbar mToolbar;
    Dialog.Builder builder = null;
    ProgressHUD loaddingProgress;
    CustomEditText edt_first_name, edt_last_name, edt_email, edt_mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setContentView(R.layout.register_activity_one);
        appContext = this;
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        ((MyTextView) findViewById(R.id.text_header)).setText(R.string.registration);
        edt_first_name = (CustomEditText) findViewById(R.id.edt_first_name);
        edt_last_name = (CustomEditText) findViewById(R.id.edt_last_name);
        edt_email = (CustomEditText) findViewById(R.id.edt_email_id);
        edt_mobile = (CustomEditText) findViewById(R.id.edt_mobile_no);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.registration_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.next:
                if (edt_first_name.getText().toString().trim().isEmpty()
                        || edt_last_name.getText().toString().trim().isEmpty()
                        || edt_email.getText().toString().trim().isEmpty()
                        || edt_mobile.getText().toString().trim().isEmpty()) {
                    showErrorMsg(getString(R.string.blankfiled));
                } else if (!Login_Activity.emailValidator(edt_email.getText().toString().trim())) {
                    showErrorMsg(getString(R.string.invalid_email));
                } else {
                    loaddingProgress = ProgressHUD.show(appContext, "", true, true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
                    signUp();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void signUp() {
        AQuery aq = new AQuery(appContext);
        String url = Constant.SERVER_URL + "SignUp";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("firstname", edt_first_name.getText().toString().trim());
        params.put("lastname", edt_last_name.getText().toString().trim());
        params.put("email", edt_email.getText().toString().trim());
        params.put("mobile_no", edt_mobile.getText().toString().trim());
        params.put("device_id", ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
        aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (loaddingProgress != null)
                    loaddingProgress.dismiss();
                if (json != null) {
                    try {
                        String msg = json.getString("result");
                        if (msg.equals("Successfull")) {
                            Utility.setSharedPreference(appContext, Constant.USER_ID, json.getString("user_id"));
                            Utility.setSharedPreference(appContext, Constant.USER_FIRST_NAME, edt_first_name.getText().toString().trim());
                            Utility.setSharedPreference(appContext, Constant.USER_LAST_NAME, edt_last_name.getText().toString().trim());
                            Utility.setSharedPreference(appContext, Constant.USER_EDT_EMAIL, edt_email.getText().toString().trim());
                            Utility.setSharedPreference(appContext, Constant.USER_EDT_NUMBER, edt_mobile.getText().toString().trim());
                            startActivity(new Intent(appContext, Register_Activity_three.class));
                        } else {
                            showErrorMsg(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorMsg(getString(R.string.Internet_error));
                    }
                } else {
                    showErrorMsg(getString(R.string.Internet_error));
                }
            }
        });
    }

    public void showErrorMsg(String msg) {
        builder = new SimpleDialog.Builder(R.style.SimpleDialog);
        ((SimpleDialog.Builder) builder).message(msg)
                .positiveAction("Ok");
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }
}
