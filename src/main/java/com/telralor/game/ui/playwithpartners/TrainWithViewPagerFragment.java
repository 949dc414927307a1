/*
 * Shows a grid of partner-play games (sale type 8) for the chosen game, keeping only those whose
 * category appears in a category list fetched from the mall API; tapping a tile opens an overlay
 * with a search panel picked by sale type. setGame starts two separate async loads, game data
 * through the game data manager and categories through MallRequest. Each load drops its result if
 * currentGameId changed meanwhile, and each ends in refreshList, so the grid reflects whatever has
 * arrived. refreshList builds shownItems and searchGames side by side, so the same index names the
 * same game in both; the adapter and the overlay depend on this. A back press hides the overlay
 * first if it is open.
 */
package com.telralor.game.ui.playwithpartners;

import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.model.AccountManager;
import com.telralor.game.manager.data.game.DataLoader;
import com.telralor.game.manager.data.game.FragmentCallbackData;
import com.telralor.game.manager.data.game.Game;
import com.telralor.game.manager.data.game.SaleGroup;
import com.telralor.game.ui.goodslist.search.BaseSearchPanel;
import com.telralor.game.ui.goodslist.search.GoldSearchFragment;
import com.telralor.game.ui.goodslist.search.GoldSearchFragment2;
import com.telralor.game.ui.goodslist.search.GoodsItemViewOne;
import com.telralor.game.ui.goodslist.search.SubCategorySearchFragment;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.zhaodd.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 陪玩游戏列表
 */
public class TrainWithViewPagerFragment extends PlayWithPageBase {
    /**
     * Kept for the adapter, which inflates grid cells with it.
     */
    private LayoutInflater inflater;
    private View rootView;

    private GameTypeAdapter gameAdapter;

    //陪玩类型的全部游戏数据
    private ArrayList<FragmentCallbackData> allGames = new ArrayList();

    //类别列表
    private ArrayList<GameCategory> categories = new ArrayList();

    //正在显示的分类列表
    ArrayList<GameItem> itemList = new ArrayList<GameItem>();       //整个的显示数据
    /**
     * A game is added once per category entry whose ID matches its own, in the same order as
     * searchGames; grid positions index both lists.
     */
    ArrayList<GameItem> shownItems = new ArrayList<GameItem>();     //在categories出现的数据

    //搜索框里展示的数据
    ArrayList<FragmentCallbackData> searchGames = new ArrayList<FragmentCallbackData>();

