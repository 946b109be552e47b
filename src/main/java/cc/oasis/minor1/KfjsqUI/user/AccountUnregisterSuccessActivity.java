package cc.oasis.minor1.KfjsqUI.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.R;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

/**
 * Last step of account removal, shown once the account is gone and a guest login has run. Every
 * way out (the done button, the back button, the back key) closes it with RESULT_OK, which
 * AccountUnregisterAgreeActivity, AccountUnregisterActivity and AccountActivity pass on so that
 * all of them close.
 */
public class AccountUnregisterSuccessActivity extends KfjsqBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_unregister_success);

        TextView titleView = findViewById(R.id.actionbar_title);
        titleView.setText(R.string.unregister_title);
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);

        TextView messageView = findViewById(R.id.id_unregister_success_text);
        messageView.setText(R.string.unregister_success);
        findViewById(R.id.id_unregister_success_button).setOnClickListener(this);
    }

    private void close() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        close();
    }

    @Override
    @TutorDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.actionbar_back_btn || v.getId() == R.id.id_unregister_success_button) {
            close();
        }
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }
}
