/*
 * Returns the print handler for the app; each call creates a new BrandDeli, which rebuilds its
 * default parameters.
 */
package com.quadavel.universal.brand;

import android.app.Application;

import com.quadavel.universal.connector.PrintActionable;

public class PrintActionHandler {

    /**
     * 打印操作句柄获取
     *
     * @return 打印处理器
     */
    public static final PrintActionable findHandler(Application app) {
        return new BrandDeli(app);
    }
}
