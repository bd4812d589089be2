/*
 * Builds and keeps current the edit panel for a selected 2D barcode element. It has a content area
 * with four source tabs (fixed text, serial number, Excel column, date) and a body area for
 * encoding format, font, size, alignment and text position. The host first calls setParent,
 * setFocus and setOnClickListener, then calls inflateContent and inflateBody; reload true inflates
 * fresh layouts, while reload false reuses the existing views and only binds them again. User
 * actions go through onContentClick, onBodyClick, the toggle and seek listeners, and showParamPop,
 * and most of them pass the change to a setter on the selected view together with the shared
 * operator. Most handlers return early when no barcode view with data is selected.
 */
package com.quadavel.print.dl.funcArt.pojo;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.zxing.BarcodeFormat;
import com.hjq.toast.ToastUtils;
import com.quadavel.print.dl.App;
import com.quadavel.print.dl.LinkedStepOperator;
import com.quadavel.print.dl.Navigator;
import com.quadavel.print.dl.OptionsPickerUtil;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.article.ArtBaseView;
import com.quadavel.print.dl.article.ArtWindowView;
import com.quadavel.print.dl.article.pojo.ArtConst;
import com.quadavel.print.dl.article.pojo.ArtDefault;
import com.quadavel.print.dl.article.pojo.ArtQrCode;
import com.quadavel.print.dl.article.view.ArtQrCodeView;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.print.dl.funcArt.ArtEditPanel;
import com.quadavel.print.dl.widget.ArtToggleView;
import com.quadavel.print.dl.widget.DefaultSeekGroup;
import com.quadavel.print.dl.widget.recycler.CustomDividerItemDecoration;
import com.quadavel.universal.Const;
import com.quadavel.universal.excel.ExcelUtil;
import com.quadavel.universal.util.CollectionUtil;
import com.quadavel.universal.util.DensityUtil;
import com.quadavel.universal.util.L;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ArtPanelQRBody implements ArtPanelBody {

    /**
     * awv, operator and excel are set together by setParent. Every model setter on selected
     * receives operator, and onContentClick and onBodyClick do nothing while it is null. excel
     * holds the hash and cache path of the workbook that this panel last imported.
     */
    ArtWindowView awv;
    LinkedStepOperator operator;
    ArtEditParam.ExtraExcel excel;
    View.OnClickListener listener;

    /**
     * Root views of the two areas. They are assigned only on a reload true call, so a reload true
     * call must come first, before any later call reads views from them.
     */
    View content;
    View body;

    /**
     * Set by setFocus and null when the focused element is not an ArtQrCodeView. Its getArtData()
     * result is cast to ArtQrCode wherever the panel reads fields.
     */
    ArtQrCodeView selected;

    @Override
    public void inflateContent(ViewGroup paramContainer, Context context, boolean reload) {
        paramContainer.setVisibility(View.VISIBLE);
        if (reload) {
            paramContainer.removeAllViews();
            this.content = LayoutInflater.from(context).inflate(R.layout.item_art_panel_content, paramContainer, false);
            this.content.setId(R.id.art_panel_content_qr);
            paramContainer.addView(this.content);
        }

        if (null == selected || null == selected.getArtData()) return;

        RadioGroup headerGroup = content.findViewById(R.id.art_panel_text_header_group);
        // The listener is detached before check() so that selecting the tab in code does not fire
        // tabListener, which would inflate the tab again and write a business type back through
        // onContentClick. It is attached again at the end.
        headerGroup.setOnCheckedChangeListener(null);

        View fixedView = headerGroup.findViewById(R.id.art_panel_text_header_fixed);
        View serialView = headerGroup.findViewById(R.id.art_panel_text_header_serial);
        View excelView = headerGroup.findViewById(R.id.art_panel_text_header_excel);
        View dateView = headerGroup.findViewById(R.id.art_panel_text_header_date);
        ViewGroup bodyGroup = content.findViewById(R.id.art_panel_text_body);

        //什么id标志什么业务
        int checkId = fixedView.getId();
        //当前页头tab(ride button id 固定, 流水, excel, 日期, 用id标tab)
        int current = bodyGroup.getChildCount() > 0 ? bodyGroup.getChildAt(0).getId() : -1;

        ArtDefault.Obj param = selected.getArtData();
        // Type codes map as 1 fixed, 2 serial, 3 Excel and 4 date. Any other value keeps the fixed
        // tab chosen above.
        if (1 == param.type) checkId = fixedView.getId();
        else if (2 == param.type) checkId = serialView.getId();
        else if (3 == param.type) checkId = excelView.getId();
        else if (4 == param.type) checkId = dateView.getId();

        //check tab header
        headerGroup.check(checkId);

        //tab header changed also inflate
        if (reload || current != checkId) bodyGroup.removeAllViews();
        // After check(), the checked id equals checkId. Fixed shares the default branch, so an
        // unknown id still shows the fixed tab.
        switch (headerGroup.getCheckedRadioButtonId()) {
            case R.id.art_panel_text_header_date:
                inflateTabDate(context, bodyGroup, reload || current != checkId);
                break;
            case R.id.art_panel_text_header_excel:
                inflateTabExcel(context, bodyGroup, reload || current != checkId);
                break;
            case R.id.art_panel_text_header_serial:
                inflateTabSerial(context, bodyGroup, reload || current != checkId);
                break;
            case R.id.art_panel_text_header_fixed:
            default:
                inflateTabFixed(context, bodyGroup, reload || current != checkId);
                break;
        }

        headerGroup.setOnCheckedChangeListener(tabListener);
    }

    /**
     * 切换tab时重新inflate tab(viewGroup)
     */
    RadioGroup.OnCheckedChangeListener tabListener = (group, id) -> {
        // getParent() being null means the content view is no longer attached to a container, so a
        // late callback is ignored.
        if (null == content || null == content.getParent()
                || null == selected || null == selected.getArtData()) return;

        ArtQrCode obj = (ArtQrCode) selected.getArtData();
        ViewGroup bodyGroup = content.findViewById(R.id.art_panel_text_body);
        // A tab switch made by the user always discards the old tab and inflates the new one with
        // reload true.
        bodyGroup.removeAllViews();
        switch (id) {
            case R.id.art_panel_text_header_date:
                inflateTabDate(content.getContext(), bodyGroup, true);
                break;
            case R.id.art_panel_text_header_excel:
                //show excel tab
                inflateTabExcel(content.getContext(), bodyGroup, true);
                break;
            case R.id.art_panel_text_header_serial:
                //show step tab
                inflateTabSerial(content.getContext(), bodyGroup, true);
                break;
            case R.id.art_panel_text_header_fixed:
                //show fixed tab
                inflateTabFixed(content.getContext(), bodyGroup, true);
                break;
        }

        // The RadioGroup is passed as the clicked view. Its id hits the header group case in
        // onContentClick, which turns the checked button into business type 1 to 4 through
        // setBusinessType.
        onContentClick(group);
    };

    @Override
    public void inflateBody(ViewGroup paramContainer, Context context, boolean reload) {
        paramContainer.setVisibility(View.VISIBLE);
        if (reload) {
            paramContainer.removeAllViews();
            this.body = LayoutInflater.from(context).inflate(R.layout.item_art_panel_body_qrcode, paramContainer, false);
            this.body.setId(R.id.art_panel_body_qr);
            paramContainer.addView(this.body);
        }

        if (null == selected || null == selected.getArtData()) return;

        ArtQrCode obj = (ArtQrCode) selected.getArtData();

        //bar code
        TextView encodeView = body.findViewById(R.id.art_panel_qrcode_encode);
        encodeView.setOnClickListener(this::onBodyClick);
        // Shows the BarcodeFormat enum name; a tap opens the QRCODE list in showParamPop.
        encodeView.setText(obj.getBarCodeFormat().toString());

        //font
        TextView fontView = body.findViewById(R.id.art_panel_qrcode_font);
        // The font picker is handled by the host's listener, not by this class.
        fontView.setOnClickListener(listener);
        // An empty typeface or the "AppFont" value both show an empty label.
        if (!TextUtils.isEmpty(obj.fontTypeface) && !"AppFont".equals(obj.fontTypeface)) fontView.setText(obj.fontTypeface);
        else fontView.setText("");

        //size
        DefaultSeekGroup textSizeGroup = body.findViewById(R.id.art_panel_qrcode_font_size);
        // The listener is cleared while the current size is pushed into the seek group, so that
        // initializing the control does not call setFontSizePT.
        textSizeGroup.setListener(null);
        textSizeGroup.setParam(3, 100, (int) obj.textSize, (int) obj.textSize);
        textSizeGroup.setListener(fontSizeListener);

        //align
        ViewGroup alignGroup = body.findViewById(R.id.art_panel_align_group);
        View align_left = alignGroup.findViewById(R.id.art_panel_align_left);
        align_left.setOnClickListener(this::onBodyClick);
        // Alignment codes are 1 left, 2 center, 3 right and 4 fit to width, the same codes that
        // onBodyClick writes. Only the button matching the code is marked selected.
        align_left.setSelected(obj.alignStyle == 1);
        View align_center = alignGroup.findViewById(R.id.art_panel_align_center);
        align_center.setOnClickListener(this::onBodyClick);
        align_center.setSelected(obj.alignStyle == 2);
        View align_right = alignGroup.findViewById(R.id.art_panel_align_right);
        align_right.setOnClickListener(this::onBodyClick);
        align_right.setSelected(obj.alignStyle == 3);
        //view width align
        View align_width = alignGroup.findViewById(R.id.art_panel_align_fit);
        align_width.setOnClickListener(this::onBodyClick);
        align_width.setSelected(obj.alignStyle == 4);

        /*
        样式 style
         */

        ViewGroup styleGroup = body.findViewById(R.id.art_panel_style_group);
        View position_none = styleGroup.findViewById(R.id.art_panel_position_none);
        position_none.setOnClickListener(this::onBodyClick);
        // Text position codes are 2 none, 0 bottom and 1 top, matching onBodyClick.
        position_none.setSelected(obj.textPosition == 2);
        View position_bottom = styleGroup.findViewById(R.id.art_panel_position_bottom);
        position_bottom.setOnClickListener(this::onBodyClick);
        position_bottom.setSelected(obj.textPosition == 0);
        View position_top = styleGroup.findViewById(R.id.art_panel_position_top);
        position_top.setOnClickListener(this::onBodyClick);
        position_top.setSelected(obj.textPosition == 1);
    }

    /**
     * Each tab method either inflates its layout and tags it with the header button id, which
     * inflateContent later reads back as the open tab, or finds the existing view by that id.
     */
    private void inflateTabFixed(Context context, ViewGroup bodyGroup, boolean reload) {
        View fixedView = null;
        if (reload) {
            fixedView = LayoutInflater.from(context).inflate(R.layout.item_art_panel_tab_fixed, bodyGroup, false);
            fixedView.setId(R.id.art_panel_text_header_fixed);
            bodyGroup.addView(fixedView);
        } else {
            fixedView = bodyGroup.findViewById(R.id.art_panel_text_header_fixed);
        }

        if (null == selected || null == selected.getArtData()) return;

        ArtQrCode obj = (ArtQrCode) selected.getArtData();

        TextView inputView = fixedView.findViewById(R.id.art_panel_item_input);
        inputView.setOnClickListener(this::onContentClick);

        // If getTextInner throws, the error is logged and the field keeps whatever text it already
        // showed.
        try {
            String text = ArtQrCodeView.getTextInner(obj, context);
            inputView.setText(text);
        } catch (Exception e) {
            L.wtf(e);
        }

        fixedView.findViewById(R.id.art_panel_item_scan).setOnClickListener(this::onContentClick);
    }

    /**
     * Binds the serial tab: start value, step, prefix, suffix, radix, count direction and the keep
     * toggle.
     */
    private void inflateTabSerial(Context context, ViewGroup bodyGroup, boolean reload) {
        View stepView = null;
        if (reload) {
            stepView = LayoutInflater.from(context).inflate(R.layout.item_art_panel_tab_serial, bodyGroup, false);
            stepView.setId(R.id.art_panel_text_header_serial);
            bodyGroup.addView(stepView);
        } else {
            stepView = bodyGroup.findViewById(R.id.art_panel_text_header_serial);
        }

        if (null == selected || null == selected.getArtData()) return;

        ArtQrCode obj = (ArtQrCode) selected.getArtData();

        TextView serialInput = stepView.findViewById(R.id.art_panel_serial_input);
        serialInput.setOnClickListener(this::onContentClick);
        serialInput.setText(obj.stepValue);
        View step_reduce = stepView.findViewById(R.id.art_panel_step_reduce);
        step_reduce.setOnClickListener(this::onContentClick);
        // The enabled states match the 1 to 999 clamp in onContentClick, so the buttons turn off
        // at each end of the range.
        step_reduce.setEnabled(obj.stepOffset > 1);
        TextView stepInput = stepView.findViewById(R.id.art_panel_step_input);
        // Editing the step as a number goes to the host's listener; only the minus and plus
        // buttons are handled here.
        stepInput.setOnClickListener(listener);
        stepInput.setText(String.format(Locale.ENGLISH, "%d", obj.stepOffset));
        View step_plus = stepView.findViewById(R.id.art_panel_step_plus);
        step_plus.setOnClickListener(this::onContentClick);
        step_plus.setEnabled(obj.stepOffset < 999);
        TextView prefixInput = stepView.findViewById(R.id.art_panel_prefix_input);
        prefixInput.setOnClickListener(this::onContentClick);
        prefixInput.setText(obj.stepPrefix);
        TextView suffixInput = stepView.findViewById(R.id.art_panel_suffix_input);
        suffixInput.setOnClickListener(this::onContentClick);
        suffixInput.setText(obj.stepSuffix);
        stepView.findViewById(R.id.art_panel_radix_qa).setOnClickListener(this::onQAClick);
        TextView radixInput = stepView.findViewById(R.id.art_panel_radix_input);
        radixInput.setOnClickListener(this::onContentClick);

        // Radix 1 shows the decimal label and 16 the hex label; any other value leaves the label
        // as it was.
        if (obj.radix == 1) radixInput.setText(context.getString(R.string.art_panel_item_radix_decimal));
        else if (obj.radix == 16) radixInput.setText(context.getString(R.string.art_panel_item_radix_hex));

        stepView.findViewById(R.id.art_panel_repeat_up).setOnClickListener(this::onContentClick);
        stepView.findViewById(R.id.art_panel_repeat_down).setOnClickListener(this::onContentClick);
        // stepVarType 0 means counting up and 1 counting down, the same codes onContentClick
        // writes.
        stepView.findViewById(R.id.art_panel_repeat_up).setSelected(obj.stepVarType == 0);
        stepView.findViewById(R.id.art_panel_repeat_down).setSelected(obj.stepVarType == 1);

        stepView.findViewById(R.id.art_panel_serial_keep_qa).setOnClickListener(this::onQAClick);
        ArtToggleView toggleView = stepView.findViewById(R.id.art_panel_serial_keep_toggle);
        // The keep toggle's listener is cleared, and the toggle shows the model's state, before
        // the listener is set again.
        toggleView.setOnToggleChangedListener(null);
        toggleView.setToggleStatus(obj.memory);
        //toggle keep serial value
        toggleView.setOnToggleChangedListener(keepListener);
    }

    /**
     * Binds the Excel tab from the workbook that App holds at present.
     */
    private void inflateTabExcel(Context context, ViewGroup bodyGroup, boolean reload) {
        View excelView = null;
        if (reload) {
            excelView = LayoutInflater.from(context).inflate(R.layout.item_art_panel_tab_excel, bodyGroup, false);
            excelView.setId(R.id.art_panel_text_header_excel);
            bodyGroup.addView(excelView);
        } else {
            excelView = bodyGroup.findViewById(R.id.art_panel_text_header_excel);
        }

        if (null == selected || null == selected.getArtData()) return;

        ArtQrCode obj = (ArtQrCode) selected.getArtData();

        TextView importView = excelView.findViewById(R.id.art_panel_excel_import);
        importView.setOnClickListener(listener);
        excelView.findViewById(R.id.art_panel_excel_include_qa).setOnClickListener(this::onQAClick);
        TextView columnView = excelView.findViewById(R.id.art_panel_excel_column);
        columnView.setOnClickListener(this::onContentClick);

        ExcelUtil excelUtil = App.getInstance().getExcel();
        // True only when both objects exist and the workbook App holds has the same MD5 as the
        // hash this panel recorded. Otherwise both labels are blanked, so a different or missing
        // workbook never shows stale names.
        boolean changed = null != excel && null != excelUtil && !TextUtils.isEmpty(this.excel.excelHash)
                && this.excel.excelHash.equals(excelUtil.fileMD5Value);
        if (!changed) {
            importView.setText("");
            columnView.setText(context.getString(R.string.const_nullstr));
        } else {
            List<String> firstRow = excelUtil.fetchFirstRowList();
            // When no column is chosen yet, the first header cell becomes the column, and its
            // cached value is taken from fetchData(1, name). This writes straight to the model,
            // not through operator.
            if (TextUtils.isEmpty(obj.excelColumnName) && !CollectionUtil.isNullOrEmpty(firstRow)) {
                //no column chosen yet, take the first column name
                obj.excelColumnName = firstRow.get(0);
                obj.excelCacheValue = excelUtil.fetchData(1, obj.excelColumnName);
            }

            // Shows only the file name of the cached workbook, and nothing if that file no longer
            // exists.
            File cacheTextOriginalXls = new File(excel.excelCachePath);
            importView.setText(cacheTextOriginalXls.exists() ? cacheTextOriginalXls.getName() : "");
            columnView.setText(obj.excelColumnName);
        }

        ArtToggleView toggleView = excelView.findViewById(R.id.art_panel_excel_include_toggle);
        // The listener is detached while the model state is shown, so the toggle does not write
        // its own initial value back.
        toggleView.setOnToggleChangedListener(null);
        toggleView.setToggleStatus(obj.excelShowTableHeader);
        toggleView.setOnToggleChangedListener(excelListener);
    }

    /**
     * Binds the date tab: the format label, the resulting time with offsets applied, and the live
     * toggle.
     */
    private void inflateTabDate(Context context, ViewGroup bodyGroup, boolean reload) {
        View dateView = null;
        if (reload) {
            dateView = LayoutInflater.from(context).inflate(R.layout.item_art_panel_tab_date, bodyGroup, false);
            dateView.setId(R.id.art_panel_text_header_date);
            bodyGroup.addView(dateView);
        } else {
            dateView = bodyGroup.findViewById(R.id.art_panel_text_header_date);
        }

        if (null == selected || null == selected.getArtData()) return;

        ArtQrCode obj = (ArtQrCode) selected.getArtData();

        TextView dateInput = dateView.findViewById(R.id.art_panel_date_input);
        String datePattern = "";
        // An index outside the format array throws; the error is logged and that half of the label
        // stays empty, giving for example " + HH:mm" when only the date index is bad.
        try {
            datePattern = ArtConst.dateFormatList[obj.dateFormatIndex];
        } catch (Exception e) {
            L.wtf(e);
        }
        String timePattern = "";
        try {
            timePattern = ArtConst.timeFormatList[obj.timeFormatIndex];
        } catch (Exception e) {
            L.wtf(e);
        }
        String timeValue = String.format(Locale.ENGLISH, "%s + %s", datePattern, timePattern);
        dateInput.setOnClickListener(this::onContentClick);
        dateInput.setText(timeValue);

        dateView.findViewById(R.id.art_panel_date_offset_qa).setOnClickListener(this::onQAClick);
        TextView dateOffsetInput = dateView.findViewById(R.id.art_panel_date_offset_input);
        dateOffsetInput.setOnClickListener(this::onContentClick);

        //get benchmark timestamp that time or date
        long startStamp = obj.timeEnum == 0 && obj.dateStamp != 0L ? obj.dateStamp : Calendar.getInstance().getTimeInMillis();
        Calendar anchor = Calendar.getInstance();
        anchor.setTimeInMillis(startStamp);
        // Offsets are applied in the order year, month, day, hour, minute. Calendar clamps the day
        // when the month changes, so a base on the 31st plus one month lands on the last day of a
        // shorter month.
        anchor.add(Calendar.YEAR, obj.dateYearOffset);
        anchor.add(Calendar.MONTH, obj.dateMonthOffset);
        anchor.add(Calendar.DATE, obj.dateDayOffset);
        anchor.add(Calendar.HOUR_OF_DAY, obj.timeHourOffset);
        anchor.add(Calendar.MINUTE, obj.timeMinutesOffset);

        dateOffsetInput.setText(Const.WIDGET.yyyyMMddHHmmss.format(anchor.getTime()));

        dateView.findViewById(R.id.art_panel_date_live_qa).setOnClickListener(this::onQAClick);
        ArtToggleView toggleView = dateView.findViewById(R.id.art_panel_date_live_toggle);
        toggleView.setOnToggleChangedListener(null);
        // Live mode is timeEnum 1, the value liveListener writes when the toggle is on.
        toggleView.setToggleStatus(obj.timeEnum == 1);
        toggleView.setOnToggleChangedListener(liveListener);
    }

    /**
     * Central handler for content-area clicks, switched on the view id. Besides real views, it
     * also receives the RadioGroup from tabListener and a stand-alone View built by keepListener.
     */
    private void onContentClick(View v) {
        if (null == operator) return;

        if (null == selected || null == selected.getArtData()) return;

        ArtQrCode param = (ArtQrCode) selected.getArtData();

        switch (v.getId()) {
            case R.id.art_panel_radix_input:
                showParamPop(v.getContext(), "RADIX", param.radix, (TextView) v);
                break;
            case R.id.art_panel_repeat_down:
            case R.id.art_panel_repeat_up:
                // Up is 0 and down is 1. The setter is called only when the direction really
                // changes.
                boolean repeatUp = R.id.art_panel_repeat_up == v.getId();
                int repeat = repeatUp ? 0 : 1;
                if (repeat != param.stepVarType) selected.setStepVarType(repeat, operator);
                break;
            case R.id.art_panel_serial_keep_toggle:
                // The Boolean comes from the tag that keepListener sets. The flag is written to
                // the model directly, not through operator.
                param.memory = (Boolean) v.getTag();
                break;
            case R.id.art_panel_step_reduce:
            case R.id.art_panel_step_plus:
                boolean plus = R.id.art_panel_step_plus == v.getId();
                View reduceView = ((ViewGroup) v.getParent()).findViewById(R.id.art_panel_step_reduce);
                View plusView = ((ViewGroup) v.getParent()).findViewById(R.id.art_panel_step_plus);
                // The new step is clamped to 1..999. For example, plus at 999 gives 1000, which
                // clamps back to 999, equal to the current value, so no setter runs; minus at 1
                // clamps 0 to 1 in the same way.
                int stepOffset = plus ? param.stepOffset + 1 : param.stepOffset - 1;
                stepOffset = Math.min(Math.max(stepOffset, 1), 999);
                reduceView.setEnabled(stepOffset > 1);
                plusView.setEnabled(stepOffset < 999);
                if (stepOffset != param.stepOffset) selected.setStepOffset(stepOffset, operator);
                break;
            case R.id.art_panel_date_input:
                //region show date input pop
                final OptionsPickerView opv = new OptionsPickerUtil(v.getContext(), (options1, option2, options3, v1) -> {
                    if (null == operator || null == selected || null == selected.getArtData()) return;

                    selected.setDateFormatIndex(options1, operator);
                    selected.setTimeFormatIndex(option2, operator);
                }).build();

                ArrayList<String> dateFormatList = new ArrayList<>(Arrays.asList(ArtConst.dateFormatList));
                ArrayList<String> timeFormatList = new ArrayList<>(Arrays.asList(ArtConst.timeFormatList));
                opv.setNPicker(dateFormatList, timeFormatList, null);
                opv.setTitleText(v.getContext().getString(R.string.art_panel_item_format2));
                // The picker always opens on the first entry of each list, not on the current
                // indices.
                opv.setSelectOptions(0, 0);
                opv.show();
                //endregion
                break;
            case R.id.art_panel_date_offset_input:
                //region date offset input
                //timestamp
                long anchorStamp = param.timeEnum == 0 && param.dateStamp != 0L ? param.dateStamp : Calendar.getInstance().getTimeInMillis();
                Calendar anchor = Calendar.getInstance();
                anchor.setTimeInMillis(anchorStamp);
                new TimePickerBuilder(v.getContext(), (date, re) -> {
                    if (null == operator || null == selected || null == selected.getArtData()) return;

                    Calendar clicked = Calendar.getInstance();
                    clicked.setTimeInMillis(date.getTime());

                    //calculator offset day
                    ArtConst.DateOffset offset = new ArtConst.DateOffset();
                    // The year and month are plain field differences. The day difference is
                    // measured against the anchor shifted by those amounts, which accounts for
                    // Calendar's month-end clamping. Hour and minute are plain field differences
                    // and may be negative: for example, anchor 15:40 and a pick two days later at
                    // 14:10 give day 2, hour -1, minute 30, which inflateTabDate adds back to land
                    // on 14:10.
                    offset.year = clicked.get(Calendar.YEAR) - anchor.get(Calendar.YEAR);
                    offset.month = clicked.get(Calendar.MONTH) - anchor.get(Calendar.MONTH);
                    Calendar shifted = (Calendar) anchor.clone();
                    shifted.add(Calendar.YEAR, offset.year);
                    shifted.add(Calendar.MONTH, offset.month);
                    offset.day = clicked.get(Calendar.DATE) - shifted.get(Calendar.DATE);
                    offset.hour = clicked.get(Calendar.HOUR_OF_DAY) - anchor.get(Calendar.HOUR_OF_DAY);
                    offset.minute = clicked.get(Calendar.MINUTE) - anchor.get(Calendar.MINUTE);

                    selected.setDateOffset(offset, operator);
                })
                        .setDate(anchor)
                        .build()
                        // show date time select
                        .show(true);
                //endregion
                break;
            case R.id.art_panel_item_input:
                //content input
                TextView textView = ((TextView) v);
                // Requires the view's context to be a BaseActivity. The four text fields differ
                // only in the request code from Const.EDIT and the hint and text passed along.
                Navigator.Input.toArtInputActForResult((BaseActivity) v.getContext(), textView.getHint().toString(), textView.getText().toString(), -1, true, Const.EDIT.REQ_CONTENT_FIXED_INPUT);
                break;
            case R.id.art_panel_serial_input:
                //serial input
                TextView serialInput = (TextView) v;
                Navigator.Input.toArtInputActForResult((BaseActivity) v.getContext(), serialInput.getHint().toString(), serialInput.getText().toString(), -1, true, Const.EDIT.REQ_CONTENT_SERIAL_START);
                break;
            case R.id.art_panel_prefix_input:
                //prefix
                TextView prefixInput = (TextView) v;
                Navigator.Input.toArtInputActForResult((BaseActivity) v.getContext(), prefixInput.getHint().toString(), prefixInput.getText().toString(), -1, true, Const.EDIT.REQ_CONTENT_SERIAL_PREFIX);
                break;
            case R.id.art_panel_suffix_input:
                TextView suffixInput = (TextView) v;
                Navigator.Input.toArtInputActForResult((BaseActivity) v.getContext(), suffixInput.getHint().toString(), suffixInput.getText().toString(), -1, true, Const.EDIT.REQ_CONTENT_SERIAL_SUFFIX);
                break;
            case R.id.art_panel_excel_column:
                // Choosing a column needs a loaded workbook; without one, a hint toast is shown
                // and nothing else happens.
                if (null == App.getInstance().getExcel()) {
                    ToastUtils.show(v.getContext().getString(R.string.art_panel_item_excel_import_hint));
                    return;
                }

                //choose excel column
                String columnName = null == param.excelColumnName ? "" : param.excelColumnName;
                showParamPop(v.getContext(), "EXCEL", columnName, (TextView) v);
                break;
            // Reached through tabListener. It maps the checked button to business types 4 date, 3
            // Excel, 1 fixed and 2 serial, the inverse of the mapping in inflateContent.
            case R.id.art_panel_text_header_group:
                RadioGroup topGroup = (RadioGroup) v;
                switch (topGroup.getCheckedRadioButtonId()) {
                    case R.id.art_panel_text_header_date:
                        selected.setBusinessType(4, operator);
                        break;
                    case R.id.art_panel_text_header_excel:
                        selected.setBusinessType(3, operator);
                        break;
                    case R.id.art_panel_text_header_fixed:
                        selected.setBusinessType(1, operator);
                        break;
                    case R.id.art_panel_text_header_serial:
                        selected.setBusinessType(2, operator);
                        break;
                }
                break;
        }
    }

    /**
     * pass keep toggle status on as a content click
     */
    ArtToggleView.OnToggleChangedListener keepListener = (status) -> {
        if (null == selected || null == selected.getArtData()) return;
        View v = new View(selected.getContext());
        v.setId(R.id.art_panel_serial_keep_toggle);
        v.setTag(status ? true : false);
        onContentClick(v);
    };

    /**
     * Handles body-area clicks. Alignment and position buttons pass fixed codes to the selected
     * view; the encode label opens the format list.
     */
    private void onBodyClick(View v) {
        if (null == operator) return;

        if (null == selected || null == selected.getArtData()) return;

        ArtQrCode param = (ArtQrCode) selected.getArtData();

        switch (v.getId()) {
            case R.id.art_panel_align_left:
                selected.setAlignStyle(1, operator);
                break;
            case R.id.art_panel_align_center:
                selected.setAlignStyle(2, operator);
                break;
            case R.id.art_panel_align_right:
                selected.setAlignStyle(3, operator);
                break;
            case R.id.art_panel_align_fit:
                selected.setAlignStyle(4, operator);
                break;
            case R.id.art_panel_position_none:
                selected.setPositionStyle(2, operator);
                break;
            case R.id.art_panel_position_bottom:
                selected.setPositionStyle(0, operator);
                break;
            case R.id.art_panel_position_top:
                selected.setPositionStyle(1, operator);
                break;
            case R.id.art_panel_qrcode_encode:
                showParamPop(v.getContext(), "QRCODE", param.getBarCodeFormat(), (TextView) v);
                break;
        }
    }

    /**
     * Both callbacks return the progress as a plain decimal label. onProgressChanged also applies
     * the size when an operator and a selection exist.
     */
    DefaultSeekGroup.ProgressListener fontSizeListener = new DefaultSeekGroup.ProgressListener() {
        @Override
        public String onProgressDraw(int progress) {
            return String.format(Locale.ENGLISH, "%d", progress);
        }

        @Override
        public String onProgressChanged(int progress) {
            if (null == operator || null == selected || null == selected.getArtData()) return String.format(Locale.ENGLISH, "%d", progress);
            selected.setFontSizePT(progress, operator);
            return String.format(Locale.ENGLISH, "%d", progress);
        }
    };
    /**
     * Passes whether the Excel header row is included straight to the selected view.
     */
    ArtToggleView.OnToggleChangedListener excelListener = (status) -> {
        if (null == selected || null == selected.getArtData()) return;
        selected.setExcelShowTableHeader(status, operator);
    };
    /**
     * On means live time (timeEnum 1) and off means the stored base time (0). This is the value
     * inflateTabDate reads to choose the base stamp.
     */
    ArtToggleView.OnToggleChangedListener liveListener = (status) -> {
        // live
        selected.setTimeSystem(status ? 1 : 0, operator);
    };

    /**
     * Each question-mark button opens its help popup from ArtEditPanel; other ids are ignored.
     */
    private void onQAClick(View v) {
        switch (v.getId()) {
            case R.id.art_panel_excel_include_qa:
                ArtEditPanel.showExcelIncludePop(v.getContext());
                break;
            case R.id.art_panel_serial_keep_qa:
                ArtEditPanel.showSerialKeepPop(v.getContext());
                break;
            case R.id.art_panel_radix_qa:
                ArtEditPanel.showRadixQAPop(v.getContext());
                break;
            case R.id.art_panel_date_live_qa:
                ArtEditPanel.showDateLivePop(v.getContext());
                break;
            case R.id.art_panel_date_offset_qa:
                ArtEditPanel.showDateOffsetPop(v.getContext());
                break;
        }
    }

    @Override
    public void setFocus(ArtBaseView<? extends ArtDefault.Obj> artView) {
        if (artView instanceof ArtQrCodeView) this.selected = (ArtQrCodeView) artView;
        else this.selected = null;
    }

    @Override
    public void setParent(ArtWindowView awv, LinkedStepOperator operator, ArtEditParam.ExtraExcel excel) {
        this.awv = awv;
        this.operator = operator;
        this.excel = excel;
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows a bottom-sheet list for a field: type "RADIX", "EXCEL" or "QRCODE" chooses the
     * entries, and val is the current value used to mark one entry as checked. A tap on an entry
     * dismisses the sheet and then applies the choice for the adapter's mode.
     */
    private void showParamPop(Context context, String type, Object val, TextView targetView) {

        final BottomSheetDialog dialog = new BottomSheetDialog(context, R.style.BottomSheetDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.pop_art_content, null);
        ViewGroup.LayoutParams viewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(viewParams);
        RecyclerView radixRv = view.findViewById(R.id.pop_dialog_recycler);
        ArtEditPanel.ParamAdapter adapter = new ArtEditPanel.ParamAdapter(type);
        ArrayList<ArtEditPanel.ParamModel> list = new ArrayList<>();

        TextView titleView = view.findViewById(R.id.pop_dialog_title);
        if ("RADIX".equals(type)) {
            titleView.setText(context.getString(R.string.art_panel_item_radix));
            // For RADIX, val must be an Integer, since it is unboxed here.
            int radix = (int) val;
            list.add(new ArtEditPanel.ParamModel(1, context.getString(R.string.art_panel_item_radix_decimal), radix == 1));
            list.add(new ArtEditPanel.ParamModel(16, context.getString(R.string.art_panel_item_radix_hex), radix == 16));
        } else if ("EXCEL".equals(type)) {
            titleView.setText(context.getString(R.string.art_panel_item_excel_column));
            List<String> firstRowList = App.getInstance().getExcel().fetchFirstRowList();
            // Empty header cells are skipped, but the loop index is kept, so each entry carries
            // its real column position; for example, headers Name, empty, Code give Name at 0 and
            // Code at 2.
            for (int column = 0; column < firstRowList.size(); column++) {
                String column_el = firstRowList.get(column);
                if (TextUtils.isEmpty(column_el)) continue;
                list.add(new ArtEditPanel.ParamModel(column_el, column, column_el.equals(val.toString())));
            }
        } else if ("QRCODE".equals(type)) {
            titleView.setText(context.getString(R.string.art_panel_item_encode));
            list.add(new ArtEditPanel.ParamModel("QR", BarcodeFormat.QR_CODE, BarcodeFormat.QR_CODE.equals(val)));
            list.add(new ArtEditPanel.ParamModel("Data Martix", BarcodeFormat.DATA_MATRIX, BarcodeFormat.DATA_MATRIX.equals(val)));
            list.add(new ArtEditPanel.ParamModel("PDF 417", BarcodeFormat.PDF_417, BarcodeFormat.PDF_417.equals(val)));
        }
        // Only the EXCEL list can pass five entries (RADIX has two, QRCODE three). A longer list
        // gets a fixed height of 300dp so the sheet scrolls instead of growing.
        if (CollectionUtil.getSize(list) > 5) {
            ViewGroup.LayoutParams params = radixRv.getLayoutParams();
            params.height = DensityUtil.dp2px(context, 300.0F);
            radixRv.setLayoutParams(params);
        }
        adapter.replace(list);
        adapter.setOnItemClickListener((v, position, data) -> {
            // The sheet closes before any check, so a tap with no selection still closes it.
            dialog.dismiss();

            if ("RADIX".equals(adapter.mode)) {
                if (null == operator || null == selected || null == selected.getArtData()) return;
                ArtQrCode obj = (ArtQrCode) selected.getArtData();
                // Radix is written to the model directly, without operator, and the label is
                // updated here. Choosing the current radix again changes nothing.
                if (obj.radix == data.type) return;
                obj.radix = data.type;
                if (obj.radix == 1) targetView.setText(context.getString(R.string.art_panel_item_radix_decimal));
                else if (obj.radix == 16) targetView.setText(context.getString(R.string.art_panel_item_radix_hex));
            } else if ("EXCEL".equals(adapter.mode)) {
                if (null == operator || null == selected || null == selected.getArtData()) return;

                ArtQrCode obj = (ArtQrCode) selected.getArtData();
                // Choosing the current column again does nothing. Otherwise the column name, its
                // position and its cached value from fetchData(1, name) go to the view together.
                if (data.getParam().equals(obj.excelColumnName)) return;
                ExcelUtil excelUtil = App.getInstance().getExcel();
                selected.setExcelColumnIndex(data.getParam(), data.getType(), excelUtil.fetchData(1, data.getParam()), operator);
            } else if ("QRCODE".equals(adapter.mode)) selected.setFormatStyle(data.getEncode(), operator);
        });
        radixRv.setLayoutManager(new LinearLayoutManager(context));
        radixRv.setAdapter(adapter);
        radixRv.addItemDecoration(new CustomDividerItemDecoration(context, RecyclerView.VERTICAL));
        // Cancel only closes the sheet and applies nothing.
        view.findViewById(R.id.cancel).setOnClickListener((v) -> dialog.dismiss());
        dialog.setContentView(view);
        dialog.show();
    }
}
