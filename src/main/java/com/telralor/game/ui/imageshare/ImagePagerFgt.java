/*
 * Builds its view in code: a black FrameLayout with a full-size ViewPager and an index label at
 * the bottom center. Images come from setImages when it is called before the view is created,
 * otherwise from the activity's intent. Page changes update the label, and tapping a page goes
 * back. The title bar is set up on creation and again on each visibility change.
 */
package com.telralor.game.ui.imageshare;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.util.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏左右翻看图片, 底部显示"第几张/共几张", 点图片返回.
 * 图片由 setImages 给出; 作为独立页面打开时从 intent 读取 image_urls(以";"分隔) 和 STATE_POSITION.
 */
public class ImagePagerFgt extends FragmentRoot {
	/**
	 * Null until setImages or readIntentImages runs. createView and the adapter rely on it being
	 * non-null afterwards.
	 */
	private List<ImageShareUtil.ImageItem> images;
	private int startPosition = 0;
	private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
	private TextView indexView;

	/**
	 * Must be called before createView. Otherwise the intent's values are used.
	 */
	public void setImages(List<ImageShareUtil.ImageItem> images, int position) {
		this.images = images;
		this.startPosition = position;
	}

	public void setScaleType(ImageView.ScaleType scaleType) {
		this.scaleType = scaleType;
	}

	@Override
	protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (images == null) {
			readIntentImages();
		}

		FrameLayout root = new FrameLayout(getActivity());
		root.setBackgroundColor(Color.BLACK);

		ViewPager pager = new ViewPager(getActivity());
		root.addView(pager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		indexView = new TextView(getActivity());
		indexView.setTextColor(Color.WHITE);
		indexView.setPadding(0, 0, 0, 40);
		root.addView(indexView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

		pager.setAdapter(new ImageAdapter());
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// Clamps the start page. Example: start 5 with 3 images gives 2, and a negative start
		// gives 0. An empty list gives min(5, -1) = -1 and then 0.
		int position = Math.max(0, Math.min(startPosition, images.size() - 1));
		pager.setCurrentItem(position, false);
		// Sets the label right away rather than waiting for the page listener.
		showIndex(position);

		setupTitleBar();
		return root;
	}

	private void readIntentImages() {
		images = new ArrayList<ImageShareUtil.ImageItem>();
		Intent intent = getActivity().getIntent();
		String urls = intent.getStringExtra("image_urls");
		if (urls != null && urls.length() > 0) {
			// String.split drops trailing empty pieces, so "a;b;" gives two images. "a;;b" keeps
			// an empty URL in the middle.
			for (String url : urls.split(";")) {
				ImageShareUtil.ImageItem item = new ImageShareUtil.ImageItem();
				item.url = url;
				images.add(item);
			}
		}
		// Read even when there are no URLs, defaulting to 0.
		startPosition = intent.getIntExtra("STATE_POSITION", 0);
	}

	private void showIndex(int position) {
		// Example: position 1 of 3 shows "2/3". An empty list shows a blank label.
		indexView.setText(images.isEmpty() ? "" : (position + 1) + "/" + images.size());
	}

	private void setupTitleBar() {
		// Creates a new TitleBar on the activity on every call.
		TitleBar titleBar = new TitleBar(getActivity());
		titleBar.setTitle("查看图片");
		titleBar.showBackButton();
		titleBar.setRightVisible(false);
	}

	@Override
	public void onVisibilityChanged(int mode) {
		setupTitleBar();
	}

	private class ImageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(container.getContext());
			imageView.setScaleType(scaleType);
			ImageLoaderUtils.displayImage2(images.get(position).url, imageView, true);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().onBackPressed();
				}
			});
			// Each page is added to the container here, and destroyItem removes the same view.
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
