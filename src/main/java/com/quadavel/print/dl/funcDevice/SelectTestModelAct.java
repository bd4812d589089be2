/*
 * Shows three entries, each with a title, a name, a status label and a test button. The test
 * button opens a two-choice dialog through PrinterUtil.alertNormal, and each choice only shows a
 * toast. Tapping outside or on the close icon calls finishUI. SelectTestModelAct_ViewBinding
 * supplies funcRv and routes both close clicks to onViewClick, and setupRenderFinishListener fills
 * the list from getList.
 */
package com.quadavel.print.dl.funcDevice;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.hjq.toast.ToastUtils;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.print.dl.pojo.PrinterUtil;
import com.quadavel.print.dl.pojo.SelectTestModel;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseRecyclerViewAdapter;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SelectTestModelAct extends BaseActivity {

    /**
     * Refilled by getList; nothing else in this class changes the entries.
     */
    ArrayList<SelectTestModel> list = new ArrayList<>();

    RecentAdapter recentAdapter;
    @BindView(R.id.func_rv)
    RecyclerView funcRv;

    @Override
    protected void afterCreate(Bundle state) {

    }

    /**
     * funcRv is dereferenced here, so the binding must have filled it first.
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
        return R.layout.act_select_test_model;
    }

    @OnClick({R.id.view_outside, R.id.iv_close})
    @Override
    protected void onViewClick(View v) {
        // view_outside falls through to iv_close, giving both the same handling; any other id is
        // ignored.
        switch (v.getId()) {
            case R.id.view_outside:
            case R.id.iv_close:
                finishUI();
                break;
        }
    }

    private class RecentAdapter extends BaseRecyclerViewAdapter<SelectTestModel> {

        @Override
        public int getItemLayoutRes(int viewType) {
            return R.layout.item_test_model_list;
        }

        @Override
        public void renderItemView(BaseViewHolder holder, int position, SelectTestModel item) {
            // The four views are looked up by id on each bind. The three texts and the button
            // listener are reset every time, so a recycled row shows only this item.
            TextView labelName1 = holder.getView(R.id.label_name_1);
            TextView labelTitleName1 = holder.getView(R.id.label_title_name_1);
            TextView tvLabel = holder.getView(R.id.tv_label);
            TextView labelTest = holder.getView(R.id.label_test_1);

            labelName1.setText(item.getTitle());
            labelTitleName1.setText(item.getName());
            tvLabel.setText(item.getLabel());

            // The dialog is built fresh on each tap, with mAct as its context. The listener uses
            // neither item nor position, so every row's button opens the same dialog.
            labelTest.setOnClickListener(l -> {
                // The arguments are a question and an explanatory line, followed by two button
                // texts, each with a Runnable after it. Both Runnables only show a toast that
                // echoes their button text.
                PrinterUtil.alertNormal(mAct, "打印机是否打印此标签？",
                        "打印出条码即可，偏移属于正常现象。", "不出纸/乱码/死机",
                        new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show("点击不出纸/乱码/死机");
                            }
                        }, "正常出纸", new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show("点击正常出纸");
                            }
                        });
            });

        }
    }

    /**
     * Refills the shared list with three entries in display order. Each entry uses the same string
     * for its title and name and has its own status label.
     */
    private List<SelectTestModel> getList() {
        list.clear();

        SelectTestModel selectTestModel = new SelectTestModel();
        selectTestModel.setTitle("TSPL");
        selectTestModel.setName("TSPL");
        selectTestModel.setLabel("待测试");
        list.add(selectTestModel);
        SelectTestModel selectTestModel2 = new SelectTestModel();
        selectTestModel2.setTitle("CPCL");
        selectTestModel2.setName("CPCL");
        selectTestModel2.setLabel("待检测");
        list.add(selectTestModel2);
        SelectTestModel selectTestModel3 = new SelectTestModel();
        selectTestModel3.setTitle("ESC");
        selectTestModel3.setName("ESC");
        selectTestModel3.setLabel("待开发");
        list.add(selectTestModel3);

        return list;
    }
}