    //当前选中的游戏
    private String currentGameId;


    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        // rootView is nulled first, so a fresh layout is inflated each time the view is created.
        rootView = null;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_play_games, null);
        }
        initGridView(rootView);
        initBackHandler();
        return rootView;
    }


    @Override
    public void setGame(String gameId) {
        // Set before the loads start so their callbacks compare against the new game. setGame
        // needs the view to exist, since showSearchCondition looks up views in rootView.
        currentGameId = gameId;
        fetchGames(gameId);
        loadCategories(gameId);
        showSearchCondition(-1, false);
    }

    /**
     * 加载游戏
     */
    private void fetchGames(final String gameId) {
        AccountManager.getGameDataManager().loadGame(gameId, new DataLoader.LoadListener() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onLoaded(String game, boolean bSuccessful) {
                // Drops stale results: after setGame("A") then setGame("B"), A's callback sees "A"
                // differ from "B" and returns.
                if (!gameId.equals(currentGameId)) {
                    return;
                }
                showLoading(false, false);
                if (!bSuccessful) {
                    ToastUtil.show(getActivity(), "无法获取游戏数据");
                    return;
                }
                parseGameData(game);
            }

        });
    }

    /**
     * 将游戏的类型进行筛选
     */
    private void parseGameData(String gameID) {
        // allGames is rebuilt on each successful load; the grid is refreshed only when the game is
        // found.
        allGames.clear();

        Game game = AccountManager.getGameDataManager().findGame(gameID);
        if (game != null) {

            FragmentCallbackData fatherData = game.getSaleTree();

            int groupSize = fatherData.getGroupCount();
            for (int i=0; i<groupSize; i++) {
                SaleGroup saleGroup = fatherData.getGroup(i);

                int itemSize = saleGroup.getItemCount();
                for(int j=0; j<itemSize; j++){
                    FragmentCallbackData itemData = saleGroup.getItem(j);
                    // Only partner-play items, sale type 8, are kept; the category request below
                    // also asks for sale type 8.
                    if(itemData.saleType == 8){
                        allGames.add(itemData);
                    }
                }
            }

            refreshList();
        }
    }

    /* =============================== 分类显示界面 ===================================================== */
    /**
     * 加载陪玩分类
     */
    private void loadCategories(final String game){
        String url = String.format("%s/home/get_game_category", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 0);
        request.addParam("game", game);
        request.addParam("sale_type", "8");
        request.execute(new MallRequest.ResultCallback() {

            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object callbackData, String url, JSONObject result, boolean bSucceed) {
                if (!game.equals(currentGameId)) {
                    return;
                }
                if (bSucceed) {
                    // Categories are cleared only on success; a failed request keeps the previous
                    // list and still refreshes with it.
                    categories.clear();
                    try {
                        // A missing "items" key throws JSONException, caught below, leaving
                        // categories empty; a failure part way keeps the categories parsed before
                        // it.
                        JSONArray jsCategories = (JSONArray)result.get("items");
                        if (jsCategories != null && jsCategories.length() > 0) {
                            int count = jsCategories.length();
                            for (int i=0; i<count; i++) {
                                JSONObject jsCategory = jsCategories.getJSONObject(i);
                                GameCategory category = new GameCategory();
                                category.gameName = JsonUtil.getString(jsCategory, "game");
                                category.categoryId = JsonUtil.getString(jsCategory, "category");
                                category.productCount = JsonUtil.getString(jsCategory, "product_count");
                                categories.add(category);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    String info = MallRequest.getMessage(result, url, "未知错误");
                    ToastUtil.show(getActivity(), info);
                }
                // Refreshes on success and failure alike, so the grid follows the current
                // categories and allGames.
                refreshList();
            }

        });
    }

    /**
     * 刷新数据
     */
    private void refreshList(){
        // All three derived lists are rebuilt from allGames and categories on each call, so
        // calling it twice does not double entries.
        itemList.clear();
        shownItems.clear();
        searchGames.clear();
        final int count = allGames.size();
        for(int i=0; i<count; i++){
            FragmentCallbackData one = allGames.get(i);
            GameItem item = new GameItem();
            item.position = i;
            item.imageUrl = one.imageUrl;
            item.title = one.title;
            item.status = 0;
            item.categoryId = one.category;
            itemList.add(item);
        }

        // Games with no matching category are left out, so until the category request succeeds the
        // grid is empty. With 10 games and 3 categories this makes 30 ID comparisons.
        for(int i=0; i<itemList.size(); i++){
            for(int j=0;j<categories.size();j++){
                if(categories.get(j).categoryId.equals(itemList.get(i).categoryId)){
                    shownItems.add(itemList.get(i));
                    searchGames.add(allGames.get(i));
                }
            }
        }

        gameAdapter.notifyDataSetChanged();
    }

    /**
     * 按返回键时的处理
     */
    private void initBackHandler() {
        hostFragment.setBackPressInterceptor(false, null);
        // Returning true consumes the back press: an open overlay is hidden instead of leaving the
        // page.
        hostFragment.setBackPressInterceptor(true, new CommonFragmentActivity.BackPressListener() {
            @Override
            public boolean interceptBackPress() {
                if ( rootView.findViewById(R.id.search_condition).getVisibility() == View.VISIBLE) {
                    showSearchCondition(-1, false);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 初始化显示列表
     */
    private void initGridView(View rootView){
        LinearLayout warmPrompt = (LinearLayout) rootView.findViewById(R.id.ll_warm_prompt);

        GridView gridView = (GridView) rootView.findViewById(R.id.gridV_playgames);

        gameAdapter = new GameTypeAdapter();
        gridView.setAdapter(gameAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Tapping the overlay itself closes it; the listener is set again on every tile
                // tap.
                TrainWithViewPagerFragment.this.rootView.findViewById(R.id.search_condition).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showSearchCondition(-1, false);
                    }
                });

                // The grid position is used as an index into searchGames, which lines up with
                // shownItems.
                showSearchCondition(position, true);
            }
        });
    }

    /**
     * 显示搜索框的内容
     */
    private void showSearchCondition(int searchIndex, boolean bSearch) {
        View searchCondition = rootView.findViewById(R.id.search_condition);
        searchCondition.setVisibility(bSearch ? View.VISIBLE : View.GONE);
        // Hiding, or an index of -1, only changes visibility and leaves the overlay's contents as
        // they are.
        if (searchIndex == -1 || !bSearch) {
            return;
        }

        FragmentCallbackData fragmentCallbackData = searchGames.get(searchIndex);

        //获得搜索框的标题部分
        ShadowLayout shadowLinear = (ShadowLayout) searchCondition.findViewById(R.id.shadow_ll);
        TextView textView = (TextView) searchCondition.findViewById(R.id.category_text);

        //根据字体的颜色设置修改阴影的颜色
        if( fragmentCallbackData.color.length() > 0 ){
            textView.setTextColor(Color.parseColor(fragmentCallbackData.color));
            StringBuffer template = new StringBuffer(fragmentCallbackData.color);
            String shadowColorStr = template.insert(1, "66").toString();
            shadowLinear.setShadowColor(Color.parseColor(shadowColorStr));

            ShadowLayout shadowLayout = new ShadowLayout(hostFragment.getContext(), null, 1);
            shadowLayout.setShadowColor(Color.parseColor(shadowColorStr));
        }else{
            // Games without a color get black text and a black shadow with the same 0x66 alpha.
            textView.setTextColor(Color.parseColor("#000000"));
            shadowLinear.setShadowColor(Color.parseColor( "#66000000"));
        }

        textView.setText(fragmentCallbackData.title);


        LinearLayout containerLayout = (LinearLayout) rootView.findViewById(R.id.search_container);
        // Old panels are removed first so panels from earlier taps do not pile up in the
        // container.
        containerLayout.removeAllViews();

        populateContainer(containerLayout, fragmentCallbackData);

        //设置热卖的角标
        ImageView hotImgView = (ImageView) rootView.findViewById(R.id.search_hot_inside_img);
        // Only the string "1" marks a game as hot; INVISIBLE keeps the badge's space in the
        // layout.
        if (searchGames.get(searchIndex).hot.equals("1")) {
            hotImgView.setVisibility(View.VISIBLE);
        } else {
            hotImgView.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * 按数据类型创建搜索面板并填入容器
     */
    private void populateContainer(LinearLayout container, FragmentCallbackData fragmentCallbackData) {

        BaseSearchPanel baseSearchPanel = null;

        LayoutInflater layoutInflater = LayoutInflater.from(hostFragment.getContext());
        // The panel class is picked by sale type; types 1 and 8 share one panel, and any other
        // type leaves the container empty.
        if (fragmentCallbackData.saleType == 1 || fragmentCallbackData.saleType == 8) {
            baseSearchPanel = new GoodsItemViewOne(hostFragment, fragmentCallbackData);
        } else if (fragmentCallbackData.saleType == 0) {
            baseSearchPanel = new GoldSearchFragment2(hostFragment, fragmentCallbackData);

        } else if (fragmentCallbackData.saleType == 5) {
            baseSearchPanel = new GoldSearchFragment(hostFragment, fragmentCallbackData);
        } else if (fragmentCallbackData.saleType == 4) {
            baseSearchPanel = new SubCategorySearchFragment(hostFragment, fragmentCallbackData);
        }

        if (baseSearchPanel != null && container != null) {
            baseSearchPanel.init(layoutInflater, container);
        }
    }

    @Override
    public void onVisibilityChanged(int bForwardOrBack) {

    }


    /* ============================================== Adapter class ========================================= */
    class GameTypeAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // The grid shows only the category-filtered games, not all of allGames.
            return shownItems.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            TypeHolder holder = null;
            if(convertView == null){
                convertView = inflater.inflate(R.layout.item_playwith_gametypedata, null);

                holder = new TypeHolder();
                holder.typeImage = (ImageView) convertView.findViewById(R.id.img_gametype_show);
                holder.hotBadge  = (ImageView) convertView.findViewById(R.id.search_hot_img);

                convertView.setTag(holder);
            }else{
                holder = (TypeHolder) convertView.getTag();
            }

            // Image loading events are ignored; the image is just shown in the cell when loaded.
            ImageLoaderUtils.displayImageWithListener(shownItems.get(position).imageUrl, holder.typeImage, true, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });


            // Uses the same position in searchGames, which matches shownItems; GONE removes the
            // badge from the cell layout.
            if(searchGames.get(position).hot.equals("1")){
                holder.hotBadge.setVisibility(View.VISIBLE);
            }else{
                holder.hotBadge.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    public class TypeHolder{
        private ImageView typeImage;              //游戏的图片部分
        private ImageView hotBadge;               //是否是热卖
    }

    /************************************* inner class ************************************************/
    public class GameCategory{
        public String gameName;              //游戏的名字
        public String categoryId;            //分类ID
        public String productCount;          //该分类的商品数量
    }

    /**
     * One grid entry; position is the game's index in allGames and itemList at the time
     * refreshList built it.
     */
    class GameItem {
        final static int VIEW_TYPE_ITEM = 0;
        final static int VIEW_TYPE_HEADER = 1;
        int position = 0;           //该游戏的位置
        String imageUrl = "";       //游戏图片的地址
        String title = "";          //游戏名
        int status = 0;             //状态
        public String categoryId;   //分类ID

        public GameItem() {}

        public GameItem(GameItem other) {
            copyFrom(other);
        }

        /**
         * Copies position, image URL, title and status from the other item; the copy constructor
         * uses this.
         */
        public void copyFrom(GameItem other) {
            this.position = other.position;
            this.imageUrl = other.imageUrl;
            this.title = other.title;
            this.status = other.status;
        }
    }
}
