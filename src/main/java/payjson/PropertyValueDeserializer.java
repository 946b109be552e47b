/*
 * Gson deserializer for PropertyValue. A JSON array becomes a list of name/value pairs set through
 * setVauleList, and anything else becomes a single string set through setValueA.
 */
package payjson;

import cc.oasis.minor1.KfjsqEntity.PropertyValue;
import cc.oasis.minor1.KfjsqEntity.SelectProperty;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PropertyValueDeserializer implements JsonDeserializer<PropertyValue> {

    @Override
    public PropertyValue deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        PropertyValue pro = new PropertyValue();
        if (json.isJsonArray()) {
            JsonArray jsonArray=json.getAsJsonArray();
            List<SelectProperty> selectList=new ArrayList<>();
            for(int i=0;i<jsonArray.size();i++){
                SelectProperty selectItem=new SelectProperty();
                // Each element must be an object with both name and value; a missing key makes get
                // return null and getAsString throw NullPointerException. For example,
                // [{"name":"a","value":"1"}] gives one pair with name a and value 1.
                JsonObject jsonObject=jsonArray.get(i).getAsJsonObject();
                selectItem.setName(jsonObject.get("name").getAsString());
                selectItem.setValue(jsonObject.get("value").getAsString());
                selectList.add(selectItem);
            }
            pro.setVauleList(selectList);
        }else{
            // Works for primitives; a JSON object here makes getAsString throw.
            pro.setValueA(json.getAsString());
        }
        return pro;
    }

}
