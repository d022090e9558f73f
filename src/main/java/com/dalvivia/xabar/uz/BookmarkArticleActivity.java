/*
 * Pages through stored news bookmarks passed in the intent. Each page gets the whole Article, so
 * it opens without a network request.
 */
package com.dalvivia.xabar.uz;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.dalvivia.xabar.uz.models.Article;

import java.util.List;

/**
 * Stored news items, each page built from the stored article without a fetch.
 */
public class BookmarkArticleActivity extends ItemPagerActivity {

	private List<Article> mArticles;

	@Override
	protected void readItems(Intent intent) {
		// Uses RssFragment's key; the list must hold Article parcels.
		mArticles = intent.getParcelableArrayListExtra(RssFragment.RSS_ITEMS);
	}

	@Override
	protected int getPageCount() {
		return mArticles.size();
	}

	@Override
	protected Fragment getPage(int position) {
		return ArticleFragment.newInstance(position, mArticles.get(position));
	}
}
