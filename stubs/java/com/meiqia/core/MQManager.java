// Stand-in for the Meiqia customer-service SDK (not served by any registry): keeps each customer's conversation on the device (in memory): the messages the customer sends, and which ones were read. No customer service is reachable from this build, so nothing arrives from an agent.
package com.meiqia.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meiqia.core.bean.MQMessage;
import com.meiqia.core.callback.OnGetMessageListCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MQManager {

    private static MQManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Conversations by customer id. */
    private final Map<String, List<MQMessage>> conversations = new HashMap<>();
    /** The customer whose conversation is open; null when the service is closed. */
    private String currentCustomer;

    private MQManager() {
    }

    public static synchronized MQManager getInstance(Context context) {
        if (instance == null) {
            instance = new MQManager();
        }
        return instance;
    }

    /** Opens the conversation of a customer (the chat screen does this). */
    public synchronized void setCurrentCustomer(String customizedId) {
        currentCustomer = customizedId == null ? "" : customizedId;
    }

    private List<MQMessage> conversation() {
        String key = currentCustomer == null ? "" : currentCustomer;
        List<MQMessage> list = conversations.get(key);
        if (list == null) {
            list = new ArrayList<>();
            conversations.put(key, list);
        }
        return list;
    }

    /** Keeps a text the customer sends in the open conversation. */
    public synchronized MQMessage sendTextMessage(String text) {
        MQMessage message = new MQMessage(text, MQMessage.FROM_CLIENT);
        conversation().add(message);
        return message;
    }

    /** The open conversation, oldest first. */
    public synchronized List<MQMessage> getConversationMessages() {
        return new ArrayList<>(conversation());
    }

    /** Marks every message of the open conversation read (the chat screen shows them). */
    public synchronized void markAllRead() {
        for (MQMessage message : conversation()) {
            message.setRead(true);
        }
    }

    /** Answers on the main thread with the unread messages of the open conversation. */
    public void getUnreadMessages(final OnGetMessageListCallback callback) {
        if (callback == null) {
            return;
        }
        final List<MQMessage> unread = new ArrayList<>();
        synchronized (this) {
            for (MQMessage message : conversation()) {
                if (!message.isRead()) {
                    unread.add(message);
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(unread);
            }
        });
    }

    /** Ends the session: pending answers are dropped and no conversation is open. */
    public synchronized void closeMeiqiaService() {
        mainHandler.removeCallbacksAndMessages(null);
        currentCustomer = null;
    }
}
