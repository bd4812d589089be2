/*
 * Builds the "mine" tab and keeps it current. setupView binds the views and click handlers once,
 * and refreshUI fills them each time the tab becomes visible, whether on resume while shown or on
 * being unhidden. When signed in, refreshUI asks the server for VIP and cloud figures only when a
 * different user is shown or the shared mineRefresh flag is set, and renderCloudInfo draws the
 * answer. When signed out, it draws the empty state directly. Login and web pages run through
 * launchers registered in onAttach, and their results come back to onLoginResult or force a new
 * fetch. Clicks on the rows navigate, start server requests whose subscriptions go into mD, or
 * open the language sheet.
 */
package com.quadavel.print.dl.funcMain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.hjq.toast.ToastUtils;
import com.quadavel.print.dl.App;
import com.quadavel.print.dl.LoginManager;
import com.quadavel.print.dl.Navigator;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.api.ApiInvoker;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.print.dl.base.BaseFragment;
import com.quadavel.print.dl.pojo.resp.DocUploadResp;
import com.quadavel.print.dl.pojo.resp.VipBaseInfo;
import com.quadavel.print.dl.pojo.resp.VipInfo;
import com.quadavel.print.dl.web.JsBridge;
import com.quadavel.print.dl.web.WebFullAct;
import com.quadavel.universal.Const;
import com.quadavel.universal.ImageLoader;
import com.quadavel.universal.connector.HardwareConnector;
import com.quadavel.universal.dir.DirectoryManager;
import com.quadavel.universal.util.AppUtil;
import com.quadavel.universal.util.L;
import com.quadavel.universal.util.PreferenceUtil;
import com.quadavel.universal.util.StringUtil;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.Locale;

/**
 * The mine tab: the user (login screens when signed out, the user centre when signed in), VIP
 * level and cloud space, the printer, about, cache cleaning, language, the privacy and agreement
 * pages, the upgrade check and the version.
 * <p>
 * The login launchers are registered on the host activity in onAttach, so this fragment must be
 * attached while the activity is being created (MainAct does so).
 */
public class MineFrag extends BaseFragment implements View.OnClickListener {

    public static MineFrag newInstance() {
        return new MineFrag();
    }

    ImageView avatar;
    TextView nick;
    TextView contact;
    //会员
    TextView vipLevel;
    TextView vipExpired;
    TextView vipFuncCount;
    TextView vipPay;
    //云空间
    TextView spaceCount;
    TextView spacePercent;
    ProgressBar spaceProgress;
    //设备、缓存、语言、版本
    TextView deviceName;
    TextView cleanSize;
    TextView language;
    TextView version;

    /**
     * Each wrapper pairs a registered launcher with the input it launches. openWebPage replaces
     * webLauncher.input before every launch, while the login wrappers keep the input built at
     * registration.
     */
    Navigator.LauncherWrapper tapLauncher;
    Navigator.LauncherWrapper smsLauncher;
    Navigator.LauncherWrapper pwdLauncher;
    Navigator.LauncherWrapper webLauncher;

