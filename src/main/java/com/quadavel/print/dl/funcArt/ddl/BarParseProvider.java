/*
 * Turns one barcode element of a DDL document, read with dom4j, into an ArtBarCode. The Builder
 * collects the element, the document version and platform, the content type and, for a child
 * inside a group, the parent position and rotation; build() passes these to the constructor.
 * parse() picks one of four geometry readers by version and the compose flag. Each reader works
 * out size, position and rotation, then calls decorateArtBarCode, which fills the shared fields
 * and the content for the content type. Content types 3 and 4 with timeSystem 0 go on to
 * parseTimesTamp, which turns the joined child values into millisecond stamps minus the stored
 * offsets.
 */
package com.quadavel.print.dl.funcArt.ddl;

import android.text.TextUtils;

import com.quadavel.print.dl.article.pojo.ArtBarCode;
import com.quadavel.print.dl.article.pojo.ArtConst;
import com.quadavel.print.dl.util.StringParseUtil;
import com.quadavel.universal.util.CollectionUtil;
import com.quadavel.universal.util.L;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.dom4j.Element;

/**
 * 条形码元素解析（条码）
 */

public class BarParseProvider implements IParseProvider {
    /**
     * The barcode element whose attributes, and the children of its first child, supply every
     * value read here; a null element makes each geometry reader return a default ArtBarCode.
     */
    private final Element valueElement;
    /**
     * Compared as a version number in parse() to choose the reader, and again in
     * decorateArtBarCode to shift date format indexes from 3.2.8 on.
     */
    private String version;
    /**
     * Only "ios" and "pc" change the geometry in parseDDL320 and parseDDL321; any other non-empty
     * value keeps the read position, while an empty one stops every reader early.
     */
    private String platform;

    /**
     * Chooses the content branch in decorateArtBarCode: 1, 2, 3 and 4 each have their own branch,
     * and any other value, including the builder's default 0, takes the final branch that sets
     * type 1.
     */
    private int dataSource;
    private boolean isProvideEditing;
    //组合元素以下成员才起到作用
    private boolean isCompose = false;
    /**
     * Parent origin for a grouped child; parseDDLCompose offsets it by the child's own width and
     * height according to rotation and mirroring.
     */
    private float startX = 0, startY = 0;
    /**
     * Parent rotation in degrees, used in place of a rotate attribute by parseDDLCompose and
     * stored as the result's rotateDegree.
     */
    private int rotation = 0;

    /**
     * Called by Builder.build(); the values are copied, so setting the builder again afterwards
     * does not change this provider.
     */
    public BarParseProvider(Builder builder) {
        this.version = builder.version;
        this.platform = builder.platform;
        this.isProvideEditing = builder.isProvideEditing;
        this.dataSource = builder.dataSource;
        this.valueElement = builder.element;
        this.isCompose = builder.isCompose;
        this.startX = builder.startX;
        this.startY = builder.startY;
        this.rotation = builder.rotation;
    }

    @Override
    public ArtBarCode parse() {
        // Versions below 3.2.0 use parseDDL310 and exactly 3.2.0 uses parseDDL320; only versions
        // comparing above 3.2.0 look at isCompose, so a grouped child in an older document still
        // reads its own l, t and rotate attributes.
        return StringParseUtil.getVersionNum(version) < StringParseUtil.getVersionNum("3.2.0") ? parseDDL310() :
                StringParseUtil.getVersionNum(version) == StringParseUtil.getVersionNum("3.2.0") ? parseDDL320() :
                        isCompose ? parseDDLCompose() :
                                parseDDL321();
    }

