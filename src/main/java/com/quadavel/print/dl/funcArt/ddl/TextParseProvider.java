/*
 * Turns one dom4j text element of a label document into an ArtText for drawing. A Builder gathers
 * the element, the version string, the source platform, the data-source kind and, for an element
 * inside a group, the group's start point and rotation; parse() then picks a version-specific
 * reader. Each reader reads size, position and rotation, shifts the box by platform, rotation and
 * horizontal mirroring, and hands the result to decorateText. decorateText fills the shared font,
 * alignment and arc fields, then reads the child value parts differently per data source, calling
 * parseTimesTamp for date and time content.
 */
package com.quadavel.print.dl.funcArt.ddl;

import android.text.TextUtils;

import com.quadavel.print.dl.article.pojo.ArtConst;
import com.quadavel.print.dl.article.pojo.ArtText;
import com.quadavel.print.dl.util.StringParseUtil;
import com.quadavel.universal.util.CollectionUtil;
import com.quadavel.universal.util.L;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.dom4j.Element;

/**
 * Holds one parse request; every call to parse() builds and returns a new ArtText from the same
 * valueElement.
 */
public class TextParseProvider implements IParseProvider {

    /**
     * Document version; parse() compares its encoded form with 3.2.0, and decorateText compares it
     * with 3.2.8 to shift date format indices.
     */
    private String version;
    /**
     * Source platform, compared with "ios", "pc" and "android". In parseDDL320 and parseDDL321 any
     * other non-empty value gets no position shift, and letter spacing is kept only for "android".
     */
    private String platform;
    private boolean isProvideEditing;
    private final int dataSource;// 1 - Excel数据源，2 - 步进数据源，3 - 日期和时间数据源，4-系统时间，其余默认为普通文本
    /**
     * The text element whose attributes and first child are read; when it is null every reader
     * returns an empty ArtText.
     */
    private final Element valueElement;
    /**
     * When true, versions above 3.2.0 are read by parseDDLCompose, which places the box from
     * startX, startY and rotation instead of the element's l, t and rotate attributes.
     */
    private boolean isCompose = false;
    //当前若是组合元素,所解析的元素距标签纸顶部的x跟Y轴数值
    private float startX = 0f;
    private float startY = 0f;
    /**
     * Rotation in degrees from the builder; only parseDDLCompose reads it, and only 0, 90, 180 and
     * 270 change the position there.
     */
    private int rotation = 0;


    /**
     * Collects the constructor inputs; each setter stores one value and returns the builder, so
     * calls chain before build(). Unset values keep Java defaults: null strings, dataSource 0
     * (plain text), and a zero start point and rotation.
     */
    public static class Builder {
        private String version;
        private String platform;
        public boolean isProvideEditing;
        private int dataSource;
        private Element element;
        private boolean isCompose = false;
        private float startX = 0f;
        private float startY = 0f;
        private int rotation = 0;

        /**
         * The element is the only input required at construction; a null element is accepted here
         * and only detected later by each reader.
         */
        public Builder(Element element) {
            this.element = element;
        }

        public Builder version(String version) {
            this.version = version;
            return this;
        }

        public Builder platform(String platform) {
            this.platform = platform;
            return this;
        }

        public Builder dataSource(int dataSource) {
            this.dataSource = dataSource;
            return this;
        }

        public Builder isProvideEditing(boolean isProvideEditing) {
            this.isProvideEditing = isProvideEditing;
            return this;
        }

        public Builder isCompose(boolean isCompose) {
            this.isCompose = isCompose;
            return this;
        }

