/*
 * Runs the VIP purchase page: a header card with the user's ID, VIP expiry and subscription entry,
 * a horizontal list of goods, and a buy button. Goods come from cached JSON or, when that cache is
 * empty, from two server requests on a background executor. VipMessageHandler then appends them on
 * the main thread to the list the adapter reads. Buying creates an order in the background and
 * passes it to payHandler, which opens the payment screen. Subscription orders are also saved so
 * that onResume can later check whether they were paid and, if not, offer a timed cancel-purchase
 * discount. onCreate registers the result launchers, initView builds the views and handlers and
 * starts the first load, and onResume refreshes coupons, subscription state and pending payments.
 */
package cc.oasis.minor1.KfjsqUI.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.oasis.minor1.BaseFragment;
import cc.oasis.minor1.R;
import cc.oasis.minor1.KfjsqEntity.Goods;
import cc.oasis.minor1.KfjsqEntity.GoodsFields;
import cc.oasis.minor1.KfjsqEntity.Order;
import cc.oasis.minor1.KfjsqEntity.OrderFields;
import cc.oasis.minor1.KfjsqEntity.OrderList;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.KfjsqEntity.SubscriptionInfo;
import cc.oasis.minor1.KfjsqEntity.VipGroups;
import cc.oasis.minor1.KfjsqUI.KfjsqWebViewActivity;
import cc.oasis.minor1.KfjsqUI.PayKfjsqActivity;
import cc.oasis.minor1.KfjsqUI.shop.OrderListKfjsqActivity;
import cc.oasis.minor1.KfjsqUI.user.login.LoginActivityNew;
import cc.oasis.minor1.adapter.RecycleViewAdapter;
import cc.oasis.minor1.adapter.SpaceItemDecoration;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.ServicePath;
import cc.oasis.minor1.commonKfjsq.util.DateUtil;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;
import cc.oasis.minor1.commonKfjsq.util.DeviceInfo;
import cc.oasis.minor1.commonKfjsq.util.AnalyticsTracker;
import cc.oasis.minor1.commonKfjsq.util.JsonUtil;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;
import cc.oasis.minor1.viewKfjsq.SubscriptionInfoDialog;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqCommonDlg2;

import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Background tasks report back through main-looper handlers (payHandler,
 * cancelSubscriptionHandler, discountHandler) or through the weakly held VipMessageHandler and
 * RefreshHandler, so view changes happen on the main thread after network work.
 */
public class VipFragment extends BaseFragment {

    /**
     * The adapter is built over this same list instance, so appending here and then notifying the
     * adapter is how new goods appear. The shown code only ever appends to it.
     */
    private final List<Goods> goodsList = new ArrayList<>();//这是所有的商品
    private TextView goodsDescView;
    private RecycleViewAdapter goodsAdapter;
    /**
     * Set only by a tap in the goods list. It stays null until the user taps, so the buy button
     * does nothing before a selection is made.
     */
    private Goods selectedGoods;
    private VipMessageHandler messageHandler;
    private AppMessageKfjsq loadingHelper;
    private ActivityResultLauncher<Intent> payResultLauncher;
    private String language;
    private long vipChannelId;
    private long subscriptionChannelId;
    private RefreshHandler refreshHandler;
    /**
     * Set when a subscription payment screen is opened without a result callback. onResume
     * consumes it once to ask the server to refresh state after payment.
     */
    private boolean payPending = false;
    private WebView payWebView;
    /**
     * JavaScript call built for a subscription order and held until the subscription is seen as
     * active. loadPayTracking then runs it once and nulls it.
     */
    private String payScript;
    private ActivityResultLauncher<Intent> loginResultLauncher;
    private View rootView4;
    /**
     * Guards loadGoodsList so that a recreated view on the same instance does not append the
     * cached goods to goodsList a second time.
     */
    private boolean firstLoad = true;
    private LinearLayout jumpNotifyLayout;
    /**
     * Buffers the notice text and visibility while jumpNotifyLayout does not exist yet; initView
     * replays both once the layout is found.
     */
    private String noticeText = "";
    private int noticeVisibility = View.GONE;
    //取消购买优惠倒计时
    public static CountDownTimer cancelCountDownTimer;

    /**
     * Written from background threads in requestSubscriptionInfo and replaced from stored JSON in
     * refreshVipInfo. Every reader null-checks it first.
     */
    private SubscriptionInfo subscriptionInfo;

    public VipFragment() {
    }

