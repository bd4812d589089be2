package com.quadavel.print.dl.funcArt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.quadavel.print.dl.AppTestBase;
import com.quadavel.print.dl.LoginManager;
import com.quadavel.print.dl.Navigator;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.api.ApiInvoker;
import com.quadavel.print.dl.api.UserInfo;
import com.quadavel.print.dl.article.ArtWindowView;
import com.quadavel.print.dl.article.pojo.ArtEditSet;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import io.reactivex.Observable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the label editor tests: a user signed in as the SMS login does, screens started
 * from the intents the app builds and closed after the test, clicks, and results handed back.
 */
abstract class ArtTestBase extends AppTestBase {

    static final String PHONE = "13800005678";

    /**
     * Every screen opened by open(), in opening order, so closeAll can shut them down newest
     * first.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @After
    public void closeAll() {
        // Posted work runs first so that it does not land on a screen that has already been
        // destroyed.
        shadowOf(Looper.getMainLooper()).idle();
        // Newest first, as a back stack unwinds. Screens that have already finished and been
        // destroyed are skipped, since destroying them twice would fail.
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).get().isDestroyed()) {
                screens.get(i).pause().stop().destroy();
            }
        }
        // LoginManager is process-wide: no user is left for the next test.
        LoginManager.getInstance().logout();
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, letting its clock move on (posted delays), until the condition holds. */
    static void settle(String what, BooleanSupplier condition) {
        // A wall-clock limit of 15 seconds. Each idleFor pass moves the looper clock 100 ms, so
        // delayed posts fire. The 5 ms sleep gives other threads time to answer.
        long end = System.currentTimeMillis() + 15_000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static <T> T await(Observable<T> call) {
        AtomicReference<T> item = new AtomicReference<>();
        // An error from the call fails the test rather than timing out.
        call.subscribe(item::set, e -> {
            throw new AssertionError(e);
        });
        // Returns once any item has arrived. The call is expected to emit a non-null answer.
        waitUntil("an API answer", () -> item.get() != null);
        return item.get();
    }

    /** Signs a new account in as the SMS login does; a member when the stand-in is told so. */
    void signIn(boolean member) {
        // The captcha is requested first so that the server holds a code for PHONE when smsCode
        // reads it.
        await(ApiInvoker.getInstance().fetchCaptcha(PHONE, "86"));
        String token = await(ApiInvoker.getInstance().submitSmsRegister(PHONE, server.smsCode(PHONE), null)).getData();
        UserInfo user = await(ApiInvoker.getInstance().fetchUserInfo(token)).getData();
        // login stores this user object, so the token is attached before the user is handed over.
        user.setToken(token);
        LoginManager.getInstance().login(user, true);
        // This is set on the server after the user was fetched, so the user given to login is not
        // made a member by this call.
        if (member) {
            server.setVip(PHONE, true);
        }
    }

    /** Clicks; the bound clicks debounce through a task on the main looper, which runs here. */
    static void click(View view) {
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity act, int id) {
        click(act.findViewById(id));
    }

    /** Starts a screen through its whole start-up and closes it at the end of the test. */
    <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs create, start, resume and visible. The controller is kept so closeAll can
        // end it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The editor on a new label, started as Navigator.Art.toEditAct starts it (scene 0). */
    ArtEditAct newLabel(String name, int width, int height) {
        ArtEditSet set = new ArtEditSet();
        set.labelName = name;
        set.labelWidth = width;
        set.labelHeight = height;
        set.labelColumns = 1;
        // A bare caller whose next started intent is exactly the one Navigator built.
        Activity caller = Robolectric.setupActivity(Activity.class);
        Navigator.Art.toEditAct(caller, set);
        ArtEditAct edit = open(ArtEditAct.class, nextStarted(caller));
        // The editor builds its panels after start-up, so the looper runs until the add-text panel
        // exists.
        settle("the editor", () -> edit.findViewById(R.id.art_panel_add_text) != null);
        return edit;
    }

    static ArtWindowView window(Activity edit) {
        return edit.findViewById(R.id.art_root);
    }

    /** The next screen started for a result (Robolectric lists plain starts there too: skipped). */
    static ShadowActivity.IntentForResult startedForResult(Activity activity) {
        AtomicReference<ShadowActivity.IntentForResult> next = new AtomicReference<>();
        settle("a screen started for a result", () -> {
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            // Plain starts show up here with a request code of -1 and are dropped.
            if (started != null && started.requestCode >= 0) {
                next.set(started);
            }
            return next.get() != null;
        });
        return next.get();
    }

    /** The finished screen's result goes back to the screen that asked, as the system delivers it. */
    static void giveBack(Activity caller, ShadowActivity.IntentForResult request, Activity finished) {
        // The result is read from the finished screen, so it must already have called finish.
        assertTrue(finished + " finished", finished.isFinishing());
        shadowOf(caller).receiveResult(request.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
