package com.quadavel.stubs.api;

import static com.quadavel.stubs.api.ApiData.obj;
import static com.quadavel.stubs.api.ApiServer.fail;
import static com.quadavel.stubs.api.ApiServer.needLogin;
import static com.quadavel.stubs.api.ApiServer.ok;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Accounts of the API stand-in: SMS codes, sign-in (code, password, WeChat), profile, account
 * changes, membership and its payment orders, feedback, agreement pages, releases and the visit
 * counter.
 */
final class AccountApi {

    /** Member functions the app checks (VipLimit), with the words the server shows for them. */
    private static final String[][] FUNCS = {
            {"app_func_15", "Price labels"}, {"app_func_16", "Live date"}, {"app_func_17", "Hex serial numbers"},
            {"app_func_18", "Arc text"}, {"app_func_21", "Quick print"}, {"app_func_22", "PDF printing"},
            {"app_func_23", "Photo printing"}, {"app_func_24", "Fill printing"}, {"app_func_25", "Print history"},
            {"app_func_26", "Label from photo"}, {"app_content_2", "Member icons"}, {"app_content_3", "Member fonts"}
    };
    private static final int FREE_FILES = 100, VIP_FILES = 1000;

    private final ApiServer s;

    AccountApi(ApiServer server) {
        this.s = server;
    }

    void register(Map<String, ApiServer.Handler> r) {
        r.put("v1/auth/fetchCode.json", this::fetchCode);
        r.put("v1/auth/register.json", this::register);
        r.put("v1/auth/codeLogin.json", this::codeLogin);
        r.put("v1/auth/passwordLogin.json", this::passwordLogin);
        r.put("v1/auth/changePassword.json", this::changePassword);
        r.put("v1/auth/thirdParty/login.json", this::thirdLogin);
        r.put("v1/auth/thirdParty/register.json", this::thirdBind);
        r.put("v1/auth/unbindAccount.json", this::unbind);
        r.put("v1/auth/deleteAccount.json", this::deleteAccount);
        r.put("v1/auth/batchUpdatePhoneNumbers.json", this::rebindPhone);
        r.put("v1/user/fetchUserInfo.json", q -> q.user == null ? needLogin() : ok(q.user.json()));
        r.put("v1/user/updateProfile.json", this::updateProfile);
        r.put("v1/user/feedback/submit.json", this::feedback);
        r.put("v1/user/company/basicInfo.json", q -> q.user == null ? needLogin()
                : ok(obj("partnerCode", q.user.partner)));
        r.put("v1/expansion/config/fetchTotalInfo.json", q -> q.user == null ? needLogin() : ok(cloudInfo(q.user)));
        r.put("v1/moduleConfigs/overview.json", q -> ok(obj("vipInfo", vipInfo(q.user))));
        r.put("v1/protocols/list.json", this::protocol);
        r.put("v1/versionControl/latestRelease.json", this::latestRelease);
        r.put("v1/app/vip/payment/wechatApp.json", q -> pay(q, "vip"));
        r.put("v1/app/expansion/payment/wechatApp.json", q -> pay(q, "space"));
        r.put("v1/tracking/load/behaviorCounts.json", q -> {
            String day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
            s.dailyVisitors.add(day + "/" + (q.user != null ? "u" + q.user.id : "d" + q.s("deviceModel")));
            return ok(null);
        });
    }

    ApiData.User userByContact(String contact) {
        for (ApiData.User u : s.users.values()) {
            if (u.contact != null && u.contact.equals(contact)) {
                return u;
            }
        }
        return null;
    }

    private ApiData.User userByOpenId(String openId) {
        for (ApiData.User u : s.users.values()) {
            if (openId != null && openId.equals(u.wechatOpenId)) {
                return u;
            }
        }
        return null;
    }

    private boolean codeMatches(String contact, String code) {
        return code != null && contact != null && code.equals(s.smsCodes.get(contact));
    }

    private ApiData.User createUser(String contact, String partner) {
        ApiData.User u = new ApiData.User();
        u.id = s.nextId();
        u.contact = contact;
        u.partner = partner;
        u.macCode = s.hex(8);
        u.nickName = "User" + contact.substring(Math.max(0, contact.length() - 4));
        s.users.put(u.id, u);
        return u;
    }

