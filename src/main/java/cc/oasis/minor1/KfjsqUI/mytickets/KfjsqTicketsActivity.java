/*
 * Shows the user's coupons as two lists in a ViewPager under two tabs, with a sliding indicator
 * line, and lets the user redeem an activity code from the action bar. Redemption runs on a
 * background thread and posts one Message to resultHandler, which handles it on the main thread:
 * on success it shows a reward dialog and flags the affected list for refresh, otherwise it shows
 * an error. Both list fragments report load completion, counts, exchanges and errors back through
 * the TicketsCallback methods. The selected page is saved under lastPageKey when leaving and
 * restored on the next launch when no "from" extra is given.
 */
package cc.oasis.minor1.KfjsqUI.mytickets;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cc.oasis.minor1.KfjsqApplication;
import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.KfjsqEntity.Coupon;
import cc.oasis.minor1.KfjsqEntity.CouponList;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.KfjsqUI.user.login.LoginActivityNew;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;
import cc.oasis.minor1.viewKfjsq.KfjsqRewardDialog;
import cc.oasis.minor1.viewKfjsq.SweetAlert.ActivityCodeDlg;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqCommonDlg;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the fragment callback so each list fragment can report its state back to this
 * activity, which updates the tab labels and the shared loading view.
 */
public class KfjsqTicketsActivity extends KfjsqBaseActivity implements View.OnClickListener, KfjsqTicketsListFragment.TicketsCallback {

    /**
     * Values of the EXTRA_FROM extra, matched case-insensitively in init: EXCHANGE (like "vip")
     * opens the second tab, DISCOUNT opens the first.
     */
    public static final String TYPE_EXCHANGE = "EXCHANGE";
    public static final String EXTRA_FROM = "from";
    public static final String TYPE_DISCOUNT = "DISCOUNT";
    public static final int TICKET_TYPE_NORMAL = 1;
    public static final int TICKET_TYPE_CASH = 2;
    public static final String KEY_USE_CASH_COUNT = "use_cash_count";
    public static final int TICKET_TYPE_EXCHANGE = 3;
    public static final String KEY_USE_EXCHANGE_COUNT = "use_exchange_count";

    private TextView vipTab, svipTab;

    private List<KfjsqTicketsListFragment> fragments;
    private TicketsPagerAdapter pagerAdapter;
    private View tabLine;
    /**
     * Left margin that centers the indicator line inside one tab's area; added to every margin
     * computed in onPageScrolled.
     */
    private int tabLineOffset = 0;
    /**
     * Width of one tab's area, which is half the screen width, since there are two tabs.
     */
    private int tabAreaWidth;
    /**
     * Updated only in onPageSelected; the indicator formulas branch on it and the back paths
     * persist it.
     */
    private int currentPage = 0;
    private ViewPager viewPager;

    private String fromType = "";
    private AppMessageKfjsq messageHelper;
    private String lastPageKey = "lastShowPage";

    private View loadingView;
    /**
     * Counts onLoaded calls; the loading view is hidden when it reaches 2, one call per list.
     */
    private int loadCompleteCount = 0;


