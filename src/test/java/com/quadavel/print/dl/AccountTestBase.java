package com.quadavel.print.dl;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quadavel.print.dl.api.ApiInvoker;
import com.quadavel.print.dl.api.BaseResp;
import com.quadavel.print.dl.api.UserInfo;
import com.quadavel.print.dl.wxapi.WXEntryActivity;
import com.quadavel.stubs.api.StandInState;
import com.quadavel.stubs.wechat.WeChatApp;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the account tests: the main screen and its mine tab (the way to the login
 * screens and the user centre), typing and clicking, verification codes from the API stand-in,
 * results handed back to the screen that asked, and the WeChat stand-in's sign-in answers.
 */
public abstract class AccountTestBase extends AppTestBase {

    /**
     * A fixed number shared by the account tests.
     */
    public static final String PHONE = "13800001234";

    protected WeChatApp weChat;

    @After
    public void signOut() {
        // LoginManager is process-wide: leave no user behind for the next test.
        LoginManager.getInstance().logout();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void idle() {
        // Runs everything already posted to the main looper, without moving the clock on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts a screen through its whole start-up and keeps its controller (to pause and resume it). */
    protected static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // setup takes the screen through create, start, post-create, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    /** The main screen, started as Navigator.Main.toMainAct starts it. */
    protected static MainAct mainScreen() {
        return open(MainAct.class, new Intent(app(), MainAct.class)).get();
    }

    /** Opens the mine tab and taps the user row: the login screen or the user centre it starts. */
    protected static Intent tapUser(MainAct main) {
        click(main.findViewById(R.id.bar_item_mine));
        click(main.findViewById(R.id.mine_user_group));
        return nextStarted(main);
    }

    /** Clicks and lets the main looper run what the click posted (the bindings debounce clicks). */
    protected static void click(View view) {
        assertNotNull(view);
        view.performClick();
        idle();
    }

    protected static void click(Activity act, int id) {
        click(act.findViewById(id));
    }

    protected static void type(Activity act, int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
        idle();
    }

    protected static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    protected static String hint(Activity act, int id) {
        return ((EditText) act.findViewById(id)).getHint().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitToast(String text) {
        waitUntil("the toast " + text, () -> text.equals(toast()));
    }

    /** Taps a screen's "get code" button and returns the code the stand-in sent to the contact. */
    protected String fetchCode(Activity act, int fetchId, String contact) {
        // The earlier code is remembered, so one left from an earlier request is not taken as the
        // new one.
        String old = server.smsCode(contact);
        assertTrue("the code button is ready", act.findViewById(fetchId).isEnabled());
        click(act, fetchId);
        waitUntil("a code for " + contact, () -> server.smsCode(contact) != null && !server.smsCode(contact).equals(old));
        return server.smsCode(contact);
    }

    /** Lets the minute pass after which a screen offers to send another code. */
    protected static void waitOutCountdown() {
        // idleFor moves the looper clock. 61 seconds is one past the minute, so the countdown has
        // surely ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    }

    /** A code that is not the one sent. */
    protected static String wrong(String code) {
        // Always differs from the code given. It is 000000 unless the code is 000000, in which
        // case it is 111111.
        return "000000".equals(code) ? "111111" : "000000";
    }

    /** The account as the stand-in keeps it (null when it has none). */
    protected Map<String, Object> account(String contact) {
        return StandInState.user(server, contact);
    }

    /**
     * A screen started for a result has finished: its result goes back to the screen that started
     * it, as the system delivers it.
     */
    protected static void returnResult(Activity caller, Intent request, Activity finished) {
        assertTrue(finished + " finished", finished.isFinishing());
        // Robolectric does not deliver results by itself. receiveResult matches the result to the
        // request intent the caller started with.
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    protected static void assertScreen(Class<?> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    /** Registers an account and signs in through the calls SmsLoginAct makes; returns the token. */
    protected String signUp(String phone) {
        await(ApiInvoker.getInstance().fetchCaptcha(phone, null));
        String token = await(ApiInvoker.getInstance().submitSmsRegister(phone, server.smsCode(phone), null)).getData();
        UserInfo user = await(ApiInvoker.getInstance().fetchUserInfo(token)).getData();
        user.setToken(token);
        LoginManager.getInstance().login(user, true);
        return token;
    }

    /** The first item of an API call, delivered on the main looper. */
    protected static <T> T await(Observable<T> call) {
        // The call may deliver on another thread, so the item is held in an atomic reference.
        AtomicReference<T> item = new AtomicReference<>();
        call.subscribe(item::set, e -> {
            throw new AssertionError(e);
        });
        // Waits until an item has been set; an error fails the test through the AssertionError.
        waitUntil("an API answer", () -> item.get() != null);
        return item.get();
    }

    protected static <T> T ok(Observable<BaseResp<T>> call) {
        BaseResp<T> resp = await(call);
        // ok requires response code 100. The server's message becomes the failure text.
        assertEquals(resp.getMessage(), 100, resp.getCode());
        return resp.getData();
    }

    /** WeChat on the phone, with this WeChat user signed in to it. */
    protected void installWeChat(String openId, String unionId, String nick) {
        // Installing the package lets the package manager report WeChat as present.
        shadowOf(app().getPackageManager()).installPackage(WeChatApp.packageInfo());
        weChat = new WeChatApp(server);
        weChat.signIn(openId, unionId, nick);
    }

    /**
     * Taps a screen's WeChat button; the WeChat stand-in answers the sign-in request through
     * WXEntryActivity, and the screen comes back to the front, where it reads the code.
     */
    protected void signInWithWeChat(ActivityController<? extends Activity> screen, int buttonId) {
        click(screen.get(), buttonId);
        Intent request = shadowOf(screen.get()).getNextStartedActivity();
        // answer returns false when the started intent is not a request WeChat would take.
        assertTrue("a request to WeChat: " + request, weChat.answer(app(), request));
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
        // Pausing and resuming brings the screen back to the front, as it would after returning
        // from WeChat.
        screen.pause().resume();
        idle();
    }
}