    /** Signs the user in: a new token in data, the machine code in the attachment. */
    private ApiServer.Resp signIn(ApiData.User u, int code, String message) {
        String token = s.hex(16);
        s.tokens.put(token, u.id);
        return new ApiServer.Resp(code, message, token, obj("macCode", u.macCode));
    }

    private ApiServer.Resp fetchCode(ApiServer.Req q) {
        String contact = q.s("phone");
        if (contact == null || contact.trim().isEmpty()) {
            return fail(1002, "Enter a phone number or e-mail address");
        }
        String code = String.format(Locale.ENGLISH, "%06d", s.random.nextInt(1000000));
        s.smsCodes.put(contact, code);
        ApiServer.log("verification code for " + contact + ": " + code);
        return ok(null, "Verification code sent");
    }

    private ApiServer.Resp register(ApiServer.Req q) {
        String phone = q.s("phone");
        if (!codeMatches(phone, q.s("smsCode"))) {
            return fail(1003, "Wrong or expired verification code");
        }
        if (userByContact(phone) != null) {
            // The code stays valid: the app signs in with it next.
            return fail(1014, "This account is already registered");
        }
        s.smsCodes.remove(phone);
        return signIn(createUser(phone, q.s("code")), 100, "Registered");
    }

    private ApiServer.Resp codeLogin(ApiServer.Req q) {
        String phone = q.s("phone");
        if (!codeMatches(phone, q.s("smsCode"))) {
            return fail(1003, "Wrong or expired verification code");
        }
        ApiData.User u = userByContact(phone);
        if (u == null) {
            return fail(1015, "This account is not registered");
        }
        s.smsCodes.remove(phone);
        return signIn(u, 100, "Signed in");
    }

    private ApiServer.Resp passwordLogin(ApiServer.Req q) {
        ApiData.User u = userByContact(q.s("phone"));
        if (u == null || u.password == null || !u.password.equals(q.s("password"))) {
            return fail(1005, "Wrong account or password");
        }
        return signIn(u, 100, "Signed in");
    }

    private ApiServer.Resp changePassword(ApiServer.Req q) {
        String phone = q.s("phone"), pwd = q.s("newPassword");
        if (pwd == null || pwd.isEmpty()) {
            return fail(1006, "Enter a new password");
        }
        if (!pwd.equals(q.s("confPassword"))) {
            return fail(1007, "The passwords do not match");
        }
        ApiData.User u = userByContact(phone);
        if (u == null) {
            return fail(1015, "This account is not registered");
        }
        if (!codeMatches(phone, q.s("smsCode"))) {
            return fail(1003, "Wrong or expired verification code");
        }
        s.smsCodes.remove(phone);
        u.password = pwd;
        return ok(null, "Password changed");
    }

    /** 1020: a user is bound to this WeChat account (signed in); 1021: none yet, bind one. */
    private ApiServer.Resp thirdLogin(ApiServer.Req q) {
        ApiData.WechatGrant grant = s.wechatCodes.get(q.s("thirdCode"));
        if (grant == null || grant.state != ApiData.WechatGrant.ISSUED) {
            return fail(1022, "Invalid or used WeChat code");
        }
        grant.state = ApiData.WechatGrant.EXCHANGED;
        ApiData.User u = userByOpenId(grant.openId);
        if (u != null) {
            return signIn(u, 1020, "Signed in with WeChat");
        }
        return new ApiServer.Resp(1021, "This WeChat account is not bound yet", null,
                obj("wehcatAppUserOpenid", grant.openId));
    }

