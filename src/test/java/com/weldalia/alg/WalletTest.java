/*
 * Tests recharge, wallet history and notifications against the test backend. earn credits an offer
 * through the same backend calls an app install would make. fromDrawer opens a screen from the
 * home drawer, and recharge fills and submits the mobile recharge form. The tests check wallet
 * debits, each form error, the history rows by type (including after scrolling), empty and failed
 * history loads, and notifications ordered newest first.
 */
package com.weldalia.alg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.weldalia.alg.Constantkye.Constant;
import com.weldalia.alg.Utility.CustomDialog;
import com.weldalia.alg.Utility.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** recharge, wallet history, notifications */
public class WalletTest extends AppTestCase {
    /**
     * Index 0 is unused, so offer ids 1 to 3 index their package directly.
     */
    private static final String[] PACKAGES = {"", "com.fmrdemo.quickquiz", "com.fmrdemo.dailynews", "com.fmrdemo.cricketlive"};

    /** the user earns offer 1, 2 or 3 (Rs. 10, 8, 15) as the install receiver would, and its repeat bonus (5, 4, 6) */
    private String earn(String user, int offer, boolean repeat) {
        // Install followed by CompleteInstall credits the offer, and Repeated adds its bonus.
        // Offer 3 without repeat leaves the wallet at "15".
        backend.call("Install", params("user_id", user, "offer_id", "" + offer, "pkgname", PACKAGES[offer], "device_id", "device-1"));
        backend.call("CompleteInstall", params("user_id", user, "pkgname", PACKAGES[offer], "device_id", "device-1"));
        if (repeat) {
            backend.call("Repeated", params("user_id", user, "offer_id", "" + offer, "device_id", "device-1"));
        }
        return backend.call("GetWalletHistoryByUserId", params("user_id", user)).optString("wallet");
    }

    private static Activity fromDrawer(int entry) {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(entry).performClick();
        return next(home);
    }

