/*
 * Lets a signed-in user edit their stored profile and send it to the server. Setup_Widgets fills
 * the form from shared preferences and loads country suggestions from a bundled raw JSON file.
 * Picking a country filters regions from a second raw file, and picking a region, or a country
 * with at most one region, asks the server for a city list through getCity or getCityByCountry.
 * The fields country_id, state_id and city_id are shared state: the autocomplete listeners set
 * them and update() reads them. update() posts the form with an optional re-encoded gallery image;
 * on success it copies the server's record back into preferences and sets done, so the Ok button
 * of the next dialog opens MainActivity.
 */
package com.weldalia.alg;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.weldalia.alg.Constantkye.Constant;
import com.weldalia.alg.Utility.ConvetBitmap;
import com.weldalia.alg.Utility.CustomEditText;
import com.weldalia.alg.Utility.MyAutoComplete;
import com.weldalia.alg.Utility.MyTextView;
import com.weldalia.alg.Utility.ProgressHUD;
import com.weldalia.alg.Utility.ReadFiles;
import com.weldalia.alg.Utility.Utility;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.RadioButton;

import ebabu.com.mylibrarydate.date.date.DatePickerDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as click listener for the photo, calendar and update views and as the date picker's
 * listener, so onClick and onDateSet route those events back into this activity.
 */
