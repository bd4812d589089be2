package com.quadavel.print.dl.funcInflate;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxingCustom.CaptureFragment;
import com.quadavel.print.dl.App;
import com.quadavel.print.dl.AppTestBase;
import com.quadavel.print.dl.LinkedStepOperator;
import com.quadavel.print.dl.LoginManager;
import com.quadavel.print.dl.MainAct;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.api.ApiInvoker;
import com.quadavel.print.dl.api.UserInfo;
import com.quadavel.print.dl.article.pojo.ArtDefault;
import com.quadavel.print.dl.article.pojo.ArtEditSet;
import com.quadavel.print.dl.article.pojo.ArtText;
import com.quadavel.print.dl.funcArt.ddl.DocHandleProvider;
import com.quadavel.print.dl.pojo.UploadDocModel;
import com.quadavel.stubs.printer.NetworkPrinter;
import com.quadavel.universal.brand.BrandDeli;
import com.quadavel.universal.brand.PrintActionHandler;
import com.quadavel.universal.connector.HCEnum;
import com.quadavel.universal.connector.HardwareConnector;
import com.quadavel.universal.connector.HardwareParamSet;
import com.quadavel.universal.db.GreenDAOManager;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the fill-in, price and scanning tests: a signed-in member with a template label
 * on the API stand-in, the Wi-Fi printer stand-in connected as the app connects it, the home
 * screen's buttons, the scan screen with Robolectric's camera, and the app's input dialog.
 */
public abstract class FillTestBase extends AppTestBase {

