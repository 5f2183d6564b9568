/*
 * Robolectric tests for playing videos, managing favourites and changing settings, run against the
 * StandInServer from AppHost.setUp. The custom RealSleepClock shadow makes background-thread
 * sleeps real while main-thread sleeps still move Robolectric's paused clock. The main looper is
 * advanced by hand through idle and idleFor, and the player ends a video once
 * YouTubePlayerView.PLAY_TIME_MS has passed on that clock. ActionBarSherlock menu items are tapped
 * by reaching their native item through reflection and invoking it. Playback results are checked
 * on the server's view and like counts and in the seen database.
 */
package com.peldatia.android.jikcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.facebook.Session;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.gson.Gson;
import com.peldatia.android.jikcam.activity.FavoriteActivity;
import com.peldatia.android.jikcam.activity.JikcamDetailActivity;
import com.peldatia.android.jikcam.activity.MainActivity;
import com.peldatia.android.jikcam.activity.PlayerViewActivity;
import com.peldatia.android.jikcam.activity.SettingActivity;
import com.peldatia.android.jikcam.client.JsonJikCam;
import com.peldatia.android.jikcam.db.FavoriteDBHandler;
import com.peldatia.android.jikcam.db.PreferenceData;
import com.peldatia.android.jikcam.db.SeenDBHandler;
import com.peldatia.android.jikcam.db.VideoData;
import com.peldatia.android.jikcam.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** J11 play, J12 favourites, J13 settings (../shared/JOBS.md). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayFavoritesSettingsJobsTest.RealSleepClock.class)
public class PlayFavoritesSettingsJobsTest {

