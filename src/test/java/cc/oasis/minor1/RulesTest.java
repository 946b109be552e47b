/*
 * Checks, under Robolectric, the small rules that other code builds on. It covers how the rule
 * file model keeps its final line and DNS options, and how the custom Gson deserializers choose a
 * shape for JSON that may be an object, array or string. It also checks how goods compare, what
 * the shared Glide options hold, and that the request encoding round-trips. Each test builds its
 * own objects, and its own Gson with only the adapter under test registered, so no state is shared
 * between tests.
 */
package cc.oasis.minor1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import cc.oasis.minor1.KfjsqEntity.Goods;
import cc.oasis.minor1.KfjsqEntity.PayData;
import cc.oasis.minor1.KfjsqEntity.Promotion;
import cc.oasis.minor1.KfjsqEntity.PropertyValue;
import cc.oasis.minor1.KfjsqUI.shop.PromotionDeserializer;
import cc.oasis.minor1.commonKfjsq.glidehttps.GlideRequestOptions;
import cc.oasis.minor1.iniResolve.IneRule;
import cc.oasis.minor1.iniResolve.Leaf;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.evtatix.ad.common.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import payjson.PayDataDeserializer;
import payjson.PropertyValueDeserializer;

/** Rules of the first commit that later jobs rest on: the rule file model, the JSON readers, the request encoding, the image options. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void finalPolicyReplacesTheEarlierFinalLineAndRejectsUnknownPolicies() {
        IneRule rule = new IneRule();
        // A second call replaces the FINAL line instead of adding another, so the rule section
        // ends up with exactly one line.
        assertTrue(rule.setFinalPolicy(Leaf.PROXY));
        assertTrue(rule.setFinalPolicy(Leaf.DIRECT));
        Leaf rules = rule.getSection(IneRule.SECTION_RULE);
        assertEquals(1, rules.lines.size());
        assertEquals("FINAL,DIRECT", rules.lines.get(0));
        // Policy names are matched case-sensitively: lowercase "direct" is refused, and the stored
        // FINAL,DIRECT line stays as it was, as the text form below shows.
        assertFalse(rule.setFinalPolicy("direct"));
        assertFalse(rule.hasFinalRule());
        // The text form is the bracketed section name followed by each line, every one ending in a
        // newline.
        assertEquals("[Rule]\nFINAL,DIRECT\n", rule.toString());
    }

    @Test
    public void dnsOptionsTakeTheFirstItemAndFallBack() {
        Leaf general = new Leaf(IneRule.SECTION_GENERAL);
        assertEquals("8.8.8.8", general.getDnsServer());
        assertTrue(general.isDnsOverTcp());
        general.options.put(Leaf.DNS_SERVER, " 1.1.1.1, 9.9.9.9");
        general.options.put(Leaf.DNS_OVER_TCP, "false, true");
        general.options.put(Leaf.DNS_TYPE, "SystemDNS");
        assertEquals("1.1.1.1", general.getDnsServer());
        assertFalse(general.isDnsOverTcp());
        // The DNS type is lowercased, and a value such as "other" reads as normaldns.
        assertEquals("systemdns", general.getDnsType());
        general.options.put(Leaf.DNS_TYPE, "other");
        assertEquals("normaldns", general.getDnsType());
    }

    @Test
    public void payDataReadsObjectsAndKeepsPrimitivesWhole() {
        Gson gson = new GsonBuilder().registerTypeAdapter(PayData.class, new PayDataDeserializer()).create();
        PayData wechat = gson.fromJson("{\"appId\":\"wx1\",\"prepayId\":\"p9\",\"sign\":\"s\"}", PayData.class);
        assertEquals("wx1", wechat.getAppId());
        assertEquals("p9", wechat.getPrepayId());
        // A field missing from the JSON object comes back as an empty string rather than null.
        assertEquals("", wechat.getNonceStr());
        // A bare JSON string is kept whole in strA, while an array, which fits neither shape,
        // gives null.
        assertEquals("alipay-order-string", gson.fromJson("\"alipay-order-string\"", PayData.class).getStrA());
        assertNull(gson.fromJson("[1]", PayData.class));
    }

    @Test
    public void propertyValueIsAListOrAPlainValue() {
        Gson gson = new GsonBuilder().registerTypeAdapter(PropertyValue.class, new PropertyValueDeserializer()).create();
        PropertyValue list = gson.fromJson("[{\"name\":\"Red\",\"value\":\"1\"},{\"name\":\"Blue\",\"value\":\"2\"}]", PropertyValue.class);
        // An array becomes the list of name/value entries in their order, and a bare string goes
        // to valueA.
        assertEquals(2, list.getVauleList().size());
        assertEquals("Blue", list.getVauleList().get(1).getName());
        assertEquals("XL", gson.fromJson("\"XL\"", PropertyValue.class).getValueA());
    }

    @Test
    public void promotionIsAPriceOrAGoodsList() {
        Gson gson = new GsonBuilder().registerTypeAdapter(Promotion.class, new PromotionDeserializer()).create();
        assertEquals("9.90", gson.fromJson("\"9.90\"", Promotion.class).getDiscountPrice());
        Promotion goods = gson.fromJson("[{\"name\":\"Gift\",\"goodsId\":7,\"count\":2,\"props\":[{\"propertyType\":\"color\",\"id\":3}]}]", Promotion.class);
        assertEquals(7, goods.getGoodsList().get(0).getGoodsId());
        assertEquals(2, goods.getGoodsList().get(0).getCount());
        assertEquals(3, goods.getGoodsList().get(0).getProps().get(0).getId());
        // A string whose content is itself a JSON array of goods is parsed as the list, while a
        // string like "9.90" stays a discount price; an object gives null.
        Promotion inString = gson.fromJson("\"[{\\\"name\\\":\\\"A\\\",\\\"goodsId\\\":5}]\"", Promotion.class);
        assertEquals(5, inString.getGoodsList().get(0).getGoodsId());
        assertNull(gson.fromJson("{\"a\":1}", Promotion.class));
    }

    @Test
    public void goodsWithoutAPriceOrANameSortByNameOrCountAsEqual() {
        Gson gson = new Gson();
        // With plain Gson, "A" without a price sorts before "B" with one, so the name decides
        // here, and goods with no name compare equal to a named one.
        Goods named = gson.fromJson("{\"name\":\"A\"}", Goods.class);
        Goods priced = gson.fromJson("{\"name\":\"B\",\"discountPrice\":\"1.00\"}", Goods.class);
        Goods bare = gson.fromJson("{\"discountPrice\":\"2.00\"}", Goods.class);
        assertTrue(named.compareTo(priced) < 0);
        assertEquals(0, bare.compareTo(named));
    }

    /** The shared image options do what their names say: crop, fit, no animation; placeholder while loading, error image on failure. */
    @Test
    public void imageOptionsApplyTheTransformAndImagesTheirNamesSay() {
        // The transformation map is keyed by Bitmap.class, so each crop option is read back from
        // that key.
        assertTrue(GlideRequestOptions.centerCropOptions().getTransformations().get(Bitmap.class) instanceof CenterCrop);
        assertTrue(GlideRequestOptions.circleCropOptions().getTransformations().get(Bitmap.class) instanceof CircleCrop);
        assertTrue(GlideRequestOptions.fitCenterOptions().getTransformations().get(Bitmap.class) instanceof FitCenter);
        // The no-animation option sets the GIF disable-animation flag and adds no transformation.
        assertEquals(Boolean.TRUE, GlideRequestOptions.dontAnimateOptions().getOptions().get(GifOptions.DISABLE_ANIMATION));
        assertFalse(GlideRequestOptions.dontAnimateOptions().isTransformationSet());
        assertEquals(R.drawable.ic_launcher, GlideRequestOptions.withPlaceholder(R.drawable.ic_launcher).getPlaceholderId());
        assertEquals(R.drawable.ic_launcher, GlideRequestOptions.withErrorResource(R.drawable.ic_launcher).getErrorId());
        ColorDrawable image = new ColorDrawable(Color.RED);
        // assertSame shows the options hold the given drawable instance itself.
        assertSame(image, GlideRequestOptions.withPlaceholderDrawable(image).getPlaceholderDrawable());
        assertSame(image, GlideRequestOptions.withErrorDrawable(image).getErrorPlaceholder());
    }

    @Test
    public void requestEncodingRoundTrips() {
        String json = "{\"userId\":\"42\",\"name\":\"Zoë\"}";
        // With false, the output is non-empty and differs from the input, and decoding with the
        // same flag restores it, the "ë" included.
        String sent = Utils.getEncryptor(json, false);
        assertNotEquals(json, sent);
        assertFalse(sent.isEmpty());
        assertEquals(json, Utils.getEncryptordec(sent, false));
        // The true form with mode 2 avoids "+", "/" and "=", so it fits in a URL, and it decodes
        // with the same arguments.
        String url = Utils.getEncryptor(json, true, 2);
        assertFalse(url.contains("+") || url.contains("/") || url.contains("="));
        assertEquals(json, Utils.getEncryptordec(url, true, 2));
        // Input that cannot be decoded gives an empty string instead of an exception.
        assertEquals("", Utils.getEncryptordec("%%%", false));
    }
}
