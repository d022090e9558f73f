/*
 * Lists announcements page by page and opens a tapped announcement's attachment in
 * AnounceLauncherActivity, showing a toast when there is none. Creating the view starts two HTTP
 * requests: one for the latest announcement, whose attachment is opened at once, and one for page
 * 1 of the list. Further pages are requested when the list is scrolled to its very end, and
 * pull-to-refresh reloads from page 1. The page counter, the isLast flag and mHttpAsyncTask are
 * shared by these paths, and the refresh and paging paths start no new list request while one is
 * running.
 */
package com.dalvivia.xabar.uz;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dalvivia.helpers.UrlHelper;
import com.dalvivia.web.AsyncTaskCallback;
import com.dalvivia.web.HttpAsyncTask;
import com.dalvivia.xabar.uz.adapters.AnounceAdapter;
import com.dalvivia.xabar.uz.models.Anounce;
import com.dalvivia.xabar.uz.models.AnounceRoot;
import com.dalvivia.xml.XmlHelper;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

import java.util.ArrayList;
import java.util.List;

public class LastNumberFragment extends BaseFragment implements AsyncTaskCallback, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, ObservableScrollViewCallbacks {

	private ProgressBar mProgressBar;
	private ObservableListView mListView;

	private AnounceAdapter mAdapter;
  private List<Anounce> mAnounces;
  private HttpAsyncTask mLastAnounceTask;

	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * One-based number of the last page requested; it is incremented before each extra page load
	 * and reset to 1 on refresh.
	 */
	private int page = 1;
  /**
   * Set once a response holds fewer items than the page size; it then stops further page loads and
   * hides the footer spinner.
   */
  private boolean isLast;

  private ProgressBar mFooterProgressBar;

  private int mPosition;


	public LastNumberFragment() {
	}

	public LastNumberFragment(int position) {
    mPosition = position;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_last_number,
				container, false);

    // The top padding grows by the action bar height so the first rows start below the bar.
    rootView.setPadding(rootView.getPaddingLeft(),
            mActionBarHeight + rootView.getPaddingTop(),
            rootView.getPaddingRight(),
            rootView.getPaddingBottom());

    mListView = (ObservableListView) rootView.findViewById(R.id.lvRssTape);
    mProgressBar = (ProgressBar) rootView
						.findViewById(R.id.pb_publishing_house);
    mSwipeRefreshLayout = (SwipeRefreshLayout) rootView
						.findViewById(R.id.swipe_container);
    mSwipeRefreshLayout
						.setOnRefreshListener(this);

    View v = inflater.inflate(R.layout.rss_list_footer, null);
    mFooterProgressBar = (ProgressBar) v.findViewById(R.id.footer_loader);
    // Non-selectable footer holding the spinner that shows while more pages may follow.
    mListView.addFooterView(v, null, false);

    mLastAnounceTask = new HttpAsyncTask(new AsyncTaskCallback() {

      @Override
      public void onPostExecute(String result) {
        // A response that cannot be parsed yields null and is replaced by an empty Anounce, whose
        // missing attachment leads to the toast.
        Anounce anounce = XmlHelper.getAnounceXml().getObject(result);
        if(anounce == null){
          anounce = new Anounce();
        }
        String attach = anounce.getAttachment();
        if(attach != null && !attach.equals("")){
          Intent intent = new Intent(getActivity(), AnounceLauncherActivity.class);
          intent.putExtra("PDF_FILE_URL", attach);
          startActivity( intent );
        } else {
          Toast.makeText(getActivity(), getResources().getString(R.string.cannot_open_document), Toast.LENGTH_LONG).show();
        }
      }
    });
    mLastAnounceTask.execute(UrlHelper.getInstance().getLastAnounceUrl());

    mHttpAsyncTask = new HttpAsyncTask(this);
    String url = UrlHelper.getInstance().getAnouncesUrl(page);
    mHttpAsyncTask.execute(url);

