/*
 * Lets the user edit the label settings in an ArtEditSet passed in the launching intent: width and
 * height clamped to 10–200, a column count clamped to 1–3, a shape code of 0, 1 or 2, and an
 * optional background image. Every edit writes straight into the shared param object, marks it
 * modified and redraws a preview. refreshLabelSize resizes the preview container from the aspect
 * ratio and column count, then posts refreshColumnLayout, which shows one preview ImageView per
 * column and loads the background through setImage with a shape-specific Glide transform. Typed
 * values are applied only when the soft keyboard hides. The enter button first closes the
 * keyboard; a press while it is hidden saves the settings to preferences and returns param as the
 * activity result.
 */
package com.quadavel.print.dl.funcArt;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.quadavel.print.dl.Navigator;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.article.pojo.ArtEditSet;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.print.dl.pojo.DocCloudModel;
import com.quadavel.print.dl.util.StringParseUtil;
import com.quadavel.universal.ImageLoader;
import com.quadavel.universal.media.CustomCropEngine;
import com.quadavel.universal.media.CustomGlideEngine;
import com.quadavel.universal.permission.PermissionManager;
import com.quadavel.universal.util.CollectionUtil;
import com.quadavel.universal.util.DensityUtil;
import com.quadavel.universal.util.L;
import com.quadavel.universal.util.LanguageUtil;
import com.quadavel.universal.util.PreferenceUtil;

import java.io.File;
import java.util.ArrayList;