    /**
     * Robolectric's SystemClock.sleep moves the main looper's clock from any thread, so the player's
     * soft-key thread (SystemClock.sleep(500) in a loop) would run the clock away; off the main
     * thread it sleeps for real here, as on a device.
     */
    @Implements(SystemClock.class)
    public static class RealSleepClock extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            // On the main thread the paused clock advances as Robolectric normally does, so looper
            // timing stays deterministic.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ShadowPausedSystemClock.sleep(millis);
            } else {
                try {
                    // Any other thread blocks for real, so the soft-key loop cannot push the
                    // shared clock forward.
                    Thread.sleep(millis);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored so the calling loop can still see the
                    // interruption.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    private StandInServer server;
    private Context app;
    private PreferenceData pref;

    @Before
    public void setUp() {
        server = AppHost.setUp();
        app = RuntimeEnvironment.getApplication();
        pref = new PreferenceData(app);
        // Marked seen so MainActivity does not open the wifi notice, leaving the started-activity
        // queue to the player.
        pref.wifiAlertSeen();
    }

    @Test
    public void j11_playFromListRow() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wifi is not connected in the test environment, so playing must first show the wifi
        // warning dialog.
        assertFalse(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = rows(main);
        // position 2 = second item of the latest list: 1034, landscape
        list.getAdapter().getView(2, null, list).findViewById(R.id.btn_play).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.toast_msg_wifi_warning), shadowOf(alert).getMessage().toString());
        // Nothing is started until the warning is confirmed.
        assertNull(shadowOf(main).getNextStartedActivity());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted, which starts the player.
        idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerViewActivity.class.getName(), intent.getComponent().getClassName());

        // Not seen before playback; waitViews checks it is seen afterwards.
        assertFalse(new SeenDBHandler(app).seenJikCam(1034));
        ActivityController<PlayerViewActivity> pc = Robolectric.buildActivity(PlayerViewActivity.class, intent).setup();
        PlayerViewActivity player = pc.get();
        // Item 1034 is landscape, so the player uses the stored landscape direction.
        assertEquals(pref.getLandscapeDirection(), player.getRequestedOrientation());
        // Playing reports a view to the server, raising 1034's count to 89.
        waitViews(1034, 89);
        closesAfterPlaying(pc);
    }

    @Test
    public void j11_playerWithoutIdsKeepsHidingSoftKeysAfterResume() {
        Intent intent = new Intent(app, PlayerViewActivity.class);
        // A player intent with only a video id list and an orientation array, carrying no jikcam
        // ids.
        intent.putStringArrayListExtra(StaticData.VIDEO_ID, new ArrayList<String>(Arrays.asList("1IeL2HPcHyG")));
        intent.putExtra(StaticData.ORIENTATION, new int[] { StaticData.ORIENTATION_PORT });
        ActivityController<PlayerViewActivity> pc = Robolectric.buildActivity(PlayerViewActivity.class, intent).setup();
        idle();
        assertFalse(pc.get().isFinishing());

        // Pausing and resuming must restart soft-key hiding.
        pc.pause().resume();
        final View root = pc.get().getWindow().getDecorView();
        // The flags are reset to visible, then the looper advances 100 ms per poll until
        // navigation is hidden again.
        root.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        AppHost.waitFor(() -> {
            idleFor(100);
            return root.getSystemUiVisibility() == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        });
        pc.pause();
    }

    @Test
    public void j12_favourites() {
        FavoriteDBHandler db = new FavoriteDBHandler(app);
        db.insert(1002, "user_sena", "cam_lover", "1IeL2HPcHyG", "별빛소녀 태연 밤하늘 직캠", "밤하늘,첫눈", "별빛소녀", "태연", 1, 1);
        db.insert(1003, "user_jkfan", "stagecam", "FRl1SPnXNYv", "별빛소녀 서아 첫눈 직캠", "첫눈", "별빛소녀", "서아", 1, 2);
        db.insert(1013, "user_jkfan", "stagecam", "GNATMuDJawT", "무지개소년 도윤 Run Away 직캠", "Run Away", "무지개소년", "도윤", 0, 1);

        // filters: gender -> woman (2 rows), direction -> landscape (1 row); saved on stop
        ActivityController<FavoriteActivity> fc = Robolectric.buildActivity(FavoriteActivity.class).setup();
        FavoriteActivity fav = fc.get();
        ListView list = (ListView) fav.findViewById(R.id.list_favorite);
        assertEquals(3, list.getAdapter().getCount());
        fav.findViewById(R.id.btn_gender).performClick();
        assertEquals(2, list.getAdapter().getCount());
        fav.findViewById(R.id.btn_land).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1003L, row(list, 0));
        // The filters are written to preferences only when the activity stops.
        fc.pause().stop();
        assertEquals(0, pref.getFavoriteGenderFilter());
        assertEquals(1, pref.getFavoriteDirectionFilter());
        // Reset so the next FavoriteActivity shows all three rows.
        pref.setFavoriteGenderFilter(StaticData.GENDER_ALL);
        pref.setFavoriteDirectionFilter(StaticData.DIRECTION_ALL);

        // search: plain, Hangul initials, romanised; row -> detail
        fc = Robolectric.buildActivity(FavoriteActivity.class).setup();
        fav = fc.get();
        list = (ListView) fav.findViewById(R.id.list_favorite);
        Object menuSearch = ReflectionHelpers.getField(fav, "menuSearch");
        assertNotNull("options menu not created", menuSearch);
        SearchView search = (SearchView) ReflectionHelpers.getField(fav, "searchView");
        nativeItem(menuSearch).expandActionView();
        // Each query leaves one row: a plain name, Hangul initials and a romanised name.
        String[][] queries = { { "서아", "1003" }, { "ㅌㅇ", "1002" }, { "Taeyeon", "1002" } };
        for (String[] q : queries) {
            search.setQuery(q[0], false);
            assertEquals(q[0], 1, list.getAdapter().getCount());
            assertEquals(q[0], Long.parseLong(q[1]), row(list, 0));
        }
        // Clicking the row opens the detail screen with the item serialized by Gson in the
        // "JsonJikCam" extra.
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(fav).getNextStartedActivity();
        assertEquals(JikcamDetailActivity.class.getName(), detail.getComponent().getClassName());
        JsonJikCam detailItem = new Gson().fromJson(detail.getStringExtra("JsonJikCam"), JsonJikCam.class);
        assertEquals(1002L, detailItem.jikcamId);
        assertEquals("밤하늘,첫눈", detailItem.song);
        nativeItem(menuSearch).collapseActionView();
        // Collapsing the search brings back all three rows.
        assertEquals(3, list.getAdapter().getCount());

        // select a row -> action mode; select all; unselect the last (1002) -> 1013, 1003 selected
        check(list, 0);
        Object mode = ReflectionHelpers.getField(fav, "mMode");
        assertNotNull("action mode not started", mode);
        // Select all marks every row, then unchecking position 2 leaves two selected.
        click(ReflectionHelpers.getField(fav, "menuSelectAll"));
        for (int i = 0; i < 3; i++) {
            assertTrue(((VideoData) list.getAdapter().getItem(i)).isSelected());
        }
        check(list, 2);
        com.actionbarsherlock.view.Menu modeMenu = ((com.actionbarsherlock.view.ActionMode) mode).getMenu();

        // Items 0 and 1 toggle repeat-all and shuffle; a second pair of clicks turns both off
        // again.
        click(modeMenu.getItem(0));
        click(modeMenu.getItem(1));
        assertTrue(pref.isRepeatAllOn() && pref.isShuffleOn());
        click(modeMenu.getItem(0));
        click(modeMenu.getItem(1));
        assertFalse(pref.isRepeatAllOn() || pref.isShuffleOn());

        // share as text through a chooser
        click(modeMenu.getItem(4));
        Intent chooser = shadowOf(fav).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The list is numbered in selection order and leaves out the unselected 1002.
        assertTrue(text, text.contains("1. 도윤") && text.contains("watch?v=GNATMuDJawT")
                && text.contains("2. 서아") && text.contains("watch?v=FRl1SPnXNYv") && !text.contains("태연"));

        // play selected as a playlist: portrait 1013, then landscape 1003, then it closes
        pref.setWifiPlayOnly(false);
        click(modeMenu.getItem(2));
        Intent play = shadowOf(fav).getNextStartedActivity();
        assertEquals(PlayerViewActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(Arrays.asList("GNATMuDJawT", "FRl1SPnXNYv"), play.getStringArrayListExtra(StaticData.VIDEO_ID));
        ActivityController<PlayerViewActivity> pc = Robolectric.buildActivity(PlayerViewActivity.class, play).setup();
        PlayerViewActivity player = pc.get();
        // The first video, 1013, is portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        waitViews(1013, 141);
        // Advancing past one play time ends 1013 and moves to 1003, switching to the stored
        // landscape direction.
        idleFor(YouTubePlayerView.PLAY_TIME_MS + 100);
        assertEquals(pref.getLandscapeDirection(), player.getRequestedOrientation());
        waitViews(1003, 813);
        closesAfterPlaying(pc);

        // delete: database, unlike on the server (2 < 10 selected)
        click(modeMenu.getItem(3));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // One favourite is left in the database and one row in the list, and the action mode has
        // ended.
        assertEquals(1, db.readAll(2, 2).size());
        assertEquals(1, list.getAdapter().getCount());
        assertNull(ReflectionHelpers.getField(fav, "mMode"));
        // Deleting lowers the server's like counts of 1013 and 1003 to 8 and 20, while 1002 keeps
        // 35.
        AppHost.waitFor(() -> likes(1013) == 8 && likes(1003) == 20);
        assertEquals(35, likes(1002));
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    public void j13_settings() {
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mc.get();
        ListView list = rows(main);
        // In the Korean locale the person name is shown in Hangul until the conversion setting is
        // turned on.
        assertEquals("윤슬 (은하수)", person(list));

        // main menu -> settings
        Menu menu = (Menu) ReflectionHelpers.getField(nativeItem(ReflectionHelpers.getField(main, "menuSearch")), "mMenu");
        invoke(find(menu, main.getString(R.string.title_activity_setting)));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        // The main screen is stopped while settings are open, so restart later refreshes it.
        mc.pause().stop();

        ActivityController<SettingActivity> sc = Robolectric.buildActivity(SettingActivity.class, intent).setup();
        SettingActivity set = sc.get();
        assertVisible(set, R.id.btn_facebook_off);
        // The first click logs in to Facebook with user id 100001; the second logs out and closes
        // the session.
        set.findViewById(R.id.login_layout).performClick();
        idle();
        assertVisible(set, R.id.btn_facebook_on);
        assertEquals("100001", UserInfo.getInstance().getUserId());
        set.findViewById(R.id.login_layout).performClick();
        idle();
        assertVisible(set, R.id.btn_facebook_off);
        assertFalse(Session.getActiveSession().isOpened());

        set.findViewById(R.id.check_hantoeng).performClick();
        set.findViewById(R.id.check_wifi_only).performClick();
        set.findViewById(R.id.img_land_l).performClick();
        assertEquals(R.drawable.ic_check_on, resId(set, R.id.check_hantoeng));
        assertEquals(R.drawable.ic_check_off, resId(set, R.id.check_wifi_only));
        assertEquals(R.drawable.ic_landscape1_p, resId(set, R.id.img_land_l));
        // The toggles are not stored yet; they are written when back is pressed.
        assertFalse(pref.isOnKorToEng());
        set.onBackPressed();
        assertTrue(set.isFinishing());
        assertTrue(pref.isOnKorToEng());
        assertFalse(pref.isWifiPlayOnly());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, pref.getLandscapeDirection());

        mc.restart().resume();
        // After restart the same row shows the romanised name.
        assertEquals("Yunseul (Eunhasu)", person(list));
    }

    private static ListView rows(Activity main) {
        final ListView list = (ListView) main.findViewById(R.id.list);
        // Waits until the first load has produced more than four rows.
        AppHost.waitFor(() -> list.getAdapter().getCount() > 4);
        return list;
    }

    private long likes(long id) {
        return server.jikcam(id).get("likeCount").getAsLong();
    }

    private void waitViews(final long id, final long views) {
        // Polls the server's view count for the id, then checks the seen database marked it.
        AppHost.waitFor(() -> server.jikcam(id).get("viewCount").getAsLong() == views);
        assertTrue(new SeenDBHandler(app).seenJikCam(id));
    }

    /** The last video plays to its end, then the player closes. */
    private static void closesAfterPlaying(ActivityController<PlayerViewActivity> pc) {
        assertFalse(pc.get().isFinishing());
        // Advancing past one play time ends the last video, which must finish the player.
        idleFor(YouTubePlayerView.PLAY_TIME_MS + 100);
        assertTrue(pc.get().isFinishing());
        pc.pause();
    }

    private static long row(ListView list, int i) {
        return ((VideoData) list.getAdapter().getItem(i)).getJikcamId();
    }

    private static void check(ListView list, int i) {
        list.getAdapter().getView(i, null, list).findViewById(R.id.btn_check).performClick();
    }

    private static String person(ListView list) {
        return ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.text_person)).getText().toString();
    }

    private static void assertVisible(Activity a, int id) {
        assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
    }

    private static int resId(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static MenuItem nativeItem(Object absItem) {
        return (MenuItem) ReflectionHelpers.getField(absItem, "mNativeItem");
    }

    /** A tap on an ActionBarSherlock item: the native item is invoked, as the action bar does. */
    private static void click(Object absItem) {
        invoke(nativeItem(absItem));
    }

    private static void invoke(MenuItem item) {
        // invoke runs the item as a tap would; idling afterwards lets the work it posted run.
        ReflectionHelpers.callInstanceMethod(item, "invoke");
        idle();
    }

    private static MenuItem find(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // contentEquals compares the CharSequence title directly, without toString.
            if (title.contentEquals(item.getTitle())) {
                return item;
            }
            MenuItem sub = item.hasSubMenu() ? find(item.getSubMenu(), title) : null;
            if (sub != null) {
                return sub;
            }
        }
        return null;
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        // Moves the paused clock forward by ms, running the tasks that fall due along the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
