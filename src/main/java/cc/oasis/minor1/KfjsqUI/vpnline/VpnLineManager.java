/*
 * Keeps one shared list of VPN lines and one list of line groups, loaded from the server, a
 * preference cache or a bundled text file. updateGroups builds a two-level group tree from them
 * and sets the flags that decide the stored selection mode. Background tasks ping every line to
 * record its delay and a signal level, and report progress to Handlers registered under a tag.
 * Auto-selection sorts candidate lines by ping, takes lines from the fastest group plus required
 * ones, runs parallel download tests, and after four seconds gives the fastest few to a listener.
 * Loading has to happen before ping tests or selection, since both read lineList and the group
 * tree.
 */
package cc.oasis.minor1.KfjsqUI.vpnline;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import cc.oasis.minor1.KfjsqApplication;
import cc.oasis.minor1.KfjsqEntity.GroupLine;
import cc.oasis.minor1.KfjsqEntity.LineInfo;
import cc.oasis.minor1.KfjsqEntity.RepMsg;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.KfjsqEntity.VpnLine;
import cc.oasis.minor1.KfjsqEntity.VpnLineName;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.net.HttpApiClient;
import cc.oasis.minor1.commonKfjsq.util.AnalyticsTracker;
import cc.oasis.minor1.commonKfjsq.util.JsonUtil;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.commonKfjsq.util.AppDataHelper;
import cc.oasis.minor1.commonKfjsq.util.Constants;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.db.VpnLineDbUtils;

import com.net.test.NetworkTester;

