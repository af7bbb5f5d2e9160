/*
 * Stand-in for appcompat-v7's AppCompatActivity, which is not served: on the served
 * support-v4 r7 FragmentActivity, the toolbar becomes the platform action bar.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        // This stub gives a new wrapper on every call; appcompat returns the same ActionBar each
        // time.
        return bar == null ? null : new ActionBar(bar);
    }
}
