/*
 * Drives the shop screens in Robolectric against the server replacement, and each test starts from
 * StartTest.agreeAndLogIn. The helpers open an activity and then take the next started activity of
 * a given class. They find views by their exact text and click them the way a user would, and they
 * wait through AppHost.settle for replies that arrive later. Addresses are created and read
 * straight through ServerApi on background threads, so a test can prepare or check server state
 * without the address screens. Results between activities are handed over by hand with
 * returnResult, because Robolectric does not deliver them by itself.
 */
package cc.oasis.minor1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import cc.oasis.minor1.KfjsqUI.PayKfjsqActivity;
import cc.oasis.minor1.KfjsqUI.main.MainActivity;
import cc.oasis.minor1.KfjsqUI.myfavorite.KfjsqFavorite;
import cc.oasis.minor1.KfjsqUI.shop.CategoryKfjsqListAty;
import cc.oasis.minor1.KfjsqUI.shop.FillOrderKfjsqActivity;
import cc.oasis.minor1.KfjsqUI.shop.GoodsKfjsqDetailAty;
import cc.oasis.minor1.KfjsqUI.shop.SecondCategoryListAty;
import cc.oasis.minor1.KfjsqUI.shop.TagKfjsqGoodsActivity;
import cc.oasis.minor1.commonKfjsq.util.SpeedinRouter;
import cc.oasis.minor1.KfjsqUI.shop.address.DeliveryAddressEditActivity;
import cc.oasis.minor1.KfjsqUI.shop.address.DeliveryAddressKfjsqActivity;
import cc.oasis.minor1.KfjsqUI.shop.address.LogisticsKfjsqActivity;
import cc.oasis.minor1.KfjsqUI.shop.address.LogisticsLinesKfjsqActivity;
import cc.oasis.minor1.KfjsqUI.shop.cart.LocalShopStore;
import cc.oasis.minor1.KfjsqUI.shop.cart.ShopKfjsqCartActivity;
import cc.oasis.minor1.KfjsqEntity.ReceivingAddr;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.commonKfjsq.ServerApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The shop against the server replacement's catalogue: two goods with two SKUs each (the white
 * Travel Router is out of stock), promotions, addresses, delivery lines and a shipment.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /**
     * Every test starts here: a fresh launch, agreement and guest login, returning the main screen
     * with any new-user offer already taken out of the started screens.
     */
    static MainActivity main() throws Exception {
        return StartTest.agreeAndLogIn();
    }

    /**
     * Starts cls from the given activity, building a plain intent when none is given, and returns
     * the first started activity of that class; cls.cast(null) makes this null when none of the
     * next ones matches.
     */
    static <T extends Activity> T open(Activity from, Class<T> cls, Intent intent) throws Exception {
        if (intent == null) {
            intent = new Intent(from, cls);
        }
        from.startActivity(intent);
        return cls.cast(nextOf(cls));
    }

    /** The next started activity of this class, skipping others that the app started meanwhile. */
    static <T extends Activity> T nextOf(Class<T> cls) throws Exception {
        // Looks at no more than eight started activities; those of other classes are consumed and
        // lost, so a caller that needs one of them must take it first.
        for (int i = 0; i < 8; i++) {
            Activity a = AppHost.next();
            // An empty queue ends the search at once with null.
            if (a == null) {
                return null;
            }
            if (cls.isInstance(a)) {
                return cls.cast(a);
            }
        }
        return null;
    }

    /**
     * Passes a condition that never holds, so pending work gets the whole 200 ms; the texts are
     * then joined with " | " so that assertions can use contains, and indexOf for order.
     */
    static String screen(Activity activity) {
        AppHost.settle(() -> false, 200);
        return String.join(" | ", AppHost.texts(activity.getWindow().getDecorView()));
    }

    /** The first view under root that shows exactly this text. */
    static View withText(View root, String text) {
        // Depth-first in child order; contentEquals compares characters, so styled text matches as
        // well as a plain String.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no TextView under root shows the text.
        return null;
    }

    /** Clicks the list row (or view) that shows the text. */
    static void tap(View root, String text) {
        View v = withText(root, text);
        assertNotNull("no \"" + text + "\" in " + AppHost.texts(root), v);
        // Climbs from the text to the nearest ancestor with a click listener, stopping at a direct
        // child of an AdapterView, whose clicks go through the list instead.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View && !(v.getParent() instanceof android.widget.AdapterView)) {
            v = (View) v.getParent();
        }
        // A list row is clicked through performItemClick so that the list's item click listener
        // runs; performClick on a row without its own listener would do nothing.
        if (v.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
        // Gives the click's consequences 600 ms to run before the caller looks at the screen.
        AppHost.settle(() -> false, 600);
    }

    /**
     * Finds the dialog fragment by its tag and returns its dialog window's root view; fails the
     * test when no fragment has that tag.
     */
    static View dialogRoot(FragmentActivity activity, String tag) {
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, f);
        return f.getDialog().getWindow().getDecorView();
    }

    /** Adds an address through the app's client, as the address screen does. */
    static long addAddress(String name, boolean asDefault) {
        // Fixed contact and address fields, so only the name and the default flag vary between
        // calls.
        ReceivingAddr a = new ReceivingAddr();
        a.setLinkName(name);
        a.setPhone("4155550100");
        a.setRegionCode("US-CA-SF");
        a.setZipCode("94103");
        a.setDetailAddr("1 Market St");
        a.setDefaultAddr(asDefault);
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        params.put("receivingAddr", a);
        // The id stays 0 until the server's reply arrives, and that is what settle waits for; on a
        // timeout 0 is returned.
        final long[] id = {0};
        // The callback runs on the main looper and reads the new address's id from the JSON text
        // in msg.obj.
        android.os.Handler h = new android.os.Handler(android.os.Looper.getMainLooper(), msg -> {
            id[0] = com.alibaba.fastjson.JSON.parseObject((String) msg.obj).getLongValue("id");
            return true;
        });
        // The request runs on its own thread and reports through h, as the address screen's client
        // does.
        new Thread(() -> new ServerApi().saveUserAddress(AppHost.app(), params, h)).start();
        AppHost.settle(() -> id[0] > 0, 5000);
        return id[0];
    }

    @Test
    public void browseATagListsItsGoodsWithTagsAndLowestPrices() throws Exception {
        MainActivity main = main();
        // A tag link (from a message, a push or a banner) opens the tag through the router.
        SpeedinRouter.openScheme(main, "speedin://tag?tagId=301");
        TagKfjsqGoodsActivity tag = nextOf(TagKfjsqGoodsActivity.class);
        // The tag screen loads its goods from the server replacement, so the screen is polled
        // until the adapter's name appears.
        AppHost.settle(() -> screen(tag).contains("USB Adapter"), 5000);
        String s = screen(tag);
        System.out.println("[shop] tag: " + s);
        assertTrue(s, s.contains("Travel Router") && s.contains("29.90") && s.contains("9.90"));
        // The tag's header shows its title and description above the goods.
        assertTrue(s, s.contains("Gear for the road") && s.contains("New"));
        // The router (rank 5) comes first; a tap opens it.
        tap(tag.getWindow().getDecorView(), "Travel Router");
        GoodsKfjsqDetailAty detail = nextOf(GoodsKfjsqDetailAty.class);
        assertNotNull(detail);
        AppHost.settle(() -> screen(detail).contains("Travel Router"), 5000);
        // The detail shows a price range across the goods' two SKUs; the white one costs 31.90, as
        // the SKU picker shows later.
        assertTrue(screen(detail), screen(detail).contains("29.9~31.9"));
        // A tag without a header image opens its goods the same way.
        SpeedinRouter.openScheme(main, "speedin://tag?tagId=302");
        TagKfjsqGoodsActivity plain = nextOf(TagKfjsqGoodsActivity.class);
        AppHost.settle(() -> screen(plain).contains("Travel Router"), 5000);
        tap(plain.getWindow().getDecorView(), "Travel Router");
        assertNotNull(nextOf(GoodsKfjsqDetailAty.class));
    }

    @Test
    public void categoriesAreListedAndOneListsItsGoodsWithPrices() throws Exception {
        MainActivity main = main();
        CategoryKfjsqListAty categories = open(main, CategoryKfjsqListAty.class, null);
        // Waits up to 5000 ms for the first level to load from the server replacement.
        AppHost.settle(() -> screen(categories).contains("Devices"), 5000);
        // The first level holds the shop's "Devices" beside the VIP goods' categories; picking it shows its children.
        tap(categories.getWindow().getDecorView(), "Devices");
        AppHost.settle(() -> screen(categories).contains("Adapters"), 5000);
        String s = screen(categories);
        System.out.println("[shop] categories: " + s);
        assertTrue(s, s.contains("Routers") && s.contains("Adapters"));
        // Routers has no children of its own: its goods are listed, by rank, with their lowest prices.
        tap(categories.getWindow().getDecorView(), "Routers");
        SecondCategoryListAty routers = nextOf(SecondCategoryListAty.class);
        assertNotNull(routers);
        AppHost.settle(() -> screen(routers).contains("USB Adapter"), 5000);
        s = screen(routers);
        System.out.println("[shop] Routers: " + s);
        // Prices are shown after the app's currency string and a space, so the expected texts are
        // built from the same resource.
        String currency = routers.getString(R.string.common_currency);
        // Comparing indexOf of the two names in the joined screen text checks the rank order.
        assertTrue(s, s.contains("Routers") && s.indexOf("Travel Router") < s.indexOf("USB Adapter")
                && s.contains(currency + " 29.90") && s.contains(currency + " 9.90"));
    }

    @Test
    public void goodsDetailPicksSkusRemindsCartsAndFavourites() throws Exception {
        MainActivity main = main();
        SpeedinRouter.openScheme(main, "speedin://goodsDetail?goodsId=2001");
        GoodsKfjsqDetailAty detail = nextOf(GoodsKfjsqDetailAty.class);
        AppHost.settle(() -> screen(detail).contains("Travel Router"), 5000);
        // Buying needs an account: a guest is sent to the login screen first.
        detail.findViewById(R.id.id_buy_goods_now).performClick();
        // The login screen is the next started activity; it gets an existing account's email and
        // password, and its agreement box is ticked.
        Activity login = AppHost.next();
        ((EditText) login.findViewById(R.id.id_et_login_email)).setText("svip@example.com");
        ((EditText) login.findViewById(R.id.id_et_login_pwd)).setText("secret3");
        login.findViewById(R.id.id_protocol_check).performClick();
        login.findViewById(R.id.id_btn_login_submit).performClick();
        // Done once the session holds this account's user id, 100003, and the login screen is
        // finishing back to the detail.
        AppHost.settle(() -> cc.oasis.minor1.commonKfjsq.util.UserSession.getInstance().getUserId(AppHost.app()) == 100003
                && login.isFinishing(), 8000);

        // The white router is out of stock: buying it sets an arrival reminder, then cancels it.
        detail.findViewById(R.id.id_rl_select_sku_num).performClick();
        AppHost.settle(() -> false, 500);
        View picker = dialogRoot(detail, "dialog");
        tap(picker, "White");
        // Once the white SKU is picked, the picker shows its price.
        assertTrue(AppHost.texts(picker).toString(), AppHost.texts(picker).toString().contains("31.90"));
        picker.findViewById(R.id.id_tv_confirm_select_sku).performClick();
        AppHost.settle(() -> false, 1500);
        TextView buy = detail.findViewById(R.id.id_buy_goods_now);
        // With an out-of-stock SKU picked, the buy button turns into the arrival reminder; each
        // tap toggles it through a server request, so the new text is waited for.
        assertEquals(detail.getString(R.string.goods_arrival_reminder), buy.getText().toString());
        buy.performClick();
        AppHost.settle(() -> buy.getText().toString().equals(detail.getString(R.string.goods_arrival_reminder_cancel)), 5000);
        assertEquals(detail.getString(R.string.goods_arrival_reminder_cancel), buy.getText().toString());
        buy.performClick();
        AppHost.settle(() -> buy.getText().toString().equals(detail.getString(R.string.goods_arrival_reminder)), 5000);

        // The black one is in stock: into the cart, and into the favourites.
        detail.findViewById(R.id.id_rl_select_sku_num).performClick();
        AppHost.settle(() -> false, 500);
        picker = dialogRoot(detail, "dialog");
        tap(picker, "Black");
        picker.findViewById(R.id.id_tv_confirm_select_sku).performClick();
        AppHost.settle(() -> false, 1000);
        // The in-stock SKU brings the button back to buying.
        assertEquals(detail.getString(R.string.goods_detail_shop_now), buy.getText().toString());
        detail.findViewById(R.id.id_tv_put_cart).performClick();
        AppHost.settle(() -> LocalShopStore.cartCount(detail) == 1, 3000);
        assertEquals(1, LocalShopStore.cartCount(detail));
        // The cart line keeps the picked SKU's id, 20011.
        assertEquals(20011, LocalShopStore.cart(detail).get(0).getSkuId());
        detail.findViewById(R.id.id_rl_collect_goods).performClick();
        AppHost.settle(() -> LocalShopStore.isFavorite(detail, 2001), 3000);
        assertTrue(LocalShopStore.isFavorite(detail, 2001));

        // Sharing: the first tap fetches the share texts, the next offers them; WeChat is not on the phone.
        detail.findViewById(R.id.id_rl_share_goods).performClick();
        // The first tap only stores the fetched share message in preferences under
        // "goods_share_msg"; once that is non-empty, the fetch is done.
        AppHost.settle(() -> !cc.oasis.minor1.commonKfjsq.util.PrefsUtil.getString(detail, "goods_share_msg", "").isEmpty(), 5000);
        detail.findViewById(R.id.id_rl_share_goods).performClick();
        AppHost.settle(() -> false, 500);
        tap(dialogRoot(detail, "share"), detail.getString(R.string.invite_friend_weixin));
        // Picking WeChat while it is not installed ends in the share-failed toast.
        assertEquals(detail.getString(R.string.invite_friend_share_faile), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cartGroupsByPromotionAndTotalsTheSelection() throws Exception {
        MainActivity main = main();
        // Cart lines go straight into the local store: one router at 29.90 and two adapters at
        // 9.90 each, which the cart screen loads when it starts.
        LocalShopStore.addToCart(main, 2001, 20011, "11", 1);
        LocalShopStore.addToCart(main, 2002, 20021, "21", 2);
        ShopKfjsqCartActivity cart = open(main, ShopKfjsqCartActivity.class, null);
        TextView total = cart.findViewById(R.id.id_tv_total_price);
        // Waits until the total shows any text at all.
        AppHost.settle(() -> total.getText().length() > 0, 5000);
        String s = screen(cart);
        System.out.println("[shop] cart: " + s);
        // 29.90 + 2 x 9.90 = 49.70, less the 1.00 of the adapters' promotion.
        assertTrue(s, total.getText().toString().endsWith("48.70"));
        // The router reaches the gift promotion, so its gift is offered.
        assertTrue(s, s.contains("A gift from 20.00") && s.contains(cart.getString(R.string.gift_select_title)));
        // Unticking the router leaves 19.80 less 1.00.
        View row = withText(cart.getWindow().getDecorView(), cart.getString(R.string.common_currency) + " 29.90");
        ((View) row.getParent().getParent()).findViewById(R.id.id_iv_cart_check).performClick();
        // The total is recomputed from the ticked lines only.
        AppHost.settle(() -> total.getText().toString().endsWith("18.80"), 5000);
        assertTrue(total.getText().toString(), total.getText().toString().endsWith("18.80"));
    }

    /** Hands an activity's result back to the one that started it. */
    private static void returnResult(Activity from, Activity to) {
        // Passes from's result code and data to to's onActivityResult; the intent names from's
        // class, so the result is matched to the request that started it.
        shadowOf(to).receiveResult(new Intent(to, from.getClass()), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** The USB adapter in the cart, ordered from the cart: fill order once its freight has loaded. */
    private static FillOrderKfjsqActivity fillOrderFromCart(MainActivity main) throws Exception {
        // One adapter under SKU 20022, so the order from the cart holds a single line.
        LocalShopStore.addToCart(main, 2002, 20022, "22", 1);
        ShopKfjsqCartActivity cart = open(main, ShopKfjsqCartActivity.class, null);
        AppHost.settle(() -> screen(cart).contains("USB Adapter"), 5000);
        cart.findViewById(R.id.id_cart_make_order).performClick();
        FillOrderKfjsqActivity fill = nextOf(FillOrderKfjsqActivity.class);
        assertNotNull(fill);
        // "Standard" names a delivery line, so waiting for it waits for the freight to load.
        AppHost.settle(() -> screen(fill).contains("Standard"), 8000);
        return fill;
    }

    @Test
    public void fillOrderUsesTheDefaultAddressAndFreightAndEndsUnpaid() throws Exception {
        MainActivity main = main();
        addAddress("Ann Lee", true);
        FillOrderKfjsqActivity fill = fillOrderFromCart(main);
        String s = screen(fill);
        System.out.println("[shop] fill order: " + s);
        // 12.50, less 1.00 (from 10.00); standard delivery 5.00 is added when the order is placed.
        assertTrue(s, s.contains("Ann Lee") && s.contains("11.50") && s.contains("5.00"));
        // The server's order list must grow by exactly one; the new order sits at the old size as
        // its index.
        int before = AppHost.server().state().orders().size();
        fill.findViewById(R.id.id_tv_place_order).performClick();
        AppHost.settle(fill::isFinishing, 8000);
        PayKfjsqActivity pay = nextOf(PayKfjsqActivity.class);
        assertNotNull(pay);
        assertEquals(before + 1, AppHost.server().state().orders().size());
        com.google.gson.JsonObject order = AppHost.server().state().orders().get(before);
        // 11.50 for the goods plus 5.00 standard delivery gives 16.50.
        assertEquals("16.50", order.get("salePrice").getAsString());
        // The placed order has status 1, and its line has left the local cart.
        assertEquals(1, order.get("orderStatus").getAsInt());
        assertEquals(0, LocalShopStore.cartCount(main));
    }

    @Test
    public void fillOrderTakesExpressAndAnotherAddressFromTheList() throws Exception {
        MainActivity main = main();
        // The first address is the default, which fill order preselects; the second is picked
        // later.
        addAddress("Flo Gray", true);
        addAddress("Hal Ives", false);
        FillOrderKfjsqActivity fill = fillOrderFromCart(main);
        assertTrue(screen(fill), screen(fill).contains("Flo Gray"));

        // The Express line from the delivery lines.
        fill.findViewById(R.id.id_freight_item).performClick();
        // Tapping a line sets the lines screen's result; returnResult hands it to fill order,
        // which then shows Express and its 12.00 freight.
        LogisticsLinesKfjsqActivity lines = nextOf(LogisticsLinesKfjsqActivity.class);
        tap(lines.getWindow().getDecorView(), "Express (1-2 days)");
        returnResult(lines, fill);
        assertTrue(screen(fill), screen(fill).contains("Express") && screen(fill).contains("12.00"));

        // Another address, picked from the list without making it the default, comes back as the chosen one.
        fill.findViewById(R.id.id_fill_order_header).performClick();
        DeliveryAddressKfjsqActivity list = nextOf(DeliveryAddressKfjsqActivity.class);
        androidx.recyclerview.widget.RecyclerView rows = list.findViewById(R.id.recycler_delivery_address);
        AppHost.settle(() -> rows.getAdapter().getItemCount() > 2, 5000);
        assertFalse(list.isFinishing());
        // A row's text is the name followed by a fixed suffix; showRow scrolls that row into view
        // first.
        tap(showRow(rows, "Hal Ives(收)"), "Hal Ives(收)");
        // Picking a row asks in a dialog; cancel takes the address without making it default, and
        // the list still finishes with it as its result.
        AppHost.dialog().findViewById(R.id.id_common_dlg_cancel).performClick();
        assertTrue(list.isFinishing());
        returnResult(list, fill);
        AppHost.settle(() -> screen(fill).contains("Hal Ives"), 5000);
        String s = screen(fill);
        System.out.println("[shop] fill order, other address: " + s);
        assertTrue(s, s.contains("Hal Ives") && !s.contains("Flo Gray"));
    }

    @Test
    public void addressesAreAddedEditedMadeDefaultAndDeleted() throws Exception {
        MainActivity main = main();
        DeliveryAddressKfjsqActivity list = open(main, DeliveryAddressKfjsqActivity.class, null);
        // Lets the list load before an address is added.
        AppHost.settle(() -> false, 1500);

        list.findViewById(R.id.id_address_add).performClick();
        DeliveryAddressEditActivity edit = nextOf(DeliveryAddressEditActivity.class);
        ((EditText) edit.findViewById(R.id.id_et_address_tel)).setText("4155550101");
        ((EditText) edit.findViewById(R.id.id_et_address_zip_code)).setText("10115");
        ((EditText) edit.findViewById(R.id.id_et_address_detail)).setText("Unter den Linden 1");
        // The region dialog drills down by level: a country, then two levels both named Berlin, so
        // the same text is tapped twice.
        edit.findViewById(R.id.id_address_select_country).performClick();
        AppHost.settle(() -> false, 1500);
        View regions = dialogRoot(edit, "AddressDialog").findViewById(R.id.id_recycler_region);
        tap(regions, "Germany");
        AppHost.settle(() -> false, 1000);
        tap(regions, "Berlin");
        AppHost.settle(() -> false, 1000);
        tap(regions, "Berlin");
        AppHost.settle(() -> false, 1500);
        // The area text joins the three picked levels with spaces.
        assertEquals("Germany Berlin Berlin", ((TextView) edit.findViewById(R.id.id_tv_address_area)).getText().toString());
        // The name is empty: refused without a request.
        edit.findViewById(R.id.id_tv_save_use).performClick();
        // The toast names the missing field's label, and the edit screen stays open.
        AppHost.settle(() -> false, 500);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast()
                .contains(edit.getString(R.string.address_name_label)));
        assertFalse(edit.isFinishing());
        ((EditText) edit.findViewById(R.id.id_et_address_name)).setText("Ben Roe");
        edit.findViewById(R.id.id_tv_save_use).performClick();
        AppHost.settle(edit::isFinishing, 5000);
        assertTrue(edit.isFinishing());
        // The edit screen's result goes back to the list, which then finishes with the new address
        // as its own result.
        returnResult(edit, list);

        // The new address comes back to the list, which returns it.
        AppHost.settle(list::isFinishing, 5000);
        Intent result = shadowOf(list).getResultIntent();
        // The list's result carries the address as a Serializable under RESULT_ADDRESS_KEY.
        ReceivingAddr added = (ReceivingAddr) result.getSerializableExtra(DeliveryAddressKfjsqActivity.RESULT_ADDRESS_KEY);
        assertEquals("Ben Roe", added.getLinkName());
        // Compared after trim, so only the region words and their order count.
        assertEquals("Germany Berlin Berlin", added.getClientAddressZ().trim());

        // A second address, made default from the list; then the first is deleted.
        long second = addAddress("Cy Doe", false);
        // A freshly opened list also loads the address added through the client.
        DeliveryAddressKfjsqActivity again = open(main, DeliveryAddressKfjsqActivity.class, null);
        androidx.recyclerview.widget.RecyclerView rows = again.findViewById(R.id.recycler_delivery_address);
        AppHost.settle(() -> rows.getAdapter().getItemCount() > 2, 5000);
        tap(showRow(rows, "Cy Doe(收)"), "Cy Doe(收)");
        // Confirm in the row's dialog makes the picked address the default on the server;
        // defaultId reads it back from there.
        AppHost.dialog().findViewById(R.id.id_common_dlg_confirm).performClick();
        AppHost.settle(() -> defaultId() == second, 5000);
        assertEquals(second, defaultId());
        // Counted from the server before deleting, not from the rows shown.
        int count = addressCount();
        View row = withText(showRow(rows, "Ben Roe(收)"), "Ben Roe(收)");
        // The delete button sits in the row's swipe layout rather than under the name, so the walk
        // goes up to the view with id swipe.
        while (row.getId() != R.id.swipe) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.id_address_del).performClick();
        // Deletion asks for confirmation first.
        AppHost.dialog().findViewById(R.id.id_common_dlg_confirm).performClick();
        AppHost.settle(() -> addressCount() == count - 1, 5000);
        assertEquals(count - 1, addressCount());
    }

    /** Scrolls the list until a row shows the text. */
    static View showRow(androidx.recyclerview.widget.RecyclerView list, String text) {
        // Scrolls one position at a time until the text is shown or every position has been tried.
        for (int i = 0; i < list.getAdapter().getItemCount() && withText(list, text) == null; i++) {
            list.scrollToPosition(i);
            AppHost.settle(() -> false, 200);
        }
        // Returns the list itself, not the row, so the caller's withText or tap searches it and
        // fails with the shown texts when nothing matched.
        return list;
    }

    /**
     * Reads the address list from the server on a background thread; after 5000 ms without an
     * answer, the list comes back as far as it was filled, possibly empty.
     */
    static List<ReceivingAddr> addresses() {
        final List<ReceivingAddr> out = new ArrayList<>();
        final boolean[] done = {false};
        new Thread(() -> {
            ServerData<List<ReceivingAddr>> d = new ServerApi().getAddressList(AppHost.app());
            out.addAll(d.getFields());
            done[0] = true;
        }).start();
        AppHost.settle(() -> done[0], 5000);
        return out;
    }

    static long defaultId() {
        for (ReceivingAddr a : addresses()) {
            if (a.isDefaultAddr()) {
                return a.getId();
            }
        }
        // 0 when no address is the default, an empty list included.
        return 0;
    }

    static int addressCount() {
        return addresses().size();
    }

    @Test
    public void favouritesListAndRemoveAndLogisticsShowTheTrail() throws Exception {
        MainActivity main = main();
        // Favourites go straight into the local store; the list screen shows both with their
        // lowest prices.
        LocalShopStore.addFavorite(main, 2001);
        LocalShopStore.addFavorite(main, 2002);
        KfjsqFavorite favorites = open(main, KfjsqFavorite.class, null);
        AppHost.settle(() -> screen(favorites).contains("Travel Router"), 5000);
        String s = screen(favorites);
        assertTrue(s, s.contains("USB Adapter") && s.contains("29.90") && s.contains("9.90"));
        View row = withText(favorites.getWindow().getDecorView(), "USB Adapter");
        // The delete button is in the favourite's swipe view, found by walking up from the name.
        while (row.getId() != R.id.id_swipe_favorite_view) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.favorite_delete).performClick();
        AppHost.settle(() -> !screen(favorites).contains("USB Adapter"), 5000);
        assertFalse(screen(favorites).contains("USB Adapter"));
        // Only the router is left in the local store.
        assertEquals(1, LocalShopStore.favorites(main).size());

        // Opens the logistics screen for a known shipment; its trail lists the latest event first,
        // so Delivered comes before Picked up.
        LogisticsKfjsqActivity.start(main, "S1", "SHIP2001", null);
        LogisticsKfjsqActivity logistics = nextOf(LogisticsKfjsqActivity.class);
        AppHost.settle(() -> screen(logistics).contains("Delivered"), 5000);
        String trail = screen(logistics);
        System.out.println("[shop] logistics: " + trail);
        assertTrue(trail, trail.indexOf("Delivered") < trail.indexOf("Picked up"));
    }

    @Test
    public void outOfStockSkusAndIncompleteAddressesAreRefused() throws Exception {
        // Logs in; the requests below use the session the app now holds.
        main();
        long address = addAddress("Dee Fox", false);
        cc.oasis.minor1.KfjsqEntity.GoodsForReq white = new cc.oasis.minor1.KfjsqEntity.GoodsForReq();
        white.setGoodsId(2001);
        white.setCount(1);
        // Props "12" select the SKU that the server refuses as out of stock.
        white.setPropIds("12");
        List<ServerData<?>> replies = new ArrayList<>();
        ReceivingAddr noZip = new ReceivingAddr();
        noZip.setLinkName("Eve");
        noZip.setPhone("4155550102");
        noZip.setRegionCode("US-CA-SF");
        noZip.setDetailAddr("2 Market St");
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        params.put("receivingAddr", noZip);
        // MIN_VALUE marks no reply yet, since any message code, 0 included, may arrive.
        final int[] saved = {Integer.MIN_VALUE};
        android.os.Handler h = new android.os.Handler(android.os.Looper.getMainLooper(), msg -> {
            saved[0] = msg.what;
            return true;
        });
        // placeShopOrder returns its reply on this thread, so the reply is in replies before the
        // address request is sent; waiting for the address reply therefore waits for both.
        new Thread(() -> {
            replies.add(new ServerApi().placeShopOrder(AppHost.app(), java.util.Collections.singletonList(white), "",
                    0, address, 0));
            new ServerApi().saveUserAddress(AppHost.app(), params, h);
        }).start();
        AppHost.settle(() -> saved[0] != Integer.MIN_VALUE, 5000);
        // The order is refused with status -1 and a message about the stock.
        assertEquals(-1, replies.get(0).getStatus());
        assertTrue(replies.get(0).getMsg(), replies.get(0).getMsg().contains("out of stock"));
        // The address without a zip code comes back through the handler as a failure code.
        assertEquals(cc.oasis.minor1.commonKfjsq.util.AsyncOperateCallBack.ERROR_CODE_FAIL, saved[0]);
    }
}
