/*
 * Turns one line element of a parsed XML layout into an ArtLine holding its size, start point,
 * rotation, stroke size, dash style and lock flag. A Builder gathers the element, document
 * version, source platform and, for lines inside a composed group, the parent origin, rotation and
 * scale; build() hands them to the provider, and parse() picks one of four readers. The choice
 * depends on how the version compares with 3.2.0 and on the compose flag. Each reader shifts the
 * raw coordinates by rotation and platform. For documents before 3.2.3 the start point is then
 * recomputed by rotating the view bounds with an android Matrix.
 */
package com.quadavel.print.dl.funcArt.ddl;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.text.TextUtils;

import com.quadavel.print.dl.article.pojo.ArtLine;
import com.quadavel.print.dl.article.view.ArtLineView;
import com.quadavel.print.dl.util.StringParseUtil;
import com.quadavel.universal.util.L;

import org.dom4j.Element;

/**
 * All fields are set once in the constructor and only read by the parse methods, and each parse
 * call builds a fresh ArtLine.
 */
public class LineParseProvider implements IParseProvider {

    private final Element valueElement;
    private String version;
    private String platform;
    private boolean isCompose = false;

    /**
     * parentX, parentY and rotation are read only by parseDDLCompose, where they replace the
     * element's own l/t and rotate for the position shift.
     */
    private float parentX = 0.0f;
    private float parentY = 0.0f;
    private int rotation = 0;
    /**
     * Passed only to ArtLineView.getViewBounds in the pre-3.2.3 matrix step; it takes the
     * Builder's default of 1 when scale() is never called.
     */
    private float scale;

    public LineParseProvider(Builder builder) {
        this.version = builder.version;
        this.platform = builder.platform;
        this.valueElement = builder.element;
        this.isCompose = builder.isCompose;
        this.parentX = builder.startX;
        this.parentY = builder.startY;
        this.rotation = builder.rotation;
        this.scale = builder.scale;
    }

    /**
     * Defaults are: not compose, origin (0,0), rotation 0 and scale 1. Version and platform stay
     * null unless set, and a null or empty platform makes every reader return a blank ArtLine.
     */
    public static class Builder {

        private final Element element;
        private String version;
        private String platform;
        private boolean isCompose = false;

        private float startX = 0.0f;
        private float startY = 0.0f;
        private int rotation = 0;
        private float scale = 1.0f;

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

        public Builder isCompose(boolean isCompose) {
            this.isCompose = isCompose;
            return this;
        }

        /**
         * Stored as startX and copied into the provider's parentX, so the setter name and the
         * field name differ.
         */
        public Builder parentX(float parentX) {
            this.startX = parentX;
            return this;
        }

        public Builder parentY(float parentY) {
            this.startY = parentY;
            return this;
        }

        /**
         * parseDDLCompose matches this only against exactly 0, 90, 180 and 270; any other value
         * leaves the parent origin unshifted.
         */
        public Builder rotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public Builder scale(float scale) {
            this.scale = scale;
            return this;
        }


        public LineParseProvider build() {
            return new LineParseProvider(this);
        }
    }

    @Override
    public ArtLine parse() {

        // For example, "3.1.0" goes to parseDDL310 and exactly "3.2.0" to parseDDL320. "3.2.1" or
        // later goes to parseDDLCompose when isCompose is set, otherwise to parseDDL321, so
        // isCompose has no effect for older versions.
        if (StringParseUtil.getVersionNum(version) < StringParseUtil.getVersionNum("3.2.0")) {
            return parseDDL310();
        } else if (StringParseUtil.getVersionNum(version) == StringParseUtil.getVersionNum("3.2.0")) {
            return parseDDL320();
        } else {
            return isCompose ? parseDDLCompose() : parseDDL321();
        }
    }

