/*
 * Generic host activity that shows one fragment whose class name arrives in the launching intent.
 * The static helpers put the name under EXTRA_START_FRAGMENT and start this activity. setupContent
 * then builds the fragment by reflection and places it in the content container, and finishes the
 * activity if that fails. The activity also holds one back-press listener that a hosted fragment
 * can register to take over the back key.
 */
package com.telralor.game.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.telralor.game.GameApp;
import com.telralor.game.util.CommonUtils;
import com.telralor.game.zhaodd.R;

public class CommonFragmentActivity extends TitlebarActivityRoot {

	private GameApp app;
	public static final String EXTRA_START_FRAGMENT = "startFragmentkey";

	/**
	 * Returns null so the base setupContent adds nothing and showStartFragment supplies the
	 * fragment instead.
	 */
	@Override
	public Fragment createFragment() {
		return null;
	}

	@Override
	protected void setupContent(Bundle savedInstanceState) {
		super.setupContent(savedInstanceState);
		
		this.app = ((GameApp) getApplication());
		showStartFragment();
	}

	protected Fragment instantiateStartFragment() {
		Intent intent = getIntent();
		String fragmentClassName = intent.getStringExtra(EXTRA_START_FRAGMENT);
		Fragment f = null;
		if (fragmentClassName != null && fragmentClassName.length() != 0) {
			try {
				// Needs a public no-argument constructor. Any failure, such as an unknown class
				// name, yields null, and showStartFragment then finishes the activity.
				f = (Fragment) Class.forName(fragmentClassName).newInstance();
			} catch (Exception e) {
				f = null;
			}
		} else {
			CommonUtils.printf("[dev]CommonFragmentActivity does not have StartFragment, start Fail!");
		}

		return f;
	}

	private void showStartFragment() {
		Fragment startFragment = instantiateStartFragment();
		if (startFragment != null) {
			FragmentNavigator.gotoFragmentFromActivity(this, startFragment, R.id.content);
		} else {
			finish();
		}
	}

	static public Intent createIntent(Activity fragmentActivity, String fragmentClassName) {
		Intent intent = new Intent();
		intent.putExtra(CommonFragmentActivity.EXTRA_START_FRAGMENT, fragmentClassName);
		intent.setClass(fragmentActivity, CommonFragmentActivity.class);
		return intent;
	}

	static public void startWithFragment(Activity fragmentActivity, String fragmentClassName) {
		Intent intent = new Intent();
		intent.putExtra(CommonFragmentActivity.EXTRA_START_FRAGMENT, fragmentClassName);
		intent.setClass(fragmentActivity, CommonFragmentActivity.class);
		fragmentActivity.startActivity(intent);
	}

	/**
	 * Extras already in the given intent are kept. The result goes to fragment when one is given,
	 * otherwise to the activity.
	 */
	static public void startFragmentForResult(Activity fragmentActivity, Fragment fragment,
                                              int requestCode, String fragmentClassName, Intent intent) {
		if (intent == null) {
			intent = new Intent();
		}

		intent.putExtra(CommonFragmentActivity.EXTRA_START_FRAGMENT, fragmentClassName);
		intent.setClass(fragmentActivity, CommonFragmentActivity.class);

		if (fragment != null) {
			fragment.startActivityForResult(intent, requestCode);
		} else {
			fragmentActivity.startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * Only one listener is held, and setting a new one replaces the old.
	 */
	private BackPressListener backPressListener;
    public void setBackPressListener(BackPressListener l){
        backPressListener = l;
    }
    /**
     * Clears whatever listener is set, whichever l is passed.
     */
    public void removeBackPressListener(BackPressListener l){
        backPressListener = null;
    }

	@Override
	public void onBackPressed() {
        // The default back action runs unless a listener exists and returns true.
        if(backPressListener==null || (
                backPressListener!=null && !backPressListener.interceptBackPress())){
            super.onBackPressed();
        }
    }

    public interface BackPressListener{
        boolean interceptBackPress();
    }
}
