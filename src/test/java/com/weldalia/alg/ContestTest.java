/*
 * Checks the contest list reached from the home drawer. Entering a contest opens the store page of
 * its app and sets the CONTESTKYE flag; once that app is installed the flag clears, and the
 * resumed screen shows whether the entry counted. A first entry gets a thank-you dialog that
 * appears only once, and an entry the backend already holds gets the already-participated message.
 */
package com.weldalia.alg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.weldalia.alg.Constantkye.Constant;
import com.weldalia.alg.Utility.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** a contest is entered by installing its app */
public class ContestTest extends PackageHostTestCase {
    /**
     * The package id appears in the store link and is the app installed to enter.
     */
    private static final String PUZZLE = "com.fmrdemo.wordpuzzle";

    /** the drawer's Contest entry, with both contests listed */
    private ActivityController<? extends Activity> contests() throws Exception {
        loggedIn("Asha", "9000000001");
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The drawer entry that opens Contest, as the drawer test in HomeTest also shows.
        home.findViewById(R.id.contactd).performClick();
        ActivityController<? extends Activity> contest = open(home);
        row(contest.get().findViewById(R.id.list_contest), "Recipe Book");
        return contest;
    }

    /** the contest's download button, the store, then its app installed and the screen back */
    private void enter(ActivityController<? extends Activity> contest, String name, String pkg) throws Exception {
        Activity screen = contest.get();
        row((ListView) screen.findViewById(R.id.list_contest), name).findViewById(R.id.download_contest).performClick();
        // The click may wait on the backend before starting the store, so the test polls.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("https://play.google.com/store/apps/details?id=" + pkg,
                shadowOf(screen).getNextStartedActivity().getDataString());
        // Already set when the store opens, before any install.
        assertTrue(Utility.getSharedPreferencesBoolean(context, Constant.CONTESTKYE));
        // The screen is paused during the install and resumed after it, which is when its result
        // dialog appears.
        contest.pause();
        installApp(pkg);
        // Cleared once the install has been handled.
        waitFor(() -> !Utility.getSharedPreferencesBoolean(context, Constant.CONTESTKYE));
        contest.resume();
    }

    @Test
    public void installingTheContestAppSubmitsTheEntryAndSaysSoOnce() throws Exception {
        ActivityController<? extends Activity> contest = contests();
        assertEquals(2, ((ListView) contest.get().findViewById(R.id.list_contest)).getAdapter().getCount());
        enter(contest, "Word Puzzle", PUZZLE);
        assertTrue(dialogText().contains("Thank you for participant in contest your Entry has submitted"));
        clickButton(ShadowDialog.getLatestDialog(), "Ok");
        // A second pause and resume must not show the dialog again.
        contest.pause().resume();
        assertEquals("", dialogText());
        // A destroyed Contest screen must not show the wallet update.
        assertFalse(closedScreenShowsWalletUpdate(Contest.class));
    }

    @Test
    public void enteringAgainSaysAlreadyParticipated() throws Exception {
        ActivityController<? extends Activity> contest = contests();
        String user = Utility.getSharedPreferences(context, Constant.USER_ID);
        // Recorded directly on the backend first, so the entry made through the screen is a
        // repeat.
        backend.call("ContestCompleteInstalled", params("user_id", user, "cont_id", "1", "pkgname", PUZZLE));
        enter(contest, "Word Puzzle", PUZZLE);
        assertTrue(dialogText().contains("You have already participated in this contest"));
        // Without phone-state permission, the next download click ends in the connection toast.
        shadowOf(context.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        row(contest.get().findViewById(R.id.list_contest), "Recipe Book").findViewById(R.id.download_contest).performClick();
        assertEquals(context.getString(R.string.connection), ShadowToast.getTextOfLatestToast());
    }
}
