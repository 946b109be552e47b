/*
 * Shows a static explanation page with the prevent-kill title in the action bar; the back button
 * only finishes the activity. PreventKillActivity opens it from its know-more link and when the
 * device matches no known vendor.
 */
package cc.oasis.minor1.KfjsqUI;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.R;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

public class PreventKillKnowMoreActivity  extends KfjsqBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prevent_kill_know_more);

        TextView textView = findViewById(R.id.actionbar_title);
        // The title view is looked up by id and may be absent from this layout, hence the null
        // check.
        if (textView != null){
            textView.setText(R.string.settings_prevent_kill);
        }

        findViewById(R.id.actionbar_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            @TutorDataInstrumented
            public void onClick(View v) {
                finish();
                TutorDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
