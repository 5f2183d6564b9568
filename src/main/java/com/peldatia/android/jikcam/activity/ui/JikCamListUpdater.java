/*
 * Fetches pages of JsonJikCam items through JikCamClient and hands them to a JikCamListAdapter,
 * either replacing the list on renew or appending a page. lastPage holds the next page number,
 * starting at 1, and becomes -1 once the server reports no more items. The static updateNow flag
 * blocks overlapping non-renew requests and is cleared in each request's onFinish. searchList
 * sends a query split on spaces and falls back to updateList when the query is empty; updateList
 * sends a list request filtered by gender and list type.
 */
package com.peldatia.android.jikcam.activity.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.peldatia.android.jikcam.Cons;
import com.peldatia.android.jikcam.R;
import com.peldatia.android.jikcam.StaticData;
import com.peldatia.android.jikcam.activity.MainActivity;
import com.peldatia.android.jikcam.activity.RecommendActivity;
import com.peldatia.android.jikcam.client.JikCamClient;
import com.peldatia.android.jikcam.client.JsonContentSearchRequest;
import com.peldatia.android.jikcam.client.JsonJikCamList;
import com.peldatia.android.jikcam.client.JsonListContentRequest;
import com.peldatia.android.jikcam.db.PreferenceData;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class JikCamListUpdater {
    private static final String TAG = "JikCamListUpdater";

	private Context context;
	/**
	 * Static, so it is shared by all updater instances: a request from one updater blocks
	 * non-renew requests from any other until its onFinish runs.
	 */
	private static boolean updateNow = false;
    /**
     * Page size sent with every request.
     */
    private static final int NUM_LIST_READ = 30;
    /**
     * Server value for the gender filter; an empty string means no filter.
     */
    private String genderFilter = "";
	private JikCamListAdapter adapter;
	private ProgressDialog dialog;
	/**
	 * Next page to request. It is reset to 1 on renew, incremented after each parsed page, set to
	 * -1 when hasMore is false, and pushed further below -1 by each updateList call made after
	 * that.
	 */
	int lastPage = 1;
	private PreferenceData pref;
	
	private int listType;

	public JikCamListUpdater(JikCamListAdapter adapter,
			Context context, ProgressDialog dialog,
			int gender , int listType) {
		this.context = context;
		this.adapter = adapter;
		this.dialog = dialog;
		this.listType = listType;

		setGender(gender);
		
		pref = new PreferenceData(context); 

	}

    public void setListType(int listType) {
		this.listType = listType;
    }
    
    /**
     * Maps the StaticData gender constants to request strings, treating any unknown value like
     * GENDER_ALL.
     */
    public void setGender(int sex) {
		switch (sex) {
		case StaticData.GENDER_WOMAN:
			genderFilter = "female";
			break;
		case StaticData.GENDER_MAN:
			genderFilter = "male";
			break;
		case StaticData.GENDER_ALL:
		default:
			genderFilter = "";
			break;
		}
    }


	/**
	 * False once the last page has been reported, until a renew resets lastPage to 1.
	 */
	public boolean isPossibleUpdate() {
		return lastPage > 0;
	}

    /**
     * Like updateList, a non-renewing call is skipped while a request is in flight; updateNow is
     * set before the search and its onFinish clears it.
     */
    public void searchList(final String query, final boolean isReNew) {
    	if (isReNew) {
    		lastPage = 1;
    	} else {
    		if (lastPage <= -1 || updateNow) return;
    	}
		// An empty query becomes a plain list load with no gender filter, whatever genderFilter
		// holds.
		if (query.length() == 0) {
			lastPage = 1;
            updateList(isReNew, "");
			return ;
		}
		JikCamClient client = new JikCamClient(context);
		
		client.setTimeout(2500);
        // Each space-separated word is sent as its own token. Consecutive spaces produce empty
        // tokens: "a  b" yields "a", "" and "b".
        String[] tokens = query.split(" ");
		
		updateNow = true;
		client.search(
				new JsonContentSearchRequest(lastPage, NUM_LIST_READ, tokens)
				,new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String s) {
						JsonJikCamList list = null;
						super.onSuccess(s);
						// A parse failure logs an analytics event and shows a toast but leaves
						// lastPage unchanged, so the same page is requested next time; onFinish
						// still clears the busy flag.
						try {
							list = new Gson().fromJson(s, JsonJikCamList.class);
						} catch (Exception e) {
							FlurryAgent.logEvent("exception on Gson parsing");
							Toast.makeText(context, context.getString(R.string.msg_error_cannot_get_list_on_server), Toast.LENGTH_SHORT).show();
							return;
						}

						// A null list or a null item list leaves both lastPage and the adapter
						// untouched.
						if (list == null) {
							Cons.log("JsonJikCamList list null ");
						} else if (list.getJikCamList() == null ) {
							Cons.log("JsonJikCamList load 0 ");  // no more contents
						} else {
							Cons.log("JsonJikCamList " + list.getJikCamList().size());
							if (isReNew) {
								adapter.setData(list);
							} else {
								adapter.addData(list);
							}
                            lastPage++;

							if (!list.hasMore()) {
                                lastPage= -1; // no more list
							}
						}
					}
					
					@Override
					public void onFailure(Throwable e, String s) {
						Log.d(TAG, "onFailure - 2");
						// With nothing loaded, the empty layout replaces the list; otherwise the
						// rows already shown stay and only a toast reports the error.
						if (adapter.getCount() < 1) {
							MainActivity.layoutEmpty.setVisibility(View.VISIBLE);
							MainActivity.layoutExist.setVisibility(View.GONE);
						} else {
							Toast.makeText(context, context.getString(R.string.msg_error_cannot_get_list_on_server), Toast.LENGTH_SHORT).show();
						}
						
						super.onFailure(e, s);
					}
					
					@Override
					public void onFinish() {
						Log.d(TAG, "updateList - 3 - updateNow is false");
						// The dialog reference is dropped after dismissal, so later first-page
						// loads by this updater show no progress dialog.
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
							dialog = null;
						}
                        updateNow = false;
					}
				});		
	}

    public void updateList(boolean isReNew) {
        updateList(isReNew, genderFilter);
    }

    public void updateList(final boolean isReNew, String gender) {
    	if (updateNow && !isReNew) {
			Log.d(TAG, "updateList - 1 - updateNow is true");
    		return ;
    	}
        if (isReNew)
            lastPage = 1;
    	
        updateNow = true;
    	// Once the list is exhausted, the busy flag stays set for 1.5 s to absorb repeated
    	// triggers. The no-more toast shows only when lastPage is exactly -1, and the decrement
    	// keeps later calls silent.
    	if (lastPage <= -1) {
    		new Handler().postDelayed(new Runnable(){

				@Override
				public void run() {
					updateNow = false; // reset after 1.5 sec
				}}, 1500);
    		
			if (lastPage == -1) {
				if (!isReNew)
					Toast.makeText(context, context.getString(R.string.msg_toast_list_no_more), Toast.LENGTH_SHORT).show();
			}
    		
    		lastPage--;
    		return ;
    	}

		// On a non-renew load, RecommendActivity opens when the preferences need no wifi alert and
		// the alert timing has come; the request continues either way. FLAG_ACTIVITY_NEW_TASK lets
		// the start work from a non-Activity context.
		if (!isReNew && !pref.needWifiAlert() && pref.isAlertTiming()) {
			Intent intent = new Intent(context, RecommendActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
    	
    	JikCamClient client = new JikCamClient(context);
		
		client.setTimeout(2500);
		
		Log.d(TAG, "JsonContentRequest : " + lastPage);
		// Only the first page shows the loading dialog.
		if (lastPage == 1) {
			if (dialog != null) {
				dialog.setMessage(context.getString(R.string.msg_loading));
				dialog.show();
			}
		}

		client.search(
				new JsonListContentRequest(lastPage,
                        NUM_LIST_READ, gender, listType)
				,new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String s) {
						JsonJikCamList list = null;
						super.onSuccess(s);
						try {
							list = new Gson().fromJson(s, JsonJikCamList.class);
						} catch (Exception e) {
							FlurryAgent.logEvent("exception on Gson parsing");
							Toast.makeText(context, context.getString(R.string.msg_error_cannot_get_list_on_server), Toast.LENGTH_SHORT).show();
							return;
						}

						if (list == null) {
							Cons.log("JsonJikCamList list null ");
						} else if (list.getJikCamList() == null ) {
							Cons.log("JsonJikCamList load 0 ");  // no more contents
						} else {
							Cons.log("JsonJikCamList " + list.getJikCamList().size());
							if (isReNew) {
								adapter.setData(list);
							} else {
								adapter.addData(list);
							}
							lastPage++;

							if (!list.hasMore()) {
								lastPage  = -1; // no more list
							}
							// A successful page shows the content layout and hides the empty one.
							MainActivity.layoutEmpty.setVisibility(View.GONE);
							MainActivity.layoutExist.setVisibility(View.VISIBLE);
						}
					}
					
					@Override
					public void onFailure(Throwable e, String s) {
						Log.d(TAG, "onFailure - 2");
						if (adapter.getCount() < 1) {
							MainActivity.layoutEmpty.setVisibility(View.VISIBLE);
							MainActivity.layoutExist.setVisibility(View.GONE);
						} else {
							Toast.makeText(context, context.getString(R.string.msg_error_cannot_get_list_on_server), Toast.LENGTH_SHORT).show();
						}
						super.onFailure(e, s);
					}
					
					@Override
					public void onFinish() {
						Log.d(TAG, "updateList - 3 - updateNow : " + updateNow );

						// The finally block runs even when dismiss throws, so the dialog reference
						// and the busy flag are cleared in every case.
						try {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						} catch (Exception e) {
							return;
						} finally {
							dialog = null;
							updateNow = false;
						}
					}

				});		
	}
}
