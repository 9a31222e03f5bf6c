/*
 * Settings page that pins a Rong conversation to the top or unpins it: a checkbox change calls
 * setConversationToTop with no result callback. onConnected registers this fragment on the event
 * bus and then loads the conversation, handing the result to a ConversationCallback bound to this
 * fragment.
 */
package com.talmeren.wph.ui.chat.fragment.setting;

import android.os.Message;
import android.text.TextUtils;

import com.talmeren.wph.R;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;

public class RongSetConversationToTopFragment extends RongBaseSettingFragment {
	private static final String TAG = RongSetConversationToTopFragment.class
			.getSimpleName();

	@Override
	protected final String getTitle() {
		return getString(R.string.de_setting_set_top);
	}

	@Override
	protected final void onSettingChanged(boolean isChecked) {
		// Does nothing when the activity's URI gave no type or target id.
		if ((this.conversationType != null)
				&& (!TextUtils.isEmpty(this.targetId)))
			RongIM
					.getInstance()
					.getRongIMClient()
					.setConversationToTop(this.conversationType,
							this.targetId,
							isChecked,
							null);
	}

	@Override
	protected final void onConnected() {
		if (RongContext.getInstance() != null) {
			// onRestoreUI calls onConnected again, so registration can repeat.
			RongContext.getInstance().getEventBus().register(this);
		}

		if ((RongIM.getInstance() != null)
				&& (RongIM.getInstance().getRongIMClient() != null))
			RongIM
					.getInstance()
					.getRongIMClient()
					.getConversation(this.conversationType,
							this.targetId,
							new ConversationCallback(this));
	}

	@Override
	public boolean handleMessage(Message message) {
		return false;
	}

	@Override
	public void onDestroy() {
		// Unregisters here, and the base onDestroy called next unregisters again.
		if (RongContext.getInstance() != null) {
			RongContext.getInstance().getEventBus().unregister(this);
		}
		super.onDestroy();
	}

}
