/*
 * Holds many unrelated values in one mutable object, each behind a plain getter and setter. The
 * fields are named for accounts and login, lines and connection counts, check-ins, orders,
 * payments, shop items, speed tests and assorted strings. No method reads another field or checks
 * its input, so any mix of fields may be set while the rest keep their initial values. Setters
 * store the given reference and getters return it, so lists and nested objects are shared with the
 * caller, not copied. toString renders a fixed subset of the fields.
 */
package cc.oasis.minor1.KfjsqEntity;

import diagnosis.TraceSummary;

import java.util.ArrayList;
import java.util.List;

/**
 * Nothing here controls which fields are filled together, so treat every reference field as
 * possibly null and every primitive as possibly its default of zero or false. The only exceptions
 * are the few fields given an initializer below.
 */
public class Fields {
    private String account;
    private NickName nickName;
    /**
     * Starts at -1 rather than the int default of 0, so a fresh instance can be told apart from
     * one where setLoginType(0) was called. The setter still accepts -1 or any other int.
     */
    private int loginType = -1;
    private long userId;
    private String token;
    /**
     * Starts as an empty string, unlike the other String fields, so calls such as length() or
     * equals() work before any set. setLastConnectionTime(null) can still make it null.
     */
    private String lastConnectionTime = "";
    /**
     * Same non-null start as lastConnectionTime, with the same way back to null through its
     * setter.
     */
    private String lastCheckInTime = "";
    /**
     * These counts are plain ints with no range check and read as 0 until set, like the Group and
     * Fast counterparts declared further down.
     */
    private int autoConnectionLinesVip;
    private int autoConnectionLinesFree;
    private int lineSpeedCheckPeriod;
    /**
     * List fields such as this one start as null, not as an empty list. Code that iterates without
     * a null check fails on an instance where the setter was never called.
     */
    private List<SalesPromotion> salesPromotions;
    private List<Favorite> favorite;
    /**
     * The field is named isVip, but its accessors are isVip() and setVip(boolean), so under
     * JavaBeans naming the property is vip. Renaming either accessor changes that property name.
     */
    private boolean isVip;
    private long vipStartTime;
    private long vipEndTime;
    private String smsPhone;
    private List<Coupon> coupons;
    private int total;
    private int award;
    private long nextCheckinMillis;
    private List<VpnLine> lines;
    private List<GroupLine> groups;
    private Page page;
    /**
     * The generic names list, page, data and type hold MessageDetail items, a Page, DiscoveryNews
     * items and an int. Go by the declared types, not the names, when tracing what a field
     * carries.
     */
    private List<MessageDetail> list;
    private int unread;
    /**
     * Elements are boxed Long, so the list can hold null entries. Unboxing such an entry into a
     * long throws NullPointerException.
     */
    private List<Long> checkins;
    private int continuousCheckins;
    private int awardCheckins;
    /**
     * expireTime, flowLimit and flowCurrent are stored independently. Nothing here keeps
     * flowCurrent at or below flowLimit or compares either with expireTime.
     */
    private long expireTime;
    private long flowLimit;
    private long flowCurrent;
    private String ip;
    /**
     * Accepts any int, including negatives and values above 65535, because no range check happens
     * in the setter.
     */
    private int port;
    private String areas;
    private String freeFlowFlag;
    private String appTag;
    private String authKey;
    private String baseTimeStamp;
    private String cpOrderNo;
    private boolean enforce;
    private String url;
    private List<String> open;
    private List<AppFlat> appInfo;
    private List<Category> categorys;
    private int rootCategoryId;
    private List<Goods> goods;
    private long orderId;
    private String orderCode;
    /**
     * This is the only list field declared as ArrayList; every other one is typed as List. So
     * setShortage refuses other List implementations at compile time, and getShortage exposes
     * ArrayList methods.
     */
    private ArrayList<Long> shortage;
    /**
     * Prices and rates here, salePrice, brokage, exchangeRate, actualPrice, preferential, freight
     * and discountPrice, are kept as String. This class neither parses nor compares them, so the
     * caller owns any numeric format and checks.
     */
    private String salePrice;
    private List<Order> orders;
    private String payPlatform;
    private PayData payData;
    private String brokage;
    private String exchangeRate;
    private String currencyName;
    /**
     * Separate from payPlatform above; neither value is derived from or checked against the other.
     */
    private String payPlatforms;
    private String customServiceQQGroup;
    private String customServiceQQGroupKey;
    private String videoServiceQQGroup;
    private String videoServiceQQGroupKey;
    private String customServiceQQ;
    private String domain;
    /**
     * Held as one String although the name is plural. Nothing here splits it, so the separator
     * format is up to whoever sets and reads it.
     */
    private String VIPGoodsCategoryIds;
    private int adType;
    private String clientVersion;
    private List<SpeedInfo> download;
    private List<SpeedInfo> web;
    /**
     * ping holds Strings while its neighbours download, web and video hold SpeedInfo. Code that
     * treats the four alike must handle the two element types separately.
     */
    private List<String> ping;
    private List<SpeedInfo> video;
    private List<Bound> bound;
    private long makeTime;
    private String orderStatusInfo;
    private long updateTime;
    private int avaiablePoint;
    private int orderStatus;
    /**
     * Named data but typed as a list of DiscoveryNews items.
     */
    private List<DiscoveryNews> data;
    private String actualPrice;
    private String preferential;
    private List<Cart> cart;
    private List<Block> blocks;
    private List<PayMeta> payMetadata;
    private int amount;
    private long id;
    private String title;
    private String titleImageUrl;
    private String headImageUrl;
    private String desc;
    private int type;
    private String appId;
    private String clientId;
    private String publishKey;
    private String googlePublicKey;
    private List<Subscription> subscription;
    private String freight;
    private String logisticsCode;
    private List<Trail> trail;
    private ReceivingAddr receivingAddr;
    private String discountPrice;
    /**
     * The only field whose element type comes from outside this package, through the diagnosis
     * import. Every other custom type here resolves within cc.oasis.minor1.KfjsqEntity.
     */
    private List<TraceSummary> task;
    private long groupId;
    private String groupName;
    private List<VipGroups> vipGroups;
    /**
     * The upper-case name carries into the accessors getAF_MAJOR and setAF_MAJOR. The setter
     * parameter has the same name and shadows the field, which is why the setter assigns through
     * this.
     */
    private int AF_MAJOR;
    private String vipTab;
    private int autoConnectionLinesGroup;
    /**
     * The explicit 0 equals the int default, so the initializer does not change the starting
     * value. The capitalized field name differs by case from its setter's parameter, which lets
     * the setter assign without this.
     */
    private int AutoChoseTestUnSelected = 0;
    private int autoConnectionLinesFast;
    private String wxGlobalappId;

