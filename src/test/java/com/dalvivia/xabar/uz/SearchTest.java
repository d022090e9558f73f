package com.dalvivia.xabar.uz;

import static org.junit.Assert.*;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;

import com.dalvivia.host.Host;
import com.dalvivia.host.HostRunner;
import com.dalvivia.portal.PortalServer;
import com.dalvivia.xabar.uz.models.Tape;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class SearchTest {

    /** The section chosen in the drawer, then the text searched from the toolbar: the result list, once loaded. */
    private static ListView search(MainActivity main, int section, String text) {
        ((ListView) main.findViewById(R.id.lv_navigation_drawer)).performItemClick(null, section, section);
        // Runs the looper for 200 ms so the section switch completes before the query is submitted
        // to the search view.
        Host.settle(200);
        ((SearchView) main.findViewById(R.id.search_view)).setQuery(text, true);
        // list is called twice because the page's view is still null while the section's fragment
        // is being created, so the wait must tolerate a null list before checking its adapter.
        Host.waitUntil("search result", () -> list(main) != null && list(main).getAdapter() != null);
        ViewPager tabs = (ViewPager) main.findViewById(R.id.view_pager);
        assertEquals(1, tabs.getAdapter().getCount());
        assertEquals(main.getString(R.string.search_result), tabs.getAdapter().getPageTitle(0));
        return list(main);
    }

    /** The list of the page now shown (the pages of the section left behind stay in the fragment manager). */
    private static ListView list(MainActivity main) {
        // Reads the fragment now sitting in R.id.container; its view stays null until the fragment
        // has built it, which is why callers poll.
        View page = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        return page == null ? null : (ListView) page.findViewById(R.id.lvRssTape);
    }

    @Test
    public void newsSearchSendsTheTypedWordsAndListsOnlyMatches() throws Exception {
        MainActivity main = Screens.startMain();
        ListView list = search(main, 1, "Markaziy bank");
        // The typed words must reach the portal URL-encoded, with the space as '+', on page 1 with
        // a page size of 10.
        assertTrue(PortalServer.shared().getRequests().contains(
                "/api/uz-Latn-UZ/tiding/_search?text=Markaziy+bank&page=1&pageSize=10&key=YOUR_API_KEY"));
        // Two of the adapter's rows are not results, so 4 rows here mean exactly two matches.
        assertEquals(2, list.getAdapter().getCount() - 2);
        // The matches sit at positions 1 and 2: id 22 first, then id 4, in the order the portal
        // returned them.
        assertEquals(22, ((Tape) list.getAdapter().getItem(1)).getId());
        assertEquals(4, ((Tape) list.getAdapter().getItem(2)).getId());
        assertFalse(Host.texts(list).contains(main.getString(R.string.search_nothing_found)));
    }

    @Test
    public void eventsSearchThatFindsNothingShowsTheFooter() throws Exception {
        MainActivity main = Screens.startMain();
        // Section 3 is expected to search events, which go to the measure endpoint rather than
        // tiding.
        ListView list = search(main, 3, "zzzz");
        assertTrue(PortalServer.shared().getRequests().contains(
                "/api/uz-Latn-UZ/measure/_search?text=zzzz&page=1&pageSize=10&key=YOUR_API_KEY"));
        // With no match the adapter still has three rows: the two non-result rows every result
        // list has, plus the footer whose text is checked next.
        assertEquals(1 + 2, list.getAdapter().getCount());
        assertTrue(Host.texts(list).contains(main.getString(R.string.search_nothing_found)));
    }
}
