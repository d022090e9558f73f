package com.dalvivia.xabar.uz.adapters;

import android.view.LayoutInflater;
import android.view.View;

/***
 * Interface for a row shown in a list view
 *
 */
public interface ListItem {
	/***
	 * should return its unchangeable view type id
	 */
	public int getViewType();
	
	/***
	 * @param inflater way to inflate view from xml
	 * @return default view to show in ListView
	 */
	public View getView(LayoutInflater inflater, View convertView);
}
