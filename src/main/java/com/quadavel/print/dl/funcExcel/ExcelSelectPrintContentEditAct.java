/*
 * Shows a screen that lists four fixed print-content rows, each of which the user can tick or
 * untick. setupRenderFinishListener builds a VarAdapter from getList and attaches it to funcRv
 * with a vertical layout and a spacing divider. VarAdapter draws each PrintLabelContentModel from
 * its flags. A tap on a row flips that row's check flag in printContentList, looked up by adapter
 * position, and then redraws every row. The matching binding class wires the outside area and the
 * confirm button to onViewClick.
 */
package com.quadavel.print.dl.funcExcel;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.hjq.toast.ToastUtils;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.print.dl.pojo.PrintLabelContentModel;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseRecyclerViewAdapter;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ExcelSelectPrintContentEditAct extends BaseActivity {
    
    /**
     * Holds the row models: getList clears and refills it, and the row click handler looks up
     * entries by adapter position, so its order must match the order handed to replace.
     */
    ArrayList<PrintLabelContentModel> printContentList = new ArrayList<>();
    
    @BindView(R.id.func_rv)
    RecyclerView funcRv;
    VarAdapter varAdapter;
    @Override
    protected boolean setupRenderFinishListener() {
        // The adapter gets its rows before it is attached, so the first layout pass already has
        // all four entries.
        varAdapter = new VarAdapter();
        varAdapter.replace(getList());
        funcRv.setLayoutManager(new LinearLayoutManager(mAct));
        funcRv.setAdapter(varAdapter);
        final DividerItemDecoration divider = new DividerItemDecoration(mAct, DividerItemDecoration.VERTICAL);
        // requireNonNull makes a missing divider drawable fail right here rather than passing null
        // into the decoration.
        divider.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(mAct, R.drawable.divider_space_dp10)));
        funcRv.addItemDecoration(divider);
        return super.setupRenderFinishListener();
    }
    
    /**
     * Clears the list before adding, so a second call yields the same four rows, not eight. The
     * flags set here drive the row look: check picks the icon, association shows the image, and
     * border shows the variable selector. Only the first row has a variable name. The second row
     * has border on with a null name, so its selector shows empty text.
     */
    private List<PrintLabelContentModel> getList() {
        printContentList.clear();
        PrintLabelContentModel model1 = new PrintLabelContentModel();
        model1.setCheck(false);
        model1.setName("商品条码");
        model1.setAssociation(true);
        model1.setBorder(true);
        model1.setVariableName("条码");
        printContentList.add(model1);
        PrintLabelContentModel model2 = new PrintLabelContentModel();
        model2.setCheck(true);
        model2.setName("我司内部条码");
        model2.setAssociation(true);
        model2.setBorder(true);
        model2.setVariableName(null);
        printContentList.add(model2);
        PrintLabelContentModel model3 = new PrintLabelContentModel();
        model3.setCheck(true);
        model3.setName("执行标准");
        model3.setAssociation(false);
        model3.setBorder(false);
        model3.setVariableName(null);
        printContentList.add(model3);
        PrintLabelContentModel model4 = new PrintLabelContentModel();
        model4.setCheck(false);
        model4.setName("订单数");
        model4.setAssociation(false);
        model4.setBorder(false);
        model4.setVariableName(null);
        printContentList.add(model4);
        return printContentList;
    }
    
    @OnClick({R.id.view_outside, R.id.confirm})
    @Override
    public void onViewClick(View view) {
        // Dispatches on view id; both ids arrive through the binding's debounced listeners.
        switch (view.getId()) {
            case R.id.view_outside:
                finishUI();
                break;
            case R.id.confirm:
                // Confirm only shows a toast; unlike the outside tap, it leaves the screen open.
                ToastUtils.show("点击确定并保存");
                break;
            default: break;
        }
    }
    
    
    @Override
    protected void afterCreate(Bundle savedInstanceState) {
    
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.act_excel_select_print_content_edit;
    }
    
    /**
     * Binds one PrintLabelContentModel per row of item_label_print_content_list and reads and
     * writes the enclosing activity's printContentList.
     */
    private class VarAdapter extends BaseRecyclerViewAdapter<PrintLabelContentModel> {
        @Override
        public void renderItemView(BaseViewHolder holder, final int position, final PrintLabelContentModel model) {
            LinearLayout llItem = holder.getView(R.id.ll_item);
            ImageView ivCheck = holder.getView(R.id.iv_check);
            TextView tvName = holder.getView(R.id.tv_name);
            ImageView image =holder.getView(R.id.image);
            LinearLayout llSelect = holder.getView(R.id.ll_select);
            TextView tvAssociatedVariablesName = holder.getView(R.id.tv_associated_variables_name);
            tvName.setText(model.getName());
            if (model.isCheck()) {
                ivCheck.setImageResource(R.drawable.ic_round_checked);
            } else {
                ivCheck.setImageResource(R.drawable.ic_round_check);
            }
            // INVISIBLE keeps the image's space in the row, so the name's position does not shift
            // between rows with and without it.
            if (model.isAssociation()) {
                image.setVisibility(View.VISIBLE);
            } else {
                image.setVisibility(View.INVISIBLE);
            }
            if (model.isBorder()) {
                llSelect.setVisibility(View.VISIBLE);
                // The variable name is set only in this branch; when border is false, a reused row
                // keeps its old text but the selector is hidden.
                tvAssociatedVariablesName.setText(model.getVariableName());
            } else {
                llSelect.setVisibility(View.INVISIBLE);
            }
            llItem.setOnClickListener(v -> {
                ToastUtils.show(String.format("点击 %s", model.getName()));
                // Flips the stored flag from the model's current value. For example, row 0 starts
                // unchecked, so the first tap sets it to true and the redraw shows
                // ic_round_checked; a second tap sets it back to false.
                printContentList.get(position).setCheck(!model.isCheck());
                // Rebinds every row, which re-reads the flags and attaches fresh listeners with
                // the current position.
                notifyDataSetChanged();
            });
            
            llSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.show("点击选择框");
                }
            });
        }
        
        @Override
        public int getItemLayoutRes(int viewType) {
            return R.layout.item_label_print_content_list;
        }
    }
}
