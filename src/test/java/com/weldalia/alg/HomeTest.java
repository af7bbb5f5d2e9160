/*
 * Tests the home screen reached from Splash with a logged-in user: its turning banner, the four
 * offer tabs (fresh, completed, pending, repeat), pull-down reload and empty messages, the double
 * back press to leave, and the drawer and header links. Helpers seed offers through the backend's
 * Install and CompleteInstall, select a tab and wait for its list or empty message, and read each
 * row's first text through the adapter. The opened helper names the screen or intent that the home
 * screen started last.
 */
package com.weldalia.alg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.weldalia.alg.Activities.Splash_Activity;
import com.weldalia.alg.Constantkye.Constant;
import com.weldalia.alg.Utility.Utility;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTestCase {

    /** an install of the offer by the user, completed or pending; the wallet as the answer says */
    private void install(String id, String offer, String app, boolean complete) throws Exception {
        // The package is com.fmrdemo. plus the app name; device-1 matches the device id the base
        // class sets.
        Map<String, String> params = params("user_id", id, "offer_id", offer, "pkgname", "com.fmrdemo." + app, "device_id", "device-1");
        // Install alone leaves the offer pending.
        backend.call("Install", params);
        if (complete) {
            // The answer's wallet is stored the way the app keeps it, so home shows the new
            // balance.
            Utility.setSharedPreference(context, Constant.WALLETAMOUNT, backend.call("CompleteInstall", params).getString("wallet"));
        }
    }

    /** logged in, with offer 1 pending, 2 and 4 completed (2 kept for its repeat bonus), 3 fresh */
    private void userWithOffers() throws Exception {
        String id = loggedIn("Asha", "9000000001").getString("user_id");
        install(id, "1", "quickquiz", false);
        install(id, "2", "dailynews", true);
        install(id, "4", "photoframes", true);
    }

    /**
     * With the login preferences set, the screen Splash starts is the home screen.
     */
    static Activity home() {
        return next(Robolectric.buildActivity(Splash_Activity.class).setup().get());
    }

    /** the tab's list once its answer came: shown rows, or its empty message */
    private static ListView tab(Activity home, int position, int listId) throws InterruptedException {
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(position);
        // The tab loads from the backend after it is selected, so this waits until the list exists
        // and has rows or shows its empty message.
        waitFor(() -> home.findViewById(listId) != null && (((ListView) home.findViewById(listId)).getCount() > 0
                || emptyMessage(home.findViewById(listId)).isShown()));
        return home.findViewById(listId);
    }

    private static View emptyMessage(ListView list) {
        // The empty message is a sibling of the list under the same parent.
        return ((View) list.getParent()).findViewById(R.id.no_data_text);
    }

    /** the list pulled down */
    private static void pull(ListView list) {
        // Two levels up is the view that handles the pull; a press at y 10 and then a move to y
        // 400 drags it down 390 px, with no release.
        View pull = (View) list.getParent().getParent();
        long now = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
    }

    /** the first text of each row: the offer's name */
    private static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are built fresh, so off-screen rows count too; the first line is the offer
            // name, and each name ends with ';'.
            names.append(texts(row(list, i)).split("\n")[0]).append(';');
        }
        return names.toString();
    }

    private static View row(ListView list, int position) {
        // A null convert view makes the adapter inflate a new row.
        return list.getAdapter().getView(position, null, list);
    }

    /** the texts of every dialog showing (the tabs' busy dialogs may come after the one sought) */
    static String showing() {
        StringBuilder all = new StringBuilder();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            all.append(dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "");
        }
        return all.toString();
    }

    /** the last shown dialog that is showing with that text */
    static Dialog dialogShowing(String text) {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The last matching dialog wins, since busy dialogs shown later may also be open.
            found = dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text) ? dialog : found;
        }
        assertNotNull("no dialog showing " + text + " in " + showing(), found);
        return found;
    }

    private static String opened(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getShortClassName()
                : intent.getAction() + " " + (intent.getData() != null ? intent.getData() : intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void homeTurnsItsBannersAndListsTheOffersOfEachTab() throws Exception {
        userWithOffers();
        Activity home = home();
        ViewPager banner = home.findViewById(R.id.myviewpager);
        // The banner has three pages once its answer arrives.
        waitFor(() -> banner.getAdapter().getCount() == 3);
        // Idling for one delay turns the banner once, from page 0 to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constant.MAX_DELAY));
        assertEquals(1, banner.getCurrentItem());
        assertEquals("Cricket Live Score;", names(tab(home, 0, R.id.fresh_list)));
        assertEquals("Daily News Flash;Photo Frames Pro;", names(tab(home, 1, R.id.complite_list)));
        assertEquals("Quick Quiz;", names(tab(home, 2, R.id.panding_list)));
        // Only offer 2 is listed as repeat, though offer 4 was also completed.
        assertEquals("Daily News Flash;", names(tab(home, 3, R.id.repeat_list)));
        // The balance stored by the last completion.
        assertEquals("20", texts(home.findViewById(R.id.mainamount)).trim());
    }

    @Test
    public void bannerPagesAndRowsOpenTheirScreens() throws Exception {
        userWithOffers();
        Activity home = home();
        ViewPager banner = home.findViewById(R.id.myviewpager);
        waitFor(() -> banner.getAdapter().getCount() == 3);
        String[] screens = {".Contest", "android.intent.action.VIEW https://www.example.com/fmr", ".Activities.PartOneActivity"};
        for (int page = 0; page < 3; page++) {
            ((ViewGroup) banner.getAdapter().instantiateItem(banner, page)).getChildAt(0).performClick();
            assertEquals(screens[page], opened(home));
        }
        row(tab(home, 0, R.id.fresh_list), 0).performClick();
        assertEquals(".Install_Activity", opened(home));
        // Completed rows open their details through their button, not through the row.
        row(tab(home, 1, R.id.complite_list), 0).findViewById(R.id.get_button_completde).performClick();
        assertEquals(".CompleteDetails", opened(home));
        row(tab(home, 2, R.id.panding_list), 0).performClick();
        assertEquals(".Install_Activity", opened(home));
        row(tab(home, 3, R.id.repeat_list), 0).performClick();
        assertEquals(".RepeatDetails", opened(home));
        // With activity checks on, starting an intent that no app handles throws, so the banner's
        // link ends in the toast checked below.
        shadowOf(home.getApplication()).checkActivities(true);   // no app for the banner's link
        ((ViewGroup) banner.getAdapter().instantiateItem(banner, 1)).getChildAt(0).performClick();
        assertEquals("mk_launch", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyListsSayFoundNothingAndPullingDownReloads() throws Exception {
        String id = loggedIn("Asha", "9000000001").getString("user_id");
        install(id, "1", "quickquiz", false);
        Activity home = home();
        ListView completed = tab(home, 1, R.id.complite_list);
        // The completed list is empty, so its message is shown.
        assertEquals(home.getString(R.string.completeoffer), texts(emptyMessage(completed)).trim());
        ListView pending = tab(home, 2, R.id.panding_list);
        assertEquals("Quick Quiz;", names(pending));
        // Completing offer 1 moves it from pending to completed, but the lists change only after a
        // pull.
        install(id, "1", "quickquiz", true);
        pull(pending);
        waitFor(() -> emptyMessage(pending).isShown());
        // Pending is now empty and shows a fixed message.
        assertEquals("No Offer found!!!", texts(emptyMessage(pending)).trim());
        assertEquals(0, pending.getCount());
        // Tab 1 is selected again before its list is pulled.
        tab(home, 1, R.id.complite_list);
        pull(completed);
        waitFor(() -> completed.getCount() == 1);
        assertEquals("Quick Quiz;", names(completed));
        assertFalse(emptyMessage(completed).isShown());

        // An address where no backend answers, so the next home screen's request fails.
        Constant.SERVER_URL = "http://127.0.0.1:1/none?method=";
        home();
        // All showing dialogs are searched, because busy dialogs may be opened after the
        // connection message.
        waitFor(() -> showing().contains(home.getString(R.string.connection)));
    }

    @Test
    public void backOnceWarnsAndTwiceLeaves() throws Exception {
        loggedIn("Asha", "9000000001");
        Activity home = home();
        home.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        // Two seconds pass, so the next press only warns again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        // A press within the window finishes the activity.
        home.onBackPressed();
        assertTrue(home.isFinishing());
        // A destroyed home screen must not show the wallet update.
        assertFalse(closedScreenShowsWalletUpdate(MainActivity.class));
    }

    @Test
    public void drawerEntriesAndHeaderIconsOpenTheirScreens() throws Exception {
        loggedIn("Asha", "9000000001");
        Activity home = home();
        home.findViewById(R.id.imgLeftNav).performClick();
        View drawer = home.findViewById(R.id.headerdrawer);
        assertTrue(drawer.isShown());
        assertEquals("Asha", texts(home.findViewById(R.id.drawer_heder_name)).trim());
        String store = "android.intent.action.VIEW https://play.google.com/store/apps/details?id=com.weldalia.alg";
        // Parallel to the screens array below, fourteen items each; the drawer header opens
        // UpdateProfile just as the profile entry does.
        int[] entries = {R.id.headerdrawer, R.id.myprofiled, R.id.homed, R.id.referd, R.id.walletd, R.id.historyd,
                R.id.support, R.id.contactd, R.id.notification, R.id.spinwheel, R.id.rated, R.id.wallet, R.id.notify, R.id.share};
        String[] screens = {".UpdateProfile", ".UpdateProfile", ".MainActivity", ".Activities.PartOneActivity", ".Wallet",
                ".Wallet_History", ".Support", ".Contest", ".NotificationActivity", ".SpinWheel", store, ".Wallet_History",
                ".NotificationActivity", "android.intent.action.SEND " + home.getString(R.string.share_text) + store.substring(26)};
        for (int i = 0; i < entries.length; i++) {
            // Opening an entry can close the drawer, so it is reopened whenever it is hidden.
            if (!drawer.isShown()) {
                home.findViewById(R.id.imgLeftNav).performClick();
            }
            home.findViewById(entries[i]).performClick();
            assertEquals(screens[i], opened(home));
        }
    }
}
