/*
 * Lets the user adjust print settings for a set of photos held in one RxPhotoParamChangeEvent,
 * which arrives as the "EXTRA_DATA" intent extra and is kept in the data field. Each control
 * writes into that same object and posts it again through RxBusHelper, so every post carries the
 * whole current state rather than a delta. The controls are the crop and dither seek bars, gray or
 * binary style, ratio or fill scaling, paper size and photo list edits. Result launchers for
 * custom size, crop, photo management and device details are created in onCreate, and afterCreate
 * then binds the event to the views. Added gallery images are copied into app storage off the main
 * thread before being appended, and Next returns RESULT_OK only while at least one photo is
 * present.
 */
package com.quadavel.print.dl.funcPhoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.quadavel.print.dl.App;
import com.quadavel.print.dl.LoginManager;
import com.quadavel.print.dl.Navigator;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.base.AnimationListenerIMPL;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.print.dl.pojo.DocCloudModel;
import com.quadavel.print.dl.pojo.RxProxyClickEvent;
import com.quadavel.print.dl.pojo.photo.PhotoCustomModel;
import com.quadavel.print.dl.pojo.photo.RxPhotoParamChangeEvent;
import com.quadavel.print.dl.widget.DefaultSeekGroup;
import com.quadavel.universal.ImageLoader;
import com.quadavel.universal.connector.HCEnum;
import com.quadavel.universal.connector.HardwareConnector;
import com.quadavel.universal.dir.DirectoryManager;
import com.quadavel.universal.media.CustomGlideEngine;
import com.quadavel.universal.media.CustomUCropEngine;
import com.quadavel.universal.util.CollectionUtil;
import com.quadavel.universal.util.DensityUtil;
import com.quadavel.universal.util.L;
import com.quadavel.universal.util.LanguageUtil;
import com.quadavel.universal.util.PreferenceUtil;
import com.quadavel.universal.util.RxBusHelper;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseRecyclerViewAdapter;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseViewHolder;
import com.yalantis.ucrop.UCrop;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class PhotoParamAct extends BaseActivity {
    @BindView(R.id.photo_param_crop_seek)
    DefaultSeekGroup cropSeek;
    @BindView(R.id.photo_param_dither_seek)
    DefaultSeekGroup ditherSeek;
    @BindView(R.id.photo_param_dither_group)
    ViewGroup ditherGroup;

    @BindView(R.id.photo_param_style_gray)
    TextView styleGray;
    @BindView(R.id.photo_param_style_binary)
    TextView styleBinary;

    @BindView(R.id.photo_param_scale_ratio)
    TextView scaleRatio;
    @BindView(R.id.photo_param_scale_fill)
    TextView scaleFill;

    /**
     * Size choices shown in the recycler. setupAdapter rebuilds it with four presets, and a custom
     * or incoming size equal to no entry is inserted at index 0. Selection sets the check flag on
     * entries equal (by equals) to the chosen model and clears it on the rest.
     */
    private List<PhotoCustomModel> sizeList = new ArrayList<>();

    @BindView(R.id.photo_param_size_recycler)
    RecyclerView recyclerView;
    private SizeAdapter sizeAdapter;

    /**
     * Stays hidden until the 200 ms entry timer in afterCreate ends. Its top margin is set there
     * to 330dp plus the status bar height.
     */
    @BindView(R.id.photo_param_operate_group)
    ViewGroup operateGroup;

    /**
     * shape 0 loads plainly, 1 rounds the corners and 2 crops to a circle; any other value
     * loads nothing. The load waits for a post so the view has been measured, and is skipped once
     * the activity is finishing or destroyed.
     */
    public void setImage(int shape, ImageView imageView, String imageUrl) {
        if (mAct == null || mAct.isFinishing() || mAct.isDestroyed()) return;
        imageView.post(() -> {
            switch (shape) {
                case 1:
                    // The radius is 5% of the larger side, with the side floored at 7px. A 200x100
                    // view gives max(7,200)=200 and a radius of (int)(200*0.05)=10, while an
                    // unmeasured 0x0 view gives (int)(7*0.05)=0, so no rounding.
                    int cornerSize = Math.max(7, Math.max(imageView.getWidth(), imageView.getHeight()));
                    float roundPercent = 0.05f;
                    ImageLoader.getInstance().loadUrl(mAct, imageUrl, new RoundedCorners((int) (cornerSize * roundPercent)), 0, imageView);
                    break;
                case 2:
                    ImageLoader.getInstance().loadUrl(mAct, imageUrl, new CircleCrop(), 0, imageView);
                    break;
                case 0:
                    ImageLoader.getInstance().loadUrl(mAct, imageUrl, imageView);
                    break;
            }
        });
    }

    /**
     * Uses the same shape codes as the URL overload (0 plain, 1 rounded, 2 circle, others load
     * nothing), but loads a drawable resource.
     */
    public void setImage(int shape, ImageView imageView, @DrawableRes int resId) {
        imageView.post(() -> {
            switch (shape) {
                case 1:
                    int cornerSize = Math.max(7, Math.max(imageView.getWidth(), imageView.getHeight()));
                    float roundPercent = 0.05f;
                    ImageLoader.getInstance().loadResource(mAct, resId, new RoundedCorners((int) (cornerSize * roundPercent)), 0, imageView);
                    break;
                case 2:
                    ImageLoader.getInstance().loadResource(mAct, resId, new CircleCrop(), 0, imageView);
                    break;
                case 0:
                    ImageLoader.getInstance().loadResource(mAct, resId, imageView);
                    break;
            }
        });
    }

    /**
     * Sizes a thumbnail so its aspect follows hPart:wPart, with scale = hPart/wPart. With one
     * column the height is pinned to 60dp and the width follows it. With more columns, gaps are
     * added and the width is capped at the screen width minus 16dp, with the height shrunk to fit.
     * Example at density 3 for a 38:50 part: scale 50/38≈1.316, height 180px, width
     * max(48,(int)(180/1.316))=136px. If wPart is 0, the float division gives Infinity, handled as
     * taller than wide; if hPart is also 0 it gives NaN, which matches no branch and leaves the
     * params unchanged.
     */
    private void refreshLabelSize(ImageView background, int wPart, int hPart, int column) {
        int baseEdge = DensityUtil.dp2px(mAct, 60);
        int MARGIN_X = DensityUtil.dp2px(mAct, 16);

        // Widest a thumbnail may grow in the capped branches below.
        int maxWidth = DensityUtil.getScreenWidth(mAct) - MARGIN_X;

        ViewGroup.LayoutParams layoutParams = background.getLayoutParams();

        int padding = DensityUtil.dp2px(mAct, 16);
        // Total gap between columns is 6dp for each of the column-1 gaps, so it is zero for a
        // single column.
        int spacing = DensityUtil.dp2px(mAct, 6 * (column - 1));
        //手动控制大小的地方
        float scale = hPart / 1.0f / wPart;
        if (scale == 1) {//正方形
            if (column == 1) {
                layoutParams.width = baseEdge;
                layoutParams.height = baseEdge;
            } else {
                layoutParams.width = Math.min(maxWidth, baseEdge * 2);
                // Square with several columns: the width is twice the base edge, capped at
                // maxWidth, and the height is one column's share of the width after gaps, plus
                // 16dp.
                layoutParams.height = padding + (layoutParams.width - spacing) / column;
            }
        } else if (scale > 1) {//长方形
            if (column == 1) {
                layoutParams.height = baseEdge;
                // Taller than wide: the width is the height divided by scale, floored at 16dp.
                // Since scale is above 1 this stays under 60dp, so no cap is applied.
                layoutParams.width = Math.max(padding, (int) (layoutParams.height / scale));
            } else {
                layoutParams.height = baseEdge;
                // Each column gets height/scale (at least 16dp) and the gaps are added. If the
                // total exceeds maxWidth, the width is pinned and the height is recomputed from
                // one column's width.
                layoutParams.width = spacing + (int) Math.max(padding, layoutParams.height / scale) * column;
                if (layoutParams.width > maxWidth) {
                    layoutParams.width = maxWidth;
                    layoutParams.height = Math.max(padding, (int) ((layoutParams.width - spacing) / column * scale));//固定高度时宽度要扣掉中间间隙
                }
            }
        } else if (scale < 1) {//长方形
            if (column == 1) {
                layoutParams.height = baseEdge;
                // Wider than tall: the width is 60dp divided by scale, which grows past 60dp and
                // so can reach maxWidth. A 2:1 part at density 3 gives a height of 180px and a
                // width of 180/0.5=360px. When capped, the height becomes width*scale, floored at
                // 16dp.
                layoutParams.width = Math.max(padding, (int) (layoutParams.height / scale));
                if (layoutParams.width > maxWidth) {
                    layoutParams.width = maxWidth;
                    layoutParams.height = Math.max(padding, (int) (layoutParams.width * scale));
                }
            } else {
                layoutParams.height = baseEdge;
                layoutParams.width = spacing + (int) Math.max(padding, layoutParams.height / scale) * column;
                if (layoutParams.width > maxWidth) {
                    layoutParams.width = maxWidth;
                    // Capped case for several columns: the height is maxWidth*scale/column,
                    // floored at 16dp.
                    layoutParams.height = Math.max(padding, (int) (layoutParams.width * scale / column));
                }
            }
        }

        background.setLayoutParams(layoutParams);

        // Deferred by a post so the new layout params are applied before loading, and skipped if
        // the activity is finishing or destroyed. createCloudBgPath is tried as the local file and
        // createCloudBgUrl as the fallback.
        background.post(() -> {
            if (mAct == null || mAct.isFinishing() || mAct.isDestroyed()) return;
            refreshColumnLayout(background, createCloudBgUrl, createCloudBgPath, 1);
        });
    }

    /**
     * Works on a one-element list holding imageView, so the loop runs once. A positive
     * visibleCount shows the view and loads, with shape 0, the first usable source: maskUrl when
     * it is a non-empty path to an existing file, then a non-empty url, then bg_rect_white. Zero
     * or a negative count hides the view with GONE.
     */
    private void refreshColumnLayout(ImageView imageView, String url, String maskUrl, int visibleCount) {
        List<ImageView> columnInfoSetViews = new ArrayList<>();
        columnInfoSetViews.add(imageView);
        for (int i = 0; i < columnInfoSetViews.size(); i++) {
            ImageView itemImageView = columnInfoSetViews.get(i);
            if (visibleCount > 0) {
                itemImageView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(maskUrl) && new File(maskUrl).exists()) {
                    setImage(0, itemImageView, maskUrl);
                } else {
                    if (!TextUtils.isEmpty(url))
                        setImage(0, itemImageView, url);
                    else
                        setImage(0, itemImageView, R.drawable.bg_rect_white);
                }
            } else {
                itemImageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each wrapper pairs a launcher with an input Intent that is reused across launches. Extras
     * put on it stay between launches and are replaced only when the same key is put again.
     */
    Navigator.LauncherWrapper customSizeLauncher;
    Navigator.LauncherWrapper cropLauncher;
    Navigator.LauncherWrapper manageLauncher;
    Navigator.LauncherWrapper bluetoothDetailLauncher;
    Navigator.LauncherWrapper wifiDetailLauncher;
    /**
     * Image sources for every size thumbnail; when both are empty, the white rectangle drawable is
     * shown.
     */
    String createCloudBgUrl;
    String createCloudBgPath;

    /**
     * The event being edited. It is changed in place and the same instance is posted again after
     * each change.
     */
    RxPhotoParamChangeEvent data;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Custom size result: only RESULT_OK with a PhotoCustomModel under "EXTRA_DATA" is used.
        // If an entry equals the returned size, it becomes the selection, and with several equal
        // entries the last one wins. Otherwise the size is inserted at index 0, selected, and its
        // width, height and column are saved in PreferenceUtil. For example, a size equal to the
        // third preset, with nothing inserted before it, selects index 2 and saves nothing.
        customSizeLauncher = Navigator.Photo.toPhotoCustomSizeAct(this, result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                if (result.getData() != null) {
                    Parcelable parcelable = result.getData().getParcelableExtra("EXTRA_DATA");
                    if (!(parcelable instanceof PhotoCustomModel)) return;
                    PhotoCustomModel targetSize = (PhotoCustomModel) parcelable;
                    boolean userAdd = true;
                    int userAddPos = 0;
                    for (int i = 0; i < sizeList.size(); i++) {
                        PhotoCustomModel sizeModel = sizeList.get(i);
                        // Checks the matching entry and unchecks every other, so one pass both
                        // finds the match and clears the old selection.
                        sizeModel.setCheck(targetSize.equals(sizeModel));
                        if (sizeModel.isCheck()) {
                            userAdd = false;
                            userAddPos = i;
                        }
                    }
                    if (!userAdd) {
                        data.sizeModel = sizeList.get(userAddPos);
                        recyclerView.scrollToPosition(userAddPos);
                        sizeAdapter.notifyDataSetChanged();
                    } else {
                        sizeList.add(0, targetSize);
                        data.sizeModel = targetSize;
                        sizeAdapter.notifyDataSetChanged();
                        recyclerView.scrollToPosition(0);
                        PreferenceUtil.getInstance().putInt("PHOTO_EXTRA_CUSTOM_WIDTH", data.sizeModel.getWidth());
                        PreferenceUtil.getInstance().putInt("PHOTO_EXTRA_CUSTOM_HEIGHT", data.sizeModel.getHeight());
                        PreferenceUtil.getInstance().putInt("PHOTO_EXTRA_CUSTOM_COLUMN", data.sizeModel.getColumn());
                    }
                    RxBusHelper.get().post(data);
                }
            }
        });
        // Posted whatever the result code is, so a cancelled crop also sends the event with
        // cropRefresh set.
        cropLauncher = Navigator.Widget.toCropAct(this, result -> {
            data.cropRefresh = true;
            RxBusHelper.get().post(data);
        });
        // Starts from a copy of the current photo list. On any result with data, the returned
        // "EXTRA_DATA_LIST" replaces the list. Paging restarts at 1, so currentPage cannot point
        // past a shorter list.
        manageLauncher = Navigator.Photo.toPhotoManageAct(this, new ArrayList<>(data.photoList), result -> {
            if (result.getData() != null) {
                data.photoList = result.getData().getParcelableArrayListExtra("EXTRA_DATA_LIST");
                data.currentPage = 1;
                data.cropRefresh = true;
                RxBusHelper.get().post(data);
            }
        });
        // Device detail screens are opened from menu_setting, and their results are ignored.
        bluetoothDetailLauncher = Navigator.Device.toDeviceDetailAct(this, HCEnum.PORT_BLE, result -> {

        });
        wifiDetailLauncher = Navigator.Device.toDeviceDetailAct(this, HCEnum.PORT_WIFI, result -> {

        });
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Parcelable parcelable = intent.getParcelableExtra("EXTRA_DATA");
        // Without a valid event there is nothing to edit, so the screen closes at once and none of
        // the setup below runs.
        if (!(parcelable instanceof RxPhotoParamChangeEvent)) {
            finish();
            return;
        }

        // Back and settings stay disabled until the animation ends. The AlphaAnimation runs from 1
        // to 1, so nothing visibly fades. It only acts as a 200 ms timer whose end re-enables both
        // and reveals operateGroup.
        findViewById(R.id.iv_back_proxy).setEnabled(false);
        findViewById(R.id.menu_setting).setEnabled(false);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 1);
        alphaAnimation.setDuration(200);
        alphaAnimation.setAnimationListener(new AnimationListenerIMPL() {
            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.iv_back_proxy).setEnabled(true);
                findViewById(R.id.menu_setting).setEnabled(true);
                operateGroup.setVisibility(View.VISIBLE);
            }
        });
        findViewById(android.R.id.content).startAnimation(alphaAnimation);

        // The sized container is the parent of photo_param_scroll. Its height is the screen height
        // minus 400dp minus the status bar; for example, a 2400px screen at density 3 with a 72px
        // bar gives 2400-1200-72=1128px.
        View scrollView = (View) findViewById(R.id.photo_param_scroll).getParent();
        ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
        layoutParams.height = DensityUtil.getScreenHeight(App.getInstance()) - DensityUtil.dp2px(App.getInstance(), 400);
        layoutParams.height -= ImmersionBar.getStatusBarHeight(this);
        scrollView.setLayoutParams(layoutParams);

        // The cast needs operateGroup to sit directly in a FrameLayout; any other parent type
        // makes it throw ClassCastException.
        FrameLayout.LayoutParams operateParams = (FrameLayout.LayoutParams) operateGroup.getLayoutParams();
        operateParams.topMargin = DensityUtil.dp2px(App.getInstance(), 330);
        operateParams.topMargin += ImmersionBar.getStatusBarHeight(this);
        operateGroup.setLayoutParams(operateParams);

        this.data = (RxPhotoParamChangeEvent) parcelable;
        this.data.render = false;
        cropSeek.setListener(new DefaultSeekGroup.ProgressListener() {
            @Override
            public String onProgressDraw(int progress) {
                return String.format(Locale.ENGLISH,"%d",progress);
            }

            @Override
            public String onProgressChanged(int progress) {
                // Each change writes crop into the event and posts it immediately. The returned
                // string is the text handed back to DefaultSeekGroup.
                data.crop = progress;
                RxBusHelper.get().post(data);
                return String.format(Locale.ENGLISH,"%d",data.crop);
            }
        });
        cropSeek.setParam(1,20,10,10);
        ditherSeek.setListener(new DefaultSeekGroup.ProgressListener() {
            @Override
            public String onProgressDraw(int progress) {
                return String.format(Locale.ENGLISH,"%d",progress);
            }

            @Override
            public String onProgressChanged(int progress) {
                // Same pattern as crop, writing dither instead.
                data.dither = progress;
                RxBusHelper.get().post(data);
                return String.format(Locale.ENGLISH,"%d",data.dither);
            }
        });
        ditherSeek.setParam(1,200,100,100);

        // Rebuilds the presets, then checks the entry equal to the incoming size. A size that
        // matches none is inserted at index 0 as received, so the incoming selection is always
        // listed.
        setupAdapter();
        boolean find = false;
        for (int i = 0; i < sizeList.size(); i++) {
            PhotoCustomModel sizeModel = sizeList.get(i);
            sizeModel.setCheck(data.sizeModel.equals(sizeModel));
            if (sizeModel.isCheck()) {
                find = true;
            }
        }
        if (!find) {
            sizeList.add(0, data.sizeModel);
        }
        sizeAdapter.notifyDataSetChanged();

        // Dither controls belong to style 1 (gray), so they are hidden for any other style.
        ditherGroup.setVisibility(data.style == 1 ? View.VISIBLE : View.GONE);
        cropSeek.setProgress(data.crop);
        ditherSeek.setProgress(data.dither);

        // Highlights the chosen style with an orange border and text, and gives the other a gray
        // fill. A style other than 1 or 2 leaves both at their layout defaults.
        if (data.style == 1) {
            styleGray.setBackgroundResource(R.drawable.bg_rounded_dp12_border_orange);
            styleGray.setTextColor(mAct.getColor(R.color.orange_FD));
            styleBinary.setBackgroundResource(R.drawable.bg_rounded_dp12_gray_f1);
            styleBinary.setTextColor(mAct.getColor(R.color.gray_9B));
        } else if (data.style == 2) {
            styleBinary.setBackgroundResource(R.drawable.bg_rounded_dp12_border_orange);
            styleBinary.setTextColor(mAct.getColor(R.color.orange_FD));
            styleGray.setBackgroundResource(R.drawable.bg_rounded_dp12_gray_f1);
            styleGray.setTextColor(mAct.getColor(R.color.gray_9B));
        }

        // Same highlighting for scaling, where 1 is ratio and 2 is fill. Other values leave both
        // untouched.
        if (data.scale == 1) {
            scaleFill.setBackgroundResource(R.drawable.bg_rounded_dp12_gray_f1);
            scaleFill.setTextColor(mAct.getColor(R.color.gray_9B));
            scaleRatio.setBackgroundResource(R.drawable.bg_rounded_dp12_border_orange);
            scaleRatio.setTextColor(mAct.getColor(R.color.orange_FD));
        } else if (data.scale == 2) {
            scaleRatio.setBackgroundResource(R.drawable.bg_rounded_dp12_gray_f1);
            scaleRatio.setTextColor(mAct.getColor(R.color.gray_9B));
            scaleFill.setBackgroundResource(R.drawable.bg_rounded_dp12_border_orange);
            scaleFill.setTextColor(mAct.getColor(R.color.orange_FD));
        }
    }

    @OnClick({
            R.id.iv_back_proxy,
            R.id.menu_setting,
            R.id.next,
            R.id.photo_param_size_custom,
            R.id.photo_param_style_gray,
            R.id.photo_param_style_binary,
            R.id.photo_param_scale_ratio,
            R.id.photo_param_scale_fill,
            R.id.photo_param_manage,
            R.id.photo_param_crop,
            R.id.photo_param_append,
            R.id.photo_preview_previous,
            R.id.photo_preview_next
    })
    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            // finishUI runs even when the throttle below returns early, so back always closes the
            // UI but may not be forwarded.
            case R.id.iv_back_proxy:
                finishUI();
                //不 break，继续转发点击事件
            case R.id.photo_preview_previous:
            case R.id.photo_preview_next:
            {
                // Clicks within ITEM_CLICK_INTERVAL_LIMIT ms of the last accepted one are dropped.
                // itemClickInterval is shared with the crop button, so a crop click also delays
                // these.
                if (System.currentTimeMillis() - itemClickInterval < ITEM_CLICK_INTERVAL_LIMIT) return;
                itemClickInterval = System.currentTimeMillis();
            }
            RxBusHelper.get().post(new RxProxyClickEvent(view.getId()));
            break;
            case R.id.menu_setting:
                // When not connected, a toast is shown and the device list opens. Bluetooth (SPP
                // or BLE) and Wi-Fi links open their detail screen with the device MAC address,
                // and a connection that is none of these does nothing.
                if (!HardwareConnector.getInstance().isConnected()) {
                    ToastUtils.show(getString(R.string.hc_not_conn2));
                    Navigator.Device.toDeviceRecordAct(this, false);
                } else if (HardwareConnector.getInstance().isSPPConnected() || HardwareConnector.getInstance().isBLEConnected()) {
                    bluetoothDetailLauncher.launcher.launch(bluetoothDetailLauncher.input.putExtra("EXTRA_DATA", HardwareConnector.getInstance().getHardwareMacAddr()));
                } else if (HardwareConnector.getInstance().isWifiConnected()) {
                    wifiDetailLauncher.launcher.launch(wifiDetailLauncher.input.putExtra("EXTRA_DATA", HardwareConnector.getInstance().getHardwareMacAddr()));
                }
                break;
            case R.id.next:
            {
                // Next does nothing while the photo list is null or empty. Otherwise RESULT_OK is
                // set with no result Intent attached.
                if (CollectionUtil.isNullOrEmpty(data.photoList)) return;
                setResult(Activity.RESULT_OK);
                finish();
            }
            break;
            case R.id.photo_param_size_custom:
                customSizeLauncher.launcher.launch(customSizeLauncher.input.putExtra("EXTRA_DATA", data));
                break;
            case R.id.photo_param_style_gray: {
                styleGray.setBackgroundResource(R.drawable.bg_rounded_dp12_border_orange);
                styleGray.setTextColor(mAct.getColor(R.color.orange_FD));
                styleBinary.setBackgroundResource(R.drawable.bg_rounded_dp12_gray_f1);
                styleBinary.setTextColor(mAct.getColor(R.color.gray_9B));
                // Gray reveals the dither controls and binary hides them, matching the check in
                // afterCreate.
                ditherGroup.setVisibility(View.VISIBLE);
                data.style = 1;
                RxBusHelper.get().post(data);
            }
            break;
            case R.id.photo_param_style_binary: {
                styleGray.setBackgroundResource(R.drawable.bg_rounded_dp12_gray_f1);
                styleGray.setTextColor(mAct.getColor(R.color.gray_9B));
                styleBinary.setBackgroundResource(R.drawable.bg_rounded_dp12_border_orange);
                styleBinary.setTextColor(mAct.getColor(R.color.orange_FD));
                ditherGroup.setVisibility(View.GONE);
                data.style = 2;
                RxBusHelper.get().post(data);
            }
            break;
            case R.id.photo_param_scale_ratio: {
                scaleRatio.setBackgroundResource(R.drawable.bg_rounded_dp12_border_orange);
                scaleRatio.setTextColor(mAct.getColor(R.color.orange_FD));
                scaleFill.setBackgroundResource(R.drawable.bg_rounded_dp12_gray_f1);
                scaleFill.setTextColor(mAct.getColor(R.color.gray_9B));
                data.scale = 1;
                RxBusHelper.get().post(data);
            }
            break;
            case R.id.photo_param_scale_fill: {
                scaleRatio.setBackgroundResource(R.drawable.bg_rounded_dp12_gray_f1);
                scaleRatio.setTextColor(mAct.getColor(R.color.gray_9B));
                scaleFill.setBackgroundResource(R.drawable.bg_rounded_dp12_border_orange);
                scaleFill.setTextColor(mAct.getColor(R.color.orange_FD));
                data.scale = 2;
                RxBusHelper.get().post(data);
            }
            break;
            case R.id.photo_param_manage:
                // A fresh copy of the list is put on the reused input, replacing the copy set when
                // the launcher was created.
                manageLauncher.launcher.launch(manageLauncher.input.putParcelableArrayListExtra("EXTRA_DATA_LIST", new ArrayList<>(data.photoList)));
                break;
            case R.id.photo_param_crop:
                // The empty check comes before the throttle, so a click with no photos does not
                // reset itemClickInterval.
                if (CollectionUtil.isNullOrEmpty(data.photoList)) return;
                if (System.currentTimeMillis() - itemClickInterval < ITEM_CLICK_INTERVAL_LIMIT) return;
                itemClickInterval = System.currentTimeMillis();

                // currentPage is 1-based, and values below 1 are treated as 1: 0 or 1 give index
                // 0, and 3 gives index 2.
                int currentPage = Math.max(data.currentPage, 1) - 1;
                DocCloudModel docCloudModel = data.photoList.get(currentPage);
                File sourceFile = new File(docCloudModel.getLocalCacheFilePath());

                Uri source = Uri.fromFile(sourceFile);
                cropOutput = new File(sourceFile.getParentFile(), System.currentTimeMillis() + ".png");
                Uri target = Uri.fromFile(cropOutput);

                //裁剪结果覆盖原图
                UCrop uCrop = UCrop.of(source, source);
                uCrop.setImageEngine(CustomUCropEngine.newInstance());
                UCrop.Options options = new UCrop.Options();
                // The crop is saved as PNG whatever the source format is.
                options.setCompressionFormat(Bitmap.CompressFormat.PNG);
                uCrop.withOptions(options);
                // The UCrop intent replaces the launcher's input before launch, and each crop
                // click builds a new one.
                cropLauncher.launcher.launch(cropLauncher.input = uCrop.getIntent(this));
                break;
            case R.id.photo_param_append: {
                // At most 10 photos are allowed in total, and difference is how many more may be
                // picked; for example, 7 photos leave 3.
                int difference = 10 - data.photoList.size();
                if (difference <= 0) {
                    ToastUtils.show(getString(R.string.photo_limit1, 10));
                    return;
                }
                handleSelectPhoto();
            }
            break;
        }
    }

    private File cropOutput = null;
    /**
     * Resets sizeList to four fixed presets, creates the adapter on it, and sets up a horizontal
     * list with 10dp dividers. Clicking an item checks every entry equal to it, stores that entry
     * as data.sizeModel and posts the event once per match.
     */
    private void setupAdapter() {
        sizeList.clear();
        sizeList.add(new PhotoCustomModel("3*4英寸", 76, 100, false));
        sizeList.add(new PhotoCustomModel("3*5英寸", 76, 130, false));
        sizeList.add(new PhotoCustomModel("4*4英寸", 100, 100, false));
        sizeList.add(new PhotoCustomModel("4*5英寸", 100, 130, false));
        sizeAdapter = new SizeAdapter();
        sizeAdapter.replace(sizeList);
        sizeAdapter.setOnItemClickListener((v, pos, item) -> {
            for (int i = 0; i < sizeList.size(); i++) {
                PhotoCustomModel sizeModel = sizeList.get(i);
                sizeModel.setCheck(item.equals(sizeModel));
                if (sizeModel.isCheck()) {
                    data.sizeModel = sizeModel;
                    RxBusHelper.get().post(data);
                }
            }
            sizeAdapter.notifyDataSetChanged();
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(mAct, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(sizeAdapter);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(mAct, DividerItemDecoration.HORIZONTAL);
        // requireNonNull throws at once if the divider drawable cannot be loaded.
        itemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(mAct, R.drawable.divider_space_dp10)));
        recyclerView.addItemDecoration(itemDecoration);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_photo_print_param;
    }

    /**
     * Opens the gallery for images only, limited to the free slots (10 minus the current count).
     * Each chosen file is copied into the user's photo directory on the computation scheduler. A
     * failed copy becomes a DocCloudModel with an empty path and is dropped before appending.
     */
    private void handleSelectPhoto() {
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setLanguage(LanguageUtil.convertToPictureSelectorLanguage(this))
                .setImageEngine(new CustomGlideEngine())
                .setMaxSelectNum(10 - data.photoList.size())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        if (CollectionUtil.isNullOrEmpty(result)) {
                            ToastUtils.show(getString(R.string.text_cancel));
                        } else {
                            showLoading();
                            mD.add(
                                    Observable.fromIterable(result)
                                            .observeOn(Schedulers.computation())
                                            .subscribeOn(Schedulers.computation())
                                            .flatMap((Function<LocalMedia, ObservableSource<DocCloudModel>>) localMedia -> {
                                                File file = new File(localMedia.getRealPath());
                                                String extensionName = null;
                                                try {
                                                    // The extension is everything after the last dot. A
                                                    // name with no dot has lastIndexOf -1, so the whole
                                                    // name is taken; for example, "IMG" gives ".IMG".
                                                    extensionName = "." + file.getName().substring(file.getName().lastIndexOf(".") + 1);
                                                } catch (Exception e) {
                                                    L.wtf(e);
                                                }

                                                String userId = LoginManager.getInstance().getCreateFileUserId();
                                                // The copy is named by the current time in
                                                // milliseconds, the nanosecond counter (copies made
                                                // within one millisecond) and the extension, so it
                                                // does not depend on the source file name.
                                                File imageFile = DirectoryManager.getInstance().createPhotoFile(PhotoParamAct.this, userId, System.currentTimeMillis() + "_" + System.nanoTime() + extensionName);
                                                try {
                                                    // The source is opened through the content resolver
                                                    // with a file Uri. Any exception turns this photo
                                                    // into an empty-path model rather than failing the
                                                    // whole batch.
                                                    imageFile = DirectoryManager.getInstance().copyFile(App.getInstance(), userId, getContentResolver().openInputStream(Uri.fromFile(file)), imageFile);
                                                } catch (Exception e) {
                                                    L.wtf(e);
                                                    return Observable.just(new DocCloudModel(""));
                                                }
                                                // Only a copy that exists and is non-empty counts;
                                                // otherwise an empty path marks it for removal.
                                                if (imageFile != null && imageFile.exists() && imageFile.length() > 0) {
                                                    return Observable.just(new DocCloudModel(imageFile.getAbsolutePath()));
                                                }
                                                return Observable.just(new DocCloudModel(""));
                                            })
                                            .toList()
                                            .subscribe(list -> {
                                                        // The list arrives on a computation thread, so
                                                        // filtering the results, view work and the event
                                                        // post move to the UI thread.
                                                        runOnUiThread(() -> {
                                                            List<DocCloudModel> appendList = new ArrayList<>();
                                                            for (int i = 0; i < list.size(); i++) {
                                                                DocCloudModel model = list.get(i);
                                                                if (!TextUtils.isEmpty(model.getLocalCacheFilePath())) {
                                                                    appendList.add(model);
                                                                }
                                                            }
                                                            dismissLoading();
                                                            // If every copy failed, nothing is appended and the
                                                            // cancel text is shown.
                                                            if (CollectionUtil.isNullOrEmpty(appendList)) {
                                                                ToastUtils.show(getString(R.string.text_cancel));
                                                            } else {
                                                                data.photoList.addAll(appendList);
                                                                // cropRefresh is set, as it is for the manage and
                                                                // crop results.
                                                                data.cropRefresh = true;
                                                                RxBusHelper.get().post(data);
                                                            }
                                                        });
                                                    }, e -> {
                                                        // On an error nothing is appended, and the loading
                                                        // indicator is still dismissed on the UI thread.
                                                        L.wtf(e);
                                                        runOnUiThread(PhotoParamAct.this::dismissLoading);
                                                    }
                                            )
                            );
                        }
                    }

                    // Backing out of the gallery is ignored; only onResult reports an empty
                    // selection.
                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Renders one size option with a title, a "WxHmm" label, a highlighted background when
     * checked, and a one-column thumbnail. Inside renderItemView, data is the item and shadows the
     * activity's event field.
     */
    private class SizeAdapter extends BaseRecyclerViewAdapter<PhotoCustomModel> {
        @Override
        public int getItemLayoutRes(int viewType) {
            return R.layout.item_custom_size;
        }

        @Override
        public void renderItemView(BaseViewHolder viewHolder, int position, PhotoCustomModel data) {
            LinearLayout background = viewHolder.getView(R.id.background);
            ImageView iv_image = viewHolder.getView(R.id.iv_image);
            TextView tv_title = viewHolder.getView(R.id.tv_title);
            TextView tv_size = viewHolder.getView(R.id.tv_size);

            tv_title.setText(data.getTitle());
            tv_size.setText(String.format("%sx%smm", data.getWidth(), data.getHeight()));

            background.setBackgroundResource(data.isCheck() ? R.drawable.bg_rounded_dp12_width_1_fd : R.drawable.bg_rounded_dp12_gray_f1);

            // Both sides are halved with integer division before sizing, which keeps the ratio.
            // For example, 100x130 becomes 50 and 65 with scale 1.3, so the thumbnail is 60dp tall
            // and about 46dp wide.
            refreshLabelSize(iv_image, data.getWidth() / 2, data.getHeight() / 2, 1);
        }
    }
}