    mListView.setScrollViewCallbacks(this);
    return rootView;
	}

  @Override
  public void onRefresh() {
    // If a list request is already in flight, the refresh indicator is only dismissed and that
    // request's result is used.
    if (mHttpAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
      mSwipeRefreshLayout.setRefreshing(false);
    }  else {
      mHttpAsyncTask = new HttpAsyncTask(this);
      // Resetting page and isLast before requesting page 1 lets paging start over once the new
      // list replaces the old adapter.
      page = 1;
      isLast = false;
      String url = UrlHelper.getInstance().getAnouncesUrl(page);
      mHttpAsyncTask.execute(url);
    }
  }

  @Override
  public void onDestroyView() {
    // Only the latest-announcement request is cancelled here.
    mLastAnounceTask.cancel(true);
    super.onDestroyView();
  }

  @Override
  public void onPostExecute(String result) {
    // Replaces the whole adapter with the first page, and a null parse result gives an empty list.
    // With a page size of 20, a first page of 13 items sets isLast and hides the footer.
    AnounceRoot root = XmlHelper.getAnounceRootXml().getObject(result);
    mAnounces = new ArrayList<Anounce>();
    if(root != null){
      mAnounces = root.getAnounces();
    }
    if(mAnounces.size() < UrlHelper.getInstance().getPageSize())
      isLast = true;
    mAdapter = new AnounceAdapter(mAnounces);
    mListView.setAdapter(mAdapter);
    updateFooter();
    mListView.setOnItemClickListener(this);
    mProgressBar.setVisibility(View.GONE);
    mSwipeRefreshLayout.setRefreshing(false);
  }

  private void updateFooter(){
    if(isLast){
      mFooterProgressBar.setVisibility(View.GONE);
    } else {
      mFooterProgressBar.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
    Anounce item = mAdapter.getItem(position);
    String attach = item.getAttachment();
    if(attach != null && !attach.equals("")){
      Intent intent = new Intent(getActivity(), AnounceLauncherActivity.class);
      intent.putExtra("PDF_FILE_URL", attach);
      startActivity( intent );
    } else {
      Toast.makeText(getActivity(), getResources().getString(R.string.cannot_open_document), Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
    int lastVisibleItem = mListView.getLastVisiblePosition();

    View v = mListView.getChildAt(mListView.getChildCount() - 1);
    int offset = v.getBottom() - mListView.getHeight();
    // The bottom counts as reached when the last visible position is the final one, footer
    // included, and the last child's bottom edge sits exactly at the list height.
    if(mListView.getCount() - 1 == lastVisibleItem && offset == 0){
      Log.d("xml","MyScrollView: Bottom has been reached");
      onScrollBottomReached();
    }

  }
  private void onScrollBottomReached(){
    // Loads the next page only when no list request is running and more pages may exist, so
    // repeated scroll events at the bottom do not start duplicate requests.
    if((mHttpAsyncTask == null || mHttpAsyncTask.getStatus() != AsyncTask.Status.RUNNING) && !isLast){
      mHttpAsyncTask = new HttpAsyncTask(new AsyncTaskCallback() {

        @Override
        public void onPostExecute(String result) {

          AnounceRoot root = XmlHelper.getAnounceRootXml().getObject(result);
          List<Anounce> items = new ArrayList<Anounce>();
          if(root != null){
            items = root.getAnounces();
          }

          if(items.size() < UrlHelper.getInstance().getPageSize())
            isLast = true;
          // Appends to the existing adapter instead of replacing it as the first-page path does.
          mAdapter.addItems(items);
          updateFooter();
        }
      });
      page+=1;
      String url = UrlHelper.getInstance().getAnouncesUrl(page);
      mHttpAsyncTask.execute(url);
    }
  }

  @Override
  public void onDownMotionEvent() {

  }

  @Override
  public void onUpOrCancelMotionEvent(ScrollState scrollState) {

  }

}
