package com.quadavel.print.dl.funcDevice;

import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.hjq.toast.ToastUtils;
import com.quadavel.print.dl.App;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.universal.brand.BrandDeli;
import com.quadavel.universal.connector.HCEnum;
import com.quadavel.universal.connector.HardwareConnector;
import com.quadavel.universal.connector.HardwareParamSet;
import com.quadavel.universal.db.GreenDAOManager;
import com.quadavel.universal.util.L;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Adds a Wi-Fi printer by its IP address and port. "Ping" tries a TCP connection to that address;
 * "save" stores the record under the connector's "ip:port" key (so the connector finds its
 * parameters once connected) and connects to it. When the connection succeeds the screen returns
 * RESULT_OK with the record under "EXTRA_DATA". A record passed in under "EXTRA_DATA" fills the
 * form and is connected to at once.
 */
public class DeviceSearchWIFIAct extends BaseActivity {

    /**
     * How long the ping waits for the printer to accept the connection.
     */
    private static final int PING_TIMEOUT = 3000;

    EditText nameInput;
    EditText ipInput;
    EditText portInput;
    TextView brandValue;
    TextView cmdValue;

    private HCEnum.DCListenerIMPL connListener;
    private HardwareParamSet connectingDevice;

    @Override
    protected int getLayoutId() {
        return R.layout.act_device_search_wifi;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        nameInput = findViewById(R.id.wifi_search_name_input);
        ipInput = findViewById(R.id.wifi_search_ip_input);
        portInput = findViewById(R.id.wifi_search_port_input);
        brandValue = findViewById(R.id.wifi_search_brand_value);
        cmdValue = findViewById(R.id.wifi_search_cmd_value);
        View.OnClickListener click = this::onViewClick;
        findViewById(R.id.wifi_search_cmd_group).setOnClickListener(click);
        findViewById(R.id.wifi_search_ping).setOnClickListener(click);
        findViewById(R.id.wifi_search_save).setOnClickListener(click);

        // Only one brand is supported by the connector, so it is shown and not chosen.
        brandValue.setText(HCEnum.BRAND_DELI);
        cmdValue.setText(HCEnum.CMD_TSPL);

        setupConnectListener();

        // The instanceof test also rejects a missing extra, which leaves the form empty.
        Parcelable parcelable = getIntent().getParcelableExtra("EXTRA_DATA");
        if (parcelable instanceof HardwareParamSet) {
            HardwareParamSet target = (HardwareParamSet) parcelable;
            nameInput.setText(target.getAliasName());
            ipInput.setText(target.getWifiAddr());
            portInput.setText(target.getWifiPort() == null ? "" : String.valueOf(target.getWifiPort()));
            if (!TextUtils.isEmpty(target.getCmd())) cmdValue.setText(target.getCmd());
            // The passed-in values are checked again here; if they fail, only a toast shows and
            // nothing connects.
            saveAndConnect();
        }
    }

    private void setupConnectListener() {
        HardwareConnector.getInstance().putConnectChangedListener(connListener = new HCEnum.DCListenerIMPL() {
            @Override
            public void onConnectResult(int port, int ret, Object obj) {
                // Only the answer to this screen's own Wi-Fi connect counts.
                if (port != HCEnum.PORT_WIFI || connectingDevice == null) return;
                dismissLoading();
                // Only RUNNING counts as connected; any other result is a failure.
                if (ret == HCEnum.RUNNING) {
                    setResult(RESULT_OK, new Intent().putExtra("EXTRA_DATA", connectingDevice));
                    finish();
                } else {
                    // Cleared so later Wi-Fi results are ignored until the next save starts a
                    // connect.
                    connectingDevice = null;
                    ToastUtils.show(R.string.wifi_search_conn_failed);
                }
            }

            @Override
            public void onConnectChanged(int port, int ret, Object obj) {
            }

            @Override
            public void onUsbPermissionInfo(SparseArray<UsbDevice> array) {
            }
        });
    }

