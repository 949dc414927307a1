/*
 * Shows a booking form for one play-partner, built from a PlayerDetailInfo that must be passed
 * through setPlayerDetail before the view is created, and turns the form into an order request.
 * createView inflates the layout once, sets up the title bar and binds the widgets.
 * initPlatformFlags then decides whether the game is a mobile one and fills the form, whose
 * captions, suggestion lists and request fields depend on that flag. Tapping submit runs the login
 * check, then validateInput, then submitOrder, which posts the order and opens the payment screen
 * with the returned order number. Time spent on the page is logged on a submit tap or on back
 * press, and the submitted flag stops a back press after a submit tap from logging it again.
 */
package com.telralor.game.ui.playwithpartners;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.model.AccountManager;
import com.telralor.game.account.crypto.PasswordEncoder;
import com.telralor.game.manager.data.game.GameTypes;
import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.util.ActionListener;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.component.RoundImageView;
import com.telralor.game.ui.component.SuperAutoComplete;
import com.telralor.game.ui.component.corners.CornersLinearLayout;
import com.telralor.game.ui.audio.VoicePlayer;
import com.telralor.game.ui.login.LoginActivity;
import com.telralor.game.ui.money.PayForHomeOrderFragment;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Desc  提交订单
 */

public class SubmitPlayerOrderFragment extends FragmentRoot implements View.OnClickListener {

    private View rootView;
    private ShadowLayout mobileServerLayout;
    private CornersLinearLayout regionContainer;
    private CornersLinearLayout serverContainer;
    private TextView headName;
    private TextView playOrderName;
    private TextView voiceText;
    private ImageView sexIcon;
    private TextView introduceText;
    private TextView priceText;
    private TextView totalPriceText;
    private TextView orderCountText;
    private RoundImageView headImage;
    private RoundImageView playHeadImage;
    private TextView titleText;
    private TextView sexText;
    private TextView regionLabel;
    private TextView serverLabel;
    private SuperAutoComplete regionInput;
    private SuperAutoComplete typeInput;
    private EditText serverInput;
    private EditText qqInput;
    private EditText phoneInput;
    private EditText hourInput;
    /**
     * Reset each time createView runs; reportStayTime measures the stay from this moment.
     */
    private long startTime;
    /**
     * Set on the first submit tap and never cleared, so after any submit tap the back-press
     * handler stops logging the stay time.
     */
    private boolean submitted = false;
    /**
     * Source of all displayed data and order fields; when it is null, initPlatformFlags leaves the
     * form unfilled and submitOrder sends nothing.
     */
    private PlayerDetailFragment.PlayerDetailInfo playerDetail;

