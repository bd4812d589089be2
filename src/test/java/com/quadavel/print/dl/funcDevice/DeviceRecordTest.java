/*
 * Robolectric tests drive the saved-printer screen and its two add-printer screens through their
 * views, then check the records kept in the GreenDAO store and the state of the HardwareConnector
 * singleton. Each test moves between screens by taking the Intent the current activity started and
 * starting the target activity with it. A screen's result is read from its shadow or handed back
 * with receiveResult. The helpers at the end read a record tab's RecyclerView only after its rows
 * are laid out, so row lookups and title lists match what the adapter holds.
 */
package com.quadavel.print.dl.funcDevice;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavel.print.dl.Navigator;
import com.quadavel.print.dl.R;
import com.quadavel.stubs.printer.NetworkPrinter;
import com.quadavel.universal.connector.HCEnum;
import com.quadavel.universal.connector.HardwareConnector;
import com.quadavel.universal.connector.HardwareParamSet;
import com.quadavel.universal.db.GreenDAOManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The saved printers (DeviceRecordAct, from the home printer bar or a print screen) and the two
 * ways to add one: Bluetooth search and bond (DeviceSearchBluetoothAct), Wi-Fi address and port
 * (DeviceSearchWIFIAct).
 */
public class DeviceRecordTest extends PrinterTestBase {

    /** The class a Bluetooth label printer reports: imaging, printer. */
    private static final int PRINTER = BluetoothClass.Device.Major.IMAGING | 0x80;

    /**
     * The single connector instance the screens connect through; assertions read its connected
     * address, command set and link state once a screen finishes.
     */
    private final HardwareConnector conn = HardwareConnector.getInstance();

    @Test
    public void savedPrintersAreListedByKindAndATapConnectsOne() throws Exception {
        // Kitchen is stored as a Bluetooth record, and Shelf and Desk as Wi-Fi records in that
        // order, which sets the Wi-Fi tab order checked below.
        saveBluetoothPrinter("00:11:22:33:44:55", "Kitchen");
        saveWifiPrinter(openPrinter(), "Shelf", HCEnum.CMD_TSPL);
        HardwareParamSet desk = saveWifiPrinter(openPrinter(), "Desk", HCEnum.CMD_TSPL);
        // Setting the port to 0 and writing the record back gives a record the list screen must
        // discard on load, since its kind cannot be told.
        HardwareParamSet broken = saveBluetoothPrinter("00:11:22:33:44:66", "Unknown port");
        broken.setPort(0);
        GreenDAOManager.getInstance().getHardwareParamSetDao().update(broken);

        // Passing true opens the screen to pick a printer, which makes it close after a connect
        // result.
        DeviceRecordAct act = openRecords(true);
        // Only Kitchen is listed, and the port-0 record does not appear among the Bluetooth rows.
        assertEquals(List.of("Kitchen"), titles(act.bluetoothFrag));
        act.findViewById(R.id.device_record_tab_wifi).performClick();
        assertEquals(List.of("Shelf", "Desk"), titles(act.wifiFrag));
        // A record of a kind the connector does not know is dropped from the store.
        assertNull(GreenDAOManager.getInstance().getHardwareParamSet(broken.getMacOrAddr()));

        // "Connect" on a row opens the Wi-Fi screen with that record, which connects at once.
        row(act.wifiFrag, "Desk").findViewById(R.id.device_record_status).performClick();
        // The Intent the records screen started is taken and started as is, so any record it
        // carries reaches the Wi-Fi screen.
        Intent search = nextStarted(act);
        assertEquals(DeviceSearchWIFIAct.class.getName(), search.getComponent().getClassName());
        DeviceSearchWIFIAct wifi = start(DeviceSearchWIFIAct.class, search);
        waitUntil("the Wi-Fi screen done", wifi::isFinishing);
        // The Wi-Fi screen has finished only after the connector holds Desk's address.
        assertEquals(desk.getMacOrAddr(), conn.getHardwareMacAddr());
        // The status bar is formatted with the connected printer's name.
        assertEquals(getString(R.string.device_record_status_conn, "Desk"),
                ((TextView) act.findViewById(R.id.device_record_status)).getText().toString());
        // Desk moves ahead of Shelf after it connects, so the order changes from the saved Shelf,
        // Desk to Desk, Shelf.
        assertEquals(List.of("Desk", "Shelf"), titles(act.wifiFrag));

        // Opened to pick a printer before printing ("EV_EXIT"): it closes once one is connected.
        shadowOf(act).receiveResult(search, Activity.RESULT_OK, shadowOf(wifi).getResultIntent());
        assertTrue(act.isFinishing());
    }

