/*
 * Binds cloud document entries into a RecyclerView as doc, spreadsheet, PDF or image rows or grid
 * cells, with or without selection checkboxes. The kind of row comes from the directory mode for
 * the whole list, not from each item. The mode, style, flags and more-click listener are all read
 * at bind time, so they must be set before items bind, or the items rebound afterwards. Each
 * render method hides the opposite root of its kind and fills in folder or file details. It also
 * stores the shown name and date back on the model and tags that model onto the more button for
 * the shared click listener.
 */
package com.quadavel.print.dl.funcDoc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quadavel.print.dl.App;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.pojo.DocCloudModel;
import com.quadavel.universal.Const;
import com.quadavel.universal.util.DensityUtil;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseRecyclerViewAdapter;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseViewHolder;

import java.util.Date;

public class DocAdapter extends BaseRecyclerViewAdapter<DocCloudModel> {

    /**
     * Directory mode, set by setMode and read only in getAdapterItemViewType, so it picks one view
     * type for every item in the list.
     */
    private int dirMode;

    /**
     * Display style read by renderViewWithStyleMode; only 1 to 4 render anything, so the default 0
     * leaves items unbound.
     */
    private int style;

    /**
     * Even when true, the more button stays hidden in edit mode or while no more-click listener is
     * set.
     */
    private boolean isShowMore = true;

    /**
     * In edit mode files always get a checkbox; folders get one only while this is true.
     */
    private boolean isShowDirSelect = true;

    /**
     * Square grid cell size computed once in the constructor; only its width and height are used,
     * copied into new LinearLayout params for each grid root.
     */
    private ViewGroup.LayoutParams gridParam;

    public DocAdapter(Context context) {
        // Two columns with three 15dp gaps (left, middle, right) share the screen width, and the
        // shift halves what is left. If the gap converts to 45px on a 1080px screen, each cell is
        // (1080 - 135) >> 1 = 472px square.
        int gap = DensityUtil.dp2px(App.getInstance(), 15.0F);
        int width = (DensityUtil.getScreenWidth(context) - gap * 3) >> 1;
        gridParam = new FrameLayout.LayoutParams(width, width);
    }

    /**
     * Takes effect only for items bound afterwards, since view types are worked out during
     * binding.
     */
    public void setMode(int mode) {
        this.dirMode = mode;
    }

    /**
     * Read on every bind, so rows already on screen switch between list and grid only once they
     * are rebound.
     */
    public void setStyle(int style) {
        this.style = style;
    }

    public int getStyle() {
        return this.style;
    }

    public void setShowMore(boolean showMore) {
        this.isShowMore = showMore;
    }

    public void setShowDirSelect(boolean isShowDirSelect) {
        this.isShowDirSelect = isShowDirSelect;
    }

    /**
     * Returns null for zero or negative times, and the list renderers hide their date text on
     * null.
     */
    public static String formatDate(long ms) {
        if (ms > 0) {
            return Const.WIDGET.yyyyMMdd.format(new Date(ms));
        } else {
            return null;
        }
    }

    /**
     * Prefers the update time and falls back to the create time only when the update time is
     * exactly zero. For example, update 0 and create 5000 formats 5000, while a negative update
     * time is kept and yields null.
     */
    public static String formatDate(DocCloudModel item) {
        long timestamp;
        if (item.getUpdateTime() == 0) {
            timestamp = item.getCreateTime();
        } else {
            timestamp = item.getUpdateTime();
        }
        if (timestamp > 0) {
            return Const.WIDGET.yyyyMMdd.format(new Date(timestamp));
        } else {
            return null;
        }
    }

    @Override
    public int getAdapterItemViewType(int position, DocCloudModel docCloudModel) {
        // 402 marks a position without a model
        if (getItemModel(position) == null) {
            return 402;
        }
        // view types: 1 doc, 2 excel, 3 pdf, 4 image; dir modes 3 and 4 map crosswise
        int docCloudType;
        // The model argument is not consulted; every position with a model gets the same type from
        // dirMode.
        if (this.dirMode == 1) {
            docCloudType = 1;
        } else if (this.dirMode == 2) {
            docCloudType = 2;
        } else if (this.dirMode == 4) {
            docCloudType = 3;
        } else if (this.dirMode == 3) {
            docCloudType = 4;
        } else {
            docCloudType = 0;
        }
        return docCloudType;
    }


