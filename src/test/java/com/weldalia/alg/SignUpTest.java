/*
 * Drives registration the way a user would. start clears preferences and opens login. signUp fills
 * the first form and reaches the code screen. The code is either typed from the backend's recorded
 * SMS or delivered by receiveSms as an SMS broadcast. complete fills the password, birth date and
 * gender, picks country, state and city, can attach a picture through a faked content-resolver
 * cursor, and submits with a referral code. logIn then signs each user back in. The other tests
 * cover a wrong code and the resend timer, blank-field and password-mismatch dialogs, and which
 * country, state and city ids get stored.
 */
package com.weldalia.alg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RadioButton;

import com.weldalia.alg.Activities.Activity_Register_Six;
import com.weldalia.alg.Activities.Register_Activity_Four;
import com.weldalia.alg.Activities.Register_Activity_one;
import com.weldalia.alg.Activities.Register_Activity_three;
import com.weldalia.alg.Activities.Splash_Activity;
import com.weldalia.alg.Constantkye.Constant;
import com.weldalia.alg.Utility.Utility;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;

public class SignUpTest extends AppTestCase {
    /**
     * The rule creates the picture file in a folder JUnit removes after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Arguments alternate view id and text; an odd count leaves the last id without text and fails
     * on the index.
     */
    private static void type(Activity screen, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) screen.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    /** taps the menu item; answers the screen it opened */
    private static Activity press(Activity screen, int item) throws InterruptedException {
        // The screen starts its successor only after the server answers, so this waits for a
        // queued activity.
        shadowOf(screen).clickMenuItem(item);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return next(screen);
    }

    /** the app's start on a new install */
    private Activity start() {
        // Clearing the default preferences removes any login flag, so the splash screen opens
        // login rather than home.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        return next(Robolectric.buildActivity(Splash_Activity.class).setup().get());
    }

    /** Login's "sign up", the first form sent: the code screen */
    private Activity signUp(String name, String mobile) throws InterruptedException {
        Activity login = start();
        login.findViewById(R.id.txt_sign_up).performClick();
        Activity one = next(login);
        type(one, R.id.edt_first_name, name, R.id.edt_last_name, "Tester",
                R.id.edt_email_id, name.toLowerCase() + "@example.com", R.id.edt_mobile_no, mobile);
        return press(one, R.id.next);
    }

