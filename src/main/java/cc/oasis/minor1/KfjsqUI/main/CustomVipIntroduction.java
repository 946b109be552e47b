/*
 * Shows the custom membership introduction screen with a fixed title. A back button closes the
 * screen and a service button opens the customer chat. Each click is recorded with the tracking
 * helper after its action runs.
 */
package cc.oasis.minor1.KfjsqUI.main;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.MeiqiaHelper;
import cc.oasis.minor1.viewKfjsq.StatusBarUtilKfjsq;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

/**
 * 定制会员介绍
 */
public class CustomVipIntroduction extends KfjsqBaseActivity {
    @Override
    public void onContentChanged() {
        // Runs when setContentView attaches the layout, so the status bar colour is applied once
        // the content exists.
        super.onContentChanged();
        StatusBarUtilKfjsq.setColor(this, ContextCompat.getColor(this, R.color.cl0f131f), 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.custom_vip_introduction_page);

        TextView titleTxt = findViewById(R.id.actionbar_title);
        titleTxt.setText("定制会员");

        findViewById(R.id.actionbar_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            @TutorDataInstrumented
            public void onClick(View v) {
                // finish() only schedules the close, so the tracking call after it still runs on
                // this click.
                finish();
                TutorDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        findViewById(R.id.id_custom_introduction_service).setOnClickListener(new View.OnClickListener() {
            @Override
            @TutorDataInstrumented
            public void onClick(View v) {
                // Passes this activity as the context from which the chat service is opened.
                MeiqiaHelper.openChatService(CustomVipIntroduction.this);
                TutorDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
