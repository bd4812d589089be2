/*
 * Shows a three-column grid of brand entries, each with a name and an image loaded from its URL,
 * and closes when the back icon is tapped. SelectBrandAct_ViewBinding fills funcRv and emptyView
 * and routes the back click to onViewClick. setupRenderFinishListener then builds RecentAdapter
 * from getList, attaches the grid layout and spacing, and decides whether the list or the empty
 * view is visible. Tapping an entry only shows a toast with its brand name.
 */
package com.quadavel.print.dl.funcDevice;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.hjq.toast.ToastUtils;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.print.dl.pojo.BrandModel;
import com.quadavel.print.dl.util.SizeUtils;
import com.quadavel.print.dl.widget.recycler.GridSpaceItemDecoration;
import com.quadavel.universal.ImageLoader;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseRecyclerViewAdapter;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SelectBrandAct extends BaseActivity {

    /**
     * getList clears and refills this list on every call, so each call yields the same seven
     * entries in this one list object.
     */
    ArrayList<BrandModel> list = new ArrayList<>();

    /**
     * The first argument, 3, matches the GridLayoutManager span count below. The two spacing
     * values are given in dp and converted to pixels once, when the activity object is
     * constructed.
     */
    private final GridSpaceItemDecoration gridDecoration = new GridSpaceItemDecoration(
            3, SizeUtils.dp2px(15), SizeUtils.dp2px(20));

    RecentAdapter recentAdapter;
    @BindView(R.id.func_rv)
    RecyclerView funcRv;
    @BindView(R.id.empty_view)
    LinearLayout emptyView;

    @Override
    protected void afterCreate(Bundle state) {

    }

    /**
     * All list setup happens here rather than in afterCreate. Because this method dereferences
     * funcRv and emptyView, the bindings must already be in place before it runs.
     */
    @Override
    protected boolean setupRenderFinishListener() {

        recentAdapter = new RecentAdapter();
        recentAdapter.replace(getList());

        // With seven entries and three columns, the grid has rows of 3, 3 and 1.
        funcRv.addItemDecoration(gridDecoration);
        funcRv.setLayoutManager(new GridLayoutManager(mAct, 3));
        funcRv.setAdapter(recentAdapter);

        // getList is called a second time here and rebuilds the same seven entries, so this check
        // sees the size that was handed to the adapter. The visibilities of the list and the empty
        // view are always set as a pair, so exactly one of them shows.
        if (getList().isEmpty()) {
            funcRv.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            funcRv.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        return super.setupRenderFinishListener();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_select_brand;
    }

    @OnClick({R.id.iv_back})
    @Override
    protected void onViewClick(View v) {
        // Only the iv_back id leads to finish(); a click from any other view falls through and
        // does nothing.
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    private class RecentAdapter extends BaseRecyclerViewAdapter<BrandModel> {

        @Override
        public int getItemLayoutRes(int viewType) {
            return R.layout.item_select_brand_list;
        }

        @Override
        public void renderItemView(BaseViewHolder holder, int position, BrandModel item) {
            // Views are looked up by id on each bind. Every field of the row, including the click
            // listener, is reassigned so that a recycled holder shows nothing left over from its
            // previous item.
            LinearLayout llItem = holder.getView(R.id.ll_item);
            ImageView image = holder.getView(R.id.image);
            TextView name = holder.getView(R.id.name);

            name.setText(item.getBrand());
            ImageLoader.getInstance().loadUrl(mAct, item.getUrl(), image);

            // The listener captures this item, so the toast names the brand of the row that was
            // tapped.
            llItem.setOnClickListener(l -> ToastUtils.show(String.format("点击%s", item.getBrand())));
        }
    }

    /**
     * Returns the shared list field itself after refilling it with seven brand entries in display
     * order, each given an empty URL.
     */
    private List<BrandModel> getList() {
        list.clear();

        BrandModel brandModel = new BrandModel();
        brandModel.setBrand("佳博1");
        brandModel.setUrl("");
        list.add(brandModel);
        BrandModel brandModel2 = new BrandModel();
        brandModel2.setBrand("佳博2");
        brandModel2.setUrl("");
        list.add(brandModel2);
        BrandModel brandModel3 = new BrandModel();
        brandModel3.setBrand("佳博3");
        brandModel3.setUrl("");
        list.add(brandModel3);
        BrandModel brandModel4 = new BrandModel();
        brandModel4.setBrand("佳博4");
        brandModel4.setUrl("");
        list.add(brandModel4);
        BrandModel brandModel5 = new BrandModel();
        brandModel5.setBrand("佳博5");
        brandModel5.setUrl("");
        list.add(brandModel5);
        BrandModel brandModel6 = new BrandModel();
        brandModel6.setBrand("佳博6");
        brandModel6.setUrl("");
        list.add(brandModel6);
        BrandModel brandModel7 = new BrandModel();
        brandModel7.setBrand("佳博7");
        brandModel7.setUrl("");
        list.add(brandModel7);

        return list;
    }
}