    @Override
    public int getItemLayoutRes(int viewType) {
        int layoutId;
        // View types 402 and 0 fall through to the default, so they inflate the doc layout.
        switch (viewType) {
            case 2: {
                layoutId = R.layout.item_doc_style_excel;
            }
            break;
            case 3: {
                layoutId = R.layout.item_doc_style_pdf;
            }
            break;
            case 4: {
                layoutId = R.layout.item_doc_style_image;
            }
            break;
            default: {
                layoutId = R.layout.item_doc_style_doc;
            }
        }
        return layoutId;
    }

    @Override
    public void initViewHolder(BaseViewHolder holder) {
        // The null checks skip grid roots the inflated layout lacks; each root that is present
        // gets its own params object sized to the grid cell.
        super.initViewHolder(holder);
        View docGridRoot = holder.getView(R.id.root_doc_grid);
        View imageGridRoot = holder.getView(R.id.root_image_grid);
        View pdfGridRoot = holder.getView(R.id.root_pdf_grid);
        View excelGridRoot = holder.getView(R.id.root_excel_grid);
        if (docGridRoot != null) {
            docGridRoot.setLayoutParams(new LinearLayout.LayoutParams(gridParam.width, gridParam.height));
        }
        if (imageGridRoot != null) {
            imageGridRoot.setLayoutParams(new LinearLayout.LayoutParams(gridParam.width, gridParam.height));
        }
        if (excelGridRoot != null) {
            excelGridRoot.setLayoutParams(new LinearLayout.LayoutParams(gridParam.width, gridParam.height));
        }
        if (pdfGridRoot != null) {
            pdfGridRoot.setLayoutParams(new LinearLayout.LayoutParams(gridParam.width, gridParam.height));
        }
    }

    @Override
    public void renderItemView(BaseViewHolder holder, int position, DocCloudModel docCloudModel) {
        // Rendering uses the view type for this position together with the model passed in by the
        // base adapter.
        int type = getItemViewType(position);
        DocCloudModel model = getItemModel(position);
        renderViewWithStyleMode(type, holder, docCloudModel);
    }

