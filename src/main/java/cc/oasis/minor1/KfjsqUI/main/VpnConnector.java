/*
 * Starts the VPN in a protection mode from a background thread, and turns connection error codes
 * into toasts. startVpnProtection marks the app as connecting and picks a line through a fallback
 * chain. It saves that line, makes sure the connect parameters are valid (refreshing authority
 * once if needed) and then calls connectVpn. connectVpn loads the line's config, rewrites its
 * routing, fills the ConnectParam and passes everything to V2rayUtils. Outcomes reach the caller's
 * Handler as message codes drawn from this class, from VpnMessageCodes and the raw value 261.
 * showConnectError stands apart and maps an error code to a string resource.
 */
package cc.oasis.minor1.KfjsqUI.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cc.oasis.minor1.KfjsqApplication;
import cc.oasis.minor1.KfjsqEntity.VpnLine;
import cc.oasis.minor1.KfjsqUI.vpnline.VpnLineManager;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.AppDataHelper;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.JsonUtil;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;
import cc.oasis.minor1.service.VpnNotifyService;

import com.evtatix.inesdk.dto.ConnectParam;
import com.evtatix.inesdk.util.V2rayUtils;

import java.util.List;

public class VpnConnector {
    private static final String TAG = "e";
    // 没有线路信息
    public static int MSG_NO_SERVER_LINE = 120;
    public static int MSG_CONNECTED_OK = 140;
    public static int MSG_ABORTED = 150;

    private static void connectVpn(Context context, ConnectParam param, VpnLine line, Handler handler) {

         String config = VpnUtils.getLineConfig(context,line);

         // A missing config is reported with the raw code 261, which is not one of the named
         // constants.
         if (config == null) {
             if (handler != null) {
                 handler.sendEmptyMessage(261);
             }
         } else {
             // 将代理和直连的路由出口都改为拒绝
             config = config.replace("\"outboundTag\": \"PROXY\"", "\"outboundTag\": \"REJECT\"");
             // Both replacements are literal text matches. They only hit entries written with
             // exactly one space after the colon, and the DIRECT one also needs the trailing
             // comma; other formatting leaves those routes unchanged.
             config = config.replace("\"outboundTag\": \"DIRECT\",", "\"outboundTag\": \"REJECT\",");
             param.setApps(null);
             param.setHost(line.getHost());
             param.setPassword(line.getPassword());
             param.setMethod(line.getMethod());
             param.setPort(line.getPort());
             param.setProvider(line.getProvider());

             // 关闭本地 DNS 解析
             param.setEnableLocalDns(false);
             // The application context is passed so the SDK does not hold the caller's context.
             // The notification uses the logo, MainActivity and the service's channel id.
             V2rayUtils.INSTANCE.connect(context.getApplicationContext(), param, config, R.drawable.logo, MainActivity.class.getName(), context.getString(R.string.ine_notify_content), context.getString(R.string.ine_notify_title), VpnNotifyService.channelId);

             if (handler != null) {
                 // MSG_CONNECTED_OK is sent as soon as connect returns, without checking any
                 // result from it.
                 handler.sendEmptyMessage(MSG_CONNECTED_OK);
             }

         }

    }

    @SuppressLint("StringFormatMatches")

