/*
 * Shows and edits the paper settings of one HardwareParamSet: material through a segmented tab
 * bar, and gap, translate and X/Y dot offset through seek bars. onRenderFinishInvoke runs one
 * setup per control, and each setup reads its current index from the set. Every user change writes
 * the new index back to the set and saves the whole record with insertOrReplace. Each stored value
 * is an array index. The translate and offset bars only shift the drawn label by 10.
 */
package com.quadavel.print.dl.funcDevice.frag;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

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

public class SettingTabPaperFrag extends BaseFragment {
    /**
     * All the listeners below share this object and save it whole on each change. Only the
     * one-argument constructor sets it and brand, and every setup method reads both.
     */
    HardwareParamSet set;
    BrandDeli brand;

    @BindView(R.id.device_setting_param_material_group)
    View mertialGroup;
    @BindView(R.id.device_setting_param_material_select)
    SegmentTabLayout mertialView;
    @BindView(R.id.device_setting_param_gap_group)
    View gapGroup;
    @BindView(R.id.device_setting_param_gap_seek)
    DefaultSeekGroup gapSeek;
    @BindView(R.id.device_setting_param_translate_group)
    View translateGroup;
    @BindView(R.id.device_setting_param_translate_seek)
    DefaultSeekGroup translateSeek;
    @BindView(R.id.device_setting_param_offset_x_group)
    View offsetXGroup;
    @BindView(R.id.device_setting_param_offset_x_seek)
    DefaultSeekGroup offsetXSeek;
    @BindView(R.id.device_setting_param_offset_y_group)
    View offsetYGroup;
    @BindView(R.id.device_setting_param_offset_y_seek)
    DefaultSeekGroup offsetYSeek;

    public SettingTabPaperFrag() {
    }

    public SettingTabPaperFrag(HardwareParamSet set) {
        this.set = set;
        // brand supplies the option arrays for material, gap, translate and offset, whose lengths
        // bound each control.
        brand = new BrandDeli(App.getInstance());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_setting_tab_paper;
    }

    @Override
    protected boolean setupParams() {
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected boolean onRenderFinishInvoke() {
        setupMaterial();
        setupGap();
        setupTranslate();
        setupOffsetX();
        setupOffsetY();
        return super.onRenderFinishInvoke();
    }

    private void setupMaterial(){
        mertialView.setTabData(brand.getMaterial());
        mertialView.setCurrentTab(set.getPaperMaterialIndex());
        mertialView.setOnTabSelectListener(new OnTabSelectIMPL() {
            @Override
            public void onTabSelect(int position) {
                set.setPaperMaterialIndex(position);
                // insertOrReplace writes the whole record and replaces the row with the same key,
                // so the new index is saved at once.
                GreenDAOManager.getInstance().getHardwareParamSetDao().insertOrReplace(set);
                ToastUtils.show(getString(R.string.save_success));
            }
        });
    }

    private void setupGap(){
        // The listener is cleared before setParam and a new one is attached afterwards. This way
        // the starting position is set with no listener in place to save it or show a toast.
        gapSeek.setListener(null);
        String[] gap = brand.getGap();
        // onProgressChanged uses progress as an index into gap, so it must stay within
        // 0..gap.length - 1, the range passed here. For example, progress 3 stores index 3, toasts
        // gap[3] and is labelled "3".
        gapSeek.setParam(0, gap.length - 1, set.getPaperGapIndex(), set.getPaperGapIndex());
        gapSeek.setListener(new DefaultSeekGroup.ProgressListener() {
            @Override
            public String onProgressDraw(int progress) {
                // Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
                return String.format(Locale.ENGLISH,"%d", progress);
            }
            @Override
            public String onProgressChanged(int progress) {
                set.setPaperGapIndex(progress);
                GreenDAOManager.getInstance().getHardwareParamSetDao().insertOrReplace(set);
                ToastUtils.show(gap[progress]);
                return String.format(Locale.ENGLISH,"%d", progress);
            }
        });
    }

    private void setupTranslate(){
        translateSeek.setListener(null);
        String[] translate = brand.getTranslate();
        // The stored index runs from 0 upward while the label is shifted by -10: index 0 reads
        // -10, index 10 reads 0 and index 20 reads 10.
        translateSeek.setDrawOffset(-10);
        translateSeek.setParam(0, translate.length - 1, set.getTranslateIndex(), set.getTranslateIndex());
        translateSeek.setListener(new DefaultSeekGroup.ProgressListener() {
            @Override
            public String onProgressDraw(int progress) {
                return String.format(Locale.ENGLISH,"%d", progress - 10);
            }
            @Override
            public String onProgressChanged(int progress) {
                set.setTranslateIndex(progress);
                GreenDAOManager.getInstance().getHardwareParamSetDao().insertOrReplace(set);
                // The toast shows the brand's text for the raw index, not the shifted label.
                ToastUtils.show(translate[progress]);
                return String.format(Locale.ENGLISH,"%d", progress - 10);
            }
        });
    }

    private void setupOffsetX(){
        offsetXSeek.setListener(null);
        // The X and Y offsets share brand.getOffset(), so both bars have the same range and texts.
        String[] offset = brand.getOffset();
        offsetXSeek.setDrawOffset(-10);
        offsetXSeek.setParam(0, offset.length - 1, set.getOffsetDotXIndex(), set.getOffsetDotXIndex());
        offsetXSeek.setListener(new DefaultSeekGroup.ProgressListener() {
            @Override
            public String onProgressDraw(int progress) {
                return String.format(Locale.ENGLISH,"%d", progress - 10);
            }
            @Override
            public String onProgressChanged(int progress) {
                set.setOffsetDotXIndex(progress);
                GreenDAOManager.getInstance().getHardwareParamSetDao().insertOrReplace(set);
                ToastUtils.show(offset[progress]);
                return String.format(Locale.ENGLISH,"%d", progress - 10);
            }
        });
    }
    /**
     * Follows the same scheme as setupOffsetX but saves to the Y index; its label likewise shows
     * progress - 10.
     */
    private void setupOffsetY(){
        offsetYSeek.setListener(null);
        String[] offsetY = brand.getOffset();
        offsetYSeek.setDrawOffset(-10);
        offsetYSeek.setParam(0, offsetY.length - 1, set.getOffsetDotYIndex(), set.getOffsetDotYIndex());
        offsetYSeek.setListener(new DefaultSeekGroup.ProgressListener() {
            @Override
            public String onProgressDraw(int progress) {
                return String.format(Locale.ENGLISH,"%d", progress - 10);
            }
            @Override
            public String onProgressChanged(int progress) {
                set.setOffsetDotYIndex(progress);
                GreenDAOManager.getInstance().getHardwareParamSetDao().insertOrReplace(set);
                ToastUtils.show(offsetY[progress]);
                return String.format(Locale.ENGLISH,"%d", progress - 10);
            }
        });
    }
    
}
