/*
 * Drives a fill-and-print label screen: a label document is downloaded or read from a local cache
 * and parsed twice. One copy goes into a screen-wide editable preview (renderView) and one into a
 * view sized in printer dots (printView). Text, barcode and QR elements are stored in renderIdList
 * and printIdList under the same dataList index, so every fill, scan or rename writes to both
 * copies. The user names fields as variables and fills them by typing, by scanning or through
 * RxInflateScanPrintEvent. printView is snapshotted to a bitmap for HardwareConnector.sendPage,
 * and also for saving or uploading the document as a new or updated cloud label.
 */
package com.quadavel.print.dl.funcInflate;

import android.app.Activity;
import android.content.Intent;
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

import androidx.activity.result.ActivityResult;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.internal.LinkedTreeMap;
import com.hjq.toast.ToastUtils;
import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator;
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
import com.quadavel.print.dl.funcArt.ddl.DocHandleProvider;
import com.quadavel.print.dl.funcDoc.DocPageFrag;
import com.quadavel.print.dl.funcInflate.frag.FillDeviceFrag;
import com.quadavel.print.dl.pojo.DocCloudModel;
import com.quadavel.print.dl.pojo.UploadDocModel;
import com.quadavel.print.dl.pojo.inflate.RxInflateRenderEvent;
import com.quadavel.print.dl.pojo.inflate.RxInflateScanPrintEvent;
import com.quadavel.print.dl.pojo.resp.DocCloudUpdateResp;
import com.quadavel.print.dl.pojo.resp.DocLabelUploadResp;
import com.quadavel.print.dl.util.BitmapUtil;
import com.quadavel.print.dl.util.SnapShotRunnable;
import com.quadavel.print.dl.web.JsBridge;
import com.quadavel.print.dl.web.WebFullAct;
import com.quadavel.universal.connector.HCEnum;
import com.quadavel.universal.connector.HardwareConnector;
import com.quadavel.universal.connector.HardwareParamSet;
import com.quadavel.universal.db.GreenDAOManager;
import com.quadavel.universal.dir.DirectoryManager;
import com.quadavel.universal.util.CollectionUtil;
import com.quadavel.universal.util.DensityUtil;
import com.quadavel.universal.util.DeviceUtil;
import com.quadavel.universal.util.L;
import com.quadavel.universal.util.RxBusHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Holds the document being filled (dcm or dcmTemp), the two parsed copies and their index maps,
 * and the launchers whose result callbacks reload, re-upload or refill them. Loading always
 * follows the same order: inflateRenderView and inflatePrintView create empty windows first, then
 * handleRender and handlePrint fill them, directly from the cache path or after
 * fetchCloudDocForRender has downloaded the file.
 */
public class InflateEditAct extends BaseActivity {
    /**
     * Default value of the "EXTRA_MODE" intent extra. Only in this mode are the document extras
     * read, and the screen closes when both are missing.
     */
    public static final int MODE_CREATE = 1;

    /**
     * Mode read from the intent in afterCreate. It decides whether "EXTRA_DATA" and "EXTRA_DATA2"
     * are read at all.
     */
    int mode;

    @BindView(R.id.inflate_title)
    TextView title;
    @BindView(R.id.inflate_sub_title)
    TextView titleDetail;

    @BindView(R.id.inflate_manage_root)
    ViewGroup manageRoot;
    @BindView(R.id.inflate_manage_group)
    ViewGroup manageGroup;
    @BindView(R.id.inflate_prompt_root)
    ViewGroup promptRoot;
    @BindView(R.id.inflate_prompt_group)
    ViewGroup promptGroup;
    @BindView(R.id.art_edit_vip_limit)
    View vipLimit;

    //中:renderBox
    @BindView(R.id.inflate_render)
    ViewGroup renderGroup;
    //下:outputBox输出区
    @BindView(R.id.inflate_print)
    ViewGroup printGroup;

    //推送消息
    HCEnum.PrintingMsg msg = new HCEnum.PrintingMsg();
    /**
     * Offset settings of the connected printer, loaded in onResume. When it is null, a print sends
     * dotX and dotY as 0 with no offset calculation.
     */
    HardwareParamSet set;

    /**
     * scanItemLauncher fills one variable picked through itemIndex. scanPrintLauncher runs the
     * scan-then-print flow and refreshes the prompt list on return. vipLauncher refreshes VIP info
     * after the member page closes.
     */
    Navigator.LauncherWrapper scanItemLauncher, scanPrintLauncher, vipLauncher;

    //渲染下载线程的解析对象
    DocHandleProvider renderParser;
    //渲染到View的配置对象
    ArtEditSet renderSet;
    //渲染到内存列表的数据对象
    LinkedTreeMap<Integer, ArtBaseView<? extends ArtDefault.Obj>> renderIdList = new LinkedTreeMap<>();

    //实际承载渲染的View对象
    ArtWindowView renderView;
    //实际承载输出的View对象
    ArtWindowView printView;

    //渲染下载线程的解析对象
    DocHandleProvider printParser;
    //渲染到View的配置对象
    ArtEditSet printSet;
    //渲染到内存列表的数据对象
    LinkedTreeMap<Integer, ArtBaseView<? extends ArtDefault.Obj>> printIdList = new LinkedTreeMap<>();

    /**
     * dcm is a label chosen from cloud folders. dcmTemp is built from an industry template with id
     * -1 and becomes dcm once its first upload succeeds. The launchers and afterCreate keep at
     * most one of them non-null, and every render, print or save call picks whichever one is set.
     */
    DocCloudModel dcm, dcmTemp;
    /**
     * Template description from the intent or the web page. It is copied into dcmTemp and then set
     * back to null, so it never lasts past setup.
     */
    JsBridge.Doc jbd;


    /**
     * renderIdList key of the variable whose scan button was tapped last, or -1 when none was.
     * scanItemLauncher ignores results while it is -1.
     */
    int itemIndex = -1;

    /**
     * Opens the label folder picker. Its result replaces the current document, clears both index
     * maps and rebuilds both views.
     */
    Navigator.LauncherWrapper inflateDocLauncher;
    //同步移动端记录列表
    Navigator.LauncherWrapper uploadSelectLauncher, editLauncher, bluetoothDetailLauncher, wifiDetailLauncher;
    //行业模板
    Navigator.LauncherWrapper inflateTemplateLauncher;

    @Override
    protected int getLayoutId() {
        return R.layout.act_inflate_edit;
    }

