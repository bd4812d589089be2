/*
 * Turns Android system broadcasts into connector events: each recognised action (USB
 * attach/detach, the app's own USB permission reply, WiFi state and toggle changes, Bluetooth ACL
 * disconnect and adapter state) is mapped to an HCEnum event name and posted as an RxConnectEvent
 * through RxBusHelper. Most branches post only loss of connection. WiFi connecting and Bluetooth
 * turning on post nothing, and unknown actions fall through to default. Nothing is kept between
 * calls, so each onReceive works only from its own intent.
 */
package com.quadavel.universal.connector;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.text.TextUtils;

import com.quadavel.universal.util.RxBusHelper;

public class HCReceiver extends BroadcastReceiver {
    private static final String TAG = "app_com.quadavel";
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // getAction() can return null, and a switch on a null String throws NullPointerException,
        // so a missing or empty action ends here.
        if (TextUtils.isEmpty(action)) return;
        switch (action) {
            case HCEnum.USB_DEVICE_ATTACHED:
                RxBusHelper.get().post(new HCEnum.RxConnectEvent(HCEnum.USB_EVENT_ATTACH, null));
                break;
            case HCEnum.USB_DEVICE_DETACHED:
                RxBusHelper.get().post(new HCEnum.RxConnectEvent(HCEnum.USB_EVENT_DISCONNECTED_DETACH, null));
                break;
            case HCEnum.USB_PERMISSION_BORAD_CAST:
                boolean isGranted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                // The event carries Boolean true when permission was granted and null when it was
                // refused, so receivers test obj for null rather than for false.
                RxBusHelper.get().post(new HCEnum.RxConnectEvent(HCEnum.USB_EVENT_HAS_PERMISSION, isGranted ? true : null));
                break;

            case HCEnum.WIFI_CONNECT_CHANGE:
                Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                NetworkInfo networkInfo = null;
                if (parcelableExtra instanceof NetworkInfo) {
                    networkInfo = (NetworkInfo) parcelableExtra;
                } else return;

                boolean isWifiEvent = ConnectivityManager.TYPE_WIFI == networkInfo.getType();
                boolean isCurrentConnected = networkInfo.getDetailedState().equals(NetworkInfo.DetailedState.CONNECTED);
                boolean isCurrentDisconnected = networkInfo.getDetailedState().equals(NetworkInfo.DetailedState.DISCONNECTED);
                // The outer test lets only WiFi CONNECTED and DISCONNECTED states through; only
                // DISCONNECTED then posts an event, and a CONNECTED state falls through to break
                // without posting.
                if (isWifiEvent && (isCurrentConnected || isCurrentDisconnected)) {
                    if (isCurrentDisconnected) {
                        RxBusHelper.get().post(new HCEnum.RxConnectEvent(HCEnum.WIFI_EVENT_DISCONNECTED, null));
                    }
                }
                break;
            case HCEnum.WIFI_TOGGLE_CHANGE:
                //开关切换
                int wifiPreviousState = intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, WifiManager.WIFI_STATE_DISABLING);
                int wifiCurrentState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLING);
                boolean unchanged = wifiPreviousState == wifiCurrentState;
                boolean isDisConnected = wifiCurrentState == WifiManager.WIFI_STATE_DISABLED;
                boolean isConnected = wifiCurrentState == WifiManager.WIFI_STATE_ENABLED;
                if (unchanged || isConnected || !isDisConnected) return;
                //开——关
                RxBusHelper.get().post(new HCEnum.RxConnectEvent(HCEnum.WIFI_EVENT_DISCONNECTED, null));
                break;
            case HCEnum.BLUETOOTH_CONNECT_DISCONNECTED:
                RxBusHelper.get().post(new HCEnum.RxConnectEvent(HCEnum.BLUETOOTH_EVENT_DISCONNECTED, null));
                break;
            case HCEnum.BLUETOOTH_STATE_CHANGE:
                // Defaults to -1 when the extra is missing, which matches no case; only STATE_OFF
                // posts BLUETOOTH_EVENT_DISCONNECTED.
                int btStatus = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                switch (btStatus) {
                    case BluetoothAdapter.STATE_OFF:
                        RxBusHelper.get().post(new HCEnum.RxConnectEvent(HCEnum.BLUETOOTH_EVENT_DISCONNECTED, null));
                        break;
                }
                break;
            default:
                break;
        }
    }
}