    /**
     * Operator and amount are spinner positions, and position 0 of either raises that field's
     * message. Idling lets the resulting dialog or request run.
     */
    private static void recharge(Activity wallet, String number, int operator, int amount) {
        ((EditText) wallet.findViewById(R.id.phone_edt_mob)).setText(number);
        ((Spinner) wallet.findViewById(R.id.operator_type_mob)).setSelection(operator);
        ((Spinner) wallet.findViewById(R.id.amount_mob)).setSelection(amount);
        wallet.findViewById(R.id.recharge_btn_mob).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rechargeDebitsTheWalletAndReturnsHome() throws Exception {
        String user = loggedIn("Asha", "9000000001").getString("user_id");
        // The local balance is set to match the backend so the wallet screen shows 15.
        Utility.setSharedPreference(context, Constant.WALLETAMOUNT, earn(user, 3, false));
        Activity wallet = fromDrawer(R.id.walletd);
        assertEquals("15", texts(wallet.findViewById(R.id.wellat_rs)).trim());
        // Operator position 2 and amount position 1 take the wallet from 15 to 5, so that amount
        // costs 10.
        recharge(wallet, "9123456789", 2, 1);
        waitFor(() -> dialogText().contains("successfull"));
        assertEquals("5", backend.call("GetWalletHistoryByUserId", params("user_id", user)).getString("wallet"));
        assertEquals("5.0", Utility.getSharedPreferences(context, Constant.WALLETAMOUNT));
        clickButton(ShadowDialog.getLatestDialog(), "Ok");
        Activity home = next(wallet);
        assertEquals(MainActivity.class, home.getClass());
        assertEquals("5.0", texts(home.findViewById(R.id.mainamount)).trim());
    }

    @Test
    public void rechargeNeedsEveryFieldAndEnoughMoneyAndOtherTabsComeSoon() throws Exception {
        String user = loggedIn("Asha", "9000000001").getString("user_id");
        Activity wallet = fromDrawer(R.id.walletd);
        // Each call leaves exactly one field missing in turn (mobile, then amount, then operator)
        // and expects that field's own message.
        recharge(wallet, "", 1, 1);
        assertTrue(dialogText().contains(wallet.getString(R.string.mobile)));
        recharge(wallet, "9123456789", 1, 0);
        assertTrue(dialogText().contains(wallet.getString(R.string.amount)));
        recharge(wallet, "9123456789", 0, 1);
        assertTrue(dialogText().contains(wallet.getString(R.string.opretor)));
        // With every field valid, the empty wallet makes the server refuse.
        recharge(wallet, "9123456789", 1, 1);
        waitFor(() -> dialogText().contains("insufficient Wallet Amount"));
        // The refused recharge wrote no wallet row.
        assertEquals("Wallet Data Not found", backend.call("GetWalletHistoryByUserId", params("user_id", user)).getString("result"));
        assertEquals("Mobile\nDTH\nPostpaid\n", texts(wallet.findViewById(R.id.tabs)));
        for (View tab : wallet.findViewById(R.id.tabs).getTouchables()) {
            if (((TextView) tab).getText().equals("Postpaid")) {
                tab.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The Postpaid tab shows only placeholder text, as DTH does.
        assertTrue(texts(wallet.findViewById(R.id.pager)).endsWith("Coming soon\nComing soon\n"));
    }

    @Test
    public void walletHistoryListsEachRowByTypeUnderTheWallet() throws Exception {
        String user = loggedIn("Asha", "9000000001").getString("user_id");
        // Offer 3 with repeat gives 15 + 6, and the recharge of 10 leaves 11.
        earn(user, 3, true);
        backend.call("Recharge", params("user_id", user, "Sertype", "1", "Opname", "AT", "Opaccno", "9123456789", "Txnamt", "10"));
        Activity history = fromDrawer(R.id.historyd);
        ListView list = history.findViewById(R.id.total_list);
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("11.0", texts(history.findViewById(R.id.amount_hader)).trim());
        // Rows are expected in order recharge (10), repeat bonus (6), install (15), each showing
        // the layout for its type.
        int[] shown = {R.id.main_layout_mob, R.id.main_layout_repeat, R.id.main_layout};
        String[] amounts = {"10", "6", "15"};
        for (int row = 0; row < 3; row++) {
            View layout = list.getChildAt(row).findViewById(shown[row]);
            assertEquals(View.VISIBLE, layout.getVisibility());
            assertTrue(texts(layout).endsWith(amounts[row] + "\n"));
        }
        history.findViewById(R.id.recharge_btn_wallet_his).performClick();
        assertEquals(Wallet.class, next(history).getClass());
    }

    @Test
    public void historyRowsShowOneLayoutEvenWhenScrolled() throws Exception {
        String user = loggedIn("Asha", "9000000001").getString("user_id");
        for (int offer = 1; offer <= 3; offer++) {
            earn(user, offer, true);
        }
        // Three offers with repeats make six rows, and six recharges bring the total to 12.
        for (int i = 0; i < 6; i++) {
            backend.call("Recharge", params("user_id", user, "Sertype", "1", "Opname", "AT", "Opaccno", "9123456789", "Txnamt", "1"));
        }
        ListView list = Robolectric.buildActivity(Wallet_History.class).setup().get().findViewById(R.id.total_list);
        waitFor(() -> list.getCount() == 12);
        for (int position = 0; position < 12; position++) {
            // Scrolling makes the list reuse row views for other types, so every visible row must
            // still show exactly one layout.
            list.setSelection(position);
            shadowOf(Looper.getMainLooper()).idle();
            for (int child = 0; child < list.getChildCount(); child++) {
                ViewGroup row = (ViewGroup) list.getChildAt(child);
                int visible = 0;
                for (int layout = 0; layout < row.getChildCount(); layout++) {
                    visible += row.getChildAt(layout).getVisibility() == View.VISIBLE ? 1 : 0;
                }
                assertEquals("row " + (list.getFirstVisiblePosition() + child), 1, visible);
            }
        }
    }

    @Test
    public void walletHistoryWithoutRowsOrWithoutAnswer() throws Exception {
        loggedIn("Asha", "9000000001");
        Activity history = fromDrawer(R.id.historyd);
        waitFor(() -> texts(history.findViewById(R.id.no_data_text)).equals("Wallet Data Not found\n"));
        // With the backend stopped, the history request gets no answer, and a CustomDialog must
        // appear.
        backend.stop();
        Robolectric.buildActivity(Wallet_History.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void notificationsListTheUsersMessagesNewestFirst() throws Exception {
        String user = loggedIn("Asha", "9000000001").getString("user_id");
        Activity empty = fromDrawer(R.id.notification);
        waitFor(() -> texts(empty.findViewById(R.id.no_data_text)).equals("No notification found\n"));
        // Offers 1 and 2 each add a notification. Offer 2's is newer, so it must be listed above
        // offer 1's, which carries Rs. 10.
        earn(user, 1, false);
        earn(user, 2, false);
        Activity notifications = fromDrawer(R.id.notification);
        waitFor(() -> ((ListView) notifications.findViewById(R.id.list_notification)).getChildCount() == 2);
        String shown = texts(notifications.findViewById(R.id.list_notification));
        assertTrue(shown, shown.indexOf("Daily News Flash") < shown.indexOf("Quick Quiz") && shown.contains("Rs. 10"));
        // The check covers the wallet, history and notification screen classes at once.
        assertFalse(closedScreenShowsWalletUpdate(Wallet.class, Wallet_History.class, NotificationActivity.class));
    }
}
