/*
 * Gives every screen in the app one shared setup path: onCreate wires context references and an
 * RxJava disposable container, inflates and binds the subclass layout, sizes the status-bar
 * placeholder, builds the toolbar, applies ImmersionBar and installs a loading overlay, then hands
 * over to afterCreate. Subclasses shape this path through small hook methods (getLayoutId,
 * setupSoftInputHandler, setStatusBarStyle, canGobackToolbar and others) rather than by overriding
 * onCreate. onDestroy undoes what onCreate registered: disposables, view bindings, the idle
 * handler and the soft-input layout listener. Locale and font scale are also fixed here, through
 * attachBaseContext and getResources.
 */
package com.quadavel.print.dl.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.gyf.immersionbar.ImmersionBar;
import com.quadavel.print.dl.R;
import com.quadavel.universal.util.L;
import com.quadavel.universal.util.LanguageUtil;
import com.quadavel.universal.widget.ProgressWheel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import io.reactivex.disposables.CompositeDisposable;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Built from getClass(), so it holds the concrete subclass's fully qualified name, not
     * BaseActivity's.
     */
    protected final String TAG = getClass().getName() ;
    /**
     * mC and mAct are both this activity; they are assigned at the start of onCreate and are null
     * before it.
     */
    protected Context mC ;
    protected FragmentActivity mAct ;
    public static final int TITLE_BAR_WHITE = 0 ;
    public static final int TITLE_BAR_TRANSPARENT = 2 ;

    public static final int TITLE_MENU_WHITE = 16 ;
    public static final int TITLE_MENU_BLUE = 17 ;
    public static final int TITLE_MENU_BLACK = 18 ;
    protected boolean softInputShowing = false ;

    /**
     * Source-only retention, so the annotation lets lint check that an int is one of the listed
     * constants but leaves nothing at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {TITLE_BAR_WHITE, TITLE_BAR_TRANSPARENT})
    public @interface TitleStyle {
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {TITLE_MENU_WHITE, TITLE_MENU_BLUE, TITLE_MENU_BLACK})
    public @interface TitleMenuStyle {
    }

    /**
     * Read once in onCreate to pick the toolbar setup, so a subclass must set it in a field
     * initializer or constructor; changing it after super.onCreate has no effect.
     */
    protected int titleStyle = TITLE_BAR_WHITE ;
    protected int menuStyle = TITLE_MENU_BLACK ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mC = this ;
        mAct = this ;
        // Created before the early finish() return below, so onDestroy always finds a container to
        // dispose.
        mD = new CompositeDisposable() ;

        // A launcher intent that lands on an activity that is not the root of its task means the
        // app already has a task; finishing here brings that task forward instead of stacking a
        // second copy of the entry screen.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        setContentView(getLayoutId());
        // Binding must follow setContentView, because the bound views only exist once the layout
        // is inflated.
        mUnbinder = ButterKnife.bind(this);

        setDeviceStatusRegister();

        // Registered before any layout pass, so setupRenderFinishListener runs the first time the
        // main queue goes idle, normally after the first frame has been laid out.
        setupIdleHandler();
        if (setupSoftInputHandler()){
            registerSoftInputListener();
        }

        // Sets the manifest label as the title; labelRes 0 means no label resource, and the title
        // is then left unchanged.
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), 0);
            if ( info.labelRes != 0){
                setTitle(getString(info.labelRes));
            }

        } catch (Exception e) {
            L.wtf(e);
        }

        // Gives the placeholder the status bar's height, so content starts below the transparent
        // status bar; parents other than RelativeLayout or LinearLayout keep their XML height
        // here.
        mViewPlaceholder = findViewById(R.id.view_status_placeholder);
        if (mViewPlaceholder != null) {
            if (mViewPlaceholder.getParent() instanceof RelativeLayout) {
                mViewPlaceholder.setLayoutParams(new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ImmersionBar.getStatusBarHeight(mAct)));
            } else if (mViewPlaceholder.getParent() instanceof LinearLayout) {
                mViewPlaceholder.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ImmersionBar.getStatusBarHeight(mAct)));
            }
        }

        if (titleStyle == TITLE_BAR_TRANSPARENT){
            setUpTransparentToolbar();
        } else {
            setUpWhiteToolbar();
        }
        // Returning false from setStatusBarStyle skips ImmersionBar entirely and leaves the
        // window's default status bar.
        if (setStatusBarStyle()) {
                    initStatusBar();

        }

        // A layout may ship its own base_loading_group; otherwise the shared base_progress layout
        // is inflated and added to the content root.
        if (loadingView == null) {
            View loadingGroup = findViewById(com.quadavel.universal.R.id.base_loading_group);
            boolean ownGroup = loadingGroup != null;
            if (!ownGroup) {
                loadingGroup = getLayoutInflater().inflate(com.quadavel.universal.R.layout.base_progress, null, false);
            }
            // consume clicks so touches do not reach the views below the loading overlay
            loadingGroup.setOnClickListener(view -> {});
            // Both the layout's own group and base_progress must contain base_loading and
            // base_loading_hint, or showLoading and dismissLoading fail later.
            loadingView = loadingGroup.findViewById(com.quadavel.universal.R.id.base_loading);
            loadingHint = loadingGroup.findViewById(com.quadavel.universal.R.id.base_loading_hint);
            // Only the inflated group is hidden and attached here; a group from the layout keeps
            // the visibility set in its XML.
            if (!ownGroup) {
                loadingGroup.setVisibility(View.GONE);
                ((ViewGroup) findViewById(android.R.id.content)).addView(loadingGroup);
            }
        }
        // Runs last, so subclasses see bound views, a configured toolbar and a ready loading
        // overlay.
        afterCreate(savedInstanceState);

    }
    /**
     * Called from onCreate only when setStatusBarStyle returns true; keyboard handling follows the
     * isKeyboardEnable hook.
     */
    protected void initStatusBar() {
        ImmersionBar.with(this)
                .transparentStatusBar()  //透明状态栏，不写默认透明色
                .keyboardEnable(isKeyboardEnable())  //解决软键盘与底部输入框冲突问题，默认为false
                .navigationBarColor(com.quadavel.universal.R.color.white)   //导航栏颜色，不写默认黑色
                .navigationBarDarkIcon(true) //导航栏图标是深色，不写默认为亮色
                .statusBarDarkFont(true)   //状态栏字体是深色，不写默认为亮色
                .init();  //必须调用方可应用以上所配置的参数
    }

    /**
     * Hook called once from onCreate; its return value is ignored.
     */
    protected boolean setDeviceStatusRegister() {
        return false ;
    }

    @LayoutRes
    protected abstract int getLayoutId() ;

    protected abstract void afterCreate(Bundle savedInstanceState) ;

    public CompositeDisposable mD ;
    private Unbinder mUnbinder ;


    protected boolean isKeyboardEnable() {
        return false;
    }

    protected MessageQueue.IdleHandler renderCompletedListener ;
    /**
     * Removing before adding keeps the handler registered at most once if this is called again.
     */
    private void setupIdleHandler() {
        if(renderCompletedListener == null) {
            renderCompletedListener = () -> setupRenderFinishListener();
        }else {
            Looper.myQueue().removeIdleHandler(renderCompletedListener);
        }
        Looper.myQueue().addIdleHandler(renderCompletedListener);

    }

    /**
     * Returning false tells the MessageQueue to drop the idle handler after this call; returning
     * true would run it on every idle.
     */
    protected boolean setupRenderFinishListener() {
        L.d(getClass().getSimpleName() + "::setupRenderFinishListener");
        return false;
    }

    protected boolean setupSoftInputHandler() {
        return false;
    }

    protected boolean setStatusBarStyle() {
        return true;
    }

    protected void onViewClick(View view) {
    }

    protected ViewTreeObserver.OnGlobalLayoutListener softInputListener;
    /**
     * The listener is created once and re-added after removal, so the decor view never holds it
     * twice.
     */
    private void registerSoftInputListener() {
        if(softInputListener == null) {
            softInputListener = () -> {
                Rect r = new Rect();
                View decorView = getWindow().getDecorView();
                decorView.getWindowVisibleDisplayFrame(r);
                // The ratio is the visible window height over the full decor height, e.g. 1500
                // visible of 2000 gives 0.75, below 0.8, so the keyboard counts as shown.
                float visibleRatio = (float) (r.bottom - r.top)/ (float) decorView.getHeight();
                boolean keyboardShown = visibleRatio < 0.8;

                // Fires onSoftInputChanged only on a change of state, not on every layout pass,
                // with softInputShowing remembering the last state.
                if (!softInputShowing && keyboardShown) {
                    softInputShowing = true;
                    onSoftInputChanged(true);
                } else if (softInputShowing && !keyboardShown) {
                    softInputShowing = false;
                    onSoftInputChanged(false);
                }
            };
        } else {
            getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(softInputListener);
        }
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(softInputListener);
    }

    protected void onSoftInputChanged(boolean soft) {
    }

    /**
     * Focus is requested first because showSoftInput acts on the view that currently has focus.
     */
    public void openSoftInput(EditText edittext){
        if(edittext == null){
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        edittext.requestFocus();
        imm.showSoftInput(edittext,InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * With no focused view there is no window token to pass, so nothing is hidden.
     */
    protected void closeSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View currentFocus = getCurrentFocus();
        if (currentFocus == null) {
            return;
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected long itemClickInterval;
    protected long ITEM_CLICK_INTERVAL_LIMIT = 500L;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Releases what onCreate set up: disposables, view bindings, the loading overlay, the idle
     * handler and the soft-input listener.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        L.d(getClass().getSimpleName() + "---onDestroy");
        if (mD != null && !mD.isDisposed()) {
            mD.dispose();
        }

        if (mUnbinder != null) {
            mUnbinder.unbind();
        }
        // The spinner's parent is the loading group, so hiding it hides the whole overlay.
        if (loadingView != null) {
            loadingView.stopSpinning();
            ((View)loadingView.getParent()).setVisibility(View.GONE);
        }

        if(renderCompletedListener != null){
            Looper.myQueue().removeIdleHandler(renderCompletedListener);
            renderCompletedListener = null;
        }
        if(softInputListener != null){
            getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(softInputListener);
        }
    }


    //toolbar相关
    private View mViewPlaceholder;
    private TextView mTextTitle;


    /**
     * Expects base_toolbar, tv_title and iv_back in the same layout; without base_toolbar nothing
     * is configured and the title TextView is never updated.
     */
    protected void setUpWhiteToolbar() {

        Toolbar toolbar = findViewById(R.id.base_toolbar);
        mTextTitle = findViewById(R.id.tv_title);
        ImageView close = findViewById(R.id.iv_back);

        if (toolbar == null) {
            return;
        }

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        close.setOnClickListener(view -> finishUI());
        // getTitle() already holds the manifest label set in onCreate, which onTitleChanged could
        // not push, because mTextTitle was still null then.
        mTextTitle.setText(getTitle());
        toolbar.setBackgroundColor(ContextCompat.getColor(this, com.quadavel.universal.R.color.white));
        mViewPlaceholder.setBackgroundColor(ContextCompat.getColor(this, com.quadavel.universal.R.color.white));
        close.setImageResource(getBackIcon());
        mTextTitle.setTextColor(ContextCompat.getColor(this, com.quadavel.universal.R.color.black_33));

        // Looks the placeholder up again and also handles a FrameLayout parent, which the sizing
        // in onCreate leaves out.
        mViewPlaceholder = findViewById(R.id.view_status_placeholder);
        if (mViewPlaceholder != null) {
            if (mViewPlaceholder.getParent() instanceof RelativeLayout) {
                mViewPlaceholder.setLayoutParams(new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,ImmersionBar.getStatusBarHeight(mAct)));

            } else if (mViewPlaceholder.getParent() instanceof LinearLayout) {
                mViewPlaceholder.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ImmersionBar.getStatusBarHeight(mAct)));

            } else if (mViewPlaceholder.getParent() instanceof FrameLayout) {
                mViewPlaceholder.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,ImmersionBar.getStatusBarHeight(mAct)));
            }
        }
        // INVISIBLE rather than GONE keeps the back button's space, so the title does not shift.
        close.setVisibility(canGobackToolbar() ? View.VISIBLE : View.INVISIBLE);
        // 菜单选项的颜色设置
        if(getTitleMenuStyle() == TITLE_MENU_BLUE){
            toolbar.getContext().setTheme(R.style.ToolbarMenuBlueTextTheme);
        } else {
            toolbar.getContext().setTheme(R.style.ToolbarMenuBlackTextTheme);
        }
    }
    /**
     * Unlike the white variant, this leaves the placeholder height and the back button's
     * visibility as onCreate set them.
     */
    protected void setUpTransparentToolbar() {


        Toolbar toolbar = findViewById(R.id.base_toolbar);
        mTextTitle = findViewById(R.id.tv_title);
        ImageView close = findViewById(R.id.iv_back);

        if (toolbar == null) {
            return;
        }

        setSupportActionBar(toolbar);
        // 去掉默认的标题
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // 透明处理
        toolbar.setBackgroundColor(ContextCompat.getColor(this, com.quadavel.universal.R.color.transparent));

        mViewPlaceholder.setBackgroundColor(ContextCompat.getColor(this, com.quadavel.universal.R.color.transparent));

        close.setOnClickListener(view -> finishUI());
        mTextTitle.setText(getTitle());
        close.setImageResource(getBackIcon());
        mTextTitle.setTextColor(ContextCompat.getColor(this, com.quadavel.universal.R.color.white));

        // 菜单选项的颜色设置
        if(getTitleMenuStyle() == TITLE_MENU_BLUE){
            toolbar.getContext().setTheme(R.style.ToolbarMenuBlueTextTheme);
        } else {
            toolbar.getContext().setTheme(R.style.ToolbarMenuBlackTextTheme);
        }

    }

    /**
     * Hides the status-bar placeholder so a subclass's content can reach under the status bar.
     */
    protected void setStatusHeightGone() {
        if (mViewPlaceholder != null) {
            mViewPlaceholder.setVisibility(View.GONE);
        }
    }


    protected int getTitleBarStyle() {
        return TITLE_BAR_WHITE;
    }

    @TitleMenuStyle
    protected int getTitleMenuStyle(){
        return TITLE_MENU_BLACK;
    }
    protected boolean canGobackToolbar(){
        return true;
    }
    protected int getBackIcon() {
        if(getTitleBarStyle() == TITLE_BAR_TRANSPARENT) {
            return R.drawable.ic_back_black;
        } else {
            return R.drawable.ic_back_black;
        }
    }

    protected int getCloseIcon() {
        return R.drawable.ic_clear2;
    }

    /**
     * Keeps the custom toolbar title in step with any later setTitle call, since the action bar's
     * own title is turned off.
     */
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (mTextTitle != null) {
            mTextTitle.setText(title);
        }
    }


    // 子类可以重写
    protected void finishUI() {
        super.onBackPressed();
    }

    private ProgressWheel loadingView;
    private TextView loadingHint;

    public void showLoading(){
        showLoading(null);
    }
    /**
     * The spinner starts only when the overlay was hidden, so repeated calls just update the hint;
     * a null hint clears the text.
     */
    public void showLoading(String hintStr){
        if(((View)loadingView.getParent()).getVisibility() != View.VISIBLE){
            ((View)loadingView.getParent()).setVisibility(View.VISIBLE);
            loadingView.spin();
        }
        loadingHint.setText(hintStr);
    }

    /**
     * Needs the overlay built in onCreate; calling it on an already hidden overlay simply hides it
     * again.
     */
    public void dismissLoading(){
        loadingView.stopSpinning();
        ((View)loadingView.getParent()).setVisibility(View.GONE);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context before anything else uses it, so every resource lookup in the
        // activity uses the locale from LanguageUtil.
        super.attachBaseContext(LanguageUtil.setLocale(newBase));
    }

    /**
     * Sets the alpha of the whole window, e.g. 0.5 makes the activity half transparent.
     */
    public static void setWindowAlpha(Activity activity,float alpha) {
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.alpha = alpha;
        activity.getWindow().setAttributes(attributes);
    }

    /**
     * The alpha only picks the colour: any value above 0 gives translucent_p30, and 0 or below
     * gives transparent.
     */
    public static void setWindowBackground(Activity activity,float alpha) {
        int transparentColor = ContextCompat.getColor(activity,com.quadavel.universal.R.color.transparent);
        int windowBG = transparentColor;
        if(alpha > 0) {
            windowBG = ContextCompat.getColor(activity,com.quadavel.universal.R.color.translucent_p30);
        }
        activity.getWindow().getDecorView().setBackground(new ColorDrawable(windowBG));
    }

    public CompositeDisposable getDisposable() {
        return mD;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Forces fontScale to 1, e.g. a system text size of 1.3 is served resources built from a
     * configuration with 1.0, so sp sizes do not grow.
     */
    @Override public Resources getResources() {
        Resources res = super.getResources();
        Configuration config=res.getConfiguration();
        if (config.fontScale!=1){//非默认值
            config.fontScale=1;
            Context newContext=createConfigurationContext(config);
            return newContext.getResources();
        }else {
            return res;
        }
    }
}
