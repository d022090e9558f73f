/*
 * Checks the app's start-up. The Application must report the device's ANDROID_ID to the portal's
 * DateCounter, MainActivity must open on the news section with its drawer and four tabs, and a
 * drawer click must swap the content fragment. Section fragments must also survive repeated
 * activity recreation and be dropped when another section is chosen. portal turns the IOException
 * of PortalServer.shared into an AssertionError so it can be used inside a lambda.
 */
package com.dalvivia.xabar.uz;

import static org.junit.Assert.*;

import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.dalvivia.host.Host;
import com.dalvivia.host.HostRunner;
import com.dalvivia.portal.PortalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(HostRunner.class)
public class StartTest {

    @Test
    public void appStartsOnNewsWithPortalCategories() throws Exception {
        // A known ANDROID_ID is set before the application's onCreate is run again, so the
        // counter's recorded value can be matched.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-42");
        RuntimeEnvironment.getApplication().onCreate();
        // The counter request is made in the background, so the test polls the portal's record
        // instead of asserting at once.
        Host.waitUntil("open counter", () -> portal().getCounted("DateCounter").contains("device-42"));

        MainActivity main = Screens.startMain();
        assertNotNull(main.findViewById(R.id.toolbar_icon));
        ListView drawer = (ListView) main.findViewById(R.id.lv_navigation_drawer);
        // The drawer is expected to list 11 items.
        assertEquals(11, drawer.getAdapter().getCount());
        // Position 1 is the news section the app opens on; its pager holds a latest-news page plus
        // three categories from the portal's sample data.
        assertEquals(1, ((NavigationDrawerListAdapter) drawer.getAdapter()).getCurrent());

        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(main.getString(R.string.last_news), pager.getAdapter().getPageTitle(0));
        assertEquals("Jamiyat", pager.getAdapter().getPageTitle(1));
        assertEquals("Moliya", pager.getAdapter().getPageTitle(2));
        assertEquals("Sport", pager.getAdapter().getPageTitle(3));
    }

    @Test
    public void drawerItemShowsItsSection() {
        MainActivity main = Screens.startMain();
        ListView drawer = (ListView) main.findViewById(R.id.lv_navigation_drawer);
        // Position 4 must show a GalleryFragment and become the drawer's current item.
        drawer.performItemClick(null, 4, 4);
        Host.settle(200);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof GalleryFragment);
        assertEquals(4, ((NavigationDrawerListAdapter) drawer.getAdapter()).getCurrent());
    }

    @Test
    public void sectionPagesAreRebuiltWithTheScreenAndGoWithTheirSection() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Sections 0, 1, 2, 3 and 6 are each shown and then followed by a recreation, so every
        // section's fragments are restored by the framework at least once.
        for (int section : new int[] {0, 1, 2, 3, 6}) {
            ((ListView) controller.get().findViewById(R.id.lv_navigation_drawer)).performItemClick(null, section, section);
            Host.settle(300);
            // The system rebuilds each fragment through its no-argument constructor.
            controller.recreate();
            Host.settle(300);
        }
        MainActivity main = controller.get();
        // pb_placeholder turning GONE is taken as the sign that the news pages are back after the
        // last recreation.
        Host.waitUntil("news pages", () -> main.findViewById(R.id.pb_placeholder).getVisibility() == View.GONE);
        Screens.loadedList(Screens.shown(main, RssFragment.class), R.id.lvRssTape);
        ((ListView) main.findViewById(R.id.lv_navigation_drawer)).performItemClick(null, 4, 4);
        Host.settle(200);
        // Choosing section 4 must remove every RssFragment from the fragment manager, including
        // the ones restored by recreation.
        assertFalse(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof RssFragment));
    }

    private static PortalServer portal() {
        try {
            return PortalServer.shared();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
