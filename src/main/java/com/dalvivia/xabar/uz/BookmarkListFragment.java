/*
 * Lists bookmarked items from the local database: position 0 shows stored articles, any other
 * position stored analytics. The list is filled when the view is created and again on every
 * resume, so it reflects the database after returning from other screens. A tap opens the matching
 * viewer activity with the whole list and the tapped index.
 */
package com.dalvivia.xabar.uz;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.dalvivia.helpers.DBHelper;
import com.dalvivia.xabar.uz.adapters.BookmarkAnalyticsAdapter;
import com.dalvivia.xabar.uz.adapters.BookmarkNewsAdapter;
import com.dalvivia.xabar.uz.models.Analytic;
import com.dalvivia.xabar.uz.models.Article;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BookmarkListFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ObservableListView mListView;
    private int mPosition;
    private List<Article> mArticles;
    private List<Analytic> mAnalytics;

    private static final String ARG_POSITION = "bookmark_list_position";

    /**
     * Sets the position both through the constructor and the arguments; only the arguments survive
     * when the framework recreates the fragment.
     */
    public static BookmarkListFragment newInstance(int position) {
        BookmarkListFragment fragment = new BookmarkListFragment(position);
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    public BookmarkListFragment() {
    }

    public BookmarkListFragment(int pos) {
        mPosition = pos;
    }

    /**
     * The position comes back from the arguments when the framework recreates the fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            mPosition = getArguments().getInt(ARG_POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bookmark_list, container, false);
        mListView = (ObservableListView) rootView.findViewById(R.id.lvRssTape);

        loadListItems();
        
        return rootView;
    }
    
    @SuppressWarnings("unchecked")
	private void loadListItems(){
        ListAdapter adapter;
        // On a database error the empty list is kept, so the page shows no rows instead of
        // failing.
        if(mPosition == 0){
        	mArticles = new ArrayList<Article>();
            try {
				mArticles = DBHelper.getInstance().getArticleDAO().getAllArticles();
			} catch (SQLException e) {
				e.printStackTrace();
			}
            adapter = new BookmarkNewsAdapter(mArticles);
        }else {
        	mAnalytics = new ArrayList<Analytic>(); 
        	try {
				mAnalytics = DBHelper.getInstance().getAnalyticDAO().getAllAnalytics();
			} catch (SQLException e) {
				e.printStackTrace();
			}
            adapter = new BookmarkAnalyticsAdapter(mAnalytics);
        }
        
        // A new adapter is set on each call, replacing the previous one.
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
    }
    
    @Override
	public void onResume() {
		super.onResume();
		// Runs after onCreateView on first display, so the database is queried twice then.
		loadListItems();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped index is valid only for the list loaded by the most recent loadListItems
		// call.
		if(mPosition == 0){
	        Intent intent = new Intent(getActivity(), BookmarkArticleActivity.class);
	        intent.putExtra("rss_item_position", position);
	        intent.putParcelableArrayListExtra("rss_items", (ArrayList<Article>) mArticles);
	        startActivity(intent);
		}else{
			Intent intent = new Intent(getActivity(), BookmarkAnalyticActivity.class);
	        intent.putExtra("rss_item_position", position);
	        intent.putParcelableArrayListExtra("rss_items", (ArrayList<Analytic>) mAnalytics);
	        startActivity(intent);
		}
		
	}
}
