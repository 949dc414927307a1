/*
 * Shows a dialog with one image, loaded from either a URL or a drawable resource id, plus a close
 * icon and an optional click callback on the image. The image is loaded only inside createView, so
 * its source must be set before the view is built.
 */
package com.telralor.game.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.zhaodd.R;

public class ImagePopup extends BaseDialog {
    private String imageUrl;
    /**
     * Only setImageRes sets this and nothing clears it, so a later setImageUrl still goes through
     * the resource loader.
     */
    boolean isLocalDrawable = false;

    View.OnClickListener clickListener = null;

    public ImagePopup(Context context) {
        super(context);
    }

    public void setImageUrl(String url) {
        imageUrl = url;
    }

    public void setImageRes(int res) {
        imageUrl = "drawable://" + res;
        isLocalDrawable = true;
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void onImageClick(View view) {
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.image_popwnd, null, false);
        ImageView img = (ImageView) view.findViewById(R.id.img);
        // URL strings and drawable strings go to different loader helpers.
        if (!isLocalDrawable) {
            ImageLoaderUtils.displayImage2(imageUrl, img, false);
        } else {
            ImageLoaderUtils.displayImageOrResource(imageUrl, img);
        }

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through onImageClick, which does nothing when no listener is set and does
                // not dismiss the dialog.
                onImageClick(view);
            }
        });

        ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_deleteLocation); // 点击取消图标 退出该界面
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return view;
    }
}
