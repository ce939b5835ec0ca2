/*
 * Shows one stored message and marks it as read. onCreate finds the view fields, looks up the
 * message by the messageId extra, fills in its title and body, then sets its opened flag and saves
 * it.
 */
package com.qualezo.msoft.mplussf.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.qualezo.msoft.mplussf.Models.Notification.Message;
import com.qualezo.msoft.mplussf.R;
import com.qualezo.msoft.mplussf.Repositories.MessageRepository;

public class MessageActivity extends AppCompatActivity {

    private TextView titleTextView;
    private TextView messageTextView;
    private long messageId;
    private MessageRepository repository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initiliaze();
        loadData();
    }

    private void initiliaze() {
        repository = new MessageRepository();
        titleTextView = (TextView) findViewById(R.id.message_title_textView);
        messageTextView = (TextView) findViewById(R.id.message_content_textView);
    }

    private void loadData() {
        // The launching intent must carry a long "messageId" extra. getExtras returns null when
        // there are no extras at all.
        messageId = getIntent().getExtras().getLong("messageId");
        Message message = repository.FindById(getApplicationContext(), messageId);
        titleTextView.setText(message.getTitle());
        messageTextView.setText(message.getBody());
        // Saving the opened flag means the message is stored as read.
        message.setOpened(true);
        message.save();
    }
}
