/*
 * Second step of certifying another game: the user writes an introduction and a favourite hero,
 * and picks up to three of six specialties. selectedGame, level, region and server are set through
 * the setters by the first step before the view is created. On next, collectAndSubmit checks the
 * input and sends the introduction. When it returns true, onClick also sends the seller
 * application, and only that request's success moves on to ApplyOherGameThirdFragment. Each
 * specialty's selected state is kept in its TextView tag, not in a field.
 */
package com.telralor.game.ui.playwithpartners;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.component.corners.CornersLinearLayout;
import com.telralor.game.zhaodd.R;

import org.json.JSONObject;

/**
 * 认证其他游戏的第二个界面
 */

public class ApplyOtherGameTwoFragment extends FragmentRoot implements View.OnClickListener {

    private View rootView;
    private EditText introduceEdit;//    个人介绍
    private EditText heroEdit;  //专长英雄

    /**
     * The views are looked up again on each pass rather than cached; the order here sets the order
     * of the joined skill string.
     */
    private int[] expertIds =   //   6个专长
            {
                    R.id.tv_expert1,
                    R.id.tv_expert2,
                    R.id.tv_expert3,
                    R.id.tv_expert4,
                    R.id.tv_expert5,
                    R.id.tv_expert6,
            };

    /**
     * Must be set before the view is created; bindViews reads game.
     */
    private VerdictAuthGameFragment.AuthGameItem selectedGame;
    /**
     * Comma-joined texts of the selected specialties, rebuilt on every collectAndSubmit.
     */
    private String skillText;

