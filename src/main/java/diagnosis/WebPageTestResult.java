package diagnosis;

/**
 * Mutable record of one web page load test: task type, name, URL, start and end time strings, five
 * request-phase delays, and page-open and first-screen delays, all as longs. Values are only
 * stored and printed; nothing here checks or computes them.
 */
public class WebPageTestResult {
    private String taskType;
    private String name;
    private String url;
    private String startTime;
    private String endTime;
    /**
     * Delays default to 0, so an unset phase cannot be told apart from a measured zero.
     */
    private long dnsDelay;
    private long connectDelay;
    private long sendRequestDelay;
    private long firstPackageDelay;
    private long receiveResponseDelay;
    /**
     * pageOpenDelay and firstScreenDelay are independent values; no method relates them to the
     * request-phase delays above.
     */
    private long pageOpenDelay;
    private long firstScreenDelay;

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

    public long getPageOpenDelay() {
        return this.pageOpenDelay;
    }

    public long getFirstScreenDelay() {
        return this.firstScreenDelay;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Parameter names mUrl and mStartTime differ from the others, but the values are stored
     * straight into url and startTime.
     */
    public void setUrl(String mUrl) {
        this.url = mUrl;
    }

    public void setStartTime(String mStartTime) {
        this.startTime = mStartTime;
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

    public void setPageOpenDelay(long pageOpenDelay) {
        this.pageOpenDelay = pageOpenDelay;
    }

    public void setFirstScreenDelay(long firstScreenDelay) {
        this.firstScreenDelay = firstScreenDelay;
    }

    /**
     * Prints receiveResponseDelay before firstPackageDelay, the reverse of field order, and adds
     * no units.
     */
    public String toString() {
        return "WebPageTestResult{taskType=\'" + this.taskType + '\'' + ", name=\'" + this.name + '\'' + ", url=\'" + this.url + '\'' + ", startTime=\'" + this.startTime + '\'' + ", endTime=\'" + this.endTime + '\'' + ", dnsDelay=" + this.dnsDelay + ", connectDelay=" + this.connectDelay + ", sendRequestDelay=" + this.sendRequestDelay + ", receiveResponseDelay=" + this.receiveResponseDelay + ", firstPackageDelay=" + this.firstPackageDelay + ", pageOpenDelay=" + this.pageOpenDelay + ", firstScreenDelay=" + this.firstScreenDelay + '}';
    }
}
