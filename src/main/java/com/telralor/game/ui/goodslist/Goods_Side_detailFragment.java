/*
 * Shows the detail page for one peripheral item identified by ppId and lets the buyer pick a
 * quantity and go on to the order page. createView inflates the layout, starts the detail request
 * and sets up the title bar, so setPpId has to be called before the view is created. The request
 * callback parses the JSON into an inner GoodsInfo, appends it to goodsList and calls bindGoods.
 * bindGoods fills the text, up to six detail thumbnails and the quantity watcher. Every later step
 * reads goodsList.get(0): updateTotalPrice keeps totalPrice current, the buy button hands list,
 * total and quantity to BuySideWaisheFragment, and the full-screen pager pages through the item's
 * detail pictures.
 */
package com.telralor.game.ui.goodslist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.buy.BuySideWaisheFragment;
import com.telralor.game.ui.component.LoadingImageView;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 周边商品详情页
 */
public class Goods_Side_detailFragment extends FragmentRoot {
    private View rootView;
    private String ppId;
    /**
     * Looked up in bindGoods and written by updateTotalPrice on every quantity change.
     */
    private TextView totalPriceView;
    /**
     * Last computed price times quantity; passed as is to the order page by the buy button.
     */
    private float totalPrice;
    /**
     * Kept so SidePictureAdapter can inflate rows after createView has returned.
     */
    private LayoutInflater inflater;
    /**
     * Never empty after an edit, because the watcher replaces an empty box with "1".
     */
    protected String buyQuantity = "1";

    private SidePictureAdapter pictureAdapter;
    /**
     * Full-size URLs for the image viewer; bindGoods appends to it on each call and never clears
     * it, so a second bind repeats the URLs.
     */
    private ArrayList<String> picUrls = new ArrayList<String>();