    public static void showConnectError(Context atyContext, int errorCode) {
        int errorMessageResId;

        // Codes 3033/3034 share one message, and so do 3005/3031. Any unlisted code falls to the
        // default feedback message.
        switch (errorCode) {
            case -1:
                errorMessageResId = R.string.vpn_start_fail;
                break;
            case 3004:
                errorMessageResId = R.string.ine_err_3004;
                break;
            case 3007:
                errorMessageResId = R.string.ine_err_3007;
                break;
            case 3009:
                errorMessageResId = R.string.ine_err_analysis_dns;
                break;
            case 3033:
            case 3034:
                errorMessageResId = R.string.ine_err_3034;
                break;
            case 3035:
                errorMessageResId = R.string.ine_err_3035;
                break;
            case 3030:
                errorMessageResId = R.string.ine_err_3030;
                break;
            case 3047:
                errorMessageResId = R.string.ine_err_3047;
                break;
            case 3025:
                errorMessageResId = R.string.ine_err_3025;
                break;
            case 3005:
            case 3031:
                errorMessageResId = R.string.ine_err_3031;
                break;
            case 3077:
                errorMessageResId = R.string.ine_err_3077;
                break;
            case 3012:
                errorMessageResId = R.string.ine_err_3012;
                break;
            case 3006:
                errorMessageResId = R.string.ine_err_3006;
                break;
            case 4000:
                errorMessageResId = R.string.ine_err_4000;
                break;
            default:
                errorMessageResId = R.string.ine_err_hurry_feedback;
                break;
        }

        String errorMessage;
        // These four messages take the numeric code as a format argument. An unlisted code such as
        // 5000 shows the default feedback text with 5000 filled in.
        if (errorMessageResId == R.string.ine_err_3007
                || errorMessageResId == R.string.ine_err_hurry_feedback
                || errorMessageResId == R.string.ine_err_3012
                || errorMessageResId == R.string.ine_err_3030) {
            errorMessage = String.format(atyContext.getResources().getString(errorMessageResId), errorCode);
        } else {
            errorMessage = atyContext.getResources().getString(errorMessageResId);
        }

        LogUtil2.debug(TAG,"code:"+errorCode+"msg:"+errorMessage);
        ToastUtil.showShortToastText(atyContext, errorMessage);
    }


    public static void startVpnProtection(final Context context, final Handler handlerFromUI){

        // These static flags are set on the calling thread before the background work starts.
        KfjsqApplication.vpnConnecting = true;
        KfjsqApplication.connectStartMode = 2;

        // 后台线程
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {

                VpnLine vpnLine = null;
                // Line choice falls back in this order: the saved game line (acceleration mode 2
                // only), the selected line, the first line from filterMode1Lines, and finally the
                // line last used here, stored as JSON under "NetSafeUseLine".
                if( AppDataHelper.getAccelerationMode(context) == 2){
                    vpnLine = VpnLineManager.getInstance().getSelectedGameLineSaved(context);
                }
                if(vpnLine==null){
                    vpnLine = VpnLineManager.getSelectedLine(context);
                }
                if(vpnLine==null){
                    VpnLineManager vlm = VpnLineManager.getInstance();
                    List<VpnLine> vpnLines1 = vlm.filterMode1Lines(vlm.getLineList());
                    if (vpnLines1 != null && vpnLines1.size() > 0) {
                        vpnLine = vpnLines1.get(0);
                    }
                }
                if(vpnLine==null){
                    String saved = VpnUtils.getString(context, "NetSafeUseLine", "");
                    if (!TextUtils.isEmpty(saved)) {
                        vpnLine = JsonUtil.fromJsonToObject(saved, VpnLine.class);
                    }
                }

                // 没有线路信息
                if (vpnLine == null) {
                    // With no line found, the caller gets MSG_NO_SERVER_LINE (120) and nothing
                    // else happens.
                    if(handlerFromUI!=null) {
                        handlerFromUI.sendEmptyMessage(VpnConnector.MSG_NO_SERVER_LINE);
                    }
                    return;
                }



                LogUtil2.debug(TAG, "开启网守护模式使用的线路：" + vpnLine.toString());
                // Saving the chosen line makes it the last fallback on a later start.
                VpnUtils.putString(context,"NetSafeUseLine", JsonUtil.toJson2(vpnLine));

                ConnectParam connectParam = AppDataHelper.getVpnConnectParam(context);
                // Authority is refreshed only once. If the parameters are still invalid after
                // that, the auth-failure branch below runs.
                if(!AppDataHelper.isConnectParamValid(connectParam)) {
                    // 鉴权信息无效时刷新后重新获取
                    ServerApi serverApi = new ServerApi();
                    serverApi.refreshAuthority(context,3);
                    connectParam = AppDataHelper.getVpnConnectParam(context);
                }
                if(!AppDataHelper.isConnectParamValid(connectParam)) {

                    // 鉴权失败
                    if(handlerFromUI!=null){
                        Message msg = handlerFromUI.obtainMessage();
                        msg.what = VpnMessageCodes.MSG_AUTH_FAILED;
                        // arg1 of 4000 matches the 4000 case in showConnectError, which maps it to
                        // its dedicated message.
                        msg.arg1 = 4000;
                        msg.obj = "没有获得鉴权信息";
                        handlerFromUI.sendMessage(msg);
                    }
                }else{
                    connectVpn(context,connectParam,vpnLine, handlerFromUI);
                }
            }
        });
    }
}
