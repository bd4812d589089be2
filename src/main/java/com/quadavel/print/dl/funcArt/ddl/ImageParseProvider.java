/*
 * Turns one image element of a parsed document into an ArtImage. The routine used depends on the
 * document version string and, for versions after 3.2.0, on whether the image sits inside a
 * composite. Each routine reads the size and a start position, then moves that position to allow
 * for rotation, mirroring and platform. It then calls decorateImage, which fills the fields common
 * to all versions. Instances come from the nested Builder, whose settings the constructor copies
 * once into the fields that parse reads.
 */
package com.quadavel.print.dl.funcArt.ddl;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.quadavel.print.dl.App;
import com.quadavel.print.dl.LoginManager;
import com.quadavel.print.dl.article.pojo.ArtImage;
import com.quadavel.print.dl.util.BitmapUtil;
import com.quadavel.print.dl.util.StringParseUtil;
import com.quadavel.universal.dir.DirectoryManager;
import com.quadavel.universal.util.L;

import java.io.File;

import org.dom4j.Element;

/**
 * 适配多版本，解析图片
 */
public class ImageParseProvider implements IParseProvider {

    private String version;
    /**
     * Compared with "ios" and "pc" in parseDDL321 and decorateImage. Every parse routine returns a
     * blank ArtImage when this is empty, so the equals calls further on always have a non-null
     * value.
     */
    private String platform;

    private final Element valueElement;
    /**
     * Only consulted when the version is above 3.2.0; older documents never take the composite
     * path.
     */
    private boolean isCompose;

    /**
     * Base position used only by parseDDLCompose in place of the element's l and t attributes.
     */
    private float parentX = 0.0f;
    private float parentY = 0.0f;
    /**
     * Applied only in parseDDLCompose, instead of the element's own rotate attribute.
     */
    private int rotation = 0;
    /**
     * Compared with DocParam.VIEW_TYPE_ICON in decorateImage to choose the numeric ArtImage type.
     */
    private int viewType;

