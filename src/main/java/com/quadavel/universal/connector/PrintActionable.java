package com.quadavel.universal.connector;

/**
 * 数据转换器与打印机通信
 */
public interface PrintActionable {

    /**
     * 获取对应打印机参数
     *
     * @param brand 品牌
     * @param cmd   cmd类型
     * @param sdk   指令集
     * @param name  名称
     */
    HardwareParamSet fetchParamSet(String brand, String cmd, String sdk, String name);

    /**
     * 配置设备
     *
     * @param printerContext 打印参数
     */
    byte[] setupDevice(HCEnum.PrinterContext printerContext);

    /**
     * 配置颜色
     *
     * @param color 颜色
     */
    byte[] setupColor(int color);

    /**
     * 数据处理
     *
     * @param printerContext 打印参数
     */
    byte[] convertData(HCEnum.PrinterContext printerContext);

    /**
     * 发送打印任务
     *
     * @param printerContext 打印参数
     */
    byte[] sendPrint(HCEnum.PrinterContext printerContext);

    /**
     * 发送小块图片
     *
     * @param printerContext 打印参数
     */
    byte[] sendSmallBitmap(HCEnum.PrinterContext printerContext);

    /**
     * 发送大图片
     *
     * @param printerContext 打印参数
     */
    byte[] sendBigBitmap(HCEnum.PrinterContext printerContext);
}
