package com.quadavel.print.dl.funcDevice;

import android.app.Activity;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;

import com.quadavel.print.dl.Navigator;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.print.dl.funcDevice.frag.RecordTabBluetoothFrag;
import com.quadavel.print.dl.funcDevice.frag.RecordTabWifiFrag;
import com.quadavel.universal.ImageLoader;
import com.quadavel.universal.connector.HCEnum;
import com.quadavel.universal.connector.HardwareConnector;
import com.quadavel.universal.connector.HardwareParamSet;
import com.quadavel.universal.db.GreenDAOManager;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseRecyclerViewAdapter;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseViewHolder;

import java.util.Locale;

/**
 * Saved printers. The header shows the printer that is connected now; a Bluetooth tab and a Wi-Fi
 * tab list the saved records, and the search button opens the search screen of the tab shown.
 * With the boolean extra "EV_EXIT" set, the screen closes itself as soon as a search screen
 * returns with a printer connected, so the caller can go on printing.
 */
public class DeviceRecordAct extends BaseActivity {

    ImageView avatar;
    TextView status;
    TextView tabBluetooth;
    TextView tabWifi;

    RecordTabBluetoothFrag bluetoothFrag;
    RecordTabWifiFrag wifiFrag;

    Navigator.LauncherWrapper bluetoothSearchLauncher;
    Navigator.LauncherWrapper wifiSearchLauncher;
    Navigator.LauncherWrapper bluetoothDetailLauncher;
    Navigator.LauncherWrapper wifiDetailLauncher;

    private HCEnum.DCListenerIMPL connListener;
    private boolean exit;
    private boolean wifiShown;

    @Override
    protected int getLayoutId() {
        return R.layout.act_device_record;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        // When true, a successful search that leaves a printer connected closes this screen as
        // well.
        exit = getIntent().getBooleanExtra("EV_EXIT", false);

        avatar = findViewById(R.id.device_record_avatar);
        status = findViewById(R.id.device_record_status);
        tabBluetooth = findViewById(R.id.device_record_tab_bluetooth);
        tabWifi = findViewById(R.id.device_record_tab_wifi);
        View.OnClickListener click = this::onViewClick;
        findViewById(R.id.device_record_search_device).setOnClickListener(click);
        tabBluetooth.setOnClickListener(click);
        tabWifi.setOnClickListener(click);

        // Launchers must be registered while the activity is being created.
        bluetoothSearchLauncher = Navigator.Device.toSearchBluetoothAct(this, this::onSearchResult);
        wifiSearchLauncher = Navigator.Device.toSearchWIFIAct(this, this::onSearchResult);
        // A detail screen can rename, change or delete a record, so the lists are reloaded on
        // every return.
        bluetoothDetailLauncher = Navigator.Device.toDeviceDetailAct(this, HCEnum.PORT_BLE, result -> refreshUI());
        wifiDetailLauncher = Navigator.Device.toDeviceDetailAct(this, HCEnum.PORT_WIFI, result -> refreshUI());

        // After recreation the fragment manager restores the old tab fragments into the container.
        // They are removed, so only the two new ones, which hold the detail launchers, remain.
        // Commits run later, so the list indexed here does not shrink during the loop.
        if (savedInstanceState != null) {
            for (int i = 0; i < getSupportFragmentManager().getFragments().size(); i++) {
                if (getSupportFragmentManager().getFragments().get(i).getId() == R.id.device_record_container) {
                    getSupportFragmentManager().beginTransaction()
                            .remove(getSupportFragmentManager().getFragments().get(i))
                            .commit();
                }
            }
        }
        bluetoothFrag = new RecordTabBluetoothFrag(bluetoothDetailLauncher);
        wifiFrag = new RecordTabWifiFrag(wifiDetailLauncher);
        // Both tabs stay added and only their visibility changes, so switching tabs keeps each
        // list's state.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.device_record_container, bluetoothFrag)
                .add(R.id.device_record_container, wifiFrag)
                .hide(wifiFrag)
                .commit();
        // Starts on Bluetooth and sets wifiShown, which picks the launcher the search button uses.
        showTab(false);

        // The listener is kept in a field so onDestroy removes this same instance from the shared
        // connector.
        HardwareConnector.getInstance().putConnectChangedListener(connListener = new HCEnum.DCListenerIMPL() {
            @Override
            public void onConnectResult(int port, int ret, Object obj) {
                refreshUI();
            }

            @Override
            public void onConnectChanged(int port, int ret, Object obj) {
                refreshUI();
            }

            @Override
            public void onUsbPermissionInfo(SparseArray<UsbDevice> array) {
            }
        });
        refreshStatus();
    }

    @Override
    protected void onViewClick(View v) {
        int id = v.getId();
        if (id == R.id.device_record_tab_bluetooth) {
            showTab(false);
        } else if (id == R.id.device_record_tab_wifi) {
            showTab(true);
        } else if (id == R.id.device_record_search_device) {
            // A plain search has no target record, so any target left by an earlier row tap is
            // removed from the shared Intent.
            Navigator.LauncherWrapper wrapper = wifiShown ? wifiSearchLauncher : bluetoothSearchLauncher;
            // The wrapper reuses one Intent for every launch, so an extra put by searchBluetooth
            // or searchWIFI would still be there.
            wrapper.input.removeExtra("EXTRA_DATA");
            wrapper.launcher.launch(wrapper.input);
        }
    }

