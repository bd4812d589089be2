/*
 * Wraps the ApiPath endpoint interfaces behind one lazily created singleton, so callers get
 * ready-to-subscribe Observables instead of raw service calls. The private constructor builds one
 * proxy per endpoint group through RetrofitManager. Each request method forwards its arguments to
 * one proxy, often adding fixed values such as a page size of 50 or numeric flags, and some
 * methods pick the endpoint from a secret value or a directory flag. Every request is then wrapped
 * by a SingletonHolder helper that adds RetryWithDelay, runs the call on the io scheduler and logs
 * errors. obsMain also delivers results on the Android main thread and logs each one, while obsIO
 * keeps delivery on io.
 */
package com.quadavel.print.dl.api;

import com.quadavel.print.dl.App;
import com.quadavel.print.dl.LoginManager;
import com.quadavel.print.dl.api.exce.ApiException;
import com.quadavel.print.dl.article.pojo.CloudFontResp;
import com.quadavel.print.dl.article.pojo.CloudIconResp;
import com.quadavel.print.dl.pojo.DocCloudModel;
import com.quadavel.print.dl.pojo.OCREditModel;
import com.quadavel.print.dl.pojo.ProtocolModel;
import com.quadavel.print.dl.pojo.UpgradeModel;
import com.quadavel.print.dl.pojo.UploadDocModel;
import com.quadavel.print.dl.pojo.resp.CloudPartnerModel;
import com.quadavel.print.dl.pojo.resp.DocCloudUpdateResp;
import com.quadavel.print.dl.pojo.resp.DocDirResp;
import com.quadavel.print.dl.pojo.resp.DocLabelUploadResp;
import com.quadavel.print.dl.pojo.resp.DocUploadResp;
import com.quadavel.print.dl.pojo.resp.FeedBackUploadModel;
import com.quadavel.print.dl.pojo.resp.HomeBannerItem;
import com.quadavel.print.dl.pojo.resp.InflateRecordResp;
import com.quadavel.print.dl.pojo.resp.PriceHistoryModel;
import com.quadavel.print.dl.pojo.resp.PriceRecordResp;
import com.quadavel.print.dl.pojo.resp.PriceScanInfo;
import com.quadavel.print.dl.pojo.resp.PrintHistoryPageModel;
import com.quadavel.print.dl.pojo.resp.RecentCloudPageModel;
import com.quadavel.print.dl.pojo.resp.UploadFileModel;
import com.quadavel.print.dl.pojo.resp.UploadPhotoModel;
import com.quadavel.print.dl.pojo.resp.VipPartResp;
import com.quadavel.universal.util.AppUtil;
import com.quadavel.universal.util.L;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * api请求调用
 */
public class ApiInvoker {

    /**
     * Retrofit proxies, one per endpoint group, assigned only in the constructor. The Doc section
     * also uses the download and upload proxies, for its icon, font and icon-history calls.
     */
    private ApiPath.Login login;
    private ApiPath.Home home;
    private ApiPath.User user;
    private ApiPath.Vip vip;
    private ApiPath.Doc doc;
    private ApiPath.Inflate inflate;
    private ApiPath.Price price;
    private ApiPath.Order order;
    private ApiPath.Download download;
    private ApiPath.Upload upload;

    /**
     * Holder idiom: INSTANCE is built when SingletonHolder is first initialized, which happens on
     * the first call here. The JVM's class initialization makes that single construction
     * thread-safe without explicit locking.
     */
    public static ApiInvoker getInstance(){ return SingletonHolder.INSTANCE; }
    private ApiInvoker(){
        // All ten proxies are created together here, on the first getInstance call, from the same
        // RetrofitManager instance.
        login = RetrofitManager.getInstance().create(ApiPath.Login.class);
        home = RetrofitManager.getInstance().create(ApiPath.Home.class);
        user = RetrofitManager.getInstance().create(ApiPath.User.class);
        vip = RetrofitManager.getInstance().create(ApiPath.Vip.class);
        doc = RetrofitManager.getInstance().create(ApiPath.Doc.class);
        inflate = RetrofitManager.getInstance().create(ApiPath.Inflate.class);
        price = RetrofitManager.getInstance().create(ApiPath.Price.class);
        order = RetrofitManager.getInstance().create(ApiPath.Order.class);
        download = RetrofitManager.getInstance().create(ApiPath.Download.class);
        upload = RetrofitManager.getInstance().create(ApiPath.Upload.class);
    }

