/*
 * Robolectric tests of buying VIP time against the stub server: goods on the VIP tab, coupons at
 * checkout, pay ways, orders, tickets, redemption codes and limited-time offers. Helpers reach the
 * VIP tab, log in from it, create an order and open the pay screen, restart the app, and read the
 * stub's orders and users. This lets each test check both what the screens show and what the
 * server recorded. Orders become paid only when a test writes orderStatus 2 into the stub's order
 * record. The VIP end times that follow from the app's confirmations are then compared. newProcess
 * clears the UserSession singleton before every test.
 */
package cc.oasis.minor1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import cc.oasis.minor1.KfjsqEntity.CouponList;
import cc.oasis.minor1.KfjsqEntity.Order;
import cc.oasis.minor1.KfjsqEntity.OrderFields;
import cc.oasis.minor1.KfjsqEntity.PayOrder;
import cc.oasis.minor1.KfjsqEntity.PayWay;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.KfjsqEntity.VerifyData;
import cc.oasis.minor1.KfjsqUI.KfjsqRewardDialogActivity;
import cc.oasis.minor1.KfjsqUI.PayConfirmActivity;
import cc.oasis.minor1.KfjsqUI.PayKfjsqPalCreditWebActivity;
import cc.oasis.minor1.KfjsqUI.main.TabVipFragment;
import cc.oasis.minor1.KfjsqUI.mytickets.KfjsqTicketsActivity;
import cc.oasis.minor1.KfjsqUI.shop.OrderKfjsqDetailAty;
import cc.oasis.minor1.KfjsqUI.shop.OrderListKfjsqActivity;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.viewKfjsq.KfjsqRewardDialog;
import java.util.ArrayList;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import cc.oasis.minor1.KfjsqEntity.Coupon;
import cc.oasis.minor1.KfjsqEntity.Goods;
import cc.oasis.minor1.KfjsqUI.KfjsqSelectCouponActivity;
import cc.oasis.minor1.KfjsqUI.PayKfjsqActivity;
import cc.oasis.minor1.KfjsqUI.main.LimitedTimeBuyActivity;
import cc.oasis.minor1.KfjsqUI.user.login.LoginActivityNew;
import cc.oasis.minor1.KfjsqUI.main.MainActivity;
import cc.oasis.minor1.KfjsqUI.main.VipFragment;
import cc.oasis.minor1.KfjsqUI.shop.CheckoutActivityJava;
import cc.oasis.minor1.commonKfjsq.util.DateUtil;
import cc.oasis.minor1.commonKfjsq.util.JsonUtil;
import cc.oasis.minor1.commonKfjsq.util.PaymentUtil;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.viewKfjsq.BottomNavigation2;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServerState;

