/*
 * Signs in through the login screen's social button on a fresh install, fills the form dialog
 * shown by the screen that button opens, and follows the answer to the mobile-verification screen.
 * A new user enters a number and an optional referral code, then the SMS code, and lands on home
 * logged in. A second sign-in with the same details goes straight to home, while blank numbers and
 * wrong codes keep the user on their screen with a message.
 */
package com.weldalia.alg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.weldalia.alg.Activities.FacebookMobileVerify;
import com.weldalia.alg.Activities.Splash_Activity;
import com.weldalia.alg.Constantkye.Constant;
import com.weldalia.alg.Utility.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class FacebookLoginTest extends AppTestCase {

    /** on a new install, Login's Facebook button and the stand-in's form: the screen SocialLogin's answer opens */
    private Activity facebookLogIn(String name, String email) throws InterruptedException {
        // Clearing the default preferences makes Splash open the login screen, as on a new
        // install.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        Activity login = next(Robolectric.buildActivity(Splash_Activity.class).setup().get());
        login.findViewById(R.id.img_fb_login).performClick();
        Activity facebook = next(login);
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        int field = 0;
        // Fields are filled in focus order: the first EditText gets the name and every later one
        // the email.
        for (View view : form.getWindow().getDecorView().getFocusables(View.FOCUS_DOWN)) {
            if (view instanceof EditText) {
                ((EditText) view).setText(field++ == 0 ? name : email);
            }
        }
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The form's answer arrives asynchronously before the next screen starts.
        waitFor(() -> shadowOf(facebook).peekNextStartedActivity() != null);
        return next(facebook);
    }

    /** the screen's mobile number or code entered and sent */
    private static void send(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
        // Sending is the screen's menu item, not a button.
        shadowOf(screen).clickMenuItem(R.id.next);
    }

    @Test
    public void newFacebookUserVerifiesTheMobileThenSignsInAtOnce() throws Exception {
        // An existing user's referral code, entered by the new user below.
        String ashasCode = registeredUser("Asha", "9000000001", "secret", "").getJSONObject("data").getString("refer_uniquecode");
        Activity verify = facebookLogIn("Mira", "mira@example.com");
        assertEquals(FacebookMobileVerify.class, verify.getClass());
        ((EditText) verify.findViewById(R.id.edt_referralcode_facebook)).setText(ashasCode);
        send(verify, R.id.edt_number_facebook, "9000000005");
        waitFor(() -> shadowOf(verify).peekNextStartedActivity() != null);
        Activity code = next(verify);
        // Strips every non-digit, leaving only the code from the SMS.
        send(code, R.id.edt_verification_code, backend.lastSms("9000000005").replaceAll("\\D", ""));
        waitFor(() -> shadowOf(code).peekNextStartedActivity() != null);
        Activity home = next(code);
        assertEquals(MainActivity.class, home.getClass());
        // The header balance after sign-up with a referral code.
        assertEquals("5", texts(home.findViewById(R.id.mainamount)).trim());
        assertTrue(Utility.getSharedPreferencesBoolean(context, Constant.IS_LOGIN));
        assertEquals("9000000005", Utility.getSharedPreferences(context, Constant.USER_EDT_NUMBER));
        // The same details again skip verification and open home directly.
        assertEquals(MainActivity.class, facebookLogIn("Mira", "mira@example.com").getClass());
    }

    @Test
    public void blankMobileAndWrongCodeShowTheirMessages() throws Exception {
        Activity verify = facebookLogIn("Mira", "mira@example.com");
        send(verify, R.id.edt_number_facebook, "");
        waitFor(() -> dialogText().contains(verify.getString(R.string.blankfiled)));
        // No screen was started for the blank number.
        assertNull(shadowOf(verify).getNextStartedActivity());
        send(verify, R.id.edt_number_facebook, "9000000005");
        waitFor(() -> shadowOf(verify).peekNextStartedActivity() != null);
        Activity code = next(verify);
        // A code the backend did not send.
        send(code, R.id.edt_verification_code, "00000");
        waitFor(() -> dialogText().contains("Invalid verification code"));
        // A failed code leaves the user logged out.
        assertFalse(Utility.getSharedPreferencesBoolean(context, Constant.IS_LOGIN));
    }
}
