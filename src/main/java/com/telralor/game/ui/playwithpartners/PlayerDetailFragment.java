/*
 * Shows the detail page of one play-partner product, identified by the dbno passed to setDbno
 * before the view is created. createView inflates the layout, binds the views and starts
 * loadDetail. The response callback fills a PlayerDetailInfo and the photoUrls list, then
 * showDetail writes the fields into the bound views and initBanner starts the photo carousel. The
 * order button hands the loaded PlayerDetailInfo to SubmitPlayerOrderFragment. The title bar is
 * rebuilt with everything hidden each time the fragment's visibility changes.
 */
package com.telralor.game.ui.playwithpartners;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.manager.data.game.GameTypes;
import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.audio.VoicePlayer;
import com.telralor.game.ui.component.RoundImageView;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.zhaodd.R;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 陪玩详情
 */
public class PlayerDetailFragment extends FragmentRoot implements View.OnClickListener {

   /**
    * Stays null until a response succeeds; onClick passes whatever it holds to the order fragment,
    * so a tap before loading finishes hands over null.
    */
   private  PlayerDetailInfo playerDetail = null;

    /**
     * Sent as the "dbno" request parameter, so it has to be set through setDbno before createView
     * runs loadDetail.
     */
    private String dbno;
    private Banner banner;

