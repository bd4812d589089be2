/*
 * Shows and edits the logged-in user's profile: avatar, nickname, industry, contact and WeChat
 * binding, first drawn from LoginManager on creation. Each click in onViewClick opens a dialog,
 * picker or another screen. A successful edit updates the label, LoginManager and the JSON cached
 * under "CACHE_LOGIN_DATA", then sets the mineRefresh flag. WeChat binding spans two steps: the
 * click sends an auth request and sets wechatPending, and onResume later takes the code left on
 * App, submits it and may open the bind screen, whose result redraws the profile. Avatar changes
 * pass through permission, gallery and crop, then uploadAvatar chains the upload and update calls.
 */
package com.quadavel.print.dl.funcUser;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.hjq.toast.ToastUtils;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.quadavel.print.dl.AlertChangeBindUtil;
import com.quadavel.print.dl.AlertInputUtil;
import com.quadavel.print.dl.AlertUtil;
import com.quadavel.print.dl.App;
import com.quadavel.print.dl.LoginManager;
import com.quadavel.print.dl.Navigator;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.api.ApiInvoker;
import com.quadavel.print.dl.api.UserInfo;
import com.quadavel.print.dl.api.exce.ApiException;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.universal.ImageLoader;
import com.quadavel.universal.media.CustomCropEngine;
import com.quadavel.universal.media.CustomGlideEngine;
import com.quadavel.universal.permission.PermissionManager;
import com.quadavel.universal.util.L;
import com.quadavel.universal.util.LanguageUtil;
import com.quadavel.universal.util.PreferenceUtil;
import com.quadavel.universal.util.StringUtil;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UserCenterAct extends BaseActivity {

  @BindView(R.id.user_avatar)
  ImageView avatar;
  @BindView(R.id.user_nick)
  TextView nick;
  @BindView(R.id.user_industry)
  TextView industry;

  @BindView(R.id.user_account)
  TextView contact;

  @BindView(R.id.user_wechat_bind)
  TextView wechatBind;
  /**
   * Launcher for the third-party bind screen, created once in afterCreate; onResume launches it
   * when the WeChat login reply asks for binding.
   */
  Navigator.LauncherWrapper thirdBindLauncher;
  /**
   * Last WeChat auth code submitted in onResume; it is also the value put into the bind screen's
   * extras.
   */
  String wechatCode;
  /**
   * Set when a WeChat auth request is sent, so onResume can dismiss the loading shown before the
   * request if the app comes back without a code; every onResume clears it.
   */
  boolean wechatPending = false;

  /**
   * Avatar URL handed from the upload step to the update and save steps of uploadAvatar; it keeps
   * its previous value when the upload reply data is not a map.
   */
  String tempAvatarUrl = null;

  @Override
  protected int getLayoutId() {
    return R.layout.act_user_center;
  }

  @Override
  protected void afterCreate(Bundle savedInstanceState) {
    // wechatCode is still null here, so the code reaches the bind screen only through the extras
    // added in onResume. The callback redraws every profile label from LoginManager, and only
    // while still logged in.
    thirdBindLauncher = Navigator.Login.toThirdBindAct(
        this,
        wechatCode,
        (result) -> {
          if (LoginManager.getInstance().isLogin()) {
            String avatarUrl = LoginManager.getInstance().getAvatar();
            ImageLoader.getInstance()
                .loadUrl(this, avatarUrl, R.drawable.ic_default_avatar, avatar);
            nick.setText(LoginManager.getInstance().getNick());
            String phoneNumber = LoginManager.getInstance().getContact();
            if (phoneNumber != null && phoneNumber.length() < 14) {
              if (StringUtil.isNumeric(phoneNumber)) {
                // Example: "13812345678" is 11 digits, so it becomes "138" + "****" + "5678",
                // showing "138****5678".
                phoneNumber = phoneNumber.substring(0, 3)
                    + "****"
                    + phoneNumber.substring(7, phoneNumber.length());
              }
            }
            contact.setText(phoneNumber);
            // The WeChat label shows the WeChat nickname only when a union id is present,
            // otherwise it is blank.
            wechatBind.setText(
                TextUtils.isEmpty(LoginManager.getInstance().getWechatUnionId())
                    ? ""
                    : LoginManager.getInstance().getWechatNick());
            industry.setText(
                !TextUtils.isEmpty(LoginManager.getInstance().getIndustryText())
                    ? LoginManager.getInstance().getIndustryText()
                    : "");
          }
        });
    String avatarUrl = LoginManager.getInstance().getAvatar();
    ImageLoader.getInstance().loadUrl(this, avatarUrl, R.drawable.ic_default_avatar, avatar);
    nick.setText(LoginManager.getInstance().getNick());
    String phoneNumber = LoginManager.getInstance().getContact();
    // Numeric contacts are treated as phone numbers and have their middle digits masked
    if (phoneNumber != null && phoneNumber.length() < 14) {
      if (StringUtil.isNumeric(phoneNumber)) {
        phoneNumber =
            phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7, phoneNumber.length());
      }
    }
    contact.setText(phoneNumber);
    wechatBind.setText(
        TextUtils.isEmpty(LoginManager.getInstance().getWechatUnionId())
            ? ""
            : LoginManager.getInstance().getWechatNick());
    industry.setText(
        !TextUtils.isEmpty(LoginManager.getInstance().getIndustryText())
            ? LoginManager.getInstance().getIndustryText()
            : "");
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Code left on App after the WeChat request; it is cleared right away so that coming back to
    // this screen again does not submit it a second time.
    String wechatCode = App.getInstance().getWechatCode();
    if (!TextUtils.isEmpty(wechatCode)) {
      App.getInstance().setWechatCode(null);
      showLoading();
      mD.add(
          ApiInvoker.getInstance()
              .submitThirdLogin(1, (this.wechatCode = wechatCode))
              .subscribe(
                  data -> {
                    // Reply code 1021 opens the bind screen with the code and open id; any other
                    // code only shows the reply message as a toast.
                    if (data.getCode() == 1021) {
                      String openId = null;
                      try {
                        // If the attachment is not a map or lacks the key, the exception is
                        // swallowed and the bind screen gets a null open id.
                        openId =
                            ((LinkedTreeMap) data.getAttachment()).get("wehcatAppUserOpenid").toString();
                      } catch (Exception e) {
                      }
                      thirdBindLauncher.launcher.launch(
                          thirdBindLauncher
                              .input
                              .putExtra("EXTRA_WECHAT_CODE", this.wechatCode)
                              .putExtra("EXTRA_WECHAT_OPEN_ID", openId));
                    } else {
                      ToastUtils.show(data.getMessage());
                    }
                  },
                  e -> {
                    // An error ends the stream without onComplete, so loading is dismissed here as
                    // well as in the completion handler.
                    L.wtf(e);
                    dismissLoading();
                  },
                  this::dismissLoading));
    } else if (wechatPending) {
      dismissLoading();
    }
    wechatPending = false;
  }

  @Override
  @OnClick({
    R.id.user_item_avatar, R.id.user_item_nick, R.id.user_item_industry, R.id.user_item_wechat_bind,
    R.id.user_item_account, R.id.user_item_account_destroy, R.id.user_item_feedback,
    R.id.user_item_pwd_modify,
    R.id.user_logout
  })
  protected void onViewClick(View view) {
    // Dispatches on the id of the clicked profile row; ids not listed fall to default and do
    // nothing.
    switch (view.getId()) {
      case R.id.user_item_nick:
        {
          String nickHint = LoginManager.getInstance().getNick();
          // The dialog is shown first and its confirm listener is set afterwards on the same
          // shared helper instance; the listener receives the entered text.
          AlertInputUtil.getInstance()
              .alertNormal(
                  this,
                  getString(R.string.text_personal_nick),
                  nickHint,
                  -1,
                  getString(R.string.text_confirm),
                  getString(R.string.text_cancel));
          AlertInputUtil.getInstance()
              .setConfirmListener(
                  (nick) -> {
                    mD.add(
                        ApiInvoker.getInstance()
                            .updateNick(nick)
                            .subscribe(
                                result -> {
                                  // Any code other than 100 shows the server message and leaves
                                  // the label, LoginManager and cache unchanged.
                                  if (result.getCode() != 100) {
                                    ToastUtils.show(result.getMessage());
                                    return;
                                  }
                                  this.nick.setText(nick);
                                  LoginManager.getInstance().setNick(nick);
                                  // Read-modify-write of the cached login JSON, so the new
                                  // nickname is also present when the cache is read back;
                                  // mineRefresh is then set.
                                  String str =
                                      PreferenceUtil.getInstance()
                                          .getString("CACHE_LOGIN_DATA", null);
                                  UserInfo userInfo = new Gson().fromJson(str, UserInfo.class);
                                  userInfo.setNickName(nick);
                                  PreferenceUtil.getInstance()
                                      .putString(
                                          "CACHE_LOGIN_DATA", new Gson().toJson(userInfo));
                                  App.getInstance().getRefreshLimit().mineRefresh = true;
                                },
                                e -> L.wtf(e)));
                  });
        }
        break;
      case R.id.user_item_industry:
        {
          // Same confirm-and-save flow as the nickname branch, but the dialog opens empty and the
          // result goes to the industry label, LoginManager and cached JSON.
          AlertInputUtil.getInstance()
              .alertNormal(
                  this,
                  getString(R.string.text_sector),
                  "",
                  5,
                  getString(R.string.text_confirm),
                  getString(R.string.text_cancel));
          AlertInputUtil.getInstance()
              .setConfirmListener(
                  (industry) -> {
                    mD.add(
                        ApiInvoker.getInstance()
                            .updateIndustry(industry)
                            .subscribe(
                                result -> {
                                  if (result.getCode() != 100) {
                                    ToastUtils.show(result.getMessage());
                                    return;
                                  }
                                  this.industry.setText(industry);
                                  LoginManager.getInstance().setIndustryText(industry);
                                  String str =
                                      PreferenceUtil.getInstance()
                                          .getString("CACHE_LOGIN_DATA", null);
                                  UserInfo userInfo = new Gson().fromJson(str, UserInfo.class);
                                  userInfo.setIndustryText(industry);
                                  PreferenceUtil.getInstance()
                                      .putString(
                                          "CACHE_LOGIN_DATA", new Gson().toJson(userInfo));
                                  App.getInstance().getRefreshLimit().mineRefresh = true;
                                },
                                e -> L.wtf(e)));
                  });
        }
        break;
      case R.id.user_item_account:
        {
          // The message embeds the contact as currently shown, so a numeric contact appears
          // masked. Confirming only opens the rebind screen, and the lambda's argument goes
          // unused.
          AlertChangeBindUtil.getInstance()
              .alertNormal(
                  this,
                  getString(R.string.text_change_bound_phone_number_or_email),
                  "当前绑定的账号为\n" + contact.getText().toString(),
                  getString(R.string.text_replace),
                  getString(R.string.text_cancel));
          AlertChangeBindUtil.getInstance()
              .setConfirmListener((contact) -> Navigator.User.toAccountRebindAct(this));
        }
        break;
      case R.id.user_item_feedback:
        {
          Navigator.User.toFeedBackAct(this);
        }
        break;
      case R.id.user_item_pwd_modify:
        {
          Navigator.User.toPwdModifyAct(this);
        }
        break;
      case R.id.user_item_account_destroy:
        {
          Navigator.User.toAccountDestroyAct(this);
        }
        break;
      case R.id.user_item_avatar:
        {
          // The gallery opens only when the camera permission result reports success; a failed
          // request is filtered out and the click does nothing more.
          mD.add(
              PermissionManager.getInstance()
                  .requestPermission(this, Manifest.permission.CAMERA)
                  .filter(data -> data.isSuccess())
                  .subscribe(
                      data -> {
                        PictureSelector.create(this)
                            .openGallery(SelectMimeType.ofImage())
                            .setImageEngine(new CustomGlideEngine())
                            .setCropEngine(CustomCropEngine.newInstance())
                            .setLanguage(LanguageUtil.convertToPictureSelectorLanguage(this))
                            .setMaxSelectNum(1)
                            .forResult(
                                new OnResultCallbackListener<LocalMedia>() {
                                  @Override
                                  public void onResult(ArrayList<LocalMedia> result) {
                                    mD.add(uploadAvatar(result.get(0).getCutPath()));
                                  }

                                  @Override
                                  public void onCancel() {
                                  }
                                });
                      }));
        }
        break;
      case R.id.user_item_wechat_bind:
        {
          // With no union id the click starts binding; with one it offers unbinding, which on
          // success logs the user out.
          if (TextUtils.isEmpty(LoginManager.getInstance().getWechatUnionId())) {
            if (!App.getInstance().getWechatApi().isWXAppInstalled()) {
              ToastUtils.show("设备未安装微信");
            } else {
              // Loading is shown before the WeChat request. It is dismissed by the flow that
              // follows in onResume, or there when WeChat returns without a code.
              showLoading();
              wechatPending = true;
              SendAuth.Req req = new SendAuth.Req();
              // Asks the WeChat SDK for the user-info scope; the resulting code is read from App
              // in onResume.
              req.scope = "snsapi_userinfo";
              req.state = "none";
              App.getInstance().getWechatApi().sendReq(req);
            }
          } else {
            // Confirming runs submitThirdUnbind; cancelling runs an empty action.
            AlertUtil.getInstance()
                .alertNormalGray(
                    this,
                    "微信解绑",
                    "确认取消绑定微信，并重新登录？",
                    getString(R.string.text_confirm),
                    () -> mD.add(submitThirdUnbind()),
                    getString(R.string.text_cancel),
                    () -> {});
          }
        }
        break;
      case R.id.user_logout:
        {
          AlertUtil.getInstance()
              .alertNormalGray(
                  this,
                  "退出登录",
                  "确定要退出吗？",
                  getString(R.string.text_confirm),
                  () -> {
                    LoginManager.getInstance().logout();
                    Navigator.Main.toMainAct(this);
                  },
                  getString(R.string.text_cancel),
                  () -> {});
        }
        break;
      default:
        break;
    }
  }

  /**
   * Unbinds WeChat on the server. Reply code 100 logs out and opens the main screen, and any other
   * code shows the message. Loading is dismissed on error or on completion, whichever ends the
   * stream.
   */
  private Disposable submitThirdUnbind() {
    return ApiInvoker.getInstance()
        .submitThirdUnbind()
        .subscribe(
            data -> {
              if (data.getCode() != 100) {
                ToastUtils.show(data.getMessage());
                return;
              }
              LoginManager.getInstance().logout();
              Navigator.Main.toMainAct(this);
            },
            error -> {
              dismissLoading();
              L.wtf(error);
            },
            this::dismissLoading);
  }

  /**
   * Uploads the cropped image and then sets it as the avatar, as one chain whose handle the caller
   * keeps.
   */
  private Disposable uploadAvatar(String cutPath) {
    Disposable ret = null;
    File src = new File(cutPath);

    RequestBody body;
    String srcName = "";
    try {
      // The file name is URL-encoded for the multipart part; if encoding fails, the part is sent
      // with an empty name.
      srcName = URLEncoder.encode(src.getName(), "UTF-8");
    } catch (Exception e) {
      L.wtf(e);
      e.printStackTrace();
    }

    // The file goes in the form part "fileData" with type image/png, whatever format was picked.
    body =
        new MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart(
                "fileData", srcName, RequestBody.create(MediaType.parse("image/png"), src))
            .build();

    ret =
        ApiInvoker.getInstance()
            .uploadAvatarFile(body)
            .concatMap(
                result -> {
                  if (result.getCode() != 100) {
                    throw new ApiException(result.getMessage(), result.getCode());
                  }
                  if (result.getData() instanceof LinkedTreeMap) {
                    // The uploaded image's URL is read from the "origin" entry of the reply data
                    // map.
                    tempAvatarUrl = ((LinkedTreeMap) result.getData()).get("origin").toString();
                  }
                  return ApiInvoker.getInstance().updateAvatar(tempAvatarUrl);
                })
            .subscribe(
                result -> {
                  // An exception thrown here is routed to the error handler by the stream, so none
                  // of the saving below runs.
                  if (result.getCode() != 100) {
                    throw new ApiException(result.getMessage(), result.getCode());
                  }
                  // On success the URL is saved to LoginManager and the cached login JSON,
                  // mineRefresh is set, and the image view loads the new URL.
                  LoginManager.getInstance().setAvatar(tempAvatarUrl);
                  String str =
                      PreferenceUtil.getInstance().getString("CACHE_LOGIN_DATA", null);
                  UserInfo userInfo = new Gson().fromJson(str, UserInfo.class);
                  userInfo.setHeadImgUrl(tempAvatarUrl);
                  PreferenceUtil.getInstance()
                      .putString("CACHE_LOGIN_DATA", new Gson().toJson(userInfo));
                  App.getInstance().getRefreshLimit().mineRefresh = true;
                  ImageLoader.getInstance()
                      .loadUrl(this, tempAvatarUrl, R.drawable.ic_default_avatar, avatar);
                },
                e -> L.wtf(e));
    return ret;
  }
}
