/*
 * Exercises the main screen's documents tab, using drive contents created through the API as the
 * signed-in user. openLabels starts MainAct, taps the tab and polls the tab's child fragments
 * until the label part exists; the other helpers build on the main field it sets. Robolectric does
 * not launch the screens the tab asks for. So each test takes the requested intent with
 * nextStarted, starts that activity itself, and hands its result back to main with receiveResult,
 * letting the tab react as after a real return. Server listings read through names and listing
 * confirm what was stored, apart from what the list shows.
 */
package com.quadavel.print.dl.funcDoc;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavel.print.dl.App;
import com.quadavel.print.dl.MainAct;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.api.ApiInvoker;
import com.quadavel.print.dl.funcArt.ArtEditAct;
import com.quadavel.print.dl.funcArt.pojo.ArtEditParam;
import com.quadavel.print.dl.pojo.DocCloudModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The documents tab of the main screen (DocPageFrag hosting a DocPartFrag a type), signed in
 * against the API stand-in.
 */
public class DocPageTest extends DocCloudBase {

    /**
     * Set by openLabels; page, more, inFolderScreen and the tests read it, so each test calls
     * openLabels first.
     */
    private MainAct main;

    /** Starts the main screen as Navigator.Main.toMainAct does and taps the documents tab. */
    private DocPartFrag openLabels() {
        main = start(MainAct.class, new Intent(RuntimeEnvironment.getApplication(), MainAct.class));
        click(main.findViewById(R.id.bar_item_doc));
        // A one-slot array lets the polling lambda pass the found fragment out, since a lambda
        // cannot assign a local variable.
        DocPartFrag[] labels = new DocPartFrag[1];
        waitUntil("the labels part", () -> {
            for (Fragment f : page().getChildFragmentManager().getFragments()) {
                // Parts in other modes are skipped; only the one in the label mode is returned.
                if (f instanceof DocPartFrag && ((DocPartFrag) f).getMode() == DocPageFrag.DOC_TYPE_LABEL) {
                    labels[0] = (DocPartFrag) f;
                }
            }
            return labels[0] != null;
        });
        return labels[0];
    }

