package com.quadavel.universal.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.luck.picture.lib.language.LanguageConfig;
import com.quadavel.universal.Const;

import java.util.Locale;

/**
 * The app's display language. The language setting stores one value of the array
 * R.array.setting_language_select under {@link Const.ORIGIN#LANGUAGE_SETTING_CACHE}:
 * {@link Const.ORIGIN#LANGUAGE_SETTING_DEFAULT} ("SYSTEM", follow the phone), {@link #LANGUAGE_CN}
 * or {@link #LANGUAGE_EN}.
 */
public class LanguageUtil {

    /** Stored value for simplified Chinese. */
    public static final String LANGUAGE_CN = "zh";
    /** Stored value for English. */
    public static final String LANGUAGE_EN = "en";

    private LanguageUtil() {
    }

    /**
     * The locale chosen in the language setting, or the phone's locale when it follows the system.
     */
    private static Locale getAppLocale(Context context) {
        // Read through the static getter because this runs from attachBaseContext, before
        // PreferenceUtil.init.
        String value = PreferenceUtil.getString(context, Const.ORIGIN.LANGUAGE_SETTING_CACHE,
                Const.ORIGIN.LANGUAGE_SETTING_DEFAULT);
        if (LANGUAGE_CN.equals(value)) {
            return Locale.SIMPLIFIED_CHINESE;
        }
        if (LANGUAGE_EN.equals(value)) {
            return Locale.ENGLISH;
        }
        // Any other stored value, including the default "SYSTEM", follows the phone.
        return getSystemLocale();
    }

    private static Locale getSystemLocale() {
        // Resources.getSystem gives the device configuration, unaffected by the locale this class
        // applies to the app's contexts.
        Configuration config = Resources.getSystem().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 the first entry of the user's language list.
            return config.getLocales().get(0);
        }
        return config.locale;
    }

    /**
     * Returns a context whose resources use the app's language; used from attachBaseContext.
     */
    public static Context setLocale(Context context) {
        Locale locale = getAppLocale(context);
        // Also the JVM default, so formatting with the default locale matches the UI language.
        Locale.setDefault(locale);
        // A copy, so the passed context's own configuration stays unchanged.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }

    /**
     * True when the app shows Chinese.
     */
    public static boolean isLanguageLocaleCN(Context context) {
        // Compares the language only, so a Traditional Chinese phone locale also counts as
        // Chinese.
        return "zh".equals(getAppLocale(context).getLanguage());
    }

    /**
     * The PictureSelector language matching the app's language.
     */
    public static int convertToPictureSelectorLanguage(Context context) {
        return isLanguageLocaleCN(context) ? LanguageConfig.CHINESE : LanguageConfig.ENGLISH;
    }

    /**
     * The language parameter passed to the app's web pages: "zh_CN" or "en_US".
     */
    public static String convertWebLanguage(Context context) {
        return isLanguageLocaleCN(context) ? "zh_CN" : "en_US";
    }
}
