/*
 * Draws a LinearLayout with a faded, upside-down copy of its content beneath it. The first onDraw
 * with a nonzero height snapshots the view into the drawing cache, sets cacheBuilt and requests
 * layout. onMeasure then adds reflectionGap to the height. Every later onDraw flips the cached
 * bitmap through flipMatrix and paints it at partial alpha from near the bottom of the content.
 */
package com.telralor.game.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.telralor.game.util.CommonUtils;
import com.telralor.game.zhaodd.R;

/**
 * 有倒影的LinearLayout
 *
 */
public class ReflectLinearLayout extends LinearLayout {
	
	Matrix flipMatrix;
	Bitmap reflectionBitmap;
	
	boolean reflectionEnabled = false;
	int measuredHeight = 0;
	boolean cacheBuilt = false;
	private int reflectionGap;
	
	Paint reflectionPaint;
	
	private void initMatrix(Context context) {
		flipMatrix = new Matrix();
		// A scale of -1 on the y axis makes the copied bitmap come out upside down.
		flipMatrix.preScale(1, -1);
		
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public ReflectLinearLayout(Context context) {
		super(context);
		
		initMatrix(context);
	}

	public ReflectLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initMatrix(context);
		readAttributes(context, attrs);
	}
	
	public ReflectLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		
		initMatrix(context);
		readAttributes(context, attrs);
	}

	private void readAttributes(Context context, AttributeSet attrs) {

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ReflectLinearLayout);
      
		// Index 0 is the first attribute of the ReflectLinearLayout styleable; when it is absent
		// the gap falls back to 15 pixels.
		reflectionGap = (int) typedArray.getDimension(0, 15);
        
	    typedArray.recycle();
	}

	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    int requestedMinimumHeight = getMeasuredHeight();
	    if (requestedMinimumHeight > 0) {
	      // The content height without the extra gap is kept, and onDraw uses it both as the
	      // reflection's height and as its starting row.
	      measuredHeight = requestedMinimumHeight;
	      if (cacheBuilt) {
	    	  // 为倒影留出额外高度
	    	  setMeasuredDimension(getMeasuredWidth(), requestedMinimumHeight + reflectionGap);
	    	  getMeasuredHeight();
	      }
	    }
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
	   super.onLayout(changed, l, t, r, b);
	   
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int measuredHeight = getMeasuredHeight(); 
		int measuredWidth = getMeasuredWidth();
		 
		if (measuredHeight > 0 && !cacheBuilt) {
				
				cacheBuilt = true;
				setDrawingCacheEnabled(true);
				buildDrawingCache();
				// No reflection is painted on this pass; the new layout makes room for it and the
				// next draw paints it.
				requestLayout();
				
		} else if (cacheBuilt) {
				Bitmap fullBitmap = getDrawingCache();
				int w = Math.min(measuredWidth, fullBitmap.getWidth());
			
				// Copies the top measuredHeight rows, no wider than the view, flipped vertically
				// by flipMatrix.
				reflectionBitmap = Bitmap.createBitmap(fullBitmap, 0, 0, w, this.measuredHeight, flipMatrix, false);
				Paint paint=new Paint();
				paint.setAlpha(100);
				int gap = CommonUtils.dip2px(getContext(), 15);
				// Starts 15 dp above the bottom of the content, so the copy overlaps the content
				// by that amount.
				canvas.drawBitmap(reflectionBitmap, 0, this.measuredHeight - gap, paint);
				reflectionBitmap.recycle();
		}
	}
}
