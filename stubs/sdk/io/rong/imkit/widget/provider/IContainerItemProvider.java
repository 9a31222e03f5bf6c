// Stand-in for the Rong Cloud IM kit (not the real kit): the message provider type that
// RongIM.registerMessageTemplate takes; the conversation list shows its summary of the latest message.
package io.rong.imkit.widget.provider;

import android.text.Spannable;

import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider {

	/** A subclass carries @ProviderTag(messageContent = T.class). */
	abstract class MessageProvider<T extends MessageContent> implements IContainerItemProvider {

		/** The one-line text that the conversation list shows for a message of this type. */
		public abstract Spannable getContentSummary(T data);
	}
}
