/*
 * Loads one cloud folder at a time through fetchDirectory and shows its folders followed by its
 * files; the folder the server reports back becomes mCurrentFolder. That one field decides where
 * back goes, where a new folder is made and which folder move, copy and save target, so each of
 * these acts on the folder last loaded. Tapping a folder or pressing back loads another, while
 * file taps depend on the select mode. Every request shows the loading view and both of its
 * callbacks dismiss it. A response code other than 100 only toasts the server's message and leaves
 * the list and mCurrentFolder as they were.
 */
package com.quadavel.print.dl.funcDoc;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.hjq.toast.ToastUtils;
import com.quadavel.print.dl.AlertInputUtil;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.api.ApiInvoker;
import com.quadavel.print.dl.api.BaseResp;
import com.quadavel.print.dl.api.exce.ApiException;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.print.dl.pojo.DocCloudModel;
import com.quadavel.print.dl.pojo.resp.DocCloudPageModel;
import com.quadavel.print.dl.pojo.resp.DocDirResp;
import com.quadavel.universal.util.CollectionUtil;
import com.quadavel.universal.util.L;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks the cloud folders of one document type (EXTRA_MODE, labels by default) from EXTRA_ID and,
 * by EXTRA_SELECT, picks what its caller asked for:
 * none: a label, returned as EXTRA_DATA (with EXTRA_PICK false it only browses and opens labels
 * in the editor);
 * 2: several labels, returned as EXTRA_DATA_LIST;
 * 3 and 4: moves or copies the EXTRA_DATA_LIST items into the folder shown, then returns
 * RESULT_OK;
 * 5: the folder shown, returned as EXTRA_DATA, for saving into.
 */
public class DocFolderDocAct extends BaseActivity {
    /**
     * Values read from EXTRA_SELECT; each one makes a different bottom button visible.
     */
    public static final int SELECT_NONE = 0;
    public static final int SELECT_MULTI = 2;
    public static final int SELECT_CLIP = 3;
    public static final int SELECT_COPY = 4;
    public static final int SELECT_SAVE = 5;

    @BindView(R.id.doc_part_recycler)
    RecyclerView recyclerView;
    @BindView(R.id.doc_folder_operate_group)
    View operateGroup;
    @BindView(R.id.doc_folder_clip)
    TextView clip;
    @BindView(R.id.doc_folder_copy)
    TextView copy;
    @BindView(R.id.doc_folder_select)
    TextView select;
    @BindView(R.id.doc_folder_save)
    TextView save;
    @BindView(R.id.empty_view)
    View emptyView;

    private DocAdapter adapter;
    /**
     * The server's model of the folder last loaded, null before the first response.
     */
    private DocCloudModel mCurrentFolder;
    /**
     * Document type sent with every folder, create, move and copy request.
     */
    private int mode = DocPageFrag.DOC_TYPE_LABEL;
    private int selectMode = SELECT_NONE;
    /**
     * Read only when selectMode is SELECT_NONE: true returns a tapped label, false opens it in the
     * editor.
     */
    private boolean isPick = true;
    /**
     * Labels chosen in multi-select; kept across folders, matched by id.
     */
    private final ArrayList<DocCloudModel> selectList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.act_doc_folder_doc;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        mode = intent.getIntExtra("EXTRA_MODE", DocPageFrag.DOC_TYPE_LABEL);
        selectMode = intent.getIntExtra("EXTRA_SELECT", SELECT_NONE);
        isPick = intent.getBooleanExtra("EXTRA_PICK", true);
        // A missing id loads folder 0, the root.
        int folderId = intent.getIntExtra("EXTRA_ID", 0);

        // The bottom bar is hidden only when a single tap picks or opens the item.
        operateGroup.setVisibility(selectMode == SELECT_NONE ? View.GONE : View.VISIBLE);
        select.setVisibility(selectMode == SELECT_MULTI ? View.VISIBLE : View.GONE);
        clip.setVisibility(selectMode == SELECT_CLIP ? View.VISIBLE : View.GONE);
        copy.setVisibility(selectMode == SELECT_COPY ? View.VISIBLE : View.GONE);
        save.setVisibility(selectMode == SELECT_SAVE ? View.VISIBLE : View.GONE);
        // A new folder is offered where a folder is being chosen, and while browsing.
        boolean canCreate = selectMode == SELECT_CLIP || selectMode == SELECT_COPY
            || selectMode == SELECT_SAVE || (selectMode == SELECT_NONE && !isPick);
        findViewById(R.id.doc_folder_create).setVisibility(canCreate ? View.VISIBLE : View.GONE);
        setTitle(titleRes());
        // Starts at a count of 0, which also disables the select button until a label is chosen.
        renderSelectCount();

        // The empty view shows until the first load answers; its empty listener makes it
        // clickable, so taps on it stop there.
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setOnClickListener(v -> {
        });

