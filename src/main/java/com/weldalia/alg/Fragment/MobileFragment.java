/*
 * A mobile recharge screen. onCreateView fills an operator spinner and an amount spinner from
 * string arrays. Tapping the recharge button checks the phone field and both spinner choices,
 * turns the operator position into a name from a second array, and calls Recharge, which posts the
 * request with AQuery. The server's result string decides which dialog appears. Only a
 * "successfull" result stores the rounded wallet balance and sets done, so the Ok button in
 * showErrorMsg's dialog then opens MainActivity.
 */
package com.weldalia.alg.Fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.weldalia.alg.Constantkye.Constant;
import com.weldalia.alg.MainActivity;
import com.weldalia.alg.R;
import com.weldalia.alg.Utility.CustomDialog;
import com.weldalia.alg.Utility.CustomEditText;
import com.weldalia.alg.Utility.MyTextView;
import com.weldalia.alg.Utility.ProgressHUD;
import com.weldalia.alg.Utility.Utility;
import com.weldalia.alg.Utility.functions;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.Spinner;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MobileFragment extends Fragment implements View.OnClickListener {
    Context appcontex;
    private View rootvView;
    MyTextView rechargebtn;
    ArrayAdapter adapter, adapter1;
    Spinner mobile, amount;
    int i = 20;
    CustomDialog custom;
    /**
     * Starts false and is set true after a successful recharge. Nothing resets it, so it stays
     * true for the life of this fragment.
     */
    private boolean done;
    /**
     * Set in onClick just before Recharge reads it, so Recharge must only run after the operator
     * has been resolved.
     */
    String opretor_name;
    Dialog.Builder builder = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootvView = inflater.inflate(R.layout.mobile_fragment, container, false);
        mobile = (Spinner) rootvView.findViewById(R.id.operator_type_mob);
        amount = (Spinner) rootvView.findViewById(R.id.amount_mob);
        appcontex = getActivity();
         custom = new CustomDialog(getActivity());
        // Position 0 of each spinner acts as a placeholder, because onClick rejects any selected
        // position below 1.
        adapter = new ArrayAdapter(appcontex, R.layout.row_spn, appcontex.getResources()
                .getStringArray(R.array.Operator_Name_Mobile));
        adapter.setDropDownViewResource(R.layout.row_spn_dropdown);
        mobile.setAdapter(adapter);
        adapter1 = new ArrayAdapter(appcontex, R.layout.row_spn, appcontex.getResources().getStringArray(R.array.Amount_List));
        adapter1.setDropDownViewResource(R.layout.row_spn_dropdown);
        amount.setAdapter(adapter1);
        rootvView.findViewById(R.id.recharge_btn_mob).setOnClickListener(this);
        return rootvView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recharge_btn_mob:
                // The checks run in order: phone, then amount, then operator. The first failure
                // shows one dialog and skips the rest.
                if (((CustomEditText) rootvView.findViewById(R.id.phone_edt_mob)).getText().toString().trim().isEmpty()) {
                    showErrorMsg(getString(R.string.mobile));
                } else if (amount.getSelectedItemPosition() < 1) {
                    showErrorMsg(getString(R.string.amount));
                } else if (mobile.getSelectedItemPosition() < 1)

                {
                    showErrorMsg(getString(R.string.opretor));
                } else {
                    String[] mobile_opretor = appcontex.getResources().getStringArray(R.array.OpName_Moble);
                    // The position from the displayed operator array is used as an index into
                    // OpName_Moble, so the two arrays must stay in the same order. For example,
                    // picking position 2 sends element 2 of OpName_Moble.
                    opretor_name = mobile_opretor[mobile.getSelectedItemPosition()];
                    Recharge();
                }
                break;

        }
    }

    public void showErrorMsg(String msg) {
        builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                // Because done is never cleared, after one success the Ok button of any later
                // showErrorMsg dialog opens MainActivity, including validation dialogs.
                if (done) {
                    Intent intent = new Intent(getActivity().getApplication(), MainActivity.class);
                    startActivity(intent);
                }
                super.onPositiveActionClicked(fragment);
            }
        };
        ((SimpleDialog.Builder) builder).
                message(msg)
                .positiveAction("Ok");
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getFragmentManager(), null);
    }

    /**
     * Shows the same kind of dialog as showErrorMsg, but it never reads done, so Ok only closes
     * it.
     */
    public void showErrorMsg1(String msg) {
        builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
            }

        };
        ((SimpleDialog.Builder) builder).
                message(msg)
                .positiveAction("Ok");
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getFragmentManager(), null);
    }

    private void Recharge() {
        // The cancel listener is empty, so cancelling only affects the HUD; the request below
        // still runs and its callback still fires.
        final ProgressHUD loaddingProgress = ProgressHUD.show(appcontex, "", true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        final AQuery aq = new AQuery(appcontex);

        try {
            Map<String, Object> params = new HashMap<String, Object>();
            // The endpoint is the shared server base URL with "Recharge" appended.
            String url = Constant.SERVER_URL + "Recharge";
            params.put("user_id", Utility.getSharedPreferences(appcontex, Constant.USER_ID));
            params.put("device_token", Utility.getSharedPreferences(appcontex, Constant.DEVICE_TOKAN));
            params.put("device_id", Utility.getSharedPreferences(appcontex, Constant.DEVICE_ID));
            params.put("Sertype", 1);
            params.put("Opname", opretor_name);
            params.put("Opaccno", ((CustomEditText) rootvView.findViewById(R.id.phone_edt_mob)).getText().toString().trim());
            // Sends the amount exactly as its spinner text is shown.
            params.put("Txnamt", amount.getSelectedItem().toString());

            // Because a params map is passed, AQuery sends the values as a POST and parses the
            // reply into a JSONObject.
            aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    // The HUD is dismissed before anything is parsed, so it closes on every path,
                    // including parse failures.
                    if (loaddingProgress != null)
                        loaddingProgress.dismiss();
                    // A null json means no usable JSON reply came back, and only the custom dialog
                    // is shown.
                    if (json != null) {
                        try {
                            String msg = json.getString("result");
                            // The result text is matched without regard to case, and it is also
                            // the message shown in the dialog.
                            if (msg.equalsIgnoreCase("successfull")) {
                                // The wallet string is parsed, rounded to two places by
                                // functions.round and saved as text under WALLETAMOUNT.
                                double wallet = functions.round(Double.parseDouble(json.getString("wallet")), 2);
                                Utility.setSharedPreference(appcontex, Constant.WALLETAMOUNT, "" + wallet);
                               showErrorMsg(msg);
                               done= true;
                            }else if(msg.equalsIgnoreCase("insufficient Wallet Amount")){
                                showErrorMsg1(msg);

                            }else if(msg.equalsIgnoreCase("No User Found")){
                                showErrorMsg1(msg);

                            }else if(msg.equalsIgnoreCase("Duplicate Transaction OR Your Ip Address Not a Valid Address")){


                                showErrorMsg1(msg);
                            }else{
                                showErrorMsg1(msg);
                            }
                        } catch (Exception e) {

                            // A missing "result" key or a wallet value that cannot be parsed ends
                            // up here. Only a stack trace is printed, and no dialog appears.
                            e.printStackTrace();
                        }
                    }else{
                        custom.show();
                    }


                }
            });
        } catch (Exception e) {

            // Covers failures while building the parameters, before any request is sent; the HUD
            // shown above is not dismissed on this path.
            e.printStackTrace();
        }
    }

}
