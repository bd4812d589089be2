/*
 * Builds printer command bytes for a label job and supplies the option lists and default choices
 * for each printer setting. The constructor fills defaultParam with one HCParamPair per setting,
 * keyed by view id, holding a default index into that setting's option array; createDefault copies
 * those indexes into a new HardwareParamSet. convertData joins setupDevice, sendBigBitmap and
 * sendPrint for one PrinterContext, and each of the three chooses its command text from the same
 * hc.cmd. A caught exception is logged through L.wtf, and the bytes written before it are still
 * returned.
 */
package com.quadavel.universal.brand;

import android.app.Application;

import com.quadavel.universal.R;
import com.quadavel.universal.connector.HCEnum;
import com.quadavel.universal.connector.HCParamPair;
import com.quadavel.universal.connector.HardwareParamSet;
import com.quadavel.universal.connector.PrintActionable;
import com.quadavel.universal.util.L;
import com.quadavel.universal.util.LanguageUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;

public class BrandDeli implements PrintActionable {

    /**
     * Read each time an option list is built, so the labels follow the language in effect at call
     * time.
     */
    Application app;

    /**
     * Keyed by the R.id of each setting; createDefault reads all ten keys stored by the
     * constructor, so a missing key would make get return null and the call would throw.
     */
    public HashMap<Integer, HCParamPair> defaultParam = new HashMap<>();

    public BrandDeli(Application app) {
        this.app = app;
        LanguageUtil.isLanguageLocaleCN(app);

        {
            // Each block stores an option array, its default index and the allowed index range 0
            // to length - 1; the speed default 2 is the third of six entries.
            String[] data = getSpeed();
            int defaultIndex = 2;
            defaultParam.put(R.id.hc_param_speed, new HCParamPair(defaultIndex, data, 0, data.length - 1));
        }
        {
            String[] data = getDensity();
            // Default is index 8 of the 15 density entries; setupDevice later sends this index
            // itself, not the label.
            int defaultIndex = 8;
            defaultParam.put(R.id.hc_param_density, new HCParamPair(defaultIndex, data, 0, data.length - 1));
        }
        {
            String[] data = getDirection();
            int defaultIndex = 0;
            defaultParam.put(R.id.hc_param_direction, new HCParamPair(defaultIndex, data, 0, data.length - 1));
        }
        {
            String[] data = getHeatMode();
            int defaultIndex = 0;
            defaultParam.put(R.id.hc_param_heat_mode, new HCParamPair(defaultIndex, data, 0, data.length - 1));
        }
        {
            String[] data = getDpi();
            int defaultIndex = 0;
            defaultParam.put(R.id.hc_param_dpi, new HCParamPair(defaultIndex, data, 0, data.length - 1));
        }
        {
            String[] data = getMaterial();
            int defaultIndex = 0;
            defaultParam.put(R.id.hc_param_material, new HCParamPair(defaultIndex, data, 0, data.length - 1));
        }
        {
            String[] data = getGap();
            int defaultIndex = 2;
            // Gap default is index 2 of the 11 entries for 0 to 10.
            defaultParam.put(R.id.hc_param_gap, new HCParamPair(defaultIndex, data, 0, data.length - 1));
        }
        {
            String[] data = getTranslate();
            // The translate and offset lists have 21 entries for -10 to 10, so index 10 is the
            // middle entry, where i is 0.
            int defaultIndex = 10;
            defaultParam.put(R.id.hc_param_translate, new HCParamPair(defaultIndex, data, 0, data.length - 1));
        }
        {
            String[] data = getOffset();
            int defaultIndex = 10;
            defaultParam.put(R.id.hc_param_offset_x, new HCParamPair(defaultIndex, data, 0, data.length - 1));
        }
        {
            // The Y offset reuses the same 21-entry list as X but gets its own HCParamPair, so the
            // two defaults can change separately.
            String[] data = getOffset();
            int defaultIndex = 10;
            defaultParam.put(R.id.hc_param_offset_y, new HCParamPair(defaultIndex, data, 0, data.length - 1));
        }
    }

    @Override
    public HardwareParamSet fetchParamSet(String brand, String cmd, String sdk, String name) {
        return null;
    }

