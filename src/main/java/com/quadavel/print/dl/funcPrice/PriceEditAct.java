/*
 * Drives a price-label screen that loads one label document and shows it twice. One copy is a
 * screen-width render view the user taps to bind text, barcode and QR elements to named variables.
 * The other is a dot-scaled print view that is snapshotted for saving and printing. A document
 * arrives as a saved cloud model (dcm) or, for a web template, as a temporary model (dcmTemp, id
 * -1); it is downloaded first if it has no local cache path. handleRender and handlePrint then
 * parse it separately and register the variable-capable elements in renderIdList and printIdList
 * under the same parse index. Each value or variable-name edit made on the render side is copied
 * to the print element with the same key when that key exists, so the two maps are always cleared
 * together before a reload.
 */
package com.quadavel.print.dl.funcPrice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.hjq.toast.ToastUtils;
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
import com.quadavel.print.dl.article.pojo.ArtShape;
import com.quadavel.print.dl.article.pojo.ArtText;
import com.quadavel.print.dl.article.view.ArtBarCodeView;
import com.quadavel.print.dl.article.view.ArtImageView;
import com.quadavel.print.dl.article.view.ArtLineView;
import com.quadavel.print.dl.article.view.ArtQrCodeView;
import com.quadavel.print.dl.article.view.ArtShapeView;
import com.quadavel.print.dl.article.view.ArtTextView;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.print.dl.funcArt.ArtEditPanel;
import com.quadavel.print.dl.funcArt.ddl.DocHandleProvider;
import com.quadavel.print.dl.funcDoc.DocPageFrag;
import com.quadavel.print.dl.pojo.DocCloudModel;
import com.quadavel.print.dl.pojo.UploadDocModel;
import com.quadavel.print.dl.pojo.price.ANCCModel;
import com.quadavel.print.dl.pojo.price.RxPriceRenderEvent;
import com.quadavel.print.dl.pojo.resp.DocCloudUpdateResp;
import com.quadavel.print.dl.pojo.resp.DocLabelUploadResp;
import com.quadavel.print.dl.util.BitmapUtil;
import com.quadavel.print.dl.util.SnapShotRunnable;
import com.quadavel.print.dl.web.JsBridge;
import com.quadavel.print.dl.web.WebFullAct;
import com.quadavel.print.dl.widget.recycler.CustomDividerItemDecoration;
import com.quadavel.universal.connector.HCEnum;
import com.quadavel.universal.connector.HardwareConnector;
import com.quadavel.universal.connector.HardwareParamSet;
import com.quadavel.universal.db.GreenDAOManager;
import com.quadavel.universal.dir.DirectoryManager;
import com.quadavel.universal.util.CollectionUtil;
import com.quadavel.universal.util.DensityUtil;
import com.quadavel.universal.util.L;
import com.quadavel.universal.util.RxBusHelper;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseRecyclerViewAdapter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Screen state lives in fields shared by the click handler, the result launchers and the parse
 * callbacks. The current model is dcm, falling back to dcmTemp. The two windows are renderView and
 * printView, and the two parse results are renderSet and printSet. renderIdList and printIdList
 * link render and print elements, and promptIdList links parse indexes to prompt rows.
 */
public class PriceEditAct extends BaseActivity {

    /**
     * The only mode in which afterCreate reads the document extras. It is also the default when
     * EXTRA_MODE is absent, and in this mode a start with neither extra loads nothing and calls
     * finishUI.
     */
    public static final int MODE_CREATE = 1;

    /**
     * Saved cloud label being edited; when null the screen works on dcmTemp, which is why many
     * places pick the model with dcm == null ? dcmTemp : dcm.
     */
    DocCloudModel dcm;
    /**
     * Mode read from EXTRA_MODE in afterCreate.
     */
    int mode;
    @BindView(R.id.price_title)
    TextView title;
    @BindView(R.id.price_sub_title)
    TextView titleDetail;
    /**
     * Overlay shown when the print feature check in VipLimit fails; its pay and close buttons hide
     * it again.
     */
    @BindView(R.id.art_edit_vip_limit)
    View vipLimit;
    /**
     * Panel listing one row per element that has a variable name; inflateDataGroup's row count
     * decides whether it is shown.
     */
    @BindView(R.id.price_prompt_root)
    ViewGroup promptRoot;
    @BindView(R.id.price_prompt_group)
    ViewGroup promptGroup;
    /**
     * Scan-entry button, made visible by inflateDataGroup only when the prompt group has at least
     * one row.
     */
    @BindView(R.id.price_scan_input)
    View scan;
    /**
     * Variable management panel. While it is visible, print, history, variable management,
     * template replace and scan entry show a toast and return, and back press asks for
     * confirmation; a successful save hides it.
     */
    @BindView(R.id.price_manage_root)
    ViewGroup manageRoot;
    @BindView(R.id.price_manage_group)
    ViewGroup manageGroup;

    /**
     * Render-side text, barcode and QR views keyed by their index in the parsed element list,
     * iterated in insertion order. Shapes, lines and images are never put here, so every walk over
     * this map only meets elements that can carry a variable name.
     */
    LinkedTreeMap<Integer, ArtBaseView<? extends ArtDefault.Obj>> renderIdList = new LinkedTreeMap<>();
    /**
     * Print-side copies keyed by the same parse index as renderIdList. A key can be missing while
     * the print parse has not finished, so each lookup is null-checked before an edit is copied
     * over.
     */
    LinkedTreeMap<Integer, ArtBaseView<? extends ArtDefault.Obj>> printIdList = new LinkedTreeMap<>();
    /**
     * Unsaved model built from a web template with id -1 and src 1. It stands in for dcm until an
     * upload returns a real id, after which the upload callback moves it into dcm and clears it.
     */
    DocCloudModel dcmTemp;
    /**
     * Template payload from the starting intent or the web page; it is copied into dcmTemp and
     * cleared right after.
     */
    JsBridge.Doc jbd;

    @BindView(R.id.price_render)
    ViewGroup renderGroup;
    /**
     * Screen-width window the user taps to pick elements; inflateRenderView replaces it for each
     * document.
     */
    ArtWindowView renderView;
    /**
     * Document settings from the render-side parse, used for the subtitle.
     */
    ArtEditSet renderSet;
    DocHandleProvider renderParser;
    @BindView(R.id.price_print)
    ViewGroup printGroup;
    /**
     * Dot-scaled window that is snapshotted for saving and printing; inflatePrintView replaces it
     * for each document.
     */
    ArtWindowView printView;
    /**
     * Document settings from the print-side parse. Save and print read label id, size, columns and
     * cache paths from it, so those actions need handlePrint to have finished.
     */
    ArtEditSet printSet;
    DocHandleProvider printParser;

    /**
     * Activity-result launchers created in onCreate. Each wraps a launcher plus the input intent
     * it is started with, and some callers replace that intent before launching.
     */
    Navigator.LauncherWrapper editLauncher;
    Navigator.LauncherWrapper uploadSelectLauncher;
    Navigator.LauncherWrapper inflateDocLauncher;
    Navigator.LauncherWrapper inflateTemplateLauncher;
    Navigator.LauncherWrapper scanTotalLauncher;
    Navigator.LauncherWrapper vipLauncher;
    Navigator.LauncherWrapper bluetoothDetailLauncher;
    Navigator.LauncherWrapper wifiDetailLauncher;

    @Override
    protected int getLayoutId() {
        return R.layout.act_price_edit;
    }

