/*
 * Stand-in for the device that runs the app: starts the backend stand-in, launches the app's
 * launcher activity under Robolectric (the app's host here) as a device's home screen would,
 * and prints the first screen that it opens: the activity and its visible texts.
 * Run by the README's start command: mvn -q test -Dtest=Start
 */
package fmrstub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldalia.alg.Activities.Splash_Activity;
import com.weldalia.alg.Constantkye.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() throws Exception {
        Backend backend = Backend.start();
        try {
            Constant.SERVER_URL = backend.url();
            Activity splash = Robolectric.buildActivity(Splash_Activity.class).setup().get();
            System.out.println("Started service: " + shadowOf(splash).getNextStartedService().getComponent().getClassName());
            Intent next = shadowOf(splash).getNextStartedActivity();
            Activity screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("First screen: " + screen.getClass().getName());
            printTexts(screen.getWindow().getDecorView());
        } finally {
            backend.stop();
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                System.out.println("  " + text.getText());
            } else if (text.getHint() != null) {
                System.out.println("  [" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
