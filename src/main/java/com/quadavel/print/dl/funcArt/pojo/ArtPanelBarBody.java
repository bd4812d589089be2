/*
 * Builds and refreshes the barcode editing panel: a content area with four source tabs (fixed
 * text, serial number, spreadsheet column, date) and a body area for encoding, scaling, font,
 * alignment and text position. The host first calls setParent and setFocus, then inflateContent
 * and inflateBody; with reInflate true the layouts are rebuilt, with false the existing views are
 * only refilled from the selected element's data. Clicks go through onContentClick, onBodyClick or
 * the sheet built by showParamPop into ArtBarCodeView setters that receive the shared operator,
 * while the serial "keep" flag and the radix are written straight into the model. Text fields open
 * an input screen for a result, and the font, scan and import clicks go to the outer listener.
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
import com.bigkoo.pickerview.view.TimePickerView;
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
import com.quadavel.print.dl.article.pojo.ArtBarCode;
import com.quadavel.print.dl.article.pojo.ArtConst;
import com.quadavel.print.dl.article.pojo.ArtDefault;
import com.quadavel.print.dl.article.view.ArtBarCodeView;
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

/**
 * 编辑面板：条形码
 */
public class ArtPanelBarBody implements ArtPanelBody {

    /**
     * Window view handed in by setParent, together with the operator and workbook info below.
     */
    ArtWindowView awv;
    /**
     * Passed to every ArtBarCodeView setter; onContentClick, onBodyClick and most popup callbacks
     * return without changing anything while it is null.
     */
    LinkedStepOperator operator;
    /**
     * Workbook this element was bound to; inflateTabExcel compares its excelHash with the loaded
     * workbook's MD5 and shows its excelCachePath file name.
     */
    ArtEditParam.ExtraExcel excel;

    /**
     * Barcode element being edited, or null when setFocus received any other kind of element, in
     * which case every inflate and click handler stops early.
     */
    ArtBarCodeView selected;
    /**
     * Root of the tab area, kept so that calls with reInflate false and the tab listener can reuse
     * it instead of inflating again.
     */
    View content;
    /**
     * Root of the format area, reused by inflateBody when reInflate is false.
     */
    View body;

    /**
     * Outer click handler from setOnClickListener; it receives the font, scan and spreadsheet
     * import clicks, which this class does not handle itself.
     */
    View.OnClickListener listener;

    /**
     * Runs only when the user changes tabs, because inflateContent detaches it while it checks a
     * button in code. It builds a new body for the chosen tab and then passes the group to
     * onContentClick, which turns the checked id into business type 1 to 4.
     */
    RadioGroup.OnCheckedChangeListener tabListener = (group, checkedId) -> {
        // Stops when the content view has not been inflated or has been taken out of its parent.
        if (content == null) return;
        if (content.getParent() == null) return;
        if (operator == null) return;
        if (selected == null) return;
        if (selected.getArtData() == null) return;
        ArtBarCode artData = (ArtBarCode) selected.getArtData();

        ViewGroup bodyView = content.findViewById(R.id.art_panel_text_body);
        // Each tab replaces the whole body, so the old tab view must go before the new one is
        // added with reInflate true.
        bodyView.removeAllViews();
        switch (checkedId) {
            case R.id.art_panel_text_header_fixed:
                inflateTabFixed(content.getContext(), bodyView, true);
                break;
            case R.id.art_panel_text_header_serial:
                inflateTabSerial(content.getContext(), bodyView, true);
                break;
            case R.id.art_panel_text_header_excel:
                inflateTabExcel(content.getContext(), bodyView, true);
                break;
            case R.id.art_panel_text_header_date:
                inflateTabDate(content.getContext(), bodyView, true);
                break;
        }
        onContentClick(group);
    };

    /**
     * The toggle gives only a boolean. The listener wraps it in a throwaway View whose id is the
     * toggle id and whose tag is the status, so that onContentClick can handle it like any other
     * click.
     */
    ArtToggleView.OnToggleChangedListener keepListener = status -> {
        if (selected == null) return;
        if (selected.getArtData() == null) return;

        View v = new View(selected.getContext());
        v.setId(R.id.art_panel_serial_keep_toggle);
        v.setTag(status ? Boolean.TRUE : Boolean.FALSE);
        onContentClick(v);
    };
    /**
     * Sends the "include table header" choice to the element through the operator.
     */
    ArtToggleView.OnToggleChangedListener excelListener = status -> {
        if (selected == null) return;
        if (selected.getArtData() == null) return;

        selected.setExcelShowTableHeader(status, operator);
    };
    /**
     * The live-time toggle maps on to time system 1 and off to 0, and inflateTabDate reads
     * timeEnum == 1 back as on.
     */
    ArtToggleView.OnToggleChangedListener liveListener = status -> selected.setTimeSystem(status ? 1 : 0, operator);

