/*
 * Gson deserializer for Promotion, a field that can arrive either as a string or as a JSON array.
 * A string that starts with "[{" is treated as embedded array text and parsed into PromotionGoods
 * by a separate Gson instance. Any other string becomes the discount price. An array is read
 * element by element, with a default for each missing key. A missing value, a JSON null or a JSON
 * object yields null.
 */
package cc.oasis.minor1.KfjsqUI.shop;

import cc.oasis.minor1.KfjsqEntity.Promotion;
import cc.oasis.minor1.KfjsqEntity.PromotionGoods;
import cc.oasis.minor1.KfjsqEntity.Property;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PromotionDeserializer implements JsonDeserializer<Promotion> {
    private final String TAG = PromotionDeserializer.class.getSimpleName();

    @Override
    public Promotion deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Promotion promotion = new Promotion();
        // The Promotion object is created before this check, but null or JSON-null input still
        // returns null.
        if (json == null || json.isJsonNull()) return null;
        if (json.isJsonPrimitive()) {

            String obj = json.getAsString();

            if (obj != null && obj.startsWith("[{")) {
                // 说明是商品列表
                List<PromotionGoods> goods = Arrays.asList(new Gson().fromJson(obj, PromotionGoods[].class));
                // 直接设置商品列表
                promotion.setGoodsList(goods);
            } else {
                promotion.setDiscountPrice(json.getAsString());
            }
            return promotion;
        } else if (json.isJsonArray()) {
            // Manual path: each array element must be a JSON object, because Gson's
            // getAsJsonObject throws IllegalStateException for anything else.
            List<PromotionGoods> goods = new ArrayList<PromotionGoods>();
            JsonArray jsonArray = json.getAsJsonArray();
            for (int i = 0; i < jsonArray.size(); i++) {
                PromotionGoods good = new PromotionGoods();

                JsonElement element = jsonArray.get(i);
                JsonObject fjo = element.getAsJsonObject();

                good.setName(getStringOrEmpty(fjo.get("name")));
                // A missing numeric key defaults to 0 and a missing "selected" to false, while a
                // missing "name" becomes an empty string through getStringOrEmpty.
                good.setGoodsId(fjo.get("goodsId") != null ? fjo.get("goodsId").getAsLong() : 0);
                good.setCategoryId(fjo.get("categoryId") != null ? fjo.get("categoryId").getAsLong() : 0);
                good.setCount(fjo.get("count") != null ? fjo.get("count").getAsInt() : 0);
                good.setSkuId(fjo.get("skuId") != null ? fjo.get("skuId").getAsLong() : 0);
                good.setRank(fjo.get("rank") != null ? fjo.get("rank").getAsInt() : 0);
                good.setSelected(fjo.get("selected") != null ? fjo.get("selected").getAsBoolean() : false);
                // Props are set only when "props" is a non-empty array. Otherwise the good's props
                // are left untouched.
                if (fjo.get("props") != null && fjo.get("props").isJsonArray()) {
                    JsonArray propsJ = fjo.get("props").getAsJsonArray();
                    if (propsJ != null && propsJ.size() > 0) {
                        List<Property> props = new ArrayList<Property>();
                        for (int j = 0; j < propsJ.size(); j++) {
                            JsonElement propsE = propsJ.get(j);
                            JsonObject propsO = propsE.getAsJsonObject();
                            Property property = new Property();
                            property.setPropertyType(getStringOrEmpty(propsO.get("propertyType")));
                            property.setId(propsO.get("id") != null ? propsO.get("id").getAsLong() : 0);
                            props.add(property);
                        }
                        good.setProps(props);
                    }
                }

                goods.add(good);
            }
            promotion.setGoodsList(goods);
            return promotion;
        }

        // Reached for a JSON object, which does not match the primitive or array form, so that
        // input yields null.
        return null;

    }

    /**
     * A missing element or a JSON null gives "". Any other element is returned through
     * getAsString.
     */
    private String getStringOrEmpty(JsonElement jsonElement) {
        if (jsonElement == null || jsonElement.isJsonNull()) {
            return "";
        } else
            return jsonElement.getAsString();
    }
}
