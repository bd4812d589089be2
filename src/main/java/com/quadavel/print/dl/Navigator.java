/*
 * Opens the app's screens through static helper methods grouped into nested classes by feature.
 * There are no instances and no shared state. Most helpers either build an explicit Intent with
 * typed extras and start it immediately, or build the Intent and register a StartActivityForResult
 * launcher on the calling activity or fragment. The second kind returns both in a LauncherWrapper,
 * so the caller launches later and gets the outcome in its callback. The Input group uses request
 * codes instead. The string extra keys written here must match what each receiving screen reads,
 * so renaming a key means changing both sides.
 */
package com.quadavel.print.dl;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.hjq.toast.ToastUtils;
import com.quadavel.print.dl.article.pojo.ArtEditSet;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.print.dl.base.BaseFragment;
import com.quadavel.print.dl.funcArt.ArtEditAct;
import com.quadavel.print.dl.funcArt.ArtExcelBindAct;
import com.quadavel.print.dl.funcArt.ArtExcelConvertAct;
import com.quadavel.print.dl.funcArt.ArtInputAct;
import com.quadavel.print.dl.funcArt.ArtPrintAct;
import com.quadavel.print.dl.funcArt.ArtSetAct;
import com.quadavel.print.dl.funcArt.pojo.ArtEditParam;
import com.quadavel.print.dl.funcDevice.DeviceDetailBluetoothAct;
import com.quadavel.print.dl.funcDevice.DeviceDetailWiFiAct;
import com.quadavel.print.dl.funcDevice.DeviceRecordAct;
import com.quadavel.print.dl.funcDevice.DeviceSearchBluetoothAct;
import com.quadavel.print.dl.funcDevice.DeviceSearchWIFIAct;
import com.quadavel.print.dl.funcDevice.DeviceSettingAct;
import com.quadavel.print.dl.funcDevice.SelectBrandAct;
import com.quadavel.print.dl.funcDevice.SelectPrintInsAct;
import com.quadavel.print.dl.funcDevice.SelectTestModelAct;
import com.quadavel.print.dl.funcDoc.DocFolderDocAct;
import com.quadavel.print.dl.funcDoc.DocFolderExcelAct;
import com.quadavel.print.dl.funcDoc.DocFolderImageAct;
import com.quadavel.print.dl.funcDoc.DocFolderPDFAct;
import com.quadavel.print.dl.funcDoc.DocRestoreAct;
import com.quadavel.print.dl.funcExcel.ExcelPrintAct;
import com.quadavel.print.dl.funcExcel.ExcelPrintDocAct;
import com.quadavel.print.dl.funcExcel.ExcelPrintImportAct;
import com.quadavel.print.dl.funcExcel.ExcelSelectPrintContentAct;
import com.quadavel.print.dl.funcExcel.ExcelSelectPrintContentEditAct;
import com.quadavel.print.dl.funcExcel.ExcelSelectPrintContentVariableSetAct;
import com.quadavel.print.dl.funcInflate.FillEditPrintAct;
import com.quadavel.print.dl.funcInflate.InflateEditAct;
import com.quadavel.print.dl.funcInflate.InflateScanAct;
import com.quadavel.print.dl.funcLogin.PwdLoginAct;
import com.quadavel.print.dl.funcLogin.PwdResetAct;
import com.quadavel.print.dl.funcLogin.SmsLoginAct;
import com.quadavel.print.dl.funcLogin.TapLoginAct;
import com.quadavel.print.dl.funcLogin.ThirdBindAct;
import com.quadavel.print.dl.funcMain.AboutAct;
import com.quadavel.print.dl.funcMain.DocCreateAct;
import com.quadavel.print.dl.funcMain.history.PrintHistoryAct;
import com.quadavel.print.dl.funcMain.scan.PrintScanAct;
import com.quadavel.print.dl.funcMain.variable.ManageVariableAct;
import com.quadavel.print.dl.funcMain.variable.VariableFillAct;
import com.quadavel.print.dl.funcPdf.PdfCustomSizeAct;
import com.quadavel.print.dl.funcPdf.PdfParamAct;
import com.quadavel.print.dl.funcPdf.PdfParseAct;
import com.quadavel.print.dl.funcPdf.PdfPrintAct;
import com.quadavel.print.dl.funcPhoto.PhotoCustomSizeAct;
import com.quadavel.print.dl.funcPhoto.PhotoManageAct;
import com.quadavel.print.dl.funcPhoto.PhotoParamAct;
import com.quadavel.print.dl.funcPhoto.PhotoParseAct;
import com.quadavel.print.dl.funcPhoto.PhotoPrintAct;
import com.quadavel.print.dl.funcPrice.PriceEditAct;
import com.quadavel.print.dl.funcPrice.PriceHistoryAct;
import com.quadavel.print.dl.funcQuick.QuickSelectAct;
import com.quadavel.print.dl.funcUser.AccountDestroyAct;
import com.quadavel.print.dl.funcUser.AccountRebindAct;
import com.quadavel.print.dl.funcUser.FeedBackAct;
import com.quadavel.print.dl.funcUser.PwdModifyAct;
import com.quadavel.print.dl.funcUser.UserCenterAct;
import com.quadavel.print.dl.launch.GuideAct;
import com.quadavel.print.dl.launch.UpgradeAct;
import com.quadavel.print.dl.pojo.DocCloudModel;
import com.quadavel.print.dl.pojo.UpgradeModel;
import com.quadavel.print.dl.web.JsBridge;
import com.quadavel.print.dl.web.WebFullAct;
import com.quadavel.print.dl.web.WebNormalAct;
import com.quadavel.universal.connector.HCEnum;
import com.quadavel.universal.util.AppUtil;
import com.quadavel.universal.util.L;