    /**
     * Id of the user whose VIP level and cloud space are shown; null while signed out.
     */
    String shownUserId;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity; any other host makes this cast throw.
        BaseActivity activity = (BaseActivity) context;
        // The login screens are started with "can go back": each returns RESULT_OK, either after
        // a login or with EXTRA_MODE naming the login screen the user switched to.
        tapLauncher = Navigator.Login.toTapLoginAct(activity, false, true, false, this::onLoginResult);
        smsLauncher = Navigator.Login.toSmsLoginAct(activity, false, true, false, this::onLoginResult);
        pwdLauncher = Navigator.Login.toPwdLoginAct(activity, false, true, false, this::onLoginResult);
        // The member and cloud-space pages may change the level or the space, so both are read again.
        webLauncher = Navigator.Widget.toWebAct(activity, result -> {
            // The flag is raised before refreshUI so that the same user, already shown, is fetched
            // again.
            App.getInstance().getRefreshLimit().mineRefresh = true;
            refreshUI();
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_main_mine;
    }

    @Override
    protected void setupView() {
        // This relies on the fragment's view already existing; a null root would throw on the
        // first lookup.
        View root = getView();
        avatar = root.findViewById(R.id.mine_avatar);
        nick = root.findViewById(R.id.mine_nick);
        contact = root.findViewById(R.id.mine_contact);
        vipLevel = root.findViewById(R.id.mine_vip_level);
        vipExpired = root.findViewById(R.id.mine_vip_expired);
        vipFuncCount = root.findViewById(R.id.mine_vip_func_count);
        vipPay = root.findViewById(R.id.mine_vip_pay);
        spaceCount = root.findViewById(R.id.mine_space_count);
        spacePercent = root.findViewById(R.id.mine_space_percent);
        spaceProgress = root.findViewById(R.id.mine_space_percent_progress);
        deviceName = root.findViewById(R.id.mine_device_jump);
        cleanSize = root.findViewById(R.id.mine_clean_size);
        language = root.findViewById(R.id.mine_language);
        version = root.findViewById(R.id.mine_version);

        // Every id here must exist in frag_main_mine, or findViewById returns null and
        // setOnClickListener throws. onClick dispatches on these same ids.
        int[] clickIds = new int[]{R.id.mine_user_group, R.id.mine_vip_pay, R.id.mine_space_jump,
                R.id.mine_device, R.id.mine_item_about, R.id.mine_item_clean, R.id.mine_item_language,
                R.id.mine_item_privacy, R.id.mine_item_protocol, R.id.mine_item_upgrade};
        for (int id : clickIds) {
            root.findViewById(id).setOnClickListener(this);
        }
        // The version is written once here rather than in refreshUI.
        version.setText(getString(R.string.mine_version_name, AppUtil.getVersionName(mContext)));
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also fires for a hidden tab when the activity resumes. Only the visible tab
        // refreshes, and a hidden one catches up in onHiddenChanged.
        if (!isHidden()) {
            refreshUI();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshUI();
        }
    }

    /**
     * Shows the signed-in user, or the sign-in prompt. VIP level and cloud space are read from the
     * server when another user is shown than before, or when a screen raised mineRefresh.
     */
    public void refreshUI() {
        // Launcher results and network callbacks can arrive when no view exists. The view fields
        // would then belong to a destroyed layout, so nothing is drawn.
        if (getView() == null) {
            return;
        }
        LoginManager lm = LoginManager.getInstance();
        if (lm.isLogin()) {
            ImageLoader.getInstance().loadUrl(mContext, lm.getAvatar(), R.drawable.ic_default_avatar, avatar);
            nick.setText(TextUtils.isEmpty(lm.getNick()) ? getString(R.string.mine_nick_default) : lm.getNick());
            contact.setText(lm.getContact());
            String userId = lm.getCreateFileUserId();
            // userId must not be null, because equals is called on it. A null shownUserId simply
            // counts as a change. For example, with user "42" shown and the flag clear, returning
            // to the tab redraws only local fields. A switch to "57", or a return from the web
            // page with the flag set, triggers one fetch.
            if (!userId.equals(shownUserId) || App.getInstance().getRefreshLimit().mineRefresh) {
                App.getInstance().getRefreshLimit().mineRefresh = false;
                // The id and the flag are updated before the answer arrives. A failed fetch is
                // therefore not retried until the user changes or the flag is raised again.
                shownUserId = userId;
                mD.add(fetchCloudInfo());
            }
        } else {
            // Clearing the id makes the next sign-in fetch again, even for the same user as
            // before.
            shownUserId = null;
            avatar.setImageResource(R.drawable.ic_default_avatar);
            nick.setText(getString(R.string.mine_login_now));
            contact.setText(getString(R.string.mine_login_hint));
            renderCloudInfo(null);
        }
        deviceName.setText(HardwareConnector.getInstance().isConnected()
                ? HardwareConnector.getInstance().getHardwareAliasName()
                : getString(R.string.hc_not_conn));
        // tempCacheSize walks the cache folders on the calling thread on every refresh.
        cleanSize.setText(formatSize(tempCacheSize()));
        language.setText(currentLanguageLabel());
    }

    private Disposable fetchCloudInfo() {
        // Only code 100 with data counts as success. The VIP info is also stored in the app-wide
        // VIP limit, so other users of that limit see the new level. Other codes toast the server
        // message if there is one. Errors are only logged, which leaves the previous figures on
        // screen.
        return ApiInvoker.getInstance().fetchCloudInfo().subscribe(resp -> {
            if (resp.getCode() == 100 && resp.getData() != null) {
                if (resp.getData().getVipInfo() != null) {
                    App.getInstance().getVipLimit().setVipInfo(resp.getData().getVipInfo());
                }
                renderCloudInfo(resp.getData());
            } else if (!TextUtils.isEmpty(resp.getMessage())) {
                ToastUtils.show(resp.getMessage());
            }
        }, e -> L.wtf(e));
    }

    /**
     * VIP level, its term and the cloud space in use; null shows the signed-out state.
     */
    private void renderCloudInfo(DocUploadResp.CloudInfo info) {
        if (getView() == null) {
            return;
        }
        VipInfo vipInfo = info == null ? null : info.getVipInfo();
        VipBaseInfo base = vipInfo == null ? null : vipInfo.getBaseInfo();
        // A missing base counts as a normal level, so the label branches below use info to tell
        // signed-out from normal.
        int level = base == null ? VipBaseInfo.VIP_LEVEL_NORMAL : base.getLevelNo();
        // Traced: info null gives level NORMAL and the "none" label. info present without VIP data
        // also gives NORMAL, but shows the "normal" label.
        if (level == VipBaseInfo.VIP_LEVEL_SVIP) {
            vipLevel.setText(getString(R.string.text_vip_lv2));
        } else if (level == VipBaseInfo.VIP_LEVEL_VIP) {
            vipLevel.setText(getString(R.string.text_vip_lv1));
        } else if (info == null) {
            vipLevel.setText(getString(R.string.text_vip_none));
        } else {
            vipLevel.setText(getString(R.string.text_vip_normal));
        }
        // A paid level shows either "forever" (forever == 1) or the days left. A normal level
        // whose expired level was paid shows the expired label. Anything else clears the text.
        if (base != null && level > VipBaseInfo.VIP_LEVEL_NORMAL) {
            vipExpired.setText(base.getForever() == 1
                    ? getString(R.string.mine_vip_forever)
                    : getString(R.string.mine_vip_remainder, base.getRemainderDays()));
        } else if (base != null && base.getExpireLevelNo() > VipBaseInfo.VIP_LEVEL_NORMAL) {
            vipExpired.setText(getString(R.string.text_vip_expired));
        } else {
            vipExpired.setText("");
        }
        vipFuncCount.setText(info == null ? "" : getString(R.string.mine_vip_func_count, info.getVipFuncNum()));
        // Any paid level offers renewal; normal and signed-out users are offered the purchase.
        vipPay.setText(getString(level > VipBaseInfo.VIP_LEVEL_NORMAL ? R.string.text_vip_renew : R.string.text_vip_pay));

        int used = info == null ? 0 : info.getCloudSpaceCount();
        int max = info == null ? 0 : info.getCloudSpaceMax();
        // This is integer arithmetic. For example, used 37 and max 50 give 3700 / 50 = 74%, and
        // used 60 of 50 is capped at 100. A max of 0, including the signed-out case, gives 0
        // instead of dividing by zero.
        int percent = max > 0 ? Math.min(100, used * 100 / max) : 0;
        spaceCount.setText(info == null ? "--" : String.format(Locale.ENGLISH, "%d/%d", used, max));
        spacePercent.setText(String.format(Locale.ENGLISH, "%d%%", percent));
        spaceProgress.setProgress(percent);
    }

    private void onLoginResult(ActivityResult result) {
        // Any other result code, such as the user backing out, leaves the screen unchanged.
        if (result.getResultCode() != Activity.RESULT_OK) {
            return;
        }
        String mode = result.getData() == null ? null : result.getData().getStringExtra("EXTRA_MODE");
        // EXTRA_MODE names the login screen the user switched to, and launching it here chains the
        // login screens through this fragment. A result without a known mode is a finished login,
        // so the screen refreshes.
        if ("TapLoginAct".equals(mode)) {
            tapLauncher.launcher.launch(tapLauncher.input);
        } else if ("SmsLoginAct".equals(mode)) {
            smsLauncher.launcher.launch(smsLauncher.input);
        } else if ("PwdLoginAct".equals(mode)) {
            pwdLauncher.launcher.launch(pwdLauncher.input);
        } else {
            refreshUI();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.mine_user_group) {
            if (LoginManager.getInstance().isLogin()) {
                Navigator.User.toUserCenterAct(mContext);
            } else {
                // When signed out, the SMS login screen is the entry point here and in
                // openWebPage.
                smsLauncher.launcher.launch(smsLauncher.input);
            }
        } else if (id == R.id.mine_vip_pay) {
            openWebPage(Const.PATH.FUNC_VIP);
        } else if (id == R.id.mine_space_jump) {
            openWebPage(Const.PATH.FUNC_CLOUD);
        } else if (id == R.id.mine_device) {
            Navigator.Device.toDeviceRecordAct(mContext, false);
        } else if (id == R.id.mine_item_about) {
            Navigator.User.toAboutAct(mContext);
        } else if (id == R.id.mine_item_clean) {
            // The temp folders are emptied on an io thread, and the returned subscription then
            // shows the "cleaned" toast; the size is read again on the next refresh.
            mD.add(DirectoryManager.getInstance().cleanAppExternalCache(mContext, null, true));
        } else if (id == R.id.mine_item_language) {
            showLanguagePop();
        } else if (id == R.id.mine_item_privacy) {
            // The privacy page's name and address are fetched from the server on every tap. A
            // non-100 code toasts the message, and errors are only logged.
            mD.add(ApiInvoker.getInstance().fetchPrivacy().subscribe(resp -> {
                if (resp.getCode() == 100 && resp.getData() != null) {
                    Navigator.Widget.toWebAct(mContext, true, resp.getData().getName(), resp.getData().getUrl());
                } else {
                    ToastUtils.show(resp.getMessage());
                }
            }, e -> L.wtf(e)));
        } else if (id == R.id.mine_item_protocol) {
            // This follows the same flow as privacy, for the agreement document.
            mD.add(ApiInvoker.getInstance().fetchProtocol().subscribe(resp -> {
                if (resp.getCode() == 100 && resp.getData() != null) {
                    Navigator.Widget.toWebAct(mContext, true, resp.getData().getName(), resp.getData().getUrl());
                } else {
                    ToastUtils.show(resp.getMessage());
                }
            }, e -> L.wtf(e)));
        } else if (id == R.id.mine_item_upgrade) {
            mD.add(ApiInvoker.getInstance().checkUpgrade().subscribe(resp -> {
                // resp.getData() is passed on without a null check; only the code decides whether
                // the upgrade screen opens.
                if (resp.getCode() == 100) {
                    // A check the user asked for: "latest" and "no update" are told as toasts.
                    Navigator.Guide.toUpgradeAct(mContext, resp.getData(), true);
                } else {
                    ToastUtils.show(resp.getMessage());
                }
            }, e -> L.wtf(e)));
        }
    }

    /**
     * The member and cloud-space pages need a signed-in user; signed out, the login comes first.
     */
    private void openWebPage(String path) {
        if (!LoginManager.getInstance().isLogin()) {
            smsLauncher.launcher.launch(smsLauncher.input);
            return;
        }
        // The input is rebuilt on each call, so the address carries the query parameters current
        // at that moment. It is the host-joined path followed by the combined parameters, passed
        // as EXTRA_DATA.
        webLauncher.input = new Intent(mContext, WebFullAct.class)
                .putExtra("EXTRA_DATA", JsBridge.combineHost(path) + JsBridge.combineQueryParams(true, true));
        webLauncher.launcher.launch(webLauncher.input);
    }

    /**
     * The language list; a choice is stored where LanguageUtil reads it, and the main screen is
     * recreated so its texts follow.
     */
    private void showLanguagePop() {
        BottomSheetDialog dialog = new BottomSheetDialog(mContext, R.style.BottomSheetDialog);
        View layout = LayoutInflater.from(mContext).inflate(R.layout.pop_mine_language, null);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout list = layout.findViewById(R.id.mine_pop_language_list);
        // These two arrays are parallel: values[i] is stored and labels[i] is shown. They must
        // match in length and order.
        String[] values = getResources().getStringArray(R.array.setting_language_select);
        String[] labels = getResources().getStringArray(R.array.setting_language_show);
        String current = currentLanguageValue();
        for (int i = 0; i < values.length; i++) {
            TextView item = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_mine_language, list, false);
            item.setText(labels[i]);
            // Only the entry equal to the stored value is marked selected.
            item.setSelected(values[i].equals(current));
            String value = values[i];
            item.setOnClickListener(v -> {
                dialog.dismiss();
                // The stored value is read again at tap time. Choosing the language already in use
                // only closes the sheet and skips the recreate.
                if (value.equals(currentLanguageValue())) {
                    return;
                }
                PreferenceUtil.getInstance().putString(Const.ORIGIN.LANGUAGE_SETTING_CACHE, value);
                // recreate needs the fragment to still be attached; getActivity() is used without
                // a null check.
                getActivity().recreate();
            });
            list.addView(item);
        }
        layout.findViewById(R.id.iv_close).setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(layout);
        dialog.show();
    }

