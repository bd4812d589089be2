package com.quadavel.universal.connector;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.content.Context;
import android.net.wifi.WifiManager;

import com.quadavel.print.dl.funcDevice.PrinterTestBase;
import com.quadavel.stubs.printer.NetworkPrinter;
import com.quadavel.universal.db.GreenDAOManager;

import org.junit.Test;

import java.io.PipedInputStream;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The connector's rules that printing rests on: Wi-Fi records keyed "ip:port", connect and
 * disconnect states as listeners see them, and what sendPage hands to the brand handler.
 */
public class HardwareConnectorTest extends PrinterTestBase {

    /**
     * conn is the one process-wide instance, so what one step leaves behind carries into the next
     * step of the same test, such as a connected printer or the last page sent.
     */
    private final HardwareConnector conn = HardwareConnector.getInstance();

    @Test
    public void wifiPrinterIsFoundByItsIpPortKeyAndItsStateFollowsTheLink() throws Exception {
        NetworkPrinter first = openPrinter();
        NetworkPrinter second = openPrinter();
        HardwareParamSet shelf = saveWifiPrinter(first, "Shelf", HCEnum.CMD_TSPL);
        HardwareParamSet desk = saveWifiPrinter(second, "Desk", HCEnum.CMD_CPCL);
        // A saved Wi-Fi record is keyed by host and port joined with a colon, the same string the
        // connector later reports back.
        assertEquals(first.getHost() + ":" + first.getPort(), shelf.getMacOrAddr());
        assertTrue(conn.isIdle());
        assertFalse(conn.isConnected());

        connectTo(shelf);
        assertTrue(first.waitForConnections(1, 5000));
        // Only the last recorded event is compared, so the connect may have produced earlier
        // events as well.
        assertEquals("result 65539 131078", events.get(events.size() - 1));
        // The record the screens saved is found again under the connector's own key.
        assertEquals(shelf.getMacOrAddr(), conn.getPrinterContext().param.getMacOrAddr());
        assertEquals("Shelf", conn.getHardwareAliasName());
        assertEquals(HCEnum.CMD_TSPL, conn.getHardwareCMD());

        // Another printer: the first link is closed (listeners hear it) before the second opens.
        conn.connect(65539, desk.convertOption());
        // Switching printers does not finish within connect, so the test polls until the connector
        // reports the second record's address.
        waitUntil("the second printer", () -> desk.getMacOrAddr().equals(conn.getHardwareMacAddr()));
        assertTrue(events.contains("changed 65539 131073"));
        assertEquals("Desk", conn.getHardwareAliasName());
        assertEquals(HCEnum.CMD_CPCL, conn.getHardwareCMD());

        // Wi-Fi switched off: the system's broadcast drops the link.
        events.clear();
        // Because events was cleared first, the exact list below holds only what the Wi-Fi
        // broadcast caused: one change event and no result.
        app().sendBroadcast(wifiStateChange(WifiManager.WIFI_STATE_ENABLED, WifiManager.WIFI_STATE_DISABLED));
        waitUntil("the link dropped", () -> !conn.isConnected());
        assertTrue(conn.isIdle());
        assertEquals(Arrays.asList("changed 65539 131073"), events);
        // After the drop, the address reads as an empty string, not null.
        assertEquals("", conn.getHardwareMacAddr());
    }

