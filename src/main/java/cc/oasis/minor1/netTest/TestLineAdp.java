/*
 * Binds a list of LineSpeed results to the rows of the line-speed screen. Each row shows the
 * line's name, its measured speed or an error, and a downloading indicator; when the test stage is
 * 3, the top three rows also get rank numbers and five coloured signal dots. The list is kept as
 * passed in, not copied, and setTestState only changes what later binds show. Tapping a row's
 * connect button does one of four things: warns that the VPN is already connected, offers to leave
 * acceleration mode 2 through a dialog, stores the line in VpnLineManager and notifies the
 * OnLineConnectedListener, or reports that the line has left the manager's list.
 */
package cc.oasis.minor1.netTest;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cc.oasis.minor1.KfjsqApplication;
import cc.oasis.minor1.KfjsqEntity.LineSpeed;
import cc.oasis.minor1.KfjsqEntity.TestSignal;
import cc.oasis.minor1.KfjsqEntity.VpnLineName;
import cc.oasis.minor1.KfjsqUI.intelligentmodel.KfjsqIntelligentModelMainActivity;
import cc.oasis.minor1.KfjsqUI.vpnline.VpnLineManager;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.AppDataHelper;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqCommonDlg;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import java.util.List;

public class TestLineAdp extends RecyclerView.Adapter<TestLineAdp.LineViewHolder>{
    private final LayoutInflater inflater;

    private final List<LineSpeed> lineSpeeds;
    private final Activity activity;
    /**
     * Test stage, starting at 1. Binding treats 3 as finished (ranks, signals and connect gating)
     * and 2 as in progress (connect, rank and signal views hidden). Any other value leaves those
     * views as the speed branch set them.
     */
    private int testState = 1;
    private OnLineConnectedListener listener;
    /**
     * Language code matched against each VpnLineName. It is refreshed from VpnUtils.getLanguage
     * every time a view holder is created.
     */
    private String language = "zh-cn";

    TestLineAdp(@NonNull Activity activity, List<LineSpeed> lineSpeeds){
        inflater = LayoutInflater.from(activity);
        this.lineSpeeds = lineSpeeds;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder is never asked for a position.
        return lineSpeeds != null ? lineSpeeds.size() : 0;
    }

    /**
     * Used only when the acceleration mode is 2. Confirming starts
     * KfjsqIntelligentModelMainActivity with request code 321, so the result arrives in the
     * hosting activity's onActivityResult.
     */
    private void showSwitchModeDialog() {
        String content = activity.getResources().getString(R.string.mode_switch_game);
        String button = activity.getResources().getString(R.string.mode_switch_button);
        new KfjsqCommonDlg(activity)
                .setTitleText(content, true)
                .setCancelText(activity.getResources().getString(R.string.cancel))
                .setConfirmText(button)
                .setSureClickListener(new KfjsqCommonDlg.onSureClickListener() {
                    @Override
                    public void onSure(String msg) {
                        Intent intent = new Intent(activity, KfjsqIntelligentModelMainActivity.class);
                        activity.startActivityForResult(intent, 321);
                    }
                }).show();
    }

