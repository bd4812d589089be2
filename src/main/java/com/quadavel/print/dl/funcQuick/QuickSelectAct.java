/*
 * Runs one print job at a time over shared state: printQueue holds the labels still to send,
 * printing the one in progress (null when idle) and renderView/renderSet its off-screen window and
 * parsed document. startPrint fills the queue and calls printNext, which polls one label, inflates
 * a fresh window sized in printer dots and, after an optional download, renderDoc parses the file
 * and adds its elements. renderDoc then posts an RxQuickSelectRenderEvent; the handler from
 * setupRenderPrint captures the window, sends the page, clears the window and calls printNext
 * again, so each label makes one trip through the bus. stopPrint, reached on any failure or a lost
 * connection, empties all of this state, and every pending callback checks for null so a stopped
 * job ends quietly.
 */
package com.quadavel.print.dl.funcQuick;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.toast.ToastUtils;
import com.quadavel.print.dl.LinkedStepOperator;
import com.quadavel.print.dl.LoginManager;
import com.quadavel.print.dl.Navigator;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.api.ApiInvoker;
import com.quadavel.print.dl.api.exce.ApiException;
import com.quadavel.print.dl.article.ArtWindowView;
import com.quadavel.print.dl.article.pojo.ArtBarCode;
import com.quadavel.print.dl.article.pojo.ArtDefault;
import com.quadavel.print.dl.article.pojo.ArtEditSet;
import com.quadavel.print.dl.article.pojo.ArtImage;
import com.quadavel.print.dl.article.pojo.ArtLine;
import com.quadavel.print.dl.article.pojo.ArtQrCode;
import com.quadavel.print.dl.article.pojo.ArtShape;
import com.quadavel.print.dl.article.pojo.ArtText;
import com.quadavel.print.dl.article.view.ArtBarCodeView;
import com.quadavel.print.dl.article.view.ArtImageView;
import com.quadavel.print.dl.article.view.ArtLineView;
import com.quadavel.print.dl.article.view.ArtQrCodeView;
import com.quadavel.print.dl.article.view.ArtShapeView;
import com.quadavel.print.dl.article.view.ArtTextView;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.print.dl.funcArt.ddl.DocHandleProvider;
import com.quadavel.print.dl.pojo.DocCloudModel;
import com.quadavel.print.dl.pojo.quick.LabelPrintModel;
import com.quadavel.print.dl.pojo.quick.RxQuickSelectRenderEvent;
import com.quadavel.print.dl.util.SnapShotRunnable;
import com.quadavel.universal.ImageLoader;
import com.quadavel.universal.connector.HCEnum;
import com.quadavel.universal.connector.HardwareConnector;
import com.quadavel.universal.connector.HardwareParamSet;
import com.quadavel.universal.dir.DirectoryManager;
import com.quadavel.universal.util.CollectionUtil;
import com.quadavel.universal.util.L;
import com.quadavel.universal.util.RxBusHelper;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseRecyclerViewAdapter;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseViewHolder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Quick print of labels chosen elsewhere, received as a Parcelable list of DocCloudModel under
 * "EXTRA_DATA_LIST". In single mode each row prints one copy of its label; in multi mode rows are
 * checked, each with its own copy count, and the print button sends every checked label in turn.
 * Each label is downloaded when it has no local file, rendered off screen behind a mask, captured
 * as a bitmap and handed to the connector's sendPage.
 */
public class QuickSelectAct extends BaseActivity {

    EditText search;
    TextView changeMode;
    RecyclerView recyclerView;
    TextView device;
    View multiPrintGroup;
    TextView counts;
    View emptyView;
    /**
     * Holds only the off-screen window of the label being printed; it is emptied after each
     * capture and on stop.
     */
    ViewGroup renderGroup;
    /**
     * Null between labels and after a stop; delayed callbacks test it to drop work for a window
     * that is gone.
     */
    ArtWindowView renderView;

    QuickAdapter adapter;
    /**
     * Every label the screen was given, less the removed ones; the list shows those matching the
     * search text.
     */
    ArrayList<DocCloudModel> labels;
    /**
     * Rows read this at bind time, so every change must be followed by a full rebind, as
     * setMultiMode does.
     */
    boolean multiMode;

