/*
 * Keeps the type tabs, a pager of one DocPartFrag per document type and the management mode in
 * step. Every page is reached by the tag the pager gave it, and the search, style, new-folder,
 * select-all, move, rename and delete actions are all passed on to the part on screen. Management
 * has two sides that must agree: isManaging with its bars and back callback, changed only through
 * setManaging, and the part's edit style, toggled by invertManage. RxDocManageEvent on RxBusHelper
 * carries selection counts from the parts and the end of management both ways. The recycle bin's
 * launcher is set in onAttach and reloads the current list when a restore returns RESULT_OK.
 */
package com.quadavel.print.dl.funcDoc;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.hjq.toast.ToastUtils;
import com.quadavel.print.dl.AlertInputUtil;
import com.quadavel.print.dl.Navigator;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.base.BaseFragment;
import com.quadavel.universal.Const;
import com.quadavel.universal.util.RxBusHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The documents tab of the main screen: one DocPartFrag a document type in a pager under a row of
 * type tabs, the search field, the more menu (new folder, manage, list or grid), the recycle bin,
 * and the management bars shown while items are being selected.
 */
public class DocPageFrag extends BaseFragment {

    /**
     * Values 1 to 4; TYPES fixes which pager page each one gets.
     */
    public static final int DOC_TYPE_LABEL = 1;
    public static final int DOC_TYPE_EXCEL = 2;
    public static final int DOC_TYPE_IMAGE = 3;
    public static final int DOC_TYPE_PDF = 4;

    /**
     * Cloud document type, as the API's type and fileType parameters take it.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {DOC_TYPE_LABEL, DOC_TYPE_EXCEL, DOC_TYPE_IMAGE, DOC_TYPE_PDF})
    public @interface DocType {
    }

    /**
     * Values 1 to 4; each edit style follows its plain style, list or grid.
     */
    public static final int LIST_STYLE_LIST = 1;
    public static final int LIST_STYLE_LIST_EDIT = 2;
    public static final int LIST_STYLE_GRID = 3;
    public static final int LIST_STYLE_GRID_EDIT = 4;

    /**
     * How DocAdapter lays out the items; the edit styles show check boxes for selecting.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {LIST_STYLE_LIST, LIST_STYLE_LIST_EDIT, LIST_STYLE_GRID, LIST_STYLE_GRID_EDIT})
    public @interface ListStyle {
    }

    /**
     * Pager position i shows type TYPES[i].
     */
    private static final int[] TYPES = {DOC_TYPE_LABEL, DOC_TYPE_EXCEL, DOC_TYPE_IMAGE, DOC_TYPE_PDF};

    private ViewPager pager;
    /**
     * Index i is the header for pager position i.
     */
    private TextView[] tabs;
    private View tabBar;
    private View searchBar;
    private EditText searchInput;
    private View searchClear;
    /**
     * Shown only while managing, together with the operation bar, in place of tabBar and
     * searchBar.
     */
    private View manageBar;
    private TextView manageTitle;
    private View operationBar;
    private View operationClip;
    private View operationRename;
    private View operationDelete;

    /**
     * Kept so onDestroyView can dismiss a menu still open when the view goes away.
     */
    private PopupWindow morePop;
    /**
     * Holds the launcher and the base intent for the recycle bin.
     */
    private Navigator.LauncherWrapper restoreLauncher;

    /**
     * True while the current part is in a selecting style and the management bars show.
     */
    private boolean isManaging = false;

