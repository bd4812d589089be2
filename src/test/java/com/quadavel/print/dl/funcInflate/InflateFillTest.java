package com.quadavel.print.dl.funcInflate;

import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;

import com.google.zxing.BarcodeFormat;
import com.quadavel.print.dl.Navigator;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.api.ApiInvoker;
import com.quadavel.print.dl.article.ArtBaseView;
import com.quadavel.print.dl.article.pojo.ArtDefault;
import com.quadavel.print.dl.article.pojo.ArtText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Fill-in printing (InflateEditAct, InflateScanAct, FillEditPrintAct): elements of the template
 * label become variables, are filled by typing and by scanning, and the filled label is printed.
 */
public class InflateFillTest extends FillTestBase {

    @Test
    public void variablesAreNamedSavedTypedScannedAndPrinted() throws Exception {
        signInMember("13900000001");
        // Two text elements with tops at 2 mm and 14 mm and no variable names; the cloud id of the
        // saved label is returned.
        int label = uploadLabel("Fill", text(2, "Name", null), text(14, "Code", null));
        // Makes this label the fill-in record that fetchInflateRecord returns later in the test.
        await(ApiInvoker.getInstance().setupInflateRecord(String.valueOf(label)));
        connectPrinter();
        // fromHome waits until the membership validates "app_func_24" before clicking the button,
        // then the intent it returns opens the edit screen.
        InflateEditAct edit = open(InflateEditAct.class, fromHome(R.id.home_func_fill, "app_func_24"));
        // Both elements must be present in the edited copy and in the print copy before any tap.
        settle("the label", () -> edit.renderIdList.size() == 2 && edit.printIdList.size() == 2);

        // Tapping an element makes it a variable; saving stores the names in the cloud label.
        tap(edit.renderIdList.get(0));
        typeInDialog("Product");
        tap(edit.renderIdList.get(1));
        typeInDialog("Batch");
        // Each named element adds one row to the manage group.
        assertEquals(2, edit.manageGroup.getChildCount());
        edit.findViewById(R.id.inflate_manage_save).performClick();
        settle("the saved variables", () -> edit.manageRoot.getVisibility() == View.GONE
                && edit.promptGroup.getChildCount() == 2);
        // getFile is the download URL of the saved label; the names are read back in element
        // order.
        String saved = await(ApiInvoker.getInstance().fetchInflateRecord()).getData().getFile();
        List<String> names = new ArrayList<>();
        for (ArtDefault.Obj obj : readLabel(saved)) {
            names.add(((ArtText) obj).promptName);
        }
        assertEquals(List.of("Product", "Batch"), names);

        // Typing: only spaces is refused, a value fills both copies of the label.
        promptRow(edit, 0).performClick();
        typeInDialog("   ");
        // A value of only spaces leaves the print copy at its original content, "Name".
        assertEquals("Name", value(edit.printIdList.get(0)));
        promptRow(edit, 0).performClick();
        typeInDialog("Green tea");
        // The prompt row updates after the dialog closes, so the test waits for it before checking
        // the label.
        settle("the typed value", () -> "Green tea".equals(promptRow(edit, 0).getText().toString()));
        assertEquals("Green tea", value(edit.printIdList.get(0)));

        // Byte count before printing, so assertPagePrinted compares only the bytes this print
        // adds.
        int before = printer.received().length;
        edit.findViewById(R.id.inflate_data_print).performClick();
        settle("the page", () -> printer.received().length > before);
        assertPagePrinted(before);

        // Scan-and-print: each scan fills the next empty variable; the last one prints.
        edit.findViewById(R.id.inflate_scan_print).performClick();
        InflateScanAct scan = openScanner(edit);
        assertEquals(2, scan.scanGroup.getChildCount());
        for (int i = 0; i < 2; i++) {
            // Clearing both scan rows leaves both variables empty, so the first scan fills
            // variable 0.
            scan.scanGroup.getChildAt(i).findViewById(R.id.item_inflate_scan_clear).performClick();
        }
        showToCamera(scan, "A-100", BarcodeFormat.CODE_128);
        settle("the first variable", () -> "A-100".equals(value(edit.printIdList.get(0))));
        // The second variable still holds its original content, "Code", after one scan.
        assertEquals("Code", value(edit.printIdList.get(1)));
        // Counted after the first scan because only filling the last empty variable prints.
        int beforeScanPrint = printer.received().length;
        showToCamera(scan, "B-200", BarcodeFormat.QR_CODE);
        settle("the second variable", () -> "B-200".equals(value(edit.printIdList.get(1))));
        settle("the page", () -> printer.received().length > beforeScanPrint);
        assertPagePrinted(beforeScanPrint);
        // The edited copy shows the scanned value as well as the print copy.
        assertEquals("A-100", value(edit.renderIdList.get(0)));
    }

    @Test
    public void printSettingsPanelKeepsColumnsInRangeAndReturnsPrint() {
        // Nothing in the tree opens the panel yet: it is started through Navigator.Fill.
        ActivityController<FillEditPrintAct> host = Robolectric.buildActivity(FillEditPrintAct.class).create();
        AtomicReference<ActivityResult> result = new AtomicReference<>();
        Navigator.LauncherWrapper panel = Navigator.Fill.toFillEditPrintAct(host.get(), result::set);
        host.start().resume();
        // Launching only records the intent; open then runs the panel as its own screen.
        panel.launcher.launch(panel.input);
        ShadowActivity.IntentForResult started = shadowOf(host.get()).getNextStartedActivityForResult();
        FillEditPrintAct act = open(FillEditPrintAct.class, started.intent);
        // The column field lives in a pager page, so the test waits for both the adapter and that
        // view.
        settle("the pages", () -> act.viewPager.getAdapter() != null && act.findViewById(R.id.et_row) != null);
        TextView columns = act.findViewById(R.id.et_row);
        assertEquals("1", columns.getText().toString());
        // At 1 the minus button keeps the value at 1, the lower bound.
        act.findViewById(R.id.tv_row_sub).performClick();
        assertEquals("1", columns.getText().toString());
        // Six clicks from 1 would reach 7, but the value stops at 5 and the plus button is
        // disabled.
        for (int i = 0; i < 6; i++) {
            act.findViewById(R.id.tv_row_plus).performClick();
        }
        assertEquals("5", columns.getText().toString());
        assertFalse(act.findViewById(R.id.tv_row_plus).isEnabled());

        act.findViewById(R.id.print).performClick();
        assertTrue(act.isFinishing());
        // The panel's result is delivered by hand, then the main looper runs until the launcher's
        // callback sets it.
        shadowOf(host.get()).receiveResult(started.intent, shadowOf(act).getResultCode(), shadowOf(act).getResultIntent());
        settle("the result", () -> result.get() != null);
        assertEquals(FillEditPrintAct.RESULT_OK, result.get().getResultCode());
        // The host was built outside open, so closeScreens does not close it and it is closed
        // here.
        host.pause().stop().destroy();
    }

    /**
     * Content text of one prompt row, which shows the value typed for that variable.
     */
    private static TextView promptRow(InflateEditAct edit, int row) {
        return edit.promptGroup.getChildAt(row).findViewById(R.id.item_inflate_prompt_content);
    }

    /**
     * Reads entry 1 of the element's textBox, which holds the shown text in these assertions (for
     * example "Name" before filling); the null check fails with a clear assertion instead of an
     * exception.
     */
    private static String value(ArtBaseView<? extends ArtDefault.Obj> view) {
        assertNotNull(view);
        return ((ArtText) view.getArtData()).textBox.get(1);
    }
}
