/*
 * Runs network probes on an Android device and reports them to a TestResultListener. pingIcmp runs
 * the system ping command, tcpPing times an HTTP GET, and pingCombined falls back from the first
 * to the second. nslookup and traceroute go through DeviceUtils, and the download, web and video
 * helpers delegate to HttpSpeedTester. runTests starts a DiagnosisTask, which walks each
 * TraceSummary on a background thread, skipping those throttled by a saved timestamp or not
 * matching the device country. It runs each RouteHop by its type in an order from randomIndexes
 * and publishes each hop type, so the listener is called on the main thread.
 */
package com.net.test;

import android.content.Context;
import android.os.AsyncTask;

import com.net.test.common.util.DeviceUtils;
import com.net.test.common.util.Logger;
import com.net.test.common.util.PrefsUtils;

import diagnosis.DiagnosisResult;
import diagnosis.NsLookupResult;
import diagnosis.PingResult;
import diagnosis.RouteHop;
import diagnosis.SpeedTestResult;
import diagnosis.TraceResult;
import diagnosis.TraceSummary;
import diagnosis.VideoTestResult;
import diagnosis.WebPageTestResult;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class NetworkTester
{
  private static String tag = "TestSDK";

  /**
   * Returns the whole-millisecond part of the average round trip, or -1 when ping exits non-zero,
   * throws, or prints no line containing "avg". "-c 1" sends one echo and "-w" caps the run at the
   * given number of seconds.
   */
  public static int pingIcmp(String ip, int pingTimeout_second)
  {
      int rs = -1;
      Process p = null;
      try {
          // host is passed as a single argument so it cannot add further ping options
          p = Runtime.getRuntime().exec(new String[] { "ping", "-c", "1", "-w", String.valueOf(pingTimeout_second), ip.trim() });
          p.waitFor();
          int status = p.exitValue();

          if (0 == status) {
              BufferedReader in = new BufferedReader(
                      new InputStreamReader(p.getInputStream()));

              StringBuffer echo = new StringBuffer();
              for (String line = null; (line = in.readLine()) != null; )
              {
                  echo.append(line + "\n");
                  Logger.debug(tag, "------------------>" + line);
                  if (line.contains("avg"))
                  {
                      // For a line such as "rtt min/avg/max/mdev = 10.123/12.456/15.789/1.234 ms",
                      // the first slash at or after index 20 is at 29 and the next dot is at 32,
                      // so "12" becomes the result and the fraction is dropped.
                      int startIndex = line.indexOf("/", 20);
                      int endIndex = line.indexOf(".", startIndex);
                      String avgValue = line.subSequence(startIndex + 1, endIndex).toString().trim();
                      rs = Integer.valueOf(avgValue).intValue();
                  }

              }

              in.close();
          }
      } catch (Exception ex) {
          ex.printStackTrace();
      } finally {
          if (p != null) {
              // destroy runs in finally, so the process is released on every path, including
              // exceptions.
              p.destroy();
          }
      }
      return rs;
  }

  /**
   * Falls back to tcpPing only when the ICMP result is -1, converting seconds to milliseconds, so
   * 5 becomes a 5000 ms connect and read timeout.
   */
  public static int pingCombined(String ip, int pingTimeout_second)
  {
    int rs = pingIcmp(ip, pingTimeout_second);
    if (rs == -1)
    {
      rs = tcpPing(ip, pingTimeout_second * 1000);
    }
    return rs;
  }

  /**
   * Builds a fresh map on each call; "signal" and "idfa" are always empty strings, and the CPU
   * rate carries a "%" suffix.
   */
  public static Map<String, Object> collectDeviceInfo(Context context)
  {
    Map info = new HashMap();

    info.put("operator", DeviceUtils.getOperator(context));
    info.put("ISOCountryCode", DeviceUtils.getIsoCountryCode(context));
    info.put("mobileCountryCode", DeviceUtils.getMobileCountryCode(context));
    info.put("mobileNetCode", DeviceUtils.getMobileNetCode(context));
    info.put("deviceType", DeviceUtils.getDeviceType());
    info.put("manufacture", DeviceUtils.getManufacturer());
    info.put("deviceId", DeviceUtils.getDeviceId(context));
    info.put("osVersion", DeviceUtils.getOsVersion(context));
    info.put("CPURate", DeviceUtils.getCpuRate() + "%");
    info.put("memoryRate", DeviceUtils.getMemoryRate(context));
    info.put("network", DeviceUtils.getNetworkType(context));
    info.put("signal", "");
    info.put("imei", DeviceUtils.getImei(context));
    info.put("idfa", "");
    info.put("mac", DeviceUtils.getMacAddress(context));

    return info;
  }

  // type 0: indexes start at a random position and wrap around; otherwise in order
  public static int[] randomIndexes(int type, int size)
  {
    int i;
    // Type 0 needs a size above zero, since Random.nextInt throws IllegalArgumentException for 0.
    // Example: size 5 with start 3 gives 3, 4, 0, 1, 2. Any other type gives 0 to size-1, and an
    // empty array for size 0.
    if (type == 0)
    {
      Random r = new Random();
      int startNum = r.nextInt(size);

      int j = 0;
      int[] arr = new int[size];
      for (i = startNum; i < size; ++i)
      {
        arr[j] = i;
        ++j;
      }

      for (i = 0; i < startNum; ++i)
      {
        arr[j] = i;
        ++j;
      }

      return arr;
    }

    int[] arr = new int[size];

    for (i = 0; i < size; ++i)
    {
      arr[i] = i;
    }

    return arr;
  }

  /**
   * Only the host part parsed by HttpRequest is resolved, so scheme, port and path are dropped.
   * The consumed time also covers reading the local IP and the DNS setting.
   */
  public static NsLookupResult nslookup(Context context, String url)
  {
    long start = System.currentTimeMillis();
    String localIp = DeviceUtils.getLocalIp(context);

    String dns = DeviceUtils.getDns(context);
    String remoteIp = DeviceUtils.resolveHost(new HttpRequest(url).getHost());
    NsLookupResult result = new NsLookupResult(url, localIp, dns, remoteIp);

    long end = System.currentTimeMillis();
    long time = end - start;
    Logger.debug(tag, "local_ip = " + localIp + "\ndns = " + dns + "\nip = " + remoteIp + "\ntime = " + time);
    result.setConsumeTime(time);
    return result;
  }

  /**
   * AsyncTask.execute must be called on the main thread; a new task is created for each call
   * because an AsyncTask instance can be executed only once.
   */
  public static void runTests(Context context, TraceSummary[] tasks, TestResultListener listener)
  {
    DiagnosisTask task = new DiagnosisTask(context, listener);
    task.execute(tasks);
  }

  // times an HTTP GET; returns elapsed milliseconds or -1
  public static int tcpPing(String url, int pingTimeout_second)
  {
    int elapsedTime= 0;
    HttpURLConnection httpURL = null;
    long time = System.currentTimeMillis();
    String httpUrl = url;
    try {
      if (!url.trim().startsWith("http")) {
        httpUrl = "http://" + url.trim();
      }
      URL urlStr = new URL(httpUrl);

      httpURL = (HttpURLConnection)urlStr.openConnection();

      httpURL.setRequestMethod("GET");
      // HttpURLConnection takes these timeouts in milliseconds; pingCombined and DiagnosisTask
      // pass 5000.
      httpURL.setConnectTimeout(pingTimeout_second);
      httpURL.setReadTimeout(pingTimeout_second);

      httpURL.connect();
      int stateCode = httpURL.getResponseCode();
      // Any HTTP status counts as an answer, error codes included; getResponseCode gives -1 when
      // no valid status line is read, and that case falls through to return -1.
      if (stateCode > 0) {
        long useTime = System.currentTimeMillis() - time;
        Logger.debug(tag, "线路:" + httpUrl + "     毫秒数:" + useTime + "    返回状态码:" + stateCode);
        elapsedTime = (int)useTime;
        return elapsedTime;
      }

    }
    catch (ConnectException e)
    {
      String msg = e.getMessage();
      e.printStackTrace();

      // Whitespace is removed and case lowered before matching, so "Network is unreachable"
      // becomes "networkisunreachable". An unreachable network returns -1; other connect failures,
      // such as a refused connection, are treated as an answer and return the elapsed time.
      if (msg != null) {
        msg = msg.replaceAll("\\s*", "").toLowerCase();

        if ((msg.contains("enetunreach")) || 
          (msg.contains("networkisunreachable"))) {
          Logger.debug(tag, "线路不可达!" + msg);
          return -1;
        }
      }
      long useTime2 = System.currentTimeMillis() - time;
      e.printStackTrace();
      Logger.debug(tag, "线路:" + httpUrl + "     毫秒数:" + useTime2 + "错误原因:" + e.toString());
      elapsedTime = (int)useTime2;
      return elapsedTime;
    }
    catch (SocketTimeoutException e) {
      Logger.debug(tag, "SocketTimeout--");
    }
    catch (UnknownHostException e) {
      Logger.debug(tag, "域名解析失败!");
    } catch (Exception e) {
      long useTime3 = System.currentTimeMillis() - time;
      e.printStackTrace();
      Logger.debug(tag, "线路:" + httpUrl + "     毫秒数:" + useTime3 + "错误原因:" + e.toString());
      elapsedTime = (int)useTime3;
      return elapsedTime;
    } finally {
      // disconnect in finally also runs on the early returns inside try and catch.
      if (httpURL != null) {
        httpURL.disconnect();
      }
    }
    return -1;
  }

  public static String traceroute(Context context, String url)
  {
    // Returns "" when the URL is null or empty, when resolution gives nothing, or when the first
    // token is empty. resolveHost output is trimmed and split on spaces, and only the first
    // address is traced.
    if ((url != null) && (url.length() > 0))
    {
      String ips = DeviceUtils.resolveHost(url);
      Logger.debug(tag, "ips = " + ips);
      if ((ips != null) && (ips.length() > 0))
      {
        String ip = ips.trim().split(" ")[0];
        Logger.debug(tag, "ip = " + ip);

        if ((ip != null) && (ip.length() > 0))
        {
          return DeviceUtils.traceRoute(context, ip);
        }

      }

    }

    return "";
  }
  
  public static int pingDefault(String ip){
	  return pingIcmp(ip, 5);
  }

  public static SpeedTestResult createDownloadTask(String path, long interval)
  {
    return HttpSpeedTester.measureFileDownloadSimple(path, interval);
  }

  /**
   * Logger.isDebug is static, so this switches logging for every caller in the process.
   */
  public static void setDebug(boolean isShow) {
    Logger.isDebug = isShow;
  }

  public static VideoTestResult createVideoTask(String videoUrl, long interval, long videoLength)
  {
    return HttpSpeedTester.measureVideoRate(videoUrl, videoLength);
  }

  public static WebPageTestResult createWebTask(String url)
  {
    return HttpSpeedTester.measurePageUrl(url);
  }

  public VideoTestResult createVideoTaskLocal(String videoUrl, int vpt, int videoLength)
  {
    HttpSpeedTester tester = new HttpSpeedTester();
    return tester.startCustomVideoTest(videoUrl, vpt);
  }

  static class DiagnosisTask extends AsyncTask<TraceSummary, String, List<DiagnosisResult>>
  {
    private TestResultListener listener;
    private Context context;
    /**
     * Holds the result being filled for the current summary; onProgressUpdate reads it on the main
     * thread as each hop's progress is delivered.
     */
    private DiagnosisResult currentResult = null;

    public DiagnosisTask(Context context, TestResultListener listener) { this.listener = listener;
      this.context = context; }


    protected void onPreExecute()
    {
    }

    protected List<DiagnosisResult> doInBackground(TraceSummary[] traceSummarys)
    {
      List dataList;
      if ((traceSummarys == null) || (traceSummarys.length <= 0)) {
        return null;
      }

      List result = new ArrayList();

      int length = traceSummarys.length;
      for (int x = 0; x < length; ++x) {
        TraceSummary summary = traceSummarys[x];
        // The last-run time is stored per success count, so summaries sharing that count share one
        // timestamp and can throttle each other; a stored 0 means the summary never ran. The
        // failure count is the minimum interval between runs, in seconds.
        long lastTestTime = PrefsUtils.getLong(this.context, "last_test_task_time" + summary.getSuccessCount(), 0L);
        int timeInterval = summary.getFailureCount();

        // A summary run too recently is skipped on its own: with 3600 and a run 10 minutes ago,
        // only that summary is passed over. timeInterval * 1000 is int arithmetic and overflows
        // above 2147483 seconds.
        if ((lastTestTime > 0L) && (System.currentTimeMillis() - lastTestTime < timeInterval * 1000)) {
          Logger.debug("probTest-->", "==== testTask 时间还没有到停止测试 ===");

          continue;
        }

        List domainList = summary.getDomains();
        String isoCode = DeviceUtils.getIsoCountryCode(this.context);
        Logger.debug("probTest-->", " 1 isoCode=" + isoCode);

        // A summary runs only when the device ISO country code appears in its domain list as given
        // or upper-cased. For example, "fr" matches a list holding "fr" or "FR", and a null code
        // skips every summary.
        if ((domainList == null) || (domainList.size() <= 0) || (isoCode == null) || ((!(domainList.contains(isoCode))) && (!(domainList.contains(isoCode.toUpperCase())))))
        {
          continue;
        }
        Logger.debug("probTest-->", " 2 isoCode=" + isoCode);

        dataList = summary.getTraceHops();
        if ((dataList == null) || (dataList.size() <= 0)) {
          continue;
        }
        // The result is added before any hop runs, so a summary whose hops fail or have unknown
        // types still yields an entry, coded with the success count.
        this.currentResult = new DiagnosisResult();
        this.currentResult.setResultCode(summary.getSuccessCount());
        result.add(this.currentResult);

        // The total count picks the order: 0 starts at a random hop and wraps, and any other value
        // runs hops in list order; each hop runs once.
        int[] indexArray = NetworkTester.randomIndexes(summary.getTotalCount(), dataList.size());

        Logger.debug("probTest-->", "dataList.size()=" + dataList.size() + "  indexArray=" + indexArray);
        for (int i = 0; i < indexArray.length; ++i) {
          int index = indexArray[i];
          RouteHop hopData = (RouteHop)dataList.get(index);

          Logger.debug("probTest-->", "index=" + index + "  " + hopData.getType());

          // Types are matched case-insensitively, each in its own check. Ping, trace and nslookup
          // hops use the hop's IP, while download, web and video use its host. Types without a
          // branch, "upload" included, record nothing.
          if (hopData.getType().equalsIgnoreCase("icmpPing"))
          {
            int pingResult = NetworkTester.pingIcmp(hopData.getIp(), 5);
            this.currentResult.addPingResult(new PingResult("icmpPing", hopData.getIp(), pingResult, hopData.getName()));
          }

          if (hopData.getType().equalsIgnoreCase("tcpPing"))
          {
            int pingResult = NetworkTester.tcpPing(hopData.getIp(), 5000);
            this.currentResult.addPingResult(new PingResult("tcpPing", hopData.getIp(), pingResult, hopData.getName()));
          }

          if (hopData.getType().equalsIgnoreCase("combPing"))
          {
            int pingResult = NetworkTester.pingCombined(hopData.getIp(), 5);
            this.currentResult.addPingResult(new PingResult("combPing", hopData.getIp(), pingResult, hopData.getName()));
          }

          if (hopData.getType().equalsIgnoreCase("trace"))
          {
            String traceResult = NetworkTester.traceroute(this.context, hopData.getIp());
            this.currentResult.addTracerouteResult(new TraceResult(hopData.getType(), hopData.getIp(), traceResult, hopData.getName()));
          }

          if (hopData.getType().equalsIgnoreCase("nslookup"))
          {
            NsLookupResult nsLookupResult = NetworkTester.nslookup(this.context, hopData.getIp());
            nsLookupResult.setTaskType(hopData.getType());
            nsLookupResult.setName(hopData.getName());
            this.currentResult.addNsLookupResult(nsLookupResult);
          }

          if (hopData.getType().equalsIgnoreCase("download"))
          {
            SpeedTestResult speedTestResult = NetworkTester.createDownloadTask(hopData.getHost(), 5000L);
            speedTestResult.setTaskType(hopData.getType());
            speedTestResult.setName(hopData.getName());
            this.currentResult.addSpeedTestResult(speedTestResult);
          }

          if (hopData.getType().equalsIgnoreCase("web"))
          {
            WebPageTestResult webTestResult = NetworkTester.createWebTask(hopData.getHost());
            webTestResult.setTaskType(hopData.getType());
            webTestResult.setName(hopData.getName());
            this.currentResult.addWebPageResult(webTestResult);
          }

          if (hopData.getType().equalsIgnoreCase("video"))
          {
            // The hop's jitter and delay are passed as the interval and video length.
            VideoTestResult videoTestResult = NetworkTester.createVideoTask(hopData.getHost(), hopData.getJitter(), hopData.getDelay());
            videoTestResult.setTaskType(hopData.getType());
            videoTestResult.setName(hopData.getName());
            this.currentResult.addVideoTestResult(videoTestResult);
          }

          if (hopData.getType().equalsIgnoreCase("upload"))
          {
          }
          // The timestamp is rewritten after every hop, so the stored time is that of the last hop
          // completed.
          PrefsUtils.putLong(this.context, "last_test_task_time" + summary.getSuccessCount(), System.currentTimeMillis());

          // Progress carries only the hop type. onProgressUpdate runs later on the main thread and
          // reads currentResult at that time, which may already belong to a later hop or summary.
          publishProgress(new String[] { hopData.getType() });
        }
      }
      return result;
    }

    protected void onPostExecute(List<DiagnosisResult> result)
    {
      // Runs on the main thread with the list returned by doInBackground.
      if (this.listener != null) {
        this.listener.onFinished(result);
      }
      super.onPostExecute(result);
    }

    protected void onProgressUpdate(String[] values)
    {
      if (this.listener != null) {
        // Each hop type maps to one listener call that passes the matching getFirst… result of
        // currentResult; other types, such as "upload", produce no call.
        if ((values[0].equalsIgnoreCase("icmpPing")) || (values[0].equalsIgnoreCase("tcpPing")) || (values[0].equalsIgnoreCase("combPing")))
        {
          this.listener.onPing(this.currentResult.getResultCode(), this.currentResult.getFirstPingResult());
        }

        if (values[0].equalsIgnoreCase("trace")) {
          this.listener.onTrace(this.currentResult.getResultCode(), this.currentResult.getFirstTracerouteResult());
        }

        if (values[0].equalsIgnoreCase("nslookup")) {
          this.listener.onNslookup(this.currentResult.getResultCode(), this.currentResult.getFirstNsLookupResult());
        }

        if (values[0].equalsIgnoreCase("download")) {
          this.listener.onDownload(this.currentResult.getResultCode(), this.currentResult.getFirstSpeedTestResult());
        }

        if (values[0].equalsIgnoreCase("web")) {
          this.listener.onWeb(this.currentResult.getResultCode(), this.currentResult.getFirstWebPageResult());
        }

        if (values[0].equalsIgnoreCase("video")) {
          this.listener.onVideo(this.currentResult.getResultCode(), this.currentResult.getFirstVideoTestResult());
        }
      }
      super.onProgressUpdate(values);
    }
  }
}
