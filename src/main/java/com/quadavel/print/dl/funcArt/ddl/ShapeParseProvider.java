/*
 * Builds an ArtShape from a DOM element that describes a shape, picking one of four parse routines
 * by comparing the version string with 3.2.0 and checking the compose flag. The Builder collects
 * the element, version, platform, parent offset, rotation and view type, and the constructor
 * copies them into fields that the routines read. Each routine reads a size and a top-left
 * position, then moves that corner (and sometimes swaps or shrinks the size) according to
 * platform, rotation and horizontal mirroring. It then hands the values to decorateShape, which
 * fills the corner radius, shape style, dash and stroke style, border width, rotation and lock
 * flag. When the element is null or the platform is empty, a routine returns a freshly constructed
 * ArtShape without reading anything.
 */
package com.quadavel.print.dl.funcArt.ddl;

import android.text.TextUtils;

import com.quadavel.print.dl.article.pojo.ArtShape;
import com.quadavel.print.dl.util.StringParseUtil;
import com.quadavel.universal.util.L;

import org.dom4j.Element;

public class ShapeParseProvider implements IParseProvider {
    private final Element valueElement;
    private String version;
    private String platform;
    private boolean isCompose;
    /**
     * Offset and rotation of the enclosing container. Only parseDDLCompose reads these three
     * fields; the other routines take position and rotation from the element's own attributes.
     */
    private float parentX = 0;
    private float parentY = 0;
    private int rotation = 0;
    private int viewType;

    /**
     * Each setter returns the same builder so calls can be chained. Values that are never set stay
     * null, false or 0, and viewType 0 matches none of the branches in decorateShape.
     */
    public static class Builder {
        private Element element;
        private String version;
        private String platform;
        private boolean isCompose = false;
        private float startX = 0;
        private float startY = 0;
        private int rotation = 0;
        private int viewType;

        public Builder(Element element) {
            this.element = element;
        }

        public ShapeParseProvider.Builder version(String version) {
            this.version = version;
            return this;
        }

        public ShapeParseProvider.Builder platform(String platform) {
            this.platform = platform;
            return this;
        }

        public ShapeParseProvider.Builder isCompose(boolean isCompose) {
            this.isCompose = isCompose;
            return this;
        }

        /**
         * Stored as startX, which the constructor copies into the parentX field; parentY follows
         * the same path through startY.
         */
        public ShapeParseProvider.Builder parentX(float parentX) {
            this.startX = parentX;
            return this;
        }

        public ShapeParseProvider.Builder parentY(float parentY) {
            this.startY = parentY;
            return this;
        }

        public ShapeParseProvider.Builder viewType(int viewType) {
            this.viewType = viewType;
            return this;
        }

        public ShapeParseProvider.Builder rotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public ShapeParseProvider build() {
            return new ShapeParseProvider(this);
        }
    }

    public ShapeParseProvider(ShapeParseProvider.Builder builder) {
        this.version = builder.version;
        this.platform = builder.platform;
        this.valueElement = builder.element;
        this.isCompose = builder.isCompose;
        this.parentX = builder.startX;
        this.parentY = builder.startY;
        this.rotation = builder.rotation;
        this.viewType = builder.viewType;
    }

    @Override
    public ArtShape parse() {
        // Versions below 3.2.0 go to parseDDL310 and exactly 3.2.0 goes to parseDDL320. isCompose
        // is only consulted above 3.2.0, so version "3.1.0" with isCompose true still uses
        // parseDDL310.
        if (StringParseUtil.getVersionNum(version) < StringParseUtil.getVersionNum("3.2.0")) {
            return parseDDL310();
        } else if ( StringParseUtil.getVersionNum(version) == StringParseUtil.getVersionNum("3.2.0")) {
            return parseDDL320();
        } else if (isCompose) {
            return parseDDLCompose();
        } else {
            return parseDDL321();
        }

    }

