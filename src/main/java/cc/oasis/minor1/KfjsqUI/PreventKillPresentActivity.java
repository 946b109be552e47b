/*
 * Presents a paged, vendor-specific walkthrough for keeping the app running, plus a button that
 * opens the matching vendor or system settings screen. onCreate records manufacturer and model,
 * then setupPages inflates the MIUI or Huawei pages, builds one indicator dot per page, and wires
 * a ViewPager whose listener moves the highlighted dot. The static helpers detect the ROM type
 * from build.prop and system properties and open the vendor auto-start manager from any Context,
 * falling back to the general settings screen when the launch fails.
 */
package cc.oasis.minor1.KfjsqUI;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.DeviceInfo;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class PreventKillPresentActivity extends KfjsqBaseActivity implements View.OnClickListener {

    private PowerManager powerManager;

    public static final String EMUI_ROM_TAG = "sys_emui";
    public static final String MIUI_ROM_TAG = "sys_miui";
    public static final String FLYME_ROM_TAG = "sys_flyme";

    private String manufacturer, model;

    /**
     * Starts from the MIUI tag and keeps it if any MIUI property exists in build.prop under the
     * system root directory; otherwise any of the three Huawei properties gives the EMUI tag,
     * otherwise a display id containing "flyme" in any case gives the Flyme tag, and anything else
     * yields null. Example: a build.prop with only ro.build.version.emui set returns "sys_emui".
     */
    public static String getRomType() {
        String romType = MIUI_ROM_TAG;
        try {
            Properties prop = new Properties();
            try (FileInputStream fis = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {
                prop.load(fis);
            }
            if (prop.getProperty(MIUI_VERSION_CODE_PROP, null) == null
                    && prop.getProperty(MIUI_VERSION_NAME_PROP, null) == null
                   && prop.getProperty(MIUI_STORAGE_PROP, null) == null)
            {
                if (prop.getProperty(EMUI_API_LEVEL_PROP, null) == null
                        && prop.getProperty(EMUI_VERSION_PROP, null) == null
                        && prop.getProperty(HW_SYSTEM_VERSION_PROP, null) == null)
                {
                    if (getBuildDisplayId().toLowerCase().contains("flyme")) {
                        romType = FLYME_ROM_TAG;
                    } else {
                        romType = null;
                    }

                } else {
                    romType = EMUI_ROM_TAG;
                }
            }
        } catch (Exception ex) {
            LogUtil2.debug("===================", ex.toString());
            ex.printStackTrace();
            // Returns the tag reached so far for a Xiaomi manufacturer and null for any other;
            // when build.prop itself cannot be read that tag is still the MIUI one, so EMUI and
            // Flyme are not reported on this path.
            return isXiaomiDevice() ? romType : null;
        }
        return romType;
    }

    public static boolean isXiaomiDevice() {
       String manufacturer = Build.MANUFACTURER;
        // Case-insensitive exact match: "Xiaomi" and "XIAOMI" both count, but a longer
        // manufacturer string does not.
        if ("xiaomi".equalsIgnoreCase(manufacturer)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 强制跳转自启权限页面
     */

    public static void openAutoStartSettings(Context context) {
        // Below API 23 nothing is launched, and a null ROM type also returns early before any
        // activity is started.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        LogUtil2.debug("===================", "======1==========");
        String romType = getRomType();
        LogUtil2.debug("===================", "======2==========");
        Intent intent = new Intent();
        if (romType == null) {
            return;
        } else {
            if (romType.equals(EMUI_ROM_TAG)) {
                LogUtil2.debug("TAG","华为系统");
                ComponentName cn = new ComponentName("com.huawei.systemmanager",
                        "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
                intent.setComponent(cn);
            } else if (romType.equals(MIUI_ROM_TAG)) {
                ComponentName cn = new ComponentName("com.miui.securitycenter",
                        "com.miui.permcenter.autostart.AutoStartManagementActivity");
                intent.setComponent(cn);
            }
        }
        // The new-task flag is required because the caller may pass a Context that is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LogUtil2.debug("===================", "======3==========");
        try {
                context.startActivity(intent);
        } catch (Exception ex){
            LogUtil2.debug("=========4==========", ex.toString());
              // Any launch failure, such as the vendor component not existing on this device,
              // opens the general settings screen instead.
              Intent localIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
              context.startActivity(localIntent);
        }
        LogUtil2.debug("=========5==========", "");
    }

    private static String getSystemProperty(String propName, String defaultVal) {
        try {
            // android.os.SystemProperties is not in the public SDK, so its static get(String,
            // String) is reached by reflection; the receiver passed to invoke is ignored for a
            // static method. Any lookup or invocation failure returns defaultVal.
            Class clz = Class.forName("android.os.SystemProperties");
            Method mtd = clz.getMethod("get", String.class, String.class);
            return (String)mtd.invoke(clz, propName, defaultVal);
        } catch (Exception e) {
            return defaultVal;
        }
    }

    /**
     * Keys probed in build.prop by getRomType; the presence of any one key in a group is enough to
     * identify that ROM.
     */
    private static final String MIUI_VERSION_CODE_PROP = "ro.miui.ui.version.code";
    private static final String MIUI_VERSION_NAME_PROP = "ro.miui.ui.version.name";
    private static final String MIUI_STORAGE_PROP = "ro.miui.internal.storage";

    private static final String EMUI_API_LEVEL_PROP = "ro.build.hw_emui_api_level";
    private static final String EMUI_VERSION_PROP = "ro.build.version.emui";
    private static final String HW_SYSTEM_VERSION_PROP = "ro.confg.hw_systemversion";

    public static String getBuildDisplayId() {
        // Falls back to an empty string, so getRomType's toLowerCase call always has a string when
        // the property is missing or unreadable.
        return getSystemProperty("ro.build.display.id", "");
    }

    /**
     * Pages and indicator dots share indexes: dotviews.get(i) marks pageViews.get(i).
     */
    private List<View> pageViews;

    private List<ImageView> dotviews;

    private void setupPages() {
        TextView textView = findViewById(R.id.actionbar_title);
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
        findViewById(R.id.id_configuration_button).setOnClickListener(this);
        pageViews = new ArrayList<View>();
        dotviews = new ArrayList<ImageView>();
        LayoutInflater layoutInflater = getLayoutInflater();

        // MIUI-like devices get three pages and Huawei two; any other device gets none, which
        // leaves the dot row empty and the pager with a count of zero.
        if (model.startsWith("Redmi") || model.startsWith("MI") || manufacturer.startsWith("Xiaomi")) {
            textView.setText(R.string.system_name_miui);
            View imageView1 = layoutInflater.inflate(R.layout.activity_prevent_kill_present_miui_1, null);
            View imageView2 = layoutInflater.inflate(R.layout.activity_prevent_kill_present_miui_2, null);
            View imageView3 = layoutInflater.inflate(R.layout.activity_prevent_kill_present_miui_3, null);
            pageViews.add(imageView1);
            pageViews.add(imageView2);
            pageViews.add(imageView3);
        } else if (model.startsWith("HUAWEI") || manufacturer.startsWith("HUAWEI")) {
            textView.setText(R.string.system_name_huawei);
            View imageView1 = layoutInflater.inflate(R.layout.activity_prevent_kill_present_huawei_1, null);
            View imageView2 = layoutInflater.inflate(R.layout.activity_prevent_kill_present_huawei_2, null);
            pageViews.add(imageView1);
            pageViews.add(imageView2);
        }

        LinearLayout linearLayout = findViewById(R.id.id_dot_layout);
        int dp9 = DeviceInfo.dp2px(this, 9.0f);
        int dp6 = DeviceInfo.dp2px(this, 6.0f);

        // Each dot is 6 dp square and every dot after the first gets a 9 dp left gap, so three
        // pages give a row 6+9+6+9+6 = 36 dp wide; the first dot starts white to match page 0.
        for (int i = 0; i < pageViews.size(); i++) {
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = dp6;
            params.height = dp6;
            if (i == 0) {
                imageView.setImageBitmap(loadDotBitmap(R.drawable.dot_white));
            } else {
                params.leftMargin = dp9;
                imageView.setImageBitmap(loadDotBitmap(R.drawable.dot_black));
            }
            imageView.setLayoutParams(params);
            linearLayout.addView(imageView);
            dotviews.add(imageView);
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.id_prevent_kill_present_view_page);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Example: moving from page 0 to page 2 whitens dot 2, blackens dot 0 and stores
                // 2; reselecting the current page changes nothing.
                if (position != currentPage) {
                    ImageView imageView1 = dotviews.get(position);
                    imageView1.setImageBitmap(loadDotBitmap(R.drawable.dot_white));
                    ImageView imageView2 = dotviews.get(currentPage);
                    imageView2.setImageBitmap(loadDotBitmap(R.drawable.dot_black));
                    currentPage = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }
        });
        viewPager.setAdapter(new ViewListPagerAdapter(pageViews));
    }

    /**
     * Decodes the drawable and returns a copy scaled to half size on both axes with filtering, so
     * a 20×20 source yields 10×10; a new bitmap is decoded and scaled on every call, including
     * each page change.
     */
    private Bitmap loadDotBitmap(int resid) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resid);
        Matrix matrix = new Matrix();
        matrix.postScale(0.5f, 0.5f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Index of the page whose dot is white; it starts at 0 to match the first dot, and only
     * onPageSelected changes it.
     */
    private int currentPage = 0;

    /**
     * Serves the prebuilt views rather than creating pages: instantiateItem attaches the view at
     * that index and returns the view itself as the page key, which is why isViewFromObject
     * compares by identity. destroyItem only detaches the view, so the same object is reattached
     * when the page comes back.
     */
    class ViewListPagerAdapter extends PagerAdapter {

        public ViewListPagerAdapter(List<View> viewList) {
            pages = viewList;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public int getCount() {
            // Zero when the adapter was built with a null list.
            return (pages == null) ? 0 : pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        private List<View> pages;
    }

    /**
     * 打开厂商的电池/自启动管理页面，失败时打开系统设置
     */

    private void openPowerSettings() {

        // For MIUI-like devices the intent opens this app's details screen and cn stays null; the
        // other branches target a vendor component chosen by model or manufacturer prefix, tested
        // in order and case-sensitively.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentName cn = null;

        if (model.startsWith("Redmi") || model.startsWith("MI") || manufacturer.startsWith("Xiaomi")) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (model.startsWith("HUAWEI") || manufacturer.startsWith("HUAWEI")) {
            cn = new ComponentName("com.huawei.systemmanager",
                    "com.huawei.systemmanager.mainscreen.MainScreenActivity");
        } else if(model.startsWith("vivo")) {
            LogUtil2.debug(className, "selfStartManagerSettingIntent: vivo");
            cn = new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity");
        } else if(model.startsWith("ZTE")) {
            cn = new ComponentName("com.zte.heartyservice", "com.zte.heartyservice.autorun.AppAutoRunManager");
        } else if(model.startsWith("F")) {
            LogUtil2.debug(className, "selfStartManagerSettingIntent: F");
            cn = new ComponentName("com.gionee.softmanager", "com.gionee.softmanager.oneclean.AutoStartMrgActivity");
        } else if(model.startsWith("oppo")) {
            cn = new ComponentName("oppo com.coloros.oppoguardelf", "com.coloros.powermanager.fuelgaue.PowerUsageModelActivity");
        }

        // For the MIUI-like branch cn is null, so the action and package URI set above decide
        // which screen opens.
        intent.setComponent(cn);
        try {
            startActivity(intent);
        } catch (Exception e) {
            // If the chosen screen cannot be started, for example because the vendor package is
            // not installed, the general settings screen opens instead.
            Intent localIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
            startActivity(localIntent);
        }
    }

    @Override
    @TutorDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_btn:
                finish();
                break;
            case R.id.id_configuration_button:
                openPowerSettings();
                break;
        }
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prevent_kill_present);
        // manufacturer and model must be set before setupPages, which branches on them.
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;
        LogUtil2.debug(className, "mtype = " + model);
        LogUtil2.debug(className, "manufacturer = " + manufacturer);
        setupPages();
    }
}
