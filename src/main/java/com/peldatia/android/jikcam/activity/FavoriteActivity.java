/*
 * Shows the favorite videos stored in the local database, filtered by gender and orientation, and
 * lets the user search them, select some, and then play, share or delete the selection.
 * FavoriteDBHandler.readAll fills videoList, which is copied into searchList; searchList is what
 * the adapter shows and what item clicks and selection read from. showCheckSubMenu rebuilds the
 * selected ids and the parallel id and orientation arrays from searchList, then starts or finishes
 * the contextual action mode depending on whether anything is selected. onStop writes the filter
 * choices to preferences and each item's selection flag to the database.
 */
package com.peldatia.android.jikcam.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.peldatia.android.jikcam.R;
import com.peldatia.android.jikcam.StaticData;
import com.peldatia.android.jikcam.activity.ui.Animation;
import com.peldatia.android.jikcam.activity.ui.FavoriteListAdapter;
import com.peldatia.android.jikcam.client.JikCamClient;
import com.peldatia.android.jikcam.client.JsonJikCam;
import com.peldatia.android.jikcam.db.FavoriteDBHandler;
import com.peldatia.android.jikcam.db.PreferenceData;
import com.peldatia.android.jikcam.db.VideoData;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * The activity is its own listener: onClick handles the gender and direction filter buttons, and
 * onItemClick opens the detail screen for a row.
 */
