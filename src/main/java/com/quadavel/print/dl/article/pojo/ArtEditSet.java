/*
 * Holds the settings of one art-print label template (label size and shape, background, Excel
 * source, RFID mode and step parameters, and runtime cache paths) and carries them between Android
 * components as a Parcelable. The parcel constructor and writeToParcel handle the same 35 fields
 * in the same order, and deepCopy copies that same set, so a new field has to be added to all
 * three. handleRFIDStep is the one method with real logic. It reads rfidStepInput together with
 * the page, repeat, offset, radix and prefix/suffix fields and builds the stepped text for one
 * page. It does not return null. The other members are plain accessors over public or package
 * fields.
 */
package com.quadavel.print.dl.article.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.quadavel.universal.annotation.ExcelScene;
import com.quadavel.universal.util.L;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p><b>Description：</b>艺术打印编辑数据集
 */
public class ArtEditSet implements Parcelable {

    // 通用
    public String protocolVersion;
    /**
     * Still parceled, copied and printed like every other field; there is a getter but no setter,
     * so it changes only through the field itself, the parcel or deepCopy.
     */
    @Deprecated
    public int platform;
    public String platformFromFile;
    /**
     * 标签ID, 可以为空, 表示 空白纸绘制
     */
    public String labelId;
    public String labelName;
    /**
     * 标签宽度 单位: mm
     */
    public int labelWidth;
    /**
     * 标签高度 单位: mm
     */
    public int labelHeight;
    /**
     * These defaults (1 column, gap 2, TYPE_RECT) hold only for the no-argument constructor; the
     * parcel constructor overwrites each of them with the value read from the parcel.
     */
    public int labelColumns = 1; // 标签列数
    public int labelGap = 2; // 标签行间距
    public int labelShape = TYPE_RECT; // 标签形状
    /**
     * 指定 标签 底板
     */
    public String bgUrl;
    public String bgCachePath;
    /**
     * Excel表格id, 可以为空
     */
    public String excelId;
    public String excelHash;
    /**
     * Excel表格存放在服务器的 url, 可以为空
     */
    public String excelUrl;
    /**
     * Excel表格缓存文件路径, 可以为空
     */
    public String excelCachePath;

    /**
     * RFID写卡密度
     */
    public int dot = 8;

    // RFID
    /**
     * 当前RFID模板的场景, 是按照 文字、步进、Excel 具体的标签场景
     */
    public @RFIDScene int rfidSence;
    public String rfidValue; // 文本最新值

    // 步进
    public String rfidStepInput; // 步进输入值

    /**
     * 步进值
     * 【针对数字】输入的 步进输入值 , 无论有多少数字, 只应用 【最后一个数字组】
     * 【针对十六进制】输入的 步进输入值 , 整个输入须为十六进制字符
     */
    public int rfidStepOffset = 1;

    /**
     * 步进 重复数值
     * 表示根据偏移基础值, 重复多少页.
     * 针对数字和字母都有效
     */
    public int rfidStepRepeat = 1;

    /**
     * Both default to empty strings, but a setter or a parcel can make them null; handleRFIDStep
     * turns null into an empty string before concatenating.
     */
    public String rfidStepPrefix = ""; // 前缀
    public String rfidStepSuffix = ""; // 后缀

    /**
     * 步进基础值类型
     * <pre>
     *     是否是十六进制 用来执行对应的进制算法
     *     基础值类型:
     *     0 - 数字: 如果步进输入值非数字, 则输入什么就是什么
     *     1 - 字母(十六进制): 如果步进输入值非字母, 则输入什么就是什么
     * </pre>
     */
    public int rfidStepRadixIndex;
    /**
     * Read only by the hexadecimal mode of handleRFIDStep, which maps lengths 1 to 8 to the
     * largest value that many hex digits can hold, e.g. 2 gives 255; the numeric mode ignores it.
     */
    public int rfidStepRadixLength = 8; // 根据基础值类型的 长度

    // 预留 Excel列数
    public String rfidExcelColumnName; // Excel列 名 写死在模板文件
    public int rfidExcelColumnIndex; // Excel列 索引 写死在模板文件