    @Test
    public void recreatedRecordsScreenHoldsEachListOnceAndOpensTheDetail() {
        saveBluetoothPrinter("00:11:22:33:44:55", "Kitchen");
        Activity caller = Robolectric.setupActivity(Activity.class);
        Navigator.Device.toDeviceRecordAct(caller, false);
        // setup takes the activity from the Intent Navigator built through to resumed before it is
        // re-created.
        ActivityController<DeviceRecordAct> controller = Robolectric.buildActivity(DeviceRecordAct.class, nextStarted(caller)).setup();
        // Turning the phone re-creates the screen, and Android re-creates its two list tabs.
        controller.recreate();
        DeviceRecordAct act = controller.get();
        // After recreate the tab fragments may have no views yet, and row() reads tab.getView().
        waitUntil("the lists", () -> act.bluetoothFrag.getView() != null && act.wifiFrag.getView() != null);
        // Exactly two fragments in the container means the restored tabs were reused, not joined
        // by a second pair.
        assertEquals(2, tabsIn(act, R.id.device_record_container));
        // The detail button on a Bluetooth row opens the Bluetooth detail screen, not the connect
        // flow.
        row(act.bluetoothFrag, "Kitchen").findViewById(R.id.device_detail).performClick();
        assertEquals(DeviceDetailBluetoothAct.class.getName(), nextStarted(act).getComponent().getClassName());
    }

