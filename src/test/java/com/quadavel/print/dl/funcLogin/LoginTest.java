package com.quadavel.print.dl.funcLogin;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.quadavel.print.dl.AccountTestBase;
import com.quadavel.print.dl.LoginManager;
import com.quadavel.print.dl.MainAct;
import com.quadavel.print.dl.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sign-in jobs, each from the mine tab of the main screen while signed out: SMS code
 * (register, or sign in when already registered), password with its reset, the one-tap screen's
 * ways on, and WeChat with the binding of a phone number.
 */
public class LoginTest extends AccountTestBase {

    /**
     * The toast for a rejected code, on the SMS screen and on the bind screen.
     */
    private static final String BAD_CODE = "Wrong or expired verification code";

    @Test
    public void smsCodeRegistersAndSignsInWhenAlreadyRegistered() {
        MainAct main = mainScreen();
        Intent request = tapUser(main);
        SmsLoginAct sms = open(SmsLoginAct.class, request).get();
        // Not agreed yet: login asks first, and "agree" ticks the box.
        click(sms, R.id.login_enter);
        // "Agree" in the dialog ticks the agreement box on the screen underneath.
        clickInDialog(R.id.pop_dialog_confirm);
        assertTrue(((CheckBox) sms.findViewById(R.id.login_protocol_agree)).isChecked());
        // No phone: no code is asked for.
        click(sms, R.id.login_captcha_fetch);
        // Without a phone number the toast repeats the input's hint.
        assertEquals(hint(sms, R.id.login_account_input), toast());

        type(sms, R.id.login_account_input, PHONE);
        String code = fetchCode(sms, R.id.login_captcha_fetch, PHONE);
        type(sms, R.id.login_captcha_input, wrong(code));
        click(sms, R.id.login_enter);
        waitToast(BAD_CODE);
        // A rejected code creates no account on the server.
        assertNull(account(PHONE));
        type(sms, R.id.login_captcha_input, code);
        click(sms, R.id.login_enter);
        waitUntil("the registration", sms::isFinishing);
        // The mine tab shows the contact only once the finished screen's result reaches it.
        returnResult(main, request, sms);
        assertEquals(PHONE, text(main, R.id.mine_contact));
        String userId = String.valueOf(account(PHONE).get("id"));
        // Files are made under the server's id for the account.
        assertEquals(userId, LoginManager.getInstance().getCreateFileUserId());

        // Again after signing out: register answers "already registered" and the code signs in.
        LoginManager.getInstance().logout();
        request = tapUser(main);
        sms = open(SmsLoginAct.class, request).get();
        click(sms, R.id.login_protocol_agree);
        type(sms, R.id.login_account_input, PHONE);
        type(sms, R.id.login_captcha_input, fetchCode(sms, R.id.login_captcha_fetch, PHONE));
        click(sms, R.id.login_enter);
        waitUntil("the sign-in", sms::isFinishing);
        // The same id as before: the second run signs in to the existing account rather than
        // creating a new one.
        assertEquals(userId, LoginManager.getInstance().getCreateFileUserId());
        assertTrue(LoginManager.getInstance().getLoginToken() != null);
    }

    @Test
    public void passwordSignsInAfterTheForgotPasswordReset() {
        signUp(PHONE);
        LoginManager.getInstance().logout();
        MainAct main = mainScreen();
        Intent pwdRequest = switchLogin(main, tapUser(main), R.id.login_jump_pwd);
        assertScreen(PwdLoginAct.class, pwdRequest);
        PwdLoginAct pwd = open(PwdLoginAct.class, pwdRequest).get();
        type(pwd, R.id.login_account_input, PHONE);
        click(pwd, R.id.login_reset);
        Intent resetIntent = nextStarted(pwd);
        assertScreen(PwdResetAct.class, resetIntent);

        PwdResetAct reset = open(PwdResetAct.class, resetIntent).get();
        // The reset screen is given the phone number that was typed on the password screen.
        assertEquals(PHONE, text(reset, R.id.login_account_input));
        // No code typed: the screen names the missing field.
        type(reset, R.id.login_account_pwd, "secret1");
        click(reset, R.id.login_reset_enter);
        // A missing code is reported in the error line, not in a toast, and its text is the code
        // input's hint.
        assertEquals(hint(reset, R.id.login_captcha_input), text(reset, R.id.login_err_reason));
        String code = fetchCode(reset, R.id.login_captcha_fetch, PHONE);
        type(reset, R.id.login_captcha_input, code);
        click(reset, R.id.login_reset_enter);
        waitUntil("the reset", reset::isFinishing);
        assertEquals(reset.getString(R.string.reset_pwd_succ), toast());
        // The new password is the one stored on the server.
        assertEquals("secret1", account(PHONE).get("password"));

        // The password screen is still open beneath the finished reset screen.
        click(pwd, R.id.login_protocol_agree);
        type(pwd, R.id.login_account_pwd, "secret2");
        click(pwd, R.id.login_enter);
        waitToast("Wrong account or password");
        // A wrong password leaves the user signed out.
        assertFalse(LoginManager.getInstance().isLogin());
        type(pwd, R.id.login_account_pwd, "secret1");
        click(pwd, R.id.login_enter);
        waitUntil("the sign-in", pwd::isFinishing);
        returnResult(main, pwdRequest, pwd);
        assertEquals(PHONE, text(main, R.id.mine_contact));
    }

