/*
 * Gives screens short names for shared helpers and passes nearly every call straight to VpnUtils,
 * so values land in the app's default SharedPreferences and messages appear as short toasts. Only
 * isCurrentVersion, isFirstDisconnect and clearVipInfo add logic of their own, reading or writing
 * fixed keys through VpnUtils.
 */
package cc.oasis.minor1.commonKfjsq.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import cc.oasis.minor1.KfjsqEntity.VpnLine;

/**
 * The VpnUtils helpers under the names some screens use. Everything shared is done by VpnUtils.
 */
public class PrefsUtil {

    /**
     * Only read in this class; once today's date is stored under it, isFirstDisconnect returns
     * false for the rest of the day.
     */
    private static final String LAST_DISCONNECT_DAY_KEY = "last_dis_connect_day";

    /**
     * Each getter returns defValue when the key is missing or holds another type, and each put is
     * written with apply(), so VpnUtils.commit() is needed to be sure it reached disk.
     */
    public static String getString(Context context, String key, String defValue) {
        return VpnUtils.getString(context, key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        VpnUtils.putString(context, key, value);
    }

    public static int getInt(Context context, String key, int defValue) {
        return VpnUtils.getInt(context, key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        VpnUtils.putInt(context, key, value);
    }

    public static long getLong(Context context, String key, long defValue) {
        return VpnUtils.getLong(context, key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        VpnUtils.putLong(context, key, value);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return VpnUtils.getBoolean(context, key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        VpnUtils.putBoolean(context, key, value);
    }

    public static void initPrefs() {
        // This does not load preferences; like clearCache it only empties the VpnUtils cache of
        // resolved host addresses.
        VpnUtils.clearCache();
    }

    public static void clearCache() {
        VpnUtils.clearCache();
    }

    public static String getLanguage(Context context) {
        return VpnUtils.getLanguage(context);
    }

    public static String getAppVersion(Context context) {
        return DeviceInfo.getVersionName(context);
    }

    public static String getSavedVersion(Context context) {
        // Returns the running app's version name, the same value as getAppVersion, not anything
        // stored.
        return DeviceInfo.getVersionName(context);
    }

    /**
     * True while versionFlag is the version of the running app; callers refresh when it is not.
     */
    public static boolean isCurrentVersion(String versionFlag, Context context) {
        // A null or empty flag gives false, so nothing stored yet counts as outdated; "2.1.0"
        // against a running "2.1.0" gives true.
        return !TextUtils.isEmpty(versionFlag) && versionFlag.equals(DeviceInfo.getVersionName(context));
    }

    public static boolean isToday(long time) {
        // Compares against the current calendar day; shouldUpdate below is its exact negation.
        return VpnUtils.isWithinPeriod(time);
    }

    public static boolean shouldUpdate(long time) {
        return VpnUtils.isUpdateDue(time);
    }

    public static void showMessage(Context context, String msg) {
        VpnUtils.showMessage(context, msg);
    }

    public static void showServerMessage(Context context, String msg) {
        VpnUtils.showMessage(context, msg);
    }

    public static void showErrorDialog(Context context, String msg) {
        // Shows a short toast, not a dialog; a null context or empty msg shows nothing.
        VpnUtils.showMessage(context, msg);
    }

    public static void setPasswordHidden(EditText editText) {
        VpnUtils.initPasswordEdit(editText);
    }

    public static boolean isValidEmail(String text) {
        return VpnUtils.isEmail(text);
    }

    public static boolean isPlaceholderEmail(String account) {
        return VpnUtils.isPlaceholderEmail(account);
    }

    public static String formatPhoneNumber(String phone) {
        // "12345678" becomes "123****5678", because the first three and last four are kept even
        // when only one character lies between them.
        return VpnUtils.formatPhoneNickname(phone);
    }

    public static String substringBetween(String text, String open, String close, boolean withDelimiters) {
        return VpnUtils.substringBetween(text, open, close, withDelimiters);
    }

    public static String encode(String text, boolean isUrl) {
        return VpnUtils.encode(text, isUrl);
    }

    public static String decode(String text, boolean isUrl) {
        return VpnUtils.decode(text, isUrl);
    }

    public static String getPayWayDisplayName(String name) {
        return VpnUtils.getPayWayDisplayName(name);
    }

    public static int getPayWayLogoResId(String name) {
        return VpnUtils.getPayWayLogo(name);
    }

    public static boolean shouldShowVipDialog(Context context) {
        // Has a side effect: a true answer stores the current time, so a second call on the same
        // day gives false; call it only when the dialog will really be shown.
        return VpnUtils.shouldShowVipGuide(context);
    }

    public static boolean isLineChanged(Context context, VpnLine line) {
        // Also stores the line's host and port, so asking twice about one line gives true and then
        // false.
        return VpnUtils.isLineChanged(context, line);
    }

    /**
     * True when no disconnect has been stored for today under "last_dis_connect_day"
     * (day as "yyyy-MM-dd").
     */
    public static boolean isFirstDisconnect(Context context) {
        // A missing key reads as "", which never equals a date, so the first check ever returns
        // true.
        String lastDay = VpnUtils.getString(context, LAST_DISCONNECT_DAY_KEY, "");
        return !DateUtil.getTodayDate().equals(lastDay);
    }

    /**
     * Drops the stored VIP group, group list and end time once the VIP time has run out.
     */
    public static void clearVipInfo(Context context) {
        // Zero and "" serve as the cleared values; the writes go through apply() and are not
        // flushed here.
        VpnUtils.putLong(context, Constants.USER_VIP_GROUP_ID_KEY, 0L);
        VpnUtils.putString(context, Constants.USER_VIP_GROUP_NAME_KEY, "");
        VpnUtils.putString(context, Constants.USER_VIP_GROUPS_KEY, "");
        VpnUtils.putLong(context, Constants.USER_VIP_END_TIME_KEY, 0L);
    }
}
