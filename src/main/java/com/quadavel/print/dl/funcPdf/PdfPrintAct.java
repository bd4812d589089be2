/*
 * Shows the print settings for a PDF job and keeps them in one RxPdfParamChangeEvent taken from
 * the launch intent. Each edit to rotation, X/Y offset, page range or copy count is written into
 * that shared object, and the same instance is then posted on RxBusHelper so a listener elsewhere
 * can react. Print and preview page taps are not handled here; they are posted as
 * RxProxyClickEvent carrying the tapped view id. Printing first needs a VIP feature check to pass
 * and a live hardware connection, and the connected device name is refreshed on every resume.
 */
package com.quadavel.print.dl.funcPdf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.hjq.toast.ToastUtils;
import com.quadavel.print.dl.App;
import com.quadavel.print.dl.Navigator;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.api.ApiInvoker;
import com.quadavel.print.dl.base.AnimationListenerIMPL;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.print.dl.pojo.RxProxyClickEvent;
import com.quadavel.print.dl.pojo.pdf.RxPdfParamChangeEvent;
import com.quadavel.print.dl.util.StringParseUtil;
import com.quadavel.print.dl.web.JsBridge;
import com.quadavel.print.dl.web.WebFullAct;
import com.quadavel.print.dl.widget.DefaultSeekGroup;
import com.quadavel.universal.connector.HCEnum;
import com.quadavel.universal.connector.HardwareConnector;
import com.quadavel.universal.util.L;
import com.quadavel.universal.util.RxBusHelper;

import java.util.Locale;

/**
 * PDF打印
 */
public class PdfPrintAct extends BaseActivity {

    @BindView(R.id.pdf_print_device)
    TextView device;
    @BindView(R.id.pdf_print_rotate0)
    ImageView rotate0;
    @BindView(R.id.pdf_print_rotate90)
    ImageView rotate90;
    @BindView(R.id.pdf_print_rotate180)
    ImageView rotate180;
    @BindView(R.id.pdf_print_offset_x_seek)
    DefaultSeekGroup offsetXSeek;
    @BindView(R.id.pdf_print_offset_y_seek)
    DefaultSeekGroup offsetYSeek;
    @BindView(R.id.pdf_print_range_start)
    EditText rangeStart;
    @BindView(R.id.pdf_print_range_end)
    EditText rangeEnd;
    @BindView(R.id.pdf_print_count_reduce)
    View countReduce;
    @BindView(R.id.pdf_print_count_plus)
    View countPlus;
    @BindView(R.id.pdf_print_count_input)
    TextView printCount;
    @BindView(R.id.print)
    TextView print;
    @BindView(R.id.art_edit_vip_limit)
    View vipLimit;

    /**
     * Job settings, shared by every handler below, which change this one instance in place and
     * repost it; the field stays null when afterCreate finishes early for a missing extra.
     */
    private RxPdfParamChangeEvent data;

    @Override
    protected int getLayoutId() {
        return R.layout.act_pdf_print;
    }

    @Override
    protected boolean isKeyboardEnable() {
        return true;
    }

    @Override
    protected boolean setupSoftInputHandler() {
        return true;
    }

