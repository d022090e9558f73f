/*
 * Robolectric test of bookmarks from end to end. It bookmarks a news article and an analytics
 * review from their reading pages, then checks that the bookmarks section lists each under its own
 * tab. With the portal marked down, it opens the stored article and confirms three things: the
 * HTML comes from storage, it is unchanged after the activity is recreated, and no getbyid request
 * is sent. The @After step puts the portal back up, so the down state does not outlast this test.
 */
package com.dalvivia.xabar.uz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.dalvivia.host.Host;
import com.dalvivia.host.HostRunner;
import com.dalvivia.portal.PortalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(HostRunner.class)
public class BookmarksTest {

    @After
    public void portalUp() throws Exception {
        PortalServer.shared().setDown(false);
    }

    /** Waits for the page, taps its bookmark and returns the page's HTML. */
    private static String bookmark(FragmentActivity reader, Class<? extends Fragment> page) {
        // The wait keeps the click after the page load, so the returned HTML belongs to the item
        // whose bookmark was clicked.
        View view = Screens.shown(reader, page).getView();
        WebView web = (WebView) view.findViewById(R.id.tvArticle);
        Host.waitUntil("page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        view.findViewById(R.id.iv_bookmark).performClick();
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static ListView shownList(MainActivity main) {
        return (ListView) Screens.shown(main, BookmarkListFragment.class).getView().findViewById(R.id.lvRssTape);
    }

    private static String firstTitle(ListView list) {
        // Each tab must hold exactly one bookmark, so any leftover stored row makes the test fail
        // here.
        assertEquals(1, list.getAdapter().getCount());
        return Host.texts(list).get(0);
    }

    @Test
    public void storedItemsAreListedAndReadOffline() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Waits until the news tabs have replaced the placeholder before tapping a row.
        Host.waitUntil("news tabs", () -> main.findViewById(R.id.pb_placeholder).getVisibility() == View.GONE);
        Screens.tap(Screens.loadedList(Screens.shown(main, RssFragment.class), R.id.lvRssTape), 1);
        ArticleActivity article = Screens.follow(main, ArticleActivity.class);
        bookmark(article, ArticleFragment.class);
        String articleTitle = article.mItems.get(0).getTitle();

        ListView drawer = (ListView) main.findViewById(R.id.lv_navigation_drawer);
        // Drawer row 2 is analytics and row 6 is bookmarks. Each switch gets time to settle.
        drawer.performItemClick(null, 2, 2);
        Host.settle(100);
        Screens.tap(Screens.loadedList(Screens.shown(main, AnalyticsFragment.class), R.id.lvRssTape), 1);
        AnalyticActivity analytic = Screens.follow(main, AnalyticActivity.class);
        bookmark(analytic, ReadAnalyticFragment.class);

        drawer.performItemClick(null, 6, 6);
        Host.settle(100);
        ViewPager tabs = (ViewPager) main.findViewById(R.id.view_pager);
        // The bookmark tabs reuse menu titles 1 and 2, the same ones the drawer shows for news and
        // analytics.
        String[] menu = main.getResources().getStringArray(R.array.navigation_menu);
        assertEquals(menu[1], tabs.getAdapter().getPageTitle(0));
        assertEquals(menu[2], tabs.getAdapter().getPageTitle(1));
        ListView articles = shownList(main);
        assertEquals(articleTitle, firstTitle(articles));
        tabs.setCurrentItem(1, false);
        assertEquals(analytic.mItems.get(0).getTitle(), firstTitle(shownList(main)));
        // Switches back to the news tab so that articles is the list on screen.
        tabs.setCurrentItem(0, false);

        PortalServer portal = PortalServer.shared();
        portal.setDown(true);
        // The portal is down from here on. fetches marks the current end of the request log, so
        // later requests can be checked on their own.
        int fetches = portal.getRequests().size();
        // Pausing now makes the later resume a real lifecycle step, after which the list must show
        // the removal.
        controller.pause();
        Screens.tap(articles, 0);
        // peek leaves the intent queued for follow while keeping a copy to rebuild the activity
        // later.
        Intent open = shadowOf(main).peekNextStartedActivity();
        BookmarkArticleActivity stored = Screens.follow(main, BookmarkArticleActivity.class);
        // This call also clicks the bookmark icon, which removes the stored article. The last
        // assertion relies on that.
        String html = bookmark(stored, ArticleFragment.class);
        // The page HTML-encodes the title, so the check encodes it the same way before searching.
        assertTrue(html, html.contains("<h2>" + android.text.TextUtils.htmlEncode(articleTitle) + "</h2>"));
        assertTrue(html, html.contains("<p>Muxlislar g'alabani tun bo'yi nishonladi.</p>"));
        // Rebuilt by the system, the page is still the stored article.
        FragmentActivity rebuilt = Robolectric.buildActivity(BookmarkArticleActivity.class, open).setup().recreate().get();
        WebView web = (WebView) Screens.shown(rebuilt, ArticleFragment.class).getView().findViewById(R.id.tvArticle);
        Host.waitUntil("rebuilt page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // The rebuilt page must carry exactly the same HTML as the first one.
        assertEquals(html, shadowOf(web).getLastLoadDataWithBaseURL().data);
        // No request after the mark fetches an item by id, so both pages came from storage.
        assertFalse(portal.getRequests().subList(fetches, portal.getRequests().size()).stream()
                .anyMatch(r -> r.contains("getbyid")));

        stored.finish();
        controller.resume();
        // After resume the news tab is empty, because the click in bookmark removed the stored
        // article.
        assertEquals(0, shownList(main).getAdapter().getCount());
    }
}
