/*
 * Declares the app's Retrofit service interfaces, grouped by feature: profile and feedback, login
 * and accounts, banner and price template settings, payments, the home page, cloud folders, files
 * and labels, downloads, and uploads. ApiPath holds no state; a Retrofit instance turns a nested
 * interface into a client, resolves each relative path against its base URL and returns an RxJava
 * Observable per call. Annotations decide where each argument goes: @Query in the URL, @Field in a
 * form-encoded body, @Header as a request header, @Body as a raw request body and @Url as the full
 * address. Most responses are wrapped in BaseResp and parsed by the converter the Retrofit
 * instance was built with.
 */
package com.quadavel.print.dl.api;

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

import io.reactivex.Observable;

import java.util.ArrayList;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * API接口定义
 *
 */

public class ApiPath {
    /**
     * Account and profile endpoints. Every method takes plain values and sends them as query
     * parameters, including on POST and PUT.
     */
    public interface User {
        @PUT("v1/user/updateProfile.json")
        Observable<BaseResp<Object>> updateNick(@Query("nickName") String nickName);//更新昵称

        @PUT("v1/user/updateProfile.json")
        Observable<BaseResp<Object>> updateIndustry(@Query("industryText") String industry);//更新职业

        @PUT("v1/user/updateProfile.json")
        Observable<BaseResp<Object>> updateAvatar(@Query("headImgUrl") String avatar);//更新头像

        /**
         * The four values go out as query parameters, not as a body. feedbackPath is the single
         * urls string exactly as the caller built it, so any joining of several uploaded image
         * addresses must happen before this call.
         */
        @POST("v1/user/feedback/submit.json")
        Observable<BaseResp<Object>> submitFeedback(@Query("type") int feedbackType,
                                                    @Query("description") String desc,
                                                    @Query("feedbackPath") String urls,
                                                    @Query("phone") String phone);//提交反馈


        /**
         * Takes no arguments, so the request carries no parameters of its own; any user identity
         * it needs must come from the client's setup.
         */
        @GET("v1/user/company/basicInfo.json")
        Observable<BaseResp<CloudPartnerModel>> fetchPartnerInfo();//获取所属企业信息


        @GET("v1/expansion/config/fetchTotalInfo.json")
        Observable<BaseResp<DocUploadResp.CloudInfo>> fetchCloudInfo();//获取云盘空间信息


        @GET("v1/moduleConfigs/overview.json")
        Observable<BaseResp<VipPartResp>> fetchCloudVipPart();//获取VIP模块概览

        @GET("v1/protocols/list.json")
        Observable<BaseResp<ProtocolModel>> fetchProtocol(@Query("type") int type);//获取协议

        /**
         * A POST with no parameters and no body; the latest release details come back as an
         * UpgradeModel.
         */
        @POST("v1/versionControl/latestRelease.json")
        Observable<BaseResp<UpgradeModel>> checkUpgrade();//检查版本

        /**
         * Sends the new number together with its SMS code, both as query parameters. The result is
         * read as a String inside BaseResp.
         */
        @PUT("v1/auth/batchUpdatePhoneNumbers.json")
        Observable<BaseResp<String>> rebindPhone(@Query("phone") String phone, @Query("smsCode") String code);//更换当前绑定的手机号


    }

    /**
     * Login and account endpoints. Most of them return BaseResp<String>, and the caller decides
     * how to use that string.
     */
    public interface Login {
        /**
         * Unlike the other calls, this one takes the token as an argument and sends it in an
         * accessToken header on this request only.
         */
        @GET("v1/user/fetchUserInfo.json")
        Observable<BaseResp<UserInfo>> fetchUserInfo(@Header("accessToken") String accessToken);//获取用户信息

        /**
         * A GET, so the phone number, SMS code and invite code all travel in the URL query. The
         * invite code goes under the key "code", and the SMS code goes under "smsCode".
         */
        @GET("v1/auth/codeLogin.json")
        Observable<BaseResp<String>> submitSmsLogin(@Query("phone") String phone, @Query("smsCode") String code, @Query("code") String inviteCode);//验证码登录

