/*
 * Runs the main screen: a scrolling list of video items with a "hot" item header, a
 * popularity/latest toggle, a gender filter that cycles on tap, and an action-bar search shown
 * only in Korean locales. onCreate reads saved preferences, then matchingResources wires the views
 * and creates the hot loader and the list updater, which fetch data into the header and the
 * adapter. The hot loader reports back through handlerHotLoader, whose messages set
 * hotItemLoadState and header visibility. The scroll listener pages more rows, choosing search
 * paging when the static searchMore flag is set and the header is hidden. Item taps open a detail
 * screen; play callbacks start the player, asking first when the Wi-Fi check fails.
 */
package com.peldatia.android.jikcam.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.SearchView;
import com.peldatia.android.jikcam.LogHelper;
import com.peldatia.android.jikcam.R;
import com.peldatia.android.jikcam.StaticData;
import com.peldatia.android.jikcam.activity.ui.Animation;
import com.peldatia.android.jikcam.activity.ui.JikCamHotLoader;
import com.peldatia.android.jikcam.activity.ui.JikCamListAdapter;
import com.peldatia.android.jikcam.activity.ui.JikCamListUpdater;
import com.peldatia.android.jikcam.client.JikCamClient;
import com.peldatia.android.jikcam.client.JsonJikCam;
import com.peldatia.android.jikcam.db.PreferenceData;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Handles list row taps through onItemClick and the two list-type buttons through onClick.
 */
public class MainActivity extends SherlockActivity implements AdapterView.OnItemClickListener, View.OnClickListener{

	private static final String TAG = "MainActivity";

	/**
	 * Assigned in matchingResources; being static, they hold the views of the most recently
	 * created instance of this activity.
	 */
	public static LinearLayout layoutEmpty;
	public static LinearLayout layoutExist;

    /**
     * When true in a debuggable build, onCreate clears all preferences.
     */
    public static boolean DEBUG = false;
	/**
	 * True while the search action view is expanded; the scroll listener then pages search results
	 * with searchQuery instead of the normal list.
	 */
	public static boolean searchMore = false;
	public static boolean isDebuggable = false;

	public ListView listView;

	private Context context;
	private Locale locale;
	private PreferenceData pref;
    private JikCamClient client;
    private SearchView searchView;
    private MenuItem menuSearch;

    /**
     * Receives the hot loader's result: what == 1 means a hot item was loaded, anything else hides
     * the header.
     */
    private Handler handlerHotLoader;
    
	private JikCamListAdapter jikCamListAdapter;
	private JikCamListUpdater jikCamListUpdater;
	private JikCamHotLoader jikCamHotLoader;

    private LinearLayout layoutHeader;
	private LinearLayout layoutHot;
    private LinearLayout layoutNotice;
    private ProgressDialog progressDialog;
    private Button btnReload;

    private Button btnPopul;
    private Button btnLatest;

	/**
	 * Latest text from onQueryTextChange, reused when scrolling fetches further search pages.
	 */
	private String searchQuery = "";
	private int listType;

    //gender filter
    private ImageView imgGender;
	private LinearLayout layoutBtnGender;
    /**
     * Stays within 0..GENDER_MAX-1 because the gender button wraps it to 0; persisted on every
     * change.
     */
    private int genderFilter = StaticData.GENDER_ALL;

