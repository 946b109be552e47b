/*
 * Gson deserializer that builds PayData from one of two JSON shapes. A bare primitive is kept
 * whole as strA, while an object has ten fixed keys copied into matching fields through optString.
 * Null, JSON null and arrays all yield null.
 */
package payjson;

import cc.oasis.minor1.KfjsqEntity.PayData;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class PayDataDeserializer implements JsonDeserializer<PayData> {
    /**
     * Used only as the log tag.
     */
    private final String className = PayDataDeserializer.class.getSimpleName();

    @Override
    public PayData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        PayData payData=new PayData();
        // Checked after payData is created, so that instance is simply discarded for null input.
        if(json == null || json.isJsonNull()){ return null; }
        if(json.isJsonPrimitive()){
            LogUtil2.log(className,"primitive");
            // getAsString also renders numbers and booleans, so a bare 42 becomes strA "42".
            payData.setStrA(json.getAsString());
            return payData;
        }else if(json.isJsonObject()){
            JsonObject object = json.getAsJsonObject();
            payData.setAppId(optString(object.get("appId")));
            payData.setPrepayId(optString(object.get("prepayId")));
            payData.setPartnerId(optString(object.get("partnerId")));
            payData.setPackageValue(optString(object.get("packageValue")));
            payData.setNonceStr(optString(object.get("nonceStr")));
            // A numeric timestamp such as 1234 is stored as the string "1234".
            payData.setTimestamp(optString(object.get("timestamp")));
            payData.setSign(optString(object.get("sign")));
            payData.setApprovalUrl(optString(object.get("approvalUrl")));
            payData.setReturnUrl(optString(object.get("returnUrl")));
            payData.setCancelUrl(optString(object.get("cancelUrl")));
            return payData;
        }
        // Reached only for a JSON array.
        return null;
    }

    /**
     * An absent key or a JSON null gives an empty string. A present value that is not a
     * primitive makes getAsString throw.
     */
    private String optString(JsonElement element){
        if(element == null || element.isJsonNull())
            return "";
        return element.getAsString();
    }

}
