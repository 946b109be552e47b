/*
 * Resolves and applies the app's display locale. getLocale prefers a stored value and otherwise
 * maps the current resource locale onto one of three supported locales: Chinese, Taiwan Chinese or
 * English. setLocale writes a new locale into the context's resource configuration and stores it
 * as Gson JSON, which getLocale later parses back. Reads and writes both go through VpnUtils under
 * one key.
 */
package cc.oasis.minor1.commonKfjsq;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import cc.oasis.minor1.commonKfjsq.util.VpnUtils;

import com.google.gson.Gson;

import java.util.Locale;

public class LanguageUtil {
    private static final String SP_KEY_LOCALE = "LOCALE_SP_KEY";
    public static final Locale CHINESE_LOCALE = Locale.CHINESE;
    public static final Locale TAIWAN_LOCALE = Locale.TAIWAN;
    public static final Locale ENGLISH_LOCALE = Locale.ENGLISH;
    private static String TAG = "LanguageUtil";

    /**
     * A null context falls back to Chinese. From API 24 the first entry of the configured locale
     * list is used; older versions read the single legacy locale field.
     */
    public static Locale getSystemLocale(Context context) {
        if (context == null)
            return CHINESE_LOCALE;
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                ? context.getResources().getConfiguration().getLocales().get(0) : context.getResources()
                .getConfiguration().locale;
    }


    public static Locale getLocale(Context context, int mTextSize) {
        if (context == null) {
            return null;
        }

        String localeLanguage = VpnUtils.getString(context, SP_KEY_LOCALE, "");
        Locale loc = null;
        // With nothing stored, the system locale is mapped: zh_HK gives Taiwan, zh_SG gives
        // Chinese, en_US gives English, and fr_FR falls back to Chinese.
        if (TextUtils.isEmpty(localeLanguage)) {
            loc = getSystemLocale(context);
            if (loc != null) {
                if (loc.getLanguage().equals("zh")) {
                    if (loc.getCountry().equalsIgnoreCase("cn")) {
                        loc = CHINESE_LOCALE;
                    } else if (loc.getCountry().equalsIgnoreCase("tw") || loc.getCountry().equalsIgnoreCase("hk")) {
                        loc = LanguageUtil.TAIWAN_LOCALE;
                    } else {
                        loc = CHINESE_LOCALE;
                    }
                } else if (loc.equals(TAIWAN_LOCALE)) {
                    loc = TAIWAN_LOCALE;
                } else if (loc.getLanguage().equals("en")) {
                    loc = ENGLISH_LOCALE;
                } else {
                    loc = CHINESE_LOCALE;
                }
            } else {
                loc = CHINESE_LOCALE;
            }
        } else {
            // Short codes are matched first. Anything else, such as the JSON that saveLocale
            // writes, is parsed by Gson into a Locale.
            if ("en".equals(localeLanguage)) {
                loc = ENGLISH_LOCALE;
            } else if ("zh".equals(localeLanguage)) {
                loc = CHINESE_LOCALE;
            } else if ("zh_TW".equals(localeLanguage)) {
                loc = TAIWAN_LOCALE;
            } else {
                loc = new Gson().fromJson(localeLanguage, Locale.class);
            }
        }
        return loc;
    }

    private static void saveLocale(Context context, Locale locale) {
        String s = new Gson().toJson(locale);
        VpnUtils.putString(context, SP_KEY_LOCALE, s);
    }

    public static boolean setLocale(int mTextSize, Context context, Locale locale) {
        if (context == null)
            return false;

        // Compares against the current resource locale, which updateConfiguration then changes. A
        // second call with the same locale therefore returns false and stores nothing.
        if (isLocaleDifferent(context, locale)) {
            Resources resources = context.getResources();
            Configuration config = resources.getConfiguration();

            // From API 24 both the primary locale and the locale list are set; older versions only
            // have the locale field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                config.setLocale(locale);
                config.setLocales(new LocaleList(locale));
            } else {
                config.locale = locale;
            }

            resources.updateConfiguration(config, resources.getDisplayMetrics());
            context.createConfigurationContext(config);
            saveLocale(context, locale);
            return true;
        }
        return false;
    }

    private static boolean isLocaleDifferent(Context context, Locale locale) {
        return locale != null && !getSystemLocale(context).equals(locale);
    }
}
