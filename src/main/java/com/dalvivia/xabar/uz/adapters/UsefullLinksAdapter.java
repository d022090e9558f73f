/*
 * Shows the given links in a list and doubles as that list's click listener. Rows come from the
 * platform's two-line layout, and a click turns the row's address into a view intent.
 */
package com.dalvivia.xabar.uz.adapters;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvivia.xabar.uz.models.UsefullLink;

import java.util.List;

/**
 * One row per link, its name over its address; a tap opens the link in the browser.
 */
public class UsefullLinksAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	/**
	 * Kept as given; if it changes, the list must be told through notifyDataSetChanged.
	 */
	private List<UsefullLink> mLinks;

	public UsefullLinksAdapter(List<UsefullLink> links) {
		mLinks = links;
	}

	@Override
	public int getCount() {
		return mLinks.size();
	}

	@Override
	public UsefullLink getItem(int position) {
		return mLinks.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled row is reused as is; both texts are overwritten below, so no old text
		// survives.
		if (v == null) {
			// simple_list_item_2 provides text1 and text2, which are filled with the name and the
			// address.
			v = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		((TextView) v.findViewById(android.R.id.text1)).setText(getItem(position).getName());
		((TextView) v.findViewById(android.R.id.text2)).setText(getItem(position).getLink());
		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The address is parsed exactly as stored; startActivity needs an installed app that
		// handles the resulting URI.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getItem(position).getLink()));
		parent.getContext().startActivity(browserIntent);
	}
}
