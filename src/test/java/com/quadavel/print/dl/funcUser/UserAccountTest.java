package com.quadavel.print.dl.funcUser;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.EditText;

import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;
import com.quadavel.print.dl.AccountTestBase;
import com.quadavel.print.dl.LoginManager;
import com.quadavel.print.dl.MainAct;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.funcLogin.ThirdBindAct;
import com.quadavel.stubs.api.StandInState;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The signed-in user's jobs, each from the mine tab through the user centre: profile, WeChat
 * binding and sign-out, change of phone or e-mail, deleting the account, a new password and
 * feedback with images.
 */
public class UserAccountTest extends AccountTestBase {

    /**
     * A second number, signed up next to PHONE, so that its number is already taken when the
     * refusal cases use it.
     */
    private static final String OTHER = "13900005678";
    private static final String BAD_CODE = "Wrong or expired verification code";

    @Test
    public void userCentreEditsTheProfileBindsAndUnbindsWeChatAndSignsOut() throws Exception {
        // The centre also signs up PHONE. The controller is kept because the screen is read again
        // through centre.get() as answers arrive.
        ActivityController<UserCenterAct> centre = userCentre(PHONE);
        UserCenterAct user = centre.get();
        // The account is shown masked, with the middle four digits of the number hidden.
        assertEquals("138****1234", text(user, R.id.user_account));

        // Nickname: an empty one is not taken, then "Ada" is.
        click(user, R.id.user_item_nick);
        enterInDialog("");
        // The empty nickname is not taken, so the dialog is still open when "Ada" is entered.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        enterInDialog("Ada");
        // the screen shows it once the stand-in's answer reaches the main looper
        waitUntil("the nickname", () -> "Ada".equals(text(centre.get(), R.id.user_nick)));
        assertEquals("Ada", account(PHONE).get("nickName"));
        click(user, R.id.user_item_industry);
        enterInDialog("Retail");
        waitUntil("the industry", () -> "Retail".equals(text(centre.get(), R.id.user_industry)));
        assertEquals("Retail", account(PHONE).get("industryText"));
        // No avatar is stored yet, so the URL read after the pick must come from this upload.
        assertNull(account(PHONE).get("headImgUrl"));

        // Avatar: the picked and cropped image is uploaded and set.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        File cut = image("avatar.png", Color.RED);
        pick(user, R.id.user_item_avatar, cut);
        // A crop engine is configured, so the avatar pick asks for cropping. pick answers with the
        // same file as the cut path.
        assertNotNull(SelectorProviders.getInstance().getSelectorConfig().cropFileEngine);
        // the app takes the URL once the stand-in's answer reaches the main looper
        waitUntil("the avatar", () -> LoginManager.getInstance().getAvatar() != null);
        String avatar = (String) account(PHONE).get("headImgUrl");
        assertEquals(avatar, LoginManager.getInstance().getAvatar());
        // The file at the stored URL has exactly the bytes of the picked image.
        assertArrayEquals(Files.readAllBytes(cut.toPath()), download(avatar));

        // WeChat: bound through the bind screen with the account's number, then unbound.
        installWeChat("wx-open-2", "wx-union-2", "Wei");
        signInWithWeChat(centre, R.id.user_item_wechat_bind);
        Intent bindRequest = nextStarted(user);
        assertScreen(ThirdBindAct.class, bindRequest);
        ThirdBindAct bind = open(ThirdBindAct.class, bindRequest).get();
        // The bind screen is filled in with the account's own number.
        assertEquals(PHONE, text(bind, R.id.third_bind_account_input));
        type(bind, R.id.third_bind_captcha_input, fetchCode(bind, R.id.third_bind_captcha_fetch, PHONE));
        click(bind, R.id.third_bind_enter);
        waitUntil("the binding", bind::isFinishing);
        // The bind screen's result is handed back to the user centre, which then shows the WeChat
        // name.
        returnResult(user, bindRequest, bind);
        assertEquals("Wei", text(user, R.id.user_wechat_bind));
        assertEquals("wx-open-2", account(PHONE).get("wechatOpenId"));
        click(user, R.id.user_item_wechat_bind);
        clickInDialog(R.id.pop_dialog_confirm);
        // Confirming the unbind signs the user out asynchronously, so the test waits before
        // expecting the main screen.
        waitUntil("signed out", () -> !LoginManager.getInstance().isLogin());
        assertScreen(MainAct.class, nextStarted(user));
        assertNull(account(PHONE).get("wechatOpenId"));

        // Sign out (another account).
        user = userCentre(OTHER).get();
        click(user, R.id.user_logout);
        clickInDialog(R.id.pop_dialog_confirm);
        // Sign-out is checked at once, without waiting, right after the confirm.
        assertFalse(LoginManager.getInstance().isLogin());
        assertScreen(MainAct.class, nextStarted(user));
    }

