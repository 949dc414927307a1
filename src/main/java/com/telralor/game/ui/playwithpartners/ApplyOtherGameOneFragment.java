/*
 * First step of certifying another game: the user picks region, server or account type, rank, and
 * a screenshot, which are then uploaded. createView derives isPlatformGame from selectedGame,
 * binds the views and fills the selectors. Platform games get an OS selector with fixed options;
 * other games get a server row with region and server suggestions from an AutoCompleteController.
 * Rank suggestions come from the game's market info, which is loaded first when missing. Next
 * validates the input and calls submitGameInfo; on success it opens ApplyOtherGameTwoFragment with
 * the same choices.
 */
package com.telralor.game.ui.playwithpartners;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.api.MallRequest;
import com.telralor.game.api.UploadRequest;
import com.telralor.game.model.AccountManager;
import com.telralor.game.manager.data.game.DataLoader;
import com.telralor.game.manager.data.game.GameTypes;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.AutoCompleteController;
import com.telralor.game.ui.component.SuperAutoComplete;
import com.telralor.game.ui.snapshot.PictureSelectFragment;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

/**
 * 游戏选择
 */
public class ApplyOtherGameOneFragment extends FragmentRoot implements View.OnClickListener {
    private View rootView;

    private ImageView pictureView;  //图片框

    private SuperAutoComplete gameSelect;  //游戏 选择
    private SuperAutoComplete regionSelect;//大区 选择
    private SuperAutoComplete severSelect;   //区服选择
    private SuperAutoComplete strengthSelect;    //段位选择
    private SuperAutoComplete osSelect;  //安卓 ios

    /**
     * Must be set through setSelectedGame before the view is created; createView and bindViews
     * read game with no null check.
     */
    private VerdictAuthGameFragment.AuthGameItem selectedGame;   //选择的游戏
    private boolean isPlatformGame;   //是否是平台 游戏

    private boolean isAuthed;  // 游戏是否认证过
    private TextView label;

    /**
     * Rank names taken from the loaded market info; assigned only when gameDetail is non-null.
     */
    private ArrayList<String> strengthList;
    /**
     * Set by loadStrengthOptions; the rank callback checks it to decide whether to preselect the
     * first rank.
     */
    private GameTypes.GameMarketInfo gameDetail;

    private String[] osOptions = {"安卓系统", "苹果系统"};

    /**
     * Request code given to startActivityForResult for the picture picker and matched again in
     * onActivityResult.
     */
    public static final int REQUEST_PICK = 0x1001;   //截图

    /**
     * Raw result string from the picture picker, which may hold several paths joined by ';'. A
     * null or empty value blocks submission.
     */
    private String picturePath; //图片地址


