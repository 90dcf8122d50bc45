/*
 * Provides a base for the caches that own a context, the shared SongDatabase instance and their
 * own EventSource. send wraps a command and payload into a CommandMessage and dispatches it to
 * that source's listeners. As a DispatchListener, onEvent re-dispatches every received message,
 * relaying events from sources it listens to.
 */
package com.valrezo.geoff2.cache;

import android.content.Context;

import com.valrezo.geoff2.common.Command;
import com.valrezo.geoff2.common.CommandMessage;
import com.valrezo.geoff2.database.SongDatabase;
import com.valrezo.geoff2.util.DispatchListener;
import com.valrezo.geoff2.util.EventSource;

abstract class BaseCache implements DispatchListener {
	protected EventSource dispatcher = new EventSource();	
	protected Context context;
	protected SongDatabase database;
	
	public BaseCache(Context context) {
		this.context = context;
		this.database = SongDatabase.getInstance(this.context);
	}

	public EventSource getEventSource() {
		return this.dispatcher;
	}

	public void send(Command command, Object payload) {
		CommandMessage message = new CommandMessage(command, payload);
		dispatch(message);
	}
	
	public void dispatch(CommandMessage message) {
		this.dispatcher.dispatch(message);
	}

	@Override
	public void onEvent(EventSource source, CommandMessage message) {
		dispatch(message);
	}
}