    /**
     * 1.加载3.1.0版本的shape(ios和pc/android通用)
     */
    private ArtShape parseDDL310() {
        ArtShape artShape = new ArtShape();
        if (valueElement == null) {
            L.d("LineParseProvider===valueElement is null");
            return artShape;
        }
        if (TextUtils.isEmpty(platform)) {
            L.d("LineParseProvider===platform is null");
            return artShape;
        }
        if (TextUtils.isEmpty(version)) {
            L.d("LineParseProvider===version is null");
            return artShape;

        }
        // Each size and position attribute falls back to 0 when it is missing or not numeric.
        float w = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "w"), 0);
        float h = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "h"), 0);
        float l = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "l"), 0);
        float t = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "t"), 0);
        artShape.colorFlag = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "colorflag"), 0);
        String rotateStr = DOMUtils.getAttribute(valueElement, "rotate");
        int rotate = 0;
        // A decimal string is truncated to an int, so "90.0" becomes 90. A whole-number string
        // goes through Integer.parseInt, which throws NumberFormatException on text such as "abc".
        if (rotateStr == null) {
            rotate = 0;
        } else if (rotateStr.contains(".")) {
            rotate = (int) Float.valueOf(rotateStr).floatValue();
        } else {
            rotate = Integer.parseInt(rotateStr);
        }
        //支持pc、安卓
        switch (rotate) {
            case 90:
                l = l - h / 2 - w / 2;
                t = t + w / 2 - h / 2;
                break;
            case 180:
                l = l - w;
                t = t - h;
                break;
            case 270:
                l = l - w / 2 + h / 2;
                t = t - w / 2 - h / 2;
                break;
        }
        return decorateShape(artShape, w, h, l, t, rotate);
    }

    /**
     * 解析3.2.0版本的shape
     */
    private ArtShape parseDDL320() {
        ArtShape artShape = new ArtShape();
        if (valueElement == null) {
            L.d("ShapeParseProvider===valueElement is null");
            return artShape;
        }
        if (TextUtils.isEmpty(platform)) {
            L.d("ShapeParseProvider===platform is null");
            return artShape;
        }
        if (TextUtils.isEmpty(version)) {
            L.d("ShapeParseProvider===version is null");
            return artShape;

        }
        float w = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "w"), 0);
        // Like w and t, h and l fall back to 0 when the attribute is missing or non-numeric.
        float h = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "h"), 0);
        float l = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "l"), 0);
        float t = StringParseUtil. readFloat(DOMUtils.getAttribute(valueElement, "t"), 0);

        // Unlike parseDDL310 and parseDDL321, this routine never reads colorflag, so colorFlag is
        // not set here.
        int rotate = 0;
        String rotateStr = DOMUtils.getAttribute(valueElement, "rotate");
        if (rotateStr == null) {
            rotate = 0;
        } else if (rotateStr.contains(".")) {
            rotate = (int) StringParseUtil. readFloat(rotateStr,0);
        } else {
            rotate = Integer.parseInt(rotateStr);
        }
        //支持ios、pc
        if (platform.equals("ios") ) {
            if (rotate == 90 || rotate == 270) {
                // For 90 and 270 the corner moves by half the size difference before w and h swap.
                // Example: w=40, h=20, l=100, t=50 gives l=110, t=40, then w=20, h=40.
                l = l + w / 2 - h / 2;
                t = t + h / 2 - w / 2;
                // w和h交换
                float f = h;
                h = w;
                w = f;
            }
        } else if (platform.equals("pc")) {
            switch (rotate) {
                case 90:
                    l = l - h / 2 - w / 2;
                    t = t + w / 2 - h / 2;
                    break;
                case 180:
                    l = l - w;
                    t = t - h;
                    break;
                case 270:
                    l = l - w / 2 + h / 2;
                    t = t - w / 2 - h / 2;
                    break;
            }
        }
        return decorateShape(artShape, w, h, l, t, rotate);
    }

    /**
     * 解析3.2.1版本的shape
     */
    private ArtShape parseDDL321() {
        ArtShape artShape = new ArtShape();
        if (valueElement == null) {
            L.d("ShapeParseProvider===valueElement is null");
            return artShape;
        }
        if (TextUtils.isEmpty(platform)) {
            L.d("ShapeParseProvider===platform is null");
            return artShape;
        }
        if (TextUtils.isEmpty(version)) {
            L.d("ShapeParseProvider===version is null");
            return artShape;

        }
        float w = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "w"), 0);
        float h =StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "h"), 0);
        float l =  StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "l"), 0);
        float t = StringParseUtil. readFloat(DOMUtils.getAttribute(valueElement, "t"), 0);
        artShape.colorFlag = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "colorflag"), 0);

        int rotate = 0;
        String rotateStr = DOMUtils.getAttribute(valueElement, "rotate");
        if (rotateStr == null) {
            rotate = 0;
        } else if (rotateStr.contains(".")) {
            rotate = (int) StringParseUtil. readFloat(rotateStr,0);
        } else {
            // Here a non-numeric whole-number string falls back to 0 through readInt instead of
            // throwing as in parseDDL310 and parseDDL320.
            rotate = StringParseUtil. readInt(rotateStr,0);
        }

        // Only the exact string "true" counts as mirrored; any other value, or a missing
        // attribute, takes the unmirrored branch.
        String hormirror = DOMUtils.getAttribute(valueElement, "hormirror");

        if ( platform.equals("ios")) {
            if (rotate == 90 || rotate == 270) {
                l = l + w / 2 - h / 2;
                t = t + h / 2 - w / 2;
                // w和h交换
                float f = h;
                h = w;
                w = f;
            }

        } else if (platform.equals("pc")) {
            // Mirrored pc shapes use different offsets from the unmirrored ones. Example: rotate
            // 0, w=40, l=100 gives l=60, while unmirrored rotate 0 keeps l=100.
            if (hormirror != null && hormirror.equals("true")) {
                if (rotate == 0) {
                    l = l - w;
                }
                if (rotate == 90) {
                    l = l + h / 2 - w / 2;
                    t = t + w / 2 - h / 2;
                }
                if (rotate == 180) {
                    t = t - h;
                }
                if (rotate == 270) {
                    l = l - w / 2 - h / 2;
                    t = t - w / 2 - h / 2;
                }
            } else {
                if (rotate == 90) {
                    l = l - h / 2 - w / 2;
                    t = t + w / 2 - h / 2;
                }
                if (rotate == 180) {
                    l = l - w;
                    t = t - h;
                }
                if (rotate == 270) {
                    l = l - w / 2 + h / 2;
                    t = t - w / 2 - h / 2;
                }
            }

        } else {
            // For platforms other than ios and pc, the iconwidth attribute is subtracted from both
            // sides and the position is not shifted. Example: w=40, h=20, iconwidth=4 gives 36 and
            // 16.
            float iconwidth =StringParseUtil. readFloat(DOMUtils.getAttribute(valueElement, "iconwidth"), 0);
            w -= iconwidth;
            h -= iconwidth;
        }
        return decorateShape(artShape, w, h, l, t, rotate);
    }

    /**
     * 解析复合模板的shape
     */
    private ArtShape parseDDLCompose() {
        // The compose path does not check version and ignores the element's l, t and rotate
        // attributes. Position comes from parentX and parentY, and the angle comes from the
        // rotation field.
        ArtShape artShape = new ArtShape();
        if (valueElement == null) {
            L.d("ShapeParseProvider===valueElement is null");
            return artShape;
        }
        if (TextUtils.isEmpty(platform)) {
            L.d("ShapeParseProvider===platform is null");
            return artShape;
        }

        float width = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "w"), 0);
        float height = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "h"), 0);
        String hormirror = DOMUtils.getAttribute(valueElement, "hormirror");
        float dx = parentX;
        float dy = parentY;
        // The mirrored offsets match parseDDL321's pc mirrored branch, applied to the parent
        // offset. Angles outside 0, 90, 180 and 270 keep dx and dy at the parent values.
        if (hormirror != null && hormirror.equals("true")) {
            switch (rotation) {
                case 0:
                    dx = parentX - width;
                    break;
                case 90:
                    dx = parentX + height / 2 - width / 2;
                    dy = parentY + width / 2 - height / 2;
                    break;
                case 180:
                    dy = parentY - height;
                    break;
                case 270:
                    dx = parentX - width / 2 - height / 2;
                    dy = parentY - width / 2 - height / 2;
                    break;
            }

        } else {
            // With no mirror and rotation 0 or any other angle, dx/dy keep parentX/parentY.
            switch (rotation) {
                case 90:
                    dx = parentX - height / 2 - width / 2;
                    dy = parentY + width / 2 - height / 2;
                    break;
                case 180:
                    dx = parentX -  width;
                    dy = parentY - height;
                    break;
                case 270:
                    dx = parentX - width / 2 + height / 2;
                    dy = parentY - width / 2 - height / 2;
                    break;
            }

        }

        return decorateShape(artShape, width, height, dx, dy, rotation);
    }

    /**
     * 根据传进来的参数添加一些设置
     * @param artShape 要设置的shape对象
     * @param w 宽度
     * @param h 高度
     * @param l 距离左起始位置
     * @param t 距离顶部位置
     * @param rotate 旋转度数
     * @return 根据配置好的参数，返回artShape对象
     */
    private ArtShape decorateShape(ArtShape artShape, float w, float h, float l, float t,
                                   int rotate) {
        // Locked only when the lock attribute is exactly "true"; a missing attribute or any other
        // value leaves it false.
        boolean isLock = false;
        if (DOMUtils.getAttribute(valueElement, "lock") == null) {
            isLock = false;
        } else if (DOMUtils.getAttribute(valueElement, "lock").equals("true")) {
            isLock = true;
        }
        artShape.corner =StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "radius"), 0);
        artShape.width = w;
        artShape.height = h;
        // Divides the radius by half the shorter side, with a floor of 1 so a zero or tiny size
        // cannot divide by zero. Example: radius 5, w=40, h=20 gives 5/10=0.5; w=h=0 gives 5/1=5.
        artShape.cornerPercent = artShape.corner / 1f /
                Math.max(Math.min(artShape.width, artShape.height) / 2f, 1);
        artShape.startX = l;
        artShape.startY = t;
        // Oval and arc both map to style 4. A viewType matching none of the four constants leaves
        // shapeStyle unset.
        if (viewType == DocParam.VIEW_TYPE_OVAL) {
            artShape.shapeStyle = 4;
        } else if (viewType == DocParam.VIEW_TYPE_RECT) {
            artShape.shapeStyle = 1;
        } else if (viewType == DocParam.VIEW_TYPE_TRIANGLE) {
            artShape.shapeStyle = 3;
        } else if (viewType == DocParam.VIEW_TYPE_ARC) {
            artShape.shapeStyle = 4;
        }
        String linetype = DOMUtils.getAttribute(valueElement, "linetype");
        if (TextUtils.isEmpty(linetype)) {
            artShape.dashStyleIndex = 0;
        } else {
            // Integer.decode also accepts hex such as "0x2" and leading-zero octal. Negative
            // results are clamped to 0, and non-numeric text throws NumberFormatException.
            artShape.dashStyleIndex = Math.max(Integer.decode(linetype), 0);
        }
        // 设置边框类型
        String borderType = DOMUtils.getAttribute(valueElement, "pattern");
        // "0" or a missing attribute maps to stroke style 1 and any other value to 2.
        if (borderType == null || "0".equals(borderType)) {
            artShape.strokeStyle = 1;
        } else {
            artShape.strokeStyle = 2;
        }
        // A missing or non-numeric linewidth falls back to 0.1.
        artShape.borderWidth = StringParseUtil. readFloat(DOMUtils.getAttribute(valueElement, "linewidth"), 0.1f);
        artShape.rotateDegree = rotate;
        artShape.isLocked = isLock;
        return artShape;
    }
}
