package com.quadavel.print.dl;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.hjq.toast.ToastUtils;
import com.quadavel.print.dl.api.ApiInvoker;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.print.dl.funcDoc.DocPageFrag;
import com.quadavel.print.dl.funcDoc.DocPartFrag;
import com.quadavel.print.dl.funcMain.HomeFrag;
import com.quadavel.print.dl.funcMain.MineFrag;
import com.quadavel.print.dl.pojo.home.RxDocOpenEvent;
import com.quadavel.print.dl.web.JsBridge;
import com.quadavel.print.dl.web.WebFullAct;
import com.quadavel.universal.Const;
import com.quadavel.universal.annotation.UITab;
import com.quadavel.universal.util.L;
import com.quadavel.universal.util.RxBusHelper;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

/**
 * The main screen: three tabs (home, documents, mine) kept in one container and switched by
 * hide/show, so each tab keeps its state and HomeFrag refreshes in onHiddenChanged. All tabs are
 * attached in onCreate, because HomeFrag and MineFrag register result launchers on this activity
 * in onAttach, which AndroidX only allows before the activity is started. Started again with
 * Navigator.Main.toMainAct (after login, logout or unbind), the running instance takes the new
 * intent in onNewIntent and chooses its tab from Const.MAIN.LAUNCH_TAB_MAIN.
 */
public class MainAct extends BaseActivity {

    /**
     * The tags let fragments the FragmentManager restored after recreation be found again instead
     * of being added twice.
     */
    private static final String TAG_HOME = "MAIN_TAB_HOME";
    private static final String TAG_DOC = "MAIN_TAB_DOC";
    private static final String TAG_MINE = "MAIN_TAB_MINE";
    private static final String KEY_TAB = "MAIN_CURRENT_TAB";

    HomeFrag homeFrag;
    DocPageFrag docFrag;
    MineFrag mineFrag;

    View tabBar;
    View tabHome;
    View tabDoc;
    View tabMine;
    //VIP权益提示
    View vipLimit;

    /**
     * NONE never matches a real tab, so the first switchTab always runs its transaction.
     */
    int currentTab = UITab.NONE;
    //双击退出
    long lastBackPressed = 0;
    /**
     * Milliseconds allowed between the two back presses that leave the app.
     */
    long EXIT_INTERVAL = 2000L;

    Navigator.LauncherWrapper vipLauncher;

    @Override
    protected int getLayoutId() {
        return R.layout.act_main;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        // The member page may change the VIP level, so the level is fetched again on return.
        vipLauncher = Navigator.Widget.toWebAct(this, result -> mD.add(fetchVipInfo()));

        tabBar = findViewById(R.id.home_tab_bar);
        tabHome = findViewById(R.id.bar_item_home);
        tabDoc = findViewById(R.id.bar_item_doc);
        tabMine = findViewById(R.id.bar_item_mine);
        vipLimit = findViewById(R.id.art_edit_vip_limit);
        tabHome.setOnClickListener(this::onViewClick);
        tabDoc.setOnClickListener(this::onViewClick);
        tabMine.setOnClickListener(this::onViewClick);
        vipLimit.setOnClickListener(this::onViewClick);
        findViewById(R.id.art_edit_vip_limit_close).setOnClickListener(this::onViewClick);
        findViewById(R.id.art_edit_vip_limit_pay).setOnClickListener(this::onViewClick);

        FragmentManager fm = getSupportFragmentManager();
        homeFrag = (HomeFrag) fm.findFragmentByTag(TAG_HOME);
        docFrag = (DocPageFrag) fm.findFragmentByTag(TAG_DOC);
        mineFrag = (MineFrag) fm.findFragmentByTag(TAG_MINE);
        // Only missing tabs are added; restored ones are already attached.
        FragmentTransaction ft = fm.beginTransaction();
        if (homeFrag == null) {
            homeFrag = HomeFrag.newInstance();
            ft.add(R.id.fl_container, homeFrag, TAG_HOME);
        }
        if (docFrag == null) {
            docFrag = DocPageFrag.newInstance();
            ft.add(R.id.fl_container, docFrag, TAG_DOC);
        }
        if (mineFrag == null) {
            mineFrag = MineFrag.newInstance();
            ft.add(R.id.fl_container, mineFrag, TAG_MINE);
        }
        // Recreated (e.g. after a language change), the tab shown before comes back.
        int tab = getIntent().getIntExtra(Const.MAIN.LAUNCH_TAB_MAIN, UITab.MAIN);
        // A saved tab takes precedence over the intent extra.
        tab = savedInstanceState == null ? tab : savedInstanceState.getInt(KEY_TAB, tab);
        // The first tab is never hidden here: showing it again before its view exists would call
        // HomeFrag.onHiddenChanged, whose refresh needs the view.
        for (Fragment f : new Fragment[]{homeFrag, docFrag, mineFrag}) {
            if (f != tabFragment(tab)) {
                ft.hide(f);
            }
        }
        // commitNow attaches the tabs here, inside onCreate, before the activity starts.
        ft.commitNow();

        // Shows the chosen tab and marks its bar item.
        switchTab(tab);
        // The launch reason is shown only on a fresh start, not when the activity is recreated.
        if (savedInstanceState == null) {
            showLaunchReason(getIntent());
        }

        // 编辑器中"打开"选中的文档：下载后在编辑器中打开
        mD.add(RxBusHelper.get().toObservable(RxDocOpenEvent.class).subscribe(event -> {
            if (event.model == null) {
                return;
            }
            showLoading();
            mD.add(DocPartFrag.fetchCloudDoc(this, event.model));
        }, e -> L.wtf(e)));
        // 文件管理栏显示时隐藏底部导航，管理栏关闭后恢复
        mD.add(RxBusHelper.get().toObservable(Const.MAIN.RxDocManageEvent.class).subscribe(event ->
                tabBar.setVisibility(event.isShow ? View.GONE : View.VISIBLE), e -> L.wtf(e)));
        mD.add(RxBusHelper.get().toObservable(Const.MAIN.RxDocOperationEvent.class).subscribe(event -> {
            // Only FLAG_NORMAL brings the bar back; other flags leave it as it is.
            if (event.flag == Const.MAIN.RxDocOperationEvent.FLAG_NORMAL) {
                tabBar.setVisibility(View.VISIBLE);
            }
        }, e -> L.wtf(e)));

        mD.add(fetchVipInfo());
    }

