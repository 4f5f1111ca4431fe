/*
 * Shows one row per list in url_list, titled with list_title formatted with the 1-based list
 * number. Tapping a row starts ShowPage with that row's 0-based index as the SHOW_PAGE extra. The
 * options menu holds a single help item that opens mp3tuneHelp.
 */
package org.android.manhua.three;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the comic lists, one row per entry of url_list; a row opens ShowPage at that list.
 */
public class ListPage extends ListActivity {

    /**
     * The page paths of each list, as string ids, in page order.
     */
    static int[][] url_list = {
        { R.string.list0_page1, R.string.list0_page2, R.string.list0_page3 },
        { R.string.list1_page1, R.string.list1_page2 },
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sizing titles by url_list keeps each row position equal to its list index, which
        // onListItemClick passes on unchanged.
        String[] titles = new String[url_list.length];
        // Row 0 reads as list 1, because i + 1 is the number formatted into list_title.
        for (int i = 0; i < titles.length; i++)
            titles[i] = getString(R.string.list_title, i + 1);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(this, ShowPage.class);
        // The second row sends 1, the same index the list has in url_list, not its 1-based title
        // number.
        intent.putExtra("SHOW_PAGE", position);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.help);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The chosen item is not checked, because help is the only item added.
        startActivity(new Intent(this, mp3tuneHelp.class));
        return true;
    }
}
