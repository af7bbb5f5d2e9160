/*
 * Shows the details of one offer, read from a JSON string passed in the "info_data" intent extra.
 * It loads the logo and banner images through AQuery and fills the name, detail and amount text
 * views. It also saves the offer id to shared preferences and keeps the package name. Each resume
 * refreshes the wallet text from a shared preference. Custom transition animations are applied
 * when the activity opens and when it pauses.
 */
package com.weldalia.alg;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.androidquery.AQuery;
import com.weldalia.alg.Constantkye.Constant;
import com.weldalia.alg.Database.DataBaseHelper;
import com.weldalia.alg.Utility.MyTextView;
import com.weldalia.alg.Utility.Utility;

import java.util.ArrayList;

import org.json.JSONObject;

public class CompleteDetails extends ActionBarActivity implements View.OnClickListener{
    String package_name;
    Toolbar mToolbar;
    Context appcontext;
    DataBaseHelper dbHelper;
    String msg="";
    Cursor c;
    private ArrayList<JSONObject> makeList;
    private ProgressDialog pDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView so the animation applies to the transition into this
        // activity.
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setContentView(R.layout.install_app_complete);
        appcontext=this;
        dbHelper=new DataBaseHelper(appcontext);
        pDialog = new ProgressDialog(appcontext);
        pDialog.setMessage("loading.......");
        pDialog.setIndeterminate(false);
        // The dialog cannot be cancelled, so back cannot close it while it is showing.
        pDialog.setCancelable(false);
        inti();

    }
    /**
     * The views are filled in order inside one try block. If one key is missing, getString throws
     * and every later step is skipped. For example, with no "bannerurl" key the name, detail and
     * price stay empty, the offer id is not saved, and package_name stays null.
     */
    private void inti() {
        pDialog.show();
        mToolbar = (Toolbar) findViewById(R.id.toolbaar);
        makeList=new ArrayList<JSONObject>();
        findViewById(R.id.install_btn).setOnClickListener(this);
        findViewById(R.id.wallet).setOnClickListener(this);
        try {
            // If the extra is absent or is not valid JSON, this line throws and the catch below
            // handles it, so nothing on the screen is filled in.
            JSONObject info=new JSONObject(getIntent().getStringExtra("info_data"));
            // The two true arguments turn on AQuery's memory cache and file cache for the image.
            new AQuery(appcontext).id(findViewById(R.id.install_pic)).image(info.getString("LogoUrl"), true, true);
            new AQuery(appcontext).id(findViewById(R.id.benner_img)).image(info.getString("bannerurl"),true,true);
            ((MyTextView)findViewById(R.id.install_naem_list)).setText(info.getString("name"));
            ((MyTextView)findViewById(R.id.details_install)).setText(info.getString("detail"));
            ((MyTextView)findViewById(R.id.install_app_price)).setText(info.getString("offeramount"));
            // Stored in shared preferences rather than only a field, so the offer id stays
            // available after this activity ends.
            Utility.setSharedPreference(appcontext, Constant.OFFER_ID,info.getString("offer_id"));
            package_name =info.getString("pkgname");
        }catch (Exception e){
            e.printStackTrace();
        }
        // This runs after the try/catch, so the dialog is dismissed even when parsing fails.
        pDialog.dismiss();
    }

  @Override
  protected void onPause() {
  super.onPause();
  overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
  }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.install_btn:

                break;
            default:
                break;
        }

    }

    @Override
    protected void onResume() {
        // The wallet text is read on every resume, so a value written to preferences while this
        // activity was paused is shown when it returns. The exception is caught so super.onResume
        // still runs.
        try {
        	((MyTextView)findViewById(R.id.wellat_rs)).setText(Utility.getSharedPreferences(appcontext, Constant.WALLETAMOUNT));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
        super.onResume();
    }
}
