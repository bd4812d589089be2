/*
 * Shows and edits the stored settings of one Wi-Fi printer, whose key string arrives as the
 * "EXTRA_DATA" intent extra. afterCreate loads the record once and closes the screen when the
 * extra is empty or no record matches. onResume reloads the record from the database and fills
 * every text view, so changes saved on other screens show up on return. onViewClick dispatches the
 * bound clicks: renaming and the DPI/command pickers change the shared set object, update the
 * matching label and write the record back with insertOrReplace. Delete drops the connection if
 * this printer is the connected one, removes the record and closes with RESULT_OK.
 */
package com.quadavel.print.dl.funcDevice;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.hjq.toast.ToastUtils;
import com.quadavel.print.dl.AlertInputUtil;
import com.quadavel.print.dl.AlertUtil;
import com.quadavel.print.dl.Navigator;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.universal.ImageLoader;
import com.quadavel.universal.connector.HardwareConnector;
import com.quadavel.universal.connector.HardwareParamSet;
import com.quadavel.universal.db.GreenDAOManager;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseRecyclerViewAdapter;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.Locale;

public class DeviceDetailWiFiAct extends BaseActivity {

    @BindView(R.id.device_detail_avatar)
    ImageView logo;
    @BindView(R.id.device_detail_alia)
    TextView alia;

    @BindView(R.id.device_tag_default)
    View tagDefault;

    @BindView(R.id.device_detail_status)
    TextView status;
    @BindView(R.id.device_detail_ip)
    TextView ip;
    @BindView(R.id.device_detail_port)
    TextView port;
    @BindView(R.id.device_detail_dpi)
    TextView dpi;
    @BindView(R.id.device_detail_brand)
    TextView brand;
    @BindView(R.id.device_detail_cmd)
    TextView cmd;

    /**
     * The record on screen, shared by onResume, every click branch and the picker. The click
     * handlers use it without a null check, which relies on afterCreate finishing the activity
     * whenever it is null.
     */
    HardwareParamSet set;

    @Override
    protected int getLayoutId() {
        return R.layout.act_device_detail_wifi;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        // Key used both for the database lookup and for the connector comparison in onResume.
        String macAddr = getIntent().getStringExtra("EXTRA_DATA");
        // An empty or missing extra closes the screen. The return keeps the lookup from running
        // with that value.
        if (TextUtils.isEmpty(macAddr)) {
            finish();
            return;
        }
        set = GreenDAOManager.getInstance().getHardwareParamSet(macAddr);
        // No stored record for the key leaves set null, and onResume's null check then skips all
        // rendering while the activity closes.
        if (null == set)
            finish();
    }

