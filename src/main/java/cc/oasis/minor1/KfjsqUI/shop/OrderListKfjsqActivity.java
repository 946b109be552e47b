/*
 * Shows the user's paged order history and lets them pay, cancel, reorder or open each order. The
 * first page is kept as JSON in local storage and shown at once. Page 1 is then fetched again on a
 * background executor. Each background job posts its result to a Handler field, and those handlers
 * update the shared orders list, the page counter and which of the four views is visible. onCreate
 * must run initViews, then init, then loadCachedOrders, because each step uses what the previous
 * one set up. If no VIP or SVIP category id is known yet, loadVipInfo runs first, and its handler
 * starts the first page request.
 */
package cc.oasis.minor1.KfjsqUI.shop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqApplication;
import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.KfjsqEntity.Goods;
import cc.oasis.minor1.KfjsqEntity.Order;
import cc.oasis.minor1.KfjsqEntity.OrderFields;
import cc.oasis.minor1.KfjsqEntity.OrderList;
import cc.oasis.minor1.KfjsqEntity.Page;
import cc.oasis.minor1.KfjsqEntity.RepMsg;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.KfjsqUI.PayKfjsqActivity;
import cc.oasis.minor1.KfjsqUI.main.MainActivity;
import cc.oasis.minor1.R;
import cc.oasis.minor1.adapter.RechargeOrderListAdp;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.CategoryUtil;
import cc.oasis.minor1.commonKfjsq.util.JsonUtil;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;
import cc.oasis.minor1.commonKfjsq.util.PaymentUtil;
import cc.oasis.minor1.commonKfjsq.util.SpeedinRouter;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;
import cc.oasis.minor1.viewKfjsq.KfjsqErrViewMain;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqCommonDlg;
import cc.oasis.minor1.viewKfjsq.swiperefresh.KfjsqSwipyRefreshLayout;
import cc.oasis.minor1.viewKfjsq.swiperefresh.KfjsqSwipyRefreshLayoutDirection;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Confirm, reorder, detail and pay actions come in through the adapter callbacks. Their results
 * arrive on handlers that were created during construction, so every view change happens on the
 * main thread.
 */
public class OrderListKfjsqActivity extends KfjsqBaseActivity implements View.OnClickListener {

    /**
     * The adapter is given this same list instance. Every change is made in place and followed by
     * notifyDataSetChanged, and the field is never reassigned after init.
     */
    private List<Order> orders;

    // 订单的适配器
    private RechargeOrderListAdp adapter;

    /**
     * One-based page number. A pull from the top resets it to 1 and a pull from the bottom adds
     * one once that page arrives. The orders handler compares it with the server's total to decide whether pulling up is
     * still allowed.
     */
    private int currentPage;
    // 每一页有10个订单
    private final int PAGE_SIZE = 10;

    // 打开订单详情的请求码
    private final int REQUEST_CODE_ORDER_DETAIL = 257;

    /**
     * Set only when the user asks to cancel an order. cancelOrderHandler reads it afterwards to
     * build the tracking event, and it is never cleared.
     */
    private Order selectedOrder;

    /**
     * If both ids are 0 or less, loadCachedOrders fetches the categories first instead of loading
     * orders. openVipPageForGoods also compares a good's category with these ids to pick the page
     * to open.
     */
    private long vipCategoryId;
    private long svipCategoryId;

    // 界面的状态，列表(0)正常显示，空(1)显示，错误显示(2)，loading(3)
    private final int STATE_CONTENT = 0;
    private final int STATE_EMPTY = 1;
    private final int STATE_ERROR = 2;
    private final int STATE_LOADING = 3;

    private KfjsqSwipyRefreshLayout refreshLayout;
    private ListView listView;
    private View emptyView;
    private View loadingView;
    private KfjsqErrViewMain errorView;
    private TextView retryButton;
    private AppMessageKfjsq progressMessage;

    /**
     * A value of "pay", compared without regard to case, makes init close the payment activities
     * that are still open.
     */
    public static final String PARAM_POSITION_KEY = "param_position";
    /**
     * Storage key for the JSON of the last page 1 received. loadOrdersHandler writes it and
     * loadCachedOrders reads it.
     */
    public static final String ORDER_LIST_KEY = "key_order_list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.aty_recharge_order_list);

