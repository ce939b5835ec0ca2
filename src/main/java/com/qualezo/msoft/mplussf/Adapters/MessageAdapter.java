/*
 * Adapts a list of Message for a list view: one row per message, with the message's id as its row
 * id, and a row view that is inflated once and then reused.
 */
package com.qualezo.msoft.mplussf.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualezo.msoft.mplussf.Managers.Utils;
import com.qualezo.msoft.mplussf.Models.Notification.Message;
import com.qualezo.msoft.mplussf.R;

import java.util.List;

/**
 * One row per message, showing its title and date.
 */
public class MessageAdapter extends BaseAdapter {
    private Context context;
    private List<Message> messages;

    public MessageAdapter(Context context, List<Message> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Message getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are message ids, so a click listener can find the message without knowing its
        // position.
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so both text views must be written below on every
        // call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_message_item, parent, false);
        }
        Message message = getItem(position);
        TextView titleTextView = (TextView) convertView.findViewById(R.id.message_item_title_textView);
        TextView dateTextView = (TextView) convertView.findViewById(R.id.message_item_date_textView);
        titleTextView.setText(message.getTitle());
        // Without a date the field is cleared, so a reused row shows no stale date. Otherwise the
        // pattern gives day.month.year followed by 24-hour hours:minutes:seconds.
        dateTextView.setText(message.getDate() == null ? "" : Utils.getDateAsFormat(message.getDate(), "dd.MM.yyyy HH:mm:ss"));
        return convertView;
    }
}
