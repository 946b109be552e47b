package diagnosis;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds the outcome of one diagnosis run: one list per test kind, a result code and an extras map.
 * Every add method inserts at index 0, so each list runs newest first and each getFirst method
 * returns the most recently added entry, or null when that list is empty. The list getters hand
 * out the live lists, so changes made through them show in this object.
 */
public class DiagnosisResult {
    /**
     * Null until setExtras is called; getExtras returns whatever map was set.
     */
    private Map<String, Object> extras;
    /**
     * Each list starts empty, so the add and getFirst methods never meet a null list.
     */
    private List<PingResult> pingResults = new ArrayList();
    private List<NsLookupResult> nsLookupResults = new ArrayList();
    private List<TraceResult> tracerouteResults = new ArrayList();
    private List<SpeedTestResult> speedTestResults = new ArrayList();
    private List<WebPageTestResult> webPageResults = new ArrayList();
    private List<VideoTestResult> videoTestResults = new ArrayList();
    /**
     * Stays 0 until setResultCode is called; no value is checked.
     */
    private int resultCode;

    /**
     * Inserting at 0 shifts earlier entries back: after adding A then B, the list is [B, A] and
     * getFirstSpeedTestResult returns B. The other add methods order their lists the same way.
     */
    public void addSpeedTestResult(SpeedTestResult speedTestResult) {
        this.speedTestResults.add(0, speedTestResult);
    }

    public void addNsLookupResult(NsLookupResult nsLookupResult) {
        this.nsLookupResults.add(0, nsLookupResult);
    }

    public void addPingResult(PingResult pingResult) {
        this.pingResults.add(0, pingResult);
    }

    public void addTracerouteResult(TraceResult tracerouteResult) {
        this.tracerouteResults.add(0, tracerouteResult);
    }

    public void addVideoTestResult(VideoTestResult videoTestResult) {
        this.videoTestResults.add(0, videoTestResult);
    }

    public void addWebPageResult(WebPageTestResult webPageResult) {
        this.webPageResults.add(0, webPageResult);
    }

    public Map<String, Object> getExtras() {
        return this.extras;
    }

    public List<SpeedTestResult> getSpeedTestResults() {
        return this.speedTestResults;
     }

    /**
     * Returns null instead of throwing when no speed test result has been added.
     */
    public SpeedTestResult getFirstSpeedTestResult() {
        return this.speedTestResults.size() > 0 ? (SpeedTestResult) this.speedTestResults.get(0) : null;
    }

    public NsLookupResult getFirstNsLookupResult() {
        return this.nsLookupResults.size() > 0 ? (NsLookupResult) this.nsLookupResults.get(0) : null;
    }

    public PingResult getFirstPingResult() {
        return this.pingResults.size() > 0 ? (PingResult) this.pingResults.get(0) : null;
    }

    public TraceResult getFirstTracerouteResult() {
        return this.tracerouteResults.size() > 0 ? (TraceResult)this .tracerouteResults.get(0) : null;
    }

    public VideoTestResult getFirstVideoTestResult() {
        return this.videoTestResults.size() > 0 ? (VideoTestResult) this.videoTestResults.get(0) : null;
    }

    public WebPageTestResult getFirstWebPageResult() {
        return this.webPageResults.size() > 0 ? (WebPageTestResult) this.webPageResults.get(0) : null;
    }

    public List<NsLookupResult> getNsLookupResults() {
        return this.nsLookupResults;
    }

    public List<PingResult> getPingResults() {
        return this.pingResults;
    }

    public int getResultCode() {
        return this.resultCode;
    }

    public List<TraceResult> getTracerouteResults() {
        return this.tracerouteResults;
    }

    public List<VideoTestResult> getVideoTestResults() {
        return this.videoTestResults;
    }

    public List<WebPageTestResult> getWebPageResults() {
        return this.webPageResults;
    }

    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
