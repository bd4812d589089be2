/*
 * Runs an editing panel made of a two-page button pager, a row of tabs, and two containers into
 * which per-type property and content bodies are inflated. When an element in awv is selected, its
 * data type decides which tabs are shown and which ArtPanelBody is focused and inflated. Whether
 * an open body is kept or rebuilt depends on whether the selection changed. As an operator step
 * listener it replays undo and redo on awv by recreating views from deep copies, removing views,
 * or applying stored before and after snapshots matched by linkedTransationId. It also holds icon
 * and font folder lists for the icon body and a bottom-sheet font picker, and offers static hint
 * dialogs.
 */
package com.quadavel.print.dl.funcArt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.zxing.BarcodeFormat;
import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator;
import com.quadavel.print.dl.AlertUtil;
import com.quadavel.print.dl.LinkedStepOperator;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.article.ArtBaseView;
import com.quadavel.print.dl.article.ArtWindowView;
import com.quadavel.print.dl.article.pojo.ArtBarCode;
import com.quadavel.print.dl.article.pojo.ArtDefault;
import com.quadavel.print.dl.article.pojo.ArtImage;
import com.quadavel.print.dl.article.pojo.ArtLine;
import com.quadavel.print.dl.article.pojo.ArtQrCode;
import com.quadavel.print.dl.article.pojo.ArtSelectEvent;
import com.quadavel.print.dl.article.pojo.ArtShape;
import com.quadavel.print.dl.article.pojo.ArtText;
import com.quadavel.print.dl.article.pojo.CloudFontResp;
import com.quadavel.print.dl.article.pojo.CloudIconResp;
import com.quadavel.print.dl.article.view.ArtBarCodeView;
import com.quadavel.print.dl.article.view.ArtImageView;
import com.quadavel.print.dl.article.view.ArtLineView;
import com.quadavel.print.dl.article.view.ArtQrCodeView;
import com.quadavel.print.dl.article.view.ArtShapeView;
import com.quadavel.print.dl.article.view.ArtTextView;
import com.quadavel.print.dl.funcArt.pojo.ArtEditParam;
import com.quadavel.print.dl.funcArt.pojo.ArtPanelBarBody;
import com.quadavel.print.dl.funcArt.pojo.ArtPanelBody;
import com.quadavel.print.dl.funcArt.pojo.ArtPanelFormBody;
import com.quadavel.print.dl.funcArt.pojo.ArtPanelIconBody;
import com.quadavel.print.dl.funcArt.pojo.ArtPanelImageBody;
import com.quadavel.print.dl.funcArt.pojo.ArtPanelLayoutBody;
import com.quadavel.print.dl.funcArt.pojo.ArtPanelLineBody;
import com.quadavel.print.dl.funcArt.pojo.ArtPanelQRBody;
import com.quadavel.print.dl.funcArt.pojo.ArtPanelShapeBody;
import com.quadavel.print.dl.funcArt.pojo.ArtPanelTextBody;
import com.quadavel.universal.ImageLoader;
import com.quadavel.universal.util.CollectionUtil;
import com.quadavel.universal.util.RxBusHelper;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseRecyclerViewAdapter;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseViewHolder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

/**
 * Panel controller bound with ButterKnife to the views under the root given to the constructor; it
 * also receives operator step callbacks.
 */
public class ArtEditPanel implements LinkedStepOperator.OperatorChangedListener {
    /**
     * View whose children are the element views; undo and redo add, remove and update those
     * children, and it is handed to each body through setParent.
     */
    ArtWindowView awv;
    /**
     * Operator passed to the bodies through setParent; it is replaced on each call of the
     * four-argument setPanelMode.
     */
    LinkedStepOperator operator;
    ArtEditParam.ExtraExcel excel;
    /**
     * Context of the bound root; used to build element views during undo and redo, and
     * onFontTabClick acts only when it is an ArtEditAct.
     */
    Context c;

    /**
     * Dot indicator linked to panelPager in the constructor.
     */
    @BindView(R.id.art_panel_indicator)
    SpringDotsIndicator panelIndicator;
    @BindView(R.id.art_panel_pager)
    ViewPager panelPager;
    @BindView(R.id.art_panel_widget_body)
    ViewGroup panelWidgetBody;

    /**
     * Container for the property body of the chosen tab. The code treats it and panelContentBody
     * as alternatives, hiding and emptying one when the other is filled, and probes it for body
     * ids to tell which body is open.
     */
    @BindView(R.id.art_panel_tab_body)
    ViewGroup panelTabBody;
    @BindView(R.id.art_panel_tab_widget)
    View panelWidget;
    @BindView(R.id.art_panel_tab_text)
    View panelText;
    @BindView(R.id.art_panel_tab_barcode)
    View panelBarcode;
    @BindView(R.id.art_panel_tab_qrcode)
    View panelQRcode;
    @BindView(R.id.art_panel_tab_shape)
    View panelShape;
    @BindView(R.id.art_panel_tab_icon)
    View panelIcon;
    @BindView(R.id.art_panel_tab_line)
    View panelLine;
    @BindView(R.id.art_panel_tab_image)
    View panelImage;
    @BindView(R.id.art_panel_tab_form)
    View panelForm;
    @BindView(R.id.art_panel_tab_layout)
    View panelLayout;

    /**
     * Container for content editing of text, barcode and QR elements; it is emptied whenever a
     * property tab is opened.
     */
    @BindView(R.id.art_panel_tab_content_body)
    ViewGroup panelContentBody;
    @BindView(R.id.art_panel_tab_content)
    View panelContent;

    /**
     * Every tab in a fixed order, filled in the constructor; setPanelMode hides all of them before
     * showing the ones for the mode, and selectTab walks it to set the selected flag.
     */
    ArrayList<View> tabList = new ArrayList<>();