    /**
     * Created in a field initializer, so it is bound to the looper of the thread building the
     * activity, and redeemActivityCode's background result is handled on that thread. msg.what is
     * the server status or -1; obj is a CouponList for 1 and a String for -1.
     */
    private Handler resultHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            LogUtil2.info(className, "msg what === " + msg.what);
            // Cancelled before the switch so the progress shown by redeemActivityCode is closed
            // for every result, including unhandled codes.
            messageHelper.cancelProgress();
            switch (msg.what) {
                case 1:
                    CouponList couponList = (CouponList) msg.obj;
                    final List<Coupon> lstRewards = couponList.getCoupons();
                    // A successful response with a null or empty coupon list shows nothing.
                    if (lstRewards != null && lstRewards.size() > 0) {
                        final KfjsqRewardDialog dialog = new KfjsqRewardDialog(KfjsqTicketsActivity.this);
                        dialog.setRewardData(lstRewards).setType(KfjsqRewardDialog.DialogType.TYPE_EVENT_CODE)
                                .setReWardDailogLisener(new KfjsqRewardDialog.RewardDialogListener() {

                                    @Override
                                    public void onUseExChage(Coupon couponItem) {
                                        dialog.dismiss();
                                        // Choosing to use a coupon in the dialog always goes to
                                        // the second tab's fragment, and only when both fragments
                                        // exist.
                                        if (fragments != null && fragments.size() == 2
                                                && fragments.get(TAB_SVIP_INDEX) != null)
                                            fragments.get(TAB_SVIP_INDEX).useCouponNow(couponItem);
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                }).show();

                        // Runs after the dialog is shown, so the lists are flagged whether or not
                        // the user acts on the dialog.
                        markListsForRefresh(lstRewards);
                    }
                    break;
                // Codes -12 and -5 go to the base class's status handling; the String in msg.obj
                // is not used for them.
                case -12:
                    showServerStatusError(-12);
                    break;
                case -5:
                    showServerStatusError(-5);
                    break;
                // Status 0 ignores any message text and shows the generic server-error toast.
                case 0:
                    ToastUtil.showBriefToastText(KfjsqTicketsActivity.this, getString(R.string.common_bad_server));
                    break;
                // -1 carries either the server's own message or a fallback network or server error
                // string set in redeemActivityCode.
                case -1:
                    final String msgStr = (String) msg.obj;
                    new KfjsqCommonDlg(KfjsqTicketsActivity.this)
                            .setContentText(msgStr, true).setConfirmText(getString(R.string.line_guide_konw))
                            .setSureClickListener(new KfjsqCommonDlg.onSureClickListener() {

                                @Override
                                public void onSure(String yesOrNo) {

                                }
                            }).show();
                    break;
                default:
                    break;

            }
            return true;
        }
    });


    /**
     * Shows progress, then queries the server off the main thread and turns the response into
     * exactly one message for resultHandler, whose handling cancels the progress.
     */
    private void redeemActivityCode(final String code) {
        if (messageHelper == null)
            messageHelper = new AppMessageKfjsq();
        messageHelper.showProgress(this);

        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // obtainMessage ties the message to resultHandler, so sendMessage below delivers
                // it there.
                Message msg = resultHandler.obtainMessage();
                try {
                    ServerApi api = new ServerApi();
                    ServerData<CouponList> data = api.convertActiveCode(getApplicationContext(), code);
                    if (data != null) {
                        // The status is copied as-is. For example, status 1 with fields gives
                        // what=1 and a CouponList; status 1 without fields becomes -1 with text;
                        // status -5 stays -5 with a text obj.
                        msg.what = data.getStatus();
                        if (data.getStatus() == 1 && data.getFields() != null)
                            msg.obj = data.getFields();
                        else {
                            if (data.getStatus() == 1)
                                msg.what = -1;
                            // An empty server message is replaced by the generic server-error
                            // string so the -1 dialog always has text.
                            msg.obj = TextUtils.isEmpty(data.getMsg()) ? getString(R.string.common_bad_server) : data
                                    .getMsg();

                        }
                    } else {
                        // A null response is reported as a network failure.
                        msg.what = -1;
                        msg.obj = getString(R.string.common_bad_net);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception also becomes a -1 network error, so the message is still sent
                    // and the progress dialog still closes.
                    msg.what = -1;
                    msg.obj = getString(R.string.common_bad_net);
                }
                resultHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Measures the screen to size the indicator. For example, 1080 px wide gives tabAreaWidth 540,
     * and with a 100 px line the offset is (540-100)/2 = 220. This relies on the layout giving the
     * line a fixed pixel width.
     */
    private void initTabLine() {
        tabLine = findViewById(R.id.id_view_tabline);
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        tabAreaWidth = outMetrics.widthPixels / 2;
        ViewGroup.LayoutParams lp = tabLine.getLayoutParams();
        tabLineOffset = (tabAreaWidth - lp.width) / 2;
    }


    private void showActivityCodeDialog() {
        // Users who are not logged in are sent to the login screen and no dialog opens.
        if (!UserSession.getInstance().isLoggedIn(this)) {
            startActivity(new Intent(this, LoginActivityNew.class));
            return;
        }
        ActivityCodeDlg dlg = new ActivityCodeDlg(this);
        dlg.setDlgTyp(1).setSureClickListener(new ActivityCodeDlg.onSureClickListener() {
            @Override
            public void onSure(String code) {
                // The entered code is passed straight to the redemption request.
                redeemActivityCode(code);
            }
        });
        dlg.show();
    }

    /**
     * Finds which tabs the new coupons belong to (type 2 for the first tab, type 3 for the second,
     * other types ignored), then sets a stored refresh flag and the matching fragment's refresh
     * flag.
     */
    private void markListsForRefresh(List<Coupon> coupons) {
        boolean vipMarked = false;
        boolean svipMarked = false;
        for (Coupon c : coupons) {
            if (c.getCouponType() == COUPON_TYPE_VIP)
                vipMarked = true;
            else if (c.getCouponType() == COUPON_TYPE_SVIP)
                svipMarked = true;
        }
        if (fragments != null && fragments.size() == 2) {
            if (vipMarked && fragments.get(0) != null) {
                LogUtil2.debug(className, "refresh 0");
                VpnUtils.putBoolean(KfjsqApplication.getInstance(), "coupon_used_list_need_refresh", true);
                fragments.get(0).setNeedRefresh(true);
            }
            if (svipMarked && fragments.get(TAB_SVIP_INDEX) != null) {
                LogUtil2.debug(className, "refresh 1");
                VpnUtils.putBoolean(KfjsqApplication.getInstance(), "coupon_used_list_need_refresh", true);
                fragments.get(TAB_SVIP_INDEX).setNeedRefresh(true);
            }
        }
    }

    /**
     * Serves the activity's pre-built fragment instances, so getItem never creates new ones and
     * both pages keep their state.
     */
    class TicketsPagerAdapter extends FragmentStatePagerAdapter {
        private List<KfjsqTicketsListFragment> fragments;

        TicketsPagerAdapter(FragmentManager fm, List<KfjsqTicketsListFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        // Fragments are kept alive; nothing is destroyed when a page leaves the screen
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
    }

    /**
     * Styles the tabs first, then moves the pager; the page change fires onPageSelected, which
     * updates currentPage.
     */
    private void selectTab(int position) {
        updateTabStyles(position);
        viewPager.setCurrentItem(position);
    }

    /**
     * Resets both tabs to dim normal text and then highlights the given index; an index other than
     * 0 or 1 leaves both dim.
     */
    private void updateTabStyles(int index) {
        vipTab.setTextColor(getResources().getColor(R.color.cla6ffffff));
        svipTab.setTextColor(getResources().getColor(R.color.cla6ffffff));
        vipTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        svipTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        switch (index) {
            case 0:
                vipTab.setTextColor(getResources().getColor(R.color.clf2ffffff));
                vipTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                break;
            case 1:
                svipTab.setTextColor(getResources().getColor(R.color.clf2ffffff));
                svipTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                break;
            default:
                break;
        }
    }

    /**
     * Coupon type codes given to each fragment and compared against in onCountChanged and
     * markListsForRefresh.
     */
    private final static int COUPON_TYPE_VIP = 2;
    private final static int COUPON_TYPE_SVIP = 3;
    /**
     * Position of the second tab in fragments and in the pager.
     */
    private final static int TAB_SVIP_INDEX = 1;

    private void init() {
        messageHelper = new AppMessageKfjsq();
        ((TextView) findViewById(R.id.actionbar_title)).setText(getString(R.string.mine_card_str));
        TextView rightView = findViewById(R.id.action_bar_right);
        rightView.setVisibility(View.VISIBLE);
        rightView.setText(getString(R.string.activity_code));
        rightView.setTextColor(ContextCompat.getColor(this, R.color.cla6ffffff));
        rightView.setOnClickListener(this);
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.id_tickets_viewpager);
        loadingView = findViewById(R.id.tickets_empty_loading);
        vipTab = (TextView) findViewById(R.id.id_tab_vip);
        vipTab.setText(getString(R.string.coupon_0));
        svipTab = (TextView) findViewById(R.id.id_tab_svip);
        svipTab.setText(getString(R.string.coupon_1));
        findViewById(R.id.id_tv_overdue).setVisibility(View.GONE);
        vipTab.setOnClickListener(this);
        svipTab.setOnClickListener(this);
        fragments = new ArrayList<>();
        // Both lists start with a count of zero; the real numbers arrive later through
        // onCountChanged.
        int[] counts = new int[]{0, 0};
        for (int j = 0; j < 2; j++) {
            // Index 0 gets type 2 and index 1 gets type 3, which matches the tab order of vipTab
            // and svipTab.
            fragments.add(KfjsqTicketsListFragment.newInstance(j == 0 ? COUPON_TYPE_VIP : COUPON_TYPE_SVIP, counts[j]));
        }
        pagerAdapter = new TicketsPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            // Moves the tab indicator along with the page scroll
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabLine.getLayoutParams();
                // The branches place the line the same way whichever way the user swipes. For
                // example, with currentPage 0, position 0, offset 0.5, width 540 and line offset
                // 220, the margin is 270+220 = 490; with currentPage 1 and position 0 at offset
                // 0.5 it is 540-270+220 = 490.
                if (currentPage == 0 && position == 0) {
                    lp.leftMargin = (int) (positionOffset * tabAreaWidth + currentPage * tabAreaWidth) + tabLineOffset;
                } else if (currentPage == 1 && position == 0) {
                    lp.leftMargin = (int) (currentPage * tabAreaWidth + (positionOffset - 1) * tabAreaWidth) + tabLineOffset;
                } else if (currentPage == 1 && position == 1) {
                    lp.leftMargin = (int) (currentPage * tabAreaWidth + positionOffset * tabAreaWidth) + tabLineOffset;
                } else if (currentPage == 2 && position == 1) {
                    lp.leftMargin = (int) (currentPage * tabAreaWidth + (positionOffset - 1) * tabAreaWidth) + tabLineOffset;
                }
                tabLine.setLayoutParams(lp);
            }

            @Override
            public void onPageSelected(int position) {
                updateTabStyles(position);
                // Set after restyling; onPageScrolled reads it to pick a branch for the next drag.
                currentPage = position;
            }
        });
        // Must run before the pager can scroll, because onPageScrolled uses tabAreaWidth and
        // tabLineOffset.
        initTabLine();
        // A non-null extra that matches none of the three values selects no tab, so the pager
        // stays on page 0 without highlight styling. Only a missing extra restores the last saved
        // page, which defaults to 0.
        if (fromType != null) {
            if (fromType.equalsIgnoreCase("vip") || fromType.equalsIgnoreCase(TYPE_EXCHANGE))
                selectTab(TAB_SVIP_INDEX);
            else if (fromType.equalsIgnoreCase(TYPE_DISCOUNT))
                selectTab(0);
        } else {
            int lastSelectedPage = VpnUtils.getInt(getApplicationContext(), lastPageKey, 0);
            selectTab(lastSelectedPage);
        }
        // Stays visible until both fragments have called onLoaded.
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mytickets);
        // Read before init, because init chooses the first tab from it.
        fromType = getIntent().getStringExtra(EXTRA_FROM);
        init();

    }

    // Hides the loading view once both lists have loaded
    @Override
    public void onLoaded() {
        loadCompleteCount++;
        if (loadCompleteCount == 2) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCountChanged(int type, int count) {
        // Appends the count to the base label, for example the first tab's text plus "(3)";
        // unknown types change nothing.
        if (type == COUPON_TYPE_VIP) {
            vipTab.setText(getString(R.string.coupon_0) + "(" + count + ")");
        } else if (type == COUPON_TYPE_SVIP) {
            svipTab.setText(getString(R.string.coupon_1) + "(" + count + ")");
        }
    }

    @Override
    public void onExchanged() {
        ServerApi api = new ServerApi();
        // After a fragment reports an exchange, asks the server to refresh the user's identity
        // with no callback.
        api.refreshUserIdentity(7, getApplicationContext(), null);
    }


    @Override
    public void onBackPressed() {
        // Saves the page so the next launch without an extra can reopen it.
        VpnUtils.putInt(getApplicationContext(), lastPageKey, currentPage);
        super.onBackPressed();
    }

    @Override
    public void onError(int what) {
        showServerStatusError(what);
    }


    @Override
    @TutorDataInstrumented
    public void onClick(View v) {
        // The tracking call after the switch runs for every click, including the one that finishes
        // the activity.
        switch (v.getId()) {
            case R.id.action_bar_right:
                showActivityCodeDialog();
                break;
            case R.id.actionbar_back_btn:
                // Same page saving as onBackPressed, because this button calls finish directly.
                VpnUtils.putInt(getApplicationContext(), lastPageKey, currentPage);
                finish();
                break;
            case R.id.id_tab_vip:
                selectTab(0);
                break;
            case R.id.id_tab_svip:
                selectTab(1);
                break;
            default:
                break;
        }
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

}
