/*
 * Lets the user pick an international dialing prefix from a server-loaded list and returns it to
 * the caller in the "nation_prefix" extra. onCreate puts the hot-group label into
 * SideBar.sectionLetters[0], wires the sidebar, list and retry view, then calls loadCountries.
 * loadCountries fetches the data on BackgroundExecutor, tags each entry with a section letter and
 * sorts the list. It then puts entries for up to six popular prefixes on top and hands the list to
 * the adapter. The worker posts a message with what = 1, -1 or -2 to handler, which on the main
 * thread either refreshes the list or shows the error view.
 */
package cc.oasis.minor1.KfjsqUI.user.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.KfjsqEntity.Countries;
import cc.oasis.minor1.KfjsqEntity.NationPrefix;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;
import cc.oasis.minor1.commonKfjsq.util.PrefsUtil;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;
import cc.oasis.minor1.viewKfjsq.KfjsqErrView;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import java.util.Collections;
import java.util.List;

/**
 * 电话号码前缀
 */
public class PhonePrefixActivity extends KfjsqBaseActivity implements View.OnClickListener {
    /**
     * Holds the list that loadCountries fills. getPositionForLetter on this list drives both the
     * section headers and the sidebar jumps.
     */
    private ContactAdapter adapter;
    private SideBar sideBar;
    private TextView dialogView;
    private KfjsqErrView errView;
    private AppMessageKfjsq progressHelper;

