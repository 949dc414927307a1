/*
 * Shows the detail page of an item listing with pictures: a cover image, a strip of up to six
 * option thumbnails and a full-screen pager. createContentView stores the root and inflater that
 * the other methods read. fillDetailViews runs the base fill, sets row visibility from saleType
 * and shopName, and, when goodsInfo is a GoldenInfo, fills title, prices and delivery lines and
 * lets the cover and picture link open the pager. onDetailLoaded then adds fee rows from effect
 * and requirement, a self-guarantee section with text and thumbnails, and a flow image chosen by
 * saleType. The pager's page count comes from shopIcon parsed as an int, while its pages read
 * goodsInfo.options.
 */
package com.telralor.game.ui.goodslist;

import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telralor.game.goods.model.GoodsInfo;
import com.telralor.game.goods.model.GoodsInfo.GoldenInfo;
import com.telralor.game.ui.component.LoadingImageView;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

public class Goods_WP_wp_detailFragment extends GoodsDetailBaseFragment 
{
	private View rootView6;
	private LayoutInflater inflater4;
	
	/**
	 * Filled in checkBuyQuantity with the URL of each thumbnail shown, and handed to
	 * LoadingImageView.showImages with the tapped index.
	 */
	private ArrayList<String> picUrls = new ArrayList<String>();
	private ArrayList<String> backupUrls = new ArrayList<String>();
	
