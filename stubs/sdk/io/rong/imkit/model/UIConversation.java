// Stand-in for the Rong Cloud IM kit (not the real kit): one row of the conversation list and its latest message.
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

public class UIConversation {

	private Conversation.ConversationType conversationType;
	private String targetId;
	private String title;
	private MessageContent messageContent;

	public UIConversation(Conversation.ConversationType conversationType, String targetId, String title,
			MessageContent messageContent) {
		this.conversationType = conversationType;
		this.targetId = targetId;
		this.title = title;
		this.messageContent = messageContent;
	}

	public Conversation.ConversationType getConversationType() {
		return conversationType;
	}

	public String getConversationTargetId() {
		return targetId;
	}

	public String getUIConversationTitle() {
		return title;
	}

	public MessageContent getMessageContent() {
		return messageContent;
	}
}
