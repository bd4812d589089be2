/*
 * Shows a print preview of a label design and sends it to the connected printer in one of three
 * modes chosen from the object list: plain copies, step pages, or rows of a bound spreadsheet.
 * afterCreate reads the shared print parameters and objects from App and builds an on-screen
 * render view and a separate print view. changePreviewPage pushes the current page number or row
 * into the text, barcode and QR code views of both. Single-column normal jobs send one snapshot
 * with a copy count. Other jobs render the print view page by page into snapshot files and post
 * each path as an RxPrintRenderEvent on the RxBus; a subscriber queues the paths in qualityList,
 * merges them into strips of one to three columns, sends each strip through HardwareConnector and
 * asks for the next page until the job ends.
 */
package com.quadavel.print.dl.funcArt;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.hjq.toast.ToastUtils;
import com.quadavel.print.dl.App;
import com.quadavel.print.dl.Navigator;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.api.ApiInvoker;
import com.quadavel.print.dl.article.ArtWindowView;
import com.quadavel.print.dl.article.pojo.ArtBarCode;
import com.quadavel.print.dl.article.pojo.ArtDefault;
import com.quadavel.print.dl.article.pojo.ArtEditSet;
import com.quadavel.print.dl.article.pojo.ArtImage;
import com.quadavel.print.dl.article.pojo.ArtLine;
import com.quadavel.print.dl.article.pojo.ArtQrCode;
import com.quadavel.print.dl.article.pojo.ArtShape;
import com.quadavel.print.dl.article.pojo.ArtText;
import com.quadavel.print.dl.article.view.ArtBarCodeView;
import com.quadavel.print.dl.article.view.ArtImageView;
import com.quadavel.print.dl.article.view.ArtLineView;
import com.quadavel.print.dl.article.view.ArtQrCodeView;
import com.quadavel.print.dl.article.view.ArtShapeView;
import com.quadavel.print.dl.article.view.ArtTextView;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.print.dl.funcArt.pojo.ArtEditParam;
import com.quadavel.print.dl.funcArt.pojo.ArtPrintPage;
import com.quadavel.print.dl.util.BitmapUtil;
import com.quadavel.print.dl.util.SnapShotRunnable;
import com.quadavel.print.dl.widget.DefaultSeekGroup;
import com.quadavel.universal.connector.HCEnum;
import com.quadavel.universal.connector.HardwareConnector;
import com.quadavel.universal.connector.HardwareParamSet;
import com.quadavel.universal.db.GreenDAOManager;
import com.quadavel.universal.excel.ExcelUtil;
import com.quadavel.universal.util.CollectionUtil;
import com.quadavel.universal.util.L;
import com.quadavel.universal.util.RxBusHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ArtPrintAct extends BaseActivity {
    @BindView(R.id.view_status_placeholder)
    View statusBarView;
    @BindView(R.id.title_name)
    TextView titleName;
    @BindView(R.id.title_detail)
    TextView titleDetail;

    //普通打印模式
    @BindView(R.id.print_preview_normal_group)
    View normalGroup;
    /**
     * Counter buttons for normal and step modes; the minus button is enabled only above 1 and the
     * plus button only below 999.
     */
    @BindView(R.id.print_preview_normal_count_reduce)
    View normalReduce;
    @BindView(R.id.print_preview_normal_count_plus)
    View normalPlus;
    @BindView(R.id.print_preview_normal_count_input)
    TextView normalInput;

    //Excel打印模式
    @BindView(R.id.print_preview_excel_group)
    View excelGroup;
    @BindView(R.id.print_preview_excel_range)
    TextView excelRange;

    /**
     * Hosts the on-screen render view, which is clipped to the paper shape; the print view in
     * printGroup is sized in printer dots and is the one snapshotted for printing.
     */
    @BindView(R.id.print_preview_render)
    ViewGroup renderGroup;
    @BindView(R.id.print_preview_print)
    ViewGroup printGroup;
    /**
     * Both views are inflated once from the same layout and refilled on later calls;
     * changePreviewPage walks the children of both, so both must exist before it first runs.
     */
    ArtWindowView renderView;
    ArtWindowView printView;//打印预览和打印全部用这个

    @BindView(R.id.print_preview_page)
    TextView page;
    @BindView(R.id.print_preview_previous)
    View pagePrevious;
    @BindView(R.id.print_preview_next)
    View pageNext;


    @BindView(R.id.print)
    TextView print;
    @BindView(R.id.print_preview_device)
    TextView device;


    /**
     * The seek bars run from 0 to 20 with 10 as the neutral point, giving offsets from -10 to 10
     * that are multiplied by the printer's dot value when a page is sent.
     */
    @BindView(R.id.print_preview_offset_x_seek)
    DefaultSeekGroup offsetXSeek;
    @BindView(R.id.print_preview_offset_y_seek)
    DefaultSeekGroup offsetYSeek;
    /**
     * One of the three rotation icons shows its checked drawable, matching the value held in
     * rotate.
     */
    @BindView(R.id.print_preview_rotate0)
    ImageView rotate0;
    @BindView(R.id.print_preview_rotate90)
    ImageView rotate90;
    @BindView(R.id.print_preview_rotate180)
    ImageView rotate180;

    /**
     * Print parameters taken from App in afterCreate; their extra set supplies label size,
     * columns, gap and shape for both the preview and the send step.
     */
    ArtEditParam param;
    /**
     * Launchers registered in onCreate; the two device detail callbacks do nothing with their
     * result, and the bind launcher's callback rebuilds the row selection.
     */
    Navigator.LauncherWrapper bluetoothDetailLauncher;
    Navigator.LauncherWrapper wifiDetailLauncher;
    Navigator.LauncherWrapper excelBindLauncher;
    /**
     * Snapshot file paths waiting to be merged into a strip; the subscribers append to it and
     * remove from it, and the print button clears it before each job.
     */
    volatile ArrayList<String> qualityList = new ArrayList<>();
    /**
     * One message object reused for every send; each send path rewrites every field it uses before
     * calling sendPage.
     */
    HCEnum.PrintingMsg msg = new HCEnum.PrintingMsg();
    /**
     * Parameter set of the connected printer, looked up by its MAC address in onResume, or null
     * when nothing is connected.
     */
    HardwareParamSet set;

    /**
     * Copy count in normal mode and page count in step mode, kept between 1 and 999 by the plus
     * and minus buttons.
     */
    int normalCount = 1;
    /**
     * Degrees, set only to 0, 90 or 180; applied to the snapshot bitmaps at send time while
     * msg.rotate stays 0.
     */
    int rotate = 0;
    /**
     * Offsets in seek bar units; each send multiplies them by dot, so an offset of 3 on an 8-dot
     * printer shifts the page by 24 dots.
     */
    int offsetX = 0;
    int offsetY = 0;
    /**
     * Set from the object types in afterCreate; when both flags are set, step mode takes
     * precedence in the pager label and in the print dispatch.
     */
    boolean hasStepPage = false;
    boolean hasExcelPage = false;
    /**
     * Pager bounds and position, 1-based; changePreviewPage clamps every move into
     * pageMin..pageMax. pageMax holds the copy count in normal mode, the step count in step mode,
     * and the number of selected rows, or all rows, in spreadsheet mode.
     */
    int pageMin = 1;
    int pageCurrent = 1;
    int pageMax = 1;
    /**
     * Spreadsheet from App, kept only in spreadsheet mode and passed to each page-aware view
     * together with the row to show.
     */
    ExcelUtil excelData = null;
    /**
     * One entry per spreadsheet data row, built in setupView; the selection flag and edit count on
     * each entry decide which rows print and how many copies each gets.
     */
    ArrayList<ArtPrintPage> excelPageData;
    /**
     * 1-based positions in excelPageData of the selected rows, in list order; pager position n
     * shows the row at entry n-1. The list is not rebuilt when all rows are selected.
     */
    ArrayList<Integer> excelPageIndex = new ArrayList<>();
    /**
     * True when the bind screen returned the all-rows choice; pager position and row number are
     * then used as the same value.
     */
    boolean excelSelectAll = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // With no print parameters or no objects to print the activity finishes at once, and
        // afterCreate returns before it reads the missing shared state.
        if (null == App.getInstance().getPrintParam() || CollectionUtil.isNullOrEmpty(App.getInstance().getPrintObjList())) {
            finish();
            super.onCreate(savedInstanceState);
            return;
        }
        super.onCreate(savedInstanceState);
        bluetoothDetailLauncher = Navigator.Device.toDeviceDetailAct(this, HCEnum.PORT_BLE, o -> {
        });
        wifiDetailLauncher = Navigator.Device.toDeviceDetailAct(this, HCEnum.PORT_WIFI, o -> {
        });

        // Runs when the bind screen returns and rebuilds the selection from excelPageData,
        // resizing the pager to match; a cancelled result or one without data leaves every field
        // unchanged.
        excelBindLauncher = Navigator.Art.toExcelBindAct(this, o -> {
            if (o.getResultCode() != RESULT_OK || o.getData() == null) {
                return;
            }
            boolean all = o.getData().getBooleanExtra("EDIT.EXTRA_EXCEL_ALL", false);

            // An empty row list means setupView built no rows, so the range text is cleared and
            // printing stays disabled.
            if (hasExcelPage && CollectionUtil.isNullOrEmpty(excelPageData)) {
                //清空
                excelRange.setText("");
                print.setText(R.string.text_print);
                print.setEnabled(false);
            } else if (hasExcelPage) {
                boolean hasPrintOne = false;
                StringBuilder builder = new StringBuilder();

                int count = 0;
                // With all rows chosen, excelPageIndex keeps its earlier content and count stays
                // 0, so the button shows the plain print label. Otherwise each selected row adds
                // its edit count, its 1-based position and its order; for example, rows at
                // positions 2 and 4 with counts 3 and 1 give excelPageIndex [2, 4], count 4 and a
                // two-page pager.
                if (!all) {
                    excelPageIndex.clear();
                    for (int i = 0; i < excelPageData.size(); i++) {
                        ArtPrintPage item = excelPageData.get(i);
                        if (item.isLocalSelected()) {
                            count += item.getEditCount();
                            excelPageIndex.add(i + 1);
                            builder.append(item.getOrder()).append(",");
                            hasPrintOne = true;
                        } else {
                            all = false;
                        }
                    }
                }

                excelSelectAll = all;
                // The pager size follows the choice (every row, the selected rows, or one empty
                // page when nothing is selected), and in each case it restarts at the first page.
                if (all) {
                    excelRange.setText(getString(R.string.text_select_all_data));
                    pageCurrent = 1;
                    pageMax = excelPageData.size();
                    changePreviewPage(pageCurrent);
                } else if (hasPrintOne) {
                    // Drops the trailing comma so the range reads as the selected orders separated
                    // by commas.
                    excelRange.setText(builder.substring(0, builder.length() - 1));
                    pageCurrent = 1;
                    pageMax = excelPageIndex.size();
                    pageCurrent = 1;
                    changePreviewPage(pageCurrent);
                } else {
                    pageCurrent = 1;
                    pageMax = 1;
                    excelRange.setText("");
                    changePreviewPage(pageCurrent);
                }

                // Printing needs at least one selected row or the all-rows choice; the button text
                // shows the total copy count only when that total is above zero.
                print.setEnabled(hasPrintOne || all);
                if (count > 0) {
                    print.setText(getString(R.string.pdf_print_execute, count));
                } else {
                    print.setText(getString(R.string.text_print));
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        // onCreate may already have called finish when App holds no print data, and everything
        // below reads that data.
        if (isFinishing()) {
            return;
        }
        // Clears any row list left in App by an earlier bind screen; excelPageData starts empty
        // and setupView fills it.
        App.getInstance().setPrintExcelPage(null);
        excelPageData = new ArrayList<>();

        param = App.getInstance().getPrintParam();
        ArtEditSet ext = param.getExtraSet();
        ArrayList<ArtDefault.Obj> objList = App.getInstance().getPrintObjList();
        // Object types decide the mode: any object of type 2 turns on step paging, and any object
        // of type 3 turns on spreadsheet rows.
        for (int i = 0; i < objList.size(); i++) {
            ArtDefault.Obj obj = objList.get(i);
            if (obj.type == 2) {
                hasStepPage = true;
            } else if (obj.type == 3) {
                hasExcelPage = true;
            }
        }
        // excelData is read before setupView because setupView builds the row list from it.
        excelData = hasExcelPage ? App.getInstance().getExcel() : null;

        setupView(ext);

        // setupView clears hasExcelPage when building the rows throws, so reading again drops the
        // sheet in that case.
        excelData = hasExcelPage ? App.getInstance().getExcel() : null;

        // Both views must exist before changePreviewPage below; their art child views are only
        // added 200 ms later by posted tasks.
        inflateRenderView(ext.labelWidth, ext.labelHeight, objList);
        inflatePrintView(ext.labelWidth, ext.labelHeight, objList);
        renderView.setPaperShapeStyle(ext.getLabelShape());
        renderView.setPaperImage(ext.getBgUrl());
        renderView.setPreviewRenderClip(true);
        // setupView has set pageMax to the copy count, the sheet's row count or 1, so the start
        // page is clamped to it before the first refresh.
        pageCurrent = Math.min(pageCurrent, pageMax);
        changePreviewPage(pageCurrent);
    }

    private void setupView(ArtEditSet ext) {
        titleName.setText(ext.getLabelName());
        titleDetail.setText(getString(R.string.pdf_param_subtitle, ext.labelWidth, ext.labelHeight, ext.getLabelColumns()));
        // Marks the icon for the current rotation; rotate starts at 0, so the 0-degree icon is
        // checked on first show.
        if (rotate == 0) {
            rotate0.setImageResource(R.drawable.ic_direction_0_checked);
            rotate90.setImageResource(R.drawable.ic_direction_90_check);
            rotate180.setImageResource(R.drawable.ic_direction_180_check);
        } else if (rotate == 90) {
            rotate0.setImageResource(R.drawable.ic_direction_0_check);
            rotate90.setImageResource(R.drawable.ic_direction_90_checked);
            rotate180.setImageResource(R.drawable.ic_direction_180_check);
        } else if (rotate == 180) {
            rotate0.setImageResource(R.drawable.ic_direction_0_check);
            rotate90.setImageResource(R.drawable.ic_direction_90_check);
            rotate180.setImageResource(R.drawable.ic_direction_180_checked);
        }

        // The listener is removed while the range is set and attached afterwards. The bar runs
        // from 0 to 20 with the thumb at 10 + offset, and both callbacks subtract 10, so progress
        // 13 shows and stores 3 while progress 0 gives -10.
        offsetXSeek.setListener(null);
        offsetXSeek.setDrawOffset(-10);
        offsetXSeek.setParam(0, 20, 10 + offsetX, 10 + offsetX);
        offsetXSeek.setListener(new DefaultSeekGroup.ProgressListener() {
            @Override
            public String onProgressDraw(final int progress) {
                return String.format(Locale.ENGLISH, "%d", progress - 10);
            }

            @Override
            public String onProgressChanged(final int progress) {
                offsetX = progress - 10;
                return String.format(Locale.ENGLISH, "%d", offsetX);
            }
        });
        // Same mapping as the X bar, for the vertical offset.
        offsetYSeek.setListener(null);
        offsetYSeek.setDrawOffset(-10);
        offsetYSeek.setParam(0, 20, 10 + offsetY, 10 + offsetY);
        offsetYSeek.setListener(new DefaultSeekGroup.ProgressListener() {
            @Override
            public String onProgressDraw(final int progress) {
                return String.format(Locale.ENGLISH, "%d", progress - 10);
            }

            @Override
            public String onProgressChanged(final int progress) {
                offsetY = progress - 10;
                return String.format(Locale.ENGLISH, "%d", offsetY);
            }
        });
        // The page label is visible only in step or spreadsheet mode; in step mode it reads
        // current/max, which is "1/1" on first show.
        page.setVisibility((hasStepPage || hasExcelPage) ? View.VISIBLE : View.GONE);
        if (hasStepPage) {
            page.setText(String.format(Locale.ENGLISH, "%d/%d", pageCurrent, pageMax));
        } else if (hasExcelPage) {
            // Rows are built only when the sheet bound in the print parameters has the same id as
            // the sheet held by App; otherwise excelPageData stays empty and printing stays
            // disabled.
            try {
                if (App.getInstance().getPrintParam().getExtraExcel().excelId.equals(excelData.cloudId)) {
                    hasExcelPage = true;
                    // Builds one unselected page per data row from 1 to getMaxRowIndex, each
                    // holding that row's values fetched by the entries of the first row in column
                    // order; a sheet with 3 data rows and 2 columns gives 3 pages of 2 values.
                    pageMax = excelData.getMaxRowIndex();
                    List<String> first = excelData.fetchFirstRowList();
                    for (int i = 1; i <= pageMax; i++) {
                        ArtPrintPage item = new ArtPrintPage(false, i, 1, 0, new ArrayList<>());
                        for (int j = 0; j < first.size(); j++) {
                            item.setExcelRowIndex(j);
                            item.getExcelRow().add(excelData.fetchData(i, first.get(j)));
                        }
                        L.d("order = " + item.getOrder() + ", app = " + Arrays.toString(item.getExcelRow().toArray(new String[0])));
                        excelPageData.add(item);
                    }
                }
            } catch (Exception e) {
                L.wtf(e);
                hasExcelPage = false;
                pageMax = 1;
            }
            page.setText("");
        }

        // Spreadsheet mode starts with printing disabled until rows are chosen on the bind screen;
        // the other modes can print at once, with pageMax following normalCount.
        if (hasExcelPage) {
            normalGroup.setVisibility(View.GONE);
            excelGroup.setVisibility(View.VISIBLE);
            print.setEnabled(false);
            print.setText(getString(R.string.text_print));
        } else {
            normalGroup.setVisibility(View.VISIBLE);
            excelGroup.setVisibility(View.GONE);

            normalReduce.setEnabled(normalCount > 1);
            normalPlus.setEnabled(normalCount < 999);
            pageMax = normalCount;
            normalInput.setText(String.format(Locale.ENGLISH, "%d", normalCount));
            print.setText(getString(R.string.pdf_print_execute, normalCount));
            print.setEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The device label and parameter set are refreshed on every resume, so a printer connected
        // or changed on the device screens shows up on return; the alias is shown when it is not
        // empty.
        if (HardwareConnector.getInstance().isConnected()) {
            String aliasName = HardwareConnector.getInstance().getHardwareAliasName();
            String name = HardwareConnector.getInstance().getHardwareName();
            device.setText(TextUtils.isEmpty(aliasName) ? name : aliasName);
            set = GreenDAOManager.getInstance().getHardwareParamSet(HardwareConnector.getInstance().getHardwareMacAddr());
        } else {
            set = null;
            device.setText("");
        }

        // Re-applies the print button state on return; in spreadsheet mode with rows, the state
        // set by the bind result handler is kept.
        if (hasExcelPage && CollectionUtil.isNullOrEmpty(excelPageData)) {
            //清空
            excelRange.setText("");
            print.setText(R.string.text_print);
            print.setEnabled(false);
        } else if (!hasExcelPage) {
            normalReduce.setEnabled(normalCount > 1);
            normalPlus.setEnabled(normalCount < 999);
            normalInput.setText(String.format(Locale.ENGLISH, "%d", normalCount));
            print.setText(getString(R.string.pdf_print_execute, normalCount));
            print.setEnabled(true);
        }
    }

    private void inflatePrintView(int width, int height, ArrayList<ArtDefault.Obj> objList) {
        // The first call inflates the view at printer resolution, each side being twice the ruler
        // padding plus label size times dot; a 40 by 30 label at 8 dots with 20 px padding gives
        // 360 by 280 px. Later calls only clear the art children and reset the design size.
        if (null == printView) {
            int rulePadStart = getResources().getDimensionPixelSize(R.dimen.art_ruler_padding_left);
            int rulePadTop = getResources().getDimensionPixelSize(R.dimen.art_ruler_padding_top);
            printView = (ArtWindowView) getLayoutInflater().inflate(R.layout.include_art_edit, printGroup, false);
            printView.setPreviewPrint(true);
            // dot falls back to 8 when no printer is connected or reading it throws.
            int dot = 8;
            try {
                if (HardwareConnector.getInstance().isConnected()) {
                    dot = HardwareConnector.getInstance().getPrinterContext().param.getDot();
                }
            } catch(Exception e){
                L.wtf(e);
            }
            ViewGroup.LayoutParams layoutParams = printView.getLayoutParams();
            layoutParams.width = 2 * rulePadStart + (width * dot);
            layoutParams.height = 2 * rulePadTop + (height * dot);
            printView.setLayoutParams(layoutParams);
            printView.setDesignSize(width, height);

            printGroup.removeAllViews();
            printGroup.addView(printView, 0);
        } else {
            printView.removeAllArtChild();
            printView.setDesignSize(width, height);
        }

        // Children are added 200 ms later on the view's queue, in list order, with one view per
        // object of a known class; objects of other classes are skipped.
        if (!CollectionUtil.isNullOrEmpty(objList)) {
            printView.postDelayed(() -> {
                for (int i = 0; i < objList.size(); i++) {
                    ArtDefault.Obj obj = objList.get(i);
                    if (obj instanceof ArtText) {
                        printView.addView(new ArtTextView(this, (ArtText) obj), obj);
                    } else if (obj instanceof ArtBarCode) {
                        printView.addView(new ArtBarCodeView(this, (ArtBarCode) obj), obj);
                    } else if (obj instanceof ArtQrCode) {
                        printView.addView(new ArtQrCodeView(this, (ArtQrCode) obj), obj);
                    } else if (obj instanceof ArtShape) {
                        printView.addView(new ArtShapeView(this, (ArtShape) obj), obj);
                    } else if (obj instanceof ArtLine) {
                        printView.addView(new ArtLineView(this, (ArtLine) obj), obj);
                    } else if (obj instanceof ArtImage) {
                        printView.addView(new ArtImageView(this, (ArtImage) obj), obj);
                    }
                }
            }, 200);
        }
    }

    private void inflateRenderView(int width, int height, ArrayList<ArtDefault.Obj> objList) {
        // The render view keeps the layout size from its inflated layout, and only its design size
        // follows the label.
        if (null == renderView) {
            renderView = (ArtWindowView) getLayoutInflater().inflate(R.layout.include_art_edit, renderGroup, false);
            renderView.setDesignSize(width, height);

            renderGroup.removeAllViews();
            renderGroup.addView(renderView, 0);
        } else {
            renderView.removeAllArtChild();
            renderView.setDesignSize(width, height);
        }

        // Adds the same objects as the print view, also after 200 ms; an empty list adds nothing.
        renderView.postDelayed(() -> {
            for (int i = 0; i < objList.size(); i++) {
                ArtDefault.Obj obj = objList.get(i);
                if (obj instanceof ArtText) {
                    renderView.addView(new ArtTextView(this, (ArtText) obj), obj);
                } else if (obj instanceof ArtBarCode) {
                    renderView.addView(new ArtBarCodeView(this, (ArtBarCode) obj), obj);
                } else if (obj instanceof ArtQrCode) {
                    renderView.addView(new ArtQrCodeView(this, (ArtQrCode) obj), obj);
                } else if (obj instanceof ArtShape) {
                    renderView.addView(new ArtShapeView(this, (ArtShape) obj), obj);
                } else if (obj instanceof ArtLine) {
                    renderView.addView(new ArtLineView(this, (ArtLine) obj), obj);
                } else if (obj instanceof ArtImage) {
                    renderView.addView(new ArtImageView(this, (ArtImage) obj), obj);
                }
            }
        }, 200);
    }

    @Override
    protected boolean setupRenderFinishListener() {
        return super.setupRenderFinishListener();
    }

    @Override
    protected void onSoftInputChanged(boolean open) {
        // When the keyboard closes, the pager controls come back in step and spreadsheet modes and
        // stay hidden in normal mode, with previous and next enabled only when a move is possible.
        if (!open) {
            if (hasStepPage) {
                page.setVisibility(View.VISIBLE);
                pagePrevious.setVisibility(View.VISIBLE);
                pageNext.setVisibility(View.VISIBLE);
            } else if (hasExcelPage) {
                page.setVisibility(View.VISIBLE);
                pagePrevious.setVisibility(View.VISIBLE);
                pageNext.setVisibility(View.VISIBLE);
            } else {
                page.setVisibility(View.GONE);
                pagePrevious.setVisibility(View.GONE);
                pageNext.setVisibility(View.GONE);
            }
            if (null != pagePrevious) {
                pagePrevious.setEnabled(pageCurrent > pageMin);
            }
            if (null != pageNext) {
                pageNext.setEnabled(pageCurrent < pageMax);
            }
        }
    }

    /**
     * Posted on the RxBus after each page snapshot, or with finish set to end a job. page is the
     * pager page in normal and step jobs and the row order in spreadsheet jobs, and count is how
     * many copies of that row to queue.
     */
    class RxPrintRenderEvent {
        int page;
        int count;
        String filePath;
        boolean finish;

        public RxPrintRenderEvent(int page, String filePath) {
            this.page = page;
            this.filePath = filePath;
        }

        public RxPrintRenderEvent(int page, String filePath, int count) {
            this.page = page;
            this.filePath = filePath;
            this.count = count;
        }

        public RxPrintRenderEvent(boolean finish) {
            this.finish = finish;
        }
    }

    /**
     * One subscription per mode and column case, each disposed when its job ends or in onDestroy.
     */
    Disposable normalColN, stepCol1, stepColN;
    Disposable excelCol1, excelColN;

    /**
     * Subscriber for multi-column normal jobs and all step jobs. Each non-finish event queues its
     * snapshot path; once col paths are queued, they are merged side by side with gap times dot
     * between them, sent as one strip, and the next page is rendered. With col 3 and 7 pages,
     * pages 1-3 and 4-6 go out as strips, and page 7 is sent alone when the finish event arrives.
     */
    private Disposable waitingLocalColPrint(final int dot, final ArtEditSet ext, final int col) {
        return RxBusHelper.get().toObservable(RxPrintRenderEvent.class)
                .subscribe(event -> {
                    if (!event.finish && !TextUtils.isEmpty(event.filePath)) {
                        qualityList.add(event.filePath);
                    }
                    // The queue grows by one per event and is emptied as soon as it reaches col,
                    // so a finish event arrives with fewer than col paths and falls through to the
                    // finish branch.
                    if (qualityList.size() >= col) {
                        msg.widthMM = ext.getLabelWidth();
                        msg.heightMM = ext.getLabelHeight();
                        // rotate stays 0 in the message because the rotation is applied to the
                        // merged bitmap instead.
                        msg.rotate = 0;
                        msg.dotX = offsetX * dot;
                        msg.dotY = offsetY * dot;
                        msg.columns = col;
                        msg.copies = 1;

                        ArrayList<String> merge = new ArrayList<>(col);
                        // Draining from the end while inserting at the front keeps the pages in
                        // render order and empties the queue.
                        for (int i = qualityList.size() - 1; i >= 0; i--) {
                            merge.add(0, qualityList.remove(i));
                        }

                        msg.bigSingle = BitmapUtil.combineColumnBitmap(
                                merge,
                                ext.getLabelGap() * dot,
                                rotate);
                        HardwareConnector.getInstance().sendPage(msg);
                        // Continues with the page after the event's page, and
                        // handLocalNormalColNPrint posts finish once that passes pageMax; step
                        // jobs also continue through this method.
                        pageCurrent = event.page + 1;
                        handLocalNormalColNPrint(pageCurrent);
                    } else if (event.finish) {
                        // The leftover strip holds fewer than col images but still carries columns
                        // set to col.
                        dismissLoading();
                        if (!CollectionUtil.isNullOrEmpty(qualityList)) {
                            msg.widthMM = ext.getLabelWidth();
                            msg.heightMM = ext.getLabelHeight();
                            msg.rotate = 0;
                            msg.dotX = offsetX * dot;
                            msg.dotY = offsetY * dot;
                            msg.columns = col;
                            msg.copies = 1;
                            msg.bigSingle = BitmapUtil.combineColumnBitmap(
                                    qualityList,
                                    ext.getLabelGap() * dot,
                                    rotate);
                            HardwareConnector.getInstance().sendPage(msg);
                        }
                        if (null != normalColN) {
                            normalColN.dispose();
                        }
                        if (null != stepCol1) {
                            stepCol1.dispose();
                        }
                        if (null != stepColN) {
                            stepColN.dispose();
                        }
                    } else {
                        // Fewer than col pages are queued, so the next page is rendered without
                        // sending.
                        pageCurrent = event.page + 1;
                        handLocalNormalColNPrint(pageCurrent);
                    }
                }, e -> {
                    L.wtf(e);
                });
    }


    /**
     * Subscriber for spreadsheet jobs. Each row's snapshot path is queued count times, full strips
     * of col are sent from the front of the queue, and the next selected row after the event's row
     * is rendered. When no selected row remains, the leftover copies go out as one short strip and
     * both spreadsheet subscriptions are disposed.
     */
    private Disposable waitingLocalExcelColPrint(final int dot, final ArtEditSet ext, final int col) {
        return RxBusHelper.get().toObservable(RxPrintRenderEvent.class)
                .subscribe(event -> {
                    if (!event.finish && !TextUtils.isEmpty(event.filePath)) {
                        // A row with count 3 queues three copies of the same path; with col 2, one
                        // strip of two is sent and one copy waits for the next row.
                        for (int i = 0; i < event.count; i++) {
                            qualityList.add(event.filePath);
                        }
                    }
                    L.d("qualityList.size()  before = " + qualityList.size() + ",col = " + col);
                    if (qualityList.size() >= col) {
                        ArrayList<String> merge = new ArrayList<>(col);
                        // Sends full strips while at least col paths remain; a queue of 5 with col
                        // 2 sends two strips and keeps one.
                        while (qualityList.size() >= Math.max(1, col) && (merge.size() < col)) {
                            L.d("add before = " + qualityList.size() + ", merge.size = " + merge.size());
                            while (!qualityList.isEmpty() && (merge.size() < col)) {
                                merge.add(qualityList.remove(0));
                            }
                            L.d("add after = " + qualityList.size() + ", merge.size = " + merge.size());
                            if (merge.size() >= Math.max(1, col)) {
                                msg.widthMM = ext.getLabelWidth();
                                msg.heightMM = ext.getLabelHeight();
                                msg.rotate = 0;
                                msg.dotX = offsetX * dot;
                                msg.dotY = offsetY * dot;
                                msg.columns = col;
                                msg.copies = 1;
                                msg.bigSingle = BitmapUtil.combineColumnBitmap(
                                        merge,
                                        ext.getLabelGap() * dot,
                                        rotate);
                                HardwareConnector.getInstance().sendPage(msg);
                                L.d("printer handle = " + merge.size());
                                merge.clear();
                            }
                        }
                        L.d("qualityList.size()  after = " + qualityList.size() + ",col = " + col);
                        // event.page carries the rendered row's order, which is used as the list
                        // index where the search for the next selected row starts.
                        int subStart = event.page;

                        boolean hasNext = false;
                        for (int i = subStart; i < excelPageData.size(); i++) {
                            ArtPrintPage item = excelPageData.get(i);
                            if (item.isLocalSelected()) {
                                hasNext = true;
                                L.d("next rowN2 = " + item);
                                pageCurrent = item.getOrder();
                                handLocalExcelCol1Print(item);
                                break;
                            }
                        }
                        // With no selected row left, the remainder, which is below col after the
                        // loop above, is sent as the last strip.
                        if (!hasNext && !CollectionUtil.isNullOrEmpty(qualityList)) {
                            while (!qualityList.isEmpty() && (merge.size() < col)) {
                                merge.add(qualityList.remove(0));
                            }
                            msg.widthMM = ext.getLabelWidth();
                            msg.heightMM = ext.getLabelHeight();
                            msg.rotate = 0;
                            msg.dotX = offsetX * dot;
                            msg.dotY = offsetY * dot;
                            msg.columns = col;
                            msg.copies = 1;

                            msg.bigSingle = BitmapUtil.combineColumnBitmap(
                                    merge,
                                    ext.getLabelGap() * dot,
                                    rotate);

                            HardwareConnector.getInstance().sendPage(msg);
                            L.d("printer handle = " + merge.size());
                            merge.clear();
                        }
                        // The job ends here, so loading is hidden and both spreadsheet
                        // subscriptions are released and set to null.
                        if (!hasNext) {
                            dismissLoading();

                            if (null != excelCol1 && !excelCol1.isDisposed()) {
                                excelCol1.dispose();
                                excelCol1 = null;
                            }
                            if (null != excelColN && !excelColN.isDisposed()) {
                                excelColN.dispose();
                                excelColN = null;
                            }
                        }
                    } else if (!event.finish) {
                        boolean hasNext = false;
                        int subStart = event.page;
                        for (int i = subStart; i < excelPageData.size(); i++) {
                            ArtPrintPage item = excelPageData.get(i);
                            if (item.isLocalSelected()) {
                                hasNext = true;
                                handLocalExcelCol1Print(item);
                                break;
                            }
                        }
                        if (!hasNext && !CollectionUtil.isNullOrEmpty(qualityList)) {
                            ArrayList<String> merge = new ArrayList<>();
                            while (!qualityList.isEmpty() && (merge.size() < col)) {
                                merge.add(qualityList.remove(0));
                            }
                            msg.widthMM = ext.getLabelWidth();
                            msg.heightMM = ext.getLabelHeight();
                            msg.rotate = 0;
                            msg.dotX = offsetX * dot;
                            msg.dotY = offsetY * dot;
                            msg.columns = col;
                            msg.copies = 1;

                            msg.bigSingle = BitmapUtil.combineColumnBitmap(
                                    merge,
                                    ext.getLabelGap() * dot,
                                    rotate);

                            HardwareConnector.getInstance().sendPage(msg);
                            L.d("printer handle = " + merge.size());
                            merge.clear();
                        }
                        if (!hasNext) {
                            dismissLoading();

                            if (null != excelCol1 && !excelCol1.isDisposed()) {
                                excelCol1.dispose();
                                excelCol1 = null;
                            }
                            if (null != excelColN && !excelColN.isDisposed()) {
                                excelColN.dispose();
                                excelColN = null;
                            }
                        }
                    } else {
                        if (!CollectionUtil.isNullOrEmpty(qualityList)) {
                            msg.widthMM = ext.getLabelWidth();
                            msg.heightMM = ext.getLabelHeight();
                            msg.rotate = 0;
                            msg.dotX = offsetX * dot;
                            msg.dotY = offsetY * dot;
                            msg.columns = col;
                            msg.copies = 1;
                            msg.bigSingle = BitmapUtil.combineColumnBitmap(
                                    qualityList,
                                    ext.getLabelGap() * dot,
                                    rotate);
                            HardwareConnector.getInstance().sendPage(msg);
                        }
                        dismissLoading();
                        if (null != excelCol1 && !excelCol1.isDisposed()) {
                            excelCol1.dispose();
                            excelCol1 = null;
                        }
                        if (null != excelColN && !excelColN.isDisposed()) {
                            excelColN.dispose();
                            excelColN = null;
                        }
                    }
                }, e -> {
                    L.wtf(e);
                });
    }

    /**
     * A single-column normal job needs only one snapshot: the printer is asked for normalCount
     * copies of it, rotated first when a rotation is chosen. The loading dialog is hidden 1.5 s
     * after the send on the main thread, and the timer is kept in mD.
     */
    private void handleLocalNormalCol1Print(final int dot, final ArtEditSet ext) {
        printView.createSnapShot(new SnapShotRunnable() {
            @Override
            public void run() {
                super.run();

                msg.widthMM = ext.getLabelWidth();
                msg.heightMM = ext.getLabelHeight();
                msg.rotate = 0;
                msg.dotX = offsetX * dot;
                msg.dotY = offsetY * dot;
                msg.columns = 1;
                msg.copies = normalCount;
                msg.bigSingle = BitmapFactory.decodeFile(getFilePathThumb());
                if (rotate != 0) {
                    msg.bigSingle = BitmapUtil.rotateBitmap(msg.bigSingle, rotate);
                }
                HardwareConnector.getInstance().sendPage(msg);

                mD.add(Observable.timer(1500, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(o -> {
                            dismissLoading();
                        }, e -> {
                            L.wtf(e);
                        }));
            }
        }, 200);
    }

    /**
     * Renders one page of a multi-column normal or step job. Past pageMax it posts the finish
     * event; otherwise it queues the page change on the print view ahead of the snapshot request
     * and posts the snapshot path with the page number.
     */
    private void handLocalNormalColNPrint(final int page) {
        if (page > pageMax) {
            RxBusHelper.get().post(new RxPrintRenderEvent(true));
            return;
        }
        printView.post(() -> changePreviewPage(page));
        printView.createSnapShot(new SnapShotRunnable() {
            @Override
            public void run() {
                super.run();

                RxBusHelper.get().post(new RxPrintRenderEvent(page, this.getFilePathThumb()));
            }
        }, 200);
    }

    /**
     * Same steps as handLocalNormalColNPrint, but it hides the loading dialog as each page's
     * snapshot completes.
     */
    private void handLocalStepCol1Print(final int page) {
        if (page > pageMax) {
            RxBusHelper.get().post(new RxPrintRenderEvent(true));
            return;
        }

        printView.post(() -> changePreviewPage(page));
        printView.createSnapShot(new SnapShotRunnable() {
            @Override
            public void run() {
                super.run();
                dismissLoading();
                RxBusHelper.get().post(new RxPrintRenderEvent(page, this.getFilePathThumb()));
            }
        }, 200);
    }

    /**
     * Same body as handLocalNormalColNPrint; used to start multi-column step jobs.
     */
    private void handLocalStepColNPrint(final int page) {
        if (page > pageMax) {
            RxBusHelper.get().post(new RxPrintRenderEvent(true));
            return;
        }
        printView.post(() -> changePreviewPage(page));

        printView.createSnapShot(new SnapShotRunnable() {
            @Override
            public void run() {
                super.run();

                RxBusHelper.get().post(new RxPrintRenderEvent(page, this.getFilePathThumb()));
            }
        }, 200);
    }

    private void handLocalExcelCol1Print(final ArtPrintPage page) {
        // A row whose position is past pageMax ends the job with a finish event.
        final int position = excelSelectAll ? page.getOrder() : excelPageIndex.indexOf(page.getOrder()) + 1;
        if (position > pageMax) {
            RxBusHelper.get().post(new RxPrintRenderEvent(true));
            return;
        }

        printView.post(() -> changePreviewPage(position));
        printView.createSnapShot(new SnapShotRunnable() {
            @Override
            public void run() {
                super.run();
                dismissLoading();
                L.d("send = " + page.getOrder() + ", count = " + page.getEditCount());
                // The event carries the row order and its edit count so the subscriber can queue
                // that many copies.
                RxBusHelper.get().post(new RxPrintRenderEvent(page.getOrder(), this.getFilePathThumb(), page.getEditCount()));
            }
        }, 200);
    }

    /**
     * Clamps the page into pageMin..pageMax, so with pageMax 5 a request for 7 shows 5 and a
     * request for 0 shows 1; then it updates the pager and pushes the matching row or page into
     * both views.
     */
    private void changePreviewPage(int page) {
        if (isFinishing()) {
            return;
        }
        if (page > pageMax) {
            page = this.pageCurrent = pageMax;
        } else if (page >= pageMin) {
            this.pageCurrent = page;
        } else {
            page = this.pageCurrent = pageMin;
        }

        // The current/max label is shown in step mode always, and in spreadsheet mode only when
        // all rows or some rows are selected.
        if (hasStepPage) {
            this.page.setVisibility(View.VISIBLE);
            pagePrevious.setVisibility(View.VISIBLE);
            pageNext.setVisibility(View.VISIBLE);
            this.page.setText(String.format(Locale.ENGLISH, "%d/%d", this.pageCurrent, pageMax));
        } else if (hasExcelPage) {
            this.page.setVisibility(View.VISIBLE);
            pagePrevious.setVisibility(View.VISIBLE);
            pageNext.setVisibility(View.VISIBLE);
            if (excelSelectAll) {
                this.page.setText(String.format(Locale.ENGLISH, "%d/%d", this.pageCurrent, pageMax));
            } else if (!CollectionUtil.isNullOrEmpty(excelPageIndex)) {
                this.page.setText(String.format(Locale.ENGLISH, "%d/%d", this.pageCurrent, pageMax));
            } else {
                this.page.setText("");
            }
        } else {
            this.page.setText("");
            this.page.setVisibility(View.GONE);
            pagePrevious.setVisibility(View.GONE);
            pageNext.setVisibility(View.GONE);
        }
        // Previous is enabled above page 1, and next below pageMax.
        if (null != pagePrevious) {
            pagePrevious.setEnabled(page > 1);
        }
        if (null != pageNext) {
            pageNext.setEnabled(page < pageMax);
        }

        //刷新一下打印页面
        int pageOrder = 1;
        // Works out which data page the views show: the pager position itself, or for selected
        // rows the entry excelPageIndex[pageCurrent - 1], so pager page 2 with [2, 4] shows row 4;
        // when that index is out of range, row 1 is shown.
        if (hasExcelPage) {
            if (excelSelectAll) {
                pageOrder = this.pageCurrent;
            } else {
                if (this.pageCurrent <= excelPageIndex.size()) {
                    pageOrder = excelPageIndex.get(this.pageCurrent - 1);
                }
            }
        } else {
            pageOrder = this.pageCurrent;
        }
        // Only text, barcode and QR code views receive the page and sheet; the other art views do
        // not change between pages.
        int printViewChildCount = printView.getChildCount();
        for (int i = 0; i < printViewChildCount; i++) {
            View item = printView.getChildAt(i);
            if (item instanceof ArtTextView) {
                ((ArtTextView) item).setStepPage(pageOrder, excelData);
            } else if (item instanceof ArtBarCodeView) {
                ((ArtBarCodeView) item).setStepPage(pageOrder, excelData);
            } else if (item instanceof ArtQrCodeView) {
                ((ArtQrCodeView) item).setStepPage(pageOrder, excelData);
            }
        }
        // Invalidating and requesting a layout makes both views redraw with the new values.
        printView.invalidate();
        printView.requestLayout();

        //刷新一下预览页面
        int renderViewChildCount = renderView.getChildCount();
        for (int i = 0; i < renderViewChildCount; i++) {
            View item = renderView.getChildAt(i);
            if (item instanceof ArtTextView) {
                ((ArtTextView) item).setStepPage(pageOrder, excelData);
            } else if (item instanceof ArtBarCodeView) {
                ((ArtBarCodeView) item).setStepPage(pageOrder, excelData);
            } else if (item instanceof ArtQrCodeView) {
                ((ArtQrCodeView) item).setStepPage(pageOrder, excelData);
            }
        }
        renderView.invalidate();
        renderView.requestLayout();
    }

    @Override
    @OnClick({R.id.back, R.id.print_preview_setting, R.id.print_preview_show, R.id.print_preview_mask,
            R.id.print_preview_previous, R.id.print_preview_next, R.id.print_preview_device_group,
            R.id.print_preview_excel_group, R.id.print_preview_rotate0, R.id.print_preview_rotate90,
            R.id.print_preview_rotate180, R.id.print_preview_normal_count_reduce,
            R.id.print_preview_normal_count_plus, R.id.print})
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.back: {
                finishUI();
                break;
            }
            case R.id.print_preview_setting: {
                // Wi-Fi is assumed when the connection is neither SPP nor BLE, and its detail
                // screen opens only if Wi-Fi reports connected; any other connection opens the
                // Bluetooth detail screen. Without a connection, the device label's hint is shown
                // and the device list opens.
                if (HardwareConnector.getInstance().isConnected() && !HardwareConnector.getInstance().isSPPConnected() && !HardwareConnector.getInstance().isBLEConnected()) {
                    if (HardwareConnector.getInstance().isWifiConnected()) {
                        wifiDetailLauncher.launcher.launch(wifiDetailLauncher.input.putExtra("EXTRA_DATA", HardwareConnector.getInstance().getHardwareMacAddr()));
                    }
                } else if (HardwareConnector.getInstance().isConnected()) {
                    bluetoothDetailLauncher.launcher.launch(bluetoothDetailLauncher.input.putExtra("EXTRA_DATA", HardwareConnector.getInstance().getHardwareMacAddr()));
                } else {
                    ToastUtils.show(device.getHint());
                    Navigator.Device.toDeviceRecordAct(this, false);
                }
                break;
            }
            case R.id.print_preview_normal_count_reduce:
            case R.id.print_preview_normal_count_plus: {
                // v.equals(normalPlus) picks +1 and anything else -1, and the result is clamped to
                // 1..999, so plus at 999 stays 999 and minus at 1 stays 1.
                normalCount = Math.min(Math.max(1, normalCount + (v.equals(normalPlus) ? 1 : -1)), 999);
                // In normal and step modes the count is also the page total, so the pager shrinks
                // or grows with it and the current page is pulled back inside.
                if (!hasStepPage && !hasExcelPage) {
                    this.pageMax = normalCount;
                    this.pageCurrent = Math.min(pageCurrent, normalCount);
                    changePreviewPage(pageCurrent);
                }

                if (hasStepPage) {
                    this.pageMax = normalCount;
                    this.pageCurrent = Math.min(pageCurrent, pageMax);
                    changePreviewPage(pageCurrent);
                }

                normalReduce.setEnabled(normalCount > 1);
                normalPlus.setEnabled(normalCount < 999);
                normalInput.setText(String.format(Locale.ENGLISH, "%d", normalCount));
                page.setText(String.format(Locale.ENGLISH, "%d/%d", pageCurrent, pageMax));
                print.setText(getString(R.string.pdf_print_execute, normalCount));
                break;
            }
            case R.id.print_preview_rotate0: {
                // Rotation changes only the icons and the value applied at send time; the preview
                // views are not touched here.
                rotate = 0;
                rotate0.setImageResource(R.drawable.ic_direction_0_checked);
                rotate90.setImageResource(R.drawable.ic_direction_90_check);
                rotate180.setImageResource(R.drawable.ic_direction_180_check);
                break;
            }
            case R.id.print_preview_rotate90: {
                rotate = 90;
                rotate0.setImageResource(R.drawable.ic_direction_0_check);
                rotate90.setImageResource(R.drawable.ic_direction_90_checked);
                rotate180.setImageResource(R.drawable.ic_direction_180_check);
                break;
            }
            case R.id.print_preview_rotate180: {
                rotate = 180;
                rotate0.setImageResource(R.drawable.ic_direction_0_check);
                rotate90.setImageResource(R.drawable.ic_direction_90_check);
                rotate180.setImageResource(R.drawable.ic_direction_180_checked);
                break;
            }
            case R.id.print_preview_previous: {
                // Moves past either end are clamped by changePreviewPage.
                changePreviewPage(pageCurrent - 1);
                break;
            }
            case R.id.print_preview_next: {
                changePreviewPage(pageCurrent + 1);
                break;
            }
            case R.id.print_preview_excel_group: {
                // Publishes the row list through App for the bind screen and passes the current
                // all-rows choice; the result handler in onCreate then reads the selections from
                // this list.
                App.getInstance().setPrintExcelPage(excelPageData);
                excelBindLauncher.launcher.launch(excelBindLauncher.input.putExtra("EDIT.EXTRA_EXCEL_ALL", excelSelectAll));
                break;
            }
            case R.id.print_preview_device_group: {
                Navigator.Device.toDeviceRecordAct(this, true);
                break;
            }
            case R.id.print: {
                // A tap while the keyboard is open only closes the keyboard.
                if (softInputShowing) {
                    closeSoftInput();
                    break;
                }
                // Taps closer together than ITEM_CLICK_INTERVAL_LIMIT are ignored, so one tap
                // burst starts only one job.
                if (System.currentTimeMillis() - itemClickInterval < ITEM_CLICK_INTERVAL_LIMIT) {
                    return;
                }
                itemClickInterval = System.currentTimeMillis();
                if (!HardwareConnector.getInstance().isConnected()) {
                    ToastUtils.show(device.getHint());
                    Navigator.Device.toDeviceRecordAct(this, false);
                    return;
                }
                // dot falls back to 8 when the printer context cannot be read.
                int dot = 8;
                try {
                    dot = HardwareConnector.getInstance().getPrinterContext().param.getDot();
                } catch(Exception e){
                    L.wtf(e);
                }
                // A new job starts with an empty queue, so paths left from an earlier job are not
                // merged into its strips.
                qualityList.clear();
                final ArtEditSet ext = param.getExtraSet();
                // Columns are clamped to 1..3, so a label with 0 columns prints one and a label
                // with 5 prints three.
                final int col = Math.max(1, Math.min(3, ext.getLabelColumns()));
                if (!hasStepPage && !hasExcelPage) {
                    //一般模式打印
                    showLoading();
                    // One column in normal mode needs a single snapshot sent with a copy count;
                    // more columns render pages 1 to pageMax one by one so that copies can sit
                    // side by side.
                    if (col <= 1) {
                        handleLocalNormalCol1Print(dot, ext);
                    } else {
                        // Each subscription is registered before the first page is rendered, so
                        // the first event already has a listener.
                        normalColN = waitingLocalColPrint(dot, ext, col);
                        handLocalNormalColNPrint(1);
                    }
                } else if (hasStepPage) {
                    //步进模式打印
                    showLoading();
                    if (col <= 1) {
                        // Step jobs render every step page separately even with one column,
                        // because each page carries different data.
                        stepCol1 = waitingLocalColPrint(dot, ext, col);
                        handLocalStepCol1Print(1);
                    } else {
                        stepColN = waitingLocalColPrint(dot, ext, col);
                        handLocalStepColNPrint(1);
                    }
                } else if (hasExcelPage) {
                    //excel模式打印
                    showLoading();
                    if (col <= 1) {
                        excelCol1 = waitingLocalExcelColPrint(dot, ext, col);
                        // Both column cases start from the first selected row, and the subscriber
                        // walks on to the following ones; with no selected row, nothing is
                        // rendered.
                        for (int i = 0; i < excelPageData.size(); i++) {
                            ArtPrintPage item = excelPageData.get(i);
                            if (item.isLocalSelected()) {
                                handLocalExcelCol1Print(item);
                                break;
                            }
                        }
                    } else {
                        excelColN = waitingLocalExcelColPrint(dot, ext, col);
                        for (int i = 0; i < excelPageData.size(); i++) {
                            ArtPrintPage item = excelPageData.get(i);
                            if (item.isLocalSelected()) {
                                L.d("next rowN1 = " + item);
                                handLocalExcelCol1Print(item);
                                break;
                            }
                        }
                    }

                }
                // Reports the job with label id, printer name, label size and pageMax; the result
                // is only logged.
                mD.add(ApiInvoker.getInstance().recordAnalysisNormalPrint(ext.labelId,
                        HardwareConnector.getInstance().getHardwareName(),
                        ext.getLabelWidth(), ext.getLabelHeight(), pageMax).subscribe(o -> {
                    L.d("打印埋点");
                }, e -> {
                    L.wtf(e);
                }));
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the shared print data in App and disposes any running job's subscription, so no
        // later render event acts on this destroyed activity.
        super.onDestroy();
        App.getInstance().setPrintParam(null);
        App.getInstance().setPrintObjList(null);
        if (null != excelPageData) {
            excelPageData.clear();
            excelPageData = null;
        }
        if (null != excelPageIndex) {
            excelPageIndex.clear();
            excelPageIndex = null;
        }

        if (null != normalColN && !normalColN.isDisposed()) {
            normalColN.dispose();
        }
        normalColN = null;
        if (null != stepCol1 && !stepCol1.isDisposed()) {
            stepCol1.dispose();
        }
        stepCol1 = null;
        if (null != stepColN && !stepColN.isDisposed()) {
            stepColN.dispose();
        }
        stepColN = null;

        if (null != excelCol1 && !excelCol1.isDisposed()) {
            excelCol1.dispose();
        }
        excelCol1 = null;
        if (null != excelColN && !excelColN.isDisposed()) {
            excelColN.dispose();
        }
        excelColN = null;

    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_art_print;
    }

    @Override
    protected boolean isKeyboardEnable() {
        return true;
    }

    @Override
    protected boolean setupSoftInputHandler() {
        return true;
    }

}