    /** the SMS as the phone delivers it: a GSM SMS-DELIVER PDU (7-bit text) to the manifest's receiver */
    private void receiveSms(String text) {
        // The header bytes are written as given; only the last one varies, holding the text length
        // in characters.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.writeBytes(new byte[] {0x00, 0x04, 0x05, (byte) 0x81, 0x21, 0x43, (byte) 0xF5, 0x00, 0x00,
                0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00, (byte) text.length()});
        // Seven bits per character, rounded up to whole octets; 5 characters take (35 + 7) / 8 = 5
        // octets.
        int[] octets = new int[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            // Character i starts at bit 7i, that is in octet 7i / 8 at bit 7i % 8, and the mask
            // keeps only the bits that fit in that octet.
            octets[i * 7 / 8] |= (text.charAt(i) << (i * 7 % 8)) & 0xFF;
            // At bit offsets 0 and 1 all seven bits fit in one octet. From offset 2 upward the
            // high bits spill into the next octet, shifted right by 8 minus the offset. For
            // example, i = 2 has offset 6: its low 2 bits go to octet 1 and its other 5 bits to
            // octet 2.
            if (i * 7 % 8 > 1) {
                octets[i * 7 / 8 + 1] |= text.charAt(i) >> (8 - i * 7 % 8);
            }
        }
        for (int octet : octets) {
            pdu.write(octet);
        }
        // The broadcast carries one PDU in the "pdus" array with format "3gpp". Idling the main
        // looper makes the receiver run before the method returns.
        context.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** a tap on the item of that text in the field's list */
    private static void pick(Activity screen, int id, String text) {
        AutoCompleteTextView field = screen.findViewById(id);
        // The text is set first so the list holds that entry. The listener is then called as if
        // its first item had been tapped.
        field.setText(text);
        field.getOnItemClickListener().onItemClick(null, field, 0, 0);
    }

    private static AutoCompleteTextView cities(Activity six) throws InterruptedException {
        AutoCompleteTextView city = six.findViewById(R.id.edt_city);
        // The city list is filled by an asynchronous request, so the adapter is absent until it
        // returns.
        waitFor(() -> city.getAdapter() != null);
        return city;
    }

    /** from the verified code: password, birth date, gender, places, referral code; answers home */
    private Activity complete(Activity four, String password, String region, String referral, File picture)
            throws Exception {
        type(four, R.id.edt_password_reg, password, R.id.edt_confirm_password, password, R.id.edt_dob, "01/02/1995");
        ((RadioButton) four.findViewById(R.id.gender_female)).setChecked(true);
        Activity six = press(four, R.id.next);
        pick(six, R.id.edt_country, "India");
        pick(six, R.id.edt_state, region);
        // Takes the second entry of the loaded city list for the chosen state.
        pick(six, R.id.edt_city, (String) cities(six).getAdapter().getItem(1));
        Activity seven = press(six, R.id.next);
        // For a picture, a cursor is registered on a media document URI whose string column is the
        // file's path. add_image is then tapped, and that URI is returned as the picker's OK
        // result.
        if (picture != null) {
            Uri uri = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
            shadowOf(context.getContentResolver()).setCursor(uri, new BaseCursor() {
                public boolean moveToFirst() { return true; }
                public int getColumnIndex(String column) { return 0; }
                public String getString(int column) { return picture.getPath(); }
                public void close() { }
            });
            seven.findViewById(R.id.add_image).performClick();
            shadowOf(seven).receiveResult(shadowOf(seven).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(uri));
        }
        // The no-picture run also covers a rejected code: "NOPE" must raise the invalid-code
        // dialog, which is dismissed before the real code is sent.
        if (picture == null) {              // without a picture, a refused first Done, then Done again
            type(seven, R.id.edt_referral_code, "NOPE");
            shadowOf(seven).clickMenuItem(R.id.done);
            waitFor(() -> dialogText().contains("Invalid Referral Code"));
            clickButton(ShadowDialog.getLatestDialog(), "Ok");
        }
        type(seven, R.id.edt_referral_code, referral);
        shadowOf(seven).clickMenuItem(R.id.done);
        waitFor(() -> dialogText().contains(seven.getString(R.string.signUpsuccessfully)));
        // No stored preference may hold the plain password as its value.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getAll().containsValue(password));
        clickButton(ShadowDialog.getLatestDialog(), "Ok");
        return next(seven);
    }

    private Activity logIn(String mobile, String password) throws InterruptedException {
        Activity login = start();
        type(login, R.id.edt_email, mobile, R.id.edt_password, password);
        login.findViewById(R.id.edt_sign_in).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login);
    }

    @Test
    public void twoNewUsersSignUpOneWithTheOthersReferralCodeAndLogIn() throws Exception {
        Activity asha = signUp("Asha", "9000000001");
        // Only the digits of the last SMS sent to that number are typed as the code.
        type(asha, R.id.edt_verification_code, backend.lastSms("9000000001").replaceAll("\\D", ""));
        assertEquals(MainActivity.class, complete(press(asha, R.id.next), "pass1", "Karnataka", "", null).getClass());
        String ashaId = Utility.getSharedPreferences(context, Constant.USER_ID);
        String ashaCode = Utility.getSharedPreferences(context, Constant.USER_EDT_REFRREL_CODE);

        // An 8×8 image encoded as JPEG gives the upload a real image file.
        File picture = folder.newFile("me.jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        Activity ravi = signUp("Ravi", "9000000002");
        // The SMS reaches the code screen itself, so Ravi's screen moves on with no typing or menu
        // tap.
        receiveSms(backend.lastSms("9000000002"));
        waitFor(() -> shadowOf(ravi).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class, complete(next(ravi), "pass2", "Maharashtra", ashaCode, picture).getClass());
        // Ravi's sign-up bonus is stored locally as 5.0, and Asha's backend totals become one
        // referral worth 10.
        assertEquals("5.0", Utility.getSharedPreferences(context, Constant.WALLETAMOUNT));
        JSONObject refers = backend.call("GetAllReferCount", params("user_id", ashaId));
        assertEquals("1 10", refers.getString("usercount") + " " + refers.getString("totalrefamount"));
        // The FILE preference holds a URL to the uploaded picture, and its bytes must begin with
        // the JPEG start marker.
        try (InputStream file = new URL(Utility.getSharedPreferences(context, Constant.FILE)).openStream()) {
            byte[] jpeg = file.readAllBytes();
            assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, new byte[] {jpeg[0], jpeg[1]});
        }
        // Each login overwrites the stored first name, so the name shows whose session is active.
        assertEquals(MainActivity.class, logIn("9000000001", "pass1").getClass());
        assertEquals("Asha", Utility.getSharedPreferences(context, Constant.USER_FIRST_NAME));
        assertEquals(MainActivity.class, logIn("9000000002", "pass2").getClass());
        assertEquals("Ravi", Utility.getSharedPreferences(context, Constant.USER_FIRST_NAME));
    }

    @Test
    public void wrongCodeShowsTheServersMessageAndResendWorksAfterTheTimer() throws Exception {
        Activity three = signUp("Asha", "9000000001");
        // "00000" is never the sent code, so the server's rejection message is expected.
        type(three, R.id.edt_verification_code, "00000");
        shadowOf(three).clickMenuItem(R.id.next);
        waitFor(() -> dialogText().contains("Invalid verification code"));
        View resend = three.findViewById(R.id.resend);
        assertFalse(resend.isShown());
        // The resend link stays hidden until 30 seconds of main-looper time have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(resend.isShown());
        resend.performClick();
        // The backend records a second SMS for the number, and the newest one holds the valid
        // code.
        waitFor(() -> backend.sms("9000000001").size() == 2);
        type(three, R.id.edt_verification_code, backend.lastSms("9000000001").replaceAll("\\D", ""));
        assertEquals(Register_Activity_Four.class, press(three, R.id.next).getClass());
    }

    @Test
    public void blankFieldsShowBlankfiledAndUnequalPasswordsAreRefused() throws Exception {
        // Each form, opened directly with every field empty, must answer Next with the blankfiled
        // dialog.
        for (Class<? extends Activity> form : List.of(Register_Activity_one.class, Register_Activity_three.class,
                Register_Activity_Four.class, Activity_Register_Six.class)) {
            Activity screen = Robolectric.buildActivity(form).setup().get();
            shadowOf(screen).clickMenuItem(R.id.next);
            waitFor(() -> dialogText().contains(screen.getString(R.string.blankfiled)));
        }
        Activity four = Robolectric.buildActivity(Register_Activity_Four.class).setup().get();
        // Every field is valid except the confirmation, so only the mismatch can stop the form,
        // and no screen may start.
        type(four, R.id.edt_password_reg, "pass1", R.id.edt_confirm_password, "pass2", R.id.edt_dob, "01/02/1995");
        ((RadioButton) four.findViewById(R.id.gender_male)).setChecked(true);
        shadowOf(four).clickMenuItem(R.id.next);
        waitFor(() -> dialogText().contains(four.getString(R.string.password_mismatch)));
        assertNull(shadowOf(four).getNextStartedActivity());
    }

    @Test
    public void aCountryWithAtMostOneRegionFetchesItsCitiesByCountry() throws Exception {
        Activity six = Robolectric.buildActivity(Activity_Register_Six.class).setup().get();
        pick(six, R.id.edt_country, "Singapore");
        // Singapore has no separate regions, so its cities arrive as soon as the country is
        // picked, with Singapore first.
        assertEquals("Singapore", cities(six).getAdapter().getItem(0));
        pick(six, R.id.edt_country, "Nepal");
        AutoCompleteTextView city = six.findViewById(R.id.edt_city);
        // Nepal's cities are fetched by country before any state is chosen, with Kathmandu first.
        waitFor(() -> city.getAdapter().getItem(0).equals("Kathmandu"));
        pick(six, R.id.edt_state, (String) ((AutoCompleteTextView) six.findViewById(R.id.edt_state)).getAdapter().getItem(0));
        pick(six, R.id.edt_city, "Pokhara");
        press(six, R.id.next);
        // The country id, state name, state id and city id are stored in that order as the backend
        // numbered them.
        assertEquals("3 Nepal 30 3002", String.join(" ", List.of(Constant.COUNTRY_ID, Constant.STATE, Constant.STATE_ID,
                Constant.CITY_ID).stream().map(key -> Utility.getSharedPreferences(context, key)).toList()));
        type(six, R.id.edt_city, "Lalitpur");                   // typed, not picked: no city id
        press(six, R.id.next);
        // The state id stays 30, but the city id is now empty.
        assertEquals("30 ", Utility.getSharedPreferences(context, Constant.STATE_ID) + " " + Utility.getSharedPreferences(context, Constant.CITY_ID));
        pick(six, R.id.edt_country, "India");                   // a new country: no region id of the old one
        type(six, R.id.edt_state, "Goa", R.id.edt_city, "Panaji");
        press(six, R.id.next);
        // India's id is 1, and the typed state and city leave both ids empty.
        assertEquals("1 Goa  ", String.join(" ", List.of(Constant.COUNTRY_ID, Constant.STATE, Constant.STATE_ID,
                Constant.CITY_ID).stream().map(key -> Utility.getSharedPreferences(context, key)).toList()));
    }
}
