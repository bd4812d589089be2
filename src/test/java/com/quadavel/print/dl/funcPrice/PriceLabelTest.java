package com.quadavel.print.dl.funcPrice;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.view.TimeWheelPickerView;
import com.google.zxing.BarcodeFormat;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.api.ApiInvoker;
import com.quadavel.print.dl.article.ArtBaseView;
import com.quadavel.print.dl.article.pojo.ArtDefault;
import com.quadavel.print.dl.article.pojo.ArtText;
import com.quadavel.print.dl.funcArt.ArtPrintAct;
import com.quadavel.print.dl.funcInflate.FillTestBase;
import com.quadavel.print.dl.funcInflate.InflateScanAct;
import com.quadavel.universal.Const;
import com.quadavel.universal.connector.HardwareConnector;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseRecyclerViewAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Price labels (PriceEditAct, PriceHistoryAct): fields become product variables, a scanned
 * product barcode fills them from the server's catalogue, the label is printed, the history
 * lists the print for the date range picked, and a tapped record prints its label again.
 */
public class PriceLabelTest extends FillTestBase {

    @Test
    public void scannedProductFillsTheLabelWhichIsPrintedAndListedInHistory() throws Exception {
        signInMember("13900000002");
        // The catalogue entry carries the name and price that the scan should copy into the
        // label's fields.
        server.addProduct("6901234567892", Map.of("goodsName", "Green tea", "price", "3.50"));
        // The label has two text elements. Their starting texts, Name and 0.00, are what the
        // fields show until a known product is scanned.
        int label = uploadLabel("Price", text(2, "Name", null), text(14, "0.00", null));
        // The price record is set up and awaited before the edit screen opens, so the screen loads
        // this label.
        await(ApiInvoker.getInstance().setupPriceRecord(String.valueOf(label)));
        connectPrinter();
        PriceEditAct edit = open(PriceEditAct.class, fromHome(R.id.home_func_price, "app_func_15"));
        // Both lists hold one view per text element, so the label is ready when each has two.
        settle("the label", () -> edit.renderIdList.size() == 2 && edit.printIdList.size() == 2);

        tap(edit.renderIdList.get(0));
        pickVariable(edit.getString(R.string.prompt_name));
        tap(edit.renderIdList.get(1));
        pickVariable(edit.getString(R.string.prompt_price));
        edit.findViewById(R.id.price_manage_save).performClick();
        settle("the saved variables", () -> edit.manageRoot.getVisibility() == View.GONE
                && edit.promptGroup.getChildCount() == 2);

        // A barcode the catalogue does not know leaves the fields as they are.
        scanProduct(edit, "4006381333931");
        // An unknown code is reported in a toast naming it, and that toast is the signal that the
        // lookup is done.
        settle("the answer", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("4006381333931"));
        assertEquals("Name", value(edit.printIdList.get(0)));
        scanProduct(edit, "6901234567892");
        settle("the product", () -> "Green tea".equals(value(edit.printIdList.get(0))));
        // The price appears both in the printed element and in the rendered one, so the two views
        // are filled together.
        assertEquals("3.50", value(edit.printIdList.get(1)));
        assertEquals("3.50", value(edit.renderIdList.get(1)));

        // Only bytes after this count belong to the new print, and assertPagePrinted checks from
        // this offset.
        int before = printer.received().length;
        edit.findViewById(R.id.price_data_print).performClick();
        settle("the page", () -> printer.received().length > before);
        assertPagePrinted(before);
        // Today's date is used as both ends of the range, so the history query returns only this
        // run's print.
        String today = Const.WIDGET.yyyyMMdd2.format(Calendar.getInstance().getTime());
        settle("the print record", () -> await(ApiInvoker.getInstance()
                .fetchPriceHistoryList(today, today, 1)).getData().size() == 1);

        edit.findViewById(R.id.price_history).performClick();
        // The history screen is opened from the intent the edit screen started.
        PriceHistoryAct history = open(PriceHistoryAct.class, shadowOf(edit).getNextStartedActivity());
        settle("today's prints", () -> listed(history) == 1);

        // An end before the start moves the start to the end; a year ago nothing was printed.
        history.time.performClick();
        // The date picker dialog is found by its submit button, and the wheels are read from its
        // content view.
        Dialog picker = dialogWith(com.bigkoo.pickerview.R.id.pickerview_submit);
        List<TimeWheelPickerView> wheels = wheels(picker.findViewById(com.bigkoo.pickerview.R.id.pickerview_content));
        // Wheel 1 is the end date. Its first child is the year picker.
        NumberPicker endYear = (NumberPicker) wheels.get(1).getChildAt(0);
        // Setting the end a year earlier puts it before today's start, so the picker moves the
        // start to match. The next assertion checks that the start is also a year back.
        turn(endYear, endYear.getValue() - 1);
        Calendar yearAgo = Calendar.getInstance();
        yearAgo.add(Calendar.YEAR, -1);
        assertEquals(yearAgo.get(Calendar.YEAR), ((NumberPicker) wheels.get(0).getChildAt(0)).getValue());
        picker.findViewById(com.bigkoo.pickerview.R.id.pickerview_submit).performClick();
        String day = Const.WIDGET.yyyyMMdd2.format(yearAgo.getTime());
        // Only the year changed, so both ends show the same day a year ago.
        assertEquals(day + " ~ " + day, history.time.getText().toString());
        settle("the year-old range", () -> listed(history) == 0);
    }

