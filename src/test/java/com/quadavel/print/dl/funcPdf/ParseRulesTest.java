/*
 * Checks that the PDF and photo parse screens finish without starting the parameter screen when
 * their input cannot be printed. A signed-in member uploads two bad files as PDFs, and each one is
 * opened through Navigator from a plain activity. Then a photo list with one missing file and one
 * empty path is opened the same way.
 */
package com.quadavel.print.dl.funcPdf;

import android.app.Activity;

import com.quadavel.print.dl.Navigator;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.api.ApiInvoker;
import com.quadavel.print.dl.funcPhoto.PhotoParseAct;
import com.quadavel.print.dl.pojo.DocCloudModel;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the parse screens refuse before anything reaches the parameter screen: a cloud file that
 * is not a PDF, a PDF that cannot be read, and photos whose files are gone.
 */
public class ParseRulesTest extends FilePrintTestBase {

    @Test
    public void parseScreensCloseOnFilesTheyCannotPrint() throws Exception {
        signIn(true);
        // uploadPdf stores any bytes as a PDF, so a spreadsheet name and unreadable bytes both end
        // up in the PDF listing.
        uploadPdf("table.xls", "Item\tCount".getBytes());
        uploadPdf("broken.pdf", "no PDF inside".getBytes());
        List<DocCloudModel> files = await(ApiInvoker.getInstance().fetchDocCloudDir(0, 4, null, null, 1)).getData()
                .getDocPage().getList();
        // Both uploads sit in the root folder, so the first page lists exactly these two.
        assertEquals(2, files.size());
        Activity caller = Robolectric.setupActivity(Activity.class);
        for (DocCloudModel file : files) {
            Navigator.Main.toPdfParseAct(caller, file);
            PdfParseAct parse = follow(caller, PdfParseAct.class);
            waitUntil(file.getFileName() + " refused", parse::isFinishing);
            assertNull(shadowOf(parse).getNextStartedActivity());
        }
        // Only the latest toast is checked, so this is the text left by the last refused file.
        assertEquals(caller.getString(R.string.text_cancel), toast());

        // The first path points into the cache folder, where no such file was written; the second
        // is an empty path.
        ArrayList<DocCloudModel> photos = new ArrayList<>(Arrays.asList(
                new DocCloudModel(new File(app().getCacheDir(), "gone.png").getPath()), new DocCloudModel("")));
        Navigator.Main.toPhotoParseAct(caller, photos);
        PhotoParseAct parse = follow(caller, PhotoParseAct.class);
        waitUntil("the photos refused", parse::isFinishing);
        assertNull(shadowOf(parse).getNextStartedActivity());
    }
}