    // 独有
    public int rfidPage; // 打印份数
    /**
     * Package-visible rather than public, so code outside the package goes through
     * isVipTemplate()/setVipTemplate() and isCurrentModify()/setCurrentModify().
     */
    boolean isVipTemplate = false; // 是否是VIP模板
    boolean isCurrentModify = false; // 是否是当前模板刚修改过的

    // 运行时才添加的
    public boolean localContainsVip; // 是否包含VIP模板, 只用作 是否有VIP模板的标示, 不具体展示
    public String ocrFileCache; // OCR识别本地路径, 可以为空表示不进行OCR识别
    public String localFileCache; // 本地 凭证编辑文件缓存目录, 可以为空, 不为空时, 以其优先级最高
    public String localThumbCache; // 本地 凭证缩略图缓存目录, 可以为空


    /**
     * Leaves every field at its declared default, unlike the parcel constructor which replaces all
     * of them.
     */
    public ArtEditSet() {}
    /**
     * Reads fields in exactly the order writeToParcel writes them. A Parcel carries no field
     * names, so moving, adding or removing one read without the matching write shifts every later
     * value. Booleans come back from single bytes, any nonzero byte meaning true.
     */
    protected ArtEditSet(Parcel in) {
        protocolVersion = in.readString();
        platform = in.readInt();
        platformFromFile = in.readString();
        labelId = in.readString();
        labelName = in.readString();
        labelWidth = in.readInt();
        labelHeight = in.readInt();
        labelColumns = in.readInt();
        labelGap = in.readInt();
        labelShape = in.readInt();
        bgUrl = in.readString();
        bgCachePath = in.readString();
        excelId = in.readString();
        excelHash = in.readString();
        excelUrl = in.readString();
        excelCachePath = in.readString();
        dot = in.readInt();
        rfidSence = in.readInt();
        rfidValue = in.readString();
        rfidPage = in.readInt();
        rfidStepInput = in.readString();
        rfidStepOffset = in.readInt();
        rfidStepRepeat = in.readInt();
        rfidStepPrefix = in.readString();
        rfidStepSuffix = in.readString();
        rfidStepRadixIndex = in.readInt();
        rfidStepRadixLength = in.readInt();
        rfidExcelColumnName = in.readString();
        rfidExcelColumnIndex = in.readInt();
        isVipTemplate = in.readByte() != 0;
        isCurrentModify = in.readByte() != 0;
        localContainsVip = in.readByte() != 0;
        ocrFileCache = in.readString();
        localFileCache = in.readString();
        localThumbCache = in.readString();
    }

    /**
     * Android looks this field up by name to rebuild the object from a parcel; createFromParcel
     * delegates to the parcel constructor and newArray returns an array of nulls.
     */
    public static final Creator<ArtEditSet> CREATOR = new Creator<ArtEditSet>() {
        @Override
        public ArtEditSet createFromParcel(Parcel in) {
            return new ArtEditSet(in);
        }

        @Override
        public ArtEditSet[] newArray(int size) {
            return new ArtEditSet[size];
        }
    };

    public boolean isVipTemplate() {
        return isVipTemplate;
    }

    public void setVipTemplate(boolean vipTemplate) {
        isVipTemplate = vipTemplate;
    }

    public void setCurrentModify(boolean currentModify) {
        isCurrentModify = currentModify;
    }

    public boolean isCurrentModify() {
        return isCurrentModify;
    }

    public String getLabelId() {
        return labelId;
    }

    public void setLabelId(String labelId) {
        this.labelId = labelId;
    }

