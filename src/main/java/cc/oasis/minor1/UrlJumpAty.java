package cc.oasis.minor1;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cc.oasis.minor1.commonKfjsq.util.SpeedinRouter;

/**
 * Hands a VIEW link to SpeedinRouter and closes at once. It always finishes, even with no data
 * or a different action.
 */
public class UrlJumpAty extends KfjsqBaseActivity {


    void init() {
        Intent intent = getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null) {
                SpeedinRouter.openScheme(this, intent.getDataString());
            }
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
