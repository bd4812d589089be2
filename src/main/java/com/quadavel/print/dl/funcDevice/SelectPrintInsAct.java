/*
 * Lists three entries vertically and lets the user check exactly one of them; tapping outside or
 * on the close icon calls finishUI. SelectPrintInsAct_ViewBinding supplies funcRv and routes both
 * clicks to onViewClick. The selection state lives in the check flag of each entry in the list
 * field. Each tap rewrites every flag and then redraws every row.
 */
package com.quadavel.print.dl.funcDevice;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quadavel.print.dl.R;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.print.dl.pojo.SelectPrintInsModel;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseRecyclerViewAdapter;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SelectPrintInsAct extends BaseActivity {

    /**
     * Holds the entries whose check flags the row click handler updates; getList refills it.
     */
    ArrayList<SelectPrintInsModel> list = new ArrayList<>();

    RecentAdapter recentAdapter;
    @BindView(R.id.func_rv)
    RecyclerView funcRv;

    @Override
    protected void afterCreate(Bundle state) {

    }

    /**
     * Builds the adapter and layout here. funcRv must already be bound, because this method
     * dereferences it.
     */
    @Override
    protected boolean setupRenderFinishListener() {

        recentAdapter = new RecentAdapter();
        recentAdapter.replace(getList());

        funcRv.setLayoutManager(new LinearLayoutManager(mAct));
        funcRv.setAdapter(recentAdapter);

        return super.setupRenderFinishListener();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_select_print_ins;
    }

    @OnClick({R.id.view_outside, R.id.iv_close})
    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            // The two cases share one branch by falling through, so both the outside area and the
            // close icon call finishUI; any other id does nothing.
            case R.id.view_outside:
            case R.id.iv_close:
                finishUI();
                break;
        }
    }

    private class RecentAdapter extends BaseRecyclerViewAdapter<SelectPrintInsModel> {

        @Override
        public int getItemLayoutRes(int viewType) {
            return R.layout.item_select_print_ins_list;
        }

        @Override
        public void renderItemView(BaseViewHolder holder, int position, SelectPrintInsModel item) {
            LinearLayout llItem = holder.getView(R.id.ll_item);
            TextView labelName = holder.getView(R.id.label_name);
            TextView labelTitleName = holder.getView(R.id.label_title_name);
            ImageView image = holder.getView(R.id.image);

            labelName.setText(item.getLabel());
            labelTitleName.setText(item.getName());

            // Both branches must set the image. Without the 0 case, a recycled row could keep a
            // checkmark drawn for an earlier item. Resource 0 leaves the ImageView with no
            // drawable.
            image.setImageResource(item.isCheck() ? R.drawable.ic_list_single_checked : 0);

            llItem.setOnClickListener(l -> {

                // single choice: only the tapped item stays checked
                for (int i = 0; i < list.size(); i++) {
                    // Example: tapping the row at position 1 sets the flags to false, true, false,
                    // so CPCL alone is checked, and tapping it again leaves the same state. The
                    // position is the one captured at this bind, and notifyDataSetChanged keeps it
                    // current by rebinding every row.
                    list.get(i).setCheck(position == i);
                }

                // Every row is rebound because the previously checked row, wherever it sits, must
                // lose its checkmark.
                notifyDataSetChanged();
            });

        }
    }

    /**
     * Refills the shared list with three entries, all unchecked, so the screen starts with no
     * selection.
     */
    private List<SelectPrintInsModel> getList() {
        list.clear();

        SelectPrintInsModel selectModel = new SelectPrintInsModel();
        selectModel.setLabel("TSPL");
        selectModel.setName("TSPL");
        selectModel.setCheck(false);
        list.add(selectModel);
        SelectPrintInsModel selectModel2 = new SelectPrintInsModel();
        selectModel2.setLabel("CPCL");
        selectModel2.setName("CPCL");
        selectModel2.setCheck(false);
        list.add(selectModel2);
        SelectPrintInsModel selectModel3 = new SelectPrintInsModel();
        selectModel3.setLabel("ESC");
        selectModel3.setName("ESC");
        selectModel3.setCheck(false);
        list.add(selectModel3);

        return list;
    }
}