    @Test
    public void bluetoothSearchListsNearbyPrintersBondsAndConnects() throws Exception {
        // Kitchen is bonded and Office is not, while Phone is bonded but reports a phone class, so
        // the list must drop it.
        BluetoothDevice kitchen = bluetoothDevice("00:11:22:33:44:55", "Kitchen", PRINTER, true);
        BluetoothDevice office = bluetoothDevice("00:11:22:33:44:77", "Office", PRINTER, false);
        BluetoothDevice phone = bluetoothDevice("00:11:22:33:44:88", "Phone", BluetoothClass.Device.PHONE_SMART, true);

        DeviceRecordAct records = openRecords(false);
        records.findViewById(R.id.device_record_search_device).performClick();
        Intent intent = nextStarted(records);
        DeviceSearchBluetoothAct act = start(DeviceSearchBluetoothAct.class, intent);
        // The found broadcasts are sent only once the adapter reports discovery running.
        waitUntil("discovery", () -> BluetoothAdapter.getDefaultAdapter().isDiscovering());
        app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        for (BluetoothDevice device : new BluetoothDevice[]{kitchen, office, phone}) {
            app().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        // Only printers (imaging devices) are listed, the newest first, with their bond state.
        RecyclerView list = act.findViewById(R.id.device_search_recycler);
        // Three devices are found, but only the two printers become rows.
        waitUntil("two printers listed", () -> rowCount(list) == 2);
        // Office was found after Kitchen, so it is row 0 with the not-bonded label, and Kitchen is
        // row 1 with the bonded label.
        assertEquals(getString(R.string.hc_not_bond), bondLabel(list, 0));
        assertEquals(getString(R.string.hc_is_bond), bondLabel(list, 1));

        // An unbonded printer is bonded first; a refused bond is reported.
        list.getChildAt(0).performClick();
        clickInDialog(R.id.pop_dialog_confirm);
        // Office's bond state is never set to bonded before this broadcast, so the screen sees a
        // failed bond and must not connect.
        app().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, office));
        waitUntil("the refusal", () -> getString(R.string.hc_bond_failed).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(conn.isConnected());

        pastTapGuard(500);
        list.getChildAt(0).performClick();
        clickInDialog(R.id.pop_dialog_confirm);
        // Discovery ends before the bond does: the bond still connects and the printer is saved.
        app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(office).setBondState(BluetoothDevice.BOND_BONDED);
        app().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, office));
        waitUntil("connected and done", act::isFinishing);
        assertTrue(conn.isSPPConnected());
        assertEquals(office.getAddress(), conn.getHardwareMacAddr());
        // The screen returns the connected record as a parcelable under "EXTRA_DATA".
        HardwareParamSet returned = shadowOf(act).getResultIntent().getParcelableExtra("EXTRA_DATA");
        assertEquals(office.getAddress(), returned.getMacOrAddr());
        // The stored record takes its name from the Bluetooth device name.
        assertEquals("Office", GreenDAOManager.getInstance().getHardwareParamSet(office.getAddress()).getName());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());

        // The link drops: listeners hear it and the connector is idle again.
        events.clear();
        app().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, office));
        waitUntil("the link dropped", () -> !conn.isConnected());
        // The drop must produce exactly this one event string.
        assertEquals(List.of("changed 65537 131073"), events);
        assertTrue(conn.isIdle());
    }

    @Test
    public void wifiPrinterIsAddedByAddressAndPortAndConnected() throws Exception {
        // Two network printers are opened: the first is added with ping then save, the second with
        // save alone.
        NetworkPrinter first = openPrinter();
        NetworkPrinter second = openPrinter();
        DeviceRecordAct records = openRecords(false);
        records.findViewById(R.id.device_record_tab_wifi).performClick();

        // The helper also checks that no record is passed, so this is a fresh add rather than a
        // connect.
        DeviceSearchWIFIAct act = openWifiSearch(records);
        // An address that is not one, then a port left empty: checked, nothing saved.
        fill(act, "Shelf", "printer.local", String.valueOf(first.getPort()));
        act.findViewById(R.id.wifi_search_save).performClick();
        assertEquals(getString(R.string.wifi_search_ip_invalidate), ShadowToast.getTextOfLatestToast());
        // A valid address with an empty port is rejected by ping, which checks the port as well.
        fill(act, "Shelf", first.getHost(), "");
        act.findViewById(R.id.wifi_search_ping).performClick();
        assertEquals(getString(R.string.wifi_search_port_invalidate), ShadowToast.getTextOfLatestToast());
        // Neither rejected attempt may have stored anything.
        assertTrue(GreenDAOManager.getInstance().getHardwareParamSetDao().loadAll().isEmpty());

        // Ping reaches the printer; save keeps the record under "ip:port" and connects.
        fill(act, "Shelf", first.getHost(), String.valueOf(first.getPort()));
        act.findViewById(R.id.wifi_search_ping).performClick();
        waitUntil("the ping answer", () -> getString(R.string.wifi_search_ping_succ).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        act.findViewById(R.id.wifi_search_save).performClick();
        waitUntil("connected and done", act::isFinishing);
        // The record key is built from host and port by the connector itself, so the test checks
        // the same key the screen used.
        String key = HardwareConnector.convertWifiMacAddr(first.getHost(), first.getPort());
        assertEquals(key, conn.getHardwareMacAddr());
        // The typed name is kept as the alias name.
        assertEquals("Shelf", GreenDAOManager.getInstance().getHardwareParamSet(key).getAliasName());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertEquals(key, ((HardwareParamSet) shadowOf(act).getResultIntent().getParcelableExtra("EXTRA_DATA")).getMacOrAddr());

        // A second printer with the other command set.
        conn.disConn();
        act = openWifiSearch(records);
        fill(act, "", second.getHost(), String.valueOf(second.getPort()));
        act.findViewById(R.id.wifi_search_cmd_group).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the command dialog is the one that sets CPCL, as the next check confirms.
        dialog.getListView().performItemClick(null, 1, 1);
        assertEquals(HCEnum.CMD_CPCL, ((TextView) act.findViewById(R.id.wifi_search_cmd_value)).getText().toString());
        act.findViewById(R.id.wifi_search_save).performClick();
        waitUntil("connected and done", act::isFinishing);
        HardwareParamSet desk = GreenDAOManager.getInstance().getHardwareParamSet(
                HardwareConnector.convertWifiMacAddr(second.getHost(), second.getPort()));
        assertEquals(second.getHost(), desk.getAliasName());
        assertEquals(HCEnum.CMD_CPCL, conn.getHardwareCMD());
        // The newly connected printer is listed ahead of Shelf.
        assertEquals(List.of(second.getHost(), "Shelf"), titles(records.wifiFrag));
    }

    // ------------------------------------------------------------------------------------------

    /** The saved printers, opened with the Intent Navigator builds. */
    static DeviceRecordAct openRecords(boolean exit) {
        // A bare Activity gives Navigator something to start from, and nextStarted reads back the
        // Intent it sent.
        Activity caller = Robolectric.setupActivity(Activity.class);
        Navigator.Device.toDeviceRecordAct(caller, exit);
        DeviceRecordAct act = start(DeviceRecordAct.class, nextStarted(caller));
        // The screen is returned only once both tabs have views, because titles() and row() read
        // tab.getView().
        waitUntil("the lists", () -> act.bluetoothFrag.getView() != null && act.wifiFrag.getView() != null);
        return act;
    }

    /**
     * The search button opens the Wi-Fi add screen only while the Wi-Fi tab is selected, so
     * callers click that tab first.
     */
    private static DeviceSearchWIFIAct openWifiSearch(DeviceRecordAct records) {
        records.findViewById(R.id.device_record_search_device).performClick();
        Intent intent = nextStarted(records);
        // No "EXTRA_DATA" separates a fresh add from the row connect path, which passes the saved
        // record.
        assertFalse(intent.hasExtra("EXTRA_DATA"));
        return start(DeviceSearchWIFIAct.class, intent);
    }

    /**
     * An empty string leaves a field blank, which the validation checks rely on.
     */
    private static void fill(DeviceSearchWIFIAct act, String name, String ip, String port) {
        ((EditText) act.findViewById(R.id.wifi_search_name_input)).setText(name);
        ((EditText) act.findViewById(R.id.wifi_search_ip_input)).setText(ip);
        ((EditText) act.findViewById(R.id.wifi_search_port_input)).setText(port);
    }

    /**
     * Passing format arguments fills a string's placeholders, and with none the plain string is
     * returned.
     */
    static String getString(int id, Object... args) {
        return app().getString(id, args);
    }

    /**
     * Rows of both the search list and the record tabs are told apart by their device_title view.
     */
    static int rowCount(RecyclerView list) {
        return rowCount(list, R.id.device_title);
    }

    /** The rows of a list laid out now (rows are the children holding a view of this id). */
    static int rowCount(RecyclerView list, int rowViewId) {
        // Only children laid out at the moment are counted, not the adapter's items.
        int rows = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(rowViewId) != null) rows++;
        }
        return rows;
    }

    /**
     * The index is a child position in the laid-out list, which is read top to bottom.
     */
    private static String bondLabel(RecyclerView list, int index) {
        return ((TextView) list.getChildAt(index).findViewById(R.id.device_status_bond)).getText().toString();
    }

    /** The printer names shown in a record tab, top to bottom. */
    static List<String> titles(Fragment tab) {
        RecyclerView list = tab.getView().findViewById(R.id.device_func_rv);
        List<String> titles = new ArrayList<>();
        if (list.getVisibility() != View.VISIBLE) return titles; // the empty view shows instead
        // Titles are read only after the layout pass ends and every adapter item has a laid-out
        // row, so a list still updating is not read half-built.
        waitUntil("the rows laid out", () -> !list.isLayoutRequested() && rowCount(list) == list.getAdapter().getItemCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.device_title);
            // Children without a title view are skipped.
            if (title != null) titles.add(title.getText().toString());
        }
        return titles;
    }

    /** The fragments that the screen holds in its tab container. */
    static int tabsIn(FragmentActivity act, int container) {
        // Fragments the manager holds in other containers are not counted, so a re-created screen
        // that added extra tabs would show more than two here.
        int count = 0;
        for (Fragment each : act.getSupportFragmentManager().getFragments()) {
            if (each.getId() == container) count++;
        }
        return count;
    }

    static View row(Fragment tab, String title) {
        // titles() is called only for its wait on layout, and its result is discarded.
        titles(tab);
        RecyclerView list = tab.getView().findViewById(R.id.device_func_rv);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.device_title);
            if (text != null && title.equals(text.getText().toString())) return list.getChildAt(i);
        }
        // A missing title fails the test with the title named in the message.
        throw new AssertionError("no row " + title);
    }
}
