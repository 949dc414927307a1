/*
 * Lists three share banners; tapping a banner's text shares an item whose title ends in that row's
 * position, through ShareHelper with the launcher icon as the image. The share listener reports
 * success, failure or cancellation with a toast. The title bar has a right-hand text button whose
 * click handler is empty.
 */
package com.telralor.game.ui.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.util.ShareHelper;
import com.telralor.game.zhaodd.R;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 分享赚钱
 */

public class ShareMakeMoneyFragment extends FragmentRoot {

    /**
     * Saved in createView so BannerAdapter.getView can inflate rows.
     */
    private LayoutInflater inflater;


    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        // The local variable starts as null, so the check always passes and a new view is inflated
        // on every createView call.
        View rootView = null;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_share_make_money, null);
        }
        setupTitleBar();
        setupList(rootView);
        return rootView;
    }

    private void setupList(View rootView) {
        ListView listView = (ListView) rootView.findViewById(R.id.listv_sharemakemoney);
        // A new adapter is attached each time the view is built.
        listView.setAdapter(new BannerAdapter());

    }

    private void shareAd(int position){
        // The title joins a fixed prefix with the position, so the row at position 2 shares a
        // title ending in "2".
        ShareHelper.share(getActivity(), "广告"+position, "happy", "", ShareHelper.ShareImage.fromResource(R.drawable.ic_launcher), new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                ToastUtil.show(getActivity(), "分享成功");
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                ToastUtil.show(getActivity(), "分享失败！");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                ToastUtil.show(getActivity(), "分享取消！");
            }
        });
    }


    private void setupTitleBar(){
        TitleBar tb = new TitleBar(getActivity());
        tb.setTitle("分享赚钱");

        tb.showBackButton();
        tb.showRightText("规则", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    class BannerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Always 3 rows, at positions 0, 1 and 2.
            return 3;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BannerHolder holder;
            if (convertView ==  null) {
                convertView = inflater.inflate(R.layout.item_share_make_money, null);
                holder = new BannerHolder();
                holder.bannerImage = (ImageView) convertView.findViewById(R.id.img_share_banner);
                holder.bannerText = (TextView) convertView.findViewById(R.id.tv_share_banner);
                convertView.setTag(holder);
            } else {
                holder = (BannerHolder) convertView.getTag();
            }
            // The listener is replaced on every call, so a recycled row shares its current
            // position rather than the one it was first created for.
            holder.bannerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareAd(position);
                }
            });

            return convertView;
        }
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        // Rebuilds the title bar on every visibility change.
        setupTitleBar();
    }

    /**
     * Row views cached on each row's tag so they are looked up only once per inflated row.
     */
    public class BannerHolder {
        public ImageView bannerImage;
        public TextView bannerText;
    }
}
