/*
 * Shows a screen with a collapsible list of five fixed variable names. setupRenderFinishListener
 * fills a RecentAdapter from getList and attaches it with a vertical layout and a spacing divider.
 * Tapping the image toggles the list between shown and hidden and swaps the arrow icon, with
 * isExpand holding the current state. Tapping outside closes the screen, and confirm shows a toast
 * and then closes it. Row and remove taps only show toasts and leave the data unchanged.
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
import com.quadavel.print.dl.pojo.ExcelVarModel;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseRecyclerViewAdapter;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ExcelSelectPrintContentVariableSetAct extends BaseActivity {
    
    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.func_rv)
    RecyclerView funcRv;
    
    RecentAdapter recentAdapter;
    /**
     * Holds the rows passed to the adapter; getList adds to it without clearing it first.
     */
    ArrayList<ExcelVarModel> vsList = new ArrayList<>();
    /**
     * Starts false and is flipped on each image tap; only onViewClick reads or writes it.
     */
    private boolean isExpand;
    @Override
    protected boolean setupRenderFinishListener() {
        // The adapter is filled before being attached, so the first layout already holds the five
        // names.
        recentAdapter = new RecentAdapter();
        recentAdapter.replace(getList());
        funcRv.setLayoutManager(new LinearLayoutManager(mAct));
        funcRv.setAdapter(recentAdapter);
        final DividerItemDecoration divider = new DividerItemDecoration(mAct, DividerItemDecoration.VERTICAL);
        divider.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(mAct, R.drawable.divider_space_dp10)));
        funcRv.addItemDecoration(divider);
        return super.setupRenderFinishListener();
    }
    
    private List<ExcelVarModel> getList() {
        ExcelVarModel model = new ExcelVarModel();
        model.setName("品名");
        vsList.add(model);
        ExcelVarModel model1 = new ExcelVarModel();
        model1.setName("品名1");
        vsList.add(model1);
        ExcelVarModel model2 = new ExcelVarModel();
        model2.setName("品名2");
        vsList.add(model2);
        ExcelVarModel model3 = new ExcelVarModel();
        model3.setName("品名3");
        vsList.add(model3);
        ExcelVarModel model4 = new ExcelVarModel();
        model4.setName("品名4");
        vsList.add(model4);
        return vsList;
    }
    
    @OnClick({R.id.view_outside, R.id.confirm, R.id.image})
    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.image:
                // From the initial false, the first tap takes the else branch: the list becomes
                // VISIBLE, the down arrow is set and the flag turns true. The next tap hides the
                // list, sets the up arrow and resets the flag.
                if (isExpand) {
                    // GONE drops the list from the layout entirely, so the space it took is freed.
                    funcRv.setVisibility(View.GONE);
                    image.setImageResource(R.drawable.ic_arrow_up_1);
                    isExpand = false;
                } else {
                    funcRv.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.ic_arrow_down_1);
                    isExpand = true;
                }
                break;
            case R.id.view_outside:
                finishUI();
                break;
            case R.id.confirm:
                // The toast is shown before finishUI runs.
                ToastUtils.show("点击确定并保存");
                finishUI();
                break;
            default: break;
        }
    }
    
    
    @Override
    protected void afterCreate(Bundle savedInstanceState) {
    
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.act_excel_select_print_content_variable_set;
    }
    
    /**
     * Binds each ExcelVarModel into item_inflate_manage_key, showing only its name.
     */
    private class RecentAdapter extends BaseRecyclerViewAdapter<ExcelVarModel> {
        @Override
        public void renderItemView(BaseViewHolder holder, final int position, final ExcelVarModel model) {
            LinearLayout llItem = holder.getView(R.id.ll_item);
            ImageView removeView = holder.getView(R.id.item_inflate_manage_remove);
            
            TextView name = holder.getView(R.id.name);
            name.setText(model.getName());
            
            llItem.setOnClickListener(v -> {
                ToastUtils.show(String.format("点击 %s", model.getName()));
            });
    
            removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.show("点击移除");
                }
            });
        }
        
        @Override
        public int getItemLayoutRes(int viewType) {
            return R.layout.item_inflate_manage_key;
        }
    }
}
