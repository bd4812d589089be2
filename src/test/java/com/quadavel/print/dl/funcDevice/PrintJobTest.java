package com.quadavel.print.dl.funcDevice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadavel.print.dl.LinkedStepOperator;
import com.quadavel.print.dl.LoginManager;
import com.quadavel.print.dl.MainAct;
import com.quadavel.print.dl.Navigator;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.api.ApiInvoker;
import com.quadavel.print.dl.api.UserInfo;
import com.quadavel.print.dl.article.pojo.ArtDefault;
import com.quadavel.print.dl.article.pojo.ArtEditSet;
import com.quadavel.print.dl.funcArt.ArtEditAct;
import com.quadavel.print.dl.funcArt.ArtPrintAct;
import com.quadavel.print.dl.funcArt.ddl.DocHandleProvider;
import com.quadavel.print.dl.funcMain.history.PrintHistoryAct;
import com.quadavel.print.dl.funcQuick.QuickSelectAct;
import com.quadavel.print.dl.pojo.DocCloudModel;
import com.quadavel.stubs.printer.NetworkPrinter;
import com.quadavel.universal.connector.HCEnum;
import com.quadavel.universal.connector.HardwareConnector;
import com.quadavel.universal.connector.HardwareParamSet;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static com.quadavel.print.dl.funcDevice.DeviceRecordTest.getString;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Printing a label: from the editor's print button (ArtPrintAct), quick print (home screen's
 * recent labels, QuickSelectAct) and the print history.
 */
public class PrintJobTest extends PrinterTestBase {

    /**
     * The same process-wide singleton the base class watches; waitForPages polls its printer
     * context for each page handed out.
     */
    private final HardwareConnector conn = HardwareConnector.getInstance();

    @Test
    public void editorLabelPrintsItsCopiesOffsetAndColumns() throws Exception {
        NetworkPrinter printer = openPrinter();
        HardwareParamSet shelf = saveWifiPrinter(printer, "Shelf", HCEnum.CMD_TSPL);
        // Opened with nothing to print (as after Android ended the process), the screen closes.
        assertTrue(start(ArtPrintAct.class, new Intent(app(), ArtPrintAct.class)).isFinishing());
        // Builds a fresh 40x30 mm one-column label in the editor and opens its print screen,
        // before any printer is connected.
        ArtPrintAct act = openPrint(40, 30, 1);
        // No printer connected yet: the print button opens the saved printers instead.
        tap(act.findViewById(R.id.print));
        // nextStarted returns the intent the print screen launched, so the test checks which
        // screen would open without starting it.
        assertEquals(DeviceRecordAct.class.getName(), nextStarted(act).getComponent().getClassName());
        connectTo(shelf);
        // The print button ignores taps that come too soon after the last one by wall-clock time,
        // so without this wait the next taps would be dropped.
        pastTapGuard(500);

        // Three copies, moved 2 mm right: one page the printer repeats.
        tap(act.findViewById(R.id.print_preview_normal_count_plus));
        tap(act.findViewById(R.id.print_preview_normal_count_plus));
        // Two plus taps raise the copies from 1 to 3, then two plus taps on the X offset control
        // add 2 mm.
        View offsetX = act.findViewById(R.id.print_preview_offset_x_seek);
        tap(offsetX.findViewById(R.id.iv_plus));
        tap(offsetX.findViewById(R.id.iv_plus));
        tap(act.findViewById(R.id.print));
        HCEnum.PrintingMsg page = waitForPages(printer, 1).get(0);
        // Worked values: copies 3, columns 1, 40x30 mm, and dotX = 2 mm times the record's 8 dots
        // per mm = 16; dotY stays 0 because the Y offset was not touched.
        assertEquals(List.of(3, 1, 40, 30, 2 * 8, 0),
                List.of(page.copies, page.columns, page.widthMM, page.heightMM, page.dotX, page.dotY));

        // Turned a quarter: the same label goes out on its side.
        tap(act.findViewById(R.id.print_preview_rotate90));
        // The rotate tap counts as a tap for the guard, so the print tap after it needs another
        // wait.
        pastTapGuard(500);
        tap(act.findViewById(R.id.print));
        Bitmap turned = waitForPages(printer, 1).get(0).bigSingle;
        // A quarter turn swaps the bitmap's sides: the new width must equal the unrotated height,
        // and the reverse.
        assertEquals(List.of(page.bigSingle.getHeight(), page.bigSingle.getWidth()),
                List.of(turned.getWidth(), turned.getHeight()));

        // Two labels a row: four copies go out as two pages of two labels side by side.
        ArtPrintAct two = openPrint(40, 30, 2);
        // Three plus taps give 4 copies; at 2 columns that is 4 / 2 = 2 pages, each with copies 1.
        for (int i = 0; i < 3; i++) tap(two.findViewById(R.id.print_preview_normal_count_plus));
        tap(two.findViewById(R.id.print));
        List<HCEnum.PrintingMsg> pages = waitForPages(printer, 2);
        for (HCEnum.PrintingMsg row : pages) {
            assertEquals(List.of(1, 2), List.of(row.copies, row.columns));
            // A row holds two labels side by side, so its width is at least twice a single label's
            // width; the comparison allows extra space between them.
            assertTrue(row.bigSingle.getWidth() >= 2 * page.bigSingle.getWidth());
            assertEquals(page.bigSingle.getHeight(), row.bigSingle.getHeight());
        }

        // A serial text: each of three copies is its own page, the number stepping on.
        ArtPrintAct serial = openPrint(40, 30, 1, true);
        tap(serial.findViewById(R.id.print_preview_normal_count_plus));
        tap(serial.findViewById(R.id.print_preview_normal_count_plus));
        // The page indicator shows a serial label's copies as separate pages, starting at the
        // first of three.
        assertEquals("1/3", ((TextView) serial.findViewById(R.id.print_preview_page)).getText().toString());
        tap(serial.findViewById(R.id.print));
        // A serial label never uses the printer's repeat count: each page carries copies 1 and
        // columns 1.
        for (HCEnum.PrintingMsg each : waitForPages(printer, 3)) {
            assertEquals(List.of(1, 1), List.of(each.copies, each.columns));
        }
    }

