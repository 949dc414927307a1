/*
 * Continues the seller's sell-item flow: once a game is picked, it opens the sale category page
 * for that game and passes the game key as its game type.
 */
package com.telralor.game.ui.game;

import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.manager.data.game.Game;
import com.telralor.game.ui.sellpublish.SelectGameAuctionFragment;

/**
 * 卖家“出售物品”：选游戏后选择该游戏的出售分类。
 */
public class SelectGameForSaleWPFragment extends SelectGameBaseFragment {

    @Override
    public void onGameChosen(String gameKey, Game game) {
        SelectGameAuctionFragment fragment = new SelectGameAuctionFragment();
        fragment.setGameType(gameKey);
        FragmentNavigator.gotoFragment(this, fragment, 0, false);
    }
}
