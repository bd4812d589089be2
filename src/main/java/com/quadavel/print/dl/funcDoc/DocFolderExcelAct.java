/*
 * Lists one cloud folder of spreadsheet documents, lets the user step into folders and back up,
 * and ends in one of two ways: pick mode hands the chosen item back to the caller, and open mode
 * downloads it and loads it as the app-wide spreadsheet. Files chosen in the system document
 * picker, or delivered as an intent data URI, are copied to a local file and then uploaded in two
 * steps: the file goes to the file server, and then a record of it is saved in the target folder.
 * Every action ends by calling fetchDirectory, which replaces the list and overwrites
 * mCurrentFolder with the folder the server reports. Later uploads, renames, deletes and back
 * navigation all derive their folder id from that field. Each request's Disposable is collected in
 * mD.
 */
package com.quadavel.print.dl.funcDoc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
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
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.api.ApiInvoker;
import com.quadavel.print.dl.api.BaseResp;
import com.quadavel.print.dl.api.exce.ApiException;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.print.dl.funcArt.pojo.ArtEditParam;
import com.quadavel.print.dl.pojo.DocCloudModel;
import com.quadavel.print.dl.pojo.UploadCloudModel;
import com.quadavel.print.dl.pojo.resp.DocCloudPageModel;
import com.quadavel.print.dl.pojo.resp.DocDirResp;
import com.quadavel.print.dl.pojo.resp.DocUploadResp;
import com.quadavel.print.dl.pojo.resp.UploadFileModel;
import com.quadavel.universal.Const;
import com.quadavel.universal.ImageLoader;
import com.quadavel.universal.dir.DirectoryManager;
import com.quadavel.universal.excel.ExcelUtil;
import com.quadavel.universal.util.CollectionUtil;
import com.quadavel.universal.util.L;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads EXTRA_DATA (start model), EXTRA_PICK and EXTRA_MODE from its intent. It replies with
 * EXTRA_DATA in pick mode, or with EDIT.EXTRA_EXCEL_INFO after a successful open.
 */
public class DocFolderExcelAct extends BaseActivity {

    @BindView(R.id.doc_part_recycler)
    RecyclerView recyclerView;
    @BindView(R.id.doc_part_upload)
    View uploadView;
    @BindView(R.id.empty_view)
    View emptyView;

    private DocAdapter adapter;

    /**
     * May hold a folder or a file. Wherever a folder id is needed, the code takes getId() for a
     * folder and getFolderId() for a file. A successful fetch replaces it with the server's model
     * of the listed folder.
     */
    private DocCloudModel mCurrentFolder;
    /**
     * Filled by the first upload step and read by the second step. It is reset to null once the
     * whole upload succeeds.
     */
    private UploadCloudModel uploadCache;
    /**
     * Copied from each successful fetch response, together with isLastPage.
     */
    private int nextPage = 1;
    private boolean isLastPage = false;
    private boolean isLoading = false;
    /**
     * Defaults to true when the caller omits EXTRA_PICK, so a file tap returns the file unless
     * open mode takes priority.
     */
    private boolean isPick = true;
    /**
     * True only when EXTRA_MODE is 1. A missing extra reads as -1, which leaves this false.
     */
    private boolean isOpen = false;
    /**
     * Both start as null and are passed through as filters on fetches.
     */
    private String keyword, keySize;