    @Test
    public void connectSkipsWhatItCannotReachAndReportsARefusedPrinter() throws Exception {
        NetworkPrinter printer = openPrinter();
        HardwareParamSet set = saveWifiPrinter(printer, "Shelf", HCEnum.CMD_TSPL);

        // An address that is not one, a record without its command set, Wi-Fi off: no attempt.
        HardwareConnector.Option notAnAddress = set.convertOption();
        // None of the three connects below may open a socket or record an event, and the checks
        // after them cover all three at once.
        notAnAddress.macOrIp = "printer.local";
        conn.connect(65539, notAnAddress);
        HardwareConnector.Option noCmd = set.convertOption();
        noCmd.cmd = null;
        conn.connect(65539, noCmd);
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is off only around the third connect, and it is back on before the host checks.
        shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_DISABLED);
        conn.connect(65539, set.convertOption());
        shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_ENABLED);
        assertFalse(HCUtil.checkIPAddressValid("printer.local"));
        assertTrue(HCUtil.checkIPAddressValid(printer.getHost()));
        // This waits 300 ms for a connection that must not come.
        assertFalse(printer.waitForConnections(1, 300));
        assertTrue(conn.isIdle());
        assertTrue(events.isEmpty());

        // A printer that is gone refuses the socket: the result is "idle" and nothing is connected.
        printer.close();
        // Unlike the rejected calls above, a refused socket does report a result, and the
        // connector is back to idle afterwards.
        conn.connect(65539, set.convertOption());
        waitUntil("the refused result", () -> !events.isEmpty());
        assertEquals(Arrays.asList("result 65539 131073"), events);
        assertTrue(conn.isIdle());
        assertFalse(conn.isConnected());
    }

    @Test
    public void sendPageHandsThePageToTheBrandHandlerAndItsBytesToThePrinter() throws Exception {
        NetworkPrinter tspl = openPrinter();
        NetworkPrinter unnamed = openPrinter();
        // The page is a 64x24 label for an 8x3 mm page, two copies in one column. The same object
        // is reused and changed later in the test.
        HCEnum.PrintingMsg page = new HCEnum.PrintingMsg();
        page.bigSingle = label(64, 24);
        page.widthMM = 8;
        page.heightMM = 3;
        page.copies = 2;
        page.columns = 1;

        // Nothing connected: the page goes nowhere.
        conn.sendPage(page);
        // With nothing connected, sendPage must not open a connection to the printer.
        assertEquals(0, tspl.connectionCount());

        connectTo(saveWifiPrinter(tspl, "Shelf", HCEnum.CMD_TSPL));
        conn.sendPage(page);
        // The connector keeps the very page object it was handed, not a copy.
        assertSame(page, conn.getPrinterContext().msg);
        // The expected bytes are taken after the send and compared whole against everything the
        // printer received within five seconds.
        byte[] expected = pageBytes();
        assertTrue(tspl.waitForBytes(expected.length, 5000));
        assertArrayEquals(expected, tspl.received());

        // A record whose command set equals BrandDeli's (hidden) literal gets the whole command
        // stream: every byte the handler makes arrives, in order, for each page sent.
        conn.disConn();
        // The first printer was disconnected first, so both later pages can only reach the second
        // printer.
        connectTo(saveWifiPrinter(unnamed, "Unnamed", ""));
        conn.sendPage(page);
        byte[] one = pageBytes();
        // The copy count changes between the two sends, so the two streams may differ, and the
        // concatenation checks their order too.
        page.copies = 5;
        conn.sendPage(page);
        byte[] two = pageBytes();
        // The stream must be longer than the bare 1-bit image, which is 64/8 bytes per row times
        // 24 rows, or 192 bytes, so it carries commands besides the bitmap.
        assertTrue(one.length > page.bigSingle.getWidth() / 8 * page.bigSingle.getHeight());
        assertTrue(unnamed.waitForBytes(one.length + two.length, 5000));
        // The expected bytes are one followed by two, the order in which the sends happened.
        byte[] both = Arrays.copyOf(one, one.length + two.length);
        System.arraycopy(two, 0, both, one.length, two.length);
        assertArrayEquals(both, unnamed.received());
    }

    @Test
    public void aBluetoothSocketThatCannotConnectIsReportedAsFailed() {
        // The device's address matches the record saved next, so the connector finds this device
        // for it.
        bluetoothDevice("00:11:22:33:44:55", "Kitchen", BluetoothClass.Device.Major.IMAGING, true);
        HardwareParamSet kitchen = saveBluetoothPrinter("00:11:22:33:44:55", "Kitchen");
        // Bluetooth goes off before the socket opens, so the socket's connect fails.
        conn.connect(kitchen.getPort(), kitchen.convertOption());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        waitUntil("the failed result", () -> !events.isEmpty());
        // A socket that cannot connect is reported as one result event, with the same second
        // number as the refused Wi-Fi socket above.
        assertEquals(Arrays.asList("result 65537 131073"), events);
        assertTrue(conn.isIdle());
        assertFalse(conn.isConnected());
    }

    @Test
    public void overBluetoothThePageGoesToTheSocketByteForByte() throws Exception {
        bluetoothDevice("00:11:22:33:44:55", "Kitchen", BluetoothClass.Device.Major.IMAGING, true);
        HardwareParamSet kitchen = saveBluetoothPrinter("00:11:22:33:44:55", "Kitchen");
        // The empty command set is written to the database, not only set on the object, before
        // connecting.
        kitchen.setCmd("");
        GreenDAOManager.getInstance().getHardwareParamSetDao().update(kitchen);
        connectTo(kitchen);
        assertTrue(conn.isSPPConnected());

        HCEnum.PrintingMsg page = new HCEnum.PrintingMsg();
        page.bigSingle = label(32, 16);
        page.widthMM = 4;
        page.heightMM = 2;
        page.copies = 1;
        conn.sendPage(page);
        byte[] expected = pageBytes();
        assertTrue(expected.length > 0);
        // The shadow socket's output is a pipe, so the loop reads until exactly expected.length
        // bytes have arrived.
        PipedInputStream written = shadowOf(((HCEnum.HardwareObj) connected).sppSocket).getOutputStreamSink();
        byte[] got = new byte[expected.length];
        int read = 0;
        while (read < got.length) {
            read += written.read(got, read, got.length - read);
        }
        assertArrayEquals(expected, got);
        // Nothing was written beyond the expected bytes.
        assertEquals(0, written.available());
    }
}
