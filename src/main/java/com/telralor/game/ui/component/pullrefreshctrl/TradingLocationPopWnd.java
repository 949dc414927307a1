/*
 * A dialog that shows a trading location and a time, with an icon that closes it. The constructor
 * stores both strings, and createView copies them into the layout's text views when it builds the
 * content.
 */
package com.telralor.game.ui.component.pullrefreshctrl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.ui.component.BaseDialog;
import com.telralor.game.zhaodd.R;

public class TradingLocationPopWnd extends BaseDialog {

	private OnLocationActionListener listener;
	private String location;
	private String time;

	public TradingLocationPopWnd(Context context, String location, String time, OnLocationActionListener listener) {
		super(context);
		this.listener = listener;
		this.location = location;
		this.time = time;
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		View v = inflater.inflate(R.layout.look_trading_location_popwnd, null, false);
		ImageView deleteLocation = (ImageView) v.findViewById(R.id.iv_deleteLocation);
		deleteLocation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the listener is told, so the callback runs while
				// the dialog is already closing. A null listener just skips the callback.
				dismiss();
				if (listener != null) {
					listener.onClose();
				}
			}
		});
		
		TextView tv_tradingTime = (TextView) v.findViewById(R.id.tv_tradingTime);
		TextView tv_tradingLocation = (TextView) v.findViewById(R.id.tv_tradingLocation);
		
		tv_tradingLocation.setText(location);
		tv_tradingTime.setText(time);
		return v;
	}

	/**
	 * Callbacks for the host; this class invokes only onClose, from the close icon.
	 */
	public interface OnLocationActionListener {
		public abstract void onDelete();
		public abstract void onClose();
	}
	

}