    @Test
    public void tappedHistoryRecordPrintsItsLabelAgain() throws Exception {
        signInMember("13900000003");
        // The two labels differ in size, 40 x 30 mm and 50 x 20 mm, so the reprinted one can be
        // told apart by its width.
        int tea = uploadLabel("Tea", 40, 30, text(2, "Tea", null));
        int jam = uploadLabel("Jam", 50, 20, text(2, "Jam", null));
        connectPrinter();
        // edit keeps the last screen opened, which is later used to reach the history.
        PriceEditAct edit = null;
        for (int label : new int[]{tea, jam}) {
            await(ApiInvoker.getInstance().setupPriceRecord(String.valueOf(label)));
            // price is a fresh local on each pass, so the lambda below can capture it.
            PriceEditAct price = edit = open(PriceEditAct.class, fromHome(R.id.home_func_price, "app_func_15"));
            settle("the label", () -> price.printIdList.size() == 1);
            int before = printer.received().length;
            price.findViewById(R.id.price_data_print).performClick();
            // Each label is printed before the next record is set up, giving two history entries.
            settle("the page", () -> printer.received().length > before);
        }
        String today = Const.WIDGET.yyyyMMdd2.format(Calendar.getInstance().getTime());
        settle("the print records", () -> await(ApiInvoker.getInstance()
                .fetchPriceHistoryList(today, today, 1)).getData().size() == 2);

        edit.findViewById(R.id.price_history).performClick();
        PriceHistoryAct history = open(PriceHistoryAct.class, shadowOf(edit).getNextStartedActivity());
        settle("today's prints", () -> listed(history) == 2);
        // An exact measure and layout create the list's rows, so getChildAt can return them.
        history.recyclerView.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(1920, EXACTLY));
        history.recyclerView.layout(0, 0, 1080, 1920);
        // newest first: the second record is the Tea label's print
        history.recyclerView.getChildAt(1).performClick();
        ArtPrintAct print = open(ArtPrintAct.class, nextScreen(history));
        assertEquals("Tea", ((TextView) print.findViewById(R.id.title_name)).getText().toString());
        // The subtitle carries the stored size, 40 x 30, which shows the Tea label's own size was
        // restored.
        assertEquals(print.getString(R.string.pdf_param_subtitle, 40, 30, 1),
                ((TextView) print.findViewById(R.id.title_detail)).getText().toString());
        int before = printer.received().length;
        print.findViewById(R.id.print).performClick();
        settle("the page", () -> printer.received().length > before);
        assertPagePrinted(before);
        // A 40 mm printer width shows the Tea label's size was sent. The Jam label would give 50.
        assertEquals(40, HardwareConnector.getInstance().getPrinterContext().msg.widthMM);
    }

    private static int listed(PriceHistoryAct history) {
        // The count comes from the adapter's data, not from laid-out rows, so it is correct before
        // any layout.
        return ((BaseRecyclerViewAdapter<?>) history.recyclerView.getAdapter()).getData().size();
    }

    private void scanProduct(PriceEditAct edit, String barcode) throws Exception {
        edit.findViewById(R.id.price_scan_input).performClick();
        InflateScanAct scan = openScanner(edit);
        showToCamera(scan, barcode, BarcodeFormat.EAN_13);
        // The scanner finishes after reading the code, and only then is its result returned to the
        // edit screen.
        settle("the scan", scan::isFinishing);
        returnScan(scan);
    }

    /** Picks a variable name in the list that a tapped field opens. */
    private static void pickVariable(String name) {
        // The rows may bind after the dialog shows, so the search repeats inside settle. If
        // several rows match, the last one is clicked.
        RecyclerView list = dialogWith(R.id.pop_dialog_recycler).findViewById(R.id.pop_dialog_recycler);
        View[] row = new View[1];
        settle("the variable " + name, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.tv_name);
                if (name.equals(text.getText().toString())) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        row[0].performClick();
    }

    private static List<TimeWheelPickerView> wheels(ViewGroup content) {
        List<TimeWheelPickerView> wheels = new ArrayList<>();
        // Only TimeWheelPickerView children count, kept in layout order. The test treats wheel 0
        // as the start and wheel 1 as the end.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof TimeWheelPickerView) {
                wheels.add((TimeWheelPickerView) content.getChildAt(i));
            }
        }
        assertEquals(2, wheels.size());
        return wheels;
    }

    /** Turns a wheel to a value as a fling does: the picker's own change, reported to its listener. */
    private static void turn(NumberPicker wheel, int value) {
        // Called by reflection with notify set to true, so the change reaches the value-change
        // listener as a user's turn does. NumberPicker.setValue does not notify the listener.
        ReflectionHelpers.callInstanceMethod(wheel, "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
    }

    private static String value(ArtBaseView<? extends ArtDefault.Obj> view) {
        assertNotNull(view);
        // Entry 1 of the text box list is read. The assertions compare it with the scanned name
        // and price.
        return ((ArtText) view.getArtData()).textBox.get(1);
    }
}
