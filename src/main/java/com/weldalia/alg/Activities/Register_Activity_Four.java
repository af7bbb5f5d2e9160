package com.weldalia.alg.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.weldalia.alg.Constantkye.Constant;
import com.weldalia.alg.R;
import com.weldalia.alg.Utility.CustomEditText;
import com.weldalia.alg.Utility.MyRadio;
import com.weldalia.alg.Utility.MyTextView;
import com.weldalia.alg.Utility.Utility;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

public class Register_Activity_Four extends AppCompatActivity {
    Context appContext;
    private Toolbar mToolbar;
    Dialog.Builder builder = null;
    CustomEditText edt_password, edt_confirm_password, edt_dob;
    MyRadio male, female;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setContentView(R.layout.register_activity_four);
        appContext = this;
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        ((MyTextView) findViewById(R.id.text_header)).setText(R.string.registration);
        edt_password = (CustomEditText) findViewById(R.id.edt_password_reg);
        edt_confirm_password = (CustomEditText) findViewById(R.id.edt_confirm_password);
        edt_dob = (CustomEditText) findViewById(R.id.edt_dob);
        male = (MyRadio) findViewById(R.id.gender_male);
        female = (MyRadio) findViewById(R.id.gender_female);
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
                if (edt_password.getText().toString().trim().isEmpty()
                        || edt_dob.getText().toString().trim().isEmpty()
                        || (!male.isChecked() && !female.isChecked())) {
                    showErrorMsg(getString(R.string.blankfiled));
                } else if (!edt_password.getText().toString().equals(edt_confirm_password.getText().toString())) {
                    showErrorMsg(getString(R.string.password_mismatch));
                } else {
                    Utility.setSharedPreference(appContext, Constant.USER_DOB, edt_dob.getText().toString().trim());
                    Utility.setSharedPreference(appContext, Constant.USER_GENDER, male.isChecked() ? "1" : "2");
                    // the password is not stored: it goes on with the next screens
                    startActivity(new Intent(appContext, Activity_Register_Six.class)
                            .putExtra(Constant.USER_PASSWORD, edt_password.getText().toString().trim()));
                }
                break;
        }
        return super.onOptionsItemSelected(item);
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