    /**
     * Copies each default index from defaultParam into a new HardwareParamSet, then fixes dot at 8
     * and quality at 150; dpi receives index 0 of the dpi list, not a resolution.
     */
    public HardwareParamSet createDefault() {
        HardwareParamSet param = new HardwareParamSet();
        {
            int speedIndex = defaultParam.get(R.id.hc_param_speed).getParamIndex();
            int densityIndex = defaultParam.get(R.id.hc_param_density).getParamIndex();
            int orientateIndex = defaultParam.get(R.id.hc_param_direction).getParamIndex();
            int heatMode = defaultParam.get(R.id.hc_param_heat_mode).getParamIndex();
            int materialIndex = defaultParam.get(R.id.hc_param_material).getParamIndex();
            int gapIndex = defaultParam.get(R.id.hc_param_gap).getParamIndex();
            int translateIndex = defaultParam.get(R.id.hc_param_translate).getParamIndex();
            int offsetDotXIndex = defaultParam.get(R.id.hc_param_offset_x).getParamIndex();
            int offsetDotYIndex = defaultParam.get(R.id.hc_param_offset_y).getParamIndex();
            int dpi = defaultParam.get(R.id.hc_param_dpi).getParamIndex();

            param.setSpeedIndex(speedIndex);
            param.setDensityIndex(densityIndex);
            param.setDirectionIndex(orientateIndex);
            param.setHeatModeIndex(heatMode);
            param.setPaperMaterialIndex(materialIndex);
            param.setPaperGapIndex(gapIndex);
            param.setTranslateIndex(translateIndex);
            param.setOffsetDotXIndex(offsetDotXIndex);
            param.setOffsetDotYIndex(offsetDotYIndex);
            param.setDpi(dpi);
            param.setDot(8);
            // 150 is the gray threshold that convertBinary compares each pixel against; it lies
            // inside the 1 to 254 range that convertBinary keeps, while a value outside that range
            // would be replaced by 128.
            param.setQualityValue(150);
        }

        return param;
    }

    /**
     * Both language branches return six entries, matching the indexes 0 to 5 that getSpeedValueTSC
     * maps, so a stored index stays valid after a language change.
     */
    public String[] getSpeed() {
        boolean cn = LanguageUtil.isLanguageLocaleCN(app);
        if (cn) {
            return new String[]{
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
            };
        } else {
            return new String[]{
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
            };
        }
    }

    /**
     * The loop writes value 1 into slot 0 up to value 15 into slot 14, so the array has no null
     * slot.
     */
    public String[] getDensity() {
        String[] arr = new String[15];
        int value = 1;
        int index = 0;
        while (value < 16) {
            arr[index++] = String.format(Locale.ENGLISH, "", value++);
        }
        return arr;
    }

    /**
     * Order matters: setupDevice writes the chosen index straight into DIRECTION, so 0 is sent for
     * the first entry and 1 for the second.
     */
    public String[] getDirection() {
        boolean cn = LanguageUtil.isLanguageLocaleCN(app);
        if (cn) {
            return new String[]{
                    "",
                    "",
            };
        } else {
            return new String[]{
                    "default",
                    "rotate 180°",
            };
        }
    }

    /**
     * In the English list, index 0 is direct and index 1 is transfer.
     */
    public String[] getHeatMode() {
        boolean cn = LanguageUtil.isLanguageLocaleCN(app);
        String direct;
        String transfer;
        if (cn) {
            direct = "";
            transfer = "";
        } else {
            direct = "direct";
            transfer = "transfer";
        }
        return new String[]{
                direct,
                transfer,
        };
    }

    public String[] getDpi() {
        return new String[]{
                "",
                "",
                "",
        };
    }

    /**
     * Order matters: setupDevice treats index 0 as label paper with a gap, 1 as continuous paper
     * with a zero gap and 2 as black mark paper, sent with BLINE.
     */
    public String[] getMaterial() {
        boolean cn = LanguageUtil.isLanguageLocaleCN(app);
        if (cn) {
            return new String[]{
                    "",
                    "",
                    "",
            };
        } else {
            return new String[]{
                    "label",
                    "continuous",
                    "black mark",
            };
        }
    }

