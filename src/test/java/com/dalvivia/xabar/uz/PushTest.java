/*
 * Tests push handling in GcmIntentService and the NotificationService gallery poller. deliver
 * builds a RECEIVE intent from key/value pairs and runs it through the service. posted reads every
 * notification from the shadow NotificationManager, and opened gives the intent a notification's
 * tap would fire; tests start that intent to check the screen it reaches. The poller test counts
 * gallery requests in the shared portal log and flips the portal down and up around the first
 * poll.
 */
package com.dalvivia.xabar.uz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dalvivia.host.Host;
import com.dalvivia.host.HostRunner;
import com.dalvivia.portal.PortalServer;
import com.dalvivia.xabar.uz.models.Tape;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

@RunWith(HostRunner.class)
/** Push messages of types 1 and 2 and the gallery service; a type 3 message is in EventsTest. */
public class PushTest {

    @After
    public void portalUp() throws Exception {
        // The poller test turns the portal off, and the server is shared by all tests.
        PortalServer.shared().setDown(false);
    }

    /** Hands a push message to the service as the push host does. */
    private static void deliver(String... extras) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // Arguments alternate key, value; an odd count reads past the end and throws.
        for (int i = 0; i < extras.length; i += 2) {
            message.putExtra(extras[i], extras[i + 1]);
        }
        Robolectric.buildService(GcmIntentService.class, message).create().startCommand(0, 1);
    }

    private static List<Notification> posted() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static Intent opened(Notification notification) {
        // The shadow PendingIntent keeps the intent it wraps, so the test can start it as a tap
        // would.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void newsMessageOpensTheArticle() {
        deliver("type", "1", "id", "12", "catId", "2", "title_la", "Yangi xabar", "title_ru", "Новость");
        Host.waitUntil("notification", () -> posted().size() == 1);
        // Under the default settings, the notification text comes from title_la, not title_ru.
        assertEquals("Yangi xabar", posted().get(0).extras.getString(Notification.EXTRA_TEXT));

        Intent intent = opened(posted().get(0));
        ArticleActivity article = Screens.start(ArticleActivity.class, intent);
        Tape tape = article.mItems.get(0);
        assertEquals(12, tape.getId());
        WebView web = (WebView) article.findViewById(R.id.tvArticle);
        Host.waitUntil("article", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // The article shown is the one fetched for id 12, so the page contains that article's
        // text.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Iqtisodiyot"));
    }

    @Test
    public void analyticMessageOpensTheAnalytic() {
        deliver("type", "2", "id", "4", "catId", "1", "title", "Tahlil");
        Host.waitUntil("notification", () -> posted().size() == 1);
        Intent intent = opened(posted().get(0));
        assertEquals(AnalyticActivity.class.getName(), intent.getComponent().getClassName());
        AnalyticActivity analytic = Screens.start(AnalyticActivity.class, intent);
        assertEquals(4, analytic.mItems.get(0).getId());
        WebView web = (WebView) analytic.findViewById(R.id.tvArticle);
        Host.waitUntil("analytic", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("tahlil"));
    }

    @Test
    public void badOrEmptyMessagesPostNothing() {
        // A non-numeric id, an empty title and an unknown type each end without a notification.
        deliver("type", "1", "id", "x", "catId", "1", "title_la", "Xabar");
        deliver("type", "2", "id", "4", "catId", "1", "title", "");
        deliver("type", "9", "id", "4", "title", "Xabar");
        Host.settle(500);
        assertTrue(posted().isEmpty());
    }

    @Test
    public void pushOffPostsNothing() {
        Context app = RuntimeEnvironment.getApplication();
        // With the push setting off, even a well-formed message posts nothing.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.settings_push_notification_key), false).commit();
        deliver("type", "3", "id", "3", "title", "Konferensiya");
        Host.settle(500);
        assertTrue(posted().isEmpty());
    }

    @Test
    public void serviceNotifiesTheGalleryFirstItemAndPollsAgain() throws Exception {
        PortalServer portal = PortalServer.shared();
        Supplier<Long> polls = () -> portal.getRequests().stream().filter(r -> r.contains("/gallery?")).count();
        long before = polls.get();
        portal.setDown(true);
        // The service's first poll fails while the portal is down.
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        Host.waitUntil("failed poll", () -> polls.get() == before + 1);
        // Waiting for the failed poll to be answered keeps it from succeeding once the portal
        // comes back up.
        Host.awaitAnswers();
        portal.setDown(false);
        Host.waitUntil("notification", () -> posted().size() == 1);
        Notification n = posted().get(0);
        assertEquals("photo1.png", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Toshkent, kechki manzara", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), opened(n).getComponent().getClassName());
        // Polling goes on after the notification, but the same first gallery item is not notified
        // again, so three polls still leave one notification.
        Host.waitUntil("third poll", () -> polls.get() == before + 3);
        Host.awaitAnswers();
        assertEquals(1, posted().size());

        service.destroy();
        // After destroy, the test joins every thread whose stack mentions the service, so its poll
        // loop has ended before the count is checked.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (Arrays.toString(thread.getStackTrace()).contains(NotificationService.class.getName())) {
                thread.join();
            }
        }
        Host.settle(500);
        // No poll happens after the service is destroyed.
        assertEquals(before + 3, (long) polls.get());
    }

    @Test
    public void testScreenShowsThePortalPicture() throws Exception {
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        ImageView picture = (ImageView) test.findViewById(R.id.iv_test);
        Host.waitUntil("picture", () -> picture.getDrawable() != null);
        assertTrue(PortalServer.shared().getRequests().contains(
                "/Content/UploadedFiles/NewsFiles/a2901122a09683869cee277352aee499.jpg"));
    }
}
