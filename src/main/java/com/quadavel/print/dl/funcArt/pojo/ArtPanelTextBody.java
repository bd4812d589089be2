/*
 * Builds and refreshes the text-editing part of an edit panel for whichever ArtTextView has focus.
 * The panel has two halves: a "content" half with four tabs (fixed text, serial counter, Excel
 * column, date) and a "body" half with font, size, alignment, path and style controls. Every
 * control reads its state from the selected view's ArtText data. Every change is sent back through
 * a setter on the selected view together with the shared LinkedStepOperator. The host calls
 * setParent, setOnClickListener and setFocus before inflateContent or inflateBody. The first
 * inflate of each half must pass forceUpdate=true, because the content and body fields are only
 * assigned then.
 */
package com.quadavel.print.dl.funcArt.pojo;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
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
import com.quadavel.print.dl.article.pojo.ArtText;
import com.quadavel.print.dl.article.view.ArtTextView;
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
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Keeps only references to the focused view, the operator and the layouts it inflated. The edited
 * values themselves always live in the selected view's ArtText.
 */
public class ArtPanelTextBody implements ArtPanelBody {
    ArtWindowView        awv;/* Window View */
    LinkedStepOperator   operator;
    /**
     * Describes the Excel file tied to this element. Its excelHash is compared with the MD5 of the
     * workbook held by App to decide whether the Excel tab shows a file and column.
     */
    ArtEditParam.ExtraExcel excel;

    /**
     * Receives the clicks this class does not handle itself: the font name, the scan button and
     * the Excel import button.
     */
    View.OnClickListener listener;

    /**
     * Null whenever the focused element is not an ArtTextView. Every inflate method and handler
     * then returns early, leaving only the bare layouts.
     */
    ArtTextView selected;/* Editing View */
    /**
     * Assigned only by inflateBody with forceUpdate=true; later non-forced calls reuse it.
     */
    View        body;
    /**
     * Assigned only by inflateContent with forceUpdate=true; non-forced calls and tabListener look
     * up children inside it.
     */
    View        content;

    /* Content切换事件 */
    RadioGroup.OnCheckedChangeListener tabListener = (RadioGroup group, int checkedId) -> {
        // The container is cleared before the null check, so with no selection a tab switch leaves
        // the tab area empty.
        ViewGroup container = content.findViewById(R.id.art_panel_text_body);

        container.removeAllViews();
        if(operator == null || selected == null || selected.getArtData() == null) return;

        // A user tab switch always rebuilds the tab panel from scratch (forceUpdate=true), since
        // the container was just emptied.
        switch (checkedId){
            case R.id.art_panel_text_header_fixed:
                inflateTabFixed(content.getContext(), container, true);
                break;
            case R.id.art_panel_text_header_serial:
                inflateTabSerial(content.getContext(), container, true);
                break;
            case R.id.art_panel_text_header_excel:
                inflateTabExcel(content.getContext(), container, true);
                break;
            case R.id.art_panel_text_header_date:
                inflateTabDate(content.getContext(), container, true);
                break;
        }
        // The RadioGroup's id is art_panel_text_header_group, so onContentClick maps the checked
        // button to business type 1–4 and stores it through the operator.
        onContentClick(group);
    };

    /* 序列保持开关事件 */
    ArtToggleView.OnToggleChangedListener keepListener = (boolean checked) -> {
        if(selected == null || selected.getArtData() == null) return;
        // A throwaway View carries the toggle's id and the new state as its tag. This lets the
        // keep switch reuse onContentClick's dispatch, which reads the tag back as a Boolean.
        View fake = new View(selected.getContext());
        fake.setId(R.id.art_panel_serial_keep_toggle);
        fake.setTag(checked);
        onContentClick(fake);
    };

    /* Excel开关事件 */
    ArtToggleView.OnToggleChangedListener excelListener = (boolean checked) -> {
        if(operator == null || selected == null || selected.getArtData() == null) return;
        // The new header-inclusion flag is written through the operator so the change joins the
        // operator's step chain like the other edits.
        selected.setExcelShowTableHeader(checked, operator);
    };

    /* 编辑字号事件 */
    DefaultSeekGroup.ProgressListener fontSizeListener = new DefaultSeekGroup.ProgressListener() {
        @Override
        public String onProgressDraw(int value) {
            // Labels the seek bar with the plain integer value, using an English locale so digits
            // are never localized.
            return String.format(Locale.ENGLISH, "%d", value);
        }
        @Override
        public String onProgressChanged(int value) {
            // With nothing selected, the label is still returned, but no font size is written.
            if(operator == null || selected == null || selected.getArtData() == null) return String.format(Locale.ENGLISH, "%d", value);
            selected.setFontSizePT(value, operator);
            return String.format(Locale.ENGLISH, "%d", value);
        }
    };

    /* 日期开关事件 */
    ArtToggleView.OnToggleChangedListener liveListener = (boolean checked) -> {
        // Maps the toggle to timeSystem 1 when on and 0 when off. inflateTabDate shows the toggle
        // as on when timeEnum is 1.
        selected.setTimeSystem(checked ? 1 : 0, operator);
    };

