/*
 * When a game is picked, opens the auctions screen inside the shared fragment host, passing the
 * chosen game key and the sale type read from the hosting activity's own intent.
 */
package com.telralor.game.ui;

import android.content.Intent;

import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.manager.data.game.Game;
import com.telralor.game.ui.game.SelectGameBaseFragment;

/**
 * 首页按交易类型进入：先选游戏，再打开该游戏此类型的商品（intent 的 "saleType"）。
 */
public class GamesFragment extends SelectGameBaseFragment {

    public static final String SALE_TYPE_KEY = "saleType";

    @Override
    public void onGameChosen(String gameKey, Game game) {
        Intent intent = CommonFragmentActivity.createIntent(getActivity(), GameAuctionsFragment.class.getName());
        intent.putExtra(GameAuctionsFragment.GAME_TAG_EXTRA, gameKey);
        // A host intent without the saleType extra passes 0.
        intent.putExtra(GameAuctionsFragment.SALE_TYPE_EXTRA, getActivity().getIntent().getIntExtra(SALE_TYPE_KEY, 0));
        startActivity(intent);
    }
}
