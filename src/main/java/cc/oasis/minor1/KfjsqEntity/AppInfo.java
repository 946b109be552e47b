/*
 * Entry for one installed app: its package name and label, a sortKey that chooses the category
 * label and rule, and a stored rule. Two entries are equal when their package names are equal, and
 * hashCode uses the package name as well. Sorting puts entries with a higher sortKey first.
 */
package cc.oasis.minor1.KfjsqEntity;

import android.content.Context;

import androidx.annotation.NonNull;

import cc.oasis.minor1.R;

import java.io.Serializable;
import java.util.Objects;

public class AppInfo implements Serializable, Comparable {
    private static final String TAG = AppInfo.class.getSimpleName();

    private String appName;
    private String packageName;

    private String rule;
    /**
     * 0 when unset. Only the value 1 is treated specially by getCategoryName and getRule.
     */
    private int sortKey;

    public AppInfo(String packageName) {
        this.packageName = packageName;
    }

    public AppInfo() {
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getCategoryName(Context context) {
        // sortKey 1 selects the accelerated-apps string; every other value, including 0, selects
        // the non-accelerated one.
        if (1 == this.sortKey) {
            return context.getString(R.string.intelli_accele_apps);
        } else {
            return context.getString(R.string.intelli_no_accele_apps);
        }
    }

    public int getSortKey() {
        return sortKey;
    }

    public void setSortKey(int sortKey) {
        this.sortKey = sortKey;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public String getRule() {
        // With sortKey 1 the stored rule is ignored and "proxy" is returned; with any other
        // sortKey the stored rule is returned, which may be null.
        if (1 == this.sortKey) {
            return "proxy";
        } else {
            return rule;
        }
    }

    @Override
    public int compareTo(@NonNull Object o) {
        // Orders by descending sortKey. For example, with this entry at 1 and the other at 0, the
        // difference is 0 - 1 = -1, which is negative, so this entry sorts first.
        return  Integer.compare(((AppInfo) o).getSortKey() - this.getSortKey(), 0);
    }

    @Override
    public String toString() {
        return "AppInfo{" +
                "appName='" + appName + '\'' +
                ", packageName='" + packageName + '\'' +
                ", rule='" + rule + '\'' +
                ", sortKey=" + sortKey +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AppInfo appInfo = (AppInfo) o;

        // Compares by package name only; label, rule and sortKey do not count. Two null package
        // names are equal.
        return Objects.equals(packageName, appInfo.packageName);
    }

    @Override
    public int hashCode() {
        // Matches equals: a null package name hashes to 0.
        return packageName != null ? packageName.hashCode() : 0;
    }
}
