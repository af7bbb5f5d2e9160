/*
 * Collects the country, region and city step of registration. Countries and regions come from two
 * bundled raw JSON files that are read once in Setup_Widgets, and cities come from the server.
 * Picking a country clears the region and city, filters the region records by its CountryId and
 * fills the region drop-down. Picking a region requests that region's cities, which then fill the
 * city drop-down. When the next menu item is pressed with all three fields filled, the names and
 * the ids matched from them go to shared preferences and the next registration step starts with
 * the password extra passed on.
 */
package com.weldalia.alg.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.weldalia.alg.Constantkye.Constant;
import com.weldalia.alg.R;
import com.weldalia.alg.Utility.MyAutoComplete;
import com.weldalia.alg.Utility.MyTextView;
import com.weldalia.alg.Utility.ReadFiles;
import com.weldalia.alg.Utility.Utility;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_Register_Six extends AppCompatActivity  implements View.OnClickListener {
    Context appContext;
    private Toolbar mToolbar;
    MyAutoComplete country,state,city;
    Dialog.Builder builder = null;
    /**
     * Ids are matched by name against the loaded records. They stay as they were when the text
     * matches no record, and the save on next writes them as they are.
     */
    String city_id="";
    String state_id="";
    String country_id="";
    /**
     * Parsed records behind the three drop-downs: countryList is filled once at setup, state_list
     * is rebuilt on each country pick, and cityList gains the records of every server reply.
     */
    ArrayList<JSONObject>countryList=new ArrayList<>();
    ArrayList<JSONObject>cityList=new ArrayList<>();
    ArrayList<JSONObject>state_list=new ArrayList<>();
    String[] list_country;
    String[] list_state;
    /**
     * Whole text of the raw region file, kept so that each country pick can parse and filter it
     * again.
     */
    String stateData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__register__six);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        appContext=this;
        mToolbar = (Toolbar)findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        Setup_Widgets();
    }


    /**
     * Must run after setSupportActionBar in onCreate, as every getSupportActionBar call here uses
     * the toolbar set there.
     */
    public void Setup_Widgets()
    {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        ((MyTextView) findViewById(R.id.text_header)).setText(R.string.registration);

        country=(MyAutoComplete)findViewById(R.id.edt_country);
        state=(MyAutoComplete)findViewById(R.id.edt_state);
        city=(MyAutoComplete)findViewById(R.id.edt_city);
        city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Matches by the field text rather than by the clicked position, and the loop
                    // does not stop at the first hit, so with two cities whose names are equal
                    // ignoring case, the later record's id wins.
                    for (int i=0;i<cityList.size();i++){
                        if(cityList.get(i).getString("City").equalsIgnoreCase(city.getText().toString())) {
                            city_id = cityList.get(i).getString("CityId");
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        city.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // a typed city has no id; a picked one gets it again in onItemClick
                city_id="";
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        try {
            // Both raw files are read and the country file parsed before any adapter is set, so a
            // failed read or bad JSON skips the country adapter and listener and is only printed.
            String countryData= ReadFiles.readRawFileAsString(appContext,R.raw.county);
            stateData= ReadFiles.readRawFileAsString(appContext,R.raw.state);
            JSONArray jsonArray_country=new JSONObject(countryData).getJSONArray("result");
            // Sized from the record count so that list_country[i] lines up with countryList index
            // i.
            list_country = new String[jsonArray_country.length()];
                for(int i=0;i<jsonArray_country.length();i++) {
                countryList.add(jsonArray_country.getJSONObject(i));
                list_country[i] = jsonArray_country.getJSONObject(i).getString("Country");
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,list_country);
            country.setThreshold(0);
            country.setAdapter(adapter);
            country.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // a new country: its region and city are to be picked again
                        state.setText("");
                        city.setText("");
                        // The region field has no text watcher, so state_id has to be cleared
                        // here; city_id is also cleared by the city watcher when the setText above
                        // fires it.
                        state_id="";
                        city_id="";
                        for (int i=0;i<countryList.size();i++){
                            if(countryList.get(i).getString("Country").equalsIgnoreCase(country.getText().toString())) {
                                country_id = countryList.get(i).getString("CountryId");
                            }
                        }
                        // Regions are filtered by comparing CountryId strings trimmed and ignoring
                        // case; if no country name matched above, country_id keeps its earlier
                        // value and that value drives the filter.
                        JSONArray jsonArray_state=new JSONObject(stateData).getJSONArray("result");
                        state_list= new ArrayList<>();
                        for(int i=0;i<jsonArray_state.length();i++){
                            if(jsonArray_state.getJSONObject(i).getString("CountryId").toString().trim().equalsIgnoreCase(country_id.toString().trim())){
                                state_list.add(jsonArray_state.getJSONObject(i));
                            }
                        }
                        // state_string[j] lines up with state_list index j, the list that the
                        // region listener searches by name.
                        String[] state_string=new String[state_list.size()];
                        for(int j=0;j<state_list.size();j++){
                            state_string[j]=state_list.get(j).getString("Region");
                        }
                        // With one region or none, cities are asked for by country instead; the
                        // region adapter is still set below, with an empty array when there are no
                        // regions.
                        if(state_list.size() <=1){
                            Toast.makeText(appContext, "asasa", Toast.LENGTH_SHORT).show();
                            getCityByCountry(country_id);
                        }
                        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(Activity_Register_Six.this,android.R.layout.simple_list_item_1,state_string);
                        state.setThreshold(0);
                        state.setAdapter(adapter1);
                        // The region listener is replaced on every country pick and reads
                        // state_list, which this pick has just rebuilt.
                        state.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                for (int i=0;i<state_list.size();i++){
                                    try {
                                        if(state_list.get(i).getString("Region").equalsIgnoreCase(state.getText().toString())) {
                                            state_id = state_list.get(i).getString("RegionId");
                                        }
                                    }
                                    catch (Exception e){

                                    }
                                }
                                // Runs even when no region name matched, in which case it sends
                                // whatever state_id holds, which is empty right after a fresh
                                // country pick.
                                getCity(state_id);
                            }
                        });
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.registration_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            default:
                break;
        }
    }



    /**
     * Shows msg in a modal dialog with a single Ok button; the builder field is overwritten on
     * each call.
     */
    public void showErrorMsg(String msg)
    {
        builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment)

            {

                super.onPositiveActionClicked(fragment);
            }
        };
        ((SimpleDialog.Builder)builder).message(msg)
                .positiveAction("Ok");
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        switch (id)
        {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.next:
                // Only the three texts are checked here, not the ids, so a typed name that matched
                // no record is saved with an empty id.
                if(!country.getText().toString().isEmpty() && !state.getText().toString().isEmpty() && !city.getText().toString().isEmpty()){
                    Utility.setSharedPreference(appContext,Constant.COUNTRY, country.getText().toString().trim());
                    Utility.setSharedPreference(appContext,Constant.STATE, state.getText().toString().trim());
                    Utility.setSharedPreference(appContext,Constant.CITY, city.getText().toString().trim());
                    Utility.setSharedPreference(appContext,Constant.COUNTRY_ID, country_id);
                    Utility.setSharedPreference(appContext,Constant.STATE_ID, state_id);
                    Utility.setSharedPreference(appContext,Constant.CITY_ID, city_id);
                    Intent intent=new Intent(Activity_Register_Six.this,Activity_Register_Seven.class);
                    // The password extra this screen received is forwarded unchanged to the next
                    // step.
                    intent.putExtra(Constant.USER_PASSWORD, getIntent().getStringExtra(Constant.USER_PASSWORD));
                    startActivity(intent);
                }
                else {
                    showErrorMsg(getString(R.string.blankfiled));
                }
                break;

        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Posts RegionID to the GetCity endpoint and turns the reply's result array into the city
     * drop-down. An empty array leaves the previous adapter in place. A null reply or a missing
     * result key throws inside the callback's try and shows the connection toast.
     */
    public void getCity(String stateID)
    {
        AQuery aq = new AQuery(appContext);
        try
        {
            String url= Constant.SERVER_URL+"GetCity";
            Map<String, Object> params=new HashMap<String, Object>();
            params.put("RegionID", stateID);
            aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url,JSONObject json, AjaxStatus status) {
                    try {
                        JSONArray js=json.getJSONArray("result");
                        if(js.length() > 0)
                        {
                            String[] city_list=new String[js.length()];
                            for(int i=0;i<js.length();i++){
                                // Records are appended to cityList, which the city listener
                                // searches by name, so each reply's cities join those of earlier
                                // replies.
                                cityList.add(js.getJSONObject(i));
                                city_list[i]=js.getJSONObject(i).getString("City");
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(Activity_Register_Six.this,android.R.layout.simple_list_item_1,city_list);
                            city.setThreshold(0);
                            city.setAdapter(adapter);
                        }
                    } catch (Exception e) {
                        Toast.makeText(appContext, getString(R.string.connection), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as getCity, but posts CountryID to the GetState endpoint and reads each record's
     * City field; a record without City throws and shows the connection toast.
     */
    public void getCityByCountry(String countryID)
    {
        AQuery aq = new AQuery(appContext);
        try
        {
            String url= Constant.SERVER_URL+"GetState";
            Map<String, Object> params=new HashMap<String, Object>();
            params.put("CountryID", countryID);
            aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url,JSONObject json, AjaxStatus status) {
                    try {
                        JSONArray js=json.getJSONArray("result");
                        if(js.length() > 0)
                        {
                            String[] city_list=new String[js.length()];
                            for(int i=0;i<js.length();i++){
                                cityList.add(js.getJSONObject(i));
                                city_list[i]=js.getJSONObject(i).getString("City");
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(Activity_Register_Six.this,android.R.layout.simple_list_item_1,city_list);
                            city.setThreshold(0);
                            city.setAdapter(adapter);
                        }
                    } catch (Exception e) {
                        Toast.makeText(appContext, getString(R.string.connection), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