import java.util.ArrayList;

/**
 * describe: 路由
 */
public final class Navigator {

    /**
     * Launch-time screens: the guide and the upgrade prompt. The upgrade prompt opens only when
     * the offered version string differs from the installed one.
     */
    public static final class Guide {

        public static void toGuideAct(Context context) {
            context.startActivity(new Intent(context, GuideAct.class));
        }

        /**
         * The search flag marks a check the user asked for. It decides whether the two no-update
         * outcomes show a toast, and it is forwarded to UpgradeAct as EXTRA_MODE. A null model and
         * a model whose isEnable() returns false both take the else branch, so they behave
         * identically.
         */
        public static void toUpgradeAct(Context context, UpgradeModel model, boolean search) {
            if (model != null && model.isEnable()) {
                String newVersion = model.getVersion();
                // The installed version is read from the application instance, not from the given
                // context. currVersion is the receiver of equals below, so it must not be null,
                // while a null newVersion simply counts as different.
                String currVersion = AppUtil.getVersionName(App.getInstance());
                // This is plain string equality, not a version ordering. Installed "1.2.0" against
                // offered "1.2.0" returns here. Installed "1.2.0" against "1.2.1" opens
                // UpgradeAct, and so does installed "1.2.1" against an offered "1.2.0".
                if (currVersion.equals(newVersion)) {
                    if (search) {
                        // The toast says the app is already on the latest version and needs no
                        // update; automatic checks return silently.
                        ToastUtils.show("已是最新版本,无需更新");
                    }
                    return;
                }
                // The whole model travels as EXTRA_DATA next to the search flag, so the upgrade
                // screen receives both the offered release and whether the user asked for the
                // check.
                context.startActivity(new Intent(context, UpgradeAct.class)
                        .putExtra("EXTRA_MODE", search)
                        .putExtra("EXTRA_DATA", model)
                );
            } else {
                if (search) {
                    // The toast says there is no update for now; it appears only for a
                    // user-requested check, matching the equal-version branch above.
                    ToastUtils.show("暂无更新");
                }
            }
        }
    }

    /**
     * Main-flow screens started directly with startActivity; none of these helpers registers a
     * launcher or returns anything to the caller.
     */
    public static final class Main {

        public static void toMainAct(Context context) {
            context.startActivity(new Intent(context, MainAct.class));
        }

        public static void toExcelPrintDocAct(Context context) {
            context.startActivity(new Intent(context, ExcelPrintDocAct.class));
        }

        public static void toExcelPrintImportAct(Context context) {
            context.startActivity(new Intent(context, ExcelPrintImportAct.class));
        }

        public static void toExcelSelectPrintContentAct(Context context) {
            context.startActivity(new Intent(context, ExcelSelectPrintContentAct.class));
        }

        /**
         * Starts ExcelPrintAct with no way to get its result back. Excel.toExcelPrintAct opens the
         * same screen through a registered launcher when the caller needs the outcome.
         */
        public static void toExcelPrintAct(Context context) {
            context.startActivity(new Intent(context, ExcelPrintAct.class));
        }

        /**
         * The list goes in through the generic putExtra overload, while toPhotoParseAct uses
         * putParcelableArrayListExtra. Each receiver has to read "EXTRA_DATA_LIST" with the getter
         * that matches how it was written.
         */
        public static void toQuickPrintAct(Context context, ArrayList<DocCloudModel> list) {
            context.startActivity(new Intent(context, QuickSelectAct.class).putExtra("EXTRA_DATA_LIST", list));
        }


        public static void toPrintHistoryAct(Context context) {
            context.startActivity(new Intent(context, PrintHistoryAct.class));
        }

        /**
         * A single DocCloudModel goes under EXTRA_DATA, unlike the list-based photo and
         * quick-print entries, which use EXTRA_DATA_LIST.
         */
        public static void toPdfParseAct(Context context, DocCloudModel model) {
            context.startActivity(new Intent(context, PdfParseAct.class).putExtra("EXTRA_DATA", model));
        }

        /**
         * Opens PhotoParseAct with the list under "EXTRA_DATA_LIST".
         */
        public static void toPhotoParseAct(Context context, ArrayList<DocCloudModel> list) {
            // putParcelableArrayListExtra only accepts an ArrayList of Parcelable elements, so
            // this line compiles only while DocCloudModel stays Parcelable.
            context.startActivity(new Intent(context, PhotoParseAct.class).putParcelableArrayListExtra("EXTRA_DATA_LIST", list));
        }
    }

    /**
     * The tap, SMS and password login screens each receive the same three boolean extras:
     * LOGIN_FORCE, LOGIN_CAN_BACK and LOGIN_PROTOCOL_AGREE. Each comes in two forms: a Context
     * overload that starts the screen at once, and a BaseActivity overload that registers a result
     * launcher. Password reset and third-party binding take their own extras instead.
     */
    public static final class Login {

