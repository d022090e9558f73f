/*
 * Exercises the Settings preference screen by tapping its rows as a user would and answering the
 * dialogs they open through Robolectric's dialog shadows. tap resolves a preference by its key
 * string, finds its index with indexOf and clicks that row of the screen's ListView. Several tests
 * then look past the screen: into SettingsHelper for the stored values, into MainActivity for a
 * rebuilt pager, and into the portal's request log. That last check confirms a changed setting
 * reaches the API, the language in the path and the news count as pageSize.
 */
package com.dalvivia.xabar.uz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.dalvivia.helpers.SettingsHelper;
import com.dalvivia.host.Host;
import com.dalvivia.host.HostRunner;
import com.dalvivia.portal.PortalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(HostRunner.class)
public class SettingsTest {

    private static Settings open() {
        return Robolectric.buildActivity(Settings.class).setup().get();
    }

    /** Taps the preference's row, as a user does. */
    private static void tap(Settings settings, int keyId) {
        Preference preference = settings.findPreference(settings.getString(keyId));
        ListView list = settings.getListView();
        // The preference's index on the screen is used as its list row, which holds only while
        // every preference is a direct child of the screen with no category rows in between.
        int position = indexOf(settings, preference);
        list.performItemClick(null, position, position);
    }

    private static int indexOf(Settings settings, Preference preference) {
        for (int i = 0; i < settings.getPreferenceScreen().getPreferenceCount(); i++) {
            if (settings.getPreferenceScreen().getPreference(i) == preference) {
                return i;
            }
        }
        // Reached when the preference is not a direct child of the screen, so the test fails here
        // rather than clicking some other row.
        throw new AssertionError("no " + preference.getKey());
    }

    @Test
    public void opensWithToolbarAndPreferences() {
        Settings settings = open();
        // The list's third ancestor is taken as the layout root whose first child is the toolbar;
        // a change in the activity's layout nesting breaks this walk.
        ViewGroup root = (ViewGroup) settings.findViewById(android.R.id.list).getParent().getParent().getParent();
        assertTrue(root.getChildAt(0) instanceof Toolbar);
        assertEquals(10, settings.getPreferenceScreen().getPreferenceCount());
        Toolbar bar = (Toolbar) root.getChildAt(0);
        // Clicks every ImageButton in the toolbar, which includes its navigation icon; afterwards
        // the activity must be finishing.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        assertTrue(settings.isFinishing());
    }

    @Test
    public void pushBoxEnablesItsTwoOptions() {
        Settings settings = open();
        CheckBoxPreference beeps = (CheckBoxPreference) settings.findPreference(settings.getString(R.string.settings_notification_beeps_key));
        CheckBoxPreference vibration = (CheckBoxPreference) settings.findPreference(settings.getString(R.string.settings_notification_vibration_key));
        assertTrue(beeps.isEnabled() && vibration.isEnabled());

        // The first tap turns push notifications off, which must disable both dependent boxes and
        // store false in SettingsHelper; the second tap turns them back on.
        tap(settings, R.string.settings_push_notification_key);
        assertFalse(beeps.isEnabled() || vibration.isEnabled());
        assertFalse(SettingsHelper.getInstance().isPushNotification());
        tap(settings, R.string.settings_push_notification_key);
        assertTrue(beeps.isEnabled() && vibration.isEnabled());
    }

    @Test
    public void languageChangeReachesTheUrls() throws Exception {
        // MainActivity is built and resumed before the change, so that pausing and resuming it
        // later is what picks up the new language.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Settings settings = open();
        tap(settings, R.string.settings_language_key);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 2 of the language list is expected to be Russian, as the ru_RU value asserted below
        // shows.
        shadowOf(dialog).clickOnItem(2);
        // The list preference closes its dialog from a post to the dialog's window, which this host
        // never attaches: close it as that post would.
        dialog.dismiss();
        Host.settle(100);
        // The preference stores ru_RU, while the API path below carries ru-RU.
        assertEquals("ru_RU", ((ListPreference) settings.findPreference(settings.getString(R.string.settings_language_key))).getValue());
        assertTrue(SettingsHelper.getInstance().isChanged());
        // After the change Settings starts itself again, seen as the next activity it started.
        assertEquals(Settings.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // The pause and resume must clear the changed flag and rebuild the pager with three
        // Russian-titled pages.
        main.pause().resume();
        assertFalse(SettingsHelper.getInstance().isChanged());
        ViewPager pager = (ViewPager) main.get().findViewById(R.id.view_pager);
        Host.waitUntil("russian tabs", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        assertEquals("Общество", pager.getAdapter().getPageTitle(1));
        // The first news page must now be requested under the ru-RU path.
        assertTrue(PortalServer.shared().getRequests().stream().anyMatch(r -> r.startsWith("/api/ru-RU/tiding/All?page=1")));
        ListView news = Screens.loadedList(Screens.shown(main.get(), RssFragment.class), R.id.lvRssTape);
        // Dates in the news list must be written with a Russian month name; the list's texts are
        // put into the failure message.
        assertTrue(Host.texts(news).toString(), Host.texts(news).stream().anyMatch(t -> t.endsWith(" ноября 2026")));
    }

    @Test
    public void adTypeIsReadFromItsOwnValues() {
        Settings settings = open();
        tap(settings, R.string.settings_ad_type_key);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicking item 1 must store 2, so the stored type comes from the list's entry values
        // rather than from the clicked position.
        shadowOf(dialog).clickOnItem(1);
        dialog.dismiss();
        Host.settle(100);
        assertEquals(2, SettingsHelper.getInstance().getAdType());
    }

    @Test
    public void newsCountBecomesThePageSize() throws Exception {
        Settings settings = open();
        tap(settings, R.string.settings_news_count_key);
        // The news count preference opens a dialog holding a NumberPicker; 7 is set and confirmed
        // with the positive button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.np_pref)).setValue(7);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(100);
        // The summary shows the stored count as text.
        assertEquals("7", settings.findPreference(settings.getString(R.string.settings_news_count_key)).getSummary());

        // A fresh MainActivity is started so the new count is used for its first load.
        ListView list = Screens.loadedList(Screens.shown(Screens.startMain(), RssFragment.class), R.id.lvRssTape);
        // Besides the two non-result rows, the first page must hold seven items plus one more row.
        assertEquals(7 + 1, list.getAdapter().getCount() - 2);
        // The '&' after 7 ensures the page size is exactly 7 and not a longer number that starts
        // with 7.
        assertTrue(PortalServer.shared().getRequests().stream().anyMatch(r -> r.contains("tiding/All?page=1&pageSize=7&")));
    }
}
