/*
 * Loads the stored printer record named by the intent, shows its logo and name, and puts both tab
 * fragments into one container, switching between them by hiding and showing rather than
 * replacing. The two fields the tab headers and fragments live in are set only in afterCreate, so
 * onViewClick and showTab depend on it having run. When the record is missing the screen finishes
 * before any view or fragment is set up.
 */
package com.quadavel.print.dl.funcDevice;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavel.print.dl.R;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.print.dl.funcDevice.frag.SettingTabPaperFrag;
import com.quadavel.print.dl.funcDevice.frag.SettingTabParamFrag;
import com.quadavel.universal.ImageLoader;
import com.quadavel.universal.connector.HardwareParamSet;
import com.quadavel.universal.db.GreenDAOManager;

/**
 * Print settings of one saved printer, keyed by its MAC-or-address string in "EXTRA_DATA"; it
 * closes itself when no stored record matches. Two tabs edit the same record: the print
 * parameters (speed, density, direction, heat mode, DPI) and the paper (material, gap, offsets).
 * Each tab saves every change at once.
 */
public class DeviceSettingAct extends BaseActivity {

    /**
     * Tab headers; their selected state always mirrors the fragment shown by showTab.
     */
    TextView tabParam;
    TextView tabPaper;

    SettingTabParamFrag paramFrag;
    SettingTabPaperFrag paperFrag;

    /**
     * The record both fragments are built around; it stays null only when afterCreate has already
     * finished the screen.
     */
    HardwareParamSet set;

    @Override
    protected int getLayoutId() {
        return R.layout.act_device_setting;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        String macAddr = getIntent().getStringExtra("EXTRA_DATA");
        // An empty or missing extra skips the database lookup, so it leads straight to finish just
        // like an unknown address.
        set = TextUtils.isEmpty(macAddr) ? null : GreenDAOManager.getInstance().getHardwareParamSet(macAddr);
        if (set == null) {
            finish();
            // Returning here keeps any fragment from being built around a null record.
            return;
        }

        ImageView logo = findViewById(R.id.detail_setting_logo);
        TextView name = findViewById(R.id.detail_setting_name);
        tabParam = findViewById(R.id.detail_setting_param);
        tabPaper = findViewById(R.id.detail_setting_paper);
        ImageLoader.getInstance().loadUrl(this, set.getBrandLogo(), R.drawable.ic_hardware_avatar, logo);
        // The alias wins when set; otherwise the stored name shows.
        name.setText(TextUtils.isEmpty(set.getAliasName()) ? set.getName() : set.getAliasName());
        View.OnClickListener click = this::onViewClick;
        tabParam.setOnClickListener(click);
        tabPaper.setOnClickListener(click);

        // Both tabs get the same record object, so they edit and save one row.
        if (savedInstanceState != null) {
            // After recreation the fragment manager has already restored the old tab fragments
            // into the container, so they are removed first; otherwise the fresh pair added below
            // would stack on top of them.
            for (int i = 0; i < getSupportFragmentManager().getFragments().size(); i++) {
                if (getSupportFragmentManager().getFragments().get(i).getId() == R.id.device_setting_container) {
                    getSupportFragmentManager().beginTransaction()
                            .remove(getSupportFragmentManager().getFragments().get(i))
                            .commit();
                }
            }
        }
        paramFrag = new SettingTabParamFrag(set);
        paperFrag = new SettingTabPaperFrag(set);
        // Both are added in one transaction with the paper tab hidden, so switching later only
        // toggles visibility and each fragment keeps its own state.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.device_setting_container, paramFrag)
                .add(R.id.device_setting_container, paperFrag)
                .hide(paperFrag)
                .commit();
        // Starts on the parameter tab and marks its header selected.
        showTab(false);
    }

    @Override
    protected void onViewClick(View v) {
        if (v.getId() == R.id.detail_setting_param) {
            showTab(false);
        } else if (v.getId() == R.id.detail_setting_paper) {
            showTab(true);
        }
    }

    /**
     * With paper true the paper fragment shows and the parameter fragment hides; false does the
     * reverse, and the header states change with them.
     */
    private void showTab(boolean paper) {
        tabParam.setSelected(!paper);
        tabPaper.setSelected(paper);
        getSupportFragmentManager().beginTransaction()
                .show(paper ? paperFrag : paramFrag)
                .hide(paper ? paramFrag : paperFrag)
                .commit();
    }
}
