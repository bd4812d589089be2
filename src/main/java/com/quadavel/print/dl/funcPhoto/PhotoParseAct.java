package com.quadavel.print.dl.funcPhoto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hjq.toast.ToastUtils;
import com.quadavel.print.dl.LoginManager;
import com.quadavel.print.dl.Navigator;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.article.pojo.ArtDefault;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.print.dl.pojo.DocCloudModel;
import com.quadavel.print.dl.pojo.RxProxyClickEvent;
import com.quadavel.print.dl.pojo.photo.PhotoCustomModel;
import com.quadavel.print.dl.pojo.photo.RxPhotoParamChangeEvent;
import com.quadavel.print.dl.util.BitmapUtil;
import com.quadavel.universal.ImageLoader;
import com.quadavel.universal.connector.HCEnum;
import com.quadavel.universal.connector.HardwareConnector;
import com.quadavel.universal.dir.DirectoryManager;
import com.quadavel.universal.util.CollectionUtil;
import com.quadavel.universal.util.L;
import com.quadavel.universal.util.PreferenceUtil;
import com.quadavel.universal.util.RxBusHelper;
import com.quadavel.universal.widget.photoview.PhotoView;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Photo counterpart of PdfParseAct. It takes the photos passed under "EXTRA_DATA_LIST" (models
 * with only a local file path), previews one at a time, then composes print rows of `column`
 * labels and sends them to the connected printer. The parameter and print screens loop with each
 * other through the two launchers, as for PDFs.
 */
public class PhotoParseAct extends BaseActivity {

    /**
     * The four views are looked up in afterCreate and stay null until then.
     */
    TextView title;
    TextView subTitle;
    TextView page;
    PhotoView photoView;

    /**
     * Snapshot of the last applied parameters; incoming events are compared against it to decide
     * whether the preview must be re-rendered.
     */
    private volatile RxPhotoParamChangeEvent clone;
    /**
     * The current parameters and photo list. Once the parameter or print screen posts its event,
     * this is that screen's own object, so the page set here is the one that screen crops.
     */
    private volatile RxPhotoParamChangeEvent data = new RxPhotoParamChangeEvent();
    /**
     * 1-based photo number; the text shows "current/total".
     */
    private int currentPage = 1;

