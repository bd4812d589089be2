/*
 * Holds the shared constants of the label editor: bit flags for element types, text styles and
 * touch handles, value ranges and steps for property controls, default sizes, dots-per-millimetre
 * factors, and lists of barcode, date and time formats. At 8 dots per millimetre, the default 40
 * mm width is 320 dots. COLOR_RED and the two format lists call App.getInstance() in static
 * initializers, so those calls run when the class is first initialized, for example on the first
 * static method call. The helpers turn numbers into Chinese numerals, append a separator to a
 * spreadsheet column name, and advance the number inside a step text in decimal or hexadecimal.
 * DateOffset carries six signed offsets through a Parcel.
 */
package com.quadavel.print.dl.article.pojo;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.IntDef;

import com.quadavel.print.dl.App;
import com.quadavel.universal.R;
import com.quadavel.universal.util.L;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * description: 标签常量
 */

public class ArtConst {

    /**
     * 单选 文字元素
     */
    public static final int MULTI_SELECT_TEXT = 0b0000_0001;
    /**
     * 单选 条形码
     */
    public static final int MULTI_SELECT_BAR = 0b0000_0010;
    /**
     * 单选 二维码
     */
    public static final int MULTI_SELECT_QR = 0b0000_0100;
    /**
     * 单选 日期
     */
    public static final int MULTI_SELECT_DATE = 0b0000_1000;
    /**
     * 单选 线条
     */
    public static final int MULTI_SELECT_LINE = 0b0001_0000;
    /**
     * 单选 形状
     */
    public static final int MULTI_SELECT_SHAPE = 0b0010_0000;
    /**
     * 单选 图片
     */
    public static final int MULTI_SELECT_IMAGE = 0b0100_0000;
    /**
     * 单选 表格
     */
    public static final int MULTI_SELECT_TABLE = 0b1000_0000;
    /**
     * 单选 RFID图标
     */
    public static final int MULTI_SELECT_ICON = 0b1_0000_0000;
    /**
     * 全部元素类型组合
     */
    public static final int MULTI_LAYOUT_COMPOSE = MULTI_SELECT_TEXT | MULTI_SELECT_BAR | MULTI_SELECT_QR
            | MULTI_SELECT_DATE | MULTI_SELECT_LINE | MULTI_SELECT_SHAPE | MULTI_SELECT_IMAGE
            | MULTI_SELECT_TABLE | MULTI_SELECT_ICON;
    /**
     * 组合 文本+条形码+二维码
     */
    public static final int MULTI_DATA_COMPOSE = MULTI_SELECT_TEXT | MULTI_SELECT_BAR | MULTI_SELECT_QR;


    /**
     * 空 多选
     */
    public static final int MULTI_SELECT_NULL = 0b0000_0000_0000;

