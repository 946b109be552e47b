// Stand-in for the Meiqia customer-service SDK (not served by any registry): the chat screen that MQIntentBuilder's Intent opens. It shows the customer's kept conversation (MQManager), marks it read, and keeps each text the customer sends.
package com.meiqia.meiqiasdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meiqia.core.MQManager;
import com.meiqia.core.bean.MQMessage;
import com.meiqia.meiqiasdk.util.MQConfig;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK's chat screen, which talks to the Meiqia service and shows agent replies and
 * media, this one lists only the texts kept in MQManager, and what is sent here reaches no one.
 */
public class MQConversationActivity extends Activity {

    private MQManager manager;
    private ArrayAdapter<String> adapter;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = MQManager.getInstance(this);
        manager.setCurrentCustomer(getIntent().getStringExtra(MQIntentBuilder.EXTRA_CUSTOMIZED_ID));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setId(android.R.id.title);
        title.setText("Customer service");
        if (MQConfig.ui.titleBackgroundResId != 0) {
            title.setBackgroundResource(MQConfig.ui.titleBackgroundResId);
        }
        if (MQConfig.ui.titleTextColorResId != 0) {
            title.setTextColor(getResources().getColor(MQConfig.ui.titleTextColorResId));
        }
        root.addView(title);
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        input = new EditText(this);
        input.setId(android.R.id.edit);
        root.addView(input);
        Button send = new Button(this);
        send.setId(android.R.id.button1);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        root.addView(send);
        setContentView(root);
        showConversation();
    }

    private void send() {
        String text = input.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        manager.sendTextMessage(text);
        input.setText("");
        showConversation();
    }

    private void showConversation() {
        manager.markAllRead();
        List<String> lines = new ArrayList<>();
        for (MQMessage message : manager.getConversationMessages()) {
            lines.add(message.getContent());
        }
        adapter.clear();
        adapter.addAll(lines);
    }
}
