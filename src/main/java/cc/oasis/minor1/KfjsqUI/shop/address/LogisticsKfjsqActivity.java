/*
 * Shows the shipment trail for one order. start() packs the order code, the tracking number and an
 * optional trail list into the intent. onCreate builds the views, wires the listeners and then
 * runs initData, which shows any passed trail and, when a tracking number is present, fetches the
 * trail again on a background thread. Each result returns as a message to handler on the main
 * thread, which closes the progress dialog and switches between the list, the empty view and two
 * error views through showState. Retry in the error view reloads with the same codes, and the copy
 * icon puts the shown number on the clipboard.
 */
package cc.oasis.minor1.KfjsqUI.shop.address;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.KfjsqEntity.Trail;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.DateUtil;
import cc.oasis.minor1.commonKfjsq.util.Logger;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;
import cc.oasis.minor1.viewKfjsq.KfjsqErrView;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class LogisticsKfjsqActivity extends KfjsqBaseActivity implements View.OnClickListener {

    //  物流单号
    public static final String EXTRA_NUM = "num";
    /**
     * Order code extra; it is sent together with the tracking number to the trail query, including
     * on retry.
     */
    public static final String EXTRA_ORDER_CODE = "order_code";
    //  物流轨迹
    public static final String EXTRA_TRAIL_LIST = "trail_list";

    private RecyclerView recyclerView;
    private TextView numText;
    private View emptyView, copyNumView;

    private KfjsqErrView errView;
    AppMessageKfjsq appMessage;

    com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper<Trail> headerAdapter;
    private CommonAdapter<Trail> adapter;

    String orderCode, num;
    /**
     * The adapter renders this list directly, so it is refilled in place (clear, then addAll)
     * rather than replaced, keeping the adapter's reference valid.
     */
    List<Trail> trailList = new ArrayList<>();

    private void initData() {
        Intent data = getIntent();
        num = data.getStringExtra(EXTRA_NUM);
        orderCode = data.getStringExtra(EXTRA_ORDER_CODE);

        // Present only when start() received a non-empty list, so null here means no pre-fetched
        // trail.
        ArrayList trails = (ArrayList) data.getSerializableExtra(EXTRA_TRAIL_LIST);
        if (trails != null) {
            trailList.clear();
            trailList.addAll(trails);
            // adapter is created in initViews, so initData must run after it, as onCreate orders
            // them.
            adapter.notifyDataSetChanged();
        }

        // Only a non-empty tracking number triggers a network load; without one the screen keeps
        // any passed trail and hides the copy icon.
        if (!TextUtils.isEmpty(num)) {
            numText.setText(num);
            copyNumView.setVisibility(View.VISIBLE);
            loadTrails(orderCode, num);
        } else {
            numText.setText(getString(R.string.logistics_num_none));
            copyNumView.setVisibility(View.GONE);
        }
    }

    /**
     * 复制物流单号
     */
    private void copyNumToClipboard() {
        // Copies what is displayed rather than num. When num was empty the label holds the "none"
        // text, but the copy icon is then GONE, so this cannot be reached with it.
        final String code = numText.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            return;
        }
        try {
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm == null) {
                return;
            }
            cm.setPrimaryClip(ClipData.newPlainText(null, code));
            ToastUtil.showBriefToastText(this, getString(R.string.logistics_copy_sure));
        } catch (Exception e) {
            Logger.log(className, "复制失败");
        }
    }

    private void initViews() {
        appMessage = new AppMessageKfjsq();
        recyclerView = (RecyclerView) findViewById(R.id.id_logistics_recycler);
        emptyView = findViewById(R.id.id_logistics_empty);
        errView = (KfjsqErrView) findViewById(R.id.id_logistics_err);
        numText = (TextView) findViewById(R.id.id_logistics_num);
        copyNumView = findViewById(R.id.id_iv_copy_num);

        ((TextView) findViewById(R.id.actionbar_title)).setText(getString(R.string.logistics_title));

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Rows are recycled, so the description colour is reset on every bind. Position 0, the
        // first trail, keeps colorPrimary, and every later row overrides both texts with fixed
        // colours.
        adapter = new CommonAdapter<Trail>(this, R.layout.item_logistics, trailList) {
            @Override
            protected void convert(ViewHolder holder, Trail item, int position) {
                holder.setTextColor(R.id.id_logistics_txt_des, getResources().getColor(R.color.colorPrimary));
                if (position != 0) {
                    holder.setTextColor(R.id.id_logistics_txt_time, 0xff9d9d9d);
                    holder.setTextColor(R.id.id_logistics_txt_des, 0xff606060);
                }

                holder.setText(R.id.id_logistics_txt_time, DateUtil.formatDateMinute(item.getUpdateTime()));
                holder.setText(R.id.id_logistics_txt_des, item.getDetail());
            }
        };
        headerAdapter = new com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper<>(adapter);
        View headerView = LayoutInflater.from(this).inflate(R.layout.layout_logistics_header, null);
        headerAdapter.addHeaderView(headerView);
        recyclerView.setAdapter(headerAdapter);
    }

    private void bindListeners() {
        copyNumView.setOnClickListener(this);
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
        // Retry reuses the orderCode and num fields set by initData.
        errView.setRetryListener(new KfjsqErrView.RetryListener() {
            @Override
            public void onRetry() {
                loadTrails(orderCode, num);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_btn:
                finish();
                break;
            case R.id.id_iv_copy_num:
                copyNumToClipboard();
                break;
            default:
                break;
        }
    }

    /**
     * The list is copied into a new ArrayList so it can travel as a Serializable extra. A null or
     * empty list adds no extra, which initData reads as null.
     */
    public static void start(Context ctx, final String orderCode, String num, List<Trail> trails) {
        Intent intent = new Intent(ctx, LogisticsKfjsqActivity.class);
        intent.putExtra(EXTRA_ORDER_CODE, orderCode);
        intent.putExtra(EXTRA_NUM, num);
        if (trails != null && trails.size() > 0) {
            ArrayList list = new ArrayList();
            list.addAll(trails);
            intent.putExtra(EXTRA_TRAIL_LIST, list);
        }
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics_info);

        // Order matters: views and the adapter first, then listeners that use them, then data that
        // fills them and may start a load.
        initViews();
        bindListeners();
        initData();
    }

    /**
     * Used only by showState to choose which of the three views is visible.
     */
    final private int STATE_EMPTY = 1, STATE_CONTENT = 2, STATE_ERROR_SERVER = 3,
            STATE_ERROR_NETWORK = 4;

    /**
     * Built while the activity is constructed on the main thread, so messages from the background
     * load are handled there and may touch views.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The progress dialog is closed for every result, success or failure, before the state
            // switches.
            appMessage.cancelProgress();

            switch (msg.what) {
                // Codes come from loadTrails: 1 is a result (obj is the list, or null when empty),
                // -1 a server or other failure, -2 a network failure. Unknown codes are treated as
                // network errors.
                case 1:
                    List<Trail> trails = (List<Trail>) msg.obj;
                    // An empty success message carries no obj, so it lands in the empty state.
                    if (trails != null && trails.size() > 0) {
                        trailList.clear();
                        trailList.addAll(trails);
                        adapter.notifyDataSetChanged();
                        showState(STATE_CONTENT);
                    } else {
                        showState(STATE_EMPTY);
                    }
                    break;
                case -1:
                    showState(STATE_ERROR_SERVER);
                    break;
                case -2:
                    showState(STATE_ERROR_NETWORK);
                    break;
                default:
                    showState(STATE_ERROR_NETWORK);
                    break;
            }
            return true;
        }
    });

    /**
     * 加载物流轨迹
     */
    final void loadTrails(final String orderCode, final String shipOrderCode) {
        // The progress dialog opened here is closed by handler when the result arrives.
        appMessage.showProgressText(this, getString(R.string.common_loading));
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The query runs off the main thread; its outcome reaches the UI only through
                    // handler messages.
                    List<Trail> trails = ServiceUtil.getLogisticsTrails(orderCode, shipOrderCode);
                    if (trails != null && trails.size() > 0) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = trails;
                        handler.sendMessage(msg);
                    } else {
                        // No obj is attached, which handler reads as "no trail".
                        handler.sendEmptyMessage(1);
                    }
                } catch (BaseResponse.RsponseError e) {
                    // Only the NETWORK_ERR code maps to -2. Any other RsponseError and every other
                    // exception map to -1.
                    if (BaseResponse.RsponseError.NETWORK_ERR == e.getErrorCode()) {
                        handler.sendEmptyMessage(-2);
                    }else{
                        handler.sendEmptyMessage(-1);
                    }
                } catch (Exception e2) {
                    handler.sendEmptyMessage(-1);
                }
            }
        });
    }

    /**
     * Each known state sets all three views, so exactly one of list, empty view or error view is
     * shown. The two error states differ only in the code passed to setErrState. An unknown state
     * leaves the views unchanged.
     */
    final void showState(int state) {
        switch (state) {
            case STATE_EMPTY:
                errView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                break;
            case STATE_CONTENT:
                errView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                break;
            case STATE_ERROR_SERVER:
                errView.setVisibility(View.VISIBLE);
                errView.setErrState(257);
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                break;
            case STATE_ERROR_NETWORK:
                errView.setVisibility(View.VISIBLE);
                errView.setErrState(256);
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}
