/*
 * Shows one picture from a shared list of detail pictures, chosen by the position given to the
 * constructor. When the image is tapped, it asks the owning detail fragment to close the
 * big-picture view. setDetailFragment must be called before any tap, because the click handler
 * calls closeBigPicture on that field.
 */
package com.telralor.game.ui.goodslist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

public class SideWaisheViewPagPictureFragment extends FragmentRoot {

    /**
     * Must be a valid index into pictures, since createView calls pictures.get(position).
     */
    private final int position;
    private final ArrayList<Goods_Side_detailFragment.DetailPicture> pictures;
    private boolean clicked = false;
    private Goods_Side_detailFragment detailFragment;

    public SideWaisheViewPagPictureFragment(int position, ArrayList<Goods_Side_detailFragment.DetailPicture> pictures) {
        this.position = position;
        this.pictures = pictures;
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;

        if (view == null) {
            view = inflater.inflate(R.layout.fragment_wp_view_pag_picture, null);
        }

        ImageView imageView = (ImageView) view.findViewById(R.id.img_wppicture);

        ImageLoaderUtils.displayImage2(pictures.get(position).url, imageView, true);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clicked is set to true before the call and never reset, so every tap passes
                // true.
                clicked = true;
                detailFragment.closeBigPicture(clicked);
            }
        });

        return view;
    }

    @Override
    public void onVisibilityChanged(int visibility) {

    }

    public void setDetailFragment(Goods_Side_detailFragment detailFragment) {
        this.detailFragment = detailFragment;
    }
}