    private boolean isMobileGame; //是否是移动平台游戏
    private boolean hasFaction; // 是否支持阵营：游戏是否有阵营选择

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The layout is inflated only once per fragment instance and reused if createView runs
        // again; it is inflated without a parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_submit_player_order, null);
        }

        startTime = System.currentTimeMillis();

        showSubmitDialog();
        bindViews();
        // Must run after bindViews, because fillViews writes into the widgets bound there.
        initPlatformFlags();
        initBackListener();

        return rootView;
    }

    private void initBackListener() {
        // Logs the stay time on back press only when no submit tap has already logged it; the
        // handler returns false in every case.
        this.setBackPressInterceptor(true, new CommonFragmentActivity.BackPressListener() {
            @Override
            public boolean interceptBackPress() {
                if (!submitted) {
                    reportStayTime();
                }
                return false;
            }
        });
    }

    /**
     * Rounds the elapsed time to seconds with two decimals and logs it only if it exceeds one
     * second. Example: 2345 ms gives 2.345 × 100 = 234.5, Math.round gives 235, and 235 / 100
     * gives 2.35; 800 ms gives 0.8, so dt is negative and nothing is sent.
     */
    private void reportStayTime() {
        float t = (float) Math.round((System.currentTimeMillis() - startTime) / 1000.0f * 100) / 100;

        float dt = t - 1.0f;
        // A stay of exactly 1.00 s gives dt 0 and is skipped as well.
        if (dt < 0.000001) {
            return;
        }

        logStayTime("" + t);
    }

    /**
     * 页面停留时间
     *
     * @param stay_time
     */
    private void logStayTime(String stay_time) {
        // Executed with no listener, so the reply is never read. The params are the game code, the
        // fixed sale_type "7" that reportSubmitClick also sends, the stay time as text, and this
        // class's full name as the page name.
        String marketUrl = String.format("%s/applog/log_exit_view_product", MallRequest.apiUrl);
        MallRequest request = new MallRequest(marketUrl, 0);

        request.addParam("game", this.playerDetail.game);
        request.addParam("sale_type", "7");
        request.addParam("stay_time", stay_time);
        request.addParam("page_name", this.getClass().getName());
        request.execute((ActionListener) null);
    }

    /**
     * 点击提交订单
     */
    private void reportSubmitClick() {
        // Same request shape as logStayTime without stay_time; onClick calls it only after both
        // the login check and input validation pass.
        String marketUrl = String.format("%s/applog/log_click_submit_order", MallRequest.apiUrl);
        MallRequest request = new MallRequest(marketUrl, 0);

        request.addParam("game", this.playerDetail.game);
        request.addParam("sale_type", "7");
        request.addParam("page_name", this.getClass().getName());
        request.execute((ActionListener) null);
    }


    /**
     * isMobileGame selects which captions, suggestion lists and request fields the form uses,
     * while hasFaction only decides whether a zhenying field is sent. fillViews runs only from
     * here, so without playerDetail the form stays unfilled.
     */
    private void initPlatformFlags() {
        if (playerDetail != null) {
            isMobileGame = GameTypes.isCategoryGame(playerDetail.game);//是否是移动平台游戏:true 是移动平台游戏，false 不是移动平台游戏
            hasFaction = AccountManager.getGameDataManager().getGame(playerDetail.game).hasZhenying(); //是否有阵营
            fillViews();
        }
    }

    /**
     * 提交订单
     */
    private void submitOrder() {

        // 游戏大区,服务器
        String regionStr = regionInput.getText().toString();
        // Despite its name this holds typeInput, the second dropdown: the server for PC games, the
        // account type for mobile games.
        String serverStr = typeInput.getText().toString();
        String qqStr = qqInput.getText().toString();
        String phoneStr = phoneInput.getText().toString();
        String amountStr = hourInput.getText().toString();

        // Only the PasswordEncoder output of phone and QQ goes into the request; validateInput has
        // already checked the lengths of the raw text.
        String qqInputEncode = PasswordEncoder.encode(qqStr);
        String phoneInputEncode = PasswordEncoder.encode(phoneStr);

        // The loading indicator is cleared in the result callback below.
        this.showLoading(true, false);
        final String orderUrl = MallRequest.apiUrl + "/Pwpl/create_pwpl_order"; // 创建订单

        MallRequest request = new MallRequest(orderUrl, 1);
        NamePairsList data = new NamePairsList();
        if (playerDetail != null) {
            //*********************************************
            //Game
            data.add("dbno", playerDetail.dbno); //游戏外部编号
            data.add("game", playerDetail.game); //游戏代码
            //*********************************************
            if (hasFaction) {
                // Faction and the three buyer role fields are sent as empty strings; the faction
                // key is present only for games whose game data reports hasZhenying.
                data.add("zhenying", "");  //阵营
            }
            //角色:
            data.add("buyer_role", "");
            //角色职业
            data.add("buyer_zhiye", "");
            //角色等级
            data.add("buyer_rolelevel", "");
            //*********************************************
            //服务器信息
            if (isMobileGame) {
                // For mobile games the fields shift: the account-type dropdown goes out as region,
                // the free-text server box as server, and the platform dropdown as buyer_game_os.
                // For PC games the two dropdowns map to region and server directly.
                data.add("region", serverStr);
                data.add("server", serverInput.getText().toString());

                // 手机游戏, 需提交游戏类型
                data.add("buyer_game_os", regionStr);
            } else {
                data.add("region", regionStr); //服务器大区
                data.add("server", serverStr); //游戏服务器名
            }
            //*********************************************
            // 总价= 小时数 * 小时单价 :
            // 小时
            data.add("qty", amountStr);
            // 小时单价
            data.add("amount", this.playerDetail.unitPrice);
            //******收货信息
            data.add("phone", phoneInputEncode);  // 手机号
            data.add("qq", qqInputEncode);  // QQ号
            //******

            request.addParam("jsondata", JsonUtil.toJson(data));
            // All pairs travel as one JSON string under jsondata, where qty is the raw hour text
            // and amount the unit price, not the total. isAlive ties delivery of the result to
            // isViewAlive.
            request.execute(new MallRequest.ResultCallback() {
                @Override
                public boolean isAlive() {
                    return isViewAlive();
                }

                @Override
                public void onResult(Object requester, String error_msg, JSONObject response_data, boolean is_succ) {
                    SubmitPlayerOrderFragment.this.showLoading(false, false);

                    if (is_succ) {
                        // On success the server's orderno is handed to the payment screen together
                        // with the unit price and FROM_TYPE_5.
                        String orderId = JsonUtil.getString(response_data, "orderno");

                        // 跳转支付
                        PayForHomeOrderFragment.start(SubmitPlayerOrderFragment.this, orderId,
                                SubmitPlayerOrderFragment.this.playerDetail.unitPrice, PayForHomeOrderFragment.FROM_TYPE_5);
                    } else {
                        // On failure the message is taken from MallRequest.getMessage using the
                        // response, the transport error and a fixed fallback text, and is shown as
                        // a toast.
                        error_msg = MallRequest.getMessage(response_data, error_msg, "未知错误");
                        ToastUtil.show(getContext(), error_msg);
                    }
                }
            });

        }
    }

    /**
     * Must run before initPlatformFlags; the submit button is the only widget given a click
     * listener here.
     */
    private void bindViews() {

        mobileServerLayout = (ShadowLayout) rootView.findViewById(R.id.sl_isMobileSever); // 手机游戏,服务器信息布局
        regionContainer = (CornersLinearLayout) rootView.findViewById(R.id.ll_chooseRegion); // 手机或其他地区容器 栏文字不同
        serverContainer = (CornersLinearLayout) rootView.findViewById(R.id.ll_chooseSever); // 服务器或账号类型容器 栏文字不同
        headName = (TextView) rootView.findViewById(R.id.tv_headName); // 陪玩名称
        playOrderName = (TextView) rootView.findViewById(R.id.tv_playOrderName); // 陪玩名称
        voiceText = (TextView) rootView.findViewById(R.id.tv_playOrderVoice); // 语音
        introduceText = (TextView) rootView.findViewById(R.id.tv_playOrderIntroduce); // 陪玩介绍
        priceText = (TextView) rootView.findViewById(R.id.tv_playOrderPrice); // 陪玩单价
        totalPriceText = (TextView) rootView.findViewById(R.id.tv_totalPrice); // 总价
        orderCountText = (TextView) rootView.findViewById(R.id.tv_playOrderNum); // 订单数量
        headImage = (RoundImageView) rootView.findViewById(R.id.iv_head); // 左侧头像
        playHeadImage = (RoundImageView) rootView.findViewById(R.id.iv_playHead); // 右侧头像
        titleText = (TextView) rootView.findViewById(R.id.tv_title); // 标题
        sexText = (TextView) rootView.findViewById(R.id.tv_sex); // 陪玩性别
        sexIcon = (ImageView) rootView.findViewById(R.id.iv_sex); // 陪玩性别图标
        // Captions whose text fillViews sets per platform.
        regionLabel = (TextView) rootView.findViewById(R.id.tv_isMobleName);
        serverLabel = (TextView) rootView.findViewById(R.id.tv_isMobleName2);
        // regionInput picks the first-level value (region or platform) and typeInput the second
        // (server or account type); serverInput is shown only for mobile games.
        regionInput = (SuperAutoComplete) rootView.findViewById(R.id.ed_chooseIsMoble); //内容
        typeInput = (SuperAutoComplete) rootView.findViewById(R.id.ed_chooseIsMoble2); // 内容
        TextView submitView = (TextView) rootView.findViewById(R.id.tv_submitOrder); // 提交订单
        submitView.setOnClickListener(this);
        serverInput = (EditText) rootView.findViewById(R.id.et_isMobleInput); // 内容
        qqInput = (EditText) rootView.findViewById(R.id.et_playQQ); // 内容
        phoneInput = (EditText) rootView.findViewById(R.id.et_playPhone); // 内容
        hourInput = (EditText) rootView.findViewById(R.id.et_playHour); // 内容
    }

    /**
     * Configures both dropdowns, then, by isMobileGame, sets the captions, loads first-level
     * suggestions from playerDetail.servers and shows or hides the mobile server box, then fills
     * the profile texts and the price watcher. It reads playerDetail without a null check, relying
     * on initPlatformFlags having done it.
     */
    private void fillViews() {

        regionInput.clearKeyListener();
        regionInput.setShowAllListAlways(true);
        // 默认显示第一行
        regionInput.setTextFromSuggestion(0);
        // The dropdown width follows the container around the field.
        regionInput.setDropDownRefWidthView(regionContainer);

        typeInput.clearKeyListener();
        typeInput.setShowAllListAlways(true);
        // 默认显示第一行
        typeInput.setTextFromSuggestion(0);
        typeInput.setDropDownRefWidthView(serverContainer);

        if (isMobileGame) {
            // 游戏平台
            regionLabel.setText("游戏平台:");
            // 大区/ 账号类型
            serverLabel.setText("账号类型:");
            // With servers null, no suggestions or watcher are set and mobileServerLayout keeps
            // the visibility it has in the layout.
            if (playerDetail.servers != null) {
                ArrayList<String> strList = playerDetail.servers.getFirstList();
                regionInput.setSuggestionLists(strList, null);
                mobileServerLayout.setVisibility(View.VISIBLE);
                regionInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        {
                            String regionStr = regionInput.getText().toString();
                            // Each non-empty change of the first dropdown replaces the second
                            // one's suggestions with getServers for that value; clearing it leaves
                            // the old list in place.
                            if (!TextUtils.isEmpty(regionStr)) {
                                ArrayList<String> strList = playerDetail.servers.getServers(regionStr);
                                typeInput.setSuggestionLists(strList, null);
                            }
                        }
                    }
                });
            }
        } else {
            // 地区
            regionLabel.setText("大区:");
            // 服务器
            serverLabel.setText("服务器:");
            if (playerDetail.servers != null) {
                ArrayList<String> strList = playerDetail.servers.getFirstList();
                playerDetail.servers.getSecondList();
                regionInput.setSuggestionLists(strList, null);
                // Hides the free-text server box, whose value only mobile orders send.
                mobileServerLayout.setVisibility(View.GONE);
                regionInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        {
                            // 根据大区筛选服务器
                            String regionStr = regionInput.getText().toString();
                            if (!TextUtils.isEmpty(regionStr)) {
                                ArrayList<String> strList = playerDetail.servers.getServers(regionStr);
                                typeInput.setSuggestionLists(strList, null);
                            }
                        }
                    }
                });
            }
        }

        ImageLoaderUtils.displayImage2(playerDetail.headUrl, headImage, true);
        ImageLoaderUtils.displayImage2(playerDetail.headUrl, playHeadImage, true);
        // The title is picked by game code: three known codes get named titles, and any other code
        // gets the generic one.
        if (playerDetail.game.equals("lol")) {
            titleText.setText("英雄联盟-陪玩");
        } else if (playerDetail.game.equals("glory")) {
            titleText.setText("王者荣耀-陪玩");
        } else if (playerDetail.game.equals("wow")) {
            titleText.setText("魔兽世界-陪玩");
        } else {
            titleText.setText("陪玩");
        }

        // Any sex value other than "女" gets the male caption and icon plus an opaque ARGB text
        // colour; the female branch keeps the layout's colour.
        if (playerDetail.sex.equals("女")) {
            sexText.setText("认证妹子");
            sexIcon.setImageResource(R.drawable.ic_girl);
        } else {
            sexText.setText("认证男神");
            sexText.setTextColor(0xff77ecdd);
            sexIcon.setImageResource(R.drawable.ic_boy);
        }
        headName.setText(playerDetail.name);
        playOrderName.setText(playerDetail.name);
        voiceText.setText(playerDetail.voiceTime + "s");
        introduceText.setText("想说的话：" + playerDetail.introduce);
        priceText.setText("价格: ¥ " + playerDetail.unitPrice + "/" + playerDetail.unitName);
        orderCountText.setText("已成功完成" + playerDetail.successOrderCount + "个订单");

        voiceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the view blocks further taps while the clip plays. The background must
                // be replaced before getBackground is cast, because the Animatable cast depends on
                // voice_animation being an animatable drawable.
                voiceText.setEnabled(false);
                voiceText.setBackgroundResource(R.drawable.voice_animation);

                Animatable drawable = (Animatable) voiceText.getBackground();
                drawable.start();
                VoicePlayer.play(playerDetail.voiceUrl, voiceText);
            }
        });
        // The total starts at one unit's price, and the unit price is parsed to float once here
        // for the watcher. Example: unit price "25.5" and 3 hours give 25.5 × 3 = 76.5, shown as
        // "¥76.5".
        String amount = playerDetail.unitPrice;
        totalPriceText.setText("¥" + playerDetail.unitPrice);
        final float price = Float.parseFloat(amount);
        hourInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String hour = hourInput.getText().toString();
                // An edit that empties the box, including deleting the last digit, shows this
                // prompt, and the total keeps its previous value.
                if (TextUtils.isEmpty(hour)) {
                    ToastUtil.show(getActivity(), "请输入小时数");
                } else {
                    // If the entered text is too large for an int or is not digits, the last total
                    // stays on screen.
                    try {
                        int hourCount = Integer.parseInt(hour);
                        float totalPrice = price * hourCount;
                        totalPriceText.setText("¥" + totalPrice);
                    } catch (NumberFormatException e) {
                        // keep the last total
                    }
                }
            }
        });
    }

    /**
     * Builds a TitleBar with the page title and a back button and hides its right part; it runs on
     * view creation and on each visibility change.
     */
    private void showSubmitDialog() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("提交订单");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        this.showSubmitDialog();
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is routed here.
        switch (v.getId()) {
            case R.id.tv_submitOrder:
                // Marked and logged before the login and input checks, so a tap that fails either
                // check still counts as submitted and records the stay time.
                submitted = true;
                reportStayTime();
                if (checkLoginState(v)) {
                    if (validateInput()){
                        reportSubmitClick();
                        submitOrder();
                    }
                }
                break;
        }
    }

    /**
     * 登录校验
     * @param resId
     * @return
     */
    private boolean checkLoginState(View resId) {
        // Returns true when the view's id is in resIDList or the user is logged in. Otherwise it
        // opens LoginActivity and returns false, so the user must tap submit again after logging
        // in.
        boolean ret = false;

        int id = resId.getId();
        int[] resIDList = {
                0
        };

        boolean check = true;
        for (int nID : resIDList) {
            if (id == nID) {
                check = false;
                break;
            }
        }

        if (false == check || true == AccountManager.getLoginManager().isLoggedIn()) {
            ret = true;
        } else {
            // For any id other than btn_buydd_submit_order, resultListener3 is registered before
            // login starts.
            if (id != R.id.btn_buydd_submit_order) {
                this.setResultListener(resultListener3);
            }
            LoginActivity.start(getActivity(), this);
        }

        return ret;
    }

    /**
     * Removes itself on the first result it receives and returns false, taking no other action.
     */
    FragmentRoot.ResultListener resultListener3 = new FragmentRoot.ResultListener() {
        @Override
        public boolean onResult(int requestCode, int resultCode, Intent data) {
            SubmitPlayerOrderFragment.this.setResultListener(null);
            return false;
        }
    };

    /**
     * 输入校验
     * @return
     */
    private boolean validateInput() {
        boolean success = false;
        // 服务器
        String server = serverInput.getText().toString();
        // 大区/类型
        String region = regionInput.getText().toString();
        String type = typeInput.getText().toString();
        // 陪玩小时
        String amount = hourInput.getText().toString();
        // phone
        String phone = phoneInput.getText().toString();
        String qq = qqInput.getText().toString();
        if (region.length() == 0) {
            if (isMobileGame) {
                ToastUtil.show(getContext(), "请选择游戏平台！");
            } else {
                ToastUtil.show(getContext(), "请平台大区！");
            }
        } else if (type.length() == 0) {
            if (isMobileGame) {
                ToastUtil.show(getContext(), "请选择账号类型！");
            } else {
                ToastUtil.show(getContext(), "请选择服务器！");
            }
        }else if(isMobileGame&&server.length() == 0){
            ToastUtil.show(getContext(), "请输入服务器！");
        } else if (amount.length() == 0) {
            ToastUtil.show(getContext(), "请输入陪玩小时数！");
        } else if (phone.length() < 11) {
            ToastUtil.show(getContext(), "请正确输入11位手机号！");
        } else if (qq.length() < 5) {
            ToastUtil.show(getContext(), "请输入可联系的QQ号！");
        } else {
            success = true;
        }
        return success;
    }

    /**
     * Must be called before the view is created, since initPlatformFlags reads it only at that
     * point.
     */
    public void setPlayerDetail(PlayerDetailFragment.PlayerDetailInfo playerDetail) {
        this.playerDetail = playerDetail;
    }

}