    /**
     * Builds 11 entries for i from 0 to 10; setupDevice sends the chosen index itself after GAP,
     * so the default index 2 is written as 2.
     */
    public String[] getGap() {
        boolean cn = LanguageUtil.isLanguageLocaleCN(app);
        String unit = cn ? "" : "mm";
        String format = "".concat(unit);
        String[] arr = new String[11];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = String.format(Locale.ENGLISH, format, i);
        }
        return arr;
    }

    /**
     * Builds 21 entries from i = -10 to 10, so index k stands for k - 10.
     */
    public String[] getOffset() {
        boolean cn = LanguageUtil.isLanguageLocaleCN(app);
        String unit = cn ? "" : "mm";

        String[] arr = new String[21];
        int index = 0;
        for (int i = -10; i < 11; i++) {
            arr[index++] = String.format(Locale.ENGLISH, "".concat(unit), i);
        }
        return arr;
    }

    /**
     * Same -10 to 10 layout as getOffset; setupDevice subtracts 10 from the chosen index, so the
     * default 10 sends OFFSET 0.
     */
    public String[] getTranslate() {
        boolean cn = LanguageUtil.isLanguageLocaleCN(app);
        String unit = cn ? "" : "mm";
        String format = "".concat(unit);

        String[] arr = new String[21];
        int index = 0;
        for (int i = -10; i < 11; i++) {
            arr[index++] = String.format(Locale.ENGLISH, format, i);
        }
        return arr;
    }

    @Override
    public byte[] setupColor(int colorIndex) {
        return new byte[0];
    }

    @Override
    public byte[] setupDevice(HCEnum.PrinterContext hc) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            String cmd = hc.cmd;
            if ("".equals(cmd)) {
                baos.write(("".getBytes(StandardCharsets.UTF_8)));
                {
                    //开始参考点定位
                    baos.write("REFERENCE 0,0\r\n".getBytes(StandardCharsets.UTF_8));
                }
                {
                    //设置标签宽高
                    String sizeCMD = "SIZE " + hc.msg.widthMM + "" + hc.msg.heightMM + "";
                    baos.write(sizeCMD.getBytes(StandardCharsets.UTF_8));
                }
                {
                    //设置打印方向
                    String dirCMD = "DIRECTION " + hc.param.getDirectionIndex() + ",0\r\n";
                    // DIRECTION takes the direction index unchanged: 0 for the first entry and 1
                    // for the rotated one.
                    baos.write(dirCMD.getBytes(StandardCharsets.UTF_8));
                }
                {
                    // The density index is sent, not the label value, so the default index 8 gives
                    // DENSITY 8.
                    String denCMD = "DENSITY " + hc.param.getDensityIndex() + "\r\n";
                    baos.write(denCMD.getBytes(StandardCharsets.UTF_8));
                }
                {
                    // The speed index goes through getSpeedValueTSC, so the default index 2 gives
                    // SPEED 4.
                    String speedCMD = "SPEED " + getSpeedValueTSC(hc.param.getSpeedIndex()) + "\r\n";
                    baos.write(speedCMD.getBytes(StandardCharsets.UTF_8));
                }
                {
                    // Translate index 0 to 20 becomes -10 to 10; the default 10 gives OFFSET 0 and
                    // index 3 gives OFFSET -7.
                    String offCMD = "OFFSET " + (hc.param.getTranslateIndex() - 10) + "";
                    baos.write(offCMD.getBytes(StandardCharsets.UTF_8));
                }
                {
                    String shiftCMD = "SHIFT 0\r\n";
                    baos.write(shiftCMD.getBytes(StandardCharsets.UTF_8));
                }
                {
                    // The material index picks the gap form: 0 sends the gap index, 1 sends a zero
                    // gap, 2 sends BLINE with the gap index, and any other index adds no gap line.
                    if (hc.param.getPaperMaterialIndex() == 0) {
                        String gapCMD = "GAP " + hc.param.getPaperGapIndex() + "";
                        baos.write(gapCMD.getBytes(StandardCharsets.UTF_8));
                    } else if (hc.param.getPaperMaterialIndex() == 1) {
                        String gapCMD = "GAP 0 mm,0 mm\r\n";
                        baos.write(gapCMD.getBytes(StandardCharsets.UTF_8));
                    } else if (hc.param.getPaperMaterialIndex() == 2) {
                        String gapCMD = "BLINE " + hc.param.getPaperGapIndex() + "";
                        baos.write(gapCMD.getBytes(StandardCharsets.UTF_8));
                    }
                }
            } else if ("".equals(cmd)) {
                // The arguments turn millimetres into dots by multiplying by hc.dot: with a dot of
                // 8, a 30 mm height gives 240 and a 40 mm width gives 320, and copies is passed
                // unchanged.
                String cpclCMD = String.format(Locale.ENGLISH,
                        "",
                        25 * hc.dot,
                        25 * hc.dot,
                        hc.msg.heightMM * hc.dot,//高度
                        hc.msg.copies,//份数
                        hc.msg.widthMM * hc.dot//宽度
                );
                baos.write(cpclCMD.getBytes(StandardCharsets.UTF_8));
            } else if ("".equals(cmd)) {

            }
        } catch (Exception e) {
            L.wtf(e);
        }
        return baos.toByteArray();
    }

    @Override
    public byte[] sendSmallBitmap(HCEnum.PrinterContext hc) {
        return new byte[0];
    }

    @Override
    public byte[] sendBigBitmap(HCEnum.PrinterContext hc) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int x = hc.msg.dotX;
        int y = hc.msg.dotY;

        try {
            String cmd = hc.cmd;
            if ("".equals(cmd)) {
                {
                    // A negative position becomes 0, and both values are rounded down to a
                    // multiple of 8, so x = 21 gives 16.
                    int sx = Math.max(0, x);
                    int sy = Math.max(0, y);

                    if (sx % 8 != 0) {
                        sx = Math.max(0, sx - (sx % 8));
                    }

                    if (sy % 8 != 0) {
                        sy = Math.max(0, sy - (sy % 8));
                    }

                    // Row width is getWidth() / 8, which drops leftover pixels in the same way
                    // convertBinary does, so a 203-pixel width sends 25 bytes per row.
                    String cmdFormat = String.format(Locale.ENGLISH, "BITMAP %d,%d,%d,%d,%d,",
                            sx, //设置x
                            sy, //设置y
                            hc.msg.bigSingle.getWidth() / 8,//设置单位行宽
                            hc.msg.bigSingle.getHeight(),   //设置高度
                            1//设置模式
                    );
                    baos.write(cmdFormat.getBytes(StandardCharsets.UTF_8));

                    // Because isInverse is false, pixels lighter than the quality threshold become
                    // bit 1 and darker ones bit 0.
                    byte[] convert = PrintProtocol.convertBinary(hc.msg.bigSingle, hc.param.getQualityValue(), false);
                    baos.write((convert));
                    baos.write(new byte[]{});
                }
            } else if ("".equals(cmd)) {
                {
                    // In this branch only x is rounded down to a multiple of 8; y is clamped at 0
                    // but not aligned.
                    int sx = Math.max(0, x);
                    int sy = Math.max(0, y);
                    if (sx % 8 != 0) {
                        sx = sx - (sx % 8);
                    }
                    // This width rounds up, (203 + 7) / 8 = 26, matching convertCPCL, which pads
                    // the last byte of each row.
                    int nL = (hc.msg.bigSingle.getWidth() + 7) / 8;
                    int bitmapHeight = (hc.msg.bigSingle.getHeight());
                    final String format = String.format(Locale.ENGLISH,
                            "",
                            nL,
                            bitmapHeight,
                            sx,
                            sy
                    );
                    baos.write(format.getBytes(StandardCharsets.UTF_8));
                    // convertCPCL returns null when it fails; writing null then throws, the
                    // exception is logged, and the header already written stays in the result.
                    byte[] convert = PrintProtocol.convertCPCL(hc.msg.bigSingle);
                    baos.write((convert));
                    baos.write(new byte[]{});
                }
            } else if ("".equals(cmd)) {
                {
                    // The 72 mm cap is written back into hc.msg, so any later step that uses the
                    // same context sees the capped width.
                    if (hc.msg.widthMM > 72) {
                        //打印总宽度最大为72mm
                        hc.msg.widthMM = 72;
                    }

                    int printCount = Math.max(1, hc.msg.columns);
                    int mWidth = hc.msg.widthMM;

                    final int bitmapWidth = hc.msg.bigSingle.getWidth();
                    final int bitmapHeight = hc.msg.bigSingle.getHeight();

                    // Bytes per row round up: 203 pixels give arrayLen 26 and widthBits 208.
                    int arrayLen = (bitmapWidth + 7) / 8;
                    int widthBits = arrayLen * 8;

                    //协议 0 进行衔接
                    baos.write(new byte[]{});

                    //协议 1 进行绘制命令
                    byte[] header = new byte[]{
                            29,
                            'v',
                            '0', //模式
                            0, //
                            (byte) ((widthBits / 8) % 256), //X方向字节长度 低位
                            (byte) ((widthBits / 8) / 256), //X方向字节长度 高位
                            (byte) (bitmapHeight % 256), //Y方向高度 低位
                            (byte) (bitmapHeight / 256) //Y方向高度 高位
                    };
                    // The header is byte 29 (GS), 'v', '0', a mode byte of 0, then the width in
                    // bytes and the height in dots, each low byte first; a height of 600 gives 88
                    // then 2.
                    baos.write(header);

                    //协议 2 写入格式化数据
                    int quality = hc.param.getQualityValue();
                    // Quality comes from the parameter set; it is 150 when the set was made by
                    // createDefault.
                    byte[] convert = PrintProtocol.convertBinary(hc.msg.bigSingle, quality, false);
                    baos.write((convert));

                    //协议 3 写入结束位
                    baos.write(new byte[]{});
                }
            }
        } catch (Exception e) {
            L.wtf(e);
        }
        return baos.toByteArray();
    }

    @Override
    public byte[] sendPrint(HCEnum.PrinterContext hc) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            String cmd = hc.cmd;
            if ("".equals(cmd)) {
                int printCount = 1;
                String printCMD = String.format(Locale.ENGLISH, "PRINT %d,%d\r\n",
                        printCount,
                        hc.msg.copies
                );
                baos.write((printCMD.getBytes(StandardCharsets.UTF_8)));
            } else if ("".equals(cmd)) {
                {
                    int printMode = 0;
                    // Maps hc.msg.rotate in degrees to a mode from 0 to 3; any other angle, such
                    // as 45, keeps mode 0, the same as no rotation.
                    switch (hc.msg.rotate) {
                        case 0:
                            break;
                        case 90:
                            printMode = 1;
                            break;
                        case 180:
                            printMode = 2;
                            break;
                        case 270:
                            printMode = 3;
                            break;
                        default:
                            break;
                    }
                    final String format = String.format(Locale.ENGLISH,
                            "",
                            printMode
                    );
                    baos.write(format.getBytes(StandardCharsets.UTF_8));
                }
            } else if ("".equals(cmd)) {
                {
                    baos.write(new byte[]{});
                }
            }
        } catch (Exception e) {
            L.wtf(e);
        }
        return baos.toByteArray();
    }

    @Override
    public byte[] convertData(HCEnum.PrinterContext hc) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            byte[] setup = setupDevice(hc);
            baos.write(setup);//初始化设备

            byte[] bitmapBig = sendBigBitmap(hc);
            baos.write(bitmapBig);//图片

            byte[] print = sendPrint(hc);
            baos.write(print);
        } catch (Exception e) {
            L.wtf(e);
        }
        return baos.toByteArray();
    }

    /**
     * Maps speed index 0 to 5 to the values 2, 3, 4, 5, 6 and 8, skipping 7; any index outside
     * that range falls back to 2, the same as index 0.
     */
    private int getSpeedValueTSC(int speedIndex) {
        int speedValue = 2;
        switch (speedIndex) {
            case 0:
                speedValue = 2;
                break;
            case 1:
                speedValue = 3;
                break;
            case 2:
                speedValue = 4;
                break;
            case 3:
                speedValue = 5;
                break;
            case 4:
                speedValue = 6;
                break;
            case 5:
                speedValue = 8;
                break;
            default:
                break;
        }
        return speedValue;
    }
}