        /**
         * Registration takes the same three query parameters as SMS login, but uses POST on a
         * different path.
         */
        @POST("v1/auth/register.json")
        Observable<BaseResp<String>> submitSmsRegister(@Query("phone") String phone, @Query("smsCode") String code, @Query("code") String inviteCode);//验证码注册

        @GET("v1/auth/passwordLogin.json")
        Observable<BaseResp<String>> submitPwdLogin(@Query("phone") String phone, @Query("password") String pwd);//密码登录

        /**
         * newPassword and confPassword are sent as two separate values. Nothing here checks that
         * they match.
         */
        @PUT("v1/auth/changePassword.json")
        Observable<BaseResp<Object>> submitResetPwd(@Query("phone") String phone, @Query("smsCode") String code, @Query("newPassword") String newPwd, @Query("confPassword") String confPwd);//修改密码

        @GET("v1/auth/fetchCode.json")
        Observable<BaseResp<Object>> fetchCaptcha(@Query("phone") String phone, @Query("countryCode") String countryCode);//获取验证码

        /**
         * binding and thirdCode are passed through unchanged. Both login and binding accounts use
         * this same pair, so the caller must send the same binding value to each.
         */
        @GET("v1/auth/thirdParty/login.json")
        Observable<BaseResp<String>> thirdLogin(@Query("binding") int binding, @Query("thirdCode") String thirdPartyCode);//第三方登录 微信

        /**
         * All six values are query parameters. The Java parameter wechatAppId is sent under the
         * key spelled "wehcatAppUserOpenid"; the string in the annotation is what the server
         * receives, so keep it as it is.
         */
        @POST("v1/auth/thirdParty/register.json")
        Observable<BaseResp<String>> thirdBind(@Query("code") String inviteCode,
                                               @Query("phone") String phone,
                                               @Query("smsCode") String smsCode,
                                               @Query("binding") int binding,
                                               @Query("thirdCode") String thirdPartyCode,
                                               @Query("wehcatAppUserOpenid") String wechatAppId
        );//绑定第三方

        /**
         * A PUT with no parameters, so the server decides which account to unlink.
         */
        @PUT("v1/auth/unbindAccount.json")
        Observable<BaseResp<Object>> thirdUnbind();//解绑第三方

        @FormUrlEncoded
        @POST("v1/auth/deleteAccount.json")
        Observable<BaseResp<Object>> destoryAccount(@Field("phone") String phone, @Field("smsCode") String code);//账号注销

    }

    /**
     * Reads and writes the stored banner template setting. Each setting is a templateType paired
     * with a cloudId.
     */
    public interface Inflate {
        @GET("v1/member/fullPrint/template/fetchConfig.json")
        Observable<BaseResp<InflateRecordResp>> fetchInflateRecord();//获取最新的喷绘设置记录

        /**
         * Both values are sent as form fields; the int templateType is always included.
         */
        @FormUrlEncoded
        @POST("v1/member/fullPrint/template/insertConfig.json")
        Observable<BaseResp<Object>> setupInflateRecord(@Field("templateType") int type, @Field("cloudId") String cloudId);//喷绘增加设置记录

    }

    /**
     * Mirrors the Inflate pair of calls under pricePrint paths. The fetch here uses POST where
     * Inflate uses GET.
     */
    public interface Price {
        @POST("v1/member/pricePrint/template/fetchConfig.json")
        Observable<BaseResp<PriceRecordResp>> fetchPriceRecord();//获取最新的价签设置记录

        @FormUrlEncoded
        @POST("v1/member/pricePrint/template/insertConfig.json")
        Observable<BaseResp<Object>> setupPriceRecord(@Field("templateType") int type, @Field("cloudId") String cloudId);//价签设置增加记录

        /**
         * Sends the scanned barcode string as the form field "code" and gets PriceScanInfo back.
         */
        @FormUrlEncoded
        @POST("v1/member/productPrint/fetchAlternateBarcodes.json")
        Observable<BaseResp<PriceScanInfo>> fetchPriceScanInfo(@Field("code") String code);//条码搜索

