/*
 * Maps four slide-direction codes to pairs of enter and exit animation resources and applies them
 * as an activity's pending transition. getReverse gives each code's opposite direction.
 */
package com.peldatia.android.jikcam.activity.ui;

import android.app.Activity;

import com.peldatia.android.jikcam.R;

public class Animation{
	public static final int SLIDE_LEFT_TO_RIGHT = 0;
	public static final int SLIDE_RIGHT_TO_LEFT = 1;
	public static final int SLIDE_TOP_TO_BOTTOM = 2;
	public static final int SLIDE_BOTTOM_TO_TOP = 3;
	public static final String INTENT = "animation" ;

	int speed = 200 ;
	
	/**
	 * Android only honours this override when it is called just after startActivity or finish. Any
	 * code outside 0–3 falls back to the right-to-left pair.
	 */
	public static void run(Activity a, int animation) {
		switch (animation) {
		case SLIDE_LEFT_TO_RIGHT:
			a.overridePendingTransition(R.anim.slide_left_to_right_a, R.anim.slide_left_to_right_b);
			break;
		case SLIDE_RIGHT_TO_LEFT:
			a.overridePendingTransition(R.anim.slide_right_to_left_a, R.anim.slide_right_to_left_b);
			break;
		case SLIDE_TOP_TO_BOTTOM:
			a.overridePendingTransition(R.anim.slide_top_to_bottom_a, R.anim.slide_top_to_bottom_b);
			break;
		case SLIDE_BOTTOM_TO_TOP:
			a.overridePendingTransition(R.anim.slide_bottom_to_top_a, R.anim.slide_bottom_to_top_b);
			break;
		default:
			a.overridePendingTransition(R.anim.slide_right_to_left_a, R.anim.slide_right_to_left_b);
			break;
		}

	}
	/**
	 * Swaps left with right and top with bottom. An unknown code returns SLIDE_RIGHT_TO_LEFT, so
	 * getReverse(7) gives 1.
	 */
	public static int getReverse(int anim ){
		switch(anim){
		case SLIDE_LEFT_TO_RIGHT:
			return SLIDE_RIGHT_TO_LEFT ;
		case SLIDE_RIGHT_TO_LEFT:
			return SLIDE_LEFT_TO_RIGHT ;
		case SLIDE_TOP_TO_BOTTOM:
			return SLIDE_BOTTOM_TO_TOP ;
		case SLIDE_BOTTOM_TO_TOP:
			return SLIDE_TOP_TO_BOTTOM ;
		default:
			return SLIDE_RIGHT_TO_LEFT ;
		}
	}
	
}