public class ArtSetAct extends BaseActivity {
    @BindView(R.id.doc_create_width_input)
    EditText        widthInput;
    @BindView(R.id.doc_create_height_input)
    EditText        heightInput;
    @BindView(R.id.doc_create_shape_rect)
    ImageView       shapeRect;
    @BindView(R.id.doc_create_shape_corner)
    ImageView       shapeCorner;
    @BindView(R.id.doc_create_shape_oval)
    ImageView       shapeOval;
    @BindView(R.id.doc_create_example)
    ViewGroup       paperGroup;
    @BindView(R.id.doc_create_column_reduce)
    View            columnReduce;
    @BindView(R.id.doc_create_column_plus)
    View            columnPlus;
    @BindView(R.id.doc_create_column_input)
    EditText        columnInput;
    @BindView(R.id.doc_create_width_reduce)
    View            widthReduce;
    @BindView(R.id.doc_create_width_plus)
    View            widthPlus;
    @BindView(R.id.doc_create_height_reduce)
    View            heightReduce;
    @BindView(R.id.doc_create_height_plus)
    View            heightPlus;
    @BindView(R.id.doc_create_background)
    ImageView       background;
    @BindView(R.id.ll_expand)
    LinearLayout    expandGroup;
    @BindView(R.id.doc_create_expand_arrow)
    ImageView       expandArrow;
    @BindView(R.id.doc_create_expand_text)
    TextView        expandText;
    @BindView(R.id.doc_create_expand_item)
    LinearLayout    expandItem;
    /**
     * Created in onCreate and launched by the background click; its callback replaces the
     * background with the picked document's remote file URL.
     */
    Navigator.LauncherWrapper imageLauncher;
    /**
     * Shared, mutable state for every handler below; none of them null-check it, so they rely on
     * afterCreate having finished the activity when the intent carries none.
     */
    ArtEditSet param;
    @Override
    protected boolean isKeyboardEnable(){return true;}
    @Override
    protected boolean setupSoftInputHandler() { return true; }
    @Override
    protected int getLayoutId() {
        return R.layout.act_art_set;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 接收制作文档
        imageLauncher = Navigator.Doc.toDocFolderAct(this, 3, result -> {
            // A cancelled pick or a result with no data returns here and leaves the current
            // background untouched.
            if (result.getData() == null || result.getResultCode() != Activity.RESULT_OK) {
                return;
            }
            DocCloudModel model = result.getData().getParcelableExtra("EXTRA_DATA");
            param.setBgUrl(model.getOssFileUrl());
            // The cached path must be cleared because refreshColumnLayout prefers an existing
            // local file over bgUrl, so a stale file would keep showing instead of the new URL.
            param.setBgCachePath(null);
            param.setCurrentModify(true);
            ImageLoader.getInstance().loadUrl(this, param.getBgUrl(), R.drawable.ic_add_gray, background);
            refreshColumnLayout(param.getLabelShape(), param.getBgUrl(), param.getBgCachePath(), paperGroup, param.getLabelColumns());
        });
    }
    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        // 宽高列
        param = getIntent().getParcelableExtra("EDIT.EXTRA_DATA");
        // Without an ArtEditSet there is nothing to edit, and every later method dereferences
        // param, so the screen closes at once.
        if (param == null) {
            finish();
            return;
        }
        // Stored values are clamped to the same ranges the editors enforce, e.g. a stored width of
        // 250 becomes 200 and 5 becomes 10; if a key is absent the fallbacks are 40, 30 and 1.
        int defaultWidth = Math.max(10, Math.min(200, PreferenceUtil.getInstance().getInt("EXTRA_CUSTOM_WIDTH", 40)));
        int defaultHeight = Math.max(10, Math.min(200, PreferenceUtil.getInstance().getInt("EXTRA_CUSTOM_HEIGHT", 30)));
        int defaultColumn = Math.max(1, Math.min(3, PreferenceUtil.getInstance().getInt("EXTRA_CUSTOM_COLUMN", 1)));
    }

    /**
     * Copies param into the three inputs and the shape selectors, then draws the preview; exactly
     * one shape view is selected when the shape code is 0, 1 or 2.
     */
    @Override
    protected boolean setupRenderFinishListener() {
        // 自定义界面
        // expand
        expandGroup.setVisibility(View.GONE);
        widthInput.setText(String.valueOf(param.getLabelWidth()));
        heightInput.setText(String.valueOf(param.getLabelHeight()));
        columnInput.setText(String.valueOf(param.getLabelColumns()));
        shapeRect.setSelected(param.getLabelShape() == 0);
        shapeCorner.setSelected(param.getLabelShape() == 1);
        shapeOval.setSelected(param.getLabelShape() == 2);

        // A non-empty local cache path takes priority over the remote URL for the background
        // thumbnail, the same order refreshColumnLayout uses.
        String bgUrl;
        if (!TextUtils.isEmpty(param.getBgCachePath())) {
            bgUrl = param.getBgCachePath();
        } else {
            bgUrl = param.getBgUrl();
        }
        ImageLoader.getInstance().loadUrl(this, bgUrl, R.drawable.ic_add_gray, background);
        // refreshLabelSize also posts its own refreshColumnLayout, so the column views are drawn
        // now and again after the resized container is laid out.
        refreshLabelSize(paperGroup, param.getLabelWidth(), param.getLabelHeight(), param.getLabelColumns());
        refreshColumnLayout(param.getLabelShape(), param.getBgUrl(), param.getBgCachePath(), paperGroup, param.getLabelColumns());
        return super.setupRenderFinishListener();
    }

    @Override
    protected void onSoftInputChanged(boolean show) {
        // All three fields are applied together when the keyboard hides, so partially typed text
        // is never applied mid-edit.
        if (!show) {
            int width = StringParseUtil.readInt(widthInput.getText().toString(), param.getLabelWidth());
            // Example: typing 250 gives 200, which disables widthPlus and enables widthReduce;
            // writing the clamped value back makes the field show what is actually stored.
            width = Math.min(200, Math.max(10, width));
            widthReduce.setEnabled(width > 10);
            widthPlus.setEnabled(width < 200);
            param.setLabelWidth(width);
            widthInput.setText(String.valueOf(width));
            // Rewriting the text resets the cursor, so it is moved back to the end.
            widthInput.setSelection(widthInput.getText().length());

            int height = StringParseUtil.readInt(heightInput.getText().toString(), param.getLabelHeight());
            height = Math.min(200, Math.max(10, height));
            heightReduce.setEnabled(height > 10);
            heightPlus.setEnabled(height < 200);
            param.setLabelHeight(height);
            heightInput.setText(String.valueOf(height));
            heightInput.setSelection(heightInput.getText().length());

            int columns = StringParseUtil.readInt(columnInput.getText().toString(), param.getLabelColumns());
            // Same clamp as the column buttons, e.g. typing 5 stores 3 and typing 0 stores 1.
            columns = Math.min(3, Math.max(1, columns));
            columnReduce.setEnabled(columns > 1);
            columnPlus.setEnabled(columns < 3);
            param.setLabelColumns(columns);
            columnInput.setText(String.valueOf(columns));
            columnInput.setSelection(columnInput.getText().length());

            param.setCurrentModify(true);
            refreshLabelSize(paperGroup, param.getLabelWidth(), param.getLabelHeight(), param.getLabelColumns());
            // Size and column count changed, so the container is resized and the column previews
            // are redrawn.
            refreshColumnLayout(param.getLabelShape(), param.getBgUrl(), param.getBgCachePath(), paperGroup, param.getLabelColumns());
        }
    }

    /**
     * On gaining focus the whole value is selected so typing replaces it; the selection is posted
     * so it is applied after the current focus event finishes. On losing focus the cursor is put
     * at the end. Each branch tests the field's own hasFocus rather than the hasFocus argument.
     */
    @OnFocusChange({R.id.doc_create_width_input, R.id.doc_create_height_input, R.id.doc_create_column_input})
    public void onFocusChange(View view, boolean hasFocus) {
        if (view.equals(widthInput) && widthInput.hasFocus()) {
            widthInput.post(() -> widthInput.setSelection(0, widthInput.getText().length()));
        } else if (view.equals(widthInput)) {
            widthInput.setSelection(widthInput.getText().length());
        } else if (view.equals(heightInput) && heightInput.hasFocus()) {
            heightInput.post(() -> heightInput.setSelection(0, heightInput.getText().length()));
        } else if (view.equals(heightInput)) {
            heightInput.setSelection(heightInput.getText().length());
        } else if (view.equals(columnInput) && columnInput.hasFocus()) {
            columnInput.post(() -> columnInput.setSelection(0, columnInput.getText().length()));
        } else if (view.equals(columnInput)) {
            columnInput.setSelection(columnInput.getText().length());
        }
    }

    @Override
    @OnClick({R.id.doc_create_column_reduce,
            R.id.doc_create_column_plus,
            R.id.doc_create_width_reduce, R.id.doc_create_width_plus, R.id.doc_create_height_reduce,
            R.id.doc_create_height_plus,
            R.id.doc_create_shape_rect, R.id.doc_create_shape_corner, R.id.doc_create_shape_oval,
            R.id.doc_create_expand_item,
            R.id.doc_create_background, R.id.doc_create_background_clean, R.id.tv_enter})
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.doc_create_width_reduce:
            case R.id.doc_create_width_plus: {
                // One step per tap, then clamped; e.g. reducing from 10 gives 9, clamped back to
                // 10, and widthReduce stays disabled.
                int res = v.equals(widthReduce) ? param.getLabelWidth() - 1 : param.getLabelWidth() + 1;
                res = Math.min(200, Math.max(10, res));
                widthReduce.setEnabled(res > 10);
                widthPlus.setEnabled(res < 200);
                param.setLabelWidth(res);
                widthInput.setText(String.valueOf(res));
                widthInput.post(() -> widthInput.setSelection(0, widthInput.getText().length()));

                param.setCurrentModify(true);
                // Only refreshLabelSize is called here; it posts refreshColumnLayout itself once
                // the new size is applied.
                refreshLabelSize(paperGroup, param.getLabelWidth(), param.getLabelHeight(), param.getLabelColumns());
                break;
            }
            case R.id.doc_create_height_reduce:
            case R.id.doc_create_height_plus: {
                int res = v.equals(heightReduce) ? param.getLabelHeight() - 1 : param.getLabelHeight() + 1;
                res = Math.min(200, Math.max(10, res));
                heightReduce.setEnabled(res > 10);
                heightPlus.setEnabled(res < 200);
                param.setLabelHeight(res);
                heightInput.setText(String.valueOf(res));
                heightInput.post(() -> heightInput.setSelection(0, heightInput.getText().length()));

                param.setCurrentModify(true);
                refreshLabelSize(paperGroup, param.getLabelWidth(), param.getLabelHeight(), param.getLabelColumns());
                break;
            }
            // A shape change keeps the size, so only the column images are reloaded with the new
            // transform (0 plain, 1 rounded corners, 2 circle crop in setImage).
            case R.id.doc_create_shape_rect: {
                param.setLabelShape(0);
                shapeRect.setSelected(true);
                shapeCorner.setSelected(false);
                shapeOval.setSelected(false);
                param.setCurrentModify(true);
                refreshColumnLayout(param.getLabelShape(), param.getBgUrl(), param.getBgCachePath(), paperGroup, param.getLabelColumns());
                break;
            }
            case R.id.doc_create_shape_corner: {
                param.setLabelShape(1);
                shapeRect.setSelected(false);
                shapeCorner.setSelected(true);
                shapeOval.setSelected(false);
                param.setCurrentModify(true);
                refreshColumnLayout(param.getLabelShape(), param.getBgUrl(), param.getBgCachePath(), paperGroup, param.getLabelColumns());
                break;
            }
            case R.id.doc_create_shape_oval: {
                param.setLabelShape(2);
                shapeRect.setSelected(false);
                shapeCorner.setSelected(false);
                shapeOval.setSelected(true);
                param.setCurrentModify(true);
                refreshColumnLayout(param.getLabelShape(), param.getBgUrl(), param.getBgCachePath(), paperGroup, param.getLabelColumns());
                break;
            }
            case R.id.doc_create_column_reduce:
            case R.id.doc_create_column_plus: {
                // Clamped to 1–3; e.g. pressing plus at 3 gives 4, clamped to 3, which keeps
                // columnPlus disabled.
                int res = v.equals(columnReduce) ? param.getLabelColumns() - 1 : param.getLabelColumns() + 1;
                res = Math.min(3, Math.max(1, res));
                param.setLabelColumns(res);
                columnReduce.setEnabled(param.getLabelColumns() > 1);
                columnPlus.setEnabled(param.getLabelColumns() < 3);
                columnInput.setText(String.valueOf(param.getLabelColumns()));
                columnInput.post(() -> columnInput.setSelection(0, columnInput.getText().length()));

                param.setCurrentModify(true);
                // The container width depends on the column count, so the full resize path is
                // needed, not only the column redraw.
                refreshLabelSize(paperGroup, param.getLabelWidth(), param.getLabelHeight(), param.getLabelColumns());
                break;
            }
            case R.id.doc_create_expand_item: {
                // Toggles the section: collapsed shows the expand text with the arrow turned 180
                // degrees, expanded shows the collapse text with the arrow at 0.
                if (expandGroup.getVisibility() == View.VISIBLE) {
                    expandText.setText(mAct.getText(R.string.text_click_expand));
                    expandArrow.setRotation(180);
                    expandGroup.setVisibility(View.GONE);
                } else {
                    expandText.setText(mAct.getText(R.string.text_click_collapse));
                    expandArrow.setRotation(0);
                    expandGroup.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.doc_create_background: {
                // 跳选择背景图页面
                imageLauncher.launcher.launch(imageLauncher.input);
                break;
            }
            case R.id.doc_create_background_clean: {
                // Both sources are cleared so refreshColumnLayout falls through to the white
                // placeholder for every column.
                param.setBgUrl(null);
                param.setBgCachePath(null);
                param.setCurrentModify(true);
                // Hides the clean button itself; refreshColumnLayout shows it again once a
                // background exists.
                v.setVisibility(View.GONE);
                ImageLoader.getInstance().loadResource(this, R.drawable.ic_add_gray, background);
                refreshColumnLayout(param.getLabelShape(), param.getBgUrl(), param.getBgCachePath(), paperGroup, param.getLabelColumns());
                break;
            }
            case R.id.doc_create_from_photo: {
                // Requests the camera permission, and only on a successful result opens the
                // gallery for a single image with the custom Glide image engine and crop engine;
                // errors are logged. The subscription is added to mD.
                mD.add(PermissionManager.getInstance().requestPermission(mAct, Manifest.permission.CAMERA)
                        .filter(result -> result.isSuccess())
                        .subscribe(result -> PictureSelector.create(this)
                                .openGallery(SelectMimeType.ofImage())
                                .setLanguage(LanguageUtil.convertToPictureSelectorLanguage(mAct))
                                .setImageEngine(new CustomGlideEngine())
                                .setCropEngine(CustomCropEngine.newInstance())
                                .setMaxSelectNum(1)
                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                    @Override
                                    public void onResult(ArrayList<LocalMedia> result) {
                                        if (CollectionUtil.getSize(result) > 0) {
                                            result.get(0).getCutPath();
                                        }
                                    }
                                    @Override
                                    public void onCancel() {}
                                }), throwable -> L.wtf(throwable)));
                break;
            }
            case R.id.tv_enter: {
                // A press while the keyboard is up only closes it; a press while it is hidden
                // saves and returns.
                if (softInputShowing) {
                    closeSoftInput();
                } else {
                    // Width, height and column keys are the ones afterCreate reads back with its
                    // clamped defaults; the shape is stored as well.
                    PreferenceUtil.getInstance().putInt("EXTRA_CUSTOM_COLUMN", param.getLabelColumns());
                    PreferenceUtil.getInstance().putInt("EXTRA_CUSTOM_WIDTH", param.getLabelWidth());
                    PreferenceUtil.getInstance().putInt("EXTRA_CUSTOM_HEIGHT", param.getLabelHeight());
                    PreferenceUtil.getInstance().putInt("EXTRA_CUSTOM_PAPER_SHAPE", param.getLabelShape());
                    // The edited param goes back under the same extra key it arrived with.
                    setResult(Activity.RESULT_OK, new Intent().putExtra("EDIT.EXTRA_DATA", param));
                    finish();
                }
                break;
            }
        }
    }

    /**
     * 更新纸张的宽高比，并重新设置自定义样式布局
     *
     * @param group
     * @param width
     * @param height
     * @param columns
     */
    private void refreshLabelSize(ViewGroup group, int width, int height, int columns) {
        // Sizes the preview container in pixels: a 200dp base, a 24dp floor (8dp plus 16dp) on the
        // narrow dimension, the screen width less 32dp as the maximum width, a 16dp extra height
        // for several columns, and 6dp between columns. Example on a 360dp-wide screen: the
        // maximum width is 328dp, and 3 columns add 12dp of gaps.
        ViewGroup.LayoutParams layoutParams = group.getLayoutParams();
        int standardShort = DensityUtil.dp2px(mAct, 200);  // px
        int delta = DensityUtil.dp2px(mAct, 8);
        int padding = DensityUtil.dp2px(mAct, 16 * 2);
        int screenTotal = DensityUtil.getScreenWidth(mAct) - padding;
        int animHeight = DensityUtil.dp2px(mAct, 16);
        int layoutPadding = DensityUtil.dp2px(mAct, (columns - 1) * 6);
        // Height over width in float, so 30 by 40 gives 0.75 rather than integer 0.
        float ratio = (height / 1F) / width; // 宽转高
        // Exact equality only holds when width equals height. Square, two columns, 360dp screen:
        // width is min(328, 400) = 328dp, each column is (328 − 6) / 2 = 161dp, and the height is
        // 161 + 16 = 177dp.
        if (ratio == 1) {
            if (columns == 1) {
                layoutParams.width = standardShort;
                layoutParams.height = standardShort;
            } else {
                layoutParams.width = Math.min(screenTotal, standardShort << 1);
                int newHeight = (layoutParams.width - layoutPadding) / columns;
                layoutParams.height = newHeight + animHeight;
            }
        } else if (ratio > 1) {
            // 不允许太扁
            if (columns == 1) {
                // Taller than wide, one column: the height is fixed at 200dp and the width
                // follows, e.g. 40 by 60 gives ratio 1.5 and a width of 133dp, never below 24dp.
                layoutParams.height = standardShort;
                layoutParams.width = Math.max(delta + animHeight, (int) (layoutParams.height / ratio));
            } else {
                layoutParams.height = standardShort;
                int singleWidth = Math.max(delta + animHeight, (int) (layoutParams.height / ratio));
                // Several tall columns side by side; if they overflow the screen the width is
                // capped and the height is recomputed from the per-column width, e.g. 3 columns of
                // 10 by 15 give 133 × 3 + 12 = 411dp, capped to 328dp, so the height becomes (328
                // − 12) / 3 × 1.5 = 158dp.
                layoutParams.width = singleWidth * columns + layoutPadding;
                if (layoutParams.width > screenTotal) {
                    layoutParams.width = screenTotal;
                    layoutParams.height = Math.max(delta + animHeight, (int) ((layoutParams.width - layoutPadding) / columns * ratio));
                }
            }
        } else if (ratio < 1) {
            if (columns == 1) {
                // 不允许太长
                layoutParams.height = standardShort;
                // Wider than tall, one column: e.g. 80 by 40 gives ratio 0.5 and a width of 400dp,
                // which exceeds 328dp, so the width becomes 328dp and the height 164dp.
                layoutParams.width = Math.max(delta + animHeight, (int) (layoutParams.height / ratio));
                if (layoutParams.width > screenTotal) {
                    layoutParams.width = screenTotal;
                    layoutParams.height = Math.max(delta + animHeight, (int) (layoutParams.width * ratio));
                }
            } else {
                layoutParams.height = standardShort;
                int singleWidth = Math.max(delta + animHeight, (int) (layoutParams.height / ratio));
                layoutParams.width = singleWidth * columns + layoutPadding;
                if (layoutParams.width > screenTotal) {
                    layoutParams.width = screenTotal;
                    // The capped multi-column height here divides the full width by the column
                    // count without subtracting the gaps first.
                    layoutParams.height = Math.max(delta + animHeight, (int) (layoutParams.width * ratio / columns));
                }
            }
        }
        // Setting the params back is what triggers the relayout with the new size.
        group.setLayoutParams(layoutParams);
        // 刷新 列表宽度和间距
        group.post(() -> {
            // Posted so it runs after the resize is laid out; it is skipped if the activity is
            // finishing or destroyed by then.
            if (mAct == null || mAct.isFinishing() || mAct.isDestroyed()) return;
            refreshColumnLayout(param.getLabelShape(), param.getBgUrl(), param.getBgCachePath(), group, param.getLabelColumns());
        });
    }

    /**
     * 更新纸张的形状
     *
     * @param shape
     */
    private void refreshColumnLayout(int shape, String bgUrl, String bgCachePath, ViewGroup group, int columns) {
        // The clean button is looked up in the activity's layout, while the five preview views are
        // looked up inside group.
        View clean = findViewById(R.id.doc_create_background_clean);
        ImageView[] views = new ImageView[]{
                group.findViewById(R.id.v1),
                group.findViewById(R.id.v2),
                group.findViewById(R.id.v3),
                group.findViewById(R.id.v4),
                group.findViewById(R.id.v5),
        };
        // Shows the first columns views and hides the rest, e.g. columns 2 shows v1 and v2 and
        // hides v3 to v5; since columns is clamped to 3, v4 and v5 stay hidden.
        for (int i = 0; i < 5; i++) {
            if (i < columns) {
                views[i].setVisibility(View.VISIBLE);
                // The local path is used only if the file still exists on disk; otherwise the URL,
                // otherwise the white placeholder through the resource overload.
                if (!TextUtils.isEmpty(bgCachePath) && new File(bgCachePath).exists()) {
                    // 优先显示本地图
                    setImage(shape, views[i], bgCachePath);
                    // This method only ever shows the clean button; hiding it is left to the clean
                    // click handler.
                    clean.setVisibility(View.VISIBLE);
                } else if (!TextUtils.isEmpty(bgUrl)) {
                    // 显示在线图
                    setImage(shape, views[i], bgUrl);
                    clean.setVisibility(View.VISIBLE);
                } else {
                    // 显示占位图
                    setImage(shape, views[i], R.drawable.bg_rect_white);
                }
            } else {
                views[i].setVisibility(View.GONE);
            }
        }
    }

    public void setImage(int shape, ImageView iv, String url) {
        // Returns before posting if the activity is finishing or destroyed, so no load is queued
        // for a dead screen.
        if (mAct == null || mAct.isFinishing() || mAct.isDestroyed()) return;
        // Posted so that getWidth and getHeight read the laid-out size rather than 0 when the
        // corner radius is computed.
        iv.post(() -> {
            switch (shape) {
                case 0: {
                    ImageLoader.getInstance().loadUrl(mAct, url, iv);
                    break;
                }
                case 1: {
                    // The radius is 5% of the larger side, with that side taken as at least 7px;
                    // e.g. a 300px by 200px view gets 15px, while an unmeasured view gets (int)
                    // 0.35 = 0. A shape code other than 0, 1 or 2 loads nothing.
                    int contentMin = Math.max(7, Math.max(iv.getWidth(), iv.getHeight()));
                    int radius = (int) (contentMin * 0.05f);
                    RoundedCorners roundedCorners = new RoundedCorners(radius);
                    ImageLoader.getInstance().loadUrl(mAct, url, roundedCorners, 0, iv);
                    break;
                }
                case 2: {
                    CircleCrop circleCrop = new CircleCrop();
                    ImageLoader.getInstance().loadUrl(mAct, url, circleCrop, 0, iv);
                    break;
                }
            }
        });
    }

    /**
     * Same three shape transforms as the URL overload, used for the placeholder drawable, and also
     * posted so the view size is known for the corner radius.
     */
    public void setImage(int shape, ImageView iv, int resId) {
        iv.post(() -> {
            switch (shape) {
                case 0: {
                    ImageLoader.getInstance().loadResource(mAct, resId, iv);
                    break;
                }
                case 1: {
                    int contentMin = Math.max(7, Math.max(iv.getWidth(), iv.getHeight()));
                    int radius = (int) (contentMin * 0.05f);
                    RoundedCorners roundedCorners = new RoundedCorners(radius);
                    ImageLoader.getInstance().loadResource(mAct, resId, roundedCorners, 0, iv);
                    break;
                }
                case 2: {
                    CircleCrop circleCrop = new CircleCrop();
                    ImageLoader.getInstance().loadResource(mAct, resId, circleCrop, 0, iv);
                    break;
                }
            }
        });
    }

}