    /**
     * Created during activity construction, so it handles messages on the main thread and lets the
     * loadCountries worker reach the views. Codes: 1 means the adapter already holds the new list.
     * -1 means the server replied without countries. -2 means there was no reply, and for both
     * failures obj carries the toast text.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @SuppressLint("NotifyDataSetChanged")
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // Cleared first on every outcome, so the spinner shown by loadCountries always ends
            // with the request.
            progressHelper.cancelProgress();
            if (msg.what == 1) {
                findViewById(R.id.id_root_layout).setVisibility(View.VISIBLE);
                errView.setVisibility(View.GONE);
                LogUtil2.logDebug(className, "刷新数据列表");
                sideBar.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            } else { //显示错误提示页面
                String errStr = (String) msg.obj;
                findViewById(R.id.id_root_layout).setVisibility(View.GONE);
                errView.setVisibility(View.VISIBLE);
                errView.resetBtn();
                // A missing reply (-2) and an empty reply (-1) select different error states. The
                // retry button on the error view calls loadCountries again.
                if (msg.what == -2) {
                    errView.setErrState(257);
                } else {
                    errView.setErrState(256);
                }
                ToastUtil.showBriefToastText(getApplicationContext(), errStr);
            }
            return false;
        }
    });

    @TutorDataInstrumented
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.actionbar_back_btn) {
            finish();
        }
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void loadCountries() {
        // Each call, including a retry from the error view, shows the spinner that handler hides
        // when the result message arrives.
        progressHelper.showProgress(this);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ServerData<Countries> serverData = new ServerApi().getCountries2(getApplicationContext());
                Message message = handler.obtainMessage();
                if (serverData != null) {
                    Countries data = serverData.getFields();
                    if (data != null && data.getCountries().size() > 0) {
                        // Slots for six popular prefixes. A prefix's slot number fixes its place
                        // at the top of the list.
                        NationPrefix[] fixPrefixs = new NationPrefix[6];
                        List<NationPrefix> prefixList = data.getCountries();
                        for (NationPrefix each : prefixList) {
                            // The section letter is the first character of getIndex(),
                            // upper-cased. Anything outside A-Z, such as a digit, is grouped under
                            // "#".
                            String firstLetter = each.getIndex().substring(0, 1).toUpperCase();
                            if (firstLetter.matches("[A-Z]")) {
                                each.setFirstPinYin(firstLetter);
                            } else {
                                each.setFirstPinYin("#");
                            }
                            // A popular prefix gets a new NationPrefix built from the entry and
                            // labelled with sectionLetters[0], the hot label set in onCreate. The
                            // entry itself stays in the lettered list, so that country appears
                            // twice. If a prefix occurs more than once, the later entry overwrites
                            // the slot.
                            if ("86".equals(each.getPrefix())) {
                                fixPrefixs[5] = new NationPrefix(each);
                                fixPrefixs[5].setFirstPinYin(SideBar.sectionLetters[0]);
                            } else if ("852".equals(each.getPrefix())) {
                                fixPrefixs[4] = new NationPrefix(each);
                                fixPrefixs[4].setFirstPinYin(SideBar.sectionLetters[0]);
                            } else if ("886".equals(each.getPrefix())) {
                                fixPrefixs[3] = new NationPrefix(each);
                                fixPrefixs[3].setFirstPinYin(SideBar.sectionLetters[0]);
                            } else if ("1".equals(each.getPrefix())) {
                                fixPrefixs[2] = new NationPrefix(each);
                                fixPrefixs[2].setFirstPinYin(SideBar.sectionLetters[0]);
                            } else if ("81".equals(each.getPrefix())) {
                                fixPrefixs[1] = new NationPrefix(each);
                                fixPrefixs[1].setFirstPinYin(SideBar.sectionLetters[0]);
                            } else if ("63".equals(each.getPrefix())) {
                                fixPrefixs[0] = new NationPrefix(each);
                                fixPrefixs[0].setFirstPinYin(SideBar.sectionLetters[0]);
                            }
                        }
                        // The list is sorted before the popular entries are inserted, so those
                        // entries sit outside the comparator's order.
                        Collections.sort(prefixList, new NationPrefixComparator());
                        // Each non-null slot is inserted at index 0 in turn, so the last one
                        // inserted ends up first. With all six present, the list starts +86, +852,
                        // +886, +1, +81, +63, followed by the sorted entries. An absent prefix
                        // leaves no row.
                        for (int index = 0; index < 6; index++) {
                            if (fixPrefixs[index] != null) {
                                prefixList.add(0, fixPrefixs[index]);
                            }
                        }
                        // The list is handed over here on the worker thread. The RecyclerView is
                        // told about it only when handler receives what = 1.
                        adapter.setPrefixes(prefixList);

                        message.what = 1;
                    } else {
                        message.what = -1;
                        message.obj = getString(R.string.common_bad_server);
                    }
                } else {
                    message.what = -2;
                    message.obj = getString(R.string.common_bad_net);
                }

                // Every path reaches this send, so the spinner is always cleared and either the
                // list or the error view is shown.
                handler.sendMessage(message);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_prefix);

        ((TextView) findViewById(R.id.actionbar_title)).setText(getString(R.string.phone_prefix_title));
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
        // The hot label must be in sectionLetters[0] before loadCountries runs, because the loader
        // copies it into the popular entries and the sidebar draws it. Any language other than
        // "zh-cn" or "zh-tw" gets "Hot".
        String lang = PrefsUtil.getLanguage(getApplicationContext());
        if ("zh-cn".equals(lang)) {
            SideBar.sectionLetters[0] = "热门";
        } else if ("zh-tw".equals(lang)) {
            SideBar.sectionLetters[0] = "熱門";
        } else {
            SideBar.sectionLetters[0] = "Hot";
        }
        errView = (KfjsqErrView) findViewById(R.id.msg_err_view);
        errView.setRetryListener(new KfjsqErrView.RetryListener() {
            @Override
            public void onRetry() {
                loadCountries();
            }
        });
        sideBar = (SideBar) findViewById(R.id.sidebar);
        dialogView = (TextView) findViewById(R.id.textDialog);
        sideBar.setTextView(dialogView);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.id_prefix_list_view);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForLetter(s);
                if (position != -1) {
                    recyclerView.smoothScrollToPosition(position);
                }
            }
        });

        // MyLayoutManager makes smoothScrollToPosition stop with the target row at the top, not
        // merely somewhere in view.
        LinearLayoutManager layoutManager = new MyLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ContactAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnPrefixSelectedListener(new ContactAdapter.OnPrefixSelectedListener() {
            @Override
            public void onPrefixSelected(NationPrefix prefix, int position) {
                Intent data = new Intent();
                // Only the bare prefix is returned, without the "+" that the rows display. The
                // position argument is unused here.
                data.putExtra("nation_prefix", prefix.getPrefix());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        progressHelper = new AppMessageKfjsq();
        loadCountries();
    }

    /**
     * Shows one row per NationPrefix, with a section header on the first row of each letter group.
     * Taps are reported through OnPrefixSelectedListener.
     */
    public static class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder> {
        private List<NationPrefix> prefixes;
        private OnPrefixSelectedListener listener;

