/*
 * Package-level helpers used by the connector: hex formatting of byte arrays for logs, choosing
 * the bulk IN and OUT endpoints of a USB interface, and a pattern check on an IPv4-style address
 * string. None of them keep state, so they can be called in any order.
 */
package com.quadavel.universal.connector;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.text.TextUtils;

import com.quadavel.universal.util.L;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class HCUtil {
    /**
     * Writes each byte as two uppercase hex digits, e.g. {0x1B, 0x40} with separator "," gives
     * "1B,40". prefix goes before every byte, and no separator follows the last one.
     */
    static String bytesToHex(String prefix, String separator, byte[] data) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            buffer
                .append(prefix != null ? prefix : "")
                .append(String.format("%02X", data[i] & 0xff))
                .append(separator != null && i < data.length - 1 ? separator : "");
        }
        return buffer.toString();
    }

    static HCEnum.USBEndpointWrapper matchUSBEndpoint(UsbInterface usbInterface) {
        L.d("通讯数量："+usbInterface.getEndpointCount());
        UsbEndpoint out = null;
        UsbEndpoint in = null;
        // Endpoints that are not bulk are ignored. If two bulk endpoints share a direction, the
        // later index overwrites the earlier, so the last OUT and the last IN found are returned.
        for (int index = 0; index < usbInterface.getEndpointCount(); index++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(index);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    L.d("CMD","matchUSBEndpoint BulkEndpoint Out,index:"+index+",使用端点号："+endpoint.getEndpointNumber());
                    out = endpoint;
                } else if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    L.d("CMD","matchUSBEndpoint BulkEndpoint In,index:"+index+",使用端点号："+endpoint.getEndpointNumber());
                    in = endpoint;
                }
            }
        }
        return new HCEnum.USBEndpointWrapper(out, in);
    }

    static boolean checkIPAddressValid(String socketAddress) {
        if(TextUtils.isEmpty(socketAddress)) return false;
        String rule = "([0-9]{1,3}\\.)([0-9]{1,3}\\.)([0-9]{1,3}\\.)([0-9]{1,3})";
        Pattern pattern = Pattern.compile(rule);
        Matcher matcher = pattern.matcher(socketAddress);
        boolean result = false;
        while (matcher.find()) {
            if(matcher.groupCount()==4)result=true;
        }
        return result;
    }
}
