/*
 * Collects the connector's shared constants and small data types: channel ids (PORT_*), connection
 * states and results, print resolutions, the Android intent actions that HCReceiver matches, and
 * the event names it posts on RxBusHelper. PrinterContext and PrintingMsg describe one printer and
 * one print job. HardwareObj holds the live per-channel handles as volatile fields: the Bluetooth
 * SPP socket and streams, the BLE GATT and its packet queue, the WiFi socket, and the USB
 * connection and endpoints. RxConnectEvent is the object HCReceiver posts for system connect
 * events. The @IntDef/@StringDef annotations and the is*Valid checks set which values count as
 * accepted.
 */
package com.quadavel.universal.connector;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.IntDef;
import androidx.annotation.StringDef;

import io.reactivex.disposables.Disposable;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.UUID;

public class HCEnum {
    public static final String CMD_ESC = "ESC";
    public static final String CMD_TSPL = "TSPL";
    public static final String CMD_CPCL = "CPCL";
    public static final String SDK_DELI = "得力";
    public static final String BRAND_DELI = "得力";

    /**
     * Constants are grouped by their high hex digit: channels use 0x1xxxx, connection states
     * 0x2xxxx and results 0x3xxxx, so a value from one group never equals a value from another.
     */
    public static final int PORT_UNKNOW = 0x10000;
    public static final int PORT_SPP = 0x10001;     //蓝牙传统打印通道。
    public static final int PORT_BLE = 0x10002;     //蓝牙低功耗打印通道。
    public static final int PORT_WIFI = 0x10003;    //传统网络打印通道。
    public static final int PORT_USB = 0x10004;     //USB打印通道。
    public static final int PORT_NET = 0x10005;     //网络通道。
    public static final int PORT_NFC = 0x10006;     // NFC 近场通信。
    public static final int PORT_UNKNOW_BLUETOOTH = 0x10010; //未知连接特征的蓝牙设备,也可能是BLE，也可能是SPP

    public static final int DPI203 = 203;
    public static final int DPI300 = 300;
    public static final int DPI600 = 600;
    /**
     * Each DOT value equals its DPI divided by 25.4, rounded to the nearest whole number: 203/25.4
     * ≈ 8, 300/25.4 ≈ 11.8 → 12, 600/25.4 ≈ 23.6 → 24.
     */
    public static final int DOT203 = 8;
    public static final int DOT300 = 12;
    public static final int DOT600 = 24;

    /**
     * These framework action strings are written out as compile-time constants so HCReceiver's
     * switch on intent.getAction() can use them directly as case labels.
     */
    public static final String SPP_DEVICE_SEARCH_BEGIN = "android.bluetooth.adapter.action.DISCOVERY_STARTED";
    public static final String SPP_DEVICE_SEARCH_END = "android.bluetooth.adapter.action.DISCOVERY_FINISHED";
    public static final String SPP_DEVICE_SEARCH_FOUND = "android.bluetooth.device.action.FOUND";

    public static final String BLUETOOTH_CONNECT_DISCONNECTED = "android.bluetooth.device.action.ACL_DISCONNECTED";
    public static final String BLUETOOTH_STATE_CHANGE = "android.bluetooth.adapter.action.STATE_CHANGED";

    /**
     * Unlike the framework actions, the *_EVENT_* strings are this connector's own event names;
     * HCReceiver wraps them in RxConnectEvent and posts them on RxBusHelper.
     */
    public static final String BLUETOOTH_EVENT_DISCONNECTED = "BLUETOOTH_EVENT_DISCONNECTED";
    public static final String BLUETOOTH_EVENT_CONNECTED = "BLUETOOTH_EVENT_CONNECTED";
    public static final String BLUETOOTH_BOND_CHANGE = "android.bluetooth.device.action.BOND_STATE_CHANGED";

    public static final String WIFI_TOGGLE_CHANGE = "android.net.wifi.WIFI_STATE_CHANGED";
    public static final String WIFI_CONNECT_CHANGE = "android.net.wifi.STATE_CHANGE";

    public static final String WIFI_EXTRA_ENUM_STATUS = "wifi_extra_enum_status";
    public static final String WIFI_EVENT_DISCONNECTED = "WIFI_EVENT_DISCONNECTED";
    public static final String WIFI_EVENT_CONNECTED = "WIFI_EVENT_CONNECTED";

