/*
 * Shows one level of a cloud document folder for one document kind in a RecyclerView and runs the
 * operations on it. Each fetchDirectory call asks the server for page 1 of a folder, stores the
 * returned folder as mCurrentFolder and replaces the adapter data with the sub-folders followed by
 * the documents. Create, rename and delete each call the server and then list the folder again
 * after a successful reply. The style field picks list or two-column grid and browse or
 * multi-select, and editStyleSelect holds the multi-select picks that the invert* methods act on.
 * Opening a label file downloads it, and any linked spreadsheet, before starting the editor.
 */
package com.quadavel.print.dl.funcDoc;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.hjq.toast.ToastUtils;
import com.quadavel.print.dl.AlertInputUtil;
import com.quadavel.print.dl.AlertUtil;
import com.quadavel.print.dl.App;
import com.quadavel.print.dl.LoginManager;
import com.quadavel.print.dl.Navigator;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.api.ApiInvoker;
import com.quadavel.print.dl.api.exce.ApiException;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.print.dl.base.BaseFragment;
import com.quadavel.print.dl.funcArt.pojo.ArtEditParam;
import com.quadavel.print.dl.pojo.DocCloudModel;
import com.quadavel.print.dl.pojo.resp.DocCloudPageModel;
import com.quadavel.print.dl.pojo.resp.DocDirResp;
import com.quadavel.print.dl.pojo.resp.DocExtraInfo;
import com.quadavel.universal.Const;
import com.quadavel.universal.ImageLoader;
import com.quadavel.universal.dir.DirectoryManager;
import com.quadavel.universal.excel.ExcelUtil;
import com.quadavel.universal.util.CollectionUtil;
import com.quadavel.universal.util.DensityUtil;
import com.quadavel.universal.util.L;
import com.quadavel.universal.util.RxBusHelper;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseRecyclerViewAdapter;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * mode holds the document kind and style the layout; both come from the arguments, while
 * mCurrentFolder and editStyleSelect are the state that the click handlers, dialogs and server
 * calls share.
 */
public class DocPartFrag extends BaseFragment {
	@BindView(R.id.doc_part_recycler)
	RecyclerView recyclerView;
	@BindView(R.id.doc_part_upload)
	View uploadView;
	@BindView(R.id.empty_view)
	View emptyView;
	
	/**
	 * Created in the constructor, so it exists before any view does; onAttach and setStyle keep
	 * its style and mode in step with the fields.
	 */
	DocAdapter adapter;
	private DocItemDecoration gridItemDecoration;
	private String keySize;
	private String keyword;
	Navigator.LauncherWrapper excelLauncher;
	Navigator.LauncherWrapper pdfLauncher;
	Navigator.LauncherWrapper imgLauncher;
	Navigator.LauncherWrapper operateLauncher;
	Navigator.LauncherWrapper browseDocLauncher;
	
	int mode;
	/**
	 * Paging fields updated from each listing reply; every fetch still asks for page 1.
	 */
	private int nextPage = 1;
	private boolean isLastPage = false;
	private boolean isLoading = false;
	
	/**
	 * The folder the server reported for the last successful listing; it stays null until then,
	 * which makes the derived folder id 0.
	 */
	private DocCloudModel mCurrentFolder;
	int style;
	
	public int getMode() {
		return mode;
	}
	
	/**
	 * Set from outside; onResume refreshes only while it is true.
	 */
	private boolean isShowing = false;
	public void setShowing(boolean showing) {
		isShowing = showing;
	}
	
	public DocPartFrag() {
		this(DocPageFrag.DOC_TYPE_LABEL, DocPageFrag.LIST_STYLE_LIST);
	}
	