    @Test
    public void homeRecentLabelsPrintOnTheConnectedPrinter() throws Exception {
        // Recent labels come from the signed-in user's print records on the server, so sign-in has
        // to come first.
        signIn();
        NetworkPrinter printer = openPrinter();
        HardwareParamSet shelf = saveWifiPrinter(printer, "Shelf", HCEnum.CMD_TSPL);
        // Printed before (as the print screen reports it), so both are among the recent labels.
        await(ApiInvoker.getInstance().recordAnalysisNormalPrint(String.valueOf(saveLabel("Jar", 40, 30)), "Shelf", 40, 30, 1));
        await(ApiInvoker.getInstance().recordAnalysisNormalPrint(String.valueOf(saveLabel("Box", 50, 20)), "Shelf", 50, 20, 1));
        MainAct main = start(MainAct.class, new Intent(app(), MainAct.class));
        RecyclerView recent = main.findViewById(R.id.home_func_recent);
        // rowCount counts rows that have the "more" button; 2 means both reported labels are
        // listed.
        waitUntil("the recent labels", () -> DeviceRecordTest.rowCount(recent, R.id.iv_more) == 2);

        // No printer yet: the saved printers open, to close again once one is connected.
        printRecent(recent, "Jar");
        assertEquals(getString(R.string.hc_not_conn2), ShadowToast.getTextOfLatestToast());
        // The toast comes first, then the saved printers screen is launched with EV_EXIT set.
        Intent records = nextStarted(main);
        assertEquals(DeviceRecordAct.class.getName(), records.getComponent().getClassName());
        assertTrue(records.getBooleanExtra("EV_EXIT", false));

        connectTo(shelf);
        // The home screen's tap guard needs a longer wait than the print screen's, hence 1500 ms
        // before each print.
        pastTapGuard(1500);
        printRecent(recent, "Jar");
        // Each print is awaited on its own, so jar and box are known to be separate jobs with
        // their own sizes.
        HCEnum.PrintingMsg jar = waitForPages(printer, 1).get(0);
        pastTapGuard(1500);
        printRecent(recent, "Box");
        HCEnum.PrintingMsg box = waitForPages(printer, 1).get(0);
        assertEquals(List.of(40, 30, 1), List.of(jar.widthMM, jar.heightMM, jar.copies));
        assertEquals(List.of(50, 20, 1), List.of(box.widthMM, box.heightMM, box.copies));
    }

