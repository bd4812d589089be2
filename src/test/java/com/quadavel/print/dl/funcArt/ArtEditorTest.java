/*
 * End-to-end tests for the label editor, each driving real activities from the screen where the
 * app starts the job and checking results through views, intents, toasts and the cloud drive API.
 * Every test opens its screens and taps through the helpers it inherits, passes results back
 * between activities with giveBack, and waits with settle wherever work finishes off the main
 * thread. The private helpers at the end find shown views and popups, collect the editor's element
 * data in child order, read saved labels back from the drive, feed the photo gallery a picked file
 * and paint codes and text into test bitmaps. Tests that save or read cloud data call signIn
 * first.
 */
package com.quadavel.print.dl.funcArt;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;
import com.quadavel.print.dl.App;
import com.quadavel.print.dl.MainAct;
import com.quadavel.print.dl.Navigator;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.article.ArtWindowView;
import com.quadavel.print.dl.article.pojo.ArtBarCode;
import com.quadavel.print.dl.article.pojo.ArtDefault;
import com.quadavel.print.dl.article.pojo.ArtEditSet;
import com.quadavel.print.dl.article.pojo.ArtImage;
import com.quadavel.print.dl.article.pojo.ArtQrCode;
import com.quadavel.print.dl.article.pojo.ArtShape;
import com.quadavel.print.dl.article.pojo.ArtText;
import com.quadavel.print.dl.article.ArtBaseView;
import com.quadavel.print.dl.article.view.ArtQrCodeView;
import com.quadavel.print.dl.article.view.ArtTextView;
import com.quadavel.print.dl.widget.ArtToggleView;
import android.os.SystemClock;
import android.view.MotionEvent;
import com.quadavel.print.dl.pojo.resp.UploadFileModel;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import java.io.ByteArrayOutputStream;
import com.quadavel.print.dl.funcDoc.DocFolderDocAct;
import com.quadavel.print.dl.funcDoc.DocFolderImageAct;
import com.quadavel.print.dl.funcMain.DocCreateAct;
import com.quadavel.print.dl.pojo.DocCloudModel;
import com.quadavel.universal.excel.ExcelUtil;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.quadavel.print.dl.api.ApiInvoker;
import com.quadavel.print.dl.funcArt.ddl.DocHandleProvider;
import com.quadavel.print.dl.funcArt.pojo.ArtEditParam;
import android.widget.PopupWindow;
import okhttp3.ResponseBody;
import java.nio.file.Files;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The label editor's jobs, each from the screen where the app starts it: a new label, elements and
 * their properties, text input, label settings, Excel columns, a label or a text read from a
 * photo, and saving a label and opening it again.
 */
public class ArtEditorTest extends ArtTestBase {

    @Test
    public void createNewLabelFromHome() {
        // The home screen's create button starts the label-creation screen, and nextStarted hands
        // over the intent it fired, so the test opens that screen exactly as the app does.
        MainAct main = open(MainAct.class, new Intent(app(), MainAct.class));
        click(main, R.id.home_func_create);
        DocCreateAct create = open(DocCreateAct.class, nextStarted(main));
        assertEquals("40", ((EditText) create.findViewById(R.id.doc_create_width_input)).getText().toString());

        // Sizes out of range are clamped, text that is no number keeps the value before.
        ((EditText) create.findViewById(R.id.doc_create_width_input)).setText("250");
        ((EditText) create.findViewById(R.id.doc_create_height_input)).setText("2x");
        // Worked example: width 250 is clamped to 200, and the height "2x" keeps the earlier value
        // 30, so this one plus makes 31. The column plus makes 2, and tapping oval gives shape 2,
        // as the intent asserts below.
        click(create, R.id.doc_create_height_plus);
        click(create, R.id.doc_create_column_plus);
        click(create, R.id.doc_create_shape_oval);
        // Width already sits at its maximum of 200, so its plus button is disabled.
        assertFalse(create.findViewById(R.id.doc_create_width_plus).isEnabled());
        click(create, R.id.tv_enter);

        // Confirming finishes the creation screen and starts the editor. Scene 0 in the extras is
        // the new-label case; a label reopened from the recent list arrives with scene 1.
        Intent edit = nextStarted(create);
        assertTrue(create.isFinishing());
        assertEquals(ArtEditAct.class.getName(), edit.getComponent().getClassName());
        assertEquals(0, edit.getIntExtra("EDIT.EXTRA_SCENE", -1));
        ArtEditSet set = edit.getParcelableExtra("EDIT.EXTRA_DATA");
        assertEquals(Arrays.asList(200, 31, 2, 2), Arrays.asList(set.labelWidth, set.labelHeight, set.labelColumns, set.labelShape));
        ArtEditAct editor = open(ArtEditAct.class, edit);
        // The editor builds its window asynchronously, so the test waits for it before reading the
        // title or counting children.
        settle("the editor", () -> window(editor) != null);
        assertEquals(set.labelName, ((TextView) editor.findViewById(R.id.art_edit_title)).getText().toString());
        assertEquals(0, window(editor).getArtChildCount());
    }

