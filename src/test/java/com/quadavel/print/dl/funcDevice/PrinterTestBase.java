package com.quadavel.print.dl.funcDevice;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.wifi.WifiManager;
import android.os.Parcel;
import android.view.View;

import com.quadavel.print.dl.App;
import com.quadavel.print.dl.AppTestBase;
import com.quadavel.stubs.printer.NetworkPrinter;
import com.quadavel.universal.brand.BrandDeli;
import com.quadavel.universal.connector.HCEnum;
import com.quadavel.universal.connector.HardwareConnector;
import com.quadavel.universal.connector.HardwareParamSet;
import com.quadavel.universal.db.GreenDAOManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Printer tests: Wi-Fi printers are NetworkPrinter stand-ins on loopback ports, Bluetooth printers
 * are Robolectric's Bluetooth shadows. Records what the connector tells its listeners, and leaves
 * no printer connected for the next test (the connector is a process-wide singleton).
 */
public abstract class PrinterTestBase extends AppTestBase {

    /** "result PORT STATUS" and "changed PORT STATUS", in the order the connector told them. */
    protected final List<String> events = new CopyOnWriteArrayList<>();
    /** What the last successful connect handed to the listeners (the connector's link object). */
    protected volatile Object connected;
    /**
     * Every NetworkPrinter a test opens; they are closed only after the connector reports idle and
     * disconnected.
     */
    private final List<NetworkPrinter> printers = new ArrayList<>();
    private final HCEnum.DCListenerIMPL recorder = new HCEnum.DCListenerIMPL() {
        @Override
        public void onConnectResult(int port, int status, Object data) {
            events.add("result " + port + " " + status);
            // Only status 131078 stores the link object; every other result is recorded in events
            // and leaves connected as it was.
            if (status == 131078) connected = data;
        }

        @Override
        public void onConnectChanged(int port, int status, Object data) {
            events.add("changed " + port + " " + status);
        }
    };

    @Before
    public void watchConnector() {
        HardwareConnector.getInstance().putConnectChangedListener(recorder);
    }

    @After
    public void leaveNoPrinterConnected() throws IOException {
        HardwareConnector conn = HardwareConnector.getInstance();
        // Removed first, so the singleton connector keeps no listener from a finished test and the
        // teardown's own disconnect events are not recorded.
        conn.removeConnectChangedListener(recorder);
        // What the system tells the app when a Bluetooth link drops and when Wi-Fi goes off.
        app().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        app().sendBroadcast(wifiStateChange(WifiManager.WIFI_STATE_ENABLED, WifiManager.WIFI_STATE_DISABLED));
        waitUntil("no printer connected", () -> conn.isIdle() && !conn.isConnected());
        for (NetworkPrinter printer : printers) {
            printer.close();
        }
    }

    /**
     * Like waitUntil, and lets the main looper's clock run on as well, for work the screens post
     * with a delay (renders and snapshots).
     */
    protected static void waitWithDelays(String what, BooleanSupplier condition) {
        waitUntil(what, () -> {
            // Each poll moves the main looper's clock on by 50 ms, so work posted with a delay
            // comes due while the condition is retried.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    /** Waits out a screen's guard against double taps, which reads the wall clock. */
    protected static void pastTapGuard(long millis) throws InterruptedException {
        // 50 ms past the guard, so a tap right at its limit is not dropped.
        Thread.sleep(millis + 50);
    }

    /** A tap, then the main looper runs (ButterKnife's listeners take one tap per loop). */
    protected static void tap(View view) {
        view.performClick();
        // Runs the click's posted work now, so the next tap is not swallowed by the same loop.
        ShadowLooper.idleMainLooper();
    }

    protected static Application app() {
        return App.getInstance();
    }

    protected NetworkPrinter openPrinter() throws IOException {
        NetworkPrinter printer = new NetworkPrinter();
        printers.add(printer);
        return printer;
    }

    protected static Intent wifiStateChange(int previous, int now) {
        return new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, previous)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, now);
    }

    /** A saved Wi-Fi printer record, as the Wi-Fi screen saves it, keyed "ip:port". */
    protected static HardwareParamSet saveWifiPrinter(NetworkPrinter printer, String alias, String cmd) {
        HardwareParamSet set = newRecord(HardwareConnector.convertWifiMacAddr(printer.getHost(), printer.getPort()),
                printer.getHost(), alias, cmd);
        // The port value Wi-Fi records carry; connectTo hands it to connect as it stands.
        set.setPort(65539);
        set.setWifiAddr(printer.getHost());
        set.setWifiPort(printer.getPort());
        GreenDAOManager.getInstance().getHardwareParamSetDao().insertOrReplace(set);
        return set;
    }

    /** A saved Bluetooth (SPP) printer record, keyed by its MAC address. */
    protected static HardwareParamSet saveBluetoothPrinter(String mac, String name) {
        HardwareParamSet set = newRecord(mac, name, name, HCEnum.CMD_TSPL);
        // The port value Bluetooth records carry.
        set.setPort(65537);
        GreenDAOManager.getInstance().getHardwareParamSetDao().insertOrReplace(set);
        return set;
    }

    private static HardwareParamSet newRecord(String key, String name, String alias, String cmd) {
        // Starts from the brand's defaults; only the fields set below differ from them.
        HardwareParamSet set = new BrandDeli(app()).createDefault();
        set.setMacOrAddr(key);
        set.setName(name);
        set.setAliasName(alias);
        set.setDpi(203);
        set.setDot(8);
        set.setBrand(HCEnum.BRAND_DELI);
        set.setSdk(HCEnum.SDK_DELI);
        set.setCmd(cmd);
        set.setAliasCmd(cmd);
        return set;
    }

    /** Connects the connector to a saved record and waits until it is the connected printer. */
    protected static void connectTo(HardwareParamSet set) {
        HardwareConnector conn = HardwareConnector.getInstance();
        conn.connect(set.getPort(), set.convertOption());
        // isConnected alone could still describe another printer, so the wait also needs the
        // connector's address to equal this record's key.
        waitUntil("connected to " + set.getMacOrAddr(),
                () -> conn.isConnected() && set.getMacOrAddr().equals(conn.getHardwareMacAddr()));
    }

    /** The bytes the brand handler makes of the page that the connector holds now. */
    protected static byte[] pageBytes() {
        return new BrandDeli(app()).convertData(HardwareConnector.getInstance().getPrinterContext());
    }

    /** A small label picture: a black bar on white. */
    protected static Bitmap label(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        // Black on the top-left quarter only, e.g. 40x20 gives a 20x10 bar.
        canvas.drawRect(0, 0, width / 2f, height / 2f, paint);
        return bitmap;
    }

    /**
     * Bluetooth on with its permissions granted, and a nearby printer of this name (class
     * imaging), bonded or not.
     */
    protected static BluetoothDevice bluetoothDevice(String mac, String name, int deviceClass, boolean bonded) {
        shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADVERTISE);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        // BluetoothClass is built from a Parcel holding just the class int; the position is
        // rewound so createFromParcel reads it back.
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(deviceClass);
        parcel.setDataPosition(0);
        shadowOf(device).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(parcel));
        parcel.recycle();
        shadowOf(device).setBondState(bonded ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE);
        if (bonded) {
            // Copies the bonded set and adds to it, so devices bonded earlier in the test stay
            // bonded.
            Set<BluetoothDevice> set = new HashSet<>(adapter.getBondedDevices());
            set.add(device);
            shadowOf(adapter).setBondedDevices(set);
        }
        return device;
    }
}
