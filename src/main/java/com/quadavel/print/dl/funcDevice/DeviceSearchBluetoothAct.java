/*
 * Lets the user pick a Bluetooth printer, either by classic discovery through a broadcast receiver
 * or by a BLE scan callback, and connects to it through the shared HardwareConnector. afterCreate
 * builds the lists, registers the receiver and connection listener, snapshots bonded devices, then
 * posts a click on the retry button to start the first search. Found devices go into
 * searchingDevice and searchingMac, which the adapter renders; a tap either asks to bond first or
 * connects straight away. A bond finishing for bondingMac continues the connect, and an
 * onConnectResult of RUNNING saves the chosen parameters, returns them as the result and finishes.
 */
package com.quadavel.print.dl.funcDevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.hjq.toast.ToastUtils;
import com.quadavel.print.dl.AlertUtil;
import com.quadavel.print.dl.App;
import com.quadavel.print.dl.Navigator;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.print.dl.pojo.PrinterUtil;
import com.quadavel.universal.brand.BrandDeli;
import com.quadavel.universal.connector.HCEnum;
import com.quadavel.universal.connector.HardwareConnector;
import com.quadavel.universal.connector.HardwareParamSet;
import com.quadavel.universal.db.GreenDAOManager;
import com.quadavel.universal.util.CollectionUtil;
import com.quadavel.universal.util.DensityUtil;
import com.quadavel.universal.util.L;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseRecyclerViewAdapter;
import com.quadavel.universal.widget.RecyclerViewAdapter.BaseViewHolder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The status, connPort, bondingMac and connectingDevice fields are shared between the tap handler,
 * both search callbacks and the connection listener, all of which run on the main thread.
 */
public class DeviceSearchBluetoothAct extends BaseActivity {

  @BindView(R.id.device_search_recycler) RecyclerView recyclerView;
  @BindView(R.id.device_search_retry) TextView retry;
  @BindView(R.id.device_search_searching) View searchingGroup;
  @BindView(R.id.device_search_seaching) View searching;
  @BindView(R.id.empty_view) View emptyView;
  SearchAdapter searchAdater;
  private SPPSearchReceiver sppReceiver;
  private ScanCallback bleReceiver;

  /**
   * Newest device sits at index 0; searchingMac holds the same addresses and is only used to skip
   * devices already listed.
   */
  private ArrayList<HardwareParamSet> searchingDevice; //搜索到的设备
  private ArrayList<HardwareParamSet> cacheDevice;
  private ArrayList<String> searchingMac;
  /**
   * Keyed by address and rebuilt by setupBondedDevices; it decides whether a tap bonds or connects
   * and which badge each row shows.
   */
  private HashMap<String,BluetoothDevice> bondedDevice;

  private HCEnum.DCListenerIMPL connListener;

  /**
   * Set on a tap or on an automatic target match; onConnectResult saves and returns it, and the
   * bond handler uses it to carry on connecting after pairing.
   */
  private HardwareParamSet connectingDevice;
  /**
   * Comes from EXTRA_DATA; while set, discovery connects by itself to the found device whose
   * address equals target's.
   */
  HardwareParamSet target;

  Navigator.LauncherWrapper testModelLauncher;
  private long exitTime = Long.MAX_VALUE;
  @Override public void finishUI() {
    super.finishUI();
  }

  @Override protected int getLayoutId() {
    return R.layout.act_device_search_bluetooth;
  }