public class FavoriteActivity extends SherlockActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private static final String TAG = "FavoriteActivity";

    private Context context;
    private JikCamClient client;
    private LinearLayout btnGender;
    private LinearLayout[] btnDirections;
    private LinearLayout layoutExist;
    private ImageView imgGender;
    private ListView listFavorite;
    private FavoriteListAdapter adapter;
    private TextView textEmpty;
    /**
     * Every favorite the database returned for the current gender and direction filters, whether
     * or not the search hides it.
     */
    private ArrayList<VideoData> videoList = new ArrayList<VideoData>();
    /**
     * Video ids of the selected items, rebuilt from searchList by showCheckSubMenu and
     * makeSelectedList, or replaced by a single id in playFavoriteVideo.
     */
    private ArrayList<String> selectedList;
    private PreferenceData pref;
    /**
     * The part of videoList that matches the current query; the adapter shows this list, so list
     * positions index into it.
     */
    private ArrayList<VideoData> searchList = new ArrayList<VideoData>();
    private SearchView searchView;
    /**
     * True while the search action view is expanded; onClick reapplies the query after a filter
     * change only when this is set.
     */
    private boolean searchNow = false;
    /**
     * Parallel to selectedList: index i holds the id of the video at selectedList index i.
     * showCheckSubMenu sizes both arrays to searchList, so with 5 visible items and 2 selected,
     * slots 0 and 1 are filled and slots 2 to 4 stay 0.
     */
    private long[] selectedJikCamIdList;
    private int[] selectedJikCamOrientationList;

    // 성별 선택
    private int selectGender = StaticData.GENDER_ALL;
    // 방향 선택
    private int selectDirection = StaticData.DIRECTION_ALL;

    private MenuItem menuSelectAll = null;

    private MenuItem menuRepeatAll = null;
    private MenuItem menuShuffle = null;

    private MenuItem menuSearch = null;

    /**
     * Non-null while the selection action mode is showing; showCheckSubMenu checks it so a second
     * mode is never started.
     */
    private ActionMode mMode = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of the steps matters: views must be found before updateFilter sets their
        // images, and the saved filters must be read before loadFavoriteList, because readAll uses
        // them. loadFavoriteList clears every selection, so the showCheckSubMenu call at the end
        // finds nothing selected and starts no action mode.
        super.onCreate(savedInstanceState);

        context = this;

        setContentView(R.layout.activity_favorite);

        selectedList = new ArrayList<String>();

        pref = new PreferenceData(context);

        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.drawable.logo);

        matchingResources();

        selectGender = pref.getFavoriteGenderFilter();
        selectDirection = pref.getFavoriteDirectionFilter();

        client = new JikCamClient(this);

        updateFilter();

        loadFavoriteList();

        // 선택 아이템수 확인한다.
        showCheckSubMenu();

    }

    /**
     * 각종 리소스 연결 처리 한다.
     */
    private void matchingResources() {
        // btnDirections is ordered all, landscape, portrait; updateFilter highlights by index 0, 1
        // and 2 in that order.
        listFavorite = (ListView) findViewById(R.id.list_favorite);
        textEmpty = (TextView) findViewById(R.id.list_empty);
        layoutExist = (LinearLayout) findViewById(R.id.layout_exist);
        btnDirections = new LinearLayout[] {
                (LinearLayout) findViewById(R.id.btn_all), (LinearLayout) findViewById(R.id.btn_land),
                (LinearLayout) findViewById(R.id.btn_port)
        };

        imgGender = (ImageView) findViewById(R.id.img_gender);
        btnGender = (LinearLayout) findViewById(R.id.btn_gender);
        btnGender.setOnClickListener(this);

        for (LinearLayout btn : btnDirections) {
            btn.setOnClickListener(this);
        }

        listFavorite.setOnItemClickListener(this);

    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");
        // Starts the analytics session with the static key; onStop ends it, so the two calls stay
        // paired per start and stop.
        FlurryAgent.onStartSession(this, StaticData.FLURRY_KEY);
        FlurryAgent.onPageView();
        super.onStart();
    }

    @Override
    protected void onStop() {
        // setting 값들 데이터베이스에 반영 처리 한다.
        pref.setFavoriteDirectionFilter(selectDirection);
        pref.setFavoriteGenderFilter(selectGender);

        // Selection flags are saved for every item in videoList, including items hidden by the
        // search; favorites excluded by the gender or direction filter are not in videoList and
        // keep their stored flag.
        int size = videoList.size();
        FavoriteDBHandler handler = new FavoriteDBHandler(context);
        for (int i = 0; i < size; i++) {
            VideoData data = videoList.get(i);
            handler.updateSelect(data.getIndex(), data.isSelected());
        }

        FlurryAgent.onEndSession(this);
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search view is created anew each time the menu is built, and its listener runs
        // searchQuery on every text change.
        searchView = new SearchView(getSupportActionBar().getThemedContext());
        searchView.setQueryHint(getString(R.string.msg_favorite_search_hint));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            // 사용자가 키보드상의 서치버튼을 눌렀을 때 호출되는 메소드
            public boolean onQueryTextSubmit(String query) {
                Log.d(TAG, "onQueryTextSubmit : " + query);
                return false;
            }

            // 질의어가 바뀔때마다 호출되는 메소드
            public boolean onQueryTextChange(String query) {
                Log.d(TAG, "onQueryTextChange : " + query);

                // searchQuery returns false only when there are no favorites, and true once it has
                // updated the adapter.
                return searchQuery(query);
            }

        });

        // The search item must be added first and the select item second, because the lines below
        // fetch them by index 0 and 1.
        menu.add(getString(R.string.menu_search)).setIcon(R.drawable.btn_search_n)
                .setActionView(searchView).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        menu.add(getString(R.string.menu_select)).setIcon(R.drawable.btn_check_n).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuSelectAll = menu.getItem(1);

        // 서치뷰를 감싸는 메뉴 아이템을 가져온다.
        menuSearch = menu.getItem(0);
        // Expanding the search view sets searchNow; collapsing it clears the flag and restores the
        // full list.
        menuSearch.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // 서치에 들어온 상태
                Log.d(TAG, "onMenuItemActionExpand");
                searchNow = true;
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // 기존 상태로 돌아간 상태
                Log.d(TAG, "onMenuItemActionCollapse");

                searchNow = false;

                // On collapse the shown list goes back to every item in videoList, so selections
                // made during the search stay attached to the same VideoData objects.
                searchList.clear();
                int size = videoList.size();
                for (int i = 0; i < size; i++) {
                    searchList.add(videoList.get(i));
                }

                if (adapter != null) {
                    adapter.updateList(searchList);
                }

                // Clearing the query leaves the next expanded search starting empty.
                searchView.setQuery("", false);

                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Rebuilds searchList for the query and pushes it to the adapter. When videoList is empty it
     * returns before touching the adapter, which loadFavoriteList does not create for an empty
     * list. An empty query copies every item; otherwise VideoData.search decides each match, so
     * with 4 favorites where only items 1 and 3 match, searchList becomes those two in their
     * original order.
     */
    private boolean searchQuery(String query) {
        int size = videoList.size();
        searchList.clear();

        if (size == 0) {
            return false;
        }

        if (query.length() == 0) {
            for (int i = 0; i < size; i++) {
                searchList.add(videoList.get(i));
            }
        } else {
            for (int i = 0; i < size; i++) {
                // 검색한다.
                boolean result = videoList.get(i).search(query);
                if (result) {
                    searchList.add(videoList.get(i));
                }
            }
        }

        adapter.updateList(searchList);

        return true;
    }

    /**
     * 서브 메뉴 체크 처리 메소드
     */
    public void showCheckSubMenu() {
        Log.d(TAG, "call showCheckSubMenu()");

        int size = searchList.size();
        selectedList.clear();
        selectedJikCamIdList = new long[size];
        selectedJikCamOrientationList = new int[size];

        for (int i = 0; i < size; i++) {
            VideoData data = searchList.get(i);
            if (data.isSelected()) {
                selectedList.add(data.getVideoId());

                // 선택된 영상 아이디와 같은 위치에 저장한다.
                int pos = selectedList.size() - 1;
                // pos is the index of the id just appended, which keeps the two arrays aligned
                // with selectedList even when unselected items lie between selected ones.
                selectedJikCamIdList[pos] = data.getJikcamId();
                selectedJikCamOrientationList[pos] = data.getOrientation();
            }
        }

        Log.d(TAG, "selected data : " + selectedList.size());
        if (selectedList.size() != 0) {
            if (mMode == null) {
                mMode = startActionMode(new SelectionActionMode());
            }
        } else {
            if (mMode != null) {
                mMode.finish();
                mMode = null;
            }

        }
    }

    @Override
    public void onBackPressed() {
        // The slide animation runs after super so it applies to the transition out of this
        // activity.
        super.onBackPressed();
        Animation.run(this, Animation.SLIDE_RIGHT_TO_LEFT);
    }

    /**
     * A null data plays the whole selection through playVideoList; a non-null data plays only that
     * video through playFavoriteVideo. Cancel closes the dialog without playing anything.
     */
    private void showWifiOnlyAlert(final VideoData data) {
        AlertDialog.Builder alert = new AlertDialog.Builder(FavoriteActivity.this).setIcon(R.drawable.ic_notice).setMessage(getString(R.string.toast_msg_wifi_warning))
                .setPositiveButton(getString(R.string.btn_play), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        if(data == null) {
                            playVideoList();    
                        } else {
                            playFavoriteVideo(data);
                        }
                    }
                }).setNegativeButton(getString(R.string.btn_cancel), null);
        alert.show();
    }

    private void playVideoList() {
        // Rebuilds the video ids with the id and orientation arrays, from the visible items.
        showCheckSubMenu();

        // 플러리 로그 전송
        FlurryAgent.logEvent("video run on favorite : list");

        // The player gets the ids together with the matching orientation and jikcam id arrays, and
        // FAV_ONE false marks a list of several videos.
        Intent intent = new Intent(this, PlayerViewActivity.class);
        intent.putExtra(StaticData.VIDEO_ID, selectedList);
        intent.putExtra(StaticData.FROM_FAV, true);
        intent.putExtra(StaticData.FAV_ONE, false); // 영상 여러개
        intent.putExtra(StaticData.ORIENTATION, selectedJikCamOrientationList);
        intent.putExtra(StaticData.JIKCAM_ID, selectedJikCamIdList);
        startActivity(intent);
        Animation.run(this, Animation.SLIDE_LEFT_TO_RIGHT);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button goes back. Every other item falls into default, where only the select
        // item, matched by its title, selects every row through the adapter; showCheckSubMenu then
        // rebuilds the selection and starts the action mode.
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            break;

        default:
            String title = item.getTitle().toString();
            if (title.equals(getString(R.string.menu_select))) {
                if (adapter != null) {
                    adapter.selectAll(true);
                }
            }
            showCheckSubMenu();
            break;
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // 플러리 로그 전송
        FlurryAgent.logEvent("item detail in favorite");

        // 상세 보기를 처리한다.
        // 상세 뷰어를 보여준다.
        Intent detailActivity = new Intent(this, JikcamDetailActivity.class);

        JsonJikCam item = new JsonJikCam();
        VideoData data = searchList.get(position);
        item.jikcamId = data.getJikcamId();
        item.group = data.getGroup();
        item.person = data.getPerson();
        item.title = data.getTitle();
        item.song = data.getSongs();
        item.videoId = data.getVideoId();
        int sex = data.getSex();
        // Only the three known sex values are mapped to strings; any other value leaves item.sex
        // unset.
        switch (sex) {
        case VideoData.MALE:
            item.sex = "male";
            break;
        case VideoData.FEMALE:
            item.sex = "female";
            break;
        case VideoData.MIXED:
            item.sex = "mixed";
            break;
        }
        item.viewCount = 0;
        item.likeCount = -1;
        item.orientation = data.getOrientation();
        item.photographer = data.getMakerId();

        Gson gson = new Gson();
        String json = gson.toJson(item);
        detailActivity.putExtra("JsonJikCam", json);
        startActivity(detailActivity);
        Animation.run(this, Animation.SLIDE_LEFT_TO_RIGHT);
    }

    /**
     * 하나만 재생한다. 카운트 설정을 해준다.
     */
    private void playFavoriteVideo(VideoData data) {
        // 영상 하나 재생 처리한다.
        String videoId = data.getVideoId();

        // 카운트 증가시킨다.
        client.postView(data.getJikcamId());

        // 비디오 아이디는 배열로 넘겨야 한다.
        selectedList.clear();
        // selectedList was cleared just before, so the player receives only this id.
        selectedList.add(videoId);
        selectedJikCamOrientationList = new int[] {
            data.getOrientation()
        };
        selectedJikCamIdList = new long[] {
            data.getJikcamId()
        };

        Intent intent = new Intent(this, PlayerViewActivity.class);
        intent.putExtra(StaticData.VIDEO_ID, selectedList);
        intent.putExtra(StaticData.ORIENTATION, selectedJikCamOrientationList);
        intent.putExtra(StaticData.FROM_FAV, true);
        intent.putExtra(StaticData.FAV_ONE, true);
        intent.putExtra(StaticData.JIKCAM_ID, selectedJikCamIdList);
        startActivity(intent);
        Animation.run(this, Animation.SLIDE_LEFT_TO_RIGHT);

        // 플러리 로그 전송
        FlurryAgent.logEvent("video run on favorite : 1");

        // 선택에 대해 풀어줌..
        showCheckSubMenu();
    }

    /**
     * 영상 아이디 모아두는 함수
     */
    private void makeSelectedList() {
        // Collects only the video ids of the selected items in searchList; unlike showCheckSubMenu
        // it leaves the id and orientation arrays and the action mode untouched.
        int size = searchList.size();
        selectedList.clear();

        for (int i = 0; i < size; i++) {
            VideoData data = searchList.get(i);
            if (data.isSelected()) {
                selectedList.add(data.getVideoId());
            }
        }

    }

    /**
     * Sets the gender icon and highlights the direction button for the current filters. Any gender
     * or direction value not matched by a case shows the all icon or the all button.
     */
    private void updateFilter() {
        switch (selectGender) {
        case StaticData.GENDER_WOMAN:
            imgGender.setImageResource(R.drawable.ic_only_woman);
            break;
        case StaticData.GENDER_MAN:
            imgGender.setImageResource(R.drawable.ic_only_man);
            break;
        default:
            imgGender.setImageResource(R.drawable.ic_all_gender);
            break;
        }

        // Every direction button first goes back to the normal background, so only one stays
        // highlighted after the switch below.
        for (LinearLayout btn : btnDirections) {
            btn.setBackgroundResource(R.drawable.selector_btn_notice);
        }

        switch (selectDirection) {
        case StaticData.DIRECTION_PORT:
            btnDirections[2].setBackgroundResource(R.drawable.bg_option_p);
            break;
        case StaticData.DIRECTION_LAND:
            btnDirections[1].setBackgroundResource(R.drawable.bg_option_p);
            break;
        default:
            btnDirections[0].setBackgroundResource(R.drawable.bg_option_p);
            break;
        }
    }

    /**
     * Reloads the favorites for the current filters, replacing videoList with the list that
     * readAll returns. Every item starts unselected and searchList is refilled with all of them,
     * so any previous search result is dropped. The adapter is replaced only when the list is
     * non-empty; an empty result only hides the list layout and shows the empty text.
     */
    private void loadFavoriteList() {
        // 즐겨 찾기 처리한다.
        // 즐겨찾기 리스트를 보여준다.
        FavoriteDBHandler handler = new FavoriteDBHandler(context);
        // 기존 데이터 clear 처리한다.
        videoList.clear();
        selectedList.clear();
        searchList.clear();
        // 데이터베이스로부터 즐겨찾기 데이터를 읽어온다.
        videoList = handler.readAll(selectGender, selectDirection);
        int size = videoList.size();
        if (size != 0) {
            textEmpty.setVisibility(View.GONE);
            layoutExist.setVisibility(View.VISIBLE);
            for (int i = 0; i < size; i++) {
                videoList.get(i).setSelect(false);

                searchList.add(videoList.get(i));
            }
            adapter = new FavoriteListAdapter(this, searchList);
            listFavorite.setAdapter(adapter);
        } else {
            // 아무것도 없습니다.
            textEmpty.setVisibility(View.VISIBLE);
            layoutExist.setVisibility(View.GONE);
        }
    }

    /**
     * A direction button sets its value directly; the gender button steps selectGender up by one
     * and wraps to 0 at GENDER_MAX, cycling through 0 to GENDER_MAX - 1.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_all:
            selectDirection = StaticData.DIRECTION_ALL;
            break;
        case R.id.btn_land:
            selectDirection = StaticData.DIRECTION_LAND;
            break;
        case R.id.btn_port:
            selectDirection = StaticData.DIRECTION_PORT;
            break;

        case R.id.btn_gender:
            selectGender++;
            if (selectGender == StaticData.GENDER_MAX) {
                selectGender = 0;
            }
            break;
        }

        // Reloading clears every selection, so showCheckSubMenu finishes any open action mode;
        // while searching, the current query is then reapplied to the new videoList.
        loadFavoriteList();
        updateFilter();
        showCheckSubMenu();

        // 서치 중일 때는 다시 검색한다.
        if (searchNow) {
            searchQuery(searchView.getQuery().toString());
        }

    }

    /**
     * Callback for the contextual bar shown while items are selected, offering repeat, shuffle,
     * play, delete and share.
     */
    private final class SelectionActionMode implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            menu.add(getString(R.string.submenu_repeat)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(getString(R.string.submenu_shuffle)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(getString(R.string.submenu_play)).setIcon(R.drawable.ic_play).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(getString(R.string.submenu_delete)).setIcon(android.R.drawable.ic_menu_delete)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.add(getString(R.string.submenu_share)).setIcon(android.R.drawable.ic_menu_share)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

            // Repeat and shuffle are fetched by their add order and later matched by identity; the
            // other actions are matched by title.
            menuRepeatAll = menu.getItem(0);
            menuShuffle = menu.getItem(1);

            updateRepeatShuffleState();
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returns false because nothing in the menu needs updating after creation.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            String title = item.getTitle().toString();

            if (item.equals(menuRepeatAll)) {
                // Flips the stored setting and redraws both icons from the preferences.
                pref.setRepeatAll(!pref.isRepeatAllOn());
                updateRepeatShuffleState();
            } else if (item.equals(menuShuffle)) {
                pref.setShuffle(!pref.isShuffleOn());
                updateRepeatShuffleState();
            } else if (title.equals(getString(R.string.submenu_play))) {
                // 재생한다.
                if (!StaticData.getWifiState(context, pref)) {
                    // Without the Wi-Fi condition that getWifiState checks, the user must confirm
                    // before the list plays.
                    showWifiOnlyAlert(null);
                } else {
                    playVideoList();
                }

            } else if (title.equals(getString(R.string.submenu_delete))) {
                // 삭제 처리한다.
                AlertDialog.Builder builder = new AlertDialog.Builder(FavoriteActivity.this);
                // The dialog cannot be dismissed by touching outside it, so deletion happens only
                // through the yes button.
                builder.setTitle(getString(R.string.msg_delete_from_fav)).setCancelable(false)
                        .setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                deleteFavoriteItem(mode);
                            }

                        }).setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            } else if (title.equals(getString(R.string.submenu_share))) {
                // share에 접근한다.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The share text below reads videoList directly, so selected items hidden by the
                // current search are shared too.
                makeSelectedList();

                StringBuffer buffer = new StringBuffer();
                // cnt numbers the shared entries from 1 across the selected items only; two
                // selected items produce entries 1 and 2, each as "n. person", then the title and
                // a video link on their own lines.
                int count = videoList.size();
                int cnt = 1;

                buffer.append(getString(R.string.app_name) + "\n");

                buffer.append("( https://play.google.com/store/apps/details?id=" + getPackageName() + " )\n\n");

                for (int i = 0; i < count; i++) {
                    VideoData data = videoList.get(i);
                    if (data.isSelected()) {
                        buffer.append(String.format("%d. %s \n- %s\n- %s\n\n",
                            cnt++,
                            data.getPerson(),
                            data.getTitle(),
                            "http://www.youtube.com/watch?v=" + data.getVideoId()));
                    }
                }
                String shareUrl = buffer.toString();
                intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                startActivity(Intent.createChooser(intent, getString(R.string.title_share_chooser)));

            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clears every selection, then sets mMode to null before showCheckSubMenu so that call
            // does not try to finish the mode that is already ending.
            adapter.selectAll(false);
            mMode = null;
            showCheckSubMenu();
        }

        /**
         * The selected items are counted first so the choice to send postUnlike depends on the
         * total selected and not on a running count. The list is walked from the end so that
         * remove(i) does not shift items not yet visited. When the selected count reaches
         * LIMIT_NUMBER_DELETE_CONNECTION, no postUnlike calls are made for any item.
         */
        private void deleteFavoriteItem(ActionMode mode) {
            FavoriteDBHandler handler = new FavoriteDBHandler(context);
            int cntTotal = videoList.size();
            int cntDelete = 0;
            int cntSelectedTotal = 0;

            for (VideoData data : videoList) {
                if (data.isSelected()) {
                    cntSelectedTotal++;
                }
            }

            for (int i = cntTotal - 1; i >= 0; i--) {
                VideoData data = videoList.get(i);

                if (data.isSelected()) {
                    // db로부터 삭제한다.    
                    handler.delete(data.getIndex());

                    // 리스트로부터 삭제한다.
                    videoList.remove(i);
                    cntDelete++;

                    // 10개 이상 선택한 경우에는 서버에 좋아요 취소를 보내지 않는다.
                    if (cntSelectedTotal < StaticData.LIMIT_NUMBER_DELETE_CONNECTION) {
                        client.postUnlike(data.getJikcamId());
                    }
                }
            }

            // The shown list is rebuilt from all remaining favorites, dropping any search filter.
            searchList.clear();
            int size = videoList.size();
            for (int i = 0; i < size; i++) {
                searchList.add(videoList.get(i));
            }
            adapter.updateList(searchList);
            adapter.notifyDataSetChanged();

            // 모두 삭제가 된 경우에는 뒤로 가기 처리한다.
            if (videoList.size() == 0) {
                // With no favorites left the screen closes itself.
                onBackPressed();
            }

            // cntDelete equals the number of rows removed, which the message formats into its
            // text.
            Toast.makeText(context, String.format(getString(R.string.msg_delete_success), cntDelete), Toast.LENGTH_SHORT).show();
            // Finishing the mode calls onDestroyActionMode, which clears the remaining selections
            // and resets mMode.
            mode.finish();
        }

        /**
         * Depends on menuRepeatAll and menuShuffle, which onCreateActionMode assigns before its
         * first call.
         */
        private void updateRepeatShuffleState() {

            if (pref.isRepeatAllOn()) {
                menuRepeatAll.setIcon(R.drawable.ic_repeat_all_on);
            } else {
                menuRepeatAll.setIcon(R.drawable.ic_repeat_all_off);
            }

            if (pref.isShuffleOn()) {
                menuShuffle.setIcon(R.drawable.ic_shuffle_on);
            } else {
                menuShuffle.setIcon(R.drawable.ic_shuffle_off);
            }
        }

    }

}
