/*
 * Runs one Alipay payment for a signed order string and reports the outcome through a callback.
 * The blocking SDK call runs on the shared background pool. Its raw map is wrapped in a PayResult,
 * and the result is posted back to the thread that called pay, where its status code picks the
 * callback method.
 */
package cc.oasis.minor1.commonKfjsq.util.googlePay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

public class AlipayHelper {

  private final String TAG = AlipayHelper.class.getSimpleName();
  /**
   * 格式解析异常
   */
  public final static int ERROR_PARSE = 1;
  /**
   * 支付异常
   */
  public final static int ERROR_PAY = 2;

  /**
   * 网络连接异常
   */
  public final static int ERROR_NETWORK = 3;
  private PayTask payTask;
  private String orderInfo;
  private PayCallback callback;

  /**
   * The context is cast to Activity for PayTask, so a context that is not an Activity throws
   * ClassCastException here.
   */
  public AlipayHelper(Context context, String orderInfo, PayCallback callback) {
    this.orderInfo = orderInfo;
    this.callback = callback;
    payTask = new PayTask((Activity) context);
    LogUtil2.log(TAG, "package" + context.getPackageName());
  }

  public void pay() {
    // The Handler binds to the calling thread's Looper, so pay must be called on a thread that has
    // one, usually the main thread; all callbacks then run on that thread.
    final Handler handler = new Handler();
    BackgroundExecutor.execute(new Runnable() {
      @Override
      public void run() {

        // payV2 blocks until the payment UI finishes, which is why it runs on the background pool.
        Map<String, String> result = payTask.payV2(orderInfo, true);
        LogUtil2.log(TAG, "支付结果：" + result);
        final PayResult payResult = new PayResult(result);
        LogUtil2.log(TAG, "result obj:" + payResult);
        handler.post(new Runnable() {
          @Override
          public void run() {
            if (callback == null) {
              return;
            }
            if (payResult == null) {
              callback.onError(ERROR_PARSE, "支付结果解析错误");
              return;
            }
            // A status outside the five handled codes, or a missing status, ends here with no
            // callback at all.
            String resultStatus = payResult.getResultStatus();
            if (TextUtils.equals(resultStatus, "9000")) {
              callback.onSuccess(payResult);
            } else if (TextUtils.equals(resultStatus, "8000")) {
              callback.onPending();
            } else if (TextUtils.equals(resultStatus, "6001")) {
              callback.onCancel();
            } else if (TextUtils.equals(resultStatus, "6002")) {
              callback.onError(ERROR_NETWORK, "网络连接错误");
            } else if (TextUtils.equals(resultStatus, "4000")) {
              callback.onError(ERROR_PAY, "支付失败");
            }
          }
        });
      }
    });
  }

  public interface PayCallback {
    void onSuccess(PayResult payResult);

    void onError(int code, String msg);

    void onCancel();

    void onPending();
  }
}