    /**
     * Shows the font size as a plain integer; Locale.ENGLISH keeps the digits ASCII whatever the
     * device language is.
     */
    DefaultSeekGroup.ProgressListener fontSizeListener = new DefaultSeekGroup.ProgressListener() {

        @Override
        public String onProgressDraw(int value) {
            return String.format(Locale.ENGLISH, "%d", value);
        }

        @Override
        public String onProgressChanged(int value) {
            // Without an operator or a selected element, the label still shows the value but the
            // model is not changed.
            if (operator == null) return String.format(Locale.ENGLISH, "%d", value);
            if (selected == null) return String.format(Locale.ENGLISH, "%d", value);
            if (selected.getArtData() == null) return String.format(Locale.ENGLISH, "%d", value);
            selected.setFontSizePT(value, operator);
            return String.format(Locale.ENGLISH, "%d", value);
        }
    };

    @Override
    public void inflateContent(ViewGroup parent, Context context, boolean reInflate) {
        parent.setVisibility(View.VISIBLE);
        // With reInflate false, content must already have been inflated by an earlier call,
        // because the lookups below read from it.
        if (reInflate) {
            parent.removeAllViews();
            content = LayoutInflater.from(context).inflate(R.layout.item_art_panel_content, parent, false);
            content.setId(R.id.art_panel_content_bar);
            parent.addView(content);
        }
        if (selected == null) return;
        if (selected.getArtData() == null) return;

        RadioGroup headerView = content.findViewById(R.id.art_panel_text_header_group);
        // Detached so that the check() below, which fires RadioGroup's change listener, does not
        // run tabListener and write the business type back into the model.
        headerView.setOnCheckedChangeListener(null);
        View headerFixed = headerView.findViewById(R.id.art_panel_text_header_fixed);
        View headerSerial = headerView.findViewById(R.id.art_panel_text_header_serial);
        View headerExcel = headerView.findViewById(R.id.art_panel_text_header_excel);
        View headerDate = headerView.findViewById(R.id.art_panel_text_header_date);
        ViewGroup bodyView = content.findViewById(R.id.art_panel_text_body);
        // -1 means the body is empty, which never equals a radio id, so the first call always
        // inflates a tab.
        int oldBodyId = -1;
        if (bodyView.getChildCount() > 0) {
            View child = bodyView.getChildAt(0);
            oldBodyId = child.getId();
        }
        ArtDefault.Obj artData = selected.getArtData();
        int checkedId = headerFixed.getId();
        if (artData.type == 1) checkedId = headerFixed.getId();
        else if (artData.type == 2) checkedId = headerSerial.getId();
        else if (artData.type == 3) checkedId = headerExcel.getId();
        else if (artData.type == 4) checkedId = headerDate.getId();
        headerView.check(checkedId);
        // Clearing here keeps the body down to one child; the tab method then adds a new view
        // because it receives the same true flag.
        if (reInflate || oldBodyId != checkedId) {
            bodyView.removeAllViews();
        }
        switch (headerView.getCheckedRadioButtonId()) {
            case R.id.art_panel_text_header_fixed:
                inflateTabFixed(context, bodyView, reInflate || oldBodyId != checkedId);
                break;
            case R.id.art_panel_text_header_serial:
                inflateTabSerial(context, bodyView, reInflate || oldBodyId != checkedId);
                break;
            case R.id.art_panel_text_header_excel:
                inflateTabExcel(context, bodyView, reInflate || oldBodyId != checkedId);
                break;
            case R.id.art_panel_text_header_date:
                inflateTabDate(context, bodyView, reInflate || oldBodyId != checkedId);
                break;
            default:
                inflateTabFixed(context, bodyView, reInflate || oldBodyId != checkedId);
                break;
        }
        // Attached again only after the tab is in place, so that from here on only user tab
        // changes reach tabListener.
        headerView.setOnCheckedChangeListener(tabListener);
    }

