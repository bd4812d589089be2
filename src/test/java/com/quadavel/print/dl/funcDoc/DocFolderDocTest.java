/*
 * Drives the label and folder picker through its selection modes, using drive contents created
 * through the API as the signed-in user. Each scenario starts a fresh screen with open, which
 * waits for the root listing to show Shop, so that folder must already exist. openFolder taps a
 * row and waits for that name to leave the list. result expects the screen to have already
 * finished with RESULT_OK. Listings read back through the API check what the server stored, apart
 * from what the screen shows.
 */
package com.quadavel.print.dl.funcDoc;

import android.app.Activity;
import android.content.Intent;

import com.quadavel.print.dl.R;
import com.quadavel.print.dl.pojo.DocCloudModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The label and folder picker (DocFolderDocAct) in each EXTRA_SELECT mode, with the results its
 * callers read.
 */
public class DocFolderDocTest extends DocCloudBase {

    private static DocFolderDocAct open(Intent extras) {
        DocFolderDocAct act = start(DocFolderDocAct.class,
                new Intent(RuntimeEnvironment.getApplication(), DocFolderDocAct.class).putExtras(extras));
        // Without a Shop folder at the root this wait can never succeed.
        waitUntil("the root listing", () -> shown(act.recyclerView).contains("Shop"));
        return act;
    }

    private static void openFolder(DocFolderDocAct act, String name) {
        click(row(act.recyclerView, name));
        // The tapped name vanishing means the child listing replaced the parent's; a folder
        // holding an item of the same name would keep this wait from ending.
        waitUntil("the folder to open", () -> !shown(act.recyclerView).contains(name));
    }

    private static Intent result(Activity act) {
        // No waiting happens here, so callers use it only after the finishing click has been
        // handled or isFinishing has been awaited.
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        return shadowOf(act).getResultIntent();
    }

    @Test
    public void pickLabelsAndFoldersInEachMode() {
        // Type 1 holds folders and labels; parent 0 is the root.
        int shop = folder(1, 0, "Shop");
        label(shop, "Shelf", null);
        label(0, "Notice", null);

        // No mode (the editor's open): a folder opens, a label comes back.
        DocFolderDocAct pick = open(new Intent());
        openFolder(pick, "Shop");
        click(row(pick.recyclerView, "Shelf"));
        DocCloudModel picked = result(pick).getParcelableExtra("EXTRA_DATA");
        assertTrue(picked.isFile());
        assertEquals("Shelf", picked.getName());

        // 2 (quick print): labels ticked in two folders come back together.
        DocFolderDocAct multi = open(new Intent().putExtra("EXTRA_SELECT", 2));
        click(row(multi.recyclerView, "Notice"));
        openFolder(multi, "Shop");
        click(row(multi.recyclerView, "Shelf"));
        // The count covers ticks in both folders, so the tick on Notice survives opening Shop.
        assertEquals(multi.getString(R.string.doc_folder_select_count, 2), multi.select.getText().toString());
        click(multi.select);
        List<String> chosen = new ArrayList<>();
        for (DocCloudModel m : result(multi).<DocCloudModel>getParcelableArrayListExtra("EXTRA_DATA_LIST")) {
            chosen.add(m.getName());
        }
        // The expected order matches the tick order: Notice at the root first, then Shelf inside
        // Shop.
        assertEquals(Arrays.asList("Notice", "Shelf"), chosen);

        // 5 (save from the editor): an empty folder name is refused, a new folder is made and chosen.
        DocFolderDocAct save = open(new Intent().putExtra("EXTRA_ID", 0).putExtra("EXTRA_SELECT", 5));
        click(save.findViewById(R.id.doc_folder_create));
        // A name of only spaces makes no folder, so the next create opens a fresh dialog.
        enterInDialog("  ");
        assertEquals(save.getString(R.string.text_input_create_folder), toast());
        click(save.findViewById(R.id.doc_folder_create));
        enterInDialog("Archive");
        // The new Archive is listed before the older Shop, and both folders come before the label
        // Notice.
        waitShown(save.recyclerView, "Archive", "Shop", "Notice");
        openFolder(save, "Archive");
        // Save returns the folder currently open, not a tapped row.
        click(save.save);
        DocCloudModel target = result(save).getParcelableExtra("EXTRA_DATA");
        assertTrue(target.isDir());
        // The id from the server's root listing must equal the returned one, tying the result to
        // the stored folder.
        int archive = find(listing(1, 0), "Archive").getId();
        assertEquals(archive, target.getId());

        // 3 (move): a folder cannot go into itself, the screen stays; moved into Archive it goes.
        ArrayList<DocCloudModel> items = new ArrayList<>(Collections.singletonList(find(listing(1, 0), "Shop")));
        // Shop is passed as the server lists it, so the screen knows its id and refuses to paste
        // it into itself.
        DocFolderDocAct move = open(new Intent().putExtra("EXTRA_SELECT", 3).putExtra("EXTRA_DATA_LIST", items));
        openFolder(move, "Shop");
        click(move.clip);
        waitUntil("the refusal", () -> "A folder cannot go into itself".equals(toast()));
        assertFalse(move.isFinishing());
        // Back inside an opened folder goes up to the parent listing instead of closing the
        // screen.
        move.onBackPressed();
        waitUntil("the root listing", () -> shown(move.recyclerView).contains("Archive"));
        openFolder(move, "Archive");
        click(move.clip);
        waitUntil("the move", move::isFinishing);
        // Only RESULT_OK is checked here; the move itself is checked through the server's listing
        // of Archive.
        result(move);
        assertEquals(Arrays.asList("Shop"), names(1, archive));
    }
}
