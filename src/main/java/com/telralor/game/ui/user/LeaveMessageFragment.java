/*
 * Shows a static leave-message screen: createView only inflates the layout and keeps it in
 * rootView, and visibility changes do nothing.
 */
package com.telralor.game.ui.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.zhaodd.R;

public class LeaveMessageFragment extends FragmentRoot {
	
	private View rootView;

	@Override
	protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Passing container with attachToRoot false applies the parent's layout parameters without
		// adding the view to it.
		rootView = inflater.inflate(R.layout.fragment_leave_message, container, false);
		return rootView;
	}

	@Override
	public void onVisibilityChanged(int visibility) {
		
	}

}
