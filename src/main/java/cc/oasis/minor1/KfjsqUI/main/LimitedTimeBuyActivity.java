/*
 * Shows a bottom sheet with a limited-time discount for one of three purchase types, chosen by an
 * intent extra, using a goods list cached in preferences. onCreate parses that list and hands it
 * to TabVipFragment.loadCoupons, which reports back through dataHandler; that handler inflates the
 * matching layout, fills names, prices and tags, binds the buttons, slides the sheet in and starts
 * a countdown that closes it. A purchase runs startPurchase on a background thread, then
 * payResultHandler on the main looper, which opens PayKfjsqActivity either through
 * purchaseLauncher or as a subscription. For subscriptions the awaitingPayReturn flag makes
 * onResume query the subscription state, and purchaseStatusHandler closes the sheet once it is
 * signed. goodsList, selectedIndex, selectedGoods, limitedTimeLayout, layoutHeight, priceView and
 * discountInfoView are shared: dataHandler writes them, and the purchase and refresh paths read
 * them.
 */
package cc.oasis.minor1.KfjsqUI.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.R;
import cc.oasis.minor1.KfjsqEntity.Coupon;
import cc.oasis.minor1.KfjsqEntity.DiscountGoodsTagDesc;
import cc.oasis.minor1.KfjsqEntity.Goods;
import cc.oasis.minor1.KfjsqEntity.GoodsTag;
import cc.oasis.minor1.KfjsqEntity.OrderFields;
import cc.oasis.minor1.KfjsqEntity.PayOrder;
import cc.oasis.minor1.KfjsqEntity.Property;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.KfjsqEntity.SubscriptionInfo;
import cc.oasis.minor1.KfjsqUI.DefaultWebViewActivity;
import cc.oasis.minor1.KfjsqUI.PayKfjsqActivity;
import cc.oasis.minor1.KfjsqUI.user.login.LoginActivityNew;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.DateUtil;
import cc.oasis.minor1.commonKfjsq.util.DeviceInfo;
import cc.oasis.minor1.commonKfjsq.util.JsonUtil;
import cc.oasis.minor1.commonKfjsq.util.Logger;
import cc.oasis.minor1.commonKfjsq.util.NumberUtil;
import cc.oasis.minor1.commonKfjsq.util.ServicePath;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.commonKfjsq.util.AnalyticsTracker;
import cc.oasis.minor1.commonKfjsq.util.PrefsUtil;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import com.bumptech.glide.Glide;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.List;

public class LimitedTimeBuyActivity extends KfjsqBaseActivity {
    private static String TAG = "LimitedTimeBuyActivity";
    /**
     * Intent key whose value becomes purchaseType; the value is also appended to the preference
     * key "discount_goods_list" to find the cached goods. Only "Newuserpurchase",
     * "Olduserpurchase" and "CancelPurchase" inflate a layout; any other value leaves the
     * container empty.
     */
    public static String CATEGORY_EXTRA = "limited_time_discount_category";
    /**
     * Goods of the most recent startPurchase call; payResultHandler copies its name, price, code
     * and ids into the order it received and passes it to trackOrder.
     */
    private Goods selectedGoods;
    /**
     * Row picked in the old-user list. It starts at 0, so tapping buy without picking a row buys
     * the first goods.
     */
    private int selectedIndex = 0;
    private RelativeLayout goodsContainer;
    private List<Goods> goodsList;
    /**
     * One of the three type strings compared throughout; it decides which layout, which analytics
     * label and which countdown timer elsewhere are used.
     */
    private String purchaseType;
    // 底部上拉的布局
    private View limitedTimeLayout;
    // 手机屏幕的高度
    private int screenHeight;
    // 布局的高度
    private int layoutHeight;
    /**
     * Registered in onCreate only when the goods list is non-empty; used only for non-subscription
     * payments, whose result is handled in the callback given there.
     */
    private ActivityResultLauncher<Intent> purchaseLauncher;
    /**
     * Assigned by dataHandler only for the new-user and cancel layouts, so refreshPriceView writes
     * to them only in those two types; the old-user type refreshes its adapter instead.
     */
    private TextView priceView;
    private TextView discountInfoView;

    /**
     * Held so onDestroy can cancel it; otherwise its onFinish would still call closeWithAnimation
     * after the activity is gone.
     */
    private CountDownTimer countDownTimer;

    /**
     * Progress indicator shown before the coupon load and before placing an order; every handler
     * cancels it first, whatever the message code.
     */
    private AppMessageKfjsq progressHelper;
    private GoodsListAdapter goodsAdapter;
    /**
     * Row view currently styled as chosen; the item click listener resets it before styling the
     * new row, and the adapter points it at the row for selectedIndex whenever that row is
     * rebuilt.
     */
    private View selectedItemView;

    /**
     * Off-screen WebView rebuilt by initPayWebView on each openAlipay call; it is never added to
     * the layout and is destroyed on rebuild and in onDestroy.
     */
    private WebView payWebView;
    /**
     * 支付跟踪数据
     */
    private String pendingTrackingUrl;