    @Test
    public void quickSelectPrintsTheCheckedLabelsWithTheirCopies() throws Exception {
        signIn();
        NetworkPrinter printer = openPrinter();
        connectTo(saveWifiPrinter(printer, "Shelf", HCEnum.CMD_TSPL));
        saveLabel("Jar", 40, 30);
        saveLabel("Box", 50, 20);
        // A bare Activity only serves as the caller, so that the intent Navigator starts can be
        // captured and then launched as the real screen.
        Activity caller = Robolectric.setupActivity(Activity.class);
        // The quick select screen gets the root folder's labels as fetched from the server.
        Navigator.Main.toQuickPrintAct(caller, drive());
        QuickSelectAct act = start(QuickSelectAct.class, nextStarted(caller));
        RecyclerView list = act.findViewById(R.id.quick_select_recycler);
        waitUntil("two labels", () -> DeviceRecordTest.rowCount(list, R.id.item_quick_select_name) == 2);
        // The header shows the connected printer's alias.
        assertEquals("Shelf", text(act.getWindow().getDecorView(), R.id.quick_select_device));

        // Several at once: nothing checked is refused, then each checked label with its copies.
        tap(act.findViewById(R.id.quick_select_change_mode));
        // In multi mode, printing with nothing checked is refused with a toast and sends nothing.
        tap(act.findViewById(R.id.quick_select_print));
        assertEquals(getString(R.string.quick_select_none), ShadowToast.getTextOfLatestToast());
        tap(quickRow(list, "Jar").findViewById(R.id.item_quick_select_group));
        tap(quickRow(list, "Box").findViewById(R.id.item_quick_select_group));
        // The plus on Box raises its copies to 2, so the counter reads 2 labels and 1 + 2 = 3
        // copies.
        tap(quickRow(list, "Box").findViewById(R.id.item_quick_select_multi_plus));
        assertEquals(getString(R.string.quick_select_selected_count, 2, 3),
                ((TextView) act.findViewById(R.id.quick_select_counts)).getText().toString());
        tap(act.findViewById(R.id.quick_select_print));
        List<String> sent = new ArrayList<>();
        for (HCEnum.PrintingMsg page : waitForPages(printer, 2)) {
            sent.add(page.widthMM + "x" + page.heightMM + " mm, " + page.copies + " copies");
        }
        // Sorting in natural order makes the check independent of which label went out first.
        sent.sort(null);
        assertEquals(List.of("40x30 mm, 1 copies", "50x20 mm, 2 copies"), sent);
    }

    @Test
    public void printHistoryListsTheUsersPrintsOfTheDay() {
        // Signed out, the server refuses the list and says why.
        Activity caller = Robolectric.setupActivity(Activity.class);
        // No sign-in has happened yet in this test, and signOut after every test makes sure of
        // that.
        Navigator.Main.toPrintHistoryAct(caller);
        PrintHistoryAct act = start(PrintHistoryAct.class, nextStarted(caller));
        waitUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        // After the refusal the list must stay empty.
        assertEquals(0, ((RecyclerView) act.findViewById(R.id.print_history_recycler)).getAdapter().getItemCount());

        signIn();
        int jar = saveLabel("Jar", 40, 30);
        int box = saveLabel("Box", 50, 20);
        // What the print screen reports after each job: the label, the printer, the size, the pages.
        await(ApiInvoker.getInstance().recordAnalysisNormalPrint(String.valueOf(jar), "Shelf", 40, 30, 3));
        // The label and printer names are reported as given; "Desk" need not be a saved printer.
        await(ApiInvoker.getInstance().recordAnalysisNormalPrint(String.valueOf(box), "Desk", 50, 20, 2));
        Navigator.Main.toPrintHistoryAct(caller);
        act = start(PrintHistoryAct.class, nextStarted(caller));
        RecyclerView list = act.findViewById(R.id.print_history_recycler);
        // Both reported prints must appear as rows before the order is checked.
        waitUntil("two prints", () -> DeviceRecordTest.rowCount(list, R.id.item_print_history_name) == 2);
        assertTrue(((TextView) act.findViewById(R.id.print_history_time_range)).getText().toString().contains(" ~ "));
        // The print reported last is expected in the first row.
        assertEquals("Box", text(list.getChildAt(0), R.id.item_print_history_name));
        assertTrue(text(list.getChildAt(0), R.id.item_print_history_info).startsWith(
                getString(R.string.print_history_item_info, 50, 20, 2, "Desk", "")));
        assertEquals("Jar", text(list.getChildAt(1), R.id.item_print_history_name));
        assertTrue(text(list.getChildAt(1), R.id.item_print_history_info).startsWith(
                getString(R.string.print_history_item_info, 40, 30, 3, "Shelf", "")));
    }

