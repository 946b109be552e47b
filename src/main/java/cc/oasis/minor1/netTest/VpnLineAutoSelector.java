/*
 * Picks VPN lines for automatic connection. autoSelectLines loads the line list on a background
 * thread, using every line for VIP users and a filtered list otherwise. startSelection then marks
 * each line with 10000 ms, pings all lines in parallel and starts a 4000 ms timer. When the timer
 * fires, finishSelection takes lines from the fastest line's group, randomly when there are more
 * than requested, together with lines marked auto == 2 and the top lines by ping plus server
 * delay, and passes the union to the listener. pingToken and timerEnded, guarded by the
 * VpnLineManager class lock, cause stale or late ping results to be dropped.
 */
package cc.oasis.minor1.netTest;

import android.content.Context;

import cc.oasis.minor1.KfjsqApplication;
import cc.oasis.minor1.KfjsqEntity.VpnLine;
import cc.oasis.minor1.KfjsqUI.vpnline.VpnLineManager;
import cc.oasis.minor1.commonKfjsq.util.PrefsUtil;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.commonKfjsq.util.Logger;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;

import com.net.test.NetworkTester;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * VPN线路自动选择器
 * 负责自动测试并选择最佳VPN线路
 */
public class VpnLineAutoSelector {
    private static final String TAG = "b";
    /**
     * clearSpeedTestList writes null under this key.
     */
    public static final String KEY_SPEED_TEST_LIST = "key_speed_test_list";
    public static final String KEY_SPEED_TEST_TIME = "key_speed_test_time";
    /**
     * Set to true once the current round's timer fires; pingLine then discards any result that
     * arrives afterwards.
     */
    private boolean timerEnded;
    private final int pingLimit = 20;
    /**
     * Random id of the newest ping round; ping results and the timer's end flag count only while
     * their captured token still equals this value.
     */
    private int pingToken = 0;
    cc.oasis.minor1.KfjsqUI.vpnline.VpnLineManager vpnManager;

    VpnLineAutoSelector() {
        vpnManager = cc.oasis.minor1.KfjsqUI.vpnline.VpnLineManager.getInstance();
    }

    /**
     * Collects every line with auto == 2 plus every line in the fastest group; a line matching
     * both lands once, as far as VpnLine's equality allows, because targets is a set.
     */
    private HashSet<VpnLine> selectAutoLines(List<VpnLine> lines, int groupfastLineNumbers, int fastGroupId) {
        HashSet<VpnLine> targets = new HashSet<>();
        ArrayList<VpnLine> groupLines = new ArrayList<>();
        for (VpnLine line : lines) {
            if (line.getAuto() == 2) {
                // 如果线路标记为必须选择，则添加到目标列表
                Logger.log(TAG, "自动选路 必选线路 -->" + line.toString());
                targets.add(line);
            }

            if (line.getGroupId() == fastGroupId) {
                groupLines.add(line);
            }
        }

        return pickRandomLines(groupfastLineNumbers, groupLines, targets);
    }

    /**
     * 根据主机地址测量ping值
     *
     * @param host 目标主机地址
     * @return ping值，单位为毫秒，-1表示测试失败
     */
    private int measurePing(String host) {
        // ICMP ping first; on -1 a TCP ping to port 61002 is tried with 5000 as its time argument,
        // and its result is returned as is, so pingLine reads a remaining -1 as failure.
        int i = NetworkTester.pingDefault(host);
        Logger.log(TAG, "ICMPPing delay = " + i);
        if (i == -1) {
            Logger.log(TAG, "ICMPPing 失败 换tcpPing");
            i = NetworkTester.tcpPing("http://" + host + ":61002", 5000);
            Logger.log(TAG, "tcpPing delay = " + i);
        }

        return i;
    }

    /**
     * With 5 group lines and groupfastLineNumbers 2, two random indexes are removed from
     * groupLines, and each removal shrinks the list so no line is drawn twice; with 3 lines and a
     * count of 3, all three are added, and with a count of 0 and a non-empty group, none are.
     */
    private HashSet<VpnLine> pickRandomLines(int groupfastLineNumbers, ArrayList<VpnLine> groupLines, final HashSet<VpnLine> targets) {
        Random rd;
        Logger.log(TAG, "组内线路使用数量：" + groupfastLineNumbers + "组内线路数量：" + groupLines.size());
        if (groupLines.size() <= groupfastLineNumbers) {
            // 如果线路数量少于或等于自动选择线路的数量，则返回最fastGroupId的线路组内的线路
            Logger.log(TAG, "自动选路  组内线路 -->" + groupLines);
            targets.addAll(groupLines);
        } else {
            rd = new Random();
            for (int i3 = 0; i3 < groupfastLineNumbers; i3++) {
                int nextInt = rd.nextInt(groupLines.size());
                VpnLine remove = groupLines.remove(nextInt);
                Logger.log(TAG, "随机数：" + nextInt + "  自动选路  组内线路 -->" + remove.toString());
                targets.add(remove);
            }
        }
        return targets;
    }