    /** Binds the WeChat account of an exchanged code to the account of a verified phone number. */
    private ApiServer.Resp thirdBind(ApiServer.Req q) {
        ApiData.WechatGrant grant = s.wechatCodes.get(q.s("thirdCode"));
        if (grant == null || grant.state != ApiData.WechatGrant.EXCHANGED
                || !grant.openId.equals(q.s("wehcatAppUserOpenid"))) {
            return fail(1022, "Invalid or used WeChat code");
        }
        if (userByOpenId(grant.openId) != null) {
            return fail(1023, "This WeChat account is already bound");
        }
        String phone = q.s("phone");
        if (!codeMatches(phone, q.s("smsCode"))) {
            return fail(1003, "Wrong or expired verification code");
        }
        ApiData.User u = userByContact(phone);
        if (u != null && u.wechatOpenId != null) {
            return fail(1024, "This account is bound to another WeChat account");
        }
        s.smsCodes.remove(phone);
        if (u == null) {
            u = createUser(phone, q.s("code"));
        }
        u.wechatOpenId = grant.openId;
        u.wechatUnionId = grant.unionId;
        u.wechatNickName = grant.nickName;
        grant.state = ApiData.WechatGrant.USED;
        return signIn(u, 100, "WeChat account bound");
    }

    private ApiServer.Resp unbind(ApiServer.Req q) {
        ApiData.User u = q.user;
        if (u == null) {
            return needLogin();
        }
        if (u.wechatOpenId == null) {
            return fail(1025, "No WeChat account is bound");
        }
        u.wechatOpenId = u.wechatUnionId = u.wechatNickName = u.wechatHeadImageUrl = null;
        return ok(null, "WeChat account unbound");
    }

    private ApiServer.Resp deleteAccount(ApiServer.Req q) {
        ApiData.User u = q.user;
        if (u == null) {
            return needLogin();
        }
        if (!u.contact.equals(q.s("phone"))) {
            return fail(1026, "This is not the account's phone number");
        }
        if (!codeMatches(u.contact, q.s("smsCode"))) {
            return fail(1003, "Wrong or expired verification code");
        }
        s.smsCodes.remove(u.contact);
        s.users.remove(u.id);
        s.tokens.values().removeIf(id -> id == u.id);
        s.cloud.removeUserData(u.id);
        return ok(null, "Account deleted");
    }

    private ApiServer.Resp rebindPhone(ApiServer.Req q) {
        ApiData.User u = q.user;
        if (u == null) {
            return needLogin();
        }
        String phone = q.s("phone");
        ApiData.User other = userByContact(phone);
        if (other != null && other != u) {
            return fail(1014, "This account is already registered");
        }
        if (!codeMatches(phone, q.s("smsCode"))) {
            return fail(1003, "Wrong or expired verification code");
        }
        s.smsCodes.remove(phone);
        u.contact = phone;
        return ok(phone, "Phone number changed");
    }

    private ApiServer.Resp updateProfile(ApiServer.Req q) {
        ApiData.User u = q.user;
        if (u == null) {
            return needLogin();
        }
        if (q.s("nickName") != null) {
            if (q.s("nickName").trim().isEmpty()) {
                return fail(1010, "Enter a nickname");
            }
            u.nickName = q.s("nickName");
        }
        if (q.s("industryText") != null) {
            u.industryText = q.s("industryText");
        }
        if (q.s("headImgUrl") != null) {
            u.headImgUrl = q.s("headImgUrl");
        }
        return ok(null, "Saved");
    }

    private ApiServer.Resp feedback(ApiServer.Req q) {
        String text = q.s("description");
        if (text == null || text.trim().isEmpty()) {
            return fail(1008, "Describe the problem first");
        }
        s.feedback.add(obj("type", q.i("type", 0), "description", text, "feedbackPath", q.s("feedbackPath"),
                "phone", q.s("phone"), "userId", q.user == null ? null : q.user.id,
                "time", System.currentTimeMillis()));
        ApiServer.log("feedback: " + text);
        return ok(null, "Thank you for your feedback");
    }

    private ApiServer.Resp protocol(ApiServer.Req q) {
        int type = q.i("type", 0);
        if (type == 1) {
            return ok(obj("name", "Privacy policy", "url", s.pageUrl("privacy.html", "Privacy policy",
                    "<p>The app stores your account, your labels and your uploaded files to offer the cloud"
                            + " drive and printing functions. Nothing is shared with third parties.</p>")));
        }
        if (type == 2) {
            return ok(obj("name", "User agreement", "url", s.pageUrl("agreement.html", "User agreement",
                    "<p>By using the app you agree to use the printing and cloud services lawfully and to"
                            + " keep your account credentials safe.</p>")));
        }
        return fail(1009, "Unknown document type");
    }

