/*
 * Image popup showing a sample picture: TYPE_BUSINESS selects one drawable and any other type
 * value selects the other.
 */
package com.telralor.game.ui.component;

import android.content.Context;

import com.telralor.game.zhaodd.R;

public class SamplePanel extends ImagePopup {

	public static int TYPE_BUSINESS = 1;
	public static int TYPE_DASHOU = 2;

	public SamplePanel(Context context, int sampleType) {
		super(context);

		if (sampleType == TYPE_BUSINESS) {
			super.setImageRes(R.drawable.open_bussniess_sample);
		} else {
			super.setImageRes(R.drawable.open_dashou_sample);
		}

	}

}
