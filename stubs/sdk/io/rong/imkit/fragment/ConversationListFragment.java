// Stand-in for the Rong Cloud IM kit (not the real kit): a support-v4 Fragment that lists the conversations the stub
// chat server holds for the connected cloud token (POST chat/conversations, see /work/contract.md "Chat contract"),
// newest first, each with its title and a summary of its latest message; it reloads on every onResume. A tap goes to
// RongIM's ConversationListBehaviorListener, and where that returns false the conversation is opened.
package io.rong.imkit.fragment;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import io.rong.imkit.RongIM;
import io.rong.imkit.RongStandIn;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.TextMessage;

/**
 * Rebuilds the rows on each resume by posting the connected token to the chat/conversations path
 * on a background thread and passing the returned array to the main thread. show then skips any
 * item whose conversationType is unknown or not named in the URI, and any whose objectName is
 * neither RC:ContactNtf nor RC:TxtMsg. With no token the list is emptied at once, and a failed
 * request also leaves it empty without showing an error.
 */
public class ConversationListFragment extends Fragment {

	private Uri uri;
	private final List<UIConversation> conversations = new ArrayList<UIConversation>();
	private final List<CharSequence> summaries = new ArrayList<CharSequence>();
	private ConversationAdapter adapter;

	public static ConversationListFragment getInstance() {
		return new ConversationListFragment();
	}

	/** Only the conversation types named as query parameters of this URI are listed (all types when no URI is set). */
	public void setUri(Uri uri) {
		this.uri = uri;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
		FrameLayout root = new FrameLayout(context);
		ListView listView = new ListView(context);
		TextView emptyView = new TextView(context);
		emptyView.setText("暂无会话");
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setTextColor(Color.GRAY);
		root.addView(listView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		root.addView(emptyView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		listView.setEmptyView(emptyView);
		adapter = new ConversationAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UIConversation conversation = conversations.get(position);
				RongIM.ConversationListBehaviorListener listener = RongStandIn.getBehaviorListener();
				if (listener == null || !listener.onConversationClick(getActivity(), view, conversation)) {
					RongIM.getInstance().startConversation(getActivity(), conversation.getConversationType(),
							conversation.getConversationTargetId(), conversation.getUIConversationTitle());
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				RongIM.ConversationListBehaviorListener listener = RongStandIn.getBehaviorListener();
				if (listener != null) {
					listener.onConversationLongClick(getActivity(), view, conversations.get(position));
				}
				return true;
			}
		});
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		load();
	}

	private void load() {
		final String token = RongStandIn.getToken();
		if (token == null) {
			show(null);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				JSONArray array = null;
				try {
					JSONObject obj = RongStandIn.post("chat/conversations", token);
					if ("1".equals(obj.optString("responseCode"))) {
						array = obj.optJSONArray("responseData");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final JSONArray result = array;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (isAdded()) {
							show(result);
						}
					}
				});
			}
		}.start();
	}

	private void show(JSONArray array) {
		conversations.clear();
		summaries.clear();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item == null) {
				continue;
			}
			Conversation.ConversationType type;
			try {
				type = Conversation.ConversationType.valueOf(item.optString("conversationType"));
			} catch (IllegalArgumentException e) {
				continue;
			}
			if (uri != null && uri.getQueryParameter(type.getName()) == null) {
				continue;
			}
			String objectName = item.optString("objectName");
			String content = item.isNull("content") ? "" : item.optString("content");
			MessageContent message;
			if ("RC:ContactNtf".equals(objectName)) {
				message = new ContactNotificationMessage(content, item.isNull("extra") ? null : item.optString("extra"));
			} else if ("RC:TxtMsg".equals(objectName)) {
				message = new TextMessage(content);
			} else {
				continue;
			}
			// the registered provider's summary, else the message text
			CharSequence summary = RongStandIn.getContentSummary(message);
			if (summary == null) {
				summary = content;
			}
			String targetId = item.optString("targetId");
			String title = item.isNull("title") ? "" : item.optString("title");
			if (TextUtils.isEmpty(title)) {
				UserInfo info = RongStandIn.findUserInfo(targetId);
				title = info != null && !TextUtils.isEmpty(info.getName()) ? info.getName() : targetId;
			}
			conversations.add(new UIConversation(type, targetId, title, message));
			summaries.add(summary);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private class ConversationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return conversations.size();
		}

		@Override
		public Object getItem(int position) {
			return conversations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout row = (LinearLayout) convertView;
			if (row == null) {
				Context context = parent.getContext();
				int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
						context.getResources().getDisplayMetrics());
				row = new LinearLayout(context);
				row.setOrientation(LinearLayout.VERTICAL);
				row.setPadding(pad, pad, pad, pad);
				TextView title = new TextView(context);
				title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				title.setTextColor(Color.BLACK);
				title.setSingleLine(true);
				TextView summary = new TextView(context);
				summary.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				summary.setTextColor(Color.GRAY);
				summary.setSingleLine(true);
				summary.setEllipsize(TextUtils.TruncateAt.END);
				row.addView(title);
				row.addView(summary);
			}
			((TextView) row.getChildAt(0)).setText(conversations.get(position).getUIConversationTitle());
			((TextView) row.getChildAt(1)).setText(summaries.get(position));
			return row;
		}
	}
}
