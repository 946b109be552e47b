/*
 * Three independent string helpers with no shared state. joinIds flattens an id list into one
 * pipe-separated string. fromHtml picks the Html.fromHtml overload that fits the running API
 * level. parseQuery turns the query part of a link into a key/value map.
 */
package cc.oasis.minor1.commonKfjsq.util;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HtmlUtil {

    /**
     * Appends each id plus "|" and then cuts the last pipe, so [3, 7] gives "3|7". A null or empty
     * list gives an empty string.
     */
    public static String joinIds(List<Long> idList) {
        String idStr = "";
        if (idList != null && idList.size() > 0) {
            for (Long id : idList) {
                idStr += id.longValue() + "|";
            }
            if (idStr.length() > 0) {
                idStr = idStr.substring(0, idStr.length() - 1);
            }
        }
        return idStr;
    }

    /**
     * 兼容API 24前后的Html.fromHtml
     */
    public static Spanned fromHtml(String source) {
        if (source != null) {
            // Only the two-character CR LF pair is removed; a lone newline stays in the markup. A
            // null source is passed on as null.
            source = source.trim().replaceAll("\r\n", "");
        }
        if (Build.VERSION.SDK_INT >= 24) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(source);
        }
    }

    /**
     * Reads only the text after the first "?" and splits it on "&" and then "=". For "a=1&b&c=x=y"
     * this yields a=1 and b="", while c is dropped because it splits into three parts. A later
     * duplicate key overwrites an earlier one, and values are not URL-decoded. Returns null when
     * there is no "?", nothing follows it, or no piece was kept.
     */
    public static Map<String, String> parseQuery(String link) {
        if (link != null && link.length() > 0) {
            int index = link.indexOf("?");
            if (index != -1 && index + 1 < link.length()) {
                String paraStr = link.substring(index + 1);
                if (paraStr != null && paraStr.length() > 0) {
                    String[] paras = paraStr.split("&");
                    if (paras != null && paras.length > 0) {
                        Map<String, String> paraMap = new HashMap<String, String>();
                        for (String para : paras) {
                            String[] keyValue = para.split("=");
                            if (keyValue.length == 2) {
                                paraMap.put(keyValue[0], keyValue[1]);
                            } else if (keyValue.length == 1) {
                                paraMap.put(keyValue[0], "");
                            }

                        }
                        if (paraMap != null && paraMap.size() > 0) {
                            return paraMap;
                        }
                    }
                }
            }
        }
        return null;
    }

}
