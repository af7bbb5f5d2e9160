/*
 * Launch screen that starts UpdateServices, then opens MainActivity when the stored login flag is
 * true and Login_Activity otherwise.
 */
package com.weldalia.alg.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.weldalia.alg.Constantkye.Constant;
import com.weldalia.alg.Login_Activity;
import com.weldalia.alg.MainActivity;
import com.weldalia.alg.Utility.Utility;
import com.weldalia.alg.service.UpdateServices;

public class Splash_Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, UpdateServices.class));
        // A flag that was never stored reads false, so a fresh install goes to login.
        if (Utility.getSharedPreferencesBoolean(this, Constant.IS_LOGIN)) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, Login_Activity.class));
        }
        // Finishing removes the splash from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }
}