    protected NetworkPrinter printer;
    /**
     * The controllers of the screens opened through open, in start order.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @After
    public void closeScreens() throws Exception {
        // runs what is still queued, such as ButterKnife's click debounce reset, which later
        // tests would otherwise miss
        shadowOf(Looper.getMainLooper()).idle();
        // Screens close newest first, so each one is gone before the screen that started it.
        for (int i = screens.size() - 1; i >= 0; i--) {
            closeScreen(screens.get(i).get());
        }
        // The connector is disconnected before the printer it talks to is closed.
        HardwareConnector.getInstance().disConn();
        if (printer != null) {
            printer.close();
        }
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, letting its clock move on, until the condition holds. */
    protected static void settle(String what, BooleanSupplier condition) {
        // The budget is 15 s of real time; past it the test fails and names what it waited for.
        long end = System.currentTimeMillis() + 15_000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Each round moves the looper clock on by 50 ms while only about 5 ms of real time
            // passes. Delayed main-thread messages run ahead, and background threads get time to
            // answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the first answer of an ApiInvoker call. */
    protected static <T> T await(Observable<T> call) {
        AtomicReference<T> value = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        // A call that completes with no value never ends the wait and times out. An error is
        // rethrown as an assertion failure.
        call.subscribe(value::set, error::set);
        settle("an answer", () -> value.get() != null || error.get() != null);
        if (error.get() != null) {
            throw new AssertionError(error.get());
        }
        return value.get();
    }

    /** Signs a new account in as the SMS login does, and makes it a member. */
    protected void signInMember(String phone) {
        await(ApiInvoker.getInstance().fetchCaptcha(phone, null));
        // The code is read from the server rather than from an SMS.
        String token = await(ApiInvoker.getInstance().submitSmsRegister(phone, server.smsCode(phone), null)).getData();
        UserInfo info = await(ApiInvoker.getInstance().fetchUserInfo(token)).getData();
        info.setToken(token);
        LoginManager.getInstance().login(info, true);
        // Membership is granted on the server after sign-in; fromHome waits until the app sees it.
        server.setVip(phone, true);
    }

    /** A text element of a 40 x 30 mm label, at this height (mm), with a variable name or null. */
    protected static ArtText text(float top, String content, String promptName) {
        ArtText text = ArtDefault.generateText(LinkedStepOperator.getInstance("FILL_TEST"), content);
        // The element is 2 mm from the label's left edge.
        text.startX = 2;
        text.startY = top;
        text.promptName = promptName;
        return text;
    }

    /** Saves a 40 x 30 mm label with the app's own writer and stores it in the user's cloud. */
    protected int uploadLabel(String name, ArtDefault.Obj... objs) throws Exception {
        return uploadLabel(name, 40, 30, objs);
    }

    /** The same, at this size (mm). */
    protected int uploadLabel(String name, int width, int height, ArtDefault.Obj... objs) throws Exception {
        ArtEditSet set = new ArtEditSet();
        set.setLabelName(name);
        set.setLabelWidth(width);
        set.setLabelHeight(height);
        set.setLabelColumns(1);
        File file = new File(app().getCacheDir(), name + "_origin.lby");
        // The save must succeed, or the upload below would send a missing or partial file.
        assertTrue(new DocHandleProvider.Builder(app()).scale(8).build()
                .saveDocFile(app(), "", set, file, new ArrayList<>(Arrays.asList(objs)), false));
        File thumb = new File(app().getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            // A blank 40 x 30 px PNG, sent as the thumbnail part that the upload expects next to
            // the label file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Both parts go under the field name fileData, the thumbnail first; the answer gives the
        // origin and snapshot addresses used below.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("fileData", thumb.getName(), RequestBody.create(MediaType.parse("image/*"), thumb))
                .addFormDataPart("fileData", file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file))
                .build();
        UploadDocModel up = await(ApiInvoker.getInstance().uploadDocFile(body)).getData();
        return await(ApiInvoker.getInstance().saveCloudDocWithDir(0, name, up.getOrigin(), up.getSnap(),
                width, height, up.getSize(), null, null, null, null, null, 0)).getData().getResult().getId();
    }

    /** Downloads a label file from the cloud and reads its elements with the app's own parser. */
    protected List<ArtDefault.Obj> readLabel(String url) throws Exception {
        byte[] bytes = await(ApiInvoker.getInstance().reqDownUpgrade(url).map(ResponseBody::bytes));
        // A fixed file name, so each call overwrites the previous download.
        File file = new File(app().getCacheDir(), "downloaded_origin.lby");
        Files.write(file.toPath(), bytes);
        return new DocHandleProvider.Builder(app()).scale(8).build().parseDoc(file).dataList;
    }

    /**
     * Saves a Wi-Fi printer record for the printer stand-in (as the Wi-Fi search screen saves one)
     * and connects to it as the app does.
     */
    protected void connectPrinter() throws Exception {
        printer = new NetworkPrinter();
        String host = printer.getHost();
        int port = printer.getPort();
        HardwareParamSet set = new BrandDeli(App.getInstance()).createDefault();
        // The address string is built from the printer's host and port.
        set.setMacOrAddr(HardwareConnector.convertWifiMacAddr(host, port));
        set.setDpi(203);
        // 203 dpi is about 8 dots per millimetre (203 / 25.4 ≈ 7.99).
        set.setDot(8);
        set.setQualityValue(150);
        set.setBrand(HCEnum.BRAND_DELI);
        set.setBrandLogo("");
        set.setSdk(HCEnum.SDK_DELI);
        // The same port value is passed to connect below; the two must stay equal.
        set.setPort(65539);
        set.setWifiAddr(host);
        set.setWifiPort(port);
        set.setName(host);
        set.setAliasName(host);
        // the command set that BrandDeli's (hidden) literals name, so it writes a whole page
        set.setCmd("");
        set.setAliasCmd("");
        GreenDAOManager.getInstance().getHardwareParamSetDao().insertOrReplace(set);
        ((WifiManager) app().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        HardwareConnector.getInstance().connect(65539, set.convertOption());
        // connect returns before the link is up, so this waits for it.
        settle("the printer connection", () -> HardwareConnector.getInstance().isConnected());
    }

    /**
     * Checks that the printer received, after the bytes it held before, exactly the page that the
     * connector computes from the last print message.
     */
    protected void assertPagePrinted(int receivedBefore) throws Exception {
        HCEnum.PrinterContext context = HardwareConnector.getInstance().getPrinterContext();
        // msg is set only once a print has been sent through the connector.
        assertNotNull("nothing was sent to the printer", context.msg);
        // The page is recomputed from the connector's current context, so this must run before
        // another print replaces it.
        byte[] page = PrintActionHandler.findHandler(App.getInstance()).convertData(context);
        assertTrue(page.length > 0);
        // This waits until the printer holds receivedBefore + page.length bytes. For example, 100
        // bytes held before and a 4000-byte page means it waits for 4100, for up to 10 s.
        assertTrue("the printer got no page", printer.waitForBytes(receivedBefore + page.length, 10_000));
        byte[] all = printer.received();
        // The compared range runs to the end of everything received, so any extra bytes after the
        // page make the check fail.
        assertArrayEquals(page, Arrays.copyOfRange(all, receivedBefore, all.length));
    }

    /** Starts a screen through its whole start-up and closes it at the end of the test. */
    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs the screen through create, start and resume and makes it visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** Takes a screen that finished (or is left) through pause, stop and destroy. */
    protected void closeScreen(Activity activity) {
        for (ActivityController<? extends Activity> controller : screens) {
            // A screen already destroyed is skipped, so a screen closed during a test is not
            // destroyed again after it.
            if (controller.get() == activity && !activity.isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    /** The main screen as the app opens it for a member; a click on a home button; the next screen. */
    protected Intent fromHome(int buttonId, String memberFunction) {
        // the intent of Navigator.Main.toMainAct, which the sign-in screens start
        MainAct main = open(MainAct.class, new Intent(app(), MainAct.class));
        // The click waits until App reports the function allowed for the member.
        settle("the membership", () -> App.getInstance().getVipLimit().queryFunctionValidate(memberFunction));
        main.findViewById(buttonId).performClick();
        return nextScreen(main);
    }

    /** Waits for the next screen that a screen starts. */
    protected static Intent nextScreen(Activity from) {
        AtomicReference<Intent> next = new AtomicReference<>();
        // getNextStartedActivity takes the intent off the queue, so the first one found is kept
        // rather than polled again and lost.
        settle("the next screen", () -> next.updateAndGet(i -> i != null ? i : shadowOf(from).getNextStartedActivity()) != null);
        return next.get();
    }

    /** A tap (down and up) in the middle of a view. */
    protected static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Coordinates are relative to the view. An unlaid view has width and height 0, which puts
        // the tap at its corner.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        // The up comes 50 ms after the down at the same point, so the pair reads as a tap.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The newest shown dialog that holds a view with this id. */
    protected static Dialog dialogWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches newest first.
        for (int i = shown.size() - 1; i >= 0; i--) {
            // Dismissed dialogs stay in the shown list, hence the isShowing check.
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        throw new AssertionError("no dialog with view " + id);
    }

    /** Types into the app's input dialog and confirms. */
    protected static void typeInDialog(String text) {
        Dialog dialog = dialogWith(R.id.pop_dialog_content);
        ((EditText) dialog.findViewById(R.id.pop_dialog_content)).setText(text);
        dialog.findViewById(R.id.pop_dialog_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---------------------------------------------------------------------------------------
    // Scanning with Robolectric's camera

    /** The scan screen that a screen started for a result, with the camera running. */
    protected InflateScanAct openScanner(Activity from) {
        // The scan screen must have been started for a result, since its result is handed back in
        // returnScan.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("no scan screen was started", started);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        // The back camera is registered, and the permission granted, before the screen opens, so
        // its camera can open.
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        InflateScanAct scan = open(InflateScanAct.class, started.intent);
        settle("the camera view", () -> scan.captureFragment.isResumed());
        SurfaceView surface = scan.captureFragment.getView().findViewById(R.id.preview_view);
        // Robolectric's fake surface is never created on its own, so its callbacks are called by
        // hand to start the preview. They are called over a copy of the list.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(surface.getHolder());
        }
        // Kept for returnScan, so only one scan request is tracked at a time.
        scanCaller = from;
        scanRequest = started;
        return scan;
    }

    private Activity scanCaller;
    private ShadowActivity.IntentForResult scanRequest;

    /** The camera that the scan screen opened. */
    protected static Camera camera(InflateScanAct scan) {
        CaptureFragment fragment = scan.captureFragment;
        // Reads the private field camera by reflection; a rename of that field breaks this.
        return ReflectionHelpers.getField(fragment.getCameraManager(), "camera");
    }

    /**
     * Holds a code (or nothing, for null text) in front of the camera: one preview frame, taken
     * when the scanner asks for one, in which the code reads upright on the portrait screen. The
     * decoding runs on the scanner's own thread; callers wait for its outcome.
     */
    protected static void showToCamera(InflateScanAct scan, String text, BarcodeFormat format) throws Exception {
        Camera camera = camera(scan);
        Camera.Size size = camera.getParameters().getPreviewSize();
        int width = size.width, height = size.height;
        // the screen shows the frame turned 90 degrees clockwise: height x width
        int sw = height, sh = width;
        byte[] screen = new byte[sw * sh];
        // A white background: luma 255 everywhere the code does not draw.
        Arrays.fill(screen, (byte) 255);
        if (text != null) {
            boolean qr = format == BarcodeFormat.QR_CODE;
            // QR codes are asked at 200 x 200, other formats at 300 x 120. The code drawn must fit
            // the screen image, or the offsets below go negative.
            BitMatrix code = new MultiFormatWriter().encode(text, format, qr ? 200 : 300, qr ? 200 : 120);
            // Offsets that centre the code on the screen image.
            int ox = (sw - code.getWidth()) / 2, oy = (sh - code.getHeight()) / 2;
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    if (code.get(x, y)) {
                        screen[(oy + y) * sw + ox + x] = 0;
                    }
                }
            }
        }
        // NV21 holds width * height luma bytes and then half as many chroma bytes. For example,
        // 640 x 480 gives 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // 128 is neutral chroma; the luma part is overwritten below.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Frame pixel (x, y) takes screen pixel (column height - 1 - y, row x), which is
                // the frame turned 90 degrees clockwise.
                nv21[y * width + x] = screen[x * sw + (height - 1 - y)];
            }
        }
        // A frame handed over before the scanner asks for one would find no one waiting for it.
        settle("the scanner to ask for a frame", () -> wantsFrame(scan));
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    /** Whether the scanner has asked the camera for its next preview frame. */
    protected static boolean wantsFrame(InflateScanAct scan) {
        Object callback = ReflectionHelpers.getField(scan.captureFragment.getCameraManager(), "frameCallback");
        // The frame callback holds a handler only while the scanner waits for a frame; both field
        // names are read by reflection.
        return ReflectionHelpers.getField(callback, "handler") != null;
    }

    /** Hands the finished scan screen's result back to the screen that asked for it. */
    protected void returnScan(InflateScanAct scan) {
        assertTrue("the scan screen did not finish", scan.isFinishing());
        // The scan screen is closed before its result is delivered to the caller.
        closeScreen(scan);
        // The result is sent back with the intent of the original request, so the caller matches
        // it to its request.
        shadowOf(scanCaller).receiveResult(scanRequest.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
