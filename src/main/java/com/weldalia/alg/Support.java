package com.weldalia.alg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.weldalia.alg.Adapter.SupportAdapter;
import com.weldalia.alg.Constantkye.Constant;
import com.weldalia.alg.Utility.CustomDialog;
import com.weldalia.alg.Utility.CustomEditText;
import com.weldalia.alg.Utility.MyTextView;
import com.weldalia.alg.Utility.Utility;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** the user's support thread: the welcome, then each message with its answer */
public class Support extends ActionBarActivity implements View.OnClickListener {
    Context appcontext;
    Toolbar mToolbar;
    Dialog.Builder builder = null;
    SupportAdapter adapter;
    CustomEditText edt_support;
    LinkedList<JSONObject> list_support = new LinkedList<JSONObject>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the screen appears, so it governs the opening animation; onPause sets the
        // matching closing pair.
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setContentView(R.layout.activity_support);
        appcontext = this;
        mToolbar = (Toolbar) findViewById(R.id.toolbar_all);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        adapter = new SupportAdapter(appcontext, list_support);
        ((ListView) findViewById(R.id.list_support)).setAdapter(adapter);
        edt_support = (CustomEditText) findViewById(R.id.edt_support);
        findViewById(R.id.send_support).setOnClickListener(this);
        IntentFilter filter = new IntentFilter(Constant.UPDATE_WALLET_INTENT);
        // Registered here and unregistered in onDestroy, so the wallet text follows the broadcast
        // until the screen is destroyed, paused or not.
        LocalBroadcastManager.getInstance(this).registerReceiver(mHandleMessageDelivery, filter);
        // The thread is fetched once per creation; only a send fetches it again.
        support("GetSupport", null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.send_support) {
            // Trimmed text is checked, so input of only spaces counts as blank and nothing is
            // sent.
            if (edt_support.getText().toString().trim().isEmpty()) {
                showErrorMsg(getString(R.string.blankfiled));
            } else {
                // The trimmed text is what the server receives.
                support("SendSupport", edt_support.getText().toString().trim());
            }
        }
    }

    /** GetSupport, or SendSupport with the content: both answer the whole thread */
    private void support(String method, String content) {
        AQuery aq = new AQuery(appcontext);
        String url = Constant.SERVER_URL + method;
        Map<String, Object> params = new HashMap<String, Object>();
        // The user id is read from preferences at each call, so it must be stored before this
        // screen opens.
        params.put("user_id", Utility.getSharedPreferences(appcontext, Constant.USER_ID));
        // Only SendSupport carries content; GetSupport sends the user id alone.
        if (content != null) {
            params.put("content", content);
        }
        aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (json != null) {
                    try {
                        // Any other result string is shown to the user as it comes.
                        if (json.getString("result").equalsIgnoreCase("successfull")) {
                            // The box is emptied only after a send that succeeded, so a failed
                            // send keeps the typed text.
                            if (content != null) {
                                edt_support.setText("");
                            }
                            // The answer holds the whole thread, so the list is replaced, not
                            // appended to; an empty array leaves it empty.
                            list_support.clear();
                            JSONArray thread = json.getJSONArray("support");
                            for (int i = 0; i < thread.length(); i++) {
                                list_support.add(thread.getJSONObject(i));
                            }
                            // The adapter holds this same list, so it only needs telling that the
                            // contents changed.
                            adapter.notifyDataSetChanged();
                        } else {
                            showErrorMsg(json.getString("result"));
                        }
                    } catch (Exception e) {
                        // A missing key or a malformed answer is only logged; no dialog is shown.
                        e.printStackTrace();
                    }
                } else {
                    // No JSON at all (no answer, or one that did not parse) shows the CustomDialog
                    // instead of a message.
                    new CustomDialog(appcontext).show();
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
    protected void onResume() {
        ((MyTextView) findViewById(R.id.wellat_rs)).setText(Utility.getSharedPreferences(appcontext, Constant.WALLETAMOUNT));
        super.onResume();
    }

    private final BroadcastReceiver mHandleMessageDelivery = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ((MyTextView) findViewById(R.id.wellat_rs)).setText(Utility.getSharedPreferences(appcontext, Constant.WALLETAMOUNT));
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mHandleMessageDelivery);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back arrow acts like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
