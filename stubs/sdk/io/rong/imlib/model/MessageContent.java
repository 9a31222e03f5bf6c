// Stand-in for the Rong Cloud IM SDK (not the real kit): base type of a message's payload.
package io.rong.imlib.model;

public abstract class MessageContent {
}
