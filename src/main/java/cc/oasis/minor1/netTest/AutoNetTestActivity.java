/*
 * Screen that runs a network test and lists one row per source/target pair, with before and after
 * values. The start button disables itself and queues a StartTestTask on BackgroundExecutor.
 * Stopping goes through the netTester field behind a progress dialog, and the back key asks for
 * confirmation while netTester reports it is running. Results reach the list through
 * ResultAdapter.setItems.
 */
package cc.oasis.minor1.netTest;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.Logger;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class AutoNetTestActivity extends AppCompatActivity implements View.OnClickListener {
    String TAG = ("AutoNetTestActivity");

    Button startButton;
    TextView progressMessage;
    TextView recommendLinesTitle;
    TextView recommendLines;

    private ListView resultList;
    ResultAdapter resultAdapter;
    ProgressBar progressBar;

    AppMessageKfjsq messageDialog;
    NetTester netTester;

    /**
     * Created during field initialisation, so the Handler binds to the looper of the thread that
     * constructs the activity, which is the main thread.
     */
    Handler handler = new Handler(new HandlerCallback(this));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_net_test);
        messageDialog = new AppMessageKfjsq();
        startButton = findViewById(R.id.bt_start);
        startButton.setOnClickListener(this);
        findViewById(R.id.bt_stop).setOnClickListener(this);
        progressBar = findViewById(R.id.test_progress_animal);
        progressMessage = findViewById(R.id.progress_message);
        recommendLinesTitle = findViewById(R.id.recommend_lines_tile);
        recommendLines = findViewById(R.id.recommend_lines);
        resultList = findViewById(R.id.result_message_list);
        resultAdapter = new ResultAdapter();
        resultList.setAdapter(resultAdapter);
    }

    private void startTest() {
        // The test runs on a BackgroundExecutor worker, not the UI thread.
        BackgroundExecutor.execute(new StartTestTask(this));
    }

    /**
     * Package-private and final; the stop task runs on a BackgroundExecutor worker rather than the
     * UI thread.
     */
    final void stopTestAsync() {
        BackgroundExecutor.execute(new StopTestTask(this));
    }

    //放弃
    @Override
    public void onBackPressed() {
        // Confirmation is asked only while a test is running; otherwise back simply closes the
        // screen.
        if (netTester != null && netTester.isRunning()) {
            String msg = "您确定要放弃测试吗？";
            messageDialog.createDialog(this, "", msg, new DiscardConfirmListener(this)).show();
        } else {
            finish();
        }
    }

    class ResultAdapter extends BaseAdapter {
        private List<TestResult> items;

        public void setItems(List<TestResult> newItems) {
            this.items = newItems;
        }

        @Override
        public int getCount() {
            // Returns zero until setItems is called, so the list starts empty.
            return items == null ? 0 : items.size();
        }

        @Override
        public TestResult getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is not reused, so no earlier
            // row state carries over.
            View v = View.inflate(getApplicationContext(),
                    R.layout.activity_auto_net_test_item, null);
            TextView tvMessage = v.findViewById(R.id.auto_net_test_item);
            TestResult item = this.getItem(position);


            // Builds "source-->target", then the first before value, the second before value only
            // when hasSecondTest is true, then the after value.
            String data = item.getSourceName()
                    + "-->"
                    + item.getTargetName()
                    + "\n    开前1:"
                    + item.getLatencyBefore() + (item.hasSecondTest() ? "    开前2：" + item.getLatencyBeforeSecond() : " ") + "   开后：" + item.getLatencyAfter();

            tvMessage.setText(data);

            return v;
        }
    }

    @TutorDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_start:
                Logger.log(TAG, "开始按钮被点击");
                // Made unclickable so repeated taps don't queue more start tasks; the previous
                // run's recommendations are cleared before the new test starts.
                startButton.setClickable(false);
                recommendLines.setText("");
                startTest();
                break;
            case R.id.bt_stop:
                //停止按钮被点击
                if (netTester != null) {
                    messageDialog.showProgressText(this, getString(R.string.settings_test_stopping));
                    netTester.stop();
                }
                break;
            default:
                break;
        }
        // Runs for every click, including ids that the switch does not handle.
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onPause() {
        // Analytics session hooks, paired between onPause and onResume.
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }
}
