package diagnosis;

/**
 * Mutable record of one video playback test: task type, name, URL, start and end times as strings,
 * request-phase delays and a loading delay, sizes, peak and mean speeds, stall count and time, and
 * a separate set of high, low and average download speeds. Nothing is computed here; each field
 * starts at 0 or null and changes only through its setter. toString prints every field, without
 * units.
 */
public class VideoTestResult {
    private String taskType;
    private String name;
    private String url;
    /**
     * Start and end times are strings that nothing here parses, so their format is whatever the
     * caller passes.
     */
    private String startTime;
    private String endTime;
    /**
     * Delays are longs with no unit fixed in this class, and toString prints them as bare numbers.
     */
    private long dnsDelay;
    private long connectDelay;
    private long sendRequestDelay;
    private long receiveResponseDelay;
    private long firstPackageDelay;
    /**
     * loadingDelay is set independently of the request-phase delays; no method sums or compares
     * them.
     */
    private long loadingDelay;
    /**
     * videoSize is a string while downloadSize is a double; no code here relates the two.
     */
    private String videoSize;
    private double downloadSize;
    /**
     * speedHighPeak, speedLowPeak and speedMean form a separate trio from downloadSpeedHigh,
     * downloadSpeedLow and downloadSpeed below; no method links them or copies one into the other,
     * so each must be set on its own.
     */
    private double speedHighPeak;
    private double speedLowPeak;
    private double speedMean;
    /**
     * catonNumber and catonTime are held as strings rather than numbers and pass through
     * unchanged.
     */
    private String catonNumber;
    private String catonTime;
    /**
     * Default to 0.0 until set, so an unset speed reads as a measured zero.
     */
    private double downloadSpeedHigh;
    private double downloadSpeedLow;
    private double downloadSpeed;

    public String getTaskType() {
        return this.taskType;
    }

    public String getName() {
        return this.name;
    }

    public String getUrl() {
        return this.url;
    }

    public String getStartTime() {
        return this.startTime;
    }

    public String getEndTime() {
        return this.endTime;
    }

    public long getDnsDelay() {
        return this.dnsDelay;
    }

    public long getConnectDelay() {
        return this.connectDelay;
    }

    public long getSendRequestDelay() {
        return this.sendRequestDelay;
    }

    public long getReceiveResponseDelay() {
        return this.receiveResponseDelay;
    }

    public long getFirstPackageDelay() {
        return this.firstPackageDelay;
    }

    public long getLoadingDelay() {
        return this.loadingDelay;
    }

    public String getVideoSize() {
        return this.videoSize;
    }

    public double getDownloadSize() {
        return this.downloadSize;
    }

    public double getSpeedHighPeak() {
        return this.speedHighPeak;
    }

    public double getSpeedLowPeak() {
        return this.speedLowPeak;
    }

    public double getSpeedMean() {
        return this.speedMean;
    }

    public String getCatonNumber() {
        return this.catonNumber;
    }

    public String getCatonTime() {
        return this.catonTime;
    }

    public double getDownloadSpeedHigh() {
        return this.downloadSpeedHigh;
    }

    public double getDownloadSpeedLow() {
        return this.downloadSpeedLow;
    }

    public double getDownloadSpeed() {
        return this.downloadSpeed;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setDnsDelay(long dnsDelay) {
        this.dnsDelay = dnsDelay;
    }

    public void setConnectDelay(long connectDelay) {
        this.connectDelay = connectDelay;
    }

    public void setSendRequestDelay(long sendRequestDelay) {
        this.sendRequestDelay = sendRequestDelay;
    }

    public void setReceiveResponseDelay(long receiveResponseDelay) {
        this.receiveResponseDelay = receiveResponseDelay;
    }

    public void setFirstPackageDelay(long firstPackageDelay) {
        this.firstPackageDelay = firstPackageDelay;
    }

    public void setLoadingDelay(long loadingDelay) {
        this.loadingDelay = loadingDelay;
    }

    public void setVideoSize(String videoSize) {
        this.videoSize = videoSize;
    }

    public void setDownloadSize(double downloadSize) {
        this.downloadSize = downloadSize;
    }

    public void setSpeedHighPeak(double speedHighPeak) {
        this.speedHighPeak = speedHighPeak;
    }

    public void setSpeedMean(double speedMean) {
        this.speedMean = speedMean;
    }

    public void setSpeedLowPeak(double speedLowPeak) {
        this.speedLowPeak = speedLowPeak;
    }

    public void setCatonNumber(String catonNumber) {
        this.catonNumber = catonNumber;
    }

    public void setCatonTime(String catonTime) {
        this.catonTime = catonTime;
    }

    public void setDownloadSpeedHigh(double downloadSpeedHigh) {
        this.downloadSpeedHigh = downloadSpeedHigh;
    }

    public void setDownloadSpeedLow(double downloadSpeedLow) {
        this.downloadSpeedLow = downloadSpeedLow;
    }

    public void setDownloadSpeed(double downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    /**
     * The labels speedHightPeak, speedlowPeak and downloadSpeedHight differ from the fields
     * speedHighPeak, speedLowPeak and downloadSpeedHigh; string fields are quoted and numbers are
     * not.
     */
    public String toString() {
        return "VideoTestResult{taskType=\'" + this.taskType + '\'' + ", name=\'" + this.name + '\'' + ", url=\'" + this.url + '\'' + ", startTime=\'" + this.startTime + '\'' + ", endTime=\'" + this.endTime + '\'' + ", dnsDelay=" + this.dnsDelay + ", connectDelay=" + this.connectDelay + ", sendRequestDelay=" + this.sendRequestDelay + ", receiveResponseDelay=" + this.receiveResponseDelay + ", firstPackageDelay=" + this.firstPackageDelay + ", loadingDelay=" + this.loadingDelay + ", videoSize=\'" + this.videoSize + '\'' + ", downloadSize=" + this.downloadSize + ", speedHightPeak=" + this.speedHighPeak + ", speedlowPeak=" + this.speedLowPeak + ", speedMean=" + this.speedMean + ", catonNumber=\'" + this.catonNumber + '\'' + ", catonTime=\'" + this.catonTime + '\'' + ", downloadSpeedHight=" + this.downloadSpeedHigh + ", downloadSpeedLow=" + this.downloadSpeedLow + ", downloadSpeed=" + this.downloadSpeed + '}';
    }
}
