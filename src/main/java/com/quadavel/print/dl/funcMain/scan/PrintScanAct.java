/*
 * A screen that reads a mode value from its launching intent and responds to taps on two light
 * buttons by showing toasts. Its nested adapter renders rows that pair a label with an editable
 * value, plus a clear icon whose visibility follows whether the input holds text. getList fills
 * the shared list field with three fixed sample rows of the same model type. Because that field is
 * cleared on each call, its contents are replaced rather than appended.
 */
package com.quadavel.print.dl.funcMain.scan;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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

public class PrintScanAct extends BaseActivity {

    ArrayList<CommonModel> list = new ArrayList<>();
    ScanAdapter scanAdapter;
    private boolean isExpand;
    /**
     * Holds the EXTRA_MODE value from the launching intent, or 0 when the extra is absent.
     */
    int type;

    @Override
    protected boolean setupRenderFinishListener() {
        // The mode is read before delegating to the base implementation, whose return value is
        // passed through unchanged.
        type = getIntent().getIntExtra("EXTRA_MODE", 0);
        L.e(TAG, "变量填充 = " + type);
        return super.setupRenderFinishListener();
    }

    private List<CommonModel> getList() {
        // Clearing first keeps repeated calls from piling up duplicate rows. The returned list is
        // the shared field itself, so anyone holding it sees later refills.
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
        return R.layout.act_scan_fill_print;
    }

    @Override
    @OnClick({R.id.turn_light, R.id.turn_off_light, R.id.fl})
    protected void onViewClick(View v) {
        // The fl view is also routed here, but it falls to default, so tapping it does nothing in
        // this handler.
        switch (v.getId()) {
            case R.id.turn_light:
                ToastUtils.show("点击开灯");
                break;
            case R.id.turn_off_light:
                ToastUtils.show("点击关灯");
                break;
            default:
                break;
        }
    }

    /**
     * Renders each CommonModel as one editable row. getDesc is used as the label and getName as
     * the starting value.
     */
    private class ScanAdapter extends BaseRecyclerViewAdapter<CommonModel> {
        @Override
        public void renderItemView(BaseViewHolder holder, final int position, CommonModel model) {
            TextView name = holder.getView(R.id.name);
            EditText input = holder.getView(R.id.input);
            ImageView close = holder.getView(R.id.close);

            name.setText(model.getDesc());
            // The text is set before the watcher is attached, so this first fill does not run
            // afterTextChanged. The close icon keeps its layout visibility until the user edits.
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
                    // TextUtils.isEmpty is true for null or zero-length text, so emptying the
                    // field hides the close icon and any character shows it again.
                    if (TextUtils.isEmpty(s))
                        close.setVisibility(View.GONE);
                    else
                        close.setVisibility(View.VISIBLE);
                }
            });

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting null empties the field, which fires the watcher above and so hides
                    // this same close icon.
                    input.setText(null);
                }
            });
        }

        @Override
        public int getItemLayoutRes(int position) {
            // Every row uses the same layout, whatever its position.
            return R.layout.item_scan_fill_print_list;
        }
    }
}
