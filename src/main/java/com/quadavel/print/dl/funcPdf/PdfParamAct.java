/*
 * Lets the user edit the PDF print settings carried by an RxPdfParamChangeEvent that arrives in
 * the launching intent. Each change writes into that one shared event object and posts it again on
 * RxBusHelper, so subscribers always receive the same instance with its current fields. Paper
 * sizes come from a horizontal list of four presets plus custom sizes returned by the custom-size
 * screen. Style 1 (gray) shows the dither slider and style 2 (binary) hides it. Scale is 1 for
 * ratio or 2 for fill. Pressing next closes the screen with RESULT_OK and no extras.
 */
package com.quadavel.print.dl.funcPdf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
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
import com.hjq.toast.ToastUtils;
import com.quadavel.print.dl.App;
import com.quadavel.print.dl.Navigator;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.base.AnimationListenerIMPL;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.print.dl.pojo.RxProxyClickEvent;
import com.quadavel.print.dl.pojo.pdf.PDFCustomModel;
import com.quadavel.print.dl.pojo.pdf.RxPdfParamChangeEvent;
import com.quadavel.print.dl.widget.DefaultSeekGroup;
import com.quadavel.universal.ImageLoader;
import com.quadavel.universal.connector.HCEnum;
import com.quadavel.universal.connector.HardwareConnector;
import com.quadavel.universal.util.DensityUtil;
import com.quadavel.universal.util.PreferenceUtil;
import com.quadavel.universal.util.RxBusHelper;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseRecyclerViewAdapter;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class PdfParamAct extends BaseActivity {

    /**
     * Opens the custom-size screen with the current event; its result is merged into sizeList by
     * the callback registered in onCreate.
     */
    Navigator.LauncherWrapper customSizeLauncher;
    Navigator.LauncherWrapper bluetoothDetailLauncher;
    Navigator.LauncherWrapper wifiDetailLauncher;
    @BindView(R.id.pdf_param_style_gray)
    TextView styleGray;
    @BindView(R.id.pdf_param_style_binary)
    TextView styleBinary;
    @BindView(R.id.pdf_param_dither_seek)
    DefaultSeekGroup ditherSeek;
    @BindView(R.id.pdf_param_dither_group)
    ViewGroup ditherGroup;
    @BindView(R.id.pdf_param_crop_seek)
    DefaultSeekGroup cropSeek;
    @BindView(R.id.pdf_param_scale_ratio)
    TextView scaleRatio;
    @BindView(R.id.pdf_param_scale_fill)
    TextView scaleFill;
    @BindView(R.id.pdf_param_size_recycler)
    RecyclerView recyclerView;

    /**
     * The event being edited, taken from the intent in afterCreate. Every handler below mutates
     * and reposts this same object rather than a copy.
     */
    private volatile RxPdfParamChangeEvent data;
    private SizeAdapter sizeAdapter;
    /**
     * Backs the size list. The four presets are refilled by setupAdapter, and any custom size not
     * yet present is inserted at index 0.
     */
    private List<PDFCustomModel> sizeList = new ArrayList<>();
    /**
     * Image source for every size preview in refreshColumnLayout: the local path is used when that
     * file exists, otherwise the URL, otherwise a white rectangle.
     */
    String createCloudBgUrl;
    String createCloudBgPath;

    @Override
    protected int getLayoutId() {
        return R.layout.act_pdf_print_param;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Acts only on RESULT_OK with a PDFCustomModel extra; any other result leaves the list and
        // the event untouched.
        customSizeLauncher = Navigator.PDF.toPdfCustomSizeAct(this, result -> {
            if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                Intent paramIntent = result.getData();
                Parcelable extra = paramIntent.getParcelableExtra("EXTRA_DATA");
                if (!(extra instanceof PDFCustomModel)) {
                    return;
                }
                PDFCustomModel customModel = (PDFCustomModel) extra;

                // Rechecks every entry against the returned model with equals. findIndex keeps the
                // last match, so if duplicates exist the later one becomes the selection.
                boolean isExist = false;
                int findIndex = 0;
                for (int i = 0; i < sizeList.size(); i++) {
                    PDFCustomModel eachModel = sizeList.get(i);
                    eachModel.setCheck(customModel.equals(eachModel));
                    if (eachModel.isCheck()) {
                        isExist = true;
                        findIndex = i;
                    }
                }
                if (isExist) {
                    // Selects the list's own instance, not the returned copy, so data.sizeModel
                    // points at the element whose check flag was just set.
                    data.sizeModel = sizeList.get(findIndex);
                    recyclerView.scrollToPosition(findIndex);
                    sizeAdapter.notifyDataSetChanged();
                } else {
                    sizeList.add(0, customModel);
                    data.sizeModel = customModel;

                    sizeAdapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(0);

                    // Stores only the most recently added custom size. Selecting an existing size
                    // does not overwrite these three keys.
                    PreferenceUtil.getInstance().putInt("PDF_EXTRA_CUSTOM_WIDTH", data.sizeModel.getWidth());
                    PreferenceUtil.getInstance().putInt("PDF_EXTRA_CUSTOM_HEIGHT", data.sizeModel.getHeight());
                    PreferenceUtil.getInstance().putInt("PDF_EXTRA_CUSTOM_COLUMN", data.sizeModel.getColumn());
                }

                // Posted in both branches, so subscribers see the new size whether it was found or
                // added.
                RxBusHelper.get().post(data);
            }
        });
        // The port types pick the Bluetooth or the Wi-Fi device-detail screen; their results are
        // ignored.
        bluetoothDetailLauncher = Navigator.Device.toDeviceDetailAct(this, HCEnum.PORT_BLE, result -> {
        });
        wifiDetailLauncher = Navigator.Device.toDeviceDetailAct(this, HCEnum.PORT_WIFI, result -> {
        });
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Without an RxPdfParamChangeEvent extra there is nothing to edit, so the screen closes
        // before any view is touched.
        Parcelable parcel = intent.getParcelableExtra("EXTRA_DATA");
        if (!(parcel instanceof RxPdfParamChangeEvent)) {
            finish();
            return;
        }
        // Back and settings stay disabled for 200 ms. The 1→1 alpha animation has no visible
        // effect and serves only as a timer whose end re-enables both views.
        findViewById(R.id.iv_back_proxy).setEnabled(false);
        findViewById(R.id.pdf_setting).setEnabled(false);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1F, 1F);
        alphaAnimation.setDuration(200);
        alphaAnimation.setAnimationListener(new AnimationListenerIMPL() {
            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.iv_back_proxy).setEnabled(true);
                findViewById(R.id.pdf_setting).setEnabled(true);
            }
        });
        findViewById(android.R.id.content).startAnimation(alphaAnimation);
        data = (RxPdfParamChangeEvent) parcel;
        // Cleared on the received copy before anything is posted, so every post from this screen
        // carries render == false unless something else sets it.
        data.render = false;

        // Each slider move stores the value in data.crop, reposts the event, and returns the same
        // number as the label text.
        cropSeek.setListener(new DefaultSeekGroup.ProgressListener() {
            @Override
            public String onProgressDraw(int progress) {
                return String.format(Locale.ENGLISH, "%d", progress);
            }

            @Override
            public String onProgressChanged(int progress) {
                data.crop = progress;
                RxBusHelper.get().post(data);
                return String.format(Locale.ENGLISH, "%d", data.crop);
            }
        });
        cropSeek.setParam(1, 20, 10, 10);
        ditherSeek.setListener(new DefaultSeekGroup.ProgressListener() {
            @Override
            public String onProgressDraw(int progress) {
                return String.format(Locale.ENGLISH, "%d", progress);
            }

            @Override
            public String onProgressChanged(int progress) {
                data.dither = progress;
                RxBusHelper.get().post(data);
                return String.format(Locale.ENGLISH, "%d", data.dither);
            }
        });
        // Each move of the dither slider likewise writes data.dither and reposts; it only matters
        // for style 1, where its group is visible.
        ditherSeek.setParam(1, 200, 100, 100);

        setupAdapter();
        // Marks whichever preset equals the incoming size. If none matches, for example a custom
        // 80x120, that size is inserted at index 0 so it still appears in the list.
        boolean isExist = false;
        for (int i = 0; i < sizeList.size(); i++) {
            PDFCustomModel eachModel = sizeList.get(i);
            eachModel.setCheck(data.sizeModel.equals(eachModel));
            if (eachModel.isCheck()) {
                isExist = true;
            }
        }
        if (!isExist) {
            sizeList.add(0, data.sizeModel);
        }
        sizeAdapter.notifyDataSetChanged();

        // The dither controls are shown only for style 1; every other style value hides them.
        ditherGroup.setVisibility(data.style != 1 ? View.GONE : View.VISIBLE);

        cropSeek.setProgress(data.crop);
        ditherSeek.setProgress(data.dither);

        // A style or scale outside 1 and 2 leaves both buttons with their layout defaults, so
        // neither appears selected.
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

    @Override
    protected boolean setupRenderFinishListener() {
        // Sets the scroll view's parent to half the screen height, e.g. 1920 px tall gives 960 px,
        // before the base class installs its listener.
        View scrollView = findViewById(R.id.pdf_param_scroll);
        View contentView = (View) scrollView.getParent();
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        int height = (int) (DensityUtil.getScreenHeight(App.getInstance()) * 0.5f);
        params.height = height;
        contentView.setLayoutParams(params);
        return super.setupRenderFinishListener();
    }

    @Override
    @OnClick({R.id.iv_back_proxy, R.id.pdf_preview_previous, R.id.pdf_preview_next, R.id.pdf_setting, R.id.next, R.id.pdf_param_size_custom, R.id.pdf_param_style_gray, R.id.pdf_param_style_binary, R.id.pdf_param_scale_ratio, R.id.pdf_param_scale_fill})
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_proxy:
                // There is no break here. After finishUI the back click falls into the throttled
                // branch below, so a back click inside the interval still finishes but posts
                // nothing.
                finishUI();
                // back click is also forwarded as a proxy click event
            case R.id.pdf_preview_previous:
            case R.id.pdf_preview_next:
                // Clicks closer together than ITEM_CLICK_INTERVAL_LIMIT are dropped. The timestamp
                // updates only on an accepted click, so a run of rapid taps does not keep
                // extending the block.
                if ((System.currentTimeMillis() - itemClickInterval) < ITEM_CLICK_INTERVAL_LIMIT) {
                    return;
                }
                itemClickInterval = System.currentTimeMillis();
                RxBusHelper.get().post(new RxProxyClickEvent(v.getId()));
                break;
            case R.id.next:
                // Returns no data because every change has already reached subscribers through the
                // bus.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.pdf_setting:
                // Not connected: shows a toast and opens the device record. SPP or BLE opens the
                // Bluetooth detail screen and Wi-Fi opens the Wi-Fi detail screen, each given the
                // hardware MAC. A connection that matches none of these does nothing.
                if (!HardwareConnector.getInstance().isConnected()) {
                    ToastUtils.show(getString(R.string.hc_not_conn2));
                    Navigator.Device.toDeviceRecordAct(this, false);
                } else if (HardwareConnector.getInstance().isSPPConnected()
                        || HardwareConnector.getInstance().isBLEConnected()) {
                    bluetoothDetailLauncher.launcher.launch(bluetoothDetailLauncher.input.putExtra("EXTRA_DATA", HardwareConnector.getInstance().getHardwareMacAddr()));
                } else if (HardwareConnector.getInstance().isWifiConnected()) {
                    wifiDetailLauncher.launcher.launch(wifiDetailLauncher.input.putExtra("EXTRA_DATA", HardwareConnector.getInstance().getHardwareMacAddr()));
                }
                break;
            case R.id.pdf_param_size_custom:
                customSizeLauncher.launcher.launch(customSizeLauncher.input.putExtra("EXTRA_DATA", data));
                break;
            case R.id.pdf_param_style_gray:
                // Gray selects style 1 and reveals the dither group. Binary below does the reverse
                // and hides it.
                styleGray.setBackgroundResource(R.drawable.bg_rounded_dp12_border_orange);
                styleGray.setTextColor(mAct.getColor(R.color.orange_FD));
                styleBinary.setBackgroundResource(R.drawable.bg_rounded_dp12_gray_f1);
                styleBinary.setTextColor(mAct.getColor(R.color.gray_9B));
                ditherGroup.setVisibility(View.VISIBLE);
                data.style = 1;
                RxBusHelper.get().post(data);
                break;
            case R.id.pdf_param_style_binary:
                styleGray.setBackgroundResource(R.drawable.bg_rounded_dp12_gray_f1);
                styleGray.setTextColor(mAct.getColor(R.color.gray_9B));
                styleBinary.setBackgroundResource(R.drawable.bg_rounded_dp12_border_orange);
                styleBinary.setTextColor(mAct.getColor(R.color.orange_FD));
                ditherGroup.setVisibility(View.GONE);
                data.style = 2;
                RxBusHelper.get().post(data);
                break;
            case R.id.pdf_param_scale_ratio:
                scaleRatio.setBackgroundResource(R.drawable.bg_rounded_dp12_border_orange);
                scaleRatio.setTextColor(mAct.getColor(R.color.orange_FD));
                scaleFill.setBackgroundResource(R.drawable.bg_rounded_dp12_gray_f1);
                scaleFill.setTextColor(mAct.getColor(R.color.gray_9B));
                // Ratio is stored as scale 1 and fill as scale 2, matching the checks in
                // afterCreate.
                data.scale = 1;
                RxBusHelper.get().post(data);
                break;
            case R.id.pdf_param_scale_fill:
                scaleRatio.setBackgroundResource(R.drawable.bg_rounded_dp12_gray_f1);
                scaleRatio.setTextColor(mAct.getColor(R.color.gray_9B));
                scaleFill.setBackgroundResource(R.drawable.bg_rounded_dp12_border_orange);
                scaleFill.setTextColor(mAct.getColor(R.color.orange_FD));
                data.scale = 2;
                RxBusHelper.get().post(data);
                break;
        }
    }

    private void setupAdapter() {
        // Clearing first keeps repeated calls from duplicating presets. The numbers are shown as
        // millimetres by SizeAdapter, e.g. 76x100mm.
        sizeList.clear();
        sizeList.add(new PDFCustomModel("3*4英寸", 76, 100, false));
        sizeList.add(new PDFCustomModel("3*5英寸", 76, 130, false));
        sizeList.add(new PDFCustomModel("4*4英寸", 100, 100, false));
        sizeList.add(new PDFCustomModel("4*5英寸", 100, 130, false));

        sizeAdapter = new SizeAdapter();
        sizeAdapter.replace(sizeList);
        // Rechecks every entry against the tapped model and posts once for each entry equal to it,
        // so duplicate equal entries cause more than one post.
        sizeAdapter.setOnItemClickListener((view, position, t) -> {
            for (int i = 0; i < sizeList.size(); i++) {
                PDFCustomModel eachModel = sizeList.get(i);
                eachModel.setCheck(t.equals(eachModel));
                if (eachModel.isCheck()) {
                    data.sizeModel = eachModel;
                    RxBusHelper.get().post(data);
                }
            }
            sizeAdapter.notifyDataSetChanged();
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(mAct, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(sizeAdapter);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mAct, DividerItemDecoration.HORIZONTAL);
        // requireNonNull throws at setup if the divider drawable cannot be resolved, rather than
        // failing later while drawing.
        itemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(mAct, R.drawable.divider_space_dp10)));
        recyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * Sizes a preview box to the print aspect ratio. The height starts at 60 dp and the width is
     * height divided by ratio, at least 16 dp, capped at screen width minus 16 dp. Columns add 6
     * dp per gap. For example, the 3*4 preset rendered as 38x50 gives a ratio of about 1.316, so a
     * 60 dp height yields about 45.6 dp of width.
     */
    private void refreshLabelSize(ImageView imageView, int printWidth, int printHeight, int horizontalCount) {
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();

        final int baseEdge = DensityUtil.dp2px(mAct, 60);
        final int minMargin = DensityUtil.dp2px(mAct, 16);
        final int maxWidth = DensityUtil.getScreenWidth(mAct) - minMargin;
        final int minValue = DensityUtil.dp2px(mAct, 16);
        final int spaceWidth = DensityUtil.dp2px(mAct, (horizontalCount - 1) * 6);

        // The float division avoids integer truncation. A zero width gives Infinity, which goes
        // down the tall branch with a 16 dp width. A 0x0 size gives NaN, which matches no branch
        // and leaves the params unchanged.
        final float printRatio = (printHeight / 1.0F) / printWidth;
        // Exact float equality only holds for square sizes such as 100x100. Two columns of squares
        // are capped at twice baseEdge, and the height is one column's share plus 16 dp.
        if (printRatio == 1.0F) {
            if (horizontalCount == 1) {
                layoutParams.height = baseEdge;
                layoutParams.width = baseEdge;
            } else {
                // baseEdge << 1 is twice 60 dp. With two columns the height is (120 dp minus 6 dp)
                // / 2 + 16 dp = 73 dp.
                layoutParams.width = Math.min(maxWidth, baseEdge << 1);
                layoutParams.height = ((layoutParams.width - spaceWidth) / horizontalCount) + minValue;
            }
        } else if (printRatio > 1) {
            if (horizontalCount == 1) {
                layoutParams.height = baseEdge;
                layoutParams.width = Math.max(0 + minValue, (int) (layoutParams.height / printRatio)); // 呈竖向矩形，限制高宽比，不要太大
            } else {
                layoutParams.height = baseEdge;
                // The cast truncates the per-column width before it is multiplied by the column
                // count and the spacing is added.
                layoutParams.width = (int) Math.max(0 + minValue, layoutParams.height / printRatio) * horizontalCount + spaceWidth;
                if (layoutParams.width > maxWidth) {
                    layoutParams.width = maxWidth;
                    // When capped, the height is recomputed from one column's share of the
                    // remaining width, divided as an integer and then scaled by the ratio.
                    layoutParams.height = Math.max(0 + minValue, (int) ((layoutParams.width - spaceWidth) / horizontalCount * printRatio));
                }
            }
        } else if (printRatio < 1) {
            if (horizontalCount == 1) {
                layoutParams.height = baseEdge;
                // For wide sizes the width grows past the height. For example, 100x50 gives a
                // ratio of 0.5, so a 60 dp height yields a 120 dp width, then capped to the
                // screen.
                layoutParams.width = Math.max(0 + minValue, (int) (layoutParams.height / printRatio)); // 呈横向矩形，限制高宽比，不要太宽
                if (layoutParams.width > maxWidth) {
                    layoutParams.width = maxWidth;
                    layoutParams.height = Math.max(0 + minValue, (int) (layoutParams.width * printRatio));
                }
            } else {
                layoutParams.height = baseEdge;
                layoutParams.width = (int) Math.max(0 + minValue, layoutParams.height / printRatio) * horizontalCount + spaceWidth;
                if (layoutParams.width > maxWidth) {
                    layoutParams.width = maxWidth;
                    // When capped here, the height is derived from the full capped width times the
                    // ratio, divided by the column count.
                    layoutParams.height = Math.max(0 + minValue, (int) (layoutParams.width * printRatio / horizontalCount));
                }
            }
        }
        imageView.setLayoutParams(layoutParams);
        // Loads the image on a later frame so the new layout params apply first. The check skips
        // loading if the activity is finishing or destroyed by then.
        imageView.post(() -> {
            if (mAct == null || mAct.isFinishing() || mAct.isDestroyed()) {
                return;
            }
            refreshColumnLayout(imageView, createCloudBgUrl, createCloudBgPath, 1);
        });
    }

    /**
     * A count above zero shows the view and fills it from the local file, the URL, or the white
     * drawable in that order. Zero or less hides it.
     */
    private void refreshColumnLayout(ImageView customImage, String createCloudBgUrl, String createCloudBgPath, int horizontalCount) {
        ImageView[] holdImages = new ImageView[]{customImage};
        if (horizontalCount > 0) {
            customImage.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(createCloudBgPath) && new File(createCloudBgPath).exists()) {
                setImage(0, holdImages[0], createCloudBgPath);
            } else if (!TextUtils.isEmpty(createCloudBgUrl)) {
                setImage(0, holdImages[0], createCloudBgUrl);
            } else {
                setImage(0, holdImages[0], R.drawable.bg_rect_white);
            }
        } else {
            customImage.setVisibility(View.GONE);
        }
    }

    /**
     * @param type 0、无变换；
     *             1、圆角；
     *             2、圆形；
     */
    public void setImage(int type, ImageView imageView, String uri) {
        // Returns early once the activity is finishing or destroyed. The load is then posted so
        // the view has a measured size when type 1 reads it. For type 1 the corner radius is 5% of
        // the larger side, e.g. 200 px gives 10 px; the floor of 7 px still rounds down to 0.
        // Other types load nothing.
        if (mAct == null || mAct.isFinishing() || mAct.isDestroyed()) {
            return;
        }
        imageView.post(() -> {
            switch (type) {
                case 0:
                    ImageLoader.getInstance().loadUrl(mAct, uri, imageView);
                    break;
                case 1:
                    int imageSize = Math.max(7, Math.max(imageView.getWidth(), imageView.getHeight()));
                    ImageLoader.getInstance().loadUrl(mAct, uri, new RoundedCorners((int) (imageSize * 0.05f)), 0, imageView);
                    break;
                case 2:
                    ImageLoader.getInstance().loadUrl(mAct, uri, new CircleCrop(), 0, imageView);
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Same type handling as the String overload, but for a drawable resource. This overload does
     * not check the activity state before posting.
     */
    public void setImage(int type, ImageView imageView, @DrawableRes int resId) {
        imageView.post(() -> {
            switch (type) {
                case 0:
                    ImageLoader.getInstance().loadResource(mAct, resId, imageView);
                    break;
                case 1:
                    int imageSize = Math.max(7, Math.max(imageView.getWidth(), imageView.getHeight()));
                    ImageLoader.getInstance().loadResource(mAct, resId, new RoundedCorners((int) (imageSize * 0.05f)), 0, imageView);
                    break;
                case 2:
                    ImageLoader.getInstance().loadResource(mAct, resId, new CircleCrop(), 0, imageView);
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Binds each size to a card with its title, "WxHmm" text, an orange border when checked, and a
     * one-column preview sized by refreshLabelSize.
     */
    private class SizeAdapter extends BaseRecyclerViewAdapter<PDFCustomModel> {

        @Override
        public void renderItemView(BaseViewHolder holder, int position, PDFCustomModel data) {
            LinearLayout background = holder.getView(R.id.background);
            ImageView imageView = holder.getView(R.id.iv_image);
            TextView title = holder.getView(R.id.tv_title);
            TextView size = holder.getView(R.id.tv_size);

            title.setText(data.getTitle());
            size.setText(String.format("%sx%smm", data.getWidth(), data.getHeight()));

            background.setBackgroundResource(data.isCheck() ? R.drawable.bg_rounded_dp12_width_1_fd : R.drawable.bg_rounded_dp12_gray_f1);
            // Halving keeps the aspect ratio apart from integer truncation on odd sizes, e.g.
            // 76x130 becomes 38x65.
            refreshLabelSize(imageView, data.getWidth() / 2, data.getHeight() / 2, 1);
        }

        @Override
        public int getItemLayoutRes(int i) {
            // All rows use the same layout whatever the view type.
            return R.layout.item_custom_size;
        }
    }

}
