/*
 * Final registration screen: the user can pick a profile picture from the gallery and type a
 * referral code, then the done menu item starts the sign-up. RegisteGCMId first gets a GCM
 * registration id off the main thread, then ragister posts the stored registration fields, the
 * password from the launching intent, device data and the optional JPEG picture to the server's
 * SignUpAftVerify endpoint. On the success result string, the returned user record is copied into
 * shared preferences and the login flags are set. The user then sees a dialog whose OK goes to
 * MainActivity. picturePath links the gallery result to the upload, and the done field links the
 * server callback to that dialog.
 */
package com.weldalia.alg.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.weldalia.alg.Constantkye.Constant;
import com.weldalia.alg.MainActivity;
import com.weldalia.alg.R;
import com.weldalia.alg.Utility.ConvetBitmap;
import com.weldalia.alg.Utility.CustomEditText;
import com.weldalia.alg.Utility.MyTextView;
import com.weldalia.alg.Utility.ProgressHUD;
import com.weldalia.alg.Utility.Utility;
import com.weldalia.alg.Utility.functions;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Activity_Register_Seven extends ActionBarActivity implements View.OnClickListener {
    Context appContext;
    private Toolbar mToolbar;
    Dialog.Builder builder = null;
    CustomEditText edt_referral;
    /**
     * Set true only after a successful sign-up; showErrorMsg's OK handler reads it when the user
     * taps, so it decides whether the dialog leaves this screen.
     */
    private boolean done;
    /**
     * Created only when the done item is chosen; every completion path checks it for null before
     * dismissing, since it may not exist yet.
     */
    ProgressHUD loaddingProgress;
    ImageView add;
    Uri _uri;
    /**
     * File path of the picked image; null until a pick succeeds, and ragister treats null or empty
     * as no picture.
     */
    String picturePath;
    /**
     * Sent to the server as "version"; stays null if the package lookup in onCreate fails.
     */
    String versionName;
    String uuid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setContentView(R.layout.activity__register__seven);
        appContext=this;
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // getDeviceId needs the READ_PHONE_STATE permission; ragister queries the device id again
        // for the request rather than using this field.
        TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        uuid = tManager.getDeviceId();
        Setup_Widgets();

        MyTextView header_text = (MyTextView) findViewById(R.id.text_header);
        header_text.setText(R.string.registration);
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            // Looking up this app's own package; the checked NameNotFoundException only leaves
            // versionName null.
            info = manager.getPackageInfo(this.getPackageName(), 0);
            versionName = info.versionName;
            System.out.println("versionName" + versionName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Must run after setSupportActionBar, because it configures the action bar's up button with
     * the back drawable; it also routes add_image clicks to onClick.
     */
    public void Setup_Widgets() {
        edt_referral=(CustomEditText)findViewById(R.id.edt_referral_code);
        add=(ImageView)findViewById(R.id.add_image);
        add.setOnClickListener(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu contains the done item that onOptionsItemSelected uses to start
        // registration.
        getMenuInflater().inflate(R.menu.registration_menu1, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_image:
                Intent i = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                // Request code 1 must match case 1 in onActivityResult, which is where the picked
                // image is handled.
                startActivityForResult(i, 1);
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent mediaReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, mediaReturnedIntent);

        // A cancelled pick or a missing intent leaves any earlier picture and picturePath
        // unchanged.
        if (resultCode == RESULT_OK && mediaReturnedIntent !=null) {
             _uri = mediaReturnedIntent.getData();
            switch (requestCode) {
                case 1:
                    try {
                        // The content URI is resolved to a file path through the DATA column,
                        // because decodeFile and rotateImage work on files, not URIs.
                        String[] projection = {MediaStore.Images.Media.DATA};
                        Cursor cursor = appContext.getContentResolver().query(
                                _uri, projection, null, null, null);
                        cursor.moveToFirst();
                        picturePath = cursor.getString(cursor.getColumnIndex(projection[0]));
                        cursor.close();
                        Bitmap bm = BitmapFactory.decodeFile(picturePath);
                        // For the preview, the bitmap is rotated before Mytransform; the upload
                        // applies the same two steps in the opposite order.
                        bm = Utility.rotateImage(bm, new File(picturePath));
                        ((ImageView) findViewById(R.id.profile_image)).setImageBitmap(ConvetBitmap.Mytransform(bm));
                        // Once a picture is shown, the add button is hidden, so this button cannot
                        // start a second pick.
                        findViewById(R.id.add_image).setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }
    }

    /**
     * Shows both error and success messages; the OK action only navigates when done is true.
     */
    public void showErrorMsg(String msg) {
        builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                if (done) {
                    // Together these flags start MainActivity in a fresh task and clear this
                    // registration stack, so Back cannot return here.
                    Intent i = new Intent(Activity_Register_Seven.this, MainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
                super.onPositiveActionClicked(fragment);
            }
        };
        ((SimpleDialog.Builder) builder).message(msg)
                .positiveAction("Ok");

        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The toolbar up arrow behaves exactly like the Back key.
                onBackPressed();
                break;

            case R.id.done:
                // The HUD is cancelable but its cancel listener is empty, so cancelling only hides
                // it; the GCM task and the request keep running.
                loaddingProgress = ProgressHUD.show(appContext, "",
                        true, true, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {

                            }
                        });
                // Each tap on done starts a new task instance, because an AsyncTask can execute
                // only once.
                new RegisteGCMId().execute();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Two-stage flow: doInBackground gets the registration id off the main thread, then
     * onPostExecute runs on the UI thread and calls ragister with it.
     */
    class RegisteGCMId extends AsyncTask<Void, Void, Void> {
        /**
         * Starts empty so that a failed registration leaves "", which onPostExecute treats as a
         * connection problem.
         */
        String regid = "";
        String msg = "";

        @Override
        protected Void doInBackground(Void... params) {
            try {
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(appContext);
                // gcm.register is a blocking network call, which is why it runs in doInBackground.
                regid = gcm.register("YOUR_GCM_SENDER_ID");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // An empty id means doInBackground threw; the HUD is dismissed and a toast is
                // shown instead of calling the server.
                if (!regid.equals("")) {
                    ragister(regid);
                } else {
                    if (loaddingProgress!=null)
                        loaddingProgress.dismiss();
                    Toast.makeText(appContext, "Please check internet connection", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(appContext, "Please check internet connection", Toast.LENGTH_LONG).show();
            }

            super.onPostExecute(aVoid);
        }

        /**
         * Builds the sign-up request and sends it asynchronously through AQuery; the HUD is
         * dismissed and the result shown inside the callback.
         */
        private void ragister(String regid) {
            AQuery aq = new AQuery(appContext);
            try {
                String url = Constant.SERVER_URL + "SignUpAftVerify";
                Map<String, Object> params = new HashMap<String, Object>();
                // Most fields are read from shared preferences, but the password comes from the
                // intent extra that started this activity.
                params.put("user_id", Utility.getSharedPreferences(appContext, Constant.USER_ID));
                params.put("password",getIntent().getStringExtra(Constant.USER_PASSWORD));
                params.put("dob", Utility.getSharedPreferences(appContext, Constant.USER_DOB));
                params.put("gender", Utility.getSharedPreferences(appContext, Constant.USER_GENDER));
                params.put("country", Utility.getSharedPreferences(appContext, Constant.COUNTRY));
                params.put("state", Utility.getSharedPreferences(appContext, Constant.STATE));
                params.put("city", Utility.getSharedPreferences(appContext, Constant.CITY));
                params.put("city_id", Utility.getSharedPreferences(appContext, Constant.CITY_ID));
                params.put("country_id", Utility.getSharedPreferences(appContext, Constant.COUNTRY_ID));
                params.put("version", versionName);
                params.put("state_id", Utility.getSharedPreferences(appContext, Constant.STATE_ID));
                // The referral code is trimmed, so an all-space entry is sent as an empty string.
                params.put("referral_code", edt_referral.getText().toString().trim());
                params.put("device_type", "android");
                params.put("device_token", regid);
                // Like every field except the picture, the device id is added as plain text; the
                // picture is added as a byte array.
                params.put("device_imei_no", ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId());

                if (picturePath != null && picturePath.length() > 0) {
                    Bitmap bm = BitmapFactory.decodeFile(picturePath);
                    bm = ConvetBitmap.Mytransform(bm);
                    bm = Utility.rotateImage(bm, new File(picturePath));
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    // The picture is re-encoded as JPEG at quality 50, whatever format the
                    // original file had.
                    bm.compress(Bitmap.CompressFormat.JPEG, 50, data);
                    Object imageBytes = data.toByteArray();
                    params.put("file", imageBytes == null ? "" : imageBytes);

                } else {
                    // Normalises a missing picture to "", and no "file" parameter is sent in this
                    // case.
                    picturePath = "";
                }

                aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {
                        if (loaddingProgress!=null)
                            loaddingProgress.dismiss();
                        if (json!=null){
                            try{
                                msg=json.getString("result");
                                // Success is recognised only by this exact result text, compared
                                // ignoring case; any other result text is shown to the user
                                // verbatim.
                                if (msg.equalsIgnoreCase("SignUp Successfully")) {
                                    JSONObject us_info=json.getJSONObject("data");
                                    Utility.setSharedPreference(appContext,Constant.USER_ID,us_info.getString("user_id"));
                                    Utility.setSharedPreference(appContext,Constant.USER_FIRST_NAME,us_info.getString("firstname"));
                                    Utility.setSharedPreference(appContext,Constant.USER_LAST_NAME,us_info.getString("lastname"));
                                    Utility.setSharedPreference(appContext,Constant.USER_EDT_EMAIL,us_info.getString("email"));
                                    Utility.setSharedPreference(appContext,Constant.USER_EDT_NUMBER,us_info.getString("mobileno"));
                                    Utility.setSharedPreference(appContext,Constant.USER_DOB,us_info.getString("dob"));
                                    Utility.setSharedPreference(appContext,Constant.USER_GENDER,us_info.getString("gender"));
                                    Utility.setSharedPreference(appContext,Constant.COUNTRY,us_info.getString("country"));
                                    Utility.setSharedPreference(appContext,Constant.STATE,us_info.getString("state"));
                                    Utility.setSharedPreference(appContext,Constant.CITY,us_info.getString("city"));
                                    Utility.setSharedPreference(appContext,Constant.FILE,us_info.getString("file"));
                                    Utility.setSharedPreference(appContext,Constant.STATE_ID,us_info.getString("state_id"));
                                    Utility.setSharedPreference(appContext,Constant.CITY_ID,us_info.getString("city_id"));
                                    Utility.setSharedPreference(appContext,Constant.COUNTRY_ID,us_info.getString("country_id"));
                                    Utility.setSharedPreference(appContext,Constant.USER_EDT_REFRREL_CODE,us_info.getString("refer_uniquecode"));
                                    Utility.setSharedPreference(appContext,Constant.DEVICE_TYPE,us_info.getString("device_type"));
                                    Utility.setSharedPreference(appContext,Constant.DEVICE_TOKAN,us_info.getString("device_token"));
                                    Utility.setSharedPreference(appContext,Constant.DEVICE_ID,us_info.getString("device_imei_no"));
                                    // The wallet string is parsed and passed to functions.round
                                    // with 2; the double is stored through string concatenation,
                                    // so 12.5 is stored as "12.5".
                                    double wall= functions.round(Double.parseDouble(us_info.getString("wallet")),2);
                                    Utility.setSharedPreference(appContext,Constant.WALLETAMOUNT,wall+"");
                                    // These two amounts come from the top level of the response,
                                    // not from the data object.
                                    Utility.setSharedPreference(appContext,Constant.REFER_AMOUNT,json.getString("refer_user"));
                                    Utility.setSharedPreference(appContext,Constant.REFERRAL_AMOUNT,json.getString("referral_user"));
                                    Utility.setSharedPreferenceBoolean(appContext,Constant.IS_LOGIN,true);
                                    Utility.setSharedPreferenceBoolean(appContext, Constant.IS_FIRST_TIME, true);
                                    // done is set after the dialog is shown but before the user
                                    // can tap OK, so the OK handler sees true.
                                    showErrorMsg(getString(R.string.signUpsuccessfully));
                                    done=true;
                                }else{
                                    showErrorMsg(msg);
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                                showErrorMsg(getString(R.string.connection));
                            }
                        }else{
                            if (loaddingProgress!=null)
                                loaddingProgress.dismiss();
                            showErrorMsg(getString(R.string.connection));
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                if (loaddingProgress!=null)
                    loaddingProgress.dismiss();
                showErrorMsg(getString(R.string.picture_error));
            }
        }
    }
}
