/*
 * Lets a play partner set a price and an on/off switch for each game they are authenticated in,
 * then publish them. createView starts loadAuthGames, which keeps only games with auth_state 3. If
 * any are left, loadProducts merges each existing product's dbno, price and state into the
 * matching GameItem by game key, and updateView refreshes the list. Tapping release copies the
 * price text and switch state of the rows on screen back into gameList, and publish sends every
 * item as one JSON array. The title's right text opens SupportAuthGamesFragment.
 */
package com.telralor.game.ui.playwithpartners;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.chongnengbase.ui.SwitchView;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.component.corners.CornersLinearLayout;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishPwSettingPriceFragment extends FragmentRoot implements View.OnClickListener {

    /**
     * Kept so bindViews can look up views after createView has inflated the layout.
     */
    private View rootView;
    private LinearLayout warmPromptLayout;
    private CornersLinearLayout releaseLayout;
    private TextView releaseText; //发布按钮
    private ListView listView;
    private GameAdapter adapter;
    /**
     * Saved in createView because GameAdapter.getView inflates rows with it.
     */
    private LayoutInflater inflater;


    /**
     * 游戏列表
     */
    private ArrayList<GameItem> gameList = new ArrayList<GameItem>();

    /// @return 不存在返回null
    private GameItem findGame(String game) {
        // Linear scan that returns the first item whose game key matches exactly; if a game
        // appears twice, later entries are never found.
        for (int i = 0; i < gameList.size(); i++) {
            GameItem item = gameList.get(i);
            if (item.game.equals(game)) {
                return item;
            }
        }

        // A null return makes loadProducts skip products whose game is not in the authenticated
        // list.
        return null;
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_play_setting_price, container, false);

        initTitleBar();
        bindViews();

        // The indicator is hidden in the loadAuthGames callback and again in updateView, so it
        // disappears after either path ends.
        showLoading(true, false);

        this.loadAuthGames();



        return rootView;
    }

    /**
     * 装载认证成功的游戏列表
     */
    private void loadAuthGames() {
        // Cleared before the request so a repeated load does not append duplicate games.
        gameList.clear();

        String url = String.format("%s/Pwpl/get_auth_game_info", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 1);
        request.execute(new MallRequest.ResultCallback() {

            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object cacheName, String errMsg, JSONObject dataContent, boolean success) {
                showLoading(false, false);
                if (success == true) {

                    try {
                        JsonUtil.getInt(dataContent, "success_cnt");
                        // A missing "items" key throws JSONException, which is caught below; games
                        // added before the exception stay in the list.
                        JSONArray itemsJson = (JSONArray) dataContent.get("items");
                        if (itemsJson != null) {
                            if (itemsJson.length() > 0) {
                                for (int i = 0; i < itemsJson.length(); i++) {
                                    JSONObject itemJO = itemsJson.getJSONObject(i);
                                    String game = JsonUtil.getString(itemJO, "game");
                                    String name = JsonUtil.getString(itemJO, "name");
                                    int auth_state = JsonUtil.getInt(itemJO, "auth_state");
                                    // Only entries with auth_state 3 become rows; items with
                                    // states 1, 3 and 3 give two GameItems.
                                    if (auth_state == 3) {
                                        GameItem item = new GameItem();
                                        item.game = game;
                                        item.name = name;

                                        gameList.add(item);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // With no qualifying games, whether from failure or filtering, the second request
                // is skipped and updateView shows the prompt; otherwise loadProducts calls
                // updateView when it finishes.
                if (gameList.size() == 0) {
                    updateView();
                } else {

                    loadProducts();
                }



            }
        });


    }

    /**
     * 装载商品信息
     */
    private void  loadProducts() {

        String url = String.format("%s/Pwpl/get_publish_pw_products_info", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 1);
        request.execute(new MallRequest.ResultCallback() {

            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object cacheName, String errMsg, JSONObject dataContent, boolean success) {
                // On failure every GameItem keeps its defaults: empty dbno and price, and state 0.
                if (success == true) {

                    try {
                        JSONArray itemsJson = (JSONArray) dataContent.get("items");
                        if (itemsJson != null) {
                            if (itemsJson.length() > 0) {
                                for (int i = 0; i < itemsJson.length(); i++) {
                                    JSONObject itemJO = itemsJson.getJSONObject(i);
                                    String dbno = JsonUtil.getString(itemJO, "dbno");
                                    String game = JsonUtil.getString(itemJO, "game");
                                    String unitPrice = JsonUtil.getString(itemJO, "unit_price");
                                    int state = JsonUtil.getInt(itemJO, "state");

                                    // Merges by game key; a product {game "a", dbno "D1",
                                    // unit_price "30", state 1} fills those three fields on the
                                    // GameItem for "a".
                                    GameItem item = findGame(game);
                                    if (item != null) {
                                        item.dbno = dbno;
                                        item.price = unitPrice;
                                        item.state = state;
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Runs on success and failure alike, so the list is always refreshed and the
                // loading indicator is hidden.
                updateView();
            }
        });
    }

    /**
     * An empty list shows the warm prompt and hides the list; otherwise the release bar is shown
     * and the adapter is told to reread gameList.
     */
    private void updateView() {
        showLoading(false, false);

        if (gameList.size() == 0) {
            warmPromptLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            releaseLayout.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }

    }
    /**
     * 发布
     */
    private void publish() {
        // Stays shown until the publish callback hides it.
        showLoading(true, false);

        String url = MallRequest.apiUrl + "/Pwpl/publish_pw_products";
        MallRequest request = new MallRequest(url, 1);
        NamePairsList itemsList = new NamePairsList();
        // The request body is a single "jsondata" parameter: a NamePairsList with key "items"
        // holding the array string from buildItemsJson, serialized by JsonUtil.toJson.
        itemsList.add("items", buildItemsJson());
        String jsonStr = JsonUtil.toJson(itemsList);
        request.addParam("jsondata", jsonStr);

        request.execute(new MallRequest.ResultCallback() {

            @Override
            public void onResult(Object cacheName, String errMsg, JSONObject dataContent, boolean success) {

                showLoading(false, false);
                if (success == true) {
                    // On success the host activity is closed and the server message is shown, with
                    // "陪玩订单发布" as the default text.
                    getActivity().finish();
                    String msg = MallRequest.getMessage(dataContent, errMsg, "陪玩订单发布");
                    ToastUtil.show(getContext(), msg);

                } else {

                    // On failure the screen stays open and shows the server message, or "未知错误"
                    // when MallRequest.getMessage falls back to it.
                    String msg = MallRequest.getMessage(dataContent, errMsg, "未知错误");
                    ToastUtil.show(getContext(), msg);
                }
            }

            @Override
            public boolean isAlive() {
                return isViewAlive();
            }
        });

    }

    /**
     * Builds the array by hand: "[" plus each item's JsonUtil.toJson output separated by commas,
     * plus "]". Two games give "[A,B]", and an empty gameList gives "[]".
     */
    private String buildItemsJson() {
        StringBuilder item = new StringBuilder();

        item.append("[");
        for (int i = 0; i< gameList.size(); ++i) {
            if (i > 0) {
                item.append(",");
            }

            GameItem gameItem = gameList.get(i);
            String inputPrice = gameItem.price;
            NamePairsList gameItems = new NamePairsList();
            // dbno keeps its "" default when no product matched the game, and the key is then left
            // out.
            if (gameItem.dbno.length() > 0) {
                gameItems.add("dbno", gameItem.dbno);
            }
            gameItems.add("game", gameItem.game);
            // An empty price, whether never loaded or cleared by the user, leaves out unit_price.
            if (inputPrice.length() > 0) {
                gameItems.add("unit_price", inputPrice);
            }
            // state is always sent, as the text "0" or "1".
            gameItems.add("state", "" + gameItem.state);
            item.append(JsonUtil.toJson(gameItems));
        }

        item.append("]");
        return item.toString();
    }

    /**
     * Needs rootView, so it must run after the inflate in createView.
     */
    private void bindViews() {
        warmPromptLayout = (LinearLayout) rootView.findViewById(R.id.ll_warm_prompt);
        releaseLayout = (CornersLinearLayout) rootView.findViewById(R.id.cl_release);
        releaseText = (TextView) rootView.findViewById(R.id.tv_release);
        releaseText.setOnClickListener(this);

        listView = (ListView) rootView.findViewById(R.id.lv_PlayPriceSetting);
        adapter = new GameAdapter();
        // The adapter reads gameList directly, so updateView only needs notifyDataSetChanged after
        // the list changes.
        listView.setAdapter(adapter);

    }



    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("设置价格");
        titleBar.showBackButton();
        titleBar.setRightVisible(true);
        // The right text opens SupportAuthGamesFragment on top of this screen.
        titleBar.showRightText("修改陪玩大区", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SupportAuthGamesFragment fragment = new SupportAuthGamesFragment();
                FragmentNavigator.gotoFragment(PublishPwSettingPriceFragment.this, fragment, 0, false);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_release:

                // Rows are read by child index, and child i is taken as the gameList item at the
                // first visible position plus i. Only rows currently laid out in the ListView are
                // read. Items without a child keep their loaded price and state.
                int count = listView.getChildCount();
                int first = listView.getFirstVisiblePosition();
                for (int i = 0; i < count; i++) {
                    View itemView = listView.getChildAt(i);

                    GameItem item = gameList.get(first + i);

                    EditText inputPriceText = (EditText) itemView.findViewById(R.id.et_inputPrice);
                    SwitchView switchView = (SwitchView) itemView.findViewById(R.id.sw_setting_price);
                    // The text is stored as typed, so an empty field clears the price, and
                    // buildItemsJson then leaves out unit_price.
                    item.price = inputPriceText.getText().toString();
                    // 开关为开启状态时标记为1
                    item.state = (switchView.getState() == 4 ? 1 : 0);
                }
                // Publishing starts only after the visible rows have been copied back, so the
                // request carries the edited values.
                publish();
                break;
        }
    }
    /**
     * One row per gameList entry. getItem and getItemId return placeholders, and the rows reach
     * items only through position.
     */
    class GameAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return gameList == null ? 0 : gameList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder viewHolder;
            // Each row is inflated once and reused; its child views are cached in a ViewHolder
            // stored as the view's tag.
            if (view == null) {
                view = inflater.inflate(R.layout.list_item_play_pricesetting, null);
                viewHolder = new ViewHolder();
                viewHolder.titleText = (TextView) view.findViewById(R.id.tv_title);
                viewHolder.priceSwitch = (SwitchView) view.findViewById(R.id.sw_setting_price);
                viewHolder.priceInput = (EditText) view.findViewById(R.id.et_inputPrice);
                viewHolder.timePriceLayout = (LinearLayout) view.findViewById(R.id.ll_showTimePrice);
                viewHolder.gameLayout = (CornersLinearLayout) view.findViewById(R.id.cll_showGame);
                viewHolder.hourLayout = (CornersLinearLayout) view.findViewById(R.id.cll_showHour);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();

            }

            // A final copy so the listener created below can reach this row's views.
            final ViewHolder rowHolder = viewHolder;

            GameItem item = gameList.get(position);
            viewHolder.titleText.setText(item.name);
            // The stored price is written into the input on every bind. The time-price area is
            // visible only when the price is non-empty and the item has state 1.
            viewHolder.priceInput.setText(item.price);
            // With price "30" and state 1 the time-price area shows; with state 0 or an empty
            // price it is hidden.
            viewHolder.timePriceLayout.setVisibility(
                    item.price.length() > 0 && item.state == 1 ? View.VISIBLE : View.GONE);
            // The switch is set before the listener is replaced, and a new listener is attached on
            // every bind, so a recycled row never keeps the previous position's listener.
            viewHolder.priceSwitch.setState(item.state == 1 ? true : false);
            viewHolder.priceSwitch.setOnStateChangedListener(new SwitchView.SwitchStateListener() {
                @Override
                public void toggleToOn(View switchView) {
                    // Toggling changes only the switch and the time-price area, not
                    // GameItem.state; the state is read from the switch when release is tapped.
                    rowHolder.priceSwitch.setState(true);
                    rowHolder.timePriceLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void toggleToOff(View switchView) {
                    rowHolder.priceSwitch.setState(false);
                    rowHolder.timePriceLayout.setVisibility(View.GONE);
                }
            });

            return view;
        }
    }



    @Override
    public void onVisibilityChanged(int visibility) {
        // Rebuilds the priced title bar each time visibility changes, so the title, back button
        // and right action return after another page is shown.
        initTitleBar();
    }

    /**
     * One row per authenticated game. The empty-string and zero defaults let buildItemsJson call
     * length() on dbno and price without null checks for games with no product.
     */
    class GameItem {
        String dbno = "";
        String game = "";
        String name = "";
        String price = "";//定价
        int state = 0;//开关状态，1为开启
    }
    /**
     * Caches one row's views in its tag so reused rows skip the findViewById lookups.
     */
    class ViewHolder {
        TextView titleText;
        SwitchView priceSwitch;
        EditText priceInput;
        LinearLayout timePriceLayout;
        CornersLinearLayout gameLayout;
        CornersLinearLayout hourLayout;
    }

}
