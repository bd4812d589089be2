/*
 * Drives the printer detail, settings and selection screens against saved HardwareParamSet
 * records, which are read back through GreenDAOManager. Screens are reached the way the app
 * reaches them: from a row's detail button in DeviceRecordAct, or through Navigator. Each screen
 * is started from the intent the previous one recorded, so the steps within a test depend on their
 * order. After each change the stored record is read again to check what was written, and for the
 * settings screen also to check that a second printer's record is untouched. Row lookup and list
 * helpers come from DeviceRecordTest.
 */
package com.quadavel.print.dl.funcDevice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadavel.print.dl.Navigator;
import com.quadavel.print.dl.R;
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

import static com.quadavel.print.dl.funcDevice.DeviceRecordTest.getString;
import static com.quadavel.print.dl.funcDevice.DeviceRecordTest.openRecords;
import static com.quadavel.print.dl.funcDevice.DeviceRecordTest.row;
import static com.quadavel.print.dl.funcDevice.DeviceRecordTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A saved printer's details (Wi-Fi and Bluetooth), its print settings, and the brand, command set
 * and test model screens.
 */
public class DeviceDetailTest extends PrinterTestBase {

    @Test
    public void detailsRenameSetDpiAndCommandSetOpenSettingsAndDelete() throws Exception {
        // Shelf is a Wi-Fi printer on the TSPL command set. Kitchen is a Bluetooth printer that is
        // saved but never connected.
        HardwareParamSet shelf = saveWifiPrinter(openPrinter(), "Shelf", HCEnum.CMD_TSPL);
        HardwareParamSet kitchen = saveBluetoothPrinter("00:11:22:33:44:55", "Kitchen");
        // Only Shelf gets connected, which the two detail screens show as connected and not
        // connected.
        connectTo(shelf);
        DeviceRecordAct records = openRecords(false);

        // Wi-Fi: the row's detail button opens it with the record's "ip:port" key.
        records.findViewById(R.id.device_record_tab_wifi).performClick();
        row(records.wifiFrag, "Shelf").findViewById(R.id.device_detail).performClick();
        Intent intent = nextStarted(records);
        // The same key is used below to read the record back from the database.
        assertEquals(shelf.getMacOrAddr(), intent.getStringExtra("EXTRA_DATA"));
        DeviceDetailWiFiAct wifi = start(DeviceDetailWiFiAct.class, intent);
        assertEquals(getString(R.string.hc_is_conn), text(wifi, R.id.device_detail_status));
        assertEquals(shelf.getWifiAddr(), text(wifi, R.id.device_detail_ip));
        assertEquals(String.valueOf(shelf.getWifiPort()), text(wifi, R.id.device_detail_port));
        rename(wifi, "Front shelf");
        // Index 1 of the DPI sheet gives 300 DPI, and index 1 of the command sheet gives CPCL, as
        // the asserts below show.
        pick(wifi, R.id.device_detail_dpi_group, 1);
        pick(wifi, R.id.device_detail_cmd_group, 1);
        // The record is read from the database, not from the screen, so each pick is known to have
        // been saved.
        HardwareParamSet saved = GreenDAOManager.getInstance().getHardwareParamSet(shelf.getMacOrAddr());
        assertEquals("Front shelf", saved.getAliasName());
        assertEquals(300, saved.getDpi());
        // The dot count follows the DPI: 12 for 300 here, and 24 for 600 in the settings test.
        assertEquals(12, saved.getDot());
        assertEquals(HCEnum.CMD_CPCL, saved.getCmd());
        assertEquals("300DPI", text(wifi, R.id.device_detail_dpi));
        wifi.findViewById(R.id.device_detail_setting).performClick();
        // The settings button passes the same key on to DeviceSettingAct.
        Intent setting = nextStarted(wifi);
        assertEquals(DeviceSettingAct.class.getName(), setting.getComponent().getClassName());
        assertEquals(shelf.getMacOrAddr(), setting.getStringExtra("EXTRA_DATA"));

        // Bluetooth: an empty name keeps the printer's own; delete returns RESULT_OK and the list
        // forgets it. The Wi-Fi link is not touched.
        records.findViewById(R.id.device_record_tab_bluetooth).performClick();
        row(records.bluetoothFrag, "Kitchen").findViewById(R.id.device_detail).performClick();
        intent = nextStarted(records);
        assertEquals(DeviceDetailBluetoothAct.class.getName(), intent.getComponent().getClassName());
        DeviceDetailBluetoothAct bluetooth = start(DeviceDetailBluetoothAct.class, intent);
        assertEquals(kitchen.getMacOrAddr(), text(bluetooth, R.id.device_detail_mac));
        assertEquals(getString(R.string.hc_not_conn), text(bluetooth, R.id.device_detail_status));
        rename(bluetooth, "");
        assertEquals("Kitchen", GreenDAOManager.getInstance().getHardwareParamSet(kitchen.getMacOrAddr()).getAliasName());
        bluetooth.findViewById(R.id.device_detail_delete).performClick();
        // Delete asks for confirmation; confirming removes the record and finishes the screen with
        // RESULT_OK.
        clickInDialog(R.id.pop_dialog_confirm);
        assertTrue(bluetooth.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(bluetooth).getResultCode());
        assertNull(GreenDAOManager.getInstance().getHardwareParamSet(kitchen.getMacOrAddr()));
        // Robolectric does not deliver results by itself, so RESULT_OK is handed to the records
        // screen here. The empty titles list then shows that the list dropped Kitchen.
        shadowOf(records).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals(List.of(), titles(records.bluetoothFrag));
        assertTrue(HardwareConnector.getInstance().isWifiConnected());

        // A key that matches no record closes the screen.
        assertTrue(start(DeviceDetailBluetoothAct.class, new Intent(app(), DeviceDetailBluetoothAct.class)
                .putExtra("EXTRA_DATA", kitchen.getMacOrAddr())).isFinishing());
    }