    /**
     * All three launchers are registered in onCreate because the Activity Result API requires
     * registration before the activity reaches STARTED; registering later throws.
     */
    ActivityResultLauncher<String[]> localLauncher;
    ActivityResultLauncher<Intent> wechatLauncher;
    ActivityResultLauncher<Intent> qqLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses OpenDocument only to add EXTRA_INITIAL_URI, so the picker opens at the
        // Download folder of primary storage. The picker treats that URI as a hint and may start
        // elsewhere.
        localLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocument() {
            @Override
            public Intent createIntent(@NonNull Context context, @NonNull String[] input) {
                Intent intent = super.createIntent(context, input);
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse("content://com.android.externalstorage.documents/document/primary:Download"));
                return intent;
            }
        }, new ActivityResultCallback<Uri>() {
            @Override
            public void onActivityResult(Uri result) {
                // Does nothing when no user is logged in or when the picker was cancelled, which
                // yields a null Uri.
                if (!LoginManager.getInstance().isLogin() || result == null) {
                    return;
                }
                // Copies the picked content into a new local file. The file always ends in .xls
                // and is named from the current time, under the logged-in user's directory. Any
                // exception leaves file null, so the guard below stops the flow.
                File file = null;
                try {
                    String createBy = LoginManager.getInstance().getCreateFileUserId();
                    File excelFile = DirectoryManager.getInstance().createExcelFile(DocFolderExcelAct.this, createBy, Const.WIDGET.MMddHHmmss.format(new Date(System.currentTimeMillis())) + ".xls");
                    InputStream inputStream = DocFolderExcelAct.this.getContentResolver().openInputStream(result);
                    file = DirectoryManager.getInstance().copyFile(App.getInstance(), createBy, inputStream, excelFile);
                } catch (Exception e) {
                    L.wtf(e);
                }
                // Stops without uploading when the copy is missing or empty.
                if (file == null || !file.exists() || file.length() <= 0) {
                    return;
                }
                // With no current folder the upload goes to id 0. Example: if the current model is
                // a file whose folder id is 7, the upload targets folder 7.
                int targetFolderId = 0;
                if (mCurrentFolder != null) {
                    targetFolderId = mCurrentFolder.isDir() ? mCurrentFolder.getId() : mCurrentFolder.getFolderId();
                }
                // The lambda below needs an effectively final copy of the id.
                int finalTargetFolderId = targetFolderId;
                // On success it clears the upload state, hides loading and refetches the target
                // folder. That refetch keeps keyword but passes null for keySize.
                mD.add(uploadFile(file.getName(), file, targetFolderId).subscribe(response -> {
                    if (response.getCode() != 100) {
                        ToastUtils.show(response.getMessage());
                        return;
                    }
                    uploadCache = null;
                    isLoading = false;
                    dismissLoading();
                    mD.add(fetchDirectory(finalTargetFolderId, keyword, null));
                }, e -> {
                    L.wtf(e);
                    if (e instanceof ApiException) {
                        ToastUtils.show(e.getMessage());
                    }
                }));
            }
        });
        // A RESULT_OK reply that carries data is routed through onNewIntent, so it follows the
        // same copy, upload and refresh path as an intent delivered to this activity.
        wechatLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                onNewIntent(result.getData());
            }
        });
        qqLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                onNewIntent(result.getData());
            }
        });
    }

    /**
     * Runs only when the intent has a non-empty data URI. It copies that content to a timestamped
     * local .xls file and uploads it the same way the picker callback does, then refetches the
     * folder it went into.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getData() != null && !TextUtils.isEmpty(intent.getDataString())) {
            File file = null;
            String createBy = "";
            try {
                Uri result = intent.getData();
                createBy = LoginManager.getInstance().getCreateFileUserId();
                File excelFile = DirectoryManager.getInstance().createExcelFile(DocFolderExcelAct.this, createBy, Const.WIDGET.MMddHHmmss.format(new Date(System.currentTimeMillis())) + ".xls");
                InputStream inputStream = DocFolderExcelAct.this.getContentResolver().openInputStream(result);
                file = DirectoryManager.getInstance().copyFile(App.getInstance(), createBy, inputStream, excelFile);
            } catch (Exception e) {
                L.wtf(e);
            }
            if (file == null || !file.exists() || file.length() <= 0) {
                return;
            }
            int targetFolderId = 0;
            if (mCurrentFolder != null) {
                targetFolderId = mCurrentFolder.isDir() ? mCurrentFolder.getId() : mCurrentFolder.getFolderId();
            }
            int finalTargetFolderId = targetFolderId;
            mD.add(uploadFile(file.getName(), file, targetFolderId).subscribe(response -> {
                if (response.getCode() != 100) {
                    ToastUtils.show(response.getMessage());
                    return;
                }
                uploadCache = null;
                isLoading = false;
                dismissLoading();
                mD.add(fetchDirectory(finalTargetFolderId, keyword, null));
            }, e -> {
                L.wtf(e);
                if (e instanceof ApiException) {
                    ToastUtils.show(e.getMessage());
                }
            }));
        }
    }

    /**
     * mode picks the document kind used for the adapter, the info sheet and the import sheet; it
     * starts at 2. style starts at 1, and item taps are acted on only for style 1 or 3.
     */
    int mode = 2;
    int style = 1;

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        // A start model that is not a DocCloudModel is ignored, leaving mCurrentFolder null.
        Parcelable parcelable = getIntent().getParcelableExtra("EXTRA_DATA");
        if (parcelable instanceof DocCloudModel) {
            mCurrentFolder = (DocCloudModel) parcelable;
        }
        isPick = getIntent().getBooleanExtra("EXTRA_PICK", true);
        int extraMode = getIntent().getIntExtra("EXTRA_MODE", -1);
        isOpen = extraMode == 1;
        emptyView.setVisibility(View.VISIBLE);
        // An empty listener makes the empty view clickable, so taps on it are consumed rather than
        // passed to views beneath.
        emptyView.setOnClickListener(view -> {
        });
        adapter = new DocAdapter(this);
        adapter.setStyle(style);
        adapter.setMode(mode);
        // In open mode the per-item "more" action is hidden, so the rename and delete sheet cannot
        // be reached.
        if (isOpen) {
            adapter.setShowMore(false);
        }
        // The tapped view's tag carries its model. Any other tag is ignored.
        adapter.setMoreClickListener(view -> {
            Object object = view.getTag();
            DocCloudModel data = null;
            if (object instanceof DocCloudModel) {
                data = (DocCloudModel) object;
            }
            if (data == null) {
                return;
            }
            showDocInfoPop(mode, data);
        });
        adapter.setOnItemClickListener((view, position, data) -> {
            if (data == null) {
                return;
            }
            if (style == 1 || style == 3) {
                // A folder tap makes that folder current and fetches its contents with both
                // filters.
                if (data.isDir()) {
                    mCurrentFolder = data;
                    mD.add(fetchDirectory(mCurrentFolder.getId(), keyword, keySize));
                } else {
                    // In open mode with no spreadsheet loaded, loading is shown and the file is
                    // downloaded. If the loaded spreadsheet's cloudId equals this file's id as
                    // text (for example "42" and id 42), the screen closes with RESULT_CANCELED
                    // and nothing is downloaded. Otherwise it downloads without showing loading
                    // first.
                    if (isOpen) {
                        ExcelUtil excel = App.getInstance().getExcel();
                        if (excel == null) {
                            showLoading();
                            mD.add(openCloudExcel(data));
                        } else if (!TextUtils.isEmpty(excel.cloudId) && excel.cloudId.equals(data.getId() + "")) {
                            setResult(RESULT_CANCELED);
                            finish();
                        } else {
                            mD.add(openCloudExcel(data));
                        }
                    } else if (isPick) {
                        setResult(RESULT_OK, new Intent().putExtra("EXTRA_DATA", data));
                        finish();
                    }
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        // Only a folder start model is opened directly. A file start model, or no start model,
        // lists folder 0.
        int folderId = 0;
        if (mCurrentFolder != null && mCurrentFolder.isDir()) {
            folderId = mCurrentFolder.getId();
        }
        mD.add(fetchDirectory(folderId, keyword, keySize));
    }

    /**
     * Downloads the file at its OSS URL into a local file named fileName.ext, then checks that the
     * save reported success, that the file exists and that it is not empty. It then hashes the
     * file, loads it with ExcelUtil and installs it as the app-wide spreadsheet. The caller
     * receives the id, MD5, URL and local path. Any failed check throws an ApiException, which
     * reaches the error callback; that callback only logs and hides loading, with no toast.
     */
    private Disposable openCloudExcel(DocCloudModel model) {
        String fileName = model.getFileName();
        File excelFile = DirectoryManager.getInstance().createExcelFile(DocFolderExcelAct.this, LoginManager.getInstance().getCreateFileUserId(), String.format("%s.%s", fileName, model.getExt()));
        return ApiInvoker.getInstance().reqDownUpgrade(model.getOssFileUrl())
                .flatMap(body -> Observable.just(DirectoryManager.saveFile(body, excelFile, null)))
                .flatMap(saved -> {
                    if (!saved) {
                        throw new ApiException(getString(R.string.text_cancel), -1);
                    }
                    if (!excelFile.exists()) {
                        throw new ApiException(getString(R.string.text_cancel), -1);
                    }
                    if (excelFile.length() <= 0) {
                        throw new ApiException(getString(R.string.text_cancel), -1);
                    }
                    String md5 = ExcelUtil.getFileMD5(excelFile);
                    model.setLocalCacheFilePath(excelFile.getAbsolutePath());
                    // The id is stored as text so the cloudId comparison in the item tap handler
                    // can match it later.
                    ExcelUtil excelUtil = new ExcelUtil(1, model.getId() + "", md5, model.getOssFileUrl(), excelFile.getAbsolutePath(), true);
                    excelUtil.init(0);
                    if (!excelUtil.isLoadSuccess()) {
                        throw new ApiException(-1, getString(R.string.text_cancel));
                    }
                    // The spreadsheet is set globally before this screen replies, so reopening the
                    // same id from this screen finishes with RESULT_CANCELED.
                    App.getInstance().setExcel(excelUtil);
                    ArtEditParam.ExtraExcel extraExcel = new ArtEditParam.ExtraExcel(model.getId() + "", md5, model.getOssFileUrl(), excelFile.getAbsolutePath());
                    return Observable.just(extraExcel);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(extraExcel -> {
                    setResult(RESULT_OK, new Intent().putExtra("EDIT.EXTRA_EXCEL_INFO", extraExcel));
                    finish();
                }, e -> {
                    L.wtf(e);
                    dismissLoading();
                }, () -> {
                    dismissLoading();
                });
    }

    /**
     * Back goes through finishUI so it climbs one folder level instead of closing at once.
     */
    @Override
    public void onBackPressed() {
        finishUI();
    }

    @Override
    protected void finishUI() {
        // Closes the screen when there is no current model or its id is 0.
        if (mCurrentFolder == null || mCurrentFolder.getId() == 0) {
            super.finishUI();
            return;
        }
        // A folder goes to its parent and a file goes to its containing folder. Example: in folder
        // 12 whose parent is 5, back fetches 5, and that fetch makes 5 current so the next back
        // climbs again.
        int targetFolderId = mCurrentFolder.isDir() ? mCurrentFolder.getParentUpFolderId() : mCurrentFolder.getFolderId();
        mD.add(fetchDirectory(targetFolderId, keyword, keySize));
    }

    @OnClick({R.id.doc_part_upload})
    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.doc_part_upload: {
                // Opens the import sheet for the current mode.
                showImportPop(mode);
                break;
            }
        }
    }

    /**
     * Shows loading and fetches one folder. On success the folder entries come first, then the
     * file entries of the page, and together they replace the whole adapter list. The empty view
     * shows when that combined list is empty. If the response has no self model, mCurrentFolder
     * becomes null and the next back closes the screen. A response code other than 100 toasts its
     * message and keeps the old list and folder.
     */
    private Disposable fetchDirectory(int folderId, String keyword, String keySize) {
        showLoading();
        return ApiInvoker.getInstance().fetchDocCloudDir(folderId, 2, keyword, keySize, 1).subscribe(response -> {
            dismissLoading();
            if (response.getCode() != 100) {
                ToastUtils.show(response.getMessage());
                return;
            }
            DocDirResp data = response.getData();
            mCurrentFolder = data.getSelfModel();
            DocCloudPageModel docPage = data.getDocPage();
            nextPage = docPage.getNextPage();
            isLastPage = docPage.isIsLastPage();

            List<DocCloudModel> dataList = new ArrayList<>();
            if (data.getFolderResponses() != null) {
                dataList.addAll(data.getFolderResponses());
            }
            if (docPage.getList() != null) {
                dataList.addAll(docPage.getList());
            }
            adapter.replace(dataList);
            emptyView.setVisibility(CollectionUtil.isNullOrEmpty(dataList) ? View.VISIBLE : View.GONE);
        }, throwable -> {
            dismissLoading();
            isLoading = false;
            L.wtf(throwable);
        });
    }

    /**
     * Creates a folder named name inside folderId, then refetches folderId. A code other than 100
     * is toasted and nothing is refetched.
     */
    private Disposable createDirectory(int folderId, String name) {
        showLoading();
        return ApiInvoker.getInstance().createCloudDirectory(folderId, 2, name).subscribe(response -> {
            dismissLoading();
            if (response.getCode() != 100) {
                ToastUtils.show(response.getMessage());
                return;
            }
            mD.add(fetchDirectory(folderId, keyword, keySize));
        }, throwable -> {
            dismissLoading();
            L.wtf(throwable);
        });
    }


    /**
     * Returns a cold Observable, so nothing is uploaded until it is subscribed. Work runs on the
     * io scheduler and results arrive on the main thread, which lets subscribers update views.
     * Step one posts the file as multipart field fileData. Step two saves the record under
     * fileName in targetFolderId.
     */
    private Observable<BaseResp<DocUploadResp>> uploadFile(String fileName, File uploadFile, int targetFolderId) {
        // 1.上传到文件服务器
        String uploadFileName = "";
        try {
            // The multipart file name is URL-encoded as UTF-8. For example, "report.xls" is sent
            // unchanged and a space becomes "+". If encoding throws, an empty name is sent.
            uploadFileName = java.net.URLEncoder.encode(uploadFile.getName(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            L.wtf(e);
            e.printStackTrace();
        }
        MultipartBody filePart = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("fileData", uploadFileName, RequestBody.create(MediaType.parse("multipart/form-data"), uploadFile)).build();
        // A null response or a code other than 100 becomes an ApiException, and only the first
        // entry of the returned file list is used. Its server path, OSS path and URL, extension,
        // size and hash are kept in uploadCache for the second step.
        return ApiInvoker.getInstance().uploadCloudFile(23, filePart).flatMap(response -> {
            if (response == null) {
                throw new ApiException("Request出现了未知错误:upload/cloud_file.json", -1);
            }
            if (response.getCode() != 100) {
                throw new ApiException(response.getCode(), response.getMessage());
            }
            UploadFileModel model = response.getData().get(0);
            uploadCache = new UploadCloudModel();
            uploadCache.ext = model.getExt();
            uploadCache.fileByteSize = model.getSize();
            uploadCache.fileName = fileName;
            uploadCache.filePath = model.getFilePath();
            uploadCache.ossFilePath = model.getOssFilePath();
            uploadCache.ossFileUrl = model.getOssFileUrl();
            uploadCache.targetCloudId = targetFolderId;
            uploadCache.fileMD5String = model.getHashValue();
            // 2.上传到个人云盘
            return uploadOnCloudExist(uploadCache, null);
        }).map(response -> {
            // Checks the second step's response again, so subscribers receive only responses with
            // code 100 and every other outcome reaches the error callback.
            if (response == null) {
                throw new ApiException(-1, "Request出现了未知错误:upload/cloud_file.json");
            }
            if (response.getCode() != 100) {
                throw new ApiException(response.getCode(), response.getMessage());
            }
            return response;
        }).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Saves the uploaded file's record into the folder held in targetCloudId, with sharedId passed
     * through. A code other than 100 shows a toast and is then rethrown as an ApiException.
     */
    private Observable<BaseResp<DocUploadResp>> uploadOnCloudExist(UploadCloudModel uploadCache, Integer sharedId) {
        return ApiInvoker.getInstance().saveCloudFileWithDir(uploadCache.fileName, uploadCache.filePath, uploadCache.ossFilePath, uploadCache.ossFileUrl, uploadCache.ext, uploadCache.fileByteSize, uploadCache.targetCloudId, 2, uploadCache.fileMD5String, sharedId)
                .map(response -> {
                    if (response == null) {
                        throw new ApiException(-1, "Request出现了未知错误:cloud/file/insert.json");
                    }
                    if (response.getCode() == 100) {
                        response.getData().getSpace();
                        return response;
                    }
                    if (response.getCode() != 100) {
                        ToastUtils.show(response.getMessage());
                        throw new ApiException(response.getCode(), response.getMessage());
                    }
                    return response;
                });
    }

    /**
     * Builds a JSON array with one object per model: its id, plus type 2 for a folder or 1 for a
     * file. Example: a single folder with id 9 gives [{"id":9,"type":2}]. After any response,
     * whatever its code, it hides loading and refetches folderId.
     */
    private Disposable deleteFile(ArrayList<DocCloudModel> fileModels, int folderId, int docType) {
        List<JSONObject> postParams = new ArrayList<>();
        showLoading();
        JSONArray deleteIds = new JSONArray();
        for (DocCloudModel model : fileModels) {
            JSONObject object = new JSONObject();
            try {
                object.put("id", model.getId());
                object.put("type", model.isDir() ? 2 : 1);
                deleteIds.put(object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ApiInvoker.getInstance().deleteFiles(deleteIds.toString(), docType).subscribe(response -> {
            dismissLoading();
            mD.add(fetchDirectory(folderId, keyword, keySize));
        }, throwable -> {
            L.wtf(throwable);
            dismissLoading();
        });
    }

    private Disposable renameFile(DocCloudModel model, int docType, String renameString) {
        showLoading();
        return ApiInvoker.getInstance().renameFile(model, docType, renameString).subscribe(response -> {
            dismissLoading();
            // Either of these two codes shows the name-exists message and skips the refresh.
            if (response.getCode() == 1063 || response.getCode() == 1064) {
                ToastUtils.show(getString(R.string.recent_rename_exists));
                return;
            }
            if (response.getCode() != 100) {
                ToastUtils.show(response.getMessage());
                return;
            }
            // On success it refetches the current model's folder, worked out the same way as after
            // an upload.
            int targetFolderId = 0;
            if (mCurrentFolder != null) {
                targetFolderId = mCurrentFolder.isDir() ? mCurrentFolder.getId() : mCurrentFolder.getFolderId();
            }
            mD.add(fetchDirectory(targetFolderId, keySize, keyword));
        }, throwable -> {
            L.wtf(throwable);
            dismissLoading();
        });
    }

    /**
     * Builds a bottom sheet for one model. Folders show the folder name and icon. For files,
     * docType decides the rest: 2 shows the spreadsheet icon, 4 the PDF icon, 3 loads the file's
     * URL as an image, and 1 shows the name, size in mm and add time with the item's image. The
     * displayed name becomes the baseline for rename checks.
     */
    private void showDocInfoPop(int docType, DocCloudModel model) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetDialog);
        View sheetView = LayoutInflater.from(this).inflate(R.layout.bottom_layout_doc_info, null);
        sheetView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        sheetView.findViewById(R.id.iv_close).setOnClickListener(v -> bottomSheetDialog.dismiss());
        TextView nameView = sheetView.findViewById(R.id.doc_info_name);
        TextView descView = sheetView.findViewById(R.id.doc_info_desc);
        ImageView imageView = sheetView.findViewById(R.id.doc_info_image);
        String oldName = "";
        if (model.isDir()) {
            String folderName = model.getFolderName();
            nameView.setText(folderName);
            oldName = folderName;
            descView.setText(DocAdapter.formatDate(model));
            imageView.setImageResource(R.drawable.ic_doc_fold);
        } else {
            if (docType == 2) {
                String fileName = model.getFileName();
                nameView.setText(fileName);
                oldName = fileName;
                descView.setText(DocAdapter.formatDate(model));
                imageView.setImageResource(R.drawable.ic_doc_xls);
            } else if (docType == 4) {
                String fileName = model.getFileName();
                nameView.setText(fileName);
                oldName = fileName;
                descView.setText(DocAdapter.formatDate(model));
                imageView.setImageResource(R.drawable.ic_doc_pdf);
            } else if (docType == 3) {
                String fileName = model.getFileName();
                nameView.setText(fileName);
                oldName = fileName;
                descView.setText(DocAdapter.formatDate(model));
                ImageLoader.getInstance().loadUrl(DocFolderExcelAct.this, model.getOssFileUrl(), imageView);
            } else if (docType == 1) {
                String name = model.getName();
                nameView.setText(name);
                oldName = name;
                descView.setText(String.format("%s　%s", model.getWidth() + "mm*" + model.getHeight() + "mm", DocAdapter.formatDate(model.getAddTime())));
                ImageLoader.getInstance().loadUrl(DocFolderExcelAct.this, model.getImg(), imageView);
            }
        }
        String finalOldName = oldName;
        sheetView.findViewById(R.id.doc_info_rename).setOnClickListener(v -> {
            AlertInputUtil.getInstance().alertNormal(DocFolderExcelAct.this, getString(R.string.text_rename), finalOldName, 0, getString(R.string.text_confirm), getString(R.string.text_cancel));
            AlertInputUtil.getInstance().setConfirmListener(input -> {
                // Rejects input that is empty, equal to the old name after trimming, or made up
                // entirely of the characters \ / : * " < ? > |. It also rejects input whose
                // trimmed form matches the name of another item of the same kind (folder or file)
                // in the current list. Items are told apart by hashCode. Example: renaming one
                // file to " b.xls " is rejected when another file is named "b.xls".
                boolean rejected = false;
                if (TextUtils.isEmpty(input) || input.trim().equals(finalOldName)) {
                    rejected = true;
                }
                if (Pattern.compile("^[\\\\/:*\"<?>|]+$").matcher(input).find()) {
                    rejected = true;
                }
                List<DocCloudModel> data = adapter.getData();
                for (int i = 0; i < data.size(); i++) {
                    DocCloudModel d = data.get(i);
                    if (d.isDir() == model.isDir()) {
                        String name = "";
                        if (docType == 1) {
                            name = d.isDir() ? d.getFolderName() : d.getName();
                        } else {
                            name = d.isDir() ? d.getFolderName() : d.getFileName();
                        }
                        if (d.hashCode() != model.hashCode() && input.trim().equals(name)) {
                            rejected = true;
                        }
                    }
                }
                if (rejected) {
                    ToastUtils.show(getString(R.string.text_rename_not_support));
                    return;
                }

                // The sheet closes only after the input passes, and the untrimmed input is what
                // gets sent.
                bottomSheetDialog.dismiss();
                mD.add(renameFile(model, docType, input));
            });
        });
        sheetView.findViewById(R.id.doc_info_clip).setOnClickListener(v -> {

        });
        sheetView.findViewById(R.id.doc_info_copy).setOnClickListener(v -> {

        });
        // The sheet closes before the confirm dialog appears. On confirm the single model is
        // deleted, and the refresh targets the current model's id only when that model is a
        // folder; otherwise it targets folder 0.
        sheetView.findViewById(R.id.doc_info_delete).setOnClickListener(v -> {
            bottomSheetDialog.dismiss();
            AlertUtil.getInstance().alertNormalGray(DocFolderExcelAct.this, "确认删除", "是否确定删除？", getString(R.string.text_confirm), () -> {
                int folderId = 0;
                if (mCurrentFolder != null && mCurrentFolder.isDir()) {
                    folderId = mCurrentFolder.getId();
                }
                ArrayList<DocCloudModel> items = new ArrayList<>();
                items.add(model);
                mD.add(deleteFile(items, folderId, docType));
            }, getString(R.string.text_cancel), () -> {

            });
        });

        bottomSheetDialog.setContentView(sheetView);
        bottomSheetDialog.show();
    }

    /**
     * Modes 1 and 3 show nothing. Mode 2 uses the spreadsheet import texts and mode 4 the PDF
     * texts; any other mode shows the sheet with empty title and description.
     */
    private void showImportPop(int mode) {
        if (mode == 1) {
            return;
        }
        String title = "";
        String desc = "";
        if (mode == 2) {
            title = getString(R.string.text_import_excel);
            desc = getString(R.string.text_import_excel_desc);
        } else if (mode == 4) {
            title = getString(R.string.text_import_pdf);
            desc = getString(R.string.text_import_pdf_desc);
        } else if (mode == 3) {
            return;
        }
        String finalTitle = title;
        String finalDesc = desc;
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetDialog);
        View sheetView = LayoutInflater.from(this).inflate(R.layout.bottom_layout_import_upload, null);
        sheetView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        sheetView.findViewById(R.id.iv_close).setOnClickListener(v -> bottomSheetDialog.dismiss());
        TextView titleView = sheetView.findViewById(R.id.doc_upload_import_title);
        titleView.setText(finalTitle);

        TextView descView = sheetView.findViewById(R.id.doc_upload_import_desc);
        descView.setText(finalDesc);

        // Whatever the mode, the local picker is asked only for the application/vnd.ms-excel MIME
        // type.
        sheetView.findViewById(R.id.doc_upload_import_local).setOnClickListener(v -> {
            bottomSheetDialog.dismiss();
            String excelType = "application/vnd.ms-excel";
            localLauncher.launch(new String[]{excelType});
        });
        sheetView.findViewById(R.id.doc_upload_import_wechat).setOnClickListener(v -> {
            bottomSheetDialog.dismiss();
            if (mode == 2 || mode == 4) {
                openWechat();
            }
        });
        sheetView.findViewById(R.id.doc_upload_import_qq).setOnClickListener(v -> {
            bottomSheetDialog.dismiss();
            if (mode == 2 || mode == 4) {
                openQQ();
            }
        });
        bottomSheetDialog.setContentView(sheetView);
        bottomSheetDialog.show();
    }

    /**
     * Lists every launcher activity and sorts the list by display label. It then launches the
     * first activity whose package name contains the given string, using wechatLauncher so that a
     * reply with data comes back through onNewIntent. If nothing matches, nothing happens.
     */
    private void openWechat() {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER);
        final PackageManager packageManager = getApplicationContext().getPackageManager();
        List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, 0);
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(packageManager));
        for (ResolveInfo info : apps) {
            String packageName = info.activityInfo.packageName;
            String name = info.activityInfo.name;
            if (packageName.contains("com.tencent.mm")) {
                wechatLauncher.launch(new Intent().setComponent(new ComponentName(packageName, name)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            }
        }
    }

    /**
     * Does the same as openWechat for a different package-name match and launches through
     * qqLauncher.
     */
    private void openQQ() {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        final PackageManager packageManager = getApplicationContext().getPackageManager();
        List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, 0);
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(packageManager));
        for (ResolveInfo info : apps) {
            String packageName = info.activityInfo.packageName;
            String name = info.activityInfo.name;
            if (packageName.contains("com.tencent.mobileqq")) {
                qqLauncher.launch(new Intent().setComponent(new ComponentName(packageName, name)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_doc_folder_excel;
    }


}