    /**
     * openVPNProbeUrl and nation, like every field declared after receivingAddr, are stored and
     * returned but never printed by toString.
     */
    private String openVPNProbeUrl;
    private String nation;

    public int getAF_MAJOR() {
        return AF_MAJOR;
    }

    public void setAF_MAJOR(int AF_MAJOR) {
        this.AF_MAJOR = AF_MAJOR;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public NickName getNickName() {
        return nickName;
    }

    public void setNickName(NickName nickName) {
        this.nickName = nickName;
    }

    /**
     * Returns -1 on a fresh instance because of the field initializer, while the other int getters
     * return 0.
     */
    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Returns "" on a fresh instance, or null after setLastConnectionTime(null).
     */
    public String getLastConnectionTime() {
        return lastConnectionTime;
    }

    public void setLastConnectionTime(String lastConnectionTime) {
        this.lastConnectionTime = lastConnectionTime;
    }

    public String getLastCheckInTime() {
        return lastCheckInTime;
    }

    public void setLastCheckInTime(String lastCheckInTime) {
        this.lastCheckInTime = lastCheckInTime;
    }

    public int getAutoConnectionLinesVip() {
        return autoConnectionLinesVip;
    }

    public void setAutoConnectionLinesVip(int autoConnectionLinesVip) {
        this.autoConnectionLinesVip = autoConnectionLinesVip;
    }

    public int getAutoConnectionLinesFree() {
        return autoConnectionLinesFree;
    }

    public void setAutoConnectionLinesFree(int autoConnectionLinesFree) {
        this.autoConnectionLinesFree = autoConnectionLinesFree;
    }

    public int getLineSpeedCheckPeriod() {
        return lineSpeedCheckPeriod;
    }

    public void setLineSpeedCheckPeriod(int lineSpeedCheckPeriod) {
        this.lineSpeedCheckPeriod = lineSpeedCheckPeriod;
    }

    /**
     * Returns the stored reference itself, so adding to or clearing the returned list changes this
     * object's list. Returns null if nothing was set.
     */
    public List<SalesPromotion> getSalesPromotions() {
        return salesPromotions;
    }

    public void setSalesPromotions(List<SalesPromotion> salesPromotions) {
        this.salesPromotions = salesPromotions;
    }

    public List<Favorite> getFavorite() {
        return favorite;
    }

    public void setFavorite(List<Favorite> favorite) {
        this.favorite = favorite;
    }

    public boolean isVip() {
        return isVip;
    }

    /**
     * The parameter vip differs from the field name isVip, so the assignment needs no this
     * qualifier.
     */
    public void setVip(boolean vip) {
        isVip = vip;
    }

    public long getVipStartTime() {
        return vipStartTime;
    }

    public void setVipStartTime(long vipStartTime) {
        this.vipStartTime = vipStartTime;
    }

    public long getVipEndTime() {
        return vipEndTime;
    }

    public void setVipEndTime(long vipEndTime) {
        this.vipEndTime = vipEndTime;
    }

    public String getSmsPhone() {
        return smsPhone;
    }

    public void setSmsPhone(String smsPhone) {
        this.smsPhone = smsPhone;
    }

    public List<Coupon> getCoupons() {
        return coupons;
    }

    public void setCoupons(List<Coupon> coupons) {
        this.coupons = coupons;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getAward() {
        return award;
    }

    public void setAward(int award) {
        this.award = award;
    }

    public long getNextCheckinMillis() {
        return nextCheckinMillis;
    }

    public void setNextCheckinMillis(long nextCheckinMillis) {
        this.nextCheckinMillis = nextCheckinMillis;
    }

    public List<VpnLine> getLines() {
        return lines;
    }

    public void setLines(List<VpnLine> lines) {
        this.lines = lines;
    }

    public List<GroupLine> getGroups() {
        return groups;
    }

    public void setGroups(List<GroupLine> groups) {
        this.groups = groups;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public List<MessageDetail> getList() {
        return list;
    }

    public void setList(List<MessageDetail> list) {
        this.list = list;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public List<Long> getCheckins() {
        return checkins;
    }

    /**
     * Keeps the caller's list as given, so later changes the caller makes to that list show
     * through getCheckins.
     */
    public void setCheckins(List<Long> checkins) {
        this.checkins = checkins;
    }

    public int getContinuousCheckins() {
        return continuousCheckins;
    }

    public void setContinuousCheckins(int continuousCheckins) {
        this.continuousCheckins = continuousCheckins;
    }

    public int getAwardCheckins() {
        return awardCheckins;
    }

    public void setAwardCheckins(int awardCheckins) {
        this.awardCheckins = awardCheckins;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public long getFlowLimit() {
        return flowLimit;
    }

    public void setFlowLimit(long flowLimit) {
        this.flowLimit = flowLimit;
    }

    public long getFlowCurrent() {
        return flowCurrent;
    }

    public void setFlowCurrent(long flowCurrent) {
        this.flowCurrent = flowCurrent;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    /**
     * No validation: setPort(-1) or setPort(70000) is stored and returned unchanged.
     */
    public void setPort(int port) {
        this.port = port;
    }

    public String getAreas() {
        return areas;
    }

    public void setAreas(String areas) {
        this.areas = areas;
    }

    public String getFreeFlowFlag() {
        return freeFlowFlag;
    }

    public void setFreeFlowFlag(String freeFlowFlag) {
        this.freeFlowFlag = freeFlowFlag;
    }

    public String getAppTag() {
        return appTag;
    }

    public void setAppTag(String appTag) {
        this.appTag = appTag;
    }

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public String getBaseTimeStamp() {
        return baseTimeStamp;
    }

    public void setBaseTimeStamp(String baseTimeStamp) {
        this.baseTimeStamp = baseTimeStamp;
    }

    public String getCpOrderNo() {
        return cpOrderNo;
    }

    public void setCpOrderNo(String cpOrderNo) {
        this.cpOrderNo = cpOrderNo;
    }

    public boolean isEnforce() {
        return enforce;
    }

    public void setEnforce(boolean enforce) {
        this.enforce = enforce;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<String> getOpen() {
        return open;
    }

    public void setOpen(List<String> open) {
        this.open = open;
    }

    public List<AppFlat> getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(List<AppFlat> appInfo) {
        this.appInfo = appInfo;
    }

    public List<Category> getCategorys() {
        return categorys;
    }

    public void setCategorys(List<Category> categorys) {
        this.categorys = categorys;
    }

    public int getRootCategoryId() {
        return rootCategoryId;
    }

    public void setRootCategoryId(int rootCategoryId) {
        this.rootCategoryId = rootCategoryId;
    }

    public List<Goods> getGoods() {
        return goods;
    }

    public void setGoods(List<Goods> goods) {
        this.goods = goods;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public ArrayList<Long> getShortage() {
        return shortage;
    }

    /**
     * Only an ArrayList is accepted. A list built with List.of or Arrays.asList must first be
     * wrapped, for example new ArrayList<>(List.of(1L, 2L)), before it can be passed here.
     */
    public void setShortage(ArrayList<Long> shortage) {
        this.shortage = shortage;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }

    public List<Order> getOrders() {
        return orders;
    }

    public void setOrders(List<Order> orders) {
        this.orders = orders;
    }

    public String getPayPlatform() {
        return payPlatform;
    }

    /**
     * Stores the single-platform string only; payPlatforms and payData are left as they were.
     */
    public void setPayPlatform(String payPlatform) {
        this.payPlatform = payPlatform;
    }

    public PayData getPayData() {
        return payData;
    }

    /**
     * Stores the PayData reference as given, so later changes to that object are visible through
     * getPayData.
     */
    public void setPayData(PayData payData) {
        this.payData = payData;
    }

    public String getBrokage() {
        return brokage;
    }

    public void setBrokage(String brokage) {
        this.brokage = brokage;
    }

    public String getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(String exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public String getPayPlatforms() {
        return payPlatforms;
    }

    public void setPayPlatforms(String payPlatforms) {
        this.payPlatforms = payPlatforms;
    }

    public String getCustomServiceQQGroup() {
        return customServiceQQGroup;
    }

    public void setCustomServiceQQGroup(String customServiceQQGroup) {
        this.customServiceQQGroup = customServiceQQGroup;
    }

    public String getCustomServiceQQGroupKey() {
        return customServiceQQGroupKey;
    }

    public void setCustomServiceQQGroupKey(String customServiceQQGroupKey) {
        this.customServiceQQGroupKey = customServiceQQGroupKey;
    }

    public String getVideoServiceQQGroup() {
        return videoServiceQQGroup;
    }

    public void setVideoServiceQQGroup(String videoServiceQQGroup) {
        this.videoServiceQQGroup = videoServiceQQGroup;
    }

    public String getVideoServiceQQGroupKey() {
        return videoServiceQQGroupKey;
    }

    public void setVideoServiceQQGroupKey(String videoServiceQQGroupKey) {
        this.videoServiceQQGroupKey = videoServiceQQGroupKey;
    }

    public String getCustomServiceQQ() {
        return customServiceQQ;
    }

    public void setCustomServiceQQ(String customServiceQQ) {
        this.customServiceQQ = customServiceQQ;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getVIPGoodsCategoryIds() {
        return VIPGoodsCategoryIds;
    }

    public void setVIPGoodsCategoryIds(String VIPGoodsCategoryIds) {
        this.VIPGoodsCategoryIds = VIPGoodsCategoryIds;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public List<SpeedInfo> getDownload() {
        return download;
    }

    public void setDownload(List<SpeedInfo> download) {
        this.download = download;
    }

    public List<SpeedInfo> getWeb() {
        return web;
    }

    public void setWeb(List<SpeedInfo> web) {
        this.web = web;
    }

    public List<String> getPing() {
        return ping;
    }

    public void setPing(List<String> ping) {
        this.ping = ping;
    }

    public List<SpeedInfo> getVideo() {
        return video;
    }

    public void setVideo(List<SpeedInfo> video) {
        this.video = video;
    }

    public List<Bound> getBound() {
        return bound;
    }

    public void setBound(List<Bound> bound) {
        this.bound = bound;
    }

    public long getMakeTime() {
        return makeTime;
    }

    public void setMakeTime(long makeTime) {
        this.makeTime = makeTime;
    }

    public String getOrderStatusInfo() {
        return orderStatusInfo;
    }

    public void setOrderStatusInfo(String orderStatusInfo) {
        this.orderStatusInfo = orderStatusInfo;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getAvaiablePoint() {
        return avaiablePoint;
    }

    public void setAvaiablePoint(int avaiablePoint) {
        this.avaiablePoint = avaiablePoint;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public List<DiscoveryNews> getData() {
        return data;
    }

    public void setData(List<DiscoveryNews> data) {
        this.data = data;
    }

    public String getActualPrice() {
        return actualPrice;
    }

    public void setActualPrice(String actualPrice) {
        this.actualPrice = actualPrice;
    }

    public String getPreferential() {
        return preferential;
    }

    public void setPreferential(String preferential) {
        this.preferential = preferential;
    }

    public List<Cart> getCart() {
        return cart;
    }

    public void setCart(List<Cart> cart) {
        this.cart = cart;
    }

    public List<Block> getBlocks() {
        return blocks;
    }

    public void setBlocks(List<Block> blocks) {
        this.blocks = blocks;
    }

    public List<PayMeta> getPayMetadata() {
        return payMetadata;
    }

    public void setPayMetadata(List<PayMeta> payMetadata) {
        this.payMetadata = payMetadata;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleImageUrl() {
        return titleImageUrl;
    }

    public void setTitleImageUrl(String titleImageUrl) {
        this.titleImageUrl = titleImageUrl;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getPublishKey() {
        return publishKey;
    }

    public void setPublishKey(String publishKey) {
        this.publishKey = publishKey;
    }

    public String getGooglePublicKey() {
        return googlePublicKey;
    }

    public void setGooglePublicKey(String googlePublicKey) {
        this.googlePublicKey = googlePublicKey;
    }

    public List<Subscription> getSubscription() {
        return subscription;
    }

    public void setSubscription(List<Subscription> subscription) {
        this.subscription = subscription;
    }

    public String getFreight() {
        return freight;
    }

    public void setFreight(String freight) {
        this.freight = freight;
    }

    public String getLogisticsCode() {
        return logisticsCode;
    }

    public void setLogisticsCode(String logisticsCode) {
        this.logisticsCode = logisticsCode;
    }

    public List<Trail> getTrail() {
        return trail;
    }

    public void setTrail(List<Trail> trail) {
        this.trail = trail;
    }

    public ReceivingAddr getReceivingAddr() {
        return receivingAddr;
    }

    public void setReceivingAddr(ReceivingAddr receivingAddr) {
        this.receivingAddr = receivingAddr;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    /**
     * Returns the caller-supplied list of diagnosis.TraceSummary items, or null if setTask was
     * never called.
     */
    public List<TraceSummary> getTask() {
        return task;
    }

    public void setTask(List<TraceSummary> task) {
        this.task = task;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<VipGroups> getVipGroups() {
        return vipGroups;
    }

    public void setVipGroups(List<VipGroups> vipGroups) {
        this.vipGroups = vipGroups;
    }

    public String getVipTab() {
        return vipTab;
    }

    public void setVipTab(String vipTab) {
        this.vipTab = vipTab;
    }

    /**
     * Reads as 0 until set, the same as the Vip, Free and Fast counterparts. No method here picks
     * among the four counts.
     */
    public int getAutoConnectionLinesGroup() {
        return autoConnectionLinesGroup;
    }

    public void setAutoConnectionLinesGroup(int autoConnectionLinesGroup) {
        this.autoConnectionLinesGroup = autoConnectionLinesGroup;
    }

    public int getAutoChoseTestUnSelected() {
        return AutoChoseTestUnSelected;
    }

    /**
     * The lower-case parameter and the capitalized field differ by case, so this assignment
     * reaches the field without a this qualifier.
     */
    public void setAutoChoseTestUnSelected(int autoChoseTestUnSelected) {
        AutoChoseTestUnSelected = autoChoseTestUnSelected;
    }

    public int getAutoConnectionLinesFast() {
        return autoConnectionLinesFast;
    }

    public void setAutoConnectionLinesFast(int autoConnectionLinesFast) {
        this.autoConnectionLinesFast = autoConnectionLinesFast;
    }

    public String getWxGlobalappId() {
        return wxGlobalappId;
    }

    public void setWxGlobalappId(String wxGlobalappId) {
        this.wxGlobalappId = wxGlobalappId;
    }

    /**
     * Returns whatever string was last stored, or null. This class does no URL check.
     */
    public String getOpenVPNProbeUrl() {
        return openVPNProbeUrl;
    }

    public void setOpenVPNProbeUrl(String openVPNProbeUrl) {
        this.openVPNProbeUrl = openVPNProbeUrl;
    }

    public String getNation() {
        return nation;
    }

    /**
     * A value set here is kept and returned by getNation but leaves the toString text unchanged,
     * as with the other fields declared after receivingAddr.
     */
    public void setNation(String nation) {
        this.nation = nation;
    }

    /**
     * Builds one line from the fields account through receivingAddr, in declaration order. String
     * fields are wrapped in single quotes, so a null String prints as 'null', while lists and
     * nested objects use their own toString and print bare null when unset. The 13 fields declared
     * after receivingAddr never appear: discountPrice, task, groupId, groupName, vipGroups,
     * AF_MAJOR, vipTab, autoConnectionLinesGroup, AutoChoseTestUnSelected,
     * autoConnectionLinesFast, wxGlobalappId, openVPNProbeUrl and nation. A new field is printed
     * only if it is added to this chain.
     */
    @Override
    public String toString() {
        // Traced example: with only setAccount("a") called on a fresh instance, the text begins
        // Fields{account='a', nickName=null, loginType=-1, userId=0, token='null',
        // lastConnectionTime='', lastCheckInTime='', autoConnectionLinesVip=0, showing the -1 and
        // empty-string initializers beside the plain defaults.
        return "Fields{" +
                "account='" + account + '\'' +
                ", nickName=" + nickName +
                ", loginType=" + loginType +
                ", userId=" + userId +
                ", token='" + token + '\'' +
                ", lastConnectionTime='" + lastConnectionTime + '\'' +
                ", lastCheckInTime='" + lastCheckInTime + '\'' +
                ", autoConnectionLinesVip=" + autoConnectionLinesVip +
                ", autoConnectionLinesFree=" + autoConnectionLinesFree +
                ", lineSpeedCheckPeriod=" + lineSpeedCheckPeriod +
                ", salesPromotions=" + salesPromotions +
                ", favorite=" + favorite +
                ", isVip=" + isVip +
                ", vipStartTime=" + vipStartTime +
                ", vipEndTime=" + vipEndTime +
                ", smsPhone='" + smsPhone + '\'' +
                ", coupons=" + coupons +
                ", total=" + total +
                ", award=" + award +
                ", nextCheckinMillis=" + nextCheckinMillis +
                ", lines=" + lines +
                ", groups=" + groups +
                ", page=" + page +
                ", list=" + list +
                ", unread=" + unread +
                ", checkins=" + checkins +
                ", continuousCheckins=" + continuousCheckins +
                ", awardCheckins=" + awardCheckins +
                ", expireTime=" + expireTime +
                ", flowLimit=" + flowLimit +
                ", flowCurrent=" + flowCurrent +
                ", ip='" + ip + '\'' +
                ", port=" + port +
                ", areas='" + areas + '\'' +
                ", freeFlowFlag='" + freeFlowFlag + '\'' +
                ", appTag='" + appTag + '\'' +
                ", authKey='" + authKey + '\'' +
                ", baseTimeStamp='" + baseTimeStamp + '\'' +
                ", cpOrderNo='" + cpOrderNo + '\'' +
                ", enforce=" + enforce +
                ", url='" + url + '\'' +
                ", open=" + open +
                ", appInfo=" + appInfo +
                ", categorys=" + categorys +
                ", rootCategoryId=" + rootCategoryId +
                ", goods=" + goods +
                ", orderId=" + orderId +
                ", orderCode='" + orderCode + '\'' +
                ", shortage=" + shortage +
                ", salePrice='" + salePrice + '\'' +
                ", orders=" + orders +
                ", payPlatform='" + payPlatform + '\'' +
                ", payData=" + payData +
                ", brokage='" + brokage + '\'' +
                ", exchangeRate='" + exchangeRate + '\'' +
                ", currencyName='" + currencyName + '\'' +
                ", payPlatforms='" + payPlatforms + '\'' +
                ", customServiceQQGroup='" + customServiceQQGroup + '\'' +
                ", customServiceQQGroupKey='" + customServiceQQGroupKey + '\'' +
                ", videoServiceQQGroup='" + videoServiceQQGroup + '\'' +
                ", videoServiceQQGroupKey='" + videoServiceQQGroupKey + '\'' +
                ", customServiceQQ='" + customServiceQQ + '\'' +
                ", domain='" + domain + '\'' +
                ", VIPGoodsCategoryIds='" + VIPGoodsCategoryIds + '\'' +
                ", adType=" + adType +
                ", clientVersion='" + clientVersion + '\'' +
                ", download=" + download +
                ", web=" + web +
                ", ping=" + ping +
                ", video=" + video +
                ", bound=" + bound +
                ", makeTime=" + makeTime +
                ", orderStatusInfo='" + orderStatusInfo + '\'' +
                ", updateTime=" + updateTime +
                ", avaiablePoint=" + avaiablePoint +
                ", orderStatus=" + orderStatus +
                ", data=" + data +
                ", actualPrice='" + actualPrice + '\'' +
                ", preferential='" + preferential + '\'' +
                ", cart=" + cart +
                ", blocks=" + blocks +
                ", payMetadata=" + payMetadata +
                ", amount=" + amount +
                ", id=" + id +
                ", title='" + title + '\'' +
                ", titleImageUrl='" + titleImageUrl + '\'' +
                ", headImageUrl='" + headImageUrl + '\'' +
                ", desc='" + desc + '\'' +
                ", type=" + type +
                ", appId='" + appId + '\'' +
                ", clientId='" + clientId + '\'' +
                ", publishKey='" + publishKey + '\'' +
                ", googlePublicKey='" + googlePublicKey + '\'' +
                ", subscription=" + subscription +
                ", freight='" + freight + '\'' +
                ", logisticsCode='" + logisticsCode + '\'' +
                ", trail=" + trail +
                ", receivingAddr=" + receivingAddr +
                '}';
    }
}
