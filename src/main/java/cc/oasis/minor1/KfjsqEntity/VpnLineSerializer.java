/*
 * Gson serializer that writes a VpnLine as a small JSON object holding only host and four
 * measurement fields, ignoring the type and context arguments. The host goes out under the key
 * "ip". pingTime, speed and speedTime are written as strings and pingDelay as a number, so a line
 * with speed 1.5 and pingDelay 80 yields "speed":"1.5" and "pingDelay":80.
 */
package cc.oasis.minor1.KfjsqEntity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class VpnLineSerializer implements JsonSerializer<VpnLine> {
    @Override
    public JsonElement serialize(VpnLine vpnLine, Type type, JsonSerializationContext jsonSerializationContext) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ip", vpnLine.getHost());
        jsonObject.addProperty("pingTime", String.valueOf(vpnLine.getPingTime()));
        jsonObject.addProperty("pingDelay", Integer.valueOf(vpnLine.getPingDelay()));
        // Appending "" turns the double into text, so 2.0 is sent as "2.0", not 2.
        jsonObject.addProperty("speed", vpnLine.getSpeed() + "");
        jsonObject.addProperty("speedTime", String.valueOf(vpnLine.getSpeedTime()));
        return jsonObject;
    }
}
