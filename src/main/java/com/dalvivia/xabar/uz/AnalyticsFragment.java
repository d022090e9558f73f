/*
 * A fragment that downloads a paged XML feed of analytics tapes and shows it in an
 * ObservableListView below a spacer header whose height is passed in. It loads further pages when
 * the list is scrolled to the very bottom. Type numbers above 9 switch every request to a search
 * URL built from the host MainActivity's search text, and a search with no results adds a search
 * footer. The first load, pull-to-refresh and bottom paging share page, isLast and httpAsyncTask,
 * and refresh and paging start no request while the current task is running. Scroll events go to a
 * ScrollHolder registered before the view is created. Tapping a row opens AnalyticActivity, and
 * tapping the ad row opens its link.
 */
package com.dalvivia.xabar.uz;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dalvivia.helpers.SettingsHelper;
import com.dalvivia.helpers.UrlHelper;
import com.dalvivia.web.AsyncTaskCallback;
import com.dalvivia.web.HttpAsyncTask;
import com.dalvivia.xabar.uz.adapters.AnalyticsTapeAdapter;
import com.dalvivia.xabar.uz.models.AnalyticsTape;
import com.dalvivia.xabar.uz.models.AnalyticsTapeRoot;
import com.dalvivia.xml.XmlHelper;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsFragment extends Fragment implements ScrollHolder, ObservableScrollViewCallbacks, SwipeRefreshLayout.OnRefreshListener, AsyncTaskCallback, AdapterView.OnItemClickListener{

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "xabar_section_number";
    /**
     * Bundle keys for the type number and the header height; both are read back in onCreate.
     */
    private static final String ARG_TYPE_NUMBER = "xabar_type_number";
    private static final String ARG_HEADER_HEIGHT = "xabar_header_height";
    public static final String RSS_ITEM_POSITION = "rss_item_position";
    public static final String RSS_ITEMS = "rss_items";

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static AnalyticsFragment newInstance(int sectionNumber, int headerHeight, int typeNumber) {
        // The header height goes both to the constructor and into the arguments; only the
        // arguments copy is restored in onCreate when the fragment is recreated through the
        // no-argument constructor.
        AnalyticsFragment fragment = new AnalyticsFragment(headerHeight);
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putInt(ARG_TYPE_NUMBER, typeNumber);
        args.putInt(ARG_HEADER_HEIGHT, headerHeight);
        fragment.setArguments(args);
        return fragment;
    }

    public AnalyticsFragment() {
    }

    /**
     * Sets the header height directly. onCreate then overwrites it from the arguments whenever
     * arguments exist.
     */
    public AnalyticsFragment(int headerHeight) {
        mHeaderHeight = headerHeight;
    }

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ObservableListView mListView;
    private ProgressBar mFooterProgressBar;
    private View mSearchFooter;
    private AnalyticsTapeAdapter mAdapter;
    private ScrollHolder mListener;
    private ScrollState mScrollState;
    /**
     * Section number, passed to the URL builders and to the scroll listener.
     */
    private int mPosition;
    /**
     * Feed type; values above 9 select the search endpoint.
     */
    private int mTypePosition;
    /**
     * Set by a down motion event and cleared after each scroll event, so only the first scroll
     * after a touch reports true.
     */
    private boolean isDown;
    private int mHeaderHeight;
    private HttpAsyncTask httpAsyncTask;
    /**
     * One-based index of the last page requested.
     */
    private int page = 1;
    /**
     * True once a page returns fewer items than the page size; it stops bottom paging and hides
     * the footer spinner.
     */
    private boolean isLast = false;
    /**
     * Items from the latest first-page load; updateFooter and onItemClick use this list.
     */
    private List<AnalyticsTape> mTapes;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPosition = getArguments().getInt(ARG_SECTION_NUMBER);
            mTypePosition = getArguments().getInt(ARG_TYPE_NUMBER);
            mHeaderHeight = getArguments().getInt(ARG_HEADER_HEIGHT);
        }
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.rss_tape, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        mListView = (ObservableListView) rootView.findViewById(R.id.lvRssTape);
        
        mSwipeRefreshLayout.setOnRefreshListener(this);

        View header = inflater.inflate(R.layout.rss_list_header, null);
        LinearLayout headerLayout = (LinearLayout)header.findViewById(R.id.header_layout);
        // The spacer takes mHeaderHeight so the first real row starts below it.
        headerLayout.setLayoutParams(new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.MATCH_PARENT, mHeaderHeight));
        // The header is not selectable and takes list position 0, which onItemClick subtracts.
        mListView.addHeaderView(header, null, false);
        
		View footer = inflater.inflate(R.layout.rss_list_footer, null);
		mFooterProgressBar = (ProgressBar) footer.findViewById(R.id.footer_loader);
		// Inflated here but attached only by updateFooter, when a search returns nothing.
		mSearchFooter = inflater.inflate(R.layout.search_list_footer, null);
		mListView.addFooterView(footer, null, false);
        
        // Scroll callbacks are wired only if setOnScrollListView ran before the view was created.
        if(mListener != null){
        	mListView.setScrollViewCallbacks(this);
        }
        
        page = 1;
        String url = UrlHelper.getInstance().getRssUrl(mTypePosition, mPosition, page);
        // The cast needs the host activity to be MainActivity, which supplies the search text.
        if (mTypePosition >9) {
        	url = UrlHelper.getInstance().getSearchUrl(((MainActivity)getActivity()).mSearchText, mTypePosition, page);
        }
		Log.d("xml", "mUrl = "+url);
		
		
		httpAsyncTask = new HttpAsyncTask(this);
		// The result comes back in onPostExecute, which builds the adapter.
		httpAsyncTask.execute(new String[] { url });
        
        return rootView;
    }
	
	@Override
	public void onRefresh() {
		// While a load is running, the refresh spinner is dismissed and no second request starts.
		if (httpAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			mSwipeRefreshLayout.setRefreshing(false);
		}
		else {
			httpAsyncTask = new HttpAsyncTask(this);
			// Resets paging so the next bottom load asks for page 2 again.
			page = 1;
			isLast = false;
			String url = UrlHelper.getInstance().getRssUrl(mTypePosition, mPosition, page);
			if (mTypePosition >9) {
	        	url = UrlHelper.getInstance().getSearchUrl(((MainActivity)getActivity()).mSearchText, mTypePosition, page);
	        	try {
					// Detaches the empty-search footer so it comes back only if the new results
					// are also empty. The exception is ignored when the footer was not attached.
					mListView.removeFooterView(mSearchFooter);
				} catch (Exception e) {}
	        }

			httpAsyncTask.execute(new String[] { url });
		}
	}

	@Override
	public void onPostExecute(String result) {
		AnalyticsTapeRoot root = XmlHelper.getAnalyticsTapeXml().getObject(result);
		// A null root (unparseable response) leaves an empty list rather than null.
		mTapes = new ArrayList<AnalyticsTape>();
		if(root != null){
			mTapes = root.getAnalyticsTapes();
		}
		// A short page means there is no more data; for example 7 items with a page size of 10
		// sets isLast.
		if (mTapes.size() < UrlHelper.getInstance().getPageSize()) {
			isLast = true;
		}
		updateFooter();
		// A new adapter replaces the old one, dropping any pages appended earlier.
		mAdapter = new AnalyticsTapeAdapter(mTapes);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
		mSwipeRefreshLayout.setRefreshing(false);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int pos = position;
		// Adapter row is position minus 1 for the header. For example, with AD_POSITION 3,
		// position 4 is the ad, and position 6 becomes pos 5, which sends tape index 4. Tapping
		// the ad row while no ad is loaded does nothing.
		if (position - 1 == SettingsHelper.AD_POSITION) {
			if (mAdapter.mAd != null) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mAdapter.mAd.getLink()));
				startActivity(browserIntent);
			}
			return;
		}
		else if (position - 1 > SettingsHelper.AD_POSITION) {
			// skip the ad row
			pos = position - 1;
		}
		Intent intent = new Intent(getActivity(), AnalyticActivity.class);
        intent.putExtra(RSS_ITEM_POSITION, pos - 1);
        intent.putParcelableArrayListExtra(RSS_ITEMS, (ArrayList<AnalyticsTape>) mTapes);
        startActivity(intent);
	}

	public void setOnScrollListView(ScrollHolder listener) {
		this.mListener = listener;
	}
	
	public void adjustScroll(int scrollHeight, int headerTranslationY) {
		// Puts list position 1, the first row after the header, at the given offset from the top,
		// plus one divider.
		mListView.setSelectionFromTop(1, mListView.getDividerHeight() + scrollHeight);
	}
	
	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
		// Forwarding and bottom detection both run only when a listener is registered.
		if(mListener != null){
			mListener.onScrollChanged(scrollY, firstScroll, dragging, isDown, mScrollState, mPosition);				
			int lastVisiblePosition = mListView.getLastVisiblePosition();
	        View v = mListView.getChildAt(mListView.getChildCount() - 1);
	        // The difference is 0 when the last child's bottom lines up exactly with the list's
	        // bottom edge.
	        int diff = (v.getBottom() - (mListView.getHeight()));
            // getCount includes the header and footer, so this fires only when the footer row is
            // the last visible one.
            if(mListView.getCount() - 1 == lastVisiblePosition && diff==0){
                // the last list item is completely visible
        		Log.d("xml", "MyScrollView: Bottom has been reached");
        		onScrollBottomReached();
            }
		}
		isDown = false;
	}
			
	private void onScrollBottomReached() {
		// Prevents overlapping page loads.
		if (httpAsyncTask != null 
				&& httpAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		}
		
		if (isLast) {
			return;
		}

		// Unlike the first load, this callback appends to the existing adapter.
		httpAsyncTask = new HttpAsyncTask(new AsyncTaskCallback() {
			
			@Override
			public void onPostExecute(String result) {
				// Lets parse the xml
				AnalyticsTapeRoot root = XmlHelper.getAnalyticsTapeXml().getObject(result);
				List<AnalyticsTape> items = new ArrayList<AnalyticsTape>();
				if(root != null){
					items = root.getAnalyticsTapes();
				}
				
				if (items.size() < UrlHelper.getInstance().getPageSize()) {
					isLast = true;
				}
				
				mAdapter.addItems(items);
				updateFooter();
			}
		});
		// The page number advances before the request is sent.
		page++;
		String url = UrlHelper.getInstance().getRssUrl(mTypePosition, mPosition, page);
		if (mTypePosition >9) {
        	url = UrlHelper.getInstance().getSearchUrl(((MainActivity)getActivity()).mSearchText, mTypePosition, page);
        	
        }
		httpAsyncTask.execute(new String[] { url });
	}
	
	
	@Override
	public void onDownMotionEvent() {
		isDown = true;
	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
		this.mScrollState = scrollState;
	}

	/**
	 * The ScrollHolder variant does nothing here; this fragment only forwards scroll events.
	 */
	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging, boolean isDown, ScrollState scrollState,
			int position) {
	}
	
	/**
	 * Shows the spinner while more pages may exist.
	 */
	private void updateFooter() {
		if (isLast) {
			mFooterProgressBar.setVisibility(View.GONE);
		}
		else {
			mFooterProgressBar.setVisibility(View.VISIBLE);
		}
		
		if(mTypePosition >9) {
			// Checks only the first-page list, so the search footer appears when the initial
			// search returned nothing.
			if (mTapes.isEmpty()) {
				mListView.addFooterView(mSearchFooter);
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Cancels the pending load tied to this view hierarchy before it is torn down.
		httpAsyncTask.cancel(true);
		super.onDestroyView();
	}
}
