/*
 * Collects the settings for a gold sell listing and submits it. Three rows open picker screens in
 * a CommonFragmentActivity through startActivityForResult, each under its own request code, and
 * onActivityResult copies the returned string extras into the matching labels. The price row
 * instead navigates in place to SellerPriceSettingFragment and passes it the game name. The submit
 * button sends a MallRequest built by submitRelease. setGameName should be called before the view
 * is created, because both the title and the price screen read gameName.
 */
package com.telralor.game.ui.sellpublish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.user.SellSetTimeFragment;
import com.telralor.game.zhaodd.R;

import org.json.JSONObject;

public class BussinessReleaseGoldFragment extends FragmentRoot implements View.OnClickListener {

    /**
     * These request codes tell the picker results apart in onActivityResult, so each value must
     * stay distinct.
     */
    public static final int REQUEST_SETTING_TIME = 1;
    public static final int REQUEST_CAMP = 2;
    public static final int REQUEST_LIMIT = 3;

    private View rootView;
    private String gameName;
    private TextView settingTimeView;
    private TextView settingTypeView;
    private TextView campNameView;
    private TextView limitYesOrNoView;

    private String extraInfo;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bussiness_release_gold, container, false);
        initTitleBar();
        bindViews();
        initListeners();
        return rootView;
    }

    private void initListeners() {

    }

    /**
     * Looks the views up in rootView, so it has to run after inflation in createView. Only the
     * time, type, camp and limit labels are kept, because those are the ones onActivityResult
     * fills.
     */
    private void bindViews() {
        // 设置: 1.出售时间 2.出售单价 3.限购
        LinearLayout layoutSetSellTime = (LinearLayout) rootView.findViewById(R.id.ll_seller_settingTime);
        LinearLayout layoutSetSellPrice = (LinearLayout) rootView.findViewById(R.id.ll_seller_settingPrice);
        LinearLayout layoutSetLimitSale = (LinearLayout) rootView.findViewById(R.id.ll_showLimitBuy);
        LinearLayout layoutSetCamp = (LinearLayout) rootView.findViewById(R.id.ll_goldenCamp);
        layoutSetSellTime.setOnClickListener(this);
        layoutSetSellPrice.setOnClickListener(this);
        layoutSetLimitSale.setOnClickListener(this);
        layoutSetCamp.setOnClickListener(this);

        TextView productTitle = (TextView)rootView.findViewById(R.id.tv_product_title);
        settingTimeView = (TextView)rootView.findViewById(R.id.tv_showSettingTime);
        settingTypeView = (TextView)rootView.findViewById(R.id.tv_showSettingType);
        campNameView = (TextView)rootView.findViewById(R.id.tv_goldenCampName);
        limitYesOrNoView = (TextView)rootView.findViewById(R.id.tv_goldenLimitYesOrNo);

        Button bt = (Button)rootView.findViewById(R.id.bt_releaseGoldensInfo);
        bt.setOnClickListener(this);
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        // gameName is only set through setGameName; if that has not run before the view is
        // created, the title starts with "null".
        titleBar.setTitle(gameName + "金币");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    /**
     * The title bar is reapplied only when the fragment becomes visible, not on every visibility
     * change.
     */
    @Override
    public void onVisibilityChanged(int visibility) {
        if (visibility == View.VISIBLE) {
            initTitleBar();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_seller_settingTime:
                startActivityForResult(CommonFragmentActivity.createIntent(getActivity(),
                        SellSetTimeFragment.class.getName()), REQUEST_SETTING_TIME);
                break;
            case R.id.ll_seller_settingPrice:
                FragmentRoot fgmt = new SellerPriceSettingFragment();
                ((SellerPriceSettingFragment) fgmt).setServerName(gameName);
                FragmentNavigator.gotoFragment(BussinessReleaseGoldFragment.this, fgmt, 0, false);
                break;
            case R.id.ll_showLimitBuy:
                startActivityForResult(CommonFragmentActivity.createIntent(getActivity(),
                        SellerBuyLimitFragment.class.getName()), REQUEST_LIMIT);
                break;
            case R.id.ll_goldenCamp:
                startActivityForResult(CommonFragmentActivity.createIntent(getActivity(),
                        SellerCampOrTribeFragment.class.getName()), REQUEST_CAMP);
                break;
            case R.id.bt_releaseGoldensInfo:
                submitRelease();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the request body in two layers. The listing fields go into one NamePairsList, and
     * JsonUtil.toJson turns that list into the value of an "items" entry in an outer list. The
     * outer list is converted again and sent as the single jsondata parameter. The callback only
     * reports liveness and does not inspect the response.
     */
    private void submitRelease() {
        String submitUrl = String.format("%s/add/add_jb2", MallRequest.apiUrl);
        MallRequest mallRequest = new MallRequest(submitUrl, 1);

        NamePairsList basicNamePairList = new NamePairsList();
        basicNamePairList.add("stock", "100");
        basicNamePairList.add("equiv_price", "20%");
        basicNamePairList.add("min_buy_amount", "5");
        basicNamePairList.add("dbno", "修改");
        basicNamePairList.add("category", "游戏");
        // 游戏ID
        basicNamePairList.add("game", "7889");
        basicNamePairList.add("seller_zhenying", "阵营属性");
        basicNamePairList.add("seller_server", "");
        basicNamePairList.add("seller_region", "");
        basicNamePairList.add("game_category", "");
        basicNamePairList.add("seller_game_os", "");
        basicNamePairList.add("sale_starttime", "");
        basicNamePairList.add("sale_endtime", "");

        basicNamePairList.add("islimit", "");
        basicNamePairList.add("limit_order_count", "");
        basicNamePairList.add("limit_qty", "");

        basicNamePairList.add("jsonver", MallRequest.sdkVersion);

        // 最外面的包装
        NamePairsList listParams = new NamePairsList();
        listParams.add("items", JsonUtil.toJson(basicNamePairList));

        mallRequest.addParam("jsondata", JsonUtil.toJson(listParams));

        mallRequest.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object data, String errorID, JSONObject rootJSON, boolean success
            ) {
            }
        });
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 设置时间
        if (requestCode == REQUEST_SETTING_TIME && resultCode == Activity.RESULT_OK) {
            // The time screen returns two extras: SelectTimeKey fills the time label and
            // SelectPostType fills the type label.
            String showSettingTimeString = data.getStringExtra("SelectTimeKey");
            String showSettingTypeString = data.getStringExtra("SelectPostType");
            settingTimeView.setVisibility(View.VISIBLE);
            settingTypeView.setVisibility(View.VISIBLE);
            settingTimeView.setText(showSettingTimeString);
            settingTypeView.setText(showSettingTypeString);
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
