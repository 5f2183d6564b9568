/*
 * Shows one randomly chosen hot video in a given layout. load first fetches the hot list and picks
 * an item from the first ten, or from all of them if there are fewer. It then requests that
 * video's YouTube thumbnail and duration, and only after both succeed fills the text views and
 * makes the layout visible. The caller's Handler gets message 0 when nothing will be shown (empty
 * list, a parse error, or a failed request) and message 1 once the layout is visible. Tapping the
 * thumbnail frame logs a Flurry event and passes the chosen item to the play listener.
 */
package com.peldatia.android.jikcam.activity.ui;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldatia.android.jikcam.R;
import com.peldatia.android.jikcam.StaticData;
import com.peldatia.android.jikcam.client.JikCamClient;
import com.peldatia.android.jikcam.client.JsonContentHotRequest;
import com.peldatia.android.jikcam.client.JsonJikCam;
import com.peldatia.android.jikcam.client.JsonJikCamList;
import com.peldatia.android.jikcam.client.UTubeClient;
import com.peldatia.android.jikcam.client.YoutubeJson;
import com.peldatia.android.jikcam.db.FavoriteDBHandler;
import com.peldatia.android.jikcam.db.PreferenceData;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.image.SmartImageView;

import java.util.Random;

import org.json.JSONObject;

/***
 * 지금직캠 hot 정보를 관리 하는 클래스
 *
 */
public class JikCamHotLoader implements View.OnClickListener {
	/**
	 * Limits the random pick to the first entries. With 25 items the index falls in 0–9; with 4
	 * items, in 0–3.
	 */
	public static final int HOT_ITEM_RANGE = 10 ;
	private LinearLayout layout;
	private ImageView imgAdd;
	/**
	 * The chosen item, null until load's first request succeeds. It is read by updateData,
	 * updateFavAdd, onClick and getData.
	 */
	private JsonJikCam jikcamData;
	protected static final String TAG = "JikCamHotLoader";

	private boolean korToEng = false;
	private Context context;
	private PreferenceData pref;
	private SmartImageView imgThumb;
	private TextView textDuration;
	private TextView textViewCount;
	
	private CallBackListener mCallBackListener;
	private FavoriteDBHandler dbHandler;
	private FrameLayout frameImg;
	private LinearLayout layoutDesc;
	/**
	 * Receives the message codes 0 (hide the section) and 1 (section shown).
	 */
	private Handler layoutHandler ;
	
	public interface CallBackListener{
		public void onPlay(JsonJikCam data);
	}
	
	/**
	 * layout must contain the thumbnail frame, image and text ids looked up here. The frame's
	 * clicks are routed to this object's onClick.
	 */
	public JikCamHotLoader(Context context, LinearLayout layout, Handler handler ) {
		this.context = context;
		this.layout = layout;
		this.layoutHandler = handler;
		pref = new PreferenceData(context);
		frameImg = (FrameLayout)layout.findViewById(R.id.layout_img_frame);

		imgThumb = (SmartImageView)layout.findViewById(R.id.img_thumb);
		imgAdd = (ImageView) layout.findViewById(R.id.img_add);
		textDuration = (TextView)layout.findViewById(R.id.text_duration);
		textViewCount = (TextView) layout.findViewById(R.id.text_view_count);
		dbHandler = new FavoriteDBHandler(context);
		korToEng = pref.isOnKorToEng();

		frameImg.setOnClickListener(this);
	}
	
	public void setPlayCallBackListener(CallBackListener listener){
		mCallBackListener = listener;
	}

