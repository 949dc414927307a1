/*
 * Minimal search panel on the shared gold-search layout. It hides the buy-way and number rows and
 * shows the zhenying selector when the game has one. The search button always goes to show().
 * buildParams sends the game, category, server and region, adds game_os for category games, and
 * adds zhenying when one is chosen.
 */
package com.telralor.game.ui.goodslist.search;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.telralor.game.model.AccountManager;
import com.telralor.game.data.game.GameConstants;
import com.telralor.game.manager.data.game.FragmentCallbackData;
import com.telralor.game.manager.data.game.GameTypes;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.ui.component.SuperAutoComplete;
import com.telralor.game.zhaodd.R;

public class SimpleSearchFragment extends BaseSearchPanel {

    public SimpleSearchFragment(FragmentRoot root, FragmentCallbackData callbackData) {
        super(root, callbackData);
    }

    @Override
    protected View createView(LayoutInflater inflater, LinearLayout parent) {
        return inflater.inflate(R.layout.search_gold, parent);
    }
    
    @Override
	protected void setupInputs() {
		super.setupInputs();

	    // This panel takes no quantity or amount, so both rows are hidden.
	    View mWaytabLL = rootView.findViewById(R.id.search_choose_way_ll);
	    mWaytabLL.setVisibility(View.GONE);
	    View mNumbertabLL = rootView.findViewById(R.id.search_buynumber_ll);
	    mNumbertabLL.setVisibility(View.GONE);

        // 判断是否需要显示游戏阵营
        if (AccountManager.getGameDataManager().getGame(config.game).hasZhenying()) {
        	View zhenyingPanel = rootView.findViewById(R.id.game_zhenying_ll);
        	zhenyingPanel.setVisibility(View.VISIBLE);
        	SuperAutoComplete zhenying = (SuperAutoComplete) rootView.findViewById(R.id.game_zhenying_tv);
        	zhenying.setSuggestions(GameConstants.ZHENYING_NAMES, null);
        	zhenying.clearKeyListener();
        	zhenying.setTextFromSuggestion(0);
        }
        
        rootView.findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isValid()) {
                	show();
                }
            }
        });
        
		root.showLoading(false, false);
	}
	
	@Override
	protected NamePairsList buildParams() {
		NamePairsList params = new NamePairsList();
		
		if (GameTypes.isCategoryGame(config.game)) {
			params.add("game_category", "1");
			// Only category games send game_os, read from the inherited platform input.
			params.add("game_os", platformInput.getText().toString());
		}
		
		params.add("game", config.game);
		params.add("category", config.category);

		params.add("seller_server", serverInput.getText().toString());
		params.add("seller_region", regionInput.getText().toString());
        final SuperAutoComplete zhenying = (SuperAutoComplete) rootView.findViewById(R.id.game_zhenying_tv);
		// Zhenying is added only when non-empty, so games whose zhenying row stays hidden do not
		// send the parameter.
		if (zhenying.getText().length() > 0) {
			params.add("seller_zhenying", zhenying.getText().toString());
		}
		
		return params;
	}

	@Override
	protected void search() {
		BaseSearchPanel.openResults(root, config, null, buildParams());
	}
	
	/**
	 * Always returns true, so every click on the search button reaches show() without checks.
	 */
	private boolean isValid() {
		boolean valid = true;
		return valid;
	}
}