import diagnosis.SpeedTestResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class VpnLineManager {
    public static final String FRAGMENT_TAG = "fragmentA";
    private static final String TAG = "a";
    // Handler 消息：测试进度更新 / 测试结束
    public static final int MSG_PING_UPDATE = 0;
    public static final int MSG_PING_FINISHED = 2;
    /**
     * Created eagerly during class initialisation, so getInstance needs no locking.
     */
    private static final VpnLineManager INSTANCE = new VpnLineManager();
    /**
     * Maps a caller's tag to its Handler. Ping tasks read it inside the class lock;
     * registerHandler and unregisterHandler write it without that lock.
     */
    private final Map<String, Handler> handlers = new HashMap<>();
    // 线路延迟测试是否结束
    public static boolean pingFinished = true;
    private boolean ruleUpdating = false;
    // apiLineGroup
    private final List<GroupLine> groupList = new CopyOnWriteArrayList<>();
    /**
     * requestLines replaces this list with a new object. The load paths only append to it while it
     * is empty.
     */
    private List<VpnLine> lineList = new CopyOnWriteArrayList<>();
    /**
     * updateGroups clears it and then points it at a fresh ArrayList of top-level groups. From
     * then on it is no longer copy-on-write, and getChildGroups catches
     * ConcurrentModificationException while reading it.
     */
    private List<GroupLine> topGroupList = new CopyOnWriteArrayList<>();
    /**
     * Rebuilt by updateGroups. The first three flags mean top-level group 1, 2 or 3 has a child
     * group with at least one line. The game flags come from child groups whose name contains 游戏.
     * refreshSelection reads them to choose the stored mode.
     */
    public boolean hasFreeGroup = false;
    public boolean hasGroupTwo = false;
    public boolean hasGroupThree = false;
    public boolean hasGamePrivilege = false;
    public boolean hasGameGroupTwo = false;
    public boolean hasGameGroupThree = false;
    /**
     * Filled by fillAutoLines after a speed test and copied out by getAutoLines. Depending on mode
     * it holds up to three lines, and may start with the placeholder from createAutoLine.
     */
    private final List<VpnLine> autoLines = new ArrayList<>();

    /**
     * A random id for the current ping run. Each task keeps the value it started with and drops
     * its result if a newer run has replaced it. The counters are only changed under the class
     * lock.
     */
    private static int pingSession = 0;
    private static int pingCounter = 0;
    private static int vipCounter = 0;

    /**
     * Count the finished download tests against the number started. They are reset by
     * startParallelPing and only used in log lines.
     */
    private static int completedTests = 0;

    /**
     * Tries an ICMP ping first. If that returns -1, it falls back to tcpPing on port 61002 with a
     * 5000 ms timeout and returns that result unchanged. pingLineTask treats -1 as a failure.
     */
    private int pingHost(String host) {
        int delayMs = NetworkTester.pingDefault(host);
        LogUtil2.info(TAG, "ICMPPing delay = " + delayMs);
        if (delayMs == -1) {
            LogUtil2.info(TAG, "ICMPPing 失败 换tcpPing");
            delayMs = NetworkTester.tcpPing("http://" + host + ":61002", 5000);
            LogUtil2.info(TAG, "tcpPing delay = " + delayMs);
        }
        return delayMs;
    }

    /**
     * Adds to the given set every leaf line of the group with this id whose groupAuto equals 2,
     * and returns the same set. Nothing is added if the id is not in groupList or the group has no
     * leaf lines. Leaf lines are only attached to child groups in updateGroups.
     */
    private HashSet<VpnLine> addRequiredLines(int groupId, HashSet<VpnLine> lines) {
        GroupLine groupLine = findGroup(groupId);
        if (groupLine != null) {
            List<VpnLine> lines2 = groupLine.getLeafNode();
            if (lines2 != null && lines2.size() > 0) {
                for (VpnLine vpnLine : lines2) {
                    LogUtil2.info(TAG, "寻找组内必选线路 " + vpnLine.getHost() + "   " + vpnLine.getGroupAuto());
                    if (vpnLine.getGroupAuto() == 2) {
                        lines.add(vpnLine);
                    }
                }
            }
        }
        return lines;
    }

    private static int totalTests = 0;
    /**
     * autoSelectLine reports through onResult: 1 with the chosen lines (null in single-line mode),
     * -1 when nothing is loaded or there are no candidates, and 0 for a null context.
     */
    public interface LineResultListener {

        void onResult(int code, List<VpnLine> fastList);

        void onProgress(int total);
    }

    /**
     * Parses the cached group JSON only while groupList is still empty. Once groups are in memory
     * it returns null, so ensureLoaded rebuilds the tree from the cache only on a cold start.
     */
    private List<GroupLine> loadCachedGroups(Context context) {
        // 检查 groupA 数据是否为空
        if (groupList.size() <= 0) {
            String json = VpnUtils.getString(context, "line_group_china", "");
            if (!TextUtils.isEmpty(json)) {
                return JsonUtil.jsonToList(json, GroupLine[].class);
            }
        }
        return null;
    }

    /**
     * getLineNameAsync passes the resolved top-level group id as the first argument.
     */
    public interface LineNameListener {
        void onLineName(int channelType, String name);
    }


    /**
     * Maps a group id to its top-level id by going up one level. A top-level group gives its own
     * id, a child gives its parent id, and an id not in groupList is returned unchanged. For
     * example, group 7 with parent 2 gives 2.
     */
    private int resolveGroupId(int groupId) {
        int id = groupId;
        GroupLine groupLine = findGroup(id);
        if (groupLine != null) {
            if (groupLine.getParentId() == 0) {
                id = groupLine.getGroupId();
            } else {
                id = groupLine.getParentId();
            }
        }
        LogUtil2.info(TAG, "id:" + id + ",groupId:" + groupId);
        return id;

    }


    /**
     * Set by the four-second timer and cleared by startParallelPing. Download tests that finish
     * after it is set do not record their speed.
     */
    private static boolean timeoutReached = false;//倒计时结束了吗
    /**
     * Preference keys read and written through VpnUtils. The selected-group key is declared
     * further down as SELECT_GROUP_KEY.
     */
    private static String SELECT_MODE_KEY = "user_select_mode";
    private static String SELECT_LINE_KEY = "user_select_line";//用户选中的线路
    private static String SELECT_GAME_LINE_KEY = "user_select_game_line"; //用户选中的游戏线路


    /**
     * Mode values as stored in the preference under SELECT_MODE_KEY. They are static but not
     * final.
     */
    public static int MODE_NONE = 0;//未选择
    public static int MODE_FREE = 1;//免费自动选路
    public static int MODE_VIP = 2;//会员自动选路
    public static int MODE_SINGLE = 3;//用户选择单条线路
    public static int MODE_GAME_GROUP = 4;//游戏模式的选路

    /**
     * Zero doubles as "not read yet". getSelectMode therefore goes back to preferences on every
     * call while the stored mode is MODE_NONE.
     */
    private static int cachedMode = 0;

    /**
     * Returns the in-memory mode when it is known, otherwise the stored int, with MODE_NONE when
     * nothing is stored.
     */
    public static int getSelectMode(Context context) {
        if (cachedMode == 0) {
            cachedMode = VpnUtils.getInt(context, SELECT_MODE_KEY, MODE_NONE);
        }
        return cachedMode;
    }

    /**
     * Deserialises a fresh copy on each call, not the object held in the group tree. Callers match
     * it against the tree by group id.
     */
    public static GroupLine getSelectedGroup(Context context) {
        String json = VpnUtils.getString(context, SELECT_GROUP_KEY, "");
        if (!TextUtils.isEmpty(json)) {
            return JsonUtil.fromJsonToObject(json, GroupLine.class);
        }
        return null;
    }

    /**
     * Like getSelectedGroup, this returns a fresh copy. Use findEqualLine or findLine to reach the
     * live instance in lineList.
     */
    public static VpnLine getSelectedLine(Context context) {
        String json = VpnUtils.getString(context, SELECT_LINE_KEY, "");
        if (!TextUtils.isEmpty(json)) {
            return JsonUtil.fromJsonToObject(json, VpnLine.class);
        }
        return null;
    }

    /**
     * If the group has no more lines than autoNum, all of them go into the set. Otherwise autoNum
     * random lines are removed from vpnLines, which changes the caller's list, so none is picked
     * twice. For example, five lines with autoNum 2 give two distinct lines and leave three in
     * vpnLines. An autoNum of 0 adds nothing from a non-empty group.
     */
    private HashSet<VpnLine> pickRandomLines(int autoNum, ArrayList<VpnLine> vpnLines, HashSet<VpnLine> vpnLineSet) {
        LogUtil2.info(TAG, "组内线路使用数量：" + autoNum + "组内线路数量：" + vpnLines.size());
        if (vpnLines.size() <= autoNum) {//组内线路全用上
            LogUtil2.info(TAG, "自动选路  组内线路 -->" + vpnLines);
            vpnLineSet.addAll(vpnLines);
        } else {
            Random random = new Random();
            for (int i = 0; i < autoNum; i++) {//组内随机取几条
                int result = random.nextInt(vpnLines.size());
                VpnLine v = vpnLines.remove(result);
                LogUtil2.info(TAG, "随机数：" + result + "  自动选路  组内线路 -->" + v.toString());
                vpnLineSet.add(v);
            }
        }
        return vpnLineSet;
    }
    /**
     * True for the three modes that pick lines automatically, and false for MODE_NONE and
     * MODE_SINGLE.
     */
    public static boolean isAutoMode(Context context) {
        int mode = getSelectMode(context);
        LogUtil2.info("=======>", "自动探测日志  mode=" + mode);
        if (mode == MODE_VIP || mode == MODE_FREE || mode == MODE_GAME_GROUP) {
            return true;
        }
        return false;
    }

    /**
     * Clears every line's signal level and counts the mode-1 lines first, because each task needs
     * that count to decide between two and three bars. Then it starts one background task per
     * line.
     */
    private void assignSignals(String tag, List<VpnLine> lineAllCopy) {
        int vipLineCount = 0;
        for (VpnLine line : lineAllCopy) {
            if (line == null) {
                continue;
            }

            line.setClientSignal(0);

            if (line.getMode() == 1) {
                vipLineCount++;
            }
        }

        //尝试ping每条线路以获取它们的延迟
        int listSize = lineAllCopy.size();
        for (VpnLine line : lineAllCopy) {
            // Passes the session id as read at this moment. Tasks from an older run compare it
            // with the current one and stop.
            pingLineTask(tag, line, pingSession, vipLineCount, listSize);
        }
    }

    /**
     * Sorts the tested lines by measured speed, fastest first, and fills autoLines from that
     * order. In single-line mode it reports success with a null list. Otherwise it uploads the
     * sorted results and passes the fastest few to the listener.
     */
    private void dispatchSortedLines(LineResultListener resultListener, HashSet<VpnLine> resultSet, int connectionMode) {
        List<VpnLine> sortList = new ArrayList<>(resultSet);
        //处理完成,排序并做成list
        Collections.sort(sortList, new Comparator<VpnLine>() {
            @Override
            public int compare(VpnLine o1, VpnLine o2) {
                if (o1 == null && o2 == null) return 0;
                if (o1 == null) return -1; // nulls come first
                if (o2 == null) return 1;
                //字段倒序, 从大到小排列
                return Double.compare(o2.getSpeed() - o1.getSpeed(), 0);
            }
        });

        fillAutoLines(sortList, connectionMode);

        if (connectionMode == MODE_SINGLE) {
            resultListener.onResult(1, null);
            return;
        }

        AnalyticsTracker.uploadPingCache(KfjsqApplication.getInstance(), false, sortList);

        // The result size comes from the "autoConnectionLinesFast" setting, default 3. With five
        // sorted lines the first three are returned; with three or fewer the whole sorted list is
        // returned.
        int fastLineNumber = VpnUtils.getInt(KfjsqApplication.getInstance(), "autoConnectionLinesFast", 3);

        if (sortList.size() > fastLineNumber) {
            List<VpnLine> fastList = new ArrayList<>();
            for (int i = 0; i < fastLineNumber; i++) {
                if (i < sortList.size()) {
                    fastList.add(sortList.get(i));
                    LogUtil2.info(TAG, "排序结果--> " + i + "  " + fastLineNumber + "  " + sortList.get(i).getSpeed() + "kb/s  " + sortList.get(i).getHost());
                }
            }
            resultListener.onResult(1, fastList);
        } else {
            resultListener.onResult(1, sortList);
        }
    }


    /**
     * Writes groupList as JSON under the key that loadCachedGroups reads. When the list is empty,
     * the previous cache is left in place.
     */
    private void saveGroups(Context context) {
        if (groupList != null && groupList.size() > 0) {
            // 转换处理过线路数据
            String json1 = JsonUtil.toJson2(new ArrayList(groupList));
            LogUtil2.info(TAG, "保存处理后的线路数据 组json = " + json1);
            LogUtil2.debug(TAG, "保存处理后的线路数据 组json = " + VpnUtils.encodeForLog(json1, true));
            VpnUtils.putString(context, "line_group_china", json1);
        }
    }

    /**
     * Updates the memory copy and the preference together, so getSelectMode stays in step with
     * later writes.
     */
    public static void setSelectMode(Context context, int mode) {
        cachedMode = mode;
        VpnUtils.putInt(context, SELECT_MODE_KEY, mode);
    }

    /**
     * Passing null stores an empty string, which getSelectedGameLineSaved reads back as no
     * selection. A null context is ignored.
     */
    public static void setSelectedGameLine(Context context, VpnLine line) {
        if (context == null) {
            return;
        }
        if (line != null) {
            String json = JsonUtil.toJson2(line);
            VpnUtils.putString(context, SELECT_GAME_LINE_KEY, json);
        } else {
            VpnUtils.putString(context, SELECT_GAME_LINE_KEY, "");
        }
    }

    /**
     * A daemon Timer fires once after 4000 ms and then cancels itself so its thread ends. It sets
     * timeoutReached first, so late download results are not recorded, and then saves and
     * dispatches the lines. The listener is therefore called on the timer thread.
     */
    private void scheduleFinishTimer(HashSet<VpnLine> resultSet, int connectionMode, LineResultListener resultListener) {
        Timer timer2 = new Timer(true);
        timer2.schedule(new TimerTask() {
            @Override
            public void run() {
                timer2.cancel();
                try {
                    timeoutReached = true;//timeOut为true意味着超时
                    LogUtil2.info(TAG, "-----------startTime2----结束计时----------");
                    saveLines(KfjsqApplication.getInstance(), "开启 VPN 时测速结束保存");
                    dispatchSortedLines(resultListener, resultSet, connectionMode);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }, 4 * 1000);
    }

    /**
     * Sorts the candidates by ping and finds the group of the fastest line. collectLines takes
     * required lines plus groupLimit random lines from that group. The list is then re-sorted by
     * ping plus configured delay, and the best linesToSelect2 lines are added before the speed
     * test starts.
     */
    private void selectFastestLines(int connectionMode, List<VpnLine> list, int groupLimit, int linesToSelect2, LineResultListener resultListener1) {
        //计算出自动选路的线路
        try {
            Collections.sort(list, new Comparator<VpnLine>() {//先按最快的排序,取最快的Group
                @Override
                public int compare(VpnLine o1, VpnLine o2) {
                    if (o1 == null && o2 == null) return 0;
                    if (o1 == null) return -1; // nulls come first
                    if (o2 == null) return 1;
                    //正序, 从小到大排列
                    return Integer.compare(o1.getPingDelay() - o2.getPingDelay(), 0);
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // runAutoSelect only calls this with a non-empty list, so index 0 exists.
        VpnLine fastLine = list.get(0);

        int id = fastLine.getGroupId();
        LogUtil2.info(TAG, "最快的线路组id=" + fastLine.getGroupId() + "   PingDelay=" + fastLine.getPingDelay());

        HashSet<VpnLine> resultSet = collectLines(list, groupLimit, id);

        try {
            Collections.sort(list, new Comparator<VpnLine>() {//按Ping值最好的排序
                @Override
                public int compare(VpnLine o1, VpnLine o2) {
                    if (o1 == null && o2 == null) return 0;
                    if (o1 == null) return -1; // nulls come first
                    if (o2 == null) return 1;
                    //正序, 从小到大排列
                    return Long.compare((long) o1.getPingDelay() + o1.getDelay(), (long) o2.getPingDelay() + o2.getDelay());
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // Limited to the list size so get never goes past the end.
        int num2 = linesToSelect2;
        if (num2 > list.size()) {
            num2 = list.size();
        }
        // resultSet is a HashSet, so a line already chosen as required or random is not added
        // twice, as judged by VpnLine's equals and hashCode.
        for (int i = 0; i < num2; i++) {
            VpnLine line = list.get(i);
            LogUtil2.info(TAG, "自动选路 ping值排序 " + (line.getPingDelay() + line.getDelay()) + "  前" + num2 + "线路 -->" + line.toString());
            resultSet.add(line);
        }

        startParallelPing(resultSet, connectionMode, resultListener1);
    }

    /**
     * A null or empty candidate list reports -1 without starting any test.
     */
    private void runAutoSelect(int connectionMode, List<VpnLine> list, int linesToSelect, int groupLimit, LineResultListener resultListener) {
        if (list != null && list.size() > 0) {
            LogUtil2.info(TAG, "needNumber = " + linesToSelect + " , groupFastLineNumber = " + groupLimit);
            selectFastestLines(connectionMode, list, groupLimit, linesToSelect, resultListener);
        } else {
            resultListener.onResult(-1, null);
        }
    }

    private void startParallelPing(HashSet<VpnLine> pingList, int connectionMode, LineResultListener resultListener) {
        timeoutReached = false;
        completedTests = 0;
        totalTests = pingList.size();
        int downSize = VpnUtils.getInt(KfjsqApplication.getInstance(), "test_file_size", 500);//默认500k
        for (VpnLine line : pingList) {
            line.setSpeed(0);
            line.setSpeedTime(System.currentTimeMillis());
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    String e = "http://" + line.getHost() + ":61002/" + downSize + "k";
                    SpeedTestResult result = NetworkTester.createDownloadTask(e, 4000L);//默认四秒
                    // Holds the class lock shared with pingLineTask and requestLines, so the
                    // counters and the timeout check cannot overlap.
                    synchronized (VpnLineManager.class) {
                        completedTests++;
                        String lineName = VpnUtils.lineNameToString(line.getLineName());
                        // After the timeout the line keeps the speed 0 set before the download, so
                        // it sorts last in dispatchSortedLines.
                        if (timeoutReached) {//timeOut==true 意味着超时了
                            LogUtil2.info(TAG, "计时结束 并行测试结果--> " + completedTests + "  " + totalTests + "  " + line.getSpeed() + "kb/s" + "  " + result.getDownloadUrl() + "  " + lineName);
                        } else {//还没到4秒
                            line.setSpeedTime(System.currentTimeMillis());
                            line.setSpeed(result.getDownloadSpeed());
                            LogUtil2.info(TAG, "并行测试结果--> " + completedTests + "  " + totalTests + "  " + line.getSpeed() + "kb/s" + "  " + result.getDownloadUrl() + "  " + lineName);
                        }
                    }
                }
            });
        }
        LogUtil2.info(TAG, "-----------startTime2----开始计时----------");
        scheduleFinishTimer(pingList, connectionMode, resultListener);
    }

    /**
     * First marks and records the ids of groups that own at least one of the given lines. It then
     * refills groupList, sets the mode flags, and attaches child groups and leaf lines under each
     * top-level group. Leaf lines come from the lineList field, not the lines argument, so callers
     * assign lineList first. Only two levels are linked.
     */
    private synchronized void updateGroups(List<VpnLine> lines, List<GroupLine> lineGroups) {
        // 处理group
        List<Integer> groupIds = new ArrayList<>();
        for (VpnLine l : lines) {
            for (GroupLine group : lineGroups) {
                if (group != null && group.getGroupId() == l.getGroupId()) {
                    group.setClientParentZ(true);
                    if (!groupIds.contains(group.getGroupId())) {// group的群id
                        groupIds.add(group.getGroupId());
                    }
                    break;
                }
            }
        }
        // Same CopyOnWriteArrayList instance, so a list obtained earlier from getGroupList sees the
        // rebuilt content.
        groupList.clear();
        List<GroupLine> parentList = new ArrayList<>();
        for (GroupLine group : lineGroups) {
            if (group == null) {
                continue;
            }
            // When the isVivo flag is set, groups whose name contains 港澳台 are left out of both
            // groupList and the tree.
            if (KfjsqApplication.isVivo && group.getGroupName().contains("港澳台")) {//过滤港澳台
                continue;
            }
            if (groupIds.contains(group.getGroupId())) {
                if (!TextUtils.isEmpty(group.getGroupName()) && group.getGroupName().contains("游戏")) {
                    // Only groups that own lines get a type here: 0 when the name contains 游戏, 1
                    // otherwise.
                    group.setGroupType(0);
                } else {
                    group.setGroupType(1);
                }
                groupList.add(group);
            }
            LogUtil2.info(TAG, "组信息 --> " + group.getParentId() + " " + group.getGroupId() + " " + group.getGroupName());
            int level = group.getParentId();
            // Every top-level group is kept whether or not it owns lines, because the tree is
            // built from these.
            if (level == 0) {//parentA
                parentList.add(group);
                groupList.add(group);
            }
        }
        // All six flags are cleared before the scan, so a flag stays set only if the new data
        // still supports it.
        hasFreeGroup = false;
        hasGroupTwo = false;
        hasGroupThree = false;
        hasGamePrivilege = false;
        hasGameGroupTwo = false;
        hasGameGroupThree = false;
        if (parentList.size() > 0) {//有顶层分组
            for (GroupLine parent : parentList) {
                if (parent == null) {
                    continue;
                }
                List<GroupLine> subGroups = new ArrayList<>();
                for (GroupLine subGroup : groupList) {
                    if (subGroup == null) continue;
                    if (parent.getGroupId() == subGroup.getParentId()) {
                        subGroup.setClientParentZ(true);
                        subGroups.add(subGroup);

                        List<VpnLine> leafNode = new ArrayList<>();
                        // A child group with no matching lines still gets an empty leaf list.
                        // getVipLines relies on that when it reads sizes without a null check.
                        for (VpnLine line : lineList) {
                            if (line.getGroupId() == subGroup.getGroupId()) {
                                leafNode.add(line);

                                //加速模式的选择
                                if (parent.getGroupId() == 1 && !hasFreeGroup) {
                                    hasFreeGroup = true;
                                }
                                if (parent.getGroupId() == 2 && !hasGroupTwo) {
                                    hasGroupTwo = true;
                                }
                                if (parent.getGroupId() == 3 && !hasGroupThree) {
                                    hasGroupThree = true;
                                }

                                String subGroupName = subGroup.getGroupName();
                                //游戏模式的选择
                                if (!TextUtils.isEmpty(subGroupName) && subGroupName.contains("游戏")) {
                                    if (subGroup.getPrivilege() > 0) {
                                        hasGamePrivilege = true;
                                    }
                                    if (subGroup.getParentId() == 2) {
                                        hasGameGroupTwo = true;
                                    } else if (subGroup.getParentId() == 3) {
                                        hasGameGroupThree = true;
                                    }
                                }
                            }
                        }
                        subGroup.setLeafNode(leafNode);
                    }
                }
                parent.setChildNode(subGroups);
            }
        }
        topGroupList.clear();
        topGroupList = parentList;
    }

    /**
     * Sends a "FailDownloadRulesFile" event for every outcome. A 200 response with a body gives
     * status 1. An empty body, the 4097 state made by reportEmptyUrl, or any other state gives
     * status 0, with the reason or state code as msg.
     */
    private void reportRuleFail(Context context, VpnLine line, String url, RepMsg repMsg) {
        Map<String, Object> eventValueMap = new HashMap<>();
        if (repMsg.getState() == 200) {
            if (TextUtils.isEmpty(repMsg.getBody())) {
                eventValueMap.put("status", "0");
                eventValueMap.put("msg", "内容为空");
            } else {
                eventValueMap.put("status", "1");
            }
        } else if (repMsg.getState() == 4097) {
            eventValueMap.put("status", "0");
            eventValueMap.put("msg", repMsg.getBody());
        } else {
            eventValueMap.put("msg", repMsg.getState());
            eventValueMap.put("status", "0");
        }
        eventValueMap.put("smart_mode", AppDataHelper.getAccelerationMode(context));
        eventValueMap.put("line", line.getHost());
        eventValueMap.put("port", line.getPort());
        eventValueMap.put("line_name", AnalyticsTracker.getChineseLineName(line.getLineName()));
        eventValueMap.put("download_url", url);
        AnalyticsTracker.track(context, "FailDownloadRulesFile", eventValueMap);
    }

    /**
     * Collects the file names from each line's rule URL and default rule URL and asks the database
     * which of them need syncing. For each such name it downloads the URLs that contain it until
     * one succeeds. The ruleUpdating flag makes overlapping calls return at once.
     */
    private void updateRuleFiles(Context context) {
        if (ruleUpdating) {
            return;
        }
        if (context == null) {
            return;
        }
        ruleUpdating = true;
        VpnLineDbUtils dbLine = new VpnLineDbUtils(context, Constants.DB_PATH_FORMAT);
        Map<String, VpnLine> tmp = new HashMap<>();
        List<String> rulesNames = new ArrayList<>();
        List<VpnLine> rules = new ArrayList<>(lineList);
        for (VpnLine line : rules) {
            if (line == null) continue;
            //添加rulUrl到tmp中
            {
                String url = line.getRuleUrl();
                if (!TextUtils.isEmpty(url) && url.contains("/")) {//如果url有 / 的话
                    String fileName = url.substring(url.lastIndexOf("/") + 1);//取 fileName
                    if (!rulesNames.contains(fileName)) {
                        rulesNames.add(fileName);
                    }
                    // When several lines share a URL, the map keeps the last one, which is the
                    // line named in the report.
                    tmp.put(url, line);
                } else {
                    LogUtil2.info(TAG, "没有规则文件 " + line.getRuleUrl());
                    reportEmptyUrl(context, line);
                }

            }
            //添加DefaultRuleUrl到tmp中
            {
                String url = line.getDefaultRuleUrl();
                if (!TextUtils.isEmpty(url) && url.contains("/")) {//如果url有 / 的话
                    String fileName = url.substring(url.lastIndexOf("/") + 1);//取 fileName
                    if (!rulesNames.contains(fileName)) {
                        rulesNames.add(fileName);
                    }
                    tmp.put(url, line);
                } else {
                    LogUtil2.info(TAG, "没有规则文件 d " + line.getDefaultRuleUrl());
                    reportEmptyUrl(context, line);
                }
            }
        }
        LogUtil2.info(TAG, "1 需要更新规则文件urls:" + rulesNames);
        List<String> syncList = dbLine.syncRuleUrls(rulesNames);
        LogUtil2.info(TAG, "2 需要更新规则文件urls:" + syncList);
        if (syncList != null && syncList.size() > 0) {
            for (String rulesName : syncList) {
                for (String url : tmp.keySet()) {
                    // This is a substring match, so a name is tried against every collected URL
                    // that contains it.
                    if (url.contains(rulesName)) {
                        // 下载对应的规则文件
                        RepMsg repMsg = HttpApiClient.getInstance().get(url);
                        if (repMsg.getState() == 200 && !TextUtils.isEmpty(repMsg.getBody())) { //规则文件更新成功
                            LogUtil2.debug(TAG, "规则文件更新 成功 " + url + tmp.get(url).toString());
                            LogUtil2.debug(TAG, "规则文件更新 成功 " + repMsg.getBody());
                            LogUtil2.debug(TAG, "规则文件更新 成功 " + VpnUtils.encodeForLog(repMsg.getBody(), false));
                            dbLine.saveRuleFile(rulesName, repMsg.getBody());
                            // 规则文件下载 成功 报告 log
                            reportRuleFail(context, tmp.get(url), url, repMsg);
                            // Stops at the first successful URL for this name. After a failure the
                            // next matching URL is tried.
                            break;
                        } else {
                            LogUtil2.info(TAG, "规则文件更新 失败 " + url);
                            // 规则文件下载 失败 报告 log
                            reportRuleFail(context, tmp.get(url), url, repMsg);
                        }
                    }
                }
            }
        }
        ruleUpdating = false;
    }

    /**
     * Builds a local response with state 4097 and a fixed body, so reportRuleFail records status 0
     * with that body as msg.
     */
    private void reportEmptyUrl(Context context, VpnLine line) {
        RepMsg msg = new RepMsg();
        msg.setState(4097);
        msg.setBody("地址为空");
        reportRuleFail(context, line, "", msg);
    }

    /**
     * Skipped entirely while vpnConnected is set, including the broadcast. Otherwise it keeps the
     * stored mode consistent with the groups that still have lines and then tells listeners that
     * the lines changed.
     */
    private void refreshSelection(Context context, List<VpnLine> lineList) {
        // 处理用户选择的线路
        if (KfjsqApplication.vpnConnected) {
            return;
        }
        // With no mode stored, a VIP user with lines under group 2 or 3 gets VIP mode, otherwise
        // the free mode if free lines exist, otherwise no mode.
        int mode = getSelectMode(context);
        if (mode == MODE_NONE) {
            if (UserSession.getInstance().isVip(context) && (hasGroupTwo || hasGroupThree)) {
                setSelectMode(context, VpnLineManager.MODE_VIP);
            } else if (hasFreeGroup) {
                setSelectMode(context, VpnLineManager.MODE_FREE);
            } else setSelectMode(context, VpnLineManager.MODE_NONE);
        } else if (mode == MODE_FREE) {//如果用户选择的是免费模式
            if (!hasFreeGroup) {//如果没有免费的线路
                if (hasGroupTwo || hasGroupThree) {
                    setSelectMode(context, VpnLineManager.MODE_VIP);
                } else setSelectMode(context, VpnLineManager.MODE_NONE);
            }
        } else if (mode == MODE_VIP) {//如果用户选择的是VIP模式
            // A stored VIP mode is left as it is when the user is no longer VIP or the VIP groups
            // are gone.
            if (UserSession.getInstance().isVip(context) && (hasGroupTwo || hasGroupThree)) {
                setSelectMode(context, MODE_VIP);
            }
        } else if (mode == MODE_GAME_GROUP) {//如果用户选择的是VIP游戏组
            GroupLine groupLine = getSelectedGroup(context);
            GroupLine selectedGroup = null;
            if (groupLine != null) {
                List<GroupLine> subs = getChildGroups(groupLine.getParentId());
                if (subs != null && subs.size() > 0) {
                    for (GroupLine subItem : subs) {
                        if (subItem == null) continue;
                        if (subItem.getGroupId() == groupLine.getGroupId()) {
                            selectedGroup = subItem;
                        }
                    }
                }
            }

            // When the saved game group still exists with privilege 1, the copy from the new tree
            // is saved over it. When it exists without privilege 1, nothing changes.
            if (selectedGroup != null && selectedGroup.getPrivilege() == 1) {
                setSelectedGroup(context, selectedGroup);
            } else if (selectedGroup == null) {//选中的游戏组已不存在
                //重新判断一个选项
                if (UserSession.getInstance().isVip(context) && (hasGroupTwo || hasGroupThree)) {
                    setSelectMode(context, VpnLineManager.MODE_VIP);
                } else if (hasFreeGroup) {
                    setSelectMode(context, VpnLineManager.MODE_FREE);
                } else setSelectMode(context, VpnLineManager.MODE_NONE);
            }
        } else if (mode == VpnLineManager.MODE_SINGLE) {
            // 用户选中单条线路的,判断线路是否存在,
            VpnLine selected = getSelectedLine(context);
            // Relies on VpnLine equality, because the saved line is a deserialised copy.
            if (selected == null || !lineList.contains(selected)) {//如果之前选中的线路已经被删除,重置选择模式,回到看情况分配模式
                if (UserSession.getInstance().isVip(context) && (hasGroupTwo || hasGroupThree)) {
                    setSelectMode(context, MODE_VIP);
                } else if (hasFreeGroup) {
                    setSelectMode(context, MODE_FREE);
                } else setSelectMode(context, MODE_NONE);
            }
        }
        VpnLine gameLineSaved = getSelectedGameLineSaved(context);
        if (gameLineSaved != null && !lineList.contains(gameLineSaved)) {//用户所选游戏线路被删掉了
            setSelectedGameLine(context, null);
        }
        //通知外部
        if (context != null) {
            // Sent only when the early return above was not taken, so listeners hear nothing while
            // connected.
            Intent intent = new Intent("cc.oasis.minor1.main.update_lines");
            context.sendBroadcast(intent);
        }
    }

    /**
     * Builds a placeholder line with host "auto" and names in three languages. fillAutoLines puts
     * it at the front of the list in game, free and single modes.
     */
    private VpnLine createAutoLine() {
        VpnLine autoSelectLine = new VpnLine();
        autoSelectLine.setHost("auto");
        List<VpnLineName> names = new ArrayList<>();
        VpnLineName zh = new VpnLineName("zh-cn", "自动选路");
        names.add(zh);
        VpnLineName tw = new VpnLineName("zh-tw", "自動選擇線路");
        names.add(tw);
        VpnLineName en = new VpnLineName("en", "Auto Selection");
        names.add(en);
        autoSelectLine.setLineName(names);
        return autoSelectLine;
    }

    /**
     * Rebuilds autoLines according to the mode. VIP takes up to three of the fastest lines. Game
     * mode takes up to two, with the placeholder in front. Free mode ignores sortList apart from
     * its emptiness and picks from the 直连 child of group 2. Single mode takes up to two lines
     * other than the saved one, with the placeholder in front.
     */
    private void fillAutoLines(List<VpnLine> sortList, int connectionMode) {
        autoLines.clear();
        if (sortList != null && sortList.size() > 0) {
            if (connectionMode == VpnLineManager.MODE_VIP) {
                for (VpnLine line : sortList) {
                    autoLines.add(line);
                    if (autoLines.size() == 3) {
                        break;
                    }
                }
            } else if (connectionMode == VpnLineManager.MODE_GAME_GROUP) {
                for (VpnLine line : sortList) {
                    autoLines.add(line);
                    if (autoLines.size() == 2) {
                        break;
                    }
                }
                autoLines.add(0, createAutoLine());
            } else if (connectionMode == VpnLineManager.MODE_FREE) {
                // Looks up the children of top-level group 2 here, not group 1, which getFreeLines
                // reads.
                List<GroupLine> freeLines = getChildGroups(2);
                if (freeLines == null) {
                    freeLines = new ArrayList<>();
                }
                GroupLine zhijianLine = null;
                for (GroupLine groupLine : freeLines) {
                    if (groupLine.getGroupName().contains("直连")) {
                        zhijianLine = groupLine;
                        break;
                    }
                }
                if (zhijianLine != null && zhijianLine.getLeafNode() != null && zhijianLine.getLeafNode().size() > 0) {
                    List<VpnLine> leafNode = zhijianLine.getLeafNode();
                    if (leafNode != null && leafNode.size() > 0) {
                        Random random = new Random();
                        int index = random.nextInt(leafNode.size());
                        autoLines.add(leafNode.get(index));
                        // Adds the next leaf, or when the random pick is the last leaf, the one
                        // before it. With four leaves and index 3, index becomes 4, then 2, so
                        // leaf 2 is added. With one leaf nothing more is added.
                        index = index + 1;
                        if (index < leafNode.size()) {
                            autoLines.add(leafNode.get(index));
                        } else {
                            index = index - 2;
                            if (index >= 0) {
                                autoLines.add(leafNode.get(index));
                            }
                        }
                    }
                }

                autoLines.add(0, createAutoLine());
            } else if (connectionMode == VpnLineManager.MODE_SINGLE) {
                VpnLine single = getSelectedLine(KfjsqApplication.getInstance());
                for (VpnLine line : sortList) {
                    // Lines equal to the saved single selection are skipped, so the alternatives
                    // differ from it.
                    if (!line.equals(single)) {
                        autoLines.add(line);
                    }
                    if (autoLines.size() == 2) {
                        break;
                    }
                }
                autoLines.add(0, createAutoLine());
            }
        }
    }

    /**
     * Unlike setSelectedGameLine, a null line is ignored, so the previous selection stays stored.
     */
    public static void setSelectedLine(Context context, VpnLine line) {
        if (context == null || line == null) {
            return;
        }
        String json = JsonUtil.toJson2(line);
        VpnUtils.putString(context, SELECT_LINE_KEY, json);
    }

    /**
     * Adds every line in the list whose auto flag is 2, then the given number of random lines from
     * the group with this id, then that group's leaf lines whose groupAuto is 2. It is called with
     * the group limit, so the default of 0 adds no random lines.
     */
    private HashSet<VpnLine> collectLines(List<VpnLine> list, int linesToSelect, int id) {
        HashSet<VpnLine> resultSet = new HashSet<>();
        ArrayList<VpnLine> autoLines1 = new ArrayList<>();
        for (VpnLine line : list) {
            if (line.getAuto() == 2) {//必选线路
                LogUtil2.info(TAG, "自动选路 必选线路 -->" + line.toString());
                resultSet.add(line);
            }
            if (line.getGroupId() == id) {
                autoLines1.add(line);
            }
        }

        pickRandomLines(linesToSelect, autoLines1, resultSet);
        addRequiredLines(id, resultSet);
        return resultSet;
    }

    /**
     * Gathers the leaf lines of every child of top-level group 1. The result is empty before
     * updateGroups has built the tree.
     */
    public List<VpnLine> getFreeLines() {
        List<VpnLine> freeLines = new ArrayList<>();
        List<GroupLine> subGroup = getChildGroups(1);
        if (subGroup != null && subGroup.size() > 0) {
            for (GroupLine line : subGroup) {
                if (line.getLeafNode() != null && line.getLeafNode().size() > 0) {
                    freeLines.addAll(line.getLeafNode());
                }
            }
        }
        return freeLines;
    }

    /**
     * A linear scan that returns the first group in groupList with the id, or null.
     */
    public GroupLine findGroup(int id) {
        for (GroupLine g : groupList) {
            if (g != null && g.getGroupId() == id) {
                return g;
            }
        }
        return null;
    }

    /**
     * Returns the child list stored on the matching top-level group, not a copy. It gives null
     * when the id is not a top-level group or the tree has not been built.
     */
    public List<GroupLine> getChildGroups(int id) {
        try {
            for (GroupLine g : topGroupList) {
                if (g == null) {
                    continue;
                }
                if (g.getGroupId() == id) {
                    return g.getChildNode();
                }
            }
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns a fresh copy, or null when the stored string is empty, as it is after
     * setSelectedGameLine(null).
     */
    public VpnLine getSelectedGameLineSaved(Context context) {
        String json = VpnUtils.getString(context, SELECT_GAME_LINE_KEY, "");
        if (!TextUtils.isEmpty(json)) {
            return JsonUtil.fromJsonToObject(json, VpnLine.class);
        }
        return null;
    }


    /**
     * Gathers lines with auto above 0 from the children of top-level groups 2 and 3 that have
     * privilege 1. Leaf lists are non-null because updateGroups sets one on every child it links.
     */
    public List<VpnLine> getVipLines() {//获取VIP线路
        List<VpnLine> lines = new ArrayList<>();
        List<GroupLine> vipGroups = getChildGroups(2);
        if (vipGroups != null && vipGroups.size() > 0) {
            for (GroupLine groupLine : vipGroups) {
                if (groupLine.getPrivilege() == 1) {
                    List<VpnLine> endLines = groupLine.getLeafNode();
                    if (endLines.size() > 0) {
                        for (VpnLine line : endLines) {
                            if (line.getAuto() > 0) {
                                lines.add(line);
                            }
                        }
                    }
                }
            }
        }
        List<GroupLine> vipGroups2 = getChildGroups(3);
        if (vipGroups2 != null && vipGroups2.size() > 0) {
            for (GroupLine groupLine : vipGroups2) {
                if (groupLine.getPrivilege() == 1) {
                    List<VpnLine> endLines = groupLine.getLeafNode();
                    if (endLines.size() > 0) {
                        for (VpnLine line : endLines) {
                            if (line.getAuto() > 0) {
                                lines.add(line);
                            }
                        }
                    }
                }
            }
        }
        return lines;
    }

    /**
     * Returns a new list of the lines whose mode is 1. A null or empty input gives an empty list.
     */
    public List<VpnLine> filterMode1Lines(List<VpnLine> list) {
        List<VpnLine> mode1Lines = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (VpnLine line : list) {
                if (line.getMode() == 1) {
                    mode1Lines.add(line);
                }
            }
        }
        return mode1Lines;
    }

    /**
     * Makes the network call on the calling thread and then works under the class lock. It keeps
     * Android lines with abroad 0, skips duplicates and the isVivo 台湾 lines, and carries client
     * data over from known lines. If any line survives, it replaces the lists, saves them,
     * reconciles the selection and starts the rule update. It returns false only for a missing or
     * incomplete response. The event is tracked on every call.
     */
    public boolean requestLines(Context context) {
        ServerData<LineInfo> data = new ServerApi().fetchLines(context);
        synchronized (VpnLineManager.class) {
            boolean isPingSuccess = true;
            if (data != null && data.getStatus() == 1 && data.getFields() != null && data.getFields().getLines() != null
                    && (data.getFields().getLines().size() > 0) && data.getFields().getGroups() != null && (data.getFields().getGroups().size() > 0)) {

                List<VpnLine> lineListApi = data.getFields().getLines();
                List<VpnLine> linesFinal = new ArrayList<>();
                for (VpnLine lineApi : lineListApi) {
                    if ("android".equalsIgnoreCase(lineApi.getOs()) && lineApi.getAbroad() == 0) {//国内线路
                        if (!linesFinal.contains(lineApi)) {
                            if (KfjsqApplication.isVivo && lineApi.getLineName().toString().contains("台湾")) {//过滤台湾线路
                                LogUtil2.info(TAG, "被过滤掉的线路： " + lineApi.getLineName().toString());
                                continue;
                            }
                            // Mode-0 lines are only logged here. They still go into the final
                            // list.
                            if (lineApi.getMode() == 0) {
                                LogUtil2.info(TAG, "被过滤掉的线路： " + lineApi.getHost() + " " + lineApi.getPort() + "  " + lineApi.getLineName().get(0));
                            }
                            if (lineList.contains(lineApi)) {//如果本缓存的线路包含了接口返回的线路
                                for (VpnLine l : lineList) {
                                    if (l.equals(lineApi)) {
                                        // Copies the client-side fields from the cached line with
                                        // the same identity, such as results from earlier ping
                                        // tests.
                                        lineApi.updateClientInfo(l);
                                    }
                                }
                            } else {
                                // Lines not seen before get the largest delay and ping time 0. A
                                // ping run therefore tests them first, and auto-selection ranks
                                // them last until they are pinged.
                                lineApi.setPingDelay(Integer.MAX_VALUE);
                                lineApi.setPingTime(0);
                            }
                            linesFinal.add(lineApi);
                        }
                    }
                }

                if (linesFinal.size() > 0) {
                    // A new list object, so a list obtained earlier from getLineList keeps the old
                    // lines.
                    lineList = new CopyOnWriteArrayList<>(linesFinal);
                    updateGroups(linesFinal, data.getFields().getGroups());
                    // 数据保存
                    saveLines(context, "更新结束后保存");
                    saveGroups(context);
                    VpnUtils.putLong(context, "lasttime_request_line", System.currentTimeMillis());

                    refreshSelection(context, linesFinal);

                    BackgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            updateRuleFiles(context);
                        }
                    });
                }
            } else {
                isPingSuccess = false;
            }
            Map<String, Object> eventValueMap = new HashMap<>();
            eventValueMap.put("smart_mode", AppDataHelper.getAccelerationMode(context));
            if (data == null) {
                eventValueMap.put("status", 0);
                eventValueMap.put("msg", "");
            } else {
                String msg = data.getMsg();
                eventValueMap.put("status", data.getStatus());
                eventValueMap.put("msg", msg == null ? "" : msg);
            }
            AnalyticsTracker.track(context, "FailRequestLine", eventValueMap);
            return isPingSuccess;
        }
    }

    /**
     * Tries the preference cache first. When neither lines nor groups are in memory, it reads
     * "initLines.txt": line one holds encoded lines and line two encoded groups, each decoded
     * before parsing. The tree and selection are rebuilt only when both parse to non-empty lists.
     */
    public void loadInitialLines(Context context) {

        if (ensureLoaded(context)) return;

        // 检查 linesA 数据是否为空
        if (lineList.size() <= 0 && groupList.size() <= 0) {
            List<VpnLine> savedLines = null;
            List<GroupLine> savedGroups = null;

            List<String> lineDatas = LogUtil2.readLines("initLines.txt", context);
            if (lineDatas.size() > 0 && !TextUtils.isEmpty(lineDatas.get(0))) {
                String json = VpnUtils.decodeValue(lineDatas.get(0), true);
                LogUtil2.debug(TAG, "线路 解密密数据 " + json);
                savedLines = JsonUtil.jsonToList(json, VpnLine[].class);
            }

            // Lines are added even when the groups then fail to parse, which leaves lineList
            // filled but groupList empty.
            if (lineList.size() <= 0 && savedLines != null && savedLines.size() > 0) {
                lineList.addAll(savedLines);
            }

            if (lineDatas.size() > 1 && !TextUtils.isEmpty(lineDatas.get(1))) {
                String json = VpnUtils.decodeValue(lineDatas.get(1), true);
                LogUtil2.debug(TAG, "线路组 解密密数据 " + json);
                savedGroups = JsonUtil.jsonToList(json, GroupLine[].class);
            }

            if (savedLines != null && savedLines.size() > 0
                    && savedGroups != null && savedGroups.size() > 0) {
                updateGroups(savedLines, savedGroups);

                refreshSelection(context, savedLines);
            }

            LogUtil2.info(TAG, "线路 linesA.size()=" + lineList.size() + "   groupA.size()=" + groupList.size());
        }
    }

    /**
     * True when a group in groupList has the line's group id and privilege 1. A null line or empty
     * groupList gives false.
     */
    public boolean hasPrivilege(VpnLine vpnLine) {
        if (vpnLine == null) {
            return false;
        }
        if (groupList != null && groupList.size() > 0) {
            for (GroupLine groupLine : groupList) {
                LogUtil2.info(TAG, groupLine.toString());
                if (groupLine.getGroupId() == vpnLine.getGroupId() && groupLine.getPrivilege() == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Refuses to start with no lines or while a run is unfinished. Otherwise it resets the
     * counters, draws a new session id and copies the list. Lines are sorted by last ping time,
     * oldest first, so the least recently tested lines are submitted first.
     */
    public void startPingTest(String tag, String location) {
        if (lineList == null || lineList.size() <= 0) {
            LogUtil2.info("##### pingDelay", "linesA.size() <= 0，这一次不开始 location=" + location);
            return;
        }

        if (!pingFinished) {
            LogUtil2.info("##### pingDelay", "上一次还没有测试结束，这一次不开始 location=" + location);
            return;
        }

        LogUtil2.info("##### pingDelay", "开始测试线路延迟 " + location);
        pingFinished = false;
        pingCounter = 0;
        vipCounter = 0;
        // A new random id makes tasks still running from an earlier run drop their results.
        pingSession = new Random().nextInt();
        ArrayList<VpnLine> lineAllCopy = new ArrayList<>(lineList);

        //按上次测试时间排序
        Collections.sort(lineAllCopy, new Comparator<VpnLine>() {
            @Override
            public int compare(VpnLine o1, VpnLine o2) {
                if (o1 == null && o2 == null) return 0;
                if (o1 == null) return -1; // nulls come first
                if (o2 == null) return 1;
                //正序, 从小到大排列
                return Long.compare(o1.getPingTime() - o2.getPingTime(), 0);
            }
        });

        assignSignals(tag, lineAllCopy);
    }

    /**
     * Registering again under the same tag replaces the earlier handler. Ping tasks look up the
     * handler by tag at each completion.
     */
    public void registerHandler(String tag, Handler handler) {
        handlers.put(tag, handler);
        LogUtil2.info("#####", "registHandler");
    }

    /**
     * Writes the lines under the key that ensureLoaded reads. Ping tasks call it every ten
     * completions and at the end of a run, and the speed-test timer calls it before dispatching.
     */
    public void saveLines(Context context, String location) {
        LogUtil2.info(TAG, "saveManageredLineData location=" + location);
        if (lineList != null) {// 转换处理过线路数据
            String json = JsonUtil.toJson2(new ArrayList<VpnLine>(lineList));
            LogUtil2.info(TAG, "保存处理后的线路数据 json = " + json);
            LogUtil2.debug(TAG, "保存处理后的线路数据 json = " + VpnUtils.encodeForLog(json, true));
            VpnUtils.putString(context, "managered_line_china", json);
        }
    }


    public void unregisterHandler(String tag) {
        handlers.remove(tag);
        LogUtil2.info("#####", "unRegistHandler");
    }

    /**
     * Returns the live instance from lineList that equals the argument, or the argument itself
     * when no line matches. A null argument gives null.
     */
    public VpnLine findEqualLine(VpnLine line) {
        for (VpnLine l : lineList) {
            if (l.equals(line)) {
                return l;
            }
        }
        return line;
    }

    /**
     * Like findEqualLine, but a line that is not in the current list (or a null argument) gives
     * null, so a stored selection that has since been removed counts as no selection.
     */
    public VpnLine findLine(VpnLine line) {
        if (line == null) {
            return null;
        }
        for (VpnLine l : lineList) {
            if (l.equals(line)) {
                return l;
            }
        }
        return null;
    }

    /**
     * The line after the given one among the lines of its group, in list order, wrapping round to
     * the group's first line; a group of one line gives that line again. Null when the argument is
     * null or no longer in the list.
     */
    public VpnLine getNextLine(VpnLine line) {
        if (line == null) {
            return null;
        }
        List<VpnLine> groupLines = new ArrayList<>();
        int index = -1;
        for (VpnLine l : lineList) {
            if (l != null && l.getGroupId() == line.getGroupId()) {
                // Only the first equal entry sets the index, so a duplicate in the group does not
                // move the starting point.
                if (index < 0 && l.equals(line)) {
                    index = groupLines.size();
                }
                groupLines.add(l);
            }
        }
        if (index < 0) {
            return null;
        }
        // For group lines A, B, C and C as the argument, index 2 gives (2 + 1) % 3 = 0, so A is
        // returned.
        return groupLines.get((index + 1) % groupLines.size());
    }

    /**
     * Returns a new list without null entries. In game, free and single modes it includes the
     * "auto" placeholder at the front.
     */
    public List<VpnLine> getAutoLines() {
        List<VpnLine> result = new ArrayList<>();
        if (autoLines.size() > 0) {
            for (VpnLine line : autoLines) {
                if (line != null) {
                    result.add(line);
                }
            }
        }
        return result;
    }

    /**
     * Loads lines from the preference cache when lineList is empty, and groups through
     * loadCachedGroups. The tree is rebuilt only when both came from the cache in this call. It
     * returns true when both lists are non-empty, whether just loaded or already in memory.
     */
    public boolean ensureLoaded(Context context) {

        List<VpnLine> savedLines = null;
        List<GroupLine> savedGroups;

        // 检查线路是否已加载
        if (lineList.size() <= 0) {
            String json = VpnUtils.getString(context, "managered_line_china", "");
            if (!TextUtils.isEmpty(json)) {
                savedLines = JsonUtil.jsonToList(json, VpnLine[].class);
            }
            if (lineList.size() <= 0 && savedLines != null && savedLines.size() > 0) {
                lineList.addAll(savedLines);
            }
        }

        savedGroups = loadCachedGroups(context);

        if (savedLines != null && savedLines.size() > 0 &&
                (savedGroups != null && savedGroups.size() > 0)) {
            updateGroups(savedLines, savedGroups);
        }

        if (lineList.size() > 0 && groupList.size() > 0) {
            return true;
        }

        return false;
    }

    public static VpnLineManager getInstance() {
        return INSTANCE;
    }



    /**
     * Saves the group as JSON. A null context or group leaves the stored selection unchanged.
     */
    public static void setSelectedGroup(Context context, GroupLine groupLine) {
        if (context == null || groupLine == null) {
            return;
        }
        String json = JsonUtil.toJson2(groupLine);
        VpnUtils.putString(context, SELECT_GROUP_KEY, json);
    }

    private static String SELECT_GROUP_KEY = "user_select_group";//用户选中的线路组
    /**
     * Returns the live list itself. Its contents change on every updateGroups.
     */
    public List<GroupLine> getGroupList() {
        return groupList;
    }

    /**
     * Returns the current list object, which requestLines may later replace with a new one.
     */
    public List<VpnLine> getLineList() {
        return lineList;
    }

    //Async
    private void pingLineTask(String tag, VpnLine line, int pingSession, int vipLineCount, int listSize) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int delay = line.getDelay();

                int pingResult = pingHost(line.getHost());

                if (!KfjsqApplication.vpnConnected) {
                    line.setPingTime(System.currentTimeMillis());
                    if (pingResult == -1) {
                        line.setPingDelay(10000);// 超时值
                    } else {
                        line.setPingDelay(pingResult);
                    }
                }

                // The wait comes before the count, so lines with a configured delay finish later
                // and are more likely to get two bars. Failed pings skip the wait.
                if (pingResult != -1 && delay > 0) {
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                synchronized (VpnLineManager.class) {
                    if (pingSession != VpnLineManager.pingSession) {
                        return;
                    }
                    pingCounter++;
                    if (line.getMode() == 1) {
                        vipCounter++;
                        // The first 30 percent of mode-1 lines to finish get three bars and the
                        // rest get two. For ten VIP lines the threshold is 3.0, so completions one
                        // to three get 3 and the fourth onwards get 2. Other lines keep 0.
                        if (vipCounter > vipLineCount * 0.3) {
                            LogUtil2.info(TAG, "2 格信号 vipCount=" + vipCounter + " vipLineCount=" + vipLineCount + "  " + VpnUtils.lineNameToString(line.getLineName()));
                            line.setClientSignal(2);
                        } else {
                            LogUtil2.info(TAG, "3 格信号 vipCount=" + vipCounter + " vipLineCount=" + vipLineCount + "  " + VpnUtils.lineNameToString(line.getLineName()));
                            line.setClientSignal(3);
                        }
                    }


                    boolean isChanged = false;
                    // When the final count is also a multiple of ten, both message 0 and message 2
                    // go out for the same completion.
                    if (pingCounter % 10 == 0) {
                        saveLines(KfjsqApplication.getInstance(), "每测试10条保存");
                        isChanged = true;
                    }
                    if (pingCounter == listSize) {
                        pingFinished = true;
                        saveLines(KfjsqApplication.getInstance(), "测试结束保存");
                    }
                    Handler handler = handlers.get(tag);
                    if (handler != null) {
                        if (isChanged) {
                            handler.sendEmptyMessage(0);
                        }
                        boolean finished = pingFinished;
                        if (finished) {
                            handler.sendEmptyMessage(2);
                        }
                    }
                }
            }
        });
    }

    //Async
    public void autoSelectLine(Context context, LineResultListener resultListener) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (resultListener == null) {
                    return;
                }
                if (context == null) {
                    resultListener.onResult(0, null);
                    return;
                }
                if (!ensureLoaded(context)) {//如果未加载成功
                    requestLines(context);
                }
                if (!ensureLoaded(context)) {//如果未加载成功
                    resultListener.onResult(-1, null);
                    return;
                }

                int connectionMode = VpnLineManager.getSelectMode(context);

                if (connectionMode == MODE_SINGLE) {
                    LogUtil2.info(TAG, "用户选中了单条线路");
                    // Single-line mode still tests the VIP lines. The results fill autoLines, and
                    // the listener receives a null list.
                    List<VpnLine> lines = getVipLines();
                    // 从配置中读取  vip模式所需 连接线路数量
                    int needVipNum = VpnUtils.getInt(context, "autoConnectionLinesVip", 1);
                    // With the default group count of 0, collectLines adds no random lines from
                    // the fastest group. The result is the required lines plus the best needVipNum
                    // lines by ping plus delay.
                    int groupFastLineNumber = VpnUtils.getInt(context, "autoConnectionLinesGroup", 0);
                    runAutoSelect(connectionMode, lines, needVipNum, groupFastLineNumber, resultListener);
                } else if (connectionMode == MODE_FREE) {
                    LogUtil2.info(TAG, "用户选中了free的自动选路");
                    List<VpnLine> lines = getFreeLines();
                    // 从配置中读取 free 模式所需 连接线路数量
                    int needFreeNum = VpnUtils.getInt(context, "autoConnectionLinesFree", 1);
                    int groupFastLineNumber = VpnUtils.getInt(context, "autoConnectionLinesGroup", 0);
                    runAutoSelect(connectionMode, lines, needFreeNum, groupFastLineNumber, resultListener);

                } else if (connectionMode == VpnLineManager.MODE_VIP) {
                    LogUtil2.info(TAG, "用户选中了vip的自动选路 ");

                    List<VpnLine> lines = getVipLines();
                    // 从配置中读取  vip模式所需 连接线路数量
                    int needVipNum = VpnUtils.getInt(context, "autoConnectionLinesVip", 1);
                    int groupFastLineNumber = VpnUtils.getInt(context, "autoConnectionLinesGroup", 0);

                    runAutoSelect(connectionMode, lines, needVipNum, groupFastLineNumber, resultListener);

                } else if (connectionMode == VpnLineManager.MODE_GAME_GROUP) {
                    LogUtil2.info(TAG, "用户选中了vip的自动选路 ");
                    GroupLine selectedGroup = getSelectedGroup(context);
                    List<VpnLine> longLines = new ArrayList<>();
                    if (selectedGroup != null) {
                        // The saved group is a deserialised copy, so it is found again among its
                        // parent's children by id to reach the live leaf lines.
                        List<GroupLine> subs = getChildGroups(selectedGroup.getParentId());
                        if (subs == null) {
                            subs = new ArrayList<>();
                        }
                        for (GroupLine subItem : subs) {
                            if (subItem == null) continue;
                            if (subItem.getGroupId() == selectedGroup.getGroupId()) {//找到用户选中的线路组
                                List<VpnLine> leafs = subItem.getLeafNode();
                                if (leafs != null && leafs.size() > 0) {
                                    for (VpnLine vpnLine : leafs) {//找到可以自动选路的线路
                                        if (vpnLine.getAuto() > 0) {
                                            longLines.add(vpnLine);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // 从配置中读取  vip模式所需 连接线路数量
                    int needVipNum = VpnUtils.getInt(context, "autoConnectionLinesVip", 1);
                    int groupFastLineNumber = VpnUtils.getInt(context, "autoConnectionLinesGroup", 0);
                    runAutoSelect(connectionMode, longLines, needVipNum, groupFastLineNumber, resultListener);
                }
            }
        });
    }

    /**
     * Returns the current object, which updateGroups replaces with a new list each time.
     */
    public List<GroupLine> getTopGroups() {
        return topGroupList;
    }

    //Async
    public void getLineNameAsync(Context context, int channelType, LineNameListener listener) {
        if (context == null) {
            return;
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String name = null;
                int groupId = 1;
                int mode = VpnLineManager.getSelectMode(context);
                if (lineList != null && lineList.size() > 0) {
                    if (AppDataHelper.getAccelerationMode(context) == 2) {// 游戏模式
                        VpnLine line = getSelectedGameLineSaved(context);//保存的用户所选线路
                        // A saved game line that is no longer in lineList counts as no selection.
                        if (lineList != null && line != null && !lineList.contains(line)) {
                            line = null;
                        }
                        if (line != null) {
                            line = findEqualLine(line);
                            List<VpnLineName> names = line.getLineName();
                            groupId = resolveGroupId(line.getGroupId());
                            if (names != null && names.size() > 0) {
                                String language = VpnUtils.getLanguage(context);
                                for (VpnLineName ln : names) {
                                    LogUtil2.info(TAG, "游戏模式的线路名称 " + language + "  " + ln.getLanguage());
                                    // Picks the name whose language code matches the app language.
                                    // If none matches it falls back to the first name, and to the
                                    // host when the line has no names.
                                    if (language.equals(ln.getLanguage())) {
                                        name = ln.getName();
                                        break;
                                    }
                                }
                                if (name == null) {
                                    name = names.get(0).getName();
                                }
                            } else {
                                name = line.getHost();
                            }
                        } else {
                            name = context.getResources().getString(R.string.please_choose);
                        }
                    } else {
                        if (mode == VpnLineManager.MODE_NONE) {
                            name = context.getResources().getString(R.string.please_choose);
                        } else if (mode == VpnLineManager.MODE_FREE) {
                            name = context.getResources().getString(R.string.line_free_auto);
                        } else if (mode == VpnLineManager.MODE_VIP) {
                            name = context.getResources().getString(R.string.line_vip_auto);
                        } else if (mode == VpnLineManager.MODE_GAME_GROUP) {
                            GroupLine group = getSelectedGroup(context);
                            if (group != null) {
                                name = group.getGroupName();
                                groupId = resolveGroupId(group.getGroupId());
                            } else {
                                name = context.getResources().getString(R.string.please_choose);
                            }
                        } else if (mode == VpnLineManager.MODE_SINGLE) {
                            VpnLine selected = getSelectedLine(context);
                            // Swaps the deserialised copy for the live instance when one exists,
                            // so the current names and group id are used.
                            selected = findEqualLine(selected);
                            List<VpnLineName> names = selected.getLineName();
                            groupId = resolveGroupId(selected.getGroupId());
                            if (names != null && names.size() > 0) {
                                String language = VpnUtils.getLanguage(context);
                                for (VpnLineName ln : names) {
                                    if (language.equals(ln.getLanguage())) {
                                        name = ln.getName();
                                        break;
                                    }
                                }
                                if (name == null) {
                                    name = names.get(0).getName();
                                }
                            } else {
                                name = selected.getHost();
                            }
                        } else {
                            name = context.getResources().getString(R.string.please_choose);
                        }
                    }
                } else {
                    name = context.getResources().getString(R.string.please_choose);
                }
                if (listener != null) {
                    LogUtil2.info(TAG, "更新线路名称 " + channelType + "  " + name);
                    listener.onLineName(groupId, name);
                }
            }
        });
    }

    /**
     * Runs requestLines on the executor and discards its boolean result. Changes are seen through
     * the broadcast sent by refreshSelection.
     */
    public void requestLinesAsync(Context context) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                requestLines(context);
            }
        });
    }
}