	@Override
	protected View createContentView(LayoutInflater inflater) {
		this.inflater4 = inflater;
		
		rootView6 = inflater.inflate(R.layout.goods_detail, null);
		
		
		return rootView6;
	}
	
	
	@Override
	protected void fillDetailViews() 
	{
		super.fillDetailViews();
		
		if (goodsInfo.goodsType  == GoodsInfo.GoodsType.Golden)
		{
			setTagText("金币",Color.rgb(0x7d, 0xc3, 0xab));
		}
		else
		{
			setTagText("物品",Color.rgb(0x7d, 0xc3, 0xab));
		}
		// 账号流程
		this.showIndicatorPopup(R.id.seller_accound_liucheng_ll, R.id.seller_accound_liucheng_detail_ll , R.id.seller_accound_liucheng_display);
		// 自保内容
		this.showIndicatorPopup(R.id.seller_zbcontent_ll, R.id.seller_zbcontent_detail_ll , R.id.seller_zbcontent_display);
		// 优惠内容
		this.showIndicatorPopup(R.id.seller_discount_ll,R.id.seller_discount_detail_ll, R.id.seller_discount_display);
		// 保险
		this.showIndicatorPopup(R.id.seller_insurance_ll, R.id.seller_insurance_detail_ll, R.id.seller_insurance_display);
		
		RelativeLayout picView = (RelativeLayout) rootView6
				.findViewById(R.id.seller_picture_ll);
		
		ImageView pic_show = (ImageView) rootView6
				.findViewById(R.id.pic_wp_show);
		TextView pic_size_tv = (TextView) rootView6.findViewById(R.id.tv_show_size);
		
		picView.setVisibility(View.VISIBLE);
		pic_size_tv.setVisibility(View.VISIBLE);
		
		// The base class's picture view is hidden so only this layout's seller_picture_ll shows a
		// cover.
		super.picView.setVisibility(View.GONE);
		
		// The cover comes from the first option's coverUrl. A missing or empty options list
		// shows the placeholder instead.
		if(goodsInfo.options != null && goodsInfo.options.size() > 0)
		{
			// shopIcon is shown beside the cover and is also the picture count used by the pager
			// and by the click check below.
			pic_size_tv.setText(goodsInfo.shopIcon);
			ImageLoaderUtils.displayImage2(goodsInfo.options.get(0).optionValue, pic_show,true);
		}
		else 
		{
			pic_size_tv.setVisibility(View.GONE);
			pic_show.setImageResource(R.drawable.pictures_no);
		}
				
		LinearLayout viewAccountLayout = (LinearLayout) rootView6.findViewById(R.id.seller_accound_liucheng_ll);
		LinearLayout viewPictureLayout = (LinearLayout) rootView6.findViewById(R.id.seller_promise_platform_ll);
		LinearLayout viewZbLayout = (LinearLayout) rootView6.findViewById(R.id.seller_zbcontent_ll);
		
		LinearLayout viewRadeStockLayout = (LinearLayout) rootView6.findViewById(R.id.linear_game_stock_tv);
		LinearLayout viewOrderSpeedLayout = (LinearLayout) rootView6.findViewById(R.id.linear_game_plantime_tv);
		LinearLayout viewRadePriceRateLayout = (LinearLayout) rootView6.findViewById(R.id.linear_game_pricerate_tv);
		LinearLayout viewRadeTypeLayout = (LinearLayout) rootView6.findViewById(R.id.linear_game_radeType_tv);
		LinearLayout viewRadeTimeLayout = (LinearLayout) rootView6.findViewById(R.id.linear_game_deliverytime_tv);
		
		rootView6.findViewById(R.id.seller_promise_ll).setVisibility(View.GONE);
		rootView6.findViewById(R.id.seller_require_ll).setVisibility(View.GONE);
		
		viewPictureLayout.setVisibility(View.GONE);
		viewRadeStockLayout.setVisibility(View.VISIBLE);
		viewOrderSpeedLayout.setVisibility(View.GONE);
		viewRadePriceRateLayout.setVisibility(View.GONE);
		viewRadeTimeLayout.setVisibility(View.VISIBLE);
		
		// saleType 3 hides the trade type row; any other value shows it.
		if (dealInfo.saleType == 3)
		{
			viewRadeTypeLayout.setVisibility(View.GONE);
		} 
		else 
		{
			viewRadeTypeLayout.setVisibility(View.VISIBLE);
		}
		
		// A non-empty shopName shows the self-guarantee row; an empty one leaves the layout's
		// default visibility.
		String extractStr = goodsInfo.shopName;
		if (extractStr.length() > 0){
			viewZbLayout.setVisibility(View.VISIBLE); 
		}
		
		TextView ys = (TextView) rootView6.findViewById(R.id.game_stock_tv);
		// Stock uses a fixed literal suffix here instead of goodsInfo.unit.
		ys.setText(goodsInfo.suffix + "件");
		ys = (TextView) rootView6.findViewById(R.id.game_deliverytime_tv);
		ys.setText(goodsInfo.subtitle + "分钟");
		
		ys = (TextView) rootView6.findViewById(R.id.game_pricerate_tv);
		GoldenInfo goldenInfo = GoodsInfo.cast(goodsInfo, GoldenInfo.class);
		if (goldenInfo != null)
		{
			ys.setText(goldenInfo.formatPriceShort());
			ys = (TextView) rootView6.findViewById(R.id.game_radeType_tv);
			ys.setText(goodsInfo.notes);
			
			ys = (TextView) rootView6.findViewById(R.id.goods_title);
			ys.setText(goodsInfo.formatValue());
			
			ys = (TextView) rootView6.findViewById(R.id.goods_price);
			// This page takes its price from plainText, parsed and shown with two decimals.
			ys.setText(String.format("%.2f", PriceUtil.toFloat(goodsInfo.plainText)));
			
			final TextView titlePrice = (TextView) rootView6.findViewById(R.id.goods_ref_taobao_price);
			
			if (dealInfo.buyFunc.equals("BuyMallJB")) {
				titlePrice.setVisibility(View.VISIBLE);
				titlePrice.getPaint().setAntiAlias(true);// 抗锯齿
				titlePrice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
				titlePrice.setText("¥ " + String.format("%.2f", PriceUtil.toFloat(goodsInfo.expireText)));
			} else {
				titlePrice.setVisibility(View.GONE);
			}
			
			ys = (TextView) rootView6.findViewById(R.id.seller_info_tv);
			ys.setVisibility(View.GONE);
			ys = (TextView) rootView6.findViewById(R.id.goods_subtitle);
			ys.setVisibility(View.VISIBLE);
			ys.setText("平均发货速度: " + goodsInfo.orderStatus + "分钟");
			
			
			final TextView viewPicsLink = (TextView) rootView6.findViewById(R.id.view_pics_link);
			viewPicsLink.setVisibility(View.VISIBLE);
			// The final visibility depends only on options being non-null, so an empty list still
			// shows the link.
			if(goodsInfo.options != null)
			{
				viewPicsLink.setVisibility(View.VISIBLE);
			}
			else 
			{
				viewPicsLink.setVisibility(View.GONE);
			}
			
			OnClickListener listener = new OnClickListener() {
				@Override
				public void onClick(View arg0) 
				{
					showBigPicture(true);
				}
			};
			
			// Listeners are attached only when shopIcon parses to a positive int, the same value
			// getCount returns, so a zero count leaves both views without a click handler.
			if(PriceUtil.toInt(goodsInfo.shopIcon) > 0)
			{
				picView.setOnClickListener(listener);
				viewPicsLink.setOnClickListener(listener);
			}
			
			TextView pingjunsudu = (TextView) rootView6.findViewById(R.id.game_pingjunsudu_tv);
			pingjunsudu.setVisibility(View.VISIBLE);
			pingjunsudu.setText("实际平均发货时间: " + goodsInfo.orderStatus + "分钟");
		}
	}

