/*
 * Robolectric tests of the analytics section. The drawer opens tabbed review lists fed by
 * PortalServer, whose recorded requests are also checked. openSecondReview drives the shared path
 * up to a loaded reading page and asserts the list contents on the way. The tests build on it to
 * check the page HTML, the view count, the related list, both share actions, bookmark toggling,
 * and the JavaScript bridge that opens the image viewer.
 */
package com.dalvivia.xabar.uz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvivia.helpers.DBHelper;
import com.dalvivia.host.Host;
import com.dalvivia.host.HostRunner;
import com.dalvivia.portal.PortalServer;
import com.dalvivia.xabar.uz.models.AnalyticsTape;
import com.dalvivia.xabar.uz.models.Gallery;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Method;
import java.util.Collections;

@RunWith(HostRunner.class)
public class AnalyticsTest {

    /** Analytics from the drawer, the second review tapped: its page, once the portal's item is shown. */
    private static AnalyticActivity openSecondReview() throws Exception {
        MainActivity main = Screens.startMain();
        ((ListView) main.findViewById(R.id.lv_navigation_drawer)).performItemClick(null, 2, 2);
        Host.settle(200);
        ViewPager tabs = (ViewPager) main.findViewById(R.id.view_pager);
        assertEquals(3, tabs.getAdapter().getCount());
        assertEquals("Salomatlik", tabs.getAdapter().getPageTitle(2));
        ListView list = Screens.loadedList(Screens.shown(main, AnalyticsFragment.class), R.id.lvRssTape);
        // Adapter position 1 holds id 21, while the tapped position 2 becomes mItems index 1 with
        // id 20. Adapter positions therefore run one ahead of the activity's item list.
        assertEquals(21, ((AnalyticsTape) list.getAdapter().getItem(1)).getId());
        // The first list page is category 1 with a page size of 10.
        assertTrue(PortalServer.shared().getRequests().contains(
                "/api/uz-Latn-UZ/analytic/bytype?Id=1&page=1&pageSize=10&key=YOUR_API_KEY"));
        Screens.tap(list, 2);
        AnalyticActivity analytic = Screens.follow(main, AnalyticActivity.class);
        // The row view at position 2 is reused to render position 4, which must come out with no
        // text at all, so nothing of the review row leaks into it.
        View recycled = list.getChildAt(2 - list.getFirstVisiblePosition());
        assertEquals(Collections.emptyList(), Host.texts(list.getAdapter().getView(4, recycled, list)));
        WebView web = (WebView) page(analytic).findViewById(R.id.tvArticle);
        // The page counts as shown only once its WebView has received HTML, and the method returns
        // only after that.
        Host.waitUntil("analytic page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return analytic;
    }

    private static View page(AnalyticActivity analytic) {
        return Screens.shown(analytic, ReadAnalyticFragment.class).getView();
    }

    @Test
    public void tapOpensAnalyticWithItsPageAndRelated() throws Exception {
        AnalyticActivity analytic = openSecondReview();
        assertEquals(20, analytic.mItems.get(1).getId());
        View page = page(analytic);
        String html = shadowOf((WebView) page.findViewById(R.id.tvArticle)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h2>Bozor narxlari: haftalik tahlil</h2>"));
        // The body text and the image path both appear in the HTML.
        assertTrue(html, html.contains("Sabzavotlar arzonlashdi") && html.contains("<img src=\"/Content/img/n2.png\""));
        // The counter text must parse as an integer above 318.
        assertTrue(Integer.parseInt(((TextView) page.findViewById(R.id.tv_counts)).getText().toString()) > 318);

        ListView related = (ListView) page.findViewById(R.id.lvReadMore);
        // The related list loads separately, so the test waits for a non-empty adapter.
        Host.waitUntil("related", () -> related.getAdapter() != null && related.getAdapter().getCount() > 0);
        AnalyticsTape other = (AnalyticsTape) related.getAdapter().getItem(0);
        // Related items are other reviews from the same category 1, never the open one.
        assertNotEquals(20, other.getId());
        assertEquals(1, other.getCategoryId());
    }

    @Test
    public void sharesBookmarksAndOpensImages() throws Exception {
        AnalyticActivity analytic = openSecondReview();
        View page = page(analytic);
        // The Facebook share card points at the analytic path ending in id 20.
        ShareLinkContent card = (ShareLinkContent) ((ShareButton) page.findViewById(R.id.btnShare)).getShareContent();
        assertTrue(card.getContentUrl().toString(), card.getContentUrl().toString().endsWith("/Analytic/Index/20"));

        // Twitter sharing starts a VIEW intent. Its data begins with the tweet text of the title
        // and ends with the same path.
        page.findViewById(R.id.shareTwit).performClick();
        Intent tweet = shadowOf(analytic).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        assertTrue(tweet.getDataString().startsWith("https://twitter.com/intent/tweet?text=Bozor narxlari"));
        assertTrue(tweet.getDataString().endsWith("/Analytic/Index/20"));

        // The bookmark toggles. The first click stores one row with realId 20, and the second
        // click removes it, leaving no analytics.
        page.findViewById(R.id.iv_bookmark).performClick();
        assertEquals(20, DBHelper.getInstance().getAnalyticDAO().getAllAnalytics().get(0).getRealId());
        page.findViewById(R.id.iv_bookmark).performClick();
        assertTrue(DBHelper.getInstance().getAnalyticDAO().getAllAnalytics().isEmpty());

        // The WebView's JavaScript bridge is registered as interface. Calling performClick(0) acts
        // as a tap on the first image in the HTML. setAccessible lets the reflective call go
        // through whatever the bridge class's visibility is.
        Object bridge = shadowOf((WebView) page.findViewById(R.id.tvArticle)).getJavascriptInterface("interface");
        Method click = bridge.getClass().getMethod("performClick", int.class);
        click.setAccessible(true);
        click.invoke(bridge, 0);
        Intent viewer = shadowOf(analytic).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // Images travel as Gallery parcelables under the imageUrls extra. Index 0 is the n2.png
        // path seen in the page HTML.
        Gallery image = (Gallery) viewer.getParcelableArrayListExtra("imageUrls").get(0);
        assertEquals("/Content/img/n2.png", image.getImageUrl());
    }
}
