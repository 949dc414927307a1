/*
 * Lets the user pick a game region and server and hands them back to the calling activity.
 * createView reads the game tag from the host activity's intent and decides the mode with
 * GameTypes.isCategoryGame. It then builds the title bar, looks up the views, relabels them for
 * the mode and wires the suggestion source. bindViews must run before updateLabels and
 * initRegionPicker, because both use the fields it assigns. Pressing save puts the two selector
 * texts into a result intent, sets RESULT_OK and finishes the activity.
 */
package com.telralor.game.ui.playwithpartners;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.model.game.region.LoadCallback;
import com.telralor.game.manager.data.game.GameTypes;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.AutoCompleteController;
import com.telralor.game.ui.component.SuperAutoComplete;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

/**
 * 修改约玩大区
 */

public class AlterPlayRegionFragment extends FragmentRoot {


    private boolean isGameMode;
    private View rootView;
    private TextView platformLabel;
    private TextView typeLabel;
    private ShadowLayout inputLayout;

    private SuperAutoComplete regionSelect;
    private SuperAutoComplete severSelect;

    /**
     * Extra keys shared with the caller: gameTagKey is read from the incoming intent, and
     * regionKey and serverKey are written to the result intent.
     */
    public static String serverKey = "ServerKey";
    public static String regionKey = "RegionKey";
    public static String gameTagKey = "GameTagKey";      //传过来的游戏


    private String gameTag;
    private ArrayList<String> regionList = new ArrayList<>();
    private ArrayList<String> severList = new ArrayList<>();
    private String[] osOptions = {"安卓系统", "苹果系统"};

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.fragment_alter_play_region, container, false);
        gameTag = getActivity().getIntent().getStringExtra(gameTagKey);     //获取游戏 tag
        // True for a category game; this flag chooses the labels, whether inputLayout shows, and
        // which inputs the controller binds.
        isGameMode = GameTypes.isCategoryGame(gameTag);    //判断是否是 平台模式

        setupTitleBar();    //设置标题
        bindViews();        //绑定控件
        updateLabels();    //显示平台模式还是  game模式的控件组
        initRegionPicker();
        return rootView;

    }

    @Override
    public void onVisibilityChanged(int visibility) {

    }

    /**
     * 顶部标题栏
     */
    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("添加游戏大区");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    private void updateLabels() {
        // In game mode the shadowed input block is shown and the labels name platform and account
        // type; otherwise the block is hidden and the labels name region and server.
        if (isGameMode) {
            platformLabel.setText("游戏平台：");
            typeLabel.setText("账号类型：");
            inputLayout.setVisibility(View.VISIBLE);
        } else {
            platformLabel.setText("平台大区：");
            typeLabel.setText("服务器：");
            inputLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 使用  auto_controller  动态设置    sc_alterRegion     sc_alterSever   的值
     * <p>
     * 游戏平台：只有 sc_alterSever
     */
    private void initRegionPicker() {
        // Only in game mode is the region selector filled with the two fixed OS choices, since the
        // controller below then binds the server input alone.
        if (isGameMode) {       //平台模式
            regionSelect.setSuggestions(osOptions, null);
        }
        final AutoCompleteController controller = new AutoCompleteController();
        controller.setSource(new LoadCallback() {
            @Override
            public boolean isAvailable() {
                // Lets the controller drop its result once this fragment's view is gone.
                return isViewAlive();
            }

            @Override
            public void onResult(Object result, boolean success) {
                // Binding is done inside the callback given to setSource, so it happens when the
                // controller reports back rather than right away. Outside game mode, region and
                // server are bound as a pair; in game mode the server input is bound alone, with 0
                // as the second id.
                if (!isGameMode) {
                    controller.bindInputs(rootView, R.id.sc_alterRegion, R.id.sc_alterSever);
                } else {
                    controller.bindInputs(rootView, R.id.sc_alterSever, 0);
                }
            }
        }, gameTag);
    }


    //绑定控件
    private void bindViews() {
        platformLabel = (TextView) rootView.findViewById(R.id.tv_isMoblePlatform);
        typeLabel = (TextView) rootView.findViewById(R.id.tv_isMobleRegion);
        inputLayout = (ShadowLayout) rootView.findViewById(R.id.sl_isInput);    //游戏平台布局
        regionSelect = (SuperAutoComplete) rootView.findViewById(R.id.sc_alterRegion);      //大区选择
        severSelect = (SuperAutoComplete) rootView.findViewById(R.id.sc_alterSever);     //服务器选择

        //保存按钮
        View saveButton = rootView.findViewById(R.id.bt_saveTheRegion);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Texts are taken as shown, so an empty selector yields an empty extra instead of
                // blocking the save.
                String region = regionSelect.getText().toString();    // 选择的大区
                String server = severSelect.getText().toString();     // 选择的服务器
                Intent intent = new Intent();
                intent.putExtra(regionKey, region);
                intent.putExtra(serverKey, server);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
    }

}
