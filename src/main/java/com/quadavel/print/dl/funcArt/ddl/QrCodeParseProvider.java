/*
 * Turns one dom4j element that describes a QR code into an ArtQrCode holding its size, position,
 * rotation, text and print settings. A Builder collects the element, the version and platform
 * strings, a content type and, for elements inside a composite, a parent offset and rotation;
 * build() passes these to the constructor, which copies them into fields. parse() picks a geometry
 * routine by comparing the version with 3.2.0 and then by the compose flag. Each routine works out
 * width, height, left and top and hands them to decorateQrCode, which reads the remaining
 * attributes and the items of the first child element into the same ArtQrCode. For date and time
 * content with time system 0, parseTimesTamp then derives base timestamps from the stored text.
 */
package com.quadavel.print.dl.funcArt.ddl;

import android.text.TextUtils;

import com.quadavel.print.dl.article.pojo.ArtConst;
import com.quadavel.print.dl.article.pojo.ArtQrCode;
import com.quadavel.print.dl.util.StringParseUtil;
import com.quadavel.universal.util.CollectionUtil;
import com.quadavel.universal.util.L;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.dom4j.Element;

public class QrCodeParseProvider implements IParseProvider {

    private boolean isProvideEditing;
    /**
     * Source of every attribute read here; its first child element is the container whose items
     * hold the text that decorateQrCode reads.
     */
    private final Element valueElement;
    /**
     * Compared with 3.2.0 in parse and with 3.2.8 in decorateQrCode; an empty value makes the
     * three version routines return a blank ArtQrCode.
     */
    private String version;
    /**
     * Only "ios" and "pc" change the geometry, and only "ios" remaps the text position; any other
     * non-empty value leaves both as read.
     */
    private String platform;
    /**
     * Chooses the content branch in decorateQrCode: 1 excel, 2 sequence, 3 date, 4 time, and any
     * other value plain text.
     */
    private final int contentType;
    private boolean isCompose = false;

    //仅用于组合元素内部解析,默认为0即可
    private float startX = 0;
    private float startY = 0;
    /**
     * Replaces the element's own rotate attribute when the compose routine runs; matched against
     * 0, 90, 180 and 270 only.
     */
    private int rotation = 0;


    /**
     * Values are copied out of the builder, so changing the builder after build() does not affect
     * this instance.
     */
    public QrCodeParseProvider(Builder builder) {
        this.version = builder.version;
        this.platform = builder.platform;
        this.isProvideEditing = builder.isProvideEditing;
        this.contentType = builder.contentType;
        this.valueElement = builder.element;

        this.isCompose = builder.isCompose;
        this.startX = builder.startX;
        this.startY = builder.startY;
        this.rotation = builder.rotation;
    }

    @Override
    public ArtQrCode parse() {
        // Routing example: "3.1.0" goes to parseDDL310 and "3.2.0" to parseDDL320; a higher
        // version goes to parseDDLCompose when isCompose is set, otherwise to parseDDL321. The
        // compose flag is only consulted after both version tests, so a composite element at 3.2.0
        // or lower still takes a version routine.
        if (StringParseUtil.getVersionNum(version) < StringParseUtil.getVersionNum("3.2.0")) {
            return parseDDL310();
        } else if (StringParseUtil.getVersionNum(version) == StringParseUtil.getVersionNum("3.2.0")) {
            return parseDDL320();
        } else if (isCompose) {
            return parseDDLCompose();
        } else {
            return parseDDL321();
        }
    }

