/*
 * Browses cloud folders in image mode (mode 3). The user can descend into subfolders, walk back
 * up, upload one gallery image, and rename or delete entries from a bottom sheet. fetchDirectory
 * is the single refresh path: a successful upload, rename or create, and any delete response, ends
 * by calling it. It replaces mCurrentFolder with the server's view of the folder and replaces the
 * whole adapter list. Tapping a file does one of two things: open mode downloads it and returns it
 * under "EDIT.EXTRA_DATA", and pick mode returns it under "EXTRA_DATA". Every Rx subscription is
 * added to mD.
 */
package com.quadavel.print.dl.funcDoc;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.hjq.toast.ToastUtils;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.quadavel.print.dl.AlertInputUtil;
import com.quadavel.print.dl.AlertUtil;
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
import com.quadavel.universal.ImageLoader;
import com.quadavel.universal.dir.DirectoryManager;
import com.quadavel.universal.media.CustomCropEngine;
import com.quadavel.universal.media.CustomGlideEngine;
import com.quadavel.universal.permission.PermissionManager;
import com.quadavel.universal.util.CollectionUtil;
import com.quadavel.universal.util.L;
import com.quadavel.universal.util.LanguageUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocFolderImageAct extends BaseActivity {
  @BindView(R.id.doc_part_recycler)
  RecyclerView recyclerView;
  private DocAdapter adapter;
  @BindView(R.id.doc_part_upload)
  View uploadView;
  @BindView(R.id.empty_view)
  View emptyView;
  /**
   * fetchDirectory stores the server's paging state here, but its own request always asks for page
   * 1.
   */
  private int nextPage = 1;
  private boolean isLastPage = false;
  /**
   * Cleared when a listing fails and after a successful upload.
   */
  private boolean isLoading = false;
  private boolean isPick = true;
  private String keyword;
  private String keySize;
  /**
   * The folder being shown. It starts as the optional EXTRA_DATA model and is then replaced by
   * each listing's self model, so it may be a folder or a file entry; null or id 0 means root.
   */
  private DocCloudModel mCurrentFolder;
  /**
   * Holds the storage metadata between the byte upload and the save request, and is cleared once
   * the save succeeds.
   */
  private UploadCloudModel uploadCache;
  /**
   * True only when EXTRA_MODE is 1. In item clicks it takes precedence over isPick.
   */
  private boolean isOpen = false;
  /**
   * Selects the image branch in the adapter and in showDocInfoPop; the API calls in this class
   * pass the literal 3 instead.
   */
  int mode = 3;
  /**
   * Item taps are acted on only while style is 1 or 3.
   */
  int style = 1;

  @Override
  protected void afterCreate(Bundle savedInstanceState) {
    Parcelable parcel = getIntent().getParcelableExtra("EXTRA_DATA");
    // Any other parcelable, or none, leaves mCurrentFolder null, so listing starts at root.
    if (parcel instanceof DocCloudModel) {
      this.mCurrentFolder = (DocCloudModel) parcel;
    }
    this.isPick = getIntent().getBooleanExtra("EXTRA_PICK", true);
    int extraMode = getIntent().getIntExtra("EXTRA_MODE", -1);
    this.isOpen = (extraMode == 1);
    // Stays visible until the first listing decides whether the list is empty.
    this.emptyView.setVisibility(View.VISIBLE);
    // consume clicks on the empty placeholder
    this.emptyView.setOnClickListener(v -> {
    });
    this.adapter = new DocAdapter(this);
    this.adapter.setStyle(this.style);
    this.adapter.setMode(this.mode);

    // In pick mode the rows hide their folder-select and more controls.
    if (this.isPick) {
      this.adapter.setShowDirSelect(false);
      this.adapter.setShowMore(false);
    }
    this.adapter.setMoreClickListener(v -> {
      // The row's tag carries its DocCloudModel; rows without one are ignored.
      Object tag = v.getTag();
      DocCloudModel itemModel = null;
      if (tag instanceof DocCloudModel) {
        itemModel = (DocCloudModel) tag;
      }
      if (itemModel == null) {
        return;
      }
      showDocInfoPop(this.mode, itemModel);
    });

    this.adapter.setOnItemClickListener((view, pos, model) -> {
      if (model == null) {
        return;
      }
      if (this.style != 1 && this.style != 3) {
        return;
      }
      // Folders are always entered. For files, open mode wins over pick mode, and with neither
      // mode set a file tap does nothing.
      if (model.isDir()) {
        // Set before the request returns so that back navigation has a folder to walk up from;
        // fetchDirectory later overwrites it with the server's self model.
        this.mCurrentFolder = model;
        this.mD.add(fetchDirectory(this.mCurrentFolder.getId(), this.keyword, this.keySize));
      } else if (this.isOpen) {
        showLoading();
        this.mD.add(openCloudImage(model));
      } else if (this.isPick) {
        setResult(RESULT_OK, (new Intent()).putExtra("EXTRA_DATA", model));
        finish();
      }
    });
    this.recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    this.recyclerView.setAdapter(this.adapter);
    // Root is id 0. A passed-in file entry, which is not a folder, also starts at root.
    int parentFolderId = 0;
    if (this.mCurrentFolder != null &&
        this.mCurrentFolder.isDir()) {
      parentFolderId = this.mCurrentFolder.getId();
    }
    this.mD.add(fetchDirectory(parentFolderId, this.keyword, this.keySize));
  }

  /**
   * Downloads the file's OSS URL into a photo file named "<fileName>.<ext>" under the user's
   * directory, for example "scan" and "png" give "scan.png". A failed save, a missing file and an
   * empty file each become an ApiException, which is logged and only hides the loading indicator.
   * On success the local path is stored on the model and the model is returned to the caller.
   */
  private Disposable openCloudImage(DocCloudModel cloudModel) {
    String fileName = cloudModel.getFileName();

    String userId = LoginManager.getInstance().getCreateFileUserId();
    File destFile = DirectoryManager.getInstance().createPhotoFile(this, userId,
        String.format("%s.%s", new Object[]{fileName, cloudModel.getExt()}));
    return ApiInvoker.getInstance().reqDownUpgrade(cloudModel.getOssFileUrl())
        .flatMap(body -> Observable.just(Boolean.valueOf(DirectoryManager.saveFile(body, destFile, null)))).flatMap(isSuccess -> {
          if (!isSuccess.booleanValue()) {
            throw new ApiException(getString(R.string.text_cancel), -1);
          }
          if (!destFile.exists()) {
            throw new ApiException(getString(R.string.text_cancel), -1);
          }
          if (destFile.length() <= 0L) {
            throw new ApiException(getString(R.string.text_cancel), -1);
          }
          return Observable.just(Boolean.valueOf(true));
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(isSuccess -> {
          if (isSuccess.booleanValue()) {
            cloudModel.setLocalCacheFilePath(destFile.getAbsolutePath());
            setResult(RESULT_OK, (new Intent()).putExtra("EDIT.EXTRA_DATA", cloudModel));
            finish();
          }
        }, e -> {
          L.wtf(e);
          dismissLoading();
        }, this::dismissLoading);
  }

  @Override
  public void onBackPressed() {
    finishUI();
  }

  @Override
  protected void finishUI() {
    // Back moves up one level instead of closing; only at root does the activity really finish.
    if (this.mCurrentFolder == null || this.mCurrentFolder.getId() == 0) {
      super.finishUI();
      return;
    }
    // A folder goes to its parentUpFolderId and a file entry goes to its containing folderId. For
    // example, in folder 12 whose parent is 5, back lists 5; repeated backs reach 0 and then close
    // the screen.
    int parentId = 0;
    if (this.mCurrentFolder.isDir()) {
      parentId = this.mCurrentFolder.getParentUpFolderId();
    } else {
      parentId = this.mCurrentFolder.getFolderId();
    }
    this.mD.add(fetchDirectory(parentId, this.keyword, this.keySize));
  }

  @Override
  @OnClick({R.id.doc_part_upload})
  public void onViewClick(View view) {
    switch (view.getId()) {
      case R.id.doc_part_upload:
        // Starts the permission, picker and upload chain.
        this.mD.add(handleUploadImage());
        break;
    }
  }

  /**
   * Shows loading, lists folderId in mode 3 and replaces the whole list with subfolders first,
   * then the files of the page.
   */
  private Disposable fetchDirectory(int folderId, String keyword, String keySize) {
    showLoading();
    return ApiInvoker.getInstance().fetchDocCloudDir(folderId, 3, keyword, keySize, 1).subscribe(dirResp -> {
      dismissLoading();
      // Code 100 means success. Any other code shows the server message and leaves the current
      // list untouched.
      if (dirResp.getCode() != 100) {
        ToastUtils.show(dirResp.getMessage());
        return;
      }
      DocDirResp resp = dirResp.getData();
      // Adopting the server's self model keeps back navigation, upload and rename resolving
      // against the folder the server actually listed.
      this.mCurrentFolder = resp.getSelfModel();

      DocCloudPageModel dataPage = resp.getDocPage();

      this.nextPage = dataPage.getNextPage();
      this.isLastPage = dataPage.isIsLastPage();
      // Subfolders come before files and null sections are skipped. An empty result shows the
      // placeholder again.
      ArrayList<DocCloudModel> data = new ArrayList<>();
      if (resp.getFolderResponses() != null) {
        data.addAll(resp.getFolderResponses());
      }
      if (dataPage.getList() != null) {
        data.addAll(dataPage.getList());
      }

      this.adapter.replace(data);
      this.emptyView.setVisibility(CollectionUtil.isNullOrEmpty(data) ? View.VISIBLE : View.GONE);
    }, e -> {
      // On a network error the list and mCurrentFolder keep their previous values.
      dismissLoading();
      this.isLoading = false;
      L.wtf(e);
    });
  }

  /**
   * Creates folderName inside targetFolderId in mode 3 and re-lists that folder on success.
   */
  private Disposable createDirectory(int targetFolderId, String folderName) {
    showLoading();
    return ApiInvoker.getInstance().createCloudDirectory(targetFolderId, 3, folderName).subscribe(dirResp -> {
      dismissLoading();
      if (dirResp.getCode() != 100) {
        ToastUtils.show(dirResp.getMessage());
        return;
      }
      this.mD.add(fetchDirectory(targetFolderId, this.keyword, this.keySize));
    }, e -> {
      dismissLoading();
      L.wtf(e);
    });
  }

  private Disposable handleUploadImage() {
    // A denied permission result is filtered out, so nothing happens. A granted one opens the
    // gallery for a single image with cropping.
    return PermissionManager.getInstance().requestPermission(this, Manifest.permission.CAMERA)
        .filter(result -> result.isSuccess()).subscribe(ret -> PictureSelector.create(this).openGallery(SelectMimeType.ofImage())
            .setImageEngine(new CustomGlideEngine()).setCropEngine(CustomCropEngine.newInstance())
            .setLanguage(LanguageUtil.convertToPictureSelectorLanguage(this)).setMaxSelectNum(1).forResult(new OnResultCallbackListener<LocalMedia>() {
              @Override
              public void onResult(ArrayList<LocalMedia> result) {
                // Uses the cropped path of the first selection; setMaxSelectNum(1) limits the
                // selection to one.
                File file = new File(result.get(0).getCutPath());
                // Target is the current folder's id, the containing folder when the current entry
                // is a file, or root 0.
                int targetFolderId = 0;
                if (DocFolderImageAct.this.mCurrentFolder != null) {
                  if (DocFolderImageAct.this.mCurrentFolder.isDir()) {
                    targetFolderId = DocFolderImageAct.this.mCurrentFolder.getId();
                  } else {
                    targetFolderId = DocFolderImageAct.this.mCurrentFolder.getFolderId();
                  }
                }
                // targetFolderId is reassigned above, so this copy is needed to capture it in the
                // lambda.
                int fetchFolderId = targetFolderId;
                DocFolderImageAct.this.mD.add(DocFolderImageAct.this.uploadFile(file.getName(), file, targetFolderId)
                    .subscribe(apiResp -> {
                      if (apiResp.getCode() != 100) {
                        ToastUtils.show(apiResp.getMessage());
                        return;
                      }
                      DocFolderImageAct.this.uploadCache = null;
                      DocFolderImageAct.this.isLoading = false;
                      DocFolderImageAct.this.dismissLoading();

                      // Re-lists the upload target, passing null in place of keySize.
                      DocFolderImageAct.this.mD.add(DocFolderImageAct.this.fetchDirectory(fetchFolderId, DocFolderImageAct.this.keyword, null));
                    }, throwable -> {
                      L.wtf(throwable);
                      // Only ApiException messages are shown to the user; other errors are just
                      // logged.
                      if (throwable instanceof ApiException) {
                        ToastUtils.show(throwable.getMessage());
                      }
                    }));
              }

              @Override
              public void onCancel() {
              }
            })
        );
  }

  /**
   * The upload has two steps. First the file bytes are posted as multipart (type 22), which
   * returns storage metadata. The first returned entry is then copied into uploadCache with the
   * display title and target folder, and uploadOnCloudExist registers it as a file record.
   */
  private Observable<BaseResp<DocUploadResp>> uploadFile(String fileTitle, File file, int targetFolderId) {
    String encodeFileName = "";
    try {
      // Every Java platform must support UTF-8, so the empty part name set above is not expected
      // to remain.
      encodeFileName = URLEncoder.encode(file.getName(), "UTF-8");
    } catch (UnsupportedEncodingException e) {
      L.wtf(e);
      e.printStackTrace();
    }
    return ApiInvoker.getInstance().uploadCloudFile(22,
        (new MultipartBody.Builder()).setType(MultipartBody.FORM)
            .addFormDataPart("fileData", encodeFileName,
                RequestBody.create(MediaType.parse("multipart/form-data"), file))
            .build()).flatMap(uploadResp -> {
          if (uploadResp == null) {
            throw new ApiException("Request出现了未知错误:upload/cloud_file.json", -1);
          }
          if (uploadResp.getCode() != 100) {
            throw new ApiException(uploadResp.getCode(), uploadResp.getMessage());
          }

          // Only the first returned entry is used, because one file is sent.
          UploadFileModel uploadModel = uploadResp.getData().get(0);
          this.uploadCache = new UploadCloudModel();

          this.uploadCache.ext = uploadModel.getExt();
          this.uploadCache.fileByteSize = uploadModel.getSize();
          this.uploadCache.fileName = fileTitle;
          this.uploadCache.filePath = uploadModel.getFilePath();
          this.uploadCache.ossFilePath = uploadModel.getOssFilePath();
          this.uploadCache.ossFileUrl = uploadModel.getOssFileUrl();
          this.uploadCache.targetCloudId = targetFolderId;
          this.uploadCache.fileMD5String = uploadModel.getHashValue();
          return uploadOnCloudExist(this.uploadCache, null);
        }).map(apiResp -> {
          if (apiResp == null) {
            throw new ApiException(-1, "Request出现了未知错误:upload/cloud_file.json");
          }
          if (apiResp.getCode() != 100) {
            throw new ApiException(apiResp.getCode(), apiResp.getMessage());
          }
          return apiResp;
        }).subscribeOn(Schedulers.io())
        .unsubscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
  }

  private Observable<BaseResp<DocUploadResp>> uploadOnCloudExist(UploadCloudModel cloudModel, Integer parentUpFolderId) {
    // Saves the uploaded object's metadata as a file in targetCloudId under mode 3.
    // parentUpFolderId is passed through and is null from uploadFile.
    return ApiInvoker.getInstance().saveCloudFileWithDir(cloudModel.fileName, cloudModel.filePath, cloudModel.ossFilePath, cloudModel.ossFileUrl, cloudModel.ext, cloudModel.fileByteSize, cloudModel.targetCloudId, 3, cloudModel.fileMD5String, parentUpFolderId)
        .map(apiResp -> {
          if (apiResp == null) {
            throw new ApiException(-1, "Request出现了未知错误:cloud/file/insert.json");
          }
          if (apiResp.getCode() == 100) {
            DocUploadResp uploadResp = apiResp.getData();
            uploadResp.getSpace();
          } else if (apiResp.getCode() != 100) {
            ToastUtils.show(apiResp.getMessage());
            throw new ApiException(apiResp.getCode(), apiResp.getMessage());
          }
          return apiResp;
        });
  }

  private Disposable deleteFile(ArrayList<DocCloudModel> items, int folderId, int infoMode) {
    ArrayList<DocCloudModel> result = new ArrayList<>();

    showLoading();
    // Each entry is sent as {"id", "type"}, with type 2 for folders and 1 for files. For example,
    // one file with id 7 gives [{"id":7,"type":1}].
    JSONArray ids = new JSONArray();
    for (DocCloudModel item : items) {

      JSONObject entry = new JSONObject();
      try {
        entry.put("id", item.getId());
        entry.put("type", (item.isDir()) ? 2 : 1);
        ids.put(entry);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // Any response, whatever its code, hides the loading indicator and re-lists folderId.
    return ApiInvoker.getInstance().deleteFiles(ids.toString(), infoMode).subscribe(ret -> {
      dismissLoading();

      this.mD.add(fetchDirectory(folderId, this.keyword, this.keySize));
    }, e -> {
      L.wtf(e);
      dismissLoading();
    });
  }

  private Disposable renameFile(DocCloudModel selfModel, int infoMode, String name) {
    showLoading();
    return ApiInvoker.getInstance().renameFile(selfModel, infoMode, name).subscribe(dirResp -> {
      dismissLoading();

      // Codes 1063 and 1064 get the name-exists message instead of the server text.
      if (dirResp.getCode() == 1063 || dirResp.getCode() == 1064) {
        ToastUtils.show(getString(R.string.recent_rename_exists));
        return;
      }
      if (dirResp.getCode() != 100) {
        ToastUtils.show(dirResp.getMessage());
        return;
      }
      // Re-lists the current folder, the containing folder of a file entry, or root 0.
      int fetchFolderId = 0;
      if (this.mCurrentFolder != null) {
        if (this.mCurrentFolder.isDir()) {
          fetchFolderId = this.mCurrentFolder.getId();
        } else {
          fetchFolderId = this.mCurrentFolder.getFolderId();
        }
      }
      this.mD.add(fetchDirectory(fetchFolderId, this.keySize, this.keyword));
    }, e -> {
      L.wtf(e);
      dismissLoading();
    });
  }

  /**
   * Builds the info sheet. The name, description and icon depend on docMode, and the folder check
   * comes first. Modes other than 1 to 4 leave the views unfilled and the original name empty.
   */
  private void showDocInfoPop(int docMode, DocCloudModel docCloudModel) {
    BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.BottomSheetDialog);
    View view = LayoutInflater.from(this).inflate(R.layout.bottom_layout_doc_info, null);
    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    view.findViewById(R.id.iv_close).setOnClickListener(v -> dialog.dismiss());

    TextView doc_info_name = view.findViewById(R.id.doc_info_name);
    TextView doc_info_desc = view.findViewById(R.id.doc_info_desc);
    ImageView doc_info_image = view.findViewById(R.id.doc_info_image);
    final String originalName;
    if (docCloudModel.isDir()) {
      originalName = docCloudModel.getFolderName();
      doc_info_name.setText(originalName);
      doc_info_desc.setText(DocAdapter.formatDate(docCloudModel));

      doc_info_image.setImageResource(R.drawable.ic_doc_fold);
    } else if (docMode == 1) {
      originalName = docCloudModel.getName();
      doc_info_name.setText(originalName);
      // For example, width 40 and height 30 give "40mm*30mm" followed by a full-width space and
      // the formatted add time.
      doc_info_desc.setText(String.format("%s　%s", new Object[]{docCloudModel.getWidth() + "mm*" + docCloudModel.getHeight() + "mm", DocAdapter.formatDate(docCloudModel.getAddTime())}));
      ImageLoader.getInstance().loadUrl(this, docCloudModel.getImg(), doc_info_image);
    } else if (docMode == 2) {
      originalName = docCloudModel.getFileName();
      doc_info_name.setText(originalName);
      doc_info_desc.setText(DocAdapter.formatDate(docCloudModel));
      doc_info_image.setImageResource(R.drawable.ic_doc_xls);
    } else if (docMode == 4) {
      originalName = docCloudModel.getFileName();
      doc_info_name.setText(originalName);
      doc_info_desc.setText(DocAdapter.formatDate(docCloudModel));
      doc_info_image.setImageResource(R.drawable.ic_doc_pdf);
    } else if (docMode != 3) {
      originalName = "";
    } else {
      // Mode 3, the mode this screen uses, loads the thumbnail from the file's OSS URL.
      originalName = docCloudModel.getFileName();
      doc_info_name.setText(originalName);
      doc_info_desc.setText(DocAdapter.formatDate(docCloudModel));
      ImageLoader.getInstance().loadUrl(this, docCloudModel.getOssFileUrl(), doc_info_image);
    }
    //重命名
    view.findViewById(R.id.doc_info_rename).setOnClickListener(v -> {
      AlertInputUtil.getInstance().alertNormal(this, getString(R.string.text_rename), originalName, 0, getString(R.string.text_confirm), getString(R.string.text_cancel));
      // The confirm listener is installed after the input dialog is shown and receives the raw
      // input.
      AlertInputUtil.getInstance().setConfirmListener(name -> {
        // rejected if empty, unchanged, made only of illegal characters, or already used by a sibling
        boolean rejected = (TextUtils.isEmpty(name) || name.trim().equals(originalName) || Pattern.compile("^[\\\\/:*\"<?>|]+$").matcher(name).find());
        List<DocCloudModel> data = this.adapter.getData();
        for (int i = 0; i < data.size(); i++) {
          DocCloudModel model = data.get(i);
          // Only entries of the same kind are compared, folder with folder and file with file. The
          // field used as the name follows docMode.
          if (model.isDir() == docCloudModel.isDir()) {

            String modelName = null;
            if (docMode == 1) {
              if (model.isDir()) {
                modelName = model.getFolderName();
              } else {
                modelName = model.getName();
              }
            } else {
              if (model.isDir()) {
                modelName = model.getFolderName();
              } else {
                modelName = model.getFileName();
              }
            }
            // The entry itself is skipped by hashCode. The input is trimmed before comparing, so
            // renaming to " b " clashes with a sibling named "b".
            if (model.hashCode() != docCloudModel.hashCode() &&
                name.trim().equals(modelName)) {
              rejected = true;
            }
          }
        }

        if (rejected) {
          ToastUtils.show(getString(R.string.text_rename_not_support));
          return;
        }
        dialog.dismiss();

        // The name is sent as typed, without trimming.
        this.mD.add(renameFile(docCloudModel, docMode, name));
      });
    });
    view.findViewById(R.id.doc_info_clip).setOnClickListener(v -> {
    });
    view.findViewById(R.id.doc_info_copy).setOnClickListener(v -> {
    });
    view.findViewById(R.id.doc_info_delete).setOnClickListener(v -> {
      // The sheet closes before the confirmation dialog opens.
      dialog.dismiss();
      AlertUtil.getInstance().alertNormalGray(this, "确认删除", "是否确定删除？", getString(R.string.text_confirm), () -> {
        // Re-lists the current folder's id, or root 0 when the current entry is not a folder.
        int folderId = 0;
        if (this.mCurrentFolder != null && this.mCurrentFolder.isDir()) {
          folderId = this.mCurrentFolder.getId();
        }

        ArrayList<DocCloudModel> items = new ArrayList<>();
        items.add(docCloudModel);
        this.mD.add(deleteFile(items, folderId, docMode));
      }, getString(R.string.text_cancel), () -> {
      });
    });

    dialog.setContentView(view);
    dialog.show();
  }

  @Override
  protected int getLayoutId() {
    // This layout must contain the three ids that the view binding requires.
    return R.layout.act_doc_folder_image;
  }
}
