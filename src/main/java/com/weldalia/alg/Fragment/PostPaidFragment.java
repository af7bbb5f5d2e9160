/*
 * Shows the comingsoondth layout and holds helpers for a postpaid recharge request and two message
 * dialogs. RechargePostPaid sends the stored user id, service type 3, the operator in
 * opretor_postpaid, the trimmed account number from phone_edt_dth and the amount spinner's
 * selection to the Recharge endpoint. The callback closes any progress dialog and stores the
 * returned wallet balance on success. It shows a toast for three known results and writes the
 * completeoffer text otherwise. It needs appcontex, opretor_postpaid, amount and custom set before
 * it runs. showErrorMsg and showErrorMsg1 differ only in that the first opens MainActivity on OK
 * when done is true.
 */
package com.weldalia.alg.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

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
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.Spinner;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PostPaidFragment extends Fragment implements View.OnClickListener {
    private View rootvView;
    int i = 20;
    /**
     * Dismissed by the recharge callback only if non-null, so the request may run without a
     * progress dialog.
     */
    ProgressHUD loaddingProgress;
    ArrayAdapter adapter, adapter1;
    /**
     * Sent unchanged as the Opname parameter.
     */
    String opretor_postpaid;
    /**
     * Its selected item's toString is the Txnamt sent to the server.
     */
    Spinner amount;
    Spinner postpaid;
    CustomDialog custom;
    Context appcontex;
    Dialog.Builder builder = null;
    /**
     * Read when OK is pressed in showErrorMsg; true sends the user to MainActivity.
     */
    private boolean done;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootvView = inflater.inflate(R.layout.comingsoondth, container, false);
        // Kept in a field because the recharge code later looks up its edit text and no-data text
        // through it.
        return rootvView;
    }

    @Override
    public void onClick(View val) {
    }

    public void showErrorMsg(String msg) {
        // Reassigns the shared builder field, so only the most recently built dialog stays
        // referenced.
        builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                if (done) {
                    // The application context only names the target class; the fragment's own
                    // startActivity launches it.
                    Intent intent = new Intent(getActivity().getApplication(), MainActivity.class);
                    startActivity(intent);
                }
                // Called after the optional navigation so the dialog is dismissed in both cases.
                super.onPositiveActionClicked(fragment);
            }
        };
        ((SimpleDialog.Builder) builder).message(msg).positiveAction("Ok");
        DialogFragment fragment = DialogFragment.newInstance(builder);
        // Uses getFragmentManager, so the fragment must be attached when this is called.
        fragment.show(getFragmentManager(), null);
    }

    public void showErrorMsg1(String msg) {
        builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
            }
        };
        ((SimpleDialog.Builder) builder).message(msg).positiveAction("Ok");
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getFragmentManager(), null);
    }

    /**
     * Every result path runs inside the AQuery callback, after the request returns.
     */
    private void RechargePostPaid() {
        AQuery aq = new AQuery(appcontex);
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            String url = Constant.SERVER_URL + "Recharge";
            params.put("user_id", Utility.getSharedPreferences(appcontex, Constant.USER_ID));
            params.put("Sertype", 3);
            params.put("Opname", opretor_postpaid);
            // Trimming removes surrounding spaces the user typed around the account number.
            params.put("Opaccno", ((CustomEditText) rootvView.findViewById(R.id.phone_edt_dth)).getText().toString().trim());
            // If building any parameter throws, the outer catch logs it and no request is sent.
            params.put("Txnamt", amount.getSelectedItem().toString());
            aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    // Closed before any parsing so the progress dialog goes away on every outcome,
                    // including a null response.
                    if (loaddingProgress != null) {
                        loaddingProgress.dismiss();
                    }
                    if (json != null) {
                        try {
                            String result = json.getString("result");
                            if (result.equalsIgnoreCase("successfull")) {
                                // A success response without a "wallet" key throws here and is
                                // logged, so no toast appears.
                                Utility.setSharedPreference(appcontex, Constant.WALLETAMOUNT, json.getString("wallet"));
                                Toast.makeText(appcontex, result, Toast.LENGTH_LONG).show();
                            } else if (result.equalsIgnoreCase("insufficient Wallet Amount")){
                                Toast.makeText(appcontex, result, Toast.LENGTH_LONG).show();
                            } else if (result.equalsIgnoreCase("No User Found")){
                                Toast.makeText(appcontex, result, Toast.LENGTH_LONG).show();
                            }
                            else {
                                ((MyTextView) rootvView.findViewById(R.id.no_data_text)).setText(R.string.completeoffer);
                                rootvView.findViewById(R.id.no_data_text).setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A null json means no usable response, so the shared custom dialog is
                        // shown.
                        custom.show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
