/*
 * Fragment that fetches a list of links over HTTP and shows them in a ListView. onCreateView shows
 * a progress bar and starts an HttpAsyncTask with this fragment as its callback. onPostExecute
 * then parses the XML response, binds an adapter that also acts as the item click listener, and
 * hides the progress bar.
 */
package com.dalvivia.xabar.uz;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dalvivia.helpers.UrlHelper;
import com.dalvivia.web.AsyncTaskCallback;
import com.dalvivia.web.HttpAsyncTask;
import com.dalvivia.xabar.uz.adapters.UsefullLinksAdapter;
import com.dalvivia.xabar.uz.models.UsefullLink;
import com.dalvivia.xabar.uz.models.UsefullLinkRoot;
import com.dalvivia.xml.XmlHelper;

import java.util.ArrayList;
import java.util.List;

public class UsefullLinksFragment extends BaseFragment implements AsyncTaskCallback{
	
	private ListView mListView;
	private ProgressBar mProgressBar;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_usefull_links, container, false);

		// The top padding grows by the action bar height from BaseFragment so the list starts
		// below the bar.
		rootView.setPadding(rootView.getPaddingLeft(), mActionBarHeight + rootView.getPaddingTop(), rootView.getPaddingRight(), rootView.getPaddingBottom());
		mListView = (ListView) rootView.findViewById(R.id.lv_usefull_links);
		mProgressBar = (ProgressBar) rootView.findViewById(R.id.pb_usefull_links);
		mProgressBar.setVisibility(View.VISIBLE);
		mHttpAsyncTask = new HttpAsyncTask(this);
		mHttpAsyncTask.execute(UrlHelper.getInstance().getUsefullLinksUrl());
		
		return rootView;
	}
	
	@Override
	public void onPostExecute(String result) {
		// A null root or a null link list falls back to an empty list, so an unparsable response
		// still binds an adapter and hides the progress bar.
		UsefullLinkRoot root = XmlHelper.getUsefullLinkXml().getObject(result);
		List<UsefullLink> links = new ArrayList<UsefullLink>();
		if(root != null){
			if(root.getUsefullLinks() != null){
				links = root.getUsefullLinks();
			}
		}
		UsefullLinksAdapter adapter = new UsefullLinksAdapter(links);
		mListView.setOnItemClickListener(adapter);
		mListView.setAdapter(adapter);
		mProgressBar.setVisibility(View.INVISIBLE);
	}
	
}
