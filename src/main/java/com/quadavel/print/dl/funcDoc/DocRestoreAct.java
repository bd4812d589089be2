/*
 * Loads the recycle-bin entries for the chosen mode, shows them in a tickable list and asks the
 * server to restore the ticked ones. The adapter items and selectList stay in step: each tap flips
 * an item's local selected flag and adds or removes it from selectList, and every reload clears
 * both before the adapter gets the new data. renderSelectCount runs after every such change, so
 * the confirm button's count and enabled state follow the selection. After a successful restore
 * the result is set and the list is fetched again, so restored entries drop out of it.
 */
package com.quadavel.print.dl.funcDoc;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.toast.ToastUtils;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.api.ApiInvoker;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.print.dl.pojo.DocCloudModel;
import com.quadavel.print.dl.pojo.resp.DocCloudPageModel;
import com.quadavel.print.dl.pojo.resp.DocDirResp;
import com.quadavel.universal.util.CollectionUtil;
import com.quadavel.universal.util.L;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The recycle bin: lists the deleted folders and files of one document type (EXTRA_MODE, labels
 * by default), lets the user tick some and restores them. The result is RESULT_OK once anything
 * was restored, so the caller reloads its list.
 */
public class DocRestoreAct extends BaseActivity {
    private RecyclerView recyclerView;
    private TextView enterView;
    private View emptyView;
    private DocAdapter adapter;
    /**
     * Sent with both the list and the restore request; afterCreate reads it from EXTRA_MODE and
     * falls back to labels.
     */
    private int mode = DocPageFrag.DOC_TYPE_LABEL;
    /**
     * The ticked items in tap order; restoreSelected builds its request from them, and each reload
     * empties the list.
     */
    private final ArrayList<DocCloudModel> selectList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.act_doc_restore;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        mode = getIntent().getIntExtra("EXTRA_MODE", DocPageFrag.DOC_TYPE_LABEL);
        setTitle(R.string.doc_restore_title);
        recyclerView = findViewById(R.id.doc_restore_recycler);
        enterView = findViewById(R.id.doc_restore_enter);
        emptyView = findViewById(R.id.empty_view);

        emptyView.setVisibility(View.VISIBLE);
        emptyView.setOnClickListener(v -> {
        });
        // Called before any data arrives, so the confirm button starts disabled with a count of 0.
        enterView.setOnClickListener(v -> restoreSelected());
        renderSelectCount();

        adapter = new DocAdapter(this);
        adapter.setMode(mode);
        // Folders get a selection mark too and the per-item more button is hidden, because a tap
        // here only toggles selection.
        adapter.setStyle(DocPageFrag.LIST_STYLE_LIST_EDIT);
        adapter.setShowMore(false);
        adapter.setShowDirSelect(true);
        adapter.setOnItemClickListener((v, pos, item) -> {
            if (item == null) return;
            // The contains check keeps at most one copy of an item in selectList.
            item.setLocalSelected(!item.isLocalSelected());
            if (item.isLocalSelected()) {
                if (!selectList.contains(item)) selectList.add(item);
            } else {
                selectList.remove(item);
            }
            // Only the tapped row is redrawn to show its new mark.
            adapter.notifyItemChanged(pos);
            renderSelectCount();
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        mD.add(fetchRestoreList());
    }

    private void renderSelectCount() {
        // The count is formatted into the button text, for example 3 ticked items give the text
        // with 3 and an enabled button, while 0 disables it.
        enterView.setText(getString(R.string.doc_restore_enter_count, selectList.size()));
        enterView.setEnabled(!selectList.isEmpty());
    }

    private Disposable fetchRestoreList() {
        showLoading();
        return ApiInvoker.getInstance().fetchRestoreList(mode, null).subscribe(resp -> {
            dismissLoading();
            // Any code other than 100 is a failure: the server message is toasted and the list
            // shown so far is left unchanged.
            if (resp.getCode() != 100) {
                ToastUtils.show(resp.getMessage());
                return;
            }
            DocDirResp data = resp.getData();
            // Folders go before files in one combined list; a missing folder list or page is
            // skipped.
            ArrayList<DocCloudModel> list = new ArrayList<>();
            if (data != null && data.getFolderResponses() != null) {
                list.addAll(data.getFolderResponses());
            }
            DocCloudPageModel page = data == null ? null : data.getDocPage();
            if (page != null && page.getList() != null) {
                list.addAll(page.getList());
            }
            // The old selection is dropped and each new item starts unticked, so selectList never
            // holds an item that is no longer shown.
            selectList.clear();
            for (DocCloudModel item : list) {
                item.setLocalSelected(false);
            }
            adapter.replace(list);
            renderSelectCount();
            // The empty view shows only when neither folders nor files came back.
            emptyView.setVisibility(CollectionUtil.isNullOrEmpty(list) ? View.VISIBLE : View.GONE);
        }, e -> {
            // On an error the loading dialog closes and the error is only logged; the old list
            // stays.
            dismissLoading();
            L.wtf(e);
        });
    }

    /**
     * Sends the ticked entries as [{id, type}], type 2 for a folder and 1 for a file, the form the
     * delete request uses.
     */
    private void restoreSelected() {
        // No request is sent with an empty selection.
        if (selectList.isEmpty()) return;
        JSONArray array = new JSONArray();
        for (DocCloudModel item : selectList) {
            JSONObject object = new JSONObject();
            try {
                object.put("id", item.getId());
                object.put("type", item.isDir() ? 2 : 1);
                array.put(object);
            } catch (Exception e) {
                L.wtf(e);
            }
        }
        showLoading();
        // The array goes as a string, for example one ticked folder with id 7 gives
        // [{"id":7,"type":2}].
        mD.add(ApiInvoker.getInstance().restoreDocData(mode, array.toString()).subscribe(resp -> {
            dismissLoading();
            if (resp.getCode() != 100) {
                ToastUtils.show(resp.getMessage());
                return;
            }
            ToastUtils.show(getString(R.string.doc_restore_done));
            // Once set, RESULT_OK stays the result even if the user restores nothing more before
            // leaving.
            setResult(RESULT_OK);
            // The reload clears selectList and shows the deleted items that remain.
            mD.add(fetchRestoreList());
        }, e -> {
            dismissLoading();
            L.wtf(e);
        }));
    }
}
