package cc.oasis.minor1.netTest;

import android.content.DialogInterface;

import cc.oasis.minor1.R;

/** The confirm button of AutoNetTestActivity's "discard the test?" dialog: stops the test and leaves. */
final class DiscardConfirmListener implements DialogInterface.OnClickListener {
    private final AutoNetTestActivity activity;

    DiscardConfirmListener(AutoNetTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.messageDialog.showProgressText(activity, activity.getString(R.string.settings_test_stopping));
        activity.stopTestAsync();
    }
}
