/*
 * Final screen of the apply-for-top-player flow, showing a title bar and a next button. The title
 * bar's back icon and the next button both finish the host activity.
 */
package com.telralor.game.ui.playwithpartners;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.zhaodd.R;

public class ApplyTopLevelFourthFragment extends FragmentRoot implements View.OnClickListener {

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is a fresh local, so the null check always passes and the layout is inflated on
        // every createView call, with no parent given.
        View rootView = null;

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_apply_top_level_fourth, null);
        }

        this.setupTitleBar();

        this.bindNextButton(rootView);
        return rootView;
    }


    private void bindNextButton(View rootView) {
        TextView button = (TextView) rootView.findViewById(R.id.tv_applyNext);
        button.setOnClickListener(this);
    }

    private void setupTitleBar() {
        TitleBar tb = new TitleBar(this.getActivity());
        tb.setTitle("申请大神");
        // The back icon gets its own listener, which finishes the activity just as the next button
        // does.
        tb.showLeftIcon(R.drawable.common_title_back_normal, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        tb.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int visibility) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_applyNext:
                getActivity().finish();

                break;
            default:
                break;
        }
    }


}