    private ArtLine parseDDL310() {
        ArtLine artLine = new ArtLine();
        // The early returns give back an ArtLine with its default field values rather than null,
        // so callers always receive an object.
        if (valueElement == null) {
            L.d("LineParseProvider===valueElement is null");
            return artLine;
        }

        if (TextUtils.isEmpty(platform)) {
            L.d("LineParseProvider===platform is null");
            return artLine;
        }

        if (TextUtils.isEmpty(version)) {
            L.d("LineParseProvider===version is null");
            return artLine;
        }

        artLine.platform = platform;
        int degree;
        //width
        float lineWidth = Float.parseFloat(DOMUtils.getAttribute(valueElement, "w"));
        //height
        float lineHeight = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "h"), 0);
        //x
        float lineLeft = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "l"), 0);
        //y
        float lineTop = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "t"), 0);
        //实线 0,虚线1
        artLine.dashStyleIndex = Integer.decode(DOMUtils.getAttribute(valueElement, "linetype")) == 0 ? 0 : 1;

        final String strRotate = DOMUtils.getAttribute(valueElement, "rotate");
        // A value with a dot is parsed as float and truncated, e.g. "90.5" becomes 90; a value
        // without one must be a plain integer for Integer.parseInt.
        int rotate = strRotate == null ? 0 : strRotate.contains(".") ? (int) Float.valueOf(strRotate).floatValue() : Integer.parseInt(strRotate);

        //校对坐标
        //falsePivotX 和 falsePivotY为旋转后的相对的偏移量
        switch (rotate) {
            // Moves the stored corner back to the unrotated top-left. With w=10, h=2, l=50, t=20:
            // the half sizes are 1 and 5, so left becomes 50-1-5=44 and top becomes 20+5-1=24.
            // Angles other than 90, 180 and 270 keep l/t as given.
            case 90:
                float falsePivotXR3 = lineHeight / 2;
                float falsePivotYR3 = lineWidth / 2;
                lineLeft = lineLeft - falsePivotXR3 - falsePivotYR3;
                lineTop = lineTop + falsePivotYR3 - falsePivotXR3;
                break;
            case 180:
                // At 180 the stored point is the opposite corner, so the full width and height are
                // subtracted.
                lineLeft = lineLeft - lineWidth;
                lineTop = lineTop - lineHeight;
                break;
            case 270:
                // With w=10, h=2, l=50, t=20: the half sizes are 5 and 1, so left becomes
                // 50-5+1=46 and top becomes 20-5-1=14.
                float falsePivotXR27 = lineWidth / 2;
                float falsePivotYR27 = lineHeight / 2;
                lineLeft = lineLeft - falsePivotXR27 + falsePivotYR27;
                lineTop = lineTop - falsePivotXR27 - falsePivotYR27;
                break;
            default:
                break;
        }
        //lock 锁定元素
        String lock = DOMUtils.getAttribute(valueElement, "lock");
        // Only the exact lowercase string "true" locks the line; "TRUE", "1" or a missing
        // attribute leave it unlocked.
        boolean lockFlag = lock != null && lock.equals("true");
        //线条大小
        float lineSize = Float.parseFloat(DOMUtils.getAttribute(valueElement, "linewidth"));
        // Caps the stroke at 5 with no lower bound, so a 0 or negative linewidth passes through
        // unchanged.
        lineSize = Math.min(lineSize, 5);
        artLine.lineSize = lineSize;
        //线段 折线角度
        int linedegree = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "linedegree"), 0);

        // Before 3.2.3 the start point comes from rotating the view bounds and the rotate angle
        // becomes the line's degree. From 3.2.3 on, the shifted l/t stand and the degree is
        // linedegree.
        if (StringParseUtil.getVersionNum(version) < StringParseUtil.getVersionNum("3.2.3")) {
            Rect rect = ArtLineView.getViewBounds((int) lineLeft, (int) lineTop, (int) lineWidth,
                    Math.max(lineSize, lineHeight), scale);
            Matrix mMatrix = new Matrix();
            // Pivots on the rect's centre; the >> 1 is integer halving, so an odd height such as
            // 11 gives 5.
            mMatrix.setRotate(rotate, (rect.left + (rect.width() >> 1)),
                    (rect.top + (rect.height() >> 1)));
            //得到变换前的坐标
            float downXY[] = {rect.left, rect.top + (rect.height() >> 1),
                    rect.left, rect.top + (rect.height() >> 1),
                    rect.right, rect.top + (rect.height() >> 1),
                    rect.right, rect.top + (rect.height() >> 1)};
            //用来存放变换后的坐标
            float moveXY[] = new float[8];
            // Only the first point (the rect's left-middle) is read back; the other three entries
            // are mapped but unused.
            mMatrix.mapPoints(moveXY, downXY);
            lineLeft = moveXY[0];
            // Takes the rotated left-middle point back up by half the rect height. For a rect at
            // (0,0), 100 wide and 10 high, rotated 90, the point (0,5) maps to (50,-45), giving
            // left 50 and top -50.
            lineTop = moveXY[1] - (rect.height() >> 1);
            degree = rotate;
        } else {
            // The rotation angle read earlier then affects only the position shift above, not the
            // stored degree.
            degree = linedegree;
        }

        artLine.width = lineWidth;
        artLine.height = lineHeight;
        artLine.rotateDegree = degree;
        artLine.startX = lineLeft;
        artLine.startY = lineTop;
        artLine.isLocked = lockFlag;
        return artLine;
    }

    /**
     * Same flow as parseDDL310, but the width comes from linelength, and the coordinate shift
     * depends on the source platform. Platforms other than "ios" and "pc" keep l/t unshifted.
     */
    private ArtLine parseDDL320() {
        ArtLine artLine = new ArtLine();
        if (valueElement == null) {
            L.d("LineParseProvider===valueElement is null");
            return artLine;
        }

        if (TextUtils.isEmpty(platform)) {
            L.d("LineParseProvider===platform is null");
            return artLine;
        }

        if (TextUtils.isEmpty(version)) {
            L.d("LineParseProvider===version is null");
            return artLine;
        }

        artLine.platform = platform;
        int degree;
        float x = 0, y = 0;
        // Here "h" and "l" have no fallback and throw through Float.parseFloat if missing, while
        // linelength and t fall back to 0.
        float lineWidth = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "linelength"), 0); //width 
        float lineHeight = Float.parseFloat(DOMUtils.getAttribute(valueElement, "h"));  //height

        float lineLeft = Float.parseFloat(DOMUtils.getAttribute(valueElement, "l"));
        float lineTop = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "t"), 0);

        final String strRotate = DOMUtils.getAttribute(valueElement, "rotate");
        int rotate = strRotate == null ? 0 : strRotate.contains(".") ? (int) Float.valueOf(strRotate).floatValue() : Integer.parseInt(strRotate);

        // For ios, a 90 or 270 rotation moves the point by the half sizes and then swaps width and
        // height. With linelength 10, h 2, l 50, t 20 this gives x=54, y=16, width 2 and height
        // 10. The unchanged platform string is compared case-sensitively.
        if (platform.equals("ios")) {
            if (rotate == 90 || rotate == 270) {
                float falsePivotXR3 = lineWidth / 2;
                float falsePivotYR3 = lineHeight / 2;
                x = lineLeft + falsePivotXR3 - falsePivotYR3;
                y = lineTop + falsePivotYR3 - falsePivotXR3;
                lineLeft = x;
                lineTop = y;
                float cWidth = lineHeight;
                lineHeight = lineWidth;
                lineWidth = cWidth;
            }
        } else if (platform.equals("pc")) {
            //校对坐标
            //falsePivotX 和 falsePivotY为旋转后的相对的偏移量
            switch (rotate) {
                // The pc shift is the same per-angle correction as in parseDDL310.
                case 90:
                    float falsePivotXR3 = lineHeight / 2;
                    float falsePivotYR3 = lineWidth / 2;
                    lineLeft = lineLeft - falsePivotXR3 - falsePivotYR3;
                    lineTop = lineTop + falsePivotYR3 - falsePivotXR3;
                    break;
                case 180:
                    lineLeft = lineLeft - lineWidth;
                    lineTop = lineTop - lineHeight;
                    break;
                case 270:
                    float falsePivotXR27 = lineWidth / 2;
                    float falsePivotYR27 = lineHeight / 2;
                    lineLeft = lineLeft - falsePivotXR27 + falsePivotYR27;
                    lineTop = lineTop - falsePivotXR27 - falsePivotYR27;
                    break;
                default:
                    break;
            }
        }
        //lock 锁定元素
        String lock = DOMUtils.getAttribute(valueElement, "lock");
        boolean lockFlag = lock != null && lock.equals("true");
        //线条大小
        float lineSize = Float.parseFloat(DOMUtils.getAttribute(valueElement, "linewidth"));
        lineSize = Math.min(lineSize, 5);
        artLine.lineSize = lineSize;
        //实线 0,虚线1
        artLine.dashStyleIndex = Integer.decode(DOMUtils.getAttribute(valueElement, "linetype")) == 0 ? 0 : 1;
        //线段 折线角度
        int linedegree = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "linedegree"), 0);
        // Width and height are stored before the matrix step, which changes only the start point
        // and degree.
        artLine.width = lineWidth;
        artLine.height = lineHeight;
        if (StringParseUtil.getVersionNum(version) < StringParseUtil.getVersionNum("3.2.3")) {
            Rect rect = ArtLineView.getViewBounds((int) lineLeft, (int) lineTop, (int) lineWidth,
                    Math.max(lineSize, lineHeight), scale);
            Matrix mMatrix = new Matrix();
            mMatrix.setRotate(rotate, (rect.left + (rect.width() >> 1)),
                    (rect.top + (rect.height() >> 1)));
            //得到变换前的坐标
            float downXY[] = {rect.left, rect.top + (rect.height() >> 1),
                    rect.left, rect.top + (rect.height() >> 1),
                    rect.right, rect.top + (rect.height() >> 1),
                    rect.right, rect.top + (rect.height() >> 1)};
            //用来存放变换后的坐标
            float moveXY[] = new float[8];
            mMatrix.mapPoints(moveXY, downXY);
            lineLeft = moveXY[0];
            lineTop = moveXY[1] - (rect.height() >> 1);
            degree = rotate;
        } else {
            degree = linedegree;
        }
        artLine.rotateDegree = degree;
        artLine.startX = lineLeft;
        artLine.startY = lineTop;
        artLine.isLocked = lockFlag;
        return artLine;
    }

    /**
     * Reader for 3.2.1 and later when not composing. It also reads colorflag and id and honours
     * horizontal mirroring for pc. It clamps the dash style to 0..4 instead of collapsing it to
     * solid/dashed.
     */
    private ArtLine parseDDL321() {
        ArtLine artLine = new ArtLine();
        if (valueElement == null) {
            L.d("LineParseProvider===valueElement is null");
            return artLine;
        }

        if (TextUtils.isEmpty(platform)) {
            L.d("LineParseProvider===platform is null");
            return artLine;
        }

        if (TextUtils.isEmpty(version)) {
            L.d("LineParseProvider===version is null");
            return artLine;
        }

        artLine.platform = platform;
        //	<line x="107.35815" y="95.12337" w="76.505676" h="1.4172317" l="0" t="0" rotate="0" colorflag="0" id="0" />
        float lineWidth = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "w"), 0);
        // A non-zero linedegree marks an angled line, whose drawn length comes from linelength
        // rather than the box width w.
        double lineDegree = StringParseUtil.readDouble(DOMUtils.getAttribute(valueElement, "linedegree"), 0);
        if (lineDegree != 0) {
            lineWidth = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "linelength"), 0);
        }
        float lineHeight = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "h"), 0);
        float lineLeft = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "l"), 0);
        float lineTop = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "t"), 0);

        int colorFlag = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "colorflag"), 0);
        // id and colorflag are copied as read, with 0 when absent or unparseable by the helper's
        // fallback.
        artLine.resourceId = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "id"), 0);
        artLine.colorFlag = colorFlag;

        final String strRotate = DOMUtils.getAttribute(valueElement, "rotate");
        // Same dotted/undotted split as the older readers, but routed through StringParseUtil with
        // a fallback of 0 instead of the raw Java parsers.
        int rotate = strRotate == null ? 0 : strRotate.contains(".") ? (int) StringParseUtil.readFloat(strRotate, 0) : StringParseUtil.readInt(strRotate, 0);

        String hormirror = DOMUtils.getAttribute(valueElement, "hormirror");
        float strokeWidth=0;

        // For ios the l/t read above are discarded. The start point comes from
        // linestartx/linestarty, moved up by half the stroke, e.g. linestarty 30 with linewidth 2
        // gives top 29. Only the width/height swap depends on rotation.
        if (this.platform.equals("ios")) {
            if (rotate == 90 || rotate == 270) {
                float cWidth = lineHeight;
                lineHeight = lineWidth;
                lineWidth = cWidth;
            }
            strokeWidth   = Float.parseFloat(DOMUtils.getAttribute(valueElement, "linewidth"));
            lineLeft=StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement,"linestartx"),0);
            lineTop=StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement,"linestarty"),0)-strokeWidth/2;
        }else  if (this.platform.equals("pc")){
            strokeWidth =Float.parseFloat(DOMUtils.getAttribute(valueElement,"linewidth"));
            // Older pc documents keep l/t and only lift the top by half the stroke. Newer ones
            // take length and start point from the line-specific attributes, even when linedegree
            // is 0.
            if (StringParseUtil.getVersionNum(version) < StringParseUtil.getVersionNum("3.2.3")) {
                lineTop=lineTop-strokeWidth/2;
            }else {
                lineWidth=StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement,"linelength"),0);
                lineLeft=StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement,"linestartx"),0);
                lineTop=StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement,"linestarty"),0)-strokeWidth/2;
            }

            // Mirroring changes which corner the start point sits at, so each angle gets its own
            // correction, different from the unmirrored branch below.
            if (hormirror!=null && hormirror.equals("true")) {
                if (rotate == 0) {
                    // At 0 a mirrored line is anchored at its right end, e.g. start 50 with width
                    // 30 moves to 20.
                    lineLeft -= lineWidth;
                } else if (rotate == 90) {
                    float falsePivotXR3 = lineHeight / 2;
                    float falsePivotYR3 = lineWidth / 2;
                    // With w=10, h=2, l=50, t=20: left becomes 50+1-5=46 and top becomes
                    // 20+5-1=24, unlike the unmirrored 44.
                    lineLeft = lineLeft + falsePivotXR3 - falsePivotYR3;
                    lineTop = lineTop + falsePivotYR3 - falsePivotXR3;
                } else if (rotate == 180) {
                    lineTop -= lineHeight;
                } else if (rotate == 270) {
                    float falsePivotXR27 = lineWidth / 2;
                    float falsePivotYR27 = lineHeight / 2;
                    lineLeft = lineLeft - falsePivotXR27 - falsePivotYR27;
                    lineTop = lineTop - falsePivotXR27 - falsePivotYR27;
                }
            } else if (rotate == 90) {
                // The unmirrored corrections repeat parseDDL310's, applied after the half-stroke
                // lift above.
                float falsePivotXR3 = lineHeight / 2;
                float falsePivotYR3 = lineWidth / 2;
                lineLeft = lineLeft - falsePivotXR3 - falsePivotYR3;
                lineTop = lineTop + falsePivotYR3 - falsePivotXR3;
            } else if (rotate == 180) {
                lineLeft = lineLeft - lineWidth;
                lineTop = lineTop - lineHeight;
            } else if (rotate == 270) {
                float falsePivotXR27 = lineWidth / 2;
                float falsePivotYR27 = lineHeight / 2;
                lineLeft = lineLeft - falsePivotXR27 + falsePivotYR27;
                lineTop = lineTop - falsePivotXR27 - falsePivotYR27;
            }
        }else{
            // For any other platform l/t are kept, and the icon width is subtracted from the line
            // width, e.g. w 100 with iconwidth 20 gives 80.
            float iconWidth = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "iconwidth"), 0);
            lineWidth -= iconWidth;
        }

        // 需要锁定元素问题
        String lock = DOMUtils.getAttribute(valueElement, "lock");
        boolean lockFlag = lock != null && lock.equals("true");

        // 虚线/实线
        int dashStyleIndex = Integer.decode(DOMUtils.getAttribute(valueElement, "linetype"));
        // Keeps the style index in 0..4, e.g. 7 becomes 4 and -1 becomes 0; the decode itself
        // still throws if linetype is absent.
        dashStyleIndex = Math.min(Math.max(0, dashStyleIndex), 4);
        // Read as a double so a fractional rotate such as 45.5 keeps its fraction in the matrix
        // step before the final int cast.
        double degree = StringParseUtil.readDouble(DOMUtils.getAttribute(valueElement, "rotate"), 0);

        artLine.dashStyleIndex = dashStyleIndex;
        // Read again from linewidth independently of strokeWidth, with 0.2 as the fallback and 5
        // as the cap.
        artLine.lineSize = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "linewidth"), 0.2f);
        artLine.lineSize = Math.min(artLine.lineSize, 5);

        artLine.height = lineHeight;
        artLine.width = lineWidth;
        // This step uses artLine.lineSize for the bounds height, so it must follow the lineSize
        // assignment above.
        if (StringParseUtil.getVersionNum(version) < StringParseUtil.getVersionNum("3.2.3")) {
            Rect rect = ArtLineView.getViewBounds((int) lineLeft, (int) lineTop, (int) lineWidth,
                    Math.max(artLine.lineSize, lineHeight), scale);
            Matrix mMatrix = new Matrix();
            mMatrix.setRotate((float) degree, (rect.left + (rect.width() >> 1)),
                    (rect.top + (rect.height() >> 1)));
            //得到变换前的坐标
            float downXY[] = {rect.left, rect.top + (rect.height() >> 1),
                    rect.left, rect.top + (rect.height() >> 1),
                    rect.right, rect.top + (rect.height() >> 1),
                    rect.right, rect.top + (rect.height() >> 1)};
            //用来存放变换后的坐标
            float moveXY[] = new float[8];
            mMatrix.mapPoints(moveXY, downXY);
            lineLeft = moveXY[0];
            lineTop = moveXY[1] - (rect.height() >> 1);

        } else {
            // From 3.2.3 on, the stored angle is the line's own degree and rotate only influenced
            // the position shift.
            degree = lineDegree;
        }
        // The cast truncates toward zero, e.g. 45.7 becomes 45 and -45.7 becomes -45.
        artLine.rotateDegree = (int) degree;

        artLine.startX = lineLeft;
        artLine.startY = lineTop;
        artLine.isLocked = lockFlag;
        return artLine;
    }

    /**
     * Compose reader: version and platform pass the same null checks, but an empty version is not
     * rejected. The width comes only from "w", and the position shift uses the Builder's rotation
     * rather than the element's rotate.
     */
    private ArtLine parseDDLCompose() {
        ArtLine artLine = new ArtLine();
        if (valueElement == null) {
            L.d("LineParseProvider===valueElement is null");
            return artLine;
        }

        if (TextUtils.isEmpty(platform)) {
            L.d("LineParseProvider===platform is null");
            return artLine;
        }

        artLine.platform = platform;

        float lineWidth = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "w"), 0);
        float lineHeight = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "h"), 0);
        // Starts from the parent origin; for the unmirrored 0-degree case this stays the start
        // point unchanged.
        float lineLeft = parentX;
        float lineTop = parentY;

        String hormirror = DOMUtils.getAttribute(valueElement, "hormirror");

        if (hormirror != null && hormirror.equals("true")) {
            // Compose lines take their position from the parent's origin and rotation passed
            // through the Builder, not from the element's own l/t attributes; rotations other than
            // 0, 90, 180 and 270 leave the parent's origin.
            switch (rotation) {
                case 0:
                    // A mirrored unrotated line ends at the parent origin, e.g. parentX 50 and
                    // width 30 give left 20.
                    lineLeft = parentX - lineWidth;
                    break;
                case 90:
                    float falsePivotXR3f = lineHeight / 2;
                    float falsePivotYR3f = lineWidth / 2;
                    // With w=10, h=2 and parent (50,20): left becomes 50+1-5=46 and top becomes
                    // 20+5-1=24.
                    lineLeft = parentX + falsePivotXR3f - falsePivotYR3f;
                    lineTop = parentY + falsePivotYR3f - falsePivotXR3f;
                    break;
                case 180:
                    lineTop = parentY - lineHeight;
                    break;
                 case 270:
                     float falsePivotXR27f = lineWidth / 2;
                     float falsePivotYR27f = lineHeight / 2;
                     lineLeft = parentX - falsePivotXR27f - falsePivotYR27f;
                     lineTop = parentY - falsePivotXR27f - falsePivotYR27f;
                     break;
                default:
                    break;
            }
        } else {
            // The same per-angle corrections parseDDL310 applies to l/t, applied here to the
            // parent origin instead.
            switch (rotation) {
                case 90:
                    float falsePivotXR3 = lineHeight / 2;
                    float falsePivotYR3 = lineWidth / 2;
                    lineLeft = parentX - falsePivotXR3 - falsePivotYR3;
                    lineTop = parentY + falsePivotYR3 - falsePivotXR3;
                    break;
                case 180:
                    lineLeft = parentX - lineWidth;
                    lineTop = parentY - lineHeight;
                    break;
                case 270:
                    float falsePivotXR27 = lineWidth / 2;
                    float falsePivotYR27 = lineHeight / 2;
                    lineLeft = parentX - falsePivotXR27 + falsePivotYR27;
                    lineTop = parentY - falsePivotXR27 - falsePivotYR27;
                    break;
                default:
                    break;
            }
        }

        // 需要锁定元素问题
        String lock = DOMUtils.getAttribute(valueElement, "lock");
        boolean lockFlag = lock != null && lock.equals("true");

        // 虚线/实线
        int dashStyleIndex = Integer.decode(DOMUtils.getAttribute(valueElement, "linetype")) == 0 ? 0 : 1;
        double degree = StringParseUtil.readDouble(DOMUtils.getAttribute(valueElement, "linedegree"), 0);
        // The element's own rotate is used only by the pre-3.2.3 matrix step below and then
        // becomes the degree. For newer versions the stored angle is linedegree.
        double rotate = StringParseUtil.readDouble(DOMUtils.getAttribute(valueElement, "rotate"), 0);

        artLine.dashStyleIndex = dashStyleIndex;
        artLine.lineSize = Math.min(StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "linewidth"), 0.2f), 5);
        artLine.height = lineHeight;
        artLine.width = lineWidth;

        // Only documents before 3.2.3 recompute the start point by rotation; otherwise degree
        // stays the raw linedegree and the rotate attribute is ignored.
        if (StringParseUtil.getVersionNum(version) < StringParseUtil.getVersionNum("3.2.3")) {
            Rect rect = ArtLineView.getViewBounds((int) lineLeft, (int) lineTop, (int) lineWidth,
                    Math.max(artLine.lineSize, lineHeight), scale);
            Matrix mMatrix = new Matrix();
            // Rotation uses the element's rotate attribute, while the shift above used the
            // Builder's rotation, so the two can differ when the caller passes a different angle.
            mMatrix.setRotate((float) rotate, (rect.left + (rect.width() >> 1)),
                    (rect.top + (rect.height() >> 1)));
            //得到变换前的坐标
            float downXY[] = {rect.left, rect.top + (rect.height() >> 1),
                    rect.left, rect.top + (rect.height() >> 1),
                    rect.right, rect.top + (rect.height() >> 1),
                    rect.right, rect.top + (rect.height() >> 1)};
            //用来存放变换后的坐标
            float moveXY[] = new float[8];
            mMatrix.mapPoints(moveXY, downXY);
            lineLeft = moveXY[0];
            lineTop = moveXY[1] - (rect.height() >> 1);
            degree = rotate;
        }

        // Truncated to int like parseDDL321, so fractional linedegree or rotate values lose their
        // fraction.
        artLine.rotateDegree = (int) degree;
        artLine.startX = lineLeft;
        artLine.startY = lineTop;
        artLine.isLocked = lockFlag;
        return artLine;
    }

}
