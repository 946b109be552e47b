/*
 * Keeps one process-wide cache of installed apps, the user's accelerated-app subset and app icons
 * keyed by package name. loadApps, or loadAppsAsync on a background executor, fills the installed
 * list once. It then rebuilds the accelerated list from a JSON copy in preferences, falling back
 * to a saved package-name list or a built-in default. addAccelerateApp and removeAccelerateApp
 * edit the accelerated list and rewrite that JSON each time, while setAccelerateApps and clear
 * change memory only. Icons come only from cacheIcon or replaceIcons, and getIcon falls back to a
 * default drawable.
 */
package cc.oasis.minor1.KfjsqUI.intelligentmodel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import cc.oasis.minor1.KfjsqEntity.AppInfo;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.Constants;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.InstalledAppUtil;
import cc.oasis.minor1.commonKfjsq.util.JsonUtil;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 手机安装的app列表数据缓存
 */
public class AppListCache {
    private static final String TAG = "b";
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile AppListCache instance;
    /**
     * Filled only by loadApps. While this list is non-empty, loadApps returns early, so it is
     * reloaded only after clear().
     */
    private List<AppInfo> installedApps = new ArrayList<>();
    // 加速中的列表
    private List<AppInfo> acceleratedApps = new ArrayList<>();
    // icon缓存
    private Map<String, Drawable> iconCache = new HashMap<>();

    private AppListCache() {
    }

    public static AppListCache getInstance() {
        if (instance == null) {
            synchronized (AppListCache.class) {
                if (instance == null) {
                    instance = new AppListCache();
                }
            }
        }
        return instance;
    }

    /**
     * 缓存图标
     */
    public void cacheIcon(String packageName, Drawable icon) {
        if (packageName != null && packageName.length() > 0 && icon != null) {
            iconCache.put(packageName, icon);
        }
    }

    /**
     * 加入加速列表，并存储到本地sp
     */
    public void addAccelerateApp(Context context, AppInfo appinfo, int position) {
        if (appinfo != null) {
            // Relies on AppInfo equality, so an app that is already present is neither moved nor
            // saved again.
            if (!acceleratedApps.contains(appinfo)) {
                // Position 0 puts the app first. Any other value, even a valid index, appends it
                // at the end.
                if (position == 0) {
                    acceleratedApps.add(position, appinfo);
                } else {
                    acceleratedApps.add(appinfo);
                }

                // Rewrites the whole list as JSON under the key that loadApps reads back on the
                // next fresh load.
                VpnUtils.putString(context, "accelerate_app_list", JsonUtil.toJson2(acceleratedApps));
            }
        }
    }

    /**
     * 清空所有缓存数据
     */
    public void clear() {
        LogUtil2.log(TAG,"清除缓存数据");
        acceleratedApps.clear();
        installedApps.clear();
        iconCache.clear();
    }

    public Drawable getIcon(Context mContext, String packageName) {
        if (mContext == null) {
            return null;
        }
        if (packageName == null || packageName.length() == 0) {
            return ContextCompat.getDrawable(mContext, R.drawable.pic_default_logo);
        }

        // A cache miss also gets the default logo, loaded anew on each call and never added to
        // iconCache.
        if (iconCache.containsKey(packageName)) {
            return iconCache.get(packageName);
        } else {
            return ContextCompat.getDrawable(mContext, R.drawable.pic_default_logo);
        }
    }

