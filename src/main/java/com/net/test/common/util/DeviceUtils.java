/*
 * Gathers device and network facts from Android system services, Build constants and the network
 * interface list, and runs DNS lookups and a hop-by-hop route trace. All members are static and
 * the class keeps no state beyond its constants and two compiled patterns. Most lookups that can
 * fail return "" instead of throwing (getIsoCountryCode returns null), and caught errors are only
 * passed to Logger.debug. traceRoute calls runPing once per TTL and reads each ping's text output
 * with FROM_IP and TIME_MS. getCpuRate sleeps 200 ms and traceRoute starts one process per hop, so
 * both block the calling thread.
 */
package com.net.test.common.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Device and network facts reported with network test results, plus DNS resolution and a
 * ping-based trace route.
 */
public class DeviceUtils {
    /**
     * Tag for every Logger.debug call here; nothing is printed unless Logger.isDebug is set.
     */
    private static final String TAG = "DeviceUtils";

    /** 最大跳数 */
    private static final int TRACE_MAX_HOPS = 30;
    private static final Pattern FROM_IP = Pattern.compile("(?i)from\\s+([^\\s:()]+)\\s*(?:\\(([0-9a-fA-F.:]+)\\))?");
    /**
     * Case-sensitive and needs "=" or "<" right after "time", so "time=12.3 ms" gives "12.3" and
     * "time<1 ms" gives "1". Output with neither leaves the hop without a time.
     */
    private static final Pattern TIME_MS = Pattern.compile("time[=<]([0-9.]+)\\s*ms");

