/*
 * Keeps one process-wide printer connection over Bluetooth SPP, Bluetooth LE, USB or a TCP socket,
 * and sends rendered print data to it. connect tears down any current link, builds a pending
 * HardwareObj in waitObj, and runs the port-specific attempt on an RxJava background chain that
 * only proceeds while connStatus is IDLE. Each attempt reports by posting an RxConnectEvent on the
 * RxBus. The subscription made in setupConnectObserver then promotes waitObj to obj, loads saved
 * parameters, sets connStatus to RUNNING, notifies the registered listeners and starts a polling
 * reader. Disconnect events and disConn reverse this by closing the transport and clearing obj.
 * init must run first, since it supplies the Application and the listener list that every other
 * path uses.
 */
package com.quadavel.universal.connector;

import android.Manifest.permission;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.SparseArray;

import com.quadavel.universal.brand.BrandDeli;
import com.quadavel.universal.brand.PrintActionHandler;
import com.quadavel.universal.db.GreenDAOManager;
import com.quadavel.universal.dir.DirectoryManager;
import com.quadavel.universal.util.AppUtil;
import com.quadavel.universal.util.CollectionUtil;
import com.quadavel.universal.util.L;
import com.quadavel.universal.util.RxBusHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class HardwareConnector {
    public static final String TAG = "CMD";

    /**
     * Lazy holder idiom: the JVM creates INSTANCE when SingletonHolder is first loaded, which is
     * the first getInstance call, and class-initialization locking makes that creation thread-safe
     * without explicit synchronization.
     */
    private static class SingletonHolder {
        private static final HardwareConnector INSTANCE = new HardwareConnector();
    }

    public static HardwareConnector getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private HardwareConnector() {
    }

    /**
     * Must be called before any connect, listener or status call, because app and connectListeners
     * are only assigned here. Calling it again replaces the listener list and drops every listener
     * registered so far.
     */
    public void init(Application app, String userId) {
        this.app = app;
        this.userId = userId;

        this.connectListeners = new ArrayList<>();
        this.noPermissionList = new SparseArray<>();
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The event subscription is set up before the Bluetooth check, so USB and WiFi events are
        // still handled when the adapter is missing or switched off; initResult is then 2,
        // otherwise 1.
        this.setupConnectObserver();

        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            initResult = 2;
            return;
        }
        initResult = 1;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Connection state shared across threads: IDLE, CONNECTING while an attempt runs, WAITING for
     * USB permission, RUNNING once obj is live. New attempts only start from IDLE.
     */
    private volatile int connStatus = HCEnum.IDLE;
    private volatile int initResult;
    /**
     * Live connection; each port's fields are filled by its connector and cleared by the matching
     * teardown method.
     */
    private volatile HCEnum.HardwareObj obj;
    /**
     * Connection being attempted; it becomes obj only when a connected event with a non-null
     * payload arrives.
     */
    private volatile HCEnum.HardwareObj waitObj;
    public volatile BluetoothAdapter bluetoothAdapter;
    /**
     * Refreshed on every getSppBondedMap call.
     */
    private volatile HashMap<String, String> sppBondedMap;
    /**
     * USB devices lacking permission, keyed by device position and interface index as built in the
     * USB_EVENT_ATTACH handler.
     */
    private SparseArray<UsbDevice> noPermissionList;
    private String userId;

    private volatile Disposable connObs;
    private volatile CompositeDisposable eventObs;

    private volatile long lastConnTime = 0L;
    /**
     * Stamped whenever a teardown method actually releases a transport.
     */
    private volatile long lastDisConnTime = 0L;

    private Application app;
    /**
     * Receivers of connect results, state changes and USB permission info, called in registration
     * order.
     */
    private volatile ArrayList<HCEnum.DCListenerIMPL> connectListeners;

    /**
     * Subscribes once; the guard skips resubscribing while a live subscription exists, so repeated
     * init calls do not deliver each event twice. Event names are matched exactly and unknown
     * names are ignored.
     */
    private void setupConnectObserver() {
        if (connObs == null || connObs.isDisposed()) {
            connObs = RxBusHelper.get().toObservable(HCEnum.RxConnectEvent.class).subscribe(event -> {
                switch (event.event) {
                    case "BLUETOOTH_EVENT_DISCONNECTED": {
                        // With no live connection there is nothing to close; listeners still hear
                        // IDLE, using the generic Bluetooth port constant since the real port is
                        // unknown.
                        if (obj == null || obj.info == null) {
                            connStatus = HCEnum.IDLE;
                            callConnectChanged(HCEnum.PORT_UNKNOW_BLUETOOTH, HCEnum.IDLE, null);
                            waitObj = null;
                            break;
                        }
                        // Only an SPP or BLE link reacts; a USB or WiFi obj is left untouched by a
                        // Bluetooth disconnect. Listeners are notified before teardown, then obj
                        // and waitObj are both cleared so the next connect starts clean.
                        if (obj.info.port == HCEnum.PORT_SPP) {
                            int port = obj.info.port;
                            connStatus = HCEnum.IDLE;
                            callConnectChanged(port, HCEnum.IDLE, null);
                            disConnSPP();
                            obj = null;
                            waitObj = null;
                        } else if (obj.info.port == HCEnum.PORT_BLE) {
                            int port = obj.info.port;
                            connStatus = HCEnum.IDLE;
                            callConnectChanged(port, HCEnum.IDLE, null);
                            disConnBLE();
                            obj = null;
                            waitObj = null;
                        }
                        break;
                    }
                    // Posted by connSPP and by the BLE callback; a null payload means the attempt
                    // failed and any non-null payload means success. Clearing isConnecting first
                    // stops the GATT callback from posting further connect results for this
                    // attempt.
                    case "BLUETOOTH_EVENT_CONNECTED": {
                        if (waitObj.info.port == HCEnum.PORT_BLE) {
                            waitObj.bleCallback.setConnecting(false);
                        }
                        if (waitObj.sppReadObs != null && !waitObj.sppReadObs.isDisposed()) {
                            waitObj.sppReadObs.dispose();
                            waitObj.sppReadObs = null;
                        }
                        // Failure: both slots are cleared and listeners get onConnectResult with
                        // IDLE, which lets the next connect pass its IDLE filter at once.
                        if (event.obj == null) {
                            int port = waitObj.info.port;
                            waitObj = null;
                            obj = null;
                            connStatus = HCEnum.IDLE;
                            callConnectResult(port, HCEnum.IDLE, null);
                            break;
                        }
                        {
                            // From here obj is the live connection; waitObj still refers to the
                            // same object until the next attempt or a teardown.
                            obj = waitObj;
                            if (obj.info.port == HCEnum.PORT_BLE) {
                                // Saved parameters for Bluetooth links are keyed by the device
                                // address; USB and WiFi use the composite keys from
                                // convertUSBMacAddr and convertWifiMacAddr.
                                obj.info.param = GreenDAOManager.getInstance().getHardwareParamSet(obj.bleMacAddr);
                            } else if (obj.info.port == HCEnum.PORT_SPP) {
                                obj.info.param = GreenDAOManager.getInstance().getHardwareParamSet(obj.sppMacAddr);
                            }
                            // When nothing is stored yet and the sdk equals this fixed string,
                            // BrandDeli builds a default parameter set that is filled from the
                            // connection context and persisted, so the next connection to the same
                            // device finds it. getHardwareMacAddr reads from obj, which now holds
                            // the connected device.
                            if (obj.info.param == null && "\u5f97\u529b".equals(obj.info.sdk)) {
                                BrandDeli deli = new BrandDeli(app);
                                obj.info.param = deli.createDefault();
                                obj.info.param.setBrand(obj.info.brand);
                                obj.info.param.setBrandLogo(obj.info.brandLogo);
                                obj.info.param.setSdk(obj.info.sdk);
                                obj.info.param.setPort(obj.info.port);
                                obj.info.param.setMacOrAddr(getHardwareMacAddr());
                                obj.info.param.setCmd(obj.info.cmd);
                                obj.info.param.setAliasCmd(obj.info.cmd);
                                obj.info.param.setName(obj.info.name);
                                obj.info.param.setAliasName(obj.info.aliasName);
                                if (obj.info.port != HCEnum.PORT_BLE && obj.info.port != HCEnum.PORT_SPP) {
                                    if (obj.info.port == HCEnum.PORT_USB) {
                                        obj.info.param.setUsbVID(obj.usbVendorId);
                                        obj.info.param.setUsbPID(obj.usbProductId);
                                    } else if (obj.info.port == HCEnum.PORT_WIFI) {
                                        obj.info.param.setWifiAddr(obj.wifiAddr);
                                        obj.info.param.setWifiPort(obj.wifiPort);
                                    }
                                }
                                // insertOrReplace overwrites any existing row with the same key.
                                GreenDAOManager.getInstance().getHardwareParamSetDao().insertOrReplace(obj.info.param);
                            }
                        }
                        int port = obj.info.port;
                        // RUNNING is set before listeners are called so that status queries made
                        // inside onConnectResult already see the live connection.
                        connStatus = HCEnum.RUNNING;
                        callConnectResult(port, HCEnum.RUNNING, obj);

                        if (obj.info.port == HCEnum.PORT_SPP) {
                            // SPP replies are polled every 500 ms, reading only what available()
                            // reports so the read does not wait for data. The poller disposes
                            // itself once Bluetooth becomes unusable, the port changes, or the
                            // socket is gone or no longer connected.
                            obj.sppReadObs = Observable.interval(0L, 500L, TimeUnit.MILLISECONDS, Schedulers.single()).subscribe(input -> {
                                if (canUseBluetooth() && obj.info.port == HCEnum.PORT_SPP &&
                                        obj.sppInput != null && obj.sppSocket != null && obj.sppSocket.isConnected()) {
                                    byte[] buffer = new byte[512];
                                    int count = -1;
                                    try {
                                        L.d(TAG, "bluetoothInput start= " + obj.sppInput);
                                        count = obj.sppInput.available() > 0 ? obj.sppInput.read(buffer) : -1;
                                        L.d(TAG, "bluetoothInput end= " + obj.sppInput);
                                    } catch (Exception e) {
                                        L.wtf(e);
                                    }

                                    // -1 covers both nothing available and a read that threw;
                                    // otherwise only the bytes read are copied, e.g. 37 bytes read
                                    // into the 512-byte buffer become a 37-byte array.
                                    if (count == -1) return;
                                    byte[] receiver = new byte[count];
                                    System.arraycopy(buffer, 0, receiver, 0, count);
                                    parseBluetoothResult(HCEnum.PORT_SPP, receiver);
                                } else {
                                    if (obj.sppReadObs != null && !obj.sppReadObs.isDisposed()) {
                                        obj.sppReadObs.dispose();
                                        obj.sppReadObs = null;
                                    }
                                }
                            }, other -> L.wtf(other));
                        }
                        break;
                    }
                    // Only a false Boolean payload changes anything: status becomes WAITING and
                    // listeners get a WAITING connect result. A true or non-Boolean payload is
                    // ignored here.
                    case "USB_EVENT_HAS_PERMISSION": {
                        if (event.obj instanceof Boolean) {
                            boolean hasPermission = (Boolean) event.obj;
                            if (!hasPermission) {
                                connStatus = HCEnum.WAITING;
                                callConnectResult(HCEnum.PORT_USB, HCEnum.WAITING, null);
                            }
                        }
                        break;
                    }
                    // Rebuilds noPermissionList from scratch on every attach, recording each
                    // printer-class interface of each device the app has no permission for.
                    case "USB_EVENT_ATTACH": {
                        UsbManager manager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
                        HashMap<String, UsbDevice> devices = (manager == null) ? new HashMap<>() : manager.getDeviceList();
                        if (!devices.values().isEmpty()) {
                            Iterator<UsbDevice> iterator = devices.values().iterator();
                            noPermissionList.clear();
                            for (int i = 0; iterator.hasNext(); i++) {
                                // Packs the device's position in the map iteration into the upper
                                // bits and the interface index into the low byte: device 0 gives
                                // 255 << 8 = 0xFF00, so its interface 2 is stored under 0xFF02
                                // (65282), and device 1 starts at 0x10000.
                                int deviceKey = (i + 255) << 8;
                                UsbDevice dev = iterator.next();
                                if (manager != null && !manager.hasPermission(dev)) {
                                    int interfaceCount = dev.getInterfaceCount();
                                    for (int j = 0; j < interfaceCount; j++) {
                                        UsbInterface itf = dev.getInterface(j);
                                        if (itf.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                                            noPermissionList.put(deviceKey | j, dev);
                                        }
                                    }
                                    // The check sits inside the device loop, so listeners can be
                                    // told once per device without permission after the first
                                    // printer interface is recorded, each time with the list built
                                    // so far.
                                    if (noPermissionList.size() > 0) {
                                        // Reported for the USB port; the status is left alone
                                        // while a connection is active.
                                        int port = HCEnum.PORT_USB;
                                        if (connStatus != HCEnum.RUNNING) {
                                            connStatus = HCEnum.WAITING;
                                        }
                                        callUSBPermissionInfo(port, HCEnum.WAITING, this.noPermissionList);
                                    }
                                }
                            }
                        }
                        break;
                    }
                    // connUSB posts this with an empty-string payload, which counts as success; a
                    // null payload is handled like a failed attempt on the other ports.
                    case "USB_EVENT_CONNECTED": {
                        if (waitObj.usbReadObs != null && !waitObj.usbReadObs.isDisposed()) {
                            waitObj.usbReadObs.dispose();
                            waitObj.usbReadObs = null;
                        }
                        if (event.obj == null) {
                            int port = waitObj.info.port;
                            waitObj = null;
                            obj = null;
                            connStatus = HCEnum.IDLE;
                            callConnectResult(port, HCEnum.IDLE, null);
                            break;
                        }
                        {
                            this.obj = waitObj;
                            // The lookup key joins device name, vendor id and product id through
                            // convertUSBMacAddr, the same form getHardwareMacAddr returns for this
                            // connection.
                            obj.info.param = GreenDAOManager.getInstance().getHardwareParamSet(convertUSBMacAddr(obj.usbDeviceName, obj.usbVendorId, obj.usbProductId));
                        }
                        {
                            int port = obj.info.port;
                            connStatus = HCEnum.RUNNING;
                            callConnectResult(port, HCEnum.RUNNING, obj);
                        }
                        {
                            // USB replies are polled every 500 ms through a bulk transfer on the
                            // IN endpoint with a 500 ms timeout; a -1 result ends the tick. The
                            // poller disposes itself once the connection, interface or either
                            // endpoint has been cleared, as disConnUSB does.
                            obj.usbReadObs = Observable.interval(0L, 500L, TimeUnit.MILLISECONDS, Schedulers.single()).subscribe(input -> {
                                if (obj.info.port != HCEnum.PORT_USB || obj.usbConn == null || obj.usbInterface == null ||
                                        obj.usbIn == null || obj.usbOut == null) {
                                    if (obj.usbReadObs != null && !obj.usbReadObs.isDisposed()) {
                                        obj.usbReadObs.dispose();
                                        obj.usbReadObs = null;
                                    }
                                    return;
                                }
                                byte[] buffer = new byte[1024];
                                int count = -1;
                                try {
                                    L.d(TAG, "usbInput start= " + obj.usbIn);
                                    count = obj.usbConn.bulkTransfer(obj.usbIn, buffer, buffer.length, 500);
                                    L.d(TAG, "usbInput end= " + obj.usbOut);
                                } catch (Exception e) {
                                    L.wtf(e);
                                }

                                if (count == -1) return;
                                byte[] receiver = new byte[count];
                                System.arraycopy(buffer, 0, receiver, 0, count);
                                parseBluetoothResult(HCEnum.PORT_USB, receiver);
                            }, other -> L.wtf(other));
                        }
                        break;
                    }
                    // Tears down only when the live link is USB; a detach with no live connection
                    // just resets the status to IDLE without telling listeners.
                    case "USB_EVENT_DISCONNECTED_DETACH": {
                        if (obj == null || obj.info == null) {
                            connStatus = HCEnum.IDLE;
                            break;
                        }
                        if (obj.info.port == HCEnum.PORT_USB) {
                            int port = obj.info.port;
                            connStatus = HCEnum.IDLE;
                            callConnectChanged(port, HCEnum.IDLE, null);
                            disConnUSB();
                            obj = null;
                            waitObj = null;
                        }
                        break;
                    }
                    // A WiFi disconnect with no live connection only resets the status; a live
                    // link on another port is left alone.
                    case "WIFI_EVENT_DISCONNECTED": {
                        if (obj == null || obj.info == null) {
                            connStatus = HCEnum.IDLE;
                            break;
                        }
                        if (obj.info.port == HCEnum.PORT_WIFI) {
                            // The class lock serialises this teardown with sendPage and the BLE
                            // queue, so the socket is not closed while one of them holds the lock
                            // mid-write.
                            synchronized (HardwareConnector.class) {
                                int port = obj.info.port;
                                connStatus = HCEnum.IDLE;
                                callConnectChanged(port, HCEnum.IDLE, null);
                                disconnWIFI();
                                obj = null;
                                waitObj = null;
                            }
                        }
                        break;
                    }
                    case "WIFI_EVENT_CONNECTED": {
                        // connWIFI posts a null payload when the socket connect threw or hit its
                        // 15 s timeout.
                        if (event.obj == null) {
                            int port = waitObj.info.port;
                            waitObj = null;
                            obj = null;
                            connStatus = HCEnum.IDLE;
                            callConnectResult(port, HCEnum.IDLE, null);
                            break;
                        }
                        {
                            obj = waitObj;
                            // Saved parameters for WiFi are keyed by "address:port" from
                            // convertWifiMacAddr.
                            obj.info.param = GreenDAOManager.getInstance().getHardwareParamSet(convertWifiMacAddr(obj.wifiAddr, obj.wifiPort));
                        }
                        {
                            int port = obj.info.port;
                            connStatus = HCEnum.RUNNING;
                            callConnectResult(port, HCEnum.RUNNING, obj);
                        }
                        {
                            if (obj.wifiReadObs != null && !obj.wifiReadObs.isDisposed()) {
                                obj.wifiReadObs.dispose();
                                obj.wifiReadObs = null;
                            }
                            // WiFi replies are polled every 800 ms, reading only what available()
                            // reports. The poller stops itself once WiFi is off or the socket is
                            // closed, disconnected or shut for output.
                            obj.wifiReadObs = Observable.interval(0L, 800L, TimeUnit.MILLISECONDS, Schedulers.single()).subscribe(input -> {
                                if (!canUseWIFI() || !isWifiConnected()) {
                                    if (obj.wifiReadObs != null && !obj.wifiReadObs.isDisposed()) {
                                        obj.wifiReadObs.dispose();
                                        obj.wifiReadObs = null;
                                    }
                                    return;
                                }

                                byte[] buffer = new byte[1024];
                                int count = -1;
                                try {
                                    InputStream is = obj.wifiSocket.getInputStream();
                                    L.d(TAG, "wifiInput start= " + is);
                                    count = is.available() > 0 ? is.read(buffer) : -1;
                                    L.d(TAG, "wifiInput end= " + is);
                                } catch (Exception e) {
                                    L.wtf(e);
                                }

                                if (count == -1) return;
                                byte[] receiver = new byte[count];
                                System.arraycopy(buffer, 0, receiver, 0, count);
                                parseBluetoothResult(HCEnum.PORT_WIFI, receiver);
                            }, other -> L.wtf(other));
                        }
                    }
                    break;
                    default:
                        break;
                }
            });
        }
    }

    /**
     * Builds the GATT callback for one BLE attempt. The chain is: connected, requestMtu(256),
     * onMtuChanged, discoverServices, then onServicesDiscovered picks the characteristics and
     * posts the connect result. Connection steps work on waitObj, while the send queue works on
     * obj.
     */
    private HCEnum.DCBLECallback setupBLECallback() {
        return new HCEnum.DCBLECallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt bleGatt, int status, int newState) {
                super.onConnectionStateChange(bleGatt, status, newState);
                // A successful status ends retrying: retryTimes -1 and a null retryDevice mark
                // that no reconnects are pending.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    waitObj.bleCallback.retryDevice = null;
                    waitObj.bleCallback.retryTimes = -1;
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        bleGatt.requestMtu(256);
                        // 在 onMtuChanged 中调用 bleGatt.discoverServices()
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // A clean disconnect releases the GATT handle and drops unsent packages
                        // under the class lock that guards bleSendingData. If it happens while
                        // still connecting, the attempt is reported as failed with a null payload.
                        bleGatt.close();
                        synchronized (HardwareConnector.class) {
                            if (waitObj != null) {
                                waitObj.bleSendingData.clear();
                            }
                        }
                        // Held in a local because the failure handler can set waitObj to null,
                        // while the resets below still need the object.
                        HCEnum.HardwareObj pending = waitObj;
                        if (isConnecting) {
                            RxBusHelper.get().post(new HCEnum.RxConnectEvent("BLUETOOTH_EVENT_CONNECTED", null));
                        }
                        pending.bleConn = null;
                        pending.bleCallback.retryDevice = null;
                        pending.bleCallback.retryTimes = -1;
                        pending.bleCallback.isConnecting = false;
                    }
                } else {
                    // Error statuses while connecting retry on the device saved by connBLE: close,
                    // wait 1 s on the callback thread, reconnect, decrement. With retryTimes
                    // starting at 10 that allows up to 11 connectGatt calls and about 10 s of
                    // waiting before failure is posted.
                    if (isConnecting && newState != BluetoothProfile.STATE_CONNECTED) {
                        // Once the counter runs out, the else branch below reports a failed
                        // connect.
                        if (retryTimes > 0) {
                            bleGatt.close();
                            try {
                                Thread.sleep(1000L);
                            } catch (InterruptedException e) {
                                throw new RuntimeException(e);
                            }
                            retryDevice.connectGatt(app, false, waitObj.bleCallback, BluetoothDevice.TRANSPORT_LE);
                            retryTimes--;
                        } else {
                            synchronized (HardwareConnector.class) {
                                waitObj.bleSendingData.clear();
                            }
                            // Back to the 20-byte default payload and a cleared connecting state,
                            // then the failure goes out with a null payload.
                            waitObj.supportedMTU = 20;
                            waitObj.bleConn = null;
                            retryDevice = null;
                            retryTimes = -1;
                            isConnecting = false;
                            bleGatt.close();
                            RxBusHelper.get().post(new HCEnum.RxConnectEvent("BLUETOOTH_EVENT_CONNECTED", null));
                        }
                    }
                }
            }

            @Override
            public void onMtuChanged(BluetoothGatt bleGatt, int mtu, int status) {
                super.onMtuChanged(bleGatt, mtu, status);
                // Ignored when no attempt is pending, e.g. after a failure cleared waitObj.
                if (waitObj == null) return;
                // The ATT header takes 3 bytes of the negotiated MTU, so a granted 256 leaves 253
                // bytes per write; a failed request keeps the 20-byte payload of the default
                // 23-byte MTU.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    waitObj.supportedMTU = mtu - 3;
                    // 应该在 onMtuChanged 请求成功后再请 bleGatt.discoverServices()
                    bleGatt.discoverServices();
                } else {
                    waitObj.supportedMTU = 20;
                }
            }

            @Override
            public void onServicesDiscovered(final BluetoothGatt bleGatt, int status) {
                super.onServicesDiscovered(bleGatt, status);
                // Both slots are reset so each discovery picks characteristics from scratch.
                waitObj.bleInput = null;
                waitObj.bleOutput = null;
                // Scans every characteristic of every service. While bleInput is empty, the first
                // readable, notifying or indicating one fills it; while bleOutput is empty, the
                // first writable one, with or without response, fills it. Each characteristic
                // fills at most one slot, so one marked READ and WRITE becomes the input and a
                // later writable one the output.
                List<BluetoothGattService> services = bleGatt.getServices();
                for (int i = 0, end = services == null ? 0 : services.size(); i < end; i++) {
                    List<BluetoothGattCharacteristic> characteristics = services.get(i).getCharacteristics();
                    int characteristicCount = characteristics == null ? 0 : characteristics.size();
                    if (characteristicCount < 1) continue;
                    for (BluetoothGattCharacteristic c : characteristics) {
                        if (c == null) {
                            continue;
                        }
                        int properties = c.getProperties();
                        if (waitObj.bleInput == null &&
                                (properties & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
                            waitObj.bleInput = c;
                            continue;
                        }
                        if (waitObj.bleInput == null &&
                                (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                            waitObj.bleInput = c;
                            continue;
                        }
                        if (waitObj.bleInput == null &&
                                (properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                            waitObj.bleInput = c;
                            continue;
                        }

                        if (waitObj.bleOutput == null &&
                                (properties & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) {
                            waitObj.bleOutput = c;
                            continue;
                        }
                        if (waitObj.bleOutput == null &&
                                (properties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
                            waitObj.bleOutput = c;
                            continue;
                        }
                    }

                }

                // Both slots are required. Notifications are turned on for the input and
                // ENABLE_NOTIFICATION_VALUE is written to each of its descriptors. bleMacAddr and
                // bleConn are set only here and isBLEConnected needs both, so the link counts as
                // connected only after discovery succeeds; the empty-string payload marks success.
                if (waitObj.bleInput != null && waitObj.bleOutput != null) {
                    boolean isEnabled = bleGatt.setCharacteristicNotification(waitObj.bleInput, true);
                    if (isEnabled) {
                        List<BluetoothGattDescriptor> descriptors = waitObj.bleInput.getDescriptors();
                        if (!CollectionUtil.isNullOrEmpty(descriptors)) {
                            for (BluetoothGattDescriptor descriptor : descriptors) {
                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                bleGatt.writeDescriptor(descriptor);
                            }
                        }
                    }
                    waitObj.bleMacAddr = bleGatt.getDevice().getAddress();
                    waitObj.bleConn = bleGatt;
                    waitObj.bleSendingPackage = false;
                    if (isConnecting) {
                        RxBusHelper.get().post(new HCEnum.RxConnectEvent("BLUETOOTH_EVENT_CONNECTED", ""));
                    }
                } else {
                    // Without a usable input and output pair the device is disconnected and the
                    // attempt reported as failed, using the same pending-local pattern as the
                    // disconnect branch.
                    bleGatt.disconnect();
                    waitObj.bleCallback.retryDevice = null;
                    waitObj.bleCallback.retryTimes = -1;
                    HCEnum.HardwareObj pending = waitObj;
                    if (isConnecting) {
                        RxBusHelper.get().post(new HCEnum.RxConnectEvent("BLUETOOTH_EVENT_CONNECTED", null));
                    }
                    pending.bleConn = null;
                    pending.bleCallback.retryDevice = null;
                    pending.bleCallback.retryTimes = -1;
                    pending.bleCallback.isConnecting = false;
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt bleGatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(bleGatt, characteristic);
                // Notified values and successful reads both go to parseBluetoothResult tagged as
                // BLE.
                byte[] buffer = characteristic.getValue();
                parseBluetoothResult(HCEnum.PORT_BLE, buffer);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt bleGatt, BluetoothGattCharacteristic characteristic, int status) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    byte[] buffer = characteristic.getValue();
                    parseBluetoothResult(HCEnum.PORT_BLE, buffer);
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt bleGatt, final BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(bleGatt, characteristic, status);
                // Each successful write pulls the next chunk, so the queue drains one write at a
                // time, paced by the device's write confirmations; a failed status sends nothing
                // further from here.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    sendingDataQueue(bleGatt);
                }
            }

            @Override
            public void sendingDataQueue(final BluetoothGatt bleGatt) {
                // Works on obj rather than waitObj, so it only sends on a live connection, and
                // does nothing while the pause or stop flag is set.
                if (!HardwareConnector.this.isBLEConnected() || HardwareConnector.this.obj == null) {
                    return;
                }
                if (HardwareConnector.this.obj.bleCallback.bleSendingPause || HardwareConnector.this.obj.bleCallback.bleSendingStop) {
                    return;
                }
                synchronized (HardwareConnector.class) {
                    HCEnum.DCBLEPackage pack = null;
                    // Drops null entries and fully sent packages from the head until one whose
                    // index is still below its data length is found.
                    while (!HardwareConnector.this.obj.bleSendingData.isEmpty()) {
                        pack = HardwareConnector.this.obj.bleSendingData.getFirst();
                        if (pack == null) {
                            HardwareConnector.this.obj.bleSendingData.remove(0);
                            continue;
                        }
                        if (pack.index < pack.data.length) {
                            break;
                        }
                        HardwareConnector.this.obj.bleSendingData.remove(0);
                    }
                    byte[] buffer = null;
                    // The chunk is the smaller of the MTU payload and the bytes left after
                    // pack.index: with a 253-byte payload and 94 bytes left, the buffer is 94
                    // bytes.
                    if (pack != null && pack.dataOutput.available() > 0) {
                        try {
                            buffer = new byte[Math.min(HardwareConnector.this.obj.supportedMTU, pack.data.length - pack.index)];
                            pack.dataOutput.read(buffer);
                        } catch (Exception e) {
                            L.wtf(e);
                        }
                    }
                    if (buffer != null) {
                        // 这里还有数据要发送
                        HardwareConnector.this.obj.bleOutput.setValue(buffer);
                        bleGatt.writeCharacteristic(HardwareConnector.this.obj.bleOutput);
                        L.d("onCharacteristicWrite = " + HCUtil.bytesToHex(null, null, buffer));
                    }
                    //表示正在发送数据
                    HardwareConnector.this.obj.bleSendingPackage = HardwareConnector.this.obj.bleSendingData.isEmpty() ? false : true;
                }
            }
        };
    }

    /**
     * Connection request. brand, cmd and sdk are required by connect; macOrIp holds a Bluetooth
     * address for SPP and BLE or an IP for WiFi. USB needs usbVID, usbPID and a usbSlotIndex of 0
     * or more, the default -1 meaning none given; dpi and dot pass through to the PrinterContext.
     */
    public static class Option {

        public String brand;
        public String cmd;
        public String sdk;
        public String macOrIp;
        public int wifiPort;
        public int usbSlotIndex = -1;
        public Long usbVID;
        public Long usbPID;
        public int dpi;
        public int dot;
    }

    /**
     * Returns without notifying listeners when a required option is missing, outside the main
     * process, or when the port's preconditions fail. The connection attempt itself runs later on
     * a background chain and reports through the RxBus.
     */
    public void connect(int port, Option option) {
        if (option == null || option.brand == null || option.cmd == null || option.sdk == null) {
            return;
        }
        // Only the process whose name equals the package name connects; a null process name is let
        // through.
        String currentProcessName = AppUtil.getProcessName(Process.myPid());
        if (currentProcessName != null && !currentProcessName.equals(app.getPackageName())) {
            // 非主进程不做处理
            return;
        }
        // A live or in-progress connection is torn down first and the attempt waits 4000 ms; the
        // attempt's filter still drops it if connStatus has not returned to IDLE by then. With
        // nothing to tear down there is no delay.
        long delayed = 4000;
        if (obj != null || connStatus != HCEnum.IDLE) {
            disConn();
            obj = null;
        } else {
            delayed = 0;
        }
        switch (port) {
            case HCEnum.PORT_SPP: {
                BluetoothDevice device;
                if (BluetoothAdapter.checkBluetoothAddress(option.macOrIp) && canUseBluetooth()) {
                    device = bluetoothAdapter.getRemoteDevice(option.macOrIp);
                    // For both Bluetooth ports a device whose name is null is skipped, with no
                    // result reported.
                    if (device.getName() == null) {
                        return;
                    }
                    connSPP(device, option, delayed);
                }
                break;
            }
            case HCEnum.PORT_BLE: {
                BluetoothDevice device;
                if (BluetoothAdapter.checkBluetoothAddress(option.macOrIp) && canUseBluetooth()
                        && bluetoothAdapter.getBluetoothLeScanner() != null) {
                    device = bluetoothAdapter.getRemoteDevice(option.macOrIp);
                    if (device.getName() == null) {
                        return;
                    }
                    connBLE(device, option, delayed);
                }
                break;
            }
            case HCEnum.PORT_USB: {
                // USB needs vendor id, product id and a slot index; a missing UsbManager or empty
                // device list means no attempt and no callback.
                UsbManager manager = app.getSystemService(UsbManager.class);
                HashMap<String, UsbDevice> devices = manager == null ? new HashMap<>() : manager.getDeviceList();
                if (option != null && option.usbVID != null && option.usbPID != null && option.usbSlotIndex >= 0) {
                    if (manager != null && !devices.values().isEmpty()) {
                        connUSB(manager, devices, option, delayed);
                    }
                }
                break;
            }
            case HCEnum.PORT_WIFI: {
                if (canUseWIFI() && HCUtil.checkIPAddressValid(option.macOrIp)) {
                    connWIFI(option, delayed);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * waitObj is replaced at once, but the socket work runs after the delay on a background
     * scheduler, and only if connStatus is IDLE then. An insecure RFCOMM socket to HCEnum.uuid is
     * opened, and connect() blocks until it succeeds or throws; discovery is cancelled afterwards
     * either way.
     */
    private void connSPP(BluetoothDevice connParam, Option option, long delayed) {
        waitObj = new HCEnum.HardwareObj();
        waitObj.info = new HCEnum.PrinterContext(option.brand, option.sdk, option.cmd, option.dpi, option.dot);
        waitObj.info.name = option.macOrIp;
        waitObj.info.port = HCEnum.PORT_SPP;

        // A one-slot array gives the lambdas a reference to the Disposable that is only assigned
        // once subscribe returns; each terminal callback disposes it.
        Disposable[] observables = new Disposable[1];
        Observable<String> observer = Observable.just(option.macOrIp)
                .observeOn(Schedulers.single()).subscribeOn(AndroidSchedulers.mainThread());
        observables[0] = (delayed > 0 ? observer.delay(delayed, TimeUnit.MILLISECONDS) : observer)
                .filter(params -> connStatus == HCEnum.IDLE).map(params -> {
                    connStatus = HCEnum.CONNECTING;
                    try {
                        waitObj.sppConn = connParam;
                        waitObj.sppSocket = waitObj.sppConn.createInsecureRfcommSocketToServiceRecord(HCEnum.uuid);
                        waitObj.sppSocket.connect();
                        L.d("connSPP succ");
                    } catch (Exception e) {
                        L.wtf(e);
                        L.d("connSPP err");
                        return "";
                    } finally {
                        if (bluetoothAdapter.isDiscovering()) {
                            bluetoothAdapter.cancelDiscovery();
                        }
                    }
                    // Reached only when the socket connected; a failed connect returns an empty
                    // result above.
                    return "SUCC";
                }).subscribe(result -> {
                    // On success the streams and address are copied into waitObj before the event
                    // is posted, since the connected handler and isSPPConnected read them.
                    boolean ret = "SUCC".equals(result);
                    if (ret) {
                        waitObj.sppOutput = waitObj.sppSocket.getOutputStream();
                        waitObj.sppInput = waitObj.sppSocket.getInputStream();
                        waitObj.sppMacAddr = waitObj.sppConn.getAddress();
                        RxBusHelper.get().post(new HCEnum.RxConnectEvent("BLUETOOTH_EVENT_CONNECTED",
                                !ret ? null : result));
                    } else {
                        RxBusHelper.get().post(new HCEnum.RxConnectEvent("BLUETOOTH_EVENT_CONNECTED", null));
                    }
                    if (observables != null && observables.length == 1) {
                        observables[0].dispose();
                    }
                }, err -> {
                    if (observables != null && observables.length == 1) {
                        observables[0].dispose();
                    }
                    L.wtf(err);
                });
    }

    /**
     * connectGatt only starts the connection; the outcome arrives through the callback chain,
     * which posts BLUETOOTH_EVENT_CONNECTED. retryTimes 10 and retryDevice drive the reconnects in
     * onConnectionStateChange, and isConnecting lets the callback report a failure.
     */
    private void connBLE(BluetoothDevice connParam, Option option, long delayed) {
        waitObj = new HCEnum.HardwareObj();
        waitObj.info = new HCEnum.PrinterContext(option.brand, option.sdk, option.cmd, option.dpi, option.dot);
        waitObj.info.name = option.macOrIp;
        waitObj.info.port = HCEnum.PORT_BLE;
        waitObj.bleCallback = setupBLECallback();
        waitObj.bleCallback.retryTimes = 10;
        waitObj.bleCallback.retryDevice = connParam;
        waitObj.bleCallback.isConnecting = true;

        Disposable[] observables = new Disposable[1];
        Observable<String> observer = Observable.just(option.macOrIp)
                .observeOn(Schedulers.single()).subscribeOn(AndroidSchedulers.mainThread());
        observables[0] = (delayed > 0 ? observer.delay(delayed, TimeUnit.MILLISECONDS) : observer)
                .filter(params -> connStatus == HCEnum.IDLE).map(params -> {
                    connStatus = HCEnum.CONNECTING;
                    try {
                        waitObj.bleConn = connParam.connectGatt(app, false, waitObj.bleCallback, BluetoothDevice.TRANSPORT_LE);
                    } catch (Exception e) {
                        L.wtf(e);
                    } finally {
                        if (bluetoothAdapter.isDiscovering()) {
                            bluetoothAdapter.cancelDiscovery();
                        }
                    }
                    // The subscriber only disposes; success or failure is reported by the GATT
                    // callback, not here.
                    return params;
                }).subscribe(finish -> {
                    if (observables != null && observables.length == 1) {
                        observables[0].dispose();
                    }
                }, err -> {
                    if (observables != null && observables.length == 1) {
                        observables[0].dispose();
                    }
                    L.wtf(err);
                });
    }

    /**
     * Picks the first device whose vendor and product ids match, opens it, claims interface
     * usbSlotIndex and looks up its bulk endpoints; any failure releases what was opened and
     * reports IDLE through failUSBConnect. Unlike the other ports, waitObj is built only once the
     * device is fully open, and then USB_EVENT_CONNECTED is posted with the empty-string payload.
     */
    private void connUSB(UsbManager usbManager, HashMap<String, UsbDevice> devices, Option option, long delayed) {
        Disposable[] observables = new Disposable[1];
        Observable<String> observer = Observable.just("")
                .observeOn(Schedulers.single()).subscribeOn(AndroidSchedulers.mainThread());
        observables[0] = (delayed > 0 ? observer.delay(delayed, TimeUnit.MILLISECONDS) : observer)
                .filter(params -> connStatus == HCEnum.IDLE).map(params -> {
                    connStatus = HCEnum.CONNECTING;
                    UsbDevice usb = null;
                    for (Iterator<UsbDevice> iterator = devices.values().iterator(); iterator.hasNext(); ) {
                        UsbDevice candidate = iterator.next();
                        // usbVID and usbPID are Long while the device ids are int; == unboxes and
                        // compares numerically, so 4660L matches a vendor id of 4660.
                        if (candidate.getVendorId() == option.usbVID && candidate.getProductId() == option.usbPID) {
                            usb = candidate;
                            break;
                        }
                    }
                    // usbSlotIndex must be below the interface count, e.g. 0 or 1 for a device
                    // with two interfaces.
                    if (usb != null && usb.getInterfaceCount() > option.usbSlotIndex) {
                        UsbDeviceConnection usbConn = usbManager.openDevice(usb);
                        if (usbConn == null) {
                            failUSBConnect();
                            return params;
                        }
                        UsbInterface usbInterface = usb.getInterface(option.usbSlotIndex);
                        // force true lets the claim detach a kernel driver that holds the
                        // interface.
                        boolean openSuccess = usbConn.claimInterface(usbInterface, true);
                        if (!openSuccess) {
                            if (usbConn != null) {
                                usbConn.close();
                            }
                            failUSBConnect();
                            return params;
                        }
                        HCEnum.USBEndpointWrapper wrapper = HCUtil.matchUSBEndpoint(usbInterface);
                        // The connection continues only if both endpoints were found, as
                        // isUsbConnected requires both.
                        if (wrapper.in == null || wrapper.out == null) {
                            usbConn.releaseInterface(usbInterface);
                            usbConn.close();
                            failUSBConnect();
                            return params;
                        }

                        waitObj = new HCEnum.HardwareObj();
                        waitObj.info = new HCEnum.PrinterContext(option.brand, option.sdk, option.cmd, option.dpi, option.dot);
                        waitObj.info.name = option.macOrIp;
                        waitObj.info.port = HCEnum.PORT_USB;
                        waitObj.usbConn = usbConn;
                        waitObj.usbInterface = usbInterface;
                        waitObj.usbIn = wrapper.in;
                        waitObj.usbOut = wrapper.out;
                        waitObj.usbDeviceName = usb.getDeviceName();
                        waitObj.usbDeviceId = (long) usb.getDeviceId();
                        waitObj.usbVendorId = option.usbVID;
                        waitObj.usbProductId = option.usbPID;
                        RxBusHelper.get().post(new HCEnum.RxConnectEvent("USB_EVENT_CONNECTED",
                                params));
                    } else {
                        failUSBConnect();
                    }
                    return params;
                }).subscribe(finish -> {
                    if (observables != null && observables.length == 1) {
                        observables[0].dispose();
                    }
                }, err -> {
                    if (observables != null && observables.length == 1) {
                        observables[0].dispose();
                    }
                    L.wtf(err);
                });
    }

    /**
     * Resetting to IDLE lets a later connect start; waitObj and obj are not touched.
     */
    private void failUSBConnect() {
        connStatus = HCEnum.IDLE;
        // Listeners update screens, so they hear the result on the main thread like every other.
        AndroidSchedulers.mainThread().scheduleDirect(() -> callConnectResult(HCEnum.PORT_USB, HCEnum.IDLE, null));
    }

    /**
     * Opens a TCP socket to macOrIp:wifiPort with a 15 s connect timeout. params becomes "SUCC"
     * only when connect returns, so after an exception it still holds the IP string, which the
     * subscriber reports as a null payload.
     */
    private void connWIFI(Option option, long delayed) {
        Disposable[] observables = new Disposable[1];
        Observable<String> observer = Observable.just(option.macOrIp)
                .observeOn(Schedulers.single()).subscribeOn(AndroidSchedulers.mainThread());
        observables[0] = (delayed > 0 ? observer.delay(delayed, TimeUnit.MILLISECONDS) : observer)
                .filter(params -> connStatus == HCEnum.IDLE).map(params -> {
                    connStatus = HCEnum.CONNECTING;

                    waitObj = new HCEnum.HardwareObj();
                    waitObj.info = new HCEnum.PrinterContext(option.brand, option.sdk, option.cmd, option.dpi, option.dot);
                    waitObj.info.port = HCEnum.PORT_WIFI;
                    waitObj.wifiAddr = option.macOrIp;
                    waitObj.wifiPort = option.wifiPort;
                    try {
                        waitObj.wifiSocket = new Socket();
                        waitObj.wifiSocket.connect(new InetSocketAddress(params, option.wifiPort), 15000);
                        params = "SUCC";
                    } catch (Exception e) {
                        L.wtf(e);
                    }
                    return params;
                }).subscribe(finish -> {
                    if (observables != null && observables.length == 1) {
                        observables[0].dispose();
                    }
                    boolean ret = "SUCC".equals(finish);
                    RxBusHelper.get().post(new HCEnum.RxConnectEvent("WIFI_EVENT_CONNECTED",
                            !ret ? null : finish));
                }, err -> {
                    if (observables != null && observables.length == 1) {
                        observables[0].dispose();
                    }
                    L.wtf(err);
                });
    }

    /**
     * Drops the message silently when nothing is connected. Under the class lock the print handler
     * is looked up once per connection object, the message is stored into the shared
     * PrinterContext and converted to bytes, and the bytes are sent before the lock is released,
     * so pages from concurrent callers do not interleave.
     */
    public void sendPage(HCEnum.PrintingMsg msg) {
        if (msg == null || obj == null || obj.info == null || !isConnected()) {
            return;
        }
        synchronized (HardwareConnector.class) {
            if (obj.printHandler == null) {
                obj.printHandler = PrintActionHandler.findHandler(app);
            }
            obj.info.msg = msg;
            byte[] pages = obj.printHandler.convertData(obj.info);
            sendDataInner(pages);
        }
    }

    /**
     * Requires RUNNING and a live link on obj's own port; otherwise the data is dropped. SPP and
     * WiFi write the whole buffer to the stream, BLE queues it for MTU-sized writes, and USB
     * splits it into bulk transfers.
     */
    private void sendDataInner(byte[] data) {
        if (connStatus != HCEnum.RUNNING || obj == null || obj.info == null) {
            return;
        }

        if (obj.info.port == HCEnum.PORT_SPP && isSPPConnected()) {
            try {
                obj.sppOutput.write(data);
                obj.sppOutput.flush();
            } catch (IOException e) {
                L.wtf(e);
            }
        } else if (obj.info.port == HCEnum.PORT_BLE && isBLEConnected()) {
            HCEnum.DCBLEPackage pack = new HCEnum.DCBLEPackage(data);
            // 队列空闲时才启动发送
            boolean queueIdle = !obj.bleSendingPackage && obj.bleSendingData.isEmpty();
            // The idle check is taken before adding, since after the add the queue is never empty.
            obj.bleSendingData.add(pack);
            if (queueIdle) {
                obj.bleCallback.sendingDataQueue(obj.bleConn);
            }
        } else if (obj.info.port == HCEnum.PORT_USB && isUsbConnected()) {
            // Full 16384-byte bulk transfers go first, then one for the remainder: 40000 bytes
            // give count 2, two full transfers and a final 7232-byte one. A timeout of 0 lets each
            // transfer wait without limit, and the returned counts are only logged.
            int transferSizeGlobal = 16384;
            int count = data.length / transferSizeGlobal;
            if (count >= 1) {
                byte[] buffer = new byte[transferSizeGlobal];
                for (int i = 0; i <= count - 1; i++) {
                    System.arraycopy(data, i * transferSizeGlobal, buffer, 0, transferSizeGlobal);
                    int result = obj.usbConn.bulkTransfer(obj.usbOut, buffer, buffer.length, 0);
                    L.d("sendPage usb result pack :" + result);
                }
            }
            if (data.length - transferSizeGlobal * count > 0) {
                byte[] retainByte = new byte[data.length - transferSizeGlobal * count];
                System.arraycopy(data, transferSizeGlobal * count, retainByte, 0, data.length - transferSizeGlobal * count);
                obj.usbConn.bulkTransfer(obj.usbOut, retainByte, retainByte.length, 0);
            }
        } else if (obj.info.port == HCEnum.PORT_WIFI && isWifiConnected()) {
            try {
                obj.wifiSocket.getOutputStream().write(data);
                obj.wifiSocket.getOutputStream().flush();
            } catch (Exception e) {
                // A failed WiFi write tears the connection down through disConn, which notifies
                // listeners with IDLE.
                disConn();
            }
        }
    }

    /**
     * Ignores null and any listener already present by equals.
     */
    public void putConnectChangedListener(HCEnum.DCListenerIMPL listener) {
        if (listener == null) {
            return;
        }
        if (!connectListeners.contains(listener)) {
            connectListeners.add(listener);
        }
    }

    public void removeConnectChangedListener(HCEnum.DCListenerIMPL listener) {
        if (listener == null) {
            return;
        }
        if (connectListeners.contains(listener)) {
            connectListeners.remove(listener);
        }
    }

    /**
     * Runs on the caller's thread, in registration order.
     */
    public void callConnectResult(int port, int finishResult, Object connParam) {
        for (HCEnum.DCListenerIMPL each : connectListeners) {
            each.onConnectResult(port, finishResult, connParam);
        }
    }

    public void callConnectChanged(int port, int finishResult, Object msg) {
        for (HCEnum.DCListenerIMPL each : connectListeners) {
            each.onConnectChanged(port, finishResult, msg);
        }
    }

    /**
     * Forwards only for the USB port with WAITING status; any other combination is dropped.
     */
    public void callUSBPermissionInfo(int port, int status, SparseArray<UsbDevice> list) {
        if (port == HCEnum.PORT_USB && status == HCEnum.WAITING) {
            for (HCEnum.DCListenerIMPL each : connectListeners) {
                each.onUsbPermissionInfo(list);
            }
        }
    }

    /**
     * Both getters return null unless a link is live on a valid port.
     */
    public String getHardwareCMD() {
        if (obj == null || obj.info == null || !HCEnum.isPortValid(obj.info.port) || !isConnected()) {
            return null;
        }
        return obj.info.cmd;
    }

    public String getHardwareSDK() {
        if (obj == null || obj.info == null || !HCEnum.isPortValid(obj.info.port) || !isConnected()) {
            return null;
        }
        return obj.info.sdk;
    }

    /**
     * Returns the key saved parameters are stored under for the live link: the Bluetooth address
     * for SPP and BLE, name::vidHex::pidHex for USB, address:port for WiFi, or an empty string
     * when nothing is connected.
     */
    public String getHardwareMacAddr() {
        if (isSPPConnected()) {
            return obj.sppConn.getAddress();
        } else if (isBLEConnected()) {
            return obj.bleConn.getDevice().getAddress();
        } else if (isUsbConnected()) {
            String deviceName = TextUtils.isEmpty(obj.usbDeviceName) ? "" : obj.usbDeviceName;
            return convertUSBMacAddr(deviceName, obj.usbVendorId, obj.usbProductId);
        } else if (isWifiConnected()) {
            return convertWifiMacAddr(obj.wifiAddr, obj.wifiPort);
        }
        return "";
    }

    /**
     * Uses the same port order of checks and returns an empty string rather than null when no name
     * is found.
     */
    public String getHardwareName() {
        String name = null;
        if (isSPPConnected()) {
            name = obj.sppConn.getName();
        } else if (isBLEConnected()) {
            name = obj.bleConn.getDevice().getName();
        } else if (isWifiConnected()) {
            name = obj.wifiAddr;
        } else if (isUsbConnected()) {
            name = obj.usbDeviceName;
        }
        return TextUtils.isEmpty(name) ? "" : name;
    }

    /**
     * Returns null when disconnected, the stored alias when saved parameters exist for the live
     * address, and otherwise the device name.
     */
    public String getHardwareAliasName() {
        if (!isConnected()) {
            return null;
        }
        String address = getHardwareMacAddr();
        HardwareParamSet param = GreenDAOManager.getInstance().getHardwareParamSet(address);
        String name = "";
        if (TextUtils.isEmpty(address) || param == null) {
            return getHardwareName();
        }
        name = param.aliasName;
        return name;
    }

    /**
     * Callers need a current connection; with obj null this throws NullPointerException.
     */
    public HCEnum.PrinterContext getPrinterContext() {
        return obj.info;
    }

    /**
     * Example: product name "Printer", vendor 4660 and product 22136 give "Printer::1234::5678"; a
     * missing product name leaves the key starting with "::".
     */
    public static String convertUSBMacAddr(UsbDevice usb) {
        String usbName = TextUtils.isEmpty(usb.getProductName()) ? "" : usb.getProductName();
        return usbName + "::" + Long.toHexString(usb.getVendorId())
                + "::" + Long.toHexString(usb.getProductId());
    }

    /**
     * The stored-parameter keys built in this class come from this overload, fed with the device
     * name and ids kept on the connection.
     */
    public static String convertUSBMacAddr(String usbName, Long usbVID, Long usbPID) {
        return (TextUtils.isEmpty(usbName) ? "" : usbName) + "::" + Long.toHexString(usbVID)
                + "::" + Long.toHexString(usbPID);
    }

    public static String convertWifiMacAddr(String wifiAddr, int wifiPort) {
        return wifiAddr + ":" + wifiPort;
    }

    /**
     * For USB and WiFi the status, listeners and obj are all reset here; SPP and BLE only release
     * the transport, leaving connStatus and obj to the BLUETOOTH_EVENT_DISCONNECTED handler.
     * Nothing happens without a live obj, and waitObj is not touched.
     */
    public void disConn() {
        if (obj == null || obj.info == null) {
            return;
        }
        if (obj.info.port == HCEnum.PORT_SPP) {
            disConnSPP();
        } else if (obj.info.port == HCEnum.PORT_BLE) {
            disConnBLE();
        } else if (obj.info.port == HCEnum.PORT_USB) {
            int port = obj.info.port;
            connStatus = HCEnum.IDLE;
            callConnectChanged(port, HCEnum.IDLE, null);
            disConnUSB();
            obj = null;
        } else if (obj.info.port == HCEnum.PORT_WIFI) {
            int port = obj.info.port;
            connStatus = HCEnum.IDLE;
            callConnectChanged(port, HCEnum.IDLE, null);
            disconnWIFI();
            obj = null;
        }
    }

    /**
     * Discovery is cancelled first; each close sits in its own try so a failing stream does not
     * keep the socket from closing, and the exceptions are dropped.
     */
    private void disConnSPP() {
        if (isSPPScaning(this.bluetoothAdapter)) {
            stopSPPScan(this.bluetoothAdapter);
        }
        if (obj != null && obj.sppReadObs != null && !obj.sppReadObs.isDisposed()) {
            obj.sppReadObs.dispose();
            obj.sppReadObs = null;
        }
        try {
            obj.sppOutput.flush();
            obj.sppOutput.close();
        } catch (Exception e) {
        }
        try {
            obj.sppInput.close();
        } catch (Exception e) {
        }
        try {
            obj.sppSocket.close();
        } catch (Exception e) {
        }
        if (obj != null) {
            obj.sppInput = null;
            obj.sppOutput = null;
            obj.sppSocket = null;
            obj.sppConn = null;
            obj.sppMacAddr = null;
            lastDisConnTime = System.currentTimeMillis();
        }
    }

    /**
     * The queue is cleared under the class lock shared with sendingDataQueue, and bleMacAddr and
     * bleConn are nulled so isBLEConnected reports false; nothing is done when no GATT handle is
     * held.
     */
    private void disConnBLE() {
        if (obj != null && obj.bleBrandConnObs != null && !obj.bleBrandConnObs.isDisposed()) {
            obj.bleBrandConnObs.dispose();
            obj.bleBrandConnObs = null;
        }
        if (obj != null) {
            if (obj.bleConn != null) {
                obj.bleConn.disconnect();
                obj.supportedMTU = 20;
                synchronized (HardwareConnector.class) {
                    obj.bleSendingData.clear();
                }
                obj.bleMacAddr = null;
                obj.bleConn = null;
                lastDisConnTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * The interface is released before the connection closes; clearing the ids and endpoints makes
     * isUsbConnected report false.
     */
    private void disConnUSB() {
        if (obj != null && obj.usbReadObs != null && !obj.usbReadObs.isDisposed()) {
            obj.usbReadObs.dispose();
            obj.usbReadObs = null;
        }
        if (obj != null) {
            if (obj.usbConn != null) {
                obj.usbConn.releaseInterface(obj.usbInterface);
                obj.usbConn.close();
                obj.usbConn = null;
                obj.usbInterface = null;
                obj.usbIn = null;
                obj.usbOut = null;
                obj.usbDeviceId = null;
                obj.usbDeviceName = null;
                obj.usbVendorId = null;
                obj.usbProductId = null;
                lastDisConnTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Nothing is done if the socket is already closed. Otherwise input and output streams are
     * closed before the socket, each failure logged, and wifiAddr and wifiPort are cleared so
     * isWifiConnected reports false.
     */
    private void disconnWIFI() {
        if (obj != null && obj.wifiReadObs != null && !obj.wifiReadObs.isDisposed()) {
            obj.wifiReadObs.dispose();
            obj.wifiReadObs = null;
        }
        if (obj != null && obj.wifiSocket != null && !obj.wifiSocket.isClosed()) {
            try {
                obj.wifiSocket.getInputStream().close();
            } catch (Exception e) {
                L.wtf(e);
            }
            try {
                obj.wifiSocket.getOutputStream().close();
            } catch (Exception e) {
                L.wtf(e);
            }
            try {
                obj.wifiSocket.close();
                obj.wifiSocket = null;
            } catch (Exception e) {
                L.wtf(e);
            }
            if (obj != null) {
                obj.wifiAddr = null;
                obj.wifiPort = null;
                lastDisConnTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * An exact, case-sensitive match on the cmd of a live connection.
     */
    public boolean isCmdTSPL() {
        return obj != null && obj.info != null && isConnected() && "TSPL".equals(obj.info.cmd);
    }

    /**
     * isNetConnected returns false, so the result rests on the four transport checks.
     */
    public boolean isConnected() {
        return isSPPConnected() || isBLEConnected()
                || isWifiConnected() || isUsbConnected()
                || isNetConnected();
    }

    public boolean isIdle() {
        return connStatus == HCEnum.IDLE;
    }

    /**
     * True for CONNECTING and WAITING, i.e. any status other than IDLE or RUNNING.
     */
    public boolean isBusy() {
        return connStatus != HCEnum.IDLE && connStatus != HCEnum.RUNNING;
    }

    public boolean isBluetoothConnected() {
        return isSPPConnected() || isBLEConnected();
    }

    /**
     * sppMacAddr is set only after a successful connect, so an open socket alone does not count as
     * connected.
     */
    public boolean isSPPConnected() {
        return obj != null && obj.info != null && obj.info.port == HCEnum.PORT_SPP
                && !TextUtils.isEmpty(obj.sppMacAddr) && obj.sppConn != null
                && obj.sppSocket != null && obj.sppSocket.isConnected();
    }

    /**
     * Asks BluetoothManager for the device's GATT state, so a link dropped by the stack reads as
     * disconnected even before the fields are cleared.
     */
    public boolean isBLEConnected() {
        BluetoothManager bluetoothManager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        return obj != null && obj.info != null && obj.info.port == HCEnum.PORT_BLE
                && !TextUtils.isEmpty(obj.bleMacAddr) && obj.bleConn != null
                && bluetoothManager.getConnectionState(obj.bleConn.getDevice(), BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED;
    }

    /**
     * Requires the ids and both endpoints, all set by connUSB and cleared by disConnUSB.
     */
    public boolean isUsbConnected() {
        return obj != null && obj.info != null && obj.info.port == HCEnum.PORT_USB
                && obj.usbVendorId != null && obj.usbProductId != null
                && obj.usbConn != null && obj.usbOut != null && obj.usbIn != null;
    }

    public boolean isNetConnected() {
        return false;
    }

    /**
     * The socket must be connected, not closed and still open for output.
     */
    public boolean isWifiConnected() {
        boolean isConnected = obj != null && obj.info != null && obj.info.port == HCEnum.PORT_WIFI
                && !TextUtils.isEmpty(obj.wifiAddr);
        return isConnected && obj.wifiSocket != null && obj.wifiSocket.isConnected()
                && !obj.wifiSocket.isClosed() && !obj.wifiSocket.isOutputShutdown();
    }

    /**
     * Requires an adapter, Bluetooth switched on, and every permission hasPermission checks for
     * this Android version.
     */
    public boolean canUseBluetooth() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled() && hasPermission(app);
    }

    public boolean canUseWIFI() {
        WifiManager manager = (WifiManager) app.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return manager != null && manager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
    }

    /**
     * Classic Bluetooth discovery serves as the SPP scan.
     */
    public static boolean isSPPScaning(BluetoothAdapter adapter) {
        return adapter != null && adapter.isEnabled() && adapter.isDiscovering();
    }

    /**
     * Starts discovery only when the adapter exists, is enabled and is not already discovering.
     */
    public static void startSPPScan(BluetoothAdapter adapter) {
        if (adapter == null) {
            return;
        }
        if (!adapter.isEnabled()) {
            return;
        }
        if (adapter.isDiscovering()) {
            return;
        }
        adapter.startDiscovery();
    }

    /**
     * Cancels only a discovery that is actually running on an enabled adapter.
     */
    public static void stopSPPScan(BluetoothAdapter adapter) {
        if (adapter == null) {
            return;
        }
        if (!adapter.isEnabled()) {
            return;
        }
        if (!adapter.isDiscovering()) {
            return;
        }
        adapter.cancelDiscovery();
    }

    public static void stopBLEScan(BluetoothAdapter adapter, ScanCallback callback) {
        adapter.getBluetoothLeScanner().stopScan(callback);
    }

    /**
     * Rebuilt on each call: maps address to name for every bonded device that has a name, and is
     * empty when Bluetooth is off.
     */
    public HashMap<String, String> getSppBondedMap() {
        sppBondedMap = filBondedMap(bluetoothAdapter);
        return sppBondedMap;
    }

    private HashMap<String, String> filBondedMap(BluetoothAdapter bluetoothAdapter) {
        HashMap<String, String> sppBondMap = new HashMap<>();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            return sppBondMap;
        }
        // Get all paired devices
        Set<BluetoothDevice> set = bluetoothAdapter.getBondedDevices();
        for (BluetoothDevice dev : set) {
            if (dev != null && dev.getName() != null) {
                sppBondMap.put(dev.getAddress(), dev.getName());
            }
        }
        return sppBondMap;
    }

    /**
     * Only BOND_BONDED counts; a bond still in progress returns false.
     */
    public static boolean checkDeviceBonded(BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        return device.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    /**
     * From Android 12 (API S) the three runtime Bluetooth permissions must all be granted; earlier
     * versions need BLUETOOTH, BLUETOOTH_ADMIN and fine location. Each is checked for this process
     * and uid.
     */
    public static boolean hasPermission(Context context) {
        boolean ret = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            boolean connect = (context.checkPermission(permission.BLUETOOTH_CONNECT, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED);
            boolean advertise = (context.checkPermission(permission.BLUETOOTH_ADVERTISE, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED);
            boolean scan = (context.checkPermission(permission.BLUETOOTH_SCAN, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED);
            ret = connect && advertise && scan;
        } else {
            boolean bluetooth = (context.checkPermission(permission.BLUETOOTH, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED);
            boolean admin = (context.checkPermission(permission.BLUETOOTH_ADMIN, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED);
            boolean location = (context.checkPermission(permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED);
            ret = bluetooth && admin && location;
        }
        return ret;
    }

    /**
     * Each call asks createLogFile for a new file named by the current milliseconds plus ".log",
     * writes a line break and the output of HCUtil.bytesToHex called with "0X" and " ", and closes
     * the writer; failures are only logged.
     */
    public void saveSendDataLog(byte[] buffer) {
        String result = HCUtil.bytesToHex("0X", " ", buffer);
        BufferedWriter output = null;
        try {
            output = new BufferedWriter(
                    new OutputStreamWriter(Files.newOutputStream(DirectoryManager.getInstance().createLogFile(app, userId, System.currentTimeMillis() + ".log").toPath())));
            output.write("\r\n");
            output.write(result);
        } catch (Exception e) {
            L.wtf(e);
        } finally {
            if (null != output) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void parseBluetoothResult(int PORT, byte[] receiveBuffer) {
    }
}