    @Override
    public void inflateBody(ViewGroup parent, Context context, boolean reInflate) {
        parent.setVisibility(View.VISIBLE);
        if (reInflate) {
            parent.removeAllViews();
            body = LayoutInflater.from(context).inflate(R.layout.item_art_panel_body_barcode, parent, false);
            body.setId(R.id.art_panel_body_bar);
            parent.addView(body);
        }
        if (selected == null) return;
        if (selected.getArtData() == null) return;
        ArtBarCode artData = (ArtBarCode) selected.getArtData();

        TextView bodyBarcode = body.findViewById(R.id.art_panel_barcode_encode);
        bodyBarcode.setOnClickListener(this::onBodyClick);
        bodyBarcode.setText(artData.getBarCodeFormat().toString());

        View zoomMatch = body.findViewById(R.id.art_panel_barcode_zoom_match);
        zoomMatch.setOnClickListener(this::onBodyClick);
        zoomMatch.setSelected(artData.scaleStyle == 16);
        View zoomRatio = body.findViewById(R.id.art_panel_barcode_zoom_ratio);
        zoomRatio.setOnClickListener(this::onBodyClick);
        zoomRatio.setSelected(artData.scaleStyle == 1);

        TextView bodyFont = body.findViewById(R.id.art_panel_barcode_font);
        bodyFont.setOnClickListener(listener);
        // An empty name and "AppFont" both mean the app's built-in font, which is shown as an
        // empty label.
        if (TextUtils.isEmpty(artData.fontTypeface) || "AppFont".equals(artData.fontTypeface)) {
            bodyFont.setText(""); //此设定为APP中的默认字体，未在app部署的环境中单独设定
        } else {
            bodyFont.setText(artData.fontTypeface);
        }

        DefaultSeekGroup bodyFontSize = body.findViewById(R.id.art_panel_barcode_font_size);
        // The listener is removed while the range 3 to 100 and the current size are set, and put
        // back afterwards. The cast drops any fraction of the stored size.
        bodyFontSize.setListener(null);
        bodyFontSize.setParam(3, 100, (int) artData.textSize, (int) artData.textSize);
        bodyFontSize.setListener(fontSizeListener);

        ViewGroup bodyAlignGroup = body.findViewById(R.id.art_panel_align_group);
        View bodyAlignLeft = bodyAlignGroup.findViewById(R.id.art_panel_align_left);
        bodyAlignLeft.setOnClickListener(this::onBodyClick);
        bodyAlignLeft.setSelected(artData.alignStyle == 1);
        View bodyAlignCenter = bodyAlignGroup.findViewById(R.id.art_panel_align_center);
        bodyAlignCenter.setOnClickListener(this::onBodyClick);
        bodyAlignCenter.setSelected(artData.alignStyle == 2);
        View bodyAlignRight = bodyAlignGroup.findViewById(R.id.art_panel_align_right);
        bodyAlignRight.setOnClickListener(this::onBodyClick);
        bodyAlignRight.setSelected(artData.alignStyle == 3);
        View bodyAlignFit = bodyAlignGroup.findViewById(R.id.art_panel_align_fit);
        bodyAlignFit.setOnClickListener(this::onBodyClick);
        bodyAlignFit.setSelected(artData.alignStyle == 4);

        ViewGroup bodyStyleGroup = body.findViewById(R.id.art_panel_style_group);
        View bodyPositionNone = bodyStyleGroup.findViewById(R.id.art_panel_position_none);
        bodyPositionNone.setOnClickListener(this::onBodyClick);
        bodyPositionNone.setSelected(artData.textPosition == 2);
        View bodyPositionBottom = bodyStyleGroup.findViewById(R.id.art_panel_position_bottom);
        bodyPositionBottom.setOnClickListener(this::onBodyClick);
        bodyPositionBottom.setSelected(artData.textPosition == 0);
        View bodyPositionTop = bodyStyleGroup.findViewById(R.id.art_panel_position_top);
        bodyPositionTop.setOnClickListener(this::onBodyClick);
        bodyPositionTop.setSelected(artData.textPosition == 1);
    }

    /**
     * Fixed-text tab: shows the element's current text and sends the scan button to the outer
     * listener. When reInflate is false, bodyView must already hold a view with this tab's id.
     */
    private void inflateTabFixed(Context context, ViewGroup bodyView, boolean reInflate) {
        View tab = null;
        if (reInflate) {
            tab = LayoutInflater.from(context).inflate(R.layout.item_art_panel_tab_fixed, bodyView, false);
            tab.setId(R.id.art_panel_text_header_fixed);
            bodyView.addView(tab);
        } else {
            tab = bodyView.findViewById(R.id.art_panel_text_header_fixed);
        }
        if (selected == null) return;
        if (selected.getArtData() == null) return;
        ArtBarCode artData = (ArtBarCode) selected.getArtData();

        TextView fixedInput = tab.findViewById(R.id.art_panel_item_input);
        fixedInput.setOnClickListener(this::onContentClick);
        // If getTextInner throws, the error is only logged and the field keeps whatever text it
        // already had.
        try {
            fixedInput.setText(ArtBarCodeView.getTextInner(artData, context));
        } catch (Exception e) {
            L.wtf(e);
        }

        View fixedScan = tab.findViewById(R.id.art_panel_item_scan);
        fixedScan.setOnClickListener(listener);
    }