        /**
         * parentX and parentY become startX and startY, the point that parseDDLCompose shifts for
         * rotation and mirroring.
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


        public TextParseProvider build() {
            return new TextParseProvider(this);
        }
    }

    /**
     * Copies every builder field once, so setter calls made on the builder afterwards do not reach
     * this instance.
     */
    public TextParseProvider(Builder builder) {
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
    public ArtText parse() {
        // Versions below 3.2.0 go to parseDDL310, exactly 3.2.0 to parseDDL320, and anything above
        // to the compose reader or parseDDL321 depending on isCompose.
        if (StringParseUtil.getVersionNum(version)<StringParseUtil.getVersionNum("3.2.0")){
            //3.1.0 - 版本号转码，方便比较
            return parseDDL310();
        }else if(StringParseUtil.getVersionNum(version)==StringParseUtil.getVersionNum("3.2.0")){
            return parseDDL320();
        } else {
            return isCompose ? parseDDLCompose() : parseDDL321();
        }
    }

    /**
     * Reads a pre-3.2.0 element: missing size or position attributes fall back to 0, and the
     * rotation shift below applies on every platform. fontsize, linespacing and fontletterspacing
     * must be present and numeric, since Float.parseFloat throws on null or malformed text.
     */
    private ArtText parseDDL310() {
        ArtText artText = new ArtText();
        if (valueElement == null) {
            L.d("TextParseProvider===valueElement is null");
            return artText;
        }
        if (TextUtils.isEmpty(platform)) {
            L.d("TextParseProvider===platform is null");
            return artText;
        }
        if (TextUtils.isEmpty(version)) {
            L.d("TextParseProvider===version is null");
            return artText;
        }
        // 获取基本属性
        float textWidth = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "w"), 0.0f);
        float textHeight = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "h"), 0.0f);
        // These locals shadow the startX and startY fields, which only the compose path reads.
        float startX = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "l"), 0.0f);
        float startY = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "t"), 0.0f);
        String rotate = DOMUtils.getAttribute(valueElement, "rotate");
        // A value with a decimal point is truncated, so "90.0" gives 90 and "89.5" gives 89, which
        // matches no case below and leaves the position unchanged; non-numeric text throws
        // NumberFormatException.
        int rotateDegree = 0;
        if (rotate == null) {
            rotateDegree = 0;
        } else {
            if (rotate.contains(".")) {
                rotateDegree = (int) Float.parseFloat(rotate);
            } else {
                rotateDegree = Integer.parseInt(rotate);
            }
        }
        // Shifts the stored point for rotated boxes. With w 40, h 10, l 100, t 50: 180 gives (60,
        // 40), 90 gives (75, 65) and 270 gives (85, 25); any other angle keeps (100, 50).
        switch (rotateDegree) {
            case 180:
                startX -= textWidth;
                startY -= textHeight;
                break;
            case 90:
                startX = startX - textHeight / 2f - textWidth / 2f;
                startY = startY + textWidth / 2f - textHeight / 2f;
                break;
            case 270:
                startX = startX - textWidth / 2f + textHeight / 2f;
                startY = startY - textWidth / 2f - textHeight / 2f;
                break;
            default:
                break;
        }
        float fontSize = Float.parseFloat(DOMUtils.getAttribute(valueElement, "fontsize"));
        float spacing = Float.parseFloat(DOMUtils.getAttribute(valueElement, "linespacing"));
        float letterSpacing = Float.parseFloat(DOMUtils.getAttribute(valueElement, "fontletterspacing"));
        // Letter spacing from the file is passed on only when the platform is "android"; every
        // other platform gets 0.
        return decorateText(artText, fontSize, textWidth, textHeight, startX, startY, rotateDegree, platform.equals("android") ? letterSpacing : 0, spacing);
    }

    /**
     * Reads a 3.2.0 element: w, h and l are required because Float.parseFloat throws on a missing
     * value, while a missing t is read as 0.
     */
    private ArtText parseDDL320() {
        ArtText artText = new ArtText();
        if (valueElement == null) {
            L.d("TextParseProvider===valueElement is null");
            return artText;
        }
        if (TextUtils.isEmpty(platform)) {
            L.d("TextParseProvider===platform is null");
            return artText;
        }
        if (TextUtils.isEmpty(version)) {
            L.d("TextParseProvider===version is null");
            return artText;
        }
        // 获取基本属性
        float textWidth = Float.parseFloat(DOMUtils.getAttribute(valueElement, "w"));
        float textHeight = Float.parseFloat(DOMUtils.getAttribute(valueElement, "h"));
        float startX = Float.parseFloat(DOMUtils.getAttribute(valueElement, "l"));
        String strY = DOMUtils.getAttribute(valueElement, "t");
        if (strY == null) {
            strY = "0";
        }
        float startY = Float.parseFloat(strY);
        int rotateDegree = 0;
        String rotate = DOMUtils.getAttribute(valueElement, "rotate");
        if (rotate == null) {
            rotateDegree = 0;
        } else {
            if (rotate.contains(".")) {
                rotateDegree = (int) Float.parseFloat(rotate);
            } else {
                rotateDegree = Integer.parseInt(rotate);
            }
        }
        // iOS boxes at 90 or 270 degrees swap width and height and move the corner so the centre
        // stays fixed: w 40, h 10 at (100, 50) becomes w 10, h 40 at (115, 35), both centred on
        // (120, 55).
        if (platform.equals("ios")) {
            if(rotateDegree== 90 || rotateDegree ==270){
                float x = startX;
                float y = startY;
                float width = textWidth;
                float height = textHeight;
                startX = x + width / 2f - height / 2f;
                startY = y + height / 2f - width / 2f;
                textWidth = height;
                textHeight = width;
            }
        } else if (platform.equals("pc")) {
            // PC boxes get the same rotation shift as parseDDL310; Android and other platforms
            // keep the file's values unchanged.
            switch (rotateDegree) {
                case 180:
                    startX -= textWidth;
                    startY -= textHeight;
                    break;
                case 90:
                    startX = startX - textHeight / 2f - textWidth / 2f;
                    startY = startY + textWidth / 2f - textHeight / 2f;
                    break;
                case 270:
                    startX = startX - textWidth / 2f + textHeight / 2f;
                    startY = startY - textWidth / 2f - textHeight / 2f;
                    break;
                default:
                    break;
            }
        }
        float fontSize = Float.parseFloat(DOMUtils.getAttribute(valueElement, "fontsize"));
        float spacing = Float.parseFloat(DOMUtils.getAttribute(valueElement, "linespacing"));
        float letterSpacing = Float.parseFloat(DOMUtils.getAttribute(valueElement, "fontletterspacing"));
        return decorateText(artText, fontSize, textWidth, textHeight, startX, startY, rotateDegree, platform.equals("android") ? letterSpacing : 0, spacing);
    }

    /**
     * 解析普通元素，DDL在3.2.0版本号之后的使用这个方法
     */
    private ArtText parseDDL321() {
        // Unlike the older readers, size, position and rotation all go through StringParseUtil
        // with 0 as the default, and the element's id and colorflag are stored on the ArtText
        // before any shifting.
        ArtText artText = new ArtText();
        if (valueElement == null) {
            L.d("TextParseProvider===valueElement is null");
            return artText;
        }
        if (TextUtils.isEmpty(platform)) {
            L.d("TextParseProvider===platform is null");
            return artText;
        }
        if (TextUtils.isEmpty(version)) {
            L.d("TextParseProvider===version is null");
            return artText;
        }
        float textWidth = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "w"), 0f);
        float textHeight = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "h"), 0f);
        float textX = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "l"), 0f);
        float textY = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "t"), 0f);
        int colorFlag = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "colorflag"), 0);
        artText.resourceId = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "id"), 0);
        artText.colorFlag = colorFlag;
        String rotate = DOMUtils.getAttribute(valueElement, "rotate");
        int rotateDegree = 0;
        if (rotate == null) {
            rotateDegree = 0;
        } else {
            if (rotate.contains(".")) {
                rotateDegree = (int) StringParseUtil.readFloat(rotate, 0);
            } else {
                rotateDegree = StringParseUtil.readInt(rotate, 0);
            }
        }
        // Only the exact string "true" counts as mirrored; null, "TRUE" or any other text takes
        // the unmirrored table.
        String mirror = DOMUtils.getAttribute(valueElement, "hormirror");
        //书写左右不同
        if (platform.equals("ios")) {
            // Same iOS swap as parseDDL320: width and height trade places while the box centre
            // stays where it was.
            if(rotateDegree== 90 || rotateDegree ==270){
                float x = textX;
                float y = textY;
                textX = x + textWidth / 2f - textHeight / 2f;
                textY = y + textHeight / 2f - textWidth / 2f;
                float width = textWidth;
                textWidth = textHeight;
                textHeight = width;
            }
        } else if (platform.equals("pc")) {
           // Mirrored PC boxes use their own shifts. With w 40, h 10, l 100, t 50: 0 gives x 60,
           // 90 gives (85, 65), 180 gives y 40 and 270 gives (75, 25).
           if (mirror != null && mirror.equals("true")) {//水平镜像
               switch (rotateDegree) {
                   case 0://镜像时需要后退一个文本框的宽度的地方
                       textX -=  textWidth;
                       break;
                   case 90:
                       textX = textX + textHeight / 2f - textWidth / 2f;
                       textY = textY + textWidth / 2f - textHeight / 2f;
                       break;
                   case 180:
                       textY -= textHeight;
                       break;
                   case 270: //镜像时需要x轴，y轴都变化的地方
                       textX = textX - textWidth / 2f - textHeight / 2f;
                       textY = textY - textWidth / 2f - textHeight / 2f;
                       break;
                   default:
                       break;
               }
            } else {//水平镜像为false或者为空（PC端发来的数据）
                // Unmirrored PC boxes at 0 degrees keep their point; the other angles match the
                // parseDDL310 table.
                switch (rotateDegree) {
                    case 90:
                        textX = textX - textHeight / 2f - textWidth / 2f;
                        textY = textY + textWidth / 2f - textHeight / 2f;
                        break;
                    case 180:
                        textX -= textWidth;
                        textY -= textHeight;
                        break;
                    case 270:
                        textX = textX - textWidth / 2f + textHeight / 2f;
                        textY = textY - textWidth / 2f - textHeight / 2f;
                        break;
                    default:
                        break;
                }
            }
        }
        // These three attributes are still required here, since Float.parseFloat throws on a
        // missing or malformed value.
        float fontSize = Float.parseFloat(DOMUtils.getAttribute(valueElement, "fontsize"));
        float spacing = Float.parseFloat(DOMUtils.getAttribute(valueElement, "linespacing"));
        float letterSpacing = Float.parseFloat(DOMUtils.getAttribute(valueElement, "fontletterspacing"));
        return decorateText(artText, fontSize, textWidth, textHeight, textX, textY, rotateDegree, platform.equals("android") ? letterSpacing : 0, spacing);
    }

    /**
     * Reads an element nested in a group. The builder's start point and rotation replace the
     * element's l, t and rotate, no version emptiness check is made, and the shifts apply for any
     * platform; the platform only decides letter spacing and the arc anchor.
     */
    private ArtText parseDDLCompose() {
        ArtText artText = new ArtText();
        if (valueElement == null) {
            L.d("TextParseProvider===valueElement is null");
            return artText;
        }
        if (TextUtils.isEmpty(platform)) {
            L.d("TextParseProvider===platform is null");
            return artText;
        }
        //当前元素相较于整个组合元素的偏移量（左上角坐标点）
        float textWidth = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "w"), 0f);
        float textHeight = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "h"), 0f);
        // The position starts at the builder's startX and startY, and the switch below adjusts it
        // for mirroring and rotation.
        float textX = startX,textY =startY;
        //先考虑解析前文本框的状态，即是否设置了镜像
        String mirror = DOMUtils.getAttribute(valueElement, "hormirror");//获取是否设置镜像的选项
        // Mirrored shifts use the same formulas as parseDDL321's mirrored PC table, but start from
        // the builder's point and angle; with startX 100, startY 50, w 40, h 10 and rotation 0,
        // textX becomes 60.
        if(mirror !=null && mirror.equals("true")) {
            switch (rotation){
                case 0:
                    textX = startX - textWidth;
                    break;
                case 90: //镜像时需要x轴，y轴都变化的地方
                    textX = startX + textHeight / 2f - textWidth / 2f;
                    textY = startY + textWidth / 2f - textHeight / 2f;
                    break;
                case 180:
                    textY = startY - textHeight;
                    break;
                case 270: //镜像时需要x轴，y轴都变化的地方
                    textX = startX - textWidth / 2f - textHeight / 2f;
                    textY = startY - textWidth / 2f - textHeight / 2f;
                    break;
                default:
                    break;
            }
        }else {
            // Unmirrored shifts match parseDDL310's table; rotation 0 or any angle outside the
            // three cases keeps the builder's point as is.
            switch (this.rotation){
                case 90:
                    textX = startX - textHeight / 2f - textWidth / 2f;
                    textY = startY + textWidth / 2f - textHeight / 2f;
                    break;
                case 180:
                    textX = startX - textWidth;
                    textY = startY - textHeight;
                    break;
                case 270:
                    textX = startX - textWidth / 2f + textHeight / 2f;
                    textY = startY - textWidth / 2f - textHeight / 2f;
                    break;
                default:
                    break;
            }
        }

        float fontSize = Float.parseFloat(DOMUtils.getAttribute(valueElement, "fontsize"));
        float spacing = Float.parseFloat(DOMUtils.getAttribute(valueElement, "linespacing"));
        float letterSpacing = Float.parseFloat(DOMUtils.getAttribute(valueElement, "fontletterspacing"));
        // The builder's rotation, not a rotate attribute, is stored as the ArtText's rotateDegree.
        return decorateText(artText, fontSize, textWidth, textHeight, textX, textY, rotation, platform.equals("android") ? letterSpacing : 0, spacing);
    }

    /**
     * Fills the fields common to every reader and then the content fields, returning the same
     * ArtText it was given. Position, size and rotation arrive already adjusted by the caller;
     * everything else is read again from valueElement.
     */
    private ArtText decorateText(ArtText artText, float fontSize, float textWidth, float textHeight, float startX, float startY, int rotateDegree, float letterSpacing, float spacing) {
        // Negative line spacing is clamped to 0, so -2 becomes 0 while 1.5 stays 1.5.
        spacing = spacing < 0 ? 0 : spacing;
        artText.textSize = fontSize;
        artText.width = textWidth;
        artText.height = textHeight;
        artText.startX = startX;
        artText.startY = startY;
        artText.rotateDegree = rotateDegree;
        artText.letterSpacing = letterSpacing;
        artText.lineSpacing = spacing;
        // Only the exact string "true" locks the element; null or any other text leaves it
        // unlocked. An empty fontfamily falls back to "AppFont".
        String strLock = DOMUtils.getAttribute(valueElement, "lock");
        artText.isLocked = strLock != null && strLock.equals("true");
        artText.fontTypeface = DOMUtils.getAttribute(valueElement, "fontfamily");
        if(TextUtils.isEmpty(artText.fontTypeface)){
            artText.fontTypeface = "AppFont";
        }
        // Stretch is a percentage turned into a factor clamped to 0.3..5: missing gives 100 and so
        // 1.0, 20 gives 0.2 and is raised to 0.3, and 600 gives 6 and is cut to 5.
        artText.fitAutoScaleX = Math.min(Math.max(StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "stretch"), 100) / 100f, 0.3f), 5f);

        boolean bold = parseBoolean(DOMUtils.getAttribute(valueElement, "fontbold"));
        boolean italic = parseBoolean(DOMUtils.getAttribute(valueElement, "fontitalic"));
        boolean strikeout = parseBoolean(DOMUtils.getAttribute(valueElement, "fontstrikeout"));
        boolean underline = parseBoolean(DOMUtils.getAttribute(valueElement, "fontunderline"));
        boolean blackground = parseBoolean(DOMUtils.getAttribute(valueElement, "blackground"));
        // The style starts at 0 and each flag sets one bit: underline 1, strikeout 2, bold 4,
        // italic 8, blackground 16, so bold with underline gives 5.
        artText.fontStyle = 0;

        if (bold) {
            artText.fontStyle |= 1 << 2;
        }
        if (italic) {
            artText.fontStyle |= 1 << 3;
        }
        if (strikeout) {
            artText.fontStyle |= 1 << 1;
        }
        if (underline) {
            artText.fontStyle |= 1 << 0;
        }
        if (blackground) {
            artText.fontStyle |= 1 << 4;
        }
        int alignment = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "alignment"), 0);
        int arrange = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "arrange"), 0);
        float arcCenterX = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "centertopx"), 0f);
        float arcCenterY = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "centertopy"), 0f);
        float arcPercent = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "arcpercent"), 0f);
        // Arrange 0 and 1 both give artStyle 0 and 2 gives 2; any other value leaves artStyle as
        // the new ArtText had it, and anchor below reads that value.
        if (arrange == 0) {
            artText.artStyle = 0;
        } else if (arrange == 1) {
            artText.artStyle = 0;
        } else if (arrange == 2) {
            artText.artStyle = 2;
        }

        artText.arcPercent = arcPercent;
        // The anchor is -1 when platform is "android".
        if ("android".equals(platform)) { //此时说明是Android平台解析的的文本，我们无需改变坐标原点
            artText.arcAnchorX = -1;
            artText.arcAnchorY = -1;
        } else {
            artText.arcAnchorX = arcCenterX;
            artText.arcAnchorY = arcCenterY;
        }
        // Alignment 0 to 4 maps to alignStyle 1 to 5, so 2 gives 3; a missing, negative or larger
        // value gives 1.
        if(alignment == 0){
            artText.alignStyle = 1;
        }else if(alignment == 1){
            artText.alignStyle = 2;
        }else if(alignment ==2){
            artText.alignStyle = 3;
        }else if(alignment == 3){
            artText.alignStyle = 4;
        }else if(alignment == 4){
            artText.alignStyle = 5;
        }else {
            artText.alignStyle = 1;
        }

        // anchor depends only on the artStyle just chosen: 32 for style 2, otherwise 64.
        artText.anchor = artText.artStyle == 2 ? 32 : 64;
        artText.showCustomDate = parseBoolean(DOMUtils.getAttribute(valueElement, "showcustomdate"));
        artText.showCustomTime = parseBoolean(DOMUtils.getAttribute(valueElement, "showcustomtime"));
        // Missing custom formats default to entry 1 of the time and date format lists in ArtConst.
        artText.customTime = StringParseUtil.readString(DOMUtils.getAttribute(valueElement, "customtime"), ArtConst.timeFormatList[1]);
        artText.customDate = StringParseUtil.readString(DOMUtils.getAttribute(valueElement,"customdate"),ArtConst.dateFormatList[1]);
        artText.memory = parseBoolean(DOMUtils.getAttribute(valueElement, "memory"));

        // The first child element holds the value parts, so the element must have at least one
        // child; every branch below reads its children.
        Element txtValue = (Element) DOMUtils.getChildElements(valueElement).get(0);
        // Date-and-time source: content becomes type 4 and the offsets and format indices are read
        // before parseTimesTamp, which depends on them.
        if (dataSource == 3) {
            artText.type = 4;
            artText.textBox = new ArrayList<>();
            // textBox always holds three entries, with the joined value attributes of all parts in
            // the middle and empty strings around it.
            artText.textBox.add("");
            StringBuilder mDateTime = new StringBuilder();
            for (Element element : txtValue.elements()) {
                mDateTime.append(DOMUtils.getAttribute(element,"value"));
            }
            artText.textBox.add(mDateTime.toString());
            artText.textBox.add("");
            // The six offsets are required integers; Integer.parseInt throws NumberFormatException
            // on a missing or non-numeric attribute.
            artText.dateYearOffset = Integer.parseInt(DOMUtils.getAttribute(valueElement, "year"));
            artText.dateMonthOffset = Integer.parseInt(DOMUtils.getAttribute(valueElement, "month"));
            artText.dateDayOffset = Integer.parseInt(DOMUtils.getAttribute(valueElement, "day"));
            artText.timeHourOffset= Integer.parseInt(DOMUtils.getAttribute(valueElement, "hour"));
            artText.timeMinutesOffset = Integer.parseInt(DOMUtils.getAttribute(valueElement, "minute"));
            artText.timeSecondOffset = Integer.parseInt(DOMUtils.getAttribute(valueElement, "second"));
            artText.timeEnum = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "timeSystem"), 1);
            // A carrySystem of 0, or none at all, gives radix 1; any other number gives 16.
            artText.radix = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "carrySystem"), 0) == 0 ? 1 : 16;
            // PC stores dateformat one lower: a PC value 2 becomes index 3 and a missing one
            // becomes 1, while timeformat defaults to 0; other platforms default both indices to
            // 1.
            if ("pc".equals(platform)) {
                artText.dateFormatIndex = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "dateformat"), 0) + 1;
                artText.timeFormatIndex = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "timeformat"), 0);
            } else {
                artText.dateFormatIndex = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "dateformat"), 1);
                artText.timeFormatIndex = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "timeformat"), 1);
            }
            // From version 3.2.8 on, date indices above 12 move up by two, so 13 becomes 15 while
            // 12 stays 12.
            if(StringParseUtil.getVersionNum(version)>=StringParseUtil.getVersionNum("3.2.8")){
                if(artText.dateFormatIndex > 12){
                    artText.dateFormatIndex += 2;
                }
            }
            // Stamps are computed only when timeSystem is 0; the default of 1 skips parseTimesTamp
            // and leaves the stamps as the ArtText had them.
            if (artText.timeEnum == 0) {
                parseTimesTamp(artText,mDateTime.toString());
            }
            // With more than one part the second supplies the key-input properties, otherwise the
            // only part does.
            if (!txtValue.elements().isEmpty()) {
                Element propElement;
                if(txtValue.elements().size()>1){
                    propElement = txtValue.elements().get(1);
                }else {
                    propElement = txtValue.elements().get(0);
                }
                String keyInputIndex = DOMUtils.getAttribute(propElement, "keyinput");
                String keyInputPrompt = DOMUtils.getAttribute(propElement, "promptname");
                // sortIndex defaults to -1; keyInput and promptName are set only when keyinput is
                // non-empty, and a non-numeric keyinput gives 0.
                artText.sortIndex= StringParseUtil.readInt(DOMUtils.getAttribute(propElement,"sortindex"), -1);
                if (!TextUtils.isEmpty(keyInputIndex)) {
                    artText.keyInput = StringParseUtil.readInt(keyInputIndex, 0);
                    artText.promptName = keyInputPrompt;
                }
            }
        } else {
            // currentdata is 1-based in the file and stored 0-based, never below 0: missing gives
            // 0, 3 gives 2, and 0 or negative gives 0.
            int index = Math.max(StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "currentdata"), 1) - 1, 0);
            artText.excelColumnIndex = index;
            // System-time source: dateFormatIndex 0 sends parseTimesTamp into its time-only branch
            // whenever timeFormatIndex is below the list length. No textBox is built here, so the
            // fill further down gives three empty entries.
            if (dataSource == 4) {
                StringBuilder mDateTime = new StringBuilder();
                for (Element element : txtValue.elements()) {
                    mDateTime.append(DOMUtils.getAttribute(element, "value"));
                }
                artText.type = 4;
                artText.dateFormatIndex = 0;
                if("pc".equals(platform)){
                    // PC shifts timeformat up by one, so a missing PC value becomes 1, the same as
                    // the default for other platforms.
                    artText.timeFormatIndex = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "timeformat"), 0) +1;
                }else {
                    artText.timeFormatIndex = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "timeformat"), 1);
                }
                artText.dateYearOffset = Integer.parseInt(DOMUtils.getAttribute(valueElement, "year"));
                artText.dateMonthOffset = Integer.parseInt(DOMUtils.getAttribute(valueElement, "month"));
                artText.dateDayOffset = Integer.parseInt(DOMUtils.getAttribute(valueElement, "day"));
                artText.timeHourOffset= Integer.parseInt(DOMUtils.getAttribute(valueElement, "hour"));
                artText.timeMinutesOffset = Integer.parseInt(DOMUtils.getAttribute(valueElement, "minute"));
                artText.timeSecondOffset = Integer.parseInt(DOMUtils.getAttribute(valueElement, "second"));
                artText.timeEnum = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "timeSystem"), 1);
                artText.radix = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "carrySystem"), 0) == 0 ? 1 : 16;
                if (artText.timeEnum == 0) {
                    parseTimesTamp(artText,mDateTime.toString());
                }
            } else if (dataSource == 2) {
                artText.type = 2;
                // Step source: one part is the whole step value; two parts are prefix and value;
                // three are prefix, value and suffix. Any other count leaves all three fields as
                // the ArtText had them.
                if (txtValue.elements() != null) {
                    //设置 步进字符前一部分
                    if(txtValue.elements().size() == 1){
                        StringBuffer buffer = new StringBuffer();
                        artText.stepPrefix = "";
                        for(Element element : txtValue.elements()){
                            buffer.append(DOMUtils.getAttribute(element,"value"));
                        }
                        artText.stepValue = buffer.toString();
                        artText.stepSuffix = "";
                    }else if(txtValue.elements().size() == 2){
                        artText.stepPrefix = DOMUtils.getAttribute(txtValue.elements().get(0),"value");
                        artText.stepValue = DOMUtils.getAttribute(txtValue.elements().get(1),"value");
                        artText.stepSuffix = "";
                    }else if(txtValue.elements().size()==3){
                        artText.stepPrefix = DOMUtils.getAttribute(txtValue.elements().get(0),"value");
                        artText.stepValue = DOMUtils.getAttribute(txtValue.elements().get(1),"value");
                        artText.stepSuffix = DOMUtils.getAttribute(txtValue.elements().get(2),"value");
                    }
                }


                if ("pc".equals(platform)) {
                    artText.dateFormatIndex = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "dateformat"), 0) + 1;
                    artText.timeFormatIndex = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "timeformat"), 0);
                } else {
                    artText.dateFormatIndex = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "dateformat"), 1);
                    artText.timeFormatIndex = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "timeformat"), 1);
                }
            } else if (dataSource == 1) {
                // Excel source: excelColumnIndex was already set above and is set again here with
                // the same index.
                artText.type = 3;
                artText.excelColumnIndex = index;
                StringBuilder textBox = new StringBuilder();
                artText.textBox = new ArrayList<>();
                artText.textBox.add("");
                for (Element element : txtValue.elements()) {
                    textBox.append(DOMUtils.getAttribute(element,"value"));
                }
                artText.textBox.add(textBox.toString());
                artText.textBox.add("");
                if(!CollectionUtil.isNullOrEmpty(txtValue.elements())){
                    // With exactly three parts the middle one carries the column name and header
                    // flag; otherwise the flag comes from the last part and the column name is
                    // left unchanged. A missing flag means false, and Boolean.parseBoolean accepts
                    // "true" in any letter case.
                    if(txtValue.elements().size()==3){
                        String excelColumnName = DOMUtils.getAttribute(txtValue.elements().get(1),"field");
                        if(!TextUtils.isEmpty(excelColumnName)){
                            artText.excelColumnName = excelColumnName;
                        }
                        if (TextUtils.isEmpty(DOMUtils.getAttribute(txtValue.elements().get(1), "showExcelHead"))) {
                            artText.excelShowTableHeader = false;
                        } else {
                            artText.excelShowTableHeader = Boolean.parseBoolean(DOMUtils.getAttribute(txtValue.elements().get(1), "showExcelHead"));
                        }
                    }else {
                        if (TextUtils.isEmpty(DOMUtils.getAttribute(txtValue.elements().get(txtValue.elements().size() - 1), "showExcelHead"))) {
                            artText.excelShowTableHeader = false;
                        } else {
                            artText.excelShowTableHeader = Boolean.parseBoolean(DOMUtils.getAttribute(txtValue.elements().get(txtValue.elements().size() - 1), "showExcelHead"));
                        }
                    }
                }


                if ("pc".equals(platform)) {
                    artText.dateFormatIndex = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "dateformat"), 0) + 1;
                    artText.timeFormatIndex = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "timeformat"), 0);
                } else {
                    artText.dateFormatIndex = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "dateformat"), 1);
                    artText.timeFormatIndex = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "timeformat"), 1);
                }
            } else {
                // Plain text and any unlisted dataSource value become type 1, with textBox built
                // the same way as for the other sources.
                artText.type = 1;
                StringBuffer textBox = new StringBuffer();
                artText.textBox = new ArrayList<>();
                artText.textBox.add("");
                for (Element element : txtValue.elements()) {
                    textBox.append(DOMUtils.getAttribute(element,"value"));
                }
                artText.textBox.add(textBox.toString());
                artText.textBox.add("");

                if ("pc".equals(platform)) {
                    artText.dateFormatIndex = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "dateformat"), 0) + 1;
                    artText.timeFormatIndex = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "timeformat"), 0);
                } else {
                    artText.dateFormatIndex = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "dateformat"), 1);
                    artText.timeFormatIndex = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "timeformat"), 1);
                }
            }
            // Same key-input rule as the date branch, applied after any data-source branch here:
            // second part if there are several, else the first.
            if(txtValue.elements().size() >=1){
                Element propElement;
                if(txtValue.elements().size()>1){
                    propElement = txtValue.elements().get(1);
                }else {
                    propElement = txtValue.elements().get(0);
                }
                String keyInputIndex = DOMUtils.getAttribute(propElement, "keyinput");
                String keyInputPrompt = DOMUtils.getAttribute(propElement, "promptname");
                artText.sortIndex= StringParseUtil.readInt(DOMUtils.getAttribute(propElement,"sortindex"), -1);
                if (!TextUtils.isEmpty(keyInputIndex)) {
                    artText.keyInput = StringParseUtil.readInt(keyInputIndex, 0);
                    artText.promptName = keyInputPrompt;
                }
            }
            // Sources that built no textBox, such as step and system time, still end with three
            // empty entries, so readers of textBox get a list of three.
            if (artText.textBox == null) {
                artText.textBox = new ArrayList<>();
                artText.textBox.add("");
                artText.textBox.add("");
                artText.textBox.add("");
            }
            // The interval is stored as its absolute value: -3 becomes 3 and a missing one gives
            // 1; addorsub defaults to 0.
            artText.stepOffset= StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "interval"), 1);
            artText.stepOffset = Math.abs(artText.stepOffset);
            artText.stepVarType = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "addorsub"), 0);
        }
        // Boolean.parseBoolean returns false for null, so a missing isVIP means false; this runs
        // for every data source.
        artText.isVIP = Boolean.parseBoolean(DOMUtils.getAttribute(valueElement,"isVIP"));
        return artText;
    }

    /**
     * 字符串解析boolean
     */
    private boolean parseBoolean(String boolStr) {
        // Null or empty means false, and only the exact text "false" is false otherwise, so
        // "False", "0" or "no" all give true.
        if(TextUtils.isEmpty(boolStr)){
            return false;
        }
        return !boolStr.equals("false");
    }

    /**
     * 若时日期时间型文本框 解析日期和时间
     */
    private void parseTimesTamp(ArtText artText,String mDateTime) {
        // Turns the joined value text into dateStamp and timeStamp, each with its offsets
        // subtracted. The patterns come from dateFormatIndex and timeFormatIndex, so both must be
        // set before the call. DateFormat.parse(String) needs a match only at the start and
        // ignores trailing text, so a date pattern can read text that also holds a time.
        SimpleDateFormat dateFormat = new SimpleDateFormat();
        if(artText.dateFormatIndex > 0 && artText.dateFormatIndex < ArtConst.dateFormatList.length){
            //最后两种日期格式按第一种格式解析
            int dateIndex = artText.dateFormatIndex;
            if(artText.dateFormatIndex == ArtConst.dateFormatList.length - 1
                    || artText.dateFormatIndex == ArtConst.dateFormatList.length - 2){
                dateIndex = 0;
            }
            Calendar dateNow = Calendar.getInstance();
            dateFormat.applyPattern(ArtConst.dateFormatList[dateIndex]);
            // Text that fails to parse falls back to the current time, and the offsets are still
            // subtracted from that.
            try {
                artText.dateStamp = dateFormat.parse(mDateTime).getTime();
            } catch (ParseException e) {
                artText.dateStamp = dateNow.getTimeInMillis();
            }
            dateNow.setTimeInMillis(artText.dateStamp);
            // Offsets are subtracted, not added; a day offset of 2 moves the stamp back 48 hours
            // through Calendar.HOUR, while year and month use their own fields.
            dateNow.add(Calendar.YEAR,-artText.dateYearOffset);
            dateNow.add(Calendar.MONTH,-artText.dateMonthOffset);
            dateNow.add(Calendar.HOUR,-artText.dateDayOffset*24);
            artText.dateStamp = dateNow.getTimeInMillis();
            // The time part is computed only for an index from 1 to the list length minus one;
            // otherwise timeStamp is left as it was.
            if(artText.timeFormatIndex > 0 && artText.timeFormatIndex < ArtConst.timeFormatList.length){
                // The date and time patterns are joined with no separator, so the text must match
                // them back to back.
                dateFormat.applyPattern(ArtConst.dateFormatList[dateIndex] + ArtConst.timeFormatList[artText.timeFormatIndex]);
                Calendar timestampNow = Calendar.getInstance();
                try {
                    artText.timeStamp = dateFormat.parse(mDateTime).getTime();
                } catch (ParseException e) {
                    artText.timeStamp = timestampNow.getTimeInMillis();
                }
                timestampNow.setTimeInMillis(artText.timeStamp);
                timestampNow.add(Calendar.HOUR,-artText.timeHourOffset);
                timestampNow.add(Calendar.MINUTE,-artText.timeMinutesOffset);
                timestampNow.add(Calendar.SECOND,-artText.timeSecondOffset);
                artText.timeStamp = timestampNow.getTimeInMillis();
            }
        }else{
            // A time-only source is parsed with the time pattern alone. This needs a
            // timeFormatIndex below the list length.
            if(artText.dateFormatIndex <= 0 && artText.timeFormatIndex < ArtConst.timeFormatList.length){
                // Without a time format (index -1) no pattern is applied, so the text does not parse
                // and the current time is used.
                if (artText.timeFormatIndex >= 0) dateFormat.applyPattern(ArtConst.timeFormatList[artText.timeFormatIndex]);
                // Time-only path: only the hour, minute and second offsets are subtracted, and
                // dateStamp is left untouched.
                Calendar timestampNow = Calendar.getInstance();
                try {
                    artText.timeStamp = dateFormat.parse(mDateTime).getTime();
                } catch (ParseException e) {
                    artText.timeStamp = timestampNow.getTimeInMillis();
                }
                timestampNow.setTimeInMillis(artText.timeStamp);
                timestampNow.add(Calendar.HOUR,-artText.timeHourOffset);
                timestampNow.add(Calendar.MINUTE,-artText.timeMinutesOffset);
                timestampNow.add(Calendar.SECOND,-artText.timeSecondOffset);
                artText.timeStamp = timestampNow.getTimeInMillis();
            }else{
                // Reached when dateFormatIndex is at or past the list length, or when it is 0 or
                // less but timeFormatIndex is too large; both stamps are then read with the first
                // date pattern and the first time pattern.
                dateFormat.applyPattern(ArtConst.dateFormatList[0]);
                Calendar dateNow = Calendar.getInstance();
                try {
                    artText.dateStamp = dateFormat.parse(mDateTime).getTime();
                } catch (ParseException e) {
                    artText.dateStamp = dateNow.getTimeInMillis();
                }
                dateNow.setTimeInMillis(artText.dateStamp);
                dateNow.add(Calendar.YEAR,-artText.dateYearOffset);
                dateNow.add(Calendar.MONTH,-artText.dateMonthOffset);
                dateNow.add(Calendar.HOUR,-artText.dateDayOffset*24);
                artText.dateStamp = dateNow.getTimeInMillis();

                dateFormat.applyPattern(ArtConst.timeFormatList[0]);
                Calendar timestampNow = Calendar.getInstance();
                try {
                    artText.timeStamp = dateFormat.parse(mDateTime).getTime();
                } catch (ParseException e) {
                    artText.timeStamp = timestampNow.getTimeInMillis();
                }
                timestampNow.setTimeInMillis(artText.timeStamp);
                timestampNow.add(Calendar.HOUR,-artText.timeHourOffset);
                timestampNow.add(Calendar.MINUTE,-artText.timeMinutesOffset);
                timestampNow.add(Calendar.SECOND,-artText.timeSecondOffset);
                artText.timeStamp = timestampNow.getTimeInMillis();
            }

        }
    }

}
