/*
 * Builds and submits a shop order, either from the selected lines of one or more carts or from a
 * single goods item with a chosen SKU. onCreate fills cartGoods, giftGoods and promotions from the
 * intent according to place, computes the subtotal, then loads promotions and coupons in the
 * background and loads the delivery address when the goods need one. Background tasks post their
 * replies to three Handlers (promotion, freight, order), whose callbacks update the shared
 * discount, freight and amount fields and call recalculateTotal. Placing an order first makes sure
 * freight was fetched for a selected address, then builds GoodsForReq lines, appends gifts, posts
 * the order and, on success, opens payment and finishes with RESULT_OK.
 */
package cc.oasis.minor1.KfjsqUI.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.R;
import cc.oasis.minor1.KfjsqEntity.Cart;
import cc.oasis.minor1.KfjsqEntity.CartFields;
import cc.oasis.minor1.KfjsqEntity.CartGoodsClient;
import cc.oasis.minor1.KfjsqEntity.CouponList;
import cc.oasis.minor1.KfjsqEntity.OrderFields;
import cc.oasis.minor1.KfjsqEntity.ParamGoods;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.KfjsqEntity.CartGoods;
import cc.oasis.minor1.KfjsqEntity.Coupon;
import cc.oasis.minor1.KfjsqEntity.Freight;
import cc.oasis.minor1.KfjsqEntity.Goods;
import cc.oasis.minor1.KfjsqEntity.GoodsForOrder;
import cc.oasis.minor1.KfjsqEntity.GoodsForReq;
import cc.oasis.minor1.KfjsqEntity.Promotion;
import cc.oasis.minor1.KfjsqEntity.PromotionGoods;
import cc.oasis.minor1.KfjsqEntity.Property;
import cc.oasis.minor1.KfjsqEntity.PropertyForReq;
import cc.oasis.minor1.KfjsqEntity.ReceivingAddr;
import cc.oasis.minor1.KfjsqEntity.SalesPromotion;
import cc.oasis.minor1.KfjsqEntity.Sku;
import cc.oasis.minor1.KfjsqUI.KfjsqSelectCouponActivity;
import cc.oasis.minor1.KfjsqUI.PayKfjsqActivity;
import cc.oasis.minor1.KfjsqUI.shop.address.AddressHelper;
import cc.oasis.minor1.KfjsqUI.shop.cart.LocalShopStore;
import cc.oasis.minor1.KfjsqUI.shop.address.DeliveryAddressEditActivity;
import cc.oasis.minor1.KfjsqUI.shop.address.DeliveryAddressKfjsqActivity;
import cc.oasis.minor1.KfjsqUI.shop.address.LogisticsLinesKfjsqActivity;
import cc.oasis.minor1.adapter.CartGoodsAdapter;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.DiscountWayUtil;
import cc.oasis.minor1.commonKfjsq.util.JsonUtil;
import cc.oasis.minor1.commonKfjsq.util.Logger;
import cc.oasis.minor1.commonKfjsq.util.PrefsUtil;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.commonKfjsq.util.HtmlUtil;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;
import cc.oasis.minor1.viewKfjsq.ClearEditTextAutoKfjsq;
import cc.oasis.minor1.viewKfjsq.KfjsqSelectOrderCouponDialog;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqCommonDlg;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FillOrderKfjsqActivity extends KfjsqBaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys: start writes all three, initData reads ARG_PLACE, and the reader that
     * place selects reads ARG_CART_LIST or ARG_GOODS.
     */
    private static final String ARG_GOODS = "arg_goods";
    private static final String ARG_CART_LIST = "arg_cart_list";
    private static final String ARG_PLACE = "arg_place";
    /**
     * The single-goods request read from ARG_GOODS; it is set only when place is PLACE_GOODS, and
     * buildGoodsOrder takes the ordered count and the SKU from it.
     */
    private GoodsForOrder orderGoods;
    Goods goods;
    /**
     * PLACE_CART or PLACE_GOODS from the intent; a missing extra gives 0, which matches neither,
     * so no goods are read and no order can be built.
     */
    int place;
    /**
     * Order summary built as "name*count" parts joined by "|", e.g. "Tea*2|Cup*1"; buildCartOrder
     * or buildGoodsOrder sets it and appendGiftGoods adds the gifts after another "|".
     */
    String goodsSummary = "";
    public static final int PLACE_CART = 0x101;
    public static final int PLACE_GOODS = 0x102;
    /**
     * The paid order lines. CartGoodsAdapter receives this same list instance, so it is filled in
     * place and never reassigned, letting goodsAdapter.notifyDataSetChanged show its contents.
     */
    List<CartGoods> cartGoods = new ArrayList<>();
    /**
     * Gift lines; GiftGoodsAdapter is built on this same instance, and appendGiftGoods sends them
     * with the order only when a promotion or coupon is in use.
     */
    List<CartGoods> giftGoods = new ArrayList<>();
    /**
     * Mode of the last promotion visited by refreshDiscountInfo.
     */
    private int promotionMode = 0;
    /**
     * Kind of discount in use: -1 none available, 0 promotions, 1 coupon, 2 the user chose none.
     * It selects the giftPriceView text, whether the coupon id is sent and whether gifts are
     * appended.
     */
    int discountType = -1;
    /**
     * Sales promotions for the order: built from the carts for PLACE_CART, replaced by the server
     * reply for PLACE_GOODS; triggered ones win over a coupon in refreshDiscountInfo.
     */
    List<SalesPromotion> promotions = new ArrayList<>();
    /**
     * Coupon in use when no promotion is triggered; set from the best-coupon pick, the coupon list
     * result or the dialog, and cleared when promotions or no discount are chosen.
     */
    Coupon selectedCoupon = null;
    /**
     * Request codes matched in onActivityResult for the coupon list, address list, address editor
     * and delivery line picker.
     */
    private static final int REQ_SELECT_COUPON = 0x1001;
    private static final int REQ_SELECT_ADDRESS = 0x1002;
    private static final int REQ_ADD_ADDRESS = 0x1003;
    private static final int REQ_SELECT_FREIGHT = 0x1004;
    private EditText remarksInput;
    /**
     * Input-type property fields keyed by property name. The LinkedHashMap keeps insertion order,
     * so collectPropertyInputs reports the first empty field in the order the fields were added.
     */
    private Map<String, ClearEditTextAutoKfjsq> propertyInputs = new LinkedHashMap<>();
    /**
     * Past values per property name, loaded from and saved to the "key_user_property_list"
     * preference; bindPropertyHints turns each list into the drop-down of a field.
     */
    private Map<String, List<String>> propertyHints = new HashMap<>();
    String discountTitle = "";
    private TextView totalPriceView;
    /**
     * True for cart orders and for non-virtual goods. When false, the address and freight rows are
     * hidden, placeOrder skips the freight step and recalculateTotal adds no freight.
     */
    boolean isAddressRequired;
    private TextView sumPriceView;
    private TextView giftPriceView;
    private RecyclerView giftGoodsList;
    private com.zhy.adapter.recyclerview.CommonAdapter giftAdapter;
    private HeaderAndFooterWrapper goodsAdapter;
    TextView discountedPriceView;
    TextView noGiftView;
    AppMessageKfjsq messageHelper;
    private LinearLayout dynContainer;
    /**
     * Money in BigDecimal: total = subtotal, minus discountAmount when it is above zero, plus
     * freightAmount when an address is required and freight was selected; promotionDiscount is the
     * promotion part of the discount.
     */
    BigDecimal total, subtotal, discountAmount, freightAmount,promotionDiscount;
    private View addressItemView;
    ReceivingAddr selectedAddress;
    private TextView addressPhoneView;
    private TextView addressNoteView;
    private TextView addressNameView;
    private View freightItemView;
    private TextView freightValueView;
    private TextView freightTitleView;
    Freight freight;
    List<Freight> freightLines = new ArrayList<>();
    TextView preferentialInfoView;
    LinearLayout giftLayout;
    RelativeLayout discountSelectLayout;
    /**
     * When set, tapping the discount row opens the dialog from the data already held instead of
     * reloading promotions and coupons.
     */
    boolean discountLocked;
    ImageView discountArrow;
    KfjsqSelectOrderCouponDialog couponDialog;
    List<Coupon> coupons;
    /**
     * Set when a delivery line is confirmed, by the line picker or by a freight reply loaded for
     * ordering; onAddressResult clears it, so a new address needs new freight.
     */
    boolean freightSelected;
    /**
     * These Handlers take no Looper, so they bind to the thread that creates the activity; their
     * callbacks therefore run on the main thread and may touch the views.
     */
    Handler freightHandler = new Handler(new FreightLoadHandlerCallback(this));
    Handler promotionHandler = new Handler(new PromotionHandlerCallback(this));
    KfjsqSelectOrderCouponDialog.onBtnClickListener couponListener =
            new CouponSelectListener(this);
    AddressHelper.AddressSelectListener addressSelectListener =
            new AddressSelectedListener(this);
    /**
     * Address id to look for when addresses are reloaded; 0 makes AddressSelectedListener pick the
     * default address instead.
     */
    long selectedAddressId;
    AddressHelper.AddressLoadListener addressLoadListener =
            new AddressChangedListener(this);
    /**
     * Address load state; it decides what tapping the header and placing the order do, and which
     * text refreshAddressView shows.
     */
    AddressState addressState = AddressState.None;
    Handler orderHandler = new Handler(new OrderHandlerCallback(this));
    /**
     * One listener shared by the remarks field and every property field, so Done on any of them
     * closes the keyboard.
     */
    private TextView.OnEditorActionListener editorActionListener = new InputEditorActionListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_fill_order);
        // Hints must be loaded before initData, because the property fields added while reading
        // the goods bind their drop-downs from propertyHints.
        loadPropertyHints();
        // Views come before data: the intent readers use goodsAdapter, giftLayout, giftAdapter and
        // dynContainer, which initViews creates.
        initViews();
        // Must follow initViews, which looks up freightItemView from the footer.
        bindClickListeners();
        initData();
    }

    /**
     * 初始化页面数据
     */
    private void initData() {
        Intent intent = getIntent();
        // The place extra chooses the reader; each reader sets isAddressRequired and fills
        // cartGoods, and the cart reader also fills giftGoods and promotions.
        place = intent.getIntExtra(ARG_PLACE, 0);
        if (place == PLACE_CART) {
            readCartFromIntent(intent);
        } else if (place == PLACE_GOODS) {
            readGoodsFromIntent(intent);
        }
        // discountAmount is still null here, so the first total equals the subtotal, e.g. two
        // lines of 12.50 x 2 and 5 x 1 give 30.00.
        calculateSubtotal();
        recalculateTotal();
        //加载优惠活动
        loadPromotions(cartGoods, 1);
        if (isAddressRequired) {
            // The loaded list comes back through addressSelectListener, which picks the wanted or
            // default address and calls onAddressResult.
            AddressHelper.loadAddress(getApplicationContext(), addressSelectListener);
        } else {
            addressItemView.setVisibility(View.GONE);

            hideFreightView();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log("---------->", "用户选择的卡券");
        if (requestCode == REQ_SELECT_COUPON) {
            // The coupon list answers with result code 1, not RESULT_OK; the coupon comes as JSON
            // in "RESULT" and is shown in the open discount dialog.
            if (resultCode == 1) {
                String serializableExtra = data.getStringExtra("RESULT");
                Logger.log("---------->", "用户选择的卡券：" + serializableExtra);
                selectedCoupon = JsonUtil.fromJson(serializableExtra, Coupon.class);
                couponDialog.updateCouponInfo(selectedCoupon);
            }
        } else if (requestCode == REQ_SELECT_ADDRESS) {
            if (resultCode == RESULT_OK) {
                // The address list returns the address and a load state; when the state is
                // missing, 1 is used, which onAddressResult maps to Err.
                onAddressResult((ReceivingAddr)
                                data.getSerializableExtra("param_res_select_address"),
                        data.getIntExtra("param_res_address_state", 1));
            }
        } else if (requestCode == REQ_ADD_ADDRESS) {
            if (resultCode == RESULT_OK) {
                // The id of the newly added address is kept, so the reload below selects that
                // address instead of the default one.
                selectedAddressId =
                        data.getLongExtra(DeliveryAddressEditActivity.RESULT_ID_KEY, 0L);
                AddressHelper.loadAddress(getApplicationContext(),
                        addressSelectListener);
            }
        } else if (requestCode == REQ_SELECT_FREIGHT) {
            if (resultCode == RESULT_OK) {
                Freight freight = (Freight)
                        data.getSerializableExtra("res_param_freight");
                // A picked line replaces the current one and counts as confirmed, so its charge,
                // parsed from the logistics charge string, enters the total.
                if (freight != null) {
                    this.freight = freight;
                    freightSelected = true;
                    freightAmount = new BigDecimal(this.freight.getLogisticsCharge());
                    refreshFreightView();
                    recalculateTotal();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_rl_select_discount:
                // arg1 3 makes the promotion callback open the dialog straight away; msg.obj stays
                // null, and the callback returns before reading it.
                if (discountLocked) {
                    Message msg = promotionHandler.obtainMessage();
                    msg.what = 1;
                    msg.arg1 = 3;
                    promotionHandler.sendMessage(msg);
                } else {
                    // Load type 2 refreshes promotions and coupons from the server, then opens the
                    // discount dialog with them.
                    loadPromotions(cartGoods, 2);
                }
                break;
            case R.id.actionbar_back_btn:
                finish();
                break;
            case R.id.id_freight_item:
                // Opens the delivery line picker with the current line's type and the lines
                // already loaded; the chosen line returns under REQ_SELECT_FREIGHT.
                LogisticsLinesKfjsqActivity.start(this, REQ_SELECT_FREIGHT, this.freight.getType(),
                        this.freightLines);
                break;
            case R.id.id_tv_place_order:
                placeOrder();
                break;
            case R.id.id_fill_order_header:
                // With an existing or failed address state, the list opens to pick from (an id
                // would make it return that address at once). With no address at all, the editor
                // opens in first-add mode.
                if (addressState == AddressState.Selected ||
                        addressState == AddressState.NoneDefault ||
                        addressState == AddressState.Err) {
                    Intent intent = new Intent(this,
                            DeliveryAddressKfjsqActivity.class);
                    startActivityForResult(intent, REQ_SELECT_ADDRESS);
                } else if (addressState == AddressState.None) {
                    Intent intent = new Intent(this,
                            DeliveryAddressEditActivity.class);
                    intent.putExtra("param_operate", 1);
                    intent.putExtra("param_is_first_add", true);
                    startActivityForResult(intent, REQ_ADD_ADDRESS);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 提交订单
     */
    private void placeOrder() {
        // Without confirmed freight, the address state decides the next step: the list for a
        // failed load, a prompt to add or pick an address, or a freight request that places the
        // order when it returns.
        if (isAddressRequired && !freightSelected) {
            if (addressState == AddressState.Err) {
                Intent intent = new Intent(this,
                        DeliveryAddressKfjsqActivity.class);
                intent.putExtra("param_req_select_id", selectedAddressId);
                startActivityForResult(intent, REQ_SELECT_ADDRESS);
            } else if (addressState == AddressState.None) {
                new KfjsqCommonDlg(this)
                        .setTitleText(getString(R.string.fill_pls_add_address), false)
                        .setCancelText(getString(R.string.common_cancel))
                        .setConfirmText(getString(R.string.fill_go_add_address))
                        .setSureClickListener(new ConfirmAddressDialogListener(this))
                        .show();

            } else if (addressState == AddressState.NoneDefault) {
                new KfjsqCommonDlg(this)
                        .setTitleText(getString(R.string.fill_pls_select_address), false)
                        .setCancelText(getString(R.string.common_cancel))
                        .setConfirmText(getString(R.string.fill_go_select_address))
                        .setSureClickListener(new SelectAddressDialogListener(this))
                        .show();
            } else {
                if(selectedAddress != null){
                    // isOrder true makes the freight reply mark freight as selected and call
                    // submitByPlace, so the order goes out after the charge is known.
                    requestFreight(cartGoods, selectedAddress.getId(), true);
                }else{
                    Intent intent = new Intent(this,
                            DeliveryAddressKfjsqActivity.class);
                    intent.putExtra("param_req_select_id", selectedAddressId);
                    startActivityForResult(intent, REQ_SELECT_ADDRESS);
                }
            }
        } else {
            // The progress is cancelled by the order reply, or by buildGoodsOrder when a property
            // field is empty.
            messageHelper.showProgressText(this,
                    getString(R.string.common_loading));
            submitByPlace();
        }
    }

    /**
     * 刷新物流视图
     */
    final void refreshFreightView() {
        // With no line yet the row keeps its current visibility; otherwise it shows the line's
        // title and "currency charge", e.g. "¥ 8".
        if (freight != null) {
            freightItemView.setVisibility(View.VISIBLE);
            freightTitleView.setText(freight.getTitle() != null ? freight.getTitle() : "");
            freightValueView.setText(String.valueOf(getString(R.string.common_currency) + " " +
                    freight.getLogisticsCharge()));
        }
    }

    /**
     * 隐藏物流视图
     */
    final void hideFreightView() {
        freightItemView.setVisibility(View.GONE);
    }

    private void initViews() {
        messageHelper = new AppMessageKfjsq();
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.fill_order_title);
        // Header and footer are inflated without a parent and added to the HeaderAndFooterWrapper,
        // so the address, gifts, discount, freight and remarks scroll with the goods list.
        View footerView = LayoutInflater.from(this).inflate(R.layout.layout_fill_order_bottom, null);
        View headView = LayoutInflater.from(this).inflate(R.layout.layout_fill_order_head, null);
        addressItemView = headView.findViewById(R.id.id_select_address_item);
        addressNameView = (TextView) addressItemView.findViewById(R.id.link_name_or_note);
        addressPhoneView = (TextView) addressItemView.findViewById(R.id.id_tv_tel);
        addressNoteView = (TextView) addressItemView.findViewById(R.id.id_location_valid_note);
        RecyclerView goodsView = (RecyclerView) findViewById(R.id.id_order_goods_list);
        TextView placeOrderBtn = (TextView) findViewById(R.id.id_tv_place_order);
        totalPriceView = (TextView) findViewById(R.id.id_order_discount_price);
        discountedPriceView = (TextView) findViewById(R.id.id_tv_discounted_price);
        giftGoodsList = (RecyclerView) footerView.findViewById(R.id.id_gift_goods_list);
        giftLayout = (LinearLayout) footerView.findViewById(R.id.id_layout_gift_goods);
        sumPriceView = (TextView) footerView.findViewById(R.id.id_tv_sum_price);
        giftPriceView = (TextView) footerView.findViewById(R.id.id_tv_gift_price);
        preferentialInfoView = (TextView) footerView.findViewById(R.id.id_tv_preferential_info);
        remarksInput = (EditText) footerView.findViewById(R.id.id_et_input_remarks);
        dynContainer = (LinearLayout) footerView.findViewById(R.id.id_view_dyn_container);
        freightItemView = footerView.findViewById(R.id.id_freight_item);
        freightValueView = (TextView) footerView.findViewById(R.id.id_tv_fill_carriage_value);
        freightTitleView = (TextView) footerView.findViewById(R.id.id_tv_fill_carriage);
        discountSelectLayout = (RelativeLayout) footerView.findViewById(R.id.id_rl_select_discount);
        discountArrow = (ImageView) footerView.findViewById(R.id.id_iV_discount_arrow);
        noGiftView = (TextView) footerView.findViewById(R.id.id_tv_no_gift);
        footerView.findViewById(R.id.id_rl_select_discount).setOnClickListener(this);
        headView.setOnClickListener(this);
        remarksInput.setOnEditorActionListener(editorActionListener);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        goodsView.setLayoutManager(linearLayoutManager);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        giftGoodsList.setLayoutManager(linearLayoutManager);
        initGiftList();
        placeOrderBtn.setOnClickListener(this);
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
        // The adapter shares the cartGoods list, which the intent readers fill later.
        CartGoodsAdapter adapter = new CartGoodsAdapter(this, cartGoods);
        goodsAdapter = new HeaderAndFooterWrapper<>(adapter);
        goodsAdapter.addHeaderView(headView);
        goodsAdapter.addFootView(footerView);
        goodsView.setAdapter(goodsAdapter);
    }

    /**
     * 刷新地址界面视图
     */
    final void refreshAddressView() {
        // Err, None and NoneDefault show only a message in the name view; Selected shows name,
        // phone and "area detail" when an address is held.
        switch (addressState) {
            case Err:
                addressPhoneView.setVisibility(View.GONE);
                addressNoteView.setVisibility(View.GONE);
                addressNameView.setText(getString(R.string.fill_get_address_err));
                break;
            case None:
                addressPhoneView.setVisibility(View.GONE);
                addressNoteView.setVisibility(View.GONE);
                addressNameView.setText(getString(R.string.fill_valid_note));
                break;
            case NoneDefault:
                addressPhoneView.setVisibility(View.GONE);
                addressNoteView.setVisibility(View.GONE);
                addressNameView.setText(getString(R.string.fill_no_default_address));
                break;
            case Selected:
                if (selectedAddress != null) {
                    addressPhoneView.setVisibility(View.VISIBLE);
                    addressNoteView.setVisibility(View.VISIBLE);
                    String addDetail = String.valueOf(selectedAddress.getClientAddressZ() + " " +
                            "" +
                            selectedAddress.getDetailAddr());
                    addressNameView.setText(selectedAddress.getLinkName());
                    addressPhoneView.setText(selectedAddress.getPhone());
                    addressNoteView.setText(addDetail);
                }
                break;
        }
    }

    private void initGiftList() {
        // The adapter wraps the giftGoods list itself, so refreshDiscountInfo and
        // readCartFromIntent only change the list and call notifyDataSetChanged.
        giftAdapter = new GiftGoodsAdapter(FillOrderKfjsqActivity.this,
                this, R.layout.item_gift_goods, giftGoods);
        giftGoodsList.setAdapter(giftAdapter);
    }

    private void bindClickListeners() {
        freightItemView.setOnClickListener(this);
    }

    /**
     * 根据优惠活动或优惠券刷新优惠信息
     */
    final void refreshDiscountInfo() {
        // Triggered promotions take precedence over a coupon. Their titles fill the discount text
        // and the money of those in modes 1 and 2 is summed into discountAmount; without one, the
        // selected coupon's fee is used, and without a coupon no discount is applied.
        Logger.log(className, "promotionList:" + promotions + ",selectedCoupon:" + selectedCoupon);
        List<String> titles = new ArrayList<>();
        // Reset on each call so promotion money is summed afresh; refreshing twice does not double
        // the discount.
        promotionDiscount = new BigDecimal(0);
        Logger.log(className, "promotionList:" + promotions);
        if (promotions.size() > 0) {
            // For single goods the gifts are rebuilt from the promotions on each refresh; cart
            // gifts come from the cart and are kept.
            if (place == PLACE_GOODS) {
                giftGoods.clear();
            }
            for (SalesPromotion salesPromotion : promotions) {
                Promotion promotion = salesPromotion.getPromotion();
                promotionMode = salesPromotion.getMode();
                if (place == PLACE_GOODS) {
                    //赠品活动：收集已选的赠品
                    if (salesPromotion.getMode() == 3) {
                        List<PromotionGoods> promotionGoodsList = promotion.getGoodsList();
                        if (promotionGoodsList != null && promotionGoodsList.size() > 0) {
                            for (PromotionGoods promotionGoods : promotionGoodsList) {
                                if (promotionGoods.isSelected()) {
                                    CartGoods gift = new CartGoods();
                                    gift.setGoodsId(promotionGoods.getGoodsId());
                                    gift.setCategoryId(promotionGoods.getCategoryId());
                                    gift.setProperties(promotionGoods.getProps());
                                    gift.setCount(promotionGoods.getCount());
                                    gift.setName(promotionGoods.getName());
                                    giftGoods.add(gift);
                                }
                            }
                        }
                    }
                    if (giftGoods.size() > 0) {
                        giftLayout.setVisibility(View.VISIBLE);
                        giftAdapter.notifyDataSetChanged();
                    } else {
                        giftLayout.setVisibility(View.GONE);
                    }
                }
                if (salesPromotion.isTriggered()) {
                    // Titles are collected without duplicates, so two promotions with one title
                    // show once.
                    if (!titles.contains(salesPromotion.getTitle())) {
                        titles.add(salesPromotion.getTitle());
                    }
                    // Only modes 1 and 2 carry money; other triggered modes add just their title.
                    if (salesPromotion.getMode() != 1 && salesPromotion.getMode() != 2) {
                        continue;
                    }
                    Promotion triggeredPromotion = salesPromotion.getPromotion();
                    if (triggeredPromotion != null && !TextUtils.isEmpty(triggeredPromotion.getDiscountPrice())) {
                        BigDecimal price;
                        try {
                            // A discount price that does not parse counts as 0, e.g. "5" and "abc"
                            // add up to 5.
                            price = new BigDecimal(triggeredPromotion.getDiscountPrice());
                        } catch (Exception e) {
                            price = BigDecimal.valueOf(0L);
                        }
                        promotionDiscount = promotionDiscount.add(price);
                    }
                }
            }
        }
        if (titles.size() > 0) {
            discountType = 0;
            StringBuilder builder = new StringBuilder();
            int index = 1;
            for (String title : titles) {
                builder.append(getString(R.string.fill_event));
                builder.append(String.valueOf(index));
                builder.append(":");
                builder.append(title);
                builder.append(";");
                index++;
            }
            // Text becomes "<event>1:title;<event>2:title", dropping the trailing ";", and
            // discountType 0 marks promotions as the discount in use.
            discountTitle = builder.substring(0, builder.length() - 1);
            preferentialInfoView.setText(discountTitle);
            discountArrow.setVisibility(View.VISIBLE);
            noGiftView.setVisibility(View.GONE);
            discountAmount = promotionDiscount;
        } else {
            Coupon coupon = selectedCoupon;
            if (coupon != null) {
                // No triggered promotion, so the coupon is used: discountType 1 and its fee become
                // the discount, an unparsable fee counting as 0.
                discountTitle = coupon.getTitle() != null ? selectedCoupon.getTitle() : "";
                discountType = 1;
                preferentialInfoView.setText(getString(R.string.fill_coupon).concat(":").concat(discountTitle));
                if (selectedCoupon.getProps() != null) {
                    try {
                        discountAmount = new BigDecimal(String.valueOf(selectedCoupon.getProps().getFee()));
                    } catch (Exception e) {
                        discountAmount = new BigDecimal(0);
                    }
                    giftPriceView.setText("-".concat(getString(R.string.common_currency))
                            .concat(discountAmount.toString()));
                    discountedPriceView.setText(getString(R.string.fill_discounted)
                            .concat(getString(R.string.common_currency))
                            .concat(discountAmount.toString()));
                }
                discountArrow.setVisibility(View.VISIBLE);
                noGiftView.setVisibility(View.GONE);
            } else {
                // No promotion and no coupon: zero discount, and the discount row stops taking
                // clicks.
                discountType = -1;
                discountAmount = new BigDecimal(0);
                discountSelectLayout.setClickable(false);
                discountArrow.setVisibility(View.GONE);
                giftPriceView.setVisibility(View.GONE);
                noGiftView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 刷新总价视图
     */
    private void refreshTotalView() {
        if (total != null) {
            totalPriceView.setText(getString(R.string.common_currency)
                    .concat(" ")
                    .concat(total.toString()));
        } else {
            totalPriceView.setText("");
        }
    }

    /**
     * 重新计算合计价格
     */
    final void recalculateTotal() {
        // Adds the subtotal, takes off a positive discount and adds freight when selected, e.g.
        // subtotal 100, discount 8.5 and freight 10 give 101.5, then shows the result.
        if (cartGoods == null) {
            return;
        }
        total = new BigDecimal(0);
        if (subtotal != null) {
            total = total.add(subtotal);
            sumPriceView.setText(getString(R.string.common_currency)
                    .concat(" ").concat(subtotal.toString()));
        } else {
            sumPriceView.setText("");
        }
        //如果存在优惠，则合计减去优惠
        if (discountAmount != null && discountAmount.compareTo(BigDecimal.ZERO) == 1) {
            giftPriceView.setText("-".concat(getString(R.string.common_currency)
                    .concat(" "))
                    .concat(discountAmount.toString()));
            discountedPriceView.setText(getString(R.string.fill_discounted)
                    .concat(getString(R.string.common_currency))
                    .concat(" ")
                    .concat(discountAmount.toString()));
            if (total != null) {
                total = total.subtract(discountAmount);
            }
        } else {
            if (discountType == 0 ||
                    discountType == 1) {
                giftPriceView.setText("");
            } else if (discountType == 2) {
                giftPriceView.setText(getString(R.string.fill_no_use_discount));
            } else {
                giftPriceView.setText("");
            }
        }

        //计算运费
        if (isAddressRequired && freightSelected) {
            if (freightAmount != null && total != null) {
                total = total.add(freightAmount);
            }
        }
        refreshTotalView();
    }

    /**
     * 上报订单商品信息
     */
    private void trackBuyGoods() {
        // One "BuyGoodsDetail" event per order line; goods_price is unit price times count, e.g.
        // "12.50" x 3 = 37.50, and a line with an empty price omits both price keys.
        if (cartGoods != null) {
            for (CartGoods cartGoods : cartGoods) {
                Map<String, Object> map = new HashMap<>(6);
                map.put("category_id", cartGoods.getCategoryId());
                map.put("goods_id", cartGoods.getGoodsId());
                map.put("goods_name", cartGoods.getName());
                map.put("goods_quantity", cartGoods.getCount());
                if (!TextUtils.isEmpty(cartGoods.getPrice())) {
                    BigDecimal price;
                    try {
                        price = new BigDecimal(cartGoods.getPrice());
                    } catch (Exception e) {
                        // A price that does not parse is reported as 0 rather than dropping the
                        // event.
                        price = new BigDecimal(0);
                    }
                    map.put("unit_price", price);
                    map.put("goods_price", price.multiply(BigDecimal.valueOf(cartGoods.getCount())));
                }
                trackEvent("BuyGoodsDetail", map);
            }
        }
    }

    /**
     * 缓存商品属性记录
     *
     * @param collectProperties 商品属性
     */
    private void cachePropertyHints(List<PropertyForReq> collectProperties) {
        // Only single-goods orders record typed values; each new value is appended once under its
        // property name and the whole map is saved as JSON for loadPropertyHints next time.
        if (place == PLACE_GOODS && collectProperties != null && collectProperties.size() > 0) {
            for (PropertyForReq collectProperty : collectProperties) {
                // A name with a null list gets a fresh one, so a null loaded from preferences does
                // not stop recording.
                if (propertyHints.containsKey(collectProperty.getPropertyName())) {
                    List<String> list = propertyHints.get(collectProperty.getPropertyName());
                    if (list != null) {
                        if (!list.contains(collectProperty.getPropertyValue())) {
                            list.add(collectProperty.getPropertyValue());
                        }
                    } else {
                        list = new ArrayList<>();
                        list.add(collectProperty.getPropertyValue());
                        propertyHints.put(collectProperty.getPropertyName(), list);
                    }
                } else {
                    List<String> list = new ArrayList<>();
                    list.add(collectProperty.getPropertyValue());
                    propertyHints.put(collectProperty.getPropertyName(), list);
                }
            }
            PrefsUtil.putString(this, "key_user_property_list",
                    JsonUtil.toJson((Object) propertyHints));
        }
    }

    /**
     * 将赠品追加到订单商品列表中
     *
     * @param goodsList 普通订单商品列表
     */
    private void appendGiftGoods(List<GoodsForReq> goodsList) {
        StringBuffer giftSummary = new StringBuffer();
        // Gifts go with the order only while a promotion or coupon is in use (type 0 or 1); with
        // no discount or "none" chosen they are left out.
        if ((discountType == 0 ||
                discountType == 1)
                && giftGoods.size() > 0) {
            for (CartGoods cartGoods : giftGoods) {
                GoodsForReq goodsForReq = new GoodsForReq();
                goodsForReq.setCategoryId(cartGoods.getCategoryId());
                goodsForReq.setGoodsId(cartGoods.getGoodsId());
                goodsForReq.setCount(cartGoods.getCount());

                //赠品属性
                if (cartGoods.getProperties() != null) {
                    List<Long> zipProp = new ArrayList<>();
                    StringBuilder propZip = new StringBuilder();
                    for (Property property : cartGoods.getProperties()) {
                        //过滤掉空的属性id，比如输入属性等等，没有id的输入型属性不做处理
                        if ("SINGLE_SELECT".equalsIgnoreCase(property.getType()) &&
                                property.getId() > 0) {
                            if (!zipProp.contains(property.getId())) {
                                zipProp.add(property.getId());
                                propZip.append(property.getId());
                                propZip.append("|");
                            }
                        } else if ("SINGLE_SELECT".equalsIgnoreCase(property.getPropertyType()) &&
                                property.getId() > 0) {
                            if (!zipProp.contains(property.getId())) {
                                zipProp.add(property.getId());
                                propZip.append(property.getId());
                                propZip.append("|");
                            }
                        }
                    }
                    if (zipProp.size() > 0) {
                        goodsForReq.setPropertyIds(zipProp);
                        // propIds is the ids joined by "|" without the trailing bar, e.g. 12 and
                        // 15 give "12|15".
                        goodsForReq.setPropIds(propZip.subSequence(0,
                                propZip.length() - 1).toString());
                    }
                }
                giftSummary.append(cartGoods.getName());
                giftSummary.append("*");
                giftSummary.append(cartGoods.getCount());
                giftSummary.append("|");
                goodsList.add(goodsForReq);
            }
            Logger.log(className, "gift goods List : " + giftGoods);
            if (giftSummary.length() > 0) {
                // The gift part is appended after "|", e.g. "Tea*2" becomes "Tea*2|Mug*1".
                goodsSummary += "|" + giftSummary.subSequence(0,
                        giftSummary.length() - 1).toString();
            }
        }
    }

    private void addInputProperties(List<Property> props) {
        // Each property of type INPUT (case-insensitive) gets a text field the buyer must fill
        // before ordering.
        if (props != null && props.size() > 0) {
            for (Property property : props) {
                if (property != null && !TextUtils.isEmpty(property.getPropertyType())
                        && "INPUT".equalsIgnoreCase(property.getPropertyType())) {
                    addInputProperty(property);
                }
            }
        }
    }

    /**
     * 计算合计价格
     */
    private void calculateSubtotal() {
        // Sums price times count per line, e.g. 12.50 x 2 + 5 x 1 = 30.00; a line whose price is
        // null or does not parse is left out of the sum.
        subtotal = new BigDecimal(0);
        for (CartGoods cartGoods : cartGoods) {
            try {
                BigDecimal price = new BigDecimal(cartGoods.getPrice());
                subtotal = subtotal.add(price.multiply(BigDecimal.valueOf(cartGoods.getCount())));
            } catch (Exception e) {
            }
        }
    }

    /**
     * 从sp读取之前写入的商品属性
     */
    private void loadPropertyHints() {
        // Reads the map saved by cachePropertyHints; an empty or missing preference leaves
        // propertyHints empty.
        String propertyText = PrefsUtil.getString(this, "key_user_property_list",
                "");
        if (!TextUtils.isEmpty(propertyText)) {
            Map hintList = JsonUtil.toMap(propertyText);
            Logger.log(className, "hintList:" + hintList);
            if (hintList.size() > 0) {
                propertyHints.putAll(hintList);
            }
            Logger.log(className, "hintMap" + propertyHints);
        }
    }

    /**
     * 商品信息转换为订单条目信息
     */
    private void buildGoodsOrder() {
        Logger.log(className, "mGoods:" + goods);
        List<GoodsForReq> reqList = new ArrayList<>();
        GoodsForReq goodsForReq = new GoodsForReq();
        // An input that is still empty makes collectPropertyInputs return null; the order stops
        // here and the progress is cancelled while the toast names the field.
        if (propertyInputs.size() > 0) {
            List<PropertyForReq> collectProperties = collectPropertyInputs();
            if (collectProperties == null) {
                messageHelper.cancelProgress();
                return;
            } else {
                goodsForReq.setProperties(collectProperties);
                //缓存商品记录
                cachePropertyHints(collectProperties);
            }
        }
        goodsForReq.setGoodsId(goods.getGoodsId());
        goodsForReq.setCount(orderGoods.getSelectedCount());
        goodsForReq.setCategoryId(goods.getCategoryId());
        if (orderGoods.getSelectedSku() != null) {
            // convertPropIdArr runs before getClientPropIdsZ is read, so the SKU's id list is
            // filled from its id string first.
            orderGoods.getSelectedSku().convertPropIdArr();
            Logger.log(className, "clientPropIdz:" + orderGoods.getSelectedSku().getClientPropIdsZ());
            goodsForReq.setPropertyIds(orderGoods.getSelectedSku().getClientPropIdsZ());
            goodsForReq.setPropIds(orderGoods.getSelectedSku().getPropIds());
        }
        reqList.add(goodsForReq);
        //处理订单概述
        goodsSummary = String.valueOf(goods.getName() + "*" + orderGoods.getSelectedCount());
        submitOrder(reqList);
    }

    /**
     * 商品列表转换为订单条目信息
     */
    private void buildCartOrder() {
        List<GoodsForReq> reqList = new ArrayList<>();
        StringBuilder summary = new StringBuilder();
        for (CartGoods cartGoods : cartGoods) {
            // Gift lines are skipped here; appendGiftGoods adds them later only when a discount is
            // in use.
            if (cartGoods.isPresent()) {
                continue;
            }
            GoodsForReq goodsForReq = new GoodsForReq();
            goodsForReq.setGoodsId(cartGoods.getGoodsId());
            goodsForReq.setCount(cartGoods.getCount());
            goodsForReq.setCategoryId(cartGoods.getCategoryId());
            ArrayList<Long> idz = new ArrayList<>();
            for (Property property : cartGoods.getProperties()) {
                // Every single-select property id is sent, matched by type or propertyType, with
                // no positive-id check here.
                if ("SINGLE_SELECT".equalsIgnoreCase(property.getType()) ||
                        "SINGLE_SELECT".equalsIgnoreCase(property.getPropertyType())) {
                    idz.add(property.getId());
                }
            }
            goodsForReq.setPropertyIds(idz);
            goodsForReq.setPropIds(HtmlUtil.joinIds(idz));
            reqList.add(goodsForReq);
            if (cartGoods.getName() != null) {
                //计算出商品概述
                summary.append(cartGoods.getName());
                summary.append("*");
                summary.append(cartGoods.getCount());
                summary.append("|");
            }
        }
        // The trailing "|" is dropped; lines without a name add nothing, and with no names the
        // summary keeps its previous value.
        if (summary.length() > 0) {
            goodsSummary = summary.substring(0, summary.length() - 1);
        }
        submitOrder(reqList);
    }

    /**
     * 根据场景提交订单
     */
    void submitByPlace() {
        // Chooses the order builder by place; each builder ends in submitOrder, and with any other
        // place nothing is sent.
        if (place == PLACE_CART) {
            buildCartOrder();
        } else if (place == PLACE_GOODS) {
            buildGoodsOrder();
        }
    }

    /**
     * 收集输入型属性的填写结果，有未填写的属性时返回 null
     */
    public List<PropertyForReq> collectPropertyInputs() {
        List<PropertyForReq> properties = new ArrayList<>();
        // With no property fields the result is an empty list, not null, so null means only that a
        // field is empty.
        if (propertyInputs.size() > 0) {
            for (String name : propertyInputs.keySet()) {
                EditText input = propertyInputs.get(name);
                if (input != null) {
                    String value = input.getText().toString();
                    if (TextUtils.isEmpty(value)) {
                        ToastUtil.showBriefToastText(this,
                                getString(R.string.fill_pls_input).concat(name));
                        return null;
                    }
                    PropertyForReq propertyForReq = new PropertyForReq();
                    propertyForReq.setPropertyName(name);
                    propertyForReq.setPropertyValue(value);
                    properties.add(propertyForReq);
                }
            }
        }
        return properties;
    }

    /**
     * Lets the order callback report results through trackGenerateOrder.
     */
    static void reportGenerateOrder(FillOrderKfjsqActivity activity, int status, String msg, String orderCode) {
        activity.trackGenerateOrder(status, msg, orderCode);
    }

    /**
     * 启动填写订单界面
     *
     * @param fromPlace 当前操作发生的页面
     * @param books     购物车内商品列表
     */
    public static void start(Context fromPlace, ArrayList<Cart> books, GoodsForOrder orderGoods,
                             int place, int requestCode) {
        // Both extras are written whatever the place; the page reads only the one that matches
        // place.
        Intent intent = new Intent(fromPlace, FillOrderKfjsqActivity.class);
        intent.putExtra(ARG_CART_LIST, books);
        intent.putExtra(ARG_GOODS, orderGoods);
        intent.putExtra(ARG_PLACE, place);
        ((Activity) fromPlace).startActivityForResult(intent, requestCode);
    }

    /**
     * 从intent读取商品列表信息
     *
     * @param intent 从其他界面打开的Intent
     */
    private void readGoodsFromIntent(Intent intent) {
        orderGoods = (GoodsForOrder) intent.getSerializableExtra(ARG_GOODS);
        Logger.log(className, "goodsParam:" + orderGoods);
        if (orderGoods != null && orderGoods.getGoods() != null) {
            goods = orderGoods.getGoods();
            // Virtual goods need no address or freight.
            isAddressRequired = !goods.isVirtual();
            CartGoods cartGoods = new CartGoods();
            cartGoods.setGoodsId(goods.getGoodsId());
            cartGoods.setName(goods.getName());
            cartGoods.setCount(orderGoods.getSelectedCount());
            Sku selectedSku = orderGoods.getSelectedSku();
            if (selectedSku != null) {
                // Without a selected SKU the line has no price, so calculateSubtotal leaves it out
                // of the subtotal.
                cartGoods.setPrice(selectedSku.getDiscountPrice());
                cartGoods.setSkuId(selectedSku.getId());
                List<Long> idList = DiscountWayUtil.parseIds(selectedSku.getPropIds());
                List<Property> properties = new ArrayList<>();
                List<Property> goodsProperties = goods.getProperties();
                if (goodsProperties != null) {
                    for (Property property : goodsProperties) {
                        // Only the goods properties whose ids appear in the SKU's prop id string
                        // are attached to the line, e.g. ids "3|7" keep properties 3 and 7.
                        if (idList.contains(property.getId())) {
                            properties.add(property);
                        }
                    }
                    cartGoods.setProperties(properties);
                }
            }
            cartGoods.setCategoryId(goods.getCategoryId());
            cartGoods.setPresent(false);
            cartGoods.setSelected(true);
            cartGoods.setImageUrl(goods.getImageUrl());
            this.cartGoods.add(cartGoods);
            Logger.log(className, "mGoodsList:" + this.cartGoods);

            //只要有输入型属性就用输入型，输入结果提交给服务端
            addInputProperties(goods.getProperties());
        }
    }

    /**
     * 从购物车读取列表信息
     *
     * @param intent 从其他界面打开的intent
     */
    private void readCartFromIntent(Intent intent) {
        // Cart orders always require an address.
        isAddressRequired = true;
        List<Cart> cartList = (List<Cart>) intent.getSerializableExtra(ARG_CART_LIST);
        Logger.log(className, "cartList:" + cartList);
        if (cartList != null && cartList.size() > 0) {
            for (Cart cart : cartList) {
                if (cart.getGoods() != null && cart.getGoods().size() > 0) {
                    for (CartGoods cartGoods : cart.getGoods()) {
                        // Selected lines of a cart are split: normal lines are ordered, gift lines
                        // are kept only when their cart's promotion is triggered.
                        if (cartGoods.isSelected()) {
                            if (!cartGoods.isPresent()) {
                                this.cartGoods.add(cartGoods);
                            } else {
                                if (cart.isTriggered()) {
                                    giftGoods.add(cartGoods);
                                }
                            }
                        }
                    }
                }
                // Each triggered cart becomes a triggered SalesPromotion; modes 1 and 2 carry the
                // cart's cut as discount price, which refreshDiscountInfo sums.
                if (cart.isTriggered()) {
                    SalesPromotion promotion = new SalesPromotion();
                    promotion.setTitle(cart.getPromotionTitle());
                    promotion.setSalesPromotionId(cart.getPromotionId());
                    promotion.setMode(cart.getPromotionMode());
                    promotion.setTriggered(true);
                    if (cart.getPromotionMode() == 1 ||
                            cart.getPromotionMode() == 2) {
                        Promotion realPromotion = new Promotion();
                        realPromotion.setDiscountPrice(cart.getPromotionCut());
                        promotion.setPromotion(realPromotion);
                    }
                    promotions.add(promotion);
                }
            }
            //刷新数据
            goodsAdapter.notifyDataSetChanged();
            //上报订单商品详情
            trackBuyGoods();
        }
        Logger.log(className, "gift goods List:" + giftGoods);
        // Shows the gift section only when the carts brought triggered gifts.
        if (giftGoods.size() > 0) {
            giftLayout.setVisibility(View.VISIBLE);
            giftAdapter.notifyDataSetChanged();
        } else {
            giftLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 异步提交订单
     */
    private void submitOrder(List<GoodsForReq> reqList) {
        appendGiftGoods(reqList);
        // The remark is read here on the main thread, before the task runs in the background.
        String remarks = !TextUtils.isEmpty(remarksInput.getText().toString()) ?
                remarksInput.getText().toString() : "";
        BackgroundExecutor.execute(new OrderSubmitTask(this, remarks, reqList));
    }

    /**
     * 处理选择的地址信息
     *
     * @param address   地址信息
     * @param loadState 地址提取状态
     */
    void onAddressResult(ReceivingAddr address, int loadState) {
        Logger.log(className, "address:" + address + ",state:" + loadState);
        // A new address invalidates the current charge, so freight is cleared, the total
        // recomputed without it and the row hidden before the state is applied.
        freightSelected = false;
        freightAmount = null;
        recalculateTotal();
        hideFreightView();
        switch (loadState) {
            // State 1 is a failed load, 2 no addresses, 3 a usable address; with 3 but no address
            // object the state becomes NoneDefault. Other values keep the previous state.
            case 1:
                addressState = AddressState.Err;
                break;
            case 2:
                addressState = AddressState.None;
                break;
            case 3:
                if (address != null) {
                    selectedAddress = address;
                    selectedAddressId = selectedAddress.getId();
                    // isOrder false: the reply only shows the first or matching line and does not
                    // confirm it.
                    requestFreight(cartGoods, selectedAddress.getId(), false);
                    addressState = AddressState.Selected;
                } else {
                    addressState = AddressState.NoneDefault;
                }
                break;
        }
        refreshAddressView();
    }

    private void addInputProperty(Property property) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_input_property, null);
        TextView label = (TextView) view.findViewById(R.id.id_tv_label_property);
        ClearEditTextAutoKfjsq value = (ClearEditTextAutoKfjsq) view.findViewById(R.id.id_et_input_property);
        label.setText(property.getPropertyName());
        value.setHint(property.getShowValue());
        // The tag and map key are the property name, so a second property with the same name
        // replaces the first in propertyInputs.
        value.setTag(property.getPropertyName());
        value.setOnEditorActionListener(editorActionListener);
        bindPropertyHints(value, property);
        // A failed addView from a bad window token is logged and the field is still registered in
        // propertyInputs.
        try {
            dynContainer.addView(view);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
        propertyInputs.put(property.getPropertyName(), value);
    }

    private void bindPropertyHints(ClearEditTextAutoKfjsq value, Property property) {
        Logger.log(className, "property:" + property);
        if (value == null || property == null) {
            return;
        }
        Logger.log(className, "contains:" + propertyHints.containsKey(property.getPropertyName()) +
                "valueList:" + String.valueOf(propertyHints.get(property.getPropertyName())));
        // Only names with recorded values get a drop-down; threshold 0 and the focus listener let
        // the list show without typing.
        if (propertyHints.containsKey(property.getPropertyName()) &&
                propertyHints.get(property.getPropertyName()) != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                    R.layout.dropdown_item_fill_order, propertyHints.get(property.getPropertyName()));
            Logger.log(className, "propertyName:" + property.getPropertyName() + ",hintList:" +
                    String.valueOf(propertyHints.get(property.getPropertyName())));
            value.setAdapter(adapter);
            value.setThreshold(0);
            value.setOnFocusChangeListener(new PropertyFocusListener(this, value));
        }
    }

    /**
     * 异步加载订单优惠信息
     */
    public void loadPromotions(List<CartGoods> cartGoods, int loadType) {
        // The progress is cancelled by PromotionHandlerCallback when the reply arrives.
        messageHelper.showProgressText(this, "正在加载..");
        BackgroundExecutor.execute(new PromotionLoadTask(this, cartGoods, loadType));
    }

    /**
     * 从优惠卡列表中选取最有利的
     */
    public Coupon pickBestCoupon(List<Coupon> coupons) {
        // Returns the coupon with the largest fee, breaking ties by the earliest expire time, e.g.
        // fees 5, 10 and 10 expiring at 200 and 100 give the 10 expiring at 100; null for a null
        // or empty list.
        Coupon bestCoupon = null;
        if (coupons != null && coupons.size() > 0) {
            List<Coupon> bestCoupons = new ArrayList<>();
            double biggestFee = 0;
            long closestExpireTime = 9999999999999L;
            for (Coupon coupon : coupons) {
                if (coupon.getProps().getFee() > biggestFee) {
                    biggestFee = coupon.getProps().getFee();
                }
            }
            //取得优惠力度最大的卡
            for (Coupon coupon : coupons) {
                // Ties on the largest fee are all kept, so the expiry check decides between them.
                if (coupon.getProps().getFee() >= biggestFee) {
                    bestCoupons.add(coupon);
                }
            }
            //要从 bestCoupons 中挑选过期时间最近的
            if (bestCoupons.size() > 0) {
                for (Coupon coupon : bestCoupons) {
                    if (coupon.getExpireTime() < closestExpireTime) {
                        closestExpireTime = coupon.getExpireTime();
                        bestCoupon = coupon;
                    }
                }
            }
        }
        return bestCoupon;
    }

    enum AddressState {
        /**
         * Selected: an address in use; None: the user has no address; NoneDefault: addresses exist
         * but none was chosen; Err: loading failed.
         */
        Selected, None, NoneDefault, Err
    }

    /**
     * 上报生成订单结果
     *
     * @param status    操作状态
     * @param msg       返回信息
     * @param orderCode 订单编号
     */
    private void trackGenerateOrder(int status, String msg, String orderCode) {
        // One "GenerateOrderDetail" event per ordered line, carrying the result status, message
        // and order code with the line's price data.
        if (cartGoods != null) {
            for (CartGoods cartGoods : cartGoods) {
                Map<String, Object> map = new HashMap<>(6);
                map.put("status", status);
                map.put("msg", msg);
                map.put("order_code", orderCode);
                map.put("category_id", cartGoods.getCategoryId());
                map.put("goods_id", cartGoods.getGoodsId());
                map.put("goods_name", cartGoods.getName());
                map.put("goods_quantity", cartGoods.getCount());
                if (!TextUtils.isEmpty(cartGoods.getPrice())) {
                    BigDecimal price;
                    try {
                        price = new BigDecimal(cartGoods.getPrice());
                    } catch (Exception e) {
                        price = new BigDecimal(0);
                    }
                    map.put("unit_price", price);
                    map.put("goods_price", price.multiply(BigDecimal.valueOf(cartGoods.getCount())));
                }
                trackEvent("GenerateOrderDetail", map);
            }
        }
    }

    /**
     * 异步请求运费信息
     */
    public void requestFreight(List<CartGoods> cartGoods, long id,
                                       boolean isOrder) {
        messageHelper.showProgressText(this,
                getString(!isOrder ? R.string.common_loading : R.string.fill_second_get_freight));
        BackgroundExecutor.execute(new FreightLoadTask(this, cartGoods, id, isOrder));
    }

    /** The reply of PromotionLoadTask: the promotions of the goods and the usable coupons. */
    static final class PromotionResult {
        final ServerData<CartFields> promotions;
        final ServerData<CouponList> coupons;

        PromotionResult(ServerData<CartFields> promotions, ServerData<CouponList> coupons) {
            this.promotions = promotions;
            this.coupons = coupons;
        }
    }

    /**
     * Asks for the promotions and the usable coupons of the goods; the reply goes to
     * promotionHandler (what 1, arg1 the load type: 1 on opening, 2 when the discount is picked).
     */
    static final class PromotionLoadTask implements Runnable {
        private final FillOrderKfjsqActivity activity;
        private final List<CartGoods> goods;
        private final int loadType;

        PromotionLoadTask(FillOrderKfjsqActivity activity, List<CartGoods> goods, int loadType) {
            this.activity = activity;
            // The goods are copied so the background thread works on a snapshot of the list.
            this.goods = new ArrayList<>(goods);
            this.loadType = loadType;
        }

        @Override
        public void run() {
            Context app = activity.getApplicationContext();
            ServerApi api = new ServerApi();
            List<CartGoodsClient> clients = new ArrayList<>();
            List<ParamGoods> paramGoods = new ArrayList<>();
            for (CartGoods item : goods) {
                CartGoodsClient client = new CartGoodsClient(item, 0);
                client.setSelected(true);
                clients.add(client);
                ParamGoods param = new ParamGoods();
                param.setGoodsId(item.getGoodsId());
                param.setSkuId(item.getSkuId());
                param.setCount(item.getCount());
                param.setPrice(item.getPrice());
                param.setPropIds(item.getPropIds());
                param.setSelected(true);
                paramGoods.add(param);
            }
            // Promotions and coupons are requested one after the other on the background thread,
            // then posted together as what 1 with the load type in arg1.
            PromotionResult result = new PromotionResult(api.selectSalesPromotion(app, clients), api.selectCoupons(app, paramGoods));
            activity.promotionHandler.sendMessage(activity.promotionHandler.obtainMessage(1, loadType, 0, result));
        }
    }

    /**
     * On opening: the promotions of single goods are taken from the reply (the cart brings its
     * own), and without a triggered promotion the best coupon is chosen. On picking (arg1 2, or 3
     * when the discount is locked) the discount dialog opens.
     */
    static final class PromotionHandlerCallback implements Handler.Callback {
        private final FillOrderKfjsqActivity activity;

        PromotionHandlerCallback(FillOrderKfjsqActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean handleMessage(Message msg) {
            FillOrderKfjsqActivity a = activity;
            a.messageHelper.cancelProgress();
            // arg1 3 comes from onClick with no reply object, so the dialog opens from the data
            // already held.
            if (msg.arg1 == 3) {
                showDiscountDialog(a);
                return true;
            }
            PromotionResult result = (PromotionResult) msg.obj;
            if (result.promotions == null && result.coupons == null) {
                ToastUtil.showBriefToastText(a, a.getString(R.string.common_bad_net));
                return true;
            }
            // Only single-goods orders take promotions from the server; cart orders keep the ones
            // built from the carts.
            if (a.place == PLACE_GOODS && result.promotions != null && result.promotions.getStatus() == 1
                    && result.promotions.getFields() != null && result.promotions.getFields().getSalesPromotions() != null) {
                a.promotions.clear();
                a.promotions.addAll(result.promotions.getFields().getSalesPromotions());
            }
            if (result.coupons != null && result.coupons.getStatus() == 1 && result.coupons.getFields() != null) {
                a.coupons = result.coupons.getFields().getCoupons();
            }
            // On opening, a coupon is chosen only when no promotion is triggered and none was
            // chosen before, then the discount and total are refreshed.
            if (msg.arg1 == 1) {
                boolean triggered = false;
                for (SalesPromotion promotion : a.promotions) {
                    triggered |= promotion.isTriggered();
                }
                if (!triggered && a.selectedCoupon == null) {
                    a.selectedCoupon = a.pickBestCoupon(a.coupons);
                }
                a.refreshDiscountInfo();
                a.recalculateTotal();
            } else {
                showDiscountDialog(a);
            }
            return true;
        }

        private static void showDiscountDialog(FillOrderKfjsqActivity a) {
            // The dialog starts on the chosen coupon or the best one, and gets a copy of the
            // promotions so it works on its own list.
            Coupon coupon = a.selectedCoupon != null ? a.selectedCoupon : a.pickBestCoupon(a.coupons);
            a.couponDialog = new KfjsqSelectOrderCouponDialog(a, coupon, new ArrayList<>(a.promotions),
                    a.discountType, a.couponListener);
            a.couponDialog.show();
        }
    }

    /**
     * The discount dialog: 0 the promotions, 1 the coupon shown, 2 none. The coupon link opens
     * the coupon list.
     */
    static final class CouponSelectListener implements KfjsqSelectOrderCouponDialog.onBtnClickListener {
        private final FillOrderKfjsqActivity activity;

        CouponSelectListener(FillOrderKfjsqActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSure(int option) {
            FillOrderKfjsqActivity a = activity;
            // Option 0 drops the coupon; cart promotions are re-triggered because the reload keeps
            // the cart's own list, while single-goods promotions come back from the server.
            if (option == 0) {
                a.selectedCoupon = null;
                if (a.place == PLACE_CART) {
                    for (SalesPromotion promotion : a.promotions) {
                        promotion.setTriggered(true);
                    }
                }
                a.loadPromotions(a.cartGoods, 1);
                return;
            }
            if (option == 1) {
                if (a.selectedCoupon == null) {
                    a.selectedCoupon = a.pickBestCoupon(a.coupons);
                }
            } else if (option == 2) {
                a.selectedCoupon = null;
            }
            // Untriggering the promotions makes refreshDiscountInfo take the coupon branch, or the
            // no-discount branch when the coupon was cleared.
            for (SalesPromotion promotion : a.promotions) {
                promotion.setTriggered(false);
            }
            a.refreshDiscountInfo();
            // Set after refreshDiscountInfo, which would otherwise reset it to -1 when no coupon
            // is left.
            if (option == 2) {
                a.discountType = 2;
            }
            a.recalculateTotal();
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void selectCoupon() {
            FillOrderKfjsqActivity a = activity;
            // The coupon list opens only when coupons were loaded; it gets them as JSON plus the
            // current coupon id, and answers with code 1.
            if (a.coupons != null && a.coupons.size() > 0) {
                Intent intent = new Intent(a, KfjsqSelectCouponActivity.class);
                if (a.selectedCoupon != null) {
                    intent.putExtra("selectCoupon", a.selectedCoupon.getId());
                }
                intent.putExtra("couponListJson", JsonUtil.toJson(a.coupons));
                a.startActivityForResult(intent, REQ_SELECT_COUPON);
            }
        }
    }

    /** The loaded addresses: the one asked for, else the default one. */
    static final class AddressSelectedListener implements AddressHelper.AddressSelectListener {
        private final FillOrderKfjsqActivity activity;

        AddressSelectedListener(FillOrderKfjsqActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAddressSelect(List<ReceivingAddr> addresses, int addressState) {
            // A failed or empty load is passed on with its state and no address.
            if (addressState != AddressHelper.ADDRESS_STATE_OK) {
                activity.onAddressResult(null, addressState);
                return;
            }
            ReceivingAddr chosen = null;
            for (ReceivingAddr address : addresses) {
                // With a remembered id the matching address is chosen, otherwise the default one;
                // when several match, the last one wins.
                if (activity.selectedAddressId > 0 ? address.getId() == activity.selectedAddressId : address.isDefaultAddr()) {
                    chosen = address;
                }
            }
            activity.onAddressResult(chosen, AddressHelper.ADDRESS_STATE_OK);
        }
    }

    /** Progress around an address reload. */
    static final class AddressChangedListener implements AddressHelper.AddressLoadListener {
        private final FillOrderKfjsqActivity activity;

        AddressChangedListener(FillOrderKfjsqActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean isValid() {
            // Reports false once the activity is finishing.
            return !activity.isFinishing();
        }

        @Override
        public void onStart() {
            activity.messageHelper.showProgressText(activity, activity.getString(R.string.common_loading));
        }

        @Override
        public void onFinish() {
            activity.messageHelper.cancelProgress();
        }

        @Override
        public void onAddressLoad(int loadState) {
            // Passes the load state on with no address, so with state 3 the address becomes
            // NoneDefault.
            activity.onAddressResult(null, loadState);
        }
    }

    /** No address yet: the form for the first one. */
    static final class ConfirmAddressDialogListener implements KfjsqCommonDlg.onSureClickListener {
        private final FillOrderKfjsqActivity activity;

        ConfirmAddressDialogListener(FillOrderKfjsqActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSure(String str) {
            Intent intent = new Intent(activity, DeliveryAddressEditActivity.class);
            // Opens the editor in add mode as the first address; the new id comes back under
            // REQ_ADD_ADDRESS.
            intent.putExtra(DeliveryAddressEditActivity.OPERATE_KEY, DeliveryAddressEditActivity.OPERATE_ADD);
            intent.putExtra(DeliveryAddressEditActivity.FIRST_ADD_KEY, true);
            activity.startActivityForResult(intent, REQ_ADD_ADDRESS);
        }
    }

    /** No default address: the address list to pick one. */
    static final class SelectAddressDialogListener implements KfjsqCommonDlg.onSureClickListener {
        private final FillOrderKfjsqActivity activity;

        SelectAddressDialogListener(FillOrderKfjsqActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSure(String str) {
            Intent intent = new Intent(activity, DeliveryAddressKfjsqActivity.class);
            // The list receives the remembered address id to mark or return it.
            intent.putExtra(DeliveryAddressKfjsqActivity.REQ_SELECT_ID_KEY, activity.selectedAddressId);
            activity.startActivityForResult(intent, REQ_SELECT_ADDRESS);
        }
    }

    /** The goods as order lines: goods, count, category and the SKU's property ids. */
    static List<GoodsForReq> toReq(List<CartGoods> goods) {
        // Freight lines need goods, count, category and the propIds string; the property id list
        // is not set here.
        List<GoodsForReq> list = new ArrayList<>();
        for (CartGoods item : goods) {
            GoodsForReq req = new GoodsForReq();
            req.setGoodsId(item.getGoodsId());
            req.setCount(item.getCount());
            req.setCategoryId(item.getCategoryId());
            req.setPropIds(item.getPropIds());
            list.add(req);
        }
        return list;
    }

    /** Asks for the delivery lines of the goods to the address; the reply goes to freightHandler. */
    static final class FreightLoadTask implements Runnable {
        private final FillOrderKfjsqActivity activity;
        private final List<CartGoods> goods;
        private final long addressId;
        private final boolean isOrder;

        FreightLoadTask(FillOrderKfjsqActivity activity, List<CartGoods> goods, long addressId, boolean isOrder) {
            this.activity = activity;
            // The goods are copied so the request works on a snapshot of the list.
            this.goods = new ArrayList<>(goods);
            this.addressId = addressId;
            this.isOrder = isOrder;
        }

        @Override
        public void run() {
            ServerData<List<Freight>> result = new ServerApi().getFreight(activity.getApplicationContext(), toReq(goods), addressId);
            // arg1 is 1 when the lines were loaded for placing the order, 0 otherwise.
            activity.freightHandler.sendMessage(activity.freightHandler.obtainMessage(0, isOrder ? 1 : 0, 0, result));
        }
    }

    /**
     * The delivery lines: the current line's type is kept when offered, else the first line is
     * used. When the lines were loaded for placing the order (arg1 1), the order is placed.
     */
    static final class FreightLoadHandlerCallback implements Handler.Callback {
        private final FillOrderKfjsqActivity activity;

        FreightLoadHandlerCallback(FillOrderKfjsqActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean handleMessage(Message msg) {
            FillOrderKfjsqActivity a = activity;
            ServerData<List<Freight>> result = (ServerData<List<Freight>>) msg.obj;
            // A missing, failed or empty reply ends with the progress closed and an error toast;
            // freight stays as it was.
            if (result == null || result.getStatus() != 1 || result.getFields() == null || result.getFields().isEmpty()) {
                a.messageHelper.cancelProgress();
                showFailure(a, result);
                return true;
            }
            a.freightLines.clear();
            a.freightLines.addAll(result.getFields());
            // Starts from the first line and switches to one with the current type, e.g. current
            // type 2 and lines of types 1 and 2 give the type 2 line.
            Freight chosen = a.freightLines.get(0);
            if (a.freight != null) {
                for (Freight line : a.freightLines) {
                    if (line.getType() == a.freight.getType()) {
                        chosen = line;
                    }
                }
            }
            a.freight = chosen;
            a.freightAmount = new BigDecimal(chosen.getLogisticsCharge());
            a.refreshFreightView();
            // For ordering, the line counts as selected and the order is built at once, with the
            // progress left up until the order reply.
            if (msg.arg1 == 1) {
                a.freightSelected = true;
                a.recalculateTotal();
                a.submitByPlace();
            } else {
                a.messageHelper.cancelProgress();
                a.recalculateTotal();
            }
            return true;
        }
    }

    static void showFailure(KfjsqBaseActivity activity, ServerData<?> result) {
        // A null reply means no network; otherwise the status handler runs and the server message
        // is shown.
        if (result == null) {
            ToastUtil.showBriefToastText(activity, activity.getString(R.string.common_bad_net));
        } else {
            activity.showServerStatusError(result.getStatus());
            ToastUtil.showBriefToastText(activity, result.getMsg());
        }
    }

    /** Places the order; the reply goes to orderHandler. */
    static final class OrderSubmitTask implements Runnable {
        private final FillOrderKfjsqActivity activity;
        private final String remarks;
        private final List<GoodsForReq> goods;

        OrderSubmitTask(FillOrderKfjsqActivity activity, String remarks, List<GoodsForReq> goods) {
            this.activity = activity;
            this.remarks = remarks;
            this.goods = goods;
        }

        @Override
        public void run() {
            FillOrderKfjsqActivity a = activity;
            // The coupon id is sent only when a coupon is the discount in use, otherwise 0; no
            // address or no line gives 0 too.
            long couponId = a.discountType == 1 && a.selectedCoupon != null ? a.selectedCoupon.getId() : 0;
            long addressId = a.isAddressRequired && a.selectedAddress != null ? a.selectedAddress.getId() : 0;
            int freightType = a.freight != null ? a.freight.getType() : 0;
            ServerData<OrderFields> result = new ServerApi().placeShopOrder(a.getApplicationContext(), goods, remarks,
                    couponId, addressId, freightType);
            // After a successful cart order, the cart ids of the ordered and gift lines are
            // removed from the local cart.
            if (result != null && result.getStatus() == 1 && a.place == PLACE_CART) {
                List<Long> cartIds = new ArrayList<>();
                for (CartGoods item : a.cartGoods) {
                    cartIds.add(item.getCartId());
                }
                for (CartGoods item : a.giftGoods) {
                    cartIds.add(item.getCartId());
                }
                LocalShopStore.removeFromCart(a.getApplicationContext(), cartIds);
            }
            // The reply, possibly null, goes to orderHandler as what 0 with the result in obj.
            a.orderHandler.sendMessage(a.orderHandler.obtainMessage(0, result));
        }
    }

    /** A placed order goes on to payment; the form closes with RESULT_OK. */
    static final class OrderHandlerCallback implements Handler.Callback {
        private final FillOrderKfjsqActivity activity;

        OrderHandlerCallback(FillOrderKfjsqActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean handleMessage(Message msg) {
            FillOrderKfjsqActivity a = activity;
            a.messageHelper.cancelProgress();
            ServerData<OrderFields> result = (ServerData<OrderFields>) msg.obj;
            // A failed order is reported with status 0 and the server message, then shown as an
            // error; the form stays open.
            if (result == null || result.getStatus() != 1 || result.getFields() == null) {
                reportGenerateOrder(a, 0, result == null ? "" : result.getMsg(), "");
                showFailure(a, result);
                return true;
            }
            OrderFields order = result.getFields();
            reportGenerateOrder(a, 1, "", order.getOrderCode());
            Intent intent = new Intent(a, PayKfjsqActivity.class);
            // Payment opens with the saved payment way, the goods place and the order; RESULT_OK
            // tells the caller the order was placed.
            intent.putExtra(PayKfjsqActivity.EXTRA_SELECTED_WAY, PrefsUtil.getString(a, "buy_vip_select_way", ""));
            intent.putExtra(PayKfjsqActivity.EXTRA_PLACE, PayKfjsqActivity.PLACE_GOODS);
            intent.putExtra(PayKfjsqActivity.EXTRA_ORDER_INFO, order);
            a.startActivity(intent);
            a.setResult(RESULT_OK);
            a.finish();
            return true;
        }
    }

    /** Done on the keyboard closes it. */
    static final class InputEditorActionListener implements TextView.OnEditorActionListener {
        private final FillOrderKfjsqActivity activity;

        InputEditorActionListener(FillOrderKfjsqActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Done hides the keyboard and consumes the action; other actions return false and keep
            // their default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return true;
            }
            return false;
        }
    }

    /** A property input shows the values typed before when it gets the focus. */
    static final class PropertyFocusListener implements View.OnFocusChangeListener {
        private final ClearEditTextAutoKfjsq input;

        PropertyFocusListener(FillOrderKfjsqActivity activity, ClearEditTextAutoKfjsq input) {
            this.input = input;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The drop-down opens only on focus, with an adapter set and the field attached to a
            // window.
            if (hasFocus && input.getAdapter() != null && input.getWindowToken() != null) {
                input.showDropDown();
            }
        }
    }

    /** The gifts that come with the order. */
    static final class GiftGoodsAdapter extends CommonAdapter<CartGoods> {

        GiftGoodsAdapter(Context context, FillOrderKfjsqActivity activity, int layoutId, List<CartGoods> gifts) {
            super(context, layoutId, gifts);
        }

        @Override
        protected void convert(ViewHolder holder, CartGoods gift, int position) {
            holder.setText(R.id.id_tv_gift_goods_name, gift.getName());
            holder.setText(R.id.id_tv_gift_goods_count, "x" + gift.getCount());
        }
    }
}
