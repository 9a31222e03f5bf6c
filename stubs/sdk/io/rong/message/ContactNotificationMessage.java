// Stand-in for the Rong Cloud IM SDK (not the real kit): a contact (friend request) notification (object name
// RC:ContactNtf); the message text and the app's extra data, as the stub server holds them.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class ContactNotificationMessage extends MessageContent {

	private String message;
	private String extra;

	public ContactNotificationMessage(String message, String extra) {
		this.message = message;
		this.extra = extra;
	}

	public String getMessage() {
		return message;
	}

	public String getExtra() {
		return extra;
	}
}
