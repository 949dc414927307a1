/*
 * A scrollable column that stacks a grid above any footer views added later. The ScrollView holds
 * one vertical LinearLayout, and the constructor puts the grid in it first. Each addFooterView
 * call then appends below the grid and any earlier footers. setAdapter only forwards to the grid.
 */
package com.telralor.game.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

/**
 * 可加尾部视图的网格: 网格(展开全部内容)在上, addFooterView 加的视图依次排在网格下面, 整体可滚动.
 * 列数取布局里的 android:numColumns(默认3).
 */
public class MyGridViewHeadFoot extends ScrollView {
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	private GridViewForScrollView gridView;
	private LinearLayout content;

	public MyGridViewHeadFoot(Context context, AttributeSet attrs) {
		super(context, attrs);
		content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		gridView = new GridViewForScrollView(context);
		// The column count is read as an android-namespace attribute from the layout; with no
		// attributes or no numColumns, 3 is used.
		int columns = attrs == null ? 3 : attrs.getAttributeIntValue(ANDROID_NS, "numColumns", 3);
		gridView.setNumColumns(columns);
		content.addView(gridView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void addFooterView(View footer) {
		content.addView(footer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setAdapter(ListAdapter adapter) {
		gridView.setAdapter(adapter);
	}
}
