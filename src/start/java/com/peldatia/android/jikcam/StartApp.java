/*
 * Runs the main screen under Robolectric against the server that AppHost.setUp starts, waits until
 * the list and the hot item are filled, then prints the hot item and each list row as text. A row
 * is described by five of its text views, and hidden ones print as empty.
 */
package com.peldatia.android.jikcam;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peldatia.android.jikcam.activity.MainActivity;
import com.peldatia.android.jikcam.activity.ui.JikCamListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * The start: runs the app in Robolectric against the stand-in server and prints its first screen.
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        AppHost.setUp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.list);
        final View hot = main.findViewById(R.id.layout_list_hot);
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // True once the adapter reaches the banner row (header, the rows before the
                // banner, then the banner itself) and the hot item is visible.
                return list.getAdapter().getCount() > 1 + JikCamListAdapter.BANNER_POSITION && hot.getVisibility() == View.VISIBLE;
            }
        });
        System.out.println("== JikCam, first screen ==");
        System.out.println("Hot item: " + describe(hot));
        ListAdapter adapter = list.getAdapter();
        // position 0 is the hot item header
        for (int i = 1; i < adapter.getCount(); i++) {
            // Because the header holds position 0, the banner sits at BANNER_POSITION + 1. It is
            // printed as a placeholder rather than read as a video row.
            if (i == JikCamListAdapter.BANNER_POSITION + 1) {
                System.out.println(i + ". [banner]");
            } else {
                System.out.println(i + ". " + describe(adapter.getView(i, null, list)));
            }
        }
    }

    private static String describe(View row) {
        return text(row, R.id.text_person) + " | " + text(row, R.id.text_song) + " | " + text(row, R.id.text_description)
                + " | " + text(row, R.id.text_author) + " | " + text(row, R.id.text_view_count);
    }

    private static String text(View row, int id) {
        TextView view = (TextView) row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }
}
