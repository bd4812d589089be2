/*
 * Runs the print-settings screen for a photo job. The screen takes an RxPhotoParamChangeEvent from
 * the intent and lets the user edit rotation, X/Y offset, page range and copy count. After each
 * edit it posts that same mutated event on the RxBus for subscribers. The page range is only
 * parsed and clamped when the soft keyboard hides. Print and preview-navigation taps are not
 * handled here but forwarded as RxProxyClickEvent. The device settings button opens a detail
 * screen chosen by connection type, and the VIP pay path opens a web page whose return refreshes
 * the app-wide VIP info.
 */
package com.quadavel.print.dl.funcPhoto;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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
import com.quadavel.print.dl.pojo.photo.RxPhotoParamChangeEvent;
import com.quadavel.print.dl.util.StringParseUtil;
import com.quadavel.print.dl.web.JsBridge;
import com.quadavel.print.dl.web.WebFullAct;
import com.quadavel.print.dl.widget.DefaultSeekGroup;
import com.quadavel.universal.connector.HCEnum;
import com.quadavel.universal.connector.HardwareConnector;
import com.quadavel.universal.util.DensityUtil;
import com.quadavel.universal.util.L;
import com.quadavel.universal.util.RxBusHelper;

import java.util.Locale;

public class PhotoPrintAct extends BaseActivity {

    @BindView(R.id.photo_print_count_reduce)
    View countReduce;
    @BindView(R.id.photo_print_count_plus)
    View countPlus;
    @BindView(R.id.photo_print_count_input)
    TextView printCount;

    @BindView(R.id.photo_print_offset_x_seek)
    DefaultSeekGroup offsetXSeek;
    @BindView(R.id.photo_print_offset_y_seek)
    DefaultSeekGroup offsetYSeek;

    @BindView(R.id.photo_print_range_start)
    EditText rangeStart;
    @BindView(R.id.photo_print_range_end)
    EditText rangeEnd;

    @BindView(R.id.photo_print_rotate0)
    ImageView rotate0;
    @BindView(R.id.photo_print_rotate90)
    ImageView rotate90;
    @BindView(R.id.photo_print_rotate180)
    ImageView rotate180;

    @BindView(R.id.photo_print_device)
    TextView device;
    @BindView(R.id.print)
    TextView print;

    @BindView(R.id.art_edit_vip_limit)
    View vipLimit;

    /**
     * Set once in afterCreate from the intent extra and then changed in place, so every post on
     * the bus carries this one instance.
     */
    private RxPhotoParamChangeEvent data;
    /**
     * These three launchers are created in onCreate, before any click handler can use them.
     */
    Navigator.LauncherWrapper bluetoothDetailLauncher;
    Navigator.LauncherWrapper wifiDetailLauncher;
    Navigator.LauncherWrapper vipLauncher;

    @Override
    protected int getLayoutId() {
        return R.layout.act_photo_print;
    }

    @Override
    protected boolean setupSoftInputHandler() {
        return true;
    }