    public void setPpId(String ppId) {
        this.ppId = ppId;
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        // Cleared first so every createView inflates a fresh layout; the null check below is
        // therefore always true.
        rootView = null;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_goods__side_detail, null);
        }

        // 1.获取周边商品列表,创建对应的商品对象
        loadGoodsDetail();

        // 2. 标题栏
        showTitleBar();

        return rootView;
    }

    /**
     * Only index 0 is read anywhere; each successful load appends another entry.
     */
    private ArrayList<GoodsInfo> goodsList = new ArrayList<GoodsInfo>();

    private void bindGoods(View root) {
        TextView tv_title = (TextView)root.findViewById(R.id.goods_title_tv);
        TextView tv_price = (TextView)root.findViewById(R.id.goods_price_tv);
        TextView tv_buyCount = (TextView)root.findViewById(R.id.goods_sale_order_count_tv);
        TextView tv_stock = (TextView)root.findViewById(R.id.goods_stock_tv);
        TextView tv_content = (TextView)root.findViewById(R.id.goods_content_tv);

        totalPriceView = (TextView)root.findViewById(R.id.total_price_tv);
        final EditText quantityEdit = (EditText)root.findViewById(R.id.edit_goods_userbuyqty);

        ImageView tv_picTop = (ImageView) root.findViewById(R.id.pic_wp_show);
        TextView tv_showSize = (TextView) root.findViewById(R.id.tv_show_size);
        LinearLayout showPicture = (LinearLayout)root.findViewById(R.id.linear_show_picture_ll);

         /*初始化购买模块*/
        TextView buyButton = (TextView)root.findViewById(R.id.fill_buyinfo_btn);
        // Navigation happens only when the quantity box is non-empty, and the order page gets the
        // total from the most recent updateTotalPrice.
        buyButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(checkBuyQuantity()){
                    BuySideWaisheFragment fragment = new BuySideWaisheFragment();
                    fragment.setOrderInfo(goodsList, totalPrice, buyQuantity);
                    FragmentNavigator.gotoFragment(Goods_Side_detailFragment.this, fragment, 0, false);
                }
            }
        });

        // bindGoods() reads the first list entry. The callback calls it only when the list has an
        // entry.
        if(goodsList.get(0).picsDetail!=null) {

            // The overlay opens whenever picsDetail exists, even when it is empty, in which case
            // the pager has no pages.
            showPicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBigPicture(true);
                }
            });
        }

        GoodsInfo gInfo = goodsList.get(0);

        tv_title.setText(gInfo.title);
        // price is the float parsed from JSON, shown with two decimals.
        tv_price.setText("¥ "+String.format("%.2f",gInfo.price));
        tv_buyCount.setText(gInfo.saleOrderCount);
        tv_stock.setText(gInfo.stock);
        tv_content.setText(gInfo.content);

        // With no detail pictures the top image falls back to a placeholder and the count badge is
        // hidden while keeping its space.
        if (gInfo.picsDetail!=null && gInfo.picsDetail.size()>0){

            tv_showSize.setVisibility(View.VISIBLE);
            ImageLoaderUtils.displayImageOrResource(gInfo.picsDetail.get(0).url, tv_picTop);
            tv_showSize.setText(""+gInfo.picsDetail.size());
        }else {
            tv_picTop.setImageResource(R.drawable.pictures_no);
            tv_showSize.setVisibility(View.INVISIBLE);
        }

        // bindGoods is called with rootView, so these lookups search the same layout as root.
        ImageView imageView_detailPic1 = (ImageView)rootView.findViewById(R.id.iv_detailPic1);
        ImageView imageView_detailPic2 = (ImageView)rootView.findViewById(R.id.iv_detailPic2);
        ImageView imageView_detailPic3 = (ImageView)rootView.findViewById(R.id.iv_detailPic3);
        ImageView imageView_detailPic4 = (ImageView)rootView.findViewById(R.id.iv_detailPic4);
        ImageView imageView_detailPic5 = (ImageView)rootView.findViewById(R.id.iv_detailPic5);
        ImageView imageView_detailPic6 = (ImageView)rootView.findViewById(R.id.iv_detailPic6);
        if(gInfo.picsDetail != null &&  gInfo.picsDetail.size() >0){
            int picSize = gInfo.picsDetail.size();
            ImageView[] imgView = {imageView_detailPic1, imageView_detailPic2, imageView_detailPic3, imageView_detailPic4, imageView_detailPic5, imageView_detailPic6};
            // Only six slots exist; e.g. eight pictures fill all six and leave two unshown, while
            // three pictures fill slots one to three and the loop below hides the other three.
            if(picSize > imgView.length)
                picSize = imgView.length;
            for(int i=0; i<picSize; i++){
                ImageLoaderUtils.displayImage2(gInfo.picsDetail.get(i).url, imgView[i], false);
                imgView[i].setVisibility(View.VISIBLE);
                picUrls.add(gInfo.picsDetail.get(i).url);
                // Copied to a final local so each listener opens the viewer at its own index.
                final int position = i;
                imgView[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoadingImageView.showImages(Goods_Side_detailFragment.this, picUrls, position, false);
                    }
                });
            }
            for(int i=picSize; i<imgView.length; i++){
                imgView[i].setVisibility(View.GONE);
            }
        }

        quantityEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text becomes "1" so the total shows one unit while the box is cleared;
                // checkBuyQuantity still rejects the empty box when buying.
                buyQuantity = quantityEdit.getText().toString();
                if (buyQuantity.length() == 0) {
                    buyQuantity = "1";
                }
                updateTotalPrice();
            }
        });
        // Sets the first total from buyQuantity, which is "1" unless the box was already edited.
        updateTotalPrice();


    }

    /**
     * 计算总价
     */
    private void updateTotalPrice() {
        // e.g. price 9.9 and buyQuantity "2" give 19.8, displayed as ¥ 19.80 and kept in
        // totalPrice for the buy button.
        totalPrice = goodsList.get(0).price;
        float quantityPrice = PriceUtil.toFloat(buyQuantity);
        totalPrice = totalPrice * quantityPrice;
        totalPriceView.setText("¥ " +  String.format("%.2f", totalPrice));
    }

    /**
     * 检查购买数量
     */
    private boolean checkBuyQuantity() {
        // Reads the box itself rather than buyQuantity, because the watcher keeps buyQuantity
        // non-empty; this is where an empty box is caught and the user warned.
        EditText goodsQuantity=(EditText) rootView.findViewById(R.id.edit_goods_userbuyqty);
        String buyNum = goodsQuantity.getText().toString();
        boolean bRet;
        if(buyNum.length()>0){
            bRet = true;
        }else{
            bRet = false;
            ToastUtil.show(getContext(),"购买份数不能为空!");
        }
        return bRet;
    }

    private void showTitleBar() {
        // A new TitleBar is built on every call, including on each visibility change.
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("商品详情");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    private void loadGoodsDetail() {
        // The detail path is appended to the shared API base URL, and the item is selected by the
        // pp_id parameter.
        String url = String.format("%s/zhoubian/detail", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 0);

        request.addParam("pp_id", ppId);
        request.execute(new MallRequest.ResultCallback(){
            @Override
            public void onResult(Object taskObj, String url, JSONObject jsonObj, boolean bOk) {
                // Only a successful response creates an item; on failure nothing is appended.
                if (bOk) {

                    GoodsInfo goodsInfo = new GoodsInfo();
                    goodsInfo.type = JsonUtil.getString(jsonObj, "type");
                    goodsInfo.category = JsonUtil.getString(jsonObj, "category");
                    goodsInfo.ppIdValue = JsonUtil.getString(jsonObj, "pp_id");
                    goodsInfo.title = JsonUtil.getString(jsonObj, "title");
                    goodsInfo.price = JsonUtil.getFloat(jsonObj, "price");
                    goodsInfo.postage = JsonUtil.getString(jsonObj, "postage");
                    goodsInfo.stock = JsonUtil.getString(jsonObj, "stock");
                    goodsInfo.saleOrderCount = JsonUtil.getString(jsonObj, "sale_order_count");
                    goodsInfo.content = JsonUtil.getString(jsonObj, "content");
                    goodsInfo.isUrl = JsonUtil.getString(jsonObj, "is_url");
                    goodsInfo.itemUrl = JsonUtil.getString(jsonObj, "url");
                    try{
                        // org.json's get throws JSONException for a missing key, so an absent
                        // pics_top also skips pics_detail parsing; the item is still appended with
                        // whatever lists were built before the throw.
                        Object picTop = jsonObj.get("pics_top");
                        if (picTop != null){
                            goodsInfo.picsTop = new ArrayList<ThumbPicture>();
                            JSONArray picTopDatas=(JSONArray) picTop;
                            for (int i=0;i<picTopDatas.length();i++){
                                JSONObject itemPic=(JSONObject)picTopDatas.get(i);
                                ThumbPicture thumPic=new ThumbPicture();
                                thumPic.pictureUrl=JsonUtil.getString(itemPic,"url_picture");
                                thumPic.thumbUrl=JsonUtil.getString(itemPic,"url_thumb");

                                goodsInfo.picsTop.add(thumPic);
                            }
                        }

                        Object picsDetail = jsonObj.get("pics_detail");
                        // The detail list is built only when pics_detail is a JSONArray.
                        if(picsDetail instanceof JSONArray){
                            goodsInfo.picsDetail =new ArrayList<DetailPicture>();
                            JSONArray detailPicDatas=(JSONArray) picsDetail;
                            for(int i=0; i<detailPicDatas.length(); i++){
                                JSONObject detailPic=(JSONObject) detailPicDatas.get(i);
                                DetailPicture detPic=new DetailPicture();
                                detPic.url=JsonUtil.getString(detailPic, "url_picture");

                                goodsInfo.picsDetail.add(detPic);
                            }
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                    goodsList.add(goodsInfo);

                }

                // This check sits outside the success branch, so a failed reload still rebinds the
                // views from an earlier entry if one exists.
                if (!goodsList.isEmpty()) {
                    bindGoods(rootView);
                }

            }

            @Override
            public boolean isAlive() {
                return isViewAlive();
            }
        });
    }

    /**
     * Showing sets a fresh pager adapter each time, so the pages are rebuilt from picsDetail on
     * every open; hiding only removes the overlay.
     */
    private void showBigPicture(boolean isShow) {
        View bigPicture = rootView.findViewById(R.id.linear_show_big_picture_ll);
        bigPicture.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (isShow) {
            ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewpager_show_wp_picture);
            // The child fragment manager is used because the pages are fragments nested inside
            // this one.
            viewPager.setAdapter(new MyPaperAdapter(getChildFragmentManager()));
        }
    }

    //关闭大图
    public void closeBigPicture(boolean isClose) {
        // Only a true argument hides the overlay; false leaves it as it is.
        if (isClose) {
            showBigPicture(false);
        }
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        // Rebuilds the title bar whenever visibility changes.
        showTitleBar();
    }

    /**
     * Row adapter over a list of detail pictures, reusing row views through an ImageHolder stored
     * in each view's tag.
     */
    class SidePictureAdapter extends BaseAdapter {
        private final ArrayList<DetailPicture> pictures;

        public SidePictureAdapter(ArrayList<DetailPicture> pictures) {
            this.pictures = pictures;
        }

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageHolder holder = null;
            // A row is inflated and its image view cached in the tag only when there is no view to
            // recycle.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_side_picture_show, null);
                holder = new ImageHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.img_side);
                convertView.setTag(holder);
            } else {
                holder = (ImageHolder) convertView.getTag();
            }

            ImageLoaderUtils.displayImage2(pictures.get(position).url, holder.image, false);

            return convertView;
        }
    }

    public class ImageHolder {
        public ImageView image;
    }
    //商品大图左右滑动
    public class MyPaperAdapter extends FragmentPagerAdapter {

        public MyPaperAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its index, the whole detail list of the first item and a
            // back-reference to this fragment.
            SideWaisheViewPagPictureFragment fragment =new SideWaisheViewPagPictureFragment(position,goodsList.get(0).picsDetail);
            fragment.setDetailFragment(Goods_Side_detailFragment.this);
            return  fragment;
        }

        @Override
        public int getCount() {
            // The page count equals the number of detail pictures of the first item.
            return goodsList.get(0).picsDetail.size();
        }
    }

    /**
     * Holds one item parsed from the detail response; price is a float used for totals, while
     * stock and sale count stay strings and are shown as they are.
     */
    public class GoodsInfo {
        // 商品类型
        public String type;
        public String category;
        // 商品的id
        public String ppIdValue;
        // 商品标题
        public String title;
        // 商品价格
        public float price;
        // 邮费
        public String postage;
        // 商品库存
        public String stock;
        // 销售量
        public String saleOrderCount;
        // 商品内容
        public String content;
        // 顶部图片
        public ArrayList<ThumbPicture> picsTop;
        // 详情处图片
        public ArrayList<DetailPicture> picsDetail;
        // 是否跳转到网页
        public String isUrl;
        // 网页地址
        public String itemUrl;
    }

    public class ThumbPicture {
        /**
         * Both URLs start as empty strings rather than null.
         */
        public String pictureUrl="";
        public String thumbUrl="";
    }

    public class DetailPicture {
        public String url="";
    }
}