    private ArtQrCode parseDDL310() {
        ArtQrCode artQrCode = new ArtQrCode();
        // Each of these early returns gives an ArtQrCode with nothing filled in, because
        // decorateQrCode is skipped.
        if (valueElement == null) {
            L.d("BarParseProvider===valueElement is null");
            return artQrCode;
        }
        if (TextUtils.isEmpty(platform)) {
            L.d("BarParseProvider===platform is null");
            return artQrCode;
        }
        if (TextUtils.isEmpty(version)) {
            L.d("BarParseProvider===version is null");
            return artQrCode;
        }
        // readFloat falls back to 0, so a missing or unreadable size or position becomes 0.
        float w = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "w"), 0);
        float h = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "h"), 0);
        float l = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "l"), 0);
        float t = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "t"), 0);
        String rotateStr = DOMUtils.getAttribute(valueElement, "rotate");
        int rotateDegree = 0;
        if (rotateStr == null) {
            rotateDegree = 0;
        } else if (rotateStr.contains(".")) {
            rotateDegree = (int) Float.parseFloat(rotateStr);
        } else {
            rotateDegree = Integer.parseInt(rotateStr);
        }
        // Platform is not consulted in this routine. Worked example with w=20, h=10, l=50, t=30:
        // 90 gives l=35, t=35; 180 gives l=30, t=20; 270 gives l=45, t=15; 0 leaves them
        // unchanged.
        switch (rotateDegree) {
            case 270:
                l = l - w / 2 + h / 2;
                t = t - w / 2 - h / 2;
                break;
            case 90:
                l = l - h / 2 - w / 2;
                t = t + w / 2 - h / 2;
                break;
            case 180:
                l = l - w;
                t = t - h;
                break;
        }
        decorateQrCode(artQrCode, w, h, l, t, rotateDegree);
        return artQrCode;
    }


    private ArtQrCode parseDDL320() {
        ArtQrCode artQrCode = new ArtQrCode();
        //----------DDL添加的ART代码的处理开始----------
        if (valueElement == null) {
            L.d("ArtQrParseProvider===valueElement is null");
            return artQrCode;
        }
        if (TextUtils.isEmpty(platform)) {
            L.d("ArtQrParseProvider===platform is null");
            return artQrCode;
        }
        if (TextUtils.isEmpty(version)) {
            L.d("ArtQrParseProvider===version is null");
            return artQrCode;
        }
        // Only t falls back to "0" when missing; w, h and l are handed to Float.parseFloat exactly
        // as read.
        float w = Float.parseFloat(DOMUtils.getAttribute(valueElement, "w"));
        float h = Float.parseFloat(DOMUtils.getAttribute(valueElement, "h"));
        float l = Float.parseFloat(DOMUtils.getAttribute(valueElement, "l"));
        String tStr = DOMUtils.getAttribute(valueElement, "t");
        float t = Float.parseFloat(tStr == null ? "0" : tStr);
        String rotateStr = DOMUtils.getAttribute(valueElement, "rotate");
        int rotateDegree = 0;
        if (rotateStr == null) {
            rotateDegree = 0;
        } else if (rotateStr.contains(".")) {
            rotateDegree = (int) Float.parseFloat(rotateStr);
        } else {
            rotateDegree = Integer.parseInt(rotateStr);
        }
        // For ios, 90 and 270 swap width and height and move the corner so the centre stays put:
        // w=20, h=10, l=50, t=30 becomes l=55, t=25, w=10, h=20, and the centre is (60,35) both
        // before and after; 180 is left unchanged.
        if (platform.equals("ios")) {
            switch (rotateDegree) {
                case 0:
                    break;
                case 90:
                case 270:
                    l = l + w / 2 - h / 2;
                    t = t + h / 2 - w / 2;
                    float oldHeight = h;
                    h = w;
                    w = oldHeight;
                    break;
            }
        } else if (platform.equals("pc")) {
            // Same corner shifts as parseDDL310, without any width and height swap.
            switch (rotateDegree) {
                case 270:
                    l = l - w / 2 + h / 2;
                    t = t - w / 2 - h / 2;
                    break;
                case 90:
                    l = l - h / 2 - w / 2;
                    t = t + w / 2 - h / 2;
                    break;
                case 180:
                    l = l - w;
                    t = t - h;
                    break;
            }
        }

        decorateQrCode(artQrCode, w, h, l, t, rotateDegree);
        //----------DDL添加的ART代码的处理结束----------
        return artQrCode;
    }

    private ArtQrCode parseDDL321() {
        ArtQrCode artQrCode = new ArtQrCode();
        //----------DDL添加的ART代码的处理开始----------
        if (valueElement == null) {
            L.d("BarcodeParseProvider===valueElement is null");
            return artQrCode;
        }
        if (TextUtils.isEmpty(platform)) {
            L.d("BarcodeParseProvider===platform is null");
            return artQrCode;
        }
        if (TextUtils.isEmpty(version)) {
            L.d("BarcodeParseProvider===version is null");
            return artQrCode;
        }
        // Every numeric attribute here goes through readFloat or readInt with a default of 0, so
        // missing or unreadable values do not stop the parse.
        float w = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "w"), 0);
        float h = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "h"), 0);
        float l = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "l"), 0);
        float t = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "t"), 0);
        artQrCode.colorFlag = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "colorflag"), 0);
        String rotateStr = DOMUtils.getAttribute(valueElement, "rotate");
        int rotateDegree = 0;
        if (rotateStr == null) {
            rotateDegree = 0;
        } else if (rotateStr.contains(".")) {
            // Rotation is also read with a default of 0, so a non-numeric rotate string counts as
            // no rotation.
            rotateDegree = (int) StringParseUtil.readFloat(rotateStr, 0);
        } else {
            rotateDegree = StringParseUtil.readInt(rotateStr, 0);
        }

        // Only the pc branch looks at this attribute, and only the exact string "true" selects the
        // mirrored table.
        String hormirrorStr = DOMUtils.getAttribute(valueElement, "hormirror");

        // The ios handling matches parseDDL320: a quarter turn swaps width and height around a
        // fixed centre.
        if (platform.equals("ios")) {
            switch (rotateDegree) {
                case 0:
                    break;
                case 90:
                case 270:
                    t = t + h / 2 - w / 2;
                    l = l + w / 2 - h / 2;
                    float oldHeight = h;
                    h = w;
                    w = oldHeight;
                    break;
            }
        } else if (platform.equals("pc")) {
            if (hormirrorStr != null && hormirrorStr.equals("true")) {
                // Mirrored pc example with w=20, h=10, l=50, t=30: 0 gives l=30; 90 gives l=45,
                // t=35; 180 gives t=20; 270 gives l=35, t=15.
                switch (rotateDegree) {
                    case 0:
                        l = l - w;
                        break;
                    case 90:
                        l = l + h / 2 - w / 2;
                        t = t + w / 2 - h / 2;
                        break;
                    case 180:
                        t = t - h;
                        break;
                    case 270:
                        l = l - w / 2 - h / 2;
                        t = t - w / 2 - h / 2;
                        break;
                }
            } else {
                // The non-mirrored table is identical to the pc table in parseDDL320.
                switch (rotateDegree) {
                    case 270:
                        l = l - w / 2 + h / 2;
                        t = t - w / 2 - h / 2;
                        break;
                    case 90:
                        l = l - h / 2 - w / 2;
                        t = t + w / 2 - h / 2;
                        break;
                    case 180:
                        l = l - w;
                        t = t - h;
                        break;
                }
            }
        }
        decorateQrCode(artQrCode, w, h, l, t, rotateDegree);
        //----------DDL添加的ART代码的处理结束----------
        return artQrCode;
    }

    /**
     * No version check appears here, since parse only reaches this routine when the version is
     * above 3.2.0.
     */
    private ArtQrCode parseDDLCompose() {
        ArtQrCode artQrCode = new ArtQrCode();
        //----------DDL添加的ART代码的处理开始----------
        if (valueElement == null) {
            L.d("BarcodeParseProvider===valueElement is null");
            return artQrCode;
        }
        if (TextUtils.isEmpty(platform)) {
            L.d("BarcodeParseProvider===platform is null");
            return artQrCode;
        }
        // Only width and height come from the element; its own l, t and rotate attributes are not
        // read in this routine.
        float w = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "w"), 0);
        float h = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "h"), 0);

        //注意如果是组合元素内部解析,这个l,t不再是元素的起点和终点坐标,而是变换后的根节点坐标,即Part的offset
        float l = startX;
        float t = startY;

        String hormirrorStr = DOMUtils.getAttribute(valueElement, "hormirror");
        // These tables match the pc tables of parseDDL321, but they apply to every platform and
        // start from the parent offset. Mirrored example with startX=100, startY=40, w=20, h=10
        // and rotation 90: l=95, t=45.
        if (hormirrorStr != null && hormirrorStr.equals("true")) {
            switch (rotation) {
                case 0:
                    l = startX - w;
                    break;
                case 90:
                    l = startX + h / 2 - w / 2;
                    t = startY + w / 2 - h / 2;
                    break;
                case 180:
                    t = startY - h;
                    break;
                case 270:
                    l = startX - w / 2 - h / 2;
                    t = startY - w / 2 - h / 2;
                    break;
            }
        } else {
            switch (rotation) {
                case 270:
                    l = startX - w / 2 + h / 2;
                    t = startY - w / 2 - h / 2;
                    break;
                case 90:
                    l = startX - h / 2 - w / 2;
                    t = startY + w / 2 - h / 2;
                    break;
                case 180:
                    l = startX - w;
                    t = startY - h;
                    break;
            }
        }

        // The stored rotateDegree is the rotation passed to the builder, not a value taken from
        // the element.
        decorateQrCode(artQrCode, w, h, l, t, rotation);
        //----------DDL添加的ART代码的处理结束----------
        return artQrCode;
    }

    /**
     * Fills the geometry fields first, then the content fields, and returns the same instance it
     * was given; the callers ignore the return value.
     */
    private ArtQrCode decorateQrCode(ArtQrCode artQrCode, float w, float h, float l, float t, int rotateDegree) {
        artQrCode.width = w;
        artQrCode.height = h;
        artQrCode.startX = l;
        artQrCode.startY = t;
        artQrCode.rotateDegree = rotateDegree;

        String qrType = DOMUtils.getAttribute(valueElement, "codeType");
        // Comparing against the literal first also covers a missing attribute: null or any value
        // other than "1" gives false.
        if ("1".equals(qrType)) {
            artQrCode.isQrWechat = true;
        } else {
            artQrCode.isQrWechat = false;
        }
        String isLock = DOMUtils.getAttribute(valueElement, "lock");
        if (isLock != null && isLock.equals("true")) {
            artQrCode.isLocked = true;
        } else {
            artQrCode.isLocked = false;
        }
        // The first child is the item container that every content branch reads, so the element
        // must have at least one child.
        Element textElement = (Element) DOMUtils.getChildElements(valueElement).get(0);
        artQrCode.formatStr = DOMUtils.getAttribute(valueElement, "barcodetype");

        String currentDataStr = DOMUtils.getAttribute(valueElement, "currentdata");
        // currentdata is 1-based and becomes a 0-based index: "3" gives 2, a missing value takes
        // the default 1 and gives 0, and "0" or a negative number is clamped to 0.
        final int excelRowIndex = Math.max(StringParseUtil.readInt(currentDataStr, 1) - 1, 0);
        artQrCode.excelRowIndex = excelRowIndex;

        String showCustomDateStr = DOMUtils.getAttribute(valueElement, "showcustomdate");
        artQrCode.showCustomDate = parseBoolean(showCustomDateStr);

        String showCustomTimeStr = DOMUtils.getAttribute(valueElement, "showcustomtime");
        artQrCode.showCustomTime = parseBoolean(showCustomTimeStr);

        String customTimeStr = DOMUtils.getAttribute(valueElement, "customtime");
        // A missing value falls back to entry 1 of the matching format list; the same applies to
        // customdate below.
        artQrCode.customTime = StringParseUtil.readString(customTimeStr, ArtConst.timeFormatList[1]);

        String customDateStr = DOMUtils.getAttribute(valueElement, "customdate");
        artQrCode.customDate = StringParseUtil.readString(customDateStr, ArtConst.dateFormatList[1]);

        if (contentType == 3) {  // 日期
            artQrCode.type = 4;

            // textBox always gets three entries, and only the middle one holds content: the item
            // "value" attributes joined in order.
            artQrCode.textBox = new ArrayList<>();
            artQrCode.textBox.add("");
            StringBuilder text = new StringBuilder();
            for (Iterator textIter = textElement.elements().iterator(); textIter.hasNext(); ) {
                Element e = (Element) textIter.next();
                text.append(DOMUtils.getAttribute(e, "value"));
            }
            artQrCode.textBox.add(text.toString());
            artQrCode.textBox.add("");

            String year = DOMUtils.getAttribute(valueElement, "year");
            artQrCode.dateYearOffset = Integer.parseInt(year);
            String month = DOMUtils.getAttribute(valueElement, "month");
            artQrCode.dateMonthOffset = Integer.parseInt(month);
            String day = DOMUtils.getAttribute(valueElement, "day");
            artQrCode.dateDayOffset = Integer.parseInt(day);
            String hour = DOMUtils.getAttribute(valueElement, "hour");
            artQrCode.timeHourOffset = Integer.parseInt(hour);
            String minute = DOMUtils.getAttribute(valueElement, "minute");
            artQrCode.timeMinutesOffset = Integer.parseInt(minute);
            String second = DOMUtils.getAttribute(valueElement, "second");
            artQrCode.timeSecondOffset = Integer.parseInt(second);
            String dateformatStr = DOMUtils.getAttribute(valueElement, "dateformat");
            // A missing dateformat gives -1, which sends parseTimesTamp to its time-only branch.
            artQrCode.dateFormatIndex = StringParseUtil.readInt(dateformatStr, -1);
            String timeSystemStr = DOMUtils.getAttribute(valueElement, "timeSystem");
            String carrySystemStr = DOMUtils.getAttribute(valueElement, "carrySystem");
            artQrCode.timeEnum = StringParseUtil.readInt(timeSystemStr, 1);
            // carrySystem 0 or missing gives radix 1, and any other number gives 16.
            artQrCode.radix = StringParseUtil.readInt(carrySystemStr, 0) == 0 ? 1 : 16;

            String memoryStr = DOMUtils.getAttribute(valueElement, "memory");
            artQrCode.memory = parseBoolean(memoryStr);
            // Fixed at 0, so parseTimesTamp never applies a time pattern on the date path, because
            // its combined pattern needs an index above 0.
            artQrCode.timeFormatIndex = 0;

            // 3.2.8 及以上版本, 12 之后的日期格式索引需后移 2 位
            if (StringParseUtil.getVersionNum(version) >= StringParseUtil.getVersionNum("3.2.8")) {
                // For example, 13 becomes 15 while 12 stays 12; the shift happens before
                // parseTimesTamp, so the shifted index is the one that picks the pattern.
                if (artQrCode.dateFormatIndex > 12) {
                    artQrCode.dateFormatIndex = artQrCode.dateFormatIndex + 2;
                }
            }

            // Timestamps are derived only for time system 0; on this path a missing timeSystem
            // defaults to 1, so nothing is derived.
            if (artQrCode.timeEnum == 0) {
                parseTimesTamp(artQrCode, text.toString());
            }
        } else if (contentType == 4) {    // 时间
            artQrCode.type = 4;

            artQrCode.textBox = new ArrayList<>();
            artQrCode.textBox.add("");
            StringBuilder text = new StringBuilder();
            for (Iterator textIter = textElement.elements().iterator(); textIter.hasNext(); ) {
                Element e = (Element) textIter.next();
                text.append(DOMUtils.getAttribute(e, "value"));
            }
            artQrCode.textBox.add(text.toString());
            artQrCode.textBox.add("");

            String year = DOMUtils.getAttribute(valueElement, "year");
            artQrCode.dateYearOffset = Integer.parseInt(year);
            String month = DOMUtils.getAttribute(valueElement, "month");
            artQrCode.dateMonthOffset = Integer.parseInt(month);
            String day = DOMUtils.getAttribute(valueElement, "day");
            artQrCode.dateDayOffset = Integer.parseInt(day);
            String hour = DOMUtils.getAttribute(valueElement, "hour");
            artQrCode.timeHourOffset = Integer.parseInt(hour);
            String minute = DOMUtils.getAttribute(valueElement, "minute");
            artQrCode.timeMinutesOffset = Integer.parseInt(minute);
            String second = DOMUtils.getAttribute(valueElement, "second");
            artQrCode.timeSecondOffset = Integer.parseInt(second);
            // With the date index at 0, parseTimesTamp takes its time-only branch unless
            // timeFormatIndex reaches the length of the time list.
            artQrCode.dateFormatIndex = 0;
            String timeformatStr = DOMUtils.getAttribute(valueElement, "timeformat");
            artQrCode.timeFormatIndex = StringParseUtil.readInt(timeformatStr, -1);
            String timeSystemStr = DOMUtils.getAttribute(valueElement, "timeSystem");
            // Unlike the date branch, timeSystem has no default here and is parsed as read.
            artQrCode.timeEnum = Integer.parseInt(timeSystemStr);
            String carrySystemStr = DOMUtils.getAttribute(valueElement, "carrySystem");
            artQrCode.radix = StringParseUtil.readInt(carrySystemStr, 0) == 0 ? 1 : 16;

            if (artQrCode.timeEnum == 0)
                parseTimesTamp(artQrCode, text.toString());

        } else if (contentType == 2) {  // 序号
            // The three textBox entries stay empty; the items are instead split into prefix, value
            // and suffix by how many there are.
            artQrCode.type = 2;

            artQrCode.textBox = new ArrayList<>();
            artQrCode.textBox.add("");
            artQrCode.textBox.add("");
            artQrCode.textBox.add("");

            if (textElement.elements() != null) {
                // One item becomes the value with an empty prefix and suffix, two give prefix and
                // value, and three give all three parts; any other count leaves the step fields as
                // ArtQrCode set them.
                if (textElement.elements().size() == 1) {
                    StringBuffer text = new StringBuffer();
                    artQrCode.stepPrefix = "";
                    for (Iterator textIter = textElement.elements().iterator(); textIter.hasNext(); ) {
                        Element e = (Element) textIter.next();
                        text.append(DOMUtils.getAttribute(e, "value"));
                    }
                    artQrCode.stepValue = text.toString();
                    artQrCode.stepSuffix = "";
                } else if (textElement.elements().size() == 2) {
                    artQrCode.stepPrefix = DOMUtils.getAttribute(textElement.elements().get(0), "value");
                    artQrCode.stepValue = DOMUtils.getAttribute(textElement.elements().get(1), "value");
                    artQrCode.stepSuffix = "";
                } else if (textElement.elements().size() == 3) {
                    artQrCode.stepPrefix = DOMUtils.getAttribute(textElement.elements().get(0), "value");
                    artQrCode.stepValue = DOMUtils.getAttribute(textElement.elements().get(1), "value");
                    artQrCode.stepSuffix = DOMUtils.getAttribute(textElement.elements().get(2), "value");
                }
            }

        } else if (contentType == 1) {   //excel表
            artQrCode.type = 3;

            // The column index takes the same 0-based number that currentdata produced for the row
            // index.
            artQrCode.excelColumnIndex = excelRowIndex;
            artQrCode.textBox = new ArrayList<>();
            artQrCode.textBox.add("");
            StringBuilder text = new StringBuilder();
            for (Iterator textIter = textElement.elements().iterator(); textIter.hasNext(); ) {
                Element e = (Element) textIter.next();
                text.append(DOMUtils.getAttribute(e, "value"));
            }
            artQrCode.textBox.add(text.toString());
            artQrCode.textBox.add("");

            // With exactly three items, the middle one carries the column name and the header
            // flag; otherwise only the header flag is read, from the last item. A missing flag
            // means false, and any value other than "false" means true.
            if (!CollectionUtil.isNullOrEmpty(textElement.elements())) {
                if (textElement.elements().size() == 3) {
                    if (!TextUtils.isEmpty(DOMUtils.getAttribute(textElement.elements().get(1), "field"))) {
                        artQrCode.excelColumnName = DOMUtils.getAttribute(textElement.elements().get(1), "field");
                    }

                    if (TextUtils.isEmpty(DOMUtils.getAttribute(textElement.elements().get(1), "showExcelHead"))) {
                        artQrCode.excelShowTableHeader = false;
                    } else {
                        artQrCode.excelShowTableHeader = parseBoolean(DOMUtils.getAttribute(textElement.elements().get(1),
                                "showExcelHead"));
                    }
                } else if (TextUtils.isEmpty(DOMUtils.getAttribute(textElement.elements().get(
                        textElement.elements().size() - 1), "showExcelHead"))) {
                    artQrCode.excelShowTableHeader = false;
                } else {
                    artQrCode.excelShowTableHeader = parseBoolean(
                            DOMUtils.getAttribute(textElement.elements().get(textElement.elements().size() - 1),
                                    "showExcelHead"));
                }
            }
        } else {    // 文本
            // Plain text is the fallback for contentType 0 and for any value without its own
            // branch.
            artQrCode.type = 1;

            artQrCode.textBox = new ArrayList<>();
            artQrCode.textBox.add("");
            StringBuffer text = new StringBuffer();
            for (Iterator textIter = textElement.elements().iterator(); textIter.hasNext(); ) {
                Element e = (Element) textIter.next();
                text.append(DOMUtils.getAttribute(e, "value"));
            }
            artQrCode.textBox.add(text.toString());
            artQrCode.textBox.add("");
        }

        // Prompt settings come from the second item when there are two or more, otherwise from the
        // only item; sortindex defaults to -1.
        if (textElement.elements().size() >= 1) {
            Element propElement = null;
            if (textElement.elements().size() > 1) {
                propElement = textElement.elements().get(1);
            } else {
                propElement = textElement.elements().get(0);
            }

            String keyInput = DOMUtils.getAttribute(propElement, "keyinput");
            String promptName = DOMUtils.getAttribute(propElement, "promptname");

            String sortIndexStr = DOMUtils.getAttribute(propElement, "sortindex");
            artQrCode.sortIndex = StringParseUtil.readInt(sortIndexStr, -1);

            // promptName is stored only together with a non-empty keyinput; otherwise both fields
            // keep their previous values.
            if (!TextUtils.isEmpty(keyInput)) {
                artQrCode.keyInput = StringParseUtil.readInt(keyInput, 0);
                artQrCode.promptName = promptName;
            }
        }

        String stepOffsetStr = DOMUtils.getAttribute(valueElement, "interval");
        // interval defaults to 1 and loses its sign, so "-5" is stored as 5; the direction is
        // carried separately by addorsub.
        artQrCode.stepOffset = StringParseUtil.readInt(stepOffsetStr, 1);
        artQrCode.stepOffset = Math.abs(artQrCode.stepOffset);

        String stepVarTypeStr = DOMUtils.getAttribute(valueElement, "addorsub");
        artQrCode.stepVarType = StringParseUtil.readInt(stepVarTypeStr, 0);

        String textSizeStr = DOMUtils.getAttribute(valueElement, "fontsize");
        artQrCode.textSize = StringParseUtil.readFloat(textSizeStr, 7f);

        String fontTypefaceStr = DOMUtils.getAttribute(valueElement, "fontfamily");
        // An empty or missing font family is replaced by "AppFont".
        if (TextUtils.isEmpty(fontTypefaceStr)) {
            fontTypefaceStr = "AppFont";
        }
        artQrCode.fontTypeface = fontTypefaceStr;

        String textPositionStr = DOMUtils.getAttribute(valueElement, "textposition");
        // Defaults to 2. Only ios is remapped, and values outside 0 to 2 pass through unchanged;
        // for example, the default 2 becomes 1 on ios.
        artQrCode.textPosition = StringParseUtil.readInt(textPositionStr, 2);
        if (platform.equals("ios")) {
            /* pc图标: "下,中,上", android后台: "上,下,中",iOS图标:"中,上,下" */
            if (artQrCode.textPosition == 0) {//pc下->android上->iOS中
                artQrCode.textPosition = 2;
            } else if (artQrCode.textPosition == 1) {//pc中->android下->iOS上
                artQrCode.textPosition = 0;
            } else if (artQrCode.textPosition == 2) {//pc上->android中->iOS下
                artQrCode.textPosition = 1;
            }
        }

        String alignmentStr = DOMUtils.getAttribute(valueElement, "alignment");
        // A missing alignment defaults to 1 and is stored as 2. Values 0, 1 and 2 become 1, 2 and
        // 3, and every other value, including negatives, becomes 4.
        int alignment = StringParseUtil.readInt(alignmentStr, 1);
        /* pc=[居左,居中,居右], android后台=[无,居左,居右,居中], iOS=[居左,居右,居中,分散] */
        if (alignment == 0) {
            artQrCode.alignStyle = 1;
        } else if (alignment == 1) {
            artQrCode.alignStyle = 2;
        } else if (alignment == 2) {
            artQrCode.alignStyle = 3;
        } else {
            artQrCode.alignStyle = 4;
        }

        return artQrCode;
    }


    /**
     * Parses the content text with the chosen patterns, then subtracts the stored offsets, so each
     * stamp holds the moment before the offsets were applied. When parsing fails, the current time
     * is used and the offsets are still subtracted from it.
     */
    private void parseTimesTamp(ArtQrCode artQrCode, String str) {
        // Without arguments the formatter uses a locale default pattern until applyPattern
        // replaces it.
        SimpleDateFormat dateFormat = new SimpleDateFormat();
        // Taken only for a valid date index above 0; the last two indices are redirected to
        // pattern 0 below.
        if (artQrCode.dateFormatIndex > 0 && artQrCode.dateFormatIndex < ArtConst.dateFormatList.length) {
            int dateFormatIndex = artQrCode.dateFormatIndex;
            // The last two date formats are parsed with pattern 0 instead of their own pattern;
            // only the chosen index changes here, while artQrCode.dateFormatIndex keeps its value.
            if (artQrCode.dateFormatIndex == ArtConst.dateFormatList.length - 1 || artQrCode.dateFormatIndex == ArtConst.dateFormatList.length - 2) {
                dateFormatIndex = 0;
            }
            // The calendar is created before parsing, so its current time is the fallback when the
            // text does not match.
            Calendar calendar = Calendar.getInstance();
            dateFormat.applyPattern(ArtConst.dateFormatList[dateFormatIndex]);
            try {
                artQrCode.dateStamp = dateFormat.parse(str).getTime();
            } catch (ParseException e) {
                artQrCode.dateStamp = calendar.getTimeInMillis();
            }
            calendar.setTimeInMillis(artQrCode.dateStamp);
            calendar.add(Calendar.YEAR, -artQrCode.dateYearOffset);
            calendar.add(Calendar.MONTH, -artQrCode.dateMonthOffset);
            // Days are subtracted as 24-hour steps: a day offset of 2 moves the stamp back 48
            // hours.
            calendar.add(Calendar.HOUR, -artQrCode.dateDayOffset * 24);
            artQrCode.dateStamp = calendar.getTimeInMillis();

            if (artQrCode.timeFormatIndex > 0 && artQrCode.timeFormatIndex < ArtConst.timeFormatList.length) {
                // The combined pattern is the date pattern followed directly by the time pattern,
                // and it is parsed against the same whole string.
                dateFormat.applyPattern(ArtConst.dateFormatList[dateFormatIndex] + ArtConst.timeFormatList[artQrCode.timeFormatIndex]);

                Calendar calendarTmp = Calendar.getInstance();
                try {
                    artQrCode.timeStamp = dateFormat.parse(str).getTime();
                } catch (ParseException e) {
                    artQrCode.timeStamp = calendarTmp.getTimeInMillis();
                }
                calendarTmp.setTimeInMillis(artQrCode.timeStamp);
                calendarTmp.add(Calendar.HOUR, -artQrCode.timeHourOffset);
                calendarTmp.add(Calendar.MINUTE, -artQrCode.timeMinutesOffset);
                calendarTmp.add(Calendar.SECOND, -artQrCode.timeSecondOffset);
                artQrCode.timeStamp = calendarTmp.getTimeInMillis();
            }
        } else if (artQrCode.dateFormatIndex <= 0 && artQrCode.timeFormatIndex < ArtConst.timeFormatList.length) {
            // Without a time format (index -1) no pattern is applied, so the text does not parse
            // and the current time is used.
            if (artQrCode.timeFormatIndex >= 0) dateFormat.applyPattern(ArtConst.timeFormatList[artQrCode.timeFormatIndex]);

            // Reached on the time path from decorateQrCode, or on the date path when dateformat is
            // missing or 0 or below.
            Calendar calendar = Calendar.getInstance();
            try {
                artQrCode.timeStamp = dateFormat.parse(str).getTime();
            } catch (ParseException e) {
                artQrCode.timeStamp = calendar.getTimeInMillis();
            }
            calendar.setTimeInMillis(artQrCode.timeStamp);
            calendar.add(Calendar.HOUR, -artQrCode.timeHourOffset);
            calendar.add(Calendar.MINUTE, -artQrCode.timeMinutesOffset);
            calendar.add(Calendar.SECOND, -artQrCode.timeSecondOffset);
            artQrCode.timeStamp = calendar.getTimeInMillis();
        } else {
            // Reached when the date index is at or beyond the list length, or when it is 0 or
            // below and the time index is too large; both stamps are then parsed with entry 0 of
            // each list.
            dateFormat.applyPattern(ArtConst.dateFormatList[0]);

            Calendar calendar = Calendar.getInstance();
            try {
                artQrCode.dateStamp = dateFormat.parse(str).getTime();
            } catch (ParseException e) {
                artQrCode.dateStamp = calendar.getTimeInMillis();
            }
            calendar.setTimeInMillis(artQrCode.dateStamp);
            calendar.add(Calendar.YEAR, -artQrCode.dateYearOffset);
            calendar.add(Calendar.MONTH, -artQrCode.dateMonthOffset);
            calendar.add(Calendar.HOUR, -artQrCode.dateDayOffset * 24);
            artQrCode.dateStamp = calendar.getTimeInMillis();


            dateFormat.applyPattern(ArtConst.timeFormatList[0]);

            Calendar calendarTmp = Calendar.getInstance();
            try {
                artQrCode.timeStamp = dateFormat.parse(str).getTime();
            } catch (ParseException e) {
                artQrCode.timeStamp = calendarTmp.getTimeInMillis();
            }
            calendarTmp.setTimeInMillis(artQrCode.timeStamp);
            calendarTmp.add(Calendar.HOUR, -artQrCode.timeHourOffset);
            calendarTmp.add(Calendar.MINUTE, -artQrCode.timeMinutesOffset);
            calendarTmp.add(Calendar.SECOND, -artQrCode.timeSecondOffset);
            artQrCode.timeStamp = calendarTmp.getTimeInMillis();
        }
    }

    private boolean parseBoolean(String codeStr) {
        // Null or empty gives false, and every other string except the exact "false" gives true,
        // so "1", "yes" and "False" all count as true.
        if (TextUtils.isEmpty(codeStr)) {
            return false;
        }
        return !codeStr.equals("false");
    }

    /**
     * The element is fixed when the builder is created, and every setter returns the builder for
     * chaining. Unset values keep their defaults: contentType 0 selects plain text, isCompose is
     * false and the parent offset and rotation are 0.
     */
    public static class Builder {
        private String version;
        private String platform;
        public boolean isProvideEditing;
        private int contentType;
        private Element element;
        private boolean isCompose = false;
        // 仅用于组合元素
        private float startX = 0;
        private float startY = 0;
        private int rotation = 0;

        public Builder(Element element) {
            this.element = element;
        }

        /**
         * Compared numerically in parse and decorateQrCode; once a routine runs, an empty version
         * makes the non-compose routines return a blank ArtQrCode.
         */
        public Builder version(String val) {
            version = val;
            return this;
        }

        /**
         * Once a routine runs, an unset or empty platform makes it return a blank ArtQrCode.
         */
        public Builder platform(String val) {
            platform = val;
            return this;
        }

        public Builder contentType(int val) {
            contentType = val;
            return this;
        }

        public Builder isProvideEditing(boolean val) {
            isProvideEditing = val;
            return this;
        }

        public Builder isCompose(boolean val) {
            isCompose = val;
            return this;
        }

        /**
         * Sets the left origin that the compose routine starts from; parentY does the same for the
         * top.
         */
        public Builder parentX(float val){
            startX = val;
            return this;
        }

        public Builder parentY(float val){
            startY = val;
            return this;
        }

        /**
         * Used only by the compose routine, and only 0, 90, 180 and 270 change the computed
         * position.
         */
        public Builder rotation(int val){
            rotation = val;
            return this;
        }

        /**
         * Each call creates a new provider from the builder's current values, so one builder can
         * produce several providers.
         */
        public QrCodeParseProvider build() {
            return new QrCodeParseProvider(this);
        }
    }

}