    /**
     * 创建计时器
     */
    private void scheduleSelection(final List<VpnLine> lines, final int groupfastLineNumbers, final int needNumber, final cc.oasis.minor1.KfjsqUI.vpnline.VpnLineManager.LineResultListener listener) {
        // Daemon timer, so a pending selection does not keep the process alive.
        Timer timer = new Timer(true);
        // The token is captured after sortAndPingLines has replaced pingToken, so the timer
        // matches this round's pings.
        final int token = pingToken;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // One-shot: cancelling after the first run releases the timer thread.
                timer.cancel();
                synchronized (VpnLineManager.class) {
                    if (token == pingToken) {
                        timerEnded = true;
                    }
                    Logger.log(TAG, "-----------startTime2----结束计时----------");
                    // Selection runs inside the class lock, so no ping callback can change delays
                    // while the lines are being sorted.
                    finishSelection(lines, groupfastLineNumbers, needNumber, listener);
                }
            }
        }, 4000);
    }

    /**
     * 完成选择并返回结果
     */
    private void finishSelection(List<VpnLine> lines, final int groupfastLineNumbers, int needNumber, final cc.oasis.minor1.KfjsqUI.vpnline.VpnLineManager.LineResultListener listener) {
        // 排序逻辑
        Collections.sort(lines, new Comparator<VpnLine>() {
            @Override
            public int compare(VpnLine o1, VpnLine o2) {
                if (o1 == null && o2 == null) {
                    return 0;
                } else if (o1 == null) {
                    return -1;
                } else if (o2 == null) {
                    return 1;
                } else {
                    return Integer.compare(o1.getPingDelay() - o2.getPingDelay(), 0);
                }
            }
        });
        // The line with the lowest ping decides which group is sampled, e.g. pings 40 ms for a
        // group-3 line and 90 ms for a group-1 line give fastGroupId 3.
        int fastGroupId = lines.get(0).getGroupId();


        Logger.log(TAG, "最快的线路组id=" + lines.get(0).getGroupId() + "   PingDelay=" + lines.get(0).getPingDelay());


        HashSet<VpnLine> autoLines = selectAutoLines(lines, groupfastLineNumbers, fastGroupId);


        // ping值加服务器延迟值 进行二次排序
        Collections.sort(lines, new Comparator<VpnLine>() {
            @Override
            public int compare(VpnLine o1, VpnLine o2) {
                if (o1 != null && o2 != null) {
                    return (o1.getPingDelay() + o1.getDelay()) - (o2.getPingDelay() + o2.getDelay());
                } else {
                    return 0;
                }
            }
        });
        // 加自动选路 最快的几条线路
        if (needNumber > lines.size()) {
            // 如果需要的线路数量大于实际线路数量，则使用实际线路数量
            needNumber = lines.size();
        }
        // needNumber is clamped first, so a request for 5 lines with 3 available adds 3, and a
        // value of 0 or less adds none.
        for (int j = 0; j < needNumber; j++) {
            VpnLine vpnLine = lines.get(j);
            Logger.log(TAG, "自动选路 ping值排序 " + (vpnLine.getPingDelay() + vpnLine.getDelay()) + "  前" + needNumber + "线路 -->" +vpnLine.toString());
            autoLines.add(vpnLine);
        }

        // The result list follows the set's iteration order, not ping order.
        Iterator<VpnLine> iterator = autoLines.iterator();
        ArrayList<VpnLine> noFinalLines = new ArrayList<>();
        while (iterator.hasNext()) {
            VpnLine next = iterator.next();
            noFinalLines.add(next);
        }
        listener.onResult(1, noFinalLines);
    }

    /**
     * 启动自动选择流程
     */
    private void startSelection(List<VpnLine> lines, int needNumber, int groupfastLineNumbers, final cc.oasis.minor1.KfjsqUI.vpnline.VpnLineManager.LineResultListener listener) {
        // An empty or null list reports -1 at once, and no pings or timer are started.
        if (lines == null || lines.size() <= 0) {
            listener.onResult(-1, null);
            return;
        }
        Logger.log(TAG, "needNumber = " + needNumber + " , groupfastLineNumbers = " + groupfastLineNumbers);

        // The flag is reset before pinging so this run's results are recorded. The timer sets it
        // again after 4000 ms unless a newer run has started, and ping results that finish later are dropped.
        synchronized (VpnLineManager.class) {
            timerEnded = false;
            for (VpnLine line : lines) {
                if (line != null) {
                    line.setPingDelay(10000);
                }
            }
            // 测试所有线路的延迟
            sortAndPingLines(lines);

            // 创建计时器
            scheduleSelection(lines, groupfastLineNumbers, needNumber, listener);
        }
    }

    /**
     * A fresh random token makes results still pending from earlier rounds ignored, and sorting by
     * last ping time queues the lines pinged longest ago first.
     */
    public void sortAndPingLines(List<VpnLine> lines) {
        pingToken = new Random().nextInt();
        // 按按照每次ping的时间进行排序
        Collections.sort(lines, new Comparator<VpnLine>() {
            @Override
            public int compare(VpnLine o1, VpnLine o2) {
                if (o1 == null && o2 == null) {
                    return 0; // 都为null，认为它们相等
                }
                if (o1 == null) {
                    return -1; // o1为null，o1小于o2
                }
                if (o2 == null) {
                    return 1; // o2为null，o1大于o2
                }
                // Only the sign of the difference is used, so it is mapped to -1, 0 or 1 rather
                // than cast to int.
                long result = o1.getPingTime() - o2.getPingTime();
                if (result > 0) {
                    return 1;
                } else if (result == 0) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });


        // 测试所有线路
        for (VpnLine line : lines) {
            // Each ping is queued on the executor, so this loop returns at once and results arrive
            // during the 4000 ms window.
            pingLine(line, pingToken);
        }


    }

    /**
     * Writes null for the stored speed-test list through the application context, so no caller
     * context is needed.
     */
    public static void clearSpeedTestList() {
        Context context = KfjsqApplication.getInstance();
        PrefsUtil.putString(context, KEY_SPEED_TEST_LIST, null);
    }

    /**
     * 测试单个VPN线路的ping延迟时间
     */
    private void pingLine(VpnLine line, int fetchToken) {
        // The ping runs outside the lock so slow hosts do not block one another; only recording
        // the result takes the lock.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int delay = measurePing(line.getHost());
                synchronized (VpnLineManager.class) {
                    if (fetchToken == pingToken) {
                        //判断时间是否结束计时器
                        if (timerEnded) {
                            Logger.log(TAG, "计时已经结束，不记录测试结果");
                            return;
                        }
                        // The time a result was recorded sets this line's place in the next
                        // round's sort by ping time.
                        line.setPingTime(System.currentTimeMillis());
                        //ping失败时给个默认值10000
                        if (delay == -1) {
                            // 10000 ms makes a failed line sort behind any line that answered. A
                            // line with no answer before the timer keeps the 10000 ms set when the run started.
                            line.setPingDelay(10000);
                        } else {
                            line.setPingDelay(delay);
                        }
                    }
                }
            }
        });
    }


    /**
     * 自动选择VPN线路
     */
    public void autoSelectLines(final Context ctx, final cc.oasis.minor1.KfjsqUI.vpnline.VpnLineManager.LineResultListener listener) {
        // Runs on a BackgroundExecutor thread. The listener gets 0 for a null context, -1 when lines
        // cannot be loaded or the list is empty, and 1 with the chosen lines. A null listener ends
        // the call with no callback.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (ctx == null) {
                    listener.onResult(0, null);
                    return;
                }
                // 确保线路已加载
                if (!vpnManager.ensureLoaded(ctx)) {
                    vpnManager.requestLines(ctx);
                }

                // 再次检查
                if (!vpnManager.ensureLoaded(ctx)) {
                    listener.onResult(-1, null);
                    return;
                }
                //区分VIP
                List<VpnLine> lines;
                if (UserSession.getInstance().isVip(ctx)) {
                    // VIP用户,取所有线路
                    lines = new ArrayList<>(vpnManager.getLineList());
                } else {
                    // 非VIP用户，只取非VIP线路
                    lines = vpnManager.filterMode1Lines(vpnManager.getLineList());
                }
                Logger.log(TAG, "用户选中了vip的自动选路 " + lines.size());

                // Argument order: "autoConnectionLinesVip" (default 1) becomes needNumber, the
                // count of fastest lines overall, and "autoConnectionLinesGroup" (default 0)
                // becomes groupfastLineNumbers, the count drawn from the fastest group.
                startSelection(lines, PrefsUtil.getInt(ctx, "autoConnectionLinesVip", 1), PrefsUtil.getInt(ctx, "autoConnectionLinesGroup", 0), listener);
            }
        });
    }
}
