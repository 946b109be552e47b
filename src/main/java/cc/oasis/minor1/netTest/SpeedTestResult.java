/*
 * Holds one speed measurement for a named, labelled target: speed before and after (labelled 开启前
 * and 开启后 by formatResult), lowest speed, HTTP status, retry and timeout counts, and address
 * details, all set through plain setters. compareTo orders results by higher speedAfter first and
 * breaks ties by higher lowSpeed, so sorting a list puts the fastest result first.
 */
package cc.oasis.minor1.netTest;

import androidx.annotation.NonNull;

public class SpeedTestResult implements Comparable<SpeedTestResult> {
    /**
     * A new result starts unfinished until setFinished(true) is called.
     */
    private boolean finished = false;
    private String name;
    private String label;

    private double speedAfter;
    private double lowSpeed;
    private double speedBefore;
    private int httpStatus;
    private int retryCount;
    private int timeoutCount;
    private String localIp;
    private String dnsServer;
    private String ipAddress;

    public SpeedTestResult(String name, String label) {
        this.name = name;
        this.label = label;
    }

    public double getSpeedAfter() {
        return speedAfter;
    }
    public double getLowSpeed() {
        return lowSpeed;
    }

    public String getName() {
        return name;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public double getSpeedBefore() {
        return speedBefore;
    }

    public String getLabel() {
        return label;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getDnsServer() {
        return dnsServer;
    }

    public boolean isFinished() {
        return finished;
    }

    public int getTimeoutCount() {
        return timeoutCount;
    }

    public String getLocalIp() {
        return localIp;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public void setSpeedAfter(final double speedAfter) {
        this.speedAfter = speedAfter;
    }

    public void setLowSpeed(double lowSpeed) {
        this.lowSpeed = lowSpeed;
    }

    public void setSpeedBefore(final double speedBefore) {
        this.speedBefore = speedBefore;
    }

    public void setHttpStatus(final int httpStatus) {
        this.httpStatus = httpStatus;
    }

    public void setRetryCount(final int retryCount) {
        this.retryCount = retryCount;
    }

    public void setTimeoutCount(final int timeoutCount) {
        this.timeoutCount = timeoutCount;
    }

    public void setLocalIp(final String localIp) {
        this.localIp = localIp;
    }

    public void setDnsServer(final String dnsServer) {
        this.dnsServer = dnsServer;
    }

    public void setFinished(final boolean finished) {
        this.finished = finished;
    }

    public void setIpAddress(final String ipAddress) {
        this.ipAddress = ipAddress;
    }

    /**
     * Descending order: speedAfter 120 against 80 gives r = 40 and returns -1, so the 120 result
     * sorts first; with equal speedAfter, lowSpeed 30 against 50 gives h = -20 and returns 1, so
     * the 50 result sorts first.
     */
    @Override
    public int compareTo(@NonNull SpeedTestResult autoTestResult) {
        // 开启后更快的放在前面
        double r = speedAfter - autoTestResult.getSpeedAfter();
        if(r > 0){
            return -1;
        }else if(r == 0){
            double h = lowSpeed - autoTestResult.getLowSpeed();
            if(h > 0){
                return -1;
            }else if (h == 0){
                return 0;
            }else{
                return 1;
            }
        }else {
            return 1;
        }
    }

    /**
     * Doubles print with Java's default formatting, so label "A", before 12.5 and after 30.0 give
     * "A", a CRLF, five spaces, then "开启前12.5KB/s  开启后30.0KB/s".
     */
    public String formatResult(){
        return label +"\r\n     开启前" +speedBefore+"KB/s  开启后"+speedAfter +"KB/s";
    }


}
