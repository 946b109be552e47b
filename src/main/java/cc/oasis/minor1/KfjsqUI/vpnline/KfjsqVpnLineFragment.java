/*
 * Shows the VPN lines from VpnLineManager as a RecyclerView of sections: a free section when any
 * line has mode 0, then a VIP section whose rows are the manager's groups. The status handler is
 * registered with VpnLineManager under the argument key, and load results come back through
 * onLoadState, which rebuilds the sections in loadLines and refreshes the adapter. Expanding a
 * group inserts child rows directly after it in expandLinesDatas or freelinesDatas, and collapsing
 * removes them again. A tapped line goes through selectLine, which checks mode, login, VIP status
 * and group privilege, then either asks for confirmation while connected or switches at once. The
 * argument value, FRAGMENT_A_KEY or FRAGMENT_B_KEY, decides which selected line gets auto-expanded
 * and whether the free "auto select" group is built.
 */
package cc.oasis.minor1.KfjsqUI.vpnline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import cc.oasis.minor1.KfjsqApplication;
import cc.oasis.minor1.KfjsqBaseFragment;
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
import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqCommonDlg;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 线路列表 Fragment
 */

public class KfjsqVpnLineFragment extends KfjsqBaseFragment implements View.OnClickListener {

    /**
     * Values of argument. For A, a selected line with abroad 0 is auto-expanded. For B, the free
     * auto-select group is added, an empty line list shows the no-support view, and a selected
     * line with abroad 1 is auto-expanded.
     */
    public static final String FRAGMENT_A_KEY = "fragmentA";
    public static final String FRAGMENT_B_KEY = "fragmentB";

    /**
     * Bundle keys written by newInstance and read in onCreate; NOTIFY_KEY is the position value
     * that makes handleNotifyIntent tell MainActivity to start the VPN.
     */
    public static final String ARGUMENT_KEY = "argument";
    public static final String POSITION_KEY = "position";
    public static final String NOTIFY_KEY = "notify";

    /**
     * Also the key this fragment's status handler is registered and unregistered under, and the
     * tag passed to startPingTest.
     */
    String argument;
    private String position;
    //适配器
    com.zhy.adapter.recyclerview.CommonAdapter<GroupRight> adapter;
    //视图
    SwipeRefreshLayout mSwipeLayout;
    /**
     * Shown by onLoadState when loading fails, with mRetryLayout acting as the retry button.
     */
    View mEmptyView;
    private View mNoSupportView; // 不支持时显示的视图
    private TextView mEmptyText;
    private ProgressBar mLoadProgress;
    private LinearLayout mRetryLayout;
    /**
     * The host activity, cast in onAttach; a host that does not implement RetryCallback makes that
     * cast throw ClassCastException.
     */
    private RetryCallback mCallback;

    // 线路模式
    private final int MODE_FREE = 1;
    /**
     * Local modes used by toggleGroup and finishWithMode; they match the right ids 1 and 2 that
     * loadLines gives the free and VIP sections.
     */
    private final int MODE_VIP = 2;

    // 数据 - 免费与 VIP 两个分组，免费为 1 ,VIP 为 2
    private List<GroupRight> mGroupRights = new ArrayList<>();

    /**
     * Each listener and handler callback is built with this fragment; mLineHandler is sent message
     * 258 by switchToLine.
     */
    private SwipeRefreshLayout.OnRefreshListener mRefreshListener = new RefreshListener2(this);
    /**
     * Set once per setupViews to the current time formatted to seconds and used as the Glide
     * signature, so each new view setup gets a new image cache key.
     */
    private String mStartTime; //广告图的缓存签名
    private Handler mStatusHandler = new Handler(new StatusCallback(this));
    Handler mLineHandler = new Handler(new LineCallback(this));
    KfjsqCommonDlg commonDialog; // 线路选择弹出窗
    Handler switchHandler = new Handler(new SwitchCallback(this));
    final String TAG = KfjsqVpnLineFragment.class.getSimpleName();
    /**
     * Flat rows of the VIP section: the manager's groups in order, with child rows inserted right
     * after a group while it is expanded; loadLines hands it to the VIP GroupRight.
     */
    private List<GroupLine> expandLinesDatas = new ArrayList<>();
    AppMessageKfjsq msgHelper;
    /**
     * Recomputed on every loadLines from containsFreeLine.
     */
    boolean hasFreeMode;
    /**
     * On the B tab holds the auto-select parent at index 0, followed by the free line rows while
     * it is expanded.
     */
    private List<GroupLine> freelinesDatas = new ArrayList<>();
    /**
     * Copy of the manager's line list, refilled on every loadLines and read by the toggles and
     * bindSignal.
     */
    List<VpnLine> vpnLinesDatas = new ArrayList<>();