    @Override
    public void inflateContent(ViewGroup parent, Context context, boolean forceUpdate) {
        // Made visible before the selection check, so the panel shows even when nothing text-like
        // is focused.
        parent.setVisibility(View.VISIBLE);

        // Full rebuild: the old layout is discarded and a fresh one inflated. Its tab container
        // starts empty, so oldSelected below stays -1.
        if(forceUpdate){
            parent.removeAllViews();
            content = LayoutInflater.from(context).inflate(R.layout.item_art_panel_content, parent, false);
            content.setId(R.id.art_panel_content_text);
            parent.addView(content);
        }

        if(selected == null || selected.getArtData() == null) return;

        RadioGroup tab = content.findViewById(R.id.art_panel_text_header_group);
        // The listener is removed so that tab.check below does not fire tabListener. That would
        // clear the container and call setBusinessType again for a value the data already holds.
        tab.setOnCheckedChangeListener(null);/* 关闭监听 */
        View tabFixed = tab.findViewById(R.id.art_panel_text_header_fixed);
        View tabSerial = tab.findViewById(R.id.art_panel_text_header_serial);
        View tabExcel = tab.findViewById(R.id.art_panel_text_header_excel);
        View tabDate = tab.findViewById(R.id.art_panel_text_header_date);

        ViewGroup  container = content.findViewById(R.id.art_panel_text_body);

        // Each tab panel is given the id of its radio button when inflated. The id of the
        // container's first child therefore tells which tab is currently shown, or -1 when it is
        // empty.
        int oldSelected = -1;
        if(container.getChildCount() > 0){
            oldSelected = container.getChildAt(0).getId();
        }

        /* 处理TAB逻辑 按需创建View */
        int newSelected = tabFixed.getId(); /* Default... */
        ArtDefault.Obj data = selected.getArtData();
        if(data.type == 1) newSelected = tabFixed.getId();
        else if(data.type == 2) newSelected = tabSerial.getId();
        else if(data.type == 3) newSelected = tabExcel.getId();
        else if(data.type == 4) newSelected = tabDate.getId();
        tab.check(newSelected);/* 选中 切换container */
        // The container is emptied only on a forced update or a tab change. Example: data type 2
        // with the serial panel already shown gives oldSelected == newSelected, so the serial
        // panel is updated in place rather than re-inflated.
        if(forceUpdate || oldSelected != newSelected) container.removeAllViews();/* 切换TAB前清空 */

        /* 执行模板 */
        switch (tab.getCheckedRadioButtonId()){
            case R.id.art_panel_text_header_fixed:
                inflateTabFixed(context, container, forceUpdate || oldSelected != newSelected);
                break;
            case R.id.art_panel_text_header_serial:
                inflateTabSerial(context, container, forceUpdate || oldSelected != newSelected);
                break;
            case R.id.art_panel_text_header_excel:
                inflateTabExcel(context, container, forceUpdate || oldSelected != newSelected);
                break;
            case R.id.art_panel_text_header_date:
                inflateTabDate(context, container, forceUpdate || oldSelected != newSelected);
                break;
            default:
                inflateTabFixed(context, container, forceUpdate || oldSelected != newSelected);
                break;
        }

        // Reattached only after the programmatic check, so only user tab taps from here on reach
        // tabListener.
        tab.setOnCheckedChangeListener(tabListener);/* 后置监听 */
    }
    @Override
    public void inflateBody(ViewGroup parent, Context context, boolean forceUpdate) {
        parent.setVisibility(View.VISIBLE);
        // As with inflateContent, body is only assigned here. A first call without forceUpdate
        // would leave it null.
        if(forceUpdate){
            parent.removeAllViews();
            body = LayoutInflater.from(context).inflate(R.layout.item_art_panel_body_text, parent, false);
            body.setId(R.id.art_panel_body_text);
            parent.addView(body);
        }

        if(selected == null || selected.getArtData() == null) return;
        ArtText data = (ArtText) selected.getArtData();

        TextView fontName = body.findViewById(R.id.art_panel_text_font);
            fontName.setOnClickListener(listener);
            // An empty typeface name or "AppFont" is shown as a blank label; any other name is
            // shown as is.
            if(TextUtils.isEmpty(data.fontTypeface) || "AppFont".equals(data.fontTypeface)) fontName.setText("");
            else fontName.setText(data.fontTypeface);

        DefaultSeekGroup fontSize = body.findViewById(R.id.art_panel_text_font_size);
            // The listener is detached while setParam loads the current size, so loading does not
            // trigger setFontSizePT. The size is truncated to int for the seek bar.
            fontSize.setListener(null);
            fontSize.setParam(3, 100, (int) data.textSize, (int) data.textSize);
            fontSize.setListener(fontSizeListener);

        // Each alignment button is marked selected when alignStyle equals its code (left 1, center
        // 2, right 3, fit 4, auto 5). onBodyClick writes the same codes back.
        ViewGroup alignGroup = body.findViewById(R.id.art_panel_align_group);
            View alignLeft = alignGroup.findViewById(R.id.art_panel_align_left);/* L */
                alignLeft.setOnClickListener(this::onBodyClick);
                alignLeft.setSelected(data.alignStyle == 1);
            View alignCenter = alignGroup.findViewById(R.id.art_panel_align_center);/* M */
                alignCenter.setOnClickListener(this::onBodyClick);
                alignCenter.setSelected(data.alignStyle == 2);
            View alignRight = alignGroup.findViewById(R.id.art_panel_align_right);/* R */
                alignRight.setOnClickListener(this::onBodyClick);
                alignRight.setSelected(data.alignStyle == 3);
            View alignFit = alignGroup.findViewById(R.id.art_panel_align_fit);
                alignFit.setOnClickListener(this::onBodyClick);
                alignFit.setSelected(data.alignStyle == 4);
            View alignAuto = alignGroup.findViewById(R.id.art_panel_align_auto);
                alignAuto.setOnClickListener(this::onBodyClick);
                alignAuto.setSelected(data.alignStyle == 5);

        // The straight path button matches artStyle 0 and the arc button matches artStyle 2.
        // onBodyClick sets the same two values.
        ViewGroup pathGroup = body.findViewById(R.id.art_panel_path_group);
            View pathRight = pathGroup.findViewById(R.id.art_panel_path_right);
                pathRight.setOnClickListener(this::onBodyClick);
                pathRight.setSelected(data.artStyle == 0);
            View pathArc = pathGroup.findViewById(R.id.art_panel_path_arc);
                pathArc.setOnClickListener(this::onBodyClick);
                pathArc.setSelected(data.artStyle == 2);

        // fontStyle is a bit set: underline 1, strike-through 2, bold 4, italic 8, invert 0x10.
        // Example: fontStyle 5 (4|1) marks bold and underline selected and the others not.
        ViewGroup styleGroup = body.findViewById(R.id.art_panel_style_group);
            View styleBold = styleGroup.findViewById(R.id.art_panel_style_bold);
                styleBold.setOnClickListener(this::onBodyClick);
                styleBold.setSelected((data.fontStyle & 4) != 0);
            View styleItalic = styleGroup.findViewById(R.id.art_panel_style_italic);
                styleItalic.setOnClickListener(this::onBodyClick);
                styleItalic.setSelected((data.fontStyle & 8) != 0);
            View styleUnderLine = styleGroup.findViewById(R.id.art_panel_style_under_line);
                styleUnderLine.setOnClickListener(this::onBodyClick);
                styleUnderLine.setSelected((data.fontStyle & 1) != 0);
            View styleDeleteLine = styleGroup.findViewById(R.id.art_panel_style_delete_line);
                styleDeleteLine.setOnClickListener(this::onBodyClick);
                styleDeleteLine.setSelected((data.fontStyle & 2) != 0);
            View styleInvert = styleGroup.findViewById(R.id.art_panel_style_invert);
                styleInvert.setOnClickListener(this::onBodyClick);
                styleInvert.setSelected((data.fontStyle & 0x10) != 0);
    }


