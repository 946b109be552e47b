/*
 * Shows one order's details and lets the user act on it: status text and icon, prices, discount,
 * service charge, payment method, the goods list, and buttons to pay, cancel, buy again, contact
 * support or copy the order code. The order comes from one of two places. If the "MessageInfo"
 * extra carries an orderId, it is fetched on a background executor and handed to orderHandler.
 * Otherwise the Order is read straight from the intent extras. bindOrder fills the views and,
 * through startPayCountdown, runs a one-hour payment countdown for status-1 orders. Cancelling
 * goes through a background call whose result reaches cancelHandler.
 */
package cc.oasis.minor1.KfjsqUI.shop;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.R;
import cc.oasis.minor1.KfjsqEntity.Goods;
import cc.oasis.minor1.KfjsqEntity.Order;
import cc.oasis.minor1.KfjsqEntity.OrderFields;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.KfjsqUI.PayKfjsqActivity;
import cc.oasis.minor1.KfjsqUI.main.MainActivity;
import cc.oasis.minor1.KfjsqUI.user.login.LoginActivityNew;
import cc.oasis.minor1.adapter.OrderDetailAdp;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.DateUtil;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.commonKfjsq.util.SpeedinRouter;
import cc.oasis.minor1.commonKfjsq.util.AppInfoUtils;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.commonKfjsq.util.MeiqiaHelper;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;
import cc.oasis.minor1.commonKfjsq.util.NumberUtil;
import cc.oasis.minor1.commonKfjsq.util.PaymentUtil;
import cc.oasis.minor1.commonKfjsq.util.HtmlUtil;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqCommonDlg;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderKfjsqDetailAty extends KfjsqBaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for a serialized Order; it is read only when no positive orderId can be
     * parsed from the "MessageInfo" extra.
     */
    public static final String ORDER_DATA_KEY = "order_data";

    /**
     * Tap target for the note row; its click listener is attached only when a note is shown
     * (status 10 or the confirming state), and orderNoteMode picks which dialog the tap opens.
     */
    private View orderNoteLayout;

    private ImageView orderStateImg;

    private TextView orderStateText;

    private TextView orderCodeText;

    private TextView sumPriceText;

    private TextView discountPriceText;

    private TextView serviceChargeText;

    private TextView orderSumPriceText;

    private TextView amountPaidText;
    /**
     * Its label is rewritten on every countdown tick to the pay text followed by the remaining
     * time.
     */
    private TextView payNowBtn;

    private TextView buyAgainBtn;

    /**
     * Both cancel views open the same confirmation dialog; waitCancelBtn is made visible only for
     * a status-1 order outside its one-hour payment window.
     */
    private View cancelOrderBtn;

    private View waitCancelBtn;

    /**
     * startPayCountdown shows at most one of controlOrderLayout and finishedOrderLayout; for
     * status 14 and for the confirming state both are hidden.
     */
    private RelativeLayout controlOrderLayout;

    private RelativeLayout finishedOrderLayout;

    private RelativeLayout customerServiceLayout;

    private RelativeLayout discountPromotionLayout;

    private RelativeLayout serviceChargeLayout;

    private TextView orderNoteText;

    private RecyclerView goodsListView;


    /**
     * A new popup is built on every long press of the order code, so this holds only the latest
     * one; onDestroy dismisses it if it is still showing.
     */
    private PopupWindow copyPopup;

    /**
     * Only the first goods item decides the target. If its category equals vipCategoryId, the vip
     * page opens; if it equals svipCategoryId, the svip page opens; otherwise nothing happens. For
     * example, with vipCategoryId 5 and a first item in category 5, MainActivity is opened with
     * "page=vip".
     */
    private void navigateVipPage(List<Goods> goodsList) {

        LogUtil2.debug(className, "在次购买的商品：" + goodsList);

        // Guards get(0): an empty list does nothing.
        if(goodsList.size()>0){
            Goods vipGoods = goodsList.get(0);

            LogUtil2.debug(className, "mVipCategoryId:" + vipCategoryId +
                    ",CategoryId:" + vipGoods.getCategoryId());

            // Nothing is opened unless at least one of the two category ids from the session is
            // positive.
            if (vipCategoryId> 0 || svipCategoryId > 0) {
                if (vipCategoryId == vipGoods.getCategoryId()) {
                    // The same route URI is passed to MainActivity and then to the router, so both
                    // calls target the same page.
                    MainActivity.setJumpPageIfPresent("speedin://myVip?page=vip");
                    SpeedinRouter.openActivity(getApplicationContext(),
                            "speedin://myVip?page=vip", MainActivity.class);
                }else if(svipCategoryId == vipGoods.getCategoryId()){
                    MainActivity.setJumpPageIfPresent("speedin://myVip?page=svip");
                    SpeedinRouter.openActivity(getApplicationContext(),
                            "speedin://myVip?page=svip", MainActivity.class);
                }
            }
        }
    }

    /**
     * Shows the confirming state for unpaid Google IAP orders
     * or unpaid VIP-only orders on the Google Play channel.
     */
    private void updateConfirmingState() {
        // Applies only to status 1, the status that startPayCountdown treats as awaiting payment,
        // and only while the activity is not finishing.
        if (!isFinishing() && order != null && order.getOrderStatus() == 1) {
            List<Goods> goodsList = order.getGoods();

            // isContainVip ends true only if every non-present item is in the vip or svip
            // category. Present items are skipped. The first other non-present item sets it false
            // and stops the loop. An empty list, or a list of only present items, leaves it false.
            // For example, [vip, present, data pack] becomes true, skips the present, then turns
            // false at the data pack.
            boolean isContainVip = false;
            if (goodsList != null && goodsList.size() > 0) {
                for (Goods goods : goodsList) {
                    if(!goods.isPresent()){
                        if(vipCategoryId == goods.getCategoryId()
                                || svipCategoryId == goods.getCategoryId()){
                            isContainVip = true;
                        }else{
                            isContainVip = false;
                            break;
                        }
                    }
                }
            }

            // The channel is read from the "UMENG_CHANNEL" manifest meta-data, with "googleplay"
            // passed as the default argument.
            String channel = AppInfoUtils.getMetaDataString(getApplicationContext(),
                    "UMENG_CHANNEL", "googleplay");

            // The confirming state applies to orders paid through a Google IAP platform string, or
            // to VIP-only orders on the googleplay channel. Because this runs at the end of
            // startPayCountdown, it overrides the layouts that method just set; a countdown timer
            // already started keeps running.
            if (isGoogleIapPlatform(order.getPayPlatform())
                    || (isContainVip && channel.equals("googleplay"))) {
                if (!isFinishing()) {
                    controlOrderLayout.setVisibility(View.GONE);
                    finishedOrderLayout.setVisibility(View.GONE);
                    orderStateText.setText(getString(R.string.order_state_confirming));
                    // Status 14 maps to the waiting-pay icon in updateStateIcon. orderNoteMode 1
                    // makes a tap on the note open the confirming dialog instead of the cancel
                    // note.
                    updateStateIcon(14);
                    orderNoteMode = 1;
                    orderNoteText.setVisibility(View.VISIBLE);
                    orderNoteText.setText(getString(R.string.order_state_confirming_note));
                    orderNoteLayout.setOnClickListener(this);
                }
            }
        }
    }

    /**
     * Verifies the order before paying. The Handler is created here on the calling UI thread, so
     * the callback runs there. It always hides the progress first. Result 12289 opens the payment
     * page. Result 12290 returns RESULT_OK and closes this screen. Any other result only dismisses
     * the progress.
     */
    private void payOrder(final Order order) {

        appMessage.showProgress(this);

        PaymentUtil.verifyOrderAsync(this, UserSession.getInstance().getUserId(this),
                order.getOrderId(), new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        appMessage.cancelProgress();
                        switch (msg.what) {
                            case 12289:
                                startPaymentPage(order);
                                break;
                            case 12290:
                                setResult(RESULT_OK);
                                finish();
                                break;
                            default:
                                break;
                        }
                        return true;
                    }
                }));
    }

    /**
     * Copies the Order into an OrderFields for PayKfjsqActivity. Goods names are joined as
     * name*count separated by "|". For example, A×2 and B×1 give "A*2|B*1|", and the trailing pipe
     * is then cut to "A*2|B*1". With no goods the name is "". goodsCount is the number of goods
     * lines in boughtGoods, not the summed quantity.
     */
    private void startPaymentPage(Order orderDetails) {
        OrderFields order = new OrderFields();

        order.setOrderId(orderDetails.getOrderId());
        order.setOrderCode(orderDetails.getOrderCode());
        order.setPayPlatform(orderDetails.getPayPlatform());
        order.setSalePrice(orderDetails.getSalePrice());
        order.setDiscountPrice(orderDetails.getSalePrice());

        String productNames = "";
        if (orderDetails.getGoods() != null && orderDetails.getGoods().size() > 0) {
            for (Goods goods : orderDetails.getGoods()) {
                productNames = productNames + goods.getName() + "*" + goods.getCount() + "|";
            }

            if (productNames.length() > 1) {
                productNames = productNames.substring(0, productNames.length() - 1);
            }
        }

        order.setGoodsName(productNames);
        order.setPreferential(orderDetails.getPreferential());
        order.setGoodsCount(boughtGoods.size());

        // The pay way last stored under "buy_goods_select_way", or "" if none was stored, is
        // passed as the preselected method.
        String defaultPayWay = VpnUtils.getPrefString(this,
                "buy_goods_select_way", "");
        PayKfjsqActivity.launch(OrderKfjsqDetailAty.this,
                defaultPayWay, "SpeedinGoods", order);
    }

    /**
     * bindViews must run first, because bindClickListeners and bindOrder dereference the view
     * fields and loadOrder uses appMessage, which bindViews creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_order_detail);

        bindViews();
        bindClickListeners();

        loadOrder();
    }

    /**
     * vipCategoryId and svipCategoryId are filled from the session in loadOrder before any
     * binding. They are compared against goods category ids in navigateVipPage,
     * updateConfirmingState and the item click listener.
     */
    private long vipCategoryId;

    private long svipCategoryId;
    /**
     * Loads the order from the server or from the intent extras.
     */
    private void loadOrder() {
        vipCategoryId = UserSession.getInstance().getVipCategoryId();

        svipCategoryId = UserSession.getInstance().getSvipCategoryId();

        LogUtil2.debug(className, "vip categoryId:" + vipCategoryId);

        // "MessageInfo" is parsed with HtmlUtil.parseQuery. If the map holds orderId "123", the
        // order with id 123 is fetched. A value Long.valueOf rejects, such as "abc", is swallowed
        // and leaves 0, which falls through to the intent's serialized Order.
        String messageInfo = getIntent().getStringExtra("MessageInfo");

        long orderId = 0;
        if (!TextUtils.isEmpty(messageInfo)) {
            Map<String, String> paramsMap = HtmlUtil.parseQuery(messageInfo);

            if (paramsMap != null && !TextUtils.isEmpty(paramsMap.get("orderId"))) {
                try {
                    orderId = Long.valueOf(paramsMap.get("orderId"));
                } catch (Exception ignored) {
                }
            }
        }

        if (orderId > 0) {
            appMessage.showProgress(this);

            final long finalOrderId = orderId;
            // The server call runs off the UI thread, and its result is posted to orderHandler.
            // Status 1 with fields carries the Order in obj. Any other status carries the server
            // message string. A null response is sent as 4097, which the handler shows as a
            // network error.
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    ServerApi serverApi = new ServerApi();
                    ServerData<Order> serverData =
                            serverApi.getOrderDetail(getApplicationContext(), finalOrderId);
                    Message msg = orderHandler.obtainMessage();
                    if (serverData != null) {
                        if (serverData.getStatus() == 1
                                && serverData.getFields() != null) {
                            msg.obj = serverData.getFields();
                        } else {
                            msg.obj = serverData.getMsg();
                        }

                        msg.what = serverData.getStatus();
                    } else {
                        msg.what = 4097;
                    }

                    orderHandler.sendMessage(msg);

                }
            });
        } else {
            // If the extra is missing, null is bound. bindOrder then stores null and leaves the
            // views and goods list untouched.
            bindOrder((Order) getIntent().getSerializableExtra(ORDER_DATA_KEY));
        }
    }


    private AppMessageKfjsq appMessage;

    /**
     * 60 × 60 × 1000 = 3,600,000 ms, the payment window measured from the order's make time.
     */
    private final long orderTimeoutMillis = (long) 60 * 60 * 1000;//小时

    /**
     * bindOrder appends the order's goods to boughtGoods and then copies them into displayGoods,
     * which is the list given to the adapter. Buy-again, the payment page and cancel tracking read
     * boughtGoods.
     */
    private List<cc.oasis.minor1.KfjsqEntity.Goods> boughtGoods = new ArrayList<>();

    private List<cc.oasis.minor1.KfjsqEntity.Goods> displayGoods = new ArrayList<>();

    private TextView makeTimeText;

    private TextView payWayText;

    private HeaderAndFooterWrapper wrapperAdapter;

    /**
     * 0 makes a note tap show the cancel note; 1 makes it show the confirming note.
     */
    private int orderNoteMode = 0;

    private OrderDetailAdp orderDetailAdapter;

    /**
     * Set only when a status-1 order is still inside its payment window; onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;

    /**
     * Null until bindOrder runs, including while the server fetch is in progress, so the click
     * paths and cancel tracking check it for null.
     */
    private Order order;

    /**
     * Stores the order, then fills every view from it. Only statuses 12, 3 and 6 get local labels;
     * any other status shows the server's status text. A null order skips straight to the
     * goods-list block.
     */
    private void bindOrder(final Order order) {
        this.order = order;
        LogUtil2.debug(className, "order:" + order + ",vipCategoryId:" + vipCategoryId);

        if (order != null) {

            orderCodeText.setText(order.getOrderCode());
            makeTimeText.setText(DateUtil.formatDateMinuteChina(order.getMakeTime()));

            if (order.getOrderStatus() == 12) {
                orderStateText.setText(getString(R.string.order_canceled));
            } else if (order.getOrderStatus() == 3) {
                orderStateText.setText(getString(R.string.order_over));
            } else if (order.getOrderStatus() == 6) {
                orderStateText.setText(getString(R.string.order_refunding));
            } else {
                orderStateText.setText(order.getOrderStatusInfo());
            }

            // The sum price is only set when a sale price exists. The paid amount falls back to
            // "0", so "9.99" shows as the currency label, a space and 9.99.
            if (order.getSalePrice() != null) {
                sumPriceText.setText(getString(R.string.common_currency).concat(" ").concat(order.getSalePrice()));
            }
            amountPaidText.setText(getString(R.string.common_currency).concat(" ")
                    .concat(order.getSalePrice() != null ? order.getSalePrice() : "0"));

            // The discount row is shown only when the preferential amount parses above zero, and
            // it is written with a leading "- ". The service-charge row below follows the same
            // rule for the brokage.
            if (NumberUtil.parseDouble(order.getPreferential()) > 0) {
                discountPromotionLayout.setVisibility(View.VISIBLE);
                discountPriceText.setText("- " +
                        getString(R.string.common_currency) + " " + order.getPreferential());
            } else {
                discountPromotionLayout.setVisibility(View.GONE);
            }

            if (NumberUtil.parseDouble(order.getBrokage()) > 0) {
                serviceChargeLayout.setVisibility(View.VISIBLE);
                serviceChargeText.setText(getString(R.string.common_currency) + " "
                        + order.getBrokage());
            } else {
                serviceChargeLayout.setVisibility(View.GONE);
            }

            // An "unselected" label is shown when the platform is empty or has no display name.
            if (TextUtils.isEmpty(order.getPayPlatform())
                    || TextUtils.isEmpty(VpnUtils.getPayPlatformName(order.getPayPlatform()))) {
                payWayText.setText(getString(R.string.goods_detial_unselect));
            } else {
                payWayText.setText(VpnUtils.getPayPlatformName(order.getPayPlatform()));
            }

            // Must run after this.order is set, because startPayCountdown reads it without a null
            // check.
            startPayCountdown();

            //set order status icon
            updateStateIcon(order.getOrderStatus());

            List<cc.oasis.minor1.KfjsqEntity.Goods> goodsList = order.getGoods();
            // This row shows the order's discount price, with "0" when it is absent.
            orderSumPriceText.setText(getString(R.string.common_currency) + " "
                    + (order.getDiscountPrice() != null ? order.getDiscountPrice() : "0"));

            if (goodsList != null && goodsList.size() > 0) {
                for (cc.oasis.minor1.KfjsqEntity.Goods goods : goodsList) {
                    boughtGoods.add(goods);
                }
            }

            // Status 10 shows the cancel note and makes the note row clickable in mode 0;
            // updateStateIcon gives this status the refunded icon.
            if (order.getOrderStatus() == 10) {
                orderNoteMode = 0;
                orderNoteText.setVisibility(View.VISIBLE);
                orderNoteText.setText(getString(R.string.detail_cancel_note));
                orderNoteLayout.setOnClickListener(this);
            }

            // Any platform string containing "SUBSCRIPTION" hides buy-again; INVISIBLE keeps its
            // layout space.
            if (!TextUtils.isEmpty(order.getPayPlatform())) {
                if (order.getPayPlatform().contains(
                        "SUBSCRIPTION")) {
                    buyAgainBtn.setVisibility(View.INVISIBLE);
                }
            }
        }

        // A new adapter is built here, and the wrapper, not the inner adapter, is notified,
        // because the wrapper is what the RecyclerView holds.
        if (boughtGoods.size() > 0) {
            displayGoods.addAll(boughtGoods);

            if (displayGoods.size() > 0) {
                initGoodsList();
                orderDetailAdapter.setOrderCode(order.getOrderCode());
                wrapperAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The note row is left out here on purpose; bindOrder and updateConfirmingState attach its
     * listener only when a note is shown.
     */
    private void bindClickListeners() {

        findViewById(R.id.actionbar_back_btn)
                .setOnClickListener(this);
        cancelOrderBtn.setOnClickListener(this);
        waitCancelBtn.setOnClickListener(this);
        customerServiceLayout.setOnClickListener(this);
        payNowBtn.setOnClickListener(this);
        orderCodeText.setOnLongClickListener(copyLongClickListener);
        buyAgainBtn.setOnClickListener(this);
    }

    /**
     * Tapping a goods row opens the vip or svip page when the row's category matches the matching
     * session id. Rows in other categories do nothing. Unlike navigateVipPage, there is no check
     * that the ids are positive.
     */
    private OrderDetailAdp.OnItemClickListener itemClickListener =
            new OrderDetailAdp.OnItemClickListener() {
                @Override
                public void onItemClick(cc.oasis.minor1.KfjsqEntity.Goods goods) {

                    LogUtil2.debug(className, "onitemClick categoryId:" + vipCategoryId);

                    if (vipCategoryId == goods.getCategoryId()) {
                        MainActivity.setJumpPageIfPresent("speedin://myVip?page=vip");
                        SpeedinRouter.openActivity(getApplicationContext(),
                                "speedin://myVip?page=vip", MainActivity.class);
                    } else if (svipCategoryId == goods.getCategoryId()) {
                        MainActivity.setJumpPageIfPresent("speedin://myVip?page=svip");
                        SpeedinRouter.openActivity(getApplicationContext(),
                                "speedin://myVip?page=svip", MainActivity.class);
                    }
                }
            };

    /**
     * Sets a vertical list and wraps OrderDetailAdp in HeaderAndFooterWrapper before attaching it.
     * The item listener is set on the inner adapter.
     */
    private void initGoodsList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        goodsListView.setLayoutManager(layoutManager);

        orderDetailAdapter = new OrderDetailAdp(this, displayGoods);
        wrapperAdapter = new HeaderAndFooterWrapper(orderDetailAdapter);
        orderDetailAdapter.setItemClickListener(itemClickListener);
        goodsListView.setAdapter(wrapperAdapter);
    }

    /**
     * Chooses the action area by status. A status-1 order counts down only while makeTime < now <
     * makeTime + 1 h. Otherwise it shows the finished area with the wait-cancel button. Status 14
     * hides both areas, and any other status shows the finished area.
     */
    private void startPayCountdown() {
        //display corresponding control view
        if (order.getOrderStatus() == 1) {

            if (order.getMakeTime() + orderTimeoutMillis > System.currentTimeMillis()
                    && System.currentTimeMillis() > order.getMakeTime()) {
                controlOrderLayout.setVisibility(View.VISIBLE);
                finishedOrderLayout.setVisibility(View.GONE);

                // The timer length is the time left in the window, ticking each second. For
                // example, an order made 20 minutes ago runs for 2,400,000 ms.
                countDownTimer = new CountDownTimer(order.getMakeTime() + orderTimeoutMillis -
                        System.currentTimeMillis(), 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        Resources res = getResources();

                        // Passes the localized day and hour labels to DateUtil so the remaining
                        // time can be appended to the pay label.
                        if (millisUntilFinished >= 0) {
                            String dualTime = DateUtil
                                    .formatDurationWithUnits(millisUntilFinished,
                                            res.getString(R.string.time_day),
                                            res.getString(R.string.time_hour),
                                            ":", "");

                            payNowBtn.setText(res.getString(R.string.order_pay).concat(dualTime));
                        }
                    }

                    // When the window closes while the screen is open, it swaps to the finished
                    // area, returns RESULT_OK and closes, unless the activity is already
                    // finishing.
                    @Override
                    public void onFinish() {
                        if (!isFinishing()) {
                            controlOrderLayout.setVisibility(View.GONE);
                            finishedOrderLayout.setVisibility(View.VISIBLE);
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                }.start();
            } else {
                controlOrderLayout.setVisibility(View.GONE);
                finishedOrderLayout.setVisibility(View.VISIBLE);
                waitCancelBtn.setVisibility(View.VISIBLE);
            }

            updateConfirmingState();
        } else if (order.getOrderStatus() == 14) {
            controlOrderLayout.setVisibility(View.GONE);
            finishedOrderLayout.setVisibility(View.GONE);
        } else {
            controlOrderLayout.setVisibility(View.GONE);
            finishedOrderLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives the order fetch result on the thread that built the activity. The progress is
     * always dismissed. Status 1 binds only when obj is an Order; a status-1 reply without fields
     * carries a String, so nothing is bound. Statuses -12 and -5 go to showServerStatusError, and
     * 4097 shows a network toast.
     */
    private Handler orderHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            appMessage.cancelProgress();
            switch (msg.what) {
                case 1:
                    Order details = msg.obj instanceof Order ? (Order) msg.obj : null;

                    if (details != null) {
                        bindOrder(details);
                    }

                    break;
                case -12:
                    showServerStatusError(-12);
                    break;
                case 4097:
                    ToastUtil.showBriefToastText(getApplicationContext(),
                            getString(R.string.common_bad_net));
                    break;
                case -5:
                    showServerStatusError(-5);
                    break;
                default:
                    // For any other status, the loader put the server message string in obj.
                    String message = (String) msg.obj;
                    VpnUtils.showMessage(getApplicationContext(), message);
                    break;
            }
            return true;
        }
    });

    /**
     * Besides binding views, this creates appMessage, which loadOrder needs before it can show
     * progress.
     */
    private void bindViews() {

        TextView activityTitle = (TextView) findViewById(R.id.actionbar_title);
        activityTitle.setText(getString(R.string.recharge_order_detail_aty));

        appMessage = new AppMessageKfjsq();
        orderStateImg = (ImageView) findViewById(R.id.order_state_img);
        orderStateText = (TextView) findViewById(R.id.id_tv_order_state_desc);
        goodsListView = (RecyclerView) findViewById(R.id.id_recycler_goods_list);
        cancelOrderBtn = findViewById(R.id.id_btn_detail_cancel_order);
        waitCancelBtn = findViewById(R.id.detail_wait_cancel_order);
        sumPriceText = (TextView) findViewById(R.id.id_tv_sum_price);
        controlOrderLayout = (RelativeLayout) findViewById(R.id.id_rl_control_order);
        finishedOrderLayout = (RelativeLayout) findViewById(R.id.id_rl_finished_order);
        payNowBtn = (TextView) findViewById(R.id.id_btn_detail_pay_now);
        buyAgainBtn = (TextView) findViewById(R.id.id_btn_detail_buy_again);
        orderCodeText = (TextView) findViewById(R.id.id_detail_order_code);
        makeTimeText = (TextView) findViewById(R.id.id_tv_detail_make_time);
        payWayText = (TextView) findViewById(R.id.id_tv_detail_pay_way);
        customerServiceLayout = (RelativeLayout) findViewById(R.id.id_rl_customer_service);
        orderSumPriceText = (TextView) findViewById(R.id.id_tv_order_sum_price);
        discountPriceText = (TextView) findViewById(R.id.id_tv_order_discount_price);
        discountPromotionLayout = (RelativeLayout) findViewById(R.id.id_rl_discount_promotion);
        serviceChargeLayout = (RelativeLayout) findViewById(R.id.id_rl_service_charge);
        serviceChargeText = (TextView) findViewById(R.id.id_tv_order_service_charge);
        amountPaidText = (TextView) findViewById(R.id.id_tv_amount_paid);
        orderNoteLayout = findViewById(R.id.id_layout_order_note);
        orderNoteText = (TextView) findViewById(R.id.id_tv_order_state_detail);
    }

    /**
     * Empty or null gives false. Otherwise the string must contain both markers and be exactly 20
     * characters long.
     */
    private boolean isGoogleIapPlatform(String platform) {
        if (TextUtils.isEmpty(platform)) {
            return false;
        }

        return platform.contains("GOOGLE")
                && platform.contains("APP_STORE_IAP")
                && platform.length() == 20;
    }

    /**
     * On confirm, the order is cancelled on a background thread if one is loaded, and the result
     * is posted to cancelHandler. The dialog is closed in both cases.
     */
    private void showCancelDialog() {
        KfjsqCommonDlg cancelDlg = new KfjsqCommonDlg(OrderKfjsqDetailAty.this);
        cancelDlg.setTitleText(getString(R.string.detail_does_cancel), true)
                .setConfirmText(getString(R.string.order_dlg_yes))
                .setCancelText(getString(R.string.order_detail_no_cancel))
                .setSureClickListener(new KfjsqCommonDlg.onSureClickListener() {
                    @Override
                    public void onSure(String text) {
                        if (order != null) {
                            appMessage.showProgress(OrderKfjsqDetailAty.this);

                            BackgroundExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    ServerApi serverApi = new ServerApi();
                                    ServerData<Object> serverData = serverApi.cancelOrder(getApplicationContext(),
                                            order.getOrderId());

                                    Message msg = cancelHandler.obtainMessage();
                                    if (serverData != null) {
                                        // The server status and message are forwarded as-is; a
                                        // null response becomes 4097, the network-error code.
                                        msg.what = serverData.getStatus();
                                        msg.obj = serverData.getMsg();
                                    } else {
                                        msg.what = 4097;
                                    }

                                    cancelHandler.sendMessage(msg);
                                }
                            });
                        }

                        cancelDlg.cancel();
                    }
                }).show();
    }

    /**
     * Tracks the cancel attempt before acting, so failures are recorded too. Status 1 returns
     * RESULT_OK and closes the screen. Statuses -12 and -5 use the shared server error display,
     * 4097 shows a network toast, and any other status shows the server message.
     */
    private Handler cancelHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            appMessage.cancelProgress();
            trackCancelOrder(msg.what, msg.obj);
            switch (msg.what) {
                case 1:
                    setResult(RESULT_OK);
                    finish();
                    break;
                case -12:
                    showServerStatusError(-12);
                    break;
                case 4097:
                    ToastUtil.showBriefToastText(OrderKfjsqDetailAty.this,
                            getString(R.string.common_bad_net));
                    break;
                case -5:
                    showServerStatusError(-5);
                    break;
                default:
                    String message = (String) msg.obj;
                    VpnUtils.showMessage(OrderKfjsqDetailAty.this, message);
                    break;
            }
            return true;
        }
    });

    /**
     * Sends a "CancelOrder" event only when the order has goods. pay_price is sale minus
     * preferential; for example, "10.00" and "2.50" give 7.5. goods_quantity sums the counts, so
     * counts 2 and 3 give 5. A null or non-numeric price makes Double.valueOf throw, and the catch
     * drops the event silently.
     */
    private void trackCancelOrder(int statusCode, Object obj) {
        try {
            if (order != null) {
                List<Goods> goodsList = order.getGoods();

                if (goodsList != null && goodsList.size() > 0) {

                    Map<String, Object> properties = new HashMap<>();
                    properties.put("goods_price", Double.valueOf(order.getSalePrice()));
                    properties.put("order_code", order.getOrderCode());
                    properties.put("discount_price", Double.valueOf(order.getPreferential()));

                    int totalAccount = 0;
                    if (boughtGoods.size() > 0) {
                        for (Goods goods : boughtGoods) {
                            totalAccount += goods.getCount();
                        }
                    }

                    properties.put("goods_quantity", totalAccount);
                    properties.put("pay_price", Double.valueOf(order.getSalePrice()) -
                            Double.valueOf(order.getPreferential()));

                    // On success the message is empty. Otherwise it is the server message, which
                    // is null for the 4097 case because that message sets no obj.
                    if (statusCode == 1) {
                        properties.put("status", 1);
                        properties.put("msg", "");
                    } else {
                        properties.put("status", 0);
                        properties.put("msg", (String) obj);
                    }

                    trackEvent("CancelOrder", properties);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Dispatches by view id. The TutorData click tracking after the switch runs for every click
     * that reaches this method, because each case only breaks.
     */
    @Override
    @TutorDataInstrumented
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.id_rl_customer_service:
                MeiqiaHelper.openChatService(this);
                break;
            case R.id.detail_wait_cancel_order:
            case R.id.id_btn_detail_cancel_order:
                showCancelDialog();
                break;
            case R.id.id_btn_detail_buy_again:
                // A user who is not logged in is sent to the login screen instead.
                if (!UserSession.getInstance().isLoggedIn(getApplicationContext())) {
                    Intent loginIntent = new Intent(this, LoginActivityNew.class);
                    startActivity(loginIntent);
                } else {
                    // Buy-again proceeds only if at least one non-present item exists. The full
                    // boughtGoods list is then passed, so navigateVipPage inspects the order's
                    // first item whether or not it is a present.
                    if (boughtGoods.size() > 0) {
                        List<Goods> payVipList = new ArrayList<>();
                        for (Goods goods : boughtGoods) {
                            if(!goods.isPresent()){
                                payVipList.add(goods);
                            }
                        }

                        if(payVipList.size()>0){
                            buyAgain(boughtGoods);
                        }
                    }
                }
                break;
            case R.id.id_btn_detail_pay_now:

                // Guards the window before the server fetch has bound an order.
                Order currentOrder = order;
                if (currentOrder == null) {
                    break;
                }

                payOrder(currentOrder);
                break;
            // Shows the cancel note in mode 0 or the confirming note in mode 1, each with a single
            // acknowledge button.
            case R.id.id_layout_order_note:
                if (orderNoteMode == 0) {
                    KfjsqCommonDlg dialog = new KfjsqCommonDlg(OrderKfjsqDetailAty.this);
                    dialog.setTitleText(getString(R.string.detail_cancel_note), true)
                            .setConfirmText(getString(R.string.common_know)).show();

                } else if (orderNoteMode == 1) {
                    KfjsqCommonDlg dialog = new KfjsqCommonDlg(OrderKfjsqDetailAty.this);
                    dialog.setTitleText(getString(R.string.order_state_confirming_note), true)
                            .setConfirmText(getString(R.string.common_know)).show();
                }
                break;
            case R.id.actionbar_back_btn:
                finish();
                break;
            default:
                break;

        }
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }


    /**
     * Builds a copy popup centred above the pressed view. x = left + width/2 − popupWidth/2 and y
     * = top − popupHeight; for example, a view at x 100 and width 200 with a 120-wide popup gives
     * x 140. Returning true consumes the long press.
     */
    private View.OnLongClickListener copyLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (v instanceof TextView) {
                final TextView textView = (TextView) v;
                int popupHeight = (int) getResources().getDimension(R.dimen.copy_bg_height);
                int popupWidth = (int) getResources().getDimension(R.dimen.copy_bg_width);
                View copyView = View.inflate(OrderKfjsqDetailAty.this, R.layout.layout_copy, null);

                copyPopup = new PopupWindow(copyView, popupWidth, popupHeight);
                copyPopup.setOutsideTouchable(true);
                copyPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                int[] location = new int[2];
                v.getLocationOnScreen(location);

                if (!copyPopup.isShowing()) {
                    copyPopup.showAtLocation(v, Gravity.NO_GRAVITY ,location[0] + v.getWidth() / 2 - popupWidth / 2,
                            location[1] - popupHeight);

                    copyView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @TutorDataInstrumented
                        public void onClick(View view) {
                            // Copies the view's current text as plain text with a null label,
                            // confirms with a toast and closes the popup.
                            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            cm.setPrimaryClip(ClipData.newPlainText(null, textView.getText().toString()));

                            ToastUtil.showBriefToastText(OrderKfjsqDetailAty.this,
                                    getString(R.string.mine_copy_success));

                            copyPopup.dismiss();
                            TutorDataAutoTrackHelper.trackViewOnClick(view);
                        }
                    });
                }
            }

            return true;
        }
    };

    /**
     * Delegates to navigateVipPage, which opens a page only for vip or svip goods.
     */
    private void buyAgain(List<Goods> mGoodsList) {
        navigateVipPage(mGoodsList);
    }

    /**
     * Maps status codes to an icon. imgId stays -1 for unlisted codes, so the guard leaves the
     * current background unchanged rather than clearing it.
     */
    private void updateStateIcon(int status) {
        int imgId = -1;

        switch (status) {
            case 0:
            case 1:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 11:
            case 14:
                imgId = R.drawable.order_state_waiting_pay;
                break;
            case 2:
            case 3:
                imgId = R.drawable.order_state_paid;
                break;
            case 12:
                imgId = R.drawable.order_state_canceled;
                break;
            case 13:
                imgId = R.drawable.order_state_error;
                break;
            case 10:
                imgId = R.drawable.order_state_refunded;
                break;
            default:
                break;
        }

        if (imgId > 0) {
            orderStateImg.setBackgroundResource(imgId);
        }
    }

    /**
     * Cancelling the timer stops onTick and onFinish from touching views or calling finish after
     * destruction, and dismissing the popup avoids leaking its window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (copyPopup != null && copyPopup.isShowing()) {
            copyPopup.dismiss();
        }
    }
}
