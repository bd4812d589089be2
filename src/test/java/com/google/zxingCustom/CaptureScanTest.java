/*
 * Checks that codes scanned with the camera fill the label variables they were scanned for. A
 * member uploads a label with two text variables, opens the fill screen and scans into each prompt
 * row in turn. The first scan shows the camera an empty frame, then a QR code, so the scanner must
 * keep asking for frames and stay open until it reads one. The second scan reads an EAN-13 code.
 * The test then reads the prompt rows and the printed copy's texts to check that each value
 * reached its own row and the label.
 */
package com.google.zxingCustom;

import android.hardware.Camera;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.api.ApiInvoker;
import com.quadavel.print.dl.article.ArtWindowView;
import com.quadavel.print.dl.article.pojo.ArtText;
import com.quadavel.print.dl.article.view.ArtTextView;
import com.quadavel.print.dl.funcInflate.FillTestBase;
import com.quadavel.print.dl.funcInflate.InflateEditAct;
import com.quadavel.print.dl.funcInflate.InflateScanAct;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Scanning with the camera (CaptureFragment, CameraManager, CaptureActivityHandler, DecodeThread,
 * DecodeHandler): a code held in front of the camera fills the variable it was scanned for.
 */
public class CaptureScanTest extends FillTestBase {

    @Test
    public void scannedCodesFillTheVariablesTheyWereScannedFor() throws Exception {
        signInMember("13900000003");
        int label = uploadLabel("Scan", text(2, "-", "Batch"), text(14, "-", "Lot"));
        await(ApiInvoker.getInstance().setupInflateRecord(String.valueOf(label)));
        InflateEditAct edit = open(InflateEditAct.class, fromHome(R.id.home_func_fill, "app_func_24"));
        ViewGroup prompts = edit.findViewById(R.id.inflate_prompt_group);
        settle("the variables", () -> prompts.getChildCount() == 2);

        // Nothing readable in view at first: the scanner keeps asking for frames.
        prompts.getChildAt(1).findViewById(R.id.item_inflate_prompt_scan).performClick();
        InflateScanAct scan = openScanner(edit);
        showToCamera(scan, null, null);
        // An empty frame must not end the scan: wait until the scanner asks for another frame,
        // then the screen must still be open.
        settle("the next frame", () -> wantsFrame(scan));
        assertFalse(scan.isFinishing());
        showToCamera(scan, "LOT-2026-12", BarcodeFormat.QR_CODE);
        settle("the scan result", scan::isFinishing);
        // Taken before the result goes back, so the camera's release can be checked afterwards.
        Camera camera = camera(scan);
        returnScan(scan);
        assertTrue("the camera is released", shadowOf(camera).isReleased());

        // Row 0 is scanned after row 1, so each result has to land in the row whose button opened
        // the scanner, not in the row scanned last.
        prompts.getChildAt(0).findViewById(R.id.item_inflate_prompt_scan).performClick();
        InflateScanAct scan2 = openScanner(edit);
        showToCamera(scan2, "6901234567892", BarcodeFormat.EAN_13);
        settle("the scan result", scan2::isFinishing);
        returnScan(scan2);

        // Row 1's value arrives through the result handed back, so the test waits for it; row 0 is
        // then checked directly.
        settle("the filled variables", () -> "LOT-2026-12".equals(promptValue(prompts, 1)));
        assertEquals("6901234567892", promptValue(prompts, 0));
        // The printed texts follow the label's order, row 0 first, not the order in which the
        // codes were scanned.
        assertEquals(List.of("6901234567892", "LOT-2026-12"), printedTexts(edit.findViewById(R.id.inflate_print)));
    }

    private static String promptValue(ViewGroup prompts, int row) {
        return ((TextView) prompts.getChildAt(row).findViewById(R.id.item_inflate_prompt_content)).getText().toString();
    }

    /** The texts of the label copy that is printed, in order. */
    private static List<String> printedTexts(ViewGroup printGroup) {
        // Only the first child of the print group is read, and only its text views count, so other
        // children add nothing to the list.
        ArtWindowView print = (ArtWindowView) printGroup.getChildAt(0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < print.getChildCount(); i++) {
            if (print.getChildAt(i) instanceof ArtTextView) {
                texts.add(((ArtText) ((ArtTextView) print.getChildAt(i)).getArtData()).textBox.get(1));
            }
        }
        return texts;
    }
}
