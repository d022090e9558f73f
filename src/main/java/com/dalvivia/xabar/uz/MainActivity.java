/*
 * Builds the toolbar, the drawer toggle, the drawer list and the search listener, then opens News.
 * Every section change goes through selectItem: Settings starts its own activity, and any other
 * position is stored as the adapter's current item and its fragment replaces the container. That
 * stored current item is the state the rest of the class shares: onResume rebuilds it after a
 * language change, and a search uses it to choose its result page.
 */
package com.dalvivia.xabar.uz;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvivia.helpers.LocaleHelper;
import com.dalvivia.helpers.SettingsHelper;
import com.nineoldandroids.view.ViewHelper;

/**
 * The main screen: a toolbar over the current section, and a drawer of navigation_menu items.
 * Items 1, 2 and 3 are News, Analytics and Events; a search from the toolbar shows the results
 * of the one the user is in.
 */
public class MainActivity extends ActionBarActivity implements AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {

	/**
	 * Positions in the drawer list. Position 2 has no constant here and reaches the default
	 * branch, like 1 and 3.
	 */
	private static final int SECTION_LAST_NUMBER = 0;
	private static final int SECTION_NEWS = 1;
	private static final int SECTION_EVENTS = 3;
	private static final int SECTION_GALLERY = 4;
	private static final int SECTION_QUIZ = 5;
	private static final int SECTION_BOOKMARKS = 6;
	private static final int SECTION_USEFULL_LINKS = 7;
	private static final int SECTION_PUBLISHING_HOUSE = 8;
	private static final int SECTION_FEEDBACK = 9;
	private static final int SECTION_SETTINGS = 10;

	/**
	 * Public; showFragment resets its color and icon alpha on every change of section.
	 */
	public Toolbar mToolbar;
	/**
	 * Set on each submit; empty until the first search.
	 */
	public String mSearchText = "";

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private NavigationDrawerListAdapter mDrawerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The same string serves as both the open and the close description; the toggle ties the
		// toolbar's navigation button to the drawer.
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.app_name, R.string.app_name);
		mDrawerLayout.addDrawerListener(toggle);
		// Makes the drawer icon match the drawer's current open or closed state.
		toggle.syncState();

		mDrawerList = (ListView) findViewById(R.id.lv_navigation_drawer);
		mDrawerAdapter = new NavigationDrawerListAdapter(this);
		mDrawerList.setAdapter(mDrawerAdapter);
		mDrawerList.setOnItemClickListener(this);

		((SearchView) findViewById(R.id.search_view)).setOnQueryTextListener(this);

		// Runs on every creation, so a recreated screen replaces any restored section with News.
		selectItem(SECTION_NEWS);
	}

	/**
	 * Back from Settings after a language change: the drawer and the section are built again, so
	 * their texts and the portal's content come in the new language.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (SettingsHelper.getInstance().isChanged()) {
			// The flag is cleared first, so the rebuild runs once per change.
			SettingsHelper.getInstance().setChanged(false);
			// The locale is applied before the drawer is redrawn and the section rebuilt, so both
			// read resources in the new language.
			LocaleHelper.setLocaleFromSettings(this);
			mDrawerAdapter.notifyDataSetChanged();
			// The current item can never be Settings, because selectItem returns before storing
			// position 10.
			selectItem(mDrawerAdapter.getCurrent());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The drawer is closed before the section changes, so the new fragment appears as the
		// drawer slides away.
		mDrawerLayout.closeDrawer(mDrawerList);
		selectItem(position);
	}

	private void selectItem(int position) {
		if (position == SECTION_SETTINGS) {
			// The section on screen stays current and visible. Returning from Settings passes
			// through onResume.
			startActivity(new Intent(this, Settings.class));
			return;
		}
		// Stored before the fragment is built; onResume and onQueryTextSubmit read it back with
		// getCurrent.
		mDrawerAdapter.setCurrent(position);
		mDrawerAdapter.notifyDataSetChanged();

		Fragment fragment;
		switch (position) {
		case SECTION_LAST_NUMBER:
			// Only this section receives its position in its constructor.
			fragment = new LastNumberFragment(position);
			break;
		case SECTION_GALLERY:
			fragment = new GalleryFragment();
			break;
		case SECTION_QUIZ:
			fragment = new QuizFragment();
			break;
		case SECTION_BOOKMARKS:
			fragment = new BookmarkFragment();
			break;
		case SECTION_USEFULL_LINKS:
			fragment = new UsefullLinksFragment();
			break;
		case SECTION_PUBLISHING_HOUSE:
			fragment = new PublishingHouseFragment();
			break;
		case SECTION_FEEDBACK:
			fragment = new FeedbackFragment();
			break;
		default:
			// News, Analytics and Events (1, 2, 3), and any position not listed above, go to
			// PlaceholderFragment with the position.
			fragment = PlaceholderFragment.newInstance(position);
			break;
		}
		showFragment(fragment);
	}

	/**
	 * The sections under a collapsing header change the toolbar; every other one gets it back
	 * plain.
	 */
	private void showFragment(Fragment fragment) {
		mToolbar.setBackgroundColor(getResources().getColor(R.color.bg_color));
		ViewHelper.setAlpha(mToolbar.findViewById(R.id.toolbar_icon), 1);
		// There is no addToBackStack, so Back leaves the activity instead of returning to the
		// previous section.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
	}

	/**
	 * Search positions are 9 plus the section: 10 news, 11 analytics, 12 events. Outside those
	 * sections the news are searched.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		mSearchText = query;
		int section = mDrawerAdapter.getCurrent();
		// In Gallery (4), section becomes 1 and the search opens position 10; in Events (3) it
		// stays 3 and opens 12.
		if (section < SECTION_NEWS || section > SECTION_EVENTS) {
			section = SECTION_NEWS;
		}
		showFragment(PlaceholderFragment.newInstance(9 + section));
		// false lets the SearchView also perform its own default action.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Typing does nothing; a search runs only on submit.
		return false;
	}
}
