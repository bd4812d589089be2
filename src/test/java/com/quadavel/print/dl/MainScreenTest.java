/*
 * Checks the launcher's later starts, MainAct's three tabs and their pages, and the document tab
 * after re-creation. It also covers the home tab's recent-label list and the mine tab's routes,
 * all against the test API server. Before each test the privacy and guide marks are read from the
 * LoginManager singleton by reflection, and after it they are written back, so tests that set them
 * leave the process as they found it. Recent labels are created through ApiInvoker calls, then
 * read from the RecyclerView, which shown first lays out at a fixed size so that its rows exist
 * off-screen.
 */
package com.quadavel.print.dl;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavel.print.dl.api.ApiInvoker;
import com.quadavel.print.dl.funcDoc.DocPartFrag;
import com.quadavel.print.dl.funcLogin.SmsLoginAct;
import com.quadavel.print.dl.funcUser.UserCenterAct;
import com.quadavel.print.dl.launch.LaunchAct;
import com.quadavel.print.dl.launch.UpgradeAct;
import com.quadavel.print.dl.pojo.RecentCloudModel;
import com.quadavel.print.dl.pojo.resp.UploadFileModel;
import com.quadavel.universal.Const;
import com.quadavel.universal.annotation.UITab;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The program's start beyond the first launch (AppStartTest covers the guide): the launcher
 * going straight on, the main screen's tabs, the home tab's recent labels and the mine tab's way
 * to the login and the user centre.
 */
public class MainScreenTest extends AccountTestBase {

    /** LoginManager's privacy and guide marks live in the process-wide singleton: kept and put back. */
    private Object privacyAgree, connectGuide;

    @Before
    public void keepMarks() {
        // The fields are read by name, so renaming them in LoginManager makes this fail at
        // runtime, not at compile time.
        privacyAgree = ReflectionHelpers.getField(LoginManager.getInstance(), "privacyAgree");
        connectGuide = ReflectionHelpers.getField(LoginManager.getInstance(), "connectGuide");
    }

    @After
    public void restoreMarks() {
        ReflectionHelpers.setField(LoginManager.getInstance(), "privacyAgree", privacyAgree);
        ReflectionHelpers.setField(LoginManager.getInstance(), "connectGuide", connectGuide);
    }

    @Test
    public void launcherGoesStraightToTheMainScreenOnceTheGuideWasShown() {
        // With both marks set, LaunchAct skips the privacy dialog and the guide.
        LoginManager.getInstance().setPrivacyAgree();
        LoginManager.getInstance().setShowedConnGuide();
        LaunchAct launch = open(LaunchAct.class, launcher()).get();
        assertNull("no privacy dialog once agreed", ShadowDialog.getLatestDialog());
        assertScreen(MainAct.class, nextStarted(launch));
        // The launch screen finishes, so it is not left beneath MainAct.
        assertTrue(launch.isFinishing());

        // A newer release on the server: the upgrade screen opens above the main screen.
        server.publishRelease("99.0.0", "Faster printing", 1, new byte[]{1, 2, 3});
        // The release is published before this second launch, so LaunchAct's check finds it.
        launch = open(LaunchAct.class, launcher()).get();
        Intent upgrade = nextStarted(launch);   // the latest started comes first
        assertScreen(UpgradeAct.class, upgrade);
        assertTrue(upgrade.hasExtra("EXTRA_DATA"));
        // MainAct is still started after the upgrade screen, so an available upgrade does not hold
        // up the normal start.
        assertScreen(MainAct.class, nextStarted(launch));
    }

    @Test
    public void eachTabOpensFromTheMainScreen() {
        MainAct main = mainScreen();
        // With no LAUNCH_TAB_MAIN extra, the screen opens on the home tab.
        assertTab(main, R.id.bar_item_home, R.id.home_func_pdf);
        click(main, R.id.bar_item_doc);
        assertTab(main, R.id.bar_item_doc, R.id.doc_tab_bar);
        click(main, R.id.bar_item_mine);
        assertTab(main, R.id.bar_item_mine, R.id.mine_user_group);
        click(main, R.id.bar_item_home);
        assertTab(main, R.id.bar_item_home, R.id.home_func_pdf);

        // The LAUNCH_TAB_MAIN extra chooses the tab the screen opens on.
        MainAct onMine = open(MainAct.class, new Intent(app(), MainAct.class)
                .putExtra(Const.MAIN.LAUNCH_TAB_MAIN, UITab.MINE)).get();
        assertTab(onMine, R.id.bar_item_mine, R.id.mine_user_group);
    }

    @Test
    public void recreatedMainScreenKeepsItsFourDocumentPages() {
        // The controller is kept, not only the activity, so that recreate can be called on it.
        ActivityController<MainAct> controller = open(MainAct.class, new Intent(app(), MainAct.class));
        click(controller.get(), R.id.bar_item_doc);
        // A language change re-creates the screen, and Android re-creates its fragments.
        controller.recreate();
        List<Integer> modes = new ArrayList<>();
        // DocPartFrag pages sit in the children of the top-level fragments. Sorting removes any
        // dependence on pager order, and the exact list 1, 2, 3, 4 fails on a missing mode as well
        // as on a duplicate page left from the restored state.
        for (Fragment page : controller.get().getSupportFragmentManager().getFragments()) {
            for (Fragment part : page.getChildFragmentManager().getFragments()) {
                if (part instanceof DocPartFrag) modes.add(((DocPartFrag) part).getMode());
            }
        }
        modes.sort(null);
        assertEquals(Arrays.asList(1, 2, 3, 4), modes);
    }