    /** ---------------------------------------------------------------------------------
     * Login
     */

    public Observable<BaseResp<Object>> fetchCaptcha(String phone, String type) {
        // The trailing true is the autoRetry flag passed into RetryWithDelay. Only the two
        // print-analysis methods further down pass false.
        return SingletonHolder.obsMain(login.fetchCaptcha(phone, type), true);
    }

    public Observable<BaseResp<String>> submitSmsRegister(String phone, String code, String password) {
        return SingletonHolder.obsMain(login.submitSmsRegister(phone, code, password), true);
    }

    public Observable<BaseResp<String>> submitSmsLogin(String phone, String code, String pushId) {
        return SingletonHolder.obsMain(login.submitSmsLogin(phone, code, pushId), true);
    }

    public Observable<BaseResp<UserInfo>> fetchUserInfo(String pushId) {
        return SingletonHolder.obsMain(login.fetchUserInfo(pushId), true);
    }

    public Observable<BaseResp<Object>> submitResetPwd(String phone, String code, String newPwd) {
        // newPwd fills two consecutive endpoint parameters, so callers supply the new password
        // only once.
        return SingletonHolder.obsMain(login.submitResetPwd(phone, code, newPwd, newPwd), true);
    }

    public Observable<BaseResp<String>> submitPwdLogin(String phone, String password) {
        return SingletonHolder.obsMain(login.submitPwdLogin(phone, password), true);
    }

    public Observable<BaseResp<String>> submitThirdLogin(int identity, String pushId) {
        return SingletonHolder.obsMain(login.thirdLogin(identity, pushId), true);
    }

    public Observable<BaseResp<String>> submitThirdBind(String openId, String unionId, int loginType, String nick, String avatar) {
        // The partner value is read from the application context through AppUtil on every call and
        // comes before the caller's arguments.
        return SingletonHolder.obsMain(login.thirdBind(AppUtil.getPartner(App.getInstance()), openId, unionId, loginType, nick, avatar), true);
    }

    public Observable<BaseResp<Object>> submitThirdUnbind() {
        return SingletonHolder.obsMain(login.thirdUnbind(), true);
    }

    public Observable<BaseResp<Object>> destoryAccount(String phone, String code) {
        return SingletonHolder.obsMain(login.destoryAccount(phone, code), true);
    }


    /** ---------------------------------------------------------------------------------
     * Home
     */
    public Observable<BaseResp<ArrayList<HomeBannerItem>>> fetchHomeBanner() {
        return SingletonHolder.obsMain(home.fetchHomeBanner(), true);
    }

    public Observable<BaseResp<Object>> deleteRecentItemList(String itemId){
        return SingletonHolder.obsMain(home.deleteRecentItemList(itemId), true);
    }

    public Observable<BaseResp<RecentCloudPageModel>> fetchRecentItemList(int page) {
        // The page size is fixed at 50 and the third argument is always an empty string, so
        // callers control only the page number.
        return SingletonHolder.obsMain(home.fetchRecentItemList(page, 50, ""), true);
    }

    public Observable<BaseResp<Object>> renameRecentItem(String itemId, String newName){
        return SingletonHolder.obsMain(home.renameRecentItem(itemId, newName), true);
    }

    public Observable<BaseResp<PrintHistoryPageModel>> fetchPrintHistoryList(String start, String end, int page) {
        // start and end go to the endpoint unchanged as strings, with the same fixed page size of
        // 50.
        return SingletonHolder.obsMain(home.fetchPrintHistoryList(start, end, page, 50), true);
    }

    public Observable<Response<Void>> analysisDAU(){
        // The result is a bodiless Response rather than a BaseResp, so obsMain emits it without
        // the JSON debug dump.
        return SingletonHolder.obsMain(home.analysisDAU(), true);
    }


    /** ---------------------------------------------------------------------------------
     * User
     */
    public Observable<BaseResp<Object>> updateAvatar(String avatar) {
        return SingletonHolder.obsMain(user.updateAvatar(avatar), true);
    }

    public Observable<BaseResp<Object>> updateNick(String nick) {
        return SingletonHolder.obsMain(user.updateNick(nick), true);
    }

