/*
 * Gathers one player's proof of top rank for a single game, uploads it as one request and, on
 * success, opens the third step with the chosen values. createView first classifies the game as
 * mobile or client from authGame.game. For mobile games it shows an account-type picker; for
 * client games it shows region and server pickers. It then fills the region and rank pickers from
 * asynchronous sources, and each source checks isViewAlive so replies that arrive after the view
 * is gone are dropped. The screenshot path comes back through onActivityResult, and submitting
 * needs the agreement box checked, a region, a rank and a picture.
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
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.api.MallRequest;
import com.telralor.game.api.UploadRequest;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.model.AccountManager;
import com.telralor.game.manager.data.game.DataLoader;
import com.telralor.game.manager.data.game.GameTypes;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.AutoCompleteController;
import com.telralor.game.ui.component.SuperAutoComplete;
import com.telralor.game.ui.snapshot.PictureSelectFragment;
import com.telralor.game.util.CommonUtils;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

/**
 * Second step of the top-level application: picks region, server, OS and highest rank, takes one
 * uploaded picture, and posts them before moving to the third step. setAuthGame must be called
 * before the view is created, since createView reads authGame.game right away.
 */
public class ApplyTopLevelTwoFragment extends FragmentRoot implements View.OnClickListener {


    /**
     * Suggestions for the account-type picker on mobile games; setupSelectors preselects index 0,
     * and the chosen text is sent as game_os.
     */
    private String[] osTypes = {"安卓系统", "苹果系统"};
    private SuperAutoComplete gameOsInput;
    private SuperAutoComplete platformInput;
    private SuperAutoComplete serverInput;
    private SuperAutoComplete strengthInput;
    private TextView samplePicText;
    private ImageView pictureView;
    private String picturePath;

    private View rootView;
    /**
     * Stays 0 until the agreement box is first toggled, then becomes 1 when checked and 2 when
     * unchecked; onClick only submits on 1, so an untouched box blocks submission the same way an
     * unchecked one does.
     */
    private int agreeState = 0;
    /**
     * Filled by setupStrengthInput from the game's data; while it is null the rank callbacks skip
     * preselecting a rank.
     */
    private GameTypes.GameMarketInfo marketInfo;
    private ArrayList<String> strengthNames;
    private VerdictAuthGameFragment.AuthGameItem authGame;
    /**
     * Result of GameTypes.isCategoryGame for authGame.game; it chooses which picker rows are shown
     * and whether game_os is sent.
     */
    private boolean mobileGame;

    public static final int REQUEST_SELECT_PICTURE = 4097;

