/*
 * Shared base for the song search providers: it holds the shared HttpClient, an event bus that
 * listeners subscribe to, and a loading flag. Subclasses download a page, place the data or an
 * error status in a ProviderResult, and pass it to handleResponse. That method calls checkError,
 * which posts REQUEST_ERROR when the status carries a code, and otherwise the subclass posts its
 * results as CommandMessages on the bus.
 */
package com.valrezo.geoff2.provider;

import com.valrezo.geoff2.common.Command;
import com.valrezo.geoff2.common.CommandMessage;
import com.valrezo.geoff2.util.DispatchListener;
import com.valrezo.geoff2.util.EventSource;
import com.valrezo.geoff2.util.JsonKeys;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public abstract class BaseSongProvider implements SongProvider
{
	protected HttpClient client;

	protected EventSource bus = new EventSource();

	/**
	 * Subclasses set this true in reset and false when loadNextPage starts a fetch.
	 */
	protected boolean loading = false;

	public BaseSongProvider(HttpClient client)
	{
		this.client = client;
	}

	public final void post(Command command, Object payload)
	{
		CommandMessage message = new CommandMessage(command, payload);
		bus.dispatch(message);
	}

	public final void addListener(DispatchListener listener)
	{
		bus.addListener(listener);
	}

	/**
	 * Sends a GET with a desktop browser User-Agent and returns the body decoded as UTF-8; the
	 * HTTP status is not checked, so an error page comes back as ordinary text.
	 */
	public String download(String url) throws ClientProtocolException, IOException
	{
		HttpGet request = new HttpGet(url);
		request.setHeader("User-Agent",
				"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/34.0.1847.137 Safari/537.36");
		HttpResponse response = client.execute(request);

		String result = EntityUtils.toString(response.getEntity(), "utf-8");

		return result;
	}

	/**
	 * Any code here marks failure for checkError, which then posts this fixed message.
	 */
	protected static void notifyError(ProviderResult result)
	{
		result.getStatus().setCode(JsonKeys.errorStatusCode);
		result.getStatus().setMessage("Cannot connect to server!");
	}

	protected void handleResponse(ProviderResult result)
	{
		checkError(result);
	}

	/**
	 * Returns true after posting REQUEST_ERROR, so callers can return early without parsing.
	 */
	protected final boolean checkError(ProviderResult result)
	{
		if (result.getStatus().hasCode())
		{
			post(Command.REQUEST_ERROR, result.getStatus().getMessage());
			return true;
		}

		return false;
	}

	/**
	 * The default leaves data unset, so getData returns null.
	 */
	protected void parseResponse(ProviderResult result, String data) throws JSONException
	{
	}

	public final boolean isLoading()
	{
		return loading;
	}

	public static final class ResponseStatus
	{
		private int code;
		private String message;

		public final boolean hasCode()
		{
			// A new status has code 0, meaning no error.
			return code != 0;
		}

		public final void setCode(int code)
		{
			this.code = code;
		}

		public final String getMessage()
		{
			return message;
		}

		public final void setMessage(String message)
		{
			this.message = message;
		}
	}

	public static final class Flags
	{
	}

	public static final class ProviderResult
	{
		private ResponseStatus status;

		private Object data;
		private Flags flags;

		public ProviderResult()
		{
			this.status = new ResponseStatus();
			this.flags = new Flags();
		}

		public final ResponseStatus getStatus()
		{
			return status;
		}

		public final Object getData()
		{
			return data;
		}

		public final void setData(Object data)
		{
			this.data = data;
		}
	}
}