    /**
     * Receives the result of TabVipFragment.loadCoupons. It is created without an explicit Looper,
     * so it posts to the thread that builds the activity, which is the main thread, and may touch
     * views. Code -1 closes the page; any other code builds the sheet for purchaseType from
     * goodsList.
     */
    private final Handler dataHandler = new Handler(new Handler.Callback() {
        @SuppressLint("SetTextI18n")
        @Override
        public boolean handleMessage(@NonNull Message msg) {

            progressHelper.cancelProgress();
            // A -1 result ends the page before any layout is inflated, so no close animation or
            // countdown runs.
            if (msg.what == -1) {
                finish();
                return false;
            }
            // With a null or empty list nothing is inflated and only the progress indicator is
            // dismissed.
            if (goodsList != null && goodsList.size() > 0) {

                // 新用户体验套餐
                if ("Newuserpurchase".equals(purchaseType)) {
                    // The new-user offer always shows only the first goods in the list; the rest
                    // are ignored.
                    Goods goods = goodsList.get(0);

                    // Because goodsContainer is passed as root, the layout is attached to it and
                    // the container itself is returned, so the lookups below search the whole
                    // container.
                    View rootView = View.inflate(LimitedTimeBuyActivity.this, R.layout.limited_time_discount_layout_new_user, goodsContainer);
                    // 设置商品名称
                    TextView nameTextView = rootView.findViewById(R.id.id_goods_name);
                    // Names carrying "#" show only the part between the first and second "#":
                    // "VIP#Monthly#x" shows "Monthly", and "VIP#" shows an empty name because the
                    // limit -1 keeps trailing empty parts.
                    if (!TextUtils.isEmpty(goods.getName()) && goods.getName().contains("#")) {
                        String goodsName = goods.getName().split("#", -1)[1];
                        nameTextView.setText(goodsName);
                    } else {
                        nameTextView.setText(goods.getName());
                    }

                    priceView = rootView.findViewById(R.id.id_goods_price);
                    discountInfoView = rootView.findViewById(R.id.id_discount_info);
                    String currencyUnit = LimitedTimeBuyActivity.this.getResources().getString(R.string.currency_unit);
                    // Subscription goods show a first-period price taken from the property named
                    // dynamic.subscription, matched without regard to case; the loop never breaks,
                    // so the last matching property wins.
                    if (TabVipFragment.isSubscriptionCode(goods.getGoodsCode())) {
                        // 先取出商品信息里面的动态属性的 首月价格
                        // 首月价格的key 为： dynamic.subscription
                        String firstPrice = "";
                        if (goods.getProperties() != null && goods.getProperties().size() > 0) {
                            for (Property property : goods.getProperties()) {
                                if (!TextUtils.isEmpty(property.getPropertyName()) && "dynamic.subscription".equalsIgnoreCase(property.getPropertyName())) {
                                    firstPrice = property.getComputeValue();
                                    Logger.debug(TAG, "首月价格：" + property.getComputeValue());
                                }
                            }
                        }
                        String subscriptionInfoString = PrefsUtil.getString(getApplicationContext(), "subscription_info", "");

                        SubscriptionInfo subscriptionInfo = null;
                        if (!TextUtils.isEmpty(subscriptionInfoString)) {
                            subscriptionInfo = JsonUtil.fromJsonToObject(subscriptionInfoString, SubscriptionInfo.class);
                        }

                        // With cached subscription info that lists platforms, the discount price
                        // is shown. With info but no platforms, the first price is shown, falling
                        // back to the discount price when empty. With no cached info, the first
                        // price is shown as is, even when it is empty.
                        if (subscriptionInfo != null) {
                            if (subscriptionInfo.getSubscriptionPlatforms() != null && subscriptionInfo.getSubscriptionPlatforms().size() > 0) {
                                priceView.setText(currencyUnit + goods.getDiscountPrice());
                            } else {
                                if (TextUtils.isEmpty(firstPrice)) {
                                    priceView.setText(currencyUnit + goods.getDiscountPrice());
                                } else {
                                    priceView.setText(currencyUnit + firstPrice);
                                }
                            }
                        } else {
                            priceView.setText(currencyUnit + firstPrice);
                        }

                        // The second line always shows the full discount price as the renewal
                        // amount, whichever price was shown above.
                        discountInfoView.setText("续费金额" + currencyUnit + goods.getDiscountPrice());
                    } else {
                        // Non-subscription price is the discount price minus the coupon amount.
                        // new BigDecimal throws NumberFormatException unless the stripped price is
                        // numeric text. For example, "19.9" minus a sellMoney of 5.0 gives 14.9,
                        // shown after the currency unit.
                        String productPrice = NumberUtil.stripTrailingZeros(goods.getDiscountPrice());
                        BigDecimal totalPrice = new BigDecimal(productPrice);

                        // The coupon line appears only when a positive coupon amount is set; at
                        // zero it is hidden and the price is the plain discount price.
                        if (goods.getSellMoney() > 0) {
                            // 减法运算
                            BigDecimal fee = BigDecimal.valueOf(goods.getSellMoney());
                            Logger.debug(TAG, "小数点精度 1  fee=" + fee + "  totalPrice=" + totalPrice + "   goods.getSellMoney()=" + goods.getSellMoney());
                            totalPrice = totalPrice.subtract(fee);

                            String sellMoney = NumberUtil.formatDouble(goods.getSellMoney());
                            discountInfoView.setVisibility(View.VISIBLE);
                            discountInfoView.setText("券已减" + currencyUnit + sellMoney);
                        } else {
                            discountInfoView.setVisibility(View.GONE);
                        }
                        String price = NumberUtil.stripTrailingZeros(totalPrice.toString());
                        priceView.setText(currencyUnit + price);
                    }

                    // The first tag with an image URL supplies the badge; the break stops after a
                    // successful load, while a thrown exception lets the loop try the next tag.
                    ImageView goodsTagImageView = rootView.findViewById(R.id.id_tag_image);
                    TextView vipDayView = rootView.findViewById(R.id.id_plus_day);
                    if (goods.getTags() != null && goods.getTags().size() > 0) {
                        for (GoodsTag goodsTag : goods.getTags()) {
                            if (!TextUtils.isEmpty(goodsTag.getTitleImageUrl())) {
                                try {
                                    Glide.with(getApplicationContext()).load(goodsTag.getTitleImageUrl()).into(goodsTagImageView);
                                    break;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // Each tag whose title starts with "Day" carries JSON in its desc that is
                        // parsed for a day count; with several such tags the last one parsed sets
                        // the text, and unparsable JSON leaves the text untouched.
                        for (GoodsTag goodsTag : goods.getTags()) {
                            if (!TextUtils.isEmpty(goodsTag.getTitle()) && goodsTag.getTitle().startsWith("Day")) {
                                String desc = goodsTag.getDesc();
                                Logger.debug(TAG, "限时优惠商品的赠送信息：" + desc);
                                // 正常解析逻辑
                                DiscountGoodsTagDesc discountGoodsTagDesc = JsonUtil.fromJsonToObject(desc, DiscountGoodsTagDesc.class);
                                if (discountGoodsTagDesc != null) {
                                    vipDayView.setText(discountGoodsTagDesc.getCount() + "天VIP");
                                }
                            }
                        }
                    }

                    // The sheet must be found before bindCloseAndSlideIn and bindProtocolLink run,
                    // because both search for their buttons inside limitedTimeLayout and the first
                    // also animates it.
                    limitedTimeLayout = rootView.findViewById(R.id.id_limited_time_layout);
                    layoutHeight = limitedTimeLayout.getHeight();

                    // 绑定关闭按钮
                    bindCloseAndSlideIn(R.id.id_close_discount);
                    // Buying uses the goods captured from goodsList, so the coupon changes
                    // applyNextCoupon makes to that object are seen on later taps.
                    rootView.findViewById(R.id.id_buy_goods).setOnClickListener(new View.OnClickListener() {
                        @Override
                        @TutorDataInstrumented
                        public void onClick(View v) {
                            Logger.debug(TAG, "立即支付被点击");
                            startPurchase(goods);

                            AnalyticsTracker.trackAlertPopupClick(LimitedTimeBuyActivity.this.getApplicationContext(), "新用户体验套餐", "立即开通");
                            TutorDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                    bindProtocolLink(R.id.id_go_protocol);
                    // Leaves the sheet for the VIP page: it stores a deep link for MainActivity to
                    // follow and closes this activity without the slide-out animation.
                    rootView.findViewById(R.id.id_go_vip_page).setOnClickListener(new View.OnClickListener() {
                        @Override
                        @TutorDataInstrumented
                        public void onClick(View v) {
                            MainActivity.setJumpPageIfPresent("speedin://myVip?page=vip");
                            finish();
                            TutorDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                    // Binds a second close control, looked up in the whole container rather than
                    // the sheet, that runs the same animated close.
                    bindCloseButton(rootView);

                    AnalyticsTracker.trackAlertPopup(LimitedTimeBuyActivity.this.getApplicationContext(), "新用户体验套餐");
                    // 实现倒计时
                    long userId = UserSession.getInstance().getUserId(getApplicationContext());
                    // The offer end time is stored per user under the user id followed by
                    // "discount_goods_validity"; a missing value reads as 0, which makes
                    // startCountDown close the sheet at once.
                    long endTime = PrefsUtil.getLong(getApplicationContext(), userId + "discount_goods_validity", 0L);
                    TextView countDownTimeTextView = rootView.findViewById(R.id.id_count_down_time_new_user);
                    startCountDown(countDownTimeTextView, endTime);
                } else if ("Olduserpurchase".equals(purchaseType)) {
                    // The old-user type lists every goods in a ListView instead of showing a
                    // single item.
                    View rootView = View.inflate(LimitedTimeBuyActivity.this, R.layout.limited_time_discount_layout_old_user, goodsContainer);
                    limitedTimeLayout = rootView.findViewById(R.id.id_limited_time_layout_old);
                    layoutHeight = limitedTimeLayout.getHeight();

                    ListView goodsListView = rootView.findViewById(R.id.id_limited_time_goods_list);
                    goodsAdapter = new GoodsListAdapter();
                    goodsListView.setAdapter(goodsAdapter);
                    // A tap restyles the previously chosen row back to the plain background and
                    // white text, styles the tapped row as chosen, and records its position for
                    // the buy button.
                    goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @SuppressLint("UseCompatLoadingForDrawables")
                        @Override
                        @TutorDataInstrumented
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Null until either a row is tapped or the adapter builds the row at
                            // selectedIndex.
                            if (selectedItemView != null) {
                                selectedItemView.setBackground(getDrawable(R.drawable.vip_goods_item_bg));
                                ((TextView) selectedItemView.findViewById(R.id.id_goods_name_old)).setTextColor(getResources().getColor(R.color.white));
                                ((TextView) selectedItemView.findViewById(R.id.id_goods_price_old)).setTextColor(getResources().getColor(R.color.white));
                                ((TextView) selectedItemView.findViewById(R.id.id_goods_discount_info)).setTextColor(getResources().getColor(R.color.white));
                            }
                            selectedItemView = view;
                            selectedIndex = position;

                            view.setBackground(getDrawable(R.drawable.vip_goods_item_bg_selected));
                            ((TextView) view.findViewById(R.id.id_goods_name_old)).setTextColor(getResources().getColor(R.color.cl244540));
                            ((TextView) view.findViewById(R.id.id_goods_price_old)).setTextColor(getResources().getColor(R.color.cl244540));
                            ((TextView) view.findViewById(R.id.id_goods_discount_info)).setTextColor(getResources().getColor(R.color.cl244540));
                            TutorDataAutoTrackHelper.trackListView(parent, view, position);
                        }
                    });

                    rootView.findViewById(R.id.id_buy_goods_old).setOnClickListener(new View.OnClickListener() {
                        @Override
                        @TutorDataInstrumented
                        public void onClick(View v) {
                            Logger.debug(TAG, "立即支付被点击");

                            // The bounds check guards against an index from a list that changed
                            // size; out of range, the tap does nothing except analytics.
                            if (selectedIndex >= 0 && selectedIndex < LimitedTimeBuyActivity.this.goodsList.size()) {
                                Goods goods = LimitedTimeBuyActivity.this.goodsList.get(selectedIndex);
                                startPurchase(goods);

                                AnalyticsTracker.trackAlertPopupClick(LimitedTimeBuyActivity.this.getApplicationContext(), "老用户感恩限时回馈", "立即开通");
                            }
                            TutorDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                    bindProtocolLink(R.id.id_go_protocol_old);

                    // 绑定关闭按钮
                    bindCloseAndSlideIn(R.id.id_close_discount_old);
                    bindCloseButton(rootView);
                    AnalyticsTracker.trackAlertPopup(LimitedTimeBuyActivity.this.getApplicationContext(), "老用户感恩限时回馈");

                    long userId = UserSession.getInstance().getUserId(getApplicationContext());
                    long endTime = PrefsUtil.getLong(getApplicationContext(), userId + "discount_goods_validity", 0L);
                    TextView countDownTimeTextView = rootView.findViewById(R.id.id_count_down_time_old_user);
                    startCountDown(countDownTimeTextView, endTime);
                } else if ("CancelPurchase".equals(purchaseType)) {
                    // The cancel type shows the one goods whose code matches the code stored when
                    // the user abandoned a purchase; an empty stored code matches nothing and
                    // closes the page.
                    String cancelBuyGoodsCode = PrefsUtil.getString(getApplicationContext(), "user_cancel_buy_goods_code", "");
                    // 对比 cancelBuyGoodsCode 和 goods.code
                    Goods goods = null;

                    if (!TextUtils.isEmpty(cancelBuyGoodsCode)) {
                        for (Goods goodsVar : LimitedTimeBuyActivity.this.goodsList) {
                            // The part after "cancelpurchase" is compared: indexOf gives its
                            // start, and skipping 15 characters passes its 14 letters plus one
                            // separator. For "vip_cancelpurchase_m1", index is 4 and substring(19)
                            // is "m1".
                            int index = goodsVar.getGoodsCode().indexOf("cancelpurchase");
                            // Requiring index > 0 also skips codes that begin with
                            // "cancelpurchase", not only codes that lack it.
                            if (index > 0) {
                                String code = goodsVar.getGoodsCode().substring(index + 15);
                                // Besides containing the suffix, both codes must agree on
                                // containing "subscription", so a subscription code never matches
                                // a one-off goods and the other way round.
                                if (cancelBuyGoodsCode.contains(code) && ((cancelBuyGoodsCode.contains("subscription") && goodsVar.getGoodsCode().contains("subscription"))
                                        || (!cancelBuyGoodsCode.contains("subscription") && !goodsVar.getGoodsCode().contains("subscription")))) {
                                    // The loop does not break, so when several goods match, the
                                    // last one in the list is shown.
                                    goods = goodsVar;
                                }
                            }
                        }
                    }

                    Goods goodsFinal = goods;
                    // Without a match there is nothing to offer, so the page closes without
                    // animation or analytics.
                    if (goodsFinal == null) {
                        LimitedTimeBuyActivity.this.finish();
                        return false;
                    } else {
                        // The cancel layout reuses the new-user view ids for name, price, tags,
                        // buy and protocol, so the same filling steps follow.
                        View rootView = View.inflate(LimitedTimeBuyActivity.this, R.layout.limited_time_discount_layout_cancel, goodsContainer);
                        // 设置商品名称
                        TextView nameTextView = rootView.findViewById(R.id.id_goods_name);
                        if (!TextUtils.isEmpty(goodsFinal.getName()) && goodsFinal.getName().contains("#")) {
                            String goodsName = goodsFinal.getName().split("#", -1)[1];
                            nameTextView.setText(goodsName);
                        } else {
                            nameTextView.setText(goodsFinal.getName());
                        }
                        priceView = rootView.findViewById(R.id.id_goods_price);

                        String currencyUnit = LimitedTimeBuyActivity.this.getResources().getString(R.string.currency_unit);
                        discountInfoView = rootView.findViewById(R.id.id_discount_info);
                        if (TabVipFragment.isSubscriptionCode(goodsFinal.getGoodsCode())) {
                            // 先取出商品信息里面的动态属性的 首月价格
                            // 首月价格的key 为： dynamic.subscription
                            String firstPrice = "";
                            if (goodsFinal.getProperties() != null && goodsFinal.getProperties().size() > 0) {
                                for (Property property : goodsFinal.getProperties()) {
                                    if (!TextUtils.isEmpty(property.getPropertyName()) && "dynamic.subscription".equalsIgnoreCase(property.getPropertyName())) {
                                        firstPrice = property.getComputeValue();
                                        Logger.debug(TAG, "首月价格：" + property.getComputeValue());
                                    }
                                }
                            }
                            String subscriptionInfoString = PrefsUtil.getString(getApplicationContext(), "subscription_info", "");

                            SubscriptionInfo subscriptionInfo = null;
                            if (!TextUtils.isEmpty(subscriptionInfoString)) {
                                subscriptionInfo = JsonUtil.fromJsonToObject(subscriptionInfoString, SubscriptionInfo.class);
                            }

                            if (subscriptionInfo != null) {
                                if (subscriptionInfo.getSubscriptionPlatforms() != null && subscriptionInfo.getSubscriptionPlatforms().size() > 0) {
                                    priceView.setText(currencyUnit + goodsFinal.getDiscountPrice());
                                } else {
                                    if (TextUtils.isEmpty(firstPrice)) {
                                        priceView.setText(currencyUnit + goodsFinal.getDiscountPrice());
                                    } else {
                                        priceView.setText(currencyUnit + firstPrice);
                                    }
                                }
                            } else {
                                priceView.setText(currencyUnit + firstPrice);
                            }

                            discountInfoView.setText("续费金额" + currencyUnit + goodsFinal.getDiscountPrice());
                        } else {
                            String productPrice = NumberUtil.stripTrailingZeros(goodsFinal.getDiscountPrice());
                            BigDecimal totalPrice = new BigDecimal(productPrice);

                            if (goodsFinal.getSellMoney() > 0) {
                                // 减法运算
                                BigDecimal fee = BigDecimal.valueOf(goodsFinal.getSellMoney());
                                Logger.debug(TAG, "小数点精度 1  fee=" + fee + "  totalPrice=" + totalPrice + "   goods.getSellMoney()=" + goodsFinal.getSellMoney());
                                totalPrice = totalPrice.subtract(fee);

                                String sellMoney = NumberUtil.formatDouble(goodsFinal.getSellMoney());
                                discountInfoView.setVisibility(View.VISIBLE);
                                discountInfoView.setText("券已减" + currencyUnit + sellMoney);
                            } else {
                                discountInfoView.setVisibility(View.GONE);
                            }
                            String price = NumberUtil.stripTrailingZeros(totalPrice.toString());
                            priceView.setText(currencyUnit + price);
                        }

                        ImageView goodsTagImageView = rootView.findViewById(R.id.id_tag_image);
                        TextView vipDayView = rootView.findViewById(R.id.id_plus_day);
                        if (goodsFinal.getTags() != null && goodsFinal.getTags().size() > 0) {
                            for (GoodsTag goodsTag : goodsFinal.getTags()) {
                                if (!TextUtils.isEmpty(goodsTag.getTitleImageUrl())) {
                                    try {
                                        Glide.with(getApplicationContext()).load(goodsTag.getTitleImageUrl()).into(goodsTagImageView);
                                        break;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            for (GoodsTag goodsTag : goodsFinal.getTags()) {
                                if (!TextUtils.isEmpty(goodsTag.getTitle()) && goodsTag.getTitle().startsWith("Day")) {
                                    String desc = goodsTag.getDesc();
                                    Logger.debug(TAG, "限时优惠商品的赠送信息：" + desc);
                                    // 正常解析逻辑
                                    DiscountGoodsTagDesc discountGoodsTagDesc = JsonUtil.fromJsonToObject(desc, DiscountGoodsTagDesc.class);
                                    if (discountGoodsTagDesc != null) {
                                        vipDayView.setText(discountGoodsTagDesc.getCount() + "天VIP");
                                    }
                                }
                            }
                        }

                        limitedTimeLayout = rootView.findViewById(R.id.id_limited_time_layout);
                        layoutHeight = limitedTimeLayout.getHeight();
                        // 绑定关闭按钮
                        bindCloseAndSlideIn(R.id.id_close_discount);
                        rootView.findViewById(R.id.id_buy_goods).setOnClickListener(new View.OnClickListener() {
                            @Override
                            @TutorDataInstrumented
                            public void onClick(View v) {
                                Logger.debug(TAG, "立即支付被点击");
                                startPurchase(goodsFinal);
                                AnalyticsTracker.trackAlertPopupClick(LimitedTimeBuyActivity.this.getApplicationContext(), "立即购买享限时加赠", "立即开通");
                                TutorDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                        bindProtocolLink(R.id.id_go_protocol);
                        bindCloseButton(rootView);

                        AnalyticsTracker.trackAlertPopup(LimitedTimeBuyActivity.this.getApplicationContext(), "立即购买享限时加赠");
                        // 实现倒计时
                        long userId = UserSession.getInstance().getUserId(getApplicationContext());
                        // The cancel offer uses its own per-user end-time key, separate from the
                        // other two types.
                        long endTime = PrefsUtil.getLong(getApplicationContext(), userId + "discount_goods_validity_cancel", 0L);
                        TextView countDownTimeTextView = rootView.findViewById(R.id.id_count_down_time_cancel);
                        startCountDown(countDownTimeTextView, endTime);
                    }
                }
            }
            return false;
        }
    });

    /**
     * Not logged in, it opens the login screen and closes this page. Logged in with null goods, it
     * returns before the progress indicator is shown. Otherwise it places the order on a
     * background thread and posts the outcome to payResultHandler.
     */
    private void startPurchase(Goods goods) {
        if (UserSession.getInstance().isLoggedIn(getApplicationContext())) {
            if (goods == null) {
                return;
            }
            selectedGoods = goods;
            progressHelper.showProgress(this);
            // The order is placed inside the runnable given to BackgroundExecutor.execute. Results come
            // back through payResultHandler, which is bound to the main looper, so the views are
            // touched only there.
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Everything in this runnable runs off the main thread, including the network
                    // order and the coupon change on the shared goods object.
                    TabVipFragment.trackBuyGoodsDetail(getApplicationContext(), goods);
                    // 获取 day Tag
                    List<GoodsTag> goodsTagList = goods.getTags();
                    String dayDesc = "";
                    // The desc of the last tag whose title starts with "Day" is sent with the
                    // order; it stays empty when no such tag exists.
                    if (goodsTagList != null && goods.getTags().size() > 0) {
                        for (GoodsTag goodsTag : goods.getTags()) {
                            if (!TextUtils.isEmpty(goodsTag.getTitle()) && goodsTag.getTitle().startsWith("Day")) {
                                dayDesc = goodsTag.getDesc();
                            }
                        }
                    }

                    // The category id is read from preferences, defaulting to 0 when never stored.
                    long categoryId = PrefsUtil.getLong(getApplicationContext(), "limited_time_discount_category_id", 0L);
                    ServerApi serverApi = new ServerApi();
                    ServerData<OrderFields> serverData = serverApi.placeOrder(LimitedTimeBuyActivity.this.getApplicationContext(), goods, categoryId, dayDesc);
                    // Runs whatever the order result is: it drops the coupon just used and selects
                    // the next one, so refreshPriceView and the adapter later show the price with
                    // that coupon.
                    applyNextCoupon(goods);

                    // Message codes: 1 carries the order fields on success; 258 marks a success
                    // status with no fields; any other server status is passed through with the
                    // server text; a null response becomes 4097.
                    Message message = payResultHandler.obtainMessage();
                    if (serverData != null) {
                        if (serverData.getStatus() == 1) {
                            if (serverData.getFields() != null) {
                                // 成功下订单了
                                message.obj = serverData.getFields();
                                message.what = 1;
                            } else {
                                message.what = 258;
                            }
                        } else {
                            message.what = serverData.getStatus();

                            message.obj = serverData.getMsg();
                        }
                    } else {
                        message.what = 4097;
                    }
                    payResultHandler.sendMessage(message);
                }
            });
        } else {
            // 先登录在支付
            startActivity(new Intent(getApplicationContext(), LoginActivityNew.class));
            // The page closes after sending the user to log in, so the offer is not shown again on
            // return.
            finish();
        }
    }

    /**
     * 关闭布局
     */
    private void closeWithAnimation() {
        // Slides the sheet down by the screen height plus the sheet height over 400 ms, then hides
        // it and finishes; any close path, including the countdown, goes through here and needs
        // limitedTimeLayout set.
        TranslateAnimation closeAnimation = new TranslateAnimation(0, 0, 0, screenHeight + layoutHeight);
        closeAnimation.setDuration(400);
        closeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 动画结束后隐藏布局并关闭页面
                limitedTimeLayout.setVisibility(View.GONE);
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        limitedTimeLayout.startAnimation(closeAnimation);
        // Each type reports the close to analytics with its own popup label and the "其他" action.
        if ("Newuserpurchase".equals(purchaseType)) {
            AnalyticsTracker.trackAlertPopupClick(this.getApplicationContext(), "新用户体验套餐", "其他");
        } else if ("Olduserpurchase".equals(purchaseType)) {
            AnalyticsTracker.trackAlertPopupClick(this.getApplicationContext(), "老用户感恩限时回馈", "其他");
        } else if ("CancelPurchase".equals(purchaseType)) {
            AnalyticsTracker.trackAlertPopupClick(this.getApplicationContext(), "立即购买享限时加赠", "其他");
        }
    }

    /**
     * Bound to the main looper so the order result from the background runnable can update views
     * and start activities.
     */
    public Handler payResultHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

        @Override
        public boolean handleMessage(@NonNull Message msg) {
            progressHelper.cancelProgress();
            String orderCode = "";
            String msgData = "";
            switch (msg.what) {
                case 1:
                    // Without selectedGoods the order cannot be filled in, so it returns before
                    // trackOrder is reached.
                    if (selectedGoods == null) {
                        return false;
                    }
                    Logger.debug("PayHandler", "订单信息：" + msg.obj);
                    OrderFields orderFields = (OrderFields) msg.obj;
                    orderCode = orderFields.getOrderCode();
                    // 收银员支付的商品描述字符串格式：商品名+*+购买数量，例如：VIP套餐A*1+XX商品*2
                    orderFields.setGoodsName(selectedGoods.getName() + "*1");
                    orderFields.setDiscountPrice(selectedGoods.getDiscountPrice());
                    orderFields.setGoodsCount(1);
                    orderFields.setGoodsCode(selectedGoods.getGoodsCode());
                    // Discount way is 1 when the goods has a selected coupon and 0 otherwise.
                    orderFields.setDiscountWay(selectedGoods.getSelectCoupon() == null ? 0 : 1);
                    orderFields.setCategoryId(selectedGoods.getCategoryId());
                    orderFields.setGoodsId(selectedGoods.getGoodsId());
                    // Subscriptions are started with a plain startActivity and no result callback;
                    // the outcome is checked instead in onResume through awaitingPayReturn.
                    if (TabVipFragment.isSubscriptionCode(selectedGoods.getGoodsCode())) {
                        // 代扣逻辑
                        awaitingPayReturn = true;
                        long userId = UserSession.getInstance().getUserId(getApplicationContext());
                        // The per-user flag and the stored purchase type record that a
                        // subscription was started from this sheet.
                        PrefsUtil.putBoolean(getApplicationContext(), userId + "_l_buy_sub", true);
                        PrefsUtil.putString(getApplicationContext(), userId + "_l_buy_sub_category", LimitedTimeBuyActivity.this.purchaseType);
                        Intent subIntent = new Intent(getApplicationContext(), PayKfjsqActivity.class);
                        subIntent.putExtra("selectedWay", "ALI_SUBSCRIPTION");
                        subIntent.putExtra("paramsPlace", "SpeedinVIP");
                        subIntent.putExtra("paramsOrderInfo", orderFields);
                        startActivity(subIntent);
                    } else {
                        // Before the payment screen opens, the visible price is refreshed to match
                        // the coupon state set by applyNextCoupon.
                        refreshPriceView();
                        Intent intent = new Intent(getApplicationContext(), PayKfjsqActivity.class);
                        // The payment method last stored under buy_vip_select_way is passed on; it
                        // is empty if none was ever stored.
                        String way = PrefsUtil.getString(getApplicationContext(), "buy_vip_select_way", "");
                        intent.putExtra("selectedWay", way);
                        intent.putExtra("paramsPlace", "SpeedinVIP");
                        intent.putExtra("paramsOrderInfo", orderFields);
                        purchaseLauncher.launch(intent);
                    }
                    break;
                case 4097:
                    // Only this case and the -5 and -12 cases set msgData, which is the only text
                    // trackOrder receives.
                    msgData = getString(R.string.common_bad_net);
                    ToastUtil.showBriefToastText(getApplicationContext(), msgData);
                    break;
                // Code 8193 shows nothing to the user but is still tracked below.
                case 8193:
                    break;
                // For -5 and -12 the server text is kept for tracking while the inherited
                // showServerStatusError decides what the user sees.
                case -5:
                    msgData = msg.obj == null ? "" : (String) msg.obj;
                    showServerStatusError(-5);
                    break;
                case -12:
                    msgData = msg.obj == null ? "" : (String) msg.obj;
                    showServerStatusError(-12);
                    break;
                default:
                    // Every other code, including passed-through server statuses, treats obj as
                    // the server's message text.
                    String message = (String) msg.obj;
                    PrefsUtil.showServerMessage(getApplicationContext(), message);
                    break;
            }
            // Every case except the early return above is tracked, with the order code set only on
            // success.
            TabVipFragment.trackOrder(getApplicationContext(), selectedGoods, msg.what, msgData, orderCode);
            return false;
        }
    });

    /**
     * 支付状态的处理，这个处理支付宝那边代扣的时候需要
     */
    public Handler purchaseStatusHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            progressHelper.cancelProgress();
            switch (msg.what) {
                case 1:
                    PayOrder payOrder = (PayOrder) msg.obj;
                    // 有字符串data
                    openAlipay(payOrder.getPayData().getStrA());
                    break;

                case 999:
                    // Loads the pending tracking page first, because finish below begins tearing
                    // down the activity and onDestroy destroys the WebView.
                    loadPendingTrackingPage();
                    // onFinish is called before cancel so the countdown's own finish step runs,
                    // then cancel stops further ticks; the cancel type uses VipFragment's timer,
                    // the other types TabHomeFragment's.
                    if ("CancelPurchase".equals(LimitedTimeBuyActivity.this.purchaseType)) {
                        if (VipFragment.cancelCountDownTimer != null) {
                            VipFragment.cancelCountDownTimer.onFinish();
                            VipFragment.cancelCountDownTimer.cancel();
                        }
                    } else {
                        if (TabHomeFragment.discountCountDown != null) {
                            TabHomeFragment.discountCountDown.onFinish();
                            TabHomeFragment.discountCountDown.cancel();
                        }
                    }
                    // 已经签约成功了
                    finish();
                    break;
                case -5:
                    showServerStatusError(-5);
                    break;
                case -12:
                    showServerStatusError(-12);
                    break;
                case 257:
                    ToastUtil.showBriefToastText(getApplicationContext(), getString(R.string.common_bad_net));
                    break;
                case 258:
                    ToastUtil.showBriefToastText(getApplicationContext(), getString(R.string.common_bad_server));
                    break;
                default:
                    String message = (String) msg.obj;
                    PrefsUtil.showServerMessage(getApplicationContext(), message);
                    break;
            }
            return false;
        }
    });

    /**
     * 刷新当前页面的价格显示
     */
    @SuppressLint("SetTextI18n")
    private void refreshPriceView() {
        // Recomputes only what coupons change: non-subscription prices for the single-goods
        // layouts, or all rows for the old-user list. Subscription prices do not depend on
        // coupons, so they are left as they are.
        if (this.goodsList != null && this.goodsList.size() > 0) {
            String currencyUnit = LimitedTimeBuyActivity.this.getResources().getString(R.string.currency_unit);
            if ("Newuserpurchase".equals(purchaseType)) {
                Goods goods = this.goodsList.get(0);

                if (!TabVipFragment.isSubscriptionCode(goods.getGoodsCode())) {
                    String productPrice = NumberUtil.stripTrailingZeros(goods.getDiscountPrice());
                    BigDecimal totalPrice = new BigDecimal(productPrice);

                    if (goods.getSellMoney() > 0) {
                        // 减法运算
                        BigDecimal fee = BigDecimal.valueOf(goods.getSellMoney());
                        Logger.debug(TAG, "小数点精度 1  fee=" + fee + "  totalPrice=" + totalPrice + "   goods.getSellMoney()=" + goods.getSellMoney());
                        totalPrice = totalPrice.subtract(fee);

                        String sellMoney = NumberUtil.formatDouble(goods.getSellMoney());
                        discountInfoView.setVisibility(View.VISIBLE);
                        discountInfoView.setText("券已减" + currencyUnit + sellMoney);
                    } else {
                        discountInfoView.setVisibility(View.GONE);
                    }
                    String price = NumberUtil.stripTrailingZeros(totalPrice.toString());
                    priceView.setText(currencyUnit + price);
                }
            } else if ("Olduserpurchase".equals(purchaseType)) {
                // The old-user rows are rebuilt from the same goods objects, now carrying the next
                // coupon.
                goodsAdapter.notifyDataSetChanged();
            } else if ("CancelPurchase".equals(purchaseType)) {
                // Repeats the goods match from dataHandler so the cancel layout refreshes the same
                // goods it shows.
                String cancelBuyGoodsCode = PrefsUtil.getString(getApplicationContext(), "user_cancel_buy_goods_code", "");
                // 对比 cancelBuyGoodsCode 和 goods.code
                Goods goods = null;

                if (!TextUtils.isEmpty(cancelBuyGoodsCode)) {
                    for (Goods goodsVar : this.goodsList) {
                        int index = goodsVar.getGoodsCode().indexOf("cancelpurchase");
                        if (index > 0) {
                            String code = goodsVar.getGoodsCode().substring(index + 15);
                            if (cancelBuyGoodsCode.contains(code) && ((cancelBuyGoodsCode.contains("subscription") && goodsVar.getGoodsCode().contains("subscription"))
                                    || (!cancelBuyGoodsCode.contains("subscription") && !goodsVar.getGoodsCode().contains("subscription")))) {
                                goods = goodsVar;
                            }
                        }
                    }
                }

                Goods goodsFinal = goods;
                if (goodsFinal == null) {
                    // If the stored code no longer matches any goods, the page closes instead of
                    // showing a stale price.
                    LimitedTimeBuyActivity.this.finish();
                } else {
                    if (!TabVipFragment.isSubscriptionCode(goodsFinal.getGoodsCode())) {
                        String productPrice = NumberUtil.stripTrailingZeros(goodsFinal.getDiscountPrice());
                        BigDecimal totalPrice = new BigDecimal(productPrice);

                        if (goodsFinal.getSellMoney() > 0) {
                            // 减法运算
                            BigDecimal fee = BigDecimal.valueOf(goodsFinal.getSellMoney());
                            Logger.debug(TAG, "小数点精度 1  fee=" + fee + "  totalPrice=" + totalPrice + "   goods.getSellMoney()=" + goodsFinal.getSellMoney());
                            totalPrice = totalPrice.subtract(fee);

                            String sellMoney = NumberUtil.formatDouble(goodsFinal.getSellMoney());
                            discountInfoView.setVisibility(View.VISIBLE);
                            discountInfoView.setText("券已减" + currencyUnit + sellMoney);
                        } else {
                            discountInfoView.setVisibility(View.GONE);
                        }
                        String price = NumberUtil.stripTrailingZeros(totalPrice.toString());
                        priceView.setText(currencyUnit + price);
                    }
                }
            }
        }
    }

    /**
     * 处理下一张优惠券
     */
    private void applyNextCoupon(Goods goods) {
        // Removes the coupon just selected from the goods' list and, when
        // TabVipFragment.selectBestCoupon returns one of those left, makes it the selection with
        // its fee as sellMoney and sellType 1. When none is returned, or the list was empty or
        // null, all coupon fields are cleared so the full price shows.
        if (goods.getCoupons() != null && goods.getCoupons().size() > 0) {
            // remove compares with equals, so only an equal coupon object is dropped; with no
            // selection nothing matching is removed.
            goods.getCoupons().remove(goods.getSelectCoupon());
            Coupon coupon = TabVipFragment.selectBestCoupon(goods.getCoupons());
            if (coupon != null) {
                goods.setSelectCoupon(coupon);
                goods.setSellType(1);
                goods.setSellMoney(coupon.getProps().getFee());
            } else {
                goods.setCoupons(null);
                goods.setSelectCoupon(null);
                goods.setSellMoney(0);
                goods.setSellType(0);
            }
        } else {
            goods.setCoupons(null);
            goods.setSelectCoupon(null);
            goods.setSellMoney(0);
            goods.setSellType(0);
        }
    }

    /**
     * 绑定关闭按钮
     */
    private void bindCloseAndSlideIn(int resourceId) {
        // Binds the close button inside the sheet, then starts the slide-in, which mirrors
        // closeWithAnimation: from the same offset below the screen up to 0 over 400 ms.
        limitedTimeLayout.findViewById(resourceId).setOnClickListener(new View.OnClickListener() {
            @Override
            @TutorDataInstrumented
            public void onClick(View v) {
                closeWithAnimation();
                TutorDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // 从底部上拉动画
        TranslateAnimation animation = new TranslateAnimation(0, 0, screenHeight + layoutHeight, 0);
        animation.setDuration(400);
        limitedTimeLayout.startAnimation(animation);
    }

    /**
     * 实现倒计时功能
     */
    private void startCountDown(TextView countDownTimeTextView, long endTime) {
        // Remaining time is the stored end time minus now; an end time of 0 leaves it at 0. With
        // 90 000 ms left the timer ticks each second for 90 s and closes the sheet on finish; with
        // 1000 ms or less it closes at once.
        long duration = 0;
        if (endTime != 0) {
            duration = endTime - System.currentTimeMillis();
        }
        Logger.debug(TAG, "倒计时 1     " + duration);
        if (duration > 1000) {
            countDownTimer = new CountDownTimer(duration, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    Logger.debug(TAG, "倒计时 2    " + millisUntilFinished);
                    // Each tick writes the remaining time formatted by DateUtil with day and hour
                    // units.
                    String engagementDiamond = DateUtil.formatDurationWithUnits(millisUntilFinished, "天", "时", ":", "");
                    countDownTimeTextView.setText(engagementDiamond);
                }

                @Override
                public void onFinish() {
                    // 关闭页面
                    closeWithAnimation();
                }
            };
            countDownTimer.start();
        } else {
            closeWithAnimation();
        }
    }

    /**
     * Replaces any earlier WebView so only one stays alive, enables JavaScript for the local asset
     * page, and exposes PayJsBridge to it under the name HtmlViewer.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void initPayWebView() {
        if (payWebView != null) {
            payWebView.destroy();
        }
        payWebView = new WebView(this);
        payWebView.getSettings().setJavaScriptEnabled(true);
        payWebView.addJavascriptInterface(new PayJsBridge(), "HtmlViewer");
        payWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.debug(TAG, "initPayTracking2 结束");
                super.onPageFinished(view, url);
            }
        });
        payWebView.loadUrl("file:///android_asset/pay2.html");
        TutorDataAutoTrackHelper.loadUrl2(payWebView, "file:///android_asset/pay2.html");
        Logger.debug(TAG, "支付跟踪  初始化");
    }

    /**
     * Order matters here: progressHelper must exist before loadCoupons can reply, purchaseType
     * must be read before it builds the preference key, and screenHeight must be set before any
     * animation uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_limited_time_buy);
        goodsContainer = findViewById(R.id.id_limited_time_goods_group);

        progressHelper = new AppMessageKfjsq();

        Intent intent = getIntent();
        purchaseType = intent.getStringExtra(CATEGORY_EXTRA);

        screenHeight = DeviceInfo.getScreenHeight(getApplicationContext());
        String jsonData = PrefsUtil.getString(getApplicationContext(), "discount_goods_list" + purchaseType, "");
        goodsList = JsonUtil.jsonToList(jsonData, Goods[].class);
        // With no cached goods the page closes at once, and purchaseLauncher stays unregistered.
        if (goodsList == null || goodsList.size() <= 0) {
            finish();
        } else {
            progressHelper.showProgress(this);
            TabVipFragment.loadCoupons(goodsList, getApplicationContext(), dataHandler);

            // registerForActivityResult is called while the activity is being created, as androidx
            // requires before it reaches STARTED; registering later throws IllegalStateException.
            purchaseLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // A successful payment only stops VipFragment's countdown, calling onFinish
                    // before cancel; this page stays open either way.
                    if (result.getResultCode() == Activity.RESULT_CANCELED) {
                        Logger.debug(TAG, "用户取消购买 1");
                    } else {
                        Logger.debug(TAG, "用户购买成功");
                        // 关闭定时器
                        if (VipFragment.cancelCountDownTimer != null) {
                            VipFragment.cancelCountDownTimer.onFinish();
                            VipFragment.cancelCountDownTimer.cancel();
                        }
                    }
                }
            });
        }
    }

    /**
     * Destroys the payment WebView and cancels the offer countdown so no later tick or onFinish
     * touches this finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (payWebView != null) {
            payWebView.destroy();
        }
        if (LimitedTimeBuyActivity.this.countDownTimer == null) {
            return;
        }
        LimitedTimeBuyActivity.this.countDownTimer.cancel();
    }

    /**
     * Runs the status check only once per payment trip: the flag is cleared before
     * checkSubscriptionStatus, so later resumes do nothing until a new payment sets it again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (awaitingPayReturn) {
            Logger.debug(TAG, "VIP 页面获取焦点 2");
            awaitingPayReturn = false;
            checkSubscriptionStatus();
            ServerApi serverApi = new ServerApi();
            serverApi.refreshAdTag(getApplicationContext());
        }
    }

    /**
     * Set before leaving for a subscription payment or Alipay, and cleared in onResume when the
     * user comes back.
     */
    private boolean awaitingPayReturn = false;

    /**
     * URL-encodes the signing string as UTF-8 so it survives as the sign_params query value,
     * builds the Alipay scheme link, sets awaitingPayReturn, rebuilds the tracking WebView and
     * starts the link.
     */
    public void openAlipay(String sign) {
        String ret = null;
        try {
            Logger.debug(TAG, "encode before = " + sign);
            ret = URLEncoder.encode(sign, "utf-8");
            String jumpUrl = "alipays://platformapi/startapp?appId=60000157&appClearTop=false&startMultApp=YES&sign_params=" + ret;
            Logger.debug(TAG, "encode = " + jumpUrl);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The link is built again here because the one inside the try is local to that block.
        String jumpUrl = "alipays://platformapi/startapp?appId=60000157&appClearTop=false&startMultApp=YES&sign_params=" + ret;
        Intent aliPayIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(jumpUrl));
        // The flag must be set before startActivity, so the onResume that follows the return from
        // Alipay checks the subscription state.
        awaitingPayReturn = true;
        // 初始化监听

        initPayWebView();
        // With no app able to handle the alipays scheme, startActivity throws, and the user sees
        // the subscription-failure toast instead.
        try {
            startActivity(aliPayIntent);
        } catch (Exception e) {
            ToastUtil.showBriefToastText(getApplicationContext(), getString(R.string.my_vip_subscription_fail_2));
        }
    }

    /**
     * Binds the container's close control to the same animated close used elsewhere.
     */
    private void bindCloseButton(View rootView) {
        rootView.findViewById(R.id.id_click_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @TutorDataInstrumented
            public void onClick(View view) {
                closeWithAnimation();
                TutorDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    /**
     * 检测订阅的状态，
     */
    private void checkSubscriptionStatus() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ServerApi serverApi = new ServerApi();
                ServerData<SubscriptionInfo> serverData = serverApi.getSubscriptionInfo(getApplicationContext(), 651);
                if (serverData != null && serverData.getStatus() == 1 && serverData.getFields() != null) {
                    SubscriptionInfo subscriptionInfo = serverData.getFields();
                    if (subscriptionInfo != null && ("EFFECTIVE".equals(subscriptionInfo.getStatus()) || "AGREEMENT_SIGN".equals(subscriptionInfo.getStatus()))) {
                        purchaseStatusHandler.sendEmptyMessage(999);
                    }
                }
            }
        });
    }

    /**
     * Consumes the pending URL once: it is cleared before loading, so a second 999 does not load
     * it again. The page is loaded into the payment WebView, then registerSale() is run in it.
     */
    private void loadPendingTrackingPage() {
        if (!TextUtils.isEmpty(pendingTrackingUrl)) {
            String url = pendingTrackingUrl;
            pendingTrackingUrl = null;
            payWebView.loadUrl(url);
            TutorDataAutoTrackHelper.loadUrl2(payWebView, url);
            payWebView.loadUrl("javascript:registerSale()");
            TutorDataAutoTrackHelper.loadUrl2(payWebView, "javascript:registerSale()");
            Logger.debug(TAG, "支付跟踪 数据 : " + pendingTrackingUrl);
        }
    }

    /**
     * Static, so the bridge keeps no reference to the activity; page scripts call
     * HtmlViewer.showToast with the sale figures, which are only logged.
     */
    private static class PayJsBridge {
        @JavascriptInterface
        public void showToast(String total, String orderId, String productId) {
            Logger.debug(TAG, "网页源码 2 TotalCost=" + total + "  OrderID=" + orderId + "  ProductID=" + productId);
        }
    }

    /**
     * 绑定协议
     */
    private void bindProtocolLink(int resourceId) {
        limitedTimeLayout.findViewById(resourceId).setOnClickListener(new View.OnClickListener() {
            @Override
            @TutorDataInstrumented
            public void onClick(View view) {
                Logger.debug(TAG, "用户协议被点击");
                DefaultWebViewActivity.start(LimitedTimeBuyActivity.this, getString(R.string.user_regist_protocol_4_1), ServicePath.getHtmlUrl(getApplicationContext(), ServicePath.HtmlUrlEnum.UserAgreement));
                TutorDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    /**
     * Builds old-user rows from goodsList with the same name, tag and price rules as the
     * single-goods layouts, and marks the row at selectedIndex as selectedItemView.
     */
    class GoodsListAdapter extends BaseAdapter {

        @SuppressLint({"ViewHolder", "SetTextI18n", "UseCompatLoadingForDrawables"})
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is never reused, so each refresh
            // creates fresh views.
            View rootView = View.inflate(getApplicationContext(), R.layout.limited_time_goods_item, null);
            TextView goodsNameView = rootView.findViewById(R.id.id_goods_name_old);
            Goods goods = getItem(position);
            if (!TextUtils.isEmpty(goods.getName()) && goods.getName().contains("#")){
                String goodsName = goods.getName().split("#", -1)[1];
                goodsNameView.setText(goodsName);
            }else {
                goodsNameView.setText(goods.getName());
            }
            goodsNameView.setTextColor(getResources().getColor(R.color.white));
            ImageView markTagIcon = rootView.findViewById(R.id.id_goods_tag_image);
            if (goods.getTags() != null && goods.getTags().size() > 0) {
                for (GoodsTag tag : goods.getTags()) {
                    if (!TextUtils.isEmpty(tag.getTitleImageUrl())) {
                        try {
                            Glide.with(getApplicationContext()).load(tag.getTitleImageUrl()).into(markTagIcon);
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            TextView itemPriceView = rootView.findViewById(R.id.id_goods_price_old);
            String currencyUnit = LimitedTimeBuyActivity.this.getResources().getString(R.string.currency_unit);
            TextView discountInfoTextView = rootView.findViewById(R.id.id_goods_discount_info);
            // Subscription rows show the first price when present, else the discount price; unlike
            // dataHandler, they do not look at the cached subscription info.
            if (TabVipFragment.isSubscriptionCode(goods.getGoodsCode())) {
                // 先取出商品信息里面的动态属性的 首月价格
                // 首月价格的key 为： dynamic.subscription
                String firstPrice = "";
                if (goods.getProperties() != null && goods.getProperties().size() > 0) {
                    for (Property property : goods.getProperties()) {
                        if (!TextUtils.isEmpty(property.getPropertyName()) && "dynamic.subscription".equalsIgnoreCase(property.getPropertyName())) {
                            firstPrice = property.getComputeValue();
                            Logger.debug(TAG, "首月价格：" + property.getComputeValue());
                        }
                    }
                }
                if (TextUtils.isEmpty(firstPrice)) {
                    itemPriceView.setText(currencyUnit + goods.getDiscountPrice());
                } else {
                    itemPriceView.setText(currencyUnit + firstPrice);
                }

                discountInfoTextView.setText("续费金额" + currencyUnit + goods.getDiscountPrice());
            } else {
                String productPrice = NumberUtil.stripTrailingZeros(goods.getDiscountPrice());
                BigDecimal totalPrice = new BigDecimal(productPrice);

                if (goods.getSellMoney() > 0) {
                    // 减法运算
                    BigDecimal fee = BigDecimal.valueOf(goods.getSellMoney());
                    Logger.debug(TAG, "小数点精度 1  fee=" + fee + "  totalPrice=" + totalPrice + "   goods.getSellMoney()=" + goods.getSellMoney());
                    totalPrice = totalPrice.subtract(fee);

                    String sellMoney = NumberUtil.formatDouble(goods.getSellMoney());
                    discountInfoTextView.setVisibility(View.VISIBLE);
                    discountInfoTextView.setText("券已减" + currencyUnit + sellMoney);
                } else {
                    discountInfoTextView.setVisibility(View.GONE);
                }
                String price = NumberUtil.stripTrailingZeros(totalPrice.toString());
                itemPriceView.setText(currencyUnit + price);
            }
            discountInfoTextView.setTextColor(getResources().getColor(R.color.white));
            itemPriceView.setTextColor(getResources().getColor(R.color.white));
            // Rebuilding the row at selectedIndex makes it selectedItemView again, so the next tap
            // restyles the row that is actually on screen.
            if (LimitedTimeBuyActivity.this.selectedIndex == position) {
                selectedItemView = rootView;
                selectedItemView.setBackground(getDrawable(R.drawable.vip_goods_item_bg));
                ((TextView) selectedItemView.findViewById(R.id.id_goods_name_old)).setTextColor(getResources().getColor(R.color.white));
                ((TextView) selectedItemView.findViewById(R.id.id_goods_price_old)).setTextColor(getResources().getColor(R.color.white));
                ((TextView) selectedItemView.findViewById(R.id.id_goods_discount_info)).setTextColor(getResources().getColor(R.color.white));
            }
            return rootView;
        }

        @Override
        public Goods getItem(int position) {
            // Indexes goodsList directly; callers pass positions below getCount.
            return goodsList.get(position);
        }

        @Override
        public int getCount() {
            // A null list gives zero rows rather than an exception.
            return goodsList == null ? 0 : goodsList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
