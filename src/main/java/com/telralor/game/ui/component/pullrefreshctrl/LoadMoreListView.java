/*
 * A list view that always carries a loading footer row and sizes itself to the full height of its
 * rows. Each constructor adds the footer right after super, before any adapter can be set.
 */
package com.telralor.game.ui.component.pullrefreshctrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.telralor.game.zhaodd.R;

public class LoadMoreListView extends ListView {

	private View footerView;

	public LoadMoreListView(Context context) 
	{
        super(context);

        addLoadingFooter(context);
    }

	public LoadMoreListView(Context context, AttributeSet attrs) 
	{
        super(context, attrs);

        addLoadingFooter(context);
    }

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) 
	{
        super(context, attrs, defStyle);

        addLoadingFooter(context);
    }

	private void addLoadingFooter(Context context) 
	{
        // 添加“加载中”条目
		footerView = LayoutInflater.from(context).inflate(R.layout.foot_moreloading, null);
        addFooterView(footerView);
    }
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
        // MAX_VALUE >> 2 is the largest size a MeasureSpec can hold. With AT_MOST, ListView adds
        // up all row heights instead of fitting the height the parent offered.
        int newSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        
		super.onMeasure(widthMeasureSpec, newSpec);
    }
}
