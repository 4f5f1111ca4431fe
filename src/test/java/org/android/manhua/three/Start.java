/*
 * A runnable demo that makes no assertions. It serves the pages under stubs/pages through
 * ComicHost, empties the SD card cache and launches the list screen, printing each visible row. It
 * then taps the first row, opens ShowPage from the recorded intent, waits for loading and prints
 * the page label. Each screen's decor view is drawn into a PNG under target/.
 */
package org.android.manhua.three;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import host.ComicHost;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (mvn -q test -Dtest=Start): launches the manifest's launcher activity, prints its rows,
 * opens the first list from the comic host stand-in and saves both screens under target/.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        ComicHost.start(new File("stubs/pages"));
        ShowPageTest.mountEmptySdCard();
        ListPage list = ListPageTest.launch();
        ListView rows = list.getListView();
        // getChildCount counts only rows already laid out, which setup() has done.
        for (int row = 0; row < rows.getChildCount(); row++)
            System.out.println(((TextView) rows.getChildAt(row)).getText());
        save(list, "target/list.png");

        shadowOf(rows).performItemClick(0);
        // Robolectric only records the started intent, so the activity is built by hand from it.
        Activity show = Robolectric.buildActivity(ShowPage.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ShowPageTest.await();
        System.out.println("page " + ((TextView) show.findViewById(R.id.pageShow)).getText());
        save(show, "target/page.png");
    }

    private static void save(Activity activity, String file) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so this needs the laid-out window that
        // setup() gives.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
