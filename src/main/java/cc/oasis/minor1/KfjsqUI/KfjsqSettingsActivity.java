/*
 * Shows the settings menu and sends each entry to its own screen. initViews registers this
 * activity for the back arrow and five menu rows, and labels the current language read from
 * LanguageUtil. onResume refreshes the notification status line each time the screen becomes
 * visible. The network test is started for a result with request code 888. On an OK result for
 * that code, onActivityResult asks MainActivity to jump home, sends a broadcast and closes this
 * screen.
 */
package cc.oasis.minor1.KfjsqUI;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.KfjsqUI.main.MainActivity;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.LanguageUtil;
import cc.oasis.minor1.commonKfjsq.util.DeviceInfo;
import cc.oasis.minor1.netTest.TestAty;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import java.util.Locale;

public class KfjsqSettingsActivity extends KfjsqBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the network test started with request code 888 in onClick gets
        // here. Other codes and cancelled results leave this screen open.
        if (requestCode == 888 && resultCode == RESULT_OK) {
            MainActivity.setJumpPageIfPresent("speedin://home");
            sendBroadcast(new Intent("cc.oasis.minor1.main.start_vpn_tes_page"));
            finish();
        }
    }

    private void initViews() {
        TextView titleView = (TextView) findViewById(R.id.actionbar_title);
        if (titleView != null) {
            titleView.setText(R.string.settings_title);
        }

        (findViewById(R.id.actionbar_back_btn)).setOnClickListener(this);
        (findViewById(R.id.settings_notification)).setOnClickListener(this);
        (findViewById(R.id.settings_widget)).setOnClickListener(this);
        (findViewById(R.id.settings_prevent_kill)).setOnClickListener(this);
        (findViewById(R.id.setting_net_test)).setOnClickListener(this);
        (findViewById(R.id.settings_language)).setOnClickListener(this);

        // A null locale is labelled as Chinese. A locale that matches none of the three known ones
        // leaves the label as an empty string.
        Locale locale = LanguageUtil.getLocale(getApplicationContext(), 0x2D);
        String languageDesc = "";
        if (locale == null) {
            languageDesc = getString(R.string.language_cn);
        } else {
            if (locale.equals(LanguageUtil.CHINESE_LOCALE)) {
                languageDesc = getString(R.string.language_cn);
            } else if (locale.equals(LanguageUtil.TAIWAN_LOCALE)) {
                languageDesc = getString(R.string.language_cntw);
            } else if (locale.equals(LanguageUtil.ENGLISH_LOCALE)) {
                languageDesc = getString(R.string.language_en);
            }
        }
        TextView desc = (TextView) findViewById(R.id.id_language_desc);
        desc.setText(languageDesc);
    }

    @TutorDataInstrumented
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.actionbar_back_btn) {
            finish();
        } else if (v.getId() == R.id.settings_notification) {
            DeviceInfo.openNotificationSettings(this);
        } else if (v.getId() == R.id.settings_widget) {
            startActivity(new Intent(this, WidgetKfjsqSwitchActivity.class));
        } else if (v.getId() == R.id.settings_prevent_kill) {
            startActivity(new Intent(this, PreventKillActivity.class));
        } else if (v.getId() == R.id.setting_net_test) {
            // The extra tells the test screen it was opened from settings. The request code 888
            // pairs this launch with the check in onActivityResult.
            Intent intent = new Intent(this, TestAty.class);
            intent.putExtra(TestAty.LOCATION_EXTRA_KEY, TestAty.LOCATION_SETTINGS);
            startActivityIfNeeded(intent, 888);
        } else if (v.getId() == R.id.settings_language) {
            startActivity(new Intent(this, LanguageActivity.class));
        }
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Runs again after returning from the notification settings opened in onClick. The status text
     * therefore switches between the open and go-to-open strings without restarting the screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        TextView textView = (TextView) findViewById(R.id.id_is_open_notification);
        boolean enable = DeviceInfo.checkNotificationEnabled(getApplicationContext());
        if (enable) {
            textView.setText(getString(R.string.settings_push_open));
        } else {
            textView.setText(getString(R.string.settings_push_go_open));
        }
    }
}