    private View renderViewWithStyleMode(int type, BaseViewHolder holder, DocCloudModel model) {
        View view = null;
        boolean isListStyle = false;
        boolean isGridStyle = false;
        // styles: 1 list, 2 list in edit mode, 3 grid, 4 grid in edit mode
        boolean isEditMode = style == 2 || style == 4;
        isListStyle = (style == 1 || style == 2);
        isGridStyle = (style == 3 || style == 4);

        // View types 0 and 402, or a style outside 1 to 4, match no branch, so nothing is bound
        // and null is returned.
        if ((type == 1) && isListStyle) {
            view = renderDocList(holder, model, isEditMode);
        } else if ((type == 1) && isGridStyle) {
            view = renderDocGrid(holder, model, isEditMode);
        } else if (type == 2 && isListStyle) {
            // 渲染表格
            view = renderExcelList(holder, model, isEditMode);
        } else if (type == 2 && isGridStyle) {
            view = renderExcelGrid(holder, model, isEditMode);
        } else if (type == 3 && isListStyle) {
            // 渲染PDF
            view = renderPDFList(holder, model, isEditMode);
        } else if (type == 3 && isGridStyle) {
            // 渲染PDF
            view = renderPDFGrid(holder, model, isEditMode);
        } else if (type == 4 && isListStyle) {
            // 渲染图片
            view = renderImageList(holder, model, isEditMode);

        } else if (type == 4 && isGridStyle) {
            // 渲染图片
            view = renderImageGrid(holder, model, isEditMode);
        }

        // Each render method hides the opposite root, and re-showing the chosen one here lets a
        // recycled holder last bound in the other style switch back cleanly.
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Folders show the folder icon, folder name and update-or-create date with the size hidden.
     * Files show a thumbnail, the name, the add time and a size built from width and height, e.g.
     * 210 and 297 give "210x297mm".
     */
    private View renderDocList(BaseViewHolder holder, DocCloudModel model, boolean isEditMode) {
        View listRootView = holder.getView(R.id.root_doc_list);
        View moreView = null;
        String name = "";
        String date = null;
        String size = "";

        // Hides the grid root in case this holder was last bound in grid style.
        holder.setVisibility(R.id.root_doc_grid, View.GONE);

        moreView = holder.getView(R.id.doc_list_cb);
        // Precedence reads as ((isShowDirSelect && isDir) || isFile) && isEditMode, so outside
        // edit mode no checkbox shows; every render method uses this same rule.
        moreView.setVisibility((isShowDirSelect && model.isDir() || model.isFile()) && isEditMode ? View.VISIBLE : View.GONE);

        moreView = holder.getView(R.id.doc_list_more);
        moreView.setVisibility(isShowMore && !isEditMode && moreClickListener != null ? View.VISIBLE : View.GONE);

        if (model.isDir()) {
            // Background resource 0 clears the rounded background that a file bind may have left
            // on this recycled holder.
            holder.getView(R.id.doc_list_image_container).setBackgroundResource(0);
            holder.setImage(R.id.doc_list_image, R.drawable.ic_doc_fold);
            name = model.getFolderName();
            date = formatDate(model);
            // Size visibility is set in both branches because holders are reused across folders
            // and files.
            holder.getView(R.id.doc_list_size).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.doc_list_image_container).setBackgroundResource(R.drawable.bg_rounded_dp12_gray_f1);
            // Appends an image-processing query asking for a 130-wide thumbnail; the doc grid uses
            // getImg unchanged.
            holder.setImage(R.id.doc_list_image, model.getImg() + "?x-oss-process=image/resize,w_130,m_lfit");
            name = model.getName();
            // Files in this row are dated by add time, while folders go through formatDate(model).
            date = formatDate(model.getAddTime());
            size = model.getWidth() + "x" + model.getHeight() + "mm";
            holder.getView(R.id.doc_list_size).setVisibility(View.VISIBLE);
            holder.setText(R.id.doc_list_size, size);
        }
        holder.setText(R.id.doc_list_name, name);
        holder.setText(R.id.doc_list_date, date);
        // A null date from formatDate hides the date text.
        holder.getView(R.id.doc_list_date).setVisibility(date != null ? View.VISIBLE : View.GONE);
        holder.setChecked(R.id.doc_list_cb, model.isLocalSelected());

        // The shown name and date are kept on the model so the more-click listener, which gets the
        // model from the button tag, can reuse them.
        model.setLocalMoreName(name);
        model.setLocalFormatDate(date);
        // moreView was reassigned above, so the tag and listener go on the more button, not the
        // checkbox.
        moreView.setTag(model);
        moreView.setOnClickListener(moreClickListener);

        return listRootView;
    }

    /**
     * Grid form of the doc entry: the date is computed and stored on the model but not shown, and
     * the image is loaded without a resize query.
     */
    private View renderDocGrid(BaseViewHolder holder, DocCloudModel model, boolean isEditMode) {
        View gridRootView = holder.getView(R.id.root_doc_grid);
        String name = "";
        String date = null;
        String size = "";

        // Hides the list root in case this holder was last bound in list style.
        holder.getView(R.id.root_doc_list).setVisibility(View.GONE);

        holder.getView(R.id.doc_grid_cb).setVisibility((isShowDirSelect && model.isDir() || model.isFile()) && isEditMode ? View.VISIBLE : View.GONE);

        View moreButton = holder.getView(R.id.doc_grid_more);
        moreButton.setVisibility(isShowMore && !isEditMode && moreClickListener != null ? View.VISIBLE : View.GONE);

        if (model.isDir()) {
            holder.getView(R.id.doc_grid_image_container).setBackgroundResource(0);
            ((ImageView) holder.getView(R.id.doc_grid_image)).setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.setImage(R.id.doc_grid_image, R.drawable.ic_doc_fold2);
            name = model.getFolderName();
            date = formatDate(model);
        } else {
            holder.getView(R.id.doc_grid_image_container).setBackgroundResource(R.drawable.bg_rounded_dp12_gray_f1);
            ((ImageView) holder.getView(R.id.doc_grid_image)).setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.setImage(R.id.doc_grid_image, model.getImg());
            name = model.getName();
            size = model.getWidth() + "x" + model.getHeight() + "mm";
            date = formatDate(model.getAddTime());
        }
        holder.setText(R.id.doc_grid_name, name);
        holder.setChecked(R.id.doc_grid_cb, model.isLocalSelected());
        holder.setText(R.id.doc_grid_size, size);
        model.setLocalMoreName(name);
        model.setLocalFormatDate(date);
        // The model is the button's tag, so the shared listener can tell which item was tapped.
        moreButton.setTag(model);
        moreButton.setOnClickListener(moreClickListener);
        return gridRootView;
    }

