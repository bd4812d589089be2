/*
 * Drives photo printing end to end under Robolectric. The test signs in, connects the printer,
 * answers the home screen's gallery with two generated photos and later the append gallery with
 * eight more, refuses an eleventh, deletes one in the manager and prints the rest. The parse
 * screen stays open under the parameter and manager screens, and its page counter is polled to see
 * each change arrive. openGallery and pick stand in for a user in PictureSelector: they clear its
 * repeat-tap mark, tap the button, check the selection limit and fire the selector's result
 * listener directly. The final loop finds each photo's bar in the printed rows before the exact
 * printer bytes are compared.
 */
package com.quadavel.print.dl.funcPhoto;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;
import com.quadavel.print.dl.MainAct;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.funcPdf.FilePrintTestBase;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Printing photos from the home screen: the gallery, the parse screen, adding photos up to the
 * limit of ten, removing one in the photo manager, and the labels that reach the printer.
 */
public class PhotoPrintTest extends FilePrintTestBase {

    @Test
    public void printsPickedPhotosAfterAddingAndRemovingSome() throws Exception {
        signIn(true);
        connectPrinter();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        MainAct main = home();
        // Photo n (1 to 10) has a black bar over n elevenths of its width.
        openGallery(main, R.id.home_func_photo);
        // Ten is the limit on the first opening. Only photos 1 and 2 are returned, so the parse
        // screen starts on page 1 of 2.
        pick(main, 10, photos(1, 2));
        PhotoParseAct parse = follow(main, PhotoParseAct.class);
        AtomicReference<Intent> request = new AtomicReference<>();
        // The request intent is kept so that the parameter screen's result can be handed back to
        // the parse screen once Next is tapped.
        PhotoParamAct param = follow(parse, PhotoParamAct.class, request);
        assertEquals("1/2", text(parse, R.id.photo_preview_page));
        click(param, R.id.photo_param_style_binary);

        openGallery(param, R.id.photo_param_append);
        // With two photos already chosen, the append gallery allows 10 - 2 = 8 more, and photos 3
        // to 10 fill it to exactly ten.
        pick(param, 8, photos(3, 10));
        // The new photos reach the parse screen asynchronously, so its counter is polled rather
        // than read once.
        waitUntil("ten photos", () -> "1/10".equals(text(parse, R.id.photo_preview_page)));
        // An eleventh is refused.
        click(param, R.id.photo_param_append);
        assertEquals(param.getString(R.string.photo_limit1, 10), toast());
        // No activity was started, so the refusal did not open the gallery.
        assertNull(shadowOf(param).getNextStartedActivity());

        click(param, R.id.photo_param_manage);
        AtomicReference<Intent> manageRequest = new AtomicReference<>();
        // The manager's request is kept so that its result can be returned to the parameter screen
        // after the back press.
        PhotoManageAct manage = follow(param, PhotoManageAct.class, manageRequest);
        RecyclerView grid = manage.findViewById(R.id.photo_manage_recycler);
        // The third photo chosen shows its delete mark; deleting it leaves nine.
        click(layout(grid).getChildAt(2).findViewById(R.id.item_photo_manage_group));
        // layout() is called again after the click, so the row's views reflect the click before
        // the delete mark's visibility is read.
        View delete = layout(grid).getChildAt(2).findViewById(R.id.item_photo_manage_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        click(delete);
        manage.onBackPressed();
        // The back press finishes the manager, and returnResult delivers its result to the
        // parameter screen through the saved request.
        returnResult(param, manageRequest.get(), manage);
        waitUntil("nine photos", () -> "1/9".equals(text(parse, R.id.photo_preview_page)));
        click(param, R.id.next);
        // Next finishes the parameter screen, and its result goes back to the parse screen, which
        // then starts the print screen.
        returnResult(parse, request.get(), param);

        PhotoPrintAct print = follow(parse, PhotoPrintAct.class);
        // The range end matches the nine photos left.
        assertEquals("9", text(print, R.id.photo_print_range_end));
        click(print, R.id.print);
        waitUntil("the labels printed", () -> !loading(parse));

        List<Bitmap> rows = rows();
        // Photos 1, 2 and 4 to 10 in their order, one 40 x 30 mm label each.
        int[] bars = {1, 2, 4, 5, 6, 7, 8, 9, 10};
        assertEquals(bars.length, rows.size());
        for (int i = 0; i < bars.length; i++) {
            // The label is taken as 320 px wide. For photo 4 the bar ends at 4 * 320 / 11 = 116 in
            // integer division, so x = 104 must be dark and x = 128 light at y = 120.
            int bar = bars[i] * 320 / 11;
            assertTrue("label " + i, dark(rows.get(i), bar - 12, 120) && !dark(rows.get(i), bar + 12, 120));
        }
        // The expected stream is built from the same rows for a 40 x 30 mm label, so its bytes
        // match only if the rows are also sent in this order.
        byte[] expected = expectedBytes(rows, 40, 30, 1);
        // The test waits up to 5000 ms for that many bytes before it compares them exactly.
        assertTrue(printer.waitForBytes(expected.length, 5000));
        assertArrayEquals(expected, printer.received());
    }

    /**
     * Answers the gallery that the screen opened with these files, as PictureSelector hands them
     * over; the selection limit is checked first.
     */
    private static void pick(android.app.Activity from, int limit, File... files) throws Exception {
        Intent gallery = nextStarted(from);
        assertEquals(PictureSelectorSupporterActivity.class.getName(), gallery.getComponent().getClassName());
        // The selector keeps the active configuration in a singleton, which holds both the limit
        // and the result listener of the gallery just opened.
        SelectorConfig config = SelectorProviders.getInstance().getSelectorConfig();
        assertEquals(limit, config.maxSelectNum);
        ArrayList<LocalMedia> result = new ArrayList<>();
        for (File file : files) {
            LocalMedia media = new LocalMedia();
            media.setPath(file.getPath());
            media.setRealPath(file.getPath());
            result.add(media);
        }
        // Firing the listener hands the list to the app as the gallery's confirm would, without
        // running the gallery activity.
        config.onResultCallListener.onResult(result);
    }

    private static void openGallery(android.app.Activity act, int id) throws Exception {
        // PictureSelector drops a call within 600 ms of the one before (a static mark).
        Field mark = DoubleUtils.class.getDeclaredField("lastClickTime");
        mark.setAccessible(true);
        // The field is static, so the receiver is null. Zero makes the previous call look as old
        // as possible.
        mark.setLong(null, 0);
        // Advancing the main looper one second runs pending posts and moves the clock well past
        // 600 ms from the zeroed mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(act, id);
    }

    private static File[] photos(int first, int last) throws Exception {
        // Both ends are inclusive, so photos(3, 10) gives 8 files.
        File[] files = new File[last - first + 1];
        for (int n = first; n <= last; n++) {
            // The third argument is the bar's share of the width. Photo 3 gets 3 / 11, about 0.27.
            files[n - first] = picture("photo" + n + ".png", Color.WHITE, n / 11f);
        }
        return files;
    }

    private static String text(android.app.Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private static RecyclerView layout(RecyclerView list) {
        // An exact 1080 x 4000 measure and layout make the RecyclerView create its rows, so
        // getChildAt finds them. The tall height leaves room for the rows the test reads.
        list.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(4000, EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }
}
