/*
 * Robolectric tests of the latest-issue section, the first drawer item. Opening it loads an
 * archive list, then starts a launcher activity by itself; the launcher downloads the newest PDF
 * from the stub portal into the app's files directory and passes it to the MuPDF viewer.
 * openSection fills the main and archive fields and must run before any test reads them. viewer
 * continues from the launcher to the viewer. served and fetches read the stub files and the
 * portal's request log to check what was downloaded.
 */
package com.dalvivia.xabar.uz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.artifex.mupdflib.MuPDFActivity;
import com.dalvivia.host.Host;
import com.dalvivia.host.HostRunner;
import com.dalvivia.portal.PortalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(HostRunner.class)
public class LastNumberTest {

    private MainActivity main;
    private ListView archive;

    @After
    public void portalUp() throws Exception {
        // PortalServer.shared() is one instance for the whole run, so an outage set by one test
        // would otherwise carry into later tests.
        PortalServer.shared().setDown(false);
    }

    /** Opens the section and returns the launcher it starts for the latest issue. */
    private AnounceLauncherActivity openSection() {
        main = Screens.startMain();
        ((ListView) main.findViewById(R.id.lv_navigation_drawer)).performItemClick(null, 0, 0);
        Host.settle(100);
        archive = Screens.loadedList(main.getSupportFragmentManager().findFragmentById(R.id.container), R.id.lvRssTape);
        // The launcher starts only after the list loads and not in step with it. Screens.follow
        // throws when no intent is queued, so the test must wait first.
        Host.waitUntil("latest issue", () -> shadowOf(main).peekNextStartedActivity() != null);
        return Screens.follow(main, AnounceLauncherActivity.class);
    }

    private static MuPDFActivity viewer(AnounceLauncherActivity launcher) {
        Host.waitUntil("pdf viewer", () -> shadowOf(launcher).peekNextStartedActivity() != null);
        return Screens.follow(launcher, MuPDFActivity.class);
    }

    private static byte[] served(String name) throws Exception {
        return Files.readAllBytes(new File("stubs/portal/Content/Anounce", name).toPath());
    }

    private static long fetches(String name) throws Exception {
        // The request log grows over the whole run, so callers compare counts taken before and
        // after rather than absolute numbers.
        return PortalServer.shared().getRequests().stream().filter(r -> r.equals("/Content/Anounce/" + name)).count();
    }

    @Test
    public void sectionOpensLatestIssuePdf() throws Exception {
        AnounceLauncherActivity launcher = openSection();
        MuPDFActivity pdf = viewer(launcher);
        File local = new File(launcher.getFilesDir(), "issue-52.pdf");
        // The viewer is given the absolute path of the downloaded local copy as its data, not a
        // portal URL.
        assertEquals(local.getAbsolutePath(), pdf.getIntent().getData().toString());
        assertArrayEquals(served("issue-52.pdf"), Files.readAllBytes(local.toPath()));
        assertTrue(Host.texts(pdf.getWindow().getDecorView()).contains("issue-52.pdf"));
        assertTrue(launcher.isFinishing());
        // The adapter count includes footer rows; the archive itself holds four issues.
        assertEquals(4, archive.getAdapter().getCount() - archive.getFooterViewsCount());
    }

    @Test
    public void noAttachmentOrFailedDownloadCannotBeOpened() throws Exception {
        viewer(openSection());
        String cannot = main.getString(R.string.cannot_open_document);
        // Row 2 only shows the toast and starts nothing.
        Screens.tap(archive, 2);
        assertEquals(cannot, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        PortalServer.shared().setDown(true);
        ShadowToast.reset();
        Screens.tap(archive, 1);
        // With the portal down, the launcher still starts, but it ends with the same toast and
        // never opens a viewer.
        AnounceLauncherActivity launcher = Screens.follow(main, AnounceLauncherActivity.class);
        Host.waitUntil("toast", () -> cannot.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(launcher).getNextStartedActivity());

        // Back before the download ends: the launcher neither opens the issue nor says it cannot.
        PortalServer.shared().setDown(false);
        ShadowToast.reset();
        Screens.tap(archive, 0);
        // The launcher is only created, not resumed, so Back arrives while its download may still
        // be running.
        AnounceLauncherActivity left = Robolectric.buildActivity(AnounceLauncherActivity.class,
                shadowOf(main).getNextStartedActivity()).create().get();
        left.onBackPressed();
        Host.settle(500);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(left).getNextStartedActivity());
    }

    @Test
    public void localCopyIsReusedOnlyWhenItsSizeMatches() throws Exception {
        File local = new File(viewer(openSection()).getFilesDir(), "issue-52.pdf");
        // Writing zeros of the same length keeps the size but changes the content, so a replaced
        // file could be told apart from a kept one.
        byte[] sameSize = new byte[(int) local.length()];
        Files.write(local.toPath(), sameSize);
        long before = fetches("issue-52.pdf");
        Screens.tap(archive, 0);
        viewer(Screens.follow(main, AnounceLauncherActivity.class));
        // One more request for the file is logged, yet the zeros remain. A local copy whose length
        // matches is opened as it is.
        assertEquals(before + 1, fetches("issue-52.pdf"));
        assertArrayEquals(sameSize, Files.readAllBytes(local.toPath()));

        // A one-byte copy no longer matches and is overwritten with the served bytes.
        Files.write(local.toPath(), new byte[] {0});
        Screens.tap(archive, 0);
        viewer(Screens.follow(main, AnounceLauncherActivity.class));
        assertArrayEquals(served("issue-52.pdf"), Files.readAllBytes(local.toPath()));
    }
}
