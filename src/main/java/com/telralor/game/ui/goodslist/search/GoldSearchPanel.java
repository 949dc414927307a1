/*
 * Gold search form built on BaseSearchPanel. It inflates the gold layout and extends setupInputs
 * to add an optional zhenying input, hide two rows, colour the search button and bind its click to
 * show. buildParams reads the inputs into request parameters. search passes them to openResults
 * with null pids, so no pids extra is set and openResults skips the GoodsItemViewOne hand-off.
 */
package com.telralor.game.ui.goodslist.search;

import android.graphics.Color;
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

/** Search panel for gold listings. */
public class GoldSearchPanel extends BaseSearchPanel {

    public GoldSearchPanel(FragmentRoot root, FragmentCallbackData config) {
        super(root, config);
    }

    @Override
    protected android.view.View createView(android.view.LayoutInflater inflater, android.widget.LinearLayout container) {
        // With a non-null container, inflate attaches the layout and returns the container itself,
        // so rootView is the container and lookups search all its children.
        return inflater.inflate(R.layout.search_gold, container);
    }

    @Override
    protected void setupInputs() {
        // super runs first so the region, server and platform defaults are in place before the
        // gold-specific rows.
        super.setupInputs();

        // The zhenying row is shown only for games whose data reports hasZhenying; buildParams
        // still looks up its input either way.
        if (AccountManager.getGameDataManager().getGame(config.game).hasZhenying()) {
            rootView.findViewById(R.id.game_zhenying_ll).setVisibility(View.VISIBLE);
            SuperAutoComplete inputZhenying = (SuperAutoComplete) rootView.findViewById(R.id.game_zhenying_tv);
            inputZhenying.setSuggestions(GameConstants.ZHENYING_NAMES, null);
            inputZhenying.clearKeyListener();
            inputZhenying.setTextFromSuggestion(0);
        }

        rootView.findViewById(R.id.search_choose_way_ll).setVisibility(View.GONE);
        rootView.findViewById(R.id.search_buynumber_ll).setVisibility(View.GONE);
        LinearLayout linear_searchbtn_ll = (LinearLayout) rootView.findViewById(R.id.linear_searchbtn_ll);
        // themeColor must be a string that Color.parseColor accepts, e.g. "#FF0000"; an empty
        // value falls back to black.
        if(config.themeColor.length()>0) {
            linear_searchbtn_ll.setBackgroundColor(Color.parseColor(config.themeColor));
            rootView.findViewById(R.id.search_btn).setBackgroundColor(Color.parseColor(config.themeColor));
        }
        else {
            linear_searchbtn_ll.setBackgroundColor(Color.parseColor("#000000"));
            rootView.findViewById(R.id.search_btn).setBackgroundColor(Color.parseColor("#000000"));
        }
        rootView.findViewById(R.id.search_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // canSearch returns true, so every click runs show.
                        if (canSearch()) {
                            show();
                        }
                    }
                });

        // Loading is turned off once setup is done, since this method runs at the end of init's
        // data load.
        root.showLoading(false, false);
    }

    @Override
    protected NamePairsList buildParams() {
        NamePairsList search = new NamePairsList();
        // platformInput is read only for category games, the only case in which setupInputs
        // assigned it.
        if (GameTypes.isCategoryGame(config.game)) {
            search.add("game_category", "1");
            search.add(KEY_GAME_OS, platformInput.getText().toString());
        }
        search.add("game", config.game);
        search.add("category", config.category);
        search.add(KEY_SELLER_SERVER, serverInput.getText().toString());
        search.add(KEY_SELLER_REGION, regionInput.getText().toString());

        // An empty zhenying text, which is the case when the row was never filled, leaves
        // seller_zhenying out.
        SuperAutoComplete inputZhenying = (SuperAutoComplete) rootView.findViewById(R.id.game_zhenying_tv);
        if (inputZhenying.getText().length() > 0) {
            search.add(KEY_SELLER_ZHENYING, inputZhenying.getText().toString());
        }

        // user_buy_amount is always sent, with an empty value.
        search.add(KEY_USER_BUY_AMOUNT, "");
        search.add("unit_name", config.getUnitName());
        return search;
    }

    private boolean canSearch() {
        return true;
    }

    @Override
    protected void search() {
        openResults(root, config, null, buildParams());
    }
}