    /**
     * Follow-up for subscription orders, which are opened without a result callback. Called from
     * onResume, it looks up the order id that payHandler saved and offers the cancel-purchase
     * discount when that order is still neither status 2 nor 3.
     */
    private void checkOrderPayStatus2() {
        LogUtil2.debug(tag, "用户取消购买 checkOrderPayStatus()");
        long userCancelTime = VpnUtils.getLong(getContext(), "discount_enter_next_show_time_cancel", 0L);
        long currentTime = System.currentTimeMillis();
        // The stored time is set seven days ahead by discountHandler, so the offer appears at most
        // once in that window; a missing value reads as 0 and always passes.
        if (currentTime >= userCancelTime) {
            long userId = UserSession.getInstance().getUserId(getContext());
            long orderId = VpnUtils.getLong(getContext(), userId + "user_cancel_buy_order_id", 0L);
            // No saved order for this user means no subscription payment has been started since
            // the last check.
            if (orderId <= 0) {
                return;
            }
            LogUtil2.debug(tag, "用户取消购买 checkOrderPayStatus() orderId=" + orderId);

            // The saved id is cleared before the network lookup, so each started subscription
            // order is checked on only one resume, whatever the lookup finds.
            VpnUtils.putLong(getContext(), userId + "user_cancel_buy_order_id", 0L);
            // subscriptionInfo holds whatever value it has now; the request started earlier in
            // onResume updates it asynchronously. Users with an effective or signing subscription,
            // or with no known info, get no offer.
            if (subscriptionInfo == null || "EFFECTIVE".equals(subscriptionInfo.getStatus())
                    || "AGREEMENT_SIGN".equals(subscriptionInfo.getStatus())) {
                return;
            }
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {

                    ServerApi serverApi = new ServerApi();
                    // Only the first page of three orders is fetched, so the saved order is found
                    // only if it is among the three the server returns first.
                    ServerData<OrderList> orderListServerData = serverApi.getOrderList(getContext(), 1, 3);
                    if (orderListServerData != null && orderListServerData.getStatus() == 1 && orderListServerData.getFields() != null &&
                            orderListServerData.getFields().getOrders() != null && orderListServerData.getFields().getOrders().size() > 0) {

                        for (Order order : orderListServerData.getFields().getOrders()) {
                            LogUtil2.debug(tag, "makeTime = " + order.getMakeTime());
                            // Exactly one matching order triggers the offer, and the loop stops
                            // there.
                            if (order.getOrderId() == (orderId)
                                    && order.getOrderStatus() != 2 && order.getOrderStatus() != 3) {
                                String goodsCode = VpnUtils.getString(getContext(), userId + "user_cancel_buy_goods_code_sub", "");
                                LogUtil2.debug(tag, "goodsCode = " + goodsCode);
                                LogUtil2.debug(tag, "用户取消购买 checkOrderPayStatus() order.getOrderId()=" + order.getOrderId());
                                handleCancelGoodsCode(goodsCode);
                                return;
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * Tries to find a server-side cancel-purchase discount that matches the goods code the user
     * just abandoned. If one exists, it stores the discount list and a three-minute validity, then
     * signals discountHandler on the main thread. An empty code does nothing.
     */
    private void handleCancelGoodsCode(String cancelGoodsCode) {
        if (!TextUtils.isEmpty(cancelGoodsCode)) {
            LogUtil2.debug(tag, "用户取消购买 4 cancelGoodsCode=" + cancelGoodsCode);
            // Stored under a key without the user-id prefix, unlike the other cancel-purchase
            // keys.
            VpnUtils.putString(getContext(), "user_cancel_buy_goods_code", cancelGoodsCode);
            //请求服务器，查找是否有对应的取消购买商品，有就存到本地；
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    ServerApi serverApi = new ServerApi();
                    ArrayList<Goods> cancelPurchaseGoods = serverApi.getDiscountGoods(getContext(), "CancelPurchase");
                    LogUtil2.debug(tag, "用户取消购买 5");

                    if (cancelPurchaseGoods != null && cancelPurchaseGoods.size() > 0) {
                        for (Goods goods : cancelPurchaseGoods) {
                            // The index must be above 0, so a code that begins with
                            // "cancelpurchase" is never matched.
                            int cancelpurchase = goods.getGoodsCode().indexOf("cancelpurchase");
                            if (cancelpurchase > 0) {
                                // The 14-letter word plus one separator is skipped. For
                                // "vip_cancelpurchase_month" the index is 4 and substring(19)
                                // yields "month".
                                String substring = goods.getGoodsCode().substring(cancelpurchase + 15);
                                // Matches when the abandoned code contains that suffix and both
                                // codes agree on containing "subscription". For example,
                                // "vip_month" matches "vip_cancelpurchase_month" but not
                                // "vip_subscription_cancelpurchase_month".
                                if (cancelGoodsCode.contains(substring) && (cancelGoodsCode.contains("subscription") && goods.getGoodsCode().contains("subscription")
                                        || !cancelGoodsCode.contains("subscription") && !goods.getGoodsCode().contains("subscription"))) {
                                    LogUtil2.debug(tag, "用户取消购买 6");
                                    // The whole returned list is stored, not only the matching
                                    // entry. Only the first match stores it and posts a message.
                                    String goodsListCancelPurchase = JsonUtil.toJson(cancelPurchaseGoods);
                                    VpnUtils.putString(getContext(), "discount_goods_listCancelPurchase", goodsListCancelPurchase);
                                    long userId = UserSession.getInstance().getUserId(getContext());
                                    // Validity is 3 * 60 * 1000 = 180000 ms from now and is read
                                    // back by startCountDown as the countdown end.
                                    VpnUtils.putLong(getContext(), userId + "discount_goods_validity_cancel", System.currentTimeMillis() + 3 * 60 * 1000);
                                    // This runs on the executor thread, so showing the offer is
                                    // passed to discountHandler on the main looper.
                                    discountHandler.sendEmptyMessage(1);
                                    break;
                                }
                            }
                        }
                    } else {
                        LogUtil2.debug(tag, "用户取消购买 7");
                    }
                }
            });

        }
    }

    /**
     * Shows a login-reward banner only to users who are not logged in, picking the drawable by the
     * language read in onCreate ("en", "zh-tw", otherwise the default). An absent root view skips
     * all of it.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void refreshRegisterAd(View rootView1) {
        if (rootView1 == null) return;
        if (UserSession.getInstance().isLoggedIn(getContext())) {
            rootView1.findViewById(R.id.id_register_ad_vip).setVisibility(View.GONE);
        } else {
            ImageView idRegisterAdVip = rootView1.findViewById(R.id.id_register_ad_vip);
            if ("en".equals(language)) {
                idRegisterAdVip.setBackground(getResources().getDrawable(R.drawable.img_login_reward_big_en));//如果是非注册用户，就显示一个活动图片。
            } else if ("zh-tw".equals(language)) {
                idRegisterAdVip.setBackground(getResources().getDrawable(R.drawable.img_login_reward_big_tw));
            } else {
                idRegisterAdVip.setBackground(getResources().getDrawable(R.drawable.img_login_reward_big));
            }
            idRegisterAdVip.setVisibility(View.VISIBLE);
            // The login launcher's callback calls this method again, so the banner hides itself
            // after a successful login.
            idRegisterAdVip.setOnClickListener(v -> {
                loginResultLauncher.launch(new Intent(getActivity(), LoginActivityNew.class));//登录返回后刷新活动图片
            });
        }
    }

    /**
     * Receives the order-creation result from the buy button's background task. what 1 carries
     * OrderFields, and every other value is an error case. After the switch, each handled message
     * is reported through TabVipFragment.trackOrder with the error text or order code.
     */
    public Handler payHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message mMessage) {
            // A detached fragment can't use getString or start activities, so the message is
            // dropped without tracking.
            if (!isAdded()) {
                return false;
            }
            // Closes the "submitting order" progress shown by the buy button, whatever the
            // outcome.
            loadingHelper.cancelProgress();
            String selectWay = "";
            String orderId = "";
            switch (mMessage.what) {
                case 4097:
                    selectWay = getString(R.string.common_bad_net);
                    ToastUtil.showBriefToastText(getContext(), selectWay);
                    break;
                case 8193:
                    break;
                case 1: {
                    // If the selection was cleared before the result arrived, the order is neither
                    // shown nor tracked.
                    if (selectedGoods == null) return false;
                    LogUtil2.debug("PayHandler", "订单信息：" + mMessage.obj);
                    OrderFields orderFields = (OrderFields) mMessage.obj;
                    orderId = orderFields.getOrderCode();
                    // The order returned by the server is filled with the selected goods' display
                    // data before it is passed to the payment screen; discountWay is 1 only when a
                    // coupon is selected.
                    orderFields.setGoodsName(selectedGoods.getName() + "*1");
                    orderFields.setDiscountPrice(selectedGoods.getDiscountPrice());
                    orderFields.setGoodsCount(1);
                    orderFields.setGoodsCode(selectedGoods.getGoodsCode());
                    orderFields.setDiscountWay(selectedGoods.getSelectCoupon() == null ? 0 : 1);//是否使用了优惠券
                    orderFields.setCategoryId(selectedGoods.getCategoryId());
                    orderFields.setGoodsId(selectedGoods.getGoodsId());

                    // Subscription goods go through a hidden WebView for sale tracking and are
                    // launched without a result callback. Other goods use payResultLauncher so
                    // that a cancelled payment can trigger the discount check.
                    if (TabVipFragment.isSubscriptionCode(selectedGoods.getGoodsCode())) {
                        initPayWebView();
                        // Values are quoted into a JavaScript call string, for example
                        // setData("9.9", "<orderCode>", "<goodsCode>", "<userId>", "<deviceId>").
                        // It runs only later, in loadPayTracking, once the subscription is seen as
                        // active.
                        payScript = "javascript:setData(\"" + orderFields.getSalePrice()
                                + "\", \"" + orderId + "\", \"" + selectedGoods.getGoodsCode() + "\", \"" + UserSession.getInstance().getUserId(getContext())
                                + "\", \"" + DeviceInfo.getDeviceId(getContext()) + "\")";

                        payPending = true;//标记跳转到了支付界面
                        long userId = UserSession.getInstance().getUserId(getContext());


                        // These user-prefixed keys are what checkOrderPayStatus2 reads on the next
                        // resume to find out whether this order was paid.
                        VpnUtils.putLong(getContext(),userId+ "user_cancel_buy_order_id", orderFields.getOrderId());


                        VpnUtils.putString(getContext(), userId +"user_cancel_buy_goods_code_sub", selectedGoods.getGoodsCode());
                        //跳转到自己写的支付界面，不进行回调
                        Intent intent = new Intent(getContext(), PayKfjsqActivity.class);
                        // startActivity gives no result, so the follow-up for this path relies on
                        // payPending and checkOrderPayStatus2 in onResume.
                        intent.putExtra("selectedWay", "ALI_SUBSCRIPTION");
                        intent.putExtra("paramsPlace", "SpeedinVIP");
                        intent.putExtra("paramsOrderInfo", orderFields);
                        startActivity(intent);
                    } else {
                        // The payment method comes from a stored preference and defaults to an
                        // empty string when none was saved.
                        Intent payIntent = new Intent(getContext(), PayKfjsqActivity.class);
                        payIntent.putExtra("selectedWay",
                                VpnUtils.getString(getContext(), "buy_vip_select_way", ""));
                        payIntent.putExtra("paramsPlace", "SpeedinVIP");
                        payIntent.putExtra("paramsOrderInfo", orderFields);
                        // Its result callback in onCreate reapplies coupons and may start the
                        // cancel-purchase check.
                        payResultLauncher.launch(payIntent);
                    }
                    break;
                }
                // For -12 and -5 the toast comes from showToastById; the server message, or ""
                // when absent, is kept only for tracking.
                case -12: {
                    String message = (String) mMessage.obj;
                    if (mMessage.obj == null) {
                        message = "";
                    }
                    showToastById(-12);
                    selectWay = message;
                    break;
                }
                case -5: {
                    String message = (String) mMessage.obj;
                    if (mMessage.obj == null) {
                        message = "";
                    }
                    showToastById(-5);
                    selectWay = message;
                    break;
                }
                // Any other code, including 258 from an order without fields, shows the message
                // object as a toast, which may be null.
                default: {
                    VpnUtils.toastMsg(getContext(), (String) mMessage.obj);
                    break;
                }
            }
            // selectedGoods may be null here for error codes, because only case 1 checks it.
            TabVipFragment.trackOrder(getContext(), selectedGoods, mMessage.what, selectWay, orderId);
            return false;
        }
    });

