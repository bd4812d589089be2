/*
 * Runs the label editor screen. An ArtWindowView canvas holds one ArtBaseView child per design
 * object, and an ArtEditPanel below it switches its tool tab to match the current selection. A
 * LinkedStepOperator fetched by the key "SCENE_EDIT" records add, delete and property steps for
 * undo and redo, and calls this activity back when steps move. afterCreate reads one of three
 * start scenes into an ArtEditParam. setupRenderFinishListener then builds the canvas and, for
 * loaded scenes, parses the cached document off the main thread and adds its objects. Saving
 * snapshots the canvas, writes a document file, uploads it with its thumbnail and either creates a
 * cloud entry or updates the one named by the label id; printing hands deep copies of every object
 * to App and opens the print screen.
 */
package com.quadavel.print.dl.funcArt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.BarcodeFormat;
import com.hjq.toast.ToastUtils;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.quadavel.print.dl.AlertInputUtil;
import com.quadavel.print.dl.AlertUtil;
import com.quadavel.print.dl.App;
import com.quadavel.print.dl.LinkedStepOperator;
import com.quadavel.print.dl.LoginManager;
import com.quadavel.print.dl.Navigator;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.api.ApiInvoker;
import com.quadavel.print.dl.api.BaseResp;
import com.quadavel.print.dl.api.exce.ApiException;
import com.quadavel.print.dl.article.ArtBaseView;
import com.quadavel.print.dl.article.ArtWindowView;
import com.quadavel.print.dl.article.pojo.ArtBarCode;
import com.quadavel.print.dl.article.pojo.ArtDefault;
import com.quadavel.print.dl.article.pojo.ArtEditSet;
import com.quadavel.print.dl.article.pojo.ArtImage;
import com.quadavel.print.dl.article.pojo.ArtLine;
import com.quadavel.print.dl.article.pojo.ArtQrCode;
import com.quadavel.print.dl.article.pojo.ArtSelectEvent;
import com.quadavel.print.dl.article.pojo.ArtShape;
import com.quadavel.print.dl.article.pojo.ArtText;
import com.quadavel.print.dl.article.pojo.CloudFontResp;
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
import com.quadavel.print.dl.pojo.OCREditModel;
import com.quadavel.print.dl.pojo.UploadDocModel;
import com.quadavel.print.dl.pojo.home.RxDocOpenEvent;
import com.quadavel.print.dl.pojo.resp.DocCloudUpdateResp;
import com.quadavel.print.dl.pojo.resp.DocLabelUploadResp;
import com.quadavel.print.dl.util.BitmapUtil;
import com.quadavel.print.dl.util.SnapShotRunnable;
import com.quadavel.print.dl.web.JsBridge;
import com.quadavel.print.dl.web.WebFullAct;
import com.quadavel.universal.Const;
import com.quadavel.universal.dir.DirectoryManager;
import com.quadavel.universal.excel.ExcelUtil;
import com.quadavel.universal.media.CustomCropEngine;
import com.quadavel.universal.media.CustomGlideEngine;
import com.quadavel.universal.permission.PermissionManager;
import com.quadavel.universal.util.CollectionUtil;
import com.quadavel.universal.util.DeviceUtil;
import com.quadavel.universal.util.L;
import com.quadavel.universal.util.LanguageUtil;
import com.quadavel.universal.util.RxBusHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Implements OperatorChangedListener so that undo, redo and step changes in the operator come back
 * here to refresh the title bar and the panel tab; inflateArtWindowView registers this instance
 * and onDestroy unregisters it.
 */
public class ArtEditAct extends BaseActivity implements LinkedStepOperator.OperatorChangedListener {
    /**
     * Carries the scene, the label settings (ArtEditSet) and the bound Excel source for the whole
     * screen. afterCreate creates it. Most handlers dereference param.getExtraSet() without a null
     * check, so every scene path that keeps the screen open must have set the settings.
     */
    ArtEditParam param;
    /**
     * Fetched by key in setupRenderFinishListener, so it is null until then; resetModify and
     * onDestroy check for null, while the click and panel handlers assume the canvas has been set
     * up.
     */
    LinkedStepOperator operator;
    /**
     * Built lazily with the window's millimetre scale, either on the io thread when a document is
     * loaded or in handleSaveUpload before the first save, and then reused, so the scale captured
     * on first build is the one used for later saves.
     */
    DocHandleProvider dataParser;
    /**
     * Each launcher field is registered in onCreate. A wrapper pairs a launcher with a reusable
     * input Intent; callers put extras on that same Intent before each launch, so extras from
     * earlier launches stay on it unless overwritten.
     */
    Navigator.LauncherWrapper settingLauncer;
    Navigator.LauncherWrapper uploadSelectLauncher;
    Navigator.LauncherWrapper openSelectLauncher;
    Navigator.LauncherWrapper loadExcelLauncher;
    Navigator.LauncherWrapper loadImageLauncher;
    /**
     * These two run as a chain: the first picks an Excel source in the document folder screen, and
     * its result is forwarded as EXTRA_DATA to the second, which chooses the columns to turn into
     * canvas objects.
     */
    Navigator.LauncherWrapper convertExcelLauncher1;
    Navigator.LauncherWrapper convertExcelLauncher2;
    /**
     * Opens a web page; its input Intent is replaced on each launch in onViewClick. Whatever
     * result comes back, VIP info is fetched again so later feature checks see any change.
     */
    Navigator.LauncherWrapper vipLauncher;

    /**
     * Recreated by every setupArtWindow call, that is on first render and after settings or Excel
     * changes; the old panel is released first by the callers, so only the newest panel keeps
     * listeners.
     */
    ArtEditPanel panel;
    /**
     * Inflated once by inflateArtWindowView; later calls only resize it, so its children, the
     * design objects, survive a settings change.
     */
    ArtWindowView artWindow;

    @BindView(R.id.content)
    ViewGroup content;
    /**
     * Overlay shown when printing or the photo import runs into a function that VIP info does not
     * allow; the close and pay buttons hide it.
     */
    @BindView(R.id.art_edit_vip_limit)
    View vipLimit;
    @BindView(R.id.art_edit_title)
    TextView title;
    /**
     * Undo and redo buttons; refreshTitleBar enables them from operator.canBack() and
     * operator.canNext().
     */
    @BindView(R.id.art_edit_pre)
    View opPre;
    @BindView(R.id.art_edit_next)
    View opNext;
    @BindView(R.id.art_edit_rotate)
    View opRotate;
    /**
     * Its icon is switched by refreshTitleBar from the current window multiplier.
     */
    @BindView(R.id.art_edit_zoom)
    ImageView opZoom;
    @BindView(R.id.art_edit_panel)
    View panelView;

    /**
     * Static, so it is shared across instances of this screen; dissmissMorePop dismisses it and
     * sets it back to null, and showMorePop inflates a new one only when it is null.
     */
    private static PopupWindow morePop;
    /**
     * Vertical offset added to startY of each object made by the Excel conversion. The convert
     * result handler resets it to 0, and each added view raises it by 10; the stream runs item by
     * item on the main thread, so three selected columns land at offsets 0, 10 and 20.
     */
    static volatile int excelYOffset;
    @Override
    protected int getLayoutId() {
        return R.layout.act_art_edit;
    }

    @Override
    protected boolean isKeyboardEnable() {
        return true;
    }