    @Override
    protected boolean setupRenderFinishListener() {
        return super.setupRenderFinishListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != set) {   //刷新
            // Re-queries by the current record's key instead of reusing the old object, so edits
            // saved by the settings screen opened from here are picked up.
            set = GreenDAOManager.getInstance().getHardwareParamSet(set.getMacOrAddr());
            /**
             * 渲染视图
             */
            ImageLoader.getInstance().loadUrl(this, set.getBrandLogo(), R.drawable.ic_hardware_avatar, logo);
            // An empty alias falls back to the device name, so the label is never blank while a
            // name exists.
            alia.setText(TextUtils.isEmpty(set.getAliasName()) ? set.getName() : set.getAliasName());
            tagDefault.setVisibility(set.getIsDefaultSelected() ? View.VISIBLE : View.GONE);


            HardwareConnector mConn = HardwareConnector.getInstance();
            // isConnected is tested first, then the connector's address must equal this record's
            // key. Being connected to a different printer therefore still shows the not-connected
            // text.
            if (mConn.isConnected() && mConn.getHardwareMacAddr().equals(set.getMacOrAddr()))
                status.setText(getString(R.string.hc_is_conn));
            else
                status.setText(getString(R.string.hc_not_conn));

            ip.setText(set.getWifiAddr());
            // Locale.ENGLISH keeps ASCII digits whatever the phone's language. For example, port
            // 9100 gives "9100" and dpi 203 gives "203DPI".
            port.setText(String.format(Locale.ENGLISH, "%d", set.getWifiPort()));
            dpi.setText(String.format(Locale.ENGLISH, "%dDPI", set.getDpi()));
            brand.setText(set.getBrand());
            // The alias command wins when it is non-empty; otherwise the stored command is shown.
            // The picker uses the same rule to decide which row to tick.
            cmd.setText(TextUtils.isEmpty(set.getAliasCmd()) ? set.getCmd() : set.getAliasCmd());
        }
    }

    @OnClick({
            R.id.device_detail_avatar,
            R.id.device_detail_alia_group,
            R.id.device_detail_setting, R.id.device_detail_delete, R.id.device_detail_set_default,


            R.id.device_detail_brand_group, R.id.device_detail_dpi_group, R.id.device_detail_cmd_group
    })
    @Override
    protected void onViewClick(View v) {
        // Cases are keyed by the ids listed in @OnClick. The avatar id has no case and falls to
        // default, so tapping it does nothing.
        switch (v.getId()) {
            case R.id.device_detail_alia_group:
                // Opens the input dialog first and then registers the confirm callback on the same
                // singleton. The callback runs only when the user confirms.
                AlertInputUtil.getInstance().alertNormal(mAct,
                        mAct.getString(R.string.text_device_name),
                        "",
                        1,
                        mAct.getString(R.string.text_confirm),
                        mAct.getString(R.string.text_cancel)
                );
                AlertInputUtil.getInstance().setConfirmListener(content -> {
                    // Confirming empty input resets the alias to the device name instead of saving
                    // a blank one.
                    if (TextUtils.isEmpty(content))
                        content = set.getName();
                    alia.setText(content);
                    set.setAliasName(content);
                    // Writes the whole record back, replacing the stored row that has the same
                    // key.
                    GreenDAOManager.getInstance().getHardwareParamSetDao().insertOrReplace(set);
                });
                break;
            case R.id.device_detail_setting:
                Navigator.Device.toDeviceSettingAct(mAct, set.getMacOrAddr());
                break;
            case R.id.device_detail_delete:
                // Only the confirm callback acts; the cancel callback is empty, so cancelling
                // leaves everything unchanged.
                AlertUtil.getInstance().alertNormalGray(this, "确认删除", "是否删除该设备？", getString(R.string.text_confirm),
                        () -> {
                            String macAddr = set.getMacOrAddr();
                            HardwareConnector mConn = HardwareConnector.getInstance();
                            // equals is called on this record's key, so a connector that reports
                            // no address just yields false. The printer is disconnected before its
                            // record is deleted.
                            if (mConn.isConnected() && macAddr.equals(mConn.getHardwareMacAddr()))
                                mConn.disConn();
                            GreenDAOManager.getInstance().getHardwareParamSetDao().delete(set);
                            // Hands RESULT_OK to the launching activity before closing.
                            setResult(RESULT_OK);
                            finish();
                        },
                        getString(R.string.text_cancel),
                        () -> {
                        }
                );
                break;
            case R.id.device_detail_set_default:
                // TODO: 即将开放相关功能
                ToastUtils.show("即将开放");
                set.setIsDefaultSelected(true);
                break;
            case R.id.device_detail_dpi_group:
                //DPI
                showParamPop(set, "DPI");
                break;
            case R.id.device_detail_cmd_group:
                //CMD
                showParamPop(set, "CMD");
                break;


            case R.id.device_detail_brand_group:
                //BRAND
                ToastUtils.show("即将开放");
                break;
            default:
                break;
        }
    }


    /**
     * One selectable row in the picker. The first constructor fills the command pair and the
     * second the dpi/dot pair, leaving the other fields at their defaults. check marks the row
     * equal to the record's current value.
     */
    static class ParamModel {
        String param;   //参数：名称
        String cmd;     //参数：指令集
        int dpi;
        int dot;
        boolean check;    //是否是已选中

        public ParamModel(String param, String cmd, boolean check) {
            this.param = param;
            this.cmd = cmd;
            this.check = check;
        }

        public ParamModel(String param, int dpi, int dot, boolean check) {
            this.param = param;
            this.dpi = dpi;
            this.dot = dot;
            this.check = check;
        }

        public String getParam() {
            return param;
        }

        boolean isCheck() {
            return check;
        }
    }

    /**
     * mode is kept on the adapter so the item-click callback can tell which field a picked row
     * updates.
     */
    static class ParamAdapter extends BaseRecyclerViewAdapter<ParamModel> {
        //adapter显示的模式
        String mode;

        public ParamAdapter(String mode) {
            this.mode = mode;
        }

        @Override
        public void renderItemView(BaseViewHolder holder, int i, ParamModel model) {
            TextView name = holder.getView(R.id.tv_name);
            ImageView check = holder.getView(R.id.iv_check);
            name.setText(model.getParam());

            // Resource 0 clears the image, so unchecked rows show no tick. This matters because
            // views may be reused.
            check.setImageResource(model.isCheck() ? R.drawable.ic_list_single_checked : 0);
        }

        @Override
        public int getItemLayoutRes(int i) {
            return R.layout.item_pop_choose_param;
        }
    }


    /**
     * 设备参数弹窗：供bottomSheetDialog使用
     */
    private void showParamPop(HardwareParamSet set, String mode) {

        // Builds a fresh sheet, list and adapter on each call, fills the rows for the mode, wires
        // selection and cancel, then shows it.
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetDialog);
        View mView = LayoutInflater.from(this)
                .inflate(R.layout.pop_device_param, null);
        // The view is inflated with no parent, so layout params are set by hand to make it fill
        // the sheet's width.
        mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView title = mView.findViewById(R.id.pop_dialog_title);
        RecyclerView mRecyclerView = mView.findViewById(R.id.pop_dialog_recycler);
        ParamAdapter adapter = new ParamAdapter(mode);
        ArrayList<ParamModel> list = new ArrayList<>();
        if ("DPI".equals(mode)) {

            // Each row pairs a dpi with a dot count: 203 with 8, 300 with 12 and 600 with 24. Only
            // a row whose dpi equals the stored value is ticked, so any other stored dpi leaves
            // all three rows unticked.
            list.add(new ParamModel("203DPI", 203, 8, set.getDpi() == 203));
            list.add(new ParamModel("300DPI", 300, 12, set.getDpi() == 300));
            list.add(new ParamModel("600DPI", 600, 24, set.getDpi() == 600));
            adapter.replace(list);
        } else if ("CMD".equals(mode)) {
            title.setText(getString(R.string.device_pop_cmd_title));
            // Reads this.set, the activity field, and applies the same alias-over-command fallback
            // as the label. The match against "TSPL" or "CPCL" is exact and case-sensitive.
            String _cmd = TextUtils.isEmpty(this.set.getAliasCmd()) ? this.set.getCmd() : this.set.getAliasCmd();

            list.add(new ParamModel("TSPL", "TSPL", "TSPL".equals(_cmd)));
            list.add(new ParamModel("CPCL", "CPCL", "CPCL".equals(_cmd)));
            adapter.replace(list);
        } else if ("BRAND".equals(mode)) {
            title.setText(getString(R.string.device_pop_brand_title));

            adapter.replace(list);
        }
        adapter.setOnItemClickListener((view, i, data) -> {
            // The sheet is dismissed before the record changes.
            bottomSheetDialog.dismiss();
            //选中参数
            if ("DPI".equals(adapter.mode)) {
                // dpi and dot are always written together from the same row, so picking "300DPI"
                // stores 300 and 12.
                set.setDpi(data.dpi);
                set.setDot(data.dot);
                dpi.setText(String.format(Locale.ENGLISH, "%dDPI", set.getDpi()));
            } else if ("CMD".equals(mode)) {
                // Both command rows carry the same text in param and cmd, so picking "CPCL" sets
                // both the alias and the command to "CPCL".
                set.setAliasCmd(data.param);
                set.setCmd(data.cmd);
                cmd.setText(TextUtils.isEmpty(set.getAliasCmd()) ? set.getCmd() : set.getAliasCmd());
            }
            // Saves after the in-memory update for every mode, so the record written already holds
            // the new values.
            GreenDAOManager.getInstance().getHardwareParamSetDao().insertOrReplace(set);
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);

        //设置默认分隔线
        DividerItemDecoration divider = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        // Draws the divider drawable between rows instead of the platform's default divider.
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_space_dp1));
        mRecyclerView.addItemDecoration(divider);            //添加分隔线

        // Cancel only dismisses, so nothing is saved.
        mView.findViewById(R.id.cancel).setOnClickListener(v -> bottomSheetDialog.dismiss());

        bottomSheetDialog.setContentView(mView);
        bottomSheetDialog.show();
    }


    /**
     * Dialog:指令集说明
     */
    private void printerInstructions() {
        // Bottom sheet listing three instruction set names. Each name/title label pair gets the
        // same text, and the close icon dismisses the sheet.
        final BottomSheetDialog bsd = new BottomSheetDialog(mAct, R.style.BottomSheetDialog);
        View bsdView = LayoutInflater.from(mAct)
                .inflate(R.layout.bottom_layout_printer_instruction, null);
        bsdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        ImageView closeBtn = bsdView.findViewById(R.id.iv_close);
        TextView labelName1 = bsdView.findViewById(R.id.label_name_1);
        TextView labelTitle1 = bsdView.findViewById(R.id.label_title_name_1);
        TextView labelName2 = bsdView.findViewById(R.id.label_name_2);
        TextView labelTitle2 = bsdView.findViewById(R.id.label_title_name_2);
        TextView labelName3 = bsdView.findViewById(R.id.label_name_3);
        TextView labelTitle3 = bsdView.findViewById(R.id.label_title_name_3);

        labelName1.setText("TSPL");
        labelTitle1.setText("TSPL");
        labelName2.setText("CPCL");
        labelTitle2.setText("CPCL");
        labelName3.setText("ESC");
        labelTitle3.setText("ESC");

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bsd.dismiss();
            }
        });


        bsd.setContentView(bsdView);
        bsd.show();
    }
}
