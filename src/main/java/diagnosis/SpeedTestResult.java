package diagnosis;

/**
 * Mutable record of one download speed test: per-phase delays for DNS, connect, send request,
 * first package and receive response, the download URL, sizes, average, high and low speeds, start
 * and end times, total time and an exception message. Values are only stored here; the caller
 * measures and sets each one. toString prints them with units: delays in ms, sizes in KB, speeds
 * in KB/s and total time in s.
 */
public class SpeedTestResult {
    private String taskType;
    private String name;
    private long dnsDelay;
    private long connectDelay;
    private long sendRequestDelay;
    private long firstPackageDelay;
    private long receiveResponseDelay;
    private String downloadUrl;
    /**
     * downloadSize is a double set by setDownloadSize, while fileSize is a separate long set by
     * setFileSize; toString labels both as KB.
     */
    private double downloadSize;
    private double downloadSpeed;
    private double downloadSpeedHigh;
    private double downloadSpeedLow;
    /**
     * Start and end times are kept as strings in whatever form the caller passes; nothing parses
     * them.
     */
    private String startTime;
    private String endTime;
    private long fileSize;
    /**
     * A float, unlike the long delays; toString prints it with the unit s.
     */
    private float totalTime;
    /**
     * Holds a message string, not a Throwable, so only the text of a failure is kept.
     */
    private String exception;

    /**
     * The only constructor; numeric fields start at 0, other strings at null, and exception is set
     * to null here as well.
     */
    public SpeedTestResult() {
        this.exception = null;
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

    public String getName() {
        return this.name;
    }

    public String getTaskType() {
        return this.taskType;
    }

    public double getDownloadSpeed() {
        return this.downloadSpeed;
    }

    public double getDownloadSpeedHigh() {
        return this.downloadSpeedHigh;
    }

    public double getDownloadSpeedLow() {
        return this.downloadSpeedLow;
    }

    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    public double getDownloadSize() {
        return this.downloadSize;
    }

    public float getTotalTime() {
        return this.totalTime;
    }

    public String getStartTime() {
        return this.startTime;
    }

    public String getEndTime() {
        return this.endTime;
    }

    public long getFileSize() {
        return this.fileSize;
    }

    public String getException() {
        return this.exception;
    }

    public void setConnectDelay(long connectDelay) {
        this.connectDelay = connectDelay;
    }

    public void setDnsDelay(long dnsDelay) {
        this.dnsDelay = dnsDelay;
    }

    /**
     * The parameter named fileSize fills downloadSize, not the fileSize field.
     */
    public void setDownloadSize(double fileSize) {
        this.downloadSize = fileSize;
    }

    public void setDownloadSpeed(double downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFirstPackageDelay(long firstPackageDelay) {
        this.firstPackageDelay = firstPackageDelay;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReceiveResponseDelay(long receiveResponseDelay) {
        this.receiveResponseDelay = receiveResponseDelay;
    }

    public void setSendRequestDelay(long sendRequestDelay) {
        this.sendRequestDelay = sendRequestDelay;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public void setTotalTime(float totalTime) {
        this.totalTime = totalTime;
    }

    /**
     * The printed labels downloadSpeedHight and totleTime differ from the fields downloadSpeedHigh
     * and totalTime, so anything matching this text must use the printed forms.
     */
    public String toString() {
        return "SpeedTestResult{dnsDelay=" + this.dnsDelay + " ms, name=\'" + this.name + '\'' + ", connectDelay=" + this.connectDelay + " ms, sendRequestDelay=" + this.sendRequestDelay + " ms, firstPackageDelay=" + this.firstPackageDelay + " ms, receiveResponseDelay=" + this.receiveResponseDelay + " ms, downloadUrl=\'" + this.downloadUrl + '\'' + ", downloadSize=" + this.downloadSize + " KB, downloadSpeed=" + this.downloadSpeed + " KB/s, downloadSpeedHight=" + this.downloadSpeedHigh + " KB/s, downloadSpeedLow=" + this.downloadSpeedLow + " KB/s, startTime=\'" + this.startTime + '\'' + ", endTime=\'" + this.endTime + '\'' + ", fileSize=" + this.fileSize + " KB, totleTime=" + this.totalTime + " s, exception=\'" + this.exception + '\'' + '}';
    }

    public void setDownloadSpeedHigh(double downloadSpeedHigh) {
        this.downloadSpeedHigh = downloadSpeedHigh;
    }

    public void setDownloadSpeedLow(double downloadSpeedLow) {
        this.downloadSpeedLow = downloadSpeedLow;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setException(String exception) {
        this.exception = exception;
    }
}
