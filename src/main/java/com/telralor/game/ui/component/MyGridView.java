/*
 * Extends GridView so that touching a cell shows a small popup above it with that cell's text, and
 * the popup follows the finger to other cells. When the finger lifts, the popup is hidden and the
 * cell is reported to an OnActionUpListener. onTouchEvent finds the cell under the finger and
 * drives showPreview, updatePreview and hidePreview, which all share the one PopupWindow created
 * in the constructor.
 */
package com.telralor.game.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telralor.game.zhaodd.R;

/*******
 * 触摸格子时在其上方弹出预览文字的GridView.
 */
public class MyGridView extends GridView
{
	/** 显示预览的PopupWindow */
	private PopupWindow previewPopup;
	private TextView previewText;
	private OnActionUpListener actionUpListener;
	
    public void setOnActionUpListener(OnActionUpListener listener) {
    	
    	actionUpListener = listener;
    }

	public MyGridView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		View v = View.inflate(context, R.layout.il_gridview_item_pop, null);
		previewText = (TextView) v.findViewById(R.id.ii_pretextView);
		previewPopup = new PopupWindow(context);
	    previewPopup.setContentView(v);
	    previewPopup.setBackgroundDrawable(null);
	    previewPopup.setAnimationStyle(0);
	    // The popup size is fixed at 55 by 53 dp, converted to pixels for the current screen
	    // density.
	    previewPopup.setWidth(dpToPx(context, 55));
	    previewPopup.setHeight(dpToPx(context, 53));
	}


	 @Override
	public boolean onTouchEvent(MotionEvent ev) 
	 {
		int index = this.pointToPosition((int) ev.getX(), (int) ev.getY());
		// A touch outside every cell hides the popup and returns false without passing the event
		// on to GridView.
		if (index == -1)
		{
			hidePreview();
			return false;
		}

		// getChildAt indexes visible children, while the position is an adapter position; subtracting
		// the first visible position converts one to the other. Each child must be a TextView.
		TextView view = (TextView) this.getChildAt(index - this.getFirstVisiblePosition());
		switch (ev.getAction()) 
		{
		case MotionEvent.ACTION_DOWN:
			// 不允许事件穿透他的父容器
			getParent().getParent().requestDisallowInterceptTouchEvent(true);
			showPreview(view);
			break;

		case MotionEvent.ACTION_MOVE:
			updatePreview(view);
			break;

		case MotionEvent.ACTION_UP:
			// Releases the intercept block set on ACTION_DOWN, so the grandparent container
			// receives touches again.
			getParent().getParent().requestDisallowInterceptTouchEvent(false);
			hidePreview();
			if (actionUpListener != null) 
			{
				actionUpListener.onActionUp(view, index);
			}
			break;

		// Any other action, such as cancel, only hides the popup.
		default:
			hidePreview();
		}

		return super.onTouchEvent(ev);
	}


	
    private void showPreview(TextView view)
    {
        // showAsDropDown places the popup below the cell, so shifting up by the cell height plus
        // the popup height puts it just above the cell. offsetX centers it: a 110 px popup over an
        // 80 px cell gives -15.
        int offsetY = -(previewPopup.getHeight() + view.getHeight());
        int offsetX = -(previewPopup.getWidth()-view.getWidth())/2;

        previewText.setText(view.getText());
        previewPopup.showAsDropDown(view, offsetX, offsetY);
    }

    //显示预览文字
    private void updatePreview(TextView view)
    {
        previewText.setText(view.getText());
        int offsetY = -(previewPopup.getHeight() + view.getHeight());
        int offsetX = -(previewPopup.getWidth()-view.getWidth())/2;
        // Width and height of -1 keep the popup's current size while moving it to the new cell.
        previewPopup.update(view, offsetX, offsetY, -1, -1);
    }

    private void hidePreview()
    {
        if (previewPopup.isShowing())
        {
            previewPopup.dismiss();
            
        }
    }
    
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel, so 55 dp at density 1.5 is
        // 82.5 and becomes 83.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int pxToDp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density+ 0.5f);
    }
    
    public interface OnActionUpListener
    {
        void onActionUp(View selectedView, int index);
    }
}