    /**
     * Runs the stored setData call and then registerSale() in the payment WebView. Clearing
     * payScript first makes this happen at most once per order, even though
     * cancelSubscriptionHandler calls it on every refresh while the subscription is active.
     */
    private void loadPayTracking() {
        if (!TextUtils.isEmpty(payScript)) {
            String payUrl = payScript;
            payScript = null;
            payWebView.loadUrl(payUrl);
            payWebView.loadUrl("javascript:registerSale()");
            LogUtil2.debug(tag, "支付跟踪 数据 : " + payScript);
        }

    }

    /**
     * 重置选中的商品
     *
     * @param position 默认选中位置
     */
    public void resetGoodsSelection(int position) {
        // Does nothing before initView has created the adapter.
        if (goodsAdapter != null) {
            goodsAdapter.setSelectedPosition(position);
        }
    }

    /**
     * Handler passed to TabVipFragment.loadCoupons. It redraws the goods list when coupon data
     * changes. The weak reference lets the fragment be collected while messages are queued, and a
     * null or detached fragment drops the update.
     */
    static class RefreshHandler extends Handler {
        private final WeakReference<VipFragment> fragmentReference;

        RefreshHandler(VipFragment fragment) {
            fragmentReference = new WeakReference<>(fragment);
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void handleMessage(Message mMessage) {
            VipFragment fragment = fragmentReference.get();
            if (fragment != null && fragment.getContext() != null) {
                if (!fragment.isAdded()) {
                    return;
                }
                // The adapter shares goodsList with the fragment, so coupon changes made to those
                // Goods objects show up after this refresh.
                fragment.goodsAdapter.notifyDataSetChanged();
                // what 0 is the only value that adds a server-error toast to the refresh.
                if (mMessage.what == 0) {
                    ToastUtil.showBriefToastText(fragment.getContext(), fragment.getString(R.string.common_bad_server));
                }
            }
            super.handleMessage(mMessage);
        }
    }

    /**
     * Brings the coupon fields of the given goods in line with the login state. Guests have
     * coupons and sell fields cleared in place. Logged-in users get coupons loaded through
     * TabVipFragment.loadCoupons, which reports back through refreshHandler. location appears only
     * in the log.
     */
    private void applyCouponData(List<Goods> goodsList, Context context, int location) {
        // Guests get no coupon or order-based pricing, so every coupon and sell field is reset to
        // null or 0.
        if (!UserSession.getInstance().isLoggedIn(context)) {
            //如果为匿名用户不查询订单类型的商品
            if (goodsList != null && goodsList.size() > 0) {
                for (Goods goods : goodsList) {
                    goods.setCoupons(null);
                    goods.setSelectCoupon(null);
                    goods.setSellMoney(0);
                    goods.setSellType(0);
                }
            }
        } else {
            //把商品信息中的优惠券赋值给每一个商品
            if (goodsList == null || goodsList.size() <= 0) return;
            LogUtil2.debug(tag, "调用 reqActivityAndCouponData 的位置 " + location);

            // Uses refreshHandler, which initView assigns, so this branch relies on initView
            // having run first.
            TabVipFragment.loadCoupons(goodsList, context, refreshHandler);
        }
    }

