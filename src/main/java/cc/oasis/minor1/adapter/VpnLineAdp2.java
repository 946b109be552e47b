/*
 * Drives a RecyclerView list of VPN lines grouped into expandable groups, with a header row for
 * automatic selection and VIP/SVIP tabs and a footer row at the end. setData sorts and annotates
 * the caller's list and keeps it as the flat backing list. toggleGroupExpand later inserts child
 * rows into that same list or removes them. Row clicks go through onLineClick, onGroupClick and
 * onModeClick, which check membership and privilege and then apply the choice through
 * VpnLineManager, ask for confirmation while connected, or hand off to OnLineActionListener.
 * gameMode, tabMode and selectedLine are shared between the click handlers and onBindViewHolder.
 */
package cc.oasis.minor1.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import cc.oasis.minor1.KfjsqApplication;
import cc.oasis.minor1.KfjsqEntity.GroupLine;
import cc.oasis.minor1.KfjsqEntity.VpnLine;
import cc.oasis.minor1.KfjsqEntity.VpnLineName;
import cc.oasis.minor1.KfjsqUI.vpnline.VpnLineManager;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.AppDataHelper;
import cc.oasis.minor1.commonKfjsq.util.AnalyticsTracker;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqCommonDlg2;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter positions are the backing list shifted by one: position 0 is the header, the last
 * position is the footer, and each position p in between shows lines.get(p - 1). Example: with
 * four rows in lines, getItemCount is 6, positions 1 to 4 map to list indexes 0 to 3, and position
 * 5 is the footer.
 */