    /**
     * Opens the Bluetooth search with this record as its target, which it connects to as soon as
     * discovery finds its address.
     */
    public void searchBluetooth(HardwareParamSet set) {
        Intent input = bluetoothSearchLauncher.input;
        // This writes to the same shared Intent the search button clears before each plain search.
        input.putExtra("EXTRA_DATA", set);
        bluetoothSearchLauncher.launcher.launch(input);
    }

    /**
     * Opens the Wi-Fi screen filled with this record, which connects to its address and port at
     * once.
     */
    public void searchWIFI(HardwareParamSet set) {
        Intent input = wifiSearchLauncher.input;
        input.putExtra("EXTRA_DATA", set);
        wifiSearchLauncher.launcher.launch(input);
    }

    private void onSearchResult(ActivityResult result) {
        // All three must hold: the flag, a RESULT_OK answer and a live connection. Otherwise the
        // screen stays and reloads, so a newly saved record appears.
        if (exit && result.getResultCode() == Activity.RESULT_OK && HardwareConnector.getInstance().isConnected()) {
            finish();
            return;
        }
        refreshUI();
    }

    private void showTab(boolean wifi) {
        wifiShown = wifi;
        tabBluetooth.setSelected(!wifi);
        tabWifi.setSelected(wifi);
        getSupportFragmentManager().beginTransaction()
                .show(wifi ? wifiFrag : bluetoothFrag)
                .hide(wifi ? bluetoothFrag : wifiFrag)
                .commit();
    }

    /**
     * Reloads the header and both lists; the lists put the connected record first.
     */
    public void refreshUI() {
        refreshStatus();
        bluetoothFrag.refreshUI();
        wifiFrag.refreshUI();
    }

    private void refreshStatus() {
        HardwareConnector conn = HardwareConnector.getInstance();
        if (conn.isConnected()) {
            String name = conn.getHardwareAliasName();
            // The alias is preferred; an empty alias falls back to the hardware name.
            status.setText(getString(R.string.device_record_status_conn, TextUtils.isEmpty(name) ? conn.getHardwareName() : name));
            HardwareParamSet set = GreenDAOManager.getInstance().getHardwareParamSet(conn.getHardwareMacAddr());
            // The connected printer may have no saved record; then no brand logo is read and an
            // empty URL is passed.
            ImageLoader.getInstance().loadUrl(this, set == null ? "" : set.getBrandLogo(), R.drawable.ic_hardware_avatar, avatar);
        } else {
            status.setText(getString(R.string.hc_not_conn));
            avatar.setImageResource(R.drawable.ic_hardware_avatar);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (connListener != null) HardwareConnector.getInstance().removeConnectChangedListener(connListener);
    }

    /**
     * Rows of saved printers. A tap on a row's status label asks the item listener to connect to
     * that record; the detail button hands a view tagged with the record to the detail listener.
     */
    public static class RecordAdapter extends BaseRecyclerViewAdapter<HardwareParamSet> {
        Activity activity;
        View.OnClickListener detailListener;
        OnItemClickListener<HardwareParamSet> itemListener;

        public RecordAdapter(Activity activity, View.OnClickListener detailListener) {
            this.activity = activity;
            this.detailListener = detailListener;
        }

        public void setItemListener(OnItemClickListener<HardwareParamSet> itemListener) {
            this.itemListener = itemListener;
        }

        @Override
        public int getItemLayoutRes(int viewType) {
            return R.layout.item_hardware_device;
        }

        @Override
        public void renderItemView(BaseViewHolder holder, int position, HardwareParamSet data) {
            View defaultTag = holder.getView(R.id.device_tag_default);
            TextView title = holder.getView(R.id.device_title);
            TextView brandDpi = holder.getView(R.id.device_brand_dpi);
            TextView mac = holder.getView(R.id.device_mac);
            TextView record = holder.getView(R.id.device_record_status);
            TextView bond = holder.getView(R.id.device_status_bond);
            View detail = holder.getView(R.id.device_detail);

            defaultTag.setVisibility(data.getIsDefaultSelected() ? View.VISIBLE : View.GONE);
            title.setText(TextUtils.isEmpty(data.getAliasName()) ? data.getName() : data.getAliasName());
            brandDpi.setVisibility(View.VISIBLE);
            brandDpi.setText(String.format(Locale.ENGLISH, "%s  %dDPI",
                    TextUtils.isEmpty(data.getBrand()) ? "" : data.getBrand(), data.getDpi()));
            mac.setText(data.getMacOrAddr());
            bond.setVisibility(View.GONE);

            HardwareConnector conn = HardwareConnector.getInstance();
            // The address is checked for null first, because equals is called on it.
            boolean connected = conn.isConnected() && data.getMacOrAddr() != null
                    && data.getMacOrAddr().equals(conn.getHardwareMacAddr());
            record.setVisibility(View.VISIBLE);
            record.setBackgroundResource(connected ? R.drawable.bg_rounded_btn_15_checked : R.drawable.bg_rounded_btn_15_normal);
            record.setText(activity.getString(connected ? R.string.hc_is_conn : R.string.device_record_connect));
            // The position is the one captured at bind time and is passed to the listener as it
            // stands.
            record.setOnClickListener(v -> {
                if (itemListener != null) itemListener.onItemClick(v, position, data);
            });

            detail.setVisibility(View.VISIBLE);
            // The tag carries the record, so one shared listener can serve every row's detail
            // button.
            detail.setTag(data);
            detail.setOnClickListener(detailListener);
        }
    }
}
