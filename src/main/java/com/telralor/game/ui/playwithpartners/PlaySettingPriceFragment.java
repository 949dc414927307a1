/*
 * Lets a player set and publish prices for their play-partner products. On creation it fetches the
 * player's game authorisation records. If any record has a state other than 3, it fetches the
 * product list, fills priceItems and refreshes the list. Pressing release gathers one price per
 * product, from the loaded values or from rows on screen, and posts them all as one JSON array;
 * success closes the activity.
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
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.chongnengbase.ui.SwitchView;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaySettingPriceFragment extends FragmentRoot implements View.OnClickListener {

    private View rootView;
    private ListView priceList;
    /**
     * Kept from createView so the adapter can inflate rows later.
     */
    private LayoutInflater layoutInflater;
    //价格的适配器
    private PriceAdapter priceAdapter;
    //设置价格的最开始数据源
    private ArrayList<PriceItem> priceItems = new ArrayList<>();
    //设置认证游戏的数据源
    private ArrayList<AuthGameInfo> authItems = new ArrayList<>();
    //价格开关
    private SwitchView priceSwitch;
    /**
     * Price texts for every product, in list order, taken from visible rows where shown, when publish is pressed;
     * null for a shown row whose switch is off.
     */
    private ArrayList<String> priceInputs = new ArrayList<>();

    /**
     * Row widgets cached as the row view's tag, so a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        TextView titleView; //游戏的名字
        EditText priceInput;   //输入的价格
        LinearLayout timeLayout; //时间段的排班View
        SwitchView switchView; //价格开关
    }

    /**
     * One product from get_publish_pw_products_info. unitPrice is the server's price text and is
     * the default for rows not read from the screen. state holds the loaded value, while
     * buildProductsJson always sends "1".
     */
    class PriceItem {
        String dbno;
        String gameName;
        String unitPrice;
        int state;

        public PriceItem(String no, String game, String price, int state) {
            dbno = no;
            gameName = game;
            unitPrice = price;
            this.state = state;
        }
    }

    /**
     * One authorisation record; of its fields, loadAuthInfo reads only authState, to decide
     * whether products are fetched.
     */
    public class AuthGameInfo {
        String gameName;
        String applyDate;
        int authState;
        String rejectReason;

        public AuthGameInfo(String gameName, String applyDate, int authState, String rejectReason) {
            this.gameName = gameName;
            this.applyDate = applyDate;
            this.authState = authState;
            this.rejectReason = rejectReason;
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // layoutInflater and the adapter are set before loadAuthInfo starts, because its callback
        // chain ends in priceAdapter.notifyDataSetChanged.
        layoutInflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_play_setting_price, container, false);
        initDialog();
        initList();
        loadAuthInfo();
        return rootView;
    }

    private void loadAuthInfo() {
        // authItems is cleared before each request, so authItems.get(i) inside the loop refers to
        // item i of this response.
        authItems.clear();
        String url = String.format("%s/Pwpl/get_auth_game_info", MallRequest.apiUrl);
        new MallRequest(url, 1)
                .execute(new MallRequest.ResultCallback() {
                    @Override
                    public boolean isAlive() {
                        return isViewAlive();
                    }

                    @Override
                    public void onResult(Object obj, String errmsg, JSONObject jExtarname2, boolean bSuccess) {
                        if (bSuccess) {
                            try {
                                JsonUtil.getInt(jExtarname2, "success_cnt");
                                // A response without an items key makes get throw JSONException,
                                // which is caught and printed, and no products are fetched.
                                JSONArray items = (JSONArray) jExtarname2.get("items");
                                if (items != null && items.length() > 0) {
                                    boolean needPrices = false;
                                    for (int i = 0; i < items.length(); i++) {
                                        JSONObject jo = items.getJSONObject(i);
                                        String gameName = JsonUtil.getString(jo, "game");
                                        String applDate = JsonUtil.getString(jo, "apply_date");
                                        int authState = JsonUtil.getInt(jo, "auth_state");
                                        String rejectReason = JsonUtil.getString(jo, "reject_reason");

                                        AuthGameInfo item = new AuthGameInfo(gameName, applDate, authState, rejectReason);
                                        authItems.add(item);
                                        // Product prices are loaded once when any auth item's
                                        // state is not 3.
                                        if (authItems.get(i).authState != 3) {
                                            needPrices = true;
                                        }
                                    }
                                    // With no records, or with every record in state 3, no
                                    // products are fetched and the list stays empty.
                                    if (needPrices) {
                                        loadPriceProducts();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
    }


    private void loadPriceProducts() {
        /**
         * 这里是加载用户所有的游戏品种及现价
         */
        priceItems.clear();
        // priceItems has just been cleared, so the list is empty from here until this response
        // fills it.
        String url = String.format("%s/Pwpl/get_publish_pw_products_info", MallRequest.apiUrl);
        new MallRequest(url, 1)
                .execute(new MallRequest.ResultCallback() {
                    @Override
                    public boolean isAlive() {
                        return isViewAlive();
                    }

                    @Override
                    public void onResult(Object obj, String errmsg, JSONObject jExtarname2, boolean bSuccess) {
                        if (bSuccess) {
                            try {
                                JSONArray items = (JSONArray) jExtarname2.get("items");
                                if (items != null && items.length() > 0) {
                                    for (int i = 0; i < items.length(); i++) {
                                        JSONObject jo = items.getJSONObject(i);
                                        String dbno = JsonUtil.getString(jo, "dbno");
                                        String gameName = JsonUtil.getString(jo, "game");
                                        String price = JsonUtil.getString(jo, "unit_price");
                                        int pricestate = JsonUtil.getInt(jo, "state");

                                        PriceItem item = new PriceItem(dbno, gameName, price, pricestate);
                                        priceItems.add(item);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The adapter is refreshed even on failure, so a failed load leaves an
                        // empty list after the earlier clear.
                        priceAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Wraps the array text from buildProductsJson under the key items and sends it as the jsondata
     * parameter. On success the activity is finished; on failure the page stays open and shows the
     * message.
     */
    private void publishProducts(ArrayList<String> inputData) {
        showLoading(true, false);
        String url = MallRequest.apiUrl + "/Pwpl/publish_pw_products";
        MallRequest request = new MallRequest(url, 1);

        NamePairsList data = new NamePairsList();
        data.add("items", buildProductsJson(inputData));
        request.addParam("jsondata", JsonUtil.toJson(data));

        request.execute(new MallRequest.ResultCallback() {
            @Override
            public void onResult(Object title, String errmsg, JSONObject data, boolean bSuccess) {
                showLoading(false, false);
                if (bSuccess) {
                    String msg = MallRequest.getMessage(data, errmsg, "陪玩订单发布");
                    ToastUtil.show(getContext(), msg);
                    getActivity().finish();
                } else {
                    String msg = MallRequest.getMessage(data, errmsg, "未知错误");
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
     * 把游戏现价设置为开启的
     *
     * @param inputPrices 输入的价格
     * @return 商品列表的JSON
     */
    private String buildProductsJson(ArrayList<String> inputPrices) {
        // Builds the array by hand: each element is a JsonUtil object holding dbno, game, an
        // optional unit_price and state, and elements are joined with commas, so two products give
        // [{...},{...}].
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        // Prices are matched to products by index; inputPrices holds one entry per product.
        for (int i = 0; i < priceItems.size(); i++) {
            if (i > 0)
                sb.append(",");

            PriceItem item = priceItems.get(i);
            String inputPrice = inputPrices.get(i);

            NamePairsList data = new NamePairsList();
            data.add("dbno", item.dbno);
            data.add("game", item.gameName);
            // A row shown with its switch off has no price here (onClick), so it keeps its price.
            if (inputPrice != null){
                data.add("unit_price", inputPrice);
            }
            // Every product is sent with state "1", whatever its loaded state or its switch.
            data.add("state", "1");

            sb.append(JsonUtil.toJson(data));
        }
        sb.append("]");
        return sb.toString();
    }


    private void initList() {
        TextView tv_release = (TextView) rootView.findViewById(R.id.tv_release);
        tv_release.setOnClickListener(this);
        priceList = (ListView) rootView.findViewById(R.id.lv_PlayPriceSetting);
        // The adapter reads priceItems directly, so after each notifyDataSetChanged it shows
        // whatever the last load left there.
        priceAdapter = new PriceAdapter();
        priceList.setAdapter(priceAdapter);

    }

    private void initDialog() {
        TitleBar title = new TitleBar(getActivity());
        title.setTitle("设置价格");
        title.showBackButton();

        title.setRightVisible(true);
        title.showRightText("修改陪玩大区", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.show(getActivity(), "asdasdf");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_release: {
                // Starts from every product's loaded price, so rows scrolled off screen still send
                // a value.
                priceInputs.clear();
                for (PriceItem item : priceItems) {
                    priceInputs.add(item.unitPrice);
                }
                // Only rows currently on screen are children of the ListView, so off-screen rows
                // keep their loaded price; a shown row whose switch is off sends none.
                int childCount = priceList.getChildCount();
                // firstPosition + i maps the i-th child to its adapter position; with rows 3 to 5
                // visible, child 0 overwrites entry 3.
                int firstPosition = priceList.getFirstVisiblePosition();
                for (int i = 0; i < childCount; i++) {
                    View view = priceList.getChildAt(i);
                    EditText et_price = (EditText) view.findViewById(R.id.et_inputPrice);
                    priceSwitch = (SwitchView) view.findViewById(R.id.sw_setting_price);
                    String newPrice = et_price.getText().toString();
                    // Only a switch whose getState returns 4 sends the typed text, as is and
                    // possibly empty; any other state stores null, so buildProductsJson leaves
                    // unit_price out.
                    priceInputs.set(firstPosition + i, priceSwitch.getState() == 4 ? newPrice : null);
                }
                publishProducts(priceInputs);
                break;
            }
        }
    }

    @Override
    public void onVisibilityChanged(int visibility) {

    }

    class PriceAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            // The count follows priceItems, so rows change only after notifyDataSetChanged is
            // called.
            return priceItems == null ? 0 : priceItems.size();
        }

        @Override
        public Object getItem(int position) {
            // getView reads rows by position straight from priceItems, not through getItem.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.list_item_play_pricesetting, null);
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                holder.switchView = (SwitchView) convertView.findViewById(R.id.sw_setting_price);
                holder.priceInput = (EditText) convertView.findViewById(R.id.et_inputPrice);
                holder.timeLayout = (LinearLayout) convertView.findViewById(R.id.ll_showTimePrice);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PriceItem priceItem = priceItems.get(position);

            // Binding resets the text to the loaded price, so a price typed into a row that
            // scrolls away and back is replaced by unitPrice.
            holder.priceInput.setText(priceItem.unitPrice);
            holder.titleView.setText(priceItem.gameName);
            // Every row's switch is reset to on, with its time rows shown, when bound, so a switch
            // turned off is lost once the row is rebound.
            holder.switchView.setState(true);
            holder.timeLayout.setVisibility(View.VISIBLE);
            final ViewHolder finalHolder = holder;
            // A new listener is set on each bind, capturing this row's holder, so a recycled view
            // toggles its own time block.
            holder.switchView.setOnStateChangedListener(new SwitchView.SwitchStateListener() {
                @Override
                public void toggleToOn(View view) {
                    finalHolder.switchView.setState(true);
                    finalHolder.timeLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void toggleToOff(View view) {
                    finalHolder.switchView.setState(false);
                    finalHolder.timeLayout.setVisibility(View.GONE);
                }
            });

            return convertView;
        }
    }

}
