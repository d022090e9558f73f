/*
 * Shows gallery images in a grid that loads page 1 when the view is created, appends further pages
 * when scrolled to the bottom, and reloads from page 1 on swipe-to-refresh. The inherited
 * mHttpAsyncTask field holds the latest request, and its status gates new page loads and
 * refreshes. The first-page callback, the paging callback, updateFooter and onRefresh share the
 * page counter and the isLast flag. A tapped item opens ImageViewerActivity with the whole list.
 */
package com.dalvivia.xabar.uz;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.dalvivia.helpers.UrlHelper;
import com.dalvivia.web.AsyncTaskCallback;
import com.dalvivia.web.HttpAsyncTask;
import com.dalvivia.xabar.uz.adapters.GridViewWithHeaderAndFooter;
import com.dalvivia.xabar.uz.models.Gallery;
import com.dalvivia.xabar.uz.models.GalleryRoot;
import com.dalvivia.xml.XmlHelper;

import java.util.ArrayList;
import java.util.List;

public class GalleryFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        AsyncTaskCallback, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {

    private List<Gallery> mGalleries;

    private GridViewWithHeaderAndFooter mGridView;

    private GalleryAdapter mAdapter;

    private ProgressBar mProgressBar;
    private ProgressBar mFooterProgressBar;

    private View mFooterView;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private int mPosition;

    /**
     * Number of the last requested page. onScrollBottomReached increments it before each request,
     * and onRefresh resets it to 1.
     */
    int page = 1;
    /**
     * Set once a page arrives with fewer than twice the page size. It stops further paging and
     * makes updateFooter remove the footer.
     */
    private boolean isLast = false;
    public GalleryFragment(){
	
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        View rootView =  inflater.inflate(R.layout.fragment_gallery, container, false);
        mGridView = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.gvGallery);

        mFooterView = inflater.inflate(R.layout.rss_list_footer, null);
        mFooterProgressBar = (ProgressBar) mFooterView
                .findViewById(R.id.footer_loader);

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mGridView.addFooterView(mFooterView, null, false);

        mProgressBar = (ProgressBar) rootView.findViewById(R.id.pb_gallery);
        mProgressBar.setVisibility(View.VISIBLE);

        mHttpAsyncTask = new HttpAsyncTask(this);
        mHttpAsyncTask.execute(UrlHelper.getInstance().getGalleryUrl(page));

        mGridView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), ImageViewerActivity.class);

        // The list passed is the adapter's own, so it includes every page appended so far.
        intent.putParcelableArrayListExtra("imageUrls", (ArrayList<? extends android.os.Parcelable>) mGalleries);
        intent.putExtra("position", position);

        startActivity(intent);
    }

    @Override
    public void onPostExecute(String result) {
        GalleryRoot galleryRoot=XmlHelper.getGalleryXml().getObject(result);
        // Handles the first page and each refresh. A new list and a new adapter replace the old
        // ones, and a null parse or a missing list gives an empty grid.
        mGalleries =new ArrayList<>();
        if(galleryRoot!=null && galleryRoot.getGalleries()!=null){
            mGalleries =galleryRoot.getGalleries();
        }
        mAdapter=new GalleryAdapter(getActivity(), mGalleries);
        mGridView.setAdapter(mAdapter);
        // The scroll listener is attached only here, so paging cannot start before the first page
        // arrives.
        mGridView.setOnScrollListener(this);
        // With a page size of 10, a response of 19 items marks the end, while 20 items leave
        // paging on.
        if(mGalleries.size() < UrlHelper.getInstance().getPageSize() * 2){
            isLast = true;
        }
        updateFooter();

        mProgressBar.setVisibility(View.INVISIBLE);
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True whenever the last item is in view, so it fires repeatedly while the grid stays
        // there. onScrollBottomReached ignores calls during a running request or after the last
        // page.
        if (totalItemCount == firstVisibleItem + visibleItemCount)
            onScrollBottomReached();
    }

    private void onScrollBottomReached() {
        if (mHttpAsyncTask.getStatus() != AsyncTask.Status.RUNNING && !isLast) {

            // Pre-increment: from page 1 this requests page 2, and the counter stays advanced even
            // if that request returns nothing.
            String url = UrlHelper.getInstance().getGalleryUrl(++page);
            mHttpAsyncTask = new HttpAsyncTask(new AsyncTaskCallback(){
                @Override
                public void onPostExecute(String r) {
                    GalleryRoot newGalleryRoot = XmlHelper.getGalleryXml().getObject(r);
                    List<Gallery> gallery = new ArrayList<>();
                    if (newGalleryRoot != null && newGalleryRoot.getGalleries() != null) {
                        gallery = newGalleryRoot.getGalleries();
                    }
                    // Appends rather than replacing, so the earlier pages and the scroll position
                    // stay.
                    mAdapter.addItems(gallery);
                    if (gallery.size() < UrlHelper.getInstance().getPageSize() * 2) {
                        isLast = true;
                    }
                    updateFooter();
                }
            });
            mHttpAsyncTask.execute(url);
            Log.d("xml", "onScrollBottomReached");
        }
    }

    protected void updateFooter() {
        if (isLast) {
            mFooterProgressBar.setVisibility(View.GONE);
            mGridView.removeFooterView(mFooterView);
        } else
            mFooterProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        // A refresh is dropped while a request is running, and its spinner stopped. Otherwise it
        // reloads page 1, and onPostExecute replaces the adapter.
        if(mHttpAsyncTask != null && !mHttpAsyncTask.isRunning()){
            mHttpAsyncTask = new HttpAsyncTask(this);

            page = 1;
            // Paging starts again, with the footer that the last page removed. The grid keeps it
            // in its holder after removal, so it is taken out of that first.
            if (isLast) {
                ((ViewGroup) mFooterView.getParent()).removeView(mFooterView);
                mGridView.addFooterView(mFooterView, null, false);
            }
            isLast = false;

            mHttpAsyncTask.execute(UrlHelper.getInstance().getGalleryUrl(page));
        } else
            mSwipeRefreshLayout.setRefreshing(false);
    }
}
