package com.quadavel.print.dl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.quadavel.print.dl.api.RetrofitManager;
import com.quadavel.stubs.api.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the app runs under Robolectric against the API stand-in, which each
 * test starts on a free loopback port and points the app at through the app.api.base setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, so tests never collide on a fixed one.
        server = ApiServer.start(0);
        System.setProperty(RetrofitManager.PROP_BASE, server.baseUrl());
    }

    @After
    public void stopServer() {
        // tasks still queued (ButterKnife's click debounce resets itself in one) run before the
        // next test, which shares the static state
        shadowOf(Looper.getMainLooper()).idle();
        // LoginManager is process-wide: a user a test signed in would still be signed in in the
        // next test class, with a token the next API stand-in does not know
        LoginManager.getInstance().logout();
        server.stop();
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // Ten seconds in all before the test fails.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a condition met on the last pass still counts.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                // idle() runs only main-looper tasks; the pause gives background threads time to
                // finish and post back.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts an activity through its whole start-up, as the system would. */
    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // setup() runs create, start, post-create, resume and makes the window visible, in that
        // order.
        return controller.setup().get();
    }

    /** The next screen that the activity started, waiting for it. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so it is kept in the array the
        // first time it is not null.
        waitUntil("a started activity", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Clicks the view with this id in the latest dialog. */
    protected static void clickInDialog(int id) {
        // The dialog shown last; with no dialog open this is null and the test fails on the next
        // line.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog.findViewById(id);
        view.performClick();
        // Runs what the click posted, such as the dialog closing and the next screen starting,
        // before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the screen shows its loading overlay. */
    protected static boolean loading(Activity act) {
        return act.findViewById(com.quadavel.universal.R.id.base_loading_group).getVisibility() == View.VISIBLE;
    }
}
