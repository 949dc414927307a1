/*
 * Shows one game's products as an image grid, with optional live-stream banners and feedback
 * footers, and routes each tap either straight to a goods-list screen or to an inline search
 * panel. The root view is inflated once in the constructor. The first onShow wires the views and
 * asks the server for categories, and only products whose category appears in that reply go into
 * the grid. filteredItems and products are filled in step, so one adapter position indexes both,
 * and the tapped position is kept in selectedIndex for the search parameters sent with the
 * goods-list intent. A back-press interceptor may report how long the page was open, and it closes
 * the search panel before letting back through.
 */
package com.telralor.game.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.model.AccountManager;
import com.telralor.game.manager.data.game.FragmentCallbackData;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.framework.BaseFragment;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.ui.component.MyGridViewHeadFoot;
import com.telralor.game.ui.component.OptionPopup;
import com.telralor.game.ui.component.corners.CornersLinearLayout;
import com.telralor.game.ui.component.webview.WebViewBase;
import com.telralor.game.ui.goodslist.GoodsListClassResolver;
import com.telralor.game.ui.goodslist.GoodslistBaseFragment;
import com.telralor.game.ui.goodslist.search.BaseSearchPanel;
import com.telralor.game.ui.goodslist.search.GoldSearchFragment;
import com.telralor.game.ui.goodslist.search.GoldSearchFragment2;
import com.telralor.game.ui.goodslist.search.GoodsItemViewOne;
import com.telralor.game.ui.goodslist.search.SubCategorySearchFragment;
import com.telralor.game.ui.login.LoginActivity;
import com.telralor.game.ui.personal_info.PersonalInfoFragment;
import com.telralor.game.ui.playwithpartners.ShadowLayout;
import com.telralor.game.util.ActionListener;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.zhaodd.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuctionListFragment extends BaseFragment{
    /**
     * Kind of sale this page lists. It picks the extra footer and decides whether live streams are
     * requested, and it is sent with the log, feedback and category requests; it stays -1 until
     * the constructor sets it.
     */
    int saleType = -1;
    /**
     * Set after the first onShow so views are wired and requests sent only once; later shows just
     * re-register the back handler and hide the search panel.
     */
    boolean loaded = false;
    String gameCode;
    /**
     * Products supplied by the caller; refreshItemList builds allItems from it index for index and
     * reads it back by that same index.
     */
    ArrayList<FragmentCallbackData> sourceProducts;
    /**
     * Kept parallel to filteredItems: entry n here is the product behind grid position n, which
     * the adapter, click handler and search panel all look up by position.
     */
    ArrayList<FragmentCallbackData> products = new ArrayList<>();
    ArrayList<ItemInfo> allItems = new ArrayList<>();
    ArrayList<ItemInfo> filteredItems = new ArrayList<>();
    View rootView;
    MyGridViewHeadFoot gridView;
    ItemAdapter adapter;
    private long startTime;
    /**
     * Grid position of the last tapped item; buildSearchParams reads the product at this index, so
     * it must be set before openGoodsList runs.
     */
    private int selectedIndex;
    /**
     * Filled in initViews in the order of the three layout ids; the live-stream reply fills them
     * by the same index.
     */
    private ArrayList<ImageView> streamImages = new ArrayList<>();
    /**
     * Once any grid item has been tapped, the back handler stops logging the stay time.
     */
    private boolean itemClicked = false;
    /**
     * Categories from the server; a product is shown only if its category string equals one of
     * these.
     */
    private ArrayList<CategoryInfo> categories = new ArrayList<>();

    public AuctionListFragment(FragmentRoot root, int saleType, String gameCode,
                               ArrayList<FragmentCallbackData> sourceProducts) {
        super(root);
        this.saleType = saleType;
        this.gameCode = gameCode;
        this.sourceProducts = sourceProducts;
        // Inflates the root view at once so it exists before onShow; createView returns that same
        // view on later calls.
        createView();
    }

    @Override
    public void onShow() {
        if (!loaded) {
            // Set only on the first show, so the stay time counts from first display even after
            // the page is shown again.
            startTime = System.currentTimeMillis();
            // initViews must run before loadLiveStreams because the stream reply writes into
            // streamImages; with that list still empty, getStreamImage returns null and no banner
            // image would be set.
            initViews();
            loadLiveStreams();
            registerBackInterceptor();
            loaded = true;
        } else {
            registerBackInterceptor();
            // Showing the page again always closes any open search panel.
            showSearchCondition(-1, false);
        }
    }

    /**
     * Returns null outside the three wired views, so stream entries past the third are skipped.
     */
    private ImageView getStreamImage(int i) {
        if (i >=0 && i < streamImages.size()) {
            return streamImages.get(i);
        }
        return null;
    }
    private void loadLiveStreams() {
        // Only sale type 1 requests live streams; for other types the stream panel is left as laid
        // out.
        if (saleType == 1) {
            requestLiveStreams();
        }
    }

    /**
     * 请求直播内容
     */
    private void requestLiveStreams() {
        String url = String.format("%s/common/get_game_zhibo_items", MallRequest.apiUrl);

        MallRequest req = new MallRequest(url, 1);
        req.addParam("game", this.gameCode);
        req.execute(new MallRequest.ResultCallback() {

            @Override
            public boolean isAlive() {
                return root.isViewAlive();
            }

            @Override
            public void onResult(Object who, String msg, JSONObject obj, boolean success) {
                if (!success) {
                    return;
                }
                String title = JsonUtil.getString(obj, "title");
                ArrayList<StreamInfo> list =new ArrayList<StreamInfo>();
                try {
                    // A reply without "items" makes get throw; the exception is caught, the list
                    // stays empty and the method returns before the panel is shown.
                    JSONArray jsonArray = (JSONArray) obj.get("items");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int n = 0; n < jsonArray.length(); ++n) {
                            JSONObject o =  jsonArray.getJSONObject(n);

                            StreamInfo info = new StreamInfo();
                            info.imageUrl = JsonUtil.getString(o, "img");
                            info.link = JsonUtil.getString(o, "url");
                            list.add(info);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //直播流
                int i;
                final int streamCount = list.size();
                if (streamCount == 0) {
                    return;
                }

                rootView.findViewById(R.id.zhibo_panel_ll).setVisibility(View.VISIBLE);
                TextView tv = (TextView)rootView.findViewById(R.id.tv_livingTitle);
                tv.setText(title);

                // An entry with an empty image URL gets a bundled icon chosen by i % 2: entries 0
                // and 2 use the first icon, entry 1 the second.
                int[] resIds = {R.drawable.new_livingsream_icon, R.drawable.new_livingstream2_icon};
                for (i = 0; i <streamCount; ++i) {
                    StreamInfo info = list.get(i);

                    ImageView iv = getStreamImage(i);
                    if (iv != null) {
                        if (info.imageUrl.equals("")) {
                            iv.setImageResource(resIds[i%resIds.length]);
                        } else {
                            ImageLoaderUtils.displayImage2(info.imageUrl, iv, true);
                        }
                        // The tag carries the StreamInfo that the click listener from initViews
                        // reads to open the link.
                        iv.setTag(info);
                        iv.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public View createView() {
        if (this.rootView == null) {
            this.rootView = LayoutInflater.from(root.getActivity()).inflate(R.layout.auctions_page, null);
        }

        return this.rootView;
    }

    /**
     * Handles the login screen's result. It unregisters itself first so it acts once, and only
     * request code 257 with RESULT_OK replays the view saved in pendingView; returning false is
     * passed back to the root in every case.
     */
    FragmentRoot.ResultListener resultListener = new FragmentRoot.ResultListener() {
        @Override
        public boolean onResult(int requestCode, int resultCode, Intent data) {
            root.setResultListener(null);
            if (requestCode == 257 && resultCode == Activity.RESULT_OK) {
                openUserInfoIfNeeded(pendingView);
            }
            return false;
        }
    };

    /**
     * Sends clicks through the login check in onItemClicked.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onItemClicked(v);
        }
    };

    private void registerBackInterceptor() {
        // onShow calls this on every show, so the old interceptor is cleared before a new one is
        // set.
        root.setBackPressInterceptor(false, null);
        root.setBackPressInterceptor(true, new CommonFragmentActivity.BackPressListener(){
            @Override
            public boolean interceptBackPress() {
                boolean b = false;
                if (!itemClicked) {
                    // Example: 3456 ms after first show gives 3.456 s, rounded to hundredths as
                    // round(345.6) / 100 = 3.46; the check below logs only when at least one
                    // second has passed, with a small tolerance for float error.
                    float time_d = (float) (System.currentTimeMillis() - startTime) / 1000;
                    time_d = (float) Math.round(time_d * 100) / 100;
                    if (time_d - 1 >= 0.000001) {
                        logStayTime("" + time_d);
                    }
                }

                //是否有弹出搜索条件
                View v = rootView.findViewById(R.id.search_condition);
                // Returning true consumes the back press, so the first back closes an open search
                // panel and only a later one can leave the page.
                if (v.getVisibility() == View.VISIBLE) {
                    showSearchCondition(-1, false);
                    b = true;
                }

                return b;
            }
        });
    }

    /**
     * Sends the stay time with game, sale type and this class's name; the null listener means the
     * reply is not handled.
     */
    private void logStayTime(String time) {
        String url = String.format("%s/applog/log_exit_view_product", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 0);
        request.addParam("game", this.gameCode);
        request.addParam("sale_type", "" + saleType);
        request.addParam("stay_time", time);
        request.addParam("page_name", this.getClass().getName());
        request.execute((ActionListener) null);
    }

    private void initViews() {
        // For these two game codes an option popup is shown over the root view; its confirm and
        // cancel callbacks do nothing.
        if (gameCode.equals("glory") || gameCode.equals("lol")) {
            OptionPopup op = new OptionPopup(root.getActivity(), new OptionPopup.OptionPopupListener() {
                @Override
                public void onConfirm() {
                }

                @Override
                public void onCancel() {
                }
            });
            op.show(createView());
        }

        //直播流点击响应
        View.OnClickListener liveStreamClickListener = new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                StreamInfo info = (StreamInfo)view.getTag();

                Intent intent = CommonFragmentActivity.createIntent(root.getActivity(), WebViewBase.class.getName());
                intent.putExtra(WebViewBase.URL_KEY, info.link);
                root.startActivity(intent);
            }
        };
        // The three stream views are given the click listener here but get images only from the
        // stream reply; their order sets which reply entry each one shows.
        int[] ids = new int[]{
                R.id.iv_livingStream1,
                R.id.iv_livingStream2,
                R.id.iv_livingStream3
        };
        for (int i=0;i<ids.length; ++i) {
            ImageView iv = (ImageView)rootView.findViewById(ids[i]);
            iv.setOnClickListener(liveStreamClickListener);
            streamImages.add(iv);
        }

        gridView = (MyGridViewHeadFoot) rootView.findViewById(R.id.gridview);
        // loadCategories is asynchronous and its callback calls refreshItemList, which uses
        // adapter; the adapter is created at the end of this method.
        loadCategories();

        //反馈
        View footView = LayoutInflater.from(root.getActivity()).inflate(R.layout.footlayout_games_viewpage, null);
        // The feedback footer is added for every sale type; its text is read only when submit is
        // tapped.
        final EditText edFeedBack = (EditText) footView.findViewById(R.id.ed_inputFeedBackContent);
        final View tvSubmit = footView.findViewById(R.id.tv_submitFeedBack);
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = edFeedBack.getText().toString();
                submitFeedback(content);
            }
        });
        gridView.addFooterView(footView);
        // A second, type-specific footer is added for sale types 1 and 0; other types get only the
        // feedback footer.
        if (this.saleType == 1) {
            footView = LayoutInflater.from(root.getActivity()).inflate(R.layout.footlayout_game_viewpage, null);
            gridView.addFooterView(footView);
        } else if (this.saleType == 0) {
            footView = LayoutInflater.from(root.getActivity()).inflate(R.layout.footlayout_game_viewpage_jb, null);
            gridView.addFooterView(footView);
        }
        // The adapter reads filteredItems and products directly, so it is given no data of its
        // own.
        adapter = new ItemAdapter();
        gridView.setAdapter(adapter);
    }

    /**
     * Posts the feedback text as typed, with sale type and game code. On success it shows a toast
     * and finishes the host activity; on failure it shows the message from the reply or a default
     * text.
     */
    private void submitFeedback(String feedbackInfo) {
        String url = String.format("%s/user/game_suggest", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 1);

        request.addParam("msg", feedbackInfo);
        request.addParam("sale_type", "" + saleType);
        request.addParam("game", "" + gameCode);

        request.execute(new MallRequest.ResultCallback() {

            @Override
            public boolean isAlive() {
                return root.isViewAlive();
            }

            @Override
            public void onResult(Object who, String msg, JSONObject obj, boolean success) {
                if (success) {
                    ToastUtil.show(root.getActivity(), "提交成功");
                    root.getActivity().finish();
                } else {
                    String errmsg = MallRequest.getMessage(obj, msg, "未知错误");
                    ToastUtil.show(root.getActivity(), errmsg);
                }
            }
        });
    }

    private void loadCategories() {
        // Cleared before the request so a reload starts from an empty list.
        this.categories.clear();
        String url = String.format("%s/home/get_game_category", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 0);

        request.addParam("game", this.gameCode);
        request.addParam("sale_type", "" + this.saleType);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return root.isViewAlive();
            }

            @Override
            public void onResult(Object who, String msg, JSONObject obj, boolean success) {
                if (success) {
                    JSONArray jsonArray;
                    try {
                        jsonArray = (JSONArray) obj.get("items");

                        if (jsonArray != null && jsonArray.length() > 0) {
                            int ilen = jsonArray.length();
                            for (int i = 0; i < ilen; ++i) {
                                JSONObject o = jsonArray.getJSONObject(i);
                                CategoryInfo info1 = new CategoryInfo();
                                info1.game = JsonUtil.getString(o, "game");
                                info1.category = JsonUtil.getString(o, "category");
                                info1.productCount = JsonUtil.getString(o, "product_count");

                                AuctionListFragment.this.categories.add(info1);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    String errmsg = MallRequest.getMessage(obj, msg, "未知错误");
                    ToastUtil.show(root.getActivity(), errmsg);
                }
                // Runs on success and failure alike; after a failure the category list is empty,
                // so the grid ends up empty while the footers stay.
                refreshItemList();
            }
        });
    }

    /**
     * Rebuilds the grid data. Example: source categories [A, B, C] with server categories [C, A]
     * give grid items for A then C, in source order, and products holding those same two entries.
     * A product is added once per matching category, so a category listed twice in the reply shows
     * its products twice.
     */
    private void refreshItemList() {
        int i;
        ItemInfo item;
        // All three lists are cleared together so their positions stay aligned.
        allItems.clear();
        filteredItems.clear();
        products.clear();
        for (i = 0; i < sourceProducts.size(); ++i) {
            FragmentCallbackData p = sourceProducts.get(i);
            item = new ItemInfo();
            // index records the product's position in sourceProducts.
            item.index = i;
            item.imageUrl = p.imageUrl;
            item.name = p.title;
            item.type = ItemInfo.TYPE_NORMAL;
            item.categoryId = p.category;
            allItems.add(item);
        }

        for (i = 0; i < allItems.size(); ++i) {
            for (int j = 0; j < categories.size(); ++j) {
                if (categories.get(j).category.equals(allItems.get(i).categoryId)) {
                    filteredItems.add(allItems.get(i));
                    products.add(sourceProducts.get(i));
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Serves filteredItems to the grid; the same position in products supplies the hot flag and
     * the data used on tap.
     */
    private class ItemAdapter extends BaseAdapter{
        @Override
        public Object getItem(int i) {
            return getItemAt(i);
        }

        @Override
        public int getCount() {
            return filteredItems.size();
        }

        public ItemInfo getItemAt(int i) {
            return filteredItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Ids are always 0; nothing in this class reads them.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            // Recycled views are rebound in place, so bindItemView resets each state it changes,
            // such as the name visibility and hot badge.
            if (convertView == null) {
                convertView = inflateItemView();
            }
            bindItemView(convertView, position);

            return convertView;
        }

        private View inflateItemView() {

            View itemView = LayoutInflater.from(root.getActivity()).inflate(R.layout.auctions_page_grid_oneitem, null);
            return itemView;
        }

        private void bindItemView(View view, int i) {
            final ItemInfo item = getItemAt(i);

            final ImageView img = (ImageView)view.findViewById(R.id.item_img);

            final TextView itemName = (TextView)view.findViewById(R.id.item_name);
            itemName.setText(item.name);

            // The name is hidden up front and shown only if the image fails to load, so a loaded
            // image stands alone.
            itemName.setVisibility(View.GONE);

            ImageLoaderUtils.displayImageWithListener(item.imageUrl, img, true, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    itemName.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
            // The position tag is read back by itemClickListener to find the product.
            view.setTag(Integer.valueOf(i));
            view.setOnClickListener(itemClickListener);

            ImageView iv = (ImageView) view.findViewById(R.id.search_hot_img);
            // Only a hot value of exactly "1" shows the badge; GONE otherwise removes it from the
            // cell layout.
            if (products.get(i).hot.equals("1")) { /* 热卖  */
                iv.setVisibility(View.VISIBLE);
            } else {
                iv.setVisibility(View.GONE);
            }
        }

        /**
         * Records the tap, then routes by the product's own saleType: 0, 2, 3, 4 and 5 hide the
         * search panel and open the goods list at once, and any other value, such as 1, opens the
         * inline search panel for this position.
         */
        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClicked = true;
                // selectedIndex must hold the position before openGoodsList, since
                // buildSearchParams reads it.
                selectedIndex = (int)view.getTag();

                int i = (int)view.getTag();

                View v = rootView.findViewById(R.id.search_condition);
                // Tapping the panel's background hides it again.
                v.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        showSearchCondition(-1, false);
                    }
                });

                FragmentCallbackData p = products.get(i);
                if (p.saleType == 3) {
                    // 隐藏搜索条件框
                    showSearchCondition(i, false);

                    // 直接进入商品列表
                    openGoodsList(p);
                } else if (p.saleType == 2) {
                    // 隐藏搜索条件框
                    showSearchCondition(i, false);

                    // 直接进入商品列表
                    openGoodsList(products.get(i));
                } else if (p.saleType == 0) {
                    // 隐藏搜索条件框
                    showSearchCondition(i, false);

                    // 直接进入商品列表
                    openGoodsList(products.get(i));
                } else if (p.saleType == 5) {
                    // 隐藏搜索条件框
                    showSearchCondition(i, false);

                    // 直接进入商品列表
                    openGoodsList(products.get(i));
                } else if (p.saleType == 4) {
                    // 隐藏搜索条件框
                    showSearchCondition(i, false);

                    //进入商品列表
                    openGoodsList(products.get(i));
                } else {                /* 显示搜索条件框  */
                    showSearchCondition(i, true);
                }
            }
        };
    }

    /**
     * Sets the panel's visibility first; passing -1 or false stops there. When showing, it fills
     * the panel from the product at position i, whose index must be valid in products.
     */
    private void showSearchCondition(int i, boolean visible) {
        View v = rootView.findViewById(R.id.search_condition);

        v.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (i == -1 || !visible) {
            return;
        }

        FragmentCallbackData p = products.get(i);

        CornersLinearLayout linearLayout = (CornersLinearLayout) v.findViewById(R.id.linear_auction_search);
        ShadowLayout shadowLayout = (ShadowLayout) v.findViewById(R.id.shadow_ll);
        TextView tvTextView = (TextView) v.findViewById(R.id.category_text);
        if (p.color.length() > 0) {
            tvTextView.setTextColor(Color.parseColor(p.color));
            // Example: "#FF8800" becomes "#66FF8800", the same colour at alpha 0x66.
            // Color.parseColor throws IllegalArgumentException on text it cannot parse, so a
            // colour already carrying alpha, which would grow to eleven characters, would throw
            // here.
            String shadowColor = new StringBuffer().append(p.color).insert(1, "66").toString();
            shadowLayout.setShadowColor(Color.parseColor(shadowColor));
            ShadowLayout shadowLayout2 = new ShadowLayout(root.getContext(), null, 1);
            shadowLayout2.setShadowColor(Color.parseColor(shadowColor));


        } else {
            // Without a colour, black text and a black shadow at the same 0x66 alpha.
            tvTextView.setTextColor(Color.parseColor("#000000"));
            shadowLayout.setShadowColor(Color.parseColor("#66000000"));
        }
        tvTextView.setText(p.title);
        LinearLayout lo = (LinearLayout) rootView.findViewById(R.id.search_container);

        // The old search view is removed so the panel holds only the current product's.
        lo.removeAllViews();
        addSearchItemView(lo, p);

        ImageView iv = (ImageView) rootView.findViewById(R.id.search_hot_inside_img);
        if (products.get(i).hot.equals("1")) { /* 热卖  */
            iv.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the badge's space in the panel layout, unlike the grid cell, which
            // uses GONE.
            iv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Picks the search panel class by saleType (1, 0, 5 or 4) and lets it inflate into lo; other
     * types add nothing. The loading indicator turned on here is turned off in openGoodsList, not
     * in this method.
     */
    private void addSearchItemView(LinearLayout lo, FragmentCallbackData product) {

        root.showLoading(true, false);

        BaseSearchPanel view = null;
        LayoutInflater inflater = LayoutInflater.from(root.getContext());
        if (product.saleType  == 1) {
            view = new GoodsItemViewOne(root, product);
        } else if (product.saleType == 0) {
            view = new GoldSearchFragment2(root, product);
        } else if (product.saleType == 5) {
            view = new GoldSearchFragment(root, product);
        } else if (product.saleType == 4) {
            view = new SubCategorySearchFragment(root, product);
        }

        if (view != null && lo != null) {
            view.init(inflater, lo);
        }
    }

    /**
     * Opens the goods-list screen whose fragment class GoodsListClassResolver picks for this
     * product, passing game, category and title as extras and the search parameters as a
     * parcelable.
     */
    private void openGoodsList(FragmentCallbackData data) {
        Class<?> clz = new GoodsListClassResolver(data).resolve();
        Intent intent = CommonFragmentActivity.createIntent(root.getActivity(), clz.getName());
        intent.putExtra(GoodslistBaseFragment.GAME_TAG_KEY, data.game);
        intent.putExtra(GoodslistBaseFragment.CATEGORY_KEY, data.category);
        intent.putExtra(GoodslistBaseFragment.TITLE_KEY, data.title);

        Bundle extras = new Bundle();
        extras.putParcelable(GoodslistBaseFragment.SEARCH_PARAM_KEY, buildSearchParams());

        intent.putExtras(extras);
        root.startActivity(intent);

        // Turns off the loading indicator that addSearchItemView may have turned on.
        root.showLoading(false, false);
    }

    /**
     * Builds default search filters for the product at selectedIndex, not for the product passed
     * to openGoodsList. Seller filters are always sent empty; type 3 adds empty price and search
     * keys and type 4 adds empty sub-category and buy-function keys. Example: a type 4 product
     * gives game, category, the four seller keys, then sub_category_id and buy_func.
     */
    protected NamePairsList buildSearchParams() {
        NamePairsList list = new NamePairsList();
        list.add("game", this.gameCode);
        list.add("category", this.products.get(selectedIndex).category);

        list.add("seller_server", "");
        list.add("seller_region", "");
        list.add("seller_zhenying", "");
        list.add("seller_game_os", "");

        if (this.products.get(selectedIndex).saleType == 3) {
            list.add("min_price", "");
            list.add("max_price", "");
            list.add("search", "");
        }

        if (this.products.get(selectedIndex).saleType == 4) {
            list.add("sub_category_id", "");
            list.add("buy_func", "");
        }

        return list;
    }

    @Override
    public void onAction(int tag) {
    }

    /**
     * Data for one grid cell built from a source product; index points back into sourceProducts
     * and categoryId is matched against the category reply.
     */
    class ItemInfo {
        final static int TYPE_NORMAL = 0;
        final static int TYPE_SPECIAL = 1;
        int index = 0;
        String imageUrl = "";
        String name = "";
        int type = 0;
        public String categoryId;

        public ItemInfo(){
        }

        public ItemInfo(ItemInfo other){
            copyFrom(other);
        }

        /**
         * Copies index, image URL, name and type; categoryId keeps whatever value this object
         * already holds.
         */
        public void copyFrom(ItemInfo other) {
            this.index = other.index;
            this.imageUrl = other.imageUrl;
            this.name = other.name;
            this.type = other.type;
        }
    }

    /**
     * One live-stream entry: link is opened in the in-app web view on tap, and an empty imageUrl
     * falls back to a bundled icon.
     */
    class StreamInfo {
        public String link;
        public String imageUrl;
    }

    /**
     * Runs a tap through a login check. When logged out it saves the view (except the user-info
     * row), registers resultListener and opens login; when logged in it opens personal info for
     * that row and clears pendingView.
     */
    private void onItemClicked(View v) {
        int id = v.getId();
        // ids in this list do not require login
        int[] publicIds = {0};
        // Only an id found in publicIds skips the check; with 0 as the sole entry, only a view
        // whose id is 0 does.
        boolean need_check_login = true;
        for (int i : publicIds) {
            if (id == i) {
                need_check_login = false;
                break;
            }
        }
        if (need_check_login && !AccountManager.getLoginManager().isLoggedIn()) {
            //未登陆，需要登陆
            //用户基本信息
            if (id != R.id.user_basic_info_ll) {
                pendingView = v;
            }
            // The listener is registered before login starts so the login result reaches it.
            root.setResultListener(resultListener);
            LoginActivity.start(root.getActivity(), root);
        } else {
            openUserInfoIfNeeded(v);
            pendingView = null;
        }
    }

    /**
     * View tapped while logged out, replayed by resultListener after a successful login; set to
     * null after a logged-in tap.
     */
    View pendingView;

    /**
     * Only the user-info row opens anything; any other view, or null, is ignored.
     */
    private void openUserInfoIfNeeded(View v) {

        //用户基本信息
        if (v != null && v.getId() == R.id.user_basic_info_ll) {
            CommonFragmentActivity.startWithFragment(root.getActivity(), PersonalInfoFragment.class.getName());
        }
    }

    /**
     * One category row from the reply; only category is compared with products, while game and
     * productCount are stored as read.
     */
    public class CategoryInfo{
        public String game;
        public String category;
        public String productCount;
    }
}