    /**
     * Serial tab: start value, step, prefix, suffix, radix, count direction and the keep toggle.
     * Taps on text fields open the input screen, and the step buttons change the step in place
     * through onContentClick.
     */
    private void inflateTabSerial(Context context, ViewGroup bodyView, boolean reInflate) {
        View tab = null;
        if (reInflate) {
            tab = LayoutInflater.from(context).inflate(R.layout.item_art_panel_tab_serial, bodyView, false);
            tab.setId(R.id.art_panel_text_header_serial);
            bodyView.addView(tab);
        } else {
            tab = bodyView.findViewById(R.id.art_panel_text_header_serial);
        }
        if (selected == null) return;
        if (selected.getArtData() == null) return;
        ArtBarCode artData = (ArtBarCode) selected.getArtData();

        TextView serialInput = tab.findViewById(R.id.art_panel_serial_input);
        serialInput.setOnClickListener(this::onContentClick);
        serialInput.setText(artData.stepValue);
        View serialStepReduce = tab.findViewById(R.id.art_panel_step_reduce);
        serialStepReduce.setOnClickListener(this::onContentClick);
        // The enabled states match the 1 to 999 clamp in onContentClick, so at a step of 1 only
        // plus can be tapped, and at 999 only minus.
        serialStepReduce.setEnabled(artData.stepOffset > 1);
        TextView serialStepInput = tab.findViewById(R.id.art_panel_step_input);
        serialStepInput.setOnClickListener(this::onContentClick);
        serialStepInput.setText(String.format(Locale.ENGLISH, "%d", artData.stepOffset));
        View serialStepPlus = tab.findViewById(R.id.art_panel_step_plus);
        serialStepPlus.setOnClickListener(this::onContentClick);
        serialStepPlus.setEnabled(artData.stepOffset < 999);
        TextView serialPrefix = tab.findViewById(R.id.art_panel_prefix_input);
        serialPrefix.setOnClickListener(this::onContentClick);
        serialPrefix.setText(artData.stepPrefix);
        TextView serialSuffix = tab.findViewById(R.id.art_panel_suffix_input);
        serialSuffix.setOnClickListener(this::onContentClick);
        serialSuffix.setText(artData.stepSuffix);

        View serialRadixQA = tab.findViewById(R.id.art_panel_radix_qa);
        serialRadixQA.setOnClickListener(this::onQAClick);
        TextView serialRadixInput = tab.findViewById(R.id.art_panel_radix_input);
        serialRadixInput.setOnClickListener(this::onContentClick);
        // Radix 1 is shown as decimal and 16 as hex; any other value leaves the label as the
        // layout set it.
        if (artData.radix == 1) serialRadixInput.setText(context.getString(R.string.art_panel_item_radix_decimal));
        else if (artData.radix == 16) serialRadixInput.setText(context.getString(R.string.art_panel_item_radix_hex));


        View serialRepeatUp = tab.findViewById(R.id.art_panel_repeat_up);
        // stepVarType 0 selects the up button and 1 the down button, as onContentClick writes
        // them.
        serialRepeatUp.setSelected(artData.stepVarType == 0);
        serialRepeatUp.setOnClickListener(this::onContentClick);
        View serialRepeatDown = tab.findViewById(R.id.art_panel_repeat_down);
        serialRepeatDown.setSelected(artData.stepVarType == 1);
        serialRepeatDown.setOnClickListener(this::onContentClick);

        View serialKeepQA = tab.findViewById(R.id.art_panel_serial_keep_qa);
        serialKeepQA.setOnClickListener(this::onQAClick);
        ArtToggleView serialKeepToggle = tab.findViewById(R.id.art_panel_serial_keep_toggle);
        // The toggle shows the model's state before its listener is attached.
        serialKeepToggle.setOnToggleChangedListener(null);
        serialKeepToggle.setToggleStatus(artData.memory);
        serialKeepToggle.setOnToggleChangedListener(keepListener);
    }

    /**
     * Spreadsheet tab: the file name, the column bound to this element and the header toggle. The
     * import tap goes to the outer listener.
     */
    private void inflateTabExcel(Context context, ViewGroup bodyView, boolean reInflate) {
        View tab = null;
        if (reInflate) {
            tab = LayoutInflater.from(context).inflate(R.layout.item_art_panel_tab_excel, bodyView, false);
            tab.setId(R.id.art_panel_text_header_excel);
            bodyView.addView(tab);
        } else {
            tab = bodyView.findViewById(R.id.art_panel_text_header_excel);
        }
        if (selected == null) return;
        if (selected.getArtData() == null) return;
        ArtBarCode artData = (ArtBarCode) selected.getArtData();

        TextView excelInput = tab.findViewById(R.id.art_panel_excel_import);
        excelInput.setOnClickListener(listener);
        TextView excelColumn = tab.findViewById(R.id.art_panel_excel_column);
        excelColumn.setOnClickListener(this::onContentClick);

        final ExcelUtil util = App.getInstance().getExcel();
        // Data is shown only when the workbook loaded in the app has the same MD5 as the one
        // stored for this element; a missing, empty or different hash shows an empty file name and
        // the placeholder column text.
        boolean hasExcel = excel != null && util != null && !TextUtils.isEmpty(excel.excelHash) && excel.excelHash.equals(util.fileMD5Value);
        if (!hasExcel) {
            excelInput.setText("");
            excelColumn.setText(context.getString(R.string.const_nullstr));
        } else {
            List<String> firstRow = util.fetchFirstRowList();
            // With no column chosen yet, the first header cell becomes the column and the value of
            // data row 1 is cached. Example: headers [Name, Code] bind Name and cache Name's value
            // in row 1. With an empty header row, nothing is bound.
            if (TextUtils.isEmpty(artData.excelColumnName) && !CollectionUtil.isNullOrEmpty(firstRow)) {
                artData.excelColumnName = firstRow.get(0);
                artData.excelCacheValue = util.fetchData(1, artData.excelColumnName);
            }
            File excelFile = new File(excel.excelCachePath);
            // The cached copy may have been removed from disk; in that case the file name is left
            // empty but the column is still shown.
            excelInput.setText(excelFile.exists() ? excelFile.getName() : "");
            excelColumn.setText(artData.excelColumnName);
        }

        View excelIncludeQA = tab.findViewById(R.id.art_panel_excel_include_qa);
        excelIncludeQA.setOnClickListener(this::onQAClick);
        ArtToggleView excelIncludeToggle = tab.findViewById(R.id.art_panel_excel_include_toggle);
        excelIncludeToggle.setOnToggleChangedListener(null);
        excelIncludeToggle.setToggleStatus(artData.excelShowTableHeader);
        excelIncludeToggle.setOnToggleChangedListener(excelListener);
    }

