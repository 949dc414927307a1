/*
 * Shows the "followed" screen: a title bar, two rating bars and a ListView of four identical rows,
 * each with a share area. Tapping a share area calls ShareHelper.share with a fixed title, fixed
 * content and an image loaded from a fixed remote URL. The UMShareListener reports success, error
 * or cancel with a toast. The title bar is set up in createView and again on every visibility
 * change, whatever the new visibility is.
 */
package com.telralor.game.ui.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.component.RatingBar;
import com.telralor.game.util.ShareHelper;
import com.telralor.game.zhaodd.R;
import com.umeng.socialize.UMShareListener;

public class FocusAndShare extends FragmentRoot{
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = null;
        // mView is a local that starts as null, so this branch always runs and every createView
        // inflates a new layout.
        if(mView == null) {
            mView = inflater.inflate(R.layout.fragment_focus_and_share, null);
        }

        // Sets the title bar before the list is wired up; both need only the activity and the
        // inflated view.
        setupTitleBar();
        initViews(mView);
        return mView;
    }

    private void initViews(View view){
        ListView listView=(ListView)view.findViewById(R.id.listV_focus_and_share);
        ShareAdapter shareAdapter = new ShareAdapter();
        listView.setAdapter(shareAdapter);
        RatingBar ratingbar_shili= (RatingBar)view.findViewById(R.id.ratingbar_shili);
        RatingBar ratingbar_xiaolv= (RatingBar)view.findViewById(R.id.ratingbar_xiaolv);
    }

    private void setupTitleBar(){
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("已关注");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int viewType) {
        // Unlike a check on the visibility value, this reapplies the title on any change, hiding
        // included.
        setupTitleBar();
    }


    /**
     * Always reports four rows with no data behind them; getItem returns null and every id is 0.
     */
    class ShareAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 4;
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
            ShareHolder shareHolder;
            // The holder is created once per inflated row and stored in the tag, so recycled rows
            // skip findViewById.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_focus_and_share, null);
                shareHolder = new ShareHolder();
                shareHolder.linearShare = (LinearLayout)convertView.findViewById(R.id.linear_share);
                convertView.setTag(shareHolder);
            } else {
                shareHolder = (ShareHolder) convertView.getTag();
            }

            // The listener is replaced on every getView call, including for recycled rows; it does
            // not depend on position, so all four rows share the same content.
            shareHolder.linearShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String title = "fengxiang";
                    final String content = "happy";
                    // The share content is fixed, and the image comes from a remote URL through
                    // ShareHelper.ShareImage.fromUrl.
                    ShareHelper.share(getActivity(), title, content, "", ShareHelper.ShareImage.fromUrl("http://f1.sharesdk.cn/imgs/2014/02/26/owWpLZo_638x960.jpg"), new UMShareListener() {

                        @Override
                        public void onStart(com.umeng.socialize.bean.SHARE_MEDIA share_media) {
                        }

                        @Override
                        public void onResult(com.umeng.socialize.bean.SHARE_MEDIA platform) {
                            // Success toast.
                            ToastUtil.show(getContext(), "分享成功");
                        }

                        @Override
                        public void onError(com.umeng.socialize.bean.SHARE_MEDIA platform, Throwable t) {
                            // The Throwable is not shown or logged; the user sees only a generic
                            // failure toast.
                            ToastUtil.show(getContext(), "分享失败！");
                        }

                        @Override
                        public void onCancel(com.umeng.socialize.bean.SHARE_MEDIA platform) {
                            // Cancel toast.
                            ToastUtil.show(getContext(), "分享取消！");
                        }
                    });
                }
            });
            return convertView;
        }
    }

    /**
     * Caches the share container of each row for reuse through the view tag.
     */
    public class ShareHolder {
        public LinearLayout linearShare;
    }
}
