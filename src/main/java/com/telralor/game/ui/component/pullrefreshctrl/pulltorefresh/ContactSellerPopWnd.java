/*
 * A dialog about an order's seller. It shows two star ratings with a rounded score label for each,
 * the seller name, a remaining-time text, the seller avatar and four actions. createView fills the
 * views and registers this object as the click handler for the share, contact, call and collect
 * controls, and onClick dispatches on the view id. Contact opens the order message screen in the
 * buyer role, call opens the dialer, and share goes through ShareHelper with a toast for each
 * outcome. collectIcon and collected are shared between createView and onClick, so clicks depend
 * on createView having run.
 */
package com.telralor.game.ui.component.pullrefreshctrl.pulltorefresh;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.account.crypto.PasswordEncoder;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.model.OrderDetail;
import com.telralor.game.ui.component.BaseDialog;
import com.telralor.game.ui.component.RatingBar;
import com.telralor.game.ui.component.RoundImageView;
import com.telralor.game.ui.order.OrderMsgFgt;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.util.ShareHelper;
import com.telralor.game.zhaodd.R;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ContactSellerPopWnd extends BaseDialog implements View.OnClickListener {
	
	private RoundImageView sellerHead;
	private OrderDetail order;
	private OnContactActionListener listener;
	private ImageView collectIcon;
	private FragmentRoot fragmentRoot;
	/**
	 * Starts false for each new dialog and flips on every collect click; the value lives only in
	 * this object.
	 */
	private boolean collected;
	private Context mContext;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_share:
			share();
			break;
		case R.id.ll_contactDS:
			// The dialog closes first so it is not left showing over the message screen.
			dismiss();
			OrderMsgFgt orderMsgFragment = new OrderMsgFgt();
			orderMsgFragment.setRoleAndOrder(OrderMsgFgt.ROLE_BUYER, order);
			FragmentNavigator.gotoFragment(fragmentRoot, orderMsgFragment, 0, false);
			break;
		case R.id.ll_collect:
			// Each click flips the flag and swaps the icon between the collected and uncollected
			// drawables, with a toast for the new state.
			if (!collected) {
				collectIcon.setImageResource(R.drawable.new_collect_fous);
				ToastUtil.show(mContext, "已收藏");
				collected = true;
			} else {
				collectIcon.setImageResource(R.drawable.new_uncollect_fous);
				ToastUtil.show(mContext, "取消收藏");
				collected = false;
			}
			break;
		case R.id.ll_callPhone:
			createPopup();
			break;
		default:
			break;
		}
		
	}
	
    private void createPopup() {
    	Intent intent = new Intent(Intent.ACTION_DIAL);
    	// The stored phone is decoded before dialing. ACTION_DIAL only fills in the dialer and
    	// needs no call permission.
    	String pwd = PasswordEncoder.decode(order.sellerPhone);
        Uri data = Uri.parse("tel:" + pwd);
        intent.setData(data);
        fragmentRoot.startActivity(intent);
    }
    
    private void share() {
		// The result callbacks use fragmentRoot's activity, so that fragment must still be
		// attached when a share finishes. onStart does nothing.
		ShareHelper.share(fragmentRoot.getActivity(), "fengxiang", "happy", "", ShareHelper.ShareImage.fromResource(R.drawable.ic_launcher), new UMShareListener() {

			@Override
			public void onStart(SHARE_MEDIA arg0) {
			}

			@Override
			public void onResult(SHARE_MEDIA arg0) {
				ToastUtil.show(fragmentRoot.getActivity(), "分享成功");
			}

			@Override
			public void onError(SHARE_MEDIA arg0, Throwable arg1) {
				ToastUtil.show(fragmentRoot.getActivity(), "分享失败！");
			}

			@Override
			public void onCancel(SHARE_MEDIA arg0) {
				ToastUtil.show(fragmentRoot.getActivity(), "分享取消！");
			}
		});
	}

	public ContactSellerPopWnd(Context context, OrderDetail order, FragmentRoot fragmentRoot, OnContactActionListener listener) {
		super(context);
		this.mContext = context;
		this.order = order;
		this.fragmentRoot = fragmentRoot;
		this.listener = listener;
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		View v = inflater.inflate(R.layout.contact_trading_seller_popwnd, null, false);
		ImageView deleteLocation = (ImageView) v.findViewById(R.id.iv_deleteLocation);
		deleteLocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onClose();
				}
			}
		});

		RatingBar workerScore = (RatingBar) v.findViewById(R.id.worker_score);
		RatingBar workerScoreSys = (RatingBar) v.findViewById(R.id.worker_score_sys);
		workerScore.setClickable(false);
		workerScoreSys.setClickable(false);
		// Clicking was turned off just above, so the bars only display the order's two scores.
		workerScore.setStar(order.workerScore);
		workerScoreSys.setStar(order.workerEfficientScore);

		TextView tv_tvShare = (TextView) v.findViewById(R.id.tv_share);
		TextView tv_appeal_tip = (TextView)v.findViewById(R.id.confirm_tip);
		TextView tv_appeal_ok = (TextView)v.findViewById(R.id.confirm_ok);
		TextView tv_realScore = (TextView)v.findViewById(R.id.tv_realScore);
		TextView tv_realSysScore = (TextView)v.findViewById(R.id.tv_realSysScore);
		
		// Scores are rounded up into three bands for the label. Above 0 and below 2 shows (2.0), 2
		// up to below 4 shows (4.0), and 4 through 5 shows (5.0); for example, 3 shows (4.0). A
		// score of 0 or less, or above 5, matches no band and leaves the layout's own text.
		if (order.workerScore > 0 && order.workerScore < 2) {
			tv_realScore.setText("(2.0)");
		} else if (order.workerScore >= 2 && order.workerScore < 4) {
			tv_realScore.setText("(4.0)");
		} else if (order.workerScore >= 4 && order.workerScore <= 5) {
			tv_realScore.setText("(5.0)");
		} 
			
		if (order.workerEfficientScore > 0 && order.workerEfficientScore < 2) {
			tv_realSysScore.setText("(2.0)");
		} else if (order.workerEfficientScore >= 2 && order.workerEfficientScore < 4) {
			tv_realSysScore.setText("(4.0)");
		} else if (order.workerEfficientScore >= 4 && order.workerEfficientScore <= 5) {
			tv_realSysScore.setText("(5.0)");
		} 
		
		tv_appeal_tip.setText(order.seller);
		tv_appeal_ok.setText(order.ddRemainTime);
		
		tv_tvShare.setOnClickListener(this);
		
		LinearLayout ll_contactDS = (LinearLayout) v.findViewById(R.id.ll_contactDS);
		LinearLayout ll_callPhone = (LinearLayout) v.findViewById(R.id.ll_callPhone);
		LinearLayout ll_collect = (LinearLayout) v.findViewById(R.id.ll_collect);
		ll_contactDS.setOnClickListener(this);
		ll_callPhone.setOnClickListener(this);
		ll_collect.setOnClickListener(this);
		
		collectIcon = (ImageView) v.findViewById(R.id.iv_noCollect);
		sellerHead = (RoundImageView) v.findViewById(R.id.iv_sellerHead);
		// An empty URL shows the default head drawable instead of loading an image.
		if (order.sellerHeadUrl.equals("")) {
			sellerHead.setImageResource(R.drawable.head_def);
		} else {
			ImageLoaderUtils.displayImage2(order.sellerHeadUrl, sellerHead, true);
		}
		
		return v;
	}

	/**
	 * Callbacks for the host; this class invokes only onClose, from the close icon.
	 */
	public interface OnContactActionListener {
		public abstract void onDelete();

		public abstract void onClose();
		
	}

}