    private TextView nameText, sexText, voiceTimeText, introText,priceText,orderCountText;
    private TextView authText,skillsText,heroText,label1Text,content1Text,label2Text,content2Text;
    private List<PlayerDetailInfo.Tag> tags;
    private RoundImageView headImage;
    private LinearLayout authLayout;
    /**
     * Filled from the "photo_urls" array of the detail response and given to the banner in
     * initBanner.
     */
    ArrayList<String> photoUrls = new ArrayList<>();
    private ImageView sexIcon;
    private boolean flag;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = null;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_player_detail, null);

        }
        // bindViews has to run before loadDetail, because the response callback writes into the
        // views that bindViews looks up.
        initTitleBar();
        bindViews(rootView);
        loadDetail();
        return rootView;
    }

    private void loadDetail() {
        showLoading(true, false);
        String url = String.format("%s/pwpl/get_pwpl_product_detail", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 0);
        request.addParam("dbno", dbno);
        request.execute(new MallRequest.ResultCallback() {

            @Override
            public boolean isAlive() {
                // Ties the callback to the fragment's view lifetime; the callback below touches
                // views bound in bindViews.
                return isViewAlive();
            }

            @Override
            public void onResult(Object cache, String errMsg, JSONObject dataContent, boolean success) {
                // The loading indicator is hidden whether the request succeeded or failed.
                showLoading(false, false);
                if (success) {

                    // Each successful response builds a new object and replaces the previous one;
                    // tags are never filled here and stay null.
                    playerDetail = new PlayerDetailInfo();
                    playerDetail.name = JsonUtil.getString(dataContent, "webname");
                    playerDetail.sex = JsonUtil.getString(dataContent, "sex");
                    playerDetail.headUrl = JsonUtil.getString(dataContent, "head_url");
                    playerDetail.voiceUrl = JsonUtil.getString(dataContent, "voice_url");
                    playerDetail.voiceTime = JsonUtil.getString(dataContent, "voice_time");
                    playerDetail.introduce = JsonUtil.getString(dataContent, "introduce");
                    playerDetail.dbno = JsonUtil.getString(dataContent, "dbno");
                    playerDetail.game = JsonUtil.getString(dataContent,"game");
                    playerDetail.gameCategory = JsonUtil.getInt(dataContent, "game_category");
                    playerDetail.unitName = JsonUtil.getString(dataContent,"unit_name");
                    playerDetail.successOrderCount = JsonUtil.getString(dataContent,"success_order_cnt");
                    playerDetail.authState = JsonUtil.getString(dataContent,"auth_state");
                    playerDetail.authDuanwei = JsonUtil.getString(dataContent,"auth_duanwei");
                    playerDetail.skill = JsonUtil.getString(dataContent,"skill");
                    playerDetail.hero = JsonUtil.getString(dataContent,"hero");
                    playerDetail.unitPrice = JsonUtil.getString(dataContent, "unit_price");
                    // The first argument is true only when game_category equals 1. That tells
                    // RegionData.parse how to read "support_servers".
                    playerDetail.servers = RegionData.parse(playerDetail.gameCategory == 1, dataContent, "support_servers");
                    // Cleared before refilling so a repeated load does not append the same photos
                    // twice.
                    photoUrls.clear();

                    try {
                        // org.json's get throws JSONException when "photo_urls" is missing, and
                        // getJSONObject throws on a non-object element; the catch then keeps the
                        // URLs added so far and all fields already set above.
                        JSONArray photoUrlsJson = (JSONArray) dataContent.get("photo_urls");
                        if (photoUrlsJson != null) {
                            if (photoUrlsJson.length() > 0) {
                                for (int i = 0; i < photoUrlsJson.length(); i++) {
                                    JSONObject itemJO = photoUrlsJson.getJSONObject(i);
                                    String photo_url = JsonUtil.getString(itemJO, "photo_url");
                                    photoUrls.add(photo_url);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // These run on failure too: showDetail does nothing while playerDetail is null,
                // and the banner starts with the current photoUrls, which are empty after a first
                // failed load.
                showDetail(playerDetail);
                initBanner();
            }
        });
    }
    //初始化Banner
    private void initBanner() {
        //设置图片加载器
        banner.setImageLoader(new BannerImageLoader());
        //设置图片集合

        if (photoUrls!=null){
            banner.setImages(photoUrls);
        }

        banner.setBannerStyle(1);
        banner.setIndicatorGravity(6);
        //设置banner动画效果
        banner.setBannerAnimation(Transformer.Accordion);
        //设置自动轮播
        banner.isAutoPlay(true);
        //设置轮播时间
        banner.setDelayTime(3000);
        //banner设置方法全部调用完毕时最后调用
        banner.start();
    }

    /**
     * Copies the loaded fields into the views, wires the voice button, picks the sex badge, shows
     * or hides the rank block, and labels the two server lines by game type.
     */
    private void showDetail(PlayerDetailInfo info) {
        if (info != null) {

            nameText.setText(info.name);
            introText.setText("想说的话:" + info.introduce);
            // The raw voice_time string gets an "s" suffix, so "15" is shown as "15s".
            voiceTimeText.setText(info.voiceTime + "s");
            // Price and unit are joined as currency/price/unit; unit_price "20" with unit_name "局"
            // gives "¥20/局".
            priceText.setText("¥"+info.unitPrice+"/"+info.unitName);


            voiceTimeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is disabled before playback starts, and nothing in this fragment
                    // enables it again; the view itself is handed to VoicePlayer.play.
                    voiceTimeText.setEnabled(false);
                    voiceTimeText.setBackgroundResource(R.drawable.voice_animation);
                    // The cast only works if the voice_animation drawable set on the line above is
                    // Animatable; otherwise this throws ClassCastException.
                    Animatable animation = (Animatable) (voiceTimeText.getBackground());
                    animation.start();
                    VoicePlayer.play(info.voiceUrl, voiceTimeText);


                }
            });


            orderCountText.setText("已成功完成" + info.successOrderCount + "个订单");
            authText.setText(info.authDuanwei);
            skillsText.setText(info.skill);
            heroText.setText(info.hero);
            // Only the exact value "女" selects the girl badge; every other value, including empty,
            // takes the else branch. Only that branch changes the text color.
            if (info.sex.equals("女")){
                sexText.setText("认证妹子");
                sexIcon.setImageResource(R.drawable.ic_girl);
            }else{
                sexText.setText("认证男神");
                sexText.setTextColor(0xff77ecdd);
                sexIcon.setImageResource(R.drawable.ic_boy);
            }
            ImageLoaderUtils.displayImage2(info.headUrl, headImage, true);

            // The rank block is hidden only when game is exactly "wow"; every other game shows it.
            if (info.game.equals("wow")){
                authLayout.setVisibility(View.GONE);
            }else{
                authLayout.setVisibility(View.VISIBLE);
            }

            // In both branches content1Text ends up showing getFirstList and content2Text shows
            // getSecondList; only the labels differ. When servers is null, the labels keep their
            // layout text.
            if (GameTypes.isCategoryGame(info.game)) {
                if (info.servers != null) {
                    ArrayList<String> firstList = info.servers.getFirstList();
                    ArrayList<String> secondList = info.servers.getSecondList();
                    label1Text.setText("游戏平台:");
                    content1Text.setText(info.servers.join(firstList, " "));
                    label2Text.setText("账号类型:");
                    content2Text.setText(info.servers.join(secondList, " "));
                }
            } else {
                if (info.servers != null) {
                    // The local names are swapped on purpose: secondList here holds getFirstList,
                    // and it goes into content1Text under the region label.
                    ArrayList<String> firstList = info.servers.getSecondList();
                    ArrayList<String> secondList =info.servers.getFirstList();
                    label1Text.setText("大区:");
                    content1Text.setText(info.servers.join(secondList, " "));
                    label2Text.setText("服务器:");
                    content2Text.setText(info.servers.join(firstList, " "));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the order button and the back image registered in bindViews reach this handler.
        switch (v.getId()) {
            case R.id.fill_buyinfo_btn:
                SubmitPlayerOrderFragment submitOrderFragment = new SubmitPlayerOrderFragment();
                submitOrderFragment.setPlayerDetail(playerDetail);
                FragmentNavigator.gotoFragment(this, submitOrderFragment, 0, false);
                break;
                case R.id.img_back_player:
                getActivity().onBackPressed();
                break;
        }
    }

    /**
     * Caches every view the callbacks need and registers this fragment as the click listener for
     * the order button and the back image.
     */
    private void bindViews(View v) {
        banner = (Banner) v.findViewById(R.id.banner_player);
        nameText= (TextView) v.findViewById(R.id.tv_playDetailName);
        sexText= (TextView) v.findViewById(R.id.tv_playDetailSex);
        voiceTimeText= (TextView) v.findViewById(R.id.tv_playDetailVoiceTime);
        introText= (TextView) v.findViewById(R.id.tv_playDetailIntroduce);
        priceText= (TextView) v.findViewById(R.id.tv_platDetailPrice);
        orderCountText= (TextView) v.findViewById(R.id.tv_playDetailNum);
        authText= (TextView) v.findViewById(R.id.tv_playDetailDuanWei);
        skillsText= (TextView) v.findViewById(R.id.tv_playDetailSkills);
        heroText= (TextView) v.findViewById(R.id.tv_playDetailHero);

        label1Text= (TextView)v.findViewById(R.id.tv_titleIsMoble);
        content1Text= (TextView)v.findViewById(R.id.tv_titleIsMobleContent);
        label2Text= (TextView)v.findViewById(R.id.tv_titleIsMoble2);
        content2Text= (TextView)v.findViewById(R.id.tv_titleIsMobleContent2);


        TextView confirmCommit = (TextView) v.findViewById(R.id.fill_buyinfo_btn);
        confirmCommit.setOnClickListener(this);

        ImageView backImage = (ImageView) v.findViewById(R.id.img_back_player);
        backImage.setOnClickListener(this);
        authLayout = (LinearLayout) v.findViewById(R.id.ll_duanweiView);

        headImage = (RoundImageView) v.findViewById(R.id.iv_head);
        sexIcon = (ImageView) v.findViewById(R.id.iv_sex);

    }
    /**
     * Must be called before the fragment's view is created, since loadDetail reads dbno once, from
     * createView.
     */
    public void setDbno(String dbno) {
        this.dbno = dbno;
    }
    /**
     * Builds a title bar with the left icon and right side hidden, an empty title and no
     * backgrounds; the layout's own back image is used for navigation.
     */
    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setLeftIconVisible(false);
        titleBar.setRightVisible(false);
        titleBar.setRawTitle("");
        titleBar.hideAllBackgrounds();
    }
    @Override
    public void onVisibilityChanged(int visibility) {
        // Reapplies the hidden title bar whenever visibility changes, for example when returning
        // from the order page.
        initTitleBar();
    }

    /**
     * Plain holder filled field by field in loadDetail; most values are kept as the raw JSON
     * strings, and gameCategory is read as an int.
     */
    class PlayerDetailInfo{
        String dbno;//商品编号
        String name;//昵称
        int gameCategory;//游戏类型
        String authState;//认证标记
        String authDuanwei;//认证段位
        String game;//游戏
        String skill;//游戏技能
        String hero;//游戏英雄
        String unitName;//价格单位
        String unitPrice;//价格
        String voiceUrl;//语音URL
        String voiceTime;//语音时间
        String successOrderCount;//成功订单数量
        List<Tag> tags; //标签列表
        String sex; //性别
        String introduce;//自我介绍
        String headUrl;//头像url
        /**
         * Built by RegionData.parse from "support_servers"; showDetail reads its first and second
         * lists.
         */
        RegionData servers;

        class Tag {
            int id;
            String name;
        }
    }

    /**
     * Adapts the banner's image loader to ImageLoaderUtils; path is cast to String because the
     * banner is given photoUrls, a list of strings.
     */
    public class BannerImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            ImageLoaderUtils.displayImage2((String)path, imageView, false);
        }
    }
}
