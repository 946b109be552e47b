/*
 * Shopping cart screen backed by a cart kept on the phone through LocalShopStore. Adding, updating
 * and removing goods run as tasks on BackgroundExecutor, write to that store, and post to a
 * Handler on the main thread. That handler reloads the cart through LoadCartTask, which asks the
 * server to fill in and group the entries. MainHandlerCallback then replaces carts, expands the
 * groups, recounts the selection and computes the totals. In normal mode the bottom button places
 * an order for the groups that have selected goods; in edit mode it deletes the goods checked in
 * the adapter. Gift picks returned from the order flow come back through onActivityResult and are
 * stored as selection updates.
 */
package cc.oasis.minor1.KfjsqUI.shop.cart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.KfjsqEntity.Cart;
import cc.oasis.minor1.KfjsqEntity.CartGoods;
import cc.oasis.minor1.KfjsqEntity.CartGoodsClient;
import cc.oasis.minor1.KfjsqEntity.CartFields;
import cc.oasis.minor1.KfjsqEntity.Goods;
import cc.oasis.minor1.KfjsqEntity.GoodsFields;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.KfjsqEntity.Sku;
import cc.oasis.minor1.KfjsqUI.shop.FillOrderKfjsqActivity;
import cc.oasis.minor1.KfjsqUI.sku.SelectGoodsKfjsqSkuFrag;
import cc.oasis.minor1.R;
import cc.oasis.minor1.adapter.CartExpandableAdapter;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.Logger;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;
import cc.oasis.minor1.viewKfjsq.swiperefresh.KfjsqSwipyRefreshLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopKfjsqCartActivity extends KfjsqBaseActivity implements View.OnClickListener {

    /**
     * Passed to FillOrderKfjsqActivity.start and matched in onActivityResult to receive the gift
     * list sent back by SelectKfjsqGiftAty.
     */
    public static final int REQUEST_SELECT_GIFT = 257;
    private static final String EXTRA_ADD_GOODS = "add_goods_cart";
    private static final int FILL_ORDER_REQUEST_CODE = 258;
    private final int SELECT_GIFT_REQUEST_CODE = 257;
    /**
     * States for updateEditState: STATE_EDIT shows the edit label, STATE_FINISH the finish label,
     * and any other value a blank label.
     */
    private final int STATE_NONE = 0;
    private final int STATE_EDIT = 1;
    private final int STATE_FINISH = 2;

    private TextView editButton;
    /**
     * 商品列表
     */
    ExpandableListView goodsListView;
    /**
     * 刷新控件
     */
    KfjsqSwipyRefreshLayout swipeRefreshLayout;
    /**
     * 空页面
     */
    View emptyView;
    /**
     * 提交按钮
     */
    TextView submitButton;
    /**
     * 消息弹框
     */
    AppMessageKfjsq appMessage;
    /**
     * 底部栏
     */
    View bottomBar;
    private View bottomPriceLayout;
    /**
     * Set by editGoodsSpec before the goods detail loads; showSpecPicker reads its SKU id and
     * count to preset the picker.
     */
    CartGoods pendingGoods;
    /**
     * 是否可编辑
     */
    boolean editMode;
    /**
     * 购物车列表
     */
    List<Cart> carts = new ArrayList<>();
    /**
     * Filled from the server result in MainHandlerCallback; the adapter holds this same list, so
     * it is changed in place and then notified.
     */
    List<CartGoods> cachedGoods = new ArrayList<>();
    public long lastPromotionId;
    TextView totalPriceText;
    TextView discountedPriceText;
    CartExpandableAdapter cartAdapter;

    private TextView selectedNumText;
    private ImageView checkBox;
    /**
     * Counts of selected and of all non-gift goods in groups with status 1, recomputed by
     * countSelected after each reload.
     */
    int selectedCount;
    private int totalCount;
    private View.OnClickListener selectAllListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (editMode) {
                // In edit mode only the adapter's local check marks change and nothing is stored;
                // checkedTotal is reset to 0 each time edit mode is entered.
                boolean selected = (checkedTotal == totalCount);
                cartAdapter.setAllChecked(!selected);
            } else {
                // When every countable good is selected, all of them are cleared; otherwise only
                // the unselected ones are set. Example: 3 of 5 selected sends the 2 unselected
                // goods with selected true, and the reload then shows 5 of 5.
                boolean isSelect = (selectedCount == totalCount);
                if (null != carts) {
                    List<CartGoodsClient> list = new ArrayList<>();
                    // 选中数据集合
                    for (Cart item : carts) {
                        if (item.getCartGoodsStatus() == 1 && item.getGoods() != null) {
                            for (CartGoods temp : item.getGoods()) {
                                // Gifts are skipped, and only goods whose flag actually changes
                                // are sent.
                                if (!temp.getPresent() && temp.isSelected() == isSelect) {
                                    CartGoodsClient client = new CartGoodsClient(temp, item.getPromotionId());
                                    client.setSelected(!isSelect);
                                    list.add(client);
                                }
                            }
                        }
                    }
                    // 存在选中数据，则进行更新操作
                    if (list.size() > 0) {
                        // An empty list means nothing would change, so no progress dialog or
                        // reload is started.
                        updateGoodsSelection(list);
                    }
                }
            }
        }
    };

    private KfjsqSwipyRefreshLayout.OnRefreshListener refreshListener = new cc.oasis.minor1.KfjsqUI.shop.cart.CartRefreshListener(this);

    CartExpandableAdapter.OnCartChangeListener cartAdapterListener = new cc.oasis.minor1.KfjsqUI.shop.cart.CartAdapterListener(this);
    private final int REQUEST_FILL_ORDER = 258;
    /**
     * Created when the activity is constructed on the main thread, so MSG_CART and MSG_SPEC are
     * handled on the UI thread even though they are sent from background tasks.
     */
    Handler mHandler = new Handler(new MainHandlerCallback(this));
    CartExpandableAdapter.OnSelectionChangeListener cartListener = new cc.oasis.minor1.KfjsqUI.shop.cart.CartItemListener(this);

    /**
     * Receives what 0 after a stored update and what 1 with the added goods; both lead to a
     * reload.
     */
    Handler cartUpdateHandler = new Handler(new CartUpdateCallback(this));

    Handler orderHandler = new Handler(new cc.oasis.minor1.KfjsqUI.shop.cart.OrderCallback(this));

    int checkedTotal;

    /**
     * Receives what 1 with the deleted goods from DeleteGoodsTask.
     */
    Handler removeHandler = new Handler(new cc.oasis.minor1.KfjsqUI.shop.cart.RemoveCallback(this));

    SelectGoodsKfjsqSkuFrag.OnSkuSelectListener skuSelectListener = new cc.oasis.minor1.KfjsqUI.shop.cart.SkuSelectListener(this);

    /**
     * 初始化数据
     */
    private void initData() {
        // Goods passed through start are added to the stored cart first; without them the cart is
        // only reloaded.
        ArrayList<Goods> goodses = (ArrayList<Goods>) getIntent().getSerializableExtra(EXTRA_ADD_GOODS);
        if (goodses != null && goodses.size() > 0) {
            List<CartGoods> list = new ArrayList<>();
            for (Goods item : goodses) {
                CartGoods temp = new CartGoods();
                temp.setGoodsId(item.getGoodsId());
                temp.setSkuId(item.getSkuId());
                temp.setCount(item.getCount());
                temp.setPropIds(item.getPropIds());
                // Newly added goods start selected, so they count toward the order right away.
                temp.setSelected(true);
                list.add(temp);
            }
            // 加车
            addGoodsToCart(list);
        } else {
            refreshCart();
        }
    }

    final void loadCartData() {
        // The load runs off the main thread, and its result comes back to mHandler as MSG_CART.
        BackgroundExecutor.execute(new LoadCartTask(this));
    }

    /**
     * 更新底部状态
     */
    void updateBottomBar() {
        // In normal mode the submit colour shows whether anything is selected and the price row is
        // visible; in edit mode the button takes the delete colour and the price row is hidden but
        // keeps its space.
        if (!editMode) {
            if (selectedCount > 0) {
                submitButton.setBackgroundColor(ContextCompat.getColor(this, R.color.cl2fc78e));
            } else {
                submitButton.setBackgroundColor(ContextCompat.getColor(this, R.color.clb2ecd6));
            }
            bottomPriceLayout.setVisibility(View.VISIBLE);
        } else {
            submitButton.setBackgroundColor(ContextCompat.getColor(this, R.color.clFFD8D1));
            bottomPriceLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SelectKfjsqGiftAty sets RESULT_OK with data only when the gift selection changed, so an
        // unchanged choice causes no update.
        if (requestCode == REQUEST_SELECT_GIFT) {
            if (resultCode == RESULT_OK && data != null) {
                List<CartGoods> cart = (List<CartGoods>) data.getSerializableExtra(SelectKfjsqGiftAty.EXTRA_GOODS_LIST);
                // A missing promotion id reads as 0, which applyGifts rejects.
                long promotionId = data.getLongExtra(SelectKfjsqGiftAty.EXTRA_SALES_PROMOTION, 0L);
                Logger.log(className, "cart:" + cart);
                // 请求更新购物车
                applyGifts(cart, promotionId);
            }
        } else if (requestCode == REQUEST_FILL_ORDER) {
            // A successful order changes the cart, so it is reloaded.
            if (resultCode == RESULT_OK) {
                refreshCart();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_right:
                toggleEditMode();
                break;
            case R.id.actionbar_back_btn:
                finish();
                break;
            case R.id.id_cart_make_order:
                submitOrder();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_shop_cart);
        initViews();
        initData();
        bindListeners();
    }

    /**
     * 更新选中数量
     */
    final void updateSelectedCount(int num) {
        // With nothing selected the text switches to the select-all label and the box is
        // unchecked; the box is checked only when num equals totalCount.
        if (num > 0) {
            selectedNumText.setText(String.format(getString(R.string.cart_selected_num), String.valueOf(num)));
            if (num == totalCount) {
                checkBox.setBackground(ContextCompat.getDrawable(this, R.drawable.check_box_checked));
            } else {
                checkBox.setBackground(ContextCompat.getDrawable(this, R.drawable.check_box_normal));
            }
        } else {
            selectedNumText.setText(getString(R.string.cart_all_selected));
            checkBox.setBackground(ContextCompat.getDrawable(this, R.drawable.check_box_normal));
        }
    }

    /**
     * 计算选中数量
     */
    final void countSelected() {
        // Both counters are reset first, so goods removed since the last reload do not linger.
        // Example: a valid group with two goods and one gift, one good selected, gives total 2 and
        // selected 1.
        selectedCount = 0;
        totalCount = 0;
        if (carts.size() > 0) {
            for (Cart item : carts) {
                if (item.getCartGoodsStatus() == 1 && item.getGoods() != null) {
                    for (CartGoods temp : item.getGoods()) {
                        if (!temp.isPresent()) {
                            totalCount += 1;
                            if (temp.isSelected())
                                selectedCount += 1;
                        }
                    }
                }
            }
        }
    }

    /**
     * 切换编辑模式
     */
    private void toggleEditMode() {
        // 可编辑状态
        editMode = !editMode;
        // Leaving edit mode restores the order label and the selection count; entering it switches
        // to delete and shows zero checked. In both branches the first argument of
        // updateBottomState is true, so the bar is always redrawn.
        if (!editMode) {
            updateEditState(STATE_EDIT);
            submitButton.setText(getString(R.string.cart_make_order));
            updateBottomState(!editMode, selectedCount);
        } else {
            updateEditState(STATE_FINISH);
            submitButton.setText(getString(R.string.cart_delete));
            checkedTotal = 0;
            updateBottomState(editMode, 0);
        }
        // The adapter switches its rows between selection marks and edit check marks.
        cartAdapter.setEditMode(editMode);
        cartAdapter.notifyDataSetChanged();
    }

    private void initViews() {
        // 消息弹框
        appMessage = new AppMessageKfjsq();
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.cart_title);
        editButton = (TextView) findViewById(R.id.action_bar_right);
        goodsListView = (ExpandableListView) findViewById(R.id.id_listView_cart);
        swipeRefreshLayout = (KfjsqSwipyRefreshLayout) findViewById(R.id.id_swipe_cart_list);
        emptyView = findViewById(R.id.id_layout_empty);
        bottomBar = findViewById(R.id.id_layout_cart_bottom);
        submitButton = (TextView) findViewById(R.id.id_cart_make_order);
        checkBox = (ImageView) findViewById(R.id.all_checkBox);
        selectedNumText = (TextView) findViewById(R.id.id_tv_check_num);
        totalPriceText = (TextView) findViewById(R.id.id_tv_total_price);
        discountedPriceText = (TextView) findViewById(R.id.id_tv_discounted_price);
        bottomPriceLayout = findViewById(R.id.id_layout_bottom_price);

        cartAdapter = new CartExpandableAdapter(this, carts);
        cartAdapter.setOnCartChangeListener(cartAdapterListener);
        goodsListView.setAdapter(cartAdapter);

        swipeRefreshLayout.setColorSchemeResources(R.color.cl1cba9b);
        // 编辑按钮
        editButton.setTextColor(ContextCompat.getColor(this, R.color.cl666666));
        editButton.setTextSize(14);
        editButton.setText("");
        editButton.setVisibility(View.VISIBLE);

        checkBox.setOnClickListener(selectAllListener);

    }

    private void bindListeners() {
        submitButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        cartAdapter.setOnSelectionChangeListener(cartListener);
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
        goodsListView.setOnGroupClickListener(new cc.oasis.minor1.KfjsqUI.shop.cart.GroupClickListener(this));
    }


    /**
     * In edit mode the goods checked in the adapter are deleted, and an empty check set does
     * nothing. Otherwise each valid group with at least one selected good, gifts included, is
     * added once (the break stops after the first hit), and the whole group is handed to the order
     * screen.
     */
    private void submitOrder() {
        if (editMode) {
            List<CartGoods> list = cartAdapter.getCheckedGoods();
            if (list.size() <= 0) {
                return;
            }
            deleteGoods(list);
        } else {
            ArrayList<Cart> cartList = new ArrayList<>();
            for (Cart item : carts) {
                if (item != null && item.getCartGoodsStatus() == 1 && item.getGoods() != null) {
                    for (CartGoods temp : item.getGoods()) {
                        if (temp.isSelected()) {
                            cartList.add(item);
                            break;
                        }
                    }
                }
            }
            if (cartList.size() > 0) {
                // 切换到下订单界面
                FillOrderKfjsqActivity.start(this, cartList, null, REQUEST_SELECT_GIFT, REQUEST_FILL_ORDER);
            }
        }

    }

    /**
     * 刷新购物车
     */
    final void refreshCart() {
        // Posted with a 200 ms delay to the refresh layout, so the spinner is turned on and the
        // load is started from the main thread.
        swipeRefreshLayout.postDelayed(new RefreshDelayTask(this), 200);
    }

    /**
     * 更新购物车
     */
    void updateGoodsSelection(List<CartGoodsClient> selectedGoods) {
        // The progress text stays up until MainHandlerCallback cancels it after the reload.
        appMessage.showProgressText(this, getString(R.string.common_loading));
        BackgroundExecutor.execute(new UpdateSelectionTask(this, selectedGoods));
    }

    /**
     * 移除购物车
     */
    void deleteGoods(List<CartGoods> goods) {
        appMessage.showProgressText(this, getString(R.string.common_loading));
        BackgroundExecutor.execute(new DeleteGoodsTask(this, goods));
    }

    /**
     * 更新编辑模式状态
     */
    private void updateEditState(int state) {
        Logger.log(className, "edit state:" + state);
        switch (state) {
            case STATE_EDIT:
                editButton.setText(R.string.cart_edit);
                break;
            case STATE_FINISH:
                editButton.setText(R.string.cart_edit_finish);
                break;
            default:
                editButton.setText("");
                break;
        }
    }

    public static void start(Context context, List<Goods> goods) {
        // The goods are copied into an ArrayList so they can go into the intent as a Serializable
        // extra; an empty list still opens the screen, and initData then only reloads.
        if (context != null && goods != null && goods.size() >= 0) {
            ArrayList<Goods> goodsList = new ArrayList<>();
            for (Goods temp : goods) {
                goodsList.add(temp);
            }
            Intent intent = new Intent(context, ShopKfjsqCartActivity.class);
            intent.putExtra(EXTRA_ADD_GOODS, goodsList);
            context.startActivity(intent);
        }
    }

    /**
     * 跟踪购物车移除操作
     *
     * @param status  操作状态
     * @param msg     错误信息
     * @param goods   当前商品
     */
    void trackRemoveFromCart(int status, String msg, List<CartGoods> goods) {
        // One event per good. Unit price is parsed from the price string and falls back to 0 if
        // parsing fails; goods_price is unit price times count. Example: "12.50" with count 2
        // gives 25.00. An empty price leaves out both price keys. Status 1 sends an empty msg; any
        // other status sends 0 with the given msg.
        if (goods != null && goods.size() > 0) {
            for (CartGoods item : goods) {
                Map<String, Object> eventMap = new HashMap<>(6);
                eventMap.put("category_id", item.getCategoryId());
                eventMap.put("goods_id", item.getGoodsId());
                eventMap.put("goods_name", item.getName());
                eventMap.put("goods_quantity", item.getCount());
                if (!TextUtils.isEmpty(item.getPrice())) {
                    BigDecimal price;
                    try {
                        price = new BigDecimal(item.getPrice());
                    } catch (Exception e) {
                        price = new BigDecimal(0);
                    }
                    eventMap.put("unit_price", price);
                    eventMap.put("goods_price", price.multiply(BigDecimal.valueOf(item.getCount())));
                }
                if (status == 1) {
                    eventMap.put("status", 1);
                    eventMap.put("msg", "");
                } else {
                    eventMap.put("status", 0);
                    eventMap.put("msg", msg);
                }
                trackEvent("RemoveFromCart", eventMap);
            }
        }
    }

    /**
     * 更新底部状态
     */
    void updateBottomState(boolean boo, int num) {
        // Does nothing when boo is false; MainHandlerCallback passes !editMode, so a reload in
        // edit mode leaves the bottom bar as edit mode set it.
        if (boo) {
            updateSelectedCount(num);
            updateBottomBar();
        }
    }

    private void applyGifts(List<CartGoods> cart, long promotionId) {
        // A null list or a promotion id of 0 or less is ignored; otherwise every returned gift is
        // stored with the group's promotion id.
        if (cart != null && promotionId > 0L) {
            List<CartGoodsClient> list = new ArrayList<>();
            for (CartGoods temp : cart) {
                CartGoodsClient client = new CartGoodsClient(temp, promotionId);
                list.add(client);
            }
            updateGoodsSelection(list);
        }
    }

    /**
     * 添加商品到购物车
     */
    private void addGoodsToCart(List<CartGoods> goods) {
        appMessage.showProgressText(this, getString(R.string.common_loading));
        BackgroundExecutor.execute(new AddGoodsTask(this, goods));
    }

    /**
     * 修改商品规格
     */
    void editGoodsSpec(CartGoods goods) {
        if (goods == null) {
            return;
        }
        // Stored before the task starts, because the detail result carries only the goods and not
        // which cart entry asked for it.
        pendingGoods = goods;
        appMessage.showProgressText(this, getString(R.string.common_loading));
        BackgroundExecutor.execute(new EditSpecTask(this, goods));
    }

    /**
     * 跟踪购物车添加操作
     *
     * @param status  操作状态
     * @param msg     错误信息
     * @param goods   当前商品
     */
    void trackAddToCart(int status, String msg, List<CartGoods> goods) {
        // Same event layout as trackRemoveFromCart; CartUpdateCallback calls it with status 1
        // after goods are stored.
        if (goods != null && goods.size() > 0) {
            for (CartGoods item : goods) {
                Map<String, Object> eventMap = new HashMap<>(6);
                eventMap.put("category_id", item.getCategoryId());
                eventMap.put("goods_id", item.getGoodsId());
                eventMap.put("goods_name", item.getName());
                eventMap.put("goods_quantity", item.getCount());
                if (!TextUtils.isEmpty(item.getPrice())) {
                    BigDecimal price;
                    try {
                        price = new BigDecimal(item.getPrice());
                    } catch (Exception e) {
                        price = new BigDecimal(0);
                    }
                    eventMap.put("unit_price", price);
                    eventMap.put("goods_price", price.multiply(BigDecimal.valueOf(item.getCount())));
                }
                if (status == 1) {
                    eventMap.put("status", 1);
                    eventMap.put("msg", "");
                } else {
                    eventMap.put("status", 0);
                    eventMap.put("msg", msg);
                }
                trackEvent("AddToCart", eventMap);
            }
        }
    }

    /**
     * Values of Message.what on mHandler: MSG_CART for a loaded cart, MSG_SPEC for goods detail.
     */
    static final int MSG_CART = 0;
    static final int MSG_SPEC = 1;

    /** Starts the reload with the spinner on. */
    static final class RefreshDelayTask implements Runnable {
        private final ShopKfjsqCartActivity activity;

        RefreshDelayTask(ShopKfjsqCartActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.swipeRefreshLayout.setRefreshing(true);
            activity.loadCartData();
        }
    }

    /** Sends the cart kept on the phone to the server, which fills it in and groups it. */
    static final class LoadCartTask implements Runnable {
        private final ShopKfjsqCartActivity activity;

        LoadCartTask(ShopKfjsqCartActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            Context app = activity.getApplicationContext();
            List<CartGoodsClient> local = LocalShopStore.cart(app);
            // An empty stored cart skips the server call; arg1 1 marks this so MainHandlerCallback
            // clears the list instead of showing a network error for the null result.
            ServerData<CartFields> result = local.isEmpty() ? null : new ServerApi().selectSalesPromotion(app, local);
            Message msg = activity.mHandler.obtainMessage(MSG_CART, local.isEmpty() ? 1 : 0, 0, result);
            activity.mHandler.sendMessage(msg);
        }
    }

    /** Count, selection, SKU or gift changes, kept on the phone; then the cart is reloaded. */
    static final class UpdateSelectionTask implements Runnable {
        private final ShopKfjsqCartActivity activity;
        private final List<CartGoodsClient> changes;

        UpdateSelectionTask(ShopKfjsqCartActivity activity, List<CartGoodsClient> changes) {
            this.activity = activity;
            this.changes = changes;
        }

        @Override
        public void run() {
            // Changes are written locally, then what 0 only triggers a reload.
            LocalShopStore.updateCart(activity.getApplicationContext(), changes);
            activity.cartUpdateHandler.sendEmptyMessage(0);
        }
    }

    /** Goods given to the screen at start are put in the cart. */
    static final class AddGoodsTask implements Runnable {
        private final ShopKfjsqCartActivity activity;
        private final List<CartGoods> goods;

        AddGoodsTask(ShopKfjsqCartActivity activity, List<CartGoods> goods) {
            this.activity = activity;
            this.goods = goods;
        }

        @Override
        public void run() {
            // Each good is stored one at a time; what 1 then carries the list so the additions are
            // tracked before the reload.
            for (CartGoods item : goods) {
                LocalShopStore.addToCart(activity.getApplicationContext(), item.getGoodsId(), item.getSkuId(),
                        item.getPropIds(), item.getCount());
            }
            activity.cartUpdateHandler.sendMessage(activity.cartUpdateHandler.obtainMessage(1, goods));
        }
    }

    /** Removes the goods, with the gifts of the same entries. */
    static final class DeleteGoodsTask implements Runnable {
        private final ShopKfjsqCartActivity activity;
        private final List<CartGoods> goods;

        DeleteGoodsTask(ShopKfjsqCartActivity activity, List<CartGoods> goods) {
            this.activity = activity;
            this.goods = goods;
        }

        @Override
        public void run() {
            List<Long> ids = new ArrayList<>();
            for (CartGoods item : goods) {
                // Entries are removed by cart id, not goods id.
                ids.add(item.getCartId());
            }
            LocalShopStore.removeFromCart(activity.getApplicationContext(), ids);
            activity.removeHandler.sendMessage(activity.removeHandler.obtainMessage(1, goods));
        }
    }

    /** Loads the goods of an entry for its SKU picker. */
    static final class EditSpecTask implements Runnable {
        private final ShopKfjsqCartActivity activity;
        private final CartGoods goods;

        EditSpecTask(ShopKfjsqCartActivity activity, CartGoods goods) {
            this.activity = activity;
            this.goods = goods;
        }

        @Override
        public void run() {
            // Asks the server for the goods detail by goods id; the result is handed to the main
            // thread as MSG_SPEC.
            ServerData<GoodsFields> result = new ServerApi().getGoodsDetail(activity.getApplicationContext(), goods.getGoodsId());
            activity.mHandler.sendMessage(activity.mHandler.obtainMessage(MSG_SPEC, result));
        }
    }

    /** After a change on the phone the cart is loaded again; added goods are also reported. */
    static final class CartUpdateCallback implements Handler.Callback {
        private final ShopKfjsqCartActivity activity;

        CartUpdateCallback(ShopKfjsqCartActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Only AddGoodsTask sends what 1, so tracking happens only for goods added at start.
            if (msg.what == 1) {
                activity.trackAddToCart(1, "", (List<CartGoods>) msg.obj);
            }
            activity.loadCartData();
            return true;
        }
    }

    /**
     * The filled-in cart: groups, selection counts and totals. The total is the sum of price x
     * count of the selected goods (not gifts) in valid groups; the discount is the cut of each
     * triggered promotion that has selected goods; the price to pay is the total less the
     * discount. what 1 is the goods of an entry being edited, for its SKU picker.
     */
    static final class MainHandlerCallback implements Handler.Callback {
        private final ShopKfjsqCartActivity activity;

        MainHandlerCallback(ShopKfjsqCartActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean handleMessage(Message msg) {
            ShopKfjsqCartActivity a = activity;
            // Progress and spinner stop on every message, including failures and spec loads.
            a.appMessage.cancelProgress();
            a.swipeRefreshLayout.setRefreshing(false);
            if (msg.what == MSG_SPEC) {
                showSpecPicker(a, (ServerData<GoodsFields>) msg.obj);
                return true;
            }
            ServerData<CartFields> result = (ServerData<CartFields>) msg.obj;
            // arg1 0 means the server was asked. A null result shows a bad-network toast, and a
            // status other than 1 shows the server's status and message; in both cases the current
            // list is kept. With arg1 1 the null result falls through and clears the list.
            if (msg.arg1 == 0 && (result == null || result.getStatus() != 1)) {
                if (result == null) {
                    ToastUtil.showBriefToastText(a, a.getString(R.string.common_bad_net));
                } else {
                    a.showServerStatusError(result.getStatus());
                    ToastUtil.showBriefToastText(a, result.getMsg());
                }
                return true;
            }
            a.carts.clear();
            if (result != null && result.getFields() != null && result.getFields().getCarts() != null) {
                a.carts.addAll(result.getFields().getCarts());
            }
            a.cartAdapter.notifyDataSetChanged();
            // Every group is expanded after each reload, so groups collapsed by the user open
            // again.
            for (int i = 0; i < a.carts.size(); i++) {
                a.goodsListView.expandGroup(i);
            }
            a.emptyView.setVisibility(a.carts.isEmpty() ? View.VISIBLE : View.GONE);
            a.bottomBar.setVisibility(a.carts.isEmpty() ? View.GONE : View.VISIBLE);
            a.countSelected();
            // The bottom bar is updated only outside edit mode.
            a.updateBottomState(!a.editMode, a.selectedCount);

            BigDecimal total = BigDecimal.ZERO;
            BigDecimal discount = BigDecimal.ZERO;
            for (Cart cart : a.carts) {
                if (cart.getCartGoodsStatus() != 1 || cart.getGoods() == null) {
                    continue;
                }
                boolean anySelected = false;
                for (CartGoods goods : cart.getGoods()) {
                    // Example: group A (status 1) with a selected good at "10.00" x 2 and an
                    // unselected one at "5" x 1, and triggered group B with a selected good at "8"
                    // x 1 and cut "3": total 28, discount 3, pay 25.00.
                    if (goods.isSelected() && !CartExpandableAdapter.isGift(goods) && !TextUtils.isEmpty(goods.getPrice())) {
                        total = total.add(new BigDecimal(goods.getPrice()).multiply(BigDecimal.valueOf(goods.getCount())));
                        anySelected = true;
                    }
                }
                // A triggered group's cut counts only if at least one of its paid goods is
                // selected.
                if (anySelected && cart.isTriggered() && !TextUtils.isEmpty(cart.getPromotionCut())) {
                    discount = discount.add(new BigDecimal(cart.getPromotionCut()));
                }
            }
            // The payable amount never goes below zero, even when the cuts exceed the total.
            BigDecimal pay = total.subtract(discount).max(BigDecimal.ZERO);
            // The price line shows the amount after discount, not the gross total, rounded half up
            // to two decimals.
            a.totalPriceText.setText(a.getString(R.string.common_currency) + " " + pay.setScale(2, BigDecimal.ROUND_HALF_UP));
            a.discountedPriceText.setText(a.getString(R.string.common_currency) + " " + discount.setScale(2, BigDecimal.ROUND_HALF_UP));
            return true;
        }

        private static void showSpecPicker(ShopKfjsqCartActivity a, ServerData<GoodsFields> result) {
            // Any missing part of the result, or a missing pendingGoods, gives the bad-network
            // toast and no picker.
            if (result == null || result.getStatus() != 1 || result.getFields() == null
                    || result.getFields().getGoods() == null || result.getFields().getGoods().isEmpty()
                    || a.pendingGoods == null) {
                ToastUtil.showBriefToastText(a, a.getString(R.string.common_bad_net));
                return;
            }
            Goods goods = result.getFields().getGoods().get(0);
            Sku current = null;
            if (goods.getSkues() != null) {
                for (Sku sku : goods.getSkues()) {
                    // Finds the entry's current SKU by id; if several match the last one wins, and
                    // if none match the picker gets null.
                    if (sku.getId() == a.pendingGoods.getSkuId()) {
                        current = sku;
                    }
                }
            }
            SelectGoodsKfjsqSkuFrag picker = SelectGoodsKfjsqSkuFrag.newInstance(a.pendingGoods.getCount(), current,
                    goods.getProperties(), goods.getSkues(), goods.getImageUrl());
            picker.setListener(a.skuSelectListener);
            // Shown as a dialog fragment; the chosen SKU goes to skuSelectListener.
            picker.show(a.getSupportFragmentManager(), "dialog");
        }
    }

}
