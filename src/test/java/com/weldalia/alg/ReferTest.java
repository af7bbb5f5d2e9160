/*
 * Tests the referral screens against the test backend. ashaAtHome registers Asha with no referral
 * code and Ravi with her code. It installs fake share apps into Robolectric's package manager and
 * logs Asha in through the login form. copiesAndShares checks that tapping the code copies it and
 * that tapping an app sends it an ACTION_SEND message carrying the code. Each test reaches one of
 * the referral screens, PartOneActivity, Refer_And_Eran or ReferAndEarnFinal, and checks the
 * earned amount, the code, the referred count and sharing. ashaAtHome must run before
 * copiesAndShares, because it sets the code field that copiesAndShares compares against.
 */
package com.weldalia.alg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.weldalia.alg.Activities.PartOneActivity;
import com.weldalia.alg.Activities.Splash_Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

public class ReferTest extends AppTestCase {

    /**
     * Asha's referral code as the backend returned it at registration; compared with the clipboard
     * and the share message.
     */
    private String code;

    /** Asha logged in through the login screen, Ravi signed up with her code, the host has that many share apps */
    private Activity ashaAtHome(int apps) throws Exception {
        // Ravi signs up with Asha's code, so every screen below expects a referred count of 1 for
        // her.
        code = registeredUser("Asha", "9000000001", "secret", "").getJSONObject("data").getString("refer_uniquecode");
        registeredUser("Ravi", "9000000002", "pass", code);
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        // App i gets package com.share<i>, label "Chat i", its own icon colour and a Send activity
        // filtering ACTION_SEND text/plain, so it counts as a share target; apps = 3 yields
        // com.share0 to com.share2.
        for (int i = 0; i < apps; i++) {
            PackageInfo app = new PackageInfo();
            app.packageName = "com.share" + i;
            app.applicationInfo = new ApplicationInfo();
            app.applicationInfo.packageName = app.packageName;
            app.applicationInfo.nonLocalizedLabel = "Chat " + i;
            packages.installPackage(app);
            packages.setApplicationIcon(app.packageName, new ColorDrawable(i));
            ComponentName send = new ComponentName(app.packageName, app.packageName + ".Send");
            packages.addActivityIfNotPresent(send);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addDataType("text/plain");
            packages.addIntentFilterForActivity(send, filter);
        }
        // StartTest shows the splash screen opening login on a fresh start, so the screen taken
        // here is the login form.
        Activity login = next(Robolectric.buildActivity(Splash_Activity.class).setup().get());
        ((EditText) login.findViewById(R.id.edt_email)).setText("9000000001");
        ((EditText) login.findViewById(R.id.edt_password)).setText("secret");
        login.findViewById(R.id.edt_sign_in).performClick();
        // The login answer arrives asynchronously, so the home screen is only taken once a started
        // activity is queued.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login);
    }

    /** the code is copied on a tap; a tap on app i sends it the referral message */
    private void copiesAndShares(Activity refer, Runnable tapApp, int app) {
        refer.findViewById(R.id.textReferralCode).performClick();
        assertEquals("Code Copied!", ShadowToast.getTextOfLatestToast());
        // The clipboard must hold exactly the code shown, with no surrounding text.
        assertEquals(code, ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        tapApp.run();
        Intent sent = shadowOf(refer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The intent must be addressed to the tapped app's own Send activity; app 7 means
        // com.share7/com.share7.Send.
        assertEquals(new ComponentName("com.share" + app, "com.share" + app + ".Send"), sent.getComponent());
        String message = sent.getStringExtra(Intent.EXTRA_TEXT);
        // Passing the message as the assertion text shows the whole message if the check fails.
        assertTrue(message, message.contains("Referral Code \"" + code + "\" And Get Rs. 5 Sign Up Bonus"));
    }

    private static String text(Activity activity, int id) {
        return texts(activity.findViewById(id));
    }

    @Test
    public void referFromTheDrawerShowsAmountsCodeCountsAndShares() throws Exception {
        Activity home = ashaAtHome(3);
        home.findViewById(R.id.referd).performClick();
        Activity refer = next(home);
        // The amount and its description load after the screen opens, so both are polled before
        // anything else is read.
        waitFor(() -> text(refer, R.id.textRefefreeran).equals("10\n") && text(refer, R.id.text).contains("get Rs. 10 when you refer"));
        assertEquals(code + "\n", text(refer, R.id.textReferralCode));
        assertEquals("1\n", text(refer, R.id.textRefefrdcount));
        // Tag 1 is the row for com.share1, matched by the index passed alongside it.
        copiesAndShares(refer, () -> refer.findViewById(R.id.recyclerView).findViewWithTag(1).performClick(), 1);
    }

    @Test
    public void moreListsEveryShareApp() throws Exception {
        // With eight apps, the list at first shows Chat 0 to Chat 5, and "more" reveals the rest
        // and then hides itself.
        ashaAtHome(8);
        Activity refer = Robolectric.buildActivity(PartOneActivity.class).setup().get();
        assertTrue(text(refer, R.id.recyclerView).contains("Chat 5"));
        assertFalse(text(refer, R.id.recyclerView).contains("Chat 6"));
        refer.findViewById(R.id.more).performClick();
        assertTrue(text(refer, R.id.recyclerView).contains("Chat 7"));
        assertEquals(View.GONE, refer.findViewById(R.id.more).getVisibility());
        copiesAndShares(refer, () -> refer.findViewById(R.id.recyclerView).findViewWithTag(7).performClick(), 7);
    }

    @Test
    public void referAndEranAndReferAndEarnFinalShowTheDataCopyAndShare() throws Exception {
        ashaAtHome(8);
        // Refer_And_Eran lists the apps in a GridView, so app 7 is tapped by item position rather
        // than by tag.
        Activity grid = Robolectric.buildActivity(Refer_And_Eran.class).setup().get();
        waitFor(() -> text(grid, R.id.textRefefreeran).equals("10\n") && text(grid, R.id.text).contains("get Rs. 10 when you refer"));
        String shown = texts(grid.getWindow().getDecorView());
        assertTrue(shown, shown.contains("get Rs. 10 when you refer") && shown.contains(code) && shown.contains("Chat 7"));
        assertEquals("1\n", text(grid, R.id.textRefefrdcount));
        GridView apps = grid.findViewById(R.id.apps);
        copiesAndShares(grid, () -> apps.performItemClick(null, 7, 7), 7);

        Activity recycler = Robolectric.buildActivity(ReferAndEarnFinal.class).setup().get();
        View list = recycler.findViewById(R.id.recyclerView);
        // On ReferAndEarnFinal the count and the earned amount are rows of the recycler list
        // rather than separate fields.
        waitFor(() -> texts(list).contains("referred\n1\nEarned\n10\n"));
        shown = texts(recycler.getWindow().getDecorView());
        assertTrue(shown, shown.contains("get Rs. 10 when you refer") && shown.contains(code) && shown.contains("Chat 7"));
        copiesAndShares(recycler, () -> list.findViewWithTag(7).performClick(), 7);
        // The check covers all three referral screen classes at once.
        assertFalse(closedScreenShowsWalletUpdate(PartOneActivity.class, Refer_And_Eran.class, ReferAndEarnFinal.class));
    }
}