        /**
         * This fire-and-forget form gives the caller no login outcome; use the callback overload
         * when the caller must react to the result.
         */
        public static void toTapLoginAct(Context context, boolean isForce, boolean canBack, boolean protocolAgree) {
            context.startActivity(new Intent(context, TapLoginAct.class)
                    .putExtra("LOGIN_FORCE", isForce)
                    .putExtra("LOGIN_CAN_BACK", canBack)
                    .putExtra("LOGIN_PROTOCOL_AGREE", protocolAgree)
            );
        }

        public static void toSmsLoginAct(Context context, boolean isForce, boolean canBack, boolean protocolAgree) {
            context.startActivity(new Intent(context, SmsLoginAct.class)
                    .putExtra("LOGIN_FORCE", isForce)
                    .putExtra("LOGIN_CAN_BACK", canBack)
                    .putExtra("LOGIN_PROTOCOL_AGREE", protocolAgree)
            );
        }

        public static void toPwdLoginAct(Context context, boolean isForce, boolean canBack, boolean protocolAgree) {
            context.startActivity(new Intent(context, PwdLoginAct.class)
                    .putExtra("LOGIN_FORCE", isForce)
                    .putExtra("LOGIN_CAN_BACK", canBack)
                    .putExtra("LOGIN_PROTOCOL_AGREE", protocolAgree)
            );
        }

        /**
         * Java selects this overload over the Context one only because a callback is passed.
         * AndroidX allows registerForActivityResult only before the activity reaches STARTED, so
         * call this from creation code and launch the returned wrapper later. Each call registers
         * another launcher on the activity, so call it once per screen and keep the wrapper.
         */
        public static LauncherWrapper toTapLoginAct(BaseActivity context, boolean isForce, boolean canBack, boolean protocolAgree,
                                                    ActivityResultCallback<ActivityResult> callback) {
            return new LauncherWrapper(
                    new Intent(context, TapLoginAct.class)
                            .putExtra("LOGIN_FORCE", isForce)
                            .putExtra("LOGIN_CAN_BACK", canBack)
                            .putExtra("LOGIN_PROTOCOL_AGREE", protocolAgree),
                    context.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback)
            );
        }

