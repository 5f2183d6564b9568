/*
 * Shows comments in a list, newest appended first. Comments are stored in arrival order, and
 * getComment reverses the row position into a backing-list index. Each row shows a delete button
 * only to the logged-in author of that comment; every other viewer gets a report button. A tap on
 * either button hands the comment and its backing-list index to the registered CallBackListener,
 * which can then pass that index to removeComment.
 */
package com.peldatia.android.jikcam.activity.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.peldatia.android.jikcam.R;
import com.peldatia.android.jikcam.UserInfo;
import com.peldatia.android.jikcam.client.comment.bean.JsonComment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CommentListAdapter extends BaseAdapter {
	private static final String TAG = "CommentListAdapter";
	private Context context;
	private boolean mFacebookLogin = false;
	private List<JsonComment> commentList;
	
	//지금직캠 화면의 코멘트 콜백용 리스너 
	private CallBackListener mCallBackListener;
	
	/**
	 * Both callbacks receive the backing-list index, not the on-screen row. removeComment expects
	 * that same index.
	 */
	public interface CallBackListener{
		/**
		 * 코멘트삭제 
		 * @param jsonComment
		 * @param position
		 */
		public void onDeleteComment(JsonComment jsonComment, int position);
		/**
		 * 코멘트신고하기 
		 * @param jsonComment
		 * @param position
		 */
		public void onReportComment(JsonComment jsonComment, int position);
	}
	
	public CommentListAdapter(Context ct){
		context = ct;
		commentList = new ArrayList<JsonComment>();
	}
	
	public void setCallBackListener(CallBackListener listener){
		mCallBackListener = listener;
	}
	
	/**
	 * Appends instead of replacing, so two calls show both batches together.
	 */
	public void setCommentList(List<JsonComment> items){
		commentList.addAll(items);
		notifyDataSetChanged();
	}
	
	/**
	 * The new comment goes to the end of the list, which getComment maps to row 0, the top.
	 */
	public void setComment(JsonComment js){
		commentList.add(js);
		notifyDataSetChanged();
	}
	
	/**
	 * With 3 comments, row 0 reads index 2 and row 2 reads index 0. A position at or past the size
	 * returns null.
	 */
	public JsonComment getComment(int position){
		int size = commentList.size();
		if( position < size){
			return commentList.get(size-position-1);
		}else {
			return null; 
		}
	}

	@Override
	public int getCount() {
		return commentList.size();
	}

	@Override
	public Object getItem(int position) {
		return getComment(position); 
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Takes the backing-list index, not the row position. The callbacks already supply that index:
	 * row 0 of 3 becomes index 2.
	 */
	public void removeComment(int position){
		commentList.remove(position);
		notifyDataSetChanged();
	}
	
	/**
	 * Redraws every row so the delete and report buttons follow the new login state.
	 */
	public void setFaceBookLogin(boolean isLogin){
		mFacebookLogin = isLogin;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater vi = LayoutInflater.from(context);
			convertView = vi.inflate(R.layout.jikcam_comment_row, null);
		}
		TextView textViewRowSubtitle = (TextView) convertView.findViewById(R.id.textViewRowSubtitle);
		TextView textViewRowDetail = (TextView) convertView.findViewById(R.id.textViewRowDetail);
		ImageButton btnDelComment = (ImageButton) convertView.findViewById(R.id.btn_comment_del);
		ImageButton btnReport = (ImageButton) convertView.findViewById(R.id.btn_comment_report);
		TextView textViewDate = (TextView) convertView.findViewById(R.id.text_date);
		
		//	댓글정보 세팅 
		final JsonComment comment = getComment(position);
		textViewRowSubtitle.setText(comment.contents);
		textViewRowDetail.setText(comment.userName);
		// registeredDate is parsed as epoch milliseconds and formatted with the pattern from
		// string resources. A non-numeric value is only logged.
		try{
			SimpleDateFormat formatter = new SimpleDateFormat(context.getString(R.string.comment_date_format));
			textViewDate.setText(formatter.format(Long.valueOf(comment.registeredDate)));
		}catch(Exception e){
			Log.e(TAG, e.toString());
		}
		//	유저정보 가져오기 
		UserInfo userInfo = UserInfo.getInstance();
		// Delete appears only when the Facebook login flag is set and the user id is non-empty and
		// equals the comment's userId. Anonymous users always get report.
		if( userInfo == null || !mFacebookLogin){
			//	비로그인사용자 인경우 
			btnDelComment.setVisibility(View.GONE);
			btnReport.setVisibility(View.VISIBLE);
		}else{
			String userId = userInfo.getUserId();
			if( userId != null && userId.length() != 0 && userId.equals(comment.userId)){
				btnDelComment.setVisibility(View.VISIBLE);
				btnReport.setVisibility(View.GONE);
			}else{
				btnDelComment.setVisibility(View.GONE);
				btnReport.setVisibility(View.VISIBLE);
			}
		}
		
		//신고하기버튼 이벤트 등록 
		btnReport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The backing-list index is recomputed from the current size when the button is
				// tapped. setCallBackListener must be called before any tap, because the listener
				// is invoked directly.
				mCallBackListener.onReportComment(comment, (commentList.size()-position-1));
			}
		});
		//코멘트 삭제버튼 이벤트 등록 
		btnDelComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mCallBackListener.onDeleteComment(comment, (commentList.size()-position-1));
			}
		});
		return convertView;
	}
}
