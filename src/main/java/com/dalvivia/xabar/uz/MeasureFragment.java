/*
 * Shows one section's list of measures, or search results when the type number is above 10,
 * fetched over HTTP as XML and parsed into Measure objects. onCreateView adds a header spacer and
 * a footer spinner, then starts the page-1 fetch, and onPostExecute replaces the adapter with that
 * page. Scrolling to the bottom runs onScrollBottomReached, which fetches the next page and
 * appends it. The fields page, isLast and httpAsyncTask are shared by these paths and decide
 * whether another fetch may start. Scroll events go to a ScrollHolder, which must be set through
 * setOnScrollListView before onCreateView.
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
import com.dalvivia.xabar.uz.adapters.MeasureAdapter;
import com.dalvivia.xabar.uz.models.Measure;
import com.dalvivia.xabar.uz.models.MeasureRoot;
import com.dalvivia.xml.XmlHelper;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

import java.util.ArrayList;
import java.util.List;

public class MeasureFragment extends Fragment implements ScrollHolder, ObservableScrollViewCallbacks,
        SwipeRefreshLayout.OnRefreshListener, AsyncTaskCallback, AdapterView.OnItemClickListener {

    /**
     * Argument keys; onCreate reads them back, so a page rebuilt by the system gets the same
     * values.
     */
    private static final String ARG_SECTION_NUMBER = "xabar_section_number";
    private static final String ARG_TYPE_NUMBER = "xabar_type_number";
    private static final String ARG_HEADER_HEIGHT = "xabar_header_height";
    /**
     * Receives forwarded scroll events; the list's scroll callbacks are attached only if this is
     * set when the view is created.
     */
    private ScrollHolder mListener;
    private int mHeaderHeight;
    private int mPosition;
    private int mTypePosition;
    private ScrollState mScrollState;
    /**
     * Set by a down touch, sent with the next scroll change, then cleared.
     */
    private boolean isDown;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private MeasureAdapter mAdapter;
    private List<Measure> mMeasures;
    private ObservableListView mListView;
    /**
     * The one fetch in flight; refresh and paging check its status so that no two fetches run at
     * once.
     */
    private AsyncTask<String, Void, String> httpAsyncTask;
    /**
     * Becomes true once a page returns fewer items than the page size, which stops further paging
     * and hides the footer spinner.
     */
    private boolean isLast = false;
    /**
     * The page-1 URL, kept so that pull-to-refresh can request it again.
     */
    private String mUrl;
    /**
     * Shown under the list when a search returns no items.
     */
    private View mSearchFooter;
    private ProgressBar mFooterProgressBar;

    /**
     * Section, type and header height go into the argument bundle, so a recreated page keeps them.
     */
    public static MeasureFragment newInstance(int sectionNumber, int headerHeight, int typeNumber) {
        // The header height is passed both to the constructor and to the arguments, because only
        // the arguments survive recreation through the empty constructor.
        MeasureFragment fragment = new MeasureFragment(headerHeight);
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putInt(ARG_TYPE_NUMBER, typeNumber);
        args.putInt(ARG_HEADER_HEIGHT, headerHeight);
        fragment.setArguments(args);
        return fragment;
    }

    public MeasureFragment() {
    }

    public MeasureFragment(int headerHeight) {
        super();

        mHeaderHeight = headerHeight;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument values override whatever the constructor set.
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
        // The header is an empty spacer of mHeaderHeight, so the first real row starts below the
        // header that overlays the list.
        View headerView = inflater.inflate(R.layout.rss_list_header, null);
        LinearLayout headerLayout = (LinearLayout) headerView.findViewById(R.id.header_layout);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, mHeaderHeight);
        headerLayout.setLayoutParams(layoutParams);
        // Passing false makes the spacer unselectable, and list position 0 is always this header.
        mListView.addHeaderView(headerView, null, false);

        View footerView = inflater.inflate(R.layout.rss_list_footer, null);
        mFooterProgressBar = (ProgressBar) footerView.findViewById(R.id.footer_loader);

        mSearchFooter = inflater.inflate(R.layout.search_list_footer, null);

        // Only the spinner footer is attached here; the search footer is added later by
        // updateFooter.
        mListView.addFooterView(footerView, null, false);

        // Set ObservableScrollViewCallbacks
        if (mListener != null) {
            mListView.setScrollViewCallbacks(this);
        }

        // The page counter restarts for each new view, so the first bottom-reach requests page 2.
        page = 1;
        mUrl = UrlHelper.getInstance().getMeasureUrl(mPosition, page);
        // Search URLs read the query from the host activity, so the host must be a MainActivity.
        if (mTypePosition > 10) {
            mUrl = UrlHelper.getInstance().getSearchUrl(((MainActivity) getActivity()).mSearchText, mTypePosition,
                    page);

        }

        httpAsyncTask = new HttpAsyncTask(this).execute(mUrl);

        return rootView;
    }

    @Override
    public void onRefresh() {

        // A pull while a fetch is running only stops the spinner; that fetch's own callback will
        // refresh the list.
        if (httpAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            mSwipeRefreshLayout.setRefreshing(false);
        } else {
            // Clearing isLast lets paging start again after the reload.
            isLast = false;
            httpAsyncTask = new HttpAsyncTask(this).execute(mUrl);
            if (mTypePosition > 10) {
                try {
                    // Takes the empty-search footer away, so updateFooter can decide again from
                    // the new result; any failure to remove it is ignored.
                    mListView.removeFooterView(mSearchFooter);
                } catch (Exception e) {

                }
            }
        }

    }

    @Override
    public void onPostExecute(String result) {

        // A null root or a null list leaves an empty list, so the adapter and the size check below
        // always get a non-null list.
        MeasureRoot measureRoot = XmlHelper.getMeasureXml().getObject(result);
        mMeasures = new ArrayList<Measure>();

        if (measureRoot != null && measureRoot.getMeasures() != null) {
            mMeasures = measureRoot.getMeasures();
        }

        mAdapter = new MeasureAdapter(mMeasures);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        mSwipeRefreshLayout.setRefreshing(false);

        // Replacing the list resets paging, so the next bottom-reach requests page 2 again.
        page = 1;

        // With a page size of 20, for example, a result of 12 items sets isLast and no further
        // page is requested.
        if (mMeasures.size() < UrlHelper.getInstance().getPageSize()) {
            isLast = true;
        }

        updateFooter();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // List positions count the header at 0, so position minus one is the adapter index; the
        // row at AD_POSITION opens the ad link in a browser.
        if (position - 1 == SettingsHelper.AD_POSITION) {

            if (mAdapter.mAd != null) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mAdapter.mAd.getLink()));
                startActivity(browserIntent);
            }

        } else {
            // Rows before the ad pass the raw list position, and rows after it pass position minus
            // one; for example, with AD_POSITION 3, list row 2 passes 2 and list row 6 passes 5.
            int rssItemPosition = (position - 1) > SettingsHelper.AD_POSITION ? position - 1 : position;
            Intent intent = new Intent(getActivity(), MeasureActivity.class);
            intent.putExtra("rss_item_position", rssItemPosition);
            // The cast needs mMeasures to be an ArrayList at runtime.
            intent.putParcelableArrayListExtra("rss_items", (ArrayList<? extends Parcelable>) mMeasures);
            startActivity(intent);
        }
    }

    /**
     * Must be called before onCreateView; otherwise the list never reports scrolling.
     */
    public void setOnScrollListView(ScrollHolder listener) {
        mListener = listener;
    }

    @Override
    public void adjustScroll(int scrollHeight, int headerTranslationY) {
        // Puts the first content row (position 1, just after the spacer) at scrollHeight plus one
        // divider from the top, so this page lines up with the shared header.
        mListView.setSelectionFromTop(1, mListView.getDividerHeight() + scrollHeight);
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Bottom detection runs only while a listener is set, because it lives inside this branch.
        if (mListener != null) {
            mListener.onScrollChanged(scrollY, firstScroll, dragging, isDown, mScrollState, mPosition);

            int lastVisiblePosition = mListView.getLastVisiblePosition();

            View lastChild = mListView.getChildAt(mListView.getChildCount() - 1);
            // An offset of 0 means the last child's bottom lies exactly on the list's bottom edge.
            int offset = lastChild.getBottom() - mListView.getHeight();

            // getCount includes the header and the footer, so this holds only when the footer row
            // is visible and flush with the bottom.
            if (mListView.getCount() - 1 == lastVisiblePosition && offset == 0) {
                Log.d("xml", "MyScrollView: Bottom has been reached");
                onScrollBottomReached();
            }

        }
        // Clearing the flag means only the first scroll change after a touch reports isDown as
        // true.
        isDown = false;
    }

    private void onScrollBottomReached() {

        // Skips the request while a fetch is running or after a short page was seen.
        if (httpAsyncTask.getStatus() != AsyncTask.Status.RUNNING && !isLast) {
            // The pre-increment raises page before building the URL, so after page 1 the request
            // is for page 2; page changes only when the guard passes.
            String url = UrlHelper.getInstance().getMeasureUrl(mPosition, ++page);
            if (mTypePosition > 10) {
                url = UrlHelper.getInstance().getSearchUrl(((MainActivity) getActivity()).mSearchText, mTypePosition,
                        page);

            }

            // Unlike the fragment's own callback, this one appends the new page to the existing
            // adapter.
            httpAsyncTask = new HttpAsyncTask(new AsyncTaskCallback() {

                @Override
                public void onPostExecute(String result) {

                    MeasureRoot measureRoot = XmlHelper.getMeasureXml().getObject(result);
                    List<Measure> items = new ArrayList<Measure>();

                    if (measureRoot != null && measureRoot.getMeasures() != null) {
                        items = measureRoot.getMeasures();
                    }

                    mAdapter.addItems(items);
                    if (items.size() < UrlHelper.getInstance().getPageSize()) {
                        isLast = true;
                    }

                    updateFooter();

                }
            }).execute(url);
        }

    }

    /**
     * The number of the last page requested; it is reset to 1 by onCreateView and onPostExecute.
     */
    int page = 1;

    private void updateFooter() {
        if (isLast) {
            mFooterProgressBar.setVisibility(View.GONE);
        } else {
            mFooterProgressBar.setVisibility(View.VISIBLE);
        }

        // Checks the first-page list, so the empty-search footer depends only on the page-1
        // result.
        if (mTypePosition > 10 && mMeasures.isEmpty()) {
            mListView.addFooterView(mSearchFooter);
        }
    }

    @Override
    public void onDownMotionEvent() {
        isDown = true;

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        // Kept so the state of the last finished gesture can be sent with later scroll events.
        mScrollState = scrollState;

    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging, boolean isDown,
                                ScrollState scrollState, int position) {
    }

    @Override
    public void onDestroyView() {
        // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so a fetch still in
        // flight does not reach the views being destroyed.
        httpAsyncTask.cancel(true);
        super.onDestroyView();
    }

}
