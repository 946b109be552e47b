/*
 * Shows one shop item and runs its buy, cart, favourite, arrival-reminder and share actions. The
 * item comes from the intent, either as a serialized Goods shown at once or as an id that is
 * loaded from the server. Server and local-store work runs as Runnables on BackgroundExecutor, and
 * each Runnable posts its result to one of several Handlers whose callbacks update the views. The
 * activity, its tasks and its callbacks all read and write the same fields: goods, selectedSku,
 * skuId, quantity, inStock and isArrivalReminded. onCreate must find the views before it binds
 * listeners, configures the WebView and reads the intent, because each later step uses those
 * views.
 */
package cc.oasis.minor1.KfjsqUI.shop;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.R;
import cc.oasis.minor1.KfjsqEntity.Goods;
import cc.oasis.minor1.KfjsqEntity.GoodsForOrder;
import cc.oasis.minor1.KfjsqEntity.GoodsTag;
import cc.oasis.minor1.KfjsqEntity.Property;
import cc.oasis.minor1.KfjsqEntity.ShareMsgInfo;
import cc.oasis.minor1.KfjsqEntity.Sku;
import cc.oasis.minor1.KfjsqUI.shop.cart.ShopKfjsqCartActivity;
import cc.oasis.minor1.KfjsqUI.sku.SelectGoodsKfjsqSkuFrag;
import cc.oasis.minor1.KfjsqUI.user.login.LoginActivityNew;
import cc.oasis.minor1.KfjsqEntity.GoodsFields;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.KfjsqEntity.ShareMsgFields;
import cc.oasis.minor1.KfjsqUI.shop.cart.LocalShopStore;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.AnalyticsTracker;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.JsonUtil;
import cc.oasis.minor1.commonKfjsq.util.Logger;
import cc.oasis.minor1.commonKfjsq.util.PrefsUtil;
import cc.oasis.minor1.commonKfjsq.util.DeviceInfo;
import cc.oasis.minor1.commonKfjsq.util.MeiqiaHelper;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.commonKfjsq.util.HtmlUtil;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;
import cc.oasis.minor1.viewKfjsq.GoodsDetailTabView;
import cc.oasis.minor1.viewKfjsq.KfjsqScrollView;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqShareDialogFragment;

import com.bumptech.glide.Glide;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.google.gson.JsonObject;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own click listener, scroll listener and share-confirm callback. The static nested
 * classes each keep a reference to this activity and reach its package-private fields directly,
 * which is why several fields have no access modifier.
 */
public class GoodsKfjsqDetailAty extends KfjsqBaseActivity implements View.OnClickListener, KfjsqScrollView.ScrollViewLine, KfjsqShareDialogFragment.ConfirmShareCallBack {

    /**
     * Intent extra keys written by the two start methods and read by initData. When both extras
     * are present, the Goods object wins over the id.
     */
    private static final String KEY_PARAM_GOODS_INFO = "param_goods_info";
    private static final String KEY_GOODS_ID = "goods_id";

    private TextView buyNowText;
    private View bottomBar;
    AppMessageKfjsq appMessage;
    private View extraView;
    private ImageView backToTopImage;
    private LinearLayout propertyLayout;
    private RelativeLayout collectLayout;
    TextView selectedSkuText;
    private View selectSkuNumLayout;
    private RelativeLayout shopCartLayout;
    private TextView cartNumText;
    private ImageView backImageA, backImageB;
    private ImageView shareImageA, shareImageB;
    private View backButton;
    private GoodsDetailTabView tabView;
    KfjsqScrollView scrollView;
    /**
     * Stays at 0 or below until initData or a loaded reply sets it. refreshCollectStatus and
     * queryArrivalReminder do nothing while it is not positive.
     */
    long goodsId;
    Goods goods;
    /**
     * Starts at 1. selectSku resets it to 1 and the SKU picker overwrites it. Order and cart
     * requests, and the analytics maps, read it.
     */
    int quantity = 1;
    /**
     * Starts at 0, and restoreSelectedSku sets it to -1 when it drops a selection. onClick treats
     * any value not above 0 as "no SKU chosen" and opens the picker instead of buying.
     */
    long skuId;
    Sku selectedSku;
    String pendingText;
    private TextView titleText, resumeText, validSaleText;
    private TextView putCartText;
    private ImageView goodsImage;
    WebView descWebView;
    private ImageView collectImage;
    /**
     * Only setCollected writes this, together with the icon, and onClick uses it to choose between
     * adding and removing the favourite.
     */
    private boolean isCollected;
    private boolean isCollectPending;
    /**
     * Set by selectSku and updateSelectedSkuState from the selected SKU's inventory. The buy
     * button uses it to choose between opening the order form and re-checking stock through
     * SkuDetailTask.
     */
    private boolean inStock;
    private View titleView, customerServiceLayout;
    /**
     * Read from the "module_mall_cart" preference, defaulting to false. When false, the cart
     * buttons stay hidden.
     */
    private boolean cartModuleEnabled;
    private final String qqNumber = "100000001";
    /**
     * Reset to false whenever the selected SKU turns out to be out of stock, and set from server
     * replies in SkuHandlerCallback. SkuDetailTask sends its negation to the server, so pressing
     * buy switches the reminder.
     */
    boolean isArrivalReminded;
    private TextView discountPriceText;
    private TextView originalPriceText;
    private RecyclerView tagRecyclerView;
    private TagFlowLayout tagFlowLayout;
    /**
     * Request code for the order form. onActivityResult reloads the goods when that form returns
     * RESULT_OK, so the stock shown is up to date.
     */
    private static final int REQUEST_CODE_FILL_ORDER = 0x1001;

    private GoodsDetailTabView.OnTabSelectListener tabSelectListener = new GoodsTabSelectListener(this);

    View webPoint;

    /**
     * Each Handler is built without a Looper argument, so it binds to the thread that constructs
     * the activity. Background tasks send to it to get their results back onto that thread before
     * touching views.
     */
    Handler goodsHandler = new Handler(new GoodsHandlerCallback(this));

    Handler cartHandler = new Handler(new CartHandlerCallback(this));

    Handler skuHandler = new Handler(new SkuHandlerCallback(this));

    RelativeLayout webWrapLayout;
    int screenHeight;

    Handler collectHandler = new Handler(new CollectHandlerCallback(this));

    /**
     * Distance over which the title bar fades in. It is measured in onScrollChanged when scrolling
     * starts from the top, and it must be positive for the fade to apply.
     */
    int scrollRange;
    int lastScrollY;
    Handler shareHandler = new Handler(new ShareHandlerCallback(this));

    public GoodsKfjsqDetailAty() {
    }

    @Override
    public void onContentChanged() {
    }

    Handler orderHandler = new Handler(new OrderHandlerCallback(this));

    private UMShareListener shareListener = new ShareResultListener(this);
    Handler configHandler = new Handler(new ConfigHandlerCallback(this));

    /**
     * Removes any earlier fragment tagged "dialog" in the same transaction, so only one picker
     * exists. The transaction goes on the back stack, so the back key closes the picker.
     */
    private void showSkuDialog() {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        if (goods != null && goods.getProperties() != null && goods.getSkues() != null) {

            // newInstance takes ArrayLists, so the properties and SKUs of the goods are copied
            // into new lists.
            ArrayList<Property> properties = new ArrayList<>();
            for (Property property : goods.getProperties()) {
                properties.add(property);
            }

            ArrayList<Sku> skues = new ArrayList<>();
            for (Sku sku : goods.getSkues()) {
                skues.add(sku);
            }

            SelectGoodsKfjsqSkuFrag dialogFragment = SelectGoodsKfjsqSkuFrag.newInstance(quantity, selectedSku, properties, skues, goods.getImageUrl());
            dialogFragment.setListener(new SkuSelectListener(this));
            dialogFragment.show(ft, "dialog");
        }
    }

    /**
     * Used only while the selected SKU is out of stock. The buy button shows the reminder colour,
     * and its label offers to cancel the reminder once one is set.
     */
    final void updateArrivalReminder() {
        buyNowText.setBackgroundColor(ContextCompat.getColor(this, R.color.clFFC26C));
        if (isArrivalReminded) {
            buyNowText.setText(getString(R.string.goods_arrival_reminder_cancel));
        } else {
            buyNowText.setText(getString(R.string.goods_arrival_reminder));
        }
    }

    /**
     * Sets the goods-level button state before any SKU is chosen. The stock check runs first and
     * the sale check second, so the sale check overrides it. Example: stock present but not on
     * sale leaves all three buttons unclickable with the "no sale" text. Out of stock but on sale
     * hides the "no stock" text again, yet buy keeps the reminder label and stays clickable.
     */
    private void updateButtonState() {
        if (goods != null) {

            boolean hasGoodsInStock = false;
            List<Sku> skues = goods.getSkues();
            if (skues != null && skues.size() > 0) {
                for (Sku sku : skues) {
                    if (sku.getInventory() > 0) {
                        hasGoodsInStock = true;
                        break;
                    }
                }
            } else {
                // An empty or null SKU list also leaves hasGoodsInStock false, so the out-of-stock
                // branch below runs as well.
                buyNowText.setClickable(false);
                collectLayout.setClickable(false);
                putCartText.setClickable(false);
                putCartText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.clbbbbbb));
            }