    /**
     * 固定内容模板, 创建或更新
     * @param parent    TAB容器
     * @param context   Context Env
     * @param forceUpdate   全量更新
     */
    private void inflateTabFixed(Context context, ViewGroup parent, boolean forceUpdate){
        View panel;
        // The new panel takes the fixed radio button's id, which inflateContent later reads back
        // from the container's first child.
        if(forceUpdate){
            panel = LayoutInflater.from(context).inflate(R.layout.item_art_panel_tab_fixed, parent, false);
            panel.setId(R.id.art_panel_text_header_fixed);
            parent.addView(panel);
        }else{
            // The non-forced path relies on inflateContent having kept the fixed panel in the
            // container.
            panel = parent.findViewById(R.id.art_panel_text_header_fixed);
        }

        if(selected == null || selected.getArtData() == null) return;
        ArtText data = (ArtText) selected.getArtData();

        TextView input = panel.findViewById(R.id.art_panel_item_input);
            input.setOnClickListener(this::onContentClick);
            // If the text cannot be resolved from the data, the error is only logged and the field
            // keeps whatever text it had.
            try {
                input.setText(ArtTextView.getTextInner(data, context));
            }catch (Exception e){L.wtf(e);}

        // Scanning is handled by the host through the shared outer listener.
        View toScan = panel.findViewById(R.id.art_panel_item_scan);
            toScan.setOnClickListener(listener);
    }
    /**
     * 序列计数模板
     * @param parent    TAB容器
     * @param context   Context Env
     * @param forceUpdate   Update
     */
    private void inflateTabSerial(Context context, ViewGroup parent, boolean forceUpdate){
        View panel;
        if(forceUpdate){
            panel = LayoutInflater.from(context).inflate(R.layout.item_art_panel_tab_serial, parent, false);
            // Tagged with the serial radio id so inflateContent can recognise the panel on the
            // next refresh.
            panel.setId(R.id.art_panel_text_header_serial);
            parent.addView(panel);
        }else{
            panel = parent.findViewById(R.id.art_panel_text_header_serial);
        }

        if(selected == null || selected.getArtData() == null) return;
        ArtText data = (ArtText) selected.getArtData();

        TextView serialInput = panel.findViewById(R.id.art_panel_serial_input);
            serialInput.setOnClickListener(this::onContentClick);
            // The serial start value, prefix and suffix are shown as stored. Tapping them opens
            // the input activity through onContentClick.
            serialInput.setText(data.stepValue);
        View stepReduce = panel.findViewById(R.id.art_panel_step_reduce);
            stepReduce.setOnClickListener(this::onContentClick);
            // The minus and plus buttons are enabled within the step range 1–999, the same bounds
            // onContentClick clamps to.
            stepReduce.setEnabled(data.stepOffset > 1);
        TextView stepInput = panel.findViewById(R.id.art_panel_step_input);
            stepInput.setOnClickListener(this::onContentClick);
            stepInput.setText(String.format(Locale.ENGLISH, "%d", data.stepOffset));/* 步长 */
        View stepPlus = panel.findViewById(R.id.art_panel_step_plus);
            stepPlus.setOnClickListener(this::onContentClick);/* 步长 */
            stepPlus.setEnabled(data.stepOffset < 999);

        TextView prefixInput = panel.findViewById(R.id.art_panel_prefix_input);
            prefixInput.setOnClickListener(this::onContentClick);/* 前缀 */
            prefixInput.setText(data.stepPrefix);
        TextView suffixInput = panel.findViewById(R.id.art_panel_suffix_input);
            suffixInput.setOnClickListener(this::onContentClick);/* 后缀 */
            suffixInput.setText(data.stepSuffix);/* 后缀 */

        View radixQA = panel.findViewById(R.id.art_panel_radix_qa);
            radixQA.setOnClickListener(this::onQAClick);
        TextView radixInput = panel.findViewById(R.id.art_panel_radix_input);
            radixInput.setOnClickListener(this::onContentClick);
            // Radix 1 is shown as the decimal label and 16 as the hex label. Any other value
            // leaves the field's text unchanged.
            if(data.radix == 1) radixInput.setText(context.getString(R.string.art_panel_item_radix_decimal));
            else if(data.radix == 16) radixInput.setText(context.getString(R.string.art_panel_item_radix_hex));

        View repeatUp = panel.findViewById(R.id.art_panel_repeat_up);
            // stepVarType 0 marks the up button and 1 marks the down button. onContentClick uses
            // the same mapping.
            repeatUp.setSelected(data.stepVarType == 0);
            repeatUp.setOnClickListener(this::onContentClick);
        View repeatDown = panel.findViewById(R.id.art_panel_repeat_down);
            repeatDown.setSelected(data.stepVarType == 1);
            repeatDown.setOnClickListener(this::onContentClick);

        View keepQA = panel.findViewById(R.id.art_panel_serial_keep_qa);
            keepQA.setOnClickListener(this::onQAClick);
        ArtToggleView keepToggle = panel.findViewById(R.id.art_panel_serial_keep_toggle);
            // The listener is reset before being set, so there is only one keep listener. The
            // toggle shows the data's status first.
            keepToggle.setOnToggleChangedListener(null);
            keepToggle.setToggleStatus(data.memory);
            keepToggle.setOnToggleChangedListener(keepListener);
    }
    /**
     * Excel模板
     * @param parent    TAB容器
     * @param context   Context Env
     * @param forceUpdate   Update
     */
    private void inflateTabExcel(Context context, ViewGroup parent, boolean forceUpdate){
        View panel;
        if(forceUpdate){
            panel = LayoutInflater.from(context).inflate(R.layout.item_art_panel_tab_excel, parent, false);
            // Tagged with the Excel radio id for inflateContent's tab detection.
            panel.setId(R.id.art_panel_text_header_excel);
            parent.addView(panel);
        }else{
            panel = parent.findViewById(R.id.art_panel_text_header_excel);
        }

        if(selected == null || selected.getArtData() == null) return;
        ArtText data = (ArtText) selected.getArtData();

        TextView importFile = panel.findViewById(R.id.art_panel_excel_import);
        // Importing a file is left to the host through the shared outer listener.
        importFile.setOnClickListener(listener);/* impExcel */

        TextView includeQA = panel.findViewById(R.id.art_panel_excel_include_qa);
        includeQA.setOnClickListener(this::onQAClick);

        TextView columnIdx = panel.findViewById(R.id.art_panel_excel_column);
        columnIdx.setOnClickListener(this::onContentClick);

        // A match needs an ExcelExtra for this element, a loaded workbook, and a non-empty stored
        // hash equal to the loaded file's MD5. Otherwise the tab shows no file.
        ExcelUtil excel = App.getInstance().getExcel();
        boolean matched = this.excel != null && excel != null/* Excel文件已读取 */
                && !TextUtils.isEmpty(this.excel.excelHash)
                && this.excel.excelHash.equals(excel.fileMD5Value);/* 当前文件与已读取的文件匹配 */

        if(!matched) {
            importFile.setText("");
            // With no matching file, the column field shows the app's null-string placeholder.
            columnIdx.setText(context.getString(R.string.const_nullstr));
        }else{
            List<String> header = excel.fetchFirstRowList();
            // When no column was chosen yet and the sheet has headers, the first header becomes
            // the column. Its cached value comes from fetchData(1, column). Both are written
            // straight onto the data rather than through the operator.
            if(TextUtils.isEmpty(data.excelColumnName) && !CollectionUtil.isNullOrEmpty(header)){
                data.excelColumnName = header.get(0);
                data.excelCacheValue = excel.fetchData(1, data.excelColumnName);
            }

            // Only the cache file's name is displayed, and only if that file still exists on disk.
            File cache = new File(this.excel.excelCachePath);
            importFile.setText(cache.exists() ? cache.getName() : "");
            columnIdx.setText(data.excelColumnName);
        }

        ArtToggleView includeToggle = panel.findViewById(R.id.art_panel_excel_include_toggle);
            // Detach, set, reattach, so loading the stored flag does not call
            // setExcelShowTableHeader.
            includeToggle.setOnToggleChangedListener(null);
            includeToggle.setToggleStatus(data.excelShowTableHeader);
            includeToggle.setOnToggleChangedListener(excelListener);
    }