        adapter = new DocAdapter(this);
        adapter.setMode(mode);
        // Only multi-select uses the edit style, which draws the check boxes.
        adapter.setStyle(selectMode == SELECT_MULTI ? DocPageFrag.LIST_STYLE_LIST_EDIT : DocPageFrag.LIST_STYLE_LIST);
        adapter.setShowMore(false);
        // Folders are opened, never selected.
        adapter.setShowDirSelect(false);
        adapter.setOnItemClickListener((v, pos, item) -> {
            if (item == null) return;
            // The list changes when the response arrives, and mCurrentFolder with it.
            if (item.isDir()) {
                mD.add(fetchDirectory(item.getId()));
                return;
            }
            // Items that are neither folder nor file are ignored.
            if (!item.isFile()) return;
            if (selectMode == SELECT_MULTI) {
                // The mark lives on the model while selectList carries the choice across folders;
                // contains and remove rely on DocCloudModel's equals.
                item.setLocalSelected(!item.isLocalSelected());
                if (item.isLocalSelected()) {
                    // The contains check keeps a label from being listed twice when a reloaded
                    // copy of it is tapped again.
                    if (!selectList.contains(item)) selectList.add(item);
                } else {
                    selectList.remove(item);
                }
                // Only the tapped row redraws.
                adapter.notifyItemChanged(pos);
                renderSelectCount();
            } else if (selectMode == SELECT_NONE) {
                if (isPick) {
                    setResult(RESULT_OK, new Intent().putExtra("EXTRA_DATA", item));
                    finish();
                } else if (mode == DocPageFrag.DOC_TYPE_LABEL) {
                    // Browsing opens the label in the editor, as the documents tab does.
                    if (System.currentTimeMillis() - itemClickInterval < ITEM_CLICK_INTERVAL_LIMIT) return;
                    // Together with the check above, a second tap within ITEM_CLICK_INTERVAL_LIMIT
                    // milliseconds is dropped, so a double tap does not start two downloads.
                    itemClickInterval = System.currentTimeMillis();
                    showLoading();
                    mD.add(DocPartFrag.fetchCloudDoc(this, item));
                }
            }
            // Move, copy and save choose the folder shown, so a file tap does nothing there.
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        // First load; until it answers, back closes the screen because mCurrentFolder is still
        // null.
        mD.add(fetchDirectory(folderId));
    }

    /**
     * With no select mode, isPick chooses between the pick and browse titles.
     */
    private int titleRes() {
        switch (selectMode) {
            case SELECT_MULTI:
                return R.string.doc_folder_title_multi;
            case SELECT_CLIP:
                return R.string.doc_folder_title_clip;
            case SELECT_COPY:
                return R.string.doc_folder_title_copy;
            case SELECT_SAVE:
                return R.string.doc_folder_title_save;
            default:
                return isPick ? R.string.doc_folder_title_pick : R.string.doc_folder_title_browse;
        }
    }

    /**
     * The count comes from selectList, so labels chosen in other folders count too: two in one
     * folder and one in another show 3.
     */
    private void renderSelectCount() {
        select.setText(getString(R.string.doc_folder_select_count, selectList.size()));
        select.setEnabled(!selectList.isEmpty());
    }

    /**
     * The folder the list shows: root 0 when the server sent none.
     */
    private int currentFolderId() {
        if (mCurrentFolder == null) return 0;
        // A folder model gives its own id; any other model gives the folder that holds it.
        return mCurrentFolder.isDir() ? mCurrentFolder.getId() : mCurrentFolder.getFolderId();
    }

    @Override
    public void onBackPressed() {
        // Hardware back takes the same step-up path as finishUI instead of closing at once.
        finishUI();
    }

    /**
     * Back steps up one folder and closes the screen only at the root.
     */
    @Override
    protected void finishUI() {
        // Id 0 is the root, so only there, or before any folder has loaded, does back close the
        // screen.
        if (mCurrentFolder == null || mCurrentFolder.getId() == 0) {
            super.finishUI();
        } else {
            // A folder steps to its parent and a file model to the folder holding it; in folder 12
            // whose parent is 5, back loads 5, and the screen stays open until the root is
            // reached.
            int parentFolderId = mCurrentFolder.isDir() ? mCurrentFolder.getParentUpFolderId() : mCurrentFolder.getFolderId();
            mD.add(fetchDirectory(parentFolderId));
        }
    }

    @OnClick({R.id.doc_folder_clip, R.id.doc_folder_copy, R.id.doc_folder_select, R.id.doc_folder_save, R.id.doc_folder_create})
    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.doc_folder_clip: {
                // The items to move come from the caller's intent, not from this list; with none
                // given, nothing is sent and the screen stays.
                ArrayList<DocCloudModel> list = getIntent().getParcelableArrayListExtra("EXTRA_DATA_LIST");
                if (CollectionUtil.isNullOrEmpty(list)) return;
                // currentFolderId is the destination, so the user picks it by navigating there
                // before tapping.
                mD.add(operate(ApiInvoker.getInstance().clipCloudDocList(mode, currentFolderId(), list)));
                break;
            }
            case R.id.doc_folder_copy: {
                ArrayList<DocCloudModel> list = getIntent().getParcelableArrayListExtra("EXTRA_DATA_LIST");
                if (CollectionUtil.isNullOrEmpty(list)) return;
                mD.add(operate(ApiInvoker.getInstance().copyCloudDocList(mode, currentFolderId(), list)));
                break;
            }
            case R.id.doc_folder_select: {
                if (selectList.isEmpty()) return;
                // A copy of selectList is returned, holding labels chosen in any folder visited.
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("EXTRA_DATA_LIST", new ArrayList<>(selectList)));
                finish();
                break;
            }
            case R.id.doc_folder_save: {
                // The folder shown is returned; without one the callers save into the root.
                setResult(RESULT_OK, new Intent().putExtra("EXTRA_DATA", mCurrentFolder));
                finish();
                break;
            }
            case R.id.doc_folder_create: {
                showCreateFolder();
                break;
            }
        }
    }

    private void showCreateFolder() {
        AlertInputUtil.getInstance().alertNormal(this, getString(R.string.doc_create_folder_title), "", 8,
            getString(R.string.text_confirm), getString(R.string.text_cancel));
        AlertInputUtil.getInstance().setConfirmListener(name -> {
            // An empty name only toasts and keeps the dialog's answer unused.
            if (TextUtils.isEmpty(name)) {
                ToastUtils.show(getString(R.string.text_input_create_folder));
                return;
            }
            // Only the folders loaded here are compared, as the documents tab does.
            List<DocCloudModel> data = adapter.getData();
            for (int i = 0; i < data.size(); i++) {
                DocCloudModel item = data.get(i);
                // Only folders are compared, by exact name, so a file with that name does not
                // block the new folder.
                if (item.isDir() && name.equals(item.getFolderName())) {
                    ToastUtils.show(getString(R.string.recent_rename_exists));
                    return;
                }
            }
            // The folder is made inside the one shown, and the listing is reloaded once the server
            // agrees.
            mD.add(createDirectory(currentFolderId(), name));
        });
    }

    /**
     * Lists folderId: its folders first, then its files, keeping the multi-select marks.
     */
    private Disposable fetchDirectory(int folderId) {
        showLoading();
        return ApiInvoker.getInstance().fetchDocCloudDir(folderId, mode, null, null, 1).subscribe(resp -> {
            dismissLoading();
            // 100 is the success code here; on anything else the message is shown and the old list
            // stays.
            if (resp.getCode() != 100) {
                ToastUtils.show(resp.getMessage());
                return;
            }
            DocDirResp data = resp.getData();
            // Set before the list is rebuilt, so back and every target folder follow the folder
            // just loaded even when it is empty.
            mCurrentFolder = data.getSelfModel();
            ArrayList<DocCloudModel> list = new ArrayList<>();
            if (data.getFolderResponses() != null) {
                list.addAll(data.getFolderResponses());
            }
            DocCloudPageModel page = data.getDocPage();
            // Files come from the page model; a missing page or list leaves only the folders.
            if (page != null && page.getList() != null) {
                list.addAll(page.getList());
            }
            for (DocCloudModel item : list) {
                // Marks are set from selectList on every load, so a label chosen earlier shows
                // checked when its folder is reopened, and folders are always cleared.
                item.setLocalSelected(item.isFile() && selectList.contains(item));
            }
            adapter.replace(list);
            // The empty view shows only when neither folders nor files came back.
            emptyView.setVisibility(CollectionUtil.isNullOrEmpty(list) ? View.VISIBLE : View.GONE);
        }, e -> {
            dismissLoading();
            L.wtf(e);
        });
    }

    private Disposable createDirectory(int folderId, String folderName) {
        showLoading();
        return ApiInvoker.getInstance().createCloudDirectory(folderId, mode, folderName).subscribe(resp -> {
            dismissLoading();
            if (resp.getCode() != 100) {
                ToastUtils.show(resp.getMessage());
                return;
            }
            // Reloads the same folder so the new one appears among the folders.
            mD.add(fetchDirectory(folderId));
        }, e -> {
            dismissLoading();
            L.wtf(e);
        });
    }

    /**
     * Runs a move or copy into the folder shown and closes with RESULT_OK once the server took it.
     */
    private Disposable operate(Observable<BaseResp<Object>> request) {
        showLoading();
        return request.subscribe(resp -> {
            dismissLoading();
            if (resp.getCode() != 100) {
                ToastUtils.show(resp.getMessage());
                return;
            }
            // RESULT_OK carries no data; the caller only learns that the server accepted the move
            // or copy.
            setResult(RESULT_OK);
            finish();
        }, e -> {
            dismissLoading();
            L.wtf(e);
            // Only ApiException messages reach the user; other errors are just logged and the
            // screen stays open.
            if (e instanceof ApiException) {
                ToastUtils.show(e.getMessage());
            }
        });
    }
}