    /**
     * Each element-type flag above is a distinct power of two, so a selection mask is tested with
     * (mask & MULTI_SELECT_BAR) != 0. MULTI_LAYOUT_COMPOSE sets all nine bits (0x1FF), and
     * MULTI_DATA_COMPOSE is 0b111, the text, barcode and QR bits. flag = true lets lint accept
     * ORed values. SOURCE retention means the annotation is dropped at compile time and does no
     * runtime check.
     */
    @IntDef(flag = true, value = {
            MULTI_SELECT_NULL, MULTI_SELECT_TEXT, MULTI_SELECT_BAR, MULTI_SELECT_QR, MULTI_SELECT_DATE,
            MULTI_SELECT_LINE, MULTI_SELECT_SHAPE, MULTI_SELECT_IMAGE, MULTI_SELECT_TABLE, MULTI_SELECT_ICON,
            MULTI_LAYOUT_COMPOSE, MULTI_DATA_COMPOSE
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface MultiType {
    }

    /**
     * 操作对象的区域
     */
    public static Rect operationRect;

    /**
     * 2色打印 颜色
     */
    public static final int COLOR_FLAG_BLACK = 0;
    public static final int COLOR_FLAG_RED = 1;

    /**
     * Without flag = true, lint accepts only one of the two colour values, not an ORed mix.
     */
    @IntDef({COLOR_FLAG_BLACK, COLOR_FLAG_RED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ColorFlag {
    }

    /**
     * 线条类型
     */
    public static final int PROP_LINE_TYPE_SOLID = 0;
    public static final int PROP_LINE_TYPE_DOTTED = 1;

    /**
     * LineType is a single value, solid or dotted, and is not a bit mask.
     */
    @IntDef({PROP_LINE_TYPE_SOLID, PROP_LINE_TYPE_DOTTED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LineType {
    }


    /**
     * 默认标签宽度(mm)
     */
    public static final int SETTING_DEFAULT_WIDTH_MM = 40;
    /**
     * 默认标签长度(mm)
     */
    public static final int SETTING_DEFAULT_HEIGHT_MM = 30;
    /**
     * 默认标签边距(mm)
     */
    public static final int SETTING_DEFAULT_MARGIN_MM = 2;
    /**
     * 默认列数
     */
    public static final int SETTING_DEFAULT_COLUMN = 1;
    /**
     * 最大标签宽度(mm)
     */
    public static final int SETTING_MAX_CLOUMN_WIDTH_MM = 190;

    /**
     * 每毫米点数
     * 203dpi(热敏): 203dpi × (1 / 25.4)mm = 8dot/mm
     */
    public static final int SETTING_DPI_DOT_203 = 8;
    /**
     * 300dpi：300dpi × (1 / 25.4)mm = 12dot/mm
     */
    public static final int SETTING_DPI_DOT_300 = 12;
    /**
     * 600dpi：600dpi × (1 / 25.4)mm = 24dot/mm
     */
    public static final int SETTING_DPI_DOT_600 = 24;

    /**
     * MM => Point 缩放比
     */
    public static final float WINDOW_SCALE_DEFAULT = 1.0f;
    public static final float WINDOW_SCALE_MAX = 2f;

    /**
     * 标签选择工具/行线 默认线宽(mm)
     */
    public static final float PROP_LINE_STROKE_MM_DEFAULT = 0.5f;
    /**
     * 标签选择工具/形状 默认边宽
     */
    public static final float PROP_SHAPE_MM_STROKE_DEFAULT = 1f;
    /**
     * 标签选择工具/表格 默认边宽
     */
    public static final float TABLE_MM_LINE_STROKE_DEFAULT = 0.5f;
    /**
     * 标签选择工具 默认效果
     */
    public static final float LINE_EFFECT_DEFAULT = 1.0f;
    public static final float PROP_SHAPE_EFFECT_DEFAULT = 1.0f;


    /**
     * QRCode/DM模式最小像素长宽(前端)
     */
    public static final float PROP_QR_WIDTH_MIN = 5;

    /**
     * QRCode/PDF417模式最小像素长宽(前端)
     */
    public static final float PROP_QR_PDF417_WIDTH_MIN = 12.57f;
    /**
     * The PDF417 minimums keep a fixed shape: 3 × PROP_QR_PDF417_RATIO (4.19) gives the 12.57
     * minimum width.
     */
    public static final float PROP_QR_PDF417_HEIGHT_MIN = 3f;
    public static final float PROP_QR_PDF417_RATIO = 4.19f;

    /**
     * 表格单元格最小宽度
     */
    public static final int TABLE_CELL_MM_WITH_MIN = 0;

    /**
     * 表格操作多选/单选模式
     */
    public static final int TABLE_MULTI_SELECT_MODE = 2;
    /**
     * The two table selection modes are plain values compared with equality.
     */
    public static final int TABLE_SINGLE_SELECT_MODE = 1;
    /**
     * 表格列数范围
     */
    public static final float TABLE_COL_NUM_MAX = 15;
    /**
     * The column-count limits are floats, although counts are whole numbers. An int count compared
     * with them is promoted to float.
     */
    public static final float TABLE_COL_NUM_MIN = 1;

    /**
     * From 0 to 1 in steps of 0.1, the table line size has 11 settings.
     */
    public static final float TABLE_LINE_SIZE_MAX = 1f;
    public static final float TABLE_LINE_SIZE_MIN = 0f;
    public static final float TABLE_LINE_SIZE_STEP = 0.1f;

    /**
     * From 0 to 10 in steps of 0.1, table line spacing has 101 settings. Letter spacing below uses
     * the same range and step.
     */
    public static final float TABLE_MM_LINE_SPACING_MAX = 10;
    public static final float TABLE_MM_LINE_SPACING_MIN = 0;
    public static final float TABLE_MM_LINE_SPACING_STEP = 0.1f;

    public static final float TABLE_MM_LETTER_SPACING_MAX = 10;
    public static final float TABLE_MM_LETTER_SPACING_MIN = 0;
    public static final float TABLE_MM_LETTER_SPACING_STEP = 0.1f;
    /**
     * 表格默认 单元自适应宽度
     */
    public static final int TABLE_CELL_MM_DEFAULT_WITH = 9;
    /**
     * A default table cell is 9 mm wide and 5 mm tall.
     */
    public static final int TABLE_CELL_MM_DEFAULT_HEIGHT = 5;
    /**
     * 表格线宽(mm)
     */
    public static final float TABLE_MM_LINE_WIDTH = 0.2f;
    /**
     * 表格默认行数
     */
    public static final int TABLE_DEFAULT_ROW_NUM = 3;
    /**
     * 表格默认列数
     */
    public static final int TABLE_DEFAULT_COL_NUM = 2;

    /**
     * Like the column limits, the row limits are floats covering 1 to 15.
     */
    public static final float TABLE_ROW_NUM_MAX = 15;
    public static final float TABLE_ROW_NUM_MIN = 1;

    /**
     * This 5 pt minimum equals FRAME_TABLE_PT_SIZE_MIN.
     */
    public static final float TABLE_PT_SIZE_MIN = 5f;
    /**
     * 表格单元格高度范围(mm)
     */
    public static final float TABLE_CELL_MM_HEIGHT_MAX = 50;
    /**
     * A cell height may be 0, and the upper limit of 50 mm matches TABLE_CELL_MM_WITH_MAX.
     */
    public static final float TABLE_CELL_MM_HEIGHT_MIN = 0;
    /**
     * 表格单元格宽度上限(mm)
     */
    public static final float TABLE_CELL_MM_WITH_MAX = 50;

    /**
     * 表格文本对齐方式
     */
    public static final int TABLE_ALIGN_LEFT = 0;
    /**
     * The table alignments start at 0, while the element ALIGN_ values below start at 1. The two
     * sets are not interchangeable.
     */
    public static final int TABLE_ALIGN_CENTER = 1;
    public static final int TABLE_ALIGN_RIGHT = 2;
    /**
     * 标签选择工具/形状 描边/填充
     */
    public static final int PROP_SHAPE_BORDER_STROKE = 0b1;
    /**
     * Stroke and fill use separate bits, so both can be held in one int as 0b11.
     */
    public static final int PROP_SHAPE_BORDER_FILL = 0b10;

    /**
     * The shape styles are plain values 1 to 4, not flags. TRIANGLE (0b011) equals RECT | CIRCLE,
     * so compare them with == rather than masking.
     */
    public static final int PROP_SHAPE_STYLE_RECT = 0b001;
    public static final int PROP_SHAPE_STYLE_CIRCLE = 0b010;
    public static final int PROP_SHAPE_STYLE_TRIANGLE = 0b011;
    public static final int PROP_SHAPE_STYLE_OVAL = 0b100;

    /**
     * 标签选择工具/形状 边宽范围及步进(mm)
     */
    public static final float PROP_SHAPE_STROKE_MM_MIN = 0.1f;
    /**
     * From 0.1 to 5 mm in 0.1 mm steps, the shape stroke has 50 settings.
     */
    public static final float PROP_SHAPE_STROKE_MM_MAX = 5f;
    public static final float PROP_SHAPE_STROKE_MM_STEP = 0.1f;

    /**
     * 标签选择编辑器/线条 最小/最大尺寸
     */
    public static final float PROP_LINE_MM_SIZE_MIN = 0.1f;
    /**
     * Line thickness shares the shape stroke's 0.1 to 5 mm range.
     */
    public static final float PROP_LINE_MM_SIZE_MAX = 5f;

    /**
     * 标签选择编辑器/线条 调整进度
     */
    public static final float PROP_LINE_SIZE_STEP = 0.1f;
    /**
     * The 1 step applies to the whole-millimetre length range PROP_LINE_MM_WIDTH_MIN..MAX, and the
     * 0.1 step applies to thickness.
     */
    public static final float PROP_LINE_WIDTH_STEP = 1f;

    /**
     * 标签选择编辑器/线条 旋转调整值范围
     */
    public static final int PROP_LINE_ROTATION_DEGREE_MIN = 0;
    /**
     * Both ends are included, so 0 and 360 describe the same angle and there are 361 settings at
     * the 1-degree step.
     */
    public static final int PROP_LINE_ROTATION_DEGREE_MAX = 360;
    /**
     * 标签选择编辑器/线条 旋转步进
     */
    public static final int PROP_LINE_ROTATION_STEP = 1;

    /**
     * 标签选择编辑器/线条 最小/最大尺寸
     */
    public static final int PROP_LINE_MM_WIDTH_MIN = 1;
    /**
     * Line length runs from 1 to 100 mm in whole millimetres.
     */
    public static final int PROP_LINE_MM_WIDTH_MAX = 100;

    /**
     * 标签编辑器/文本元素 尺寸范围及默认值
     */
    public static final float PROP_TEXT_PT_SIZE_MIN = 3;
    /**
     * Font sizes run from 3 to 100 pt and start at 9 pt.
     */
    public static final float PROP_TEXT_PT_SIZE_MAX = 100;
    public static final float PROP_TEXT_PT_SIZE_DEFAULT = 9f;

    /**
     * 标签编辑器/条形码 文字尺寸范围
     */
    public static final int PROP_BAR_TEXT_SIZE_PT_MIN = 3;
    /**
     * Barcode caption text has a narrower 3 to 30 pt range than free text.
     */
    public static final int PROP_BAR_TEXT_SIZE_PT_MAX = 30;

    /**
     * 标签编辑器/文本元素 尺寸编辑步进
     */
    public static final float PROP_TEXT_PT_SIZE_STEP = 1;
    /**
     * 标签编辑器/文本元素 X轴缩放范围
     */
    public static final float PROP_TEXT_SCALE_X_MIN = 0.3f;
    /**
     * A horizontal text scale runs from 0.3 to 5 times the normal width, in steps of 0.03.
     */
    public static final float PROP_TEXT_SCALE_X_MAX = 5f;
    /**
     * 标签编辑器/文本元素 X轴缩放步进
     */
    public static final float PROP_TEXT_SCALE_X_STEP = 0.03f;

    /**
     * 标签编辑器/文本元素 行/列间隔步进
     */
    public static final float PROP_TEXT_MM_LINE_SPACING_MIN = 0;
    /**
     * Text spacing limits match the table spacing limits: 0 to 10 mm in 0.1 mm steps.
     */
    public static final float PROP_TEXT_MM_LINE_SPACING_MAX = 10;
    public static final float PROP_TEXT_MM_LINE_SPACING_STEP = 0.1f;

    public static final float PROP_TEXT_MM_LETTER_SPACING_MIN = 0;
    public static final float PROP_TEXT_MM_LETTER_SPACING_MAX = 10;
    public static final float PROP_TEXT_MM_LETTER_SPACING_STEP = 0.1f;
    /**
     * 标签编辑器/文本元素 圆弧值步进
     */
    public static final float PROP_TEXT_ARC_MIN = -1f;
    /**
     * The arc value runs symmetrically from -1 to 1, with 0 in the middle. At a 0.1 step that
     * gives 21 settings.
     */
    public static final float PROP_TEXT_ARC_MAX = 1f;
    public static final float PROP_TEXT_ARC_STEP = 0.1f;

    /**
     * A date element is either fixed (0) or live (1).
     */
    public static final int PROP_TEXT_DATE_TYPE_FIXED = 0b0;
    public static final int PROP_TEXT_DATE_TYPE_LIVE = 0b1;
    /**
     * 标签编辑器/日期 默认偏移范围
     */
    public static final int PROP_TEXT_DATE_YEAR_OFFSET_MIN = -999;
    /**
     * The offset ranges widen as the unit gets smaller: ±999 years, ±9999 months, ±99999 days.
     */
    public static final int PROP_TEXT_DATE_YEAR_OFFSET_MAX = 999;
    public static final int PROP_TEXT_DATE_YEAR_OFFSET_DEFAULT = 0;
    public static final int PROP_TEXT_DATE_MONTH_OFFSET_MIN = -9999;
    public static final int PROP_TEXT_DATE_MONTH_OFFSET_MAX = 9999;
    public static final int PROP_TEXT_DATE_MONTH_OFFSET_DEFAULT = 0;
    public static final int PROP_TEXT_DATE_DAY_OFFSET_MIN = -99999;
    public static final int PROP_TEXT_DATE_DAY_OFFSET_MAX = 99999;
    public static final int PROP_TEXT_DATE_DAY_OFFSET_DEFAULT = 0;
    /**
     * The hour, minute and second limits are one less than a full next unit, so a single field
     * stays under one day, one hour or one minute.
     */
    public static final int PROP_TEXT_DATE_HOUR_OFFSET_MIN = -23;
    public static final int PROP_TEXT_DATE_HOUR_OFFSET_MAX = 23;
    public static final int PROP_TEXT_DATE_HOUR_OFFSET_DEFAULT = 0;
    public static final int PROP_TEXT_DATE_MINTUE_OFFSET_MIN = -59;
    public static final int PROP_TEXT_DATE_MINTUE_OFFSET_MAX = 59;
    public static final int PROP_TEXT_DATE_MINTUE_OFFSET_DEFAULT = 0;
    public static final int PROP_TEXT_DATE_SECOND_OFFSET_MIN = -59;
    public static final int PROP_TEXT_DATE_SECOND_OFFSET_MAX = 59;
    public static final int PROP_TEXT_DATE_SECOND_OFFSET_DEFAULT = 0;

    /**
     * 步进变量
     */
    public static final int PROP_TEXT_STEP_OFFSET_MIN = 1;
    /**
     * A step amount is at least 1, and a value of 0 is outside the range.
     */
    public static final int PROP_TEXT_STEP_OFFSET_MAX = 999;
    public static final int PROP_TEXT_STEP_OFFSET_DEFAULT = 1;

    /**
     * This sets the step direction. stepDelta in handleRFIDStep plays a similar role through its sign.
     */
    public static final int PROP_TEXT_STEP_VAR_INCREMENT = 0;
    public static final int PROP_TEXT_STEP_VAR_DECREMENT = 1;

    /**
     * RFID增量步进
     */
    public static final int PROP_RFID_INFLATE_OFFSET_MIN = -999;
    /**
     * The RFID increment may be negative, down to -999, and defaults to 1.
     */
    public static final int PROP_RFID_INFLATE_OFFSET_MAX = 999;
    public static final int PROP_RFID_INFLATE_OFFSET_DEFAULT = 1;

    public static final int PROP_RFID_INFLATE_REPEAT_DEFAULT = 1;

    public static final int PROP_RFID_INFLATE_RADIX_LENGTH_MIN = 1;
    /**
     * handleRFIDStep has a hexadecimal wrap case for each radix length from 1 to 8.
     */
    public static final int PROP_RFID_INFLATE_RADIX_LENGTH_MAX = 8;
    public static final int PROP_RFID_INFLATE_RADIX_LENGTH_DEFAULT = 8;
    /**
     * 步进变量元素的步进值正则
     **/
    public static final String STEP_FIND_DEC_REGEX = "([+-]?\\d+)";
    /**
     * STEP_FIND_DEC_REGEX takes an optional sign, and this variant matches only the unsigned digit
     * run.
     */
    public static final String STEP_FIND_DEC_REGEX_ABS = "(\\d+)";
    /**
     * The anchors make the pattern match only when the whole string is hexadecimal digits. It
     * never finds a hex run inside other text.
     */
    public static final String STEP_FIND_HEX_REGEX = "^[A-Fa-f0-9]+$";

    /**
     * 10/16进制
     */
    public static final int RADIX_DEC = 0b0001;
    public static final int RADIX_HEX = 0b10000;


    /**
     * 操作线条参数flag
     */
    public static final int OP_FLAG_MULTI_TRANSLATE = 0b1111_0000_0000_0000;
    public static final int OP_FLAG_NONE = 0b0000;
    public static final int OP_FLAG_LEFT_TOP = 0b0001;
    public static final int OP_FLAG_LEFT_BOTTOM = 0b0010;
    public static final int OP_FLAG_RIGHT_TOP = 0b0100;
    public static final int OP_FLAG_RIGHT_BOTTOM = 0b1000;
    /**
     * OP_FLAG_NORMAL is all four corner bits, 0b1111 or 15.
     */
    public static final int OP_FLAG_NORMAL = OP_FLAG_LEFT_TOP | OP_FLAG_LEFT_BOTTOM | OP_FLAG_RIGHT_TOP | OP_FLAG_RIGHT_BOTTOM;
    public static final int OP_FLAG_CENTER_TOP = 0b10000;
    /**
     * CENTER_BOTTOM (0b10001) shares bit 0 with LEFT_TOP, and LINE_TOUCH (0b10010) shares bit 1
     * with LEFT_BOTTOM. These three values must be told apart with ==, not with masks.
     */
    public static final int OP_FLAG_CENTER_BOTTOM = 0b10001;
    public static final int OP_FLAG_LINE_TOUCH = 0b10010;

    /**
     * 多选平移最小距离(mm)
     */
    public static final float MULTI_TRANSLATE_MM_MIN = 0.1f;

    /**
     * BorderOperFlag has no public modifier, so only this package can use it. MULTI_TRANSLATE
     * takes the top nibble of the low 16 bits, 0xF000, above every other flag.
     */
    @IntDef(flag = true, value = {
            OP_FLAG_NONE, OP_FLAG_LEFT_TOP, OP_FLAG_LEFT_BOTTOM, OP_FLAG_RIGHT_TOP, OP_FLAG_RIGHT_BOTTOM,
            OP_FLAG_NORMAL, OP_FLAG_CENTER_TOP, OP_FLAG_CENTER_BOTTOM, OP_FLAG_LINE_TOUCH,
            OP_FLAG_MULTI_TRANSLATE
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface BorderOperFlag {
    }


    // =========================表格
    public static final int CONTENT_TEXT = 1;
    /**
     * Table cell content kinds are plain values 1 to 3.
     */
    public static final int CONTENT_STEP = 2;
    public static final int CONTENT_IMPORT = 3;

    public static final String FRAME_EXCEL_HEADER_SEPARATOR = ":";

    /**
     * Appends FRAME_EXCEL_HEADER_SEPARATOR to a non-empty name, so "A" becomes "A:". A null or
     * empty name gives "" because TextUtils.isEmpty treats both as empty.
     */
    public static String formatExcelColumnName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        } else {
            return name + FRAME_EXCEL_HEADER_SEPARATOR;
        }

    }

    /**
     * Font sizes in a framed table run from 5 to 20 pt.
     */
    public static final float FRAME_TABLE_PT_SIZE_MIN = 5.0f;
    public static final float FRAME_TABLE_PT_SIZE_MAX = 20.0f;

    /**
     * 表格单元格 拆分/合并
     */
    public static final int TABLE_CELL_SPLIT = 0b1;
    /**
     * Split and merge use separate bits.
     */
    public static final int TABLE_CELL_MERGE = 0b10;


    /**
     * -------------- 文本元素可用数据源类型 --------------
     */
    public static final int TYPE_NULL = 0;
    /**
     * The text source types skip 5. Image sources continue at 7 and 8.
     */
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_TEXT_STEP = 2;
    public static final int TYPE_TEXT_EXCEL = 3;
    public static final int TYPE_TEXT_DATE = 4;
    public static final int TYPE_TEXT_UNION = 6;

    /**
     * 数据源类型: 图片
     */
    public static final int TYPE_IMAGE_ICON = 7;
    public static final int TYPE_IMAGE_PICTURE = 8;

    /**
     * 元素排列样式
     */
    public static final int ART_STYLE_NORMAL = 0;
    /**
     * The arrangement styles are plain values 0 to 2.
     */
    public static final int ART_STYLE_VERTICAL = 1;
    public static final int ART_STYLE_OVAL = 2;

    public static final int ART_BORDER_WIDTH = 1;

    /**
     * 对齐方式
     */
    public static final int ALIGN_LEFT = 1;
    /**
     * The alignment values run from 1 to 5.
     */
    public static final int ALIGN_CENTER = 2;
    public static final int ALIGN_RIGHT = 3;
    public static final int ALIGN_FIX_XY = 4;
    public static final int ALIGN_FIX_AUTO = 5;

    /**
     * 锚点
     */
    public static final int ANCHOR_LINE = 8;
    /**
     * The anchors are powers of two from 8 up, so none shares a bit with the alignment values 1 to
     * 5.
     */
    public static final int ANCHOR_CENTER_V = 16;
    public static final int ANCHOR_CENTER_H = 32;
    public static final int ANCHOR_CENTER = 64;

    /**
     * 缩放方式
     */
    public static final int ZOOM_STYLE_RATIO = 1;
    /**
     * The two zoom styles are 1 and 16, and do not overlap in bits.
     */
    public static final int ZOOM_STYLE_MATCH = 16;


    public static final int KEY_INPUT_CLOSE = 0;
    public static final int KEY_INPUT_OPEN = 1;


    /**
     * 文本样式
     */
    public static final int TEXT_STYLE_UNDER_LINE = 0b0001;                //带下划线
    /**
     * Each text style is its own bit, so bold and italic together are 0b1100, or 12.
     */
    public static final int TEXT_STYLE_DELETE_LINE = 0b0010;                // 带删除线
    public static final int TEXT_STYLE_BOLD = 0b0100;                     //粗体
    public static final int TEXT_STYLE_ITALIC = 0b1000;                   //斜体
    public static final int TEXT_STYLE_COLOR_INVERT = 0b10000;            //反显


    /**
     * -------------- 文本部分 --------------
     */
    public static final String FONT_SYSTEM_DEFAULT = "AppFont";


    public static final int POSITION_TEXT_TOP = 1;       //目标在上
    public static final int POSITION_TEXT_BOTTOM = 0;    //目标在下
    public static final int POSITION_TEXT_NONE = 2;      //无文本

    /**
     * Despite the binary literals, ColorMode has no flag = true. A single mode is expected.
     */
    public static final int IMAGE_COLOR_MODE_ORIGINAL = 0b0;
    public static final int IMAGE_COLOR_MODE_SHAKE = 0b1;
    public static final int IMAGE_COLOR_MODE_COLORFUL = 0b10;

    @IntDef({IMAGE_COLOR_MODE_ORIGINAL, IMAGE_COLOR_MODE_SHAKE, IMAGE_COLOR_MODE_COLORFUL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ColorMode {
    }


    /**
     * Dithering runs from 1 to 200 and starts at 100, the middle of that range.
     */
    public static final int IMAGE_COLOR_DITHER_MIN = 1;
    public static final int IMAGE_COLOR_DITHER_MAX = 200;
    public static final int IMAGE_COLOR_DITHER_DEFAULT = 100;

    /**
     * The shake threshold runs from 5 up to 255, the largest 8-bit value.
     */
    public static final int IMAGE_COLOR_SHAKE_MIN = 5;
    public static final int IMAGE_COLOR_SHAKE_MAX = 255;
    public static final int IMAGE_COLOR_SHAKE_DEFAULT = 100;

    /**
     * Brightness is centred on 0, and contrast and saturation below are centred on 50 of 0 to 100.
     */
    public static final int IMAGE_COLOR_BRIGHT_MIN = -100;
    public static final int IMAGE_COLOR_BRIGHT_MAX = 100;
    public static final int IMAGE_COLOR_BRIGHT_DEFAULT = 0;

    public static final int IMAGE_COLOR_CONTRAST_MIN = 0;
    public static final int IMAGE_COLOR_CONTRAST_MAX = 100;
    public static final int IMAGE_COLOR_CONTRAST_DEFAULT = 50;

    public static final int IMAGE_COLOR_SATUR_MIN = 0;
    public static final int IMAGE_COLOR_SATUR_MAX = 100;
    public static final int IMAGE_COLOR_SATUR_DEFAULT = 50;

    /**
     * This call runs during class initialization and depends on App.getInstance() at that moment.
     */
    public static final int COLOR_RED = App.getInstance().getColor(R.color.red_F5);


    /**
     * 日期格式
     */
    public final static String[] dateFormatList = {
            App.getInstance().getString(com.quadavel.print.dl.R.string.const_nullstr), "yyyy年MM月dd日", "yyyy年MM月", "MM月dd日",
            "yyyy-MM-dd", "yyyy-MM", "MM-dd",
            "yyyy/MM/dd", "yyyy/MM", "MM/dd",
            "yyyyMMdd", "yyMMdd", "dd", "MM", "MMdd",


            "MMddyyyy", "MM/dd/yyyy", "MM-dd-yyyy", "MM.dd.yyyy", "MMddyy", "MM/dd/yy", "MM-dd-yy", "MM.dd.yy",
            "ddMMyyyy", "dd/MM/yyyy", "dd-MM-yyyy", "dd.MM.yyyy", "ddMMyy", "dd/MM/yy", "dd-MM-yy", "dd.MM.yy",


            "yyyy年MM月dd日(汉字)", "yyyy年MM月(汉字)"
    };


    /**
     * 判断字符串是否为数字(可带小数部分),如6、6.0、-6.5等都为true
     */
    public static boolean isStepFloatNumber(String number) {
        // matches() needs the whole string to fit, so "6" and "-6.5" pass while "+5" and "" fail.
        // A new Pattern is compiled on every call.
        return Pattern.compile("-?[0-9]+(.[0-9]+)?").matcher(number).matches();
    }

    /**
     * Builds the Chinese numeral digit by digit from the lowest place, pairing each digit with the
     * unit at its position, then tidies the string with regular expressions. 0 and negative input
     * skip the loop and give "".
     */
    public static String convertCNMonthOrDay(int month) {
        String numerals = "零一二三四五六七八九";
        String[] unit = {"", "十", "百", "千", "万", "十", "百", "千", "亿", "十", "百", "千"};
        String result = "";
        int i = 0;
        // Each pass takes the lowest digit and prepends it with its place unit. For 105 the raw
        // result is 一百零十五.
        while (month > 0) {
            int digit = month % 10;
            result = numerals.substring(digit, digit + 1) + unit[i] + result;
            month /= 10;
            i += 1;
        }
        // A zero followed by a unit keeps only the zero, so 一百零十五 becomes 一百零五.
        result = result.replaceAll("零[千百十]", "零");
        // A leading one-ten is shortened to ten, so 12 gives 十二 rather than 一十二.
        result = result.replaceAll("一+十", "十");
        result = result.replaceAll("零+", "零");
        // A trailing zero is dropped, so 10 goes 一十零 → 十零 → 十 and 20 gives 二十.
        result = result.replaceAll("零$", "");
        return result;
    }

    /**
     * Maps each decimal digit to its Chinese numeral without place units, so 305 becomes 三〇五.
     */
    public static final String convertCNYear(int year) {
        char[] ch = (year + "").toCharArray();
        StringBuilder sb = new StringBuilder();
        //遍历字符串
        for (int i = 0; i < ch.length; i++) {
            //读取在字符串中的char值
            char c = ch[i];
            // Without a default case, characters other than digits are skipped. The minus sign of
            // a negative number gives no output.
            switch (c) {
                case '0':
                    sb.append("〇");
                    break;
                case '1':
                    sb.append("一");
                    break;
                case '2':
                    sb.append("二");
                    break;
                case '3':
                    sb.append("三");
                    break;
                case '4':
                    sb.append("四");
                    break;
                case '5':
                    sb.append("五");
                    break;
                case '6':
                    sb.append("六");
                    break;
                case '7':
                    sb.append("七");
                    break;
                case '8':
                    sb.append("八");
                    break;
                case '9':
                    sb.append("九");
                    break;
            }
        }
        return sb.toString();
    }


    /**
     * Advances the number in an RFID step text and wraps the result in prefix and suffix. radix 0
     * counts in decimal and radix 1 in hexadecimal. These are not the RADIX_DEC and RADIX_HEX
     * values, and any other radix returns currentText unchanged. stepDelta gives the sign and size of
     * each step. For example, 1 counts up and -1 counts down.
     */
    public String handleRFIDStep(int radix, int radixLength, String currentText, String prefix, String suffix, int repeat, int repeatOffset, int stepDelta) {
        // numberStr stays "" when no number is found. The later parse then fails and the text is
        // left unstepped.
        String numberStr = "";
        String numberText = currentText;
        if (!TextUtils.isEmpty(currentText)) {
            // radix: 0 十进制, 1 十六进制
            if (radix == 0) {
                Matcher matcher = Pattern.compile(STEP_FIND_DEC_REGEX).matcher(currentText);
                // The loop keeps only the last match, so in "A12B34" it is 34 that is stepped.
                while (matcher.find()) {
                    numberStr = matcher.group();
                }
                long d = 0;
                try {
                    // Empty text or a number too long for a long throws here. The error is logged,
                    // and Long.MIN_VALUE marks the parse as failed.
                    d = Long.valueOf(numberStr);
                } catch (Exception e) {
                    L.wtf(e);
                    d = Long.MIN_VALUE;
                }
                // A match with a leading plus fails isStepFloatNumber, so "+5" is not stepped and
                // falls through to the prefix and suffix wrap.
                if (!TextUtils.isEmpty(numberStr) && isStepFloatNumber(numberStr)) {

                    if (d != Long.MIN_VALUE) {
                        long currentLength = numberStr.length();
                        // A negative match has its minus sign counted in numberStr, so the sign is
                        // taken off the width. "X-05" parses as -5 with width 2.
                        boolean highZero = d < 0;
                        if (highZero) {
                            currentLength = currentLength - 1;
                        }
                        long stepCount = -1L;
                        // The number of steps is how many times repeatOffset can be taken from
                        // repeat before repeat drops to zero or below, minus one. For example,
                        // repeat 5 and offset 2 go 3, 1, -1, which gives stepCount 2. With repeat 3 and
                        // offset 1, stepCount is 2.
                        do {
                            stepCount += 1L;
                            repeat -= repeatOffset;
                        } while (repeat > 0);

                        // Example: "A007" with stepCount 2 and stepDelta 1 becomes 9. It is printed with
                        // width 3 as "009", which gives "A009".
                        d += stepCount * stepDelta;
                        boolean isMinus = d < 0;
                        // Results below -999999 are held at -999999. There is no upper limit, so
                        // "99" stepped by 1 prints "100", wider than before.
                        boolean isOverMax = d < -999999;
                        d = isOverMax ? -999999 : d;
                        //判断是否负数
                        if (isMinus) {
                            long maxNumber = Math.abs(d);
                            String minusStr = String.format("%0" + currentLength + "d", maxNumber);
                            numberText = "-" + minusStr;
                        } else {
                            numberText = String.format("%0" + currentLength + "d", d);
                        }
                        // The stepped match is the rightmost digit run, and no digits follow it,
                        // so lastIndexOf finds the same place and only that run is replaced.
                        int start = currentText.lastIndexOf(numberStr);
                        String startText = currentText.substring(0, start);
                        String endText = currentText.substring(start + numberStr.length());
                        numberText = startText + numberText + endText;
                    } else {
                        numberText = currentText;
                    }

                    // A null or empty prefix or suffix adds nothing.
                    numberText = String.format("%s%s%s", TextUtils.isEmpty(prefix) ? "" : prefix, numberText, TextUtils.isEmpty(suffix) ? "" : suffix);

                } else {
                    // Text with no digits, or whose last number begins with '+', comes back
                    // unchanged inside the prefix and suffix.
                    numberText = String.format("%s%s%s", TextUtils.isEmpty(prefix) ? "" : prefix, currentText, TextUtils.isEmpty(suffix) ? "" : suffix);
                }
            } else if (radix == 1) {
                // Because the pattern is anchored, numberStr becomes the whole text when the text
                // is all hex digits and stays "" otherwise. "1A" matches, and "ID1A" does not.
                Matcher matcher = Pattern.compile(STEP_FIND_HEX_REGEX).matcher(currentText);
                while (matcher.find()) {
                    numberStr = matcher.group();
                }
                long d = 0;
                try {
                    // Long.valueOf with radix 16 covers values up to 0xFFFFFFFF. On failure d is
                    // set to Long.MIN_VALUE, which leaves the text as it is.
                    d = Long.valueOf(numberStr, 16);
                } catch (Exception e) {
                    L.wtf(e);
                    d = Long.MIN_VALUE;
                }

                // When the text is not all hex, this block is skipped and currentText is returned
                // without a prefix or suffix, unlike the decimal branch.
                if (!TextUtils.isEmpty(numberStr)) {
                    // A value that could not be parsed is not stepped.
                    // The text is kept, and only prefix and suffix are added.
                    if (d != Long.MIN_VALUE) {
                        long stepCount = -1L;
                        do {
                            stepCount += 1L;
                            repeat -= repeatOffset;
                        } while (repeat > 0);
                        d += stepCount * stepDelta;
                        boolean isMinus = d < 0;
                        // maxNum is the largest value that radixLength hex digits can hold. A
                        // length of 2 gives 0xFF, or 255.
                        long maxNum = 0x000_0000_0000L;
                        switch (radixLength) {
                            case 1:
                                maxNum = 0xf;
                                break;
                            case 2:
                                maxNum = 0xff;
                                break;
                            case 3:
                                maxNum = 0xfff;
                                break;
                            case 4:
                                maxNum = 0xffff;
                                break;
                            case 5:
                                maxNum = 0xfffff;
                                break;
                            case 6:
                                maxNum = 0xffffff;
                                break;
                            case 7:
                                maxNum = 0xfffffff;
                                break;
                            case 8:
                                maxNum = 0xffff_ffffL;
                                break;
                        }
                        // A negative result has maxNum added until it is no longer negative. With
                        // length 2, -1 becomes 254, printed "FE".
                        if (isMinus) {
                            do {
                                d += maxNum;
                            } while (d < 0);
                        } else if (d > maxNum) {
                            // A result above maxNum is reduced modulo maxNum, so with length 2,
                            // 256 becomes 1. A result of exactly 255 stays "FF".
                            d %= maxNum;
                        }

                        // %X prints uppercase with no zero padding, so "0A" stepped by 1 becomes
                        // "B".
                        numberText = String.format("%X", d);

                        // numberStr is the whole text here, so start is 0 and both slices are
                        // empty.
                        int start = currentText.lastIndexOf(numberStr);
                        String startText = currentText.substring(0, start);
                        String endText = currentText.substring(start + numberStr.length());
                        numberText = startText + numberText + endText;
                    }

                    numberText = String.format("%s%s%s", TextUtils.isEmpty(prefix) ? "" : prefix, numberText, TextUtils.isEmpty(suffix) ? "" : suffix);
                }
            }
        }
        // numberText is empty only when currentText is null or empty. Then the result is "" with
        // no prefix or suffix, or prefix plus suffix otherwise.
        return TextUtils.isEmpty(numberText) ? ((TextUtils.isEmpty(prefix) && TextUtils.isEmpty(suffix)) ? "" : String.format("%s%s%s", TextUtils.isEmpty(prefix) ? "" : prefix, "", TextUtils.isEmpty(suffix) ? "" : suffix)) : numberText;
    }


    /**
     * 条形码格式
     */
    public final static String[] barCodeFormats = {
            "CODE_128", "CODE_39", "CODE_93", "EAN_8", "EAN_13", "UPC_A", "UPC_E", "ITF"
    };
    /**
     * 二维码格式
     */
    public final static String[] qrCodeFormats = {
            "QR_CODE", "DATA_MATRIX", "PDF_417"
    };


    /**
     * 时间格式
     */
    public final static String[] timeFormatList = {
            App.getInstance().getString(com.quadavel.print.dl.R.string.const_nullstr), "HH:mm:ss", "HH:mm", "mm:ss",
            "h:m:s", "h:m", "HH-mm-ss",
            "h-m-s", "hh-mm", "h-m",
            "HH/mm/ss", "h/m/s", "HH/mm", "h/m",
            "HH:mm:ss a", "h:m:s a", "HH:mm a", "h:m a", "HH-mm-ss a",
            "h-m-s a", "HH-mm a", "h-m a", "HH/mm/ss a", "h/m/s a", "HH/mm a"
    };

    /**
     * Holds signed offsets for each date and time field, all starting at 0. It is passed between
     * Android components as a Parcelable.
     */
    public static class DateOffset implements Parcelable {

        public int year = 0;
        public int month = 0;
        public int day = 0;
        public int hour = 0;
        public int minute = 0;
        public int second = 0;

        public DateOffset() {

        }

        /**
         * Reads the six ints in the same order writeToParcel writes them. Changing either order
         * alone would put values into the wrong fields.
         */
        protected DateOffset(Parcel in) {
            year = in.readInt();
            month = in.readInt();
            day = in.readInt();
            hour = in.readInt();
            minute = in.readInt();
            second = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(year);
            dest.writeInt(month);
            dest.writeInt(day);
            dest.writeInt(hour);
            dest.writeInt(minute);
            dest.writeInt(second);
        }

        /**
         * Returns 0 because only plain ints are written and no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Parcelable needs a public static field named CREATOR to rebuild instances and arrays
         * from a Parcel.
         */
        public static final Creator<DateOffset> CREATOR = new Creator<DateOffset>() {
            @Override
            public DateOffset createFromParcel(Parcel in) {
                return new DateOffset(in);
            }

            @Override
            public DateOffset[] newArray(int size) {
                return new DateOffset[size];
            }
        };

        /**
         * Lists all six fields for logging.
         */
        @Override
        public String toString() {
            return "DateOffset{" +
                    "year=" + year +
                    ", month=" + month +
                    ", day=" + day +
                    ", hour=" + hour +
                    ", minute=" + minute +
                    ", second=" + second +
                    '}';
        }
    }
}