    /**
     * Date tab: the chosen format pair, a preview of the start time with its offsets and the live
     * toggle.
     */
    private void inflateTabDate(Context context, ViewGroup bodyView, boolean reInflate) {
        View tab = null;
        if (reInflate) {
            tab = LayoutInflater.from(context).inflate(R.layout.item_art_panel_tab_date, bodyView, false);
            tab.setId(R.id.art_panel_text_header_date);
            bodyView.addView(tab);
        } else {
            tab = bodyView.findViewById(R.id.art_panel_text_header_date);
        }
        if (selected == null) return;
        if (selected.getArtData() == null) return;
        ArtBarCode artData = (ArtBarCode) selected.getArtData();


        TextView dateInput = tab.findViewById(R.id.art_panel_date_input);
        String datePattern = "";
        try {
            // An index outside the format array throws and is caught, leaving that half of the
            // title empty; the title is then "<date> + <time>".
            datePattern = ArtConst.dateFormatList[artData.dateFormatIndex];
        } catch (Exception e) {
            L.wtf(e);
        }
        String timePattern = "";
        try {
            timePattern = ArtConst.timeFormatList[artData.timeFormatIndex];
        } catch (Exception e) {
            L.wtf(e);
        }
        String title = String.format(Locale.ENGLISH, "%s + %s", datePattern, timePattern);
        dateInput.setOnClickListener(this::onContentClick);
        dateInput.setText(title);

        View dateOffsetQA = tab.findViewById(R.id.art_panel_date_offset_qa);
        dateOffsetQA.setOnClickListener(this::onQAClick);
        TextView dateOffsetInput = tab.findViewById(R.id.art_panel_date_offset_input);
        dateOffsetInput.setOnClickListener(this::onContentClick);
        // A fixed stamp is used only when time mode is 0 and a stamp has been stored; otherwise
        // the preview starts from the current time.
        long dateTimemill = artData.timeEnum == 0 && artData.dateStamp != 0L ? artData.dateStamp : Calendar.getInstance().getTimeInMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateTimemill);
        // The offsets are applied in this order (year, month, day, hour, minute), and the offset
        // picker in onContentClick works out its day offset for the same order. Calendar.add
        // clamps the day of the month, so Jan 31 plus one month becomes the end of February before
        // the day offset is added.
        calendar.add(Calendar.YEAR, artData.dateYearOffset);
        calendar.add(Calendar.MONTH, artData.dateMonthOffset);
        calendar.add(Calendar.DAY_OF_MONTH, artData.dateDayOffset);
        calendar.add(Calendar.HOUR_OF_DAY, artData.timeHourOffset);
        calendar.add(Calendar.MINUTE, artData.timeMinutesOffset);
        dateOffsetInput.setText(Const.WIDGET.yyyyMMddHHmmss.format(calendar.getTime()));