    /**
     * One body per element kind, created once in the constructor and reused; setPanelMode
     * refocuses the matching one on each selection rather than creating a new one.
     */
    ArtPanelBody bodyText;
    ArtPanelBody bodyBarcode;
    ArtPanelBody bodyQRcode;
    ArtPanelBody bodyShape;
    ArtPanelBody bodyLine;
    ArtPanelBody bodyImage;
    ArtPanelBody bodyIcon;
    ArtPanelBody bodyForm;
    ArtPanelBody bodyLayout;
    /**
     * Holds the same body objects as the fields above, as an array so release can clear each one.
     */
    ArtPanelBody[] panelBodyArray = null;
    public static final int MODE_NORMAL = 0;
    public static final int MODE_TEXT = 2;
    public static final int MODE_BARCODE = 3;
    public static final int MODE_QRCODE = 4;
    public static final int MODE_SHAPE = 5;
    public static final int MODE_LINE = 6;
    public static final int MODE_IMAGE = 7;
    public static final int MODE_ICON = 8;
    public static final int MODE_FORM = 9;
    public static final int MODE_LAYOUT = 10; //图层
    /**
     * Restricts the int passed to the private setPanelMode to these values; MODE_NORMAL also
     * covers the case of no selected element.
     */
    @IntDef({MODE_NORMAL, MODE_TEXT, MODE_BARCODE, MODE_QRCODE, MODE_SHAPE, MODE_LINE, MODE_IMAGE, MODE_ICON, MODE_FORM, MODE_LAYOUT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode { }
    /**
     * Last mode applied by the private setPanelMode.
     */
    int mode;
    /**
     * Element last passed to setPanelMode; compared with the next selection to decide whether open
     * bodies are rebuilt, and updated only after that comparison.
     */
    ArtBaseView selected = null;
    /**
     * True only once the constructor has bound the views; stays false when the root is null or not
     * attached.
     */
    boolean init;

    public void setOnArtDoubleClickListener(View.OnClickListener onArtDoubleClickListener) {
        this.onArtDoubleClickListener = onArtDoubleClickListener;
    }

    /**
     * Double-click listener set on text, barcode and QR views that undo and redo recreate;
     * recreated shape, line and image views get none.
     */
    View.OnClickListener onArtDoubleClickListener;

    /**
     * Unbinder returned by ButterKnife.bind; release calls unbind on it.
     */
    Unbinder bind;
    /**
     * Binds views, fills tabList, sets up the button pager, creates the bodies and wires the
     * widget and layout tabs. If root is null or not attached it returns before anything is bound,
     * leaving init false.
     */
    public ArtEditPanel(ArtWindowView awv, LinkedStepOperator operator, ArtEditParam.ExtraExcel excel, View root, View.OnClickListener panelClick) {
        if (root == null || !root.isAttachedToWindow()) return;
        init = true;
        bind = ButterKnife.bind(this, root);
        c = root.getContext();

        this.awv = awv;
        this.operator = operator;
        this.excel = excel;
        tabList.add(panelWidget);
        tabList.add(panelContent);
        tabList.add(panelText);
        tabList.add(panelBarcode);
        tabList.add(panelQRcode);
        tabList.add(panelShape);
        tabList.add(panelLine);
        tabList.add(panelImage);
        tabList.add(panelIcon);
        tabList.add(panelForm);
        tabList.add(panelLayout);

        // The same panelClick handles every button on both pager pages, so it has to tell them
        // apart by view id.
        panelPager.setAdapter(new PanelWidgetAdapter(panelClick));
        panelIndicator.setViewPager(panelPager);

        // Each assignment both sets the typed field and fills an array slot, so the fields and
        // panelBodyArray refer to the same objects.
        panelBodyArray = new ArtPanelBody[]{
                bodyText = new ArtPanelTextBody(), bodyBarcode = new ArtPanelBarBody(), bodyQRcode = new ArtPanelQRBody(), bodyShape = new ArtPanelShapeBody(),
                bodyLine = new ArtPanelLineBody(), bodyImage = new ArtPanelImageBody(), bodyIcon = new ArtPanelIconBody(), bodyForm = new ArtPanelFormBody(), bodyLayout = new ArtPanelLayoutBody()
        };

        panelTabBody.setOnClickListener(v-> {}); //防穿透

        panelContentBody.setOnClickListener(v-> {}); //防穿透
        // The widget tab returns to the button pager: selectTab(null) selects it, both body
        // containers are hidden, and panelClick, if given, is told about the click.
        panelWidget.setOnClickListener(v->{
            selectTab(null);
            root.findViewById(R.id.art_panel_tab_content_body).setVisibility(View.GONE);
            root.findViewById(R.id.art_panel_tab_body).setVisibility(View.GONE);
            if (panelClick != null) panelClick.onClick(v);
        });

        // The layout tab can be opened in any mode, and a second click while it is selected does
        // nothing. It empties the content container and inflates the layout body only when that
        // body's root id is not already found in panelTabBody, so repeated opens keep the existing
        // view.
        panelLayout.setOnClickListener(v->{
            boolean isSelect = panelLayout.isSelected();
            if (isSelect) return;
            selectTab(panelLayout);

            panelContentBody.setVisibility(View.GONE);
            panelContentBody.removeAllViews();

            if (panelTabBody.findViewById(R.id.art_panel_body_layout) == null) {
                panelTabBody.removeAllViews();
                panelTabBody.setVisibility(View.VISIBLE);
                panelTabBody.setOnClickListener(v1-> {}); //防穿透

                this.bodyLayout.inflateBody(panelTabBody, this.panelWidget.getContext(), true);
            }

        });
    }

    /**
     * Ignores the call entirely when panelClick is null. Otherwise it updates the operator, points
     * the layout body at the new selection, then picks the mode through the three-argument
     * overload.
     */
    public void setPanelMode(LinkedStepOperator operator, ArtEditParam.ExtraExcel excel, ArtBaseView<? extends ArtDefault.Obj> selected, View.OnClickListener panelClick) {
        if (panelClick == null) return;

        this.operator = operator;
        // The layout body is updated here even when the selection is unchanged, because it can
        // stay open across selections.
        this.bodyLayout.setParent(this.awv, operator, excel);
        this.bodyLayout.setFocus(selected);

        setPanelMode(selected, excel, panelClick);
    }

    /**
     * Chooses the panel mode from the selected element's data type. No element, or one without
     * data, gives MODE_NORMAL. When the same element is selected again while the layout body is
     * open, nothing is switched. Otherwise the matching body is focused and given awv, operator
     * and excel, and the private overload is called with isChanged true when the element differs
     * from the previous one.
     */
    public void setPanelMode(ArtBaseView<? extends ArtDefault.Obj> selected, ArtEditParam.ExtraExcel excel, View.OnClickListener panelClick) {
        if (selected == null || selected.getArtData() == null) {
            setPanelMode(MODE_NORMAL, false, panelClick);
        }
        else if (this.selected != null && this.selected.equals(selected) &&
                panelTabBody.findViewById(R.id.art_panel_body_layout) != null) {
            //图层面板已展开且选中元素未变，不切换面板
        }
        else {
            // Example: selecting text element A and then A again gives isChanged false, so an open
            // text body is kept; selecting B afterwards gives true and the text bodies are
            // rebuilt.
            if (selected.getArtData() instanceof ArtText) {
                bodyText.setFocus(selected);
                bodyText.setParent(this.awv, operator, excel);
                setPanelMode(MODE_TEXT, selected == null || !selected.equals(this.selected), panelClick);
            } else if (selected.getArtData() instanceof ArtBarCode) {
                bodyBarcode.setFocus(selected);
                bodyBarcode.setParent(this.awv, operator, excel);
                setPanelMode(MODE_BARCODE, selected == null || !selected.equals(this.selected), panelClick);
            } else if (selected.getArtData() instanceof ArtQrCode) {
                bodyQRcode.setFocus(selected);
                bodyQRcode.setParent(this.awv, operator, excel);
                setPanelMode(MODE_QRCODE, selected == null || !selected.equals(this.selected), panelClick);
            } else if (selected.getArtData() instanceof ArtShape) {
                bodyShape.setFocus(selected);
                bodyShape.setParent(this.awv, operator, excel);
                setPanelMode(MODE_SHAPE, selected == null || !selected.equals(this.selected), panelClick);
            } else if (selected.getArtData() instanceof ArtLine) {
                bodyLine.setFocus(selected);
                bodyLine.setParent(this.awv, operator, excel);
                setPanelMode(MODE_LINE, selected == null || !selected.equals(this.selected), panelClick);
            } else if (selected.getArtData() instanceof ArtImage) {
                // ArtImage data is split by its type field: 8 goes to the image body and 7 to the
                // icon body. Any other value changes no mode but still updates the stored
                // selection below.
                if (selected.getArtData().type == 8) {
                    bodyImage.setFocus(selected);
                    bodyImage.setParent(this.awv, operator, excel);
                    setPanelMode(MODE_IMAGE, selected == null || !selected.equals(this.selected), panelClick);
                } else if (selected.getArtData().type == 7) {
                    // The icon body also receives the icon folders and the selected folder id set
                    // through setIconFolderList.
                    bodyIcon.setFocus(selected);
                    bodyIcon.setParent(this.awv, operator, excel);
                    ((ArtPanelIconBody) bodyIcon).setupIcon(iconFolder, selectedIconFolderId);
                    setPanelMode(MODE_ICON, selected == null || !selected.equals(this.selected), panelClick);
                }
            }
        }
        // Stored after the dispatch so the comparisons above see the previous selection.
        this.selected = selected;
    }

    /**
     * Applies a mode: hides every tab, shows the widget and layout tabs plus those for the mode,
     * rebinds that mode's tab listeners and then opens a body. The listeners capture isChanged, so
     * until the next call a click on the already selected tab rebuilds its body only if the
     * element had changed when they were bound; a click on an unselected tab always asks for a
     * rebuild.
     */
    private void setPanelMode(@Mode int mode, boolean isChanged, View.OnClickListener panelClick) {
        this.mode = mode;
        for (int i = 0; i < tabList.size(); i++) {
            View tab = tabList.get(i);
            tab.setVisibility(View.GONE);
        }

        panelWidget.setVisibility(View.VISIBLE);
        panelLayout.setVisibility(View.VISIBLE);

        switch (mode) {
            // Text has two tabs: content, which fills panelContentBody, and text properties, which
            // fill panelTabBody. Each listener empties the other container first.
            case MODE_TEXT: {
                panelContent.setVisibility(View.VISIBLE);
                panelText.setVisibility(View.VISIBLE);

                bodyText.setOnClickListener(panelClick);

                panelContent.setOnClickListener(v->{
                    boolean isSelect = panelContent.isSelected();
                    if (!isSelect) selectTab(panelContent);

                    panelTabBody.setVisibility(View.GONE);
                    panelTabBody.removeAllViews();

                    this.bodyText.inflateContent(panelContentBody, this.panelWidget.getContext(), isChanged || !isSelect);
                });

                panelText.setOnClickListener(v->{
                    boolean isSelect = panelText.isSelected();
                    if (!isSelect) selectTab(panelText);

                    panelContentBody.setVisibility(View.GONE);
                    panelContentBody.removeAllViews();

                    this.bodyText.inflateBody(panelTabBody, this.panelWidget.getContext(), isChanged || !isSelect);
                });

                // The open text property body is kept only when the element did not change.
                if (!isChanged && panelTabBody.findViewById(R.id.art_panel_body_text) != null)
                {
                    // Reselecting sets the flag on the tabs just made visible, and the body is
                    // inflated again into the same container with the refresh flag false.
                    selectTab(panelText);

                    this.bodyText.inflateBody(panelTabBody, this.panelWidget.getContext(), false);
                }
                else if (!isChanged && panelContentBody.findViewById(R.id.art_panel_content_text) != null)
                {
                    // This break leaves the switch at the same point as the break after the if
                    // chain.
                    selectTab(panelContent);

                    this.bodyText.inflateContent(panelContentBody, this.panelWidget.getContext(), false);
                    break;
                }
                else
                {
                    // For a new element, or when neither text view is open, content is the
                    // default. performClick runs the content listener, which inflates with refresh
                    // true unless the content tab was still marked selected and the element is
                    // unchanged; selectTab then marks the tab.
                    panelTabBody.setVisibility(View.GONE);
                    panelContentBody.setVisibility(View.VISIBLE);

                    panelContent.performClick();
                    selectTab(panelContent);
                }

                break;
            }
            // Barcode follows the same two-tab pattern as text, checking its own body and content
            // ids.
            case MODE_BARCODE:
                panelContent.setVisibility(View.VISIBLE);
                panelBarcode.setVisibility(View.VISIBLE);
                bodyBarcode.setOnClickListener(panelClick);

                panelContent.setOnClickListener(v->{
                    boolean isSelect = panelContent.isSelected();
                    if (!isSelect) selectTab(panelContent);

                    panelTabBody.setVisibility(View.GONE);
                    panelTabBody.removeAllViews();

                    this.bodyBarcode.inflateContent(panelContentBody, this.panelWidget.getContext(), isChanged || !isSelect);
                });

                panelBarcode.setOnClickListener(v->{
                    boolean isSelect = panelBarcode.isSelected();
                    if (!isSelect) selectTab(panelBarcode);

                    panelContentBody.setVisibility(View.GONE);
                    panelContentBody.removeAllViews();

                    this.bodyBarcode.inflateBody(panelTabBody, this.panelWidget.getContext(), isChanged || !isSelect);
                });

                // As in the text case, the open property body is kept only when the element did
                // not change.
                if (!isChanged && panelTabBody.findViewById(R.id.art_panel_body_bar) != null)
                {
                    selectTab(panelBarcode);

                    this.bodyBarcode.inflateBody(panelTabBody, this.panelWidget.getContext(), false);
                }
                else if (!isChanged && panelContentBody.findViewById(R.id.art_panel_content_bar) != null)
                {
                    selectTab(panelContent);

                    this.bodyBarcode.inflateContent(panelContentBody, this.panelWidget.getContext(), false);
                    break;
                }
                else
                {
                    panelTabBody.setVisibility(View.GONE);
                    panelContentBody.setVisibility(View.VISIBLE);

                    panelContent.performClick();
                    selectTab(panelContent);
                }

                break;
            // QR codes use the same two-tab pattern, checking the QR body and content ids.
            case MODE_QRCODE:
                panelContent.setVisibility(View.VISIBLE);
                panelQRcode.setVisibility(View.VISIBLE);
                bodyQRcode.setOnClickListener(panelClick);

                panelContent.setOnClickListener(v->{
                    boolean isSelect = panelContent.isSelected();
                    if (!isSelect) selectTab(panelContent);

                    panelTabBody.setVisibility(View.GONE);
                    panelTabBody.removeAllViews();

                    this.bodyQRcode.inflateContent(panelContentBody, this.panelWidget.getContext(), isChanged || !isSelect);
                });

                panelQRcode.setOnClickListener(v->{
                    boolean isSelect = panelQRcode.isSelected();
                    if (!isSelect) selectTab(panelQRcode);

                    panelContentBody.setVisibility(View.GONE);
                    panelContentBody.removeAllViews();

                    this.bodyQRcode.inflateBody(panelTabBody, this.panelWidget.getContext(), isChanged || !isSelect);
                });

                if (!isChanged && panelTabBody.findViewById(R.id.art_panel_body_qr) != null)
                {
                    selectTab(panelQRcode);

                    this.bodyQRcode.inflateBody(panelTabBody, this.panelWidget.getContext(), false);
                }
                else if (!isChanged && panelContentBody.findViewById(R.id.art_panel_content_qr) != null)
                {
                    selectTab(panelContent);

                    this.bodyQRcode.inflateContent(panelContentBody, this.panelWidget.getContext(), false);
                    break;
                }
                else
                {
                    panelTabBody.setVisibility(View.GONE);
                    panelContentBody.setVisibility(View.VISIBLE);
                    panelContent.performClick();
                    selectTab(panelContent);
                }

                break;

            // Shapes, lines, images and icons have a single property tab, so only panelTabBody is
            // used and the content container is hidden.
            case MODE_SHAPE:
                panelShape.setVisibility(View.VISIBLE);
                bodyShape.setOnClickListener(panelClick);

                panelShape.setOnClickListener(v->{
                    boolean isSelect = panelShape.isSelected();
                    if (!isSelect) selectTab(panelShape);

                    panelContentBody.setVisibility(View.GONE);
                    panelContentBody.removeAllViews();

                    this.bodyShape.inflateBody(panelTabBody, this.panelWidget.getContext(), isChanged || !isSelect);
                });

                if (!isChanged && panelTabBody.findViewById(R.id.art_panel_body_shape) != null) {
                    selectTab(panelShape);

                    this.bodyShape.inflateBody(panelTabBody, this.panelWidget.getContext(), false);
                }
                else
                {
                    // Here panelTabBody is made visible before the click, unlike the text case,
                    // because the property body is the default view.
                    panelTabBody.setVisibility(View.VISIBLE);
                    panelContentBody.setVisibility(View.GONE);
                    panelShape.performClick();
                    selectTab(panelShape);
                }

                break;

            case MODE_LINE:
                panelLine.setVisibility(View.VISIBLE);
                bodyLine.setOnClickListener(panelClick);

                panelLine.setOnClickListener(v->{
                    boolean isSelect = panelLine.isSelected();
                    if (!isSelect) selectTab(panelLine);

                    panelContentBody.setVisibility(View.GONE);
                    panelContentBody.removeAllViews();

                    this.bodyLine.inflateBody(panelTabBody, this.panelWidget.getContext(), isChanged || !isSelect);
                });

                if (!isChanged && panelTabBody.findViewById(R.id.art_panel_body_line) != null) {
                    selectTab(panelLine);

                    this.bodyLine.inflateBody(panelTabBody, this.panelWidget.getContext(), false);
                }
                else
                {
                    panelTabBody.setVisibility(View.VISIBLE);
                    panelContentBody.setVisibility(View.GONE);

                    panelLine.performClick();
                    selectTab(panelLine);
                }

                break;

            case MODE_IMAGE:
                panelImage.setVisibility(View.VISIBLE);
                bodyImage.setOnClickListener(panelClick);

                panelImage.setOnClickListener(v->{
                    boolean isSelect = panelImage.isSelected();
                    if (!isSelect) selectTab(panelImage);

                    panelContentBody.setVisibility(View.GONE);
                    panelContentBody.removeAllViews();

                    this.bodyImage.inflateBody(panelTabBody, this.panelWidget.getContext(), isChanged || !isSelect);
                });

                if (!isChanged && panelTabBody.findViewById(R.id.art_panel_body_image) != null) {
                    selectTab(panelImage);

                    this.bodyImage.inflateBody(panelTabBody, this.panelWidget.getContext(), false);
                }
                else
                {
                    panelTabBody.setVisibility(View.VISIBLE);
                    panelContentBody.setVisibility(View.GONE);

                    panelImage.performClick();
                    selectTab(panelImage);
                }
                break;
            case MODE_ICON:
                panelIcon.setVisibility(View.VISIBLE);
                bodyIcon.setOnClickListener(panelClick);

                panelIcon.setOnClickListener(v->{
                    boolean isSelect = panelIcon.isSelected();
                    if (!isSelect) selectTab(panelIcon);

                    panelContentBody.setVisibility(View.GONE);
                    panelContentBody.removeAllViews();

                    this.bodyIcon.inflateBody(panelTabBody, this.panelWidget.getContext(), isChanged || !isSelect);
                });

                if (!isChanged && panelTabBody.findViewById(R.id.art_panel_body_icon) != null) {
                    selectTab(panelIcon);

                    this.bodyIcon.inflateBody(panelTabBody, this.panelWidget.getContext(), false);
                }
                else
                {
                    panelTabBody.setVisibility(View.VISIBLE);
                    panelContentBody.setVisibility(View.GONE);

                    panelIcon.performClick();
                    selectTab(panelIcon);
                }

                break;
            // The form case does not check whether a form body is already open: a changed element
            // triggers the tab click, and an unchanged one re-inflates with refresh false.
            case MODE_FORM:
                panelForm.setVisibility(View.VISIBLE);
                panelContent.setVisibility(View.VISIBLE);
                bodyForm.setOnClickListener(panelClick);

                panelForm.setOnClickListener(v->{
                    boolean isSelect = panelForm.isSelected();
                    if (!isSelect) selectTab(panelForm);

                    panelContentBody.setVisibility(View.GONE);
                    panelContentBody.removeAllViews();

                    this.bodyForm.inflateBody(panelTabBody, this.panelWidget.getContext(), isChanged || !isSelect);
                });

                if (isChanged)
                {
                    panelTabBody.setVisibility(View.VISIBLE);
                    panelContentBody.setVisibility(View.GONE);

                    panelForm.performClick();
                    selectTab(panelForm);
                }
                else
                {
                    selectTab(panelForm);

                    this.bodyForm.inflateBody(panelTabBody, this.panelWidget.getContext(), false);
                }
                break;
            // The layout mode only updates the layout body's parent; tab visibility stays as set
            // above the switch.
            case MODE_LAYOUT:
                this.bodyLayout.setParent(this.awv, operator, excel);
                break;
            // MODE_NORMAL and any other value return to the button state: widget tab selected,
            // layout tab and both containers hidden, pager moved to its first page.
            default:
                selectTab(null);

                panelLayout.setVisibility(View.GONE);
                panelContentBody.setVisibility(View.GONE);
                panelTabBody.setVisibility(View.GONE);
                panelPager.setCurrentItem(0, true);
                break;
        }
    }

    /**
     * Marks tab as selected and every other visible tab as not selected; null means the widget
     * tab. Tabs that are GONE are skipped and keep their previous flag.
     */
    private void selectTab(View tab) {
        if (tab == null) {
            selectTab(this.panelWidget);
        }
        else {
            for (int i = 0; i < tabList.size(); i++) {
                View v = tabList.get(i);
                if (v.getVisibility() == View.GONE) continue;
                v.setSelected(v.equals(tab));
            }
        }
    }

    /**
     * Lets callers tell whether the constructor returned early without binding.
     */
    public boolean isInit() { return init; }

    /**
     * Unbinds the views, clears the held references, and detaches every body from its focus and
     * parent so none keep awv or the operator.
     */
    public void release() {
        if (bind != null) bind.unbind();
        c = null;
        awv = null;
        operator = null;
        excel = null;
        if (panelBodyArray != null) {
            for (int i = 0; i < panelBodyArray.length; i++) {
                panelBodyArray[i].setFocus(null);
                panelBodyArray[i].setParent(null, null, null);
            }
        }
    }

    @Override
    public void onOperatorStepChanged() { }

    /**
     * Undo handler. Multi-element operations carry snapshots for several elements and return early
     * after rebuilding or restoring views; single-element operations locate the affected view by
     * linkedTransationId and then act by operation name. In multi-select mode the selection
     * rectangle is recalculated on a posted runnable after the change.
     */
    @Override
    public void onOperatorStepBack(String operaration, ArtDefault.Obj[] data) {
        // Stays false for single-element operations so they fall through to the search and the
        // switch below.
        boolean isRequireRefresh = false;

        ArtBaseView stepView = null;
        // Undoing a multi delete recreates a view from a deep copy of each snapshot, so the
        // restored view does not share its data object with the stored step.
        if ("OP_MULTI_DELETE".equals(operaration)) {
            isRequireRefresh = true;
            for (int i = 0; i < data.length; i++) {
                ArtDefault.Obj obj = data[i];
                if (obj instanceof ArtText) {
                    ArtTextView view = new ArtTextView(c, (ArtText) obj.deepCopy());
                    view.setDoubleClickListener(onArtDoubleClickListener);
                    awv.addView(view, view.getArtData());
                }
                else if (obj instanceof ArtBarCode) {
                    ArtBarCodeView view = new ArtBarCodeView(c, (ArtBarCode) obj.deepCopy());
                    view.setDoubleClickListener(onArtDoubleClickListener);
                    awv.addView(view, view.getArtData());
                }
                else if (obj instanceof ArtQrCode) {
                    ArtQrCodeView view = new ArtQrCodeView(c, (ArtQrCode) obj.deepCopy());
                    view.setDoubleClickListener(onArtDoubleClickListener);
                    awv.addView(view, view.getArtData());
                }
                else if (obj instanceof ArtShape) {
                    ArtShapeView view = new ArtShapeView(c, (ArtShape) obj.deepCopy());
                    awv.addView(view, view.getArtData());
                }
                else if (obj instanceof ArtLine) {
                    ArtLineView view = new ArtLineView(c, (ArtLine) obj.deepCopy());
                    awv.addView(view, view.getArtData());
                }
                else if (obj instanceof ArtImage) {
                    ArtImageView view = new ArtImageView(c, (ArtImage) obj.deepCopy());
                    awv.addView(view, view.getArtData());
                }
            }
        }
        else if ("OP_MULTI_PROP".equals(operaration)) {
            isRequireRefresh = true;
            for (int i = 0; i < data.length; i++) {
                ArtDefault.Obj obj = data[i];
                for (int j = 0; j < awv.getChildCount(); j++) {
                    View v = awv.getChildAt(j);
                    if (!(v instanceof ArtBaseView)) continue;
                    ArtBaseView findView = (ArtBaseView) v;
                    ArtDefault.Obj findData = findView.getArtData();
                    if (findData == null) continue;
                    // For these operations data holds a pair per element, before then after. Undo
                    // maps each index to the even index of its pair: with data of length 4, i of 1
                    // gives 0 and i of 3 gives 2, so the before snapshot is applied.
                    int origin = (i % 2 == 0) ? i : (i - i % 2);
                    if (origin < 0 || origin >= data.length) continue;
                    // Only views whose linkedTransationId equals the entry's are updated; entries
                    // with no matching view change nothing.
                    if (findData.linkedTransationId != obj.linkedTransationId) continue;

                    findView.applyData(data[origin]);
                    stepView = findView;
                }
            }
        }
        else if ("OP_MULTI_TRANSLATE".equals(operaration)
                ||"OP_MULTI_LAYOUT_QUEUE_H".equals(operaration)
                ||"OP_MULTI_LAYOUT_QUEUE_V".equals(operaration)) {
            isRequireRefresh = true;
            for (int i = 0; i < data.length; i++) {
                ArtDefault.Obj obj = data[i];
                for (int j = 0; j < awv.getChildCount(); j++) {
                    View v = awv.getChildAt(j);
                    if (!(v instanceof ArtBaseView)) continue;
                    ArtBaseView findView = (ArtBaseView) v;
                    ArtDefault.Obj findData = findView.getArtData();
                    if (findData == null) continue;
                    int origin = (i % 2 == 0) ? i : (i - i % 2);
                    if (origin < 0 || origin >= data.length) continue;
                    if (findData.linkedTransationId != obj.linkedTransationId) continue;

                    findView.applyData(data[origin]);
                    stepView = findView;
                }
            }
        }

        if (isRequireRefresh) {
            // Posting runs the rectangle recalculation later on the view's message queue, after
            // the current changes.
            if (awv.isMultiSelectMode()) awv.post(()-> awv.calcMultiSelectRect());
            return;
        }

        // Finds the first child of awv whose linkedTransationId matches any entry, checking the
        // entries in order; the labelled break stops both loops at the first hit.
        search: for (ArtDefault.Obj obj : data) {
            for (int j = 0; j < awv.getChildCount(); j++) {
                View v = awv.getChildAt(j);
                if (v instanceof ArtBaseView) {
                    ArtBaseView findView = (ArtBaseView) v;
                    ArtDefault.Obj findData = findView.getArtData();
                    if (findData != null && findData.linkedTransationId == obj.linkedTransationId) {
                        stepView = findView;
                        break search;
                    }
                }
            }
        }
        switch (operaration) {
            // Undoing an add removes the added view; in multi-select mode an ArtSelectEvent with
            // the view's hashCode is posted before removal.
            case "OP_ADD":
                if (stepView != null) {
                    if (awv.isMultiSelectMode()) RxBusHelper.get().post(new ArtSelectEvent(stepView.hashCode()));
                    awv.removeView(stepView);
                }
                break;
            // Undoing a delete rebuilds only data[0], using the same type dispatch as the multi
            // delete above.
            case "OP_DELETE":
                if (data[0] instanceof ArtText) {
                    ArtTextView view = new ArtTextView(c, (ArtText) data[0].deepCopy());
                    view.setDoubleClickListener(onArtDoubleClickListener);
                    awv.addView(view, view.getArtData());

                }
                else if (data[0] instanceof ArtBarCode) {
                    ArtBarCodeView view = new ArtBarCodeView(c, (ArtBarCode) data[0].deepCopy());
                    view.setDoubleClickListener(onArtDoubleClickListener);
                    awv.addView(view, view.getArtData());
                }
                else if (data[0] instanceof ArtQrCode) {
                    ArtQrCodeView view = new ArtQrCodeView(c, (ArtQrCode) data[0].deepCopy());
                    view.setDoubleClickListener(onArtDoubleClickListener);
                    awv.addView(view, view.getArtData());
                }
                else if (data[0] instanceof ArtShape) {
                    ArtShapeView view = new ArtShapeView(c, (ArtShape) data[0].deepCopy());
                    awv.addView(view, view.getArtData());
                }
                else if (data[0] instanceof ArtLine) {
                    ArtLineView view = new ArtLineView(c, (ArtLine) data[0].deepCopy());
                    awv.addView(view, view.getArtData());
                }
                else if (data[0] instanceof ArtImage) {
                    ArtImageView view = new ArtImageView(c, (ArtImage) data[0].deepCopy());
                    awv.addView(view, view.getArtData());
                }

                break;
            // These steps store [before, after]; undo applies a deep copy of the before snapshot,
            // and only when exactly two entries are present.
            case "OP_PROPERTY":
            case "OP_BUSINESS_TYPE":
            case "OP_TRANSLATE":
                if (stepView != null && data.length == 2) {
                    if (data[0] != null) stepView.applyData(data[0].deepCopy());
                }
                break;
        }

        // Single-element steps end with the same posted recalculation as the multi steps.
        if (awv.isMultiSelectMode()) awv.post(()-> awv.calcMultiSelectRect());
    }

    /**
     * Redo handler, mirroring onOperatorStepBack but moving to the after state: removing views for
     * deletes, applying odd-index snapshots, and recreating views for adds.
     */
    @Override
    public void onOperatorStepNext(String operaration, ArtDefault.Obj[] data) {
        boolean isRequireRefresh = false;
        ArtBaseView stepView = null;
        // Redoing a multi delete removes every child view whose linkedTransationId matches an
        // entry.
        if ("OP_MULTI_DELETE".equals(operaration)) {
            isRequireRefresh = true;
            for (ArtDefault.Obj obj : data) {
                for (int j = 0; j < awv.getChildCount(); j++) {
                    View v = awv.getChildAt(j);
                    if (v instanceof ArtBaseView) {
                        ArtDefault.Obj findData = ((ArtBaseView) v).getArtData();
                        if (findData != null && findData.linkedTransationId == obj.linkedTransationId) {
                            awv.removeView(v);
                        }
                    }
                }
            }
        }
        else if ("OP_MULTI_PROP".equals(operaration)) {
            isRequireRefresh = true;
            for (int i = 0; i < data.length; i++) {
                ArtDefault.Obj obj = data[i];
                for (int j = 0; j < awv.getChildCount(); j++) {
                    View v = awv.getChildAt(j);
                    if (!(v instanceof ArtBaseView)) continue;
                    ArtBaseView findView = (ArtBaseView) v;
                    ArtDefault.Obj findData = findView.getArtData();
                    if (findData == null) continue;
                    // Redo uses the odd index of each pair: with data of length 4, i of 0 gives 1
                    // and i of 2 gives 3, so the after snapshot is applied.
                    int origin = (i % 2 == 0) ? (i + 1) : i;
                    if (origin < 0 || origin >= data.length) continue;
                    if (findData.linkedTransationId != obj.linkedTransationId) continue;

                    findView.applyData(data[origin]);
                    stepView = findView;
                }
            }
        }
        else if ("OP_MULTI_TRANSLATE".equals(operaration)
                ||"OP_MULTI_LAYOUT_QUEUE_H".equals(operaration)
                ||"OP_MULTI_LAYOUT_QUEUE_V".equals(operaration)) {
            isRequireRefresh = true;
            for (int i = 0; i < data.length; i++) {
                ArtDefault.Obj obj = data[i];
                for (int j = 0; j < awv.getChildCount(); j++) {
                    View v = awv.getChildAt(j);
                    if (!(v instanceof ArtBaseView)) continue;
                    ArtBaseView findView = (ArtBaseView) v;
                    ArtDefault.Obj findData = findView.getArtData();
                    if (findData == null) continue;
                    // Uses the odd index of each pair, so redo applies the snapshot taken after
                    // the change.
                    int next = (i % 2 == 0) ? (i + 1) : i;
                    if (next < 0 || next >= data.length) continue;
                    if (findData.linkedTransationId != obj.linkedTransationId) continue;

                    findView.applyData(data[next]);
                    stepView = findView;
                }
            }
        }

        if (isRequireRefresh) {
            if (awv.isMultiSelectMode()) awv.post(()-> awv.calcMultiSelectRect());
            return;
        }

        search: for (ArtDefault.Obj obj : data) {
            for (int j = 0; j < awv.getChildCount(); j++) {
                View v = awv.getChildAt(j);
                if (v instanceof ArtBaseView) {
                    ArtBaseView findView = (ArtBaseView) v;
                    ArtDefault.Obj findData = findView.getArtData();
                    if (findData != null && findData.linkedTransationId == obj.linkedTransationId) {
                        stepView = findView;
                        break search;
                    }
                }
            }
        }

        // Redoing an add recreates a view for every entry and posts an ArtSelectEvent with each
        // new view's hashCode.
        switch (operaration) {
            case "OP_ADD":
                for (ArtDefault.Obj obj: data) {
                    if (obj instanceof ArtText) {
                        ArtTextView view = new ArtTextView(c, (ArtText) obj.deepCopy());
                        view.setDoubleClickListener(onArtDoubleClickListener);
                        awv.addView(view, view.getArtData());
                        RxBusHelper.get().post(new ArtSelectEvent(view.hashCode()));

                    }
                    else if (obj instanceof ArtBarCode) {
                        ArtBarCodeView view = new ArtBarCodeView(c, (ArtBarCode) obj.deepCopy());
                        view.setDoubleClickListener(onArtDoubleClickListener);
                        awv.addView(view, view.getArtData());
                        RxBusHelper.get().post(new ArtSelectEvent(view.hashCode()));
                    }
                    else if (obj instanceof ArtQrCode) {
                        ArtQrCodeView view = new ArtQrCodeView(c, (ArtQrCode) obj.deepCopy());
                        view.setDoubleClickListener(onArtDoubleClickListener);
                        awv.addView(view, view.getArtData());
                        RxBusHelper.get().post(new ArtSelectEvent(view.hashCode()));
                    }
                    else if (obj instanceof ArtShape) {
                        ArtShapeView view = new ArtShapeView(c, (ArtShape) obj.deepCopy());
                        awv.addView(view, view.getArtData());
                        RxBusHelper.get().post(new ArtSelectEvent(view.hashCode()));
                    }
                    else if (obj instanceof ArtLine) {
                        ArtLineView view = new ArtLineView(c, (ArtLine) obj.deepCopy());
                        awv.addView(view, view.getArtData());
                        RxBusHelper.get().post(new ArtSelectEvent(view.hashCode()));
                    }
                    else if (obj instanceof ArtImage) {
                        ArtImageView view = new ArtImageView(c, (ArtImage) obj.deepCopy());
                        awv.addView(view, view.getArtData());
                        RxBusHelper.get().post(new ArtSelectEvent(view.hashCode()));
                    }
                }
                break;
            // Redoing a delete removes the view found by the search above; nothing happens when
            // none matched.
            case "OP_DELETE":
                if (stepView != null) {
                    awv.removeView(stepView);
                }
                break;
            case "OP_PROPERTY":
            case "OP_BUSINESS_TYPE":
            case "OP_TRANSLATE":
                // Applies a deep copy of the after snapshot, data[1], again only when exactly two
                // entries are present.
                if (stepView != null && data.length == 2) {
                    if (data[1] != null) stepView.applyData(data[1].deepCopy());
                }
        }
        if (awv.isMultiSelectMode()) awv.post(()-> awv.calcMultiSelectRect());
    }

    @Override
    public void refreshStatus() { }

    /**
     * Option row for ParamAdapter: display text in param, a checked state, and either an int type
     * or a barcode format.
     */
    public static class ParamModel {
        public int type;
        public String param;
        public boolean check;
        public BarcodeFormat encode;

        /**
         * The first two constructors set the same fields and differ only in argument order; the
         * third sets encode and leaves type at 0.
         */
        public ParamModel(int type, String param, boolean check) {
            this.type = type;
            this.param = param;
            this.check = check;
        }

        public ParamModel(String param, int type, boolean check) {
            this.type = type;
            this.param = param;
            this.check = check;
        }

        public ParamModel(String param, BarcodeFormat encode, boolean check) {
            this.param = param;
            this.encode = encode;
            this.check = check;
        }

        public String getParam() { return param; }

        public BarcodeFormat getEncode() { return encode; }

        public int getType() { return type; }

        /**
         * Package-private; read by ParamAdapter to draw the check mark.
         */
        boolean isCheck() { return check; }
    }

    /**
     * List adapter that shows each ParamModel's text with a check mark for checked rows.
     */
    public static class ParamAdapter extends BaseRecyclerViewAdapter<ParamModel> {
        public String mode;
        public ParamAdapter(String mode) {
            this.mode = mode;
        }

        @Override
        public void renderItemView(BaseViewHolder holder, int position, ParamModel item) {
            TextView name = (TextView) holder.getView(R.id.tv_name);
            ImageView iv = (ImageView) holder.getView(R.id.iv_check);
            name.setText(item.getParam());
            // Resource 0 leaves the ImageView with no image, so unchecked rows show no mark.
            iv.setImageResource(item.isCheck() ? R.drawable.ic_list_single_checked : 0);
        }

        @Override
        public int getItemLayoutRes(int viewType) {
            return R.layout.item_pop_choose_param;
        }
    }

    /**
     * Two-page pager of buttons, with every button wired to the one listener given to the
     * constructor.
     */
    public static class PanelWidgetAdapter extends PagerAdapter {
        View.OnClickListener clickListener;

        public PanelWidgetAdapter(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = null;
            // Position 1 inflates the second page and any other position the first, so a count of
            // 2 gives one of each.
            if (position == 1) {
                view = LayoutInflater.from(container.getContext())
                        .inflate(R.layout.item_art_panel_widget_page2, container, false);
                if (clickListener != null) {
                    view.findViewById(R.id.art_panel_add_img).setOnClickListener(clickListener);
                    view.findViewById(R.id.art_panel_add_identify).setOnClickListener(clickListener);
                }
            }
            else {
                view = LayoutInflater.from(container.getContext())
                        .inflate(R.layout.item_art_panel_widget_page1, container, false);
                if (clickListener != null) {
                    view.findViewById(R.id.art_panel_add_text).setOnClickListener(clickListener);
                    view.findViewById(R.id.art_panel_add_bar).setOnClickListener(clickListener);
                    view.findViewById(R.id.art_panel_add_qr).setOnClickListener(clickListener);
                    view.findViewById(R.id.art_panel_add_shape).setOnClickListener(clickListener);
                    view.findViewById(R.id.art_panel_add_icon).setOnClickListener(clickListener);
                    view.findViewById(R.id.art_panel_add_line).setOnClickListener(clickListener);
                    view.findViewById(R.id.art_panel_add_form).setOnClickListener(clickListener);
                    view.findViewById(R.id.art_panel_add_excel).setOnClickListener(clickListener);
                }
            }

            // The page is added to the container here and returned as the key, which is why
            // isViewFromObject compares by identity and destroyItem removes the object as a view.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            if (object instanceof View) container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    /**
     * Icon folders handed to the icon body when an icon element is selected; -1 in
     * selectedIconFolderId means no folder is chosen.
     */
    ArrayList<CloudIconResp.Folder> iconFolder = new ArrayList<>();
    int selectedIconFolderId = -1;
    /**
     * Font folders shown as tabs in the font picker; fontDataList holds the fonts of the tab last
     * loaded and feeds FontAdapter.
     */
    ArrayList<CloudFontResp.Folder> fontFolder = new ArrayList<>();
    ArrayList<CloudFontResp.Font> fontDataList = new ArrayList<>();
    /**
     * -1 means no font tab is selected; onFontTabClick sets it to the clicked folder's id.
     */
    int selectedFontFolderId = -1;
    /**
     * Both setters copy the entries into the existing list rather than keeping the caller's list.
     */
    public void setIconFolderList(ArrayList<CloudIconResp.Folder> list) {
        this.iconFolder.clear();
        this.iconFolder.addAll(list);
    }
    public void setFontFolderList(ArrayList<CloudFontResp.Folder> list) {
        this.fontFolder.clear();
        this.fontFolder.addAll(list);
    }
    /**
     * Both exist only while the font picker is open; they are set in showFontSelectPop and set to
     * null when the dialog is dismissed.
     */
    FontAdapter fontAdapter;
    RecyclerView fontRecycler;

    /**
     * Each setter forwards the listener to the matching body; setPanelMode later sets its own
     * panelClick on the body of the mode it shows, replacing what was set here.
     */
    public void setPanelTextClickListener(View.OnClickListener clickListener) { bodyText.setOnClickListener(clickListener); }
    public void setPanelBarcodeClickListener(View.OnClickListener clickListener) { bodyBarcode.setOnClickListener(clickListener); }
    public void setPanelQRcodeClickListener(View.OnClickListener clickListener) { bodyQRcode.setOnClickListener(clickListener); }
    public void setPanelShapeClickListener(View.OnClickListener clickListener) { bodyShape.setOnClickListener(clickListener); }
    public void setPanelLineClickListener(View.OnClickListener clickListener) { bodyLine.setOnClickListener(clickListener); }
    public void setPanelIconClickListener(View.OnClickListener clickListener) { bodyIcon.setOnClickListener(clickListener); }
    public void setPanelImageClickListener(View.OnClickListener clickListener) { bodyImage.setOnClickListener(clickListener); }
    public void setPanelFormClickListener(View.OnClickListener clickListener) { bodyForm.setOnClickListener(clickListener); }
    public void setPanelLayoutClickListener(View.OnClickListener clickListener) { bodyLayout.setOnClickListener(clickListener); }

    /**
     * These hint dialogs take their title and button text from string resources and a fixed
     * literal for the body text, all passed to AlertUtil.
     */
    public static void showRadixQAPop(Context c) {
        AlertUtil.getInstance().alertArtEditHint(c
                , c.getString(R.string.art_panel_item_radix)
                , "10进制：从1~9数字递增或递减，例1、2、3...。\r\n16进制：从1~F数字+字母a~f递增或递减，例1、2、3...f。"
                , c.getString(R.string.got_it)
        );
    }
    public static void showSerialKeepPop(Context c) {
        AlertUtil.getInstance().alertArtEditHint(c
                , c.getString(R.string.art_panel_item_serial_keep)
                , "记忆最后值：序列号打印完后返回到编辑页面，记录最后打印的变量值，例从1打印到10，到最后变量是10，返回编辑页面后，序列号默认变成10."
                , c.getString(R.string.got_it)
        );
    }

    public static void showDateOffsetPop(Context c) {
        AlertUtil.getInstance().alertArtEditHint(c
                , c.getString(R.string.art_panel_item_offset_hint)
                , "提前：设置为“-”，然后修改偏移范围\r\n推迟：设置为“+”，然后修改偏移范围"
                , c.getString(R.string.got_it)
        );
    }
    public static void showExcelIncludePop(Context c) {
        AlertUtil.getInstance().alertArtEditHint(c
                , c.getString(R.string.art_panel_item_excel_include)
                , "开启显示列名：【品名：洽洽瓜子】\r\n关闭显示列名：【洽洽瓜子】"
                , c.getString(R.string.got_it)
        );
    }
    public static void showDateLivePop(Context c) {
        AlertUtil.getInstance().alertArtEditHint(c
                , c.getString(R.string.art_panel_item_live)
                , "实时变动：保存模板后，后续打印无需在手动调整日期和时间，自动显示当前时间。",
                c.getString(R.string.got_it)
        );
    }

    /**
     * Shows a bottom sheet for choosing a font: one tab per font folder, a three-column grid of
     * fonts and a cancel button. Picking a font dismisses the sheet and then forwards the item to
     * itemClickListener.
     */
    public void showFontSelectPop(Context c, BaseRecyclerViewAdapter.OnItemClickListener<CloudFontResp.Font> itemClickListener) {
        final BottomSheetDialog materialDialog = new BottomSheetDialog(c, R.style.BottomSheetDialog);
        View popView = LayoutInflater.from(c).inflate(R.layout.pop_art_font_select, null);
        popView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ViewGroup tabGroup = popView.findViewById(R.id.art_panel_font_tab_group);
        tabGroup.removeAllViews();
        for (int i = 0; i < fontFolder.size(); i++) {
            CloudFontResp.Folder folder = fontFolder.get(i);
            TextView view = (TextView) LayoutInflater.from(c).inflate(R.layout.item_art_panel_font_tab, tabGroup, false);
            view.setText(folder.getName());
            // The folder id on the tag is how onFontTabClick finds the folder and marks the tabs.
            view.setTag(folder.getId());
            view.setOnClickListener(this::onFontTabClick);
            view.setSelected(selectedFontFolderId != -1 ? (selectedFontFolderId == folder.getId()) : false);
            tabGroup.addView(view);
        }

        popView.findViewById(R.id.pop_dialog_cancel).setOnClickListener(v -> {
            if (materialDialog != null) materialDialog.dismiss();
        });

        fontRecycler = popView.findViewById(R.id.pop_dialog_recycler);
        fontAdapter = new FontAdapter();
        fontAdapter.setOnItemClickListener((view, position, item) -> {
            if (materialDialog != null) materialDialog.dismiss();
            if (itemClickListener != null) itemClickListener.onItemClick(view, position, item);
        });
        GridLayoutManager manager = new GridLayoutManager(c, 3);
        fontRecycler.setLayoutManager(manager);
        fontRecycler.setAdapter(fontAdapter);

        materialDialog.setContentView(popView);
        // Clearing these on dismiss makes onFontTabClick stop before touching the list of a closed
        // dialog.
        materialDialog.setOnDismissListener(d->{
            fontRecycler = null;
            fontAdapter = null;
        });
        materialDialog.show();

        // The first tab is clicked on a posted runnable, after show, so the recycler is attached
        // when onFontTabClick checks it; this loads the first folder's fonts and makes it the
        // selected folder.
        if (!CollectionUtil.isNullOrEmpty(fontFolder)) {
            tabGroup.post(()-> tabGroup.getChildAt(0).performClick());
        }
    }
    /**
     * Loads the fonts of the clicked folder tab. It does nothing unless the context is an
     * ArtEditAct and the tag is a number. It records the folder id, marks only the tab with that
     * id as selected, and fills the grid with that folder's fonts while the picker is still open.
     */
    private void onFontTabClick(View view) {
        Object tag = view.getTag();
        if (!(c instanceof ArtEditAct)) return;
        if (!(tag instanceof Number)) return;
        this.selectedFontFolderId = ((Number) tag).intValue();

        CloudFontResp.Folder f = null;
        for (int i = 0; i < this.fontFolder.size(); i++) {
            f = this.fontFolder.get(i);
            // f is reset for each non-matching folder, so after the loop it is null when no folder
            // has the id, and the method returns below.
            if (f.getId() != this.selectedFontFolderId) {
                f = null;
                continue;
            }
            else {
                // The sibling tabs are updated only while the clicked tab is attached and has a
                // parent; tabs with a non-number tag are cleared.
                if (view.isAttachedToWindow() && view.getParent() != null) {
                    ViewGroup parent = (ViewGroup) view.getParent();
                    for (int j = 0; j < parent.getChildCount(); j++) {
                        final View child = parent.getChildAt(j);
                        Object itmeTag = child.getTag();
                        if (itmeTag instanceof Number)  child.setSelected(((Number) itmeTag).intValue() == this.selectedFontFolderId);
                        else child.setSelected(false);
                    }
                }

                break;
            }
        }
        if (f == null || fontAdapter == null || fontRecycler == null || !fontRecycler.isAttachedToWindow()) return;
        // The folder's fonts are copied into fontDataList, which is then given to the adapter and
        // redrawn.
        this.fontDataList.clear();
        this.fontDataList.addAll(f.getChild());

        fontAdapter.replace(fontDataList);
        fontAdapter.notifyDataSetChanged();
    }

    /**
     * Grid adapter showing each font's preview image, loaded from its image path.
     */
    private final static class FontAdapter extends BaseRecyclerViewAdapter<CloudFontResp.Font> {
        @Override
        public void renderItemView(BaseViewHolder holder, int position, CloudFontResp.Font item) {
            ImageLoader.getInstance().loadUrl(holder.itemView.getContext(), item.getImgPath(), (ImageView) holder.getView(R.id.iv_icon));
            // The marker is shown only when getLimits returns 1; otherwise it is INVISIBLE, so it
            // keeps its space in the item layout.
            holder.getView(R.id.iv_tag_vip).setVisibility((item.getLimits() == 1) ?  View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public int getItemLayoutRes(int viewType) {
            return R.layout.item_art_panel_font_data;
        }
    }
}
