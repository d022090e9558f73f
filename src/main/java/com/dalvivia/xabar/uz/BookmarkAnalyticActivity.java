/*
 * Pages through stored analytics bookmarks passed in the intent. Each page gets the whole
 * Analytic, so it opens without a network request.
 */
package com.dalvivia.xabar.uz;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.dalvivia.xabar.uz.models.Analytic;

import java.util.List;

/**
 * Stored analytics items, each page built from the stored item without a fetch.
 */
public class BookmarkAnalyticActivity extends ItemPagerActivity {

	private List<Analytic> mAnalytics;

	@Override
	protected void readItems(Intent intent) {
		// Uses RssFragment's key, the same key the news screens read.
		mAnalytics = intent.getParcelableArrayListExtra(RssFragment.RSS_ITEMS);
	}

	@Override
	protected int getPageCount() {
		return mAnalytics.size();
	}

	@Override
	protected Fragment getPage(int position) {
		return ReadAnalyticFragment.newInstance(position, mAnalytics.get(position));
	}
}
