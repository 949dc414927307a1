/*
 * Shows one page of flash-sale or group-buy products in a grid, chosen by the value passed to
 * setType (1 or 2). setDisplayTime and refresh both call loadProducts, which requests the matching
 * list endpoint and, in its callback, refills the shared products list and tells ProductAdapter to
 * redraw. The adapter binds each row from that list and uses bindPrice for the split price
 * display. setType must run before the view is created so the title bar picks it up, and before
 * any load; setListParams needs the grid to exist already. Tapping a product opens a detail
 * fragment carrying that product, the current time slot and the type.
 */
package com.telralor.game.ui.seckillaction;

import android.graphics.Paint;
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
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeckillViewPagerFragment extends SeckillPageBase {

    // 1 - 秒杀, 2 - 团购
    private int type;

    private GridView gridView;
    private ArrayList<SeckillActionInfo> products = new ArrayList<SeckillActionInfo>();
    private ProductAdapter adapter;

    /**
     * Stays empty until setDisplayTime runs, and refresh will not load anything while it is empty.
     */
    private String displayTime = "";

    private SeckillFragment.TimeSlot listParams;

    /**
     * Set while a request is in flight and cleared in the callback; refresh checks it so it does
     * not start a second request on top of one still running.
     */
    boolean loading = false;

    /**
     * Kept from createView because ProductAdapter inflates its rows with it.
     */
    private LayoutInflater inflater;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_seckill_view_pager, null);
        initTitleBar();
        initGridView(view);
        return view;
    }

    /**
     * Picks the endpoint from type, and the URL stays empty for any other type value. display_time
     * is sent only for type 1 with a non-empty time, so group-buy lists ignore the time slot.
     * loading is set before the request so refresh will not overlap it.
     */
    private void loadProducts(final String displayTime) {
        loading = true;

        String url = "";
        if (type == 1) {
            url = String.format("%s/Huodong/list_miaosha_products", MallRequest.apiUrl);

        } else if (type == 2) {
            url = String.format("%s/Huodong/list_tuangou_products", MallRequest.apiUrl);
        }

        MallRequest mallRequest = new MallRequest(url, 0);

        if (type == 1 && displayTime.length() > 0) {
            mallRequest.addParam("display_time", displayTime);
        }

        mallRequest.execute(new MallRequest.ResultCallback() {

            // Ties the callback to the fragment's lifetime through isViewAlive.
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object data, String errorID, JSONObject rootJSON, boolean success) {
                loading = false;
                // The list is cleared before success is checked, so a failed request leaves the
                // grid empty rather than showing the previous slot's products.
                products.clear();
                if (success) {
                    try {

                        // With org.json, get throws JSONException when "items" is absent; the
                        // catch below then keeps whatever items were added before the error, and
                        // the adapter is still notified.
                        JSONArray list = (JSONArray) rootJSON.get("items");
                        if (list != null && list.length() > 0) {
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject jsonItem = list.getJSONObject(i);
                                SeckillActionInfo product = new SeckillActionInfo();;
                                product.fromJson(jsonItem);
                                products.add(product);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs on both success and failure so the grid always reflects the current
                // contents of products.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Reads the outer products list directly, so it must be notified after every change to that
     * list; the click handler indexes products itself rather than going through getItem or
     * getItemId.
     */
    class ProductAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return products.size();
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
            ProductViewHolder holder = null;
            // Rows are inflated once and their child views cached in a ProductViewHolder stored as
            // the view's tag; recycled rows reuse that holder and are rebound below.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_seckill_goodsdata,null);
                holder = new ProductViewHolder();

                // 团购的组件
                holder.groupBuyLayout = (LinearLayout) convertView.findViewById(R.id.ll_buyGroup);

                // 秒杀的组件
                holder.seckillLayout = (LinearLayout) convertView.findViewById(R.id.ll_seckill);
                holder.groupPriceText = (TextView) convertView.findViewById(R.id.tv_buyGroupPrice);
                holder.groupDisPriceText = (TextView) convertView.findViewById(R.id.tv_buyGroupDisPrice);
                holder.groupPersonsText = (TextView) convertView.findViewById(R.id.tv_buyGroupPersons);

                holder.regionText = (TextView) convertView.findViewById(R.id.tv_seckillRegion);
                holder.titleText = (TextView) convertView.findViewById(R.id.tv_seckillTitle);
                holder.ratioText = (TextView) convertView.findViewById(R.id.tv_seckillRatio);
                holder.salesText = (TextView) convertView.findViewById(R.id.tv_seckillProductSales);
                holder.saleTypeIcon = (TextView) convertView.findViewById(R.id.tv_saleTypeIcon);

                holder.taobaoPriceText = (TextView) convertView.findViewById(R.id.tv_taobao_price);
                holder.priceIntegerText = (TextView) convertView.findViewById(R.id.price_integer);
                holder.priceDecimalText = (TextView) convertView.findViewById(R.id.price_decimal);

                holder.pictureView = (ImageView) convertView.findViewById(R.id.img_goodspicture_show);
                convertView.setTag(holder);
            } else{
                holder = (ProductViewHolder) convertView.getTag();
            }

            // Draws the original price struck through; setFlags replaces the paint's whole flag
            // set, which is why ANTI_ALIAS_FLAG is repeated in it.
            holder.taobaoPriceText.getPaint().setAntiAlias(true);
            holder.taobaoPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            SeckillActionInfo pro = products.get(position);

            holder.taobaoPriceText.setText("¥" + PriceUtil.formatPrice(pro.originalPrice, false));

            // bindPrice puts the comma-grouped whole part in priceIntegerText and the two-digit
            // fraction in priceDecimalText.
            bindPrice(pro.price, holder.priceIntegerText, holder.priceDecimalText);
            holder.regionText.setText(pro.region + pro.server);
            holder.titleText.setText(pro.goodsTitle);
            holder.ratioText.setText("1元" + " = " + pro.ratio + pro.unitName);
            holder.salesText.setText("剩" + pro.remainCount + "份");

            // 金币展示
            if (pro.saleType == 0) {
                holder.saleTypeIcon.setBackgroundResource(R.drawable.tv_shape_bg_seckill_jb);
                holder.saleTypeIcon.setText("金币");
            }
            // 代练展示
            else if (pro.saleType == 1) {
                holder.saleTypeIcon.setBackgroundResource(R.drawable.tv_shape_bg_seckill_dd);
                holder.saleTypeIcon.setText("代练");
            }

            // 加载图片
            if (pro.imageUrl.length() > 0) {
                ImageLoaderUtils.displayImage2(pro.imageUrl, holder.pictureView, true);
            }

            // 秒杀
            if (type == 1) {
                holder.seckillLayout.setVisibility(View.VISIBLE);

            }

            // 团购
            else if (type == 2) {
                holder.groupBuyLayout.setVisibility(View.VISIBLE);
                holder.groupDisPriceText.getPaint().setAntiAlias(true);
                holder.groupDisPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

                holder.groupPriceText.setText("¥ " + pro.price);
                holder.groupDisPriceText.setText("¥ " + pro.originalPrice);
                // Both counts arrive as strings and are parsed with Integer.parseInt. The
                // remaining count is demand minus joined: 10 and 7 give 3, so the text reads
                // 剩余3人开团, and exactly 0 shows the full-group message instead.
                String totalPersons = pro.demandTotalPerson;
                String personWill = pro.joinTotalPerson;
                int BuyMorePersons = Integer.parseInt(totalPersons) - Integer.parseInt(personWill);
                if(BuyMorePersons == 0) {
                    holder.groupPersonsText.setText("已满足开团人数!");
                } else {
                    holder.groupPersonsText.setText("剩余" + BuyMorePersons + "人开团");
                    holder.groupPersonsText.setTextColor(0xffa4aaba);
                }
            }
            return convertView;
        }
    }

    /**
     * Plain holder for one row's child views, filled once per inflated row in getView.
     */
    public class ProductViewHolder {
        private TextView regionText;
        private TextView titleText;
        private TextView ratioText;
        private TextView salesText;
        private TextView taobaoPriceText;
        private TextView priceIntegerText;
        private TextView priceDecimalText;
        private ImageView pictureView;

        // 团购布局的控件
        private LinearLayout groupBuyLayout;
        // 团购布局的价格
        private TextView groupPriceText;
        // 团购布局的折扣价格
        private TextView groupDisPriceText;
        // 团购布局的人数
        private TextView groupPersonsText;

        // 秒杀的控件布局
        private LinearLayout seckillLayout;

        // 显示金币或者代练
        private TextView saleTypeIcon;
    }

    /**
     * Clicks look the product up by position in products, so they depend on the grid and the list
     * staying in step, which the notifyDataSetChanged call in loadProducts provides.
     */
    private void initGridView(View view) {
        this.gridView = (GridView) view.findViewById(R.id.gridviewSeckillProduct);
        this.adapter = new ProductAdapter();
        gridView.setAdapter(this.adapter);
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SeckillActionInfo product = products.get(position);
                SeckillGoodsDetailFragment fragment = new SeckillGoodsDetailFragment();
                fragment.setActionInfo(product);
                fragment.setGoodsSession(listParams);
                fragment.setActionType(type);
                FragmentNavigator.gotoFragment(SeckillViewPagerFragment.this, fragment, 0, false);
            }
        });
    }

    /**
     * Redraws with the current data first, then reloads the same time slot unless a request is
     * already running or no time has been set yet.
     */
    @Override
    public void refresh() {
        this.adapter.notifyDataSetChanged();
        if (this.loading == false && this.displayTime.length() > 0) {
            loadProducts(this.displayTime);
        }
    }

    @Override
    public void setListParams(SeckillFragment.TimeSlot session) {
        this.listParams = session;
        if(listParams.state == 0) {
            this.gridView.setEnabled(false);
        } else {
            this.gridView.setEnabled(true);
        }
    }

    @Override
    public void setDisplayTime(String ds) {
        this.displayTime = ds;
        loadProducts(this.displayTime);
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    // 按千位分组显示整数部分, 小数部分保留两位
    private void bindPrice(String priceText, TextView decimalView, TextView fractionView) {
        int priceCents = PriceUtil.parseCents(priceText);
        boolean negative = false;
        if (priceCents < 0) {
            priceCents = -priceCents;
            negative = true;
        }

        // 取整数部分
        int intValue = priceCents / 100;
        intValue = Math.abs(intValue);

        // 取小数部分
        int decValue = priceCents - intValue * 100;

        String intText = "" + intValue;

        {
            String finalString = "";
            int len = intText.length();
            int cMax = (len - 1) / 3;
            for (int c = cMax; c >= 0; --c) {

                // Only the leftmost group can be shorter than three digits, so startIndex is
                // clamped at 0, and that same condition marks where the minus sign goes.
                int endIndex = len - c * 3;
                int startIndex = endIndex - 3;
                if (startIndex < 0) {
                    startIndex = 0;
                }
                String segStr = intText.substring(startIndex, endIndex);
                if (startIndex == 0 && negative) {
                    finalString = finalString + "-" + segStr;
                } else {
                    finalString = finalString + segStr;
                }
                if (c > 0) {
                    finalString = finalString + ",";
                }
            }

            decimalView.setText(finalString);
        }

        // %02d pads the fraction, so 5 hundredths shows as .05.
        fractionView.setText(String.format(".%02d", decValue));
    }

    /**
     * Configures a TitleBar on the host activity with a back button and no right item, and picks
     * the background image from type; any other type value sets no background.
     */
    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("");
        titleBar.setLeftIconVisible(true);
        titleBar.showBackButton();
        titleBar.setRightVisible(false);

        if(type == 1) {
            titleBar.setSettingBackground(R.drawable.home_limit_time_scekill_action);
        } else if(type == 2) {
            titleBar.setSettingBackground(R.drawable.home_group_buying_action);
        }
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        initTitleBar();
    }
}
