/*
 * Holds a fixed, static set of enabled option keys. hasKEY returns true when a key is in that set
 * or when the caller's default is true, so changing the enabled options means editing the static
 * block.
 */
package com.google.zxingCustom;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 对目前所需要的设定配置简单的提供了几个方法，对此可根据实际情况进行精简或拓展
 */
public class Preferences {

    /**
     * Filled once in the static block with five of the enum's keys.
     */
    private static final Set<KEY> KEY_SET = new LinkedHashSet<>();

    static {
        KEY_SET.add(KEY.KEY_DECODE_1D_PRODUCT);
        KEY_SET.add(KEY.KEY_DECODE_QR);
        KEY_SET.add(KEY.SETTING_AUTO_FOCUS);
        KEY_SET.add(KEY.SETTING_VIBRATE);
        KEY_SET.add(KEY.SETTING_DISABLE_EXPOSURE);
    }

    public static void setKEY() {
    }

    /**
     * For example, hasKEY(KEY_DECODE_AZTEC, false) is false because that key is not in the set,
     * while any key with def set to true returns true.
     */
    public static boolean hasKEY(KEY key, boolean def) {
        return KEY_SET.contains(key) || def;
    }

    public static void removeKEY() {
    }

    public enum KEY {
        KEY_DECODE_1D_PRODUCT,
        KEY_DECODE_1D_INDUSTRIAL,
        KEY_DECODE_QR,
        KEY_DECODE_DATA_MATRIX,
        KEY_DECODE_AZTEC,
        KEY_DECODE_PDF417,
        SETTING_AUTO_FOCUS,
        SETTING_DISABLE_CONTINUOUS_FOCUS,
        SETTING_INVERT_SCAN,
        SETTING_DISABLE_BARCODE_SCENE_MODE,
        SETTING_DISABLE_METERING,
        SETTING_DISABLE_EXPOSURE,
        SETTING_VIBRATE,
        SETTING_PLAY_BEEP,
    }

}
