package com.quadavel.print.dl.funcDoc;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadavel.print.dl.AppTestBase;
import com.quadavel.print.dl.LoginManager;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.api.ApiInvoker;
import com.quadavel.print.dl.api.BaseResp;
import com.quadavel.print.dl.api.UserInfo;
import com.quadavel.print.dl.pojo.DocCloudModel;
import com.quadavel.print.dl.pojo.resp.DocDirResp;
import com.quadavel.print.dl.pojo.resp.UploadFileModel;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Shared steps of the cloud document tests: a user signed in through the app's own calls, drive
 * contents made through the API stand-in as that user, and reading what a list shows.
 */
abstract class DocCloudBase extends AppTestBase {

    @Before
    public void signIn() {
        // A fixed number: the captcha is requested first, so the API has a code for this phone
        // when smsCode asks for it.
        String phone = "13800001234";
        await(ApiInvoker.getInstance().fetchCaptcha(phone, "86"));
        String token = await(ApiInvoker.getInstance().submitSmsRegister(phone, server.smsCode(phone), null)).getData();
        // As SmsLoginAct does after the code is accepted: the profile, then the stored login.
        UserInfo user = await(ApiInvoker.getInstance().fetchUserInfo(token)).getData();
        user.setToken(token);
        LoginManager.getInstance().login(user, true);
    }

    /** The first item of an API call, delivered on the main looper. */
    static <T> T await(Observable<T> call) {
        AtomicReference<T> item = new AtomicReference<>();
        // An error becomes an AssertionError in the error callback. An Observable that completes
        // with no item leaves item null, so the wait runs until waitUntil gives up.
        call.subscribe(item::set, e -> {
            throw new AssertionError(e);
        });
        waitUntil("an API answer", () -> item.get() != null);
        return item.get();
    }

    static <T> T ok(Observable<BaseResp<T>> call) {
        BaseResp<T> resp = await(call);
        // 100 is the only code taken as success; the response message becomes the failure text.
        assertEquals(resp.getMessage(), 100, resp.getCode());
        return resp.getData();
    }

    static int folder(int type, int parent, String name) {
        return ok(ApiInvoker.getInstance().createCloudDirectory(parent, type, name)).getId();
    }

    /** Stores bytes on the file server (header 22 images, 23 documents). */
    static UploadFileModel upload(int header, String name, byte[] bytes) {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("fileData", name, RequestBody.create(MediaType.parse("multipart/form-data"), bytes))
                .build();
        // Only the first model of the answer is used, one per uploaded part.
        return ok(ApiInvoker.getInstance().uploadCloudFile(header, body)).get(0);
    }

    /** An Excel (2), image (3) or PDF (4) file in a folder of the drive; returns its id. */
    static int asset(int type, int folderId, String name, byte[] bytes) {
        // Images (type 3) go to header 22; every other type goes to 23.
        UploadFileModel f = upload(type == 3 ? 22 : 23, name, bytes);
        return ok(ApiInvoker.getInstance().saveCloudFileWithDir(name, f.getFilePath(), f.getOssFilePath(),
                f.getOssFileUrl(), f.getExt(), f.getSize(), folderId, type, f.getHashValue(), null)).getResult().getId();
    }

    /** A 40x30 label in a folder, linked to an Excel file when excelId is given; returns its id. */
    static int label(int folderId, String name, Integer excelId) {
        // The label file holds just the text "label <name>", and its URL is passed as both file
        // arguments.
        String file = upload(23, name + ".lby", ("label " + name).getBytes()).getOssFileUrl();
        return ok(ApiInvoker.getInstance().saveCloudDocWithDir(folderId, name, file, file, 40, 30, 1,
                excelId == null ? null : String.valueOf(excelId), null, null, null, null, 0)).getResult().getId();
    }

    /** The folders and files of a drive folder as the stand-in lists them. */
    static List<DocCloudModel> listing(int type, int folderId) {
        DocDirResp dir = ok(ApiInvoker.getInstance().fetchDocCloudDir(folderId, type, null, null, 1));
        // Folders come before files, and only the first page of files is listed.
        List<DocCloudModel> all = new ArrayList<>(dir.getFolderResponses());
        all.addAll(dir.getDocPage().getList());
        return all;
    }

    static List<String> names(int type, int folderId) {
        List<String> names = new ArrayList<>();
        for (DocCloudModel m : listing(type, folderId)) {
            names.add(name(m));
        }
        return names;
    }

    static String name(DocCloudModel m) {
        // Folders go by folder name; files go by name, or by file name when name is null.
        return m.isDir() ? m.getFolderName() : m.getName() != null ? m.getName() : m.getFileName();
    }

    static DocCloudModel find(List<DocCloudModel> list, String name) {
        for (DocCloudModel m : list) {
            if (name.equals(name(m))) {
                return m;
            }
        }
        throw new AssertionError("no " + name + " in " + list);
    }

    /** The names a list shows, in its order. */
    static List<String> shown(RecyclerView list) {
        // Measured and laid out first, because without a layout pass the RecyclerView has no child
        // rows to read.
        layout(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row with no visible text adds null, so the list still matches the row count.
            names.add(firstText(list.getChildAt(i)));
        }
        return names;
    }

    /** The row of a list that shows this name. */
    static View row(RecyclerView list, String name) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(firstText(list.getChildAt(i)))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not shown in " + shown(list));
    }

    static void waitShown(RecyclerView list, String... names) {
        waitUntil("the list to show " + String.join(", ", names), () -> shown(list).equals(java.util.Arrays.asList(names)));
    }

    private static void layout(RecyclerView list) {
        // A fixed 1080x4000 area: rows laid out beyond 4000 px are not children and are not
        // listed.
        list.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(4000, EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    /** The first visible non-empty text of a view tree: a row's name. */
    private static String firstText(View view) {
        // A hidden view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Input fields are left out, so text typed into a row is never taken for its name.
        if (view instanceof TextView && !(view instanceof EditText)) {
            CharSequence text = ((TextView) view).getText();
            // Empty text is skipped, and the search goes on to later views.
            return text.length() > 0 ? text.toString() : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    static void click(View view) {
        assertNotNull(view);
        view.performClick();
        waitUntil("the click to be handled", () -> true);
    }

    /** Types into the input dialog that AlertInputUtil shows and confirms. */
    static void enterInDialog(String text) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.pop_dialog_content)).setText(text);
        clickInDialog(R.id.pop_dialog_confirm);
    }

    /** Clicks an entry of the info sheet that the "more" button of a row opens. */
    static void info(RecyclerView list, int more, String name, int entry) {
        click(row(list, name).findViewById(more));
        click(ShadowDialog.getLatestDialog().findViewById(entry));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A one-sheet .xls of two rows: the column names, then their values. */
    static byte[] xls(String... cells) throws Exception {
        try (HSSFWorkbook book = new HSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sheet = book.createSheet();
            // Half the cells are names and half are values, so the count must be even and at least
            // two (zero columns divides by zero). For example, 4 cells give 2 columns: cells 0–1
            // are row 0, cells 2–3 are row 1.
            int columns = cells.length / 2;
            for (int i = 0; i < cells.length; i++) {
                // The second cell of a row finds the row the first cell created.
                Row row = sheet.getRow(i / columns) != null ? sheet.getRow(i / columns) : sheet.createRow(i / columns);
                row.createCell(i % columns).setCellValue(cells[i]);
            }
            book.write(out);
            return out.toByteArray();
        }
    }
}