    /**
     * 日期模板
     */

    private void inflateTabDate(Context context, ViewGroup parent, boolean forceUpdate){
        View panel;
        if(forceUpdate){
            panel = LayoutInflater.from(context).inflate(R.layout.item_art_panel_tab_date, parent, false);
            // Tagged with the date radio id for inflateContent's tab detection.
            panel.setId(R.id.art_panel_text_header_date);
            parent.addView(panel);
        }else{
            panel = parent.findViewById(R.id.art_panel_text_header_date);
        }

        if(selected == null || selected.getArtData() == null) return;
        ArtText data = (ArtText) selected.getArtData();

        TextView dateInput = panel.findViewById(R.id.art_panel_date_input);/* 日期输入 */
            String manFormat, autoFormat;
            // An index outside ArtConst.dateFormatList is logged and shown as an empty string
            // instead of failing the whole tab. The same applies to the time list below.
            try {
                manFormat = ArtConst.dateFormatList[data.dateFormatIndex];
            }catch (Exception e){L.wtf(e); manFormat = "";}
            try {
                autoFormat = ArtConst.timeFormatList[data.timeFormatIndex];
            }catch (Exception e){L.wtf(e);  autoFormat = "";}
            // Shows both chosen formats as "date + time".
            dateInput.setText(String.format(Locale.ENGLISH, "%s + %s", manFormat, autoFormat));
            dateInput.setOnClickListener(this::onContentClick);

        View offsetQA = panel.findViewById(R.id.art_panel_date_offset_qa);
            offsetQA.setOnClickListener(this::onQAClick);

        TextView offsetInput = panel.findViewById(R.id.art_panel_date_offset_input);/* 偏移输入 */
            offsetInput.setOnClickListener(this::onContentClick);
            // The base time is the stored dateStamp when timeEnum is 0 and a stamp exists;
            // otherwise it is the current time.
            long stamp = 0 == data.timeEnum && data.dateStamp != 0L ? data.dateStamp : Calendar.getInstance().getTimeInMillis();
            Calendar origin = Calendar.getInstance();origin.setTimeInMillis(stamp);
            // Offsets are added in order year, month, day, hour, minute. Order matters at month
            // ends: base Jan 31 with month +1 and day +1 becomes Feb 28 (non-leap year), then Mar
            // 1. onContentClick computes the day offset against this same order.
            origin.add(Calendar.YEAR, data.dateYearOffset);
            origin.add(Calendar.MONTH, data.dateMonthOffset);
            origin.add(Calendar.DATE, data.dateDayOffset);
            origin.add(Calendar.HOUR_OF_DAY, data.timeHourOffset);
            origin.add(Calendar.MINUTE, data.timeMinutesOffset);
            // The shifted moment is shown in the app's yyyyMMddHHmmss widget format.
            offsetInput.setText(Const.WIDGET.yyyyMMddHHmmss.format(origin.getTime()));

        /*
         * 实时时间切换
         */
        View liveQA = panel.findViewById(R.id.art_panel_date_live_qa);
            liveQA.setOnClickListener(this::onQAClick);
        ArtToggleView liveToggle = panel.findViewById(R.id.art_panel_date_live_toggle);
            // The toggle is on when timeEnum is 1. The listener is detached while the stored state
            // is applied, so no write happens.
            liveToggle.setOnToggleChangedListener(null);
            liveToggle.setToggleStatus(data.timeEnum == 1);
            liveToggle.setOnToggleChangedListener(liveListener);
    }