        /**
         * A paged query: pageNo and pageSize pick the page, and startTime and endTime are passed
         * as strings whose format the caller sets. The result is a bare list, with no page
         * wrapper.
         */
        @FormUrlEncoded
        @POST("v1/member/pricePrint/record/fetchList.json")
        Observable<BaseResp<ArrayList<PriceHistoryModel>>> fetchPriceHistoryList(@Field("startTime") String startTime, @Field("endTime") String endTime,
                                                                                 @Field("pageNo") int pageNo, @Field("pageSize") int size);//价签历史通用方法
    }
    /**
     * Each call sends an order number and returns BaseResp<String>, which holds the payment
     * parameters for the client to use.
     */
    public interface Order {
        @GET("v1/app/expansion/payment/wechatApp.json")
        Observable<BaseResp<String>> fetchPaySpaceForWechat(@Query("orderNo") String orderId);//扩容付款--微信

        @GET("v1/app/vip/payment/wechatApp.json")
        Observable<BaseResp<String>> fetchPayMemberOrderForWechat(@Query("orderNo") String orderNo);//会员付款,续费

    }
    /**
     * Home page endpoints: recent cloud items, banners, print history and a visit counter.
     */
    public interface Home {
        /**
         * Retrofit leaves out a null keyWords, so passing null lists without any filter.
         */
        @GET("v1/cloud/fileLabels/history/list.json")
        Observable<BaseResp<RecentCloudPageModel>> fetchRecentItemList(@Query("pageNo") int pageNo, @Query("pageSize") int size,
                                                                       @Query("keyWords") String keyWords);//首页-获取最近云盘

        /**
         * Uses the same fileLabels/updateInfo path as updateCloudDoc and renameCloudDoc, but sends
         * only the id and name. Here the id is a String; renameCloudDoc sends it as an int.
         */
        @PUT("v1/cloud/fileLabels/updateInfo.json")
        @FormUrlEncoded
        Observable<BaseResp<Object>> renameRecentItem(@Field("id") String id, @Field("name") String name);//首页-最近云盘重命名

        /**
         * All ids travel in one query value. The separator or JSON shape used to join them is up
         * to the caller.
         */
        @DELETE("v1/cloud/fileLabels/history/remove.json")
        Observable<BaseResp<Object>> deleteRecentItemList(@Query("ids") String ids);//首页-删除最近云盘

        /**
         * Response<Void> throws the body away. With the RxJava adapter, this Observable emits for
         * any HTTP status and fails only on I/O errors, so error codes do not raise an exception.
         */
        @GET("v1/tracking/load/behaviorCounts.json")
        Observable<Response<Void>> analysisDAU();//埋点-记录首页访问DAU

        @GET("v1/carousel/spread/bannerImages.json")
        Observable<BaseResp<ArrayList<HomeBannerItem>>> fetchHomeBanner();//轮播图

        /**
         * The same paging and time-range fields as fetchPriceHistoryList, but form-encoded, and
         * the result comes wrapped in PrintHistoryPageModel.
         */
        @POST("v1/member/printLog/fetchLists.json")
        @FormUrlEncoded
        Observable<BaseResp<PrintHistoryPageModel>> fetchPrintHistoryList(@Field("startTime") String startTime, @Field("endTime") String endTime,
                                                                          @Field("pageNo") int pageNo, @Field("pageSize") int size);//首页-获取打印历史通用方法

    }
    /**
     * Cloud storage endpoints. There are folders, labels ("fileLabels") and other files
     * ("assets"), and most operations have a separate call for labels and for other files.
     */
    public interface Doc {
        /**
         * Lists the recycle bin for one fileType, optionally filtered by keyWords; a null keyWords
         * sends no filter.
         */
        @POST("v1/cloud/folders/directoryList.json")
        @FormUrlEncoded
        Observable<BaseResp<DocDirResp>> fetchRestoreList(@Field("fileType") int fileType,
                                                          @Field("keyWords") String keyWords);//获取回收站数据