    @Override
    protected void onViewClick(View v) {
        int id = v.getId();
        if (id == R.id.wifi_search_cmd_group) {
            // The same two command sets as the detail screen offers.
            String[] cmds = {HCEnum.CMD_TSPL, HCEnum.CMD_CPCL};
            new AlertDialog.Builder(this)
                    .setTitle(R.string.device_pop_cmd_title)
                    .setItems(cmds, (dialog, which) -> cmdValue.setText(cmds[which]))
                    .show();
        } else if (id == R.id.wifi_search_ping) {
            if (!checkInput()) return;
            String ip = ipInput.getText().toString().trim();
            // The parse cannot fail here, because checkInput has just accepted the port.
            int port = Integer.parseInt(portInput.getText().toString().trim());
            showLoading();
            mD.add(Observable.fromCallable(() -> {
                        // The socket only tests that the port accepts TCP and is closed at once;
                        // it does not check that a printer answers.
                        try (Socket socket = new Socket()) {
                            // PING_TIMEOUT is 3000 ms, so an unreachable host fails after about
                            // three seconds instead of hanging.
                            socket.connect(new InetSocketAddress(ip, port), PING_TIMEOUT);
                            return true;
                        } catch (Exception e) {
                            L.wtf(e);
                            return false;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(reached -> {
                        dismissLoading();
                        ToastUtils.show(reached ? R.string.wifi_search_ping_succ : R.string.wifi_search_ping_failed);
                    }, e -> {
                        L.wtf(e);
                        dismissLoading();
                    }));
        } else if (id == R.id.wifi_search_save) {
            if (!checkInput()) return;
            saveAndConnect();
        }
    }

    /**
     * Accepts a dotted IPv4 address and a port from 1 to 65535; anything else is reported with a
     * toast.
     */
    private boolean checkInput() {
        String ip = ipInput.getText().toString().trim();
        if (!Patterns.IP_ADDRESS.matcher(ip).matches()) {
            ToastUtils.show(R.string.wifi_search_ip_invalidate);
            return false;
        }
        // -1 marks a non-numeric entry, so it fails the range test: "abc" becomes -1 and is
        // rejected, and so is "70000".
        int port = -1;
        try {
            port = Integer.parseInt(portInput.getText().toString().trim());
        } catch (NumberFormatException e) {
            L.wtf(e);
        }
        if (port < 1 || port > 65535) {
            ToastUtils.show(R.string.wifi_search_port_invalidate);
            return false;
        }
        return true;
    }

    /**
     * Saves the record first, because the connector loads the printer's parameters by the
     * "ip:port" key the moment the socket connects, then starts the connection.
     */
    private void saveAndConnect() {
        if (!checkInput()) return;
        String ip = ipInput.getText().toString().trim();
        int port = Integer.parseInt(portInput.getText().toString().trim());
        String name = nameInput.getText().toString().trim();
        String cmd = cmdValue.getText().toString();
        // The ip and port are joined into the connector's "ip:port" key; records are looked up and
        // saved by it.
        String key = HardwareConnector.convertWifiMacAddr(ip, port);

        // A printer saved before keeps its settings; a new one starts from the brand defaults.
        HardwareParamSet set = GreenDAOManager.getInstance().getHardwareParamSet(key);
        if (set == null) {
            set = new BrandDeli(App.getInstance()).createDefault();
            set.setMacOrAddr(key);
            set.setDpi(203);
            set.setDot(8);
            set.setQualityValue(150);
            set.setBrand(HCEnum.BRAND_DELI);
            set.setBrandLogo("");
            set.setSdk(HCEnum.SDK_DELI);
        }
        // These fields are overwritten on every save, even for a known record: the name is always
        // the ip, and an empty name input makes the alias the ip too.
        set.setPort(HCEnum.PORT_WIFI);
        set.setWifiAddr(ip);
        set.setWifiPort(port);
        set.setName(ip);
        set.setAliasName(TextUtils.isEmpty(name) ? ip : name);
        set.setCmd(cmd);
        // The base and alias commands are both set to the pick, so the detail screen shows the
        // same value.
        set.setAliasCmd(cmd);
        // The record is saved even if Wi-Fi turns out to be off below.
        GreenDAOManager.getInstance().getHardwareParamSetDao().insertOrReplace(set);

        HardwareConnector conn = HardwareConnector.getInstance();
        // The connector ignores a Wi-Fi connect while Wi-Fi is off, so no answer would come.
        if (!conn.canUseWIFI()) {
            ToastUtils.show(R.string.wifi_search_wifi_off);
            return;
        }
        // Set before connect(), so the result listener finds it even if the answer comes back at
        // once.
        connectingDevice = set;
        showLoading();
        conn.connect(HCEnum.PORT_WIFI, set.convertOption());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (connListener != null) HardwareConnector.getInstance().removeConnectChangedListener(connListener);
    }
}