    /**
     * Back leaves management first; it is enabled only while managing.
     */
    private final OnBackPressedCallback manageBackCallback = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            // Runs only while enabled, which setManaging ties to isManaging.
            exitManage();
        }
    };

    public DocPageFrag() {
    }

    public static DocPageFrag newInstance() {
        return new DocPageFrag();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_main_doc;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A restore brings files back into the current type's list, so that list reloads.
        restoreLauncher = Navigator.Doc.toDocRestoreAct(this, result -> {
            // Any other result code leaves the list as it was.
            if (result.getResultCode() == Activity.RESULT_OK) {
                DocPartFrag part = currentPart();
                if (part != null) part.refreshUI(true);
            }
        });
    }

    @Override
    protected void setupView() {
        View root = getView();
        pager = root.findViewById(R.id.doc_part_pager);
        tabBar = root.findViewById(R.id.doc_tab_bar);
        // This order must match TYPES, since a tap on header i selects page i.
        tabs = new TextView[]{
            root.findViewById(R.id.doc_tab_doc),
            root.findViewById(R.id.doc_tab_excel),
            root.findViewById(R.id.doc_tab_image),
            root.findViewById(R.id.doc_tab_pdf)};
        searchBar = root.findViewById(R.id.doc_search_bar);
        searchInput = root.findViewById(R.id.doc_search);
        searchClear = root.findViewById(R.id.doc_search_clear);
        manageBar = root.findViewById(R.id.doc_edit_bar);
        manageTitle = root.findViewById(R.id.doc_manage_title);
        operationBar = root.findViewById(R.id.doc_operation_bar);
        operationClip = root.findViewById(R.id.doc_operation_clip);
        operationRename = root.findViewById(R.id.doc_operation_rename);
        operationDelete = root.findViewById(R.id.doc_operation_delete);

        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            // false switches without the swipe animation; onPageSelected then fires and redraws
            // the headers.
            tabs[i].setOnClickListener(v -> pager.setCurrentItem(index, false));
        }
        root.findViewById(R.id.doc_tab_recovery).setOnClickListener(v -> {
            // The recycle bin does not open during management.
            if (isManaging) return;
            // The recycle bin lists the deleted files of the type shown now.
            restoreLauncher.launcher.launch(restoreLauncher.input.putExtra("EXTRA_MODE", currentType()));
        });
        root.findViewById(R.id.doc_tab_more).setOnClickListener(this::showMorePop);

        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            // A hardware Enter counts only on key down, so one press does not search twice.
            boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN;
            if (actionId == EditorInfo.IME_ACTION_SEARCH || enter) {
                // The text is trimmed, and applyKeyword turns an empty result into null.
                applyKeyword(searchInput.getText().toString().trim());
                return true;
            }
            return false;
        });
        searchClear.setOnClickListener(v -> {
            // Clearing also reloads the current list with no keyword.
            searchInput.setText(null);
            applyKeyword(null);
        });

        root.findViewById(R.id.doc_manage_cancel).setOnClickListener(v -> exitManage());
        root.findViewById(R.id.doc_manage_select_all).setOnClickListener(v -> {
            DocPartFrag part = currentPart();
            if (part != null) part.invertSelectAll();
        });
        // Each operation leaves management itself through the activity's back, which reaches
        // manageBackCallback.
        operationClip.setOnClickListener(v -> {
            DocPartFrag part = currentPart();
            if (part != null) part.invertClip();
        });
        operationRename.setOnClickListener(v -> {
            DocPartFrag part = currentPart();
            if (part != null) part.invertRename();
        });
        operationDelete.setOnClickListener(v -> {
            DocPartFrag part = currentPart();
            if (part != null) part.invertDelete();
        });

        // A limit of 3 beside the current page keeps all 4 pages alive once made, so partAt and
        // updateShowing reach every part.
        pager.setOffscreenPageLimit(TYPES.length - 1);
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(),
            FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // getItem runs only when a page is first made, so every part starts in list style
                // and later style changes live in the part itself.
                DocPartFrag part = new DocPartFrag(TYPES[position], LIST_STYLE_LIST);
                // The showing flag is set here because updateShowing cannot reach a part before it
                // exists.
                part.setShowing(position == pager.getCurrentItem() && !isHidden());
                return part;
            }

            @Override
            public int getCount() {
                return TYPES.length;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Starts at 0, the pager's first page.
            private int last = 0;

            @Override
            public void onPageSelected(int position) {
                // A swipe during management ends it on the page that was left.
                if (isManaging) {
                    // The part left is at last; currentPart already returns the new page, so
                    // exitManage would revert the wrong part.
                    DocPartFrag previous = partAt(last);
                    if (previous != null) leaveManageStyle(previous);
                    setManaging(false);
                    // This event also reaches the subscriber below, which ignores it because
                    // isManaging is already false.
                    RxBusHelper.get().post(new Const.MAIN.RxDocManageEvent(false, null));
                }
                last = position;
                updateShowing();
                renderTabs();
            }
        });
        renderTabs();
        updateShowing();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tied to the view's lifecycle, so the callback goes away with the view; it starts
        // disabled.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), manageBackCallback);
        // DocPartFrag posts (true, count) when its selection changes and (false, null) before each
        // load, which replaces the items and so ends any selection.
        mD.add(RxBusHelper.get().toObservable(Const.MAIN.RxDocManageEvent.class).subscribe(event -> {
            // Events that arrive after the view is gone are dropped.
            if (getView() == null) return;
            if (event.isShow) {
                // Counts are only rendered while managing, and a null count shows as 0.
                if (isManaging) renderManageCount(event.selectCount == null ? 0 : event.selectCount);
            } else if (isManaging) {
                exitManage();
            }
        }));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (getView() == null) return;
        // Hiding the tab ends management so the bars are gone when it comes back.
        if (hidden && isManaging) {
            exitManage();
        }
        updateShowing();
        // Coming back to the tab reloads what it shows, quietly.
        if (!hidden) {
            DocPartFrag part = currentPart();
            if (part != null && part.getView() != null) part.refreshUI(false);
        }
    }

    @Override
    public void onDestroyView() {
        if (morePop != null) {
            morePop.dismiss();
            morePop = null;
        }
        super.onDestroyView();
    }

    /*=================================parts=================================*/

    @DocType
    private int currentType() {
        // The type follows the pager position, so it can be read only after setupView has set the
        // pager.
        return TYPES[pager.getCurrentItem()];
    }

    /**
     * The part at a pager position once the pager has made it, else null.
     */
    private DocPartFrag partAt(int position) {
        // FragmentPagerAdapter tags each page "android:switcher:" + pager id + ":" + position.
        Fragment fragment = getChildFragmentManager()
            .findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
        // Null until the pager has made that page, or when something else holds the tag.
        return fragment instanceof DocPartFrag ? (DocPartFrag) fragment : null;
    }

    private DocPartFrag currentPart() {
        // Null before setupView has set the pager.
        return pager == null ? null : partAt(pager.getCurrentItem());
    }

    /**
     * Only the current page of a visible tab counts as showing; DocPartFrag reloads on resume only
     * then.
     */
    private void updateShowing() {
        for (int i = 0; i < TYPES.length; i++) {
            DocPartFrag part = partAt(i);
            if (part != null) part.setShowing(i == pager.getCurrentItem() && !isHidden());
        }
    }

    private void renderTabs() {
        int current = pager.getCurrentItem();
        for (int i = 0; i < tabs.length; i++) {
            boolean selected = i == current;
            tabs[i].setSelected(selected);
            // The selected header is orange and the others gray.
            tabs[i].setTextColor(ContextCompat.getColor(requireContext(), selected ? R.color.orange_FD : R.color.gray_97));
        }
    }

    private void applyKeyword(String keyword) {
        DocPartFrag part = currentPart();
        if (part == null) return;
        // An empty keyword reaches the part as null, and the list then reloads with it.
        part.onKeywordChanged(TextUtils.isEmpty(keyword) ? null : keyword);
        part.refreshUI(true);
    }

    /*=================================more menu=================================*/

    private void showMorePop(View anchor) {
        // The menu stays shut while managing and before the current page exists.
        if (isManaging) return;
        DocPartFrag part = currentPart();
        if (part == null) return;
        View content = LayoutInflater.from(getContext()).inflate(R.layout.pop_doc_more, null);
        morePop = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        morePop.setOutsideTouchable(true);

        // The grid edit style counts as grid, so the menu marks the layout the part really uses.
        boolean grid = part.getStyle() == LIST_STYLE_GRID || part.getStyle() == LIST_STYLE_GRID_EDIT;
        TextView styleList = content.findViewById(R.id.doc_more_style_list);
        TextView styleGrid = content.findViewById(R.id.doc_more_style_grid);
        styleList.setSelected(!grid);
        styleGrid.setSelected(grid);
        styleList.setTextColor(ContextCompat.getColor(requireContext(), grid ? R.color.black_33 : R.color.orange_FD));
        styleGrid.setTextColor(ContextCompat.getColor(requireContext(), grid ? R.color.orange_FD : R.color.black_33));

        content.findViewById(R.id.doc_more_create_folder).setOnClickListener(v -> {
            morePop.dismiss();
            showCreateFolder();
        });
        content.findViewById(R.id.doc_more_manage).setOnClickListener(v -> {
            morePop.dismiss();
            enterManage();
        });
        styleList.setOnClickListener(v -> {
            morePop.dismiss();
            DocPartFrag p = currentPart();
            // Nothing changes when the part already uses this style.
            if (p != null && p.getStyle() != LIST_STYLE_LIST) p.setStyle(LIST_STYLE_LIST);
        });
        styleGrid.setOnClickListener(v -> {
            morePop.dismiss();
            DocPartFrag p = currentPart();
            if (p != null && p.getStyle() != LIST_STYLE_GRID) p.setStyle(LIST_STYLE_GRID);
        });
        // Drops below the more button, aligned to its end.
        morePop.showAsDropDown(anchor, 0, 0, Gravity.END);
    }

    private void showCreateFolder() {
        AlertInputUtil.getInstance().alertNormal(getActivity(), getString(R.string.doc_create_folder_title), "", 8,
            getString(R.string.text_confirm), getString(R.string.text_cancel));
        AlertInputUtil.getInstance().setConfirmListener(name -> {
            // The dialog hands the name over trimmed, so a name of spaces arrives empty.
            if (TextUtils.isEmpty(name)) {
                ToastUtils.show(getString(R.string.text_input_create_folder));
                return;
            }
            // The folder is made by the part on screen when the name is confirmed, which may
            // differ from the one the menu opened on.
            DocPartFrag part = currentPart();
            if (part != null) part.createFolder(name);
        });
    }

    /*=================================management=================================*/

    private void enterManage() {
        DocPartFrag part = currentPart();
        // Needs a part with a view; a second call while managing does nothing.
        if (part == null || part.getView() == null || isManaging) return;
        int style = part.getStyle();
        // Only a plain style is toggled, so a part already in an edit style stays in it.
        if (style == LIST_STYLE_LIST || style == LIST_STYLE_GRID) {
            part.invertManage();
        }
        setManaging(true);
        renderManageCount(0);
        // Posts a count of 0; the subscriber above only draws that count again.
        RxBusHelper.get().post(new Const.MAIN.RxDocManageEvent(true, 0));
    }

    private void exitManage() {
        // Calls after management has ended do nothing, so the several paths out of it cannot run
        // twice.
        if (!isManaging) return;
        DocPartFrag part = currentPart();
        // The part's style is reverted before the flag clears.
        if (part != null) leaveManageStyle(part);
        setManaging(false);
        RxBusHelper.get().post(new Const.MAIN.RxDocManageEvent(false, null));
    }

    private void leaveManageStyle(DocPartFrag part) {
        int style = part.getStyle();
        // Only edit styles are toggled, and only when the part still has a view.
        if (part.getView() != null && (style == LIST_STYLE_LIST_EDIT || style == LIST_STYLE_GRID_EDIT)) {
            part.invertManage();
        }
    }

    private void setManaging(boolean managing) {
        isManaging = managing;
        // Enabling the callback is what makes back leave management instead of reaching the
        // activity.
        manageBackCallback.setEnabled(managing);
        manageBar.setVisibility(managing ? View.VISIBLE : View.GONE);
        operationBar.setVisibility(managing ? View.VISIBLE : View.GONE);
        tabBar.setVisibility(managing ? View.GONE : View.VISIBLE);
        searchBar.setVisibility(managing ? View.GONE : View.VISIBLE);
    }

    /**
     * Rename needs exactly one item; move and delete need at least one.
     */
    private void renderManageCount(int count) {
        // Example: with 2 selected, move and delete are enabled and rename is not.
        manageTitle.setText(getString(R.string.doc_manage_selected, count));
        operationClip.setEnabled(count > 0);
        operationDelete.setEnabled(count > 0);
        operationRename.setEnabled(count == 1);
    }
}
