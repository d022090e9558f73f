/*
 * Tests three drawer sections: useful links (7), the publisher page (8) and feedback (9). open
 * taps the drawer row and waits a fixed time. The publisher page test reads the HTML loaded into
 * the WebView and calls its JavaScript bridge to check the call, mail and map actions. The
 * feedback tests fill the form from a Google account and the phone line, check which field
 * wrappers get the invalid background, and read what the stub portal received.
 */
package com.dalvivia.xabar.uz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvivia.host.Host;
import com.dalvivia.host.HostRunner;
import com.dalvivia.portal.PortalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(HostRunner.class)
public class LinksPublisherFeedbackTest {

    @After
    public void portalUp() throws Exception {
        // The portal server is shared by every test, so a refused-feedback outage must not carry
        // over.
        PortalServer.shared().setDown(false);
    }

    private static MainActivity open(int section) {
        MainActivity main = Screens.startMain();
        ((ListView) main.findViewById(R.id.lv_navigation_drawer)).performItemClick(null, section, section);
        Host.settle(200);
        return main;
    }

    @Test
    public void usefulLinksOpenInBrowser() {
        MainActivity main = open(7);
        ListView list = Screens.loadedList(main.getSupportFragmentManager().findFragmentById(R.id.container),
                R.id.lv_usefull_links);
        // Five rows; row 1 shows the bank's name and then its URL.
        assertEquals(5, list.getCount());
        assertEquals(Arrays.asList("Markaziy bank", "https://cbu.uz"), Host.texts(list.getChildAt(1)));
        Screens.tap(list, 1);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://cbu.uz", browser.getDataString());
    }

    @Test
    public void publisherPageCallsWritesAndShowsMap() throws Exception {
        MainActivity main = open(8);
        WebView web = (WebView) main.findViewById(R.id.wv_publishing_house);
        Host.waitUntil("publisher page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // data is the HTML string the fragment passed to loadDataWithBaseURL.
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<p>Batafsil: tahririyat haqida.</p>"));
        // The about paragraph's text is kept while the portal's about URL does not appear anywhere
        // in the page.
        assertFalse(html, html.contains("news-portal.example/uz/about"));
        assertTrue(html, html.contains("imageClick(1)") && html.contains(">+998 71 000 00 00</a>"));
        assertTrue(html, html.contains("imageClick(2)") && html.contains(">info@news-portal.example</a>"));
        assertTrue(html, html.contains("imageClick(3)"));

        Object bridge = shadowOf(web).getJavascriptInterface("interface");
        // The bridge is registered under the name "interface"; its class isn't known here, so
        // performClick(int) is reached by reflection.
        java.lang.reflect.Method click = bridge.getClass().getMethod("performClick", int.class);
        click.invoke(bridge, 1);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+998 71 000 00 00", call.getDataString());
        click.invoke(bridge, 2);
        // The mail action is wrapped in a chooser, so the SEND intent itself is the chooser's
        // EXTRA_INTENT.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"info@news-portal.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        click.invoke(bridge, 3);
        MapActivity map = Screens.follow(main, MapActivity.class);
        // Button 3 starts MapActivity, and that activity in turn starts a geo: intent for the
        // coordinates.
        assertEquals("geo:41.3111,69.2797", shadowOf(map).getNextStartedActivity().getDataString());
    }

    private static EditText field(MainActivity main, int id) {
        return (EditText) main.findViewById(id);
    }

    private static int background(MainActivity main, int id) {
        // The resource the background was inflated from shows whether a field wrapper is marked
        // valid or invalid.
        return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static AlertDialog sendAndWait(MainActivity main) {
        main.findViewById(R.id.btn_send_feedback).performClick();
        // A ProgressDialog is also an AlertDialog and appears first while sending, so waiting ends
        // only on the result dialog.
        Host.waitUntil("result dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static boolean arrived(String text) throws Exception {
        // Each received feedback is a map from field name to value; matching on Text finds this
        // test's entry.
        return PortalServer.shared().getFeedbacks().stream().anyMatch(f -> text.equals(f.get("Text")));
    }

    @Test
    public void feedbackIsSentOnceItsMistakeIsMended() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // From this account and phone line the form fills the name with the part before the at
        // sign ("ali"), the phone with the line number and the email in full.
        shadowOf(AccountManager.get(app)).addAccount(new Account("ali@example.uz", "com.google"));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+998901234567");
        MainActivity main = open(9);
        assertEquals("ali", field(main, R.id.et_name_feedback).getText().toString());
        assertEquals("+998901234567", field(main, R.id.et_phone_feedback).getText().toString());
        assertEquals("ali@example.uz", field(main, R.id.et_email_feedback).getText().toString());

        String text = "Янги сонни қачон кутиш мумкин?";
        field(main, R.id.et_text_feedback).setText(text);
        // This email is rejected: its wrapper turns invalid while the filled text wrapper stays
        // normal.
        field(main, R.id.et_email_feedback).setText("ali@example");
        main.findViewById(R.id.btn_send_feedback).performClick();
        assertEquals(R.drawable.invalid_edittext_background, background(main, R.id.rl_email));
        assertEquals(R.drawable.edittext_background, background(main, R.id.rl_text));
        // The pause gives any wrongly started send time to reach the portal before checking that
        // none arrived.
        Host.settle(300);
        assertFalse(arrived(text));

        field(main, R.id.et_email_feedback).setText("ali@example.uz");
        assertEquals(main.getString(R.string.sent_dialog_title), shadowOf(sendAndWait(main)).getTitle());
        assertEquals(R.drawable.edittext_background, background(main, R.id.rl_email));
        Map<String, String> sent = PortalServer.shared().getFeedbacks().stream()
                .filter(f -> text.equals(f.get("Text"))).findFirst().get();
        assertEquals("ali", sent.get("Name"));
        assertEquals("+998901234567", sent.get("PhoneNumber"));
        assertEquals("ali@example.uz", sent.get("Email"));
        // After a successful send, only the message field is cleared.
        assertEquals("", field(main, R.id.et_text_feedback).getText().toString());
    }

    @Test
    public void feedbackWithoutAccountMarksEveryEmptyField() throws Exception {
        MainActivity main = open(9);
        // With no account, the email and name start empty.
        assertEquals("", field(main, R.id.et_email_feedback).getText().toString());
        main.findViewById(R.id.btn_send_feedback).performClick();
        for (int id : new int[] {R.id.rl_name, R.id.rl_phone, R.id.rl_email, R.id.rl_text}) {
            assertEquals(R.drawable.invalid_edittext_background, background(main, id));
        }
        Host.settle(300);
        // The invalid form never starts sending, so no dialog of any kind appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void feedbackRefusedByPortalIsKept() throws Exception {
        MainActivity main = open(9);
        List<Integer> ids = Arrays.asList(R.id.et_name_feedback, R.id.et_phone_feedback, R.id.et_email_feedback,
                R.id.et_text_feedback);
        List<String> values = Arrays.asList("Vali", "+998 90 765 43 21", "vali@example.uz", "Portal ishlamayapti");
        for (int i = 0; i < 4; i++) {
            field(main, ids.get(i)).setText(values.get(i));
        }
        // The portal refuses the send; the error dialog shows and the typed text stays in the
        // field for another try.
        PortalServer.shared().setDown(true);
        assertEquals(main.getString(R.string.sent_dialog_error_title), shadowOf(sendAndWait(main)).getTitle());
        assertEquals("Portal ishlamayapti", field(main, R.id.et_text_feedback).getText().toString());
        assertFalse(arrived("Portal ishlamayapti"));
    }
}