        /**
         * The ids to restore go in the form field "json" as one string that the caller builds.
         */
        @POST("v1/cloud/assets/recoverFile.json")
        @FormUrlEncoded
        Observable<BaseResp<Object>> restoreDocData(@Field("fileType") int fileType,
                                                    @Field("json") String docIds
        );//恢复删除的云盘文件

        /**
         * Lists a folder's contents: fatherId picks the folder, type and sequence control the
         * listing, keyWords and keySize filter it, and pageNo and pageSize page through it. Null
         * strings are left out of the form body.
         */
        @POST("v1/cloud/folders/detailedLists.json")
        @FormUrlEncoded
        Observable<BaseResp<DocDirResp>> fetchDocCloudDir(@Field("fatherId") int fatherId,
                                                          @Field("type") int type,
                                                          @Field("sequence") int sequence,
                                                          @Field("keyWords") String keyWords,
                                                          @Field("keySize") String keySize,
                                                          @Field("pageNo") int pageNo, @Field("pageSize") int size);//获取云盘标签数据

        /**
         * Renames a folder by its int id; type is sent along with the new folderName.
         */
        @PUT("v1/cloud/folders/updateInfo.json")
        @FormUrlEncoded
        Observable<BaseResp<Object>> renameCloudDirectory(@Field("id") int dirId,
                                                          @Field("type") int type,
                                                          @Field("folderName") String newName
        );//重命名云盘文件夹

        /**
         * Renames a non-label file. fileType must match the kind of file the id refers to.
         */
        @PUT("v1/cloud/assets/updateFileInfo.json")
        @FormUrlEncoded
        Observable<BaseResp<Object>> renameCloudOtherFile(@Field("id") int fileId,
                                                          @Field("fileName") String newName,
                                                          @Field("fileType") int fileType
        );//重命名云盘其他文件

        /**
         * Every int and double field is always sent. cloudDbId and vipFunc are boxed Integers, so
         * a null leaves that field out of the form instead of sending a value.
         */
        @PUT("v1/cloud/fileLabels/updateInfo.json")
        @FormUrlEncoded
        Observable<BaseResp<DocCloudUpdateResp>> updateCloudDoc(@Field("type") int printMold,
                                                                @Field("id") String labelId,
                                                                @Field("name") String name,
                                                                @Field("fileDesc") String desc,
                                                                @Field("file") String srcPdfUrl,
                                                                @Field("img") String coverUrl,
                                                                @Field("width") int width,
                                                                @Field("height") int height,
                                                                @Field("fileSize") double size,
                                                                @Field("cloudDbId") Integer cloudDatabaseId, @Field("vipFunc") Integer funcType
        );//更新云盘标签

        /**
         * Hits the same endpoint as updateCloudDoc but sends only id and name, so the other label
         * fields are not included in this request.
         */
        @PUT("v1/cloud/fileLabels/updateInfo.json")
        @FormUrlEncoded
        Observable<BaseResp<Object>> renameCloudDoc(@Field("id") int docId,
                                                    @Field("name") String newName
        );//重命名云盘标签

        /**
         * Creates a folder under fatherId and returns the new folder as a DocCloudModel.
         */
        @POST("v1/cloud/folders/addFolder.json")
        @FormUrlEncoded
        Observable<BaseResp<DocCloudModel>> createCloudDirectory(@Field("fatherId") int fatherId,
                                                                 @Field("type") int type,
                                                                 @Field("folderName") String newName

        );//创建云盘文件夹

        /**
         * Registers a file that has already been uploaded, by its path, storage key, URL,
         * extension, size and hash. event is nullable and left out when null.
         */
        @POST("v1/cloud/assets/addSingleFile.json")
        @FormUrlEncoded
        Observable<BaseResp<DocUploadResp>> createCloudFile(@Field("fileName") String fileName,
                                                            @Field("filePath") String fileUrl,
                                                            @Field("ossFilePath") String keyUrl,
                                                            @Field("ossFileUrl") String fileOSSUrl,
                                                            @Field("ext") String fileType,
                                                            @Field("size") double fileSize,
                                                            @Field("folderId") int folderId,
                                                            @Field("type") int type,
                                                            @Field("fileType") int fileSuffixType,
                                                            @Field("hashValue") String hashValue,
                                                            @Field("event") Integer event
        );//创建云盘其他文件

