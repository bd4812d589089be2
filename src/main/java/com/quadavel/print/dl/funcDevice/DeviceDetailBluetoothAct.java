/*
 * Shows one saved Bluetooth printer and lets the user edit it. The record read in afterCreate is
 * kept in the set field, and every handler reads and changes that one object. Each edit (alias,
 * DPI with its dot count, command set) is written back with insertOrReplace as soon as it is made.
 * onResume rebuilds every label from a fresh read keyed by the record's address, so changes saved
 * by the setting screen appear on return. The picker sheet reuses ParamAdapter and ParamModel from
 * the Wi-Fi detail screen.
 */
package com.quadavel.print.dl.funcDevice;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.hjq.toast.ToastUtils;
import com.quadavel.print.dl.AlertInputUtil;
import com.quadavel.print.dl.AlertUtil;
import com.quadavel.print.dl.Navigator;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.print.dl.funcDevice.DeviceDetailWiFiAct.ParamAdapter;
import com.quadavel.print.dl.funcDevice.DeviceDetailWiFiAct.ParamModel;
import com.quadavel.universal.ImageLoader;
import com.quadavel.universal.connector.HardwareConnector;
import com.quadavel.universal.connector.HardwareParamSet;
import com.quadavel.universal.db.GreenDAOManager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Detail screen for one saved Bluetooth printer, keyed by the MAC address in the "EXTRA_DATA"
 * extra; it closes itself when that key is empty or no stored record matches. Like the Wi-Fi
 * detail screen it renames the printer, picks its DPI and command set, opens its settings and
 * deletes it; after a delete it returns RESULT_OK.
 */
public class DeviceDetailBluetoothAct extends BaseActivity {

    ImageView logo;
    TextView alia;
    View tagDefault;
    TextView status;
    TextView name;
    TextView mac;
    TextView dpi;
    TextView brand;
    TextView cmd;

    /**
     * Stays null when the extra is empty or no saved record matches; onResume returns early while
     * it is null, so no label is filled for a missing printer.
     */
    HardwareParamSet set;

    @Override
    protected int getLayoutId() {
        return R.layout.act_device_detail_bluetooth;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        logo = findViewById(R.id.device_detail_avatar);
        alia = findViewById(R.id.device_detail_alia);
        tagDefault = findViewById(R.id.device_tag_default);
        status = findViewById(R.id.device_detail_status);
        name = findViewById(R.id.device_detail_name);
        mac = findViewById(R.id.device_detail_mac);
        dpi = findViewById(R.id.device_detail_dpi);
        brand = findViewById(R.id.device_detail_brand);
        cmd = findViewById(R.id.device_detail_cmd);
        View.OnClickListener click = this::onViewClick;
        // All seven rows share one listener, and onViewClick tells them apart by view id.
        int[] clickIds = {R.id.device_detail_alia_group, R.id.device_detail_setting, R.id.device_detail_delete,
                R.id.device_detail_set_default, R.id.device_detail_brand_group, R.id.device_detail_dpi_group,
                R.id.device_detail_cmd_group};
        for (int id : clickIds) findViewById(id).setOnClickListener(click);

        String macAddr = getIntent().getStringExtra("EXTRA_DATA");
        if (TextUtils.isEmpty(macAddr)) {
            finish();
            return;
        }
        // Null when no saved printer has this address; the screen then finishes.
        set = GreenDAOManager.getInstance().getHardwareParamSet(macAddr);
        if (null == set)
            finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null == set) return;
        // Re-read on every resume so edits saved by the setting screen show up.
        set = GreenDAOManager.getInstance().getHardwareParamSet(set.getMacOrAddr());
        // The row can be gone by the time the screen resumes; closing here keeps the screen from
        // showing a record that no longer exists.
        if (null == set) {
            finish();
            return;
        }
        ImageLoader.getInstance().loadUrl(this, set.getBrandLogo(), R.drawable.ic_hardware_avatar, logo);
        // A null or empty alias falls back to the device name, so the title is never blank while a
        // name exists.
        alia.setText(TextUtils.isEmpty(set.getAliasName()) ? set.getName() : set.getAliasName());
        tagDefault.setVisibility(set.getIsDefaultSelected() ? View.VISIBLE : View.GONE);

        // "Connected" only when the shared connector is connected to this very printer.
        HardwareConnector mConn = HardwareConnector.getInstance();
        if (mConn.isConnected() && set.getMacOrAddr().equals(mConn.getHardwareMacAddr()))
            status.setText(getString(R.string.hc_is_conn));
        else
            status.setText(getString(R.string.hc_not_conn));