        @Override
        @NonNull
        public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = View.inflate(viewGroup.getContext(), R.layout.activity_phone_prefix_item, null);
            return new ContactViewHolder(itemView);
        }

        /**
         * 获取该字母首次出现的位置，没有则返回-1
         */
        public int getPositionForLetter(String letter) {
            // A linear scan where the first match wins, so headers and jumps both land on the top
            // of a group. Because the popular entries come first, the hot label resolves to index
            // 0.
            for (int i = 0; i < prefixes.size(); i++) {
                String sortStr = prefixes.get(i).getFirstPinYin();
                if (sortStr.equals(letter)) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public void onBindViewHolder(@NonNull ContactViewHolder holder, @SuppressLint("RecyclerView") int position) {
            final NationPrefix prefix = prefixes.get(position);
            // The header is shown only when this row is the first with its letter. For example,
            // with rows A, A, B, positions 0 and 2 get headers. Each bind costs a scan from the
            // start of the list.
            if (position == getPositionForLetter(prefix.getFirstPinYin())) {
                holder.tagView.setVisibility(View.VISIBLE);
                holder.tagView.setText(prefix.getFirstPinYin());
            } else {
                holder.tagView.setVisibility(View.GONE);
            }
            holder.nameView.setText(prefix.getName());
            holder.codeView.setText("+" + prefix.getPrefix());
            // The listener is set again on each bind and captures this row's prefix, so a recycled
            // view reports the prefix it currently shows.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @TutorDataInstrumented
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPrefixSelected(prefix, position);
                    }
                    TutorDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns zero rows until loadCountries has delivered a list.
            return prefixes == null ? 0 : prefixes.size();
        }

        public void setPrefixes(List<NationPrefix> prefixes) {
            this.prefixes = prefixes;
        }

        public void setOnPrefixSelectedListener(OnPrefixSelectedListener listener) {
            this.listener = listener;
        }

        static class ContactViewHolder extends RecyclerView.ViewHolder {
            LinearLayout layout;
            TextView nameView;
            TextView codeView;
            TextView tagView;

            public ContactViewHolder(View itemView) {
                super(itemView);
                layout = (LinearLayout) itemView.findViewById(R.id.id_nation_prefix_layout);
                nameView = (TextView) itemView.findViewById(R.id.id_prefix_name);
                codeView = (TextView) itemView.findViewById(R.id.id_prefix_code);
                tagView = (TextView) itemView.findViewById(R.id.tag);
            }
        }

        public interface OnPrefixSelectedListener {
            public void onPrefixSelected(NationPrefix prefix, int position);
        }
    }

    public class MyLayoutManager extends LinearLayoutManager {
        public MyLayoutManager(Context context) {
            super(context);
        }

        public MyLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public MyLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            // A new scroller is built for each call, so every jump uses the snap-to-top preference
            // below.
            TopSmoothScroller topSmoothScroller = new TopSmoothScroller(recyclerView.getContext());
            topSmoothScroller.setTargetPosition(position);
            startSmoothScroll(topSmoothScroller);
        }

        private class TopSmoothScroller extends LinearSmoothScroller {

            TopSmoothScroller(Context context) {
                super(context);
            }

            @Override
            protected int getVerticalSnapPreference() {
                // Aligns the target row's top with the list's top, so the jumped-to group's header
                // is the first visible row.
                return SNAP_TO_START;
            }
        }
    }
}