    // 默认203DPI打印机, 1mm=8dot
    private int showDpi = 203;
    /**
     * Dots per millimetre, overwritten in onResume from the connected printer.
     */
    private int showDot = 8;
    /**
     * Gap between columns in millimetres. At 0, columns are packed edge to edge.
     */
    private int showGap = 0;
    /**
     * Each launcher keeps its own Intent; every launch puts the current data object under
     * "EXTRA_DATA", replacing the one from the last launch.
     */
    private Navigator.LauncherWrapper paramLauncher;
    private Navigator.LauncherWrapper previewLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The result callbacks of both launchers refer to each other, so both must exist before
        // either screen can return.
        super.onCreate(savedInstanceState);
        // On OK from the parameter screen, the print screen opens and the current photo is
        // rendered with the chosen size, style and rotation. Cancelling closes this screen.
        paramLauncher = Navigator.Photo.toPhotoParamAct(this, result -> {
            if (result.getResultCode() == RESULT_OK) {
                previewLauncher.launcher.launch(previewLauncher.input.putExtra("EXTRA_DATA", data));
                showCurrentImage(true);
            } else finishUI();
        });
        // On a non-OK return from the print screen, the plain photo is shown again and the
        // parameter screen reopens, so the user cycles between the two until one of them cancels.
        previewLauncher = Navigator.Photo.toPhotoPrintAct(this, result -> {
            if (result.getResultCode() != RESULT_OK) {
                showCurrentImage(false);
                paramLauncher.launcher.launch(paramLauncher.input.putExtra("EXTRA_DATA", data));
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_photo_print_parse;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        title = findViewById(R.id.photo_parse_title);
        subTitle = findViewById(R.id.photo_parse_sub_title);
        page = findViewById(R.id.photo_preview_page);
        photoView = findViewById(R.id.photo_preview);
        findViewById(R.id.photo_preview_previous).setOnClickListener(this::onViewClick);
        findViewById(R.id.photo_preview_next).setOnClickListener(this::onViewClick);

        ArrayList<DocCloudModel> list = getIntent().getParcelableArrayListExtra("EXTRA_DATA_LIST");
        // Without any photo there is nothing to print, so the screen closes.
        if (CollectionUtil.isNullOrEmpty(list)) {
            ToastUtils.show(R.string.text_cancel);
            finish();
            return;
        }
        // The label size defaults to 40x30 mm with one column when no preference is stored.
        int width = PreferenceUtil.getInstance().getInt("PHOTO_EXTRA_CUSTOM_WIDTH", 40);
        int height = PreferenceUtil.getInstance().getInt("PHOTO_EXTRA_CUSTOM_HEIGHT", 30);
        int column = PreferenceUtil.getInstance().getInt("PHOTO_EXTRA_CUSTOM_COLUMN", 1);
        data.sizeModel = new PhotoCustomModel(getString(R.string.text_custom), width, height, true, column);
        data.photoList = new ArrayList<>();
        subTitle.setText(getString(R.string.pdf_param_subtitle, data.sizeModel.getWidth(), data.sizeModel.getHeight(), data.sizeModel.getColumn()));
        showLoading();
        // This is the baseline for change detection before the photo list is known. parsePhotoList
        // replaces it once the photos are in.
        clone = data.deepClone();
        mD.add(parsePhotoList(list));
        mD.add(RxBusHelper.get().toObservable(RxPhotoParamChangeEvent.class).subscribe(param -> {
            // From here on, data is the object the other screen posted, so writes to it below are
            // seen by that screen.
            data = param;
            // showCurrentImage, applyPhotoList and the page buttons all call size() on this list.
            if (data.photoList == null) data.photoList = new ArrayList<>();
            subTitle.setText(getString(R.string.pdf_param_subtitle, data.sizeModel.getWidth(), data.sizeModel.getHeight(), data.sizeModel.getColumn()));
            if (data.cropRefresh) {
                // The photos changed on the parameter screen: the current one was cropped in
                // place, or photos were added, reordered or removed. The flag is consumed here,
                // the range is reset to all photos and the page the event names is shown.
                data.cropRefresh = false;
                applyPhotoList(data.currentPage);
                clone = data.deepClone();
                showCurrentImage(data.render);
                return;
            }
            // The event keeps the page shown here, which the parameter screen crops.
            data.currentPage = currentPage;
            // A re-render is needed when size, crop, scale or rotation change. A style change
            // counts only when the new style is 1 or 2 (the rendered styles). With the style
            // unchanged, dither matters only for style 1.
            boolean changed = !data.sizeModel.equals(clone.sizeModel)
                    || data.crop != clone.crop
                    || (data.style != clone.style
                    ? (data.style == 1 || data.style == 2)
                    : (data.style == 1 && data.dither != clone.dither))
                    || data.scale != clone.scale
                    || data.rotate != clone.rotate;
            if (changed) {
                // The baseline only moves when something that affects the preview changed.
                // Offsets, copies and range never trigger a re-render.
                clone = data.deepClone();
                // Without render (the parameter screen) the plain photo stays on screen.
                if (data.render) showCurrentImage(true);
            }
        }, e -> L.wtf(e)));
        // Clicks from other screens arrive as ids; a throwaway View carrying that id is routed
        // through the same handler, so its debounce applies to them as well.
        mD.add(RxBusHelper.get().toObservable(RxProxyClickEvent.class).subscribe(event -> {
            View view = new View(this);
            view.setId(event.id);
            onViewClick(view);
        }, e -> L.wtf(e)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (HardwareConnector.getInstance().isConnected()) {
            HCEnum.PrinterContext context = HardwareConnector.getInstance().getPrinterContext();
            showDpi = context.dpi;
            showDot = context.dot;
        }
    }

    @Override
    protected void onViewClick(View view) {
        // Clicks closer together than the limit are ignored, whichever button they come from.
        if (System.currentTimeMillis() - itemClickInterval < ITEM_CLICK_INTERVAL_LIMIT) return;
        itemClickInterval = System.currentTimeMillis();
        switch (view.getId()) {
            case R.id.iv_back:
            case R.id.iv_back_proxy:
                finishUI();
                break;
            // Plain previous/next show the photo as it is. The _proxy variants (from the print
            // screen) render the new photo with style, rotation and size.
            case R.id.photo_preview_previous:
            case R.id.photo_preview_next:
            case R.id.photo_preview_previous_proxy:
            case R.id.photo_preview_next_proxy: {
                boolean previous = view.getId() == R.id.photo_preview_previous || view.getId() == R.id.photo_preview_previous_proxy;
                // The page is clamped to [1, size], so at either end nothing happens.
                int current = Math.max(1, Math.min(currentPage + (previous ? -1 : 1), data.photoList.size()));
                if (current == currentPage) return;
                currentPage = data.currentPage = current;
                showCurrentImage(view.getId() == R.id.photo_preview_previous_proxy || view.getId() == R.id.photo_preview_next_proxy);
                break;
            }
            case R.id.print: {
                showLoading();
                // The range is converted from 1-based to 0-based list indexes.
                mD.add(parsePrintImage(data.rangeStart - 1, data.rangeEnd - 1, data.sizeModel.getColumn(), data.style, data.rotate, data.printCount));
                break;
            }
        }
    }

    /**
     * Keeps the photos whose file exists and is not empty. If none is left the screen closes;
     * otherwise the range is set to all photos, the first is shown and the parameter screen
     * opens.
     */
    private Disposable parsePhotoList(List<DocCloudModel> list) {
        // The files are checked on a computation thread, and the result is handled on the main
        // thread because it touches views and launches a screen.
        return Observable.fromIterable(list)
                .subscribeOn(Schedulers.computation())
                .filter(model -> {
                    String path = model.getLocalCacheFilePath();
                    if (TextUtils.isEmpty(path)) return false;
                    File file = new File(path);
                    return file.exists() && file.length() > 0;
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(photoList -> {
                    dismissLoading();
                    if (photoList.isEmpty()) {
                        ToastUtils.show(R.string.text_cancel);
                        finish();
                        return;
                    }
                    data.photoList = new ArrayList<>(photoList);
                    applyPhotoList(1);
                    clone = data.deepClone();
                    showCurrentImage(false);
                    paramLauncher.launcher.launch(paramLauncher.input.putExtra("EXTRA_DATA", data));
                }, e -> {
                    L.wtf(e);
                    finish();
                });
    }

    /**
     * Sets the page count and the print range to the whole photo list, and the page to `page`
     * clamped into it. An empty list gives a range of 0 to 0.
     */
    private void applyPhotoList(int page) {
        int size = data.photoList.size();
        data.maxPage = size;
        // This is 1 when there are photos and 0 when there are none, so the range never starts
        // past its end.
        data.rangeMin = data.rangeStart = Math.min(1, size);
        data.rangeMax = data.rangeEnd = size;
        currentPage = data.currentPage = Math.max(1, Math.min(page, size));
        title.setText(getString(R.string.photo_parse_title, size));
    }

    /**
     * Shows the current photo, rendered at label size when `render` is set and as it is
     * otherwise, and updates the page text. Photos are read past the image caches because a crop
     * overwrites them in place.
     */
    private void showCurrentImage(boolean render) {
        int size = data.photoList.size();
        page.setText(String.format(Locale.ENGLISH, "%d/%d", size == 0 ? 0 : currentPage, size));
        if (size == 0) {
            photoView.setImageDrawable(null);
            return;
        }
        // currentPage is 1-based and the list index is 0-based.
        String image = data.photoList.get(currentPage - 1).getLocalCacheFilePath();
        if (render) {
            showLoading();
            mD.add(parseShowImage(image, data.style, data.rotate));
        } else {
            ImageLoader.getInstance().loadUrl(this, image, null, 0, true, photoView);
        }
    }

    /**
     * Renders the preview at label size in dots. Style 1 applies dithering, with `dither` centred
     * so that 100 maps to 0.0. Style 2 applies binarization. Any other style leaves the bitmap
     * scaled only. Scale 2 stretches to fill; other values fit through calcImageRect.
     */
    private Disposable parseShowImage(String image, int style, int rotate) {
        return Observable.just(image).subscribeOn(Schedulers.computation()).map(path -> {
            // Glide's blocking get() may not run on the main thread. It runs here on the
            // computation scheduler.
            Bitmap source = Glide.with(this).asBitmap().load(path)
                    .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).submit().get();
            // The photo is rotated before the fit is computed, so calcImageRect sees the rotated
            // aspect ratio.
            if (rotate != 0) source = BitmapUtil.rotateBitmap(source, rotate);
            // The preview is sized in dots. For example, 40x30 mm at 8 dots/mm gives 320x240.
            Bitmap target = Bitmap.createBitmap(data.sizeModel.getWidth() * showDot, data.sizeModel.getHeight() * showDot, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(target);
            Rect dR = data.scale == 2
                    ? new Rect(0, 0, target.getWidth(), target.getHeight())
                    : ArtDefault.calcImageRect(source, target.getWidth(), target.getHeight());
            // Dither and binarization run only on the area the photo covers. The white margins
            // around it stay as they are.
            Bitmap bitmap = Bitmap.createBitmap(dR.width(), dR.height(), Bitmap.Config.RGB_565);
            Canvas algCanvas = new Canvas(bitmap);
            algCanvas.drawColor(Color.WHITE);
            algCanvas.drawBitmap(source, null, new Rect(0, 0, dR.width(), dR.height()), null);
            if (style == 1)
                bitmap = ArtDefault.createDitherALGBitmap(bitmap, ((float) (data.dither - 100) / (float) 100));
            else if (style == 2)
                bitmap = ArtDefault.createBinaryLGBitmap(bitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(bitmap, null, dR, null);
            return target;
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(target -> {
            dismissLoading();
            photoView.setImageBitmap(target);
        }, e -> {
            L.wtf(e);
            dismissLoading();
        });
    }

    /**
     * Repeats each photo in the range `countPrint` times and groups the result into rows of
     * `column`. Each row becomes one bitmap, one label high, that is saved and sent as a page.
     */
    private Disposable parsePrintImage(int startIndex, int endIndex, int column, int style, int rotate, int countPrint) {
        ArrayList<File> printList = new ArrayList<>();
        try {
            // Example: indexes 1 to 3 with 2 copies give count 3 and totalPage 6.
            int count = endIndex + 1 - startIndex;
            int totalPage = count * countPrint;
            // The list is padded so its length is a multiple of `column`, with File(""), which
            // does not exist and is therefore left blank when drawing.
            int mod = totalPage % column;
            boolean needMod = mod != 0;
            for (int i = startIndex; i <= endIndex; i++)
                for (int c = 0; c < countPrint; c++)
                    printList.add(new File(data.photoList.get(i).getLocalCacheFilePath()));
            // 补齐空白页, 使每行都满列
            if (needMod) for (int m = 0; m < column - mod; m++) printList.add(new File(""));
        } catch (Exception e) {
            L.wtf(e);
            printList = null;
        }
        // A range outside the list ends in an exception, which makes the list null, or in an
        // empty list. Either way nothing is sent.
        if (CollectionUtil.isNullOrEmpty(printList)) {
            dismissLoading();
            // A subscription that is already complete, so mD still gets a Disposable to hold.
            return Observable.just(1).subscribe();
        }
        int finalColumn = Math.max(1, column);
        // Each padded group of finalColumn files becomes one row. flatMap returns just one value
        // per row, so rows reach the printer in list order.
        return Observable.fromIterable(printList)
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .buffer(finalColumn)
                .flatMap((Function<List<File>, ObservableSource<File>>) list -> {
                    // Row width is all columns plus the gaps between them. With 40 mm, 2 columns,
                    // no gap and 8 dots/mm: (80 + 0) * 8 = 640 dots.
                    int widthDot = (data.sizeModel.getWidth() * finalColumn + showGap * (finalColumn - 1)) * showDot;
                    int heightDot = data.sizeModel.getHeight() * showDot;
                    Bitmap bitmap = Bitmap.createBitmap(widthDot, heightDot, Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawColor(Color.WHITE);

                    int widthSon = data.sizeModel.getWidth() * showDot;
                    int heightSon = data.sizeModel.getHeight() * showDot;
                    int gap = showGap * showDot;

                    // Thanks to the padding, every buffer holds exactly finalColumn entries.
                    for (int i = 0; i < list.size(); i++) {
                        File item = list.get(i);
                        // Padding entries leave their slot blank white.
                        if (!item.exists()) continue;
                        // Blocking load; this is allowed because the whole chain runs on the
                        // computation scheduler.
                        Bitmap source = Glide.with(this).asBitmap().load(item)
                                .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).submit().get();
                        if (rotate != 0) source = BitmapUtil.rotateBitmap(source, rotate);
                        Rect dR;
                        if (data.scale == 2)
                            dR = new Rect(0, 0, widthSon, heightSon);
                        else
                            dR = ArtDefault.calcImageRect(source, widthSon, heightSon);

                        // Unlike the preview, each cell is the full label size, and the style is
                        // applied to the whole cell, white margins included.
                        Bitmap son = Bitmap.createBitmap(widthSon, heightSon, Bitmap.Config.RGB_565);
                        Canvas sonCanvas = new Canvas(son);
                        sonCanvas.drawColor(Color.WHITE);
                        sonCanvas.drawBitmap(source, null, dR, null);
                        if (style == 1)
                            son = ArtDefault.createDitherALGBitmap(son, ((float) (data.dither - 100) / (float) 100));
                        else if (style == 2)
                            son = ArtDefault.createBinaryLGBitmap(son);

                        // Column x offset: the columns before it and their gaps.
                        int left = i * (widthSon + gap);
                        Rect sonRect = new Rect(left, 0, left + son.getWidth(), son.getHeight());
                        canvas.drawBitmap(son, null, sonRect, null);
                    }

                    String fileName = System.currentTimeMillis() + ".png";
                    File target = DirectoryManager.getInstance().createDrawFile(this, LoginManager.getInstance().getCreateFileUserId(), fileName);
                    DirectoryManager.getInstance().saveBitmapFile(bitmap, 100, target);
                    // The row is freed once saved. The printer gets a separate copy decoded from
                    // the file.
                    bitmap.recycle();
                    return Observable.just(target);
                })
                .subscribe(target -> {
                    if (HardwareConnector.getInstance().isConnected()) {
                        HCEnum.PrintingMsg msg = new HCEnum.PrintingMsg();
                        // One row is all columns wide and one label high.
                        msg.widthMM = data.sizeModel.getWidth() * finalColumn;
                        msg.heightMM = data.sizeModel.getHeight();
                        // The offsets are in millimetres and are converted to dots.
                        msg.dotX = data.offsetX * showDot;
                        msg.dotY = data.offsetY * showDot;
                        msg.columns = data.sizeModel.getColumn();
                        // Copies are already expanded into the list, so each row is sent once.
                        msg.copies = 1;
                        msg.bigSingle = BitmapFactory.decodeFile(target.getAbsolutePath());
                        HardwareConnector.getInstance().sendPage(msg);
                    }
                }, e -> {
                    L.wtf(e);
                    runOnUiThread(this::dismissLoading);
                }, () -> runOnUiThread(this::dismissLoading));
    }
}
