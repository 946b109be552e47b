package cc.oasis.minor1.KfjsqUI.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.KfjsqEntity.MessageDetail;
import cc.oasis.minor1.KfjsqEntity.MessageInfo;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;
import cc.oasis.minor1.viewKfjsq.KfjsqErrView;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The message centre: the notices (type 1) and, for a logged-in user, the private messages (type 3)
 * that ServerApi gives, newest first. Unread ones are shown in bold. A tap marks the message read
 * (a notice in the local "read_msg_list", a private message on the server) and opens it in
 * MessageDetailKfjsqActivity.
 */
public class NewMessageActivity extends KfjsqBaseActivity implements AdapterView.OnItemClickListener {

    private static final int TYPE_NOTICE = 1;
    private static final int TYPE_PRIVATE = 3;
    private static final int MSG_LOADED = 1;
    private static final int MSG_NO_REPLY = 257;

    private final List<MessageDetail> messages = new ArrayList<>();
    private final List<MessageDetail> notices = new ArrayList<>();
    private final Set<Integer> privateIds = new HashSet<>();
    private List<Integer> readIds = new ArrayList<>();
    private ArrayAdapter<MessageDetail> adapter;
    private ListView listView;
    private KfjsqErrView errView;
    private View noMessageView;

    private final Handler loadHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (isFinishing()) {
                return true;
            }
            if (msg.what == MSG_LOADED) {
                @SuppressWarnings("unchecked")
                List<ServerData<MessageInfo>> replies = (List<ServerData<MessageInfo>>) msg.obj;
                showMessages(replies.get(0), replies.get(1));
            } else if (msg.what == -5 || msg.what == -12) {
                showServerStatusError(msg.what);
            } else {
                listView.setVisibility(View.GONE);
                noMessageView.setVisibility(View.GONE);
                errView.setVisibility(View.VISIBLE);
                errView.setErrState(msg.what == MSG_NO_REPLY ? KfjsqErrView.STATE_ERR_NET : KfjsqErrView.STATE_ERR_SERVER);
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_center_new);
        listView = findViewById(R.id.id_message_list_view);
        errView = findViewById(R.id.msg_err_view);
        noMessageView = findViewById(R.id.no_message);
        adapter = new ArrayAdapter<MessageDetail>(this, android.R.layout.simple_list_item_2, android.R.id.text1, messages) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                MessageDetail message = getItem(position);
                TextView title = row.findViewById(android.R.id.text1);
                TextView time = row.findViewById(android.R.id.text2);
                title.setText(message.getTitle());
                title.setTypeface(null, isRead(message) ? Typeface.NORMAL : Typeface.BOLD);
                time.setText(message.getCreateTime());
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        errView.setVisibility(View.GONE);
        noMessageView.setVisibility(View.GONE);
        errView.setRetryListener(new KfjsqErrView.RetryListener() {
            @Override
            public void onRetry() {
                loadMessages();
            }
        });
        loadMessages();
    }

    private void loadMessages() {
        final Context context = getApplicationContext();
        final boolean loggedIn = UserSession.getInstance().isLoggedIn(context);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ServerApi api = new ServerApi();
                ServerData<MessageInfo> noticeReply = api.getMyMessages(context, TYPE_NOTICE);
                ServerData<MessageInfo> privateReply = loggedIn ? api.getMyMessages(context, TYPE_PRIVATE) : null;
                Message msg = loadHandler.obtainMessage();
                ServerData<MessageInfo> first = noticeReply != null ? noticeReply : privateReply;
                if (first == null) {
                    msg.what = MSG_NO_REPLY;
                } else if (first.getStatus() != 1) {
                    msg.what = first.getStatus();
                } else {
                    List<ServerData<MessageInfo>> replies = new ArrayList<>();
                    replies.add(noticeReply);
                    replies.add(privateReply);
                    msg.what = MSG_LOADED;
                    msg.obj = replies;
                }
                loadHandler.sendMessage(msg);
            }
        });
    }

    private void showMessages(ServerData<MessageInfo> noticeReply, ServerData<MessageInfo> privateReply) {
        readIds = VpnUtils.getReadIds(getApplicationContext());
        messages.clear();
        notices.clear();
        privateIds.clear();
        if (listOf(noticeReply) != null) {
            notices.addAll(listOf(noticeReply));
            messages.addAll(notices);
            // Keeps the notice badge count ("unread_count") in step with what is listed.
            VpnUtils.saveMessages(getApplicationContext(), notices, readIds);
        }
        if (listOf(privateReply) != null) {
            for (MessageDetail message : listOf(privateReply)) {
                privateIds.add(message.getMessageId());
                messages.add(message);
            }
        }
        Collections.sort(messages);
        adapter.notifyDataSetChanged();
        errView.setVisibility(View.GONE);
        listView.setVisibility(messages.isEmpty() ? View.GONE : View.VISIBLE);
        noMessageView.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private static List<MessageDetail> listOf(ServerData<MessageInfo> reply) {
        if (reply == null || reply.getStatus() != 1 || reply.getFields() == null) {
            return null;
        }
        return reply.getFields().getList();
    }

    private boolean isRead(MessageDetail message) {
        if (privateIds.contains(message.getMessageId())) {
            return message.getRead() == 1;
        }
        return readIds.contains(message.getMessageId());
    }

    @Override
    @TutorDataInstrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MessageDetail message = messages.get(position);
        boolean isPrivate = privateIds.contains(message.getMessageId());
        if (!isRead(message)) {
            final Context context = getApplicationContext();
            if (isPrivate) {
                message.setRead(1);
                int unread = VpnUtils.getInt(context, "unread_count_mine", 0);
                VpnUtils.putInt(context, "unread_count_mine", unread > 0 ? unread - 1 : 0);
                final int[] ids = {message.getMessageId()};
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        new ServerApi().updateMessageStatus(context, ids);
                    }
                });
            } else {
                readIds.add(message.getMessageId());
                VpnUtils.saveMessages(context, notices, readIds);
            }
            adapter.notifyDataSetChanged();
        }
        Intent intent = new Intent(this, MessageDetailKfjsqActivity.class);
        intent.putExtra("KMessage", message);
        intent.putExtra("pos", position);
        intent.putExtra("messageType", isPrivate ? TYPE_PRIVATE : TYPE_NOTICE);
        startActivity(intent);
        TutorDataAutoTrackHelper.trackListView(parent, view, position);
    }
}