        // initViews has to come first because init attaches listeners and the adapter to the views
        // it finds.
        initViews();
        init();

        // 首先加载缓存中的数据，加速用户的等待时间
        loadCachedOrders();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is null only if init never ran. Otherwise its timers are stopped when the
        // screen is destroyed.
        if (adapter != null) {
            adapter.cancelAllTimers();
        }
    }

    private void initViews() {
        // A single progress indicator is shared by the cancel flow and the pay flow. Each of their
        // handlers dismisses it as soon as a result arrives.
        progressMessage = new AppMessageKfjsq();
        TextView title = findViewById(R.id.actionbar_title);
        title.setText(getString(R.string.my_vip_history_order));
        refreshLayout = findViewById(R.id.id_swipe_refresh_recharge_order);
        listView = findViewById(R.id.id_lv_recharge_order);

        emptyView = findViewById(R.id.id_view_orders_empty);
        retryButton = findViewById(R.id.id_tv_bug_again);

        errorView = findViewById(R.id.id_order_list_err_view);

        loadingView = findViewById(R.id.id_view_empty_loading);

        View mActionBarBack = findViewById(R.id.actionbar_back_btn);
        mActionBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            @TutorDataInstrumented
            public void onClick(View v) {
                finish();
                TutorDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Hides all four views, then shows the one chosen by state. For example,
     * showState(STATE_ERROR, 257) shows only the error view, with state 257. errState is used only
     * in the error case, and an unknown state leaves every view hidden.
     */
    private void showState(int state, int errState) {
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        switch (state) {
            case STATE_CONTENT:
                refreshLayout.setVisibility(View.VISIBLE);
                break;
            case STATE_EMPTY:
                emptyView.setVisibility(View.VISIBLE);
                break;
            case STATE_ERROR:
                errorView.setVisibility(View.VISIBLE);
                errorView.setErrState(errState);
                break;
            case STATE_LOADING:
                loadingView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Confirming sends cancelOrder on a background thread. The server status goes into msg.what
     * and the server message into msg.obj. A null response is sent as 4097, which
     * cancelOrderHandler treats as a network failure.
     */
    private void showCancelDialog(final Order order) {
        final KfjsqCommonDlg dialog = new KfjsqCommonDlg(OrderListKfjsqActivity.this);
        dialog.setTitleText(getString(R.string.detail_does_cancel), true)
                .setConfirmText(getString(R.string.order_dlg_yes))
                .setCancelText(getString(R.string.order_detail_no_cancel))
                .setSureClickListener(new KfjsqCommonDlg.onSureClickListener() {
                    @Override
                    public void onSure(String text) {
                        if (order != null) {
                            progressMessage.showProgress(OrderListKfjsqActivity.this);
                            BackgroundExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    ServerApi serverApi = new ServerApi();
                                    ServerData<Object> serverData = serverApi.cancelOrder(getApplicationContext(), order.getOrderId());
                                    Message msg = cancelOrderHandler.obtainMessage();
                                    if (serverData != null) {
                                        msg.what = serverData.getStatus();
                                        msg.obj = serverData.getMsg();
                                    } else {
                                        msg.what = 4097;
                                    }
                                    cancelOrderHandler.sendMessage(msg);
                                }
                            });
                        }

                        // The dialog closes on confirm even when the order is null, in which case
                        // no request is made.
                        dialog.cancel();
                    }
                }).show();
    }

    private void init() {
        orders = new ArrayList<Order>();
        // The adapter gets the action callbacks and the shared list. The item click listener is
        // registered separately.
        adapter = new RechargeOrderListAdp(this, orderActionListener, orders);
        listView.setAdapter(adapter);
        adapter.SetOnOrderItemClickListener(itemClickListener);
        refreshLayout.setColorSchemeResources(R.color.cl00be99);
        refreshLayout.setOnRefreshListener(refreshListener);
        retryButton.setOnClickListener(this);
        // Retrying from the error view reruns the whole cached-then-server load. That includes the
        // category fetch when no ids are known.
        errorView.setRetryListener(new KfjsqErrViewMain.RetryListener() {
            @Override
            public void onRetry(KfjsqErrViewMain view) {
                loadCachedOrders();
            }
        });

        String position = getIntent().getStringExtra(PARAM_POSITION_KEY);
        LogUtil2.debug(className, "position：" + position);
        if (position != null && position.equalsIgnoreCase("pay")) {
            // 把支付页面关闭
            ((KfjsqApplication) getApplication()).finishPayActivities();
        }

        // These values may be 0 or less if the session has no categories yet. loadCachedOrders
        // checks them to decide whether loadVipInfo must run first.
        vipCategoryId = UserSession.getInstance().getVipCategoryId();
        svipCategoryId = UserSession.getInstance().getSvipCategoryId();
    }

    /**
     * Pulling from the top resets to page 1. Pulling from the bottom asks for currentPage + 1 but
     * leaves currentPage unchanged until loadOrdersHandler copies the arrived page number from
     * msg.arg1. For example, with currentPage at 2 a pull up requests page 3, and currentPage
     * becomes 3 only when that page arrives.
     */
    private KfjsqSwipyRefreshLayout.OnRefreshListener refreshListener = new KfjsqSwipyRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh(KfjsqSwipyRefreshLayoutDirection direction) {
            if (direction == KfjsqSwipyRefreshLayoutDirection.TOP) {
                currentPage = 1;
                loadOrders(currentPage);
            } else if (direction == KfjsqSwipyRefreshLayoutDirection.BOTTOM) {
                loadOrders(currentPage + 1);
            }
        }
    };

    private RechargeOrderListAdp.OrderCallback orderActionListener = new RechargeOrderListAdp.OrderCallback() {
        @Override
        public void onPayNow(Order order) {
            payOrder(order);
        }

        @Override
        public void onBuyAgain(List<Goods> goods) {
            // Goods marked as present are dropped, and the rest are routed to the VIP or SVIP
            // page. For example, [present, vip good] opens the VIP page, while a list made only of
            // presents does nothing.
            if (goods != null && goods.size() > 0) {
                List<Goods> notPresents = new ArrayList<Goods>();
                for (Goods good : goods) {
                    if (!good.isPresent())
                        notPresents.add(good);
                }
                if (notPresents.size() > 0)
                    handleVipGoods(notPresents);
            }
        }

        @Override
        public void onOrderSelected(Order order) {
            selectedOrder = order;
            showCancelDialog(order);
        }

        @Override
        public void onOrderClick(Order order) {
            // The detail screen is started for a result with REQUEST_CODE_ORDER_DETAIL.
            // onActivityResult reloads the list only when that screen returns RESULT_OK.
            Intent intent = new Intent(OrderListKfjsqActivity.this, OrderKfjsqDetailAty.class);
            intent.putExtra("order_data", order);
            startActivityIfNeeded(intent, REQUEST_CODE_ORDER_DETAIL);
        }
    };

    private RechargeOrderListAdp.OnOrderItemClickListener itemClickListener = new RechargeOrderListAdp.OnOrderItemClickListener() {
        @Override
        public void onItemClick(int pos) {

        }
    };

    /**
     * The progress indicator is dismissed first. Then 4097 shows a network toast, 1 reloads the
     * list through loadCachedOrders, and any other status shows the server message from msg.obj.
     */
    private Handler cancelOrderHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            progressMessage.cancelProgress();
            switch (msg.what) {
                case 4097:
                    ToastUtil.showBriefToastText(getApplicationContext(), getString(R.string.common_bad_net));
                    break;
                case 1:
                    loadCachedOrders();

                    break;
                default:
                    VpnUtils.showMessage(getApplicationContext(), (String) msg.obj);
                    break;
            }

            // The tracking event is built only when there is a selected order with at least one
            // good. Any exception while building it is caught, so only the event is skipped, and
            // the UI work above has already run.
            try {
                if (selectedOrder != null) {
                    List<Goods> goods = selectedOrder.getGoods();
                    if (goods != null && goods.size() > 0) {
                        Map<String, Object> params = new HashMap<String, Object>();
                        // Price values go through Double.valueOf. pay_price below is sale price
                        // minus preferential, so a sale of 30 with a preferential of 5 is tracked
                        // as 25.0.
                        params.put("goods_price", Double.valueOf(selectedOrder.getSalePrice()));
                        params.put("order_code", selectedOrder.getOrderCode());
                        params.put("discount_price", Double.valueOf(selectedOrder.getPreferential()));
                        // goods_quantity is the sum of every good's count, so counts of 2 and 1
                        // give 3. This differs from payOrder, which counts entries.
                        int count = 0;
                        if (goods.size() > 0) {
                            for (Goods good : goods) {
                                count += good.getCount();
                            }
                        }
                        params.put("goods_quantity", count);
                        params.put("pay_price", Double.valueOf(selectedOrder.getSalePrice())
                                - Double.valueOf(selectedOrder.getPreferential()));

                        // 是否取消成功
                        if (msg.what == 1) {
                            params.put("status", 1);
                            params.put("msg", "");
                        } else {
                            params.put("status", 0);
                            params.put("msg", (String) msg.obj);
                        }

                        // 跟踪取消订单的事件
                        trackEvent("CancelOrder", params);
                    }
                }

            } catch (Exception e) {

            }

            // Returning true marks the message as handled. Every handler in this class does the
            // same.
            return true;
        }
    });

    private Handler loadOrdersHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The refresh spinner is told to stop for every result, including the ignored 8193.
            hideRefreshing();

            switch (msg.what) {
                case -12:
                    // Statuses -12 and -5 go to the base class's showServerStatusError with the
                    // status code.
                    showServerStatusError(msg.what);
                    break;
                case -5:
                    showServerStatusError(msg.what);
                    break;
                case 1:
                    // 有订单
                    currentPage = msg.arg1;
                    OrderList orderList = (OrderList) msg.obj;
                    if (orderList != null && orderList.getPage() != null && orderList.getOrders() != null) {
                        Page page = orderList.getPage();
                        // Pulling up stays enabled only while more pages remain. For example, page
                        // 1 of a total of 3 allows both directions, while page 3 of 3 allows only
                        // the top.
                        if (currentPage < page.getTotal()) {
                            refreshLayout.setDirection(KfjsqSwipyRefreshLayoutDirection.BOTH);
                        } else {
                            refreshLayout.setDirection(KfjsqSwipyRefreshLayoutDirection.TOP);
                        }
                        List<Order> tempOrders = orderList.getOrders();
                        if (tempOrders.size() > 0) {
                            showState(STATE_CONTENT, 0);
                            // Page 1 replaces the cache and clears the list before adding. Without
                            // that, entries shown from the cache would appear twice.
                            if (currentPage == 1) {
                                // 刷新 缓存第一页数据
                                VpnUtils.putString(getApplicationContext(), ORDER_LIST_KEY, JsonUtil.toJson2(tempOrders));
                                // 清空本地数据
                                orders.clear();
                            }

                            orders.addAll(tempOrders);
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty page clears the orders already shown and switches to the
                            // empty view, on any page number.
                            orders.clear();
                            showState(STATE_EMPTY, 0);
                        }
                    } else {
                        orders.clear();
                        showState(STATE_EMPTY, 0);
                    }
                    break;
                // 请求失败
                case 4097:
                    // A failed request with orders already on screen only shows a toast. With
                    // nothing shown, the error view appears with state 257.
                    if (orders.size() > 0) {
                        ToastUtil.showBriefToastText(getApplicationContext(), getString(R.string.common_bad_net));
                    } else {
                        showState(STATE_ERROR, 257);
                    }
                    break;
                case 8193:
                    // 不做处理
                    break;
                default:
                    // 错误
                    // 多条订单数据
                    if (orders.size() > 0) {
                        VpnUtils.showMessage(getApplicationContext(), (String) msg.obj);
                    } else {
                        showState(STATE_ERROR, 256);
                    }
                    break;
            }
            return true;
        }
    });

    /**
     * Fetches one page of PAGE_SIZE (10) orders off the main thread, and arg1 carries the page
     * number to the handler. A status of 1 with fields sends the OrderList. Any other status sends
     * the status and the server message, and a null response sends 4097.
     */
    private void loadOrders(final int page) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Message msg = loadOrdersHandler.obtainMessage();
                msg.arg1 = page;
                int size = PAGE_SIZE;
                ServerApi serverApi = new ServerApi();
                ServerData<OrderList> serverData = serverApi.getOrderList(getApplicationContext(), page, size);
                if (serverData != null) {
                    if (serverData.getStatus() == 1 && serverData.getFields() != null) {
                        msg.what = 1;
                        msg.obj = serverData.getFields();
                    } else {
                        msg.what = serverData.getStatus();
                        msg.obj = serverData.getMsg();
                    }
                } else {
                    msg.what = 4097;
                }
                loadOrdersHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Handles the result of the category fetch. State 1 reads both category ids from the session
     * again. State 4097 shows the error view with 257, and 2 or any other state shows it with 256.
     */
    private Handler vipInfoHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    hideRefreshing();
                    showState(STATE_ERROR, 256);
                    break;
                // 请求失败
                case 4097:
                    hideRefreshing();
                    showState(STATE_ERROR, 257);
                    break;
                case 1:
                    vipCategoryId = UserSession.getInstance().getVipCategoryId();
                    svipCategoryId = UserSession.getInstance().getSvipCategoryId();
                    // If the session still has neither id, the spinner stops and no view changes.
                    // Whatever was shown before, the loading view or the cached list, stays on
                    // screen.
                    if (vipCategoryId <= 0 && svipCategoryId <= 0) {
                        // 会员信息没找到
                        hideRefreshing();
                    } else {
                        // 去加载订单
                        currentPage = 1;
                        loadOrders(currentPage);
                    }
                    break;
                default:
                    hideRefreshing();
                    showState(STATE_ERROR, 256);
                    break;

            }
            return true;
        }
    });

    // 显示需要到mv或者svip界面去选择购买
    private void handleVipGoods(List<Goods> goods) {
        openVipPageForGoods(goods);
    }

    /**
     * CategoryUtil.initVipCategories runs on a background thread. The state of its RepMsg becomes
     * msg.what for vipInfoHandler, and the RepMsg itself is passed as msg.obj.
     */
    private void loadVipInfo() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                RepMsg rep = CategoryUtil.initVipCategories(getApplicationContext());
                Message msg = vipInfoHandler.obtainMessage();
                msg.what = rep.getState();
                msg.obj = rep;
                vipInfoHandler.sendMessage(msg);
            }
        });
    }


    /**
     * Used on start, on retry, after a cancel, after the detail screen and after a payment check.
     * Cached orders replace the shown list at once and page 1 is always requested afterwards. That response
     * clears the list before adding, so the cached entries do not stay duplicated. The loading
     * view shows only when nothing can be read from the cache.
     */
    private void loadCachedOrders() {

        // When the cache parses to a list, it replaces the shown orders at once. When the parser
        // returns null, the loading view is shown instead.
        List<Order> cachedOrders = JsonUtil.jsonToList(VpnUtils.getString(this, ORDER_LIST_KEY, ""), Order[].class);
        if (cachedOrders != null) {
            orders.clear();
            orders.addAll(cachedOrders);
            adapter.notifyDataSetChanged();
        } else {
            // 刷新界面
            showState(STATE_LOADING, 0);
        }

        // The spinner turns on after 500 ms, while hideRefreshing turns it off after 1000 ms. So a
        // response that arrives at 200 ms still hides a spinner that appeared at 500, because the
        // hide runs at 1200.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }, 500);

        currentPage = 1;
        // With no category id known, the orders request is started later by vipInfoHandler after
        // the categories load.
        if (vipCategoryId <= 0 && svipCategoryId <= 0) {
            // 先加载用户VIP信息，可能本地没有缓存
            loadVipInfo();
        } else {
            loadOrders(currentPage);
        }
    }

    @Override
    @TutorDataInstrumented
    public void onClick(View v) {
        // The button in the empty view opens the VIP tab of MainActivity. The jump page is set
        // before the router starts the activity.
        if (v.getId() == R.id.id_tv_bug_again) {
            MainActivity.setJumpPageIfPresent("speedin://myVip?page=vip");
            SpeedinRouter.openActivity(getApplicationContext(), "speedin://myVip?page=vip", MainActivity.class);
        }
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * The one-second delay makes sure this hide runs after the 500 ms show posted by
     * loadCachedOrders.
     */
    private void hideRefreshing() {
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        }, 1000);
    }

    /**
     * 根据我们选择的商品，判断打开VIP页面还是SVIP页面
     */

    private void openVipPageForGoods(List<Goods> goods) {
        // Only the first good's category is checked, and the VIP id is tried before the SVIP id.
        // For example, with VIP id 5 and SVIP id 6, a good in category 6 opens the SVIP page, and
        // a good in category 7 opens nothing.
        if (goods.size() > 0) {
            Goods good = goods.get(0);
            LogUtil2.debug(className, "goods SVip Category:" + svipCategoryId + ",vip categoryId:" + vipCategoryId
                    + ",goods CategoryId" + good.getCategoryId());
            if (vipCategoryId == good.getCategoryId()) {
                MainActivity.setJumpPageIfPresent("speedin://myVip?page=vip");
                SpeedinRouter.openActivity(getApplicationContext(), "speedin://myVip?page=vip", MainActivity.class);
            } else if (svipCategoryId == good.getCategoryId()) {
                MainActivity.setJumpPageIfPresent("speedin://myVip?page=svip");
                SpeedinRouter.openActivity(getApplicationContext(), "speedin://myVip?page=svip", MainActivity.class);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil2.debug(className, "---resultCode==" + requestCode);

        // Only a RESULT_OK from the detail screen triggers a reload. Other request codes and
        // results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 从订单详情返回后，刷新订单
                case REQUEST_CODE_ORDER_DETAIL:
                    loadCachedOrders();
                    break;
            }
        }
    }

    /**
     * Checks the order with PaymentUtil before paying. 12289 builds OrderFields from the order and
     * launches PayKfjsqActivity with the saved payment way. 12290 reloads the list, and any other
     * code only dismisses the progress indicator.
     */
    private void payOrder(final Order order) {
        progressMessage.showProgress(this);

        PaymentUtil.verifyOrderAsync(this, UserSession.getInstance().getUserId(this), order.getOrderId(),
                new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        progressMessage.cancelProgress();
                        switch (msg.what) {
                            case 12289:
                                OrderFields fields = new OrderFields();
                                fields.setOrderId(order.getOrderId());
                                fields.setOrderCode(order.getOrderCode());
                                fields.setPayPlatform(order.getPayPlatform());
                                fields.setSalePrice(order.getSalePrice());
                                fields.setDiscountPrice(order.getSalePrice());

                                // Builds the goods label as "name*count" joined by "|". For
                                // example, A×2 and B×1 give "A*2|B*1" once the trailing bar is
                                // cut, and gCount becomes 2 because it counts entries rather than
                                // summing counts.
                                String gName = "";
                                int gCount = 0;
                                if (order.getGoods() != null && order.getGoods().size() > 0) {
                                    for (Goods g : order.getGoods()) {
                                        gName += (g.getName() + "*" + g.getCount() + "|");
                                    }
                                    if (gName.length() > 1) {
                                        gName = gName.substring(0, gName.length() - 1);
                                    }
                                    gCount = order.getGoods().size();
                                }

                                fields.setGoodsName(gName);
                                fields.setPreferential(order.getPreferential());
                                fields.setGoodsCount(gCount);
                                PayKfjsqActivity.launch(OrderListKfjsqActivity.this,
                                        VpnUtils.getString(getApplicationContext(), "buy_goods_select_way", ""), "SpeedinGoods", fields);

                                break;
                            case 12290:
                                loadCachedOrders();

                                break;
                        }
                        return true;
                    }
                }));
    }

}
