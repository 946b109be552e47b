/*
 * Lists VPN lines in a RecyclerView as up to two sections, free and VIP, where VIP groups expand
 * into their lines. It handles a tap by checking line mode, VIP status and privilege, then saves
 * the choice in VpnLineManager and opens MainActivity with a start-VPN command. loadLines runs
 * GroupLoadTask in the background, and LinesHandler maps its result codes onto updateLine.
 * updateLine either rebuilds the lists through loadGroupLines and may start a ping test, or shows
 * the empty and retry view. The fields rightList, groupLines and vpnLines are shared: the adapter
 * renders rightList, the VIP section holds groupLines, and bindSignal sizes its signal thresholds
 * from vpnLines.
 */
package cc.oasis.minor1.KfjsqUI.vpnline;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqApplication;
import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.KfjsqEntity.GroupLine;
import cc.oasis.minor1.KfjsqEntity.GroupRight;
import cc.oasis.minor1.KfjsqEntity.VpnLine;
import cc.oasis.minor1.KfjsqUI.KfjsqVipActivity;
import cc.oasis.minor1.KfjsqUI.main.MainActivity;
import cc.oasis.minor1.KfjsqUI.user.login.LoginKfjsqActivity;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;
import cc.oasis.minor1.commonKfjsq.util.PrefsUtil;
import cc.oasis.minor1.commonKfjsq.util.DateUtil;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;
import cc.oasis.minor1.viewKfjsq.StatusBarUtilKfjsq;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqCommonDlg;

import com.evtatix.ad.banner.BannerAdInListener;
import com.evtatix.ad.banner.BannerInAdView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles both the back button and the retry row in one onClick switch on the view id.
 */
public class SelectKfjsqServiceActivity2 extends KfjsqBaseActivity implements View.OnClickListener {

    private static final String TAG = "SelectKfjsqServiceActivity2";

    BannerInAdView topBanner;
    int adUnitId;
    VpnLineManager lineManager = VpnLineManager.getInstance();

    /**
     * Starts at -1, outside the range 1 to 3, so the first resume always sets up or hides the
     * banner.
     */
    private int adsState = -1;


