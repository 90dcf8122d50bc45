/*
 * Callback that an EventSource calls with itself and each dispatched command message.
 */
package com.valrezo.geoff2.util;

import com.valrezo.geoff2.common.CommandMessage;

public interface DispatchListener {

	public abstract void onEvent(EventSource source,
								CommandMessage commandMessage);
}
