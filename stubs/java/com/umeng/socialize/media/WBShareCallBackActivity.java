// Stand-in for the Umeng share/sign-in SDK (not served by any registry): the screen a Weibo share returns to; with no Weibo app there is never a result, so it closes at once.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