	public DocPartFrag(@DocPageFrag.DocType int type, @DocPageFrag.ListStyle int listStyle) {
		mode = type;
		style = listStyle;
		// Kept in the arguments, which a re-created copy gets back after the constructor.
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putInt("listStyle", listStyle);
		setArguments(args);
		// Not yet attached here, so the application context sizes the grid cells.
		adapter = new DocAdapter(App.getInstance());
		adapter.setStyle(style);
		adapter.setMode(mode);
		adapter.setShowMore(true);
		adapter.setShowDirSelect(true);
		adapter.setMoreClickListener(v -> {
			DocCloudModel item = null;
			Object tag = v.getTag();
			if (tag instanceof DocCloudModel) {
				item = (DocCloudModel) tag;
			}
			if (item == null) return;
			showDocInfoPop(mode, item);
		});
	}
	
	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		// Read back from the arguments so a copy re-created through the no-argument constructor
		// gets its real kind and style instead of the label/list defaults.
		mode = requireArguments().getInt("type");
		style = requireArguments().getInt("listStyle");
		adapter.setStyle(style);
		adapter.setMode(mode);
		// Each launcher refreshes the list with the loading dialog when its screen returns
		// RESULT_OK; the operate and browse launchers both open the label kind.
		excelLauncher = Navigator.Doc.toDocFolderAct(this, DocPageFrag.DOC_TYPE_EXCEL, result ->
			{if (result.getResultCode() == Activity.RESULT_OK) refreshUI(true);});
		pdfLauncher = Navigator.Doc.toDocFolderAct(this, DocPageFrag.DOC_TYPE_PDF, result ->
			{if (result.getResultCode() == Activity.RESULT_OK) refreshUI(true);});
		imgLauncher = Navigator.Doc.toDocFolderAct(this, DocPageFrag.DOC_TYPE_IMAGE, result ->
			{if (result.getResultCode() == Activity.RESULT_OK) refreshUI(true);});
		operateLauncher = Navigator.Doc.toDocFolderAct(this, DocPageFrag.DOC_TYPE_LABEL, result ->
			{if (result.getResultCode() == Activity.RESULT_OK) refreshUI(true);});
		browseDocLauncher = Navigator.Doc.toDocFolderAct(this, DocPageFrag.DOC_TYPE_LABEL, result ->
			{if (result.getResultCode() == Activity.RESULT_OK) refreshUI(true);});
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// An empty listener makes the empty view consume taps so they do not fall through to views
		// beneath it.
		emptyView.setOnClickListener(v -> {});
		// Mode 1 has no upload button, and the upload click handler has no branch for it either.
		uploadView.setVisibility(mode == 1 ? View.GONE : View.VISIBLE);
		int padding = DensityUtil.dp2px(getContext(), 15);
		// Two-column spacing for the grid styles; it is attached only while a grid layout is
		// active.
		gridItemDecoration = new DocItemDecoration(2, padding, padding);
		setupRecycleViewStyle();
		refreshUI(true);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.frag_doc_part;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes without the loading dialog, and only while the fragment is flagged as showing.
		if (isShowing) refreshUI(false);
	}
	
	/**
	 * Only stores the keyword; every later fetch picks it up except the one made by onFolderBack.
	 */
	public void onKeywordChanged(String keyword) {
		this.keyword = keyword;
	}
	
	public int refreshUI(boolean showLoading) {
		// A folder listing uses its own id, a non-folder uses its folderId, and no listing yet
		// gives 0. Example: after listing folder 12, mCurrentFolder is that folder with isDir
		// true, so 12 is listed again.
		int folderId = mCurrentFolder == null ? 0 : (mCurrentFolder.isDir() ? mCurrentFolder.getId() : mCurrentFolder.getFolderId());
		// When logged out, no request is made, but the id is still returned.
		if (!LoginManager.getInstance().isLogin()) {
			return folderId;
		}
		// Set from the list as it stands before the request; the reply sets it again.
		emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE: View.GONE);
		mD.add(fetchDirectory(folderId, mode, keyword, keySize, showLoading));
		return folderId;
	}
	
	/**
	 * Lists again with loading shown and no keyword filter; unlike refreshUI, a current model that
	 * is not a folder maps to 0, not to its folderId.
	 */
	public int onFolderBack() {
		int folderId;
		if (mCurrentFolder == null) {
			folderId = 0;
		} else if (mCurrentFolder.isDir()) {
			folderId = mCurrentFolder.getId();
		} else {
			folderId = 0;
		}
		mD.add(fetchDirectory(folderId, mode, null, keySize, true));
		return folderId;
	}
	
	public void createFolder(String folderName) {
		List<DocCloudModel> data = adapter.getData();
		for (int i = 0; i < data.size(); i++) {
			DocCloudModel item = data.get(i);
			// Compares the trimmed input with each loaded folder's name, so ' Docs ' clashes with
			// an existing 'Docs'; files are not compared, and the untrimmed name is what gets
			// sent.
			if (item.isDir() && item.getFolderName() != null && item.getFolderName().equals(folderName.trim())) {
				ToastUtils.show(getString(R.string.recent_rename_exists));
				return;
			}
		}
		
		// The parent id is mCurrentFolder's id, or 0 before any listing.
		mD.add(createDirectory(mCurrentFolder == null ? 0 : mCurrentFolder.getId(), mode, folderName));
	}
	
	private Disposable fetchDirectory(int folderId, @DocPageFrag.DocType int docType, String keyword, String keySize, boolean showLoading) {
		// Posts a manage event with false and null, and an operation event with 0, before each
		// request.
		RxBusHelper.get().post(new Const.MAIN.RxDocManageEvent(false, null));
		RxBusHelper.get().post(new Const.MAIN.RxDocOperationEvent(0));
		if (showLoading && getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).showLoading();
		}
		// Always requests page 1 of the folder, filtered by keyword and keySize.
		return ApiInvoker.getInstance().fetchDocCloudDir(folderId, docType, keyword, keySize, 1).subscribe(resp -> {
			if (getActivity() instanceof BaseActivity) {
				((BaseActivity) getActivity()).dismissLoading();
			}
			// Any code other than 100 shows the server message and leaves the list, the current
			// folder and the paging fields untouched.
			if (resp.getCode() != 100) {
				ToastUtils.show(resp.getMessage());
				return;
			}
			DocDirResp data = resp.getData();
			mCurrentFolder = data.getSelfModel();
			
			DocCloudPageModel docPage = data.getDocPage();
			nextPage = docPage.getNextPage();
			isLastPage = docPage.isIsLastPage();
			
			// Sub-folders come first, then documents; either part may be null and is then skipped.
			ArrayList<DocCloudModel> list = new ArrayList<>();
			if (data.getFolderResponses() != null) {
				list.addAll(data.getFolderResponses());
			}
			if (docPage.getList() != null) {
				list.addAll(docPage.getList());
			}
			adapter.replace(list);
			// The empty view shows when both parts were null or empty.
			emptyView.setVisibility(CollectionUtil.isNullOrEmpty(list) ? View.VISIBLE : View.GONE);
		}, e -> {
			if (getActivity() instanceof BaseActivity) {
				((BaseActivity) getActivity()).dismissLoading();
			}
			// Failures are only logged, so the list stays as it was.
			isLoading = false;
			L.wtf(e);
		});
	}
	
	/**
	 * Shows loading; on code 100 the same folder is listed again, otherwise the server message is
	 * shown.
	 */
	private Disposable createDirectory(int folderId, @DocPageFrag.DocType int docType, String folderName) {
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).showLoading();
		}
		return ApiInvoker.getInstance().createCloudDirectory(folderId, docType, folderName).subscribe(resp -> {
			if (getActivity() instanceof BaseActivity) {
				((BaseActivity) getActivity()).dismissLoading();
			}
			if (resp.getCode() != 100) {
				ToastUtils.show(resp.getMessage());
				return;
			}
			mD.add(fetchDirectory(folderId, mode, keyword, keySize, true));
		}, e -> {
			if (getActivity() instanceof BaseActivity) {
				((BaseActivity) getActivity()).dismissLoading();
			}
			L.wtf(e);
		});
	}
	
	private Disposable deleteFile(ArrayList<DocCloudModel> items, int folderId, @DocPageFrag.DocType int docType) {
		ArrayList<Object> list = new ArrayList<>();
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).showLoading();
		}
		
		// Items go to the server as one JSON array string. Folders get type 2 and files type 1, so
		// a folder 7 and a file 9 become [{"id":7,"type":2},{"id":9,"type":1}].
		JSONArray array = new JSONArray();
		for (DocCloudModel item : items) {
			JSONObject object = new JSONObject();
			try {
				object.put("id", item.getId());
				object.put("type", item.isDir() ? 2 : 1);
				array.put(object);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ApiInvoker.getInstance().deleteFiles(array.toString(), docType).
			subscribe(response -> {
			if (getActivity() instanceof BaseActivity) {
				((BaseActivity) getActivity()).dismissLoading();
			}
			// Any reply, whatever its content, leads to a new listing of folderId.
			mD.add(fetchDirectory(folderId, mode, keyword, keySize, true));
		}, e -> {
			L.wtf(e);
			if (getActivity() instanceof BaseActivity) {
				((BaseActivity) getActivity()).dismissLoading();
			}
		});
	}
	
	private Disposable renameFile(DocCloudModel model, @DocPageFrag.DocType int docType, String nameAfterRename) {
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).showLoading();
		}
		return ApiInvoker.getInstance().renameFile(model, docType, nameAfterRename).subscribe(resp -> {
			if (getActivity() instanceof BaseActivity) {
				((BaseActivity) getActivity()).dismissLoading();
			}
			// Codes 1063 and 1064 both get the name-exists message, and every other code except
			// 100 shows the server text. On success the folder id is derived as in refreshUI and
			// listed again.
			if (resp.getCode() == 1063 || resp.getCode() == 1064) {
				ToastUtils.show(getString(R.string.recent_rename_exists));
				return;
			} else if (resp.getCode() != 100) {
				ToastUtils.show(resp.getMessage());
				return;
			}
			int folderId = mCurrentFolder == null ? 0 : (mCurrentFolder.isDir() ? mCurrentFolder.getId() : mCurrentFolder.getFolderId());
			mD.add(fetchDirectory(folderId, mode, keyword, keySize, true));
		}, e -> {
			L.wtf(e);
			if (getActivity() instanceof BaseActivity) {
				((BaseActivity) getActivity()).dismissLoading();
			}
		});
	}
	
	@OnClick({R.id.doc_part_upload})
	public void onViewClick(View view) {
		switch (view.getId()) {
			case R.id.doc_part_upload:
				// Mode 2 uses the excel launcher, 4 the pdf one and 3 the image one, each with
				// EXTRA_PICK false.
				if (mode == 2) {
					excelLauncher.launcher.launch(excelLauncher.input.putExtra("EXTRA_PICK", false));
				} else if (mode == 4) {
					pdfLauncher.launcher.launch(pdfLauncher.input.putExtra("EXTRA_PICK", false));
				} else if (mode == 3) {
					imgLauncher.launcher.launch(imgLauncher.input.putExtra("EXTRA_PICK", false));
				}
				break;
		}
	}
	
	/**
	 * 样式切换
	 */
	public void setStyle(int newStyle) {
		// The adapter is detached before the layout manager and decoration change and attached
		// again afterwards, so existing views are dropped and rebound in the new style.
		adapter.setStyle(newStyle);
		this.style = newStyle;
		recyclerView.setAdapter(null);
		setupRecycleViewStyle();
		recyclerView.setAdapter(adapter);
	}

	public int getStyle() {
		return  style;
	}
	
	/**
	 * 多选状态更变
	 */
	public void invertManage() {
		// Clears every pick, both the list and each model's flag, before switching between browse
		// and select.
		editStyleSelect.clear();
		List<DocCloudModel> data = adapter.getData();
		for (int i = 0; i < data.size(); i++) {
			DocCloudModel cloudModel = data.get(i);
			cloudModel.setLocalSelected(false);
		}
		// The browse/select pairs are 1/2 for list and 3/4 for grid. Select styles hide the upload
		// button, and browse styles show it except in mode 1.
		if (style == 2) {
			setStyle(1);
			uploadView.setVisibility(mode == 1 ? View.GONE : View.VISIBLE);
		} else if (style == 4) {
			setStyle(3);
			uploadView.setVisibility(mode == 1 ? View.GONE : View.VISIBLE);
		} else if (style == 1) {
			setStyle(2);
			uploadView.setVisibility(View.GONE);
		} else if (style == 3) {
			setStyle(4);
			uploadView.setVisibility(View.GONE);
		}
	}

	/**
	 * 样式切换
	 */
	public void invertStyle() {
		// Swaps list and grid while keeping browse or select: 1 and 3 swap, and 2 and 4 swap.
		if (style == 1) {
			setStyle(3);
		} else if (style == 2) {
			setStyle(4);
		} else if (style == 3) {
			setStyle(1);
		} else if (style == 4) {
			setStyle(2);
		}
	}
	
	/**
	 * 全选
	 */
	public void invertSelectAll() {
		if (adapter == null || CollectionUtil.isNullOrEmpty(adapter.getData())) {
			return;
		}
		// Only the select styles, 2 and 4, act here.
		boolean editStyle = (style == 2 || style == 4);
		if (!editStyle) return;
		
		boolean hasDir = false;
		List<DocCloudModel> data = adapter.getData();
		// If everything is already picked, all are cleared; otherwise all are picked. Example: 5
		// items with 2 picked end with 5 picked.
		if (editStyleSelect.size() == data.size()) {
			for (int i = 0; i < data.size(); i++) {
				DocCloudModel cloudModel = data.get(i);
				cloudModel.setLocalSelected(false);
			}
			editStyleSelect.clear();
		} else {
			editStyleSelect.clear();
			for (int i = 0; i < data.size(); i++) {
				DocCloudModel cloudModel = data.get(i);
				cloudModel.setLocalSelected(true);
				if (cloudModel.isDir()) hasDir = true;
				editStyleSelect.add(cloudModel);
			}
		}

		// The count is 0 after clearing, and hasDirectory is true only when a full pick contains a
		// folder.
		Const.MAIN.RxDocManageEvent event = new Const.MAIN.RxDocManageEvent(true, CollectionUtil.getSize(editStyleSelect));
		event.hasDirectory = hasDir;
		RxBusHelper.get().post(event);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 删除
	 */
	public void invertDelete() {
		if (CollectionUtil.isNullOrEmpty(editStyleSelect)) {//edit 样式才能选择
			return;
		}
		AlertUtil.getInstance().alertNormalGray(getContext(), "确认删除", "是否确定删除？",
			getString(R.string.text_confirm), () -> {
				// The folder id is 0 when the current model is not a folder. The selection is
				// copied before it is cleared, and then the activity's back handling runs.
				int folderId = mCurrentFolder == null ? 0 : (mCurrentFolder.isDir() ? mCurrentFolder.getId() : 0);
				ArrayList<DocCloudModel> list = new ArrayList<>(editStyleSelect);
				mD.add(deleteFile(list, folderId, mode));
				editStyleSelect.clear();
				getActivity().onBackPressed();
			}, getString(R.string.text_cancel), () -> {});
	}
	
	/**
	 * 重命名
	 */
	public void invertRename() {
		// Acts only when exactly one item is picked.
		if (CollectionUtil.getSize(editStyleSelect) != 1) {
			return;
		}
		DocCloudModel model = editStyleSelect.get(0);
		String text = "";
		// The prefill is the folder name for folders, the name for mode 1 files, and the file name
		// for modes 2, 3 and 4; any other mode leaves it empty.
		if (model.isDir()) {
			text = model.getFolderName();
		} else {
			if (mode == 1) {
				text = model.getName();
			} else if (mode == 2 || mode == 4
				|| mode == 3) {
				text = model.getFileName();
			}
		}
		AlertInputUtil.getInstance().alertNormal(getActivity(), getString(R.string.text_rename), text, 0,
			getString(R.string.text_confirm), getString(R.string.text_cancel));
		final String finalText = text;
		AlertInputUtil.getInstance().setConfirmListener(fileName -> {
			// Rejected input: empty text, a trimmed name equal to the prefill, a name made only of
			// backslash, slash, colon, asterisk, double quote, less-than, question mark,
			// greater-than and vertical bar, or a name that another loaded item of the same kind
			// already uses. 'a:b' passes the pattern because the whole name must consist of those
			// characters.
			boolean errorHint = TextUtils.isEmpty(fileName);
			errorHint = errorHint || fileName.trim().equals(finalText);
			errorHint = errorHint || Pattern.compile("^[\\\\/:*\"<?>|]+$").matcher(fileName).find();
			List<DocCloudModel> data = adapter.getData();
			for (int i = 0; i < data.size(); i++) {
				DocCloudModel cloudModel = data.get(i);
				// Folders are compared only with folders, and files only with files.
				if (cloudModel.isDir() != model.isDir()) {
					continue;
				}
				String name =" ";
				if (mode == 1) {
					name = cloudModel.isDir() ? cloudModel.getFolderName() : cloudModel.getName();
				} else {
					name = cloudModel.isDir() ? cloudModel.getFolderName() : cloudModel.getFileName();
				}
				// A different hashCode marks another item; its stored name is matched against the
				// trimmed input.
				if (cloudModel.hashCode() != model.hashCode() && fileName.trim().equals(name)) {
					errorHint = true;
				}
			}
			if (errorHint) {
				ToastUtils.show(getString(R.string.text_rename_not_support));
				return;
			}
			// The input is sent as typed, untrimmed.
			mD.add(renameFile(model, mode, fileName));
			editStyleSelect.clear();
			getActivity().onBackPressed();
		});
	}
	
	/**
	 * 剪切
	 */
	public void invertClip() {
		// Only mode 1 can move; other modes get a toast.
		if (mode != 1) {
			ToastUtils.show("目前仅支持移动标签");
			return;
		}
		int folderId = mCurrentFolder == null ? 0 : (mCurrentFolder.isDir() ? mCurrentFolder.getId() : 0);
		ArrayList<DocCloudModel> list = new ArrayList<>(editStyleSelect);
		// EXTRA_SELECT 3 is the same value the info sheet's move button sends, while its copy
		// button sends 4.
		operateLauncher.launcher.launch(operateLauncher.input
			.putExtra("EXTRA_ID", folderId)
			.putExtra("EXTRA_DATA_LIST", list)
			.putExtra("EXTRA_SELECT", 3)
		);
		// The selection is cleared right after launching, without waiting for the result.
		editStyleSelect.clear();
		getActivity().onBackPressed();
	}
	
	
	/*=================================RecycleView style=================================*/
	private void setupRecycleViewStyle() {
		// Removed first so that repeated calls never add the decoration twice.
		recyclerView.removeItemDecoration(gridItemDecoration);
		if (style == 3 || style == 4) {
			GridLayoutManager gridLM = new GridLayoutManager(getContext(), 2);
			gridLM.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					// Items whose view type is above 10000 take both columns, and all others take
					// one.
					return adapter.getItemViewType(position) > 10000 && (style == 3 || style == 4) ? 2 : 1;
				}
			});
			recyclerView.setLayoutManager(gridLM);
			recyclerView.addItemDecoration(gridItemDecoration);
		} else if (style == 1 || style == 2) {
			recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
		}
		recyclerView.setAdapter(adapter);
		// The listeners are set again on each call, and the closures read the style field, so they
		// follow later style changes.
		adapter.setOnItemClickListener((view, pos, model) -> {
			if (model == null) return;
			if (style == 2 || style == 4) {
				// Toggles the pick, keeps editStyleSelect free of duplicates, then posts the new
				// count; hasDirectory is recomputed from the whole selection each time.
				model.setLocalSelected(!model.isLocalSelected());
				if (model.isLocalSelected()) {
					if (!editStyleSelect.contains(model)) {
						editStyleSelect.add(model);
					}
				} else {
					editStyleSelect.remove(model);
				}
				adapter.notifyItemChanged(pos);
				Const.MAIN.RxDocManageEvent event = new Const.MAIN.RxDocManageEvent(true, CollectionUtil.getSize(editStyleSelect));
				for (int i = 0; i < editStyleSelect.size(); i++) {
					if (editStyleSelect.get(i).isDir()) event.hasDirectory = true;
				}
				RxBusHelper.get().post(event);
			} else if (style == 1 || style == 3) {
				// A tap that comes within ITEM_CLICK_INTERVAL_LIMIT of the last accepted one is
				// ignored.
				if (System.currentTimeMillis() - itemClickInterval < ITEM_CLICK_INTERVAL_LIMIT) return;
				itemClickInterval = System.currentTimeMillis();
				
				// In mode 1, folders open the browse screen with their id, and files are
				// downloaded and opened. In modes 2, 3 and 4 only folders open, passed whole as
				// EXTRA_DATA.
				if (mode == 1) {
					if (model.isDir()) {
						browseDocLauncher.launcher.launch(browseDocLauncher.input
							.putExtra("EXTRA_ID", model.getId())
							.putExtra("EXTRA_PICK", false));
					} else if (model.isFile()) {
						((BaseActivity) getActivity()).showLoading();
						// The loading dialog shown above is dismissed by fetchCloudDoc, or by the
						// spreadsheet step it chains.
						mD.add(fetchCloudDoc(getActivity(), model));
					}
				} else if (mode == 2) {
					if (model.isDir()) {
						excelLauncher.launcher.launch(excelLauncher.input
							.putExtra("EXTRA_DATA", model));
					}
				} else if (mode == 4) {
					if (model.isDir()) {
						pdfLauncher.launcher.launch(pdfLauncher.input
							.putExtra("EXTRA_DATA", model));
					}
				} else if (mode == 3) {
					if (model.isDir()) {
						imgLauncher.launcher.launch(imgLauncher.input
							.putExtra("EXTRA_DATA", model));
					}
				}
			}
		});
		adapter.setOnItemLongClickListener((view, position, model) -> {
			// A long press runs the same handler as a tap and is always consumed.
			BaseRecyclerViewAdapter.OnItemClickListener itemLongClickListener = adapter.getOnItemClickListener();
			if (itemLongClickListener != null) {
				itemLongClickListener.onItemClick(view, position, model);
			}
			return true;
		});
	}
	
	/**
	 * Picks in the select styles. Each entry also has its local selected flag set, and the methods
	 * above clear both together.
	 */
	ArrayList<DocCloudModel> editStyleSelect = new ArrayList<>();
	/**
	 * Downloads a document to a per-user file named from its name plus the extension of its file
	 * URL, then opens the editor. The context must be a BaseActivity, because loading is dismissed
	 * through it.
	 */
	public static Disposable fetchCloudDoc(Context context, DocCloudModel docModel) {
		String name = docModel.getName();
		// Takes the text after the last dot, so 'x/y.pdf' gives 'pdf'; with no dot, lastIndexOf
		// gives -1 and the whole string is used.
		String ext = docModel.getFile().substring(docModel.getFile().lastIndexOf(".") + 1);
		File file = DirectoryManager.getInstance().createDocFile(context, LoginManager.getInstance().getCreateFileUserId(),
			String.format("%s.%s", name, ext));
		return ApiInvoker.getInstance().reqDownUpgrade(docModel.getFile())
			.flatMap((Function<ResponseBody, ObservableSource<Boolean>>) response -> Observable.just(DirectoryManager.saveFile(response, file, null))).flatMap((Function<Boolean, ObservableSource<File>>) success -> {
				// A failed save, a missing file or an empty file all raise the same ApiException,
				// which reaches the error handler and dismisses loading.
				if (!success) {
					throw new ApiException(context.getString(R.string.text_cancel), -1);
				}
				if (!file.exists()) {
					throw new ApiException(context.getString(R.string.text_cancel), -1);
				}
				if (file.length() <= 0) {
					throw new ApiException(context.getString(R.string.text_cancel), -1);
				}
				
				return Observable.just(file);
			}).observeOn(AndroidSchedulers.mainThread()).subscribe(f -> {
				docModel.setLocalCacheFilePath(f.getAbsolutePath());
				DocExtraInfo dbFile = docModel.getDbFile();
				// With no linked spreadsheet, App's excel is set to null, loading is dismissed and
				// the editor opens without an extra. Otherwise loading stays up while the
				// spreadsheet is downloaded.
				if (dbFile == null) {
					App.getInstance().setExcel(null);
					((BaseActivity) context).dismissLoading();
					Navigator.Art.toEditAct(context, docModel, null);
				} else {
					((BaseActivity) context).mD.add(downloadCloudExcelAndOpen(context, docModel, dbFile));
				}
			}, e -> {
				L.wtf(e);
				((BaseActivity) context).dismissLoading();
			});
	}
	
	/**
	 * Downloads the linked spreadsheet to the user's excel directory, loads it into an ExcelUtil
	 * stored in App, and then opens the editor with the spreadsheet details.
	 */
	private static Disposable downloadCloudExcelAndOpen(Context context, DocCloudModel docModel, DocExtraInfo dbFile) {
		File file = DirectoryManager.getInstance().createExcelFile(App.getInstance(), LoginManager.getInstance().getCreateFileUserId(), String.format("%s.%s", dbFile.getFileName(), dbFile.getExt()));
		return ApiInvoker.getInstance().reqDownUpgrade(dbFile.getOssFileUrl())
			.flatMap((Function<ResponseBody, ObservableSource<Boolean>>) body -> Observable.just(DirectoryManager.saveFile(body, file, null))).flatMap((Function<Boolean, ObservableSource<Boolean>>) success -> {
				if (!success) {
					throw new ApiException(context.getString(R.string.text_cancel), -1);
				}
				if (!file.exists()) {
					throw new ApiException(context.getString(R.string.text_cancel), -1);
				}
				if (file.length() <= 0) {
					throw new ApiException(context.getString(R.string.text_cancel), -1);
				}
				// The hash computed from the downloaded file goes to ExcelUtil, while the editor
				// extra below carries the hash stored in dbFile.
				String newFileHash = ExcelUtil.getFileMD5(file);
				ExcelUtil excelUtil = new ExcelUtil(1, dbFile.getId() + "", newFileHash, dbFile.getOssFileUrl(), file.getAbsolutePath(), true);
				excelUtil.init(0);
				// A spreadsheet that fails to load fails the chain before setExcel runs, so App
				// keeps its previous excel value.
				if (!excelUtil.isLoadSuccess()) {
					throw new ApiException(-1, "Excel加载失败");
				}
				App.getInstance().setExcel(excelUtil);
				return Observable.just(true);
			}).observeOn(AndroidSchedulers.mainThread()).subscribe(loaded -> {
				// Loading is dismissed in the completion callback, after the editor has been
				// started.
				if (loaded) {
					ArtEditParam.ExtraExcel extra = new ArtEditParam.ExtraExcel(dbFile.getId() + "",
						dbFile.getHashValue(), dbFile.getOssFileUrl(), file.getAbsolutePath());
					Navigator.Art.toEditAct(context, docModel, extra);
				}
			}, e -> {
				L.wtf(e);
				((BaseActivity) context).dismissLoading();
			}, () -> ((BaseActivity) context).dismissLoading());
	}
	
	/**
	 * Bottom sheet showing an item's name, date or size, and picture, with rename, move, copy and
	 * delete actions for that one item.
	 */
	private void showDocInfoPop(@DocPageFrag.DocType int docType, DocCloudModel model) {
		BottomSheetDialog dialog = new BottomSheetDialog(getContext(), R.style.BottomSheetDialog);
		View rootView = LayoutInflater.from(getContext()).inflate(R.layout.bottom_layout_doc_info, null);
		rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		rootView.findViewById(R.id.iv_close)
			.setOnClickListener(v -> {
				dialog.dismiss();
			});
		
		/*处理名字*/
		TextView infoName = rootView.findViewById(R.id.doc_info_name);
		TextView infoDesc = rootView.findViewById(R.id.doc_info_desc);
		ImageView docInfoImage = rootView.findViewById(R.id.doc_info_image);
		String name = "";
		// Folders show the folder icon and date. Label files show their size and add time, for
		// example '40mm*30mm' followed by the date, and load their image. Spreadsheet and pdf
		// files show a type icon, and image files load their own URL.
		if (model.isDir()) {
			name = model.getFolderName();
			infoName.setText(name);
			infoDesc.setText(DocAdapter.formatDate(model));
			docInfoImage.setImageResource(R.drawable.ic_doc_fold);
		} else {
			if (docType == 1) {
				name = model.getName();
				infoName.setText(name);
				infoDesc.setText(String.format("%s　%s", model.getWidth() + "mm*" + model.getHeight() + "mm", DocAdapter.formatDate(model.getAddTime())));
				ImageLoader.getInstance().loadUrl(getContext(), model.getImg(), docInfoImage);
			} else if (docType == 2) {
				name = model.getFileName();
				infoName.setText(name);
				infoDesc.setText(DocAdapter.formatDate(model));
				docInfoImage.setImageResource(R.drawable.ic_doc_xls);
			} else if (docType == 4) {
				name = model.getFileName();
				infoName.setText(name);
				infoDesc.setText(DocAdapter.formatDate(model));
				docInfoImage.setImageResource(R.drawable.ic_doc_pdf);
			} else if (docType == 3) {
				name = model.getFileName();
				infoName.setText(name);
				infoDesc.setText(DocAdapter.formatDate(model));
				ImageLoader.getInstance().loadUrl(getContext(), model.getOssFileUrl(), docInfoImage);
			}
		}
		final String finalName = name;
		rootView.findViewById(R.id.doc_info_rename)//重命名
			.setOnClickListener(v -> {
				// Runs the same checks as invertRename, with docType in place of mode; the sheet
				// closes only when the name is accepted.
				AlertInputUtil.getInstance().alertNormal(getActivity(), getString(R.string.text_rename), finalName, -1,
					getString(R.string.text_confirm), getString(R.string.text_cancel));
				AlertInputUtil.getInstance().setConfirmListener(fileName -> {
					boolean errorHint = TextUtils.isEmpty(fileName);
					errorHint = errorHint || fileName.trim().equals(finalName);
					errorHint = errorHint || Pattern.compile("^[\\\\/:*\"<?>|]+$").matcher(fileName).find();
					List<DocCloudModel> data = adapter.getData();
					for (int i = 0; i < data.size(); i++) {
						DocCloudModel cloudModel = data.get(i);
						if (cloudModel.isDir() != model.isDir()) {
							continue;
						}
						String otherName = " ";
						if (docType == 1) {
							otherName = cloudModel.isDir() ? cloudModel.getFolderName() : cloudModel.getName();
						} else {
							otherName = cloudModel.isDir() ? cloudModel.getFolderName() : cloudModel.getFileName();
						}
						if (cloudModel.hashCode() != model.hashCode() && fileName.trim().equals(otherName)) {
							errorHint = true;
						}
					}
					if (errorHint) {
						ToastUtils.show(getString(R.string.text_rename_not_support));
						return;
					}
					dialog.dismiss();
					mD.add(renameFile(model, docType, fileName));
				});
			});
		rootView.findViewById(R.id.doc_info_clip)//移动
			.setOnClickListener(v -> {
				ArrayList<DocCloudModel> list = new ArrayList<>();
				list.add(model);
				// Move and copy both send folder id 0 and the kind, and differ only in
				// EXTRA_SELECT: 3 for move and 4 for copy. Unlike invertClip, any kind may be
				// sent.
				operateLauncher.launcher.launch(operateLauncher.input
					.putExtra("EXTRA_ID", 0)
					.putExtra("EXTRA_MODE", docType)
					.putExtra("EXTRA_DATA_LIST", list)
					.putExtra("EXTRA_SELECT", 3));
				dialog.dismiss();
			});
		rootView.findViewById(R.id.doc_info_copy).setOnClickListener(v -> {
			ArrayList<DocCloudModel> list = new ArrayList<>();
			list.add(model);
			operateLauncher.launcher.launch(operateLauncher.input
				.putExtra("EXTRA_ID", 0)
				.putExtra("EXTRA_MODE", docType)
				.putExtra("EXTRA_DATA_LIST", list)
				.putExtra("EXTRA_SELECT", 4));
			dialog.dismiss();
		});
		rootView.findViewById(R.id.doc_info_delete).setOnClickListener(v -> {//删除
			// The sheet closes before the confirm dialog, and the folder id follows the same rule
			// as invertDelete.
			dialog.dismiss();
			AlertUtil.getInstance().alertNormalGray(getContext(), "确认删除", "是否确定删除？",
				getString(R.string.text_confirm), () -> {
					int folderId = mCurrentFolder == null ? 0 : (mCurrentFolder.isDir() ? mCurrentFolder.getId() : 0);
					ArrayList<DocCloudModel> list = new ArrayList<>();
					list.add(model);
					mD.add(deleteFile(list, folderId, docType));
				}, getString(R.string.text_cancel), () -> {});
		});
		dialog.setContentView(rootView);
		dialog.show();
	}
	
}