        /**
         * Creates a label record pointing at an uploaded file and cover image. The nullable String
         * and Integer fields (cloudDbId, event, keyword, the docTemplate pair, vipFunc) are left
         * out when null.
         */
        @FormUrlEncoded
        @POST("v1/cloud/fileLabels/addSingle.json")
        Observable<BaseResp<DocLabelUploadResp>> createCloudDoc(@Field("name") String labelName,
                                                                @Field("fileDesc") String description,
                                                                @Field("file") String fileUrl,
                                                                @Field("img") String coverUrl,
                                                                @Field("width") int width,
                                                                @Field("height") int height,
                                                                @Field("fileSize") double fileSize,
                                                                @Field("folderId") int folderId,
                                                                @Field("type") int type,
                                                                @Field("cloudDbId") String cloudDBId,
                                                                @Field("event") Integer printSourceIndex,
                                                                @Field("keyword") String keyWord,
                                                                @Field("docTemplateId") String docTemplateId,
                                                                @Field("docTemplateType") String docTemplateType,
                                                                @Field("vipFunc") Integer vipFunc
        );//新增云盘标签

        /**
         * The items to delete go as one string in "json". Because of Response<Void>, a failed
         * delete shows up only in the status code, not as an error in the stream.
         */
        @FormUrlEncoded
        @POST("v1/cloud/fileLabels/remove.json")
        Observable<Response<Void>> deleteCloudDocFiles(@Field("json") String items,
                                                       @Field("type") int type);//云盘标签删除


        /**
         * The same as label deletion, with an extra fileType field that selects the kind of file.
         */
        @FormUrlEncoded
        @POST("v1/cloud/assets/removeFile.json")
        Observable<Response<Void>> deleteCloudOtherFiles(@Field("json") String items,
                                                         @Field("fileType") int fileType,
                                                         @Field("type") int type);//云盘其他文件删除


        /**
         * This and fetchCloudExcelInfo post to the same selectInfo endpoint. Only the declared
         * result differs: here it is parsed into DocCloudModel, while the next call uses Object,
         * so Gson builds plain maps and lists from it.
         */
        @FormUrlEncoded
        @POST("v1/cloud/folders/selectInfo.json")
        Observable<BaseResp<DocCloudModel>> fetchCloudDocInfo(@Field("id") int labelId,
                                                              @Field("fileType") int type);//-7-云盘-标签-获取标签详情

        @FormUrlEncoded
        @POST("v1/cloud/folders/selectInfo.json")
        Observable<BaseResp<Object>> fetchCloudExcelInfo(@Field("id") int labelId,
                                                         @Field("fileType") int type);//-7-云盘-标签-获取其他文件详情

        /**
         * Moves files to targetDir using PUT. Copying the same items uses POST on copyFile.
         */
        @FormUrlEncoded
        @PUT("v1/cloud/assets/moveFile.json")
        Observable<BaseResp<Object>> clipCloudOtherFiles(@Field("fileType") int fileType, @Field("folderId") int targetDir, @Field("json") String items);//云盘内-剪切item

        /**
         * The label version of the move; it has no fileType field.
         */
        @FormUrlEncoded
        @PUT("v1/cloud/fileLabels/move.json")
        Observable<BaseResp<Object>> clipCloudDocFiles(@Field("folderId") int targetDir, @Field("json") String items);

        /**
         * Copies files into targetDir; the ids go in "json" just as for a move.
         */
        @FormUrlEncoded
        @POST("v1/cloud/assets/copyFile.json")
        Observable<BaseResp<Object>>  copyCloudOtherFiles(@Field("fileType") int fileType, @Field("folderId") int targetDir, @Field("json") String items);//云盘内-复制item

        @FormUrlEncoded
        @POST("v1/cloud/fileLabels/copy.json")
        Observable<BaseResp<Object>> copyCloudDocFiles(@Field("folderId") int targetDir, @Field("json") String items);

