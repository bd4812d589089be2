package com.quadavel.print.dl.funcPdf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.quadavel.print.dl.LoginManager;
import com.quadavel.print.dl.MainAct;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.api.ApiInvoker;
import com.quadavel.print.dl.api.UserInfo;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.print.dl.pojo.resp.UploadFileModel;
import com.quadavel.print.dl.funcDevice.PrinterTestBase;
import com.quadavel.stubs.printer.NetworkPrinter;
import com.quadavel.universal.connector.HCEnum;
import com.quadavel.universal.connector.HardwareConnector;
import com.quadavel.universal.dir.DirectoryManager;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the file printing tests (PDFs, photos, Excel rows): a signed-in user, a Wi-Fi
 * printer stand-in connected as the app connects it, screens started from the intents the app
 * starts and destroyed after each test (RxBusHelper is process-wide), and the pages the printer
 * should have received, made by the app's own brand handler from the rows the screen saved.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class FilePrintTestBase extends PrinterTestBase {

    protected static final String PHONE = "13800002468";
    protected NetworkPrinter printer;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void closeScreensAndSignOut() {
        // Screens are destroyed newest first, so a screen goes before the one that started it.
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<?> screen = screens.get(i);
            // Screens a test has already destroyed are skipped.
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        // Work posted while the screens were destroyed runs before the user is signed out.
        idle();
        LoginManager.getInstance().logout();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs a new account in through the calls the SMS login makes. */
    protected void signIn(boolean member) {
        await(ApiInvoker.getInstance().fetchCaptcha(PHONE, null));
        // The code the server issued for PHONE, as a user would type it from the SMS.
        String token = await(ApiInvoker.getInstance().submitSmsRegister(PHONE, server.smsCode(PHONE), null)).getData();
        UserInfo user = await(ApiInvoker.getInstance().fetchUserInfo(token)).getData();
        user.setToken(token);
        // The token comes from registration, so it is set on the user before login stores the
        // user.
        LoginManager.getInstance().login(user, true);
        server.setVip(PHONE, member);
    }

    protected static <T> T await(Observable<T> call) {
        AtomicReference<T> item = new AtomicReference<>();
        call.subscribe(item::set, e -> {
            throw new AssertionError(e);
        });
        // Waits for the first item; if the call emits several, the last one to arrive is returned.
        waitUntil("an API answer", () -> item.get() != null);
        return item.get();
    }

    /** Stores a file in the root folder of the user's cloud drive as a PDF, as the PDF list uploads one. */
    protected void uploadPdf(String name, byte[] bytes) {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("fileData", name, RequestBody.create(MediaType.parse("multipart/form-data"), bytes))
                .build();
        // Only the first uploaded file is saved to the drive.
        UploadFileModel f = await(ApiInvoker.getInstance().uploadCloudFile(23, body)).getData().get(0);
        await(ApiInvoker.getInstance().saveCloudFileWithDir(name, f.getFilePath(), f.getOssFilePath(),
                f.getOssFileUrl(), f.getExt(), f.getSize(), 0, 4, f.getHashValue(), null));
    }

    protected void connectPrinter() throws Exception {
        printer = openPrinter();
        connectTo(saveWifiPrinter(printer, "Desk", HCEnum.CMD_TSPL));
    }

    /** Starts a screen through its whole start-up; it is destroyed after the test. */
    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = keep(Robolectric.buildActivity(type, intent));
        // setup runs create, start, resume and visible, and idle then runs what those steps
        // posted.
        controller.setup();
        idle();
        return controller.get();
    }

    /** A screen the test drives itself, destroyed after the test. */
    protected <T extends Activity> ActivityController<T> keep(ActivityController<T> controller) {
        screens.add(controller);
        return controller;
    }

    /** The screen that the activity started, checked for its type and started. */
    protected <T extends Activity> T follow(Activity from, Class<T> type, AtomicReference<Intent> request) {
        Intent intent = nextStarted(from);
        // A screen of another type fails here, before it is opened.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        if (request != null) {
            request.set(intent);
        }
        return open(type, intent);
    }

    protected <T extends Activity> T follow(Activity from, Class<T> type) {
        return follow(from, type, null);
    }

    /** The main screen on its home tab. */
    protected MainAct home() {
        MainAct main = open(MainAct.class, new Intent(app(), MainAct.class));
        // The home tab is ready once its PDF button exists.
        waitUntil("the home tab", () -> main.findViewById(R.id.home_func_pdf) != null);
        return main;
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

    /** A finished screen's result goes back to the screen that started it, as the system does. */
    protected static void returnResult(Activity caller, Intent request, Activity finished) {
        // Only a finished screen has a result to hand back.
        assertTrue(finished + " finished", finished.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /**
     * The soft keyboard opening or closing: Robolectric's window never shrinks, so this tells the
     * screen what BaseActivity's layout listener tells it on a phone.
     */
    protected static void keyboard(BaseActivity act, boolean shown) throws Exception {
        // The flag is set before the listener is called, so the screen sees the same keyboard
        // state as its listener argument.
        java.lang.reflect.Field showing = BaseActivity.class.getDeclaredField("softInputShowing");
        showing.setAccessible(true);
        showing.setBoolean(act, shown);
        java.lang.reflect.Method changed = BaseActivity.class.getDeclaredMethod("onSoftInputChanged", boolean.class);
        changed.setAccessible(true);
        changed.invoke(act, shown);
        idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A small picture file of one colour, with a black bar over its left `bar` part (0..1). */
    protected static File picture(String name, int color, float bar) throws Exception {
        // For example, with bar 0.5 the left 40 of the 80 pixel columns are black.
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        canvas.drawRect(0, 0, 80 * bar, 60, new android.graphics.Paint());
        File file = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The print rows that the screen saved (temp_draw), oldest first. */
    protected static List<Bitmap> rows() {
        // Only the parent folder of the draw file is used, and "x" is only a name to build it
        // with.
        File dir = DirectoryManager.getInstance().createDrawFile(app(), LoginManager.getInstance().getCreateFileUserId(), "x").getParentFile();
        File[] files = dir.listFiles((d, name) -> name.endsWith(".png"));
        List<Bitmap> rows = new ArrayList<>();
        // listFiles returns null when the folder is missing; the result is then an empty list.
        if (files != null) {
            // Sorting is by file name, so rows come out oldest first only while names sort by
            // creation.
            Arrays.sort(files);
            for (File file : files) {
                rows.add(BitmapFactory.decodeFile(file.getAbsolutePath()));
            }
        }
        return rows;
    }

    /**
     * What the printer must receive for these rows: each sent once as the screens send it, through
     * the connected printer's brand handler.
     */
    protected static byte[] expectedBytes(List<Bitmap> rows, int widthMM, int heightMM, int columns) throws Exception {
        HCEnum.PrinterContext context = HardwareConnector.getInstance().getPrinterContext();
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (Bitmap row : rows) {
            HCEnum.PrintingMsg msg = new HCEnum.PrintingMsg();
            msg.widthMM = widthMM;
            msg.heightMM = heightMM;
            msg.columns = columns;
            // One copy per row, so each row is sent once.
            msg.copies = 1;
            msg.bigSingle = row;
            // context.msg holds this row's message before pageBytes is called.
            context.msg = msg;
            all.write(pageBytes());
        }
        return all.toByteArray();
    }

    /** True where the row picture is dark at (x, y). */
    protected static boolean dark(Bitmap row, int x, int y) {
        int c = row.getPixel(x, y);
        // Dark when the three channels sum below 384: grey 127 (sum 381) is dark, grey 128 (sum
        // 384) is not.
        return (android.graphics.Color.red(c) + android.graphics.Color.green(c) + android.graphics.Color.blue(c)) < 3 * 128;
    }
}
