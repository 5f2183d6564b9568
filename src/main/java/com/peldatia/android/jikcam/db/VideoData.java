/*
 * Holds one video's descriptive fields, a mutable selection flag, a view count and a seen date,
 * and derives a list icon and a free-text match from them. The constructor splits the
 * comma-separated song string into an array, and getSongs joins it again. search tries the person
 * first, then the group as given and with punctuation stripped. Each of these goes through a
 * sound-based matcher on both the original text and a converted one. Last, it falls back to a
 * plain substring test on each song.
 */
package com.peldatia.android.jikcam.db;

import com.peldatia.android.jikcam.KorToEng;
import com.peldatia.android.jikcam.R;
import com.peldatia.android.jikcam.SoundSearcher;
import com.peldatia.android.jikcam.StaticData;

import java.util.Calendar;

public class VideoData {
    final static public int SELECT_ON = 1;
    final static public int SELECT_OFF = 0;
    
    final public static int MALE = 0;
    final public static int FEMALE = 1;
    final public static int MIXED = 2;
    final public static int UNKNOWN = 3;

    final private int index;
    private long jikcamId;
    final private String userId;
    final private String makerId;
    final private String videoId;
    final private String title;
    final private String[] songs;
    final private String group;
    final private String person;
    final private int sex;
    final private int orientation;
    
    private boolean selected = false;
    private int viewCount;
    private Calendar date = Calendar.getInstance();
    
    public VideoData(int index, long jikcamId, String userId,
    		String makerId,
            String videoId,
            String title,
            String songs,
            String group,
            String person,
            int sex,
            int viewCount,
            long date,
            int orientation,
            boolean selected
            ) {
        this.index = index;
        this.userId = userId;
        this.makerId = makerId;
        this.videoId = videoId;
        this.title = title;
        this.setJikcamId(jikcamId);
        // split drops trailing empty pieces, so "a,b," stores two songs and getSongs returns
        // "a,b". An empty string stores one empty song.
        this.songs = songs.split(",");
        this.group = group;
        this.person = person;
        this.sex = sex;
        this.viewCount = viewCount;
        this.orientation = orientation;
        this.selected = selected;
        // The argument is in epoch milliseconds and replaces the current time that the field
        // initializer set.
        this.date.setTimeInMillis(date);
    }

    public int getIcon() {
        int icon = 0;
        int offset = 0;
        
        // landscape icons follow the three portrait ones
        switch (this.orientation) {
		// Only a landscape orientation picks the landscape row; every other value falls to
		// portrait.
		case StaticData.ORIENTATION_LAND:
			offset += 3;
			break;
		default:
		case StaticData.ORIENTATION_PORT:
			offset += 0;
			break;
		}
		
		// Sex picks the column within the row: female 0, male 1, mixed 2. Unknown or any other
		// value is treated as female.
		switch (this.sex) {
		case MALE:
			offset += 1;
			break;
		default:
		case FEMALE:
			offset += 0;
			break;
		case MIXED:
			offset += 2;
			break;
		}
		
		// Example: a landscape male video gives 3 + 1 = 4, which selects the male landscape
		// drawable.
		switch (offset) {
		default:
		case 0:
			icon = R.drawable.ic_female_potrait;
			break;
		case 1:
			icon = R.drawable.ic_male_potrait;
			break;
		case 2:
			icon = R.drawable.ic_mix_potrait;
			break;
		case 3:
			icon = R.drawable.ic_female_landscape;
			break;
		case 4:
			icon = R.drawable.ic_male_landscape;
			break;
		case 5:
			icon = R.drawable.ic_mix_landscape;
			break;
		}
		
        return icon;
    }
    
    public boolean isSelected() {
        return this.selected;
    }
    
    public void setSelect(boolean selected) {
        this.selected = selected;
    }
    
    public int getOrientation() {
        return this.orientation;
    }
    
    public int getIndex() {
        return this.index;
    }

    public String getUserId() {
        return this.userId;
    }
    
    public String getMakerId() {
        return this.makerId;
    }

    public String getVideoId() {
        return this.videoId;
    }

    public String getTitle() {
        return this.title;
    }

    public String getSongs() {
        // Pieces are joined with commas again, so songs "a,b" comes back as "a,b".
        String songs = "";

        for (int i = 0; i < this.songs.length; i++) {
            songs += (i == 0 ? "" : ",") + this.songs[i];
        }

        return songs;
    }

    public String getGroup() {
        return this.group;
    }

    public String getPerson() {
        return this.person;
    }

    public int getSex() {
        return this.sex;
    }

    public int getViewCount() {
        return this.viewCount;
    }
    
    public Calendar getDate() {
        return this.date;
    }
    
    /**
     * Only the in-memory count changes; nothing here writes it back to the database.
     */
    public void increaseCount() {
        this.viewCount++;
    }
    
    /**
     * Songs are checked with a plain substring test, so they match only when the term appears
     * verbatim, case included.
     */
    public boolean search(String term) {
        boolean result = false;
        String textGroup = null;
        
        if (soundSearch(this.person, term, true)) {
            return true;
        }

        // Example: a group "A.B (C)" becomes "ABC", so a term typed without periods, commas,
        // spaces or parentheses can still match.
        textGroup = this.group.replaceAll("[., ()]", "");
        result = soundSearch(this.group, term, true);
        if (!result) {
            result = soundSearch(textGroup, term, true);
            if (!result) {
                for (String song : this.songs) {
                    if (song.contains(term)) {
                        return true;
                    }
                }
                
                return false;
            }
        }
        
        return true;
    }

    /**
     * Tests the needle against the haystack as given, then against KorToEng.convert of it with the
     * hangul flag. search is the only caller, and it passes true.
     */
    private boolean soundSearch(String haystack, String needle, boolean hangul) {
        boolean result = false;
        
        result = SoundSearcher.matchString(haystack, needle);
        if (!result) {
            result = SoundSearcher.matchString(KorToEng.convert(haystack, hangul), needle);
            if (result) {
                return true;
            }
        } else {
            return true;
        }
        
        return false;
    }

	public long getJikcamId() {
		return jikcamId;
	}
	
	/**
	 * Apart from selection, view count and date, this is the only field that can change after
	 * construction.
	 */
	public void setJikcamId(long jikcamId) {
		this.jikcamId = jikcamId;
	}
}
