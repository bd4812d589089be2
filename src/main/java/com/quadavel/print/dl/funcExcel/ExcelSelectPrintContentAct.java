/*
 * Shows three print-content rows in which the user checks rows and picks one of three code styles
 * per row, then confirms or taps outside to leave. onCreate registers a result launcher through
 * Navigator. setupRenderFinishListener fills printContentList and attaches the adapter.
 * onViewClick launches the launcher on confirm and calls finishUI for the outside view. Row edits
 * go straight into the PrintContentModel objects, and the row tap indexes printContentList, so the
 * adapter's order must match that list.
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
import com.quadavel.print.dl.Navigator;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.print.dl.pojo.PrintContentModel;
import com.quadavel.universal.util.L;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseRecyclerViewAdapter;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ExcelSelectPrintContentAct extends BaseActivity {

    /**
     * These three fields are filled by the view binding; setupRenderFinishListener dereferences
     * funcRv, so it relies on the binding having run first.
     */
    @BindView(R.id.func_rv)
    RecyclerView funcRv;
    @BindView(R.id.multiple_check)
    ImageView multiple_check;
    @BindView(R.id.confirm)
    TextView confirm;
    ArrayList<PrintContentModel> printContentList = new ArrayList<>();
    SelectAdapter selectAdapter;

    /**
     * Created in onCreate and read only when confirm is tapped, so the confirm path depends on
     * onCreate having finished.
     */
    Navigator.LauncherWrapper confirmLauncher;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback only logs the returned result code.
        confirmLauncher = Navigator.Excel.toSelectPrintContentAct(this, 0, r -> {
            L.d("Navigator.Excel.toSelectPrintContentAct = " + r.getResultCode());
            if (r.getData() != null) {
                r.getResultCode();
            }
        });
    }

    @Override
    protected boolean setupRenderFinishListener() {
        // Fills the list and wires the RecyclerView here, then returns whatever the base class
        // decides for the render-finish listener.
        selectAdapter = new SelectAdapter();
        selectAdapter.replace(getList());
        funcRv.setLayoutManager(new LinearLayoutManager(mAct));
        funcRv.setAdapter(selectAdapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mAct, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(mAct, R.drawable.divider_space_dp10)));
        funcRv.addItemDecoration(dividerItemDecoration);

        return super.setupRenderFinishListener();
    }

    /**
     * Resets printContentList to three fixed rows: unchecked with status 1, checked with status 2,
     * checked with status 3. Returns that same field, which the row tap reads by index.
     */
    private List<PrintContentModel> getList() {
        printContentList.clear();
        PrintContentModel printContentModel1 = new PrintContentModel();
        printContentModel1.setName("商品条码");
        printContentModel1.setCheck(false);
        printContentModel1.setStatus(1);
        printContentList.add(printContentModel1);

        PrintContentModel printContentModel2 = new PrintContentModel();
        printContentModel2.setName("我司内部条码");
        printContentModel2.setCheck(true);
        printContentModel2.setStatus(2);
        printContentList.add(printContentModel2);

        PrintContentModel printContentModel3 = new PrintContentModel();
        printContentModel3.setName("执行标准");
        printContentModel3.setCheck(true);
        printContentModel3.setStatus(3);
        printContentList.add(printContentModel3);
        return printContentList;
    }

    /** 多选, 确认,背景点击*/
    @OnClick({R.id.multiple_check, R.id.confirm, R.id.view_outside})
    @Override
    public void onViewClick(View v) {
        // Each case ends in break, so a tap triggers only its own action, and any other id does
        // nothing.
        switch (v.getId()) {
            case R.id.multiple_check:
                ToastUtils.show("点击显示列表名"); break;
            case R.id.confirm:
                ToastUtils.show("点击确定导入");
                // Launches with the input stored beside the launcher, so the result comes back to
                // the callback registered in onCreate.
                confirmLauncher.launcher.launch(confirmLauncher.input); break;
            case R.id.view_outside:

                // Closes this screen and returns to whichever screen opened it.
                finishUI(); break;//回退， 导入页面 <<<
        }
    }

    /**
     * Draws each row and wires its taps; every bind replaces the listeners so they refer to the
     * model now bound to that holder.
     */
    private class SelectAdapter extends BaseRecyclerViewAdapter<PrintContentModel> {
        @Override
        public void renderItemView(BaseViewHolder viewHolder, int i, PrintContentModel printContentModel) {
            LinearLayout ll_item = viewHolder.getView(R.id.ll_item);
            ImageView iv_check = viewHolder.getView(R.id.iv_check);
            TextView tv_name = viewHolder.getView(R.id.tv_name);
            ImageView iv1 = viewHolder.getView(R.id.iv1);
            ImageView iv2 = viewHolder.getView(R.id.iv2);
            ImageView iv3 = viewHolder.getView(R.id.iv3);

            tv_name.setText(printContentModel.getName());
            if (printContentModel.isCheck()) {
                iv_check.setImageResource(R.drawable.ic_round_checked);
            } else {
                iv_check.setImageResource(R.drawable.ic_round_check);
            }

            // Only statuses 1, 2 and 3 redraw the style icons; any other value leaves them as the
            // recycled holder last showed them.
            if (printContentModel.getStatus() == 1) {
                showBoxLineSelected(iv1, iv2, iv3);
            } else if (printContentModel.getStatus() == 2) {
                showBarCodeSelected(iv1, iv2, iv3);
            } else if (printContentModel.getStatus() == 3) {
                showQrCodeSelected(iv1, iv2, iv3);
            }

            // Toggles the list entry at position i and redraws all rows. Example: row 1 starts
            // checked, so one tap sets it to false and the next bind shows ic_round_check.
            ll_item.setOnClickListener(v -> {
                ToastUtils.show(String.format("点击 %s", printContentModel.getName()));
                printContentList.get(i).setCheck(!printContentModel.isCheck());
                notifyDataSetChanged();
            });
            // These taps store the chosen status in the model and redraw the icons.
            iv1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The status is saved before the icons change, so a later rebind draws the
                    // same choice.
                    printContentModel.setStatus(1);
                    showBoxLineSelected(iv1, iv2, iv3);
                }
            });
            iv2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    printContentModel.setStatus(2);
                    showBarCodeSelected(iv1, iv2, iv3);
                }
            });
            iv3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    printContentModel.setStatus(3);
                    showQrCodeSelected(iv1, iv2, iv3);
                }
            });
        }

        @Override
        public int getItemLayoutRes(int i) {
            return R.layout.item_print_content_list;
        }
    }

    /**
     * Together with the two methods below, gives each status 1, 2 and 3 its own icon set, and
     * status 1 selects only iv1's drawable.
     */
    private static void showBoxLineSelected(ImageView iv1, ImageView iv2, ImageView iv3) {
        iv1.setImageResource(R.drawable.ic_box_line_checked);
        iv2.setImageResource(R.drawable.ic_bar_code_check);
        iv3.setImageResource(R.drawable.ic_qr_code_check);
    }

    private static void showBarCodeSelected(ImageView iv1, ImageView iv2, ImageView iv3) {
        iv1.setImageResource(R.drawable.ic_box_line_check);
        iv2.setImageResource(R.drawable.ic_bar_code_checked);
        iv3.setImageResource(R.drawable.ic_qr_code_check);
    }

    private static void showQrCodeSelected(ImageView iv1, ImageView iv2, ImageView iv3) {
        iv1.setImageResource(R.drawable.ic_box_line_check);
        iv2.setImageResource(R.drawable.ic_bar_code_check);
        iv3.setImageResource(R.drawable.ic_qr_code_checked);
    }

    @Override
    protected int getLayoutId() {
        // Layout inflated by the base activity; it must hold func_rv, multiple_check, confirm and
        // view_outside, or the binding throws.
        return R.layout.act_excel_select_print_content;
    }

    /**
     * No extra setup after creation; list setup happens in setupRenderFinishListener instead.
     */
    @Override
    protected void afterCreate(Bundle savedInstanceState) {

    }
}
