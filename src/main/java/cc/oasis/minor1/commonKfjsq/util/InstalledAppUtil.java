package cc.oasis.minor1.commonKfjsq.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import cc.oasis.minor1.KfjsqEntity.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the apps a user can launch.
 */
public class InstalledAppUtil {
    private static final String TAG = "InstalledAppUtil";

    /**
     * Every app with a launcher entry except this one, each package once, with its label as app
     * name. Returns an empty list when the package manager cannot be queried.
     */
    public static List<AppInfo> getInstalledApps(Context context) {
        List<AppInfo> apps = new ArrayList<>();
        if (context == null) {
            return apps;
        }
        try {
            PackageManager pm = context.getPackageManager();
            Intent launcher = new Intent(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> infos = pm.queryIntentActivities(launcher, 0);
            List<String> seen = new ArrayList<>();
            String self = context.getPackageName();
            for (ResolveInfo info : infos) {
                if (info.activityInfo == null) {
                    continue;
                }
                String packageName = info.activityInfo.packageName;
                if (packageName == null || packageName.equals(self) || seen.contains(packageName)) {
                    continue;
                }
                seen.add(packageName);
                AppInfo app = new AppInfo(packageName);
                CharSequence label = info.loadLabel(pm);
                app.setAppName(label == null ? packageName : label.toString());
                apps.add(app);
            }
        } catch (Exception e) {
            LogUtil2.log(TAG, "getInstalledApps failed: " + e.getMessage());
        }
        return apps;
    }
}
