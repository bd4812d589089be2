/*
 * Sets up the ArtEditSet for a new label and hands it to the editor. Values start from stored
 * preferences clamped to their ranges. Each change goes through readInputs, then showValues, then
 * refreshPaper, so the fields, the button states and the preview always show the same clamped
 * numbers; this covers the steppers, the typed fields once the keyboard hides, and the shape
 * buttons. The background URL arrives through a launcher registered in onCreate. The photo path
 * asks for the camera permission and opens the picture selector with cropping before createLabel
 * runs. createLabel stores the size as the next default, starts the editor and finishes this
 * screen.
 */
package com.quadavel.print.dl.funcMain;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.hjq.toast.ToastUtils;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.quadavel.print.dl.AlertInputUtil;
import com.quadavel.print.dl.App;
import com.quadavel.print.dl.Navigator;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.article.pojo.ArtEditSet;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.print.dl.funcDoc.DocPageFrag;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * New label screen. It starts from the last custom size (the EXTRA_CUSTOM_* preferences that this
 * screen and the label settings save), lets the user set the name, width and height (10..200 mm),
 * columns (1..3), shape (0 rectangle, 1 rounded corners, 2 oval) and a background image, and then
 * opens the editor on the new ArtEditSet (scene 0). "From photo" does the same with a cropped photo
 * whose text the editor reads (OCR, a membership function) into the new label.
 */
public class DocCreateAct extends BaseActivity {
    TextView nameView;
    EditText widthInput, heightInput, columnInput;
    View widthReduce, widthPlus, heightReduce, heightPlus, columnReduce, columnPlus;
    ImageView shapeRect, shapeCorner, shapeOval;
    ViewGroup paperGroup;
    ImageView background;
    View backgroundClean;
    LinearLayout expandGroup;
    TextView expandText;
    ImageView expandArrow;

    /**
     * Launched by the background tap; its callback writes the picked file's URL into param.
     */
    Navigator.LauncherWrapper imageLauncher;
    /**
     * The label being set up, created in afterCreate; the handlers and the launcher callback use
     * it after that.
     */
    ArtEditSet param;

    @Override
    protected boolean isKeyboardEnable() {
        return true;
    }

