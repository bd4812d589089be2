/*
 * Drives a device-settings panel with two controls: a column counter, changed by minus and plus
 * buttons or by typing, and a three-way direction picker in which a click marks one image as
 * checked and the other two as unchecked. The count lives in createColumns. The edit box, its
 * focus listener and the shared button listener all read and write that value, and the box text is
 * rewritten after each button click so both agree.
 */
package com.quadavel.print.dl.funcInflate.frag;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.hjq.toast.ToastUtils;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.base.BaseFragment;

public class FillDeviceFrag extends BaseFragment {

    /**
     * Stores the position in the argument bundle under "position", the key read back in
     * onRenderFinishInvoke.
     */
    public static FillDeviceFrag newInstance(int position) {
        FillDeviceFrag fragment = new FillDeviceFrag();

        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        fragment.setArguments(bundle);

        return fragment;
    }

    @BindView(R.id.device)
    LinearLayout device;
    @BindView(R.id.device_status)
    TextView deviceStatus;
    @BindView(R.id.direction_0)
    ImageView direction0;
    @BindView(R.id.direction_90)
    ImageView direction90;
    @BindView(R.id.direction_180)
    ImageView direction180;
    @BindView(R.id.tv_row_sub)
    TextView columnSub;
    @BindView(R.id.et_row)
    EditText column;
    @BindView(R.id.tv_row_plus)
    TextView columnPlus;

    /**
     * Current column count; it starts at 1, and the button listener keeps it within 1 to 5.
     */
    int createColumns = 1;

    @Override
    protected boolean setupParams() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_fill_edit_device_status;
    }

    @Override
    protected boolean onRenderFinishInvoke() {
        getArguments().getInt("position");

        column.setText(String.valueOf(createColumns));
        // On gaining focus the whole text is selected so typing replaces it. On losing focus the
        // text is parsed into createColumns, and anything that is not an integer, such as an empty
        // box, resets both the count and the text to 1.
        column.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // post runs the selection after the current focus event has been handled.
                column.post(() -> column.setSelection(0, column.getText().length()));
            } else {// lose focus
                try {
                    createColumns = Integer.valueOf(column.getText().toString());
                } catch (Exception e) {
                    createColumns = 1;
                    column.setText(String.valueOf(createColumns));
                }
                column.setSelection(column.getText().length());
            }
        });
        View.OnClickListener listener = v -> {
            // The box may still hold focus, so take the typed text as the current count first.
            try {
                createColumns = Integer.valueOf(column.getText().toString());
            } catch (Exception e) {
                createColumns = 1;
            }
            // Example: text "3" and minus gives 2; text "1" and minus gives max(1, 0) = 1; text
            // "5" and plus gives 6, which the next line cuts to 5; unparsable text counts as 1, so
            // plus then gives 2.
            createColumns = Math.max(1, v.equals(columnSub) ? createColumns - 1 : createColumns + 1);
            createColumns = Math.min(5, createColumns); // 最大值不能超过指定范围
            // The buttons are disabled at the ends of the range: minus at 1 and plus at 5.
            columnSub.setEnabled(createColumns > 1);
            columnPlus.setEnabled(createColumns < 5);
            column.setText(String.valueOf(createColumns));
            column.post(() -> column.setSelection(0, column.getText().length()));
        };
        columnSub.setOnClickListener(listener);
        columnPlus.setOnClickListener(listener);

        return super.onRenderFinishInvoke();
    }

    @OnClick({R.id.device, R.id.direction_0, R.id.direction_90, R.id.direction_180})
    public void onViewClick(View view) {
        // Each direction case sets its own image to the checked drawable and the other two to the
        // unchecked ones, so all three cases must change together if a direction is added.
        switch (view.getId()) {

            case R.id.device:
                ToastUtils.show("点击设备状态");
                break;

            case R.id.direction_0:
                direction0.setImageResource(R.drawable.ic_direction_0_checked);
                direction90.setImageResource(R.drawable.ic_direction_90_check);
                direction180.setImageResource(R.drawable.ic_direction_180_check);
                break;

            case R.id.direction_90:
                direction0.setImageResource(R.drawable.ic_direction_0_check);
                direction90.setImageResource(R.drawable.ic_direction_90_checked);
                direction180.setImageResource(R.drawable.ic_direction_180_check);
                break;

            case R.id.direction_180:
                direction0.setImageResource(R.drawable.ic_direction_0_check);
                direction90.setImageResource(R.drawable.ic_direction_90_check);
                direction180.setImageResource(R.drawable.ic_direction_180_checked);
                break;
        }
    }
}
