/*
 * Downloads a cloud PDF, renders each page to a PNG beside the local copy, and previews those
 * pages or label-sized processed versions in a PhotoView. It also composes multi-column label rows
 * and sends them to a connected printer. afterCreate validates the incoming model and starts
 * parsePDFFile, which fills targetPageList and, on completion, opens the parameter screen. An OK
 * result from that screen opens the print preview and renders the current page; a non-OK preview
 * result reopens the parameter screen, so the two alternate until the parameter screen is
 * cancelled. RxBus events replace data and route proxy clicks into onViewClick, and every path
 * reads the shared currentPage, targetPageList, data and showDot.
 */
package com.quadavel.print.dl.funcPdf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hjq.toast.ToastUtils;
import com.quadavel.print.dl.LoginManager;
import com.quadavel.print.dl.Navigator;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.api.ApiInvoker;
import com.quadavel.print.dl.api.exce.ApiException;
import com.quadavel.print.dl.article.pojo.ArtDefault;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.print.dl.pojo.DocCloudModel;
import com.quadavel.print.dl.pojo.RxProxyClickEvent;
import com.quadavel.print.dl.pojo.pdf.PDFCustomModel;
import com.quadavel.print.dl.pojo.pdf.RxPdfParamChangeEvent;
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
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

public class PdfParseAct extends BaseActivity {

    @BindView(R.id.pdf_title)
    TextView title;
    @BindView(R.id.pdf_sub_title)
    TextView subTitle;
    @BindView(R.id.pdf_preview_page)
    TextView page;
    @BindView(R.id.pdf_preview)
    PhotoView photoView;

    /**
     * Cloud document taken from the intent; afterCreate accepts only a non-directory whose
     * extension is exactly "pdf" and that has a download URL.
     */
    private DocCloudModel model;
    /**
     * Snapshot of the parameters behind the last re-render, compared with each incoming event so
     * only relevant changes redraw.
     */
    private volatile RxPdfParamChangeEvent clone;
    /**
     * Rendered page PNGs in page order, indexed by currentPage - 1, and appended on the main
     * thread as parsePDFFile emits them.
     */
    private volatile ArrayList<File> targetPageList = new ArrayList<>();
    /**
     * Current print parameters, replaced wholesale by RxBus events and passed as EXTRA_DATA to
     * both launched screens.
     */
    private volatile RxPdfParamChangeEvent data = new RxPdfParamChangeEvent();
    /**
     * Local copy of the PDF; its modification time decides whether an existing page PNG is reused.
     */
    private File targetFile;
    /**
     * One-based index of the page shown, kept between 1 and the number of loaded pages by the
     * navigation cases.
     */
    private int currentPage  = 1;
    /**
     * Page count read from the renderer on a worker thread; it feeds the "n/max" label and
     * rangeMax.
     */
    private int maxPage = 1;

