/*
 * Lists the VIP goods and carries a tapped item through promotions and coupons, order placement
 * and payment. onCreate builds the views, then initData shows the cached goods list or fetches it
 * in the background through GoodsPageRunnable2 and fetchGoodsPage, whose answer
 * GoodsHandlerCallback filters by googleMode into the adapter's list. A tap runs loadPromotions
 * off the main thread, and PromotionHandlerCallback then opens the coupon dialog or calls onSure
 * directly. onSure has placeOrder run in the background, OrderRunnable chooses a payment way and
 * calls PaymentHelper.pay, and PayHandlerCallback refreshes the user and the list. The background
 * steps write shared fields such as salesPromotions, selectedCoupon and lastOrderCode, which the
 * main-thread handlers read once the message arrives; every handler does nothing once the activity
 * is finishing.
 */
package cc.oasis.minor1.KfjsqUI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.R;
import cc.oasis.minor1.KfjsqEntity.AppFlat;
import cc.oasis.minor1.KfjsqEntity.Category;
import cc.oasis.minor1.KfjsqEntity.CartFields;
import cc.oasis.minor1.KfjsqEntity.CartGoodsClient;
import cc.oasis.minor1.KfjsqEntity.Coupon;
import cc.oasis.minor1.KfjsqEntity.CouponList;
import cc.oasis.minor1.KfjsqEntity.Goods;
import cc.oasis.minor1.KfjsqEntity.GoodsFields;
import cc.oasis.minor1.KfjsqEntity.GoodsForReq;
import cc.oasis.minor1.KfjsqEntity.OrderFields;
import cc.oasis.minor1.KfjsqEntity.ParamGoods;
import cc.oasis.minor1.KfjsqEntity.PayResource;
import cc.oasis.minor1.KfjsqEntity.PromotionGoods;
import cc.oasis.minor1.KfjsqEntity.Property;
import cc.oasis.minor1.KfjsqEntity.RepMsg;
import cc.oasis.minor1.KfjsqEntity.SalesPromotion;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.KfjsqEntity.Sku;
import cc.oasis.minor1.KfjsqUI.mytickets.KfjsqTicketsActivity;
import cc.oasis.minor1.KfjsqUI.user.login.LoginKfjsqActivity;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.adapter.VipGoodsListAdapter;
import cc.oasis.minor1.commonKfjsq.util.AppDataHelper;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.CategoryUtil;
import cc.oasis.minor1.commonKfjsq.util.DateUtil;
import cc.oasis.minor1.commonKfjsq.util.DeviceInfo;
import cc.oasis.minor1.commonKfjsq.util.DiscountWayUtil;
import cc.oasis.minor1.commonKfjsq.util.HtmlUtil;
import cc.oasis.minor1.commonKfjsq.util.JsonUtil;
import cc.oasis.minor1.commonKfjsq.util.Logger;
import cc.oasis.minor1.commonKfjsq.util.PaymentHelper;
import cc.oasis.minor1.commonKfjsq.util.PrefsUtil;
import cc.oasis.minor1.commonKfjsq.util.SpeedinRouter;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;
import cc.oasis.minor1.viewKfjsq.HeadZoomScrollView;
import cc.oasis.minor1.viewKfjsq.KfjsqSelectOrderCouponDialog;
import cc.oasis.minor1.viewKfjsq.StatusBarUtilKfjsq;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqVipSubDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * VIP页面
 *
 */
