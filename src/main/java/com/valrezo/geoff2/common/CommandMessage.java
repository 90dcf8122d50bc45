/*
 * Pairs a Command with an optional payload object; BaseSongProvider.post builds one per dispatch,
 * and the payload stays null with the one-argument constructor.
 */
package com.valrezo.geoff2.common;

public final class CommandMessage
{
	private Command command;

	private Object payload;

	public CommandMessage(Command command)
	{
		this.command = command;
	}

	public CommandMessage(Command command, Object payload)
	{
		this.command = command;
		this.payload = payload;
	}

	public final Command getCommand()
	{
		return command;
	}

	public final Object getPayload()
	{
		return payload;
	}
}