/** Buying VIP from the start: goods, coupons at checkout, pay ways, orders and tickets, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Looks for the text anywhere in the text collected from the activity's whole decor view.
     */
    static boolean shows(Activity a, String text) {
        return AppHost.texts(a.getWindow().getDecorView()).toString().contains(text);
    }

    static ServerState state() {
        return AppHost.server().state();
    }

    /**
     * The session's user id, which is 100001 once logIn has succeeded.
     */
    static long userId() {
        return UserSession.getInstance().getUserId(AppHost.app());
    }

    /**
     * Linear search of the stub's orders by orderId. Returns null when no order matches. Tests
     * change server state with addProperty on the returned record.
     */
    static JsonObject order(long orderId) {
        for (JsonObject o : state().orders()) {
            if (o.get("orderId").getAsLong() == orderId) {
                return o;
            }
        }
        return null;
    }

    /**
     * Waits up to 8 s for the 12-month goods to show, then another second before the page is
     * printed and returned.
     */
    static MainActivity vipTab() throws Exception {
        MainActivity main = StartTest.agreeAndLogIn();
        BottomNavigation2 tabs = main.findViewById(R.id.nav_menu);
        tabs.setSelectedItemId(R.id.tab_vip);
        AppHost.settle(() -> shows(main, "VIP 12 months"), 8000);
        AppHost.settle(() -> false, 1000);
        AppHost.print(main);
        return main;
    }

    /**
     * The VIP page is a child fragment of the shown tab. The test fails when no VIP page is
     * present.
     */
    static VipFragment vipPage(MainActivity main) {
        for (Fragment f : StartTest.shownTab(main).getChildFragmentManager().getFragments()) {
            if (f instanceof VipFragment) {
                return (VipFragment) f;
            }
        }
        throw new AssertionError("no VIP page");
    }

    @Test
    public void vipTabListsTheServersGoodsAndTheUsersState() throws Exception {
        MainActivity main = vipTab();
        assertTrue(shows(main, "VIP 1 month") && shows(main, "4.99") && shows(main, "39.99"));
        assertTrue(shows(main, "SVIP 1 month") && shows(main, "9.99"));
        assertTrue(shows(main, "id" + userId()));
    }

    /** Each test starts as a new process does: no session kept in memory by an earlier test of this class. */
    @org.junit.Before
    public void newProcess() throws Exception {
        // Sets the static instance field to null by reflection, so no session object from an
        // earlier test is reused.
        java.lang.reflect.Field instance = UserSession.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Logs in as vip@example.com (VIP for 30 more days) through the login screen that a guest's buy opens. */
    static MainActivity logIn() throws Exception {
        MainActivity main = vipTab();
        // A guest's buy click opens the login screen, and the credentials are typed into it.
        vipPage(main).getView().findViewById(R.id.id_select_payment).performClick();
        Activity login = AppHost.next();
        ((EditText) login.findViewById(R.id.id_et_login_email)).setText("vip@example.com");
        ((EditText) login.findViewById(R.id.id_et_login_pwd)).setText("secret1");
        // The protocol box is ticked before submitting.
        login.findViewById(R.id.id_protocol_check).performClick();
        login.findViewById(R.id.id_btn_login_submit).performClick();
        // Waits until the session holds user 100001 and the login screen is finishing.
        AppHost.settle(() -> userId() == 100001 && login.isFinishing(), 8000);
        return main;
    }

    @Test
    public void onlyTheCouponThatFitsComesOffThePrice() throws Exception {
        MainActivity main = logIn();
        // A copy of the fragment's goods list, so loadCoupons fills coupons into a list of the
        // test's own.
        List<Goods> goods = new ArrayList<>(vipGoods(main));
        boolean[] done = {false};
        // loadCoupons reports through the handler. Any message sets done, and up to 5 s is
        // allowed.
        TabVipFragment.loadCoupons(goods, AppHost.app(), new Handler(Looper.getMainLooper(), m -> done[0] = true));
        AppHost.settle(() -> done[0], 5000);
        // The first goods is the 12-month one, 1002. Only coupon 5002 fits it, and it is
        // preselected.
        Goods twelve = goods.get(0);
        assertEquals(1002, twelve.getGoodsId());
        assertEquals(1, twelve.getCoupons().size());
        assertEquals(5002, twelve.getSelectCoupon().getId());
        assertEquals(1.0, twelve.getSellMoney(), 0.001);
        // The coupon screen receives the goods' coupons as JSON and the preselected id as a long.
        Intent select = new Intent(AppHost.app(), KfjsqSelectCouponActivity.class)
                .putExtra("couponListJson", JsonUtil.toJson(twelve.getCoupons())).putExtra("selectCoupon", 5002L);
        Activity coupons = AppHost.start(select);
        ListView list = coupons.findViewById(R.id.id_select_coupon_list_view);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("1.00 off", ((Coupon) list.getAdapter().getItem(0)).getTitle());
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Tapping the only row returns that coupon as JSON under RESULT.
        assertEquals(5002, JsonUtil.fromJson(shadowOf(coupons).getResultIntent().getStringExtra("RESULT"), Coupon.class).getId());
        // The server prices the order of the goods with its selected coupon: 39.99 minus 1.00
        // gives 38.99, with 1.00 as the discount.
        OrderFields order = new ServerApi().createOrder(AppHost.app(), twelve, userId(), "").getFields();
        assertEquals("38.99", order.getSalePrice());
        assertEquals("1.00", order.getPreferential());
    }

    /** The app started again by the logged-in user: the main screen that the splash opens. */
    static MainActivity restart() throws Exception {
        // Launches the app again and gives the splash 2 s. The next started activity is taken as
        // the main screen.
        AppHost.launch();
        AppHost.settle(() -> false, 2000);
        return (MainActivity) AppHost.next();
    }

    /** An order of the 12 months goods on the pay screen, as the VIP page hands it over. */
    static PayKfjsqActivity payScreen() throws Exception {
        Goods goods = JsonUtil.fromJson("{\"goodsId\":1002,\"categoryId\":10,\"name\":\"VIP 12 months\",\"goodsCode\":\"speedin_vip\"}", Goods.class);
        // The order is created on the stub server before the pay screen opens, so the screen
        // carries a real orderId.
        OrderFields order = new ServerApi().createOrder(AppHost.app(), goods, userId(), "").getFields();
        order.setGoodsName("VIP 12 months*1");
        Intent intent = new Intent(AppHost.app(), PayKfjsqActivity.class).putExtra(PayKfjsqActivity.EXTRA_SELECTED_WAY, "")
                .putExtra(PayKfjsqActivity.EXTRA_PLACE, "SpeedinVIP").putExtra(PayKfjsqActivity.EXTRA_ORDER_INFO, order);
        PayKfjsqActivity pay = (PayKfjsqActivity) AppHost.start(intent);
        // Waits until the currency USD shows on the pay screen.
        AppHost.settle(() -> shows(pay, "USD"), 3000);
        AppHost.print(pay);
        return pay;
    }

    /**
     * Taps every row whose name equals way; when none matches, nothing is tapped. It then waits
     * 1.5 s, presses confirm and waits 2.5 s for the pay way's reaction.
     */
    static void payWith(PayKfjsqActivity pay, String way) {
        ListView ways = pay.findViewById(R.id.id_lv_pay_way);
        for (int i = 0; i < ways.getAdapter().getCount(); i++) {
            if (way.equals(((PayWay) ways.getAdapter().getItem(i)).getName())) {
                ways.performItemClick(ways.getChildAt(i), i, i);
            }
        }
        AppHost.settle(() -> false, 1500);
        pay.findViewById(R.id.id_btn_confirm_buy).performClick();
        AppHost.settle(() -> false, 2500);
    }

    @Test
    public void everyPayWayEndsUnpaidAndTheConfirmPageAsksTheServer() throws Exception {
        logIn();
        // The VIP end before any attempt to pay. It must be the same at the end, because nothing
        // gets paid.
        long vipEnd = state().userById(100001).vips.get(0).end;
        PayKfjsqActivity pay = payScreen();
        long orderId = ((OrderFields) pay.getIntent().getSerializableExtra(PayKfjsqActivity.EXTRA_ORDER_INFO)).getOrderId();
        ListView shown = pay.findViewById(R.id.id_lv_pay_way);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < shown.getAdapter().getCount(); i++) {
            names.add(((PayWay) shown.getAdapter().getItem(i)).getDisplayName());
        }
        // The display names of the pay ways must appear in this order.
        assertEquals(java.util.Arrays.asList("Alipay", "WeChat Pay", "PayPal", "Stripe"), names);
        // The outcome of the first two ways is only logged from the latest toast. It is not
        // asserted.
        payWith(pay, "ALIPAY");
        System.out.println("[pay] ALIPAY: " + ShadowToast.getTextOfLatestToast());
        payWith(pay, "WEIXIN");
        System.out.println("[pay] WEIXIN: " + ShadowToast.getTextOfLatestToast());
        // The card way opens the checkout screen. Going back returns to the pay screen.
        payWith(pay, "STRIPE");
        Activity card = AppHost.next();
        assertTrue(card instanceof CheckoutActivityJava);
        AppHost.print(card);
        card.onBackPressed();
        AppHost.settle(() -> false, 500);
        ListView ways = pay.findViewById(R.id.id_lv_pay_way);
        for (int i = 0; i < ways.getAdapter().getCount(); i++) {
            // Tapping the credit web way on the pay screen shows a dialog, which is only printed.
            if ("PAYPAL_CREDIT".equals(((PayWay) ways.getAdapter().getItem(i)).getName())) {
                ways.performItemClick(ways.getChildAt(i), i, i);
            }
        }
        AppHost.print(AppHost.dialog());
        // The credit web pay order is created directly through the API. Its pay data supplies both
        // the approval URL that the web screen loads and the cancel URL.
        ServerData<PayOrder> paypal = new ServerApi().createPayOrder(AppHost.app(), "PAYPAL_CREDIT", "V" + orderId, orderId, "VIP 12 months", "");
        Activity web = AppHost.start(new Intent(AppHost.app(), PayKfjsqPalCreditWebActivity.class).putExtra("web_title", "PayPal")
                .putExtra("web_url", paypal.getFields().getPayData()));
        WebView view = web.findViewById(R.id.pay_pal_credit_activity_wb);
        assertEquals(paypal.getFields().getPayData().getApprovalUrl(), shadowOf(view).getLastLoadedUrl());
        // Navigating to the cancel URL through the page's WebViewClient must finish the web
        // screen.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, paypal.getFields().getPayData().getCancelUrl());
        assertTrue(web.isFinishing());
        // The order stays at status 1 and the VIP end does not change.
        assertEquals(1, order(orderId).get("orderStatus").getAsInt());
        assertEquals(vipEnd, state().userById(100001).vips.get(0).end);
        VerifyData proof = new VerifyData();
        // Verifying the unpaid order gives -1. After the order is marked paid with 2 it gives 1.
        // The status is then set back to 1 for the confirm page.
        assertEquals(-1, new ServerApi().verifyPayment(AppHost.app(), proof, "STRIPE", orderId, "V" + orderId).getStatus());
        order(orderId).addProperty("orderStatus", 2); // only test code marks a payment paid
        assertEquals(1, new ServerApi().verifyPayment(AppHost.app(), proof, "STRIPE", orderId, "V" + orderId).getStatus());
        order(orderId).addProperty("orderStatus", 1);
        Activity confirm = AppHost.start(new Intent(AppHost.app(), PayConfirmActivity.class).putExtra("orderId", orderId));
        // Finishing on the confirm page opens the order detail. It shows the price either with or
        // without the coupon.
        confirm.findViewById(R.id.id_pay_finish).performClick();
        Activity detail = AppHost.next();
        AppHost.settle(() -> shows(detail, "38.99") || shows(detail, "39.99"), 4000);
        AppHost.print(detail);
        assertTrue(detail instanceof OrderKfjsqDetailAty);
    }

    @Test
    public void ordersAreListedAndACancelledOneStaysCancelled() throws Exception {
        logIn();
        PayKfjsqActivity pay = payScreen();
        long orderId = ((OrderFields) pay.getIntent().getSerializableExtra(PayKfjsqActivity.EXTRA_ORDER_INFO)).getOrderId();
        // The first cancel succeeds with 1. A second cancel of the same order is refused with -1.
        assertEquals(1, new ServerApi().cancelOrder(AppHost.app(), orderId).getStatus());
        assertEquals(-1, new ServerApi().cancelOrder(AppHost.app(), orderId).getStatus());
        Activity list = AppHost.start(new Intent(AppHost.app(), OrderListKfjsqActivity.class));
        ListView orders = list.findViewById(R.id.id_lv_recharge_order);
        AppHost.settle(() -> orders.getAdapter() != null && orders.getAdapter().getCount() > 0, 4000);
        AppHost.print(list);
        Order shown = (Order) orders.getAdapter().getItem(0);
        assertEquals(orderId, shown.getOrderId());
        // The first row of the order list is this order, at status 12 on the screen and on the
        // server.
        assertEquals(12, shown.getOrderStatus());
        assertEquals(12, order(orderId).get("orderStatus").getAsInt());
    }

    @Test
    public void ticketsListTheCouponsAndACodeGivesOne() throws Exception {
        logIn();
        Activity tickets = AppHost.start(new Intent(AppHost.app(), KfjsqTicketsActivity.class));
        // Waits for a count in parentheses. The tab titles must then read Coupon 0 with 2 and
        // Coupon 1 with 1.
        AppHost.settle(() -> shows(tickets, "(2)"), 4000);
        AppHost.print(tickets);
        assertTrue(shows(tickets, "Coupon 0(2)") && shows(tickets, "Coupon 1(1)"));
        // Redeeming WELCOME7 succeeds with status 1.
        ServerData<CouponList> code = new ServerApi().convertActiveCode(AppHost.app(), "WELCOME7");
        assertEquals(1, code.getStatus());
        long vipEnd = state().userById(100001).vips.get(0).end;
        // Fetches the coupon list and passes its first entry through JSON into a Coupon, the type
        // the reward screen takes.
        Coupon exchange = JsonUtil.fromJson(JsonUtil.toJson(new ServerApi().getCouponList(AppHost.app(), 0, 3, 20, 1)
                .getFields().getCoupons().get(0)), Coupon.class);
        // Opens the reward screen as for an event code. Using the coupon and confirming must
        // finish it within 4 s.
        KfjsqRewardDialogActivity.start(AppHost.app(), new ArrayList<>(java.util.Collections.singletonList(exchange)),
                KfjsqRewardDialog.DialogType.TYPE_EVENT_CODE);
        Activity reward = AppHost.next();
        AppHost.print(AppHost.dialog());
        AppHost.dialog().findViewById(R.id.id_tv_use_coupon).performClick();
        AppHost.dialog().findViewById(R.id.id_common_dlg_confirm).performClick();
        AppHost.settle(reward::isFinishing, 4000);
        // The first VIP's end grows by exactly seven days; for example, an end E becomes E + 7 ×
        // DAY.
        assertEquals(vipEnd + 7 * ServerState.DAY, state().userById(100001).vips.get(0).end);
    }

    @Test
    public void aPaidOrderThatTheAppConfirmsGivesItsDaysOnce() throws Exception {
        logIn();
        long vipEnd = state().userById(100001).vips.get(0).end;
        PayKfjsqActivity pay = payScreen();
        OrderFields fields = (OrderFields) pay.getIntent().getSerializableExtra(PayKfjsqActivity.EXTRA_ORDER_INFO);
        order(fields.getOrderId()).addProperty("orderStatus", 2); // only test code marks a payment paid
        // processPayment runs twice for the same paid order. The 365 days must be added only once,
        // so a repeated confirmation is not counted again.
        for (int i = 0; i < 2; i++) {
            PaymentUtil.processPayment(pay, new VerifyData(), fields, "STRIPE", null, "SpeedinVIP", 39.99, "USD", 0);
        }
        long end = vipEnd + 365 * ServerState.DAY;
        assertEquals(end, state().userById(100001).vips.get(0).end);
        // The app started again shows the new end on the VIP tab.
        MainActivity main = restart();
        ((BottomNavigation2) main.findViewById(R.id.nav_menu)).setSelectedItemId(R.id.tab_vip);
        AppHost.settle(() -> shows(main, DateUtil.formatDateDotMinute(end)), 8000);
        assertTrue(AppHost.print(main).contains(DateUtil.formatDateDotMinute(end)));
    }

    @Test
    public void aCodesCouponUsedOnTheTicketsScreenGivesItsDays() throws Exception {
        logIn();
        Activity tickets = AppHost.start(new Intent(AppHost.app(), KfjsqTicketsActivity.class));
        // The right-hand action bar button opens an input dialog. The code SVIP30 is entered into
        // it and confirmed.
        tickets.findViewById(R.id.action_bar_right).performClick();
        ((TextView) AppHost.dialog().findViewById(R.id.id_common_dlg_input)).setText("SVIP30");
        AppHost.dialog().findViewById(R.id.id_common_dlg_confirm).performClick();
        // Redemption shows a KfjsqRewardDialog. Using the coupon and confirming must show the
        // coupon_exchanged_success toast.
        AppHost.settle(() -> AppHost.dialog() instanceof KfjsqRewardDialog, 4000);
        AppHost.print(AppHost.dialog());
        AppHost.dialog().findViewById(R.id.id_tv_use_coupon).performClick();
        // Toasts are reset so that only the toast from the confirm is read.
        ShadowToast.reset();
        AppHost.dialog().findViewById(R.id.id_common_dlg_confirm).performClick();
        AppHost.settle(() -> ShadowToast.getTextOfLatestToast() != null, 4000);
        assertEquals(tickets.getString(R.string.coupon_exchanged_success), ShadowToast.getTextOfLatestToast());
        // A second VIP entry of group speedin_svip must exist, exactly 30 days long.
        ServerState.Vip svip = state().userById(100001).vips.get(1);
        assertEquals("speedin_svip", svip.groupName);
        assertEquals(30 * ServerState.DAY, svip.end - svip.start);
    }

    @Test
    public void leavingThePayScreenUnpaidShowsTheLimitedTimeOffer() throws Exception {
        MainActivity main = logIn();
        VipFragment page = vipPage(main);
        page.getView().findViewById(R.id.id_select_payment).performClick();
        AppHost.settle(() -> false, 2000);
        // The buy click starts the pay screen for a result. The test answers with RESULT_CANCELED,
        // as when the user leaves without paying.
        ShadowActivity.IntentForResult pay = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PayKfjsqActivity.class.getName(), pay.intent.getComponent().getClassName());
        shadowOf(main).receiveResult(pay.intent, Activity.RESULT_CANCELED, null);
        // After the cancel, the VIP page must show the limited-time entry within 5 s, and the
        // offer screen must start.
        View entry = page.getView().findViewById(R.id.vip_page_limited_time_discount);
        AppHost.settle(() -> entry.getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.VISIBLE, entry.getVisibility());
        Activity offer = AppHost.next();
        assertTrue(offer instanceof LimitedTimeBuyActivity);
        AppHost.settle(() -> shows(offer, "VIP 1 month offer"), 4000);
        AppHost.print(offer);
        // Buying from the offer creates an order for goods 1201 that stays at status 1.
        offer.findViewById(R.id.id_buy_goods).performClick();
        AppHost.settle(() -> false, 2000);
        JsonObject bought = lastOrder();
        assertEquals(1201, bought.get("goodsId").getAsLong());
        assertEquals(1, bought.get("orderStatus").getAsInt());
        // The close button must finish the offer screen within 3 s.
        offer.findViewById(R.id.id_close_discount).performClick();
        AppHost.settle(offer::isFinishing, 3000);
        assertTrue(offer.isFinishing());
    }

    /** The order that was placed last. */
    static JsonObject lastOrder() {
        // The last entry of the stub's order list. With no orders, get(-1) throws.
        return state().orders().get(state().orders().size() - 1);
    }

    @Test
    public void aNewGuestsHomeOffersTheNewUserGoods() throws Exception {
        // Removes any guest the stub already has for this device id, so the start registers a new
        // guest.
        ServerState.User known = state().guestForDevice(AppHost.ANDROID_ID);
        if (known != null) {
            state().removeUser(known); // the start below registers a new guest
        }
        MainActivity main = StartTest.agreeAndLogIn();
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_limited_time_discount).getVisibility());
        Activity offer = AppHost.start(StartTest.newUserOffer);
        AppHost.settle(() -> shows(offer, "VIP 1 month new user offer"), 4000);
        AppHost.print(offer);
        // The new-user offer is priced at 1.99.
        assertTrue(shows(offer, "1.99"));
        // A guest logs in before paying, as on the VIP tab; the offer closes.
        offer.findViewById(R.id.id_buy_goods).performClick();
        assertTrue(offer.isFinishing());
        assertTrue(AppHost.next() instanceof LoginActivityNew);
    }

    @Test
    public void aPaidUserWhoseVipEndsInThreeDaysGetsHomesOldUserOffer() throws Exception {
        ServerState.Vip vip = state().userById(100001).vips.get(0);
        long end = vip.end;
        // Moves the first VIP's end to three days from now. The finally block restores the
        // original end for other tests.
        vip.end = System.currentTimeMillis() + 3 * ServerState.DAY;
        try {
            logIn();
            Goods month = JsonUtil.fromJson("{\"goodsId\":1001,\"categoryId\":10,\"name\":\"VIP 1 month\",\"goodsCode\":\"speedin_vip\"}", Goods.class);
            // Creates a 1-month order and marks it paid on the server, so the user has paid before
            // the restart.
            long orderId = new ServerApi().createOrder(AppHost.app(), month, userId(), "").getFields().getOrderId();
            order(orderId).addProperty("orderStatus", 2); // only test code marks a payment paid
            MainActivity main = restart();
            View entry = main.findViewById(R.id.home_limited_time_discount);
            AppHost.settle(() -> entry.getVisibility() == View.VISIBLE, 8000);
            Activity offer = AppHost.next();
            assertTrue(offer instanceof LimitedTimeBuyActivity);
            ListView goods = offer.findViewById(R.id.id_limited_time_goods_list);
            AppHost.settle(() -> goods.getAdapter() != null, 4000);
            AppHost.print(offer);
            // The first goods offered to this user must be 1401.
            assertEquals(1401, ((Goods) goods.getAdapter().getItem(0)).getGoodsId());
        } finally {
            vip.end = end;
        }
    }

    @Test
    public void theVipTabSellsTheSubscriptionAtItsFirstMonthPriceAndCancelsIt() throws Exception {
        MainActivity main = logIn();
        assertTrue(shows(main, "VIP monthly subscription") && shows(main, "1.99"));
        VipFragment page = vipPage(main);
        List<Goods> goods = vipGoods(main);
        int index = 0;
        // Finds goods 1000 in the fragment's goodsList. Its row in the RecyclerView is at index +
        // 1, one position after its place in goodsList.
        while (goods.get(index).getGoodsId() != 1000) {
            index++;
        }
        androidx.recyclerview.widget.RecyclerView list = page.getView().findViewById(R.id.id_vip_goods_list);
        list.findViewHolderForAdapterPosition(index + 1).itemView.findViewById(R.id.id_goods_layout).performClick();
        page.getView().findViewById(R.id.id_select_payment).performClick();
        AppHost.settle(() -> false, 2000);
        Activity pay = AppHost.next();
        // The pay screen is opened with ALI_SUBSCRIPTION preselected.
        assertEquals("ALI_SUBSCRIPTION", pay.getIntent().getStringExtra(PayKfjsqActivity.EXTRA_SELECTED_WAY));
        // Waits until the latest order has the subscription pay platform, then expects goods 1000
        // at status 1 and 1.99.
        AppHost.settle(() -> "ALI_SUBSCRIPTION".equals(lastOrder().get("payPlatform").getAsString()), 4000);
        JsonObject bought = lastOrder();
        assertEquals(1000, bought.get("goodsId").getAsLong());
        assertEquals(1, bought.get("orderStatus").getAsInt());
        assertEquals("1.99", bought.get("salePrice").getAsString());
        assertTrue(shows(pay, "1.99"));
        bought.addProperty("orderStatus", 2); // only test code marks a payment paid
        // Once that order is paid, a new order for the same goods costs 4.99.
        assertEquals("4.99", new ServerApi().createOrder(AppHost.app(), goods.get(index), userId(), "").getFields().getSalePrice());
        MainActivity again = restart();
        ((BottomNavigation2) again.findViewById(R.id.nav_menu)).setSelectedItemId(R.id.tab_vip);
        AppHost.settle(() -> shows(again, "VIP monthly subscription"), 8000);
        // After a restart, the subscription entry appears. Its dialog leads to the management
        // step, where confirming cancels the subscription.
        View entry = vipPage(again).getView().findViewById(R.id.id_subscription_info_enter);
        AppHost.settle(() -> entry.getVisibility() == View.VISIBLE, 8000);
        entry.performClick();
        AppHost.print(AppHost.dialog());
        AppHost.dialog().findViewById(R.id.id_subscription_manager_enter).performClick();
        ShadowToast.reset();
        AppHost.dialog().findViewById(R.id.id_common_dlg_confirm).performClick();
        // Cancelling is shown by the success toast and by the entry changing to GONE within 8 s.
        AppHost.settle(() -> entry.getVisibility() == View.GONE, 8000);
        assertEquals("success", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, entry.getVisibility());
    }

    @SuppressWarnings("unchecked")
    static List<Goods> vipGoods(MainActivity main) throws Exception {
        // Reads the VIP fragment's private goodsList by reflection.
        // onlyTheCouponThatFitsComesOffThePrice wraps the result in a new ArrayList before it
        // fills in coupons.
        java.lang.reflect.Field f = VipFragment.class.getDeclaredField("goodsList");
        f.setAccessible(true);
        return (List<Goods>) f.get(vipPage(main));
    }
}