    private LinearLayout wowStrengthLayout;    //魔兽世界美服游戏的段位

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_apply_oher_game_one, container, false);
        // Computed before bindViews and setupSelectors, because both branch on it.
        isPlatformGame = GameTypes.isCategoryGame(selectedGame.game);

        // getGame returns null when the game's data is not present yet, so isAuthed falls back to
        // false.
        GameTypes gameType = AccountManager.getGameDataManager().getGame(selectedGame.game);
        if(gameType != null)
            isAuthed = gameType.isAuthed();
        else isAuthed = false;

        setupTitleBar();
        // bindViews must come before setupSelectors, which calls methods on the selector fields it
        // assigns.
        bindViews();
        setupSelectors();
        return rootView;
    }

    private void setupSelectors() {
        gameSelect.setText(selectedGame.name);
        gameSelect.clearKeyListener();
        // Platform games get the two fixed OS options with the first one preselected. Other games
        // get their region and server inputs bound once the controller's source callback fires.
        if (this.isPlatformGame) {
            osSelect.setSuggestions(osOptions, null);
            osSelect.setTextFromSuggestion(0);
        } else {
            final AutoCompleteController controller = new AutoCompleteController();
            controller.setSource(new com.telralor.game.model.game.region.LoadCallback() {
                @Override
                public boolean isAvailable() {
                    return isViewAlive();
                }

                @Override
                public void onResult(Object result, boolean success) {
                    if (!isPlatformGame) {
                        controller.bindInputs(rootView, R.id.et_chooseRegion, R.id.et_chooseSevers);
                    }
                }
            }, selectedGame.game);
        }

        // This callback runs whether or not the region source succeeded, so selecting the first
        // region suggestion is always attempted.
        checkRegion(new RegionCallback() {
            @Override
            public void onChecked() {
                regionSelect.setTextFromSuggestion(0);
            }
        });

        // LoadCallback here is the nested interface declared at the bottom of this class; the
        // source callbacks above spell out their full package name to reach the other type of the
        // same name.
        loadRegion(new LoadCallback() {
            @Override
            public void onLoaded() {
                // A rank is preselected only if market info was found; otherwise the rank field
                // stays empty and next refuses to submit.
                if (gameDetail != null) {
                    strengthSelect.setTextFromSuggestion(0);
                }
            }
        });
    }

    /**
     * 设置 RegionKey
     *
     * @param callback
     */
    private void checkRegion(final RegionCallback callback) {
        final AutoCompleteController controller = new AutoCompleteController();
        controller.setSource(new com.telralor.game.model.game.region.LoadCallback() {
            @Override
            public boolean isAvailable() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object result, boolean success) {
                // The region input is bound as primary only on success, but the caller's callback
                // runs on both outcomes.
                if (success) {
                    controller.bindPrimaryInput(rootView, R.id.et_chooseRegion);
                }

                if (callback != null)
                    callback.onChecked();
            }
        }, selectedGame.game);
    }


    /**
     * 加载游戏段位
     **/
    private void loadRegion(final LoadCallback callback) {
        // A null game tag skips loading entirely, and the callback never fires.
        if (selectedGame.game != null) {
            // Data is fetched again when the game is unknown or its load state is anything other
            // than 1; otherwise the present entry is used at once.
            if (AccountManager.getGameDataManager().getGame(selectedGame.game) == null || AccountManager.getGameDataManager().getLoadState(selectedGame.game) != 1) {
                AccountManager.getGameDataManager().loadGame(selectedGame.game, new DataLoader.LoadListener() {
                    @Override
                    public boolean isAlive() {
                        return isViewAlive();
                    }

                    @Override
                    public void onLoaded(String loadKey, boolean bSuccess) {
                        // On failure the callback is not called, so no rank gets preselected; the
                        // toast appears only in debug builds.
                        if (bSuccess) {
                            loadStrengthOptions(selectedGame.game);
                            if (callback != null)
                                callback.onLoaded();
                        } else if (GameApp.isDebug()) {
                            ToastUtil.show(getActivity(), "数据错误");
                        }
                    }
                });
            } else {
                loadStrengthOptions(selectedGame.game);
                if (callback != null)
                    callback.onLoaded();
            }
        }
    }

    private void loadStrengthOptions(String gameTag) {
        GameTypes gameType = AccountManager.getGameDataManager().getGame(gameTag);
        // gameDetail is replaced on every call, so a game without market info resets it to null
        // and leaves the selector's earlier suggestions in place.
        this.gameDetail = gameType.getMarketInfo();

        if (gameDetail != null) {
            strengthList = gameDetail.getNames();

            ArrayList<String> strengthNames = new ArrayList<String>();
            for (int i = 0; i < strengthList.size(); i++) {
                strengthNames.add(strengthList.get(i));
            }
            strengthSelect.setSuggestionLists(strengthNames, null);
        }
    }

    public void setSelectedGame(VerdictAuthGameFragment.AuthGameItem selectedGame) {
        this.selectedGame = selectedGame;
    }


    //绑定控件
    private void bindViews() {
        wowStrengthLayout = (LinearLayout) rootView.findViewById(R.id.ll_wowTopStrenth);    //游戏高实力是在魔兽世界的时候是隐藏的、
        // For the game tag "wow" the rank row is hidden. game must be non-null here, since equals
        // is called on it.
        if(selectedGame.game.equals("wow"))
            wowStrengthLayout.setVisibility(View.GONE);

        //查看示例
        TextView lookSample = (TextView) rootView.findViewById(R.id.tv_lookSample);
        lookSample.setOnClickListener(this);

        //下一步
        TextView nextButton = (TextView) rootView.findViewById(R.id.tv_applyNext);
        nextButton.setOnClickListener(this);

        //图片选择
        pictureView = (ImageView) rootView.findViewById(R.id.iv_upPicture);
        pictureView.setOnClickListener(this);

        gameSelect = (SuperAutoComplete) rootView.findViewById(R.id.et_chooseGame);        //选择游戏
        regionSelect = (SuperAutoComplete) rootView.findViewById(R.id.et_chooseRegion);    //选择大区
        severSelect = (SuperAutoComplete) rootView.findViewById(R.id.et_chooseSevers);     //选择区服
        strengthSelect = (SuperAutoComplete) rootView.findViewById(R.id.et_chooseStrenth);   //段位

        // 安卓ios & 区服
        osSelect = (SuperAutoComplete) rootView.findViewById(R.id.et_game_os);       //安卓ios
        LinearLayout osLayout = (LinearLayout) rootView.findViewById(R.id.ll_game_os);    //是平台游戏
        LinearLayout serverLayout = (LinearLayout) rootView.findViewById(R.id.ll_severs);    //是游戏区服
        TextView osLabel = (TextView) rootView.findViewById(R.id.tv_game_os);
        TextView lineTwo = (TextView) rootView.findViewById(R.id.tv_lineGameOS);     //是平台游戏
        TextView lineThree = (TextView) rootView.findViewById(R.id.tv_lineSevers);

        // Exactly one of the two rows becomes visible: the OS row with its divider for platform
        // games, or the server row with its divider otherwise.
        if (this.isPlatformGame) {   //平台游戏
            osLayout.setVisibility(View.VISIBLE);   // 显示选择账号类型
            osLabel.setText("账号类型");
            lineTwo.setVisibility(View.VISIBLE);    // 显示账号类型下面的分割线
        } else {    //游戏区服
            serverLayout.setVisibility(View.VISIBLE); //显示游戏区服
            lineThree.setVisibility(View.VISIBLE);  //显示游戏区服下面的分割线
        }

        gameSelect.clearKeyListener();
        regionSelect.clearKeyListener();
        severSelect.clearKeyListener();
        strengthSelect.clearKeyListener();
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
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_lookSample:    //查看示例

                break;
            case R.id.iv_upPicture:     //上传图片

                // Opens PictureSelectFragment inside a CommonFragmentActivity, limited to one
                // picture through SelectPicLimitKey; the result comes back in onActivityResult
                // under REQUEST_PICK.
                intent = CommonFragmentActivity.createIntent(getActivity(), PictureSelectFragment.class.getName());
                intent.putExtra("SelectPicLimitKey", 1);
                startActivityForResult(intent, REQUEST_PICK);

                break;
            case R.id.tv_applyNext:     //下一步 提交游戏认证

                // All four fields are read in both modes: servers is still sent for platform
                // games, and game_os is only used by submitGameInfo for platform games.
                String game_os = osSelect.getText().toString().trim();
                String region = regionSelect.getText().toString().trim();
                String strength = strengthSelect.getText().toString().trim();
                String servers = severSelect.getText().toString().trim();

                // Platform games need a region and a rank. Other games also need a server that is
                // not the placeholder text. Both modes then need a picked picture.
                if (this.isPlatformGame) {  //平台游戏
                    if (TextUtils.isEmpty(region) || TextUtils.isEmpty(strength)) {
                        ToastUtil.show(getContext(), "请选择大区和最高实力");
                        return;
                    }

                    if (this.picturePath == null || this.picturePath.length() <= 0) {
                        ToastUtil.show(getContext(), "请上传最高实力截图");
                        return;
                    }
                    this.submitGameInfo(selectedGame.game, region, strength, servers, game_os);

                } else {    //游戏区服模式

                    if (TextUtils.isEmpty(region) || TextUtils.isEmpty(strength) || TextUtils.isEmpty(servers) || servers.equals("请选择")) {
                        ToastUtil.show(getContext(), "请选择大区和最高实力");
                        return;
                    }
                    if (this.picturePath == null || this.picturePath.length() <= 0) {
                        ToastUtil.show(getContext(), "请上传最高实力截图");
                        return;
                    }
                    this.submitGameInfo(selectedGame.game, region, strength, servers, game_os);
                }

                break;
        }
    }

    /**
     * 提交游戏信息
     *
     * @param game_id  游戏
     * @param region   游戏大区
     * @param duanwei  游戏段位
     * @param servers  游戏区服
     * @param game_os  安卓IOS
     */
    private void submitGameInfo(String game_id, final String region, final String duanwei, final String servers, String game_os) {

        this.showLoading(true, false);

        UploadRequest request = new UploadRequest();
        String url = MallRequest.apiUrl + "/Pwpl/add_game_duanwei";  //   添加约玩游戏大区
        request.setUrl(url);
        request.setNeedLogin(true);
        request.addParam("game", game_id);
        request.addParam("duanwei", duanwei);
        request.addParam("region", region);
        request.addParam("server", servers);
        // game_os is added only for platform games; the other four params are always sent.
        if (this.isPlatformGame) {
            request.addParam("game_os", game_os);
        }

        // The upload limit is 800 * 1024 = 819,200 bytes.
        request.setMaxFileSize(800 * 1024);
        request.addFile(this.picturePath);
        request.upload(new UploadRequest.UploadCallback() {
            @Override
            public boolean isViewAlive() {
                return ApplyOtherGameOneFragment.this.isViewAlive();
            }

            @Override
            public void onResult(Object result, boolean isSuccess, String errorMessage) {
                // Loading is turned off before either branch, so it clears on failure as well as
                // on success.
                showLoading(false, false);

                if (isSuccess) {    //提交成功

                    // The next step receives the game, rank, region and server so it can send them
                    // again with the introduction.
                    ApplyOtherGameTwoFragment mApplyOtherGameTwo = new ApplyOtherGameTwoFragment();
                    mApplyOtherGameTwo.setSelectedGame(selectedGame);   //传递选择的游戏
                    mApplyOtherGameTwo.setLevel(duanwei);
                    mApplyOtherGameTwo.setRegion(region);
                    mApplyOtherGameTwo.setServer(servers);

                    FragmentNavigator.gotoFragment(ApplyOtherGameOneFragment.this, mApplyOtherGameTwo, 0, false);

                } else {
                    // Falls back to the fixed unknown-error text when no message can be taken from
                    // errorMessage.
                    String message = MallRequest.getMessage(null, errorMessage, "未知错误!");
                    ToastUtil.show(getContext(), message);

                }

            }
        });

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With a null intent there are no extras to read, so the method returns early.
        if (data == null)
            return;

        if (requestCode == REQUEST_PICK && resultCode == Activity.RESULT_OK) {
            String results = data.getStringExtra("SelectPicKey");
            // The picker joins paths with ';'. "a.jpg" gives one element and shows a preview.
            // "a.jpg;b.jpg" gives two elements, so the whole string is stored but no preview is
            // shown.
            String[] images = results.split(";");

            setPicturePath(results);
            if (images != null && images.length == 1)
                ImageLoaderUtils.displayImage2(images[0], pictureView, false);
        }
    }

    private void setPicturePath(String path) {
        this.picturePath = path;
    }

    /**
     * Fired after the rank suggestions have been filled in.
     */
    interface LoadCallback {
        void onLoaded();
    }

    /**
     * Fired when the region source reports back, on success or failure.
     */
    interface RegionCallback {
        void onChecked();
    }

}