public class VpnLineAdp2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String TAG = "VpnLineAdp";
    private final LayoutInflater inflater;
    private final Activity context;
    /**
     * View-type codes for the header and footer. Every other position keeps the base adapter's
     * default type and is inflated as a group/line row in onCreateViewHolder.
     */
    private final int headViewType = 1001;
    private final int footViewType = 1002;
    /**
     * Flat backing list holding both parent group rows and synthetic child rows. A child row
     * carries its parent's group id plus one VpnLine set through setClientLineZ. It is the same
     * list object that was passed to setData, not a copy.
     */
    private List<GroupLine> lines;
    /**
     * Only the values 0 and 1 are handled in onLineClick and onGroupClick; for a VIP user any
     * other value makes those clicks do nothing.
     */
    private int tabMode = 0;// 0为VIP tab页,1为SVIP tab页
    /**
     * Holds the saved game line when the acceleration mode is 2 and the saved single line
     * otherwise. Each child row's line is compared to it with equals to draw the check mark.
     */
    private VpnLine selectedLine;// 当前选中线路
    /**
     * Last confirmation dialog shown by this adapter. Each confirmation-showing method first
     * dismisses it if it is still showing, so a new confirmation replaces an open one. The
     * privilege prompt is not stored here.
     */
    private KfjsqCommonDlg2 dialog;
    /**
     * Set only by setData, from acceleration mode 2.
     */
    private boolean gameMode = false; // 是否处于游戏模式
    private OnLineActionListener listener;
    /**
     * Language code compared with each VpnLineName language when labelling child rows; replaced by
     * VpnUtils.getLanguage on every setData.
     */
    private String language = "zh-cn";
    /**
     * Recomputed by setData only when the list passed in is non-empty; an empty list leaves the
     * previous value in place.
     */
    public boolean hasGameLine = false; //是否存在游戏专屏线路


    /**
     * Picks the initial selectedLine the same way setData does. gameMode stays false and lines
     * stays null until setData runs, so before that only the header and footer are counted.
     */
    public VpnLineAdp2(Activity context) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        if (AppDataHelper.getAccelerationMode(context) == 2) {
            selectedLine = VpnLineManager.getInstance().getSelectedGameLineSaved(context);
        } else {
            selectedLine = VpnLineManager.getSelectedLine(context);
        }

    }

    /**
     * 显示线路无权限提示对话框
     */
    private void showSelectPrivilegeDialog() {
        // Not stored in the dialog field, so the switch dialogs never dismiss it. On confirm its
        // only action is calling onPrivilegeConfirmed on the listener.
        new KfjsqCommonDlg2(context)
                .setTitleText(context.getResources().getString(R.string.select_privilege_toast), true)
                .setConfirmText(context.getResources().getString(R.string.string_update))
                .setTwoButtonVisible(false)
                .setSureClickListener(new KfjsqCommonDlg2.onSureClickListener() {
                    @Override
                    public void onSure(boolean isChecked) {
                        if (listener != null) {
                            listener.onPrivilegeConfirmed();
                        }
                    }
                })
                .show();
    }

    /**
     * 显示切换游戏模式提示对话框（从连接变为游戏）
     */
    private void showSwitchModeDialog(VpnLine target) {
        // Offered when a game line is clicked outside game mode. On confirm it stores acceleration
        // mode 2, saves the target as the game line, marks it selected, redraws and reports to the
        // listener.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        String title = context.getResources().getString(R.string.mode_switch_other);
        String sure = context.getResources().getString(R.string.connect_button);
        dialog = new KfjsqCommonDlg2(context).setTitleText(title, true)
                .setCancelText(context.getResources().getString(R.string.cancel))
                .setConfirmText(sure)
                .setSureClickListener(new KfjsqCommonDlg2.onSureClickListener() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onSure(boolean isChecked) {
                        // Writes acceleration mode 2 directly, but gameMode in this adapter is
                        // left as it is. The rows redrawn below therefore still use the old
                        // gameMode until setData is called again.
                        VpnUtils.putInt(context, "Acceleration_mode", 2);
                        VpnLineManager.setSelectedGameLine(context, target);
                        selectedLine = target;
                        dialog.dismiss();
                        notifyDataSetChanged();
                        if (listener != null) {
                            // Unlike applyLine, which passes a flag fixed by its caller, this path
                            // passes KfjsqApplication.vpnConnected as it reads at confirm time.
                            listener.onLineChanged(KfjsqApplication.vpnConnected);
                        }
                    }
                });

        dialog.show();
    }

    /**
     * 显示切换游戏模式提示对话框（从游戏变为连接）
     */
    private void showSwitchGameModeDialog() {
        // Offered when the user, in game mode, clicks a non-game line, a group auto item or an
        // auto-mode row. Confirming changes no state in this adapter and leaves the switch to the
        // listener's onGameModeSwitch; cancelling does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        String title = context.getResources().getString(R.string.mode_switch_game);
        String sure = context.getResources().getString(R.string.mode_switch_button);
        dialog = new KfjsqCommonDlg2(context).setTitleText(title, true)
                .setCancelText(context.getResources().getString(R.string.cancel))
                .setConfirmText(sure)
                .setSureClickListener(new KfjsqCommonDlg2.onSureClickListener() {
                    @Override
                    public void onSure(boolean isChecked) {
                        if (listener != null) {
                            listener.onGameModeSwitch();
                        }
                    }
                });

        dialog.show();
    }

    /**
     * 带确认对话框的线路切换
     */
    private void switchLineWithConfirm(VpnLine target, boolean isThridMode) {
        // A true "closed_ever_dialog" flag skips the confirmation and applies the line at once.
        // The flag is written only by the confirm button, from the dialog's checkbox, so
        // cancelling never changes it. Example: ticking the box and confirming stores true, and
        // the next switch while connected is applied without a dialog.
        boolean enable = VpnUtils.getBoolean(context, "closed_ever_dialog", false);
        if (enable) {
            applyLine(target, true, isThridMode);
        } else {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = new KfjsqCommonDlg2(context).setTitleText(context.getResources().getString(R.string.select_service_toast), true)
                    .setCancelText(context.getResources().getString(R.string.cancel))
                    .setConfirmText(context.getResources().getString(R.string.confirm))
                    .setShowCheckbox(true)
                    .setCancelClickListener(new KfjsqCommonDlg2.onCancelClickListener() {

                        @Override
                        public void onCancel() {
                            AnalyticsTracker.trackAlertPopupClick(context, "切换线路", "取消");
                        }
                    })
                    .setSureClickListener(new KfjsqCommonDlg2.onSureClickListener() {

                        @Override
                        public void onSure(boolean isChecked) {
                            // Passes true as isFirstClick because this method is reached only
                            // through switchLine while the VPN is connected.
                            applyLine(target, true, isThridMode);
                            VpnUtils.putBoolean(context, "closed_ever_dialog", isChecked);
                            AnalyticsTracker.trackAlertPopupChoice(context, "切换线路", "确定", isChecked);

                        }
                    });
            dialog.show();
            // The popup is tracked when shown, and the cancel and confirm listeners each track the
            // button pressed, so an answered dialog produces two analytics events.
            AnalyticsTracker.trackAlertPopup(context, "切换线路");
        }
    }

    /**
     * 带确认对话框的分组切换
     */
    @SuppressLint("NotifyDataSetChanged")
    private void selectGroupWithConfirm(GroupLine group) {
        // Same flag and dialog flow as switchLineWithConfirm, applied to a group: the selection
        // mode becomes MODE_GAME_GROUP and the group is saved, then the list redraws. Both the
        // skip path and the confirm path report true to onLineChanged, while applyGroup reports
        // false.
        boolean enable = VpnUtils.getBoolean(context, "closed_ever_dialog", false);
        if (enable) {
            VpnLineManager.setSelectMode(context, VpnLineManager.MODE_GAME_GROUP);
            VpnLineManager.setSelectedGroup(context, group);
            notifyDataSetChanged();
            if (listener != null) {
                listener.onLineChanged(true);
            }
        } else {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = new KfjsqCommonDlg2(context).setTitleText(context.getResources().getString(R.string.select_service_toast), true)
                    .setCancelText(context.getResources().getString(R.string.cancel))
                    .setConfirmText(context.getResources().getString(R.string.confirm))
                    .setShowCheckbox(true)
                    .setCancelClickListener(new KfjsqCommonDlg2.onCancelClickListener() {
                        @Override
                        public void onCancel() {
                            AnalyticsTracker.trackAlertPopupClick(context, "切换线路", "取消");
                        }
                    })
                    .setSureClickListener(new KfjsqCommonDlg2.onSureClickListener() {
                        @SuppressLint("NotifyDataSetChanged")
                        @Override
                        public void onSure(boolean isChecked) {
                            // Mode and group are saved before notifyDataSetChanged because
                            // onBindViewHolder reads both back from VpnLineManager to place the
                            // group's check mark.
                            VpnLineManager.setSelectMode(context, VpnLineManager.MODE_GAME_GROUP);
                            VpnLineManager.setSelectedGroup(context, group);
                            notifyDataSetChanged();
                            if (listener != null) {
                                listener.onLineChanged(true);
                            }
                            VpnUtils.putBoolean(context, "closed_ever_dialog", isChecked);
                            AnalyticsTracker.trackAlertPopupChoice(context, "切换线路", "确定", isChecked);
                        }
                    });
            dialog.show();
            AnalyticsTracker.trackAlertPopup(context, "切换线路");
        }
    }

    /**
     * 带确认对话框的模式切换
     */
    @SuppressLint("NotifyDataSetChanged")
    private void selectModeWithConfirm(int mode) {
        // Same flag and dialog flow as the other confirm methods, for the automatic modes. Both
        // applying paths save the mode, redraw and report true to onLineChanged.
        boolean enable = VpnUtils.getBoolean(context, "closed_ever_dialog", false);
        if (enable) {
            LogUtil2.log(TAG, "用户选择的模式 =" + mode);
            VpnLineManager.setSelectMode(context, mode);
            notifyDataSetChanged();
            if (listener != null) {
                listener.onLineChanged(true);
            }
        } else {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = new KfjsqCommonDlg2(context).setTitleText(context.getResources().getString(R.string.select_service_toast), true)
                    .setCancelText(context.getResources().getString(R.string.cancel))
                    .setConfirmText(context.getResources().getString(R.string.confirm))
                    .setShowCheckbox(true)
                    .setCancelClickListener(new KfjsqCommonDlg2.onCancelClickListener() {
                        @Override
                        public void onCancel() {
                            AnalyticsTracker.trackAlertPopupClick(context, "切换线路", "取消");
                        }
                    })
                    .setSureClickListener(new KfjsqCommonDlg2.onSureClickListener() {
                        @Override
                        public void onSure(boolean isChecked) {
                            LogUtil2.log(TAG, "用户选择的模式 =" + mode);
                            VpnLineManager.setSelectMode(context, mode);
                            notifyDataSetChanged();
                            if (listener != null) {
                                listener.onLineChanged(true);
                            }
                            VpnUtils.putBoolean(context, "closed_ever_dialog", isChecked);
                            AnalyticsTracker.trackAlertPopupChoice(context, "切换线路", "确定", isChecked);
                        }
                    });
            dialog.show();
            AnalyticsTracker.trackAlertPopup(context, "切换线路");
        }
    }

    /**
     * 打开会员页面
     */
    private void openVipPage(boolean isGameLine) {
        // Any open confirmation is closed before handing over. The listener receives the SVIP page
        // link when tabMode is 1 and the VIP page link otherwise, always with closeDialog true and
        // lineGame taken from the argument.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (listener != null) {
            listener.onOpenUrl(tabMode == 1 ? "speedin://myVip?page=svip" : "speedin://myVip?page=vip", true, isGameLine);
        }
    }

    /**
     * 应用线路选择
     */
    @SuppressLint("NotifyDataSetChanged")
    private void applyLine(VpnLine line, boolean isFirstClick, boolean isThridMode) {
        // isThridMode carries whether the clicked line is a game line. Game lines only replace the
        // saved game line and leave the selection mode alone. Other lines switch the mode to
        // MODE_SINGLE and replace the saved single line.
        if (isThridMode) {
            VpnLineManager.setSelectedGameLine(context, line);
        } else {
            VpnLineManager.setSelectMode(context, VpnLineManager.MODE_SINGLE);
            VpnLineManager.setSelectedLine(context, line);
        }
        // selectedLine is updated before notifyDataSetChanged so the rebinding rows compare
        // against the new line.
        selectedLine = line;
        notifyDataSetChanged();
        if (listener != null) {
            // onLineChanged gets true from every confirm path and false from every direct path,
            // which matches KfjsqApplication.vpnConnected at the time of the switch.
            listener.onLineChanged(isFirstClick);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void applyGroup(GroupLine group) {
        // Direct group switch used while the VPN is not connected: it saves MODE_GAME_GROUP and
        // the group, redraws, and reports false to onLineChanged.
        VpnLineManager.setSelectMode(context, VpnLineManager.MODE_GAME_GROUP);
        VpnLineManager.setSelectedGroup(context, group);
        notifyDataSetChanged();
        if (listener != null) {
            listener.onLineChanged(false);
        }
    }

    /**
     * 线路切换（vpnConnected 为真时需要确认）
     */
    private void switchLine(VpnLine target, boolean isThridMode) {
        // The connection flag is read at click time. When connected, the choice goes through the
        // confirm flow, which may skip its dialog; otherwise the line is applied at once.
        if (KfjsqApplication.vpnConnected) {
            switchLineWithConfirm(target, isThridMode);
        } else {
            applyLine(target, false, isThridMode);
        }
    }

    /**
     * 分组切换（vpnConnected 为真时需要确认）
     */
    private void switchGroup(GroupLine group) {
        // Same connected/not-connected split as switchLine, used for group selection.
        if (KfjsqApplication.vpnConnected) {
            selectGroupWithConfirm(group);
        } else {
            applyGroup(group);
        }
    }

    /**
     * 校验线路权限
     */
    private boolean checkLineAuth(VpnLine line) {
        // 线路未授权
        if (!VpnLineManager.getInstance().hasPrivilege(line)) {
            // Returns true when the line is blocked, after showing the upgrade prompt and tracking
            // a LineNoAuth event; callers return on true. Privilege is decided by
            // VpnLineManager.hasPrivilege.
            showSelectPrivilegeDialog();
            Map<String, Object> map = new HashMap<>();
            map.put("user_group_id", UserSession.getInstance().getVipGroupId(context));
            map.put("user_group_name", UserSession.getInstance().getVipGroupName(context));
            // The group lookup may return null. In that case the event carries only the user
            // fields and the line host, without the line group fields.
            GroupLine group = VpnLineManager.getInstance().findGroup(line.getGroupId());
            if (group != null) {
                map.put("line_group_id", group.getGroupId());
                map.put("line_group_name", group.getGroupName());
            }
            map.put("ip", line.getHost());
            trackEvent("LineNoAuth", map);
            return true;
        }
        return false;
    }

    /**
     * 校验分组权限
     */
    private boolean checkGroupAuth(GroupLine group) {
        // 分组未授权
        if (group.getPrivilege() == 0) {
            // Groups use a different test from lines: a privilege value of exactly 0 blocks the
            // group. The event carries an empty ip because a group has no single host.
            showSelectPrivilegeDialog();
            Map<String, Object> map = new HashMap<>();
            map.put("user_group_id", UserSession.getInstance().getVipGroupId(context));
            map.put("user_group_name", UserSession.getInstance().getVipGroupName(context));
            map.put("line_group_id", group.getGroupId());
            map.put("line_group_name", group.getGroupName());
            map.put("ip", "");
            trackEvent("LineNoAuth", map);
            return true;
        }
        return false;
    }

    /**
     * 组点击
     */
    private void onGroupClick(GroupLine group) {
        // Entry point for a group's auto item. The checks run in order: ignore null; ignore a
        // click on the group already selected in MODE_GAME_GROUP outside game mode; require VIP;
        // check privilege for the current tab. It then either asks to leave game mode or switches
        // the group.
        if (group == null) return;
        GroupLine keyGameGroup = VpnLineManager.getSelectedGroup(context);

        // 非游戏模式下点击已选中的分组，无需处理
        boolean toEarly = VpnLineManager.getSelectMode(context) == VpnLineManager.MODE_GAME_GROUP &&
                keyGameGroup != null && keyGameGroup.getGroupId() == group.getGroupId() && !gameMode;
        // In game mode the already-selected group still falls through, so the user is offered the
        // switch-game-mode dialog.
        if (toEarly) {
            return;
        }

        // 是VIP会员
        if (UserSession.getInstance().isVip(context)) {
            // The user's group name decides how a missing privilege is handled. Members of the
            // group matching the tab see the privilege prompt through checkGroupAuth; members of
            // other groups are sent to the membership page. Example: a speedin_vip user clicking
            // an unprivileged group on the SVIP tab goes to the SVIP page.
            String groupName = UserSession.getInstance().getVipGroupName(context);

            // VIP tab
            if (tabMode == 0) {
                // VIP用户组
                if ("speedin_vip".equalsIgnoreCase(groupName)) {
                    // 分组未授权
                    if (checkGroupAuth(group)) {
                        return;
                    }

                } else {
                    // 分组未授权
                    if (group.getPrivilege() == 0) {
                        openVipPage(false);
                        return;
                    }
                }

                // 游戏模式下需先切换模式
                if (gameMode) {
                    showSwitchGameModeDialog();
                } else {
                    switchGroup(group);
                }

                // SVIP tab
            } else if (tabMode == 1) {
                // SVIP用户组
                if ("speedin_svip".equalsIgnoreCase(groupName)) {
                    // 分组未授权
                    if (checkGroupAuth(group)) {
                        return;
                    }

                } else {
                    // 分组未授权
                    if (group.getPrivilege() == 0) {
                        openVipPage(false);
                        return;
                    }
                }

                // 游戏模式下需先切换模式
                if (gameMode) {
                    showSwitchGameModeDialog();
                } else {
                    switchGroup(group);
                }
            }

            // 非VIP
        } else {
            // Non-VIP users are sent to the membership page whatever the tab or the group's
            // privilege.
            openVipPage(false);
        }
    }

    /**
     * 线路点击
     */
    private void onLineClick(VpnLine line) {
        if (line == null) return;

        // A line counts as a game line when its Chinese name from
        // AnalyticsTracker.getChineseLineName contains "游戏". This flag picks between the game and
        // non-game paths below and is passed on to openVipPage.
        String groupName = AnalyticsTracker.getChineseLineName(line.getLineName());
        boolean isGameLine = false;
        if (!TextUtils.isEmpty(groupName) && groupName.contains("游戏")) {
            isGameLine = true;
        }

        // The early return below applies only in MODE_SINGLE. When an automatic or group mode is
        // active, clicking the remembered line applies it again.
        int mode = VpnLineManager.getSelectMode(context);
        LogUtil2.log(TAG, "groupName:" + groupName + "  isGameMode:" + gameMode + "  currentLine:" + line + "  selectedLine:" + selectedLine);
        LogUtil2.log(TAG, "1 isGameLine:" + isGameLine);

        // 当前选中线路，不需要切换
        if (mode == VpnLineManager.MODE_SINGLE && selectedLine != null && selectedLine.equals(line)) {
            return;
        }

        // Same membership and privilege rules as onGroupClick, except that lines are checked with
        // hasPrivilege and openVipPage receives the game-line flag.
        if (UserSession.getInstance().isVip(context)) {

            // VIP tab
            if (tabMode == 0) {

                // VIP用户组
                if ("speedin_vip".equalsIgnoreCase(UserSession.getInstance().getVipGroupName(context))) {
                    // 线路未授权
                    if (checkLineAuth(line)) {
                        return;
                    }
                } else {
                    // 线路未授权
                    if (!VpnLineManager.getInstance().hasPrivilege(line)) {
                        LogUtil2.log(TAG, "isGameLine:" + isGameLine);

                        openVipPage(isGameLine);
                        return;
                    }
                }

                // 按游戏模式/非游戏模式分两大分支处理
                if (gameMode) {
                    // Four cases. In game mode, a game line switches among game lines and a
                    // non-game line asks to leave game mode. Outside game mode, a game line asks
                    // to enter game mode through showSwitchModeDialog and a non-game line switches
                    // as a single line.
                    if (isGameLine) {
                        switchLine(line, isGameLine);
                    } else {
                        showSwitchGameModeDialog();
                    }

                } else {
                    if (isGameLine) {
                        showSwitchModeDialog(line);
                    } else {
                        switchLine(line, isGameLine);
                    }
                }

                // SVIP tab
            } else if (tabMode == 1) {
                // SVIP用户组
                if ("speedin_svip".equalsIgnoreCase(UserSession.getInstance().getVipGroupName(context))) {
                    // 线路未授权
                    if (checkLineAuth(line)) {
                        return;
                    }
                } else {
                    // 线路未授权
                    if (!VpnLineManager.getInstance().hasPrivilege(line)) {
                        openVipPage(isGameLine);
                        return;
                    }
                }

                // 按游戏模式/非游戏模式分两大分支处理
                if (gameMode) {
                    // The SVIP tab repeats the VIP tab's four cases; only the group name compared
                    // above differs.
                    if (isGameLine) {
                        switchLine(line, isGameLine);
                    } else {
                        showSwitchGameModeDialog();
                    }
                } else {
                    if (isGameLine) {
                        showSwitchModeDialog(line);
                    } else {
                        switchLine(line, isGameLine);

                    }
                }
            }

            // 非VIP
        } else {
            // Non-VIP users go to the membership page with the game-line flag attached.
            openVipPage(isGameLine);
        }
    }


    /**
     * 模式切换
     *
     * @param mode 模式：VpnLineManager.MODE_FREE或VpnLineManager.MODE_VIP
     */
    @SuppressLint("NotifyDataSetChanged")
    private void switchMode(int mode) {
        // Reached from onModeClick and from the header's free auto row. When connected it goes
        // through selectModeWithConfirm; otherwise the mode is saved, the rows are redrawn and
        // onLineChanged receives false.
        if (KfjsqApplication.vpnConnected) {
            selectModeWithConfirm(mode);
        } else {
            LogUtil2.log(TAG, "用户选择的模式 =" + mode);
            VpnLineManager.setSelectMode(context, mode);
            notifyDataSetChanged();
            if (listener != null) {
                listener.onLineChanged(false);
            }
        }
    }

    /**
     * 处理自动选择模式点击
     *
     * @param mode 模式：VpnLineManager.MODE_FREE或VpnLineManager.MODE_VIP
     */
    private void onModeClick(int mode) {
        // Used by the VIP auto row in group rows. The checks run in the order membership,
        // connecting, game mode, so a non-VIP user is sent to the membership page even while the
        // VPN is connecting.
        if (UserSession.getInstance().isVip(context)) {
            // While KfjsqApplication.vpnConnecting is true, mode clicks only show a toast and change
            // nothing. The same check guards the free row, the group auto row and the line rows.
            if (KfjsqApplication.vpnConnecting) {
                ToastUtil.showShortToastRes(context, R.string.lines_page_start_note);

            } else {
                // 游戏模式下点击进入连接模式
                if (gameMode) {
                    showSwitchGameModeDialog();
                } else {
                    switchMode(mode);
                }
            }
        } else {
            openVipPage(false);
        }
    }

    /**
     * A null line leaves the views untouched. Signal 3 and signal 2 each show their own icon and
     * hide the loading indicator. Every other value, including 0 and negatives, hides the icon and
     * shows the loading indicator.
     */
    private void updateSignalIcon(VpnLine line, View contentLayout) {
        if (line != null) {
            int signal = line.getClientSignal();
            ImageView iconLineSignal = contentLayout.findViewById(R.id.id_iv_line_signal);
            LinearLayout loadDataProgress = contentLayout.findViewById(R.id.load_data_progress);
            if (signal == 3) {
                loadDataProgress.setVisibility(View.GONE);
                iconLineSignal.setBackgroundResource(R.drawable.delay_signal_a);
                iconLineSignal.setVisibility(View.VISIBLE);
            } else if (signal == 2) {
                loadDataProgress.setVisibility(View.GONE);
                iconLineSignal.setBackgroundResource(R.drawable.delay_signal_b);
                iconLineSignal.setVisibility(View.VISIBLE);
            } else {
                //隐藏
                iconLineSignal.setVisibility(View.GONE);
                loadDataProgress.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is checked before the footer. With an empty list the count is 2, so position
        // 0 is the header and position 1 is the footer. All middle positions return the default
        // type, so parent and child rows share one view type and one layout.
        if (position == 0) {
            return headViewType;
        } else if (position == getItemCount() - 1) {
            return footViewType;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int p) {
        int position = p;
        // The three instanceof blocks are independent, and each holder matches exactly one of them
        // because the three holder classes are unrelated.
        if (holder instanceof HeadViewHolder) {
            final HeadViewHolder headHolder = (HeadViewHolder) holder;
            int mode = VpnLineManager.getSelectMode(context);
            // The free auto row is shown only when VpnLineManager reports a free group. Unlike the
            // VIP auto row, its click handler calls switchMode directly, without the membership
            // check in onModeClick.
            if (VpnLineManager.getInstance().hasFreeGroup) {
                headHolder.freeAutoLayout.setVisibility(View.VISIBLE);
                headHolder.freeAutoLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    @TutorDataInstrumented
                    public void onClick(View v) {
                        if (KfjsqApplication.vpnConnecting) {
                            ToastUtil.showShortToastRes(context, R.string.lines_page_start_note);

                        } else {
                            // 游戏模式下点击进入连接模式
                            if (gameMode) {
                                showSwitchGameModeDialog();
                            } else {
                                // 切换到模式
                                switchMode(VpnLineManager.MODE_FREE);
                            }
                        }
                        TutorDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

                // 当前处于【连接模式】 && 当前选中模式为 VpnLineManager.MODE_FREE 才选中
                if (gameMode || mode != VpnLineManager.MODE_FREE) {
                    headHolder.freeAutoSelectedIcon.setBackgroundResource(R.drawable.line_btn_unchecked);
                } else {
                    headHolder.freeAutoSelectedIcon.setBackgroundResource(R.drawable.line_btn_checked);
                }
            } else {
                LogUtil2.log(TAG, "头布局 不展示免费线路");
                headHolder.freeAutoLayout.setVisibility(View.GONE);
            }

            // The VIP area depends on hasGroupTwo, and its VIP/SVIP tab strip also on
            // hasGroupThree. The tab buttons only change tabMode, swap their own backgrounds and
            // call onTabSelected; this adapter does not redraw rows here.
            if (VpnLineManager.getInstance().hasGroupTwo) {
                headHolder.vipAutoLayoutBg.setVisibility(View.VISIBLE);
                if (VpnLineManager.getInstance().hasGroupThree) {
                    headHolder.vipSvipTab.setVisibility(View.VISIBLE);
                } else {
                    headHolder.vipSvipTab.setVisibility(View.GONE);
                }

                headHolder.vipTabButton.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("UseCompatLoadingForDrawables")
                    @Override
                    @TutorDataInstrumented
                    public void onClick(View v) {
                        // tabMode decides which membership page openVipPage targets, which group
                        // name the click handlers require, and which badge rebound child rows
                        // draw.
                        tabMode = 0;
                        headHolder.vipTabButton.setBackground(context.getResources().getDrawable(R.drawable.shape_line_card_tab));
                        headHolder.svipTabButton.setBackground(context.getResources().getDrawable(R.drawable.shape_line_card_tab_bg));

                        if (listener != null) {
                            listener.onTabSelected(0);
                        }
                        TutorDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

                headHolder.svipTabButton.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("UseCompatLoadingForDrawables")
                    @Override
                    @TutorDataInstrumented
                    public void onClick(View v) {
                        tabMode = 1;
                        headHolder.svipTabButton.setBackground(context.getResources().getDrawable(R.drawable.shape_line_card_tab));
                        headHolder.vipTabButton.setBackground(context.getResources().getDrawable(R.drawable.shape_line_card_tab_bg));

                        if (listener != null) {
                            listener.onTabSelected(1);
                        }
                        TutorDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

            } else {
                LogUtil2.log(TAG, "头布局 不展示VIP头布局");
                headHolder.vipAutoLayoutBg.setVisibility(View.GONE);
            }
        }

        if (holder instanceof GroupViewHolder) {
            // Shifts past the header so position indexes lines. finalPosition below captures this
            // list index for toggleGroupExpand.
            position -= 1;
            GroupViewHolder groupHolder = (GroupViewHolder) holder;
            final GroupLine group = lines.get(position);
            final int mode = VpnLineManager.getSelectMode(context);
            // Parent rows show the title layout and hide the content layout; child rows do the
            // reverse. Each branch sets the visibility of every part because a recycled holder may
            // last have shown the other kind of row.
            if (group.isClientParentZ()) {
                // 展示自动选择（处理层级最上面只有一个自动选择）
                if (group.isShowAuto()) {
                    // topLayout acts as a section heading and appears only on groups flagged by
                    // the showAuto pass in setData. For group type 0 the heading has no auto row;
                    // for any other type it carries the VIP automatic-selection row.
                    groupHolder.topLayout.setVisibility(View.VISIBLE);
                    if (group.getGroupType() == 0) {
                        groupHolder.titleText.setText(context.getResources().getString(R.string.line_game_line));
                        groupHolder.autoLayout.setVisibility(View.GONE);

                    } else {
                        groupHolder.titleText.setText(context.getResources().getString(R.string.line_app_line));
                        groupHolder.autoLayout.setVisibility(View.VISIBLE);
                        groupHolder.autoLayout.setOnClickListener(new View.OnClickListener() {

                            @Override
                            @TutorDataInstrumented
                            public void onClick(View v) {
                                onModeClick(VpnLineManager.MODE_VIP);
                                TutorDataAutoTrackHelper.trackViewOnClick(v);
                            }

                        });

                        // 当前处于【连接模式】 && 当前选中模式为 VpnLineManager.MODE_VIP才选中
                        if (!gameMode && mode == VpnLineManager.MODE_VIP) {
                            groupHolder.autoSelectedIcon.setBackgroundResource(R.drawable.line_btn_checked);
                        } else {
                            groupHolder.autoSelectedIcon.setBackgroundResource(R.drawable.line_btn_unchecked);
                        }

                    }

                    // position here is the list index, so the divider above the heading is hidden
                    // only when the heading is the first list row.
                    if (position == 0) {
                        groupHolder.topLineText.setVisibility(View.GONE);
                    } else {
                        groupHolder.topLineText.setVisibility(View.VISIBLE);
                    }

                } else {
                    groupHolder.topLayout.setVisibility(View.GONE);
                }
                groupHolder.titleLayout.setVisibility(View.VISIBLE);
                groupHolder.contentLayout.setVisibility(View.GONE);
                groupHolder.groupAutoItem.setVisibility(View.GONE);

                ((TextView) (groupHolder.titleLayout.findViewById(R.id.id_tv_group_name))).setText(group.getGroupName());
                TextView groupDesc = groupHolder.titleLayout.findViewById(R.id.id_tv_group_desc);
                if (!TextUtils.isEmpty(group.getGroupDesc())) {
                    groupDesc.setVisibility(View.VISIBLE);
                    groupDesc.setText(group.getGroupDesc());
                } else {
                    groupDesc.setVisibility(View.GONE);
                }

                // A failure while starting the Glide request is caught and only logged. The
                // placeholder is shown while the icon loads.
                try {
                    ((RequestBuilder) Glide.with(context).load(group.getIconUrl()).placeholder(R.drawable.line_icon_default)).into((ImageView) (groupHolder.titleLayout.findViewById(R.id.id_group_img)));
                } catch (Exception e) {
                    LogUtil2.log(TAG, "load Error");
                }

                ImageView expandButton = groupHolder.titleLayout.findViewById(R.id.id_iv_expand_arrow);
                // A rotation of 90 marks an expanded group. The group auto item appears only for
                // expanded groups where toggleGroupExpand or setData found at least one leaf line
                // with getAuto above 0.
                if (group.isClientExpandZ()) {
                    expandButton.setRotation(90f);
                    //处于展开状态时的自动按钮
                    if (group.isClientGroupAuto()) {
                        groupHolder.groupAutoItem.setVisibility(View.VISIBLE);
                    }
                } else {
                    expandButton.setRotation(0f);
                }

                // Captured as a final value for the click listener. It is the list index at bind
                // time, and it stays valid because every insertion or removal calls
                // notifyDataSetChanged and rebinds the rows.
                final int finalPosition = position;
                groupHolder.titleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @TutorDataInstrumented
                    public void onClick(View v) {
                        toggleGroupExpand(group, finalPosition);
                        TutorDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

                groupHolder.groupAutoItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @TutorDataInstrumented
                    public void onClick(View arg0) {
                        if (KfjsqApplication.vpnConnecting) {
                            ToastUtil.showShortToastRes(context, R.string.lines_page_start_note);

                        } else {
                            onGroupClick(group);
                        }
                        TutorDataAutoTrackHelper.trackViewOnClick(arg0);
                    }
                });

                // 根据当前选中的模式进行展示
                // 当前处于【连接模式】 && 当前选中模式为 VpnLineManager.MODE_GAME_GROUP才选中
                if (!gameMode && mode == VpnLineManager.MODE_GAME_GROUP) {
                    // The group is checked only outside game mode, in MODE_GAME_GROUP, when the
                    // saved group has the same id. Ids are compared rather than objects, so a
                    // reloaded group object still matches.
                    GroupLine keyGameGroup = VpnLineManager.getSelectedGroup(context);
                    if (keyGameGroup != null && keyGameGroup.getGroupId() == group.getGroupId()) {
                        groupHolder.groupAutoCheckedIcon.setBackgroundResource(R.drawable.line_btn_checked);
                    } else {
                        groupHolder.groupAutoCheckedIcon.setBackgroundResource(R.drawable.line_btn_unchecked);
                    }
                } else {
                    groupHolder.groupAutoCheckedIcon.setBackgroundResource(R.drawable.line_btn_unchecked);
                }

            } else {
                groupHolder.topLayout.setVisibility(View.GONE);
                groupHolder.titleLayout.setVisibility(View.GONE);
                groupHolder.groupAutoItem.setVisibility(View.GONE);

                List<VpnLineName> names = group.getClientLineZ().getLineName();
                // Shows the name whose language matches the app language, which comes from setData
                // and defaults to zh-cn. Without a name in that language, the host is shown.
                if (names != null && names.size() > 0) {
                    ((TextView) (groupHolder.contentLayout.findViewById(R.id.id_tv_line_name))).setText(group.getClientLineZ().getHost());
                    // The host was written first and is overwritten by each name whose language
                    // matches, so if several names share the language, the last one in the list is
                    // shown.
                    for (VpnLineName name : names) {
                        String lang = name.getLanguage();
                        if (language.equals(lang)) {
                            ((TextView) (groupHolder.contentLayout.findViewById(R.id.id_tv_line_name))).setText(name.getName());
                        }
                    }
                } else {
                    ((TextView) (groupHolder.contentLayout.findViewById(R.id.id_tv_line_name))).setText(group.getClientLineZ().getHost());
                }

                groupHolder.contentLayout.setVisibility(View.VISIBLE);
                groupHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @TutorDataInstrumented
                    public void onClick(View v) {
                        if (KfjsqApplication.vpnConnecting) {
                            ToastUtil.showShortToastRes(context, R.string.lines_page_start_note);
                        } else {
                            onLineClick(group.getClientLineZ());
                        }
                        TutorDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                // In game mode the check mark follows selectedLine whatever the selection mode.
                // Outside game mode only MODE_SINGLE marks a line, and every automatic or group
                // mode leaves all child rows unchecked.
                if (gameMode) {
                    // 游戏模式下的选中状态
                    ImageView vpnLineChecked = groupHolder.contentLayout.findViewById(R.id.id_iv_line_checked);
                    if (selectedLine != null && selectedLine.equals(group.getClientLineZ())) {
                        vpnLineChecked.setBackgroundResource(R.drawable.line_btn_checked);
                    } else {
                        vpnLineChecked.setBackgroundResource(R.drawable.line_btn_unchecked);
                    }
                } else { // 根据当前选中的模式进行展示
                    if (mode == VpnLineManager.MODE_SINGLE) {
                        ImageView vpnLineChecked = groupHolder.contentLayout.findViewById(R.id.id_iv_line_checked);
                        if (selectedLine != null && selectedLine.equals(group.getClientLineZ())) {
                            vpnLineChecked.setBackgroundResource(R.drawable.line_btn_checked);
                        } else {
                            vpnLineChecked.setBackgroundResource(R.drawable.line_btn_unchecked);
                        }
                    } else {
                        ImageView vpnLineChecked = groupHolder.contentLayout.findViewById(R.id.id_iv_line_checked);
                        vpnLineChecked.setBackgroundResource(R.drawable.line_btn_unchecked);
                    }
                }

                // The badge follows the current tab, not the line: tab 0 draws the VIP icon and
                // any other value draws the SVIP icon.
                if (tabMode == 0) {
                    groupHolder.vipIcon.setImageResource(R.drawable.line_icon_vip);
                } else {
                    groupHolder.vipIcon.setImageResource(R.drawable.line_icon_svip);
                }
                updateSignalIcon(group.getClientLineZ(), groupHolder.contentLayout);

            }
        }

        if (holder instanceof FootViewHolder) {
            FootViewHolder footHolder = (FootViewHolder) holder;
            // The footer text shows only when there is at least one row. With no data the list
            // shows just the header and an empty footer.
            if (lines != null && lines.size() > 0) {
                footHolder.footText.setVisibility(View.VISIBLE);
            } else {
                footHolder.footText.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        // Any type other than the header and footer codes, including the default 0, gets the
        // shared group/line layout.
        if (type == headViewType) {
            View view = inflater.inflate(R.layout.layout_item_line_head, parent, false);
            return new HeadViewHolder(view);
        } else if (type == footViewType) {
            View view = inflater.inflate(R.layout.layout_item_line_foot, parent, false);
            return new FootViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.layout_item_line_title_2, parent, false);
            return new GroupViewHolder(view);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void toggleGroupExpand(GroupLine group, int position) {
        // Collapsing removes every non-parent row with this group's id and clears the expanded
        // flag only if something was removed. Expanding builds one child row per leaf line and
        // inserts them right after the parent, at list index position + 1. Example: a parent at
        // list index 2 with three leaf lines gets children at indexes 3, 4 and 5, shown at adapter
        // positions 4 to 6.
        if (group.isClientExpandZ()) {
            List<GroupLine> removeLines = new ArrayList<>();
            for (GroupLine line : lines) {
                // Children are found by group id across the whole list, so position is not used on
                // collapse.
                if (line.getGroupId() == group.getGroupId() && !line.isClientParentZ()) {
                    removeLines.add(line);
                }
            }
            if (removeLines.size() > 0) {
                group.setClientExpandZ(false);
                lines.removeAll(removeLines);
                notifyDataSetChanged();
            }
        } else {
            List<GroupLine> addLines = new ArrayList<>();
            boolean clientGroupAuto = false;
            for (VpnLine item : group.getLeafNode()) {
                GroupLine subLine = new GroupLine();
                subLine.setGroupId(group.getGroupId());
                subLine.setClientLineZ(item);
                addLines.add(subLine);
                // Any leaf with getAuto above 0 makes the group show its auto item while expanded;
                // the flag is recomputed on every expand.
                if (item.getAuto() > 0) {
                    clientGroupAuto = true;
                }
            }
            // A group with no leaf lines stays collapsed, and nothing is redrawn.
            if (addLines.size() > 0) {
                group.setClientGroupAuto(clientGroupAuto);
                group.setClientExpandZ(true);
                lines.addAll(position + 1, addLines);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * 设置线路数据
     *
     * @param group 线路数据
     */
    public void setData(List<GroupLine> group) {
        // A null list is ignored and leaves the previous rows and state. An empty list is accepted
        // and shows only the header and footer.
        if (group == null) return;
        // language, gameMode and selectedLine are refreshed here so that rows rebound after this
        // call use the current settings. setData itself does not call notifyDataSetChanged.
        language = VpnUtils.getLanguage(context);
        final int accelerationMode = AppDataHelper.getAccelerationMode(context);
        // 获取当前模式
        gameMode = accelerationMode == 2;

        if (gameMode) {
            selectedLine = VpnLineManager.getInstance().getSelectedGameLineSaved(context);
        } else {
            selectedLine = VpnLineManager.getSelectedLine(context);
        }

        //group中元素排序
        Collections.sort(group, new Comparator<GroupLine>() {
            @Override
            public int compare(GroupLine o1, GroupLine o2) {
                // Sorts the caller's list in place: nulls first, then by group type, ascending in
                // acceleration mode 2 and descending otherwise. Integer.compare only folds the
                // difference into -1, 0 or 1. The sort is stable, so groups of equal type keep
                // their incoming order. Example: types 0, 1, 1 come out as 1, 1, 0 outside mode 2
                // and as 0, 1, 1 in mode 2.
                if (o1 == null && o2 == null) {
                    return 0;
                }
                if (o1 == null) {
                    return -1;
                }
                if (o2 == null) {
                    return 1;
                }
                int mode = 0;
                if (accelerationMode == 2) {
                    mode = o1.getGroupType() - o2.getGroupType();
                } else {
                    mode = o2.getGroupType() - o1.getGroupType();
                }
                return Integer.compare(mode, 0);
            }
        });

        if (group.size() > 0) {
            // The first pass clears every showAuto flag and sets hasGameLine when any group name
            // contains "游戏".
            hasGameLine = false;
            for (GroupLine line : group) {
                if (!TextUtils.isEmpty(line.getGroupName()) && line.getGroupName().contains("游戏")) {
                    hasGameLine = true;
                }
                line.setShowAuto(false);
            }
            // The first group always gets a section heading. The second pass gives a heading to
            // the first group of the other kind: in mode 2 the first name without "游戏", otherwise
            // the first name containing it. Groups with empty names are skipped. Example: outside
            // mode 2, sorted groups app-A, app-B, game-C mark app-A and game-C.
            GroupLine zero = group.get(0);
            if (zero != null) {
                zero.setShowAuto(true);
            }
            for (GroupLine line : group) {
                if (accelerationMode == 2 && !TextUtils.isEmpty(line.getGroupName()) && !line.getGroupName().contains("游戏")) {
                    line.setShowAuto(true);
                    break;
                }
                if (accelerationMode != 2 && !TextUtils.isEmpty(line.getGroupName()) && line.getGroupName().contains("游戏")) {
                    line.setShowAuto(true);
                    break;
                }
            }

            // In acceleration mode 2 the first group is opened in advance, using the same
            // child-row construction as toggleGroupExpand, so its lines show without a tap. The
            // children go in at index 1, right after that group.
            if (accelerationMode == 2) {
                GroupLine firstGroup = group.get(0);
                if (firstGroup != null && firstGroup.getLeafNode() != null && firstGroup.getLeafNode().size() > 0) {
                    List<GroupLine> addLines = new ArrayList<>();
                    boolean clientGroupAuto = false;
                    for (VpnLine item : firstGroup.getLeafNode()) {
                        GroupLine subLine = new GroupLine();
                        subLine.setGroupId(firstGroup.getGroupId());
                        subLine.setClientLineZ(item);
                        addLines.add(subLine);
                        if (item.getAuto() > 0) {
                            clientGroupAuto = true;
                        }
                    }
                    if (addLines.size() > 0) {
                        firstGroup.setClientGroupAuto(clientGroupAuto);
                        firstGroup.setClientExpandZ(true);
                        group.addAll(1, addLines);
                    }
                }
            }
        }
        // The adapter keeps the caller's list object. Later expands and collapses modify it, so
        // any other holder of that reference sees the inserted and removed rows.
        lines = group;
    }


    /**
     * 埋点回调
     */
    protected void trackEvent(String eventName, Map<String, Object> params) {
        // Being protected and non-final, this can be overridden by a subclass to route events
        // elsewhere; by default each event goes to AnalyticsTracker.
        AnalyticsTracker.track(context, eventName, params);
    }

    @Override
    public int getItemCount() {
        if (lines != null && lines.size() > 0) {
            // 添加“头布局”和“尾布局” ，所以总条目数得两个
            return lines.size() + 2;
        } else {
            return 2;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so a row's id changes whenever rows above it are inserted
        // or removed.
        return position;
    }


    public int getTabMode() {
        return tabMode;
    }

    /**
     * May be null. Every call site checks it first, so without a listener the clicks still save
     * selections but hand nothing off.
     */
    public void setListener(OnLineActionListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the value: rows are not redrawn and the tab button backgrounds are not changed.
     */
    public void setTabMode(int tabMode) {
        this.tabMode = tabMode;
    }

    /**
     * Callbacks to the hosting screen. onLineChanged receives true from both the dialog and the
     * skip-dialog paths while connected, false from direct switches, and the live connection flag
     * from the enter-game-mode dialog. onOpenUrl always receives closeDialog true from this
     * adapter.
     */
    public interface OnLineActionListener {
        void onTabSelected(int currentTab);

        // 触发模式切换
        void onGameModeSwitch();

        // 线路发生变更
        void onLineChanged(boolean isFirstClick);

        // 线路权限未通过
        void onPrivilegeConfirmed();

        // 触发打开会员链接
        void onOpenUrl(String url, boolean closeDialog, boolean lineGame);
    }

    /**
     * Looks up the header's views once at creation; onBindViewHolder sets their visibility and
     * listeners on each bind.
     */
    private static class HeadViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout freeAutoLayout;
        private final ImageView freeAutoSelectedIcon;
        private final LinearLayout vipAutoLayoutBg;
        private final TextView vipTabButton;
        private final TextView svipTabButton;

        private final LinearLayout vipSvipTab;

        HeadViewHolder(View itemView) {
            super(itemView);
            freeAutoLayout = itemView.findViewById(R.id.id_free_auto_layout);
            freeAutoSelectedIcon = itemView.findViewById(R.id.id_iv_free_auto_selected);
            vipAutoLayoutBg = itemView.findViewById(R.id.id_vip_auto_layout_bg);
            RelativeLayout vipAutoLayout = itemView.findViewById(R.id.id_vip_auto_layout);
            vipTabButton = itemView.findViewById(R.id.id_vip_tab_bt);
            svipTabButton = itemView.findViewById(R.id.id_svip_tab_bt);
            vipSvipTab = itemView.findViewById(R.id.id_vip_svip_tab);
        }
    }

    /**
     * One holder serves both parent and child rows of the shared layout. It holds the title,
     * content, heading and auto-item parts that onBindViewHolder shows or hides.
     */
    private static class GroupViewHolder extends RecyclerView.ViewHolder {
        private final View groupAutoItem;
        private final RelativeLayout contentLayout;
        private final RelativeLayout titleLayout;
        private final ImageView autoSelectedIcon;
        private final ImageView vipIcon;
        private final RelativeLayout topLayout;
        private final LinearLayout autoLayout;
        private final TextView titleText;
        private final TextView topLineText;
        private final ImageView groupAutoCheckedIcon;

        GroupViewHolder(@NonNull View itemView) {
            super(itemView);
            titleLayout = itemView.findViewById(R.id.id_item_rl_line_title);
            autoSelectedIcon = itemView.findViewById(R.id.id_iv_auto_selected);
            groupAutoCheckedIcon = itemView.findViewById(R.id.group_auto_checked);
            contentLayout = itemView.findViewById(R.id.id_item_rl_line_content);
            vipIcon = itemView.findViewById(R.id.id_iv_is_vip);
            groupAutoItem = itemView.findViewById(R.id.group_auto_item);
            topLayout = itemView.findViewById(R.id.id_group_top_layout);
            autoLayout = itemView.findViewById(R.id.id_auto_layout);
            titleText = itemView.findViewById(R.id.id_item_title);
            topLineText = itemView.findViewById(R.id.id_top_layout_line);
        }
    }

    /**
     * Holds the footer's single text view, which is shown only when the list has rows.
     */
    private static class FootViewHolder extends RecyclerView.ViewHolder {
        private final TextView footText;

        FootViewHolder(@NonNull View itemView) {
            super(itemView);
            footText = itemView.findViewById(R.id.id_food_top_radius);
        }
    }
}
