/*
 * Shows the user's print history as a two-column grid of images filtered by a date range, and
 * turns a tapped entry back into a print job. afterCreate loads page 1 for today's date. The
 * picker dialog changes the range and reloads page 1, and the adapter's load-more callback
 * requests the next page. Tapping an item chains fetchCloudDocInfo, fetchCloudDoc, optionally
 * downloadCloudExcelAndOpen, then handlePrint, each adding its subscription to mD. These steps
 * share param and artWindowView, so the preview must be inflated before handlePrint reads its
 * scale, and the finished param and object list are stored on App before the print screen opens.
 */
package com.quadavel.print.dl.funcPrice;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bigkoo.pickerview.view.MultiTimePickerBuilder;
import com.bigkoo.pickerview.view.MultiTimePickerDialog;
import com.bigkoo.pickerview.view.TimeWheelPickerView;
import com.hjq.toast.ToastUtils;
import com.quadavel.print.dl.App;
import com.quadavel.print.dl.LinkedStepOperator;
import com.quadavel.print.dl.LoginManager;
import com.quadavel.print.dl.Navigator;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.api.ApiInvoker;
import com.quadavel.print.dl.api.BaseResp;
import com.quadavel.print.dl.api.exce.ApiException;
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
import com.quadavel.print.dl.funcArt.ddl.DocHandleProvider;
import com.quadavel.print.dl.funcArt.pojo.ArtEditParam;
import com.quadavel.print.dl.pojo.DocCloudModel;
import com.quadavel.print.dl.pojo.resp.DocExtraInfo;
import com.quadavel.print.dl.pojo.resp.PriceHistoryModel;
import com.quadavel.universal.Const;
import com.quadavel.universal.ImageLoader;
import com.quadavel.universal.connector.HardwareConnector;
import com.quadavel.universal.dir.DirectoryManager;
import com.quadavel.universal.excel.ExcelUtil;
import com.quadavel.universal.util.CollectionUtil;
import com.quadavel.universal.util.L;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseRecyclerViewAdapter;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseViewHolder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

//打印历史记录
public class PriceHistoryAct extends BaseActivity {

    @BindView(R.id.price_history_time_range)
    TextView time;
    @BindView(R.id.price_history_recycler)
    RecyclerView recyclerView;
    @BindView(R.id.empty_view)
    View emptyView;
    @BindView(R.id.history_render)
    ViewGroup renderGroup;

    /**
     * Paged list adapter; its load-more and item-click callbacks are set in afterCreate.
     */
    HistoryAdapter historyAdapter;
    /**
     * Range bounds formatted with Const.WIDGET.yyyyMMdd2; they are sent unchanged to the history
     * request and reused by load-more.
     */
    private String startTime;
    private String endTime;
    /**
     * page is the last page loaded: it is reset to 1 when a new range is requested and increased
     * only after a later page arrives, so load-more asks for page + 1.
     */
    private int page, pageMax;

    /**
     * Rebuilt for each tapped entry by inflateArtWindowView; handlePrint reads getMMScale() from
     * it.
     */
    ArtWindowView artWindowView;
    private DocHandleProvider dataParser;
    private LinkedStepOperator operator;
    /**
     * Print parameters filled in across the download chain and finally handed to App for the print
     * screen.
     */
    private ArtEditParam param;

