/*
 * Feeds a list view with JsonJikCam rows from a JsonJikCamList and inserts one banner row at
 * BANNER_POSITION. getCount adds the banner row once the list is long enough, and getView maps
 * each adapter position back to a data index. Each data row is bound through a ViewHolder stored
 * as the row's tag. The holder marks items newer than the id read from preferences at
 * construction, styles items that SeenDBHandler reports as seen, and passes play taps to the
 * registered CallBackListener. setData replaces the list and addData appends a page; both refresh
 * the view.
 */
package com.peldatia.android.jikcam.activity.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldatia.android.jikcam.R;
import com.peldatia.android.jikcam.StaticData;
import com.peldatia.android.jikcam.client.JsonJikCam;
import com.peldatia.android.jikcam.client.JsonJikCamList;
import com.peldatia.android.jikcam.db.PreferenceData;
import com.peldatia.android.jikcam.db.SeenDBHandler;
import com.peldatia.android.library.dodolapps.v2.DodolAppsV2;
import com.peldatia.android.library.dodolapps.v2.JsonDodolAppsListItemV2;

public class JikCamListAdapter extends BaseAdapter {
    private static final String TAG = "JikCamListAdapter";

    /**
     * Adapter position of the banner row. It is public, static and not final, so changing it moves
     * the banner for every adapter instance and changes both getCount and the index shift in
     * getView.
     */
    public static int BANNER_POSITION = 2;
    /**
     * Cached text-conversion setting, read at bind time. It is refreshed only by updateKorToEng,
     * so rows keep the old setting until that is called and the rows are redrawn.
     */
    private boolean korToEng;
    private Context context;
    /**
     * Item id read from preferences in the constructor; items with a larger id get the new badge.
     * addData later saves newer ids to preferences but does not update this field, so badges do
     * not change while this adapter lives.
     */
    private long latestJikCamID = -1;
    private SeenDBHandler seenDBHandler;
    private PreferenceData pref;
    private JsonJikCamList jikcamList;
    private CallBackListener mCallBackListener;



    public JikCamListAdapter(Context cxt) {
        context = cxt;
        seenDBHandler = new SeenDBHandler(cxt);
        updateKorToEng();

        pref = new PreferenceData(cxt);
        latestJikCamID = pref.getLatestJikCam();

    }

    public void setPlayCallBackListener(CallBackListener listener) {
        mCallBackListener = listener;
    }


    /**
     * Receives the item whose play button was tapped.
     */
    public interface CallBackListener {
        public void onPlay(JsonJikCam data);
    }

    /**
     * Keeps one data row's child views so they are looked up once per inflated layout and then
     * rebound to a different item each time the row is reused.
     */
    public class ViewHolder {
        private JsonJikCam data;
        private LinearLayout layoutFrame;
        private TextView author;
        private TextView song;
        private TextView person;
        private ImageView sex;
        private TextView viewCount;
        private TextView description;
        private LinearLayout btnPlay;
        private ImageView imgNew;
        private ImageView imgPlayBtn;

        public ViewHolder(LinearLayout layout) {
            layoutFrame = (LinearLayout)layout.findViewById(R.id.layout_frame);
            person = (TextView)layout.findViewById(R.id.text_person);
            sex = (ImageView)layout.findViewById(R.id.img_sex);
            song = (TextView)layout.findViewById(R.id.text_song);
            description = (TextView)layout.findViewById(R.id.text_description);
            author = (TextView)layout.findViewById(R.id.text_author);
            btnPlay = (LinearLayout) layout.findViewById(R.id.btn_play);

            imgPlayBtn = (ImageView) layout.findViewById(R.id.img_play_btn);
            imgNew = (ImageView) layout.findViewById(R.id.img_new_badge);

            viewCount = (TextView) layout.findViewById(R.id.text_view_count);
        }

