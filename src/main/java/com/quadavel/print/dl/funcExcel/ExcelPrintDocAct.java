/*
 * Shows a list of sample label records and opens bottom sheets for importing labels and for
 * setting up a new label. The setup sheet's listeners write the name, width, height, column count
 * and shape into shared activity fields. Each size change then runs refreshLabelSize, which
 * resizes the preview grid and posts refreshColumnLayout, which then calls setImage for each
 * visible cell. The two result launchers must be registered in afterCreate before any click can
 * launch them. Because the settings are activity fields, a sheet that is opened again starts from
 * the last values entered.
 */
package com.quadavel.print.dl.funcExcel;

import android.Manifest;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.hjq.toast.ToastUtils;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.quadavel.print.dl.AlertInputUtil;
import com.quadavel.print.dl.Navigator;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.print.dl.funcDoc.DocPageFrag;
import com.quadavel.print.dl.pojo.ExcelModel;
import com.quadavel.universal.ImageLoader;
import com.quadavel.universal.media.CustomCropEngine;
import com.quadavel.universal.media.CustomGlideEngine;
import com.quadavel.universal.permission.PermissionManager;
import com.quadavel.universal.util.DensityUtil;
import com.quadavel.universal.util.L;
import com.quadavel.universal.util.LanguageUtil;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseRecyclerViewAdapter;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 选择Excel
 */
public class ExcelPrintDocAct extends BaseActivity {

    /**
     * Bound by ButterKnife from the layout returned by getLayoutId, and filled in
     * setupRenderFinishListener.
     */
    @BindView(R.id.excel_func_rv)
    RecyclerView excelFuncRv;
    /**
     * getExcelList appends to this list and returns it, so each call adds two more entries to the
     * same instance instead of rebuilding it.
     */
    ArrayList<ExcelModel> excelList = new ArrayList<>();
    RecentAdapter recentAdapter;

    /**
     * Each wrapper pairs a registered launcher with its input, and callers launch with
     * launcher.launch(input). Both are assigned in afterCreate and are null before it runs.
     */
    Navigator.LauncherWrapper docLauncher;
    Navigator.LauncherWrapper imageLauncher;