    /**
     * Started again while running: the new intent chooses the tab, and the VIP level is read
     * again, since the user may have logged in or out meanwhile.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls read the new extras.
        setIntent(intent);
        // Without the extra the current tab is kept, because switchTab returns early for an equal
        // tab.
        switchTab(intent.getIntExtra(Const.MAIN.LAUNCH_TAB_MAIN, currentTab));
        showLaunchReason(intent);
        mD.add(fetchVipInfo());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in afterCreate when the activity is recreated.
        outState.putInt(KEY_TAB, currentTab);
    }

    private void showLaunchReason(Intent intent) {
        String reason = intent.getStringExtra(Const.MAIN.LAUNCH_SHOW_REASON);
        if (!TextUtils.isEmpty(reason)) {
            ToastUtils.show(reason);
        }
    }

    /**
     * Shows the tab given by UITab and hides the other two; an unknown value keeps the current tab.
     */
    public void switchTab(int tab) {
        Fragment target = tabFragment(tab);
        if (target == null) {
            return;
        }
        // Selecting the shown tab again does nothing.
        if (tab == currentTab) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (Fragment f : new Fragment[]{homeFrag, docFrag, mineFrag}) {
            if (f == target) {
                ft.show(f);
            } else {
                ft.hide(f);
            }
        }
        // commitNow applies show and hide before the bar's selection and currentTab change.
        ft.commitNow();
        currentTab = tab;
        tabHome.setSelected(tab == UITab.MAIN);
        tabDoc.setSelected(tab == UITab.DOC);
        tabMine.setSelected(tab == UITab.MINE);
    }

    /** The fragment of a UITab value, or null for an unknown one. */
    private Fragment tabFragment(int tab) {
        switch (tab) {
            case UITab.MAIN:
                return homeFrag;
            case UITab.DOC:
                return docFrag;
            case UITab.MINE:
                return mineFrag;
            default:
                return null;
        }
    }

    /**
     * The VIP level decides which functions are open (VipLimit). It is read for a signed-in user;
     * signed out, no function is open.
     */
    private Disposable fetchVipInfo() {
        // Signed out, the VIP info is cleared, and an empty Disposable lets callers add the result
        // to mD the same way in both cases.
        if (!LoginManager.getInstance().isLogin()) {
            App.getInstance().getVipLimit().setVipInfo(null);
            return Disposables.empty();
        }
        return ApiInvoker.getInstance().fetchCloudVipPart().subscribe(resp -> {
            // Only code 100 with full data updates the level; any other reply or an error leaves
            // the previous VIP info in place.
            if (resp.getCode() == 100 && resp.getData() != null && resp.getData().getVipInfo() != null) {
                App.getInstance().getVipLimit().setVipInfo(resp.getData().getVipInfo());
            }
        }, e -> L.wtf(e));
    }

    /**
     * Tab clicks, and the VIP-limit overlay: a view with id art_edit_vip_limit_show (as HomeFrag
     * passes one) shows it, close hides it, and pay opens the member page.
     */
    @Override
    public void onViewClick(View view) {
        int id = view.getId();
        if (id == R.id.bar_item_home) {
            switchTab(UITab.MAIN);
        } else if (id == R.id.bar_item_doc) {
            switchTab(UITab.DOC);
        } else if (id == R.id.bar_item_mine) {
            switchTab(UITab.MINE);
        } else if (id == R.id.art_edit_vip_limit_show) {
            vipLimit.setVisibility(View.VISIBLE);
        } else if (id == R.id.art_edit_vip_limit_close) {
            vipLimit.setVisibility(View.GONE);
        } else if (id == R.id.art_edit_vip_limit_pay) {
            vipLimit.setVisibility(View.GONE);
            // The intent is stored on the wrapper before launching.
            vipLauncher.input = new Intent(this, WebFullAct.class)
                    .putExtra("EXTRA_DATA", JsBridge.combineHost(Const.PATH.FUNC_VIP) + JsBridge.combineQueryParams(true, true));
            vipLauncher.launcher.launch(vipLauncher.input);
        }
    }

    /**
     * Back first closes the VIP overlay, then goes to what a tab registered with the back
     * dispatcher (the documents tab's management mode); on the main screen itself a second back
     * within two seconds leaves the app.
     */
    @Override
    public void onBackPressed() {
        if (vipLimit.getVisibility() == View.VISIBLE) {
            vipLimit.setVisibility(View.GONE);
            return;
        }
        // Enabled callbacks (such as the documents tab's management mode) get the back press
        // through super.
        if (getOnBackPressedDispatcher().hasEnabledCallbacks()) {
            super.onBackPressed();
            return;
        }
        long now = System.currentTimeMillis();
        // lastBackPressed starts at 0, so the first press only shows the hint. Presses at 0 and
        // 1500 ms leave the app; presses at 0 and 2500 ms only show the hint again.
        if (now - lastBackPressed > EXIT_INTERVAL) {
            lastBackPressed = now;
            ToastUtils.show(getString(R.string.press_again_exit));
            return;
        }
        finish();
    }
}
