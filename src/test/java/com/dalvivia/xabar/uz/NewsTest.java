/*
 * Tests the News tab against the stub portal. They cover opening articles and their related news
 * in ArticleActivity, paging the tape, the ad row inside TapeAdapter, bookmarking into the local
 * database and the cached tape when the portal is down. The tape list has one header and one
 * footer row, so list positions run one ahead of item indexes. page waits until the shown
 * ArticleFragment has loaded HTML into its WebView and returns it.
 */
package com.dalvivia.xabar.uz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvivia.helpers.DBHelper;
import com.dalvivia.host.Host;
import com.dalvivia.host.HostRunner;
import com.dalvivia.portal.PortalServer;
import com.dalvivia.xabar.uz.adapters.TapeAdapter;
import com.dalvivia.xabar.uz.models.Article;
import com.dalvivia.xabar.uz.models.Tape;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(HostRunner.class)
public class NewsTest {

    @After
    public void portalUp() throws Exception {
        PortalServer.shared().setDown(false);
    }

    private static String page(ArticleActivity article) {
        WebView web = (WebView) Screens.shown(article, ArticleFragment.class).getView().findViewById(R.id.tvArticle);
        Host.waitUntil("article page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void tapOpensArticleWithRelatedNews() {
        MainActivity main = Screens.startMain();
        ListView list = Screens.loadedList(Screens.shown(main, RssFragment.class), R.id.lvRssTape);
        // Position 2 is item index 1 because of the header row; the activity gets the whole tape
        // and shows that item.
        Screens.tap(list, 2);
        ArticleActivity article = Screens.follow(main, ArticleActivity.class);
        Tape second = article.mItems.get(1);
        assertEquals(23, second.getId());
        String html = page(article);
        // The title appears HTML-escaped as a heading.
        assertTrue(html, html.contains("<h2>" + android.text.TextUtils.htmlEncode(second.getTitle()) + "</h2>"));
        // Images keep root-relative paths, which resolve against the page's base URL.
        assertTrue(html, html.contains("<img src=\"/Content/img/"));

        ListView related = (ListView) Screens.shown(article, ArticleFragment.class).getView().findViewById(R.id.lvReadMore);
        Host.waitUntil("related news", () -> related.getAdapter() != null && related.getAdapter().getCount() > 0);
        Tape other = (Tape) related.getAdapter().getItem(0);
        assertNotEquals(second.getId(), other.getId());
        related.performItemClick(null, 0, 0);
        Intent next = shadowOf(article).getNextStartedActivity();
        // The related item becomes the first entry of rss_items in the new article's intent.
        assertEquals(other.getId(), ((Tape) next.getParcelableArrayListExtra("rss_items").get(0)).getId());
    }

    @Test
    public void pagingStopsOnShortPage() throws Exception {
        MainActivity main = Screens.startMain();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        Host.settle(100);
        ListView list = Screens.loadedList(Screens.shown(main, RssFragment.class), R.id.lvRssTape);
        // Subtracting the header and footer leaves eleven rows on the second tab's first page.
        assertEquals(10 + 1, list.getAdapter().getCount() - 2);

        // Selecting the last row before the footer asks for the next page.
        list.setSelection(list.getCount() - 2);
        // Page 2 brings only two more rows. This short page hides the footer loader and ends
        // paging, so selecting the end again requests no page 3.
        Host.waitUntil("page 2", () -> list.getAdapter().getCount() - 2 == 12 + 1);
        View footer = list.findViewById(R.id.footer_loader);
        assertEquals(View.GONE, footer.getVisibility());
        list.setSelection(list.getCount() - 2);
        Host.settle(500);
        assertFalse(PortalServer.shared().getRequests().stream().anyMatch(r -> r.contains("bytype?id=1&page=3")));
    }

    @Test
    public void adRowShiftsTheRowsAfterIt() {
        MainActivity main = Screens.startMain();
        ListView list = Screens.loadedList(Screens.shown(main, RssFragment.class), R.id.lvRssTape);
        // The list wraps TapeAdapter in a HeaderViewListAdapter; unwrapping reaches mAd, which
        // fills in only once the ad has loaded.
        TapeAdapter adapter = (TapeAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        list.setSelection(4);
        Host.waitUntil("the ad", () -> adapter.mAd != null);
        // Position 4 is the ad row, and tapping it opens the ad's link in a browser.
        Screens.tap(list, 4);
        Intent ad = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ad.getAction());
        assertEquals(adapter.mAd.getLink(), ad.getDataString());
        assertTrue(ad.getDataString().startsWith("https://"));

        Screens.tap(list, 5);
        Intent open = shadowOf(main).getNextStartedActivity();
        ArrayList<Tape> items = open.getParcelableArrayListExtra(RssFragment.RSS_ITEMS);
        // Position 5 maps to item 3: 5 minus the header minus the ad row.
        assertEquals(3, open.getIntExtra(RssFragment.RSS_ITEM_POSITION, -1));
        TextView title = (TextView) list.getChildAt(5 - list.getFirstVisiblePosition()).findViewById(R.id.tvTitleRssItem);
        assertEquals(items.get(3).getTitle(), title.getText().toString());
        View recycled = list.getChildAt(5 - list.getFirstVisiblePosition());
        // Asking for the ad row with a recycled news row view gives a row with no text, so news
        // text never shows through on the ad.
        assertEquals(Collections.emptyList(), Host.texts(list.getAdapter().getView(4, recycled, list)));
    }

    @Test
    public void bookmarkTogglesInDatabase() throws Exception {
        MainActivity main = Screens.startMain();
        ListView list = Screens.loadedList(Screens.shown(main, RssFragment.class), R.id.lvRssTape);
        Screens.tap(list, 1);
        ArticleActivity article = Screens.follow(main, ArticleActivity.class);
        page(article);
        ImageView bookmark = (ImageView) Screens.shown(article, ArticleFragment.class).getView().findViewById(R.id.iv_bookmark);

        bookmark.performClick();
        // Bookmarking the first item (position 1) stores it with real id 24 and its body.
        Article stored = DBHelper.getInstance().getArticleDAO().getAllArticles().get(0);
        assertEquals(24, stored.getRealId());
        assertFalse(stored.getBody().isEmpty());
        assertEquals(R.drawable.tag2, shadowOf(bookmark.getDrawable()).getCreatedFromResId());

        bookmark.performClick();
        // The second click deletes the stored article and restores the plain tag icon.
        assertTrue(DBHelper.getInstance().getArticleDAO().getAllArticles().isEmpty());
        assertEquals(R.drawable.tag, shadowOf(bookmark.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void cacheAnswersWhenPortalIsDown() throws Exception {
        // Position 1 is the first item, after the header.
        ListView online = Screens.loadedList(Screens.shown(Screens.startMain(), RssFragment.class), R.id.lvRssTape);
        Tape first = (Tape) online.getAdapter().getItem(1);

        PortalServer.shared().setDown(true);
        // A new MainActivity loads with the portal down; the first title still matches, so the
        // earlier load filled a cache that is read offline.
        ListView offline = Screens.loadedList(Screens.shown(Screens.startMain(), RssFragment.class), R.id.lvRssTape);
        assertEquals(first.getTitle(), ((Tape) offline.getAdapter().getItem(1)).getTitle());
    }
}