    /**
     * Only registers activity-result launchers; none of the callbacks run before the matching
     * launch, so the state they read (param, panel, artWindow, operator) is in place by the time a
     * result arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A settings result replaces the whole ArtEditSet and rebuilds the panel and canvas size;
        // results that are not OK, carry no data or hold another type are ignored.
        settingLauncer = Navigator.Art.toSetAct(this, param.getExtraSet(), (result) -> {
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                Parcelable data = result.getData().getParcelableExtra("EDIT.EXTRA_DATA");
                if (data instanceof ArtEditSet) {
                    param.setExtraSet((ArtEditSet) data);
                    // The old panel is released before setupArtWindow creates a new one, so that
                    // the old panel's listeners are dropped while both would otherwise stay
                    // attached to the same canvas.
                    if(panel.isInit()){
                        panel.release();
                    }
                    setupArtWindow();
                }
            }
        });

        // Folder screen in mode 2 returns an Excel source. The settings are flagged as modified
        // before the Excel is replaced, so showSavePop prompts on exit, and the panel is rebuilt
        // because it takes the Excel source in its constructor.
        loadExcelLauncher = Navigator.Doc.toDocFolderAct(this, 2, (result) -> {
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                Parcelable parcelable = result.getData().getParcelableExtra("EDIT.EXTRA_EXCEL_INFO");
                if (parcelable instanceof ArtEditParam.ExtraExcel) {
                    if(param.getExtraSet() != null) {
                        param.getExtraSet().setCurrentModify(true);
                    }
                    param.setExtraExcel((ArtEditParam.ExtraExcel) parcelable);
                    if(panel.isInit()){
                        panel.release();
                    }
                    setupArtWindow();
                }
            }
        });

        // Folder screen in mode 3 returns a cloud document used as an image. It is applied only to
        // the single selected view and only if that view is an ArtImageView; with no such
        // selection the result is dropped.
        loadImageLauncher = Navigator.Doc.toDocFolderAct(this, 3, (result) -> {
            if (result.getData() != null && result.getResultCode() == RESULT_OK) {
                DocCloudModel model = result.getData().getParcelableExtra("EDIT.EXTRA_DATA");
                ArtBaseView view = artWindow.getSingleSelectedView();
                if (view instanceof ArtImageView) {
                    ((ArtImageView) view).setImageSource(model.getOssFileUrl(),
                            model.getLocalCacheFilePath(),8,-1,false,operator);
                }
            }
        });
        // Picks the cloud folder for a first upload. Without result data the folder id stays 0; if
        // a model is returned and it is not a directory, the upload is abandoned without a
        // message.
        uploadSelectLauncher = Navigator.Doc.toDocFolderAct(this, 1, (result) -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                int folderId = 0;
                if (result.getData() != null) {
                    Parcelable parcelable = result.getData().getParcelableExtra("EXTRA_DATA");
                    if (parcelable instanceof DocCloudModel) {
                        DocCloudModel parcelableModel = (DocCloudModel) parcelable;
                        if (!parcelableModel.isDir()) {
                            return;
                        }
                        folderId = parcelableModel.getId();
                    }
                }
                // The settings are read when the result arrives, so handleSaveUpload must have
                // filled localThumbCache and localFileCache on them before launching this picker.
                ArtEditSet set = param.getExtraSet();
                mD.add(uploadDocFile(set,
                        new File(set.localThumbCache), new File(set.localFileCache), folderId)
                        .subscribe((resp) -> {
                            ToastUtils.show(resp.getMessage());
                            // Only code 100 counts as a stored upload. The new cloud id is written
                            // into the settings so the next save takes the update branch of
                            // handleSaveUpload instead of asking for a folder again.
                            if (resp.getCode() == 100) {
                                try {
                                    if (resp.getData().getResult() != null) {
                                        set.setLabelId(resp.getData().getResult().getId() + "");
                                    }
                                    if(param.getExtraSet() != null){
                                        param.getExtraSet().setCurrentModify(false);
                                    }
                                    // Clears the operator through gone() and the modified flag, so
                                    // showSavePop stops prompting for work that is now stored.
                                    resetModify();
                                    refreshTitleBar();

                                } catch (Exception e) {
                                    L.wtf(e);
                                }
                            }
                        }, (e) -> {
                            // On error the loading indicator is hidden here because the completion
                            // callback does not run after an error; only ApiException messages
                            // reach the user.
                            L.wtf(e);
                            dismissLoading();
                            if (e instanceof ApiException) {
                                ToastUtils.show(((ApiException) e).getMessage());
                            }
                        }, () -> {
                            dismissLoading();
                        })
                );
            }
        });

        // Accepts only a file model, not a folder. It posts an RxDocOpenEvent for the chosen
        // document and closes this editor, leaving the opening to whoever listens for that event.
        openSelectLauncher = Navigator.Doc.toDocFolderAct(this, 1, (result) -> {
            if (result.getData() != null && result.getResultCode() == Activity.RESULT_OK) {
                Parcelable parcelable = result.getData().getParcelableExtra("EXTRA_DATA");
                DocCloudModel model = parcelable instanceof DocCloudModel
                        && ((DocCloudModel) parcelable).isFile() ? (DocCloudModel) parcelable : null;
                if (model == null) return;
                RxBusHelper.get().post(new RxDocOpenEvent(model));
                finish();
            }
        });

        // First step of the Excel conversion: a returned ExtraExcel is passed on unchanged as
        // EXTRA_DATA to the second launcher.
        convertExcelLauncher1 = Navigator.Doc.toDocFolderAct(this, 2, (result) -> {
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                Parcelable parcelable = result.getData().getParcelableExtra("EDIT.EXTRA_EXCEL_INFO");
                if (parcelable instanceof ArtEditParam.ExtraExcel) {
                    convertExcelLauncher2.launcher.launch(convertExcelLauncher2.input.putExtra("EXTRA_DATA", parcelable));
                }
            }
        });
        // Second step. The conversion counts as ready only when the returned column list is
        // non-empty, an Excel index parcel is present and the first element is a ConvertModel;
        // then the Excel source in param is replaced.
        convertExcelLauncher2 = Navigator.Art.toExcelConvertAct(this, null, (result) -> {
            if (result != null && result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                Parcelable excelParcel = result.getData().getParcelableExtra("EXTRA_EXCEL_INDEX");
                ArrayList<ArtExcelConvertAct.ConvertModel> modelList =
                        result.getData().getParcelableArrayListExtra("EXTRA_DATA_LIST");
                boolean excelReady = false;
                if (!CollectionUtil.isNullOrEmpty(modelList)
                        && excelParcel != null
                        && modelList.get(0) instanceof ArtExcelConvertAct.ConvertModel) {
                    excelReady = true;
                    param.setExtraExcel((ArtEditParam.ExtraExcel) excelParcel);
                }
                if (excelReady) {
                    // Objects from an earlier conversion are removed first, so repeating the
                    // conversion replaces them instead of stacking a second set.
                    artWindow.removeExcelConvertChild();
                    excelYOffset = 0; //y偏移只针对 excel导入 文本框 刷新还原 会有偏移值得重置
                    // Both schedulers are the main thread, so each selected column passes filter,
                    // map and the subscriber in turn before the next one; that order is what lets
                    // excelYOffset grow between items.
                    mD.add(Observable.fromIterable(modelList).subscribeOn(AndroidSchedulers.mainThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .filter((obj) -> obj instanceof ArtExcelConvertAct.ConvertModel
                                    && ((ArtExcelConvertAct.ConvertModel) obj).localSelected)
                            .map((obj) -> {
                                // Builds a default object for the column's chosen kind, binds it
                                // to the column index and name, and caches row 1's value from the
                                // loaded Excel as its shown content. createType 1 and type 3 are
                                // set on every converted object; the document load path re-binds
                                // objects of type 3 to Excel.
                                ArtExcelConvertAct.ConvertModel model = (ArtExcelConvertAct.ConvertModel) obj;
                                ExcelUtil excelUtil = App.getInstance().getExcel();
                                ArtDefault.Obj base = null;
                                if (model.convertType == R.id.item_excel_convert_text) {
                                    ArtText text = ArtDefault.generateText(operator, null);
                                    base = text;
                                    base.createType = 1;
                                    base.type = 3;
                                    text.excelColumnIndex = model.columnIndex;
                                    text.excelColumnName = model.columnName;
                                    text.excelCacheValue = excelUtil.fetchData(1, model.columnIndex);
                                    text.excelShowTableHeader = model.showColumn;
                                    base.startY += excelYOffset;
                                } else if (model.convertType == R.id.item_excel_convert_bar) {
                                    ArtBarCode barCode = ArtDefault.generateBarcode(operator);
                                    base = barCode;
                                    base.createType = 1;
                                    base.type = 3;
                                    barCode.excelColumnIndex = model.columnIndex;
                                    barCode.excelColumnName = model.columnName;
                                    barCode.excelCacheValue = excelUtil.fetchData(1, model.columnIndex);
                                    barCode.excelShowTableHeader = model.showColumn;
                                    base.startY += excelYOffset;
                                } else if (model.convertType == R.id.item_excel_convert_qr) {
                                    ArtQrCode qr = ArtDefault.generateQrcode(operator);
                                    base = qr;
                                    base.createType = 1;
                                    base.type = 3;
                                    qr.excelColumnIndex = model.columnIndex;
                                    qr.excelColumnName = model.columnName;
                                    qr.excelCacheValue = excelUtil.fetchData(1, model.columnIndex);
                                    qr.excelShowTableHeader = model.showColumn;
                                    base.startY += excelYOffset;
                                }
                                return base;
                            }).subscribe((obj) -> {
                                // Wraps each object in its view, hooks the double-click editor and
                                // adds it to the canvas. Only when a view was added is an OP_ADD
                                // step recorded and the offset raised.
                                View added = null;
                                L.d("Sys curr = " + Const.WIDGET.yyyyMMddHHmmss.format(new Date(System.currentTimeMillis())));

                                if (obj instanceof ArtText) {
                                    ArtTextView textView = new ArtTextView(this, (ArtText) obj);
                                    textView.setDoubleClickListener(this::onArtDoubleClick);
                                    artWindow.addView(textView);
                                    added = textView;
                                } else if (obj instanceof ArtBarCode) {
                                    ArtBarCodeView barCodeView = new ArtBarCodeView(this, (ArtBarCode) obj);
                                    barCodeView.setDoubleClickListener(this::onArtDoubleClick);
                                    artWindow.addView(barCodeView);
                                    added = barCodeView;
                                } else if (obj instanceof ArtQrCode) {
                                    ArtQrCodeView qrCodeView = new ArtQrCodeView(this, (ArtQrCode) obj);
                                    qrCodeView.setDoubleClickListener(this::onArtDoubleClick);
                                    artWindow.addView(qrCodeView);
                                    added = qrCodeView;
                                }
                                if (added != null) {
                                    // A deep copy is recorded so later edits to the live object do
                                    // not change the undo data.
                                    operator.recordStep("OP_ADD", obj.deepCopy());
                                    // The view's hashCode is the key the select event uses, which
                                    // makes the newest object the selection.
                                    RxBusHelper.get().post(new ArtSelectEvent(added.hashCode()));
                                    excelYOffset += 10;
                                }
                            }, (e) -> L.wtf(e))
                    );
                }
            } else {
                // Runs when the conversion was cancelled or incomplete. If param names an Excel
                // whose id and cache path both differ from the one App has loaded (or none is
                // loaded), that file is reloaded on the io thread, so the editor and App agree on
                // the Excel source again.
                if(param.getExtraExcel() != null) {
                    ArtEditParam.ExtraExcel extraExcel = param.getExtraExcel();
                    ExcelUtil excelUtil = App.getInstance().getExcel();
                    if (!TextUtils.isEmpty(extraExcel.excelId) && (excelUtil == null || !extraExcel.excelId.equals(excelUtil.cloudId))
                            && !TextUtils.isEmpty(extraExcel.excelCachePath) && (excelUtil == null || !extraExcel.excelCachePath.equals(excelUtil.localFilePath))) {
                        File excel = new File(extraExcel.excelCachePath);
                        // A missing or zero-length cache file skips the reload silently.
                        if (excel.exists() && excel.isFile() && excel.length() > 0) {
                            showLoading();
                            mD.add(Observable.just(excel).subscribeOn(Schedulers.io())
                                    .map((file) -> {
                                        ExcelUtil util = new ExcelUtil(1, extraExcel.excelId, extraExcel.excelHash, extraExcel.excelUrl, extraExcel.excelCachePath, true);
                                        util.init(0);
                                        if (!util.isLoadSuccess()) {
                                            // A failed load becomes an error, whose handler shows
                                            // the message and closes the editor, since the bound
                                            // objects could not be filled.
                                            throw new ApiException(-1, "Excel RELOAD FAILED");
                                        } else {
                                            // Only a successful load replaces the Excel held by
                                            // App.
                                            App.getInstance().setExcel(util);
                                            return file;
                                        }
                                    }).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe((file) -> {
                                        dismissLoading();
                                    }, (e) -> {
                                        L.wtf(e);
                                        runOnUiThread(() -> {
                                            ToastUtils.show(e.getMessage());
                                            dismissLoading();
                                            finish();
                                        });

                                    }));
                        }
                    }
                } else {
                    param.getExtraSet();
                }
            }

            // Any result from the conversion screen, including a cancel, flags the settings as
            // modified.
            if(param.getExtraSet() != null) {
                param.getExtraSet().setCurrentModify(true);
            }
        });
        // Runs after the web page closes, whatever its result code. Only a code 100 response with
        // VIP info updates App's VIP limit, which the print and photo import checks read.
        vipLauncher = Navigator.Widget.toWebAct(this, result -> {
            mD.add(ApiInvoker.getInstance().fetchCloudVipPart().subscribe(resp -> {
                if (resp.getCode() == 100 && resp.getData() != null && resp.getData().getVipInfo() != null) {
                    App.getInstance().getVipLimit().setVipInfo(resp.getData().getVipInfo());
                }
            }, e -> {
                L.wtf(e);
            }));
        });
    }

    /**
     * Reads the scene from the intent and builds param. exceptionFlag starts true when no scene
     * was passed and is then set from whether each scene's required data is present; when it ends
     * true the screen closes through finishUI. A scene value outside the three cases sets no scene
     * and does not close the screen.
     */
    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        int scene = intent.getIntExtra("EDIT.EXTRA_SCENE", -1);
        boolean exceptionFlag = scene == -1;
        param = new ArtEditParam();
        switch (scene) {
            // New label: settings must come in the intent. If App already has an Excel loaded with
            // cloud id, URL, hash and local path all set, and its local file exists and is
            // non-empty, that Excel is bound to the new label.
            case ArtEditParam.SCENE_CREATE:
                param.setExtraScene(new ArtEditParam.ExtraScene(ArtEditParam.SCENE_CREATE));
                try {
                    param.setExtraSet((ArtEditSet) intent.getParcelableExtra("EDIT.EXTRA_DATA"));
                } catch (Exception e) {
                    L.wtf(e);
                    param.setExtraSet(null);
                }
                if (!exceptionFlag) {
                    exceptionFlag = param.getExtraSet() == null;
                }
                ExcelUtil excelUtil = App.getInstance().getExcel();
                if (excelUtil != null) {
                    if (!TextUtils.isEmpty(excelUtil.cloudId) && !TextUtils.isEmpty(excelUtil.cloudFileUrl)
                            && !TextUtils.isEmpty(excelUtil.fileMD5Value) && !TextUtils.isEmpty(excelUtil.localFilePath)) {
                        File excel = new File(excelUtil.localFilePath);
                        boolean excelCacheValid = excel.exists() && excel.isFile() && excel.length() > 0;
                        if (excelCacheValid) {
                            ArtEditParam.ExtraExcel extraExcel = new ArtEditParam.ExtraExcel(excelUtil.cloudId, excelUtil.fileMD5Value, excelUtil.cloudFileUrl, excelUtil.localFilePath);
                            param.setExtraExcel(extraExcel);
                        }
                    }
                }
                break;
            // Cloud document: settings are built from the DocCloudModel (name, id, platform, size)
            // and the screen needs a non-empty local cache file of the document.
            case ArtEditParam.SCENE_DOC_LOAD:
                ArtEditParam.ExtraScene cloudScene = new ArtEditParam.ExtraScene(ArtEditParam.SCENE_DOC_LOAD);
                ArtEditParam.ExtraExcel cloudExcel = getIntent().getParcelableExtra("EDIT.EXTRA_EXCEL_INFO");
                String cacheFile = null;

                Parcelable parcelable = getIntent().getParcelableExtra("EDIT.EXTRA_DATA");
                if (parcelable instanceof DocCloudModel) {
                    DocCloudModel model = (DocCloudModel) parcelable;
                    cacheFile = model.getLocalCacheFilePath();
                    ArtEditSet set = new ArtEditSet();
                    set.labelName = model.getName();
                    set.labelId = "" + model.getId();
                    set.platform = model.getSrc();
                    set.labelWidth = model.getWidth();
                    set.labelHeight = model.getHeight();
                    param.setExtraSet(set);
                }

                if (!exceptionFlag) {
                    exceptionFlag = TextUtils.isEmpty(cacheFile) || !new File(cacheFile).exists() || !new File(cacheFile).isFile() || new File(cacheFile).length() <= 0;
                }

                cloudScene.cacheFilePath = cacheFile;
                param.setExtraScene(cloudScene);

                // The Excel that came with the document is bound only if its cache file is a
                // non-empty file and App's loaded Excel has the same cloud URL; otherwise the
                // label opens without Excel data.
                if (cloudExcel != null && !TextUtils.isEmpty(cloudExcel.excelUrl) && !TextUtils.isEmpty(cloudExcel.excelCachePath)) {
                    File excelFileTemp = new File(cloudExcel.excelCachePath);
                    boolean excelCacheValid = excelFileTemp.exists() && excelFileTemp.isFile() && excelFileTemp.length() > 0;
                    boolean urlMatches = false;
                    ExcelUtil cloudExcelUtil = App.getInstance().getExcel();
                    if (cloudExcelUtil != null && cloudExcel.excelUrl.equals(cloudExcelUtil.cloudFileUrl)) {
                        urlMatches = true;
                    }
                    if (excelCacheValid && urlMatches) {
                        param.setExtraExcel(cloudExcel);
                    }
                }
                break;
            // Web document: labelId is left null, so the first save sends the label through the
            // folder picker as a new cloud entry; the VIP template flag comes from the web model.
            case ArtEditParam.SCENE_WEB_LOAD:
                ArtEditParam.ExtraScene loadScene = new ArtEditParam.ExtraScene(ArtEditParam.SCENE_WEB_LOAD);
                String loadCacheFile = null;

                Parcelable parcelable1 = getIntent().getParcelableExtra("EDIT.EXTRA_DATA");
                if (parcelable1 instanceof JsBridge.Doc) {
                    JsBridge.Doc model = (JsBridge.Doc) parcelable1;
                    loadCacheFile = model.getLocalCacheFilePath();
                    ArtEditSet set = new ArtEditSet();
                    set.labelName = model.getName();
                    set.labelId = null;
                    set.setVipTemplate(model.getVipFunc());
                    set.labelWidth = model.getWidth();
                    set.labelHeight = model.getHeight();
                    param.setExtraSet(set);
                }

                if (!exceptionFlag) {
                    exceptionFlag = TextUtils.isEmpty(loadCacheFile) || !new File(loadCacheFile).exists() || !new File(loadCacheFile).isFile() || new File(loadCacheFile).length() <= 0;
                }
                loadScene.cacheFilePath = loadCacheFile;
                param.setExtraScene(loadScene);
                break;
        }
        if (exceptionFlag) {
            finishUI();
        }
    }

    /**
     * When showSavePop shows its prompt the back press is consumed; the prompt's cancel then
     * closes the screen through finishUI.
     */
    @Override
    public void onBackPressed() {
        if (showSavePop(null)) return;
        super.onBackPressed();
    }

    /**
     * On return to this screen, image objects of type 8 are released and laid out again so they
     * are drawn afresh; printing releases the same images before copying them.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (artWindow != null) {
            for (int i = 0; i < artWindow.getChildCount(); i++) {
                View child = artWindow.getChildAt(i);
                if (child instanceof ArtBaseView) {
                    ArtBaseView baseView = (ArtBaseView) child;
                    if (baseView.getArtData() != null && baseView instanceof ArtImageView && baseView.getArtData().type == 8) {
                        ((ArtImageView) baseView).release();
                        baseView.invalidate();
                        baseView.beforeRequestLayout();
                        baseView.requestLayout();
                    }
                }
            }
        }
    }

    /**
     * Runs the canvas setup. The order matters: the operator must exist before setupArtWindow,
     * which registers this activity as its step listener and hands it to the panel, and the event
     * subscription and document load both need the canvas.
     */
    @Override
    protected boolean setupRenderFinishListener() {
        // Tapping the empty area around the canvas ends multi-select if it is on, otherwise clears
        // the single selection.
        findViewById(R.id.content).setOnClickListener(v -> {
            if (artWindow != null) {
                if (artWindow.isMultiSelectMode()) {
                    artWindow.clearMultiSelect();
                } else {
                    artWindow.clearFramesFocus();
                }
            }
        });
        operator = LinkedStepOperator.getInstance("SCENE_EDIT");
        setupArtWindow();
        // Step events with a time add data to an already recorded step. Events with time -1 are
        // dispatched by operation: delete removes the matching view, the three property-like
        // operations record an old/new pair, OP_PROXY is renamed to OP_PROPERTY before recording,
        // and OP_REFRESH only re-syncs the title bar and panel.
        mD.add(RxBusHelper.get().toObservable(LinkedStepOperator.StepNormalEvent.class).subscribe((event) -> {
            if (event.time != -1) {
                operator.putStepData(event.time, event.current);
            } else {
                if ("OP_DELETE".equals(event.operation)) {
                    handleDeleteStepEvent(event);
                } else if ("OP_PROPERTY".equals(event.operation)) {
                    handlePropertyChangedStepEvent(event);
                } else if ("OP_BUSINESS_TYPE".equals(event.operation)) {
                    handlePropertyChangedStepEvent(event);
                } else if ("OP_TRANSLATE".equals(event.operation)) {
                    handlePropertyChangedStepEvent(event);
                } else if ("OP_PROXY".equals(event.operation)) {
                    event.operation = "OP_PROPERTY";
                    handlePropertyChangedStepEvent(event);
                } else if ("OP_REFRESH".equals(event.operation)) {
                    onOperatorStepChanged();
                }
            }
        }, (e) -> {
            L.wtf(e);
        }));

        // Settings that carry an OCR image path send that image for layout recognition as soon as
        // the canvas is ready.
        if (!TextUtils.isEmpty(param.getExtraSet().ocrFileCache)) {
            File file = new File(param.getExtraSet().ocrFileCache);
            if (file.exists() && file.isFile()) {
                uploadOCRFileWithArtModel(file);
            }
        }

        // Posted to the canvas so getMMScale is read after layout; the file is parsed on the io
        // thread and the views are added back on the main thread.
        if (param.getExtraScene().isLoadFile()) {
            artWindow.post(() -> {
                Float mmScale = artWindow.getMMScale();
                showLoading();
                mD.add(Observable.just(param.getExtraScene().cacheFilePath).subscribeOn(Schedulers.io())
                        .map((cachePath) -> {
                            dataParser = new DocHandleProvider.Builder(this).scale(mmScale).build();
                            return dataParser.parseDoc(new File(cachePath));
                        }).observeOn(AndroidSchedulers.mainThread())
                        .subscribe((docData) -> {
                            // The parsed settings replace those built from the intent, but name,
                            // id, platform, width and height are copied from the intent's set
                            // first, since those came from the cloud record.
                            ArtEditSet set = param.getExtraSet();
                            docData.docSet.labelName = set.getLabelName();
                            docData.docSet.labelId = set.getLabelId();
                            docData.docSet.platform = set.getPlatform();
                            docData.docSet.labelWidth = set.getLabelWidth();
                            docData.docSet.labelHeight = set.getLabelHeight();
                            param.setExtraSet(docData.docSet);
                            if (!CollectionUtil.isNullOrEmpty(docData.dataList)) {
                                ExcelUtil excelUtil = App.getInstance().getExcel();
                                // Excel-bound objects are refreshed only when param's Excel id
                                // matches the Excel App has loaded; otherwise they keep the values
                                // stored in the file.
                                boolean excelValidate = param.getExtraExcel() != null && !TextUtils.isEmpty(param.getExtraExcel().excelId)
                                        && excelUtil != null && param.getExtraExcel().excelId.equals(excelUtil.cloudId);
                                for (int i = 0; i < docData.dataList.size(); i++) {
                                    ArtDefault.Obj obj = docData.dataList.get(i);
                                    // Each loaded object gets a new transaction id from the
                                    // operator; handleDeleteStepEvent finds views by this id.
                                    obj.linkedTransationId = operator.getGenerateId();
                                    if (excelValidate) {
                                        if (obj.type == 3) {
                                            if (obj instanceof ArtText) {
                                                ArtText text = (ArtText) obj;
                                                // Texts look up the column name from the first-row
                                                // list and then fetch by name, while barcodes and QR
                                                // codes fetch by index; all three reset their row
                                                // index to 1.
                                                text.excelColumnName = excelUtil.fetchFirstRowList().get(text.excelColumnIndex);
                                                text.excelRowIndex = 1;
                                                text.excelCacheValue = excelUtil.fetchData(1, text.excelColumnName);
                                            } else if (obj instanceof ArtBarCode) {
                                                ArtBarCode barCode = (ArtBarCode) obj;
                                                barCode.excelRowIndex = 1;
                                                barCode.excelCacheValue = excelUtil.fetchData(1, barCode.excelColumnIndex);
                                                barCode.excelColumnName = excelUtil.fetchFirstRowList().get(barCode.excelColumnIndex);
                                            } else if (obj instanceof ArtQrCode) {
                                                ArtQrCode qrCode = (ArtQrCode) obj;
                                                qrCode.excelRowIndex = 1;
                                                qrCode.excelCacheValue = excelUtil.fetchData(1, qrCode.excelColumnIndex);
                                                qrCode.excelColumnName = excelUtil.fetchFirstRowList().get(qrCode.excelColumnIndex);
                                            }
                                        }
                                    }
                                    // Texts, barcodes and QR codes get the double-click editor;
                                    // shapes, lines and images do not, so double-clicking them
                                    // does nothing.
                                    if (obj instanceof ArtText) {
                                        ArtTextView textView = new ArtTextView(this, (ArtText) obj);
                                        textView.setDoubleClickListener(this::onArtDoubleClick);
                                        artWindow.addView(textView, obj);
                                    } else if (obj instanceof ArtBarCode) {
                                        ArtBarCodeView barCodeView = new ArtBarCodeView(this, (ArtBarCode) obj);
                                        barCodeView.setDoubleClickListener(this::onArtDoubleClick);
                                        artWindow.addView(barCodeView, obj);
                                    } else if (obj instanceof ArtQrCode) {
                                        ArtQrCodeView qrCodeView = new ArtQrCodeView(this, (ArtQrCode) obj);
                                        qrCodeView.setDoubleClickListener(this::onArtDoubleClick);
                                        artWindow.addView(qrCodeView, obj);
                                    } else if (obj instanceof ArtShape) {
                                        ArtShapeView shapeView = new ArtShapeView(this, (ArtShape) obj);
                                        artWindow.addView(shapeView, obj);
                                    } else if (obj instanceof ArtLine) {
                                        ArtLineView lineView = new ArtLineView(this, (ArtLine) obj);
                                        artWindow.addView(lineView, obj);
                                    } else if (obj instanceof ArtImage) {
                                        ArtImageView imageView = new ArtImageView(this, (ArtImage) obj);
                                        artWindow.addView(imageView, obj);
                                    }
                                }
                            }
                            refreshTitleBar();
                        }, (e) -> {
                            L.wtf(e);
                            dismissLoading();
                        }, () -> runOnUiThread(() -> dismissLoading())));
            });
        }
        return super.setupRenderFinishListener();
    }

    /**
     * Sizes the canvas from the settings and builds a new panel with every tab listener, starting
     * in the default tab. Icon folders are fetched on each call, fonts only when App has none
     * cached. If a view is still selected, as after a settings change, a post restores the
     * matching tab and lays that view out again at the new size.
     */
    private void setupArtWindow() {
        inflateArtWindowView(param.getExtraSet().getLabelWidth(), param.getExtraSet().getLabelHeight());
        panel = new ArtEditPanel(artWindow, operator, param.getExtraExcel(), this.panelView, this::onPanelClick);
        panel.setPanelTextClickListener(this::onPanelTextClick);
        panel.setPanelBarcodeClickListener(this::onPanelBarcodeClick);
        panel.setPanelQRcodeClickListener(this::onPanelQRcodeClick);
        panel.setPanelShapeClickListener(this::onPanelShapeClick);
        panel.setPanelLineClickListener(this::onPanelLineClick);
        panel.setPanelIconClickListener(this::onPanelIconClick);
        panel.setPanelImageClickListener(this::onPanelImageClick);
        panel.setPanelFormClickListener(this::onPanelFormClick);
        panel.setPanelLayoutClickListener(this::onPanelLayoutClick);
        panel.setPanelMode(operator, null, null, this::onPanelClick);

        panel.setOnArtDoubleClickListener(this::onArtDoubleClick);
        refreshTitleBar();
        mD.add(fetchCloudIconFolder());
        if (CollectionUtil.isNullOrEmpty(App.getInstance().getFontFolder())) {
            mD.add(fetchCloudFontFolder());
        } else {
            panel.setFontFolderList(App.getInstance().getFontFolder());
        }
        if (artWindow.getSingleSelectedView() != null) {
            panelView.post(() -> {
                ArtBaseView view = artWindow.getSingleSelectedView();
                boolean isTextTab = view instanceof ArtTextView;
                if (isTextTab) {
                    panel.setPanelMode(operator, param.getExtraExcel(), view, this::onPanelTextClick);
                } else if (view instanceof ArtBarCodeView) {
                    panel.setPanelMode(operator, param.getExtraExcel(), view, this::onPanelBarcodeClick);
                } else if (view instanceof ArtQrCodeView) {
                    panel.setPanelMode(operator, param.getExtraExcel(), view, this::onPanelQRcodeClick);
                } else if (view instanceof ArtShapeView) {
                    panel.setPanelMode(operator, param.getExtraExcel(), view, this::onPanelShapeClick);
                } else if (view instanceof ArtLineView) {
                    panel.setPanelMode(operator, param.getExtraExcel(), view, this::onPanelLineClick);
                } else if (view instanceof ArtImageView) {
                    // Image views pick their tab by data type: 8 opens the image tab, 7 the icon
                    // tab, and other types leave the tab unchanged.
                    if (view.getArtData().type == 8) {
                        panel.setPanelMode(operator, param.getExtraExcel(), view, this::onPanelImageClick);
                    } else if (view.getArtData().type == 7) {
                        panel.setPanelMode(operator, param.getExtraExcel(), view, this::onPanelIconClick);
                    }
                }
                if (view != null) {
                    if (isTextTab) {
                        ArtTextView textView = (ArtTextView) view;
                        textView.beforeRequestLayout();
                    } else if (view instanceof ArtBarCodeView) {
                        ArtBarCodeView barCodeView = (ArtBarCodeView) view;
                        barCodeView.beforeRequestLayout();
                    } else if (view instanceof ArtQrCodeView) {
                        ArtQrCodeView qrCodeView = (ArtQrCodeView) view;
                        qrCodeView.beforeRequestLayout();
                    }
                    view.invalidate();
                    view.beforeRequestLayout();
                    view.requestLayout();
                }
            });
        }
    }

    /**
     * First call inflates the canvas, hooks selection and step listeners and makes it the only
     * child of content; later calls only change the design size, so the existing objects stay.
     */
    private void inflateArtWindowView(int width, int height) {
        if (artWindow == null) {
            artWindow = (ArtWindowView) getLayoutInflater().inflate(R.layout.include_art_edit,
                    content, false);
            artWindow.setDesignSize(width, height);
            artWindow.setSelectedChangedListener(this::onArtWindowStepChanged);
            operator.setStepChangedListener(this);
            content.removeAllViews();
            content.addView(artWindow, 0);
        } else {
            artWindow.setDesignSize(width, height);
        }
    }

    /**
     * Finds the view whose data has the same transaction id as the deleted data; if several match,
     * the last one in child order is removed. Nothing is recorded when the event has no old data
     * or no view matches, so undo stays in step with the canvas.
     */
    private void handleDeleteStepEvent(LinkedStepOperator.StepNormalEvent event) {
        if (event.old == null) {
            return;
        }
        ArtBaseView willDeleteView = null;
        for (int i = 0; i < artWindow.getChildCount(); i++) {
            View view = artWindow.getChildAt(i);
            ArtBaseView temp;
            if (view instanceof ArtBaseView) {
                temp = (ArtBaseView) view;
                ArtDefault.Obj origin = temp.getArtData();
                if (origin != null && origin.linkedTransationId == event.old.linkedTransationId) {
                    willDeleteView = temp;
                }
            }
        }
        if (willDeleteView == null) {
            return;
        }
        artWindow.removeView(willDeleteView);
        operator.recordStep(event.operation, event.old);
    }

    /**
     * Records a two-entry step and files the old data first and the current data second under the
     * same time key; undo and redo rely on that pairing. Events missing either side are dropped.
     */
    private void handlePropertyChangedStepEvent(LinkedStepOperator.StepNormalEvent event) {
        if (event.old == null || event.current == null) {
            return;
        }
        long time = operator.recordStep(event.operation, 2);
        operator.putStepData(time, event.old);
        operator.putStepData(time, event.current);
    }

    /**
     * Brings the header and paper in line with the settings and the operator: name, undo and redo
     * states, rotate only with a single selection, and the zoom icon, which is zoom-out at
     * multiplier 1 or below and zoom-in above it. Paper shape and background are applied again on
     * every call.
     */
    private void refreshTitleBar() {
        title.setText(param.getExtraSet().getLabelName());
        opPre.setEnabled(operator.canBack());
        opNext.setEnabled(operator.canNext());
        opRotate.setEnabled(artWindow.getSingleSelectedView() != null);
        opZoom.setImageResource(artWindow.getWindowMultiplier() <= 1F ? R.drawable.ic_art_edit_zoom_out : R.drawable.ic_art_edit_zoom_in);
        artWindow.setPaperShapeStyle(param.getExtraSet().getLabelShape());
        artWindow.setPaperImage(param.getExtraSet().getBgUrl());
    }

    @Override
    protected void finishUI() {
        super.finishUI();
    }

    /**
     * Handles text entered on the input screen, addressed to the single selected view. The four
     * content codes replace the main text, the prefix and suffix codes set serial prefix or
     * suffix. A cancelled result, no selection or a view type other than text, barcode or QR code
     * leaves the canvas unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Const.EDIT.REQ_CONTENT_FIXED_INPUT:
            case Const.EDIT.REQ_CONTENT_SERIAL_START:
            case Const.EDIT.REQ_DOUBLE_INPUT_TEXT_NORMAL:
            case Const.EDIT.REQ_DOUBLE_INPUT_TEXT_STEP: {
                if (resultCode == Activity.RESULT_OK && artWindow.getSingleSelectedView() != null) {
                    String inputText = data.getStringExtra("EDIT.EXTRA_DATA");
                    ArtBaseView baseView = artWindow.getSingleSelectedView();
                    if(baseView instanceof ArtTextView){
                        ArtTextView textView = (ArtTextView) baseView;
                        textView.setArtText(inputText, operator);
                    } else if(baseView instanceof ArtBarCodeView){
                        ArtBarCodeView barCodeView = (ArtBarCodeView) baseView;
                        barCodeView.setArtText(inputText, operator);
                    } else if(baseView instanceof ArtQrCodeView){
                        ArtQrCodeView qrCodeView = (ArtQrCodeView) baseView;
                        qrCodeView.setArtText(inputText, operator);
                    }

                }
                break;
            }
            case Const.EDIT.REQ_CONTENT_SERIAL_PREFIX: {
                if (resultCode == Activity.RESULT_OK && artWindow.getSingleSelectedView() != null) {
                    String inputText = data.getStringExtra("EDIT.EXTRA_DATA");
                    ArtBaseView baseView = artWindow.getSingleSelectedView();
                    if(baseView instanceof ArtTextView){
                        ArtTextView textView = (ArtTextView) baseView;
                        textView.setStepPrefix(inputText, operator);
                    } else if(baseView instanceof ArtBarCodeView){
                        ArtBarCodeView barCodeView = (ArtBarCodeView) baseView;
                        barCodeView.setStepPrefix(inputText, operator);
                    } else if(baseView instanceof ArtQrCodeView){
                        ArtQrCodeView qrCodeView = (ArtQrCodeView) baseView;
                        qrCodeView.setStepPrefix(inputText, operator);
                    }
                }
                break;
            }
            case Const.EDIT.REQ_CONTENT_SERIAL_SUFFIX: {
                if (resultCode == Activity.RESULT_OK && artWindow.getSingleSelectedView() != null) {
                    String inputText = data.getStringExtra("EDIT.EXTRA_DATA");
                    ArtBaseView baseView = artWindow.getSingleSelectedView();
                    if(baseView instanceof ArtTextView){
                        ArtTextView textView = (ArtTextView) baseView;
                        textView.setStepSuffix(inputText, operator);
                    } else if(baseView instanceof ArtBarCodeView){
                        ArtBarCodeView barCodeView = (ArtBarCodeView) baseView;
                        barCodeView.setStepSuffix(inputText, operator);
                    } else if(baseView instanceof ArtQrCodeView){
                        ArtQrCodeView qrCodeView = (ArtQrCodeView) baseView;
                        qrCodeView.setStepSuffix(inputText, operator);
                    }
                }
                break;
            }
        }
    }

    /**
     * Bound by ButterKnife to the header buttons and also set by showMorePop on the more-menu
     * items, so the menu ids are handled here too.
     */
    @Override
    @OnClick({R.id.iv_back, R.id.art_edit_title, R.id.art_edit_title_icon, R.id.art_edit_save,
            R.id.art_edit_pre, R.id.art_edit_next, R.id.art_edit_zoom, R.id.art_edit_rotate,
            R.id.art_edit_print, R.id.art_edit_setting, R.id.art_edit_more,
            R.id.art_edit_vip_limit_close,R.id.art_edit_vip_limit_pay
    })
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.art_edit_title:
            case R.id.art_edit_title_icon: {
                // The confirmed name goes straight into the settings and the title.
                AlertInputUtil.getInstance().alertNormal(ArtEditAct.this,
                        getString(R.string.text_label_name),
                        param.getExtraSet().getLabelName(),-1,
                        getString(R.string.text_confirm),
                        getString(R.string.text_cancel));
                AlertInputUtil.getInstance().setConfirmListener((text -> {
                    param.getExtraSet().setLabelName(text);
                    title.setText(text);
                }));
                break;
            }
            case R.id.art_edit_pre:
                operator.backStep();
                break;
            case R.id.art_edit_next:
                operator.nextStep();
                break;
            case R.id.art_edit_zoom:
                // Toggles between 1 and 2: a window at 2 goes back to 1, anything at 1 or below
                // goes to 2.
                artWindow.setWindowMultiplier(artWindow.getWindowMultiplier() > 1F ? 1F : 2F);
                refreshTitleBar();
                break;
            case R.id.art_edit_rotate: {
                ArtBaseView view = artWindow.getSingleSelectedView();
                if (view != null) {
                    view.onRotateAction(-1L, operator);
                }
                break;
            }
            // Save and save-as share one path. It needs a network, collects deep copies of every
            // object and stops with a toast when the canvas is empty, then snapshots the canvas.
            // The save button passes a null action and save-as an empty runnable; handleSaveUpload
            // uses that non-null action to always ask for a folder.
            case R.id.art_edit_save:
            case R.id.art_more_save_as: {
                if (v.getId() == R.id.art_more_save_as) {
                    dissmissMorePop();
                }
                if (!DeviceUtil.isNetworkConnected(this)) {
                    ToastUtils.show(R.string.network_unavailable);
                    return;
                }
                App.getInstance().getRefreshLimit().docRefresh = true;

                final ArrayList<ArtDefault.Obj> viewDatas = new ArrayList<>();
                for (int i = 0; i < artWindow.getChildCount(); i++) {
                    View child = artWindow.getChildAt(i);
                    if (child instanceof ArtBaseView) {
                        ArtBaseView objView = (ArtBaseView) child;
                        if (objView.getArtData() != null) {
                            viewDatas.add(objView.getArtData().deepCopy());
                        }
                    }
                }

                if (CollectionUtil.isNullOrEmpty(viewDatas)) {
                    ToastUtils.show(R.string.text_cancel);
                    return;
                }

                showLoading();
                artWindow.createSnapShot(new SnapShotRunnable() {
                    @Override
                    public void run() {
                        L.d("thumb = " + getFilePathThumb());
                        // Only create and load scenes save; for any other scene the snapshot is
                        // taken but nothing is written.
                        if (param.getExtraScene().isLocalCreate() || param.getExtraScene().isLoadFile()) {
                            if (v.getId() == R.id.art_edit_save) {
                                handleSaveUpload(getFilePathThumb(), viewDatas, null);
                            } else {
                                handleSaveUpload(getFilePathThumb(), viewDatas, () -> {

                                });
                            }
                        }
                        // Loading is hidden here right after handleSaveUpload returns; the update
                        // branch shows it again while its requests run.
                        dismissLoading();
                    }
                }, 500L);
                break;
            }
            // Before printing, each object is checked against the VIP functions it uses: texts for
            // live dates, hex serials, arc text and fonts; barcodes and QR codes for live dates,
            // hex serials and fonts; images for icons. The first locked use shows the VIP overlay
            // and stops the print.
            case R.id.art_edit_print: {
                boolean dateLiveLimit = App.getInstance().getVipLimit().queryFunctionValidate("app_func_16");
                boolean serialHexLimit = App.getInstance().getVipLimit().queryFunctionValidate("app_func_17");
                boolean textArcLimit = App.getInstance().getVipLimit().queryFunctionValidate("app_func_18");
                boolean fontLimit = App.getInstance().getVipLimit().queryFunctionValidate("app_content_3");
                boolean iconLimit = App.getInstance().getVipLimit().queryFunctionValidate("app_content_2");
                boolean hasLimit = false;
                for (int i = 0; i < artWindow.getChildCount(); i++) {
                    View view = artWindow.getChildAt(i);
                    if (view instanceof ArtBaseView) {
                        ArtDefault.Obj data = ((ArtBaseView) view).getArtData();
                        if (data != null) {
                            if(data instanceof ArtText){
                                if(!dateLiveLimit && data.containsVIPDateLive()) {
                                    hasLimit = true;
                                    break;
                                }
                                if(!serialHexLimit && data.containsVIPSerialHex()) {
                                    hasLimit = true;
                                    break;
                                }
                                if(!textArcLimit && data.containsVIPTextArc()) {
                                    hasLimit = true;
                                    break;
                                }
                                if(!textArcLimit && data.containsVIPTextArc()) {
                                    hasLimit = true;
                                    break;
                                }
                                if(!fontLimit && data.containsVIPFont()) {
                                    hasLimit = true;
                                    break;
                                }
                            } else if( data instanceof ArtBarCode || data instanceof ArtQrCode){
                                if( !dateLiveLimit && data.containsVIPDateLive()) {
                                    hasLimit = true;
                                    break;
                                }
                                if( !serialHexLimit && data.containsVIPSerialHex()) {
                                    hasLimit = true;
                                    break;
                                }
                                if( !fontLimit && data.containsVIPFont()) {
                                    hasLimit = true;
                                    break;
                                }
                            } else if( data instanceof ArtImage){
                                if( !iconLimit && data.containsVIPIcon()) {
                                    hasLimit = true;
                                    break;
                                }

                            }
                        }
                    }
                }
                if (hasLimit) {
                    vipLimit.setVisibility(View.VISIBLE);
                    return;
                }
                // Print data are deep copies marked isPreview. Type 8 images are released before
                // copying, and onResume reloads them after printing. Param and list are handed
                // over through App before the print screen opens.
                ArrayList<ArtDefault.Obj> printData = new ArrayList<>();
                for (int i = 0; i < artWindow.getChildCount(); i++) {
                    View view = artWindow.getChildAt(i);
                    if (view instanceof ArtBaseView) {
                        ArtBaseView baseView = (ArtBaseView) view;
                        if (baseView.getArtData() != null) {
                            if (baseView instanceof ArtImageView && baseView.getArtData().type == 8) {
                                ((ArtImageView) baseView).release();
                            }
                            ArtDefault.Obj obj = baseView.getArtData().deepCopy();
                            obj.isPreview = true;
                            printData.add(obj);
                        }
                    }
                }

                if (CollectionUtil.isNullOrEmpty(printData)) {
                    ToastUtils.show(R.string.text_cancel);
                    return;
                }

                App.getInstance().setPrintParam(param);
                App.getInstance().setPrintObjList(printData);
                Navigator.Art.toPrintAct(this);
                break;
            }
            case R.id.art_edit_setting: {
                // The current settings are sent to the settings screen; its result is handled by
                // settingLauncer in onCreate.
                settingLauncer.launcher.launch(settingLauncer.input.putExtra("EDIT.EXTRA_DATA", param.getExtraSet()));
                break;
            }
            case R.id.art_edit_more: {
                showMorePop(v);
                break;
            }
            case R.id.art_more_create: {
                dissmissMorePop();
                // If the save prompt appears, confirm saves and cancel goes on without saving.
                // Without a prompt, the navigation happens immediately.
                if (showSavePop(() -> {
                    Navigator.Art.toDocCreateAct(this);
                    finish();
                })) break;
                Navigator.Art.toDocCreateAct(this);
                finish();
                break;
            }
            // Same prompt rule as creating: with a save prompt the folder picker opens only after
            // cancel, otherwise it opens at once.
            case R.id.art_more_open: {
                dissmissMorePop();
                if (showSavePop(() -> {
                    openSelectLauncher.launcher.launch(openSelectLauncher.input);
                })) break;
                openSelectLauncher.launcher.launch(openSelectLauncher.input);
                break;
            }
            case R.id.art_more_lesson: {
                dissmissMorePop();
                ToastUtils.show("\u5373\u5c06\u5f00\u653e");
                break;
            }

            case R.id.art_edit_vip_limit_close:
                vipLimit.setVisibility(View.GONE);
                break;
            // The overlay is hidden and a new input Intent is built each time, pointing the
            // full-screen web view at the member page with the common query parameters.
            case R.id.art_edit_vip_limit_pay:
                vipLimit.setVisibility(View.GONE);
                vipLauncher.launcher.launch(
                        vipLauncher.input = new Intent(this, WebFullAct.class)
                                .putExtra("EXTRA_DATA", JsBridge.combineHost("mateapp/#/member")
                                        + JsBridge.combineQueryParams(true, true))
                );
                break;
        }
    }

    /**
     * Writes the design into a new file named from the current time, for example
     * "12345_origin.lby", with a base64 thumbnail of the snapshot. The settings receive the Excel
     * fields when param has an Excel id, and a VIP flag is set if any object contains VIP
     * features. A failed write stops with a toast; otherwise the file goes to the folder picker
     * for a new entry or is uploaded to update the existing one.
     */
    private void handleSaveUpload(String cacheThumbPath, ArrayList<ArtDefault.Obj> viewData, Runnable action) {
        String thumb = BitmapUtil.bitmapToBase64(BitmapFactory.decodeFile(cacheThumbPath), 20);

        File originFile = DirectoryManager.getInstance().createDocFile(this,
                LoginManager.getInstance().getCreateFileUserId(), System.currentTimeMillis() + "_origin.lby");

        ArtEditSet set = param.getExtraSet();
        // Without an Excel id in param the settings keep whatever Excel fields they already had.
        if (param.getExtraExcel() != null && !TextUtils.isEmpty(param.getExtraExcel().excelId)) {
            set.excelId = param.getExtraExcel().excelId;
            set.excelHash = param.getExtraExcel().excelHash;
            set.excelUrl = param.getExtraExcel().excelUrl;
            set.excelCachePath = param.getExtraExcel().excelCachePath;
        }

        if (dataParser == null) {
            dataParser = new DocHandleProvider.Builder(this).scale(artWindow.getMMScale()).build();
        }

        boolean containsVipData = false;
        for (int i = 0; i < viewData.size(); i++) {
            ArtDefault.Obj data = viewData.get(i);
            if (data.containsVIP()) {
                containsVipData = true;
                break;
            }
        }
        // The last argument is true when the settings carry an Excel id, which tells the writer
        // the label is Excel-bound.
        if (!dataParser.saveDocFile(this, thumb, set,
                originFile, viewData, !TextUtils.isEmpty(set.excelId))) {
            ToastUtils.show(R.string.text_cancel);
            return;
        }
        // "save as" always uploads as a new file
        if (action != null) {
            set.localContainsVip = containsVipData;
            set.localFileCache = originFile.getAbsolutePath();
            set.localThumbCache = cacheThumbPath;
            uploadSelectLauncher.launcher.launch(uploadSelectLauncher.input.putExtra("EXTRA_ID", 0)
                    .putExtra("EXTRA_SELECT", 5)
                    .putExtra("EXTRA_EDIT_SET", set));
            return;
        }
        // A label without a cloud id has no entry to update, so it goes through the folder picker;
        // uploadSelectLauncher uploads it and stores the new id.
        if (TextUtils.isEmpty(set.labelId)) {
            set.localContainsVip = containsVipData;
            set.localFileCache = originFile.getAbsolutePath();
            set.localThumbCache = cacheThumbPath;
            uploadSelectLauncher.launcher.launch(uploadSelectLauncher.input.putExtra("EXTRA_ID", 0)
                    .putExtra("EXTRA_SELECT", 5)
                    .putExtra("EXTRA_EDIT_SET", set));
            return;
        }
        // Update branch: re-uploads file and thumbnail and rewrites the existing entry named by
        // labelId.
        showLoading();
        mD.add(updateDocFile(containsVipData, set, new File(cacheThumbPath), originFile)
                .subscribe((resp) -> {
                    if (resp.getCode() == 100) {
                        ToastUtils.show(resp.getMessage());
                        if(set != null){
                            set.setCurrentModify(false);
                        }
                        resetModify();
                    }
                }, (e) -> {
                    L.wtf(e);
                    dismissLoading();
                    if (e instanceof ApiException) {
                        ToastUtils.show(((ApiException) e).getMessage());
                    }
                }, () -> {
                    dismissLoading();
                }));
    }

    /**
     * Handles the default tab. Each add button creates a default object, adds its view, switches
     * to its tab, records OP_ADD with a deep copy and selects it through its hashCode. The canvas
     * is looked up by R.id.art_root inside content rather than through the field.
     */
    private void onPanelClick(View v) {
        ArtWindowView artWindow = (ArtWindowView) content.findViewById(R.id.art_root);
        switch (v.getId()) {
            case R.id.art_panel_tab_widget:
                artWindow.clearFramesFocus();
                break;
            case R.id.art_panel_add_text: {
                ArtText text = ArtDefault.generateText(operator, "abc");
                ArtTextView textView = new ArtTextView(this, text);
                textView.setDoubleClickListener(this::onArtDoubleClick);
                artWindow.addView(textView, text);
                panel.setPanelMode(operator, param.getExtraExcel(), textView, this::onPanelTextClick);
                operator.recordStep("OP_ADD", text.deepCopy());
                RxBusHelper.get().post(new ArtSelectEvent(textView.hashCode()));
                break;
            }
            case R.id.art_panel_add_bar: {
                ArtBarCode barCode = ArtDefault.generateBarcode(operator);
                ArtBarCodeView barCodeView = new ArtBarCodeView(this, barCode);
                barCodeView.setDoubleClickListener(this::onArtDoubleClick);
                artWindow.addView(barCodeView, barCode);
                panel.setPanelMode(operator, param.getExtraExcel(), barCodeView, this::onPanelBarcodeClick);
                operator.recordStep("OP_ADD", barCode.deepCopy());
                RxBusHelper.get().post(new ArtSelectEvent(barCodeView.hashCode()));
                break;
            }
            case R.id.art_panel_add_qr: {
                ArtQrCode qrCode = ArtDefault.generateQrcode(operator);
                ArtQrCodeView qrCodeView = new ArtQrCodeView(this, qrCode);
                qrCodeView.setDoubleClickListener(this::onArtDoubleClick);
                artWindow.addView(qrCodeView, qrCode);
                panel.setPanelMode(operator, param.getExtraExcel(), qrCodeView, this::onPanelQRcodeClick);
                operator.recordStep("OP_ADD", qrCode.deepCopy());
                RxBusHelper.get().post(new ArtSelectEvent(qrCodeView.hashCode()));
                break;
            }
            case R.id.art_panel_add_shape: {
                ArtShape shape = ArtDefault.generateShape(operator);
                ArtShapeView shapeView = new ArtShapeView(this, shape);
                artWindow.addView(shapeView, shape);
                panel.setPanelMode(operator, param.getExtraExcel(), shapeView, this::onPanelShapeClick);
                operator.recordStep("OP_ADD", shape.deepCopy());
                RxBusHelper.get().post(new ArtSelectEvent(shapeView.hashCode()));
                break;
            }
            case R.id.art_panel_add_line: {
                ArtLine line = ArtDefault.generateLine(operator);
                ArtLineView lineView = new ArtLineView(this, line);
                artWindow.addView(lineView, line);
                panel.setPanelMode(operator, param.getExtraExcel(), lineView, this::onPanelLineClick);
                operator.recordStep("OP_ADD", line.deepCopy());
                RxBusHelper.get().post(new ArtSelectEvent(lineView.hashCode()));
                break;
            }
            case R.id.art_panel_add_img: {
                ArtImage image = ArtDefault.generateImage(operator);
                ArtImageView imageView = new ArtImageView(this, image);
                artWindow.addView(imageView, image);
                panel.setPanelMode(operator, param.getExtraExcel(), imageView, this::onPanelImageClick);
                operator.recordStep("OP_ADD", image.deepCopy());
                RxBusHelper.get().post(new ArtSelectEvent(imageView.hashCode()));
                // The picker is opened in a post so the new image is already the single selection;
                // loadImageLauncher puts the chosen image into whatever image view is selected
                // when the result arrives.
                artWindow.post(() -> loadImageLauncher.launcher.launch(loadImageLauncher.input.putExtra("EXTRA_MODE", 1)));
                break;
            }
            case R.id.art_panel_add_icon: {
                ArtImage icon = ArtDefault.generateIcon(operator);
                ArtImageView iconView = new ArtImageView(this, icon);
                artWindow.addView(iconView, icon);
                panel.setPanelMode(operator, param.getExtraExcel(), iconView, this::onPanelIconClick);
                operator.recordStep("OP_ADD", icon.deepCopy());
                RxBusHelper.get().post(new ArtSelectEvent(iconView.hashCode()));
                break;
            }
            case R.id.art_panel_add_form:
                ToastUtils.show("\u5373\u5c06\u5f00\u653e");
                break;
            // Starts the two-step Excel conversion chain registered in onCreate.
            case R.id.art_panel_add_excel:
                convertExcelLauncher1.launcher.launch(convertExcelLauncher1.input.putExtra("EXTRA_MODE", 1));
                break;
            // Photo import needs VIP function "app_func_26"; without it the VIP overlay shows. One
            // cropped image is picked; if the crop yields no path nothing happens.
            case R.id.art_panel_add_identify:
                if(!App.getInstance().getVipLimit().queryFunctionValidate("app_func_26")){
                    vipLimit.setVisibility(View.VISIBLE);
                    return;
                }
                PictureSelector.create(this)
                        .openGallery(SelectMimeType.ofImage())
                        .setLanguage(LanguageUtil.convertToPictureSelectorLanguage(mAct))
                        .setImageEngine(new CustomGlideEngine())
                        .setCropEngine(CustomCropEngine.newInstance())
                        .setMaxSelectNum(1)
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(ArrayList<LocalMedia> result) {
                                String fpath = CollectionUtil.getSize(result) > 0 && !TextUtils.isEmpty(result.get(0).getCutPath()) ? result.get(0).getCutPath() : null;
                                if (TextUtils.isEmpty(fpath)) {
                                    return;
                                } else {
                                    L.d("fpath ===== " + fpath);
                                    // With objects already on the canvas the user is asked first.
                                    // Confirm removes them all as one OP_MULTI_DELETE step, whose
                                    // declared count equals the number of copies then stored, so
                                    // the whole clear can be undone at once; cancel leaves
                                    // everything as it is.
                                    if (artWindow.getArtChildCount() > 0) {
                                        AlertUtil.alertNormalNoTitle(ArtEditAct.this, "\u5f53\u524d\u5df2\u6709\u6807\u7b7e\u5185\u5bb9\uff0c\u662f\u5426\u6e05\u7a7a\u540e\u5bfc\u5165\uff1f",
                                                getString(R.string.text_confirm), () -> {
                                                    final ArrayList<ArtBaseView> removedList = artWindow.fetchAllArtChild();
                                                    if (!CollectionUtil.isNullOrEmpty(removedList)) {
                                                        long time = operator.recordStep("OP_MULTI_DELETE", removedList.size());
                                                        for (int i = 0; i < removedList.size(); i++) {
                                                            ArtBaseView view = removedList.get(i);
                                                            artWindow.removeView(view);
                                                            operator.putStepData(time, view.getArtData().deepCopy());
                                                        }
                                                        if (artWindow.isMultiSelectMode()) {
                                                            artWindow.post(() -> {
                                                                artWindow.calcMultiSelectRect();
                                                            });
                                                        }
                                                        artWindow.clearFramesFocus();
                                                        refreshStatus();
                                                    }
                                                    // The recognition upload starts after clearing, so
                                                    // its objects are the only ones on the canvas.
                                                    uploadOCRFileWithArtModel(new File(fpath));
                                                }, getString(R.string.text_cancel),
                                                () -> {

                                                });
                                    } else {
                                        uploadOCRFileWithArtModel(new File(fpath));
                                    }
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                break;
        }
    }

    /**
     * Actions of the text tab, all aimed at the single selected view; without a selection or its
     * data the click is ignored. Excel import, font choice (download and apply) and scan (camera
     * permission, pick one image, recognise its text into the selected text) are handled.
     */
    private void onPanelTextClick(View v) {
        final ArtBaseView view = artWindow.getSingleSelectedView();
        if (view == null || view.getArtData() == null) return;
        switch (v.getId()) {
            case R.id.art_panel_excel_import: {
                loadExcelLauncher.launcher.launch(loadExcelLauncher.input.putExtra("EXTRA_MODE", 1));
                break;
            }
            case R.id.art_panel_text_font: {
                panel.showFontSelectPop(this, (view1, position, font) -> {
                    if (view instanceof ArtTextView) {
                        mD.add(openCloudFont(this, font));
                    }
                });
                break;
            }
            case R.id.art_panel_item_scan: {
                // The filter drops denied permission results, so the picker opens only after the
                // camera permission is granted.
                mD.add(PermissionManager.getInstance().requestPermission(mAct, "android.permission.CAMERA").filter(result -> result.isSuccess())
                        .subscribe(success ->
                                PictureSelector.create(this)
                                        .openGallery(SelectMimeType.ofImage())
                                        .setLanguage(LanguageUtil.convertToPictureSelectorLanguage(mAct))
                                        .setImageEngine(new CustomGlideEngine())
                                        .setCropEngine(CustomCropEngine.newInstance())
                                        .setMaxSelectNum(1)
                                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                                            @Override
                                            public void onResult(ArrayList<LocalMedia> result) {
                                                String fpath = CollectionUtil.getSize(result) > 0 && !TextUtils.isEmpty(result.get(0).getCutPath()) ? result.get(0).getCutPath() : null;
                                                if (!TextUtils.isEmpty(fpath)) {
                                                    mD.add(uploadOCRFileWithText(fpath));
                                                }
                                            }

                                            @Override
                                            public void onCancel() {

                                            }
                                        }),
                                (e) -> {
                                    L.wtf(e);
                                }));
                break;
            }
        }
    }

    /**
     * Barcode tab: Excel import and font choice, handled like the text tab; the font is applied
     * only if a barcode view is still selected.
     */
    private void onPanelBarcodeClick(View v) {
        final ArtBaseView view = artWindow.getSingleSelectedView();
        if (view == null || view.getArtData() == null) return;
        switch (v.getId()) {
            case R.id.art_panel_excel_import: {
                loadExcelLauncher.launcher.launch(loadExcelLauncher.input.putExtra("EXTRA_MODE", 1));
                break;
            }
            case R.id.art_panel_barcode_font: {
                panel.showFontSelectPop(this, (view1, position, font) -> {
                    if (view instanceof ArtBarCodeView) {
                        mD.add(openCloudFont(this, font));
                    }
                });
                break;
            }
        }
    }

    /**
     * QR code tab: same two actions as the barcode tab, with the font applied only to a selected
     * QR code view.
     */
    private void onPanelQRcodeClick(View v) {
        final ArtBaseView view = artWindow.getSingleSelectedView();
        if (view == null || view.getArtData() == null) return;
        switch (v.getId()) {
            case R.id.art_panel_excel_import: {
                loadExcelLauncher.launcher.launch(loadExcelLauncher.input.putExtra("EXTRA_MODE", 1));
                break;
            }
            case R.id.art_panel_qrcode_font: {
                panel.showFontSelectPop(this, (view1, position, font) -> {
                    if (view instanceof ArtQrCodeView) {
                        mD.add(openCloudFont(this, font));
                    }
                });
                break;
            }
        }
    }

    private void onPanelShapeClick(View v) {
    }

    private void onPanelIconClick(View v) {
    }

    /**
     * Image tab: both replace and add open the cloud image picker, whose result goes into the
     * selected image view.
     */
    private void onPanelImageClick(View v) {
        final ArtBaseView view = artWindow.getSingleSelectedView();
        if (view == null || view.getArtData() == null) return;
        switch (v.getId()) {
            case R.id.art_panel_image_replace:
            case R.id.art_panel_image_add: {
                loadImageLauncher.launcher.launch(loadImageLauncher.input.putExtra("EXTRA_MODE", 1));
                break;
            }
        }
    }

    private void onPanelLineClick(View v) {
    }

    private void onPanelLayoutClick(View v) {
    }

    private void onPanelFormClick(View v) {
    }

    /**
     * Opens the input screen for the double-clicked object, ignored in multi-select. Type 1 edits
     * the main text at textBox index 1 and type 2 the step value. Barcodes of CODE_128, CODE_39 or
     * CODE_93 use the longer overload, other barcode formats pass 2 as the input argument. The
     * entered text returns through onActivityResult to the selected view.
     */
    private void onArtDoubleClick(View view) {
        if (artWindow.isMultiSelectMode()) return;
        if (view instanceof ArtTextView) {
            ArtText textTemp = (ArtText) ((ArtTextView) view).getArtData();
            if (textTemp.type == 1) {
                Navigator.Input.toArtInputActForResult(ArtEditAct.this, "",
                        textTemp.textBox.get(1), -1,
                        true, Const.EDIT.REQ_DOUBLE_INPUT_TEXT_NORMAL);
            } else if (textTemp.type == 2) {
                Navigator.Input.toArtInputActForResult(ArtEditAct.this, "",
                        textTemp.stepValue, -1,
                        true, Const.EDIT.REQ_DOUBLE_INPUT_TEXT_STEP);
            }
        } else if (view instanceof ArtBarCodeView) {
            ArtBarCode barCodeTemp = (ArtBarCode) ((ArtBarCodeView) view).getArtData();
            // Barcodes and QR codes without data or without a resolved ZXing format open no
            // editor.
            if (barCodeTemp == null) return;
            BarcodeFormat formatDetail = barCodeTemp.getBarCodeFormat();
            if (formatDetail == null) return;
            if (barCodeTemp.type == 1) {
                if (formatDetail == BarcodeFormat.CODE_128 || formatDetail == BarcodeFormat.CODE_39 || formatDetail == BarcodeFormat.CODE_93) {
                    Navigator.Input.toArtInputActForResult(ArtEditAct.this, "",
                            barCodeTemp.textBox.get(1),
                            -1,
                            true,
                            false,
                            false,
                            Const.EDIT.REQ_DOUBLE_INPUT_TEXT_NORMAL);
                } else {
                    Navigator.Input.toArtInputActForResult(ArtEditAct.this, "",
                            barCodeTemp.textBox.get(1),
                            2,
                            true,
                            Const.EDIT.REQ_DOUBLE_INPUT_TEXT_NORMAL);
                }
            } else if (barCodeTemp.type == 2) {
                if (formatDetail == BarcodeFormat.CODE_128 || formatDetail == BarcodeFormat.CODE_39 || formatDetail == BarcodeFormat.CODE_93) {
                    Navigator.Input.toArtInputActForResult(ArtEditAct.this, "",
                            barCodeTemp.stepValue,
                            -1,
                            true,
                            false,
                            false,
                            Const.EDIT.REQ_DOUBLE_INPUT_TEXT_NORMAL);
                } else {
                    Navigator.Input.toArtInputActForResult(ArtEditAct.this, "",
                            barCodeTemp.stepValue,
                            2,
                            true,
                            Const.EDIT.REQ_DOUBLE_INPUT_TEXT_NORMAL);
                }
            }
        } else if (view instanceof ArtQrCodeView) {
            ArtQrCode qrCodeTemp = (ArtQrCode) ((ArtQrCodeView) view).getArtData();
            if (qrCodeTemp == null) return;
            BarcodeFormat formatDetail = qrCodeTemp.getBarCodeFormat();
            if (formatDetail == null) return;
            if (qrCodeTemp.type == 1) {
                Navigator.Input.toArtInputActForResult(ArtEditAct.this, "",
                        qrCodeTemp.textBox.get(1),
                        -1,
                        true, Const.EDIT.REQ_DOUBLE_INPUT_TEXT_NORMAL);
            } else if (qrCodeTemp.type == 2) {
                Navigator.Input.toArtInputActForResult(ArtEditAct.this, "",
                        qrCodeTemp.stepValue,
                        -1,
                        true, Const.EDIT.REQ_DOUBLE_INPUT_TEXT_NORMAL);
            }
        }
    }

    /**
     * Called by the canvas on selection changes. The panel tab is switched only when the flag is
     * false; the title bar is refreshed either way. A shape also refetches icon folders, and a
     * null or unknown view returns the panel to its default tab.
     */
    private void onArtWindowStepChanged(boolean selected, ArtBaseView select) {
        if (!selected) {
            if (select instanceof ArtTextView) {
                panel.setPanelMode(operator, param.getExtraExcel(), select, this::onPanelTextClick);
            } else if (select instanceof ArtBarCodeView) {
                panel.setPanelMode(operator, param.getExtraExcel(), select, this::onPanelBarcodeClick);
            }
            else if (select instanceof ArtQrCodeView) {
                panel.setPanelMode(operator, param.getExtraExcel(), select, this::onPanelQRcodeClick);
            }
            else if (select instanceof ArtShapeView) {
                mD.add(fetchCloudIconFolder());
                panel.setPanelMode(operator, param.getExtraExcel(), select, this::onPanelShapeClick);
            }
            else if (select instanceof ArtLineView) {
                panel.setPanelMode(operator, param.getExtraExcel(), select, this::onPanelLineClick);
            } else if (select instanceof ArtImageView) {
                ArtDefault.Obj obj = select.getArtData();
                if (obj != null) {
                    if (obj.type == 8) {
                        panel.setPanelMode(operator, param.getExtraExcel(), select, this::onPanelImageClick);
                    }
                    else if (obj.type == 7) {
                        panel.setPanelMode(operator, param.getExtraExcel(), select, this::onPanelIconClick);
                    }
                }
            } else {
                panel.setPanelMode(operator, param.getExtraExcel(), null, this::onPanelClick); //deselect
            }
        }
        refreshTitleBar();
    }

    @Override
    public void refreshStatus() {
        refreshTitleBar();
    }

    /**
     * Re-syncs after a step change: title bar first, then, unless multi-select is on, the panel
     * tab for the single selected view's type, or the default tab when nothing with data is
     * selected.
     */
    @Override
    public void onOperatorStepChanged() {
        refreshTitleBar();

        final ArtBaseView view = artWindow.getSingleSelectedView();
        if (artWindow.isMultiSelectMode()) return;
        if (view != null && view.getArtData() != null) {
            if (view instanceof ArtTextView) {
                panel.setPanelMode(operator, param.getExtraExcel(), view, this::onPanelTextClick);
            }
            else if (view instanceof ArtBarCodeView) {
                panel.setPanelMode(operator, param.getExtraExcel(), view, this::onPanelBarcodeClick);
            }
            else if (view instanceof ArtQrCodeView) {
                panel.setPanelMode(operator, param.getExtraExcel(), view, this::onPanelQRcodeClick);
            }
            else if (view instanceof ArtShapeView) {
                panel.setPanelMode(operator, param.getExtraExcel(), view, this::onPanelShapeClick);
            }
            else if (view instanceof ArtLineView) {
                panel.setPanelMode(operator, param.getExtraExcel(), view, this::onPanelLineClick);
            }
            else if (view instanceof ArtImageView) {
                if (view.getArtData().type == 8) {
                    panel.setPanelMode(operator, param.getExtraExcel(), view, this::onPanelImageClick);
                }
                else if (view.getArtData().type == 7) {
                    panel.setPanelMode(operator, param.getExtraExcel(), view, this::onPanelIconClick);
                }
            }
        } else {
            panel.setPanelMode(operator, param.getExtraExcel(), null, this::onPanelClick); //deselect
        }
    }

    /**
     * Undo callback. Empty or null data are ignored; the panel restores the old objects, and for
     * the listed operations the tab is re-synced, since the selection's data may have changed.
     */
    @Override
    public void onOperatorStepBack(String operation, ArtDefault.Obj[] old) {
        if(old != null && old.length != 0) {
            panel.onOperatorStepBack(operation, old);
            refreshStatus();
            switch (operation) {
                case "OP_ADD":
                case "OP_PROPERTY":
                case "OP_DELETE":
                case "OP_BUSINESS_TYPE":
                case "OP_TRANSLATE":
                    onOperatorStepChanged();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Redo counterpart of onOperatorStepBack with the current objects; the same operations re-sync
     * the tab.
     */
    @Override
    public void onOperatorStepNext(String operation, ArtDefault.Obj[] current) {
        if(current != null && current.length != 0) {
            panel.onOperatorStepNext(operation, current);
            refreshStatus();
            switch (operation) {
                case "OP_ADD":
                case "OP_PROPERTY":
                case "OP_DELETE":
                case "OP_BUSINESS_TYPE":
                case "OP_TRANSLATE":
                    onOperatorStepChanged();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Passes icon folders to the panel; a response whose code is not 100 or an empty list leaves
     * the panel's list unchanged.
     */
    private Disposable fetchCloudIconFolder() {
        return ApiInvoker.getInstance().fetchCloudIconFolder()
                .subscribe(
                        (resp) -> {
                            if (resp.getCode() != 100) return;
                            if (CollectionUtil.isNullOrEmpty(resp.getData())) return;
                            panel.setIconFolderList(resp.getData());
                        },
                        (e) -> {
                            L.wtf(e);
                        },
                        () -> {

                        }
                );

    }

    /**
     * A good response replaces App's font cache in place, which lets setupArtWindow skip this
     * request on later rebuilds; a failed or empty response leaves the cache as it was.
     */
    private Disposable fetchCloudFontFolder() {
        return ApiInvoker.getInstance().fetchCloudFontFolder()
                .subscribe(
                        (resp) -> {
                            if (resp == null || resp.getCode() != 100 || CollectionUtil.isNullOrEmpty(resp.getData())) {

                            } else {
                                App.getInstance().getFontFolder().clear();
                                App.getInstance().getFontFolder().addAll(resp.getData());
                                panel.setFontFolderList(resp.getData());
                            }
                        },
                        (e) -> {
                            L.wtf(e);
                        }
                );
    }

    /**
     * Applies a cloud font to the selected text, barcode or QR code view. The font file lives at a
     * per-user path named after the font; a non-empty cached file is used at once, otherwise it is
     * downloaded and checked first. The selection is read when the file is ready, so the font goes
     * to whatever is selected then. Decryption permission is granted only when the font's limits
     * value equals 1.
     */
    private Disposable openCloudFont(Context context, CloudFontResp.Font font) {
        Gson gson = new GsonBuilder()
                .setPrettyPrinting()
                .create();
        String text = gson.toJson(font);
        L.d(text);
        showLoading();
        File file = DirectoryManager.getInstance().createFontFile(
                context, LoginManager.getInstance().getCreateFileUserId(), font.getName()
        );
        if (file.exists() && file.isFile() && file.length() > 0) {
            return Observable.just(file).subscribe(success -> {
                ArtBaseView view = artWindow.getSingleSelectedView();
                if (operator != null && view != null && view.getArtData() != null) {
                    boolean hasDecryptPermission = font.getLimits() != null && font.getLimits() == 1;
                    if (view instanceof ArtTextView) {
                        ArtTextView textView = (ArtTextView) view;
                        textView.setFontTypeface(font.getName(), font.getId(), hasDecryptPermission, operator);
                    }
                    else if (view instanceof ArtBarCodeView) {
                        ArtBarCodeView barCodeView = (ArtBarCodeView) view;
                        barCodeView.setFontTypeface(font.getName(), font.getId(), hasDecryptPermission, operator);
                    }
                    else if (view instanceof ArtQrCodeView) {
                        ArtQrCodeView qrCodeView = (ArtQrCodeView) view;
                        qrCodeView.setFontTypeface(font.getName(), font.getId(), hasDecryptPermission, operator);
                    }
                }
            }, e -> {
                L.wtf(e);
                dismissLoading();
            }, () -> {
                dismissLoading();
            });
        }
        // Download branch: saving the body to the font path must succeed and leave a non-empty
        // file, or the stream errors with the cancel text and the font is not applied.
        return ApiInvoker.getInstance().reqDownUpgrade(font.getFontsPath())
                .flatMap((body) -> Observable.just(DirectoryManager.saveFile(body, file, null)))
                .flatMap((saveSuccess) -> {
                    if (!saveSuccess)
                        throw new ApiException(context.getString(R.string.text_cancel), -1);
                    if (!file.exists()) throw new ApiException(context.getString(R.string.text_cancel), -1);
                    if (file.length() <= 0) throw new ApiException(context.getString(R.string.text_cancel), -1);
                    return Observable.just(true);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> {
                    ArtBaseView view = artWindow.getSingleSelectedView();
                    if (operator != null && view != null && view.getArtData() != null) {
                        boolean hasDecryptPermission = font.getLimits() != null && font.getLimits() == 1;
                        if (view instanceof ArtTextView) {
                            ArtTextView textView = (ArtTextView) view;
                            textView.setFontTypeface(font.getName(), font.getId(), hasDecryptPermission, operator);
                        }
                        else if (view instanceof ArtBarCodeView) {
                            ArtBarCodeView barCodeView = (ArtBarCodeView) view;
                            barCodeView.setFontTypeface(font.getName(), font.getId(), hasDecryptPermission, operator);
                        }
                        else if (view instanceof ArtQrCodeView) {
                            ArtQrCodeView qrCodeView = (ArtQrCodeView) view;
                            qrCodeView.setFontTypeface(font.getName(), font.getId(), hasDecryptPermission, operator);
                        }
                    }
                }, e -> {
                    L.wtf(e);
                    dismissLoading();
                }, () -> {
                    dismissLoading();
                });
    }

    /**
     * Sends the picked image for plain text recognition and writes the result into the selected
     * text view. The part name is the URL-encoded file name without its last extension, so
     * "scan.photo.jpg" becomes "scan.photo". A text of type other than 4 gets align style 1 before
     * the text is set.
     */
    private Disposable uploadOCRFileWithText(String fpath) {

        File reqFile = new File(fpath);
        String name = reqFile.getName();
        String reqName = "";
        try {
            String showName = !TextUtils.isEmpty(reqFile.getName()) && reqFile.getName().contains(".") ? reqFile.getName().substring(0, reqFile.getName().lastIndexOf(".")) : name;
            reqName = URLEncoder.encode(showName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            L.wtf(e);
            e.printStackTrace();
        }
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(
                        "fileData",
                        reqName,
                        RequestBody.create(MediaType.parse("multipart/form-data"), reqFile)
                ).build();

        showLoading();
        return ApiInvoker.getInstance().uploadOCRFile(requestBody).subscribe((resp) -> {
            if (resp.getCode() == 100 && resp.getData() != null) {
                String result = resp.getData() + "";

                if (TextUtils.isEmpty(result)) return;
                ArtBaseView view = artWindow.getSingleSelectedView();
                if (view instanceof ArtTextView) {
                    ArtTextView artTextView = (ArtTextView) view;
                    ArtText text = (ArtText) artTextView.getArtData();
                    if (text.type != 4) {
                        text.alignStyle = 1;
                    }
                    artTextView.setArtText(result, operator);
                }
            }
        }, (e) -> {
            L.wtf(e);
            dismissLoading();
        }, () -> {
            dismissLoading();
        });
    }

    /**
     * Sends an image for layout recognition and rebuilds its barcodes, QR codes and words as
     * canvas objects. The part name keeps the extension, for example "label.png" goes as the
     * encoded "label" plus ".png"; if encoding fails the name becomes "?" plus the extension.
     */
    private void uploadOCRFileWithArtModel(File file) {
        String name = file.getName();
        String suffix = name.lastIndexOf(".") == -1 ? "" : name.substring(name.lastIndexOf("."));
        String reqName = "";
        try {
            String showName = !TextUtils.isEmpty(file.getName()) && file.getName().contains(".") ? file.getName().substring(0, file.getName().lastIndexOf(".")) : name;
            reqName = URLEncoder.encode(showName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            L.wtf(e);
            e.printStackTrace();
            reqName = "?";
        }
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(
                        "fileData",
                        reqName + suffix,
                        RequestBody.create(MediaType.parse("multipart/form-data"), file)
                ).build();

        showLoading();
        mD.add(ApiInvoker.getInstance().fetchOCRParseResult(requestBody)
                .subscribe((resp) -> {
                    if (resp != null && resp.getCode() == 100 && resp.getData() != null) {
                        L.d("");
                        OCREditModel editModel = resp.getData();
                        // Photo pixels map to window pixels by the drag bounds over the photo
                        // size: a window 600 px wide and a photo 1200 px wide give 0.5, so a box
                        // at x 400 lands at 200 px, and dividing by an mm scale of 8 gives startX
                        // 25.
                        Rect dragBounds = artWindow.getArtDragBounds();
                        Float mmScale = artWindow.getMMScale();
                        float origin = 1F;
                        // ratios from photo pixels to window pixels
                        float photoToWindowX = (dragBounds.width()/origin)/editModel.getWidth();
                        float photoToWindowY = (dragBounds.height()/origin)/editModel.getHeight();
                        // Height over itself is 1 for any non-zero height, so the division by it
                        // leaves startY unchanged.
                        float boundsRatio = (dragBounds.height()/origin)/dragBounds.height();
                        L.d(String.format(Locale.ENGLISH,
                                "window w = %d , h = %d , photo.w = %d , h = %d",
                                dragBounds.width(), dragBounds.height(),
                                editModel.getWidth(), editModel.getHeight()
                        ));
                        final int barCodeSize = CollectionUtil.getSize(editModel.getBarCodes());
                        for (int i = 0; i < barCodeSize; i++) {
                            OCREditModel.BarCode barCodeTemp = editModel.getBarCodes().get(i);
                            OCREditModel.Bounds bounds = barCodeTemp.getRect();
                            // Entries with empty content or no bounds are skipped, as are entries
                            // whose type is not an exact ZXing BarcodeFormat name.
                            if(!TextUtils.isEmpty(barCodeTemp.getContent()) && bounds != null){
                                BarcodeFormat format = null;
                                try {
                                    String innerCode = barCodeTemp.getType();
                                    L.d("OCREditModel.BarCode type = " + innerCode);
                                    format = BarcodeFormat.valueOf(innerCode);
                                } catch (Exception e) {
                                    L.wtf(e);
                                    format = null;
                                }
                                if(format != null){
                                    ArtBarCode artBarCode = ArtDefault.generateBarcode(operator);
                                    artBarCode.scaleStyle = 0x10;
                                    artBarCode.textBox.set(1, barCodeTemp.getContent());
                                    artBarCode.startX = bounds.getX() * photoToWindowX / mmScale;
                                    artBarCode.startY = bounds.getY() * photoToWindowY / mmScale / boundsRatio;


                                    artBarCode.formatStr = format.toString();
                                    artBarCode.textSize = 5.0F;
                                    artBarCode.textPosition = 0;
                                    artBarCode.width = bounds.getW() * photoToWindowX / mmScale;
                                    artBarCode.height = bounds.getH() * photoToWindowY / mmScale;

                                    L.d(String.format(Locale.ENGLISH,
                                                    "abc content = %s, x = %f , y = %f , w = %f , h = %f, origin.w = %d,h = %d",
                                                    artBarCode.textBox.get(1), artBarCode.startX, artBarCode.startY, artBarCode.width, artBarCode.height,
                                                    bounds.getW(), bounds.getH()
                                            )
                                    );

                                    // The paper scale is set on the data only so the temporary
                                    // view can report its text height. If the recognised box is
                                    // shorter, its height becomes that text height and is scaled
                                    // with 0.5 added to the y ratio: box 20, text 30 and ratio 0.5
                                    // give 30 × 1.0 / mmScale. The scale goes back to -1 before
                                    // the view is added.
                                    artBarCode.localPaperScale = artWindow.getPaperScale();
                                    ArtBarCodeView barCodeView = new ArtBarCodeView(this, artBarCode);
                                    if(bounds.getH() < barCodeView.getTextHeight()){
                                        bounds.setH((int) (bounds.getH() + (barCodeView.getTextHeight() - bounds.getH())));
                                        artBarCode.height = bounds.getH() * (photoToWindowY + 0.5F) / mmScale;
                                        barCodeView = new ArtBarCodeView(this, artBarCode);
                                    }
                                    artBarCode.localPaperScale = -1F;
                                    artWindow.addView(barCodeView, artBarCode);
                                }
                            }
                        }
                        final int qrCodeSize = CollectionUtil.getSize(editModel.getQrCodes());
                        for (int i = 0; i < qrCodeSize; i++) {
                            OCREditModel.QrCode qrCodeTemp = editModel.getQrCodes().get(i);
                            OCREditModel.Bounds bounds = qrCodeTemp.getRect();
                            if(!TextUtils.isEmpty(qrCodeTemp.getContent()) && bounds != null){
                                BarcodeFormat format = null;
                                try {
                                    String innerCode = qrCodeTemp.getType();
                                    L.d("OCREditModel.QarCode type = " + innerCode);
                                    format = BarcodeFormat.valueOf(innerCode);
                                } catch (Exception e) {
                                    L.wtf(e);
                                    format = null;
                                }
                                if(format != null){
                                    ArtQrCode artQrCode = ArtDefault.generateQrcode(operator);
                                    artQrCode.textBox.set(1, qrCodeTemp.getContent());
                                    artQrCode.startX = bounds.getX() * photoToWindowX / mmScale;
                                    artQrCode.startY = bounds.getY() * photoToWindowY / mmScale / boundsRatio;

                                    artQrCode.formatStr = format.toString();
                                    artQrCode.textPosition = 2;
                                    artQrCode.width = bounds.getW() * photoToWindowX / mmScale;
                                    artQrCode.height = bounds.getH() * photoToWindowY / mmScale;
                                    L.d(String.format(Locale.ENGLISH,
                                                    "aqc.content = %s , x = %f , y = %f , w = %f , h = %f, origin.w = %d,h = %d",
                                                    artQrCode.textBox.get(1),artQrCode.startX,artQrCode.startY,artQrCode.width,artQrCode.height,
                                                    bounds.getW(),bounds.getH()
                                            )
                                    );

                                    ArtQrCodeView qrCodeView = new ArtQrCodeView(this, artQrCode);
                                    artWindow.addView(qrCodeView, artQrCode);
                                }
                            }
                        }
                        // Font sizes use a scale of screen x dpi over density, divided by the
                        // paper scale: x dpi 320, density 2 and paper scale 4 give 40.
                        DisplayMetrics dm = getResources().getDisplayMetrics();
                        L.d("dm.density = " + dm.density + ", dpi = " + dm.densityDpi);
                        getWindowManager().getDefaultDisplay().getMetrics(dm);
                        float paperScale = artWindow.getPaperScale();
                        float scale = (dm.xdpi/dm.density)/paperScale;
                        L.d("window.dm.density = " + dm.density + ", dpi = " + dm.densityDpi + ", xdpi = " + dm.xdpi + ", ydpi = " + dm.ydpi + ", paperScale = " + paperScale);
                        final int textSize = CollectionUtil.getSize(editModel.getWords());
                        for (int i = 0; i < textSize; i++) {
                            OCREditModel.Text text = editModel.getWords().get(i);
                            OCREditModel.Bounds bounds = text.getRect();
                            if(!TextUtils.isEmpty(text.getWord()) && bounds != null){
                                ArtText artText = ArtDefault.generateText(operator, text.getWord());
                                artText.alignStyle = 5;
                                artText.textBox.set(1, text.getWord());
                                artText.startX = bounds.getX() * photoToWindowX / mmScale;
                                artText.startY = bounds.getY() * photoToWindowY / mmScale / boundsRatio;

                                // portrait photo: size from the per-character diagonal
                                if(editModel.getHeight() * 0.75F > editModel.getWidth()){
                                    // Worked example: a 1000 × 1600 photo counts as portrait
                                    // because 1200 > 1000. A 4-character word in a 200 × 60 box
                                    // gives 50 per character, a diagonal of about 78, and 78 /
                                    // 1600 × 40 ≈ 1.95, raised to the minimum 3 and then 4.5 after
                                    // the extra 1.5. Empty words are skipped above, so the length
                                    // is at least 1.
                                    artText.textSize = Math.min(100.0F, Math.max(3.0F, (float) Math.sqrt(Math.pow(bounds.getW()/origin/text.getWord().length(),2) + Math.pow(bounds.getH(),2))/origin/editModel.getHeight() * scale));
                                    artText.textSize += 1.5F;
                                }else{
                                    // Landscape: a 60 px box in a 1200 px tall photo at scale 40
                                    // gives 2, which the lower bound raises to 3; sizes above 100
                                    // are capped.
                                    artText.textSize = Math.min(100.0F, Math.max(3.0F, bounds.getH()/origin/editModel.getHeight() * scale));
                                }

                                artText.width = bounds.getW() * photoToWindowX / mmScale;
                                artText.height = bounds.getH() * photoToWindowY / mmScale;
                                L.d(String.format(Locale.ENGLISH,
                                        "at.content = %s ,pt = %f , x = %f , y = %f , w = %f , h = %f, origin.w = %d,h = %d , sqrt = %f",
                                        artText.textBox.get(1),artText.textSize,artText.startX,artText.startY,artText.width,artText.height,
                                        bounds.getW(),bounds.getH(), (float) Math.sqrt(Math.pow(bounds.getW(),2) + Math.pow(bounds.getH(),2))
                                )
                                );
                                ArtTextView textView = new ArtTextView(this, artText);
                                artWindow.addView(textView, artText);
                            }
                        }
                        // Layout is requested once after all recognised objects are added, so they
                        // are measured together.
                        artWindow.post(()-> {
                            artWindow.invalidate();
                            artWindow.requestLayout();
                        });
                    }
                }, (e) -> {
                    L.wtf(e);
                    dismissLoading();
                }, () -> {
                    dismissLoading();
                }));
    }

    /**
     * Uploads thumbnail and document as two "fileData" parts; only the document name is
     * URL-encoded. The returned file URL, thumbnail URL and size, with folder, name, size and
     * Excel id from the settings, become a new cloud entry through insertCloudOverwrite. A null
     * response or a code other than 100 at either stage becomes an ApiException; work runs on io
     * and results arrive on the main thread.
     */
    private Observable<BaseResp<DocLabelUploadResp>> uploadDocFile(ArtEditSet set, File localThumbCache, File localFileCache, int folderId) {
        String reqName = "";
        try {
            reqName = URLEncoder.encode(localFileCache.getName(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            L.wtf(e);
            e.printStackTrace();
        }
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(
                        "fileData",
                        localThumbCache.getName(),
                        RequestBody.create(MediaType.parse("image/*"), localThumbCache)
                )
                .addFormDataPart(
                        "fileData",
                        reqName,
                        RequestBody.create(MediaType.parse("multipart/form-data"), localFileCache)
                ).build();
        return ApiInvoker.getInstance().uploadDocFile(requestBody)
                .flatMap((resp) -> {
                    if (resp == null) {
                        throw new ApiException("Request\u51fa\u73b0\u4e86\u672a\u77e5\u9519\u8bef:upload/cloud_file.json", -1);
                    } else if (resp.getCode() != 100) {
                        throw new ApiException(resp.getCode(), resp.getMessage());
                    }
                    UploadDocModel minioResp = resp.getData();
                    UploadDocModel model = new UploadDocModel();
                    model.targetCloudId = folderId;
                    model.ddlName = set.getLabelName();
                    model.ddlWidth = set.getLabelWidth();
                    model.ddlHeight = set.getLabelHeight();
                    model.fileUrl = minioResp.getOrigin();
                    model.thumbUrl = minioResp.getSnap();
                    model.fileByteSize = minioResp.getSize();
                    model.cloudExcelId = set.excelId;
                    return insertCloudOverwrite(set.localContainsVip, model, null);
                })
                .map((resp) -> {
                    if (resp == null) {
                        throw new ApiException(-1, "Request\u51fa\u73b0\u4e86\u672a\u77e5\u9519\u8bef:upload/cloud_file.json");
                    } else if (resp.getCode() != 100) {
                        throw new ApiException(resp.getCode(), resp.getMessage());
                    }
                    return resp;
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                ;
    }

    /**
     * Creates the cloud entry from the model; the VIP flag becomes 1 or 0. A code other than 100
     * shows the server message and then errors, so callers' error handlers hide loading.
     */
    private Observable<BaseResp<DocLabelUploadResp>> insertCloudOverwrite(boolean containsVipData,
                                                                          UploadDocModel model,
                                                                          Integer folderId
    ) {
        return ApiInvoker.getInstance().saveCloudDocWithDir(model.targetCloudId,
                model.ddlName,
                model.fileUrl,
                model.thumbUrl,
                model.ddlWidth,
                model.ddlHeight,
                model.fileByteSize,
                model.cloudExcelId,
                folderId,
                null,
                null,
                null,
                containsVipData ? 1 : 0)
                .map((resp) -> {
                    if (resp == null) {
                        throw new ApiException(-1, "Request\u51fa\u73b0\u4e86\u672a\u77e5\u9519\u8bef:file/label/insert.json");
                    } else if (resp.getCode() != 100) {
                        ToastUtils.show(resp.getMessage());
                        L.d("resp:" + resp.getCode() + ",data:" + resp.getData());
                        throw new ApiException(resp.getCode(), resp.getMessage());
                    }
                    return resp;
                });
    }

    /**
     * Same two-part upload as uploadDocFile, but the returned URLs update the existing entry named
     * by the settings' labelId instead of creating one.
     */
    private Observable<BaseResp<DocCloudUpdateResp>> updateDocFile(boolean containsVipData,
                                                                   ArtEditSet set,
                                                                   File localThumbCache,
                                                                   File localFileCache) {
        String reqName = "";
        try {
            reqName = URLEncoder.encode(localFileCache.getName(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            L.wtf(e);
            e.printStackTrace();
        }
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(
                        "fileData",
                        localThumbCache.getName(),
                        RequestBody.create(MediaType.parse("image/*"), localThumbCache)
                )
                .addFormDataPart(
                        "fileData",
                        reqName,
                        RequestBody.create(MediaType.parse("multipart/form-data"), localFileCache)
                ).build();

        return ApiInvoker.getInstance().uploadDocFile(requestBody)
                .flatMap((resp) -> {
                    if (resp == null) {
                        throw new ApiException("Request\u51fa\u73b0\u4e86\u672a\u77e5\u9519\u8bef:upload/cloud_file.json", -1);
                    } else if (resp.getCode() != 100) {
                        throw new ApiException(resp.getCode(), resp.getMessage());
                    }
                    UploadDocModel minioResp = resp.getData();
                    UploadDocModel model = new UploadDocModel();
                    model.targetLabelId = set.labelId;
                    model.ddlName = set.getLabelName();
                    model.ddlWidth = set.getLabelWidth();
                    model.ddlHeight = set.getLabelHeight();
                    model.fileUrl = minioResp.getOrigin();
                    model.thumbUrl = minioResp.getSnap();
                    model.fileByteSize = minioResp.getSize();
                    model.cloudExcelId = set.excelId;
                    return updateOnCloudExist(containsVipData, model, null);
                })
                .map((resp2) -> {
                    if (resp2 == null) {
                        throw new ApiException(-1, "Request\u51fa\u73b0\u4e86\u672a\u77e5\u9519\u8bef:upload/cloud_file.json");
                    } else if (resp2.getCode() != 100) {
                        throw new ApiException(resp2.getCode(), resp2.getMessage());
                    }
                    return resp2;
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                ;
    }

    /**
     * The stored Excel id is a string and is parsed to an Integer: "42" becomes 42, while null,
     * empty or non-numeric text leaves it null, so the update sends no Excel id.
     */
    private Observable<BaseResp<DocCloudUpdateResp>> updateOnCloudExist(boolean containsVipData,
                                                                        UploadDocModel model,
                                                                        Integer folderId
    ) {
        Integer excelId = null;
        try {
            excelId = Integer.valueOf(model.cloudExcelId);
        } catch (Exception e) {
            L.d(e.getMessage());
        }
        return ApiInvoker.getInstance().updateCloudDoc(model.targetLabelId, model.ddlName,
                model.fileUrl,
                model.thumbUrl,
                model.ddlWidth,
                model.ddlHeight,
                model.fileByteSize,
                excelId,
                containsVipData ? 1 : 0
        );
    }

    /**
     * Also the popup's dismiss listener, so closing the menu by an outside tap clears the static
     * reference too.
     */
    private void dissmissMorePop() {
        if (morePop != null) {
            morePop.dismiss();
            morePop = null;
        }
    }

    /**
     * The step listener is unhooked because the operator is fetched by key rather than owned by
     * this screen; the panel is released only if it was ever built.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dissmissMorePop();
        if (operator != null) operator.setStepChangedListener(null);
        if (panel != null) {
            panel.setOnArtDoubleClickListener(null);
            panel.release();
        }
    }

    /**
     * Called after a successful save: resets the operator through gone(), refreshes the header,
     * whose undo and redo buttons follow the operator, and clears the modified flag.
     */
    private void resetModify(){
        if(operator != null){
            operator.gone();
        }
        refreshTitleBar();
        if(param.getExtraSet() != null){
            param.getExtraSet().setCurrentModify(false);
        }
    }

    /**
     * Prompts to save when the operator has steps to undo or redo, the settings are flagged
     * modified, or the canvas has objects but no cloud id. A new label with one text, never saved,
     * prompts because its labelId is empty. Returns whether the prompt was shown, so callers hold
     * their own action. Confirm clicks the save button; cancel runs the given action or closes the
     * screen.
     */
    private boolean showSavePop(Runnable cancel){
        boolean showSave = operator.canBack() || operator.canNext();
        ArtEditSet set = param.getExtraSet();
        boolean modify = set != null ? set.isCurrentModify() : false;
        boolean emptySetSave = artWindow.getArtChildCount() > 0 && TextUtils.isEmpty(set.labelId);
        showSave = emptySetSave || showSave || modify;
        if(showSave){
            AlertUtil.getInstance().alertNormalGray(this, "\u6e29\u99a8\u63d0\u793a",
                    "\u6807\u7b7e\u672a\u4fdd\u5b58,\u662f\u5426\u4fdd\u5b58\u5f53\u524d\u6807\u7b7e\uff1f", getString(R.string.text_confirm), () -> {
                        // Confirm clicks the save button itself, so the normal save path runs.
                        findViewById(R.id.art_edit_save).performClick();

                    }, getString(R.string.text_cancel), () -> {
                        // Cancel goes on without saving: to the given action, else out of the
                        // editor.
                        if (cancel != null) {
                            cancel.run();
                        } else {
                            finishUI();
                        }
                    });
        }
        return showSave;
    }

    /**
     * Inflated only while no popup exists; its four items are routed to onViewClick like the
     * header buttons, and the popup drops down under the clicked view.
     */
    private void showMorePop(View view) {
        if (morePop == null) {
            View container = getLayoutInflater().inflate(R.layout.pop_art_more,null);
            morePop = new PopupWindow(container, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            morePop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            morePop.setOutsideTouchable(true);
            morePop.setFocusable(true);
            View vCreate = container.findViewById(R.id.art_more_create);
            View vOpen = container.findViewById(R.id.art_more_open);
            View vSaveAs = container.findViewById(R.id.art_more_save_as);
            View vLesson = container.findViewById(R.id.art_more_lesson);
            vCreate.setOnClickListener(this::onViewClick);
            vOpen.setOnClickListener(this::onViewClick);
            vSaveAs.setOnClickListener(this::onViewClick);
            vLesson.setOnClickListener(this::onViewClick);
            morePop.setOnDismissListener(this::dissmissMorePop);
        }
        morePop.showAsDropDown(view,0,0);
    }
}
