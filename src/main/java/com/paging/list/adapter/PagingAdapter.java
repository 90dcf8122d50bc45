package com.paging.list.adapter;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.valrezo.geoff2.adapter.ListFooterAdapter;
import com.valrezo.geoff2.util.AppLog;
import com.valrezo.geoff2.util.AppUtils;

/**
 * Shows the loading row after the wrapped rows while more may remain; showing it loads the next
 * page off the main thread, then appends it on the main thread.
 */
public abstract class PagingAdapter extends ListFooterAdapter
{
	private boolean more = true;
	private boolean loading;

	public PagingAdapter(ListAdapter adapter)
	{
		super(adapter);
		setShowFooter(true);
	}

	/**
	 * Runs off the main thread. Returns true while more rows remain.
	 */
	protected abstract boolean loadNextPage() throws Exception;

	/**
	 * Runs on the main thread after loadNextPage.
	 */
	protected abstract void appendPending();

	protected abstract View createLoadingView(ViewGroup parent);

	@Override
	public final View createFooterView()
	{
		return createLoadingView(null);
	}

	/**
	 * Shows the loading row again, so paging resumes after the rows now held.
	 */
	public final void restartLoading()
	{
		more = true;
		setShowFooter(true);
	}

	private boolean isLoadingRow(int position)
	{
		return more && position == getCount() - 1;
	}

	@Override
	public int getItemViewType(int position)
	{
		return isLoadingRow(position) ? IGNORE_ITEM_VIEW_TYPE : super.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (isLoadingRow(position) && !loading)
		{
			loading = true;

			AppUtils.executeTask(new AsyncTask<Object, Object, Boolean>()
			{
				@Override
				protected Boolean doInBackground(Object... params)
				{
					try
					{
						return loadNextPage();
					}
					catch (Exception e)
					{
						AppLog.logException("", e);
						return null;
					}
				}

				@Override
				protected void onPostExecute(Boolean hasMore)
				{
					loading = false;

					if (hasMore != null)
						appendPending();

					more = Boolean.TRUE.equals(hasMore);
					setShowFooter(more);
					notifyDataSetChanged();
				}
			});
		}

		return super.getView(position, convertView, parent);
	}
}