    public int getPlatform() {
        return platform;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public int getLabelWidth() {
        return labelWidth;
    }

    public void setLabelWidth(int labelWidth) {
        this.labelWidth = labelWidth;
    }

    public int getLabelHeight() {
        return labelHeight;
    }

    public void setLabelHeight(int labelHeight) {
        this.labelHeight = labelHeight;
    }

    public int getLabelColumns() {
        return labelColumns;
    }

    public void setLabelColumns(int labelColumns) {
        this.labelColumns = labelColumns;
    }

    public int getLabelGap() {
        return labelGap;
    }

    public void setLabelGap(int labelGap) {
        this.labelGap = labelGap;
    }

    public String getBgUrl() {
        return bgUrl;
    }

    public void setBgUrl(String bgUrl) {
        this.bgUrl = bgUrl;
    }

    public String getBgCachePath() {
        return bgCachePath;
    }

    public void setBgCachePath(String bgCachePath) {
        this.bgCachePath = bgCachePath;
    }

    public int getRfidSence() {
        return rfidSence;
    }

    public void setRfidSence(int rfidSence) {
        this.rfidSence = rfidSence;
    }

    public String getRfidValue() {
        return rfidValue;
    }

    public void setRfidValue(String rfidValue) {
        this.rfidValue = rfidValue;
    }

    public String getRfidStepInput() {
        return rfidStepInput;
    }

    public void setRfidStepInput(String rfidStepInput) {
        this.rfidStepInput = rfidStepInput;
    }

    public int getRfidStepOffset() {
        return rfidStepOffset;
    }

    public void setRfidStepOffset(int rfidStepOffset) {
        this.rfidStepOffset = rfidStepOffset;
    }

    public int getRfidStepRepeat() {
        return rfidStepRepeat;
    }

    public void setRfidStepRepeat(int rfidStepRepeat) {
        this.rfidStepRepeat = rfidStepRepeat;
    }

    public int getRfidPage() {
        return rfidPage;
    }

    public void setRfidPage(int rfidPage) {
        this.rfidPage = rfidPage;
    }

    public String getRfidStepPrefix() {
        return rfidStepPrefix;
    }

    public void setRfidStepPrefix(String rfidStepPrefix) {
        this.rfidStepPrefix = rfidStepPrefix;
    }

    public String getRfidStepSuffix() {
        return rfidStepSuffix;
    }

    public void setRfidStepSuffix(String rfidStepSuffix) {
        this.rfidStepSuffix = rfidStepSuffix;
    }

    public int getRfidStepRadixIndex() {
        return rfidStepRadixIndex;
    }

    public void setRfidStepRadixIndex(int rfidStepRadixIndex) {
        this.rfidStepRadixIndex = rfidStepRadixIndex;
    }

    public int getRfidStepRadixLength() {
        return rfidStepRadixLength;
    }

    public void setRfidStepRadixLength(int rfidStepRadixLength) {
        this.rfidStepRadixLength = rfidStepRadixLength;
    }

    public String getRfidExcelColumnName() {
        return rfidExcelColumnName;
    }

    public void setRfidExcelColumnName(String rfidExcelColumnName) {
        this.rfidExcelColumnName = rfidExcelColumnName;
    }

    public int getRfidExcelColumnIndex() {
        return rfidExcelColumnIndex;
    }

    public void setRfidExcelColumnIndex(int rfidExcelColumnIndex) {
        this.rfidExcelColumnIndex = rfidExcelColumnIndex;
    }

    public int getLabelShape() {
        return labelShape;
    }

    public void setLabelShape(int labelShape) {
        this.labelShape = labelShape;
    }

    public int getDot() {
        return dot;
    }

    /**
     * 处理 步进判断
     */
    public String handleRFIDStep() {
        // Works on a local copy so rfidStepInput itself is left unchanged. Most paths end with
        // prefix and suffix wrapped around the result. Two exceptions: an input that is not all
        // hex in mode 1, and any rfidStepRadixIndex other than 0 or 1, both return the input
        // exactly as given.
        String rfidStr = rfidStepInput;
        // 0 - 数字
        if (!TextUtils.isEmpty(rfidStr)) {
            if (rfidStepRadixIndex == 0) {
                // 找到字符串中连续的数字 如 -11abc, 则是-11  1314, 则是 1314abc222 则222
                String regex = "([+-]?\\d+)";
                // The regex accepts an optional sign, so in "A-05B" the hyphen is taken as part of
                // the number "-05".
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(rfidStr);
                String numStr = null;
                // Only the last match is kept, so only the last digit group is stepped and all
                // text before and after it stays as it is.
                while (matcher.find()) {
                    numStr = matcher.group();
                }
                long num;
                try {
                    // numStr is null when the input has no digits, and a digit group too long for
                    // a long also fails to parse; both land in the catch and set the
                    // Long.MIN_VALUE marker that makes the check below skip stepping.
                    num = Long.valueOf(numStr);
                } catch (Exception e) {
                    L.wtf(e);
                    num = Long.MIN_VALUE;
                }

                // Stepping needs a non-empty digit group, ArtConst.isStepFloatNumber accepting it
                // and a successful parse; otherwise the else branch only adds prefix and suffix.
                if (!TextUtils.isEmpty(numStr) && ArtConst.isStepFloatNumber(numStr) && num != Long.MIN_VALUE) {
                    // The padding width is the digit count of the original group: its length
                    // without a minus sign, e.g. "-05" gives 2 and "0099" gives 4. A leading plus
                    // sign is counted in the length.
                    int numLen = numStr.length();
                    boolean isNegative = num < 0;
                    int numFormat;
                    if (isNegative) {
                        numFormat = numLen - 1; // 负数的长度需要减去一位符号位
                    } else {
                        numFormat = numLen;
                    }

                    // 步进算法 提取最后一个数字组, 开始和结束的字符串组都不进行处理
                    int repeatIt = rfidPage; // 重复的次数
                    // Counts how many whole blocks of rfidStepRepeat pages fit before rfidPage,
                    // i.e. ceil(rfidPage / rfidStepRepeat) - 1. For rfidPage 5 and repeat 2: 5 to
                    // 3 (loop 1), 3 to 1 (loop 2), 1 to -1 stops, so loop is 2. An rfidPage of 1
                    // or less gives 0. The loop ends only once repeatIt reaches zero or below, so
                    // it needs rfidStepRepeat above zero whenever rfidPage is positive.
                    long loop = 0; // 重复次数的计数器
                    while (true) {
                        repeatIt -= rfidStepRepeat; // 减去重复的次数
                        if (repeatIt <= 0) {
                            break;
                        }
                        loop++;
                    }
                    // loop is a long, so the product is computed in long and does not wrap at int
                    // range; e.g. "SN0099" with offset 1 and loop 3 gives 99 + 3 = 102.
                    num += rfidStepOffset * loop; // 偏移基础值
                    // 步进算法 end
                    // 开始处理 数字退绕回转规则

                    // 结果是否为负数
                    boolean resultNegative = num < 0;
                    // 小于 -999999 则限定为 -999999
                    if (num < -999999) {
                        // Only the low end is clamped; a large positive result keeps all its
                        // digits.
                        num = -999999;
                    }

                    // Both branches zero-pad to the original digit count. String.format widths are
                    // minimums, so a longer result is not cut: 99 stepped by 1 with width 2 prints
                    // "100". The two width expressions give the same value, because numFormat
                    // equals numLen for a non-negative input.
                    String parsedStr;
                    // 判断 步进后的结果是否是负数
                    if (resultNegative) { // 有负号
                        // The sign goes outside the padded digits so the digit count matches the
                        // input: "-05" stepped by 2 gives -3, formatted as "03" and printed as
                        // "-03".
                        String numFormatPattern = "%0" + (isNegative ? numFormat : numLen) + "d";
                        String formatResult = String.format(numFormatPattern, Math.abs(num));
                        parsedStr = "-" + formatResult; // 格式化之前的负数, 自行 '-' 开头

                    } else { // 无负号
                        // 输出格式化后的字符串
                        String numFormatPattern = "%0" + (isNegative ? numFormat : numLen) + "d";
                        parsedStr = String.format(numFormatPattern, num);
                    }

                    // lastIndexOf locates the stepped group again and the text around it is kept,
                    // so "SN0099X" with the result "0102" becomes "SN0102X" before prefix and
                    // suffix are added.
                    String startStr = rfidStr.substring(0, rfidStr.lastIndexOf(numStr));
                    String endStr = rfidStr.substring(rfidStr.lastIndexOf(numStr) + numStr.length());
                    rfidStr = startStr + parsedStr + endStr;
                    final String prefix = rfidStepPrefix == null ? "" : rfidStepPrefix;
                    final String suffix = rfidStepSuffix == null ? "" : rfidStepSuffix;
                    rfidStr = String.format("%s%s%s", prefix, rfidStr, suffix);

                } else {
                    // 表示非数字字符串, 直接返回
                    final String prefix = rfidStepPrefix == null ? "" : rfidStepPrefix;
                    final String suffix = rfidStepSuffix == null ? "" : rfidStepSuffix;
                    // Input without a usable digit group is kept whole and only wrapped in prefix
                    // and suffix.
                    rfidStr = String.format("%s%s%s", prefix, rfidStr, suffix);
                }

            } else if (rfidStepRadixIndex == 1) {
                // 整个字符串须为十六进制字符 如 fa11, 1314
                String regex = "^[A-Fa-f0-9]+$";
                // The pattern is anchored at both ends, so find matches either the whole string or
                // nothing. numStr is therefore the entire input or null; a mixed input such as
                // "fa1g" leaves it null.
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(rfidStr);
                String numStr = null;
                while (matcher.find()) {
                    numStr = matcher.group();
                }
                // A null numStr, or a hex value above Long.MAX_VALUE, ends in the catch with the
                // Long.MIN_VALUE marker.
                long num;
                try {
                    // 解析十六进制字符串为long类型
                    num = Long.valueOf(numStr, 16);
                } catch (Exception e) {
                    L.wtf(e);
                    num = Long.MIN_VALUE;
                }

                // When the input is not all hex, neither branch runs and rfidStr still holds the
                // raw input; since that is non-empty, the final block skips it as well, so it
                // comes back without prefix or suffix.
                if (!TextUtils.isEmpty(numStr)) {
                    // A value that could not be parsed is never stepped. It only gets the prefix
                    // and suffix added.
                    if (num != Long.MIN_VALUE) {
                        // 步进算法 提取最后一个字母组的内容
                        int repeatIt = rfidPage; // 重复的次数
                        // Same block count as the numeric mode: ceil(rfidPage / rfidStepRepeat) -
                        // 1.
                        long loop = 0; // 重复次数的计数器
                        while (true) {
                            repeatIt -= rfidStepRepeat; // 减去重复的次数
                            if (repeatIt <= 0) {
                                break;
                            }
                            loop++;
                        }
                        num += rfidStepOffset * loop; // 偏移基础值

                        // 步进算法 end
                        long maxValue = 0; // 十六进制的最大值
                        // Lengths 1 to 8 select the largest value that many hex digits can hold;
                        // for any other length maxValue stays 0.
                        switch (rfidStepRadixLength) {
                            case 1: {
                                maxValue = 15; // 0xF
                                break;
                            }
                            case 2: {
                                maxValue = 255; // 0xFF
                                break;
                            }
                            case 3: {
                                maxValue = 4095; // 0xFFF
                                break;
                            }
                            case 4: {
                                maxValue = 65535; // 0xFFFF
                                break;
                            }
                            case 5: {
                                maxValue = 1048575; // 0xFFFFF
                                break;
                            }
                            case 6: {
                                maxValue = 16777215; // 0xFFFFFF
                                break;
                            }
                            case 7: {
                                maxValue = 268435455; // 0xFFFFFFF
                                break;
                            }
                            case 8: {
                                maxValue = 4294967295L; // FFFFFFFF
                                break;
                            }
                        }
                        // Negative values have maxValue added until they reach zero or above, and
                        // values above maxValue are reduced modulo maxValue. With length 2 (max
                        // 255), -3 becomes 252 (FC) and 300 becomes 45 (2D), while 255 itself
                        // stays FF.
                        if (num < 0) {
                            // 负数则回绕到十六进制范围内
                            do {
                                num = maxValue + num;
                            } while (num < 0);
                        } else if (num > maxValue){
                            // 超过则取模
                            num = num % maxValue;
                        }
                        // %X prints uppercase digits without padding, so leading zeros and
                        // lowercase letters of the input are not kept: "00fe" stepped by 1 prints
                        // "FF".
                        String formatResult = String.format("%X", num);
                        // numStr is the entire input here, so startStr and endStr are both empty
                        // and the result is the formatted value alone.
                        String startStr = rfidStr.substring(0, rfidStr.lastIndexOf(numStr));
                        String endStr = rfidStr.substring(rfidStr.lastIndexOf(numStr) + numStr.length());
                        rfidStr = startStr + formatResult + endStr;

                        final String prefix = rfidStepPrefix == null ? "" : rfidStepPrefix;
                        final String suffix = rfidStepSuffix == null ? "" : rfidStepSuffix;
                        rfidStr = String.format("%s%s%s", prefix, rfidStr, suffix);

                    } else {
                        final String prefix = rfidStepPrefix == null ? "" : rfidStepPrefix;
                        final String suffix = rfidStepSuffix == null ? "" : rfidStepSuffix;
                        rfidStr = String.format("%s%s%s", prefix, rfidStr, suffix);
                    }
                }
            }
        }

        // Reached with an empty value only when rfidStepInput is null or empty. Prefix and suffix
        // are then returned on their own, or an empty string when both are empty, so callers do
        // not receive null.
        if (TextUtils.isEmpty(rfidStr)) {
            final boolean prefixEmpty = TextUtils.isEmpty(rfidStepPrefix);
            final boolean suffixEmpty = TextUtils.isEmpty(rfidStepSuffix);
            if (!prefixEmpty || !suffixEmpty) {
                final String prefix = prefixEmpty ? "" : rfidStepPrefix;
                final String midStr = rfidStr == null ? "" : rfidStr;
                final String suffix = suffixEmpty ? "" : rfidStepSuffix;
                rfidStr = String.format("%s%s%s", prefix, midStr, suffix);
            } else {
                rfidStr = "";
            }
        }

        return rfidStr;
    }

    /**
     * Writes in the same order the parcel constructor reads, and the flags argument is not used.
     * Each boolean is written as a single byte, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(protocolVersion);
        parcel.writeInt(platform);
        parcel.writeString(platformFromFile);
        parcel.writeString(labelId);
        parcel.writeString(labelName);
        parcel.writeInt(labelWidth);
        parcel.writeInt(labelHeight);
        parcel.writeInt(labelColumns);
        parcel.writeInt(labelGap);
        parcel.writeInt(labelShape);
        parcel.writeString(bgUrl);
        parcel.writeString(bgCachePath);
        parcel.writeString(excelId);
        parcel.writeString(excelHash);
        parcel.writeString(excelUrl);
        parcel.writeString(excelCachePath);
        parcel.writeInt(dot);
        parcel.writeInt(rfidSence);
        parcel.writeString(rfidValue);
        parcel.writeInt(rfidPage);
        parcel.writeString(rfidStepInput);
        parcel.writeInt(rfidStepOffset);
        parcel.writeInt(rfidStepRepeat);
        parcel.writeString(rfidStepPrefix);
        parcel.writeString(rfidStepSuffix);
        parcel.writeInt(rfidStepRadixIndex);
        parcel.writeInt(rfidStepRadixLength);
        parcel.writeString(rfidExcelColumnName);
        parcel.writeInt(rfidExcelColumnIndex);
        parcel.writeByte((byte) (isVipTemplate ? 1 : 0));
        parcel.writeByte((byte) (isCurrentModify ? 1 : 0));
        parcel.writeByte((byte) (localContainsVip ? 1 : 0));
        parcel.writeString(ocrFileCache);
        parcel.writeString(localFileCache);
        parcel.writeString(localThumbCache);
    }

    /**
     * 深拷贝
     */
    public ArtEditSet deepCopy() {
        // Every field is a primitive or an immutable String, so plain assignment gives a copy that
        // shares no mutable state. A field added to the class but not here keeps its default in
        // the copy.
        ArtEditSet set = new ArtEditSet();
        set.protocolVersion = protocolVersion;
        set.platform = platform;
        set.platformFromFile = platformFromFile;
        set.labelId = labelId;
        set.labelName = labelName;
        set.labelWidth = labelWidth;
        set.labelHeight = labelHeight;
        set.labelColumns = labelColumns;
        set.labelGap = labelGap;
        set.labelShape = labelShape;
        set.bgUrl = bgUrl;
        set.bgCachePath = bgCachePath;
        set.excelId = excelId;
        set.excelHash = excelHash;
        set.excelUrl = excelUrl;
        set.excelCachePath = excelCachePath;
        set.dot = dot;
        set.rfidSence = rfidSence;
        set.rfidValue = rfidValue;
        set.rfidPage = rfidPage;
        set.rfidStepInput = rfidStepInput;
        set.rfidStepOffset = rfidStepOffset;
        set.rfidStepRepeat = rfidStepRepeat;
        set.rfidStepPrefix = rfidStepPrefix;
        set.rfidStepSuffix = rfidStepSuffix;
        set.rfidStepRadixIndex = rfidStepRadixIndex;
        set.rfidStepRadixLength = rfidStepRadixLength;
        set.rfidExcelColumnName = rfidExcelColumnName;
        set.rfidExcelColumnIndex = rfidExcelColumnIndex;
        set.isVipTemplate = isVipTemplate;
        set.isCurrentModify = isCurrentModify;
        set.localContainsVip = localContainsVip;
        set.ocrFileCache = ocrFileCache;
        set.localFileCache = localFileCache;
        set.localThumbCache = localThumbCache;
        return set;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel, so the content flags are 0.
        return 0;
    }

    /**
     * 处理 Excel 判断
     */
    public String handleRfidExcel(ExcelScene scene) {
        return null;
    }

    @Override
    public String toString() {
        // The text starts with "ArtEditSet{, ". labelGap is printed as labelMargin and rfidPage as
        // rfidStepPage. labelShape, rfidStepRadixIndex and rfidStepRadixLength are not printed.
        return "ArtEditSet{" +
                ", protocolVersion='" + protocolVersion + '\'' +
                ", platform='" + platform + '\'' +
                ", platformFromFile='" + platformFromFile + '\'' +
                ", labelId='" + labelId + '\'' +
                ", labelName='" + labelName + '\'' +
                ", labelWidth=" + labelWidth +
                ", labelHeight=" + labelHeight +
                ", labelColumns=" + labelColumns +
                ", labelMargin=" + labelGap +
                ", bgUrl='" + bgUrl + '\'' +
                ", bgCachePath='" + bgCachePath + '\'' +
                ", excelId='" + excelId + '\'' +
                ", excelHash='" + excelHash + '\'' +
                ", excelUrl='" + excelUrl + '\'' +
                ", excelCachePath='" + excelCachePath + '\'' +
                ", rfidSence=" + rfidSence +
                ", rfidValue='" + rfidValue + '\'' +
                ", rfidStepInput='" + rfidStepInput + '\'' +
                ", rfidStepOffset=" + rfidStepOffset +
                ", rfidStepRepeat=" + rfidStepRepeat +
                ", rfidStepPage=" + rfidPage +
                ", rfidStepPrefix='" + rfidStepPrefix + '\'' +
                ", rfidStepSuffix='" + rfidStepSuffix + '\'' +
                ", rfidExcelColumnName='" + rfidExcelColumnName + '\'' +
                ", rfidExcelColumnIndex=" + rfidExcelColumnIndex +
                ", dot=" + dot + '\'' +
                ", isVipTemplate =" + isVipTemplate + '\'' +
                ", isCurrentModify =" + isCurrentModify + '\'' +
                ", localContainsVip =" + localContainsVip + '\'' +
                ", ocrFileCache=" + ocrFileCache + '\'' +
                ", localFileCache=" + localFileCache + '\'' +
                ", localThumbCache=" + localThumbCache + '\'' +
                '}';
    }

    /**
     * 当前RFID的场景
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RFIDScene {}

    /**
     * 空
     */
    public static final int RFID_SENCE_EMPTY = 0x00;
    /**
     * 静态 文本
     */
    public static final int RFID_SENCE_TEXT = 0x01;
    /**
     * 步进
     */
    public static final int RFID_SENCE_STEP = 0x02;
    /**
     * Excel动态
     */
    public static final int RFID_SENCE_EXCEL = 0x03;

    /**
     * Marker annotation only. With SOURCE retention and no list of allowed values, it does not
     * restrict anything, and it is not applied to the labelShape field, which is a plain int
     * holding one of the TYPE_ constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LabelShape {}

    /**
     * TYPE_RECT is the default value of labelShape.
     */
    public static final int TYPE_RECT = 0x00;
    public static final int TYPE_ROUND = 0x01;
    public static final int TYPE_OVAL = 0x02;
}
