/*
 * Feeds ItemPagerActivity with news summaries from the intent. Each page gets its position and the
 * item's id, not the item itself.
 */
package com.dalvivia.xabar.uz;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.dalvivia.xabar.uz.models.Tape;

import java.util.List;

/**
 * News items, each page fetched by its id.
 */
public class ArticleActivity extends ItemPagerActivity {

	public List<Tape> mItems;

	@Override
	protected void readItems(Intent intent) {
		// Read under RssFragment's key and replaced on each new intent.
		mItems = intent.getParcelableArrayListExtra(RssFragment.RSS_ITEMS);
	}

	@Override
	protected int getPageCount() {
		return mItems.size();
	}

	@Override
	protected Fragment getPage(int position) {
		return ArticleFragment.newInstance(position, mItems.get(position).getId());
	}
}