    /**
     * Builds the goods list on the executor and posts a single message to messageHandler. Cached
     * subscription and VIP goods are used when either cache is non-empty; otherwise both lists are
     * requested from the server. The result is what 1 with the list, or an error code the handler
     * turns into a toast or ignores.
     */
    private void loadGoodsList() {
        if (!isAdded()) return;
        // The progress shown here is closed by VipMessageHandler when the message arrives.
        loadingHelper.showProgress(getActivity());//显示进度条
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Message mMessage = messageHandler.obtainMessage();
                List<Goods> goodsList = new ArrayList<>();
                // Each cache holds a JSON array of Goods and is filtered by the matching
                // TabVipFragment helper before use.
                String goodsListJson = VpnUtils.getString(
                        getContext(), "local_vip_goods_VIP_SUBSCRIPTION", "");
                if (!TextUtils.isEmpty(goodsListJson)) {
                    List<Goods> goods = JsonUtil.fromJsonArray(goodsListJson, Goods[].class);
                    if (goods != null && goods.size() > 0) {
                        List<Goods> showGoods = TabVipFragment.filterSubscriptionGoods(goods);
                        // goodsList here is local; the handler appends it to the field, which is
                        // not cleared. The firstLoad flag in initView keeps this from running
                        // twice on the same instance.
                        goodsList.addAll(showGoods);
                    }
                }
                String vipJson = VpnUtils.getString(
                        getContext(), "local_vip_goods_VIP", "");
                if (!TextUtils.isEmpty(vipJson)) {
                    List<Goods> vipGoods = JsonUtil.fromJsonArray(vipJson, Goods[].class);
                    if (vipGoods != null && vipGoods.size() > 0) {
                        List<Goods> showGoods = TabVipFragment.filterNormalGoods(vipGoods);
                        goodsList.addAll(showGoods);
                    }
                }
                // A non-empty cache skips the network entirely; both cached lists are merged and
                // ordered by rank.
                if (goodsList.size() > 0) {
                    TabVipFragment.sortByRank(goodsList);
                    applyCouponData(goodsList, getContext(), 337);
                    mMessage.what = 1;
                } else {
                    // Reached only when both caches are empty or filter down to nothing. The
                    // subscription request's outcome is kept in subscriptionResult so the VIP
                    // request can decide the final code.
                    ServerApi serverApi = new ServerApi();
                    int subscriptionResult;
                    //7:VIP订阅 8:VIP
                    ServerData<GoodsFields> serverData1 = serverApi.getGoodsList(getContext(), "VIP_SUBSCRIPTION", subscriptionChannelId, 7);
                    // subscriptionResult becomes 1 only when the server returned a non-empty
                    // subscription list; every other outcome leaves it at 4097.
                    if (serverData1 != null) {
                        if (serverData1.getStatus() == 1 && serverData1.getFields() != null && serverData1.getFields().getGoods() != null) {
                            List<Goods> goodsList1 = serverData1.getFields().getGoods();
                            if (goodsList1 != null && goodsList1.size() > 0) {
                                List<Goods> showGoods = TabVipFragment.filterSubscriptionGoods(goodsList1);
                                goodsList.addAll(showGoods);
                                subscriptionResult = 1;
                            } else {
                                subscriptionResult = 4097;
                                mMessage.what = 4097;
                            }
                        } else {
                            subscriptionResult = 4097;
                        }
                    } else {
                        subscriptionResult = 4097;
                    }

                    // Every branch below sets mMessage.what, so the final code comes from this
                    // request combined with subscriptionResult.
                    ServerData<GoodsFields> serverData2 = serverApi.getGoodsList(getContext(), "VIP", vipChannelId, 8);
                    if (serverData2 != null) {
                        if (serverData2.getStatus() == 1) {
                            if (serverData2.getFields() != null && serverData2.getFields().getGoods() != null) {
                                List<Goods> goodsList1 = serverData2.getFields().getGoods();
                                if (goodsList1 != null && goodsList1.size() > 0) {
                                    List<Goods> showGoods = TabVipFragment.filterNormalGoods(goodsList1);
                                    goodsList.addAll(showGoods);
                                    // Any returned VIP goods make the load a success, even if the
                                    // subscription request failed.
                                    mMessage.what = 1;
                                } else {
                                    // Empty VIP results still succeed when subscription goods
                                    // arrived. Otherwise the code is 12289, which
                                    // VipMessageHandler ignores without a toast.
                                    if (subscriptionResult == 1) {
                                        mMessage.what = 1;
                                    } else {
                                        mMessage.what = 12289;
                                    }
                                }
                            } else {
                                if (subscriptionResult == 1) {
                                    mMessage.what = 1;
                                } else {
                                    mMessage.what = 12289;
                                }
                            }
                        } else {
                            if (subscriptionResult == 1) {
                                mMessage.what = 1;
                            } else {
                                // With both requests failing, the server's own status and message
                                // are passed on, and VipMessageHandler shows that message unless
                                // the status matches one of its cases.
                                mMessage.what = serverData2.getStatus();
                                mMessage.obj = serverData2.getMsg();
                            }
                        }
                    } else {
                        if (subscriptionResult == 1) {
                            mMessage.what = 1;
                        } else {
                            mMessage.what = 4097;
                        }
                    }

                    // Sorting runs even for an empty list, but coupons are applied only when there
                    // is something to apply them to.
                    TabVipFragment.sortByRank(goodsList);
                    if (goodsList.size() > 0)
                        applyCouponData(goodsList, getContext(), 573);
                }
                // Only a success carries the list, so the handler appends goods solely for what 1.
                if (mMessage.what == 1) {
                    mMessage.obj = goodsList;
                }
                // Posted from the executor thread; the handler appends goods on its own thread, so
                // goodsList is not modified here.
                messageHandler.sendMessage(mMessage);
            }
        });
    }

    /**
     * 订阅信息
     */
    private void requestSubscriptionInfo(int location) {
        // Fetches subscription info in the background and stores it in the field, or null on any
        // failure. A message with what 0 then always makes cancelSubscriptionHandler refresh the
        // header. location appears only in the log.
        LogUtil2.debug(tag, "requestSubscriptionInfo location=" + location);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ServerApi serverApi = new ServerApi();
                ServerData<SubscriptionInfo> result = serverApi.getSubscriptionInfo(getContext(), 445);
                if (result != null && result.getStatus() == 1 && result.getFields() != null) {
                    subscriptionInfo = result.getFields();
                } else {
                    subscriptionInfo = null;
                }
                // Sent even when the request fails, so the page always refreshes after a request.
                cancelSubscriptionHandler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Handles two messages. what 1 is the result text from cancelSubscription; anything else is
     * the signal from requestSubscriptionInfo that subscriptionInfo was updated.
     */
    public Handler cancelSubscriptionHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // Progress is closed before the attached and hidden checks, so a spinner from
            // cancelSubscription never stays up on a hidden page.
            if (loadingHelper != null) {
                loadingHelper.cancelProgress();
            }
            if (!isAdded() || isHidden()) {
                return false;
            }
            // Only the exact text "success" triggers a fresh info request; the text is shown as a
            // toast either way.
            if (msg.what == 1) {
                String info = (String) msg.obj;
                if ("success".equals(info)) {
                    requestSubscriptionInfo(843);
                }
                ToastUtil.showBriefToastText(getContext(), info);
            } else {
                // With an active subscription, any pending tracking script from payHandler is run
                // now, which ties sale tracking to confirmed activation.
                if (subscriptionInfo != null && ("EFFECTIVE".equals(subscriptionInfo.getStatus())
                        || "AGREEMENT_SIGN".equals(subscriptionInfo.getStatus()))) {
                    loadPayTracking();

                    long userId = UserSession.getInstance().getUserId(getContext());
                    // When this user's flag is set, it is cleared first so the countdown is
                    // finished at most once. The stored category picks which countdown ends:
                    // CancelPurchase ends this class's cancelCountDownTimer, anything else ends
                    // TabHomeFragment.discountCountDown.
                    if (VpnUtils.getBoolean(getContext(),userId+ "_l_buy_sub", false)) {
                        VpnUtils.putBoolean(getContext(), userId+ "_l_buy_sub", false);
                        if (VpnUtils.getString(getContext(),userId+ "_l_buy_sub_category", "")
                                .equals("CancelPurchase")) {
                            // onFinish is called by hand before cancel so the timer's own finish
                            // logic, such as hiding the entry, runs now instead of at expiry.
                            if (cancelCountDownTimer != null) {
                                //取消倒计时
                                cancelCountDownTimer.onFinish();
                                cancelCountDownTimer.cancel();
                            }
                        } else {
                            //订阅倒计时
                            if (TabHomeFragment.discountCountDown != null) {
                                //取消倒计时
                                TabHomeFragment.discountCountDown.onFinish();
                                TabHomeFragment.discountCountDown.cancel();
                            }
                        }

                    }
                }
                // Runs for every non-1 message, whether or not the subscription is active.
                refreshVipInfo(rootView4, 867);
            }
            return false;
        }
    });


    /**
     * Shows the subscription entry only for an active subscription; EFFECTIVE is matched ignoring
     * case here, AGREEMENT_SIGN exactly. Tapping it opens a dialog whose action cancels the
     * subscription or explains where it must be managed.
     */
    private void bindSubscriptionEntry(LinearLayout layout) {
        if (subscriptionInfo != null && ("EFFECTIVE".equalsIgnoreCase(subscriptionInfo.getStatus())
                || "AGREEMENT_SIGN".equals(subscriptionInfo.getStatus()))) {
            layout.setVisibility(View.VISIBLE);
            layout.setOnClickListener(view -> {
                if (goodsList.size() > 0) {
                    for (Goods goods : goodsList) {
                        // The name and price shown in the dialog are copied from the loaded goods
                        // whose code equals the subscribed product code. When none matches,
                        // subscriptionInfo keeps its own values.
                        if (subscriptionInfo.getProductCode().equals(goods.getGoodsCode())) {
                            subscriptionInfo.setProductName(goods.getName());
                            subscriptionInfo.setPrice(goods.getDiscountPrice());
                            break;
                        }
                    }
                }

                SubscriptionInfoDialog dialog = new SubscriptionInfoDialog(getContext(), subscriptionInfo);
                dialog.setCallback(new SubscriptionInfoDialog.Callback() {
                    @Override
                    public void open() {
                        // Only the ALI_SUBSCRIPTION platform can be cancelled from here, after a
                        // confirmation dialog; other platforms get a toast naming the dialog's
                        // platform.
                        if ("ALI_SUBSCRIPTION".equals(subscriptionInfo.getPlatform())) {
                            AnalyticsTracker.trackAlertPopup(getContext(), "取消订阅");
                            new KfjsqCommonDlg2(getActivity())
                                    .setTitleText(getResources().getString(R.string.my_vip_subscription_cancel_note), true)
                                    .setCancelText(getResources().getString(R.string.my_vip_subscription_cancel))
                                    .setConfirmText(getResources().getString(R.string.my_vip_subscription_confirm))
                                    .setSureClickListener(new KfjsqCommonDlg2.onSureClickListener() {
                                        @Override
                                        public void onSure(boolean forever) {
                                            AnalyticsTracker.trackAlertPopupClick(getContext(), "取消订阅", "确定");
                                            cancelSubscription();
                                        }
                                    })
                                    .setCancelClickListener(new KfjsqCommonDlg2.onCancelClickListener() {
                                        @Override
                                        public void onCancel() {
                                            AnalyticsTracker.trackAlertPopupClick(getContext(), "取消订阅", "取消");
                                        }
                                    })
                                    .show();
                        } else {
                            // dialog.platform fills the format argument of the note string.
                            String s = String.format(getString(R.string.my_vip_subscription_platform_note), dialog.platform);
                            ToastUtil.showBriefToastText(getContext(), s);
                        }
                    }
                });
                dialog.show();
            });
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Sends a cancel request in the background and reports back to cancelSubscriptionHandler with
     * what 1 and the server message. A null response or empty message is replaced by the localized
     * failure text.
     */
    public void cancelSubscription() {
        loadingHelper.showProgress(getActivity());
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ServerApi serverApi = new ServerApi();
                ServerData<Object> cancelResult = serverApi.cancelSubscription(getContext());
                Message message = cancelSubscriptionHandler.obtainMessage();
                message.what = 1;
                message.obj = cancelResult == null || TextUtils.isEmpty(cancelResult.getMsg())
                        ? getString(R.string.my_vip_subscription_cancel_fail)
                        : cancelResult.getMsg();
                cancelSubscriptionHandler.sendMessage(message);
            }
        });
    }

    /**
     * Redraws the header card from stored subscription JSON and the session's VIP groups. Absent
     * root view skips everything. Login state picks the ID label, avatar and whether the
     * subscription entry is bound; VIP tier presence picks colors, background and the expiry text.
     */
    @SuppressLint({"UseCompatLoadingForDrawables", "NotifyDataSetChanged", "SetTextI18n"})
    private void refreshVipInfo(View rootView1, int location) {
        if (rootView1 == null) return;
        String subscriptionInfoContent = VpnUtils.getString(getContext(), "subscription_info", "");
        LogUtil2.debug(tag, "location=" + location + "  " + subscriptionInfoContent);
        // A non-empty stored string replaces whatever requestSubscriptionInfo just set, and the
        // adapter gets the new object so subscribed goods can be marked.
        if (!TextUtils.isEmpty(subscriptionInfoContent)) {
            subscriptionInfo = JsonUtil.fromJson(subscriptionInfoContent, SubscriptionInfo.class);
            if (goodsAdapter != null) {
                goodsAdapter.setSubscriptionInfo(subscriptionInfo);
                goodsAdapter.notifyDataSetChanged();
            }
        }

        //普通VIP
        VipGroups commonVipGroup = UserSession.getInstance().getCommonVipGroup(getContext());
        // The common-VIP row shows only when the session holds that group, with its end time
        // formatted by DateUtil.
        if (commonVipGroup != null) {
            rootView1.findViewById(R.id.id_vip_common).setVisibility(View.VISIBLE);
            ((TextView) rootView1.findViewById(R.id.id_vip_common_tiem)).setText(getString(R.string.my_vip_common_vip) + DateUtil.formatDateDotMinute(commonVipGroup.getEnd()));
        } else {
            rootView1.findViewById(R.id.id_vip_common).setVisibility(View.GONE);
        }
        ImageView idHeadPhotoTv = rootView1.findViewById(R.id.id_head_photo);
        TextView idSpeedinIDTv = rootView1.findViewById(R.id.id_speedin_id);
        TextView idVipValidityTv = rootView1.findViewById(R.id.vip_term_of_validity);
        LinearLayout idSubscriptionEnter = rootView1.findViewById(R.id.id_subscription_info_enter);
        RelativeLayout id_vip_info_card_layout = rootView1.findViewById(R.id.id_vip_info_card_layout);

        // Guests never see the subscription entry, so bindSubscriptionEntry runs only for
        // logged-in users.
        if (UserSession.getInstance().isLoggedIn(getContext())) {
            idSpeedinIDTv.setText(getResources().getString(R.string.mine_invpn_id) +
                    UserSession.getInstance().getUserId(getContext()));
            bindSubscriptionEntry(idSubscriptionEnter);
        } else {
            //游客身份
            idSpeedinIDTv.setText(getResources().getString(R.string.mine_casual_id) +
                    UserSession.getInstance().getUserId(getContext()));
            idSubscriptionEnter.setVisibility(View.GONE);
        }
        VipGroups vipGroups = UserSession.getInstance().getVipTierGroup(getContext());
        if (vipGroups != null) {
            idSpeedinIDTv.setTextColor(getResources().getColor(R.color.cl644709));
            idVipValidityTv.setTextColor(getResources().getColor(R.color.cl644709));
            idVipValidityTv.setText(getResources().getString(R.string.my_vip_tab_vip) + "：" + DateUtil.formatDateDotMinute(vipGroups.getEnd()));
            id_vip_info_card_layout.setBackground(getResources().getDrawable(R.drawable.vip_info_bg));
        } else {
            idSpeedinIDTv.setTextColor(getResources().getColor(R.color.clcfd8ec));
            idVipValidityTv.setTextColor(getResources().getColor(R.color.cld7c295));
            id_vip_info_card_layout.setBackground(getResources().getDrawable(R.drawable.non_vip_info_bg));
            idVipValidityTv.setText(getResources().getString(R.string.my_vip_open_notice));
        }
        if (UserSession.getInstance().isLoggedIn(getContext())) {
            idHeadPhotoTv.setImageResource(R.drawable.mine_profile_login);
        } else {
            idHeadPhotoTv.setImageResource(R.drawable.mine_profile_notlogin);
        }
    }

    /**
     * Receives loadGoodsList's single result message. The weak reference lets the fragment be
     * collected while the load runs.
     */
    static class VipMessageHandler extends Handler {
        private final WeakReference<VipFragment> fragmentReference;

        VipMessageHandler(VipFragment fragment) {
            fragmentReference = new WeakReference<>(fragment);
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void handleMessage(Message mMessage) {
            super.handleMessage(mMessage);
            VipFragment fragment = fragmentReference.get();
            if (fragment != null) {
                fragment.loadingHelper.cancelProgress();
                // Goods are appended before the lifecycle checks, so a result that arrives while
                // the activity is finishing is still kept in goodsList; only the UI update is
                // skipped.
                if (mMessage.what == 1 && mMessage.obj instanceof List) {
                    fragment.goodsList.addAll((List<Goods>) mMessage.obj);
                }
                LogUtil2.debug("VipHandler", " mMessage 关闭  vipFragment");
                // A missing, finishing or detached host returns early, after progress is already
                // closed.
                if (fragment.getActivity() == null) {
                    return;
                }
                if (fragment.getActivity().isFinishing()) {
                    return;
                }
                if (!fragment.isAdded()) {
                    return;
                }
                // 8193 and 12289 end silently; 4097 and 4098 map to network and server toasts;
                // anything else shows the message object.
                switch (mMessage.what) {
                    case 1:
                        fragment.goodsAdapter.notifyDataSetChanged();
                        break;
                    case 4097:
                        ToastUtil.showBriefToastText(fragment.getContext(), fragment.getString(R.string.common_bad_net));
                        break;
                    case 8193:
                    case 12289:
                        break;
                    case 4098:
                        ToastUtil.showBriefToastText(fragment.getContext(), fragment.getString(R.string.common_bad_server));
                        break;
                    default: {
                        VpnUtils.toastMsg(fragment.getContext(), (String) mMessage.obj);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Creates a fresh off-screen WebView for sale tracking on each subscription order and loads
     * the bundled pay2.html. The page can call back into PayJsInterface under the name
     * "HtmlViewer"; the setData script itself is sent later by loadPayTracking.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void initPayWebView() {
        // Any WebView from an earlier order is destroyed first, so only the latest order's page
        // exists.
        if (payWebView != null) {
            payWebView.destroy();
        }
        // The WebView is never added to a layout; it only runs the page's scripts.
        payWebView = new WebView(getActivity());
        payWebView.getSettings().setJavaScriptEnabled(true);
        payWebView.addJavascriptInterface(new PayJsInterface(), "HtmlViewer");
        payWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtil2.debug(tag, "initPayTracking2 结束");
                super.onPageFinished(view, url);
            }
        });

        payWebView.loadUrl("file:///android_asset/pay2.html");
        LogUtil2.debug(tag, "支付跟踪  初始化");
    }


    /**
     * Before initView finds the layout, the text is stored for replay. Afterwards it is written
     * straight to the view, empty text is ignored, and nothing is stored.
     */
    public void setNoticeText(String noticeText) {
        if (jumpNotifyLayout == null) {
            this.noticeText = noticeText;
        } else {
            if (!TextUtils.isEmpty(noticeText)) {
                TextView textView = jumpNotifyLayout.findViewById(R.id.id_notice_text);
                textView.setText(noticeText);
            }
        }
    }

    /**
     * Same buffering as setNoticeText, defaulting to GONE until a caller changes it.
     */
    public void setNoticeVisibility(int noticeVisibility) {
        if (jumpNotifyLayout == null) {
            this.noticeVisibility = noticeVisibility;
        } else {
            jumpNotifyLayout.setVisibility(noticeVisibility);
        }
    }

    @Override
    protected int getLayoutId() {
        LogUtil2.debug(tag, "VIP 初始化VIP页面  8");
        return R.layout.fregment_vip_vip;
    }

    /**
     * Builds the page: header, ad image, navigation entries, the goods list and its selection, the
     * buy button and the protocol link. It then creates the two message handlers and starts the
     * goods load only on this instance's first view.
     */
    @Override
    protected void initView(View mRootView, Bundle mSavedInstanceState) {
        LogUtil2.debug(tag, "VIP 初始化VIP页面  9");
        rootView4 = mRootView;
        // The buffered notice values are applied as soon as the layout exists.
        jumpNotifyLayout = mRootView.findViewById(R.id.id_jump_notify);
        setNoticeText(noticeText);
        setNoticeVisibility(noticeVisibility);

        //刷新vip状态
        refreshVipInfo(rootView4, 173);

        goodsDescView = mRootView.findViewById(R.id.id_goods_desc);//商品套餐文字描述
        ImageView descIcon = mRootView.findViewById(R.id.id_goods_desc_icon);
        ImageView adView = mRootView.findViewById(R.id.id_vip_privilege_ad);//会员特权图片

        try {
            if (getActivity() != null) {
                // Glide's signature is today's date, so the cached ad image is keyed per day and
                // fetched again on a new date. Any exception while loading is only printed.
                com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                        .placeholder(R.drawable.vip_privilege_ad)
                        .signature(new com.bumptech.glide.signature.ObjectKey(DateUtil.getTodayDate()));
                Glide.with(getActivity())
                        .asBitmap()
                        .load("https://www.app.example/client/mobileVipAdvantageIntroduce.png").apply(options)
                        .into(adView);//加载图片。
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //跳转到专业版介绍界面。
        mRootView.findViewById(R.id.id_my_vip_custom_enter).setOnClickListener(view ->
                startActivity(new Intent(getActivity(), CustomVipIntroduction.class)));

        // Guests are sent to login instead of the order history.
        mRootView.findViewById(R.id.id_view_history_order).setOnClickListener(view -> {
            if (UserSession.getInstance().isLoggedIn(getContext())) {
                if (getActivity() != null) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), OrderListKfjsqActivity.class);
                    startActivity(intent);
                }
            } else {
                Intent intent = new Intent(getActivity(), LoginActivityNew.class);
                startActivity(intent);
            }
        });

        RecyclerView recyclerView = mRootView.findViewById(R.id.id_vip_goods_list);//VIP商品列表，点击修改选择。
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);//横向滚动
        recyclerView.setLayoutManager(linearLayoutManager);
        int widthOfScreen = DeviceInfo.getScreenWidth(getActivity());//屏幕宽度
        loadingHelper = new AppMessageKfjsq();
        // The adapter is given the fragment's own goodsList, not a copy, and whatever
        // subscriptionInfo holds right now.
        goodsAdapter = new RecycleViewAdapter(getActivity(), R.layout.item_vip_goods_list_2, goodsList, widthOfScreen);
        goodsAdapter.setSubscriptionInfo(subscriptionInfo);
        //装饰项目
        recyclerView.addItemDecoration(new SpaceItemDecoration(DeviceInfo.dp2px(getContext(), 10), SpaceItemDecoration.EDGE_RIGHT));
        recyclerView.setAdapter(goodsAdapter);
        recyclerView.scrollToPosition(0);//滚动到第一个item
        goodsAdapter.setOnItemClickListener(new RecycleViewAdapter.OnGoodsClickListener() {//这里选中的是 VIP 商品列表当中的商品。
            @Override
            public void onGoodsClick(View view, int position) {
                // An empty list ignores taps; otherwise the tapped position becomes selectedGoods.
                if (goodsList.size() <= 0) {
                    return;
                }
                selectedGoods = goodsList.get(position);
                LogUtil2.debug(tag, "被选中的商品是 ： " + position);
                if (selectedGoods != null) {
                    LogUtil2.debug(tag, "被选中的商品是 ： getDesc=" + selectedGoods.getDesc());//显示下方的商品的描述文字。
                    // A blank or whitespace-only description hides both the description text and
                    // its icon.
                    if (TextUtils.isEmpty(selectedGoods.getDesc()) || TextUtils.isEmpty(selectedGoods.getDesc().trim())) {
                        goodsDescView.setVisibility(View.GONE);
                        descIcon.setVisibility(View.GONE);
                    } else {
                        goodsDescView.setVisibility(View.VISIBLE);
                        descIcon.setVisibility(View.VISIBLE);
                        goodsDescView.setText(selectedGoods.getDesc());
                    }
                } else {
                    goodsDescView.setVisibility(View.GONE);
                    descIcon.setVisibility(View.GONE);
                }
            }
        });
        // Guests go to login. A logged-in user with no selection gets no response.
        mRootView.findViewById(R.id.id_select_payment).setOnClickListener(v -> {
            if (UserSession.getInstance().isLoggedIn(getContext())) {
                if (selectedGoods != null) {
                    // A subscription good can't be bought again while a subscription is effective
                    // or signing; the toast says whether it is the same product or another one.
                    if (TabVipFragment.isSubscriptionCode(selectedGoods.getGoodsCode()) &&//为订阅商品
                            subscriptionInfo != null && ("EFFECTIVE".equals(subscriptionInfo.getStatus())
                            || "AGREEMENT_SIGN".equals(subscriptionInfo.getStatus()))) {
                        if (selectedGoods.getGoodsCode().equals(subscriptionInfo.getProductCode())) {
                            ToastUtil.showBriefToastRes(getContext(), R.string.my_vip_subscription_already_buy); // 您已订阅此服务。
                        } else {
                            ToastUtil.showBriefToastRes(getContext(), R.string.my_vip_subscription_already_buy_2);//已订阅
                        }
                    } else {
                        // Order creation runs on the executor; payHandler closes this progress
                        // whatever the outcome.
                        loadingHelper.showProgress(getActivity());//订单提交中
                        BackgroundExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                TabVipFragment.trackBuyGoodsDetail(getContext(), selectedGoods);
                                Message message = payHandler.obtainMessage();
                                long userId = UserSession.getInstance().getUserId(getContext());
                                ServerApi serverApi = new ServerApi();
                                // The last argument is passed as an empty string. selectedGoods is
                                // read on this background thread, so a tap during the request
                                // changes what is tracked afterwards.
                                ServerData<OrderFields> orderResult = serverApi.createOrder(getContext(), selectedGoods, userId, "");
                                // A null response maps to 4097 and status 1 without fields to 258;
                                // any other status passes the server's status and message on.
                                if (orderResult != null) {
                                    if (orderResult.getStatus() == 1) {
                                        if (orderResult.getFields() != null) {
                                            message.obj = orderResult.getFields();
                                            message.what = 1;
                                        } else {
                                            message.what = 258;
                                        }
                                    } else {
                                        message.what = orderResult.getStatus();
                                        message.obj = orderResult.getMsg();
                                    }
                                } else {
                                    message.what = 4097;
                                }
                                payHandler.sendMessage(message);//下单结果交给payHandler处理
                            }
                        });
                    }
                }
            } else {
                startActivity(new Intent(getActivity(), LoginActivityNew.class));//未登陆，先登录。
            }
        });
        mRootView.findViewById(R.id.id_subscription_protocol_enter).setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), KfjsqWebViewActivity.class);
            intent.putExtra("web_title", getString(R.string.user_regist_protocol_4_1));
            intent.putExtra("web_url", ServicePath.getHtmlUrl(getContext(), ServicePath.HtmlUrlEnum.UserAgreement));
            startActivity(intent);
        });
        // Both handlers must exist before loadGoodsList posts to messageHandler and
        // applyCouponData hands refreshHandler to the coupon loader.
        messageHandler = new VipMessageHandler(this);
        refreshHandler = new RefreshHandler(this);

        // Later calls on the same instance reuse goodsList as it is, which the new adapter above
        // already shows.
        if (firstLoad) {
            firstLoad = false;
            loadGoodsList();
        }
    }

    /**
     * Reads the display language once and registers both result launchers here, because
     * registerForActivityResult must be called before the fragment is started.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        language = VpnUtils.getLanguage(getContext());
        payResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Coupons are reapplied after any payment result, since one may have been
                        // used.
                        applyCouponData(goodsList, getContext(), 284);
                        // Result code 0 is Activity.RESULT_CANCELED. Only users with a known,
                        // inactive subscription get the cancel-purchase check; a null
                        // subscriptionInfo skips it.
                        if (result.getResultCode() == 0) {
                            LogUtil2.debug(tag, "用户取消购买 1");
                            if (subscriptionInfo != null && !"EFFECTIVE".equals(subscriptionInfo.getStatus()) &&
                                    !"AGREEMENT_SIGN".equals(subscriptionInfo.getStatus())) {
                                //处理取消购买
                                checkCancelPurchaseOnReturn();
                            }
                        }
                    }
                });

        // Returning from login, whatever the result, redraws the register banner.
        loginResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        refreshRegisterAd(rootView4);
                    }
                });

    }

    /**
     * Cancel-purchase path for non-subscription orders returning through payResultLauncher. It
     * uses the same seven-day gate as checkOrderPayStatus2 and passes the still-selected goods
     * code to handleCancelGoodsCode.
     */
    private void checkCancelPurchaseOnReturn() {

        long userCancelTime = VpnUtils.getLong(getContext(), "discount_enter_next_show_time_cancel", 0L);
        long currentTime = System.currentTimeMillis();
        // A value of 0 means the gate was never set, so the check runs.
        if (currentTime >= userCancelTime) {
            //购买商品判断
            LogUtil2.debug(tag, "用户取消购买 2");
            if (selectedGoods != null) {
                LogUtil2.debug(tag, "用户取消购买 3");
                handleCancelGoodsCode(selectedGoods.getGoodsCode());

            }
        }
    }

    /**
     * Refreshes page state whenever the page is shown again, including after returning from
     * payment screens, login or other activities.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Selection goes back to position 0 in the adapter each time, but selectedGoods keeps the
        // last tapped goods.
        resetGoodsSelection(0);
        refreshRegisterAd(rootView4);
        applyCouponData(goodsList, getContext(), 155);
        // Its result arrives later through cancelSubscriptionHandler, which redraws the header and
        // may run the pending tracking script.
        requestSubscriptionInfo(518);
        LogUtil2.debug(tag, "VIP 页面获取焦点 ");
        // Set only by the subscription path in payHandler, so this server refresh runs once after
        // returning from that payment screen.
        if (payPending) {
            LogUtil2.debug(tag, "VIP 页面获取焦点 2");
            payPending = false;
            ServerApi serverApi = new ServerApi();
            serverApi.refreshAfterPayment(getContext());
        }
        // Runs after the flag is consumed; it uses the order id that payHandler saved under the
        // user-prefixed key.
        checkOrderPayStatus2();
    }

    /**
     * Object exposed to pay2.html as "HtmlViewer". Its single callback only logs the values the
     * page reports.
     */
    private class PayJsInterface {
        PayJsInterface() {
        }

        @JavascriptInterface
        public void showToast(String str, String str2, String str3) {
            // The page passes cost, order id and product id as strings; they are logged and not
            // stored.
            LogUtil2.debug(tag, "网页源码 2 TotalCost=" + str + "  OrderID=" + str2 + "  ProductID=" + str3);
        }
    }

    /**
     * The subscription channel id stays 0 unless setSubscriptionChannelId is called.
     */
    public VipFragment(long vipChannelId) {
        this.vipChannelId = vipChannelId;
    }

    public void setVipChannelId(long vipChannelId) {
        this.vipChannelId = vipChannelId;
    }

    /**
     * Both channel ids matter only when loadGoodsList falls back to the server, so they must be
     * set before the first load if the caches may be empty.
     */
    public void setSubscriptionChannelId(long subscriptionChannelId) {
        this.subscriptionChannelId = subscriptionChannelId;
    }

    /**
     * Shows the cancel-purchase discount entry with its countdown and a click that opens
     * LimitedTimeBuyActivity for the CancelPurchase category. The same activity is also started
     * right away after the pulse animation begins. location appears only in the log.
     */
    private void showLimitedTimeDiscount(int location) {
        LogUtil2.debug(tag, "用户取消购买 9");
        LogUtil2.debug(tag, "showLimitedTimeDiscount location = " + location);

        // Assumes initView has set rootView4; discountHandler calls this only while the fragment
        // is attached.
        View discountEnter = rootView4.findViewById(R.id.vip_page_limited_time_discount);

        TextView countDownTextView = discountEnter.findViewById(R.id.id_count_down_time_vip_page);

        // The countdown starts before the entry is made visible, using the validity time stored by
        // handleCancelGoodsCode.
        startCountDown(countDownTextView);
        discountEnter.setVisibility(View.VISIBLE);
        discountEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), LimitedTimeBuyActivity.class);
                intent.putExtra(LimitedTimeBuyActivity.CATEGORY_EXTRA,
                        "CancelPurchase");
                startActivity(intent);
            }
        });
        // A NullPointerException in the animation or the immediate launch is printed and skips the
        // rest of this block.
        try {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_scale_big);
            discountEnter.findViewById(R.id.id_limited_discount_enter).startAnimation(animation);

            Intent intent = new Intent(getContext(), LimitedTimeBuyActivity.class);
            intent.putExtra(LimitedTimeBuyActivity.CATEGORY_EXTRA,
                    "CancelPurchase");
            startActivity(intent);


        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts down to this user's stored validity end and writes the remaining time into the text
     * view every second. A missing end time, or under a second remaining, starts no timer.
     */
    private void startCountDown(TextView countDownTextView) {

        long userId = UserSession.getInstance().getUserId(getContext());
        long endTime = VpnUtils.getLong(getContext(), userId + "discount_goods_validity_cancel", 0L);
        long countTime = 0;
        // A stored 0 means no validity, leaving countTime at 0 so no timer starts.
        if (endTime != 0) {
            countTime = endTime - System.currentTimeMillis();
        }

        LogUtil2.debug(tag, "倒计时 1     " + countTime);

        // Example: an end time 180000 ms ahead gives a three-minute timer ticking each 1000 ms.
        // The timer is static, so cancelSubscriptionHandler can end it from any instance.
        if (countTime > 1000) {
            cancelCountDownTimer = new CountDownTimer(countTime, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    LogUtil2.debug(tag, "倒计时 2    " + millisUntilFinished);
                    // DateUtil formats the remaining milliseconds with the day and hour units and
                    // ":" as separators.
                    String time = DateUtil.formatDurationWithUnits(millisUntilFinished, "天", "时", ":", "");
                    countDownTextView.setText(time);
                }

                // Finishing, by expiry or by cancelSubscriptionHandler's manual onFinish, hides
                // the discount entry on this instance's root view.
                @Override
                public void onFinish() {
                    View discountEnter = rootView4.findViewById(R.id.vip_page_limited_time_discount);
                    discountEnter.setVisibility(View.GONE);
                }
            };
            cancelCountDownTimer.start();
        }

    }

    /**
     * Main-thread end of handleCancelGoodsCode. A detached fragment drops the message, so no offer
     * is shown and the seven-day gate is not set.
     */
    private final Handler discountHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            LogUtil2.debug(tag, "用户取消购买 8");
            if (!isAdded()) {
                return false;
            }
            // 7 * 24 * 60 * 60 * 1000 = 604800000 ms, inside int range, sets the next time
            // checkOrderPayStatus2 and checkCancelPurchaseOnReturn may run, so the offer appears
            // at most once a week.
            VpnUtils.putLong(getContext(), "discount_enter_next_show_time_cancel", System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000);
            showLimitedTimeDiscount(1019);
            return false;
        }
    });
}
