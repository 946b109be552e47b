package com.evtatix.inesdk.dto;

import java.util.List;

/**
 * The part of a rule (v2ray JSON config) that the SDK reads: its outbounds. Other keys of the
 * JSON are ignored when it is parsed.
 */
public class V2rayConfig {
    private List<OutboundBean> outbounds;

    public List<OutboundBean> getOutbounds() {
        return outbounds;
    }
}
