/*
 * Builds and clears a fixed tree of folders under the app's external cache dir, keyed by a numeric
 * category folder ("0" by default) with type folders such as temp_pdf or cache_font inside. init
 * creates the tree, and the create*File methods only compute paths in it through outputFile
 * without touching disk. cleanAppExternalCache empties the temp folders on an io thread through
 * clean and the recursive deleteFolderFile. The remaining helpers write bitmaps, HTTP bodies and
 * input streams to files.
 */
package com.quadavel.universal.dir;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.hjq.toast.ToastUtils;
import com.quadavel.universal.R;
import com.quadavel.universal.util.L;
import com.quadavel.universal.util.StringUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.HashMap;

import okhttp3.ResponseBody;

public class DirectoryManager {

	private static class SingletonHolder {
		private static final DirectoryManager INSTANCE = new DirectoryManager();
	}
    public static DirectoryManager getInstance() {
    	return SingletonHolder.INSTANCE;
 	}

	private DirectoryManager() {
	}
	/**
	 * Storage permission is requested only below API 30. The method returns true when a request
	 * dialog was launched, so the caller should wait for the permission result; it returns false
	 * when the permission is already granted or on API 30 and up.
	 */
	public boolean checkPermissionRequest(Activity context, int requestCode) {
		if (Build.VERSION.SDK_INT < 30) {
			if (ContextCompat.checkSelfPermission(context, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(context, new String[]{WRITE_EXTERNAL_STORAGE}, requestCode);
				return true;
			}
		}
		return false;

	}

    /**
     * Every folder in file_dir is created under <cache>/0. When path is non-empty and not "0", the
     * same set is also mirrored under <cache>/<path>; for example, path "12" also yields
     * <cache>/12/temp_pdf.
     */
    public void init(Context context, String path) {
    	File directory = context.getExternalCacheDir();
		String folderPath = directory.getAbsolutePath();
    	String[] file_dir = new String[]{
    			"temp_template",
    			"temp_font",
    			"temp_excel",
     			"temp_pdf",
    			"temp_draw",
    			"temp_img",
    			"cfg",
    			"inf",
    			"cache_adv",
    			"cache_font",
    			"cache_pdf",
    			"cache_download"
    	};
		if (!directory.exists()) {
			directory.mkdirs();
		}

		directory = new File(directory, "0");
		if (!directory.exists()) {
			directory.mkdir();
		}

        // 根据控制类别确定是否单独外建文件夹
        boolean IsCreateSubFolder = !TextUtils.isEmpty(path) && !"0".equals(path);
        // cacheRootFile is null unless a sub folder is wanted, and each later use is guarded by
        // IsCreateSubFolder.
        File cacheRootFile = IsCreateSubFolder ? new File(folderPath, path) : null;
    	if (IsCreateSubFolder && !cacheRootFile.exists()) {
    		cacheRootFile.mkdir();
    	}

    	for (int i=0; i<file_dir.length; i++) {
    		File subFile = new File(directory, file_dir[i]);
    		if (!subFile.exists()) {
    			subFile.mkdir();
				try {
					// The .nomedia marker is only written when the folder was just created, and a
					// failure to create it is ignored. deleteFolderFile later keeps these markers.
					File nomediaFile = new File(subFile, ".nomedia");
					nomediaFile.createNewFile();
				} catch (Exception e) {

				}

			}

            // 根据控制类别确定是否单独外建文件夹
			if (IsCreateSubFolder) {
				File controlSubFile = new File(cacheRootFile, file_dir[i]);
				if (!controlSubFile.exists()) {
					controlSubFile.mkdir();
					try {
						File nomediaFile = new File(controlSubFile, ".nomedia");
						nomediaFile.createNewFile();
					} catch (Exception e) {

					}
				}
			}
    	}
    }

	/**
	 * First removes the whole "files" directory that sits beside the cache dir. Then, for numeric
	 * top-level cache folders, it empties the six temp folders but keeps the folders themselves,
	 * leaving cfg, inf and cache_* untouched.
	 */
	private void clean(Context activity, String controlCategoryJson) {
		// 处理外部卡
		File directory = activity.getExternalCacheDir();
		File[] files = directory == null ? null : directory.listFiles();

		if (directory != null) {
			File systemFiles = new File(directory.getParent(), "files");
			if (systemFiles.exists() && systemFiles.isDirectory()) {
				deleteFolderFile(systemFiles.getAbsolutePath(), true);
			}
		}


		// The listing was taken before the files directory was removed, and that directory is not
		// inside the cache dir, so it never appears here.
		if (files == null || files.length <= 0) {
			return;
		}

    	String[] file_dir = new String[]{
    			"temp_template",
                "temp_pdf",
    			"temp_font",
    			"temp_excel",
    			"temp_draw",
				"temp_img"

    	};

		for (int i = 0; i < files.length; i++) {
			if (controlCategoryJson != null) {
                // With a category such as "3", only <cache>/3 is processed, and only if the name
                // is also numeric. With a null category, every numeric folder is processed.
                boolean bValidFolder = controlCategoryJson.equalsIgnoreCase(files[i].getName());
                //只删除数字命名的文件夹，不删除其他
                if (!bValidFolder || !StringUtil.isNumeric(files[i].getName())) {
                    continue;
                }
            }
			// 只处理数字命名的文件夹, 不处理非数字文件夹名称
			if (StringUtil.isNumeric(files[i].getName())) {
				for (int j=0; j<file_dir.length; j++) {
					File subFile = new File(files[i], file_dir[j]);
					if (subFile.exists()) {
						deleteFolderFile(subFile.getAbsolutePath(), false);
					}
				}
			}
		}
	}

    /**
     * Joins the cache dir, the category made absolute, and dirValue, then appends outputFile as a
     * raw string, so outputFile must begin with "/". For example, category "3", "temp_pdf" and
     * "/a.pdf" give <cache>/3/temp_pdf/a.pdf, while a null outputFile yields the folder path
     * itself.
     */
    public String outputFile(Context context, String controlCategoryJson, String dirValue, String outputFile) {

        String nameValue = controlCategoryJson;
        if (TextUtils.isEmpty(controlCategoryJson)) {
            nameValue = "0";
        }

        File controlSubFile = new File(nameValue);
        File cacheRootFile = new File(context.getExternalCacheDir(), controlSubFile.getAbsolutePath());

        File logFile = new File(cacheRootFile, dirValue);

        return logFile.getAbsolutePath() + (outputFile == null ? "" : outputFile);
    }

    public File createFontFile(Context context, String controlCategoryJson, String fileName) {

        String nameValue = controlCategoryJson;
        if (TextUtils.isEmpty(controlCategoryJson)) {
            nameValue = "0";
        }

       return new File(outputFile(context, nameValue, "cache_font", "/" + fileName));
    }

    public File createLogFile(Context context, String controlCategoryJson, String fileName) {

        String nameValue = controlCategoryJson;
        if (TextUtils.isEmpty(controlCategoryJson)) {
            nameValue = "0";
        }

        // temp_log is not among the folders init creates, so its folder may be absent when this
        // path is used.
        return new File(outputFile(context, nameValue, "temp_log", "/" + fileName));
    }

	public File createPDFFile(Context context, String controlCategoryJson, String fileName) {

		String nameValue = controlCategoryJson;
		if (TextUtils.isEmpty(controlCategoryJson)) {
			nameValue = "0";
		}

		return new File(outputFile(context, nameValue, "temp_pdf", "/" + fileName));
	}

	public File createExcelFile(Context context, String controlCategoryJson, String fileName) {

		String nameValue = controlCategoryJson;
		if (TextUtils.isEmpty(controlCategoryJson)) {
			nameValue = "0";
		}

		return new File(outputFile(context, nameValue, "temp_excel", "/" + fileName));
	}

	public File createPhotoFile(Context context, String controlCategoryJson, String fileName) {

		String nameValue = controlCategoryJson;
		if (TextUtils.isEmpty(controlCategoryJson)) {
			nameValue = "0";
		}

		return new File(outputFile(context, nameValue, "temp_img", "/" + fileName));
	}

	public File createDrawFile(Context context, String controlCategoryJson, String fileName) {

		String nameValue = controlCategoryJson;
		if (TextUtils.isEmpty(controlCategoryJson)) {
			nameValue = "0";
		}

		return new File(outputFile(context, nameValue, "temp_draw", "/" + fileName));
	}

	public File createDocFile(Context context, String controlCategoryJson, String fileName) {

		String nameValue = controlCategoryJson;
		if (TextUtils.isEmpty(controlCategoryJson)) {
			nameValue = "0";
		}

		return new File(outputFile(context, nameValue, "temp_template", "/" + fileName));
	}

	public File createApkFile(Context context, String fileName) {
		// Downloads always go under category "0", whatever category is current.
		return new File(outputFile(context, "0", "cache_download", "/" + fileName));
	}

    public Disposable cleanAppExternalCache(final Context context, String controlCategoryJson, boolean isNeedToast) {
		// clean runs on the io thread before observeOn switches to the main thread, where an
		// optional toast follows.
		return Observable.just("").subscribeOn(Schedulers.io())
				.doOnNext(result -> clean(context, controlCategoryJson))
				.unsubscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(result -> {
					// The toast appears only on success. An exception thrown by clean reaches the
					// error consumer and is only printed.
					if (isNeedToast) {
                        ToastUtils.show(context.getString(R.string.clean_succ));
					}
				}, Throwable::printStackTrace);
	}

	public void saveBitmapFile(Bitmap bitmap, int quality, File file){
		try {
			BufferedOutputStream bos = new BufferedOutputStream(Files.newOutputStream(file.toPath()));
			// PNG is lossless, so Bitmap.compress disregards quality for this format. IOExceptions
			// are logged, and the caller gets no result.
			bitmap.compress(Bitmap.CompressFormat.PNG, quality, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			L.wtf(e);
		}
	}

	public static boolean saveFile(ResponseBody body, File file,
								   OnProgressListener listener) {

		boolean isOk = false;
		// Being on the main thread or getting a non-positive length is only logged, and the copy
		// still proceeds.
		if (Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
			L.wtf(new RuntimeException("Current Thread is Main Thread!!"));
		}

		long bodyTotal = body.contentLength();
		if (bodyTotal <= 0) {
			L.wtf(new RuntimeException("Download Content Length is Zero!!"));
		}

		BufferedInputStream in = null;
		OutputStream out = null;
		long current = 0;
		int oldProgrss = 0;
		try {
			byte[] data = new byte[1024];
			int len = 0;
			in = new BufferedInputStream(body.byteStream());
			out = Files.newOutputStream(file.toPath());
			while ((len = in.read(data)) != -1) {
				out.write(data, 0, len);
				current += len;

				// With a total of 10000, reaching 600 bytes gives 6, which is more than 5 past 0,
				// so 6 is reported. The next report needs more than 11. An unknown length of -1
				// makes the percentage negative, so the listener is never called.
				int percentage = (int) ((current / (float) bodyTotal) * 100);
				if (listener != null && (percentage - oldProgrss) > 5) {
					L.d(current + "/" + bodyTotal);
					listener.onProgressChanged(percentage);
					oldProgrss = percentage;
				}
			}
			out.flush();
			isOk = true;

		} catch (Exception e) {
			L.wtf(e);
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (Exception e) {
				L.wtf(e);
				e.printStackTrace();
				// A failure while closing turns the result into false even when every byte was
				// already copied.
				isOk = false;
			}
		}

		return isOk;
	}

	public interface OnProgressListener {
		void onProgressChanged(int percentage);
	}

	/**
	 * Keyed by lowercase file extension without the dot.
	 */
	private static final HashMap<String, String> MIME_TYPES = new HashMap<String, String>();
	static {
		MIME_TYPES.put("png", "image/png");
		MIME_TYPES.put("jpg", "image/jpeg");
		MIME_TYPES.put("jpeg", "image/jpeg");
		MIME_TYPES.put("gif", "image/gif");
		MIME_TYPES.put("bmp", "image/bmp");
	}

	/**
	 * Copies until read returns zero or less and closes both streams, including the caller's input
	 * stream. It returns outFile on success or null if the copy threw.
	 */
	public File copyFile(Context activity, String dir, InputStream is,
						 File outFile) {

		FileOutputStream fos = null;
		File resultFile = null;
		try {

			fos = new FileOutputStream(outFile);
			int bytesRead = 0;
			byte[] buffer = new byte[1024];
			while ( (bytesRead = is.read(buffer)) > 0) {
				fos.write(buffer, 0, bytesRead);
			}
			resultFile = outFile;
		} catch (Exception e) {
			e.printStackTrace();
			L.wtf(e);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return resultFile;
	}
	
	/**
	 * Recurses into a directory, always deleting its children with deleteThisPath true, but
	 * .nomedia files are skipped, so a folder holding one is never empty and stays. With
	 * deleteThisPath false, only the contents go, which is how clean keeps the temp folders.
	 */
	public static boolean deleteFolderFile(String filePath, boolean deleteThisPath) {
		if (!TextUtils.isEmpty(filePath)) {
			try {
				File file = new File(filePath);
				if (file.isDirectory()) {
					// 如果下面还有文件
					File files[] = file.listFiles();
					if (files != null) {
						for (int i = 0; i < files.length; i++) {
							// Results from children are ignored. The return value only reflects
							// whether this path itself failed to delete.
							deleteFolderFile(files[i].getAbsolutePath(), true);
						}
					}
				}

				if (deleteThisPath) {
					if (!file.isDirectory()) {// 如果是文件，删除
						// 如果文件名称是 .nomedia,跳过该文件
						if (!".nomedia".equals(file.getName())) {
							if (!file.delete()) {
								return false;
							}
						}
					} else {// 目录
						File files[] = file.listFiles();
						// A directory is removed only once empty. A leftover child, such as a kept
						// .nomedia file, keeps it in place.
						if (files == null || files.length == 0) {// 如果文件夹为空，则删除
							if (!file.delete()) {
								return false;
							}
						}
					}
				}
			} catch (Exception e) {
				// Exceptions are swallowed, and the method then still returns true, just as for an
				// empty path.
				e.printStackTrace();
			}
		}
		return true;
	}
}
