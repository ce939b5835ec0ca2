/*
 * Robolectric test that stores two unread messages directly and then drives the main screen
 * through helpers inherited from AppTestBase. It checks three things: the drawer title counts the
 * unread rows, opening a row from its swipe menu shows the message and marks it opened, and
 * removing a row deletes it from storage while the list fragment stays attached. All steps share
 * one activity and one database, so each assertion builds on the state the earlier steps left
 * behind.
 */
package com.qualezo.msoft.mplussf.jobs;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualezo.msoft.mplussf.Activities.MainActivity;
import com.qualezo.msoft.mplussf.Activities.MessageActivity;
import com.qualezo.msoft.mplussf.AppTestBase;
import com.qualezo.msoft.mplussf.Fragments.MessagesFragment;
import com.qualezo.msoft.mplussf.Models.Notification.Message;
import com.qualezo.msoft.mplussf.R;
import com.qualezo.msoft.mplussf.Repositories.MessageRepository;

import org.junit.Test;

import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J33: messages. Nothing in the app fills the Messages table, so the rows are put there as input. */
public class MessagesTest extends AppTestBase {

    /**
     * setMessagesMenuText runs before the title is read, so the drawer item is rebuilt from the
     * rows stored at that moment rather than from when the menu was first drawn.
     */
    private static String title(MainActivity activity) {
        activity.setMessagesMenuText();
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_messages).getTitle().toString();
    }

    @Test
    public void drawerCountsUnreadOpeningMarksReadAndRemoveDeletes() {
        long now = System.currentTimeMillis();
        // Message 1 is an hour (3 600 000 ms) older than message 2, and the list shows the newer
        // one first, so row 0 below is "Meeting" with id 2.
        new Message(1, "Price change", "Juice prices rise on Monday", 0, false, new Date(now - 3600000), false, 24).save();
        new Message(2, "Meeting", "Sales meeting at 9", 0, false, new Date(now), false, 24).save();
        MainActivity activity = startMain();
        String messages = activity.getString(R.string.messages);
        assertEquals(messages + " (2)", title(activity));

        selectInDrawer(activity, R.id.nav_messages);
        MessagesFragment fragment = (MessagesFragment) current(activity);
        ListView list = (ListView) activity.findViewById(R.id.messages_listView);
        assertEquals(2, list.getAdapter().getCount());

        // Swipe action 0 on row 0 opens the message; the started intent carries id 2, and that
        // intent is then handed to MessageActivity.
        swipeItem(list, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(2L, intent.getLongExtra("messageId", -1));
        MessageActivity shown = open(intent, MessageActivity.class);
        assertEquals("Meeting", ((TextView) shown.findViewById(R.id.message_title_textView)).getText().toString());
        assertEquals("Sales meeting at 9", ((TextView) shown.findViewById(R.id.message_content_textView)).getText().toString());
        assertEquals(messages + " (1)", title(activity));
        // The repository also returns the newest row first, so index 0 is the opened message 2 and
        // index 1 is the untouched message 1.
        List<Message> stored = new MessageRepository().GetAllMessages(activity);
        assertTrue(stored.get(0).isOpened());
        assertFalse(stored.get(1).isOpened());

        // Swipe action 1 on row 1 removes "Price change", which leaves only "Meeting" in both the
        // adapter and the table.
        swipeItem(list, 1, 1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, Message.count(Message.class));
        assertEquals("Meeting", Message.findById(Message.class, 2L).getTitle());
        assertTrue(fragment.isAdded());
    }
}
