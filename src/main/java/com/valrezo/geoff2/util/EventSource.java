/*
 * Keeps a list of listeners and passes every dispatched message to each of them. Adding, removing
 * and dispatching all synchronize on the same list.
 */
package com.valrezo.geoff2.util;

import com.valrezo.geoff2.common.CommandMessage;

import java.util.ArrayList;

public final class EventSource {

	protected ArrayList<DispatchListener> listeners;

	public EventSource() {

		listeners = new ArrayList<DispatchListener>();
	}

	public final void addListener(DispatchListener listener) {

		synchronized (listeners) {

			// Null and duplicate listeners are ignored, so a listener receives each message once.
			if (listener != null && !listeners.contains(listener)) {

				listeners.add(listener);
			}
		}
	}

	public final void removeListener(DispatchListener listener) {

		synchronized (listeners) {

			listeners.remove(listener);
		}
	}
	
	public final void dispatch(CommandMessage commandMessage) {

		synchronized (listeners) {

			// Listeners are called in the order they were added, and the lock is held for the
			// whole loop.
			for (DispatchListener listener : listeners) {

				listener.onEvent(this, commandMessage);
			}
		}
	}
}
