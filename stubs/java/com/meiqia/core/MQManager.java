// Stand-in for the Meiqia customer-service SDK (not served by any registry): keeps the conversation's unread messages in memory; with no service reachable none ever arrive, so the unread list stays empty.
package com.meiqia.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meiqia.core.bean.MQMessage;
import com.meiqia.core.callback.OnGetMessageListCallback;

import java.util.ArrayList;
import java.util.List;

public class MQManager {

    private static MQManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<MQMessage> unreadMessages = new ArrayList<>();

    private MQManager() {
    }

    public static synchronized MQManager getInstance(Context context) {
        if (instance == null) {
            instance = new MQManager();
        }
        return instance;
    }

    /** Answers on the main thread with a copy of the unread messages. */
    public void getUnreadMessages(final OnGetMessageListCallback callback) {
        if (callback == null) {
            return;
        }
        final List<MQMessage> copy;
        synchronized (this) {
            copy = new ArrayList<>(unreadMessages);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(copy);
            }
        });
    }

    /** Ends the session: pending answers are dropped. */
    public void closeMeiqiaService() {
        mainHandler.removeCallbacksAndMessages(null);
    }
}
