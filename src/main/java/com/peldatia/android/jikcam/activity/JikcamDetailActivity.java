/*
 * Shows the detail screen for one video item handed in as JSON through the launching intent, and
 * lets the user play it, open it on YouTube, favorite it, share it to the Facebook timeline and
 * read, add, delete or report its comments. onCreate parses the item, builds the clients and binds
 * the views; matchingResources then fires two async requests: the YouTube thumbnail/duration
 * lookup and a comment-count lookup that either creates the count record or loads the first
 * comments. Network callbacks write back into shared fields (imgUrl, the duration TextView,
 * commentAdapter), which the Facebook share later reads. Facebook login state arrives through
 * onLoginStatusUpdate and gates commenting and sharing.
 */
package com.peldatia.android.jikcam.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.peldatia.android.jikcam.BackCheckEditText;
import com.peldatia.android.jikcam.R;
import com.peldatia.android.jikcam.StaticData;
import com.peldatia.android.jikcam.activity.ui.Animation;
import com.peldatia.android.jikcam.activity.ui.CommentListAdapter;
import com.peldatia.android.jikcam.client.JikCamClient;
import com.peldatia.android.jikcam.client.JsonJikCam;
import com.peldatia.android.jikcam.client.UTubeClient;
import com.peldatia.android.jikcam.client.YoutubeJson;
import com.peldatia.android.jikcam.client.comment.CommentClient;
import com.peldatia.android.jikcam.client.comment.bean.JsonComment;
import com.peldatia.android.jikcam.client.comment.bean.JsonCommentCountObject;
import com.peldatia.android.jikcam.client.comment.bean.JsonCommentList;
import com.peldatia.android.jikcam.client.comment.bean.JsonCommentRequest;
import com.peldatia.android.jikcam.db.FavoriteDBHandler;
import com.peldatia.android.jikcam.db.PreferenceData;
import com.peldatia.android.jikcam.db.VideoData;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class JikcamDetailActivity extends SimpleFacebookActivity {

	/**
	 * Log tag used by every Log call in this class.
	 */
	private final String TAG = JikcamDetailActivity.class.getSimpleName();

	/**
	 * Selects the message shown by showFacebookLoginAlert; any value other than ALERT_TYPE_SHARE
	 * gets the comment message.
	 */
	private static final int ALERT_TYPE_COMMENT = 0;
	private static final int ALERT_TYPE_SHARE = 1;
	/**
	 * Facebook permission that publishFacebook checks for and requests before posting to the feed.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");

	private JikCamClient client;
	private FavoriteDBHandler dbHandler;
	private Context context;
	private PreferenceData pref;

	private ViewHolder view;

	private JsonJikCam item;
	private TextView textDuration;
	private TextView textViewCount;
	private String imgUrl;
	private SmartImageView itemImage;
	private FrameLayout layoutThumb;

	/**
	 * Read once from preferences in onCreate and passed to every StaticData.getConvertText call,
	 * so a preference change is only seen by a newly created screen.
	 */
	private boolean korToEng = false;

	/**
	 * Static, so the last login state reported to any instance of this activity is shared by all
	 * of them and survives recreation of the screen.
	 */
	private static boolean mFacebookLogin = false;

	private MenuItem menuYoutube;
	private MenuItem menuShare;
	private MenuItem menuReport;
	
	private ListView commentList;
	private CommentListAdapter commentAdapter;
	private BackCheckEditText commentEdit;
	
	/**
	 * Time in milliseconds of the last comment send; 0 lets the first attempt through the
	 * 10-second throttle in processingCommentAdd.
	 */
	private long commentWriteTime = 0L;
	private boolean runFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is inflated and the item parsed before matchingResources, which needs both
		// the views and item.videoId/jikcamId.
		setContentView(R.layout.activity_jikcam_detail);

		String json = getIntent().getStringExtra("JsonJikCam");
		item = new Gson().fromJson(json, JsonJikCam.class);

		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.logo);

		context = this;
		dbHandler = new FavoriteDBHandler(context);
		client = new JikCamClient(this);
		pref = new PreferenceData(context);
		// Conversion flag taken from preferences; the ViewHolder uses it for every displayed name,
		// song and title.
		korToEng = pref.isOnKorToEng();

		matchingResources();

		// Runs after the views and commentAdapter exist, so onLoginStatusUpdate, which
		// dereferences commentAdapter, finds it set if it is called after this point.
		super.onCreate(savedInstanceState);
	}

	/**
	 * Binds the header views, starts the thumbnail and comment-count requests, then fills the text
	 * fields. view.setItem must run before setCommentRelatedResources, because the comment hint is
	 * built from view.getFaceBookTitle(), which reads the person text set here.
	 */
	private void matchingResources() {

		textDuration = (TextView) findViewById(R.id.text_duration);
		layoutThumb = (FrameLayout) findViewById(R.id.layout_thumb);
		itemImage = (SmartImageView) findViewById(R.id.img_thumb);
		textViewCount = (TextView) findViewById(R.id.text_view_count);
		LinearLayout playlayout = (LinearLayout) findViewById(R.id.btn_play);
		playlayout.setOnClickListener(videoClickListener);
		itemImage.setOnClickListener(videoClickListener);

		getYoutubeJson(item.videoId);
		getCommentCount(item.jikcamId);

		LinearLayout itemlayout = (LinearLayout) findViewById(R.id.layout_bg);
		view = new ViewHolder(itemlayout);
		view.setItem(item);
		
		setCommentRelatedResources();
	}
	
	/**
	 * Wires the comment list adapter, with delete and report confirmation dialogs, and the comment
	 * input. The input hides the thumbnail area while it has focus and shows it again when focus
	 * is lost, so the list and keyboard get room while typing.
	 */
	private void setCommentRelatedResources() {
		
		commentList = (ListView) findViewById(R.id.comment_list);
		
		commentAdapter = new CommentListAdapter(this);
		commentAdapter.setCallBackListener(new CommentListAdapter.CallBackListener() {
			@Override
			public void onDeleteComment(final JsonComment comment, final int position) {
				
				AlertDialog.Builder alert = new AlertDialog.Builder(JikcamDetailActivity.this)
										.setIcon(R.drawable.ic_notice)
										.setMessage(getString(R.string.alert_msg_del_comment))
										.setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												 removeComment(comment, position);
											}
										})
										.setNegativeButton(getString(R.string.btn_cancel), null);
				alert.show();
				
			}
			@Override
			public void onReportComment(final JsonComment comment, final int position) {
				AlertDialog.Builder alert = new AlertDialog.Builder(JikcamDetailActivity.this)
										.setIcon(R.drawable.ic_notice)
										.setMessage("댓글 신고하기")
										.setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												reportComment( comment, position );
											}
										})
										.setNegativeButton(getString(R.string.btn_cancel), null);
				alert.show();
			}
		});
		commentList.setAdapter(commentAdapter);
		
		commentEdit = (BackCheckEditText) findViewById(R.id.comment_edit);
		// Only the exact string "male" selects the male hint; every other value gets the female
		// one. The hint embeds the displayed person text.
		if ( item.sex.equals("male") ) {
			commentEdit.setHint(String.format(getString(R.string.hint_comment_format_male), view.getFaceBookTitle()));
		} else {
			commentEdit.setHint(String.format(getString(R.string.hint_comment_format_female), view.getFaceBookTitle()));
		}
		commentEdit.setOnEditTextImeBackListener(new BackCheckEditText.EditTextImeBackListener() {
			@Override
			public void onImeBack() {
				// Clearing focus on IME back fires the focus listener below, which shows the
				// thumbnail again.
				commentEdit.clearFocus();
			}
		});
		
		findViewById(R.id.add_comment_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				processingCommentAdd();
			}
		});
		
		commentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if ( actionId == EditorInfo.IME_ACTION_DONE ) {
					processingCommentAdd();
				}
				// Returning false leaves the event unconsumed, so the editor's default handling of
				// the action still runs after the send attempt.
				return false;
			}
		});
		
		commentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if ( hasFocus ) {
					layoutThumb.setVisibility( View.GONE );
				} else {
					layoutThumb.setVisibility( View.VISIBLE );
				}
			}
		});
	}
	
	@Override
	public void onLoginStatusUpdate( boolean loginState ) {
		mFacebookLogin = loginState;
		commentAdapter.setFaceBookLogin( loginState );
		if ( menuShare != null ) {
			menuShare.setVisible( loginState );
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		menu.add(getString(R.string.submenu_share)).setIcon(R.drawable.selector_btn_facebook_upload)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		menu.add("YouTube").setIcon(R.drawable.ic_ut)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		// getItem indexes follow the add order: share is 0 and YouTube is 1. These references are
		// what onMenuItemSelected compares against.
		menuShare = menu.getItem(0);
		menuYoutube = menu.getItem(1);

		Locale locale = this.getResources().getConfiguration().locale;
		// The report item exists only for the KOREA or KOREAN locale; elsewhere menuReport stays
		// null, and item.equals(null) in onMenuItemSelected is then always false.
		if ( locale.equals(Locale.KOREA) || locale.equals(Locale.KOREAN) ) {
			menu.add("영상 오류 신고하기").setIcon(android.R.drawable.ic_menu_send).setShowAsAction(0);
			menuReport = menu.getItem(2);
		} else {
			menuReport = null;
		}

		menuShare.setVisible(mFacebookLogin);

		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Sends the typed comment after three checks in order: the 10-second throttle, Facebook login,
	 * then a minimum length of 3 characters. For example, after a send at t=100000 ms, a try at
	 * 105000 ms gives 5000, which is not above 10000, so the too-fast toast shows; at 110001 ms it
	 * passes. "ab" is rejected as too short.
	 */
	private void processingCommentAdd() {
		// at most one comment every 10 seconds
		if ( (System.currentTimeMillis() - commentWriteTime) > 10000L ) {
			if ( !mFacebookLogin ) {
				showFacebookLoginAlert( ALERT_TYPE_COMMENT );
			} else {
				String contents = commentEdit.getText().toString();
				
				if ( contents.length() < 3 ) {
					Toast.makeText(context, getString(R.string.toast_msg_comment_too_short), Toast.LENGTH_SHORT).show();
				} else {
					// The timestamp is set before the request finishes, so a failed send still
					// counts toward the throttle.
					commentWriteTime = System.currentTimeMillis();
					addComment( item.jikcamId , contents );
					commentEdit.setText("");
					commentEdit.clearFocus();
					// Set explicitly as well as through clearFocus, so the thumbnail is visible
					// again after sending.
					layoutThumb.setVisibility( View.VISIBLE );
					
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
				}
			}
		} else {
			Toast.makeText(context, getString(R.string.toast_msg_too_fast_write), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Explains why Facebook login is needed and offers to open SettingActivity; ALERT_TYPE_SHARE
	 * switches to the share message.
	 */
	private void showFacebookLoginAlert(int loginType) {
		String msg = getString(R.string.alert_msg_facebook);
		if ( loginType == ALERT_TYPE_SHARE ) {
			msg = getString(R.string.alert_facebook_share_msg);
		}
		// default Comment
		
		AlertDialog.Builder alert  = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.alert_title_facebook_login)).setMessage(msg)
				.setPositiveButton(getString(R.string.btn_login), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(JikcamDetailActivity.this, SettingActivity.class);
						startActivity(intent);
						Animation.run(JikcamDetailActivity.this, Animation.SLIDE_LEFT_TO_RIGHT);
					}
				}).setNegativeButton(getString(R.string.btn_cancel), null);
		alert.show();
	}

	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, StaticData.FLURRY_KEY);
		FlurryAgent.onPageView();
	}

	/**
	 * Only the Facebook authorization request code is forwarded to the active session, which
	 * completes the login or permission flow started from this screen; other codes only reach the
	 * superclass.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Log.i("onActivityResult", "requestCode:" + requestCode);
		Log.i("onActivityResult", "resultCode:" + resultCode);
		switch (requestCode) {
		case Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE:
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, intent);
			break;
		}
	}

	/**
	 * Shared by the play button and the thumbnail. When StaticData.getWifiState reports false for
	 * the current preferences, the user must confirm before playback.
	 */
	private View.OnClickListener videoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!StaticData.getWifiState(context, pref)) {
				showWifiOnlyAlert(item);
			} else {
				playVideo(item);
			}
		}
	};

	private void showWifiOnlyAlert(final JsonJikCam item) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this)
				.setIcon(R.drawable.ic_notice)
				.setMessage(getString(R.string.toast_msg_wifi_warning))
				.setPositiveButton(getString(R.string.btn_play), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						playVideo(item);
					}
				}).setNegativeButton(getString(R.string.btn_cancel), null);
		alert.show();
	}

	/**
	 * The player takes lists and arrays, so this single item is wrapped as one-element extras:
	 * video id list, orientation array and id array.
	 */
	private void playVideo(JsonJikCam item) {
		Intent videoActivity = new Intent(this, PlayerViewActivity.class);
		ArrayList<String> videoId = new ArrayList<String>();
		videoId.add(item.videoId);
		videoActivity.putExtra(StaticData.VIDEO_ID, videoId);
		videoActivity.putExtra(StaticData.ORIENTATION, new int[] { item.orientation });
		videoActivity.putExtra(StaticData.JIKCAM_ID, new long[] { item.jikcamId });
		startActivity(videoActivity);
		FlurryAgent.logEvent("video run on detail");
		Animation.run(this, Animation.SLIDE_LEFT_TO_RIGHT);
	}
	
	/**
	 * Asks the comment server for the item's count record. Code 500 in the reply leads to creating
	 * the record through addCommentObject, and in that case no list is fetched; any other code
	 * loads the comment list. Parse errors are only printed.
	 */
	private void getCommentCount( final long jikcamId ) {
		CommentClient client = new CommentClient(this);
		client.getCount(jikcamId, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String countObject) {
				Log.i(TAG, "countObject : " + countObject);
				try {
					Gson gson = new Gson();
					JsonCommentCountObject object = gson.fromJson(countObject, JsonCommentCountObject.class);
					if ( 500 == object.code ) {
						addCommentObject( jikcamId );
					} else {
						// Uses item.jikcamId, which is the same value passed in as jikcamId from
						// matchingResources.
						getCommentList( item.jikcamId );
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void onFailure(Throwable e, String errorResponse) {
				super.onFailure(e, errorResponse);
			}

			public void onFinish() {
				super.onFinish();
			}
		});
	}
	
	/**
	 * Reports a comment. Code 500 in the reply means failure; any other code removes the row at
	 * position. onFinish refreshes the list after success or failure.
	 */
	private void reportComment( final JsonComment comment, final int position ) {
		CommentClient client = new CommentClient( this );
		FlurryAgent.logEvent("report comment");
		client.reportComment(comment, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				try {
					
					JSONObject json = new JSONObject( result );
					if ( json.getInt("code") == 500 ) {
						Toast.makeText(context, getString(R.string.msg_toast_report_fail), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, getString(R.string.msg_toast_report_success), Toast.LENGTH_SHORT).show();
						commentAdapter.removeComment( position );
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void onFailure(Throwable e, String errorResponse) {
				super.onFailure(e, errorResponse);
				Toast.makeText(context, getString(R.string.msg_toast_report_fail), Toast.LENGTH_SHORT).show();
			}

			public void onFinish() {
				commentAdapter.notifyDataSetChanged();
				super.onFinish();
			}
		});
	}

	/**
	 * Deletes a comment with the same reply handling as reportComment: code 500 shows the failure
	 * toast, any other code drops the row at position from the adapter.
	 */
	private void removeComment( final JsonComment comment, final int position ) {
		
		FlurryAgent.logEvent("delete comment");
		CommentClient client = new CommentClient(this);
		
		client.removeComment( comment , new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				try {
					
					JSONObject json = new JSONObject( result );
					if ( json.getInt("code") == 500 ) {
						Toast.makeText(context, getString(R.string.toast_msg_delete_fail), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, getString(R.string.toast_msg_delete_success), Toast.LENGTH_SHORT).show();
						commentAdapter.removeComment( position );
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void onFailure(Throwable e, String errorResponse) {
				super.onFailure(e, errorResponse);
				Toast.makeText(context, getString(R.string.toast_msg_delete_fail), Toast.LENGTH_SHORT).show();
			}

			public void onFinish() {
				commentAdapter.notifyDataSetChanged();
				super.onFinish();
			}
		});
	}

	/**
	 * Creates the comment-count record for an item that does not have one yet; the reply is only
	 * logged.
	 */
	private void addCommentObject( long jikcamId ) {
		CommentClient client = new CommentClient(this);
		client.addCountObject(jikcamId, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String countObject) {
				Log.i(TAG, "countObject add: " + countObject);
				super.onSuccess(countObject);
			}

			public void onFailure(Throwable e, String errorResponse) {
				super.onFailure(e, errorResponse);
			}

			public void onFinish() {
				super.onFinish();
			}
		});
	}
	
	/**
	 * Loads comments for the item, sending the request arguments 1 and 10. The list is reversed
	 * before it goes to the adapter, so rows appear in the opposite order from the reply.
	 */
	private void getCommentList( long jikcamId ) {
		CommentClient client = new CommentClient(this);
		
		client.getList(new JsonCommentRequest( jikcamId, 1, 10), new AsyncHttpResponseHandler() {

			public void onSuccess(String result) {
				Log.i(TAG, "getCommentList : " + result);
				super.onSuccess(result);
				try {
					Gson gson = new Gson();
					JsonCommentList list = gson.fromJson(result, JsonCommentList.class);
					List<JsonComment> commentlist = list.getCommentList();
					Collections.reverse( commentlist );
					commentAdapter.setCommentList( commentlist );
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void onFailure(Throwable e, String errorResponse) {
				super.onFailure(e, errorResponse);
			}

			public void onFinish() {
				super.onFinish();
			}
		});
	}

	/**
	 * Sends a new comment built locally by JsonComment.build. Only code 0 adds it to the adapter,
	 * after copying in the server-assigned commentId. A reply without commentId throws
	 * JSONException, so nothing is added even when the code is 0.
	 */
	private void addComment(long jikcamId, String contents) {
		CommentClient client = new CommentClient(this);
		final JsonComment comment = JsonComment.build(jikcamId, contents);
		
		client.addComment(comment, new AsyncHttpResponseHandler() {
			
			public void onSuccess(String result) {
				Log.i(TAG, "addComment : " + result);
				super.onSuccess(result);
				try {
					JSONObject object = new JSONObject(result);
					long code = object.getLong("code");
					long commentId = object.getLong("commentId");
					
					if ( 0L == code ) {
						comment.commentId = commentId;
						commentAdapter.setComment( comment );
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			public void onFailure(Throwable e, String errorResponse) {
				// Only transport failures show this toast; a reply with a nonzero code fails
				// silently.
				Toast.makeText(context, getString(R.string.toast_msg_input_fail), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
				super.onFailure(e, errorResponse);
			}

			public void onFinish() {
				super.onFinish();
			}
		});
	}

	/**
	 * Fetches the video's YouTube metadata. The "data" field is parsed into YoutubeJson to get the
	 * high-quality thumbnail URL and the duration. imgUrl stays null until this succeeds, and
	 * publishFacebook sends it as the post picture.
	 */
	private void getYoutubeJson(String vId) {
		UTubeClient client = new UTubeClient(this);

		client.getThumbnail(vId, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject json) {
				super.onSuccess(statusCode, json);
				try {

					String result = json.getString("data");
					Gson gson = new Gson();
					YoutubeJson youtubeJson = gson.fromJson(result, YoutubeJson.class);
					JikcamDetailActivity.this.imgUrl = youtubeJson.thumbnail.hqDefault;

					itemImage.setImageUrl(imgUrl);
					itemImage.setScaleType(ImageView.ScaleType.FIT_XY);

					textViewCount.setTextColor(StaticData.getViewCountColor(item.viewCount));
					textViewCount.setText(StaticData.getViewCountText(item.viewCount));
					// The view-count label is shown only when StaticData produced non-empty text
					// for this count.
					if (textViewCount.getText().length() > 0)
						textViewCount.setVisibility(View.VISIBLE);
					StaticData.updateTime(textDuration, youtubeJson.duration);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void onFailure(Throwable e, JSONObject errorResponse) {
				// A duration of -1 is handed to updateTime when the lookup fails.
				StaticData.updateTime(textDuration, -1);
				super.onFailure(e, errorResponse);
			}

			public void onFinish() {
				super.onFinish();
			}
		});
	}

	public void onBackPressed() {
		super.onBackPressed();
		Animation.run(this, Animation.SLIDE_RIGHT_TO_LEFT);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		Log.d(TAG, "featureId : " + featureId);

		if (item.equals(menuYoutube)) {
			FlurryAgent.logEvent("show youtube original");
			String link = "http://m.youtube.com/watch?v=" + this.item.videoId;
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			startActivity(intent);
		} else if (item.equals(menuShare)) {
			FlurryAgent.logEvent("upload facebook timeline");
			Session session = Session.getActiveSession();
			// Both a live Session and the reported login flag are required; either one missing
			// leads to the login prompt instead of the upload dialog.
			if (session == null || !mFacebookLogin) {
				showFacebookLoginAlert(ALERT_TYPE_SHARE);
			} else {
				AlertDialog.Builder alert = new AlertDialog.Builder(this)
						.setTitle(getString(R.string.alert_facebook_share_title))
						.setPositiveButton(getString(R.string.btn_upload), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Toast.makeText(context, getString(R.string.msg_toast_upload_timeline), Toast.LENGTH_SHORT).show();
								publishFacebook();
							}
						}).setNegativeButton(getString(R.string.btn_cancel), null);
				alert.show();
				
			}
		} else if (item.equals(menuReport)) {
			FlurryAgent.logEvent("report video");
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("message/rfc822");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "video-report@mail.example" });
			intent.putExtra(Intent.EXTRA_SUBJECT, "영상 오류 신고하기");
			intent.putExtra(Intent.EXTRA_TEXT, "(" + this.item.jikcamId
					+ ") 번 영상 오류 신고하기\n\n1. 재생이 안 됨\n2. 남녀 아이콘 오류\n3. 가로, 세로가 바뀜\n"
					+ "4. 화면이 작게 나옴\n5. 이름이 잘못 됨\n6. 노래 제목이 잘못 됨\n7. 기타 (직접 써주세요)\n\n"
					+ "오류 증상 번호를 모두 써주세요\n : ");
			startActivity(Intent.createChooser(intent, "메일 보내기"));
		}

		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Posts the video to the user's feed through the Graph "me/feed" request. When publish_actions
	 * is missing, this call only requests it and posts nothing, so the post happens on a later
	 * call once the permission is granted. The name and caption come from the ViewHolder, so they
	 * reflect the displayed person text and duration.
	 */
	private void publishFacebook() {
		Session session = Session.getActiveSession();
		if (session != null) {
			List<String> permissions = session.getPermissions();
			if (!isSubsetOf(PERMISSIONS, permissions)) {
				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSIONS);
				session.requestNewPublishPermissions(newPermissionsRequest);
			} else {
				Bundle postParams = new Bundle();
				postParams.putString("name", view.getFaceBookTitle());
				postParams.putString("caption", view.getFaceBookSong());
				postParams.putString("description", view.getFacebookDescript());
				postParams.putString("message", getString(R.string.facebook_share_title) + "\n" + "( http://goo.gl/1EJW7Z )");
				postParams.putString("link", "http://youtube.com/watch?v=" + this.item.videoId);
				postParams.putString("picture", imgUrl);
				Request.Callback callback = new Request.Callback() {

					@Override
					public void onCompleted(Response response) {
						FacebookRequestError error = response.getError();

						if (error != null) {
							Log.e(TAG, error.getErrorMessage());
							Toast.makeText(context, getString(R.string.facebook_share_fail), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, item.person + " " + getString(R.string.facebook_share_success), Toast.LENGTH_LONG).show();
						}
					}
				};
				Request request = new Request(session, "me/feed", postParams, HttpMethod.POST, callback);
				RequestAsyncTask task = new RequestAsyncTask(request);
				task.execute();
			}
		}
	}

	/**
	 * True when every element of subset is in superset; an empty subset gives true. Lookups use
	 * contains, so cost grows with the superset's type.
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Holds the item's text views and the favorite toggle. data is set by setItem and read by the
	 * favorite click handler and updateFavAdd, so setItem must run before either.
	 */
	public class ViewHolder {

		private JsonJikCam data;

		private TextView person;
		private TextView song;
		private TextView description;
		private TextView author;
		private LinearLayout btnAdd;
		private ImageView imgAdd;

		public ViewHolder(LinearLayout view) {

			person = (TextView) view.findViewById(R.id.text_person);
			song = (TextView) view.findViewById(R.id.text_song);
			description = (TextView) view.findViewById(R.id.text_description);
			author = (TextView) view.findViewById(R.id.text_author);
			btnAdd = (LinearLayout) view.findViewById(R.id.btn_add);
			imgAdd = (ImageView) view.findViewById(R.id.img_add);
		}

		public void setItem(final JsonJikCam item) {

			String personString = item.person;

			data = item;

			// The group is appended only when it is non-empty and differs from the person. For
			// example, person "A" and group "B" give "A (B) ", with the trailing space; person "B"
			// and group "B" give just "B".
			if (data.group != null && data.group.length() != 0 && !TextUtils.equals(data.person, data.group)) {
				personString += String.format(" (%s) ", data.group);
			}

			person.setText( StaticData.getConvertText(korToEng, personString, true) );

			// An empty photographer shows "Unknown"; named photographers get the VIP color when
			// StaticData.isVipAuthor says so, otherwise the normal author color.
			if (item.photographer.length() == 0) {
				author.setText("Unknown");
				author.setTextColor(context.getResources().getColor(R.color.author_color_hot_item));
			} else {
				author.setText(item.photographer);
				if (StaticData.isVipAuthor(item.photographer)) {
					author.setTextColor(context.getResources().getColor(R.color.vip_color_hot_item));
				} else {
					author.setTextColor(context.getResources().getColor(R.color.author_color_hot_item));
				}
			}

			// A likeCount of -1 hides the favorite button for this item.
			if (item.likeCount == -1) {
				btnAdd.setVisibility(View.GONE);
			}
			
			if ( data.song.length() == 0 ) {
				song.setVisibility(View.GONE);
			} else {
				song.setText( StaticData.getConvertText(korToEng, data.song, false) );
				song.setVisibility(View.VISIBLE);
			}
			
			description.setText( StaticData.getConvertText(korToEng, data.title, false) );

			btnAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FavoriteDBHandler handler = new FavoriteDBHandler(context);
					// A null sex is stored as FEMALE, the same as "female". Any other non-null value
					// is stored as MALE.
					int sexRes = VideoData.FEMALE;
					if ( data.sex != null ) {
						sexRes = data.sex.equals("female") ? VideoData.FEMALE : VideoData.MALE;
					}
					
					// The click toggles the favorite. A true insert result posts a like and marks
					// the button; a false result posts an unlike, clears the mark and deletes the
					// stored row.
					boolean result = handler.insert(
							data.jikcamId,
							data.userId,
							data.photographer,
							data.videoId,
							data.title,
							data.song,
							data.group,
							data.person,
							sexRes,
							data.orientation);
					if (result) {
						client.postLike( item.jikcamId );
						Toast.makeText(context,
								String.format(context.getString(R.string.msg_success_add_fav), StaticData.getConvertText(korToEng, data.person, true) ),
								Toast.LENGTH_SHORT).show();
						imgAdd.setSelected(true);
					} else {
						client.postUnlike( item.jikcamId );
						imgAdd.setSelected(false);
						handler.delete(data.jikcamId);
					}
				}
			});
			// Syncs the button's selected state with the database when the item is bound.
			updateFavAdd();
		}

		public void updateFavAdd() {
			if (imgAdd != null) {
				if (dbHandler == null) {
					imgAdd.setSelected(false);
					imgAdd.setImageResource(R.drawable.ic_favorite_n);
				}
				// The selected state comes from a lookup by videoId, while insert and delete above
				// use jikcamId.
				imgAdd.setSelected(dbHandler.isExist(data.videoId));
			}
		}

		public String getFaceBookTitle() {
			// Returns the displayed, possibly converted, person text including any group suffix;
			// used for the comment hint and the share name.
			return person.getText().toString();
		}

		public String getFacebookDescript() {
			return item.title;
		}

		public String getFaceBookSong() {
			// Combines the duration label with the raw song: duration text D and song S give "[D]
			// S". Before the YouTube lookup finishes, D is whatever the label shows at that time.
			return "[" + textDuration.getText().toString() + "] " + item.song;
		}
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return true;
	}
}