    @Test
    public void addElementsMoveUndoAndRename() {
        ArtEditAct edit = newLabel("Shelf", 50, 30);
        ArtWindowView window = window(edit);
        // Each add button appends one element and selects it. After this loop the line, added
        // last, is the selected element.
        for (int id : new int[]{R.id.art_panel_add_text, R.id.art_panel_add_bar, R.id.art_panel_add_qr,
                R.id.art_panel_add_shape, R.id.art_panel_add_line}) {
            click(edit, id);
        }
        // The names are the simple class names of each child's data, taken in window-child order,
        // so this also checks the order of insertion.
        assertEquals(Arrays.asList("ArtText", "ArtBarCode", "ArtQrCode", "ArtShape", "ArtLine"), kinds(window));
        // The window is taken out and put back: each text and code keeps one caption.
        ViewGroup content = (ViewGroup) window.getParent();
        // Detaching the window and attaching it again runs its attach path a second time. The loop
        // below proves that no second caption child is added to a text or QR view.
        content.removeView(window);
        content.addView(window, 0);
        for (ArtBaseView<?> view : window.fetchAllArtChild()) {
            if (view instanceof ArtTextView || view instanceof ArtQrCodeView) assertEquals(1, view.getChildCount());
        }

        // The line is selected: rotating turns it, undo takes the turn and then the line back, redo
        // brings them again.
        int angle = window.getSingleSelectedView().getArtData().rotateDegree;
        click(edit, R.id.art_edit_rotate);
        assertEquals((angle + 90) % 360, window.getSingleSelectedView().getArtData().rotateDegree);
        // Undo runs two steps: the first removes the 90 degree turn, the second removes the line
        // itself, leaving 4 elements. The two redos that follow restore both.
        click(edit, R.id.art_edit_pre);
        click(edit, R.id.art_edit_pre);
        assertEquals(4, window.getArtChildCount());
        click(edit, R.id.art_edit_next);
        click(edit, R.id.art_edit_next);
        assertEquals(5, window.getArtChildCount());

        // Zoom toggles the window between 2x and 1x. The 0.01 delta allows for float rounding.
        click(edit, R.id.art_edit_zoom);
        assertEquals(2f, window.getWindowMultiplier(), 0.01);
        click(edit, R.id.art_edit_zoom);
        assertEquals(1f, window.getWindowMultiplier(), 0.01);

        // Tapping the title opens a rename dialog; the new name is typed into its content field
        // and confirmed.
        click(edit, R.id.art_edit_title);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.pop_dialog_content)).setText("Shelf B");
        clickInDialog(R.id.pop_dialog_confirm);
        assertEquals("Shelf B", ((TextView) edit.findViewById(R.id.art_edit_title)).getText().toString());
    }

    @Test
    public void aStepAfterUndoWithAFullHistoryDropsTheUndoneSteps() {
        ArtEditAct edit = newLabel("Shelf", 50, 30);
        ArtWindowView window = window(edit);
        // Eleven texts fill the history; three are undone, then a shape is added in their place.
        for (int i = 0; i < 11; i++) click(edit, R.id.art_panel_add_text);
        for (int i = 0; i < 3; i++) click(edit, R.id.art_edit_pre);
        click(edit, R.id.art_panel_add_shape);
        assertEquals(9, window.getArtChildCount());
        // Undo takes the shape, then the eighth text: the undone texts are no longer steps.
        click(edit, R.id.art_edit_pre);
        click(edit, R.id.art_edit_pre);
        assertEquals(7, window.getArtChildCount());
    }

    @Test
    public void textPropertiesKeepTheTextTabOpen() {
        ArtEditAct edit = newLabel("Font", 50, 30);
        click(edit, R.id.art_panel_add_text);
        click(edit, R.id.art_panel_tab_text);
        float size = ((ArtText) window(edit).getSingleSelectedView().getArtData()).textSize;
        // Size, then bold: each applies and the Text tab stays open for the next change.
        click(edit.findViewById(R.id.art_panel_text_font_size).findViewById(R.id.iv_plus));
        assertTrue(((ArtText) window(edit).getSingleSelectedView().getArtData()).textSize > size);
        assertTrue(edit.findViewById(R.id.art_panel_tab_text).isSelected());
        click(edit, R.id.art_panel_style_bold);
        // After tapping bold, the test reads bit 4 of fontStyle as the bold flag.
        assertEquals(4, ((ArtText) window(edit).getSingleSelectedView().getArtData()).fontStyle & 4);
        assertTrue(edit.findViewById(R.id.art_panel_tab_text).isSelected());
        assertTrue(edit.findViewById(R.id.art_panel_style_bold).isShown());
    }

    @Test
    public void serialKeepLastValueIsRecordedAndShownAgain() {
        ArtEditAct edit = newLabel("Serial", 50, 30);
        // Text, barcode and QR code each have a serial tab with a keep-last-value toggle. The same
        // steps run for each kind.
        for (int add : new int[]{R.id.art_panel_add_text, R.id.art_panel_add_bar, R.id.art_panel_add_qr}) {
            click(edit, add);
            ArtDefault.Obj data = window(edit).getSingleSelectedView().getArtData();
            click(shown(edit, R.id.art_panel_text_header_serial));
            ArtToggleView keep = (ArtToggleView) shown(edit, R.id.art_panel_serial_keep_toggle);
            long now = SystemClock.uptimeMillis();
            // A tap is sent as a raw DOWN then UP pair at (5, 5), 50 ms apart, because the toggle
            // reacts to touch events rather than to performClick.
            keep.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
            keep.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
            // The memory flag is written to the element's data asynchronously, so the test waits
            // for it before rebuilding the tab.
            settle("the keep setting of " + data.getClass().getSimpleName(), () -> memory(data));
            // The serial tab, built again, shows the setting.
            click(shown(edit, R.id.art_panel_text_header_fixed));
            click(shown(edit, R.id.art_panel_text_header_serial));
            assertTrue(((ArtToggleView) shown(edit, R.id.art_panel_serial_keep_toggle)).isToggleStatusOpen());
        }

        // A hex serial above 7FFFFFFF counts on; an empty one shows its prefix.
        ArtText text = (ArtText) objs(window(edit)).get(0);
        // Worked example: in base 16, FFFFFFFF with an offset of 1 is expected to give 100000000,
        // a value wider than 32 bits. With no step value, only the prefix "SN" is shown.
        text.radix = 16;
        text.stepValue = "FFFFFFFF";
        text.stepRepeat = 1;
        text.stepOffset = 1;
        text.stepPage = 2;
        assertEquals("100000000", ArtTextView.getTextInner(text, edit));
        text.stepValue = null;
        text.stepPrefix = "SN";
        assertEquals("SN", ArtTextView.getTextInner(text, edit));
    }

    @Test
    public void pdf417KeepsRoomForItsCaptionAndUndoRedrawsTheCode() throws Exception {
        ArtEditAct edit = newLabel("Codes", 50, 30);
        click(edit, R.id.art_panel_add_qr);
        ArtQrCodeView qr = (ArtQrCodeView) window(edit).getSingleSelectedView();
        ArtQrCode data = (ArtQrCode) qr.getArtData();
        // qrBmp is private, so it is read by reflection to compare the drawn bitmap objects before
        // and after undo.
        Field bitmap = ArtQrCodeView.class.getDeclaredField("qrBmp");
        bitmap.setAccessible(true);
        qr.setFormatStyle(BarcodeFormat.PDF_417, edit.operator);
        // PDF417 is a wide code, so the view is taken as redrawn once it is more than twice as
        // wide as it is tall.
        settle("the PDF417 code", () -> qr.getWidth() > 2 * qr.getHeight());
        Bitmap pdf417 = (Bitmap) bitmap.get(qr);

        // Undo brings the square QR code back, drawn anew.
        click(edit, R.id.art_edit_pre);
        settle("the QR code", () -> ((ArtQrCode) qr.getArtData()).getBarCodeFormat() == BarcodeFormat.QR_CODE);
        // A different bitmap instance proves that undo redrew the code and did not keep the PDF417
        // image.
        assertNotSame(pdf417, bitmap.get(qr));

        // Back to PDF417: a caption below or above adds to the code's height.
        click(edit, R.id.art_edit_next);
        // Position style 2 is set first, and its height after a second of idle time becomes the
        // baseline. Style 0, the caption below, must then make the view taller.
        qr.setPositionStyle(2, edit.operator);
        settle("the PDF417 code", () -> ((ArtQrCode) qr.getArtData()).getBarCodeFormat() == BarcodeFormat.PDF_417);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int codeOnly = qr.getHeight();
        qr.setPositionStyle(0, edit.operator);
        settle("the caption below", () -> qr.getHeight() > codeOnly);
    }

    @Test
    public void imageFromTheCloud() throws Exception {
        signIn(true);
        ArtEditAct edit = newLabel("Pics", 50, 30);
        click(edit, R.id.art_panel_add_img);
        ShadowActivity.IntentForResult picker = startedForResult(edit);
        // The add-image button starts the picker for a result with EXTRA_MODE 1. The intent's
        // target screen is checked after the upload below.
        assertEquals(1, picker.intent.getIntExtra("EXTRA_MODE", -1));
        // A picture on the user's cloud drive, picked on the cloud images screen.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The PNG is uploaded as a multipart form part named "fileData". The first returned file
        // model is then registered on the drive with saveCloudFileWithDir, so the cloud image
        // screen lists exactly one picture.
        UploadFileModel f = await(ApiInvoker.getInstance().uploadCloudFile(22, new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("fileData", "logo.png", RequestBody.create(MediaType.parse("image/png"), png.toByteArray())).build())).getData().get(0);
        await(ApiInvoker.getInstance().saveCloudFileWithDir("logo.png", f.getFilePath(), f.getOssFilePath(),
                f.getOssFileUrl(), f.getExt(), f.getSize(), 0, 3, f.getHashValue(), null));
        assertEquals(DocFolderImageAct.class.getName(), picker.intent.getComponent().getClassName());
        Activity images = open(DocFolderImageAct.class, picker.intent);
        RecyclerView files = images.findViewById(R.id.doc_part_recycler);
        settle("the picture", () -> files.getAdapter() != null && files.getAdapter().getItemCount() == 1);
        // RecyclerView creates no child views until it is measured and laid out, so it gets an
        // explicit 1080x1920 pass before its first item is tapped.
        files.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(1920, EXACTLY));
        files.layout(0, 0, 1080, 1920);
        click(files.getChildAt(0));
        // The images screen finishes once the tapped picture is downloaded. Only then is its
        // result handed back to the editor.
        settle("the download", images::isFinishing);
        giveBack(edit, picker, images);
        ArtImage picked = (ArtImage) window(edit).getSingleSelectedView().getArtData();
        // The picked element keeps both the cloud URL it came from and a local copy that is not
        // empty.
        assertEquals(f.getOssFileUrl(), picked.bitmapCloudUrl);
        assertTrue(new File(picked.bitmapLocalPath).length() > 0);
    }

    @Test
    public void iconFromTheServer() {
        signIn(true);
        ArtEditAct edit = newLabel("Icons", 50, 30);
        // the editor fetches the icon folders when it opens; a person taps "icon" after that
        settle("the icon folder list", () -> !edit.panel.iconFolder.isEmpty());
        click(edit, R.id.art_panel_add_icon);
        ViewGroup tabs = edit.findViewById(R.id.art_panel_icon_tab_group);
        settle("the icon folders", () -> tabs.getChildCount() > 1);
        // the panel fetches its first tab on opening; a person sees that grid before tapping another tab
        settle("the first tab's icons", () -> !loading(edit));
        click(tabs.getChildAt(1));
        RecyclerView icons = edit.findViewById(R.id.art_panel_icon_recycler);
        settle("the server's icons", () -> icons.getAdapter() != null && icons.getAdapter().getItemCount() > 0);
        icons.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(600, EXACTLY));
        icons.layout(0, 0, 1080, 600);
        click(icons.getChildAt(0));
        ArtImage icon = (ArtImage) window(edit).getSingleSelectedView().getArtData();
        // The icon image is downloaded after the tap, so the test waits until its local file
        // exists and has content.
        settle("the icon", () -> icon.bitmapLocalPath != null && new File(icon.bitmapLocalPath).length() > 0);
        assertEquals(1, window(edit).getArtChildCount());
    }

    @Test
    public void textInputKeepsItsRules() {
        ArtEditAct edit = newLabel("Input", 50, 30);
        click(edit, R.id.art_panel_add_text);
        // The element's input item opens ArtInputAct for a result under request code 4097,
        // prefilled with the element's text "abc".
        click(edit, R.id.art_panel_item_input);
        ShadowActivity.IntentForResult request = startedForResult(edit);
        assertEquals(4097, request.requestCode);
        ArtInputAct input = open(ArtInputAct.class, request.intent);
        EditText field = input.findViewById(R.id.art_input);
        assertEquals("abc", field.getText().toString());
        // The editor's text input takes no space: refused, the screen stays.
        field.setText("Tea 250g");
        click(input, R.id.art_enter);
        assertFalse(input.isFinishing());
        assertEquals(input.getString(R.string.art_input_error_space), ShadowToast.getTextOfLatestToast());
        field.setText("Tea250g");
        click(input, R.id.art_enter);
        giveBack(edit, request, input);
        // The typed value lands at index 1 of the element's textBox list.
        assertEquals("Tea250g", ((ArtText) window(edit).getSingleSelectedView().getArtData()).textBox.get(1));

        // Rules the extras set: longest text, no empty text, no space, no Chinese, no other signs.
        Navigator.Input.toArtInputActForResult(edit, "Code", "", 6, -1, -1, false, false, false, false, 9);
        request = startedForResult(edit);
        input = open(ArtInputAct.class, request.intent);
        field = input.findViewById(R.id.art_input);
        assertEquals("Code", field.getHint().toString());
        // Each pair holds an input and the string resource id of the toast it must raise. The id
        // is stored as text only to fit the String array and is parsed back below.
        String[][] refused = {{"  ", R.string.art_input_error_empty + ""}, {"a b", R.string.art_input_error_space + ""},
                {"\u8336", R.string.art_input_error_chinese + ""}, {"\u2605", R.string.art_input_error_illegal + ""}};
        for (String[] mistake : refused) {
            field.setText(mistake[0]);
            click(input, R.id.art_enter);
            assertFalse(input.isFinishing());
            assertEquals(input.getString(Integer.parseInt(mistake[1])), ShadowToast.getTextOfLatestToast());
        }
        // The field cuts the eight typed characters to six as they are set, so "AB-123" is both
        // shown and returned.
        field.setText("AB-12345");
        assertEquals("AB-123", field.getText().toString());
        click(input, R.id.art_enter);
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        assertEquals("AB-123", shadowOf(input).getResultIntent().getStringExtra("EDIT.EXTRA_DATA"));
    }

    @Test
    public void labelSettingsChangeTheLabel() {
        ArtEditAct edit = newLabel("Size", 40, 30);
        click(edit, R.id.art_panel_add_text);
        click(edit, R.id.art_edit_setting);
        ShadowActivity.IntentForResult request = startedForResult(edit);
        // The settings screen reuses the creation screen's ids. Worked example: width 40 plus one
        // gives 41, height 30 minus one gives 29, columns become 2 and the corner shape is 1.
        ArtSetAct set = open(ArtSetAct.class, request.intent);
        assertEquals("40", ((EditText) set.findViewById(R.id.doc_create_width_input)).getText().toString());
        click(set, R.id.doc_create_width_plus);
        click(set, R.id.doc_create_height_reduce);
        click(set, R.id.doc_create_column_plus);
        click(set, R.id.doc_create_shape_corner);
        click(set, R.id.tv_enter);
        giveBack(edit, request, set);
        // New settings give a new window, so the test waits for a window that again holds the one
        // text element.
        settle("the new window", () -> window(edit) != null && window(edit).getArtChildCount() == 1);
        ArtEditSet changed = ((ArtEditSet) shadowOf(set).getResultIntent().getParcelableExtra("EDIT.EXTRA_DATA"));
        assertEquals(Arrays.asList(41, 29, 2, 1), Arrays.asList(changed.labelWidth, changed.labelHeight, changed.labelColumns, changed.labelShape));
        // The design area keeps the new aspect ratio: 41 / 29 is about 1.414.
        assertEquals(41f / 29f, window(edit).getDesignSize().width() / window(edit).getDesignSize().height(), 0.01);
    }

    @Test
    public void excelColumnsBecomeObjects() throws Exception {
        File xls = new File(app().getCacheDir(), "goods.xls");
        // The sheet is written with Apache POI: a header row (Name, Code, Link) and one data row,
        // three string cells each.
        try (HSSFWorkbook book = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(xls)) {
            Sheet sheet = book.createSheet();
            String[][] rows = {{"Name", "Code", "Link"}, {"Tea", "6901234567892", "http://a/1"}};
            for (int r = 0; r < rows.length; r++) {
                Row row = sheet.createRow(r);
                for (int c = 0; c < 3; c++) {
                    row.createCell(c).setCellValue(rows[r][c]);
                }
            }
            book.write(out);
        }
        ArtEditAct edit = newLabel("Goods", 50, 30);
        click(edit, R.id.art_panel_add_excel);
        ShadowActivity.IntentForResult sheets = startedForResult(edit);
        assertEquals(1, sheets.intent.getIntExtra("EXTRA_MODE", -1));
        // The Excel screen loads the file into the app and hands back its description.
        ExcelUtil util = new ExcelUtil(1, "7", "md5", server.baseUrl() + "files/goods.xls", xls.getAbsolutePath(), true);
        util.init(0);
        App.getInstance().setExcel(util);
        shadowOf(edit).receiveResult(sheets.intent, Activity.RESULT_OK, new Intent().putExtra("EDIT.EXTRA_EXCEL_INFO",
                new ArtEditParam.ExtraExcel(util.cloudId, util.fileMD5Value, util.cloudFileUrl, util.localFilePath)));
        ShadowActivity.IntentForResult convert = startedForResult(edit);
        ArtExcelConvertAct act = open(ArtExcelConvertAct.class, convert.intent);
        RecyclerView list = act.findViewById(R.id.excel_convert_recycler);
        list.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(1920, EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // One row per header column, so 3 rows.
        assertEquals(3, list.getChildCount());

        // Nothing ticked: the screen stays.
        click(act, R.id.excel_convert_enter);
        assertFalse(act.isFinishing());
        // Column 0 is ticked and left as text, column 1 becomes a barcode and column 2 a QR code.
        click(list.getChildAt(0).findViewById(R.id.item_excel_convert_cb));
        click(list.getChildAt(1).findViewById(R.id.item_excel_convert_cb));
        click(list.getChildAt(1).findViewById(R.id.item_excel_convert_bar));
        click(list.getChildAt(2).findViewById(R.id.item_excel_convert_cb));
        click(list.getChildAt(2).findViewById(R.id.item_excel_convert_qr));
        click(act, R.id.excel_convert_enter);
        giveBack(edit, convert, act);
        settle("the columns", () -> window(edit).getArtChildCount() == 3);
        assertEquals(Arrays.asList("ArtText", "ArtBarCode", "ArtQrCode"), kinds(window(edit)));
        List<String> values = new ArrayList<>();
        for (ArtDefault.Obj obj : objs(window(edit))) {
            // Each element caches its column's value from the data row, so the three values must
            // match that row in order.
            values.add(obj instanceof ArtText ? ((ArtText) obj).excelCacheValue
                    : obj instanceof ArtBarCode ? ((ArtBarCode) obj).excelCacheValue : ((ArtQrCode) obj).excelCacheValue);
        }
        assertEquals(Arrays.asList("Tea", "6901234567892", "http://a/1"), values);
    }

    @Test
    public void labelFromPhotoNeedsMembership() throws Exception {
        signIn(false);
        MainAct main = open(MainAct.class, new Intent(app(), MainAct.class));
        click(main, R.id.home_func_create);
        DocCreateAct create = open(DocCreateAct.class, nextStarted(main));
        // The create screen needs the membership answer before the photo button can decide.
        // Without it, the tap cannot show the membership toast.
        settle("the membership answer", () -> App.getInstance().getVipLimit() != null);
        click(create, R.id.doc_create_from_photo);
        assertEquals(create.getString(R.string.art_doc_create_photo_vip), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(create).getNextStartedActivity());
        create.finish();

        // The member's photo holds a QR code, a barcode and a line of text; the recognition places all three.
        server.setVip(PHONE, true);
        MainAct again = open(MainAct.class, new Intent(app(), MainAct.class));
        settle("the membership", () -> App.getInstance().getVipLimit().queryFunctionValidate("app_func_26"));
        click(again, R.id.home_func_create);
        DocCreateAct member = open(DocCreateAct.class, nextStarted(again));
        File photo = photoWithCodes(new File(app().getCacheDir(), "photo.png"));
        pickPhoto(member.findViewById(R.id.doc_create_from_photo), photo);
        Intent next = nextStarted(member);
        // The picked photo's path travels to the editor in the ocrFileCache field, and the editor
        // sends that file for recognition.
        assertEquals(photo.getPath(), ((ArtEditSet) next.getParcelableExtra("EDIT.EXTRA_DATA")).ocrFileCache);
        ArtEditAct edit = open(ArtEditAct.class, next);
        settle("the recognised codes and text", () -> window(edit) != null && window(edit).getArtChildCount() >= 3);
        // Tesseract may also read the codes' patterns as text lines; those stay, as the server sends them.
        List<String> kinds = kinds(window(edit)), texts = new ArrayList<>();
        assertTrue(kinds.contains("ArtBarCode") && kinds.contains("ArtQrCode"));
        for (ArtDefault.Obj obj : objs(window(edit))) {
            if (obj instanceof ArtText) {
                texts.add(((ArtText) obj).textBox.get(1));
            }
        }
        // Passing texts.toString() as the message shows every recognised line when the expected
        // one is missing.
        assertTrue(texts.toString(), texts.contains("TEA 12.80"));
    }

    @Test
    public void textElementScansItsTextFromAPhoto() throws Exception {
        ArtEditAct edit = newLabel("Scan", 50, 30);
        click(edit, R.id.art_panel_add_text);
        // Worked example: the 480x90 letter area at (40, 50) ends at (520, 140), inside the
        // 600x200 photo.
        Bitmap photo = Bitmap.createBitmap(600, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        drawText(photo, "Jasmine", 40, 50);
        File file = new File(app().getCacheDir(), "word.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The text element's scan item opens the gallery; recognition then replaces the element's
        // text.
        pickPhoto(edit.findViewById(R.id.art_panel_item_scan), file);
        settle("the recognised text", () -> "Jasmine".equals(((ArtText) window(edit).getSingleSelectedView().getArtData()).textBox.get(1)));
    }

    @Test
    public void saveNewThenUpdateThenSaveAs() {
        signIn(false);
        ArtEditAct edit = newLabel("Jar", 40, 30);
        click(edit, R.id.art_panel_add_text);
        click(edit, R.id.art_panel_add_shape);
        saveNew(edit, edit.findViewById(R.id.art_edit_save));
        DocCloudModel saved = onlyLabel();
        assertEquals("Jar", saved.getName());
        assertEquals(Arrays.asList("ArtText", "ArtShape"), kinds(readBack(saved)));

        // Saved again, the same label is updated without asking for a folder.
        click(edit, R.id.art_panel_add_qr);
        click(edit, R.id.art_edit_save);
        settle("the update", () -> readBack(onlyLabel()).size() == 3);
        // An update of an already saved label uploads in place, so no folder picker is started for
        // a result.
        assertNull(shadowOf(edit).getNextStartedActivityForResult());

        // "New label" with changes not saved: confirm saves them; cancel (below) goes on unsaved.
        click(edit, R.id.art_panel_add_line);
        click(edit, R.id.art_edit_more);
        // With unsaved changes, "New label" asks first. Confirming saves the fourth element and
        // leaves the editor open.
        click(popupView(R.id.art_more_create));
        clickInDialog(R.id.pop_dialog_confirm);
        settle("the save", () -> readBack(onlyLabel()).size() == 4);
        assertFalse(edit.isFinishing());

        // "Save as" makes a second label.
        click(edit, R.id.art_edit_more);
        View saveAs = popupView(R.id.art_more_save_as);
        saveNew(edit, saveAs);
        assertEquals(2, labels().size());

        // Robolectric keeps started intents in one queue, so earlier ones are drained here.
        // Otherwise nextStarted below would return an older intent instead of DocCreateAct.
        while (shadowOf(edit).getNextStartedActivity() != null) {
            continue;
        }
        click(edit, R.id.art_edit_more);
        click(popupView(R.id.art_more_create));
        clickInDialog(R.id.pop_dialog_cancel);
        // Cancel skips saving, starts the creation screen and finishes the editor.
        assertEquals(DocCreateAct.class.getName(), nextStarted(edit).getComponent().getClassName());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void openSavedLabelFromRecent() {
        signIn(false);
        ArtEditAct edit = newLabel("Tin", 40, 30);
        click(edit, R.id.art_panel_add_text);
        click(edit, R.id.art_panel_add_bar);
        saveNew(edit, edit.findViewById(R.id.art_edit_save));
        List<ArtDefault.Obj> before = objs(window(edit));

        MainAct main = open(MainAct.class, new Intent(app(), MainAct.class));
        RecyclerView recent = main.findViewById(R.id.home_func_recent);
        // The recent list must both report one item and have laid out one child before that child
        // can be tapped.
        settle("the recent label", () -> recent.getAdapter().getItemCount() == 1 && recent.getChildCount() == 1);
        // Robolectric keeps one list of started screens: what the editor started earlier goes first.
        while (shadowOf(main).getNextStartedActivity() != null) {
            continue;
        }
        click(recent.getChildAt(0));
        Intent open = nextStarted(main);
        assertEquals(1, open.getIntExtra("EDIT.EXTRA_SCENE", -1));
        ArtEditAct again = open(ArtEditAct.class, open);
        settle("the parsed label", () -> window(again) != null && window(again).getArtChildCount() == 2);
        List<ArtDefault.Obj> after = objs(window(again));
        assertEquals(kinds(before), kinds(after));
        // Text contents, barcode contents and barcode format all survive the save and parse round
        // trip through the drive.
        assertEquals(((ArtText) before.get(0)).textBox.get(1), ((ArtText) after.get(0)).textBox.get(1));
        assertEquals(((ArtBarCode) before.get(1)).textBox.get(1), ((ArtBarCode) after.get(1)).textBox.get(1));
        assertEquals(((ArtBarCode) before.get(1)).formatStr, ((ArtBarCode) after.get(1)).formatStr);
        assertEquals("Tin", ((TextView) again.findViewById(R.id.art_edit_title)).getText().toString());
    }

    // -------------------------------------------------------------------------------------------

    /** Saves through the folder picker (DocFolderDocAct choosing the drive's root). */
    private void saveNew(ArtEditAct edit, View button) {
        // Counts the labels first, so the wait at the end can tell when the new upload has
        // appeared on the drive.
        int before = labels().size();
        click(button);
        ShadowActivity.IntentForResult request = startedForResult(edit);
        assertEquals(DocFolderDocAct.class.getName(), request.intent.getComponent().getClassName());
        // Before the folder screen opens, the editor has already written the label file and its
        // thumbnail to local cache, and both must have content.
        assertEquals(5, request.intent.getIntExtra("EXTRA_SELECT", -1));
        ArtEditSet set = request.intent.getParcelableExtra("EXTRA_EDIT_SET");
        assertTrue(new File(set.localFileCache).length() > 0);
        assertTrue(new File(set.localThumbCache).length() > 0);
        DocFolderDocAct folders = open(DocFolderDocAct.class, request.intent);
        // Saving from the folder screen stores the label in the drive's root folder.
        click(folders, R.id.doc_folder_save);
        giveBack(edit, request, folders);
        settle("the upload", () -> labels().size() == before + 1);
    }

    /** The view with this id that the screen shows (the panels keep hidden copies). */
    private static View shown(Activity act, int id) {
        return shownIn(act.getWindow().getDecorView(), id);
    }

    private static View shownIn(View view, int id) {
        // Depth-first search: returns the first view in tree order that has the id and is shown,
        // meaning it and all its ancestors are visible. If no such view exists, it returns null.
        if (view.getId() == id && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View inner = shownIn(((ViewGroup) view).getChildAt(i), id);
                if (inner != null) return inner;
            }
        }
        return null;
    }

    private static boolean memory(ArtDefault.Obj data) {
        // Reads the keep-last-value flag from the three kinds of data the serial test uses.
        if (data instanceof ArtText) return ((ArtText) data).memory;
        if (data instanceof ArtBarCode) return ((ArtBarCode) data).memory;
        return ((ArtQrCode) data).memory;
    }

    private static View popupView(int id) {
        // The menu is a PopupWindow, so it is found through the application shadow's latest popup
        // and must still be showing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());
        return popup.getContentView().findViewById(id);
    }

    /** The labels in the root folder of the user's drive. */
    private static List<DocCloudModel> labels() {
        // Answers with the document list of the root folder's first page, as the server returns
        // it.
        return await(ApiInvoker.getInstance().fetchDocCloudDir(0, 1, null, null, 1)).getData().getDocPage().getList();
    }

    private static DocCloudModel onlyLabel() {
        List<DocCloudModel> all = labels();
        assertEquals(1, all.size());
        return all.get(0);
    }

    /** The elements of a label on the drive, downloaded and read with the app's own parser. */
    private static List<ArtDefault.Obj> readBack(DocCloudModel label) {
        try {
            // The label file is downloaded, written to cache and parsed with DocHandleProvider at
            // scale 8, giving the element data in stored order.
            byte[] bytes = await(ApiInvoker.getInstance().reqDownUpgrade(label.getFile()).map(ResponseBody::bytes));
            File file = new File(app().getCacheDir(), "back_origin.lby");
            Files.write(file.toPath(), bytes);
            return new DocHandleProvider.Builder(app()).scale(8).build().parseDoc(file).dataList;
        } catch (java.io.IOException e) {
            // An IOException becomes an AssertionError, so callers, including the wait conditions
            // above, handle no checked exception.
            throw new AssertionError(e);
        }
    }

    private static List<ArtDefault.Obj> objs(ArtWindowView window) {
        // in the order of the window's children, as the editor saves them
        List<ArtDefault.Obj> list = new ArrayList<>();
        // Children that are not ArtBaseView are skipped, so only elements are listed, in the
        // window's child order.
        for (int i = 0; i < window.getChildCount(); i++) {
            if (window.getChildAt(i) instanceof ArtBaseView) {
                list.add(((ArtBaseView<?>) window.getChildAt(i)).getArtData());
            }
        }
        return list;
    }

    private static List<String> kinds(ArtWindowView window) {
        return kinds(objs(window));
    }

    private static List<String> kinds(List<ArtDefault.Obj> objs) {
        List<String> list = new ArrayList<>();
        for (ArtDefault.Obj obj : objs) {
            list.add(obj.getClass().getSimpleName());
        }
        return list;
    }

    /**
     * Picks a photo in the gallery that the button opens (behind the camera permission), cropped
     * as the gallery hands it back.
     */
    private static void pickPhoto(View button, File photo) throws Exception {
        // The button asks for the camera permission before opening the gallery, so the permission
        // is granted up front.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // DoubleUtils keeps the last click time in a static field to reject fast repeat clicks.
        // Setting it to 0 and idling a second lets this tap through after earlier taps.
        Field mark = DoubleUtils.class.getDeclaredField("lastClickTime");
        mark.setAccessible(true);
        mark.setLong(null, 0);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The gallery stores a new SelectorConfig when it opens. Comparing against the one held
        // before tells when this click opened it and set a result listener.
        SelectorConfig before = SelectorProviders.getInstance().getSelectorConfig();
        click(button);
        settle("the gallery", () -> SelectorProviders.getInstance().getSelectorConfig() != before
                && SelectorProviders.getInstance().getSelectorConfig().onResultCallListener != null);
        // The picked media is marked as cropped, with the crop path set to the same file, so the
        // result handler reads it as a cropped image.
        LocalMedia media = new LocalMedia();
        media.setPath(photo.getPath());
        media.setCut(true);
        media.setCutPath(photo.getPath());
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener
                .onResult(new ArrayList<>(Collections.singletonList(media)));
    }

    /** A photo of a QR code beside an EAN-13 barcode, and a line of text below them, black on white. */
    private static File photoWithCodes(File file) throws Exception {
        // Worked example: the QR code fills (30, 50) to (330, 350), the barcode (450, 100) to
        // (850, 300) and the 480x90 text area (40, 380) to (520, 470). All fit the 900x500 photo
        // without overlapping.
        Bitmap photo = Bitmap.createBitmap(900, 500, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        draw(photo, new MultiFormatWriter().encode("https://example.com/tea", BarcodeFormat.QR_CODE, 300, 300), 30, 50);
        draw(photo, new MultiFormatWriter().encode("6901234567892", BarcodeFormat.EAN_13, 400, 200), 450, 100);
        drawText(photo, "TEA 12.80", 40, 380);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Large black letters, shaped by java.awt (the photo's pixels take them in any graphics mode). */
    private static void drawText(Bitmap photo, String text, int left, int top) {
        // A new gray AWT image starts black, and its graphics draw in white by default, so bright
        // pixels mark the letters. The baseline at 70 keeps the 64-point glyphs inside the
        // 90-pixel height.
        BufferedImage letters = new BufferedImage(480, 90, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = letters.createGraphics();
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 64));
        g.drawString(text, 0, 70);
        g.dispose();
        for (int y = 0; y < letters.getHeight(); y++) {
            for (int x = 0; x < letters.getWidth(); x++) {
                // The low byte of the gray pixel is its brightness. Every pixel above the midpoint
                // 127 becomes black in the photo, offset by (left, top).
                if ((letters.getRGB(x, y) & 0xFF) > 127) {
                    photo.setPixel(left + x, top + y, Color.BLACK);
                }
            }
        }
    }

    private static void draw(Bitmap photo, BitMatrix code, int left, int top) {
        // Each set module of the BitMatrix becomes one black pixel, offset by (left, top). The
        // matrix size is the width and height given to encode.
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    photo.setPixel(left + x, top + y, Color.BLACK);
                }
            }
        }
    }
}
