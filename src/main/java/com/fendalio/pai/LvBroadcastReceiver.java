/*
 * Reacts to a broadcast by refreshing the DialogFragment singleton, if one exists, and then, when
 * the intent carries a "chat_to_id" extra, opening a chat with that user. ChatManager fetches the
 * conversation asynchronously, and the callback either reports the error or registers the
 * conversation and starts ChatActivity with its id. The receiving context is kept in a field so
 * that the callback can still reach it.
 */
package com.fendalio.pai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.fendalio.pai.controller.ChatManager;
import com.fendalio.pai.controller.ConversationHelper;
import com.fendalio.pai.fragments.DialogFragment;
import com.fendalio.pai.ui.ChatActivity;

/**
 * 用于接收推送消息的广播接收器
 */
public class LvBroadcastReceiver extends BroadcastReceiver {
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        // 推送消息到达
        Log.d("TAG", "onReceive666");
        if (DialogFragment.getInstance() != null) {
            DialogFragment.getInstance().update();
        }
        otherId = intent.getStringExtra("chat_to_id");
        // A missing or empty extra skips the conversation lookup, so only the dialog refresh
        // happens.
        if(!TextUtils.isEmpty(otherId))
        {
            final ChatManager chatManager = ChatManager.getInstance();
            chatManager.fetchConversationWithUserId(otherId,new AVIMConversationCreatedCallback() {
                @Override
                public void done(AVIMConversation conversation, AVException e) {
                    if(e!=null)
                    {
                        // On failure the user sees the exception message in a toast and no chat
                        // screen opens.
                        Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
                        Log.e("",e + "");
                    }
                    else
                    {
                        // 没有异常，放入registerConversation，调起聊天界面
                        chatManager.registerConversation(conversation);
                        Log.i("chat_name",chatManager.getUserInfoFactory().getUserInfoById(ConversationHelper.otherIdOfConv(conversation)).getUsername()+"");
                        Intent intent = new Intent(mContext, ChatActivity.class);
                        // NEW_TASK is required because the context here is not an Activity;
                        // SINGLE_TOP reuses a ChatActivity already at the top of the stack.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("convid", conversation.getConversationId());
                        mContext.startActivity(intent);
                    }
                }
            });
        }
    }


    private String otherId;

}
