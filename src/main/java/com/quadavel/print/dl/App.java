package com.quadavel.print.dl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.net.wifi.WifiManager;
import android.os.Process;

import androidx.multidex.MultiDexApplication;

import com.google.gson.internal.LinkedTreeMap;
import com.hjq.toast.ToastUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quadavel.print.dl.article.ArtBaseView;
import com.quadavel.print.dl.article.pojo.ArtDefault;
import com.quadavel.print.dl.article.pojo.CloudFontResp;
import com.quadavel.print.dl.funcArt.pojo.ArtEditParam;
import com.quadavel.print.dl.funcArt.pojo.ArtPrintPage;
import com.quadavel.print.dl.pojo.RefreshLimit;
import com.quadavel.print.dl.pojo.VipLimit;
import com.quadavel.universal.connector.HCReceiver;
import com.quadavel.universal.connector.HardwareConnector;
import com.quadavel.universal.db.GreenDAOManager;
import com.quadavel.universal.dir.DirectoryManager;
import com.quadavel.universal.excel.ExcelUtil;
import com.quadavel.universal.util.AppUtil;
import com.quadavel.universal.util.L;
import com.quadavel.universal.util.LanguageUtil;
import com.quadavel.universal.util.PreferenceUtil;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.poi.hssf.usermodel.HSSFWorkbookFactory;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class App extends MultiDexApplication {
    public static final String TAG = "app_com.quadavel";
    /**
     * Set only in the main process during onCreate, so getInstance returns null in other processes
     * and before onCreate runs. volatile makes the assignment visible to reads on other threads.
     */
    private static volatile App instance;
    private CompositeDisposable disposable;
    private boolean mainProcess;//是否在主进程
    private ArrayList<CloudFontResp.Folder> fontFolder = new ArrayList<>();
    private ArtEditParam printParam;
    private ArrayList<ArtDefault.Obj> printObjList;
    private ArrayList<ArtPrintPage> printExcelPage;
    private LinkedTreeMap<Integer, ArtBaseView<? extends ArtDefault.Obj>> inflateRenderList;
    private LinkedTreeMap<Integer, ArtBaseView<? extends ArtDefault.Obj>> inflatePrintList;
    private LinkedTreeMap<Integer, ArtBaseView<? extends ArtDefault.Obj>> priceRenderList;
    private LinkedTreeMap<Integer, ArtBaseView<? extends ArtDefault.Obj>> pricePrintList;
    private RefreshLimit refreshLimit;
    private VipLimit vipLimit;
    /**
     * volatile makes an ExcelUtil set on one thread visible to getExcel calls on another.
     */
    private volatile ExcelUtil excel;
    //蓝牙等
    private HCReceiver receiver;
    //微信
    private IWXAPI wechatApi;
    private String wechatCode;

    @Override
    protected void attachBaseContext(Context base) {
        //绑定多语言
        super.attachBaseContext(LanguageUtil.setLocale(base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //仅在主进程中初始化以下组件
        String processName = AppUtil.getProcessName(Process.myPid());
        // A null process name counts as the main process, so the main-process setup still runs
        // when the name can't be read. Any other name, such as a package:suffix service process,
        // skips that block.
        mainProcess = processName == null || processName.equals(getPackageName());
        if (mainProcess) {
            instance = this;
            disposable = new CompositeDisposable();
            //吐司
            ToastUtils.init(this);
            //蓝牙,wifi等
            HardwareConnector.getInstance().init(this, LoginManager.getInstance().getCreateFileUserId());
            // Registered only in the main process, so hardware state broadcasts reach just that
            // process's receiver.
            registerHCReceiver(this);
            //微信
            wechatApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
            wechatApi.registerApp("YOUR_WECHAT_APP_ID");
        }
        //初始化sharePref
        PreferenceUtil.getInstance().init(this);
        //初始化本地数据库
        GreenDAOManager.getInstance().init(this);
        //初始化目录
        DirectoryManager.getInstance().init(this, LoginManager.getInstance().getCreateFileUserId());
        //复制文件
        File fontFile = DirectoryManager.getInstance().createFontFile(this, "0", "AppFont");
        try {
            // The bundled AppFont asset is copied only when the target file does not exist yet, so
            // an existing file is never overwritten. Any exception is logged through L.wtf and
            // startup continues.
            if (!fontFile.exists()) {
                InputStream inputStream = getAssets().open("AppFont");
                FileOutputStream outputStream = new FileOutputStream(fontFile);
                byte[] buffer = new byte[1024];
                int len;
                // read returns -1 at end of stream, so the loop stops there. Each pass writes only
                // the len bytes just read, at most 1024.
                while ((len = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, len);
                }
                outputStream.flush();
                outputStream.close();
                inputStream.close();
            }
        } catch (Exception e) {
            L.wtf(e);
        }
        // Fresh limit objects are created on every process start, so their values begin from their
        // constructors' defaults in each process.
        refreshLimit = new RefreshLimit();
        vipLimit = new VipLimit();
        // These properties point Apache POI's StAX factory lookups at the Aalto XML classes.
        // Registering the HSSF provider lets WorkbookFactory open .xls workbooks.
        System.setProperty("org.apache.poi.javax.xml.stream.XMLInputFactory", "com.fasterxml.aalto.stax.InputFactoryImpl");
        System.setProperty("org.apache.poi.javax.xml.stream.XMLOutputFactory", "com.fasterxml.aalto.stax.OutputFactoryImpl");
        System.setProperty("org.apache.poi.javax.xml.stream.XMLEventFactory", "com.fasterxml.aalto.stax.EventFactoryImpl");
        WorkbookFactory.addProvider(new HSSFWorkbookFactory());
    }

    //excel
    public ExcelUtil getExcel() {
        return excel;
    }

    public void setExcel(ExcelUtil excel) {
        this.excel = excel;
    }

    public ArtEditParam getPrintParam() {
        return printParam;
    }

    public void setPrintParam(ArtEditParam printParam) {
        this.printParam = printParam;
    }

    public ArrayList<ArtDefault.Obj> getPrintObjList() {
        return printObjList;
    }

    public void setPrintObjList(ArrayList<ArtDefault.Obj> printObjList) {
        this.printObjList = printObjList;
    }

    public ArrayList<ArtPrintPage> getPrintExcelPage() {
        return printExcelPage;
    }

    public void setPrintExcelPage(ArrayList<ArtPrintPage> printExcelPage) {
        this.printExcelPage = printExcelPage;
    }

    //inflate预览
    public void setInflateDataList(LinkedTreeMap<Integer, ArtBaseView<? extends ArtDefault.Obj>> renderMap, LinkedTreeMap<Integer, ArtBaseView<? extends ArtDefault.Obj>> printMap) {
        // The render and print maps are replaced together as a pair, so a reader sees both from
        // the same call; setPriceDataList does the same for its pair.
        this.inflateRenderList = renderMap;
        this.inflatePrintList = printMap;
    }

    public LinkedTreeMap<Integer, ArtBaseView<? extends ArtDefault.Obj>> getInflateRenderList() {
        return inflateRenderList;
    }

    public LinkedTreeMap<Integer, ArtBaseView<? extends ArtDefault.Obj>> getInflatePrintList() {
        return inflatePrintList;
    }

    //excel预览
    public void setPriceDataList(LinkedTreeMap<Integer, ArtBaseView<? extends ArtDefault.Obj>> renderMap, LinkedTreeMap<Integer, ArtBaseView<? extends ArtDefault.Obj>> printMap) {
        this.priceRenderList = renderMap;
        this.pricePrintList = printMap;
    }

    public LinkedTreeMap<Integer, ArtBaseView<? extends ArtDefault.Obj>> getPriceRenderList() {
        return priceRenderList;
    }

    public LinkedTreeMap<Integer, ArtBaseView<? extends ArtDefault.Obj>> getPricePrintList() {
        return pricePrintList;
    }

    public static App getInstance() {
        return instance;
    }

    public RefreshLimit getRefreshLimit() {
        return refreshLimit;
    }

    public VipLimit getVipLimit() {
        return vipLimit;
    }

    public ArrayList<CloudFontResp.Folder> getFontFolder() {
        return fontFolder;
    }

    /**
     * The composite is null before onCreate and in non-main processes, so in those cases the
     * subscription is not tracked.
     */
    public void appendDispose(Disposable disposables) {
        if (disposable != null) {
            disposable.add(disposables);
        }
    }

    /**
     * In RxJava, a disposed CompositeDisposable immediately disposes anything added to it later.
     * Replacing it with a fresh one keeps appendDispose working, and in a non-main process this
     * call creates the first composite.
     */
    public void clearDispose() {
        if (disposable != null) {
            disposable.dispose();
        }
        disposable = new CompositeDisposable();
    }

    /**
     * 注册蓝牙、USB、WiFi状态变化广播
     */
    private void registerHCReceiver(Context context) {
        // This guard keeps a repeated call from registering a second receiver for the same
        // broadcasts.
        if (receiver != null) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        intentFilter.addAction("android.hardware.usb.action.USB_STATE");
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        receiver = new HCReceiver();
        // The receiver is registered on the passed context, which here is the application itself,
        // so it stays registered for the life of the process.
        context.registerReceiver(receiver, intentFilter);
    }

    public void logout() {

    }

    /**************************************************微信********************************************************/
    public IWXAPI getWechatApi() {
        return wechatApi;
    }

    public String getWechatCode() {
        return wechatCode;
    }

    public void setWechatCode(String wechatCode) {
        this.wechatCode = wechatCode;
    }
}
