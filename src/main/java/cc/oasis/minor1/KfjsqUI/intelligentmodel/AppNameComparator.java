/*
 * Orders AppInfo by app name using the default-locale Collator, and places null entries before any
 * app.
 */
package cc.oasis.minor1.KfjsqUI.intelligentmodel;

import cc.oasis.minor1.KfjsqEntity.AppInfo;

import java.text.Collator;
import java.util.Comparator;

/**
 * 应用列表排序比较器
 */
public class AppNameComparator implements Comparator<AppInfo> {
    Collator collator = Collator.getInstance();

    @Override
    public int compare(AppInfo app1, AppInfo app2) {
        if (app1 == null && app2 == null) {
            return 0;
        }
        if (app1 == null) {
            return -1;
        }
        if (app2 == null) {
            return 1;
        }

        // Collation keys compare names by the default locale's rules instead of by raw character
        // codes.
        return collator.getCollationKey(app1.getAppName()).compareTo(collator.getCollationKey(app2.getAppName()));
    }
}
