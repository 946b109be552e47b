package cc.oasis.minor1.commonKfjsq.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.Toast;

import cc.oasis.minor1.KfjsqEntity.AppInfo;
import cc.oasis.minor1.KfjsqEntity.LineRuleFileState;
import cc.oasis.minor1.KfjsqEntity.MessageDetail;
import cc.oasis.minor1.KfjsqEntity.VpnLine;
import cc.oasis.minor1.KfjsqEntity.VpnLineName;
import cc.oasis.minor1.KfjsqUI.intelligentmodel.AppListCache;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.LanguageUtil;
import cc.oasis.minor1.db.VpnLineDbUtils;

import com.evtatix.encryption.jni.JNI;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * App-wide helpers: preferences (the app's default SharedPreferences), the request and storage
 * encoding, short messages, input checks and small formatting jobs.
 */
public class VpnUtils {
    private static final String TAG = "VpnUtils";

    /**
     * Account names that the app generates for device logins end with this suffix; they are not
     * real mailboxes.
     */
    private static final String DEVICE_ACCOUNT_SUFFIX = "@device.example";

    /**
     * Encryption type used for values stored on the device and passed between screens.
     */
    private static final int STORAGE_ENCRYPT_TYPE = 1;

    private static final String READ_MSG_LIST_KEY = "read_msg_list";
    private static final String UNREAD_COUNT_KEY = "unread_count";
    private static final String LAST_CONNECT_LINE_KEY = "key_old_select_line";
    private static final String VIP_GUIDE_TIME_KEY = "vip_privilege_time";

    /**
     * Addresses resolved by getHostIp, by host name. Dropped by clearCache.
     */
    private static final Map<String, String> hostIpCache = new ConcurrentHashMap<>();

    /**
     * The preferences used last, so that commit() can flush them without a context.
     */
    private static volatile SharedPreferences lastPrefs;

    // ---------------------------------------------------------------- preferences

    private static SharedPreferences getPrefs(Context context) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        lastPrefs = p;
        return p;
    }

    public static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    /**
     * Returns defValue when the key is missing or holds another type.
     */
    public static String getString(Context context, String key, String defValue) {
        try {
            return getPrefs(context).getString(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public static void putInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        try {
            return getPrefs(context).getInt(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public static void putLong(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        try {
            return getPrefs(context).getLong(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        try {
            return getPrefs(context).getBoolean(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public static void saveString(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void writeString(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void putPrefString(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static String readString(Context context, String key, String defValue) {
        return getString(context, key, defValue);
    }

    public static String getPrefString(Context context, String key, String defValue) {
        return getString(context, key, defValue);
    }

    public static String getStringPref(Context context, String key, String defValue) {
        return getString(context, key, defValue);
    }

    public static void saveInt(Context context, String key, int value) {
        putInt(context, key, value);
    }

    public static void saveLong(Context context, String key, long value) {
        putLong(context, key, value);
    }

    public static void putPrefLong(Context context, String key, long value) {
        putLong(context, key, value);
    }

    public static long getPrefLong(Context context, String key, long defValue) {
        return getLong(context, key, defValue);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    /**
     * Writes every pending preference change to disk before returning. Does nothing before the
     * preferences were first used.
     */
    public static void commit() {
        SharedPreferences p = lastPrefs;
        if (p != null) {
            p.edit().commit();
        }
    }

    // ---------------------------------------------------------------- caches

    /**
     * Forgets the host addresses resolved by getHostIp, so the next lookup asks DNS again.
     */
    /**
     * Registers a receiver that only this app's own broadcasts reach: not exported from Android 13,
     * and behind the app's signature permission (declared in the manifest) below it.
     */
    public static void registerNotExported(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    public static void clearCache() {
        hostIpCache.clear();
    }

    public static void clearAll() {
        clearCache();
    }

    public static void clearLoginState() {
        clearCache();
    }

    public static void clearPrefs() {
        clearCache();
    }

    public static void clearVpnState() {
        clearCache();
    }

    // ---------------------------------------------------------------- language and versions

    /**
     * Language code of the app's locale: "zh-tw" for Taiwan, "en" for English, "zh-cn" for
     * everything else.
     */
    public static String getLanguage(Context context) {
        Locale locale = LanguageUtil.getLocale(context, 0);
        if (locale == null) {
            return "zh-cn";
        }
        if ("en".equals(locale.getLanguage())) {
            return "en";
        }
        if ("zh".equals(locale.getLanguage())) {
            String country = locale.getCountry();
            if ("TW".equalsIgnoreCase(country) || "HK".equalsIgnoreCase(country)) {
                return "zh-tw";
            }
        }
        return "zh-cn";
    }

    public static String getClientVersion(Context context) {
        return DeviceInfo.getVersionName(context);
    }

    public static String getStoredVersion(Context context) {
        return DeviceInfo.getVersionName(context);
    }

    // ---------------------------------------------------------------- encoding

    /**
     * Encrypts text with the app's native codec (type 1). isUrl selects the URL-safe form. Empty
     * text gives "".
     */
    public static String encode(String text, boolean isUrl) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return JNI.getInstance().getEncrypt(text, isUrl, STORAGE_ENCRYPT_TYPE);
    }

    /**
     * Inverse of encode. Empty text gives "".
     */
    public static String decode(String text, boolean isUrl) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return JNI.getInstance().getDecrypt(text, isUrl, STORAGE_ENCRYPT_TYPE);
    }

    public static String encryptString(String text, boolean isUrl) {
        return encode(text, isUrl);
    }

    public static String encodeForLog(String text, boolean isUrl) {
        return encode(text, isUrl);
    }

    public static String decryptString(String text, boolean isUrl) {
        return decode(text, isUrl);
    }

    public static String decodeKey(String text, boolean isUrl) {
        return decode(text, isUrl);
    }

    public static String decodeValue(String text, boolean isUrl) {
        return decode(text, isUrl);
    }

    /**
     * Request body: with gzip the UTF-8 json is gzipped and written as standard Base64 without
     * line breaks; with a non-zero encrypt the result is then encrypted with that type.
     */
    public static String encodeBody(String json, boolean gzip, int encrypt) throws Exception {
        String s = json;
        if (gzip) {
            byte[] zipped = GzipUtil.compressBytes(s.getBytes(StandardCharsets.UTF_8));
            s = Base64.encodeToString(zipped, Base64.NO_WRAP);
        }
        if (encrypt != 0) {
            s = JNI.getInstance().getEncrypt(s, false, encrypt);
        }
        return s;
    }

    /**
     * Inverse of encodeBody: decrypts first (when encrypt is non-zero), then un-gzips.
     */
    public static String decodeBody(String body, boolean gzip, int encrypt) throws Exception {
        String s = body;
        if (encrypt != 0) {
            s = JNI.getInstance().getDecrypt(s, false, encrypt);
        }
        if (gzip && !TextUtils.isEmpty(s)) {
            byte[] zipped = Base64.decode(s, Base64.DEFAULT);
            s = new String(GzipUtil.decompressBytes(zipped), StandardCharsets.UTF_8);
        }
        return s;
    }

    // ---------------------------------------------------------------- messages

    /**
     * Shows msg as a short toast. Nothing is shown for a null context or an empty message.
     */
    public static void showMessage(Context context, String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showErrorMessage(Context context, String msg) {
        showMessage(context, msg);
    }

    public static void showServerMsg(Context context, String msg) {
        showMessage(context, msg);
    }

    public static void showServerMessage(Context context, String msg) {
        showMessage(context, msg);
    }

    public static void toastMsg(Context context, String msg) {
        showMessage(context, msg);
    }

    public static void showErrorToast(Context context, String msg) {
        showMessage(context, msg);
    }

    public static void showErrorText(Context context, String msg) {
        showMessage(context, msg);
    }

    public static void showMessageText(Context context, String msg) {
        showMessage(context, msg);
    }

    public static void handleServerMessage(Context context, String msg) {
        showMessage(context, msg);
    }

    // ---------------------------------------------------------------- input checks

    public static boolean isEmail(String text) {
        return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text.trim()).matches();
    }

    public static boolean isValidEmail(String text) {
        return isEmail(text);
    }

    /**
     * True for a non-empty string of digits only, such as a user id.
     */
    public static boolean isNumericCode(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) < '0' || text.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * True for the account names generated for device logins (case ignored).
     */
    public static boolean isPlaceholderEmail(String account) {
        return account != null && account.toLowerCase(Locale.US).endsWith(DEVICE_ACCOUNT_SUFFIX);
    }

    public static boolean shouldHideMail(String account) {
        return isPlaceholderEmail(account);
    }

    /**
     * Keeps the first three and last four characters of a phone number and masks the rest, e.g.
     * "13812345678" becomes "138****5678". Numbers shorter than eight characters are returned as
     * they are.
     */
    public static String formatPhoneNickname(String phone) {
        if (phone == null || phone.length() < 8) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    public static String formatAccount(String account) {
        return formatPhoneNickname(account);
    }

    /**
     * Chinese name of a coupon duration unit ("HOUR", "DAY", "MINUTE"); "" for others and null.
     */
    public static String formatUnit(String unit) {
        return unit == null ? "" : com.evtatix.ad.common.Utils.convertUnit(unit);
    }

    // ---------------------------------------------------------------- edit texts

    private static final InputFilter NO_SPACE_FILTER = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            boolean hasSpace = false;
            for (int i = start; i < end; i++) {
                if (Character.isWhitespace(source.charAt(i))) {
                    hasSpace = true;
                    break;
                }
            }
            if (!hasSpace) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (!Character.isWhitespace(c)) {
                    sb.append(c);
                }
            }
            return sb.toString();
        }
    };

    /**
     * Stops whitespace from being typed or pasted into editText. Filters already set are kept.
     */
    public static void blockSpaceKey(EditText editText) {
        if (editText == null) {
            return;
        }
        InputFilter[] old = editText.getFilters();
        for (InputFilter f : old) {
            if (f == NO_SPACE_FILTER) {
                return;
            }
        }
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = NO_SPACE_FILTER;
        editText.setFilters(filters);
    }

    public static void setupEditText(EditText editText) {
        blockSpaceKey(editText);
    }

    public static void configureEditText(EditText editText) {
        blockSpaceKey(editText);
    }

    /**
     * Masks the typed password and keeps whitespace out of it.
     */
    public static void initPasswordEdit(EditText editText) {
        if (editText == null) {
            return;
        }
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        blockSpaceKey(editText);
    }

    public static void applyPasswordStyle(EditText editText) {
        initPasswordEdit(editText);
    }

    // ---------------------------------------------------------------- text and urls

    /**
     * Text between the first open and the first close after it, with the two delimiters when
     * withDelimiters is true. Returns null when either is missing.
     */
    public static String substringBetween(String text, String open, String close, boolean withDelimiters) {
        if (text == null || open == null || close == null) {
            return null;
        }
        int start = text.indexOf(open);
        if (start < 0) {
            return null;
        }
        int end = text.indexOf(close, start + open.length());
        if (end < 0) {
            return null;
        }
        if (withDelimiters) {
            return text.substring(start, end + close.length());
        }
        return text.substring(start + open.length(), end);
    }

    /**
     * Resolves a link found in a page against the page address. Returns url unchanged when it
     * cannot be resolved.
     */
    public static String resolveUrl(String url, String baseUrl) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(baseUrl)) {
            return url;
        }
        try {
            return new URL(new URL(baseUrl), url).toString();
        } catch (Exception e) {
            return url;
        }
    }

    /**
     * Line names as "[language:name, ...]" for logs.
     */
    public static String listToString(List<VpnLineName> names) {
        if (names == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < names.size(); i++) {
            VpnLineName name = names.get(i);
            if (i > 0) {
                sb.append(", ");
            }
            if (name == null) {
                sb.append("null");
            } else {
                sb.append(name.getLanguage()).append(':').append(name.getName());
            }
        }
        return sb.append(']').toString();
    }

    public static String lineNameToString(List<VpnLineName> names) {
        return listToString(names);
    }

    // ---------------------------------------------------------------- time checks

    /**
     * True while time lies on the current calendar day; callers refresh data when it does not.
     */
    public static boolean isWithinPeriod(long time) {
        return DateUtil.isSameDay(time, System.currentTimeMillis());
    }

    /**
     * True when time is not from the current calendar day, so the data stamped with it is due for
     * an update.
     */
    public static boolean isUpdateDue(long time) {
        return !isWithinPeriod(time);
    }

    public static boolean isOutdated(long time) {
        return isUpdateDue(time);
    }

    // ---------------------------------------------------------------- app state

    /**
     * True while the app's VPN is on.
     */
    public static boolean isVpnEnabled(Context context) {
        return getBoolean(context, Constants.USER_USE_NET_STATUS_KEY, false);
    }

    /**
     * True when the server placed the user's IP in mainland China.
     */
    public static boolean isInChina(Context context) {
        return getBoolean(context, Constants.IP_NATION_CN_KEY, false);
    }

    /**
     * True at most once per calendar day; the day of the last true answer is stored.
     */
    public static boolean shouldShowVipGuide(Context context) {
        long last = getLong(context, VIP_GUIDE_TIME_KEY, 0L);
        long now = System.currentTimeMillis();
        if (DateUtil.isSameDay(last, now)) {
            return false;
        }
        putLong(context, VIP_GUIDE_TIME_KEY, now);
        return true;
    }

    /**
     * Compares line with the line of the previous call (host and port) and stores line for the
     * next call. The first call counts as a change. A null line is not compared and gives false.
     */
    public static boolean isLineChanged(Context context, VpnLine line) {
        if (line == null) {
            return false;
        }
        String current = line.getHost() + ":" + line.getPort();
        String last = getString(context, LAST_CONNECT_LINE_KEY, "");
        putString(context, LAST_CONNECT_LINE_KEY, current);
        return !current.equals(last);
    }

    // ---------------------------------------------------------------- vpn

    /**
     * Routing rules stored for the line: the file of its rule URL, or of its default rule URL when
     * that one is not stored. Returns null when neither is stored.
     */
    public static String getRuleJson(Context context, VpnLine line) {
        if (context == null || line == null) {
            return null;
        }
        VpnLineDbUtils db = new VpnLineDbUtils(context, Constants.DB_PATH_FORMAT);
        LineRuleFileState state = db.loadLineRuleState(line.getRuleUrl());
        String rule = state.getRuleFile();
        if (TextUtils.isEmpty(rule)) {
            state = db.loadLineRuleState(line.getDefaultRuleUrl());
            rule = state.getRuleFile();
        }
        return TextUtils.isEmpty(rule) ? null : rule;
    }

    public static String getRuleContent(Context context, VpnLine line) {
        return getRuleJson(context, line);
    }

    public static String getLineConfig(Context context, VpnLine line) {
        return getRuleJson(context, line);
    }

    public static String buildConfig(Context context, VpnLine line) {
        return getRuleJson(context, line);
    }

    /**
     * Package names of the apps the user chose to accelerate, each once.
     */
    public static List<String> getProxyApps(Context context) {
        List<String> packages = new ArrayList<>();
        AppListCache cache = AppListCache.getInstance();
        cache.loadApps(context);
        for (AppInfo app : new ArrayList<>(cache.getAccelerateApps())) {
            if (app != null && !TextUtils.isEmpty(app.getPackageName())
                    && !packages.contains(app.getPackageName())) {
                packages.add(app.getPackageName());
            }
        }
        return packages;
    }

    public static List<String> getAppList(Context context) {
        return getProxyApps(context);
    }

    /**
     * Resolves host to an IP address. When DNS fails, the address from an earlier successful
     * lookup is returned, else defaultIp. Must not run on the main thread.
     */
    public static String getHostIp(Context context, String host, String defaultIp) {
        if (TextUtils.isEmpty(host)) {
            return defaultIp;
        }
        try {
            String ip = InetAddress.getByName(host).getHostAddress();
            if (!TextUtils.isEmpty(ip)) {
                hostIpCache.put(host, ip);
                return ip;
            }
        } catch (Exception e) {
            LogUtil2.log(TAG, "resolve " + host + " failed: " + e.getMessage());
        }
        String cached = hostIpCache.get(host);
        return cached != null ? cached : defaultIp;
    }

    // ---------------------------------------------------------------- other apps

    /**
     * Launch intent of an installed app, null when it has none.
     */
    public static Intent getLaunchIntent(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Opens QQ's join-group page for the group key. Returns false when QQ cannot be opened.
     */
    public static boolean joinQqGroup(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
                + Uri.encode(key)));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- payment

    /**
     * Name shown for a payment platform code, "" for unknown codes.
     */
    public static String getPayWayDisplayName(String name) {
        if (name == null) {
            return "";
        }
        switch (name) {
            case Constants.ALIPAY:
            case Constants.ALIPAY_GLOBAL:
            case Constants.ALI_SUBSCRIPTION:
                return "Alipay";
            case Constants.WEIXIN:
            case Constants.WEIXIN_GLOBAL:
            case Constants.WEIXIN_SUBSCRIPTION:
                return "WeChat Pay";
            case Constants.PAYPAL:
                return "PayPal";
            case Constants.PAYPAL_CREDIT:
                return "PayPal Credit";
            case Constants.STRIPE:
                return "Stripe";
            case Constants.GOOGLE:
            case Constants.GOOGLE_SUBSCRIPTION:
                return "Google Play";
            case Constants.APP_STORE_IAP:
            case Constants.MAC_IAP:
                return "App Store";
            default:
                return "";
        }
    }

    public static String getPayPlatformName(String name) {
        return getPayWayDisplayName(name);
    }

    /**
     * Logo drawable of a payment platform code, 0 for unknown codes.
     */
    public static int getPayWayLogo(String name) {
        if (name == null) {
            return 0;
        }
        switch (name) {
            case Constants.ALIPAY:
            case Constants.ALIPAY_GLOBAL:
            case Constants.ALI_SUBSCRIPTION:
                return R.drawable.pic_pay_way_alipay;
            case Constants.WEIXIN:
            case Constants.WEIXIN_GLOBAL:
            case Constants.WEIXIN_SUBSCRIPTION:
                return R.drawable.pic_pay_way_wechat;
            case Constants.PAYPAL:
            case Constants.PAYPAL_CREDIT:
                return R.drawable.pic_pay_way_paypal;
            case Constants.STRIPE:
                return R.drawable.pic_pay_way_card;
            case Constants.GOOGLE:
            case Constants.GOOGLE_SUBSCRIPTION:
                return R.drawable.pic_pay_way_google;
            default:
                return 0;
        }
    }

    // ---------------------------------------------------------------- messages read state

    /**
     * Ids of the messages the user has opened, from "read_msg_list". Empty when none are stored.
     */
    public static List<Integer> getReadIds(Context context) {
        String json = getString(context, READ_MSG_LIST_KEY, "");
        if (!TextUtils.isEmpty(json)) {
            try {
                List<Integer> ids = new Gson().fromJson(json, new TypeToken<List<Integer>>() {
                }.getType());
                if (ids != null) {
                    return new ArrayList<>(ids);
                }
            } catch (Exception e) {
                LogUtil2.log(TAG, "bad read_msg_list: " + e.getMessage());
            }
        }
        return new ArrayList<>();
    }

    /**
     * Stores readIds as the read messages ("read_msg_list") and the number of messages in the list
     * whose id is not among them as "unread_count".
     */
    public static void saveMessages(Context context, List<MessageDetail> messages, List<Integer> readIds) {
        List<Integer> ids = readIds == null ? new ArrayList<Integer>() : readIds;
        int unread = 0;
        if (messages != null) {
            for (MessageDetail message : messages) {
                if (message != null && !ids.contains(message.getMessageId())) {
                    unread++;
                }
            }
        }
        putString(context, READ_MSG_LIST_KEY, JsonUtil.toJson2(ids));
        putInt(context, UNREAD_COUNT_KEY, unread);
    }
}
