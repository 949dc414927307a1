/*
 * Collects the settings for an item sell listing: up to five photos, sale time and post type, camp
 * or tribe, purchase limit and game area. Picker screens open through startActivityForResult under
 * separate request codes, and onActivityResult writes the returned string extras into the matching
 * views. The game-area card instead navigates in place to SellerGameAreaFragment and passes it the
 * game name. setGameName should run before the view is created, because the title and the
 * game-area screen both read gameName.
 */
package com.telralor.game.ui.sellpublish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.snapshot.PictureSelectFragment;
import com.telralor.game.ui.user.SellSetTimeFragment;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.zhaodd.R;

public class BussinessReleaseGoodsFragment extends FragmentRoot implements View.OnClickListener {

    /**
     * Kept apart from the values 1–3 so onActivityResult can tell the photo result from the other
     * pickers.
     */
    public static final int REQUEST_PICK_IMAGE = 0x1001;
    public static final int REQUEST_SETTING_TIME = 1;
    public static final int REQUEST_CAMP = 2;
    public static final int REQUEST_LIMIT = 3;

    private View rootView;

    private String gameName;
    private ImageView picViewOne;
    private ImageView picViewTwo;
    private ImageView picViewThree;
    private ImageView picViewFour;
    private ImageView picViewFive;
    private TextView settingTimeView;
    private TextView postTypeView;

    private TextView campNameView;
    private TextView limitYesOrNoView;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bussiness_release_goods, container, false);
        initTitleBar();
        bindViews();
        return rootView;
    }

    /**
     * Runs after inflation in createView; the photo result fills the five ImageViews in order.
     */
    private void bindViews() {
        CardView timeTypeCard = (CardView) rootView.findViewById(R.id.cv_goodsSettingTimeType);
        CardView sellCampTribeCard = (CardView) rootView.findViewById(R.id.cv_goodsCampTribeSetting);
        CardView gameAreaCard = (CardView) rootView.findViewById(R.id.cv_goodsGameAreaSetting);

        LinearLayout layoutSetPhoto = (LinearLayout) rootView.findViewById(R.id.ll_goodsPickerImage);
        LinearLayout layoutSetLimitBuy = (LinearLayout) rootView.findViewById(R.id.ll_goodsLimitBuy);

        layoutSetPhoto.setOnClickListener(this);
        layoutSetLimitBuy.setOnClickListener(this);
        timeTypeCard.setOnClickListener(this);
        sellCampTribeCard.setOnClickListener(this);
        gameAreaCard.setOnClickListener(this);

        picViewOne = (ImageView)rootView.findViewById(R.id.iv_showGoodsPicOne);
        picViewTwo = (ImageView)rootView.findViewById(R.id.iv_showGoodsPicTwo);
        picViewThree = (ImageView)rootView.findViewById(R.id.iv_showGoodsPicThree);
        picViewFour = (ImageView)rootView.findViewById(R.id.iv_showGoodsPicFour);
        picViewFive = (ImageView)rootView.findViewById(R.id.iv_showGoodsPicFive);

        settingTimeView = (TextView)rootView.findViewById(R.id.tv_goodsSettingTime);
        postTypeView = (TextView)rootView.findViewById(R.id.tv_goodsPostType);

        campNameView = (TextView)rootView.findViewById(R.id.tv_goodsCampName);
        limitYesOrNoView = (TextView)rootView.findViewById(R.id.tv_goodsLimitYesOrNo);
    }

    /**
     * The title is gameName followed by 物品, with a back button and a right-side text item.
     */
    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle(gameName + "物品");
        titleBar.showBackButton();
        titleBar.setRightVisible(true);
        titleBar.showRightText("服务大厅", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        initTitleBar();
    }

    public void setGameName(String name) {
        this.gameName = name;
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.ll_goodsPickerImage: {
                // 图片选择
                intent = CommonFragmentActivity.createIntent(getActivity(), PictureSelectFragment.class.getName());
                // Caps the picker at five photos, one for each ImageView.
                intent.putExtra("SelectPicLimitKey", 5);
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
                break;
            }
            case R.id.cv_goodsSettingTimeType:
                // 设置时间
                startActivityForResult(CommonFragmentActivity.createIntent(getActivity(),
                        SellSetTimeFragment.class.getName()), REQUEST_SETTING_TIME);
                break;
            case R.id.cv_goodsCampTribeSetting:
                // 设置阵营/部族
                startActivityForResult(CommonFragmentActivity.createIntent(getActivity(),
                        SellerCampOrTribeFragment.class.getName()), REQUEST_CAMP);
                break;
            case R.id.cv_goodsGameAreaSetting:
                // 大区信息配置
                FragmentRoot fgmt = new SellerGameAreaFragment();
                ((SellerGameAreaFragment) fgmt).setAreaName(gameName);
                FragmentNavigator.gotoFragment(BussinessReleaseGoodsFragment.this, fgmt, 0, false);
                break;
            case R.id.ll_goodsLimitBuy:
                startActivityForResult(CommonFragmentActivity.createIntent(getActivity(),
                        SellerBuyLimitFragment.class.getName()), REQUEST_LIMIT);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker returns all paths in one ';'-separated string. At most five are shown, one
        // per ImageView in order, and any paths past the fifth are dropped. The remaining views
        // are set INVISIBLE, so they keep their place in the layout. For example, "a.jpg;b.jpg"
        // fills and shows the first two views and hides the other three.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            String imgsPath = data.getStringExtra("SelectPicKey");
            String[] imgDataParts = imgsPath.split(";");
            if (imgDataParts != null) {
                int cCount = imgDataParts.length;

                ImageView[] imgViews = new ImageView[] {picViewOne, picViewTwo,
                        picViewThree,picViewFour, picViewFive};

                if (cCount > imgViews.length) {
                    cCount = imgViews.length;
                }

                for (int c = 0; c < cCount; ++c) {
                    ImageLoaderUtils.displayImage2(imgDataParts[c], imgViews[c], false);
                    imgViews[c].setVisibility(View.VISIBLE);
                }

                // Also hides views left over from an earlier, longer selection.
                for (int c = cCount; c < imgViews.length; ++c) {
                    imgViews[c].setVisibility(View.INVISIBLE);
                }
            }
        }

        // 设置时间
        if (requestCode == REQUEST_SETTING_TIME && resultCode == Activity.RESULT_OK) {
            String showSettingTimeString = data.getStringExtra("SelectTimeKey");
            String showPostTypeString = data.getStringExtra("SelectPostType");
            settingTimeView.setVisibility(View.VISIBLE);
            postTypeView.setVisibility(View.VISIBLE);
            settingTimeView.setText(showSettingTimeString);
            postTypeView.setText(showPostTypeString);
        }

        if (requestCode == REQUEST_CAMP && resultCode == Activity.RESULT_OK) {
            String campName = data.getStringExtra("SelectCampKey");
            campNameView.setVisibility(View.VISIBLE);
            campNameView.setText(campName);
        }

        if (requestCode == REQUEST_LIMIT && resultCode == Activity.RESULT_OK) {
            String yesOrNo = data.getStringExtra("SelectLimitKey");
            limitYesOrNoView.setVisibility(View.VISIBLE);
            limitYesOrNoView.setText(yesOrNo);
        }

    }
}
