/*
 * A screen that shows five fixed variable names in a list that can be collapsed.
 * setupRenderFinishListener reads the mode extra, fills the adapter from getList, and gives funcRv
 * a vertical layout with spaced dividers. Tapping the arrow image flips isExpand, which together
 * with the arrow icon tracks whether the list is shown. Confirm returns RESULT_OK and closes the
 * screen, while the outside area closes it through finishUI. Row taps and remove icons only show
 * toasts.
 */
package com.quadavel.print.dl.funcMain.variable;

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
import com.quadavel.universal.util.L;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseRecyclerViewAdapter;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ManageVariableAct extends BaseActivity {

    ArrayList<ExcelVarModel> vsList = new ArrayList<>();
    /**
     * The arrow that toggles the list; onViewClick swaps its icon to match the list state.
     */
    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.func_rv)
    RecyclerView funcRv;
    RecentAdapter recentAdapter;
    int type;
    /**
     * Starts false, so the first arrow tap takes the show branch.
     */
    private boolean isExpand;

    @Override
    protected boolean setupRenderFinishListener() {
        // 获取模式
        type = getIntent().getIntExtra("EXTRA_MODE", 0);
        // The mode defaults to 0 when the intent carries no EXTRA_MODE extra.
        L.e(TAG, "管理变量 = " + type);

        recentAdapter = new RecentAdapter();
        // replace receives the shared vsList instance that getList returns.
        recentAdapter.replace(getList());
        // funcRv must already be bound at this point, otherwise these calls throw
        // NullPointerException.
        funcRv.setLayoutManager(new LinearLayoutManager(mAct));
        funcRv.setAdapter(recentAdapter);

        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(mAct, DividerItemDecoration.VERTICAL);
        // requireNonNull turns a missing divider drawable into an immediate exception instead of
        // passing null to setDrawable.
        dividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(mAct, R.drawable.divider_space_dp10)));
        funcRv.addItemDecoration(dividerItemDecoration);

        return super.setupRenderFinishListener();
    }

    private List<ExcelVarModel> getList() {
        // Clearing first stops a second call from doubling the entries. The result is five rows:
        // 品名, then 品名1 through 品名4.
        vsList.clear();
        ExcelVarModel entity = new ExcelVarModel();
        entity.setName("品名");
        vsList.add(entity);

        ExcelVarModel entity1 = new ExcelVarModel();
        entity1.setName("品名1");
        vsList.add(entity1);

        ExcelVarModel entity2 = new ExcelVarModel();
        entity2.setName("品名2");
        vsList.add(entity2);

        ExcelVarModel entity3 = new ExcelVarModel();
        entity3.setName("品名3");
        vsList.add(entity3);

        ExcelVarModel entity4 = new ExcelVarModel();
        entity4.setName("品名4");
        vsList.add(entity4);
        return vsList;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_manage_variable;
    }

    private class RecentAdapter extends BaseRecyclerViewAdapter<ExcelVarModel> {
        @Override
        public void renderItemView(BaseViewHolder holder, final int position, ExcelVarModel model) {
            LinearLayout llItem = holder.getView(R.id.ll_item);
            ImageView ivRemove = holder.getView(R.id.item_inflate_manage_remove);
            TextView name = holder.getView(R.id.name);

            name.setText(model.getName());
            // The toast text formats the row's name; for example, the third row shows 点击 品名2.
            llItem.setOnClickListener(v -> ToastUtils.show(String.format("点击 %s", model.getName())));
            ivRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.show("点击移除");
                }
            });
        }

        @Override
        public int getItemLayoutRes(int position) {
            return R.layout.item_inflate_manage_key;
        }
    }

    @Override
    @OnClick({R.id.image, R.id.view_outside, R.id.confirm})
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                ToastUtils.show("点击确定并保存");
                // The result is set before finish so that the launching screen receives RESULT_OK.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.view_outside:
                finishUI();
                break;
            case R.id.image: {
                // Trace: with isExpand false, a tap shows the list, sets the down arrow and stores
                // true. The next tap hides the list, sets the up arrow and stores false.
                if (isExpand) {
                    funcRv.setVisibility(View.GONE);
                    image.setImageResource(R.drawable.ic_arrow_up_1);
                    isExpand = false;
                } else {
                    funcRv.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.ic_arrow_down_1);
                    isExpand = true;
                }
            }
            break;
        }
    }
}