    /**
     * Unlike the doc row, files here use a fixed spreadsheet icon, getFileName and
     * formatDate(model), and the icon container's background is cleared in both branches.
     */
    private View renderExcelList(BaseViewHolder holder, DocCloudModel model, boolean isEditMode) {
        View listRootView = holder.getView(R.id.root_excel_list);
        holder.setVisibility(R.id.root_excel_grid, View.GONE);

        String fileName = "";
        String fileDate = null;
        String fileSize = "";

        holder.getView(R.id.excel_list_cb).setVisibility((isShowDirSelect && model.isDir() || model.isFile()) && isEditMode ? View.VISIBLE : View.GONE);

        View moreButton = holder.getView(R.id.excel_list_more);
        moreButton.setVisibility(isShowMore && !isEditMode && moreClickListener != null ? View.VISIBLE : View.GONE);

        if (model.isDir()) {
            holder.getView(R.id.excel_list_image_container).setBackgroundResource(0);
            holder.setImage(R.id.excel_list_image, R.drawable.ic_doc_fold);
            fileName = model.getFolderName();
            fileDate = formatDate(model);
            holder.getView(R.id.excel_list_size).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.excel_list_image_container).setBackgroundResource(0);
            holder.setImage(R.id.excel_list_image, R.drawable.ic_doc_xls);
            fileName = model.getFileName();
            fileSize = model.getWidth() + "x" + model.getHeight() + "mm";
            fileDate = formatDate(model);
            holder.setText(R.id.excel_list_size, fileSize);
            holder.getView(R.id.excel_list_size).setVisibility(View.VISIBLE);
        }
        holder.setText(R.id.excel_list_name, fileName);
        holder.setText(R.id.excel_list_date, fileDate);
        // A null date hides the date text, as in the doc row.
        holder.getView(R.id.excel_list_date).setVisibility(fileDate != null ? View.VISIBLE : View.GONE);
        holder.setChecked(R.id.excel_list_cb, model.isLocalSelected());

