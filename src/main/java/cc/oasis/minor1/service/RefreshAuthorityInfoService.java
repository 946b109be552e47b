/*
 * Started service that queues a RefreshAuthorityTask on BackgroundExecutor for each start command
 * that arrives while refreshing is false; binding is not supported because onBind returns null.
 */
package cc.oasis.minor1.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;

public class RefreshAuthorityInfoService extends Service {



    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    boolean refreshing = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!refreshing) {
            BackgroundExecutor.execute(new RefreshAuthorityTask(this));
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