    /**
     * Launchers created in onCreate; onViewClick later fills their input intents and launches
     * them.
     */
    Navigator.LauncherWrapper bluetoothDetailLauncher;
    Navigator.LauncherWrapper wifiDetailLauncher;
    Navigator.LauncherWrapper vipLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The port types pick the Bluetooth or the Wi-Fi detail screen. Their results are
        // ignored.
        bluetoothDetailLauncher = Navigator.Device.toDeviceDetailAct(this, HCEnum.PORT_BLE, result -> {});
        wifiDetailLauncher = Navigator.Device.toDeviceDetailAct(this, HCEnum.PORT_WIFI, result -> {});
        // refresh the VIP info once the member page returns
        vipLauncher = Navigator.Widget.toWebAct(this, result -> {
            // Fetches the VIP section from the cloud, and the subscription is added to mD. Stored
            // VIP info changes only when the code is 100 and both data and VIP info are non-null;
            // errors are only logged.
            mD.add(ApiInvoker.getInstance().fetchCloudVipPart().subscribe(resp -> {
                if (resp.getCode() == 100
                        && resp.getData() != null
                        && resp.getData().getVipInfo() != null) {
                    App.getInstance().getVipLimit().setVipInfo(resp.getData().getVipInfo());
                }
            }, e -> {
                L.wtf(e);
            }));
        });
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Parcelable parcelable = intent.getParcelableExtra("EXTRA_DATA");
        // Without an RxPdfParamChangeEvent under EXTRA_DATA the screen has nothing to edit, so it
        // closes before any view is filled.
        if (!(parcelable instanceof RxPdfParamChangeEvent)) {
            finishUI();
            return;
        }
        // Back and settings stay disabled for 200 ms. The animation runs from alpha 1.0 to 1.0, so
        // nothing changes on screen; it only serves as a timer whose end enables both views again.
        findViewById(R.id.iv_back_proxy).setEnabled(false);
        findViewById(R.id.pdf_setting).setEnabled(false);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 1.0f);
        alphaAnimation.setDuration(200L);
        alphaAnimation.setAnimationListener(new AnimationListenerIMPL() {
            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.iv_back_proxy).setEnabled(true);
                findViewById(R.id.pdf_setting).setEnabled(true);
            }
        });
        findViewById(android.R.id.content).startAnimation(alphaAnimation);
        data = (RxPdfParamChangeEvent) parcelable;
        // Sets render on the shared object, so every post from the handlers below carries it as
        // true.
        data.render = true;
        // Highlights the icon that matches the incoming rotation; a value other than 0, 90 or 180
        // leaves all three icons as the layout set them.
        if (data.rotate == 0) {
            rotate0.setImageResource(R.drawable.ic_direction_0_checked);
            rotate90.setImageResource(R.drawable.ic_direction_90_check);
            rotate180.setImageResource(R.drawable.ic_direction_180_check);
        } else if (data.rotate == 90) {
            rotate0.setImageResource(R.drawable.ic_direction_0_check);
            rotate90.setImageResource(R.drawable.ic_direction_90_checked);
            rotate180.setImageResource(R.drawable.ic_direction_180_check);
        } else if (data.rotate == 180) {
            rotate0.setImageResource(R.drawable.ic_direction_0_check);
            rotate90.setImageResource(R.drawable.ic_direction_90_check);
            rotate180.setImageResource(R.drawable.ic_direction_180_checked);
        }
        // Offsets run from -10 to 10 while the seek bar works on 0..20, so values are shifted by
        // offsetMax in both directions. For example, offsetX = -3 sets progress 7, and dragging to
        // 15 stores offsetX = 5.
        int offsetMax = 10;
        offsetXSeek.setDrawOffset(0 - offsetMax);
        // The listener is detached while the range and start position are set, and attached
        // afterwards, so only later changes reach the handler that writes data and posts it.
        offsetXSeek.setListener(null);
        offsetXSeek.setParam(0, offsetMax * 2, data.offsetX + offsetMax, data.offsetX + offsetMax);
        offsetXSeek.setListener(new DefaultSeekGroup.ProgressListener() {
            @Override
            public String onProgressDraw(int progress) {
                return String.valueOf(progress - offsetMax);
            }

            @Override
            public String onProgressChanged(int progress) {
                data.offsetX = progress - offsetMax;
                RxBusHelper.get().post(data);
                return String.valueOf(data.offsetX);
            }
        });
        // Same shift by offsetMax as for X, applied to offsetY.
        offsetYSeek.setDrawOffset(0 - offsetMax);
        offsetYSeek.setListener(null);
        offsetYSeek.setParam(0, offsetMax * 2, data.offsetY + offsetMax, data.offsetY + offsetMax);
        offsetYSeek.setListener(new DefaultSeekGroup.ProgressListener() {
            @Override
            public String onProgressDraw(int progress) {
                return String.valueOf(progress - offsetMax);
            }

            @Override
            public String onProgressChanged(int progress) {
                data.offsetY = progress - offsetMax;
                RxBusHelper.get().post(data);
                return String.valueOf(data.offsetY);
            }
        });
        rangeStart.setText(String.valueOf(data.rangeStart));
        rangeEnd.setText(String.valueOf(data.rangeEnd));
        // Minus is disabled at 1 copy and plus at 999, the same bounds onViewClick clamps to.
        countReduce.setEnabled(data.printCount > 1);
        countPlus.setEnabled(data.printCount < 999);
        printCount.setText(String.format(Locale.ENGLISH, "%d", data.printCount));
        // Total = pages in range times copies, with the page count floored at 1. For example,
        // range 2..5 with 3 copies gives 4 * 3 = 12, and an end below the start still counts as
        // one page.
        int printCountCalculate = Math.max(1, (data.rangeEnd - data.rangeStart + 1)) * data.printCount;
        print.setText(getString(R.string.pdf_print_execute, printCountCalculate));
    }

    @Override
    protected void onSoftInputChanged(boolean shown) {
        // Range edits are applied only when the keyboard hides, so the fields may hold partial
        // text while it is shown.
        if (!shown) {
            // Both fields are parsed with StringParseUtil.readInt, passing rangeMax as the second
            // argument for the end and rangeMin for the start.
            int pdfRangeEnd = StringParseUtil.readInt(rangeEnd.getText().toString(), data.rangeMax);
            int pdfRangeStart = StringParseUtil.readInt(rangeStart.getText().toString(), data.rangeMin);
            // Each bound is clamped into [rangeMin, rangeMax], then the start is pulled down to
            // the end if it exceeds it. For example, with limits 1..10, start 12 and end 4 become
            // 10 and 4, then 4 and 4.
            if (pdfRangeStart < data.rangeMin) {
                pdfRangeStart = data.rangeMin;
            }
            if (pdfRangeStart > data.rangeMax) {
                pdfRangeStart = data.rangeMax;
            }
            if (pdfRangeEnd > data.rangeMax) {
                pdfRangeEnd = data.rangeMax;
            }
            if (pdfRangeEnd < data.rangeMin) {
                pdfRangeEnd = data.rangeMin;
            }
            if (pdfRangeStart > pdfRangeEnd) {
                pdfRangeStart = pdfRangeEnd;
            }
            // The assignment inside setText stores the clamped value in data, so the field and the
            // shared object agree; the cursor then moves to the end of the new text.
            rangeStart.setText(String.valueOf(data.rangeStart = pdfRangeStart));
            rangeStart.setSelection(rangeStart.getText().length());
            rangeEnd.setText(String.valueOf(data.rangeEnd = pdfRangeEnd));
            rangeEnd.setSelection(rangeEnd.getText().length());
            int totalPrints = Math.max(1, (data.rangeEnd - data.rangeStart + 1)) * data.printCount;
            print.setText(getString(R.string.pdf_print_execute, totalPrints));
            // Posted only after the total label is recomputed, so listeners receive the clamped
            // range.
            RxBusHelper.get().post(data);
        }
    }

    @OnFocusChange({R.id.pdf_print_range_start, R.id.pdf_print_range_end})
    public void onFocusChanged(View view, boolean hasFocus) {
        // When either range field gains focus, all of its text is selected. This is posted to the
        // view's queue so it runs after the current focus change has been handled, not inside it.
        if (view.getId() == R.id.pdf_print_range_start) {
            if (hasFocus) {
                rangeStart.post(() -> {
                    rangeStart.setSelection(0, rangeStart.getText().length());
                });
            }
        } else if (view.getId() == R.id.pdf_print_range_end) {
            if (hasFocus) {
                rangeEnd.post(() -> {
                    rangeEnd.setSelection(0, rangeEnd.getText().length());
                });
            }
        }
    }

    @Override
    protected boolean setupRenderFinishListener() {
        return super.setupRenderFinishListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume so the label follows connection changes made on other screens.
        // The alias is used unless it is empty, in which case the hardware name is shown.
        if (HardwareConnector.getInstance().isConnected()) {
            String hwAlias = HardwareConnector.getInstance().getHardwareAliasName();
            String hwName = HardwareConnector.getInstance().getHardwareName();
            device.setText(TextUtils.isEmpty(hwAlias) ? hwName : hwAlias);
        } else {
            device.setText("");
        }
    }

    @Override
    @OnClick({R.id.pdf_print_device_group, R.id.pdf_print_rotate0, R.id.pdf_print_rotate90, R.id.pdf_print_rotate180,
            R.id.pdf_print_count_reduce, R.id.pdf_print_count_plus, R.id.print, R.id.pdf_setting,
            R.id.art_edit_vip_limit, R.id.art_edit_vip_limit_close, R.id.art_edit_vip_limit_pay,
            R.id.iv_back_proxy, R.id.pdf_preview_previous_proxy, R.id.pdf_preview_next_proxy})
    protected void onViewClick(View view) {
        // A tap on the vipLimit overlay itself matches no case here and has no effect.
        switch (view.getId()) {
            case R.id.iv_back_proxy:
                // Back taps closer together than ITEM_CLICK_INTERVAL_LIMIT are dropped.
                // itemClickInterval is shared with the preview proxies below, so a tap on either
                // kind blocks the other for that period.
                if (System.currentTimeMillis() - itemClickInterval < ITEM_CLICK_INTERVAL_LIMIT) {
                    return;
                }
                itemClickInterval = System.currentTimeMillis();
                finishUI();
                break;
            case R.id.art_edit_vip_limit_close:
                vipLimit.setVisibility(View.GONE);
                break;
            case R.id.art_edit_vip_limit_pay:
                vipLimit.setVisibility(View.GONE);
                // A new intent is built on each tap from JsBridge's host and query parameters, and
                // the callback registered in onCreate refreshes the VIP info when that page
                // returns.
                vipLauncher.input = new Intent(this, WebFullAct.class).putExtra("EXTRA_DATA", JsBridge.combineHost("mateapp/#/member") + JsBridge.combineQueryParams(true, true));
                vipLauncher.launcher.launch(vipLauncher.input);
                break;
            case R.id.print:
                // With the keyboard up, the first tap only closes it, so printing needs another
                // tap. Then the checks run in order: a failed VIP feature check shows the limit
                // overlay; a live connection posts the click for the listener to print; otherwise
                // the device field's hint is shown as a toast.
                if (softInputShowing) {
                    closeSoftInput();
                } else {
                    if (!App.getInstance().getVipLimit().queryFunctionValidate("app_func_22")) {
                        vipLimit.setVisibility(View.VISIBLE);
                    } else if (HardwareConnector.getInstance().isConnected()) {
                        RxBusHelper.get().post(new RxProxyClickEvent(view.getId()));
                    } else {
                        ToastUtils.show(device.getHint());
                    }
                }
                break;
            case R.id.pdf_setting:
                // When not connected, shows a toast and opens the device list. An SPP or BLE link
                // opens the Bluetooth detail screen and a Wi-Fi link the Wi-Fi one, each given the
                // hardware MAC; a connection that passes none of these three checks does nothing.
                if (!HardwareConnector.getInstance().isConnected()) {
                    ToastUtils.show(getString(R.string.hc_not_conn2));
                    Navigator.Device.toDeviceRecordAct(this, false);
                } else if (HardwareConnector.getInstance().isSPPConnected()
                        || HardwareConnector.getInstance().isBLEConnected()) {
                    // putExtra on the launcher's stored intent replaces the previous MAC under the
                    // same key on each tap.
                    bluetoothDetailLauncher.input.putExtra("EXTRA_DATA", HardwareConnector.getInstance().getHardwareMacAddr());
                    bluetoothDetailLauncher.launcher.launch(bluetoothDetailLauncher.input);
                } else if (HardwareConnector.getInstance().isWifiConnected()) {
                    wifiDetailLauncher.input.putExtra("EXTRA_DATA", HardwareConnector.getInstance().getHardwareMacAddr());
                    wifiDetailLauncher.launcher.launch(wifiDetailLauncher.input);
                }
                break;
            case R.id.pdf_print_device_group:
                Navigator.Device.toDeviceRecordAct(this, true);
                break;
            // Each rotation option checks its own icon, unchecks the other two, stores the angle
            // and posts the change.
            case R.id.pdf_print_rotate0:
                rotate0.setImageResource(R.drawable.ic_direction_0_checked);
                rotate90.setImageResource(R.drawable.ic_direction_90_check);
                rotate180.setImageResource(R.drawable.ic_direction_180_check);
                data.rotate = 0;
                RxBusHelper.get().post(data);
                break;
            case R.id.pdf_print_rotate90:
                rotate0.setImageResource(R.drawable.ic_direction_0_check);
                rotate90.setImageResource(R.drawable.ic_direction_90_checked);
                rotate180.setImageResource(R.drawable.ic_direction_180_check);
                data.rotate = 90;
                RxBusHelper.get().post(data);
                break;
            case R.id.pdf_print_rotate180:
                rotate0.setImageResource(R.drawable.ic_direction_0_check);
                rotate90.setImageResource(R.drawable.ic_direction_90_check);
                rotate180.setImageResource(R.drawable.ic_direction_180_checked);
                data.rotate = 180;
                RxBusHelper.get().post(data);
                break;
            case R.id.pdf_print_count_plus:
            case R.id.pdf_print_count_reduce:
                // One branch serves both buttons: the sign comes from comparing the view with
                // countPlus, and the result is clamped to 1..999. For example, plus at 999 gives
                // min(1000, 999) = 999, and minus at 1 gives max(1, 0) = 1.
                data.printCount = Math.min(
                        Math.max(1, data.printCount + (view.equals(countPlus) ? 1 : -1)), 999);
                int totalPrints = Math.max(1, (data.rangeEnd - data.rangeStart + 1)) * data.printCount;
                countReduce.setEnabled(data.printCount > 1);
                countPlus.setEnabled(data.printCount < 999);
                this.printCount.setText(String.format(Locale.ENGLISH, "%d", data.printCount));
                print.setText(getString(R.string.pdf_print_execute, totalPrints));
                RxBusHelper.get().post(data);
                break;
            case R.id.pdf_preview_next_proxy:
            case R.id.pdf_preview_previous_proxy:
                // Preview page taps are throttled the same way as back, then forwarded as proxy
                // events carrying the view id.
                if (System.currentTimeMillis() - itemClickInterval < ITEM_CLICK_INTERVAL_LIMIT) {
                    return;
                }
                itemClickInterval = System.currentTimeMillis();
                RxBusHelper.get().post(new RxProxyClickEvent(view.getId()));
                break;
        }
    }
}