    private ApiServer.Resp latestRelease(ApiServer.Req q) {
        ApiData.Release r = s.release;
        if (r == null) {
            return ok(obj("enable", false));
        }
        boolean newer = compareVersions(r.version, q.s("appVersion")) > 0;
        return ok(obj("enable", newer, "updateType", r.updateType, "force", newer && r.updateType == 3,
                "version", r.version, "description", r.description, "filePath", r.filePath));
    }

    private static int compareVersions(String a, String b) {
        String[] x = a == null ? new String[0] : a.split("\\."), y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int m = i < x.length ? number(x[i]) : 0, n = i < y.length ? number(y[i]) : 0;
            if (m != n) {
                return Integer.compare(m, n);
            }
        }
        return 0;
    }

    private static int number(String part) {
        String digits = part.replaceAll("\\D.*$", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** A WeChat prepay id for an order; the order stays unpaid until payOrder is called. */
    private ApiServer.Resp pay(ApiServer.Req q, String kind) {
        ApiData.User u = q.user;
        if (u == null) {
            return needLogin();
        }
        String orderNo = q.s("orderNo");
        if (orderNo == null || orderNo.isEmpty()) {
            return fail(1030, "Missing order number");
        }
        ApiData.Order order = s.orders.get(orderNo);
        if (order == null) {
            order = new ApiData.Order();
            order.orderNo = orderNo;
            order.kind = kind;
            order.userId = u.id;
            order.prepayId = "wx" + s.hex(14);
            s.orders.put(orderNo, order);
        }
        if (order.userId != u.id || !order.kind.equals(kind)) {
            return fail(1031, "Unknown order");
        }
        if (order.paid) {
            return fail(1032, "This order is already paid");
        }
        return ok(order.prepayId);
    }

    /** Membership state and which functions it opens; a null user gets the free state. */
    Map<String, Object> vipInfo(ApiData.User u) {
        boolean vip = u != null && u.isVip();
        long now = System.currentTimeMillis();
        List<Object> funcs = new ArrayList<>(), contents = new ArrayList<>();
        for (int i = 0; i < FUNCS.length; i++) {
            Map<String, Object> pair = obj("code", i + 1, "name", FUNCS[i][0], "nameDesc", FUNCS[i][1], "enable", vip ? 1 : 0);
            funcs.add(pair);
            if (FUNCS[i][0].startsWith("app_content")) {
                contents.add(pair);
            }
        }
        List<Object> docs = new ArrayList<>();
        docs.add(obj("code", FUNCS.length + 1, "name", "app_doc_8", "nameDesc", "Recycle bin", "enable", vip ? 1 : 0,
                "counts", vip ? VIP_FILES : FREE_FILES));
        Map<String, Object> base = obj("levelNo", vip ? 1 : 0, "levelName", vip ? "VIP" : "Free",
                "levelDesc", vip ? "Member" : "Free account", "forever", 0, "equityCount", vip ? FUNCS.length + 1 : 0,
                "remainderDays", vip ? (int) ((u.vipUntil - now) / (24 * 3600 * 1000L)) : 0,
                "expireTime", vip ? u.vipUntil : 0L, "expireLevelNo", 0);
        return obj("baseInfo", base, "funcInfo", funcs, "contentInfo", contents, "docInfo", docs);
    }

    /** Cloud drive use: total files allowed and files kept. */
    Map<String, Object> cloudInfo(ApiData.User u) {
        return obj("total", spaceLimit(u), "count", s.cloud.fileCount(u.id),
                "vipFuncNum", u.isVip() ? FUNCS.length : 0, "vipInfo", vipInfo(u));
    }

    int spaceLimit(ApiData.User u) {
        return (u.isVip() ? VIP_FILES : FREE_FILES) + u.extraSpace;
    }
}
