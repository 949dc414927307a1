/*
 * Shows one built-in sample picture, chosen by sampleType, under a title bar with a back button.
 */
package com.telralor.game.ui.playwithpartners;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.zhaodd.R;

public class LookSamplePictureFragment extends FragmentRoot {

    /**
     * Type codes compared in loadSamplePicture; sampleType starts at 0, so a fragment whose
     * setSampleType is never called shows the TYPE_LOL picture.
     */
    public static int TYPE_LOL = 0;
    public static int TYPE_GLORY = 1;
    public static int TYPE_PUNG = 2;
    public static int TYPE_ID = 3;
    public static int TYPE_NONE = 4;

    private View rootView;
    private int sampleType;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_look_sample_picture, container, false);
        initDialog();
        loadSamplePicture();
        return rootView;
    }

    /**
     * Any value other than 0 to 3, including TYPE_NONE, falls back to the no_banner drawable.
     */
    private void loadSamplePicture() {
        ImageView samplePicture = (ImageView) rootView.findViewById(R.id.iv_samplePic);
        if (sampleType == TYPE_LOL) {
            samplePicture.setImageResource(R.drawable.samole_lol_pic);
        } else if (sampleType == TYPE_GLORY) {
            samplePicture.setImageResource(R.drawable.sample_glory_pic);

        } else if (sampleType == TYPE_PUNG){
            samplePicture.setImageResource(R.drawable.sample_pung_pic);
        } else if (sampleType == TYPE_ID){
            samplePicture.setImageResource(R.drawable.sample_id_pic);
        } else {
            samplePicture.setImageResource(R.drawable.no_banner);
        }
    }

    private void initDialog() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("示例图");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int visibility) {

    }

    /**
     * Must be called before the view is created, because loadSamplePicture reads the value only
     * once, from createView.
     */
    public void setSampleType(int type) {
        sampleType = type;
    }
}