	/**
	 * Hides the layout before requesting, so the section stays hidden until the second request has
	 * filled it.
	 */
	public void load() {
		JikCamClient client = new JikCamClient(context);
		client.setTimeout(2500);
		layout.setVisibility(View.GONE);
		client.post(new JsonContentHotRequest(), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				try {
					JsonJikCamList data = (new Gson()).fromJson(response, JsonJikCamList.class);
					if (data != null) {
						int nTotalCount = data.getJikCamList().size();
						//받아온 항목이 없는 경우 예외 처리 
						if(nTotalCount == 0){
							layoutHandler.sendEmptyMessage(0);
							return ;
						}
						Random rnd = new Random();
						
						if(nTotalCount < HOT_ITEM_RANGE){
							// nextInt(n) returns 0 to n-1, so any index stays inside the list.
							// Three items give 0, 1 or 2.
							int nRandom = rnd.nextInt(nTotalCount);
							jikcamData = data.getJikCamList().get(nRandom);
						}else{
							//10개 이상 받았다면 Top 10중에 하나를 취사선택	
							int nRandom = rnd.nextInt(HOT_ITEM_RANGE);
							jikcamData = data.getJikCamList().get(nRandom);
						}
						// Chains the YouTube request. The layout stays hidden and no message is
						// sent until it answers.
						getYoutubeJson();
					}
				} catch (Exception e) {
					layoutHandler.sendEmptyMessage(0);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				layoutHandler.sendEmptyMessage(0);
				super.onFailure(error, content);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	/**
	 * UI세팅
	 */
	private void updateData() {

		// Does nothing before an item has been chosen.
		if(jikcamData != null){
			TextView textPerson = (TextView) layout.findViewById(R.id.text_person);
			TextView textAuthor = (TextView) layout.findViewById(R.id.text_author);
			TextView textSong = (TextView) layout.findViewById(R.id.text_song);
			TextView textTitle = (TextView) layout.findViewById(R.id.text_description);
			imgAdd = (ImageView) layout.findViewById(R.id.img_add);

			String strPerson = jikcamData.person ;

			// The group is appended only when it is non-empty and differs from the person. Person
			// "A" with group "B" gives "A (B) ", including the trailing space.
			if(jikcamData.group != null && jikcamData.group.length() != 0){
				if (!TextUtils.equals(jikcamData.person,jikcamData.group)) {
					strPerson += String.format(" (%s) ", jikcamData.group);
				}
			}
			textPerson.setText(StaticData.getConvertText(korToEng, strPerson, true));
			textAuthor.setText(jikcamData.photographer);

			if (jikcamData.song.length() == 0) {
				textSong.setVisibility(View.GONE);
			} else {
				textSong.setText(StaticData.getConvertText(korToEng,jikcamData.song, false));
				textSong.setVisibility(View.VISIBLE);
			}
			textTitle.setText(StaticData.getConvertText(korToEng,jikcamData.title, false));
			
			// The VIP colour is decided by StaticData.isVipAuthor on the photographer name.
			if (StaticData.isVipAuthor(jikcamData.photographer)) {
				textAuthor.setTextColor(context.getResources().getColor(R.color.vip_color_hot_item));
			} else {
				textAuthor.setTextColor(context.getResources().getColor(R.color.author_color_hot_item));
			}
			
			textViewCount.setTextColor(StaticData.getViewCountColor(jikcamData.viewCount));
			textViewCount.setText(StaticData.getViewCountText(jikcamData.viewCount));
			// When StaticData returns an empty view-count text, the counter is hidden.
			if(textViewCount.getText().length()>0){
				textViewCount.setVisibility(View.VISIBLE);
			}else{
				textViewCount.setVisibility(View.GONE);
			}			
			
			updateFavAdd();
		}
	}

	
	/**
	 * favorite 테이블에 존재하는지 여부에 따른 이미지 처리
	 */
	public void updateFavAdd(){
		// Reads jikcamData.videoId, so it must be called only after an item is chosen. The filled
		// icon means the video is already in the favorite table.
		if(imgAdd!=null){
			if(dbHandler == null){
				imgAdd.setImageResource(R.drawable.ic_favorite_n);
			}
			if(dbHandler.isExist(jikcamData.videoId)){
				imgAdd.setImageResource(R.drawable.ic_favorite_p);
			}else{
				imgAdd.setImageResource(R.drawable.ic_favorite_n);
			}
		}
	}
	
	private void getYoutubeJson(){
		// Fetches thumbnail and duration for the chosen video from the YouTube data API. The
		// payload sits under the "data" key.
		UTubeClient client = new UTubeClient(context);

		client.getThumbnail(jikcamData.videoId, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				try {
					String strData = response.getString("data");
					YoutubeJson youtube = (new Gson()).fromJson(strData, YoutubeJson.class);
					// The high-quality thumbnail URL is loaded into the image, which is stretched
					// to fill its frame with FIT_XY.
					String urlThumb = youtube.thumbnail.hqDefault;
					imgThumb.setImageUrl(urlThumb);
					imgThumb.setScaleType(ImageView.ScaleType.FIT_XY);
					StaticData.updateTime(textDuration, youtube.duration);
					// The labels are filled before the layout is made visible and message 1 is
					// sent, so the receiver sees a complete section.
					updateData();
					layout.setVisibility(View.VISIBLE);
					layoutHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					layoutHandler.sendEmptyMessage(0);
					e.printStackTrace();
				}
			}
			
			/**
			 * 유튜브 정보 가져오기에 실패하면 랜덤으로 가져온 지금직캠셋도 보여주지 않음.
			 */
			@Override
			public void onFailure(Throwable error, JSONObject errorResponse) {
				layoutHandler.sendEmptyMessage(0);
				super.onFailure(error, errorResponse);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}
	
	/**
	 * Returns null until load has chosen an item.
	 */
	public JsonJikCam getData(){
		return jikcamData;
	}	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layout_img_frame:
			FlurryAgent.logEvent("hot item play");
			// setPlayCallBackListener must be called before the frame is tapped, because the
			// listener is invoked directly.
			mCallBackListener.onPlay(jikcamData);
			break;
		default:
			break;
		}
	}

	/**
	 * Rereads the conversion preference and redraws only the text labels. The thumbnail is not
	 * fetched again.
	 */
	public void updateKorToEng(){
		PreferenceData pref = new PreferenceData(context);
		korToEng  = pref.isOnKorToEng();
		updateData();
	}
}
