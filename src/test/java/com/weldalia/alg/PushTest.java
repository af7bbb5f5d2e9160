/*
 * Robolectric tests of push message handling. deliver broadcasts a message intent the way the
 * platform's GCM sender does, takes the service the receiver started, runs GCMIntentService's
 * command, and waits until it stops itself. Only then does a test read the posted notification,
 * shared preferences or the home screen. Messages travel as JSON in the "message" extra; the
 * "type" field, or keys such as "active_user" or "registration_id", select what the app does.
 * HomeTest's static helpers open home and find its dialogs.
 */
package com.weldalia.alg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.weldalia.alg.Activities.PartOneActivity;
import com.weldalia.alg.Activities.Splash_Activity;
import com.weldalia.alg.Constantkye.Constant;
import com.weldalia.alg.Utility.Utility;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends AppTestCase {

    /** hands the intent to the app as Google's service does, then runs the service it started to its end */
    private void deliver(Intent gcm) throws InterruptedException {
        Application app = (Application) context;
        // Cleared so that getNextStartedService returns the service started by this broadcast.
        shadowOf(app).clearStartedServices();
        // The app's package as category and its C2D_MESSAGE permission as the receiver permission
        // match what the receiver declares.
        context.sendBroadcast(gcm.addCategory(context.getPackageName()), context.getPackageName() + ".permission.C2D_MESSAGE");
        shadowOf(Looper.getMainLooper()).idle();
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        // Waiting for stopSelf ensures all of the service's work is done before the assertions.
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    private void push(String json) throws InterruptedException {
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", json));
    }

    private Notification notification() {
        // Reads the notification posted with id 0; the loops below expect each push to replace it
        // under that same id.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    private String notified(String key) {
        // String.valueOf turns a missing extra into the text "null" rather than failing.
        return String.valueOf(notification().extras.getCharSequence(key));
    }

    private static String offer(String tableKey, String category) {
        // An offer payload with an empty image; the category picks both the title and, for push
        // notifications, the screen to open.
        return "{\"table_key\":\"" + tableKey + "\",\"offer_name\":\"Quick Quiz\",\"category\":\"" + category
                + "\",\"title\":\"Play " + category + "\",\"description\":\"Win more today\",\"image\":\"\"}";
    }

    @Test
    public void typedMessagesPostTheirText() throws Exception {
        loggedIn("Asha", "9000000001");
        for (String type : new String[] {"Recharge", "installed app notification", "contest winner", "Repeat app notification"}) {
            push("{\"type\":\"" + type + "\",\"msg\":\"About " + type + "\"}");
            // Each of the four types posts its "msg" as the notification text.
            assertEquals("About " + type, notified(Notification.EXTRA_TEXT));
        }
    }

    @Test
    public void walletMessageUpdatesTheOpenHome() throws Exception {
        loggedIn("Asha", "9000000001");
        Activity home = HomeTest.home();
        push("{\"type\":\"wallet update\",\"wallet\":\"25.456\",\"msg\":\"Rs. 25.46 in your wallet\"}");
        // The wallet value "25.456" shows on the open home as "25.46", two decimals.
        waitFor(() -> texts(home.findViewById(R.id.mainamount)).equals("25.46\n"));
        assertEquals("Rs. 25.46 in your wallet", notified(Notification.EXTRA_TEXT));
    }

    @Test
    public void updationMakesHomeOfferTheUpdate() throws Exception {
        loggedIn("Asha", "9000000001");
        push("{\"type\":\"updation\",\"msg\":\"A new FMR is out\"}");
        Activity first = HomeTest.home();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        clickButton(HomeTest.dialogShowing("A new version of FMR is available"), "Later");
        // Later on the update dialog finishes that home screen.
        assertTrue(first.isFinishing());
        Activity second = HomeTest.home();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        clickButton(HomeTest.dialogShowing("A new version of FMR is available"), "Update now");
        assertEquals("https://play.google.com/store/apps/details?id=com.weldalia.alg",
                shadowOf(second).getNextStartedActivity().getDataString());
        // Update now opens the store page and clears the UPDATEAPK flag.
        assertFalse(Utility.getSharedPreferencesBoolean(context, Constant.UPDATEAPK));
    }

    @Test
    public void offerMessageShowsItsDialogOnHomeOnce() throws Exception {
        loggedIn("Asha", "9000000001");
        push(offer("offer", "Offer Wall"));
        assertEquals("Play Offer Wall", notified(Notification.EXTRA_TITLE));
        assertEquals("Win more today", notified(Notification.EXTRA_TEXT));
        HomeTest.home();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        clickButton(HomeTest.dialogShowing("Play Offer Wall\nWin more today"), "Ok");
        HomeTest.home();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Once its dialog is acknowledged, a later home screen no longer shows the offer.
        assertFalse(HomeTest.showing().contains("Play Offer Wall"));
    }

    @Test
    public void bigPictureNotificationOpensTheScreenOfItsCategory() throws Exception {
        loggedIn("Asha", "9000000001");
        Object[][] categories = {{"Offer Wall", MainActivity.class}, {"Spin Wheel", SpinWheel.class},
                {"Contest", Contest.class}, {"Refer to Earn", PartOneActivity.class}};
        for (Object[] category : categories) {
            push(offer("push_notification", (String) category[0]));
            waitFor(() -> notification() != null && notified(Notification.EXTRA_TITLE_BIG).equals("Play " + category[0]));
            // The text is the title with a leading space.
            assertEquals(" Play " + category[0], notified(Notification.EXTRA_TEXT));
            Intent[] opens = shadowOf(notification().contentIntent).getSavedIntents();
            // The last saved intent of the pending intent is the screen the notification opens.
            assertEquals(((Class<?>) category[1]).getName(), opens[opens.length - 1].getComponent().getClassName());
        }
    }

    @Test
    public void accountMessagesLogOutAllowPlayAndRegister() throws Exception {
        loggedIn("Asha", "9000000001");
        push("{\"type\":\"delete user\"}");
        assertEquals("", Utility.getSharedPreferences(context, Constant.USER_ID));
        assertEquals("", Utility.getSharedPreferences(context, Constant.USER_FIRST_NAME));
        // Delete user clears the id and name, so the splash screen then leads to login.
        assertEquals(Login_Activity.class, next(Robolectric.buildActivity(Splash_Activity.class).setup().get()).getClass());
        push("{\"active_user\":\"1\"}");
        // A message with active_user and no type sets ACTIVEFORPLAY.
        assertTrue(Utility.getSharedPreferencesBoolean(context, Constant.ACTIVEFORPLAY));
        deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-42"));
        // A registration intent stores its registration_id.
        assertEquals("reg-42", Utility.getSharedPreferences(context, Constant.REGISTRATION_ID));
    }

    @Test
    public void sendToClipboardCopiesItsTextAndCloses() {
        Activity copy = Robolectric.buildActivity(SendToClipboard.class,
                new Intent(context, SendToClipboard.class).putExtra("CupsText", "FMR-CODE-7")).setup().get();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Opening the screen copies the CupsText extra to the clipboard, after which it finishes
        // itself.
        assertEquals("FMR-CODE-7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(copy.isFinishing());
    }
}
