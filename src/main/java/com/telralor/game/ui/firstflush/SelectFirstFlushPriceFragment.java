/*
 * Lists the price tiers for one game and passes the chosen tier and its product parameters back to
 * the order page. The caller sets gameName and submitFragment before the view is built. createView
 * fills the list through loadPriceList, and PriceAdapter draws rows from priceList. A tap stores
 * the PriceItem on the submit fragment at once; selectPrice then fetches product parameters by
 * dbno and, whatever the outcome, passes the product on and triggers back navigation.
 */
package com.telralor.game.ui.firstflush;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.goods.model.ProductParam;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectFirstFlushPriceFragment extends FragmentRoot {

    private LayoutInflater inflater;

    /**
     * Must be set before any row is tapped, because the click handler and selectPrice write into
     * it.
     */
    private FirstFlushSubmitOrderFragment submitFragment;
    /**
     * Read by createView to request the tier list, so it must be set before the view is created.
     */
    private String gameName;
    private ArrayList<PriceItem> priceList = new ArrayList<PriceItem>();
    private LinearLayout emptyView;
    private PriceAdapter adapter;
    /**
     * Holds the last parsed product; a failed lookup leaves the earlier value, or null, to be
     * handed over.
     */
    private ProductParam product;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = null;
        this.inflater = inflater;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_select_first_flush_price, null);
        }
        initViews(rootView);

        loadPriceList(gameName);
        setupTitleBar();
        return rootView;
    }

    private void initViews(View rootView) {
        ListView listView = (ListView) rootView.findViewById(R.id.listV_choose_prise);
        adapter = new PriceAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PriceItem priceItem = priceList.get(position);
                // The price is handed over before the product request, so the order page has it
                // even if that request fails.
                submitFragment.setPriceItem(priceItem);
                selectPrice(priceItem);
            }
        });

        emptyView = (LinearLayout) rootView.findViewById(R.id.linear_nogoods);
    }

    private void selectPrice(final PriceItem priceItem) {
        final String url = String.format("%s/product/get_product_param", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 0);
        request.addParam("dbno", priceItem.dbno);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return SelectFirstFlushPriceFragment.this.isViewAlive();
            }

            @Override
            public void onResult(Object reqObj, String errMsg, JSONObject result, boolean isOk) {
                if (isOk) {
                    product = ProductParam.parse(result);
                }
                // Runs on failure too, so the order page always receives a value and the user is
                // always sent back.
                submitFragment.setProduct(product);
                SelectFirstFlushPriceFragment.this.getActivity().onBackPressed();
            }
        });
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setSubmitFragment(FirstFlushSubmitOrderFragment submitFragment) {
        this.submitFragment = submitFragment;
    }

    private void loadPriceList(String gameName) {
        // Cleared first so each load replaces the earlier tiers.
        priceList.clear();

        final String url = String.format("%s/Shouchonghao/list_kinds_of_game", MallRequest.apiUrl);

        MallRequest request = new MallRequest(url, 0);
        request.addParam("game", gameName);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return SelectFirstFlushPriceFragment.this.isViewAlive();
            }

            @Override
            public void onResult(Object reqObj, String errMsg, JSONObject result, boolean isOk) {
                if (isOk) {
                    try {
                        // A missing items key throws JSONException, which is caught below, leaving
                        // the list empty and the placeholder visible.
                        JSONArray arrays = (JSONArray)result.get("items");
                        if (arrays != null && arrays.length() > 0) {
                            int count = arrays.length();
                            for (int i = 0; i < count; i++) {
                                JSONObject obj = arrays.getJSONObject(i);

                                PriceItem game = new PriceItem();
                                game.dbno = JsonUtil.getString(obj, "dbno");
                                game.stock = JsonUtil.getFloat(obj, "stock");
                                game.title = JsonUtil.getString(obj, "title");
                                // unit_price drives both the row label here and the order amount
                                // on the submit page.
                                game.unitPrice = JsonUtil.getFloat(obj, "unit_price");
                                game.gamePrice = JsonUtil.getFloat(obj, "game_price");

                                priceList.add(game);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                adapter.notifyDataSetChanged();

                // Unlike the game grid, the list itself stays visible; only the placeholder is
                // toggled.
                if (priceList.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(this.getActivity());
        titleBar.setTitle("选择充值额度");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int changeType) {
        setupTitleBar();
    }

    /**
     * Caches a row's title and price views in the row's tag so recycled rows skip findViewById.
     */
    public class PriceViewHolder {
        public TextView titleText;
        public TextView priceText;
    }

    class PriceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return priceList.size();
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
            PriceViewHolder holder;
            View settingView = convertView;
            // A null convertView means a fresh row; otherwise the holder stored earlier by setTag
            // is reused.
            if (settingView == null) {
                settingView = inflater.inflate(R.layout.item_firstnum_choose_prise, null);
                holder = new PriceViewHolder();
                holder.titleText = (TextView) settingView.findViewById(R.id.tv_item_title);
                holder.priceText = (TextView) settingView.findViewById(R.id.tv_item_prise);
                settingView.setTag(holder);
            } else {
                holder = (PriceViewHolder) settingView.getTag();
            }

            PriceItem game = priceList.get(position);
            holder.titleText.setText(game.title);
            // Example: a unitPrice of 12.0 is drawn as "¥ 12.00".
            holder.priceText.setText("¥ " + String.format("%.2f", game.unitPrice));

            return settingView;
        }
    }

    /**
     * One price tier; dbno identifies it to both the product lookup and the order request.
     */
    public class PriceItem {
        public String dbno;
        public float stock;
        public String title;
        public float unitPrice;
        public float gamePrice;
    }
}
