/*
 * The spin button or a tap on the wheel asks the server for a prize. A success stores the returned
 * wallet balance, broadcasts it and turns the wheel to that prize. The wheel's listeners handle
 * the rest: each item change updates the prize text, the scroll start disables the button, and the
 * scroll end re-enables it and shows the amount held in prize. The wallet text is refreshed on
 * resume and on every UPDATE_WALLET_INTENT broadcast, including this screen's own.
 */
package com.weldalia.alg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.weldalia.alg.Adapter.SlotMachineAdapter;
import com.weldalia.alg.Constantkye.Constant;
import com.weldalia.alg.CustomItem.OnWheelChangedListener;
import com.weldalia.alg.CustomItem.OnWheelClickedListener;
import com.weldalia.alg.CustomItem.OnWheelScrollListener;
import com.weldalia.alg.CustomItem.WheelView;
import com.weldalia.alg.Utility.CustomDialog;
import com.weldalia.alg.Utility.MyTextView;
import com.weldalia.alg.Utility.ProgressHUD;
import com.weldalia.alg.Utility.Utility;
import com.weldalia.alg.Utility.functions;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** once a day: the wheel turns to the prize that the server drew, which is credited to the wallet */
public class SpinWheel extends ActionBarActivity implements View.OnClickListener {
    Context appcontext;
    Toolbar mToolbar;
    Dialog.Builder builder = null;
    ProgressHUD loaddingProgress;
    WheelView wheel;
    MyTextView spin_btn, prize_text;
    /**
     * An item's index here is the index the wheel uses. The server's amount is looked up by exact
     * string, so it has to match one of these texts.
     */
    ArrayList<String> prizes = new ArrayList<String>(Arrays.asList("1", "2", "5", "10"));
    /**
     * The amount from the last successful request, read when the turn finishes. It is empty until
     * then.
     */
    String prize = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setContentView(R.layout.activity_spin_wheel);
        appcontext = this;
        mToolbar = (Toolbar) findViewById(R.id.toolbar_all);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        prize_text = (MyTextView) findViewById(R.id.prize_text);
        spin_btn = (MyTextView) findViewById(R.id.spin_btn);
        spin_btn.setOnClickListener(this);
        wheel = (WheelView) findViewById(R.id.wheel);
        wheel.setViewAdapter(new SlotMachineAdapter(appcontext, prizes, prizes, prizes));
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Runs for each item the wheel passes while turning, so the text counts through
                // amounts until the finishing message replaces it.
                prize_text.setText("Rs. " + prizes.get(newValue));
            }
        });
        wheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                // Disabling the button during a turn keeps it from starting another request. A tap
                // on the wheel still calls spin.
                spin_btn.setEnabled(false);
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                spin_btn.setEnabled(true);
                // Shows the amount the server returned, stored before the turn began.
                prize_text.setText("You won Rs. " + prize);
                showErrorMsg("You won Rs. " + prize);
            }
        });
        wheel.addClickingListener(new OnWheelClickedListener() {
            @Override
            public void onItemClicked(WheelView wheel, int itemIndex) {
                spin();
            }
        });
        IntentFilter filter = new IntentFilter(Constant.UPDATE_WALLET_INTENT);
        LocalBroadcastManager.getInstance(this).registerReceiver(mHandleMessageDelivery, filter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.spin_btn) {
            spin();
        }
    }

    private void spin() {
        // Shown on every spin and dismissed by the callback. Cancelling only hides it, and the
        // request goes on.
        loaddingProgress = ProgressHUD.show(appcontext, "", true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        AQuery aq = new AQuery(appcontext);
        String url = Constant.SERVER_URL + "SpinWheel";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", Utility.getSharedPreferences(appcontext, Constant.USER_ID));
        aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (loaddingProgress != null) {
                    loaddingProgress.dismiss();
                }
                if (json != null) {
                    try {
                        if (json.getString("result").equalsIgnoreCase("successfull")) {
                            prize = json.getString("amount");
                            // The balance is rounded half up to two places, so 12.345 becomes
                            // 12.35, then stored as text for the wallet views.
                            double wall = functions.round(Double.parseDouble(json.getString("wallet")), 2);
                            Utility.setSharedPreference(appcontext, Constant.WALLETAMOUNT, "" + wall);
                            // Reaches this screen's receiver and any other registered one, such as
                            // Contest's, so their wallet text updates.
                            LocalBroadcastManager.getInstance(appcontext).sendBroadcast(new Intent(Constant.UPDATE_WALLET_INTENT));
                            // a few whole turns, then on to the prize won
                            int turn = (prizes.indexOf(prize) - wheel.getCurrentItem() + prizes.size()) % prizes.size();
                            // turn is the forward distance to the prize, kept non-negative by
                            // adding size. At item 3 ("10"), winning "5" (index 2) gives (2 - 3 +
                            // 4) % 4 = 3, so the wheel moves 8 + 3 = 11 items in three seconds and
                            // stops on index 2.
                            wheel.scroll(2 * prizes.size() + turn, 3000);
                        } else {
                            // For any other result, the result text itself is shown as the
                            // message.
                            showErrorMsg(json.getString("result"));
                        }
                    } catch (Exception e) {
                        // JSON and number errors are only logged. The wheel stays still and no
                        // message appears.
                        e.printStackTrace();
                    }
                } else {
                    // No usable answer: the connection dialog is shown and the wheel does not
                    // turn.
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

    /**
     * Reads the stored balance, which may have changed on another screen while this one was
     * paused.
     */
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
        // Pairs with the registration in onCreate. Without it, the manager would keep this
        // activity's receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mHandleMessageDelivery);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
