package com.evtatix.inesdk.util;

import com.evtatix.inesdk.dto.OutboundBean;
import com.evtatix.inesdk.dto.V2rayConfig;

import java.util.List;

/**
 * Reads values out of a parsed rule config.
 */
public class V2rayConfigUtil {

    /**
     * Server address of the first outbound that names one, from its vnext list (vmess, vless) or
     * its servers list (shadowsocks and the like); "" when no outbound names a server.
     */
    public static String getFirstServerAddress(V2rayConfig config) {
        if (config == null || config.getOutbounds() == null) {
            return "";
        }
        for (OutboundBean outbound : config.getOutbounds()) {
            if (outbound == null || outbound.getSettings() == null) {
                continue;
            }
            List<OutboundBean.OutSettingsBean.VnextBean> vnext = outbound.getSettings().getVnext();
            if (vnext != null) {
                for (OutboundBean.OutSettingsBean.VnextBean server : vnext) {
                    if (server != null && server.getAddress() != null && server.getAddress().length() > 0) {
                        return server.getAddress();
                    }
                }
            }
            List<OutboundBean.OutSettingsBean.ServersBean> servers = outbound.getSettings().getServers();
            if (servers != null) {
                for (OutboundBean.OutSettingsBean.ServersBean server : servers) {
                    if (server != null && server.getAddress() != null && server.getAddress().length() > 0) {
                        return server.getAddress();
                    }
                }
            }
        }
        return "";
    }
}
