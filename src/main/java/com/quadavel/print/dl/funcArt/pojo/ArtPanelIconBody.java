/*
 * Provides the icon panel section of the article editor, which lets the user pick a cloud icon for
 * the focused image view. Folders given to setupIcon become tab views, and clicking a tab fetches
 * that folder's icons into a six-column grid. A search bottom sheet fetches matching icons into a
 * second grid. Picking an icon from either grid records it as recent and downloads it into a
 * per-user photo file, then checks the file and sets it as the focused image's source through the
 * step operator. Tabs are built only after setFocus has supplied an ArtImageView, and requests are
 * made only when the views belong to an ArtEditAct, whose mD holds their disposables.
 */
package com.quadavel.print.dl.funcArt.pojo;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.quadavel.print.dl.App;
import com.quadavel.print.dl.LinkedStepOperator;
import com.quadavel.print.dl.LoginManager;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.api.ApiInvoker;
import com.quadavel.print.dl.api.exce.ApiException;
import com.quadavel.print.dl.article.ArtBaseView;
import com.quadavel.print.dl.article.ArtWindowView;
import com.quadavel.print.dl.article.pojo.ArtDefault;
import com.quadavel.print.dl.article.pojo.ArtImage;
import com.quadavel.print.dl.article.pojo.CloudIconResp;
import com.quadavel.print.dl.article.view.ArtImageView;
import com.quadavel.print.dl.funcArt.ArtEditAct;
import com.quadavel.print.dl.util.TextWatcherIMPL;
import com.quadavel.universal.ImageLoader;
import com.quadavel.universal.dir.DirectoryManager;
import com.quadavel.universal.util.DensityUtil;
import com.quadavel.universal.util.L;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseRecyclerViewAdapter;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseViewHolder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;

public class ArtPanelIconBody implements ArtPanelBody, BaseRecyclerViewAdapter.OnItemClickListener<CloudIconResp.Icon> {

    ArtWindowView awv;
    View body,content;
    LinkedStepOperator operator;
    /**
     * Folders from setupIcon, one tab each. iconDataList holds the icons that iconAdapter shows
     * and is refilled on each successful tab fetch.
     */
    ArrayList<CloudIconResp.Folder> iconTabList = new ArrayList<>();
    ArrayList<CloudIconResp.Icon> iconDataList = new ArrayList<>();
    /**
     * Id of the folder whose icons are shown; -1 means no folder has been chosen yet, which makes
     * inflateBody rebuild the tabs and click the first one.
     */
    int iconTabId = -1;
    IconAdapter iconAdapter;
    /**
     * Exists only while the search sheet is open; dismissing the sheet sets this and
     * searchRecycler back to null.
     */
    IconAdapter searchAdapter;
    RecyclerView iconRecycler,searchRecycler;
    View.OnClickListener listener;
    ArtImage data;
    /**
     * Image view that picked icons are applied to; setFocus sets it, and it is null when the
     * focused view is not an ArtImageView.
     */
    ArtImageView selected;

