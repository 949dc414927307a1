/*
 * Opens the role management page for the picked game from the personal center's game-role entry;
 * only the game key is passed on, not the Game object.
 */
package com.telralor.game.ui.game;

import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.manager.data.game.Game;
import com.telralor.game.ui.user.GameRoleManagementFragment;

/**
 * 个人中心“游戏角色”：选游戏后管理该游戏的角色。
 */
public class SelectGameForEditRoleFragment extends SelectGameBaseFragment {

    @Override
    public void onGameChosen(String gameKey, Game game) {
        GameRoleManagementFragment fragment = new GameRoleManagementFragment();
        fragment.setGameCode(gameKey);
        FragmentNavigator.gotoFragment(this, fragment, 0, false);
    }
}
