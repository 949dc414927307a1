/*
 * Builds a read-only page for one order when play time is being added. createView inflates the
 * layout, sets up the title bar, binds the view fields and then writes the order's values into
 * them as text. Tapping the voice label starts a background animation and passes the voice URL and
 * the label to VoicePlayer. Tapping the copy label puts the shown order number on the clipboard
 * and shows a toast. The title bar is set up again whenever visibility changes.
 */
package com.telralor.game.ui.order.buyer;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.model.OrderDetail;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.audio.VoicePlayer;
import com.telralor.game.zhaodd.R;

/**
 * Shows one order's details for adding play time. setOrder must supply the OrderDetail
 * before the view is created, because fillViews reads it without a null check.
 */
public class AddPlayWithTimeFragment extends FragmentRoot implements View.OnClickListener{
	private View rootView;
	private TextView codeNameView;
	private TextView titleView;
	private TextView hourPriceView;
	private TextView priceView;
	private TextView totalPriceView;
	private TextView finishTimeView;
	private TextView orderNoView;
	private TextView orderNumView;
	private TextView orderNameView;
	private TextView introduceView;
	private TextView voiceView;
	/**
	 * Read by fillViews and again by the voice click listener, which reads orderInfo.voiceUrl at
	 * tap time rather than at bind time.
	 */
	private OrderDetail orderInfo;

	@Override
	protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Passing false leaves attaching the view to the fragment framework, which adds the
		// returned view to the container itself.
		rootView = inflater.inflate(R.layout.fragment_add_play_with_time, container, false);
		showDialog();
		// findViews must run before fillViews, because fillViews writes to the fields that
		// findViews assigns and would hit null references otherwise.
		findViews();
		fillViews();
		return rootView;
	}

	private void fillViews() {
		codeNameView.setText(orderInfo.seller);
		titleView.setText(orderInfo.title);
		// The hour price gets a yen-sign prefix, while priceView shows the quantity in hours, so
		// qty 3 displays as "x3小时".
		hourPriceView.setText("\u00a5" + orderInfo.price);
		totalPriceView.setText("合计 ¥" + orderInfo.amount);
		priceView.setText("x" + orderInfo.qty + "小时");
		orderNoView.setText(orderInfo.orderNo);
		finishTimeView.setText("将在 " +orderInfo.ddEndDate +" 后完成");
		orderNameView.setText(orderInfo.webName);
		introduceView.setText("想说的话:" + orderInfo.introduce);
		voiceView.setText(orderInfo.voiceTime+"s");
		voiceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling the label ignores further taps while playback runs, and nothing in
				// this class re-enables it.
				voiceView.setEnabled(false);
				// The background is swapped for the animation drawable first, because the next
				// line casts that drawable to Animatable to start it.
				voiceView.setBackgroundResource(R.drawable.voice_animation);
				((Animatable)voiceView.getBackground()).start();
				VoicePlayer.play(orderInfo.voiceUrl, voiceView);
			}
		});
		orderNumView.setText("已成功完成"+orderInfo.successOrderCnt+"个订单");
	}

	private void findViews() {
		codeNameView = (TextView) rootView.findViewById(R.id.tv_addPlayTimeCodeName);
		titleView = (TextView) rootView.findViewById(R.id.tv_addPlayTimeTitle);
		hourPriceView = (TextView) rootView.findViewById(R.id.tv_hourPrice);
		priceView = (TextView) rootView.findViewById(R.id.tv_addPlayPrice);
		TextView playingRoleView = (TextView) rootView.findViewById(R.id.tv_playing_role);
		finishTimeView = (TextView) rootView.findViewById(R.id.tv_finishTime);
		orderNoView = (TextView) rootView.findViewById(R.id.tv_playOrderNo);
		totalPriceView = (TextView) rootView.findViewById(R.id.tv_addPlayTotalPrice);
		orderNameView = (TextView) rootView.findViewById(R.id.tv_playOrderName);
		orderNumView = (TextView) rootView.findViewById(R.id.tv_playOrderNum);
		introduceView = (TextView) rootView.findViewById(R.id.tv_playOrderIntroduce);
		voiceView = (TextView) rootView.findViewById(R.id.tv_playOrderVoice);
		// The copy label is kept only as a local, since it needs nothing beyond its click
		// listener.
		TextView copyNoView = (TextView) rootView.findViewById(R.id.tv_copyOrderNo);
		copyNoView.setOnClickListener(this);
	}

	// Sets up the activity's title bar for this page
	private void showDialog()
	{
		TitleBar oTitleBar = new TitleBar(getActivity());
		oTitleBar.setTitle("增加陪玩时间");
		oTitleBar.showBackButton();

		oTitleBar.setRightVisible(false);
	}

	@Override
	public void onVisibilityChanged(int reasonParam)
	{
		// Rebuilds the title bar so this page's title and back button show again whenever the
		// page's visibility changes.
		showDialog();
	}

	public void setOrder(OrderDetail orderInfo) {
		this.orderInfo = orderInfo;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_copyOrderNo: {
				((ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE)).setText(orderNoView.getText());
				ToastUtil.show(getContext(), "已复制到剪切板");
				break;
			}
			default:
				break;
		}
	}
}
