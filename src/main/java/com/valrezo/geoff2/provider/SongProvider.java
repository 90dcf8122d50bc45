/*
 * Paging search contract: set the query, call reset, then call loadNextPage while hasMore is true;
 * accepts tells which song types a provider handles.
 */
package com.valrezo.geoff2.provider;

import com.valrezo.geoff2.entity.SongEntity;

public abstract interface SongProvider
{
	public abstract void setQuery(String query);

	public abstract void reset();

	public abstract void loadNextPage();

	public abstract boolean hasMore();
	
	public abstract boolean accepts(SongEntity song);
}
