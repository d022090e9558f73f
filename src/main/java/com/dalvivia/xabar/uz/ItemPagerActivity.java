/*
 * Template for the item screens. setAdapter first calls readItems, then installs a
 * FragmentStatePagerAdapter whose getItem and getCount call back into getPage and getPageCount,
 * then jumps to the start position. The same path runs on creation and on every new intent.
 */
package com.dalvivia.xabar.uz;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.dalvivia.xabar.uz.adapters.DepthPageTransformer;

/**
 * Pages through the items an intent carries under rss_items, starting at the 0-based
 * rss_item_position. A new intent to a running screen (a related item tapped) shows its items.
 */
public abstract class ItemPagerActivity extends ActionBarActivity {

	private ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setBackgroundColor(getResources().getColor(R.color.bg_color));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		mViewPager = (ViewPager) findViewById(R.id.view_pager_article);
		mViewPager.setPageTransformer(true, new DepthPageTransformer());
		// Must come after mViewPager is found. Because readItems runs inside setAdapter, a
		// subclass's list is set before the adapter asks for a count.
		setAdapter(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the items now shown.
		setIntent(intent);
		setAdapter(intent);
	}

	private void setAdapter(Intent intent) {
		readItems(intent);
		// A fresh adapter drops the pages of the previous intent. FragmentStatePagerAdapter keeps
		// only nearby page fragments alive and saves the state of the rest.
		mViewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return getPage(position);
			}

			@Override
			public int getCount() {
				return getPageCount();
			}
		});
		// Defaults to 0; ViewPager clamps a value past the last page, so 7 with 5 items shows page
		// 4.
		mViewPager.setCurrentItem(intent.getIntExtra("rss_item_position", 0));
	}

	protected abstract void readItems(Intent intent);

	protected abstract int getPageCount();

	protected abstract Fragment getPage(int position);

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow acts like Back and closes this screen.
		if (item.getItemId() == android.R.id.home)
			onBackPressed();
		return super.onOptionsItemSelected(item);
	}
}
