/*
 * Lists saved printer records on the WiFi port from the HardwareParamSet table, or shows an empty
 * view when there are none, in the same way as the Bluetooth tab. onRenderFinishInvoke creates the
 * adapter, loads it through fetchWIFIRecord and attaches it to the RecyclerView. refreshUI reloads
 * the records, redoes the visibility switch and depends on that setup having run. A tap on a row's
 * detail view launches the detail screen with the record's address. An item click asks the host
 * DeviceRecordAct to search over WiFi while nothing is connected.
 */
package com.quadavel.print.dl.funcDevice.frag;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.greendao.HardwareParamSetDao;
import com.quadavel.print.dl.Navigator;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.base.BaseFragment;
import com.quadavel.print.dl.funcDevice.DeviceRecordAct;
import com.quadavel.universal.connector.HCEnum;
import com.quadavel.universal.connector.HardwareConnector;
import com.quadavel.universal.connector.HardwareParamSet;
import com.quadavel.universal.db.GreenDAOManager;
import com.quadavel.universal.util.CollectionUtil;
import com.quadavel.universal.util.L;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class RecordTabWifiFrag extends BaseFragment implements BaseRecyclerViewAdapter.OnItemClickListener<HardwareParamSet>{

    DeviceRecordAct.RecordAdapter recordAdapter;

    @BindView(R.id.device_func_rv)
    RecyclerView recyclerView;

    @BindView(R.id.empty_view)
    LinearLayout emptyView;
    /**
     * Null when the fragment is built by the no-arg constructor, in which case the detail handler
     * returns without launching.
     */
    Navigator.LauncherWrapper detailLauncher;

    public RecordTabWifiFrag() {
    }

    public RecordTabWifiFrag(Navigator.LauncherWrapper detailLauncher) {
        this.detailLauncher = detailLauncher;
    }

    @Override
    protected boolean onRenderFinishInvoke() {
        // Only views tagged with a HardwareParamSet launch anything. EXTRA_DATA on the launcher's
        // input Intent is overwritten on every tap before the launch.
        recordAdapter = new DeviceRecordAct.RecordAdapter(getActivity(), v->{
            Object tag = v.getTag();
            if (!(tag instanceof HardwareParamSet) || detailLauncher == null) return;
            HardwareParamSet set = (HardwareParamSet) tag;
            L.d(set.toString());
            Intent input = detailLauncher.input;
            input.putExtra("EXTRA_DATA", set.getMacOrAddr());
            detailLauncher.launcher.launch(input);
        });

        recordAdapter.setItemListener(this);
        recordAdapter.replace(fetchWIFIRecord());
        recordAdapter.setOnItemClickListener(this);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mActivity,DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(mActivity, R.drawable.divider_space_dp10)));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setAdapter(recordAdapter);

        // Null or empty data shows only the empty view; otherwise only the list is shown.
        if(CollectionUtil.isNullOrEmpty(recordAdapter.getData())){
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        return super.onRenderFinishInvoke();
    }

    /**
     * Needs recordAdapter from onRenderFinishInvoke; before that it throws NullPointerException.
     */
    public void refreshUI(){
        recordAdapter.replace(fetchWIFIRecord());
        if(CollectionUtil.isNullOrEmpty(recordAdapter.getData())){
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(View v, int position, HardwareParamSet hardwareParamSet) {
        // Debounces with BaseFragment's timestamp: clicks within ITEM_CLICK_INTERVAL_LIMIT of the
        // last accepted click are ignored and do not move the timestamp.
        if (System.currentTimeMillis() - itemClickInterval < ITEM_CLICK_INTERVAL_LIMIT) return;
        itemClickInterval = System.currentTimeMillis();
        // While a device is connected, or when the host is not a DeviceRecordAct, the click does
        // nothing further.
        if (!HardwareConnector.getInstance().isConnected() && getActivity() instanceof DeviceRecordAct) {
            ((DeviceRecordAct) getActivity()).searchWIFI(hardwareParamSet);
        }
    }

    /**
     * Uses the same filter and order as the Bluetooth fetch but keeps only PORT_WIFI rows. Rows
     * with an unrecognized port are removed from the table, a connected or default row is inserted
     * at index 0, and the rest are appended. When two rows go to the front, the one loaded later
     * ends up first.
     */
    private ArrayList<HardwareParamSet> fetchWIFIRecord() {
        ArrayList<HardwareParamSet> data = new ArrayList<>();
        HardwareParamSetDao dao = GreenDAOManager.getInstance().getHardwareParamSetDao();
        // detachAll drops greenDAO's cached entities so that loadAll returns rows as they are
        // currently stored.
        dao.detachAll();
        List<HardwareParamSet> records = dao.loadAll();
        HardwareParamSet set;
        Iterator<HardwareParamSet> iterator = records.iterator();
        while (iterator.hasNext()) {
            set = iterator.next();
            if (!HCEnum.isPortValid(set.getPort())) {
                //表中数据port非识别类型
                iterator.remove();
                // The row is deleted from the table, not only skipped, so it will not come back on
                // later fetches.
                dao.delete(set);
                continue;
            }
            HardwareConnector instance = HardwareConnector.getInstance();
            
            switch (set.getPort()){
                // Every port except PORT_WIFI matches no case and is left out.
                case HCEnum.PORT_WIFI:{
                    if (instance.isConnected()) {
                        if (instance.getHardwareMacAddr().equals(set.getMacOrAddr())) {
                            data.add(0, set); //已连接设备最上
                        } else if (set.getIsDefaultSelected()) {
                            data.add(0, set); //默认选择
                        } else {
                            data.add(set);
                        }
                        continue;
                    }
                    if (set.getIsDefaultSelected()) {
                        data.add(0, set);
                        continue;
                    }
                    data.add(set);
                }
            }
        }
        return data;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_record_tab_wifi;
    }

    @Override
    protected boolean setupParams() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is created only in onRenderFinishInvoke, so a copy removed before it
        // rendered has none.
        if (recordAdapter != null) recordAdapter.setItemListener(null);
    }
}