    /**
     * Registers the result handlers for several screens: the folder picker used on a first upload,
     * the document and web-template pickers used to swap the label, the product scanner, the
     * membership page and the two device-detail screens. Each handler only changes state when its
     * screen returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Folder picker for saving a new label. handleSaveUpload fills printSet.localThumbCache
        // and localFileCache before launching it, and this handler uploads those two files.
        uploadSelectLauncher = Navigator.Doc.toDocFolderAct(this, DocPageFrag.DOC_TYPE_LABEL, result -> {
            if (Activity.RESULT_OK == result.getResultCode()) {
                DocCloudModel dcm = null;
                if (null != result.getData()) {
                    Parcelable extra = result.getData().getParcelableExtra("EXTRA_DATA");
                    if (extra instanceof DocCloudModel) {
                        dcm = (DocCloudModel) extra;
                    }
                }
                // No selection uploads to folder id 0, a picked folder supplies its own id, and
                // picking a document rather than a folder ends the handler without uploading.
                int dirId = 0;
                if (null != dcm) {
                    if (dcm.isDir()) {
                        dirId = dcm.getId();
                    } else {
                        return;
                    }
                }
                // uploadDocFile posts both files and then inserts the label record into the chosen
                // folder; the chain delivers on the main thread, so the view updates below run
                // there.
                mD.add(uploadDocFile(printSet,
                                new File(printSet.localThumbCache),
                                new File(printSet.localFileCache),
                                dirId)
                        .subscribe(resp -> {
                            // The server message is shown for every response; only code 100 with a
                            // result goes on to store the new id.
                            ToastUtils.show(resp.getMessage());
                            if (resp.getCode() == 100) {
                                try {
                                    if (resp.getData().getResult() != null) {
                                        // Storing the new cloud id makes a later save take the
                                        // update path in handleSaveUpload instead of asking for a
                                        // folder again.
                                        printSet.setLabelId("" + resp.getData().getResult().getId());
                                        // A template-based label becomes a normal saved label
                                        // here: dcmTemp gets the real id, moves into dcm and is
                                        // cleared, so later code reads dcm.
                                        if (dcmTemp != null) {
                                            dcmTemp.setId(resp.getData().getResult().getId());
                                            this.dcm = dcmTemp;
                                            this.dcmTemp = null;
                                        }
                                        // Hides the manage panel and rebuilds the prompt rows from
                                        // the variable names just saved.
                                        manageRoot.setVisibility(View.GONE);
                                        int num = inflateDataGroup();
                                        promptRoot.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
                                        // Registers the label for price records; the result is
                                        // ignored and errors are only logged.
                                        mD.add(ApiInvoker.getInstance().setupPriceRecord(printSet.labelId).subscribe(re -> {

                                        }, e -> {
                                            L.wtf(e);
                                        }));
                                    }
                                } catch (Exception e) {
                                    L.wtf(e);
                                }
                            }
                        }, e -> {
                            // Loading is dismissed here as well, because in RxJava the completion
                            // callback does not run after an error; an ApiException carries the
                            // server message that is shown.
                            L.wtf(e);
                            dismissLoading();
                            if (e instanceof ApiException) {
                                ToastUtils.show(((ApiException) e).getMessage());
                            }
                        }, this::dismissLoading));
            }
        });
        // Replaces the current label with a cloud document chosen in the folder screen. Both id
        // maps are cleared first because the views they hold belong to the windows that are about
        // to be rebuilt.
        inflateDocLauncher = Navigator.Doc.toDocFolderAct(this, DocPageFrag.DOC_TYPE_LABEL, result -> {
            if (null == result.getData() || Activity.RESULT_OK != result.getResultCode()) {
                return;
            }
            Intent returnData = result.getData();
            // The picked document becomes dcm, so the runnables below, which choose the model when
            // they run, use it.
            dcm = returnData.getParcelableExtra("EXTRA_DATA");
            renderIdList.clear();
            printIdList.clear();
            // The choice between dcm and dcmTemp is made when the runnable runs, which is after
            // the download when there is one.
            Runnable rRender = () -> handleRender(dcm == null ? dcmTemp : dcm);
            Runnable rPrint = () -> handlePrint(dcm == null ? dcmTemp : dcm);
            title.setText((dcm == null ? dcmTemp : dcm).getName());
            DocCloudModel model = dcm;
            dcmTemp = null;
            jbd = null;
            // Without a local copy both windows are built empty at the label size, the file is
            // downloaded, and both parses run on success; with a local copy the parses start at
            // once.
            if (TextUtils.isEmpty(model.getLocalCacheFilePath())) {
                inflateRenderView(model.getWidth(), model.getHeight(), null);
                inflatePrintView(model.getWidth(), model.getHeight(), null);
                showLoading();
                mD.add(fetchCloudDocForRender(model, rRender, rPrint));
            } else {
                inflateRenderView(model.getWidth(), model.getHeight(), null);
                inflatePrintView(model.getWidth(), model.getHeight(), null);
                rRender.run();
                rPrint.run();
            }

        });
        // Replaces the current label with an industry template chosen on the web page; only a
        // JsBridge.Doc payload is handled, anything else is ignored.
        inflateTemplateLauncher = Navigator.Widget.toWebAct(this, result -> {
            if (null == result.getData() || Activity.RESULT_OK != result.getResultCode()) {
                return;
            }
            Intent returnData = result.getData();
            Object o = returnData.getParcelableExtra("EXTRA_DATA");
            if (o instanceof JsBridge.Doc) {
                jbd = (JsBridge.Doc) o;
                // Builds an unsaved model from the template; manage save later turns this state
                // into labelId "-1", which makes handleSaveUpload go through the folder picker and
                // create a new label.
                dcmTemp = new DocCloudModel();
                dcmTemp.setId(-1);
                dcmTemp.setSrc(1);
                dcmTemp.setVipFunc(jbd.getVipFunc());
                dcmTemp.setName(jbd.getName());
                dcmTemp.setFile(jbd.getFile());
                dcmTemp.setWidth(jbd.getWidth());
                dcmTemp.setHeight(jbd.getHeight());
                // Dropping the saved label makes every later dcm == null check pick this template.
                dcm = null;
                jbd = null;
                renderIdList.clear();
                printIdList.clear();
                Runnable rRender = () -> handleRender(dcmTemp);
                Runnable rPrint = () -> handlePrint(dcmTemp);
                title.setText(dcmTemp.getName());
                DocCloudModel model = dcmTemp;
                // Same load sequence as for a cloud document: download first when no local path is
                // set, otherwise parse both windows straight away.
                if (TextUtils.isEmpty(model.getLocalCacheFilePath())) {
                    inflateRenderView(model.getWidth(), model.getHeight(), null);
                    inflatePrintView(model.getWidth(), model.getHeight(), null);
                    showLoading();
                    mD.add(fetchCloudDocForRender(model, rRender, rPrint));
                } else {
                    inflateRenderView(model.getWidth(), model.getHeight(), null);
                    inflatePrintView(model.getWidth(), model.getHeight(), null);
                    rRender.run();
                    rPrint.run();
                }
            }
        });
        // Receives a scanned code and fills every variable element whose name matches a field of
        // the product looked up for that code.
        scanTotalLauncher = Navigator.Inflate.toInflateScanAct(this, 1, result -> {
            if (Activity.RESULT_OK != result.getResultCode() || null == result.getData()) {
                return;
            }
            Intent returnData = result.getData();
            String loadData = returnData.getStringExtra("EXTRA_DATA");
            if (TextUtils.isEmpty(loadData)) {
                return;
            }
            showLoading();
            // The server lookup returns the product as a JSON string in the result field, parsed
            // below.
            mD.add(ApiInvoker.getInstance().fetchPriceScanInfo(loadData)
                    .subscribe(resp -> {
                        if (resp.getCode() == 100 && resp.getData() != null) {
                            dismissLoading();
                            // An empty result means no product data; the server's message is shown
                            // and no element changes.
                            if (TextUtils.isEmpty(resp.getData().getResult())) {
                                ToastUtils.show(resp.getData().getMsg());
                                return;
                            }
                            // Gson builds the product model and createLocalProductMap turns it
                            // into a map from variable name to value, so a key hit below means an
                            // element's promptName matches a product field.
                            ANCCModel productInfo = new Gson().fromJson(resp.getData().getResult(), ANCCModel.class);
                            Map<String, String> pdtMap = productInfo.createLocalProductMap(PriceEditAct.this);
                            String target;
                            // Walks every render element in insertion order. For example, an
                            // element whose promptName maps to a non-empty value gets that value
                            // as textBox entry 1 on both the render and print copies; a name with
                            // no value leaves both unchanged.
                            for (Map.Entry<Integer, ArtBaseView<? extends ArtDefault.Obj>> entry : renderIdList.entrySet()) {
                                Integer targetId = entry.getKey();
                                ArtBaseView<? extends ArtDefault.Obj> view = entry.getValue();
                                // Views no longer attached to the window, or with no data, are
                                // skipped.
                                if (view != null && view.isAttachedToWindow() && view.getArtData() != null) {
                                    // target is reset for each element so the prompt row below is
                                    // only rewritten with this element's own value.
                                    target = null;
                                    if (view instanceof ArtTextView) {
                                        ArtText artData = (ArtText) view.getArtData();
                                        if (!TextUtils.isEmpty(artData.promptName)) {
                                            target = pdtMap.get(artData.promptName);
                                            if (!TextUtils.isEmpty(target)) {
                                                // textBox entry 1 holds the element's content; the
                                                // prompt and manage rows read the same entry.
                                                artData.textBox.set(1, target);
                                                if (printIdList.get(targetId) != null) {
                                                    ArtBaseView<? extends ArtDefault.Obj> obj = printIdList.get(targetId);
                                                    ArtText printData = (ArtText) obj.getArtData();
                                                    printData.textBox.set(1, target);
                                                    // The print copy is redrawn through printView's
                                                    // message queue, after the data change has been
                                                    // made.
                                                    printView.post(() -> {
                                                        obj.invalidate();
                                                        obj.beforeRequestLayout();
                                                        obj.requestLayout();
                                                    });
                                                }
                                            }
                                        }
                                    } else if (view instanceof ArtBarCodeView) {
                                        ArtBarCode artData = (ArtBarCode) view.getArtData();
                                        if (!TextUtils.isEmpty(artData.promptName)) {
                                            target = pdtMap.get(artData.promptName);
                                            if (!TextUtils.isEmpty(target)) {
                                                artData.textBox.set(1, target);
                                                if (printIdList.get(targetId) != null) {
                                                    ArtBaseView<? extends ArtDefault.Obj> obj = printIdList.get(targetId);
                                                    ArtBarCode printData = (ArtBarCode) obj.getArtData();
                                                    printData.textBox.set(1, target);
                                                    printView.post(() -> {
                                                        obj.invalidate();
                                                        obj.beforeRequestLayout();
                                                        obj.requestLayout();
                                                    });
                                                }
                                            }
                                        }
                                    } else if (view instanceof ArtQrCodeView) {
                                        ArtQrCode artData = (ArtQrCode) view.getArtData();
                                        if (!TextUtils.isEmpty(artData.promptName)) {
                                            target = pdtMap.get(artData.promptName);
                                            if (!TextUtils.isEmpty(target)) {
                                                artData.textBox.set(1, target);
                                                if (printIdList.get(targetId) != null) {
                                                    ArtBaseView<? extends ArtDefault.Obj> obj = printIdList.get(targetId);
                                                    ArtQrCode printData = (ArtQrCode) obj.getArtData();
                                                    printData.textBox.set(1, target);
                                                    printView.post(() -> {
                                                        obj.invalidate();
                                                        obj.beforeRequestLayout();
                                                        obj.requestLayout();
                                                    });
                                                }
                                            }
                                        }
                                    }
                                    // promptIdList maps the same parse index to its prompt row, so
                                    // the row text follows the new value; the row is only
                                    // rewritten on a non-empty match.
                                    View v = promptIdList.get(targetId);
                                    TextView promptV = null;
                                    if (v != null) {
                                        promptV = v.findViewById(R.id.item_price_prompt_content);
                                    }
                                    if (promptV != null) {
                                        if (!TextUtils.isEmpty(target)) {
                                            promptV.setText(target);
                                        }
                                    }
                                    // The render view is redrawn for each visited element, whether
                                    // or not it matched.
                                    renderView.post(() -> {
                                        view.invalidate();
                                        view.beforeRequestLayout();
                                        view.requestLayout();
                                    });
                                }
                            }
                        } else {
                            // Any code other than 100, or a missing data block, only shows the
                            // server message.
                            dismissLoading();
                            ToastUtils.show(resp.getMessage());
                        }
                    }, e -> {
                        L.wtf(e);
                        dismissLoading();
                    }, this::dismissLoading));

        });
        // Runs whenever the membership page returns, whatever its result, and refreshes the cached
        // VIP info so the print button's feature check sees a new membership.
        vipLauncher = Navigator.Widget.toWebAct(this, result -> {
            mD.add(ApiInvoker.getInstance().fetchCloudVipPart().subscribe(resp -> {
                if (resp.getCode() == 100 && resp.getData() != null && resp.getData().getVipInfo() != null) {
                    App.getInstance().getVipLimit().setVipInfo(resp.getData().getVipInfo());
                }
            }, e -> {
                L.wtf(e);
            }));
        });
        // The device-detail results are not used; these launchers only open the screens from the
        // settings button.
        bluetoothDetailLauncher = Navigator.Device.toDeviceDetailAct(this, HCEnum.PORT_BLE, result -> {

        });
        wifiDetailLauncher = Navigator.Device.toDeviceDetailAct(this, HCEnum.PORT_WIFI, result -> {

        });
    }

    /**
     * Loads the document named by the starting intent. In create mode EXTRA_DATA is a saved cloud
     * model and EXTRA_DATA2 a web template.
     */
    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        // Clears prompt rows left from any earlier load before anything is rebuilt.
        promptIdList.clear();
        promptGroup.removeAllViews();
        Intent it = getIntent();
        mode = it.getIntExtra("EXTRA_MODE", MODE_CREATE);
        if (mode == MODE_CREATE) {
            dcm = getIntent().getParcelableExtra("EXTRA_DATA");
            jbd = getIntent().getParcelableExtra("EXTRA_DATA2");
        }
        if ((mode == MODE_CREATE) && (dcm == null) && (jbd == null)) {
            finishUI();
            return;
        }
        // A template alone is turned into the temporary model; when both extras are given the
        // saved model is used and the template is left aside.
        if ((null == dcm) && (null != jbd)) {
            dcmTemp = new DocCloudModel();
            dcmTemp.setId(-1);
            dcmTemp.setSrc(1);
            dcmTemp.setVipFunc(jbd.getVipFunc());
            dcmTemp.setName(jbd.getName());
            dcmTemp.setFile(jbd.getFile());
            dcmTemp.setWidth(jbd.getWidth());
            dcmTemp.setHeight(jbd.getHeight());
            jbd = null;
        }
        // The variable names offered by the picker come from a string-array resource loaded once
        // here.
        promptList = Arrays.asList(getResources().getStringArray(R.array.prompt_array));
        renderIdList.clear();
        printIdList.clear();
        Runnable rRender = () -> handleRender(dcm == null ? dcmTemp : dcm);
        Runnable rPrint = () -> handlePrint(dcm == null ? dcmTemp : dcm);
        // The title shows the model name now; handleRender sets it again after parsing.
        title.setText((dcm == null ? dcmTemp : dcm).getName());
        DocCloudModel model = dcm == null ? dcmTemp : dcm;
        // Both windows are sized from the model's label dimensions before any element is added, so
        // each parse can read its window's mm scale.
        if (TextUtils.isEmpty(model.getLocalCacheFilePath())) {
            inflateRenderView(model.getWidth(), model.getHeight(), null);
            inflatePrintView(model.getWidth(), model.getHeight(), null);
            showLoading();
            mD.add(fetchCloudDocForRender(model, rRender, rPrint));
        } else {
            inflateRenderView(model.getWidth(), model.getHeight(), null);
            inflatePrintView(model.getWidth(), model.getHeight(), null);
            rRender.run();
            rPrint.run();
        }
    }

    /**
     * Print job object reused across prints; each print sets size, rotation, offsets, columns,
     * copies and bitmap before sending it.
     */
    HCEnum.PrintingMsg msg = new HCEnum.PrintingMsg();

    /**
     * Dispatches every bound click. Actions that change or leave the label check the manage panel
     * first and refuse while it is open.
     */
    @OnClick(value = {R.id.iv_back, R.id.price_setting, R.id.price_render_mask, R.id.price_manage_root,
            R.id.price_edit, R.id.price_prompt_manage, R.id.price_manage_cancel, R.id.price_manage_save,
            R.id.price_template_replace, R.id.price_history, R.id.price_database, R.id.price_scan_input,
            R.id.price_data_print, R.id.art_edit_vip_limit, R.id.art_edit_vip_limit_pay,
            R.id.art_edit_vip_limit_close})
    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finishUI();
                break;
            case R.id.price_data_print:
                // Printing is blocked while the manage panel is open.
                if (manageRoot.getVisibility() == View.VISIBLE) {
                    ToastUtils.show("管理变量后需要保存后才可以进行操作");
                    return;
                }
                // Feature gate: when VipLimit rejects this function key, the limit overlay is
                // shown instead of printing.
                if (!App.getInstance().getVipLimit().queryFunctionValidate("app_func_15")) {
                    vipLimit.setVisibility(View.VISIBLE);
                    return;
                }
                // Without a connected printer a toast is shown and the device list is opened
                // instead.
                if (!HardwareConnector.getInstance().isConnected()) {
                    ToastUtils.show(getString(R.string.hc_not_conn2));
                    Navigator.Device.toDeviceRecordAct(this, false);
                    return;
                }
                // For a saved label the current print elements are also saved to the cloud: deep
                // copies of each element's data are collected, and the snapshot for that save is
                // requested with a 500 ms delay.
                if (dcm != null) {
                    App.getInstance().getRefreshLimit().docRefresh = true;
                    List<ArtDefault.Obj> datas = new ArrayList<>();
                    for (int i = 0; i < printView.getChildCount(); i++) {
                        View item = printView.getChildAt(i);
                        if (item instanceof ArtBaseView) {
                            ArtBaseView<? extends ArtDefault.Obj> abv = (ArtBaseView<? extends ArtDefault.Obj>) item;
                            if (abv.getArtData() != null) {
                                datas.add(abv.getArtData().deepCopy());
                            }
                        }
                    }
                    // A print view with no element data shows a toast and neither saves nor
                    // prints.
                    if (CollectionUtil.isNullOrEmpty(datas)) {
                        ToastUtils.show(R.string.text_cancel);
                        return;
                    }
                    // The settings take dcm's id and VIP flag, so handleSaveUpload updates the
                    // existing cloud label rather than asking for a folder.
                    printSet.labelId = "" + dcm.getId();
                    printSet.localContainsVip = dcm.isVipFunc();
                    printView.createSnapShot(new SnapShotRunnable() {
                        @Override
                        public void run() {
                            L.d("thumb = " + getFilePathThumb());
                            handleSaveUpload(getFilePathThumb(), (ArrayList<ArtDefault.Obj>) datas, printSet);
                            dismissLoading();
                        }
                    }, 500);
                }
                // The print snapshot itself is requested with delay 0, independent of the save
                // snapshot above.
                showLoading();
                printView.createSnapShot(new SnapShotRunnable() {
                    @Override
                    public void run() {
                        // Label size in millimetres from the print-side settings, with rotation 0.
                        msg.widthMM = printSet.getLabelWidth();
                        msg.heightMM = printSet.getLabelHeight();
                        msg.rotate = 0;
                        // set is loaded in onResume only when a printer was connected; without it
                        // the page is sent with no offset.
                        if (set == null) {
                            msg.dotX = 0;
                            msg.dotY = 0;
                        } else {
                            // Offsets are converted with the printer's dots per millimetre, 8 if
                            // the lookup fails. For example, X index 12 and Y index 7 with 8 dots
                            // give dotX 16 and dotY -24.
                            int editBoardDot = 8;
                            if (HardwareConnector.getInstance().isConnected()) {
                                try {
                                    editBoardDot = HardwareConnector.getInstance().getPrinterContext().param.getDot();
                                } catch (Exception e) {
                                    L.wtf(e);
                                }
                            }
                            // 偏移索引以 10 为零点，换算成打印点数
                            int dotX = (set.getOffsetDotXIndex() - 10) * editBoardDot;
                            int dotY = (set.getOffsetDotYIndex() - 10) * editBoardDot;
                            msg.dotX = dotX;
                            msg.dotY = dotY;
                        }
                        // Columns come from the parsed document, and one copy is sent.
                        msg.columns = printSet.getLabelColumns();
                        msg.copies = 1;
                        // The page image is the print-view snapshot read back from its thumbnail
                        // file.
                        msg.bigSingle = BitmapFactory.decodeFile(getFilePathThumb());
                        if (msg.rotate != 0) {
                            msg.bigSingle = BitmapUtil.rotateBitmap(msg.bigSingle, msg.rotate);
                        }
                        // sendPage hands the page to the connected printer. Loading is then
                        // dismissed, and the print is recorded with the label id, printer name,
                        // size and count 1; the record's result is only logged.
                        HardwareConnector.getInstance().sendPage(msg);
                        dismissLoading();
                        String hardwareName = HardwareConnector.getInstance().getHardwareName();
                        mD.add(ApiInvoker.getInstance().recordAnalysisPricePrint(printSet.labelId,
                                        hardwareName,
                                        printSet.getLabelWidth(), printSet.getLabelHeight(),
                                        1)
                                .subscribe(re -> {
                                    L.d("打印埋点");
                                }, e -> {
                                    L.wtf(e);
                                }));
                    }
                }, 0);
                break;
            // Both the edit and database buttons only show an informational dialog whose buttons
            // do nothing.
            case R.id.price_edit:
                AlertUtil.getInstance().alertNormalGray(PriceEditAct.this, "温馨提示",
                        "后续更新，敬请期待", getString(R.string.text_confirm), () -> {
                        }, getString(R.string.text_cancel), () -> {
                        });
                break;
            case R.id.price_database:
                AlertUtil.getInstance().alertNormalGray(PriceEditAct.this, "温馨提示",
                        "后续更新，敬请期待", getString(R.string.text_confirm), null, getString(R.string.text_cancel), null);
                break;
            // Opens the price history screen when the manage panel is closed.
            case R.id.price_history:
                if (manageRoot.getVisibility() == View.VISIBLE) {
                    ToastUtils.show("管理变量后需要保存后才可以进行操作");
                    return;
                }
                Navigator.Price.toPriceHistoryAct(this);
                break;
            // Opens the manage panel only if at least one element has a variable name;
            // inflateManageGroup returns that row count.
            case R.id.price_prompt_manage:
                if (manageRoot.getVisibility() == View.VISIBLE) {
                    ToastUtils.show("管理变量后需要保存后才可以进行操作");
                    return;
                }
                int num = inflateManageGroup();
                if (num == 0) {
                    ToastUtils.show("点击单项添加变量后进行管理");
                    return;
                }
                manageRoot.setVisibility(View.VISIBLE);
                break;
            // Saves variable edits. The print elements' data is collected and the label id for the
            // save path is set. The print view is then snapshotted after 500 ms, and everything
            // goes to handleSaveUpload.
            case R.id.price_manage_save:
                App.getInstance().getRefreshLimit().docRefresh = true;
                List<ArtDefault.Obj> datas = new ArrayList<>();
                for (int i = 0; i < printView.getChildCount(); i++) {
                    View item = printView.getChildAt(i);
                    if (item instanceof ArtBaseView) {
                        ArtBaseView<? extends ArtDefault.Obj> abv = (ArtBaseView<? extends ArtDefault.Obj>) item;
                        if (abv.getArtData() != null) {
                            datas.add(abv.getArtData().deepCopy());
                        }
                    }
                }
                if (CollectionUtil.isNullOrEmpty(datas)) {
                    ToastUtils.show(R.string.text_cancel);
                    return;
                }
                // A saved label keeps its cloud id, so the save updates it; a template gets "-1",
                // which makes handleSaveUpload ask for a folder. With neither model, the labelId
                // set by handlePrint stays and no loading is shown.
                if (dcm != null) {
                    dcmTemp = null;
                    showLoading();
                    printSet.labelId = "" + dcm.getId();
                    printSet.localContainsVip = dcm.isVipFunc();
                } else if (dcmTemp != null) {
                    jbd = null;
                    showLoading();
                    printSet.labelId = "-1";
                    printSet.localContainsVip = dcmTemp.isVipFunc();
                }
                printView.createSnapShot(new SnapShotRunnable() {
                    @Override
                    public void run() {
                        L.d("thumb = " + getFilePathThumb());
                        handleSaveUpload(getFilePathThumb(), (ArrayList<ArtDefault.Obj>) datas, printSet);
                        dismissLoading();
                    }
                }, 500);
                break;
            // Bluetooth (SPP or BLE) and Wi-Fi connections each open their own detail screen with
            // the printer's MAC address; any other connected kind does nothing.
            case R.id.price_setting:
                if (!HardwareConnector.getInstance().isConnected()) {
                    ToastUtils.show(getString(R.string.hc_not_conn2));
                    Navigator.Device.toDeviceRecordAct(this, false);
                    return;
                }
                if (HardwareConnector.getInstance().isSPPConnected() || HardwareConnector.getInstance().isBLEConnected()) {
                    bluetoothDetailLauncher.launcher.launch(bluetoothDetailLauncher.input.putExtra("EXTRA_DATA", HardwareConnector.getInstance().getHardwareMacAddr()));
                } else if (HardwareConnector.getInstance().isWifiConnected()) {
                    wifiDetailLauncher.launcher.launch(wifiDetailLauncher.input.putExtra("EXTRA_DATA", HardwareConnector.getInstance().getHardwareMacAddr()));
                }
                break;
            // Offers two sources for a replacement label: a cloud document through
            // inflateDocLauncher, or the industry-template web page, whose intent is rebuilt on
            // each launch with the current query parameters.
            case R.id.price_template_replace:
                if (manageRoot.getVisibility() == View.VISIBLE) {
                    ToastUtils.show("管理变量后需要保存后才可以进行操作");
                    return;
                }
                showImportPop(() -> {
                    inflateDocLauncher.launcher.launch(inflateDocLauncher.input);
                }, () -> {
                    inflateTemplateLauncher.launcher.launch(inflateTemplateLauncher.input = new Intent(this, WebFullAct.class)
                            .putExtra("EXTRA_DATA", JsBridge.combineHost("mateapp/#/industry-template") + JsBridge.combineQueryParams(true, true)));
                });
                break;
            // Scan entry needs visible prompt rows. Both id maps are handed to
            // App.setPriceDataList before the scanner opens, and onDestroy resets them to null.
            case R.id.price_scan_input:
                if (manageRoot.getVisibility() == View.VISIBLE) {
                    ToastUtils.show("管理变量后需要保存后才可以进行操作");
                    return;
                }
                if (promptRoot.getVisibility() != View.VISIBLE || promptGroup.getChildCount() <= 0) {
                    ToastUtils.show("点击单项添加变量后进行扫码录入");
                    return;
                }
                App.getInstance().setPriceDataList(renderIdList, printIdList);
                scanTotalLauncher.launcher.launch(scanTotalLauncher.input);
                break;
            case R.id.art_edit_vip_limit_close:
                vipLimit.setVisibility(View.GONE);
                break;
            // Hides the overlay and opens the membership page; vipLauncher refreshes VIP info when
            // the page returns.
            case R.id.art_edit_vip_limit_pay:
                vipLimit.setVisibility(View.GONE);
                vipLauncher.launcher.launch(vipLauncher.input = new Intent(this, WebFullAct.class)
                        .putExtra("EXTRA_DATA", JsBridge.combineHost("mateapp/#/member")
                                + JsBridge.combineQueryParams(true, true)));
                break;
            default:
                break;
        }
    }

    /**
     * With the manage panel open, leaving needs confirmation in a dialog; only confirm calls the
     * default back handling, and cancel keeps the screen.
     */
    @Override
    public void onBackPressed() {
        if (manageRoot.getVisibility() == View.VISIBLE) {
            AlertUtil.getInstance().alertNormalGray(PriceEditAct.this, "温馨提示",
                    "放弃编辑并退出价签打印功能？", getString(R.string.text_confirm), () -> {
                        super.onBackPressed();
                    }, getString(R.string.text_cancel), () -> {
                    });
            return;
        }
        super.onBackPressed();
    }

    /**
     * Shows a bottom sheet with close, cloud-import and industry-import buttons. Each import
     * button dismisses the sheet before running its runnable; a null runnable just dismisses.
     */
    private void showImportPop(Runnable cloudTemplate, Runnable platformTemplate) {
        // 创建ButtonSheetDialog
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetDialog);
        // 从布局文件中加载视图
        View sheetView = LayoutInflater.from(this).inflate(R.layout.bottom_layout_common_template, null);
        // 设置视图的大小
        sheetView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 初始化按钮并设置点击监听器
        ImageView cancelButton = sheetView.findViewById(R.id.iv_close);
        LinearLayout importCloudButton = sheetView.findViewById(R.id.ll_cloud_import);
        LinearLayout importIndustryButton = sheetView.findViewById(R.id.ll_industry_import);
        // 关闭按钮的点击事件
        cancelButton.setOnClickListener(v -> {
            // 关闭ButtonSheetDialog
            bottomSheetDialog.dismiss();
        });
        importCloudButton.setOnClickListener(v -> {
            bottomSheetDialog.dismiss();
            if (cloudTemplate != null) {
                cloudTemplate.run();
            }
        });
        importIndustryButton.setOnClickListener(v -> {
            bottomSheetDialog.dismiss();
            if (platformTemplate != null) {
                platformTemplate.run();
            }
        });
        // 设置视图到ButtonSheetDialog
        bottomSheetDialog.setContentView(sheetView);

        // 显示ButtonSheetDialog
        bottomSheetDialog.show();
    }

    /**
     * Replaces the print window with a new one sized in printer dots. Width and height are the
     * label size times dots per millimetre plus the ruler padding on both sides; for example a 40
     * x 30 label at 8 dots gives 320 x 240 plus padding.
     */
    private void inflatePrintView(int labelWidth, int labelHeight, ArrayList<ArtDefault.Obj> datas) {
        int paddingLeft = getResources().getDimensionPixelSize(R.dimen.art_ruler_padding_left);
        int paddingTop = getResources().getDimensionPixelSize(R.dimen.art_ruler_padding_top);
        printGroup.removeAllViews();
        printView = (ArtWindowView) getLayoutInflater().inflate(R.layout.include_art_edit, printGroup, false);
        printView.setPreviewPrint(true);
        printView.setPreviewRenderClip(true);
        // 8 is used when no printer is connected or the parameter lookup throws.
        int editBoardDot = 8;
        try {
            if (HardwareConnector.getInstance().isConnected()) {
                editBoardDot = HardwareConnector.getInstance().getPrinterContext().param.getDot();
            }
        } catch (Exception e) {
            L.wtf(e);
        }
        int printWidth = labelWidth * editBoardDot;
        int printHeight = labelHeight * editBoardDot;
        ViewGroup.LayoutParams lp = printView.getLayoutParams();
        lp.width = printWidth + 2 * paddingLeft;
        lp.height = printHeight + 2 * paddingTop;
        printView.setLayoutParams(lp);
        printView.setDesignSize(labelWidth, labelHeight);
        printGroup.addView(printView, 0);
        // With element data the views are added 200 ms later; every call in this file passes null
        // and adds elements through handlePrint instead.
        if (!CollectionUtil.isNullOrEmpty(datas)) {
            printView.postDelayed(() -> {
                for (int i = 0; i < datas.size(); i++) {
                    ArtDefault.Obj data = datas.get(i);
                    ArtBaseView<?> artBaseView = null;
                    // Each data type gets its matching view class; data of any other type is
                    // skipped.
                    if (data instanceof ArtText) {
                        artBaseView = new ArtTextView(PriceEditAct.this, (ArtText) data);
                        printView.addView(artBaseView, data);
                    } else if (data instanceof ArtBarCode) {
                        artBaseView = new ArtBarCodeView(PriceEditAct.this, (ArtBarCode) data);
                        printView.addView(artBaseView, data);
                    } else if (data instanceof ArtQrCode) {
                        artBaseView = new ArtQrCodeView(PriceEditAct.this, (ArtQrCode) data);
                        printView.addView(artBaseView, data);
                    } else if (data instanceof ArtShape) {
                        artBaseView = new ArtShapeView(PriceEditAct.this, (ArtShape) data);
                        printView.addView(artBaseView, data);
                    } else if (data instanceof ArtLine) {
                        artBaseView = new ArtLineView(PriceEditAct.this, (ArtLine) data);
                        printView.addView(artBaseView, data);
                    } else if (data instanceof ArtImage) {
                        artBaseView = new ArtImageView(PriceEditAct.this, (ArtImage) data);
                        printView.addView(artBaseView, data);
                    }
                }
            }, 200);
        }
    }

    /**
     * Replaces the render window with one as wide as the screen and as tall as the label's
     * width-to-height ratio requires.
     */
    private void inflateRenderView(int labelWidth, int labelHeight, ArrayList<ArtDefault.Obj> datas) {
        int paddingLeft = getResources().getDimensionPixelSize(R.dimen.art_ruler_padding_left);
        int paddingTop = getResources().getDimensionPixelSize(R.dimen.art_ruler_padding_top);
        renderGroup.removeAllViews();
        renderView = (ArtWindowView) getLayoutInflater().inflate(R.layout.include_art_edit, renderGroup, false);
        renderView.setPreviewRenderClip(true);
        renderView.setScene(3);
        try {
            if (HardwareConnector.getInstance().isConnected()) {
                HardwareConnector.getInstance().getPrinterContext().param.getDot();
            }
        } catch (Exception e) {
            L.wtf(e);
        }
        // 按标签宽高比铺满屏幕宽度
        ViewGroup.LayoutParams lp = renderView.getLayoutParams();
        lp.width = DensityUtil.getScreenWidth(App.getInstance());
        // Example: a 1080 px screen with 20 px side padding leaves 1040 px; a 40 x 30 label gives
        // a scale of 1.33 and 780 px, plus the top padding once. A label height of 0 makes the
        // scale infinite and the content height 0.
        float renderWidth = lp.width - 2 * paddingLeft;
        float scale = 1f * labelWidth / labelHeight;
        float renderHeight = renderWidth / scale;
        lp.height = (int) renderHeight + paddingTop;
        renderView.setLayoutParams(lp);
        renderView.setDesignSize(labelWidth, labelHeight);
        renderGroup.addView(renderView, 0);
        // Same deferred add as inflatePrintView; all callers here pass null, so elements come from
        // handleRender.
        if (!CollectionUtil.isNullOrEmpty(datas)) {
            renderView.postDelayed(() -> {
                for (int i = 0; i < datas.size(); i++) {
                    ArtDefault.Obj data = datas.get(i);
                    ArtBaseView<?> artBaseView = null;
                    if (data instanceof ArtText) {
                        artBaseView = new ArtTextView(PriceEditAct.this, (ArtText) data);
                        renderView.addView(artBaseView, data);
                    } else if (data instanceof ArtBarCode) {
                        artBaseView = new ArtBarCodeView(PriceEditAct.this, (ArtBarCode) data);
                        renderView.addView(artBaseView, data);
                    } else if (data instanceof ArtQrCode) {
                        artBaseView = new ArtQrCodeView(PriceEditAct.this, (ArtQrCode) data);
                        renderView.addView(artBaseView, data);
                    } else if (data instanceof ArtShape) {
                        artBaseView = new ArtShapeView(PriceEditAct.this, (ArtShape) data);
                        renderView.addView(artBaseView, data);
                    } else if (data instanceof ArtLine) {
                        artBaseView = new ArtLineView(PriceEditAct.this, (ArtLine) data);
                        renderView.addView(artBaseView, data);
                    } else if (data instanceof ArtImage) {
                        artBaseView = new ArtImageView(PriceEditAct.this, (ArtImage) data);
                        renderView.addView(artBaseView, data);
                    }
                }
            }, 200);
        }
    }

    /**
     * Hardware parameters of the connected printer, loaded in onResume; null means prints are sent
     * with no offset.
     */
    HardwareParamSet set;

    /**
     * Reloads the parameters on every resume, keyed by the connected printer's MAC address, and
     * clears them when nothing is connected.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (HardwareConnector.getInstance().isConnected()) {
            set = GreenDAOManager.getInstance().getHardwareParamSet(HardwareConnector.getInstance().getHardwareMacAddr());
        } else {
            set = null;
        }
    }

    /**
     * Downloads the model's file into the user's document folder, checks it, stores its path on
     * the model and runs both parse runnables on the main thread.
     */
    private Disposable fetchCloudDocForRender(DocCloudModel model, Runnable allRunner, Runnable printRunner) {
        // The local name is the model name plus the text after the last dot of the file address.
        // For example, name Shelf and file .../x.lby give Shelf.lby, while an address with no dot
        // uses the whole address as the extension.
        String fullCreateFileName = String.format("%s.%s",
                model.getName(), model.getFile().substring(model.getFile().lastIndexOf(".") + 1));
        File docFile = DirectoryManager.getInstance().createDocFile(PriceEditAct.this,
                LoginManager.getInstance().getCreateFileUserId(), fullCreateFileName);
        File temp = docFile;
        return ApiInvoker.getInstance()
                .reqDownUpgrade(model.getFile())
                .flatMap(body -> Observable.just(DirectoryManager.saveFile(body, temp, null)))
                .flatMap(isDown -> {
                    // A failed save, a missing file or an empty file all end as ApiException, so
                    // the error branch only logs and hides loading and neither runnable runs.
                    if (!isDown) {
                        throw new ApiException(getString(R.string.text_cancel), -1);
                    } else {
                        if (!temp.exists()) {
                            throw new ApiException(getString(R.string.text_cancel), -1);
                        } else if (temp.length() <= 0L) {
                            throw new ApiException(getString(R.string.text_cancel), -1);
                        } else {
                            return Observable.just(temp);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> {
                    // The path is set before the runnables run because handleRender and
                    // handlePrint parse the file at that path.
                    model.setLocalCacheFilePath(file.getAbsolutePath());
                    model.getDbFile();
                    if (allRunner != null) {
                        // Render runnable first, then print runnable; each schedules its own work
                        // on its window.
                        allRunner.run();
                    }
                    if (printRunner != null) {
                        printRunner.run();
                    }
                }, e -> {
                    L.wtf(e);
                    dismissLoading();
                });
    }

    /**
     * Parses the local file for the print window and adds each element as a non-draggable view.
     * Work starts 200 ms later, reading the window's mm scale for the parser; the parse runs on an
     * IO thread and the views are built on the main thread.
     */
    private void handlePrint(DocCloudModel dcm) {
        printView.postDelayed(() -> {
            Float mmScale = printView.getMMScale();
            showLoading();
            // RxJava 2's just does not accept null, so the model must have a local cache path by
            // this point.
            mD.add(Observable.just(dcm.getLocalCacheFilePath())
                    .subscribeOn(Schedulers.io())
                    .map(filePath -> {
                        printParser = new DocHandleProvider.Builder(PriceEditAct.this)
                                .scale(mmScale)
                                .build();
                        return printParser.parseDoc(new File(filePath));
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(re -> {
                        // The document's own settings are overridden with the model's name, id,
                        // source and size, so save and print use the cloud values.
                        re.docSet.labelName = dcm.getName();
                        re.docSet.labelId = "" + dcm.getId();
                        re.docSet.platform = dcm.getSrc();
                        re.docSet.labelWidth = dcm.getWidth();
                        re.docSet.labelHeight = dcm.getHeight();
                        printSet = re.docSet;
                        // Each element gets a fresh id from the operator named for this scene and
                        // is marked as preview.
                        LinkedStepOperator operator = LinkedStepOperator.getInstance("SCENE_INFLATE_PRINT");
                        if (!CollectionUtil.isNullOrEmpty(re.dataList)) {
                            for (int i = 0; i < re.dataList.size(); i++) {
                                ArtDefault.Obj obj = re.dataList.get(i);
                                obj.linkedTransationId = operator.getGenerateId();
                                obj.isPreview = true;
                                if (obj instanceof ArtText) {
                                    ArtText textObj = (ArtText) obj;
                                    // Type 2 becomes type 1 showing its stepValue when one is set;
                                    // type 3 becomes type 1 with its content kept. The same
                                    // conversion runs in handleRender.
                                    if (textObj.type == 2) {
                                        textObj.type = 1;
                                        if (!TextUtils.isEmpty(textObj.stepValue)) {
                                            textObj.textBox.set(1, textObj.stepValue);
                                        }
                                    } else if (textObj.type == 3) {
                                        textObj.type = 1;
                                    }
                                    ArtTextView artTextView = new ArtTextView(PriceEditAct.this, textObj);
                                    artTextView.setDraggable(false);
                                    // Registered under parse index i, the same key handleRender
                                    // gives the matching render element.
                                    printIdList.put(i, artTextView);
                                    printView.addView(artTextView, textObj);
                                } else if (obj instanceof ArtBarCode) {
                                    ArtBarCode barcodeObj = (ArtBarCode) obj;
                                    if (barcodeObj.type == 2) {
                                        barcodeObj.type = 1;
                                        if (!TextUtils.isEmpty(barcodeObj.stepValue)) {
                                            barcodeObj.textBox.set(1, barcodeObj.stepValue);
                                        }
                                    } else if (barcodeObj.type == 3) {
                                        barcodeObj.type = 1;
                                    }
                                    ArtBarCodeView artBarCodeView = new ArtBarCodeView(PriceEditAct.this, barcodeObj);
                                    artBarCodeView.setDraggable(false);
                                    printIdList.put(i, artBarCodeView);
                                    printView.addView(artBarCodeView, barcodeObj);
                                } else if (obj instanceof ArtQrCode) {
                                    ArtQrCode qrcodeObj = (ArtQrCode) obj;
                                    if (qrcodeObj.type == 2) {
                                        qrcodeObj.type = 1;
                                        if (!TextUtils.isEmpty(qrcodeObj.stepValue)) {
                                            qrcodeObj.textBox.set(1, qrcodeObj.stepValue);
                                        }
                                    } else if (qrcodeObj.type == 3) {
                                        qrcodeObj.type = 1;
                                    }
                                    ArtQrCodeView artQrCodeView = new ArtQrCodeView(PriceEditAct.this, qrcodeObj);
                                    artQrCodeView.setDraggable(false);
                                    printIdList.put(i, artQrCodeView);
                                    printView.addView(artQrCodeView, qrcodeObj);
                                } else if (obj instanceof ArtShape) {
                                    // Shapes, lines and images are neither draggable nor touchable
                                    // and are not registered, so variables can only be bound to
                                    // text, barcode and QR elements.
                                    ArtShapeView artShapeView = new ArtShapeView(PriceEditAct.this, (ArtShape) obj);
                                    artShapeView.setDraggable(false);
                                    artShapeView.setTouchable(false);
                                    printView.addView(artShapeView, obj);
                                } else if (obj instanceof ArtLine) {
                                    ArtLineView artLineView = new ArtLineView(PriceEditAct.this, (ArtLine) obj);
                                    artLineView.setDraggable(false);
                                    artLineView.setTouchable(false);
                                    printView.addView(artLineView, obj);
                                } else if (obj instanceof ArtImage) {
                                    // Any image element marks the model as loading images locally.
                                    dcm.setLocalLoadImage(true);
                                    ArtImageView artImageView = new ArtImageView(PriceEditAct.this, (ArtImage) obj);
                                    artImageView.setDraggable(false);
                                    artImageView.setTouchable(false);
                                    printView.addView(artImageView, obj);
                                }
                            }
                        }
                        // Once the children are added, the window updates its rendered children
                        // and an RxPriceRenderEvent is posted on the bus.
                        printView.post(() -> {
                            printView.updateRenderArtChild();
                            RxBusHelper.get().post(new RxPriceRenderEvent());
                        });
                    }, e -> {
                        L.wtf(e);
                        dismissLoading();
                        ToastUtils.show(R.string.text_cancel);
                    }, () -> runOnUiThread(() -> {
                        // Completion hides loading on the UI thread.
                        dismissLoading();
                    })));
        }, 200);
    }

    /**
     * Same parse as handlePrint, but for the render window. It also sets the title and subtitle,
     * tags variable-capable views with their index and raises them with translation Z 1. It then
     * installs the selection listener that opens the variable picker.
     */
    private void handleRender(DocCloudModel dcm) {
        renderView.postDelayed(() -> {
            Float mmScale = renderView.getMMScale();
            showLoading();
            mD.add(Observable.just(dcm.getLocalCacheFilePath())
                    .subscribeOn(Schedulers.io())
                    .map(filePath -> {
                        renderParser = new DocHandleProvider.Builder(PriceEditAct.this)
                                .scale(mmScale)
                                .build();
                        return renderParser.parseDoc(new File(filePath));
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(re -> {
                        re.docSet.labelName = dcm.getName();
                        re.docSet.labelId = "" + dcm.getId();
                        re.docSet.platform = dcm.getSrc();
                        re.docSet.labelWidth = dcm.getWidth();
                        re.docSet.labelHeight = dcm.getHeight();
                        renderSet = re.docSet;
                        title.setText(dcm.getName());
                        // Subtitle shows width, height and columns from the render parse.
                        titleDetail.setText(getString(R.string.pdf_param_subtitle, renderSet.labelWidth, renderSet.labelHeight, renderSet.getLabelColumns()));
                        LinkedStepOperator operator = LinkedStepOperator.getInstance("SCENE_INFLATE_RENDER");
                        if (!CollectionUtil.isNullOrEmpty(re.dataList)) {
                            for (int i = 0; i < re.dataList.size(); i++) {
                                ArtDefault.Obj obj = re.dataList.get(i);
                                obj.linkedTransationId = operator.getGenerateId();
                                obj.isPreview = true;
                                if (obj instanceof ArtText) {
                                    ArtText textObj = (ArtText) obj;
                                    if (textObj.type == 2) {
                                        textObj.type = 1;
                                        if (!TextUtils.isEmpty(textObj.stepValue)) {
                                            textObj.textBox.set(1, textObj.stepValue);
                                        }
                                    } else if (textObj.type == 3) {
                                        textObj.type = 1;
                                    }
                                    ArtTextView artTextView = new ArtTextView(PriceEditAct.this, textObj);
                                    // The tag carries the parse index so the selection listener
                                    // can find the print copy under the same key.
                                    artTextView.setTag(i);
                                    artTextView.setDraggable(false);
                                    artTextView.setTranslationZ(1);
                                    renderIdList.put(i, artTextView);
                                    renderView.addView(artTextView, textObj);
                                } else if (obj instanceof ArtBarCode) {
                                    ArtBarCode barcodeObj = (ArtBarCode) obj;
                                    if (barcodeObj.type == 2) {
                                        barcodeObj.type = 1;
                                        if (!TextUtils.isEmpty(barcodeObj.stepValue)) {
                                            barcodeObj.textBox.set(1, barcodeObj.stepValue);
                                        }
                                    } else if (barcodeObj.type == 3) {
                                        barcodeObj.type = 1;
                                    }
                                    ArtBarCodeView artBarCodeView = new ArtBarCodeView(PriceEditAct.this, barcodeObj);
                                    artBarCodeView.setTag(i);
                                    artBarCodeView.setDraggable(false);
                                    artBarCodeView.setTranslationZ(1);
                                    renderIdList.put(i, artBarCodeView);
                                    renderView.addView(artBarCodeView, barcodeObj);
                                } else if (obj instanceof ArtQrCode) {
                                    ArtQrCode qrcodeObj = (ArtQrCode) obj;
                                    if (qrcodeObj.type == 2) {
                                        qrcodeObj.type = 1;
                                        if (!TextUtils.isEmpty(qrcodeObj.stepValue)) {
                                            qrcodeObj.textBox.set(1, qrcodeObj.stepValue);
                                        }
                                    } else if (qrcodeObj.type == 3) {
                                        qrcodeObj.type = 1;
                                    }
                                    ArtQrCodeView artQrCodeView = new ArtQrCodeView(PriceEditAct.this, qrcodeObj);
                                    artQrCodeView.setTag(i);
                                    artQrCodeView.setDraggable(false);
                                    artQrCodeView.setTranslationZ(1);
                                    renderIdList.put(i, artQrCodeView);
                                    renderView.addView(artQrCodeView, qrcodeObj);
                                } else if (obj instanceof ArtShape) {
                                    ArtShapeView artShapeView = new ArtShapeView(PriceEditAct.this, (ArtShape) obj);
                                    artShapeView.setDraggable(false);
                                    artShapeView.setTouchable(false);
                                    renderView.addView(artShapeView, obj);
                                } else if (obj instanceof ArtLine) {
                                    ArtLineView artLineView = new ArtLineView(PriceEditAct.this, (ArtLine) obj);
                                    artLineView.setDraggable(false);
                                    artLineView.setTouchable(false);
                                    renderView.addView(artLineView, obj);
                                } else if (obj instanceof ArtImage) {
                                    dcm.setLocalLoadImage(true);
                                    ArtImageView artImageView = new ArtImageView(PriceEditAct.this, (ArtImage) obj);
                                    artImageView.setDraggable(false);
                                    artImageView.setTouchable(false);
                                    renderView.addView(artImageView, obj);
                                }
                            }
                            // Selection listener, installed only when the document has elements. A
                            // null selection refreshes the manage rows when that panel is open,
                            // and otherwise shows the prompt panel.
                            renderView.setSelectedChangedListener((lastSelectViews, currentSelectView) -> {
                                if (null == currentSelectView) {
                                    if (manageRoot.getVisibility() == View.VISIBLE) {
                                        inflateManageGroup();
                                    } else {
                                        promptRoot.setVisibility(View.VISIBLE);
                                    }
                                    return;
                                }
                                // Only text, barcode and QR views can take a variable; selecting
                                // anything else just clears focus.
                                if (currentSelectView instanceof ArtTextView
                                        || currentSelectView instanceof ArtBarCodeView
                                        || currentSelectView instanceof ArtQrCodeView) {
                                    ArtDefault.Obj artData = currentSelectView.getArtData();
                                    String current = null;
                                    if (artData instanceof ArtText) {
                                        current = ((ArtText) artData).promptName;
                                    } else if (artData instanceof ArtBarCode) {
                                        ((ArtBarCodeView) currentSelectView).beforeRequestLayout();
                                        current = ((ArtBarCode) artData).promptName;
                                    } else if (artData instanceof ArtQrCode) {
                                        ((ArtQrCodeView) currentSelectView).beforeRequestLayout();
                                        current = ((ArtQrCode) artData).promptName;
                                    }
                                    Object tagObj = currentSelectView.getTag();
                                    // An untagged view gives -1 and no picker opens.
                                    int targetId = tagObj instanceof Number ? ((Number) tagObj).intValue() : -1;
                                    if (targetId == -1) {
                                        return;
                                    }
                                    // The picker marks the element's current variable name. A pick
                                    // writes the name to the render element and to the print copy
                                    // under the same index, then redraws. It then opens the manage
                                    // panel (hiding the prompt panel) or refreshes the panel if it
                                    // is already open.
                                    showItemPromptPop(PriceEditAct.this, current, promptList,
                                            (view, position, model) -> {
                                                renderView.clearFramesFocus();
                                                ArtDefault.Obj renderData = currentSelectView.getArtData();
                                                if (renderData instanceof ArtText) {
                                                    ((ArtText) renderData).promptName = model.getParam();
                                                    ((ArtTextView) currentSelectView).beforeRequestLayout();
                                                    if (printIdList.get(targetId) != null) {
                                                        ((ArtText) printIdList.get(targetId).getArtData()).promptName = model.getParam();
                                                    }
                                                } else if (renderData instanceof ArtBarCode) {
                                                    ((ArtBarCode) renderData).promptName = model.getParam();
                                                    ((ArtBarCodeView) currentSelectView).beforeRequestLayout();
                                                    if (printIdList.get(targetId) != null) {
                                                        ((ArtBarCode) printIdList.get(targetId).getArtData()).promptName = model.getParam();
                                                    }
                                                } else if (renderData instanceof ArtQrCode) {
                                                    ((ArtQrCode) renderData).promptName = model.getParam();
                                                    ((ArtQrCodeView) currentSelectView).beforeRequestLayout();
                                                    if (printIdList.get(targetId) != null) {
                                                        ((ArtQrCode) printIdList.get(targetId).getArtData()).promptName = model.getParam();
                                                    }
                                                }
                                                currentSelectView.invalidate();
                                                currentSelectView.beforeRequestLayout();
                                                currentSelectView.requestLayout();
                                                if (manageRoot.getVisibility() != View.VISIBLE) {
                                                    promptRoot.setVisibility(View.GONE);
                                                    inflateManageGroup();
                                                    manageRoot.setVisibility(View.VISIBLE);
                                                } else {
                                                    inflateManageGroup();
                                                }
                                            });
                                } else {
                                    renderView.clearFramesFocus();
                                }
                            });
                            int num = inflateDataGroup();
                            promptRoot.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
                        }
                        renderView.post(() -> {
                            renderView.updateRenderArtChild();
                            RxBusHelper.get().post(new RxPriceRenderEvent());
                        });
                    }, e -> {
                        L.wtf(e);
                        dismissLoading();
                        ToastUtils.show(R.string.text_cancel);
                    }, () -> runOnUiThread(() -> {
                        dismissLoading();
                    })));
        }, 200);
    }

    /**
     * Variable names offered by the picker, loaded from resources in afterCreate.
     */
    List<String> promptList;
    /**
     * Prompt row views keyed by parse index, rebuilt by inflateDataGroup; the scan handler uses it
     * to update a row's text.
     */
    LinkedTreeMap<Integer, View> promptIdList = new LinkedTreeMap<>();

    /**
     * Shows a bottom-sheet list of variable names with the one equal to current marked selected,
     * leaving out empty names. A pick calls clickListener and dismisses, and any dismissal clears
     * render-window focus.
     */
    private void showItemPromptPop(Context context, Object current, List<String> products, BaseRecyclerViewAdapter.OnItemClickListener<ArtEditPanel.ParamModel> clickListener) {
        final BottomSheetDialog bsd = new BottomSheetDialog(context, R.style.BottomSheetDialog);
        View sheetView = LayoutInflater.from(context).inflate(R.layout.pop_art_content, null);
        sheetView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RecyclerView rv = sheetView.findViewById(R.id.pop_dialog_recycler);
        ArtEditPanel.ParamAdapter adapter = new ArtEditPanel.ParamAdapter("EXCEL");
        List<ArtEditPanel.ParamModel> totals = new ArrayList<>();
        TextView tvTitle = sheetView.findViewById(R.id.pop_dialog_title);
        tvTitle.setText(context.getString(R.string.text_manage_variables));
        for (int i = 0; i < products.size(); i++) {
            String product = products.get(i);
            if (!TextUtils.isEmpty(product)) {
                // Each entry keeps its index in products; for example ["Name", "", "Price"] yields
                // entries 0 and 2.
                totals.add(new ArtEditPanel.ParamModel(product, i, product.equals(current.toString())));
            }
        }
        // More than five names fix the list height at 300 dp so the list scrolls.
        if (CollectionUtil.getSize(totals) > 5) {
            ViewGroup.LayoutParams params = rv.getLayoutParams();
            params.height = DensityUtil.dp2px(context, 300);
            rv.setLayoutParams(params);
        }
        adapter.replace(totals);
        adapter.setOnItemClickListener((view, position, model) -> {
            if (null != clickListener) {
                clickListener.onItemClick(view, position, model);
            }
            bsd.dismiss();
        });
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setAdapter(adapter);
        rv.addItemDecoration(new CustomDividerItemDecoration(context, RecyclerView.VERTICAL));
        View cancel = sheetView.findViewById(R.id.cancel);
        cancel.setOnClickListener(v -> {
            bsd.dismiss();
        });
        bsd.setOnDismissListener(dialog -> {
            renderView.clearFramesFocus();
        });
        bsd.setContentView(sheetView);
        bsd.show();
    }

    /**
     * Rebuilds the manage panel with one row per render element that has a variable name and
     * returns that count. Tapping a row opens the picker to rename the variable, and the remove
     * button clears it.
     */
    private int inflateManageGroup() {
        manageGroup.removeAllViews();
        int maxManageCount = 10;
        int singleManageHeight = DensityUtil.dp2px(this, 44);
        int margin = DensityUtil.dp2px(this, 10);
        int count = 0;
        // Rows follow renderIdList's insertion order, which is parse order.
        for (Map.Entry<Integer, ArtBaseView<? extends ArtDefault.Obj>> item : renderIdList.entrySet()) {
            int clickId = item.getKey();
            ArtBaseView<? extends ArtDefault.Obj> value = item.getValue();
            String prompt = null;
            String content = null;
            if (value instanceof ArtTextView) {
                ArtText artData = (ArtText) value.getArtData();
                prompt = artData.promptName;
                content = artData.textBox.get(1);
            } else if (value instanceof ArtBarCodeView) {
                ArtBarCode artData = (ArtBarCode) value.getArtData();
                prompt = artData.promptName;
                content = artData.textBox.get(1);
            } else if (value instanceof ArtQrCodeView) {
                ArtQrCode artData = (ArtQrCode) value.getArtData();
                prompt = artData.promptName;
                content = artData.textBox.get(1);
            }
            // Elements with no variable name get no row.
            if (TextUtils.isEmpty(prompt)) {
                continue;
            }
            View v = LayoutInflater.from(PriceEditAct.this).inflate(R.layout.item_price_manage_key, manageGroup, false);
            TextView tvContent = v.findViewById(R.id.item_price_manage_content);
            // The parse index is stored as the row tag and read back on click.
            tvContent.setTag(clickId);
            tvContent.setText(prompt);
            tvContent.setOnClickListener(view -> {
                Object tagObj = view.getTag();
                int targetId = tagObj instanceof Number ? ((Number) tagObj).intValue() : -1;
                if (targetId == -1) {
                    return;
                }
                // The element is looked up again by index at click time; a missing key does
                // nothing.
                ArtBaseView<? extends ArtDefault.Obj> target = renderIdList.get(targetId);
                if (null == target) {
                    return;
                }
                // The current name comes from the row's captured entry, which is the same map
                // entry as target.
                String current = null;
                if (value instanceof ArtTextView) {
                    ArtText artData = (ArtText) value.getArtData();
                    current = artData.promptName;
                    String ccc = artData.textBox.get(1);
                } else if (value instanceof ArtBarCodeView) {
                    ArtBarCode artData = (ArtBarCode) value.getArtData();
                    current = artData.promptName;
                    String ccc = artData.textBox.get(1);
                } else if (value instanceof ArtQrCodeView) {
                    ArtQrCode artData = (ArtQrCode) value.getArtData();
                    current = artData.promptName;
                    String ccc = artData.textBox.get(1);
                }
                // A pick updates the render and print names and the row label in place, without
                // rebuilding the panel.
                showItemPromptPop(PriceEditAct.this, current, promptList,
                        (clickView, position, model) -> {
                            renderView.clearFramesFocus();
                            ArtDefault.Obj renderData = target.getArtData();
                            if (renderData instanceof ArtText) {
                                ((ArtText) renderData).promptName = model.getParam();
                                ((ArtTextView) target).beforeRequestLayout();
                                if (printIdList.get(targetId) != null) {
                                    ((ArtText) printIdList.get(targetId).getArtData()).promptName = model.getParam();
                                }
                            } else if (renderData instanceof ArtBarCode) {
                                ((ArtBarCode) renderData).promptName = model.getParam();
                                ((ArtBarCodeView) target).beforeRequestLayout();
                                if (printIdList.get(targetId) != null) {
                                    ((ArtBarCode) printIdList.get(targetId).getArtData()).promptName = model.getParam();
                                }
                            } else if (renderData instanceof ArtQrCode) {
                                ((ArtQrCode) renderData).promptName = model.getParam();
                                ((ArtQrCodeView) target).beforeRequestLayout();
                                if (printIdList.get(targetId) != null) {
                                    ((ArtQrCode) printIdList.get(targetId).getArtData()).promptName = model.getParam();
                                }
                            }
                            target.invalidate();
                            target.beforeRequestLayout();
                            target.requestLayout();
                            tvContent.setText(model.getParam());
                        });
            });
            View vRemove = v.findViewById(R.id.item_price_manage_remove);
            // Remove sets the variable name to an empty string on the render element and its print
            // copy, rebuilds the prompt rows after this click, and drops this row.
            vRemove.setOnClickListener(view -> {
                ArtBaseView<? extends ArtDefault.Obj> target = renderIdList.get(clickId);
                if (null == target) {
                    return;
                }
                ArtDefault.Obj renderData = target.getArtData();
                if (renderData instanceof ArtText) {
                    ((ArtText) renderData).promptName = "";
                    ((ArtTextView) target).beforeRequestLayout();
                } else if (renderData instanceof ArtBarCode) {
                    ((ArtBarCode) renderData).promptName = "";
                    ((ArtBarCodeView) target).beforeRequestLayout();
                } else if (renderData instanceof ArtQrCode) {
                    ((ArtQrCode) renderData).promptName = "";
                    ((ArtQrCodeView) target).beforeRequestLayout();
                }
                target.invalidate();
                target.beforeRequestLayout();
                target.requestLayout();
                renderView.clearFramesFocus();
                renderView.invalidate();
                renderView.requestLayout();
                // The prompt rows are rebuilt through the view's queue, after this handler
                // returns.
                target.post(() -> {
                    int num = inflateDataGroup();
                    promptRoot.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
                });

                ArtBaseView<? extends ArtDefault.Obj> printTarget = printIdList.get(clickId);
                // The print copy has this key only once its parse has finished.
                if (printTarget != null) {
                    ArtDefault.Obj printData = printTarget.getArtData();
                    if (printData instanceof ArtText) {
                        ((ArtText) printData).promptName = "";
                        ((ArtTextView) printTarget).beforeRequestLayout();
                    } else if (printData instanceof ArtBarCode) {
                        ((ArtBarCode) printData).promptName = "";
                        ((ArtBarCodeView) printTarget).beforeRequestLayout();
                    } else if (printData instanceof ArtQrCode) {
                        ((ArtQrCode) printData).promptName = "";
                        ((ArtQrCodeView) printTarget).beforeRequestLayout();
                    }
                    printTarget.invalidate();
                    printTarget.beforeRequestLayout();
                    printTarget.requestLayout();
                    printView.clearFramesFocus();
                    printView.invalidate();
                    printView.requestLayout();
                }

                // After removal the panel is resized for the remaining rows, capped at seven
                // rather than the ten used when building. With 44 dp rows and 10 dp gaps, three
                // rows give 20 + 132 + 20 = 172 dp, and seven or more give 388 dp.
                manageGroup.removeView(v);
                View rootV = (View) manageGroup.getParent();
                ViewGroup.LayoutParams layoutParams = rootV.getLayoutParams();
                int childCount = manageGroup.getChildCount();
                int targetHeight = 2 * margin;
                if (childCount < maxManageCount - 3) {
                    targetHeight += singleManageHeight * childCount + (childCount - 1) * margin;
                } else {
                    targetHeight += singleManageHeight * (maxManageCount - 3) + (maxManageCount - 3 - 1) * margin;
                }
                layoutParams.height = targetHeight;
                rootV.setLayoutParams(layoutParams);
            });
            manageGroup.addView(v);
            count++;
        }
        View rootV = (View) manageGroup.getParent();
        ViewGroup.LayoutParams layoutParams = rootV.getLayoutParams();
        // Height is the outer margins plus the rows and the gaps between them, up to ten rows:
        // three rows give 20 + 132 + 20 = 172 dp, ten or more give 550 dp, and zero rows leave 10
        // dp.
        int targetHeight = 2 * margin;
        if (count < maxManageCount) {
            targetHeight += singleManageHeight * count + (count - 1) * margin;
        } else {
            targetHeight += singleManageHeight * maxManageCount + (maxManageCount - 1) * margin;
        }
        layoutParams.height = targetHeight;
        rootV.setLayoutParams(layoutParams);
        return count;
    }

    /**
     * Rebuilds the prompt panel with one row per render element that has a variable name, showing
     * the name and the element's content, and returns the row count. Tapping the content opens a
     * text input whose confirmed value is written to the element and its print copy.
     */
    private int inflateDataGroup() {
        promptIdList.clear();
        promptGroup.removeAllViews();
        int maxDataCount = 5;
        int singleHeight = DensityUtil.dp2px(this, 34);
        int margin = DensityUtil.dp2px(this, 10);
        ArtBaseView<? extends ArtDefault.Obj> value;
        int count = 0;
        for (Map.Entry<Integer, ArtBaseView<? extends ArtDefault.Obj>> item : renderIdList.entrySet()) {
            int indexId = item.getKey();
            value = item.getValue();
            String prompt = null;
            String content = null;
            if (value instanceof ArtTextView) {
                ArtText artData = (ArtText) value.getArtData();
                prompt = artData.promptName;
                content = artData.textBox.get(1);
            } else if (value instanceof ArtBarCodeView) {
                ArtBarCode artData = (ArtBarCode) value.getArtData();
                prompt = artData.promptName;
                content = artData.textBox.get(1);
            } else if (value instanceof ArtQrCodeView) {
                ArtQrCode artData = (ArtQrCode) value.getArtData();
                prompt = artData.promptName;
                content = artData.textBox.get(1);
            }
            if (TextUtils.isEmpty(prompt)) {
                continue;
            }
            View v = LayoutInflater.from(PriceEditAct.this).inflate(R.layout.item_price_prompt, promptGroup, false);
            TextView tvName = v.findViewById(R.id.item_price_prompt_name);
            TextView tvContent = v.findViewById(R.id.item_price_prompt_content);
            tvName.setText(prompt);
            // The hint includes the variable name, and the shown text is textBox entry 1.
            tvContent.setHint("请输入" + prompt);
            tvContent.setText(content);
            tvContent.setTag(indexId);
            tvContent.setOnClickListener(view -> {
                // Only an Integer tag is accepted here, while manage rows accept any Number.
                if (!(view.getTag() instanceof Integer)) {
                    return;
                }
                ArtBaseView<? extends ArtDefault.Obj> target = renderIdList.get((Integer) view.getTag());
                if (null == target) {
                    return;
                }
                ArtDefault.Obj renderData = target.getArtData();
                // The input dialog is prefilled with the row text, or with a fixed prompt when the
                // row is empty.
                AlertInputUtil.getInstance().alertNormal(PriceEditAct.this,
                        getString(R.string.text_fill_in_content),
                        TextUtils.isEmpty(tvContent.getText()) ? "请输入内容" : tvContent.getText().toString(),
                        -1,
                        getString(R.string.text_confirm),
                        getString(R.string.text_cancel)
                );
                // The confirm callback is set on the shared AlertInputUtil instance right after
                // the dialog is shown. An empty entry shows a toast and leaves the element
                // unchanged.
                AlertInputUtil.getInstance().setConfirmListener(text -> {
                    if (TextUtils.isEmpty(text)) {
                        ToastUtils.show(getString(R.string.text_cancel));
                        return;
                    }
                    if (renderData instanceof ArtText) {
                        ((ArtText) renderData).textBox.set(1, text);
                        ((ArtTextView) target).beforeRequestLayout();
                    } else if (renderData instanceof ArtBarCode) {
                        ((ArtBarCode) renderData).textBox.set(1, text);
                        ((ArtBarCodeView) target).beforeRequestLayout();
                    } else if (renderData instanceof ArtQrCode) {
                        ((ArtQrCode) renderData).textBox.set(1, text);
                        ((ArtQrCodeView) target).beforeRequestLayout();
                    }
                    target.invalidate();
                    target.beforeRequestLayout();
                    target.requestLayout();

                    renderView.clearFramesFocus();
                    renderView.invalidate();
                    renderView.requestLayout();
                    // The prompt rows are rebuilt after this callback, so the row shows the new
                    // content.
                    target.post(() -> {
                        int num = inflateDataGroup();
                        promptRoot.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
                    });

                    ArtBaseView<? extends ArtDefault.Obj> printTarget = printIdList.get((Integer) view.getTag());
                    // When the print copy is missing, only the render element changes.
                    if (printTarget == null) {
                        return;
                    }
                    ArtDefault.Obj printData = printTarget.getArtData();
                    if (printData instanceof ArtText) {
                        ((ArtText) printData).textBox.set(1, text);
                        ((ArtTextView) printTarget).beforeRequestLayout();
                    } else if (printData instanceof ArtBarCode) {
                        ((ArtBarCode) printData).textBox.set(1, text);
                        ((ArtBarCodeView) printTarget).beforeRequestLayout();
                    } else if (printData instanceof ArtQrCode) {
                        ((ArtQrCode) printData).textBox.set(1, text);
                        ((ArtQrCodeView) printTarget).beforeRequestLayout();
                    }
                    printTarget.invalidate();
                    printTarget.beforeRequestLayout();
                    printTarget.requestLayout();
                    printView.clearFramesFocus();
                    printView.invalidate();
                    printView.requestLayout();
                });
            });
            // Only the first row for an index is kept in promptIdList.
            if (!promptIdList.containsKey(indexId)) {
                promptIdList.put(indexId, v);
            }
            promptGroup.addView(v);
            count++;
        }
        // Height uses 34 dp rows and 10 dp margins, capped at five rows: two rows give 20 + 68 +
        // 10 = 98 dp, and five or more give 230 dp.
        View rootV = (View) promptGroup.getParent();
        ViewGroup.LayoutParams layoutParams = rootV.getLayoutParams();
        int targetHeight = 2 * margin;
        if (count < maxDataCount) {
            targetHeight += singleHeight * count + (count - 1) * margin;
        } else {
            targetHeight += singleHeight * maxDataCount + (maxDataCount - 1) * margin;
        }
        layoutParams.height = targetHeight;
        rootV.setLayoutParams(layoutParams);
        // The scan button is visible only when there is at least one row.
        scan.setVisibility(promptGroup.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        return count;
    }

    /**
     * Uploads a thumbnail and a document file, then updates the existing cloud label named by
     * set.labelId with the returned file and thumbnail addresses. A null response or a code other
     * than 100 at either step ends in ApiException. Work is subscribed on an IO thread and
     * delivered on the main thread.
     */
    private Observable<BaseResp<DocCloudUpdateResp>> updateDocFile(ArtEditSet set,
                                                                   File file,
                                                                   File docFile) {
        // The document name is URL-encoded as UTF-8; if encoding throws, an empty name is sent.
        String docFileName = "";
        try {
            docFileName = URLEncoder.encode(docFile.getName(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            L.wtf(e);
            e.printStackTrace();
        }
        RequestBody requestImage = RequestBody.create(MediaType.parse("image/*"), file);
        RequestBody requestDocFile = RequestBody.create(MediaType.parse("multipart/form-data"), docFile);
        // Both parts use the form field name fileData, the image first and the document second.
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("fileData", file.getName(), requestImage)
                .addFormDataPart("fileData", docFileName, requestDocFile)
                .build();
        return ApiInvoker.getInstance().uploadDocFile(multipartBody)
                .flatMap(resp -> {
                    if (null == resp) {
                        throw new ApiException("Request出现了未知错误:upload/cloud_file.json", -1);
                    }
                    if (resp.getCode() != 100) {
                        throw new ApiException(resp.getCode(), resp.getMessage());
                    } else {
                        // The upload response supplies the stored file address, thumbnail address
                        // and size; name, size and excel id come from the document settings.
                        UploadDocModel model = resp.getData();
                        UploadDocModel params = new UploadDocModel();
                        params.targetLabelId = set.labelId;
                        params.ddlName = set.getLabelName();
                        params.ddlWidth = set.getLabelWidth();
                        params.ddlHeight = set.getLabelHeight();
                        params.fileUrl = model.getOrigin();
                        params.thumbUrl = model.getSnap();
                        params.fileByteSize = model.getSize();
                        params.cloudExcelId = set.excelId;
                        return updateOnCloudExist(set.localContainsVip, params, null);
                    }
                }).map(resp -> {
                    if (null == resp) {
                        throw new ApiException(-1, "Request出现了未知错误:upload/cloud_file.json");
                    }
                    if (resp.getCode() != 100) {
                        throw new ApiException(resp.getCode(), resp.getMessage());
                    } else {
                        return resp;
                    }
                }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the update for an existing label. The excel id is parsed as an integer, and a value
     * that is null or not a number is logged and sent as null. The VIP flag is sent as 1 or 0.
     */
    private Observable<BaseResp<DocCloudUpdateResp>> updateOnCloudExist(boolean isVipFunc,
                                                                        UploadDocModel data,
                                                                        Integer dirId) {
        Integer targetExcelId = null;
        try {
            targetExcelId = Integer.valueOf(data.cloudExcelId);
        } catch (Exception e) {
            L.d(e.getMessage());
        }
        return ApiInvoker.getInstance().updateCloudDoc(data.targetLabelId, data.ddlName, data.fileUrl, data.thumbUrl,
                data.ddlWidth, data.ddlHeight, data.fileByteSize,
                targetExcelId, isVipFunc ? 1 : 0);
    }

    /**
     * Same two-step upload as updateDocFile, but the second step inserts a new label into folder
     * dirId through insertCloudOverwrite.
     */
    private Observable<BaseResp<DocLabelUploadResp>> uploadDocFile(ArtEditSet set,
                                                                   File file,
                                                                   File docFile,
                                                                   int dirId) {
        String docFileName = "";
        try {
            docFileName = URLEncoder.encode(docFile.getName(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            L.wtf(e);
            e.printStackTrace();
        }
        RequestBody requestImage = RequestBody.create(MediaType.parse("image/*"), file);
        RequestBody requestDocFile = RequestBody.create(MediaType.parse("multipart/form-data"), docFile);
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("fileData", file.getName(), requestImage)
                .addFormDataPart("fileData", docFileName, requestDocFile)
                .build();
        return ApiInvoker.getInstance().uploadDocFile(multipartBody)
                .flatMap(resp -> {
                    if (null == resp) {
                        throw new ApiException("Request出现了未知错误:upload/cloud_file.json", -1);
                    }
                    if (resp.getCode() != 100) {
                        throw new ApiException(resp.getCode(), resp.getMessage());
                    } else {
                        UploadDocModel model = resp.getData();
                        UploadDocModel params = new UploadDocModel();
                        // The target folder id goes in targetCloudId; it is 0 when the picker
                        // returned no folder.
                        params.targetCloudId = dirId;
                        params.ddlName = set.getLabelName();
                        params.ddlWidth = set.getLabelWidth();
                        params.ddlHeight = set.getLabelHeight();
                        params.fileUrl = model.getOrigin();
                        params.thumbUrl = model.getSnap();
                        params.fileByteSize = model.getSize();
                        params.cloudExcelId = set.excelId;
                        return insertCloudOverwrite(set.localContainsVip, params, null);
                    }
                }).map(resp -> {
                    if (null == resp) {
                        throw new ApiException(-1, "Request出现了未知错误:upload/cloud_file.json");
                    }
                    if (resp.getCode() != 100) {
                        throw new ApiException(resp.getCode(), resp.getMessage());
                    } else {
                        return resp;
                    }
                }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Inserts a label record with the uploaded addresses into folder data.targetCloudId. A code
     * other than 100 shows the server message, logs the code and data, and fails with
     * ApiException.
     */
    private Observable<BaseResp<DocLabelUploadResp>> insertCloudOverwrite(boolean isVipFunc,
                                                                          UploadDocModel data,
                                                                          Integer dirId) {
        return ApiInvoker.getInstance().saveCloudDocWithDir(data.targetCloudId, data.ddlName, data.fileUrl, data.thumbUrl,
                        data.ddlWidth, data.ddlHeight, data.fileByteSize, data.cloudExcelId,
                        dirId,
                        null, null, null, isVipFunc ? 1 : 0)
                .map(resp -> {
                    if (null == resp) {
                        throw new ApiException(-1, "Request出现了未知错误:" + "file/label/insert.json");
                    }
                    if (resp.getCode() != 100) {
                        ToastUtils.show(resp.getMessage());
                        L.d("resp:" + resp.getCode() + ",data:" + resp.getData());
                        throw new ApiException(resp.getCode(), resp.getMessage());
                    } else {
                        return resp;
                    }
                });
    }

    /**
     * Writes the print elements to a new local document file, with a base64 preview made from the
     * snapshot. It then either starts a new cloud upload or updates the existing label; an id that
     * is empty, "-1" or "0" means the label is not yet in the cloud.
     */
    private void handleSaveUpload(String filePathThumb, ArrayList<ArtDefault.Obj> datas, ArtEditSet set) {
        Bitmap bitmap = BitmapFactory.decodeFile(filePathThumb);
        String preBase64 = BitmapUtil.bitmapToBase64(bitmap, 20);
        File docFile = DirectoryManager.getInstance().createDocFile(PriceEditAct.this,
                LoginManager.getInstance().getCreateFileUserId(),
                System.currentTimeMillis() + "_" + "origin" + ".lby");
        // The provider takes the print window's mm scale, as the print parse did.
        DocHandleProvider provider = new DocHandleProvider.Builder(PriceEditAct.this)
                .scale(printView.getMMScale())
                .build();
        // The last flag is true when the settings name an excel id.
        boolean success = provider.saveDocFile(PriceEditAct.this, preBase64, set, docFile, datas, !TextUtils.isEmpty(set.excelId));
        if (!success) {
            ToastUtils.show(R.string.text_cancel);
            return;
        }
        if (TextUtils.isEmpty(set.labelId) || "-1".equals(set.labelId) || "0".equals(set.labelId)) {
            // New labels record both local files on the settings, which the folder-picker handler
            // then uploads once a folder is chosen; the settings also go into the launch intent.
            set.localFileCache = docFile.getAbsolutePath();
            set.localThumbCache = filePathThumb;
            Intent it = uploadSelectLauncher.input;
            uploadSelectLauncher.launcher.launch(it.putExtra("EXTRA_ID", 0)
                    .putExtra("EXTRA_SELECT", 5)
                    .putExtra("EXTRA_EDIT_SET", set));
        } else {
            // Existing labels are updated in place. Success hides the manage panel, rebuilds the
            // prompt rows and registers the price record.
            showLoading();
            mD.add(updateDocFile(set, new File(filePathThumb), docFile)
                    .subscribe(resp -> {
                        if (resp.getCode() == 100) {
                            ToastUtils.show(resp.getMessage());
                            manageRoot.setVisibility(View.GONE);
                            int num = inflateDataGroup();
                            promptRoot.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
                            mD.add(ApiInvoker.getInstance().setupPriceRecord(printSet.labelId).subscribe(re -> {

                            }, e -> {
                                L.wtf(e);
                            }));
                        }
                    }, e -> {
                        L.wtf(e);
                        dismissLoading();
                        if (e instanceof ApiException) {
                            ToastUtils.show(((ApiException) e).getMessage());
                        }
                    }, this::dismissLoading));
        }
    }

    /**
     * Clears the three view maps and resets the data handed to App by scan entry to null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        promptIdList.clear();
        renderIdList.clear();
        printIdList.clear();
        App.getInstance().setPriceDataList(null, null);
    }
}