	private void showBigPicture(boolean bShow)
	{
		// A new adapter is set on every show, so pages are built again from the current options.
		rootView6.findViewById(R.id.linear_show_big_picture_ll).setVisibility(bShow?View.VISIBLE:View.GONE);
		
		if (bShow)
		{
			ViewPager viewPager = (ViewPager)rootView6.findViewById(R.id.viewpager_show_wp_picture);
			// The child fragment manager is used because the pages are fragments nested inside
			// this one.
			viewPager.setAdapter(new MyPaperAdapter(getChildFragmentManager()));
		}
	}
	
	/**
	 * Passing false does nothing; only true hides the pager.
	 */
	public void closeBigPicture(boolean bClose) {
		if (bClose)
		{
			showBigPicture(false);
		}
	}
	
	@Override
	protected void onDetailLoaded()
	{
		// Order: fee rows, then the self-guarantee section, then the flow image.
		needsUserRange();
		checkBuyQuantity();
		showShareDialog();
	}
	
	/**
	 * 在账号流程详情页面加一个图片 
	 * 
	 */
	private void showShareDialog() 
	{
		LinearLayout zhanghu_detailll = (LinearLayout) rootView6.findViewById(R.id.seller_accound_liucheng_detail_ll);
		View childView = this.inflater4.inflate(R.layout.addview_wp_account_liucheng, null);
		ImageView liucheng = (ImageView) childView.findViewById(R.id.img_liucheng);
		
		// saleType 3 and 2 pick different images; for any other value the ImageView keeps its
		// layout default but is still added.
		if (dealInfo.saleType == 3) 
		{
			liucheng.setImageResource(R.drawable.ic_accound_liucheng);
		} 
		else if (dealInfo.saleType == 2)
		{
			liucheng.setImageResource(R.drawable.ic_liucheng);
		}
		zhanghu_detailll.addView(childView);
	}
	
	
	/**
	 * Inner, non-static class, so getItem and getCount read the outer fragment's goodsInfo.
	 */
	public class MyPaperAdapter extends FragmentPagerAdapter 
	{
	     public MyPaperAdapter(FragmentManager fm) {
	          super(fm);
	     }
	 
	     @Override
		public Fragment getItem(int position) 
	     {
	    	 // Each page gets its index, the full options list and a reference to this fragment.
	    	 WpViewPagPictureFragment fragment = new WpViewPagPictureFragment(position, goodsInfo.options);
	    	 fragment.setDetailFragment(Goods_WP_wp_detailFragment.this);
	    	 return fragment;
	     }
	 