    @Test
    public void homeTabListsRenamesAndDeletesTheRecentLabels() {
        // Recent labels need a signed-in account, made here with the shared PHONE.
        signUp(PHONE);
        label("Shelf tag");
        label("Price tag");
        MainAct main = mainScreen();
        RecyclerView recent = main.findViewById(R.id.home_func_recent);
        // Newest first: Price tag was saved last, so it heads the list.
        waitShown(recent, "Price tag", "Shelf tag");

        // A name another label has is refused; a free one is taken.
        rename(recent, "Shelf tag", "Price tag");
        waitToast(main.getString(R.string.recent_rename_exists));
        // The refused rename leaves both rows as they were, in the same order.
        assertEquals(Arrays.asList("Price tag", "Shelf tag"), shown(recent));
        rename(recent, "Shelf tag", "Shelf label");
        waitShown(recent, "Price tag", "Shelf label");

        // Deleting takes two dialogs: the item's menu, then a confirmation.
        click(row(recent, "Price tag").findViewById(R.id.iv_more));
        clickInDialog(R.id.recent_item_delete);
        clickInDialog(R.id.pop_dialog_confirm);
        waitShown(recent, "Shelf label");
        List<String> kept = new ArrayList<>();
        // The server's own recent list is fetched, so the delete is checked there and not only in
        // the adapter.
        for (RecentCloudModel m : ok(ApiInvoker.getInstance().fetchRecentItemList(1)).getList()) {
            kept.add(m.getTitle());
        }
        assertEquals(Arrays.asList("Shelf label"), kept);
    }

    @Test
    public void mineTabLeadsToTheLoginSignedOutAndToTheUserCentreSignedIn() {
        MainAct main = mainScreen();
        // Signed out, tapping the user area opens the SMS login, and the nickname field shows the
        // login prompt.
        assertScreen(SmsLoginAct.class, tapUser(main));
        assertEquals(main.getString(R.string.mine_login_now), text(main, R.id.mine_nick));

        signUp(PHONE);
        click(main, R.id.bar_item_home);
        assertScreen(UserCenterAct.class, tapUser(main));
        assertEquals(PHONE, text(main, R.id.mine_contact));
        // The expected nickname is the one the test server gave the account made by signUp.
        assertEquals("User1234", text(main, R.id.mine_nick));
    }

    private static Intent launcher() {
        // Same launcher intent as in AppStartTest, with the package taken from the running
        // application.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
    }

    /** The tab's view is selected, its page shows and the other tabs' pages do not. */
    private static void assertTab(MainAct main, int tabId, int viewId) {
        // Every tab is checked both ways, so only tabId may be selected. The resource entry name
        // labels each failure.
        for (int id : new int[]{R.id.bar_item_home, R.id.bar_item_doc, R.id.bar_item_mine}) {
            assertEquals(main.getResources().getResourceEntryName(id), id == tabId, main.findViewById(id).isSelected());
        }
        for (int id : new int[]{R.id.home_func_pdf, R.id.doc_tab_bar, R.id.mine_user_group}) {
            // isShown also needs every ancestor to be visible, which is how a page inside a hidden
            // tab counts as not shown. Only viewId's page may pass.
            assertEquals(main.getResources().getResourceEntryName(id), id == viewId, main.findViewById(id).isShown());
        }
    }

    /** A 40 x 30 label saved to the drive the way the editor saves one; the stand-in keeps it as recent. */
    private static void label(String name) {
        // The part name fileData and the .lby name match the editor's upload. The content is
        // simply the name's bytes.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("fileData", name + ".lby", RequestBody.create(MediaType.parse("multipart/form-data"), name.getBytes()))
                .build();
        // The upload answers with a list; this one holds a single file, whose URL is passed twice
        // to the save call.
        UploadFileModel file = ok(ApiInvoker.getInstance().uploadCloudFile(23, body)).get(0);
        // Width 40 and height 30 give the label its size. Saving it into the drive is what makes
        // it a recent item on the server.
        ok(ApiInvoker.getInstance().saveCloudDocWithDir(0, name, file.getOssFileUrl(), file.getOssFileUrl(),
                40, 30, 1, null, null, null, null, null, 0));
    }

    private static void rename(RecyclerView recent, String from, String to) {
        // Opens the row's menu, picks rename, types into the dialog's field and confirms. Each
        // clickInDialog idles the looper, so the next dialog is already showing.
        click(row(recent, from).findViewById(R.id.iv_more));
        clickInDialog(R.id.recent_item_rename);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.pop_dialog_content)).setText(to);
        clickInDialog(R.id.pop_dialog_confirm);
    }

    private static List<String> shown(RecyclerView list) {
        // A RecyclerView creates rows only during layout. Measuring exactly at 1080 x 4000 leaves
        // room for every row of these short lists, so getChildCount matches the item count.
        list.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(4000, EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> names = new ArrayList<>();
        // A list that is not shown, such as one on a hidden tab, yields an empty result.
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    private static View row(RecyclerView list, String name) {
        // The row is found by its index in shown, which also performs the layout that getChildAt
        // relies on.
        int at = shown(list).indexOf(name);
        assertFalse(name + " not shown", at < 0);
        return list.getChildAt(at);
    }

    private static void waitShown(RecyclerView list, String... names) {
        // The whole ordered list is compared, so the wait also checks the order and that no extra
        // rows remain.
        waitUntil("the recent list " + Arrays.toString(names), () -> shown(list).equals(Arrays.asList(names)));
    }
}
