/*
 * Lets the user turn a VPN-control notification on or off with a switch. init binds to
 * VpnNotifyService, and switch changes take effect only after the connection callback has
 * delivered its binder: turning on starts the service with a "startVpn" command, turning off calls
 * the binder's stop. The switch starts from the stored "notification_use_switch" preference, and
 * each change is reported as a custom analytics event.
 */
package cc.oasis.minor1.KfjsqUI;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.AnalyticsTracker;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;
import cc.oasis.minor1.service.VpnNotifyService;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import java.util.HashMap;
import java.util.Map;

public class WidgetKfjsqSwitchActivity extends KfjsqBaseActivity implements View.OnClickListener {

    private boolean serviceBound;
    private boolean bindRequested;
    private VpnNotifyService.VpnNotificationBinder vpnNotificationBinder;

    private SwitchCompat notifySwitch;

    private void syncSwitchState() {
        // Treated as on when the preference was never stored. The listener is already attached, so
        // setChecked fires it if the state changes, but the binding cannot have connected yet
        // during onCreate, so that call starts or stops nothing.
        if (VpnUtils.getBoolean(this, "notification_use_switch", true)) {
            notifySwitch.setChecked(true);
        } else {
            notifySwitch.setChecked(false);
        }
    }

    private void init() {
        notifySwitch = findViewById(R.id.id_notify_switch);
        notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @TutorDataInstrumented
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtil2.debug(className,"isbounded:"+serviceBound);
                // Changes made before onServiceConnected, or after a disconnect, are ignored, so
                // vpnNotificationBinder is never used before it is set.
                if(!serviceBound){
                    TutorDataAutoTrackHelper.trackViewOnClick(buttonView);
                    return;
                }
                if (isChecked) {
                    LogUtil2.debug(className, "开启了");
                    Intent intent = new Intent(WidgetKfjsqSwitchActivity.this, VpnNotifyService.class);
                    intent.putExtra("cmd", "startVpn");
                    // On API 26 and above the service is started with startForegroundService,
                    // which expects the service to call startForeground soon after it starts.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(intent);
                    } else {
                        startService(intent);
                    }
                    reportClick("widget_switch", "on");
                } else {
                    LogUtil2.debug(className, "关闭了");
                    vpnNotificationBinder.stop();
                    reportClick("widget_switch", "off");

                }
                TutorDataAutoTrackHelper.trackViewOnClick(buttonView);
            }
        });
        TextView textView = findViewById(R.id.actionbar_title);
        textView.setText(getString(R.string.line_notify_vpn_control_tile));
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LogUtil2.debug(className, "----onServiceConnected----");
                serviceBound = true;
                // The cast expects VpnNotifyService's onBind to return its VpnNotificationBinder.
                vpnNotificationBinder = (VpnNotifyService.VpnNotificationBinder) service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The old binder reference is kept, but clearing the flag makes the switch
                // listener ignore it.
                serviceBound = false;
                LogUtil2.debug(className, "----onServiceDisconnected----");
            }
        };

        Intent intent = new Intent(this,VpnNotifyService.class);
        intent.setAction("cc.oasis.minor1.vpn.notification.service");
        // BIND_AUTO_CREATE creates the service if it is not already running; the result is kept so
        // onDestroy unbinds only after a bind request that succeeded.
        boolean bindRst = bindService(intent,serviceConnection, Context.BIND_AUTO_CREATE);
        bindRequested = bindRst;
        LogUtil2.debug(className,"bind Result:"+bindRst);
    }

    /**
     * Assigned in init before bindService and passed to unbindService again in onDestroy.
     */
    ServiceConnection serviceConnection = null ;

    /**
     * Sends a "CustomizedClick" event with click_position and click_content, for example
     * ("widget_switch", "on") when the switch is turned on.
     */
    public void reportClick(@NonNull String clickPosition, @NonNull String clickContent) {
        Map<String, Object> customizeClickProperty = new HashMap<>();
        customizeClickProperty.put("click_position", clickPosition);
        customizeClickProperty.put("click_content", clickContent);
        AnalyticsTracker.track(this, "CustomizedClick",customizeClickProperty);
    }

    @Override
    @TutorDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_btn:
                finish();
                break;
        }
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_widget_switch);
        init();
        syncSwitchState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds whenever a bind succeeded, and clearing the flags makes a repeat call do nothing.
        if (bindRequested) {
            unbindService(serviceConnection);
            bindRequested = false;
            serviceBound = false;
        }
    }
}