        public void setItem(final JsonJikCam item) {
            String personString = item.person;
            // The group is appended only when it is non-empty and differs from the person. For
            // example, person A with group B shows "A (B)", while person A with group A shows just
            // "A".
            if (item.group != null && item.group.length() != 0) {
                if (!TextUtils.equals(item.person, item.group)) {
                    personString += String.format(" (%s)", item.group);
                }
            }
            // Example: with a stored id of 100, item 101 shows the badge and item 100 does not.
            if (item.jikcamId > latestJikCamID) {
                imgNew.setVisibility(View.VISIBLE);
            } else {
                imgNew.setVisibility(View.GONE);
            }

            person.setText(StaticData.getConvertText(korToEng, personString, true) );

            if (item.song.length() != 0) {
                song.setVisibility(View.VISIBLE);
                song.setText(StaticData.getConvertText(korToEng, item.song, false));
            } else {
                song.setVisibility(View.GONE);
            }

            description.setText(StaticData.getConvertText(korToEng, item.title, false));

            Log.d(TAG, "title : " + item.person + ", item.viewCount : " + item.viewCount);
            viewCount.setText(StaticData.getViewCountText(item.viewCount));
            viewCount.setTextColor(StaticData.getViewCountColor(item.viewCount));

            sex.setImageResource(StaticData.getImgIcon(item.sex, item.orientation));

            // An empty photographer shows the literal Unknown in the normal author color. A named
            // photographer switches to the VIP color when StaticData.isVipAuthor accepts the name.
            if (item.photographer.length() == 0) {
                author.setText("Unknown");
                author.setTextColor(context.getResources().getColor(R.color.author_color_item));
            } else {
                author.setText(item.photographer );
                if (StaticData.isVipAuthor(item.photographer)) {
                    author.setTextColor(context.getResources().getColor(R.color.vip_color_item));
                } else {
                    author.setTextColor(context.getResources().getColor(R.color.author_color_item));
                }
            }


            // Seen state is queried from the database on every bind, so the play icon and the row
            // background follow playback history as rows scroll.
            if (seenDBHandler.seenJikCam(item.jikcamId)) {
                imgPlayBtn.setImageResource(R.drawable.selector_btn_item_play_seen);
                layoutFrame.setBackgroundResource(R.drawable.selector_btn_item_seen);
            } else {
                imgPlayBtn.setImageResource(R.drawable.selector_btn_item_play_unseen);
                layoutFrame.setBackgroundResource(R.drawable.selector_btn_item_unseen);
            }

            this.data = item;
            // Each bind installs a new click listener that captures this item. It replaces the
            // listener from the row's previous item, so a recycled row plays what it currently
            // shows.
            btnPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallBackListener.onPlay(item);
                }
            });
        }
    }

    /**
     * Reads the setting through a new PreferenceData. Visible rows only show the change after they
     * are bound again.
     */
    public void updateKorToEng() {
        korToEng = new PreferenceData(context).isOnKorToEng();
    }

    /**
     * Example: 30 items with BANNER_POSITION 2 give 31 rows, with the banner at position 2; a
     * single item gives 1 row and no banner.
     */
    @Override
    public int getCount() {
        // one extra row for the banner once the list reaches its position
        return (jikcamList != null && jikcamList.getJikCamList() != null) ?
                (jikcamList.getJikCamList().size() >= BANNER_POSITION) ?
                    jikcamList.getJikCamList().size() + 1
                        : jikcamList.getJikCamList().size()
                : 0;
    }

    /**
     * Takes a data index, not an adapter position, and returns null for any index outside the list
     * instead of throwing.
     */
    @Override
    public JsonJikCam getItem(int index) {
        return (jikcamList != null && jikcamList.getJikCamList() != null && index < jikcamList.getJikCamList().size() && index >= 0) ?
                jikcamList.getJikCamList().get(index) :
                null;
    }

    @Override
    public long getItemId(int index) {
        return 0;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {

        LinearLayout layout = (LinearLayout) convertView;

        // The banner view is built once, cached in layoutBanner and returned for the banner
        // position every time, regardless of convertView.
        if (index == BANNER_POSITION) {
            if (layoutBanner == null) {
                layoutBanner = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.jikcam_banner_item, null);
                final LinearLayout banner = (LinearLayout) layoutBanner.findViewById(R.id.banner_layout);
                dodolApps = new DodolAppsV2(context);
                // The ready listener is set before update() is called. Each ready callback
                // inflates an ad row, fills it from the callback's bitmap and JSON, and appends it
                // to the banner container.
                dodolApps.setOnDodolAdReadyListener(new DodolAppsV2.OnDodolAdReadyListener() {

                    @Override
                    public View onDodolAdReady(Bitmap iconBitmap, JsonDodolAppsListItemV2 json) {

                        View v = View.inflate(context, R.layout.dodol_apps, null);
                        ImageView icon = (ImageView) v.findViewById(R.id.icon);
                        TextView title = (TextView) v.findViewById(R.id.title);
                        TextView description = (TextView) v
                                .findViewById(R.id.description);

                        icon.setImageBitmap(iconBitmap);
                        title.setText(json.title);
                        description.setText(json.description);

                        banner.addView(v);

                        return v;
                    }

                    @Override
                    public void onDodolAdClick(View view) {
                    }
                });
                dodolApps.update();

            }
            layout = layoutBanner;

        } else {

            if (layout == null) {
                layout = layoutLoadAndSetTag();
            }

            // A recycled view may be the cached banner, which carries no ViewHolder tag. A null
            // tag therefore forces a fresh row layout rather than binding data into the banner.
            ViewHolder v = (ViewHolder) layout.getTag();
            if (v == null) {
                layout = layoutLoadAndSetTag();
                v = (ViewHolder) layout.getTag();
            }

            // rows after the banner are shifted by one
            if (index < BANNER_POSITION) {
                v.setItem(getItem(index));
            } else {
                // Example: with BANNER_POSITION 2, position 3 shows data item 2, and the last
                // position shows the last item.
                v.setItem(getItem(index -1));
            }


        }
        return  layout;
    }
    private LinearLayout layoutBanner;
    private DodolAppsV2 dodolApps;

    /**
     * Inflates a data row and attaches the ViewHolder tag that getView relies on.
     */
    private LinearLayout layoutLoadAndSetTag() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.jikcam_list_item, null);
        layout.setTag(new ViewHolder(layout));
        return layout;
    }
    /**
     * Saves the first item's id from the incoming page as the latest id, then either adopts the
     * page as the list when none exists yet or appends it to the current list.
     */
    public void addData(JsonJikCamList list) {
        int listsize = list.getJikCamList().size();
        if (list.getJikCamList() != null && listsize != 0) {
            pref.setLatestJikCam(list.getJikCamList().get(0).jikcamId);
        }

        if (jikcamList == null) {
        	setData(list);
        } else {
        	jikcamList.add(list.getJikCamList());
        }
        notifyDataSetChanged();

    }
    /**
     * Replaces the whole list, dropping any earlier pages, and redraws.
     */
    public void setData(JsonJikCamList list)  {
    	jikcamList = list;
        notifyDataSetChanged();
    }

}
