/*
 * Offers two connectivity checks. One asks ConnectivityManager whether an active network exists
 * and is available. The other runs the system ping command against a fixed host and treats exit
 * code 0 as reachable. The ping check blocks the calling thread until the process ends, so it
 * belongs off the main thread.
 */
package cc.oasis.minor1.commonKfjsq.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class NetworkUtil {

    /**
     * 判断网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and that case falls through
        // to false.
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
            return true;
        } else {
            LogUtil2.info("NetUtil", "没有可用网络");
        }
        return false;
    }

    public static final boolean isHostReachable() {
        int result = -1;
        Process process = null;
        InputStream in = null;
        BufferedReader bufferReader = null;
        try {
            // Sends two echo requests with a ten-second overall deadline.
            process = Runtime.getRuntime().exec("ping -c 2 -w 10 " + "www.baidu.com");
            // -c 2 代表ping的次数为2次，-w 10代表超时时间为10秒
            in = process.getInputStream();
            bufferReader = new BufferedReader(new InputStreamReader(in));
            StringBuffer buffer = new StringBuffer();
            String line = null;
            // Standard output is drained fully before waitFor. This keeps the child process from
            // stalling on a full output pipe, which would leave waitFor waiting.
            while ((line = bufferReader.readLine()) != null) {
                buffer.append(line);
            }
            LogUtil2.info("TTT", "result content : " + buffer.toString());

            result = process.waitFor();

            if (result == 0) {
                //waitFor()在进程正常结束时返回0
                LogUtil2.info("TTT", "result = " + "successful~");
                return true;
            } else {
                LogUtil2.info("TTT", "result = " + "failed~ cannot reach the IP address");
                return false;
            }

        } catch (IOException e) {
            LogUtil2.info("TTT", "result = " + "failed~ IOException");
            return false;

        } catch (InterruptedException e) {
            LogUtil2.info("TTT", "result = " + "failed~ InterruptedException");
            return false;

        } catch (Throwable e) {
            LogUtil2.info("TTT", "result = null");
            // Any other throwable is logged and rethrown; the finally block still runs before it
            // leaves.
            throw e;

        } finally {
            // Runs on every exit path, including the early returns. Close failures are swallowed
            // so that destroy is still reached.
            try {
                if (bufferReader != null)
                    bufferReader.close();

                if (in != null)
                    in.close();

            } catch (Exception e2) {
                // 关闭失败时忽略
            }
            if (process != null)
                process.destroy();

        }
    }
}
