// Stand-in for the Meiqia customer-service SDK (not served by any registry): one chat message, from the customer ("client") or from customer service ("agent").
package com.meiqia.core.bean;

public class MQMessage {

    public static final String FROM_CLIENT = "client";
    public static final String FROM_AGENT = "agent";

    private final String content;
    private final String fromType;
    private final long createdOn;
    private boolean read;

    public MQMessage(String content, String fromType) {
        this.content = content;
        this.fromType = fromType;
        this.createdOn = System.currentTimeMillis();
        // What the customer sends has been read by the customer.
        this.read = FROM_CLIENT.equals(fromType);
    }

    public String getContent() {
        return content;
    }

    public String getFromType() {
        return fromType;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
