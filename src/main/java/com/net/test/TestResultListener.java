package com.net.test;

import diagnosis.DiagnosisResult;
import diagnosis.NsLookupResult;
import diagnosis.PingResult;
import diagnosis.SpeedTestResult;
import diagnosis.TraceResult;
import diagnosis.VideoTestResult;
import diagnosis.WebPageTestResult;

import java.util.List;
import java.util.Map;

/**
 * Called by NetworkTester.DiagnosisTask on the main thread. The int is the current DiagnosisResult's
 * result code, taken from TraceSummary.getSuccessCount(). onFinished receives null when no
 * summaries were given.
 */
public abstract interface TestResultListener
{
  public abstract void onTrace(int paramInt, TraceResult paramTraceResult);

  public abstract void onWeb(int paramInt, WebPageTestResult paramWebTest);

  public abstract void onVideo(int paramInt, VideoTestResult paramVideoTest);

  public abstract void onNslookup(int paramInt, NsLookupResult paramNsLookupResult);

  public abstract void onPing(int paramInt, PingResult paramPingResult);

  public abstract void onFinished(List<DiagnosisResult> paramList);

  public abstract void onDownload(int paramInt, SpeedTestResult paramSpeedTestResult);

  public abstract void onDeviceInfo(int paramInt, String paramString, Map<String, Object> paramMap);
}
