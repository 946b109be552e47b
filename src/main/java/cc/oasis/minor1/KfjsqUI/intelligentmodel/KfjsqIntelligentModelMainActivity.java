/*
 * Shows three acceleration modes (0 global, 1 app list, 2 game) and a net-safe switch, and keeps
 * the chosen mode in the "Acceleration_mode" preference. Mode row taps go through onClick. Moves
 * into or out of game mode are confirmed in a dialog that stops the V2ray service when the VPN is
 * connected. updateModeView then redraws the rows. Turning the switch on runs onCheckedChanged,
 * then setNetSafe (VIP check and NetSafeDialog), startNetSafe and startVpn. startVpn hands
 * modeHandler to VpnConnector, whose reply codes set or clear the shared flag field,
 * KfjsqApplication.netSafe and the "net_safe_status" preference. The game row may refresh lines on
 * a background thread and reports back through progressHandler.
 */
package cc.oasis.minor1.KfjsqUI.intelligentmodel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cc.oasis.minor1.KfjsqApplication;
import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.KfjsqUI.main.VipActivity;
import cc.oasis.minor1.KfjsqUI.main.VpnConnector;
import cc.oasis.minor1.KfjsqUI.main.VpnMessageCodes;
import cc.oasis.minor1.KfjsqUI.vpnline.VpnLineManager;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.AppDataHelper;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;
import cc.oasis.minor1.commonKfjsq.util.PrefsUtil;
import cc.oasis.minor1.commonKfjsq.util.SpeedinRouter;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;
import cc.oasis.minor1.viewKfjsq.NetSafeDialog;
import cc.oasis.minor1.viewKfjsq.StatusBarUtilKfjsq;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqCommonDlg;
import cc.oasis.minor1.viewKfjsq.SweetAlert.MainKfjsqTabDialog;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import com.airbnb.lottie.LottieAnimationView;
import com.evtatix.inesdk.util.V2rayUtils;

