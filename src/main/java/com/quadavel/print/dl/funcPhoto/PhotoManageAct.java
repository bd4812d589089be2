/*
 * Shows a list of photo models in a two-column grid, where items can be reordered by dragging,
 * selected by a tap and removed with the delete icon on the selected item. manageList is one list
 * object shared by the activity and DragAdapter, so the adapter's moves and removals are what
 * finishUI sends back under EXTRA_DATA_LIST with RESULT_CANCELED. The right-hand text button
 * empties the list, sets RESULT_OK and shows the empty view in place of the grid. A missing or
 * empty list in the intent finishes the screen at once.
 */
package com.quadavel.print.dl.funcPhoto;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.print.dl.funcPhoto.drag.ItemTouchHelperAdapter;
import com.quadavel.print.dl.funcPhoto.drag.ItemTouchHelperCallback;
import com.quadavel.print.dl.pojo.DocCloudModel;
import com.quadavel.print.dl.util.SizeUtils;
import com.quadavel.print.dl.widget.recycler.GridSpaceItemDecoration;
import com.quadavel.universal.ImageLoader;
import com.quadavel.universal.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhotoManageAct extends BaseActivity {

    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.photo_manage_recycler)
    RecyclerView funcRv;
    private GridSpaceItemDecoration gridDecoration;

    /**
     * Replaced in afterCreate by the intent's list, which is then passed to the adapter, so
     * changes made through either are seen by both.
     */
    ArrayList<DocCloudModel> manageList = new ArrayList<>();
    DragAdapter adapter;
    @BindView(R.id.empty_view)
    LinearLayout emptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.act_photo_print_manage;
    }

    @Override
    public void onBackPressed() {
        finishUI();
    }

    @Override
    protected void finishUI() {
        // Runs on back as well; the current list, after any drags or deletions, goes back with
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED, new Intent().putParcelableArrayListExtra("EXTRA_DATA_LIST", manageList));
        super.finishUI();
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        // Spacing decoration for the two-column grid, with 16 dp converted to pixels for each
        // spacing argument.
        gridDecoration = new GridSpaceItemDecoration(2, SizeUtils.dp2px(16), SizeUtils.dp2px(16));
        manageList = getIntent().getParcelableArrayListExtra("EXTRA_DATA_LIST");
        // Covers both a missing extra (null) and an empty list.
        if (CollectionUtil.isNullOrEmpty(manageList)) {
            finish();
            return;
        }
        emptyView.setVisibility(View.GONE);
        adapter = new DragAdapter(manageList);
        funcRv.setLayoutManager(new LinearLayoutManager(funcRv.getContext()));
        funcRv.addItemDecoration(gridDecoration);
        funcRv.setLayoutManager(new GridLayoutManager(this, 2));
        funcRv.setAdapter(adapter);
        // The adapter is passed in as the ItemTouchHelperAdapter whose onItemMove and
        // onItemDismiss change the list.
        ItemTouchHelper.Callback callback = new ItemTouchHelperCallback(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(funcRv);
    }

    @Override
    @OnClick(R.id.tv_right)
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.tv_right:
                // Clears the shared list; the grid is hidden rather than refreshed, and the empty
                // view takes its place.
                setResult(RESULT_OK);
                manageList.clear();
                funcRv.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                break;
        }
    }

    public class DragAdapter extends BaseQuickAdapter<DocCloudModel, BaseViewHolder> implements ItemTouchHelperAdapter {
        private List<DocCloudModel> mData;
        /**
         * Adapter position of the selected item, or -1 when nothing is selected.
         */
        private int localSelectedIndex = -1;

        public DragAdapter(List<DocCloudModel> data) {
            super(R.layout.item_photo_print_manage, data);
            mData = data;
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Adjacent swaps shift the items in between: moving 0 to 3 in [A,B,C,D] gives
            // [B,A,C,D], then [B,C,A,D], then [B,C,D,A], the same order a single move produces,
            // which matches notifyItemMoved.
            if (fromPosition < toPosition) {
                //分别把中间所有的item的位置重新交换
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(mData, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(mData, i, i - 1);
                }
            }
            // Moves the selection along with the dragged item when that item is the selected one.
            if (fromPosition == localSelectedIndex) localSelectedIndex = toPosition;
            notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public void onItemDismiss(int position) {
            mData.remove(position);
            notifyItemRemoved(position);
        }

        @Override
        protected void convert(BaseViewHolder helper, DocCloudModel item) {
            FrameLayout group = helper.getView(R.id.item_photo_manage_group);
            ImageView image = helper.getView(R.id.item_photo_manage_image);
            ImageView delete = helper.getView(R.id.item_photo_manage_delete);
            ImageLoader.getInstance().loadUrl(mAct, item.getLocalCacheFilePath(), image);
            // The selected flag is worked out again from localSelectedIndex on every bind, so the
            // flags stored in the models follow the index.
            item.setLocalSelected(helper.getLayoutPosition() == localSelectedIndex);
            group.setSelected(item.isLocalSelected());
            // Only the selected item shows its delete icon.
            delete.setVisibility(manageList.size() > 0 && item.isLocalSelected() ? View.VISIBLE : View.GONE);

            // The tag holds the item bound at this moment, so listeners act on the right model
            // even after the view is reused for another row.
            group.setTag(item);
            group.setOnClickListener(v -> {
                for (int i = 0; i < manageList.size(); i++) {
                    manageList.get(i).setLocalSelected(false);
                }
                ((DocCloudModel) v.getTag()).setLocalSelected(true);
                // Tapping the selected item again clears the selection: with index 2 selected,
                // tapping it sets -1, while tapping item 4 selects 4. notifyDataSetChanged then
                // rebinds every row so convert applies the new index.
                int cur = manageList.indexOf((DocCloudModel) v.getTag());
                localSelectedIndex = cur == localSelectedIndex ? -1 : cur;
                notifyDataSetChanged();
            });

            delete.setTag(item);
            delete.setOnClickListener(v -> {
                // Finds the item's current position from its tag; -1 means it is no longer in the
                // list, and nothing is done.
                int position = manageList.indexOf(((DocCloudModel) v.getTag()));
                if (position < 0) return;
                manageList.remove(position);
                notifyItemRemoved(position);
            });
        }

    }
}
