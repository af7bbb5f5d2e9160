package com.weldalia.alg.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.weldalia.alg.Constantkye.Constant;
import com.weldalia.alg.MainActivity;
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

/** the code that SocialFromMobile sent by SMS: verifies the Facebook user's mobile and logs in */
public class VerifiedFacebook extends AppCompatActivity {
    Context appContext;
    private Toolbar mToolbar;
    Dialog.Builder builder = null;
    ProgressHUD loaddingProgress;
    CustomEditText edt_varification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setContentView(R.layout.verified_facebook);
        appContext = this;
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        ((MyTextView) findViewById(R.id.text_header)).setText(R.string.registration);
        edt_varification = (CustomEditText) findViewById(R.id.edt_verification_code);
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
                if (edt_varification.getText().toString().trim().isEmpty()) {
                    showErrorMsg(getString(R.string.blankfiled));
                } else {
                    loaddingProgress = ProgressHUD.show(appContext, "", true, true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
                    submitVerification(edt_varification.getText().toString().trim());
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void submitVerification(String varification_code) {
        AQuery aq = new AQuery(appContext);
        String url = Constant.SERVER_URL + "Verified";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("verif_code", varification_code);
        params.put("user_id", Utility.getSharedPreferences(appContext, Constant.USER_ID));
        aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (loaddingProgress != null)
                    loaddingProgress.dismiss();
                if (json != null) {
                    try {
                        String msg = json.getString("result");
                        if (msg.equals("verified successfully")) {
                            Utility.setSharedPreferenceBoolean(appContext, Constant.IS_LOGIN, true);
                            Intent intent = new Intent(appContext, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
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
