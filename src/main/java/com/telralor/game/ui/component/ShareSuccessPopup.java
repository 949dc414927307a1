/*
 * Shows the reward popup after a payment and lets the user share it through ShareHelper.
 * createView reveals a coupon, share or gold section for each award and keeps the share texts of
 * the last award in the list. The confirm button runs the optional click listener, closes the
 * popup and starts the share. When the share reports success, submitShareSuccess posts the order
 * number to the mall API and toasts the message from the response. The fragment's view state tells
 * the request whether its callback is still wanted.
 */
package com.telralor.game.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.ui.component.corners.CornersLinearLayout;
import com.telralor.game.ui.money.PaymentCompletionFragment;
import com.telralor.game.util.ShareHelper;
import com.telralor.game.zhaodd.R;
import com.umeng.socialize.UMShareListener;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 
 * 支付完成后的奖励分享弹窗
 *
 */
public class ShareSuccessPopup extends BaseDialog {
	/**
	 * Supplies the Activity for sharing and toasts, and the liveness check for the network
	 * callback.
	 */
	private PaymentCompletionFragment fragment = null;
	private final ArrayList<PaymentCompletionFragment.GiftItem> awards;
	private String shareTitle;
	private String shareUrl;
	private String shareDescription;
	private String orderNo;
	private LayoutInflater inflater = null;
	/**
	 * Optional hook run by dispatchClick when the confirm button is tapped, before the share
	 * starts.
	 */
	View.OnClickListener clickListener = null;
	
	public ShareSuccessPopup(PaymentCompletionFragment baseFragment, Context context, ArrayList<PaymentCompletionFragment.GiftItem> Awards, String Orderno) {
		super(context);
		fragment = baseFragment;
		awards = Awards;
		orderNo = Orderno;
	}
	
	public void setTitle(String title) {	
	}
	
	public void setPosition(int value) {
	}

	public void setClickListener(View.OnClickListener listener) {
		clickListener = listener;
	}
	
	public void dispatchClick(View v) {
		if (clickListener != null)
			clickListener.onClick(v);
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.list_item_gift_bag_sucess_add, null, false);
		final LinearLayout redView = (LinearLayout) view.findViewById(R.id.ll_redView);
		TextView ensureSendRedPacket = (TextView) view.findViewById(R.id.tv_ensureSendRedPacket);
		TextView couponDescribe = (TextView) view.findViewById(R.id.tv_couponDescribe);
		TextView redDescribe = (TextView) view.findViewById(R.id.tv_redDescribe);
		LinearLayout gainCoupon = (LinearLayout) view.findViewById(R.id.ll_gainCoupon);
		ImageView awardPic = (ImageView) view.findViewById(R.id.iv_awardPic);
		RelativeLayout goldView = (RelativeLayout) view.findViewById(R.id.rl_goldView);
		TextView goldDescribe = (TextView) view.findViewById(R.id.tv_goldDescribe);
		CornersLinearLayout shareView = (CornersLinearLayout) view.findViewById(R.id.cll_share);
		LinearLayout redNeed = (LinearLayout) view.findViewById(R.id.ll_redNeed);
		LinearLayout redNeedSure = (LinearLayout) view.findViewById(R.id.ll_redNeedSure);
		TextView redNeedText = (TextView) view.findViewById(R.id.tv_redNeed);
		TextView redNeedLine = (TextView) view.findViewById(R.id.tv_redNeedLine);
		

		// 按奖励类型显示对应的视图
		if(awards != null && awards.size() > 0) {
			// Each pass overwrites shareTitle, shareDescription and shareUrl. With awards of types
			// coupon then gold, for example, the share uses the gold item's values.
			for(int i=0; i< awards.size(); i++) {
				PaymentCompletionFragment.GiftItem AwardTem = awards.get(i);
				String awardType = AwardTem.type;
				// Fields are used as they stand: the item's url becomes the share title and its
				// content becomes the share link.
				shareTitle = AwardTem.url;
				shareDescription = AwardTem.describe;
				shareUrl = AwardTem.content;
				// A type other than coupon, share or gold shows nothing but still sets the share
				// texts; the type must be non-null for this comparison.
				if(awardType.equals("coupon")) {
					gainCoupon.setVisibility(View.VISIBLE);
					couponDescribe.setText(shareDescription);
					shareView.setVisibility(View.VISIBLE);
				} else if(awardType.equals("share")) {
					awardPic.setVisibility(View.VISIBLE);
					redDescribe.setText(shareDescription);
					redNeed.setVisibility(View.VISIBLE);
					redNeedSure.setVisibility(View.VISIBLE);
					redNeedText.setVisibility(View.VISIBLE);
					redNeedLine.setVisibility(View.VISIBLE);
					shareView.setVisibility(View.VISIBLE);
				} else if (awardType.equals("gold")) {
					goldView.setVisibility(View.VISIBLE);
					goldDescribe.setText("额外赠送" + shareDescription);
					shareView.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// With a null or empty list the reward area is hidden and the share fields stay null.
			redView.setVisibility(View.GONE);
		}
		
		ensureSendRedPacket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener sees the click before the popup closes, and the share starts only
				// after dismissal.
				dispatchClick(v);
				dismiss();
				createPopup();
			}
		});
		
		TextView cancelSendRedPacket = (TextView) view.findViewById(R.id.tv_cancelSendRedPacket);
		cancelSendRedPacket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		return view;
	}
	
	private void createPopup() {
		// Only onResult leads to the server report; error and cancel just show a toast, and
		// onStart does nothing.
		ShareHelper.share(fragment.getActivity(), shareTitle, shareDescription, shareUrl,
				ShareHelper.ShareImage.fromResource(R.drawable.share_red_log_icon), new UMShareListener(){
					@Override
					public void onResult(com.umeng.socialize.bean.SHARE_MEDIA platform) {
						ToastUtil.show(fragment.getActivity(), "分享成功");
						 submitShareSuccess();
					}
					
					@Override
					public void onError(com.umeng.socialize.bean.SHARE_MEDIA platform, Throwable t) {
						ToastUtil.show(fragment.getActivity(), "分享失败！");
					}
					
					@Override
					public void onCancel(com.umeng.socialize.bean.SHARE_MEDIA platform) {
						ToastUtil.show(fragment.getActivity(), "分享取消！");
					}
					
					@Override
					public void onStart(com.umeng.socialize.bean.SHARE_MEDIA platform) {
						
					}
				});
	}
	
	private void submitShareSuccess() {
		String strUrl = String.format("%s/Order_payed_award/share_success", MallRequest.apiUrl);

		MallRequest mr = new MallRequest(strUrl, 1);
		mr.addParam("orderno", orderNo);
		mr.execute(new MallRequest.ResultCallback() {
			@Override
			public boolean isAlive() {
				// Answers with the fragment's view state, so the request can tell whether the
				// screen that started it still exists.
				return fragment.isViewAlive();
			}

			@Override
			public void onResult(Object jsonResponse, String requestUrl, JSONObject error, boolean success) {
				if (success) {
					// Both branches toast the message MallRequest derives from the response, with
					// a default success or failure text as fallback.
					String message = MallRequest.getMessage(error, requestUrl, "分享成功");
					ToastUtil.show(fragment.getActivity(), message);
				} else {
					String message = MallRequest.getMessage(error, requestUrl, "未知错误");
					ToastUtil.show(fragment.getActivity(), message);
				}
			}
		});
	}
	
}