    /**
     * Registers every activity-result launcher before the activity starts, together with the RxBus
     * subscription. Their callbacks share the dcm/dcmTemp fields and the two index maps with the
     * rest of the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Folder picker for the first upload of a document that has no cloud id yet. The folder's
        // id becomes the target directory, and id 0 is sent when the result carries no selection.
        uploadSelectLauncher = Navigator.Doc.toDocFolderAct(this, DocPageFrag.DOC_TYPE_LABEL, (ActivityResult result) -> {
            int id = 0;
            // Picking a file instead of a folder returns without uploading. A cancelled picker
            // also uploads nothing.
            if (Activity.RESULT_OK == result.getResultCode()) {
                if (result.getData() != null) {
                    Parcelable selectItem = result.getData().getParcelableExtra("EXTRA_DATA");
                    if (selectItem instanceof DocCloudModel) {
                        DocCloudModel selectObj = (DocCloudModel) selectItem;
                        if (!selectObj.isDir()) {
                            return;
                        }
                        id = selectObj.getId();
                    }
                }

                // Uploads the thumbnail and document paths that handleSaveUpload stored on
                // printSet just before it launched this picker.
                mD.add(uploadDocFile(printSet, new File(printSet.localThumbCache), new File(printSet.localFileCache), id)
                        .subscribe(resp -> {
                            ToastUtils.show(resp.getMessage());
                            //只有在【100标识】时才改变本地的ddlid信息和本地标签信息
                            if (resp.getCode() == 100) {
                                // Code 100 is the success path. After it, the new cloud id is
                                // written into printSet, and a pending template document (dcmTemp)
                                // is promoted to dcm, so the next save updates it instead of
                                // asking for a folder again.
                                try {
                                    if (resp.getData().getResult() != null) {
                                        printSet.setLabelId("" + resp.getData().getResult().getId());
                                        if (dcmTemp != null) {
                                            dcmTemp.setId(resp.getData().getResult().getId());
                                            dcm = dcmTemp;
                                            dcmTemp = null;
                                        }
                                        // Closes the variable manager and rebuilds the prompt
                                        // list. The prompt area is shown only when at least one
                                        // named variable exists.
                                        manageRoot.setVisibility(View.GONE);
                                        int count = inflateDataGroup();
                                        promptRoot.setVisibility(count > 0 ? View.VISIBLE : View.GONE);

                                        // Registers the saved label's id with setupInflateRecord.
                                        // Its reply is ignored, and failures are only logged.
                                        mD.add(ApiInvoker.getInstance().setupInflateRecord(printSet.labelId)
                                                .subscribe(resp2 -> {

                                                }, e2 -> {
                                                    L.wtf(e2);
                                                }));
                                    }
                                } catch (Exception e) {
                                    L.wtf(e);
                                }
                            }
                        }, e -> {
                            // On failure the loading dialog is closed here, because the completion
                            // callback that would close it does not run after an error.
                            L.wtf(e);
                            dismissLoading();
                            if (e instanceof ApiException) {
                                ToastUtils.show(((ApiException) e).getMessage());
                            }
                        }, this::dismissLoading));
            }
        });

        // The new document is shown in the title and loaded into both windows. Both maps are
        // cleared first, so keys from the old document cannot point at views that are gone.
        inflateDocLauncher = Navigator.Doc.toDocFolderAct(this, DocPageFrag.DOC_TYPE_LABEL, (ActivityResult result) -> {
            if (result.getData() != null) {
                if (Activity.RESULT_OK == result.getResultCode()) {
                    dcm = result.getData().getParcelableExtra("EXTRA_DATA");
                    renderIdList.clear();
                    printIdList.clear();
                    // dcm == null ? dcmTemp : dcm is evaluated when the runnable runs. dcmTemp is
                    // nulled a few lines below, so these runnables end up using the picked dcm.
                    Runnable render = () -> {
                        handleRender(dcm == null ? dcmTemp : dcm);
                    };
                    Runnable print = () -> {
                        handlePrint(dcm == null ? dcmTemp : dcm);
                    };
                    title.setText((dcm == null ? dcmTemp : dcm).getName());
                    // The document's reference is kept here before dcmTemp and jbd are cleared.
                    DocCloudModel selectTemp = dcm;
                    dcmTemp = null;
                    jbd = null;
                    // A document with no local cache path is downloaded first.
                    // fetchCloudDocForRender saves the path on the model and then runs render
                    // before print.
                    if (TextUtils.isEmpty(selectTemp.getLocalCacheFilePath())) {
                        inflateRenderView(selectTemp.getWidth(), selectTemp.getHeight(), null);
                        inflatePrintView(selectTemp.getWidth(), selectTemp.getHeight(), null);
                        showLoading();
                        mD.add(fetchCloudDocForRender(selectTemp, render, print));
                    } else {
                        inflateRenderView(selectTemp.getWidth(), selectTemp.getHeight(), null);
                        inflatePrintView(selectTemp.getWidth(), selectTemp.getHeight(), null);
                        render.run();
                        print.run();
                    }
                }
            }
        });
        // Industry-template web page. A returned JsBridge.Doc is turned into a temporary document
        // with id -1 and src 1.
        inflateTemplateLauncher = Navigator.Widget.toWebAct(this, (ActivityResult result) -> {
            if (result.getData() != null) {
                if (Activity.RESULT_OK == result.getResultCode()) {
                    Parcelable selectItem = result.getData().getParcelableExtra("EXTRA_DATA");
                    if (selectItem instanceof JsBridge.Doc) {
                        jbd = (JsBridge.Doc) selectItem;

                        // The id of -1 later makes handleSaveUpload treat this label as new and
                        // send it through the folder picker instead of updating it in place.
                        dcmTemp = new DocCloudModel();
                        dcmTemp.setId(-1);
                        dcmTemp.setSrc(1);
                        dcmTemp.setVipFunc(jbd.getVipFunc());
                        dcmTemp.setName(jbd.getName());
                        dcmTemp.setFile(jbd.getFile());
                        dcmTemp.setWidth(jbd.getWidth());
                        dcmTemp.setHeight(jbd.getHeight());

                        // dcm is cleared so the "dcm == null ? dcmTemp : dcm" choice made
                        // elsewhere selects this template.
                        jbd = null;
                        dcm = null;
                        renderIdList.clear();
                        printIdList.clear();
                        Runnable render = () -> {
                            handleRender(dcmTemp);
                        };
                        Runnable print = () -> {
                            handlePrint(dcmTemp);
                        };
                        title.setText(dcmTemp.getName());
                        DocCloudModel selectTemp = dcmTemp;
                        if (TextUtils.isEmpty(selectTemp.getLocalCacheFilePath())) {
                            inflateRenderView(selectTemp.getWidth(), selectTemp.getHeight(), null);
                            inflatePrintView(selectTemp.getWidth(), selectTemp.getHeight(), null);
                            showLoading();
                            mD.add(fetchCloudDocForRender(selectTemp, render, print));
                        } else {
                            inflateRenderView(selectTemp.getWidth(), selectTemp.getHeight(), null);
                            inflatePrintView(selectTemp.getWidth(), selectTemp.getHeight(), null);
                            render.run();
                            print.run();
                        }
                    }
                }
            }
        });


        // Device detail screens for Bluetooth and Wi-Fi. Their results are ignored.
        bluetoothDetailLauncher = Navigator.Device.toDeviceDetailAct(
                this, HCEnum.PORT_BLE, (ActivityResult result) -> {

                });
        wifiDetailLauncher = Navigator.Device.toDeviceDetailAct(
                this, HCEnum.PORT_WIFI, (ActivityResult result) -> {

                });
        // Single-field scan. The scanned string replaces textBox slot 1 of the element at
        // itemIndex, first in the preview and then in the print copy under the same key.
        scanItemLauncher = Navigator.Inflate.toInflateScanAct(this, 1, (ActivityResult result) -> {
            // itemIndex stays -1 until a prompt row's scan button sets it, so a scan result with
            // no chosen field is ignored.
            if (itemIndex != -1) {
                if (Activity.RESULT_OK == result.getResultCode()) {
                    if (result.getData() != null) {
                        String scan = result.getData().getStringExtra("EXTRA_DATA");
                        // Only text, barcode and QR views are stored in renderIdList. A missing
                        // key or an empty scan leaves both copies unchanged.
                        ArtBaseView<? extends ArtDefault.Obj> render = renderIdList.get(itemIndex);
                        if (!TextUtils.isEmpty(scan) && render != null) {

                            ArtDefault.Obj obj = render.getArtData();
                            if (obj instanceof ArtText) {
                                ((ArtText) obj).textBox.set(1, scan);
                                ((ArtTextView) render).beforeRequestLayout();
                            } else if (obj instanceof ArtBarCode) {
                                ((ArtBarCode) obj).textBox.set(1, scan);
                                ((ArtBarCodeView) render).beforeRequestLayout();
                            } else if (obj instanceof ArtQrCode) {
                                ((ArtQrCode) obj).textBox.set(1, scan);
                                ((ArtQrCodeView) render).beforeRequestLayout();
                            }

                            // The element is invalidated and laid out again. The window's frame
                            // focus is cleared so the edited element is not left showing as
                            // selected.
                            render.invalidate();
                            render.beforeRequestLayout();
                            render.requestLayout();

                            renderView.clearFramesFocus();
                            renderView.invalidate();
                            renderView.requestLayout();

                            // The prompt list is rebuilt only after the layout pass has run, so
                            // the row shows the new content. The prompt area is hidden when no
                            // named variable remains.
                            render.post(() -> {
                                //填充后判断一下
                                if (inflateDataGroup() > 0) {
                                    promptRoot.setVisibility(View.VISIBLE);
                                } else {
                                    promptRoot.setVisibility(View.GONE);
                                }
                            });

                            // The print copy shares the key because handlePrint stores each
                            // element under the same dataList index that handleRender uses.
                            ArtBaseView<? extends ArtDefault.Obj> print = printIdList.get(itemIndex);
                            ArtDefault.Obj objPrint = print.getArtData();
                            if (objPrint instanceof ArtText) {
                                ((ArtText) objPrint).textBox.set(1, scan);
                                ((ArtTextView) print).beforeRequestLayout();
                            } else if (objPrint instanceof ArtBarCode) {
                                ((ArtBarCode) objPrint).textBox.set(1, scan);
                                ((ArtBarCodeView) print).beforeRequestLayout();
                            } else if (objPrint instanceof ArtQrCode) {
                                ((ArtQrCode) objPrint).textBox.set(1, scan);
                                ((ArtQrCodeView) print).beforeRequestLayout();
                            }

                            print.invalidate();
                            print.beforeRequestLayout();
                            print.requestLayout();

                            printView.clearFramesFocus();
                            printView.invalidate();
                            printView.requestLayout();
                        }
                    }
                }
            }
        });
        // Scan-then-print flow. When it returns, the prompt rows are rebuilt from the current
        // values, because the flow can change them through RxInflateScanPrintEvent.
        scanPrintLauncher = Navigator.Inflate.toInflateScanAct(this, 2, (ActivityResult result) -> {
            if (promptRoot.getVisibility() == View.VISIBLE) {
                int count = inflateDataGroup();
                promptGroup.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            }
        });
        // When the member web page closes, the VIP status is fetched again so
        // queryFunctionValidate sees an updated state.
        vipLauncher = Navigator.Widget.toWebAct(this, (ActivityResult result) -> {
            mD.add(ApiInvoker.getInstance()
                    .fetchCloudVipPart()
                    .subscribe(resp -> {
                        if (resp.getCode() == 100) {
                            if (resp.getData() != null) {
                                if (resp.getData().getVipInfo() != null) {
                                    App.getInstance().getVipLimit().setVipInfo(resp.getData().getVipInfo());
                                }
                            }
                        }
                    }, e -> {
                        L.wtf(e);
                    }));
        });

        // Events sent during scan-then-print carry an index, a content string and an isFullPrint
        // flag. The content is written into textBox slot 1 of both copies at that index, and each
        // copy is checked for null on its own.
        mD.add(RxBusHelper.get()
                .toObservable(RxInflateScanPrintEvent.class)
                .subscribe(event -> {
                    // The index refers to renderIdList keys, which are dataList positions. It
                    // reaches this screen through the maps handed to App before scanPrintLauncher
                    // is launched.
                    ArtBaseView<? extends ArtDefault.Obj> render = renderIdList.get(event.index);
                    if (render != null) {
                        ArtDefault.Obj obj = render.getArtData();
                        if (obj instanceof ArtText) {
                            ((ArtText) obj).textBox.set(1, event.content);
                            ((ArtTextView) render).beforeRequestLayout();
                        } else if (obj instanceof ArtBarCode) {
                            ((ArtBarCode) obj).textBox.set(1, event.content);
                            ((ArtBarCodeView) render).beforeRequestLayout();
                        } else if (obj instanceof ArtQrCode) {
                            ((ArtQrCode) obj).textBox.set(1, event.content);
                            ((ArtQrCodeView) render).beforeRequestLayout();
                        }

                        render.invalidate();
                        render.beforeRequestLayout();
                        render.requestLayout();

                        renderView.clearFramesFocus();
                        renderView.invalidate();
                        renderView.requestLayout();

                        render.post(() -> {
                            //填充后判断一下
                            if (inflateDataGroup() > 0) {
                                promptRoot.setVisibility(View.VISIBLE);
                            } else {
                                promptRoot.setVisibility(View.GONE);
                            }
                        });
                    }
                    // The print copy is updated even when the preview copy was missing, because
                    // the two lookups are independent.
                    ArtBaseView<? extends ArtDefault.Obj> print = printIdList.get(event.index);
                    if (print != null) {
                        ArtDefault.Obj objPrint = print.getArtData();
                        if (objPrint instanceof ArtText) {
                            ((ArtText) objPrint).textBox.set(1, event.content);
                            ((ArtTextView) print).beforeRequestLayout();
                        } else if (objPrint instanceof ArtBarCode) {
                            ((ArtBarCode) objPrint).textBox.set(1, event.content);
                            ((ArtBarCodeView) print).beforeRequestLayout();
                        } else if (objPrint instanceof ArtQrCode) {
                            ((ArtQrCode) objPrint).textBox.set(1, event.content);
                            ((ArtQrCodeView) print).beforeRequestLayout();
                        }

                        print.invalidate();
                        print.beforeRequestLayout();
                        print.requestLayout();

                        printView.clearFramesFocus();
                        printView.invalidate();
                        printView.requestLayout();
                    }
                    // Full print is triggered by clicking the print button, so it passes through
                    // the same manager, VIP and connection checks as a manual print.
                    if (event.isFullPrint) {
                        //menu :批量打印
                        findViewById(R.id.inflate_data_print).performClick();
                    }
                }, e -> {
                    L.wtf(e);
                }));
    }

    /**
     * Runs after the views are bound. It reads the start document from the intent and loads it the
     * same way the import launchers do.
     */
    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        // Removes prompt rows from an earlier pass, for example if the activity is created again.
        promptGroup.removeAllViews();

