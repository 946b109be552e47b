/*
 * Shows the battery-optimization exemption switch and sends the user to vendor-specific guidance
 * for keeping the app running. onCreate stores the device manufacturer and model before initViews
 * reads them to pick a vendor label, hide the vendor row, or redirect to the generic explanation
 * screen. The switch never changes the exemption itself: clicks open a system screen, and
 * updateBatteryState re-reads the real exemption status on create and on every resume so the
 * switch shows what the user chose there.
 */
package cc.oasis.minor1.KfjsqUI;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

public class PreventKillActivity extends KfjsqBaseActivity implements View.OnClickListener {

    private PowerManager powerManager;

    private SwitchCompat batterySwitch;

    /**
     * On API 23 and above, reveals the exemption row and sets the switch from PowerManager's
     * status for this package; on older versions the row and switch are left as the layout defines
     * them.
     */
    private void updateBatteryState() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RelativeLayout relativeLayout = findViewById(R.id.id_ignore_battery_optimization);
            relativeLayout.setVisibility(View.VISIBLE);
            boolean ignoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(getPackageName());
            batterySwitch.setChecked(ignoringBatteryOptimizations);
        }
    }

    /**
     * Filled from Build in onCreate; initViews calls startsWith on both, so they must be set
     * before it runs.
     */
    private String manufacturer, model;

    private void initViews() {
        TextView textView = findViewById(R.id.actionbar_title);
        if (textView != null) {
            textView.setText(R.string.settings_prevent_kill);
        }
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
        findViewById(R.id.id_system_name).setOnClickListener(this);
        findViewById(R.id.id_know_more).setOnClickListener(this);

        batterySwitch = findViewById(R.id.id_ignore_battery_switch);
        // A click flips the switch visually before this runs; updateBatteryState puts back the
        // real state when the activity resumes after the settings screen.
        batterySwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            @TutorDataInstrumented
            public void onClick(View v) {
                LogUtil2.debug(className, "开关被点击 ");
                toggleBatteryOptimization();
                TutorDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        TextView textViewSystemName = findViewById(R.id.id_system_name_text);
      // Prefix checks are case-sensitive and tried in order; a device that matches none of the
      // three is sent to the generic explanation screen and this activity finishes.
      if (model.startsWith("Redmi") || model.startsWith("MI") || manufacturer.startsWith("Xiaomi")) {
      textViewSystemName.setText(getString(R.string.system_name_miui));
      } else if (model.startsWith("HUAWEI") || manufacturer.startsWith("HUAWEI")) {
             textViewSystemName.setText(getString(R.string.system_name_huawei));
      } else if (manufacturer.startsWith("samsung")) {
            findViewById(R.id.id_system_name).setVisibility(View.GONE);
      } else {
           Intent intent = new Intent(getApplicationContext(), PreventKillKnowMoreActivity.class);
           startActivity(intent);
           this.finish();
      }
        // Runs on every branch, including the redirect path after finish has been requested.
        updateBatteryState();
    }

    private void toggleBatteryOptimization() {
        // When the app is already exempt, only the general exemption list is opened, where the
        // user can revoke it; otherwise the per-package request dialog is shown for this package's
        // URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                startActivity(intent);
            } else {
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        }
    }

    @Override
    @TutorDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_btn:
                finish();
                break;
            case R.id.id_system_name:
                Intent intentSysname = new Intent(getApplicationContext(), PreventKillPresentActivity.class);
                startActivity(intentSysname);
                break;
            case R.id.id_know_more:
                Intent intent = new Intent(getApplicationContext(), PreventKillKnowMoreActivity.class);
                startActivity(intent);
                break;
        }
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prevent_kill);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;
        LogUtil2.debug(className, "mtype = " + model);
        LogUtil2.debug(className, "manufacturer = " + manufacturer);
        initViews();
    }

    @Override
    protected void onResume() {
        // Re-syncs before super.onResume so the switch matches any change made in a settings
        // screen opened from here.
        updateBatteryState();
        super.onResume();
    }
}