    /**
     * Android recreates fragments through a public no-argument constructor, which is why values go
     * through the arguments Bundle.
     */
    public KfjsqVpnLineFragment() {
    }

    //获一个Fragment，并且传递相应的参数
    public static KfjsqVpnLineFragment newInstance(String argument,String position) {
        // Storing the values in the arguments Bundle lets them survive recreation; onCreate reads
        // them back.
        KfjsqVpnLineFragment fragment = new KfjsqVpnLineFragment();
        Bundle args = new Bundle();
        args.putString(ARGUMENT_KEY, argument);
        args.putString(POSITION_KEY, position);
        fragment.setArguments(args);
        return fragment;
    }

    //与fragment首次发生交互的时候调用，即把fragment添加到activity上的时候，仅执行一次。
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LogUtil2.d(TAG, "fragment  onAttach");
        if (context != null) {
            // Any non-null host context is cast here, so the host activity must implement
            // RetryCallback.
            mCallback = (RetryCallback) context;
        }
    }

    @Override
    public void onClick(View v) {
        // Acts only on the retry button when a host callback exists. It shows the loading text and
        // spinner and disables further clicks; onLoadState with mode 0 makes the button clickable
        // again.
        if (v.getId() == R.id.id_btn_bad_net_retry && mCallback != null) {
            mEmptyText.setText(activity.getResources().getString(R.string.invpn_loading));
            mLoadProgress.setVisibility(View.VISIBLE);
            mRetryLayout.setClickable(false);
            mCallback.onRetry();
        }
    }

    //创建fragment的时候执行，仅执行一次
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil2.d(TAG, "fragment onCreate()");
        // With no arguments, argument and position stay null.
        Bundle arguments = getArguments();
        if (arguments != null) {
            argument = arguments.getString(ARGUMENT_KEY);
            position = arguments.getString(POSITION_KEY);
            LogUtil2.d(TAG, "onCreate mArgument:" + argument + "mPosition:" + position);
        }
    }

    //销毁fragment的时候执行，仅执行一次
    @Override
    public void onDestroy() {
        super.onDestroy();
        //解绑观察者
        VpnLineManager.getInstance().unregisterHandler(argument);
    }

    @Override
    public void onPause() {
        super.onPause();
        // This unbinds on every pause; onResume binds again.
        VpnLineManager.getInstance().unregisterHandler(argument);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil2.d(TAG, "line onresume");
        // Pairs with the unregister in onPause.
        VpnLineManager.getInstance().registerHandler(argument, mStatusHandler);
    }

    /**
     * 判断制定 line 是否在用户权限内
     *
     * @param vpnLine
     * @return
     */
    private boolean hasPrivilege(VpnLine vpnLine) {
        //判断用户的权限
        List<GroupLine> groupLineDatas = VpnLineManager.getInstance().getGroupList();
        // True only if some group has the line's group id and privilege 1; a null or empty group
        // list gives false. Example: line in group 5, groups [{5, privilege 0}] gives false.
        if (groupLineDatas != null && groupLineDatas.size() > 0) {
            for (GroupLine groupLine : groupLineDatas) {
                LogUtil2.d(TAG, groupLine.toString());
                //判断是否有权限
                if (groupLine.getGroupId() == vpnLine.getGroupId() && groupLine.getPrivilege() == 1) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 显示线路选择 dialog
     *
     * @param selectedLine
     */
    private void showSelectDialog(VpnLine selectedLine) {

        // Dismisses any dialog still showing so a new selection replaces it instead of stacking a
        // second one.
        if (commonDialog != null && commonDialog.isShowing()) {
            commonDialog.dismiss();
        }
        // Confirmation is handled by SureClickListener, which is given the chosen line.
        commonDialog = new KfjsqCommonDlg(getActivity()).setTitleText(activity.getResources().getString(R.string.select_service_toast), false)
                .setCancelText(activity.getResources().getString(R.string.cancel))
                .setConfirmText(activity.getResources().getString(R.string.confirm))
                .setSureClickListener(new SureClickListener(this,selectedLine));
        commonDialog.show();
    }

    /**
     * 切换到选中的线路。
     *
     * @param selectedLine
     */
    void switchToLine(VpnLine selectedLine) {
        // The single-line mode is set before the new line is stored, so loadLines later treats the
        // stored line as the current choice and expands its group.
        VpnLineManager.setSelectMode(getContext(), VpnLineManager.MODE_SINGLE);
        //设置新的 line
        VpnLineManager.setSelectedLine(getContext(), selectedLine);
        // Only lines with abroad 1 show the progress text and start SwitchRunnable on a background
        // thread; message 258 goes to mLineHandler for every switch.
        if (selectedLine.getAbroad() == 1) {
            LogUtil2.d(TAG, "switchOnConn 关闭");
            msgHelper.showProgressText(getActivity(), getResources().getString(R.string.intelli_module_setting));
            BackgroundExecutor.execute(new SwitchRunnable(this));
        }
        mLineHandler.sendEmptyMessage(258);
    }

    /**
     * 处理用户点选的线路
     *
     * @param line
     */
    void selectLine(VpnLine line) {
        // Picking the line that is already selected does nothing, judged by VpnLine.equals.
        if (line == null) {
            return;
        }
        VpnLine selectedLine = VpnLineManager.getSelectedLine(getContext());
        LogUtil2.d(TAG, "currentLine:" + line + "selectedLine:" + selectedLine);
        if (selectedLine == null || !selectedLine.equals(line)) {
            // Mode 0 is free and needs no checks. Mode 1 needs login, then VIP, then group
            // privilege, in that order. Any other mode is ignored. When connected, a confirmation
            // dialog is shown instead of switching at once.
            if (line.getMode() == 0) {
                if (KfjsqApplication.vpnConnected) {
                    showSelectDialog(line);
                } else {
                    switchToLine(line);
                }
            } else if (line.getMode() == 1) {
                //VIP 线路需要登录并且是 vip
                if (UserSession.getInstance().isLoggedIn(getContext())) {
                    if (UserSession.getInstance().isVip(getContext())) {
                        if (!hasPrivilege(line)) {
                            ToastUtil.showShortToastText(getContext(), getResources().getString(R.string.select_privilege_toast));
                            return;
                        }
                        if (KfjsqApplication.vpnConnected) {
                            showSelectDialog(line);
                        } else {
                            switchToLine(line);
                        }
                    } else {
                        openVipPage();
                    }
                } else {
                    startActivity(new Intent(getContext(), LoginKfjsqActivity.class));
                }
            }
        }
    }


    /**
     * 手动刷新，显示小菊花
     */
     final void refreshLines() {
        // Refreshing is refused while a VPN is connected or connecting; the swipe gesture already
        // started the spinner, so it is stopped here.
        if (KfjsqApplication.vpnConnected || KfjsqApplication.vpnConnecting) {
            ToastUtil.showShortToastText(activity.getApplicationContext(), activity.getApplicationContext().getResources().getString(R.string.line_online_cannotrefresh));
            mSwipeLayout.setRefreshing(false);
            return;
        }
        BackgroundExecutor.execute(new RefreshRunnable(this));
    }

    /**
     * 检查登录与 VIP 状态
     */
    final void checkLoginAndVip() {
        // A user id above zero counts as logged in here; selectLine asks UserSession.isLogin
        // instead.
        if (UserSession.getInstance().getUserId(getContext()) > 0L) {
            //如果是 vip ，关闭页面，如果不是，打开 VIP 购买页
            if (UserSession.getInstance().isVip(getContext())) {
                // A logged-in VIP user closes the page with the VIP mode saved.
                finishWithMode(MODE_VIP);
            } else {
                openVipPage();
            }
        } else {
            startActivity(new Intent(getContext(), LoginKfjsqActivity.class));
        }
    }

    //跳转到 VIP 购买页
    private void openVipPage() {
        // Closes an open line dialog before leaving for the VIP page so it is not left over the
        // list.
        if (commonDialog != null && commonDialog.isShowing()) {
            commonDialog.dismiss();
        }
        startActivity(new Intent(getContext(), KfjsqVipActivity.class));
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {

    }


    /**
     * 处理线路加载结果
     *
     */
    public void onLoadState(int mode, boolean isRefresh) {
        // Mode 1 means the lines synced, mode 0 means they failed, and any other value changes
        // nothing.
        List<VpnLine> lines = VpnLineManager.getInstance().getLineList();
        //线路同步成功
        if(mode==1) {
            // On the B tab, an empty line list shows only the no-support view and skips loading.
            if (FRAGMENT_B_KEY.equalsIgnoreCase(argument) && lines.size() == 0) {
                mNoSupportView.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);
                mSwipeLayout.setVisibility(View.GONE);
                return;
            }
            mNoSupportView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
            mSwipeLayout.setVisibility(View.VISIBLE);
            //加载子线路
            if (adapter != null)
                loadLines();
            //是否手动刷新
            if (isRefresh && !KfjsqApplication.vpnConnected) {
                //后台重新加载线路分组
                VpnLineManager.getInstance().startPingTest(argument, TAG);
            }
            //线路同步失败
        }else if(mode==0){
            // The retry button is re-enabled and the spinner hidden, undoing what onClick set up.
            mEmptyView.setVisibility(View.VISIBLE);
            mRetryLayout.setClickable(true);
            mLoadProgress.setVisibility(View.GONE);
            mEmptyText.setText(activity.getResources().getString(R.string.common_retry));
            mNoSupportView.setVisibility(View.GONE);
            mSwipeLayout.setVisibility(View.GONE);
        }
    }

    private void loadLines() {
        // Rebuilds everything from the manager's current lists, so children inserted by earlier
        // expansions are discarded and every group is collapsed below.
        vpnLinesDatas.clear();
        expandLinesDatas.clear();
        List<VpnLine> lines = VpnLineManager.getInstance().getLineList();
        vpnLinesDatas.addAll(lines);
        List<GroupLine> groupLines = VpnLineManager.getInstance().getGroupList();
        expandLinesDatas.addAll(groupLines);
        mGroupRights.clear();
        // 生成免费线路 父布局
        hasFreeMode = containsFreeLine();
        if (hasFreeMode) {
            GroupRight groupRight = new GroupRight();
            groupRight.setRightId(1);
            groupRight.setName(getString(R.string.line_free_part));
            //添加免费子线路列表
            addFreeGroup(groupRight);
            mGroupRights.add(groupRight);
        }
        // 生成 VIP 线路 父布局
        GroupRight vipGroupRight = new GroupRight();
        vipGroupRight.setRightId(2);
        vipGroupRight.setGroupLineList(expandLinesDatas);
        vipGroupRight.setName(getString(R.string.line_vip_part));
        mGroupRights.add(vipGroupRight);
        for (GroupLine groupLine : expandLinesDatas){
            // 默认折叠
            groupLine.setClientExpandZ(false);
        }
        // The list must be notified before auto-expansion, because the toggles change rows that
        // are already bound.
        adapter.notifyDataSetChanged();
        // 自动展开当前选中线路所在的分组
        if (VpnLineManager.getSelectMode(getContext()) == VpnLineManager.MODE_SINGLE) {
            VpnLine selectedLine = VpnLineManager.getSelectedLine(activity);
            if (selectedLine != null) {
                if (selectedLine.getAbroad() == 0 && FRAGMENT_A_KEY.equals(argument)) {
                    if (vpnLinesDatas.contains(selectedLine)) {
                        GroupLine targetGroupLine = null;
                        int position = 0;
                        for (GroupLine groupLine : groupLines) {
                            if (groupLine.getGroupId() == selectedLine.getGroupId()) {
                                targetGroupLine = groupLine;
                                break;
                            }
                            position++;
                        }
                        if (targetGroupLine != null) {
                            toggleVipGroup(targetGroupLine, position);
                        }
                    }
                } else if (selectedLine.getAbroad() == 1 && FRAGMENT_B_KEY.equals(argument)) {
                    if (vpnLinesDatas.contains(selectedLine)) {
                        // A VIP selection on the B tab expands its group; a free one expands the
                        // auto-select row at index 0, if that row was built.
                        if (selectedLine.getMode() == 1) {
                            GroupLine targetGroupLine = null;
                            int position = 0;
                            for (GroupLine groupLine : groupLines) {
                                if (groupLine.getGroupId() == selectedLine.getGroupId()) {
                                    targetGroupLine = groupLine;
                                    break;
                                }
                                position++;
                            }
                            if (targetGroupLine != null) {
                                toggleVipGroup(targetGroupLine, position);
                            }
                        } else {
                            if(freelinesDatas.size()>0)
                                toggleFreeGroup(freelinesDatas.get(0),0);
                        }
                    }
                }
            }
        }
    }

    //判断是否有免费线路
    private boolean containsFreeLine() {
        // True as soon as one line has mode 0; an empty list gives false.
        for (VpnLine vpnLine : vpnLinesDatas) {
            if (vpnLine.getMode() == 0) {
                return true;
            }
        }
        return false;
    }


    /**
     * 从通知栏 notification 进入时，通知 MainActivity 去启动 VPN。
     */
     final void handleNotifyIntent() {
        // Runs only when the page was opened with position NOTIFY_KEY. It sets the
        // SWITCH_START_VPN preference and starts MainActivity on the VPN tab with a start command;
        // CLEAR_TOP closes any activities stacked above an existing MainActivity.
        if (NOTIFY_KEY.equals(position)) {
            Intent intent = new Intent(activity, MainActivity.class);
            PrefsUtil.putBoolean(activity, "SWITCH_START_VPN", true);
            LogUtil2.d(TAG, "notification 选择线路");
            {
                intent.putExtra("page", "tab_vpn");
                intent.putExtra("cmd", "start_vpn");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    }


    /**
     * 保存用户选择的模式并关闭页面。
     *
     * @param mode
     */
    void finishWithMode(int mode) {
        LogUtil2.d(TAG, "用户选择的模式 =" + mode);
        // Any value other than MODE_VIP is saved as the free mode. The OK result and the
        // notification intent are issued before the activity finishes.
        VpnLineManager.setSelectMode(getContext(), mode == MODE_VIP ? VpnLineManager.MODE_VIP : VpnLineManager.MODE_FREE);
        activity.setResult(Activity.RESULT_OK);
        handleNotifyIntent();
        activity.finish();
    }

    //初始化控件
    @Override
    protected void setupViews(View view, Bundle savedInstanceState) {
        // The recycler and views are set up before initListeners registers the status handler,
        // since onLoadState uses all of them.
        setupRecycler((RecyclerView) view.findViewById(R.id.id_recycler_lines));

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.id_swipe_lines);
        mEmptyView = view.findViewById(R.id.layout_empty);
        mNoSupportView = view.findViewById(R.id.layout_no_support);
        mEmptyText = (TextView) view.findViewById(R.id.no_lines_datas_txt);
        mLoadProgress = (ProgressBar) view.findViewById(R.id.load_progress_bar);
        mRetryLayout = (LinearLayout) view.findViewById(R.id.id_btn_bad_net_retry);

        initListeners();
        // Fixes the Glide signature used by loadAdImage for the life of these views.
        mStartTime = DateUtil.formatDateTimeSeconds(System.currentTimeMillis());
    }

    //初始化监听
    private void initListeners() {
        // msgHelper is created here, so switchToLine relies on setupViews having run.
        msgHelper = new AppMessageKfjsq();
        final VpnLineManager lineManager = VpnLineManager.getInstance();
        mRetryLayout.setOnClickListener(this);
        // 注册线路观察者
        lineManager.registerHandler(argument, mStatusHandler);
        mSwipeLayout
                .setColorSchemeResources(R.color.cl1cba9b);
        mSwipeLayout.setOnRefreshListener(mRefreshListener);
    }

    //初始化适配器
    private void setupRecycler(RecyclerView recyclerLines) {
        recyclerLines.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is built over mGroupRights; loadLines refills that list and notifies the
        // adapter instead of building a new one.
        adapter = new LineAdapter(this,getActivity(), R.layout.layout_group_line, mGroupRights);
        recyclerLines.setAdapter(adapter);
    }

    //获取布局文件
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_line_list;
    }

    /**
     * 刷新列表
     */
    public void notifyAdapter() {
        // Safe to call before setupViews, when no adapter exists yet.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * 加载广告图
     *
     * @param adImg
     */
    private void loadAdImage(ImageView adImg) {

        // Does nothing without an activity or view; any error from Glide is only logged.
        if (activity == null || adImg == null) return;
        try {
            RequestOptions options = new RequestOptions().signature(new ObjectKey(mStartTime));
            //加载网络地址图片
            Glide.with(activity).load("https://ads.example/img/ad/rag_buxiansu/rag_buxiansu.png").apply(options).into(adImg);
        } catch (Exception e) {
            LogUtil2.d(TAG, "load error");
        }
    }

    // 展开或收起 vip group 的子线路
    private void toggleVipGroup(GroupLine groupLine, int position) {
        // The position passed in must be the group's current index in expandLinesDatas, because
        // children are inserted directly after it.
        LogUtil2.d(TAG, "groupLine:" + groupLine + ",position:" + position);
        List<GroupLine> total = expandLinesDatas;
        //设置展开收起状态
        if (groupLine.isClientExpandZ()) {
            // 已经展开了，就收缩
            List<GroupLine> temp = new ArrayList<>();
            // 把该group 下面的子线路删掉
            for (GroupLine neibour : total) {
                // Collapsing removes rows with the group's id whose parent flag is false. If none
                // are found, the group stays marked expanded and nothing is refreshed.
                if (neibour.getGroupId() == groupLine.getGroupId() && !neibour.isClientParentZ()) {
                    // 不是自己，只有子线路
                    temp.add(neibour);
                }
            }
            //修改收起的状态,并刷新
            if (temp.size() > 0) {
                groupLine.setClientExpandZ(false);
                total.removeAll(temp);
                adapter.notifyDataSetChanged();
            }
        } else {
            // 进行展开子线路
            List<GroupLine> addGeneric = new ArrayList<>();
            // Expanding adds one child row per mode-1 line in this group. Example: rows [G3, G7,
            // G9] with G7 at index 1 and two lines give [G3, G7, c, c, G9]. A group with no VIP
            // lines stays collapsed.
            for (VpnLine palmang : vpnLinesDatas) {
                // 判断是 VIP 线路，并且属于该 group
                if (palmang.getGroupId() == groupLine.getGroupId() && palmang.getMode() == 1) {
                    GroupLine child = new GroupLine();
                    child.setGroupId(groupLine.getGroupId());
                    child.setClientLineZ(palmang);

                    addGeneric.add(child);
                }
            }
            if (addGeneric.size() > 0) {
                groupLine.setClientExpandZ(true);
                //在选择的线路位置处,添加该条线路的所有子线路信息
                total.addAll(position + 1, addGeneric);
                adapter.notifyDataSetChanged();
            }
        }
    }

    //添加免费线路
    private void addFreeGroup(GroupRight groupRight) {
        // Only the B tab gets the auto-select parent. Clearing the list first keeps repeated loads
        // from stacking copies of it.
        if (FRAGMENT_B_KEY.equalsIgnoreCase(argument)) {
            //得到一条"自动选择"的线路
            GroupLine freeLineGroup = new GroupLine();
            freeLineGroup.setGroupName(getString(R.string.line_free_auto));
            freeLineGroup.setClientParentZ(true);
            freeLineGroup.setClientExpandZ(false);
            //添加一条"自动选择"，到免费线路上
            freelinesDatas.clear();
            freelinesDatas.add(freeLineGroup);
            groupRight.setGroupLineList(freelinesDatas);
        }
    }

    // 选择线路列表的收起与放下
    void toggleGroup(GroupLine groupLine, int position, int mode) {
        // Mode values other than MODE_VIP and MODE_FREE are ignored.
        if (mode == MODE_VIP) {
            toggleVipGroup(groupLine, position);
        } else if (mode == MODE_FREE) {
            toggleFreeGroup(groupLine, position);
        }
    }

    private void toggleFreeGroup(GroupLine groupLine, int position) {
        LogUtil2.d(TAG, "groupLine:" + groupLine + ",position:" + position);
        List<GroupLine> total = freelinesDatas;
        //设置展开收起状态
        if (groupLine.isClientExpandZ()) {
            // 已经展开了，就收缩
            List<GroupLine> temp = new ArrayList<>();
            // 把子线路删掉
            for (GroupLine neibour : total) {
                // Unlike the VIP case, every non-parent row is removed, whatever group it belongs
                // to.
                if (!neibour.isClientParentZ()) {
                    // 不是自己，只有子线路
                    temp.add(neibour);
                }
            }
            //修改收起的状态,并刷新
            if (temp.size() > 0) {
                groupLine.setClientExpandZ(false);
                total.removeAll(temp);
                adapter.notifyDataSetChanged();
            }
        } else {
            // 进行展开子线路
            List<GroupLine> addFree = new ArrayList<>();
            // Adds a row for every mode-0 line with no group filter; the child rows get no group
            // id.
            for (VpnLine palmang : vpnLinesDatas) {
                // 判断是 FREE 线路
                if (palmang.getMode() == 0) {
                    GroupLine child = new GroupLine();
                    child.setClientLineZ(palmang);

                    addFree.add(child);
                }
            }
            if (addFree.size() > 0) {
                groupLine.setClientExpandZ(true);

                total.addAll(position + 1, addFree);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 根据线路信号设置图标
     *
     * @param line
     * @param holder
     */
    void bindSignal(VpnLine line, com.zhy.adapter.recyclerview.base.ViewHolder holder) {
        //如果没有得到过 PING 的值，就显示 loading
        if (vpnLinesDatas != null && vpnLinesDatas.size() > 0 && line != null) {
            // The line's client signal is used as a rank and compared against the number of lines.
            int position = line.getClientSignal();

            // Only a line with a ping time counts as tested; an untested line keeps the progress
            // view showing.
            if (line.getPingTime() > 0) {
                holder.setVisible(R.id.load_data_progress, false);
                holder.setVisible(R.id.id_iv_line_signal, true);

                //如果延迟时间超时 (10000 ms is the ping's time-out value)
                if (line.getPingDelay() >= 10000) {
                    holder.setImageResource(R.id.id_iv_line_signal, R.drawable.delay_signal_no);
                } else {
                    // total is the line count plus one. Example: 9 lines give total 10. Ranks up
                    // to 3 show icon a, ranks 4 to 9 show icon b, and rank 10 or more shows icon
                    // c.
                    int total = vpnLinesDatas.size() + 1;
                    //如果信号强度 小于 总线路得 30%
                    if (position <= total * 0.3) {
                        holder.setImageResource(R.id.id_iv_line_signal, R.drawable.delay_signal_a);
                    } else if (position > total * 0.3 && position < total * 1.0) {
                        holder.setImageResource(R.id.id_iv_line_signal, R.drawable.delay_signal_b);
                    } else {
                        LogUtil2.d(TAG, "================= 显示一格信号 ====================");
                        holder.setImageResource(R.id.id_iv_line_signal, R.drawable.delay_signal_c);
                    }
                }
            } else {
                holder.setVisible(R.id.id_iv_line_signal, false);
                holder.setVisible(R.id.load_data_progress, true);
            }
        }
    }

    /**
     * Implemented by the host activity; onRetry is called when the retry button is tapped while
     * the load-failure view is showing.
     */
    public interface RetryCallback {
        void onRetry();
    }
}
