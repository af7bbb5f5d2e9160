/*
 * Logs in from the screen Splash opens on a fresh app. A registered number and password store the
 * user's name and logged-in flag and open home, while a blank password, a wrong password or no
 * network keep the user on the login screen. The forgot-password dialog mails the password for a
 * known number, reports an unknown one and answers an empty one with a toast.
 */
package com.weldalia.alg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.weldalia.alg.Activities.Splash_Activity;
import com.weldalia.alg.Constantkye.Constant;
import com.weldalia.alg.Utility.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestCase {

    private Activity loginScreen() {
        // With no login stored, this is the login screen.
        return next(Robolectric.buildActivity(Splash_Activity.class).setup().get());
    }

    private static void logIn(Activity login, String mobile, String password) {
        ((EditText) login.findViewById(R.id.edt_email)).setText(mobile);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        // The mobile number goes in the field with id edt_email.
        login.findViewById(R.id.edt_sign_in).performClick();
    }

    @Test
    public void registeredUsersLogInAndReachHome() throws Exception {
        registeredUser("Asha", "9000000001", "pass1", "");
        // Two users, so logging in as the second shows the match is made by number and password.
        registeredUser("Ravi", "9000000002", "pass2", "");
        Activity login = loginScreen();
        logIn(login, "9000000002", "pass2");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals("Ravi", Utility.getSharedPreferences(context, Constant.USER_FIRST_NAME));
        assertTrue(Utility.getSharedPreferencesBoolean(context, Constant.IS_LOGIN));
        Activity home = next(login);
        assertEquals(MainActivity.class, home.getClass());
        // The drawer header shows the logged-in name.
        assertTrue(texts(home.findViewById(R.id.drawer_heder_name)).contains("Ravi"));
    }

    @Test
    public void blankFieldsAndWrongPasswordStayOnTheLoginScreen() throws Exception {
        registeredUser("Asha", "9000000001", "pass1", "");
        Activity login = loginScreen();
        logIn(login, "9000000001", "");
        // A blank password gives the blank-field dialog.
        waitFor(() -> dialogText().contains(login.getString(R.string.blankfiled)));
        logIn(login, "9000000001", "wrong");
        waitFor(() -> dialogText().contains("Invalid mobile number or password"));
        // No active network, so even the correct password fails.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);   // GCM fails
        logIn(login, "9000000001", "pass1");
        waitFor(() -> "Please check internet connection".equals(ShadowToast.getTextOfLatestToast()));
        // The busy dialog is closed and no screen was started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(Utility.getSharedPreferencesBoolean(context, Constant.IS_LOGIN));
    }

    private static void forgot(Activity login, String mobile) {
        login.findViewById(R.id.txt_forget_password).performClick();
        // Idles so the dialog is shown before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.forgatepassword)).setText(mobile);
        clickButton(dialog, "Send");
    }

    @Test
    public void forgotPasswordSendsThePasswordToTheUsersEmail() throws Exception {
        registeredUser("Asha", "9000000001", "pass1", "");
        Activity login = loginScreen();
        forgot(login, "9000000001");
        waitFor(() -> dialogText().contains(login.getString(R.string.email_send)));
        // One mail to the address that registeredUser gave, the lowercased name at example.com.
        assertEquals(1, backend.mails("asha@example.com").size());
    }

    @Test
    public void forgotPasswordOfAnUnknownOrEmptyNumber() throws Exception {
        Activity login = loginScreen();
        forgot(login, "9111111111");
        waitFor(() -> dialogText().contains(login.getString(R.string.email_not_exist)));
        // An empty number is answered with the enter_mobile toast.
        forgot(login, "");
        assertEquals(login.getString(R.string.enter_mobile), ShadowToast.getTextOfLatestToast());
    }
}
