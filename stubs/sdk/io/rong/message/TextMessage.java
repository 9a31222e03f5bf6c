// Stand-in for the Rong Cloud IM SDK (not the real kit): a text message (object name RC:TxtMsg).
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class TextMessage extends MessageContent {

	private String content;

	public TextMessage(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