    public ImageParseProvider(Builder builder) {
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
    public ArtImage parse() {
        // Below 3.2.0 goes to the oldest layout, exactly 3.2.0 to its own routine, and anything
        // higher to the composite or standalone routine.
        if (StringParseUtil.getVersionNum(version) < StringParseUtil.getVersionNum("3.2.0")) {
            return parseDDL310();
        } else if (StringParseUtil.getVersionNum(version) == StringParseUtil.getVersionNum("3.2.0")) {
            return parseDDL320();
        } else {
            if (isCompose) {
                return parseDDLCompose();
            } else {
                return parseDDL321();
            }

        }
    }

    /**
     * 解析3.2.0之前版本的大雁图片
     */
    private ArtImage parseDDL310() {
        ArtImage artImage = new ArtImage();

        // Missing input yields an ArtImage with default fields rather than null, so callers always
        // receive an object.
        if (valueElement == null) {
            L.d("ImageParseProvider===valueElement is null");
            return artImage;
        } else if (TextUtils.isEmpty(platform)) {
            L.d("ImageParseProvider===platform is null");
            return artImage;
        } else if (TextUtils.isEmpty(version)) {
            L.d("ImageParseProvider===version is null");
            return artImage;

        }

        float width = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "w"), 0.0f);
        float height = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "h"), 0.0f);
        float startX = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "l"), 0.0f);
        float startY = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "t"), 0.0f);

        String rotateStr = DOMUtils.getAttribute(valueElement, "rotate");
        // "90.7" is truncated to 90 by the cast, "90" goes through parseInt, and an absent
        // attribute means 0. Any other text makes these calls throw NumberFormatException out of
        // parse.
        int rotate = rotateStr == null ? 0 : rotateStr.contains(".") ? ((int) Float.parseFloat(rotateStr)) : Integer.parseInt(rotateStr);

        //旋转修正
        switch (rotate) {
            case 0:
                break;
            // Worked example with w=100, h=40, l=200, t=50: startX = 200 - 20 - 50 = 130 and
            // startY = 50 + 50 - 20 = 80.
            case 90:
                startX = startX - height / 2 - width / 2;
                startY = startY + width / 2 - height / 2;
                break;
            // With the same numbers, 180 gives startX = 100 and startY = 10.
            case 180:
                startX = startX - width;
                startY = startY - height;
                break;
            // With the same numbers, 270 gives startX = 200 - 50 + 20 = 170 and startY = 50 - 50 -
            // 20 = -20. Angles other than the four right angles keep l and t unchanged.
            case 270:
                startX = startX - width / 2 + height / 2;
                startY = startY - width / 2 - height / 2;
                break;
            default:
                break;
        }

        return decorateImage(artImage, width, height, startX, startY, rotate);
    }

    /**
     * 解析3.2.0版本大雁
     */
    private ArtImage parseDDL320() {
        ArtImage artImage = new ArtImage();

        if (valueElement == null) {
            L.d("LineParseProvider===valueElement is null");
            return artImage;
        } else if (TextUtils.isEmpty(platform)) {
            L.d("LineParseProvider===platform is null");
            return artImage;
        } else if (TextUtils.isEmpty(version)) {
            L.d("LineParseProvider===version is null");
            return artImage;

        }

        //图片宽高及位置信息
        float width = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "w"), 0.0f);
        // The size, position and rotation arithmetic below is the same as in parseDDL310, line for
        // line.
        float height = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "h"), 0.0f);
        float startX = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "l"), 0.0f);
        float startY = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "t"), 0.0f);

        String rotateStr = DOMUtils.getAttribute(valueElement, "rotate");
        int rotate = rotateStr == null ? 0 : rotateStr.contains(".") ? ((int) Float.parseFloat(rotateStr)) : Integer.parseInt(rotateStr);

        //旋转修正
        switch (rotate) {
            case 0:
                break;
            case 90:
                startX = startX - height / 2 - width / 2;
                startY = startY + width / 2 - height / 2;
                break;
            case 180:
                startX = startX - width;
                startY = startY - height;
                break;
            case 270:
                startX = startX - width / 2 + height / 2;
                startY = startY - width / 2 - height / 2;
                break;
            default:
                break;
        }

        return decorateImage(artImage, width, height, startX, startY, rotate);
    }

    /**
     * 解析3.2.0之后版本大雁
     */
    private ArtImage parseDDL321() {
        ArtImage artImage = new ArtImage();

        if (valueElement == null) {
            L.d("ImageParseProvider===valueElement is null");
            return artImage;
        } else if (TextUtils.isEmpty(platform)) {
            L.d("ImageParseProvider===platform is null");
            return artImage;
        } else if (TextUtils.isEmpty(version)) {
            L.d("ImageParseProvider===version is null");
            return artImage;

        }

        //图片宽高及位置信息
        float width, height, startX, startY;

        width = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "w"), 0.0f);
        height = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "h"), 0.0f);
        startX = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "l"), 0.0f);
        startY = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "t"), 0.0f);

        //颜色标记和资源id
        int colorFlag = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "colorflag"), 0);
        // Only this routine sets resourceId and colorFlag; the others leave the ArtImage defaults.
        int imgId = StringParseUtil.readInt(DOMUtils.getAttribute(valueElement, "id"), 0);

        artImage.resourceId = imgId;
        artImage.colorFlag = colorFlag;

        String rotateStr = DOMUtils.getAttribute(valueElement, "rotate");
        // Unlike the older routines, rotate is read through StringParseUtil with a fallback of 0
        // instead of Float.parseFloat or Integer.parseInt.
        int rotate = rotateStr == null ? 0 : rotateStr.contains(".") ? (int) StringParseUtil.readFloat(rotateStr, 0.0f) : StringParseUtil.readInt(rotateStr, 0);

        String hormirror = DOMUtils.getAttribute(valueElement, "hormirror");

        //旋转修正
        if (platform.equals("ios")) {
            // For 90 and 270, width and height are swapped first, and the offset then uses the
            // swapped values. For w=100 and h=40 that gives width=40, height=100, startX = l + 50
            // - 20 and startY = t + 20 - 50.
            if (rotate == 90 || rotate == 270) {
                float temp = width;
                width = height;
                height = temp;
                startX = startX + height / 2 - width / 2;
                startY = startY + width / 2 - height / 2;
            }
        } else if (platform.equals("pc")) {
            // Mirrored horizontally. With no rotation the start moves left by the full width, so
            // l=200 and w=100 give startX=100.
            if (hormirror != null && hormirror.equals("true")) {
                switch (rotate) {
                    case 0:
                        startX = startX - width;
                        break;
                    case 90:
                        startX = startX + height / 2 - width / 2;
                        startY = startY + width / 2 - height / 2;
                        break;
                    case 180:
                        startY = startY - height;
                        break;
                    case 270:
                        startX = startX - width / 2 - height / 2;
                        startY = startY - width / 2 - height / 2;
                        break;
                }
            } else {
                // Uses the same offsets as parseDDL310. Angles outside the four cases match no
                // branch and leave the position as read.
                switch (rotate) {
                    case 0:
                        break;
                    case 90:
                        startX = startX - height / 2 - width / 2;
                        startY = startY + width / 2 - height / 2;
                        break;
                    case 180:
                        startX = startX - width;
                        startY = startY - height;
                        break;
                    case 270:
                        startX = startX - width / 2 + height / 2;
                        startY = startY - width / 2 - height / 2;
                        break;
                }
            }
        } else {
            // Platforms other than ios and pc get no rotation correction. Instead iconwidth is
            // taken from both dimensions, so w=100, h=40 and iconwidth=10 become 90 by 30.
            float iconWidth = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "iconwidth"), 0.0f);
            width -= iconWidth;
            height -= iconWidth;
        }

        return decorateImage(artImage, width, height, startX, startY, rotate);
    }

    /**
     * 解析组合中的图片，位置相对父元素计算
     */
    private ArtImage parseDDLCompose() {
        // The version is not checked here, because parse only reaches this routine once the
        // version has been compared.
        ArtImage artImage = new ArtImage();

        if (valueElement == null) {
            L.d("ImageParseProvider===valueElement is null");
            return artImage;
        } else if (TextUtils.isEmpty(platform)) {
            L.d("ImageParseProvider===platform is null");
            return artImage;
        }

        //图片宽高及位置信息
        float width, height, startX = parentX, startY = parentY;

        width = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "w"), 0.0f);
        height = StringParseUtil.readFloat(DOMUtils.getAttribute(valueElement, "h"), 0.0f);

        String hormirror = DOMUtils.getAttribute(valueElement, "hormirror");

        if (hormirror != null && hormirror.equals("true")) {
            switch (rotation) {
                case 0:
                    // With parentX=300 and w=80, a mirrored image at 0 degrees starts at x=220.
                    startX = parentX - width;
                    break;
                case 90:
                    startX = parentX + height / 2 - width / 2;
                    startY = parentY + width / 2 - height / 2;
                    break;
                case 180:
                    startY = parentY - height;
                    break;
                case 270:
                    startX = parentX - width / 2 - height / 2;
                    startY = parentY - width / 2 - height / 2;
                    break;
            }
        } else {
            switch (rotation) {
                case 0:
                    break;
                case 90:
                    // These offsets match the unmirrored pc table in parseDDL321, applied to the
                    // parent position.
                    startX = parentX - height / 2 - width / 2;
                    startY = parentY + width / 2 - height / 2;
                    break;
                case 180:
                    startX = parentX - width;
                    startY = parentY - height;
                    break;
                case 270:
                    startX = parentX - width / 2 + height / 2;
                    startY = parentY - width / 2 - height / 2;
                    break;
            }
        }

        return decorateImage(artImage, width, height, startX, startY, rotation);
    }

    /**
     * Fills the fields shared by every version from the same element and stores the size, position
     * and rotation the caller computed.
     */
    private ArtImage decorateImage(ArtImage artImage, float width, float height, float startX, float startY, int rotate) {
        artImage.rotateDegree = rotate;

        String lock = DOMUtils.getAttribute(valueElement, "lock");
        boolean isLocked = lock != null && lock.equals("true");

        // The type numbers swap by platform: on ios an icon view gives 8 and any other view gives
        // 7, and on other platforms an icon view gives 7 and any other view gives 8.
        if (platform.equals("ios")) {
            if (viewType == DocParam.VIEW_TYPE_ICON)
                artImage.type = 8;
            else
                artImage.type = 7;
        } else {
            if (viewType == DocParam.VIEW_TYPE_ICON)
                artImage.type = 7;
            else
                artImage.type = 8;
        }

        String fontIcon = StringParseUtil.readString(DOMUtils.getAttribute(valueElement, "fonticon"), "");

        // A non-empty fonticon attribute takes priority over base64 as the image data to decode.
        String base64 = TextUtils.isEmpty(fontIcon) ? StringParseUtil.readString(DOMUtils.getAttribute(valueElement, "base64"), "") : fontIcon;

        artImage.bitmapCloudUrl = DOMUtils.getAttribute(valueElement, "imgurl");

        //增加图片本地路径
        Bitmap bitmap = BitmapUtil.base64ToBitmap(base64);
        // The local path is set only when decoding yields a bitmap. The file is a PNG named by the
        // current milliseconds, made through DirectoryManager for the current file user id, and
        // saved with quality 90.
        if (bitmap != null) {
            String bitmapName = System.currentTimeMillis() + ".png";
            File drawFile = DirectoryManager.getInstance().createDrawFile(App.getInstance(), LoginManager.getInstance().getCreateFileUserId(), bitmapName);
            DirectoryManager.getInstance().saveBitmapFile(bitmap, 90, drawFile);
            artImage.bitmapLocalPath = drawFile.getAbsolutePath();
        }

        String scaleType = DOMUtils.getAttribute(valueElement, "fill");

        String imgType = DOMUtils.getAttribute(valueElement, "imageType");

        //增加几个值的记录
        String shake = DOMUtils.getAttribute(valueElement, "threshold");
        String bright = DOMUtils.getAttribute(valueElement, "brightness");
        String contrast = DOMUtils.getAttribute(valueElement, "contrast");
        String satuation = DOMUtils.getAttribute(valueElement, "saturation");
        String dither = DOMUtils.getAttribute(valueElement, "sharpness");

        // Absent attributes fall back to these defaults: threshold 100 into shakeValue, brightness
        // 0, contrast 50, saturation 50, and sharpness 100 into ditherValue.
        artImage.shakeValue = StringParseUtil.readInt(shake, 100);
        artImage.brightValue = StringParseUtil.readInt(bright, 0);
        artImage.contrastValue = StringParseUtil.readInt(contrast, 50);
        artImage.saturValue = StringParseUtil.readInt(satuation, 50);
        artImage.ditherValue = StringParseUtil.readInt(dither, 100);

        // True only for the exact text "true"; a missing fill attribute gives false without a null
        // check, because the literal is the receiver.
        artImage.isFitXY = "true".equals(scaleType);
        artImage.colorMode = StringParseUtil.readInt(imgType, 0);

        artImage.width = width;
        artImage.height = height;

        artImage.startX = startX;
        artImage.startY = startY;

        //锁定状态
        artImage.isLocked = isLocked;
        // Boolean.parseBoolean accepts "true" in any letter case and returns false for null. The
        // lock check above, by contrast, matches only the exact lowercase text.
        artImage.isVIP = Boolean.parseBoolean(DOMUtils.getAttribute(valueElement, "isVIP"));
        return artImage;
    }

    /**
     * Collects the element and options with chained setters. isCompose, the parent position and
     * rotation default to false and zero, and version and platform stay null until set.
     */
    public static class Builder {
        private String version;
        private String platform;
        private Element element;
        private boolean isCompose = false;
        private float startX = 0.0f;
        private float startY = 0.0f;
        private int rotation = 0;
        private int viewType;

        /**
         * The element is fixed at construction; the setters are for everything else.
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

        public Builder isCompose(boolean isCompose) {
            this.isCompose = isCompose;
            return this;
        }

        public Builder viewType(int viewType) {
            this.viewType = viewType;
            return this;
        }

        /**
         * Stored in the Builder's startX field, which the constructor copies into parentX.
         */
        public Builder parentX(float parentX) {
            this.startX = parentX;
            return this;
        }

        /**
         * Stored in startY, which the constructor copies into parentY.
         */
        public Builder parentY(float parentY) {
            this.startY = parentY;
            return this;
        }

        public Builder rotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        /**
         * Each call makes a new provider from the Builder's current values, so later setter calls
         * do not change a provider already built.
         */
        public ImageParseProvider build() {
            return new ImageParseProvider(this);
        }
    }
}
