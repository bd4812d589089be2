/*
 * Shows a feedback form with text, a masked contact line and up to four picked images, then sends
 * it to the server. Picked image paths live in selectList. inflateImageFlexGroup rebuilds the
 * whole flexbox from that list after every add or remove, and it adds a shared add tile at the end
 * while there is room. onPhotoClick either opens the gallery from the add tile or previews the
 * tapped image. On submit, any images that still exist on disk are first uploaded as a multipart
 * form. The returned origin values are then joined and sent with the text. Without images, only
 * the text is sent.
 */
package com.quadavel.print.dl.funcUser;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.flexbox.FlexboxLayout;
import com.hjq.toast.ToastUtils;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnExternalPreviewEventListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.quadavel.print.dl.LoginManager;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.api.ApiInvoker;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.universal.ImageLoader;
import com.quadavel.universal.media.CustomGlideEngine;
import com.quadavel.universal.util.CollectionUtil;
import com.quadavel.universal.util.DensityUtil;
import com.quadavel.universal.util.L;
import com.quadavel.universal.util.LanguageUtil;
import com.quadavel.universal.util.StringUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 反馈
 */
public class FeedBackAct extends BaseActivity {

    @BindView(R.id.feedback_content)
    EditText content;

    @BindView(R.id.feedback_photo_flex)
    FlexboxLayout imageFlex;

    @BindView(R.id.feedback_contact)
    TextView contact;

    /**
     * A single add tile, inflated once in afterCreate and re-added after each rebuild. It carries
     * the iv_append id that onPhotoClick checks.
     */
    View appendView;

    /**
     * Local file paths of the picked images, in the order they were picked. The tile tags and the
     * upload both read from this list.
     */
    private ArrayList<String> selectList = new ArrayList<>();

    /**
     * 图片限制个数
     */
    private int maxSelectNum = 4;

