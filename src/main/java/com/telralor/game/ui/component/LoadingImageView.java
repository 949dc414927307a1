/*
 * Wraps an ImageView in a layout that adds a loading or failure caption and an optional
 * image-count badge, loads images asynchronously through Universal Image Loader, and opens images
 * in a full-screen pager. displayImage3 records the requested uri and shows a grey placeholder.
 * The loader's listener then sets the bitmap, caption and scale type, and drops results for any
 * uri other than the latest one. refreshCountInfo redraws the count badge whenever the image, the
 * uris array or the show flag changes. Static helpers turn an array or list of urls into an
 * ImagePagerFgt, either pushed in the current navigator or started in a new activity.
 */
package com.telralor.game.ui.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.ui.imageshare.ImagePagerFgt;
import com.telralor.game.ui.imageshare.ImageShareUtil;
import com.telralor.game.zhaodd.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.FailReason.FailType;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class LoadingImageView extends RelativeLayout
{
	
	View rootView;
	/** 封面图 */
	private ImageView imageView;
	/** loading */
	private TextView loadingText;
	private TextView countText;
	private boolean showCountInfo = false;
	/**
	 * Scale type applied once a load completes. onLoadingStarted temporarily switches the view to
	 * CENTER_INSIDE for the placeholder.
	 */
	private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
	/**
	 * When set, uris drives both the count badge and previewImages, taking precedence over the
	 * single uri.
	 */
	private String[] uris;
	/** 根据uris.length获得总数 */
	private String countFormat;
	
	private Bitmap bitmap;
	private ImageLoadingListener loadingListener = null;
	/**
	 * Built on the first displayImage3 call and reused afterwards, so the bCacheDisk value of
	 * later calls does not change it.
	 */
	DisplayImageOptions displayOptions = null;
    //所属fragment
    private Fragment fragment = null;
    //图片路径
    private String uri;
	
	public LoadingImageView(Context context)
	{
		super(context);
		init(context);
	}
	
	public LoadingImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}
	
	public LoadingImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs);
		init(context);
	}
	
	
	private void init(Context context)
	{
		// Inflates with this as the parent, so the layout's views become children of this
		// RelativeLayout and can be found through rootView.
		rootView = View.inflate(context, R.layout.loading_image_view, this);
		
		imageView = (ImageView) rootView.findViewById(R.id.pic_view_display);
		loadingText = (TextView) rootView.findViewById(R.id.pic_view_loading_tv);
		countText = (TextView) rootView.findViewById(R.id.pic_view_count_tv);
		// The count view's initial text from the layout is kept as a format string and filled with
		// the image count in refreshCountInfo.
		countFormat = countText.getText().toString();
		
		// 采用代码设置样式
		ImageView fBorder = (ImageView) rootView.findViewById(R.id.count_info_border1);
		ImageView sBorder = (ImageView) rootView.findViewById(R.id.count_info_border2);
		// mutate() gives each border its own drawable state, so recoloring does not affect other
		// views sharing the same background resource. The cast requires both backgrounds to be
		// shape drawables.
		GradientDrawable gd = (GradientDrawable) fBorder.getBackground().mutate();
		gd.setColor(Color.WHITE);
		fBorder.setBackgroundDrawable(gd);
		gd = (GradientDrawable) sBorder.getBackground().mutate();
		gd.setColor(0xFFCCCDDF);
		sBorder.setBackgroundDrawable(gd);
	}
	
	public ImageView getImageView()
	{
		return imageView;
	}
	
	private void refreshCountInfo()
	{
		if (imageView != null)
		{
			// With no uris the count is 1, for the single image. With three uris the format is
			// filled with 3.
			int count = 1;
			if (uris != null) 
			{
				count = uris.length;
			}
	        String s = String.format(countFormat, new Object[]{count});
	        countText.setText(s);
	        
	        // showCountInfo alone decides whether the badge container is shown or removed from
	        // layout, whatever the count.
	        if (showCountInfo) 
			{
				rootView.findViewById(R.id.count_info_ll).setVisibility(View.VISIBLE);
			}
			else 
			{
				rootView.findViewById(R.id.count_info_ll).setVisibility(View.GONE);
			}
		}
	}
	
	public void setImageResource(int resId)
	{
		// A local resource shows at once, so the loading caption is hidden.
		loadingText.setVisibility(View.INVISIBLE);
		
		imageView.setImageResource(resId);
		refreshCountInfo();
	}
	
	public void setScaleType(ImageView.ScaleType scaleType)
	{
		this.scaleType = scaleType;
		imageView.setScaleType(scaleType);
	}
	
	public void setShowCountInfo(boolean showCountInfo)
	{
		this.showCountInfo = showCountInfo;
		refreshCountInfo();
	}
	
    // 根据失败原因得到提示文字
    private String getFailMessage(FailReason failReason) 
    {
    	// Default caption for a null reason or any failure type not listed below.
    	String message = "图片加载失败";
    	if (failReason != null) 
    	{
    		FailType type = failReason.getType();
    		if (type == FailType.IO_ERROR)
    		{
    			message = "图片IO错误";
    		}
    		else if (type == FailType.DECODING_ERROR)
    		{
    			message = "图片解析错误";
    		}
    		else if (type == FailType.NETWORK_DENIED)
    		{
    			message = "网络传输错误";
    		}
    		else if (type == FailType.OUT_OF_MEMORY)
    		{
    			message = "内存不足";
    		}
		}
		return message;
	}
    
    public void setLoadingListener(ImageLoadingListener listener)
    {
    	loadingListener = listener;
    }
    
    public void displayImage3(String uri, boolean bCacheDisk)
    {
    	if (uri.startsWith("/")){
    		uri = "file://" + uri;
    	}
    	// The callbacks compare against this stored uri to discard results of an earlier request
    	// that finish after a newer one was started.
    	this.uri = uri;
    	if (displayOptions == null)
    	{
	    	DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
	    	builder.cacheInMemory(false);
	    	if(bCacheDisk) {
				builder.cacheOnDisk(true);
	    	}
			builder.bitmapConfig(Bitmap.Config.RGB_565);
			builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
	    	displayOptions = builder.build();
    	}
		imageView.setImageResource(R.color.bg_grey);
		// The loader targets a NonViewAware rather than imageView, so it does not set the image
		// itself; the listener below puts the bitmap into imageView.
		NonViewAware target = new NonViewAware(new ImageSize(0, 0), ViewScaleType.CROP);
    	ImageLoader.getInstance().displayImage(uri, target, displayOptions, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener()
		{
		    @Override
			public void onLoadingStarted(String imageUri, View view)
		    {
		    	// This callback has no uri check, so it updates the caption for every request,
		    	// stale or not.
		    	imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		    	loadingText.setText("加载中...");
		    	loadingText.setVisibility(View.VISIBLE);
		    	if (loadingListener != null) {
		    		loadingListener.onLoadingStarted(imageUri, view);
		    	}
		    }
		    
		    @Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason)
		    {
		    	if (!imageUri.equals(LoadingImageView.this.uri)) {
		    		return;
		    	}
		    	// On failure the caption stays visible and shows the message for the failure type.
		    	imageView.setImageResource(R.drawable.pictures_no);
		    	loadingText.setText(getFailMessage(failReason));
		    	if (loadingListener != null) {
		    		loadingListener.onLoadingFailed(imageUri, view, failReason);
		    	}
		    }
		    
		    @Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		    {
		    	if (!imageUri.equals(LoadingImageView.this.uri)) {
		    		return;
		    	}
		    	loadingText.setVisibility(View.GONE);
		    	imageView.setScaleType(scaleType);
		    	imageView.setImageBitmap(loadedImage);
		    	refreshCountInfo();
		    	if (loadingListener != null) {
		    		// The outer listener is passed null instead of the loaded bitmap. The bitmap
		    		// only goes into imageView.
		    		loadingListener.onLoadingComplete(imageUri, view, null);
		    	}
			}
		    
			@Override
			public void onLoadingCancelled(String imageUri, View view)
			{
				if (!imageUri.equals(LoadingImageView.this.uri)) {
					return;
				}
				loadingText.setVisibility(View.GONE);
				if (loadingListener != null) {
					loadingListener.onLoadingCancelled(imageUri, view);
				}
			}
		}, null);
    }

    
	public Bitmap getBitmap() 
	{
		return bitmap;
	}
	
	public void clearBitmap()
	{
		bitmap = null;
	}

    public void setPreviewOnClick(Fragment fragment, boolean bAllow)
    {
        // When bAllow is false nothing changes, including any click listener already set. When it
        // is true, any previous click listener on the image is replaced.
        if (bAllow)
        {
            this.fragment = fragment;
            imageView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v)
                {
                    previewImages(LoadingImageView.this.fragment);
                }
            });
        }
    }
    
    @Override
	public void setTag(Object tag)
    {
    	// The tag is stored on the inner ImageView, so getTag on this layout does not return it;
    	// read it through getImageView() instead.
    	imageView.setTag(tag);
    }
    
    // 点击监听设置到内部的ImageView上
	@Override
	public void setOnClickListener(View.OnClickListener onClickListener) 
	{
		imageView.setOnClickListener(onClickListener);
	}
    public static void showImages(Fragment fragment, String[] urls, int position, boolean bInNewPager)
    {
    	// bInNewPager chooses a separate activity over pushing the pager fragment in the current
    	// navigator. Both start at position with the pager's default scale type.
    	if(bInNewPager){
    		openImageActivity(fragment, urls, position,null);
    	} else {
    		showImagePager(fragment, urls, position,null);
    		
    	}
    }

    public static void showImages(Fragment fragment, ArrayList<String> list, int position, boolean bInNewPager)
    {
    	// Copies the list into an array and then behaves like the array overload.
    	String[] urls = new String[list.size()];
    	for(int i = 0;i<list.size();i++){
    		urls[i] = list.get(i);
    	}
    	if(bInNewPager){
    		openImageActivity(fragment, urls, position,null);
    	} else {
    		showImagePager(fragment, urls, position,null);
    		
    	}
    }
    
    public static void showImagePager(Fragment fragment, String[] uris, int position, ImageView.ScaleType scaleType)
    {
    	// A null array does nothing. Otherwise each uri becomes one ImageItem in the same order,
    	// and a null scaleType leaves the pager's own default.
    	if (uris != null)
    	{
        	List<ImageShareUtil.ImageItem> imgUrls = new ArrayList<ImageShareUtil.ImageItem>();
        	for(int i = 0;i<uris.length;i++)
        	{
        		ImageShareUtil.ImageItem imgItem = new ImageShareUtil.ImageItem();
        		imgItem.url = uris[i];
        		imgUrls.add(imgItem);
        	}
    		ImagePagerFgt pager = new ImagePagerFgt();
	    	pager.setImages(imgUrls, position);
	    	if (scaleType != null) {
                pager.setScaleType(scaleType);
	    	}
	        FragmentNavigator.gotoFragment(fragment, pager, 0, false);
    	}
    }
    
	public static void openImageActivity(Fragment fragment, String[] uris,
			int position, ImageView.ScaleType scaleType) {
		if (uris != null) {

			// Joins the uris with ";" into a single extra, so {"a","b","c"} becomes "a;b;c". The
			// pager is then started for a result with request code 121.
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < uris.length; i++) {
				if (i == 0) {
					builder.append(uris[i]);
				} else {
					builder.append(";").append(uris[i]);
				}

			}
			Intent intent = new Intent();
			intent.setClass(fragment.getActivity(), ImagePagerFgt.class);
			intent.putExtra("state_by_active", true);
			intent.putExtra("image_urls", builder.toString());
			intent.putExtra("STATE_POSITION", position);
			CommonFragmentActivity.startFragmentForResult(
					fragment.getActivity(), null, 121,
					ImagePagerFgt.class.getName(), intent);
		}
	}
    
    public void previewImages(Fragment fragment)
    {
    	// Always opens at the first image with FIT_CENTER, and uris wins over uri. With no uris
    	// and a null or empty uri, nothing opens.
    	if (uris != null)
    	{
    		showImagePager(fragment, uris, 0, ImageView.ScaleType.FIT_CENTER);
    	}
    	else if (uri !=null && !uri.equals(""))
		{
    		String[] uris = new String[1];
    		uris[0] = uri;
    		showImagePager(fragment, uris, 0, ImageView.ScaleType.FIT_CENTER);
		}
    }
    
    public String getUri()
    {
    	return uri;
    }

	public void setUris(String[] uris)
	{
		// Setting uris refreshes the badge count at once.
		this.uris = uris;
		refreshCountInfo();
	}
}