    private String currentLanguageValue() {
        return PreferenceUtil.getInstance().getString(Const.ORIGIN.LANGUAGE_SETTING_CACHE,
                Const.ORIGIN.LANGUAGE_SETTING_DEFAULT);
    }

    private String currentLanguageLabel() {
        String[] values = getResources().getStringArray(R.array.setting_language_select);
        String[] labels = getResources().getStringArray(R.array.setting_language_show);
        String current = currentLanguageValue();
        // A stored value missing from the array falls back to the first label.
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(current)) {
                return labels[i];
            }
        }
        return labels[0];
    }

    /**
     * Bytes in the temp folders that cleaning empties: temp_* in each numbered user folder of the
     * external cache.
     */
    private long tempCacheSize() {
        File root = mContext.getExternalCacheDir();
        // With no external cache dir, or when listing fails, the size is 0.
        File[] users = root == null ? null : root.listFiles();
        if (users == null) {
            return 0;
        }
        long size = 0;
        for (File user : users) {
            // Only folders with numeric names count. For example, cache/1234/temp_print is summed,
            // while cache/img/temp_x and cache/1234/doc are skipped.
            if (!user.isDirectory() || !StringUtil.isNumeric(user.getName())) {
                continue;
            }
            File[] dirs = user.listFiles();
            if (dirs == null) {
                continue;
            }
            for (File dir : dirs) {
                if (dir.getName().startsWith("temp_")) {
                    size += fileSize(dir);
                }
            }
        }
        return size;
    }

    private long fileSize(File file) {
        // A file adds its length. A folder adds the recursive sizes of its children, and an
        // unreadable folder adds 0.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += fileSize(child);
            }
        }
        return size;
    }

    private String formatSize(long bytes) {
        // Units are binary. For example, 1536 bytes gives 1536 / 1024 = 1.5 KB, and 3145728 gives
        // 3.0 MB, while sizes under 1024 show whole bytes. Locale.ENGLISH keeps the dot as the
        // decimal separator in every app language.
        if (bytes < 1024) {
            return bytes + " B";
        } else if (bytes < 1024 * 1024) {
            return String.format(Locale.ENGLISH, "%.1f KB", bytes / 1024f);
        }
        return String.format(Locale.ENGLISH, "%.1f MB", bytes / 1024f / 1024f);
    }
}
