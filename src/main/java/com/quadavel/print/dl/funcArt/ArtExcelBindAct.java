/*
 * Lets the user choose which Excel-based print pages to print and how many copies of each, editing
 * the ArtPrintPage objects returned by App in place. afterCreate reads the workbook and the page
 * list from App, builds a header from the first row and fills ExcelRowAdapter from the same page
 * list. Row checkboxes post RxExcelBindCheckChangedEvent on RxBusHelper. The subscription here
 * updates the page and keeps the select-all box in step without running its listener again. Copy
 * counts come either from the plus and minus buttons or from a chosen column, and both paths clamp
 * them to 1..99.
 */
package com.quadavel.print.dl.funcArt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.hjq.toast.ToastUtils;
import com.quadavel.print.dl.App;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.base.AnimationListenerIMPL;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.print.dl.funcArt.pojo.ArtPrintPage;
import com.quadavel.print.dl.util.StringParseUtil;
import com.quadavel.print.dl.widget.recycler.CustomDividerItemDecoration;
import com.quadavel.universal.excel.ExcelUtil;
import com.quadavel.universal.util.CollectionUtil;
import com.quadavel.universal.util.DensityUtil;
import com.quadavel.universal.util.RxBusHelper;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseRecyclerViewAdapter;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ArtExcelBindAct extends BaseActivity {

    /**
     * Shows the header text of currCountColumnIndex. Tapping it opens the column picker, but only
     * while countFromField is checked.
     */
    @BindView(R.id.excel_bind_count_from_field_select)
    TextView countFieldSelect;
    /**
     * When checked, each page's copy count is read from the current column. When unchecked, each
     * page is reset to one copy.
     */
    @BindView(R.id.excel_bind_count_from_field)
    CheckBox countFromField;

    @BindView(R.id.excel_bind_search_input)
    EditText searchInput;
    /**
     * Code that sets this box detaches its listener first, so only user taps rewrite every page's
     * selection.
     */
    @BindView(R.id.excel_bind_select_all)
    CheckBox selectAll;

    /**
     * Holds one bold TextView per first-row cell, built by setupColumnHeader.
     */
    @BindView(R.id.excel_bind_header_group)
    LinearLayout nameRowGroup;
    @BindView(R.id.excel_bind_row_recycler)
    RecyclerView rowRecycler;

    /**
     * Filled from App.getPrintExcelPage(). The event handler indexes excelPages with this
     * adapter's positions, so both must keep the same order.
     */
    ExcelRowAdapter rowAdapter;

    /**
     * Kept in a field so the event handler can detach it with setOnCheckedChangeListener(null) and
     * reattach it after a programmatic setChecked.
     */
    CompoundButton.OnCheckedChangeListener selectAllListener;

    /**
     * Column used for the copy count when it is taken from a field. It starts at column 0, or at
     * the column the pages are already bound to, and then changes through the field picker.
     */
    int currCountColumnIndex = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.act_art_excel_bind;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        ExcelUtil excel = App.getInstance().getExcel();
        List<ArtPrintPage> excelPages = App.getInstance().getPrintExcelPage();
        // Without a workbook or at least one page there is nothing to bind, so the screen ends at
        // once with RESULT_CANCELED. Later code relies on excel being non-null and on
        // excelPages.get(0).
        if (excel == null || CollectionUtil.isNullOrEmpty(excelPages)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // Restores the select-all state passed in by the caller. No listener is attached yet, so
        // this does not rewrite any page selection.
        selectAll.setChecked(getIntent().getBooleanExtra("EDIT.EXTRA_EXCEL_ALL", false));

        // 入场动画
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 1);
        // An alpha of 1 to 1 changes nothing visible. The 400 ms animation only delays setting the
        // translucent background until it ends.
        alphaAnimation.setDuration(400);
        alphaAnimation.setAnimationListener(new AnimationListenerIMPL() {
            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.content).setBackgroundColor(getColor(com.quadavel.universal.R.color.translucent_p30));
            }
        });
        findViewById(android.R.id.content).startAnimation(alphaAnimation);

        // 当前页选中状态改变
        mD.add(
                RxBusHelper.get().toObservable(RxExcelBindCheckChangedEvent.class)
                        .subscribe(event -> {
                            // event.position is the adapter position of the row. It matches
                            // excelPages only because the adapter was filled from the same App
                            // list.
                            excelPages.get(event.position).setLocalSelected(event.isChecked);

                            // A newly checked row can complete the set, so every page is scanned.
                            // For example, with three pages of which two were already selected,
                            // checking the third leaves isAllChecked true.
                            if (event.isChecked) {
                                boolean isAllChecked = true;
                                for (int i = 0; i < excelPages.size(); i++) {
                                    if (!excelPages.get(i).isLocalSelected()) {
                                        isAllChecked = false;
                                    }
                                }

                                // 当前页选中，如果所有页都选，一键全选也选中
                                if (isAllChecked) {
                                    // The listener is removed around setChecked(true) so that it
                                    // does not run over every page again and call
                                    // notifyDataSetChanged.
                                    selectAll.setOnCheckedChangeListener(null);
                                    selectAll.setChecked(true);
                                    selectAll.setOnCheckedChangeListener(selectAllListener);
                                } else {
                                    // 如果有页未选，更新当前页
                                    rowAdapter.notifyItemChanged(event.position);
                                }
                            } else {
                                // 当前页不选，一键全选取消，更新当前页
                                selectAll.setOnCheckedChangeListener(null);
                                // Unchecking any row clears select-all both on the box and in the
                                // adapter flag, because renderItemView shows a row as checked
                                // whenever that flag is true.
                                selectAll.setChecked(false);
                                rowAdapter.setSelectAll(false);
                                rowAdapter.notifyItemChanged(event.position);
                                selectAll.setOnCheckedChangeListener(selectAllListener);
                            }
                        })
        );

        // 全选
        selectAllListener = (v2, isChecked) -> {
            for (int i = 0; i < excelPages.size(); i++) {
                excelPages.get(i).setLocalSelected(isChecked);
            }
            rowAdapter.notifyDataSetChanged();
        };

        // 数量字段选择
        countFromField.setOnCheckedChangeListener((v2, isChecked) -> {
            // Each toggle recomputes every page's count. Unchecked resets it to 1. Checked reads
            // the cell at the page's order and at currCountColumnIndex.
            showLoading();

            for (int i = 0; i < rowAdapter.getData().size(); i++) {
                ArtPrintPage page = rowAdapter.getData().get(i);
                page.setCountFromColumnIndex(isChecked ? currCountColumnIndex : null);
                if (page.getCountFromColumnIndex() == null) {
                    page.setEditCount(1);
                } else {
                    // readInt gets 1 as its fallback, and the result is then clamped to 1..99. For
                    // example, a cell holding 150 gives 99 and a cell holding 0 gives 1.
                    page.setEditCount(StringParseUtil.readInt(excel.fetchData(page.getOrder(), page.getCountFromColumnIndex()), 1));
                    page.setEditCount(Math.max(1, Math.min(99, page.getEditCount())));
                }
            }
            rowAdapter.notifyDataSetChanged();

            dismissLoading();
        });
        selectAll.setOnCheckedChangeListener(selectAllListener);

        // 搜索框
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            // These editor actions only show a toast and consume the action; no search is run.
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
                    || actionId == EditorInfo.IME_ACTION_NEXT
                    || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_SEND) {
                ToastUtils.show("即将开放");
                return true;
            }
            return false;
        });

        // Excel列创建
        List<String> rowContentArray = excel.fetchFirstRowList();

        // 已绑定数量字段时显示该字段，否则显示当前默认列
        Integer countFromColumnIndex = excelPages.get(0).getCountFromColumnIndex();
        // Only the first page's bound column decides which header the field label shows.
        if (countFromColumnIndex == null) {
            countFieldSelect.setText(rowContentArray.get(currCountColumnIndex));
        } else {
            // A saved binding also becomes the current column, so the picker and later toggles
            // use the column that is shown.
            countFieldSelect.setText(rowContentArray.get(currCountColumnIndex = countFromColumnIndex));
        }

        // Header cells follow first-row order, so header cell i lines up with cell i in each row
        // that renderItemView builds.
        setupColumnHeader(rowContentArray);
        // Excel列绑定编辑
        rowAdapter = new ExcelRowAdapter();
        rowAdapter.replace(App.getInstance().getPrintExcelPage());

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayout.VERTICAL);
        rowRecycler.setLayoutManager(layoutManager);
        rowRecycler.setAdapter(rowAdapter);
    }

    /**
     * Click handler for the five views wired in ArtExcelBindAct_ViewBinding, dispatched on view
     * id.
     */
    @Override
    @OnClick({R.id.excel_bind_enter, R.id.iv_close, R.id.excel_bind_count_from_field_select, R.id.excel_bind_count_from_field2, R.id.excel_bind_search_scan})
    public void onViewClick(View view) {
        int id = view.getId();
        if (id == R.id.excel_bind_search_scan) {
            ToastUtils.show("即将开放");
        } else if (id == R.id.excel_bind_count_from_field2) {
            // performClick toggles the checkbox, so this second view also runs the count listener.
            countFromField.performClick();
        } else if (id == R.id.excel_bind_count_from_field_select) {
            ExcelUtil excel = App.getInstance().getExcel();
            List<String> rowContentArray = excel.fetchFirstRowList();
            // The picker opens only while counts come from a field.
            if (!countFromField.isChecked()) {
                return;
            }

            // model.getType() holds the column index that showParamPop stored for the chosen item.
            // Picking a header therefore sets currCountColumnIndex and recounts every page from
            // that column, with the same 1..99 clamp as the toggle listener.
            showParamPop(this, rowContentArray.get(currCountColumnIndex), rowContentArray, (view1, position, model) -> {
                countFieldSelect.setText(rowContentArray.get(currCountColumnIndex = model.getType()));

                if (countFromField.isChecked()) {
                    for (int i = 0; i < rowAdapter.getData().size(); i++) {
                        ArtPrintPage page = rowAdapter.getData().get(i);
                        page.setCountFromColumnIndex(currCountColumnIndex);
                        page.setEditCount(StringParseUtil.readInt(excel.fetchData(page.getOrder(), page.getCountFromColumnIndex()), 1));
                        page.setEditCount(Math.max(1, Math.min(99, page.getEditCount())));
                    }
                    rowAdapter.notifyDataSetChanged();
                }
            });

        } else if (id == R.id.excel_bind_enter) {
            // Selections and counts were already written to the App pages, so only the select-all
            // flag goes back in the result.
            setResult(RESULT_OK, new Intent().putExtra("EDIT.EXTRA_EXCEL_ALL", selectAll.isChecked()));
            finish();
        } else if (id == R.id.iv_close) {
            setResult(RESULT_CANCELED);
            finishUI();
        }
    }

    /**
     * Posted on RxBusHelper by each row checkbox, carrying the row's adapter position and its new
     * checked state.
     */
    static class RxExcelBindCheckChangedEvent {
        int position;
        boolean isChecked;

        public RxExcelBindCheckChangedEvent(int position, boolean isChecked) {
            this.position = position;
            this.isChecked = isChecked;
        }
    }

    /**
     * Builds a bottom sheet that lists the non-empty headers. Each item keeps its own column
     * index, so skipping an empty header does not shift the others. For example, headers [Name,
     * "", Qty] give Name with index 0 and Qty with index 2. The item whose text equals clickName
     * gets true as its third argument.
     */
    private void showParamPop(Context context, Object clickName, List<String> data, BaseRecyclerViewAdapter.OnItemClickListener<ArtEditPanel.ParamModel> onItemClickListener) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context, R.style.BottomSheetDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.pop_art_content, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RecyclerView paramRecycler = view.findViewById(R.id.pop_dialog_recycler);
        ArtEditPanel.ParamAdapter layoutAndColumnAdapter = new ArtEditPanel.ParamAdapter("EXCEL");
        List<ArtEditPanel.ParamModel> list = new ArrayList<>();
        ((TextView) view.findViewById(R.id.pop_dialog_title)).setText(context.getString(R.string.art_panel_header_excel));

        for (int i = 0; i < data.size(); i++) {
            String clickItem = data.get(i);
            if (!TextUtils.isEmpty(clickItem)) {
                list.add(new ArtEditPanel.ParamModel(clickItem, i, clickItem.equals(clickName.toString())));
            }
        }
        // With more than five items the list is fixed at 300dp, so the sheet scrolls instead of
        // growing.
        if (CollectionUtil.getSize(list) > 5) {
            ViewGroup.LayoutParams layoutParams = paramRecycler.getLayoutParams();
            layoutParams.height = DensityUtil.dp2px(context, 300);
            paramRecycler.setLayoutParams(layoutParams);
        }
        layoutAndColumnAdapter.replace(list);
        // A click on any item goes to the caller's listener when one is given, and then the sheet
        // closes.
        layoutAndColumnAdapter.setOnItemClickListener((view1, position, model) -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(view1, position, model);
            }
            bottomSheetDialog.dismiss();
        });
        paramRecycler.setLayoutManager(new LinearLayoutManager(context));
        paramRecycler.setAdapter(layoutAndColumnAdapter);
        paramRecycler.addItemDecoration(new CustomDividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        view.findViewById(R.id.cancel).setOnClickListener(v2 -> bottomSheetDialog.dismiss());
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();
    }


    private void setupColumnHeader(List<String> columns) {
        // Old header views are cleared first so repeated calls don't stack duplicates.
        nameRowGroup.removeAllViews();
        for (int i = 0; i < columns.size(); i++) {
            String column = columns.get(i);
            TextView textView = (TextView) getLayoutInflater().inflate(R.layout.item_excel_bind_column_bold, nameRowGroup, false);
            textView.setText(column);
            nameRowGroup.addView(textView);
        }
    }

    /**
     * Renders one page per row: its order number, a selection checkbox, a copy stepper and the
     * page's Excel cells.
     */
    static class ExcelRowAdapter extends BaseRecyclerViewAdapter<ArtPrintPage> {

        /**
         * When true, rows render as checked whatever each page's own flag says. This screen only
         * ever sets it to false.
         */
        boolean selectAll;

        public boolean isSelectAll() {
            return selectAll;
        }

        public void setSelectAll(boolean selectAll) {
            this.selectAll = selectAll;
        }

        @Override
        public int getItemLayoutRes(int viewType) {
            return R.layout.item_print_preview_excel_row;
        }

        @Override
        public void renderItemView(BaseViewHolder holder, int position, ArtPrintPage model) {
            // Plus and minus share this listener. The new count is clamped to 1..99, and the
            // sibling views under the same parent are updated directly before the item is redrawn.
            // For example, at 99 a plus tap keeps 99 and plus stays disabled.
            View.OnClickListener onClickListener = v1 -> {
                boolean isPlus = R.id.item_print_preview_row_plus == v1.getId();
                int count = isPlus ? model.getEditCount() + 1 : model.getEditCount() - 1;
                count = Math.min(Math.max(count, 1), 99);
                model.setEditCount(count);
                ((View) v1.getParent()).findViewById(R.id.item_print_preview_row_reduce).setEnabled(count > 1);
                ((TextView) ((View) v1.getParent()).findViewById(R.id.item_print_preview_row_count)).setText(String.valueOf(count));
                ((View) v1.getParent()).findViewById(R.id.item_print_preview_row_plus).setEnabled(count < 99);

                // The position is read at click time rather than captured at bind time, so it
                // follows the row if it moves.
                notifyItemChanged(getAdapterPosition(holder.getBindingAdapterPosition()));
            };

            holder.setText(R.id.item_print_preview_row_order, String.valueOf(model.getOrder()));
            // The old listener is removed before setChecked so that binding a recycled row does
            // not post a change event.
            holder.setOnCheckedChangeListener(R.id.item_print_preview_row_select, null);
            holder.setChecked(R.id.item_print_preview_row_select, selectAll || model.isLocalSelected());
            holder.setOnCheckedChangeListener(R.id.item_print_preview_row_select, (v1, isChecked) -> RxBusHelper.get().post(new RxExcelBindCheckChangedEvent(getAdapterPosition(holder.getBindingAdapterPosition()), isChecked)));
            holder.setText(R.id.item_print_preview_row_count, String.valueOf(model.getEditCount()));
            holder.setOnClickListener(R.id.item_print_preview_row_reduce, onClickListener);
            holder.getView(R.id.item_print_preview_row_reduce).setEnabled(model.getEditCount() > 1);
            holder.setOnClickListener(R.id.item_print_preview_row_plus, onClickListener);
            holder.getView(R.id.item_print_preview_row_plus).setEnabled(model.getEditCount() < 99);
            ViewGroup rowGroup = (ViewGroup) holder.getView(R.id.item_print_preview_row_group);
            rowGroup.removeAllViews();
            // One cell per value in this page's row, using the same layout as the header cells.
            for (int i = 0; i < model.getExcelRow().size(); i++) {
                String column = model.getExcelRow().get(i);
                TextView columnText = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_excel_bind_column_bold, rowGroup, false);
                columnText.setText(column);
                rowGroup.addView(columnText);
            }
        }
    }
}
