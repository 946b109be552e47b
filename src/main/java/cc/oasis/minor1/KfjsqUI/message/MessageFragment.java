package cc.oasis.minor1.KfjsqUI.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cc.oasis.minor1.KfjsqApplication;
import cc.oasis.minor1.KfjsqEntity.MessageDetail;
import cc.oasis.minor1.KfjsqEntity.MessageInfo;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.KfjsqUI.user.login.LoginManager;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.JsonUtil;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;
import cc.oasis.minor1.viewKfjsq.KfjsqErrView;
import cc.oasis.minor1.viewKfjsq.swiperefresh.KfjsqSwipyRefreshLayout;
import cc.oasis.minor1.viewKfjsq.swiperefresh.KfjsqSwipyRefreshLayoutDirection;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class MessageFragment extends Fragment implements AdapterView.OnItemClickListener {
    private static final String TAG = MessageFragment.class.getSimpleName();
    public static final String EXTRA_MESSAGE_TYPE = "messageType";
    public static final String KEY_MSG_LIST = "key_msg_list";

    public interface MessageCallback {
        void onLoadDone();

        void onError(int errCode);

        void onUnreadCountChanged(int msgType, int unreadCount);
    }

    private MessageCallback callback;
    private List<Integer> readIds;
    private MessageKfjsqAdapter adapter;
    private List<MessageDetail> messages;
    private KfjsqSwipyRefreshLayout refreshLayout;
    private KfjsqErrView errView;
    private View noMessageView;
    private int messageType = 0, unreadCount = 0;
    private int currentPage;

    private ActivityResultLauncher<Intent> detailLauncher;

    private static final int MSG_EMPTY = 0x101;
    private static final int MSG_OFFLINE = 0x103;

    @SuppressLint("HandlerLeak")
    private final Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every result first restores the list view and reports onLoadDone. The cases below
            // may then swap in the error or no-message view.
            errView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            // arg2 is 1 only for network results, which stop the pull spinner. A replay from the
            // cache sends 0 and leaves the spinner alone.
            if (msg.arg2 == 1) {
                refreshLayout.setRefreshing(false);
            }
            if (callback != null) {
                callback.onLoadDone();
            }
            switch (msg.what) {
                case -5: {
                    if (callback != null) {
                        callback.onError(-5);
                    }
                    break;
                }
                case -12: {
                    if (callback != null) {
                        callback.onError(-12);
                    }
                    break;
                }

                case 1: {
                    if (messages.size() > 0) {
                        // For types other than 3, read state comes from the local readIds. Type 3
                        // keeps the read flag the server sent.
                        if (messageType != 3) {
                            for (MessageDetail messageDetail : messages) {
                                if (readIds.size() > 0 && readIds.contains(messageDetail.getMessageId())) {
                                    messageDetail.setRead(1);
                                } else {
                                    messageDetail.setRead(0);
                                }
                            }
                        }
                        // The HashSet in handleResult loses order, so the list is re-sorted using
                        // MessageDetail's own ordering before display.
                        Collections.sort(messages);
                        adapter.notifyDataSetChanged();
                        unreadCount = msg.arg1;
                        if (callback != null) {
                            callback.onUnreadCountChanged(messageType, unreadCount);
                        }
                    }
                    break;
                }
                case 0: {
                    if (isAdded()) {
                        ToastUtil.showBriefToastText(getContext(), getResources().getString(R.string.common_bad_net));
                    }
                    break;
                }
                case 257: {
                    // A null server response shows the full-screen error only when nothing is
                    // listed yet. Otherwise a toast is shown over the existing list.
                    if (messages.size() == 0) {
                        refreshLayout.setVisibility(View.GONE);
                        errView.setVisibility(View.VISIBLE);
                        errView.setErrState(257);
                    } else {
                        ToastUtil.showBriefToastRes(KfjsqApplication.getInstance(), R.string.common_bad_net);
                    }
                    break;
                }
                case MSG_OFFLINE: {
                    noMessageView.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                    errView.setVisibility(View.GONE);
                    break;
                }
                default: {
                    if (messages.size() > 0) {
                        VpnUtils.showMessageText(KfjsqApplication.getInstance(), (String) msg.obj);
                    } else {
                        refreshLayout.setVisibility(View.GONE);
                        errView.setVisibility(View.VISIBLE);
                        errView.setErrState(256);
                    }
                }
                break;
            }
            return false;
        }
    });


    private void loadMessages(final int page) {
        LogUtil2.log(TAG, "getMessages:" + page);

        if (messageType == 3) {
            if (!UserSession.getInstance().isLoggedIn(getContext())) {
                LogUtil2.log(TAG, "getMessages: return");
                Message msg = uiHandler.obtainMessage();
                msg.what = MSG_OFFLINE;
                uiHandler.sendMessage(msg);
                if (callback != null) {
                    callback.onLoadDone();
                }
                return;
            }
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ServerApi serverApi = new ServerApi();
                ServerData<MessageInfo> serverData = serverApi.getMyMessages(getContext(), messageType);
                handleResult(serverData, page, true);
            }
        });
    }

    private void handleResult(ServerData<MessageInfo> serverData, int requestPage, boolean needToastNoData) {
        Message msg = uiHandler.obtainMessage();
        // true means a network result, which refreshes the cache. The cache replay passes false so
        // it never rewrites itself.
        msg.arg2 = needToastNoData ? 1 : 0;

        try {
            if (serverData != null) {
                if (serverData.getStatus() == 1) {
                    if (serverData.getFields() != null && serverData.getFields().getList() != null && serverData.getFields().getPage() != null) {
                        if (needToastNoData) {
                            VpnUtils.putString(KfjsqApplication.getInstance(), KEY_MSG_LIST + messageType, JsonUtil.toJson2(serverData));
                        }
                        currentPage = serverData.getFields().getPage().getCurrent();
                        if (serverData.getFields().getList().size() > 0) {
                            // Duplicates are dropped according to MessageDetail equality. The list
                            // is replaced rather than appended, whatever page was asked for.
                            HashSet<MessageDetail> messageDetails = new HashSet<>(serverData.getFields().getList());
                            messages.clear();
                            messages.addAll(messageDetails);
                            msg.what = 1;
                            if (messageType != 3) {//非私信：直接保存消息列表到缓存中
                                // Saves the list against the current read ids, then reloads them
                                // and the stored "unread_count". This keeps the badge consistent
                                // with what was saved.
                                VpnUtils.saveMessages(getContext(), serverData.getFields().getList(), readIds);
                                List<Integer> readIdsNew = VpnUtils.getReadIds(getContext());
                                if (readIdsNew != null) {
                                    readIds.clear();
                                    readIds.addAll(readIdsNew);
                                }
                                msg.arg1 = VpnUtils.getInt(getContext(), "unread_count", 0);
                            } else {//私信未读数目 并发送广播更新显示
                                int unreadCountMine = 0;
                                for (MessageDetail message : serverData.getFields().getList()) {
                                    if (message.getRead() == 0) {
                                        unreadCountMine++;
                                    }
                                }
                                // The count and broadcast are updated only when at least one
                                // private message is unread. A zero count leaves the stored value
                                // as it was.
                                if (unreadCountMine > 0) {
                                    VpnUtils.putInt(getContext(), "unread_count_mine", unreadCountMine);
                                    Intent intent = new Intent("cc.oasis.minor1.msg_count");
                                    if (getContext() != null) {
                                        getContext().sendBroadcast(intent);
                                    }
                                }
                                msg.arg1 = unreadCountMine;
                            }
                        } else {
                            // An empty first page shows the no-message view. An empty later page
                            // only toasts about the network.
                            if (requestPage == 1) {
                                msg.what = MSG_OFFLINE;
                            } else {
                                msg.what = 0;
                            }
                        }
                    } else {
                        // A response without a list or page info is treated like an empty inbox.
                        msg.what = MSG_OFFLINE;
                    }
                } else {
                    // Any other status becomes the message code: -5 and -12 go to the callback,
                    // and the rest reach the default branch.
                    msg.what = serverData.getStatus();
                }
            } else {
                msg.what = 257;
            }
        } catch (Exception e) {
            msg.what = 0;
        }
        uiHandler.sendMessage(msg);
    }

    public static MessageFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_MESSAGE_TYPE, type);

        MessageFragment mf = new MessageFragment();
        mf.setArguments(args);

        return mf;
    }


    private void checkLoginAndLoad(int src) {
        if (UserSession.getInstance().getUserId(getContext()) <= 0L) {
            LoginManager.getInstance().guestLogin(getContext(), true, new LoginManager.LoginCallback() {
                @Override
                public void onResult(int code, String msg) {
                    // Codes 119 and 1 both count as a successful login. On failure, src 6 (the
                    // no-message view) goes back to that view, while src 7 (retry) resets the
                    // retry button.
                    if (code == 119 || code == 1) {
                        loadMessages(1);
                    } else {
                        ToastUtil.showBriefToastText(getContext(), msg);
                        if (src == 6) {
                            noMessageView.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                            refreshLayout.setRefreshing(false);
                        } else {
                            errView.resetBtn();
                        }
                    }
                }
            });
        } else {
            loadMessages(1);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must implement MessageCallback, otherwise the cast throws.
        callback = (MessageCallback) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            messageType = args.getInt(EXTRA_MESSAGE_TYPE);
            LogUtil2.log(TAG, "messageType:" + messageType);
        }

        detailLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // -1 is RESULT_OK, which the detail screen never returns. Results are applied only
                // to the tab whose type matches the one sent.
                if (-1 != result.getResultCode()) {
                    if (result.getData() == null) {
                        return;
                    }
                    try {
                        int rePosition = result.getData().getExtras().getInt("pos", -1);
                        int resultMsgType = result.getData().getExtras().getInt("messageType", -1);
                        // The row may no longer exist if the list was reloaded meanwhile. The
                        // resulting exception is caught and ignored.
                        if (rePosition >= 0 && messageType == resultMsgType) {
                            MessageDetail messageDetail = messages.get(rePosition);
                            messageDetail.setRead(1);
                            adapter.notifyDataSetChanged();
                            //上层activity也要变化
                            if (callback != null) {
                                // unreadCount was already lowered in onItemClick, so this only
                                // pushes the new count upward.
                                callback.onUnreadCountChanged(resultMsgType, unreadCount);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    @Override
    @TutorDataInstrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < messages.size()) {
            MessageDetail messageDetail = messages.get(position);
            if (messageDetail != null) {
                // For type 1, read state is local: the id is stored once, and the unread count is
                // lowered only the first time. It never drops below 0.
                if (messageType == 1) {
                    if (!readIds.contains(messageDetail.getMessageId())) {
                        readIds.add(messageDetail.getMessageId());
                        VpnUtils.putString(getContext(), "read_msg_list", JsonUtil.toJson2(readIds));

                        int unreadCountOld = VpnUtils.getInt(getContext(), "unread_count", 0);
                        unreadCount = unreadCountOld > 0 ? unreadCountOld - 1 : 0;
                        VpnUtils.putInt(getContext(), "unread_count", unreadCount);
                    }
                } else if (messageType == 3) {
                    // For type 3, the stored count is lowered on each open, floored at 0, and the
                    // server is told about the read.
                    int unreadCountOld = VpnUtils.getInt(getContext(), "unread_count_mine", 0);
                    unreadCount = unreadCountOld > 0 ? unreadCountOld - 1 : 0;
                    VpnUtils.putInt(getContext(), "unread_count_mine", unreadCount);
                    markAsRead(new int[]{messages.get(position).getMessageId()});
                }
            }
            Intent messageDetailIntent = new Intent(getActivity(), MessageDetailKfjsqActivity.class);
            messageDetailIntent.putExtra("KMessage", messages.get(position));
            // The position and type come back in the result so the right row can be marked read.
            messageDetailIntent.putExtra("pos", position);
            messageDetailIntent.putExtra("messageType", messageType);
            detailLauncher.launch(messageDetailIntent);
        }
        TutorDataAutoTrackHelper.trackListView(parent, view, position);
    }


    @Override
    @TutorDataInstrumented
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView messageListView = (ListView) view.findViewById(R.id.id_message_list_view);
        // The list and adapter must exist before the cache replay below and before the posted
        // load.
        messages = new ArrayList<MessageDetail>();
        adapter = new MessageKfjsqAdapter(this.getActivity(), messages);
        messageListView.setAdapter(adapter);

        messageListView.setOnItemClickListener(this);
        refreshLayout = view.findViewById(R.id.messagecenter_listview);
        errView = view.findViewById(R.id.msg_err_view);

        noMessageView = view.findViewById(R.id.no_message);
        refreshLayout.setColorSchemeResources(R.color.cl00be99);
        refreshLayout.setOnRefreshListener(createRefreshListener());
        // Posted so the spinner shows after layout. The network load starts only after the
        // synchronous cache replay further down has shown the cached list.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadMessages(1);
            }
        });
        // readIds must be set before handleResult runs for the cache. Type 3 never uses local read
        // ids.
        readIds = new ArrayList<>();
        if (messageType != 3) {
            List<Integer> m = VpnUtils.getReadIds(getContext());
            if (m != null) {
                readIds.clear();
                readIds.addAll(m);
            }
        }

        // A logged-out private-message tab starts on the no-message view, and tapping it triggers
        // login.
        if (messageType == 3 && !UserSession.getInstance().isLoggedIn(getContext())) {
            noMessageView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }


        errView.setRetryListener(new KfjsqErrView.RetryListener() {
            @Override
            public void onRetry() {
                checkLoginAndLoad(7);
            }
        });

        noMessageView.setOnClickListener(new View.OnClickListener() {
            @Override
            @TutorDataInstrumented
            public void onClick(View v) {
                noMessageView.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(true);
                checkLoginAndLoad(6);
                TutorDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        String msgCache = VpnUtils.getString(KfjsqApplication.getInstance(), KEY_MSG_LIST + messageType, "");
        ServerData<MessageInfo> serverData = JsonUtil.fromJsonSafely(msgCache,
                new TypeToken<ServerData<MessageInfo>>() {
                }.getType());

        if (serverData != null) {
            handleResult(serverData, 1, false);
        }
        TutorDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);

    }

    private KfjsqSwipyRefreshLayout.OnRefreshListener createRefreshListener() {
        return new KfjsqSwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(KfjsqSwipyRefreshLayoutDirection direction) {
                if (direction == KfjsqSwipyRefreshLayoutDirection.TOP) {
                    loadMessages(1);
                } else if (direction == KfjsqSwipyRefreshLayoutDirection.BOTTOM) {
                    // Asks for the page after the last one the server reported.
                    loadMessages(currentPage + 1);
                }
            }
        };
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.message_center_new, container, false);
    }

    @Override
    @TutorDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        TutorDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @TutorDataInstrumented
    public void onResume() {
        super.onResume();
        TutorDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @TutorDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        TutorDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    /**
     * Fire-and-forget; the result is only logged and never changes the UI.
     */
    public void markAsRead(int[] ids) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ServerApi serverApi = new ServerApi();
                ServerData serverData = serverApi.updateMessageStatus(MessageFragment.this.getContext(), ids);
                if (serverData != null) {
                    LogUtil2.log(TAG, "消息状态更新成功了吗？ --->" + serverData.getStatus());
                }
            }
        });
    }
    
}