    /**
     * getSystemService may return null, which is why every caller checks the result before using
     * it.
     */
    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** 运营商名称 */
    public static String getOperator(Context context) {
        TelephonyManager tm = telephony(context);
        // The name is that of the registered network, not the SIM; with no telephony service the
        // result is "" rather than null.
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    /**
     * Country of the SIM, or of the network when the SIM gives none, as the lower-case ISO code;
     * null when neither is known.
     */
    public static String getIsoCountryCode(Context context) {
        TelephonyManager tm = telephony(context);
        if (tm == null) {
            return null;
        }
        // The SIM value is tried first; an empty or null value falls back to the network value,
        // and if that is empty too, null is returned.
        String iso = tm.getSimCountryIso();
        if (TextUtils.isEmpty(iso)) {
            iso = tm.getNetworkCountryIso();
        }
        return TextUtils.isEmpty(iso) ? null : iso;
    }

    /** MCC: the first three digits of the network operator */
    public static String getMobileCountryCode(Context context) {
        TelephonyManager tm = telephony(context);
        // getNetworkOperator is the MCC followed by the MNC, so "12345" gives "123"; fewer than
        // three characters, or no service, gives "".
        String op = tm == null ? null : tm.getNetworkOperator();
        return op != null && op.length() >= 3 ? op.substring(0, 3) : "";
    }

    /** MNC: the digits of the network operator after the MCC */
    public static String getMobileNetCode(Context context) {
        TelephonyManager tm = telephony(context);
        String op = tm == null ? null : tm.getNetworkOperator();
        // With "12345" the MNC is "45". The check is > 3, so a three-character operator gives ""
        // here while getMobileCountryCode still returns all three characters.
        return op != null && op.length() > 3 ? op.substring(3) : "";
    }

    public static String getDeviceType() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        // Settings.Secure can return null; it is mapped to "" so the result is never null.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    /**
     * Share of CPU time spent busy over a 200 ms sample of /proc/stat, in percent; 0 when the
     * file cannot be read (it is closed to apps on newer Android versions).
     */
    public static int getCpuRate() {
        try {
            // The busy share comes from two snapshots: if total rises by 1000 jiffies and idle by
            // 600 between them, the result is 100 * (1000 - 600) / 1000 = 40.
            long[] first = readCpuTimes();
            Thread.sleep(200);
            long[] second = readCpuTimes();
            long total = second[0] - first[0];
            long idle = second[1] - first[1];
            // Counters that did not move within the sample would divide by zero, so 0 is returned
            // instead.
            if (total <= 0) {
                return 0;
            }
            return (int) (100 * (total - idle) / total);
        } catch (Exception e) {
            // A missing or unreadable file, an interrupted sleep, or a line that does not parse
            // all end here as 0.
            return 0;
        }
    }

    /** {total, idle} jiffies from the first line of /proc/stat */
    private static long[] readCpuTimes() throws Exception {
        RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
        try {
            // The first line is the aggregate "cpu" line; index 0 is that label, so summing starts
            // at 1, and indices 4 and 5 are idle and iowait.
            String[] parts = reader.readLine().trim().split("\\s+");
            long total = 0;
            for (int i = 1; i < parts.length; i++) {
                total += Long.parseLong(parts[i]);
            }
            // idle + iowait
            long idle = Long.parseLong(parts[4]) + (parts.length > 5 ? Long.parseLong(parts[5]) : 0);
            return new long[]{total, idle};
        } finally {
            // Closed in finally, so a parse error in the lines above does not leave the file open.
            reader.close();
        }
    }

    /** 内存使用率，如 "45%" */
    public static String getMemoryRate(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return "";
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        if (info.totalMem <= 0) {
            return "";
        }
        // Used memory is total minus available; 8000 MB total with 4400 MB available gives 100 *
        // 3600 / 8000 = 45, so "45%". Multiplying before dividing, in long arithmetic, keeps the
        // integer result from collapsing to 0.
        return (100 * (info.totalMem - info.availMem) / info.totalMem) + "%";
    }

    /** "WIFI", "MOBILE", "ETHERNET", another type name, or "NONE" without a connection */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A null or not-yet-connected network both count as "NONE".
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ETHERNET";
            default:
                // Any other type, such as a VPN, is reported by the platform's type name as it
                // stands.
                return info.getTypeName();
        }
    }

    /** "" when the app may not read it */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = telephony(context);
            // Reading the IMEI needs READ_PHONE_STATE, and on recent Android versions ordinary
            // apps get a SecurityException, which the catch turns into "".
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /** MAC address of wlan0 as 12 hex digits, or "" when it cannot be read */
    public static String getMacAddress(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the interface named wlan0 is read; if none has that name, the loop ends and
                // "" is returned.
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // For a byte argument, %02X formats the unsigned value, so (byte) 0xA1 gives
                    // "A1" and not a sign-extended value; with no separators, six bytes give
                    // twelve characters.
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            Logger.debug(TAG, "getMacAddress " + e);
        }
        return "";
    }

    /** First IPv4 address of an interface that is up and not loopback, or "" */
    public static String getLocalIp(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Interfaces come in the order the system lists them, so when Wi-Fi and mobile are
                // both up, whichever is listed first wins.
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress addr : Collections.list(nif.getInetAddresses())) {
                    // IPv6 addresses are passed over, so an interface with only IPv6 adds nothing.
                    if (addr instanceof Inet4Address && !addr.isLoopbackAddress()) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logger.debug(TAG, "getLocalIp " + e);
        }
        return "";
    }

    /** DNS servers of the active network, separated by spaces, or "" */
    public static String getDns(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return "";
        }
        Network active = null;
        // getActiveNetwork exists from API 23; below that, the first connected network from
        // getAllNetworks is used in its place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            active = cm.getActiveNetwork();
        } else {
            for (Network network : cm.getAllNetworks()) {
                NetworkInfo info = cm.getNetworkInfo(network);
                if (info != null && info.isConnected()) {
                    active = network;
                    break;
                }
            }
        }
        LinkProperties lp = active == null ? null : cm.getLinkProperties(active);
        if (lp == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // With no servers in the list the loop adds nothing and "" is returned; separators go only
        // between entries.
        List<InetAddress> servers = lp.getDnsServers();
        for (InetAddress server : servers) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(server.getHostAddress());
        }
        return sb.toString();
    }

    /** All addresses of the host, separated by spaces, or "" when it does not resolve */
    public static String resolveHost(String host) {
        // Blank input returns before any lookup. The name is trimmed, so " host " and "host"
        // resolve the same.
        if (host == null || host.trim().length() == 0) {
            return "";
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (InetAddress addr : InetAddress.getAllByName(host.trim())) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(addr.getHostAddress());
            }
            return sb.toString();
        } catch (Exception e) {
            Logger.debug(TAG, "resolveHost " + host + ": " + e);
            // An unknown host or a lookup failure is logged and reported as "".
            return "";
        }
    }

    /**
     * Trace route built from the system ping with a growing TTL: one line per hop,
     * "ttl  address  time ms" or "ttl  *" when the hop did not answer, ending at the target or
     * after 30 hops.
     */
    public static String traceRoute(Context context, String ip) {
        StringBuilder sb = new StringBuilder();
        // A packet sent with TTL n expires at the n-th router, whose reply names it; raising the
        // TTL by one each round walks the path one hop at a time.
        for (int ttl = 1; ttl <= TRACE_MAX_HOPS; ttl++) {
            String output = runPing(ip, ttl);
            String hop = null;
            String time = null;
            if (output != null) {
                Matcher from = FROM_IP.matcher(output);
                if (from.find()) {
                    // The address in parentheses is preferred, so a responder shown by name still
                    // reports its IP.
                    hop = from.group(2) != null ? from.group(2) : from.group(1);
                }
                Matcher t = TIME_MS.matcher(output);
                if (t.find()) {
                    time = t.group(1);
                }
            }
            if (hop == null) {
                // A failed ping and a reply with no responder both print "n  *"; the loop goes on
                // to the next TTL instead of stopping.
                sb.append(ttl).append("  *\n");
                continue;
            }
            sb.append(ttl).append("  ").append(hop);
            if (time != null) {
                sb.append("  ").append(time).append(" ms");
            }
            sb.append('\n');
            // The loop ends early only when the responder string equals ip exactly as passed;
            // otherwise all TRACE_MAX_HOPS TTLs are tried.
            if (hop.equals(ip)) {
                break;
            }
        }
        Logger.debug(TAG, "traceRoute " + ip + "\n" + sb);
        return sb.toString();
    }

    /**
     * Runs the system ping once and returns its standard output, or null when the process cannot
     * be started or read.
     */
    private static String runPing(String ip, int ttl) {
        Process p = null;
        try {
            // -c 1 sends one packet, -W 1 waits at most one second for a reply and -t sets the
            // TTL. The arguments go as an array, so no shell parses ip.
            p = Runtime.getRuntime().exec(new String[]{"ping", "-c", "1", "-W", "1", "-t", String.valueOf(ttl), ip.trim()});
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            StringBuilder out = new StringBuilder();
            // Standard output is read to the end before waitFor, so the process is not left
            // waiting on a full pipe.
            for (String line; (line = in.readLine()) != null; ) {
                out.append(line).append('\n');
            }
            in.close();
            p.waitFor();
            return out.toString();
        } catch (Exception e) {
            Logger.debug(TAG, "ping " + ip + " ttl " + ttl + ": " + e);
            return null;
        } finally {
            if (p != null) {
                // destroy runs in finally, so the process is ended even when reading or waiting
                // failed.
                p.destroy();
            }
        }
    }
}
