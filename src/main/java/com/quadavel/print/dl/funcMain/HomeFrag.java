/*
 * Runs the home tab: it spaces the entry row, loads banners and recent records from ApiInvoker,
 * and sends each entry button either to a Navigator screen or to a result launcher built in
 * onAttach. Printing a recent record is a chain of steps. handleSinglePrint downloads the file if
 * needed, inflatePrintView builds an ArtWindowView inside renderPrintGroup, and
 * handleDocDownloadAndRender parses the file into child views. A posted RxHomeRenderEvent then
 * makes the setupRenderPrint subscription snapshot that view and send one page. renderModel,
 * renderSet and renderPrintView carry state between these steps, and renderModel is cleared after
 * each page is sent.
 */
package com.quadavel.print.dl.funcMain;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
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
import com.quadavel.print.dl.MainAct;
import com.quadavel.print.dl.Navigator;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.api.ApiInvoker;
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
import com.quadavel.print.dl.base.BaseFragment;
import com.quadavel.print.dl.funcArt.ddl.DocHandleProvider;
import com.quadavel.print.dl.funcDoc.DocPageFrag;
import com.quadavel.print.dl.funcDoc.DocPartFrag;
import com.quadavel.print.dl.pojo.DocCloudModel;
import com.quadavel.print.dl.pojo.RecentCloudModel;
import com.quadavel.print.dl.pojo.home.RxHomeRenderEvent;
import com.quadavel.print.dl.pojo.resp.HomeBannerItem;
import com.quadavel.print.dl.pojo.resp.InflateRecordResp;
import com.quadavel.print.dl.pojo.resp.PriceRecordResp;
import com.quadavel.print.dl.util.SnapShotRunnable;
import com.quadavel.print.dl.util.StringParseUtil;
import com.quadavel.print.dl.web.JsBridge;
import com.quadavel.print.dl.web.WebFullAct;
import com.quadavel.universal.ImageLoader;
import com.quadavel.universal.connector.HCEnum;
import com.quadavel.universal.connector.HardwareConnector;
import com.quadavel.universal.connector.HardwareParamSet;
import com.quadavel.universal.dir.DirectoryManager;
import com.quadavel.universal.media.CustomCropEngine;
import com.quadavel.universal.media.CustomGlideEngine;
import com.quadavel.universal.permission.PermissionManager;
import com.quadavel.universal.util.CollectionUtil;
import com.quadavel.universal.util.DensityUtil;
import com.quadavel.universal.util.L;
import com.quadavel.universal.util.LanguageUtil;
import com.quadavel.universal.util.RxBusHelper;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseRecyclerViewAdapter;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseViewHolder;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Subscriptions are added to mD, and getActivity() is cast to BaseActivity for the loading dialog,
 * so a host of any other activity type would throw ClassCastException at those casts.
 */
public class HomeFrag extends BaseFragment {

    public static HomeFrag newInstance() {
        return new HomeFrag();
    }

    @BindView(R.id.home_header)
    View header;
    /**
     * Collapsible app bar above the recent list; expandBanner opens it again.
     */
    @BindView(R.id.main_appbar)
    AppBarLayout funcExpand;
    //功能入口
    @BindView(R.id.home_func_slide)
    LinearLayout funcSlide;
    //打印日记
    @BindView(R.id.home_func_recent)
    RecyclerView recentRecycler;
    //首页排版打印对象
    @BindView(R.id.home_print)
    ViewGroup renderPrintGroup;
    /**
     * Not bound by ButterKnife: inflatePrintView inflates a new one into renderPrintGroup for each
     * print, and the snapshot step in setupRenderPrint reads it.
     */
    ArtWindowView renderPrintView;
    //首页BANNER
    @BindView(R.id.home_banner)
    Banner banner;
    //硬件
    @BindView(R.id.tv_print_name)
    TextView printName;
    @BindView(R.id.iv_device_status)
    ImageView deviceStatus;
    //emptyView
    @BindView(R.id.empty_view)
    LinearLayout emptyView;
    //渲染标签
    DocCloudModel renderModel;    //当前渲染的模板
    /**
     * Built per document in handleDocDownloadAndRender and kept as a field after parsing.
     */
    DocHandleProvider renderParser = null;
    /**
     * Document settings from the last parse; the snapshot step reads label width and height from
     * it and sends nothing while it is null.
     */
    ArtEditSet renderSet = null;
    /**
     * One message object reused for every page sent from this fragment; the snapshot step
     * overwrites the fields it sets on each send.
     */
    HCEnum.PrintingMsg msg = new HCEnum.PrintingMsg();
    //防重复点击
    long currentClick = 0;
    /**
     * Banner clicks within this many milliseconds of the last accepted one are ignored, e.g. a tap
     * at 1500 ms after one accepted at 1000 ms is dropped because 500 < 1000.
     */
    long TIME_INTERVAL = 1 * 1000;
    //Banner数据、Adapter
    BannerAdapterIMPL bannerAdapter;
    /**
     * Shared by the banner adapter and its click listener, which indexes it by banner position; it
     * is refilled in place with clear and addAll.
     */
    ArrayList<HomeBannerItem> bannerList = new ArrayList<>();
    //日记数据、Adapter
    RecentAdapter recentAdapter;
    /**
     * fetchRecentList resets this to 1 before each request, so this fragment only loads the first
     * page.
     */
    int recentPage = 1;

    /**
     * Result launchers built in onAttach; each pairs a launcher with the Intent it launches, and
     * onViewClick launches them with that stored input.
     */
    Navigator.LauncherWrapper pdfLauncher;
    Navigator.LauncherWrapper photoLauncher;
    Navigator.LauncherWrapper quickLauncher;
    Navigator.LauncherWrapper backgroundLauncher;

    Navigator.LauncherWrapper docLauncher;
    Navigator.LauncherWrapper inflateLauncher;
    Navigator.LauncherWrapper inflateWebLauncher;
    Navigator.LauncherWrapper priceLauncher;
    Navigator.LauncherWrapper priceWebLauncher;

    /**
     * State of the deprecated create-label sheet, held in fields so it survives closing and
     * reopening the sheet. Width and height are millimetres that the +/- buttons clamp to
     * createMinSize..createMaxSize (10..190); the column buttons clamp to 1..5.
     */
    String createName = "";
    int createMinSize = 10;
    int createMaxSize = 190;
    int createColumns = 1;
    int createWidthMM = 48;
    int createHeightMM = 30;
    int shape = 0;           //0:矩形 1:圆角矩形 2：圆形
    boolean toggleFlag = false;
    /**
     * Optional label background; refreshColumnLayout prefers the local path when that file exists,
     * then the URL, then a white drawable.
     */
    String createCloudBgUrl;
    String createCloudBgPath;
    //硬件通知
    PrintAttacher attacher;