    @Override
    public void inflateBody(ViewGroup bodyGroup, Context context,boolean force) {
        bodyGroup.setVisibility(View.VISIBLE);
        // A forced call drops the old children and builds a new body whose new adapter shares
        // iconDataList, so icons loaded earlier appear at once.
        if(force){
            bodyGroup.removeAllViews();
            body = LayoutInflater.from(context).inflate(R.layout.item_art_panel_body_icon,bodyGroup,false);
            iconRecycler = body.findViewById(R.id.art_panel_icon_recycler);
            GridLayoutManager manager = new GridLayoutManager(context,6);
            iconRecycler.setLayoutManager(manager);
            iconAdapter = new IconAdapter();
            iconAdapter.replace(iconDataList);
            iconAdapter.setOnItemClickListener(this);
            iconRecycler.setAdapter(iconAdapter);
            bodyGroup.addView(body);
        }
        // The search button and tabs are wired only when an image view with art data has focus;
        // otherwise a forced call shows the grid alone.
        if(selected!=null&&selected.getArtData()!=null){
            ArtImage artImage = (ArtImage) selected.getArtData();
            body.findViewById(R.id.art_panel_icon_tab_search).setOnClickListener(this::onBodyClick);
            ViewGroup tabGroup = body.findViewById(R.id.art_panel_icon_tab_group);
            // Tabs are rebuilt when forced, when no folder is chosen yet, or when the group is
            // empty. Each tab carries its folder id as its tag, which onTabClick reads back.
            if(force||iconTabId==-1||tabGroup.getChildCount()<=0){
                tabGroup.removeAllViews();
                for (int i=0;i<iconTabList.size();i++){
                    CloudIconResp.Folder tab = iconTabList.get(i);
                    TextView tabView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_art_panel_icon_tab,tabGroup,false);
                    tabView.setText(tab.getName());
                    tabView.setTag(tab.getId());
                    tabView.setOnClickListener(this::onTabClick);
                    tabView.setSelected(iconTabId!=-1&&iconTabId==tab.getId());
                    tabGroup.addView(tabView);
                }
            }
            // With no folder chosen yet, old icons are cleared and the first tab is clicked, which
            // runs onTabClick and starts the fetch for that folder; with no folders, nothing is
            // fetched.
            if(iconTabId==-1){
                iconDataList.clear();
                if(tabGroup.getChildCount()>0){
                    tabGroup.getChildAt(0).setSelected(true);
                    tabGroup.getChildAt(0).performClick();
                }
            }
        }
    }

    @Override
    public void inflateContent(ViewGroup contentGroup, Context context,boolean force) {

    }

    private void onBodyClick(View v){
        if(v.getId()==R.id.art_panel_icon_tab_search){
            showIconSearchPop(v.getContext());
        }
    }
    private void onTabClick(View v){
        Object tag = v.getTag();
        // Tags set in inflateBody are folder ids and anything else is ignored; clicking the tab
        // that is already chosen does nothing.
        if(!(tag instanceof Number))return;
        if(iconTabId!=-1){
            if(iconTabId==((Number) tag).intValue())return;
        }
        // The new id is stored before the request, so it stays chosen even if the fetch fails or
        // returns another code.
        iconTabId = ((Number) tag).intValue();

        for (int i=0;i<iconTabList.size();i++){
            CloudIconResp.Folder tab = iconTabList.get(i);
            // Without an ArtEditAct context there is nowhere to show loading or hold the request,
            // so the loop stops and nothing is fetched.
            if(!(v.getContext() instanceof ArtEditAct))break;
            if(tab.getId()==iconTabId){
                ((ArtEditAct)v.getContext()).showLoading();
                ((ArtEditAct)v.getContext()).mD.add(ApiInvoker.getInstance().fetchCloudIcon(iconTabId).subscribe(baseResp -> {
                    // A response is applied only when its code is 100 and its data is non-null.
                    // Every tab's selected state is then reset to match iconTabId, and the grid is
                    // refilled only if its recycler is still attached.
                    if(baseResp.getCode()==100&&baseResp.getData()!=null){
                        if(body!=null){
                            ViewGroup tabGroup = body.findViewById(R.id.art_panel_icon_tab_group);
                            for(int j=0;j<tabGroup.getChildCount();j++){
                                View view = tabGroup.getChildAt(j);
                                Object tagObj = view.getTag();
                                if(tagObj instanceof Number){
                                    view.setSelected(((Number) tagObj).intValue()==iconTabId);
                                }else{
                                    view.setSelected(false);
                                }
                            }
                        }
                        if(iconAdapter!=null&&iconRecycler!=null&&iconRecycler.isAttachedToWindow()){
                            iconDataList.clear();
                            iconDataList.addAll(baseResp.getData());
                            iconAdapter.notifyDataSetChanged();
                        }
                    }
                },e->{
                    // Loading is dismissed on error and on completion, so the indicator shown
                    // before the request is cleared either way.
                    L.wtf(e);
                    ((ArtEditAct)v.getContext()).dismissLoading();
                }, () ->((ArtEditAct)v.getContext()).dismissLoading()));
                break;
            }
        }
    }


    @Override
    public void onItemClick(View view, int position, CloudIconResp.Icon data) {

        // Needs an ArtEditAct context. The recent record is sent with the current folder id, its
        // response is ignored and any error goes to L.wtf. The download starts at the same time
        // and does not wait for the record.
        if(!(view.getContext() instanceof ArtEditAct))return;
        ((ArtEditAct)view.getContext()).mD.add(ApiInvoker.getInstance().recordIconRecent(iconTabId,data.getName(),data.getIconPath(),data.limits).subscribe(baseResp -> {

                },e->L.wtf(e)));
        ((ArtEditAct)view.getContext()).mD.add(openCloudIcon(view.getContext(),data));
    }
    private Disposable openCloudIcon(Context context, CloudIconResp.Icon icon) {
        String iconTemplate = icon.getIconPath();
        // The extension is the text after the last dot of the icon path: for example,
        // 'icons/star.png' gives 'png' and a file named after the icon plus '.png'. A path with no
        // dot makes lastIndexOf return -1, so the whole path becomes the extension.
        String iconExt = iconTemplate.substring(iconTemplate.lastIndexOf(".") + 1);
        File iconFile = DirectoryManager.getInstance().createPhotoFile(context,
                LoginManager.getInstance().getCreateFileUserId(),
                icon.getName() + "." + iconExt);
        // Downloads the icon and writes the body to iconFile. It then fails with an ApiException
        // unless the save reported success and the file exists with a length above zero.
        return ApiInvoker.getInstance().reqDownUpgrade(icon.getIconPath())
                .flatMap(responseBody ->
                        Observable.just(DirectoryManager.saveFile(responseBody, iconFile, null)))
                .flatMap(aBoolean -> {
                    if (!aBoolean) { //文件没有下载成功
                        throw new ApiException(context.getString(R.string.text_cancel), -1);
                    } else if (!iconFile.exists()) {
                        throw new ApiException(context.getString(R.string.text_cancel), -1);
                    } else if (iconFile.length() <= 0) {
                        throw new ApiException(context.getString(R.string.text_cancel), -1);
                    }
                    return Observable.just(true);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    // Focus or the operator may change during the download; if either is gone, the
                    // file stays on disk but nothing is applied.
                    if(operator==null||selected==null||selected.getArtData()==null){
                        return;
                    }
                    // The focused image gets the remote path, the local file, the icon id, a flag
                    // that is true only when limits equals 1, and the operator.
                    selected.setImageSource(icon.getIconPath(), iconFile.getAbsolutePath(), 7, icon.getId(),icon.limits==1,operator);
                }, e->L.wtf(e));

    }

    /**
     * Returns the subscription for the caller to hold. Results replace the search grid only while
     * the sheet's recycler is attached, and once the sheet is dismissed the nulled fields cause
     * late results to be dropped.
     */
    private Disposable fetchCloudIconWithSearch(String search){
        return ApiInvoker.getInstance().fetchCloudIconWithSearch(search).subscribe(baseResp -> {
            if(baseResp.getCode()==100&&baseResp.getData()!=null){
                if(searchRecycler!=null&&searchAdapter!=null&&searchRecycler.isAttachedToWindow()){
                    searchAdapter.replace(baseResp.getData());
                }
            }
        },e->L.wtf(e));
    }


    /**
     * Replaces the folder list; the tabs show it on the next inflateBody that rebuilds them.
     */
    public void setupIcon(ArrayList<CloudIconResp.Folder> list,int tabId){
        iconTabList.clear();
        iconTabList.addAll(list);
    }

    @Override
    public void setFocus(ArtBaseView<? extends ArtDefault.Obj> parent) {
        // Any view that is not an image view clears selected, so inflateBody does not wire tabs
        // and a download still in progress does not apply its icon.
        if (parent instanceof ArtImageView) {
            selected = (ArtImageView)parent;
        }else{
            selected = null;
        }
    }

    @Override
    public void setParent(ArtWindowView awv, LinkedStepOperator operator, ArtEditParam.ExtraExcel extraExcel) {
        this.awv = awv;
        this.operator = operator;
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }


    private void showIconSearchPop(Context context){
        BottomSheetDialog mDialog = new BottomSheetDialog(context, R.style.BottomSheetDialog);
        View inflate = LayoutInflater.from(context).inflate(R.layout.pop_art_icon_search, null);
        inflate.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        EditText editText = inflate.findViewById(R.id.pop_dialog_content);
        View clear = inflate.findViewById(R.id.iv_clear);
        // Clearing the text fires afterTextChanged, which hides the clear button again.
        clear.setOnClickListener(v->editText.setText(""));
        editText.addTextChangedListener(new TextWatcherIMPL(){
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                clear.setVisibility(s.length()==0? View.INVISIBLE:View.VISIBLE);
            }
        });
        editText.setOnEditorActionListener((v, actionId, event) -> {
            // Any of these five IME actions runs the search and consumes the event. The request
            // goes through the panel grid's context, so nothing is sent when that grid is detached
            // or not inside an ArtEditAct.
            if(actionId== EditorInfo.IME_ACTION_SEARCH||actionId==EditorInfo.IME_ACTION_SEND||actionId==EditorInfo.IME_ACTION_NEXT||actionId==EditorInfo.IME_ACTION_DONE||actionId==EditorInfo.IME_ACTION_GO){
                if(iconRecycler!=null&&iconRecycler.isAttachedToWindow()){
                    if(!(iconRecycler.getContext() instanceof ArtEditAct))return true;
                    ((ArtEditAct)iconRecycler.getContext()).mD.add(fetchCloudIconWithSearch(v.getText().toString()));
                }
                return true;
            }
            return false;
        });
        inflate.findViewById(R.id.pop_dialog_cancel).setOnClickListener(v -> {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        });
        searchRecycler = inflate.findViewById(R.id.pop_dialog_recycler);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context,6);
        searchRecycler.setLayoutManager(gridLayoutManager);
        searchAdapter = new IconAdapter();
        // Picking a result closes the sheet first. It then records the icon as recent with folder
        // id 0 and downloads it the same way a grid pick does.
        searchAdapter.setOnItemClickListener((v,i,data)->{
            if (mDialog != null) {
                mDialog.dismiss();
            }
            if(!(inflate.getContext() instanceof ArtEditAct))return;
            ((ArtEditAct)inflate.getContext()).mD.add(ApiInvoker.getInstance().recordIconRecent(0,data.getName(),data.getIconPath(),data.limits).subscribe(baseResp -> {

            },e->L.wtf(e)));
            ((ArtEditAct)inflate.getContext()).mD.add(openCloudIcon(inflate.getContext(),data));
        });
        searchRecycler.setAdapter(searchAdapter);

        mDialog.setContentView(inflate);
        // Nulling these on dismiss lets fetchCloudIconWithSearch drop results that arrive after
        // the sheet closes.
        mDialog.setOnDismissListener(dialog -> {
            searchRecycler = null;
            searchAdapter = null;
        });
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mDialog.show();
        // Posting runs the focus request on a later main-loop pass, after show has attached the
        // dialog's views.
        editText.post(editText::requestFocus);
    }

    private static final class IconAdapter extends BaseRecyclerViewAdapter<CloudIconResp.Icon> {



        @Override
        public int getItemLayoutRes(int viewType) {
            return R.layout.item_art_panel_icon_data;
        }

        @Override
        public void renderItemView(BaseViewHolder holder, int position, CloudIconResp.Icon data) {
            // Looks in the user's photo directory for a file named exactly after the icon and
            // loads it if present, otherwise it loads the remote icon path. iv_tag_vip is visible
            // only when limits equals 1.
            File file = DirectoryManager.getInstance().createPhotoFile(mContext, LoginManager.getInstance().getCreateFileUserId(), data.getName());
            if (file.exists()) {
                ImageLoader.getInstance().loadUrl(mContext, file.getAbsolutePath(), (ImageView) holder.getView(R.id.iv_icon));
            } else {
                ImageLoader.getInstance().loadUrl(mContext, data.iconPath, (ImageView) holder.getView(R.id.iv_icon));
            }
            holder.getView(R.id.iv_tag_vip).setVisibility(data.limits==1?View.VISIBLE:View.INVISIBLE);
        }
    }

    private static final class IconDecoration extends RecyclerView.ItemDecoration {

        int spanCount,divider;

        public IconDecoration(int spanCount){
            // The divider is the width left after spanCount items of 52 dp across the screen width
            // minus 32 dp, split over spanCount-1 gaps. For example, with 392 px usable and 52 dp
            // as 52 px, six items take 312 px and divider is 80/5 = 16 px. spanCount must be at
            // least 2, since 1 makes the divisor zero.
            int screenWidth = DensityUtil.getScreenWidth(App.getInstance())-DensityUtil.dp2px(App.getInstance(),32);
            this.spanCount = spanCount;
            int itemWidth = DensityUtil.dp2px(App.getInstance(), 52) * spanCount;
            divider = (screenWidth-itemWidth)/(this.spanCount-1);
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int itemPosition = parent.getChildAdapterPosition(view);
            int column = itemPosition % spanCount;
        }
    }
}
