/*
 * Plain holder for client settings. Each private field has one getter and one setter that read or
 * assign it unchanged, with no checks, parsing or defaults beyond Java's null for strings and 0
 * for ints. Settings are kept as raw strings even when they hold lists, dates, URLs or ids, so any
 * splitting or parsing happens in the callers.
 */
package cc.oasis.minor1.KfjsqEntity;

public class ClientConfig {
    /**
     * The three customer-service fields and the two video-service fields are plain strings, null
     * when unset.
     */
    private String customServiceQQ;
    private String customServiceQQGroup;
    private String customServiceQQGroupKey;
    private String domain;
    /**
     * Capitalised field name. setGoogleList assigns it without "this." because its parameter,
     * googleList, differs in case and does not shadow it.
     */
    private String GoogleList;
    /**
     * loginMethod and payPlatforms are single strings; this class does not split them into
     * options.
     */
    private String loginMethod;
    private String payPlatforms;
    /**
     * The three monitor fields are independent strings with no relation enforced here.
     */
    private String monitor;
    private String monitorSoft;
    private String monitorUser;
    private String videoServiceQQGroup;
    private String videoServiceQQGroupKey;
    private String vipTab;
    /**
     * Kept as one string; no list parsing happens in this class.
     */
    private String appList;
    /**
     * Stored without validation, so an empty or malformed URL is passed through as is.
     */
    private String openVPNProbeUrl;
    /**
     * The four auto-connection counts are separate ints, each 0 when not set. Nothing here bounds
     * them or relates them to one another.
     */
    private int autoConnectionLinesVip;
    private int autoConnectionLinesFree;
    private int autoConnectionLinesFast;
    private int autoConnectionLinesGroup;
    /**
     * An int that is 0 when unset; this class fixes no unit for it.
     */
    private int lineSpeedCheckPeriod;
    // 商品分类ID
    private String VIPGoodsCategoryIds;
    // free lines visibility config
    private String invisibleFreeLinesExpireDate;
    /**
     * Capitalised like GoogleList; an int that is 0 when unset.
     */
    private int AutoChoseTestUnSelected;

    // 判断af_mAjor标记
    private int AF_MAJOR;

    public int getAF_MAJOR() {
        return AF_MAJOR;
    }

    public String getAppList() {
        return appList;
    }

    public int getAutoChoseTestUnSelected() {
        return AutoChoseTestUnSelected;
    }

    public int getAutoConnectionLinesFast() {
        return autoConnectionLinesFast;
    }

    public int getAutoConnectionLinesFree() {
        return autoConnectionLinesFree;
    }

    public int getAutoConnectionLinesGroup() {
        return autoConnectionLinesGroup;
    }

    public int getAutoConnectionLinesVip() {
        return autoConnectionLinesVip;
    }

    public String getCustomServiceQQ() {
        return customServiceQQ;
    }

    public String getCustomServiceQQGroup() {
        return customServiceQQGroup;
    }

    public String getCustomServiceQQGroupKey() {
        return customServiceQQGroupKey;
    }

    public String getDomain() {
        return domain;
    }

    public String getGoogleList() {
        return GoogleList;
    }

    public String getInvisibleFreeLinesExpireDate() {
        return invisibleFreeLinesExpireDate;
    }

    public int getLineSpeedCheckPeriod() {
        return lineSpeedCheckPeriod;
    }

    public String getLoginMethod() {
        return loginMethod;
    }

    public String getMonitor() {
        return monitor;
    }

    public String getMonitorSoft() {
        return monitorSoft;
    }

    public String getMonitorUser() {
        return monitorUser;
    }

    public String getOpenVPNProbeUrl() {
        return openVPNProbeUrl;
    }

    public String getPayPlatforms() {
        return payPlatforms;
    }

    public String getVIPGoodsCategoryIds() {
        return VIPGoodsCategoryIds;
    }

    public String getVideoServiceQQGroup() {
        return videoServiceQQGroup;
    }

    public String getVideoServiceQQGroupKey() {
        return videoServiceQQGroupKey;
    }

    public String getVipTab() {
        return vipTab;
    }

    public void setAF_MAJOR(int AF_MAJOR) {
        this.AF_MAJOR = AF_MAJOR;
    }

    public void setAppList(String appList) {
        this.appList = appList;
    }

    public void setAutoChoseTestUnSelected(int autoChoseTestUnSelected) {
        // Assigns without "this." because the parameter name differs in case from the field.
        AutoChoseTestUnSelected = autoChoseTestUnSelected;
    }

    public void setAutoConnectionLinesFast(int autoConnectionLinesFast) {
        this.autoConnectionLinesFast = autoConnectionLinesFast;
    }

    public void setAutoConnectionLinesFree(int autoConnectionLinesFree) {
        this.autoConnectionLinesFree = autoConnectionLinesFree;
    }

    public void setAutoConnectionLinesGroup(int autoConnectionLinesGroup) {
        this.autoConnectionLinesGroup = autoConnectionLinesGroup;
    }

    public void setAutoConnectionLinesVip(int autoConnectionLinesVip) {
        this.autoConnectionLinesVip = autoConnectionLinesVip;
    }

    public void setCustomServiceQQ(String customServiceQQ) {
        this.customServiceQQ = customServiceQQ;
    }

    public void setCustomServiceQQGroup(String customServiceQQGroup) {
        this.customServiceQQGroup = customServiceQQGroup;
    }

    public void setCustomServiceQQGroupKey(String customServiceQQGroupKey) {
        this.customServiceQQGroupKey = customServiceQQGroupKey;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setGoogleList(String googleList) {
        GoogleList = googleList;
    }

    public void setInvisibleFreeLinesExpireDate(String invisibleFreeLinesExpireDate) {
        this.invisibleFreeLinesExpireDate = invisibleFreeLinesExpireDate;
    }

    public void setLineSpeedCheckPeriod(int lineSpeedCheckPeriod) {
        this.lineSpeedCheckPeriod = lineSpeedCheckPeriod;
    }

    public void setLoginMethod(String loginMethod) {
        this.loginMethod = loginMethod;
    }

    public void setMonitor(String monitor) {
        this.monitor = monitor;
    }

    public void setMonitorSoft(String monitorSoft) {
        this.monitorSoft = monitorSoft;
    }

    public void setMonitorUser(String monitorUser) {
        this.monitorUser = monitorUser;
    }

    public void setOpenVPNProbeUrl(String openVPNProbeUrl) {
        this.openVPNProbeUrl = openVPNProbeUrl;
    }

    public void setPayPlatforms(String payPlatforms) {
        this.payPlatforms = payPlatforms;
    }

    public void setVIPGoodsCategoryIds(String VIPGoodsCategoryIds) {
        this.VIPGoodsCategoryIds = VIPGoodsCategoryIds;
    }

    public void setVideoServiceQQGroup(String videoServiceQQGroup) {
        this.videoServiceQQGroup = videoServiceQQGroup;
    }

    public void setVideoServiceQQGroupKey(String videoServiceQQGroupKey) {
        this.videoServiceQQGroupKey = videoServiceQQGroupKey;
    }

    public void setVipTab(String vipTab) {
        this.vipTab = vipTab;
    }
}