	     @Override
	     public int getCount() 
	     {
	          // The count comes from shopIcon parsed as an int, not from options.size().
	          return (PriceUtil.toInt(goodsInfo.shopIcon));
	     }
	}
	/**
	 * 在保险部分显示无货赔偿金和延误赔偿金
	 */
	private void needsUserRange() {
		
		
		LinearLayout ll2 = (LinearLayout) rootView6.findViewById(R.id.seller_insurance_detail_ll);
		TextView tv = (TextView) rootView6.findViewById(R.id.seller_insurance_info_tv);
		
		boolean bInsurance=false;
		
		// Each positive fee adds its own labelled row through addDiscountItem; nothing is removed
		// from ll2 first, and the indicator is only hidden, never shown, here.
		if (PriceUtil.toFloat(goodsInfo.effect) > 0)
		{
			addDiscountItem(ll2, "无货赔偿金", "¥" + String.format("%.2f", PriceUtil.toFloat(goodsInfo.effect)),null);
			bInsurance=true;
		}
		if (PriceUtil.toFloat(goodsInfo.requirement) > 0)
		{
			addDiscountItem(ll2, "延误赔偿金", "¥" + String.format("%.2f", PriceUtil.toFloat(goodsInfo.requirement)),null);
			bInsurance=true;
		}
		if(!bInsurance)
		{
			tv.setText("无");
			// 没有保险
			rootView6.findViewById(R.id.seller_insurance_display).setVisibility(View.GONE);
		}
		else
		{
			tv.setText("");
		}
	}
	
	/**
	 * 在自保部分加一个图片 
	 */
	private void checkBuyQuantity() 
	{
		LinearLayout llsizetext = (LinearLayout) rootView6.findViewById(R.id.seller_zbcontent_detail_ll);
		TextView tv = (TextView) rootView6.findViewById(R.id.seller_zbcontent_info_tv);
		
		boolean bInsurance=false;
		
		// A non-empty shopName adds a text-only row with an empty value.
		if (goodsInfo.shopName.length() > 0)
		{
			addDiscountItem(llsizetext, goodsInfo.shopName, "",null);
			bInsurance=true;
		}
		
		if(goodsInfo.options!=null && goodsInfo.options.size()>0)
		{
			bInsurance=true;
			
			View addView = this.inflater4.inflate(R.layout.addview_wp_account, null);
			
			ImageView iv_wpPic1 = (ImageView)addView.findViewById(R.id.iv_wpPic1);
			ImageView iv_wpPic2 = (ImageView)addView.findViewById(R.id.iv_wpPic2);
			ImageView iv_wpPic3 = (ImageView)addView.findViewById(R.id.iv_wpPic3);
			ImageView iv_wpPic4 = (ImageView)addView.findViewById(R.id.iv_wpPic4);
			ImageView iv_wpPic5 = (ImageView)addView.findViewById(R.id.iv_wpPic5);
			ImageView iv_wpPic6 = (ImageView)addView.findViewById(R.id.iv_wpPic6);
			
			int size = goodsInfo.options.size();
			ImageView[] iv_wpPics = {iv_wpPic1,iv_wpPic2,iv_wpPic3,iv_wpPic4,iv_wpPic5,iv_wpPic6};
			// Clamped to the six slots: 8 options show 6 images; 3 options show 3, and the loop
			// below hides slots 4 to 6.
			size = size>iv_wpPics.length?iv_wpPics.length:size;
			for(int i = 0; i < size; i++)
			{
				ImageLoaderUtils.displayImage2(goodsInfo.options.get(i).optionValue, iv_wpPics[i],false);
				
				iv_wpPics[i].setVisibility(View.VISIBLE);
				picUrls.add(goodsInfo.options.get(i).optionValue);
				// A final copy is captured so each thumbnail opens the viewer at its own index in
				// picUrls.
				final int position = i;
				iv_wpPics[i].setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) 
					{
						LoadingImageView.showImages(Goods_WP_wp_detailFragment.this, picUrls, position, false);
					}
				});
			}
			
			for(int i = size; i < iv_wpPics.length; i++)
			{
				iv_wpPics[i].setVisibility(View.GONE);
			}
			
			llsizetext.addView(addView);
		}
		
		
		// With neither text nor pictures the section reads "无" and its expand indicator is hidden.
		if(!bInsurance)
		{
			tv.setText("无");
			rootView6.findViewById(R.id.seller_zbcontent_display).setVisibility(View.GONE);
		}
		else
		{
			tv.setText("");
		}
	}
}
