/*
 * Checks the splash screen's routing. On a fresh start it starts UpdateServices and opens login,
 * and with the IS_LOGIN flag set it opens MainActivity.
 */
package com.weldalia.alg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.weldalia.alg.Activities.Splash_Activity;
import com.weldalia.alg.Constantkye.Constant;
import com.weldalia.alg.Utility.Utility;
import com.weldalia.alg.service.UpdateServices;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestCase {

    @Test
    public void startOpensLoginAndStartsTheUpdateService() {
        Activity splash = Robolectric.buildActivity(Splash_Activity.class).setup().get();
        // The service is identified by the class name of the started component.
        assertEquals(UpdateServices.class.getName(), shadowOf(splash).getNextStartedService().getComponent().getClassName());
        assertEquals(Login_Activity.class, next(splash).getClass());
    }

    @Test
    public void startOpensHomeWhenLoggedIn() {
        // The flag is set before the splash screen is built, so its start sees the user as logged
        // in.
        Utility.setSharedPreferenceBoolean(context, Constant.IS_LOGIN, true);
        Activity splash = Robolectric.buildActivity(Splash_Activity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
