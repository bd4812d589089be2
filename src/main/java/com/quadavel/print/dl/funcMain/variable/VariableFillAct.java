/*
 * A screen with three editable sample rows (product name, model and composition) in a list that
 * can be collapsed. setupRenderFinishListener reads the mode extra, builds the adapter from
 * getList, and gives funcRv a vertical layout with spaced dividers, so funcRv must be bound before
 * that method runs. Each row pairs a label with an EditText, and its clear icon is shown or hidden
 * according to whether the field holds text. The arrow image toggles the list's visibility, and
 * isExpand records the current state. Confirm returns RESULT_OK, while the outside area closes the
 * screen through finishUI.
 */
package com.quadavel.print.dl.funcMain.variable;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.quadavel.print.dl.pojo.CommonModel;
import com.quadavel.universal.util.L;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseRecyclerViewAdapter;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class VariableFillAct extends BaseActivity {

    /**
     * The shared backing list; getList clears and refills this same instance, which the adapter
     * then receives.
     */
    ArrayList<CommonModel> list = new ArrayList<>();
    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.func_rv)
    RecyclerView funcRv;
    ScanAdapter scanAdapter;
    int type;
    /**
     * Starts false, so the first arrow tap shows the list.
     */
    private boolean isExpand;

    @Override
    protected boolean setupRenderFinishListener() {
        // A missing EXTRA_MODE extra yields mode 0.
        type = getIntent().getIntExtra("EXTRA_MODE", 0);
        L.e(TAG, "变量填充 = " + type);

        scanAdapter = new ScanAdapter();
        scanAdapter.replace(getList());
        // These calls dereference funcRv, so it must already be bound to the layout's view.
        funcRv.setLayoutManager(new LinearLayoutManager(mAct));
        funcRv.setAdapter(scanAdapter);

        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(mAct, DividerItemDecoration.VERTICAL);
        // requireNonNull fails right away if the divider drawable cannot be resolved.
        dividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(mAct, R.drawable.divider_space_dp10)));
        funcRv.addItemDecoration(dividerItemDecoration);

        return super.setupRenderFinishListener();
    }

    private List<CommonModel> getList() {
        // Clearing first keeps repeated calls at exactly three rows instead of accumulating more.
        list.clear();
        CommonModel productName = new CommonModel();
        productName.setDesc("产品名称");
        productName.setName("运动休闲男裤");
        list.add(productName);

        CommonModel modelNumber = new CommonModel();
        modelNumber.setDesc("型号");
        modelNumber.setName("C-6008");
        list.add(modelNumber);

        CommonModel composition = new CommonModel();
        composition.setDesc("产品成分");
        composition.setName("48%粘纤 26%锦纶");
        list.add(composition);
        return list;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_variable_fill;
    }

    /**
     * Renders each CommonModel as a label (getDesc) above an editable value (getName). For
     * example, the second row shows 型号 with C-6008 ready to edit.
     */
    private class ScanAdapter extends BaseRecyclerViewAdapter<CommonModel> {
        @Override
        public void renderItemView(BaseViewHolder holder, final int position, CommonModel model) {
            TextView name = holder.getView(R.id.name);
            EditText input = holder.getView(R.id.input);
            ImageView close = holder.getView(R.id.close);

            name.setText(model.getDesc());
            // The watcher is attached after this fill, so the initial text does not toggle the
            // close icon. Its visibility comes from the layout until the first edit.
            input.setText(model.getName());
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // TextUtils.isEmpty treats both null and zero-length text as empty. Deleting
                    // the last character therefore hides the icon, and typing one shows it.
                    if (TextUtils.isEmpty(s))
                        close.setVisibility(View.GONE);
                    else
                        close.setVisibility(View.VISIBLE);
                }
            });

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing to null triggers afterTextChanged, which then hides this close
                    // icon.
                    input.setText(null);
                }
            });
        }

        @Override
        public int getItemLayoutRes(int position) {
            return R.layout.item_scan_fill_print_list;
        }
    }

    @Override
    @OnClick({R.id.image, R.id.view_outside, R.id.confirm})
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                ToastUtils.show("点击确定并保存");
                // RESULT_OK is set before finish so that the caller receives it.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.view_outside:
                finishUI();
                break;
            case R.id.image: {
                // Trace: with isExpand false, a tap makes funcRv visible, sets the down arrow and
                // stores true. The next tap hides funcRv, sets the up arrow and stores false.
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
