/*
 * Lets the user set a printer's speed, density, print direction, heat mode and DPI, all held in
 * one HardwareParamSet passed to the constructor. Once the base fragment reports its views
 * rendered, onRenderFinishInvoke fills each control from that set. Each control's listener then
 * writes the new choice back into the same object, saves the whole set with a GreenDAO
 * insertOrReplace and shows a toast. The labels for speed, density, direction and heat come from
 * BrandDeli, while the DPI options are fixed here.
 */
package com.quadavel.print.dl.funcDevice.frag;

import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import com.hjq.toast.ToastUtils;
import com.quadavel.print.dl.App;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.base.BaseFragment;
import com.quadavel.print.dl.flyco.SegmentTabLayout;
import com.quadavel.print.dl.flyco.listener.OnTabSelectIMPL;
import com.quadavel.print.dl.widget.DefaultSeekGroup;
import com.quadavel.universal.brand.BrandDeli;
import com.quadavel.universal.connector.HardwareParamSet;
import com.quadavel.universal.db.GreenDAOManager;

import java.util.Locale;

public class SettingTabParamFrag extends BaseFragment {

    /**
     * Shared, mutable parameter record: every listener below changes it in place and saves the
     * whole object, so edits made through different controls add up in the same record.
     */
    HardwareParamSet set;
    /**
     * Source of the label arrays whose lengths bound the seek bars and whose entries fill the tab
     * layouts.
     */
    BrandDeli brand;
    @BindView(R.id.device_setting_param_speed_group)
    View speedGroup;
    @BindView(R.id.device_setting_param_speed_seek)
    DefaultSeekGroup speedSeek;

    @BindView(R.id.device_setting_param_density_group)
    View densityGroup;
    @BindView(R.id.device_setting_param_density_seek)
    DefaultSeekGroup densitySeek;

    @BindView(R.id.device_setting_param_direction_group)
    View directionGroup;
    @BindView(R.id.device_setting_param_direction_select)
    SegmentTabLayout directionView;

    @BindView(R.id.device_setting_param_heat_group)
    View heatGroup;
    @BindView(R.id.device_setting_param_heat_select)
    SegmentTabLayout heatView;

    @BindView(R.id.device_setting_param_dpi_group)
    View dpiGroup;
    @BindView(R.id.device_setting_param_dpi_select)
    SegmentTabLayout dpiView;

    public SettingTabParamFrag() {
    }

