/*
 * Tells RongIM how to summarize a contact notification in the conversation list: the summary is
 * the message's text wrapped as a Spannable, with no styling.
 */
package com.talmeren.wph.rong.message;

import android.text.Spannable;
import android.text.SpannableString;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.message.ContactNotificationMessage;

/**
 * 好友请求消息：会话列表中显示它的消息文字
 */
@ProviderTag(messageContent = ContactNotificationMessage.class)
public class ContactNotificationMessageProvider extends IContainerItemProvider.MessageProvider<ContactNotificationMessage> {

	@Override
	public Spannable getContentSummary(ContactNotificationMessage data) {
		return new SpannableString(data.getMessage());
	}

}
