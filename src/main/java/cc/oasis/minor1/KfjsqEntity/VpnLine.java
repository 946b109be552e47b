/*
 * Describes one VPN line, with connection settings, descriptive details, user preference and
 * measured results held together. Identity rests on seven fields, used by both equals and
 * hashCode: host, port, mode, provider, os, abroad and groupId. updataSelf copies the descriptive
 * details from another instance and updateClientInfo copies the measurements, so two copies of a
 * line can be merged in separate steps. Neither method touches the identity fields, so the hash
 * code stays stable.
 */
package cc.oasis.minor1.KfjsqEntity;

import androidx.annotation.NonNull;

import cc.oasis.minor1.commonKfjsq.util.VpnUtils;

import java.util.List;

public class VpnLine {
    private int abroad;
    private int auto;
    private int clientSignal;
    private String defaultRuleUrl;
    private int delay;
    private String desc;
    private int groupAuto;
    private int groupId;
    private String host;
    private List<VpnLineName> lineName;
    private String method;
    private int mode;
    private String os;
    private String password;
    private int pingDelay;
    private long pingTime;
    private int port;
    private String provider;
    private String ruleUrl;
    private double speed;
    private long speedTime;
    private long updateTime;
    private int favorite; // above 0: the user stuck the line to the top of the list

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        VpnLine vpnLine = (VpnLine) obj;
        // host is dereferenced without a null check, so the receiver must have a non-null host; a
        // null host on the other side just compares unequal. The int fields are checked first, so
        // most mismatches return before any string comparison.
        if (this.port != vpnLine.port || this.groupId != vpnLine.groupId || this.mode != vpnLine.mode || this.abroad != vpnLine.abroad || !this.host.equals(vpnLine.host)) {
            return false;
        }
        String provider = this.provider;
        // Two null providers count as equal, and a null on only one side is a mismatch; os below
        // follows the same rule.
        if (provider == null ? vpnLine.provider != null : !provider.equals(vpnLine.provider)) {
            return false;
        }
        String os = this.os;
        String otherOs = vpnLine.os;
        if (os != null) {
            return os.equals(otherOs);
        }
        if (otherOs != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String provider = this.provider;
        // Uses the usual 31-multiplier fold over exactly the fields that equals compares, with
        // null strings contributing 0, so equal lines always share a hash. If any of these fields
        // changes while the line sits in a hash-based set or map, it can no longer be found there.
        int hash = ((((((this.host.hashCode() * 31) + this.port) * 31) + this.mode) * 31) + (provider != null ? provider.hashCode() : 0)) * 31;
        String os = this.os;
        return ((((hash + (os != null ? os.hashCode() : 0)) * 31) + this.abroad) * 31) + this.groupId;
    }

    /**
     * Copies lineName by reference, so both objects share the same list afterwards. Identity,
     * measurement, method, password, groupAuto and favorite are left untouched.
     */
    public void updataSelf(VpnLine vpnLine) {
        this.lineName = vpnLine.getLineName();
        this.updateTime = vpnLine.getUpdateTime();
        this.auto = vpnLine.getAuto();
        this.desc = vpnLine.getDesc();
        this.defaultRuleUrl = vpnLine.getDefaultRuleUrl();
        this.ruleUrl = vpnLine.getRuleUrl();
        this.delay = vpnLine.getDelay();
    }

    /**
     * Copies only the five measurement fields, leaving the descriptive details to updataSelf and
     * the identity fields unchanged.
     */
    public void updateClientInfo(VpnLine vpnLine) {
        this.clientSignal = vpnLine.getClientSignal();
        this.pingDelay = vpnLine.getPingDelay();
        this.pingTime = vpnLine.getPingTime();
        this.speed = vpnLine.getSpeed();
        this.speedTime = vpnLine.getSpeedTime();
    }

    public int getAbroad() {
        return this.abroad;
    }

    public int getAuto() {
        return this.auto;
    }

    public int getClientSignal() {
        return this.clientSignal;
    }

    public String getDefaultRuleUrl() {
        return this.defaultRuleUrl;
    }

    public int getDelay() {
        return this.delay;
    }

    public String getDesc() {
        return this.desc;
    }

    public int getGroupAuto() {
        return this.groupAuto;
    }

    public int getGroupId() {
        return this.groupId;
    }

    public String getHost() {
        return this.host;
    }

    public List<VpnLineName> getLineName() {
        return this.lineName;
    }

    public String getMethod() {
        return this.method;
    }

    public int getMode() {
        return this.mode;
    }

    public String getOs() {
        return this.os;
    }

    public String getPassword() {
        return this.password;
    }

    public int getPingDelay() {
        return this.pingDelay;
    }

    public long getPingTime() {
        return this.pingTime;
    }

    public int getPort() {
        return this.port;
    }

    public String getProvider() {
        return this.provider;
    }

    public String getRuleUrl() {
        return this.ruleUrl;
    }

    public double getSpeed() {
        return this.speed;
    }

    public long getSpeedTime() {
        return this.speedTime;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public int getFavorite() {
        return this.favorite;
    }

    public void setAbroad(int abroad) {
        this.abroad = abroad;
    }

    public void setAuto(int auto) {
        this.auto = auto;
    }

    public void setClientSignal(int clientSignal) {
        this.clientSignal = clientSignal;
    }

    public void setDefaultRuleUrl(String defaultRuleUrl) {
        this.defaultRuleUrl = defaultRuleUrl;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setGroupAuto(int groupAuto) {
        this.groupAuto = groupAuto;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setLineName(List<VpnLineName> lineName) {
        this.lineName = lineName;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPingDelay(int pingDelay) {
        this.pingDelay = pingDelay;
    }

    public void setPingTime(long pingTime) {
        this.pingTime = pingTime;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setRuleUrl(String ruleUrl) {
        this.ruleUrl = ruleUrl;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public void setSpeedTime(long speedTime) {
        this.speedTime = speedTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    @NonNull
    public String toString() {
        // Formats lineName through VpnUtils.listToString rather than the list's own toString, and
        // prints only a subset of the fields.
        return "VpnLine{host='" + this.host + "', port=" + this.port + ", delay=" + this.delay + ", pingDelay=" + this.pingDelay + ", pingTime=" + this.pingTime + ", provider='" + this.provider + "', lineName=" + VpnUtils.listToString(getLineName()) + ", method=" + this.method + ", password=" + this.password + ", auto=" + this.auto + ", groupId=" + this.groupId + '}';
    }
}