  @Override protected void afterCreate(Bundle savedInstanceState) {

    Parcelable parcelable = getIntent().getParcelableExtra("EXTRA_DATA");
    if(parcelable instanceof HardwareParamSet){
      target = (HardwareParamSet) parcelable;
      showLoading();
    }

    searchingDevice = new ArrayList<>();
    cacheDevice = new ArrayList<>();
    searchingMac = new ArrayList<>();
    bondedDevice = new HashMap<>();
    searchAdater = new SearchAdapter();
    // Three gates run in order: an existing connection only offers to disconnect (it does not then
    // connect to the tapped row), rapid repeat taps are dropped, and an unbonded device is paired
    // before any connect is attempted.
    searchAdater.setOnItemClickListener((view, index, itemData) -> {
      if(HardwareConnector.getInstance().isConnected()){

        String aliasName = HardwareConnector.getInstance().getHardwareAliasName();
        String deviceName = HardwareConnector.getInstance().getHardwareName();
        AlertUtil.getInstance().alertNormalGray(this, getString(R.string.hc_already_title),
        getString(R.string.hc_already_content,TextUtils.isEmpty(aliasName)?deviceName:aliasName),
        getString(R.string.text_confirm), ()->{
          HardwareConnector.getInstance().disConn();
        }, getString(R.string.text_cancel), ()->{});
        return;
      }

      // Both sides are in milliseconds: a tap 600 ms after the last accepted one is dropped
      // whenever ITEM_CLICK_INTERVAL_LIMIT is above 600.
      if (System.currentTimeMillis() - itemClickInterval < ITEM_CLICK_INTERVAL_LIMIT) {
        return;
      }
      itemClickInterval = System.currentTimeMillis();

      // The bonded map is only a snapshot from creation or the last completed bond, so a device
      // paired elsewhere meanwhile still takes this path.
      if(!bondedDevice.containsKey(itemData.getMacOrAddr())){
        AlertUtil.getInstance().alertNormalGray(this, getString(R.string.hc_bond_title),
        getString(R.string.hc_bond_content), getString(R.string.text_confirm), ()->{
          // createBond returning false is only logged; the loading indicator stays until
          // ACTION_BOND_STATE_CHANGED reports BOND_BONDED or BOND_NONE for bondingMac.
          boolean bonding = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(itemData.getMacOrAddr()).createBond();
          L.d("mac = "+itemData.getMacOrAddr() + " , bonding = "+bonding);
          bondingMac = itemData.getMacOrAddr();
          //记录当前待连接的蓝牙对象
          connectingDevice = itemData;
          showLoading();
        }, getString(R.string.text_cancel), ()->{});
        return;
      }

      //记录当前待连接的蓝牙对象
      connectingDevice = itemData;
      // The outcome arrives asynchronously in connListener.onConnectResult, which also dismisses
      // the loading shown next.
      HardwareConnector.getInstance().connect(connectingDevice.getPort(),connectingDevice.convertOption());
      showLoading();

    });

    View v = new View(this);
    // dp2px scales by screen density, so at density 3 the footer is 180 px tall.
    int width = DensityUtil.dp2px(this, 1);
    int height = DensityUtil.dp2px(this, 60);
    // The footer adds 60dp of blank space under the last item.
    v.setLayoutParams(new RecyclerView.LayoutParams(width,height));
    searchAdater.addFooterView(v);

    DividerItemDecoration dec = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
    // The divider drawable acts as a gap between rows rather than a drawn line.
    dec.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_space_dp10));
    recyclerView.addItemDecoration(dec);

    recyclerView.setLayoutManager(new LinearLayoutManager(mAct));
    recyclerView.setAdapter(searchAdater);

    // The receiver and listener must exist before the first search is posted below, or early
    // discovery broadcasts and connect results would be missed.
    setupSPPReceiver();
    setupBLEReceiver();
    setupConnectListener();
    setupConnectListener();
    // renderItemView reads bondedDevice, so the snapshot has to be filled before the first rows
    // bind.
    setupBondedDevices();

    View baseToolbar;
    baseToolbar = findViewById(R.id.base_toolbar);
    if(baseToolbar!=null) baseToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.gray_F1));
    View statusBar;
    statusBar = findViewById(R.id.view_status_placeholder);
    if(statusBar!=null) statusBar.setBackgroundColor(getColor(R.color.gray_F1));
    retry.setText(getString(R.string.text_search));
    // post queues the click behind the current work, so the first search runs only after
    // afterCreate has returned and the views are laid out.
    findViewById(android.R.id.content).post(()->retry.performClick());
  }

  private void setupBondedDevices() {
    // Clearing first means a device no longer bonded loses its badge; getBondedDevices gives every
    // paired device, printers or not.
    bondedDevice.clear();
    Set<BluetoothDevice> bondedCache = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
    for (BluetoothDevice bonded : bondedCache) bondedDevice.put(bonded.getAddress(), bonded);
  }

  /**
   * The field guard makes repeated calls register a single listener, and the field is what
   * onDestroy later removes.
   */
  private void setupConnectListener(){
    if(connListener!=null) return;

    HardwareConnector.getInstance().putConnectChangedListener(connListener = new HCEnum.DCListenerIMPL(){
      @Override
      public void onConnectResult(int port, int ret, Object obj) {
        dismissLoading();
        L.d("onConnectResult port = "+port + ", ret = "+ret + " , obj = "+obj);
        if(port != HCEnum.PORT_BLE && port != HCEnum.PORT_SPP) return;
        if(ret == HCEnum.RUNNING) {

          if(connectingDevice!=null){
            // Saving lets the next search load these parameters through getHardwareParamSet
            // instead of rebuilding defaults.
            GreenDAOManager.getInstance().getHardwareParamSetDao().insertOrReplace(connectingDevice);
            setResult(RESULT_OK, new Intent().putExtra("EXTRA_DATA", connectingDevice));
          }else{
            setResult(RESULT_OK);
          }
          finish();
        }
      }

      @Override
      public void onConnectChanged(int port, int ret, Object obj) {}

      @Override
      public void onUsbPermissionInfo(SparseArray<UsbDevice> array) {}
    });
  }

  /**
   * One receiver covers the discovery lifecycle and bond changes; it stays registered until
   * onDestroy.
   */
  private void setupSPPReceiver(){
    if(sppReceiver!=null) return;

    sppReceiver = new SPPSearchReceiver();
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
    intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
    intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
    intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
    registerReceiver(sppReceiver, intentFilter);
  }

  private void setupBLEReceiver(){
    if(bleReceiver!=null) return;
    // The same callback instance has to be passed to stopScan for the scanner to match the scan
    // started with it.
    bleReceiver = new BLESearchReceiver();
  }

  @Override
  @OnClick({R.id.device_search_retry}) protected void onViewClick(View v) {
    switch (v.getId()) {

      case R.id.device_search_retry: {
        // 65537: SPP, 65538: BLE; 131074: 搜索中
        if(connPort == HCEnum.PORT_SPP){
          if(status!=HCEnum.SEARCHING){
            startSearchSPP();
          }

        }else if(connPort == HCEnum.PORT_BLE){

          // A tap during a BLE scan stops it but leaves status and the timer alone; the timer
          // below resets them.
          if(status==HCEnum.SEARCHING){
            BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner().stopScan(bleReceiver);
            retry.setText(getString(R.string.text_search_again));

          }else{
            status = HCEnum.SEARCHING;

            searchingMac.clear();
            searchingDevice.clear();
            searchAdater.replace(new ArrayList<>());

            startSearchBLE();
            retry.setText(getString(R.string.text_search_again));
            ((View) retry.getParent()).setVisibility(View.GONE);



            // The one-element array lets the subscriber reach its own Disposable, which is only
            // assigned after subscribe returns.
            Disposable[] d = new Disposable[1];
            d[0] = Observable.interval(1L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(tick->{
              bleSearchCount++;
              // bleSearchCount reaches 16 on the sixteenth one-second tick, so a BLE scan lasts
              // about 16 seconds before it is stopped and the counter reset for the next run.
              if(bleSearchCount>15){
                dismissLoading();
                bleSearchCount = 0;
                status = HCEnum.IDLE;
                BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner().stopScan(bleReceiver);
                retry.setText(getString(R.string.text_search_again));
                ((View) retry.getParent()).setVisibility(View.VISIBLE);
                try{
                  d[0].dispose();
                }catch (Exception e){
                  L.wtf(e);
                }
              }
            }, err->L.wtf(err));
            mD.add(d[0]);
          }
        }

        break;
      }
    }
  }

  int connPort = HCEnum.PORT_SPP;
  int bleSearchCount = 0;
  private void startSearchSPP() {
    String manufacturer = TextUtils.isEmpty(Build.MANUFACTURER) ? "" : Build.MANUFACTURER.toLowerCase();
    String model = TextUtils.isEmpty(Build.MODEL) ? "" : Build.MODEL.toLowerCase();
    String product = TextUtils.isEmpty(Build.DEVICE) ? "" : Build.DEVICE.toLowerCase();
    // Cancelling a running discovery first makes startDiscovery begin a new session, so the
    // receiver sees fresh STARTED and FOUND broadcasts.
    if(BluetoothAdapter.getDefaultAdapter().isDiscovering()) BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
    BluetoothAdapter.getDefaultAdapter().startDiscovery();
  }

  /**
   * SEARCHING blocks restarting discovery and makes a repeated DISCOVERY_STARTED broadcast leave
   * the list alone.
   */
  int status;
  /**
   * Bond broadcasts for any other address are ignored.
   */
  String bondingMac;
  private boolean isBonding = false;

  private void startSearchBLE() {
    // getBluetoothLeScanner gives null while Bluetooth is off; the exception is only logged, and
    // the 16-tick timer still returns the screen to idle.
    try {
      BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner().startScan(bleReceiver);
    } catch (Exception e) {
      L.wtf(e);
    }
  }

  /**
   * Shows a bottom sheet with TSPL, CPCL and ESC entries; each test button opens the same question
   * dialog whose two answers only show a toast.
   */
  private void startTesting(){
    BottomSheetDialog bsd = new BottomSheetDialog(mAct, R.style.BottomSheetDialog);
    View layoutItem = LayoutInflater.from(mAct).inflate(R.layout.bottom_layout_start_testing, null);
    layoutItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    ImageView iv_close = layoutItem.findViewById(R.id.iv_close);
    TextView label_name_1 = layoutItem.findViewById(R.id.label_name_1);
    TextView label_title_name_1 = layoutItem.findViewById(R.id.label_title_name_1);
    TextView label_name_2 = layoutItem.findViewById(R.id.label_name_2);
    TextView label_title_name_2 = layoutItem.findViewById(R.id.label_title_name_2);
    TextView label_name_3 = layoutItem.findViewById(R.id.label_name_3);
    TextView label_title_name_3 = layoutItem.findViewById(R.id.label_title_name_3);

    TextView btn_test_1 = layoutItem.findViewById(R.id.label_test_1);
    TextView btn_test_2 = layoutItem.findViewById(R.id.label_test_2);
    TextView btn_test_3 = layoutItem.findViewById(R.id.label_test_3);

    label_name_1.setText("TSPL");
    label_title_name_1.setText("TSPL");

    label_name_2.setText("CPCL");
    label_title_name_2.setText("CPCL");

    label_name_3.setText("ESC");
    label_title_name_3.setText("ESC");

    iv_close.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        bsd.dismiss();
      }
    });

    btn_test_1.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        PrinterUtil.alertNormal(mAct,"打印机是否打印此标签？", "打印出条码即可，偏移属于正常现象。",
        "不出纸/乱码/死机", new Runnable() {
          @Override public void run() {
            ToastUtils.show("点击不出纸/乱码/死机");
          }
        }, "正常出纸", new Runnable() {
          @Override public void run() {
            ToastUtils.show("点击正常出纸");
          }
        });
      }
    });

    btn_test_2.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        PrinterUtil.alertNormal(mAct,"打印机是否打印此标签？", "打印出条码即可，偏移属于正常现象。",
        "不出纸/乱码/死机", new Runnable() {
          @Override public void run() {
            ToastUtils.show("点击不出纸/乱码/死机");
          }
        }, "正常出纸", new Runnable() {
          @Override public void run() {
            ToastUtils.show("点击正常出纸");
          }
        });
      }
    });

    btn_test_3.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        PrinterUtil.alertNormal(mAct,"打印机是否打印此标签？", "打印出条码即可，偏移属于正常现象。",
        "不出纸/乱码/死机", new Runnable() {
          @Override public void run() {
            ToastUtils.show("点击不出纸/乱码/死机");
          }
        }, "正常出纸", new Runnable() {
          @Override public void run() {
            ToastUtils.show("点击正常出纸");
          }
        });
      }
    });

    bsd.setContentView(layoutItem);
    bsd.show();
  }

  /**
   * Reverses afterCreate's setup; adapter and scanner are null-checked because the device may lack
   * Bluetooth or have it switched off.
   */
  @Override protected void onDestroy() {
    super.onDestroy();

    if (sppReceiver != null) unregisterReceiver(sppReceiver);
    if (connListener != null ) HardwareConnector.getInstance().removeConnectChangedListener(connListener);

    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    if(adapter!=null && adapter.isEnabled() && adapter.isDiscovering()) adapter.cancelDiscovery();
    if(adapter!=null && bleReceiver!=null && adapter.getBluetoothLeScanner()!=null) adapter.getBluetoothLeScanner().stopScan(bleReceiver);
  }

  class SPPSearchReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if(TextUtils.isEmpty(action)) return;
      switch (action) {
        case BluetoothAdapter.ACTION_DISCOVERY_STARTED: {
          // Skipping a repeated start keeps an ongoing session from wiping rows already found.
          if(status==HCEnum.SEARCHING) break;

          //开始搜索
          status = HCEnum.SEARCHING;

          searchingDevice.clear();
          searchingMac.clear();
          searching.setVisibility(View.VISIBLE);
          searchAdater.replace(new ArrayList<>());

          retry.setText(getString(R.string.text_search_again));
          ((View) retry.getParent()).setVisibility(View.GONE);
          break;
        }
        case BluetoothDevice.ACTION_FOUND: {

          Parcelable dev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
          if(!(dev instanceof BluetoothDevice)) return;
          BluetoothDevice device = (BluetoothDevice) dev;
          int bondState = device.getBondState();

          // MAX_VALUE matches no major class, so a device whose class cannot be read is filtered
          // out by the check below.
          int majorDeviceClass = Integer.MAX_VALUE;
          try {
            majorDeviceClass = device.getBluetoothClass().getMajorDeviceClass();
          } catch (Exception e) {
            L.wtf(e);
          }

          boolean hasNoName = device.getName() == null;
          boolean isPrinter = BluetoothClass.Device.Major.IMAGING == majorDeviceClass;
          boolean isAudioVideo = BluetoothClass.Device.Major.AUDIO_VIDEO == majorDeviceClass;

          L.d("SPP_FOUND = " + device.getAddress() + ":: " + device.getName());

          // Only named devices of the IMAGING or AUDIO_VIDEO major class are listed.
          if(hasNoName || !(isPrinter || isAudioVideo)) return;
          if(!searchingMac.contains(device.getAddress())){

            //查找已保存的设备参数，没有则按默认值创建
            HardwareParamSet comp = GreenDAOManager.getInstance().getHardwareParamSet(device.getAddress());
            if(comp==null){
              comp = new BrandDeli(App.getInstance()).createDefault();
              comp.setMacOrAddr(device.getAddress());
              comp.setName(device.getName());
              comp.setAliasName(device.getName());
              comp.setDpi(203);
              comp.setDot(8);
              comp.setQualityValue(150);
              comp.setBrand("得力");
              comp.setBrandLogo("");
              comp.setSdk("得力");
              comp.setCmd("TSPL");
            }
            // The port is always overwritten, so a record saved from BLE is connected over SPP
            // when found by classic discovery.
            comp.setPort(HCEnum.PORT_SPP);
            if(connPort==HCEnum.PORT_SPP){
              // Both lists are prepended at index 0 so they stay in the same order.
              searchingDevice.add(0, comp);
              searchingMac.add(0, device.getAddress());

              // The adapter gets a separate list holding the current rows, newest first.
              ArrayList<HardwareParamSet> temp = new ArrayList<>();
              temp.addAll(searchingDevice);
              searchAdater.replace(temp);
              searchAdater.notifyDataSetChanged();
              // Because each address is added once per session, a matching target starts at most
              // one connect per discovery run, and no bond check is made first.
              if(target!=null && target.getMacOrAddr().equals(comp.getMacOrAddr())){
                connectingDevice = comp;
                HardwareConnector.getInstance().connect(comp.getPort(),connectingDevice.convertOption());
              }
            }
          }
          break;
        }
        case BluetoothAdapter.ACTION_DISCOVERY_FINISHED: {
          //搜索结束

          dismissLoading();

          // connectingDevice stays: a connect cancels discovery, and its result or the bond
          // still in progress needs the tapped device.
          status = HCEnum.IDLE;
          // The empty view is judged from the adapter's data, so it appears only when nothing
          // passed the filters.
          emptyView.setVisibility(CollectionUtil.isNullOrEmpty(searchAdater.getData()) ? View.VISIBLE : View.GONE);
          retry.setText(getString(R.string.text_search_again));
          ((View) retry.getParent()).setVisibility(View.VISIBLE);
          break;
        }
        case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
          BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
          // This local status is the bond state and hides the search status field within this
          // case.
          int status = device.getBondState();

          if(TextUtils.isEmpty(bondingMac)) break;
          if(!device.getAddress().equals(bondingMac)) break;

          L.d(bondingMac + " bonding status = "+status);
          // After bonding the snapshot and rows are refreshed so the badge shows bonded; with a
          // pending device the connect starts and the loading stays until onConnectResult.
          if(BluetoothDevice.BOND_BONDED == status){

            if(connectingDevice!=null){
              setupBondedDevices();
              searchAdater.notifyDataSetChanged();
              HardwareConnector.getInstance().connect(HCEnum.PORT_SPP,connectingDevice.convertOption());
            }else{
              dismissLoading();
              setupBondedDevices();
              searchAdater.notifyDataSetChanged();
            }

          }

          else if(BluetoothDevice.BOND_NONE == status){
            dismissLoading();
            ToastUtils.show(R.string.hc_bond_failed);
          }
          break;
        default:
          break;
      }
    }
  }

  class BLESearchReceiver extends ScanCallback{
    @Override public void onScanResult(int callbackType, ScanResult result) {
      BluetoothDevice device = result.getDevice();
      // Unnamed devices are skipped before the duplicate check, so they never enter searchingMac.
      if(device==null || device.getName()==null) return;
      L.d("BLE_FOUND = " + device.getAddress() + ":: " + device.getName());
      if(searchingMac.contains(device.getAddress())) return;
      // Only LE or dual-mode devices pass; a missing class becomes -1 and is kept, while phones
      // and computers are dropped.
      if(!(device.getType() == BluetoothDevice.DEVICE_TYPE_LE || device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL)) return;

      int majorDeviceClass = device.getBluetoothClass() == null ? -1 : device.getBluetoothClass().getMajorDeviceClass();
      if(BluetoothClass.Device.Major.PHONE == majorDeviceClass || BluetoothClass.Device.Major.COMPUTER == majorDeviceClass) return;

      //查找已保存的设备参数，没有则按默认值创建
      HardwareParamSet comp = GreenDAOManager.getInstance().getHardwareParamSet(device.getAddress());
      if(comp==null){
        comp = new BrandDeli(App.getInstance()).createDefault();
        comp.setMacOrAddr(device.getAddress());
        comp.setAliasName(device.getName());
        comp.setName(device.getName());
        comp.setDpi(203);
        comp.setDot(8);
        comp.setQualityValue(150);
        comp.setBrand("得力");
        comp.setBrandLogo("");
        comp.setSdk("得力");
        comp.setCmd("TSPL");
      }
      // As in the SPP path, the port is forced to BLE whatever was saved.
      comp.setPort(HCEnum.PORT_BLE);
      if(connPort==HCEnum.PORT_BLE) {
        searchingDevice.add(0, comp);
        // searchingMac is only queried with contains, so appending it while the device goes to
        // index 0 does not affect duplicate skipping.
        searchingMac.add(device.getAddress());

        ArrayList<HardwareParamSet> temp = new ArrayList<>();
        temp.addAll(searchingDevice);
        searchAdater.replace(temp);
        searchAdater.notifyDataSetChanged();
      }
    }
  }

  /**
   * Each row shows name, address and a bond badge; default tag, brand/dpi, record and detail views
   * are hidden.
   */
  private class SearchAdapter extends BaseRecyclerViewAdapter<HardwareParamSet> {

    @Override public int getItemLayoutRes(int viewType) {
      return R.layout.item_hardware_device;
    }

    @Override public void renderItemView(BaseViewHolder holder, int position, HardwareParamSet data) {
      View defaultTag = holder.getView(R.id.device_tag_default);
      TextView title = holder.getView(R.id.device_title);
      TextView brandDpi = holder.getView(R.id.device_brand_dpi);
      TextView mac = holder.getView(R.id.device_mac);
      TextView record = holder.getView(R.id.device_record_status);
      TextView bond = holder.getView(R.id.device_status_bond);
      View detail = holder.getView(R.id.device_detail);

      defaultTag.setVisibility(View.GONE);
      title.setText(data.getName());
      brandDpi.setVisibility(View.GONE);
      record.setVisibility(View.GONE);

      // The top margin is set on every bind because holders are recycled and the layout's own
      // margin would otherwise remain.
      RelativeLayout.LayoutParams macParam = (RelativeLayout.LayoutParams) mac.getLayoutParams();
      macParam.topMargin = DensityUtil.dp2px(mContext, 12);
      mac.setLayoutParams(macParam);
      mac.setText(data.getMacOrAddr());

      // The badge follows the bondedDevice snapshot, so it changes only after setupBondedDevices
      // runs and the adapter is notified.
      boolean isBonded = bondedDevice.containsKey(data.getMacOrAddr());
      bond.setBackgroundResource(isBonded ? R.drawable.bg_rounded_btn_15_checked : R.drawable.bg_rounded_btn_15_normal);
      bond.setText(isBonded ? getString(R.string.hc_is_bond) : getString(R.string.hc_not_bond));
      bond.setVisibility(View.VISIBLE);

      detail.setVisibility(View.GONE);
    }
  }
}
