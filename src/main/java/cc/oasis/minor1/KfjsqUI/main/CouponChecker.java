/*
 * Detects newly issued cash and exchange coupons and routes users to the VIP or SVIP page. For a
 * logged-in user, checkNewCoupons fetches both coupon types on a background thread. It keeps only
 * coupons whose ids are missing from the id list persisted under each type's key, stores them in
 * the shared KfjsqApplication.coupons list and broadcasts if any remain. On a type's first run the
 * fetched ids are only recorded, and saveCouponIds merges ids into those same persisted lists.
 * checkCategories uses cached VIP/SVIP category ids, or loads them off the main thread and posts
 * back through the handler, before navigateToVip picks the page.
 */
package cc.oasis.minor1.KfjsqUI.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cc.oasis.minor1.KfjsqApplication;
import cc.oasis.minor1.KfjsqEntity.Coupon;
import cc.oasis.minor1.KfjsqEntity.CouponList;
import cc.oasis.minor1.KfjsqEntity.Page;
import cc.oasis.minor1.KfjsqEntity.RepMsg;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.CategoryUtil;
import cc.oasis.minor1.commonKfjsq.util.JsonUtil;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;
import cc.oasis.minor1.commonKfjsq.util.SpeedinRouter;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;
import cc.oasis.minor1.viewKfjsq.KfjsqRewardDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CouponChecker {
    private static final String TAG = "b";

    /**
     * A Handler built without an explicit Looper binds to the constructing thread's Looper.
     * CouponChecker must therefore be created on a Looper thread, and navigateToVip runs on that
     * thread after a background load.
     */
    private  Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                Bundle data = msg.getData();
                // Only the bundle is read. The VIP/SVIP ids are fetched again from UserSession,
                // which the background load is expected to have filled.
                ArrayList<Long> categoryList = (ArrayList<Long>)data.getSerializable("CategoryList");

                if (categoryList!=null){
                    // 在统一的方法中处理跳转逻辑
                    navigateToVip(categoryList,UserSession.getInstance().getVipCategoryId(),UserSession.getInstance().getSvipCategoryId());
                }
                // Returning true marks the message as handled, even when the list was null and
                // nothing was opened.
                return true;
            }
        });


    // 根据分类列表跳转到 VIP 或 SVIP 界面
    private void navigateToVip(List<Long> categoryList, long mVipCategoryId, long mSVipCategoryId) {
        LogUtil2.debug(TAG, "mVipCategoryId:" + mVipCategoryId + ",mSVipCategoryId:" + mSVipCategoryId);
        KfjsqApplication tmp = KfjsqApplication.getInstance();

        // The list is scanned in order. A null entry or the VIP id stops the scan and falls
        // through to the VIP page, while reaching the SVIP id first opens SVIP. With vip=9 and
        // svip=7, [7, 9] opens SVIP and [9, 7] opens VIP. The null test comes first, so the later
        // comparisons never unbox null.
        for (Long categoryId : categoryList) {
            if (categoryId == null || mVipCategoryId == categoryId) {
                break;
            } else if (mSVipCategoryId == categoryId) {
                // 需要 SVIP
                SpeedinRouter.openScheme(tmp, "speedin://myVip?page=svip");
                return;
            }
        }
        // 默认跳转 VIP 界面
        SpeedinRouter.openScheme(tmp, "speedin://myVip?page=vip");
    }





    private static List<Coupon> filterNewCoupons(Context context, String initKey, String listKey, List<Coupon> fetchedList) {
        // initKey records whether the baseline id list for this coupon type has been stored yet.
        boolean initialized = VpnUtils.getBoolean(context, initKey, false);
        List<Coupon> newCoupons = new ArrayList<>();
        LogUtil2.debug(TAG, initKey+"( 是否初始化了 )" + initialized);
        if (initialized) {
            List<Long> localIds = new ArrayList<>();
            String saved = VpnUtils.getString(context, listKey, "");
            if (!TextUtils.isEmpty(saved)) {
                // The saved JSON is parsed as Long values. contains below relies on Long equality
                // against coupon ids.
                List ids = JsonUtil.jsonToList(saved, Long[].class);
                if (ids != null) localIds.addAll(ids);
            }
            if (fetchedList != null) {
                for (Coupon coupon : fetchedList) {
                    // In this branch the new coupons are not written back. The persisted list
                    // changes only through saveCouponIds and mergeCouponIds, so an unsaved coupon
                    // stays "new" on later checks.
                    if (coupon != null && !localIds.contains(coupon.getId())) {
                        newCoupons.add(coupon);
                    }
                }
            }
        } else {
            // On the first run, every fetched id becomes the baseline and an empty list is
            // returned, so existing coupons are not reported as new. A null fetch writes nothing
            // and leaves the type uninitialized, so the next check retries.
            if (fetchedList != null) {
                List<Long> ids = new ArrayList<>();
                for (Coupon coupon : fetchedList) {
                    if (coupon != null) ids.add(coupon.getId());
                }
                String jsonIds = JsonUtil.toJson2(ids);
                VpnUtils.putString(context, listKey, jsonIds);
                VpnUtils.putBoolean(context, initKey, true);
                LogUtil2.debug(TAG, initKey + " 进行了初始化 " + jsonIds);
            }
        }
        return newCoupons;
    }



    private static List<Coupon> fetchCoupons(Context context, int couponType) {
        // One request per coupon type. Only a response with status 1 is used, and anything else
        // yields null.
        ServerData<CouponList> couponData = new ServerApi().getCouponList(context, 0, couponType, 100, 1);
        if (couponData != null && couponData.getStatus() == 1) {
            Page page = couponData.getFields() != null ? couponData.getFields().getPage() : null;
            if (page != null) {
                // The page count is stored per type. Type 2 uses "use_cash_count", and any other
                // type uses "use_exchange_count".
                String key = (couponType == 2) ? "use_cash_count" : "use_exchange_count";
                VpnUtils.putInt(context, key, page.getCount());
            }
            // Returns null when fields or the coupon list is missing, and filterNewCoupons treats
            // that as nothing fetched.
            return couponData.getFields() != null && couponData.getFields().getCoupons() != null ? couponData.getFields().getCoupons() : null;
        }
        return null;
    }

    public static void saveCouponIds(Context context, List<Coupon> coupons) {
        long startTime = System.currentTimeMillis();

        // 使用 List 来分别保存现金券和兑换券的ID
        List<Long> cashCouponIds = new ArrayList<>();
        List<Long> exchangeCouponIds = new ArrayList<>();

        // Coupons are split by type: 2 goes to the cash list and 3 to the exchange list. Other
        // types and null entries are skipped.
        if (coupons != null && coupons.size() > 0) {
            for (Coupon coupon : coupons) {
                if (coupon != null) {
                    if (coupon.getCouponType() == 2) {
                        cashCouponIds.add(coupon.getId()); // 现金券 ID
                    } else if (coupon.getCouponType() == 3) {
                        exchangeCouponIds.add(coupon.getId()); // 兑换券 ID
                    }
                }
            }
        }

        // A persisted list is touched only when this call has ids for that type.
        if (cashCouponIds.size() > 0) {
            mergeCouponIds(context,"KEY_CASH_COUPON_LIST", cashCouponIds);
        }

        if (exchangeCouponIds.size() > 0) {
            mergeCouponIds(context,"KEY_EXCHANGE_COUPON_LIST", exchangeCouponIds);
        }

        LogUtil2.debug(TAG, "保存耗时：" + (System.currentTimeMillis() - startTime));
    }


    // 合并旧数据与新数据，总数达到50条时只保留本次的新数据
    private static void mergeCouponIds(Context context,String key, List<Long> newIds) {
        // Starts from the stored ids, or from an empty list when nothing is saved or the JSON does
        // not parse.
        List<Long> allIds = new ArrayList<>();
        String saved = VpnUtils.getString(context, key, "");
        if (!TextUtils.isEmpty(saved)) {
            List oldIds = JsonUtil.jsonToList(saved, Long[].class);
            if (oldIds != null) {
                allIds.addAll(oldIds);
            }
        }
        // 添加新 ID（去重）
        for (Long id : newIds) {
            if (id != null && !allIds.contains(id)) {
                allIds.add(id);
            }
        }
        // 达到50条时移除所有旧数据
        if (allIds.size() >= 50) {
            Iterator<Long> iterator = allIds.iterator();
            while (iterator.hasNext()) {
                Long id = iterator.next();
                if (id == null || newIds.contains(id)) {
                    continue; // 不删除新数据
                }
                iterator.remove(); // 删除旧数据
            }
        }
        // 保存
        VpnUtils.putString(context, key, JsonUtil.toJson2(allIds));
    }





    public  void checkCategories(ArrayList<Long> categoryList) {

            LogUtil2.debug(TAG,"limited  categoryList:"+categoryList);
            long mVipCategoryId = UserSession.getInstance().getVipCategoryId();
            long mSVipCategoryId = UserSession.getInstance().getSvipCategoryId();
            // Ids of 0 or below mean the VIP categories are not loaded yet, so they are fetched in
            // the background before navigating.
            if (mVipCategoryId <= 0 && mSVipCategoryId <= 0) {
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {

                        RepMsg repMsg = CategoryUtil.initVipCategories(KfjsqApplication.getInstance());
                        Message msg = handler.obtainMessage();
                        msg.what = repMsg.getState();
                        msg.obj = repMsg;
                        Bundle bundle = new Bundle();
                        // The caller's list travels in the message bundle because the handler
                        // needs it after the asynchronous load.
                        bundle.putSerializable("CategoryList", categoryList);
                        msg.setData(bundle);
                        // sendMessage moves control back to the handler's thread, where
                        // handleMessage calls navigateToVip.
                        handler.sendMessage(msg);
                    }
                });
            } else {
                navigateToVip(categoryList, mVipCategoryId, mSVipCategoryId);
            }
    }


    public   void checkNewCoupons(final Context context,String location) {

            LogUtil2.debug(TAG,"000000000000000000   location = " + location );

            LogUtil2.debug(TAG, "000000000000000000 startCheckCoupon isLogin:" + UserSession.getInstance().isLoggedIn(context));
            // When the user is not logged in, nothing is fetched and no broadcast is sent.
            if (UserSession.getInstance().isLoggedIn(context)) {
                // 后台线程查询新卡券
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil2.debug(TAG,"查询卡券");
                        // 获取现金券和兑换券
                        List<Coupon> cashCoupons = fetchCoupons(context, 2); // 现金券
                        List<Coupon> exchangeCoupons = fetchCoupons(context, 3); // 兑换券
                        LogUtil2.debug(TAG, "cashList:" + cashCoupons + ",exchange:" + exchangeCoupons);

                        // The shared static list is replaced on every check, so it holds only the
                        // new coupons from the latest run.
                        KfjsqApplication.coupons = new ArrayList<>();

                        // 分别处理现金券和兑换券
                        List<Coupon> newCashCoupons = filterNewCoupons(context, "key_cash_coupon_init", "KEY_CASH_COUPON_LIST", cashCoupons);
                        List<Coupon> newExchangeCoupons = filterNewCoupons(context, "key_exchange_coupon_init", "KEY_EXCHANGE_COUPON_LIST", exchangeCoupons);

                        KfjsqApplication.coupons.addAll(newCashCoupons);
                        KfjsqApplication.coupons.addAll(newExchangeCoupons);

                        // The broadcast goes out only when at least one new coupon was found, and
                        // it carries TYPE_NEW_REWARD as the dialog type.
                        if (KfjsqApplication.coupons.size() > 0) {
                            Intent intent = new Intent("cc.oasis.minor1.new.user");
                            intent.putExtra("param_coupon_type", KfjsqRewardDialog.DialogType.TYPE_NEW_REWARD);
                            LogUtil2.debug(TAG,"000000000000000000 startCheckCoupon() 发送广播");
                            context.sendBroadcast(intent);
                        } else {
                            LogUtil2.debug(TAG, "has no new Coupons!");
                        }
                    }
                });
            }
    }
}
