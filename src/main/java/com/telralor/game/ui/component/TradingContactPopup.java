/*
 * Shows a dialog about the worker on an order: seller name and head image, two star ratings with a
 * bracketed score beside each, hours worked, and actions to message the seller, dial their phone,
 * toggle a collect icon and share. Everything displayed is read from the OrderDetail given at
 * construction when createView builds the view. The four action views route clicks to this
 * dialog's onClick, which switches on the view id; the close icon has its own listener that
 * dismisses and calls onCancel2.
 */
package com.telralor.game.ui.component;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.account.crypto.PasswordEncoder;
import com.telralor.game.model.OrderDetail;
import com.telralor.game.ui.order.OrderMsgFgt;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.util.ShareHelper;
import com.telralor.game.zhaodd.R;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class TradingContactPopup extends BaseDialog implements View.OnClickListener {

	private Context context3;
	private RoundImageView headView;
	private ImageView collectIcon;
	private boolean collected;
	private OrderDetail order;
	private FragmentRoot fragmentRoot;
	private TradingContactListener listener;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_contactDS:
			dismiss();
			OrderMsgFgt orderMsgFgt = new OrderMsgFgt();
			orderMsgFgt.setRoleAndOrder(OrderMsgFgt.ROLE_BUYER, order);
			FragmentNavigator.gotoFragment(fragmentRoot, orderMsgFgt, 0, false);
			break;
		case R.id.ll_callPhone:
			callPhone();
			break;
		case R.id.ll_collect:
			createPopup();
			break;
		case R.id.tv_share:
			share();
			break;
		}
	}
	
	private void createPopup(){
		// Only flips the icon and the flag and shows a toast; collected starts false for each new
		// dialog, so the first tap marks it collected.
		if(!collected){
			collectIcon.setImageResource(R.drawable.new_collect_fous);
			ToastUtil.show(context3, "已收藏");
			collected = true;
		}else{
			collectIcon.setImageResource(R.drawable.my_collect);
			ToastUtil.show(context3, "取消收藏");
			collected = false;
		}
	}

	public interface TradingContactListener {
		void onConfirm();

		void onCancel2();
	}

	public TradingContactPopup(Context context, OrderDetail order, FragmentRoot fragmentRoot,TradingContactListener listener) {
		super(context);
		this.context3 = context;
		this.order = order;
		this.fragmentRoot = fragmentRoot;
		this.listener = listener;
	}

	@Override
	protected View createView(LayoutInflater inflater) {

		View view = inflater.inflate(R.layout.contact_trading_dd_popwnd, null, false);

		ImageView close = (ImageView) view.findViewById(R.id.iv_deleteLocation);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onCancel2();
				}
			}
		});
		RatingBar workerScore = (RatingBar) view.findViewById(R.id.worker_score);
		RatingBar workerScoreSys = (RatingBar) view.findViewById(R.id.worker_score_sys);
		// The stars only display scores; taps on them are turned off.
		workerScore.setClickable(false);
		workerScoreSys.setClickable(false);
		workerScore.setStar(order.workerScore);
		workerScoreSys.setStar(order.workerEfficientScore);

		TextView shareTV = (TextView) view.findViewById(R.id.tv_share);
		TextView sellerTV = (TextView) view.findViewById(R.id.tv_name);
		TextView realSysScoreTV = (TextView) view.findViewById(R.id.tv_realWorkerSysScore);
		TextView realScoreTV = (TextView) view.findViewById(R.id.tv_realWorkerScore);
		// Scores are bucketed to a shown upper value: 1 gives (2.0), 3 gives (4.0), 4 or 5 gives
		// (5.0); 0, negatives and values above 5 fall to the else and also show (2.0).
		if (0 < order.workerScore && order.workerScore < 2) {
			realScoreTV.setText("(2.0)");
		} else if (2 <= order.workerScore && order.workerScore < 4) {
			realScoreTV.setText("(4.0)");
		} else if (4 <= order.workerScore && order.workerScore <= 5) {
			realScoreTV.setText("(5.0)");
		} else {
			realScoreTV.setText("(2.0)");
		}

		// Same buckets for the efficiency score, but with no else branch, so a score of 0 or one
		// outside 0 to 5 keeps the layout's text.
		if (0 < order.workerEfficientScore && order.workerEfficientScore < 2) {
			realSysScoreTV.setText("(2.0)");
		} else if (2 <= order.workerEfficientScore && order.workerEfficientScore < 4) {
			realSysScoreTV.setText("(4.0)");
		} else if (4 <= order.workerEfficientScore && order.workerEfficientScore <= 5) {
			realSysScoreTV.setText("(5.0)");
		}
		sellerTV.setText(order.seller);

		TextView totalTime = (TextView) view.findViewById(R.id.tv_totalTime);
		totalTime.setText("已安全代练" + order.ddRemainTime + "小时");

		shareTV.setOnClickListener(this);

		LinearLayout contactDS = (LinearLayout) view.findViewById(R.id.ll_contactDS);
		LinearLayout callPhone = (LinearLayout) view.findViewById(R.id.ll_callPhone);
		LinearLayout collect = (LinearLayout) view.findViewById(R.id.ll_collect);
		contactDS.setOnClickListener(this);
		callPhone.setOnClickListener(this);
		collect.setOnClickListener(this);

		collectIcon = (ImageView) view.findViewById(R.id.iv_noCollect);
		
		headView = (RoundImageView) view.findViewById(R.id.iv_ddHead);
		// A null URL makes equals throw; an empty one shows the bundled default head instead of
		// loading an image.
		if (order.sellerHeadUrl.equals("")) {
			headView.setImageResource(R.drawable.head_def);
		} else {
			ImageLoaderUtils.displayImage2(order.sellerHeadUrl, headView,true);
		}

		return view;
	}

	private void callPhone() {
		// ACTION_DIAL opens the dialer with the number filled in rather than placing the call; the
		// stored phone goes through PasswordEncoder.decode before the tel: URI is built.
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + PasswordEncoder.decode(order.sellerPhone)));
		fragmentRoot.startActivity(intent);
	}
	
	private void share()
	{
		// Results come back through the listener as toasts for success, error and cancel; the
		// start callback does nothing.
		ShareHelper.share(fragmentRoot.getActivity(), "fengxiang", "happy", "", ShareHelper.ShareImage.fromResource(R.drawable.ic_launcher), new UMShareListener() {
			
			@Override
			public void onStart(SHARE_MEDIA platform) {
			}
			
			@Override
			public void onResult(SHARE_MEDIA platform) {
				ToastUtil.show(fragmentRoot.getActivity(), "分享成功");
			}
			
			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {
				ToastUtil.show(fragmentRoot.getActivity(), "分享失败！");
			}
			
			@Override
			public void onCancel(SHARE_MEDIA platform) {
				ToastUtil.show(fragmentRoot.getActivity(), "分享取消！");
			}
		});
	}
}
