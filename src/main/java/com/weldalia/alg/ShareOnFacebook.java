package com.weldalia.alg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.weldalia.alg.Activities.FacebookMobileVerify;
import com.weldalia.alg.Constantkye.Constant;
import com.weldalia.alg.Utility.Utility;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** logs in with Facebook: the SDK's login and "me" request, then SocialLogin */
public class ShareOnFacebook extends Activity {
    Context appContext;
    CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = this;
        FacebookSdk.setApplicationId(Constant.FACEBOOKID);
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                socialLogin(object.optString("id"), object.optString("name"), object.optString("email"));
                            }
                        });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(appContext, error.getMessage(), Toast.LENGTH_LONG).show();
                finish();
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void socialLogin(String facebookId, String name, String email) {
        AQuery aq = new AQuery(appContext);
        String url = Constant.SERVER_URL + "SocialLogin";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("facebook_id", facebookId);
        params.put("firstname", name);
        params.put("email", email);
        params.put("device_id", ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
        aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                try {
                    if (json == null) {
                        Toast.makeText(appContext, R.string.connection, Toast.LENGTH_LONG).show();
                    } else if (json.getString("result").equals("Successfull")) {
                        JSONObject us_info = json.getJSONObject("data");
                        Utility.setSharedPreference(appContext, Constant.USER_ID, us_info.getString("user_id"));
                        if (us_info.getString("mobileno").isEmpty()) {
                            startActivity(new Intent(appContext, FacebookMobileVerify.class));
                        } else {
                            Utility.setSharedPreference(appContext, Constant.USER_FIRST_NAME, us_info.getString("firstname"));
                            Utility.setSharedPreference(appContext, Constant.USER_EDT_EMAIL, us_info.getString("email"));
                            Utility.setSharedPreference(appContext, Constant.USER_EDT_NUMBER, us_info.getString("mobileno"));
                            Utility.setSharedPreference(appContext, Constant.USER_GENDER, us_info.getString("gender"));
                            Utility.setSharedPreference(appContext, Constant.FILE, us_info.getString("file"));
                            Utility.setSharedPreference(appContext, Constant.DEVICE_TYPE, us_info.getString("device_type"));
                            Utility.setSharedPreference(appContext, Constant.DEVICE_TOKAN, us_info.getString("device_token"));
                            Utility.setSharedPreference(appContext, Constant.DEVICE_ID, us_info.getString("device_imei_no"));
                            Utility.setSharedPreference(appContext, Constant.WALLETAMOUNT, us_info.getString("wallet"));
                            Utility.setSharedPreference(appContext, Constant.USER_EDT_REFRREL_CODE, us_info.getString("refer_uniquecode"));
                            Utility.setSharedPreference(appContext, Constant.REFER_AMOUNT, json.getString("refer_user"));
                            Utility.setSharedPreference(appContext, Constant.REFERRAL_AMOUNT, json.getString("referral_user"));
                            Utility.setSharedPreferenceBoolean(appContext, Constant.IS_VERIFIEDFACEBOOK, true);
                            Utility.setSharedPreferenceBoolean(appContext, Constant.IS_LOGIN, true);
                            Intent intent = new Intent(appContext, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    } else {
                        Toast.makeText(appContext, json.getString("result"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(appContext, R.string.connection, Toast.LENGTH_LONG).show();
                }
                finish();
            }
        });
    }
}
