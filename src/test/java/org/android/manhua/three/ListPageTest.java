/*
 * Robolectric tests for ListPage. launch() starts it through the manifest's launcher intent, so
 * every test also checks that ListPage is the launcher activity. The tests then check the row
 * count, the intent sent when a row is tapped, and the path from the help menu through mp3tuneHelp
 * to the bundled help.html.
 */
package org.android.manhua.three;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class ListPageTest {

    /** Starts the manifest's launcher activity as the phone does. */
    static ListPage launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails before the activity is built if the manifest names another launcher activity.
        assertEquals(ListPage.class.getName(), launcher.getComponent().getClassName());
        // setup() runs create, start and resume, so onCreate has set the adapter by the time the
        // activity is returned.
        return Robolectric.buildActivity(ListPage.class, launcher).setup().get();
    }

    @Test
    public void listsEveryListAndOpensTheTappedOne() {
        ListPage activity = launch();
        assertEquals(ListPage.url_list.length, activity.getListView().getAdapter().getCount());
        // Row 1 is the second list, so the started intent must carry 1.
        shadowOf(activity.getListView()).performItemClick(1);
        Intent show = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowPage.class.getName(), show.getComponent().getClassName());
        assertEquals(1, show.getIntExtra("SHOW_PAGE", -1));
    }

    @Test
    public void helpMenuShowsTheHelpPage() throws Exception {
        ListPage activity = launch();
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // Compares against the text that R.string.help resolves to in the default resources.
        assertEquals("Help", menu.getItem(0).getTitle().toString());
        activity.onOptionsItemSelected(menu.getItem(0));
        mp3tuneHelp help = Robolectric.buildActivity(mp3tuneHelp.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // Takes the first child of the content frame as the WebView, so this cast holds only while
        // mp3tuneHelp's content view is that WebView.
        WebView web = (WebView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/help.html", shadowOf(web).getLastLoadedUrl());
        // Opening the asset throws IOException if help.html is not packaged, which proves the
        // loaded URL points at a real file.
        help.getAssets().open("help.html").close();
    }
}