    /**
     * 获取缓存中所有的安装应用包名
     * 如果没有，则读取
     *
     * @return 是否加载成功
     */
    public boolean loadApps(Context mContext) {
        if (mContext == null) {
            return false;
        }
        // Already loaded, so acceleratedApps is left as it is. Apps installed since the last load
        // appear only after clear().
        if (installedApps != null && installedApps.size() > 0) {
            // 已经获取过了
            return true;
        }

        List<AppInfo> tempApps;
        // 获取所有已经安装过的应用
        tempApps = InstalledAppUtil.getInstalledApps(mContext.getApplicationContext());
        LogUtil2.log(TAG, "install apps:" + tempApps);
        // A null or empty result returns false and leaves both lists unchanged.
        if (tempApps != null && tempApps.size() > 0) {
            //如果有安装的包 那么 更新下
            installedApps.clear();
            installedApps.addAll(tempApps);

            // 获取sp中的缓存“用户添加”列表
            acceleratedApps.clear();
            // "abc" is the default that means nothing was saved. A saved empty JSON array does not
            // equal it, so that case restores an empty accelerated list instead of using the
            // fallbacks.
            String json = VpnUtils.getString(mContext, "accelerate_app_list", "abc");
            if (!"abc".equals(json)) {
                //如果存在了, 那么从缓存中恢复仍已安装的应用
                List<AppInfo> cacheAcceleratedApps = JsonUtil.fromJsonArray(json, AppInfo[].class);
                if (cacheAcceleratedApps != null && cacheAcceleratedApps.size() > 0) {
                    for (AppInfo appinfo : cacheAcceleratedApps) {
                        // Saved entries for apps no longer installed are dropped in memory. The
                        // stored JSON keeps them until the next add or remove rewrites it.
                        if (tempApps.contains(appinfo)) {
                            acceleratedApps.add(appinfo);
                        }
                    }
                }

                return true;
            } else {
                //如果不存在, 则从保存的包名列表获取, 否则取默认列表
                List<String> packageList;
                // The fallback result is never saved, so this path runs again on each fresh load
                // until an add or remove writes accelerate_app_list.
                String commonAacclerateAppsStr = VpnUtils.getString(mContext, "key_package_name_list", "");
                if (!TextUtils.isEmpty(commonAacclerateAppsStr)) {
                    //如果存了包名列表, 则拿出来
                    packageList = JsonUtil.fromJsonArray(commonAacclerateAppsStr, String[].class);
                } else {
                    //没有数据, 则使用默认列表
                    packageList = Arrays.asList(Constants.HIGH_TRAFFIC_APP_PACKAGES);
                }

                if (packageList != null && packageList.size() > 0) {
                    // Order follows the package list, not the install list. For example, list [B,
                    // A] with only A installed gives [A], and a name repeated in the list adds its
                    // app twice.
                    for (String packageName : packageList) {
                        for (AppInfo appInfo : tempApps) {
                            if (packageName.equals(appInfo.getPackageName())) {
                                acceleratedApps.add(appInfo);
                            }
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 删除加入的加速列表
     */
    public void removeAccelerateApp(Context context, AppInfo appinfo) {
        if (appinfo != null) {
            if (acceleratedApps.contains(appinfo)) {
                acceleratedApps.remove(appinfo);

                // 更新
                VpnUtils.putString(context, "accelerate_app_list", JsonUtil.toJson2(acceleratedApps));
            }
        }
    }

    /**
     * 根据appName搜索
     */
    public List<AppInfo> searchApps(String keyword) {
        List<AppInfo> appList = new ArrayList<AppInfo>();
        for (AppInfo app : installedApps) {
            String appName = app.getAppName();
            // Matches a case-sensitive substring of the app name. The keyword must be non-null,
            // and an empty keyword matches every app that has a name.
            if (appName != null && appName.contains(keyword)) {
                appList.add(app);
            }
        }

        /* 被添加过加速的应用设置排序标记 */
        for (AppInfo app : appList) {
            if (acceleratedApps.contains(app)) {
                // Marks the shared AppInfo objects themselves. Nothing here resets the key, so the
                // mark stays after the app leaves the accelerated list.
                app.setSortKey(1);
            }
        }

        return appList;
    }

    /**
     * Replaces every cached icon with the given map's entries, so icons missing from the map are
     * gone afterwards.
     */
    public void replaceIcons(Map<String, Drawable> ignoreIconMap) {
        iconCache.clear();
        if (iconCache != null) {
            iconCache.putAll(ignoreIconMap);
        }
    }

    /**
     * Changes memory only. The saved JSON is unchanged, so the next fresh load restores the old
     * saved list.
     */
    public void setAccelerateApps(List<AppInfo> accelerateApps) {
        acceleratedApps.clear();
        acceleratedApps.addAll(accelerateApps);
    }

    public List<AppInfo> getInstalledApps() {
        return installedApps;
    }

    /**
     * Both this getter and getAcceleratedList return the same live list, so edits a caller makes
     * change the cache without being saved.
     */
    public List<AppInfo> getAccelerateApps() {
        return acceleratedApps;
    }

    public List<AppInfo> getAcceleratedList() {
        return acceleratedApps;
    }

    /**
     * 异步加载App
     */
    public void loadAppsAsync(final Context context, final Handler handler) {
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    loadApps(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (handler != null) {
                    // Message 257 is sent whether loading succeeded, found no apps or threw, so
                    // the receiver must inspect the lists itself.
                    handler.sendEmptyMessage(257);
                }
            }
        });

    }

    public boolean hasAccelerateApps() {
        if (acceleratedApps != null && acceleratedApps.size() > 0) {
            return true;
        }

        return false;
    }
}
