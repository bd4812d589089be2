package com.quadavel.print.dl.api;

import com.google.gson.internal.LinkedTreeMap;
import com.quadavel.print.dl.App;
import com.quadavel.print.dl.AppTestBase;
import com.quadavel.print.dl.LoginManager;
import com.quadavel.universal.util.AppUtil;

import org.junit.After;
import org.junit.Test;

import io.reactivex.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The API client (ApiInvoker over Retrofit, CustomConvertFactory and PublicParamInterceptor)
 * against the API stand-in, called the way the login screens call it.
 */
public class ApiInvokerTest extends AppTestBase {

    private static final String PHONE = "13800138000";

    @After
    public void signOut() {
        // LoginManager is a process-wide singleton: leave no user behind for the next test.
        LoginManager.getInstance().logout();
    }

    @Test
    public void registersBySmsCodeSignsInAndReadsTheUserBack() {
        ApiInvoker api = ApiInvoker.getInstance();
        String token = registerAndSignIn(PHONE);
        assertEquals(PHONE, LoginManager.getInstance().getContact());
        assertEquals(token, LoginManager.getInstance().getLoginToken());
        assertNotNull(LoginManager.getInstance().getMacCode());
        int id = call(api.fetchUserInfo(token)).getData().getId();

        // Password sign-in, after setting a password with a fresh code (the reset screen's calls).
        call(api.fetchCaptcha(PHONE, null));
        assertEquals(100, call(api.submitResetPwd(PHONE, server.smsCode(PHONE), "secret1")).getCode());
        BaseResp<String> byPwd = call(api.submitPwdLogin(PHONE, "secret1"));
        assertEquals(100, byPwd.getCode());
        assertNotEquals(token, byPwd.getData());
        assertEquals(id, call(api.fetchUserInfo(byPwd.getData())).getData().getId());

        // Code sign-in.
        call(api.fetchCaptcha(PHONE, null));
        BaseResp<String> byCode = call(api.submitSmsLogin(PHONE, server.smsCode(PHONE), partner()));
        assertEquals(100, byCode.getCode());
        assertEquals(id, call(api.fetchUserInfo(byCode.getData())).getData().getId());
    }

    @Test
    public void failureCodeReachesTheCallerWithTheServersMessage() {
        ApiInvoker api = ApiInvoker.getInstance();
        call(api.fetchCaptcha(PHONE, null));
        String wrong = server.smsCode(PHONE).equals("000000") ? "111111" : "000000";
        // The callers read a failure from the answer itself (code != 100, toast the message), so
        // it must arrive through onNext, not as a stream error.
        BaseResp<String> resp = call(api.submitSmsRegister(PHONE, wrong, partner()));
        assertEquals(1003, resp.getCode());
        assertEquals("Wrong or expired verification code", resp.getMessage());
        assertNull(resp.getData());
    }

    @Test
    public void signedInUsersTokenGoesWithEveryCallUnlessTheCallSetsOne() {
        ApiInvoker api = ApiInvoker.getInstance();
        String tokenA = registerAndSignIn(PHONE);
        // updateNick names no token: the interceptor adds the signed-in user's.
        assertEquals(100, call(api.updateNick("Ada")).getCode());
        assertEquals("Ada", call(api.fetchUserInfo(tokenA)).getData().getNickName());

        // fetchUserInfo's own header wins over the signed-in user's token.
        String other = "13900139000";
        call(api.fetchCaptcha(other, null));
        String tokenB = call(api.submitSmsRegister(other, server.smsCode(other), partner())).getData();
        assertEquals(other, call(api.fetchUserInfo(tokenB)).getData().getContact());

        // After sign-out no token is sent any more.
        LoginManager.getInstance().logout();
        assertEquals(1001, call(api.updateNick("Bob")).getCode());
        assertEquals("Ada", call(api.fetchUserInfo(tokenA)).getData().getNickName());
    }

    /**
     * Registers by SMS code and keeps the user as SmsLoginAct does: token from data, macCode from
     * the attachment, the profile from fetchUserInfo, then LoginManager.login.
     */
    private String registerAndSignIn(String phone) {
        ApiInvoker api = ApiInvoker.getInstance();
        assertEquals(100, call(api.fetchCaptcha(phone, null)).getCode());
        String code = server.smsCode(phone);
        assertNotNull("the stand-in sent a code", code);
        BaseResp<String> reg = call(api.submitSmsRegister(phone, code, partner()));
        assertEquals(100, reg.getCode());
        String macCode = ((LinkedTreeMap<?, ?>) reg.getAttachment()).get("macCode").toString();
        BaseResp<UserInfo> info = call(api.fetchUserInfo(reg.getData()));
        assertEquals(100, info.getCode());
        UserInfo user = info.getData();
        assertEquals(phone, user.getContact());
        user.setMacCode(macCode);
        user.setToken(reg.getData());
        LoginManager.getInstance().login(user, true);
        assertTrue(LoginManager.getInstance().isLogin());
        return reg.getData();
    }

    private static String partner() {
        return AppUtil.getPartner(App.getInstance());
    }

    /** Subscribes as the screens do and waits for the answer delivered on the main thread. */
    @SuppressWarnings("unchecked")
    private static <T> T call(Observable<T> observable) {
        Object[] out = new Object[2];
        observable.subscribe(r -> out[0] = r, e -> out[1] = e);
        waitUntil("the API answer", () -> out[0] != null || out[1] != null);
        if (out[1] != null) {
            throw new AssertionError("API call failed", (Throwable) out[1]);
        }
        return (T) out[0];
    }
}
