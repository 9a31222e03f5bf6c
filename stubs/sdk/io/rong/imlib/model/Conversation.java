// Stand-in for the Rong Cloud IM SDK (not the real kit): conversation types, named as the stub server and the
// conversation-list URI name them.
package io.rong.imlib.model;

import java.util.Locale;

public class Conversation {

	public enum ConversationType {
		PRIVATE, GROUP, DISCUSSION, APP_PUBLIC_SERVICE, PUBLIC_SERVICE, SYSTEM;

		/** Lower-case name, e.g. "private": the query key of the list URI and the path of the conversation URI. */
		public String getName() {
			return name().toLowerCase(Locale.ROOT);
		}
	}
}