public class UpdateProfile extends ActionBarActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * Male and female choices; the listeners in Setup_Widgets keep at most one checked, and
     * update() sends gender "1" when rb1 is checked, otherwise "2".
     */
    RadioButton rb1, rb2;
    private Toolbar mToolbar;
    ActionBar actionBar;
    /**
     * Holds the builder made by the latest showErrorMsg call; each call replaces it.
     */
    Dialog.Builder builder = null;
    Context appcontext;

    /**
     * Uri of the image picked from the gallery
     **/
    Uri _uri;
    CustomEditText update_dob;
    MyAutoComplete upd_country, upd_state, upd_city;
    /**
     * Ids of the chosen places. They are first read from preferences, then set when a suggestion
     * is picked and cleared when a parent place changes; update() sends them as they stand, so an
     * empty string means no list entry was matched.
     */
    String city_id = "", state_id = "", country_id = "";

    /**
     * Parsed country entries from the raw file, filled once in Setup_Widgets and searched by name
     * to find a CountryId.
     */
    ArrayList<JSONObject> countryList = new ArrayList<JSONObject>();
    /**
     * City entries from getCity and getCityByCountry; each response appends to it and nothing
     * clears it, so the city listener searches every list loaded while this screen lives.
     */
    ArrayList<JSONObject> cityList = new ArrayList<JSONObject>();
    /**
     * Regions of the current country, rebuilt on each country pick and searched by the region
     * listener for a RegionId.
     */
    ArrayList<JSONObject> state_list = new ArrayList<JSONObject>();

    /** Declaring  progress bar **/
    ProgressHUD loaddingProgress;

    /**
     * Filesystem path of the image picked in onActivityResult; null or empty means update() sends
     * no file.
     */
    String picturePath;
    /**
     * Result text of the last update reply, shown to the user when it is not the success text.
     */
    String msg = "";
    /**
     * Taken once in onCreate and never refreshed, so it fixes both the picker's starting day and
     * the "today" that comparetwodates uses to reject future birth dates.
     */
    Calendar calendar;
    public static final String DATEPICKER_TAG = "datepicker";
    DatePickerDialog datePickerDialog;
    String[] list_country, list_state;
    /**
     * Raw region JSON kept as text so that each country pick can parse it again.
     */
    String stateData;
    /**
     * Set once the profile was updated successfully
     **/
    private boolean done;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setContentView(R.layout.activity_update_profile);
        appcontext = UpdateProfile.this;
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        actionBar = getSupportActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar.setHomeAsUpIndicator(R.drawable.back);
        /**
         * instiate Date Picker
         **/
        calendar = Calendar.getInstance();
        // The picker opens on the day held by calendar, and onDateSet receives the chosen date.
        datePickerDialog = DatePickerDialog.newInstance(UpdateProfile.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), false);

        // After recreation the picker fragment is found again by its tag and given this new
        // activity as listener, since the listener it held before was the destroyed instance.
        if (savedInstanceState != null) {
            DatePickerDialog dpd = (DatePickerDialog) getSupportFragmentManager().findFragmentByTag(DATEPICKER_TAG);
            if (dpd != null) {
                dpd.setOnDateSetListener(this);
            }
        }
        /** Setting Header Text ***/
        ((MyTextView) findViewById(R.id.text_header)).setText("Update Profile");
        /*** Update Button ***/
        findViewById(R.id.update_btn).setOnClickListener(this);
        findViewById(R.id.edit_pro).setOnClickListener(this);
        /** Declaring  android query class **/
        AQuery aq = new AQuery(appcontext);
        /** Intialising Network Image Dynammically ***/
        aq.id(findViewById(R.id.myviewpager)).image(Utility.getSharedPreferences(appcontext, Constant.FILE), true, true);
          /** Contest is done ***/
        Utility.setSharedPreference(appcontext, Constant.CONTEST_FLAG, " ");
        // Together with the line above, this blanks the contest name and flag keys and sets both
        // contest booleans to false, so opening this screen ends any contest state kept in
        // preferences.
        Utility.setSharedPreferenceBoolean(appcontext, Constant.CONTESTCOMPLETE, false);
        Utility.setSharedPreference(appcontext, Constant.CONTEST_PACKAGE_NAME, " ");
        Utility.setSharedPreferenceBoolean(appcontext, Constant.CONTESTKYE, false);
        // Fills the form and wires the place pickers, using values saved by an earlier login or
        // update.
        Setup_Widgets();

    }

    /** initialization of widgets ***/
    private void Setup_Widgets() {
        // Kept in a field because onClick and update() read its text.
        update_dob = (CustomEditText) findViewById(R.id.update_dob);
        ((CustomEditText) findViewById(R.id.update_name)).setText(Utility.getSharedPreferences(appcontext, Constant.USER_FIRST_NAME));
        ((CustomEditText) findViewById(R.id.update_last)).setText(Utility.getSharedPreferences(appcontext, Constant.USER_LAST_NAME));
        ((CustomEditText) findViewById(R.id.update_dob)).setText(Utility.getSharedPreferences(appcontext, Constant.USER_DOB));
        ((MyAutoComplete) findViewById(R.id.update_country)).setText(Utility.getSharedPreferences(appcontext, Constant.COUNTRY));
        ((MyAutoComplete) findViewById(R.id.update_state)).setText(Utility.getSharedPreferences(appcontext, Constant.STATE));
        ((MyAutoComplete) findViewById(R.id.update_city)).setText(Utility.getSharedPreferences(appcontext, Constant.CITY));
        ((CustomEditText) findViewById(R.id.update_number)).setText(Utility.getSharedPreferences(appcontext, Constant.USER_EDT_NUMBER));
        ((CustomEditText) findViewById(R.id.update_email)).setText(Utility.getSharedPreferences(appcontext, Constant.USER_EDT_EMAIL));
        // Ids are restored along with the names, so a place the user leaves untouched is sent with
        // its stored ids.
        country_id = Utility.getSharedPreferences(appcontext, Constant.COUNTRY_ID);
        state_id = Utility.getSharedPreferences(appcontext, Constant.STATE_ID);
        city_id = Utility.getSharedPreferences(appcontext, Constant.CITY_ID);

        rb1 = (RadioButton) findViewById(R.id.gender_male_update);
        rb2 = (RadioButton) findViewById(R.id.gender_female_update);
        // Checking either button unchecks the other: the checked one gets setChecked(true) again
        // and the other gets false. That false call re-enters a listener with b false, which does
        // nothing, so no loop follows.
        rb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    rb1.setChecked(rb1 == compoundButton);
                    rb2.setChecked(rb2 == compoundButton);
                }
            }
        });
        rb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    rb1.setChecked(rb1 == compoundButton);
                    rb2.setChecked(rb2 == compoundButton);
                }
            }
        });
        // Any stored gender other than "1", including an empty value, checks the female button.
        if (Utility.getSharedPreferences(appcontext, Constant.USER_GENDER).equalsIgnoreCase("1")) {
            rb1.setChecked(true);
        } else {
            rb2.setChecked(true);

        }

        (findViewById(R.id.calender_icon_update)).setOnClickListener(this);
        upd_country = (MyAutoComplete) findViewById(R.id.update_country);
        upd_state = (MyAutoComplete) findViewById(R.id.update_state);
        upd_city = (MyAutoComplete) findViewById(R.id.update_city);
        // Looks up the picked city's id by name, ignoring case; if names repeat, the last match in
        // cityList wins. Exceptions from missing keys are dropped, and city_id keeps the value the
        // watcher left.
        upd_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    for (int i = 0; i < cityList.size(); i++) {
                        if (cityList.get(i).getString("City").equalsIgnoreCase(upd_city.getText().toString())) {
                            city_id = cityList.get(i).getString("CityId");
                           Log.e("city_id", city_id);
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
        // Fires on every edit, including the setText calls made by the country listener, so each
        // of them clears city_id.
        upd_city.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                /** a typed city has no id; a picked one gets it again in onItemClick **/
                city_id = "";
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Any failure reading or parsing the raw country file is only printed, and the country
        // field is left with no suggestions.
        try {
            // Each file must hold a "result" array; country entries need Country and CountryId,
            // region entries need CountryId, Region and RegionId.
            String countryData = ReadFiles.readRawFileAsString(appcontext, R.raw.county);
            stateData = ReadFiles.readRawFileAsString(appcontext, R.raw.state);
            JSONObject jsonObject_main = new JSONObject(countryData);
            JSONArray jsonArray = jsonObject_main.getJSONArray("result");
            // list_country[i] and countryList.get(i) always refer to the same entry.
            list_country = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                countryList.add(jsonArray.getJSONObject(i));
                list_country[i] = jsonArray.getJSONObject(i).getString("Country");
            }
            ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list_country);
            upd_country.setThreshold(0);
            upd_country.setAdapter(adapter);
            // On a country pick, region and city are cleared first; those setText calls also reach
            // the city watcher, so city_id ends empty in any case.
            upd_country.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        /** a new country: its region and city are to be picked again **/
                        upd_state.setText("");
                        upd_city.setText("");
                        state_id = "";
                        city_id = "";
                        // country_id is not cleared beforehand, so if no entry's name equals the
                        // field text the previous id is kept; if names repeat, the last match
                        // wins.
                        for (int i = 0; i < countryList.size(); i++) {
                            if (countryList.get(i).getString("Country").equalsIgnoreCase(upd_country.getText().toString())) {
                                country_id = countryList.get(i).getString("CountryId");

                            }
                        }
                        // Regions whose CountryId equals country_id, both sides trimmed and
                        // compared ignoring case, make up the new state_list.
                        JSONObject jsonObject_main = new JSONObject(stateData);
                        JSONArray jsonArray_state = jsonObject_main.getJSONArray("result");
                        state_list = new ArrayList<JSONObject>();
                        for (int i = 0; i < jsonArray_state.length(); i++) {
                            if (jsonArray_state.getJSONObject(i).getString("CountryId").toString().trim().equalsIgnoreCase(country_id.toString().trim())) {
                                state_list.add(jsonArray_state.getJSONObject(i));
                            }
                        }
                        String[] state_string = new String[state_list.size()];

                        for (int j = 0; j < state_list.size(); j++) {
                            state_string[j] = state_list.get(j).getString("Region");
                        }
                        // When the country has zero or one region, cities are also requested for
                        // the whole country through getCityByCountry; the region adapter is still
                        // set below.
                        if (state_list.size() <= 1) {
                            Toast.makeText(appcontext, "asasa", Toast.LENGTH_SHORT).show();
                            getCityByCountry(country_id);
                        }

                        ArrayAdapter adapter = new ArrayAdapter<String>(UpdateProfile.this, android.R.layout.simple_list_item_1, state_string);
                        upd_state.setThreshold(0);
                        upd_state.setAdapter(adapter);
                        // Registered again on every country pick, so it searches the current
                        // state_list.
                        upd_state.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Same name lookup as for cities: the last matching region wins.
                                // getCity runs even when nothing matched, and then sends the empty
                                // RegionID left by the country listener.
                                for (int i=0;i<state_list.size();i++) {
                                    try {
                                        if (state_list.get(i).getString("Region").equalsIgnoreCase(upd_state.getText().toString())) {
                                            state_id = state_list.get(i).getString("RegionId");
                                        }
                                    } catch (Exception e) {
                                    }

                                }
                                getCity(state_id);
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts RegionID to the GetCity service, and AQuery calls back later with the parsed JSON.
     * Each returned entry is appended to cityList, and its City name goes into a new city adapter;
     * an empty array keeps the old adapter. A null reply or a missing key lands in the catch and
     * shows the connection toast.
     */
    private void getCity(String stateID) {
        AQuery aq = new AQuery(appcontext);
        try {
            String url = Constant.SERVER_URL + "GetCity";
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("RegionID", stateID);
            aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    try {

                        JSONArray js = json.getJSONArray("result");
                        if (js.length() > 0) {
                            String[] city_list = new String[js.length()];
                            for (int i = 0; i < js.length(); i++) {
                                cityList.add(js.getJSONObject(i));
                                city_list[i] = js.getJSONObject(i).getString("City");
                            }
                            ArrayAdapter adapter = new ArrayAdapter<String>(UpdateProfile.this, android.R.layout.simple_list_item_1, city_list);
                            upd_city.setThreshold(0);
                            upd_city.setAdapter(adapter);

                        }
                    } catch (Exception e) {
                        Toast.makeText(appcontext, getString(R.string.connection), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Posts CountryID to the GetState service and handles the reply like getCity does: entries of
     * its "result" array are appended to cityList, and their City values become the city
     * suggestions. It is called only when the chosen country has at most one region.
     */
    private void getCityByCountry(String countryID) {
        AQuery aq = new AQuery(appcontext);
        try {
            String url = Constant.SERVER_URL + "GetState";
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("CountryID", countryID);
            aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    try {

                        JSONArray js = json.getJSONArray("result");
                        if (js.length() > 0) {
                            String[] city_list = new String[js.length()];
                            for (int i = 0; i < js.length(); i++) {
                                cityList.add(js.getJSONObject(i));
                                city_list[i] = js.getJSONObject(i).getString("City");
                            }
                            ArrayAdapter adapter = new ArrayAdapter<String>(UpdateProfile.this, android.R.layout.simple_list_item_1, city_list);
                            upd_city.setThreshold(0);
                            upd_city.setAdapter(adapter);

                        }
                    } catch (Exception e) {
                        Toast.makeText(appcontext, getString(R.string.connection), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_update_profile, menu);
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            /*** Change the image of user ***/
            case R.id.edit_pro:
                Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 1 must match the case handled in onActivityResult.
                startActivityForResult(i, 1);
                break;
            /*** Open the calender to change the date ***/
            case R.id.calender_icon_update:
                // The year range limits what the picker offers; a future day inside that range is
                // still turned into the futuredate text by comparetwodates.
                datePickerDialog.setYearRange(1903, 2036);
                datePickerDialog.setCloseOnSingleTapDay(false);
                // The tag lets onCreate find this fragment again after recreation.
                datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
                break;
            /********* Click Process ******/
            case R.id.update_btn:
                /** Checking medatory Fields ***/
                if (!update_dob.getText().toString().trim().isEmpty() && !((CustomEditText) findViewById(R.id.update_name)).getText().toString().trim().isEmpty() && !((CustomEditText) findViewById(R.id.update_last)).getText().toString().trim().isEmpty()) {
                    // Date of birth, first name and last name must be non-blank after trimming,
                    // while the other fields may stay empty. The date field holds the futuredate
                    // message itself after a future day was picked, so that text counts as
                    // invalid.
                    if (!update_dob.getText().toString().trim().equals(getString(R.string.futuredate))) {
                        /** Show Progress Bar ***/
                        loaddingProgress = ProgressHUD.show(appcontext, "", true, true, new DialogInterface.OnCancelListener() {

                            // Cancelling the progress dialog does not stop the request; its
                            // callback still runs and dismisses it.
                            @Override
                            public void onCancel(DialogInterface arg0) {
                            }
                        });
                        /** Call the Update method ***/
                        update();
                    } else {
                        /*** Show Error when date is future ***/
                        showErrorMsg(getString(R.string.futuredate));
                    }

                } else {
                    // Shown when any of the three required fields is blank.
                    showErrorMsg(getString(R.string.blankfiled));
                }
                break;
            default:
                break;
        }
    }

    /******* Update Method of user profile *******************/
    private void update() {
        // Builds the post from the current form values; AQuery sends it, and the callback below
        // runs when the reply arrives.
        AQuery aq = new AQuery(appcontext);
        try {
            String url = Constant.SERVER_URL + "Update_profile";
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("user_id", Utility.getSharedPreferences(appcontext, Constant.USER_ID));
            params.put("firstname", ((CustomEditText) findViewById(R.id.update_name)).getText().toString().trim());
            params.put("lastname", ((CustomEditText) findViewById(R.id.update_last)).getText().toString().trim());
            params.put("dob", ((CustomEditText) findViewById(R.id.update_dob)).getText().toString().trim());
            params.put("gender", rb1.isChecked() ? "1" : "2");
            params.put("country", upd_country.getText().toString().trim());
            params.put("state", upd_state.getText().toString().trim());
            params.put("city", upd_city.getText().toString().trim());
            // Ids are sent as the listeners last set them or as read from preferences, so they can
            // disagree with names typed without picking a suggestion.
            params.put("country_id", country_id);
            params.put("state_id", state_id);
            params.put("city_id", city_id);
            params.put("mobileno", ((CustomEditText) findViewById(R.id.update_number)).getText().toString().trim());
            params.put("email", ((CustomEditText) findViewById(R.id.update_email)).getText().toString().trim());
            // The chosen image is decoded again from its path, passed through the transform and
            // the rotation, and sent as JPEG bytes at quality 50 under the key "file".
            if (picturePath != null && picturePath.length() > 0) {
                Bitmap bm = BitmapFactory.decodeFile(picturePath);
                bm = ConvetBitmap.Mytransform(bm);
                bm = Utility.rotateImage(bm, new File(picturePath));
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 50, data);
                Object fileData = data.toByteArray();
                params.put("file", fileData == null ? "" : fileData);
            } else {
                // With no image, null becomes empty and no "file" key is added.
                picturePath = "";
            }
            aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    // The progress dialog is dismissed first, whatever the reply is.
                    if (loaddingProgress != null) {
                        loaddingProgress.dismiss();
                    }
                    try {
                        if (json != null) {
                            msg = json.getString("result");
                            // Success is recognized only by this exact text, ignoring case; any
                            // other result text is shown to the user exactly as the server sent
                            // it.
                            if (msg.equalsIgnoreCase("Successfully Updated")) {
                                // The server's record, not the form, becomes the stored profile,
                                // including the image location under FILE, which onCreate loads
                                // the next time.
                                JSONObject us_info = json.getJSONObject("data");
                                Utility.setSharedPreference(appcontext, Constant.USER_ID, us_info.getString("user_id"));
                                Utility.setSharedPreference(appcontext, Constant.USER_FIRST_NAME, us_info.getString("firstname"));
                                Utility.setSharedPreference(appcontext, Constant.USER_LAST_NAME, us_info.getString("lastname"));
                                Utility.setSharedPreference(appcontext, Constant.USER_EDT_EMAIL, us_info.getString("email"));
                                Utility.setSharedPreference(appcontext, Constant.USER_DOB, us_info.getString("dob"));
                                Utility.setSharedPreference(appcontext, Constant.USER_GENDER, us_info.getString("gender"));
                                Utility.setSharedPreference(appcontext, Constant.USER_EDT_NUMBER, us_info.getString("mobileno"));
                                Utility.setSharedPreference(appcontext, Constant.FILE, us_info.getString("file"));
                                Utility.setSharedPreference(appcontext, Constant.COUNTRY, us_info.getString("country"));
                                Utility.setSharedPreference(appcontext, Constant.STATE, us_info.getString("state"));
                                Utility.setSharedPreference(appcontext, Constant.CITY, us_info.getString("city"));
                                Utility.setSharedPreference(appcontext, Constant.STATE_ID, us_info.getString("state_id"));
                                Utility.setSharedPreference(appcontext, Constant.CITY_ID, us_info.getString("city_id"));
                                Utility.setSharedPreference(appcontext, Constant.COUNTRY_ID, us_info.getString("country_id"));
                                showErrorMsg(getString(R.string.updatesuccessfully));
                                // done is set after the dialog is shown but before its Ok can be
                                // clicked, so that click opens MainActivity.
                                done = true;
                            } else {
                                showErrorMsg(msg);
                            }
                        } else {
                            // A null json means AQuery got no parsed reply; the progress was
                            // already dismissed above.
                            if (loaddingProgress != null) {
                                loaddingProgress.dismiss();
                            }
                            showErrorMsg(getString(R.string.connection));
                        }
                    } catch (Exception e) {
                        // A success reply missing any key ends here with no message, and done
                        // stays false.
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // If anything before the ajax call throws, for example while encoding the image, no
            // request is sent and the picture error is shown.
            e.printStackTrace();
            if (loaddingProgress != null) {
                loaddingProgress.dismiss();
            }
            showErrorMsg(getString(R.string.picture_error));
        }
    }

    /**
     * Shows msg in a dialog with one Ok button and serves both errors and the success message. On
     * Ok, MainActivity is started when done is set, and super then closes the dialog.
     */
    public void showErrorMsg(String msg) {
        builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(com.rey.material.app.DialogFragment fragment) {
                if (done) {
                    Intent intent = new Intent(UpdateProfile.this, MainActivity.class);
                    startActivity(intent);
                }
                super.onPositiveActionClicked(fragment);
            }
        };
        ((SimpleDialog.Builder) builder).message(msg).positiveAction("Ok");
        com.rey.material.app.DialogFragment fragment = com.rey.material.app.DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent mediaReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, mediaReturnedIntent);
        // Only a RESULT_OK reply that carries an intent is handled.
        if (resultCode == RESULT_OK && null != mediaReturnedIntent) {
            _uri = mediaReturnedIntent.getData();
            try {
                switch (requestCode) {
                    /*** Capture the Image from Gallery ***/
                    case 1:
                        // Resolves the content Uri to a file path through MediaStore's DATA
                        // column. The path is kept for upload, and the image is shown rotated and
                        // transformed as a preview; any failure, such as a null cursor or path, is
                        // only printed.
                        String[] projection = {MediaStore.Images.Media.DATA};
                        Cursor cursor = appcontext.getContentResolver().query(_uri, projection, null, null, null);
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(projection[0]);
                        picturePath = cursor.getString(columnIndex);
                        cursor.close();
                        Bitmap bm = BitmapFactory.decodeFile(picturePath);
                        bm = Utility.rotateImage(bm, new File(picturePath));
                        ((ImageView) findViewById(R.id.myviewpager)).setImageBitmap(ConvetBitmap.Mytransform(bm));
                        break;
                }
                System.out.println("path is that" + picturePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * monthOfYear counts from 0, so 1 is added: day 5 with monthOfYear 2 gives "5/3/" followed by
     * the year. The field then gets either that date or the futuredate message from
     * comparetwodates.
     */
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
        int month = monthOfYear;
        month += 1;
        ((CustomEditText) findViewById(R.id.update_dob)).setText(comparetwodates(dayOfMonth + "/" + (month) + "/" + year));
    }

    /***
     * Comaring two Dates
     ***/
    private String comparetwodates(String setdate) {
        // Parses setdate and calendar's date with the same dd/MM/yyyy pattern, so both fall at
        // midnight and a date equal to today passes; only a later day is replaced by the
        // futuredate text. Single-digit day and month still parse under this pattern. A parse
        // failure returns the input unchanged.
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            Date date1 = formatter.parse(setdate);
            String currentDate = calendar.get(Calendar.DATE) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR);
            Date date2 = formatter.parse(currentDate);
            if (date1.after(date2)) {
                // The picker is recreated on calendar's day; onClick applies the year range and
                // tap setting again before showing it.
                datePickerDialog = DatePickerDialog.newInstance(UpdateProfile.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), false);
                setdate = getString(R.string.futuredate);
            }
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        return setdate;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sets the leaving animation, paired with the opening one set in onCreate.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            //When you clicked on ActionBar home/up icon
            case android.R.id.home:
                // The toolbar's up arrow acts like the Back key.
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
