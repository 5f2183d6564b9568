/*
 * Lists favorite videos with a check box on each row for multi-select. Selection is stored on each
 * VideoData through setSelect and isSelected, not in the adapter. getView paints each row from its
 * item: the checked image, a seen or unseen background looked up in SeenDBHandler, and person,
 * song, title and author labels, optionally converted through StaticData. Tapping a row's check
 * area flips that item's flag and asks the hosting FavoriteActivity to refresh its check submenu.
 */
package com.peldatia.android.jikcam.activity.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldatia.android.jikcam.R;
import com.peldatia.android.jikcam.StaticData;
import com.peldatia.android.jikcam.activity.FavoriteActivity;
import com.peldatia.android.jikcam.db.PreferenceData;
import com.peldatia.android.jikcam.db.SeenDBHandler;
import com.peldatia.android.jikcam.db.VideoData;

import java.util.ArrayList;

public class FavoriteListAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	/**
	 * The constructor and updateList replace this with the caller's list object itself. Removals,
	 * additions and selection changes made here are therefore seen by the caller, and the caller's
	 * changes are seen here.
	 */
	private ArrayList<VideoData> items = new ArrayList<VideoData>();
	private SeenDBHandler handler;
	/**
	 * Read once in the constructor. A later preference change shows only after a new adapter is
	 * built.
	 */
	private boolean korToEng = false;
	private Context context ;
	private Activity activity;
	
	/**
	 * act must be a FavoriteActivity, because the row click handler casts it to call
	 * showCheckSubMenu.
	 */
	public FavoriteListAdapter(Activity act, ArrayList<VideoData> list){
		activity = act;
		context = activity.getApplicationContext();
		handler = new SeenDBHandler(context);
		PreferenceData pref = new PreferenceData(context);
		korToEng  = pref.isOnKorToEng();
		
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		items = list;
		notifyDataSetChanged();
		
	}
	
	/**
	 * Stores the list reference, not a copy, then redraws.
	 */
	public void updateList(ArrayList<VideoData> list){
		items = list;
		notifyDataSetChanged();
	}
	
	public void delItem(int position){
		items.remove(position);
		notifyDataSetChanged();
	}
	
	/**
	 * Changes the item's flag in place. The rows then redraw from that flag.
	 */
	public void setSelect(int position, boolean check){
		items.get(position).setSelect(check);
		notifyDataSetChanged();
	}
	
	/**
	 * Does nothing when no list is held. Otherwise it sets every item and redraws once at the end.
	 */
	public void selectAll(boolean check){
		if(items!=null){
			int size = items.size();
			for(int i =0;i<size;i++){
				items.get(i).setSelect(check);
					
			}
			notifyDataSetChanged();
		}
	}
	
	public void addItem(VideoData data){
		items.add(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public VideoData getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, so it shifts after delItem.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Views are looked up once per inflated row and kept in its tag. A recycled row reuses
		// them without calling findViewById again.
		if(convertView==null){
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.favorite_list_item, null);
			
			vh.layoutFrame = (LinearLayout)convertView.findViewById(R.id.layout_frame);
			vh.layoutCheck = (LinearLayout)convertView.findViewById(R.id.btn_check);
			vh.checkBox = (ImageView)convertView.findViewById(R.id.check_box);
			vh.imgSex = (ImageView)convertView.findViewById(R.id.img_sex);
			vh.textPerson = (TextView)convertView.findViewById(R.id.text_person);
			vh.textAuthor = (TextView)convertView.findViewById(R.id.text_author);
			vh.textSong = (TextView)convertView.findViewById(R.id.text_song);
			vh.textDesc = (TextView)convertView.findViewById(R.id.text_description);
			
			convertView.setTag(vh);
		}else
			vh = (ViewHolder)convertView.getTag();
		
		// A position beyond the list leaves the recycled view as it was.
		if(items.size()>position){
			final VideoData data = items.get(position);
			final ImageView check = vh.checkBox;
			if(data!=null){				
				// The listener is set again on every bind, so a recycled row toggles the item it
				// now shows. The handler updates only this row's check image instead of redrawing
				// the whole list.
				vh.layoutCheck.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						data.setSelect(!data.isSelected());
						check.setEnabled(data.isSelected());
						((FavoriteActivity)activity).showCheckSubMenu();
					}
				});
				
				// The check image's enabled state stands for checked or unchecked.
				if(data.isSelected()){
					vh.checkBox.setEnabled(true);
				}else{
					vh.checkBox.setEnabled(false);
				}
				
				// The seen status is read from the database on every bind.
				if(handler.seenJikCam(data.getJikcamId())){
					vh.layoutFrame.setBackgroundResource(R.drawable.selector_btn_item_seen);
				}else{
					vh.layoutFrame.setBackgroundResource(R.drawable.selector_btn_item_unseen);
				}
				
				vh.imgSex.setImageResource(data.getIcon());
				// The group is appended only when it is non-empty and differs from the person:
				// person "A" with group "B" gives "A (B)". A null person gives an empty label.
				String strPerson = "";
				if(data.getPerson()!=null){
					strPerson = data.getPerson();
					String strGroup = data.getGroup();
					if (strGroup != null && strGroup.length() != 0
							&& !TextUtils.equals(data.getPerson(),data.getGroup())) {
						strPerson += String.format(" (%s)", strGroup);
					}
				}
				vh.textPerson.setText(StaticData.getConvertText(korToEng, strPerson, true));
				
				vh.textDesc.setText(StaticData.getConvertText(korToEng, data.getTitle(), false));
				// An empty song string hides the song line. VISIBLE is set again in the other
				// branch because rows are recycled.
				if(data.getSongs().length()==0){
					vh.textSong.setVisibility(View.GONE);
				}else{
					vh.textSong.setVisibility(View.VISIBLE);
					vh.textSong.setText(StaticData.getConvertText(korToEng, data.getSongs(), false));
				}
				String maker = data.getMakerId();
				// An empty maker id shows "Unknown" in the normal author colour. Makers that
				// StaticData.isVipAuthor reports get the VIP colour.
				if(maker.length()==0){
					vh.textAuthor.setText("Unknown");
					vh.textAuthor.setTextColor(context.getResources().getColor(R.color.author_color_item));
				}else{
					vh.textAuthor.setText(maker);
					if (StaticData.isVipAuthor(maker)) {
						vh.textAuthor.setTextColor(context.getResources().getColor(R.color.vip_color_item));
					} else {
						vh.textAuthor.setTextColor(context.getResources().getColor(R.color.author_color_item));
					}
				}
	
			}
		}
		return convertView;
	}

	/**
	 * Caches one row's child views and is stored in the row's tag.
	 */
	private class ViewHolder {
		public LinearLayout layoutFrame;
		public LinearLayout layoutCheck;
		public ImageView checkBox;
		public ImageView imgSex;
		public TextView textPerson;
		public TextView textAuthor;
		public TextView textSong;
		public TextView textDesc;
		
	}
	
}
