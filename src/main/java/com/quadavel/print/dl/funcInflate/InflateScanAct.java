/*
 * Opens a camera scanner in one of two modes read from the EXTRA_MODE extra. Once camera
 * permission is granted, a CaptureFragment is placed in fl_content and reports each decode to
 * decodeCallback; a denied permission closes the screen. In single mode the first non-empty text
 * is returned as EXTRA_DATA. In print mode one row is built per text, barcode or QR element of the
 * app's render list, each scan fills the first empty row, and an RxInflateScanPrintEvent is posted
 * on the bus, with each row's tag linking it back to its element.
 */
package com.quadavel.print.dl.funcInflate;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.internal.LinkedTreeMap;
import com.google.zxing.Result;
import com.google.zxingCustom.CaptureFragment;
import com.luck.picture.lib.utils.ToastUtils;
import com.quadavel.print.dl.App;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.article.ArtBaseView;
import com.quadavel.print.dl.article.pojo.ArtBarCode;
import com.quadavel.print.dl.article.pojo.ArtDefault;
import com.quadavel.print.dl.article.pojo.ArtQrCode;
import com.quadavel.print.dl.article.pojo.ArtText;
import com.quadavel.print.dl.article.view.ArtBarCodeView;
import com.quadavel.print.dl.article.view.ArtQrCodeView;
import com.quadavel.print.dl.article.view.ArtTextView;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.print.dl.pojo.inflate.RxInflateScanPrintEvent;
import com.quadavel.print.dl.util.TextWatcherIMPL;
import com.quadavel.universal.permission.PermissionManager;
import com.quadavel.universal.util.RxBusHelper;

import java.util.Map;

/**
 * 续印和填充打印 扫一扫功能 界面类型
 */
public class InflateScanAct extends BaseActivity implements CaptureFragment.DecodeCallback {

    /**
     * 只扫码一次，不填充到模板
     */
    public static final int MODE_SCAN_ONE = 1;
    /**
     * 扫码填充到模板
     */
    public static final int MODE_SCAN_PRINT = 2;


    @BindView(R.id.inflate_scan_root)
    View scanRoot;

    @BindView(R.id.inflate_scan_group)
    ViewGroup scanGroup;

    /**
     * Either MODE_SCAN_ONE or MODE_SCAN_PRINT; any other value makes decodeCallback do nothing
     * after its empty checks.
     */
    int mode;
    /**
     * Torch state toggled by the light button; the button's selected state mirrors this flag.
     */
    boolean isFlashOn = false;
    CaptureFragment captureFragment = null;
    ImageView lightView;
    View backView;

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        // A missing extra falls back to single-scan mode.
        mode = getIntent().getIntExtra("EXTRA_MODE", MODE_SCAN_ONE);

        captureFragment = CaptureFragment.newInstance(R.layout.custom_inflate_scan, R.id.preview_view, R.id.fl_scan, R.id.iv_scan, -1, null);

