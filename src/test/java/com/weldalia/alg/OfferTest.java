/*
 * Robolectric tests of the offer flow. A logged-in home screen starts an offer from its Fresh tab,
 * the store link opens, and the package is then added or removed through PackageHostTestCase's
 * broadcasts. Results are checked in three places: the local history rows read through
 * DataBaseHelper, the backend's offer lists and wallet history, and the posted notifications. The
 * helpers chain: home feeds install, and install feeds completed. row, offers, credits and
 * lastNotification read back what the app's receivers and UpdateServices wrote. All tests share
 * the application context, its shared preferences and the backend fixture from the base classes.
 */
package com.weldalia.alg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.weldalia.alg.Constantkye.Constant;
import com.weldalia.alg.Database.DataBaseHelper;
import com.weldalia.alg.Utility.Utility;
import com.weldalia.alg.service.UpdateServices;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** install an offer, its completion, the repeat reward, the offer details */
public class OfferTest extends PackageHostTestCase {
    /**
     * Package names of the three offers; the tests pair them with the display names "Quick Quiz",
     * "Daily News Flash" and "Cricket Live Score".
     */
    private static final String QUIZ = "com.fmrdemo.quickquiz", NEWS = "com.fmrdemo.dailynews", CRICKET = "com.fmrdemo.cricketlive";
    /**
     * One day in milliseconds, used to age install times; for example 3 * DAY = 259,200,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Logs Asha in only when no user id is stored, so a second call in one test keeps the session
     * and just builds a new MainActivity.
     */
    private Activity home() throws Exception {
        if (Utility.getSharedPreferences(context, Constant.USER_ID).isEmpty()) {
            loggedIn("Asha", "9000000001");
        }
        // setup() runs create, start and resume, so the pager and its lists exist before tabs are
        // read.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Fresh tab → the offer → Install → the dialog's Install: the screen, once the store url opened */
    private ActivityController<? extends Activity> install(Activity home, String name) throws Exception {
        // Page 0 is Fresh; the row's get_button_fresh starts the offer screen that open then
        // takes.
        row(tab(home, 0, R.id.fresh_list), name).findViewById(R.id.get_button_fresh).performClick();
        // A controller rather than a bare activity, so the test can later pause and resume the
        // screen to make it recheck the package.
        ActivityController<? extends Activity> controller = open(home);
        Activity screen = controller.get();
        screen.findViewById(R.id.install_btn).performClick();
        // Idling lets the confirmation dialog show before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogText().contains(name));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_install).performClick();
        // peek leaves the store intent queued, so the caller can still take it with
        // getNextStartedActivity.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return controller;
    }

    /**
     * Reads the table afresh on each call, so the waits below see rows written by receivers and
     * the service.
     */
    private List<JSONObject> rows() {
        return new DataBaseHelper(context).getHistoryData();
    }

    /** a column of the local database's row of that package; null when there is none */
    private String row(String pkg, String key) {
        // optString gives "" for a missing column, so a missing row is the only null case, and the
        // tests use that to detect a deleted row.
        return rows().stream().filter(row -> row.optString("package").equals(pkg))
                .map(row -> row.optString(key)).findFirst().orElse(null);
    }

    /**
     * Returns the raw JSON text, so tests only check whether an offer name appears under that
     * status.
     */
    private String offers(int status) {
        return backend.call("GetOfferList", params("user_id", Utility.getSharedPreferences(context, Constant.USER_ID),
                "offer_status", "" + status)).toString();
    }

    private NotificationManager notifications() {
        return context.getSystemService(NotificationManager.class);
    }

    private String lastNotification() {
        List<Notification> shown = shadowOf(notifications()).getAllNotifications();
        // Takes the ticker of the last posted notification; tests call cancelAll first, so that
        // null means nothing new was posted.
        return shown.isEmpty() ? null : shown.get(shown.size() - 1).tickerText.toString();
    }

    @Test
    public void installingAnOfferOpensTheStoreThenTheApp() throws Exception {
        Activity home = home();
        ActivityController<? extends Activity> controller = install(home, "Quick Quiz");
        Activity screen = controller.get();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + QUIZ, store.getDataString());
        // Before the package exists, the row already holds installstatus "0" and repeat "3".
        assertEquals("0", row(QUIZ, "installstatus"));
        assertEquals("3", row(QUIZ, "repeat"));
        // Starting the install already lists the offer under status 1 on the backend.
        assertTrue(offers(1).contains("Quick Quiz"));
        installApp(QUIZ);
        // Pausing and resuming after installApp makes the screen hide its install button and offer
        // open instead.
        controller.pause().resume();
        assertEquals(View.GONE, screen.findViewById(R.id.install_btn).getVisibility());
        screen.findViewById(R.id.open).performClick();
        // open launches the launcher activity that installApp registered under the package.
        assertEquals(QUIZ, shadowOf(screen).getNextStartedActivity().getComponent().getPackageName());
        row(tab(home, 0, R.id.fresh_list), "Daily News Flash").findViewById(R.id.get_button_fresh).performClick();
        Activity news = next(home);
        news.findViewById(R.id.install_btn).performClick();
        // With read-phone-state permission withdrawn before confirming, the test expects the
        // R.string.connection toast and a dismissed dialog instead of a store intent.
        shadowOf(context.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_install).performClick();
        assertEquals(context.getString(R.string.connection), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** how often the wallet history holds that text */
    private int credits(String text) {
        // Counts matches by splitting: n matches give n + 1 pieces, for example "aXbXc".split("X")
        // has 3 pieces, giving 2. The JSON text ends with a bracket, so split's dropping of
        // trailing empty pieces never loses a match. The text is used as a regex, and the labels
        // passed in contain no metacharacters.
        return backend.call("GetWalletHistoryByUserId", params("user_id", Utility.getSharedPreferences(context,
                Constant.USER_ID))).toString().split(text).length - 1;
    }

    /** an offer installed through the app, then its package added: once it shows in Completed */
    private void completed(Activity home, String name, String pkg) throws Exception {
        install(home, name);
        installApp(pkg);
        // Both conditions are awaited because the backend's Completed list and the local
        // installstatus are updated separately.
        waitFor(() -> offers(2).contains(name) && "1".equals(row(pkg, "installstatus")));
    }

    @Test
    public void addedPackageCompletesTheOfferAndCreditsTheWalletOnce() throws Exception {
        completed(home(), "Quick Quiz", QUIZ);
        assertEquals("1", row(QUIZ, "timerstatus"));
        // The wallet preference holds "10.0" after the install reward.
        assertEquals("10.0", Utility.getSharedPreferences(context, Constant.WALLETAMOUNT));
        assertEquals("Your App Has Been Succesfully Installed", lastNotification());
        // Exactly one install credit in the wallet history, even though the receiver and the
        // screen both saw the package.
        assertEquals(1, credits("Installed Quick Quiz"));
    }

    @Test
    public void keptOfferEarnsTheRepeatRewardOnce() throws Exception {
        completed(home(), "Quick Quiz", QUIZ);
        // Backdates every row's install time by three days, stored as a millisecond string, so the
        // service's next pass treats the install as kept.
        new DataBaseHelper(context).getWritableDatabase().execSQL("UPDATE FRM_TABLE SET INSTALLTION_TIME = ?",
                new Object[] {String.valueOf(System.currentTimeMillis() - 3 * DAY)});
        // Cleared so that lastNotification can only return the repeat notice.
        notifications().cancelAll();
        // create() alone starts the service's polling; no command is sent.
        ServiceController<UpdateServices> service = Robolectric.buildService(UpdateServices.class).create();
        waitFor(() -> "2".equals(row(QUIZ, "installstatus")));
        // Wallet goes from "10.0" to "15" through the repeat reward.
        assertEquals("15", Utility.getSharedPreferences(context, Constant.WALLETAMOUNT));
        assertEquals("Congratulation Your Repeat Balance Has Been Added Wallet", lastNotification());
        notifications().cancelAll();
        waitFor(() -> {
            // Each check advances looper time by 30 seconds until two passes are logged under "fff
            // result.....", so at least one pass runs after the crediting one.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));   // the service's next pass
            return ShadowLog.getLogsForTag("fff result.....").size() >= 2;
        });
        // That later pass must neither add money, nor notify, nor record a second repeat credit.
        assertEquals("15", Utility.getSharedPreferences(context, Constant.WALLETAMOUNT));
        assertEquals(null, lastNotification());
        assertEquals(1, credits("Repeat bonus for Quick Quiz"));
        service.destroy();   // a destroyed service polls no more
        // The sleep and idle let any pass already in flight finish before the log count is taken.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        int passes = ShadowLog.getLogsForTag("fff result.....").size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // Sixty more seconds of looper time must log no further passes.
        assertEquals(passes, ShadowLog.getLogsForTag("fff result.....").size());
    }

    @Test
    public void removedPackageDeletesItsRowAtOnceOrOfflineThroughTheService() throws Exception {
        Activity home = home();
        completed(home, "Quick Quiz", QUIZ);
        completed(home, "Daily News Flash", NEWS);
        completed(home, "Cricket Live Score", CRICKET);
        // Removed while online: the row is deleted and the backend stops listing the offer under
        // status 3.
        removeApp(QUIZ);
        waitFor(() -> row(QUIZ, "installstatus") == null);
        assertFalse(offers(3).contains("Quick Quiz"));
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the removal only marks the row installstatus "11", and the
        // backend still lists the offer.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        removeApp(NEWS);
        assertEquals("11", row(NEWS, "installstatus"));
        assertTrue(offers(3).contains("Daily News Flash"));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Port 1 refuses connections, so the device counts as online but the request fails; the
        // row again ends at "11".
        Constant.SERVER_URL = "http://127.0.0.1:1/none?method=";   // connected, but the request fails
        removeApp(CRICKET);
        waitFor(() -> "11".equals(row(CRICKET, "installstatus")));
        Constant.SERVER_URL = backend.url();
        // With the URL restored, a new service pass sends the pending removals, deletes both rows
        // and clears both offers on the backend.
        Robolectric.buildService(UpdateServices.class).create();
        waitFor(() -> rows().isEmpty());
        assertFalse(offers(3).contains("Daily News Flash") || offers(3).contains("Cricket Live Score"));
    }

    @Test
    public void completedAndRepeatOffersShowTheirDetails() throws Exception {
        Activity home = home();
        completed(home, "Quick Quiz", QUIZ);
        // A second home() rebuilds MainActivity so the Completed tab loads the newly completed
        // offer.
        home = home();
        row(tab(home, 1, R.id.complite_list), "Quick Quiz").findViewById(R.id.get_button_completde).performClick();
        Activity details = next(home);
        String shown = texts(details.getWindow().getDecorView());
        // texts joins view texts with newlines, so name and description must sit in consecutive
        // views; the reward shows as 10.
        assertTrue(shown, shown.contains("Quick Quiz\nInstall Quick Quiz and open it once") && shown.contains("10"));
        details.findViewById(R.id.install_btn).performClick();
        assertFalse(dialogText().contains("loading"));
        // Page 3 is Repeat; the row is kept so that it can be clicked again after removal.
        View repeatRow = row(tab(home, 3, R.id.repeat_list), "Quick Quiz");
        repeatRow.performClick();
        Activity repeat = next(home);
        repeat.findViewById(R.id.openbtn).performClick();
        assertEquals(QUIZ, shadowOf(repeat).getNextStartedActivity().getComponent().getPackageName());
        removeApp(QUIZ);
        repeatRow.performClick();
        // After removal, the same repeat row opens a screen that shows "Uninstalled".
        assertTrue(texts(next(home).getWindow().getDecorView()).contains("Uninstalled"));
        assertFalse(closedScreenShowsWalletUpdate(Install_Activity.class, RepeatDetails.class));
    }

    @Test
    public void databaseMatchesRowsKeptTheirDaysAndListsUninstalledOnes() {
        DataBaseHelper db = new DataBaseHelper(context);
        long now = System.currentTimeMillis();
        // Rows 1 and 2 are two and three days old; row 3 is new and has "0" as its fifth argument.
        db.insertdata("1", QUIZ, 1, 1, "3", String.valueOf(now - 2 * DAY), "10", "5");
        db.insertdata("2", NEWS, 1, 1, "3", String.valueOf(now - 3 * DAY), "8", "4");
        db.insertdata("3", "com.fmrdemo.cricketlive", 1, 1, "0", String.valueOf(now), "15", "6");
        // matchData returns offer ids 2 and 3, in insertion order, and not the two-day-old row 1.
        assertEquals("[2, 3]", offerIds(db.matchData()));
        // The last argument of update_byID lands in the installtime column.
        db.update_byID(QUIZ, 1, 1, "42");
        assertEquals("42", row(QUIZ, "installtime"));
        db.UpdateUnInstalledApp(NEWS);
        // Only the row marked through UpdateUnInstalledApp comes back from getUninstalledApps.
        assertEquals("[2]", offerIds(db.getUninstalledApps()));
    }

    private static String offerIds(List<JSONObject> rows) {
        // List.toString gives the "[2, 3]" form the assertions compare against.
        return rows.stream().map(row -> row.optString("offerid")).collect(Collectors.toList()).toString();
    }
}
