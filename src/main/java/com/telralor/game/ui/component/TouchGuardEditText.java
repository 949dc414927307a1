/*
 * Text field that ignores touches while disabled: it returns false without passing the event to
 * EditText, so none of EditText's touch handling, such as cursor placement, runs.
 */
package com.telralor.game.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class TouchGuardEditText extends EditText {
	
	public TouchGuardEditText(Context context) {
		super(context);
	}

	public TouchGuardEditText(Context context, AttributeSet attr) {
		super(context, attr);
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		if (this.isEnabled()) {
			return super.onTouchEvent(event);
		} else {
			return false;
		}
	}

}
