/*
 * Tests the video detail screen under Robolectric against the server that AppHost.setUp resets
 * before each test. The tests cover opening it from a list row and the hot item, the favourite
 * toggle, comments and the options menu. Screens are built either from intents that an earlier
 * activity recorded as started or from a video's server JSON. Network answers arrive on the main
 * looper, so every wait goes through AppHost.waitFor.
 */
package com.peldatia.android.jikcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.facebook.Session;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.peldatia.android.jikcam.activity.JikcamDetailActivity;
import com.peldatia.android.jikcam.activity.MainActivity;
import com.peldatia.android.jikcam.activity.SettingActivity;
import com.peldatia.android.jikcam.activity.ui.JikCamListAdapter;
import com.peldatia.android.jikcam.client.JsonJikCam;
import com.peldatia.android.jikcam.client.comment.CommentClient;
import com.peldatia.android.jikcam.client.comment.bean.JsonComment;
import com.peldatia.android.jikcam.db.FavoriteDBHandler;
import com.peldatia.android.jikcam.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DetailJobsTest {

    /**
     * Used to seed data and to read back what the screens should show.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = AppHost.setUp();
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    public void j7_detailFromListRowAndHotItem() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.list);
        final View hot = main.findViewById(R.id.layout_list_hot);
        AppHost.waitFor(() -> list.getAdapter().getCount() > 5 && hot.getVisibility() == View.VISIBLE);
        // latest first: 1035, 1034, 1033, banner, 1032
        int position = JikCamListAdapter.BANNER_POSITION + 3;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        JikcamDetailActivity d = open(main);
        // Duration and thumbnail come from the YouTube data request, so both are awaited before
        // the fields are read.
        AppHost.waitFor(() -> text(d, R.id.text_duration).length() > 0 && thumbLoaded(d));
        assertEquals("도윤 (무지개소년) ", text(d, R.id.text_person));
        assertEquals("Run Away", text(d, R.id.text_song));
        assertEquals("무지개소년 도윤 Run Away 직캠 @ Music Stage", text(d, R.id.text_description));
        assertEquals("fan_kim", text(d, R.id.text_author));
        assertEquals("01:37", text(d, R.id.text_duration));
        assertEquals("300+", text(d, R.id.text_view_count));
        assertEquals(View.VISIBLE, d.findViewById(R.id.text_view_count).getVisibility());

        hot.performClick();
        JikcamDetailActivity h = open(main);
        AppHost.waitFor(() -> text(h, R.id.text_duration).length() > 0 && thumbLoaded(h));
        // The hot video is not known in advance, so it is read back from the JSON the detail
        // intent carried and then looked up on the server.
        JsonObject s = server.jikcam(new Gson().fromJson(h.getIntent().getStringExtra("JsonJikCam"), JsonJikCam.class).jikcamId);
        assertEquals(text(hot, R.id.text_person), text(h, R.id.text_person));
        // startsWith because the person text goes on to the group, as in the list row case above.
        assertTrue(text(h, R.id.text_person).startsWith(s.get("person").getAsString()));
        assertEquals(s.get("title").getAsString(), text(h, R.id.text_description));
        assertEquals(s.get("photographer").getAsString(), text(h, R.id.text_author));
        assertEquals(text(hot, R.id.text_duration), text(h, R.id.text_duration));
        assertEquals(text(hot, R.id.text_view_count), text(h, R.id.text_view_count));
        assertTrue(text(h, R.id.text_duration).matches("\\d\\d:\\d\\d"));
    }

    /**
     * Adding stores the video id locally, selects the icon, shows a toast with the person's name
     * and raises the server like count by one. Removing undoes each of these.
     */
    @Test
    public void j8_favouriteToggle() {
        JikcamDetailActivity d = detail(1005);
        FavoriteDBHandler db = new FavoriteDBHandler(d);
        View add = d.findViewById(R.id.btn_add);
        add.performClick();
        assertTrue(db.isExist("XfKm-r5kJP1"));
        assertTrue(d.findViewById(R.id.img_add).isSelected());
        assertEquals(d.getString(R.string.msg_success_add_fav, "Nova"), ShadowToast.getTextOfLatestToast());
        AppHost.waitFor(() -> likes(1005) == 41);
        add.performClick();
        assertFalse(db.isExist("XfKm-r5kJP1"));
        assertFalse(d.findViewById(R.id.img_add).isSelected());
        AppHost.waitFor(() -> likes(1005) == 40);
    }

    /**
     * Covers newest-first order, the Facebook login needed before posting, the refusal of
     * too-short text and of a quick second post, and delete on your own rows versus report on
     * other people's rows.
     */
    @Test
    public void j9_comments() {
        detail(1002);
        // Opening the screen once leads the server to hold a count object for 1002, and seeding
        // waits for it.
        AppHost.waitFor(() -> server.hasCountObject(1002));
        seed("older");
        seed("newer");
        JikcamDetailActivity d = detail(1002);
        final ListView list = (ListView) d.findViewById(R.id.comment_list);
        AppHost.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("newer", text(row(list, 0), R.id.textViewRowSubtitle));
        assertEquals("older", text(row(list, 1), R.id.textViewRowSubtitle));

        View send = d.findViewById(R.id.add_comment_button);
        send.performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(d.getString(R.string.alert_msg_facebook), shadowOf(alert).getMessage().toString());
        // Accepting the login prompt starts SettingActivity; it is built from that recorded intent
        // and its login row is clicked.
        confirm();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, started(d, SettingActivity.class)).setup().get();
        setting.findViewById(R.id.login_layout).performClick();
        // Login is seen through the static mFacebookLogin flag, which AppHost.resetStatics clears
        // before each test.
        AppHost.waitFor(() -> ReflectionHelpers.<Boolean>getStaticField(JikcamDetailActivity.class, "mFacebookLogin"));

        EditText edit = (EditText) d.findViewById(R.id.comment_edit);
        edit.setText("ab");
        send.performClick();
        assertEquals(d.getString(R.string.toast_msg_comment_too_short), ShadowToast.getTextOfLatestToast());
        edit.setText("great stage");
        send.performClick();
        AppHost.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("great stage", text(row(list, 0), R.id.textViewRowSubtitle));
        // Third in server order, after the two seeded comments, and it carries user id 100001
        // rather than the seeded 200002.
        JsonObject mine = server.comments(1002).get(2);
        assertEquals("great stage", mine.get("contents").getAsString());
        assertEquals("100001", mine.get("userId").getAsString());
        edit.setText("one more");
        send.performClick();
        // The quick second post is refused, so the server still holds three comments.
        assertEquals(d.getString(R.string.toast_msg_too_fast_write), ShadowToast.getTextOfLatestToast());
        assertEquals(3, server.comments(1002).size());

        View own = row(list, 0);
        assertEquals(View.GONE, own.findViewById(R.id.btn_comment_report).getVisibility());
        own.findViewById(R.id.btn_comment_del).performClick();
        confirm();
        AppHost.waitFor(() -> server.comments(1002).size() == 2 && list.getAdapter().getCount() == 2);

        View other = row(list, 0);
        assertEquals(View.GONE, other.findViewById(R.id.btn_comment_del).getVisibility());
        other.findViewById(R.id.btn_comment_report).performClick();
        confirm();
        // Reporting marks the newer seeded comment, at server index 1, and drops it from the list,
        // while "older" stays unreported.
        AppHost.waitFor(() -> server.comments(1002).get(1).get("reported").getAsBoolean() && list.getAdapter().getCount() == 1);
        assertEquals("older", text(row(list, 0), R.id.textViewRowSubtitle));
        assertFalse(server.comments(1002).get(0).get("reported").getAsBoolean());
    }

    /**
     * YouTube opens the watch page and report opens an e-mail chooser whose body begins with the
     * id in parentheses. Without a session, share is hidden and only prompts for Facebook; with
     * one, the first confirmed share gets publish_actions and the second one posts.
     */
    @Test
    @Config(qualifiers = "ko-rKR")
    public void j10_detailMenu() {
        JikcamDetailActivity d = detail(1001);
        menu(d, "menuYoutube");
        Intent youtube = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, youtube.getAction());
        assertEquals("http://m.youtube.com/watch?v=pTyGJMuHbEL", youtube.getDataString());

        menu(d, "menuReport");
        Intent chooser = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("video-report@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("(1001)"));

        assertFalse(item(d, "menuShare").isVisible());
        // Selected directly even though it is hidden, to check that it only prompts when no
        // session exists.
        menu(d, "menuShare");
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(d.getString(R.string.alert_facebook_share_msg), shadowOf(prompt).getMessage().toString());

        // A new screen built after this sees the session, so share becomes visible.
        Session.openActiveSession(d, true, null);
        JikcamDetailActivity in = detail(1001);
        AppHost.waitFor(() -> item(in, "menuShare").isVisible());
        menu(in, "menuShare");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(in.getString(R.string.alert_facebook_share_title), shadowOf(confirm).getTitle().toString());
        confirm();
        AppHost.waitFor(() -> Session.getActiveSession().getPermissions().contains("publish_actions"));
        assertEquals(in.getString(R.string.msg_toast_upload_timeline), ShadowToast.getTextOfLatestToast());
        menu(in, "menuShare");
        confirm();
        String done = "하늘 " + in.getString(R.string.facebook_share_success);
        AppHost.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Passes the video the way the list does: the server's JSON in the "JsonJikCam" extra.
     */
    private JikcamDetailActivity detail(long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JikcamDetailActivity.class);
        intent.putExtra("JsonJikCam", server.jikcam(id).toString());
        return Robolectric.buildActivity(JikcamDetailActivity.class, intent).setup().get();
    }

    private JikcamDetailActivity open(Activity from) {
        return Robolectric.buildActivity(JikcamDetailActivity.class, started(from, JikcamDetailActivity.class)).setup().get();
    }

    /**
     * Takes recorded intents in order until one targets the class, and fails if none does. Skipped
     * intents are consumed and cannot be read again.
     */
    private static Intent started(Activity from, Class<?> target) {
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && target.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + target.getSimpleName());
    }

    /**
     * Reads the activity's MenuItem field by reflection; null means the menu has not been created
     * yet.
     */
    private static MenuItem item(Activity a, String field) {
        MenuItem item = ReflectionHelpers.getField(a, field);
        assertNotNull("menu not created: " + field, item);
        return item;
    }

    private static void menu(JikcamDetailActivity a, String field) {
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item(a, field));
    }

    /**
     * Idling the main looper lets the click's handler run before the next assertion.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Posts as another user through CommentClient and waits for the server count to grow by one,
     * so seeds keep their order.
     */
    private void seed(String contents) {
        JsonComment c = new JsonComment();
        c.objectId = "1002";
        c.userId = "200002";
        c.userName = "Other User";
        c.registeredDate = System.currentTimeMillis();
        c.contents = contents;
        final int count = server.comments(1002).size();
        new CommentClient(RuntimeEnvironment.getApplication()).addComment(c, new AsyncHttpResponseHandler());
        AppHost.waitFor(() -> server.comments(1002).size() == count + 1);
    }

    private long likes(long id) {
        return server.jikcam(id).get("likeCount").getAsLong();
    }

    private static boolean thumbLoaded(Activity a) {
        return ((ImageView) a.findViewById(R.id.img_thumb)).getDrawable() != null;
    }

    /**
     * Builds a fresh row view for position i from the adapter instead of reading a child of the
     * ListView.
     */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