    /**
     * Reads geometry for documents before 3.2.0: missing w, h, l and t fall back to 0 through
     * readFloat, and every platform gets the same rotation correction.
     */
    private ArtBarCode parseDDL310() {
        ArtBarCode artBarCode = new ArtBarCode();

        // A failed check returns the empty ArtBarCode without reading any content, so the caller
        // gets default fields rather than an exception.
        if (valueElement == null) {
            L.d("BarParseProvider===valueElement is null");
            return artBarCode;
        }
        if (TextUtils.isEmpty(platform)) {
            L.d("BarParseProvider===platform is null");
            return artBarCode;
        }
        if (TextUtils.isEmpty(version)) {
            L.d("BarParseProvider===version is null");
            return artBarCode;
        }
        float width = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "w"), 0);
        float height = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "h"), 0);
        float startX = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "l"), 0);
        float startY = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "t"), 0);
        int rotateDegree;
        String rotateStr = DOMUtils.getAttribute(valueElement, "rotate");
        // A decimal rotate such as "90.0" is parsed as a float and truncated, so "89.9" gives 89,
        // which matches no case below and leaves the position as read.
        if (rotateStr == null) {
            rotateDegree = 0;
        } else {
            rotateDegree = rotateStr.contains(".") ?
                    (int) Float.parseFloat(rotateStr) : StringParseUtil.readInt(rotateStr, 0);
        }
        // Moves the stored left/top by half-size offsets for 90, 180 and 270 degrees; with w=100,
        // h=40, l=200, t=50 at 90 degrees, startX becomes 200-(20+50)=130 and startY
        // 50+(50-20)=80.
        switch (rotateDegree) {
            case 90:
                startX -= height / 2 + (width / 2);
                startY += (width / 2) - (height / 2);
                break;
            case 180:
                startX -= width;
                startY -= height;
                break;
            case 270:
                startX = startX - (width / 2) + (height / 2);
                startY = startY - (width / 2) - (height / 2);
                break;
        }

        // fontsize has no default: Float.parseFloat throws if the attribute is missing or not a
        // number, and the same holds in every reader.
        float textSize = Float.parseFloat(DOMUtils.getAttribute(valueElement, "fontsize"));
        return decorateArtBarCode(artBarCode, textSize, width, height, startX, startY, rotateDegree);
    }

    /**
     * Reads geometry for version 3.2.0 documents; unlike the older reader, w, h and l must be
     * present numbers because Float.parseFloat throws otherwise, while a missing t is read as "0".
     */
    private ArtBarCode parseDDL320() {
        ArtBarCode artBarCode = new ArtBarCode();

        if (valueElement == null) {
            L.d("ArtBarCodeParseProvider===valueElement is null");
            return artBarCode;
        }
        if (TextUtils.isEmpty(platform)) {
            L.d("ArtBarCodeParseProvider===platform is null");
            return artBarCode;
        }
        if (TextUtils.isEmpty(version)) {
            L.d("ArtBarCodeParseProvider===version is null");
            return artBarCode;
        }
        float width = Float.parseFloat(DOMUtils.getAttribute(valueElement, "w"));
        float height = Float.parseFloat(DOMUtils.getAttribute(valueElement, "h"));
        float startX = Float.parseFloat(DOMUtils.getAttribute(valueElement, "l"));
        String tStr = DOMUtils.getAttribute(valueElement, "t");
        float startY = Float.parseFloat(tStr == null ? "0" : tStr);

        int rotateDegree;
        String rotateStr = DOMUtils.getAttribute(valueElement, "rotate");
        if (rotateStr == null) {
            rotateDegree = 0;
        } else {
            rotateDegree = rotateStr.contains(".") ?
                    (int) Float.parseFloat(rotateStr) : StringParseUtil.readInt(rotateStr, 0);
        }
        // For ios at 90 or 270 degrees the box keeps its centre but swaps width and height; with
        // w=100, h=40, l=0, t=0 the result is l=30, t=-30, w=40, h=100.
        if (platform.equals("ios")) {
            if (rotateDegree == 90 || rotateDegree == 270) {
                startX = startX + width / 2 - height / 2;
                startY = startY + height / 2 - width / 2;
                float oldWidth = width;
                width = height;
                height = oldWidth;
            }
        } else if (platform.equals("pc")) {
            switch (rotateDegree) {
                case 90:
                    startX -= height / 2 + (width / 2);
                    startY += (width / 2) - (height / 2);
                    break;
                case 180:
                    startX -= width;
                    startY -= height;
                    break;
                case 270:
                    startX = startX - (width / 2) + (height / 2);
                    startY = startY - (width / 2) - (height / 2);
                    break;
            }
        }
        float textSize = Float.parseFloat(DOMUtils.getAttribute(valueElement, "fontsize"));
        return decorateArtBarCode(artBarCode, textSize, width, height, startX, startY, rotateDegree);
    }

    /**
     * Reads geometry for versions after 3.2.0 when the element is not part of a group; it also
     * stores colorflag and id, and for pc honours the horizontal mirror flag.
     */
    private ArtBarCode parseDDL321() {
        ArtBarCode artBarCode = new ArtBarCode();

        if (valueElement == null) {
            L.d("ArtBarCodeParseProvider===valueElement is null");
            return artBarCode;
        }
        if (TextUtils.isEmpty(platform)) {
            L.d("ArtBarCodeParseProvider===platform is null");
            return artBarCode;
        }
        if (TextUtils.isEmpty(version)) {
            L.d("ArtBarCodeParseProvider===version is null");
            return artBarCode;
        }
        float width = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "w"), 0);
        float height = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "h"), 0);
        float startX = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "l"), 0);
        float startY = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "t"), 0);
        int colorFlag=StringParseUtil.readInt(DOMUtils.getAttribute(valueElement,"colorflag"), 0);
        artBarCode.resourceId= StringParseUtil.readInt(DOMUtils.getAttribute(valueElement,"id"),0);
        artBarCode.colorFlag=colorFlag;
        int rotateDegree;
        String rotateStr = DOMUtils.getAttribute(valueElement, "rotate");
        if (rotateStr == null) {
            rotateDegree = 0;
        } else {
            // Here the decimal case goes through readFloat with default 0 before truncation,
            // matching how the other numbers in this reader are read.
            rotateDegree = rotateStr.contains(".") ?
                    (int) StringParseUtil.readFloat(rotateStr, 0) : StringParseUtil.readInt(rotateStr, 0);
        }

        String hormirror = DOMUtils.getAttribute(valueElement, "hormirror");
        if (platform.equals("ios")) {
            if (rotateDegree == 90 || rotateDegree == 270) {
                startX = startX + width / 2 - height / 2;
                startY = startY + height / 2 - width / 2;
                float oldWidth = width;
                width = height;
                height = oldWidth;
            }
        } else if (platform.equals("pc")) {
            // Mirrored pc elements use their own table: at 0 degrees the left edge moves back by
            // the width, so l=200 with w=100 gives 100, and at 180 degrees only the top changes.
            if (hormirror != null && hormirror.equals("true")) {
                switch (rotateDegree) {
                    case 0:
                        startX -= width;
                        break;
                    case 90:
                        startX = startX + (height / 2) - (width / 2);
                        startY = startY + (width / 2) - (height / 2);
                        break;
                    case 180:
                        startY -= height;
                        break;
                    case 270:
                        startX = startX - (width / 2) - (height / 2);
                        startY = startY - (width / 2) - (height / 2);
                        break;
                }
            } else {
                switch (rotateDegree) {
                    case 90:
                        startX -= height / 2 + (width / 2);
                        startY += (width / 2) - (height / 2);
                        break;
                    case 180:
                        startX -= width;
                        startY -= height;
                        break;
                    case 270:
                        startX = startX - (width / 2) + (height / 2);
                        startY = startY - (width / 2) - (height / 2);
                        break;
                }
            }
        }
        float textSize = Float.parseFloat(DOMUtils.getAttribute(valueElement, "fontsize"));
        return decorateArtBarCode(artBarCode, textSize, width, height, startX, startY, rotateDegree);
    }

    /**
     * Reads geometry for a grouped child after 3.2.0: position and rotation come from the
     * builder's parent values instead of l, t and rotate, and the offsets are the same on every
     * platform. Only the element and platform are checked here, not the version.
     */
    private ArtBarCode parseDDLCompose() {
        ArtBarCode artBarCode = new ArtBarCode();

        if (valueElement == null) {
            L.d("ArtBarCodeParseProvider===valueElement is null");
            return artBarCode;
        }
        if (TextUtils.isEmpty(platform)) {
            L.d("ArtBarCodeParseProvider===platform is null");
            return artBarCode;
        }
        float width = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "w"), 0);
        float height = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "h"), 0);

        // With rotation 0 and no mirror, neither switch assigns a value, so the child stays at
        // the parent's position.
        float startX = this.startX, startY = this.startY;

        // Only the exact text "true" selects the mirrored table; any other value, or none, uses
        // the plain one.
        String hormirror = DOMUtils.getAttribute(valueElement, "hormirror");
        if (hormirror != null && hormirror.equals("true")) {
            switch (rotation) {
                case 0:
                    startX = this.startX - width;
                    break;
                case 90:
                    startX = this.startX + (height / 2) - (width / 2);
                    startY = this.startY + (width / 2) - (height / 2);
                    break;
                case 180:
                    // This amounts to the parent Y minus the height.
                    startY = this.startY - height;
                    break;
                case 270:
                    startX = this.startX - (width / 2) - (height / 2);
                    startY = this.startY - (width / 2) - (height / 2);
                    break;
            }
        } else {
            // Same offsets as the unmirrored pc case of parseDDL321; a parent at (200, 50) with
            // w=100, h=40 at 180 degrees gives (100, 10).
            switch (rotation) {
                case 90:
                    startX = this.startX - (height / 2) - (width / 2);
                    startY = this.startY + (width / 2) - (height / 2);
                    break;
                case 180:
                    startX = this.startX - width;
                    startY = this.startY - height;
                    break;
                case 270:
                    startX = this.startX - (width / 2) + (height / 2);
                    startY = this.startY - (width / 2) - (height / 2);
                    break;
            }
        }
        float textSize = Float.parseFloat(DOMUtils.getAttribute(valueElement, "fontsize"));
        // The builder's rotation, not an attribute, becomes the result's rotateDegree.
        return decorateArtBarCode(artBarCode, textSize, width, height, startX, startY, rotation);
    }

    /**
     * Fills the fields shared by all readers, then the content for the content type, then
     * quick-entry data from the second child (or the only one) and the step settings. The element
     * is expected to have at least one child element; every content branch reads the children of
     * that first child.
     */
    private ArtBarCode decorateArtBarCode(ArtBarCode artBarCode, float textSize, float width, float height, float startX, float startY, int rotateDegree) {
        artBarCode.textSize = textSize;
        artBarCode.width = width;
        artBarCode.height = height;
        artBarCode.startX = startX;
        artBarCode.startY = startY;
        artBarCode.rotateDegree = rotateDegree;

        // lock counts only when it is exactly "true".
        String lock = DOMUtils.getAttribute(valueElement, "lock");
        artBarCode.isLocked = lock != null && lock.equals("true");

        //字体
        artBarCode.fontTypeface = DOMUtils.getAttribute(valueElement, "fontfamily");
        // A missing or empty fontfamily falls back to the name "AppFont".
        if (TextUtils.isEmpty(artBarCode.fontTypeface)) {
            artBarCode.fontTypeface = "AppFont";
        }
        //文本位置
        artBarCode.textPosition = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "textposition"), 0);
        //文本对齐方式
        int alignment = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "alignment"), 1);
        if (alignment == 0) {
            artBarCode.alignStyle = 1;
        } else if (alignment == 1) {
            artBarCode.alignStyle = 2;
        } else if (alignment == 2) {
            artBarCode.alignStyle = 3;
        } else if (alignment == 3) {
            artBarCode.alignStyle = 4;
        } else {
            artBarCode.alignStyle = 5;
        }
        //第一个子元素
        Element firstNode = (Element) DOMUtils.getChildElements(valueElement).get(0);
        //条码类型
        artBarCode.formatStr = DOMUtils.getAttribute(valueElement, "barcodetype");
        int currentData = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "currentdata"), 1);

        // currentdata is 1-based and becomes a 0-based row index clamped at 0, so a missing value
        // or 0 both give row 0 and 5 gives 4.
        artBarCode.excelRowIndex = Math.max(currentData - 1, 0);
        // These flags go through parseBoolean below, so any non-empty value other than "false"
        // counts as true.
        artBarCode.showCustomDate = parseBoolean(DOMUtils.getAttribute(valueElement, "showcustomdate"));
        artBarCode.showCustomTime = parseBoolean(DOMUtils.getAttribute(valueElement, "showcustomtime"));

        //自定义的时间和日期
        artBarCode.customTime = StringParseUtil.readString(DOMUtils.getAttribute(valueElement, "customtime"),
                ArtConst.timeFormatList[4]);
        // Like customtime above, a missing customdate falls back to a fixed entry of the ArtConst
        // list.
        artBarCode.customDate = StringParseUtil.readString(DOMUtils.getAttribute(valueElement, "customdate"),
                ArtConst.dateFormatList[1]);

        // Content type 3 fills three text slots with the joined child values in the middle one and
        // reads date and time offsets; the date format index comes from dateformat, while the time
        // format index is fixed at 0.
        if (dataSource == 3) {
            artBarCode.type = 4;
            artBarCode.textBox = new ArrayList<>();
            //占位填充
            artBarCode.textBox.add("");

            // The value attributes of all children of the first node are joined in order, so
            // children with "AB" and "12" give "AB12".
            StringBuilder stringBuilder = new StringBuilder();
            List<Element> nodes = firstNode.elements();
            for (Element one : nodes) {
                stringBuilder.append(DOMUtils.getAttribute(one, "value"));
            }
            artBarCode.textBox.add(stringBuilder.toString());
            //占位填充
            artBarCode.textBox.add("");
            //年月日时分秒进制偏移
            artBarCode.dateYearOffset = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "year"), 0);
            artBarCode.dateMonthOffset = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "month"), 0);
            artBarCode.dateDayOffset = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "day"), 0);
            artBarCode.timeHourOffset = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "hour"), 0);
            artBarCode.timeMinutesOffset = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "minute"), 0);
            artBarCode.timeSecondOffset = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "second"), 0);

            artBarCode.dateFormatIndex = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "dateformat"), -1);
            // timeSystem defaults to 1 in this branch, so without the attribute no stamps are
            // computed; the dataSource 4 branch defaults it to 0 instead.
            artBarCode.timeEnum = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "timeSystem"), 1);
            int carrySystem = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "carrySystem"), 0);
            // carrySystem 0 gives radix 1; any other value gives 16.
            artBarCode.radix = carrySystem == 0 ? 1 : 16;
            artBarCode.memory = parseBoolean(DOMUtils.getAttribute(valueElement, "memory"));
            // From version 3.2.8 on, date format indexes above 12 move up by two, so 13 becomes 15
            // while 12 stays 12.
            if (StringParseUtil.getVersionNum(version) >= StringParseUtil.getVersionNum("3.2.8")) {
                if (artBarCode.dateFormatIndex > 12) {
                    artBarCode.dateFormatIndex += 2;
                }
            }

            // With this 0, parseTimesTamp never parses a separate time after a chosen date; only a
            // dateformat of 0 or less takes its time-only path, using the first time pattern.
            artBarCode.timeFormatIndex = 0;
            if (artBarCode.timeEnum == 0) {
                parseTimesTamp(artBarCode, stringBuilder.toString());
            }
        } else if (dataSource == 4) {
            artBarCode.type = 4;
            artBarCode.textBox = new ArrayList<>();
            //占位填充
            artBarCode.textBox.add("");

            StringBuilder stringBuilder = new StringBuilder();
            List<Element> nodes = firstNode.elements();
            for (Element one : nodes) {
                stringBuilder.append(DOMUtils.getAttribute(one, "value"));
            }
            artBarCode.textBox.add(stringBuilder.toString());
            //占位填充
            artBarCode.textBox.add("");
            //年月日时分秒进制偏移
            artBarCode.dateYearOffset = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "year"), 0);
            artBarCode.dateMonthOffset = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "month"), 0);
            artBarCode.dateDayOffset = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "day"), 0);
            artBarCode.timeHourOffset = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "hour"), 0);
            artBarCode.timeMinutesOffset = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "minute"), 0);
            artBarCode.timeSecondOffset = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "second"), 0);

            artBarCode.timeEnum = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "timeSystem"), 0);
            int carrySystem = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "carrySystem"), 0);
            artBarCode.radix = carrySystem == 0 ? 1 : 16;

            // A date index of 0 sends parseTimesTamp to its time-only path whenever timeformat is
            // below the time list length; a timeformat at or past that length takes the
            // date-then-time path with the first pattern of each list.
            artBarCode.dateFormatIndex = 0;
            artBarCode.timeFormatIndex = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "timeformat"), -1);
            if (artBarCode.timeEnum == 0) {
                parseTimesTamp(artBarCode, stringBuilder.toString());
            }
        } else if (dataSource == 2) {
            artBarCode.type = 2;
            artBarCode.textBox = new ArrayList<>();
            //占位填充
            artBarCode.textBox.add("");
            artBarCode.textBox.add("");
            artBarCode.textBox.add("");

            if (firstNode.elements() != null) {
                if (firstNode.elements().size() == 1) {
                    StringBuffer stringBuilder = new StringBuffer();
                    artBarCode.stepPrefix = "";
                    List<Element> nodes = firstNode.elements();
                    for (Element one : nodes) {
                        stringBuilder.append(DOMUtils.getAttribute(one, "value"));
                    }
                    artBarCode.stepValue = stringBuilder.toString();
                    artBarCode.stepSuffix = "";
                } else if (firstNode.elements().size() == 2) {
                    artBarCode.stepPrefix = DOMUtils.getAttribute(firstNode.elements().get(0), "value");
                    artBarCode.stepValue = DOMUtils.getAttribute(firstNode.elements().get(1), "value");
                    artBarCode.stepSuffix = "";
                } else if (firstNode.elements().size() == 3) {
                    artBarCode.stepPrefix = DOMUtils.getAttribute(firstNode.elements().get(0), "value");
                    artBarCode.stepValue = DOMUtils.getAttribute(firstNode.elements().get(1), "value");
                    artBarCode.stepSuffix = DOMUtils.getAttribute(firstNode.elements().get(2), "value");
                }
            }
        } else if (dataSource == 1) {
            // Content type 1 joins all child values into the middle slot and copies the row index
            // into the column index as well.
            artBarCode.type = 3;
            artBarCode.excelColumnIndex = artBarCode.excelRowIndex;
            StringBuilder stringBuilder = new StringBuilder();
            artBarCode.textBox = new ArrayList<>();
            artBarCode.textBox.add("");
            List<Element> nodes = firstNode.elements();
            for (Element one : nodes) {
                stringBuilder.append(DOMUtils.getAttribute(one, "value"));
            }
            artBarCode.textBox.add(stringBuilder.toString());
            //占位填充
            artBarCode.textBox.add("");

            if (!CollectionUtil.isNullOrEmpty(firstNode.elements())) {
                // Only with exactly three children is field read, from the middle one, as the
                // column name; the header flag comes from the middle child here and from the last
                // child otherwise, and is false when the attribute is empty.
                if (firstNode.elements().size() == 3) {
                    String field = DOMUtils.getAttribute(firstNode.elements().get(1), "field");
                    if (!TextUtils.isEmpty(field)) {
                        artBarCode.excelColumnName = field;
                    }
                    if (TextUtils.isEmpty(DOMUtils.getAttribute(firstNode.elements().get(1), "showExcelHead"))) {
                        artBarCode.excelShowTableHeader = false;
                    } else {
                        artBarCode.excelShowTableHeader = Boolean.parseBoolean(DOMUtils.getAttribute(firstNode.elements().get(1), "showExcelHead"));
                    }
                } else {
                    if (TextUtils.isEmpty(DOMUtils.getAttribute(firstNode.elements().get(firstNode.elements().size() - 1), "showExcelHead"))) {
                        artBarCode.excelShowTableHeader = false;
                    } else {
                        artBarCode.excelShowTableHeader = Boolean.parseBoolean(DOMUtils.getAttribute(firstNode.elements().get(firstNode.elements().size() - 1), "showExcelHead"));
                    }
                }
            }
        } else {
            // Any other content type, including the default 0, gets type 1 with the joined child
            // values in the middle slot.
            artBarCode.type = 1;
            StringBuffer stringBuilder = new StringBuffer();
            artBarCode.textBox = new ArrayList<>();
            //占位填充
            artBarCode.textBox.add("");
            List<Element> nodes = firstNode.elements();
            for (Element one : nodes) {
                stringBuilder.append(DOMUtils.getAttribute(one, "value"));
            }
            artBarCode.textBox.add(stringBuilder.toString());
            //占位填充
            artBarCode.textBox.add("");
        }

        //快速录入序号
        if (firstNode.elements().size() >= 1) {
            // Quick-entry data comes from the second child when there are several, otherwise from
            // the only one; sortindex defaults to -1, and keyinput and promptname are stored only
            // when keyinput is non-empty.
            Element secondChild;
            if (firstNode.elements().size() > 1) {
                secondChild = firstNode.elements().get(1);
            } else {
                secondChild = firstNode.elements().get(0);
            }

            String keyInput = DOMUtils.getAttribute(secondChild, "keyinput");
            String promptName = DOMUtils.getAttribute(secondChild, "promptname");
            artBarCode.sortIndex = StringParseUtil.readInt(DOMUtils.getAttribute(secondChild, "sortindex"), -1);
            if (!TextUtils.isEmpty(keyInput)) {
                artBarCode.keyInput = StringParseUtil.readInt(keyInput, 0);
                artBarCode.promptName = promptName;
            }
        }

        // interval defaults to 1 and is made non-negative, so -3 is stored as 3; addorsub is
        // stored separately as stepVarType.
        artBarCode.stepOffset = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "interval"), 1);
        artBarCode.stepOffset = Math.abs(artBarCode.stepOffset);
        artBarCode.stepVarType = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "addorsub"), 0);
        // isVIP uses Boolean.parseBoolean, so unlike the flags read through parseBoolean, a
        // missing value or any text other than "true" (case ignored) gives false.
        artBarCode.isVIP = Boolean.parseBoolean(DOMUtils.getAttribute(valueElement, "isVIP"));
        return artBarCode;
    }

    /**
     * Parses curString with patterns chosen by dateFormatIndex and timeFormatIndex, then subtracts
     * the stored offsets to give dateStamp and timeStamp in milliseconds; text that does not match
     * a pattern takes the current time instead. The three paths are time only, date then time with
     * the first pattern of each list, and the chosen date pattern with an optional joined
     * date-and-time parse.
     */
    private void parseTimesTamp(ArtBarCode artBarCode, String curString) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
        // typeIndex keeps a date index strictly inside the list but maps the last two entries and
        // anything out of range to 0; if the list had 16 entries, 5 would stay 5 while 14 and 15
        // would become 0.
        int typeIndex = artBarCode.dateFormatIndex > 0 && artBarCode.dateFormatIndex < ArtConst.dateFormatList.length ?
                artBarCode.dateFormatIndex == ArtConst.dateFormatList.length - 2
                        || artBarCode.dateFormatIndex == ArtConst.dateFormatList.length - 1 ?
                        0 : artBarCode.dateFormatIndex : 0;
        //先解析日期，日期格式要考虑自定义
        if (artBarCode.dateFormatIndex <= 0 || artBarCode.dateFormatIndex >= ArtConst.dateFormatList.length) {
            // Time-only path: reached when the date index is 0 or less and the time index is below
            // the time list length, including -1; other out-of-range cases take the date-then-time
            // path.
            if (artBarCode.dateFormatIndex <= 0 && artBarCode.timeFormatIndex < ArtConst.timeFormatList.length) {
                // Without a time format (index -1) no pattern is applied, so the text does not parse
                // and the current time is used.
                if (artBarCode.timeFormatIndex >= 0) simpleDateFormat.applyPattern(ArtConst.timeFormatList[artBarCode.timeFormatIndex]);
                Calendar calendar1 = Calendar.getInstance();
                try {
                    artBarCode.timeStamp = simpleDateFormat.parse(curString).getTime();
                } catch (ParseException e) {
                    artBarCode.timeStamp = calendar1.getTimeInMillis();
                }
                // Offsets are subtracted, so a parsed 10:30:00 with an hour offset of 2 is stored
                // as 08:30:00.
                calendar1.setTimeInMillis(artBarCode.timeStamp);
                calendar1.add(Calendar.HOUR, -artBarCode.timeHourOffset);
                calendar1.add(Calendar.MINUTE, -artBarCode.timeMinutesOffset);
                calendar1.add(Calendar.SECOND, -artBarCode.timeSecondOffset);
                artBarCode.timeStamp = calendar1.getTimeInMillis();
            } else {
                // Date-then-time path: the first date pattern and the first time pattern each
                // parse the whole text on their own, each falling back to the current time on a
                // mismatch.
                simpleDateFormat.applyPattern(ArtConst.dateFormatList[0]);
                Calendar calendar = Calendar.getInstance();
                try {
                    artBarCode.dateStamp = simpleDateFormat.parse(curString).getTime();
                } catch (ParseException e) {
                    artBarCode.dateStamp = calendar.getTimeInMillis();
                }
                calendar.setTimeInMillis(artBarCode.dateStamp);
                calendar.add(Calendar.YEAR, -artBarCode.dateYearOffset);
                calendar.add(Calendar.MONTH, -artBarCode.dateMonthOffset);
                // Days are subtracted as 24-hour steps, so a day offset of 2 moves the stamp back
                // 48 hours.
                calendar.add(Calendar.HOUR, -artBarCode.dateDayOffset * 24);
                artBarCode.dateStamp = calendar.getTimeInMillis();
                simpleDateFormat.applyPattern(ArtConst.timeFormatList[0]);
                Calendar calendar1 = Calendar.getInstance();
                try {
                    artBarCode.timeStamp = simpleDateFormat.parse(curString).getTime();
                } catch (ParseException e) {
                    artBarCode.timeStamp = calendar1.getTimeInMillis();
                }
                calendar1.setTimeInMillis(artBarCode.timeStamp);
                calendar1.add(Calendar.HOUR, -artBarCode.timeHourOffset);
                calendar1.add(Calendar.MINUTE, -artBarCode.timeMinutesOffset);
                calendar1.add(Calendar.SECOND, -artBarCode.timeSecondOffset);
                artBarCode.timeStamp = calendar1.getTimeInMillis();
            }
        } else {
            // Chosen-date path: typeIndex is 0 here when the index points at one of the last two
            // list entries.
            simpleDateFormat.applyPattern(ArtConst.dateFormatList[typeIndex]);
            Calendar calendar = Calendar.getInstance();
            try {
                artBarCode.dateStamp = simpleDateFormat.parse(curString).getTime();
            } catch (ParseException e) {
                artBarCode.dateStamp = calendar.getTimeInMillis();
            }
            calendar.setTimeInMillis(artBarCode.dateStamp);
            calendar.add(Calendar.YEAR, -artBarCode.dateYearOffset);
            calendar.add(Calendar.MONTH, -artBarCode.dateMonthOffset);
            calendar.add(Calendar.HOUR, -artBarCode.dateDayOffset * 24);
            artBarCode.dateStamp = calendar.getTimeInMillis();
            //时间需要再单独解析
            if (artBarCode.timeFormatIndex > 0 && artBarCode.timeFormatIndex < ArtConst.timeFormatList.length) {
                simpleDateFormat.applyPattern(ArtConst.dateFormatList[typeIndex] + ArtConst.timeFormatList[artBarCode.timeFormatIndex]);
                Calendar calendar1 = Calendar.getInstance();
                try {
                    artBarCode.timeStamp = simpleDateFormat.parse(curString).getTime();
                } catch (ParseException e) {
                    artBarCode.timeStamp = calendar1.getTimeInMillis();
                }
                calendar1.setTimeInMillis(artBarCode.timeStamp);
                calendar1.add(Calendar.HOUR, -artBarCode.timeHourOffset);
                calendar1.add(Calendar.MINUTE, -artBarCode.timeMinutesOffset);
                calendar1.add(Calendar.SECOND, -artBarCode.timeSecondOffset);
                artBarCode.timeStamp = calendar1.getTimeInMillis();
            }
        }
    }

    /**
     * Treats null or empty as false and every other value except exactly "false" as true, so "0"
     * or "no" give true.
     */
    private boolean parseBoolean(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        } else {
            return !value.equals("false");
        }
    }

    /**
     * Collects constructor values through chained setters. Only the element is required up front;
     * platform must be non-empty for any reader to fill the result, version drives reader
     * selection, and the parent setters and rotation matter only together with isCompose(true).
     */
    public static class Builder {
        private final Element element;
        private String version;
        private String platform;
        private int dataSource;
        public boolean isProvideEditing;
        private boolean isCompose = false;
        private float startX = 0, startY = 0;
        private int rotation = 0;

        public Builder(Element valueElement) {
            this.element = valueElement;
        }

        public Builder version(String version) {
            this.version = version;
            return this;
        }

        public Builder platform(String platform) {
            this.platform = platform;
            return this;
        }

        /**
         * Sets dataSource, the value decorateArtBarCode branches on; left unset it stays 0 and
         * takes the final branch.
         */
        public Builder contentType(int dataSource) {
            this.dataSource = dataSource;
            return this;
        }

        public Builder isProvideEditing(boolean isProvideEditing) {
            this.isProvideEditing = isProvideEditing;
            return this;
        }

        /**
         * Takes effect only when the version compares above 3.2.0; older documents ignore it.
         */
        public Builder isCompose(boolean isCompose) {
            this.isCompose = isCompose;
            return this;
        }

        /**
         * The parent coordinates and rotation are read only by parseDDLCompose.
         */
        public Builder parentX(float startX) {
            this.startX = startX;
            return this;
        }

        public Builder parentY(float startY) {
            this.startY = startY;
            return this;
        }

        public Builder rotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        /**
         * Each call makes a new provider from the builder's current values.
         */
        public BarParseProvider build() {
            return new BarParseProvider(this);
        }
    }

}
