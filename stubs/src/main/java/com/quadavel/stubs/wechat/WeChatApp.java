package com.quadavel.stubs.wechat;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.quadavel.stubs.api.ApiServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * Stand-in for the WeChat app (package com.tencent.mm), the side of the WeChat OpenSDK that is
 * not rebuilt here. It answers the app's sign-in and payment requests the way WeChat does: it
 * starts the app's package + ".wxapi.WXEntryActivity" (sign-in) or ".wxapi.WXPayEntryActivity"
 * (payment) with the SDK's message intent (MMessageActV2, sent as from com.tencent.mm) carrying
 * the answer in the SDK's Bundle form (BaseResp.toBundle), which the app's IWXAPI.handleIntent
 * reads back.
 * <p>
 * A sign-in answer carries a one-time code issued by the API stand-in
 * ({@link ApiServer#issueWechatCode}) for the WeChat user signed in here ({@link #signIn});
 * thirdParty/login exchanges it. With no user signed in, the sign-in is answered as cancelled. A
 * payment is answered with the code set by {@link #setPayAnswer}; it is "cancelled by the user"
 * unless a test sets another (whether an order counts as paid is the API stand-in's
 * {@link ApiServer#payOrder}).
 * <p>
 * For the SDK to take WeChat as installed (IWXAPI.isWXAppInstalled), the package manager must
 * know com.tencent.mm with WeChat's certificate: {@link #packageInfo()} builds that entry (a
 * Robolectric test installs it with its package manager shadow).
 */
public final class WeChatApp {

    public static final String PACKAGE = "com.tencent.mm";

    /** The SDK's key telling its handleIntent that the intent comes from WeChat. */
    private static final String TOKEN_KEY = "wx_token_key";
    private static final String TOKEN = "com.tencent.mm.openapi.token";

    /** WeChat's signing certificate, as the OpenSDK compares it (Signature.toCharsString). */
    private static final String CERTIFICATE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    private final ApiServer server;

    private String openId;
    private String unionId;
    private String nickName;
    private int payAnswer = BaseResp.ErrCode.ERR_USER_CANCEL;

    public WeChatApp(ApiServer server) {
        this.server = server;
    }

    /** The package entry of WeChat: package name, an application and WeChat's certificate. */
    public static PackageInfo packageInfo() {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.signatures = new Signature[]{new Signature(CERTIFICATE)};
        return info;
    }

    /** The WeChat user who confirms sign-ins from now on. */
    public void signIn(String openId, String unionId, String nickName) {
        this.openId = openId;
        this.unionId = unionId;
        this.nickName = nickName;
    }

    /** Signs the WeChat user out; sign-ins are then answered as cancelled. */
    public void signOut() {
        signIn(null, null, null);
    }

    /** The answer to payments: BaseResp.ErrCode.ERR_OK (paid), ERR_USER_CANCEL, ERR_COMM... */
    public void setPayAnswer(int errCode) {
        this.payAnswer = errCode;
    }

    /** True for an intent the SDK sends to WeChat (IWXAPI.sendReq). */
    public static boolean isRequest(Intent intent) {
        return intent != null && intent.getComponent() != null
                && PACKAGE.equals(intent.getComponent().getPackageName());
    }

    /**
     * Answers one request intent the app's SDK sent to WeChat: a sign-in (SendAuth.Req) or a
     * payment (PayReq). Returns false for other requests or when the answer could not be sent.
     */
    public boolean answer(Context context, Intent request) {
        if (!isRequest(request) || request.getExtras() == null) {
            return false;
        }
        Bundle extras = request.getExtras();
        String appPackage = extras.getString("_mmessage_appPackage");
        int type = extras.getInt("_wxapi_command_type", 0);
        if (type == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Req req = new SendAuth.Req(extras);
            return answerAuth(context, appPackage, req.state, req.transaction);
        }
        if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            PayReq req = new PayReq();
            req.fromBundle(extras);
            return answerPay(context, appPackage, req.prepayId, req.extData, req.transaction);
        }
        return false;
    }

    /**
     * Answers a sign-in of the app appPackage: with a fresh code for the signed-in WeChat user, or
     * as cancelled when nobody is signed in.
     */
    public boolean answerAuth(Context context, String appPackage, String state, String transaction) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.state = state;
        resp.transaction = transaction;
        // With nobody signed in, this stub answers cancelled at once, where WeChat itself would
        // first ask for a WeChat login.
        if (openId == null) {
            resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        } else {
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            resp.code = server.issueWechatCode(openId, unionId, nickName);
            resp.openId = openId;
        }
        return deliver(context, appPackage, ".wxapi.WXEntryActivity", resp);
    }

    /** Answers a payment of the app appPackage with the set pay answer. */
    public boolean answerPay(Context context, String appPackage, String prepayId, String extData, String transaction) {
        PayResp resp = new PayResp();
        // The prepayId is echoed back unchecked and no payment screen is shown. The answer is
        // always payAnswer, where WeChat itself checks the order and lets the user pay or back
        // out.
        resp.errCode = payAnswer;
        resp.prepayId = prepayId;
        resp.extData = extData;
        resp.transaction = transaction;
        return deliver(context, appPackage, ".wxapi.WXPayEntryActivity", resp);
    }

    /**
     * Starts the app's entry activity with the answer, through the SDK's message channel and as
     * sent by WeChat's package, so the checksum and sender match what handleIntent checks.
     */
    private boolean deliver(Context context, String appPackage, String entryClass, BaseResp resp) {
        if (appPackage == null || appPackage.isEmpty()) {
            return false;
        }
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(TOKEN_KEY, TOKEN);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = appPackage;
        args.targetClassName = appPackage + entryClass;
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        Context fromWeChat = new ContextWrapper(context) {
            @Override
            public String getPackageName() {
                return PACKAGE;
            }
        };
        return MMessageActV2.send(fromWeChat, args);
    }
}
