/*
 * Leaves each row's view and view type to the ListItem itself, so the adapter holds no layout
 * code.
 */
package com.dalvivia.xabar.uz.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * A list of rows that draw themselves (ListItem), one view type per RowType.
 */
public class RssListArrayAdapter extends ArrayAdapter<ListItem> {

	public enum RowType {
		LIST_ITEM
	}

	private LayoutInflater mInflater;

	public RssListArrayAdapter(Context context, List<ListItem> items) {
		// Resource id 0 is never used, because getView is overridden.
		super(context, 0, items);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getViewTypeCount() {
		// 1, since RowType has a single value; every item's getViewType must return a number below
		// this count.
		return RowType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).getViewType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is passed on so the item can reuse a recycled row.
		return getItem(position).getView(mInflater, convertView);
	}
}
