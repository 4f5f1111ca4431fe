/*
 * Robolectric tests for ShowPage against a local ComicHost that serves jpg pages from a temporary
 * folder. Before each test the shadowed SD card is set to mounted and the /sdcard/nannv cache is
 * emptied. Each page is drawn 100 * n pixels tall, so the height of the shown bitmap tells which
 * page is on screen. open and click wait for ShowPage's loading threads and drain the main looper
 * before any assert, so results those threads post back are visible. The tests cover paging
 * limits, the page label, caching, retries after failed downloads, and the toasts for no network
 * and an unmounted card.
 */
package org.android.manhua.three;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import host.ComicHost;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShowPageTest {

    @Rule public TemporaryFolder pages = new TemporaryFolder();
    private HttpServer host;

    @Before
    public void startHost() throws Exception {
        // start also sets this JVM's HTTP proxy to the host, so ShowPage's requests reach it
        // whatever host name they name.
        host = ComicHost.start(pages.getRoot());
        mountEmptySdCard();
    }

    @After
    public void stopHost() {
        // The next test starts a new host on a fresh port chosen by the system.
        host.stop(0);
    }

    /** Makes /sdcard when missing, mounted and without cached pages. */
    static void mountEmptySdCard() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Creating the folder first keeps Files.walk from failing when it is missing.
        new File("/sdcard/nannv").mkdirs();
        // Reverse order visits each file before its folder, so every folder is empty when it is
        // deleted; /sdcard/nannv itself is deleted too.
        Files.walk(Path.of("/sdcard/nannv")).sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
    }

    /** Waits for the page loading threads, then runs what they posted. */
    static void await() throws Exception {
        // getAllStackTraces lists only live threads, so loaders that have finished are skipped and
        // running ones are joined.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread instanceof ShowPage.LooperThread)
                thread.join();
        // Runs what the joined threads posted to the main looper, so their UI changes are done
        // before the asserts.
        shadowOf(getMainLooper()).idle();
    }

    /** Serves page `page` of list `list`, 100 * page pixels tall so that its height tells it. */
    private void page(int list, int page) throws Exception {
        // For example, page(0, 2) writes nannv/0/2.jpg under the served root.
        File file = new File(pages.getRoot(), "nannv/" + list + "/" + page + ".jpg");
        file.getParentFile().mkdirs();
        // Page 3 becomes a 10 by 300 bitmap; JPEG keeps the dimensions exactly, which shown()
        // relies on.
        Bitmap bitmap = Bitmap.createBitmap(10, 100 * page, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static ShowPage open(int list) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowPage.class).putExtra("SHOW_PAGE", list);
        // SHOW_PAGE carries the list index, just as ListPage sends it.
        ShowPage activity = Robolectric.buildActivity(ShowPage.class, intent).setup().get();
        await();
        return activity;
    }

    private static void click(ShowPage activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        await();
    }

    private static String label(ShowPage activity) {
        return ((TextView) activity.findViewById(R.id.pageShow)).getText().toString();
    }

    /** The shown page's number, or 0 when none is shown. */
    private static int shown(ShowPage activity) {
        // A drawable whose bitmap is null counts as no page; a 200-pixel-tall bitmap gives 200 /
        // 100 = page 2.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.mView)).getDrawable()).getBitmap();
        return bitmap == null ? 0 : bitmap.getHeight() / 100;
    }

    private static File cached(int list, int page) {
        return new File("/sdcard/nannv/" + list + "/" + list + "_" + page + ".html");
    }

    @Test
    public void readsPageOneOfTheListBehindTheProgressDialog() throws Exception {
        page(1, 1);
        ShowPage activity = open(1);
        // The latest dialog is the progress dialog shown while page 1 loaded, and it must be
        // dismissed by the time await returns.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.loading_authentication),
                ((TextView) progress.findViewById(R.id.progress_text)).getText().toString());
        assertFalse(progress.isShowing());
        assertEquals(1, shown(activity));
        // List 1 has two pages in url_list, so the label reads 1/2 even though only page 1 is
        // served.
        assertEquals("1/2", label(activity));
    }

    @Test
    public void turnsPagesOnlyWithinTheList() throws Exception {
        page(0, 1);
        page(0, 2);
        page(0, 3);
        ShowPage activity = open(0);
        // Going back from page 1 stays on page 1.
        click(activity, R.id.prevView);
        assertEquals("1/3", label(activity));
        assertEquals(1, shown(activity));

        // Scrolls down first, so the check below shows that a page turn returns to the top.
        activity.findViewById(R.id.myScroll).scrollTo(0, 100);
        click(activity, R.id.NextView);
        assertEquals("2/3", label(activity));
        assertEquals(2, shown(activity));
        assertEquals(0, activity.findViewById(R.id.myScroll).getScrollY());

        // From page 2, the second of these clicks tries to pass page 3 of 3 and stays there.
        click(activity, R.id.NextView);
        click(activity, R.id.NextView);
        assertEquals("3/3", label(activity));
        assertEquals(3, shown(activity));
    }

    @Test
    public void cachesADownloadedPageAndShowsItWithoutTheHost() throws Exception {
        page(0, 1);
        open(0);
        byte[] file = Files.readAllBytes(cached(0, 1).toPath());
        assertEquals(0, file[0]);
        assertEquals((byte) 0xFF, file[1]);
        // With the host stopped, the second open can show page 1 only from the cache file.
        host.stop(0);
        assertEquals(1, shown(open(0)));
    }

    @Test
    public void aFailedDownloadIsNotCachedAndIsTriedAgain() throws Exception {
        page(0, 1);
        ShowPage activity = open(0);
        // Page 2 is not served yet, so the label moves to 2/3 while no image is shown and nothing
        // is cached.
        click(activity, R.id.NextView);
        assertEquals("2/3", label(activity));
        assertEquals(0, shown(activity));
        assertFalse(cached(0, 2).exists());

        page(0, 2);
        // Leaving page 2 and coming back makes ShowPage fetch it again, now that it is served.
        click(activity, R.id.prevView);
        click(activity, R.id.NextView);
        assertEquals(2, shown(activity));
        assertTrue(cached(0, 2).exists());

        // With the host stopped the connection itself fails, unlike the 404 above, and page 3 must
        // still not be cached.
        host.stop(0);
        click(activity, R.id.NextView);
        assertEquals(0, shown(activity));
        assertFalse(cached(0, 3).exists());
    }

    @Test
    public void tellsOfNoNetworkOnlyWhenNothingIsConnected() throws Exception {
        page(0, 1);
        ShowPage activity = open(0);
        // The default shadow network counts as connected here, so opening the list raises no
        // toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        // A null active network is one of the two cases networkCheck treats as offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(activity, R.id.NextView);
        // The toast appears after a page turn, so the network is checked again on each load.
        assertEquals(activity.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tellsOnPageOneWhenTheSdCardIsNotMounted() throws Exception {
        // No page is served, because this test looks only at the toasts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ShowPage activity = open(0);
        assertEquals(activity.getString(R.string.sd_not_mount), ShadowToast.getTextOfLatestToast());
        // Clears the recorded toasts, so the next assert sees only those raised by turning to page
        // 2.
        ShadowToast.reset();
        click(activity, R.id.NextView);
        // Turning to page 2 raises no SD card toast, so the warning is given on page 1 only.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
