/*
 * Robolectric tests that drive MainActivity and its dialogs against the StandInServer returned by
 * AppHost.setUp, covering list loading, sorting, gender filtering, paging, reload after failure,
 * search, the wifi and recommend dialogs, menu intents and request signing. Loading runs off the
 * main thread, so every check on list content goes through AppHost.waitFor polling rather than a
 * single assertion. The helpers unwrap the header adapter to reach JikCamListAdapter, find
 * ActionBarSherlock menu items by reflection, and pop started intents from Robolectric's queue.
 * Preferences are read through a PreferenceData on the same application context the activities
 * use, so the tests see what the screens stored.
 */
package com.peldatia.android.jikcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuWrapper;
import com.actionbarsherlock.widget.SearchView;
import com.peldatia.android.jikcam.activity.MainActivity;
import com.peldatia.android.jikcam.activity.RecommendActivity;
import com.peldatia.android.jikcam.activity.WifiWarnActivity;
import com.peldatia.android.jikcam.activity.ui.JikCamListAdapter;
import com.peldatia.android.jikcam.activity.ui.JikCamListUpdater;
import com.peldatia.android.jikcam.client.JikCamClient;
import com.peldatia.android.jikcam.client.util.MacUrlHelper;
import com.peldatia.android.jikcam.db.PreferenceData;
import com.peldatia.android.jikcam.db.SeenDBHandler;
import com.peldatia.android.jikcam.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
    /**
     * Kept so tests can switch the server into failing mode and read how many requests it refused.
     */
    private StandInServer server;
    private PreferenceData pref;

    @Before
    public void setUp() {
        server = AppHost.setUp();
        // Built on the application context the activities also use, so values the screens write
        // are visible here without reloading.
        pref = new PreferenceData(RuntimeEnvironment.getApplication());
    }

    private MainActivity start() {
        // setup() drives the activity through create, start and resume to a visible state, which
        // starts the first list load.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static ListView list(MainActivity main) {
        return (ListView) main.findViewById(R.id.list);
    }

    private static JikCamListAdapter adapter(MainActivity main) {
        // The ListView wraps the app adapter in a HeaderViewListAdapter because of the hot header
        // view (j1 expects one header), so the real adapter must be unwrapped; its positions do
        // not count the header.
        return (JikCamListAdapter) ((HeaderViewListAdapter) list(main).getAdapter()).getWrappedAdapter();
    }

    private static View hot(MainActivity main) {
        // Position 0 of the wrapping adapter is the header row, which holds the hot item layout.
        return list(main).getAdapter().getView(0, null, list(main)).findViewById(R.id.layout_list_hot);
    }

    /** Ids of the list's items in order. */
    private static List<Long> ids(JikCamListAdapter a) {
        List<Long> ids = new ArrayList<Long>();
        // getCount can exceed the number of items (j1 expects 31 rows for 30 ids), so the loop
        // stops at the first position whose getItem returns null instead of using getCount.
        for (int i = 0; a.getItem(i) != null; i++) {
            ids.add(a.getItem(i).jikcamId);
        }
        return ids;
    }

    private static List<String> sexes(JikCamListAdapter a) {
        List<String> sexes = new ArrayList<String>();
        for (int i = 0; a.getItem(i) != null; i++) {
            sexes.add(a.getItem(i).sex);
        }
        return sexes;
    }

    /**
     * Builds a descending run of ids: latest(1035, 3) gives [1035, 1034, 1033], the order the
     * latest list uses.
     */
    private static List<Long> latest(int from, int count) {
        List<Long> ids = new ArrayList<Long>();
        for (int i = 0; i < count; i++) {
            ids.add((long) (from - i));
        }
        return ids;
    }

    /** Starts the main screen and waits for the first page and the hot item. */
    private MainActivity loaded() {
        final MainActivity main = start();
        // 30 is the first page size; the hot header is checked too so later assertions on either
        // part do not race the load.
        AppHost.waitFor(() -> ids(adapter(main)).size() == 30 && hot(main).getVisibility() == View.VISIBLE);
        return main;
    }

    private static void scrollToEnd(ListView list) {
        // Selecting the last row is what makes the list ask for its next page in j4 and j6.
        list.setSelection(list.getCount() - 1);
    }

    private static int resId(Drawable d) {
        // Robolectric records the resource id a drawable was inflated from, so drawables are
        // compared by that id.
        return shadowOf(d).getCreatedFromResId();
    }

    /** Picks a main menu item (also inside a submenu) as the action bar does. */
    private static void select(MainActivity main, int title) {
        // ActionBarSherlock keeps its menu in the mMenu field of the object getSherlock returns;
        // reflection reaches it and unwrap gives the native Menu.
        Object sherlock = ReflectionHelpers.callInstanceMethod(main, "getSherlock");
        Menu menu = ((MenuWrapper) ReflectionHelpers.getField(sherlock, "mMenu")).unwrap();
        MenuItem item = find(menu, main.getString(title));
        assertNotNull(item);
        // Passing FEATURE_OPTIONS_PANEL sends the item through the activity's own
        // onMenuItemSelected, the same path an action bar tap takes.
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
    }

    private static MenuItem find(Menu menu, String title) {
        // Depth-first: each item is compared before its submenu is searched, the first title match
        // wins, and null means no item at any depth has that title.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.equals(item.getTitle().toString())) {
                return item;
            }
            MenuItem sub = item.hasSubMenu() ? find(item.getSubMenu(), title) : null;
            if (sub != null) {
                return sub;
            }
        }
        return null;
    }

    private static Intent next(android.app.Activity activity, Class<?> expected) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so each call
        // consumes one started activity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void j1BrowseShowsFirstPageOfLatestList() {
        // Marked seen before the activity starts so row 1 (item 1034) is drawn with the seen
        // styling while row 0 stays unseen.
        new SeenDBHandler(RuntimeEnvironment.getApplication()).seeJikCam(1034);
        MainActivity main = loaded();
        // On a first launch the main screen starts the wifi notice; popping it here also checks it
        // was started.
        next(main, WifiWarnActivity.class);
        JikCamListAdapter a = adapter(main);
        ListView list = list(main);
        // The first page of the latest list holds ids 1035 down to 1006.
        assertEquals(latest(1035, 30), ids(a));
        // One row more than items: position 2 is the banner row, so view rows after it are shifted
        // by one against item indices.
        assertEquals(31, a.getCount());
        assertEquals(1, list.getHeaderViewsCount());
        assertTrue(((TextView) hot(main).findViewById(R.id.text_person)).getText().length() > 0);

        final View banner = a.getView(2, null, list).findViewById(R.id.banner_layout);
        // The banner's content is added later, so the test waits until the banner layout has its
        // one child.
        AppHost.waitFor(() -> ((ViewGroup) banner).getChildCount() == 1);
        View unseen = a.getView(0, null, list);
        View seen = a.getView(1, null, list);
        assertEquals(View.VISIBLE, unseen.findViewById(R.id.img_new_badge).getVisibility());
        // A new item shows the new badge and the unseen play drawable; the seen item gets the seen
        // play drawable and frame background.
        assertEquals(R.drawable.selector_btn_item_play_unseen, resId(((ImageView) unseen.findViewById(R.id.img_play_btn)).getDrawable()));
        assertEquals(R.drawable.selector_btn_item_play_seen, resId(((ImageView) seen.findViewById(R.id.img_play_btn)).getDrawable()));
        assertEquals(R.drawable.selector_btn_item_seen, resId(seen.findViewById(R.id.layout_frame).getBackground()));

        // row 3 is item 1033 (700 views, photo_park), row 6 item 1030 (vip_author_three)
        TextView count = (TextView) a.getView(3, null, list).findViewById(R.id.text_view_count);
        // A view count of 700 is shown as "700+" and coloured red, rgb(208, 48, 48).
        assertEquals("700+", count.getText().toString());
        assertEquals(Color.rgb(208, 48, 48), count.getCurrentTextColor());
        // Ordinary authors are drawn grey; the author of item 1030 is drawn orange (0xFFE69500).
        assertEquals(0xFF808080, ((TextView) a.getView(3, null, list).findViewById(R.id.text_author)).getCurrentTextColor());
        assertEquals(0xFFE69500, ((TextView) a.getView(6, null, list).findViewById(R.id.text_author)).getCurrentTextColor());
    }

    @Test
    public void j2SortButtonsSaveTypeAndReload() {
        MainActivity main = loaded();
        final JikCamListAdapter a = adapter(main);
        main.findViewById(R.id.btn_popularity).performClick();
        // The popularity button stores list type 0 immediately, before its reload finishes; the
        // latest button stores 1.
        assertEquals(0, pref.getListType());
        AppHost.waitFor(() -> ids(a).get(0) == 1004);
        assertEquals(30, ids(a).size());
        for (int i = 0; i < 29; i++) {
            // Each neighbouring pair is checked, proving the whole page is in non-increasing
            // viewCount order.
            assertTrue(a.getItem(i).viewCount >= a.getItem(i + 1).viewCount);
        }
        // The hot header is hidden while the popularity list is shown.
        assertEquals(View.GONE, hot(main).getVisibility());

        main.findViewById(R.id.btn_latest).performClick();
        assertEquals(1, pref.getListType());
        AppHost.waitFor(() -> ids(a).equals(latest(1035, 30)));
    }

    @Test
    public void j3GenderButtonCyclesSavesAndFilters() {
        MainActivity main = loaded();
        final JikCamListAdapter a = adapter(main);
        View button = main.findViewById(R.id.btn_gender);
        ImageView icon = (ImageView) main.findViewById(R.id.img_gender);

        button.performClick();
        // Each click advances the filter 0 (woman), 1 (man), 2 (all), storing it and swapping the
        // icon before the reload.
        assertEquals(0, pref.getMainGenderFilter());
        assertEquals(R.drawable.ic_only_woman, resId(icon.getDrawable()));
        // The woman filter leaves 20 items, none male or mixed; the man filter below leaves 11.
        AppHost.waitFor(() -> sexes(a).size() == 20 && !sexes(a).contains("male") && !sexes(a).contains("mixed"));

        button.performClick();
        assertEquals(1, pref.getMainGenderFilter());
        assertEquals(R.drawable.ic_only_man, resId(icon.getDrawable()));
        AppHost.waitFor(() -> sexes(a).size() == 11 && !sexes(a).contains("female") && !sexes(a).contains("mixed"));

        button.performClick();
        assertEquals(2, pref.getMainGenderFilter());
        assertEquals(R.drawable.ic_all_gender, resId(icon.getDrawable()));
        // With all genders the list returns to the unfiltered latest first page.
        AppHost.waitFor(() -> ids(a).equals(latest(1035, 30)));
    }

    @Test
    public void j4ScrollingToTheEndAppendsNextPageThenSaysNoMore() {
        MainActivity main = loaded();
        final JikCamListAdapter a = adapter(main);
        scrollToEnd(list(main));
        // The second page brings 5 more items, ending at id 1001 for 35 in total.
        AppHost.waitFor(() -> ids(a).size() == 35);
        assertEquals(latest(1035, 35), ids(a));
        scrollToEnd(list(main));
        // Scrolling to the end again produces the no-more toast and adds no items.
        AppHost.waitFor(() -> main.getString(R.string.msg_toast_list_no_more).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(35, ids(a).size());
    }

    @Test
    public void j5ReloadFillsListAfterServerFailure() {
        // Failing from the first request makes the empty layout appear in place of the list.
        server.setFailing(true);
        final MainActivity main = start();
        final View empty = main.findViewById(R.id.layout_empty);
        AppHost.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.layout_exist).getVisibility());

        server.setFailing(false);
        // The reload button retries after the server recovers, and the list replaces the empty
        // layout.
        main.findViewById(R.id.btn_reload).performClick();
        AppHost.waitFor(() -> ids(adapter(main)).size() == 30);
        assertEquals(latest(1035, 30), ids(adapter(main)));
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_exist).getVisibility());
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    public void j6SearchInKoreanShowsResultsPagesAndCollapsesBack() {
        pref.setListType(StaticData.LIST_TYPE_POPUL); // so list paging differs from search paging
        final MainActivity main = start();
        final JikCamListAdapter a = adapter(main);
        final View notice = main.findViewById(R.id.layout_list_notice);
        // In the popularity list the notice layout is shown along with the first page.
        AppHost.waitFor(() -> ids(a).size() == 30 && notice.getVisibility() == View.VISIBLE);
        com.actionbarsherlock.view.MenuItem search = ReflectionHelpers.getField(main, "menuSearch");
        SearchView view = ReflectionHelpers.getField(main, "searchView");
        assertTrue(search.isVisible());
        // Expanding the search action hides the notice.
        assertTrue(search.expandActionView());
        assertEquals(View.GONE, notice.getVisibility());
        // Waits for the updater's static updateNow flag to clear, so the first query does not
        // overlap a list load still in flight.
        AppHost.waitFor(() -> !(Boolean) ReflectionHelpers.getStaticField(JikCamListUpdater.class, "updateNow"));

        view.setQuery("@", false);
        // The "@" query returns results in latest order, unlike the popularity list behind it.
        AppHost.waitFor(() -> ids(a).equals(latest(1035, 30)));
        // a second trigger while page 2 is on its way asks for nothing more
        scrollToEnd(list(main));
        ReflectionHelpers.<JikCamListUpdater>getField(main, "jikCamListUpdater").searchList("@", false);
        AppHost.waitFor(() -> ids(a).size() >= 35);
        int[] settle = { 0 }; // about half a second more, time for a repeated page to arrive
        AppHost.waitFor(() -> ++settle[0] > 25);
        // Still exactly 35 ids in order: the second trigger did not append a page twice.
        assertEquals(latest(1035, 35), ids(a));

        view.setQuery("별빛소녀 첫눈", false);
        // This query matches three items, returned in this order.
        AppHost.waitFor(() -> ids(a).equals(Arrays.asList(1027L, 1003L, 1001L)));

        assertTrue(search.collapseActionView());
        // Collapsing the search restores the popularity list (1004 first) and the notice, and
        // clears the static searchMore flag.
        AppHost.waitFor(() -> ids(a).size() == 30 && ids(a).get(0) == 1004 && notice.getVisibility() == View.VISIBLE);
        assertFalse(MainActivity.searchMore);
    }

    @Test
    public void j14WifiNoticeNeverStopsItCloseOnlyCloses() {
        Intent intent = next(start(), WifiWarnActivity.class);
        WifiWarnActivity warn = Robolectric.buildActivity(WifiWarnActivity.class, intent).setup().get();
        warn.findViewById(R.id.btn_close).performClick();
        // Close finishes the notice but leaves needWifiAlert set, so the next main screen start
        // shows it again.
        assertTrue(warn.isFinishing());
        assertTrue(pref.needWifiAlert());

        intent = next(start(), WifiWarnActivity.class);
        warn = Robolectric.buildActivity(WifiWarnActivity.class, intent).setup().get();
        warn.findViewById(R.id.btn_never).performClick();
        assertTrue(warn.isFinishing());
        // After "never", a new main screen starts no activity at all.
        assertNull(shadowOf(start()).getNextStartedActivity());
    }

    @Test
    public void j15RecommendDialogReviewRecommendCancel() {
        // Marked seen so the wifi notice does not take the first started activity.
        pref.wifiAlertSeen();
        for (int i = 0; i < 10; i++) {
            // Ten calls all return false; the main screen started after them opens
            // RecommendActivity.
            assertFalse(pref.isAlertTiming());
        }
        Intent intent = next(start(), RecommendActivity.class);

        // no app store to take the market link: an error toast, not reviewed, the dialog closes
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        RecommendActivity rec = Robolectric.buildActivity(RecommendActivity.class, intent).setup().get();
        rec.findViewById(R.id.btn_review).performClick();
        // The failed market launch shows the error toast, leaves the reviewed flag unset and still
        // closes the dialog.
        assertEquals(rec.getString(R.string.msg_error), ShadowToast.getTextOfLatestToast());
        assertFalse(pref.isReviewed());
        assertTrue(rec.isFinishing());
        // Activity checking is switched back off so later intents are only recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        rec = Robolectric.buildActivity(RecommendActivity.class, intent).setup().get();
        rec.findViewById(R.id.btn_review).performClick();
        // The review button opens the market details page for the package and records the review.
        assertEquals("market://details?id=" + AppHost.PACKAGE, shadowOf(rec).getNextStartedActivity().getDataString());
        assertTrue(pref.isReviewed());
        assertTrue(rec.isFinishing());

        rec = Robolectric.buildActivity(RecommendActivity.class, intent).setup().get();
        // Once reviewed, the review button is hidden on later dialogs.
        assertEquals(View.GONE, rec.findViewById(R.id.btn_review).getVisibility());
        rec.findViewById(R.id.btn_recommend).performClick();
        Intent chooser = shadowOf(rec).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with the store page of the package, and the recommend flag is
        // stored.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=" + AppHost.PACKAGE));
        assertTrue(pref.isRecommended());
        assertTrue(rec.isFinishing());

        rec = Robolectric.buildActivity(RecommendActivity.class, intent).setup().get();
        rec.findViewById(R.id.btn_cancel).performClick();
        // Cancel starts nothing, shows the "next" toast and closes the dialog.
        assertNull(shadowOf(rec).getNextStartedActivity());
        assertEquals(rec.getString(R.string.msg_toast_next), ShadowToast.getTextOfLatestToast());
        assertTrue(rec.isFinishing());
    }

    @Test
    public void j16MenuContactsDeveloper() {
        MainActivity main = start();
        next(main, WifiWarnActivity.class);
        select(main, R.string.send_email_to_developer);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The developer mail goes through a chooser wrapping an ACTION_SEND intent with the
        // message/rfc822 type.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("[jik] JikCam", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail body carries the app version name and code.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App version : 1.0 (1)"));

        select(main, R.string.send_request_to_developer);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://feedback.example/en", page.getDataString());
    }

    @Test
    public void j17RequestsAreSignedAndBadSignatureRefused() throws Exception {
        loaded();
        // None of the requests made while loading the screen was refused.
        assertEquals(0, server.refusedCount());

        // a real signature of another URL
        String url = MacUrlHelper.getEncryptUrl(JikCamClient.MAC_KEY, "http://127.0.0.1:18480/jikcam/hot").replace("/hot?", "/list?");
        // Signing the hot URL and then swapping its path to the list path keeps a well-formed
        // signature that no longer matches the path it is sent to.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write("{\"pageno\":1,\"pagesize\":30,\"sex\":\"\",\"listType\":1}".getBytes("UTF-8"));
        out.close();
        // The server answers 403 and counts exactly one refusal.
        assertEquals(403, c.getResponseCode());
        c.disconnect();
        assertEquals(1, server.refusedCount());
    }
}