    @Override
    public void setFocus(ArtBaseView<? extends ArtDefault.Obj> selected) {
        // Any non-text element clears the selection, so later inflates build bare layouts and
        // handlers do nothing.
        if(selected instanceof ArtTextView)this.selected = (ArtTextView) selected;
        else this.selected = null;
    }

    @Override
    public void setParent(ArtWindowView awv, LinkedStepOperator operator,  ArtEditParam.ExtraExcel param){
        // These references are used by later handlers, so this must be called before the panel is
        // inflated or clicked.
        this.awv = awv;
        this.operator = operator;
        this.excel = param;
    }
    @Override
    public void setOnClickListener(View.OnClickListener listener){
        this.listener = listener;
    }

    /* ***************************************************************** 事件 ******************************************************* */

    /**
     * 内容配置项的点击事件
     */
    private void onContentClick(View v){
        // Handles clicks from the content tabs and also the synthetic calls from tabListener and
        // keepListener.
        if(selected == null || selected.getArtData() == null) return;
        ArtText data = (ArtText) selected.getArtData();

        switch (v.getId()){
            // Called by tabListener after the user picks a tab. The checked button decides
            // business type 1 (fixed), 2 (serial), 3 (Excel) or 4 (date).
            case R.id.art_panel_text_header_group:
                int newSelectedTab = ((RadioGroup) v).getCheckedRadioButtonId();
                if(newSelectedTab == R.id.art_panel_text_header_fixed) selected.setBusinessType(1, operator);
                else if(newSelectedTab == R.id.art_panel_text_header_serial) selected.setBusinessType(2, operator);
                else if(newSelectedTab == R.id.art_panel_text_header_excel) selected.setBusinessType(3, operator);
                else if(newSelectedTab == R.id.art_panel_text_header_date) selected.setBusinessType(4, operator);
                break;
            case R.id.art_panel_repeat_up:
            case R.id.art_panel_repeat_down:
                int newStepVarType = (R.id.art_panel_repeat_up == v.getId() ? 0 : 1 );
                // Nothing is written when the tapped direction is already the stored one.
                if(newStepVarType != data.stepVarType) selected.setStepVarType(newStepVarType, operator);
                break;
            case R.id.art_panel_serial_keep_toggle:
                // Only keepListener sends this id, and its fake view always carries a Boolean tag.
                selected.setSerialMemory((Boolean) v.getTag(), operator);
                break;
            case R.id.art_panel_step_plus:
            case R.id.art_panel_step_reduce:
                // Both step buttons are found through the clicked button's parent, so each click
                // can update the enabled state of both.
                View reduceView = ((ViewGroup) v.getParent()).findViewById(R.id.art_panel_step_reduce);
                View plusView = ((ViewGroup) v.getParent()).findViewById(R.id.art_panel_step_plus);
                boolean plus = R.id.art_panel_step_plus == v.getId();/* 方向切换 */
                int newOffset = plus ? (data.stepOffset + 1) : (data.stepOffset - 1);/* +- 1 */
                    // The new offset is clamped to 1–999. Example: stepOffset 999 plus one gives
                    // 1000, clamped to 999. That equals the old value, so the click is ignored.
                    newOffset = Math.min(Math.max(newOffset, 1), 999);
                if(newOffset != data.stepOffset){/* 忽略无变化事件 */
                    /* 更新View State */
                    reduceView.setEnabled(newOffset > 1);
                    plusView.setEnabled(newOffset < 999);
                    selected.setStepOffset(newOffset, operator);/* 更新数据 */
                }
                break;
            case R.id.art_panel_radix_input:/* 进制选择 */
                // Opens the radix picker with the current radix so its entry is shown as chosen.
                showParamPop(v.getContext(), "RADIX", data.radix, (TextView) v);
                break;
            case R.id.art_panel_date_offset_input:/* 日期更新 */
                // Uses the same base time as inflateTabDate, so offsets are measured from what the
                // offset field was built on.
                long stamp = 0 == data.timeEnum && data.dateStamp != 0L ? data.dateStamp : Calendar.getInstance().getTimeInMillis();
                Calendar now = Calendar.getInstance();now.setTimeInMillis(stamp);
                TimePickerView datePicker = new TimePickerBuilder(v.getContext(), (Date date, View view) -> {
                    // The selection is checked again inside the callback, since it may have
                    // changed while the picker was open.
                    if(operator == null || selected == null || selected.getArtData() == null) return;
                    Calendar choose = Calendar.getInstance();choose.setTimeInMillis(date.getTime());
                    ArtConst.DateOffset offset = new ArtConst.DateOffset();
                        // Year and month offsets are plain field differences. The day offset is
                        // measured against the base shifted by those, matching inflateTabDate's
                        // add order. Example: base Jan 31, chosen Mar 1 gives month 2, shifted Mar
                        // 31, day 1−31 = −30, and Jan 31 +2 months −30 days is Mar 1.
                        offset.year = choose.get(Calendar.YEAR) - now.get(Calendar.YEAR);
                        offset.month = choose.get(Calendar.MONTH) - now.get(Calendar.MONTH);
                        Calendar shifted = (Calendar) now.clone();
                        shifted.add(Calendar.YEAR, offset.year);
                        shifted.add(Calendar.MONTH, offset.month);
                        offset.day = choose.get(Calendar.DATE) - shifted.get(Calendar.DATE);
                        // Hour and minute are separate differences that may be negative. Example:
                        // base 10:50, chosen 11:05 gives hour 1 and minute −45, which adds back to
                        // 11:05.
                        offset.hour = choose.get(Calendar.HOUR_OF_DAY) - now.get(Calendar.HOUR_OF_DAY);
                        offset.minute = choose.get(Calendar.MINUTE) - now.get(Calendar.MINUTE);
                    selected.setDateOffset(offset, operator);
                })
                    .setDate(now)/* 指定默认日期 */
                    .build();
                    datePicker.show(true);
                break;
            case R.id.art_panel_date_input:/* 文字格式更新 */
                // The first picker column's index becomes the date format index and the second
                // column's index becomes the time format index, both through the operator.
                OptionsPickerView picker = new OptionsPickerUtil(v.getContext(), (int y, int m, int d, View view) -> {
                    if(operator == null || selected == null || selected.getArtData() == null) return;
                    selected.setDateFormatIndex(y, operator);
                    selected.setTimeFormatIndex(m, operator);
                }).build();
                    // The picker columns are built from the same arrays inflateTabDate indexes, so
                    // picked positions line up with stored indexes.
                    picker.setNPicker(new ArrayList<>(Arrays.asList(ArtConst.dateFormatList)), new ArrayList<>(Arrays.asList(ArtConst.timeFormatList)), null);
                picker.setTitleText(v.getContext().getString(R.string.art_panel_item_format2));
                /* 操作默认选择 */
                picker.setSelectOptions(0, 0);
                picker.show();
                break;
            case R.id.art_panel_excel_column:/* 列属性执行 */
                // Without a loaded workbook there are no headers to list, so only a hint toast is
                // shown.
                if(null == App.getInstance().getExcel()){
                    ToastUtils.show(v.getContext().getString(R.string.art_panel_item_excel_import_hint));
                }else {
                    // A null column name becomes "" so showParamPop's equals check does not fail
                    // on null.
                    String selectedValue = data.excelColumnName == null ? "" : data.excelColumnName;
                    showParamPop(v.getContext(), "EXCEL", selectedValue, (TextView) v);
                }
                break;
            case R.id.art_panel_prefix_input:/* 前缀输入事件 */
                TextView textPrefix = (TextView) v;
                // Opens the input screen with the field's hint and current text. The request code
                // lets the returned value be told apart from the other three inputs. The view's
                // context must be a BaseActivity for this cast.
                Navigator.Input.toArtInputActForResult((BaseActivity) v.getContext(), textPrefix.getHint().toString(), textPrefix.getText().toString(), -1, true, Const.EDIT.REQ_CONTENT_SERIAL_PREFIX);
                break;
            case R.id.art_panel_suffix_input:/******** 后缀输入 *******/
                TextView textSuffix = (TextView) v;
                Navigator.Input.toArtInputActForResult((BaseActivity) v.getContext(), textSuffix.getHint().toString(), textSuffix.getText().toString(), -1, true, Const.EDIT.REQ_CONTENT_SERIAL_SUFFIX);
                break;
            // The fixed-text field uses the same input screen with its own request code.
            case R.id.art_panel_item_input:/******** Page引导输入 *******/
                TextView textInput = (TextView) v;
                Navigator.Input.toArtInputActForResult((BaseActivity) v.getContext(), textInput.getHint().toString(), textInput.getText().toString(), -1, true, Const.EDIT.REQ_CONTENT_FIXED_INPUT);
                break;
            case R.id.art_panel_serial_input:/******** Text输入 *******/
                TextView serialInput = (TextView) v;
                Navigator.Input.toArtInputActForResult((BaseActivity) v.getContext(), serialInput.getHint().toString(), serialInput.getText().toString(), -1, true, Const.EDIT.REQ_CONTENT_SERIAL_START);
                break;
        }
    }
    /**
     * Toggles and choices from the body half. Each writes through the operator without a null
     * check on it.
     */
    private void onBodyClick(View v){
        if(selected == null || selected.getArtData() == null) return;
        ArtText data = (ArtText) selected.getArtData();
        switch (v.getId()){
            case R.id.art_panel_style_bold:/******** Font Style *******/
                // Each style toggle stores the opposite of the button's selected state, which
                // inflateBody set from the fontStyle bits.
                selected.setFontBold(!v.isSelected(), operator);
                break;
            case R.id.art_panel_style_italic:
                selected.setFontItalic(!v.isSelected(), operator);
                break;
            case R.id.art_panel_style_under_line:
                selected.setFontUnderLine(!v.isSelected(), operator);
                break;
            case R.id.art_panel_style_delete_line:
                selected.setFontDeleteLine(!v.isSelected(), operator);
                break;
            case R.id.art_panel_style_invert:
                selected.setFontInvert(!v.isSelected(), operator);
                break;
            /***** ALIGN *****/
            case R.id.art_panel_align_left:
                // Alignment codes here match the ones inflateBody uses to mark the selected
                // button.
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
            case R.id.art_panel_align_auto:
                selected.setAlignStyle(5, operator);
                break;
            /***** Path *****/
            case R.id.art_panel_path_right:
                // Straight path is artStyle 0 and arc is 2, as read back in inflateBody.
                selected.setArtStyle(0, operator);
                break;
            case R.id.art_panel_path_arc:
                selected.setArtStyle(2, operator);
                break;
        }
    }
    /**
     * Each question-mark button opens the matching help popup from ArtEditPanel. Unknown ids do
     * nothing.
     */
    private void onQAClick(View v){
        /********** 问号事件 **********/
        switch (v.getId()){
            case R.id.art_panel_excel_include_qa:
                ArtEditPanel.showExcelIncludePop(v.getContext());
                break;
            case R.id.art_panel_serial_keep_qa:
                ArtEditPanel.showSerialKeepPop(v.getContext());
                break;
            case R.id.art_panel_date_offset_qa:
                ArtEditPanel.showDateOffsetPop(v.getContext());
                break;
            case R.id.art_panel_date_live_qa:
                ArtEditPanel.showDateLivePop(v.getContext());
                break;
            case R.id.art_panel_radix_qa:
                ArtEditPanel.showRadixQAPop(v.getContext());
                break;
        }
    }

