/*
 * Shows a date-filtered, paged list of print records. afterCreate wires the adapter and requests
 * page 1 for today. Both the date picker and the load-more callback go through
 * fetchPrintHistoryPage, which updates page and pageMax and then replaces or appends the adapter's
 * items. startTime and endTime are shared by both paths, so load-more always continues the range
 * chosen last. Each request's subscription is added to mD.
 */
package com.quadavel.print.dl.funcMain.history;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;

import com.bigkoo.pickerview.view.MultiTimePickerBuilder;
import com.bigkoo.pickerview.view.MultiTimePickerDialog;
import com.bigkoo.pickerview.view.TimeWheelPickerView;
import com.hjq.toast.ToastUtils;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.api.ApiInvoker;
import com.quadavel.print.dl.api.BaseResp;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.print.dl.pojo.resp.PrintHistoryPageModel;
import com.quadavel.universal.Const;
import com.quadavel.universal.ImageLoader;
import com.quadavel.universal.util.CollectionUtil;
import com.quadavel.universal.util.L;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseRecyclerViewAdapter;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseViewHolder;

import io.reactivex.disposables.Disposable;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The user's print history between two dates, newest page first, loaded page by page from the
 * server. It opens on today's records; tapping the date range picks another range.
 */
public class PrintHistoryAct extends BaseActivity {

    TextView time;
    RecyclerView recyclerView;
    View emptyView;

    HistoryAdapter historyAdapter;
    private String startTime;
    private String endTime;
    /**
     * page is the last page received and pageMax the page count the server reported. Both stay 0
     * until the first successful response.
     */
    private int page;
    private int pageMax;

    @Override
    protected int getLayoutId() {
        return R.layout.act_print_history;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        time = findViewById(R.id.print_history_time_range);
        recyclerView = findViewById(R.id.print_history_recycler);
        emptyView = findViewById(R.id.empty_view);
        time.setOnClickListener(this::onViewClick);

        historyAdapter = new HistoryAdapter();
        historyAdapter.setLoadMoreEnabled(true);
        historyAdapter.setOnLoadMoreListener(() -> {
            // The page counter only advances once the next page has arrived, so a failed request
            // asks for the same page again next time. After the last page an empty page ends the
            // loading row.
            if (page < pageMax) {
                mD.add(fetchPrintHistoryPage(startTime, endTime, page + 1));
            } else {
                historyAdapter.add(null);
            }
        });
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // The divider drawable sets the gap between records.
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_space_dp10));
        recyclerView.addItemDecoration(divider);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(historyAdapter);

        Calendar now = Calendar.getInstance();
        // Both ends default to today, so the first load covers a single day.
        startTime = Const.WIDGET.yyyyMMdd2.format(now.getTime());
        endTime = Const.WIDGET.yyyyMMdd2.format(now.getTime());
        time.setText(String.format(Locale.ENGLISH, "%s ~ %s", startTime, endTime));
        mD.add(fetchPrintHistoryPage(startTime, endTime, 1));
    }

    @Override
    protected void onViewClick(View view) {
        if (view.getId() == R.id.print_history_time_range) {
            showTimeSelectPop();
        }
    }

    /**
     * Page 1 replaces the list; a later page is appended and advances the page counter.
     */
    private Disposable fetchPrintHistoryPage(String start, String end, int target) {
        // Only page 1 shows the loading dialog; later pages rely on the adapter's loading row.
        if (target == 1) {
            showLoading();
        }
        return ApiInvoker.getInstance().fetchPrintHistoryList(start, end, target).subscribe((BaseResp<PrintHistoryPageModel> resp) -> {
            // A failure code toasts the message and leaves page, pageMax and the list unchanged.
            // The dialog is closed by the error or completion callback, not here.
            if (resp.getCode() != 100) {
                ToastUtils.show(resp.getMessage());
                return;
            }
            PrintHistoryPageModel model = resp.getData();
            List<PrintHistoryPageModel.Item> data = model == null ? null : model.getData();
            Integer pages = model == null ? null : model.getPagePax();
            // A response without a page count treats the page just received as the last. For
            // example, target 3 with no count sets pageMax to 3, so the next load-more adds the
            // empty page that ends loading.
            pageMax = pages == null ? target : pages;
            page = target;
            if (target == 1) {
                // Page 1 replaces the list with data as it came, even when it is null.
                historyAdapter.replace(data);
            } else if (data != null) {
                historyAdapter.add(data);
            }
            // Emptiness is judged on the adapter's whole list, so an empty later page never hides
            // earlier rows.
            boolean empty = CollectionUtil.isNullOrEmpty(historyAdapter.getData());
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
            recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        }, (Throwable e) -> {
            L.wtf(e);
            dismissLoading();
        }, this::dismissLoading);
    }

    /**
     * Picks a start and an end date; the end may not come before the start.
     */
    private void showTimeSelectPop() {
        MultiTimePickerDialog dialog = new MultiTimePickerBuilder(this, (start, end, view) -> {
            startTime = Const.WIDGET.yyyyMMdd2.format(start.getTime());
            endTime = Const.WIDGET.yyyyMMdd2.format(end.getTime());
            time.setText(String.format(Locale.ENGLISH, "%s ~ %s", startTime, endTime));
            // A new range restarts from page 1, and that response overwrites page and pageMax.
            mD.add(fetchPrintHistoryPage(startTime, endTime, 1));
        }).setTimeSelectChangeListener((Date start, Date end, TimeWheelPickerView startPicker, TimeWheelPickerView endPicker) -> {
            // If the end wheel moves before the start, the start wheel jumps to the end date so
            // the range stays ordered.
            if (end.before(start)) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(end);
                startPicker.setDate(calendar);
            }
        }).setTitleText(getString(com.bigkoo.pickerview.R.string.pickerview_select))
                .setType(new boolean[]{true, true, true, false, false, false})
                .build();
        Calendar weekAgo = Calendar.getInstance();
        // The start wheel opens seven days before today. For example, opened on the 10th, it
        // starts on the 3rd.
        weekAgo.add(Calendar.DAY_OF_YEAR, -7);
        dialog.setStartDate(weekAgo);
        dialog.show();
    }

    /**
     * One printed label: its picture, its name, and how many copies went to which printer when.
     */
    private static class HistoryAdapter extends BaseRecyclerViewAdapter<PrintHistoryPageModel.Item> {

        @Override
        public void renderItemView(BaseViewHolder holder, int position, PrintHistoryPageModel.Item item) {
            ImageView image = holder.getView(R.id.item_print_history_img);
            TextView name = holder.getView(R.id.item_print_history_name);
            TextView info = holder.getView(R.id.item_print_history_info);

            ImageLoader.getInstance().loadUrl(mContext, item.getImg(), R.drawable.ic_default_doc_item, image);
            name.setText(item.getName());
            // createTime is read as epoch milliseconds; a missing time shows an empty date.
            String date = item.getCreateTime() == null ? "" : Const.WIDGET.yyyyMMddHHmm2.format(new Date(item.getCreateTime()));
            // The arguments follow the order of print_history_item_info: width, height, copies,
            // printer description and date. A missing printer description becomes an empty string.
            info.setText(mContext.getString(R.string.print_history_item_info,
                    item.getWidth(), item.getHeight(), item.getPrintCount(),
                    item.getEquipDesc() == null ? "" : item.getEquipDesc(), date));
        }

        @Override
        public int getItemLayoutRes(int viewType) {
            return R.layout.item_print_history;
        }
    }
}
