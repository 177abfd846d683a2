/*
 * Lists the current user's chat rooms from the local rooms table and opens a chat when one is
 * tapped. Each room becomes a JSON row for ChatListAdapter, holding the alias, the last message's
 * text and time, the unread count and the avatar. The matching Room is kept at the same index in
 * shownRooms, so a tapped position finds its room. A tap fetches the conversation with the other
 * user through ChatManager, stores that user's name and avatar, and starts ChatActivity with the
 * conversation id. onCreateView builds the list first, and update rebuilds it the same way later
 * through the static instance.
 */
package com.fendalio.pai.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.fendalio.pai.R;
import com.fendalio.pai.adapters.ChatListAdapter;
import com.fendalio.pai.controller.ChatManager;
import com.fendalio.pai.db.MsgsTable;
import com.fendalio.pai.db.RoomsTable;
import com.fendalio.pai.model.Room;
import com.fendalio.pai.ui.ChatActivity;
import com.fendalio.pai.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogFragment extends Fragment {
	private ChatListAdapter mAdapter;
	private JSONArray mJsonArray;
	private ListView mListview;

	private MsgsTable mMsgsTable;
	private RoomsTable mRoomsTable;
	private ChatManager chatManager;
	/**
	 * Set in onCreateView, so getInstance returns null until a view has been created.
	 */
	public static DialogFragment fragment;

	/**
	 * Returns the fragment that last built its view, or null; callers must handle null.
	 */
	public static DialogFragment getInstance() {
		if (fragment != null) {
			return fragment;
		} else {
			return null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_appointment, container,
				false);
		fragment = this;
		mListview = (ListView) view.findViewById(R.id.chat_listview);
		mRoomsTable = RoomsTable.getCurrentUserInstance();
		mMsgsTable = MsgsTable.getCurrentUserInstance();
		mJsonArray = new JSONArray();

		// The order of rooms returned here becomes the order of the list rows.
		final List<Room> rooms = mRoomsTable.selectRooms();
		// 与列表项一一对应的会话
		final List<Room> shownRooms = new ArrayList<Room>();
		// Builds one row per room that passes the checks below; rooms that fail are skipped
		// without a row.
		for (int i = 0; i < rooms.size(); i++) {
			JSONObject jsonObject = new JSONObject();

			try {
				String otherId = rooms.get(i).getChatToid();
				AVIMTypedMessage lastmsgs = rooms.get(i).getLastMsg();
				String lastmsgJson = "";
				if (lastmsgs != null) {
					lastmsgJson = lastmsgs.getContent();
				}
				// The last message content is parsed as JSON and its _lctext read. If the room has
				// no last message, or the content lacks that key, a JSONException is thrown; the
				// catch then skips the rest of this iteration, so the room stays out of the list.
				String lastmsg = new JSONObject(lastmsgJson)
						.getString("_lctext");
				int unreadNum = rooms.get(i).getUnreadCount();
				String avatar = rooms.get(i).getChatToavatar();
				// Stored as the raw long timestamp under last_msg_date.
				long lastmsgdate = rooms.get(i).getLastMsg().getTimestamp();
				jsonObject.put("user_alias", rooms.get(i).getChatToname());
				jsonObject.put("last_msg", lastmsg);
				jsonObject.put("last_msg_date", lastmsgdate);
				jsonObject.put("unread", unreadNum);
				jsonObject.put("avatar", avatar);

				Log.i(otherId + "", otherId + "");
				// 只显示和其他人的对话
				if (otherId != null && !otherId.equals(UserUtils.getUserId())) {
					// Row and room are added together, so index i in mJsonArray and index i in
					// shownRooms are the same room. For example, if the second of three rooms is
					// skipped, row 1 shows the third room.
					mJsonArray.put(jsonObject);
					shownRooms.add(rooms.get(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.i("idid", rooms.get(i).getConvid());
		}

		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});

		// The adapter wraps mJsonArray as built here; later changes in the table show only after
		// update runs.
		mAdapter = new ChatListAdapter(getActivity(), mJsonArray);
		mListview.setAdapter(mAdapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// position indexes shownRooms directly; the list has no header or footer, so list
				// positions and row indices match.
				final String otherId = shownRooms.get(position).getChatToid();

				if (!TextUtils.isEmpty(otherId)) {
					final ChatManager chatManager = ChatManager.getInstance();
					// The fetch is asynchronous; its callback uses the position and the shownRooms
					// list captured when this listener was created.
					chatManager.fetchConversationWithUserId(otherId,
							new AVIMConversationCreatedCallback() {

								@Override
								public void done(AVIMConversation conversation,
										AVException e) {
									if (e != null) {
										Toast.makeText(getActivity(),
												e.getMessage(),
												Toast.LENGTH_LONG).show();
									} else {
										// The conversation is registered, and the other user's
										// cached name and avatar are filled from the room, before
										// ChatActivity starts, so both are in place when it opens.
										chatManager
												.registerConversation(conversation);
										chatManager.getUserInfoFactory()
												.getUserInfoById(otherId)
												.setAvatarUrl(
														shownRooms.get(position)
																.getChatToavatar());
										chatManager
												.getUserInfoFactory()
												.getUserInfoById(otherId)
												.setUsername(
														shownRooms.get(position)
																.getChatToname());
										// 通过 convid 打开聊天
										Intent intent = new Intent(getActivity(),
												ChatActivity.class);
										intent.putExtra("convid",
												conversation.getConversationId());
										// With SINGLE_TOP, a ChatActivity already at the top of
										// its task receives this intent through onNewIntent
										// instead of a second copy being started.
										intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
												| Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(intent);
									}
								}
							});
				}
			}
		});
		return view;
	}

	/**
	 * Rebuilds the rows, the room list, the adapter and the click listener from the table. It must
	 * run after onCreateView, which sets mRoomsTable and mListview. Its row-building loop matches
	 * the one in onCreateView, so a change to the row format belongs in both.
	 */
	public void update() {

		Log.i("uodate", "dadadad");
		mJsonArray = new JSONArray();

		final List<Room> rooms = mRoomsTable.selectRooms();
		// 与列表项一一对应的会话
		final List<Room> shownRooms = new ArrayList<Room>();
		for (int i = 0; i < rooms.size(); i++) {
			JSONObject jsonObject = new JSONObject();

			try {
				String otherId = rooms.get(i).getChatToid();
				AVIMTypedMessage lastmsgs = rooms.get(i).getLastMsg();
				String lastmsgJson = "";
				if (lastmsgs != null) {
					lastmsgJson = lastmsgs.getContent();
				}
				String lastmsg = new JSONObject(lastmsgJson)
						.getString("_lctext");
				int unreadNum = rooms.get(i).getUnreadCount();
				String avatar = rooms.get(i).getChatToavatar();
				Log.e("unun", unreadNum + rooms.get(i).getChatToname());
				long lastmsgdate = rooms.get(i).getLastMsg().getTimestamp();
				jsonObject.put("user_alias", rooms.get(i).getChatToname());
				jsonObject.put("last_msg", lastmsg);
				jsonObject.put("last_msg_date", lastmsgdate);
				jsonObject.put("avatar", avatar);
				jsonObject.put("unread", unreadNum);

				// 只显示和其他人的对话
				if (otherId != null && !otherId.equals(UserUtils.getUserId())) {
					mJsonArray.put(jsonObject);
					shownRooms.add(rooms.get(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.i("idid", rooms.get(i).getConvid());
		}

		mAdapter = new ChatListAdapter(getActivity(), mJsonArray);
		mListview.setAdapter(mAdapter);
		// A new listener is set because the previous one captured the old shownRooms list; this
		// one captures the list built here.
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final String otherId = shownRooms.get(position).getChatToid();

				if (!TextUtils.isEmpty(otherId)) {
					final ChatManager chatManager = ChatManager.getInstance();
					chatManager.fetchConversationWithUserId(otherId,
							new AVIMConversationCreatedCallback() {

								@Override
								public void done(AVIMConversation conversation,
										AVException e) {
									if (e != null) {
										Toast.makeText(getActivity(),
												e.getMessage(),
												Toast.LENGTH_LONG).show();
									} else {
										chatManager
												.registerConversation(conversation);
										chatManager.getUserInfoFactory()
												.getUserInfoById(otherId)
												.setAvatarUrl(
														shownRooms.get(position)
																.getChatToavatar());
										chatManager
												.getUserInfoFactory()
												.getUserInfoById(otherId)
												.setUsername(
														shownRooms.get(position)
																.getChatToname());
										// 通过 convid 打开聊天
										Intent intent = new Intent(getActivity(),
												ChatActivity.class);
										intent.putExtra("convid",
												conversation.getConversationId());
										intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
												| Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(intent);
									}
								}
							});
				}
			}
		});
	}

}
