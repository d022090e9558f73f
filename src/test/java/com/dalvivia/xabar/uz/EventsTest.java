/*
 * Robolectric tests of the events section. Drawer row 3 opens tabbed measure lists, and a tapped
 * row opens a MeasureActivity whose ReadMeasureFragment shows the event as HTML. The tests cover
 * four things. The list has a text-less ad row. The calendar button inserts and deletes an event
 * through a registered calendar provider. The map button passes coordinates on to a geo intent. A
 * push notification opens a measure by id even when the activity cycles through pause and resume
 * mid-fetch.
 */
package com.dalvivia.xabar.uz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.dalvivia.host.CalendarProvider;
import com.dalvivia.host.Host;
import com.dalvivia.host.HostRunner;
import com.dalvivia.portal.PortalServer;
import com.dalvivia.xabar.uz.models.Measure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Collections;

@RunWith(HostRunner.class)
public class EventsTest {

    /**
     * Same authority the provider is registered under, so these queries reach it.
     */
    private static final Uri EVENTS = Uri.parse("content://com.android.calendar/events");

    /**
     * Opens the first measures tab and returns its list once loaded.
     */
    private static ListView conferences(MainActivity main) {
        ((ListView) main.findViewById(R.id.lv_navigation_drawer)).performItemClick(null, 3, 3);
        Host.settle(200);
        return Screens.loadedList(Screens.shown(main, MeasureFragment.class), R.id.lvRssTape);
    }

