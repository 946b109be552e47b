/*
 * Receives push broadcasts and routes each by its action string. A custom message is shown as a
 * local notification whose tap intent comes back to this receiver under the private open action.
 * That open action, and a tapped push notification, both pass a URL to the in-app router and
 * record an open event. A received push notification whose extras carry type "coupon" triggers a
 * coupon check. A separate action opens a QQ group chat and copies the group key to the clipboard
 * if that fails.
 */
package cc.oasis.minor1.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;

import cc.oasis.minor1.KfjsqUI.main.CouponChecker;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;
import cc.oasis.minor1.commonKfjsq.util.SpeedinRouter;
import cc.oasis.minor1.commonKfjsq.util.PrefsUtil;
import cc.oasis.minor1.commonKfjsq.util.AnalyticsTracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JPush 推送接收器
 */
public class MyJPushReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "MyJPushReceiver";
    /**
     * Private action carried by the PendingIntent built in showNotification; handled by the branch
     * near the end of onReceive.
     */
    private static final String JPUSH_OPEN_ACTION = "cc.oasis.minor1.jpush.open";
    private static final String COUPON_TYPE = "coupon";//优惠券类型
    private static final String NOTIFICATION_CHANNEL_ID = "jpush_message";


    /**
     * Cached on the first broadcast; showNotification looks the service up again on its own.
     */
    private NotificationManager notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
        }

        //复制QQ群
        if ("cc.oasis.minor1.cast.go.qq.group".equalsIgnoreCase(intent.getAction())) {
            copyToClipboard(context, getQqGroupKey(context));
        }

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }

        LogUtil2.log(LOG_TAG, "onReceive - " + intent.getAction());

        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            LogUtil2.log(LOG_TAG, "JPush用户注册成功");
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {

            LogUtil2.log(LOG_TAG, "接受到推送下来的自定义消息");
            showNotification(context, bundle);
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            LogUtil2.log(LOG_TAG, "接受到推送下来的通知");
            //判断消息类型，来弹出对应的优惠券弹框界面
            String extras = bundle.getString("cn.jpush.android.EXTRA");
            String jsonType = getJsonValue(extras, "type");
            openCouponPage(context, jsonType);

        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            LogUtil2.log(LOG_TAG, "用户点击打开了通知");

            if (bundle == null) {
                return;
            }

            // An empty result makes openLink fall back to the home scheme.
            String url = parseUrlFromExtras(bundle.getString("cn.jpush.android.EXTRA"));

            openLink(context, url);
            //统计
            AnalyticsTracker.trackAppMsgOpened(context, bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE"),
                    bundle.getString("cn.jpush.android.ALERT"), "jpush");
        } else if (JPUSH_OPEN_ACTION.equals(intent.getAction())) {
            if (bundle == null) {
                return;
            }

            // The extras were put there by showNotification: "url" comes from the push JSON, and
            // "title" and "body" come from the push title and message.
            String url = bundle.getString("url");
            openLink(context, url);

            LogUtil2.log("msg_title", bundle.getString("title"));
            LogUtil2.log("msg_content", bundle.getString("body"));
            LogUtil2.log("msg_source", "jpush");
            AnalyticsTracker.trackAppMsgOpened(context, bundle.getString("title"),
                    bundle.getString("body"), "jpush");
        } else {
            LogUtil2.log(LOG_TAG, "Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * 打开对应的优惠券
     */
    private void openCouponPage(Context context, String jsonType) {
        if (jsonType != null && COUPON_TYPE.equalsIgnoreCase(jsonType)) {
            new CouponChecker().checkNewCoupons(context, "jpush");

        }
    }

    /**
     * 显示通知栏
     */
    private void showNotification(Context context, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android 8 onward; creating the same channel ID again leaves the
        // existing channel in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    context.getString(R.string.main_title), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);

        String title = bundle.getString("cn.jpush.android.TITLE");
        String extras = bundle.getString("cn.jpush.android.EXTRA");
        String url = parseUrlFromExtras(extras);

        LogUtil2.log(LOG_TAG, "titile:" + title);
        LogUtil2.log(LOG_TAG, "extras:" + extras);

        Intent notIntent = new Intent(JPUSH_OPEN_ACTION);
        // Named explicitly: since Android 8 an implicit broadcast reaches no receiver declared in the manifest.
        notIntent.setClass(context, MyJPushReceiver.class);
        notIntent.putExtra("url", url);
        notIntent.putExtra("title", title);
        notIntent.putExtra("body", bundle.getString("cn.jpush.android.MESSAGE"));
        // Request code and notification ID are both fixed at 1000, so each new message replaces
        // the one before it. FLAG_UPDATE_CURRENT overwrites the old intent's url, title and body
        // with this message's values.
        PendingIntent pi = PendingIntent.getBroadcast(
                context, 1000, notIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // An empty or missing push title falls back to the app's main title string.
        if (TextUtils.isEmpty(title)) {
            builder.setContentTitle(context.getString(R.string.main_title));
        } else {
            builder.setContentTitle(title);
        }
        builder.setContentText(bundle.getString("cn.jpush.android.MESSAGE"));
        builder.setContentIntent(pi);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.notification_logo);
        Notification n = builder.build();
        // Sound and vibration are added to the built notification's defaults as well.
        n.defaults |= Notification.DEFAULT_SOUND;
        n.defaults |= Notification.DEFAULT_VIBRATE;

        nm.notify(1000, n);

        sendUnreadRefresh(context, url);
        //打开优惠券
        String type = getJsonValue(extras, "type");
        openCouponPage(context, type);
    }

    /**
     * 发送广播请求刷新消息入口未读数显示
     */
    private void sendUnreadRefresh(Context context, String url) {
        if (url != null && "speedin://service".equalsIgnoreCase(url)) {
            context.sendBroadcast(new Intent("cc.oasis.minor1.refresh.unread"));
        }
    }

    /**
     * 从extras中解析url
     * { "url": "xxxxxx"}
     */
    private String parseUrlFromExtras(String extras) {
        String url = "";
        if (extras != null) {
            try {
                JSONObject jo = new JSONObject(extras);
                url = jo.optString("url");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    /**
     * 从extras中解获取指定Key的Value
     * { "url": "xxxxxx"}
     */
    private String getJsonValue(String extras, String key) {
        String value = "";
        if (extras != null) {
            try {
                JSONObject jo = new JSONObject(extras);
                if (jo.has(key)) {
                    value = jo.optString(key);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * 打开应用内链接
     */
    private void openLink(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            SpeedinRouter.openScheme(context, url);
        } else {
            SpeedinRouter.openScheme(context, "speedin://home");
        }
    }

    /**
     * 打开QQ群，失败时复制内容到剪贴板
     */
    private void copyToClipboard(Context context, String content) {
        if (!openQqGroupChat(context, content)) {
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context
                    .CLIPBOARD_SERVICE);
            cmb.setText(content);
        }
    }

    /**
     * 打开Qq群
     */
    private boolean openQqGroupChat(Context context, String key) {
        // NEW_TASK is required because the activity is started from a receiver context, not from
        // an activity.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq" +
                ".com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads the key stored under "qq_group_num_key"; when it is absent or empty, the fixed
     * fallback string is returned instead.
     */
    private static String getQqGroupKey(Context context) {
        String key = PrefsUtil.getString(context, "qq_group_num_key", "");
        LogUtil2.log(LOG_TAG, "本地key：" + key);
        if (!TextUtils.isEmpty(key)) {
            return key;
        }
        return "YOUR_QQ_GROUP_KEY";
    }

}
