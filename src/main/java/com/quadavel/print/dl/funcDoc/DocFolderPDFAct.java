/*
 * Activity that lists one folder of a cloud document store in PDF mode (4). The user can walk into
 * subfolders and back up, pick a file to hand back to the caller, or import a PDF and upload it
 * into the folder. Every listing goes through fetchDirectory, which replaces mCurrentFolder with
 * the server's model of the folder just loaded, so later uploads, renames, deletes and back
 * presses all work from the last successful fetch. An import comes from the system document picker
 * or from another app's returned Uri. It is copied to a local per-user file, then sent through
 * uploadFile's two chained requests, then the folder is refetched. Every request's Disposable is
 * added to mD.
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
import com.quadavel.print.dl.pojo.DocCloudModel;
import com.quadavel.print.dl.pojo.UploadCloudModel;
import com.quadavel.print.dl.pojo.resp.DocCloudPageModel;
import com.quadavel.print.dl.pojo.resp.DocDirResp;
import com.quadavel.print.dl.pojo.resp.DocUploadResp;
import com.quadavel.print.dl.pojo.resp.UploadFileModel;
import com.quadavel.universal.Const;
import com.quadavel.universal.ImageLoader;
import com.quadavel.universal.dir.DirectoryManager;
import com.quadavel.universal.util.CollectionUtil;
import com.quadavel.universal.util.L;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocFolderPDFAct extends BaseActivity {

  /**
   * Folder or file model whose folder is on screen; null means the root. The upload, rename and
   * back-navigation code derives a folder id from it the same way: null gives 0, a folder gives
   * its own id, a file gives its folderId.
   */
  private DocCloudModel mCurrentFolder;
  @BindView(R.id.doc_part_recycler)
  RecyclerView recyclerView;
  private DocAdapter adapter;
  /**
   * Neither is assigned anywhere in this class, so every fetch sends them as null.
   */
  private String keyword, keySize;
  /**
   * nextPage and isLastPage are copied from each listing response, but fetchDirectory always asks
   * for page 1.
   */
  private int nextPage = 1;
  private boolean isLastPage = false;
  private boolean isLoading = false;
  /**
   * Holds the first upload response's fields until the save request finishes; cleared after a
   * successful save.
   */
  private UploadCloudModel uploadCache;
  @BindView(R.id.doc_part_upload)
  View uploadView;
  @BindView(R.id.empty_view)
  View emptyView;
  /**
   * Defaults to true when the launching intent has no EXTRA_PICK; in pick mode a tapped file is
   * returned as the result and the more/select controls are hidden.
   */
  private boolean isPick = true;
  /**
   * Document type passed to the adapter, the info and import sheets, rename and delete; the
   * listing, create and save requests hard-code the same value 4.
   */
  int mode = 4;
  /**
   * Item clicks do anything only when style is 1 or 3.
   */
  int style = 1;

  @Override protected int getLayoutId() {
    return R.layout.act_doc_folder_pdf;
  }

  /**
   * Launchers are registered in onCreate because the Activity Result API requires registration
   * before the activity is started.
   */
  ActivityResultLauncher<Intent> wechatLauncher;
  ActivityResultLauncher<Intent> qqLauncher;

  ActivityResultLauncher<String[]> localLauncher;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // OpenDocument with its intent extended so the picker opens on the primary storage's Download
    // folder.
    localLauncher = registerForActivityResult(
        new ActivityResultContracts.OpenDocument() {
          @NonNull @Override public Intent createIntent(@NonNull Context context,
              @NonNull String[] input) {
            Intent intent = super.createIntent(context, input);
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse(
                "content://com.android.externalstorage.documents/document/primary:Download"));
            return intent;
          }
        },
        result -> {
          // The copy target is a per-user directory, so a pick made while logged out is dropped.
          if (!LoginManager.getInstance().isLogin()) return;

          if (result != null) {
            File file = null;
            try {
              String userID = LoginManager.getInstance().getCreateFileUserId();
              // Copies the picked content into a new PDF file named from the current time in the
              // MMddHHmmss pattern, under the user's directory.
              File target = DirectoryManager.getInstance().createPDFFile(this, userID,
                  Const.WIDGET.MMddHHmmss.format(new Date(System.currentTimeMillis())) + ".pdf");
              file = DirectoryManager.getInstance().copyFile(App.getInstance(), userID,
                  getContentResolver().openInputStream(result), target);
            } catch (Exception e) {
              // Any failure while creating or copying leaves file null, and the import stops
              // silently below.
              L.wtf(e);
            }
            if (file == null) return;
            if (!file.exists() || file.length() <= 0) return;
            // 5 * 1024 * 1024 = 5,242,880 bytes; a file of exactly that size passes, one byte more
            // is rejected with a toast.
            if (file.length() > 5 * 1024 * 1024) {
              ToastUtils.show(R.string.text_import_pdf_desc);
              return;
            }
            // Folder to upload into, derived from mCurrentFolder: 0 for root, the folder's id, or
            // a file's folderId.
            int target = 0;
            if (mCurrentFolder == null) {
              target = 0;
            } else if (mCurrentFolder.isDir()) {
              target = mCurrentFolder.getId();
            } else {
              target = mCurrentFolder.getFolderId();
            }
            // Final copy so the subscribe lambda can capture it, since target is reassigned above.
            final int refreshFolderId = target;
            Disposable disposable = uploadFile(file.getName(), file, target).subscribe(baseResp -> {
              // Code 100 is the success code for every request in this class.
              if (baseResp.getCode() != 100) {
                ToastUtils.show(baseResp.getMessage());
                return;
              }
              uploadCache = null;
              isLoading = false;
              dismissLoading();
              // Refetches the upload target so the new file appears.
              mD.add(fetchDirectory(refreshFolderId, keyword, null));
            }, throwable -> {
              L.wtf(throwable);
              // ApiException carries the server message built in uploadFile; other errors are only
              // logged.
              if (throwable instanceof ApiException) {
                ToastUtils.show(throwable.getMessage());
              }
            });
            mD.add(disposable);
          }
        });

    // Results from the app opened by openWechat are handled by onNewIntent, which reads the
    // returned data Uri.
    wechatLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(), result -> {
          if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            onNewIntent(result.getData());
          }
        });

    // Same handling for the app opened by openQQ.
    qqLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
        result -> {
          if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            onNewIntent(result.getData());
          }
        });
  }

  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    // Only an intent carrying a non-empty data Uri starts an import; anything else is ignored.
    if (intent == null || intent.getData() == null || TextUtils.isEmpty(intent.getDataString())) {
      return;
    }

    Uri result = intent.getData();
    File file = null;
    // Same copy-to-local-file step as the local picker callback.
    try {
      String userID = LoginManager.getInstance().getCreateFileUserId();
      File target = DirectoryManager.getInstance().createPDFFile(this, userID,
          Const.WIDGET.MMddHHmmss.format(new Date(System.currentTimeMillis())) + ".pdf");
      file = DirectoryManager.getInstance().copyFile(App.getInstance(), userID,
          getContentResolver().openInputStream(result), target);
    } catch (Exception e) {
      L.wtf(e);
    }
    if (file == null) return;
    if (!file.exists() || file.length() <= 0) return;
    int target = 0;
    if (mCurrentFolder == null) {
      target = 0;
    } else if (mCurrentFolder.isDir()) {
      target = mCurrentFolder.getId();
    } else {
      target = mCurrentFolder.getFolderId();
    }
    final int refreshFolderId = target;
    // Same upload-then-refresh chain as the local picker callback.
    Disposable disposable = uploadFile(file.getName(), file, target).subscribe(baseResp -> {
      if (baseResp.getCode() != 100) {
        ToastUtils.show(baseResp.getMessage());
        return;
      }
      uploadCache = null;
      isLoading = false;
      dismissLoading();
      mD.add(fetchDirectory(refreshFolderId, keyword, null));
    }, throwable -> {
      L.wtf(throwable);
      if (throwable instanceof ApiException) {
        ToastUtils.show(throwable.getMessage());
      }
    });
    mD.add(disposable);
  }

  @Override protected void afterCreate(Bundle savedInstanceState) {

    final Intent intent = getIntent();
    // The caller may pass a folder or file model under EXTRA_DATA to start from.
    final Parcelable parcelExtra = intent.getParcelableExtra("EXTRA_DATA");
    if (parcelExtra instanceof DocCloudModel) {
      mCurrentFolder = (DocCloudModel) parcelExtra;
    }
    isPick = intent.getBooleanExtra("EXTRA_PICK", true);

    // Shown until the first fetch decides; the empty click listener only consumes taps.
    emptyView.setVisibility(View.VISIBLE);
    emptyView.setOnClickListener(v -> {

    });

    adapter = new DocAdapter(this);
    adapter.setStyle(style);
    adapter.setMode(mode);
    if (isPick) {
      adapter.setShowMore(false);
      adapter.setShowDirSelect(false);
    }
    // The adapter stores each row's model in the view tag; taps without a model are ignored.
    adapter.setMoreClickListener(v -> {
      final Object tag = v.getTag();
      final DocCloudModel model = tag instanceof DocCloudModel ? (DocCloudModel) tag : null;
      if (model == null) return;
      showDocInfoPop(mode, model);
    });
    adapter.setOnItemClickListener((v, pos, item) -> {
      if (item == null) return;
      if (style == 1 || style == 3) {
        // Folders are opened in place; the fetch then replaces mCurrentFolder with the server's
        // model.
        if (item.isDir()) {
          mCurrentFolder = item;
          mD.add(fetchDirectory(mCurrentFolder.getId(), keyword, keySize));
        } else {
          if (isPick) {
            // In pick mode the chosen file goes back to the caller under EXTRA_DATA; outside pick
            // mode a file tap does nothing.
            this.setResult(RESULT_OK, new Intent().putExtra("EXTRA_DATA", item));
            finish();
          }
        }
      }
    });
    recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    recyclerView.setAdapter(adapter);
    // Starts at root unless the extra was a folder. A file extra still loads root, though
    // mCurrentFolder keeps it until the fetch overwrites it.
    int folderId = 0;
    if (mCurrentFolder != null && mCurrentFolder.isDir()) {
      folderId = mCurrentFolder.getId();
    }
    mD.add(fetchDirectory(folderId, keyword, keySize));
  }

  @Override public void onBackPressed() {
    // Back moves up one folder instead of closing, until the root is reached.
    finishUI();
  }

  @Override protected void finishUI() {
    // Id 0 is the root, so only there does back close the screen. Elsewhere it loads a folder's
    // parentUpFolderId or a file's folderId. Each fetch replaces mCurrentFolder, so repeated back
    // presses climb one level at a time.
    if (mCurrentFolder == null || mCurrentFolder.getId() == 0) {
      super.finishUI();
    } else {
      int parentFolderId = 0;
      if (mCurrentFolder.isDir()) {
        parentFolderId = mCurrentFolder.getParentUpFolderId();
      } else {
        parentFolderId = mCurrentFolder.getFolderId();
      }
      mD.add(fetchDirectory(parentFolderId, keyword, keySize));
    }
  }

  @OnClick({ R.id.doc_part_upload })
  @Override public void onViewClick(View v) {
    // Only the upload button is bound, and it opens the import sheet for the current mode.
    if (v.getId() == R.id.doc_part_upload) {
      showImportPop(mode);
    }
  }

  /**
   * 获取当前目录
   */
  private Disposable fetchDirectory(int id, String keyword, String size) {
    // Requests page 1 of type-4 entries in folder id. On code 100 it replaces mCurrentFolder,
    // stores paging state, and replaces the adapter's whole list. A non-100 code shows the message
    // and leaves the list and mCurrentFolder as they were.
    showLoading();
    return ApiInvoker.getInstance()
        .fetchDocCloudDir(id, 4, keyword, size, 1)
        .subscribe(baseResp -> {
          dismissLoading();
          if (baseResp.getCode() != 100) {
            ToastUtils.show(baseResp.getMessage());
            return;
          }
          // On success the response data and its page model are used without null checks.
          DocDirResp resp = baseResp.getData();
          mCurrentFolder = resp.getSelfModel();
          DocCloudPageModel model = resp.getDocPage();
          nextPage = model.getNextPage();
          isLastPage = model.isIsLastPage();
          // Folders come first, then the page's files; either part may be null and is then
          // skipped.
          ArrayList<DocCloudModel> list = new ArrayList<>();
          if (resp.getFolderResponses() != null) list.addAll(resp.getFolderResponses());
          if (model.getList() != null) list.addAll(model.getList());
          adapter.replace(list);
          // The empty view reflects the combined list, so a folder holding only subfolders is not
          // shown as empty.
          emptyView.setVisibility(CollectionUtil.isNullOrEmpty(list) ? View.VISIBLE : View.GONE);
        }, throwable -> {
          dismissLoading();
          isLoading = false;
          L.wtf(throwable);
        });
  }

  /**
   * 新建文件夹
   */
  private Disposable createDirectory(int id, String name) {
    // Creates a folder named name inside folder id, then refetches that same folder on success.
    showLoading();
    return ApiInvoker.getInstance()
        .createCloudDirectory(id, 4, name)
        .subscribe(baseResp -> {
          dismissLoading();
          if (baseResp.getCode() != 100) {
            ToastUtils.show(baseResp.getMessage());
            return;
          }
          mD.add(fetchDirectory(id, keyword, keySize));
        }, throwable -> {
          dismissLoading();
          L.wtf(throwable);
        });
  }

  /**
   * 上传云文件
   */
  private Observable<BaseResp<DocUploadResp>> uploadFile(String name, File file, int id) {
    // The part file name is the URL-encoded on-disk name. The name parameter is kept only as the
    // display name for the save step. UTF-8 is always supported in Java, so the empty fallback is
    // not expected.
    String encodedFileName = "";
    try {
      encodedFileName = URLEncoder.encode(file.getName(), "UTF-8");
    } catch (UnsupportedEncodingException e) {
      L.wtf(e);
      e.printStackTrace();
    }
    // Upload type 23 sends the file as form part fileData. Its first result fills uploadCache and
    // chains into uploadOnCloudExist. Null or non-100 responses at either step become
    // ApiException, so subscribers get one error path. Work runs on the io scheduler and results
    // arrive on the main thread.
    return ApiInvoker.getInstance()
        .uploadCloudFile(23, new MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("fileData", encodedFileName,
                RequestBody.create(MediaType.parse("multipart/form-data"), file))
            .build())
        .flatMap(response -> {

          if (response == null) { // -1
            throw new ApiException("Request出现了未知错误:upload/cloud_file.json", -1);
          }

          if (response.getCode() != 100) {
            throw new ApiException(response.getCode(), response.getMessage());
          }

          // Assumes the upload returns at least one item; only the first is used.
          List<UploadFileModel> datas = response.getData();
          // 设置缓存
          UploadFileModel model = datas.get(0);
          uploadCache = new UploadCloudModel();
          uploadCache.ext = model.getExt();
          uploadCache.fileByteSize = model.getSize();
          uploadCache.fileName = name;
          uploadCache.filePath = model.getFilePath();
          uploadCache.ossFilePath = model.getOssFilePath();
          uploadCache.ossFileUrl = model.getOssFileUrl();
          // The folder the save step places the file in.
          uploadCache.targetCloudId = id;
          uploadCache.fileMD5String = model.getHashValue();
          return uploadOnCloudExist(uploadCache, null);
        })
        .map(response -> {

          if (response == null) { // -1
            throw new ApiException(-1, "Request出现了未知错误:upload/cloud_file.json");
          }

          if (response.getCode() != 100) {
            throw new ApiException(response.getCode(), response.getMessage());
          }

          return response;
        })
        .subscribeOn(Schedulers.io())
        .unsubscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * 保存上传内容到云盘
   */
  private Observable<BaseResp<DocUploadResp>> uploadOnCloudExist(UploadCloudModel model,
      Integer targetDir) {

    // Registers the uploaded file in the cloud store from the cached upload fields. The targetDir
    // argument is sent along as given, and uploadFile passes null.
    return ApiInvoker.getInstance()
        .saveCloudFileWithDir(model.fileName, model.filePath, model.ossFilePath, model.ossFileUrl,
            model.ext, model.fileByteSize, model.targetCloudId, 4, model.fileMD5String,
            targetDir)
        .map(response -> {
          if (response == null) {
            throw new ApiException(-1, "Request出现了未知错误:cloud/file/insert.json");
          }
          if (response.getCode() == 100) {
            response.getData().getSpace();
            return response;
          } else if (response.getCode() != 100) {
            // A toast is shown here before throwing, so the subscriber's ApiException branch may
            // show the same message again.
            ToastUtils.show(response.getMessage());
            throw new ApiException(response.getCode(), response.getMessage());
          }

          return response;
        });
  }

  /**
   * 删除文件
   */
  private Disposable deleteFile(ArrayList<DocCloudModel> selectedList, int folderId, int mode) {
    // Sends one delete request for all models as a JSON array of {id, type}, with type 2 for
    // folders and 1 for files. For example, one file with id 57 gives [{"id":57,"type":1}].
    List<DocCloudModel> ids = new ArrayList<>();
    if (!CollectionUtil.isNullOrEmpty(selectedList)) {
      ids.addAll(selectedList);
    }
    showLoading();
    final JSONArray jsonArray = new JSONArray();
    for (DocCloudModel item : selectedList) {

      final JSONObject jsonObj = new JSONObject();
      try {
        jsonObj.put("id", item.getId());
        int type = 0;
        type = item.isDir() ? 2 : 1;
        jsonObj.put("type", type);
        jsonArray.put(jsonObj);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return ApiInvoker.getInstance()
        .deleteFiles(jsonArray.toString(), mode)
        .subscribe(baseResp -> {
          dismissLoading();
          mD.add(fetchDirectory(folderId, keyword, keySize));
        }, throwable -> {
          L.wtf(throwable);
          dismissLoading();
        });
  }

  /**
   * 重命名
   */
  private Disposable renameFile(DocCloudModel model, int docType, String newName) {
    showLoading();
    return ApiInvoker.getInstance().renameFile(model, docType, newName).subscribe(baseResp -> {
      dismissLoading();
      // Codes 1063 and 1064 are both reported as a name that already exists.
      if (baseResp.getCode() == 1063 || baseResp.getCode() == 1064) {
        ToastUtils.show(getString(R.string.recent_rename_exists));
        return;
      }
      if (baseResp.getCode() != 100) {
        ToastUtils.show(baseResp.getMessage());
        return;
      }
      // Refreshes the folder derived from mCurrentFolder the same way as after an upload.
      int folderId = 0;
      if (mCurrentFolder == null) {
        folderId = 0;
      } else {
        if (mCurrentFolder.isDir()) {
          folderId = mCurrentFolder.getId();
        } else {
          folderId = mCurrentFolder.getFolderId();
        }
      }
      mD.add(fetchDirectory(folderId, keySize, keyword));
    }, throwable -> {
      L.wtf(throwable);
      dismissLoading();
    });
  }

  /**
   * Bottom sheet for one entry. Name, description and icon depend on whether it is a folder and on
   * mode. In mode 1 a 40 by 30 entry reads "40mm*30mm", an ideographic space (U+3000), then its
   * add date.
   */
  private void showDocInfoPop(int mode, DocCloudModel model) {
    BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.BottomSheetDialog);
    View root = LayoutInflater.from(this).inflate(R.layout.bottom_layout_doc_info, null);
    ViewGroup.LayoutParams layoutParams =
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    root.setLayoutParams(layoutParams);
    root.findViewById(R.id.iv_close).setOnClickListener(v -> {
      dialog.dismiss();
    });
    TextView nameView = root.findViewById(R.id.doc_info_name);
    TextView descView = root.findViewById(R.id.doc_info_desc);
    ImageView iconView = root.findViewById(R.id.doc_info_image);
    String name = "";
    if (model.isDir()) {
      name = model.getFolderName();
      nameView.setText(name);
      descView.setText(DocAdapter.formatDate(model));
      iconView.setImageResource(R.drawable.ic_doc_fold);
    } else {
      if (mode == 1) {
        name = model.getName();
        nameView.setText(name);
        descView.setText(String.format("%s\u3000%s",
            model.getWidth() + "mm*" + model.getHeight() + "mm",
            DocAdapter.formatDate(model.getAddTime())));
        ImageLoader.getInstance().loadUrl(this, model.getImg(), iconView);
      } else if (mode == 2) {
        name = model.getFileName();
        nameView.setText(name);
        descView.setText(DocAdapter.formatDate(model));
        iconView.setImageResource(R.drawable.ic_doc_xls);
      } else if (mode == 4) {
        name = model.getFileName();
        nameView.setText(name);
        descView.setText(DocAdapter.formatDate(model));
        iconView.setImageResource(R.drawable.ic_doc_pdf);
      } else if (mode == 3) {
        name = model.getFileName();
        nameView.setText(name);
        descView.setText(DocAdapter.formatDate(model));
        ImageLoader.getInstance().loadUrl(this, model.getOssFileUrl(), iconView);
      }
    }
    // Effectively-final copy of the shown name for the rename lambdas.
    String finalName = name;
    root.findViewById(R.id.doc_info_rename).setOnClickListener(v -> {
      AlertInputUtil.getInstance()
          .alertNormal(this, getString(R.string.text_rename), finalName, 0,
              getString(R.string.text_confirm), getString(R.string.text_cancel));
      // A new name is rejected when it is empty or equals the current name after trimming. It is
      // also rejected when the whole name is made of the characters \ / : * " < ? > | (the pattern
      // is anchored), so "a/b" passes. Finally it is rejected when another entry of the same kind
      // in the listed data already has that trimmed name. The untrimmed name is what gets sent.
      AlertInputUtil.getInstance().setConfirmListener(newName -> {
        boolean rejected = false;
        if (TextUtils.isEmpty(newName)) {
          rejected = true;
        } else if (newName.trim().equals(finalName)) {
          rejected = true;
        } else {
          String REGEX = "^[\\\\/:*\"<?>|]+$";
          Pattern pattern = Pattern.compile(REGEX);
          Matcher matcher = pattern.matcher(newName);
          if (matcher.find()) {
            rejected = true;
          }
        }
        final List<DocCloudModel> data = adapter.getData();
        for (int i = 0; i < data.size(); i++) {
          DocCloudModel info = data.get(i);
          if (info.isDir() == model.isDir()) {
            String otherName;
            if (mode == 1) {
              // Mode 1 files keep their name in getName; other modes use getFileName.
              otherName = info.isDir() ? info.getFolderName() : info.getName();
            } else {
              otherName = info.isDir() ? info.getFolderName() : info.getFileName();
            }
            // hashCode is used to skip the entry being renamed when searching for duplicates.
            if (info.hashCode() != model.hashCode() && newName.trim().equals(otherName)) {
              rejected = true;
            }
          }
        }
        if (rejected) {
          ToastUtils.show(getString(R.string.text_rename_not_support));
          return;
        }
        dialog.dismiss();
        mD.add(renameFile(model, mode, newName));
      });
    });
    // Clip and copy have no action.
    root.findViewById(R.id.doc_info_clip).setOnClickListener(v -> {

    });
    root.findViewById(R.id.doc_info_copy).setOnClickListener(v -> {

    });
    // Closes the sheet before the confirmation dialog. On confirm it deletes the single entry and
    // refetches the current folder's id, or 0 when mCurrentFolder is null or a file.
    root.findViewById(R.id.doc_info_delete).setOnClickListener(v -> {
      dialog.dismiss();
      AlertUtil.getInstance()
          .alertNormalGray(this, "确认删除", "是否确定删除？", getString(R.string.text_confirm), () -> {
            int folderId = 0;
            if (mCurrentFolder == null) {
              folderId = 0;
            } else {
              if (mCurrentFolder.isDir()) {
                folderId = mCurrentFolder.getId();
              }
            }
            ArrayList<DocCloudModel> param = new ArrayList<>();
            param.add(model);
            mD.add(deleteFile(param, folderId, mode));
          }, getString(R.string.text_cancel), () -> {

          });
    });

    dialog.setContentView(root);
    dialog.show();
  }

  private void showImportPop(int mode) {
    // Modes 1 and 3 have no import sheet; modes 2 and 4 set their own title and description.
    if (mode == 1) return;
    String title = "", desc = "";
    if (mode == 2) {
      title = getString(R.string.text_import_excel);
      desc = getString(R.string.text_import_excel_desc);
    } else if (mode == 4) {
      title = getString(R.string.text_import_pdf);
      desc = getString(R.string.text_import_pdf_desc);
    } else if (mode == 3) {
      return;
    }

    BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.BottomSheetDialog);
    View root = LayoutInflater.from(this).inflate(R.layout.bottom_layout_import_upload, null);
    ViewGroup.LayoutParams layoutParams =
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    root.setLayoutParams(layoutParams);
    root.findViewById(R.id.iv_close).setOnClickListener(v -> {
      dialog.dismiss();
    });
    TextView titleView = root.findViewById(R.id.doc_upload_import_title);
    TextView descView = root.findViewById(R.id.doc_upload_import_desc);
    titleView.setText(title);
    descView.setText(desc);
    root.findViewById(R.id.doc_upload_import_local).setOnClickListener(v -> {
      dialog.dismiss();
      // The local picker accepts only PDF MIME types, whatever the mode.
      localLauncher.launch(new String[] { "application/pdf" });
    });
    root.findViewById(R.id.doc_upload_import_wechat).setOnClickListener(v -> {
      dialog.dismiss();
      // External-app import runs only in modes 2 and 4.
      if (mode == 2 || mode == 4) {
        openWechat();
      }
    });
    root.findViewById(R.id.doc_upload_import_qq).setOnClickListener(v -> {
      dialog.dismiss();
      if (mode == 2 || mode == 4) {
        openQQ();
      }
    });
    dialog.setContentView(root);
    dialog.show();
  }

  /**
   * Lists every launcher activity, sorts them by display name, and launches the first whose
   * package name contains the given string. If none matches, nothing happens. The returned intent
   * reaches onNewIntent through wechatLauncher.
   */
  private void openWechat() {
    Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
    resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);

    PackageManager pm = getApplicationContext().getPackageManager();
    List<ResolveInfo> apps = pm.queryIntentActivities(resolveIntent, 0);
    Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));

    for (ResolveInfo resolveInfo : apps) {
      String packageName = resolveInfo.activityInfo.packageName;
      String className = resolveInfo.activityInfo.name;
      if (!packageName.contains("com.tencent.mm")) continue;
      wechatLauncher.launch(new Intent().setComponent(new ComponentName(packageName, className))
          .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
      break;
    }
  }

  /**
   * Same search and launch as openWechat with a different package substring; the result reaches
   * onNewIntent through qqLauncher.
   */
  private void openQQ() {
    Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
    resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);

    PackageManager pm = getApplicationContext().getPackageManager();
    List<ResolveInfo> apps = pm.queryIntentActivities(resolveIntent, 0);
    Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));

    for (ResolveInfo resolveInfo : apps) {
      String packageName = resolveInfo.activityInfo.packageName;
      String className = resolveInfo.activityInfo.name;
      if (!packageName.contains("com.tencent.mobileqq")) continue;
      qqLauncher.launch(new Intent().setComponent(new ComponentName(packageName, className))
          .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
      break;
    }
  }
}