    public Observable<BaseResp<Object>> updateIndustry(String industry) {
        return SingletonHolder.obsMain(user.updateIndustry(industry), true);
    }

    public Observable<BaseResp<ProtocolModel>> fetchProtocol() {
        // The protocol and privacy texts come from the same endpoint: this method passes 2 and
        // fetchPrivacy passes 1.
        return SingletonHolder.obsMain(user.fetchProtocol(2), true);
    }

    public Observable<BaseResp<ProtocolModel>> fetchPrivacy() {
        return SingletonHolder.obsMain(user.fetchProtocol(1), true);
    }

    public Observable<BaseResp<DocUploadResp.CloudInfo>> fetchCloudInfo() {
        return SingletonHolder.obsMain(user.fetchCloudInfo(), true);
    }

    public Observable<BaseResp<VipPartResp>> fetchCloudVipPart() {
        return SingletonHolder.obsMain(user.fetchCloudVipPart(), true);
    }

    public Observable<BaseResp<UpgradeModel>> checkUpgrade() {
        return SingletonHolder.obsMain(user.checkUpgrade(), true);
    }

    public Observable<BaseResp<CloudPartnerModel>> fetchPartnerInfo() {
        return SingletonHolder.obsMain(user.fetchPartnerInfo(), true);
    }

    public Observable<BaseResp<String>> rebindPhone(String phone, String smsCode) {
        return SingletonHolder.obsMain(user.rebindPhone(phone, smsCode), true);
    }

    public Observable<BaseResp<Object>> submitFeedback(String content, String images) {
        // The first argument is fixed at 4. The contact is read from LoginManager when this method
        // is called, not when the Observable is subscribed.
        return SingletonHolder.obsMain(user.submitFeedback(4, content, images,
                LoginManager.getInstance().getContact()), true);
    }


    /** ---------------------------------------------------------------------------------
     * Doc
     */

    public Observable<BaseResp<DocCloudModel>> createCloudDirectory(int secret, int parentId, String name) {
        return SingletonHolder.obsMain(doc.createCloudDirectory(secret, parentId, name), true);
    }

    public Observable<BaseResp<DocDirResp>> fetchDocCloudDir(int secret, int parentId, String type, String order, int page) {
        // A fixed 2 is inserted after parentId, and the page size is fixed at 50; type, order and
        // page pass through unchanged.
        return SingletonHolder.obsMain(doc.fetchDocCloudDir(secret, parentId, 2, type, order, page, 50), true);
    }

    public Observable<BaseResp<ArrayList<CloudIconResp.Folder>>> fetchCloudIconFolder(){
        // The icon and font catalogs are read through the download proxy, not the doc proxy.
        return SingletonHolder.obsMain(download.fetchCloudIconFolder(), true);
    }

    public Observable<BaseResp<ArrayList<CloudIconResp.Icon>>> fetchCloudIcon(int parentId){
        return SingletonHolder.obsMain(download.fetchCloudIcon(parentId), true);
    }

    public Observable<BaseResp<ArrayList<CloudIconResp.Icon>>> fetchCloudIconWithSearch(String nameSearch){
        // Uses the overload of fetchCloudIcon that takes a name search string instead of a parent
        // folder id.
        return SingletonHolder.obsMain(download.fetchCloudIcon(nameSearch), true);
    }

    public Observable<BaseResp<Object>> recordIconRecent(int partner, String icoId, String icoName, int iconType){
        // Goes through the upload proxy and inserts a fixed 1 between icoName and iconType.
        return SingletonHolder.obsMain(upload.recordIconRecent(partner, icoId, icoName, 1, iconType), true);
    }

    public Observable<BaseResp<ArrayList<CloudFontResp.Folder>>> fetchCloudFontFolder(){
        return SingletonHolder.obsMain(download.fetchCloudFontFolder(), true);
    }

    public Observable<BaseResp<DocUploadResp>> saveCloudFileWithDir(String docName, String docUrl, String localPath,
       String fileType, String fileExt, double fileSize, int shareType, int partner, String deviceId, Integer dirId) {
        // A fixed 1 is inserted between shareType and partner. dirId is a boxed Integer, so
        // callers may pass null.
        return SingletonHolder.obsMain(doc.createCloudFile(docName, docUrl, localPath, fileType, fileExt, fileSize, shareType, 1, partner, deviceId, dirId), true);
    }

