/*
 * Lists stored messages in a swipe-menu list whose rows reveal a show button and a remove button.
 * Initiliaze builds the repository and wires the swipe menu, and refreshData then loads every
 * message and installs a new adapter. onCreateView calls them in that order because refreshData
 * uses the list view and repository that Initiliaze sets up. Showing a message launches
 * MessageActivity with its id, while removing one deletes it through the repository and reloads
 * the whole list.
 */
package com.qualezo.msoft.mplussf.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.qualezo.msoft.mplussf.Activities.MessageActivity;
import com.qualezo.msoft.mplussf.Adapters.MessageAdapter;
import com.qualezo.msoft.mplussf.Interfaces.IFragment;
import com.qualezo.msoft.mplussf.Models.Notification.Message;
import com.qualezo.msoft.mplussf.R;
import com.qualezo.msoft.mplussf.Repositories.MessageRepository;

import java.util.List;

public class MessagesFragment extends Fragment implements IFragment {

    private SwipeMenuListView messagesListView;
    private MessageRepository messageRepository;
    /**
     * Replaced on each refreshData; the swipe handler reads rows from it by position.
     */
    MessageAdapter adapter;
    List<Message> messages;

    public MessagesFragment() {
        // Required empty public constructor
    }

    @Override
    public void Initiliaze(View view) {
        messagesListView = (SwipeMenuListView) view.findViewById(R.id.messages_listView);
        messageRepository = new MessageRepository();
        SetOnSwipeButtonClick();
        messagesListView.setMenuCreator(creator);
    }

    @Override
    public void refreshData() {
        messages = messageRepository.GetAllMessages(getActivity());
        adapter = new MessageAdapter(getActivity(), messages);
        messagesListView.setAdapter(adapter);
    }

    /**
     * Builds the two buttons for each row. The order they are added sets their index in
     * onMenuItemClick, 0 for show and 1 for remove.
     */
    SwipeMenuCreator creator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {
            // create "open" item
            SwipeMenuItem openItem = new SwipeMenuItem(getContext());
            // set item background
            openItem.setBackground(R.color.colorPrimary);
            // set item width
            openItem.setWidth(150);
            // set item icon
            openItem.setIcon(getResources().getDrawable(R.mipmap.ic_mode_edit_white_24dp));
            openItem.setTitle(getString(R.string.show));
            openItem.setTitleSize(15);
            openItem.setTitleColor(getResources().getColor(R.color.colorWhite));
            // add to menu
            menu.addMenuItem(openItem);
            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    getContext());
            // set item background
            deleteItem.setBackground(R.color.colorPrimary);
            // set item width
            deleteItem.setWidth(150);
            // set a icon
            deleteItem.setIcon(getResources().getDrawable(R.mipmap.ic_delete_white_24dp));
            deleteItem.setTitle(getString(R.string.Remove));
            deleteItem.setTitleSize(15);
            deleteItem.setTitleColor(getResources().getColor(R.color.colorWhite));
            // add to menu
            menu.addMenuItem(deleteItem);

        }
    };

    private void SetOnSwipeButtonClick() {
        messagesListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // position indexes the adapter installed by the latest refreshData, so it matches
                // the row that was swiped.
                Message message = adapter.getItem(position);
                switch (index) {
                    case 0:
                        OpenMessage(message.getId());
                        break;
                    case 1:
                        RemoveMessage(message.getId());
                        break;
                }
                return true;
            }
        });
    }

    private void OpenMessage(long id) {
        Intent intent = new Intent(getActivity(), MessageActivity.class);
        // The id is passed as a long extra under the key messageId.
        intent.putExtra("messageId", id);
        startActivity(intent);
    }

    private void RemoveMessage(long id) {
        messageRepository.Remove(id);
        // Reloads from the repository instead of dropping the row from the adapter, so the list
        // matches what is stored.
        refreshData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_messages, container, false);
        Initiliaze(view);
        refreshData();
        return view;
    }
}
