/*
 * Shows a grid of goods for one category, fetched from the buy_zhoubian_list endpoint, and opens a
 * detail fragment for the tapped item. createView sets up the title bar and starts the request.
 * The grid, its adapter and the empty-state prompt are wired only inside the request callback,
 * after goods has been filled. The goods list is shared by the parser, the adapter and the click
 * handler. The constructor's type picks both the title and the type request parameter. The grid
 * fields stay null until the callback runs, so updateEmptyState cannot be called before it.
 */
package com.telralor.game.ui.goodslist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SideViewPagerFragment extends FragmentRoot {

    /**
     * loadGoods sends these two values as the strings "1" and "2".
     */
    public static final int TYPE_SIDE = 1;
    public static final int TYPE_PERIPHERAL = 2;

    private LayoutInflater inflater;
    private GridView goodsGrid;
    private LinearLayout warmPrompt;
    private GoodsAdapter goodsAdapter;

    private final int pageIndex;
    /**
     * Sent as the category request parameter, as a decimal string.
     */
    private final int category;
    /**
     * Picks the title and the type parameter. A value other than the two constants gets no title
     * text and sends no type parameter.
     */
    private final int type;
    /**
     * Cleared at the start of each load and filled by the callback; the adapter and the click
     * handler read it directly.
     */
    private ArrayList<GoodsItem> goods = new ArrayList<>();

    public SideViewPagerFragment(int pageIndex, int category, int type) {
        this.pageIndex = pageIndex;
        this.category = category;
        this.type = type;
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        this.inflater = inflater;

        if (view == null) {
            view = inflater.inflate(R.layout.fragment_side_view_pager, null);
        }

        showTitleDialog();

        // the views are set up once the goods have been loaded
        loadGoods(category, view);

        return view;
    }

    /**
     * Builds a new TitleBar on each call. The title is set only for TYPE_SIDE or TYPE_PERIPHERAL.
     */
    private void showTitleDialog() {
        TitleBar dialog = new TitleBar(getActivity());
        if (type == TYPE_SIDE) {
            dialog.setTitle("周边");
        } else if (type == TYPE_PERIPHERAL) {
            dialog.setTitle("外设");
        }
        dialog.showBackButton();
        dialog.setRightVisible(false);
    }

    /**
     * Runs inside the request callback, after goods is filled, so updateEmptyState sees the final
     * count. Each call creates a new adapter and listener.
     */
    private void initViews(View view) {
        warmPrompt = (LinearLayout) view.findViewById(R.id.ll_warm_prompt);

        goodsGrid = (GridView) view.findViewById(R.id.gridV_show);
        goodsAdapter = new GoodsAdapter();
        goodsGrid.setAdapter(goodsAdapter);
        updateEmptyState();

        goodsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes goods directly, since the adapter's count comes from that
                // list.
                String ppId = goods.get(position).ppId;

                Goods_Side_detailFragment goods_side_detailFragment = new Goods_Side_detailFragment();
                goods_side_detailFragment.setPpId(ppId);
                // Opens the detail fragment keyed by the tapped item's pp_id, navigating from this
                // fragment.
                FragmentNavigator.gotoFragment(SideViewPagerFragment.this, goods_side_detailFragment, 0, false);
            }
        });
    }

    private void loadGoods(int category, View view) {
        // Clearing before the request keeps a reload from appending to earlier results.
        goods.clear();
        String url = String.format("%s/zhoubian/buy_zhoubian_list", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 0);
        // For example, TYPE_PERIPHERAL with category 5 sends type=2 and category=5.
        if (type == TYPE_SIDE) {
            request.addParam("type", "1");
        } else if (type == TYPE_PERIPHERAL) {
            request.addParam("type", "2");
        }

        request.addParam("category", "" + category);

        request.execute(new MallRequest.ResultCallback() {
            @Override
            public void onResult(Object result, String strInfo, JSONObject jsonObject, boolean success) {
                // The grid is set up even when success is false; in that case it stays empty and
                // the prompt appears.
                if (success) {
                    try {
                        // A missing items key throws JSONException, which is caught below. If an
                        // element fails partway through, the goods parsed before it stay in the
                        // list.
                        JSONArray goodsItems = (JSONArray) jsonObject.get("items");
                        for (int i = 0; i < goodsItems.length(); i++) {
                            JSONObject jsonObject2 = (JSONObject) goodsItems.get(i);

                            GoodsItem item = new GoodsItem();
                            item.type = JsonUtil.getInt(jsonObject2, "type");
                            item.category = JsonUtil.getInt(jsonObject2, "category");
                            item.ppId = JsonUtil.getString(jsonObject2, "pp_id");
                            item.title = JsonUtil.getString(jsonObject2, "title");
                            // Kept as a float and shown with two decimals by the adapter.
                            item.price = JsonUtil.getFloat(jsonObject2, "price");
                            item.postage = JsonUtil.getString(jsonObject2, "postage");
                            item.stock = JsonUtil.getString(jsonObject2, "stock");
                            item.saleOrderCount = JsonUtil.getString(jsonObject2, "sale_order_count");
                            item.content = JsonUtil.getString(jsonObject2, "content");
                            item.isUrl = JsonUtil.getString(jsonObject2, "is_url");
                            item.url = JsonUtil.getString(jsonObject2, "url");
                            item.pictureUrl = JsonUtil.getString(jsonObject2, "item_url_picture");

                            goods.add(item);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Uses the view captured in createView, because the grid and prompt lookups only
                // happen here.
                initViews(view);
            }

            @Override
            public boolean isAlive() {
                return isViewAlive();
            }
        });
    }

    /**
     * Notifies the adapter, then toggles visibility: zero goods hides the grid and shows the
     * ll_warm_prompt layout, and one or more shows the grid and hides the prompt.
     */
    private void updateEmptyState() {
        goodsAdapter.notifyDataSetChanged();

        if (goods.size() == 0) {
            goodsGrid.setVisibility(View.GONE);
            warmPrompt.setVisibility(View.VISIBLE);

        } else {
            goodsGrid.setVisibility(View.VISIBLE);
            warmPrompt.setVisibility(View.GONE);
        }
    }

    /**
     * Reads goods directly for its count and rows. getItem returns null and ids are 0.
     */
    class GoodsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return goods.size();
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

            // A holder is created once per inflated row and stored as the view's tag, so a
            // recycled row reuses its looked-up views without calling findViewById again.
            GoodsViewHolder goodsViewHolder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_side_zhoubian_goodsdata, null);
                goodsViewHolder = new GoodsViewHolder();
                goodsViewHolder.picture = (ImageView) convertView.findViewById(R.id.img_goodspicture_show);
                goodsViewHolder.priceText = (TextView) convertView.findViewById(R.id.tv_goodsprice_show);
                goodsViewHolder.titleText = (TextView) convertView.findViewById(R.id.tv_goodstitle_show);
                goodsViewHolder.stockText = (TextView) convertView.findViewById(R.id.tv_goodsstock_show);

                convertView.setTag(goodsViewHolder);

            } else {
                goodsViewHolder = (GoodsViewHolder) convertView.getTag();
            }

            ImageLoaderUtils.displayImage2(goods.get(position).pictureUrl, goodsViewHolder.picture, true);
            // String.format without a locale uses the device's default locale. For example, a
            // price of 12.5 becomes "¥12.50" where the decimal separator is a dot.
            String price = String.format("%.2f", goods.get(position).price);
            goodsViewHolder.priceText.setText("¥" + price);
            goodsViewHolder.titleText.setText(goods.get(position).title);
            // Stock is shown as the raw string from the response.
            goodsViewHolder.stockText.setText(goods.get(position).stock);

            return convertView;
        }
    }


    /**
     * Caches the four views of one grid cell between recycles.
     */
    public class GoodsViewHolder {
        private ImageView picture;
        private TextView priceText;
        private TextView titleText;
        private TextView stockText;
    }

    /**
     * One parsed entry whose fields mirror the JSON keys; for example, ppId comes from pp_id and
     * pictureUrl from item_url_picture.
     */
    public class GoodsItem {
        public int type;
        public int category;
        public String ppId;
        public String title;
        public float price;
        public String postage;
        public String stock;
        public String saleOrderCount;
        public String content;
        public String isUrl;
        public String url;
        public String pictureUrl;
    }

    /**
     * Rebuilds the title bar whenever visibility changes.
     */
    @Override
    public void onVisibilityChanged(int visibility) {
        showTitleDialog();
    }
}
