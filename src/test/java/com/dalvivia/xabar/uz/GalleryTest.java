/*
 * Robolectric tests of the gallery grid and the image viewer. The grid pages in 20 items per
 * request until 25 pictures are loaded; refresh reloads from the first page; a tapped cell opens
 * ImageViewerActivity at that picture. Downloads save the served bytes into the public Downloads
 * folder and take a numbered name if the plain one exists. They show a progress notification and
 * stop when it is dismissed. grid sets the gallery field that the refresh call later uses, so grid
 * must run first.
 */
package com.dalvivia.xabar.uz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvivia.host.Host;
import com.dalvivia.host.HostRunner;
import com.dalvivia.portal.PortalServer;
import com.dalvivia.xabar.uz.adapters.GridViewWithHeaderAndFooter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(HostRunner.class)
public class GalleryTest {

    /**
     * Where the viewer saves a picture: the public Downloads folder, under the served file name.
     */
    private static File downloaded(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
    }

    private GalleryFragment gallery;

    /** The gallery section, once the grid holds all the portal's pictures. */
    private GridViewWithHeaderAndFooter grid(MainActivity main) {
        ((ListView) main.findViewById(R.id.lv_navigation_drawer)).performItemClick(null, 4, 4);
        Host.settle(100);
        // Kept so the refresh test can call onRefresh on this same fragment.
        gallery = (GalleryFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        GridViewWithHeaderAndFooter grid = (GridViewWithHeaderAndFooter) gallery.getView().findViewById(R.id.gvGallery);
        // Passing null as shown lets any first adapter count.
        scrollToEnd(grid, null);
        return grid;
    }

    /** Once the first page replaces what was shown, scrolls to the grid's end, as paging on needs. */
    private static void scrollToEnd(GridViewWithHeaderAndFooter grid, ListAdapter shown) {
        // Comparing with shown makes a refresh wait for a new adapter, rather than passing at once
        // on the old one that already holds 25.
        Host.waitUntil("first page", () -> grid.getOriginalAdapter() != shown && grid.getOriginalAdapter() != null
                && grid.getOriginalAdapter().getCount() >= 20);
        // Selecting the last cell asks for the next page. Reaching 25 means the second page added
        // 5 items.
        grid.setSelection(grid.getCount() - 1);
        Host.waitUntil("two pages", () -> grid.getOriginalAdapter().getCount() == 25);
    }

    private ImageViewerActivity viewer(int position) {
        MainActivity main = Screens.startMain();
        // The tap happens only after both pages are loaded, so the viewer receives all 25
        // pictures.
        grid(main).performItemClick(null, position, position);
        return Screens.follow(main, ImageViewerActivity.class);
    }

    private static byte[] served(String name) throws Exception {
        // The expected bytes are read directly from the file the portal serves under
        // Content/Gallery, so a download must match it byte for byte.
        return Files.readAllBytes(new File("stubs/portal/Content/Gallery", name).toPath());
    }

    private static void download(ImageViewerActivity viewer, String name, int length) {
        viewer.findViewById(R.id.ibtn_download_image_viewer).performClick();
        // Returns as soon as the file reaches length, even if writing still goes on.
        Host.waitUntil(name, () -> downloaded(name).length() >= length);
    }

    @Test
    public void gridPagesFromPortalAndTapOpensViewerAtImage() throws Exception {
        int from = PortalServer.shared().getRequests().size();
        MainActivity main = Screens.startMain();
        GridViewWithHeaderAndFooter grid = grid(main);
        // Once both pages are in, no loading footer remains.
        assertEquals(0, grid.getFooterViewCount());
        Host.settle(300);
        // Each cell and its image are 120 dp tall, converted to pixels and rounded; at density 1.5
        // that is 180.
        int cell = Math.round(120 * main.getResources().getDisplayMetrics().density);
        assertEquals(cell, grid.getChildAt(0).getHeight());
        assertEquals(cell, grid.getChildAt(0).findViewById(R.id.iv_grid_item).getHeight());
        List<String> requests = PortalServer.shared().getRequests();
        requests = requests.subList(from, requests.size());
        // Page 2 of size 20 was requested and thumbnails came from the s folder. No page 3 was
        // asked for, since page 2 returned only 5 items.
        assertTrue(requests.stream().anyMatch(r -> r.contains("gallery?page=2&pageSize=20")));
        assertTrue(requests.stream().anyMatch(r -> r.startsWith("/Content/Gallery/s/")));
        assertFalse(requests.stream().anyMatch(r -> r.contains("gallery?page=3")));

        // Refresh shows the footer while reloading, then the grid must page back up to 25 with a
        // new adapter.
        gallery.onRefresh();
        assertEquals(1, grid.getFooterViewCount());
        scrollToEnd(grid, grid.getOriginalAdapter());

        // Position 21 is on the second page. The viewer gets all 25 pictures, starts there, and
        // updates the description when the pager moves.
        grid.performItemClick(null, 21, 21);
        ImageViewerActivity viewer = Screens.follow(main, ImageViewerActivity.class);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.view_pager_image_viewer);
        TextView description = (TextView) viewer.findViewById(R.id.tv_image_viewer_description);
        assertEquals(25, pager.getAdapter().getCount());
        assertEquals(21, pager.getCurrentItem());
        assertEquals("Nurota tog'lari", description.getText().toString());
        pager.setCurrentItem(22, false);
        assertEquals("Marg'ilon atlasi", description.getText().toString());
    }

    @Test
    public void downloadSavesPortalBytesWithProgress() throws Exception {
        ImageViewerActivity viewer = viewer(3);
        byte[] photo = served("photo4.png");
        // Cell 3 is served as photo4.png.
        download(viewer, "photo4.png", photo.length);
        assertArrayEquals(photo, Files.readAllBytes(downloaded("photo4.png").toPath()));
        NotificationManager notifications = (NotificationManager) viewer.getSystemService(Context.NOTIFICATION_SERVICE);
        // One notification shows the download progress.
        Host.waitUntil("progress shown", () -> shadowOf(notifications).size() == 1);
    }

    @Test
    public void takenNameGetsANumber() throws Exception {
        // Because photo4.png already exists, the new file becomes photo41.png, and the three bytes
        // written earlier stay untouched.
        Files.write(downloaded("photo4.png").toPath(), new byte[] {1, 2, 3});
        ImageViewerActivity viewer = viewer(3);
        byte[] photo = served("photo4.png");
        download(viewer, "photo41.png", photo.length);
        assertArrayEquals(photo, Files.readAllBytes(downloaded("photo41.png").toPath()));
        assertEquals(3, downloaded("photo4.png").length());
    }

    @Test
    public void dismissingTheNotificationStopsTheDownload() throws Exception {
        ImageViewerActivity viewer = viewer(2);
        File file = downloaded("photo3.png");
        // Waits only for the first 1024 bytes, so the download is still running when the
        // notification is dismissed.
        download(viewer, "photo3.png", 1024);
        NotificationManager notifications = (NotificationManager) viewer.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each progress update replaces the notification and cancels its previous delete intent,
        // so sending is retried until one gets through.
        while (true) {
            try {
                shadowOf(notifications).getAllNotifications().get(0).deleteIntent.send();
                break;
            } catch (PendingIntent.CanceledException replacedByNextProgress) {
            }
        }
        Host.waitUntil("stopped", () -> viewer.getString(R.string.end_download).equals(ShadowToast.getTextOfLatestToast()));
        long length = file.length();
        // No bytes are added during the pause, and the file stays shorter than the served one.
        Host.settle(600);
        assertEquals(length, file.length());
        assertTrue(length < served("photo3.png").length);
    }
}