    /**
     * level, region and server come from the first step and are sent along with the introduction.
     */
    private String level;   //段位
    private String region;  //大区
    private String server;  //区服

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_apply_other_game_two, container, false);
        setupTitleBar();    //安设置 顶部标题栏
        bindViews();
        return rootView;
    }
    private void bindViews() {
        TextView nextButton = (TextView) rootView.findViewById(R.id.tv_applyNext);
        nextButton.setOnClickListener(this);


        CornersLinearLayout speedLayout = (CornersLinearLayout) rootView.findViewById(R.id.cll_speedmView);    //第一个游戏 什么都没有的解约
        CornersLinearLayout pubgLayout = (CornersLinearLayout) rootView.findViewById(R.id.cll_pubgView);    //绝地求生 简单介绍
        CornersLinearLayout inputHeroLayout = (CornersLinearLayout) rootView.findViewById(R.id.cll_inputHeroView);    // 输入专长英雄

        // The "pubg" tag shows the introduction block; any other game shows the other block and
        // the hero input instead.
        if(selectedGame.game.equals("pubg")){
            pubgLayout.setVisibility(View.VISIBLE);
        }else {
            speedLayout.setVisibility(View.VISIBLE);
            inputHeroLayout.setVisibility(View.VISIBLE);
        }

        // Every specialty view routes to this class's onClick, where toggleExpert handles it.
        for (int i = 0; i < expertIds.length; ++i) {
            TextView textView = (TextView) rootView.findViewById(expertIds[i]);
            textView.setOnClickListener(this);
        }

        introduceEdit = (EditText) rootView.findViewById(R.id.ed_pubgIntroduce);
        heroEdit = (EditText) rootView.findViewById(R.id.ed_hero);

    }

    /**
     * 顶部标题栏安排妥当
     */
    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("认证其他游戏");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }



    @Override
    public void onVisibilityChanged(int visibility) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_applyNext:

                // Both requests are sent only when validation passed, one right after the other,
                // with no wait between them.
                if (collectAndSubmit())
                    submitSellerApply();

                break;
            case R.id.tv_expert1:
            case R.id.tv_expert2:
            case R.id.tv_expert3:
            case R.id.tv_expert4:
            case R.id.tv_expert5:
            case R.id.tv_expert6:
                toggleExpert((TextView) v);
                break;

            default:
                break;
        }
    }

    private boolean isExpertSelected(TextView tv) {
        // A tag of 1 means selected; a null tag (never toggled) or 0 counts as unselected.
        Integer type = (Integer) tv.getTag();
        if (type != null && type.intValue() == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Counts by rescanning all six views rather than keeping a running total.
     */
    private int countSelectedExperts() {
        int result = 0;
        for (int i = 0; i < expertIds.length; ++i) {
            TextView tv = (TextView) rootView.findViewById(expertIds[i]);

            if (isExpertSelected(tv)) {
                result += 1;
            }
        }

        return result;
    }

    private void toggleExpert(TextView tv) {
        if (!isExpertSelected(tv)) {
            // Selecting is refused silently at three: with three chosen, tapping a fourth does
            // nothing, while tapping a chosen one always deselects it.
            if (countSelectedExperts() < 3) {
                tv.setBackgroundResource(R.drawable.play_expert_icon);
                // The selected look is white text on the selected drawable; deselecting restores
                // the blue text and the other drawable.
                tv.setTextColor(0xFFFFFFFF);
                tv.setTag(Integer.valueOf(1));
            }
        } else {
            tv.setBackgroundResource(R.drawable.play_unexpert_icon);
            tv.setTextColor(0xFF63A7EC);
            tv.setTag(Integer.valueOf(0));
        }
    }

    private boolean collectAndSubmit() {
        boolean result = true;

        String introduce = this.introduceEdit.getText().toString().trim();
        String hero = this.heroEdit.getText().toString().trim();

        int count = 0;
        StringBuilder sb = new StringBuilder();
        // Joins the selected texts in expertIds order with commas. Selecting the second and fifth
        // gives "text2,text5"; with none selected, skillText is empty and validation fails.
        for (int i = 0; i < expertIds.length; ++i) {
            TextView tv = (TextView) rootView.findViewById(expertIds[i]);

            if (isExpertSelected(tv)) {
                String text = tv.getText().toString().trim();

                if (count > 0)
                    sb.append(",");

                sb.append(text);

                count += 1;
            }
        }
        this.skillText = sb.toString();

        // Hero, introduction and at least one specialty are all required; if any is blank, the
        // toast is shown and nothing is sent.
        if (TextUtils.isEmpty(hero) || TextUtils.isEmpty(introduce) || TextUtils.isEmpty(skillText)) {
            ToastUtil.show(getActivity(), "擅长英雄和陪玩介绍不能为空");
            result = false;
        }

        if (result) {
            this.submitIntroduce(hero, introduce, skillText);
        }
        return result;
    }


    private void submitIntroduce(String hero, String introduce, final String skillText) {
        String url = String.format("%s/Pwpl/add_game_introduce", MallRequest.apiUrl);   //  提交游戏介绍
        MallRequest request = new MallRequest(url, 1);
        request.addParam("game", selectedGame.game);
        request.addParam("duanwei", level);
        request.addParam("server", server);
        request.addParam("region", region);
        request.addParam("skill", skillText);
        request.addParam("hero", hero);
        request.addParam("introduce", introduce);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object target, String errorMessage, JSONObject datas, boolean isSuccess) {
            }
        });
    }

    private void submitSellerApply() {
        String url = String.format("%s/Pwpl/commit_apply_seller", MallRequest.apiUrl);  //  申请陪玩
        MallRequest request = new MallRequest(url, 1);
        request.addParam("game", selectedGame.game);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object target, String errorMessage, JSONObject datas, boolean isSuccess) {
                // Only this request decides whether the flow moves to the third step. On failure,
                // the message from the response or error, or else the fixed fallback, is toasted.
                if (isSuccess) {
                    ApplyOherGameThirdFragment fragment = new ApplyOherGameThirdFragment();
                    FragmentNavigator.gotoFragment(ApplyOtherGameTwoFragment.this, fragment, 0, false);
                } else {
                    String message = MallRequest.getMessage(datas, errorMessage, "未知错误");
                    ToastUtil.show(getContext(), message);
                }
            }
        });
    }



    public void setSelectedGame(VerdictAuthGameFragment.AuthGameItem selectedGame) {
        this.selectedGame = selectedGame;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setServer(String server) {
        this.server = server;
    }
}
