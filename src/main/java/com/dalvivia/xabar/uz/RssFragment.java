/*
 * Shows a paged list of feed items or search results, with a fixed-height header spacer and a
 * loading footer; it refreshes on swipe and fetches the next page when scrolled to the bottom.
 * onCreateView and onRefresh request page 1, and onPostExecute replaces the adapter, while
 * onScrollBottomReached increments page and appends items through a separate callback. Only one
 * HttpAsyncTask is started at a time. isLast, set when a page is shorter than the page size, stops
 * further requests and hides the footer spinner. Scroll events go to a ScrollHolder listener, and
 * adjustScroll lets that listener align this list with a shared header.
 */
package com.dalvivia.xabar.uz;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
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
import com.dalvivia.xabar.uz.adapters.TapeAdapter;
import com.dalvivia.xabar.uz.models.Tape;
import com.dalvivia.xabar.uz.models.TapeRoot;
import com.dalvivia.xml.XmlHelper;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

import java.util.ArrayList;
import java.util.List;

public class RssFragment extends Fragment implements ScrollHolder, ObservableScrollViewCallbacks, 
SwipeRefreshLayout.OnRefreshListener, AsyncTaskCallback, AdapterView.OnItemClickListener{
	
	public static final String RSS_ITEMS = "rss_items";
	public static final String RSS_ITEM_POSITION = "rss_item_position";

	private static final String ARG_SECTION_NUMBER = "xabar_section_number";
	private static final String ARG_TYPE_NUMBER = "xabar_type_number";
	private static final String ARG_HEADER_HEIGHT = "xabar_header_height";
	/**
	 * Replaced by the parsed first page in onPostExecute and passed whole to ArticleActivity on a
	 * click.
	 */
	private List<Tape> mTapes;
	private ProgressBar mProgressBar;
	private ProgressBar mFooterProgressBar;
	private HttpAsyncTask httpAsyncTask;	
	/**
	 * Page index of the latest request; reset to 1 on create and refresh, and incremented before
	 * each follow-up request.
	 */
	private int page = 1;
	private boolean isLast = false;

	private ObservableListView mListView;
	private ScrollHolder mListener;
	private ScrollState mScrollState; 
	private boolean isDown;
	private int mPosition;
	private int mTypePosition;
	private int mHeaderHeight;
	
	private TapeAdapter mAdapter;

	private SwipeRefreshLayout mSwipeRefreshLayout;
	private View mSearchFooter;

	public RssFragment() {
	}

	/**
	 * newInstance also stores the header height in the arguments, so recreation through the
	 * no-argument constructor still restores it in onCreate.
	 */
	public RssFragment(int headerHeight) {
		mHeaderHeight = headerHeight;
	}

	public static RssFragment newInstance(int sectionNumber, int headerHeight, int typePosition) {
		RssFragment fragment = new RssFragment(headerHeight);
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		args.putInt(ARG_TYPE_NUMBER, typePosition);
		args.putInt(ARG_HEADER_HEIGHT, headerHeight);
		fragment.setArguments(args);

		return fragment;
	}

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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.rss_tape, container, false);
		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
		mListView = (ObservableListView) rootView.findViewById(R.id.lvRssTape);
		mSwipeRefreshLayout.setOnRefreshListener(this);

		mProgressBar = (ProgressBar) rootView.findViewById(R.id.pb_tape);
		
		// The header is a non-selectable spacer as tall as mHeaderHeight; it shifts every list
		// position by one, which onItemClick accounts for.
		View headerView = inflater.inflate(R.layout.rss_list_header, null);
		LinearLayout headerLayout = (LinearLayout) headerView.findViewById(R.id.header_layout);
		headerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mHeaderHeight));
		
		mListView.addHeaderView(headerView, null, false);
		
		View footerView = inflater.inflate(R.layout.rss_list_footer, null);
		mFooterProgressBar = (ProgressBar) footerView.findViewById(R.id.footer_loader);
		// Inflated once and attached only when a search returns nothing.
		mSearchFooter = inflater.inflate(R.layout.search_list_footer, null);
		mListView.addFooterView(footerView, null, false);
		
		// Scroll callbacks are wired only if a listener was set before the view was created.
		if(mListener!=null)
			mListView.setScrollViewCallbacks(this);
		
		// type positions above 8 are search results
		page = 1;
		String url = UrlHelper.getInstance().getRssUrl(mTypePosition, mPosition, page);
		if(mTypePosition>8)
			url = UrlHelper.getInstance().getSearchUrl(((MainActivity)getActivity()).mSearchText, mTypePosition, page);
		
		Log.d("xml", "mUrl = " + url);
		
		httpAsyncTask = new HttpAsyncTask(this);
		httpAsyncTask.execute(url);
		mProgressBar.setVisibility(View.VISIBLE);
		
		return rootView;
	}
	
	@Override
	public void onRefresh() {
		// A request already in flight ends the refresh gesture instead of starting a second
		// request.
		if(httpAsyncTask.getStatus() == AsyncTask.Status.RUNNING)
			mSwipeRefreshLayout.setRefreshing(false);
		else {
			httpAsyncTask = new HttpAsyncTask(this);
			page = 1;
			isLast = false;
			String url = UrlHelper.getInstance().getRssUrl(mTypePosition, mPosition, page);
			if(mTypePosition>8){
				url = UrlHelper.getInstance().getSearchUrl(((MainActivity)getActivity()).mSearchText, mTypePosition, page);
				
				try{
					// Removed so a new search with results does not keep the empty-results footer;
					// any exception from the removal is ignored.
					mListView.removeFooterView(mSearchFooter);
				} catch(Exception e){
					
				}
				
			}
			httpAsyncTask.execute(url);
		}
	}

	@Override
	public void onPostExecute(String result) {
		mProgressBar.setVisibility(View.GONE);
		// A null parse leaves an empty list, which is shorter than any positive page size, so
		// isLast is set.
		TapeRoot root = XmlHelper.getTapeXml().getObject(result);
		mTapes = new ArrayList<Tape>();
		if (root != null)
			mTapes = root.getTapes();

		if(mTapes.size()<UrlHelper.getInstance().getPageSize())
			isLast = true;
		
		updateFooter();

		// The adapter is rebuilt rather than updated, so a refresh discards any appended pages.
		mAdapter = new TapeAdapter(mTapes);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		mSwipeRefreshLayout.setRefreshing(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// row 3 after the header is the ad
		if(position - 1 == SettingsHelper.AD_POSITION){
			if(mAdapter.mAd!=null){
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mAdapter.mAd.getLink()));
				startActivity(browserIntent);
			}
		}else{
			// Rows before the ad map directly, and rows after it subtract one more; one is then
			// taken off for the header. E.g. with AD_POSITION 3, list position 6 gives i 5 and
			// item index 4.
			int i = position;
			if(position - 1 > SettingsHelper.AD_POSITION){
				i = position -1;
			}
			
			Intent intent = new Intent(getActivity(), ArticleActivity.class);
			intent.putExtra(RSS_ITEM_POSITION, i -1);		
			intent.putParcelableArrayListExtra(RSS_ITEMS, (ArrayList<? extends Parcelable>) mTapes);
			startActivity(intent);
		}
	}

	public void setOnScrollListView(ScrollHolder listener) {
		this.mListener = listener;
	}
	
	@Override
	public void adjustScroll(int scrollHeight, int headerTranslationY) {
		// Selects position 1, the first row after the header, offset from the top so this list
		// lines up with the shared header's scroll.
		mListView.setSelectionFromTop(1, mListView.getDividerHeight() + scrollHeight);
	}

	
	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
		if (mListener != null) {
			// Forwards the scroll with the latest down flag, the last scroll state and this
			// fragment's section position.
			mListener.onScrollChanged(scrollY, firstScroll, dragging, isDown, mScrollState, mPosition);
			int lastVisiblePosition = mListView.getLastVisiblePosition();
            // The bottom counts as reached only when the last row is visible and the last child's
            // bottom exactly equals the list height.
            View view=mListView.getChildAt(mListView.getChildCount() -1);
            
            int diff = (view.getBottom()-(mListView.getHeight()));
            
            if(mListView.getCount()-1 ==lastVisiblePosition && diff == 0){
                  Log.d("xml", "MyScrollView: Bottom has been reached");
                  onScrollBottomReached();
            }
		}
		// Cleared after each scroll, so the flag only reports a press that came before this event.
		isDown = false;
	}
	
	private void onScrollBottomReached(){
		// Skipped while any request is running, so a first-page load or refresh is never
		// overlapped.
		if(httpAsyncTask==null || httpAsyncTask.getStatus()!=AsyncTask.Status.RUNNING){
			if(!isLast){
				httpAsyncTask = new HttpAsyncTask(new AsyncTaskCallback() {
					
					@Override
					public void onPostExecute(String result) {
						TapeRoot root = XmlHelper.getTapeXml().getObject(result);
						List<Tape> items = new ArrayList<Tape>();
						if (root != null)
							items = root.getTapes();

						// A short page marks the end, so the spinner hides and no further page is
						// requested.
						if(items.size()<UrlHelper.getInstance().getPageSize())
							isLast = true;

						mAdapter.addItems(items);
						updateFooter();

					}
				});
				// Incremented before the request, e.g. after page 1 the next request asks for page
				// 2.
				page++;
				String url = UrlHelper.getInstance().getRssUrl(mTypePosition, mPosition, page);
				if(mTypePosition>8)
					url = UrlHelper.getInstance().getSearchUrl(((MainActivity)getActivity()).mSearchText, mTypePosition, page);
				httpAsyncTask.execute(url);
			}
		}
	}

	/**
	 * Part of ScrollHolder; this fragment ignores scroll reports meant for a holder.
	 */
	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll,
			boolean dragging, boolean isDown, ScrollState scrollState,
			int position) {
			
	}

	@Override
	public void onDownMotionEvent() {
		isDown = true;
	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
		// Keeps the last gesture's scroll state for the next forwarded scroll change.
		mScrollState = scrollState;
	}
	
	/**
	 * Spinner visibility follows isLast; for a search, the empty-results footer is added when the
	 * first-page list is empty.
	 */
	private void updateFooter(){
		if(isLast)
			mFooterProgressBar.setVisibility(View.GONE);	
		else
			mFooterProgressBar.setVisibility(View.VISIBLE);
		
		if(mTypePosition>8)
			if(mTapes.isEmpty())
				mListView.addFooterView(mSearchFooter);
	}
	
	@Override
	public void onDestroyView() {
		// Cancels the request, interrupting it if it is running, when the views are torn down.
		httpAsyncTask.cancel(true);
		super.onDestroyView();
	}
	

}