    /**
     * Becomes true on the first what == 1 message and is never reset here; setHotItemUI shows the
     * header for the latest list only after that.
     */
    private boolean hotItemLoadState = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
        handlerHotLoader = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1) {
                    hotItemLoadState = true;
                    showLayoutHot(true);
                } else {
                    showLayoutHot(false);
                }
                return true;
            }
        });
		context = this;
        locale = context.getResources().getConfiguration().locale;
        pref = new PreferenceData(context);
		// listType is read before the debug clear below, so a cleared preference takes effect for
		// it only on the next launch, while genderFilter is read after the clear.
		listType = pref.getListType();
        if (pref.needWifiAlert()){
            Intent intent = new Intent(this, WifiWarnActivity.class);
            startActivity(intent);
        }

        getSupportActionBar().setIcon(R.drawable.logo);


		// FLAG_DEBUGGABLE is one bit of the flags word; any non-zero result of the mask means the
		// build is debuggable.
		isDebuggable =  ( 0 != ( getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) );
		if(isDebuggable) {
			Toast.makeText(context, "Debug mode Now !", Toast.LENGTH_SHORT).show();
            if (DEBUG) pref.clear();
		}

		// The adapter must exist before matchingResources, which hands it to the ListView and the
		// updater.
		jikCamListAdapter = new JikCamListAdapter(this);
        genderFilter = pref.getMainGenderFilter();
		matchingResources();

        jikCamListAdapter.setPlayCallBackListener(new JikCamListAdapter.CallBackListener() {
            @Override
            public void onPlay(JsonJikCam item) {
                itemClickProcessing(item);
            }
        });

        // jikCamHotLoader is created inside matchingResources, so this must come after that call.
        jikCamHotLoader.setPlayCallBackListener(new JikCamHotLoader.CallBackListener() {
            @Override
            public void onPlay(JsonJikCam item) {
                itemClickProcessing(item);
            }
        });
	    // Both calls touch views found in matchingResources; setHotItemUI also applies the saved
	    // listType to the buttons.
	    updateGenderIcon();
        setHotItemUI();


    }

    /**
     * Plays at once when getWifiState allows it; otherwise shows a dialog whose play button still
     * calls playVideo.
     */
    private void itemClickProcessing(JsonJikCam item){
        if (!StaticData.getWifiState(context, pref)) {
            showWifiOnlyAlert(item);
        } else  {
            playVideo(item);
        }
    }

	private void matchingResources() {
        layoutEmpty = (LinearLayout) findViewById(R.id.layout_empty);
    	btnReload = (Button) findViewById(R.id.btn_reload);
        layoutExist = (LinearLayout) findViewById(R.id.layout_exist);
		listView = (ListView) findViewById(R.id.list);

        // The header is inflated without a parent and holds layoutHot, whereas layoutNotice is
        // looked up in the activity layout itself.
        layoutHeader = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_list_header,null);
		layoutHot = (LinearLayout) layoutHeader.findViewById(R.id.layout_list_hot);
        layoutNotice = (LinearLayout) findViewById(R.id.layout_list_notice);

        btnPopul = (Button) findViewById(R.id.btn_popularity);
        btnLatest = (Button) findViewById(R.id.btn_latest);
        btnPopul.setOnClickListener(this);
        btnLatest.setOnClickListener(this);

        layoutBtnGender = (LinearLayout) findViewById(R.id.btn_gender);
        imgGender = (ImageView) findViewById(R.id.img_gender);


		// Forces a fresh list load and reloads the hot item; the null checks cover taps before the
		// updater or loader exists.
		btnReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(jikCamListUpdater != null)
					jikCamListUpdater.updateList(true);

				if(jikCamHotLoader != null)
					jikCamHotLoader.load();
			}
		});


        layoutBtnGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cycles the filter, wrapping to 0 at GENDER_MAX, then saves it, updates the icon
                // and reloads the list from scratch with the new gender.
                genderFilter++;
                if (genderFilter >= StaticData.GENDER_MAX) {
                    genderFilter = 0;
                }
                pref.setMainGenderFilter(genderFilter);
                updateGenderIcon();
                jikCamListUpdater.setGender(genderFilter);
                jikCamListUpdater.updateList(true);
            }
        });

        // hot item loader add
		jikCamHotLoader = new JikCamHotLoader(this, layoutHot, handlerHotLoader);
		// The result comes back through handlerHotLoader, which decides whether the header is
		// shown.
		jikCamHotLoader.load();

		layoutHot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("hot item detail");
				Intent detailActivity = new Intent(MainActivity.this, JikcamDetailActivity.class);
				Gson gson = new Gson();
				// Sends the loaded hot item as JSON under the same "JsonJikCam" key that
				// startDetailActivity uses.
				String json = gson.toJson(jikCamHotLoader.getData());
				detailActivity.putExtra("JsonJikCam", json);
                MainActivity.this.startActivity(detailActivity);
                Animation.run(MainActivity.this, Animation.SLIDE_LEFT_TO_RIGHT);
			}
		});


		// add hot item header to the list
		listView.addHeaderView(layoutHeader);
		listView.setAdapter(jikCamListAdapter);

		listView.setOnItemClickListener(this);

		
        client = new JikCamClient(this);
        progressDialog = new ProgressDialog(this);
		// Created last in this method; the gender listener above uses it only when tapped, after
		// this line has run.
		jikCamListUpdater = new JikCamListUpdater(jikCamListAdapter, context, progressDialog, genderFilter, listType);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
				if(jikCamListUpdater != null){
					final int RELOAD_THRESHOLD = 5;
					// Loads more once the last visible row is within five of the end; for example,
					// 10 first visible plus 8 visible plus 5 is 23, which triggers at a total of
					// 23.
					if(firstVisibleItem + visibleItemCount + RELOAD_THRESHOLD >= totalItemCount) {
						Log.d(TAG, "updater.updateList() call ");
						// A hidden header and searchMore together mean search mode, so the next
						// search page (false) is fetched instead of the normal list.
						if(layoutHot.getVisibility() == LinearLayout.GONE && searchMore)
							jikCamListUpdater.searchList(searchQuery, false);
						else
							jikCamListUpdater.updateList(false);
					}
				}
			}

		});
	}

    private void updateGenderIcon() {
        // Any value other than woman or man, including GENDER_ALL, shows the all-gender icon.
        switch (genderFilter) {
            case StaticData.GENDER_WOMAN :
                imgGender.setImageResource(R.drawable.ic_only_woman);
                break;
            case StaticData.GENDER_MAN :
                imgGender.setImageResource(R.drawable.ic_only_man);
                break;
            default :
                imgGender.setImageResource(R.drawable.ic_all_gender);
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, including right after onCreate; the adapter is
		// redrawn after its updateKorToEng call.
		if(jikCamListAdapter !=null) {
			jikCamListAdapter.updateKorToEng();
			jikCamListAdapter.notifyDataSetChanged();
		}
		if(jikCamHotLoader != null) {
			jikCamHotLoader.updateKorToEng();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Ends the analytics session opened in onStart, keeping the two calls paired per visible
		// period.
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, StaticData.FLURRY_KEY);
		FlurryAgent.onPageView();
	}

    public JikCamClient getClient() {
        return client;
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {

    	// The themed context keeps the search field styled like the action bar.
    	searchView = new SearchView(getSupportActionBar().getThemedContext());
    	searchView.setQueryHint(getString(R.string.msg_favorite_search_hint));
    	
    	searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
    		
			@Override
			public boolean onQueryTextSubmit(String query) {
				Log.d(TAG, "onQueryTextSubmit : "+query);
				return false;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
				Log.d(TAG, "onQueryTextChange : "+newText);
				// Every keystroke starts a new search (true) and stores the text for later paging.
				searchQuery = newText;
				jikCamListUpdater.searchList(newText, true);
				return false;
			}
		});
    	// The search item must be added first, because menuSearch is taken below as getItem(0).
    	menu.add(getString(R.string.menu_search)).setIcon(R.drawable.btn_search_n).setActionView(searchView).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        menu.add(getString(R.string.title_activity_favorite)).setIcon(R.drawable.btn_favbox_n).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT|MenuItem.SHOW_AS_ACTION_IF_ROOM);
		SubMenu moreSubMenu = menu.addSubMenu(getString(R.string.menu_more));
        MenuItem moreMenu = moreSubMenu.getItem();
        moreMenu.setIcon(R.drawable.btn_menu_n);
        moreMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT|MenuItem.SHOW_AS_ACTION_IF_ROOM);

        moreSubMenu.add(getString(R.string.title_activity_setting)).setIcon(R.drawable.ico_settings_n).setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        moreSubMenu.add(getString(R.string.send_request_to_developer)).setIcon(R.drawable.ic_report).setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // This item sits on the top menu and is never shown as an action.
        menu.add(getString(R.string.send_email_to_developer)).setIcon(android.R.drawable.ic_menu_send).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		
        menuSearch = menu.getItem(0);
        menuSearch.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				Log.d(TAG, "onMenuItemActionExpand");
				showLayoutHot(false);
				jikCamListAdapter.setData(null);
				searchMore =true;
				return true;
			}
			
			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				Log.d(TAG, "onMenuItemActionCollapse");
				showLayoutHot(true);
				searchMore =false;
				// On collapse, an empty query gives updateList(false), while leftover search text
				// forces a fresh load (true) to replace the search results.
				if(searchView.getQuery().toString().length() == 0)
					jikCamListUpdater.updateList(false);
				else 
					jikCamListUpdater.updateList(true);
				return true;
			}
		});
		
        // Search is shown only for Locale.KOREA or Locale.KOREAN; every other locale hides it.
        if(!locale.equals(Locale.KOREA) && !locale.equals(Locale.KOREAN)){
        	menuSearch.setVisible(false);
        }
        else{
        	menuSearch.setVisible(true);
        }
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		// Items are matched by title against string resources, so titles must stay distinct;
		// unmatched items such as search or the "more" entry fall through and still return true.
		if(item.getTitle().equals(getString(R.string.title_activity_favorite))){
			Intent intent = new Intent(this, FavoriteActivity.class);
			startActivity(intent);
            Animation.run(this, Animation.SLIDE_LEFT_TO_RIGHT);
		}
		else if(item.getTitle().equals(getString(R.string.title_activity_setting))){
			Intent intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
            Animation.run(this, Animation.SLIDE_LEFT_TO_RIGHT);
		}
        else if(item.getTitle().equals(getString(R.string.send_email_to_developer))){
        	LogHelper helper = new LogHelper(this, "support@mail.example", "jik");
        	helper.send();
        }
        else if(item.getTitle().equals(getString(R.string.send_request_to_developer))) {
            String link;
            Locale locale = context.getResources().getConfiguration().locale;
            // The feedback page is chosen by locale: Korean, Japanese, or English for everything
            // else.
            if (locale.equals(Locale.KOREA) || locale.equals(Locale.KOREAN)) {
                link = "http://feedback.example/ko";
            } else if (locale.equals(Locale.JAPAN) || locale.equals(Locale.JAPANESE)) {
                link = "http://feedback.example/ja";
            } else {
                link = "http://feedback.example/en";
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(intent);
        }

		return true;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Log.d(TAG, "call position : " + position);

        // 상단 Hot 아이템 무시
        if (position < 1) {
            return;
        }

        // 배너 처리 및 배너 광고 클릭시 무시
        JsonJikCam item;
        // getItem takes a data index that skips the header and the banner; if BANNER_POSITION were
        // 3, positions 1–3 map to 0–2, position 4 is the banner and is ignored, and position 5
        // maps to 3.
        if (position < JikCamListAdapter.BANNER_POSITION + 1)
            item = jikCamListAdapter.getItem(position - 1);
        else if (position == JikCamListAdapter.BANNER_POSITION + 1) {
            return;
        } else
            item = jikCamListAdapter.getItem(position - 2);


        // Rows without a video id cannot open a detail screen, so only an error toast is shown.
        if (item == null || item.videoId == null || item.videoId.length() == 0) {
            Toast.makeText(context, getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
            return;
        }


        startDetailActivity(item);
    }

    /**
     * The item travels as a Gson JSON string under "JsonJikCam"; the detail screen must read that
     * key.
     */
    private void startDetailActivity(JsonJikCam item) {
        FlurryAgent.logEvent("item detail");
        Intent detailActivity = new Intent(this, JikcamDetailActivity.class);
        Gson gson = new Gson();
        String json = gson.toJson(item);
        detailActivity.putExtra("JsonJikCam", json);
        this.startActivity(detailActivity);
        Animation.run(this, Animation.SLIDE_LEFT_TO_RIGHT);

    }

    /**
     * The player receives one-element collections of id, orientation and jikcam id; a null item
     * does nothing.
     */
    private void playVideo(JsonJikCam item) {
        if (item != null) {
            Intent videoActivity = new Intent(this, PlayerViewActivity.class);
            ArrayList<String> videoId = new ArrayList<String>();
            videoId.add(item.videoId);
            videoActivity.putExtra(StaticData.VIDEO_ID, videoId);
            videoActivity.putExtra(StaticData.ORIENTATION, new int[] {item.orientation});
            videoActivity.putExtra(StaticData.JIKCAM_ID, new long[] {item.jikcamId});
            this.startActivity(videoActivity);
            FlurryAgent.logEvent("video run on main");
            Animation.run(this, Animation.SLIDE_LEFT_TO_RIGHT);
        }
    }

    /**
     * Cancel only dismisses the dialog; play starts the video despite the Wi-Fi check.
     */
    private void showWifiOnlyAlert(final JsonJikCam item) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_notice)
                .setMessage(getString(R.string.toast_msg_wifi_warning))
                .setPositiveButton(getString(R.string.btn_play), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        playVideo(item);
                    }
                })
                .setNegativeButton(getString(R.string.btn_cancel), null);

        alert.show();
    }


    @Override
    public void onClick(View v) {
        // Views other than the two buttons leave listType unchanged but still save it and reload
        // the list.
        switch (v.getId()) {
            case R.id.btn_popularity :
                listType = StaticData.LIST_TYPE_POPUL;
                break;
            case R.id.btn_latest :
                listType = StaticData.LIST_TYPE_LATEST;
                break;
        }
        updateListTypeUI();
    }

    /**
     * Applies the button and header state first, then saves the type and reloads the list from
     * scratch with it.
     */
    private void updateListTypeUI() {
        setHotItemUI();
        pref.setListType(listType);
        jikCamListUpdater.setListType(listType);
        jikCamListUpdater.updateList(true);
    }

    /**
     * Popularity always hides the header; latest shows it only once a hot item has loaded, and
     * otherwise leaves its visibility as it was.
     */
    private void setHotItemUI() {
        switch (listType) {
            case StaticData.LIST_TYPE_POPUL :
                layoutHot.setVisibility(View.GONE);
                btnLatest.setSelected(false);
                btnPopul.setSelected(true);
                break;
            case StaticData.LIST_TYPE_LATEST :
                if (hotItemLoadState)
                    layoutHot.setVisibility(View.VISIBLE);
                btnLatest.setSelected(true);
                btnPopul.setSelected(false);
                break;
        }
    }

    /**
     * An empty person text means there is no hot item, so the method returns without changing
     * either layout; showing also reveals the notice, while hiding removes both.
     */
    private void showLayoutHot(boolean isVisible) {
        if (isVisible) {
           TextView person = (TextView) layoutHot.findViewById(R.id.text_person);
           if (person.getText().toString().length() == 0) {
               return;
           }
            if (listType == StaticData.LIST_TYPE_LATEST) {
                layoutHot.setVisibility(View.VISIBLE);
            } else {
                layoutHot.setVisibility(View.GONE);
            }
            layoutNotice.setVisibility(View.VISIBLE);
        } else {
            layoutNotice.setVisibility(View.GONE);
            layoutHot.setVisibility(View.GONE);
        }
    }





}
