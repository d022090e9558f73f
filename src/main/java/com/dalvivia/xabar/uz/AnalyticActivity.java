/*
 * Feeds ItemPagerActivity with analytics summaries taken from the intent. Each page gets only its
 * position and the summary's id, and fetches the full item itself.
 */
package com.dalvivia.xabar.uz;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.dalvivia.xabar.uz.models.AnalyticsTape;

import java.util.List;

/**
 * Analytics items, each page fetched by its id.
 */
public class AnalyticActivity extends ItemPagerActivity {

	public List<AnalyticsTape> mItems;

	@Override
	protected void readItems(Intent intent) {
		// This runs again on every new intent and replaces the previous list.
		mItems = intent.getParcelableArrayListExtra(AnalyticsFragment.RSS_ITEMS);
	}

	@Override
	protected int getPageCount() {
		return mItems.size();
	}

	@Override
	protected Fragment getPage(int position) {
		return ReadAnalyticFragment.newInstance(position, mItems.get(position).getId());
	}
}