    /**
     * This action is defined by the app, not the framework; only an intent carrying this exact
     * action reaches HCReceiver's branch that reads UsbManager.EXTRA_PERMISSION_GRANTED.
     */
    public static final String USB_PERMISSION_BORAD_CAST = "com.quadavel.universal.general.usb";
    public static final String USB_EVENT_ATTACH = "USB_EVENT_ATTACH";
    public static final String USB_EVENT_HAS_PERMISSION = "USB_EVENT_HAS_PERMISSION";
    public static final String USB_EVENT_CONNECTED = "USB_EVENT_CONNECTED";
    public static final String USB_EVENT_DISCONNECTED_DETACH = "USB_EVENT_DISCONNECTED_DETACH";
    public static final String USB_DEVICE_DETACHED = "android.hardware.usb.action.USB_DEVICE_DETACHED";
    public static final String USB_DEVICE_ATTACHED = "android.hardware.usb.action.USB_DEVICE_ATTACHED";
    //channel init result
    public static final int INIT_SUCC = 1;
    public static final int INIT_FAILED = 2;

    //传统蓝牙串口
    public static final UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    //蓝牙返回信息队列刷新频率。
    public static final long OBS_READ_INTERVAL_BLUETOOTH = 500;
    public static final long OBS_READ_INTERVAL_BLUETOOTH_BRAND = 3000;
    //WiFi返回信息队列刷新频率。
    public static final long OBS_READ_INTERVAL_WIFI = 800;
    //USB返回信息队列刷新频率。
    public static final long OBS_READ_INTERVAL_USB = 500;

    ///////////////////////////////////////////////////////
    //////////////// PrintingStatusFlow/////////////////////
    public final static int TIME_OUT = 0x30001;
    public final static int ABORT = 0x30002;
    public final static int FAILED = 0x30005;
    public final static int SUCC = 0x30004;
    public final static int IDLE = 0x20001;
    public final static int SEARCHING = 0x20002;
    public final static int BONDING = 0x20003;
    public final static int CONNECTING = 0x20004;
    public final static int WAITING = 0x20005;
    public final static int RUNNING = 0x20006;
    public final static int SENDING = 0x20007;
    public final static int RECEIVING = 0x20008;
    public final static int DISCONNECTING = 0x20009;

    ///////////////////////////////////////////////////////
    //////////////////// 打印静态参数 ////////////////////////
    public static final class PrintingMsg {

        /**
         * Mutable holder with public fields and no constructor, so every int starts at 0 and every
         * reference starts as null until a caller fills it in.
         */
        public Bitmap bigSingle;
        public ArrayList<Bitmap> smallList;
        public int groups;
        public int columns;
        public int colorFlag;
        public int rotate;
        public int copies;
        public int widthMM;
        public int heightMM;
        public int dotX;
        public int dotY;
    }

    ///////////////////////////////////////////////////////
    ///////////////////// 打印机标识 /////////////////////////
    public final static class PrinterContext {
        /**
         * Only brand, cmd, sdk, dpi and dot are set by the constructor; the other fields stay null
         * or 0 until assigned. A port of 0 matches no PORT_* constant (PORT_UNKNOW is 0x10000), so
         * isPortValid returns false until port is set.
         */
        public String brand;
        public String cmd;
        public String brandLogo;
        public String sdk;
        public String name;
        public String aliasName;
        public String aliasCmd;
        public int dpi;
        public int dot;
        public int port;
        public PrintingMsg msg;
        public HardwareParamSet param;

        /**
         * The parameter order is brand, sdk, cmd, which differs from the field order brand, cmd,
         * sdk, so two String arguments swapped at a call site still compile.
         */
        public PrinterContext(String brand, String sdk, String cmd, int dpi, int dot) {
            this.brand = brand;
            this.cmd = cmd;
            this.sdk = sdk;
            this.dpi = dpi;
            this.dot = dot;
        }
    }

    ///////////////////////////////////////////////////////////
    /////////////////////硬件所需要的对象集合////////////////////////
    public final static class HardwareObj {
        /**
         * 传统蓝牙连接：设备、MAC地址、socket及读写流。
         */
        public volatile BluetoothDevice sppConn = null;
        public volatile String sppMacAddr;
        public volatile BluetoothSocket sppSocket = null;
        public volatile OutputStream sppOutput = null;
        public volatile InputStream sppInput = null;
        public volatile Disposable sppReadObs;
        public volatile Disposable bleBrandConnObs;
        /**
         * BLE连接：MAC地址、待发送的数据包队列、是否正在发送、协商的MTU、
         * 回调、GATT连接及读写特征。
         */