    private LinearLayout wowLayout;
    /**
     * Taken from isAuthed on the game data in createView; a null game entry gives false.
     */
    private boolean gameEnabled;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across createView calls, but initViews still looks up the
        // widgets and attaches listeners again each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_apply_top_level_two, null);
        }
        // authGame must already be set here; a null authGame throws before anything is shown.
        mobileGame = GameTypes.isCategoryGame(authGame.game);
        GameTypes gameInfo = AccountManager.getGameDataManager().getGame(authGame.game);
        gameEnabled = gameInfo == null ? false : gameInfo.isAuthed();
        initDialog();
        // initViews must run before setupSelectors, because setupSelectors uses the widget fields
        // that initViews assigns.
        initViews();
        setupSelectors();

        return rootView;
    }

    private void setupSelectors() {
        // For wow the sample-picture link and the wow block are both hidden, so the sample branch
        // in onClick cannot be reached for that game.
        if (authGame.game.equals("wow")) {
            samplePicText.setVisibility(View.GONE);
            wowLayout.setVisibility(View.GONE);
        }
        if (mobileGame) {
            // 手游的话, 提供系统类型选项
            gameOsInput.setSuggestions(osTypes, null);
            gameOsInput.setTextFromSuggestion(0);
        } else {
            // 端游的话, 需要初始化游戏大区
            final AutoCompleteController controller = new AutoCompleteController();
            controller.setSource(new com.telralor.game.model.game.region.LoadCallback() {

                @Override
                public boolean isAvailable() {
                    return isViewAlive();
                }

                @Override
                public void onResult(Object result, boolean success) {
                    if (!mobileGame) {
                        // 绑定大区和服务器输入框
                        controller.bindInputs(rootView, R.id.et_platform, R.id.et_severs);
                    }
                }
            }, authGame.game);
        }

        // Both loaders run for every game. The region list preselects its first entry once its
        // source answers. The rank list preselects rank 0 only if market info was found.
        loadPlatforms(new PlatformCallback() {
            @Override
            public void onReady() {
                platformInput.setTextFromSuggestion(0);
            }
        });
        loadAuthGame(new LoadCallback() {
            @Override
            public void onDone() {
                if (marketInfo != null)
                    strengthInput.setTextFromSuggestion(0);
            }
        });
    }

    private void initViews() {
        CheckBox cb_agreeBuyDD = (CheckBox) rootView.findViewById(R.id.cb_agreeBuyDD);
        cb_agreeBuyDD.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The checkbox state is mirrored into agreeState, which onClick reads when the
                // next button is pressed.
                if (isChecked) {
                    buttonView.setChecked(true);
                    agreeState = 1;
                } else {
                    buttonView.setChecked(false);
                    agreeState = 2;
                }
            }
        });

        TextView tvApplyNext = (TextView) rootView.findViewById(R.id.tv_applyNext);
        TextView tvBNLProtocol = (TextView)rootView.findViewById(R.id.tv_BNLProtocol);
        tvApplyNext.setOnClickListener(this);
        tvBNLProtocol.setOnClickListener(this);

        samplePicText = (TextView) rootView.findViewById(R.id.tv_sampleStrenthPic);
        samplePicText.setOnClickListener(this);

        TextView tv_game = (TextView) rootView.findViewById(R.id.tv_game);
        tv_game.setText(authGame.name);

        LinearLayout ll_severs = (LinearLayout) rootView.findViewById(R.id.ll_severs);
        TextView tv_lineSevers = (TextView) rootView.findViewById(R.id.tv_lineSevers);
        LinearLayout ll_game_os = (LinearLayout) rootView.findViewById(R.id.ll_game_os);
        TextView tv_game_os = (TextView) rootView.findViewById(R.id.tv_game_os);
        TextView tv_lineGameOS = (TextView) rootView.findViewById(R.id.tv_lineGameOS);

        wowLayout = (LinearLayout) rootView.findViewById(R.id.ll_wowView);

        // Mobile games show the account-type row and client games show the server row; the row not
        // chosen keeps the visibility set in the layout.
        if (mobileGame) {
            ll_game_os.setVisibility(View.VISIBLE);
            tv_game_os.setText("账号类型");
            tv_lineGameOS.setVisibility(View.VISIBLE);
        } else {
            ll_severs.setVisibility(View.VISIBLE);
            tv_lineSevers.setVisibility(View.VISIBLE);
        }

        gameOsInput = (SuperAutoComplete) rootView.findViewById(R.id.et_game_os);
        gameOsInput.clearKeyListener();
        gameOsInput.setShowAllListAlways(true);

        platformInput = (SuperAutoComplete) rootView.findViewById(R.id.et_platform);
        platformInput.clearKeyListener();
        platformInput.setShowAllListAlways(true);
        // At this point no suggestions have been loaded yet; setupSelectors sets the first entry
        // again after the loaders report.
        platformInput.setTextFromSuggestion(0);

        serverInput = (SuperAutoComplete) rootView.findViewById(R.id.et_severs);
        serverInput.clearKeyListener();
        serverInput.setShowAllListAlways(true);

        strengthInput = (SuperAutoComplete) rootView.findViewById(R.id.et_strenth);
        strengthInput.clearKeyListener();
        strengthInput.setShowAllListAlways(true);
        strengthInput.setTextFromSuggestion(0);

        // Picking a rank reloads or reuses the game data, rebuilds the rank list and then sets the
        // picked position again.
        strengthInput.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, View view, final int position, long id) {

                loadAuthGame(new LoadCallback() {
                    @Override
                    public void onDone() {
                        if (marketInfo != null)
                            strengthInput.setTextFromSuggestion(position);
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        pictureView = (ImageView) rootView.findViewById(R.id.iv_upPicture);
        pictureView.setOnClickListener(this);
    }

    /**
     * 设置验证的游戏
     */
    public void setAuthGame(VerdictAuthGameFragment.AuthGameItem val) {
        authGame = val;
    }

    /**
     * Builds its own AutoCompleteController for the game. Only a successful load binds
     * et_platform, but the callback runs either way, so a failed load still preselects from
     * whatever list the input already holds.
     */
    private void loadPlatforms(final PlatformCallback callback) {
        final AutoCompleteController controller = new AutoCompleteController();
        controller.setSource(new com.telralor.game.model.game.region.LoadCallback() {
            @Override
            public boolean isAvailable() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object result, boolean success) {
                if (success)
                    controller.bindPrimaryInput(rootView, R.id.et_platform);
                if (callback != null)
                    callback.onReady();
            }
        }, authGame.game);
    }

    /**
     * Called by loadAuthGame only after setupStrengthInput has run.
     */
    interface LoadCallback {
        void onDone();
    }

    ;

    /**
     * Called by loadPlatforms after the region source answers, whether it succeeded or not.
     */
    interface PlatformCallback {
        void onReady();
    }

    /**
     * Uses cached data when getGame returns an entry and getLoadState reports 1; otherwise it asks
     * the data manager to load the game and continues in onLoaded. A null game name returns
     * without calling back, so no rank is preselected.
     */
    private void loadAuthGame(final LoadCallback callback) {
        if (authGame.game == null)
            return;

        GameTypes game_original = AccountManager.getGameDataManager().getGame(authGame.game);
        if (game_original != null && AccountManager.getGameDataManager().getLoadState(authGame.game) == 1) {
            setupStrengthInput(authGame.game);
            if (callback != null)
                callback.onDone();
        } else {
            AccountManager.getGameDataManager().loadGame(authGame.game, new DataLoader.LoadListener() {
                @Override
                public boolean isAlive() {
                    return isViewAlive();
                }

                @Override
                public void onLoaded(String gameName, boolean bSuccess) {
                    if (bSuccess) {
                        setupStrengthInput(authGame.game);
                        if (callback != null)
                            callback.onDone();
                    } else {
                        // On a failed load the callback is never called, and outside debug builds
                        // the user sees nothing.
                        if (GameApp.isDebug()) {
                            ToastUtil.show(getActivity(), "数据错误");
                        }
                    }
                }
            });
        }
    }

    /**
     * Both callers reach this only after getGame returned data or a load reported success. Rank
     * titles are copied from marketInfo.getNames in order, so a suggestion position matches the
     * same index in strengthNames.
     */
    private void setupStrengthInput(String gameName) {
        marketInfo = AccountManager.getGameDataManager().getGame(gameName).getMarketInfo();
        if (marketInfo == null){
            return;
        }
        strengthNames = marketInfo.getNames();
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < strengthNames.size(); i++) {
            titles.add(strengthNames.get(i));
        }
        strengthInput.setSuggestionLists(titles, null);
    }

    private void initDialog() {
        TitleBar title = new TitleBar(getActivity());
        title.setTitle("申请大神");
        title.showBackButton();
        title.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int visibility) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_upPicture: {
                //跳转到上传图片界面
                Intent intent = CommonFragmentActivity.createIntent(
                        getActivity(), PictureSelectFragment.class.getName());
                // Limits the picker to one picture; the result comes back to onActivityResult
                // under REQUEST_SELECT_PICTURE.
                intent.putExtra("SelectPicLimitKey", 1);
                startActivityForResult(intent, REQUEST_SELECT_PICTURE);
            }
            break;
            case R.id.tv_applyNext:
                // Both agreeState 0 (box never touched) and 2 (box unchecked) show the agreement
                // toast instead of submitting.
                if (agreeState == 1) {
                    submitIfValid();
                } else {
                    ToastUtil.show(getActivity(), "请勾选是否同意帮你练平台");
                }
                break;
            case R.id.tv_sampleStrenthPic: {//点击查看示例图片

                // lol and glory each have their own sample type; every other game falls back to
                // TYPE_PUNG.
                if (authGame.game.equals("lol")) {
                    LookSamplePictureFragment fragment = new LookSamplePictureFragment();
                    fragment.setSampleType(LookSamplePictureFragment.TYPE_LOL);
                    FragmentNavigator.gotoFragment(this, fragment, 0, false);
                } else if (authGame.game.equals("glory")) {
                    LookSamplePictureFragment fragment = new LookSamplePictureFragment();
                    fragment.setSampleType(LookSamplePictureFragment.TYPE_GLORY);
                    FragmentNavigator.gotoFragment(this, fragment, 0, false);
                } else {
                    LookSamplePictureFragment fragment = new LookSamplePictureFragment();
                    fragment.setSampleType(LookSamplePictureFragment.TYPE_PUNG);
                    FragmentNavigator.gotoFragment(this, fragment, 0, false);
                }
            }
            break;
            case R.id.tv_BNLProtocol: {
                openServiceAgreement((TextView)v);
            }
            break;
            default:
                break;
        }
    }


    /**
     * Only region and rank are required, so an empty game OS or server is passed on as it is. A
     * non-empty picture path is checked after them, so a missing region or rank is reported first.
     */
    private void submitIfValid() {
        String region = platformInput.getText().toString().trim();
        String strength = strengthInput.getText().toString().trim();
        String gameOs = gameOsInput.getText().toString().trim();
        String server = serverInput.getText().toString().trim();

        if (TextUtils.isEmpty(region) || TextUtils.isEmpty(strength)) {
            ToastUtil.show(getContext(), "请选择大区和最高实力");
            return;
        }
        if (picturePath != null && picturePath.length() > 0) {
            submitApplication(authGame.game, region, strength, gameOs, server);
        } else {
            ToastUtil.show(getContext(), "请上传最高实力截图");
        }
    }

    /**
     * Posts to /Pwpl/add_game_duanwei with login required. game_os is added only for mobile games,
     * while server is always added even when it is empty. The picture is attached by path with
     * setMaxFileSize(800 * 1024), which is 819200. The next step receives game, region, rank and
     * server, but not game_os.
     */
    private void submitApplication(final String game, final String region, final String rank, String game_os, final String servers) {
        // The loading indicator stays up until the upload callback hides it, on both success and
        // failure.
        showLoading(true, false);
        UploadRequest request = new UploadRequest();
        request.setUrl(MallRequest.apiUrl + "/Pwpl/add_game_duanwei");
        request.setNeedLogin(true);
        request.addParam("game", game);
        request.addParam("duanwei", rank);
        request.addParam("region", region);
        request.addParam("server", servers);
        if (mobileGame) {
            request.addParam("game_os", game_os);
        }
        request.setMaxFileSize(800 * 1024);
        request.addFile(picturePath);

        request.upload(new UploadRequest.UploadCallback() {
            @Override
            public boolean isViewAlive() {
                return ApplyTopLevelTwoFragment.this.isViewAlive();
            }

            @Override
            public void onResult(Object title, boolean isOk, String data) {
                showLoading(false, false);
                if (isOk) {
                    ApplyTopLevelThirdFragment nextFragment = new ApplyTopLevelThirdFragment();
                    nextFragment.setGameInfo(game, region, rank, servers);
                    FragmentNavigator.gotoFragment(ApplyTopLevelTwoFragment.this, nextFragment, 0, false);
                } else {
                    // On failure the server message in data is shown, with a default text when
                    // none is found.
                    String msg = MallRequest.getMessage(null, data, "未知错误!");
                    ToastUtil.show(getContext(), msg);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores a null Intent, other request codes and any result that is not RESULT_OK.
        if (data != null && requestCode == REQUEST_SELECT_PICTURE && resultCode == Activity.RESULT_OK) {
            String recvPicturePath = data.getStringExtra("SelectPicKey");
            // The returned text may hold several paths joined by ';'. The whole text is stored
            // either way, but the preview only shows when it splits into exactly one path: 'a.jpg'
            // is shown, while 'a.jpg;b.jpg' is stored but not shown.
            String[] arrayPath = recvPicturePath.split(";");
            setPicturePath(recvPicturePath);
            if (arrayPath != null && arrayPath.length == 1)
                ImageLoaderUtils.displayImage2(arrayPath[0], pictureView, false);
        }
    }

    private void setPicturePath(String value) {
        picturePath = value;

    }

    private void openServiceAgreement(TextView tvBNLProtocol) {
        // Builds the service page URL from MallRequest.staticUrl and opens it through
        // CommonUtils.openUrl with this fragment.
        String url = String.format("%s/app_html/service.html", MallRequest.staticUrl);
        CommonUtils.openUrl(getActivity(), this, url);
    }

}
