/*
 * Tests the spin-wheel screen and the WheelView widget. A spin from the home screen must show the
 * prize from the backend in the dialog, on the wheel, in the backend wallet, in the WALLETAMOUNT
 * preference and on screen. A second spin on the same day must credit nothing and say why. The
 * widget test scrolls a four-prize wheel and checks the exact order of change, scroll and click
 * events it reports.
 */
package com.weldalia.alg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.weldalia.alg.Adapter.SlotMachineAdapter;
import com.weldalia.alg.Constantkye.Constant;
import com.weldalia.alg.CustomItem.OnWheelScrollListener;
import com.weldalia.alg.CustomItem.WheelView;
import com.weldalia.alg.Utility.Utility;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** the spin wheel */
public class SpinWheelTest extends AppTestCase {

    private String wallet(String user) {
        // optString yields an empty string when the answer has no wallet field.
        return backend.call("GetWalletHistoryByUserId", params("user_id", user)).optString("wallet");
    }

    @Test
    public void aSpinTurnsTheWheelToThePrizeAndCreditsIt() throws Exception {
        String user = loggedIn("Asha", "9000000001").getString("user_id");
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.spinwheel).performClick();
        Activity spin = next(home);
        spin.findViewById(R.id.spin_btn).performClick();
        waitFor(() -> dialogText().contains("You won Rs. "));
        // Pulls the digits after "You won Rs. " out of the dialog text; (?s) lets .* match across
        // line breaks.
        String prize = dialogText().replaceAll("(?s).*You won Rs. (\\d+).*", "$1");
        WheelView wheel = spin.findViewById(R.id.wheel);
        // The wheel's second child must show the prize that was won.
        assertEquals(prize + "\n", texts(wheel.getChildAt(1)));
        assertEquals(prize, wallet(user));
        assertEquals(prize + ".0", Utility.getSharedPreferences(context, Constant.WALLETAMOUNT));
        assertEquals(prize + ".0\n", texts(spin.findViewById(R.id.wellat_rs)));
    }

    @Test
    public void aSecondSpinTheSameDayCreditsNothingAndSaysWhy() throws Exception {
        String user = loggedIn("Asha", "9000000001").getString("user_id");
        // Calling the backend directly spends the day's spin, so the tap below is the second one.
        backend.call("SpinWheel", params("user_id", user));
        String before = wallet(user);
        WheelView wheel = Robolectric.buildActivity(SpinWheel.class).setup().get().findViewById(R.id.wheel);
        // A tap on the prize row also starts a spin.
        wheel.getChildAt(1).performClick();
        waitFor(() -> dialogText().contains("You have already spun the wheel today"));
        assertEquals(before, wallet(user));
    }

    @Test
    public void theWheelReportsEachStepItsScrollAndTaps() {
        WheelView wheel = new WheelView(context);
        ArrayList<String> prizes = new ArrayList<>(Arrays.asList("1", "2", "5", "10"));
        wheel.setViewAdapter(new SlotMachineAdapter(context, prizes, prizes, prizes));
        List<String> events = new ArrayList<>();
        wheel.addChangingListener((view, oldValue, newValue) -> events.add(oldValue + ">" + newValue));
        wheel.addClickingListener((view, item) -> events.add("clicked " + item));
        wheel.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView view) {
                events.add("started");
            }

            public void onScrollingFinished(WheelView view) {
                events.add("finished");
            }
        });
        // Scrolls six items in 1000 ms, and idling two seconds lets it settle. With four prizes
        // the current item goes 0, 1, 2, 3, wraps to 0, then 1, 2, which gives six change events.
        // The visible rows are items 1 to 3 ("2", "5", "10"), so child 2 reports item 3.
        wheel.scroll(6, 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        wheel.getChildAt(2).performClick();
        assertEquals("[started, 0>1, 1>2, 2>3, 3>0, 0>1, 1>2, finished, clicked 3]", events.toString());
        assertEquals("2\n5\n10\n", texts(wheel));
    }
}