        public volatile String bleMacAddr = null;
        /**
         * volatile makes only the reference visible across threads; the LinkedList itself is not
         * synchronised. This queue starts empty, while netSendingData below starts as null.
         */
        public volatile LinkedList<DCBLEPackage> bleSendingData = new LinkedList<>();
        public volatile boolean bleSendingPackage = false;
        /**
         * 20 equals DEFAULT_ATT_MTU (23) minus the 3-byte ATT header that BLE reserves in each
         * packet. If WISH_ATT_MTU (256) were granted, the same rule would give 253 bytes.
         */
        public volatile int supportedMTU = 20;
        public volatile DCBLECallback bleCallback;
        public volatile BluetoothGatt bleConn;
        public volatile BluetoothGattCharacteristic bleInput;
        public volatile BluetoothGattCharacteristic bleOutput;
        /**
         * WiFi连接：socket、IP地址及端口。
         * wifiSocket Socket
         * wifiAddr IP
         * wifiPort 端口
         */
        public volatile Socket wifiSocket = null;
        public volatile String wifiAddr;
        /**
         * This is a boxed Integer, so it is null until assigned; unboxing it to an int before then
         * throws NullPointerException.
         */
        public volatile Integer wifiPort;
        public volatile Disposable wifiReadObs;
        /**
         * USB连接：接口、连接、读写端点及设备标识。
         * usbConn  UsbDeviceConnection
         * usbOut  UsbEndpoint
         * usbIn  UsbEndpoint
         */
        public volatile UsbInterface usbInterface;
        public volatile UsbDeviceConnection usbConn;
        public volatile UsbEndpoint usbOut;
        public volatile UsbEndpoint usbIn;
        /**
         * The USB identifiers are boxed Longs and stay null until a device is recorded.
         */
        public volatile Long usbDeviceId;
        public volatile Long usbProductId;
        public volatile Long usbVendorId;
        public volatile String usbDeviceName;
        public volatile Disposable usbReadObs;
        public volatile LinkedList<PrinterContext> netSendingData;
        public volatile PrinterContext info;
        public volatile PrintActionable printHandler;

        public final static int DEFAULT_ATT_MTU = 23;
        public final static int WISH_ATT_MTU = 256;
    }

    ///////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////
    ///////////////////// BLE连接状态返回 /////////////////////////
    public static class DCBLECallback extends BluetoothGattCallback {
        //软件当前锁定蓝牙连接（没有连接成功）
        public volatile boolean isConnecting = false;
        //停止发送
        public volatile boolean bleSendingStop = false;
        //暂停发送
        public volatile boolean bleSendingPause = false;
        //连接重试剩余次数
        public volatile int retryTimes = -1;
        //用于重试的设备
        public BluetoothDevice retryDevice = null;

        /**
         * Empty hook: this base class does nothing here, so queued packets are sent only by a
         * subclass that overrides it.
         */
        public void sendingDataQueue(BluetoothGatt gatt) {
        }

        /**
         * Writes the volatile isConnecting flag, so other threads see the new value on their next
         * read; a separate check-then-set on it is still not atomic.
         */
        public void setConnecting(boolean status) {
            this.isConnecting = status;
        }
    }

    public static final class DCBLEPackage {
        /**
         * These fields are package-private, so only classes in this package read them.
         */
        volatile ByteArrayInputStream dataOutput;
        volatile byte[] data;
        volatile int index;

        /**
         * ByteArrayInputStream reads from the given array without copying it, so later changes to
         * the caller's array show up in what the stream returns.
         */
        public DCBLEPackage(byte[] data) {
            this.dataOutput = new ByteArrayInputStream(data);
            this.index = 0;
        }
    }