    public Observable<BaseResp<DocLabelUploadResp>> saveCloudDocWithDir(int partner, String name, String url, String md5, int page, int ink,
        double usedMb, String type, Integer folderId, String shotUrl, String previewUrl, String shotB64, int convertSuccess) {
        // Sends an empty string as the second argument and a fixed 1 both after partner and after
        // type. The remaining values go through in the order shown.
        return SingletonHolder.obsMain(doc.createCloudDoc(name, "", url, md5, page, ink,
            usedMb, partner, 1, type, 1, shotUrl, previewUrl, shotB64, convertSuccess), true);
    }

    public Observable<BaseResp<DocCloudUpdateResp>> updateCloudDoc(String id, String name, String url, String md5, int page, int ink,
        double usedMb, Integer folderId, int convertSuccess) {
        // A fixed 1 leads the argument list and an empty string follows name. folderId is boxed
        // and may be null.
        return SingletonHolder.obsMain(doc.updateCloudDoc(1, id, name, "", url, md5, page, ink, usedMb,
                folderId, convertSuccess), true);
    }

    public Observable<BaseResp<Object>> clipCloudDocList(int secret, int targetId, ArrayList<DocCloudModel> docList){
        // Builds a JSON array with one object per item. Each object holds id, type (2 for a
        // directory, 1 for a file) and name, taken from getFolderName for directories and getName
        // for files. For example, a folder with id 7 named A becomes {"id":7,"type":2,"name":"A"}.
        // An empty list is sent as "[]".
        JSONArray array = new JSONArray();
        for(DocCloudModel item : docList){
            JSONObject object = new JSONObject();
            try {
                object.put("id", item.getId());
                object.put("type", item.isDir() ? 2 : 1);
                object.put("name", item.isDir() ? item.getFolderName() : item.getName());
                // The object is appended only after all three puts succeed. An item whose put
                // throws is therefore left out entirely, and the remaining items are still sent.
                array.put(object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A secret of 1 uses the doc-file endpoint, which takes no secret. Any other value uses
        // the other-files endpoint and forwards secret with the request.
        if(secret == 1){
            return SingletonHolder.obsMain(doc.clipCloudDocFiles(targetId, array.toString()), true);
        }else{
            return SingletonHolder.obsMain(doc.clipCloudOtherFiles(secret, targetId, array.toString()), true);
        }
    }

    /**
     * Builds the same id/type/name payload as clipCloudDocList and applies the same secret-based
     * routing, but calls the copy endpoints.
     */
    public Observable<BaseResp<Object>> copyCloudDocList(int secret, int targetId, ArrayList<DocCloudModel> docList){
        JSONArray array = new JSONArray();
        for(DocCloudModel item : docList){
            JSONObject object = new JSONObject();
            try {
                object.put("id", item.getId());
                object.put("type", item.isDir() ? 2 : 1);
                object.put("name", item.isDir() ? item.getFolderName() : item.getName());
                array.put(object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(secret == 1){
            return SingletonHolder.obsMain(doc.copyCloudDocFiles(targetId, array.toString()), true);
        }else{
            return SingletonHolder.obsMain(doc.copyCloudOtherFiles(secret, targetId, array.toString()), true);
        }
    }

    /**
     * id is forwarded as a string and the last argument is fixed at 0. The result is a bodiless
     * Response, which obsMain passes on without the JSON dump.
     */
    public Observable<Response<Void>> deleteFiles(String id, int secret) {
        if (secret == 1) {
            return SingletonHolder.obsMain(doc.deleteCloudDocFiles(id, 0), true);
        } else {
            return SingletonHolder.obsMain(doc.deleteCloudOtherFiles(id, secret, 0), true);
        }
    }

    public Observable<BaseResp<DocDirResp>> fetchRestoreList(int secret, String fileId) {
        return SingletonHolder.obsMain(doc.fetchRestoreList(secret, fileId), true);
    }

    public Observable<BaseResp<Object>> restoreDocData(int secret, String fileId) {
        return SingletonHolder.obsMain(doc.restoreDocData(secret, fileId), true);
    }

    public Observable<BaseResp<Object>> renameFile(DocCloudModel source, int secret, String newName) {
        // The directory check comes first, so a directory is always renamed through
        // renameCloudDirectory whatever secret is. For files, secret 1 selects renameCloudDoc and
        // any other value selects renameCloudOtherFile.
        if (source.isDir()) {
            return SingletonHolder.obsMain(doc.renameCloudDirectory(source.getId(), secret, newName), true);
        } else if (secret == 1) {
            return SingletonHolder.obsMain(doc.renameCloudDoc(source.getId(), newName), true);
        } else {
            return SingletonHolder.obsMain(doc.renameCloudOtherFile(source.getId(), newName, secret), true);
        }
    }

    public Observable<BaseResp<DocCloudModel>> fetchCloudDocInfo(int docId) {
        // The info and Excel lookups share a pattern: this one passes a fixed 1 after docId, and
        // fetchCloudExcelInfo passes 2.
        return SingletonHolder.obsMain(doc.fetchCloudDocInfo(docId, 1), true);
    }

    public Observable<BaseResp<Object>> fetchCloudExcelInfo(int docId){
        return SingletonHolder.obsMain(doc.fetchCloudExcelInfo(docId, 2), true);
    }

    public Observable<Response<Void>> recordAnalysisNormalPrint(String deviceId, String dupName, int paper_width,
         int paper_height, int print_type){
        // The paper size is sent as one string, "width*height". For example, width 80 and height
        // 50 become "80*50", and print_type 3 becomes "3". deviceId fills both the first and last
        // positions, and autoRetry is false, so this call is not retried automatically.
        return SingletonHolder.obsMain(doc.analysisPrint(deviceId, dupName, paper_width + "*" + paper_height, print_type + "",
            "", 1, 4, deviceId), false);
    }


    /** ---------------------------------------------------------------------------------
     * Inflate
     */
    public Observable<BaseResp<InflateRecordResp>> fetchInflateRecord() {
        return SingletonHolder.obsMain(inflate.fetchInflateRecord(), true);
    }

    /**
     * The recordAwards string is forwarded unchanged after a fixed leading 1.
     */
    public Observable<BaseResp<Object>> setupInflateRecord(String recordAwards) {
        return SingletonHolder.obsMain(inflate.setupInflateRecord(1, recordAwards), true);
    }


    /** ---------------------------------------------------------------------------------
     * Price
     */
    public Observable<BaseResp<PriceRecordResp>> fetchPriceRecord() {
        return SingletonHolder.obsMain(price.fetchPriceRecord(), true);
    }

    public Observable<BaseResp<Object>> setupPriceRecord(String recordPrice) {
        // Mirrors setupInflateRecord: a fixed 1 followed by the caller's recordPrice string.
        return SingletonHolder.obsMain(price.setupPriceRecord(1, recordPrice), true);
    }

    public Observable<BaseResp<PriceScanInfo>> fetchPriceScanInfo(String code) {
        return SingletonHolder.obsMain(price.fetchPriceScanInfo(code), true);
    }

    public Observable<BaseResp<ArrayList<PriceHistoryModel>>> fetchPriceHistoryList(String start, String end, int page) {
        // Uses the same fixed page size of 50 as the other paged lists.
        return SingletonHolder.obsMain(price.fetchPriceHistoryList(start, end, page, 50), true);
    }

    public Observable<Response<Void>> recordAnalysisPricePrint(String deviceId, String dupName, int paper_width, int paper_height, int print_type){
        // Same as recordAnalysisNormalPrint, including the "width*height" string and the disabled
        // retry. Only the two fixed codes differ: 6 and 13 here instead of 1 and 4.
        return SingletonHolder.obsMain(doc.analysisPrint(deviceId, dupName, paper_width + "*" + paper_height, print_type + "",
            "", 6, 13, deviceId), false);
    }


    /** ---------------------------------------------------------------------------------
     * Order
     */
    public Observable<BaseResp<String>> fetchPayMemberOrderForWechat(String orderNo) {
        // Forwards orderNo unchanged; the server's answer arrives as a String inside BaseResp.
        return SingletonHolder.obsMain(order.fetchPayMemberOrderForWechat(orderNo), true);
    }

    public Observable<BaseResp<String>> fetchPaySpaceForWechat(String orderNo) {
        return SingletonHolder.obsMain(order.fetchPaySpaceForWechat(orderNo), true);
    }

    /** ---------------------------------------------------------------------------------
     * Upload
     */
    public Observable<BaseResp<Object>> uploadAvatarFile(RequestBody file) {
        return SingletonHolder.obsMain(upload.uploadAvatar(file), true);
    }

    public Observable<BaseResp<String>> uploadOCRFile(RequestBody file) {
        return SingletonHolder.obsMain(upload.uploadOCRFile(file), true);
    }

    public Observable<BaseResp<UploadDocModel>> uploadDocFile(RequestBody file) {
        return SingletonHolder.obsMain(upload.upLoadCloudDoc(file), true);
    }

    public Observable<BaseResp<ArrayList<UploadFileModel>>> uploadCloudFile(int type, RequestBody file) {
        // type is forwarded with the request body, and the response carries a list of
        // UploadFileModel.
        return SingletonHolder.obsMain(upload.uploadCloudFile(type, file), true);
    }

    public Observable<BaseResp<UploadPhotoModel>> uploadPhotoParse(RequestBody file) {
        return SingletonHolder.obsMain(upload.uploadPhoto(file), true);
    }

    public Observable<BaseResp<OCREditModel>> fetchOCRParseResult(RequestBody file) {
        return SingletonHolder.obsMain(upload.parseOcrInfo(file), true);
    }

    public Observable<BaseResp<ArrayList<FeedBackUploadModel>>> uploadFeedbackPhoto(RequestBody file) {
        return SingletonHolder.obsMain(upload.uploadFeedbackPhoto(file), true);
    }

    /** ---------------------------------------------------------------------------------
     * Download
     */
    public Observable<ResponseBody> reqDownUpgrade(String downUrl) {
        // Uses obsIO instead of obsMain, so the ResponseBody is emitted on an io thread and any
        // reading of it by the subscriber starts off the main thread.
        return SingletonHolder.obsIO(download.downloadUpgrade(downUrl), true);
    }

    /** ---------------------------------------------------------------------------------
     * SingletonHolder
     */
    private static class SingletonHolder{
        /**
         * Created once, on first access to the holder class; getInstance always returns this same
         * object.
         */
        private static final ApiInvoker INSTANCE = new ApiInvoker();

        /**
         * retryWhen sits before the scheduler operators, so resubscriptions replay the upstream
         * call on the io scheduler. Items then cross to the main thread, and the doOnNext checks
         * and logging run there. doOnError logs any failure through L.wtf, and the error still
         * reaches the subscriber.
         */
        protected static <T> Observable<T> obsMain(Observable<T> observable, boolean autoRetry){
            return observable
                    .retryWhen(new RetryWithDelay(1, 2000, autoRetry))
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(baseResp -> {
                        if (baseResp == null) {
                            // Throwing inside doOnNext turns into an onError carrying code -1.
                            // Because retryWhen sits upstream of this operator, that error is not
                            // retried.
                            throw new ApiException("api resp = null!", -1);
                        }
                        // Bare Response values are skipped. Every other value is serialized by
                        // RetrofitManager and written to the debug log under the "API-D" tag.
                        if (!(baseResp instanceof Response)) {
                            L.d("API-D", "obsMain:\r\n" + RetrofitManager.getInstance().toJson(baseResp));
                        }
                    })
                    .doOnError(throwable -> L.wtf(throwable));
        }

        /**
         * Same retry and io subscription as obsMain, but results stay on an io thread, with no
         * null check or per-item logging.
         */
        protected static <T> Observable<T> obsIO(Observable<T> observable, boolean autoRetry){
            return observable
                    .retryWhen(new RetryWithDelay(1, 2000, autoRetry))
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .doOnError(throwable -> L.wtf(throwable));
        }

        /**
         * Same chain as obsIO, but subscription, unsubscription and delivery all run on the
         * computation scheduler.
         */
        protected static <T> Observable<T> obsCalc(Observable<T> observable, boolean autoRetry){
            return observable
                    .retryWhen(new RetryWithDelay(1, 2000, autoRetry))
                    .subscribeOn(Schedulers.computation())
                    .unsubscribeOn(Schedulers.computation())
                    .observeOn(Schedulers.computation())
                    .doOnError(throwable -> L.wtf(throwable));
        }
    }
}