    @Test
    public void changesTheAccountsPhoneNumberOrEmail() {
        // OTHER is registered first, so its number counts as taken.
        signUp(OTHER);
        UserCenterAct user = userCentre(PHONE).get();
        click(user, R.id.user_item_account);
        clickInDialog(R.id.pop_dialog_confirm);
        Intent intent = nextStarted(user);
        assertScreen(AccountRebindAct.class, intent);
        AccountRebindAct rebind = open(AccountRebindAct.class, intent).get();
        click(rebind, R.id.rebind_captcha_fetch);
        // Fetching with an empty account field shows the field's hint as the error.
        assertEquals(hint(rebind, R.id.rebind_account_input), text(rebind, R.id.rebind_error_reason));

        // Another account's number is refused; an e-mail address is taken.
        type(rebind, R.id.rebind_account_input, OTHER);
        type(rebind, R.id.rebind_captcha_input, fetchCode(rebind, R.id.rebind_captcha_fetch, OTHER));
        click(rebind, R.id.rebind_enter);
        waitUntil("the refusal", () -> "This account is already registered".equals(text(rebind, R.id.rebind_error_reason)));
        // The fetch button counts down after a send, and a second code can be fetched only once it
        // ends.
        waitOutCountdown();
        String mail = "ada@example.com";
        type(rebind, R.id.rebind_account_input, mail);
        type(rebind, R.id.rebind_captcha_input, fetchCode(rebind, R.id.rebind_captcha_fetch, mail));
        click(rebind, R.id.rebind_enter);
        waitUntil("the change", rebind::isFinishing);
        assertEquals(rebind.getString(R.string.rebind_succ), toast());
        assertEquals(mail, LoginManager.getInstance().getContact());
        assertNull(account(PHONE));
        // The record now sits under the e-mail address, and none remains under the old number.
        assertNotNull(account(mail));
    }

    @Test
    public void deletesTheAccountWithACodeSentToItsNumber() {
        // OTHER exists so that a real number other than the account's can be entered.
        signUp(OTHER);
        UserCenterAct user = userCentre(PHONE).get();
        click(user, R.id.user_item_account_destroy);
        Intent intent = nextStarted(user);
        assertScreen(AccountDestroyAct.class, intent);
        AccountDestroyAct destroy = open(AccountDestroyAct.class, intent).get();
        assertEquals(PHONE, text(destroy, R.id.destroy_account_input));
        click(destroy, R.id.destroy_enter);
        // Entering with no code shows the code field's hint as the error.
        assertEquals(hint(destroy, R.id.destroy_captcha_input), text(destroy, R.id.destroy_error_reason));

        // Another number than the account's is refused; its own number deletes it.
        type(destroy, R.id.destroy_account_input, OTHER);
        type(destroy, R.id.destroy_captcha_input, fetchCode(destroy, R.id.destroy_captcha_fetch, OTHER));
        click(destroy, R.id.destroy_enter);
        // Deletion asks for a confirm before the request goes out.
        clickInDialog(R.id.pop_dialog_confirm);
        waitUntil("the refusal", () -> "This is not the account's phone number".equals(text(destroy, R.id.destroy_error_reason)));
        // After the refusal the user is still signed in.
        assertTrue(LoginManager.getInstance().isLogin());
        waitOutCountdown();
        type(destroy, R.id.destroy_account_input, PHONE);
        type(destroy, R.id.destroy_captcha_input, fetchCode(destroy, R.id.destroy_captcha_fetch, PHONE));
        click(destroy, R.id.destroy_enter);
        clickInDialog(R.id.pop_dialog_confirm);
        waitUntil("the deletion", destroy::isFinishing);
        assertEquals(destroy.getString(R.string.destroy_succ), toast());
        assertFalse(LoginManager.getInstance().isLogin());
        assertScreen(MainAct.class, nextStarted(destroy));
        assertNull(account(PHONE));
        // Only the signed-in account is removed. OTHER's record stays.
        assertNotNull(account(OTHER));
    }

    @Test
    public void changesThePasswordWithACode() {
        UserCenterAct user = userCentre(PHONE).get();
        click(user, R.id.user_item_pwd_modify);
        Intent intent = nextStarted(user);
        assertScreen(PwdModifyAct.class, intent);
        PwdModifyAct modify = open(PwdModifyAct.class, intent).get();
        assertEquals(PHONE, text(modify, R.id.modify_account_input));
        click(modify, R.id.modify_enter);
        // An empty new password is rejected with its field's hint as a toast.
        assertEquals(hint(modify, R.id.modify_pwd_input), toast());

        type(modify, R.id.modify_pwd_input, "newpass1");
        String code = fetchCode(modify, R.id.modify_captcha_fetch, PHONE);
        type(modify, R.id.modify_captcha_input, wrong(code));
        click(modify, R.id.modify_enter);
        waitToast(BAD_CODE);
        // The rejected try leaves no password on the record.
        assertNull(account(PHONE).get("password"));
        type(modify, R.id.modify_captcha_input, code);
        click(modify, R.id.modify_enter);
        waitUntil("the change", modify::isFinishing);
        assertEquals("Password changed", toast());
        assertEquals("newpass1", account(PHONE).get("password"));
    }

