/*
 * Shows one picture from a list of goods options at full size, loading the image at position from
 * its optionValue. Tapping the image closes the big-picture view of the detail fragment, so
 * setDetailFragment must be called before any tap.
 */
package com.telralor.game.ui.goodslist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.goods.model.GoodsInfo.GoodsOption;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

/**
 * 单个图片展示
 */
public class WpViewPagPictureFragment extends FragmentRoot {

    private int position;
    private final ArrayList<GoodsOption> pictures;
    private Goods_WP_wp_detailFragment detailFragment;
    private boolean selected = false;

    /**
     * position must be a valid index into pictures, because createView calls
     * pictures.get(position).
     */
    public WpViewPagPictureFragment(int position, ArrayList<GoodsOption> pictures) {
        this.position = position;
        this.pictures = pictures;
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_wp_view_pag_picture, null);
        }
        ImageView img = (ImageView) view.findViewById(R.id.img_wppicture);
        ImageLoaderUtils.displayImage2(pictures.get(position).optionValue, img, true);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selected is set just before the call, so closeBigPicture always receives true.
                selected = true;
                detailFragment.closeBigPicture(selected);
            }
        });
        return view;
    }

    @Override
    public void onVisibilityChanged(int visibility) {

    }

    public void setDetailFragment(Goods_WP_wp_detailFragment fragment) {
        this.detailFragment = fragment;
    }
}
