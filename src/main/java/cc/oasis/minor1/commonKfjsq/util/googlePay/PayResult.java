/*
 * Splits the raw result map from the payment SDK into its status, result and memo strings and
 * keeps the whole map. It can also pull the sign value out of the result string, whether that
 * string is an ampersand-joined list of key=value pairs or a JSON object.
 */
package cc.oasis.minor1.commonKfjsq.util.googlePay;

import android.text.TextUtils;

import cc.oasis.minor1.commonKfjsq.util.LogUtil2;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

public class PayResult {
  private static final String TAG = "a";
  private String resultStatus;
  private String result;
  private String memo;

  private Map<String, String> resultMap;

  public PayResult(Map<String, String> rawResult) {

    // With a null map every field stays null, including the map itself.
    if (rawResult == null) {
      return;
    }

    for (String key : rawResult.keySet()) {
      if (TextUtils.equals(key, "resultStatus")) {
        resultStatus = rawResult.get(key);
      } else if (TextUtils.equals(key, "result")) {
        result = rawResult.get(key);
      } else if (TextUtils.equals(key, "memo")) {
        memo = rawResult.get(key);
      }
    }
    resultMap = rawResult;
  }

  /**
   * Returns an empty string, never null, when the result is empty, has no sign, or fails to parse.
   */
  public String parseSign() {
    String sign = "";
    try {
      if (result == null || result.length() == 0) {
        return sign;
      }
      LogUtil2.log(TAG, "json result:" + result);
      //json串 有的是这样的 [“key1=value1&key2=value2”] 有的是这样的 {"key1":"value1","key2":"value2"}
      if (result.contains("&")) {
        // For example "a=1&sign=XYZ" splits into "a=1" and "sign=XYZ", and substring(5) drops
        // "sign=" to give "XYZ"; if several parts start with "sign=", the last one wins.
        String[] results = result.split("&");
        for (String res : results) {
          if (res.startsWith("sign=")) {
            sign = res.substring(5);
          }
        }
      } else {
        //json格式
        JsonParser parser = new JsonParser();
        // Text that is not a JSON object makes getAsJsonObject throw, and the catch below turns
        // that into the empty result.
        JsonObject obj = parser.parse(result).getAsJsonObject();
        LogUtil2.log(TAG, "json obj:" + obj);
        if (obj != null) {
          JsonElement signObj = obj.get("sign");
          if (signObj != null) {
            sign = signObj.getAsString();
          }
        }
      }
    } catch (Exception e) {
      LogUtil2.log(TAG, "解析sign异常");
    }
    LogUtil2.log(TAG, "sign" + sign);
    return sign;
  }

  public String getMemo() {
    return memo;
  }

  public Map<String, String> getResultMap() {
    return resultMap;
  }

  public String getResult() {
    return result;
  }

  public String getResultStatus() {
    return resultStatus;
  }

  @Override
  public String toString() {
    return "resultStatus={" + resultStatus + "};memo={"
        + memo + "};result={" + result + "}";
  }
}