    LinesHandler handler;
    AppMessageKfjsq progress;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_btn:
                finish();
                break;
            case R.id.id_btn_bad_net_retry:
                // Retry disables its own row until updateLine(0) makes it clickable again, which
                // blocks double taps while a load runs; type 2 loads without the dialog.
                noLinesText.setText(getResources().getString(R.string.invpn_loading));
                loadProgressBar.setVisibility(View.VISIBLE);
                retryLayout.setClickable(false);
                loadLines(2);
                break;
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        LogUtil2.log(TAG, this + "onContentChanged");
        StatusBarUtilKfjsq.setColor(this, ContextCompat.getColor(this, R.color.cl2fc78e), 0);
    }

    SwipeRefreshLayout refreshLayout;
    View emptyView;


    private TextView noLinesText;

    private ProgressBar loadProgressBar;

    private LinearLayout retryLayout;

    /**
     * Fixed when the activity is created and used as the Glide cache signature, so the ad image is
     * cached for this instance but fetched again for a new one.
     */
    private String timeStamp;
    com.zhy.adapter.recyclerview.CommonAdapter<GroupRight> lineAdapter;


    KfjsqCommonDlg dialog;
    private boolean isStarting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_service_2);
        topBanner = (BannerInAdView) findViewById(R.id.line_top_banner);
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);

        isStarting = getIntent().getBooleanExtra("isStarting", false);

        RecyclerView lineList = (RecyclerView) findViewById(R.id.id_recycler_lines);
        // Must run before loadLines, because it creates lineAdapter, which updateLine checks and
        // loadGroupLines notifies.
        setupList(lineList);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_lines);

        emptyView = findViewById(R.id.layout_empty);
        noLinesText = (TextView) findViewById(R.id.no_lines_datas_txt);

        loadProgressBar = (ProgressBar) findViewById(R.id.load_progress_bar);

        retryLayout = (LinearLayout) findViewById(R.id.id_btn_bad_net_retry);

        retryLayout.setOnClickListener(this);

        refreshLayout.setColorSchemeResources(R.color.cl1cba9b);

        refreshLayout.setOnRefreshListener(refreshListener);
        timeStamp = DateUtil.formatDateTimeSeconds(System.currentTimeMillis());
        // Uses the same "fragmentA" key that updateLine passes to startPingTest.
        VpnLineManager.getInstance().registerHandler("fragmentA", mHandler);
        handler = new LinesHandler(this);
        progress = new AppMessageKfjsq();
        loadLines(0);

    }


    @Override
    protected void onResume() {
        super.onResume();
        updateAdState();
    }




    /**
     * A type of 0 shows the progress text; other types rely on the retry row's own spinner or on
     * the pull-to-refresh indicator.
     */
    void loadLines(int type) {
        if (type == 0) {
            progress.showProgressText(this, getString(R.string.common_loading));
        }
        BackgroundExecutor.execute(new GroupLoadTask(this, type));
    }


    /**
     * Section ids stored on each GroupRight, which the adapter can use to tell the free section
     * from the VIP one.
     */
    private final int freeRightId = 1;
    private final int vipRightId = 2;

    /**
     * Recomputed on every rebuild; when false, rightList holds only the VIP section.
     */
    boolean hasFreePart;
    private List<GroupRight> rightList = new ArrayList<>();

    private Handler mHandler = new Handler(new MainHandlerCallback(this));

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new RefreshListener(this);


    final void startVpnOrLogin() {
        // A user id above 0 counts as logged in; VIP users finish in mode 2, other logged-in users
        // go to the VIP page, and everyone else goes to login.
        if (UserSession.getInstance().getUserId(getApplicationContext()) > 0L) {
            if (UserSession.getInstance().isVip(getApplicationContext())) {
                finishWithMode(2);
            } else {
                openVipPage();
            }
        } else {
            startActivity(new Intent(getApplicationContext(), LoginKfjsqActivity.class));
        }
    }

    private void openVipPage() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        startActivity(new Intent(getApplicationContext(), KfjsqVipActivity.class));
    }

    /**
     * Any mode other than 2 is stored as MODE_FREE, so for example 1 and 0 both select free mode.
     */
    final void finishWithMode(int mode) {
        LogUtil2.log(TAG, "用户选择的模式 =" + mode);
        VpnLineManager.setSelectMode(getApplicationContext(), mode == 2 ? VpnLineManager.MODE_VIP : VpnLineManager.MODE_FREE);
        setResult(RESULT_OK);
        // The main screen is started before finish so the task still has a visible activity to
        // return to.
        startMainVpn();
        finish();
    }

    private List<GroupLine> groupLines = new ArrayList<>();
    List<VpnLine> vpnLines = new ArrayList<>();

    /**
     * Rebuilds everything from VpnLineManager. rightList is the adapter's own list, so it is
     * cleared in place and never replaced. The VIP section holds groupLines by reference, so toggleGroup
     * edits show through it.
     */
    private void loadGroupLines() {
        // These lists are owned by this activity and the adapter, so they are emptied and refilled
        // rather than replaced.
        vpnLines.clear();
        groupLines.clear();
        rightList.clear();
        List<VpnLine> vpnLineList = VpnLineManager.getInstance().getLineList();
        vpnLines.addAll(vpnLineList);

        List<GroupLine> groupLineList = VpnLineManager.getInstance().getGroupList();

        groupLines.addAll(groupLineList);
        // Must follow the addAll above, because hasFreeLine scans vpnLines.
        hasFreePart = hasFreeLine();
        if (hasFreePart) {
            GroupRight rightFree = new GroupRight();
            rightFree.setRightId(freeRightId);
            rightFree.setName(getString(R.string.line_free_part));
            rightList.add(rightFree);
        }
        GroupRight rightVip = new GroupRight();
        rightVip.setRightId(vipRightId);
        rightVip.setGroupLineList(groupLines);
        rightVip.setName(getString(R.string.line_vip_part));
        rightList.add(rightVip);

        // Every group starts collapsed, so the toggleGroup call below expands the selected group
        // instead of collapsing it.
        for (GroupLine groupLine : groupLines) {
            groupLine.setClientExpandZ(false);
        }
        lineAdapter.notifyDataSetChanged();

        // 找到默认选中的线路
        if (VpnLineManager.getSelectMode(getApplicationContext()) == VpnLineManager.MODE_SINGLE) {
            // The index is counted over groupLineList, which matches groupLines right after the
            // copy. For example, if the third group holds the line, position is 2 and its lines
            // are inserted from index 3.
            VpnLine vpnLine = VpnLineManager.getSelectedLine(getApplicationContext());
            if (vpnLine != null && vpnLines.contains(vpnLine)) {
                GroupLine groupLineSelected = null;
                int position = 0;
                for (GroupLine groupLine : groupLineList) {
                    if (groupLine.getGroupId() == vpnLine.getGroupId()) {
                        groupLineSelected = groupLine;
                        break;
                    }
                    position++;
                }
                if (groupLineSelected != null) {
                    toggleGroup(groupLineSelected, position);
                }
            }
        }
    }

    /**
     * 打开主界面并启动VPN
     */

    final void startMainVpn() {
        // The preference flag and the intent extras both tell MainActivity to start the VPN;
        // CLEAR_TOP removes the activities above an existing MainActivity.
        PrefsUtil.putBoolean(getApplicationContext(), "SWITCH_START_VPN", true);
        LogUtil2.log(TAG, "notification 选择线路");
        final Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("page", "tab_vpn");
        intent.putExtra("cmd", "start_vpn");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }

    /**
     * Receives the message that switchLine sends after saving a line.
     */
    Handler switchHandler = new Handler(new SwitchHandlerCallback(this));

    /**
     * Mode 0 lines are the ones selectLine lets anyone pick without a VIP check.
     */
    private boolean hasFreeLine() {
        for (VpnLine brief : vpnLines) {
            if (brief.getMode() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same state logic as the single-page selector: ads only for non-VIP users with
     * module_common_ads enabled, and the unit id chosen by login state.
     */
    private void updateAdState() {
        // 1: not logged in, 2: logged in without VIP, 3: VIP
        int state;
        if (UserSession.getInstance().isLoggedIn(getApplicationContext())) {
            if (UserSession.getInstance().isVip(getApplicationContext())) {
                state = 3;
            } else {
                state = 2;
            }
        } else {
            state = 1;
        }
        LogUtil2.log(TAG, "new state:" + state + ", ads state ：" + adsState);
        if (state != adsState) {
            LogUtil2.log(TAG, "登录状态变了");
            adsState = state;
            if (!UserSession.getInstance().isVip(getApplicationContext()) && PrefsUtil.getBoolean(getApplicationContext(), "module_common_ads", false)) {
                topBanner.setVisibility(View.VISIBLE);
                if (UserSession.getInstance().isLoggedIn(getApplicationContext())) {
                    adUnitId = 900;
                } else {
                    adUnitId = 1700;
                }
                LogUtil2.log(TAG, "unitId:" + adUnitId);
                topBanner.setAdUnitId(adUnitId);
                topBanner.setBannerAdInListener(bannerListener);
                topBanner.loadAd();
            } else {
                topBanner.setVisibility(View.GONE);
            }

        }

    }


    /**
     * Holds the activity weakly, and maps codes 2 and 1 to a rebuild and code 0 to the failure
     * view; on failure the view is updated before the dialog is closed.
     */
    public static class LinesHandler extends Handler {

        WeakReference<SelectKfjsqServiceActivity2> activityRef;

        LinesHandler(SelectKfjsqServiceActivity2 activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SelectKfjsqServiceActivity2 activity = activityRef.get();
            if (activity != null) {
                LogUtil2.log("#####", "收到请求线路结束的handler,what" + msg.what);
                // 2: reload with progress, 1: lines loaded, 0: load failed
                if (msg.what == 2) {
                    activity.progress.showProgressText(activity, activity.getString(R.string.common_loading));
                    activity.updateLine(1, !activity.isStarting);
                    activity.progress.cancelProgress();
                }
                if (msg.what == 1) {
                    activity.progress.cancelProgress();
                    activity.updateLine(1, !activity.isStarting);
                }
                if (msg.what == 0) {
                    activity.updateLine(0, !activity.isStarting);
                    activity.progress.cancelProgress();
                }
            }
        }
    }

    /**
     * Closes any open dialog first so at most one confirmation is on screen; the confirm listener
     * carries the chosen line.
     */
    private void showSwitchConfirm(VpnLine vpnLine) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new KfjsqCommonDlg(this)
                .setTitleText(getResources().getString(R.string.select_service_toast), false)
                .setCancelText(getResources().getString(R.string.cancel))
                .setConfirmText(getResources().getString(R.string.confirm))
                .setSureClickListener(new SwitchConfirmListener(this, vpnLine));
        dialog.show();
    }

    void switchLine(final VpnLine lineField) {
        // Mode and line are stored before any switching work starts.
        VpnLineManager.setSelectMode(getApplicationContext(), VpnLineManager.MODE_SINGLE);
        VpnLineManager.setSelectedLine(getApplicationContext(), lineField);
        // Only lines with abroad set to 1 show the progress text and run ServerSwitchTask; message
        // 258 is sent right away in both cases, without waiting for the task.
        if (lineField.getAbroad() == 1) {
            LogUtil2.log(TAG, "switchOnConn 关闭");
            progress.showProgressText(SelectKfjsqServiceActivity2.this, getResources().getString(R.string.intelli_module_setting));
            BackgroundExecutor.execute(new ServerSwitchTask(this));
        }
        switchHandler.sendEmptyMessage(258);
    }

    private void setupList(RecyclerView list) {
        list.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given rightList itself, which is why loadGroupLines clears it in place.
        lineAdapter = new GroupLineAdapter(this, this,
                R.layout.layout_group_line, rightList);
        list.setAdapter(lineAdapter);
    }

    private void loadAdImage(final ImageView adImage) {
        // Load failures are only logged, and the image view keeps whatever it already shows.
        try {
            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                    .signature(new com.bumptech.glide.signature.ObjectKey(timeStamp));
            String url = "https://www.vpn-provider.example/img/ad/rag_buxiansu/rag_buxiansu.png";
            com.bumptech.glide.Glide
                    .with(this)
                    .load(url)
                    .apply(options)
                    .into(adImage);
        } catch (Exception e) {
            LogUtil2.log(TAG, "load error");
        }
    }

    void selectLine(VpnLine vpnLine) {

        // A null line, or the line that is already selected, leaves everything unchanged.
        if (vpnLine == null) return;
        VpnLine selectedLine = VpnLineManager.getSelectedLine(getApplicationContext());
        LogUtil2.log(TAG, "currentLine:" + vpnLine + "selectedLine:" + selectedLine);
        if (selectedLine == null || !selectedLine.equals(vpnLine)) {// 新选线路
            // Mode 0 lines switch at once, or after confirmation when the VPN is connected. Mode 1
            // lines also need VIP status and VpnLineManager privilege. Lines in any other mode are
            // ignored.
            if (vpnLine.getMode() == 0) {
                if (KfjsqApplication.vpnConnected) {
                    showSwitchConfirm(vpnLine);
                } else {
                    switchLine(vpnLine);
                }
            } else if (vpnLine.getMode() == 1) {
                if (UserSession.getInstance().isVip(getApplicationContext())) {
                    // VIP权限
                    if (!VpnLineManager.getInstance().hasPrivilege(vpnLine)) {
                        ToastUtil.showShortToastText(getApplicationContext(), getResources().getString(R.string.select_privilege_toast));
                    } else {
                        if (KfjsqApplication.vpnConnected) {
                            showSwitchConfirm(vpnLine);
                        } else {
                            switchLine(vpnLine);
                        }
                    }
                } else {
                    openVipPage();
                }
            }
        }
    }

    /**
     * Only click type 2 expands or collapses a group; other types are ignored here.
     */
    void onGroupClick(GroupLine groupLine, int position, int type) {
        if (type == 2) {
            toggleGroup(groupLine, position);
        }
    }

    /**
     * position must be the index of groupLine in groupLines. Expanding inserts one row for each
     * mode 1 line in the group right after it, so a group at index 2 with 3 lines gets rows 3, 4
     * and 5, and later groups move down by 3. If no rows are found, the expand flag is left
     * unchanged.
     */
    private void toggleGroup(GroupLine groupLine, int position) {
        LogUtil2.log(TAG, "groupLine:" + groupLine + ",position:" + position);
        if (groupLine.isClientExpandZ()) {
            List<GroupLine> remove = new ArrayList<>();
            for (GroupLine line : groupLines) {
                // Rows with the same group id that are not marked as parents are the inserted line
                // rows, so the group header itself stays.
                if (line.getGroupId() == groupLine.getGroupId() && !line.isClientParentZ()) {
                    remove.add(line);
                }
            }
            if (remove.size() > 0) {
                groupLine.setClientExpandZ(false);
                groupLines.removeAll(remove);
                lineAdapter.notifyDataSetChanged();
            }
        } else {
            List<GroupLine> lines = new ArrayList<>();
            for (VpnLine lineField : vpnLines) {
                if (lineField.getGroupId() == groupLine.getGroupId() && lineField.getMode() == 1) {
                    GroupLine groupLineSub = new GroupLine();
                    groupLineSub.setGroupId(groupLine.getGroupId());
                    groupLineSub.setClientLineZ(lineField);
                    lines.add(groupLineSub);
                }
            }
            if (lines.size() > 0) {
                groupLine.setClientExpandZ(true);
                groupLines.addAll(position + 1, lines);
                lineAdapter.notifyDataSetChanged();
            }
        }
    }

    BannerAdInListener bannerListener = new ServiceBannerListener2(this);

    void bindSignal(final VpnLine lineField, com.zhy.adapter.recyclerview.base.ViewHolder holder) {

        // When the list is empty or the line is null the method returns early, and the holder
        // keeps the views it was last bound with.
        if (vpnLines == null || vpnLines.size() <= 0) return;



        if (lineField == null) return;
        int signal = lineField.getClientSignal();
        // A line with a ping time counts as tested; a delay of 10000 ms is the ping's time-out
        // value. The thresholds scale with list size: with 9 lines, margin is 10 and min is 3, so
        // a signal of 3 or less gets icon a, 4 to 9 gets b, and 10 or more gets c.
        if (lineField.getPingTime() > 0) {
            double margin = (double) (vpnLines.size() + 1);
            holder.setVisible(R.id.load_data_progress, false);
            holder.setVisible(R.id.id_iv_line_signal, true);
            if (lineField.getPingDelay() < 10000) {
                double min = 0.3 * margin;
                if (signal <= min) {
                    holder.setImageResource(R.id.id_iv_line_signal, R.drawable.delay_signal_a);
                } else if (signal > min && signal < margin * 1.0) {
                    holder.setImageResource(R.id.id_iv_line_signal, R.drawable.delay_signal_b);
                } else {
                    LogUtil2.log(TAG, "================= 显示一格信号 ====================");
                    holder.setImageResource(R.id.id_iv_line_signal, R.drawable.delay_signal_c);
                }
            } else {
                // A ping delay of 10000 ms or more shows the no-signal icon, whatever the signal
                // value.
                holder.setImageResource(R.id.id_iv_line_signal, R.drawable.delay_signal_no);
            }
        } else {
            // An untested line shows the spinner in place of the signal icon.
            holder.setVisible(R.id.id_iv_line_signal, false);
            holder.setVisible(R.id.load_data_progress, true);
        }

    }


    /**
     * Position 1 reports success and position 0 reports failure; flagSwitch is the negation of the
     * intent's isStarting flag.
     */
    public void updateLine(final int position, boolean flagSwitch) {
        try {
            if (position == 1) {
                emptyView.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                if (lineAdapter != null) {
                    loadGroupLines();
                }
                // The ping test runs only when switching is allowed and no VPN connection is
                // active.
                if (flagSwitch && !KfjsqApplication.vpnConnected) {
                    VpnLineManager.getInstance().startPingTest("fragmentA", TAG);
                }
            } else if (position == 0) {
                // Failure hides the list, turns the retry row back on and replaces the loading
                // text with the retry prompt.
                emptyView.setVisibility(View.VISIBLE);
                retryLayout.setClickable(true);
                loadProgressBar.setVisibility(View.GONE);
                noLinesText.setText(getResources().getString(R.string.common_retry));
                refreshLayout.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // Any exception while updating views is logged and swallowed, so a load result that
            // arrives late can't crash the screen.
            LogUtil2.log(TAG, "update line err");
        }
    }
}