    @Override
    protected void afterCreate(final Bundle savedInstanceState) {
        // Supplies a new linkedTransationId for each parsed object in handlePrint.
        operator = LinkedStepOperator.getInstance("SCENE_EDIT");
        ArtEditSet extraSet = new ArtEditSet();
        param = new ArtEditParam();
        param.setExtraScene(new ArtEditParam.ExtraScene(1));
        param.setExtraSet(extraSet);
        emptyView.setVisibility(View.GONE);

        historyAdapter = new HistoryAdapter();
        // Load-more requests page + 1 with the current range; fetchPriceHistoryPage advances page
        // only when that response is accepted.
        historyAdapter.setLoadMoreEnabled(true);
        historyAdapter.setOnLoadMoreListener(() -> {
            mD.add(fetchPriceHistoryPage(startTime, endTime, page + 1));
        });
        historyAdapter.setOnItemClickListener((v, pos, item) -> {
            // Loading shown here is dismissed when the chain started by fetchCloudDocInfo finishes
            // or fails.
            if (item == null) return;
            showLoading();
            mD.add(fetchCloudDocInfo(item.getCloudId()));
        });
        final GridLayoutManager lm = new GridLayoutManager(this, 2);
        // View types above 10000 span both columns and every other item takes one column, giving
        // two images per row.
        lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = historyAdapter.getItemViewType(position);
                if (type > 10000) {
                    return 2;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(historyAdapter);

        // Both bounds start at today, so the first load covers only the current day; page is set
        // to 1 inline in the call.
        final Calendar nowCalendar = Calendar.getInstance();
        startTime = Const.WIDGET.yyyyMMdd2.format(nowCalendar.getTime());
        endTime = Const.WIDGET.yyyyMMdd2.format(nowCalendar.getTime());
        time.setText(String.format(Locale.ENGLISH, "%s ~ %s", startTime, endTime));
        mD.add(fetchPriceHistoryPage(startTime, endTime, page = 1));
    }

    //按标签尺寸动态设置宽高
    private void inflateArtWindowView(final int width, final int height, final ArrayList<ArtDefault.Obj> arrayList) {
        // Sizes the preview so each design unit takes dot pixels plus ruler padding on both sides:
        // for a 40 x 30 design with dot 8 and padding 20 x 10, the view is 20*2 + 8*40 = 360 px
        // wide and 10*2 + 8*30 = 260 px high.
        int paddingLeft = getResources().getDimensionPixelSize(R.dimen.art_ruler_padding_left);
        int paddingTop = getResources().getDimensionPixelSize(R.dimen.art_ruler_padding_top);

        // Only one preview exists at a time; the previous one is removed before the new one is
        // inflated.
        renderGroup.removeAllViews();
        artWindowView = (ArtWindowView) getLayoutInflater().inflate(R.layout.include_art_edit, renderGroup, false);
        artWindowView.setPreviewPrint(true);
        artWindowView.setPreviewRenderClip(true);
        //自动调整宽高
        ViewGroup.LayoutParams layoutParams = artWindowView.getLayoutParams();
        // Stays 8 when no printer is connected or reading the printer parameters throws; otherwise
        // the connected printer's dot value is used.
        int dot = 8;

        try {
            if (HardwareConnector.getInstance().isConnected()) {
                dot = HardwareConnector.getInstance().getPrinterContext().param.getDot();
            }
        } catch (Exception e) {
            L.wtf(e);
        }
        layoutParams.width = paddingLeft * 2 + dot * width;
        layoutParams.height = paddingTop * 2 + dot * height;
        artWindowView.setLayoutParams(layoutParams);
        artWindowView.setDesignSize(width, height);
        renderGroup.addView(artWindowView, 0);
        // The caller in this class passes null, so here the window is only sized; with a list, the
        // delayed block adds one view per text, barcode, QR code, shape, line or image object, 200
        // ms later, and skips any other kind.
        if (!CollectionUtil.isNullOrEmpty(arrayList)) {

            artWindowView.postDelayed(() -> {
                for (int i = 0; i < arrayList.size(); i++) {
                    ArtDefault.Obj objModel = arrayList.get(i);

                    if (objModel instanceof ArtText) {
                        ArtTextView artTextView = new ArtTextView(PriceHistoryAct.this, (ArtText) objModel);
                        artWindowView.addView(artTextView, objModel);
                    } else if (objModel instanceof ArtBarCode) {
                        ArtBarCodeView artBarCodeView = new ArtBarCodeView(PriceHistoryAct.this, (ArtBarCode) objModel);
                        artWindowView.addView(artBarCodeView, objModel);
                    } else if (objModel instanceof ArtQrCode) {
                        ArtQrCodeView artQrCodeView = new ArtQrCodeView(PriceHistoryAct.this, (ArtQrCode) objModel);
                        artWindowView.addView(artQrCodeView, objModel);
                    } else if (objModel instanceof ArtShape) {
                        ArtShapeView artShapeView = new ArtShapeView(PriceHistoryAct.this, (ArtShape) objModel);
                        artWindowView.addView(artShapeView, objModel);
                    } else if (objModel instanceof ArtLine) {
                        ArtLineView artLineView = new ArtLineView(PriceHistoryAct.this, (ArtLine) objModel);
                        artWindowView.addView(artLineView, objModel);
                    } else if (objModel instanceof ArtImage) {
                        ArtImageView artImageView = new ArtImageView(PriceHistoryAct.this, (ArtImage) objModel);
                        artWindowView.addView(artImageView, objModel);
                    }
                }
            }, 200L);
        }
    }

    //获取历史打印记录
    private Disposable fetchPriceHistoryPage(final String startTime, final String endTime, final int page) {
        // Only the first page shows the loading dialog; later pages load behind the list.
        if (page == 1) {
            showLoading();
        }
        // The completion callback dismisses the loading dialog, and the error callback logs the
        // error and dismisses it.
        return ApiInvoker.getInstance().fetchPriceHistoryList(startTime, endTime, page).subscribe((BaseResp<ArrayList<PriceHistoryModel>> resp) -> {
            // Any code other than 100 is treated as failure: the server message is toasted and the
            // list and page are left unchanged.
            if (resp.getCode() != 100) {
                ToastUtils.show(resp.getMessage());
                return;
            }
            final ArrayList<PriceHistoryModel> data = resp.getData();
            // Page 1 replaces the list content, which is how a new date range discards old
            // results; later pages are appended.
            if (page == 1) {
                historyAdapter.replace(data);
            } else {
                // Updates the field, not the parameter, so the next load-more asks for the page
                // after this one.
                PriceHistoryAct.this.page++;
                historyAdapter.add(data);
            }
        }, (Throwable e) -> {
            L.wtf(e);
            dismissLoading();
        }, this::dismissLoading);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_price_history;
    }

    @Override
    @OnClick({R.id.price_history_time_range, R.id.empty_view})
    protected void onViewClick(final View view) {
        // Only the time-range view acts; clicks on the empty view reach this method but match no
        // case.
        switch (view.getId()) {
            case R.id.price_history_time_range:
                showTimeSelectPop();
                break;
        }
    }


    //展示时间选择框
    public void showTimeSelectPop() {
        // Without a login the picker is not shown and the main screen is opened instead.
        if (!LoginManager.getInstance().isLogin()) {
            Navigator.Main.toMainAct(this);
            return;
        }
        // On confirm, both dates are formatted, shown in the label, and page 1 of the new range is
        // fetched.
        final MultiTimePickerDialog multiTimePickerDialog = new MultiTimePickerBuilder(this, (startTime, endTime, view) -> {
            PriceHistoryAct.this.startTime = Const.WIDGET.yyyyMMdd2.format(startTime.getTime());
            PriceHistoryAct.this.endTime = Const.WIDGET.yyyyMMdd2.format(endTime.getTime());
            time.setText(String.format(Locale.ENGLISH, "%s ~ %s", PriceHistoryAct.this.startTime, PriceHistoryAct.this.endTime));
            mD.add(fetchPriceHistoryPage(PriceHistoryAct.this.startTime, PriceHistoryAct.this.endTime, page = 1));
        }).setTimeSelectChangeListener((Date startTime, Date endTime, TimeWheelPickerView startTimeWheelPicker, TimeWheelPickerView endTimeWheelPicker) -> {
            //起止时间不能早于三个月前，且跨度不超过三个月
            final Calendar nowCalendar = Calendar.getInstance();
            // Runs whenever a wheel moves; each rule below snaps one wheel and returns, so at most
            // one correction is applied per change.
            nowCalendar.setTime(new Date());
            final Calendar startTimeCalendar = Calendar.getInstance();
            startTimeCalendar.setTime(startTime);
            final Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTime(endTime);

            // Compares only Calendar.MONTH values (0 to 11): with now in July (6) and start in
            // March (2), 6 - 2 = 4 > 3, so the start wheel is set to today's date with the month
            // changed to April (3).
            final int month = nowCalendar.get(Calendar.MONTH);
            if (month - startTimeCalendar.get(Calendar.MONTH) > 3) {
                nowCalendar.set(Calendar.MONTH, nowCalendar.get(Calendar.MONTH) - 3);
                startTimeWheelPicker.setDate(nowCalendar);
                return;
            }

            if (month - endCalendar.get(Calendar.MONTH) > 3) {
                nowCalendar.set(Calendar.MONTH, nowCalendar.get(Calendar.MONTH) - 3);
                endTimeWheelPicker.setDate(nowCalendar);
                return;
            }
            //如果开始时间设置的比结束时间还晚，从开始时间重新设置
            if (endTime.before(startTime)) {
                nowCalendar.setTime(endTime);
                startTimeWheelPicker.setDate(nowCalendar);
                return;
            }

            Date changeTime = null;
            Date normalTime = null;
            // The scrolled wheel's date is the changed one and the other is held fixed; if both
            // report scrolled, the start wheel wins.
            if (startTimeWheelPicker.isScrolled) {
                changeTime = startTime;
                normalTime = endTime;
            } else if (endTimeWheelPicker.isScrolled) {
                changeTime = endTime;
                normalTime = startTime;
            }
            if (changeTime != null && normalTime != null) {
                nowCalendar.setTime(normalTime);
                //手动选择的是结束时间，限制结束时间
                if (normalTime.equals(startTime)) {
                    nowCalendar.set(Calendar.MONTH, nowCalendar.get(Calendar.MONTH) + 3);
                    final Date moved = nowCalendar.getTime();
                    if (changeTime.after(moved)) {
                        // Writes into the Date object passed by the picker rather than into a
                        // copy.
                        changeTime.setTime(moved.getTime());
                    }
                    nowCalendar.setTime(changeTime);
                    endTimeWheelPicker.setDate(nowCalendar);
                } else if (normalTime.equals(endTime)) {
                    // Start was scrolled: it is raised to no earlier than end minus three months,
                    // and the start wheel is set to the result.
                    nowCalendar.set(Calendar.MONTH, nowCalendar.get(Calendar.MONTH) - 3);
                    final Date moved = nowCalendar.getTime();
                    //手动选择的是开始时间，限制开始时间
                    if (changeTime.before(moved)) {
                        changeTime.setTime(moved.getTime());
                    }
                    nowCalendar.setTime(changeTime);
                    startTimeWheelPicker.setDate(nowCalendar);
                }
            }
        }).setTitleText(getString(com.bigkoo.pickerview.R.string.pickerview_select)).setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
                .build();
        final Calendar nowTime = Calendar.getInstance();
        nowTime.setTime(new Date());
        // The dialog opens with its start wheel seven days before now; the label changes only when
        // a range is confirmed.
        nowTime.add(Calendar.DAY_OF_YEAR, -7);
        multiTimePickerDialog.setStartDate(nowTime);
        multiTimePickerDialog.show();
    }

    private Disposable fetchCloudDocInfo(final int docId) {
        // A code other than 100 toasts the message and dismisses loading; otherwise the preview is
        // sized from the document's width and height and the file download starts.
        return ApiInvoker.getInstance().fetchCloudDocInfo(docId).subscribe((BaseResp<DocCloudModel> resp) -> {
            if (resp.getCode() != 100) {
                ToastUtils.show(resp.getMessage());
                dismissLoading();
                return;
            }
            DocCloudModel data = resp.getData();
            // Sizing happens before the download so artWindowView exists when handlePrint asks it
            // for its scale.
            inflateArtWindowView(data.getWidth(), data.getHeight(), null);
            mD.add(fetchCloudDoc(data));
        }, (Throwable e) -> {
            L.wtf(e);
            dismissLoading();
        });
    }

    private Disposable fetchCloudDoc(final DocCloudModel model) {
        final String name = model.getName();
        // The extension is the text after the last dot of the file URL, e.g. "a/label.xml" gives
        // "xml"; with no dot, lastIndexOf returns -1 and the whole URL becomes the extension.
        final String postfix = model.getFile().substring(model.getFile().lastIndexOf(".") + 1);
        final File file = DirectoryManager.getInstance().createDocFile(this, LoginManager.getInstance().getCreateFileUserId(), String.format("%s.%s", name, postfix));

        // Downloads and saves the template; a failed save, a missing file or an empty file becomes
        // an ApiException that ends in the error callback.
        return ApiInvoker.getInstance().reqDownUpgrade(model.getFile()).flatMap(body -> Observable.just(DirectoryManager.saveFile(body, file, null))).flatMap((Boolean saved) -> {
            if (!saved) {
                throw new ApiException(getString(R.string.text_cancel), -1);
            }
            if (!file.exists()) {
                throw new ApiException(getString(R.string.text_cancel), -1);
            }
            if (file.length() <= 0) {
                throw new ApiException(getString(R.string.text_cancel), -1);
            }
            return Observable.just(file);
        }).observeOn(AndroidSchedulers.mainThread()).subscribe((File savedFile) -> {//完成以后，开始处理模板
            // Records where the template was saved; handlePrint opens this path.
            model.setLocalCacheFilePath(savedFile.getAbsolutePath());

            // Label metadata is kept in param because parsing in handlePrint produces a new docSet
            // that is given these values.
            ArtEditSet extraSet = param.getExtraSet();
            extraSet.labelName = model.getName();
            extraSet.labelId = model.getId() + "";
            extraSet.platform = model.getSrc();
            extraSet.labelWidth = model.getWidth();
            extraSet.labelHeight = model.getHeight();

            DocExtraInfo dbFile = model.getDbFile();
            // Without an attached data file, any Excel left in param or App is cleared, so
            // handlePrint's Excel check fails and no columns from an earlier document are bound.
            if (dbFile == null) {
                param.setExtraExcel(null);
                App.getInstance().setExcel(null);
                dismissLoading();
                handlePrint(model);
            } else {
                // With a data file, the spreadsheet is downloaded first and handlePrint runs once
                // it has loaded.
                mD.add(downloadCloudExcelAndOpen(model, dbFile));
            }

        }, (Throwable e) -> {
            L.wtf(e);
            dismissLoading();
        });
    }

    //下载云端Excel并加载
    private Disposable downloadCloudExcelAndOpen(DocCloudModel model, final DocExtraInfo docExtraInfo) {

        // The spreadsheet is saved in the user's Excel directory as fileName.ext taken from the
        // attached file info.
        final File excelFile = DirectoryManager.getInstance().createExcelFile(App.getInstance(), LoginManager.getInstance().getCreateFileUserId(), String.format("%s.%s", docExtraInfo.getFileName(), docExtraInfo.getExt()));

        return ApiInvoker.getInstance().reqDownUpgrade(docExtraInfo.getOssFileUrl()).flatMap(body -> Observable.just(DirectoryManager.saveFile(body, excelFile, null))).flatMap((Boolean saved) -> {
            if (!saved) {
                throw new ApiException(getString(R.string.text_cancel), -1);
            }
            if (!excelFile.exists()) {
                throw new ApiException(getString(R.string.text_cancel), -1);
            }
            if (excelFile.length() <= 0) {
                throw new ApiException(getString(R.string.text_cancel), -1);
            }
            // After the same three save checks, the file's MD5, the remote id and URL and the
            // local path go to ExcelUtil; if init(0) does not report success, an ApiException is
            // raised before App's Excel is replaced.
            final String fileMd5 = ExcelUtil.getFileMD5(excelFile);
            ExcelUtil excelUtil = new ExcelUtil(1, docExtraInfo.getId() + "", fileMd5, docExtraInfo.getOssFileUrl(), excelFile.getAbsolutePath(), true);
            excelUtil.init(0);
            if (!excelUtil.isLoadSuccess()) throw new ApiException(-1, "Excel加载失败");
            App.getInstance().setExcel(excelUtil);
            return Observable.just(true);
        }).observeOn(AndroidSchedulers.mainThread()).subscribe((Boolean loaded) -> {
            if (loaded) {//Excel和面单都已就绪，前往打印
                // excelId here is docExtraInfo's id as a string; handlePrint binds columns only
                // when it equals the cloudId of App's ExcelUtil.
                param.setExtraExcel(new ArtEditParam.ExtraExcel(docExtraInfo.getId() + "", docExtraInfo.getHashValue(), docExtraInfo.getOssFileUrl(), excelFile.getAbsolutePath()));
                handlePrint(model);
            }
        }, (Throwable e) -> {
            L.wtf(e);
            dismissLoading();
        }, this::dismissLoading);
    }

    /**
     * Parses the saved template on an io thread with a DocHandleProvider scaled to the preview,
     * then on the main thread prepares the objects and opens the print screen.
     */
    private void handlePrint(final DocCloudModel model) {
        mD.add(Observable.just(model.getLocalCacheFilePath()).subscribeOn(Schedulers.io()).map(path -> {
            final File file = new File(path);
            dataParser = new DocHandleProvider.Builder(PriceHistoryAct.this).scale(artWindowView.getMMScale()).build();
            return dataParser.parseDoc(file);
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            ArtEditSet extraSet = param.getExtraSet();
            // Copies name, id, platform and size from the earlier extraSet into the parsed docSet,
            // which then becomes the new extraSet.
            result.docSet.labelName = extraSet.getLabelName();
            result.docSet.labelId = extraSet.getLabelId();
            result.docSet.platform = extraSet.getPlatform();
            result.docSet.labelWidth = extraSet.getLabelWidth();
            result.docSet.labelHeight = extraSet.getLabelHeight();

            param.setExtraSet(result.docSet);
            // If parsing yields no objects, nothing is stored on App and the print screen is not
            // opened.
            if (!CollectionUtil.isNullOrEmpty(result.dataList)) {
                final ArrayList<ArtDefault.Obj> newList = new ArrayList<>();//处理Obj，在Excel内，更新当前的预选变量
                final ExcelUtil excelUtil = App.getInstance().getExcel();
                // Excel values are used only when param has a non-empty Excel id, App holds an
                // ExcelUtil, and the two ids match.
                final boolean useExcel = param.getExtraExcel() != null && !TextUtils.isEmpty(param.getExtraExcel().excelId) && excelUtil != null && param.getExtraExcel().excelId.equals(excelUtil.cloudId);

                for (int i = 0; i < result.dataList.size(); i++) {
                    ArtDefault.Obj obj = result.dataList.get(i);
                    obj.linkedTransationId = operator.getGenerateId();
                    // Type 3 text, barcode and QR objects take their column name from the first
                    // row at their column index and their value from row 1; text looks the value
                    // up by column name, barcodes and QR codes by column index.
                    if (useExcel && obj.type == 3) {
                        if (obj instanceof ArtText) {
                            ArtText artText = (ArtText) obj;
                            artText.excelColumnName = excelUtil.fetchFirstRowList().get(artText.excelColumnIndex);
                            artText.excelRowIndex = 1;
                            artText.excelCacheValue = excelUtil.fetchData(1, artText.excelColumnName);
                        } else if (obj instanceof ArtBarCode) {
                            ArtBarCode artBarCode = (ArtBarCode) obj;
                            artBarCode.excelRowIndex = 1;
                            artBarCode.excelCacheValue = excelUtil.fetchData(1, artBarCode.excelColumnIndex);
                            artBarCode.excelColumnName = excelUtil.fetchFirstRowList().get(artBarCode.excelColumnIndex);
                        } else if (obj instanceof ArtQrCode) {
                            ArtQrCode artQrCode = (ArtQrCode) obj;
                            artQrCode.excelRowIndex = 1;
                            artQrCode.excelCacheValue = excelUtil.fetchData(1, artQrCode.excelColumnIndex);
                            artQrCode.excelColumnName = excelUtil.fetchFirstRowList().get(artQrCode.excelColumnIndex);
                        }
                    }
                    newList.add(obj);
                }
                // The print screen reads the parameters and object list from App, so both are set
                // before navigating.
                App.getInstance().setPrintParam(param);
                App.getInstance().setPrintObjList(newList);
                Navigator.Art.toPrintAct(this);
            }
        }, e -> {
            // Parsing errors are logged here.
            L.wtf(e);
        }, () -> runOnUiThread(PriceHistoryAct.this::dismissLoading)));
    }


    /**
     * Renders each history entry as an image loaded from its img URL, with ic_empty as the
     * placeholder.
     */
    private static class HistoryAdapter extends BaseRecyclerViewAdapter<PriceHistoryModel> {

        @Override
        public void renderItemView(BaseViewHolder holder, int position, PriceHistoryModel model) {
            final ImageView itemImage = holder.getView(R.id.item_price_history_img);

            ImageLoader.getInstance().loadUrl(mContext, model.getImg(), com.quadavel.universal.R.drawable.ic_empty, itemImage);

        }

        @Override
        public int getItemLayoutRes(int i) {
            return R.layout.item_price_history_list;
        }
    }
}
