/*
 * Chat screen for one conversation that ChatManager already holds. The list always shows what
 * MsgsTable stores for the current convid. Opening, a queried page of history, a sent message and
 * an incoming message each write to the table first and then reload the whole list from it.
 * ChatManager holds this activity only while it is resumed, and hands it new messages through
 * onMessage. A new intent switches the screen to the conversation it names, and the emotion pager
 * appends text emoticons to the input.
 */
package com.fendalio.pai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.fendalio.pai.FendaLioActivity;
import com.fendalio.pai.R;
import com.fendalio.pai.adapter.ChatEmotionPagerAdapter;
import com.fendalio.pai.controller.ChatManager;
import com.fendalio.pai.controller.ConversationHelper;
import com.fendalio.pai.db.MsgsTable;
import com.fendalio.pai.db.RoomsTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One-to-one chat screen for the registered conversation given as extra "convid".
 */
public class ChatActivity extends FendaLioActivity {
    /**
     * Each inner array becomes one page of a four-column grid, so each page here shows two rows of
     * four.
     */
    private static final String[][] EMOTIONS = {
            {"^_^", "^o^", "(*^__^*)", "o(∩_∩)o", "(=^_^=)", "(^_-)", "(*_*)", "(o^.^o)"},
            {"T_T", "(>_<)", "(-_-)zzz", "囧", "orz", "(+_+)?", "(╯▽╰)", "(¯▽¯)"}};

    protected View addLocationBtn;
    private ListView msgListView;
    private EditText inputEdit;
    private ViewPager emotionPager;
    private MsgAdapter adapter;
    /**
     * Backing list of MsgAdapter; loadMsgs refills it in place and never replaces it, so the
     * adapter keeps seeing the same list.
     */
    private List<AVIMTypedMessage> msgs = new ArrayList<AVIMTypedMessage>();
    private String convid;
    private AVIMConversation conversation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        msgListView = (ListView) findViewById(R.id.chat_msg_list);
        inputEdit = (EditText) findViewById(R.id.chat_input);
        emotionPager = (ViewPager) findViewById(R.id.chat_emotion_pager);
        addLocationBtn = findViewById(R.id.chat_location_btn);
        adapter = new MsgAdapter();
        msgListView.setAdapter(adapter);
        emotionPager.setAdapter(new ChatEmotionPagerAdapter(emotionPages()));
        findViewById(R.id.chat_emotion_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emotionPager.setVisibility(emotionPager.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = inputEdit.getText().toString();
                // Whitespace-only input is ignored and stays in the box. Otherwise the box is
                // cleared before the send completes, and the untrimmed text is sent.
                if (text.trim().length() > 0) {
                    inputEdit.setText("");
                    sendText(text);
                }
            }
        });
        openConversation(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps getIntent in step with the conversation now shown.
        setIntent(intent);
        openConversation(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ChatManager sees this activity only between onResume and onPause, so while the screen is
        // hidden it is not handed to ChatManager.
        ChatManager.getInstance().setChatActivity(this);
        if (convid != null) {
            // Opening or coming back to the screen clears the conversation's unread count.
            RoomsTable.getCurrentUserInstance().clearUnreadCount(convid);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ChatManager.getInstance().setChatActivity(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public String getConvid() {
        return convid;
    }

    /**
     * A message of this conversation has arrived (ChatManager has stored it).
     */
    public void onMessage(AVIMTypedMessage message) {
        // The message argument is not used; the list is rebuilt from the table, which already
        // holds the message.
        loadMsgs();
    }

    private void openConversation(Intent intent) {
        convid = intent.getStringExtra("convid");
        // An unknown convid leaves conversation null, and the screen closes before anything else
        // uses it.
        conversation = ChatManager.getInstance().getConversation(convid);
        if (conversation == null) {
            finish();
            return;
        }
        String otherId = ConversationHelper.otherIdOfConv(conversation);
        setTitle(ChatManager.getInstance().getUserInfoFactory().getUserInfoById(otherId).getUsername());
        // Stored messages show at once; the query below then fetches up to 100 messages from the
        // server and reloads again.
        loadMsgs();
        conversation.queryMessages(100, new AVIMMessagesQueryCallback() {
            @Override
            public void done(List<AVIMTypedMessage> messages, AVException e) {
                if (e != null) {
                    Toast.makeText(ChatActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                MsgsTable msgsTable = MsgsTable.getCurrentUserInstance();
                for (AVIMTypedMessage message : messages) {
                    // Each queried message is written to the table, because the list reads only
                    // the table.
                    msgsTable.insertMsg(message);
                }
                loadMsgs();
            }
        });
    }

    private void loadMsgs() {
        msgs.clear();
        // The table's selectMsgs decides which messages appear and in what order; the adapter
        // shows them as returned.
        msgs.addAll(MsgsTable.getCurrentUserInstance().selectMsgs(convid));
        adapter.notifyDataSetChanged();
    }

    private void sendText(String text) {
        final AVIMTextMessage message = new AVIMTextMessage();
        message.setText(text);
        // The message is stored and shown only after the server accepts it; on failure only a
        // toast with the error appears.
        conversation.sendMessage(message, new AVIMConversationCallback() {
            @Override
            public void done(AVException e) {
                if (e != null) {
                    Toast.makeText(ChatActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                MsgsTable.getCurrentUserInstance().insertMsg(message);
                loadMsgs();
            }
        });
    }

    private List<View> emotionPages() {
        List<View> pages = new ArrayList<View>();
        // emotions is final, so each grid's click listener appends from its own page's array by
        // position.
        for (final String[] emotions : EMOTIONS) {
            GridView grid = new GridView(this);
            grid.setNumColumns(4);
            grid.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, emotions));
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    inputEdit.append(emotions[position]);
                }
            });
            pages.add(grid);
        }
        return pages;
    }

    private class MsgAdapter extends BaseAdapter {
        /**
         * Shows month, day, hours and minutes only, for example 03月07日 14:05, with no year.
         */
        private SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");

        @Override
        public int getCount() {
            return msgs.size();
        }

        @Override
        public Object getItem(int position) {
            return msgs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids do not stay with a message across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled; gravity and both texts are set again below, so a reused row
                // keeps nothing from its last message.
                convertView = getLayoutInflater().inflate(R.layout.item_chat_msg, parent, false);
            }
            AVIMTypedMessage msg = msgs.get(position);
            // 自己的消息靠右
            boolean mine = msg.getFrom().equals(ChatManager.getInstance().getSelfId());
            ((LinearLayout) convertView).setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
            // The sender's name and the formatted timestamp share one line, separated by two
            // spaces.
            String name = ChatManager.getInstance().getUserInfoFactory().getUserInfoById(msg.getFrom()).getUsername();
            ((TextView) convertView.findViewById(R.id.chat_msg_name))
                    .setText(name + "  " + sdf.format(new Date(msg.getTimestamp())));
            ((TextView) convertView.findViewById(R.id.chat_msg_text)).setText(ConversationHelper.textOfMessage(msg));
            return convertView;
        }
    }
}