    @Test
    public void sendsFeedbackWithAndWithoutImages() throws Exception {
        UserCenterAct user = userCentre(PHONE).get();
        FeedBackAct feedback = feedbackScreen(user);
        // The contact field is filled in with the masked number.
        assertEquals("138****1234", text(feedback, R.id.feedback_contact));
        click(feedback, R.id.feedback_enter);
        assertEquals(hint(feedback, R.id.feedback_content), toast());
        // The empty submission reached the server with nothing.
        assertTrue(StandInState.feedback(server).isEmpty());

        type(feedback, R.id.feedback_content, "Labels come out blank");
        click(feedback, R.id.feedback_enter);
        waitUntil("the feedback", feedback::isFinishing);
        // Feedback sent without images stores no feedbackPath.
        assertNull(StandInState.feedback(server).get(0).get("feedbackPath"));

        feedback = feedbackScreen(user);
        File red = image("red.png", Color.RED), blue = image("blue.png", Color.BLUE);
        pick(feedback, R.id.iv_append, red, blue);
        // After two images are picked, the flex layout has three children.
        assertEquals(3, ((ViewGroup) feedback.findViewById(R.id.feedback_photo_flex)).getChildCount());
        type(feedback, R.id.feedback_content, "Paper jams after two labels");
        click(feedback, R.id.feedback_enter);
        // sent is a final copy of feedback, so the lambda can capture it.
        FeedBackAct sent = feedback;
        waitUntil("the feedback", sent::isFinishing);
        Map<String, Object> second = StandInState.feedback(server).get(1);
        assertEquals("Paper jams after two labels", second.get("description"));
        // The image URLs are stored as one comma-separated string, in pick order.
        String[] urls = ((String) second.get("feedbackPath")).split(",");
        assertEquals(2, urls.length);
        assertArrayEquals(Files.readAllBytes(red.toPath()), download(urls[0]));
        assertArrayEquals(Files.readAllBytes(blue.toPath()), download(urls[1]));
    }

    /** Signs up, opens the main screen's mine tab and taps the user row: the user centre. */
    private ActivityController<UserCenterAct> userCentre(String phone) {
        signUp(phone);
        // A new controller is returned on each call, so a test can open the centre again for
        // another number.
        Intent intent = tapUser(mainScreen());
        assertScreen(UserCenterAct.class, intent);
        return open(UserCenterAct.class, intent);
    }

    private static FeedBackAct feedbackScreen(UserCenterAct user) {
        click(user, R.id.user_item_feedback);
        Intent intent = nextStarted(user);
        assertScreen(FeedBackAct.class, intent);
        return open(FeedBackAct.class, intent).get();
    }

    private static void enterInDialog(String text) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.pop_dialog_content)).setText(text);
        clickInDialog(R.id.pop_dialog_confirm);
    }

    /** A small PNG in the app's cache, as the gallery (and its cropper) leave one. */
    private static File image(String name, int color) throws Exception {
        // An 8 x 8 bitmap of one colour is enough for an upload whose bytes are compared with this
        // file.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Taps the button that opens PictureSelector, which answers with these images (picked, and
     * cropped where asked). PictureSelector ignores an opening within 600 ms of the last one by the
     * device clock, which stands still under Robolectric: the last opening is set back a second.
     */
    private static void pick(Activity act, int buttonId, File... images) {
        // The mark is set a second back from the current clock, so the tap lands outside the 600
        // ms window even though the clock stands still.
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", SystemClock.elapsedRealtime() - 1000);
        click(act, buttonId);
        assertScreen(PictureSelectorSupporterActivity.class, nextStarted(act));
        ArrayList<LocalMedia> picked = new ArrayList<>();
        for (File image : images) {
            LocalMedia media = new LocalMedia();
            media.setPath(image.getPath());
            media.setRealPath(image.getPath());
            // Marked as cut with the cut path set to the same file, so the crop and no-crop paths
            // both lead to the given file.
            media.setCut(true);
            media.setCutPath(image.getPath());
            picked.add(media);
        }
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(picked);
        // The main looper runs what the result posted, so the screen has taken the images when
        // pick returns.
        idle();
    }

    private static byte[] download(String url) throws Exception {
        // The URL is opened as a stream, and its whole body is returned for the byte comparison.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
