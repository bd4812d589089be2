package com.quadavel.print.dl.funcPdf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadavel.print.dl.App;
import com.quadavel.print.dl.MainAct;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.funcDoc.DocFolderPDFAct;
import com.quadavel.print.dl.web.WebFullAct;
import com.quadavel.universal.connector.HardwareConnector;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;


import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Printing a PDF from the home screen: the cloud PDF list, the parse screen rendering the pages,
 * the parameter, custom size and print screens, the membership check, and the rows of labels
 * that reach the printer.
 */
public class PdfPrintTest extends FilePrintTestBase {

    @Test
    public void printsAPageRangeOfACloudPdfInCopiesAndColumns() throws Exception {
        signIn(false);
        uploadPdf("Leaflet.pdf", pdf(2));
        MainAct main = home();
        click(main, R.id.home_func_pdf);
        AtomicReference<Intent> request = new AtomicReference<>();
        // The folder screen is started for a result, and request keeps its intent so that the pick
        // can be handed back to home.
        DocFolderPDFAct folder = follow(main, DocFolderPDFAct.class, request);
        RecyclerView list = folder.findViewById(R.id.doc_part_recycler);
        // Robolectric does not lay the list out by itself, so layout() measures it to make the row
        // exist.
        waitUntil("the PDF listed", () -> layout(list).getChildCount() == 1);
        click(list.getChildAt(0));
        waitUntil("the pick", folder::isFinishing);
        returnResult(main, request.get(), folder);

        PdfParseAct parse = follow(main, PdfParseAct.class);
        PdfParamAct param = follow(parse, PdfParamAct.class, request);
        // The parse screen has rendered the file once it shows page 1 of 2.
        assertEquals("1/2", ((TextView) parse.findViewById(R.id.pdf_preview_page)).getText().toString());
        click(param, R.id.pdf_param_style_binary);
        click(param, R.id.pdf_param_size_custom);
        AtomicReference<Intent> sizeRequest = new AtomicReference<>();
        PdfCustomSizeAct size = follow(param, PdfCustomSizeAct.class, sizeRequest);
        // One more column gives two labels a row, which the row count below depends on.
        click(size, R.id.pdf_param_column_plus);
        click(size, R.id.sure);
        returnResult(param, sizeRequest.get(), size);
        click(param, R.id.next);
        returnResult(parse, request.get(), param);

        PdfPrintAct print = follow(parse, PdfPrintAct.class);
        // Pages 1 to 9 of a two-page file: the range is held to the file's pages.
        keyboard(print, true);
        type(print, R.id.pdf_print_range_start, "1");
        type(print, R.id.pdf_print_range_end, "9");
        keyboard(print, false);
        // The end of the range is held to the page count, 2, once the keyboard hides.
        assertEquals("2", ((TextView) print.findViewById(R.id.pdf_print_range_end)).getText().toString());
        // This raises the copies to two, which the row count below assumes.
        click(print, R.id.pdf_print_count_plus);

        // Not a member: the print button shows the membership offer and nothing is sent.
        click(print, R.id.print);
        assertEquals(View.VISIBLE, print.findViewById(R.id.art_edit_vip_limit).getVisibility());
        assertTrue(rows().isEmpty());
        // Paying on the member page; the screen reads the membership again when it comes back.
        click(print, R.id.art_edit_vip_limit_pay);
        Intent web = nextStarted(print);
        assertEquals(WebFullAct.class.getName(), web.getComponent().getClassName());
        server.setVip(PHONE, true);
        shadowOf(print).receiveResult(web, android.app.Activity.RESULT_OK, null);
        // The check for "app_func_22" must pass before print will send anything.
        waitUntil("the membership", () -> App.getInstance().getVipLimit().queryFunctionValidate("app_func_22"));

        // A member with no printer connected is told to connect one.
        click(print, R.id.print);
        // The toast reuses the hint of the device field.
        assertEquals(((TextView) print.findViewById(R.id.pdf_print_device)).getHint().toString(), toast());
        connectPrinter();
        click(print, R.id.print);
        // Printing is over once the parse screen stops showing its loading state.
        waitUntil("the rows printed", () -> !loading(parse));
        // Pages 1 and 2, two copies each, two labels a row: two rows of 80 x 30 mm.
        List<Bitmap> rows = rows();
        // 2 pages × 2 copies ÷ 2 labels a row = 2 rows.
        assertEquals(2, rows.size());
        assertEquals(30, HardwareConnector.getInstance().getPrinterContext().msg.heightMM);
        assertEquals(80, HardwareConnector.getInstance().getPrinterContext().msg.widthMM);
        // Page n's bar covers n quarters of its width: 5/16 across a label is dark on page 2 only.
        for (int label = 0; label < 2; label++) {
            // Each label is 320 px wide, a quarter is 80 px, and page 2's bar reaches 160 px. So x
            // = 40 is dark on both rows, x = 100 only on row 1, and x = 200 on neither.
            assertTrue(dark(rows.get(0), label * 320 + 40, 120));
            assertFalse(dark(rows.get(0), label * 320 + 100, 120));
            assertTrue(dark(rows.get(1), label * 320 + 100, 120));
            assertFalse(dark(rows.get(1), label * 320 + 200, 120));
        }
        // Each page's number is written right of its bar, where page 1 is blank: "P1" and "P2".
        Bitmap blank = Bitmap.createBitmap(rows.get(0), 100, 50, 60, 40);
        Bitmap one = Bitmap.createBitmap(rows.get(0), 200, 50, 60, 40), two = Bitmap.createBitmap(rows.get(1), 200, 50, 60, 40);
        assertFalse(one.sameAs(blank) || two.sameAs(blank) || one.sameAs(two));
        byte[] expected = expectedBytes(rows, 80, 30, 2);
        // Waiting for the full length first keeps the comparison from running on a partial stream.
        assertTrue(printer.waitForBytes(expected.length, 5000));
        assertArrayEquals(expected, printer.received());
    }

    /** A PDF of 200 x 100 pt pages; page n has a black bar over n quarters of its width and its number in text. */
    private static byte[] pdf(int pages) throws Exception {
        // Pages are 200 × 100 pt. Page n's bar is 50n pt wide, so n quarters, which holds for n up
        // to 4.
        try (PDDocument doc = new PDDocument()) {
            for (int n = 1; n <= pages; n++) {
                PDPage page = new PDPage(new PDRectangle(200, 100));
                doc.addPage(page);
                try (PDPageContentStream draw = new PDPageContentStream(doc, page)) {
                    draw.addRect(0, 0, 50 * n, 100);
                    draw.fill();
                    draw.beginText();
                    draw.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 20);
                    // The text baseline sits at 130 pt from the left and 75 pt from the bottom,
                    // right of a bar for n up to 2.
                    draw.newLineAtOffset(130, 75);
                    draw.showText("P" + n);
                    draw.endText();
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            return out.toByteArray();
        }
    }

    private static RecyclerView layout(RecyclerView list) {
        // Exact specs are needed because nothing lays out the list under Robolectric.
        list.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(2000, EXACTLY));
        list.layout(0, 0, 1080, 2000);
        return list;
    }
}