    @Override
    protected boolean isKeyboardEnable() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Results from the device detail screens are ignored, since both callbacks are empty.
        bluetoothDetailLauncher = Navigator.Device.toDeviceDetailAct(this, HCEnum.PORT_BLE, result -> {
        });
        wifiDetailLauncher = Navigator.Device.toDeviceDetailAct(this, HCEnum.PORT_WIFI, result -> {
        });
        // On return from the web page, the cloud VIP data is fetched again. Only a response with
        // code 100 and non-null data and vipInfo updates the global VIP limit; errors are only
        // logged.
        vipLauncher = Navigator.Widget.toWebAct(this, result -> {
            mD.add(ApiInvoker.getInstance().fetchCloudVipPart()
                    .subscribe(resp -> {
                        if(resp.getCode() == 100
                                && resp.getData() != null
                                && resp.getData().getVipInfo() != null) {
                            App.getInstance().getVipLimit()
                                    .setVipInfo(resp.getData().getVipInfo());
                        }
                    }, e -> L.wtf(e)));
        });
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Parcelable value = intent.getParcelableExtra("EXTRA_DATA");
        // A missing extra also fails instanceof, so the screen closes at once when no event of the
        // right type was passed.
        if(!(value instanceof RxPhotoParamChangeEvent)) {
            finishUI();
            return;
        }
        View anchorBack = findViewById(R.id.iv_back_proxy), anchorSetting = findViewById(R.id.menu_setting);
        // Back and settings stay disabled until a 200 ms animation ends. Alpha goes from 1 to 1,
        // so nothing visibly fades; the animation only serves as a timer against early taps.
        anchorBack.setEnabled(false);
        anchorSetting.setEnabled(false);
        AlphaAnimation entry = new AlphaAnimation(1, 1);
        entry.setDuration(200);
        entry.setAnimationListener(new AnimationListenerIMPL() {
            @Override
            public void onAnimationEnd(Animation animation) {
                anchorBack.setEnabled(true);
                anchorSetting.setEnabled(true);
            }
        });
        findViewById(android.R.id.content).startAnimation(entry);
        data = (RxPhotoParamChangeEvent) value;
        // The render flag is set on the received event before anything posts it.
        data.render = true;
        // A rotate value other than 0, 90 or 180 leaves all three icons as the layout defines
        // them.
        if(data.rotate == 0) {
            rotate0.setImageResource(R.drawable.ic_direction_0_checked);
            rotate90.setImageResource(R.drawable.ic_direction_90_check);
            rotate180.setImageResource(R.drawable.ic_direction_180_check);
        } else if(data.rotate == 90) {
            rotate0.setImageResource(R.drawable.ic_direction_0_check);
            rotate90.setImageResource(R.drawable.ic_direction_90_checked);
            rotate180.setImageResource(R.drawable.ic_direction_180_check);
        } else if(data.rotate == 180) {
            rotate0.setImageResource(R.drawable.ic_direction_0_check);
            rotate90.setImageResource(R.drawable.ic_direction_90_check);
            rotate180.setImageResource(R.drawable.ic_direction_180_checked);
        }
        // The listener is cleared before setParam and attached again afterwards, so the initial
        // setup cannot reach the new listener or post to the bus.
        offsetXSeek.setListener(null);
        offsetXSeek.setDrawOffset(-10);
        // The seek range 0..20 maps to offsets -10..10 by adding 10. For example, offsetX -3 gives
        // progress 7.
        offsetXSeek.setParam(0, 20,
                data.offsetX + 10, data.offsetX + 10);
        offsetXSeek.setListener(new DefaultSeekGroup.ProgressListener() {
            @Override
            public String onProgressDraw(int progress) {
                // The label subtracts 10 from progress, so progress 0 reads "-10" and 20 reads
                // "10".
                return String.format(Locale.ENGLISH, "%d", progress - 10);
            }

            @Override
            public String onProgressChanged(int progress) {
                // Each progress change writes the offset back and posts at once, without waiting
                // for the keyboard or any other commit.
                data.offsetX = progress - 10;
                RxBusHelper.get().post(data);
                return String.format(Locale.ENGLISH, "%d", data.offsetX);
            }
        });
        offsetYSeek.setListener(null);
        offsetYSeek.setDrawOffset(-10);
        offsetYSeek.setParam(0, 20,
                data.offsetY + 10, data.offsetY + 10);
        offsetYSeek.setListener(new DefaultSeekGroup.ProgressListener() {
            @Override
            public String onProgressDraw(int progress) {
                return String.format(Locale.ENGLISH, "%d", progress - 10);
            }

            @Override
            public String onProgressChanged(int progress) {
                data.offsetY = progress - 10;
                RxBusHelper.get().post(data);
                return String.format(Locale.ENGLISH, "%d", data.offsetY);
            }
        });
        rangeStart.setText(String.valueOf(data.rangeStart));
        rangeEnd.setText(String.valueOf(data.rangeEnd));
        // Minus is disabled at 1 copy and plus at 999, matching the clamp used in onViewClick.
        countReduce.setEnabled(data.printCount > 1);
        countPlus.setEnabled(data.printCount < 999);
        printCount.setText(String.format(Locale.ENGLISH, "%d", data.printCount));
        // Total sheets are the page count times the copy count, with the page count floored at 1.
        // For example, range 2..5 with 3 copies gives 4 × 3 = 12.
        int totalPrints = Math.max(1, data.rangeEnd - data.rangeStart + 1) * data.printCount;
        print.setText(getString(R.string.pdf_print_execute, totalPrints));
    }

    @Override
    protected void onSoftInputChanged(boolean show) {
        // Range edits are only committed when the keyboard hides. Until then the typed text is not
        // checked, and data keeps the old range.
        if(show == false) {
            int newRangeEnd = StringParseUtil.readInt(rangeEnd.getText().toString(), data.rangeMax);
            int newRangeStart = StringParseUtil.readInt(rangeStart.getText().toString(), data.rangeMin);
            // Both ends are clamped into rangeMin..rangeMax, then start is pulled down to end if
            // it passes it. For example, with min 1 and max 10, start 12 and end 4 become start 10
            // and then 4, while end stays 4.
            if(newRangeStart < data.rangeMin) newRangeStart = data.rangeMin;
            if(newRangeStart > data.rangeMax) newRangeStart = data.rangeMax;
            if(newRangeEnd > data.rangeMax) newRangeEnd = data.rangeMax;
            if(newRangeEnd < data.rangeMin) newRangeEnd = data.rangeMin;
            if(newRangeStart > newRangeEnd) newRangeStart = newRangeEnd;
            data.rangeStart = newRangeStart;
            // The fields are rewritten so they show the clamped numbers, and the cursor is moved
            // to the end of each.
            rangeStart.setText(String.valueOf(newRangeStart));
            rangeStart.setSelection(rangeStart.getText().length());
            data.rangeEnd = newRangeEnd;
            rangeEnd.setText(String.valueOf(newRangeEnd));
            rangeEnd.setSelection(rangeEnd.getText().length());
            int totalPrints = Math.max(1, data.rangeEnd - data.rangeStart + 1) * data.printCount;
            print.setText(getString(R.string.pdf_print_execute, totalPrints));
            // The event is posted even when nothing changed, so every keyboard close sends one
            // update.
            RxBusHelper.get().post(data);
        }
    }

    @OnFocusChange({R.id.photo_print_range_start, R.id.photo_print_range_end})
    public void onFocusChanged(View view, boolean gainFocus) {
        // On focus gain the whole text is selected. The call is posted so it runs after the
        // current focus event has been handled, rather than inside it.
        if(view.getId() == R.id.photo_print_range_start && gainFocus == true) {
            rangeStart.post(() -> {
                rangeStart.setSelection(0, rangeStart.getText().length());
            });
        } else if(view.getId() == R.id.photo_print_range_end && gainFocus == true) {
            rangeEnd.post(() -> {
                rangeEnd.setSelection(0, rangeEnd.getText().length());
            });
        }
    }

    @Override
    protected boolean setupRenderFinishListener() {
        View scroll = findViewById(R.id.photo_print_scroll);
        View cardView = (View) scroll.getParent();
        ViewGroup.LayoutParams params = cardView.getLayoutParams();
        // Before the base setup runs, the card holding the scroll view is fixed at 55% of the
        // screen height. For example, a 2000 px screen gives 1100 px.
        params.height = (int) (DensityUtil.getScreenHeight(App.getInstance()) * 0.55f);
        cardView.setLayoutParams(params);
        return super.setupRenderFinishListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The device label prefers the alias and falls back to the hardware name when the alias is
        // empty, and it is cleared when disconnected. Running this in onResume refreshes the label
        // after returning from the device screens.
        if(HardwareConnector.getInstance().isConnected()) {
            String hardwareAliasName = HardwareConnector.getInstance().getHardwareAliasName();
            String hardwareName = HardwareConnector.getInstance().getHardwareName();
            device.setText(TextUtils.isEmpty(hardwareAliasName) ? hardwareName : hardwareAliasName);
        } else {
            device.setText("");
        }
    }

    @Override
    @OnClick({
            R.id.iv_back_proxy,
            R.id.menu_setting,
            R.id.photo_print_device_group,
            R.id.photo_print_count_plus,
            R.id.photo_print_count_reduce,
            R.id.photo_print_rotate0,
            R.id.photo_print_rotate90,
            R.id.photo_print_rotate180,
            R.id.print,
            R.id.photo_preview_previous_proxy,
            R.id.photo_preview_next_proxy,
            R.id.art_edit_vip_limit,
            R.id.art_edit_vip_limit_close,
            R.id.art_edit_vip_limit_pay,
    })
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_proxy:
                // Clicks are debounced with the shared itemClickInterval timestamp, which is also
                // used by the preview previous and next buttons.
                if((System.currentTimeMillis() - itemClickInterval) < ITEM_CLICK_INTERVAL_LIMIT) {
                    break;
                }
                itemClickInterval = System.currentTimeMillis();
                finishUI();
                break;
            case R.id.menu_setting:
                // When not connected, a toast shows and the device record screen opens. SPP or BLE
                // opens the bluetooth detail screen, and Wi-Fi opens the Wi-Fi one, each with the
                // MAC address as EXTRA_DATA. A connection matching none of these does nothing.
                if(!HardwareConnector.getInstance().isConnected()) {
                    ToastUtils.show(getString(R.string.hc_not_conn2));
                    Navigator.Device.toDeviceRecordAct(this, false);
                } else if(HardwareConnector.getInstance().isSPPConnected()
                        || HardwareConnector.getInstance().isBLEConnected()) {
                    bluetoothDetailLauncher.launcher.launch(bluetoothDetailLauncher.input.putExtra("EXTRA_DATA",
                            HardwareConnector.getInstance().getHardwareMacAddr()
                    ));
                } else if(HardwareConnector.getInstance().isWifiConnected()) {
                    wifiDetailLauncher.launcher.launch(wifiDetailLauncher.input.putExtra("EXTRA_DATA",
                            HardwareConnector.getInstance().getHardwareMacAddr()
                    ));
                }
                break;
            case R.id.photo_preview_previous_proxy:
            case R.id.photo_preview_next_proxy:
                if((System.currentTimeMillis() - itemClickInterval) < ITEM_CLICK_INTERVAL_LIMIT) {
                    break;
                }
                itemClickInterval = System.currentTimeMillis();
                // The view id travels with the event, so a subscriber can tell previous from next.
                RxBusHelper.get().post(new RxProxyClickEvent(v.getId()));
                break;
            case R.id.photo_print_device_group:
                // This path opens the same record screen as settings does when disconnected, but
                // passes true instead of false.
                Navigator.Device.toDeviceRecordAct(this, true);
                break;
            case R.id.photo_print_count_reduce:
            case R.id.photo_print_count_plus:
                // Count moves by ±1 and is clamped to 1..999, so plus at 999 stays 999 and minus
                // at 1 stays 1. The total and both buttons are then refreshed the same way as in
                // afterCreate.
                data.printCount = Math.min(Math.max(1,
                        data.printCount + (v.equals(countPlus) ? 1 : -1)), 999);
                int totalPrints = Math.max(1, data.rangeEnd - data.rangeStart + 1) * data.printCount;
                countReduce.setEnabled(data.printCount > 1);
                countPlus.setEnabled(data.printCount < 999);
                this.printCount.setText(String.format(Locale.ENGLISH, "%d", data.printCount));
                this.print.setText(getString(R.string.pdf_print_execute, totalPrints));
                RxBusHelper.get().post(data);
                break;
            case R.id.photo_print_rotate0:
                // Each rotate option checks its own icon, unchecks the other two, stores the angle
                // and posts.
                rotate0.setImageResource(R.drawable.ic_direction_0_checked);
                rotate90.setImageResource(R.drawable.ic_direction_90_check);
                rotate180.setImageResource(R.drawable.ic_direction_180_check);
                data.rotate = 0;
                RxBusHelper.get().post(data);
                break;
            case R.id.photo_print_rotate90:
                rotate0.setImageResource(R.drawable.ic_direction_0_check);
                rotate90.setImageResource(R.drawable.ic_direction_90_checked);
                rotate180.setImageResource(R.drawable.ic_direction_180_check);
                data.rotate = 90;
                RxBusHelper.get().post(data);
                break;
            case R.id.photo_print_rotate180:
                rotate0.setImageResource(R.drawable.ic_direction_0_check);
                rotate90.setImageResource(R.drawable.ic_direction_90_check);
                rotate180.setImageResource(R.drawable.ic_direction_180_checked);
                data.rotate = 180;
                RxBusHelper.get().post(data);
                break;
            case R.id.print:
                // The checks run in order. An open keyboard is only closed, so that tap does not
                // print. Missing VIP access for "app_func_23" shows the limit overlay. No hardware
                // connection shows the device field's hint as a toast. Only when all pass is the
                // print click forwarded on the bus.
                if(softInputShowing) {
                    closeSoftInput();
                } else if(!App.getInstance().getVipLimit().queryFunctionValidate("app_func_23")) {
                    vipLimit.setVisibility(View.VISIBLE);
                } else if(!HardwareConnector.getInstance().isConnected()) {
                    ToastUtils.show(device.getHint());
                } else {
                    RxBusHelper.get().post(new RxProxyClickEvent(v.getId()));
                }
                break;
            case R.id.art_edit_vip_limit_close:
                // Closing only hides the overlay; the print request is dropped.
                vipLimit.setVisibility(View.GONE);
                break;
            case R.id.art_edit_vip_limit_pay:
                // The overlay is hidden and the launcher's input is replaced with a web page
                // intent for the member path plus query parameters. On return, the callback set in
                // onCreate refreshes the VIP info.
                vipLimit.setVisibility(View.GONE);
                vipLauncher.launcher.launch(vipLauncher.input = new Intent(this, WebFullAct.class)
                        .putExtra("EXTRA_DATA", JsBridge.combineHost("mateapp/#/member")
                                + JsBridge.combineQueryParams(true, true)));
                break;
        }
    }

}