    @Override
    protected boolean setupSoftInputHandler() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_doc_create;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Background images come from the cloud images screen in picking mode.
        imageLauncher = Navigator.Doc.toDocFolderAct(this, DocPageFrag.DOC_TYPE_IMAGE, result -> {
            // A cancelled pick, or a result without data, keeps the current background.
            if (result.getData() == null || result.getResultCode() != Activity.RESULT_OK) {
                return;
            }
            DocCloudModel model = result.getData().getParcelableExtra("EXTRA_DATA");
            if (model == null) {
                return;
            }
            // Only the URL is set here; a cached path already in param would still win, because
            // refreshPaper prefers bgCachePath.
            param.setBgUrl(model.getOssFileUrl());
            ImageLoader.getInstance().loadUrl(this, param.getBgUrl(), R.drawable.ic_add_gray, background);
            refreshPaper();
        });
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        // param must exist before showValues, refreshPaper or the launcher callback read it.
        param = new ArtEditSet();
        // The stored defaults are kept within the ranges this screen allows.
        param.setLabelWidth(Math.max(10, Math.min(200, PreferenceUtil.getInstance().getInt("EXTRA_CUSTOM_WIDTH", 40))));
        param.setLabelHeight(Math.max(10, Math.min(200, PreferenceUtil.getInstance().getInt("EXTRA_CUSTOM_HEIGHT", 30))));
        param.setLabelColumns(Math.max(1, Math.min(3, PreferenceUtil.getInstance().getInt("EXTRA_CUSTOM_COLUMN", 1))));
        param.setLabelShape(Math.max(0, Math.min(2, PreferenceUtil.getInstance().getInt("EXTRA_CUSTOM_PAPER_SHAPE", 0))));
        // The default name carries the creation time as a 14-digit stamp from year to second;
        // Locale.ENGLISH keeps the digits ASCII.
        param.setLabelName(getString(R.string.art_doc_create_default_name,
                new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date())));

        nameView = findViewById(R.id.doc_create_name);
        widthInput = findViewById(R.id.doc_create_width_input);
        heightInput = findViewById(R.id.doc_create_height_input);
        columnInput = findViewById(R.id.doc_create_column_input);
        widthReduce = findViewById(R.id.doc_create_width_reduce);
        widthPlus = findViewById(R.id.doc_create_width_plus);
        heightReduce = findViewById(R.id.doc_create_height_reduce);
        heightPlus = findViewById(R.id.doc_create_height_plus);
        columnReduce = findViewById(R.id.doc_create_column_reduce);
        columnPlus = findViewById(R.id.doc_create_column_plus);
        shapeRect = findViewById(R.id.doc_create_shape_rect);
        shapeCorner = findViewById(R.id.doc_create_shape_corner);
        shapeOval = findViewById(R.id.doc_create_shape_oval);
        paperGroup = findViewById(R.id.doc_create_example);
        background = findViewById(R.id.doc_create_background);
        backgroundClean = findViewById(R.id.doc_create_background_clean);
        expandGroup = findViewById(R.id.ll_expand);
        expandText = findViewById(R.id.doc_create_expand_text);
        expandArrow = findViewById(R.id.doc_create_expand_arrow);

        // All these views share onViewClick, which branches on the id; the rename icon and the
        // name text open the same dialog.
        int[] clickIds = {R.id.doc_create_rename, R.id.doc_create_name,
                R.id.doc_create_width_reduce, R.id.doc_create_width_plus,
                R.id.doc_create_height_reduce, R.id.doc_create_height_plus,
                R.id.doc_create_column_reduce, R.id.doc_create_column_plus,
                R.id.doc_create_shape_rect, R.id.doc_create_shape_corner, R.id.doc_create_shape_oval,
                R.id.doc_create_expand_item, R.id.doc_create_background, R.id.doc_create_background_clean,
                R.id.doc_create_from_photo, R.id.tv_enter};
        for (int id : clickIds) {
            findViewById(id).setOnClickListener(this::onViewClick);
        }

        nameView.setText(param.getLabelName());
        // The extra options start collapsed, and the clear-background button stays hidden until
        // refreshPaper finds a background.
        expandGroup.setVisibility(View.GONE);
        backgroundClean.setVisibility(View.GONE);
        showValues();
    }

    /**
     * The preview is sized from the screen width, so it is drawn once the first layout is done.
     */
    @Override
    protected boolean setupRenderFinishListener() {
        refreshPaper();
        return super.setupRenderFinishListener();
    }

    /**
     * When the keyboard hides, the typed sizes are taken over and shown clamped.
     */
    @Override
    protected void onSoftInputChanged(boolean show) {
        // Typed values are taken over only when the keyboard hides, so a half-typed number is not
        // clamped while typing, for example a 1 on the way to 150 would otherwise become 10.
        if (!show) {
            readInputs();
            showValues();
            refreshPaper();
        }
    }

    @Override
    protected void onViewClick(View v) {
        int id = v.getId();
        if (id == R.id.doc_create_rename || id == R.id.doc_create_name) {
            // The dialog opens with the current name, and its confirm listener trims the entered
            // text.
            AlertInputUtil.getInstance().alertNormal(this, getString(R.string.text_label_name),
                    param.getLabelName(), 0, getString(R.string.text_confirm), getString(R.string.text_cancel));
            AlertInputUtil.getInstance().setConfirmListener(text -> {
                // An empty name keeps the previous one.
                if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.trim())) {
                    param.setLabelName(text.trim());
                    nameView.setText(param.getLabelName());
                }
            });
        } else if (id == R.id.doc_create_width_reduce || id == R.id.doc_create_width_plus) {
            // Typed values are read first so the step applies to what is shown, for example 150
            // typed then plus gives 151, while 200 plus stays 200.
            readInputs();
            param.setLabelWidth(Math.max(10, Math.min(200, param.getLabelWidth() + (id == R.id.doc_create_width_plus ? 1 : -1))));
            showValues();
            refreshPaper();
        } else if (id == R.id.doc_create_height_reduce || id == R.id.doc_create_height_plus) {
            readInputs();
            param.setLabelHeight(Math.max(10, Math.min(200, param.getLabelHeight() + (id == R.id.doc_create_height_plus ? 1 : -1))));
            showValues();
            refreshPaper();
        } else if (id == R.id.doc_create_column_reduce || id == R.id.doc_create_column_plus) {
            readInputs();
            // Columns step within 1..3, so 3 plus stays 3, and showValues then disables the plus
            // button.
            param.setLabelColumns(Math.max(1, Math.min(3, param.getLabelColumns() + (id == R.id.doc_create_column_plus ? 1 : -1))));
            showValues();
            refreshPaper();
        } else if (id == R.id.doc_create_shape_rect || id == R.id.doc_create_shape_corner || id == R.id.doc_create_shape_oval) {
            // Maps the tapped button to the shape code: rect 0, corner 1, oval 2.
            param.setLabelShape(id == R.id.doc_create_shape_rect ? 0 : id == R.id.doc_create_shape_corner ? 1 : 2);
            showValues();
            refreshPaper();
        } else if (id == R.id.doc_create_expand_item) {
            // The toggle follows the current visibility; the arrow has rotation 0 when open and
            // 180 when closed.
            boolean expand = expandGroup.getVisibility() != View.VISIBLE;
            expandGroup.setVisibility(expand ? View.VISIBLE : View.GONE);
            expandText.setText(expand ? R.string.text_click_collapse : R.string.text_click_expand);
            expandArrow.setRotation(expand ? 0 : 180);
        } else if (id == R.id.doc_create_background) {
            imageLauncher.launcher.launch(imageLauncher.input);
        } else if (id == R.id.doc_create_background_clean) {
            // Both the URL and the cached path are cleared, because refreshPaper shows whichever
            // of the two is set.
            param.setBgUrl(null);
            param.setBgCachePath(null);
            ImageLoader.getInstance().loadResource(this, R.drawable.ic_add_gray, background);
            refreshPaper();
        } else if (id == R.id.doc_create_from_photo) {
            // Reading a label from a photo is a membership function.
            if (!App.getInstance().getVipLimit().queryFunctionValidate("app_func_26")) {
                ToastUtils.show(getString(R.string.art_doc_create_photo_vip));
                return;
            }
            // Only a granted camera permission passes the filter, so a denial ends with nothing
            // shown; a granted one opens the gallery for a single image with cropping.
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
                                    // Only a cropped result is used: its crop path becomes the OCR
                                    // source and the label is created at once with the current
                                    // settings.
                                    if (CollectionUtil.getSize(result) > 0 && !TextUtils.isEmpty(result.get(0).getCutPath())) {
                                        param.ocrFileCache = result.get(0).getCutPath();
                                        createLabel();
                                    }
                                }

                                @Override
                                public void onCancel() {
                                }
                            }), throwable -> L.wtf(throwable)));
        } else if (id == R.id.tv_enter) {
            createLabel();
        }
    }

    /**
     * Saves the size, columns and shape as the next defaults and opens the editor on the new label.
     */
    private void createLabel() {
        // Fields are read once more so a value typed without hiding the keyboard is kept.
        readInputs();
        PreferenceUtil.getInstance().putInt("EXTRA_CUSTOM_COLUMN", param.getLabelColumns());
        PreferenceUtil.getInstance().putInt("EXTRA_CUSTOM_WIDTH", param.getLabelWidth());
        PreferenceUtil.getInstance().putInt("EXTRA_CUSTOM_HEIGHT", param.getLabelHeight());
        PreferenceUtil.getInstance().putInt("EXTRA_CUSTOM_PAPER_SHAPE", param.getLabelShape());
        // Finishing right after starting the editor takes this screen off the back stack.
        Navigator.Art.toEditAct(this, param);
        finish();
    }

    /**
     * Takes over what was typed in the three fields; a field that does not parse keeps the current
     * value, and every value is clamped to its range.
     */
    private void readInputs() {
        // For example, with width 40: "abc" keeps 40, "5" becomes 10 and "300" becomes 200.
        param.setLabelWidth(Math.max(10, Math.min(200, StringParseUtil.readInt(widthInput.getText().toString(), param.getLabelWidth()))));
        param.setLabelHeight(Math.max(10, Math.min(200, StringParseUtil.readInt(heightInput.getText().toString(), param.getLabelHeight()))));
        param.setLabelColumns(Math.max(1, Math.min(3, StringParseUtil.readInt(columnInput.getText().toString(), param.getLabelColumns()))));
    }

    /**
     * Shows the values of param in the fields and buttons; a button is disabled at its end of the
     * range.
     */
    private void showValues() {
        widthInput.setText(String.valueOf(param.getLabelWidth()));
        heightInput.setText(String.valueOf(param.getLabelHeight()));
        columnInput.setText(String.valueOf(param.getLabelColumns()));
        // For example, width 10 disables reduce and width 200 disables plus.
        widthReduce.setEnabled(param.getLabelWidth() > 10);
        widthPlus.setEnabled(param.getLabelWidth() < 200);
        heightReduce.setEnabled(param.getLabelHeight() > 10);
        heightPlus.setEnabled(param.getLabelHeight() < 200);
        columnReduce.setEnabled(param.getLabelColumns() > 1);
        columnPlus.setEnabled(param.getLabelColumns() < 3);
        shapeRect.setSelected(param.getLabelShape() == 0);
        shapeCorner.setSelected(param.getLabelShape() == 1);
        shapeOval.setSelected(param.getLabelShape() == 2);
    }

    /**
     * Draws the preview: one cell per column (the views v1..v5 of the example group), each with the
     * label's width-to-height ratio, at most 160 dp high and together no wider than the screen area
     * less 16 dp on each side, in the chosen shape and with the background image when one is set.
     */
    private void refreshPaper() {
        // refreshPaper is also reached from callbacks, so nothing is drawn once the activity is
        // finishing or destroyed.
        if (isFinishing() || isDestroyed()) return;
        ImageView[] cells = {
                paperGroup.findViewById(R.id.v1), paperGroup.findViewById(R.id.v2),
                paperGroup.findViewById(R.id.v3), paperGroup.findViewById(R.id.v4),
                paperGroup.findViewById(R.id.v5)};
        int columns = param.getLabelColumns();
        int gap = DensityUtil.dp2px(mAct, 6);
        View area = (View) paperGroup.getParent();
        // Before layout the parent width is 0, so the screen width is used instead; 32 dp is the
        // 16 dp side margin taken twice.
        int available = (area.getWidth() > 0 ? area.getWidth() : DensityUtil.getScreenWidth(mAct)) - DensityUtil.dp2px(mAct, 32);
        int cellHeight = DensityUtil.dp2px(mAct, 160);
        // The width follows the label's ratio at full height, for example 40 x 30 mm at 160 px
        // high gives 160*40/30 = 213.
        int cellWidth = cellHeight * param.getLabelWidth() / param.getLabelHeight();
        // For example, 2 columns in 328 px with a 6 px gap allow (328-6)/2 = 161; since 213 > 161
        // the height becomes 160*161/213 = 120 and the width 161, which keeps the ratio.
        int maxCellWidth = (available - gap * (columns - 1)) / columns;
        if (cellWidth > maxCellWidth) {
            cellHeight = cellHeight * maxCellWidth / cellWidth;
            cellWidth = maxCellWidth;
        }
        // A local cached path takes precedence over the URL.
        String bg = !TextUtils.isEmpty(param.getBgCachePath()) ? param.getBgCachePath() : param.getBgUrl();
        backgroundClean.setVisibility(TextUtils.isEmpty(bg) ? View.GONE : View.VISIBLE);
        for (int i = 0; i < cells.length; i++) {
            ImageView cell = cells[i];
            // Cells past the column count are hidden; since columns stop at 3, v4 and v5 stay
            // gone.
            if (i >= columns) {
                cell.setVisibility(View.GONE);
                continue;
            }
            cell.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cell.getLayoutParams();
            lp.width = cellWidth;
            lp.height = cellHeight;
            // Weight 0 so the LinearLayout keeps the computed width rather than sharing out spare
            // space.
            lp.weight = 0;
            // The gap goes only between cells, matching the gap*(columns-1) subtracted in the
            // width sum.
            lp.leftMargin = i == 0 ? 0 : gap;
            cell.setLayoutParams(lp);
            int shape = param.getLabelShape();
            // Without a background, each cell shows the paper drawable for its shape.
            if (TextUtils.isEmpty(bg)) {
                cell.setImageResource(shape == 1 ? R.drawable.art_paper_corner
                        : shape == 2 ? R.drawable.art_paper_oval : R.drawable.art_paper_rect);
            } else {
                if (shape == 1) {
                    // The corner radius is a twentieth of the longer side and at least 1, for
                    // example 161 x 120 gives 8.
                    ImageLoader.getInstance().loadUrl(mAct, bg, new RoundedCorners(Math.max(1, Math.max(cellWidth, cellHeight) / 20)), 0, cell);
                } else if (shape == 2) {
                    ImageLoader.getInstance().loadUrl(mAct, bg, new CircleCrop(), 0, cell);
                } else {
                    ImageLoader.getInstance().loadUrl(mAct, bg, cell);
                }
            }
        }
    }
}