    /**
     * The tab fragment is looked up again on every call rather than kept in a field.
     */
    private DocPageFrag page() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DocPageFrag) {
                return (DocPageFrag) f;
            }
        }
        // Fails the test when the tab's fragment was never attached, for example after a missed
        // tab tap.
        throw new AssertionError("no documents tab");
    }

    /** Opens the tab's more menu and clicks one of its entries. */
    private void more(int entry) {
        click(page().getView().findViewById(R.id.doc_tab_more));
        // The menu is a PopupWindow, not a dialog, so it is reached through the application's
        // shadow.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(pop.getContentView().findViewById(entry));
    }

    /** Runs the folder screen the tab started: opens a folder there and clicks a button. */
    private void inFolderScreen(String folder, int button) {
        Intent intent = nextStarted(main);
        // The activity the tab requested is started by hand from the very intent it asked for.
        DocFolderDocAct act = start(DocFolderDocAct.class, intent);
        waitUntil("the root folders", () -> shown(act.recyclerView).contains(folder));
        click(row(act.recyclerView, folder));
        waitUntil("the folder to open", () -> !shown(act.recyclerView).contains(folder));
        click(act.findViewById(button));
        waitUntil("the screen to close", act::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        // The original intent matches the result to the tab's request; null data means the tab
        // only learns that the copy or move succeeded.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
    }

    @Test
    public void browseAndManageTheLabelDrive() {
        int shop = folder(1, 0, "Shop");
        folder(1, 0, "Office");
        label(shop, "Shelf", null);
        label(0, "Notice", null);
        label(0, "Price tag", null);
        DocPartFrag labels = openLabels();
        RecyclerView list = labels.recyclerView;
        // Folders come before labels, and each group is newest first: Office before Shop, Price
        // tag before Notice. Shelf is inside Shop, so it is not listed.
        waitShown(list, "Office", "Shop", "Price tag", "Notice");

        // A folder opens in the folder screen, whose back goes up to the root and then closes.
        click(row(list, "Shop"));
        Intent browse = nextStarted(main);
        // The default of -1 makes a missing EXTRA_ID fail the check instead of matching by chance.
        assertEquals(shop, browse.getIntExtra("EXTRA_ID", -1));
        DocFolderDocAct folderAct = start(DocFolderDocAct.class, browse);
        waitShown(folderAct.recyclerView, "Shelf");
        // The screen opened inside Shop, yet back leads to the root listing; only the second back
        // closes it.
        folderAct.onBackPressed();
        waitShown(folderAct.recyclerView, "Office", "Shop", "Price tag", "Notice");
        folderAct.onBackPressed();
        assertTrue(folderAct.isFinishing());

        // Grid and list styles.
        more(R.id.doc_more_style_grid);
        // The layout manager is checked right after the menu click, and the rows are checked after
        // it.
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        waitShown(list, "Office", "Shop", "Price tag", "Notice");
        more(R.id.doc_more_style_list);
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);

        // A new folder: a name of spaces is refused, a real one is made.
        more(R.id.doc_more_create_folder);
        enterInDialog("   ");
        // The refusal toast is already present once the click is handled, and no folder is made.
        assertEquals(main.getString(R.string.text_input_create_folder), toast());
        more(R.id.doc_more_create_folder);
        enterInDialog("Archive");
        // Archive, the newest folder, goes to the head of the folders.
        waitShown(list, "Archive", "Office", "Shop", "Price tag", "Notice");

        // Rename and delete from a row's info sheet.
        info(list, R.id.doc_list_more, "Price tag", R.id.doc_info_rename);
        enterInDialog("Price label");
        // Only the new name's presence is awaited here; the full order is checked after the
        // delete.
        waitUntil("the rename", () -> shown(list).contains("Price label"));
        info(list, R.id.doc_list_more, "Office", R.id.doc_info_delete);
        clickInDialog(R.id.pop_dialog_confirm);
        waitShown(list, "Archive", "Shop", "Price label", "Notice");
        // The server's root listing, in the same order, shows that the rename and delete were
        // stored and not only displayed.
        assertEquals(Arrays.asList("Archive", "Shop", "Price label", "Notice"), names(1, 0));

        // Copy one label into Archive from its info sheet.
        info(list, R.id.doc_list_more, "Notice", R.id.doc_info_copy);
        inFolderScreen("Archive", R.id.doc_folder_copy);
        // Archive was made through the screen, so its id is read from the server.
        assertEquals(Arrays.asList("Notice"), names(1, find(listing(1, 0), "Archive").getId()));

        // Select two labels and move them into Shop.
        more(R.id.doc_more_manage);
        // In manage mode a row tap ticks the label instead of opening it.
        click(row(list, "Price label"));
        click(row(list, "Notice"));
        TextView title = page().getView().findViewById(R.id.doc_manage_title);
        assertEquals(main.getString(R.string.doc_manage_selected, 2), title.getText().toString());
        click(page().getView().findViewById(R.id.doc_operation_clip));
        inFolderScreen("Shop", R.id.doc_folder_clip);
        // Both moved labels leave the root list once the tab receives the result.
        waitShown(list, "Archive", "Shop");
        // The moved labels are listed ahead of Shelf, which was in Shop already.
        assertEquals(Arrays.asList("Price label", "Notice", "Shelf"), names(1, shop));
        // The tab bar is visible again, so manage mode has ended after the move.
        assertEquals(View.VISIBLE, page().getView().findViewById(R.id.doc_tab_bar).getVisibility());
    }

    @Test
    public void openLabelsInTheEditorWithTheirExcel() throws Exception {
        int prices = asset(2, 0, "Prices.xls", xls("Name", "Price", "Apple", "3.5"));
        // These bytes are no workbook, so the label linked to this file fails at the Excel load.
        int broken = asset(2, 0, "Broken.xls", "no workbook".getBytes());
        label(0, "Plain", null);
        label(0, "Linked", prices);
        label(0, "Damaged", broken);
        RecyclerView list = openLabels().recyclerView;
        // Only labels are at the root, newest first.
        waitShown(list, "Damaged", "Linked", "Plain");

        // A linked file that is no workbook fails to load: the editor does not open.
        click(row(list, "Damaged"));
        // The download and Excel load finish asynchronously, so the test waits for loading to end
        // rather than for a fixed time.
        waitUntil("the load to end", () -> !loading(main));
        // No editor was requested, and no Excel remains loaded after the failure.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(App.getInstance().getExcel());

        // The label and its Excel are downloaded and the Excel is loaded before the editor opens.
        nextClick(list, "Linked");
        Intent edit = nextStarted(main);
        assertEquals(ArtEditAct.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, edit.getIntExtra("EDIT.EXTRA_SCENE", -1));
        DocCloudModel model = edit.getParcelableExtra("EDIT.EXTRA_DATA");
        // The cached file holds exactly the bytes that label() uploaded, showing the label was
        // downloaded before the editor was started.
        assertEquals("label Linked", new String(Files.readAllBytes(new File(model.getLocalCacheFilePath()).toPath())));
        ArtEditParam.ExtraExcel extra = edit.getParcelableExtra("EDIT.EXTRA_EXCEL_INFO");
        // excelId is the linked Excel's id as text, as label() stored it.
        assertEquals(String.valueOf(prices), extra.excelId);
        assertEquals("3.5", App.getInstance().getExcel().fetchData(1, "Price"));
        // The loaded Excel is the cached copy whose path the extra carries.
        assertEquals(extra.excelCachePath, App.getInstance().getExcel().localFilePath);

        // A label with no Excel opens alone and clears the Excel loaded before.
        nextClick(list, "Plain");
        edit = nextStarted(main);
        assertEquals("Plain", ((DocCloudModel) edit.getParcelableExtra("EDIT.EXTRA_DATA")).getName());
        assertNull(edit.getParcelableExtra("EDIT.EXTRA_EXCEL_INFO"));
        // The Excel loaded for Linked is cleared, not reused.
        assertNull(App.getInstance().getExcel());
    }

    @Test
    public void restoreDeletedLabelsFromTheRecycleBin() {
        int tag = label(0, "Old tag", null);
        int sign = label(0, "Old sign", null);
        label(0, "Kept", null);
        // Both ids are put into a JSON array of id and type entries, each with type 1, so the
        // labels are deleted before the tab first lists the root.
        await(ApiInvoker.getInstance().deleteFiles("[{\"id\":" + tag + ",\"type\":1},{\"id\":" + sign + ",\"type\":1}]", 1));
        RecyclerView list = openLabels().recyclerView;
        waitShown(list, "Kept");

        click(page().getView().findViewById(R.id.doc_tab_recovery));
        Intent intent = nextStarted(main);
        // The recycle bin is told which drive type to list.
        assertEquals(DocPageFrag.DOC_TYPE_LABEL, intent.getIntExtra("EXTRA_MODE", -1));
        DocRestoreAct bin = start(DocRestoreAct.class, intent);
        RecyclerView binList = bin.findViewById(R.id.doc_restore_recycler);
        waitShown(binList, "Old tag", "Old sign");
        // With nothing ticked the button restores nothing.
        TextView enter = bin.findViewById(R.id.doc_restore_enter);
        assertFalse(enter.isEnabled());
        // The disabled button is still clicked, to show that nothing is restored and no result is
        // set.
        click(enter);
        // RESULT_CANCELED is an activity's default result code, so this shows the click set none.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(bin).getResultCode());

        click(row(binList, "Old tag"));
        // Ticking one row puts the count 1 in the button text.
        assertEquals(bin.getString(R.string.doc_restore_enter_count, 1), enter.getText().toString());
        click(enter);
        waitShown(binList, "Old sign");
        // On the server, Old tag is back at the root ahead of Kept, while Old sign stays in the
        // bin.
        assertEquals(Arrays.asList("Old tag", "Kept"), names(1, 0));
        assertEquals(Activity.RESULT_OK, shadowOf(bin).getResultCode());
        // The wait below shows that the tab reloads its list when this result comes back.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        waitShown(list, "Old tag", "Kept");
    }

    /**
     * Used for each tap after the first in a test. Advancing Robolectric's looper clock would not
     * get past a guard that reads real time.
     */
    private void nextClick(RecyclerView list, String name) throws InterruptedException {
        // The tab ignores a tap within 1.5 s (real time) of the one before.
        Thread.sleep(1500);
        click(row(list, name));
    }
}
