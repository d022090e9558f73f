/*
 * Hosts the bookmarks screen: a tab strip over a ViewPager with two pages, titled with entries 1
 * and 2 of the navigation menu array. The root is padded down by the inherited mActionBarHeight so
 * content starts below the action bar. Each page is a BookmarkListFragment created from its
 * position, which decides what that page lists.
 */
package com.dalvivia.xabar.uz;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;

public class BookmarkFragment extends BaseFragment {
     
    private PagerSlidingTabStrip mTabStrip;
    private BookmarkPagerAdapter mPagerAdapter;
    private ViewPager mPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bookmark, container, false);
        // Adds the action bar height to the layout's own top padding rather than replacing it.
        rootView.setPadding(rootView.getPaddingLeft(), mActionBarHeight+rootView.getPaddingTop(), rootView.getPaddingRight(), rootView.getPaddingBottom());
        mTabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
        mPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        String[] items = {getResources().getStringArray(R.array.navigation_menu)[1], 
        				  getResources().getStringArray(R.array.navigation_menu)[2]};
        // The pages are this fragment's children, so they come and go with it.
        mPagerAdapter = new BookmarkPagerAdapter(getChildFragmentManager(), items);
        mPager.setAdapter(mPagerAdapter);
        mTabStrip.setViewPager(mPager);
        
        return rootView;
    }
    
    
    /**
     * Pager Adapter
     *
     */
    public class BookmarkPagerAdapter extends FragmentStatePagerAdapter {

        private String[] mItems;

        /**
         * The titles array sets both the page count and each tab's label, so its length must match
         * the pages BookmarkListFragment can show.
         */
        public BookmarkPagerAdapter(FragmentManager fm, String[] items) {
            super(fm);
            mItems = items;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 becomes the stored-articles list and position 1 the stored-analytics
            // list.
            return BookmarkListFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return mItems.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mItems[position];
        }

    }
}
