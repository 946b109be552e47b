package cc.oasis.minor1.KfjsqUI.intelligentmodel;

import android.app.Activity;
import android.content.Intent;

import cc.oasis.minor1.KfjsqEntity.AppInfo;

/**
 * A found app's button on SearchKfjsqAppsActivity: the app joins (or leaves) the apps that go
 * through the VPN in smart mode, and the screen closes with the app and the change as its result.
 */
class AppItemClickListener implements CommonAppListAdapter.AppActionListener {

    private final SearchKfjsqAppsActivity activity;

    AppItemClickListener(SearchKfjsqAppsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAppToggled(AppInfo appInfo, boolean isAdd) {
        if (isAdd) {
            AppListCache.getInstance().addAccelerateApp(activity.getApplicationContext(), appInfo, 0);
        } else {
            AppListCache.getInstance().removeAccelerateApp(activity.getApplicationContext(), appInfo);
        }
        Intent result = new Intent();
        result.putExtra("isAdd", isAdd);
        result.putExtra("appInfo", appInfo);
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }

    @Override
    public void onAppDelete(AppInfo appInfo) {
        onAppToggled(appInfo, false);
    }
}
