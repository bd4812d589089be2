/*
 * Wraps Glide, through the generated GlideApp, for four jobs: showing images in views, handing
 * decoded bitmaps to callbacks, copying a downloaded original to a path, and pausing, resuming or
 * clearing Glide's work and caches. Each public load shortcut fills an Option and passes it to
 * load. load first picks the request type, source, scaling and priority from GlideMode codes. It
 * then layers placeholder, listener, animation, error image, size, cache and transform settings,
 * and finally sends the request to an ImageView, a Target or a bitmap callback. One shared
 * instance is created lazily through a holder class, and it keeps no fields, so each call depends
 * only on its arguments. download and clearMemoryCache run their work through RxJava and add the
 * subscription to the caller's CompositeDisposable.
 */
package com.quadavel.universal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.quadavel.universal.annotation.GlideMode;
import com.quadavel.universal.module.GlideApp;
import com.quadavel.universal.module.GlideRequest;
import com.quadavel.universal.module.GlideRequests;
import com.quadavel.universal.util.L;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageLoader {
    /**
     * 单例功能
     */
    private static class SingletonHolder {
        /**
         * The JVM initializes the holder class once, on the first getInstance call, and serializes
         * that step. So exactly one instance is created without explicit locking.
         */
        private static final ImageLoader INSTANCE = new ImageLoader();
    }

    public static ImageLoader getInstance(){
        return SingletonHolder.INSTANCE;
    }

    private ImageLoader(){
    }

    /**
     * 加载
     * @param url 加载地址
     * @param targetView 显示view
     */
    public void loadUrl(final Context context, final String url, final ImageView targetView){
        // Every loadUrl overload ends in the six-argument version. An errorRes of 0 sets no error
        // image, because load skips 0, and a null transform adds no transformation.
        loadUrl(context, url, null, 0, targetView);
    }

    public void loadUrl(final Context context, final String url, int errorRes, final ImageView targetView){
        loadUrl(context, url, null, errorRes, targetView);
    }

    //设置裁切
    public void loadUrl(final Context context, final Transformation transform, final String url, final ImageView targetView){
        // In this overload the transform comes before the url.
        loadUrl(context, url, transform, 0, targetView);
    }

    public void loadUrl(final Context context, final String url, final Transformation transform, final int errorRes, final ImageView targetView){
        // This overload passes false for skipMemoryCache, so both the memory and disk caches stay
        // in use.
        loadUrl(context, url, transform, errorRes, false, targetView);
    }

    /**
     * Uses asMode BITMAP (bitmap request), loadMode URL (load from the string) and scaleMode
     * CENTER_INSIDE (centerInside). A string ending in ".gif" still becomes a GIF request inside
     * load. The skipMemoryCache flag also drives skipping the disk cache, so true bypasses both
     * caches.
     */
    public void loadUrl(final Context context, final String loadUrl_Uri_File, final Transformation transform, final int errorRes, final boolean skipMemoryCache, final ImageView targetView){
        Option option = new Option();

        option.asMode = GlideMode.BITMAP;
        option.loadMode = GlideMode.URL;
        option.scaleMode = GlideMode.CENTER_INSIDE;

        option.loadUrl_Uri_File = loadUrl_Uri_File;
        option.errorRes = errorRes;
        option.transform = transform;

        option.targetView = targetView;
        option.skipMemoryCache = skipMemoryCache;
        option.glideSkipDiskCache = skipMemoryCache;
        load(context, option);
    }

    //设置裁切
    public void loadResource(final Context context, final Transformation transform, final int drawableId, final ImageView targetView){
        // The transform overload passes 0 as the placeholder, which means none.
        loadResource(context, drawableId, transform, 0, targetView);
    }

    public void loadResource(final Context context, final int drawableId, final ImageView targetView){
        loadResource(context, drawableId, null, 0, targetView);
    }

    /**
     * Uses loadMode DRAWABLE_RES, which loads the drawable resource id. A placeHolderRes of 0 means no
     * placeholder is set.
     */
    public void loadResource(final Context context, final int loadDrawableRes, final Transformation transform, final int placeHolderRes, final ImageView targetView){
        Option option = new Option();

        option.asMode = GlideMode.BITMAP;
        option.loadMode = GlideMode.DRAWABLE_RES;
        option.scaleMode = GlideMode.CENTER_INSIDE;

        option.loadDrawableRes = loadDrawableRes;
        option.transform = transform;
        option.placeHolderRes = placeHolderRes;

        option.targetView = targetView;
        // targetView is an ImageView here, so load finishes with into(ImageView).
        load(context, option);
    }

    /**
     * 加载bitmap
     */
    public interface onBitmapReadyListener{
        /**
         * This is called only from GlideTarget.onResourceReady, so it does not run when a load
         * fails.
         */
        void onBitmapReady(final Bitmap bitmap);
    }

    public void loadBitmap(final Context context, final String url, final onBitmapReadyListener bitmapBlock){
        loadBitmap(context, url, 0, bitmapBlock);
    }

    /**
     * No targetView is set, so the decoded bitmap is delivered through bitmapBlock. A non-null
     * bitmapBlock also forces a bitmap request, even when the string ends in ".gif".
     */
    public void loadBitmap(final Context context, final String loadUrl_Uri_File, final int placeHolderRes, final onBitmapReadyListener bitmapBlock){
        Option option = new Option();

        option.asMode = GlideMode.BITMAP;
        option.loadMode = GlideMode.URL;
        option.scaleMode = GlideMode.CENTER_INSIDE;

        option.loadUrl_Uri_File = loadUrl_Uri_File;
        option.placeHolderRes = placeHolderRes;
        option.bitmapBlock = bitmapBlock;

        // No targetView or targetObject is set, so load reaches its last branch and delivers the
        // bitmap through GlideTarget.
        load(context, option);
    }


    /**
     * 加载option
     */
    final public static class Option <T>{
        /**
         * asMode, loadMode, scaleMode and priortyMode are GlideMode codes interpreted by the
         * switches in load. Values with no matching case leave that step unapplied.
         */
        public int asMode;
        public int loadMode;
        public int scaleMode;
        //加载等待优先级
        public int priortyMode = GlideMode.NORMAL;
        //占位icon
        public int placeHolderRes = 0;
        //加载错误icon
        public int errorRes = 0;
        //加载地址
        public String loadUrl_Uri_File;
        //设置裁切处理
        public Transformation transform;
        //加载试图
        public View targetView;
        //返回Bitmap
        public onBitmapReadyListener bitmapBlock;
        //跳过内存缓存
        public boolean skipMemoryCache;
        //跳过磁盘缓存
        public boolean glideSkipDiskCache;
        /**
         * load fills this field only when onlyReturnGlide is true. The caller then starts the
         * request itself.
         */
        public GlideRequest glideRequest;
        //placeholderRes
        public Drawable placeHolderDrawable;
        //load Drawable
        public Drawable drawable;
        //加载Drawble的id
        public int loadDrawableRes = 0;
        //指定大小 <= 0,不指定
        public int targetWidth = - 1;
        /**
         * load applies the size only when both width and height are above 0. With the default of
         * -1, or a pair like 200 and 0, Glide keeps its own sizing.
         */
        public int targetHeight = - 1;
        //不进行动画
        public boolean notAnimate = true;
        //载入结束后的监听
        public RequestListener glideListener;
        //自定义剪切
        public RequestOptions glideOpt;
        //磁盘缓存策略
        public DiskCacheStrategy glideDiskStrategy;
        //通配符
        public Target targetObject;
        //只返回glide boolean
        public boolean onlyReturnGlide;
    }

    /**
     * With a null option, no request type is chosen, grequest stays null and the method returns at
     * the null check, so nothing loads. The request type must be fixed first, because load(...)
     * and every later builder call act on the builder that the asX call returned.
     */
    public void load(final Context context, Option option){
        GlideRequests requests = GlideApp.with(context);

        GlideRequest grequest = null;

        if(option != null) {

            // Any asMode other than GIF, FILE or DRAWABLE falls to default and produces a bitmap
            // request.
            switch (option.asMode) {
                case GlideMode.GIF:
                    //生成GifRequestBuilder
                    grequest = requests.asGif();
                    break;
                case GlideMode.FILE:
                    //生成FileRequestBuilder
                    grequest = requests.asFile();
                    break;
                case GlideMode.DRAWABLE:
                    //生成GenericRequestBuilder
                    grequest = requests.asDrawable();
                    break;
                default:
                    //生成BitmapRequestBuilder
                    grequest = requests.asBitmap();
                    break;
            }

            // A bitmapBlock forces a bitmap request. Otherwise a ".gif" suffix replaces the
            // request chosen by asMode.
            if(option.bitmapBlock != null){
                //强制生成BitmapRequestBuilder
                grequest = requests.asBitmap();
            }else if(!TextUtils.isEmpty(option.loadUrl_Uri_File) && option.loadUrl_Uri_File.endsWith(".gif")){
                //生成GifRequestBuilder
                grequest = requests.asGif();
            }

            //指定加载的内容提供者
            switch (option.loadMode) {
                // FILE, URL and URI all pass the same string field. DRAWABLE passes
                // option.drawable instead, and DRAWABLE_RES passes the int id. A loadMode with no
                // case sets no source.
                case GlideMode.FILE:
                    grequest = grequest.load(option.loadUrl_Uri_File);
                    break;
                case GlideMode.DRAWABLE:
                    grequest = grequest.load(option.drawable);
                    break;
                case GlideMode.URL:
                    grequest = grequest.load(option.loadUrl_Uri_File);
                    break;
                case GlideMode.DRAWABLE_RES:
                    grequest = grequest.load(option.loadDrawableRes);
                    break;
                case GlideMode.URI:
                    grequest = grequest.load(option.loadUrl_Uri_File);
                    break;
            }

            // A scaleMode with no case applies no scaling transformation.
            switch (option.scaleMode) {
                case GlideMode.CENTER_CROP:
                    grequest = grequest.centerCrop();
                    break;
                case GlideMode.FIT_CENTER:
                    grequest = grequest.fitCenter();
                    break;
                case GlideMode.CENTER_INSIDE:
                    grequest = grequest.centerInside();
                    break;
                case GlideMode.CIRCLE_CROP:
                    grequest = grequest.circleCrop();
                    break;
            }

            // The default priortyMode is NORMAL. Values outside IMMEDIATE..HIGH keep Glide's default
            // priority.
            switch (option.priortyMode){
                case GlideMode.IMMEDIATE:
                    grequest = grequest.priority(Priority.IMMEDIATE);
                    break;
                case GlideMode.LOW:
                    grequest = grequest.priority(Priority.LOW);
                    break;
                case GlideMode.NORMAL:
                    grequest = grequest.priority(Priority.NORMAL);
                    break;
                case GlideMode.HIGH:
                    grequest = grequest.priority(Priority.HIGH);
                    break;
            }

        }
        // This check stops the method when option is null.
        if(grequest == null){
            return;
        }

        //设置自定义参数
        if(option != null && option.glideOpt != null){
            // glideOpt is applied before the explicit settings below, so those later calls can
            // override the same settings inside it.
            grequest = grequest.apply(option.glideOpt);
        }
        //设置占位图
        if(option != null && option.placeHolderRes != 0){
            // When both placeholders are set, the resource id wins over placeHolderDrawable.
            grequest = grequest.placeholder(option.placeHolderRes);
        }else if(option != null && option.placeHolderDrawable != null){
            grequest = grequest.placeholder(option.placeHolderDrawable);
        }
        //设置请求监听
        if(option != null && option.glideListener != null){
            grequest = grequest.listener(option.glideListener);
        }
        //不进行动画
        if(option != null && option.notAnimate){
            grequest = grequest.dontAnimate();
        }
        //设置错误
        if(option != null && option.errorRes != 0){
            grequest = grequest.error(option.errorRes);
        }
        //缩放
        if(option != null && option.targetWidth > 0 && option.targetHeight > 0){
            grequest = grequest.override(option.targetWidth, option.targetHeight);
        }

        //跳过disk
        if(option != null && option.glideSkipDiskCache){
            // The explicit glideDiskStrategy below is applied after this line. So when both are
            // set, that strategy replaces DiskCacheStrategy.NONE.
            grequest = grequest.diskCacheStrategy(DiskCacheStrategy.NONE);
        }

        //跳过Memory
        if(option != null && option.skipMemoryCache){
            // The memory-cache flag is always set, to true or false, so the request never keeps
            // whatever value glideOpt may have carried.
            grequest = grequest.skipMemoryCache(true);
        }else{
            grequest = grequest.skipMemoryCache(false);
        }

        //磁盘缓存
        if(option != null && option.glideDiskStrategy != null){
            grequest = grequest.diskCacheStrategy(option.glideDiskStrategy);
        }

        //设置处理转换
        if(option != null && option.transform != null){
            grequest = grequest.transform(option.transform);
        }

        //设置只返回glide
        if(option != null && option.onlyReturnGlide){
            // The method returns before any into call, so the request is built but not started.
            option.glideRequest = grequest;
            return;
        }

        //显示在某个view上 || 返回Bitmap
        if(option != null){
            // Targets are tried in a fixed order: an ImageView targetView first, then
            // targetObject, then bitmapBlock. A targetView that is not an ImageView, with no other
            // target set, starts nothing.
            if(option.targetView instanceof ImageView){
                grequest.into((ImageView) option.targetView);
            }else if(option.targetObject != null){
                grequest.into(option.targetObject);
            }else if(option.bitmapBlock != null){
                grequest.into(new GlideTarget(option.bitmapBlock));
            }
        }
    }

    /**
     * GlideTarget adapts onBitmapReadyListener to Glide's SimpleTarget. It overrides only
     * onResourceReady, so failures reach no callback.
     */
    private static class GlideTarget extends SimpleTarget<Bitmap>{
        private onBitmapReadyListener callBack;
        GlideTarget(onBitmapReadyListener callBack){
            this.callBack = callBack;
        }

        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            if(callBack != null){
                callBack.onBitmapReady(resource);
            }
        }
    }


    public interface onDownloadReadyListener{
        /**
         * Status is 0 with a path on success, and -1 with null on any failure.
         */
        void onDownloadReady(int status, String targetPath);
    }


    /**
     * 下载原图到指定位置
     */
    public void download(final Context context, final String url, final String targetPath, final onDownloadReadyListener downloadReadyListener, CompositeDisposable compositeDisposable){

        // An empty or null targetPath logs a message and returns without calling the listener.
        if(TextUtils.isEmpty(targetPath)){
            L.d("targetPath is null !");
            return;
        }

        compositeDisposable.add(Observable.just(url)
                .observeOn(Schedulers.computation())
                .map(_url->{

                    // The observeOn before map runs this step on the computation scheduler.
                    // submit().get() blocks that thread until Glide finishes downloading, then
                    // returns the cached file's absolute path. No observeOn follows, so the copy
                    // and the listener calls run on a computation thread as well.
                    return GlideApp.with(context)
                            .downloadOnly()
                            .load(_url)
                            .submit()
                            .get()
                            .getAbsolutePath();
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(originalPath->{

                    FileInputStream in = null;
                    FileOutputStream out = null;

                    try {
                        in = new FileInputStream(originalPath);
                        out = new FileOutputStream(targetPath);
                        // The file is copied in 1 KB chunks. read returns -1 at end of stream,
                        // which ends the loop.
                        byte[] buffer = new byte[1024];
                        int count = 0;

                        while((count = in.read(buffer)) > 0){
                            out.write(buffer, 0, count);
                        }

                        if(downloadReadyListener != null){
                            // The listener receives the cached source path, not targetPath.
                            downloadReadyListener.onDownloadReady((originalPath != null) ? 0 : -1, originalPath);
                        }
                    } catch (Exception e) {
                        // A copy error is printed, and the caller is told that the download failed.
                        e.printStackTrace();
                        if(downloadReadyListener != null){
                            downloadReadyListener.onDownloadReady(-1, null);
                        }
                    }finally {
                        // Both streams are closed whether or not the copy succeeded.
                        try {
                            if(in != null){
                                in.close();
                            }
                            if(out != null){
                                out.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, e->{
                    // A failure in the download step lands here and is reported as -1 with a null
                    // path.
                    if(downloadReadyListener != null){
                        downloadReadyListener.onDownloadReady(-1, null);
                    }
                }));
    }

    /**
     * 暂停加载任务
     */
    public void pauseRequests(final Context context){
        // This pauses the requests of the request manager bound to this context. resumeRequests
        // restarts them.
        GlideApp.with(context).pauseRequests();
    }

    /**
     * 重启加载任务
     */
    public void resumeRequests(final Context context){
        GlideApp.with(context).resumeRequests();
    }

    /**
     * 清除缓存
     */
    public void clearMemoryCache(final Context context, CompositeDisposable _compositeDisposable, Runnable callBack){
        // The disk cache is cleared on the computation scheduler and memory on the main thread,
        // because Glide requires a background thread for clearDiskCache and the main thread for
        // clearMemory. callBack runs on the main thread after both. An error is swallowed, and
        // callBack does not run.
        _compositeDisposable.add(
                Observable.just("")
                .observeOn(Schedulers.computation())
                .map(o->{
                    //清除文件缓存
                    Glide.get(context).clearDiskCache();
                    return "";
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(o->{
                    //清除内存缓存
                    Glide.get(context).clearMemory();
                    return "";
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(o->{
                    if(callBack != null) callBack.run();
                }, e->{

                })
        );

    }

    /**
     * 清除缓存
     */
    public void clearDiskCache(final Context context){
        // Any exception from either path is printed, not rethrown.
        try{
            // On the main looper the disk cache is cleared on a background thread. On any other
            // thread, it is cleared directly.
            if(Looper.myLooper() == Looper.getMainLooper()){
                //清除文件缓存
                Schedulers.io().scheduleDirect(() -> Glide.get(context).clearDiskCache());
            }else{
                Glide.get(context).clearDiskCache();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
