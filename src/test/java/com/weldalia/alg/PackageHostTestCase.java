package com.weldalia.alg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

/** the host's package manager installing and removing apps, and the broadcasts it sends */
public abstract class PackageHostTestCase extends AppTestCase {

    /** a package broadcast as the system sends it; Robolectric's manifest parser drops the receiver's
     *  {@code <data android:scheme="package"/>} (robolectric#4001), so it is put back first */
    protected void packageBroadcast(String action, String pkg) {
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // The scheme is added only when missing, so repeated broadcasts leave one scheme.
            if (receiver.broadcastReceiver instanceof Complete_Installation && !receiver.intentFilter.hasDataScheme("package")) {
                receiver.intentFilter.addDataScheme("package");
            }
        }
        context.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
        // Idled so the receiver runs before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** installs an app with a launcher screen, as the store would */
    protected void installApp(String pkg) {
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        // A launcher activity, so the app can be opened once installed.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        // Sent after the package manager holds the app, so the receiver finds it installed.
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, pkg);
    }

    protected void removeApp(String pkg) {
        // Removed before the broadcast, so the receiver finds it gone.
        shadowOf(context.getPackageManager()).removePackage(pkg);
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, pkg);
    }

    /** the row showing that name in a list, once the list has it, as the list makes it */
    protected static View row(ListView list, String name) throws InterruptedException {
        // An array holder, since the lambda cannot assign a local.
        View[] found = new View[1];
        waitFor(() -> {
            // The adapter is null until the list's answer arrives; the wait repeats until the name
            // shows.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                found[0] = list.getAdapter().getView(i, null, list);
                if (texts(found[0]).contains(name)) {
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** as next(from), in a controller that can leave the screen and return to it */
    protected static ActivityController<? extends Activity> open(Activity from) throws ClassNotFoundException {
        // Takes the next started intent and builds that class with the same intent, so its extras
        // arrive.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup();
    }

    /** the list of a home tab (0 Fresh, 1 Completed, 2 Pending, 3 Repeat) */
    protected static ListView tab(Activity home, int page, int listId) {
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(page);
        // Idled so the page builds its list; unlike row(), this does not wait for the answer.
        shadowOf(Looper.getMainLooper()).idle();
        return home.findViewById(listId);
    }
}
