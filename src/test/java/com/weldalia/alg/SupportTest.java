/*
 * Tests the support thread. A screen opened from the home drawer shows a welcome row, and each
 * message sent adds a row holding the message followed by a reply. A blank message raises the
 * blankfiled dialog and leaves the backend's thread unchanged.
 */
package com.weldalia.alg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** the support thread */
public class SupportTest extends AppTestCase {

    private static void send(Activity support, String message) {
        ((EditText) support.findViewById(R.id.edt_support)).setText(message);
        support.findViewById(R.id.send_support).performClick();
    }

    @Test
    public void messagesSentShowInOrderAfterTheWelcome() throws Exception {
        loggedIn("Asha", "9000000001");
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.support).performClick();
        Activity support = next(home);
        ListView thread = support.findViewById(R.id.list_support);
        // The thread opens with exactly one row, the welcome.
        waitFor(() -> thread.getChildCount() == 1);
        send(support, "My recharge is late");
        waitFor(() -> thread.getChildCount() == 2);
        send(support, "It came, thanks");
        waitFor(() -> thread.getChildCount() == 3);
        assertTrue(texts(thread.getChildAt(0)).startsWith("Welcome to FMR support"));
        assertTrue(texts(thread.getChildAt(1)).contains("My recharge is late"));
        // Each sent row shows the user's text followed by the reply on the next line.
        assertTrue(texts(thread.getChildAt(2)).contains("It came, thanks\nThank you for writing"));
    }

    @Test
    public void anEmptyFieldSendsNothing() throws Exception {
        String user = loggedIn("Asha", "9000000001").getString("user_id");
        Activity support = Robolectric.buildActivity(Support.class).setup().get();
        send(support, "  ");
        waitFor(() -> dialogText().contains(support.getString(R.string.blankfiled)));
        // Only the welcome entry exists on the backend, so the whitespace-only text was never
        // sent.
        assertEquals(1, backend.call("GetSupport", params("user_id", user)).getJSONArray("support").length());
    }
}
