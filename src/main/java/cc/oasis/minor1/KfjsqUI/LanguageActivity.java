/*
 * Lets the user choose among Chinese, Taiwan Chinese and English. initViews shows a check icon on
 * the row matching the stored locale. onClick stores the chosen locale through
 * LanguageUtil.setLocale. Only when setLocale returns true does it ask the application to change
 * language, move the check icon to the chosen row and close the screen. A false return leaves the
 * screen open with the icons unchanged.
 */
package cc.oasis.minor1.KfjsqUI;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqApplication;
import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.LanguageUtil;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import java.util.Locale;

public class LanguageActivity extends KfjsqBaseActivity implements View.OnClickListener {
    /**
     * The three check icons. initViews makes at most one of them visible, and a successful choice
     * shows one and hides the other two.
     */
    private ImageView cnSelectedIcon;
    private ImageView cntwSelectedIcon;
    private ImageView enSelectedIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        initViews();
        Configuration appConfig = getResources().getConfiguration();
        Locale loc = appConfig.locale;
    }

    private void initViews() {
        TextView titleView = (TextView) findViewById(R.id.actionbar_title);
        if (titleView != null) {
            titleView.setText(R.string.settings_language);
        }

        (findViewById(R.id.actionbar_back_btn)).setOnClickListener(this);
        (findViewById(R.id.id_language_cn)).setOnClickListener(this);
        (findViewById(R.id.id_language_cntw)).setOnClickListener(this);
        (findViewById(R.id.id_language_en)).setOnClickListener(this);
        cnSelectedIcon = (ImageView) findViewById(R.id.id_selected_cn);
        cntwSelectedIcon = (ImageView) findViewById(R.id.id_selected_cntw);
        enSelectedIcon = (ImageView) findViewById(R.id.id_selected_en);

        // The stored locale is compared with the three known locales. A locale that matches none
        // of them leaves every icon as the layout set it.
        Locale locale = LanguageUtil.getLocale(getApplicationContext(), 0x2F);
        if (locale.equals(LanguageUtil.CHINESE_LOCALE)) {
            cnSelectedIcon.setVisibility(View.VISIBLE);
        } else if (locale.equals(LanguageUtil.TAIWAN_LOCALE)) {
            cntwSelectedIcon.setVisibility(View.VISIBLE);
        } else if (locale.equals(LanguageUtil.ENGLISH_LOCALE)) {
            enSelectedIcon.setVisibility(View.VISIBLE);
        }
    }

    @TutorDataInstrumented
    @Override
    public void onClick(View v) {
        // The back arrow closes the screen without changing the language. The default branch
        // covers any other view that uses this listener.
        switch (v.getId()) {
            case R.id.actionbar_back_btn:
                finish();
                break;
            case R.id.id_language_cn:
                Locale CChines = LanguageUtil.CHINESE_LOCALE;
                // Each row passes its own numeric first argument to setLocale. The
                // application-wide change, the icon update and finish all depend on setLocale
                // returning true.
                if (LanguageUtil.setLocale(3, this, CChines)) {
                    // The application receives the same locale object that was just stored, along
                    // with this activity.
                    KfjsqApplication.getInstance().changeLanguage(CChines, this);

                    cnSelectedIcon.setVisibility(View.VISIBLE);
                    cntwSelectedIcon.setVisibility(View.GONE);
                    enSelectedIcon.setVisibility(View.GONE);
                    finish();
                }
                break;
            case R.id.id_language_cntw:
                Locale CTW = LanguageUtil.TAIWAN_LOCALE;
                if (LanguageUtil.setLocale(4, this, CTW)) {
                    KfjsqApplication.getInstance().changeLanguage(CTW, this);
                    cntwSelectedIcon.setVisibility(View.VISIBLE);
                    cnSelectedIcon.setVisibility(View.GONE);
                    enSelectedIcon.setVisibility(View.GONE);
                    finish();
                }
                break;
            case R.id.id_language_en:
                Locale en = LanguageUtil.ENGLISH_LOCALE;
                if (LanguageUtil.setLocale(5, this, en)) {
                    KfjsqApplication.getInstance().changeLanguage(en, this);
                    enSelectedIcon.setVisibility(View.VISIBLE);
                    cnSelectedIcon.setVisibility(View.GONE);
                    cntwSelectedIcon.setVisibility(View.GONE);
                    finish();
                }
                break;
            default:
                break;
        }

        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