        View dateLiveQA = tab.findViewById(R.id.art_panel_date_live_qa);
        dateLiveQA.setOnClickListener(this::onQAClick);
        ArtToggleView dateLiveToggle = tab.findViewById(R.id.art_panel_date_live_toggle);
        dateLiveToggle.setOnToggleChangedListener(null);
        dateLiveToggle.setToggleStatus(artData.timeEnum == 1);
        dateLiveToggle.setOnToggleChangedListener(liveListener);
    }


    /**
     * Carries out every click from the tab area. Setters that go through the operator change the
     * element; text fields open the input screen with their hint as title and their text as start
     * value, and the result comes back to the activity under the given request code. The view's
     * context must be a BaseActivity for those casts to work.
     */
    private void onContentClick(View v) {
        if (operator == null) return;
        if (selected == null) return;
        if (selected.getArtData() == null) return;
        ArtBarCode artData = (ArtBarCode) selected.getArtData();

        switch (v.getId()) {
            // Reached from tabListener, which passes the RadioGroup itself.
            case R.id.art_panel_text_header_group:
                RadioGroup rg = (RadioGroup) v;
                switch (rg.getCheckedRadioButtonId()) {
                    case R.id.art_panel_text_header_fixed:
                        selected.setBusinessType(1, operator);
                        break;
                    case R.id.art_panel_text_header_serial:
                        selected.setBusinessType(2, operator);
                        break;
                    case R.id.art_panel_text_header_excel:
                        selected.setBusinessType(3, operator);
                        break;
                    case R.id.art_panel_text_header_date:
                        selected.setBusinessType(4, operator);
                        break;
                }
                break;
            case R.id.art_panel_item_input:
                TextView fixedInput = (TextView) v;
                Navigator.Input.toArtInputActForResult((BaseActivity) v.getContext(), fixedInput.getHint().toString(), fixedInput.getText().toString(), -1, true, Const.EDIT.REQ_CONTENT_FIXED_INPUT);
                break;
            case R.id.art_panel_serial_input:
                TextView serialInput = (TextView) v;
                Navigator.Input.toArtInputActForResult((BaseActivity) v.getContext(), serialInput.getHint().toString(), serialInput.getText().toString(), -1, true, Const.EDIT.REQ_CONTENT_SERIAL_START);
                break;
            case R.id.art_panel_step_reduce:
            case R.id.art_panel_step_plus:
                View stepReduce = ((ViewGroup) v.getParent()).findViewById(R.id.art_panel_step_reduce);
                View stepPlus = ((ViewGroup) v.getParent()).findViewById(R.id.art_panel_step_plus);
                boolean plus = R.id.art_panel_step_plus == v.getId();
                // Moves by one and clamps to 1 to 999. Example: at 999, plus gives 1000, which is
                // clamped back to 999, equals the current value, and so the handler breaks without
                // calling the setter.
                int value = plus ? artData.stepOffset + 1 : artData.stepOffset - 1;
                value = Math.max(value, 1);
                value = Math.min(value, 999);
                if (value == artData.stepOffset) break;
                // The buttons are found through the tapped view's parent, so both are updated even
                // though only one was tapped.
                stepReduce.setEnabled(value > 1);
                stepPlus.setEnabled(value < 999);
                selected.setStepOffset(value, operator);
                break;
            case R.id.art_panel_suffix_input:
                TextView suffixInput = (TextView) v;
                Navigator.Input.toArtInputActForResult((BaseActivity) v.getContext(), suffixInput.getHint().toString(), suffixInput.getText().toString(), -1, true, Const.EDIT.REQ_CONTENT_SERIAL_SUFFIX);
                break;
            case R.id.art_panel_prefix_input:
                TextView prefixInput = (TextView) v;
                Navigator.Input.toArtInputActForResult((BaseActivity) v.getContext(), prefixInput.getHint().toString(), prefixInput.getText().toString(), -1, true, Const.EDIT.REQ_CONTENT_SERIAL_PREFIX);
                break;
            case R.id.art_panel_radix_input:
                showParamPop(v.getContext(), "RADIX", artData.radix, (TextView) v);
                break;
            case R.id.art_panel_repeat_up:
            case R.id.art_panel_repeat_down:
                // Up writes 0 and down writes 1, and nothing is done when the choice is unchanged.
                int newVar = R.id.art_panel_repeat_up == v.getId() ? 0 : 1;
                if (newVar != artData.stepVarType) {
                    selected.setStepVarType(newVar, operator);
                }
                break;
            case R.id.art_panel_serial_keep_toggle:
                // The tag is the Boolean set by keepListener; this flag goes straight into the
                // model and does not pass through the operator.
                artData.memory = (Boolean) v.getTag();
                break;
            case R.id.art_panel_excel_column:
                final ExcelUtil excel = App.getInstance().getExcel();
                // With no workbook loaded, the user only gets an import hint and no column list,
                // since showParamPop reads the header row from that workbook.
                if (excel == null) {
                    ToastUtils.show(v.getContext().getString(R.string.art_panel_item_excel_import_hint));
                    break;
                }
                String param = artData.excelColumnName == null ? "" : artData.excelColumnName;
                showParamPop(v.getContext(), "EXCEL", param, (TextView) v);
                break;
            case R.id.art_panel_date_input: //[Tab]日期 -》[Click]日期时间范围
                // Both columns are indexes into the format arrays. The picker always opens on the
                // first entries, not on the element's current choice.
                OptionsPickerView dateTimePV = new OptionsPickerUtil(v.getContext(), (options1, options2, options3, v1) -> {
                    if (operator == null) return;
                    if (selected == null) return;
                    if (selected.getArtData() == null) return;
                    selected.setDateFormatIndex(options1, operator);
                    selected.setTimeFormatIndex(options2, operator);
                }).build();
                dateTimePV.setNPicker(new ArrayList<String>(Arrays.asList(ArtConst.dateFormatList))
                        , new ArrayList<String>(Arrays.asList(ArtConst.timeFormatList))
                        , null);
                dateTimePV.setTitleText(v.getContext().getString(R.string.art_panel_item_format2));
                dateTimePV.setSelectOptions(0, 0);
                dateTimePV.show();
                break;
            case R.id.art_panel_date_offset_input:
                // Uses the same base time as the preview in inflateTabDate, so offsets are
                // measured from the time the user is shown.
                long srcTimemill = artData.timeEnum == 0 && artData.dateStamp != 0L ? artData.dateStamp : Calendar.getInstance().getTimeInMillis();
                Calendar sourceCal = Calendar.getInstance();
                sourceCal.setTimeInMillis(srcTimemill);
                // Turns the picked date back into field offsets from the base. The day difference
                // is measured against the base already moved by the year and month offsets, so
                // replaying them in inflateTabDate's order gives the picked date. Example: base
                // Jan 31 10:00, picked Mar 1 09:30 of the same year gives year 0, month 2, shifted
                // Mar 31, day -30, hour -1, minute 30. Seconds are not carried over.
                TimePickerView offsetPV = new TimePickerBuilder(v.getContext(), (date, v1) -> {
                    if (operator == null) return;
                    if (selected == null) return;
                    if (selected.getArtData() == null) return;
                    Calendar newCal = Calendar.getInstance();
                    newCal.setTimeInMillis(date.getTime());
                    ArtConst.DateOffset offset = new ArtConst.DateOffset();
                    offset.year = newCal.get(Calendar.YEAR) - sourceCal.get(Calendar.YEAR);
                    offset.month = newCal.get(Calendar.MONTH) - sourceCal.get(Calendar.MONTH);
                    Calendar shifted = (Calendar) sourceCal.clone();
                    shifted.add(Calendar.YEAR, offset.year);
                    shifted.add(Calendar.MONTH, offset.month);
                    offset.day = newCal.get(Calendar.DAY_OF_MONTH) - shifted.get(Calendar.DAY_OF_MONTH);
                    offset.hour = newCal.get(Calendar.HOUR_OF_DAY) - sourceCal.get(Calendar.HOUR_OF_DAY);
                    offset.minute = newCal.get(Calendar.MINUTE) - sourceCal.get(Calendar.MINUTE);
                    selected.setDateOffset(offset, operator);
                }).setDate(sourceCal).build();
                offsetPV.show(true);
                break;
        }
    }

    /**
     * Applies format clicks to the element: the encoding opens the format sheet, and the other
     * buttons write fixed codes that match the ones inflateBody reads for its selection states.
     */
    private void onBodyClick(View v) {
        if (operator == null) return;
        if (selected == null) return;
        if (selected.getArtData() == null) return;
        ArtBarCode artData = (ArtBarCode) selected.getArtData();

        switch (v.getId()) {
            case R.id.art_panel_barcode_encode:
                showParamPop(v.getContext(), "BARCODE", artData.getBarCodeFormat(), (TextView) v);
                break;
            case R.id.art_panel_barcode_zoom_match:
                selected.setScaleStyle(16, operator);
                break;
            case R.id.art_panel_barcode_zoom_ratio:
                selected.setScaleStyle(1, operator);
                break;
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
            case R.id.art_panel_position_bottom:
                selected.setPositionStyle(0, operator);
                break;
            case R.id.art_panel_position_none:
                selected.setPositionStyle(2, operator);
                break;
            case R.id.art_panel_position_top:
                selected.setPositionStyle(1, operator);
                break;
        }
    }

    /**
     * Shows the help popup for each question-mark icon on the tabs; it changes no model data, so
     * it needs neither operator nor selection.
     */
    private void onQAClick(View v) {
        switch (v.getId()) {
            case R.id.art_panel_radix_qa:
                ArtEditPanel.showRadixQAPop(v.getContext());
                break;
            case R.id.art_panel_serial_keep_qa:
                ArtEditPanel.showSerialKeepPop(v.getContext());
                break;
            case R.id.art_panel_excel_include_qa:
                ArtEditPanel.showExcelIncludePop(v.getContext());
                break;
            case R.id.art_panel_date_offset_qa:
                ArtEditPanel.showDateOffsetPop(v.getContext());
                break;
            case R.id.art_panel_date_live_qa:
                ArtEditPanel.showDateLivePop(v.getContext());
                break;
        }
    }

    @Override
    public void setFocus(ArtBaseView<? extends ArtDefault.Obj> focus) {
        if (focus instanceof ArtBarCodeView) {
            selected = (ArtBarCodeView) focus;
        } else {
            selected = null;
        }
    }

    @Override
    public void setParent(ArtWindowView aw, LinkedStepOperator op, ArtEditParam.ExtraExcel ext) {
        awv = aw;
        operator = op;
        excel = ext;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        listener = l;
    }

    /**
     * Bottom sheet of choices for the given mode. RADIX offers decimal (1) and hex (16); EXCEL
     * lists the non-empty header cells of the loaded workbook, which therefore must exist; BARCODE
     * lists eight ZXing formats. Each item is marked as selected when it equals param.
     */
    private void showParamPop(Context context, String mode, Object param, TextView code) {
        BottomSheetDialog sheetDialog = new BottomSheetDialog(context, R.style.BottomSheetDialog);
        View parentView = LayoutInflater.from(context).inflate(R.layout.pop_art_content, null);
        parentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RecyclerView recyclerView = parentView.findViewById(R.id.pop_dialog_recycler);

        ArtEditPanel.ParamAdapter adapter = new ArtEditPanel.ParamAdapter(mode);
        ArrayList<ArtEditPanel.ParamModel> data = new ArrayList<>();
        TextView dialogTitle = parentView.findViewById(R.id.pop_dialog_title);
        if ("RADIX".equals(mode)) {
            dialogTitle.setText(context.getString(R.string.art_panel_item_radix));
            data.add(new ArtEditPanel.ParamModel(1, context.getString(R.string.art_panel_item_radix_decimal), ((Integer) param) == 1));
            data.add(new ArtEditPanel.ParamModel(16, context.getString(R.string.art_panel_item_radix_hex), ((Integer) param) == 16));
        } else if ("EXCEL".equals(mode)) {
            dialogTitle.setText(context.getString(R.string.art_panel_item_excel_column));
            List<String> firstRow = App.getInstance().getExcel().fetchFirstRowList();
            for (int i = 0; i < firstRow.size(); i++) {
                String column = firstRow.get(i);
                if (TextUtils.isEmpty(column)) continue;
                // The index is the position of the cell in the header row, so skipping blank cells
                // does not shift the indexes of later columns.
                data.add(new ArtEditPanel.ParamModel(column, i, column.equals(param.toString())));
            }
        } else if ("BARCODE".equals(mode)) {
            dialogTitle.setText(context.getString(R.string.art_panel_item_encode));
            data.add(new ArtEditPanel.ParamModel("Code128", BarcodeFormat.CODE_128, BarcodeFormat.CODE_128.equals(param)));
            data.add(new ArtEditPanel.ParamModel("Code39", BarcodeFormat.CODE_39, BarcodeFormat.CODE_39.equals(param)));
            data.add(new ArtEditPanel.ParamModel("Code93", BarcodeFormat.CODE_93, BarcodeFormat.CODE_93.equals(param)));
            data.add(new ArtEditPanel.ParamModel("Ean 8", BarcodeFormat.EAN_8, BarcodeFormat.EAN_8.equals(param)));
            data.add(new ArtEditPanel.ParamModel("Ean 13", BarcodeFormat.EAN_13, BarcodeFormat.EAN_13.equals(param)));
            data.add(new ArtEditPanel.ParamModel("Upc A", BarcodeFormat.UPC_A, BarcodeFormat.UPC_A.equals(param)));
            data.add(new ArtEditPanel.ParamModel("Upc E", BarcodeFormat.UPC_E, BarcodeFormat.UPC_E.equals(param)));
            data.add(new ArtEditPanel.ParamModel("ITF", BarcodeFormat.ITF, BarcodeFormat.ITF.equals(param)));
        }
        final int maxShowItemSize = 5;
        // More than five items get a fixed 300dp list height so the list scrolls: the eight
        // barcode formats do, the two radix choices do not.
        if (CollectionUtil.getSize(data) > maxShowItemSize) {
            ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
            params.height = DensityUtil.dp2px(context, 300);
            recyclerView.setLayoutParams(params);
        }
        adapter.replace(data);
        adapter.setOnItemClickListener((v, position, model) -> {
            // The sheet is closed first, so it closes even when one of the guards below returns.
            sheetDialog.dismiss();
            if ("RADIX".equals(adapter.mode)) {
                if (operator == null) return;
                if (selected == null) return;
                if (selected.getArtData() == null) return;
                ArtBarCode artData = (ArtBarCode) selected.getArtData();
                // The radix is written straight into the model and only the tapped label is
                // updated; the same radix does nothing.
                if (artData.radix == model.type) return;
                artData.radix = model.type;
                if (artData.radix == 1) code.setText(context.getString(R.string.art_panel_item_radix_decimal));
                else if (artData.radix == 16) code.setText(context.getString(R.string.art_panel_item_radix_hex));
            } else if ("EXCEL".equals(adapter.mode)) {
                if (operator == null) return;
                if (selected == null) return;
                if (selected.getArtData() == null) return;
                ArtBarCode artData = (ArtBarCode) selected.getArtData();
                // Choosing the column that is already bound does nothing. Otherwise the column
                // name, its header index and its value in data row 1 go to the element together.
                if (model.getParam().equals(artData.excelColumnName)) return;
                ExcelUtil excel = App.getInstance().getExcel();
                selected.setExcelColumnIndex(model.getParam(), model.getType(), excel.fetchData(1, model.getParam()), operator);
            } else if ("BARCODE".equals(mode)) {
                selected.setFormatStyle(model.getEncode(), operator);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new CustomDividerItemDecoration(context, RecyclerView.VERTICAL));
        // Cancel only closes the sheet, and the model is not changed.
        parentView.findViewById(R.id.cancel).setOnClickListener(v -> sheetDialog.dismiss());

        sheetDialog.setContentView(parentView);
        sheetDialog.show();
    }
}