    /**
     * Only this constructor sets set and brand, which every setup method reads.
     */
    public SettingTabParamFrag(HardwareParamSet set) {
        this.set = set;
        brand = new BrandDeli(App.getInstance());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected boolean setupParams() {
        return false;
    }

    @Override
    protected boolean onRenderFinishInvoke() {
        // Runs after the views are bound, since each setup method touches the bound controls; the
        // five setups are independent of each other, so their order does not matter.
        setupSpeed();
        setupDensity();
        setupDirection();
        setupDpi();
        setupHeat();
        return super.onRenderFinishInvoke();
    }

    private void setupSpeed() {
        // Detaching the listener first means setParam below runs with no callback attached, so
        // placing the bar at the stored index is not routed to the save-and-toast listener.
        speedSeek.setListener(null);
        final String[] speed = brand.getSpeed();
        speedSeek.setDrawOffset(1);
        // The range is 0 to length - 1, so progress is always a direct index into speed.
        speedSeek.setParam(0, speed.length - 1,
                set.getSpeedIndex(), set.getSpeedIndex());
        speedSeek.setListener(new DefaultSeekGroup.ProgressListener() {
            @Override
            public String onProgressDraw(int progress) {
                // Drawn one-based: index 0 shows as "1", index 3 as "4".
                return String.format(Locale.ENGLISH, "%d", progress + 1);
            }

            @Override
            public String onProgressChanged(int progress) {
                set.setSpeedIndex(progress);
                GreenDAOManager.getInstance().getHardwareParamSetDao()
                        .insertOrReplace(set);
                // The toast shows the brand's label for the chosen speed, while the bar itself
                // keeps the plain number.
                ToastUtils.show(speed[progress]);
                return String.format(Locale.ENGLISH, "%d", progress + 1);
            }
        });
    }

    private void setupDensity() {
        densitySeek.setListener(null);
        final String[] density = brand.getDensity();
        densitySeek.setDrawOffset(1);
        densitySeek.setParam(0, density.length - 1,
                set.getDensityIndex(), set.getDensityIndex());
        densitySeek.setListener(new DefaultSeekGroup.ProgressListener() {
            @Override
            public String onProgressDraw(int progress) {
                // Unlike speed, density draws the brand's own label rather than a number.
                return String.format(Locale.ENGLISH, "%s", density[progress]);
            }

            @Override
            public String onProgressChanged(int progress) {
                // Saves on every change the bar reports, each time writing the whole set.
                set.setDensityIndex(progress);
                GreenDAOManager.getInstance().getHardwareParamSetDao()
                        .insertOrReplace(set);
                ToastUtils.show(getString(R.string.save_success));
                return String.format(Locale.ENGLISH, "%s", density[progress]);
            }
        });
    }

    private void setupDirection() {
        directionView.setTabData(brand.getDirection());
        // Tab positions equal indexes into brand.getDirection(), so the stored index selects the
        // tab directly.
        directionView.setCurrentTab(set.getDirectionIndex());
        directionView.setOnTabSelectListener(new OnTabSelectIMPL() {
            @Override
            public void onTabSelect(int position) {
                set.setDirectionIndex(position);
                GreenDAOManager.getInstance().getHardwareParamSetDao()
                        .insertOrReplace(set);
                ToastUtils.show(getString(R.string.save_success));
            }
        });
    }

    private void setupHeat() {
        heatView.setTabData(brand.getHeatMode());
        // Same scheme as direction: the stored index is the tab position within
        // brand.getHeatMode().
        heatView.setCurrentTab(set.getHeatModeIndex());
        heatView.setOnTabSelectListener(new OnTabSelectIMPL() {
            @Override
            public void onTabSelect(int position) {
                set.setHeatModeIndex(position);
                GreenDAOManager.getInstance().getHardwareParamSetDao()
                        .insertOrReplace(set);
                ToastUtils.show(getString(R.string.save_success));
            }
        });
    }

    private void setupDpi() {
        String[] dpi = {"203DPI", "300DPI", "600DPI"};
        dpiView.setTabData(dpi);
        // Any stored value other than 300 or 600 falls back to the first tab, 203DPI.
        if (set.getDpi() == 300) dpiView.setCurrentTab(1);
        else if (set.getDpi() == 600) dpiView.setCurrentTab(2);
        else dpiView.setCurrentTab(0);
        dpiView.setOnTabSelectListener(new OnTabSelectIMPL() {
            @Override
            public void onTabSelect(int position) {
                // Tab order is 203, 300, 600, matching the array above; any position other than 1
                // or 2 is stored as 203.
                if (position == 1) set.setDpi(300);
                else if (position == 2) set.setDpi(600);
                else set.setDpi(203);
                // The dots per millimetre go with the DPI, as in the detail screens' DPI picker.
                set.setDot(position == 1 ? 12 : position == 2 ? 24 : 8);
                // The dot values follow from DPI over 25.4 mm per inch: 203 gives about 8, 300
                // about 11.8 rounded to 12, and 600 about 23.6 rounded to 24. Both fields are set
                // before this save, so they are stored together.
                GreenDAOManager.getInstance().getHardwareParamSetDao()
                        .insertOrReplace(set);
                ToastUtils.show(getString(R.string.save_success));
            }
        });
    }

    @Override
    protected int getLayoutId() {
        // This layout must contain every view id bound to the fields above.
        return R.layout.frag_setting_tab_param;
    }
}