    private void onPhotoClick(View view) {
        // For a photo tile this is its position, which equals its selectList index because tiles
        // are added in list order ahead of the add tile.
        int index = imageFlex.indexOfChild(view);
        if (view.getId() == R.id.iv_append) {
            //选择图片
            int count = CollectionUtil.getSize(selectList);
            // Opens nothing when the limit is already reached. Otherwise only the remaining slots
            // can be chosen: for example, with 1 of 4 picked, 3 more are allowed.
            if (count >= this.maxSelectNum) return;
            PictureSelector.create(FeedBackAct.this)
                    .openGallery(SelectMimeType.ofImage())
                    .setLanguage(LanguageUtil.convertToPictureSelectorLanguage(FeedBackAct.this))
                    .setImageEngine(new CustomGlideEngine())
                    .setMaxSelectNum(maxSelectNum - count)
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(ArrayList<LocalMedia> r) {
                            // An empty result is treated as a cancel, and the cancel text is
                            // shown.
                            if (CollectionUtil.isNullOrEmpty(r)) {
                                ToastUtils.show(getString(R.string.text_cancel));
                                return;
                            }
                            for (int i = 0; i < r.size(); i++) {
                                L.d(r.get(i).toString());
                                // Real paths are stored so that the tiles and the later File
                                // existence checks use on-disk paths.
                                selectList.add(r.get(i).getRealPath());
                            }
                            inflateImageFlexGroup(selectList);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        }
        else {
            // A view that is no longer in the flexbox (index -1) has nothing to preview.
            if (index == -1) return;
            ArrayList<LocalMedia> previewList = new ArrayList<>();
            for (int i = 0; i < selectList.size(); i++) {
                // Every path is wrapped for the preview, which opens at the tapped index. Preview
                // delete and long-press download do nothing here.
                previewList.add(LocalMedia.generateHttpAsLocalMedia(selectList.get(i)));
            }

            PictureSelector.create(this)
                    .openPreview()
                    .setLanguage(LanguageUtil.convertToPictureSelectorLanguage(this))
                    .setImageEngine(CustomGlideEngine.newInstance())
                    .setExternalPreviewEventListener(new OnExternalPreviewEventListener() {
                        @Override
                        public void onPreviewDelete(int i) {

                        }

                        @Override
                        public boolean onLongPressDownload(Context context, LocalMedia localMedia) {
                            return false;
                        }
                    })
                    .startActivityPreview(index, false, previewList);
        }
    }

    /**
     * 摆放上传的图片
     */
    private void inflateImageFlexGroup(ArrayList<String> photos) {
        // All tiles are cleared first so the method can be called again with the updated list.
        // This also detaches appendView before it is re-added below.
        imageFlex.removeAllViews();
        boolean append = true;
        int count = CollectionUtil.getSize(photos);
        int appendSize = DensityUtil.dp2px(this, 50f);
        // With no images, only the 50dp add tile is shown.
        if (count == 0) {
            FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(appendSize, appendSize);
            imageFlex.addView(appendView, lp);
            return;
        }
        // At exactly maxSelectNum images the add tile is left out. With fewer images it stays at
        // the end.
        if (count == maxSelectNum) {
            append = false;
        }

        int w = DensityUtil.dp2px(this, 58f),
                h = DensityUtil.dp2px(this, 66f);

        FlexboxLayout.LayoutParams lp;

        for (int i = 0; i < photos.size(); i++) {
            String path = photos.get(i);

            View v = getLayoutInflater().inflate(R.layout.item_feedback_img, null, false);
            // The path tag lets the remove handler find which entry to drop without tracking
            // indices.
            v.setTag(path);
            ImageView img = v.findViewById(R.id.item_feedback_img);
            View remove = v.findViewById(R.id.item_feedback_remove);
            ImageLoader.getInstance().loadUrl(this, path, img);
            v.setOnClickListener(this::onPhotoClick);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The remove button's parent is taken to be the tile that holds the tag, so the button
            // must be a direct child of the item layout's root.
            remove.setOnClickListener(removeButton -> {
                View tile = (View) removeButton.getParent();
                Object tag = tile.getTag();
                if (tag != null && selectList.contains(tag.toString())) {
                    // The list is then rebuilt, which drops this tile and recreates the others.
                    selectList.remove(tag);
                    inflateImageFlexGroup(selectList);
                }
            });
            lp = new FlexboxLayout.LayoutParams(w, h);
            imageFlex.addView(v, lp);
        }
        if (append) {
            lp = new FlexboxLayout.LayoutParams(appendSize, appendSize);
            imageFlex.addView(appendView, lp);
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.act_feedback;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        appendView = getLayoutInflater().inflate(R.layout.item_feedback_append, null, false);
        appendView.setId(R.id.iv_append);
        appendView.setOnClickListener(this::onPhotoClick);
        String s = LoginManager.getInstance().getContact();
        // Masks numeric contacts of 7 to 13 characters by replacing characters 3 to 6 with four
        // stars. For example, 12345678901 becomes 123****8901, and a 7-digit value keeps only its
        // first three digits followed by the stars.
        if (s != null && s.length() >= 7 && s.length() < 14 && StringUtil.isNumeric(s)) {
            s = s.substring(0, 3) + "****" + s.substring(7, s.length());
        }
        contact.setText(s);
        // Called with the empty list so that only the add tile shows at first.
        inflateImageFlexGroup(selectList);
    }

    @Override
    protected boolean setupRenderFinishListener() {
        // Posting to the content view defers the soft keyboard call until after the current
        // message, once the view hierarchy is attached.
        findViewById(android.R.id.content).post(() -> {
            openSoftInput(content);
        });
        return super.setupRenderFinishListener();
    }

    @Override
    protected boolean isKeyboardEnable() {
        return true;
    }

    @Override
    @OnClick(R.id.feedback_enter)
    protected void onViewClick(View view) {
        // Empty text is rejected and the field's hint is shown as the toast. Non-empty text is
        // sent untrimmed.
        if (view.getId() == R.id.feedback_enter) {
            //发送反馈
            if (TextUtils.isEmpty(content.getText().toString())) {
                ToastUtils.show(content.getHint());
            } else {
                submit(content.getText().toString());
            }
        }
    }

    private void submit(String content) {
        showLoading();
        // With no images, a single submit call is made. Code 100 closes the screen; any other code
        // keeps it open with the server message shown.
        if (CollectionUtil.isNullOrEmpty(selectList)) {
            mD.add(ApiInvoker.getInstance().submitFeedback(content, null)
                    .subscribe(r -> {
                        ToastUtils.show(r.getMessage());
                        if (r.getCode() == 100) {
                            finish();
                            return;
                        }
                        dismissLoading();
                    }, e -> {
                        L.wtf(e);
                        dismissLoading();
                    }));
        } else {
            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM);
            int parts = 0;
            for (String s : selectList) {
                File f = new File(s);
                // Paths whose files are gone are skipped, so parts counts only the files actually
                // attached.
                if (!f.exists()) continue;
                String name = "";
                try {
                    // The file name is URL-encoded as UTF-8 for the part header. If encoding
                    // throws, the error is logged and the part is still added.
                    name = URLEncoder.encode(f.getName(), "UTF-8");
                } catch (UnsupportedEncodingException unsupportedEncodingException) {
                    L.wtf(unsupportedEncodingException);
                    unsupportedEncodingException.printStackTrace();
                }
                // Every part is sent under the field name fileData with type image/png, whatever
                // the file's actual format.
                builder.addFormDataPart("fileData", name,
                        RequestBody.create(MediaType.parse("image/png"), f));
                parts++;
            }
            if (parts == 0) {
                // None of the selected files exist any more, so the feedback is sent without images.
                selectList.clear();
                inflateImageFlexGroup(selectList);
                // The recursive call sees an empty list and takes the text-only branch.
                submit(content);
                return;
            }
            showLoading();
            mD.add(ApiInvoker.getInstance().uploadFeedbackPhoto(builder.build())
                    .subscribe(r -> {
                        // The upload counts as successful only with code 100 and a non-empty data
                        // list. Otherwise its message is shown and loading ends.
                        if (r.getCode() == 100 && !CollectionUtil.isNullOrEmpty(r.getData())) {
                            StringBuilder sb = new StringBuilder();
                            r.getData().forEach(f -> {
                                sb.append(f.getOrigin()).append(",");
                            });
                            // Origins are joined with commas and the trailing comma is cut: for
                            // example, origins a and b give a,b. The non-empty check above ensures
                            // there is a character to cut.
                            mD.add(ApiInvoker.getInstance().submitFeedback(content, sb.substring(0, sb.length() - 1))
                                    .subscribe(r1 -> {
                                        ToastUtils.show(r1.getMessage());
                                        if (r1.getCode() == 100) {
                                            finish();
                                            return;
                                        }
                                        dismissLoading();
                                    }, e -> {
                                        L.wtf(e);
                                        dismissLoading();
                                    }));
                        } else {
                            dismissLoading();
                            ToastUtils.show(r.getMessage());
                        }
                    }, e -> {
                        // A failed upload is logged and a generic failure text is shown instead of
                        // a server message.
                        L.wtf(e);
                        dismissLoading();
                        ToastUtils.show(getString(R.string.text_failed));
                    }, this::dismissLoading));
        }
    }
}