        // A missing "EXTRA_MODE" extra counts as MODE_CREATE, so the document extras are read.
        mode = getIntent().getIntExtra("EXTRA_MODE", MODE_CREATE);
        if (mode == MODE_CREATE) {
            dcm = getIntent().getParcelableExtra("EXTRA_DATA");
            jbd = getIntent().getParcelableExtra("EXTRA_DATA2");
        }

        // With neither a cloud document nor a template there is nothing to render, so the screen
        // closes before any view is touched.
        if (mode == MODE_CREATE && dcm == null && jbd == null) {
            finishUI();
            return;
        }

        // A template given through "EXTRA_DATA2" is turned into dcmTemp with id -1, the same way
        // inflateTemplateLauncher does it.
        if (dcm == null && jbd != null) {
            dcmTemp = new DocCloudModel();
            dcmTemp.setId(-1);
            dcmTemp.setVipFunc(jbd.getVipFunc());
            dcmTemp.setSrc(1);
            dcmTemp.setName(jbd.getName());
            dcmTemp.setFile(jbd.getFile());
            dcmTemp.setWidth(jbd.getWidth());
            dcmTemp.setHeight(jbd.getHeight());

            jbd = null;
        }

        renderIdList.clear();
        printIdList.clear();
        // Both runnables choose dcm when it is set and fall back to dcmTemp.
        Runnable render = () -> {
            handleRender(dcm == null ? dcmTemp : dcm);
        };
        Runnable print = () -> {
            handlePrint(dcm == null ? dcmTemp : dcm);
        };
        title.setText((dcm == null ? dcmTemp : dcm).getName());