    @Test
    public void tapScreenAsksForTheAgreementAndLeadsOnToTheOtherWays() {
        MainAct main = mainScreen();
        Intent tapRequest = switchLogin(main, tapUser(main), R.id.login_jump_tap);
        assertScreen(TapLoginAct.class, tapRequest);
        TapLoginAct tap = open(TapLoginAct.class, tapRequest).get();
        CheckBox agree = tap.findViewById(R.id.login_protocol_agree);
        // Unticked, login asks: "cancel" leaves the box as it is, "agree" ticks it.
        click(tap, R.id.login_enter);
        // Cancelling leaves the box unticked.
        clickInDialog(R.id.pop_dialog_cancel);
        assertFalse(agree.isChecked());
        click(tap, R.id.login_enter);
        clickInDialog(R.id.pop_dialog_confirm);
        assertTrue(agree.isChecked());
        // Once the box is ticked, the login button is enabled.
        assertTrue(tap.findViewById(R.id.login_enter).isEnabled());

        // Tap -> password -> tap -> SMS, each switch handed back to the mine tab.
        Intent pwdRequest = switchLogin(main, tapRequest, tap, R.id.login_jump_pwd);
        assertScreen(PwdLoginAct.class, pwdRequest);
        tapRequest = switchLogin(main, pwdRequest, R.id.login_jump_tap);
        assertScreen(TapLoginAct.class, tapRequest);
        assertScreen(SmsLoginAct.class, switchLogin(main, tapRequest, R.id.login_jump_sms));
        assertFalse(LoginManager.getInstance().isLogin());
    }

    @Test
    public void weChatSignInBindsAPhoneFirstAndSignsInDirectlyAfter() {
        installWeChat("wx-open-1", "wx-union-1", "Wei");
        MainAct main = mainScreen();
        Intent smsRequest = tapUser(main);
        ActivityController<SmsLoginAct> sms = open(SmsLoginAct.class, smsRequest);
        // Cancelled in WeChat: the screen comes back without a code and takes its loading down.
        click(sms.get(), R.id.login_jump_wechat);
        assertTrue(loading(sms.get()));
        // Takes the WeChat launch off the queue, so the later nextStarted call returns the bind
        // screen.
        shadowOf(sms.get()).getNextStartedActivity();
        // Pausing and resuming stands for coming back from WeChat with no answer.
        sms.pause().resume();
        assertFalse(loading(sms.get()));
        signInWithWeChat(sms, R.id.login_jump_wechat);
        // Not bound yet: the bind screen opens with WeChat's answer.
        Intent bindRequest = nextStarted(sms.get());
        assertScreen(ThirdBindAct.class, bindRequest);
        ThirdBindAct bind = open(ThirdBindAct.class, bindRequest).get();
        click(bind, R.id.third_bind_captcha_fetch);
        assertEquals(hint(bind, R.id.third_bind_account_input), toast());
        type(bind, R.id.third_bind_account_input, PHONE);
        String code = fetchCode(bind, R.id.third_bind_captcha_fetch, PHONE);
        type(bind, R.id.third_bind_captcha_input, wrong(code));
        click(bind, R.id.third_bind_enter);
        waitToast(BAD_CODE);
        type(bind, R.id.third_bind_captcha_input, code);
        click(bind, R.id.third_bind_enter);
        waitUntil("the binding", bind::isFinishing);
        // Results go back in start order: bind to the SMS screen, then SMS to the mine tab.
        returnResult(sms.get(), bindRequest, bind);
        returnResult(main, smsRequest, sms.get());
        assertEquals(PHONE, text(main, R.id.mine_contact));
        assertEquals("wx-union-1", LoginManager.getInstance().getWechatUnionId());
        // Binding stores WeChat's open id on the phone's account.
        assertEquals("wx-open-1", account(PHONE).get("wechatOpenId"));

        // Bound: WeChat from the password screen signs in at once.
        LoginManager.getInstance().logout();
        Intent pwdRequest = switchLogin(main, tapUser(main), R.id.login_jump_pwd);
        ActivityController<PwdLoginAct> pwd = open(PwdLoginAct.class, pwdRequest);
        // Once bound, WeChat signs in without a bind screen.
        signInWithWeChat(pwd, R.id.login_jump_wechat);
        waitUntil("the sign-in", () -> pwd.get().isFinishing());
        assertEquals(PHONE, LoginManager.getInstance().getContact());
    }

    /**
     * On a login screen that the mine tab started, taps the button of another way: the screen hands
     * the choice back and the mine tab starts that screen, whose intent is returned.
     */
    private static Intent switchLogin(MainAct main, Intent request, Activity screen, int jumpId) {
        click(screen, jumpId);
        // The screen hands the chosen way back as its result; the mine tab then starts that
        // screen.
        returnResult(main, request, screen);
        return nextStarted(main);
    }

    /** The same from a screen opened here for the request. */
    private static Intent switchLogin(MainAct main, Intent request, int jumpId) {
        try {
            // The screen class is taken from the request itself, so any login screen can be opened
            // this way.
            Class<? extends Activity> type = Class.forName(request.getComponent().getClassName()).asSubclass(Activity.class);
            return switchLogin(main, request, open(type, request).get(), jumpId);
        } catch (ClassNotFoundException e) {
            // A request naming an unknown class fails the test.
            throw new AssertionError(e);
        }
    }
}