    @Test
    public void settingsTabsSaveEachChangeToThatPrinterOnly() {
        HardwareParamSet kitchen = saveBluetoothPrinter("00:11:22:33:44:55", "Kitchen");
        // Two printers, so a change to one can be checked against the other.
        HardwareParamSet office = saveBluetoothPrinter("00:11:22:33:44:77", "Office");
        Activity caller = Robolectric.setupActivity(Activity.class);
        // Navigator records the start on the plain caller activity; nextStarted takes that intent,
        // extras included.
        Navigator.Device.toDeviceSettingAct(caller, kitchen.getMacOrAddr());
        DeviceSettingAct act = start(DeviceSettingAct.class, nextStarted(caller));
        assertEquals("Kitchen", text(act, R.id.detail_setting_name));

        // The parameter tab's views only appear once its fragment is attached, which can happen
        // after setup.
        waitUntil("the parameter tab", () -> act.findViewById(R.id.device_setting_param_dpi_select) != null);
        // Each segment click saves at once, so no save button is involved. The latest toast after
        // the third click reports the save.
        tab(act, R.id.device_setting_param_direction_select, 1);
        tab(act, R.id.device_setting_param_heat_select, 1);
        // Index 2 of the DPI segments gives 600 DPI with 24 dots, per the asserts below.
        tab(act, R.id.device_setting_param_dpi_select, 2);
        assertEquals(getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        act.findViewById(R.id.detail_setting_paper).performClick();
        // Both conditions are needed: the view must exist, and the paper fragment must be the
        // visible one, because the parameter fragment may still be attached.
        waitUntil("the paper tab", () -> act.findViewById(R.id.device_setting_param_material_select) != null
                && act.paperFrag.isVisible());
        tab(act, R.id.device_setting_param_material_select, 2);

        HardwareParamSet saved = GreenDAOManager.getInstance().getHardwareParamSet(kitchen.getMacOrAddr());
        assertEquals(1, saved.getDirectionIndex());
        assertEquals(1, saved.getHeatModeIndex());
        assertEquals(600, saved.getDpi());
        assertEquals(24, saved.getDot());
        assertEquals(2, saved.getPaperMaterialIndex());
        HardwareParamSet other = GreenDAOManager.getInstance().getHardwareParamSet(office.getMacOrAddr());
        // Office keeps index 0, 203 DPI and material 0, the values its record had when saved.
        assertEquals(0, other.getDirectionIndex());
        assertEquals(203, other.getDpi());
        assertEquals(0, other.getPaperMaterialIndex());

        // Re-created (turning the phone), the screen holds its two tabs once, not the restored ones too.
        Navigator.Device.toDeviceSettingAct(caller, kitchen.getMacOrAddr());
        // Built directly rather than through start, so that the controller can recreate the screen
        // as a rotation does.
        ActivityController<DeviceSettingAct> again = Robolectric.buildActivity(DeviceSettingAct.class, nextStarted(caller)).setup();
        again.recreate();
        assertEquals(2, DeviceRecordTest.tabsIn(again.get(), R.id.device_setting_container));

        // An address with no saved printer closes the screen.
        Navigator.Device.toDeviceSettingAct(caller, "00:11:22:33:44:99");
        assertTrue(start(DeviceSettingAct.class, nextStarted(caller)).isFinishing());
    }

    @Test
    public void brandCommandSetAndTestModelScreensOpenThroughNavigator() {
        // Their launchers are registered while the host screen is being created, as the app does.
        ActivityController<DeviceRecordAct> host = Robolectric.buildActivity(DeviceRecordAct.class).create();
        List<String> results = new ArrayList<>();
        // Each wrapper carries the registered launcher and the input to launch it with.
        Navigator.LauncherWrapper ins = Navigator.Device.toSelectPrintInsAct(host.get(), r -> results.add("ins"));
        Navigator.LauncherWrapper test = Navigator.Device.toSelectTestModelAct(host.get(), r -> results.add("test"));
        // Started only after both registrations, since the Activity Result API requires
        // registering before the activity reaches STARTED.
        DeviceRecordAct records = host.start().resume().visible().get();

        Navigator.Device.toSelectBrandAct(records);
        SelectBrandAct brand = start(SelectBrandAct.class, nextStarted(records));
        RecyclerView brands = brand.findViewById(R.id.func_rv);
        // The list fills after setup, so the child count is polled until all seven brands are
        // there.
        waitUntil("the brands", () -> brands.getChildCount() == 7);
        brands.getChildAt(2).findViewById(R.id.ll_item).performClick();
        // Picking a brand shows a toast naming it; containment is checked, so other words in the
        // toast do not matter.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(
                ((TextView) brands.getChildAt(2).findViewById(R.id.name)).getText()));