        model.setLocalMoreName(fileName);
        model.setLocalFormatDate(fileDate);
        moreButton.setTag(model);
        moreButton.setOnClickListener(moreClickListener);
        return listRootView;
    }


    /**
     * Spreadsheet grid cell with name, icon and checkbox only; no size or date text is set, though
     * the date is still stored on the model.
     */
    private View renderExcelGrid(BaseViewHolder holder, DocCloudModel model, boolean isEditMode) {
        View gridRootView = holder.getView(R.id.root_excel_grid);
        holder.getView(R.id.root_excel_list).setVisibility(View.GONE);

        String fileName = null;
        String fileDate = null;

        holder.getView(R.id.excel_grid_cb).setVisibility((isShowDirSelect && model.isDir() || model.isFile()) && isEditMode ? View.VISIBLE : View.GONE);

        View moreButton = holder.getView(R.id.excel_grid_more);
        moreButton.setVisibility(isShowMore && !isEditMode && moreClickListener != null ? View.VISIBLE : View.GONE);

        if (model.isDir()) {
            holder.getView(R.id.excel_grid_image_container).setBackgroundResource(0);
            ((ImageView) holder.getView(R.id.excel_grid_image)).setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.setImage(R.id.excel_grid_image, R.drawable.ic_doc_fold2);
            fileName = model.getFolderName();
            fileDate = formatDate(model);
        } else {
            holder.getView(R.id.excel_grid_image_container).setBackgroundResource(R.drawable.bg_rounded_dp12_gray_f1);
            ((ImageView) holder.getView(R.id.excel_grid_image)).setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.setImage(R.id.excel_grid_image, R.drawable.ic_doc_xls);
            fileName = model.getFileName();
            // Both branches date the entry through formatDate(model), preferring update time over
            // create time.
            fileDate = formatDate(model);
        }
        holder.setText(R.id.excel_grid_name, fileName);
        holder.setChecked(R.id.excel_grid_cb, model.isLocalSelected());
        model.setLocalMoreName(fileName);
        model.setLocalFormatDate(fileDate);

        moreButton.setTag(model);
        moreButton.setOnClickListener(moreClickListener);
        return gridRootView;
    }


    /**
     * PDF list row, filled the same way as the spreadsheet row but with the PDF icon.
     */
    private View renderPDFList(BaseViewHolder holder, DocCloudModel model, boolean isEditMode) {
        View listRootView = holder.getView(R.id.root_pdf_list);
        holder.setVisibility(R.id.root_pdf_grid, View.GONE);
        String fileName = "";
        String fileDate = null;
        String fileSize = "";

        holder.getView(R.id.pdf_list_cb).setVisibility((isShowDirSelect && model.isDir() || model.isFile()) && isEditMode ? View.VISIBLE : View.GONE);

        View moreButton = holder.getView(R.id.pdf_list_more);
        moreButton.setVisibility(isShowMore && !isEditMode && moreClickListener != null ? View.VISIBLE : View.GONE);

        if (model.isDir()) {
            holder.getView(R.id.pdf_list_image_container).setBackgroundResource(0);
            holder.setImage(R.id.pdf_list_image, R.drawable.ic_doc_fold);
            fileName = model.getFolderName();
            fileDate = formatDate(model);
            holder.getView(R.id.pdf_list_size).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.pdf_list_image_container).setBackgroundResource(0);
            holder.setImage(R.id.pdf_list_image, R.drawable.ic_doc_pdf);
            fileName = model.getFileName();
            fileSize = model.getWidth() + "x" + model.getHeight() + "mm";
            fileDate = formatDate(model);
            holder.setText(R.id.pdf_list_size, fileSize);
            holder.getView(R.id.pdf_list_size).setVisibility(View.VISIBLE);
        }
        holder.setText(R.id.pdf_list_name, fileName);
        holder.setText(R.id.pdf_list_date, fileDate);
        holder.getView(R.id.pdf_list_date).setVisibility(fileDate != null ? View.VISIBLE : View.GONE);
        holder.setChecked(R.id.pdf_list_cb, model.isLocalSelected());
        model.setLocalMoreName(fileName);
        model.setLocalFormatDate(fileDate);
        moreButton.setTag(model);
        moreButton.setOnClickListener(moreClickListener);
        return listRootView;
    }

    /**
     * PDF grid cell with name, icon and checkbox; the date is only stored on the model.
     */
    private View renderPDFGrid(BaseViewHolder holder, DocCloudModel model, boolean isEditMode) {
        View gridRootView = holder.getView(R.id.root_pdf_grid);
        holder.getView(R.id.root_pdf_list).setVisibility(View.GONE);
        String fileName = "";
        String fileDate = null;

        holder.getView(R.id.pdf_grid_cb).setVisibility((isShowDirSelect && model.isDir() || model.isFile()) && isEditMode ? View.VISIBLE : View.GONE);

        // Visibility, tag and listener go on the parent of the more view here, so the listener
        // receives that parent and reads the model from its tag.
        View moreButton = (View) holder.getView(R.id.pdf_grid_more).getParent();
        moreButton.setVisibility(isShowMore && !isEditMode && moreClickListener != null ? View.VISIBLE : View.GONE);

        if (model.isDir()) {
            holder.getView(R.id.pdf_grid_image_container).setBackgroundResource(0);
            ((ImageView) holder.getView(R.id.pdf_grid_image)).setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.setImage(R.id.pdf_grid_image, R.drawable.ic_doc_fold2);
            fileName = model.getFolderName();
            fileDate = formatDate(model);
        } else {
            holder.getView(R.id.pdf_grid_image_container).setBackgroundResource(R.drawable.bg_rounded_dp12_gray_f1);
            ((ImageView) holder.getView(R.id.pdf_grid_image)).setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.setImage(R.id.pdf_grid_image, R.drawable.ic_doc_pdf);
            fileName = model.getFileName();
            fileDate = formatDate(model);
        }
        holder.setText(R.id.pdf_grid_name, fileName);
        holder.setChecked(R.id.pdf_grid_cb, model.isLocalSelected());
        model.setLocalMoreName(fileName);
        model.setLocalFormatDate(fileDate);
        moreButton.setTag(model);
        moreButton.setOnClickListener(moreClickListener);
        return gridRootView;
    }


    /**
     * Files show the full image from getOssFileUrl with no resize query, on the rounded
     * background, plus size and date like the other list rows.
     */
    private View renderImageList(BaseViewHolder holder, DocCloudModel model, boolean isEditMode) {
        View listRootView = holder.getView(R.id.root_image_list);
        holder.setVisibility(R.id.root_image_grid, View.GONE);
        String fileName = "";
        String fileDate = null;
        String fileSize = "";

        holder.getView(R.id.image_list_cb).setVisibility((isShowDirSelect && model.isDir() || model.isFile()) && isEditMode ? View.VISIBLE : View.GONE);

        View moreButton = holder.getView(R.id.image_list_more);
        moreButton.setVisibility(isShowMore && !isEditMode && moreClickListener != null ? View.VISIBLE : View.GONE);

        if (model.isDir()) {
            holder.getView(R.id.image_list_image_container).setBackgroundResource(0);
            holder.setImage(R.id.image_list_image, R.drawable.ic_doc_fold);
            fileName = model.getFolderName();
            fileDate = formatDate(model);
            holder.getView(R.id.image_list_size).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.image_list_image_container).setBackgroundResource(R.drawable.bg_rounded_dp12_gray_f1);
            holder.setImage(R.id.image_list_image, model.getOssFileUrl());
            fileName = model.getFileName();
            fileSize = model.getWidth() + "x" + model.getHeight() + "mm";
            fileDate = formatDate(model);
            holder.setText(R.id.image_list_size, fileSize);
            holder.getView(R.id.image_list_size).setVisibility(View.VISIBLE);
        }
        holder.setText(R.id.image_list_name, fileName);
        holder.setText(R.id.image_list_date, fileDate);
        holder.getView(R.id.image_list_date).setVisibility(fileDate != null ? View.VISIBLE : View.GONE);
        holder.setChecked(R.id.image_list_cb, model.isLocalSelected());
        model.setLocalMoreName(fileName);
        model.setLocalFormatDate(fileDate);
        moreButton.setTag(model);
        moreButton.setOnClickListener(moreClickListener);
        return listRootView;
    }


    /**
     * Image grid cell: same image source as the image list row, but without date or size text.
     */
    private View renderImageGrid(BaseViewHolder holder, DocCloudModel model, boolean isEditMode) {
        View gridRootView = holder.getView(R.id.root_image_grid);
        holder.getView(R.id.root_image_list).setVisibility(View.GONE);
        String fileName = "";
        String fileDate = null;


        holder.getView(R.id.image_grid_cb).setVisibility((isShowDirSelect && model.isDir() || model.isFile()) && isEditMode ? View.VISIBLE : View.GONE);

        View moreButton = holder.getView(R.id.image_grid_more);
        moreButton.setVisibility(isShowMore && !isEditMode && moreClickListener != null ? View.VISIBLE : View.GONE);

        if (model.isDir()) {
            holder.getView(R.id.image_grid_image_container).setBackgroundResource(0);
            ((ImageView) holder.getView(R.id.image_grid_image)).setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.setImage(R.id.image_grid_image, R.drawable.ic_doc_fold2);
            fileName = model.getFolderName();
            fileDate = formatDate(model);
        } else {
            holder.getView(R.id.image_grid_image_container).setBackgroundResource(R.drawable.bg_rounded_dp12_gray_f1);
            ((ImageView) holder.getView(R.id.image_grid_image)).setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.setImage(R.id.image_grid_image, model.getOssFileUrl());
            fileName = model.getFileName();
            fileDate = formatDate(model);
        }
        holder.setText(R.id.image_grid_name, fileName);
        holder.setChecked(R.id.image_grid_cb, model.isLocalSelected());
        model.setLocalMoreName(fileName);
        model.setLocalFormatDate(fileDate);
        moreButton.setTag(model);
        moreButton.setOnClickListener(moreClickListener);
        return gridRootView;
    }


    /**
     * Shared by every more button; while null, every more button is hidden when its item binds.
     */
    private View.OnClickListener moreClickListener;

    /**
     * Set before items bind, or rebind them afterwards, because more-button visibility is decided
     * during binding.
     */
    public void setMoreClickListener(View.OnClickListener listener) {
        this.moreClickListener = listener;
    }


}
