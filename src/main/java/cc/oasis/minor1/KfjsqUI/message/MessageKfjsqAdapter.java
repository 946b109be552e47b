package cc.oasis.minor1.KfjsqUI.message;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cc.oasis.minor1.KfjsqEntity.MessageDetail;

/**
 * The rows of MessageFragment's list: each message's title (bold while unread) over its time.
 * The list is the fragment's own, so notifyDataSetChanged shows its changes.
 */
public class MessageKfjsqAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<MessageDetail> messages;

    public MessageKfjsqAdapter(Context context, List<MessageDetail> messages) {
        this.inflater = LayoutInflater.from(context);
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public MessageDetail getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return messages.get(position).getMessageId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        MessageDetail message = getItem(position);
        TextView title = row.findViewById(android.R.id.text1);
        TextView time = row.findViewById(android.R.id.text2);
        title.setText(message.getTitle());
        title.setTypeface(null, message.getRead() == 1 ? Typeface.NORMAL : Typeface.BOLD);
        time.setText(message.getCreateTime());
        return row;
    }
}
