/*
 * Lists the sub-categories of a game category fetched from the server. On a tap it records the
 * chosen sub-category id, passes the item to the count-pay fragment and goes back. setCategory,
 * setNamePairs and setCountPayFragment must all be called first: createView reads gameCategory to
 * build the request, and the click handler uses the other two. The request callback appends parsed
 * items to subCategories, which the adapter reads directly for its count and row text, and then
 * notifies the adapter.
 */
package com.telralor.game.ui.goodslist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.manager.data.game.FragmentCallbackData;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayChoosePriceFragment extends FragmentRoot {

    /**
     * Saved in createView so PriceAdapter can inflate rows.
     */
    private LayoutInflater inflater;
    private FragmentCallbackData gameCategory;
    private NamePairsList namePairs;
    private CountPayGoodslistFragment countPayFragment;
    private PriceAdapter priceAdapter;
    /**
     * Backing list shared by the parser, the adapter and the click handler; a row position is an
     * index into it.
     */
    private ArrayList<SubCategory> subCategories = new ArrayList<>();


    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        this.inflater = inflater;

        if (view == null) {
            view = inflater.inflate(R.layout.fragment_pay_choose_price, null);
        }

        initList(view);

        // gameCategory must be set through setCategory before the view is created, or
        // building the request fails.
        loadSubCategories();

        return view;
    }

    /**
     * The adapter is attached before the request starts, so the list shows zero rows until the
     * callback notifies it.
     */
    private void initList(View view) {

        ListView priceList = (ListView) view.findViewById(R.id.listv_payprice);

        priceAdapter = new PriceAdapter();
        priceList.setAdapter(priceAdapter);

        priceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into subCategories because the adapter's count and
                // rows come from this same list.
                SubCategory subCategory = subCategories.get(position);
                namePairs.set("sub_category_id", subCategory.subCategoryId);
                countPayFragment.setPayPriceChoice(subCategory);
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Holds the game and category that loadSubCategories sends as request parameters.
     */
    public void setCategory(FragmentCallbackData resultListener) {
        this.gameCategory = resultListener;
    }

    public void setNamePairs(NamePairsList namePairs) {
        this.namePairs = namePairs;
    }

    public void setCountPayFragment(CountPayGoodslistFragment countPayFragment) {
        this.countPayFragment = countPayFragment;
    }

    /**
     * 加载网络信息
     */
    private void loadSubCategories() {
        // The endpoint is MallRequest.apiUrl followed by /home/get_sub_category.
        String url = String.format("%s/home/get_sub_category", MallRequest.apiUrl);

        MallRequest mallTask = new MallRequest(url, 0);
        mallTask.addParam("game", gameCategory.game);
        mallTask.addParam("category", gameCategory.category);
        mallTask.addParam("has_product","1");
        mallTask.execute(new MallRequest.ResultCallback() {
            @Override
            public void onResult(Object result, String strInfo, JSONObject jsonObj, boolean success) {
                // Items are parsed only when success is true; otherwise the adapter is still
                // notified, but the list keeps whatever it already held.
                if (success) {
                    try {
                        // With org.json, get throws JSONException when items is absent, and that
                        // exception is caught below. If getJSONObject fails at index j, the
                        // entries before j are already in subCategories and stay there.
                        JSONArray itemArray = (JSONArray) jsonObj.get("items");
                        // An empty array adds nothing, and the adapter is still notified.
                        if (itemArray != null && itemArray.length() > 0) {
                            int size = itemArray.length();
                            for (int j=0; j < size; j++) {
                                JSONObject jsonItem = itemArray.getJSONObject(j);
                                SubCategory subCategory = new SubCategory();
                                subCategory.subCategoryId = JsonUtil.getString(jsonItem, "sub_category_id");
                                subCategory.game = JsonUtil.getString(jsonItem, "game");
                                subCategory.category = JsonUtil.getString(jsonItem, "category");
                                subCategory.title = JsonUtil.getString(jsonItem, "title");

                                subCategories.add(subCategory);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                priceAdapter.notifyDataSetChanged();

            }

            @Override
            public boolean isAlive() {
                return isViewAlive();

            }
        });
    }

    /**
     * Reads subCategories directly and shows each entry's title in the shared row layout. getItem
     * returns null and ids are 0, so the click handler indexes the list itself.
     */
    class PriceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return subCategories.size();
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

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.groupitem_wpacc_regionserverinfo, null);
            }

            TextView tvGroupRegion = (TextView) convertView.findViewById(R.id.tv_group_region);
            tvGroupRegion.setText(subCategories.get(position).title);
            return convertView;
        }
    }

    /**
     * One parsed entry, with each field copied as a string from the JSON item. subCategoryId is
     * what gets stored in namePairs on a tap.
     */
    public class SubCategory {
        public String subCategoryId;
        public String game;
        public String category;
        public String title;
    }

    /**
     * Unlike the sibling fragments, this one does no title bar work on visibility changes.
     */
    @Override
    public void onVisibilityChanged(int visibility) {

    }
}
