/*
 * Relays command messages to its listeners through one EventSource: dispatch() wraps a bare
 * command in a message, and onEvent() forwards every message it receives unchanged, so a subclass
 * that overrides onEvent must call super to keep forwarding.
 */
package com.valrezo.geoff2.core;

import com.valrezo.geoff2.common.Command;
import com.valrezo.geoff2.common.CommandMessage;
import com.valrezo.geoff2.util.DispatchListener;
import com.valrezo.geoff2.util.EventSource;

public abstract class BaseController implements DispatchListener {
	protected EventSource dispatcher = new EventSource();

	public final void dispatch(Command command) {
		CommandMessage message = new CommandMessage(command);
		
		dispatcher.dispatch(message);
	}
	
	public final void addListener(DispatchListener listener) {
		dispatcher.addListener(listener);
	}
	
	@Override
	public void onEvent(EventSource provider, CommandMessage output) {
		dispatcher.dispatch(output);
	}
}
