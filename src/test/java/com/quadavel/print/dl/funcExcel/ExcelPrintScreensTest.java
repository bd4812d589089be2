/*
 * Walks one Robolectric test through the Excel print screens. It starts at the home screen, then
 * reaches each next screen with follow from the one before it. Along the way it checks row texts,
 * check flags, view visibility, finishing and the final result code. The texts and layout helpers
 * force a RecyclerView to measure and lay out at a fixed 1080 x 4000 size, so its rows exist as
 * child views before they are read. The checks helper turns a model list into its check flags. The
 * intent that starts the print screen is captured so its result can be handed back to the content
 * chooser at the end.
 */
package com.quadavel.print.dl.funcExcel;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadavel.print.dl.MainAct;
import com.quadavel.print.dl.Navigator;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.funcPdf.FilePrintTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Excel print screens (a prototype on sample rows): the Excel list, the import sheets, the
 * industry import, choosing the print content, the print screen with its content and variable
 * screens, and done.
 */
public class ExcelPrintScreensTest extends FilePrintTestBase {

    @Test
    public void fromTheExcelListThroughTheContentToPrint() {
        // The home screen's Excel button is not open yet: it says so and starts nothing.
        MainAct main = home();
        click(main, R.id.home_func_excel);
        assertEquals("即将开放", toast());
        // getNextStartedActivity is null when the click started no screen.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Nothing in the app starts the Excel screens: they start from Navigator.
        Navigator.Main.toExcelPrintDocAct(main);
        ExcelPrintDocAct doc = follow(main, ExcelPrintDocAct.class);
        RecyclerView files = doc.findViewById(R.id.excel_func_rv);
        assertEquals(Arrays.asList("服装", "Excel"), texts(files, R.id.tv_name));
        assertEquals("50*40 2023年03月23日10:22:00", texts(files, R.id.tv_desc).get(1));
        // layout runs first so that row 1 (the "Excel" row from the assertion above) is a bound
        // child view before it is clicked.
        click(layout(files).getChildAt(1).findViewById(R.id.ll_item));
        assertEquals("点击 Excel", toast());

        // Import opens the source sheet and, over it, the mode sheet.
        click(doc, R.id.import_excel);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ll_industry_import));
        // Choosing the industry import closes the source sheet before the import screen is
        // followed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ExcelPrintImportAct industry = follow(doc, ExcelPrintImportAct.class);
        click(industry, R.id.fl);
        ExcelSelectPrintContentAct select = follow(industry, ExcelSelectPrintContentAct.class);
        RecyclerView fields = select.findViewById(R.id.func_rv);
        assertEquals(Arrays.asList("商品条码", "我司内部条码", "执行标准"), texts(fields, R.id.tv_name));
        click(layout(fields).getChildAt(0).findViewById(R.id.ll_item));
        click(layout(fields).getChildAt(2).findViewById(R.id.ll_item));
        // The flags come from the screen's model list, read in row order, not from the row views.
        assertEquals(Arrays.asList(true, true, false), checks(select.printContentList));

        click(select, R.id.confirm);
        // Filled by follow with the intent that started the print screen; it is used at the end to
        // hand the print screen's result back to the chooser.
        AtomicReference<Intent> request = new AtomicReference<>();
        ExcelPrintAct print = follow(select, ExcelPrintAct.class, request);

        click(print, R.id.excel_print_content);
        ExcelSelectPrintContentEditAct content = follow(print, ExcelSelectPrintContentEditAct.class);
        RecyclerView items = content.findViewById(R.id.func_rv);
        assertEquals(Arrays.asList("商品条码", "我司内部条码", "执行标准", "订单数"), texts(items, R.id.tv_name));
        // Only rows with a frame show the variable picker; the first row's variable is "条码".
        assertEquals(View.VISIBLE, layout(items).getChildAt(0).findViewById(R.id.ll_select).getVisibility());
        // The list was already laid out by the calls above, so this row can be read straight from
        // the list.
        assertEquals(View.INVISIBLE, items.getChildAt(3).findViewById(R.id.ll_select).getVisibility());
        assertEquals("条码", texts(items, R.id.tv_associated_variables_name).get(0));
        click(items.getChildAt(3).findViewById(R.id.ll_item));
        // The click is checked on the model behind the row, the fourth entry of the screen's list.
        assertTrue(content.printContentList.get(3).isCheck());
        // Confirm keeps the screen; the area outside closes it.
        click(content, R.id.confirm);
        assertFalse(content.isFinishing());
        click(content, R.id.view_outside);
        assertTrue(content.isFinishing());

        click(print, R.id.excel_print_variable);
        ExcelSelectPrintContentVariableSetAct variables = follow(print, ExcelSelectPrintContentVariableSetAct.class);
        RecyclerView names = variables.findViewById(R.id.func_rv);
        assertEquals(Arrays.asList("品名", "品名1", "品名2", "品名3", "品名4"), texts(names, R.id.name));
        click(variables, R.id.image);
        // The image button toggles the names list: the first click shows it, the second hides it
        // with GONE, not INVISIBLE.
        assertEquals(View.VISIBLE, names.getVisibility());
        click(variables, R.id.image);
        assertEquals(View.GONE, names.getVisibility());
        click(variables, R.id.confirm);
        assertTrue(variables.isFinishing());

        click(print, R.id.excel_print_confirm);
        // Confirm sets RESULT_OK on the print screen; returnResult then delivers that result to
        // the chooser with the saved starting intent.
        assertEquals(Activity.RESULT_OK, shadowOf(print).getResultCode());
        returnResult(select, request.get(), print);
    }

    /**
     * Check flag of each model in list order; an empty list gives an empty result.
     */
    private static List<Boolean> checks(List<? extends com.quadavel.print.dl.pojo.PrintContentModel> list) {
        List<Boolean> checks = new ArrayList<>();
        for (com.quadavel.print.dl.pojo.PrintContentModel model : list) {
            checks.add(model.isCheck());
        }
        return checks;
    }

    /** The texts of one view of every row, in order. */
    private static List<String> texts(RecyclerView list, int id) {
        // Laid out first so getChildCount counts the rows the layout manager placed within the
        // 4000-pixel height; rows placed beyond it are not read.
        layout(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row must hold a TextView with this id; otherwise the cast or the getText call
            // fails the test.
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Forces a measure and layout pass at an exact 1080 x 4000 size so the adapter's rows are
     * bound as children without waiting for a frame. It returns the same list so calls can chain,
     * as in layout(files).getChildAt(1).
     */
    private static RecyclerView layout(RecyclerView list) {
        list.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(4000, EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }
}
