/*
 * Represents one section of that configuration: either key/value options or an ordered list of raw
 * lines, and toString picks between them by the section name. The DNS getters read an option
 * value, keep only its first comma-separated field and fall back to a default when the option or
 * the whole map is absent. The header names come from IneRule, and IneRule.setFinalPolicy writes
 * FINAL entries straight into lines.
 */
package cc.oasis.minor1.iniResolve;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * OptionsSection or LinesSction
 */
public class Leaf {
    public static final String DNS_SERVER = "dns-server";
    public static final String DNS_TYPE = "dns-type";
    public static final String DNS_OVER_TCP = "dns-over-tcp";
    public static final String BYPASS_TUN = "bypass-tun";

    public static final String DOMAIN = "DOMAIN";
    public static final String DOMAIN_SUFFIX = "DOMAIN-SUFFIX";
    public static final String DOMAIN_KEYWORD = "DOMAIN-KEYWORD";
    public static final String GEOIP = "GEOIP";
    public static final String IP_CIDR = "IP-CIDR";
    public static final String FINAL = "FINAL";

    public static final String PROXY = "PROXY";
    public static final String DIRECT = "DIRECT";
    public static final String REJECT = "REJECT";

    /**
     * Bracketed header; toString prints it first and uses it to choose between lines and options
     * output.
     */
    public String name;
    // key : value
    public Map<String, String> options = new HashMap<String, String>();

    // lines
    public List<String> lines = new ArrayList<String>();
    /**
     * toString appends this after lines only when it starts with FINAL; this class never assigns
     * it a value other than null.
     */
    public String finalRule = null;

    public Leaf(String name) {
        this.name = name;
    }

    public boolean isDnsOverTcp() {
        if (options != null && options.size() > 0) {
            String s = options.get(DNS_OVER_TCP);
            if (s != null) {
                s = s.trim();
                if(s.contains(",")){
                    // Only the first comma field counts: " false, true" is trimmed, split and
                    // compared as "false", giving false.
                    return s.split(",")[0].trim().equalsIgnoreCase("true");
                }
                return s.equalsIgnoreCase("true");
            }
        }
        // Defaults to true when the option is missing, so TCP has to be turned off explicitly.
        return true;
    }

    public String getDnsServer() {
        if (options != null && options.size() > 0) {
            String s = options.get(DNS_SERVER);
            if (s != null) {
                s = s.trim();
                if (s.contains(",")) {
                    String[] ss = s.split(",");
                    return ss[0].trim();
                }
                return s;
            }
        }
        // Fallback used when there is no dns-server option; with a value such as "a, b", only "a"
        // is returned.
        return "8.8.8.8";
    }

    public String getDnsType() {
        if (options != null && options.size() > 0) {
            String s = options.get(DNS_TYPE);
            if (s != null) {
                s = s.trim();
                if (s.contains(",")) {
                    String[] ss = s.split(",");
                    s = ss[0].trim();
                }
                // Matching ignores case, but the returned value is always lowercase; any
                // unrecognised value falls through to normaldns.
                if (s.equalsIgnoreCase("normaldns")) {
                    return "normaldns";
                } else if (s.equalsIgnoreCase("systemdns")) {
                    return "systemdns";
                } else if (s.equalsIgnoreCase("chinanetdns")) {
                    return "chinanetdns";
                }

            }
        }
        return "normaldns";
    }

    public String getName() {
        return ((name));
    }


    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(name);
        sb.append("\n");
        // Rule and URL Rewrite sections print their lines; every other section prints its options
        // as "key = value" lines in HashMap iteration order, which is not insertion order.
        if (name.equals(IneRule.SECTION_RULE)
                || name.equals(IneRule.SECTION_URL_REWRITE)) {
            if (lines != null && lines.size() > 0) {
                for (String line : lines) {
                    sb.append(line);
                    sb.append("\n");
                }
                // finalRule is printed only when lines is non-empty, because this check is nested
                // inside that one.
                if (finalRule != null && finalRule.startsWith(FINAL)) {
                    sb.append(finalRule);
                    sb.append("\n");
                }
            }
        } else {
            if (options != null && options.size() > 0) {
                for (String key : options.keySet()) {
                    sb.append(key + " = " + options.get(key));
                    sb.append("\n");
                }
            }
        }

        return sb.toString();
    }


}