    /**
     * Supplies the layout resource id to the base class.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.act_excel_print_doc_select;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        // Both launchers are registered here, during creation. Activity result launchers must be
        // registered before the activity is started, and launching them later from clicks relies
        // on that. The document types select what the folder screen picks.
        docLauncher =
            Navigator.Doc.toDocFolderAct(this, DocPageFrag.DOC_TYPE_LABEL, result -> {
            if (result.getData() != null) {
                result.getResultCode();
            }
        });
        imageLauncher =
            Navigator.Doc.toDocFolderAct(this, DocPageFrag.DOC_TYPE_IMAGE, result -> {
                if (result.getData() != null) {
                    result.getResultCode();
                }
            });
    }

    /**
     * The adapter is filled before it is attached, so the first layout pass already has the two
     * sample rows. A 10dp divider drawable separates them.
     */
    @Override
    protected boolean setupRenderFinishListener() {
        recentAdapter = new RecentAdapter();
        recentAdapter.replace(getExcelList());
        // 创建垂直方向的LinearLayoutManager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mAct);
        excelFuncRv.setLayoutManager(linearLayoutManager);
        excelFuncRv.setAdapter(recentAdapter);
        // RecyclerView分割线
        DividerItemDecoration dividerDecoration =
            new DividerItemDecoration(mAct, DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(mAct, R.drawable.divider_space_dp10);
        // requireNonNull throws at this point if the divider drawable cannot be resolved, instead
        // of passing null into the decoration.
        dividerDecoration.setDrawable(Objects.requireNonNull(drawable));
        excelFuncRv.addItemDecoration(dividerDecoration);

        // Returns the base class's value so its render-finish handling is kept.
        return super.setupRenderFinishListener();
    }

    /**
     * Builds two fixed sample entries with a name, a size given as width*height, and a time text.
     */
    private List<ExcelModel> getExcelList() {
        ExcelModel excelModel1 = new ExcelModel();
        excelModel1.setName("服装");
        excelModel1.setSize("40*30");
        excelModel1.setTime("2019年12月13日17:45:46");
        excelList.add(excelModel1);

        ExcelModel excelModel2 = new ExcelModel();
        excelModel2.setName("Excel");
        excelModel2.setSize("50*40");
        excelModel2.setTime("2023年03月23日10:22:00");
        excelList.add(excelModel2);
        return excelList;
    }

    /**
     * OnClick binds all four ids to this one handler. The import click builds and shows the source
     * sheet and then the mode sheet, in that order. The other three clicks only show a toast.
     */
    @OnClick({R.id.import_excel, R.id.ll_file, R.id.ll_backup_label, R.id.ll_common_tag})
    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.import_excel:// 表格导入
                importExcel();
                importMode();
                break;
            case R.id.ll_file:// 文件
                ToastUtils.show("点击文档");
                break;
            case R.id.ll_backup_label:// 备用标签
                ToastUtils.show("点击备用标签");
                break;
            case R.id.ll_common_tag:// 常用标签
                ToastUtils.show("点击常用标签");
                break;
            default:
                break;
        }
    }

    /**
    * 从excel 导入标签
    */
    private void importExcel() {
        // Every call creates a new dialog and inflates a new view, so no state is kept from one
        // opening to the next. Views are looked up in the inflated view, not in the activity.
        BottomSheetDialog bottomSheetDialog =
            new BottomSheetDialog(mAct, R.style.BottomSheetDialog);
        // Inflating with a null parent drops the root's layout params from the XML. The next
        // statement sets match-parent width and wrap-content height by hand.
        View view = LayoutInflater.from(mAct)
            .inflate(R.layout.bottom_layout_import_excel, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView iv_close = view.findViewById(R.id.iv_close);
        LinearLayout ll_file = view.findViewById(R.id.ll_file);
        LinearLayout ll_wc = view.findViewById(R.id.ll_wc);
        LinearLayout ll_qq = view.findViewById(R.id.ll_qq);
        // Each source option shows its toast and then dismisses the sheet. The close icon only
        // dismisses it.
        iv_close.setOnClickListener(view1 -> bottomSheetDialog.dismiss());
        ll_file.setOnClickListener(view1 -> {
            ToastUtils.show("点击本地导入");
            bottomSheetDialog.dismiss();
        });
        ll_wc.setOnClickListener(view1 -> {
            ToastUtils.show("点击微信导入");
            bottomSheetDialog.dismiss();
        });
        ll_qq.setOnClickListener(view1 -> {
            ToastUtils.show("点击QQ导入");
            bottomSheetDialog.dismiss();
        });
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();
    }

    /**
     * Offers three ways forward: a new label opens the create screen, cloud import launches the
     * label picker, and industry import opens the import screen. Each choice dismisses the sheet
     * afterwards.
     */
    private void importMode() {
        BottomSheetDialog bottomSheetDialog =
            new BottomSheetDialog(mAct, R.style.BottomSheetDialog);
        View view = LayoutInflater.from(mAct)
            .inflate(R.layout.bottom_layout_import_excel_mode, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView iv_close = view.findViewById(R.id.iv_close);
        LinearLayout ll_new_add_import = view.findViewById(R.id.ll_new_add_import);
        LinearLayout ll_cloud_import = view.findViewById(R.id.ll_cloud_import);
        LinearLayout ll_industry_import = view.findViewById(R.id.ll_industry_import);
        iv_close.setOnClickListener(view1 -> bottomSheetDialog.dismiss());
        ll_new_add_import.setOnClickListener(view1 -> {
            Navigator.Art.toDocCreateAct(mAct);
            bottomSheetDialog.dismiss();
        });
        ll_cloud_import.setOnClickListener(view1 -> {
            ToastUtils.show("点击云端标签导入");
            // This uses the launcher registered in afterCreate for labels. It must not be called
            // before afterCreate has run.
            docLauncher.launcher.launch(docLauncher.input);
            bottomSheetDialog.dismiss();
        });
        ll_industry_import.setOnClickListener(view1 -> {
            ToastUtils.show("点击行业标签导入");
            Navigator.Main.toExcelPrintImportAct(mAct);
            bottomSheetDialog.dismiss();
        });
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();
    }


    /**
    * 新建标签
    */
    private void newAdd() {
        // Builds the label-creation sheet. Every size, column or shape control writes to the
        // create* fields and ends by refreshing mCreateGrid, so the preview follows each change.
        // The boxes are seeded from those fields, so they show the values from the last opening.
        BottomSheetDialog bottomSheetDialog =
            new BottomSheetDialog(mAct, R.style.BottomSheetDialog);
        View view = LayoutInflater.from(mAct)
            .inflate(R.layout.bottom_layout_new_label, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView iv_close = view.findViewById(R.id.iv_close);
        // Preview container whose pixel size refreshLabelSize recalculates and whose five cells
        // refreshColumnLayout fills.
        ViewGroup mCreateGrid = view.findViewById(R.id.edit_create_grid);

        iv_close.setOnClickListener(view1 -> bottomSheetDialog.dismiss());
        final LinearLayout ll_bottom = view.findViewById(R.id.ll_bottom);
        ll_bottom.setVisibility(View.VISIBLE);


        TextView tv_doc_name = view.findViewById(R.id.tv_doc_name);
        ImageView iv_rename = view.findViewById(R.id.iv_rename);
        // One listener serves both the name text and the rename icon. The confirm listener is set
        // on the shared AlertInputUtil instance and, on confirm, stores the entered text in
        // createName and shows it.
        View.OnClickListener tvRenameListener = v -> {
            // 命名
            AlertInputUtil.getInstance()
                .alertNormal(mAct, mAct.getString(R.string.text_label_name),
                    createName, 0, mAct.getString(R.string.text_confirm),
                    mAct.getString(R.string.text_cancel));
            AlertInputUtil.getInstance().setConfirmListener(content -> {
                createName = content;
                tv_doc_name.setText(content);
            });
        };
        tv_doc_name.setOnClickListener(tvRenameListener);
        iv_rename.setOnClickListener(tvRenameListener);


        ///////////////////////////////////标签设置//////////////////////////////////////////
        LinearLayout ll_expand_or_collapse =
            view.findViewById(R.id.ll_expand_or_collapse);// 点击展开/收起
        TextView tv_click = ll_expand_or_collapse.findViewById(R.id.tv_click);
        ImageView iv_arrow = view.findViewById(R.id.iv_arrow);
        LinearLayout ll_expand =
            view.findViewById(R.id.ll_expand);// 宽度、高度、列数、标签形状、底图

        // 默认收起，点击展开
        ll_expand.setVisibility(View.GONE);
        // expandOrCollapse records the current state. Collapsing shows the expand text and turns
        // the arrow 180 degrees. Expanding shows the collapse text and sets the arrow back to 0.
        ll_expand_or_collapse.setOnClickListener(v -> {
            if (expandOrCollapse) {// 关闭
                expandOrCollapse = false;
                tv_click.setText(mAct.getText(R.string.text_click_expand));
                iv_arrow.setRotation(180.f);
                ll_expand.setVisibility(View.GONE);
            } else {// 展开
                expandOrCollapse = true;
                tv_click.setText(mAct.getText(R.string.text_click_collapse));
                iv_arrow.setRotation(0.f);
                ll_expand.setVisibility(View.VISIBLE);
            }
        });

        // 宽度
        TextView btn_width_sub = view.findViewById(R.id.tv_width_sub);
        EditText et_width = view.findViewById(R.id.et_width);
        TextView btn_width_plus = view.findViewById(R.id.tv_width_plus);
        // Seeded from the field, so the box shows the last width that was entered.
        et_width.setText(createWidthMM + "");
        // On focus gain, the select-all is posted so it runs after the focus change has been
        // handled, and typing then replaces the whole value. On focus loss, the text is parsed.
        // Empty or non-numeric text falls back to 48 and is written back to the box. The preview
        // is refreshed in both cases.
        et_width.setOnFocusChangeListener((view1, hasFocus) -> {
            if (hasFocus) {
                et_width.post(
                    () -> et_width.setSelection(0, et_width.getText().length()));
            } else {
                try {
                    createWidthMM =
                        Integer.valueOf(et_width.getText().toString());
                } catch (Exception ex) {
                    createWidthMM = 48;
                    et_width.setText(createWidthMM + "");
                }
                et_width.setSelection(et_width.getText().length());
            }
            refreshLabelSize(mCreateGrid, createWidthMM,
                createHeightMM, createColumns);
        });
        // One listener serves both buttons, and comparing v with btn_width_sub picks the
        // direction. Example: the box holds "abc" and minus is pressed: parsing fails, so 48 is
        // used, then 47 is shown. The box holds "190" and plus is pressed: 191 is clamped to 190
        // and plus is disabled.
        View.OnClickListener onClickListener = v -> {
            // The box may still hold focus, so take the typed text as the current value first.
            try {
                createWidthMM = Integer.valueOf(et_width.getText().toString());
            } catch (Exception e) {
                createWidthMM = 48;
            }
            createWidthMM = v.equals(btn_width_sub) ? createWidthMM
                - 1 : createWidthMM + 1;
            // Keeps the width within createMinSize..createMaxSize, that is 10..190.
            createWidthMM = Math.min(createMaxSize,
                Math.max(createMinSize, createWidthMM));
            // Each button is disabled once its limit is reached, so a press at the bound cannot be
            // repeated.
            btn_width_sub.setEnabled(createWidthMM > createMinSize);
            btn_width_plus.setEnabled(createWidthMM < createMaxSize);
            et_width.setText("" + createWidthMM);
            et_width.post(() -> et_width.setSelection(0,
                et_width.getText().length()));
            refreshLabelSize(mCreateGrid, createWidthMM,
                createHeightMM, createColumns);
        };

        btn_width_sub.setOnClickListener(onClickListener);
        btn_width_plus.setOnClickListener(onClickListener);

        // 高度
        TextView btn_height_sub = view.findViewById(R.id.tv_height_sub);
        EditText et_height = view.findViewById(R.id.et_height);
        TextView btn_height_plus = view.findViewById(R.id.tv_height_plus);
        // Seeded from createHeightMM. Bad text falls back to 30 here, as 48 does for the width.
        et_height.setText(createHeightMM + "");
        // Same focus handling as the width box: select all on gain, parse on loss with a fallback
        // of 30, then refresh the preview.
        et_height.setOnFocusChangeListener((view1, hasFocus) -> {
            if (hasFocus) {
                et_height.post(() -> et_height.setSelection(0,
                    et_height.getText().length()));
            } else {
                try {
                    createHeightMM =
                        Integer.valueOf(
                            et_height.getText().toString());
                } catch (Exception ex) {
                    createHeightMM = 30;
                    et_height.setText(createHeightMM + "");
                }
                et_height.setSelection(et_height.getText().length());

            }
            refreshLabelSize(mCreateGrid, createWidthMM,
                createHeightMM, createColumns);
        });
        // Reassigning the local variable does not affect the width buttons, because they already
        // hold the earlier lambda object.
        onClickListener = v -> {
            // The box may still hold focus, so take the typed text as the current value first.
            try {
                createHeightMM = Integer.valueOf(et_height.getText().toString());
            } catch (Exception e) {
                createHeightMM = 30;
            }
            createHeightMM = v.equals(btn_height_sub) ? createHeightMM
                - 1 : createHeightMM + 1;
            // Height shares the 10..190 bounds with width. Example: minus at 10 gives 9, which is
            // clamped back to 10, and minus is disabled.
            createHeightMM = Math.min(createMaxSize,
                Math.max(createMinSize, createHeightMM));

            btn_height_sub.setEnabled(createHeightMM > createMinSize);
            btn_height_plus.setEnabled(createHeightMM < createMaxSize);
            et_height.setText("" + createHeightMM);
            et_height.post(() -> et_height.setSelection(0,
                et_height.getText().length()));
            refreshLabelSize(mCreateGrid, createWidthMM,
                createHeightMM, createColumns);
        };

        btn_height_sub.setOnClickListener(onClickListener);
        btn_height_plus.setOnClickListener(onClickListener);

        // 列数
        TextView btn_row_sub = view.findViewById(R.id.tv_row_sub);
        EditText et_row = view.findViewById(R.id.et_row);
        TextView btn_row_plus = view.findViewById(R.id.tv_row_plus);
        // The column box works like the size boxes, but its fallback is 1.
        et_row.setText(createColumns + "");
        et_row.setOnFocusChangeListener((view1, hasFocus) -> {
            if (hasFocus) {
                et_row.post(() -> et_row.setSelection(0,
                    et_row.getText().length()));
            } else {
                try {
                    createColumns = Integer.valueOf(
                        et_row.getText().toString());
                } catch (Exception ex) {
                    createColumns = 1;
                    et_row.setText(createColumns + "");
                }
                et_row.setSelection(et_row.getText().length());
            }
            refreshLabelSize(mCreateGrid, createWidthMM,
                createHeightMM, createColumns);
        });
        // The same parse, step and clamp pattern as the size buttons, with its own fixed bounds.
        onClickListener = v -> {
            // The box may still hold focus, so take the typed text as the current value first.
            try {
                createColumns = Integer.valueOf(et_row.getText().toString());
            } catch (Exception e) {
                createColumns = 1;
            }
            createColumns = v.equals(btn_row_sub) ? createColumns - 1
                : createColumns + 1;
            // Columns are kept within 1..5, which matches the five cells v1..v5 in
            // refreshColumnLayout. Example: plus at 5 gives 6, clamped to 5.
            createColumns = Math.min(5, Math.max(1, createColumns));
            btn_row_sub.setEnabled(createColumns > 1);
            btn_row_plus.setEnabled(createColumns < 5);
            et_row.setText("" + createColumns);
            et_row.post(() -> et_row.setSelection(0,
                et_row.getText().length()));
            refreshLabelSize(mCreateGrid, createWidthMM,
                createHeightMM, createColumns);
        };

        btn_row_sub.setOnClickListener(onClickListener);
        btn_row_plus.setOnClickListener(onClickListener);

        // 标签形状
        ImageView ivShape_1 = view.findViewById(R.id.iv_shape_1);
        ImageView ivShape_2 = view.findViewById(R.id.iv_shape_2);
        ImageView ivShape_3 = view.findViewById(R.id.iv_shape_3);
        // Exactly one of the three shape buttons is marked selected, and shape is set to 0, 1 or
        // 2. Only the cell images are redrawn, because the grid size does not depend on shape.
        View.OnClickListener onClickListenerShape = v -> {
            if (v.equals(ivShape_1)) {
                ivShape_1.setSelected(true);
                ivShape_2.setSelected(false);
                ivShape_3.setSelected(false);
                shape = 0;
                refreshColumnLayout(shape, createCloudBgUrl,
                    createCloudBgPath, mCreateGrid, createColumns);
            } else if (v.equals(ivShape_2)) {
                ivShape_1.setSelected(false);
                ivShape_2.setSelected(true);
                ivShape_3.setSelected(false);
                shape = 1;
                refreshColumnLayout(shape, createCloudBgUrl,
                    createCloudBgPath, mCreateGrid, createColumns);

            } else if (v.equals(ivShape_3)) {
                ivShape_1.setSelected(false);
                ivShape_2.setSelected(false);
                ivShape_3.setSelected(true);
                shape = 2;
                refreshColumnLayout(shape, createCloudBgUrl,
                    createCloudBgPath, mCreateGrid, createColumns);
            }
        };

        ivShape_1.setOnClickListener(onClickListenerShape);
        ivShape_2.setOnClickListener(onClickListenerShape);
        ivShape_3.setOnClickListener(onClickListenerShape);
        // At opening, only the first shape button is marked. The shape field itself is not reset
        // here.
        ivShape_1.setSelected(true);

        TextView tv_enter = view.findViewById(R.id.tv_enter);

        // 相册处理
        view.findViewById(R.id.doc_create_from_photo).setOnClickListener(v -> {
            // The gallery opens only when the permission result reports success, because filter
            // drops failed results. Errors from the stream go to L::wtf.
            mD.add(PermissionManager.getInstance().requestPermission(mAct, Manifest.permission.CAMERA)
                .filter(res -> res.isSuccess())
            .subscribe(res -> {
                // Opens the gallery for images only, with a crop engine and at most one pick. On a
                // result, the first picked item and its cropped path are read and the sheet is
                // dismissed.
                PictureSelector.create(ExcelPrintDocAct.this)
                    .openGallery(SelectMimeType.ofImage())
                    .setLanguage(LanguageUtil.convertToPictureSelectorLanguage(mAct))
                    .setImageEngine(new CustomGlideEngine())
                    .setCropEngine(CustomCropEngine.newInstance())
                    .setMaxSelectNum(1)
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(ArrayList<LocalMedia> result) {
                            LocalMedia localMedia = result.get(0);
                            // 裁切路径
                            String cutPath = localMedia.getCutPath();
                            bottomSheetDialog.dismiss();
                        }
    
                        // Cancelling the picker leaves the sheet open.
                        @Override
                        public void onCancel() {
                            // 取消
                        }
                    });
            }, L::wtf));

        });

        // 行业模板
        view.findViewById(R.id.doc_create_from_template).setOnClickListener(view1 -> {
            ToastUtils.show("点击行业模板");
        });

        // Launches the image-type folder picker that afterCreate registered.
        view.findViewById(R.id.edit_setting_label_bg)
            .setOnClickListener(view1 -> {
                ToastUtils.show("点击添加背景");
                imageLauncher.launcher.launch(imageLauncher.input);
            });
        tv_enter.setOnClickListener(v -> {
            ToastUtils.show("点击新建");
        });
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();
        // 在弹窗展示后根据当前的宽高再调整
        bottomSheetDialog.getWindow().getDecorView()
            .post(() -> refreshLabelSize(mCreateGrid,
                createWidthMM, createHeightMM, createColumns));
    }

    /**
     * Starts empty. The rename dialog's confirm listener overwrites it.
     */
    String createName = "";// 创建的标签名字/行业模板名字
    /**
     * refreshColumnLayout uses this remote picture address for the cells when no local file path
     * applies.
     */
    String createCloudBgUrl;// 云端背景图地址 云端标签、行业模板都有可能
    /**
     * A local path wins over the remote address, but only while the file exists.
     */
    String createCloudBgPath;// 云端背景图地址、相册选择的图片路径

    // 标签设置
    boolean expandOrCollapse;// 是否展开：标签设置
    /**
     * Lower bound for both width and height when they are changed with the plus and minus buttons.
     */
    int createMinSize = 10;// 宽和高最小值
    /**
     * Upper bound for both width and height when they are changed with the plus and minus buttons.
     */
    int createMaxSize = 190;
    int createColumns = 1;// 列数
    /**
     * The width and height initial values are also the fallbacks used when their boxes hold text
     * that cannot be parsed.
     */
    int createWidthMM = 48;// 标签宽度
    int createHeightMM = 30;// 标签高度
    /**
     * Read by refreshColumnLayout and setImage. A value other than 0, 1 or 2 reaches the empty
     * default case, and nothing is loaded.
     */
    int shape = 0;// 按钮形状：0矩形; 1圆角矩形; 2圆形



    /**
     * Converts the label's millimetre aspect and column count into a pixel size for the preview.
     * Examples below use dp for readability, while the code works in px. Constants: 200dp is the
     * base edge, the screen width minus 32dp is the width limit, and 6dp separates each pair of
     * columns. The smallest allowed size is 8dp plus 16dp, which is 24dp.
     */
    private void refreshLabelSize(ViewGroup mCreateGrid, int w, int h, int col) {
        // 更新mCreateGrid的大小
        ViewGroup.LayoutParams layoutParams =
            mCreateGrid.getLayoutParams();
        // 默认显示的宽度 200dp
        int maxWidth = DensityUtil.dp2px(mAct, 200.0F);

        int minWidth = DensityUtil.dp2px(mAct, 8.0F);// 最小宽度 8dp
        // 屏幕宽度 - 左右边距
        int areaWidth = DensityUtil.getScreenWidth(mAct) - DensityUtil.dp2px(mAct, 32.0F);

        // 计算顶部(间距)
        int areaHeight = DensityUtil.dp2px(mAct, 16.0F);// 默认16
        // 标签设置 列数（col）- 1 个间隙 得到label总间距
        int totalGap = DensityUtil.dp2px(mAct, (col - 1) * 6);// 默认6
        // ratio is height over width. Example: the default 48 by 30 gives 30 / 48 = 0.625, which
        // takes the wide branch.
        float ratio = ((float) h / 1f) / w;
        // For a square with one column, the preview is 200 by 200dp. With more columns, the width
        // is the smaller of the area width and 400dp, and the height is one cell width plus 16dp.
        // Example: a 328dp area with 2 columns gives a width of 328 and a height of (328 − 6) / 2
        // + 16 = 177dp.
        if (ratio == 1.0f) {// h : w = 1: 1
            if (col == 1) {
                layoutParams.width = maxWidth;
                layoutParams.height = maxWidth;
            } else {
                layoutParams.width = Math.min(areaWidth, maxWidth << 1);
                layoutParams.height =
                    (layoutParams.width - totalGap) / col
                        + areaHeight;
            }
        } else if (ratio > 1.0f) {// h > w
            if (col == 1) {
                layoutParams.height = maxWidth;
                layoutParams.width =
                    Math.max(minWidth + areaHeight,
                        (int) (layoutParams.height / ratio));
            } else {
                layoutParams.height = maxWidth;
                layoutParams.width =
                    (int) Math.max(minWidth + areaHeight,
                        layoutParams.height / ratio) * col
                        + totalGap;
                // When the columns overflow, the width is pinned to the area width and the height
                // is rebuilt from one cell's width times the ratio. The division by col is integer
                // division, done before the float multiply.
                if (layoutParams.width > areaWidth) {
                    layoutParams.width = areaWidth;
                    layoutParams.height = Math.max(minWidth + areaHeight,
                        (int) ((layoutParams.width - totalGap) / col *
                            ratio));
                }
            }

        } else if (ratio < 1.0f) {// h < w
            if (col == 1) {
                layoutParams.height = maxWidth;
                layoutParams.width =
                    Math.max(minWidth + areaHeight,
                        (int) (layoutParams.height / ratio));
                if (layoutParams.width > areaWidth) {
                    layoutParams.width = areaWidth;
                    layoutParams.height = Math.max(minWidth + areaHeight,
                        (int) (layoutParams.width * ratio));
                }
            } else {
                // 宽度超出区域时,列数优先,修改高度
                layoutParams.height = maxWidth;
                layoutParams.width =
                    (int) Math.max(minWidth + areaHeight,
                        layoutParams.height / ratio) * col
                        + totalGap;
                // Example: 48 by 30 with 2 columns needs 320 × 2 + 6 = 646dp. In a 328dp area, the
                // width becomes 328 and the height becomes 328 × 0.625 / 2, which is 102dp after
                // truncation.
                if (layoutParams.width > areaWidth) {
                    layoutParams.width = areaWidth;
                    layoutParams.height = Math.max(minWidth + areaHeight,
                        (int) ((layoutParams.width) * ratio / col));
                }
            }
        }
        // Cells are redrawn in a post so they run after the new size has been laid out. setImage
        // reads cell sizes to find the corner radius. The guard skips the work if the activity has
        // finished before the post runs.
        mCreateGrid.setLayoutParams(layoutParams);
        // 等布局完成后再刷新各列的显示
        mCreateGrid.post(() -> {
            if (mAct == null || mAct.isFinishing() || mAct.isDestroyed()) {
                return;
            }
            refreshColumnLayout(shape, createCloudBgUrl, createCloudBgPath,
                mCreateGrid, createColumns);
        });
    }

    /**
     * Shows the first showColumn of the five cells and hides the rest. A value of 5 or more shows
     * all five, and 0 or less hides all of them. The picture source is chosen in this order: an
     * existing local file, then a non-empty address, then a plain white rectangle drawable.
     */
    private void refreshColumnLayout(int shape, String picUrl, String picPath, ViewGroup mCreateGrid, int showColumn) {
        // 标签各列的视图,最多5列
        ImageView ciV1 = mCreateGrid.findViewById(R.id.v1);
        ImageView ciV2 = mCreateGrid.findViewById(R.id.v2);
        ImageView ciV3 = mCreateGrid.findViewById(R.id.v3);
        ImageView ciV4 = mCreateGrid.findViewById(R.id.v4);
        ImageView ciV5 = mCreateGrid.findViewById(R.id.v5);
        View cleanBackground =
            mCreateGrid.findViewById(R.id.edit_setting_label_bg_clean);
        ImageView[] cells = {ciV1, ciV2, ciV3, ciV4, ciV5};
        for (int i = 0; i < 5; i++) {
            if (i < showColumn) {
                cells[i].setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(picPath) && new File(picPath).exists()) {
                    // 显示相册选择的图片,切换标签列数/标签形状的时候不变
                    setImage(shape, cells[i], picPath);
                    // The clear-background control is only made visible here. When no picture is
                    // set, its visibility is left as it was.
                    cleanBackground.setVisibility(View.VISIBLE);
                } else if (!TextUtils.isEmpty(picUrl)) {
                    setImage(shape, cells[i], picUrl);
                    cleanBackground.setVisibility(View.VISIBLE);
                } else {
                    setImage(shape, cells[i], R.drawable.bg_rect_white);
                }
            } else {
                cells[i].setVisibility(View.GONE);
            }
        }
    }

    /**
    * 按形状加载图片: 0矩形; 1圆角矩形; 2圆形
    */

    public void setImage(int shape, ImageView imageView, String uri) {
        if (mAct == null || mAct.isFinishing() || mAct.isDestroyed()) {
            return;
        }
        imageView.post(() -> {
            switch (shape) {
                case 1:// 圆角矩形
                    // 计算特定圆角=imageView的边长*5%
                    int radiusPercent = 5;// 5%
                    int longSide = Math.max(7,
                        Math.max(imageView.getWidth(),
                            imageView.getHeight()));
                    int radius = (int) (longSide * (radiusPercent / 100f));
                    ImageLoader.getInstance().loadUrl(mAct, uri,
                        new RoundedCorners(radius), 0,
                        imageView);
                    break;
                case 0:// 矩形
                    ImageLoader.getInstance().loadUrl(mAct, uri, imageView);
                    break;
                case 2:// 圆形
                    ImageLoader.getInstance().loadUrl(mAct, uri, new CircleCrop(),
                        0,
                        imageView);
                    break;
                default:
            }
        });
    }

    /**
     * Drawable-resource variant of the loader above with the same shape rules. Unlike the address
     * variant, it has no check on whether the activity is finishing or destroyed.
     */
    public void setImage(int shape, ImageView imageView, int resource) {
        imageView.post(() -> {
            switch (shape) {
                case 1:// 圆角矩形
                    // 计算特定圆角=imageView的边长*5%
                    int radiusPercent = 5;// 5%
                    int longSide = Math.max(7,
                        Math.max(imageView.getWidth(),
                            imageView.getHeight()));
                    int radius = (int) (longSide * (radiusPercent / 100f));
                    ImageLoader.getInstance().loadResource(mAct, resource,
                        new RoundedCorners(radius), 0,
                        imageView);
                    break;
                case 0:// 矩形
                    ImageLoader.getInstance().loadResource(mAct, resource, imageView);
                    break;
                case 2:// 圆形
                    ImageLoader.getInstance().loadResource(mAct, resource,
                        new CircleCrop(),
                        0, imageView);
                    break;
                default:
            }
        });
    }


    /**
     * Binds each ExcelModel to an item_excel_list row. Tapping a row shows a toast with its name.
     */
    private class RecentAdapter
        extends BaseRecyclerViewAdapter<ExcelModel> {

        @Override
        public void renderItemView(BaseViewHolder holder, int position,
            ExcelModel excelModel) {
            LinearLayout llItem = holder.getView(R.id.ll_item);// 标签布局
            ImageView ivImage = holder.getView(R.id.iv_image);// 标签图片
            TextView tvName = holder.getView(R.id.tv_name);// 标签名称
            TextView tvDesc = holder.getView(R.id.tv_desc);// 标签描述
            tvName.setText(excelModel.getName());
            // The description is the size and the time text joined by one space.
            tvDesc.setText(String.format("%s %s", excelModel.getSize(), excelModel.getTime()));
            llItem.setOnClickListener(v -> {
                ToastUtils.show(String.format("点击 %s", excelModel.getName()));
            });
        }


        @Override
        public int getItemLayoutRes(int position) {
            // Every position uses the same row layout.
            return R.layout.item_excel_list;
        }
    }

}