    @Override
    public void onAttach(Context context) {
        // Builds every result launcher before any click handler can use one. Each callback acts
        // only when the result carries data; all except docLauncher and backgroundLauncher also
        // require RESULT_OK.
        super.onAttach(context);
        docLauncher = Navigator.Doc.toDocFolderAct(this, DocPageFrag.DOC_TYPE_LABEL, result -> {
            if (result.getData() != null) {
                result.getResultCode();
            }
        });

        //从仓库-文件夹选择 进入常规填充
        inflateLauncher = Navigator.Doc.toDocFolderAct(this, DocPageFrag.DOC_TYPE_LABEL, result -> {
            // The chosen label arrives as a DocCloudModel under EXTRA_DATA and is opened in the
            // Inflate editor with the int argument 1.
            if (result.getData() != null && result.getResultCode() == Activity.RESULT_OK) {
                DocCloudModel data = result.getData().getParcelableExtra("EXTRA_DATA");
                Navigator.Inflate.toInflateEditAct(mActivity, 1, data);
            }
        });
        //从页面模板 进入常规填充
        inflateWebLauncher = Navigator.Widget.toWebAct((BaseActivity) getActivity(), result -> {
            if (result.getData() != null && result.getResultCode() == Activity.RESULT_OK) {
                Parcelable parcelableExtra = result.getData().getParcelableExtra("EXTRA_DATA");
                if (parcelableExtra instanceof JsBridge.Doc) {
                    Navigator.Inflate.toInflateEditAct(mActivity, 1, (JsBridge.Doc) parcelableExtra);
                }
            }
        });
        //从仓库-文件夹选择 进入模板填充
        priceLauncher = Navigator.Doc.toDocFolderAct(this, DocPageFrag.DOC_TYPE_LABEL, result -> {
            // Same as inflateLauncher, but the chosen label opens in the Price editor.
            if (result.getData() != null && result.getResultCode() == Activity.RESULT_OK) {
                DocCloudModel data = result.getData().getParcelableExtra("EXTRA_DATA");
                Navigator.Price.toPriceEditAct(mActivity, 1, data);
            }
        });
        //从页面模板 进入模板填充
        priceWebLauncher = Navigator.Widget.toWebAct((BaseActivity) getActivity(), result -> {
            if (result.getData() != null && result.getResultCode() == Activity.RESULT_OK) {
                Parcelable parcelableExtra = result.getData().getParcelableExtra("EXTRA_DATA");
                if (parcelableExtra instanceof JsBridge.Doc) {
                    Navigator.Price.toPriceEditAct(mActivity, 1, (JsBridge.Doc) parcelableExtra);
                }
            }
        });

        // A PDF chosen in the folder screen goes straight to the PDF parse screen.
        pdfLauncher = Navigator.Doc.toDocFolderAct(this, DocPageFrag.DOC_TYPE_PDF, result -> {
            if (result.getData() != null && result.getResultCode() == Activity.RESULT_OK) {
                DocCloudModel data = result.getData().getParcelableExtra("EXTRA_DATA");
                Navigator.Main.toPdfParseAct(getContext(), data);
            }
        });

        // Reads EXTRA_DATA as a list of image documents and hands it to the photo parse screen,
        // the same screen handleSelectPhoto feeds.
        photoLauncher = Navigator.Doc.toDocFolderAct(this, DocPageFrag.DOC_TYPE_IMAGE, result -> {
            if (result.getData() != null && result.getResultCode() == Activity.RESULT_OK) {
                ArrayList<DocCloudModel> data = (ArrayList<DocCloudModel>) result.getData().getParcelableExtra("EXTRA_DATA");
                Navigator.Main.toPhotoParseAct(getContext(), data);
            }
        });

        backgroundLauncher = Navigator.Doc.toDocFolderAct(this, DocPageFrag.DOC_TYPE_IMAGE, result -> {
            L.d("Navigator.Doc.toDocFolderImgAct = " + result.getResultCode());
            if (result.getData() != null) {
                result.getResultCode();
            }
        });
        // Multi-select result: the list comes under EXTRA_DATA_LIST, and a null or empty list
        // opens nothing. onViewClick launches this with EXTRA_SELECT set to 2.
        quickLauncher = Navigator.Doc.toDocFolderAct(this, DocPageFrag.DOC_TYPE_LABEL, result -> {
            if (result.getData() != null && result.getResultCode() == Activity.RESULT_OK) {
                ArrayList<DocCloudModel> data = result.getData().getParcelableArrayListExtra("EXTRA_DATA_LIST");
                if (!CollectionUtil.isNullOrEmpty(data)) {
                    Navigator.Main.toQuickPrintAct(getContext(), data);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs once per view creation: lays out the entry row, wires the recent list, starts the
        // banner, recent-list and render-event subscriptions, and creates the hardware attacher.
        super.onActivityCreated(savedInstanceState);
        //View
        int screenWidth = DensityUtil.getScreenWidth(getContext());
        int padding = DensityUtil.dp2px(getContext(), 16);
        int itemWidth = DensityUtil.dp2px(getContext(), 64);
        int count = 4;
        // Spreads four 64 dp entries across the width inside 16 dp side padding. Example at
        // density 3 on a 1080 px screen: padding 48, item 192, space = (1080 - 96 - 768) / 3 = 72
        // px. Only the children before the last get this right margin.
        int space = (screenWidth - padding * 2 - count * itemWidth) / (count - 1);
        for (int i = 0; i < funcSlide.getChildCount() - 1; i++) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) funcSlide.getChildAt(i).getLayoutParams();
            layoutParams.rightMargin = space;
        }
        //Recent
        RecyclerView.ItemDecoration spaceItemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        ((DividerItemDecoration) spaceItemDecoration).setDrawable(ContextCompat.getDrawable(mContext, R.drawable.divider_space_dp10));
        recentAdapter = new RecentAdapter();
        recentRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        recentRecycler.addItemDecoration(spaceItemDecoration);
        recentRecycler.setAdapter(recentAdapter);
        //setup Listener
        recentAdapter.setOnItemClickListener((view, position, data) -> {    //相当于编辑事件
            ((BaseActivity) getActivity()).showLoading();
            // Copies the record into a DocCloudModel using its cloud id, not its record id, and
            // passes it to DocPartFrag.fetchCloudDoc; that subscription is added to mD.
            DocCloudModel item = new DocCloudModel();
            item.setName(data.getTitle());
            item.setFile(data.getFile());
            item.setId(data.getCloudId());
            item.setWidth(data.getWidth());
            item.setHeight(data.getHeight());
            item.setDbFile(data.getDbFile());
            mD.add(DocPartFrag.fetchCloudDoc(getActivity(), item));
        });
        // The row's more button opens the action sheet for that record.
        recentAdapter.setItemChildListener((view, position, data) -> showRecentMorePop(data));
        //获取Banner列表
        mD.add(fetchBannerList());
        //获取日记列表
        mD.add(fetchRecentList());
        //设置 快速排版打印参数
        mD.add(setupRenderPrint());
        // The adapter starts with no data, so the empty view shows until fetchRecentList delivers
        // a non-empty page.
        emptyView.setVisibility(CollectionUtil.isNullOrEmpty(recentAdapter.getData()) ? View.VISIBLE : View.GONE);
        //注册硬件通知
        attacher = new PrintAttacher(getContext(), new PrintAttacher.OnAttacherWorkingListener() {
            @Override
            public void onWorkStart() {
                ((BaseActivity) getActivity()).showLoading();
            }

            @Override
            public void onWorkCompleted() {
                ((BaseActivity) getActivity()).dismissLoading();
            }

        });
    }

    //=============================================延迟渲染==================================================================================

    @Override
    protected boolean onRenderFinishInvoke() {
        // Starts from the disconnected status; refreshUI sets the live state when the fragment
        // resumes visible. The list and the empty view are matched to whatever data the adapter
        // already holds.
        printName.setText(mContext.getString(R.string.hc_not_conn));
        deviceStatus.setImageResource(R.drawable.ic_home_hc_disconn);
        if (CollectionUtil.isNullOrEmpty(recentAdapter.getData())) {
            recentRecycler.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recentRecycler.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        return super.onRenderFinishInvoke();
    }
    //============================================生命周期===================================================================================

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment skips the refresh here; onHiddenChanged refreshes it when it is shown.
        if (!isHidden()) {
            refreshUI();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshUI();
        }
    }

    /**
     * Does nothing for a logged-out user. Banners are refetched only while the app-wide
     * homeRefresh flag is set, and the flag is cleared at once so the next call skips them. The
     * device status and the first page of recent records are refreshed on every call.
     */
    public void refreshUI() {
        if (!LoginManager.getInstance().isLogin()) {
            return;
        }
        if (App.getInstance().getRefreshLimit().homeRefresh) {
            mD.add(fetchBannerList());
            App.getInstance().getRefreshLimit().homeRefresh = false;
        }
        int deviceStatusRes;
        String deviceTitle;
        if (HardwareConnector.getInstance().isConnected()) {    //已连接
            deviceTitle = getString(R.string.hc_is_conn);
            deviceStatusRes = R.drawable.ic_home_hc_conn;
        } else { // 未连接
            deviceTitle = getString(R.string.hc_not_conn);
            deviceStatusRes = R.drawable.ic_home_hc_disconn;
        }
        deviceStatus.setImageResource(deviceStatusRes);
        printName.setText(deviceTitle);
        mD.add(fetchRecentList());
    }

    //============================================获取Banner列表===================================================================================

    private Disposable fetchBannerList() {
        // Success is code 100; any other code or an error hides the banner. Each success builds a
        // new adapter over the shared bannerList and hides the banner when the list is empty.
        return ApiInvoker.getInstance().fetchHomeBanner()
                .subscribe(resp -> {
                    if (resp.getCode() == 100) {
                        bannerList.clear();
                        bannerList.addAll(resp.getData());
                        banner.setVisibility(!CollectionUtil.isNullOrEmpty(bannerList) ? View.VISIBLE : View.GONE);
                        bannerAdapter = new BannerAdapterIMPL(bannerList);
                        // Throttled by currentClick and TIME_INTERVAL. Only items with isSpread 1,
                        // linkPosition 1 and a non-empty link open the web screen; a click on any
                        // other item does nothing.
                        bannerAdapter.setOnBannerListener((data, position) -> {
                            long currentTime = System.currentTimeMillis();
                            if (currentTime - currentClick < TIME_INTERVAL) {
                                return;
                            }
                            currentClick = currentTime;

                            HomeBannerItem item = bannerList.get(position);
                            String linkUrl = item.getLinkPath();
                            if (item.getIsSpread() == 1 && item.getLinkPosition() == 1 && !TextUtils.isEmpty(linkUrl)) {
                                String title = item.getTitle();
                                Navigator.Widget.toWebAct(getContext(), true, title, linkUrl);
                            }
                        });
                        // The lifecycle observer ties auto-looping to this fragment's lifecycle.
                        banner.setAdapter(bannerAdapter)
                                .addBannerLifecycleObserver(this)//添加生命周期观察者
                                .setIndicator(new CircleIndicator(getActivity()))
                                .isAutoLoop(true);
                    } else {
                        banner.setVisibility(View.GONE);
                    }
                }, e -> banner.setVisibility(View.GONE));
    }

    private Disposable fetchRecentList() {
        // Reloads from page 1 and replaces the whole adapter list. A code-100 response with a null
        // list clears the list and shows the empty view; any other code leaves the current list as
        // it is, and errors are only logged.
        recentPage = 1;
        return ApiInvoker.getInstance().fetchRecentItemList(recentPage)
                .subscribe(resp -> {
                    if (resp.getCode() == 100 && resp.getData() != null) {
                        List<RecentCloudModel> targetList = resp.getData().getList();
                        if (targetList == null) {
                            targetList = new ArrayList<>();
                        }
                        recentAdapter.replace(targetList);
                        if (CollectionUtil.isNullOrEmpty(recentAdapter.getData())) {
                            recentRecycler.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            recentRecycler.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                }, e -> {
                    L.wtf(e);
                });
    }

    private Disposable setupRenderPrint() {
        // Listens for RxHomeRenderEvent for the fragment's life. Each event prints what
        // renderPrintView currently shows: it snapshots the view, fills msg, sends one page, and
        // then clears renderModel and the render group, so the next print rebuilds the view.
        return RxBusHelper.get().toObservable(RxHomeRenderEvent.class).subscribe(event -> {
            Runnable r = () -> {
                // With no rendered document or no render view, the event prints nothing.
                if (renderModel != null && renderPrintView != null) {
                    renderPrintView.createSnapShot(new SnapShotRunnable() {
                        @Override
                        public void run() {
                            super.run();
                            // Needs the settings stored by handleDocDownloadAndRender; without
                            // them no page is sent.
                            if (renderSet == null) {
                                return;
                            }
                            ((BaseActivity) getActivity()).dismissLoading();

                            HCEnum.PrinterContext printerContext = HardwareConnector.getInstance().getPrinterContext();
                            HardwareParamSet param = printerContext.param;
                            msg.widthMM = renderSet.getLabelWidth();
                            msg.heightMM = renderSet.getLabelHeight();
                            msg.rotate = 0;
                            if (param == null) {
                                msg.dotX = 0;
                                msg.dotY = 0;
                            } else {
                                // Printer offsets are stored as an index where 10 means no shift,
                                // and each step moves one dot. Example: index 12 with dot 8 gives
                                // 16, index 7 gives -24. When there is no param set, the offset is
                                // zero.
                                msg.dotX = (param.getOffsetDotXIndex() - 10) * printerContext.dot;
                                msg.dotY = (param.getOffsetDotYIndex() - 10) * printerContext.dot;
                            }
                            msg.columns = 1;
                            msg.copies = 1;
                            // The page image is the bitmap decoded from getFilePathThumb();
                            // columns and copies are fixed at 1 for this home print.
                            msg.bigSingle = BitmapFactory.decodeFile(getFilePathThumb());

                            HardwareConnector.getInstance().sendPage(msg);
                            renderModel = null;
                            renderPrintGroup.removeAllViews();
                        }
                    }, 0);
                }
            };
            // When parsing set the local-image flag on the model (an image object was added), the
            // print runnable waits 2000 ms; otherwise it is posted to run on the view's next pass.
            if (renderModel.isLocalLoadImage()) {
                renderPrintView.postDelayed(r, 2000);
            } else {
                renderPrintView.post(r);
            }
        });
    }

    /**
     * One handler for every view listed in the annotation. empty_view and home_mask have no case
     * in the switch, so clicks on them do nothing.
     */
    @OnClick({R.id.home_header, R.id.home_func_photo, R.id.home_func_pdf,
            R.id.home_func_create, R.id.home_func_quick, R.id.home_func_price,
            R.id.home_func_fill, R.id.home_func_excel,
            R.id.iv_device_status, R.id.tv_print_name, R.id.print_history,
            R.id.empty_view, R.id.home_mask})
    public void onViewClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.print_history:
                // Only a MainAct host is checked against the VIP rule. If the check fails, a
                // throwaway view with id art_edit_vip_limit_show is passed to MainAct.onViewClick,
                // so the handler for that id runs. Any other host goes straight to print history.
                if (getActivity() instanceof MainAct
                        && !App.getInstance().getVipLimit().queryFunctionValidate("app_func_25")) {
                    View vipView = new View(getContext());
                    vipView.setId(R.id.art_edit_vip_limit_show);
                    ((MainAct) getActivity()).onViewClick(vipView);
                } else {
                    Navigator.Main.toPrintHistoryAct(getContext());
                }
                break;
            case R.id.home_header:
                expandBanner();
                break;
            case R.id.home_func_photo:  //图片打印
                // Camera permission must be granted first; a denied result is filtered out and
                // nothing happens.
                mD.add(PermissionManager.getInstance().requestPermission(getContext(), Manifest.permission.CAMERA)
                        .filter(p -> p.isSuccess())
                        .subscribe(p -> {
                            if (p.isSuccess()) {
                                handleSelectPhoto();
                            }
                        }));
                break;
            case R.id.home_func_pdf:   //PDF打印
                pdfLauncher.launcher.launch(pdfLauncher.input);
                break;
            case R.id.home_func_create:    //制作标签
                Navigator.Art.toDocCreateAct(mActivity);
                break;
            case R.id.home_func_quick: //快速打印
                // Writes EXTRA_SELECT = 2 into the stored input before launching; quickLauncher
                // reads the result from EXTRA_DATA_LIST.
                quickLauncher.launcher.launch(quickLauncher.input.putExtra("EXTRA_SELECT", 2));
                break;
            case R.id.home_func_price: //模板填充
                ((BaseActivity) getActivity()).showLoading();
                // Asks the server for the last price record. templateType 1 opens that record
                // directly in the Price editor; otherwise a sheet offers the cloud folder or the
                // web industry-template page. A non-100 code opens nothing; loading is dismissed
                // only by the error or completion callback.
                mD.add(ApiInvoker.getInstance().fetchPriceRecord().subscribe(resp -> {
                    if (resp.getCode() != 100) {
                        return;
                    }
                    PriceRecordResp data = resp.getData();
                    if (data != null && data.getTemplateType() == 1) {
                        DocCloudModel itemData = new DocCloudModel();
                        // The server id is a string, and -1 is passed as the default to readInt.
                        itemData.setId(StringParseUtil.readInt(data.getId(), -1));
                        itemData.setFileType();
                        itemData.setName(data.getName());
                        itemData.setImg(data.getImg());
                        itemData.setFile(data.getFile());
                        itemData.setWidth(data.getWidth());
                        itemData.setHeight(data.getHeight());
                        Navigator.Price.toPriceEditAct(mActivity, 1, itemData);
                    } else {
                        showImportPop(() -> {   //仓库
                            priceLauncher.launcher.launch(priceLauncher.input);
                        }, () -> { // 行业模板
                            String url = JsBridge.combineHost("mateapp/#/industry-template") + JsBridge.combineQueryParams(true, true);
                            // Replaces the launcher's stored input with a WebFullAct intent for
                            // the industry-template page, so the result comes back through
                            // priceWebLauncher.
                            priceWebLauncher.launcher.launch(priceWebLauncher.input = new Intent(getContext(), WebFullAct.class)
                                    .putExtra("EXTRA_DATA", url));
                        });
                    }
                }, e -> {
                    L.wtf(e);
                    ((BaseActivity) getActivity()).dismissLoading();
                }, () -> ((BaseActivity) getActivity()).dismissLoading()));
                break;
            case R.id.home_func_fill: //表单填充
                ((BaseActivity) getActivity()).showLoading();
                // Same flow as the price entry, using the inflate record, the Inflate editor and
                // the two inflate launchers.
                mD.add(ApiInvoker.getInstance().fetchInflateRecord().subscribe(resp -> {
                    if (resp.getCode() != 100) {
                        return;
                    }
                    InflateRecordResp data = resp.getData();
                    if (data != null && data.getTemplateType() == 1) {
                        DocCloudModel itemData = new DocCloudModel();
                        itemData.setId(StringParseUtil.readInt(data.getId(), -1));
                        itemData.setFileType();
                        itemData.setName(data.getName());
                        itemData.setImg(data.getImg());
                        itemData.setFile(data.getFile());
                        itemData.setWidth(data.getWidth());
                        itemData.setHeight(data.getHeight());
                        Navigator.Inflate.toInflateEditAct(mActivity, 1, itemData);
                    } else {
                        showImportPop(() -> {
                            inflateLauncher.launcher.launch(inflateLauncher.input);
                        }, () -> {
                            String url = JsBridge.combineHost("mateapp/#/industry-template") + JsBridge.combineQueryParams(true, true);
                            inflateWebLauncher.launcher.launch(inflateWebLauncher.input = new Intent(getContext(), WebFullAct.class)
                                    .putExtra("EXTRA_DATA", url));
                        });
                    }
                }, e -> {
                    L.wtf(e);
                    ((BaseActivity) getActivity()).dismissLoading();
                }, () -> ((BaseActivity) getActivity()).dismissLoading()));
                break;
            case R.id.home_func_excel: //excel打印
                // Shows a fixed toast only; no screen opens.
                ToastUtils.show("即将开放");
                break;
            case R.id.iv_device_status:
            case R.id.tv_print_name:
                // Both the icon and the name open the device list with false as the flag, whereas
                // handleSinglePrint passes true when no printer is connected.
                Navigator.Device.toDeviceRecordAct(mActivity, false);
                break;
        }
    }

    /**
     * Posted to the view's queue so it runs after pending layout; it expands the app bar and
     * scrolls the recent list back to its first item.
     */
    public void expandBanner() {
        getView().post(() -> {
            funcExpand.setExpanded(true);
            recentRecycler.scrollToPosition(0);
        });
    }

    /**
     * Lets the user pick up to 10 images, copies each one into the user's photo folder on a
     * computation thread, and opens the photo parse screen with the copies that succeeded.
     */
    private void handleSelectPhoto() {
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setLanguage(LanguageUtil.convertToPictureSelectorLanguage(getContext())) // 语言
                .setImageEngine(new CustomGlideEngine())
                .setMaxSelectNum(10)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // An empty result is treated like a cancel and only shows the cancel
                        // toast.
                        if (CollectionUtil.isNullOrEmpty(result)) {
                            ToastUtils.show(getString(R.string.text_cancel));
                            return;
                        }
                        ((BaseActivity) getActivity()).showLoading();
                        // Each pick maps to one DocCloudModel. A failed copy maps to one with an
                        // empty path instead of an error, so toList still completes with one entry
                        // per pick.
                        mD.add(Observable.fromIterable(result)
                                .observeOn(Schedulers.computation())
                                .subscribeOn(Schedulers.computation())
                                .flatMap(item -> {
                                    String suffix;
                                    File origin = new File(item.getRealPath());
                                    try {
                                        // Keeps the extension with its dot, e.g. photo.jpg gives
                                        // .jpg.
                                        suffix = "." + origin.getName().substring(origin.getName().lastIndexOf(".") + 1);
                                    } catch (Exception e) {
                                        L.wtf(e);
                                        suffix = null;
                                    }
                                    String userId = LoginManager.getInstance().getCreateFileUserId();
                                    // The current time in milliseconds and the nanosecond counter
                                    // name the file, so each copy gets a new name and does not
                                    // overwrite one made within the same millisecond.
                                    File target = DirectoryManager.getInstance().createPhotoFile(getContext(), userId, System.currentTimeMillis() + "_" + System.nanoTime() + suffix);
                                    //进行文件拷贝
                                    File local;
                                    try {
                                        local = DirectoryManager.getInstance().copyFile(App.getInstance(), userId,
                                                getContext().getContentResolver().openInputStream(Uri.fromFile(origin)), target);
                                    } catch (Exception e) {
                                        L.wtf(e);
                                        return Observable.just(new DocCloudModel(""));
                                    }

                                    // A copy counts only if the file exists and is not empty.
                                    if (local != null && local.exists() && local.length() > 0) {
                                        DocCloudModel one = new DocCloudModel(local.getAbsolutePath());
                                        return Observable.just(one);
                                    } else {
                                        DocCloudModel one = new DocCloudModel("");
                                        return Observable.just(one);
                                    }
                                }).toList().subscribe(resultList -> {
                                    // The list arrives on a computation thread, so UI work is
                                    // posted to the main thread. Entries with empty paths are
                                    // dropped; if none remain, the cancel toast shows instead of
                                    // the parse screen.
                                    getActivity().runOnUiThread(() -> {
                                        ArrayList<DocCloudModel> docList = new ArrayList<>();
                                        for (int i = 0; i < resultList.size(); i++) {
                                            DocCloudModel one = resultList.get(i);
                                            if (!TextUtils.isEmpty(one.getLocalCacheFilePath())) {
                                                docList.add(one);
                                            }
                                        }
                                        ((BaseActivity) getActivity()).dismissLoading();
                                        if (CollectionUtil.isNullOrEmpty(docList)) {
                                            ToastUtils.show(getString(R.string.text_cancel));
                                            return;
                                        }
                                        Navigator.Main.toPhotoParseAct(getContext(), docList);
                                    });
                                }, e -> {
                                    L.wtf(e);
                                    getActivity().runOnUiThread(() -> ((BaseActivity) getActivity()).dismissLoading());
                                }));
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Prints the document held as the view's tag; a tag of any other type does nothing. Clicks are
     * throttled against itemClickInterval, and when no printer is connected the device list opens
     * instead.
     */
    private void handleSinglePrint(View view) {
        Object o = view.getTag();
        if (!(o instanceof DocCloudModel)) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        if (currentTime - itemClickInterval < ITEM_CLICK_INTERVAL_LIMIT) {
            return;
        }
        itemClickInterval = currentTime;

        DocCloudModel model = (DocCloudModel) o;
        if (!HardwareConnector.getInstance().isConnected()) {
            ToastUtils.show(getString(R.string.hc_not_conn2));
            Navigator.Device.toDeviceRecordAct(getContext(), true);
            return;
        }
        Runnable r = () -> {
            handleDocDownloadAndRender(model);  //解析模板 并且 渲染标签
        };
        // Without a local path the file has not been downloaded yet, so the view is built, the
        // file downloaded, and rendering runs in the download callback. A local path for the same
        // model as renderModel reuses the views already built and only posts the render event; a
        // different model rebuilds the view and renders at once.
        String filePath = model.getLocalCacheFilePath();

        if (TextUtils.isEmpty(filePath)) {
            //模版文件未下载  需要先获取渲染的模板解析参数
            inflatePrintView(model.getWidth(), model.getHeight(), null);

            ((BaseActivity) getActivity()).showLoading();
            mD.add(fetchCloudDocForRender(model, r));
        } else {
            if (model.equals(renderModel)) {  //如果需要渲染的模板与缓存的一致
                ((BaseActivity) getActivity()).showLoading();
                RxBusHelper.get().post(new RxHomeRenderEvent());
            } else {
                //不一致
                inflatePrintView(model.getWidth(), model.getHeight(), null);

                //解析模板并渲染标签
                r.run();
            }
        }
    }

    /**
     * Replaces the render group's content with a fresh ArtWindowView sized to the label in printer
     * dots plus ruler padding on each side. Example: a 48 x 30 label at dot 8 gives 384 x 240 px
     * before padding.
     */
    private void inflatePrintView(int width, int height, ArrayList<ArtDefault.Obj> data) {
        int padding = getResources().getDimensionPixelSize(R.dimen.art_ruler_padding_left);
        int paddingY = getResources().getDimensionPixelSize(R.dimen.art_ruler_padding_top);
        renderPrintGroup.removeAllViews();
        renderPrintView = (ArtWindowView) getLayoutInflater().inflate(R.layout.include_art_edit, renderPrintGroup, false);
        renderPrintView.setPreviewPrint(true);

        // 8 dots per millimetre is used when no printer is connected or reading its parameters
        // throws.
        int dot = 8;
        try {
            if (HardwareConnector.getInstance().isConnected()) {
                HCEnum.PrinterContext printerContext = HardwareConnector.getInstance().getPrinterContext();
                HardwareParamSet param = printerContext.param;
                dot = param.getDot();
            }
        } catch (Exception e) {
            L.wtf(e);
        }
        ViewGroup.LayoutParams layoutParams = renderPrintView.getLayoutParams();
        layoutParams.width = padding * 2 + width * dot;
        layoutParams.height = paddingY * 2 + height * dot;
        renderPrintView.setLayoutParams(layoutParams);
        renderPrintView.setDesignSize(width, height);
        renderPrintGroup.addView(renderPrintView, 0);

        // Given objects are added 200 ms later, each mapped to a view by type; objects of any
        // other type are skipped.
        if (!CollectionUtil.isNullOrEmpty(data)) {
            renderPrintView.postDelayed(() -> {
                for (int i = 0; i < data.size(); i++) {
                    ArtDefault.Obj obj = data.get(i);
                    if (obj instanceof ArtText) {
                        ArtTextView artTextView = new ArtTextView(getContext(), (ArtText) obj);
                        renderPrintView.addView(artTextView, obj);
                    } else if (obj instanceof ArtBarCode) {
                        ArtBarCodeView artBarCodeView = new ArtBarCodeView(getContext(), (ArtBarCode) obj);
                        renderPrintView.addView(artBarCodeView, obj);
                    } else if (obj instanceof ArtQrCode) {
                        ArtQrCodeView artQrCodeView = new ArtQrCodeView(getContext(), (ArtQrCode) obj);
                        renderPrintView.addView(artQrCodeView, obj);
                    } else if (obj instanceof ArtShape) {
                        ArtShapeView artShapeView = new ArtShapeView(getContext(), (ArtShape) obj);
                        renderPrintView.addView(artShapeView, obj);
                    } else if (obj instanceof ArtLine) {
                        ArtLineView artLineView = new ArtLineView(getContext(), (ArtLine) obj);
                        renderPrintView.addView(artLineView, obj);
                    } else if (obj instanceof ArtImage) {
                        ArtImageView view = new ArtImageView(getContext(), (ArtImage) obj);
                        renderPrintView.addView(view, obj);
                    }
                }
            }, 200);
        }
    }

    private void handleDocDownloadAndRender(DocCloudModel item) {
        // Delayed by 200 ms. The mm scale is read from renderPrintView on the main thread, parsing
        // runs on an io thread, and views are added back on the main thread.
        renderPrintView.postDelayed(() -> {
            Float scale = renderPrintView.getMMScale();
            ((BaseActivity) getActivity()).showLoading();

            // Set before parsing so the print subscription can see which document is rendered; the
            // error callback clears it again.
            renderModel = item;
            mD.add(Observable.just(item.getLocalCacheFilePath())
                    .subscribeOn(Schedulers.io())
                    .map(filePath -> {
                        DocHandleProvider.Builder handleBuilder = new DocHandleProvider.Builder(getContext()).scale(scale);
                        renderParser = handleBuilder.build();
                        return renderParser.parseDoc(new File(filePath));
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                    // Name, id, platform and size on the parsed settings are overwritten from the
                    // model, so the printed size follows the model's width and height.
                    result.docSet.labelName = item.getName();
                    result.docSet.labelId = "" + item.getId();
                    result.docSet.platform = item.getSrc();
                    result.docSet.labelWidth = item.getWidth();
                    result.docSet.labelHeight = item.getHeight();
                    renderSet = result.docSet;

                    LinkedStepOperator operator = LinkedStepOperator.getInstance("SCENE_QUICK");
                    if (!CollectionUtil.isNullOrEmpty(result.dataList)) {
                        for (int i = 0; i < result.dataList.size(); i++) {
                            ArtDefault.Obj obj = result.dataList.get(i);
                            // Every object gets an id from the SCENE_QUICK operator and is marked
                            // as preview.
                            obj.linkedTransationId = operator.getGenerateId();
                            obj.isPreview = true;

                            if (obj instanceof ArtText) {
                                ArtText textData = (ArtText) obj;
                                if (textData.type == 2) {   //步进类型按静态内容渲染
                                    textData.type = 1;
                                    if (!TextUtils.isEmpty(textData.stepValue)) {
                                        textData.textBox.set(1, textData.stepValue);
                                    }
                                } else if (textData.type == 3) {
                                    // Type 3 is also printed as type 1, with its text left
                                    // unchanged.
                                    textData.type = 1;
                                }
                                ArtTextView artTextView = new ArtTextView(getContext(), textData);
                                renderPrintView.addView(artTextView, obj);
                            } else if (obj instanceof ArtBarCode) {
                                ArtBarCode barData = (ArtBarCode) obj;
                                if (barData.type == 2) {   //步进类型按静态内容渲染
                                    barData.type = 1;
                                    if (!TextUtils.isEmpty(barData.stepValue)) {
                                        barData.textBox.set(1, barData.stepValue);
                                    }
                                } else if (barData.type == 3) {
                                    barData.type = 1;
                                }
                                ArtBarCodeView artBarCodeView = new ArtBarCodeView(getContext(), barData);
                                renderPrintView.addView(artBarCodeView, obj);
                            } else if (obj instanceof ArtQrCode) {
                                ArtQrCode qrData = (ArtQrCode) obj;
                                if (qrData.type == 2) {   //步进类型按静态内容渲染
                                    qrData.type = 1;
                                    if (!TextUtils.isEmpty(qrData.stepValue)) {
                                        qrData.textBox.set(1, qrData.stepValue);
                                    }
                                } else if (qrData.type == 3) {
                                    qrData.type = 1;
                                }
                                ArtQrCodeView artQrCodeView = new ArtQrCodeView(getContext(), qrData);
                                renderPrintView.addView(artQrCodeView, obj);
                            } else if (obj instanceof ArtShape) {
                                ArtShapeView artShapeView = new ArtShapeView(getContext(), (ArtShape) obj);
                                renderPrintView.addView(artShapeView, obj);
                            } else if (obj instanceof ArtLine) {
                                ArtLineView artLineView = new ArtLineView(getContext(), (ArtLine) obj);
                                renderPrintView.addView(artLineView, obj);
                            } else if (obj instanceof ArtImage) {
                                // Sets the flag that makes the print subscription wait 2000 ms
                                // before the snapshot.
                                renderModel.setLocalLoadImage(true);
                                ArtImageView view = new ArtImageView(getContext(), (ArtImage) obj);
                                renderPrintView.addView(view, obj);
                            }
                        }
                    }
                    // Posted after all views are added: the render view updates its children, then
                    // the render event starts the print subscription.
                    renderPrintView.post(() -> {
                        renderPrintView.updateRenderArtChild();
                        RxBusHelper.get().post(new RxHomeRenderEvent());
                    });
                }, e -> {
                    L.wtf(e);
                    // Clearing renderModel on a parse error means a later render event prints
                    // nothing.
                    renderModel = null;
                    ((BaseActivity) getActivity()).dismissLoading();
                }, () -> getActivity().runOnUiThread(() -> ((BaseActivity) getActivity()).dismissLoading())));
        }, 200);
    }

    /**
     * Downloads the document into the user's doc folder as name.suffix, where suffix is the text
     * after the last dot of the remote path (label.xml gives xml). A false save result, a missing
     * file or an empty file becomes an ApiException. On success the local path is stored on the
     * model and r runs on the main thread.
     */
    private Disposable fetchCloudDocForRender(DocCloudModel item, Runnable r) {
        String name = item.getName();
        String suffix = item.getFile().substring(item.getFile().lastIndexOf(".") + 1);
        String userId = LoginManager.getInstance().getCreateFileUserId();
        File saveFile = DirectoryManager.getInstance().createDocFile(getContext(), userId, String.format("%s.%s", name, suffix));

        return ApiInvoker.getInstance().reqDownUpgrade(item.getFile())
                .flatMap((body) -> Observable.just(DirectoryManager.saveFile(body, saveFile, null)))
                .flatMap((success) -> {
                    if (success) {
                        if (saveFile.exists()) {
                            if (saveFile.length() > 0) {
                                return Observable.just(saveFile);
                            } else {
                                throw new ApiException(getString(R.string.text_cancel), -1);
                            }
                        }
                    }
                    throw new ApiException(getString(R.string.text_cancel), -1);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(filePath -> {
                    item.setLocalCacheFilePath(filePath.getAbsolutePath());
                    item.getDbFile();
                    if (r != null) {
                        r.run();
                    }
                }, e -> {
                    L.wtf(e);
                    ((BaseActivity) getActivity()).dismissLoading();
                });
    }
    //===========弹窗=========================================================================================================================================

    private void showRecentMorePop(RecentCloudModel data) {
        //自定义底部dialog
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(mContext, R.style.BottomSheetDialog);
        // Action sheet for one recent record with edit, print, rename, delete and close; each
        // click closes the sheet before acting.
        View bottomSheetLayout = LayoutInflater.from(mContext).inflate(R.layout.bottom_layout_recent_doc, null);
        bottomSheetLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        //init
        ImageView iv_close = bottomSheetLayout.findViewById(R.id.iv_close);
        ImageView iv_image = bottomSheetLayout.findViewById(R.id.iv_image);
        TextView tv_name = bottomSheetLayout.findViewById(R.id.tv_name);
        TextView tv_size = bottomSheetLayout.findViewById(R.id.tv_size);
        LinearLayout edit = bottomSheetLayout.findViewById(R.id.recent_item_edit);
        LinearLayout print = bottomSheetLayout.findViewById(R.id.recent_item_print);
        LinearLayout rename = bottomSheetLayout.findViewById(R.id.recent_item_rename);
        LinearLayout delete = bottomSheetLayout.findViewById(R.id.recent_item_delete);
        //View
        ImageLoader.getInstance().loadUrl(getContext(), data.getImg(), R.drawable.ic_default_doc_item, iv_image);
        tv_name.setText(data.getTitle());
        // Shown as width * height, formatted with an English locale.
        tv_size.setText(String.format(Locale.ENGLISH, "%d * %d", data.getWidth(), data.getHeight()));

        View.OnClickListener listener = v -> {
            bottomSheetDialog.dismiss();
            if (v.getId() == R.id.iv_close) {
                //仅关闭弹窗
            } else if (v.getId() == R.id.recent_item_rename) {
                AlertInputUtil.getInstance().alertNormal(mActivity, mActivity.getString(R.string.text_label_name), data.getTitle(), 0,
                        mActivity.getString(R.string.text_confirm),
                        mActivity.getString(R.string.text_cancel));
                // On confirm the record is renamed by its cloud id. Codes 1063 and 1064 show the
                // name-exists toast; code 100 sets homeRefresh, so the refreshUI call that follows
                // reloads the banners as well.
                AlertInputUtil.getInstance().setConfirmListener(name -> {
                    mD.add(ApiInvoker.getInstance().renameRecentItem("" + data.getCloudId(), name).
                            subscribe(resp -> {
                                if (resp.getCode() == 1063 || resp.getCode() == 1064) {
                                    ToastUtils.show(getString(R.string.recent_rename_exists));
                                } else if (resp.getCode() == 100) {
                                    App.getInstance().getRefreshLimit().homeRefresh = true;
                                    refreshUI();
                                }
                            }, e -> L.wtf(e)));
                });
            } else if (v.getId() == R.id.recent_item_delete) {
                bottomSheetDialog.dismiss();
                // Deletes by the record's own id, while rename and print use the cloud id; on
                // success it sets homeRefresh and refreshes.
                AlertUtil.getInstance().alertNormalGray(getContext(),
                        "确认删除",
                        "确定要删除该记录吗？",
                        getString(R.string.text_confirm),
                        () -> {
                            mD.add(ApiInvoker.getInstance().deleteRecentItemList(data.getId() + "")
                                    .subscribe(resp -> {
                                        if (resp.getCode() == 100) {
                                            App.getInstance().getRefreshLimit().homeRefresh = true;
                                            refreshUI();
                                        }
                                    }, e -> L.wtf(e)));
                        },
                        getString(R.string.text_cancel),
                        () -> {
                        });
            } else if (v.getId() == R.id.recent_item_print) {
                if (!HardwareConnector.getInstance().isConnected()) {
                    ToastUtils.show(getString(R.string.hc_not_conn2));
                    Navigator.Device.toDeviceRecordAct(getContext(), true);
                } else {
                    // Builds a throwaway view tagged with a DocCloudModel, so the tag-reading
                    // print path in handleSinglePrint can be reused.
                    View view = new View(getContext());
                    view.setId(R.id.print);
                    DocCloudModel item = new DocCloudModel();
                    item.setName(data.getTitle());
                    item.setFile(data.getFile());
                    item.setId(data.getCloudId());
                    item.setWidth(data.getWidth());
                    item.setHeight(data.getHeight());
                    item.setDbFile(data.getDbFile());
                    view.setTag(item);
                    handleSinglePrint(view);
                }
            } else if (v.getId() == R.id.recent_item_edit) {
                ((BaseActivity) getActivity()).showLoading();
                // Same edit path as tapping the list row.
                DocCloudModel item = new DocCloudModel();
                item.setName(data.getTitle());
                item.setFile(data.getFile());
                item.setId(data.getCloudId());
                item.setWidth(data.getWidth());
                item.setHeight(data.getHeight());
                item.setDbFile(data.getDbFile());
                mD.add(DocPartFrag.fetchCloudDoc(getActivity(), item));
            }
        };
        iv_close.setOnClickListener(listener);
        edit.setOnClickListener(listener);
        print.setOnClickListener(listener);
        rename.setOnClickListener(listener);
        delete.setOnClickListener(listener);
        //定义BottomSheetDialog的内容view
        bottomSheetDialog.setContentView(bottomSheetLayout);
        //显示弹窗
        bottomSheetDialog.show();
    }

    /**
     * Deprecated create-label sheet. Name, size, columns, shape and background live in fragment
     * fields, so the sheet reopens with the last values, and each change redraws the preview grid
     * through refreshLabelSize.
     */
    @Deprecated
    private void showCreateDocPop() {
        //自定义底部dialog
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(mContext, R.style.BottomSheetDialog);
        View bottomSheetLayout = LayoutInflater.from(mContext).inflate(R.layout.bottom_layout_new_label, null);
        bottomSheetLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        //init
        ViewGroup edit_create_grid = bottomSheetLayout.findViewById(R.id.edit_create_grid);
        ImageView iv_close = bottomSheetLayout.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(v -> bottomSheetDialog.dismiss());
        //底部弹窗
        LinearLayout ll_bottom = bottomSheetLayout.findViewById(R.id.ll_bottom);
        ll_bottom.setVisibility(View.VISIBLE);
        TextView tv_doc_name = bottomSheetLayout.findViewById(R.id.tv_doc_name);
        ImageView iv_rename = bottomSheetLayout.findViewById(R.id.iv_rename);

        View.OnClickListener docNameOptListener = v -> {
            // Rename prompt prefilled with createName; confirming updates both the field and the
            // shown text.
            AlertInputUtil.getInstance().alertNormal(mActivity, mActivity.getString(R.string.text_label_name), createName, 0,
                    mActivity.getString(R.string.text_confirm),
                    mActivity.getString(R.string.text_cancel));
            AlertInputUtil.getInstance().setConfirmListener(name -> {
                createName = name;
                tv_doc_name.setText(name);
            });
        };
        tv_doc_name.setOnClickListener(docNameOptListener);
        iv_rename.setOnClickListener(docNameOptListener);
        View fromTemplate = bottomSheetLayout.findViewById(R.id.doc_create_from_template);
        View fromPhoto = bottomSheetLayout.findViewById(R.id.doc_create_from_photo);
        View addBackground = bottomSheetLayout.findViewById(R.id.edit_setting_label_bg);
        TextView tv_enter = bottomSheetLayout.findViewById(R.id.tv_enter);

        LinearLayout ll_toggle = bottomSheetLayout.findViewById(R.id.ll_expand_or_collapse);
        TextView tv_toggle = ll_toggle.findViewById(R.id.tv_click);
        ImageView iv_arrow = bottomSheetLayout.findViewById(R.id.iv_arrow);
        LinearLayout ll_expand = bottomSheetLayout.findViewById(R.id.ll_expand);
        ll_expand.setVisibility(View.GONE);

        // toggleFlag is a fragment field, so the arrow and text remember the last state while
        // ll_expand starts hidden on each opening.
        ll_toggle.setOnClickListener(v -> {
            if (toggleFlag) {
                toggleFlag = false;
                tv_toggle.setText(mContext.getText(R.string.text_click_expand));
                iv_arrow.setRotation(180);
                ll_expand.setVisibility(View.GONE);
            } else {
                toggleFlag = true;
                tv_toggle.setText(mContext.getText(R.string.text_click_collapse));
                iv_arrow.setRotation(0);
                ll_expand.setVisibility(View.VISIBLE);
            }
        });
        View tv_width_sub = bottomSheetLayout.findViewById(R.id.tv_width_sub);
        EditText et_width = bottomSheetLayout.findViewById(R.id.et_width);
        View tv_width_plus = bottomSheetLayout.findViewById(R.id.tv_width_plus);
        et_width.setText(String.valueOf(createWidthMM));
        // Gaining focus selects all text. Losing focus parses it, falling back to 48 and rewriting
        // the box when it is not a number; the typed value is not clamped here, only by the
        // buttons.
        et_width.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                et_width.post(() -> et_width.setSelection(0, et_width.getText().length()));
            } else {
                try {
                    createWidthMM = Integer.valueOf(et_width.getText().toString());
                } catch (Exception e) {
                    createWidthMM = 48;
                    et_width.setText("" + createWidthMM);
                }
                et_width.setSelection(et_width.getText().length());
            }

            refreshLabelSize(edit_create_grid, createWidthMM, createHeightMM, createColumns);
        });
        View.OnClickListener et_width_Listener = v -> {
            // The box may still hold focus, so take the typed text as the current value first.
            try {
                createWidthMM = Integer.valueOf(et_width.getText().toString());
            } catch (Exception e) {
                createWidthMM = 48;
            }
            // Example: the box holds 190 and plus is tapped, so 191 is clamped to 190 and plus is
            // disabled. If the box holds abc, it is read as 48 and minus gives 47.
            createWidthMM = Math.max(createMinSize, v.equals(tv_width_sub) ? createWidthMM - 1 : createWidthMM + 1);
            createWidthMM = Math.min(createMaxSize, createWidthMM);
            tv_width_sub.setEnabled(createWidthMM > createMinSize);
            tv_width_plus.setEnabled(createWidthMM < createMaxSize);
            et_width.setText(String.valueOf(createWidthMM));
            et_width.post(() -> et_width.setSelection(0, et_width.getText().length()));
            refreshLabelSize(edit_create_grid, createWidthMM, createHeightMM, createColumns);
        };
        tv_width_sub.setOnClickListener(et_width_Listener);
        tv_width_plus.setOnClickListener(et_width_Listener);
        TextView tv_height_sub = bottomSheetLayout.findViewById(R.id.tv_height_sub);
        EditText et_height = bottomSheetLayout.findViewById(R.id.et_height);
        TextView tv_height_plus = bottomSheetLayout.findViewById(R.id.tv_height_plus);
        et_height.setText(String.valueOf(createHeightMM));
        // Same rules as width, with 30 as the fallback.
        et_height.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                et_height.post(() -> et_height.setSelection(0, et_height.getText().length()));
            } else {
                try {
                    createHeightMM = Integer.valueOf(et_height.getText().toString());
                } catch (Exception e) {
                    createHeightMM = 30;
                    et_height.setText("" + createHeightMM);
                }
                et_height.setSelection(et_height.getText().length());
            }
            refreshLabelSize(edit_create_grid, createWidthMM, createHeightMM, createColumns);
        });
        View.OnClickListener et_height_Listener = v -> {
            // The box may still hold focus, so take the typed text as the current value first.
            try {
                createHeightMM = Integer.valueOf(et_height.getText().toString());
            } catch (Exception e) {
                createHeightMM = 30;
            }
            // Example: 10 with minus gives 9, which is raised back to createMinSize 10, and minus
            // is disabled.
            createHeightMM = Math.max(createMinSize, v.equals(tv_height_sub) ? createHeightMM - 1 : createHeightMM + 1);
            createHeightMM = Math.min(createMaxSize, createHeightMM);
            tv_height_sub.setEnabled(createHeightMM > createMinSize);
            tv_height_plus.setEnabled(createHeightMM < createMaxSize);
            et_height.setText(String.valueOf(createHeightMM));
            et_height.post(() -> et_height.setSelection(0, et_height.getText().length()));
            refreshLabelSize(edit_create_grid, createWidthMM, createHeightMM, createColumns);
        };
        tv_height_sub.setOnClickListener(et_height_Listener);
        tv_height_plus.setOnClickListener(et_height_Listener);
        TextView tv_row_sub = bottomSheetLayout.findViewById(R.id.tv_row_sub);
        EditText et_row = bottomSheetLayout.findViewById(R.id.et_row);
        TextView tv_row_plus = bottomSheetLayout.findViewById(R.id.tv_row_plus);
        et_row.setText(String.valueOf(createColumns));
        // Same rules again, with 1 as the fallback column count.
        et_row.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                et_row.post(() -> et_row.setSelection(0, et_row.getText().length()));
            } else {
                try {
                    createColumns = Integer.valueOf(et_row.getText().toString());
                } catch (Exception e) {
                    createColumns = 1;
                    et_row.setText("" + 1);
                }
                et_row.setSelection(et_row.getText().length());
            }

            refreshLabelSize(edit_create_grid, createWidthMM, createHeightMM, createColumns);
        });
        View.OnClickListener et_row_Listener = v -> {
            // The box may still hold focus, so take the typed text as the current value first.
            try {
                createColumns = Integer.valueOf(et_row.getText().toString());
            } catch (Exception e) {
                createColumns = 1;
            }
            // Clamped to 1..5, matching the five preview cells v1..v5 in refreshColumnLayout.
            createColumns = Math.max(1, v.equals(tv_row_sub) ? createColumns - 1 : createColumns + 1);
            createColumns = Math.min(5, createColumns);
            tv_row_sub.setEnabled(createColumns > 1);
            tv_row_plus.setEnabled(createColumns < 5);
            et_row.setText(String.valueOf(createColumns));
            et_row.post(() -> et_row.setSelection(0, et_row.getText().length()));
            refreshLabelSize(edit_create_grid, createWidthMM, createHeightMM, createColumns);
        };
        tv_row_sub.setOnClickListener(et_row_Listener);
        tv_row_plus.setOnClickListener(et_row_Listener);

        ImageView iv_shape1 = bottomSheetLayout.findViewById(R.id.iv_shape_1);
        ImageView iv_shape2 = bottomSheetLayout.findViewById(R.id.iv_shape_2);
        ImageView iv_shape3 = bottomSheetLayout.findViewById(R.id.iv_shape_3);
        // Selects one of the three shape views, stores 0, 1 or 2 in shape and redraws the preview
        // cells with it.
        View.OnClickListener onClickListener = v -> {
            if (v.equals(iv_shape1)) {
                iv_shape1.setSelected(true);
                iv_shape2.setSelected(false);
                iv_shape3.setSelected(false);
                shape = 0;
                refreshColumnLayout(0, createCloudBgUrl, createCloudBgPath, edit_create_grid, createColumns);
            } else if (v.equals(iv_shape2)) {
                iv_shape1.setSelected(false);
                iv_shape2.setSelected(true);
                iv_shape3.setSelected(false);
                shape = 1;
                refreshColumnLayout(1, createCloudBgUrl, createCloudBgPath, edit_create_grid, createColumns);
            } else if (v.equals(iv_shape3)) {
                iv_shape1.setSelected(false);
                iv_shape2.setSelected(false);
                iv_shape3.setSelected(true);
                shape = 2;
                refreshColumnLayout(2, createCloudBgUrl, createCloudBgPath, edit_create_grid, createColumns);
            }
        };
        iv_shape1.setOnClickListener(onClickListener);
        iv_shape2.setOnClickListener(onClickListener);
        iv_shape3.setOnClickListener(onClickListener);

        //default
        iv_shape1.setSelected(true);
        // These two entries only show a toast.
        tv_enter.setOnClickListener(v -> ToastUtils.show("点击新建"));
        fromTemplate.setOnClickListener(v -> ToastUtils.show("点击行业模板"));
        // After camera permission, one image is picked with cropping; the sheet closes on a pick
        // or a cancel.
        fromPhoto.setOnClickListener(v -> {
            mD.add(PermissionManager.getInstance().requestPermission(getContext(), Manifest.permission.CAMERA)
                    .filter(p -> p.isSuccess())
                    .subscribe(p -> {
                        PictureSelector.create(this)
                                .openGallery(SelectMimeType.ofImage())
                                .setLanguage(LanguageUtil.convertToPictureSelectorLanguage(getContext())) // 语言
                                .setImageEngine(new CustomGlideEngine())
                                .setCropEngine(CustomCropEngine.newInstance())
                                .setMaxSelectNum(1)
                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                    @Override
                                    public void onResult(ArrayList<LocalMedia> result) {
                                        bottomSheetDialog.dismiss();
                                        if (CollectionUtil.getSize(result) > 0) {
                                            result.get(0).getCutPath();
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                        bottomSheetDialog.dismiss();
                                    }
                                });
                    }, e -> L.wtf(e)));

        });
        // Shows a toast, then opens the image folder through backgroundLauncher.
        addBackground.setOnClickListener(v -> {
            ToastUtils.show("点击添加背景");
            backgroundLauncher.launcher.launch(backgroundLauncher.input);
        });
        //定义BottomSheetDialog的内容view
        bottomSheetDialog.setContentView(bottomSheetLayout);
        //显示弹窗
        bottomSheetDialog.show();
        // Posted on the dialog's decor view so the first size pass runs after the sheet has been
        // shown.
        bottomSheetDialog.getWindow().getDecorView()
                .post(() -> refreshLabelSize(edit_create_grid, createWidthMM, createHeightMM, createColumns));
    }

    /**
     * Sizes the preview grid to the label's aspect ratio. The long direction starts at 200 dp, the
     * total width may not exceed the screen minus 32 dp, and no side drops below 24 dp (8 + 16).
     * Columns add a 6 dp gap between cells. The cells are redrawn afterwards.
     */
    private void refreshLabelSize(ViewGroup group, int width, int height, int columns) {
        ViewGroup.LayoutParams layoutParams = group.getLayoutParams();

        int maxWidth = DensityUtil.dp2px(getContext(), 200);
        int maxMargin = DensityUtil.dp2px(getContext(), 8);
        int screenWidth = DensityUtil.getScreenWidth(getContext());
        int margin = DensityUtil.dp2px(getContext(), 32);
        int relWidth = screenWidth - margin;
        int indentionPadding = DensityUtil.dp2px(getContext(), 16);
        int gapWidth = DensityUtil.dp2px(getContext(), (columns - 1) * 6);

        // ratio = height / width. Example at density 3 on a 1080 px screen: 48 x 30 gives 0.625;
        // with one column, height 600 and width 600 / 0.625 = 960, under the 984 px limit.
        float ratio = (height / 1f / width);
        if (ratio == 1f) {
            if (columns == 1) {
                layoutParams.width = maxWidth;
                layoutParams.height = maxWidth;
            } else {
                // Example with 2 columns: width = min(984, 1200) = 984, height = (984 - 18) / 2 +
                // 48 = 531.
                layoutParams.width = Math.min(relWidth, maxWidth << 1);
                layoutParams.height = (layoutParams.width - gapWidth) / columns + indentionPadding;
            }
        } else if (ratio > 1f) {   //宽度偏小
            if (columns == 1) {
                layoutParams.height = maxWidth;
                layoutParams.width = Math.max(maxMargin + indentionPadding, (int) (layoutParams.height / ratio));
            } else {
                layoutParams.height = maxWidth;
                int max = maxMargin + indentionPadding;
                // Each cell is height / ratio wide, e.g. 30 x 48 (ratio 1.6) gives 375 px. When
                // the row overflows, the width is pinned to the limit and the height is recomputed
                // from the cell width.
                layoutParams.width = ((int) Math.max(max, layoutParams.height / ratio)) * columns + gapWidth;
                if (layoutParams.width > relWidth) {
                    layoutParams.width = relWidth;
                    layoutParams.height = Math.max(max, (int) ((layoutParams.width - gapWidth) / columns * ratio));
                }
            }
        } else if (ratio < 1f) {  //高度偏小
            if (columns == 1) {
                layoutParams.height = maxWidth;
                int max = maxMargin + indentionPadding;
                layoutParams.width = Math.max(max, (int) (layoutParams.height / ratio));
                if (layoutParams.width > relWidth) {
                    layoutParams.width = relWidth;
                    layoutParams.height = Math.max(max, (int) (layoutParams.width * ratio));
                }
            } else {
                layoutParams.height = maxWidth;
                int max = maxMargin + indentionPadding;
                // Example: 48 x 30 with 2 columns gives 960 * 2 + 18 = 1938 > 984, so the width
                // becomes 984 and the height 984 * 0.625 / 2 = 307.
                layoutParams.width = ((int) Math.max(max, layoutParams.height / ratio)) * columns + gapWidth;
                if (layoutParams.width > relWidth) {
                    layoutParams.width = relWidth;
                    layoutParams.height = Math.max(max, (int) (layoutParams.width * ratio / columns));
                }
            }
        }
        group.setLayoutParams(layoutParams);
        // The redraw is posted after the new size is set, and skipped when the activity is
        // finishing or destroyed.
        group.post(() -> {
            if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                refreshColumnLayout(shape, createCloudBgUrl, createCloudBgPath, group, createColumns);
            }
        });
    }

    /**
     * Shows the first columns of the five cells and hides the rest; a columns value above 5 shows
     * all five. A background also makes the clean button visible; with none, each cell gets the
     * white drawable.
     */
    private void refreshColumnLayout(int shape, String backgroundCloudUrl, String backgroundLocalPath, ViewGroup group, int columns) {
        ImageView v1 = group.findViewById(R.id.v1);
        ImageView v2 = group.findViewById(R.id.v2);
        ImageView v3 = group.findViewById(R.id.v3);
        ImageView v4 = group.findViewById(R.id.v4);
        ImageView v5 = group.findViewById(R.id.v5);
        View clean = group.findViewById(R.id.edit_setting_label_bg_clean);
        ImageView[] views = new ImageView[]{v1, v2, v3, v4, v5};
        for (int i = 0; i < views.length; i++) {
            if (i < columns) {
                views[i].setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(backgroundLocalPath) && new File(backgroundLocalPath).exists()) {
                    setImage(shape, views[i], backgroundLocalPath);
                    clean.setVisibility(View.VISIBLE);
                } else {
                    if (!TextUtils.isEmpty(backgroundCloudUrl)) {
                        setImage(shape, views[i], backgroundCloudUrl);
                        clean.setVisibility(View.VISIBLE);
                    } else {
                        setImage(shape, views[i], R.drawable.bg_rect_white);
                    }
                }
            } else {
                views[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads on the view's next pass, once its size is known. Shape 1 rounds the corners at 5% of
     * the longer side, with that side taken as at least 7 (e.g. 300 px gives 15 px). Shape 2 crops
     * to a circle, shape 0 loads plain, and any other value loads nothing. It is skipped when the
     * activity is gone.
     */
    public void setImage(int shape, ImageView view, String url) {
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            return;
        }
        view.post(() -> {
            switch (shape) {
                case 1:
                    int longSide = Math.max(7, Math.max(view.getWidth(), view.getHeight()));
                    ImageLoader.getInstance().loadUrl(getContext(), url, new RoundedCorners((int) (longSide * 0.05f)), 0, view);
                    break;
                case 2:
                    ImageLoader.getInstance().loadUrl(getContext(), url, new CircleCrop(), 0, view);
                    break;
                case 0:
                    ImageLoader.getInstance().loadUrl(getContext(), url, view);
            }
        });
    }

    /**
     * Same shape rules for a drawable resource; this variant has no activity check.
     */
    public void setImage(int shape, ImageView view, int res) {
        view.post(() -> {
            switch (shape) {
                case 1:
                    int longSide = Math.max(7, Math.max(view.getWidth(), view.getHeight()));
                    ImageLoader.getInstance().loadResource(getContext(), res, new RoundedCorners((int) (longSide * 0.05f)), 0, view);
                    break;
                case 2:
                    ImageLoader.getInstance().loadResource(getContext(), res, new CircleCrop(), 0, view);
                    break;
                case 0:
                    ImageLoader.getInstance().loadResource(getContext(), res, view);
            }
        });
    }

    /**
     * Two-choice sheet: each choice closes the sheet and then runs its runnable when that runnable
     * is not null.
     */
    private void showImportPop(Runnable cloudImportRunnable, Runnable customImportRunnable) {
        //自定义底部dialog
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(mContext, R.style.BottomSheetDialog);
        View bottomSheetLayout = LayoutInflater.from(mContext).inflate(R.layout.bottom_layout_common_template, null);
        bottomSheetLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        //init
        ImageView iv_close = bottomSheetLayout.findViewById(R.id.iv_close);
        LinearLayout ll_cloud_import = bottomSheetLayout.findViewById(R.id.ll_cloud_import);
        LinearLayout ll_industry_import = bottomSheetLayout.findViewById(R.id.ll_industry_import);
        iv_close.setOnClickListener(v -> bottomSheetDialog.dismiss());
        ll_cloud_import.setOnClickListener(v -> {
            bottomSheetDialog.dismiss();
            if (cloudImportRunnable != null) {
                cloudImportRunnable.run();
            }
        });
        ll_industry_import.setOnClickListener(v -> {
            bottomSheetDialog.dismiss();
            if (customImportRunnable != null) {
                customImportRunnable.run();
            }
        });
        //定义BottomSheetDialog的内容view
        bottomSheetDialog.setContentView(bottomSheetLayout);
        //显示弹窗
        bottomSheetDialog.show();
    }

    @Override
    public void onDestroy() {
        // Releases the hardware attacher and stops the banner, checking each one for null first.
        super.onDestroy();
        //释放硬件通知
        if (attacher != null) {
            attacher.release();
        }
        if (banner != null) {
            banner.stop();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_main_home;
    }

    @Override
    protected boolean setupParams() {
        return false;
    }

    /**
     * Adapter for recent records. Rows show the image, title and size, and the more button reports
     * to itemChildListener with the bound position and record.
     */
    private static class RecentAdapter extends BaseRecyclerViewAdapter<RecentCloudModel> {
        OnItemClickListener<RecentCloudModel> itemChildListener;

        public void setItemChildListener(OnItemClickListener<RecentCloudModel> itemChildListener) {
            this.itemChildListener = itemChildListener;
        }

        @Override
        public void renderItemView(BaseViewHolder holder, int position, RecentCloudModel data) {
            ImageView iv_icon = holder.getView(R.id.recent_list_image);
            TextView tv_name = holder.getView(R.id.tv_name);
            TextView tv_size = holder.getView(R.id.tv_size);
            ImageView iv_more = holder.getView(R.id.iv_more);

            ImageLoader.getInstance().loadUrl(holder.itemView.getContext(), data.getImg(), R.drawable.ic_default_doc_item, iv_icon);
            tv_name.setText(data.getTitle());
            tv_size.setText(String.format(Locale.ENGLISH, "%d * %d", data.getWidth(), data.getHeight()));
            // The position is captured at bind time, and the listener is checked on each click, so
            // it may be set after binding.
            iv_more.setOnClickListener(v -> {
                if (itemChildListener != null) {
                    itemChildListener.onItemClick(iv_more, position, data);
                }
            });
        }

        @Override
        public int getItemLayoutRes(int viewType) {
            return R.layout.item_recent_label;
        }
    }
}
