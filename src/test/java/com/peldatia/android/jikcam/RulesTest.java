/*
 * Checks the app's helper rules under Robolectric: view-count labels and colours, time text,
 * icons, alert timing, the favourites database, Korean search and romanisation, signed URLs, and
 * the list, comment and updater UI classes. Most tests build objects directly and read results
 * back, reaching private fields through ReflectionHelpers where no getter exists. The updater test
 * also drives the main looper's clock to check how often a toast is shown.
 */
package com.peldatia.android.jikcam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.peldatia.android.jikcam.activity.MainActivity;
import com.peldatia.android.jikcam.activity.ui.CommentListAdapter;
import com.peldatia.android.jikcam.activity.ui.JikCamListAdapter;
import com.peldatia.android.jikcam.activity.ui.JikCamListUpdater;
import com.peldatia.android.jikcam.client.JikCamClient;
import com.peldatia.android.jikcam.client.JsonJikCam;
import com.peldatia.android.jikcam.client.JsonJikCamList;
import com.peldatia.android.jikcam.client.comment.bean.JsonComment;
import com.peldatia.android.jikcam.client.util.MacUrlHelper;
import com.peldatia.android.jikcam.db.FavoriteDBHandler;
import com.peldatia.android.jikcam.db.PreferenceData;
import com.peldatia.android.jikcam.db.VideoData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void reset() {
        AppHost.resetStatics();
    }

    @Test
    public void staticData() {
        // Counts below 10 get no label; larger ones are rounded down: 57 gives 50+, 345 gives 300+
        // and 5678 gives 5600+.
        assertEquals("", StaticData.getViewCountText(9));
        assertEquals("10+", StaticData.getViewCountText(10));
        assertEquals("50+", StaticData.getViewCountText(57));
        assertEquals("300+", StaticData.getViewCountText(345));
        assertEquals("5600+", StaticData.getViewCountText(5678));

        // Each band moves red up by 16 and green and blue down by 16 from grey (128,128,128). So
        // 10 to 49 is one step, 50 is the next, 4999 is step seven at (240,16,16), and 5000 jumps
        // to pure red.
        assertEquals(Color.rgb(128, 128, 128), StaticData.getViewCountColor(9));
        assertEquals(Color.rgb(144, 112, 112), StaticData.getViewCountColor(10));
        assertEquals(Color.rgb(144, 112, 112), StaticData.getViewCountColor(49));
        assertEquals(Color.rgb(160, 96, 96), StaticData.getViewCountColor(50));
        assertEquals(Color.rgb(240, 16, 16), StaticData.getViewCountColor(4999));
        assertEquals(Color.RED, StaticData.getViewCountColor(5000));

        TextView t = new TextView(app);
        // An hour or more shows as h:mm:ss, so 3725 = 1 h 2 min 5 s gives 1:02:05. Less than an
        // hour shows as zero-padded mm:ss (125 gives 02:05), and a negative value shows Fail.
        int[] secs = { 3725, 125, 45, -1 };
        String[] shown = { "1:02:05", "02:05", "00:45", "Fail" };
        for (int i = 0; i < secs.length; i++) {
            StaticData.updateTime(t, secs[i]);
            assertEquals(shown[i], t.getText().toString());
        }

        // The second argument picks the layout, 1 for portrait and 2 for landscape. "mixed" has
        // its own icon, and a null gender falls back to the female icon.
        assertEquals(R.drawable.ic_female_potrait, StaticData.getImgIcon("female", 1));
        assertEquals(R.drawable.ic_mix_potrait, StaticData.getImgIcon("mixed", 1));
        assertEquals(R.drawable.ic_male_landscape, StaticData.getImgIcon("male", 2));
        assertEquals(R.drawable.ic_female_landscape, StaticData.getImgIcon(null, 2));

        // Only exact names match; the shared prefix alone and null are both rejected.
        assertTrue(StaticData.isVipAuthor("vip_author_one"));
        assertTrue(StaticData.isVipAuthor("vip_author_two"));
        assertTrue(StaticData.isVipAuthor("vip_author_three"));
        assertFalse(StaticData.isVipAuthor("vip_author"));
        assertFalse(StaticData.isVipAuthor(null));
    }

    @Test
    public void alertTiming() {
        // A fresh store alerts at call indexes 10 and 30 within 50 calls. After clear and
        // setReviewed, only index 10 fires within 11 calls, and once recommended too, nothing
        // fires within 60 calls.
        PreferenceData pref = new PreferenceData(app);
        assertEquals(Arrays.asList(10, 30), alerts(pref, 50));
        pref.clear();
        pref.setReviewed();
        assertEquals(Arrays.asList(10), alerts(pref, 11));
        pref.setRecommended();
        assertEquals(new ArrayList<Integer>(), alerts(pref, 60));
    }

    /**
     * Calls isAlertTiming the given number of times and collects the zero-based indexes of the
     * calls that returned true. Every call is counted, so the indexes depend on the exact number
     * of prior calls.
     */
    private static List<Integer> alerts(PreferenceData pref, int calls) {
        List<Integer> at = new ArrayList<Integer>();
        for (int i = 0; i < calls; i++) {
            if (pref.isAlertTiming()) {
                at.add(i);
            }
        }
        return at;
    }

    @Test
    public void favoriteDatabase() {
        // insert rejects a repeated videoId (vA again, with a new jikcam id) and a null videoId,
        // and read(-1) gives null. The private db field is checked to confirm the handler has
        // closed its connection after these calls.
        FavoriteDBHandler db = new FavoriteDBHandler(app);
        // sex 1 female, 0 male; orientation 1 portrait, 2 landscape
        assertTrue(db.insert(1001, "u", "m", "vA", "t", "s", "g", "p", VideoData.FEMALE, 1));
        assertTrue(db.insert(1002, "u", "m", "vB", "t", "s", "g", "p", VideoData.MALE, 1));
        assertTrue(db.insert(1003, "u", "m", "vC", "t", "s", "g", "p", VideoData.FEMALE, 2));
        assertTrue(db.insert(1004, "u", "m", "vD", "t", "s", "g", "p", VideoData.MALE, 2));
        assertFalse(db.insert(1005, "u", "m", "vA", "t2", "s", "g", "p", VideoData.MALE, 1));
        assertFalse(db.insert(1006, "u", "m", null, "t", "s", "g", "p", VideoData.MALE, 1));
        assertNull(db.read(-1));
        assertFalse(((SQLiteDatabase) ReflectionHelpers.getField(db, "db")).isOpen());

        // Passing 2 for either argument applies no filter on it, and rows come back newest first,
        // the reverse of insertion order.
        assertEquals(Arrays.asList("vD", "vC", "vB", "vA"), videoIds(db.readAll(2, 2)));
        assertEquals(Arrays.asList("vC", "vA"), videoIds(db.readAll(StaticData.GENDER_WOMAN, 2)));
        assertEquals(Arrays.asList("vD", "vC"), videoIds(db.readAll(2, StaticData.DIRECTION_LAND)));
        assertEquals(Arrays.asList("vB"), videoIds(db.readAll(StaticData.GENDER_MAN, StaticData.DIRECTION_PORT)));

        // In the newest-first list, get(2) is vB. Its row index deletes it once, and a second
        // delete with the same index returns false. The long overload removes by jikcam id: 1003
        // is vC, leaving vD and vA.
        int indexOfB = db.readAll(2, 2).get(2).getIndex();
        assertTrue(db.delete(indexOfB));
        assertFalse(db.delete(indexOfB));
        assertTrue(db.delete(1003L));
        assertEquals(Arrays.asList("vD", "vA"), videoIds(db.readAll(2, 2)));
    }

    private static List<String> videoIds(List<VideoData> rows) {
        List<String> ids = new ArrayList<String>();
        for (VideoData row : rows) {
            ids.add(row.getVideoId());
        }
        return ids;
    }

    @Test
    public void videoSearch() {
        // search matches across the text fields. "ABC" finds "A.B (C)" with its punctuation and
        // spaces ignored, "Genie" is one entry of a comma list, "Taeyeon" is the romanised Korean,
        // and "ㅌㅇ" matches by initial consonants.
        VideoData v = new VideoData(1, 1001, "u", "m", "v", "title", "Gee,Genie", "A.B (C)", "태연", VideoData.FEMALE, 0, 0L, 1, false);
        assertTrue(v.search("태연"));
        assertTrue(v.search("ABC"));
        assertTrue(v.search("Genie"));
        assertTrue(v.search("Taeyeon"));
        assertTrue(v.search("ㅌㅇ"));
        assertFalse(v.search("zz"));
    }

    @Test
    public void korToEng() {
        // Non-Korean characters pass through unchanged, as in "A-1 강!". The true flag capitalises
        // each word, and null input gives null.
        assertEquals("taeyeon", KorToEng.convert("태연", false));
        assertEquals("hanguk", KorToEng.convert("한국", false));
        assertEquals("A-1 gang!", KorToEng.convert("A-1 강!", false));
        assertEquals("Sonyeosidae Taeyeon", KorToEng.convert("소녀시대 태연", true));
        assertNull(KorToEng.convert(null, true));
    }

    @Test
    public void soundSearcher() {
        // Each query jamo must match the initial consonant of the syllable at the same position,
        // and spaces line up between query and text. A full syllable such as 타 is not treated as a
        // prefix of 태, and a query longer than the text fails.
        assertTrue(SoundSearcher.matchString("태연", "ㅌㅇ"));
        assertFalse(SoundSearcher.matchString("태연", "ㄱㅇ"));
        assertFalse(SoundSearcher.matchString("태연", "타"));
        assertTrue(SoundSearcher.matchString("소녀시대 태연", "ㅅㄷ ㅌ"));
        assertFalse(SoundSearcher.matchString("태연", "ㅌㅇㅇ"));
        assertFalse(SoundSearcher.matchString(null, "ㅌ"));
    }

    @Test
    public void macUrl() throws Exception {
        // A signed URL is the original URL, then ? (or & if it already has a query), then
        // msgpad=<pad>&md=<url-encoded digest>. The 8 skipped characters are the separator plus
        // "msgpad=". Recomputing the digest from the key, URL and that pad must give md.
        String key = JikCamClient.MAC_KEY;
        String plain = "http://127.0.0.1/jikcam/list";
        for (String url : new String[] { plain, plain + "?a=1" }) {
            String signed = MacUrlHelper.getEncryptUrl(key, url);
            String sep = url.contains("?") ? "&" : "?";
            assertTrue(signed, signed.startsWith(url + sep + "msgpad="));
            String rest = signed.substring(url.length() + 8);
            String msgpad = rest.substring(0, rest.indexOf("&md="));
            String md = URLDecoder.decode(rest.substring(rest.indexOf("&md=") + 4), "UTF-8");
            assertEquals(MacUrlHelper.getMessageDigest(key, url, msgpad), md);
        }
        // The digest depends on the pad, so different pads over the same URL must differ.
        assertNotEquals(MacUrlHelper.getMessageDigest(key, plain, "1"), MacUrlHelper.getMessageDigest(key, plain, "2"));
        StringBuilder b = new StringBuilder();
        while (b.length() < 254) {
            b.append('x');
        }
        // With 254 x characters first, "xA" and "xB" differ only at character 256 and give the
        // same digest, while "yA" differs at character 255 and changes it. So at most the first
        // 255 characters of the URL enter the digest.
        String s254 = b.toString();
        String signedPart = MacUrlHelper.getMessageDigest(key, s254 + "xA", "1");
        assertEquals(signedPart, MacUrlHelper.getMessageDigest(key, s254 + "xB", "1"));
        assertNotEquals(signedPart, MacUrlHelper.getMessageDigest(key, s254 + "yA", "1"));
    }

    @Test
    public void listAdapterBanner() {
        // One item gives no banner. Two items give 3 rows, with the banner at position 2. Three
        // items give 4 rows, where position 1 is still P1 and the banner pushes P2 to position 3.
        JikCamListAdapter a = new JikCamListAdapter(app);
        a.setData(page(1));
        assertEquals(1, a.getCount());
        a.setData(page(2));
        assertEquals(3, a.getCount());
        assertNotNull(a.getView(2, null, null).findViewById(R.id.banner_layout));
        a.setData(page(3));
        assertEquals(4, a.getCount());
        assertEquals("P1", person(a.getView(1, null, null)));
        assertEquals("P2", person(a.getView(3, null, null)));
    }

    private static String person(View row) {
        return ((TextView) row.findViewById(R.id.text_person)).getText().toString();
    }

    private static JsonJikCamList page(int n) {
        // Parsing through Gson yields a JsonJikCamList whose jikCamList is an empty, mutable
        // ArrayList, so items can be added to it directly.
        JsonJikCamList list = new Gson().fromJson("{\"jikCamList\":[]}", JsonJikCamList.class);
        for (int i = 0; i < n; i++) {
            JsonJikCam c = new JsonJikCam();
            c.jikcamId = i;
            c.person = "P" + i;
            c.group = c.song = c.title = c.photographer = "";
            c.sex = "female";
            list.getJikCamList().add(c);
        }
        return list;
    }

    @Test
    public void commentPositions() {
        CommentListAdapter a = new CommentListAdapter(app);
        List<JsonComment> oldestFirst = new ArrayList<JsonComment>();
        for (int i = 0; i < 3; i++) {
            JsonComment c = new JsonComment();
            c.userId = "u" + i;
            c.contents = "c" + i;
            oldestFirst.add(c);
        }
        // The list goes in oldest first, but the adapter shows newest first, so position 0 is c2
        // and position 3 is past the end, giving null.
        a.setCommentList(oldestFirst);
        assertEquals("c2", a.getComment(0).contents);
        assertNull(a.getComment(3));

        final String[] got = new String[2];
        a.setCallBackListener(new CommentListAdapter.CallBackListener() {
            public void onDeleteComment(JsonComment c, int index) {
                got[0] = c.contents + "@" + index;
            }

            public void onReportComment(JsonComment c, int index) {
                got[1] = c.contents + "@" + index;
            }
        });
        // Callbacks report the index in the original oldest-first list, so reporting shown row 0
        // (c2) gives index 2.
        a.getView(0, null, null).findViewById(R.id.btn_comment_report).performClick();
        assertEquals("c2@2", got[1]);
        // Before the delete click on shown row 2, which holds c0, the signed-in user becomes c0's
        // author and the Facebook-login flag is set.
        UserInfo.getInstance().setUserId("u0");
        a.setFaceBookLogin(true);
        a.getView(2, null, null).findViewById(R.id.btn_comment_del).performClick();
        assertEquals("c0@0", got[0]);
        // removeComment also takes the oldest-first index: removing 0 drops c0, so shown row 1 is
        // c1. Removing c2 would have put c0 there instead.
        a.removeComment(0);
        assertEquals("c1", a.getComment(1).contents);
    }

    @Test
    public void updaterEndOfList() {
        AppHost.setUp();
        MainActivity.layoutEmpty = new LinearLayout(app);
        MainActivity.layoutExist = new LinearLayout(app);
        JikCamListAdapter a = new JikCamListAdapter(app);
        // Runs against whatever AppHost.setUp provides, with MainActivity's static empty and exist
        // layouts replaced by plain LinearLayouts.
        JikCamListUpdater u = new JikCamListUpdater(a, app, null, 2, StaticData.LIST_TYPE_LATEST);
        ShadowToast.reset();
        // The first load gives 31 rows and the second 36, with no toast shown during either.
        load(u);
        assertEquals(31, a.getCount());
        load(u);
        assertEquals(36, a.getCount());
        assertEquals(0, ShadowToast.shownToastCount());

        // Once the list is exhausted, a further request shows the no-more toast. A repeat after
        // 1.5 s of looper time adds no second toast.
        u.updateList(false);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.msg_toast_list_no_more), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        u.updateList(false);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    private static void load(JikCamListUpdater u) {
        u.updateList(false);
        // Blocks until the updater's private static updateNow flag reads false, which the test
        // takes as the fetch being finished.
        AppHost.waitFor(() -> !(Boolean) ReflectionHelpers.getStaticField(JikCamListUpdater.class, "updateNow"));
    }
}
