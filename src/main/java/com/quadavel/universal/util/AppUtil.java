package com.quadavel.universal.util;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

/**
 * Facts about the app and its process, and hand-off to other apps.
 */
public class AppUtil {

    /** Manifest meta-data key holding the distribution channel. */
    public static final String META_CHANNEL = "CHANNEL";
    /** Manifest meta-data key holding the partner (invite) code sent at registration. */
    public static final String META_PARTNER = "PARTNER";

    private static final String TAOBAO_PACKAGE = "com.taobao.taobao";

    private AppUtil() {
    }

    /**
     * Name of the process with the given pid, or null when it cannot be read.
     */
    public static String getProcessName(int pid) {
        // Application.getProcessName exists from API 28 and covers only this process; other pids
        // and older releases read /proc.
        if (pid == Process.myPid() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        // cmdline holds the NUL-separated arguments; the first is the process name.
        try (FileInputStream in = new FileInputStream("/proc/" + pid + "/cmdline")) {
            // Names longer than 256 bytes come back cut to 256.
            byte[] buffer = new byte[256];
            int len = in.read(buffer);
            if (len <= 0) {
                return null;
            }
            int end = 0;
            // Stops at the first NUL, dropping later arguments and padding.
            while (end < len && buffer[end] != 0) {
                end++;
            }
            return new String(buffer, 0, end, StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The app's versionName from its package info, or "" when unknown.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName can be absent from the manifest.
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The distribution channel from the manifest meta-data {@link #META_CHANNEL}, or "".
     */
    public static String getChannel(Context context) {
        return getMetaData(context, META_CHANNEL);
    }

    /**
     * The partner code from the manifest meta-data {@link #META_PARTNER}, or "".
     */
    public static String getPartner(Context context) {
        return getMetaData(context, META_PARTNER);
    }

    private static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // get keeps the stored type, so an integer meta-data value 123 comes back as "123".
            Object value = meta == null ? null : meta.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * True when an app with the given package name is installed.
     */
    public static boolean isPkgInstalled(Context context, String packageName) {
        try {
            // From Android 11 another package is visible only when declared in the manifest's
            // queries; otherwise this reports it as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens a Taobao/Tmall web link in the Taobao app (its "taobao://" scheme).
     */
    public static void toTaobao(Context context, String url) {
        String target = url.replaceFirst("^https?://", "taobao://");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
        // Limits the intent to the package in TAOBAO_PACKAGE; when it is not installed
        // startActivity throws ActivityNotFoundException.
        intent.setPackage(TAOBAO_PACKAGE);
        // Needed when the context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
