/*
 * Shows a rules page whose WeChat and QQ text views copy their own displayed text to the clipboard
 * when tapped. onClick picks the text view by its id and passes its current text to
 * copyToClipboard, which writes it to the system clipboard and shows a confirmation toast.
 */
package com.telralor.game.ui.action;

import android.content.ClipboardManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.zhaodd.R;

/** 需要了解的界面 */
public class NeedToKnownFragment extends FragmentRoot implements View.OnClickListener {
	private View rootView;
	private TextView weixinText; // 微信文字
	private TextView qqText; // qq文字

	@Override
	protected View createView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Inflated with attachToRoot false, so the view is returned unattached to container.
		rootView = inflater.inflate(R.layout.fragment_need_to_known, container, false);
		initTitleBar();
		initViews();
		return rootView;
	}

	/**
	 * Must run after createView has assigned rootView, because both lookups go through it.
	 */
	private void initViews() {
		weixinText = (TextView) rootView.findViewById(R.id.tv_weiXin);
		qqText = (TextView) rootView.findViewById(R.id.tv_qq);
		weixinText.setOnClickListener(this);
		qqText.setOnClickListener(this);
	}

	private void initTitleBar() {
		TitleBar title = new TitleBar(getActivity());
		title.setTitle("彩票领取规则");
		title.showBackButton();
		title.setRightVisible(false);
	}

	@Override
	public void onVisibilityChanged(int visibility) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_weiXin:
			copyToClipboard(weixinText.getText().toString());
			break;
		case R.id.tv_qq:
			copyToClipboard(qqText.getText().toString());
			break;
		default:
			break;
		}
	}

	/** 复制到剪切板 */
	private void copyToClipboard(String keyWord) {
		// The clipboard service is looked up on each copy, so getActivity() must be non-null when
		// a tap arrives.
		ClipboardManager c = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
		c.setText(keyWord);
		ToastUtil.show(getActivity(), "已复制到剪切板");
	}
}
