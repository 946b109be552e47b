/*
 * Mutable record for one app entry, with getters and setters and no logic of its own. It holds
 * numeric and string identifiers, a name and description, icon, download and large-image URLs,
 * point, rank and category figures, a size and version as text, and a decoded icon Bitmap. String
 * and list fields start null and numeric fields start at zero until a setter runs, so readers must
 * expect those defaults for anything that was never filled in. toString joins every field in
 * declaration order.
 */
package cc.oasis.minor1.KfjsqEntity;

import android.graphics.Bitmap;

import java.util.List;

public class AppFlat {
    /**
     * An int id, kept apart from the String appId further down; this class never checks or syncs
     * the two against each other.
     */
    private int    id;             //app id
    private int    os;             //APP类型
    private String name = null;    //APP名称
    private String desc = null;    //APP描述
    private String iconUrl = null; //图标url
    private String url = null;     //下载url
    private int    points;         //累计积分
    private int    categoryId;     //应用类型
    private int    rank;           //排名
    /**
     * Stored as a raw long; the class applies no unit or format, so callers decide how to read it.
     */
    private long   registTime;     //添加时间
    /**
     * No accessor limits this value, and nothing here reads it beyond the getter and toString.
     */
    private int    channelInfoId;
    private int    gainAction;     //奖励动作值
    private String version = null; //版本
    /**
     * Size is kept as text, not a number, so any comparison or arithmetic on it needs parsing by
     * the caller.
     */
    private String mbytes  = null; //字节大小
    private String adType  = null; //列表类型
    private int    status;         //总状态
    /**
     * The setter stores the given list and the getter returns that same list, so changes a caller
     * makes to it show up in this object.
     */
    private List<String> imgUrls = null; //列表里面app的图片url
    private String appId = null;
    private String imageUrl = null; //大图片url
    /**
     * The decoded image is held directly, so each instance keeps that Bitmap in memory for as long
     * as the entry itself is referenced.
     */
    private Bitmap bitmap = null; //应用图标

    /**
     * Accessors follow the bean pattern for booleans: isAppFlatTestDataz reads it, and the setter
     * drops the leading "is" and is named setAppFlatTestDataz.
     */
    private boolean isAppFlatTestDataz;
    /**
     * Plain int with no range check; it stays 0 unless setChance is called.
     */
    private int chance;
    private int clientResId; //应用对应的本地资源

    public String getAdType() {
        return adType;
    }

    public String getAppId() {
        return appId;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getChance() {
        return chance;
    }

    public int getChannelInfoId() {
        return channelInfoId;
    }

    public int getClientResId() {
        return clientResId;
    }

    public String getDesc() {
        return desc;
    }

    public int getGainAction() {
        return gainAction;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<String> getImgUrls() {
        return imgUrls;
    }

    public String getMbytes() {
        return mbytes;
    }

    public String getName() {
        return name;
    }

    public int getOs() {
        return os;
    }

    public int getPoints() {
        return points;
    }

    public int getRank() {
        return rank;
    }

    public long getRegistTime() {
        return registTime;
    }

    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }

    public boolean isAppFlatTestDataz() {
        return isAppFlatTestDataz;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public void setAppFlatTestDataz(boolean appFlatTestDataz) {
        isAppFlatTestDataz = appFlatTestDataz;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setChance(int chance) {
        this.chance = chance;
    }

    public void setChannelInfoId(int channelInfoId) {
        this.channelInfoId = channelInfoId;
    }

    public void setClientResId(int clientResId) {
        this.clientResId = clientResId;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setGainAction(int gainAction) {
        this.gainAction = gainAction;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImgUrls(List<String> imgUrls) {
        this.imgUrls = imgUrls;
    }

    public void setMbytes(String mbytes) {
        this.mbytes = mbytes;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOs(int os) {
        this.os = os;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setRegistTime(long registTime) {
        this.registTime = registTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Includes bitmap and imgUrls through their own toString output, so the string can be long
        // and may vary with the Bitmap object's identity.
        return "AppFlat{" +
                "id=" + id +
                ", os=" + os +
                ", name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", url='" + url + '\'' +
                ", points=" + points +
                ", categoryId=" + categoryId +
                ", rank=" + rank +
                ", registTime=" + registTime +
                ", channelInfoId=" + channelInfoId +
                ", gainAction=" + gainAction +
                ", version='" + version + '\'' +
                ", mbytes='" + mbytes + '\'' +
                ", adType='" + adType + '\'' +
                ", status=" + status +
                ", imgUrls=" + imgUrls +
                ", appId='" + appId + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", bitmap=" + bitmap +
                ", isAppFlatTestDataz=" + isAppFlatTestDataz +
                ", chance=" + chance +
                ", clientResId=" + clientResId +
                '}';
    }
}