public class KfjsqIntelligentModelMainActivity extends KfjsqBaseActivity implements View.OnClickListener {
    private TextView id_notify_title;
    private LinearLayout id_app_list_layout;
    /**
     * Only the selected mode's animation plays; updateModeView cancels the other two and rewinds
     * them to progress 0.
     */
    private LottieAnimationView id_iv_intelli_selected, id_iv_global_selected, id_iv_game_selected;
    private ImageView arrow_intelli,arrow_global,arrow_game;
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    private Switch id_open_net_safe;
    private AppMessageKfjsq appMessageKfjsq;
    /**
     * Request code for the system VPN consent screen, launched in startVpn and matched in
     * onActivityResult.
     */
    private static final int REQUEST_VPN_PERMISSION = 10;
    /**
     * Last committed net-safe state, used to put the switch back when a change is refused or
     * fails. It is loaded from "net_safe_status" in onCreate and written back only on successful
     * changes.
     */
    private boolean flag;

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        StatusBarUtilKfjsq.setColor(this, ContextCompat.getColor(KfjsqIntelligentModelMainActivity.this, R.color.cl0f131f),0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_intelligent_model_main);
        // Must be read before initViews, which sets the switch's initial checked state from flag.
        flag = PrefsUtil.getBoolean(getApplicationContext(), "net_safe_status", false);
        initViews();
        init();
    }

    private void initViews() {
        appMessageKfjsq=new AppMessageKfjsq();
        id_iv_intelli_selected = (LottieAnimationView) findViewById(R.id.id_iv_intelli_selected);
        id_iv_global_selected = (LottieAnimationView) findViewById(R.id.id_iv_global_selected);
        id_iv_game_selected = (LottieAnimationView) findViewById(R.id.id_iv_game_selected);
        View rl_intelli = findViewById(R.id.id_rl_intelli_item);
        rl_intelli.setOnClickListener(this);
        LinearLayout rl_global = (LinearLayout) findViewById(R.id.id_rl_global_item);
        View rl_game = findViewById(R.id.id_rl_game_item);
        rl_game.setOnClickListener(this);
        rl_global.setOnClickListener(this);

        arrow_intelli = findViewById(R.id.arrow_intelli);
        arrow_global = findViewById(R.id.arrow_global);
        arrow_game = findViewById(R.id.arrow_game);

        id_notify_title = (TextView) findViewById(R.id.id_notify_title);

        View id_edit_intelli_app = findViewById(R.id.id_edit_intelli_app);
        id_edit_intelli_app.setOnClickListener(this);

        id_app_list_layout = (LinearLayout) findViewById(R.id.id_app_list_layout);
        id_app_list_layout.setOnClickListener(this);

        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);

        id_open_net_safe = findViewById(R.id.id_open_net_safe);
        id_open_net_safe.setOnClickListener(this);
        // The initial state is applied before the listener is attached, so restoring it does not
        // run setNetSafe.
        id_open_net_safe.setChecked(flag);
        // The listener also fires when code calls setChecked with a different state. For example,
        // resetting the switch to false elsewhere re-enters here with isChecked false and runs the
        // off branch of setNetSafe.
        id_open_net_safe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @TutorDataInstrumented
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // While a connection is in progress the switch is snapped back to flag and a toast
                // is shown. That snap-back re-enters here, but then finds the state unchanged.
                if (KfjsqApplication.vpnConnecting){
                    id_open_net_safe.setChecked(flag);
                    ToastUtil.showShortToastRes(KfjsqIntelligentModelMainActivity.this.getApplicationContext(), R.string.lines_page_start_note);
                }else {
                    setNetSafe(isChecked);
                }
                // Tracking runs on both branches, after the state has been handled.
                TutorDataAutoTrackHelper.trackViewOnClick(buttonView);
            }
        });
    }

    /**
     * The first call ever only shows the line prompt, whose confirm button calls startVpn. It also
     * sets "dialog_show_flag", so every later call goes straight to startVpn.
     */
    public void startNetSafe(){
        boolean showFlag=PrefsUtil.getBoolean(getApplicationContext(), "dialog_show_flag", false);
        if(showFlag){
            startVpn();
        }else{
            PrefsUtil.putBoolean(getApplicationContext(), "dialog_show_flag", true);
            showLinePromptDialog();
        }
    }

    /**
     * Turning on needs VIP. A non-VIP user gets the switch reset and the VIP page opened. A VIP
     * user sees NetSafeDialog; its close() resets the switch and its open() either marks net safe
     * at once (VPN already connected) or starts a connection whose result arrives on modeHandler.
     * Turning off clears and saves the state and broadcasts the change.
     */
    private void setNetSafe(boolean isChecked) {
        if (isChecked) {

            if(! cc.oasis.minor1.commonKfjsq.util.UserSession.getInstance().isVip(getApplicationContext())){
                flag = false;
                // This setChecked(false) re-enters the switch listener with false, so the off
                // branch also runs and saves false.
                id_open_net_safe.setChecked(false);
                SpeedinRouter.openScheme(getApplicationContext(), "speedin://myVip?page=vip");
                return;
            }

            NetSafeDialog netSafeDialog=new NetSafeDialog(this);
            netSafeDialog.setCallback(new NetSafeDialog.Callback() {
                @Override
                public void close() {
                    flag = false;
                    id_open_net_safe.setChecked(flag);
                }

                @Override
                public void open() {
                    // With a connection already up, no new VPN start is needed. The state is
                    // committed here, and the broadcast tells listeners of the action that net
                    // safe changed.
                    if (KfjsqApplication.vpnConnected){
                        flag = true;
                        id_open_net_safe.setChecked(flag);
                        KfjsqApplication.netSafe=flag;
                        PrefsUtil.putBoolean(getApplicationContext(), "net_safe_status",flag);
                        sendBroadcast(new Intent("cc.oasis.minor1.changer_net_safe_action"));
                    }else {
                        startNetSafe();
                    }
                }
            });
            netSafeDialog.show();
        } else {
            flag = false;
            KfjsqApplication.netSafe=flag;
            PrefsUtil.putBoolean(getApplicationContext(), "net_safe_status", flag);
            // The V2ray service is stopped only when vpnConnected is false. With a connected VPN
            // it keeps running and only the net-safe state changes.
            if (!KfjsqApplication.vpnConnected) {
                LogUtil2.debug(className,"关闭网络守护模式");
                V2rayUtils.INSTANCE.stopVService();
            }
            sendBroadcast(new Intent("cc.oasis.minor1.changer_net_safe_action"));
        }
    }

    /**
     * VpnService.prepare returns null when consent already exists, and then protection starts at
     * once. Otherwise the consent screen's answer is handled in onActivityResult under
     * REQUEST_VPN_PERMISSION. Either way, the connection outcome is posted to modeHandler.
     */
    private void startVpn() {
        Intent intent = VpnService.prepare(getApplicationContext());
        if (intent == null) {
            VpnConnector.startVpnProtection(getApplicationContext(), modeHandler);
        } else {
            // 启动VPN前需要用户授权
            startActivityIfNeeded(intent, REQUEST_VPN_PERMISSION);
        }
    }

    private void showLinePromptDialog(){
        MainKfjsqTabDialog mainKfjsqTabDialog=new MainKfjsqTabDialog(this);
        mainKfjsqTabDialog.setDialogModel(MainKfjsqTabDialog.DialogType.LinePrompt).setLinePromptClickListener(new MainKfjsqTabDialog.onLinePromptClickListener() {
            @Override
            public void onSure() {
                startVpn();
                mainKfjsqTabDialog.dismiss();
            }
        });
        // Skipped while the activity is finishing, when its window may no longer accept a dialog.
        if(!this.isFinishing()){
            mainKfjsqTabDialog.show();
        }
    }

    /**
     * Confirming stores mode 2 and marks RESULT_OK, but leaves the activity open. The running
     * service is stopped only when vpnConnected is true.
     */
    private void showGameModeDialog() {

        String string2 = getResources().getString(R.string.intelli_game_mode_click);
        String string3 = getResources().getString(R.string.intelli_switch_button);
        new KfjsqCommonDlg(KfjsqIntelligentModelMainActivity.this)
                .setTitleText(string2, true)
                .setCancelText(getResources().getString(R.string.cancel))
                .setConfirmText(string3)
                .setSureClickListener(new KfjsqCommonDlg.onSureClickListener() {
                    @Override
                    public void onSure(String content) {
                        if (KfjsqApplication.vpnConnected) {
                            V2rayUtils.INSTANCE.stopVService();
                        }
                        updateModeView(2);
                        PrefsUtil.putInt(getApplicationContext(), "Acceleration_mode", 2);
                        setResult(RESULT_OK);
                    }
                }).show();
    }

    /**
     * Callers pass 0 or 1. The view shows mode 0 for 0 and mode 1 for any other value, while the
     * preference stores mode unchanged.
     */
    private void showOtherModeDialog(int mode) {
        String string2 = getResources().getString(R.string.intelli_other_mode_click);
        String string3 = getResources().getString(R.string.intelli_switch_button);
        new KfjsqCommonDlg(KfjsqIntelligentModelMainActivity.this)
                .setTitleText(string2, true)
                .setCancelText(getResources().getString(R.string.cancel))
                .setConfirmText(string3)
                .setSureClickListener(new KfjsqCommonDlg.onSureClickListener() {
                    @Override
                    public void onSure(String content) {
                        if (KfjsqApplication.vpnConnected) {
                            V2rayUtils.INSTANCE.stopVService();
                        }
                        updateModeView(mode==0?0:1);
                        PrefsUtil.putInt(getApplicationContext(), "Acceleration_mode", mode);
                        setResult(RESULT_OK);
                    }
                }).show();
    }

    /**
     * Single-button dialog; its confirm button retries by refreshing the line list.
     */
    private void showNoLineDialog(){
        new KfjsqCommonDlg(KfjsqIntelligentModelMainActivity.this)
                .setTitleText( getResources().getString(R.string.game_line_empty),true)
                .setConfirmText(getResources().getString(R.string.string_update))
                .setCancelText(getResources().getString(R.string.cancel))
                .setTwoButtonVisible(false)
                .setSureClickListener(new KfjsqCommonDlg.onSureClickListener() {
                    @Override
                    public void onSure(String content) {
                        checkLineAvailability();
                    }
                }).show();
    }

    /**
     * A progress indicator is shown, and requestLines runs off the main thread. Its boolean comes
     * back to progressHandler as what 1 (lines found) or 0, so the dialogs that follow run on the
     * thread that created the handler.
     */
    private void checkLineAvailability(){
        appMessageKfjsq.showProgress(this);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // This local shadows the net-safe field and does not touch the switch state.
                boolean flag= VpnLineManager.getInstance().requestLines(getApplicationContext());
                if(flag){
                    progressHandler.sendEmptyMessage(1);
                }else {
                    progressHandler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * With game privilege the game-mode confirmation opens. Otherwise VipActivity opens with
     * page=vip when group two is held, whether or not group three is also held, and with page=svip
     * when only group three is held. Example: hasGameGroupTwo false and hasGameGroupThree true
     * selects the svip page. Holding neither shows the no-line dialog, whose retry can come back
     * here through progressHandler.
     */
    private void openVipOrFallback(){
        VpnLineManager vpnLineManager=VpnLineManager.getInstance();
        if (vpnLineManager.hasGamePrivilege) {
            showGameModeDialog();
        }else {
            if(vpnLineManager.hasGameGroupTwo&&vpnLineManager.hasGameGroupThree){//同时拥有高级游戏线路和超级游戏线路
                LogUtil2.debug(className,"同时拥有 高级游戏线路 和 超级游戏线路 ");
                Intent intent = new Intent();
                intent.putExtra("MessageInfo","speedin://myVip?page=vip");
                intent.putExtra("isLinesPage", true);
                intent.putExtra("isGameLine", true);
                intent.setClass(getApplicationContext(), VipActivity.class);
                startActivity(intent);
            }else {
                if(vpnLineManager.hasGameGroupTwo){//只有高级游戏线路
                    LogUtil2.debug(className,"只有 高级游戏线路");
                    Intent intent = new Intent();
                    intent.putExtra("MessageInfo","speedin://myVip?page=vip");
                    intent.putExtra("isLinesPage", true);
                    intent.putExtra("isGameLine", true);
                    intent.setClass(getApplicationContext(), VipActivity.class);
                    startActivity(intent);
                }else {
                    if(vpnLineManager.hasGameGroupThree){//只有超级游戏
                        LogUtil2.debug(className,"只有 超级游戏线路 ");
                        Intent intent = new Intent();
                        intent.putExtra("MessageInfo","speedin://myVip?page=svip");
                        intent.putExtra("isLinesPage", true);
                        intent.putExtra("isGameLine", true);
                        intent.setClass(getApplicationContext(), VipActivity.class);
                        startActivity(intent);
                    }else {
                        // 重新请求线路结果 -> 无线路 （上述逻辑）
                        showNoLineDialog();
                    }
                }
            }
        }
    }

    /**
     * Each mode shows its own arrow, hides the other two and plays its own animation after
     * rewinding the others. The app list section is visible only for mode 1, and a value outside 0
     * to 2 changes nothing.
     */
    private void updateModeView(int mode) {
        switch (mode) {
            case 0://全球网络加速
                arrow_global.setVisibility(View.VISIBLE);
                arrow_intelli.setVisibility(View.INVISIBLE);
                arrow_game.setVisibility(View.INVISIBLE);
                id_iv_intelli_selected.cancelAnimation();
                id_iv_game_selected.cancelAnimation();
                id_iv_intelli_selected.setProgress(0.0f);
                id_iv_game_selected.setProgress(0.0f);
                id_iv_global_selected.playAnimation();
                id_notify_title.setText(getString(R.string.intelli_global_function));
                id_app_list_layout.setVisibility(View.GONE);
                break;
            case 1://应用加速列表
                arrow_intelli.setVisibility(View.VISIBLE);
                arrow_global.setVisibility(View.INVISIBLE);
                arrow_game.setVisibility(View.INVISIBLE);
                id_iv_global_selected.cancelAnimation();
                id_iv_game_selected.cancelAnimation();
                id_iv_global_selected.setProgress(0.0f);
                id_iv_game_selected.setProgress(0.0f);
                id_iv_intelli_selected.playAnimation();
                id_notify_title.setText(getString(R.string.intelli_accle_list));
                id_app_list_layout.setVisibility(View.VISIBLE);
                break;
            case 2://游戏加速模式
                arrow_game.setVisibility(View.VISIBLE);
                arrow_intelli.setVisibility(View.INVISIBLE);
                arrow_global.setVisibility(View.INVISIBLE);
                id_iv_global_selected.cancelAnimation();
                id_iv_intelli_selected.cancelAnimation();
                id_iv_global_selected.setProgress(0.0f);
                id_iv_intelli_selected.setProgress(0.0f);
                id_iv_game_selected.playAnimation();
                id_notify_title.setText(getString(R.string.intelli_game_function));
                id_app_list_layout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The initial mode comes from AppDataHelper, not from the raw preference that onClick reads.
     */
    private void init() {
        int mode= AppDataHelper.getAccelerationMode(getApplication());
        updateModeView(mode);
    }

    @Override
    @TutorDataInstrumented
    public void onClick(View v) {
        // An unset preference counts as mode 1, so a first tap on the app-list row does nothing.
        int mode= PrefsUtil.getInt(getApplicationContext(), "Acceleration_mode", 1);
        // Leaving game mode (2) goes through a confirmation dialog; leaving mode 0 switches at
        // once. If the VPN is connected, the result carries isReconnect=true and the activity
        // closes; otherwise it stays open with RESULT_OK. Tapping the current mode does nothing.
        if (v.getId() == R.id.id_rl_intelli_item) {//智能加速
            if (KfjsqApplication.vpnConnecting) {
                ToastUtil.showShortToastRes(getApplicationContext(),R.string.lines_page_start_note);
                // The early return skips the tracking call at the end, so it is made here.
                TutorDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (mode!=1){
                if(mode==2){//游戏模式
                    showOtherModeDialog(1);
                }else {
                    updateModeView(1);
                    PrefsUtil.putInt(getApplicationContext(), "Acceleration_mode", 1);
                    if(KfjsqApplication.vpnConnected){
                        Intent intent=new Intent();
                        intent.putExtra("isReconnect",true);
                        setResult(RESULT_OK,intent);
                        finish();
                    }else {
                        setResult(RESULT_OK);
                    }
                }
            }
        } else if (v.getId() == R.id.id_rl_global_item) {//全球加速
            // Same rules as the app-list row, with 0 as the target mode.
            if (KfjsqApplication.vpnConnecting) {
                ToastUtil.showShortToastRes(getApplicationContext(),R.string.lines_page_start_note);
                TutorDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (mode !=0){
                if(mode==2){//游戏模式
                    showOtherModeDialog(0);
                }else {
                    updateModeView(0);
                    PrefsUtil.putInt(getApplicationContext(), "Acceleration_mode", 0);
                    if(KfjsqApplication.vpnConnected){
                        Intent intent=new Intent();
                        intent.putExtra("isReconnect",true);
                        setResult(RESULT_OK,intent);
                        finish();
                    }else {
                        setResult(RESULT_OK);
                    }
                }
            }
        } else if (v.getId() == R.id.id_rl_game_item) {//游戏加速
            // This row has no connecting check or current-mode check here; openVipOrFallback
            // decides what happens.
            openVipOrFallback();
        } else if (v.getId() == R.id.id_edit_intelli_app//编辑加速app
                || v.getId() == R.id.id_app_list_layout) {//加速app列表区域
            // Request code 4097 is matched in onActivityResult, which redraws the mode on return.
            startActivityIfNeeded(new Intent(KfjsqIntelligentModelMainActivity.this, EditKfjsqAppsActivity.class),4097);
        } else if (v.getId() == R.id.actionbar_back_btn) {
            setResult(RESULT_OK);
            finish();
        }
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set before the default back handling closes the activity, so the caller
        // gets RESULT_OK on back as well.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil2.debug(className,"result:"+resultCode+",requst:"+requestCode);
        // Returning from the app editor, the mode is re-read through AppDataHelper and redrawn.
        if (requestCode == 4097) {
            int mode = AppDataHelper.getAccelerationMode(getApplication());
            updateModeView(mode);
        }else if(requestCode==REQUEST_VPN_PERMISSION){
            // Returning from the consent screen with consent given continues with the same call
            // startVpn makes when consent already exists. Otherwise the switch is reset.
            if (resultCode == RESULT_OK) {
                VpnConnector.startVpnProtection(getApplicationContext(), modeHandler);
            } else {
                // A refused consent reverts the switch. This re-enters the switch listener with
                // false when the switch was on.
                flag = false;
                id_open_net_safe.setChecked(flag);
            }
        }
    }

    /**
     * The progress indicator is dismissed before either branch. Returning false lets the Handler's
     * own handleMessage run too.
     */
    private final Handler progressHandler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            appMessageKfjsq.cancelProgress();
            if(message.what==1){//有线路
                openVipOrFallback();
            }else {//无线路
                showNoLineDialog();
            }
            return false;
        }
    });

    /**
     * Receives the outcomes that VpnConnector.startVpnProtection posts after startVpn or after
     * consent is granted. Codes that match none of the branches leave the switch and flag
     * untouched.
     */
    private final Handler modeHandler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Every outcome except MSG_CONNECTED_OK clears flag and unchecks the switch. Only
            // success sets netSafe and saves the status. 261 is handled like
            // MSG_NO_SERVER_LINE, 262 only resets the switch, and 260 also shows the connect
            // error.
            int what = message.what;
            if (what == VpnConnector.MSG_ABORTED) {
                flag = false;
                id_open_net_safe.setChecked(flag);
                VpnConnector.showConnectError(KfjsqIntelligentModelMainActivity.this, -1);
            } else if (what == VpnConnector.MSG_CONNECTED_OK) {
                // This is the only place a new connection commits net safe; it is not broadcast
                // here the way open() does.
                LogUtil2.debug(className,"收到 守护模式开启成功 的消息");
                flag=true;
                id_open_net_safe.setChecked(flag);
                KfjsqApplication.netSafe=flag;
                PrefsUtil.putBoolean(getApplicationContext(), "net_safe_status",flag);
            } else if (what == VpnConnector.MSG_NO_SERVER_LINE || what == 261) {
                flag = false;
                id_open_net_safe.setChecked(flag);
                ToastUtil.showShortToastText(getApplicationContext(), getString(R.string.intelli_line_is_null));
            } else if (what == 262) {
                flag = false;
                id_open_net_safe.setChecked(flag);
            } else if (what == VpnMessageCodes.MSG_AUTH_FAILED) {
                flag = false;
                id_open_net_safe.setChecked(flag);
                VpnConnector.showConnectError(KfjsqIntelligentModelMainActivity.this, -1);
            }
            return false;
        }
    });
}