            // 购物车隐藏
            if (cartModuleEnabled && !goods.isVirtual()) {
                putCartText.setVisibility(View.VISIBLE);
                shopCartLayout.setVisibility(View.VISIBLE);
            } else {
                putCartText.setVisibility(View.GONE);
                shopCartLayout.setVisibility(View.GONE);
            }

            if (hasGoodsInStock) {
                validSaleText.setVisibility(View.GONE);
                collectLayout.setClickable(true);
                putCartText.setClickable(true);
                buyNowText.setClickable(true);
            } else {
                validSaleText.setVisibility(View.VISIBLE);
                validSaleText.setText(R.string.goods_no_stock);
                collectLayout.setClickable(false);
                putCartText.setClickable(false);
                buyNowText.setClickable(true);
                buyNowText.setBackgroundColor(ContextCompat.getColor(this, R.color.clFFC26C));
                buyNowText.setText(getString(R.string.goods_arrival_reminder));
            }

            // Runs after the stock branch and wins where they differ. Goods that are not on sale
            // lose every action, including the arrival reminder.
            if (goods.isSale()) {
                validSaleText.setVisibility(View.GONE);
                if (hasGoodsInStock) {
                    collectLayout.setClickable(true);
                    putCartText.setClickable(true);
                    buyNowText.setClickable(true);
                    buyNowText.setBackgroundColor(ContextCompat.getColor(this, R.color.cl2fc78e));
                }
            } else {
                validSaleText.setVisibility(View.VISIBLE);
                validSaleText.setText(R.string.goods_no_sale);
                collectLayout.setClickable(false);
                putCartText.setClickable(false);
                buyNowText.setClickable(false);
                buyNowText.setBackgroundColor(ContextCompat.getColor(this, R.color.clb2ecd6));
            }
        }
    }

    /**
     * Picks which price to show. An existing selection is kept if its id is still listed.
     * Otherwise, a single SKU, or SKUs that all share one property-id string, select the first
     * SKU. Any other list shows the lowest-to-highest range across the SKUs.
     */
    private void updatePriceDisplay() {
        if (goods != null) {
            Logger.debug(className, "" + goods);
            List<Sku> skues = goods.getSkues();
            if (skues != null && skues.size() > 0) {
                Logger.debug(className, "SelectedSku:" + selectedSku);
                // When the old selection is still present, restoreSelectedSku refreshes the stock
                // state and the method returns without touching the price text. When it is gone,
                // the selection is cleared and the cases below run.
                if (selectedSku != null && restoreSelectedSku(skues)) return;
                if (skues.size() == 1) {
                    selectSku(skues);
                } else if (hasSamePropIds(skues)) {
                    selectSku(skues);
                } else {
                    // One pass over the SKUs with a discount price finds both ranges; with none,
                    // the price text is left as it was. A price string that is not a number makes
                    // Double.valueOf throw.
                    double lowDiscount = Double.MAX_VALUE;
                    double maxDiscount = -Double.MAX_VALUE;
                    double lowOriginal = Double.MAX_VALUE;
                    double maxOriginal = -Double.MAX_VALUE;

                    for (Sku sku : skues) {
                        if (sku == null || sku.getDiscountPrice() == null) {
                            continue;
                        }
                        double currentDiscount = Double.valueOf(sku.getDiscountPrice());
                        if (currentDiscount < lowDiscount) {
                            lowDiscount = currentDiscount;
                        }
                        if (currentDiscount > maxDiscount) {
                            maxDiscount = currentDiscount;
                        }
                        double currentOriginal = Double.valueOf(sku.getOriginalPrice());
                        if (currentOriginal < lowOriginal) {
                            lowOriginal = currentOriginal;
                        }
                        if (currentOriginal > maxOriginal) {
                            maxOriginal = currentOriginal;
                        }
                    }
                    if (lowDiscount > maxDiscount) {
                        return;
                    }

                    // Double.toString renders the bounds. Example: discount prices 9.9 and 19.9
                    // give "9.9~19.9", equal prices of 10 give "10.0". The original prices form
                    // their own range independently.
                    String newDiscountPrice = lowDiscount == maxDiscount ? String.valueOf(lowDiscount) : String.valueOf(lowDiscount).concat("~").concat(String.valueOf(maxDiscount));
                    String newOriginalPrice = lowOriginal == maxOriginal ? String.valueOf(lowOriginal) : String.valueOf(lowOriginal).concat("~").concat(String.valueOf(maxOriginal));
                    setPriceText(newDiscountPrice, newOriginalPrice);
                    originalPriceText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                }
            }
        }
    }

    /**
     * Updates the buttons for the chosen SKU. In stock re-enables cart and buy with the "shop now"
     * label. Out of stock disables cart and favourite but keeps buy active as the reminder toggle.
     */
    final void updateSelectedSkuState() {
        if (selectedSku != null) {
            inStock = selectedSku.getInventory() > 0;
            if (inStock) {
                validSaleText.setVisibility(View.GONE);
                collectLayout.setClickable(true);
                putCartText.setClickable(true);
                putCartText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.cl666666));
                buyNowText.setClickable(true);
                buyNowText.setBackgroundColor(ContextCompat.getColor(this, R.color.cl2fc78e));
                buyNowText.setText(getString(R.string.goods_detail_shop_now));
            } else {
                // Cleared before the query so the previous SKU's reminder never shows on this one.
                // queryArrivalReminder only asks the server when the user is logged in and both
                // ids are positive.
                isArrivalReminded = false;
                queryArrivalReminder(skuId);
                validSaleText.setVisibility(View.VISIBLE);
                validSaleText.setText(getString(R.string.goods_no_stock));
                collectLayout.setClickable(false);
                putCartText.setClickable(false);
                putCartText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.clbbbbbb));
                buyNowText.setBackgroundColor(ContextCompat.getColor(this, R.color.clFFC26C));
                buyNowText.setText(getString(R.string.goods_arrival_reminder));
            }
        }
    }

    /**
     * Analytics for pressing buy. Example: discount price "12.50" with quantity 3 gives unit_price
     * 12.50 and goods_price 37.50. A price string BigDecimal cannot parse counts as 0, and an
     * empty price leaves both keys out.
     */
    private void reportBuyGoodsDetail() {

        if (goods == null || selectedSku == null) {
            return;
        }

        Map<String, Object> buyGoodsDetailMap = new HashMap<>(6);
        buyGoodsDetailMap.put("category_id", goods.getCategoryId());
        buyGoodsDetailMap.put("goods_id", goods.getGoodsId());
        buyGoodsDetailMap.put("goods_name", goods.getName());
        buyGoodsDetailMap.put("goods_quantity", quantity);
        if (!TextUtils.isEmpty(selectedSku.getDiscountPrice())) {

            BigDecimal price;
            try {
                price = new BigDecimal(selectedSku.getDiscountPrice());
            } catch (Exception e) {
                price = new BigDecimal(0);
            }
            buyGoodsDetailMap.put("unit_price", price);
            buyGoodsDetailMap.put("goods_price", price.multiply(BigDecimal.valueOf(quantity)));
        }

        trackEvent("BuyGoodsDetail", buyGoodsDetailMap);
    }

    /**
     * getExtras is used without a null check, so the activity expects to be started with extras,
     * as both start methods do. With no positive id, a "MessageInfo" string containing the
     * goodsdetail scheme is lowercased and parsed, and its "goodsid" entry becomes the id.
     * Long.valueOf throws if that entry is not a number.
     */
    private void initData() {

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        goodsId = bundle.getLong(KEY_GOODS_ID, 0);
        if (goodsId <= 0) {
            String action = bundle.getString("MessageInfo");
            if (action != null && action.toLowerCase().contains("speedin://goodsdetail")) {
                Map<String, String> map = HtmlUtil.parseQuery(action.toLowerCase());
                if (map != null && !TextUtils.isEmpty(map.get("goodsid")))
                    goodsId = Long.valueOf(map.get("goodsid"));
            }
        }
        // A serialized Goods is shown at once without a server call, and its own id replaces any
        // id read above. With only an id, a progress message stays up until GoodsHandlerCallback
        // cancels it.
        Goods goods = (Goods) bundle.getSerializable(KEY_PARAM_GOODS_INFO);
        if (goods != null) {
            this.goods = goods;
            goodsId = goods.getGoodsId();
            showGoodsInfo();
        } else if (goodsId > 0) {
            appMessage.showProgressText(this, getString(R.string.common_loading));
            loadGoodsDetail(goodsId);
        }
    }

    /**
     * Finds every view used elsewhere, so it must run before bindClickListeners, setupWebView and
     * initData. It also records screenHeight for setupWebView and starts the title bar fully
     * transparent, with tab 256 selected.
     */
    private void initView() {
        appMessage = new AppMessageKfjsq();
        titleView = findViewById(R.id.id_view_detail_title);
        extraView = findViewById(R.id.id_view_extra);
        selectSkuNumLayout = findViewById(R.id.id_rl_select_sku_num);
        goodsImage = (ImageView) findViewById(R.id.id_iv_goods_pic);
        titleText = (TextView) findViewById(R.id.id_tv_goods_title);
        resumeText = (TextView) findViewById(R.id.id_tv_goods_resume);
        putCartText = (TextView) findViewById(R.id.id_tv_put_cart);

        shopCartLayout = (RelativeLayout) findViewById(R.id.id_rl_shop_cart);
        bottomBar = findViewById(R.id.id_detail_bottom);
        descWebView = (WebView) findViewById(R.id.id_wb_goods_detail);
        buyNowText = (TextView) findViewById(R.id.id_buy_goods_now);
        scrollView = (KfjsqScrollView) findViewById(R.id.id_sv_content);
        collectLayout = (RelativeLayout) findViewById(R.id.id_rl_collect_goods);
        customerServiceLayout = findViewById(R.id.id_rl_detail_customer_service);
        backButton = findViewById(R.id.id_btn_detail_back);
        cartNumText = (TextView) findViewById(R.id.id_tv_cart_num);
        backImageA = (ImageView) findViewById(R.id.id_image_back_a);
        backImageB = (ImageView) findViewById(R.id.id_image_back_b);
        shareImageA = (ImageView) findViewById(R.id.id_iv_share_goods_a);
        shareImageB = (ImageView) findViewById(R.id.id_share_goods_b);
        tabView = (GoodsDetailTabView) findViewById(R.id.id_goods_detail_tab);
        webPoint = findViewById(R.id.id_web_point);
        backToTopImage = (ImageView) findViewById(R.id.id_iv_goods_back_top);
        discountPriceText = (TextView) findViewById(R.id.id_goods_discount_price);
        originalPriceText = (TextView) findViewById(R.id.id_goods_original_price);
        tagFlowLayout = (TagFlowLayout) findViewById(R.id.id_flow_label);
        tagRecyclerView = (RecyclerView) findViewById(R.id.id_recycler_tag_list);
        collectImage = (ImageView) findViewById(R.id.id_iv_collect);
        selectedSkuText = (TextView) findViewById(R.id.id_selected_sku);
        validSaleText = (TextView) findViewById(R.id.id_tv_valid_sale);
        propertyLayout = (LinearLayout) findViewById(R.id.id_goods_text_property);
        webWrapLayout = (RelativeLayout) findViewById(R.id.id_rl_web_wrap);
        Point screenPoint = new Point(DeviceInfo.getScreenWidth(this), DeviceInfo.getScreenHeight(this));
        screenHeight = screenPoint.y;
        applyTransparentTitle(titleView);
        // mutate gives this view its own drawable state, so setting alpha 0 here and in
        // onScrollChanged does not change other views that share the same background resource.
        titleView.getBackground().mutate().setAlpha(0);
        tabView.setTabAlpha(0);
        tabView.setTabSelectListener(tabSelectListener);
        tabView.setSelectedTab(256);
        ViewGroup.LayoutParams layoutParams = goodsImage.getLayoutParams();
        // Setting the height to the screen width makes the goods image square.
        layoutParams.height = screenPoint.x;

        // Read once here. ConfigHandlerCallback re-reads the same preference and refreshes the
        // buttons.
        cartModuleEnabled = PrefsUtil.getBoolean(getApplicationContext(), "module_mall_cart", false);

        bottomBar.bringToFront();

        findViewById(R.id.id_rl_share_goods).setVisibility(View.VISIBLE);
    }

    /**
     * Looks the old selection up by id in the newly loaded list and replaces it with the fresh
     * instance, so its inventory is current. Returns false and clears the selection when no SKU
     * has that id.
     */
    private boolean restoreSelectedSku(List<Sku> skues) {
        boolean isSkuExisted = false;
        for (Sku sku : skues) {
            if (sku.getId() == selectedSku.getId()) {
                selectedSku = sku;
                isSkuExisted = true;
                break;
            }
        }
        Logger.debug(className, "sku 是否存在：" + isSkuExisted);
        if (isSkuExisted) {
            updateSelectedSkuState();
            return true;
        } else {
            selectedSku = null;
            skuId = -1;
            return false;
        }
    }

    // True when every SKU that has property ids shares those of the first SKU.
    private boolean hasSamePropIds(List<Sku> skues) {
        // The caller guarantees a non-empty list. The first SKU's string is the reference even
        // when empty. Example: "1,2", "", "1,2" gives true; "1,2", "1,3" gives false; "", "1,2"
        // gives false; all empty gives false, so the price range is shown.
        String propIds = skues.get(0).getPropIds();
        boolean hasPropIds = false;
        for (Sku sku : skues) {
            if (sku == null || TextUtils.isEmpty(sku.getPropIds())) {
                continue;
            }
            if (!sku.getPropIds().equalsIgnoreCase(propIds)) {
                return false;
            }
            hasPropIds = true;
        }
        return hasPropIds;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful order reloads the goods, because it may have changed their stock. The
        // reload uses the id of the goods already shown.
        if (requestCode == REQUEST_CODE_FILL_ORDER && resultCode == Activity.RESULT_OK) {
            Logger.debug(className, "goods:" + goods + ",id：" + goodsId);
            if (goods != null && goodsId > 0) {
                appMessage.showProgressText(this, getString(R.string.common_loading));
                loadGoodsDetail(goods.getGoodsId());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_tv_put_cart:
                if (goods == null) {
                    return;
                } else if (!UserSession.getInstance().isLoggedIn(getApplicationContext())) {
                    startActivity(new Intent(this, LoginActivityNew.class));
                    return;
                }

                // Adds directly only when an SKU is already chosen; otherwise the picker opens
                // first. Login is checked before either step.
                if (skuId > 0 && selectedSku != null) {
                    addToCart(goods.getGoodsId(), skuId);
                } else {
                    showSkuDialog();
                }
                break;
            case R.id.id_buy_goods_now:
                if (!UserSession.getInstance().isLoggedIn(GoodsKfjsqDetailAty.this)) {
                    startActivity(new Intent(GoodsKfjsqDetailAty.this, LoginActivityNew.class));
                    return;
                }

                if (goods != null) {
                    // With a chosen SKU in stock, this opens the order form. With one shown out of
                    // stock, SkuDetailTask reloads the stock and, if it is still zero, switches
                    // the arrival reminder.
                    if (skuId > 0) {
                        if (inStock) {
                            goToFillOrder();
                        } else {
                            requestSkuDetail();
                        }
                    } else {
                        showSkuDialog();
                    }
                }

                break;
            case R.id.id_rl_collect_goods:
                if (goods != null) {
                    // isCollected decides the direction, and each path re-checks login itself.
                    if (isCollected) {
                        uncollectGoods(goods.getGoodsId());
                    } else {
                        collectGoods(goods.getGoodsId());
                    }
                }
                break;
            case R.id.id_rl_detail_customer_service:
                MeiqiaHelper.openChatService(this);
                break;
            case R.id.id_rl_shop_cart:
                if (UserSession.getInstance().isLoggedIn(getApplicationContext())) {
                    startActivity(new Intent(GoodsKfjsqDetailAty.this, ShopKfjsqCartActivity.class));
                } else {
                    startActivity(new Intent(GoodsKfjsqDetailAty.this, LoginActivityNew.class));
                }
                break;
            case R.id.id_btn_detail_back:
                finish();
                break;
            case R.id.id_iv_goods_back_top:
                scrollView.smoothScrollTo(0, 0);
                break;
            case R.id.id_rl_select_sku_num:
                showSkuDialog();
                break;
            case R.id.id_rl_share_goods:
                shareGoods();
                break;
            default:
                break;
        }
    }

    /**
     * The cached share texts are stored under separate keys for logged-in and guest users. With
     * nothing cached, requestShareMessage is called and no dialog appears during this call.
     */
    private void shareGoods() {

        String articleShareJson;
        if (UserSession.getInstance().isLoggedIn(getApplicationContext())) {
            articleShareJson = PrefsUtil.getString(GoodsKfjsqDetailAty.this, "goods_share_msg", "");
        } else {
            articleShareJson = PrefsUtil.getString(getApplicationContext(), "GOODS_SHARE_CASUAL_MSG", "");
        }
        if (!TextUtils.isEmpty(articleShareJson)) {
            showShareDialog(articleShareJson);
        } else {
            new ServerApi().requestShareMessage(getApplicationContext(), 4, UserSession.getInstance().isLoggedIn(getApplicationContext()));
        }

    }

    /**
     * Keeps only the texts whose target matches a listed platform, case-insensitively, ordered by
     * the platform array, followed by any "link" entries. Example: targets link, qq, WeChat give
     * WeChat, QQ, link. Unmatched targets are dropped, and duplicates of one target are all kept.
     */
    private void showShareDialog(String articleShareJson) {
        if (!TextUtils.isEmpty(articleShareJson)) {
            List<ShareMsgInfo> shareList = JsonUtil.parseArray(articleShareJson, ShareMsgInfo[].class);
            SHARE_MEDIA[] share_media = new SHARE_MEDIA[]{
                    SHARE_MEDIA.WEIXIN,
                    SHARE_MEDIA.WEIXIN_CIRCLE,
                    SHARE_MEDIA.QQ,
                    SHARE_MEDIA.QZONE,
                    SHARE_MEDIA.SINA,
                    SHARE_MEDIA.FACEBOOK,
                    SHARE_MEDIA.TWITTER,
                    SHARE_MEDIA.GOOGLEPLUS,
                    SHARE_MEDIA.EMAIL};
            if (shareList != null && shareList.size() > 0) {
                ArrayList<ShareMsgInfo> systemShareList = new ArrayList<>();
                for (SHARE_MEDIA shareMedia : share_media) {
                    for (ShareMsgInfo info : shareList) {
                        // Both sides are lowercased, so "wechat" in the server data matches the
                        // "WeChat" key.
                        if (info.getTarget() != null && TextUtils.equals(toShareKey(shareMedia).toLowerCase(), info.getTarget().toLowerCase())) {
                            systemShareList.add(info);
                        }
                    }
                }
                for (ShareMsgInfo info : shareList) {
                    if (info.getTarget() != null && TextUtils.equals(info.getTarget().toLowerCase(), "link"))
                        systemShareList.add(info);
                }

                // When nothing matches, no dialog is shown and nothing tells the user.
                if (systemShareList.size() > 0) {
                    for (ShareMsgInfo info : systemShareList)
                        Logger.error(className, "匹配后的数据 === " + info.toString());
                    KfjsqShareDialogFragment.newInstance(systemShareList).show(getSupportFragmentManager(), "share");
                }

            }
        }
    }

    @Override
    public void onConfirmShare(ShareMsgInfo info) {
        if (info != null) {
            String systemShareChannel = canonicalTarget(info.getTarget());
            if (systemShareChannel != null) {
                // Targets are matched after mapping to the keys of toShareKey, whatever their
                // case. Twitter, GooglePlus and Email share text
                // plus image, with the link placed in the text. Link copies the URL to the
                // clipboard. Everything else shares a web card.
                switch (systemShareChannel) {
                    case "Twitter":
                    case "GooglePlus":
                    case "Email":
                        // systemShareChannel is already the canonical key, so the case-sensitive
                        // toShareMedia finds the platform.
                        SHARE_MEDIA share_media_2 = toShareMedia(systemShareChannel);
                        Logger.error(className, "分享渠道 === " + systemShareChannel + " share_media === " + share_media_2 + "\n" +
                                "分享大图 === " + info.getBigImgUrl() + "\n" +
                                "分享缩略图 === " + info.getImgUrl() + "\n" +
                                "分享内容 === " + info.getContent());
                        UMImage image = new UMImage(this, info.getBigImgUrl());
                        image.setThumb(new UMImage(this, info.getImgUrl()));
                        new ShareAction(GoodsKfjsqDetailAty.this)
                                .withText(info.getContent() + "\n" + info.getUrl())
                                .withMedia(image)
                                .setPlatform(share_media_2)
                                .setCallback(shareListener)
                                .share();
                        break;
                    case "Link":
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setPrimaryClip(ClipData.newPlainText(null, info.getUrl()));
                        ToastUtil.showBriefToastRes(this, R.string.invite_friend_share_link);
                        break;
                    default:
                        SHARE_MEDIA share_media = toShareMedia(systemShareChannel);
                        Logger.error(className, "分享渠道 === " + systemShareChannel + " share_media === " + share_media + "\n" +
                                "分享跳转链接 === " + info.getUrl() + "\n" +
                                "分享标题 === " + info.getTitle() + "\n" +
                                "分享大图 === " + info.getBigImgUrl() + "\n" +
                                "分享缩略图 === " + info.getImgUrl() + "\n" +
                                "分享内容 === " + info.getContent());
                        // The goods id is appended so the shared page can open this item. A URL
                        // with a query gets "&goodsId=<id>", one without gets "?goodsId=<id>", and
                        // an empty URL is left as it is.
                        String targetUrl = info.getUrl();
                        if (!TextUtils.isEmpty(targetUrl)) {
                            if (targetUrl.contains("?"))
                                targetUrl = targetUrl + "&goodsId=" + goodsId;
                            else
                                targetUrl = targetUrl + "?goodsId=" + goodsId;
                        }
                        UMWeb webMedia = new UMWeb(targetUrl);
                        webMedia.setTitle(info.getTitle());
                        webMedia.setThumb(new UMImage(this, info.getImgUrl()));
                        webMedia.setDescription(info.getContent());
                        new ShareAction(GoodsKfjsqDetailAty.this)
                                .withText(info.getContent())
                                .withMedia(webMedia)
                                .setPlatform(share_media)
                                .setCallback(shareListener)
                                .share();
                        break;
                }
            }
        }
    }

    /**
     * Maps a target to the key of toShareKey, or "Link", ignoring case. Others are returned as
     * they are.
     */
    private String canonicalTarget(String target) {
        if (target == null) {
            return null;
        }
        // Media that toShareKey maps to "" are skipped, so an empty target never matches them.
        // Example: "wechat" becomes "WeChat", "LINK" becomes "Link", and "line" comes back
        // unchanged, for which toShareMedia returns null.
        for (SHARE_MEDIA media : SHARE_MEDIA.values()) {
            String key = toShareKey(media);
            if (!key.isEmpty() && key.equalsIgnoreCase(target)) {
                return key;
            }
        }
        return "link".equalsIgnoreCase(target) ? "Link" : target;
    }

    /**
     * The string keys the server's share texts use for each platform. The array in showShareDialog
     * and toShareMedia use the same spellings, so all three must change together.
     */
    private String toShareKey(SHARE_MEDIA share_media) {
        if (share_media == SHARE_MEDIA.WEIXIN)
            return "WeChat";
        else if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE)
            return "moments";
        else if (share_media == SHARE_MEDIA.QQ)
            return "QQ";
        else if (share_media == SHARE_MEDIA.QZONE)
            return "Qzone";
        else if (share_media == SHARE_MEDIA.SINA)
            return "Sina";
        else if (share_media == SHARE_MEDIA.FACEBOOK)
            return "Facebook";
        else if (share_media == SHARE_MEDIA.TWITTER)
            return "Twitter";
        else if (share_media == SHARE_MEDIA.GOOGLEPLUS)
            return "GooglePlus";
        else if (share_media == SHARE_MEDIA.EMAIL)
            return "Email";
        else return "";
    }


    /**
     * Inverse of toShareKey. It matches case-sensitively, so callers pass the output of
     * canonicalTarget, and it returns null for "Link" and any unknown key.
     */
    private SHARE_MEDIA toShareMedia(String systemShareChannel) {
        Logger.info(className, "getShareMedia === " + systemShareChannel);
        if (systemShareChannel == null) {
            return null;
        }
        switch (systemShareChannel) {
            case "WeChat":
                return SHARE_MEDIA.WEIXIN;
            case "moments":
                return SHARE_MEDIA.WEIXIN_CIRCLE;
            case "QQ":
                return SHARE_MEDIA.QQ;
            case "Qzone":
                return SHARE_MEDIA.QZONE;
            case "Sina":
                return SHARE_MEDIA.SINA;
            case "Facebook":
                return SHARE_MEDIA.FACEBOOK;
            case "GooglePlus":
                return SHARE_MEDIA.GOOGLEPLUS;
            case "Twitter":
                return SHARE_MEDIA.TWITTER;
            case "Email":
                return SHARE_MEDIA.EMAIL;
            default:
                return null;
        }
    }

    private void initPlaceholder() {
    }

    /**
     * The order matters: initView finds the views and screenHeight, bindClickListeners and
     * setupWebView use them, and initData may show the goods at once, which needs everything
     * ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_goods_detail);
        initView();
        bindClickListeners();
        setupWebView();
        initData();
    }


    private void bindClickListeners() {
        putCartText.setOnClickListener(this);
        selectSkuNumLayout.setOnClickListener(this);
        scrollView.setScrollViewLine(this);
        customerServiceLayout.setOnClickListener(this);
        shopCartLayout.setOnClickListener(this);
        buyNowText.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        backToTopImage.setOnClickListener(this);
        findViewById(R.id.id_rl_share_goods).setOnClickListener(this);
    }

    /**
     * Fills the whole screen from goods. updateButtonState runs before updatePriceDisplay because
     * the price step may select or restore an SKU. Restoring one calls updateSelectedSkuState,
     * whose per-SKU state then overrides the goods-level buttons.
     */
    final void showGoodsInfo() {

        if (goods == null) {
            return;
        }

        AnalyticsTracker.trackViewScreen(goods.getName(), GoodsKfjsqDetailAty.class.getName(), "");

        try {
            // Image loading errors are swallowed, so the rest of the screen is still filled.
            Glide.with(GoodsKfjsqDetailAty.this).load(goods.getBigImageUrl()).into(goodsImage);
        } catch (Exception e) {

        }
        titleText.setText(goods.getName());
        if (!TextUtils.isEmpty(goods.getDesc())) {
            resumeText.setVisibility(View.VISIBLE);
            resumeText.setText(goods.getDesc());
        } else {
            resumeText.setVisibility(View.GONE);
        }

        descWebView.loadUrl(goods.getDescUrl());
        updateButtonState();

        List<GoodsTag> tagList = new ArrayList<>();
        List<GoodsTag> tagList2 = new ArrayList<>();

        List<GoodsTag> tags = goods.getTags();
        StringBuilder tagValues = new StringBuilder();
        if (tags != null && tags.size() > 0) {

            // Type-1 tags go to the flow layout and type-2 tags to the promotion list. Tags of any
            // other type are not shown.
            for (GoodsTag tag : tags) {
                if (tag.getType() == 1) {
                    tagList.add(tag);
                } else if (tag.getType() == 2) {
                    tagList2.add(tag);
                    if (tag.getTitle() != null) {
                        tagValues.append(tag.getTitle()).append(";");
                    }
                }
            }

            tagValues.toString();

        }

        if (tagList.size() > 0) {
            tagFlowLayout.setVisibility(View.VISIBLE);
            tagFlowLayout.setAdapter(new TagAdapter(GoodsKfjsqDetailAty.this, tagList));
        } else {
            tagFlowLayout.setVisibility(View.GONE);
        }

        // A new layout manager and adapter are set on every call, so a reload replaces the
        // promotion list rather than adding to it.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        tagRecyclerView.setLayoutManager(linearLayoutManager);
        PromotionTagAdapter promotionTagAdapter = new PromotionTagAdapter(this, this, R.layout.item_promotion_tag, tagList2);
        tagRecyclerView.setAdapter(promotionTagAdapter);
        updatePriceDisplay();

        showTextProperties(goods.getProperties());
    }

    /**
     * JavaScript is on, and " SPEEDIN" is appended to the default user agent for the description
     * page. The wrapper's minimum height is the screen height less 90 dp, so a short description
     * can still scroll its top to the tab bar.
     */
    private void setupWebView() {
        WebSettings settings = descWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUserAgentString(settings.getUserAgentString() + " SPEEDIN");

        descWebView.setWebViewClient(new DescWebViewClient(this));
        if (screenHeight > 0) {
            Logger.debug(className, "设置webview height:" + screenHeight);
            webWrapLayout.setMinimumHeight(screenHeight - DeviceInfo.dp2px(GoodsKfjsqDetailAty.this, 90.0F));
        }
    }

    @Override
    protected void onResume() {
        // Both the cart count and the favourite state are re-read on every return to the screen,
        // so changes made on other screens show here.
        super.onResume();
        refreshCartCount();
        refreshCollectStatus();
    }


    private void refreshCollectStatus() {
        if (!UserSession.getInstance().isLoggedIn(getApplicationContext())) {
            return;
        }

        // Nothing is known to check before an id exists. initData sets the id before the first
        // onResume, since onCreate runs first.
        if (goodsId <= 0) {
            return;
        }

        BackgroundExecutor.execute(new CollectStatusTask(this));
    }

    private void refreshCartCount() {
        // Requires both a positive user id and a non-empty token. The badge is left as it was for
        // guests.
        if (UserSession.getInstance().getUserId(getApplicationContext()) > 0
                && !TextUtils.isEmpty(UserSession.getInstance().getToken(getApplicationContext()))) {
            LocalShopStore.requestCartCount(this, new CartCountCallback(this));
        }
    }

    /**
     * Replies can arrive after the activity is finishing, so the views are left alone then. A
     * count of 0 hides the badge with INVISIBLE, which keeps its space. The pulse animation runs
     * only when the call follows an add.
     */
    private void updateCartBadge(int count, boolean added) {

        if (isFinishing()) {
            return;
        }

        if (count > 0) {
            cartNumText.setVisibility(View.VISIBLE);
            cartNumText.setText(String.valueOf(count));
            if (added) {
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_cart_add);
                cartNumText.startAnimation(animation);
            }
        } else {
            cartNumText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Opens a QQ chat with the number stored under "qq_custom_qq", falling back to qqNumber when
     * the stored value is missing or empty. Returns false when QQ is not installed or no activity
     * handles the link.
     */
    private boolean openQqChat() {
        boolean success;
        if (isAppInstalled(this, "com.tencent.mobileqq")) {
            String qqNumberStr = PrefsUtil.getString(GoodsKfjsqDetailAty.this, "qq_custom_qq", qqNumber);
            if (TextUtils.isEmpty(qqNumberStr)) {
                qqNumberStr = qqNumber;
            }
            try {
                String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqNumberStr + "&version=1";
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(String.valueOf(url))));
                success = true;
            } catch (Exception e) {
                success = false;
            }
        } else {
            success = false;
        }
        return success;
    }

    /**
     * getApplicationInfo throws NameNotFoundException for an unknown package, which becomes false.
     * GET_UNINSTALLED_PACKAGES also finds apps whose data remains after uninstall.
     */
    public boolean isAppInstalled(Context context, String pkgName) {
        if ((pkgName == null) || "".equals(pkgName)) {
            return false;
        } else {
            try {
                PackageManager packageManager = context.getPackageManager();
                packageManager.getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }

    /**
     * Only visible TEXT-type properties become rows. Rows replace any earlier ones in
     * propertyLayout. A null or empty list leaves the layout's visibility as it
     * was.
     */
    private void showTextProperties(List<Property> properties) {
        if (properties != null && properties.size() > 0) {
            List<Property> textProperties = new ArrayList<>();
            for (Property property : properties) {
                if (property != null
                        && "TEXT".equalsIgnoreCase(property.getPropertyType())
                        && property.isShow()) {
                    textProperties.add(property);
                }
            }

            if (textProperties.size() > 0) {
                propertyLayout.setVisibility(View.VISIBLE);
                propertyLayout.removeAllViews();
                for (Property property : textProperties) {
                    if (property != null) {
                        addPropertyView(property);
                    }
                }
            } else {
                propertyLayout.setVisibility(View.GONE);
            }
        }
    }

    private void addPropertyView(Property property) {

        if (property == null) {
            return;
        }

        // Inflated without a parent, so the root's own layout attributes are not applied. The row
        // takes the LinearLayout's defaults when added.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_property_input, null);

        TextView propertyNameText = (TextView) view.findViewById(R.id.id_tv_property_name);
        TextView propertyValueText = (TextView) view.findViewById(R.id.id_tv_property_value);
        propertyNameText.setText(property.getPropertyName());
        String showValue = property.getShowValue();
        // A null value keeps the layout's default text.
        if (showValue != null) {
            propertyValueText.setText(showValue);
        }

        try {
            propertyLayout.addView(view);
        } catch (WindowManager.BadTokenException e) {

        }
        View divider = new View(this);
        // A 1 dp divider follows every row; -1 is MATCH_PARENT for its width.
        divider.setLayoutParams(new LinearLayout.LayoutParams(-1, DeviceInfo.dp2px(this, 1.0F)));
        try {
            propertyLayout.addView(divider);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }

    }

    private void loadGoodsDetail(final long goodsId) {
        // The reply goes to goodsHandler, which replaces goods and redraws the whole screen.
        BackgroundExecutor.execute(new GoodsDetailTask(this, goodsId));
    }

    private void collectGoods(final long goodsId) {

        if (!UserSession.getInstance().isLoggedIn(getApplicationContext())) {
            startActivity(new Intent(this, LoginActivityNew.class));
            return;
        }

        // The progress message is cancelled by CollectHandlerCallback once the local store has
        // been updated.
        appMessage.showProgressText(this, getString(R.string.common_loading));

        BackgroundExecutor.execute(new CollectGoodsTask(this, goodsId));
    }

    private void uncollectGoods(final long goodsId) {

        if (!UserSession.getInstance().isLoggedIn(getApplicationContext())) {
            startActivity(new Intent(this, LoginActivityNew.class));
            return;
        }

        appMessage.showProgressText(this, getString(R.string.common_loading));
        BackgroundExecutor.execute(new UncollectGoodsTask(this, goodsId));
    }

    private void queryArrivalReminder(final long skuId) {
        // The progress message is shown only when the query actually runs. Otherwise
        // isArrivalReminded keeps the false value its callers set.
        if (UserSession.getInstance().isLoggedIn(getApplicationContext()) && goodsId > 0 && skuId > 0) {
            appMessage.showProgressText(this, getString(R.string.common_loading));
            BackgroundExecutor.execute(new ArrivalReminderTask(this));
        }
    }

    /**
     * This does not check login itself; onClick does that before calling.
     */
    private void addToCart(long goodsId, long skuId) {
        appMessage.showProgressText(this, getString(R.string.common_loading));
        BackgroundExecutor.execute(new AddToCartTask(this, goodsId, skuId));
    }

    private void setCollected(boolean isCollected) {
        this.isCollected = isCollected;
        if (isCollected) {
            collectImage.setBackgroundResource(R.drawable.goods_collected);
        } else {
            collectImage.setBackgroundResource(R.drawable.goods_collect_normal);
        }
    }

    /**
     * Makes the first SKU the selection at quantity 1 and shows its price. The "selected" text
     * lists the property values in goods.getProperties order, not propIdList order. Example:
     * properties Red (id 5) and XL (id 9) with ids [9, 5] give the selected label, "Red XL ", "
     * x1". Unlike updateSelectedSkuState, this does not change the buttons.
     */
    private void selectSku(List<Sku> skues) {

        setPriceText(skues.get(0).getDiscountPrice(), skues.get(0).getOriginalPrice());
        originalPriceText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        selectedSku = skues.get(0);
        skuId = selectedSku.getId();
        quantity = 1;
        // convertPropIdArr is called on the SKU before getClientPropIdsZ is read.
        selectedSku.convertPropIdArr();
        List<Long> propIdList = selectedSku.getClientPropIdsZ();
        Logger.debug(className, "propIdList" + propIdList);
        if (propIdList != null && propIdList.size() > 0) {
            if (goods.getProperties() != null) {
                StringBuilder text = new StringBuilder();
                for (Property property : goods.getProperties()) {
                    for (long id : propIdList) {
                        if (id == property.getId() && !TextUtils.isEmpty(property.getShowValue())) {
                            text.append(property.getShowValue())
                                    .append(" ");
                        }
                    }
                }
                if (text.length() > 0) {

                    StringBuilder finalPriceText = new StringBuilder();
                    finalPriceText.append(getString(R.string.goods_selected))
                            .append(text.toString())
                            .append(" ")
                            .append("x")
                            .append(String.valueOf(quantity));

                    selectedSkuText.setText(finalPriceText.toString());
                }

            }
        }

        // An empty SKU also starts the reminder query, so the buy button can show whether a
        // reminder is already set.
        if (selectedSku.getInventory() <= 0) {
            inStock = false;
            queryArrivalReminder(skuId);
        } else {
            inStock = true;
        }
    }

    final void refreshPrice() {

        // With a selection, shows its single price. Without one, recomputes the price or range
        // from all SKUs.
        if (selectedSku != null) {
            setPriceText(String.valueOf(selectedSku.getDiscountPrice()), String.valueOf(selectedSku.getOriginalPrice()));
        } else {
            updatePriceDisplay();
        }
    }

    private void setPriceText(String discountPrice, String originalPrice) {
        // Both prices get the currency string and a space in front. The caller sets the
        // strike-through on the original price.
        discountPriceText.setText(getString(R.string.common_currency).concat(" ").concat(discountPrice));
        originalPriceText.setText(getString(R.string.common_currency).concat(" ").concat(originalPrice));
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        int viewTop = 0;
        // scrollRange is measured when the previous offset was 0, meaning on the first move from
        // the top, after layout has placed the image and title.
        if (oldt == viewTop) {
            scrollRange = goodsImage.getBottom() - titleView.getBottom();
        }
        if (scrollRange > 0 && t <= scrollRange) {
            // t is at most scrollRange here, so alpha runs from 0 to 255. Example: scrollRange 500
            // and t 250 give 127, t 490 gives 249 with the first icons, and t 500 gives 255.
            int alpha = t * 0xFF / scrollRange;
            titleView.getBackground().mutate().setAlpha(alpha);
            extraView.getBackground().mutate().setAlpha(alpha);
            tabView.setTabAlpha(alpha);
            backImageA.getBackground().mutate().setAlpha(0xFF - alpha);
            shareImageA.getBackground().mutate().setAlpha(0xFF - alpha);
            // Near full opacity (250 and above), the second set of back and share icons replaces
            // the first.
            if (alpha >= 0xFA && alpha < 0x104) {
                backImageB.setVisibility(View.VISIBLE);
                shareImageB.setVisibility(View.VISIBLE);
                backImageA.setVisibility(View.GONE);
                shareImageA.setVisibility(View.GONE);
            } else {
                backImageA.setVisibility(View.VISIBLE);
                shareImageA.setVisibility(View.VISIBLE);
                backImageB.setVisibility(View.GONE);
                shareImageB.setVisibility(View.GONE);
            }

        } else {
            // Past the image, or before scrollRange is known, the title bar is fully opaque, yet
            // the title and extra backgrounds keep their last alpha.
            tabView.setTabAlpha(0xFF);
            backImageB.setVisibility(View.VISIBLE);
            shareImageB.setVisibility(View.VISIBLE);
            backImageA.setVisibility(View.GONE);
            shareImageA.setVisibility(View.GONE);
        }
        lastScrollY = t;
        // Top of the description marker relative to the visible area. Within 60 dp of the top, the
        // back-to-top button appears and tab 258, the one GoodsTabSelectListener scrolls to the
        // description for, is selected.
        int webTop = webPoint.getTop() - t;
        int compareHeight = DeviceInfo.dp2px(this, 60.0F);
        if (webTop <= compareHeight) {
            backToTopImage.setVisibility(View.VISIBLE);
            tabView.setSelectedTab(258);
        } else {
            backToTopImage.setVisibility(View.GONE);
            tabView.setSelectedTab(256);
        }
    }

    /**
     * Analytics for adding to the cart, with the same price handling as reportBuyGoodsDetail.
     * CartHandlerCallback passes msg.what, which AddToCartTask sets to 1, so that path records
     * status 1 with an empty msg.
     */
    private void reportAddToCart(int resultCode, String msg) {

        if (goods == null || selectedSku == null) {
            return;
        }

        Map<String, Object> addToCartMap = new HashMap<>(6);
        addToCartMap.put("category_id", goods.getCategoryId());
        addToCartMap.put("goods_id", goods.getGoodsId());
        addToCartMap.put("goods_name", goods.getName());
        addToCartMap.put("goods_quantity", quantity);
        if (!TextUtils.isEmpty(selectedSku.getDiscountPrice())) {

            BigDecimal price;
            try {
                price = new BigDecimal(selectedSku.getDiscountPrice());
            } catch (Exception e) {
                price = new BigDecimal(0);
            }
            addToCartMap.put("unit_price", price);
            addToCartMap.put("goods_price", price.multiply(BigDecimal.valueOf(quantity)));
        }

        if (resultCode == 1) {
            addToCartMap.put("status", 1);
            addToCartMap.put("msg", "");
        } else {
            addToCartMap.put("status", 0);
            addToCartMap.put("msg", msg);
        }
        trackEvent("AddToCart", addToCartMap);
    }

    private void requestSkuDetail() {
        // Without a selected SKU there is nothing to re-check, and no progress message is shown.
        if (selectedSku == null) {
            return;
        }

        appMessage.showProgressText(this, getString(R.string.common_loading));

        BackgroundExecutor.execute(new SkuDetailTask(this));

    }

    private void goToFillOrder() {
        if (goods != null) {
            if (skuId > 0) {
                reportBuyGoodsDetail();
                GoodsForOrder goodsForOrder = new GoodsForOrder();
                goodsForOrder.setGoods(goods);
                goodsForOrder.setSelectedCount(quantity);
                goodsForOrder.setSelectedSku(selectedSku);
                // A successful result comes back through onActivityResult with
                // REQUEST_CODE_FILL_ORDER, which reloads the goods.
                FillOrderKfjsqActivity.start(this, null, goodsForOrder, 258, REQUEST_CODE_FILL_ORDER);
            } else {
                showSkuDialog();
            }
        }
    }

    private void fetchShareMessage(int channel) {

        // Builds the request from the session user id and token, a timestamp and the stored
        // language. The progress message is cancelled by ShareHandlerCallback.
        appMessage.showProgressText(this, getString(R.string.common_loading));

        Map<String, Object> map = new HashMap<>();
        map.put("userId", UserSession.getInstance().getUserId(this));
        map.put("channel", channel);
        map.put("token", UserSession.getInstance().getToken(this));
        map.put("time", DeviceInfo.getTimestamp());
        map.put("lang", PrefsUtil.getLanguage(getApplicationContext()));
        BackgroundExecutor.execute(new ShareMessageTask(this, map));
    }

    protected void applyTransparentTitle(View statusBarHolder) {
        // From API 19 on, the status bar turns translucent and extraView takes its height, so the
        // title sits below it. Earlier versions keep extraView at its layout height.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusHeight = DeviceInfo.getStatusBarHeight(getBaseContext());
            extraView.getLayoutParams().height = statusHeight;
            extraView.getBackground().mutate().setAlpha(0);
        }
    }

    public static void start(Context context, long goodsId) {
        Intent intent = new Intent(context, GoodsKfjsqDetailAty.class);
        intent.putExtra(KEY_GOODS_ID, goodsId);
        context.startActivity(intent);
    }

    public static void start(Context context, Goods goods) {
        Logger.debug("actionStart", "param goods:" + goods);
        Intent intent = new Intent(context, GoodsKfjsqDetailAty.class);
        intent.putExtra(KEY_PARAM_GOODS_INFO, goods);
        context.startActivity(intent);
    }

    /**
     * Message codes for skuHandler: a reminder state query, a stock re-check, and a reminder
     * switch.
     */
    static final int MSG_REMIND_STATE = 1;
    static final int MSG_STOCK_REFRESHED = 2;
    static final int MSG_REMIND_CHANGED = 3;

    /** The detail tab scrolls to the top, the description tab to the description. */
    static final class GoodsTabSelectListener implements GoodsDetailTabView.OnTabSelectListener {
        private final GoodsKfjsqDetailAty activity;

        GoodsTabSelectListener(GoodsKfjsqDetailAty activity) {
            this.activity = activity;
        }

        @Override
        public void onTabSelect(int selectedTab) {
            // 258 scrolls to the description marker, and any other tab scrolls to the top.
            if (selectedTab == 258) {
                activity.scrollView.smoothScrollTo(0, activity.webPoint.getTop());
            } else {
                activity.scrollView.smoothScrollTo(0, 0);
            }
        }
    }

    /** Loads the goods from the server; the reply goes to goodsHandler. */
    static final class GoodsDetailTask implements Runnable {
        private final GoodsKfjsqDetailAty activity;
        private final long goodsId;

        GoodsDetailTask(GoodsKfjsqDetailAty activity, long goodsId) {
            this.activity = activity;
            this.goodsId = goodsId;
        }

        @Override
        public void run() {
            // Runs on a background thread. Only the Handler message carries the result to the
            // activity's thread, and a null result means the request failed.
            ServerData<GoodsFields> result = new ServerApi().getGoodsDetail(activity.getApplicationContext(), goodsId);
            activity.goodsHandler.sendMessage(activity.goodsHandler.obtainMessage(0, result));
        }
    }

    /** Shows the loaded goods, or the error of the reply. */
    static final class GoodsHandlerCallback implements Handler.Callback {
        private final GoodsKfjsqDetailAty activity;

        GoodsHandlerCallback(GoodsKfjsqDetailAty activity) {
            this.activity = activity;
        }

        @Override
        public boolean handleMessage(Message msg) {
            GoodsKfjsqDetailAty a = activity;
            // The progress message is cancelled for every reply, success or failure.
            a.appMessage.cancelProgress();
            ServerData<GoodsFields> result = (ServerData<GoodsFields>) msg.obj;
            Goods loaded = firstGoods(result);
            if (loaded == null) {
                showFailure(a, result);
                return true;
            }
            // goodsId follows the loaded goods, so later reloads and reminders use the server's
            // id.
            a.goods = loaded;
            a.goodsId = loaded.getGoodsId();
            a.showGoodsInfo();
            return true;
        }
    }

    /**
     * Returns the first goods of a successful reply. Returns null for a null reply, a status other
     * than 1, or missing or empty fields, so callers need only one check.
     */
    static Goods firstGoods(ServerData<GoodsFields> result) {
        if (result == null || result.getStatus() != 1 || result.getFields() == null
                || result.getFields().getGoods() == null || result.getFields().getGoods().isEmpty()) {
            return null;
        }
        return result.getFields().getGoods().get(0);
    }

    /**
     * A null reply means no response and shows the network error. Statuses -5 and -12 go to the
     * base activity's handler, and any other status shows the server's message.
     */
    static void showFailure(KfjsqBaseActivity activity, ServerData<?> result) {
        if (result == null) {
            ToastUtil.showBriefToastText(activity, activity.getString(R.string.common_bad_net));
        } else if (result.getStatus() == -5 || result.getStatus() == -12) {
            activity.showServerStatusError(result.getStatus());
        } else {
            ToastUtil.showBriefToastText(activity, result.getMsg());
        }
    }

    /** Puts the selected SKU in the cart on the phone; the new count goes to cartHandler. */
    static final class AddToCartTask implements Runnable {
        private final GoodsKfjsqDetailAty activity;
        private final long goodsId;
        private final long skuId;

        AddToCartTask(GoodsKfjsqDetailAty activity, long goodsId, long skuId) {
            this.activity = activity;
            this.goodsId = goodsId;
            this.skuId = skuId;
        }

        @Override
        public void run() {
            Context app = activity.getApplicationContext();
            // Reads selectedSku and quantity when the task runs, not when the button was pressed,
            // so a change made in between is what gets stored.
            String propIds = activity.selectedSku == null ? null : activity.selectedSku.getPropIds();
            LocalShopStore.addToCart(app, goodsId, skuId, propIds, activity.quantity);
            // arg1 carries the cart count read after the add, which becomes the badge.
            activity.cartHandler.sendMessage(activity.cartHandler.obtainMessage(1, LocalShopStore.cartCount(app), 0));
        }
    }

    /** The cart count after adding: the badge and a note. */
    static final class CartHandlerCallback implements Handler.Callback {
        private final GoodsKfjsqDetailAty activity;

        CartHandlerCallback(GoodsKfjsqDetailAty activity) {
            this.activity = activity;
        }

        @Override
        public boolean handleMessage(Message msg) {
            activity.appMessage.cancelProgress();
            activity.reportAddToCart(msg.what, "");
            // true marks the count as coming from an add, so the badge animates.
            activity.updateCartBadge(msg.arg1, true);
            ToastUtil.showBriefToastText(activity, activity.getString(R.string.shop_cart_added));
            return true;
        }
    }

    /** The cart badge on resume. */
    static final class CartCountCallback implements LocalShopStore.CartCountListener {
        private final GoodsKfjsqDetailAty activity;

        CartCountCallback(GoodsKfjsqDetailAty activity) {
            this.activity = activity;
        }

        @Override
        public void onCartCount(int count) {
            activity.updateCartBadge(count, false);
        }
    }

    /** Whether the selected SKU has an arrival reminder; the answer goes to skuHandler. */
    static final class ArrivalReminderTask implements Runnable {
        private final GoodsKfjsqDetailAty activity;

        ArrivalReminderTask(GoodsKfjsqDetailAty activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Asks about the ids current when the task runs. The reply goes out as
            // MSG_REMIND_STATE, whose failures are not shown.
            ServerData<JsonObject> result = new ServerApi().queryRemind(activity.getApplicationContext(),
                    activity.goodsId, activity.skuId);
            activity.skuHandler.sendMessage(activity.skuHandler.obtainMessage(MSG_REMIND_STATE, result));
        }
    }

    /**
     * Buy pressed on an SKU shown out of stock: the goods are loaded again. If the SKU is still
     * out of stock, its arrival reminder is switched (set, or cancelled when set).
     */
    static final class SkuDetailTask implements Runnable {
        private final GoodsKfjsqDetailAty activity;

        SkuDetailTask(GoodsKfjsqDetailAty activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            Context app = activity.getApplicationContext();
            ServerApi api = new ServerApi();
            ServerData<GoodsFields> result = api.getGoodsDetail(app, activity.goodsId);
            Goods fresh = firstGoods(result);
            Sku sku = null;
            if (fresh != null && fresh.getSkues() != null) {
                // No break follows a match, so with duplicate ids the last matching SKU wins.
                for (Sku item : fresh.getSkues()) {
                    if (item.getId() == activity.skuId) {
                        sku = item;
                    }
                }
            }
            // The SKU is gone or the load failed. The reply itself is passed on, and the handler
            // shows its error or message.
            if (sku == null) {
                activity.skuHandler.sendMessage(activity.skuHandler.obtainMessage(MSG_STOCK_REFRESHED, result));
                return;
            }
            // Stock came back, so the SKU itself is sent on and the reminder is left alone.
            if (sku.getInventory() > 0) {
                activity.skuHandler.sendMessage(activity.skuHandler.obtainMessage(MSG_STOCK_REFRESHED, sku));
                return;
            }
            // Sends the opposite of the current flag, so one press sets a reminder and the next
            // cancels it.
            ServerData<JsonObject> remind = api.remindInventory(app, activity.goodsId, activity.skuId,
                    !activity.isArrivalReminded);
            activity.skuHandler.sendMessage(activity.skuHandler.obtainMessage(MSG_REMIND_CHANGED, remind));
        }
    }

    /**
     * False when the reply, its fields or the "remind" key is missing.
     */
    static boolean remindOf(ServerData<JsonObject> result) {
        return result != null && result.getFields() != null && result.getFields().has("remind")
                && result.getFields().get("remind").getAsBoolean();
    }

    /** Replies about the selected SKU: its reminder, or its stock once back. */
    static final class SkuHandlerCallback implements Handler.Callback {
        private final GoodsKfjsqDetailAty activity;

        SkuHandlerCallback(GoodsKfjsqDetailAty activity) {
            this.activity = activity;
        }

        @Override
        public boolean handleMessage(Message msg) {
            GoodsKfjsqDetailAty a = activity;
            a.appMessage.cancelProgress();
            if (msg.what == MSG_STOCK_REFRESHED) {
                // Only the inventory is copied into the current selection before recomputing its
                // buttons. A reply object here means the SKU could not be read.
                if (msg.obj instanceof Sku) {
                    Sku sku = (Sku) msg.obj;
                    a.selectedSku.setInventory(sku.getInventory());
                    a.updateSelectedSkuState();
                } else {
                    showFailure(a, (ServerData<?>) msg.obj);
                }
                return true;
            }
            ServerData<JsonObject> result = (ServerData<JsonObject>) msg.obj;
            if (result == null || result.getStatus() != 1) {
                // Failures are reported only for a switch the user pressed. A failed state query
                // stays silent and leaves the flag false.
                if (msg.what == MSG_REMIND_CHANGED) {
                    showFailure(a, result);
                }
                return true;
            }
            boolean reminded = remindOf(result);
            if (msg.what == MSG_REMIND_CHANGED) {
                ToastUtil.showBriefToastText(a, a.getString(reminded ? R.string.shop_remind_set : R.string.shop_remind_cancelled));
            }
            a.isArrivalReminded = reminded;
            // The button label changes only while the SKU is out of stock; otherwise it shows the
            // buy label.
            if (!a.inStock) {
                a.updateArrivalReminder();
            }
            return true;
        }
    }

    /** Whether the goods are among the favourites on the phone: arg1 1 or 0. */
    static final class CollectStatusTask implements Runnable {
        private final GoodsKfjsqDetailAty activity;

        CollectStatusTask(GoodsKfjsqDetailAty activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Reads the favourite from the local store, not the server; arg1 1 means favourite.
            boolean collected = LocalShopStore.isFavorite(activity.getApplicationContext(), activity.goodsId);
            activity.collectHandler.sendMessage(activity.collectHandler.obtainMessage(0, collected ? 1 : 0, 0));
        }
    }

    static final class CollectGoodsTask implements Runnable {
        private final GoodsKfjsqDetailAty activity;
        private final long goodsId;

        CollectGoodsTask(GoodsKfjsqDetailAty activity, long goodsId) {
            this.activity = activity;
            this.goodsId = goodsId;
        }

        @Override
        public void run() {
            LocalShopStore.addFavorite(activity.getApplicationContext(), goodsId);
            // what 1 marks a change; arg1 1 is the new state, favourite.
            activity.collectHandler.sendMessage(activity.collectHandler.obtainMessage(1, 1, 0));
        }
    }

    static final class UncollectGoodsTask implements Runnable {
        private final GoodsKfjsqDetailAty activity;
        private final long goodsId;

        UncollectGoodsTask(GoodsKfjsqDetailAty activity, long goodsId) {
            this.activity = activity;
            this.goodsId = goodsId;
        }

        @Override
        public void run() {
            LocalShopStore.removeFavorite(activity.getApplicationContext(), goodsId);
            // what 1 marks a change; arg1 0 is the new state, not a favourite.
            activity.collectHandler.sendMessage(activity.collectHandler.obtainMessage(1, 0, 0));
        }
    }

    /** The favourite state: what 0 only shows it, what 1 was a change and also says so. */
    static final class CollectHandlerCallback implements Handler.Callback {
        private final GoodsKfjsqDetailAty activity;

        CollectHandlerCallback(GoodsKfjsqDetailAty activity) {
            this.activity = activity;
        }

        @Override
        public boolean handleMessage(Message msg) {
            activity.appMessage.cancelProgress();
            // The icon follows arg1 for both kinds of message, and only changes get a toast.
            activity.setCollected(msg.arg1 == 1);
            if (msg.what == 1) {
                ToastUtil.showBriefToastText(activity, activity.getString(msg.arg1 == 1
                        ? R.string.shop_collect_added : R.string.shop_collect_removed));
            }
            return true;
        }
    }

    /** Fetches the share texts with the given request values; the reply goes to shareHandler. */
    static final class ShareMessageTask implements Runnable {
        private final GoodsKfjsqDetailAty activity;
        private final Map<String, Object> params;

        ShareMessageTask(GoodsKfjsqDetailAty activity, Map<String, Object> params) {
            this.activity = activity;
            this.params = params;
        }

        @Override
        public void run() {
            // The reply goes to shareHandler, which caches it and shows the dialog.
            ServerData<ShareMsgFields> result = new ServerApi().getShareMsg(activity.getApplicationContext(), params);
            activity.shareHandler.sendMessage(activity.shareHandler.obtainMessage(0, result));
        }
    }

    /** Keeps the share texts for the next time and offers them. */
    static final class ShareHandlerCallback implements Handler.Callback {
        private final GoodsKfjsqDetailAty activity;

        ShareHandlerCallback(GoodsKfjsqDetailAty activity) {
            this.activity = activity;
        }

        @Override
        public boolean handleMessage(Message msg) {
            GoodsKfjsqDetailAty a = activity;
            a.appMessage.cancelProgress();
            ServerData<ShareMsgFields> result = (ServerData<ShareMsgFields>) msg.obj;
            if (result == null || result.getStatus() != 1 || result.getFields() == null
                    || result.getFields().getInfo() == null) {
                showFailure(a, result);
                return true;
            }
            // Stored under the key that matches the login state at reply time, the same key
            // shareGoods reads, so the next share can skip the request.
            String json = JsonUtil.toJson2(result.getFields().getInfo());
            boolean loggedIn = UserSession.getInstance().isLoggedIn(a.getApplicationContext());
            PrefsUtil.putString(a.getApplicationContext(), loggedIn ? "goods_share_msg" : "GOODS_SHARE_CASUAL_MSG", json);
            a.showShareDialog(json);
            return true;
        }
    }

    /** A placed order: the goods are loaded again for their new stock. */
    static final class OrderHandlerCallback implements Handler.Callback {
        private final GoodsKfjsqDetailAty activity;

        OrderHandlerCallback(GoodsKfjsqDetailAty activity) {
            this.activity = activity;
        }

        @Override
        public boolean handleMessage(Message msg) {
            activity.appMessage.cancelProgress();
            // Nothing is reloaded while the id is unknown.
            if (activity.goodsId > 0) {
                activity.loadGoodsDetail(activity.goodsId);
            }
            return true;
        }
    }

    /** Module switches changed: the cart button follows "module_mall_cart". */
    static final class ConfigHandlerCallback implements Handler.Callback {
        private final GoodsKfjsqDetailAty activity;

        ConfigHandlerCallback(GoodsKfjsqDetailAty activity) {
            this.activity = activity;
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Re-reads the cart switch, and updateButtonState then shows or hides the cart
            // controls again.
            activity.cartModuleEnabled = PrefsUtil.getBoolean(activity.getApplicationContext(), "module_mall_cart", false);
            activity.updateButtonState();
            return true;
        }
    }

    /** The outcome of a share. */
    static final class ShareResultListener implements UMShareListener {
        private final GoodsKfjsqDetailAty activity;

        ShareResultListener(GoodsKfjsqDetailAty activity) {
            this.activity = activity;
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Success, error and cancel each show their own toast; start shows nothing.
            ToastUtil.showBriefToastText(activity, activity.getString(R.string.shop_share_done));
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtil.showBriefToastText(activity, activity.getString(R.string.invite_friend_share_faile));
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtil.showBriefToastText(activity, activity.getString(R.string.shop_share_cancelled));
        }
    }

    /** The SKU and quantity chosen in the picker become the screen's selection. */
    static final class SkuSelectListener implements SelectGoodsKfjsqSkuFrag.OnSkuSelectListener {
        private final GoodsKfjsqDetailAty activity;

        SkuSelectListener(GoodsKfjsqDetailAty activity) {
            this.activity = activity;
        }

        @Override
        public void onSkuConfirmed(int selectNum, long skuId, List<Long> selectedPropertyIdList, Sku sku, String remark,
                                   List<String> selectedPropertyNames) {
            apply(selectNum, skuId, sku, selectedPropertyNames);
        }

        @Override
        public void onSkuConfirmedWithFlag(int selectNum, long skuId, List<Long> selectedPropertyIdList, Sku sku,
                                           String remark, boolean hasChanged) {
            // Applies only when the picker reports a change or nothing is selected yet. No names
            // are passed, so the text shows only the quantity, as the selected label plus " x2".
            if (hasChanged || activity.selectedSku == null) {
                apply(selectNum, skuId, sku, null);
            }
        }

        private void apply(int selectNum, long skuId, Sku sku, List<String> names) {
            GoodsKfjsqDetailAty a = activity;
            // Compared before the fields are overwritten. The price is refreshed every time, but
            // the stock state and reminder query run only when the SKU or quantity differ.
            boolean changed = a.skuId != skuId || a.quantity != selectNum;
            a.quantity = selectNum;
            a.skuId = skuId;
            a.selectedSku = sku;
            StringBuilder text = new StringBuilder(a.getString(R.string.goods_selected));
            if (names != null) {
                for (String name : names) {
                    text.append(" ").append(name);
                }
            }
            text.append(" x").append(selectNum);
            a.selectedSkuText.setText(text.toString());
            a.refreshPrice();
            if (changed) {
                a.updateSelectedSkuState();
            }
        }
    }

    /** Links in the description open in the same view. */
    static final class DescWebViewClient extends WebViewClient {
        private final GoodsKfjsqDetailAty activity;

        DescWebViewClient(GoodsKfjsqDetailAty activity) {
            this.activity = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every link itself, so links open in place and
            // never in another app.
            return false;
        }
    }

    /** Type-1 tags as small labels. */
    static final class TagAdapter extends com.zhy.view.flowlayout.TagAdapter<GoodsTag> {
        private final Context context;

        TagAdapter(Context context, List<GoodsTag> tags) {
            super(tags);
            this.context = context;
        }

        @Override
        public View getView(FlowLayout parent, int position, GoodsTag tag) {
            // Inflated with the parent but not attached, so the layout's own parameters apply; the
            // flow layout adds the view itself.
            TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.item_goods_tag, parent, false);
            view.setText(tag.getTitle());
            return view;
        }
    }

    /** Type-2 (promotion) tags; a tap lists the goods of the tag. */
    static final class PromotionTagAdapter extends CommonAdapter<GoodsTag> {

        PromotionTagAdapter(Context context, GoodsKfjsqDetailAty activity, int layoutId, List<GoodsTag> tags) {
            super(context, layoutId, tags);
        }

        @Override
        protected void convert(ViewHolder holder, final GoodsTag tag, int position) {
            holder.setText(R.id.id_tv_promotion_tag_title, tag.getTitle());
            holder.setText(R.id.id_tv_promotion_tag_desc, tag.getDesc());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the list for this tag, passing its id and its title.
                    TagKfjsqGoodsActivity.launch(v.getContext(), tag.getId(), tag.getTitle());
                }
            });
        }
    }
}
