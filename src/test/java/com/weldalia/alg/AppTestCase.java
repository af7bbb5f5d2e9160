/*
 * Runs app tests under Robolectric against a local backend started fresh for every test, with the
 * app's server address pointed at it. Helpers build state through the backend's methods (sign-up,
 * verification) and write a login into shared preferences. They then drive screens: next starts
 * the activity a screen asked for, waitFor pumps the main looper until an asynchronous answer has
 * shown up, and texts, dialogText and clickButton read and press what is on screen.
 */
package com.weldalia.alg;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldalia.alg.Constantkye.Constant;
import com.weldalia.alg.Utility.Utility;

import fmrstub.Backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** the app on Robolectric, its host here, against the backend stand-in */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected Backend backend;
    protected Context context;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        // SERVER_URL is static, so each test overwrites it with its own backend's address before
        // any screen is built.
        Constant.SERVER_URL = backend.url();
        context = RuntimeEnvironment.getApplication();
        // The same device id the helpers send as device_id, so the backend and the app see one
        // device.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("device-1");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** runs the main looper until the condition holds, at most 10 seconds */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        // Idling the looper delivers posted callbacks and answers while the backend works
        // elsewhere; it polls every 10 ms until the condition holds or 10 s pass.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle and check, so a condition that became true during the final sleep still
        // passes; otherwise the test fails with the message.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not met within 10 s", condition.getAsBoolean());
    }

    protected static Map<String, String> params(String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        // Arguments are key, value pairs: params("a", "1", "b", "2") gives {a=1, b=2}; an odd
        // count throws on the last key, and a repeated key keeps its later value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /** a user who signed up and verified through the backend: answers SignUpAftVerify */
    protected JSONObject registeredUser(String name, String mobile, String password, String referral) throws Exception {
        String id = backend.call("SignUp", params("firstname", name, "lastname", "Tester",
                "email", name.toLowerCase() + "@example.com", "mobile_no", mobile, "device_id", "device-1")).getString("user_id");
        // The SMS text minus its fixed prefix leaves only the confirmation code.
        String code = backend.lastSms(mobile).replace("Your FMR Confirmation Code is ", "");
        backend.call("Verified", params("verif_code", code, "user_id", id));
        return backend.call("SignUpAftVerify", params("user_id", id, "password", password, "dob", "1/1/1990",
                "gender", "1", "referral_code", referral, "device_type", "android"));
    }

    /** the preferences of a logged-in user, as a login stores them */
    protected JSONObject loggedIn(String name, String mobile) throws Exception {
        // The user record sits under "data" in the answer; the password is always "secret", with
        // no referral code.
        JSONObject user = registeredUser(name, mobile, "secret", "").getJSONObject("data");
        Utility.setSharedPreference(context, Constant.USER_ID, user.getString("user_id"));
        Utility.setSharedPreference(context, Constant.USER_FIRST_NAME, user.getString("firstname"));
        Utility.setSharedPreference(context, Constant.USER_EDT_REFRREL_CODE, user.getString("refer_uniquecode"));
        Utility.setSharedPreference(context, Constant.WALLETAMOUNT, user.getString("wallet"));
        Utility.setSharedPreferenceBoolean(context, Constant.IS_LOGIN, true);
        return user;
    }

    /** the activity that this one asked to start, started */
    protected static Activity next(Activity from) {
        // Takes the queued intent off the queue, so a second call returns the one after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // The target is built from the intent's class name and given the intent itself, so its
            // extras reach it; setup runs it through create, start and resume.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** every text shown in the view and its children */
    protected static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) {
            // Depth first, each text followed by a newline, so callers split on "\n" or trim;
            // buttons count too, being TextViews.
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /** the texts of the dialog shown last, "" when none is showing */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed latest dialog counts as none.
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    /** clicks the button of the dialog that shows that text */
    protected static void clickButton(Dialog dialog, String text) {
        for (View button : dialog.getWindow().getDecorView().getTouchables()) {
            // Matches the button's whole text exactly; idling afterwards runs what the click
            // posted.
            if (button instanceof TextView && ((TextView) button).getText().toString().equals(text)) {
                button.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no button " + text + " in " + texts(dialog.getWindow().getDecorView()));
    }

    /** each screen opened and closed, then a wallet of 77.7 broadcast: whether a closed screen shows it */
    @SafeVarargs
    protected final boolean closedScreenShowsWalletUpdate(Class<? extends Activity>... screens) {
        List<Activity> closed = new ArrayList<>();
        for (Class<? extends Activity> screen : screens) {
            // Each screen is set up and then destroyed before the broadcast.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            closed.add(controller.get());
            controller.pause().stop().destroy();
        }
        Utility.setSharedPreference(context, Constant.WALLETAMOUNT, "77.7");
        // The synchronous send reaches every receiver still registered before returning, so true
        // means a destroyed screen still handled the update; the tests expect false.
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent(Constant.UPDATE_WALLET_INTENT));
        return closed.stream().anyMatch(screen -> texts(screen.getWindow().getDecorView()).contains("77.7"));
    }
}