    /**
     * Labels still to print in the running job, and the one being printed now.
     */
    private final LinkedList<LabelPrintModel> printQueue = new LinkedList<>();
    /**
     * Non-null while a job runs; startPrint refuses a new job while it is set, and render events
     * are ignored while it is null.
     */
    private LabelPrintModel printing;
    /**
     * Set once parsing finishes; the page message takes the label width and height from it.
     */
    private ArtEditSet renderSet;
    /**
     * Kept so onDestroy can unregister the same listener instance.
     */
    private HCEnum.DCListenerIMPL connListener;

    @Override
    protected int getLayoutId() {
        return R.layout.act_quick_select;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        // getParcelableArrayListExtra returns null when the extra is absent, which becomes an
        // empty list here.
        labels = getIntent().getParcelableArrayListExtra("EXTRA_DATA_LIST");
        if (labels == null) labels = new ArrayList<>();
        for (DocCloudModel model : labels) {
            // Counts below 1 are raised to 1, so each label starts inside the 1..999 range that
            // the row buttons keep; for example, 0 becomes 1.
            if (model.getLocalCount() < 1) model.setLocalCount(1);
        }

        search = findViewById(R.id.quick_select_search);
        changeMode = findViewById(R.id.quick_select_change_mode);
        recyclerView = findViewById(R.id.quick_select_recycler);
        device = findViewById(R.id.quick_select_device);
        multiPrintGroup = findViewById(R.id.quick_select_multi_print_group);
        counts = findViewById(R.id.quick_select_counts);
        emptyView = findViewById(R.id.empty_view);
        renderGroup = findViewById(R.id.quick_select_render);
        // One listener serves all three buttons, and onViewClick tells them apart by id.
        View.OnClickListener click = this::onViewClick;
        changeMode.setOnClickListener(click);
        findViewById(R.id.quick_select_device_group).setOnClickListener(click);
        findViewById(R.id.quick_select_print).setOnClickListener(click);

        adapter = new QuickAdapter();
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_space_dp10));
        recyclerView.addItemDecoration(divider);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshList();
            }
        });

        // The render-event handler is registered before any job can start, so the first event of a
        // job is never missed.
        mD.add(setupRenderPrint());
        HardwareConnector.getInstance().putConnectChangedListener(connListener = new HCEnum.DCListenerIMPL() {
            @Override
            public void onConnectResult(int port, int ret, Object obj) {
                refreshDevice();
            }

            @Override
            public void onConnectChanged(int port, int ret, Object obj) {
                refreshDevice();
                // The printer went away: the rest of the job cannot be sent.
                if (printing != null && !HardwareConnector.getInstance().isConnected()) {
                    stopPrint();
                    ToastUtils.show(R.string.quick_select_print_failed);
                }
            }
        });

        // This must follow the adapter creation above, since setMultiMode rebinds the adapter and
        // updates the count text.
        setMultiMode(false);
        refreshList();
        refreshDevice();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the printer name on return, for example from the saved printers screen; the
        // null check skips this when the views are not yet found.
        if (device != null) refreshDevice();
    }

    @Override
    protected void onViewClick(View v) {
        int id = v.getId();
        if (id == R.id.quick_select_change_mode) {
            setMultiMode(!multiMode);
        } else if (id == R.id.quick_select_device_group) {
            Navigator.Device.toDeviceRecordAct(this, true);
        } else if (id == R.id.quick_select_print) {
            // Collects from the full label list, so a checked label that the search text hides is
            // printed too, with its own copy count.
            ArrayList<LabelPrintModel> jobs = new ArrayList<>();
            for (DocCloudModel model : labels) {
                if (model.isLocalSelected()) jobs.add(new LabelPrintModel(model, model.getLocalCount()));
            }
            if (jobs.isEmpty()) {
                ToastUtils.show(R.string.quick_select_none);
                return;
            }
            startPrint(jobs);
        }
    }

    private void setMultiMode(boolean multi) {
        multiMode = multi;
        // The button names the mode that a tap switches to, not the current one.
        changeMode.setText(multi ? R.string.quick_select_mode_single : R.string.quick_select_mode_multi);
        multiPrintGroup.setVisibility(multi ? View.VISIBLE : View.GONE);
        // A full rebind swaps each row between check mark with counter and print with remove
        // buttons.
        adapter.notifyDataSetChanged();
        refreshCounts();
    }

    /**
     * Shows the labels whose name contains the search text, ignoring case.
     */
    private void refreshList() {
        // Trimmed and lower-cased with Locale.ROOT, so matching does not depend on the device
        // language; for example "  Box " becomes "box" and matches "Shoe BOX".
        String key = search.getText().toString().trim().toLowerCase(Locale.ROOT);
        ArrayList<DocCloudModel> shown = new ArrayList<>();
        for (DocCloudModel model : labels) {
            // A null name counts as empty, so it appears only while the search text is empty.
            String name = model.getName() == null ? "" : model.getName().toLowerCase(Locale.ROOT);
            if (key.isEmpty() || name.contains(key)) shown.add(model);
        }
        adapter.replace(shown);
        emptyView.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(shown.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void refreshCounts() {
        // Counts every checked label, including those the search hides; for example, two checked
        // labels with 3 and 2 copies show 2 labels and 5 copies.
        int selected = 0;
        int copies = 0;
        for (DocCloudModel model : labels) {
            if (model.isLocalSelected()) {
                selected++;
                copies += model.getLocalCount();
            }
        }
        counts.setText(getString(R.string.quick_select_selected_count, selected, copies));
    }

    private void refreshDevice() {
        HardwareConnector conn = HardwareConnector.getInstance();
        if (conn.isConnected()) {
            // The alias is shown if the user set one, otherwise the hardware name.
            String name = conn.getHardwareAliasName();
            device.setText(TextUtils.isEmpty(name) ? conn.getHardwareName() : name);
        } else {
            device.setText(R.string.hc_not_conn);
        }
    }

    //=============================================打印==================================================================================

    /**
     * Starts a job unless one is running; without a printer the saved printers open instead.
     */
    private void startPrint(List<LabelPrintModel> jobs) {
        // Uses the same click interval as the base screen, so a quick double tap starts only one
        // job.
        if (System.currentTimeMillis() - itemClickInterval < ITEM_CLICK_INTERVAL_LIMIT) return;
        itemClickInterval = System.currentTimeMillis();
        // A second request while a job runs is dropped, not queued.
        if (printing != null) return;
        if (!HardwareConnector.getInstance().isConnected()) {
            ToastUtils.show(getString(R.string.hc_not_conn2));
            Navigator.Device.toDeviceRecordAct(this, true);
            return;
        }
        // Labels keep the order of the list they came from.
        printQueue.addAll(jobs);
        // The loading indicator stays up until printNext finds the queue empty or stopPrint runs.
        showLoading();
        printNext();
    }

    /**
     * Takes the next label of the job, or ends the job when none is left.
     */
    private void printNext() {
        // poll returns null on an empty queue, which is how the job ends.
        printing = printQueue.poll();
        if (printing == null) {
            dismissLoading();
            return;
        }
        DocCloudModel doc = printing.getDoc();
        // The window is inflated before any download so its size is fixed by the time renderDoc
        // reads the scale.
        inflatePrintView(doc.getWidth(), doc.getHeight());
        // An empty path means there is no local copy yet, so the file is downloaded first.
        if (TextUtils.isEmpty(doc.getLocalCacheFilePath())) {
            mD.add(fetchCloudDocForRender(doc));
        } else {
            renderDoc(doc);
        }
    }

    private void stopPrint() {
        // Clearing renderView makes the pending postDelayed and post callbacks of renderDoc and
        // the render handler return early.
        printQueue.clear();
        printing = null;
        renderSet = null;
        renderGroup.removeAllViews();
        renderView = null;
        dismissLoading();
    }

    private void inflatePrintView(int width, int height) {
        int padding = getResources().getDimensionPixelSize(R.dimen.art_ruler_padding_left);
        int paddingY = getResources().getDimensionPixelSize(R.dimen.art_ruler_padding_top);
        renderGroup.removeAllViews();
        // Inflating with the parent but without attaching gives the view layout params of
        // renderGroup's type, which the code below resizes.
        renderView = (ArtWindowView) getLayoutInflater().inflate(R.layout.include_art_edit, renderGroup, false);
        renderView.setPreviewPrint(true);
        // The label is laid out in printer dots, 8 a millimetre when the printer has no record.
        int dot = 8;
        try {
            // Any failure reading the printer context leaves the default of 8 dots.
            HardwareParamSet param = HardwareConnector.getInstance().getPrinterContext().param;
            if (param != null) dot = param.getDot();
        } catch (Exception e) {
            L.wtf(e);
        }
        ViewGroup.LayoutParams layoutParams = renderView.getLayoutParams();
        // Width and height are the label size in dots plus the ruler padding on both sides; a 40
        // by 30 mm label at 8 dots gives 2×padding+320 by 2×paddingY+240 pixels.
        layoutParams.width = padding * 2 + width * dot;
        layoutParams.height = paddingY * 2 + height * dot;
        renderView.setLayoutParams(layoutParams);
        renderView.setDesignSize(width, height);
        renderGroup.addView(renderView, 0);
    }

    /**
     * Downloads the label file into the user's document folder, then renders it.
     */
    private Disposable fetchCloudDocForRender(DocCloudModel doc) {
        // The suffix is the text after the last dot; for "x.abc" it is "abc", and a name without a
        // dot gives the whole string.
        String suffix = doc.getFile().substring(doc.getFile().lastIndexOf(".") + 1);
        File saveFile = DirectoryManager.getInstance().createDocFile(this, LoginManager.getInstance().getCreateFileUserId(),
                String.format("%s.%s", doc.getName(), suffix));
        // A failed save or an empty file turns into an ApiException, so the error branch stops the
        // whole job rather than skipping just this label.
        return ApiInvoker.getInstance().reqDownUpgrade(doc.getFile())
                .flatMap(body -> Observable.just(DirectoryManager.saveFile(body, saveFile, null)))
                .flatMap(success -> {
                    if (success && saveFile.exists() && saveFile.length() > 0) {
                        return Observable.just(saveFile);
                    }
                    throw new ApiException(getString(R.string.quick_select_print_failed), -1);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> {
                    // The path is stored on the model, so printing the same label again in this
                    // screen skips the download.
                    doc.setLocalCacheFilePath(file.getAbsolutePath());
                    renderDoc(doc);
                }, e -> {
                    L.wtf(e);
                    stopPrint();
                    ToastUtils.show(R.string.quick_select_print_failed);
                });
    }

    /**
     * Parses the label file and adds its elements to the off-screen window; dynamic texts and
     * codes print their current value. The capture is asked for once the elements are laid out.
     */
    private void renderDoc(DocCloudModel doc) {
        // The delay lets the new window finish its layout, so getMMScale fits its size.
        renderView.postDelayed(() -> {
            // The job was stopped during the delay.
            if (renderView == null) return;
            // The scale is read here on the main thread, before parsing moves to an io thread.
            Float scale = renderView.getMMScale();
            mD.add(Observable.just(doc.getLocalCacheFilePath())
                    .subscribeOn(Schedulers.io())
                    .map(filePath -> new DocHandleProvider.Builder(this).scale(scale).build().parseDoc(new File(filePath)))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        if (renderView == null) return;
                        // The label's own name, id, source and size override what the file holds;
                        // the size set here is what the page message sends.
                        result.docSet.labelName = doc.getName();
                        result.docSet.labelId = "" + doc.getId();
                        result.docSet.platform = doc.getSrc();
                        result.docSet.labelWidth = doc.getWidth();
                        result.docSet.labelHeight = doc.getHeight();
                        renderSet = result.docSet;
                        addRenderChildren(doc, result.dataList);
                        // Posting lets the added element views lay out before they are updated and
                        // the capture is requested.
                        renderView.post(() -> {
                            if (renderView == null) return;
                            renderView.updateRenderArtChild();
                            RxBusHelper.get().post(new RxQuickSelectRenderEvent());
                        });
                    }, e -> {
                        L.wtf(e);
                        stopPrint();
                        ToastUtils.show(R.string.quick_select_print_failed);
                    }));
        }, 200);
    }

    private void addRenderChildren(DocCloudModel doc, ArrayList<ArtDefault.Obj> dataList) {
        if (CollectionUtil.isNullOrEmpty(dataList)) return;
        // All elements take their linked transaction ids from the "SCENE_QUICK" operator and are
        // marked as preview.
        LinkedStepOperator operator = LinkedStepOperator.getInstance("SCENE_QUICK");
        for (ArtDefault.Obj obj : dataList) {
            obj.linkedTransationId = operator.getGenerateId();
            obj.isPreview = true;
            if (obj instanceof ArtText) {
                ArtText textData = (ArtText) obj;
                // A serial text prints its current step value, an Excel text its fixed text.
                if (textData.type == 2) {
                    textData.type = 1;
                    // The step value replaces the second text box entry only when it is non-empty;
                    // otherwise the stored text prints.
                    if (!TextUtils.isEmpty(textData.stepValue)) textData.textBox.set(1, textData.stepValue);
                } else if (textData.type == 3) {
                    textData.type = 1;
                }
                renderView.addView(new ArtTextView(this, textData), obj);
            } else if (obj instanceof ArtBarCode) {
                ArtBarCode barData = (ArtBarCode) obj;
                // Bar codes get the same conversion as texts.
                if (barData.type == 2) {
                    barData.type = 1;
                    if (!TextUtils.isEmpty(barData.stepValue)) barData.textBox.set(1, barData.stepValue);
                } else if (barData.type == 3) {
                    barData.type = 1;
                }
                renderView.addView(new ArtBarCodeView(this, barData), obj);
            } else if (obj instanceof ArtQrCode) {
                ArtQrCode qrData = (ArtQrCode) obj;
                // QR codes get the same conversion as texts.
                if (qrData.type == 2) {
                    qrData.type = 1;
                    if (!TextUtils.isEmpty(qrData.stepValue)) qrData.textBox.set(1, qrData.stepValue);
                } else if (qrData.type == 3) {
                    qrData.type = 1;
                }
                renderView.addView(new ArtQrCodeView(this, qrData), obj);
            } else if (obj instanceof ArtShape) {
                renderView.addView(new ArtShapeView(this, (ArtShape) obj), obj);
            } else if (obj instanceof ArtLine) {
                renderView.addView(new ArtLineView(this, (ArtLine) obj), obj);
            } else if (obj instanceof ArtImage) {
                // Images load late, so their capture waits longer.
                doc.setLocalLoadImage(true);
                // Element types other than the six handled here are not added to the window.
                renderView.addView(new ArtImageView(this, (ArtImage) obj), obj);
            }
        }
    }

    /**
     * Each render event captures the rendered label, sends it with its copy count and moves on to
     * the next label of the job.
     */
    private Disposable setupRenderPrint() {
        return RxBusHelper.get().toObservable(RxQuickSelectRenderEvent.class).subscribe(event -> {
            // Events that arrive after a stop, or with no window, are ignored.
            if (printing == null || renderView == null) return;
            Runnable r = () -> {
                if (renderView == null) return;
                renderView.createSnapShot(new SnapShotRunnable() {
                    @Override
                    public void run() {
                        super.run();
                        // The job was stopped while the capture was being taken.
                        if (printing == null || renderSet == null) {
                            stopPrint();
                            return;
                        }
                        HCEnum.PrintingMsg msg = new HCEnum.PrintingMsg();
                        msg.widthMM = renderSet.getLabelWidth();
                        msg.heightMM = renderSet.getLabelHeight();
                        msg.rotate = 0;
                        msg.columns = 1;
                        // At least one copy is sent, even for a zero count.
                        msg.copies = Math.max(1, printing.getCopies());
                        try {
                            HCEnum.PrinterContext printerContext = HardwareConnector.getInstance().getPrinterContext();
                            HardwareParamSet param = printerContext.param;
                            // Offsets are stored as indices centred on 10, one printer dot a step.
                            if (param != null) {
                                // An index of 12 at 8 dots a millimetre gives (12 − 10) × 8 = 16
                                // dots; an index of 10 gives no offset.
                                msg.dotX = (param.getOffsetDotXIndex() - 10) * printerContext.dot;
                                msg.dotY = (param.getOffsetDotYIndex() - 10) * printerContext.dot;
                            }
                        } catch (Exception e) {
                            L.wtf(e);
                        }
                        // The page is the bitmap decoded from the capture file reported by
                        // getFilePathThumb.
                        msg.bigSingle = BitmapFactory.decodeFile(getFilePathThumb());
                        HardwareConnector.getInstance().sendPage(msg);

                        // The window is dropped before printNext so the next label inflates into
                        // an empty group.
                        renderGroup.removeAllViews();
                        renderView = null;
                        renderSet = null;
                        printNext();
                    }
                }, 0);
            };
            // Labels with images wait 2000 ms before capture; others wait only for the next frame.
            if (printing.getDoc().isLocalLoadImage()) {
                renderView.postDelayed(r, 2000);
            } else {
                renderView.post(r);
            }
        }, L::wtf);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener so the connector no longer calls into this closed screen.
        if (connListener != null) HardwareConnector.getInstance().removeConnectChangedListener(connListener);
    }

    /**
     * Rows of labels. Single mode shows a print and a remove button; multi mode shows a check
     * mark and the copy count with its minus and plus buttons.
     */
    private class QuickAdapter extends BaseRecyclerViewAdapter<DocCloudModel> {

        @Override
        public int getItemLayoutRes(int viewType) {
            return R.layout.item_quick_select;
        }

        @Override
        public void renderItemView(BaseViewHolder holder, int position, DocCloudModel data) {
            // Listeners are set on every bind and capture this row's model, so a recycled row
            // always acts on the label it shows.
            View group = holder.getView(R.id.item_quick_select_group);
            ImageView check = holder.getView(R.id.item_quick_select_multi_select);
            ImageView image = holder.getView(R.id.item_quick_select_image);
            TextView name = holder.getView(R.id.item_quick_select_name);
            TextView info = holder.getView(R.id.item_quick_select_info);
            View delete = holder.getView(R.id.item_quick_select_delete);
            View singlePrint = holder.getView(R.id.item_quick_select_single_print);
            View multiGroup = holder.getView(R.id.item_quick_select_multi_group);
            View reduce = holder.getView(R.id.item_quick_select_multi_reduce);
            TextView count = holder.getView(R.id.item_quick_select_multi_count);
            View plus = holder.getView(R.id.item_quick_select_multi_plus);

            ImageLoader.getInstance().loadUrl(QuickSelectAct.this, data.getImg(), R.drawable.ic_default_doc_item, image);
            name.setText(data.getName());
            info.setText(String.format(Locale.ENGLISH, "%d * %d", data.getWidth(), data.getHeight()));

            check.setVisibility(multiMode ? View.VISIBLE : View.GONE);
            check.setImageResource(data.isLocalSelected() ? R.drawable.ic_round_checked : R.drawable.ic_round_check);
            multiGroup.setVisibility(multiMode ? View.VISIBLE : View.GONE);
            delete.setVisibility(multiMode ? View.GONE : View.VISIBLE);
            singlePrint.setVisibility(multiMode ? View.GONE : View.VISIBLE);
            count.setText(String.format(Locale.ENGLISH, "%d", data.getLocalCount()));
            // The buttons are disabled at the bounds 1 and 999.
            reduce.setEnabled(data.getLocalCount() > 1);
            plus.setEnabled(data.getLocalCount() < 999);

            // A row tap toggles the check mark in multi mode only.
            group.setOnClickListener(v -> {
                if (!multiMode) return;
                data.setLocalSelected(!data.isLocalSelected());
                // A full rebind is used because the check mark is the only change, and the count
                // text is updated as well.
                notifyDataSetChanged();
                refreshCounts();
            });
            View.OnClickListener countListener = v -> {
                // Copies stay within 1..999.
                int value = data.getLocalCount() + (v == plus ? 1 : -1);
                data.setLocalCount(Math.min(Math.max(1, value), 999));
                notifyDataSetChanged();
                refreshCounts();
            };
            reduce.setOnClickListener(countListener);
            plus.setOnClickListener(countListener);
            delete.setOnClickListener(v -> {
                // By identity: labels without a cloud id never equal one another.
                for (int i = 0; i < labels.size(); i++) {
                    if (labels.get(i) == data) {
                        labels.remove(i);
                        break;
                    }
                }
                // Re-filtering drops the row from the list, and the counts stop including it.
                refreshList();
                refreshCounts();
            });
            singlePrint.setOnClickListener(v -> {
                ArrayList<LabelPrintModel> jobs = new ArrayList<>();
                // Single print always sends one copy, whatever the row's count or check state.
                jobs.add(new LabelPrintModel(data, 1));
                startPrint(jobs);
            });
        }
    }
}