        /**
         * The same registration rule and extras as the tap-login launcher apply; only the target
         * screen is different.
         */
        public static LauncherWrapper toSmsLoginAct(BaseActivity context, boolean isForce, boolean canBack, boolean protocolAgree,
                                                    ActivityResultCallback<ActivityResult> callback) {
            return new LauncherWrapper(
                    new Intent(context, SmsLoginAct.class)
                            .putExtra("LOGIN_FORCE", isForce)
                            .putExtra("LOGIN_CAN_BACK", canBack)
                            .putExtra("LOGIN_PROTOCOL_AGREE", protocolAgree),
                    context.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback)
            );
        }

        /**
         * The password-login launcher follows the same pattern: register during creation, keep the
         * wrapper, and launch its input when login is needed.
         */
        public static LauncherWrapper toPwdLoginAct(BaseActivity context, boolean isForce, boolean canBack, boolean protocolAgree,
                                                    ActivityResultCallback<ActivityResult> callback) {
            return new LauncherWrapper(
                    new Intent(context, PwdLoginAct.class)
                            .putExtra("LOGIN_FORCE", isForce)
                            .putExtra("LOGIN_CAN_BACK", canBack)
                            .putExtra("LOGIN_PROTOCOL_AGREE", protocolAgree),
                    context.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback)
            );
        }

        /**
         * The phone string goes under the generic EXTRA_DATA key. A null phone is stored as a null
         * extra rather than being left out.
         */
        public static void toPwdResetAct(Context context, String phone) {
            context.startActivity(new Intent(context, PwdResetAct.class).putExtra("EXTRA_DATA", phone));
        }

        /**
         * This screen gets none of the LOGIN_* flags, only the code string under
         * EXTRA_WECHAT_CODE. Its outcome comes back through the callback registered here.
         */
        public static LauncherWrapper toThirdBindAct(BaseActivity context, String wechatCode,
                                                     ActivityResultCallback<ActivityResult> callback) {
            return new LauncherWrapper(
                    new Intent(context, ThirdBindAct.class).putExtra("EXTRA_WECHAT_CODE", wechatCode),
                    context.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback)
            );
        }

    }

    /**
     * Account screens opened directly, with no extras and no result.
     */
    public static final class User {
        public static void toUserCenterAct(Context context) {
            context.startActivity(new Intent(context, UserCenterAct.class));
        }

        public static void toAccountRebindAct(Context context) {
            context.startActivity(new Intent(context, AccountRebindAct.class));
        }

        public static void toAccountDestroyAct(Context context) {
            context.startActivity(new Intent(context, AccountDestroyAct.class));
        }

        public static void toPwdModifyAct(Context context) {
            context.startActivity(new Intent(context, PwdModifyAct.class));
        }

        public static void toAboutAct(Context context) {
            context.startActivity(new Intent(context, AboutAct.class));
        }

        public static void toFeedBackAct(Context context) {
            context.startActivity(new Intent(context, FeedBackAct.class));
        }
    }

    /**
     * Local document pickers. Each picker has launcher forms for both activity and fragment hosts,
     * and the result returns to whichever host registered it.
     */
    public static final class Doc {
        /**
         * Maps a numeric document type to a picker: 1 is Doc, 2 is Excel, 3 is image and 4 is PDF.
         * Any other value returns null without registering anything, so callers must check for
         * null before launching. For example, type 4 registers on the activity and returns a
         * wrapper holding an Intent for DocFolderPDFAct.
         */
        public static LauncherWrapper toDocFolderAct(BaseActivity context, int type,
                                                     ActivityResultCallback<ActivityResult> callback) {
            switch (type) {
                case 3: {
                    return toDocFolderImageAct(context, callback);
                }

                case 4: {
                    return toDocFolderPDFAct(context, callback);
                }

                case 2: {
                    return toDocFolderExcelAct(context, callback);
                }

                case 1: {
                    return toDocFolderDocAct(context, callback);
                }
            }
            return null;
        }


        /**
         * This fragment version uses the same type mapping and returns null for unknown types. The
         * chosen helper registers on the fragment, so the result reaches the fragment's callback,
         * not the host activity's.
         */
        public static LauncherWrapper toDocFolderAct(BaseFragment context, int type,
                                                     ActivityResultCallback<ActivityResult> callback) {
            switch (type) {
                case 3: {
                    return toDocFolderImageAct(context, callback);
                }

                case 4: {
                    return toDocFolderPDFAct(context, callback);
                }

                case 2: {
                    return toDocFolderExcelAct(context, callback);
                }

                case 1: {
                    return toDocFolderDocAct(context, callback);
                }
            }
            return null;
        }

        /**
         * 本地Doc文件
         */
        public static void toDocFolderDocAct(Context context, int mode) {
            // Only this direct-start variant sends EXTRA_MODE. The launcher variants start
            // DocFolderDocAct with no mode extra, so the screen gets whatever default it uses for
            // a missing key.
            context.startActivity(new Intent(context, DocFolderDocAct.class).putExtra("EXTRA_MODE", mode));
        }

        public static LauncherWrapper toDocFolderDocAct(BaseFragment context,
                                                        ActivityResultCallback<ActivityResult> callback) {
            // The Intent is built from getContext() at call time, so the fragment must already be
            // attached. AndroidX also rejects registration once the fragment has moved past
            // creation, so onCreate is a point that satisfies both.
            return new LauncherWrapper(
                    new Intent(context.getContext(), DocFolderDocAct.class),
                    context.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback)
            );
        }

        public static LauncherWrapper toDocFolderDocAct(BaseActivity context,
                                                        ActivityResultCallback<ActivityResult> callback) {
            // With an activity host, the activity itself supplies the Intent's context, so the
            // only timing rule is registering before the activity starts.
            return new LauncherWrapper(
                    new Intent(context, DocFolderDocAct.class),
                    context.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback)
            );
        }

        /**
         * 本地Excel文件
         */
        public static void toDocFolderExcelAct(Context context) {
            // Direct start with no extras and no result; use a launcher form below when the caller
            // needs the picked Excel file back.
            context.startActivity(new Intent(context, DocFolderExcelAct.class));
        }

        public static LauncherWrapper toDocFolderExcelAct(BaseFragment context,
                                                          ActivityResultCallback<ActivityResult> callback) {
            // This fragment launcher has the same attachment and timing needs as the Doc fragment
            // launcher.
            return new LauncherWrapper(
                    new Intent(context.getContext(), DocFolderExcelAct.class),
                    context.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback)
            );
        }

        public static LauncherWrapper toDocFolderExcelAct(BaseActivity context,
                                                          ActivityResultCallback<ActivityResult> callback) {
            // Registers on the activity; the picker's ActivityResult goes to the given callback.
            return new LauncherWrapper(
                    new Intent(context, DocFolderExcelAct.class),
                    context.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback)
            );
        }

        /**
         * 本地PDF文件
         */
        public static void toDocFolderPDFAct(Context context) {
            // Direct start of the PDF picker; nothing comes back to the caller.
            context.startActivity(new Intent(context, DocFolderPDFAct.class));
        }

        public static LauncherWrapper toDocFolderPDFAct(BaseFragment context,
                                                        ActivityResultCallback<ActivityResult> callback) {
            // The fragment must be attached for getContext() and still within creation for
            // registration.
            return new LauncherWrapper(
                    new Intent(context.getContext(), DocFolderPDFAct.class),
                    context.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback)
            );
        }

        public static LauncherWrapper toDocFolderPDFAct(BaseActivity context,
                                                        ActivityResultCallback<ActivityResult> callback) {
            return new LauncherWrapper(
                    new Intent(context, DocFolderPDFAct.class),
                    context.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback)
            );
        }

        /**
         * 本地Image文件
         */
        public static void toDocFolderImageAct(Context context) {
            // Direct start of the image picker; nothing comes back to the caller.
            context.startActivity(new Intent(context, DocFolderImageAct.class));
        }

        public static LauncherWrapper toDocFolderImageAct(BaseFragment context,
                                                          ActivityResultCallback<ActivityResult> callback) {
            return new LauncherWrapper(
                    new Intent(context.getContext(), DocFolderImageAct.class),
                    context.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback)
            );
        }

        public static LauncherWrapper toDocFolderImageAct(BaseActivity context,
                                                          ActivityResultCallback<ActivityResult> callback) {
            return new LauncherWrapper(
                    new Intent(context, DocFolderImageAct.class),
                    context.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback)
            );
        }

        /**
         * 最近删除Doc文件
         */
        public static LauncherWrapper toDocRestoreAct(BaseFragment context,
                                                      ActivityResultCallback<ActivityResult> callback) {
            // The restore screen has only a fragment form. It registers on the fragment and needs
            // the fragment attached for getContext(), like the other fragment launchers.
            return new LauncherWrapper(
                    new Intent(context.getContext(), DocRestoreAct.class),
                    context.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback)
            );
        }
    }

    /**
     * The price editor takes its document from one of two sources, kept under separate keys. A
     * DocCloudModel goes under EXTRA_DATA and a JsBridge.Doc under EXTRA_DATA2. Both overloads put
     * the edit type in EXTRA_MODE.
     */
    public static final class Price {
        public static void toPriceEditAct(Context context, int type, DocCloudModel model) {
            context.startActivity(new Intent(context, PriceEditAct.class)
                    .putExtra("EXTRA_MODE", type)
                    .putExtra("EXTRA_DATA", model));
        }

        /**
         * An Intent from this overload carries no EXTRA_DATA at all, so the editor must look under
         * EXTRA_DATA2 to find the web-side document.
         */
        public static void toPriceEditAct(Context context, int type, JsBridge.Doc doc) {
            context.startActivity(new Intent(context, PriceEditAct.class)
                    .putExtra("EXTRA_MODE", type)
                    .putExtra("EXTRA_DATA2", doc));
        }

        /**
         * The price history opens directly with no extras.
         */
        public static void toPriceHistoryAct(Context context) {
            context.startActivity(new Intent(context, PriceHistoryAct.class));
        }
    }

    /**
     * Art editing screens. The three editor entries share the EDIT.EXTRA_DATA key for different
     * payload types, and EDIT.EXTRA_SCENE is what tells them apart.
     */
    public static final class Art {
        public static void toPrintAct(Context context) {
            context.startActivity(new Intent(context, ArtPrintAct.class));
        }

        public static void toDocCreateAct(Context context) {
            context.startActivity(new Intent(context, DocCreateAct.class));
        }

        /**
         * Scene 0 pairs EDIT.EXTRA_DATA with an ArtEditSet. Scene 1 pairs it with a DocCloudModel
         * plus EDIT.EXTRA_EXCEL_INFO, and scene 3 pairs it with a JsBridge.Doc. A change to one
         * scene number must match what ArtEditAct expects for that payload.
         */
        public static void toEditAct(Context context, ArtEditSet set) {
            context.startActivity(new Intent(context, ArtEditAct.class)
                    .putExtra("EDIT.EXTRA_SCENE", 0)
                    .putExtra("EDIT.EXTRA_DATA", set)
            );
        }

        /**
         * Scene 1 is the only entry that adds the excel info extra. A null excel argument still
         * writes the key, with a null value.
         */
        public static void toEditAct(Context context, DocCloudModel model, ArtEditParam.ExtraExcel excel) {
            context.startActivity(new Intent(context, ArtEditAct.class)
                    .putExtra("EDIT.EXTRA_SCENE", 1)
                    .putExtra("EDIT.EXTRA_EXCEL_INFO", excel)
                    .putExtra("EDIT.EXTRA_DATA", model)
            );
        }


        /**
         * This entry uses scene 3. No overload in this class sends scene 2.
         */
        public static void toEditAct(Context context, JsBridge.Doc doc) {
            context.startActivity(new Intent(context, ArtEditAct.class)
                    .putExtra("EDIT.EXTRA_SCENE", 3)
                    .putExtra("EDIT.EXTRA_DATA", doc));
        }

        /**
         * Hands the current ArtEditSet to the settings screen under the same EDIT.EXTRA_DATA key
         * the editor uses. The settings screen's result then returns through the registered
         * callback.
         */
        public static LauncherWrapper toSetAct(BaseActivity context, ArtEditSet set,
                                               ActivityResultCallback<ActivityResult> callback) {
            return new LauncherWrapper(
                    new Intent(context, ArtSetAct.class).putExtra("EDIT.EXTRA_DATA", set),
                    context.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback)
            );
        }

        /**
         * The excel extra goes under EDIT.EXTRA_DATA here, not under EDIT.EXTRA_EXCEL_INFO as in
         * the scene 1 editor entry.
         */
        public static LauncherWrapper toExcelConvertAct(BaseActivity context, ArtEditParam.ExtraExcel extra,
                                                        ActivityResultCallback<ActivityResult> callback) {
            return new LauncherWrapper(
                    new Intent(context, ArtExcelConvertAct.class).putExtra("EDIT.EXTRA_DATA", extra),
                    context.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback)
            );
        }

        /**
         * Opens the excel binding screen with no extras; its outcome reaches the callback.
         */
        public static LauncherWrapper toExcelBindAct(BaseActivity context,
                                                     ActivityResultCallback<ActivityResult> callback) {
            return new LauncherWrapper(
                    new Intent(context, ArtExcelBindAct.class),
                    context.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback)
            );
        }
    }

    /**
     * Web view and crop entry points. The launcher forms here come without a prepared Intent.
     */
    public static final class Widget {
        /**
         * isLocal picks the screen. True opens WebNormalAct with the title under EXTRA_TITLE.
         * False opens WebFullAct, and the title is dropped. In both cases the shared query
         * parameters are appended to the URL first.
         */
        public static void toWebAct(Context context, boolean isLocal, String title, String url) {
            // The manufacturer, model and product strings are lower-cased only for the debug log
            // below; none of them goes into either Intent.
            String manufacturer = TextUtils.isEmpty(Build.MANUFACTURER) ? "" : Build.MANUFACTURER.toLowerCase();
            String model = TextUtils.isEmpty(Build.MODEL) ? "" : Build.MODEL.toLowerCase();
            String productId = TextUtils.isEmpty(Build.VERSION.SDK) ? "" : Build.PRODUCT.toLowerCase();
            L.d("m = " + manufacturer + " , mo = " + model + ",product = " + productId);
            // The parameter text returned by JsBridge.combineQueryParams is appended to the end of
            // url by plain concatenation, with no separator handling here. A null url would turn
            // into the text "null" followed by the parameters.
            url = url + JsBridge.combineQueryParams(true, true);
            L.d("toWebAct url = " + url);
            if (isLocal) {
                context.startActivity(new Intent(context, WebNormalAct.class)
                        .putExtra("EXTRA_TITLE", title)
                        .putExtra("EXTRA_DATA", url)
                );
            } else {
                context.startActivity(new Intent(context, WebFullAct.class)
                        .putExtra("EXTRA_DATA", url)
                );
            }
        }

        /**
         * Registers a result callback but leaves input null, so no target screen is chosen here.
         * The caller supplies its own Intent when it calls launcher.launch.
         */
        public static LauncherWrapper toWebAct(BaseActivity context,
                                               ActivityResultCallback<ActivityResult> callback) {
            return new LauncherWrapper(
                    null,
                    context.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback)
            );
        }

        /**
         * Like the web launcher, this leaves input null. The callback receives the result of
         * whatever Intent the caller launches.
         */
        public static LauncherWrapper toCropAct(BaseActivity context,
                                                ActivityResultCallback<ActivityResult> callback) {
            return new LauncherWrapper(
                    null,
                    context.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback)
            );
        }
    }

    /**
     * Printer connection screens. Test-model and printer selection, Bluetooth and WiFi search, and
     * device detail register result launchers. Brand selection, device records and device settings
     * start directly.
     */
    public static final class Device {
        public static LauncherWrapper toSelectTestModelAct(BaseActivity context,
                                                           ActivityResultCallback<ActivityResult> callback) {
            return new LauncherWrapper(
                    new Intent(context, SelectTestModelAct.class),
                    context.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback)
            );
        }

        public static LauncherWrapper toSelectPrintInsAct(BaseActivity context,
                                                          ActivityResultCallback<ActivityResult> callback) {
            return new LauncherWrapper(
                    new Intent(context, SelectPrintInsAct.class),
                    context.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback)
            );
        }

        public static LauncherWrapper toSearchBluetoothAct(BaseActivity context,
                                                           ActivityResultCallback<ActivityResult> callback) {
            return new LauncherWrapper(
                    new Intent(context, DeviceSearchBluetoothAct.class),
                    context.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback)
            );
        }

        public static LauncherWrapper toSearchWIFIAct(BaseActivity context,
                                                      ActivityResultCallback<ActivityResult> callback) {
            return new LauncherWrapper(
                    new Intent(context, DeviceSearchWIFIAct.class),
                    context.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback)
            );
        }

        public static void toSelectBrandAct(Context context) {
            context.startActivity(new Intent(context, SelectBrandAct.class));
        }

        /**
         * The exit flag travels as the EV_EXIT boolean extra.
         */
        public static void toDeviceRecordAct(Context context, boolean exit) {
            context.startActivity(new Intent(context, DeviceRecordAct.class)
                    .putExtra("EV_EXIT", exit)
            );
        }

        /**
         * Picks the detail screen from the connection port type: SPP and BLE share the Bluetooth
         * screen, and WiFi has its own. The type must be one of these three constants, since any
         * other value leaves target null before the Intent is built.
         */
        public static LauncherWrapper toDeviceDetailAct(BaseActivity context, int type,
                                                        ActivityResultCallback<ActivityResult> callback) {
            Class<?> target = null;
            // The case labels compile only because HCEnum's port values are compile-time int
            // constants. SPP and BLE are grouped labels that reach the same assignment.
            switch (type) {
                // Bluetooth device types
                case HCEnum.PORT_SPP:
                case HCEnum.PORT_BLE: {
                    target = DeviceDetailBluetoothAct.class;
                    break;
                }

                // WiFi device type
                case HCEnum.PORT_WIFI: {
                    target = DeviceDetailWiFiAct.class;
                    break;
                }
            }
            // Registration happens whatever the type, so call this during creation even if the
            // port type is decided later.
            return new LauncherWrapper(
                    new Intent(context, target),
                    context.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback)
            );
        }

        /**
         * The device serial string goes under EXTRA_DATA.
         */
        public static void toDeviceSettingAct(Context context, String sn) {
            context.startActivity(new Intent(context, DeviceSettingAct.class).putExtra("EXTRA_DATA", sn));
        }
    }

    /**
     * Photo print flow screens. Each is opened through a registered launcher, so each step's
     * result returns to the calling activity.
     */
    public static final class Photo {
        public static LauncherWrapper toPhotoParamAct(BaseActivity context,
                                                      ActivityResultCallback<ActivityResult> callback) {
            return new LauncherWrapper(
                    new Intent(context, PhotoParamAct.class),
                    context.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback)
            );
        }

        public static LauncherWrapper toPhotoCustomSizeAct(BaseActivity context,
                                                           ActivityResultCallback<ActivityResult> callback) {
            return new LauncherWrapper(
                    new Intent(context, PhotoCustomSizeAct.class),
                    context.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback)
            );
        }

        public static LauncherWrapper toPhotoPrintAct(BaseActivity context,
                                                      ActivityResultCallback<ActivityResult> callback) {
            return new LauncherWrapper(
                    new Intent(context, PhotoPrintAct.class),
                    context.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback)
            );
        }

        /**
         * The list goes through putParcelableArrayListExtra, the same way as toPhotoParseAct, so
         * both photo screens receive EXTRA_DATA_LIST written identically.
         */
        public static LauncherWrapper toPhotoManageAct(BaseActivity context, ArrayList<DocCloudModel> list,
                                                       ActivityResultCallback<ActivityResult> callback) {
            return new LauncherWrapper(
                    new Intent(context, PhotoManageAct.class).putParcelableArrayListExtra("EXTRA_DATA_LIST", list),
                    context.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback)
            );
        }
    }

    /**
     * PDF print flow screens, all opened through launchers registered on the calling activity.
     */
    public static final class PDF {
        public static LauncherWrapper toPdfParamAct(BaseActivity context,
                                                    ActivityResultCallback<ActivityResult> callback) {
            return new LauncherWrapper(
                    new Intent(context, PdfParamAct.class),
                    context.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback)
            );
        }

        public static LauncherWrapper toPdfCustomSizeAct(BaseActivity context,
                                                         ActivityResultCallback<ActivityResult> callback) {
            return new LauncherWrapper(
                    new Intent(context, PdfCustomSizeAct.class),
                    context.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback)
            );
        }

        public static LauncherWrapper toPdfPrintAct(BaseActivity context,
                                                    ActivityResultCallback<ActivityResult> callback) {
            return new LauncherWrapper(
                    new Intent(context, PdfPrintAct.class),
                    context.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback)
            );
        }
    }

    /**
     * Excel print content screens chosen by type, each registered on the calling activity.
     */
    public static final class Excel {
        /**
         * Type 0 opens ExcelPrintAct, 1 opens the content edit screen and 2 opens the variable set
         * screen. Any other type returns null and registers nothing, so callers must check for
         * null before launching.
         */
        public static LauncherWrapper toSelectPrintContentAct(BaseActivity context, int type,
                                                              ActivityResultCallback<ActivityResult> callback) {
            switch (type) {
                case 0: {
                    return toExcelPrintAct(context, callback);
                }

                case 1: {
                    return toExcelSelectPrintContentEditAct(context, callback);
                }

                case 2: {
                    return toExcelSelectPrintContentVariableSetAct(context, callback);
                }
            }
            return null;
        }

        public static LauncherWrapper toExcelPrintAct(BaseActivity context,
                                                      ActivityResultCallback<ActivityResult> callback) {
            return new LauncherWrapper(
                    new Intent(context, ExcelPrintAct.class),
                    context.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback)
            );
        }

        public static LauncherWrapper toExcelSelectPrintContentEditAct(BaseActivity context,
                                                                       ActivityResultCallback<ActivityResult> callback) {
            return new LauncherWrapper(
                    new Intent(context, ExcelSelectPrintContentEditAct.class),
                    context.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback)
            );
        }

        public static LauncherWrapper toExcelSelectPrintContentVariableSetAct(BaseActivity context,
                                                                              ActivityResultCallback<ActivityResult> callback) {
            return new LauncherWrapper(
                    new Intent(context, ExcelSelectPrintContentVariableSetAct.class),
                    context.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback)
            );
        }
    }

    /**
     * Variable screens. Both methods put their int under EXTRA_MODE, even though the second one's
     * parameter is named type.
     */
    public static final class Variable {
        public static LauncherWrapper toVariableFillAct(BaseActivity context, int mode,
                                                        ActivityResultCallback<ActivityResult> callback) {
            return new LauncherWrapper(
                    new Intent(context, VariableFillAct.class).putExtra("EXTRA_MODE", mode),
                    context.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback)
            );
        }

        public static LauncherWrapper toManageVariableAct(BaseActivity context, int type,
                                                          ActivityResultCallback<ActivityResult> callback) {
            return new LauncherWrapper(
                    new Intent(context, ManageVariableAct.class).putExtra("EXTRA_MODE", type),
                    context.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback)
            );
        }
    }

    /**
     * The scan screen gets the type under EXTRA_MODE and returns its result through the callback.
     */
    public static final class Scan {
        public static LauncherWrapper toScanAct(BaseActivity context, int type,
                                                ActivityResultCallback<ActivityResult> callback) {
            return new LauncherWrapper(
                    new Intent(context, PrintScanAct.class).putExtra("EXTRA_MODE", type),
                    context.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback)
            );
        }
    }

    /**
     * Text input screen using the request-code path. The result comes back through the calling
     * activity's onActivityResult with the given requestCode, not through a callback. The shorter
     * overloads fill in defaults before reaching the full one.
     */
    public static final class Input {
        /**
         * Adds canSpace = false and passes on. For example, a call with hint, value, type, true
         * and 7 ends at the full overload with maxLength -1, style -1, canSpace false, canChinese
         * true, canIllegal true and requestCode 7.
         */
        public static void toArtInputActForResult(BaseActivity context, String hint, String value,
                                                  int inputType, boolean canEmpty,
                                                  int requestCode) {
            toArtInputActForResult(context, hint, value, inputType, canEmpty, false, requestCode);
        }

        /**
         * Sets maxLength and style to -1 and sets both canChinese and canIllegal to true.
         */
        public static void toArtInputActForResult(BaseActivity context, String hint, String value,
                                                  int inputType, boolean canEmpty,
                                                  boolean canSpace, int requestCode) {
            toArtInputActForResult(context, hint, value, -1, -1, inputType, canEmpty, canSpace, true, true, requestCode);
        }

        /**
         * Uses the same defaults as the previous overload, except that the caller chooses
         * canChinese.
         */
        public static void toArtInputActForResult(BaseActivity context, String hint, String value,
                                                  int inputType, boolean canEmpty,
                                                  boolean canSpace, boolean canChinese, int requestCode) {
            toArtInputActForResult(context, hint, value, -1, -1, inputType, canEmpty, canSpace, canChinese, true, requestCode);
        }

        /**
         * For callers that set a length and offset style; canChinese and canIllegal default to
         * true.
         */
        public static void toArtInputActForResult(BaseActivity context, String hint, String value,
                                                  int maxLength, int style, int inputType, boolean canEmpty,
                                                  boolean canSpace, int requestCode) {
            toArtInputActForResult(context, hint, value, maxLength, style, inputType, canEmpty, canSpace, true, true, requestCode);
        }

        /**
         * The full form writes each option as its own extra. maxLength and style pass through
         * unchanged, so the -1 set by the shorter overloads is what the input screen receives when
         * no length or style is given.
         */
        public static void toArtInputActForResult(BaseActivity context, String hint, String value,
                                                  int maxLength, int style, int inputType, boolean canEmpty,
                                                  boolean canSpace, boolean canChinese, boolean canIllegal,
                                                  int requestCode) {
            // startActivityForResult on the activity ties the result to requestCode. Two input
            // screens opened from the same activity need different codes for their results to be
            // told apart.
            context.startActivityForResult(
                    new Intent(context, ArtInputAct.class)
                            .putExtra("extra_hint", hint)
                            .putExtra("extra_value", value)
                            .putExtra("extra_max_length", maxLength)
                            .putExtra("extra_input_type", inputType)
                            .putExtra("extra_can_empty", canEmpty)
                            .putExtra("extra_can_space", canSpace)
                            .putExtra("extra_can_chinese", canChinese)
                            .putExtra("extra_can_illegal", canIllegal)
                            .putExtra("extra_offset_style", style)
                    ,
                    requestCode
            );
        }
    }

    /**
     * Template fill editor and scanner. The editor uses the same two-key scheme as the price
     * editor: EXTRA_DATA for a DocCloudModel and EXTRA_DATA2 for a JsBridge.Doc.
     */
    public static final class Inflate {
        public static void toInflateEditAct(Context context, int mode, DocCloudModel model) {
            context.startActivity(new Intent(context, InflateEditAct.class)
                    .putExtra("EXTRA_MODE", mode)
                    .putExtra("EXTRA_DATA", model)
            );
        }

        /**
         * An Intent from this overload has no EXTRA_DATA entry, only EXTRA_MODE and EXTRA_DATA2.
         */
        public static void toInflateEditAct(Context context, int mode, JsBridge.Doc doc) {
            context.startActivity(new Intent(context, InflateEditAct.class)
                    .putExtra("EXTRA_MODE", mode)
                    .putExtra("EXTRA_DATA2", doc));
        }

        /**
         * The scan type goes under EXTRA_MODE, as in Scan.toScanAct, but this opens
         * InflateScanAct.
         */
        public static LauncherWrapper toInflateScanAct(BaseActivity context, int type,
                                                       ActivityResultCallback<ActivityResult> callback) {
            return new LauncherWrapper(
                    new Intent(context, InflateScanAct.class).putExtra("EXTRA_MODE", type),
                    context.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback)
            );
        }
    }

    /**
     * Fill-and-print screen, opened through a launcher registered on the calling activity.
     */
    public static final class Fill {
        public static LauncherWrapper toFillEditPrintAct(BaseActivity context,
                                                         ActivityResultCallback<ActivityResult> callback) {
            return new LauncherWrapper(
                    new Intent(context, FillEditPrintAct.class),
                    context.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback)
            );
        }
    }

    /**
     * Pairs a prepared Intent with the launcher registered for it. Both fields are public and
     * mutable, so a caller may replace input before launching; the Widget factories leave it null
     * for exactly that.
     */
    public static final class LauncherWrapper {
        /**
         * Built when the wrapper is created, so its extras hold the arguments of that factory
         * call, not later state. It is null for the Widget factories.
         */
        public Intent input;
        /**
         * Already registered when the wrapper exists. Launching it starts the target screen and
         * delivers the ActivityResult to the callback given at registration.
         */
        public ActivityResultLauncher<Intent> launcher;

        public LauncherWrapper(Intent input, ActivityResultLauncher<Intent> launcher) {
            this.input = input;
            this.launcher = launcher;
        }
    }

}
