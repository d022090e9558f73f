/*
 * Supplies one page per title string, choosing the fragment class from the type number: 1 or 10
 * gives RssFragment, 2 or 11 gives AnalyticsFragment, and any other value gives MeasureFragment.
 * Each page it creates is recorded by position as a ScrollHolder and is given the scroll listener
 * if one is set. Because pages only get the listener at creation, setScrollListener must be called
 * before the pager builds pages.
 */
package com.dalvivia.xabar.uz;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.SparseArrayCompat;

public class PagerAdapter extends FragmentStatePagerAdapter {

    private String[] mItems;
    /**
     * Maps a page position to the fragment last created for it; a recreated page overwrites the
     * entry.
     */
    private SparseArrayCompat<ScrollHolder> mScrollHolders;
    private int mHeaderHeight;
    private ScrollHolder mListener;
    private int mTypePosition;

    public PagerAdapter(FragmentManager fm, String[] items, int headerHeight, int typePosition) {
        super(fm);
        mItems = items;
        mHeaderHeight = headerHeight;
        mScrollHolders = new SparseArrayCompat<ScrollHolder>();
        mTypePosition = typePosition;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment;

        // Every branch passes the type number on, which each fragment keeps as its own type.
        if (mTypePosition == 1 || mTypePosition == 10) {
            fragment = RssFragment.newInstance(position, mHeaderHeight, mTypePosition);
            mScrollHolders.put(position, (ScrollHolder) fragment);
            if (mListener != null) {
                ((RssFragment) fragment).setOnScrollListView(mListener);
            }
        } else if (mTypePosition == 2 || mTypePosition == 11) {

            fragment = AnalyticsFragment.newInstance(position, mHeaderHeight, mTypePosition);
            mScrollHolders.put(position, (ScrollHolder) fragment);
            if (mListener != null) {
                ((AnalyticsFragment) fragment).setOnScrollListView(mListener);
            }
        } else {
            // Types 3 and above, other than 10 and 11, land here; MeasureFragment treats types
            // above 10 as search.
            fragment = MeasureFragment.newInstance(position, mHeaderHeight, mTypePosition);
            mScrollHolders.put(position, (ScrollHolder) fragment);
            if (mListener != null) {
                ((MeasureFragment) fragment).setOnScrollListView(mListener);
            }
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // There is one page per title, so the title array fixes the page count.
        return mItems.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mItems[position];

    }

    /**
     * Only pages created after this call receive the listener.
     */
    public void setScrollListener(ScrollHolder listener) {
        this.mListener = listener;
    }

    /**
     * The page created for that position, or null if the pager has not asked for it.
     */
    public ScrollHolder getScrollHolder(int position) {
        return mScrollHolders.get(position);
    }
}
