/*
 * Base fragment that tracks whether its view still exists and why it is coming back into view, and
 * tells subclasses through onVisibilityChanged. pendingState records hiding and the launching of
 * another activity, and onResume and onHiddenChanged read it to decide between reporting a refresh
 * or a plain show. The fragment also hides the soft keyboard on touch and on pause, and reports
 * page start and end to ActivityTracker. It also manages a loading dialog made on demand, routes
 * activity results to an optional listener, and can install a back-press interceptor on a
 * CommonFragmentActivity host.
 */
package com.telralor.game.framework;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.game.tracker.ActivityTracker;
import com.telralor.game.ui.component.LoadingDialog;
import com.telralor.game.util.ViewUtil;

public abstract class FragmentRoot extends Fragment {

    public static final int STATE_NORMAL = 0;
    public static final int MODE_REFRESH  = 1 << 0;

    private void logLifecycle(String lifecycle) {
    }

    /**
     * True from onCreateView until onDestroyView or popBackTo marks it false. dismissLoading and
     * the back-press wrapper read it to tell whether the view still exists.
     */
    protected boolean viewAlive = true;
    private boolean resumedOnce = false;
    private LoadingDialog loadingDialog = null;
    public interface ResultListener{
        boolean onResult(int requestCode, int resultCode, Intent data);
    }
    private ResultListener resultListener = null;
    /**
     * Bit flags: STATE_HIDDEN is 1 and STATE_LAUNCHING is 2. Each assignment stores a single flag
     * or STATE_NORMAL rather than combining them.
     */
    private int pendingState = STATE_NORMAL;
    private int STATE_HIDDEN = (1<<0);
    private int STATE_LAUNCHING = (1<<1);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public boolean onViewTouch(View v, MotionEvent e) {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        viewAlive = true;
        // A touch on the root view first hides the keyboard and then lets the subclass decide
        // whether to consume the event.
        final View rootView = createView(inflater, container, savedInstanceState);

        if (rootView != null) {
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ViewUtil.showSoftInput(rootView, false);

                    return onViewTouch(v, event);
                }
            });
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume only records itself. A later resume reports MODE_REFRESH and clears the
        // state when the fragment is not hidden or is returning from an activity it started. A
        // hidden fragment gets nothing here and waits for onHiddenChanged.
        if (!resumedOnce){
            resumedOnce = true;
        }else if(pendingState == STATE_NORMAL || (pendingState&STATE_LAUNCHING)!=0){
            pendingState = STATE_NORMAL;
            onVisibilityChanged(MODE_REFRESH);
        }

        ActivityTracker.getInstance().onPageStart(getClass().getName());
    }

    protected abstract View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    public abstract void onVisibilityChanged(int mode);

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(hidden) {
            pendingState = STATE_HIDDEN;
        }else{
            // Showing the fragment again clears the pending state and reports STATE_NORMAL as the
            // mode, but only while the view exists.
            pendingState = STATE_NORMAL;
            if(isViewAlive()) {
                onVisibilityChanged(STATE_NORMAL);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Ends the page that onResume started, using the class name as the page key.
        ActivityTracker.getInstance().onPageEnd(getClass().getName());

        if (getView() != null) {
            ViewUtil.showSoftInput(getView(), false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        markViewDestroyed();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void markViewDestroyed(){
        viewAlive = false;
    }

    public boolean isViewAlive() {
        return viewAlive;
    }

    /**
     * The dialog is made only on the first call; showLoadingMessage does nothing until then.
     */
    public void showLoading(boolean show, boolean cancelable){
        if (loadingDialog == null){
            loadingDialog = new LoadingDialog(getActivity());
        }
        showLoadingMessage(show, cancelable, "请稍候...");
    }

    public void showLoadingMessage(boolean show, boolean cancelable, String message){
        if (loadingDialog != null){
            loadingDialog.showMessage(show, cancelable, message);
        }
    }

    /**
     * Returns whether the view is still alive, so a request callback can hide the dialog and learn
     * in one call whether to update the UI.
     */
    public boolean dismissLoading(){
        if (loadingDialog != null){
            loadingDialog.show(false, false);
        }
        return isViewAlive();
    }

    public void setResultListener(ResultListener l){
        resultListener = l;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When a listener is set, it takes every result and the default handling is skipped; its
        // boolean return value is ignored.
        if (resultListener != null){
            resultListener.onResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Marks the launch so the next onResume reports a refresh and clears the flag.
        pendingState = STATE_LAUNCHING;
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivity(Intent intent) {
        pendingState = STATE_LAUNCHING;
        super.startActivity(intent);
    }

    CommonFragmentActivity.BackPressListener backPressListener = null;
    /**
     * Works only on a CommonFragmentActivity host and returns false elsewhere. The installed
     * wrapper intercepts back only while the view is alive, the fragment is neither hidden nor
     * launching, and l agrees. Disabling clears the host's single listener slot, whoever set it.
     */
    public boolean setBackPressInterceptor(boolean enabled, final CommonFragmentActivity.BackPressListener l){
        FragmentActivity activity = getActivity();
        if(activity instanceof CommonFragmentActivity) {
            CommonFragmentActivity cfa = (CommonFragmentActivity)activity;

            if (enabled) {
                backPressListener = new CommonFragmentActivity.BackPressListener() {
                    @Override
                    public boolean interceptBackPress() {
                        return isViewAlive() && pendingState == STATE_NORMAL
                                && l.interceptBackPress();
                    }
                };
                cfa.setBackPressListener(backPressListener);
            }else{
                cfa.removeBackPressListener(backPressListener);
            }
            return true;
        }
        return false;
    }
}