        /**
         * Sends print statistics as query parameters. Most values are sent as strings, while type
         * and labelType are ints and so are always sent. The body is thrown away, as in
         * analysisDAU.
         */
        @GET("v1/tracking/print/behaviorCounts.json")
        Observable<Response<Void>> analysisPrint(@Query("cloud_id") String labelId, @Query("print_model") String mode,
                                                 @Query("print_size") String pageSize,
                                                 @Query("print_count") String count,
                                                 @Query("rfid_txt") String labelType,
                                                 @Query("type") int type,
                                                 @Query("labelType") int cloudDBType,
                                                 @Query("labelId") String cloudDbId);
    }

    /**
     * Reads the font and icon catalogues, and streams the upgrade package.
     */
    public interface Download {
        @GET("v1/system/fonts/vipFontCollection.json")
        Observable<BaseResp<ArrayList<CloudFontResp.Folder>>> fetchCloudFontFolder();//-0-云盘-字体-获取全部分类

        /**
         * fetchCloudIcon is overloaded for the same endpoint. The int version sends iconType, and
         * the String version sends only name. The argument type chosen at compile time decides
         * which field is sent.
         */
        @POST("v1/system/icons/vip/iconCollection.json")
        @FormUrlEncoded
        Observable<BaseResp<ArrayList<CloudIconResp.Icon>>> fetchCloudIcon(@Field("iconType") int dirType);//-0-云盘-icon-获取图标库云文件

        @POST("v1/system/icons/vip/iconCollection.json")
        @FormUrlEncoded
        Observable<BaseResp<ArrayList<CloudIconResp.Icon>>> fetchCloudIcon(@Field("name") String name);//-0-云盘-icon-获取图标库云文件

        @GET("v1/system/iconCategories/latestVip.json")
        Observable<BaseResp<ArrayList<CloudIconResp.Folder>>> fetchCloudIconFolder();//-0-云盘-icon-获取所有图标库分类

        @GET
        @Streaming
        Observable<ResponseBody> downloadUpgrade(@Url String filePath);//下载更新包
    }

    public interface Vip {
    }

    /**
     * Upload endpoints. The caller builds each RequestBody, for example as a multipart body, and
     * it is sent exactly as built.
     */
    public interface Upload {
        /**
         * The int fileType is sent as a request header, separate from the files in the body.
         */
        @POST("v1/upload/cloud/file.json")
        Observable<BaseResp<ArrayList<UploadFileModel>>> uploadCloudFile(@Header("fileType") int headerType, @Body RequestBody files);

        @POST("v1/upload/ocr/imageForText.json")
        Observable<BaseResp<String>> uploadOCRFile(@Body RequestBody files);

        @POST("v1/upload/image/single.json")
        Observable<BaseResp<Object>> uploadAvatar(@Body RequestBody file);

        @POST("v1/upload/feedback/images.json")
        Observable<BaseResp<ArrayList<FeedBackUploadModel>>> uploadFeedbackPhoto(@Body RequestBody files);

        @POST("v1/upload/local/images.json")
        Observable<BaseResp<UploadPhotoModel>> uploadPhoto(@Body RequestBody files);

        @POST("v1/upload/file/single.json")
        Observable<BaseResp<UploadDocModel>> upLoadCloudDoc(@Body RequestBody file);

        /**
         * Posts an image to the recognition endpoint and parses the result into OCREditModel;
         * uploadOCRFile posts to a different path and gets a String back.
         */
        @POST("v1/upload/ocr/imageForTextRecognition.json")
        Observable<BaseResp<OCREditModel>> parseOcrInfo(@Body RequestBody file);

        /**
         * Records a recently used icon. All five values are form fields, and the three ints are
         * always included.
         */
        @POST("v1/system/icons/addSingleIcon.json")
        @FormUrlEncoded
        Observable<BaseResp<Object>> recordIconRecent(@Field("iconType") int iconType,
                                                      @Field("name") String title,
                                                      @Field("iconPath") String listImg,
                                                      @Field("type") int dirType,
                                                      @Field("limits") int limit
        );//记录图标库最近使用
    }
}