        mD.add(PermissionManager.getInstance().requestPermission(this, Manifest.permission.CAMERA)
                .subscribe(result -> {
                    if (result.isSuccess()) {
                        // The callback is attached before the fragment is committed, so no decode
                        // can arrive without a receiver.
                        captureFragment.setDecodeCallback(this);
                        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, captureFragment).commit();
                    } else {
                        finishUI();
                    }
                }));

        // Rows are built in print mode whatever the permission result; if the screen closes, they
        // are simply never used.
        if (mode == MODE_SCAN_PRINT) {
            inflateContentGroup();
        }
    }

    /**
     * 为文本、条码、二维码元素生成扫码填充项
     */
    private void inflateContentGroup() {
        // Clears earlier rows so a repeated call does not duplicate them.
        scanGroup.removeAllViews();
        LinkedTreeMap<Integer, ArtBaseView<? extends ArtDefault.Obj>> data = App.getInstance().getInflateRenderList();
        App.getInstance().getInflatePrintList();
        for (Map.Entry<Integer, ArtBaseView<? extends ArtDefault.Obj>> entry : data.entrySet()) {
            Integer indexRender = entry.getKey();
            ArtBaseView artBaseView = entry.getValue();
            // Only text, barcode and QR code elements can take scanned text; other element types
            // get no row.
            if (artBaseView instanceof ArtTextView || artBaseView instanceof ArtBarCodeView || artBaseView instanceof ArtQrCodeView) {
                ArtDefault.Obj obj = artBaseView.getArtData();
                View itemView = LayoutInflater.from(this).inflate(R.layout.item_inflate_scan_content, scanGroup, false);
                // The render-list key stored as the tag is what decodeCallback later reads to tell
                // which element a row fills.
                itemView.setTag(indexRender);
                TextView content = itemView.findViewById(R.id.item_inflate_scan_content);
                TextView key = itemView.findViewById(R.id.item_inflate_scan_key);
                View clearAction = itemView.findViewById(R.id.item_inflate_scan_clear);
                if (obj instanceof ArtText) {
                    ArtText artText = (ArtText) obj;
                    key.setText(artText.promptName);
                    // Shows entry 1 of the element's textBox as the row's current content. A row
                    // that is already filled is passed over by later scans.
                    content.setText(artText.textBox.get(1));
                } else if (obj instanceof ArtBarCode) {
                    ArtBarCode artBarCode = (ArtBarCode) obj;
                    key.setText(artBarCode.promptName);
                    content.setText(artBarCode.textBox.get(1));
                } else if (obj instanceof ArtQrCode) {
                    ArtQrCode artQrCode = (ArtQrCode) obj;
                    key.setText(artQrCode.promptName);
                    content.setText(artQrCode.textBox.get(1));
                }

                // The clear button is shown only for non-empty rows; clearing a row makes it the
                // target of a later scan again.
                clearAction.setVisibility(TextUtils.isEmpty(content.getText()) ? View.GONE : View.VISIBLE);
                clearAction.setOnClickListener(v -> content.setText(""));

                content.addTextChangedListener(new TextWatcherIMPL() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        clearAction.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                    }
                });
                scanGroup.addView(itemView);
            }
        }
        // With no eligible elements, the whole row area is hidden.
        scanRoot.setVisibility(scanGroup.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.act_inflate_scan;
    }


    @Override
    public void onViewRenderCompleted() {
        // Looks these views up in the capture fragment's own layout, so this needs that fragment's
        // view to exist already.
        lightView = captureFragment.getView().findViewById(R.id.iv_light);
        backView = captureFragment.getView().findViewById(R.id.iv_back);

        lightView.setSelected(isFlashOn);
        lightView.setOnClickListener(this::onViewClick);
        backView.setOnClickListener(v -> finishUI());
    }


    @Override
    public void decodeCallback(Result result, Bitmap bitmap, float scaleFactor) {
        // A null result or empty text counts as cancelled: a toast is shown and nothing is
        // returned or posted.
        if (result == null) {
            ToastUtils.showToast(this, getString(R.string.text_cancel));
            return;
        }

        String content = result.getText();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(this, getString(R.string.text_cancel));
            return;
        }

        // Single mode hands the text back in EXTRA_DATA with RESULT_OK and closes.
        if (mode == MODE_SCAN_ONE) {
            setResult(RESULT_OK, new Intent().putExtra("EXTRA_DATA", content));
            finishUI();
        } else if (mode == MODE_SCAN_PRINT) {
            RxInflateScanPrintEvent event = new RxInflateScanPrintEvent();
            // Walks the rows in display order, fills only the first empty one, then stops, so each
            // scan fills at most one row. With row A filled and rows B and C empty, a scan writes
            // into B and sets event.index to B's tag.
            for (int i = 0; i < scanGroup.getChildCount(); i++) {
                View childView = scanGroup.getChildAt(i);
                View itemContent = childView.findViewById(R.id.item_inflate_scan_content);
                Object tag = childView.getTag();
                if (tag == null || itemContent == null) {
                    continue;
                }

                // A tag that is not a Number leaves -1, and the row is skipped.
                int indexRender = -1;
                if (tag instanceof Number) {
                    indexRender = ((Number) tag).intValue();
                }
                if (indexRender == -1) {
                    continue;
                }

                TextView tvItemContent = (TextView) itemContent;
                if (TextUtils.isEmpty(tvItemContent.getText())) {
                    tvItemContent.setText(content);
                    event.index = indexRender;
                    event.content = content;
                    break;
                }
            }

            //判断所有扫码字段是否已填充，全部填充时标记为可直接打印
            int fullNum = 0;
            for (int i = 0; i < scanGroup.getChildCount(); i++) {
                View childView = scanGroup.getChildAt(i);
                View itemContent = childView.findViewById(R.id.item_inflate_scan_content);
                if (childView.getTag() == null || itemContent == null) {
                    continue;
                }
                TextView tvItemContent = (TextView) itemContent;
                if (!TextUtils.isEmpty(tvItemContent.getText().toString())) {
                    fullNum++;
                }
            }
            // True only when at least one row exists and every child counted as filled. With three
            // rows, filling B gives 2 of 3, so false; the next scan fills C, 3 of 3, so true.
            event.isFullPrint = fullNum > 0 && fullNum == scanGroup.getChildCount();

            // Nothing is posted when every row was already filled, so such a scan changes nothing.
            if (event.index != null && event.index != -1 && event.content != null) {
                //发布扫码数据变动通知
                RxBusHelper.get().post(event);
            }
        }
    }


    @Override
    public void onViewClick(View v) {
        int id = v.getId();
        // Flips the torch and the button's selected state together so the icon matches the light.
        if (id == R.id.iv_light) {
            isFlashOn = !isFlashOn;
            lightView.setSelected(isFlashOn);
            captureFragment.setTorch(isFlashOn);
        }
    }
}