    // ------------------------------------------------------------------------------------------

    /** Signs in as the SMS login screen does: code, register, profile, LoginManager.login. */
    private void signIn() {
        // The test server issues a code for this number, and server.smsCode reads it back, so no
        // real SMS is needed.
        String phone = "13800005678";
        await(ApiInvoker.getInstance().fetchCaptcha(phone, "86"));
        // Registering with the issued code returns the session token that the next call needs.
        String token = await(ApiInvoker.getInstance().submitSmsRegister(phone, server.smsCode(phone), null)).getData();
        UserInfo user = await(ApiInvoker.getInstance().fetchUserInfo(token)).getData();
        // The fetched profile is given the token before LoginManager.login, so the signed-in state
        // carries it.
        user.setToken(token);
        LoginManager.getInstance().login(user, true);
    }

    @After
    public void signOut() {
        // Logging out after each test means the next test starts signed out, which the history
        // test's first step relies on.
        LoginManager.getInstance().logout();
    }

    /**
     * A label of the drive's root folder holding a shape, its file written by the editor's own
     * DocHandleProvider and stored as the editor stores it; returns its id.
     */
    private static int saveLabel(String name, int width, int height) {
        ArtEditSet set = new ArtEditSet();
        set.labelName = name;
        set.labelWidth = width;
        set.labelHeight = height;
        ArrayList<ArtDefault.Obj> objects = new ArrayList<>();
        // The label holds one shape made by the editor's own generator.
        objects.add(ArtDefault.generateShape(LinkedStepOperator.getInstance("SCENE_TEST")));
        File file = new File(app().getCacheDir(), name + ".lby");
        // The file is written by the editor's provider into the cache dir; a false result fails
        // the test here.
        assertTrue(new DocHandleProvider.Builder(app()).set(set).build().saveDocFile(app(), "", set, file, objects, false));
        byte[] bytes;
        try {
            // The whole file is read into memory to be sent as one multipart part.
            bytes = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // One form part named "fileData" carries the file under its own name.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("fileData", file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), bytes))
                .build();
        // The upload answer is a list; the first entry's file URL is taken as the stored file.
        String url = await(ApiInvoker.getInstance().uploadCloudFile(23, body)).getData().get(0).getOssFileUrl();
        // The label is saved under folder 0 with the same URL for both URL arguments; the new
        // document's id is returned.
        return await(ApiInvoker.getInstance().saveCloudDocWithDir(0, name, url, url, width, height, 1, null, null,
                null, null, null, 0)).getData().getResult().getId();
    }

    /** The labels of the drive's root folder. */
    private static ArrayList<DocCloudModel> drive() {
        // Page 1 of folder 0 is fetched and copied into an ArrayList to match the return type.
        return new ArrayList<>(await(ApiInvoker.getInstance().fetchDocCloudDir(0, 1, null, null, 1)).getData()
                .getDocPage().getList());
    }

    /**
     * Subscribes and polls until a value arrives; an error is rethrown as AssertionError from the
     * error callback. An observable that completes without a value never fills item, so the wait
     * cannot succeed.
     */
    private static <T> T await(Observable<T> call) {
        AtomicReference<T> item = new AtomicReference<>();
        call.subscribe(item::set, e -> {
            throw new AssertionError(e);
        });
        waitUntil("an API answer", () -> item.get() != null);
        return item.get();
    }

    /**
     * The pages the connector is handed until count of them went out (each new picture is a new
     * page); what the printer stand-in received must be, byte for byte, what the brand handler
     * made of each of them.
     */
    private List<HCEnum.PrintingMsg> waitForPages(NetworkPrinter printer, int count) throws Exception {
        List<HCEnum.PrintingMsg> pages = new ArrayList<>();
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.writeBytes(printer.received());
        // The page the connector holds already went out before.
        HCEnum.PrintingMsg before = conn.getPrinterContext().msg;
        // The bitmap already held counts as sent, so only a different bitmap object after this
        // point counts as a new page.
        Bitmap[] last = {before == null ? null : before.bigSingle};
        waitWithDelays(count + " pages sent", () -> {
            HCEnum.PrintingMsg msg = conn.getPrinterContext().msg;
            // Pages are told apart by bitmap identity (!=), not by content, so two equal-looking
            // pages still count twice.
            if (msg != null && msg.bigSingle != null && msg.bigSingle != last[0]) {
                last[0] = msg.bigSingle;
                // The connector's msg is read again on each poll; copying its fields keeps the
                // values as they were when this page was seen.
                HCEnum.PrintingMsg page = new HCEnum.PrintingMsg();
                page.bigSingle = msg.bigSingle;
                page.copies = msg.copies;
                page.columns = msg.columns;
                page.widthMM = msg.widthMM;
                page.heightMM = msg.heightMM;
                page.dotX = msg.dotX;
                page.dotY = msg.dotY;
                pages.add(page);
                // pageBytes converts whatever the connector holds now, so it must run in the same
                // poll that saw the page.
                expected.writeBytes(pageBytes());
            }
            return pages.size() >= count;
        });
        assertTrue(printer.waitForBytes(expected.size(), 5000));
        assertArrayEquals(expected.toByteArray(), printer.received());
        return pages;
    }

    /** A recent label's "more" sheet, then its print entry. */
    private static void printRecent(RecyclerView recent, String name) {
        // Only rows currently laid out as children are searched; a label scrolled out of view is
        // not found.
        for (int i = 0; i < recent.getChildCount(); i++) {
            if (name.equals(text(recent.getChildAt(i), R.id.tv_name))) {
                tap(recent.getChildAt(i).findViewById(R.id.iv_more));
                // The latest dialog is the sheet that the "more" tap just opened.
                tap(ShadowDialog.getLatestDialog().findViewById(R.id.recent_item_print));
                return;
            }
        }
        throw new AssertionError("no recent " + name);
    }

    private static View quickRow(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // The first visible row whose name matches is returned.
            if (name.equals(text(list.getChildAt(i), R.id.item_quick_select_name))) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    private static String text(View parent, int id) {
        // The view under that id is assumed to be a TextView; the cast fails otherwise.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The editor with a new label holding a shape, then its print button. */
    private ArtPrintAct openPrint(int width, int height, int columns) {
        return openPrint(width, height, columns, false);
    }

    /** The same, with a text whose content is set to a serial in the text panel. */
    private ArtPrintAct openPrint(int width, int height, int columns, boolean serialText) {
        ArtEditSet set = new ArtEditSet();
        set.labelName = "Jar";
        set.labelWidth = width;
        set.labelHeight = height;
        // labelColumns decides how many labels share a printed row on the print screen.
        set.labelColumns = columns;
        Activity caller = Robolectric.setupActivity(Activity.class);
        Navigator.Art.toEditAct(caller, set);
        ArtEditAct edit = start(ArtEditAct.class, nextStarted(caller));
        // The editor builds its panels with delays, so the main looper clock must run on before
        // the shape button exists.
        waitWithDelays("the editor", () -> edit.findViewById(R.id.art_panel_add_shape) != null);
        edit.findViewById(R.id.art_panel_add_shape).performClick();
        if (serialText) {
            tap(edit.findViewById(R.id.art_panel_add_text));
            // The text panel appears after the add-text tap; its serial header only exists once
            // the panel is shown.
            waitUntil("the text panel", () -> edit.findViewById(R.id.art_panel_text_header_serial) != null);
            tap(edit.findViewById(R.id.art_panel_text_header_serial));
        }
        edit.findViewById(R.id.art_edit_print).performClick();
        // The print button only starts an intent; it is taken here and launched as the print
        // screen under test.
        Intent print = nextStarted(edit);
        ArtPrintAct act = start(ArtPrintAct.class, print);
        return act;
    }
}
