/*
 * Lists saved printer records on an SPP or BLE port from the HardwareParamSet table, or shows an
 * empty view instead when there are none. onRenderFinishInvoke builds the adapter, fills it
 * through fetchBluetoothRecord and wires up the RecyclerView. refreshUI repeats the fetch and the
 * visibility switch, so it needs onRenderFinishInvoke to have run first. Tapping a row's detail
 * view opens the launcher's screen for that record's address. An item click asks the host
 * DeviceRecordAct to search for the device when nothing is connected.
 */
package com.quadavel.print.dl.funcDevice.frag;

import android.content.Context;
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

public class RecordTabBluetoothFrag extends BaseFragment implements BaseRecyclerViewAdapter.OnItemClickListener<HardwareParamSet> {

    DeviceRecordAct.RecordAdapter recordAdapter;

    @BindView(R.id.device_func_rv)
    RecyclerView recyclerView;

    @BindView(R.id.empty_view)
    LinearLayout emptyView;

    /**
     * Set only by the one-argument constructor. An instance made with the no-arg constructor,
     * which Android uses when it recreates a fragment, keeps it null, and its detail taps then do
     * nothing.
     */
    Navigator.LauncherWrapper detailLauncher;

    public RecordTabBluetoothFrag() {
    }

    public RecordTabBluetoothFrag(Navigator.LauncherWrapper detailLauncher) {
        this.detailLauncher = detailLauncher;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    protected boolean onRenderFinishInvoke() {
        // The detail handler expects the tapped view's tag to be a HardwareParamSet. On each tap
        // it writes the address into the launcher's input Intent, overwriting the EXTRA_DATA left
        // by any earlier tap.
        recordAdapter = new DeviceRecordAct.RecordAdapter(getActivity(), v->{
            Object tag = v.getTag();
            if (!(tag instanceof HardwareParamSet) || detailLauncher == null) return;
            HardwareParamSet set = (HardwareParamSet) tag;
            L.d(set.toString());
            Intent input = detailLauncher.input;
            input.putExtra("EXTRA_DATA", set.getMacOrAddr());
            detailLauncher.launcher.launch(input);
        });

        recordAdapter.replace(fetchBluetoothRecord());
        recordAdapter.setItemListener(this);
        recordAdapter.setOnItemClickListener(this);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(mActivity, R.drawable.divider_space_dp10)));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setAdapter(recordAdapter);

        // A null or empty list hides the RecyclerView and shows the empty view; any record
        // reverses this.
        if (CollectionUtil.isNullOrEmpty(recordAdapter.getData())) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        return super.onRenderFinishInvoke();
    }


    /**
     * Reads recordAdapter and the bound views, so calling it before onRenderFinishInvoke has built
     * the adapter throws NullPointerException.
     */
    public void refreshUI() {
        recordAdapter.replace(fetchBluetoothRecord());
        if (CollectionUtil.isNullOrEmpty(recordAdapter.getData())) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(View v, int position, HardwareParamSet hardwareParamSet) {
        // itemClickInterval and ITEM_CLICK_INTERVAL_LIMIT come from BaseFragment. A click that
        // arrives sooner than the limit after the last accepted one is dropped, and only accepted
        // clicks reset the timestamp.
        if (System.currentTimeMillis() - itemClickInterval < ITEM_CLICK_INTERVAL_LIMIT) return;
        itemClickInterval = System.currentTimeMillis();
        if (!HardwareConnector.getInstance().isConnected() && getActivity() instanceof DeviceRecordAct) {
            ((DeviceRecordAct) getActivity()).searchBluetooth(hardwareParamSet);
        }
    }

    /**
     * Deletes rows whose port HCEnum rejects, from the table as well as the list, and keeps only
     * SPP and BLE rows. A row that matches the connected device's address, or is marked default,
     * is inserted at the front; others go at the end. Each front insert goes ahead of earlier
     * ones, so loading A (default) then B (connected) gives [B, A], and B then A gives [A, B].
     */
    private ArrayList<HardwareParamSet> fetchBluetoothRecord() {
        ArrayList<HardwareParamSet> data = new ArrayList<>();
        HardwareParamSetDao dao = GreenDAOManager.getInstance().getHardwareParamSetDao();
        // Clearing greenDAO's identity scope makes loadAll build fresh entities from the table
        // instead of returning instances cached by earlier loads.
        dao.detachAll();
        List<HardwareParamSet> records = dao.loadAll();
        HardwareParamSet set;
        Iterator<HardwareParamSet> iterator = records.iterator();
        while (iterator.hasNext()) {
            set = iterator.next();
            if (!HCEnum.isPortValid(set.getPort())) {
                //表中数据port非识别类型
                iterator.remove();
                dao.delete(set);
                continue;
            }
            HardwareConnector instance = HardwareConnector.getInstance();

            // Rows on any other valid port match no case and are left out of this list.
            switch (set.getPort()) {
                case HCEnum.PORT_SPP:
                case HCEnum.PORT_BLE: {
                    if (instance.isConnected()) {
                        if (instance.getHardwareMacAddr().equals(set.getMacOrAddr())) {
                            data.add(0, set);//已连接设备最上
                        } else if (set.getIsDefaultSelected()) {
                            data.add(0, set); //默认选择
                        } else {
                            data.add(set);
                        }
                        // This continue resumes the while loop, skipping the placement used when
                        // nothing is connected.
                        continue;
                    }
                    if (set.getIsDefaultSelected()) {
                        data.add(0, set);
                        continue;
                    }
                    data.add(set);
                    break;
                }
            }
        }
        return data;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.frag_record_tab_bluetooth;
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
