package com.quadavel.print.dl.funcDoc;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;
import com.quadavel.print.dl.App;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.print.dl.funcArt.pojo.ArtEditParam;
import com.quadavel.print.dl.pojo.DocCloudModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The PDF, Excel and image folders of the cloud drive (DocFolderPDFAct, DocFolderExcelAct,
 * DocFolderImageAct), each started with the extras its callers give.
 */
public class DocFilesTest extends DocCloudBase {

    private static final Application APP = RuntimeEnvironment.getApplication();

    private static <T extends Activity> T open(Class<T> type, Intent extras) {
        // The extras are copied onto an explicit intent for the screen under test.
        return start(type, new Intent(APP, type).putExtras(extras));
    }

    private static Intent result(Activity act) {
        // The result is read only once the screen is finishing; before that the code and intent
        // are not final.
        waitUntil("the screen to close", act::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        return shadowOf(act).getResultIntent();
    }

    private static File file(String name, byte[] bytes) throws Exception {
        File file = new File(APP.getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** Uploads a file through the import sheet's local pick, answering the document picker. */
    private static void pickLocal(BaseActivity act, File file) {
        click(act.findViewById(R.id.doc_part_upload));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.doc_upload_import_local));
        // The local import starts ACTION_OPEN_DOCUMENT for a result; it is answered with a file
        // Uri, as the picker would.
        Intent picker = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(act).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** A one-page PDF. */
    private static byte[] pdf() {
        return ("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
                + "2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
                + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 100]>>endobj\n"
                + "trailer<</Root 1 0 R>>\n%%EOF\n").getBytes();
    }

    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void uploadManageAndPickCloudPdfs() throws Exception {
        asset(4, 0, "Manual.pdf", pdf());
        asset(4, 0, "Invoice.pdf", pdf());
        // As the documents tab's upload button starts it: managing, not picking.
        DocFolderPDFAct act = open(DocFolderPDFAct.class, new Intent().putExtra("EXTRA_PICK", false));
        RecyclerView list = act.recyclerView;
        waitShown(list, "Invoice.pdf", "Manual.pdf");

        // Over 5 MiB is refused before anything is uploaded.
        File big = new File(APP.getCacheDir(), "big.pdf");
        try (RandomAccessFile raf = new RandomAccessFile(big, "rw")) {
            // 5 * 1024 * 1024 + 1 = 5,242,881 bytes, one byte over the limit; setLength makes the
            // file without writing the bytes.
            raf.setLength(5 * 1024 * 1024 + 1);
        }
        pickLocal(act, big);
        waitUntil("the refusal", () -> act.getString(R.string.text_import_pdf_desc).equals(toast()));
        // The server listing still holds the two seeded files, so the refusal came before any
        // upload.
        assertEquals(2, names(4, 0).size());
        pickLocal(act, file("leaflet.pdf", pdf()));
        waitUntil("the upload to show", () -> shown(list).size() == 3);
        // The newest upload shows first. Its name is whatever the screen gives it, so only the
        // extension is checked.
        String uploaded = shown(list).get(0);
        assertTrue(uploaded, uploaded.endsWith(".pdf"));
        // The stored file must come back byte for byte as it was picked.
        assertArrayEquals(pdf(), download(find(listing(4, 0), uploaded).getOssFileUrl()));

        info(list, R.id.pdf_list_more, "Manual.pdf", R.id.doc_info_rename);
        enterInDialog("Guide.pdf");
        info(list, R.id.pdf_list_more, "Invoice.pdf", R.id.doc_info_delete);
        clickInDialog(R.id.pop_dialog_confirm);
        waitShown(list, "Guide.pdf", uploaded);
        assertEquals(Arrays.asList("Guide.pdf", uploaded), names(4, 0));

        // As the home screen's PDF printing starts it: a tapped file comes back.
        DocFolderPDFAct pick = open(DocFolderPDFAct.class, new Intent());
        waitShown(pick.recyclerView, "Guide.pdf", uploaded);
        click(row(pick.recyclerView, "Guide.pdf"));
        DocCloudModel chosen = result(pick).getParcelableExtra("EXTRA_DATA");
        assertEquals("Guide.pdf", chosen.getFileName());
        assertNotNull(chosen.getOssFileUrl());
    }

    @Test
    public void uploadAnXlsAndOpenItForTheEditor() throws Exception {
        asset(2, 0, "Stock.xls", xls("Item", "Count", "Pen", "12"));
        // As the editor's "load Excel" starts it.
        DocFolderExcelAct act = open(DocFolderExcelAct.class, new Intent().putExtra("EXTRA_MODE", 1));
        RecyclerView list = act.recyclerView;
        waitShown(list, "Stock.xls");

        // A file that is no workbook uploads, but does not open.
        pickLocal(act, file("notes.txt", "no workbook".getBytes()));
        waitUntil("the upload to show", () -> shown(list).size() == 2);
        // Child 0 is the newest upload, notes.txt.
        click(list.getChildAt(0));
        waitUntil("the load to end", () -> !loading(act));
        assertFalse(act.isFinishing());
        // A failed load leaves no workbook on the App and keeps the screen open.
        assertNull(App.getInstance().getExcel());

        pickLocal(act, file("prices.xls", xls("Name", "Price", "Apple", "3.5")));
        waitUntil("the upload to show", () -> shown(list).size() == 3);
        assertEquals(3, names(2, 0).size());
        click(list.getChildAt(0));
        ArtEditParam.ExtraExcel extra = result(act).getParcelableExtra("EDIT.EXTRA_EXCEL_INFO");
        DocCloudModel opened = listing(2, 0).get(0);
        assertEquals(String.valueOf(opened.getId()), extra.excelId);
        // Row 1 is the values row of the sheet, so "Price" reads "3.5".
        assertEquals("3.5", App.getInstance().getExcel().fetchData(1, "Price"));
        assertEquals(extra.excelCachePath, App.getInstance().getExcel().localFilePath);

        // The file already loaded is not loaded again: the screen closes without a result.
        DocFolderExcelAct again = open(DocFolderExcelAct.class, new Intent().putExtra("EXTRA_MODE", 1));
        waitUntil("the listing", () -> shown(again.recyclerView).size() == 3);
        click(again.recyclerView.getChildAt(0));
        // Checked straight after the click with no wait: the screen finishes at once, with no
        // result.
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }

    @Test
    public void uploadCroppedImagesAndPickThem() throws Exception {
        asset(3, 0, "Logo.png", png(Color.RED));
        shadowOf(APP).grantPermissions(Manifest.permission.CAMERA);
        // As the documents tab's upload button starts it.
        DocFolderImageAct act = open(DocFolderImageAct.class, new Intent().putExtra("EXTRA_PICK", false));
        waitShown(act.recyclerView, "Logo.png");

        // A cut file that is no image is refused, and the screen says why.
        choose(act, file("cut.png", "no image".getBytes()));
        // String.valueOf turns "no toast yet" into "null", so polling goes on instead of failing.
        waitUntil("the refusal", () -> String.valueOf(toast()).startsWith("Only images can be uploaded here"));
        byte[] blue = png(Color.BLUE);
        choose(act, file("sign.png", blue));
        waitShown(act.recyclerView, "sign.png", "Logo.png");
        assertEquals(Arrays.asList("sign.png", "Logo.png"), names(3, 0));

        // For the editor (EXTRA_MODE 1) the tapped image is downloaded and handed back.
        DocFolderImageAct edit = open(DocFolderImageAct.class, new Intent().putExtra("EXTRA_MODE", 1));
        waitShown(edit.recyclerView, "sign.png", "Logo.png");
        click(row(edit.recyclerView, "sign.png"));
        DocCloudModel image = result(edit).getParcelableExtra("EDIT.EXTRA_DATA");
        assertArrayEquals(blue, Files.readAllBytes(new File(image.getLocalCacheFilePath()).toPath()));

        // For the label background or the home screen a tapped image comes back as it is.
        DocFolderImageAct pick = open(DocFolderImageAct.class, new Intent());
        waitShown(pick.recyclerView, "sign.png", "Logo.png");
        click(row(pick.recyclerView, "Logo.png"));
        assertEquals("Logo.png", result(pick).<DocCloudModel>getParcelableExtra("EXTRA_DATA").getFileName());
    }

    /** The upload button opens PictureSelector with cropping; this answers it with a cut image. */
    private static void choose(DocFolderImageAct act, File cut) throws Exception {
        // PictureSelector drops a call within 600 ms (on Robolectric's clock) of the one before, a
        // mark it keeps in a static field from test to test: start from a clean mark.
        Field mark = DoubleUtils.class.getDeclaredField("lastClickTime");
        mark.setAccessible(true);
        // The field is static, so a click from an earlier test would still count within 600 ms;
        // zero clears it.
        mark.setLong(null, 0);
        // Moves Robolectric's clock one second on, past the 600 ms window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(act.findViewById(R.id.doc_part_upload));
        Intent gallery = nextStarted(act);
        assertEquals(PictureSelectorSupporterActivity.class.getName(), gallery.getComponent().getClassName());
        SelectorConfig config = SelectorProviders.getInstance().getSelectorConfig();
        // The selector must be set up with cropping and single selection for this button.
        assertNotNull(config.cropFileEngine);
        assertEquals(1, config.maxSelectNum);
        LocalMedia media = new LocalMedia();
        media.setPath(cut.getPath());
        // Marked as cut, with a cut path, so the screen takes the cut file as the chosen image.
        media.setCut(true);
        media.setCutPath(cut.getPath());
        // The selector's result listener is called directly, in place of going through its own
        // screens.
        config.onResultCallListener.onResult(new ArrayList<>(Collections.singletonList(media)));
    }

    private static byte[] download(String url) throws Exception {
        // Fetches the stored URL over plain java.net, apart from the app's API client.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