    ///////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////
    /////////////////////开接口参数定义//////////////////////////
    @IntDef({INIT_SUCC, INIT_FAILED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface InitResult {
    }

    /**
     * With SOURCE retention these annotations exist only for lint and the compiler; nothing checks
     * them at run time, so any int or String can still be passed.
     */
    @IntDef({SUCC, TIME_OUT, ABORT, FAILED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConnResult {
    }

    @IntDef({IDLE, SEARCHING, BONDING, CONNECTING, WAITING, RUNNING, SENDING, RECEIVING, DISCONNECTING})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConnStatus {
    }

    @IntDef({PORT_UNKNOW, PORT_SPP, PORT_BLE, PORT_WIFI, PORT_USB, PORT_NET, PORT_NFC, PORT_UNKNOW_BLUETOOTH})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Port {
    }

    @IntDef({DPI203, DPI300, DPI600})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Dpi {
    }

    @IntDef({DOT203, DOT300, DOT600})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Dot {
    }

    @StringDef({BRAND_DELI})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Brand {
    }

    @StringDef({CMD_ESC, CMD_CPCL, CMD_TSPL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CMD {
    }

    @StringDef({SDK_DELI})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SDK {
    }

    @StringDef({BLUETOOTH_EVENT_DISCONNECTED,
            BLUETOOTH_EVENT_CONNECTED,
            WIFI_EVENT_DISCONNECTED,
            WIFI_EVENT_CONNECTED,
            USB_EVENT_CONNECTED,
            USB_EVENT_DISCONNECTED_DETACH,
            USB_EVENT_HAS_PERMISSION,
            USB_EVENT_ATTACH})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RxSystemConnectEvent { }

    ///////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////
    public static boolean isBrandValid(String brand) {
        // TextUtils.isEmpty covers both null and "", so either returns false before equals is
        // reached.
        return !TextUtils.isEmpty(brand) && (brand.equals(BRAND_DELI));
    }

    public static boolean isCMDValid(String cmd) {
        // Matching is exact and case-sensitive: "TSPL" passes, "tspl" does not.
        return !TextUtils.isEmpty(cmd) && ((CMD_CPCL.equals(cmd) || CMD_ESC.equals(cmd)) || CMD_TSPL.equals(cmd));
    }

    public static boolean isSDKValid(String sdk) {
        return !TextUtils.isEmpty(sdk) && (sdk.equals(SDK_DELI));
    }

    public static boolean isPortValid(int port) {
        // Only SPP, BLE, WIFI and USB pass. PORT_NET, PORT_NFC, PORT_UNKNOW and
        // PORT_UNKNOW_BLUETOOTH are valid @Port values yet return false here.
        return port == PORT_BLE || port == PORT_SPP || port == PORT_WIFI || port == PORT_USB;
    }

    /**
     * No-op implementation of every DCDeafultListener callback, so a caller can subclass it and
     * override only the callbacks it needs.
     */
    public static class DCListenerIMPL implements DCDeafultListener {
        @Override
        public void onConnectResult(int connectType, int resultStatus, Object resultData) {
        }

        @Override
        public void onConnectChanged(int who, int changType, Object changed) {
        }

        @Override
        public void onUsbPermissionInfo(SparseArray<UsbDevice> event) {
        }
    }

    public interface DCDeafultListener {
        //连接结果
        void onConnectResult(@Port int connectType, @ConnResult int resultStatus, Object resultData);

        //设备上下线通知
        void onConnectChanged(int who, int changType, Object changed);

        //USB设备权限获取情况信息通知
        void onUsbPermissionInfo(SparseArray<UsbDevice> event);
    }

    /**
     * Built by HCUtil.matchUSBEndpoint; either endpoint is null when the interface has no bulk
     * endpoint in that direction.
     */
    public static final class USBEndpointWrapper {
        UsbEndpoint out;
        UsbEndpoint in;

        USBEndpointWrapper(UsbEndpoint out, UsbEndpoint in) {
            this.out = out;
            this.in = in;
        }
    }

    /**
     * event is one of the RxSystemConnectEvent names. obj is null except after a USB permission
     * reply, where HCReceiver passes Boolean true if permission was granted and null if not.
     */
    public static final class RxConnectEvent {
        String event;
        Object obj;

        public RxConnectEvent(String event, Object obj) {
            this.event = event;
            this.obj = obj;
        }
    }

    /**
     * size is stored separately from ret.length, so it need not match the array length.
     */
    public static final class RxBluetoothRespEvent {
        String[] ret;
        int size;

        public RxBluetoothRespEvent(String[] ret, int size) {
            this.ret = ret;
            this.size = size;
        }
    }

    public static final class RxBluetoothBondEvent {
        BluetoothDevice stateChangedDevice;

        public RxBluetoothBondEvent(BluetoothDevice device) {
            this.stateChangedDevice = device;
        }

        public BluetoothDevice getStateChangedDevice() {
            return stateChangedDevice;
        }
    }
}
