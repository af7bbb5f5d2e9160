/*
 * Robolectric tests of the profile form, reached by logging in through the real screens: splash,
 * then login, then home, then profile. Fields are filled through their widgets (text fields,
 * auto-complete drop-downs, the date picker dialog and a gallery result). The update button sends
 * the form to the backend fixture, and the tests check the success or error dialog, the values
 * stored in shared preferences, and what home and a reopened form show. The helpers idle the main
 * looper or wait, because the drop-downs, dialogs and server replies arrive asynchronously.
 * Several stored keys are joined with "|" into one string, so that a single assertion covers every
 * field.
 */
package com.weldalia.alg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

import com.weldalia.alg.Activities.Splash_Activity;
import com.weldalia.alg.Constantkye.Constant;
import com.weldalia.alg.Utility.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class ProfileTest extends AppTestCase {
    /**
     * Holds the picked JPEG for the duration of one test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Asha, registered and logged in through the login screen, on her profile form */
    private Activity ashasProfile() throws Exception {
        // The user must exist on the backend before the login screen can sign in with this number
        // and password.
        registeredUser("Asha", "9000000001", "secret", "");
        return loggedInProfile();
    }

    private Activity loggedInProfile() throws Exception {
        // The splash screen starts the login screen, which next takes and builds.
        Activity login = next(Robolectric.buildActivity(Splash_Activity.class).setup().get());
        ((EditText) login.findViewById(R.id.edt_email)).setText("9000000001");
        ((EditText) login.findViewById(R.id.edt_password)).setText("secret");
        login.findViewById(R.id.edt_sign_in).performClick();
        // Sign-in waits on the backend, so the test waits until home has been started.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity home = next(login);
        home.findViewById(R.id.myprofiled).performClick();
        return next(home);
    }

    private static String text(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    private static String items(Activity screen, int field) {
        // Joins every drop-down entry with a trailing comma, for example "Bengaluru,Mysuru,"; a
        // field with no adapter gives "".
        ListAdapter adapter = ((AutoCompleteTextView) screen.findViewById(field)).getAdapter();
        StringBuilder all = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            all.append(adapter.getItem(i)).append(',');
        }
        return all.toString();
    }

    /** taps that item in the field's drop-down */
    private static void pick(Activity screen, int field, String item) {
        AutoCompleteTextView view = screen.findViewById(field);
        view.showDropDown();
        // The private mPopup field is read so that the click goes through the drop-down's own item
        // path. The index comes from items: "Maharashtra,Karnataka," splits into two entries, so
        // Karnataka is 1; a name not present gives -1.
        ListPopupWindow popup = ReflectionHelpers.getField(view, "mPopup");
        popup.performItemClick(List.of(items(screen, field).split(",")).indexOf(item));
    }

    private static void pickDate(Activity screen, int year, int month, int day) {
        screen.findViewById(R.id.calender_icon_update).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so (1992, 2, 5) shows as "5/3/1992".
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** a 40x30 JPEG picked in the gallery */
    private void pickPicture(Activity screen) throws Exception {
        File jpeg = folder.newFile("me.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            // A real 40x30 JPEG is written so the app decodes and crops an actual picture.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Uri picked = Uri.parse("content://com.example.gallery/pictures/7");
        RoboCursor cursor = new RoboCursor();
        // The cursor answers the app's DATA-column query for the picked uri with the file's path.
        cursor.setColumnNames(List.of(MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][] {{jpeg.getAbsolutePath()}});
        shadowOf(screen.getContentResolver()).setCursor(picked, cursor);
        screen.findViewById(R.id.edit_pro).performClick();
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // Returns the picked uri as a successful result to the request the edit button started.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
    }

    private void update(Activity profile, String message) throws InterruptedException {
        profile.findViewById(R.id.update_btn).performClick();
        // The result dialog only appears after the backend replies, hence the wait on its text.
        waitFor(() -> dialogText().contains(message));
    }

    private static boolean pictureShown(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void anUpdatedProfileIsStoredAndShownAtHome() throws Exception {
        Activity profile = ashasProfile();
        // The form is prefilled with the registered values, including Asha's email.
        assertEquals("Asha|Tester|1/1/1990|9000000001|asha@example.com", String.join("|", text(profile, R.id.update_name),
                text(profile, R.id.update_last), text(profile, R.id.update_dob), text(profile, R.id.update_number), text(profile, R.id.update_email)));
        assertTrue(((CompoundButton) profile.findViewById(R.id.gender_male_update)).isChecked());
        ((EditText) profile.findViewById(R.id.update_name)).setText("Asha2");
        profile.findViewById(R.id.gender_female_update).performClick();
        pickDate(profile, 1992, 2, 5);
        assertEquals("5/3/1992", text(profile, R.id.update_dob));
        pick(profile, R.id.update_country, "India");
        pick(profile, R.id.update_state, "Karnataka");
        waitFor(() -> items(profile, R.id.update_city).equals("Bengaluru,Mysuru,"));
        pick(profile, R.id.update_city, "Mysuru");
        pickPicture(profile);
        Bitmap shown = ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.myviewpager)).getDrawable()).getBitmap();
        assertEquals("30x30", shown.getWidth() + "x" + shown.getHeight());    // the round crop of a 40x30 picture
        update(profile, profile.getString(R.string.updatesuccessfully));
        // After the update, gender is stored as "2" for female, and the backend's ids for India,
        // Karnataka and Mysuru are stored as 1, 12 and 1202.
        assertEquals("Asha2|5/3/1992|2|India|Karnataka|Mysuru|1|12|1202", String.join("|", List.of(Constant.USER_FIRST_NAME,
                Constant.USER_DOB, Constant.USER_GENDER, Constant.COUNTRY, Constant.STATE, Constant.CITY, Constant.COUNTRY_ID,
                Constant.STATE_ID, Constant.CITY_ID).stream().map(key -> Utility.getSharedPreferences(context, key)).toList()));
        // The picture is kept as a file under the app's files directory, and its path is stored.
        assertTrue(Utility.getSharedPreferences(context, Constant.FILE).contains("/files/user"));

        // Ok on the success dialog leads back to home.
        clickButton(ShadowDialog.getLatestDialog(), "Ok");
        Activity home = next(profile);
        assertEquals(MainActivity.class, home.getClass());
        // The drawer header shows the new first name.
        assertEquals("Asha2\n", texts(home.findViewById(R.id.drawer_heder_name)));
        waitFor(() -> pictureShown(home.findViewById(R.id.profile_drawer)));
        home.findViewById(R.id.myprofiled).performClick();
        Activity again = next(home);
        assertEquals("India|Karnataka|Mysuru", String.join("|", text(again, R.id.update_country),
                text(again, R.id.update_state), text(again, R.id.update_city)));
        assertTrue(((CompoundButton) again.findViewById(R.id.gender_female_update)).isChecked());
        // The reopened form reloads the stored picture.
        waitFor(() -> pictureShown(again.findViewById(R.id.myviewpager)));
        ((EditText) again.findViewById(R.id.update_name)).setText("Asha3");     // only the name: the places keep their ids
        update(again, again.getString(R.string.updatesuccessfully));
        // With no place picked again, the stored ids stay 1, 12 and 1202.
        assertEquals("Asha3|1|12|1202", String.join("|", List.of(Constant.USER_FIRST_NAME, Constant.COUNTRY_ID,
                Constant.STATE_ID, Constant.CITY_ID).stream().map(key -> Utility.getSharedPreferences(context, key)).toList()));
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();   // a new install: she logs in again
        // Clears queued intents so that next() follows only the new login.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Activity fresh = loggedInProfile();
        ((EditText) fresh.findViewById(R.id.update_name)).setText("Asha4");
        update(fresh, fresh.getString(R.string.updatesuccessfully));
        // After a fresh login, the update still stores the place ids, so they are not taken only
        // from the cleared preferences.
        assertEquals("Asha4|1|12|1202", String.join("|", List.of(Constant.USER_FIRST_NAME, Constant.COUNTRY_ID,
                Constant.STATE_ID, Constant.CITY_ID).stream().map(key -> Utility.getSharedPreferences(context, key)).toList()));
    }

    @Test
    public void aCountryWithAtMostOneRegionListsItsCities() throws Exception {
        Activity profile = ashasProfile();
        pick(profile, R.id.update_country, "India");
        // India has two states, listed in backend order.
        assertEquals("Maharashtra,Karnataka,", items(profile, R.id.update_state));
        pick(profile, R.id.update_country, "Singapore");
        // For Singapore the state list holds just the country's own name, and its cities load
        // without a state pick.
        waitFor(() -> items(profile, R.id.update_city).equals("Singapore,"));
        assertEquals("Singapore,", items(profile, R.id.update_state));
        pick(profile, R.id.update_country, "Nepal");
        // Nepal behaves the same way, listing its two cities directly.
        waitFor(() -> items(profile, R.id.update_city).equals("Kathmandu,Pokhara,"));
        assertEquals("Nepal,", items(profile, R.id.update_state));
    }

    @Test
    public void futureDatesBlankFieldsAndRefusedUpdatesStoreNothing() throws Exception {
        // Ravi's number exists so that moving Asha's number to it is refused by the backend.
        registeredUser("Ravi", "9000000002", "pass", "");
        Activity profile = ashasProfile();
        // A date in the next year puts the R.string.futuredate text into the field, and the update
        // reports the same text.
        pickDate(profile, Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
        assertEquals(profile.getString(R.string.futuredate), text(profile, R.id.update_dob));
        update(profile, profile.getString(R.string.futuredate));
        clickButton(ShadowDialog.getLatestDialog(), "Ok");
        ((EditText) profile.findViewById(R.id.update_dob)).setText("");
        update(profile, profile.getString(R.string.blankfiled));
        clickButton(ShadowDialog.getLatestDialog(), "Ok");
        pickDate(profile, 1991, 0, 2);
        ((EditText) profile.findViewById(R.id.update_name)).setText(" ");
        update(profile, profile.getString(R.string.blankfiled));
        clickButton(ShadowDialog.getLatestDialog(), "Ok");
        ((EditText) profile.findViewById(R.id.update_name)).setText("Asha2");
        ((EditText) profile.findViewById(R.id.update_number)).setText("9000000002");
        update(profile, "Mobile number already registered");
        clickButton(ShadowDialog.getLatestDialog(), "Ok");
        // After every refused update, the stored name is still Asha and the backend's date of
        // birth is still 1/1/1990.
        assertEquals("Asha|1/1/1990", Utility.getSharedPreferences(context, Constant.USER_FIRST_NAME) + "|"
                + backend.call("SignIn", params("mobile_no", "9000000001", "password", "secret")).getJSONObject("data").getString("dob"));
        ((EditText) profile.findViewById(R.id.update_number)).setText("9000000001");
        // Going back to her own number lets the same form succeed.
        update(profile, profile.getString(R.string.updatesuccessfully));
        assertEquals("Asha2", Utility.getSharedPreferences(context, Constant.USER_FIRST_NAME));
    }
}
