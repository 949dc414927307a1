/*
 * Shows five star characters in a TextView and greys those past the rounded score. onTouchEvent
 * records the touch x before the normal click handling runs. The click listener then turns that x
 * into a score from 1 to 5, or steps the score by one when no touch position was recorded. It
 * redraws and then calls the listener.
 */
package com.telralor.game.ui.component;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 星级条: 显示5颗星, 亮星个数为当前分数(四舍五入).
 * 可点击时, 触摸选中对应的星; 无触摸位置的点击(如按键)把分数加一, 满分后回到一星.
 */
public class RatingBar extends TextView {
	private final int starCount = 5;
	private float star = 0;
	/**
	 * -1 means no touch position is recorded; it is reset after each click so that a later key
	 * click does not reuse a stale position.
	 */
	private float touchX = -1;
	private RatingChangeListener listener;

	public interface RatingChangeListener {
		void onRatingChanged(float ratingCount);
	}

	public RatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextColor(0xFFFFB400);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onStarClick();
			}
		});
		showStars();
	}

	public void setOnRatingChangeListener(RatingChangeListener listener) {
		this.listener = listener;
	}

	public void setStar(float star) {
		this.star = Math.max(0, Math.min(starCount, star));
		showStars();
	}

	private void showStars() {
		int lit = Math.round(star);
		SpannableStringBuilder sb = new SpannableStringBuilder();
		for (int i = 0; i < starCount; i++) {
			sb.append("★");
		}
		// Stars from index lit to the end are drawn grey; for example, star 2.6 rounds to 3, so
		// the span covers indexes 3 and 4, the fourth and fifth stars.
		sb.setSpan(new ForegroundColorSpan(0xFFDDDDDD), lit, starCount, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		setText(sb);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isClickable()) {
			touchX = event.getX();
		}
		return super.onTouchEvent(event);
	}

	private void onStarClick() {
		if (!isClickable()) {
			return;
		}

		int newStar;
		float textWidth = getPaint().measureText(getText().toString());
		if (touchX >= 0 && textWidth > 0) {
			// Example: with text width 100 and padding 0, a touch at x=45 gives 45*5/100=2.25,
			// which truncates to 2 and adds 1 for star 3; the next line clamps the result to 1..5.
			newStar = (int) ((touchX - getPaddingLeft()) * starCount / textWidth) + 1;
			newStar = Math.max(1, Math.min(starCount, newStar));
		} else {
			// With no position, the score steps up and wraps: 5 % 5 + 1 gives 1, and 0 gives 1.
			newStar = Math.round(star) % starCount + 1;
		}
		touchX = -1;

		setStar(newStar);
		if (listener != null) {
			listener.onRatingChanged(newStar);
		}
	}
}