    // 默认203DPI打印机, 1mm=8dot
    private int showDpi = 203;
    /**
     * Dots per millimetre used to turn label millimetres into pixels; a 40 x 30 mm label at 8
     * becomes 320 x 240.
     */
    private int showDot = 8;
    /**
     * Millimetres between printed columns, converted to dots with showDot when rows are composed.
     */
    private int showGap = 0;
    private Navigator.LauncherWrapper paramLauncher;
    private Navigator.LauncherWrapper previewLauncher;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parameter screen result: OK opens the preview screen and redraws the current page with
        // the accepted style and rotation; anything else closes this screen.
        paramLauncher = Navigator.PDF.toPdfParamAct(this, result -> {
            if (result.getResultCode() == RESULT_OK) {
                previewLauncher.launcher.launch(previewLauncher.input.putExtra("EXTRA_DATA", data));
                showLoading();
                mD.add(parseShowImage(targetPageList.get(currentPage - 1).getAbsolutePath(), data.style, data.rotate));
                page.setText(String.format(Locale.ENGLISH, "%d/%d", currentPage, targetPageList.size()));
            } else finishUI();
        });
        previewLauncher = Navigator.PDF.toPdfPrintAct(this, result -> {
            if (result.getResultCode() != RESULT_OK) {
                // Leaving the preview without OK puts the unprocessed page image back and reopens
                // the parameter screen with the same data.
                ImageLoader.getInstance().loadUrl(this, targetPageList.get(currentPage - 1).getAbsolutePath(), photoView);
                page.setText(String.format(Locale.ENGLISH, "%d/%d", currentPage, targetPageList.size()));
                paramLauncher.launcher.launch(paramLauncher.input.putExtra("EXTRA_DATA", data));
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_pdf_print_parse;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        Parcelable parcelable = getIntent().getParcelableExtra("EXTRA_DATA");
        if (!(parcelable instanceof DocCloudModel)) {
            ToastUtils.show(R.string.text_cancel);
            finish();
            return;
        }
        model = (DocCloudModel) parcelable;
        // The extension check is an exact, case-sensitive match against "pdf".
        if (model.isDir() || !"pdf".equals(model.getExt()) || TextUtils.isEmpty(model.getOssFileUrl())) {
            ToastUtils.show(R.string.text_cancel);
            finish();
            return;
        }
        String fileName = model.getFileName();
        String pdfFileFmt = String.format("%s.%s", fileName, model.getExt());
        // The local PDF is named after the cloud file name, so its rendered pages "<name>_<n>.png"
        // sit next to it. Pages older than the freshly downloaded PDF are rendered again.
        targetFile = DirectoryManager.getInstance().createPDFFile(this, LoginManager.getInstance().getCreateFileUserId(), pdfFileFmt);
        // Falls back to 40 x 30 mm and one column when no custom size has been saved.
        int width = PreferenceUtil.getInstance().getInt("PDF_EXTRA_CUSTOM_WIDTH", 40);
        int height = PreferenceUtil.getInstance().getInt("PDF_EXTRA_CUSTOM_HEIGHT", 30);
        int column = PreferenceUtil.getInstance().getInt("PDF_EXTRA_CUSTOM_COLUMN", 1);
        data.sizeModel = new PDFCustomModel(getString(R.string.text_custom), width, height, true, column);
        title.setText(fileName);
        subTitle.setText(getString(R.string.pdf_param_subtitle, data.sizeModel.getWidth(), data.sizeModel.getHeight(), data.sizeModel.getColumn()));
        showLoading();
        // The snapshot is taken before any event arrives, so the first event is compared with
        // these initial values.
        clone = data.deepClone();
        mD.add(parsePDFFile(model.getOssFileUrl()));
        mD.add(RxBusHelper.get().toObservable(RxPdfParamChangeEvent.class).subscribe(param -> {
            data = param;
            subTitle.setText(getString(R.string.pdf_param_subtitle, data.sizeModel.getWidth(), data.sizeModel.getHeight(), data.sizeModel.getColumn()));
            // A style change counts only when the new style is 1 or 2, so 0 to 2 redraws but 2 to
            // 0 does not. With the same style, dither counts only under style 1, so 1 to 1 with
            // dither 100 to 120 redraws.
            boolean changed = !data.sizeModel.equals(clone.sizeModel)
                    || data.crop != clone.crop
                    || (data.style != clone.style
                    ? (data.style == 1 || data.style == 2)
                    : (data.style == 1 && data.dither != clone.dither))
                    || data.scale != clone.scale
                    || data.rotate != clone.rotate;
            if (changed) {
                // The snapshot is refreshed before rendering so later events compare against these
                // values.
                clone = data.deepClone();
                if (data.render) {
                    showLoading();
                    String image = targetPageList.get(currentPage - 1).getAbsolutePath();
                    mD.add(parseShowImage(image, data.style, data.rotate));
                } else {// 不渲染时直接显示原图
                    // The raw page is reloaded only when currentPage is below 1, clamped to page
                    // 1; otherwise the view is left unchanged.
                    int current = Math.max(currentPage, 1);
                    if (current != currentPage) ImageLoader.getInstance().loadUrl(this, targetPageList.get(current - 1).getAbsolutePath(), photoView);
                }
            }
        }, e -> L.wtf(e)));
        mD.add(RxBusHelper.get().toObservable(RxProxyClickEvent.class).subscribe(event -> {
            // A throwaway View carries the event id so the switch in onViewClick can handle proxy
            // and print ids that no bound view delivers; these calls also pass through the click
            // throttle.
            View view = new View(this);
            view.setId(event.id);
            onViewClick(view);
        }, e -> L.wtf(e)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a connection the previous dpi and dot values remain, either the defaults or
        // those from the last connected resume.
        if (HardwareConnector.getInstance().isConnected()) {
            HCEnum.PrinterContext context = HardwareConnector.getInstance().getPrinterContext();
            showDpi = context.dpi;
            showDot = context.dot;
        }
    }

    @Override
    @OnClick({R.id.pdf_preview_previous, R.id.pdf_preview_next, R.id.pdf_setting})
    protected void onViewClick(View view) {
        // A click arriving within ITEM_CLICK_INTERVAL_LIMIT ms of the last accepted one is
        // dropped; only accepted clicks move the timestamp.
        if (System.currentTimeMillis() - itemClickInterval < ITEM_CLICK_INTERVAL_LIMIT) return;
        itemClickInterval = System.currentTimeMillis();
        switch (view.getId()) {
            case R.id.iv_back:
            case R.id.iv_back_proxy:
                finishUI();
                break;
            case R.id.pdf_preview_previous: {
                // Clamped at page 1, so pressing previous on the first page returns without
                // touching the view.
                int current = Math.max(currentPage - 1, 1);
                if (current == currentPage) return;
                currentPage = current;
                ImageLoader.getInstance().loadUrl(PdfParseAct.this, targetPageList.get(currentPage - 1).getAbsolutePath(), photoView);
                page.setText(String.format(Locale.ENGLISH, "%d/%d", currentPage, targetPageList.size()));
                break;
            }
            case R.id.pdf_preview_next: {
                // The upper bound is the number of pages loaded so far, so during parsing "next"
                // stops at the last rendered page; at 3 of 3 loaded, min(4, 3) = 3 and it returns.
                int current = Math.max(1, Math.min(currentPage + 1, targetPageList.size()));
                if (current == currentPage) return;
                currentPage = current;
                ImageLoader.getInstance().loadUrl(PdfParseAct.this, targetPageList.get(currentPage - 1).getAbsolutePath(), photoView);
                page.setText(String.format(Locale.ENGLISH, "%d/%d", currentPage, targetPageList.size()));
                break;
            }
            case R.id.pdf_preview_previous_proxy: {
                // The proxy variants show the processed label preview instead of the raw page
                // image.
                int current = Math.max(currentPage - 1, 1);
                if (current == currentPage) return;
                currentPage = current;
                showLoading();
                mD.add(parseShowImage(targetPageList.get(currentPage - 1).getAbsolutePath(), data.style, data.rotate));
                page.setText(String.format(Locale.ENGLISH, "%d/%d", currentPage, targetPageList.size()));
                break;
            }
            case R.id.pdf_preview_next_proxy: {
                int current = Math.max(1, Math.min(currentPage + 1, targetPageList.size()));
                if (current == currentPage) return;
                currentPage = current;
                showLoading();
                mD.add(parseShowImage(targetPageList.get(currentPage - 1).getAbsolutePath(), data.style, data.rotate));
                page.setText(String.format(Locale.ENGLISH, "%d/%d", currentPage, targetPageList.size()));
                break;
            }
            case R.id.print: {
                showLoading();
                // rangeStart and rangeEnd are one-based, so both are converted to inclusive
                // zero-based indices into targetPageList.
                mD.add(parsePrintImage(data.rangeStart - 1, data.rangeEnd - 1, data.sizeModel.getColumn(), data.style, data.rotate, data.printCount));
                break;
            }
        }
    }

    private Disposable parsePDFFile(String url) {
        // Downloads the file, saves it to targetFile, waits 100 ms, then renders the pages in
        // order, emitting each PNG file.
        return ApiInvoker.getInstance().reqDownUpgrade(url)
                .flatMap((Function<ResponseBody, ObservableSource<Boolean>>) response -> Observable.just(
                        DirectoryManager.saveFile(response, targetFile, null))).delay(100, TimeUnit.MILLISECONDS)
                .flatMap(saved -> Observable.create((ObservableOnSubscribe<File>) emitter -> {
                    // Each failed check raises ApiException, which reaches the error handler below
                    // and finishes the activity.
                    if (!saved) throw new ApiException(getString(R.string.text_cancel), -1);
                    if (!targetFile.exists()) throw new ApiException(getString(R.string.text_cancel), -1);
                    if (targetFile.length() <= 0) throw new ApiException(getString(R.string.text_cancel), -1);
                    long start = System.currentTimeMillis();
                    ParcelFileDescriptor fd = ParcelFileDescriptor.open(targetFile, ParcelFileDescriptor.MODE_READ_ONLY);
                    PdfRenderer renderer = new PdfRenderer(fd);
                    targetPageList.clear();
                    maxPage = renderer.getPageCount();
                    targetPageList.ensureCapacity(maxPage);
                    for (int i = 0; i < maxPage; i++) {
                        File parentFile = targetFile.getParentFile();
                        String targetFmt = String.format(Locale.ENGLISH, "%s_%d.%s", model.getFileName(), i + 1, "png");
                        File target = new File(parentFile, targetFmt);
                        if (target.exists() && target.lastModified() > targetFile.lastModified()) emitter.onNext(target);
                        else {
                            PdfRenderer.Page pdfPage = renderer.openPage(i);
                            // The size in PDF points is multiplied by fixed factors, and the added
                            // 0.5 makes the int cast round to the nearest pixel.
                            int w = (int) (
                                      pdfPage.getWidth() * 1.3344f
                                    * 2.0f
                                    * 1.0523f
                                    + 0.5f
                            );
                            int h = (int) (
                                      pdfPage.getHeight() * 1.3344f
                                    * 2.0f
                                    * 1.0523f
                                    + 0.5f
                            );
                            // 统一修改为8的倍数
                            int modW = w % 8;
                            // For example, a computed width of 562 leaves 562 % 8 = 2, so 6 is
                            // added to give 568.
                            if (modW != 0) w += 8 - modW;
                            int modH = h % 8;
                            if (modH != 0) h += 8 - modH;
                            Bitmap buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                            // PdfRenderer draws onto the bitmap as it is, so pages without their
                            // own background come out on white instead of transparent.
                            new Canvas(buffer).drawColor(Color.WHITE);
                            // With no clip or transform, the page is scaled to fill the whole
                            // bitmap.
                            pdfPage.render(buffer, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
                            // PdfRenderer allows only one open page at a time, so each page is
                            // closed before the next openPage.
                            pdfPage.close();
                            DirectoryManager.getInstance().saveBitmapFile(buffer, 100, target);
                            buffer.recycle();
                            emitter.onNext(target);
                        }
                    }
                    renderer.close();
                    emitter.onComplete();
                    L.d("end = " + (System.currentTimeMillis() - start));
                })).observeOn(AndroidSchedulers.mainThread()).subscribe(target -> {
                    // The first emitted page is shown at once, while the rest of the document is
                    // still rendering.
                    targetPageList.add(target);
                    // 只要有一张加载完成, 就默认显示第一张
                    if (targetPageList.size() == 1) {
                        String image = targetPageList.get(0).getAbsolutePath();
                        runOnUiThread(() -> {
                            data.rangeMin = data.rangeStart = 1;
                            currentPage = 1;
                            page.setText(String.format(Locale.ENGLISH, "%d/%d", currentPage, maxPage));
                            ImageLoader.getInstance().loadUrl(this, image, photoView);
                        });
                    }
                }, e -> {
                    L.wtf(e);
                    runOnUiThread(() -> finish());
                }, () -> {
                    // On completion the selectable range spans the whole document (1 to maxPage),
                    // loading ends, and the parameter screen opens.
                    data.rangeMin = data.rangeStart = 1;
                    currentPage = 1;
                    data.rangeMax = data.rangeEnd = maxPage;
                    page.setText(String.format(Locale.ENGLISH, "%d/%d", currentPage, maxPage));
                    dismissLoading();
                    paramLauncher.launcher.launch(paramLauncher.input.putExtra("EXTRA_DATA", data));
                });
    }

    private Disposable parseShowImage(String image, int style, int rotate) {
        // Glide's submit().get() blocks, so the work runs on the computation scheduler; both Glide
        // caches are bypassed so a re-rendered PNG is read fresh.
        return Observable.just(image).subscribeOn(Schedulers.computation()).map(path -> {
            Bitmap source = Glide.with(this).asBitmap().load(path)
                    .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).submit().get();
            if (rotate != 0) source = BitmapUtil.rotateBitmap(source, rotate);
            // The canvas is the label size in dots, for example 40 x 30 mm at 8 dots per mm gives
            // 320 x 240.
            Bitmap target = Bitmap.createBitmap(data.sizeModel.getWidth() * showDot, data.sizeModel.getHeight() * showDot, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(target);
            // Scale mode 2 stretches the page over the whole label; other modes use the rectangle
            // from calcImageRect.
            Rect dR = data.scale == 2
                    ? new Rect(0, 0, target.getWidth(), target.getHeight())
                    : ArtDefault.calcImageRect(source, target.getWidth(), target.getHeight());
            Bitmap bitmap = Bitmap.createBitmap(dR.width(), dR.height(), Bitmap.Config.RGB_565);
            Canvas algCanvas = new Canvas(bitmap);
            // The page is first scaled into an intermediate bitmap of the target rectangle's size,
            // so the style filter works on label-resolution pixels.
            algCanvas.drawBitmap(source, null, new Rect(0, 0, dR.width(), dR.height()), null);
            // The filter strength is (dither - 100) / 100, so a dither of 150 gives 0.5, 100 gives
            // 0 and 50 gives -0.5.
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
        }, e -> dismissLoading());
    }

    private Disposable parsePrintImage(int startIndex, int endIndex, int column, int style, int rotate, int countPrint) {
        ArrayList<File> printList = new ArrayList<>();
        try {
            // Each page in the range is repeated countPrint times in a row, then blank File("")
            // entries fill the last row. Pages 0 to 2 with two copies and four columns give 6
            // files, mod 2, and 2 blanks, for 8 files in 2 rows. A column of 0 makes the modulo
            // throw, which is caught and treated as an empty list.
            int count = endIndex + 1 - startIndex;
            int totalPage = count * countPrint;
            int mod = totalPage % column;
            boolean needMod = mod != 0;
            for (int i = startIndex; i <= endIndex; i++) for (int c = 0; c < countPrint; c++) printList.add(targetPageList.get(i));
            // 补齐空白页, 使每行都满列
            if (needMod) for (int m = 0; m < column - mod; m++) printList.add(new File(""));
        } catch (Exception e) {
            e.printStackTrace();
            printList = null;
        }
        if (CollectionUtil.isNullOrEmpty(printList)) {
            dismissLoading();
            // An empty list ends loading at once and returns a disposable that does nothing.
            return Observable.just(1).subscribe();
        }
        int finalColumn = Math.max(1, column);
        return Observable.fromIterable(printList)
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .buffer(finalColumn)
                .flatMap((Function<List<File>, ObservableSource<File>>) list -> {
                    // Row width adds the gaps between columns: 40 mm, 3 columns, gap 0, 8 dots
                    // gives 960 x 240 for a 30 mm height.
                    int widthDot = (data.sizeModel.getWidth() * finalColumn + showGap * (finalColumn - 1)) * showDot;
                    int heightDot = data.sizeModel.getHeight() * showDot;
                    Bitmap bitmap = Bitmap.createBitmap(widthDot, heightDot, Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawColor(Color.WHITE);

                    int widthSon = data.sizeModel.getWidth() * showDot;
                    int heightSon = data.sizeModel.getHeight() * showDot;
                    int gap = showGap * showDot;

                    for (int i = 0; i < column; i++) {
                        File item = list.get(i);
                        // A blank padding entry does not exist on disk, so its cell stays white.
                        if (!item.exists()) continue;
                        Bitmap source = Glide.with(this).asBitmap().load(item)
                                .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).submit().get();
                        if (rotate != 0) source = BitmapUtil.rotateBitmap(source, rotate);
                        Rect dR;
                        if (data.scale == 2)
                            dR = new Rect(0, 0, widthSon, heightSon);
                        else
                            dR = ArtDefault.calcImageRect(source, widthSon, heightSon);

                        Bitmap son = Bitmap.createBitmap(widthSon, heightSon, Bitmap.Config.RGB_565);
                        Canvas sonCanvas = new Canvas(son);
                        sonCanvas.drawColor(Color.WHITE);
                        sonCanvas.drawBitmap(source, null, dR, null);
                        // Unlike the preview, the filter runs on the whole cell after the page has
                        // been drawn onto white.
                        if (style == 1)
                            son = ArtDefault.createDitherALGBitmap(son, ((float) (data.dither - 100) / (float) 100));
                        else if (style == 2)
                            son = ArtDefault.createBinaryLGBitmap(son);

                        // The offsets are 0 for cell 0, widthSon for cell 1 and 2 * widthSon + gap
                        // for cell 2.
                        int left = i * widthSon + Math.max(0, i - 1) * gap;
                        Rect sonRect = new Rect(left, 0, left + son.getWidth(), son.getHeight());
                        canvas.drawBitmap(son, null, sonRect, null);
                    }

                    // Each row is saved under a millisecond timestamp name and then reloaded for
                    // sending.
                    String fileName = System.currentTimeMillis() + ".png";
                    File target = DirectoryManager.getInstance().createDrawFile(this, LoginManager.getInstance().getCreateFileUserId(), fileName);
                    DirectoryManager.getInstance().saveBitmapFile(bitmap, 100, target);
                    bitmap.recycle();
                    return Observable.just(target);
                })
                .subscribe(target -> {
                    int width = data.sizeModel.getWidth() * finalColumn;
                    // One row is all columns wide and, like its bitmap, one label high.
                    int height = data.sizeModel.getHeight();

                    if (HardwareConnector.getInstance().isConnected()) {
                        HCEnum.PrintingMsg msg = new HCEnum.PrintingMsg();
                        msg.widthMM = width;
                        msg.heightMM = height;
                        // The offsets are stored in millimetres and converted to dots here.
                        msg.dotX = data.offsetX * showDot;
                        msg.dotY = data.offsetY * showDot;
                        msg.columns = data.sizeModel.getColumn();
                        // Copies are already repeated in the page list, so each row is sent once.
                        msg.copies = 1;
                        msg.bigSingle = BitmapFactory.decodeFile(target.getAbsolutePath());
                        HardwareConnector.getInstance().sendPage(msg);
                    }
                }, e -> {
                    L.wtf(e);
                    runOnUiThread(this::dismissLoading);
                }
                , () -> runOnUiThread(this::dismissLoading));
    }
}