    /**
     * Returns the HTML only after the WebView has received it.
     */
    private static String page(MeasureActivity measure) {
        WebView web = (WebView) Screens.shown(measure, ReadMeasureFragment.class).getView().findViewById(R.id.tvArticle);
        Host.waitUntil("measure page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void tabsListMeasuresAndTapOpensTheOneAfterTheAd() {
        MainActivity main = Screens.startMain();
        ListView list = conferences(main);
        // Adapter position 1 is id 17, the event that the calendar test opens and counts.
        assertEquals(17, ((Measure) list.getAdapter().getItem(1)).getId());
        list.setSelection(5);
        // Scrolling to position 5 binds rows beyond the ad, and the test waits until that row's
        // date range is on screen.
        Host.waitUntil("row after the ad", () -> Host.texts(list).contains("03.12.26 14:00 - 03.12.26 17:00"));
        Screens.tap(list, 5);
        MeasureActivity measure = Screens.follow(main, MeasureActivity.class);
        String html = page(measure);
        // The HTML puts the event's date range before its title, in one block.
        assertTrue(html, html.contains("<p>03.12.26 14:00 - 03.12.26 17:00</p><h2>Agrosanoat davra suhbati</h2>"));
        assertTrue(html, html.contains("hamkorlik muhokama qilinadi.</div>"));
        // Position 4 is the ad slot. Rendered into the reused view of row 5, it must show no text,
        // so nothing of the event row remains.
        View recycled = list.getChildAt(5 - list.getFirstVisiblePosition());
        assertEquals(Collections.emptyList(), Host.texts(list.getAdapter().getView(4, recycled, list)));

        ViewPager tabs = (ViewPager) main.findViewById(R.id.view_pager);
        // The second tab lists exhibitions from its own request, with id 15 at position 1.
        assertEquals("Ko'rgazmalar", tabs.getAdapter().getPageTitle(1));
        tabs.setCurrentItem(1, false);
        ListView exhibitions = Screens.loadedList(Screens.shown(main, MeasureFragment.class), R.id.lvRssTape);
        assertEquals(15, ((Measure) exhibitions.getAdapter().getItem(1)).getId());
    }

    @Test
    public void calendarAddsThenRemovesTheEventAndMapShowsThePlace() throws Exception {
        // Registers CalendarProvider under the calendar authority, so the app's inserts, queries
        // and deletes reach it.
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        MainActivity main = Screens.startMain();
        Screens.tap(conferences(main), 1);
        // Keeps the open intent so a second MeasureActivity can be started for the same event.
        Intent open = shadowOf(main).peekNextStartedActivity();
        MeasureActivity measure = Screens.follow(main, MeasureActivity.class);
        View page = Screens.shown(measure, ReadMeasureFragment.class).getView();
        Button calendar = (Button) page.findViewById(R.id.btn_add_to_cldr);
        assertEquals(main.getString(R.string.add_to_calendar), calendar.getText().toString());
        PortalServer portal = PortalServer.shared();
        // Counts the earlier MeasureCounter hits for id 17, so the check below expects exactly one
        // more whatever other tests sent.
        int counted = Collections.frequency(portal.getCounted("MeasureCounter"), "17");

        calendar.performClick();
        // The label flips to the remove text as soon as the click returns.
        assertEquals(main.getString(R.string.remove_from_calendar), calendar.getText().toString());
        try (Cursor event = main.getContentResolver().query(EVENTS, new String[] { "title", "dtstart" }, null, null, null)) {
            assertTrue(event.moveToFirst());
            assertEquals("Farg'ona hududiy investitsiya uchrashuvi", event.getString(0));
            // dtstart must equal the event's start, parsed in the default time zone, in epoch
            // milliseconds.
            assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-12-20 08:00").getTime(), event.getLong(1));
        }
        // The extra counter hit for id 17 arrives asynchronously, hence the wait.
        Host.waitUntil("measure counter", () -> Collections.frequency(portal.getCounted("MeasureCounter"), "17") == counted + 1);

        // A fresh activity for the same event must find the stored calendar entry and open showing
        // the remove label.
        View again = Screens.shown(Screens.start(MeasureActivity.class, open), ReadMeasureFragment.class).getView();
        Button reopened = (Button) again.findViewById(R.id.btn_add_to_cldr);
        assertEquals(main.getString(R.string.remove_from_calendar), reopened.getText().toString());
        reopened.performClick();
        assertEquals(main.getString(R.string.add_to_calendar), reopened.getText().toString());
        // Removing deletes the event row, leaving the provider's table empty.
        try (Cursor none = main.getContentResolver().query(EVENTS, null, null, null, null)) {
            assertEquals(0, none.getCount());
        }

        // The map button starts MapActivity, which sends the coordinates on as a geo VIEW intent
        // and finishes itself.
        page.findViewById(R.id.btn_download_kml).performClick();
        MapActivity map = Screens.follow(measure, MapActivity.class);
        Intent geo = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        assertEquals("geo:40.3894,71.7843", geo.getDataString());
        assertTrue(map.isFinishing());
    }

    @Test
    public void notificationOpensTheMeasureById() throws Exception {
        // The push payload carries type, title and id extras. GcmIntentService must turn it into a
        // notification whose tap opens measure 8.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", "3")
                .putExtra("title", "Vebinar").putExtra("id", "8");
        Robolectric.buildService(GcmIntentService.class, push).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Host.waitUntil("notification", () -> !shadowOf(notifications).getAllNotifications().isEmpty());
        // Unwraps the notification's content PendingIntent into the Intent it would start.
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();

        // The user leaves before the fetch ends and comes back.
        ActivityController<MeasureActivity> opened = Robolectric.buildActivity(MeasureActivity.class, tap).create().start().resume();
        // The activity goes through pause, stop, restart and resume before the fetch ends, and it
        // must still end with a ReadMeasureFragment that has a view.
        MeasureActivity measure = opened.pause().stop().restart().resume().visible().get();
        Host.waitUntil("fetched measure", () -> measure.getSupportFragmentManager().getFragments() != null
                && measure.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ReadMeasureFragment && f.getView() != null));
        // A measure opened by id is fetched through getById with id 8.
        assertTrue(PortalServer.shared().getRequests().contains("/api/uz-Latn-UZ/measure/getById?id=8&key=YOUR_API_KEY"));
        String html = page(measure);
        assertTrue(html, html.contains("<h2>Onlayn vebinar: eksportni moliyalash</h2>"));
        View map = Screens.shown(measure, ReadMeasureFragment.class).getView().findViewById(R.id.btn_download_kml);
        // For this measure the map button is gone.
        assertEquals(View.GONE, map.getVisibility());
    }
}