    /**
     * 按照测试阶段来显示
     *
     */
    @Override
    public void onBindViewHolder(@NonNull final LineViewHolder holder, int position) {
        final LineSpeed lineSpeed = lineSpeeds.get(position);

        //显示线路名称
        List<VpnLineName> names = lineSpeed.getLine().getLineName();
        // The text is cleared first because holders are recycled. If no name matches the current
        // language, the row stays blank; the host is shown only when the name list is null or
        // empty.
        if (names != null && names.size() > 0) {
            holder.lineName.setText("");
            for (VpnLineName name : names) {
                if (language.equals(name.getLanguage())) {
                    holder.lineName.setText(name.getName());
                    break;
                }
            }
        } else {
            holder.lineName.setText(lineSpeed.getLine().getHost());
        }

        // Rows alternate backgrounds by position parity: position 0 gets cl151b2c, position 1 gets
        // cl0f131f, position 2 cl151b2c again.
        if (position % 2 == 0) {
            holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.cl151b2c));
        } else {
            holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.cl0f131f));
        }
        int speed = lineSpeed.getSpeed();
        // A speed of -1 shows the "- -" text, hides the connect button and sets no click listener
        // in this branch.
        if (speed == -1) {
            holder.speedText.setText("- -");
            holder.speedText.setTextColor(activity.getResources().getColor(R.color.cla6ffffff));
            holder.connectButton.setVisibility(View.GONE);
        } else {
            // An error message takes precedence over the speed value: red text, the test-error
            // string and a hidden button.
            if (!TextUtils.isEmpty(lineSpeed.getErr())) {
                holder.speedText.setTextColor(activity.getResources().getColor(R.color.clf64627));
                holder.speedText.setText(activity.getResources().getString(R.string.test_test_error));
                holder.connectButton.setVisibility(View.GONE);
            } else {
                holder.speedText.setTextColor(activity.getResources().getColor(R.color.cla6ffffff));
                holder.speedText.setText("" + lineSpeed.getSpeed());
                holder.connectButton.setVisibility(View.VISIBLE);
            }
            // The listener is attached whenever the speed is not -1, even when the button was just
            // hidden, and it captures this position's lineSpeed.
            holder.connectButton.setOnClickListener(new View.OnClickListener() {

                @Override
                @TutorDataInstrumented
                public void onClick(View v) {
                    // While the VPN is connected, switching lines is refused with a toast and
                    // nothing is stored.
                    if (KfjsqApplication.vpnConnected) {
                        ToastUtil.showShortToastRes(activity, R.string.lines_page_start_note);
                    } else {
                        // Mode 2 goes to the switch dialog. Any other mode goes to line selection,
                        // which needs the line to still be in VpnLineManager's list; contains
                        // compares with the line's equals.
                        int model = AppDataHelper.getAccelerationMode(activity);
                        if (model == 2) {  //按游戏加速，跳转进入切换画面
                            showSwitchModeDialog();
                        } else {
                            //判断是否在运行列表
                            if (VpnLineManager.getInstance().getLineList().contains(lineSpeed.getLine())) {
                                //按线路加速模式
                                VpnLineManager.setSelectMode(activity, VpnLineManager.MODE_SINGLE);
                                // The single-line mode and the line are stored before the listener
                                // fires, so the listener can read the new selection.
                                VpnLineManager.setSelectedLine(activity, lineSpeed.getLine());
                                if (listener != null) {
                                    listener.onLineConnected();
                                }
                            } else {//该线路已经不再列表中
                                // The line has left the manager's list, so a one-button notice is
                                // shown whose confirm handler does nothing.
                                new KfjsqCommonDlg(activity)
                                        .setTitleText(activity.getResources().getString(R.string.test_line_delete), true)
                                        .setConfirmText(activity.getResources().getString(R.string.i_know))
                                        .setTwoButtonVisible(false)
                                        .setSureClickListener(new KfjsqCommonDlg.onSureClickListener() {

                                            @Override
                                            public void onSure(String msg) {

                                            }
                                        }).show();
                            }
                        }
                    }

                    // The click is reported to the tracking helper after every branch above,
                    // including the refused ones.
                    TutorDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
        //显示线路下载中
        if (lineSpeed.getDownloading() == 1) {
            // A downloading value of 1 swaps the speed text for the downloading view, whatever the
            // test stage.
            holder.downloadingView.setVisibility(View.VISIBLE);
            holder.speedText.setVisibility(View.GONE);
        } else {
            holder.downloadingView.setVisibility(View.GONE);
            holder.speedText.setVisibility(View.VISIBLE);
        }
        LogUtil2.log("TestLineAdp","   testState=" + testState);
        // Only positions 0 to 2 with a measured speed get a rank, shown as position + 1; position
        // 1, for example, shows "2". A dot is cl068d78 when its check passed and cl99c4be
        // otherwise, and the fifth dot passes when the VPN download speed is above 0.
        if (testState == 3) {
            if (position >= 0 && position < 3 && lineSpeed.getSpeed() != -1) {
                holder.labelNum.setVisibility(View.VISIBLE);
                holder.labelNum.setText("" + (position + 1));
                holder.testSignalView.setVisibility(View.VISIBLE);
                TestSignal signal = lineSpeed.getTestSignal();
                // With no TestSignal the dots keep whatever colours the recycled holder last had.
                if (signal != null) {
                    holder.signalAView.setBackgroundColor(activity.getResources().getColor(signal.isDnsWork() ? R.color.cl068d78 : R.color.cl99c4be));
                    holder.signalBView.setBackgroundColor(activity.getResources().getColor(signal.isNetWork() ? R.color.cl068d78 : R.color.cl99c4be));
                    holder.signalCView.setBackgroundColor(activity.getResources().getColor(signal.isVpnDnsWork() ? R.color.cl068d78 : R.color.cl99c4be));
                    holder.signalDView.setBackgroundColor(activity.getResources().getColor(signal.isVpnNetWork() ? R.color.cl068d78 : R.color.cl99c4be));
                    holder.signalEView.setBackgroundColor(activity.getResources().getColor(signal.getVpnDownSpeed() > 0 ? R.color.cl068d78 : R.color.cl99c4be));
                }
            } else {
                holder.testSignalView.setVisibility(View.GONE);
                holder.labelNum.setVisibility(View.GONE);
            }
            //当测试出错的时候，隐藏连接按钮
            if (!TextUtils.isEmpty(lineSpeed.getErr())) {
                // In stage 3 the connect button is decided again. It is hidden on error and also
                // for a speed of 0, which the branch above had shown with a visible button.
                holder.connectButton.setVisibility(View.GONE);
            } else {
                holder.connectButton.setVisibility(lineSpeed.getSpeed() <= 0 ? View.GONE : View.VISIBLE);
            }
        } else if (testState == 2) {
            // During testing, stage 2 hides the connect button, the rank and the signals,
            // overriding the speed branch.
            holder.connectButton.setVisibility(View.GONE);
            holder.labelNum.setVisibility(View.GONE);
            holder.testSignalView.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public LineViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is passed only for layout params.
        View view = inflater.inflate(R.layout.item_line_speed, parent, false);
        language = VpnUtils.getLanguage(activity);
        return new LineViewHolder(view);
    }

    public interface OnLineConnectedListener{
        void onLineConnected();
    }
    /**
     * The listener is optional; with none set, a selection is still stored, just without a
     * callback.
     */
    void setListener(OnLineConnectedListener l){
        this.listener = l;
    }

    /**
     * Only stores the stage; the caller must notify the adapter so that visible rows bind again.
     */
    void setTestState(int state){
        this.testState = state;
    }

    /**
     * Caches the row's child views, looked up once, so each bind avoids findViewById.
     */
    class LineViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;
        TextView labelNum;
        TextView lineName;
        TextView speedText;
        Button connectButton;
        View testSignalView;
        View downloadingView;
        View signalAView;
        View signalBView;
        View signalCView;
        View signalDView;
        View signalEView;

        LineViewHolder(@NonNull View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.speed_item);
            labelNum = itemView.findViewById(R.id.label_num);
            lineName = itemView.findViewById(R.id.line_name);
            testSignalView = itemView.findViewById(R.id.test_signal);
            speedText = itemView.findViewById(R.id.line_speed);
            downloadingView = itemView.findViewById(R.id.line_downloading);
            connectButton = itemView.findViewById(R.id.connect_line);
            signalAView = itemView.findViewById(R.id.signal_a);
            signalBView = itemView.findViewById(R.id.signal_b);
            signalCView = itemView.findViewById(R.id.signal_c);
            signalDView = itemView.findViewById(R.id.signal_d);
            signalEView = itemView.findViewById(R.id.signal_e);
        }
    }
}