public class KfjsqVipActivity extends KfjsqBaseActivity implements View.OnClickListener,
        KfjsqSelectOrderCouponDialog.onBtnClickListener {


    /**
     * Request code for KfjsqSelectCouponActivity, started in selectCoupon; onActivityResult takes
     * a coupon only when this code comes back with result code 1.
     */
    public static final int REQUEST_COUPON = 0x1005;
    private static final String TAG = "KfjsqVipActivity";
    /**
     * Preference key under which onRenewSuccess stores googleMode after a paid order.
     */
    private static final String SELECT_PAYMENT_KEY = "userSelectPayment";


    //标题
    private View titleLayout;
    private View titleView;
    //vip有效期
    private View validLayout;
    private TextView endTimeText;
    private TextView timeText;

    //支付方式
    private View paymentSelectView;
    private TextView google;
    private TextView thirdPart;
    private RelativeLayout googlePaymentLayout;
    private RelativeLayout thirdPartyPaymentLayout;
    private TextView subManagerText;

    /**
     * The category name and image are filled in initView from the cached "vip_goods_category_info"
     * JSON; privilegeImage shows the big image of the first entry in goodsList.
     */
    TextView categoryNameText;
    ImageView categoryImage;
    ImageView privilegeImage;

    //购买商品列表
    List<Goods> goodsList = new ArrayList<>();
    //被过滤后用于前端显示的商品列表
    List<Goods> filteredGoods = new ArrayList<>();
    //商品列表适配器
    VipGoodsListAdapter goodsAdapter;

    //勾选了的商品
    Goods selectedGoods;

    // 屏幕宽度
    private int screenWidth;

    //埋点数据
    HashMap<String, Object> eventParams = new HashMap<>();
    /**
     * Sum of the discount prices of the triggered mode 1 and mode 2 promotions, computed by
     * loadPromotions; trackConfirmPayment reports it as the discount when discountType is 0.
     */
    double promotionDiscount;
    /**
     * Fee of the chosen coupon, set by PromotionHandlerCallback and onActivityResult;
     * trackConfirmPayment reports it as the discount when discountType is 1.
     */
    double couponDiscount;
    long pendingId = -1;
    // 订单编号
    String lastOrderCode = "";
    // 订单剩余支持的支付方式
    String payPlatform = "";
    // 支付成功
    private String tradeId;
    // 优惠券弹出窗口
    KfjsqSelectOrderCouponDialog couponDialog;
    // 已选中的优惠券
    Coupon selectedCoupon = null;
    // 全部的优惠券列表
    private List<Coupon> coupons;
    /**
     * Triggered promotions of the goods being bought. loadPromotions fills it on a background
     * thread, and PromotionHandlerCallback and placeOrder read it after the message arrives.
     */
    List<SalesPromotion> salesPromotions = new ArrayList<>();
    // 当前订单选中的优惠方式：0,促销；1,优惠券
    int discountType = -1;

    //用于显示toast和进度条
    AppMessageKfjsq progressHelper;
    /**
     * Copy of the order id, code and sale price of the order being paid, built in startPayment.
     */
    private OrderFields orderFields;

    //用户登录信息
    private UserInfoReceiver userReceiver;

    private final int PROMOTION_TYPE = 0;
    private final int COUPON_TYPE = 1;

    //当前选中的支付模式 true:google false:第三方
    boolean googleMode = false;

    //vip顶部广告位
    private AppFlat topAd = null;

    /**
     * Currency name of the last placed order, set by handleOrderFields.
     */
    private String currencyName = "";

    /**
     * Sale price of the last placed order, parsed in handleOrderFields; it is 0 when the text
     * cannot be parsed.
     */
    private double salePrice;

    // view用的线程handler
    private Handler mHandler = new Handler(new MessageHandlerCallback(this));
    // 计算促销、优惠信息
    Handler promotionHandler = new Handler(new PromotionHandlerCallback(this));
    // 下单
    private Handler orderHandler = new Handler(new OrderRunnable(this));
    // 发起支付
    private Handler payHandler = new Handler(new PayHandlerCallback(this));

    /**
     * updatePaymentTabs shows the shadows of the unselected payment tab and hides those of the
     * selected one.
     */
    private View thirdRightShadow;
    private View thirdTopShadow;
    private View googleTopShadow;
    private View googleLeftShadow;



    /**
     * Runs only from PayHandlerCallback after PaymentHelper.PAID. It filters goodsList again for
     * the current googleMode, redraws the list, saves googleMode, reapplies the Google module
     * setting to the tabs and shows the renewal toast.
     */
    private void onRenewSuccess() {
        // 续费
        filterGoods(goodsList);
        goodsAdapter.notifyDataSetChanged();
        PrefsUtil.putBoolean(this, SELECT_PAYMENT_KEY, googleMode);
        refreshGoogleVisibility();

        ToastUtil.showShortToastText(getApplicationContext(),
                getString(R.string.my_vip_payment_renewal_success));
    }

    /**
     * 埋点
     */
    final void trackBuyGoods() {
        // Nothing is tracked without a selected goods. The unit price is the first SKU's discount
        // price, or 0 if that text is not a number, and goods_price is unit × 1; for example
        // "12.50" gives 12.50 for both. The event is sent whenever the SKU list is non-empty, with
        // or without a price, and never when it is null or empty.
        if (selectedGoods != null) {
            Map<String, Object> map = new HashMap<>(6);
            // 埋点数据
            map.put("category_id", selectedGoods.getCategoryId());
            map.put("goods_id", selectedGoods.getGoodsId());
            map.put("goods_name", selectedGoods.getName());
            map.put("goods_quantity", 1);
            if (selectedGoods.getSkues() != null) {
                if (selectedGoods.getSkues() != null && selectedGoods.getSkues().size() > 0) {
                    Sku sku = selectedGoods.getSkues().get(0);
                    if (!TextUtils.isEmpty(sku.getDiscountPrice())) {
                        BigDecimal unit = null;
                        try {
                            unit = new BigDecimal(sku.getDiscountPrice());
                        } catch (Exception e) {
                            unit = new BigDecimal(0);
                        }
                        map.put("unit_price", unit);
                        BigDecimal quantity = BigDecimal.valueOf(1);
                        BigDecimal goodsPrice = unit.multiply(quantity);
                        map.put("goods_price", goodsPrice);
                    }
                    trackEvent("BuyGoodsDetail", map);
                }
            }
        }
    }

    /**
     * init()
     */
    private void initData() {
        // loadLocalGoods cancels this progress when it uses the cache; otherwise
        // GoodsHandlerCallback cancels it when the fetch answers.
        progressHelper.showProgressText(this, getString(R.string.common_loading));
        loadLocalGoods();
        //加载本地谷歌订单
        PaymentHelper.loadLocalOrders(this, UserSession.getInstance().getUserId(this));

        //初始化用户信息广播监听
        IntentFilter filter = new IntentFilter();
        // The receiver handles both actions: the user info action refreshes the VIP header and
        // module_control reapplies the Google module setting. It is registered here and
        // unregistered in onDestroy.
        filter.addAction("cc.oasis.minor1.receiver_refresh_user_info");
        filter.addAction("cc.oasis.minor1.module_control");
        userReceiver = new UserInfoReceiver();
        registerReceiver(userReceiver, filter);

        // 用户用对接口更新了商品和支付资源
        if (UserSession.getInstance().isLoggedIn(getApplicationContext()) && PrefsUtil.shouldUpdate(
                PrefsUtil.getLong(getApplicationContext(), "key_pay_resource_update", 0L))) {
            // Only a logged-in user whose stored pay-resource update time PrefsUtil.shouldUpdate
            // judges stale gets this refresh. It saves the pay resources and then loads page 1,
            // which can run alongside a load started by loadLocalGoods; the later page-1 answer
            // replaces goodsList.
            refreshGoods(1);
        }
        PrefsUtil.getString(getApplicationContext(), "key_pay_google_public_key", "");
    }

    /**
     * onCreate calls this first. initData needs progressHelper and goodsAdapter, and adjustWidths
     * needs validLayout and titleView, all of which are set here.
     */
    private void initView() {
        HeadZoomScrollView mScrollView = findViewById(R.id.id_scroll_vip);
        titleLayout = findViewById(R.id.id_layout_my_vip_title);
        validLayout = findViewById(R.id.id_vip_valid_layout);

        // 沉浸式状态栏title补标题栏边距
        titleView = findViewById(R.id.my_vip_view_title);
        titleView.setBackgroundResource(R.color.transparent);
        findViewById(R.id.id_title_bottom_line).setVisibility(View.GONE);

        //id_title
        ImageView backImage = findViewById(R.id.actionbar_title_back);
        paymentSelectView = findViewById(R.id.id_vip_payment_select);
        google = findViewById(R.id.id_tv_label_google);
        thirdPart = findViewById(R.id.id_tv_label_third_part);
        googlePaymentLayout = findViewById(R.id.id_rl_google_payment);
        thirdPartyPaymentLayout = findViewById(R.id.id_rl_third_party_payment);
        subManagerText = findViewById(R.id.id_tv_manager_sub);


        thirdRightShadow = findViewById(R.id.view_shadow_third_right);
        thirdTopShadow = findViewById(R.id.view_shadow_third_top);
        googleTopShadow = findViewById(R.id.view_shadow_google_top);
        googleLeftShadow = findViewById(R.id.view_shadow_google_left);

        backImage.setImageResource(R.drawable.pic_vip_back);


        //id_vip_valid_layout
        endTimeText = findViewById(R.id.id_vip_end_time_valid);
        timeText = findViewById(R.id.id_vip_time);

        //id_vip_goods_category_layout
        categoryImage = findViewById(R.id.id_vip_goods_category_img);
        categoryNameText = findViewById(R.id.id_vip_goods_category_name);

        // An empty or unparsable cached category leaves the category views at their layout
        // defaults.
        String categoryInfoJson = PrefsUtil.getString(KfjsqVipActivity.this,
                "vip_goods_category_info", "");
        if (categoryInfoJson != null && categoryInfoJson.length() > 0) {
            Category category = JsonUtil.fromJson(categoryInfoJson, Category.class);
            if (category != null) {
                try {
                    // A failed image load is swallowed, so the category name is still set.
                    Glide.with(KfjsqVipActivity.this).load(category.getImageUrl())
                            .into(categoryImage);
                } catch (Exception e) {
                }
                categoryNameText.setText(category.getName());
            }
        }

        //点击返回标题 返回
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
        findViewById(R.id.id_btn_use_coupon).setOnClickListener(this);
        ListView goodsListView = findViewById(R.id.id_vip_goods_list);
        privilegeImage = findViewById(R.id.id_vip_goods_privilege);
        // The adapter holds filteredGoods, not goodsList, so only goods kept by filterGoods are
        // shown, and each change to filteredGoods has to be followed by notifyDataSetChanged.
        goodsAdapter = new VipGoodsListAdapter(KfjsqVipActivity.this, filteredGoods);
        goodsListView.setAdapter(goodsAdapter);
        // Row positions index filteredGoods, the same list the adapter shows.
        goodsListView.setOnItemClickListener(new GoodsItemClickListener(this));

        progressHelper = new AppMessageKfjsq();

        // At startup googleMode is still false, so the tabs style the third-party tab as selected
        // if the module flag lets them be styled.
        refreshGoogleVisibility();

        mScrollView.setZoomView(titleLayout);
    }

    /**
     * Plays the bottom-out animation after finishing, the counterpart of the bottom-in transition
     * set in onCreate.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_aty_no, R.anim.anim_aty_bottom_out);//底部退出

    }

    /**
     * Only result code 1 for REQUEST_COUPON is taken. The coupon arrives as JSON in the "RESULT"
     * extra, replaces selectedCoupon, is shown in the coupon dialog that opened the picker, and
     * sets couponDiscount to its fee. Every result is still passed to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "requestCode:" + requestCode + ",resultCode:" + resultCode + ",data:" + data);
        if (requestCode == REQUEST_COUPON && resultCode == 1) {
            // 选择了优惠券，更新优惠券到UI
            String selectedCouponStr = data.getStringExtra("RESULT");
            selectedCoupon = JsonUtil.fromJson(selectedCouponStr, Coupon.class);
            couponDialog.updateCouponInfo(selectedCoupon);
            if (selectedCoupon != null && selectedCoupon.getProps() != null) {
                couponDiscount = selectedCoupon.getProps().getFee();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles the back button, the coupon button, a tap on the title (which opens topAd's link
     * only when that link is non-empty) and the subscription-manager text.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_btn:
                finish();
                break;
            case R.id.id_btn_use_coupon:
                //未登录状态立即登录
                if (UserSession.getInstance().getUserId(getApplicationContext()) > 0) {
                    Intent intent = new Intent(KfjsqVipActivity.this,
                            KfjsqTicketsActivity.class);
                    intent.putExtra("from", "vip");
                    startActivity(intent);
                } else {
                    startActivity(new Intent(KfjsqVipActivity.this, LoginKfjsqActivity.class));
                }
                break;
            case R.id.id_layout_my_vip_title:
                if (topAd != null && topAd.getUrl() != null && topAd.getUrl().length() > 0) {
                    SpeedinRouter.openLink(getApplicationContext(), topAd.getUrl(), topAd.getId(), topAd.getName());
                }
                break;
            case R.id.id_tv_manager_sub:
                showSubDialog();
                break;
            default:
                break;
        }
    }

    /**
     * The framework calls this after setContentView, so the status bar padding is applied as soon
     * as the layout exists, before initView runs.
     */
    @Override
    public void onContentChanged() {
        setStatusBarPadding();
    }

    /**
     * The transition is set before super.onCreate. A logged-in user whose stored VIP end time is
     * less than 1 s ahead gets a user-info refresh, whose answer reaches mHandler and redraws the
     * header. For example, an end time never stored reads as 0, which gives a large negative
     * value, so the refresh is requested. The order initView, adjustWidths, initData,
     * bindClickListeners follows the dependencies between them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 设置转场动画
        overridePendingTransition(R.anim.anim_aty_bottom_in, R.anim.anim_aty_no);//底部进入
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_myvip_new);

        // 区分登录身份
        if (UserSession.getInstance().isLoggedIn(getApplicationContext())) {
            long retainMs = PrefsUtil.getLong(getApplicationContext(),
                    "user_vip_end_time", 0L)
                    - System.currentTimeMillis();
            if (retainMs < 1000L) {
                // 拉取一次用户信息
                new ServerApi().refreshUserIdentity(14, this, mHandler);
            }
        }
        initView();
        adjustWidths();
        initData();
        bindClickListeners();
    }

    /**
     * userReceiver is null if initData never ran, and unregistering a receiver that was never
     * registered would throw.
     */
    @Override
    protected void onDestroy() {
        // 注销广播监听
        if (userReceiver != null) {
            unregisterReceiver(userReceiver);
        }
        super.onDestroy();
    }

    /**
     * The header is rebuilt on every resume, so returning from the login screen shows the new VIP
     * state.
     */
    @Override
    protected void onResume() {
        refreshVipStatus();
        super.onResume();
    }

    /**
     * Closing the coupon dialog without confirming places no order.
     */
    @Override
    public void onCancel() {

    }

    /**
     * type is the discount chosen in the coupon dialog: 0 for the promotion, 1 for the coupon, or
     * -1 from PromotionHandlerCallback when neither exists. placeOrder runs on a background thread
     * through PayRunnable and reads discountType and selectedGoods from here.
     */
    @Override
    public void onSure(int type) {
        discountType = type;
        if (selectedGoods != null) {
            progressHelper.showProgressText(this, getString(R.string.common_loading));
            // 下单
            BackgroundExecutor.execute(new PayRunnable(this));
        }
    }

    /**
     * Opens the coupon picker only when loadPromotions found coupons. It passes the current
     * coupon's id so the picker can mark it, and the whole list as JSON.
     */
    @Override
    public void selectCoupon() {
        if (this.coupons != null && coupons.size() > 0) {
            Intent intent = new Intent();
            intent.setClass(this, KfjsqSelectCouponActivity.class);
            if (selectedCoupon != null) {
                intent.putExtra("selectCoupon", selectedCoupon.getId());
            }
            intent.putExtra("couponListJson", JsonUtil.toJson(this.coupons));
            startActivityForResult(intent, REQUEST_COUPON);
        }
    }

    /**
     * Strips GOOGLE, APP_STORE_IAP and the "|" separators and reports whether anything is left.
     * For example "GOOGLE|APP_STORE_IAP" leaves "" and gives false, while "GOOGLE|CARD" leaves
     * "CARD" and gives true; null or empty input gives false.
     */
    private boolean isPlatformAvailable(String payPlatform) {
        if (TextUtils.isEmpty(payPlatform)) {
            return false;
        } else {
            // 去掉IOS和谷歌支付，判断是否还有其他支付方式
            payPlatform = payPlatform.replaceAll("APP_STORE_IAP", "");
            payPlatform = payPlatform.replaceAll("GOOGLE", "");
            payPlatform = payPlatform.replaceAll("\\|", "");
            Logger.d(TAG, "剩余plat:" + payPlatform);
            return payPlatform.length() > 0;
        }
    }

    /**
     * Because the try also wraps trackEvent, a sale price or discount price that is not a number
     * drops the whole event. eventParams is a field, so its keys carry over from one order to the
     * next.
     */
    private void trackEnterPayment(String salePrice) {
        try {
            if (selectedGoods != null) {
                eventParams.put("pay_price", Double.valueOf(salePrice));
                eventParams.put("unit_price", Double.valueOf(selectedGoods.getDiscountPrice()));
                eventParams.put("category_id", selectedGoods.getCategoryId());
                eventParams.put("goods_id", selectedGoods.getGoodsId());
                eventParams.put("goods_name", selectedGoods.getName());
                eventParams.put("goods_price", Double.valueOf(selectedGoods.getDiscountPrice()));
                eventParams.put("pay_platform", payPlatform != null ? payPlatform : "");
            }
            trackEvent("EnterPaymentPage", eventParams);
        } catch (Exception e) {
        }
    }

    /**
     * Runs last in onCreate, after initView has found these views.
     */
    private void bindClickListeners() {
        googlePaymentLayout.setOnClickListener(this);
        thirdPartyPaymentLayout.setOnClickListener(this);
        subManagerText.setOnClickListener(this);
    }

    /**
     * A screen width of 0 or less from DeviceInfo leaves both layout widths as the layout set
     * them.
     */
    private void adjustWidths() {
        screenWidth = DeviceInfo.getScreenWidth(this);
        if (screenWidth > 0) {
            validLayout.getLayoutParams().width = screenWidth;
            titleView.getLayoutParams().width = screenWidth;
        }
    }

    /**
     * The cache stays valid for 86400000 ms (24 hours) after the time fetchGoodsPage stored with
     * it. For example, a list stored 25 hours ago is fetched again. An expired, empty or
     * unparsable cache falls back to loadGoods(1).
     */
    private void loadLocalGoods() {
        if (System.currentTimeMillis() > PrefsUtil.getLong(this, "last_time_local_vip_goods",
                0L) + 86400000L) {
            // 本地商品已过期，重新获取
            loadGoods(1);
        } else {
            // 读取本地商品
            String vipGoodsJson = PrefsUtil.getString(this, "local_vip_goods", "");
            if (TextUtils.isEmpty(vipGoodsJson)) {
                // 没有商品需要加载
                loadGoods(1);
            } else {
                List<Goods> goods = JsonUtil.fromJsonArray(vipGoodsJson, Goods[].class);
                if (goods != null && goods.size() > 0) {
                    // 从本地缓存加载商品，接口回包后更新商品
                    goodsList.clear();
                    goodsList.addAll(goods);
                    filterGoods(goodsList);
                    goodsAdapter.notifyDataSetChanged();
                    try {
                        Glide.with(this).load(goodsList.get(0).getBigImageUrl())
                                .into(privilegeImage);
                    } catch (Exception e) {
                    }
                    // No request was started on this path, so the progress shown by initData ends
                    // here.
                    progressHelper.cancelProgress();
                } else {
                    loadGoods(1);
                }
            }
        }
    }

    /**
     * The listener gets the dialog so it can dismiss it. The dialog is shown only while the
     * activity is not finishing.
     */
    private void showSubDialog() {
        KfjsqVipSubDialog alertDialog = new KfjsqVipSubDialog(this);
        alertDialog.setDialogModel(KfjsqVipSubDialog.DialogType.SubManager);
        alertDialog.setNewVersionClickListener(
                new SubDialogListener(this, alertDialog));
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * 根据"谷歌支付"模块配置刷新支付通道
     */
    private void refreshGoogleVisibility() {
        // The module flag is read on every call, so a module_control broadcast takes effect at
        // once; with the flag on, the tab styles are also matched to googleMode.
        boolean google = PrefsUtil.getBoolean(this, "module_app_vip_goods_google", false);
        Logger.d(TAG, "vip google:" + google);
        if (!google) {
            // 后台config设置为不可用
            paymentSelectView.setVisibility(View.GONE);
        } else {
            paymentSelectView.setVisibility(View.GONE);
            updatePaymentTabs();
        }
    }

    /**
     * On KITKAT and later the status bar becomes translucent, a spacer takes its height, and the
     * title grows by that height. For example, a 24 px bar and a 200 px my_vip_top_height give a
     * 224 px title; on older versions only the dimension is used. titleLayout is looked up here
     * because this runs from onContentChanged, before initView.
     */
    private void setStatusBarPadding() {
        int statusBarHeight = 0;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarUtilKfjsq.setTranslucentForImageView(KfjsqVipActivity.this, 0, null);
            findViewById(R.id.my_vip_status_bar).setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, DeviceInfo
                    .getStatusBarHeight(KfjsqVipActivity.this)));
            statusBarHeight = DeviceInfo.getStatusBarHeight(KfjsqVipActivity.this);
        }
        titleLayout = findViewById(R.id.id_layout_my_vip_title);
        LinearLayout.LayoutParams vpLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight + (int) getResources()
                .getDimension(R.dimen.my_vip_top_height));
        titleLayout.setLayoutParams(vpLp);
    }


    /**
     * Registered without a handler, so onReceive runs on the main thread and may touch views
     * directly.
     */
    private class UserInfoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("cc.oasis.minor1.receiver_refresh_user_info")) {
                // 用户登录、注销隐藏、展示套餐
                refreshVipStatus();
            } else if (action.equals("cc.oasis.minor1.module_control")) {
                // 控制谷歌支付是否显示
                refreshGoogleVisibility();
            }
        }

    }

    /**
     * 根据会员状态刷新顶部栏
     */
    final void refreshVipStatus() {
        // Guests and users with 1 s or less of VIP left get a clickable title with the downloaded
        // top image and no validity row. A VIP with more time left gets a non-clickable title on
        // the open background, plus the remaining duration and the end time to the minute.
        if (!UserSession.getInstance().isLoggedIn(getApplicationContext())) {// 区分登录身份，游客不显示VIP过期
            titleLayout.setOnClickListener(this);
            loadTopImage();
            validLayout.setVisibility(View.GONE);
        } else {
            long endTime = PrefsUtil.getLong(getApplicationContext(),
                    "user_vip_end_time", 0L);
            long retainMs = endTime - System.currentTimeMillis();
            if (retainMs > 1000L) {
                titleLayout.setOnClickListener(null);
                titleLayout.setBackgroundResource(R.drawable.pic_vip_open_bg);
                validLayout.setVisibility(View.VISIBLE);
                // 显示有效期
                timeText.setText(DateUtil.formatDuration(Long.valueOf(retainMs)));
                endTimeText.setText(DateUtil.formatDateMinute(endTime));
            } else {
                loadTopImage();
                titleLayout.setOnClickListener(this);
                validLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The selected tab gets a white background, the darker text and hidden shadows; the other tab
     * gets the light background, the lighter text and visible shadows.
     */
    private void updatePaymentTabs() {
        if (googleMode) {
            // 更新Tabs=====================款式开始==================================================
            google.setTextColor(ContextCompat.getColor(this, R.color.cl666666));
            googlePaymentLayout
                    .setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            googleLeftShadow.setVisibility(View.GONE);
            googleTopShadow.setVisibility(View.GONE);

            thirdPart.setTextColor(ContextCompat.getColor(this, R.color.cl999999));
            thirdPartyPaymentLayout
                    .setBackgroundColor(ContextCompat.getColor(this, R.color.clFCFCFC));
            thirdRightShadow.setVisibility(View.VISIBLE);
            thirdTopShadow.setVisibility(View.VISIBLE);
            // 更新Tabs=====================款式结束==================================================
        } else {
            // 更新Tabs=====================款式开始==================================================
            thirdPart.setTextColor(ContextCompat.getColor(this, R.color.cl666666));
            thirdPartyPaymentLayout
                    .setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            thirdRightShadow.setVisibility(View.GONE);
            thirdTopShadow.setVisibility(View.GONE);

            google.setTextColor(ContextCompat.getColor(this, R.color.cl999999));
            googlePaymentLayout
                    .setBackgroundColor(ContextCompat.getColor(this, R.color.clFCFCFC));
            googleLeftShadow.setVisibility(View.VISIBLE);
            googleTopShadow.setVisibility(View.VISIBLE);
            // 更新Tabs=====================款式结束==================================================
        }
    }

    /**
     * The disk cache is disabled, so the image is downloaded again on each call. ImageLoadListener
     * sets it as the title background, and any failure to start the load is swallowed.
     */
    public void loadTopImage() {
        try {
            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
            Glide.with(this)
                    .asBitmap()
                    .load("https://www.vipapp.example/client/myvip.png")
                    .apply(options)
                    .into(new ImageLoadListener(this));
        } catch (Exception e) {
        }
    }


    /**
     * 计算商品的促销活动和可用优惠券
     *
     * @param goods 当前商品
     */
    private int loadPromotions(Goods goods) {
        // Runs on a background thread from BuyRunnable and blocks on both requests. The same goods
        // are described once as a ParamGoods for the coupon query and once as a CartGoodsClient
        // for the promotion query, and the first SKU, if any, supplies the sku and prop ids.
        List<ParamGoods> paramGoods = new ArrayList<>();
        ParamGoods pg = new ParamGoods();
        pg.setCount(goods.getCount());
        pg.setGoodsId(goods.getGoodsId());
        pg.setGoodsPropIds(new ArrayList<Long>());
        pg.setSelected(true);
        pg.setPrice(goods.getDiscountPrice());
        if (goods.getSkues() != null && goods.getSkues().size() > 0) {
            pg.setSkuId(goods.getSkues().get(0).getId());
            pg.setPropIds(goods.getSkues().get(0).getPropIds());
        }
        paramGoods.add(pg);
        // 计算优惠 (the user's id and token go with every request)
        CartGoodsClient cartGoods = new CartGoodsClient();
        cartGoods.setGoodsId(pg.getGoodsId());
        cartGoods.setSkuId(pg.getSkuId());
        cartGoods.setCount(pg.getCount());
        cartGoods.setSelected(true);
        cartGoods.setPropIds(pg.getPropIds());
        List<CartGoodsClient> cartGoodsList = new ArrayList<>();
        cartGoodsList.add(cartGoods);
        ServerData<CartFields> data = new ServerApi().selectSalesPromotion(
                getApplicationContext(), cartGoodsList);
        ServerData<CouponList> couponData = new ServerApi().selectCoupons(
                getApplicationContext(), paramGoods);
        // Returns 1 only when both the promotion and the coupon requests answer, and 0 otherwise.
        // The earlier salesPromotions and promotionDiscount are cleared first.
        if (data != null && couponData != null) {
            salesPromotions.clear();
            promotionDiscount = 0;
            // Any promotion status other than 1 leaves salesPromotions empty and promotionDiscount
            // at 0.
            if (data.getStatus() == 1) {
                if (data.getFields() != null && data.getFields().getSalesPromotions() != null
                        && data.getFields().getSalesPromotions().size() > 0) {
                    List<SalesPromotion> sps = data.getFields().getSalesPromotions();
                    // 清除之前计算的促销活动
                    salesPromotions.clear();
                    promotionDiscount = 0;
                    // 当前有优惠活动可用
                    for (SalesPromotion p : sps) {
                        if (p.isTriggered()) {
                            // 当前已触发的促销活动
                            salesPromotions.add(p);
                            // Only modes 1 and 2 with a discount price add to promotionDiscount,
                            // and an unparsable price adds 0. For example, triggered promotions of
                            // "5" and "3.5" give 8.5. Mode 3 promotions are kept in the list so
                            // that placeOrder can add their gift goods.
                            if ((p.getMode() == 1 || p.getMode() == 2)
                                    && p.getPromotion() != null
                                    && !TextUtils.isEmpty(p.getPromotion().getDiscountPrice())) {
                                double price = 0;
                                try {
                                    price = Double.valueOf(p.getPromotion().getDiscountPrice());
                                } catch (Exception e) {
                                }
                                promotionDiscount += price;
                            }
                        }
                    }
                }
            }
            //加载优惠券
            if (couponData.getStatus() == 1 && couponData.getFields() != null
                    && couponData.getFields().getCoupons() != null
                    && couponData.getFields().getCoupons().size() > 0) {
                // The latest list replaces coupons, and selectedCoupon is overwritten by the best
                // coupon, so a coupon picked during an earlier purchase does not carry over.
                coupons = couponData.getFields().getCoupons();
                // 默认选择最优优惠券
                selectedCoupon = pickBestCoupon(coupons);
            } else {
                coupons = null;
                selectedCoupon = null;
            }
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * 根据谷歌开关进行商品本地过滤
     *
     * @param goods 拉下来的商品列表
     */
    private void filterGoods(List<Goods> goods) {
        // A null or empty input leaves filteredGoods as it was, so the list keeps showing its
        // previous goods.
        if (goods != null && goods.size() > 0) {
            filteredGoods.clear();
            // 商品过滤
            for (Goods g : goods) {
                // Google mode keeps goods whose payPlatform contains "GOOGLE"; the other mode
                // keeps goods that allow at least one way besides GOOGLE and APP_STORE_IAP.
                if (googleMode) {
                    // 只显示支持谷歌支付的商品
                    if (g.getPayPlatform().contains("GOOGLE")) {
                        filteredGoods.add(g);
                    }
                } else {
                    if (isPlatformAvailable(g.getPayPlatform())) {
                        // 支持谷歌以外支付方式的商品
                        filteredGoods.add(g);
                    }
                }
            }
        }
    }

    /**
     * The progress shown here is cancelled by GoodsHandlerCallback, which receives both success
     * and failure.
     */
    private void loadGoods(int page) {
        progressHelper.showProgressText(KfjsqVipActivity.this, getString(R.string.common_loading));
        BackgroundExecutor.execute(new GoodsPageRunnable2(
                KfjsqVipActivity.this, page));
    }

    /**
     * Runs on a background thread through PayRunnable, and every path posts one message to
     * orderHandler. what is 1 with OrderFields, 258 when the fields are missing, the server status
     * with its message, 4097 when there is no response, or the category state with its body.
     * lastOrderCode is cleared first, so a failed attempt leaves no previous code in it.
     */
    private void placeOrder(Goods goods) {
        lastOrderCode = "";
        // 下订单
        Message msg = orderHandler.obtainMessage();
        // 获取会员服务对应商品分类
        RepMsg m = CategoryUtil.initVipCategories(getApplicationContext());
        Logger.d(TAG, "rootCategory:" + m);
        if (m.getState() == 1) {
            long rootCategoryId = m.getDefaultCategoryId();
            //获得当前商品
            GoodsForReq req = new GoodsForReq();
            req.setGoodsId(goods.getGoodsId());
            req.setCount(1);
            req.setCategoryId(goods.getCategoryId());
            // The property ids are sent both as a list and joined into one value by
            // HtmlUtil.joinIds.
            if (goods.getProperties() != null && goods.getProperties().size() > 0) {
                List<Long> propertyIds = new ArrayList<>();
                for (Property p : goods.getProperties()) {
                    propertyIds.add(p.getId());
                }
                req.setPropertyIds(propertyIds);
                req.setPropIds(HtmlUtil.joinIds(propertyIds));
            }
            List<GoodsForReq> goodsForReqs = new ArrayList<>();
            goodsForReqs.add(req);
            // 参数map
            Map<String, Object> orderMap = new HashMap<>();
            orderMap.put("userId", UserSession.getInstance().getUserId(getApplicationContext()));
            orderMap.put("token", UserSession.getInstance().getToken(getApplicationContext()));
            orderMap.put("avaiablePoint", 0);
            orderMap.put("rootCategoryId", rootCategoryId);
            // 订单基础数据设置完毕，添加具体的订单优惠逻辑
            if (discountType == 0) {
                // 优惠活动
                if (googleMode) {
                    // GOOGLE模式新增
                    boolean salesPromotion = false;
                    if (salesPromotions != null && salesPromotions.size() > 0) {
                        for (SalesPromotion sp : salesPromotions) {
                            if (sp.getMode() == 3) {
                                // 免费送
                                salesPromotion = true;
                            }
                        }
                    }
                    orderMap.put("salesPromotion", salesPromotion);
                } else {
                    orderMap.put("salesPromotion", true);
                }

                // 免费送的商品加入
                if (salesPromotions != null && salesPromotions.size() > 0) {
                    for (SalesPromotion sp : salesPromotions) {
                        if (sp.getMode() == 3) {
                            // 当前有促销
                            List<PromotionGoods> promotionGoodses = sp.getPromotion()
                                    .getGoodsList();
                            if (promotionGoodses != null && promotionGoodses.size() > 0) {
                                for (PromotionGoods pg : promotionGoodses) {
                                    if (pg.isSelected()) {
                                        GoodsForReq gfr = new GoodsForReq();
                                        gfr.setCategoryId(pg.getCategoryId());
                                        gfr.setGoodsId(pg.getGoodsId());
                                        gfr.setCount(pg.getCount());
                                        List<Property> props = pg.getProps();
                                        if (props != null && props.size() > 0) {
                                            List<Long> ids = new ArrayList<>();
                                            for (Property p : props) {
                                                ids.add(p.getId());
                                            }
                                            gfr.setPropertyIds(ids);
                                        }
                                        Logger.d(TAG, "购买" + goods.getName() + "赠送 " + pg.getName());
                                        goodsForReqs.add(gfr);
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (discountType == 1) {
                // 优惠券
                orderMap.put("couponId", selectedCoupon.getId());
            }
            // 基础字段
            orderMap.put("remark", "");
            // With discountType -1 neither salesPromotion nor couponId is put, so the order
            // carries no discount.
            orderMap.put("goods", goodsForReqs);
            orderMap.put("currency", "CNY");
            ServerData<OrderFields> dataRep = new ServerApi().placeOrder(
                    getApplicationContext(), orderMap);
            // Status 1 with fields becomes what 1; status 1 without fields becomes 258; any other
            // status is passed on with the server's message.
            if (dataRep != null) {
                if (dataRep.getStatus() == 1) {
                    if (dataRep.getFields() != null) {
                        msg.obj = dataRep.getFields();
                        msg.what = 1;
                    } else {
                        msg.what = 258;
                    }
                } else {
                    msg.what = dataRep.getStatus();
                    msg.obj = dataRep.getMsg();
                }
            } else {
                msg.what = 4097;
            }
        } else {
            msg.what = m.getState();
            msg.obj = m.getBody();
        }
        orderHandler.sendMessage(msg);
    }

    /**
     * Runs on the main thread; BuyRunnable does the network work and PromotionHandlerCallback
     * cancels this progress.
     */
    public void startBuy(Goods goods) {
        progressHelper.showProgressText(this, "正在加载..");
        // 获取优惠券等
        BackgroundExecutor.execute(new BuyRunnable(
                KfjsqVipActivity.this, goods));
    }

    /**
     * 最优优惠券策略：优惠最大、快过期，没有优惠券则返回null
     */
    public Coupon pickBestCoupon(List<Coupon> coupons) {
        // Two passes find the highest fee and then, among the coupons with that fee, the earliest
        // expiry. For example, fees 5, 10 expiring at t3 and 10 expiring at t1 give t1's coupon. A
        // tie on expiry keeps the first in list order, and a coupon whose expiry is not below
        // 9999999999999 is never picked.
        if (coupons != null && coupons.size() > 0) {
            List<Coupon> best = new ArrayList<>();
            Coupon couponPicked = null;
            // 优惠最大
            double fee = 0;
            for (Coupon c : coupons) {
                if (c.getProps().getFee() > fee) {
                    fee = c.getProps().getFee();
                }
            }
            // 即将过期
            long expireTime = 9999999999999l;
            for (Coupon c : coupons) {
                if (c.getProps().getFee() >= fee) {
                    best.add(c);
                }
            }
            if (best.size() > 0) {
                for (Coupon c : best) {
                    if (c.getExpireTime() < expireTime) {
                        expireTime = c.getExpireTime();
                        couponPicked = c;
                    }
                }
            }
            return couponPicked;
        } else {
            return null;
        }
    }

    /**
     * Keeps a copy of the order's id, code and sale price. The goods name falls back to "Vip" when
     * no name is set, and PaymentHelper.pay reports its outcome to payHandler.
     */
    private void startPayment(String platform, OrderFields fields) {
        try {
            // 如果之前有打开未关闭的
            progressHelper.showProgressText(KfjsqVipActivity.this,
                    getString(R.string.common_loading));
        } catch (Exception e) {
            Logger.d(TAG, "showProgress err");
        }
        orderFields = new OrderFields();
        orderFields.setOrderId(fields.getOrderId());
        orderFields.setOrderCode(fields.getOrderCode());
        orderFields.setSalePrice(fields.getSalePrice());
        String goodsName = "Vip";
        if (selectedGoods != null && !TextUtils.isEmpty(selectedGoods.getName())) {
            goodsName = selectedGoods.getName();
        }
        PaymentHelper.pay(getApplicationContext(), platform, goodsName,
                fields.getOrderCode(), fields.getOrderId(), payHandler);
    }

    /**
     * Tracks entering payment, then stores the order's currency name and sale price; a price that
     * is not a number becomes 0.
     */
    private void handleOrderFields(OrderFields fields) {
        if (fields != null) {
            // 跳转支付界面
            trackEnterPayment(fields.getSalePrice());
            currencyName = fields.getCurrencyName();
            salePrice = 0;
            try {
                salePrice = Double.valueOf(fields.getSalePrice());
            } catch (Exception e) {
                salePrice = 0;
            }
        }
        "GOOGLE".equalsIgnoreCase(payPlatform);
    }

    /**
     * msg.obj from a paid order is JSON whose "orderId" becomes tradeId; a parse failure leaves
     * tradeId at its previous value.
     */
    private void parseOrderId(String mid) {
        try {
            JSONObject json = new JSONObject(mid);
            tradeId = json.optString("orderId");
        } catch (Exception e) {
            Logger.d(TAG, "parse err");
        }
    }

    /**
     * The discount follows discountType: promotionDiscount for 0, couponDiscount for 1, otherwise
     * 0. pay_price is the first SKU price minus that discount; for example, 30 with a promotion of
     * 8.5 gives 21.5. The later put of pay_platform replaces "GOOGLE" with the order's platforms.
     */
    private void trackConfirmPayment(HashMap<String, Object> map) {
        try {
            if (selectedGoods != null) {
                if (!TextUtils.isEmpty(tradeId)) {
                    map.put("trade_id", tradeId);
                }
                if (!TextUtils.isEmpty(lastOrderCode)) {
                    map.put("order_code", lastOrderCode);
                }
                map.put("pay_platform", "GOOGLE");
                map.put("unit_price", Double.valueOf(selectedGoods.getDiscountPrice()));
                map.put("category_id", selectedGoods.getCategoryId());
                map.put("goods_id", selectedGoods.getGoodsId());
                map.put("goods_name", selectedGoods.getName());
                map.put("goods_quantity", 1);
                double discount = 0;
                if (discountType == 0) {
                    discount = promotionDiscount;
                } else if (discountType == 1) {
                    discount = couponDiscount;
                }
                map.put("discount_price", discount);
                if (selectedGoods.getSkues() != null) {
                    if (selectedGoods.getSkues() != null && selectedGoods.getSkues().size() > 0
                            && selectedGoods.getSkues().get(0) != null) {
                        // 使用商品单价
                        double unitPrice = Double.valueOf(
                                selectedGoods.getSkues().get(0).getDiscountPrice());
                        map.put("goods_price", unitPrice);
                        map.put("pay_price", unitPrice - discount);
                    }
                }
                map.put("pay_platform", payPlatform != null ? payPlatform : "");
                map.put("discount_way", DiscountWayUtil.getDiscountWay(discountType));
            }
            trackEvent("ConfirmPayment", map);
        } catch (Exception e) {
        }
    }

    /**
     * Unlike loadGoods, this shows no progress, and GoodsPageRunnable refreshes the pay resources
     * before it loads the page.
     */
    private void refreshGoods(int page) {
        BackgroundExecutor.execute(new GoodsPageRunnable(
                KfjsqVipActivity.this, page));
    }


    /**
     * Runs on a background thread and asks for 30 goods per page. Only a non-empty answer is
     * cached, together with its time, for loadLocalGoods. An empty answer sends 12289, which
     * GoodsHandlerCallback ignores, and arg1 tells it whether to replace or append.
     */
    private void fetchGoodsPage(long rootCategoryId, int page) {
        ServerData<GoodsFields> dataRep = new ServerApi().getGoodsPage(getApplicationContext(),
                rootCategoryId, page, 30);
        Message mess = goodsListHandler.obtainMessage();
        if (dataRep != null) {
            if (dataRep.getStatus() == 1) {
                GoodsFields fields = dataRep.getFields();
                if (fields != null && fields.getGoods() != null) {
                    List<Goods> goods = fields.getGoods();
                    Logger.d(TAG, "goods:" + goods);
                    if (goods != null && goods.size() > 0) {
                        Logger.d(TAG, "-1---> goods:" + goods);
                        Logger.d(TAG, "-2---> goods:" + goods);
                        // 未进行商品过滤的商品列表
                        PrefsUtil.putString(this, "local_vip_goods",
                                JsonUtil.toJson(goods));
                        PrefsUtil.putLong(this, "last_time_local_vip_goods",
                                System.currentTimeMillis());
                        mess.obj = goods;
                        mess.arg1 = page;
                        mess.what = 1;
                    } else {
                        mess.what = 12289;
                    }
                } else {
                    mess.what = 12289;
                }
            } else {
                mess.what = dataRep.getStatus();
                mess.obj = dataRep.getMsg();
            }
        } else {
            mess.what = 4097;
        }
        goodsListHandler.sendMessage(mess);
    }

    /**
     * Called with status 1 and the order code when an order is placed, and with the failure's what
     * and text when it is not.
     */
    private void trackGenerateOrder(int status, String msg, String orderCode) {
        if (selectedGoods != null) {
            Map<String, Object> map = new HashMap<>(6);
            map.put("status", status);
            map.put("msg", msg);
            map.put("order_code", orderCode);
            // 埋点数据
            map.put("category_id", selectedGoods.getCategoryId());
            map.put("goods_id", selectedGoods.getGoodsId());
            map.put("goods_name", selectedGoods.getName());
            map.put("goods_quantity", 1);
            if (selectedGoods.getSkues() != null) {
                if (selectedGoods.getSkues() != null && selectedGoods.getSkues().size() > 0
                        && selectedGoods.getSkues().get(0) != null) {
                    BigDecimal unit = null;
                    try {
                        unit = new BigDecimal(selectedGoods.getSkues().get(0).getDiscountPrice());
                    } catch (Exception e) {
                        unit = new BigDecimal(0);
                    }
                    map.put("unit_price", unit);
                    map.put("goods_price", unit);
                }
            }
            trackEvent("GenerateOrderDetail", map);
        }
    }

    Handler goodsHandler = new Handler(new OrderHandlerCallback(this));
    /**
     * Receives the messages from fetchGoodsPage and GoodsPageRunnable2. Field initializers run at
     * construction, so it exists before any runnable uses it.
     */
    Handler goodsListHandler = new Handler(new GoodsHandlerCallback(this));

    /** Shows a failed request's outcome: the token dialog, the server's text or the network text. */
    final void showRequestError(int status, Object msg) {
        // -5 and -12 go to showServerStatusError, and 4097 shows the bad-network text. Any other
        // status shows the server's text when there is one, for example a status 3 with "sold out"
        // shows "sold out", and the generic server text otherwise.
        if (status == -5 || status == -12) {
            showServerStatusError(status);
        } else if (status == 4097) {
            ToastUtil.showBriefToastText(this, getString(R.string.common_bad_net));
        } else if (msg instanceof String && !TextUtils.isEmpty((String) msg)) {
            ToastUtil.showBriefToastText(this, (String) msg);
        } else {
            ToastUtil.showBriefToastText(this, getString(R.string.common_bad_server));
        }
    }

    /** The user info fetched in onCreate: the VIP state shown follows it. */
    static final class MessageHandlerCallback implements Handler.Callback {
        private final KfjsqVipActivity activity;

        MessageHandlerCallback(KfjsqVipActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Messages can arrive after the user has left the screen; once finishing, they are
            // dropped without touching views.
            if (activity.isFinishing()) {
                return true;
            }
            // what 1 is a successful refresh and redraws the header from the stored end time; any
            // other status goes to showServerStatusError.
            if (msg.what == 1) {
                activity.refreshVipStatus();
            } else {
                activity.showServerStatusError(msg.what);
            }
            return true;
        }
    }

    /** A page of goods has been read (what 1) or could not be (12289 none, 4097, server status). */
    static final class GoodsHandlerCallback implements Handler.Callback {
        private final KfjsqVipActivity activity;

        GoodsHandlerCallback(KfjsqVipActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean handleMessage(Message msg) {
            if (activity.isFinishing()) {
                return true;
            }
            // The progress is cancelled before the outcome is handled, so it also ends on a failed
            // fetch.
            activity.progressHelper.cancelProgress();
            if (msg.what == 1) {
                @SuppressWarnings("unchecked")
                List<Goods> goods = (List<Goods>) msg.obj;
                // Page 1 replaces the list and later pages append. The whole list is then sorted,
                // which relies on Goods being Comparable, before it is filtered into the adapter.
                if (msg.arg1 == 1) {
                    activity.goodsList.clear();
                    activity.goodsList.addAll(goods);
                } else {
                    activity.goodsList.addAll(goods);
                }
                Collections.sort(activity.goodsList);
                activity.filterGoods(activity.goodsList);
                activity.goodsAdapter.notifyDataSetChanged();
                if (activity.goodsList.size() > 0) {
                    try {
                        Glide.with(activity).load(activity.goodsList.get(0).getBigImageUrl())
                                .into(activity.privilegeImage);
                    } catch (Exception e) {
                    }
                }
            } else if (msg.what != 12289) {
                activity.showRequestError(msg.what, msg.obj);
            }
            return true;
        }
    }

    /** goodsHandler: the list is shown anew on 1, any other outcome is shown as an error. */
    static final class OrderHandlerCallback implements Handler.Callback {
        private final KfjsqVipActivity activity;

        OrderHandlerCallback(KfjsqVipActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean handleMessage(Message msg) {
            if (activity.isFinishing()) {
                return true;
            }
            activity.progressHelper.cancelProgress();
            if (msg.what == 1) {
                // what 1 only redraws the adapter; any other outcome goes to showRequestError.
                activity.goodsAdapter.notifyDataSetChanged();
            } else {
                activity.showRequestError(msg.what, msg.obj);
            }
            return true;
        }
    }

    /** Loads a page of the VIP goods in the background and reports to goodsListHandler. */
    static class GoodsPageRunnable2 implements Runnable {
        final KfjsqVipActivity activity;
        final int page;

        GoodsPageRunnable2(KfjsqVipActivity activity, int page) {
            this.activity = activity;
            this.page = page;
        }

        @Override
        public void run() {
            // The goods are listed under the VIP category of SpeedinVIP.
            RepMsg m = CategoryUtil.initVipCategories(activity.getApplicationContext());
            // A failed category lookup is still reported through goodsListHandler, so the progress
            // ends and the state and body are shown.
            if (m.getState() == 1) {
                activity.fetchGoodsPage(m.getDefaultCategoryId(), page);
            } else {
                Message mess = activity.goodsListHandler.obtainMessage();
                mess.what = m.getState();
                mess.obj = m.getBody();
                activity.goodsListHandler.sendMessage(mess);
            }
        }
    }

    /** Updates the pay resources, then loads the page of goods as GoodsPageRunnable2 does. */
    static final class GoodsPageRunnable extends GoodsPageRunnable2 {

        GoodsPageRunnable(KfjsqVipActivity activity, int page) {
            super(activity, page);
        }

        @Override
        public void run() {
            // A failed pay-resource request is ignored, and the goods page still loads.
            ServerData<PayResource> resource = new ServerApi().getPayResource(activity.getApplicationContext());
            if (resource != null && resource.getStatus() == 1) {
                AppDataHelper.savePayResource(activity.getApplicationContext(), resource.getFields());
            }
            super.run();
        }
    }

    /** A goods row was tapped: it becomes the selected goods and is bought (after login). */
    static final class GoodsItemClickListener implements AdapterView.OnItemClickListener {
        private final KfjsqVipActivity activity;

        GoodsItemClickListener(KfjsqVipActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Guards positions outside filteredGoods, the list the adapter shows.
            if (position < 0 || position >= activity.filteredGoods.size()) {
                return;
            }
            // The goods is selected and tracked before the login check. A guest goes to login and
            // has to tap again afterwards to buy.
            activity.selectedGoods = activity.filteredGoods.get(position);
            activity.trackBuyGoods();
            if (UserSession.getInstance().getUserId(activity.getApplicationContext()) > 0) {
                activity.startBuy(activity.selectedGoods);
            } else {
                activity.startActivity(new Intent(activity, LoginKfjsqActivity.class));
            }
        }
    }

    /** Reads the promotions and coupons of the goods in the background, for promotionHandler. */
    static final class BuyRunnable implements Runnable {
        private final KfjsqVipActivity activity;
        private final Goods goods;

        BuyRunnable(KfjsqVipActivity activity, Goods goods) {
            this.activity = activity;
            this.goods = goods;
        }

        @Override
        public void run() {
            // loadPromotions returns 1 or 0, which becomes the message's what for
            // PromotionHandlerCallback.
            int result = activity.loadPromotions(goods);
            activity.promotionHandler.sendEmptyMessage(result);
        }
    }

    /**
     * The promotions and coupons are known (1) or could not be read (0). With a promotion or a
     * coupon the user chooses in the coupon dialog; without either the order goes ahead as it is.
     */
    static final class PromotionHandlerCallback implements Handler.Callback {
        private final KfjsqVipActivity activity;

        PromotionHandlerCallback(KfjsqVipActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean handleMessage(Message msg) {
            if (activity.isFinishing()) {
                return true;
            }
            activity.progressHelper.cancelProgress();
            // A 0 result means one of the two requests got no answer, and it is shown as a network
            // failure.
            if (msg.what != 1) {
                ToastUtil.showBriefToastText(activity, activity.getString(R.string.common_bad_net));
                return true;
            }
            // The dialog opens when there is a triggered promotion or a best coupon. For example,
            // no promotions and a coupon with fee 10 open it with couponDiscount 10; neither leads
            // to onSure(-1), which orders without a discount.
            if (activity.salesPromotions.size() > 0 || activity.selectedCoupon != null) {
                activity.couponDiscount = activity.selectedCoupon != null && activity.selectedCoupon.getProps() != null
                        ? activity.selectedCoupon.getProps().getFee() : 0;
                activity.couponDialog = new KfjsqSelectOrderCouponDialog(activity, activity.selectedCoupon,
                        activity.salesPromotions, -1, activity);
                activity.couponDialog.show();
            } else {
                activity.onSure(-1);
            }
            return true;
        }
    }

    /** Places the order of the selected goods in the background, for orderHandler. */
    static final class PayRunnable implements Runnable {
        private final KfjsqVipActivity activity;

        PayRunnable(KfjsqVipActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // selectedGoods is read when the runnable runs, not when it is queued.
            activity.placeOrder(activity.selectedGoods);
        }
    }

    /**
     * The order is placed (what 1, its OrderFields in obj): it is paid through Google in Google
     * mode, else through the first other way that the order allows.
     */
    static final class OrderRunnable implements Handler.Callback {
        private final KfjsqVipActivity activity;

        OrderRunnable(KfjsqVipActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean handleMessage(Message msg) {
            if (activity.isFinishing()) {
                return true;
            }
            activity.progressHelper.cancelProgress();
            // A successful order stores its code and allowed platforms before the payment way is
            // chosen, so the tracking calls below can read them.
            if (msg.what == 1 && msg.obj instanceof OrderFields) {
                OrderFields fields = (OrderFields) msg.obj;
                activity.lastOrderCode = fields.getOrderCode();
                activity.payPlatform = fields.getPayPlatform();
                activity.trackGenerateOrder(1, "", activity.lastOrderCode);
                activity.handleOrderFields(fields);
                // Google mode always pays through "GOOGLE"; otherwise the first allowed other way
                // is used. For example, "GOOGLE|APP_STORE_IAP|CARD" gives "CARD".
                String platform = activity.googleMode ? "GOOGLE" : otherWay(activity.payPlatform);
                // An order that allows no usable way shows the pay failure text and starts no
                // payment.
                if (TextUtils.isEmpty(platform)) {
                    ToastUtil.showBriefToastText(activity, activity.getString(R.string.pay_fail));
                } else {
                    activity.startPayment(platform, fields);
                }
            } else {
                String text = msg.obj instanceof String ? (String) msg.obj : "";
                activity.trackGenerateOrder(msg.what, text, "");
                activity.showRequestError(msg.what, msg.obj);
            }
            return true;
        }

        /** The first of the "|"-separated ways that is neither Google's nor Apple's, or "". */
        private static String otherWay(String platforms) {
            // Empty pieces, such as those from "a||b", are skipped; null or empty input gives "".
            if (!TextUtils.isEmpty(platforms)) {
                for (String way : platforms.split("\\|")) {
                    if (way.length() > 0 && !"GOOGLE".equals(way) && !"APP_STORE_IAP".equals(way)) {
                        return way;
                    }
                }
            }
            return "";
        }
    }

    /** The outcome of PaymentHelper.pay: paid (the purchase in obj) or not (the reason in obj). */
    static final class PayHandlerCallback implements Handler.Callback {
        private final KfjsqVipActivity activity;

        PayHandlerCallback(KfjsqVipActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean handleMessage(Message msg) {
            if (activity.isFinishing()) {
                return true;
            }
            activity.progressHelper.cancelProgress();
            // A paid result parses the trade id, tracks confirmation, refreshes the user (the
            // answer redraws the header through mHandler) and refilters the list; every other
            // result is shown through showRequestError.
            if (msg.what == PaymentHelper.PAID) {
                activity.parseOrderId((String) msg.obj);
                activity.trackConfirmPayment(new HashMap<String, Object>());
                new ServerApi().refreshUserIdentity(14, activity.getApplicationContext(), activity.mHandler);
                activity.onRenewSuccess();
            } else {
                activity.showRequestError(msg.what, msg.obj);
            }
            return true;
        }
    }

    /** The subscription dialog: cancelling shows how to end the subscription in the store. */
    static final class SubDialogListener implements KfjsqVipSubDialog.onNewVersionClickListener {
        private final KfjsqVipActivity activity;
        private final KfjsqVipSubDialog dialog;

        SubDialogListener(KfjsqVipActivity activity, KfjsqVipSubDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onSure() {
            // Continue: the subscription stays as it is; the dialog closes itself.
        }

        @Override
        public void onCancel() {
            // Cancelling opens a second dialog in SubCancel mode; this listener does not dismiss
            // the first one.
            if (activity.isFinishing()) {
                return;
            }
            KfjsqVipSubDialog steps = new KfjsqVipSubDialog(activity);
            steps.setDialogModel(KfjsqVipSubDialog.DialogType.SubCancel);
            steps.show();
        }

        @Override
        public void onLater() {
            // Later and ignore both close the subscription dialog and change nothing else.
            dialog.dismiss();
        }

        @Override
        public void onIgnore() {
            dialog.dismiss();
        }
    }

    /** The top image of a user without VIP, as the title's background. */
    static final class ImageLoadListener extends CustomTarget<Bitmap> {
        private final KfjsqVipActivity activity;

        ImageLoadListener(KfjsqVipActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            // The bitmap can arrive after the activity has finished, so it is applied only while
            // the activity is not finishing and titleLayout has been found.
            if (!activity.isFinishing() && activity.titleLayout != null) {
                activity.titleLayout.setBackground(new BitmapDrawable(activity.getResources(), resource));
            }
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {
        }
    }

}
