/*
 * Shows an import screen where a tap on the fl view opens the print-content selection screen
 * through Navigator. It also holds a bottom-sheet path. head inflates a sheet and fills it with
 * three fixed rows from getExcelList. In that sheet the user toggles each row's check mark and
 * picks one of three code styles per row, and confirm moves on to the Excel print screen. The row
 * tap indexes printContentList by adapter position, so that list's order must match the adapter's.
 */
package com.quadavel.print.dl.funcExcel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.hjq.toast.ToastUtils;
import com.quadavel.print.dl.Navigator;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.print.dl.pojo.PrintContentModel;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseRecyclerViewAdapter;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ExcelPrintImportAct extends BaseActivity {
    /**
     * Backing store for the sheet's rows; getExcelList clears and refills it, so after each call
     * it holds exactly three entries.
     */
    ArrayList<PrintContentModel> printContentList = new ArrayList<>();
    SelectAdapter selectAdapter;

    @Override
    protected boolean setupRenderFinishListener() {
        // Adds no setup of its own and defers to the base class, unlike the selection screen,
        // which fills its list here.
        return super.setupRenderFinishListener();
    }

    /**
     * Rebuilds the three default rows: the first unchecked with status 1, the second and third
     * checked with status 2 and 3, so each row starts with a different style icon selected.
     * Returns the field itself, so callers share the list with the row tap handler.
     */
    private List<PrintContentModel> getExcelList() {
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

    @Override
    @OnClick(R.id.fl)
    protected void onViewClick(View v) {
        // Only fl is bound to this handler, but the id check keeps any other id that reaches this
        // override from navigating.
        if (v.getId() == R.id.fl) {
            Navigator.Main.toExcelSelectPrintContentAct(mAct);
        }
    }

    private void head() {
        // A fresh dialog, adapter and row list are built on each call, so toggles made in an
        // earlier sheet are reset when it opens again.
        BottomSheetDialog dialog = new BottomSheetDialog(mAct, R.style.BottomSheetDialog);
        View sheetView = LayoutInflater.from(mAct).inflate(R.layout.bottom_layout_excel_print_heading, null);
        // The sheet was inflated with no parent and so has no layout params; this gives it full
        // width and content height before it goes into the dialog.
        sheetView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RecyclerView contentRv = sheetView.findViewById(R.id.func_rv);
        ImageView multipleCheck = sheetView.findViewById(R.id.multiple_check);
        TextView confirm = sheetView.findViewById(R.id.confirm);

        selectAdapter = new SelectAdapter();
        selectAdapter.replace(getExcelList());
        contentRv.setLayoutManager(new LinearLayoutManager(mAct));
        contentRv.setAdapter(selectAdapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mAct, DividerItemDecoration.VERTICAL);
        // requireNonNull fails fast with a NullPointerException if the divider drawable cannot be
        // loaded.
        dividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(mAct, R.drawable.divider_space_dp10)));
        contentRv.addItemDecoration(dividerItemDecoration);

        // Both buttons close the sheet after acting; confirm opens the Excel print screen first
        // and then dismisses.
        multipleCheck.setOnClickListener(v -> {
            ToastUtils.show("点击显示列表名");
            dialog.dismiss();
        });
        confirm.setOnClickListener(v -> {
            ToastUtils.show("点击确定导入");
            Navigator.Main.toExcelPrintAct(mAct);
            dialog.dismiss();
        });

        dialog.setContentView(sheetView);
        dialog.show();
    }

    /**
     * Renders one row per PrintContentModel: the name, a check mark from isCheck and three style
     * icons from status. It then attaches listeners that edit that model. Listeners are set again
     * on every bind, so a recycled holder always acts on the row it currently shows.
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

            // A status outside 1 to 3 matches no branch, so the icons keep whatever a recycled
            // holder last drew.
            if (printContentModel.getStatus() == 1) {
                showBoxLineSelected(iv1, iv2, iv3);
            } else if (printContentModel.getStatus() == 2) {
                showBarCodeSelected(iv1, iv2, iv3);
            } else if (printContentModel.getStatus() == 3) {
                showQrCodeSelected(iv1, iv2, iv3);
            }

            // Flips the check on the list entry at position i and redraws every row, so the icon
            // comes from isCheck on the next bind. Example: row 0 starts unchecked, one tap sets
            // it to true and the redraw shows ic_round_checked.
            ll_item.setOnClickListener(v -> {
                ToastUtils.show(String.format("点击 %s", printContentModel.getName()));
                printContentList.get(i).setCheck(!printContentModel.isCheck());
                notifyDataSetChanged();
            });
            // These taps store the chosen status in the model and redraw the icons.
            iv1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the status before redrawing only these three icons, so the choice
                    // shows at once without notifying the adapter and still holds when the row is
                    // bound again.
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
     * Shows iv1 selected and the other two unselected. showBarCodeSelected and showQrCodeSelected
     * do the same for iv2 and iv3, keeping exactly one selected.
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
        // Layout inflated by the base activity for this screen; it must contain the fl view the
        // binding requires.
        return R.layout.act_excel_print_import;
    }

    /**
     * Nothing more is set up after creation; the screen's behaviour comes from the fl click alone.
     */
    @Override
    protected void afterCreate(Bundle savedInstanceState) {

    }
}
