/*
 * Activity that asks Android for VPN permission, reports the outcome to
 * V2rayUtils.INSTANCE.serviceStart and then closes itself. The codes are 5 when permission is
 * granted or already held, 7 when the permission dialog could not be started, and 6 for any other
 * result. onCreate calls VpnService.prepare: a returned Intent starts the system dialog, whose
 * result arrives in onActivityResult. In the other two cases postHandler feeds a result code into
 * onActivityResult directly.
 */
package com.evtatix.inesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;

import com.evtatix.inesdk.util.V2rayUtils;

@SuppressLint("NewApi")
public class StartVPN extends Activity {
    /**
     * Request code for the permission dialog and for the results made by postHandler;
     * onActivityResult never checks it.
     */
    private static int REQUEST_CONNECT = 1;

    /**
     * Posting to the main looper makes the given result code run after onCreate has returned, with
     * a null Intent.
     */
    private void postHandler(int type) {
        Handler handler = new Handler(getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                onActivityResult(REQUEST_CONNECT, type, null);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK is -1, so the already-prepared path arrives here with -1 and calls
        // serviceStart(5); a cancelled dialog gives RESULT_CANCELED, which is 0, and falls to the
        // else branch with 6.
        if (resultCode == RESULT_OK) {
            V2rayUtils.INSTANCE.serviceStart(5);
        } else if (resultCode == 7) {
            V2rayUtils.INSTANCE.serviceStart(7);
        } else {
            V2rayUtils.INSTANCE.serviceStart(6);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // prepare returns null when this app may already run a VPN, and otherwise an Intent for
        // the system consent dialog.
        final Intent prepare = VpnService.prepare(this);
        if (prepare != null) {
            try {
                startActivityForResult(prepare, REQUEST_CONNECT);
            } catch (Exception e) {
                e.printStackTrace();
                // 7: the VPN permission dialog could not be shown
                postHandler(7);
            }
        } else {
            // Passing RESULT_OK through postHandler lets the same onActivityResult code handle
            // both the dialog and the no-dialog case.
            postHandler(RESULT_OK);
        }
    }
}
