/*
 * Opens the Meiqia customer chat screen and fetches its unread message count. openChatService
 * first sets global MQConfig UI resources, then initializes the SDK; only if that succeeds does it
 * build an intent tagged with the current user's id and start it. fetchUnreadCount passes the size
 * of the unread list to an UnreadCountCallback, and closeChatService stops the SDK service.
 * Failures are ignored or only logged, so callers get no signal when a request fails.
 */
package cc.oasis.minor1.commonKfjsq.util;

import android.content.Context;
import android.content.Intent;

import cc.oasis.minor1.R;

import com.meiqia.core.MQManager;
import com.meiqia.core.bean.MQMessage;
import com.meiqia.core.callback.OnGetMessageListCallback;
import com.meiqia.core.callback.OnInitCallback;
import com.meiqia.meiqiasdk.util.MQConfig;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;

import java.util.HashMap;
import java.util.List;

public class MeiqiaHelper {

    private static final String TAG = "n";

    /**
     * 关闭美洽客服服务
     *
     * @param context
     */
    public static void closeChatService(Context context) {

        MQManager mqManager = MQManager.getInstance(context);
        mqManager.closeMeiqiaService();
    }

    public static void openChatService(final Context context) {
        // These MQConfig.ui fields are static, so the values set here apply to every chat screen
        // opened afterwards, not just this one. They are assigned before init so that the screen
        // started on success already uses them.
        MQConfig.ui.backArrowIconResId = R.drawable.btn_back;
        // 标题背景色
        MQConfig.ui.titleBackgroundResId = R.color.cl51B2C;
        // 标题文字颜色
        MQConfig.ui.titleTextColorResId = R.color.white;
        MQConfig.init(context, "YOUR_MEIQIA_APP_KEY", new OnInitCallback() {
            @Override
            public void onSuccess(String s) {

                HashMap<String, String> info = new HashMap<>();
                // The user id is read when init succeeds, not when openChatService is called. The
                // same value fills distinct-id, userid and the customized id.
                long userId = UserSession.getInstance().getUserId(context);
                info.put("lib_version", "3.9.1");
                info.put("distinct-id", String.valueOf(userId));
                info.put("app_version", PrefsUtil.getAppVersion(context));
                info.put("os_version", DeviceInfo.getOsVersion(context));
                info.put("userid", String.valueOf(userId));
                LogUtil2.log(TAG, "美洽 userId=" + String.valueOf(userId));

                Intent intent = new MQIntentBuilder(context)
                        .setClientInfo(info) // 用户的额外信息
                        .setCustomizedId(String.valueOf(userId)) // 指定顾客id
                        .build();

                context.startActivity(intent);
            }

            // A failed init is ignored: no screen opens and the caller is not told.
            @Override
            public void onFailure(int i, String s) {

            }
        });
    }

    public static void fetchUnreadCount(Context context, UnreadCountCallback callback) {

        MQManager mqManager = MQManager.getInstance(context);
        mqManager.getUnreadMessages(new OnGetMessageListCallback() {
            @Override
            public void onSuccess(List<MQMessage> mqMessageList) {

                // A null list or a null callback skips the report, while an empty list reports 0.
                if (mqMessageList != null) {
                    LogUtil2.log(TAG, "未读消息数：" + mqMessageList.size());
                    if (callback != null) {
                        callback.onUnreadCount(mqMessageList.size());
                    }
                }
            }

            @Override
            public void onFailure(int i, String s) {

                LogUtil2.log(TAG, "未读消息数： i=" + i + ("  s= " + s));
            }
        });
    }


    public interface UnreadCountCallback {

        void onUnreadCount(int count);
    }
}
