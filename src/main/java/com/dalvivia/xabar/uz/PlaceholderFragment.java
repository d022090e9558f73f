/*
 * Builds a collapsing header above a tabbed pager whose tabs depend on the section number given to
 * newInstance, and moves the header, tab strip, shared toolbar and icon as the current page
 * scrolls. Sections 2, 3 and 10 to 12 take their tab titles from resources at once, while section
 * 1 downloads a category list and builds its tabs in onPostExecute. setAdapter registers this
 * fragment with the PagerAdapter as scroll listener, so page scrolling arrives in onScrollChanged,
 * and the tab strip reports page changes back here. On page changes the selected page, or the
 * pages on either side, are realigned with the header's current position.
 */
package com.dalvivia.xabar.uz;

import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.astuetz.PagerSlidingTabStrip;
import com.dalvivia.helpers.UrlHelper;
import com.dalvivia.web.AsyncTaskCallback;
import com.dalvivia.web.HttpAsyncTask;
import com.dalvivia.xabar.uz.models.Category;
import com.dalvivia.xabar.uz.models.CategoryRoot;
import com.dalvivia.xml.XmlHelper;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class PlaceholderFragment extends Fragment implements ViewPager.OnPageChangeListener, ScrollHolder, AsyncTaskCallback {

	/**
	 * Argument key under which newInstance stores the section number that onCreate reads back.
	 */
	private static final String SECTION_POSITION = "section_position";

	private View mHeader;
	private View mHeaderBg;
	private ImageView mTabStripShadow;
	private ImageView mHeaderThumbnail;
	private ImageView mIcon;
	private Toolbar mToolbar;
	private PagerSlidingTabStrip mTabStrip;
	private ViewPager mPager;
	private ProgressBar mProgressBar;

	private int mHeaderHeight;
	private int mHeaderBgHeight;
	private int mTabStripHeight;
	/**
	 * Header plus tab strip height, passed to the PagerAdapter constructor.
	 */
	private int mSumHeaderHeight;
	private int mPosition;
	/**
	 * Index of the selected page, kept by onPageSelected so that a later drag can reach the pages
	 * on either side of it.
	 */
	private int mPagePosition;

	/**
	 * Smallest scrollY seen since the current page's first scroll; onScrollChanged measures the
	 * toolbar and tab strip sliding away from here.
	 */
	private int firstScrollYUp;
	/**
	 * Largest scrollY seen since that first scroll; scrolling back up from it brings the toolbar
	 * and tab strip back into view.
	 */
	private int firstScrollYDown;

	/**
	 * Reused by interpolate, so each scroll event fills these two rects instead of allocating new
	 * ones.
	 */
	private RectF mRect1 = new RectF();
	private RectF mRect2 = new RectF();

	private static AccelerateDecelerateInterpolator sSmoothInterpolator = new AccelerateDecelerateInterpolator();

	private PagerAdapter mPagerAdapter;
	
	private HttpAsyncTask mHttpAsyncTask;

	public static PlaceholderFragment newInstance(int position) {
		PlaceholderFragment fragment = new PlaceholderFragment();
		Bundle args = new Bundle();
		args.putInt(SECTION_POSITION, position);
		fragment.setArguments(args);
		return fragment;
	}

	public PlaceholderFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without arguments mPosition stays 0, which matches no case in onCreateView, so no
		// adapter and no tabs are built.
		if (getArguments() != null)
			mPosition = getArguments().getInt(SECTION_POSITION);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_placeholder, container, false);
		
		// The toolbar belongs to MainActivity and is shared with it; in any other activity this
		// cast throws ClassCastException.
		mToolbar = ((MainActivity)getActivity()).mToolbar;
		
		mHeaderBg = rootView.findViewById(R.id.header_background);
		mHeaderBgHeight = getResources().getDimensionPixelSize(R.dimen.header_bg_height);

		mHeader = rootView.findViewById(R.id.header);
		mHeaderThumbnail = (ImageView) rootView.findViewById(R.id.header_thumbnail);
		mIcon = (ImageView) mToolbar.findViewById(R.id.toolbar_icon);
		// The toolbar icon starts hidden; onScrollChanged shows it only once the header has
		// collapsed fully.
		ViewHelper.setAlpha(mIcon, 0);
		mTabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
		mPager = (ViewPager) rootView.findViewById(R.id.view_pager);
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
		mTabStripHeight = getResources().getDimensionPixelSize(R.dimen.tab_strip_height);
		mTabStripShadow = (ImageView)rootView.findViewById(R.id.tab_strip_shadow);
		mProgressBar = (ProgressBar)rootView.findViewById(R.id.pb_placeholder);
		mSumHeaderHeight = mHeaderHeight + mTabStripHeight;
		
		String[] categories;
		
		// Sections 10, 11 and 12 share a single tab titled with the search result string; a
		// section other than 1, 2, 3 or 10 to 12 leaves the pager without an adapter.
		switch (mPosition) {
			case 10:
			case 11:
			case 12:	
				categories = new String[1];
				categories[0] = getString(R.string.search_result);
				
				setAdapter(categories);
				
				break;	
			case 1:
				
				categories = getResources().getStringArray(R.array.news);
				
				// The tabs are built once the category list has been downloaded
				mHttpAsyncTask = new HttpAsyncTask(this);
				mHttpAsyncTask.execute(UrlHelper.getInstance().getCategoriesUrl());
				mProgressBar.setVisibility(View.VISIBLE);
				break;
			case 2:
				
				categories = getResources().getStringArray(R.array.analitics);
				
				setAdapter(categories);
				
				break;
			case 3:
				
				categories = getResources().getStringArray(R.array.events_and_activities);
				
				setAdapter(categories);
				
				break;	   
	
			default:
				break;
		}
		
		return rootView;
	}	
	
	/**
	 * Builds the pager for the given titles and wires both directions: pages report their
	 * scrolling to this fragment, and the tab strip forwards page changes so that onPageSelected
	 * and onPageScrollStateChanged run.
	 */
	private void setAdapter(String[] aCategories){
		mPagerAdapter = new PagerAdapter(getChildFragmentManager(), aCategories, mSumHeaderHeight, mPosition);
		mPagerAdapter.setScrollListener(this);
		
		mPager.setAdapter(mPagerAdapter);
		
		mTabStrip.setViewPager(mPager);
		mTabStrip.setOnPageChangeListener(this);		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			// Height of header and tab strip still on screen, used as the offset the neighbouring
			// pages must match; with header 300, tab strip 48 and header moved by -100 it is 248.
			int scrollY = (int) (mHeaderHeight + mHeader.getTranslationY() + mTabStripHeight);
			
			// Drag ile basiginan sayfa degisdiginde
			if (scrollY < (mToolbar.getHeight() + mTabStripHeight)) {
				// Adds the toolbar height because the next steps force the toolbar back into view
				// just below.
				scrollY += mToolbar.getHeight();
			}			
			
			// An edge page has no neighbour on one side; that side's adjustment is skipped.
			try {			
				
				mToolbar.setTranslationY(0);
				// Follows the header's offset but never goes above toolbar height minus header
				// height, the offset at which the strip sits just under the toolbar.
				mTabStrip.setTranslationY(Math.max(mToolbar.getHeight() - mHeaderHeight, mHeader.getTranslationY()));
				if (mPagerAdapter.getScrollHolder(mPagePosition - 1) != null)
					mPagerAdapter.getScrollHolder(mPagePosition - 1).adjustScroll(scrollY, 0);
				if (mPagerAdapter.getScrollHolder(mPagePosition + 1) != null)
					mPagerAdapter.getScrollHolder(mPagePosition + 1).adjustScroll(scrollY, 0);
			}
			catch(Exception ex){
				
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		mPagePosition = position;

		try {			
			int scrollY = (int) (mHeaderHeight + mHeader.getTranslationY() + mTabStripHeight);
			
			// Click ile basiginan sayfa degisdiginde
			if (scrollY < (mToolbar.getHeight() + mTabStripHeight)) {
				scrollY += mToolbar.getHeight();
			}
			
			// Only the newly selected page is realigned here; a failing lookup is swallowed, and
			// that page keeps its scroll.
			mPagerAdapter.getScrollHolder(position).adjustScroll(scrollY, 0);
		}
		catch(Exception ex) {
			
		}	
	}

	/**
	 * clamp(1.4, 0, 1) is 1 and clamp(-0.2, 0, 1) is 0.
	 */
	public static float clamp(float value, float min, float max) {
		return Math.max(Math.min(value, max), min);
	}

	/**
	 * Moves and scales view1 toward view2's layout rectangle by a fraction from 0 to 1; with
	 * widths 100 and 40 at 0.5, scaleX is 1 + 0.5 * (0.4 - 1) = 0.7, and the offsets shift view1's
	 * centre halfway to view2's.
	 */
	private void interpolate(View view1, View view2, float interpolation) {
		getOnScreenRect(mRect1, view1);
		getOnScreenRect(mRect2, view2);

		float scaleX = 1.0F + interpolation * (mRect2.width() / mRect1.width() - 1.0F);
		float scaleY = 1.0F + interpolation * (mRect2.height() / mRect1.height() - 1.0F);
		float translationX = 0.5F * (interpolation * (mRect2.left + mRect2.right - mRect1.left - mRect1.right));
		float translationY = 0.5F * (interpolation * (mRect2.top + mRect2.bottom - mRect1.top - mRect1.bottom));

		ViewHelper.setTranslationX(view1, translationX);
		ViewHelper.setTranslationY(view1, translationY - ViewHelper.getTranslationY(mHeader));
		ViewHelper.setScaleX(view1, scaleX);
		ViewHelper.setScaleY(view1, scaleY);
	}

	/**
	 * Uses layout bounds within each view's parent, so translation and scale set earlier do not
	 * feed back into the next interpolation.
	 */
	private RectF getOnScreenRect(RectF rect, View view) {
		rect.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());

		return rect;
	}

	@Override
	public void adjustScroll(int scrollHeight, int headerTranslationY) {
		return;
	}

	@Override
	public void onScrollChanged(int scrollY, boolean isFirstScroll, boolean dragging, boolean isDown, ScrollState scrollState, int position) {
		// Events from pages other than the one showing are dropped, so off-screen pages cannot
		// move the shared header.
		if (position != mPager.getCurrentItem()) {
			return;
		}

		if (isFirstScroll) {
			this.firstScrollYUp = scrollY;
			this.firstScrollYDown = scrollY;
		}

		if(this.firstScrollYDown - scrollY < 0) {
			this.firstScrollYDown = scrollY;
		}

		if(scrollY - this.firstScrollYUp < 0) {
			this.firstScrollYUp = scrollY;
		}

		// Moves the background at two thirds of the scroll speed and stops at its own height:
		// scrollY 300 with a 400 background gives max(-300, -600) / 1.5 = -200.
		mHeaderBg.setTranslationY(Math.max(-scrollY, -1.5F * mHeaderBgHeight) / 1.5F);

		mHeader.setTranslationY(Math.max(-scrollY, -mHeaderHeight));

		// The outer max takes the lowest position on screen out of three: the strip scrolling with
		// the content until fully above, a quick-return position that slides down as the user
		// scrolls back up from firstScrollYDown and stops just under the toolbar, and a position
		// that slides up again from there as scrolling moves past firstScrollYUp, never beyond
		// fully hidden.
		mTabStrip.setTranslationY(Math.max(
															Math.max(-scrollY, -mHeaderHeight - mTabStripHeight),
															Math.max(
																		Math.min(-mHeaderHeight + mToolbar.getHeight(), firstScrollYDown - scrollY - mHeaderHeight - mTabStripHeight),
																		Math.max(
																					-mHeaderHeight - mTabStripHeight,
																					Math.min(firstScrollYUp - scrollY - mHeaderHeight + mToolbar.getHeight(), mTabStrip.getTranslationY())
																				)
																	)
														)

				);

		// Same rule as the tab strip, with the fully hidden limit extended by the shadow's own
		// height.
		mTabStripShadow.setTranslationY(Math.max(
				Math.max(-scrollY, -mHeaderHeight - mTabStripHeight - mTabStripShadow.getHeight()),
				Math.max(
						Math.min(-mHeaderHeight + mToolbar.getHeight(), firstScrollYDown - scrollY - mHeaderHeight - mTabStripHeight),
						Math.max(
								-mHeaderHeight - mTabStripHeight - mTabStripShadow.getHeight(),
								Math.min(firstScrollYUp - scrollY - mHeaderHeight + mToolbar.getHeight(), mTabStripShadow.getTranslationY())
						)
				)
			)

		);

		// Stays at 0 while scrollY is below header height minus toolbar height (below 244 with 300
		// and 56), never goes past minus the toolbar height, and returns to 0 once the user has
		// scrolled back up from firstScrollYDown by toolbar plus tab strip height.
		mToolbar.setTranslationY(
									Math.max(
												Math.min(0, -scrollY + mHeaderHeight - mToolbar.getHeight()),
												Math.max(
															Math.min(firstScrollYDown - scrollY - mToolbar.getHeight() - mTabStripHeight, 0),
															Math.max(
																		- mToolbar.getHeight(),
																		Math.min(firstScrollYUp - scrollY, mToolbar.getTranslationY())
																	)
														)
											)
				);

		// Set background color for ToolBar but after header is gone
		if ((mHeaderHeight + mHeader.getTranslationY()) <= mToolbar.getHeight()) {
			mToolbar.setBackgroundColor(getResources().getColor(R.color.bg_color));
			mTabStrip.setBackgroundColor(getResources().getColor(R.color.bg_color));
			mTabStripShadow.setImageResource(R.drawable.toolbar_shadow);
		}
		else {
			mTabStripShadow.setImageBitmap(null);
			mToolbar.setBackgroundColor(Color.TRANSPARENT);
			mTabStrip.setBackgroundColor(Color.TRANSPARENT);
		}

		// Fraction of the header's collapse, from 0 with the header in place to 1 once its bottom
		// meets the toolbar; with header 300 and toolbar 56, a translation of -122 gives -122 /
		// -244 = 0.5.
		float ratio = clamp(mHeader.getTranslationY() / (-mHeaderHeight + mToolbar.getHeight()), 0.0F, 1.0F);
		// floor turns every ratio below 1 into 0, so the icon appears and the thumbnail disappears
		// only at full collapse, while the thumbnail still moves toward the icon in between.
		float alpha = (float) Math.floor(ratio);

		ViewHelper.setAlpha(mIcon, alpha);
		ViewHelper.setAlpha(mHeaderThumbnail, alpha == 0.0F ? 1.0F : 0.0F);
		interpolate(mHeaderThumbnail, mIcon, sSmoothInterpolator.getInterpolation(ratio));

	}

	@Override
	public void onPostExecute(String result) {	
		
		// Hidden before parsing, so it also goes away when parsing yields no categories and the
		// method returns early, leaving the pager empty.
		mProgressBar.setVisibility(View.GONE);
		
		CategoryRoot categoryRoot = XmlHelper.getCategoryXml().getObject(result);
		
		List<Category> categoryList = new ArrayList<Category>();
		
		if (categoryRoot != null && categoryRoot.getCategories() != null) {
			categoryList = categoryRoot.getCategories();				
		}
		else {
			return;
		}
		
		// One slot more than the category count, for the latest-news tab at index 0; four
		// categories give five tabs.
		String[] categories = new String[categoryList.size() + 1];

		int i = 0;
		
		categories[i++] = getString(R.string.last_news);
				
		for (Category category: categoryList) {
			categories[i++] = category.getName();
		}
		
		// Stored in UrlHelper in the same order as tabs 1 onward, since tab 0 has no category.
		UrlHelper.getInstance().setNewsCategories(categoryList);
		
		setAdapter(categories);			
	}
	
	@Override
	public void onDestroyView() {
		// Only section 1 starts a task; for the other sections mHttpAsyncTask stays null and this
		// step is skipped.
		if(mHttpAsyncTask != null && mHttpAsyncTask.isRunning())
			mHttpAsyncTask.cancel(true);
		super.onDestroyView();
	}
	
}