        // Launching through the wrapper records the start on the host, where nextStarted picks it
        // up.
        ins.launcher.launch(ins.input);
        SelectPrintInsAct select = start(SelectPrintInsAct.class, nextStarted(records));
        RecyclerView sets = select.findViewById(R.id.func_rv);
        waitUntil("the command sets", () -> sets.getChildCount() == 3);
        // No command set starts out checked.
        assertEquals(List.of(false, false, false), checks(sets));
        sets.getChildAt(1).findViewById(R.id.ll_item).performClick();
        // Selection is single: picking row 2 clears row 1.
        waitUntil("one checked", () -> checks(sets).equals(List.of(false, true, false)));
        sets.getChildAt(2).findViewById(R.id.ll_item).performClick();
        waitUntil("another checked", () -> checks(sets).equals(List.of(false, false, true)));
        assertEquals("ESC", ((TextView) sets.getChildAt(2).findViewById(R.id.label_name)).getText().toString());
        select.findViewById(R.id.iv_close).performClick();
        // Closing with the close icon finishes only the selection screen.
        assertTrue(select.isFinishing());

        test.launcher.launch(test.input);
        SelectTestModelAct model = start(SelectTestModelAct.class, nextStarted(records));
        RecyclerView models = model.findViewById(R.id.func_rv);
        waitUntil("the test models", () -> models.getChildCount() == 3);
        // Row 1 is the CPCL model.
        assertEquals("CPCL", ((TextView) models.getChildAt(1).findViewById(R.id.label_name_1)).getText().toString());
        models.getChildAt(1).findViewById(R.id.label_test_1).performClick();
        // The test button opens a dialog with a green button. Confirming it shows a toast whose
        // text is not checked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.pop_dialog_green));
        clickInDialog(R.id.pop_dialog_green);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        model.findViewById(R.id.view_outside).performClick();
        // Tapping outside the panel closes the model screen, while the host stays open.
        assertTrue(model.isFinishing());
        assertFalse(records.isFinishing());
    }

    // ------------------------------------------------------------------------------------------

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /** Renames through the name dialog. */
    private static void rename(Activity act, String name) {
        // The alias row opens a dialog with a text field. Its text is set directly, and confirming
        // saves it.
        act.findViewById(R.id.device_detail_alia_group).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.pop_dialog_content)).setText(name);
        clickInDialog(R.id.pop_dialog_confirm);
    }

    /** Opens a parameter sheet and picks its row at index. */
    private static void pick(Activity act, int group, int index) {
        act.findViewById(group).performClick();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.pop_dialog_recycler);
        // The sheet's list fills after the sheet shows, so there must be more than index rows
        // before the click.
        waitUntil("the choices", () -> list.getChildCount() > index);
        list.getChildAt(index).performClick();
        // Waiting for the sheet to close keeps the next step from opening a sheet over this one.
        waitUntil("the sheet closed", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Segmented controls are plain ViewGroups, and clicking the child at index selects that
     * segment. No looper idling follows, so any posted work only runs during a later wait.
     */
    private static void tab(Activity act, int segments, int index) {
        ((ViewGroup) act.findViewById(segments)).getChildAt(index).performClick();
    }

    private static List<Boolean> checks(RecyclerView list) {
        List<Boolean> checks = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row counts as checked when its image view holds a drawable.
            checks.add(((ImageView) list.getChildAt(i).findViewById(R.id.image)).getDrawable() != null);
        }
        return checks;
    }
}