        DocCloudModel selectTemp = dcm == null ? dcmTemp : dcm;
        // The document is downloaded when it has no cache path. Otherwise both copies are parsed
        // from the cached file at once.
        if (TextUtils.isEmpty(selectTemp.getLocalCacheFilePath())) {
            inflateRenderView(selectTemp.getWidth(), selectTemp.getHeight(), null);
            inflatePrintView(selectTemp.getWidth(), selectTemp.getHeight(), null);
            showLoading();
            mD.add(fetchCloudDocForRender(selectTemp, render, print));
        } else {
            inflateRenderView(selectTemp.getWidth(), selectTemp.getHeight(), null);
            inflatePrintView(selectTemp.getWidth(), selectTemp.getHeight(), null);
            render.run();
            print.run();
        }
    }

    /**
     * While the variable manager is open, leaving asks for confirmation, because names edited
     * there are kept only in memory until they are saved.
     */
    @Override
    public void onBackPressed() {
        if (manageRoot.getVisibility() == View.VISIBLE) {
            AlertUtil.getInstance()
                    .alertNormalGray(this,
                            "温馨提示",
                            "放弃编辑并退出填充打印功能？",
                            getString(R.string.text_confirm),
                            () -> {
                                super.onBackPressed();
                            },
                            getString(R.string.text_cancel),
                            () -> {
                            });
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The offset settings are reloaded on every resume, so a change made on a device detail screen
     * applies to the next print.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //从设备详情中读取方向偏移的量
        if (HardwareConnector.getInstance().isConnected()) {
            // Settings are looked up by the connected printer's MAC address. With no connection,
            // set is null and no offset is applied.
            set = GreenDAOManager.getInstance()
                    .getHardwareParamSet(HardwareConnector.getInstance().getHardwareMacAddr());
        } else {
            set = null;
        }
    }

    @OnClick({
            R.id.iv_back,
            R.id.inflate_manage_save,
            R.id.art_edit_vip_limit_close,
            R.id.art_edit_vip_limit_pay,
            R.id.inflate_data_print,
            R.id.inflate_edit,
            R.id.inflate_setting,
            R.id.inflate_scan_print,
            R.id.inflate_prompt_manage,
            R.id.inflate_template_replace,
    })
    @Override
    protected void onViewClick(View v) {
        // Every action that depends on the current variable layout first refuses to run while
        // manageRoot is visible, so unsaved name edits cannot be skipped over.
        switch (v.getId()) {
            case R.id.inflate_edit:
                AlertUtil.getInstance()
                        .alertNormalGray(this,
                                "温馨提示",
                                "后续更新，敬请期待",
                                getString(R.string.text_confirm),
                                () -> {
                                },
                                getString(R.string.text_cancel),
                                () -> {
                                });
                break;
            // Replacing the template opens a sheet with two choices: cloud import through
            // inflateDocLauncher, or the industry-template web page through
            // inflateTemplateLauncher.
            case R.id.inflate_template_replace:
                if (manageRoot.getVisibility() == View.VISIBLE) {
                    ToastUtils.show("管理变量后需要保存后才可以进行操作");
                } else {
                    showImportPop(() -> {
                        //云端导入
                        inflateDocLauncher.launcher.launch(inflateDocLauncher.input);
                    }, () -> {
                        //行业流程
                        inflateTemplateLauncher.launcher.launch(inflateTemplateLauncher.input = new Intent(this, WebFullAct.class)
                                .putExtra("EXTRA_DATA",
                                        JsBridge.combineHost("mateapp/#/industry-template")
                                                + JsBridge.combineQueryParams(true, true)));
                    });
                }
                break;
            case R.id.art_edit_vip_limit_close:
                vipLimit.setVisibility(View.GONE);
                break;
            // The VIP banner is hidden before the member page opens. The page's URL is written
            // into vipLauncher.input as it is launched.
            case R.id.art_edit_vip_limit_pay:
                vipLimit.setVisibility(View.GONE);
                vipLauncher.launcher.launch(vipLauncher.input =
                        new Intent(this, WebFullAct.class)
                                .putExtra("EXTRA_DATA",
                                        JsBridge.combineHost("mateapp/#/member")
                                                + JsBridge.combineQueryParams(true, true)));
                break;
            case R.id.iv_back:
                finishUI();
                break;
            // Print path. It checks the manager state, then VIP access to "app_func_24", then the
            // printer connection. The first check that fails stops the print.
            case R.id.inflate_data_print:
                if (manageRoot.getVisibility() == View.VISIBLE) {
                    ToastUtils.show("管理变量后需要保存后才可以进行操作");
                    break;
                }
                if (!App.getInstance().getVipLimit().queryFunctionValidate("app_func_24")) {
                    //此处进行弹窗通知用户开通VIP
                    vipLimit.setVisibility(View.VISIBLE);
                    break;
                }
                if (!HardwareConnector.getInstance().isConnected()) {
                    ToastUtils.show(getString(R.string.hc_not_conn2));
                    Navigator.Device.toDeviceRecordAct(this, false);
                    break;
                }
                //保存当前文档
                if (dcm != null) {
                    // A cloud document is saved before printing. The print view's element data are
                    // deep-copied, and handleSaveUpload runs after a 500 ms snapshot delay.
                    App.getInstance().getRefreshLimit().docRefresh = true;
                    ArrayList<ArtDefault.Obj> list = new ArrayList<>();
                    for (int i = 0; i < printView.getChildCount(); i++) {
                        View view = printView.getChildAt(i);
                        if (view instanceof ArtBaseView<?>) {
                            ArtBaseView<?> vi = (ArtBaseView<?>) view;
                            if (vi.getArtData() != null) {
                                ArtDefault.Obj obj = vi.getArtData();
                                list.add(obj.deepCopy());
                            }
                        }
                    }

                    // An empty print view aborts the whole case, including the print below, with
                    // the cancel text as a toast.
                    if (CollectionUtil.isNullOrEmpty(list)) {
                        ToastUtils.show(R.string.text_cancel);
                        return;
                    }
                    // The cloud id and VIP flag are written into printSet, which handleSaveUpload
                    // uses to choose an update over a new upload.
                    printSet.labelId = dcm.getId() + "";
                    printSet.localContainsVip = dcm.isVipFunc();
                    printView.createSnapShot(new SnapShotRunnable() {
                                                 @Override
                                                 public void run() {
                                                     //回到主线程处理
                                                     L.d("thumb = " + getFilePathThumb());
                                                     handleSaveUpload(getFilePathThumb(), list, printSet);
                                                     dismissLoading();
                                                 }
                                             }, 500
                    );

                }

                // A second snapshot with no delay feeds the printer. Each print reuses the single
                // msg object and overwrites its fields.
                showLoading();
                printView.createSnapShot(new SnapShotRunnable() {
                    @Override
                    public void run() {

                        // Label size and columns come from printSet, which handlePrint filled from
                        // the document model.
                        msg.widthMM = printSet.getLabelWidth();
                        msg.heightMM = printSet.getLabelHeight();
                        msg.rotate = 0; //暂时搁置旋转操作
                        if (set == null) {
                            msg.dotX = 0;
                            msg.dotY = 0;
                        } else {
                            // The default of 8 dots per mm is replaced by the printer context's
                            // dot value when that can be read. A read error is logged and the
                            // default is kept.
                            int dotsPerMm = 8;
                            if (HardwareConnector.getInstance().isConnected()) {
                                try {
                                    dotsPerMm = HardwareConnector.getInstance().getPrinterContext().param.getDot();
                                } catch (Exception e) {
                                    L.wtf(e);
                                }
                            }
                            // The offset index is stored centred on 10, and each step is one
                            // printer dot unit of `dotsPerMm`. For example, index 12 with
                            // dotsPerMm = 8 gives 2 * 8 = 16, and index 7 gives -24.
                            msg.dotX = (set.getOffsetDotXIndex() - 10) * dotsPerMm;
                            msg.dotY = (set.getOffsetDotYIndex() - 10) * dotsPerMm;
                        }

                        msg.columns = printSet.getLabelColumns();
                        msg.copies = 1; //默认每次打印一张，有需要时可以动态调整
                        // The snapshot file is decoded into the bitmap that is sent. Rotation is
                        // applied only when msg.rotate is non-zero, and it is set to 0 above.
                        msg.bigSingle = BitmapFactory.decodeFile(getFilePathThumb());
                        if (msg.rotate != 0) {
                            msg.bigSingle = BitmapUtil.rotateBitmap(msg.bigSingle, msg.rotate);
                        }

                        // The loading dialog is closed right after the page is handed to the
                        // connector.
                        HardwareConnector.getInstance().sendPage(msg);
                        dismissLoading();
                    }
                }, 0);
                break;
            // Scan-then-print needs at least one prompt row. Before the flow starts, both maps are
            // handed to App so that the flow can reach the same views, and onDestroy releases
            // them.
            case R.id.inflate_scan_print:
                if (manageRoot.getVisibility() == View.VISIBLE) {
                    ToastUtils.show("管理变量后需要保存后才可以进行操作");
                    break;
                }
                if (promptRoot.getVisibility() == View.VISIBLE && promptGroup.getChildCount() > 0) {
                    if (!App.getInstance().getVipLimit().queryFunctionValidate("app_func_24")) {
                        //此处进行弹窗通知用户开通VIP
                        vipLimit.setVisibility(View.VISIBLE);
                        break;
                    }
                    if (!HardwareConnector.getInstance().isConnected()) {
                        ToastUtils.show(getString(R.string.hc_not_conn2));
                        Navigator.Device.toDeviceRecordAct(this, false);
                        break;
                    }
                    //接管两者的View
                    App.getInstance().setInflateDataList(renderIdList, printIdList);
                    //发起扫码打印任务
                    scanPrintLauncher.launcher.launch(scanPrintLauncher.input);
                } else {
                    ToastUtils.show("点击单项添加变量后进行即扫即打");
                }

                break;
            // Saves the current variable layout. A network connection is required, because every
            // branch of handleSaveUpload ends in an upload.
            case R.id.inflate_manage_save:
                if (!DeviceUtil.isNetworkConnected(this)) {
                    ToastUtils.show(R.string.network_unavailable);
                    return;
                }
                App.getInstance().getRefreshLimit().docRefresh = true;
                // Deep copies of the print view's element data are saved. Later edits to the views
                // then cannot change the list while the snapshot is delayed.
                ArrayList<ArtDefault.Obj> list = new ArrayList<>();
                for (int i = 0; i < printView.getChildCount(); i++) {
                    View view = printView.getChildAt(i);
                    if (view instanceof ArtBaseView<?>) {
                        ArtBaseView<?> vi = (ArtBaseView<?>) view;
                        if (vi.getArtData() != null) {
                            ArtDefault.Obj obj = vi.getArtData();
                            list.add(obj.deepCopy());
                        }
                    }
                }

                if (CollectionUtil.isNullOrEmpty(list)) {
                    ToastUtils.show(R.string.text_cancel);
                    return;
                }
                // A cloud document keeps its id, so it is updated in place. A template document
                // gets labelId "-1", which sends handleSaveUpload to the folder picker.
                if (dcm != null) {
                    dcmTemp = null;
                    showLoading();
                    printSet.labelId = dcm.getId() + "";
                    printSet.localContainsVip = dcm.isVipFunc();
                } else if (dcmTemp != null) {
                    jbd = null;
                    showLoading();
                    printSet.labelId = "-1";
                    printSet.localContainsVip = dcmTemp.isVipFunc();
                }
                // The 500 ms delay gives the print view time to finish pending layout before it is
                // captured. handleSaveUpload then receives the snapshot path.
                printView.createSnapShot(new SnapShotRunnable() {
                                             @Override
                                             public void run() {
                                                 //回到主线程处理
                                                 L.d("thumb = " + getFilePathThumb());
                                                 handleSaveUpload(getFilePathThumb(), list, printSet);
                                                 dismissLoading();
                                             }
                                         }, 500
                );

                break;
            // Opens the detail page for the active connection type, Bluetooth (SPP or BLE) or
            // Wi-Fi, and passes the device MAC. With no connection it shows the device list
            // instead.
            case R.id.inflate_setting:
                if (!HardwareConnector.getInstance().isConnected()) {
                    ToastUtils.show(getString(R.string.hc_not_conn2));
                    Navigator.Device.toDeviceRecordAct(this, false);
                    break;
                }
                if (HardwareConnector.getInstance().isSPPConnected()
                        || HardwareConnector.getInstance().isBLEConnected()) {
                    bluetoothDetailLauncher.launcher.launch(bluetoothDetailLauncher.input
                            .putExtra("EXTRA_DATA", HardwareConnector.getInstance().getHardwareMacAddr()));
                    break;
                }
                if (HardwareConnector.getInstance().isWifiConnected()) {
                    wifiDetailLauncher.launcher.launch(wifiDetailLauncher.input
                            .putExtra("EXTRA_DATA", HardwareConnector.getInstance().getHardwareMacAddr()));
                    break;
                }
                break;
            // Opens the variable manager only when at least one element has a prompt name.
            // inflateManageGroup also fills the list and sizes it.
            case R.id.inflate_prompt_manage:
                if (manageRoot.getVisibility() == View.VISIBLE) {
                    //提示文字
                    ToastUtils.show("管理变量后需要保存后才可以进行操作");
                    break;
                }
                int count = inflateManageGroup();
                if (count == 0) {
                    ToastUtils.show("点击单项添加变量后进行管理");
                    break;
                }
                manageRoot.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Bottom sheet with two import choices. Each choice closes the sheet before running its
     * callback, and a null callback is skipped.
     */
    private void showImportPop(Runnable cloudTemplate, Runnable industryTemplate) {
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.BottomSheetDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.bottom_layout_common_template, null);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView iv_close = contentView.findViewById(R.id.iv_close);
        LinearLayout ll_cloud_import = contentView.findViewById(R.id.ll_cloud_import);
        LinearLayout ll_industry_import = contentView.findViewById(R.id.ll_industry_import);

        iv_close.setOnClickListener(v -> dialog.dismiss());
        ll_cloud_import.setOnClickListener(v -> {
            dialog.dismiss();
            //云端模板
            if (cloudTemplate != null) {
                cloudTemplate.run();
            }
        });
        ll_industry_import.setOnClickListener(v -> {
            dialog.dismiss();
            //行业模板
            if (industryTemplate != null) {
                industryTemplate.run();
            }
        });
        dialog.setContentView(contentView);
        dialog.show();
    }

    /**
     * Creates an empty print window sized in printer dots and puts it in printGroup in place of
     * the old one. Elements are added only when list is non-empty, 200 ms later. Every caller
     * shown passes null and lets handlePrint fill the window.
     */
    private void inflatePrintView(int widthMM, int heightMM, ArrayList<ArtDefault.Obj> list) {
        int paddingHor = getResources().getDimensionPixelSize(R.dimen.art_ruler_padding_left);
        int paddingVer = getResources().getDimensionPixelSize(R.dimen.art_ruler_padding_top);

        printGroup.removeAllViews();
        // Inflated with printGroup as parent but not attached, so layout params exist and can be
        // resized before addView.
        printView = (ArtWindowView) getLayoutInflater().inflate(R.layout.include_art_edit, printGroup, false);
        printView.setPreviewPrint(true);
        printView.setPreviewRenderClip(true);

        // The size uses the connected printer's dot value. The default of 8 applies when no
        // printer is connected or the lookup throws.
        int dotsPerMm = 8;
        try {
            if (HardwareConnector.getInstance().isConnected()) {
                dotsPerMm = HardwareConnector.getInstance().getPrinterContext().param.getDot();
            }
        } catch (Exception e) {
            L.wtf(e);
        }
        ViewGroup.LayoutParams params = printView.getLayoutParams();
        // The print view is sized in printer dots: the millimetre size times the dot value, plus
        // ruler padding on both sides. For example, 40 mm x 30 mm at dotsPerMm = 8 with 20 px
        // padding gives 360 x 280 px.
        params.width = paddingHor * 2 + widthMM * dotsPerMm;
        params.height = paddingVer * 2 + heightMM * dotsPerMm;
        printView.setLayoutParams(params);
        // The design size in mm goes to the window so that it can work out its mm scale, which
        // handlePrint reads as the parse scale.
        printView.setDesignSize(widthMM, heightMM);
        printGroup.addView(printView, 0);

        // Elements of unknown types are skipped. The delay lets the new window be laid out before
        // the children are placed.
        if (!CollectionUtil.isNullOrEmpty(list)) {
            printView.postDelayed(() -> {
                for (int i = 0; i < list.size(); i++) {
                    ArtDefault.Obj element = list.get(i);
                    if (element instanceof ArtText) {
                        printView.addView(new ArtTextView(this, (ArtText) element), element);
                    } else if (element instanceof ArtBarCode) {
                        printView.addView(new ArtBarCodeView(this, (ArtBarCode) element), element);
                    } else if (element instanceof ArtQrCode) {
                        printView.addView(new ArtQrCodeView(this, (ArtQrCode) element), element);
                    } else if (element instanceof ArtShape) {
                        printView.addView(new ArtShapeView(this, (ArtShape) element), element);
                    } else if (element instanceof ArtLine) {
                        printView.addView(new ArtLineView(this, (ArtLine) element), element);
                    } else if (element instanceof ArtImage) {
                        printView.addView(new ArtImageView(this, (ArtImage) element), element);
                    }
                }
            }, 200);
        }
    }

    /**
     * Creates an empty preview window as wide as the screen, keeping the label's aspect ratio, in
     * scene 3. Elements are added from list in the same way as in inflatePrintView.
     */
    private void inflateRenderView(int widthMM, int heightMM, ArrayList<ArtDefault.Obj> list) {
        int paddingHor = getResources().getDimensionPixelSize(R.dimen.art_ruler_padding_left);
        int paddingVer = getResources().getDimensionPixelSize(R.dimen.art_ruler_padding_top);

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
        // Only the width comes from the screen, and the height follows from the label's
        // width-to-height ratio.
        ViewGroup.LayoutParams params = renderView.getLayoutParams();
        params.width = DensityUtil.getScreenWidth(App.getInstance());
        // Example: a 1080 px screen, 24 px horizontal padding and a 40 x 30 mm label give (1080 -
        // 48) / (40 / 30) = 774. Adding 24 px vertical padding gives a height of 798.
        float original = (params.width - paddingHor * 2) / ((widthMM / (float) 1) / heightMM);
        params.height = (int) original + paddingVer;
        renderView.setLayoutParams(params);
        renderView.setDesignSize((float) widthMM, (float) heightMM);
        renderGroup.addView(renderView, 0);

        if (!CollectionUtil.isNullOrEmpty(list)) {
            renderView.postDelayed(() -> {
                for (int i = 0; i < list.size(); i++) {
                    ArtDefault.Obj element = list.get(i);
                    if (element instanceof ArtText) {
                        renderView.addView(new ArtTextView(this, (ArtText) element), element);
                    } else if (element instanceof ArtBarCode) {
                        renderView.addView(new ArtBarCodeView(this, (ArtBarCode) element), element);
                    } else if (element instanceof ArtQrCode) {
                        renderView.addView(new ArtQrCodeView(this, (ArtQrCode) element), element);
                    } else if (element instanceof ArtShape) {
                        renderView.addView(new ArtShapeView(this, (ArtShape) element), element);
                    } else if (element instanceof ArtLine) {
                        renderView.addView(new ArtLineView(this, (ArtLine) element), element);
                    } else if (element instanceof ArtImage) {
                        renderView.addView(new ArtImageView(this, (ArtImage) element), element);
                    }
                }
            }, 200);
        }
    }

    /**
     * Downloads the document file into the user's document folder, checks it, stores its path on
     * the model and runs the render and print callbacks in that order on the main thread. On
     * failure it only logs and closes the loading dialog.
     */
    private Disposable fetchCloudDocForRender(DocCloudModel dcm, Runnable render, Runnable print) {
        String simpleName = dcm.getName();
        // The local file name is the model's name plus the extension taken after the last dot of
        // the file URL, for example "Shelf" and "tpl/a1.lby" give "Shelf.lby".
        String subString = dcm.getFile().substring(dcm.getFile().lastIndexOf(".") + 1);
        String fileName = String.format("%s.%s", simpleName, subString);
        File destFile = DirectoryManager.getInstance().createDocFile(this,
                LoginManager.getInstance().getCreateFileUserId(), fileName);

        return ApiInvoker.getInstance()
                .reqDownUpgrade(dcm.getFile())
                .flatMap(resp -> Observable.just(DirectoryManager.saveFile(resp, destFile, null)))
                .flatMap(success -> {
                    // A failed save, a missing file and an empty file all become the same
                    // ApiException, so they all end in the error callback.
                    if (!success) {
                        throw new ApiException(getString(R.string.text_cancel), -1);
                    }
                    if (!destFile.exists()) {
                        throw new ApiException(getString(R.string.text_cancel), -1);
                    }
                    if (destFile.length() <= 0) {
                        throw new ApiException(getString(R.string.text_cancel), -1);
                    }
                    return Observable.just(destFile);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(savedFile -> {
                    // The path is saved on the model, which is the one the render and print
                    // runnables read. Later loads of the same model skip the download.
                    dcm.setLocalCacheFilePath(savedFile.getAbsolutePath());
                    dcm.getDbFile();
                    if (render != null) {
                        render.run();
                    }
                    if (print != null) {
                        print.run();
                    }
                }, e -> {
                    L.wtf(e);
                    dismissLoading();
                });
    }

    /**
     * Parses the cached file for the print window and adds every element to printView, with no
     * dragging allowed. Text, barcode and QR views are also stored in printIdList under their
     * dataList index, which matches the keys that handleRender uses.
     */
    private void handlePrint(DocCloudModel dcm) {
        // The scale is read from printView only when the delayed task runs, 200 ms after
        // inflatePrintView added it.
        printView.postDelayed(() -> {
            Float scale = printView.getMMScale();
            showLoading();
            mD.add(Observable
                    .just(dcm.getLocalCacheFilePath())
                    .subscribeOn(Schedulers.io())
                    .map(path -> {
                        // Parsing runs on the io thread. printParser is replaced on every load.
                        printParser = new DocHandleProvider.Builder(InflateEditAct.this)
                                .scale(scale)
                                .build();
                        return printParser.parseDoc(new File(path));
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(docRespPrint -> {

                        // The parsed settings are overwritten with the model's name, id, source
                        // and size, so printSet matches the document that was picked and not the
                        // file's own header.
                        docRespPrint.docSet.labelName = dcm.getName();
                        docRespPrint.docSet.labelId = dcm.getId() + "";
                        docRespPrint.docSet.platform = dcm.getSrc();
                        docRespPrint.docSet.labelWidth = dcm.getWidth();
                        docRespPrint.docSet.labelHeight = dcm.getHeight();
                        printSet = docRespPrint.docSet;

                        // Each element gets an id from the operator for scene
                        // "SCENE_INFLATE_PRINT" and is marked as preview.
                        LinkedStepOperator operator = LinkedStepOperator.getInstance("SCENE_INFLATE_PRINT");
                        if (!CollectionUtil.isNullOrEmpty(docRespPrint.dataList)) {
                            for (int i = 0; i < docRespPrint.dataList.size(); i++) {
                                ArtDefault.Obj element = docRespPrint.dataList.get(i);
                                element.linkedTransationId = operator.getGenerateId();
                                element.isPreview = true;
                                if (element instanceof ArtText) {
                                    ArtText o = ((ArtText) element);
                                    // Type 2 and type 3 elements become type 1. Type 2 also copies
                                    // a non-empty stepValue into textBox slot 1, so the copy
                                    // starts from that value.
                                    if (o.type == 2) {
                                        o.type = 1;
                                        if (!TextUtils.isEmpty(o.stepValue)) {
                                            o.textBox.set(1, o.stepValue);
                                        }
                                    } else if (o.type == 3) {
                                        o.type = 1;
                                    }
                                    ArtTextView v = new ArtTextView(InflateEditAct.this, o);
                                    v.setDraggable(false);
                                    printIdList.put(i, v);
                                    printView.addView(v, o);
                                } else if (element instanceof ArtBarCode) {
                                    ArtBarCode o = (ArtBarCode) element;
                                    if (o.type == 2) {
                                        o.type = 1;
                                        if (!TextUtils.isEmpty(o.stepValue)) {
                                            o.textBox.set(1, o.stepValue);
                                        }
                                    } else if (o.type == 3) {
                                        o.type = 1;
                                    }
                                    ArtBarCodeView v = new ArtBarCodeView(InflateEditAct.this, o);
                                    v.setDraggable(false);
                                    printIdList.put(i, v);
                                    printView.addView(v, o);
                                } else if (element instanceof ArtQrCode) {
                                    ArtQrCode o = (ArtQrCode) element;
                                    if (o.type == 2) {
                                        o.type = 1;
                                        if (!TextUtils.isEmpty(o.stepValue)) {
                                            o.textBox.set(1, o.stepValue);
                                        }
                                    } else if (o.type == 3) {
                                        o.type = 1;
                                    }
                                    ArtQrCodeView v = new ArtQrCodeView(InflateEditAct.this, o);
                                    v.setDraggable(false);
                                    printIdList.put(i, v);
                                    printView.addView(v, o);
                                } else if (element instanceof ArtShape) {
                                    // Shapes, lines and images can be neither dragged nor touched,
                                    // and are not stored in printIdList, so fills and scans never
                                    // reach them.
                                    ArtShapeView v = new ArtShapeView(InflateEditAct.this, (ArtShape) element);
                                    v.setDraggable(false);
                                    v.setTouchable(false);
                                    printView.addView(v, element);
                                } else if (element instanceof ArtLine) {
                                    ArtLineView v = new ArtLineView(InflateEditAct.this, (ArtLine) element);
                                    v.setDraggable(false);
                                    v.setTouchable(false);
                                    printView.addView(v, element);
                                } else if (element instanceof ArtImage) {
                                    // Marks the model as holding an image element.
                                    dcm.setLocalLoadImage(true);
                                    ArtImageView v = new ArtImageView(InflateEditAct.this, (ArtImage) element);
                                    v.setDraggable(false);
                                    v.setTouchable(false);
                                    printView.addView(v, element);
                                }
                            }
                        }
                        // After the children are attached, the window updates its rendered
                        // children and posts RxInflateRenderEvent.
                        printView.post(() -> {
                            printView.updateRenderArtChild();
                            //触发渲染界面的数据
                            RxBusHelper.get().post(new RxInflateRenderEvent());
                        });
                    }, e -> {
                        L.wtf(e);
                        dismissLoading();
                        ToastUtils.show(R.string.text_cancel);
                    }, () -> {
                        // The completion callback closes the loading dialog on the UI thread.
                        // Errors close it in their own callback.
                        runOnUiThread(() -> {
                            dismissLoading();
                        });
                    }));
        }, 200);
    }

    /**
     * Same parse as handlePrint but for the preview. It also sets the title and subtitle, tags
     * each variable view with its index and installs the selection listener that lets the user
     * name variables.
     */
    private void handleRender(DocCloudModel dcm) {
        renderView.postDelayed(() -> {
            Float scale = renderView.getMMScale();
            showLoading();
            mD.add(Observable
                    .just(dcm.getLocalCacheFilePath())
                    .subscribeOn(Schedulers.io())
                    .map(path -> {
                        renderParser = new DocHandleProvider.Builder(InflateEditAct.this)
                                .scale(scale)
                                .build();
                        return renderParser.parseDoc(new File(path));
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(docRespRender -> {

                        docRespRender.docSet.labelName = dcm.getName();
                        docRespRender.docSet.labelId = dcm.getId() + "";
                        docRespRender.docSet.platform = dcm.getSrc();
                        docRespRender.docSet.labelWidth = dcm.getWidth();
                        docRespRender.docSet.labelHeight = dcm.getHeight();
                        renderSet = docRespRender.docSet;
                        // The subtitle formats the label width, height and column count from
                        // renderSet into the pdf_param_subtitle string.
                        title.setText(dcm.getName());
                        titleDetail.setText(getString(R.string.pdf_param_subtitle,
                                renderSet.labelWidth, renderSet.labelHeight, renderSet.getLabelColumns()));

                        LinkedStepOperator operator = LinkedStepOperator.getInstance("SCENE_INFLATE_RENDER");
                        if (!CollectionUtil.isNullOrEmpty(docRespRender.dataList)) {
                            for (int i = 0; i < docRespRender.dataList.size(); i++) {
                                ArtDefault.Obj element = docRespRender.dataList.get(i);
                                element.linkedTransationId = operator.getGenerateId();
                                element.isPreview = true;
                                if (element instanceof ArtText) {
                                    ArtText o = ((ArtText) element);
                                    if (o.type == 2) {
                                        o.type = 1;
                                        if (!TextUtils.isEmpty(o.stepValue)) {
                                            o.textBox.set(1, o.stepValue);
                                        }
                                    } else if (o.type == 3) {
                                        o.type = 1;
                                    }
                                    ArtTextView v = new ArtTextView(InflateEditAct.this, o);
                                    // The tag stores the dataList index. The selection listener
                                    // reads it back to find the matching print copy in
                                    // printIdList.
                                    v.setTag(i);
                                    v.setDraggable(false);
                                    // Variable views are raised to translation Z 1, which draws
                                    // them above shapes, lines and images in the preview.
                                    v.setTranslationZ(1);
                                    renderIdList.put(i, v);
                                    renderView.addView(v, o);
                                } else if (element instanceof ArtBarCode) {
                                    ArtBarCode o = (ArtBarCode) element;
                                    if (o.type == 2) {
                                        o.type = 1;
                                        if (!TextUtils.isEmpty(o.stepValue)) {
                                            o.textBox.set(1, o.stepValue);
                                        }
                                    } else if (o.type == 3) {
                                        o.type = 1;
                                    }
                                    ArtBarCodeView v = new ArtBarCodeView(InflateEditAct.this, o);
                                    v.setTag(i);
                                    v.setDraggable(false);
                                    v.setTranslationZ(1);
                                    renderIdList.put(i, v);
                                    renderView.addView(v, o);
                                } else if (element instanceof ArtQrCode) {
                                    ArtQrCode o = (ArtQrCode) element;
                                    if (o.type == 2) {
                                        o.type = 1;
                                        if (!TextUtils.isEmpty(o.stepValue)) {
                                            o.textBox.set(1, o.stepValue);
                                        }
                                    } else if (o.type == 3) {
                                        o.type = 1;
                                    }
                                    ArtQrCodeView v = new ArtQrCodeView(InflateEditAct.this, o);
                                    v.setTag(i);
                                    v.setDraggable(false);
                                    v.setTranslationZ(1);
                                    renderIdList.put(i, v);
                                    renderView.addView(v, o);
                                } else if (element instanceof ArtShape) {
                                    ArtShapeView v = new ArtShapeView(InflateEditAct.this, (ArtShape) element);
                                    v.setDraggable(false);
                                    v.setTouchable(false);
                                    renderView.addView(v, element);
                                } else if (element instanceof ArtLine) {
                                    ArtLineView v = new ArtLineView(InflateEditAct.this, (ArtLine) element);
                                    v.setDraggable(false);
                                    v.setTouchable(false);
                                    renderView.addView(v, element);
                                } else if (element instanceof ArtImage) {
                                    dcm.setLocalLoadImage(true);
                                    ArtImageView v = new ArtImageView(InflateEditAct.this, (ArtImage) element);
                                    v.setDraggable(false);
                                    v.setTouchable(false);
                                    renderView.addView(v, element);
                                }
                            }
                            // The listener, and the prompt count below, are set up only when the
                            // document has elements.
                            renderView.setSelectedChangedListener((highlight, selectView) -> {
                                // Clearing the selection refreshes the manager list when it is
                                // open, and otherwise shows the prompt area again.
                                if (selectView == null) {
                                    if (manageRoot.getVisibility() == View.VISIBLE) {
                                        inflateManageGroup();
                                    } else {
                                        promptRoot.setVisibility(View.VISIBLE);
                                    }
                                    return;
                                }

                                // Selecting anything other than a text, barcode or QR view only
                                // clears frame focus.
                                String name = null;
                                if (selectView instanceof ArtTextView
                                        || selectView instanceof ArtBarCodeView
                                        || selectView instanceof ArtQrCodeView) {
                                    ArtDefault.Obj obj = selectView.getArtData();
                                    if (obj instanceof ArtText) {
                                        name = ((ArtText) obj).promptName;

                                    } else if (obj instanceof ArtBarCode) {
                                        name = ((ArtBarCode) obj).promptName;
                                        ((ArtBarCodeView) selectView).beforeRequestLayout();
                                    } else if (obj instanceof ArtQrCode) {
                                        name = ((ArtQrCode) obj).promptName;
                                        ((ArtQrCodeView) selectView).beforeRequestLayout();
                                    }
                                } else {
                                    renderView.clearFramesFocus();
                                    return;
                                }
                                // A view without a numeric tag cannot be matched to its print
                                // copy, so no name dialog opens for it.
                                int index = -1;
                                if (selectView.getTag() instanceof Number) {
                                    index = ((Number) selectView.getTag()).intValue();
                                }
                                if (index == -1) {
                                    return;
                                }

                                // The dialog hint shows the current prompt name, or "请输入标签信息" when
                                // the view has none yet.
                                AlertInputUtil.getInstance()
                                        .alertNormal(InflateEditAct.this,
                                                getString(R.string.text_tag_info),
                                                TextUtils.isEmpty(name) ? "请输入标签信息" : name, -1,
                                                getString(R.string.text_confirm),
                                                getString(R.string.text_cancel));
                                int finalIndex = index;
                                // The confirmed name is written into both copies at the same
                                // index. The manager then opens, or is refreshed, so the new
                                // variable shows up in it.
                                AlertInputUtil.getInstance().setConfirmListener(content -> {
                                    ArtDefault.Obj obj = selectView.getArtData();
                                    if (obj instanceof ArtText) {
                                        ((ArtText) obj).promptName = content;
                                        ((ArtTextView) selectView).beforeRequestLayout();
                                        // The print copy may not exist yet if handlePrint has not
                                        // finished, so it is looked up and checked before its name
                                        // is set.
                                        if (printIdList.get(finalIndex) != null) {
                                            ((ArtText) printIdList.get(finalIndex).getArtData()).promptName = content;
                                        }

                                    } else if (obj instanceof ArtBarCode) {
                                        ((ArtBarCode) obj).promptName = content;
                                        ((ArtBarCodeView) selectView).beforeRequestLayout();
                                        if (printIdList.get(finalIndex) != null) {
                                            ((ArtBarCode) printIdList.get(finalIndex).getArtData()).promptName = content;
                                        }

                                    } else if (obj instanceof ArtQrCode) {
                                        ((ArtQrCode) obj).promptName = content;
                                        ((ArtQrCodeView) selectView).beforeRequestLayout();
                                        if (printIdList.get(finalIndex) != null) {
                                            ((ArtQrCode) printIdList.get(finalIndex).getArtData()).promptName = content;
                                        }
                                    }
                                    selectView.requestLayout();
                                    // Naming a variable hides the prompt area and opens the
                                    // manager. The prompt rows come back only after a save or
                                    // after removing names there.
                                    if (manageRoot.getVisibility() != View.VISIBLE) {
                                        promptRoot.setVisibility(View.GONE);
                                        inflateManageGroup();
                                        manageRoot.setVisibility(View.VISIBLE);
                                    } else {
                                        inflateManageGroup();
                                    }
                                });
                            });
                            int count = inflateDataGroup();
                            promptRoot.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                        }
                        renderView.post(() -> {
                            renderView.updateRenderArtChild();
                            //触发渲染界面的数据
                            RxBusHelper.get().post(new RxInflateRenderEvent());
                        });
                    }, e -> {
                        L.wtf(e);
                        dismissLoading();
                        ToastUtils.show(R.string.text_cancel);
                    }, () -> {
                        runOnUiThread(() -> {
                            dismissLoading();
                        });
                    }));
        }, 200);
    }

    /**
     * Rebuilds the prompt rows from renderIdList, one row for each element with a non-empty prompt
     * name. The row shows the name and the current textBox slot 1 value. It resizes the parent for
     * up to five rows and returns how many rows were added.
     */
    private int inflateDataGroup() {
        promptGroup.removeAllViews();
        int count = 0;
        // Rows follow the map's insertion order, which is the dataList order used in handleRender.
        for (Map.Entry<Integer, ArtBaseView<? extends ArtDefault.Obj>> entry : renderIdList.entrySet()) {
            ArtBaseView<? extends ArtDefault.Obj> v = entry.getValue();
            String content = null;
            String key = null;
            if (v instanceof ArtTextView) {
                ArtDefault.Obj obj = v.getArtData();
                key = ((ArtText) obj).promptName;
                content = ((ArtText) obj).textBox.get(1);
            } else if (v instanceof ArtBarCodeView) {
                ArtDefault.Obj obj = v.getArtData();
                key = ((ArtBarCode) obj).promptName;
                content = ((ArtBarCode) obj).textBox.get(1);
            } else if (v instanceof ArtQrCodeView) {
                ArtDefault.Obj obj = v.getArtData();
                key = ((ArtQrCode) obj).promptName;
                content = ((ArtQrCode) obj).textBox.get(1);
            }
            // Elements without a prompt name are not variables and get no row.
            if (TextUtils.isEmpty(key)) {
                continue;
            }

            View item = LayoutInflater.from(this).inflate(R.layout.item_inflate_prompt, promptGroup, false);
            TextView name = item.findViewById(R.id.item_inflate_prompt_name);
            TextView detail = item.findViewById(R.id.item_inflate_prompt_content);
            View scan = item.findViewById(R.id.item_inflate_prompt_scan);

            name.setText(key);
            detail.setText(content);
            // The map key is kept on the content view, and the click handler reads it back so the
            // row always refers to the same element.
            detail.setTag(entry.getKey());
            // Tapping the content opens an input dialog, with "请输入内容" as the hint when the content
            // is empty. A confirmed value replaces slot 1 in both copies.
            detail.setOnClickListener(v2 -> {
                if (!(v2.getTag() instanceof Integer)) {
                    return;
                }
                ArtBaseView<? extends ArtDefault.Obj> render = renderIdList.get(((Integer) v2.getTag()));
                if (render == null) {
                    return;
                }
                ArtDefault.Obj renderObj = render.getArtData();

                AlertInputUtil.getInstance()
                        .alertNormal(this,
                                getString(R.string.text_fill_in_content),
                                TextUtils.isEmpty(detail.getText()) ? "请输入内容" : detail.getText().toString(), -1,
                                getString(R.string.text_confirm),
                                getString(R.string.text_cancel));

                AlertInputUtil.getInstance().setConfirmListener(input -> {
                    // Empty input is refused with a toast, so a variable never ends up with blank
                    // content.
                    if (TextUtils.isEmpty(input)) {
                        ToastUtils.show(getString(R.string.text_cancel));
                        return;
                    }

                    if (renderObj instanceof ArtText) {
                        ((ArtText) renderObj).textBox.set(1, input);
                        ((ArtTextView) render).beforeRequestLayout();
                    } else if (renderObj instanceof ArtBarCode) {
                        ((ArtBarCode) renderObj).textBox.set(1, input);
                        ((ArtBarCodeView) render).beforeRequestLayout();
                    } else if (renderObj instanceof ArtQrCode) {
                        ((ArtQrCode) renderObj).textBox.set(1, input);
                        ((ArtQrCodeView) render).beforeRequestLayout();
                    }

                    render.invalidate();
                    render.beforeRequestLayout();
                    render.requestLayout();

                    renderView.clearFramesFocus();
                    renderView.invalidate();
                    renderView.requestLayout();

                    render.post(() -> {
                        //填充后判断一下
                        if (inflateDataGroup() > 0) {
                            promptRoot.setVisibility(View.VISIBLE);
                        } else {
                            promptRoot.setVisibility(View.GONE);
                        }
                    });

                    // A missing print copy stops the update after the preview has changed, which
                    // leaves only the preview updated.
                    ArtBaseView<? extends ArtDefault.Obj> print = printIdList.get(((Integer) v2.getTag()));
                    if (print == null) {
                        return;
                    }
                    ArtDefault.Obj objPrint = print.getArtData();
                    if (objPrint instanceof ArtText) {
                        ((ArtText) objPrint).textBox.set(1, input);
                        ((ArtTextView) print).beforeRequestLayout();
                    } else if (objPrint instanceof ArtBarCode) {
                        ((ArtBarCode) objPrint).textBox.set(1, input);
                        ((ArtBarCodeView) print).beforeRequestLayout();
                    } else if (objPrint instanceof ArtQrCode) {
                        ((ArtQrCode) objPrint).textBox.set(1, input);
                        ((ArtQrCodeView) print).beforeRequestLayout();
                    }

                    print.invalidate();
                    print.beforeRequestLayout();
                    print.requestLayout();

                    printView.clearFramesFocus();
                    printView.invalidate();
                    printView.requestLayout();
                });
            });

            // The scan button records this row's key in itemIndex before launching the scanner, so
            // scanItemLauncher knows which element to fill.
            int finalI = entry.getKey();
            scan.setOnClickListener(v2 -> {
                itemIndex = finalI;
                scanItemLauncher.launcher.launch(scanItemLauncher.input);
            });
            promptGroup.addView(item);
            count++;
        }

        //调整height的值
        View mRoot = (View) promptGroup.getParent();
        // Height is two outer margins plus 34 dp for each row and one margin between rows, capped
        // at 5 rows. At density 3 (margin 30 px, row 102 px), 3 rows give 60 + 306 + 60 = 426 px,
        // and 0 rows give one margin, 30 px.
        ViewGroup.LayoutParams params = mRoot.getLayoutParams();
        int margin = DensityUtil.dp2px(this, 10);
        if (count < 5) {
            params.height = margin * 2 + DensityUtil.dp2px(this, 34) * count + margin * (count - 1);
        } else {
            params.height = margin * 2 + DensityUtil.dp2px(this, 34) * 5 + margin * (5 - 1);
        }
        mRoot.setLayoutParams(params);

        return count;
    }

    /**
     * Rebuilds the manager list with one removable row for each named variable. Removing a row
     * clears the name in both copies. The list is capped at 10 rows when built and returns the
     * count of named variables.
     */
    private int inflateManageGroup() {
        manageGroup.removeAllViews();

        int count = 0;
        // It uses the same filter as inflateDataGroup, so the manager and the prompt list always
        // list the same elements.
        for (Map.Entry<Integer, ArtBaseView<? extends ArtDefault.Obj>> entry : renderIdList.entrySet()) {
            ArtBaseView<? extends ArtDefault.Obj> v = entry.getValue();
            String content = null;
            String key = null;
            if (v instanceof ArtTextView) {
                ArtDefault.Obj obj = v.getArtData();
                key = ((ArtText) obj).promptName;
                content = ((ArtText) obj).textBox.get(1);
            } else if (v instanceof ArtBarCodeView) {
                ArtDefault.Obj obj = v.getArtData();
                key = ((ArtBarCode) obj).promptName;
                content = ((ArtBarCode) obj).textBox.get(1);
            } else if (v instanceof ArtQrCodeView) {
                ArtDefault.Obj obj = v.getArtData();
                key = ((ArtQrCode) obj).promptName;
                content = ((ArtQrCode) obj).textBox.get(1);
            }
            if (TextUtils.isEmpty(key)) {
                continue;
            }

            View item = LayoutInflater.from(this).inflate(R.layout.item_inflate_manage_key, manageGroup, false);
            View rm = item.findViewById(R.id.item_inflate_manage_remove);
            TextView name = item.findViewById(R.id.item_inflate_manage_content);

            name.setText(key);

            int finalI = entry.getKey();
            // Remove sets the prompt name to "" in the preview, so the element is no longer a
            // variable, and then rebuilds the prompt rows.
            rm.setOnClickListener(v2 -> {
                ArtBaseView<? extends ArtDefault.Obj> render = renderIdList.get(finalI);
                if (render == null) {
                    return;
                }
                ArtDefault.Obj obj = render.getArtData();
                if (obj instanceof ArtText) {
                    ((ArtText) obj).promptName = "";
                    ((ArtTextView) render).beforeRequestLayout();
                } else if (obj instanceof ArtBarCode) {
                    ((ArtBarCode) obj).promptName = "";
                    ((ArtBarCodeView) render).beforeRequestLayout();
                } else if (obj instanceof ArtQrCode) {
                    ((ArtQrCode) obj).promptName = "";
                    ((ArtQrCodeView) render).beforeRequestLayout();
                }
                render.invalidate();
                render.beforeRequestLayout();
                render.requestLayout();

                renderView.clearFramesFocus();
                renderView.invalidate();
                renderView.requestLayout();

                render.post(() -> {
                    //填充后判断一下
                    if (inflateDataGroup() > 0) {
                        promptRoot.setVisibility(View.VISIBLE);
                    } else {
                        promptRoot.setVisibility(View.GONE);
                    }
                });

                ArtBaseView<? extends ArtDefault.Obj> print = printIdList.get(finalI);
                // The print copy has this key only once its parse has finished.
                if (print != null) {
                    ArtDefault.Obj objPrint = print.getArtData();
                    if (objPrint instanceof ArtText) {
                        ((ArtText) objPrint).promptName = "";
                        ((ArtTextView) print).beforeRequestLayout();
                    } else if (objPrint instanceof ArtBarCode) {
                        ((ArtBarCode) objPrint).promptName = "";
                        ((ArtBarCodeView) print).beforeRequestLayout();
                    } else if (objPrint instanceof ArtQrCode) {
                        ((ArtQrCode) objPrint).promptName = "";
                        ((ArtQrCodeView) print).beforeRequestLayout();
                    }

                    print.invalidate();
                    print.beforeRequestLayout();
                    print.requestLayout();

                    printView.clearFramesFocus();
                    printView.invalidate();
                    printView.requestLayout();
                }


                // Only this row is removed. The list is not rebuilt, so the other rows keep their
                // handlers and keys.
                manageGroup.removeView(item);
                //调整height的值
                View mRoot = (View) manageGroup.getParent();
                ViewGroup.LayoutParams params = mRoot.getLayoutParams();
                int margin = DensityUtil.dp2px(this, 10);
                // After a removal the height is recomputed from the remaining rows, capped at 7.
                // At density 3 (44 dp = 132 px), 2 rows give 60 + 264 + 30 = 354 px.
                int remaining = manageGroup.getChildCount();
                if (remaining < 7) {
                    params.height = margin * 2 + DensityUtil.dp2px(this, 44) * remaining + margin * (remaining - 1);
                } else {
                    params.height = margin * 2 + DensityUtil.dp2px(this, 44) * 7 + margin * (7 - 1);
                }
                mRoot.setLayoutParams(params);
            });

            manageGroup.addView(item);
            count++;
        }

        //调整height的值
        View mRoot = (View) manageGroup.getParent();
        ViewGroup.LayoutParams params = mRoot.getLayoutParams();
        int margin = DensityUtil.dp2px(this, 10);
        // When first built, the list grows up to 10 rows of 44 dp. At density 3, 4 rows give 60 +
        // 528 + 90 = 678 px.
        if (count < 10) {
            params.height = margin * 2 + DensityUtil.dp2px(this, 44) * count + margin * (count - 1);
        } else {
            params.height = margin * 2 + DensityUtil.dp2px(this, 44) * 10 + margin * (10 - 1);
        }
        mRoot.setLayoutParams(params);

        return count;
    }

    /**
     * 把当前内容保存为本地文档，已有云端id时直接更新云端文档，否则进入文件夹选择后上传
     */
    private void handleSaveUpload(String fileCache, ArrayList<ArtDefault.Obj> list, ArtEditSet set) {
        // The snapshot is turned into a Base64 thumbnail with 20 passed to bitmapToBase64, and
        // then stored inside the saved document.
        String bitmap64str = BitmapUtil.bitmapToBase64(BitmapFactory.decodeFile(fileCache), 20);

        // A new file named with the current time in milliseconds and "_origin.lby" is created for
        // each save, so saves never overwrite each other.
        File docFile = DirectoryManager.getInstance().createDocFile(InflateEditAct.this,
                LoginManager.getInstance().getCreateFileUserId(),
                System.currentTimeMillis() + "_origin.lby");
        // The document is written at the print window's mm scale. The last flag is true only when
        // the set has an excelId.
        boolean success = new DocHandleProvider.Builder(this)
                .scale(printView.getMMScale())
                .build()
                .saveDocFile(this, bitmap64str, set, docFile, list, TextUtils.isEmpty(set.excelId) ? false : true);
        if (!success) {
            ToastUtils.show(R.string.text_cancel);
            return;
        }

        // An empty labelId, "-1" or "0" means the label has no cloud id yet. The file paths are
        // stored on the set and the folder picker opens, and its callback then does the first
        // upload.
        if (TextUtils.isEmpty(set.labelId) || ("" + (-1)).equals(set.labelId) || ("" + (0)).equals(set.labelId)) {
            set.localFileCache = docFile.getAbsolutePath();
            set.localThumbCache = fileCache;
            // The picker receives the set itself along with the fixed "EXTRA_ID" and
            // "EXTRA_SELECT" values.
            uploadSelectLauncher.launcher.launch(uploadSelectLauncher.input
                    .putExtra("EXTRA_ID", 0)
                    .putExtra("EXTRA_SELECT", 5)
                    .putExtra("EXTRA_EDIT_SET", set));
            return;
        }

        //先上传缩略图和源文件，再更新云端已有的文档
        showLoading();
        // A label that already has a cloud id is uploaded and updated in place. Success closes the
        // manager and restores the prompt rows, just as the first upload does.
        mD.add(updateDocFile(set, new File(fileCache), docFile)
                .subscribe(resp -> {
                    if (resp.getCode() == 100) {
                        ToastUtils.show(resp.getMessage());
                        manageRoot.setVisibility(View.GONE);
                        int count = inflateDataGroup();
                        promptRoot.setVisibility(count > 0 ? View.VISIBLE : View.GONE);

                        mD.add(ApiInvoker.getInstance().setupInflateRecord(printSet.labelId)
                                .subscribe(resp2 -> {

                                }, e2 -> {
                                    L.wtf(e2);
                                }));
                    }
                }, e -> {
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
     * Uploads the thumbnail and the document in one multipart request, then updates the existing
     * cloud label with the returned URLs and size. A null reply or a code other than 100 at either
     * step becomes an ApiException. The work runs on io and the result is delivered on the main
     * thread.
     */
    private Observable<BaseResp<DocCloudUpdateResp>> updateDocFile(ArtEditSet set,
                                                                   File bitmapFile,
                                                                   File docFile) {
        // The document name is URL-encoded as UTF-8. If encoding fails the part is sent with the
        // name "".
        String encodedFileName = "";
        try {
            encodedFileName = URLEncoder.encode(docFile.getName(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            L.wtf(e);
            e.printStackTrace();
        }

        //请求参数 body
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("fileData", bitmapFile.getName(),
                        RequestBody.create(MediaType.parse("image/*"), bitmapFile))
                .addFormDataPart("fileData", encodedFileName,
                        RequestBody.create(MediaType.parse("multipart/form-data"), docFile))
                .build();
        // Both parts use the form name "fileData". The upload reply gives the origin URL, the snap
        // URL and the byte size used below.
        return ApiInvoker.getInstance()
                .uploadDocFile(body)
                .flatMap(resp -> {
                    if (resp == null) {
                        throw new ApiException("Request出现了未知错误:upload/cloud_file.json", -1);
                    }
                    if (resp.getCode() != 100) {
                        throw new ApiException(resp.getCode(), resp.getMessage());
                    }
                    UploadDocModel data = resp.getData();

                    // The update targets the existing label through targetLabelId, which differs
                    // from uploadDocFile, where targetCloudId holds the folder id.
                    UploadDocModel uploadDoc = new UploadDocModel();
                    uploadDoc.targetLabelId = set.labelId;
                    uploadDoc.ddlName = set.getLabelName();
                    uploadDoc.ddlWidth = set.getLabelWidth();
                    uploadDoc.ddlHeight = set.getLabelHeight();
                    uploadDoc.fileUrl = data.getOrigin();
                    uploadDoc.thumbUrl = data.getSnap();
                    uploadDoc.fileByteSize = data.getSize();
                    uploadDoc.cloudExcelId = set.excelId;

                    return updateOnCloudExist(set.localContainsVip, uploadDoc, null);
                })
                .map(resp -> {
                    if (resp == null) {
                        throw new ApiException(-1, "Request出现了未知错误:upload/cloud_file.json");
                    }
                    if (resp.getCode() != 100) {
                        throw new ApiException(resp.getCode(), resp.getMessage());
                    }
                    return resp;
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Calls updateCloudDoc with the model's fields. The VIP flag is sent as 1 or 0.
     */
    private Observable<BaseResp<DocCloudUpdateResp>> updateOnCloudExist(boolean vip, UploadDocModel model, Integer dirId) {
        // excelId is null when cloudExcelId is missing or not a number, because Integer.valueOf
        // throws NumberFormatException for both and the exception is only logged.
        Integer excelId = null;
        try {
            excelId = Integer.valueOf(model.cloudExcelId);
        } catch (Exception e) {
            L.d(e.getMessage());
        }
        return ApiInvoker.getInstance()
                .updateCloudDoc(model.targetLabelId,
                        model.ddlName,
                        model.fileUrl,
                        model.thumbUrl,
                        model.ddlWidth,
                        model.ddlHeight,
                        model.fileByteSize,
                        excelId, vip?1:0);
    }

    /**
     * Same upload as updateDocFile, but the result is saved as a new label in folder id through
     * insertCloudOverwrite. The uploadSelectLauncher callback uses the returned id for the label.
     */
    private Observable<BaseResp<DocLabelUploadResp>> uploadDocFile(ArtEditSet set,
                                                                   File bitmapFile,
                                                                   File docFile,
                                                                   int id) {
        String encodedFileName = "";
        try {
            encodedFileName = URLEncoder.encode(docFile.getName(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            L.wtf(e);
            e.printStackTrace();
        }

        //请求参数 body
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("fileData", bitmapFile.getName(),
                        RequestBody.create(MediaType.parse("image/*"), bitmapFile))
                .addFormDataPart("fileData", encodedFileName,
                        RequestBody.create(MediaType.parse("multipart/form-data"), docFile))
                .build();
        return ApiInvoker.getInstance()
                .uploadDocFile(body)
                .flatMap(resp -> {
                    if (resp == null) {
                        throw new ApiException("Request出现了未知错误:upload/cloud_file.json", -1);
                    }
                    if (resp.getCode() != 100) {
                        throw new ApiException(resp.getCode(), resp.getMessage());
                    }
                    UploadDocModel data = resp.getData();

                    UploadDocModel uploadDoc = new UploadDocModel();
                    // The folder chosen in the picker becomes the target. id 0 is passed when the
                    // picker returned no folder.
                    uploadDoc.targetCloudId = id;
                    uploadDoc.ddlName = set.getLabelName();
                    uploadDoc.ddlWidth = set.getLabelWidth();
                    uploadDoc.ddlHeight = set.getLabelHeight();
                    uploadDoc.fileUrl = data.getOrigin();
                    uploadDoc.thumbUrl = data.getSnap();
                    uploadDoc.fileByteSize = data.getSize();
                    uploadDoc.cloudExcelId = set.excelId;

                    return insertCloudOverwrite(set.localContainsVip, uploadDoc, null);
                })
                .map(resp -> {
                    if (resp == null) {
                        throw new ApiException(-1, "Request出现了未知错误:upload/cloud_file.json");
                    }
                    if (resp.getCode() != 100) {
                        throw new ApiException(resp.getCode(), resp.getMessage());
                    }
                    return resp;
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Saves the uploaded files as a cloud label through saveCloudDocWithDir. The VIP flag is sent
     * as 1 or 0, and a code other than 100 is shown as a toast and rethrown as an ApiException.
     */
    private Observable<BaseResp<DocLabelUploadResp>> insertCloudOverwrite(boolean vip, UploadDocModel model, Integer dirId) {
        return ApiInvoker
                .getInstance()
                .saveCloudDocWithDir(model.targetCloudId,
                        model.ddlName,
                        model.fileUrl,
                        model.thumbUrl,
                        model.ddlWidth,
                        model.ddlHeight,
                        model.fileByteSize,
                        model.cloudExcelId,
                        dirId, null, null, null, vip?1:0)
                .map(resp -> {
                    if (resp == null) {
                        throw new ApiException(-1, "Request出现了未知错误:file/label/insert.json");
                    }
                    if (resp.getCode() != 100) {
                        ToastUtils.show(resp.getMessage());
                        L.d("resp:" + resp.getCode() + ",data:" + resp.getData());
                        throw new ApiException(resp.getCode(), resp.getMessage());
                    }
                    return resp;
                });
    }

    /**
     * Releases the render and print maps given to App for scan-then-print, so App no longer points
     * at this screen's views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.getInstance().setInflateDataList(null, null);
    }

    /**
     * Bottom sheet with a two-page ViewPager2 of FillDeviceFrag pages and a dots indicator bound
     * to the pager.
     */
    private void bottomEdit() {
        BottomSheetDialog dialog = new BottomSheetDialog(mAct, R.style.BottomSheetDialog);
        View contentView = LayoutInflater.from(mAct).inflate(R.layout.bottom_layout_fill_edit, null);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView scan = contentView.findViewById(R.id.scan);
        TextView print = contentView.findViewById(R.id.print);
        viewPager = contentView.findViewById(R.id.view_pager);
        SpringDotsIndicator indicator = contentView.findViewById(R.id.dots_indicator);
        // The adapter is tied to mAct, so its fragments are managed by that activity's fragment
        // manager.
        viewPager.setAdapter(new FragmentAdapter(mAct));
        viewPager.setCurrentItem(0);
        indicator.setViewPager2(viewPager);
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        dialog.setContentView(contentView);
        dialog.show();
    }

    /**
     * Pager of the sheet that bottomEdit opened most recently. Each call to bottomEdit replaces
     * it.
     */
    ViewPager2 viewPager;

    /**
     * Creates one FillDeviceFrag for each page position.
     */
    private static class FragmentAdapter extends FragmentStateAdapter {

        public FragmentAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        /**
         * The page position is passed to FillDeviceFrag.newInstance, so each page gets its own
         * index.
         */
        @Override
        public Fragment createFragment(int position) {
            return FillDeviceFrag.newInstance(position);
        }

        @Override
        public int getItemCount() {
            // The pager always has exactly two pages.
            return 2;
        }
    }



    /**
     * Bottom sheet with a list of functions that folds open and shut from its arrow image, and a
     * confirm button that only closes the sheet.
     */
    private void variableSetting() {
        BottomSheetDialog dialog = new BottomSheetDialog(mAct, R.style.BottomSheetDialog);
        View contentView = LayoutInflater.from(mAct).inflate(R.layout.bottom_layout_fill_variable_setting, null);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView image = contentView.findViewById(R.id.image);
        RecyclerView funcRv = contentView.findViewById(R.id.func_rv);
        TextView confirm = contentView.findViewById(R.id.confirm);

        funcRv.setLayoutManager(new LinearLayoutManager(mAct));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mAct, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(Objects.requireNonNull(
                ContextCompat.getDrawable(mAct, R.drawable.divider_space_dp10)));
        funcRv.addItemDecoration(itemDecoration);

        // Each tap flips isExpand, shows or hides the list, and switches between the up and down
        // arrows.
        image.setOnClickListener(v -> {
            if (isExpand) {
                funcRv.setVisibility(View.GONE);
                image.setImageResource(R.drawable.ic_arrow_up_1);
                isExpand = false;
            } else {
                funcRv.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.ic_arrow_down_1);
                isExpand = true;
            }
        });
        confirm.setOnClickListener(v -> {
            dialog.dismiss();
        });

        dialog.setContentView(contentView);
        dialog.show();
    }

    /**
     * Fold state of the variableSetting list. It is a field of the activity, so it keeps its value
     * between openings of the sheet.
     */
    private boolean isExpand;
}