        name.setText(set.getName());
        mac.setText(set.getMacOrAddr());
        // Locale.ENGLISH keeps the digits ASCII whatever the device language; a DPI of 300 shows
        // as "300DPI".
        dpi.setText(String.format(Locale.ENGLISH, "%dDPI", set.getDpi()));
        brand.setText(set.getBrand());
        // The alias command wins over the raw one, and the picker uses the same rule to mark the
        // current choice.
        cmd.setText(TextUtils.isEmpty(set.getAliasCmd()) ? set.getCmd() : set.getAliasCmd());
    }

    @Override
    protected void onViewClick(View v) {
        int id = v.getId();
        if (id == R.id.device_detail_alia_group) {
            // The input starts empty instead of showing the current alias.
            AlertInputUtil.getInstance().alertNormal(mAct,
                    getString(R.string.text_device_name),
                    "",
                    1,
                    getString(R.string.text_confirm),
                    getString(R.string.text_cancel)
            );
            // An empty input falls back to the device name, so the alias is never stored empty.
            AlertInputUtil.getInstance().setConfirmListener(content -> {
                if (TextUtils.isEmpty(content))
                    content = set.getName();
                alia.setText(content);
                set.setAliasName(content);
                GreenDAOManager.getInstance().getHardwareParamSetDao().insertOrReplace(set);
            });
        } else if (id == R.id.device_detail_setting) {
            // Only the address is passed on; whatever the setting screen saves is shown by
            // onResume on return.
            Navigator.Device.toDeviceSettingAct(mAct, set.getMacOrAddr());
        } else if (id == R.id.device_detail_delete) {
            AlertUtil.getInstance().alertNormalGray(this, getString(R.string.device_detail_delete_title),
                    getString(R.string.device_detail_delete_content), getString(R.string.text_confirm),
                    () -> {
                        // Disconnect only if the live connection belongs to this printer.
                        String macAddr = set.getMacOrAddr();
                        HardwareConnector mConn = HardwareConnector.getInstance();
                        // The address is compared with the connector's current printer, so a live
                        // connection to another printer stays open.
                        if (mConn.isConnected() && macAddr.equals(mConn.getHardwareMacAddr()))
                            mConn.disConn();
                        // The row is deleted only after any connection to it is closed.
                        GreenDAOManager.getInstance().getHardwareParamSetDao().delete(set);
                        // RESULT_OK tells the caller the printer was removed and its list should
                        // refresh.
                        setResult(RESULT_OK);
                        finish();
                    },
                    getString(R.string.text_cancel),
                    () -> {
                    }
            );
        } else if (id == R.id.device_detail_set_default || id == R.id.device_detail_brand_group) {
            // The default and brand rows only show a toast and change nothing.
            ToastUtils.show(R.string.device_detail_coming_soon);
        } else if (id == R.id.device_detail_dpi_group) {
            showParamPop("DPI");
        } else if (id == R.id.device_detail_cmd_group) {
            showParamPop("CMD");
        }
    }

    /**
     * Bottom sheet with the DPI or command-set choices; a pick is applied and saved at once.
     */
    private void showParamPop(String mode) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetDialog);
        View mView = LayoutInflater.from(this).inflate(R.layout.pop_device_param, null);
        mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView title = mView.findViewById(R.id.pop_dialog_title);
        RecyclerView mRecyclerView = mView.findViewById(R.id.pop_dialog_recycler);
        ParamAdapter adapter = new ParamAdapter(mode);
        ArrayList<ParamModel> list = new ArrayList<>();
        if ("DPI".equals(mode)) {
            title.setText(getString(R.string.device_pop_dpi_title));
            // Each DPI option carries its dot count (203 to 8, 300 to 12, 600 to 24), and the
            // click handler stores both values together. The checked flag marks the record's
            // current DPI, and a DPI outside these three leaves no row checked.
            list.add(new ParamModel("203DPI", 203, 8, set.getDpi() == 203));
            list.add(new ParamModel("300DPI", 300, 12, set.getDpi() == 300));
            list.add(new ParamModel("600DPI", 600, 24, set.getDpi() == 600));
        } else {
            title.setText(getString(R.string.device_pop_cmd_title));
            String _cmd = TextUtils.isEmpty(set.getAliasCmd()) ? set.getCmd() : set.getAliasCmd();
            // Param and cmd are built from the same string, so a pick sets the alias and raw
            // command to one value; a command other than TSPL or CPCL leaves no row checked.
            list.add(new ParamModel("TSPL", "TSPL", "TSPL".equals(_cmd)));
            list.add(new ParamModel("CPCL", "CPCL", "CPCL".equals(_cmd)));
        }
        adapter.replace(list);
        adapter.setOnItemClickListener((view, i, data) -> {
            // The sheet closes before the change is applied, so it is gone whatever the save does.
            bottomSheetDialog.dismiss();
            if ("DPI".equals(mode)) {
                // DPI and dot count are set together so they match one of the three options above.
                set.setDpi(data.dpi);
                set.setDot(data.dot);
                dpi.setText(String.format(Locale.ENGLISH, "%dDPI", set.getDpi()));
            } else {
                // Both the alias command and the raw command get the picked value, so the label
                // shows it whichever one wins.
                set.setAliasCmd(data.param);
                set.setCmd(data.cmd);
                cmd.setText(TextUtils.isEmpty(set.getAliasCmd()) ? set.getCmd() : set.getAliasCmd());
            }
            // The record is saved on every pick, even when the value picked is the one already
            // stored.
            GreenDAOManager.getInstance().getHardwareParamSetDao().insertOrReplace(set);
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);

        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_space_dp1));
        mRecyclerView.addItemDecoration(divider);

        // Cancel only closes the sheet; nothing is changed or saved.
        mView.findViewById(R.id.cancel).setOnClickListener(v -> bottomSheetDialog.dismiss());
        bottomSheetDialog.setContentView(mView);
        bottomSheetDialog.show();
    }
}