    /**
     * **********************************************   显 示   **********************************************
     */

    /** 进制或Excel列的选择弹窗 */
    private void showParamPop(Context context, String mode, Object param, TextView view){
        // mode is "RADIX" (param is the Integer radix) or "EXCEL" (param is the current column
        // name). view is the field updated after a radix choice.
        BottomSheetDialog optionPop = new BottomSheetDialog(context, R.style.BottomSheetDialog);
        View content = LayoutInflater.from(context).inflate(R.layout.pop_art_content, null);
        content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RecyclerView recycler = content.findViewById(R.id.pop_dialog_recycler);/* 列表 */
        ArtEditPanel.ParamAdapter adapter = new ArtEditPanel.ParamAdapter(mode);
        List<ArtEditPanel.ParamModel> data = new ArrayList<>();

        /* 根据调用类型输出带有标题的Panel */
        TextView title = content.findViewById(R.id.pop_dialog_title);/* 标签 */
        if("RADIX".equals(mode)){
            title.setText(context.getString(R.string.art_panel_item_radix));
            // Two fixed choices with types 1 and 16. The one equal to the current radix is marked
            // chosen.
            data.add(new ArtEditPanel.ParamModel(1, context.getString(R.string.art_panel_item_radix_decimal), ((Integer) param) == 1));
            data.add(new ArtEditPanel.ParamModel(16, context.getString(R.string.art_panel_item_radix_hex), ((Integer) param) == 16));/* 16 */
        }else if("EXCEL".equals(mode)){
            title.setText(context.getString(R.string.art_panel_item_excel_column));
            ExcelUtil excel = App.getInstance().getExcel();
            // This branch calls getExcel without a null check. onContentClick only opens it after
            // checking that a workbook is loaded.
            List<String> header = excel.fetchFirstRowList();
            for(int i = 0; i < header.size(); ++i) {
                /* 跳过空的表头 */
                String headerItem = header.get(i);
                // Empty headers are skipped, but i stays the real column position. Example:
                // headers ["", "Name"] give one entry "Name" with index 1.
                if(TextUtils.isEmpty(headerItem)) continue;
                /* 生成数据 */
                ArtEditPanel.ParamModel model = new ArtEditPanel.ParamModel(headerItem, i, headerItem.equals(param.toString()));
                    data.add(model);
            }
        }

        /*
         * 数据较多时调整List高度
         */
        if(CollectionUtil.getSize(data) > 5){
            ViewGroup.LayoutParams layoutParams = recycler.getLayoutParams();
                layoutParams.height = DensityUtil.dp2px(context, 300.0F);
            recycler.setLayoutParams(layoutParams);
        }

        /* EXCEL或RADIX */
        adapter.replace(data);
        adapter.setOnItemClickListener((v, position, sub)->{
            optionPop.dismiss();/* 关闭弹窗 */
            // The dialog is dismissed first, so returning early below still closes it.
            if("RADIX".equals(adapter.mode)){/* 进制 */
                if(operator == null || selected == null || selected.getArtData() == null) return;/* Final Result */
                ArtText artData = (ArtText) selected.getArtData();
                // A radix choice is written straight onto the data, not through the operator. Only
                // the field label is refreshed.
                if(artData.radix == sub.type) return;/* NOT Update */
                artData.radix = sub.type;/* Update */
                if(artData.radix == 1) view.setText(context.getString(R.string.art_panel_item_radix_decimal));/* UI FLUSH */
                else if(artData.radix == 16) view.setText(context.getString(R.string.art_panel_item_radix_hex));/* UI FLUSH */
            }else if("EXCEL".equals(adapter.mode)){/* EXCEL 列选择 */
                if(operator == null || selected == null || selected.getArtData() == null) return;/* Final Result */
                ArtText artData = (ArtText) selected.getArtData();
                // Choosing the current column again does nothing. Otherwise the column name, its
                // header index and its value from fetchData(1, name) are stored through the
                // operator.
                if(sub.getParam().equals(artData.excelColumnName)) return;
                ExcelUtil excel = App.getInstance().getExcel();
                selected.setExcelColumnIndex(sub.getParam(), sub.getType(), excel.fetchData(1, sub.getParam()), operator);
            }
        });
        recycler.setLayoutManager(new LinearLayoutManager(context));
        recycler.setAdapter(adapter);
        recycler.addItemDecoration(new CustomDividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        /* 关闭弹窗 */
        content.findViewById(R.id.cancel).setOnClickListener(optionV->{ optionPop.dismiss();});
        optionPop.setContentView(content);
        optionPop.show();
    }
}
