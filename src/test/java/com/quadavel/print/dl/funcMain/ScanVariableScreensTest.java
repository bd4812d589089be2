/*
 * Starts the variable fill, variable manage and scan screens through the Navigator launchers
 * registered on an Excel print screen, and checks what each screen receives, shows and hands back.
 * The three launchers are built while the host is only created, before start(), and each callback
 * appends to one shared results list in the order the screens answer. follow() reads the intent
 * the host started and opens that screen, and returnResult() delivers a finished screen's result
 * back to the host.
 */
package com.quadavel.print.dl.funcMain;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavel.print.dl.Navigator;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.funcExcel.ExcelPrintAct;
import com.quadavel.print.dl.funcMain.scan.PrintScanAct;
import com.quadavel.print.dl.funcMain.variable.ManageVariableAct;
import com.quadavel.print.dl.funcMain.variable.VariableFillAct;
import com.quadavel.print.dl.funcPdf.FilePrintTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The scan-and-print and variable screens (a prototype on sample rows), started through
 * Navigator.Scan and Navigator.Variable as a caller registers them; nothing in the app calls them
 * yet, so a screen of the app (the Excel print screen) is the caller here.
 */
public class ScanVariableScreensTest extends FilePrintTestBase {

    @Test
    public void fillManageAndScanScreensAnswerTheirCaller() {
        List<ActivityResult> results = new ArrayList<>();
        // keep() makes sure the host is destroyed after the test; only create() runs here, so the
        // launchers below exist before the host starts.
        ActivityController<ExcelPrintAct> host = keep(Robolectric.buildActivity(ExcelPrintAct.class)).create();
        Navigator.LauncherWrapper fill = Navigator.Variable.toVariableFillAct(host.get(), 1, results::add);
        Navigator.LauncherWrapper manage = Navigator.Variable.toManageVariableAct(host.get(), 2, results::add);
        Navigator.LauncherWrapper scan = Navigator.Scan.toScanAct(host.get(), 3, results::add);
        Activity caller = host.start().resume().visible().get();

        fill.launcher.launch(fill.input);
        AtomicReference<Intent> request = new AtomicReference<>();
        VariableFillAct fillAct = follow(caller, VariableFillAct.class, request);
        // The mode passed to Navigator (1) comes back as EXTRA_MODE; the default of 0 makes a
        // missing extra fail.
        assertEquals(1, request.get().getIntExtra("EXTRA_MODE", 0));
        RecyclerView rows = fillAct.findViewById(R.id.func_rv);
        assertEquals(Arrays.asList("产品名称", "型号", "产品成分"), texts(rows, R.id.name));
        assertEquals(Arrays.asList("运动休闲男裤", "C-6008", "48%粘纤 26%锦纶"), texts(rows, R.id.input));
        // Clearing a value hides its clear mark; typing again shows it.
        View row = rows.getChildAt(1);
        click(row.findViewById(R.id.close));
        assertEquals("", ((EditText) row.findViewById(R.id.input)).getText().toString());
        // Clearing the text hides the clear mark.
        assertEquals(View.GONE, row.findViewById(R.id.close).getVisibility());
        ((EditText) row.findViewById(R.id.input)).setText("C-7");
        assertEquals(View.VISIBLE, row.findViewById(R.id.close).getVisibility());
        // Tapping the image leaves the row list visible.
        click(fillAct, R.id.image);
        assertEquals(View.VISIBLE, rows.getVisibility());
        click(fillAct, R.id.confirm);
        // The fill screen finished on confirm, so its result is the first entry in results.
        returnResult(caller, request.get(), fillAct);

        manage.launcher.launch(manage.input);
        ManageVariableAct manageAct = follow(caller, ManageVariableAct.class, request);
        assertEquals(2, request.get().getIntExtra("EXTRA_MODE", 0));
        assertEquals(Arrays.asList("品名", "品名1", "品名2", "品名3", "品名4"), texts(manageAct.findViewById(R.id.func_rv), R.id.name));
        // Tapping outside the sheet leaves without saving.
        click(manageAct, R.id.view_outside);
        returnResult(caller, request.get(), manageAct);
        // Only two results exist at this point, fill then manage, because the scan screen has not
        // been launched yet.
        assertEquals(Arrays.asList(Activity.RESULT_OK, Activity.RESULT_CANCELED),
                Arrays.asList(results.get(0).getResultCode(), results.get(1).getResultCode()));

        scan.launcher.launch(scan.input);
        PrintScanAct scanAct = follow(caller, PrintScanAct.class, request);
        assertEquals(3, request.get().getIntExtra("EXTRA_MODE", 0));
        // Each light button only shows a toast, checked against the latest toast text.
        click(scanAct, R.id.turn_light);
        assertEquals("点击开灯", toast());
        click(scanAct, R.id.turn_off_light);
        assertEquals("点击关灯", toast());
        // The scan screen stays open after both taps, so it adds nothing to results.
        assertTrue(!scanAct.isFinishing());
    }

    private static List<String> texts(RecyclerView list, int id) {
        // A RecyclerView has no children until it is measured and laid out; 1080 x 4000 px is tall
        // enough for every sample row, and rows past that height would be missing from the list.
        list.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(4000, EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Texts are read in child order, which is adapter order from the top row down.
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }
}
