package com.quadavel.print.dl.web;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.quadavel.print.dl.AccountTestBase;
import com.quadavel.print.dl.MainAct;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.api.ApiInvoker;
import com.quadavel.print.dl.funcLogin.SmsLoginAct;
import com.quadavel.print.dl.wxapi.WXPayEntryActivity;
import com.quadavel.stubs.api.StandInState;
import com.quadavel.universal.Const;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web pages: the agreement and privacy links of the login screen (WebNormalAct), and the
 * member page of the mine tab (WebFullAct), whose JS bridge asks for a WeChat payment and is told
 * WeChat's answer.
 */
public class WebPageTest extends AccountTestBase {

    @Test
    public void loginLinksOpenTheAgreementPagesAndTheMemberPageIsToldThePayResult() throws Exception {
        MainAct main = mainScreen();
        SmsLoginAct sms = open(SmsLoginAct.class, tapUser(main)).get();
        TextView links = sms.findViewById(R.id.login_protocol_span);
        // The first span is the user agreement and the second the privacy policy; both must be
        // present.
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        spans[0].onClick(links);
        assertPage(sms, "User agreement", "agreement.html");
        spans[1].onClick(links);
        assertPage(sms, "Privacy policy", "privacy.html");

        String token = signUp(PHONE);
        click(main, R.id.bar_item_home);
        click(main, R.id.bar_item_mine);
        assertEquals(main.getString(R.string.text_vip_pay), text(main, R.id.mine_vip_pay));
        click(main, R.id.mine_vip_pay);
        Intent request = nextStarted(main);
        assertScreen(WebFullAct.class, request);
        // The member page is loaded for the signed-up account: its path carries the token signUp
        // returned.
        assertTrue(request.getStringExtra("EXTRA_DATA"), request.getStringExtra("EXTRA_DATA").contains(Const.PATH.FUNC_VIP + "?token=" + token));
        ActivityController<WebFullAct> member = open(WebFullAct.class, request);
        WebView page = member.get().findViewById(R.id.web_browser);

        // WeChat is installed before the page asks to pay, since each payment answer goes through
        // it.
        installWeChat("wx-open-3", "wx-union-3", "Wei");
        // The page asks to pay a membership order: the stand-in makes the order and its prepay id.
        pageCalls(page, "LabelMate.purchasingDetail", "{\"data\":{\"pageEnum\":\"member\",\"orderNo\":\"VIP-1\"}}");
        // The order is made off the test thread; its prepay id stays null until the server holds
        // the order.
        waitUntil("the order", () -> StandInState.prepayId(server, "VIP-1") != null);
        // WeChat's answers reach the page: cancelled (membership stays unpaid), then paid.
        payAnswer(page, "VIP-1", Const.WIDGET.STATUS_WECHAT_PAY_CANCEL);
        // A cancelled payment leaves the membership at level 0.
        assertEquals(0, ok(ApiInvoker.getInstance().fetchCloudVipPart()).getVipInfo().getBaseInfo().getLevelNo());
        // The server marks the order paid before WeChat's success reaches the page, so the level
        // read later sees it.
        assertTrue(server.payOrder("VIP-1"));
        // Set before payAnswer, so WXPayEntryActivity hands on success rather than the earlier
        // answer.
        weChat.setPayAnswer(BaseResp.ErrCode.ERR_OK);
        payAnswer(page, "VIP-1", Const.WIDGET.STATUS_WECHAT_PAY_SUCC);
        // Asked to pay the same order again, the server's refusal shows.
        pageCalls(page, "LabelMate.purchasingDetail", "{\"data\":{\"pageEnum\":\"member\",\"orderNo\":\"VIP-1\"}}");
        waitToast("This order is already paid");

        // The page closes itself; the mine tab reads the new level.
        pageCalls(page, "LabelMate.onWebPageFinish", "{\"data\":null}");
        // The page's result goes back to the main screen before WebFullAct is destroyed; that is
        // what makes the mine tab read the level again.
        returnResult(main, request, member.get());
        member.pause().stop().destroy();
        // The level is fetched off the test thread, so this waits instead of asserting at once.
        waitUntil("the member level", () -> main.getString(R.string.text_vip_lv1).equals(text(main, R.id.mine_vip_level)));
        assertEquals(main.getString(R.string.text_vip_renew), text(main, R.id.mine_vip_pay));
    }

    /** The link opened the stand-in's page in WebNormalAct under its title; the page closes through the bridge. */
    private void assertPage(SmsLoginAct sms, String title, String name) throws Exception {
        Intent intent = nextStarted(sms);
        assertScreen(WebNormalAct.class, intent);
        ActivityController<WebNormalAct> controller = open(WebNormalAct.class, intent);
        WebNormalAct act = controller.get();
        assertEquals(title, act.getTitle().toString());
        WebView page = act.findViewById(R.id.web_browser);
        String url = shadowOf(page).getLastLoadedUrl();
        // The page comes from the server's pages path, not its api path, with the page name
        // followed by its query.
        assertTrue(url, url.startsWith(server.baseUrl().replace("api/", "pages/" + name + "?")));
        // The page is fetched for real to check the title shown matches the document served.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>" + title + "</h1>"));
        }
        pageCalls(page, "LabelMate.onWebPageFinish", "{\"data\":null}");
        // The bridge's finish call closes the activity itself.
        assertTrue(act.isFinishing());
        controller.pause().stop().destroy();
    }

    /** A call the page makes through the bridge that CustomWebView sets up (window._dsbridge.call). */
    private static void pageCalls(WebView page, String method, String argJson) throws Exception {
        Object bridge = shadowOf(page).getJavascriptInterface("_dsbridge");
        // setAccessible lets the call through even when the bridge's class is not public.
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        call.invoke(bridge, method, argJson);
        // Runs what the bridge posted to the main looper before the test goes on.
        idle();
    }

    /**
     * WeChat answers the order's payment through WXPayEntryActivity, and the page is handed the
     * status through its getPayStatus handler.
     */
    private void payAnswer(WebView page, String orderNo, int status) {
        // The prepay id must already exist, so this is only called after the order was seen on the
        // server.
        assertTrue(weChat.answerPay(app(), app().getPackageName(), StandInState.prepayId(server, orderNo), null, null));
        // WeChat's answer starts WXPayEntryActivity; setup drives it through its start so it
        // passes the status on.
        Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
        idle();
        // The status reaches the page as the one argument of a getPayStatus call, written as a
        // JSON array.
        String script = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("window._handleMessageFromNative(") && script.contains("getPayStatus")
                && script.contains("[" + status + "]"));
    }
}
