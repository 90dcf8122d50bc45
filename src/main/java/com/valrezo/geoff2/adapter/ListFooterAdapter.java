/*
 * Wraps a list adapter and, while the footer is switched on, appends one extra row after the
 * wrapped adapter's items that shows a single footer view.
 */
package com.valrezo.geoff2.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public abstract class ListFooterAdapter extends com.a.a.b.a_2
{
	private ListAdapter adapter;

	/**
	 * Runs once, after the base constructor but before adapter is assigned, so createFooterView
	 * must not rely on adapter or on a subclass's own fields.
	 */
	private View footerView = createFooterView();

	private boolean showFooter;

	public ListFooterAdapter(ListAdapter adapter)
	{
		super(adapter, (byte) 0);
		this.adapter = adapter;
	}

	public abstract View createFooterView();

	public final void setShowFooter(boolean showFooter)
	{
		// XOR is true only when the flag flips, so repeated calls with the same value do not
		// trigger a refresh.
		boolean isChanged = this.showFooter ^ showFooter;
		this.showFooter = showFooter;

		if (isChanged)
			notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return showFooter ? adapter.getCount() + 1 : super.getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// With 10 wrapped items the footer sits at position 10; the same footer instance is
		// returned every time and convertView is ignored for it.
		if (position == adapter.getCount() && showFooter)
			return footerView;
		else
			return super.getView(position, convertView, parent);
	}
};
