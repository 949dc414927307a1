/*
 * Shows the user's coupons in two expandable lists, one for usable coupons and one for used ones.
 * createView sets the title and starts a request for the coupon list. The request callback sorts
 * each parsed item into unusedCoupons or usedCoupons by its state, then builds both lists through
 * initLists. The two adapters read those shared lists directly. Each adapter shows a single
 * expanded group with one row per coupon, or one placeholder row when its list is empty. Each
 * coupon row gets its background from getCouponBackground and its text from bindCouponView, both
 * keyed by the coupon's type.
 */
package com.telralor.game.ui.user;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.model.user.CouponData;
import com.telralor.game.ui.component.ListViewVScrollView;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券列表界面
 */
public class CouponsFragment extends FragmentRoot implements View.OnClickListener {

    private CustomExpandableListView usedList;
    private CustomExpandableListView unusedList;
    private UsedCouponAdapter usedAdapter;
    private UnusedCouponAdapter unusedAdapter;
    private TextView summaryText;
    private ListViewVScrollView scrollView;
    private TextView headerText;

    /**
     * Filled only by the request callback and read by UnusedCouponAdapter each time it draws a
     * row; coupons with state 1 land here.
     */
    private ArrayList<CouponData>unusedCoupons = new ArrayList<>();
    /**
     * Read by UsedCouponAdapter; coupons with state 2 or 4 land here.
     */
    private ArrayList<CouponData>usedCoupons = new ArrayList<>();

    @Override
    public void onVisibilityChanged(int visibility) {

    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = null;
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_coupons, null);
        }
        setupTitle();
        // The lists are not built here; initLists runs inside the request callback, so the
        // adapters exist only once a response arrives.
        loadCoupons(rootView);
        return rootView;
    }

    /**
     * 获取数据
     */
    private void loadCoupons(final View rootView) {


        // Cleared first so a reload does not add the new response's coupons on top of an earlier
        // one's.
        unusedCoupons.clear();
        usedCoupons.clear();
        String url = String.format("%s/Coupon/list_my", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 1);

        // The state filter sent is -1; the callback still sorts by each item's own state, so the
        // split into the two lists happens on the client.
        request.addParam("state", "-1");
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() { return isViewAlive(); }
            @Override
            public void onResult(Object obj, String message, JSONObject jsObj, boolean bSuccessful) {
                if (bSuccessful) {
                    try {
                        // org.json's get throws JSONException when items is missing, and that ends
                        // parsing; coupons already sorted before an exception stay in the lists.
                        JSONArray ja = (JSONArray) jsObj.get("items");
                        if (ja != null && ja.length() > 0) {
                            int count = ja.length();
                            for (int i = 0; i < count; ++i) {
                                JSONObject jo = ja.getJSONObject(i);
                                CouponData couponData = new CouponData();
                                couponData.parse(jo);
                                // Any state other than 1, 2 or 4 drops the coupon from both lists.
                                switch (couponData.state) {
                                    case 1:
                                        unusedCoupons.add(couponData);
                                        break;
                                    case 2:
                                        usedCoupons.add(couponData);
                                        break;
                                    case 4:
                                        usedCoupons.add(couponData);
                                        break;
                                }

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Builds fresh adapters over the filled lists; each adapter reads the current
                    // lists whenever the view asks for rows.
                    initLists(rootView);
                    unusedAdapter.notifyDataSetChanged();
                    usedAdapter.notifyDataSetChanged();
                }

                // Runs whether or not the request succeeded, so after a failure both lists still
                // appear, each with its empty-list placeholder row.
                initLists(rootView);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }


    /**
     * 加载两个listview
     */
    private void initLists(View rootView) {
        usedList = (CustomExpandableListView) rootView.findViewById(R.id.explv_usedpast);
        unusedList = (CustomExpandableListView) rootView.findViewById(R.id.explv_nousedpast);
        // Each call creates new adapters and replaces the ones set earlier, so no adapter state
        // carries over between calls.
        unusedAdapter = new UnusedCouponAdapter();
        unusedList.setAdapter(unusedAdapter);
        usedAdapter = new UsedCouponAdapter();
        usedList.setAdapter(usedAdapter);
        // Each adapter reports exactly one group, so group 0 is the only one to expand; without
        // this the rows stay hidden under a collapsed header.
        usedList.expandGroup(0);
        unusedList.expandGroup(0);

    }


    /**
     * Adapter over unusedCoupons: one group labelled for usable coupons, whose children are the
     * coupons or a single placeholder when there are none.
     */
    class UnusedCouponAdapter extends BaseExpandableListAdapter{


        /**
         * 只有一组可以使用的优惠券
         */
        @Override
        public int getGroupCount() {
            return 1;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // An empty list still yields one child so getChildView can show the no-coupon image;
            // for example 0 coupons give 1 row and 3 coupons give 3 rows.
            if(unusedCoupons.size() == 0){
                return 1;
            }else if(unusedCoupons.size() > 0){
                return unusedCoupons.size();
            }
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            // A new header is inflated on every call and convertView is not reused;
            // UsedCouponAdapter inflates the same header layout but only this adapter sets its
            // label.
            convertView = getActivity().getLayoutInflater().inflate(R.layout.expandlv_parent_item, null);
            TextView groupTv = (TextView) convertView.findViewById(R.id.tv_coupons_check);
            groupTv.setText("可使用的优惠券：");
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            // With no coupons the single child is an image-only placeholder rather than a coupon
            // row.
            if(unusedCoupons.size() == 0){
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_smile, null);
                ImageView imgShow = (ImageView) convertView.findViewById(R.id.img_show_ishavecoupons);
                imgShow.setImageResource(R.drawable.ic_nohave_coupons);
            }else {
                CouponViewHolder couponViewHolder;
                // A new row inflates item_noused and caches its views in a holder stored as the
                // tag; a recycled row takes the holder back from the tag instead of looking the
                // views up again.
                if(convertView == null){
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.item_noused, null);
                    couponViewHolder = new CouponViewHolder();
                    couponViewHolder.unusedBackground = (RelativeLayout) convertView.findViewById(R.id.relat_coupons_unused);
                    couponViewHolder.discountText = (TextView) convertView.findViewById(R.id.tv_discount);
                    couponViewHolder.conditionText = (TextView) convertView.findViewById(R.id.tv_use_condition);
                    couponViewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_coupons_time);
                    couponViewHolder.typeText = (TextView) convertView.findViewById(R.id.tv_use_type);
                    convertView.setTag(couponViewHolder);
                }else {
                    couponViewHolder = (CouponViewHolder) convertView.getTag();
                }

                String price = unusedCoupons.get(childPosition).value;
                int typeFlag = unusedCoupons.get(childPosition).couponType;
                int bgSrcId = 0;
                // Passing true chooses the unused-style artwork; for example a type-1 coupon worth
                // 20 falls in the 11 to 30 band and gets ic_coupon_green.
                bgSrcId = getCouponBackground(price, typeFlag, true);
                couponViewHolder.unusedBackground.setBackgroundResource(bgSrcId);
                // The value and type already read for this position are reused for the text.
                bindCouponView(unusedCoupons.get(childPosition), couponViewHolder, price, typeFlag);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning false makes every child row display-only, so none can be selected.
            return false;
        }
    }

    /**
     * Same structure as UnusedCouponAdapter but over usedCoupons, with the used-style row layout
     * and artwork and its own empty-list image.
     */
    class UsedCouponAdapter extends BaseExpandableListAdapter{


        @Override
        public int getGroupCount() {
            return 1;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Same count rule as the unused list: 0 used coupons still give one placeholder row.
            if(usedCoupons.size() == 0){
                return 1;
            }else if(usedCoupons.size() > 0){
                return usedCoupons.size();
            }
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // The header text is left as the layout provides it; no label is set here.
            convertView = getActivity().getLayoutInflater().inflate(R.layout.expandlv_parent_item, null);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if(usedCoupons.size() == 0){
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_smile, null);
                ImageView imgShow = (ImageView) convertView.findViewById(R.id.img_show_ishavecoupons);
                imgShow.setImageResource(R.drawable.ic_nohaveused_coupons);
            }else {
                CouponViewHolder couponViewHolder;
                if(convertView == null){
                    // Inflates item_used and fills usedBackground, so in this adapter's holders
                    // unusedBackground is never set.
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.item_used, null);
                    couponViewHolder = new CouponViewHolder();
                    couponViewHolder.usedBackground = (RelativeLayout) convertView.findViewById(R.id.relat_coupons_used);
                    couponViewHolder.discountText = (TextView) convertView.findViewById(R.id.tv_discount);
                    couponViewHolder.conditionText = (TextView) convertView.findViewById(R.id.tv_use_condition);
                    couponViewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_coupons_time);
                    couponViewHolder.typeText = (TextView) convertView.findViewById(R.id.tv_use_type);
                    convertView.setTag(couponViewHolder);
                }else {
                    couponViewHolder = (CouponViewHolder) convertView.getTag();
                }

                String price = usedCoupons.get(childPosition).value;
                int typeFlag = usedCoupons.get(childPosition).couponType;
                int bgSrcId = 0;
                // Passing false chooses the used-style artwork; for example a type-1 coupon worth
                // 50 falls in the 31 to 90 band and gets ic_usedcoupon_orange2.
                bgSrcId = getCouponBackground(price, typeFlag, false);
                couponViewHolder.usedBackground.setBackgroundResource(bgSrcId);

                bindCouponView(usedCoupons.get(childPosition), couponViewHolder,price, typeFlag);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

    /**
     * Row holder shared by both adapters; each adapter fills only the background field that
     * matches its own layout, and the other stays null.
     */
    public class CouponViewHolder{
        public TextView discountText;
        public TextView typeText;
        public TextView conditionText;
        public TextView timeText;
        public RelativeLayout unusedBackground;
        public RelativeLayout usedBackground;
    }

    /**
     * Maps an apply type to its label: 1, -1 and 0 each have a fixed name, and any other value
     * returns null.
     */
    public String getCouponTypeName(int couponType){
        String typeName = null;
        if(couponType == 1){
            typeName = "代练";
        }else if(couponType == -1){
            typeName = "适用";
        }else if(couponType == 0){
            typeName = "物品";
        }
        return typeName;
    }

    /**
     * 按面值、类型和是否未使用选出优惠券背景图，没有匹配时用应用图标
     */
    int getCouponBackground(String price, int couponType, boolean isUnUsed){
        // For type 1 the value is read as an amount and bucketed into four bands ending at 10, 30,
        // 90 and 300; a value of 0 or less, or above 300, matches no band.
        int price_i = PriceUtil.toInt(price);
        int bgSrcId = 0;
        if(couponType == 1){
            if(price_i > 0 && price_i <= 10){
                if(isUnUsed){
                    bgSrcId = R.drawable.ic_coupon_blue;
                }else {
                    bgSrcId = R.drawable.ic_usedcoupon_blue2;
                }
            }else if(price_i > 10 && price_i <= 30){
                if(isUnUsed){
                    bgSrcId = R.drawable.ic_coupon_green;
                }else {
                    bgSrcId = R.drawable.ic_usedcoupon_green2;
                }
            }else if(price_i > 30 && price_i <= 90){
                if(isUnUsed){
                    bgSrcId = R.drawable.ic_coupon_orange;
                }else {
                    bgSrcId = R.drawable.ic_usedcoupon_orange2;
                }
            }else if(price_i > 90 && price_i <= 300){
                if(isUnUsed){
                    bgSrcId = R.drawable.ic_coupon_pink;
                }else {
                    bgSrcId = R.drawable.ic_usedcoupon_pink2;
                }
            }
        }else if(couponType == 0){
            // For type 0 the same value string is read as a game id, and only 1, 90, 5, 95 and 22
            // have artwork; 1 and 90 share an image, and so do 5 and 95.
            int gameId = PriceUtil.toInt(price);
            if(gameId == 1 || gameId == 90){
                if(isUnUsed){
                    bgSrcId = R.drawable.ic_coupon_nigh;
                }else {
                    bgSrcId = R.drawable.ic_usedcoupon_nigh2;
                }
            }else if(gameId == 5 || gameId == 95){
                if(isUnUsed){
                    bgSrcId = R.drawable.ic_coupon_nighfive;
                }else {
                    bgSrcId = R.drawable.ic_usedcoupon_nighfive2;
                }
            }else if(gameId == 22){
                if(isUnUsed){
                    bgSrcId = R.drawable.ic_coupon_seventeight;
                }else {
                    bgSrcId = R.drawable.ic_usedcoupon_seventeight;
                }
            }
        }else if(couponType == 10){
            // Type 10 ignores the value and chooses only by the used state.
            if(isUnUsed){
                bgSrcId = R.drawable.ic_zengliangquan;
            }else {
                bgSrcId = R.drawable.ic_usedzengliangquan;
            }
        }
        // Any unmatched case, such as type 1 with value 500 or an unknown type, is left at 0 and
        // falls back to the app icon, so the caller always gets a real resource id.
        if(bgSrcId == 0){
            bgSrcId = R.drawable.ic_launcher;
        }
        return bgSrcId;
    }

    /**
     * Fills a row's texts according to the type; price and couponType are the values the caller
     * already read from couponData.
     */
    private void bindCouponView(CouponData couponData, CouponViewHolder couponViewHolder, String price, int couponType){
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/minijianlingxin.ttf");
        String strDis = price;
        String strTime = couponData.expireTime;

        // The type label is looked up from applyType, not from couponType, and only type-1 rows
        // show it.
        String strType = getCouponTypeName(couponData.applyType);
        // Each branch sets visibility itself because holders are recycled: a row last bound as
        // type 0 has its discount and type texts hidden, and a type-1 row must show them again.
        if(couponType == 0){
            couponViewHolder.discountText.setVisibility(View.INVISIBLE);
            couponViewHolder.conditionText.setText(couponData.condition);
            couponViewHolder.timeText.setText("使用期限：" + strTime + " 失效");
            couponViewHolder.typeText.setVisibility(View.INVISIBLE);
        } else if(couponType == 1){
            couponViewHolder.discountText.setVisibility(View.VISIBLE);
            couponViewHolder.typeText.setVisibility(View.VISIBLE);
            couponViewHolder.discountText.setTypeface(typeface);
            // Type 1 shows the formatted amount large in the asset font; type 10 shows its
            // description in the same view at a smaller 17sp.
            couponViewHolder.discountText.setTextSize(55f);
            couponViewHolder.discountText.setText(PriceUtil.formatPrice(strDis, false));
            couponViewHolder.conditionText.setText(couponData.condition);
            couponViewHolder.timeText.setText("使用期限：" + strTime + " 失效");
            couponViewHolder.typeText.setText(strType);
        }else if(couponType == 10){
            couponViewHolder.discountText.setVisibility(View.VISIBLE);
            couponViewHolder.discountText.setTextSize(17f);
            couponViewHolder.discountText.setText(couponData.description);
            couponViewHolder.conditionText.setText(couponData.condition);
            couponViewHolder.timeText.setText("使用期限：" + strTime + " 失效");
            couponViewHolder.typeText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds a title bar with a back button and the right side hidden; in this class only
     * createView calls it.
     */
    private void setupTitle() {
        TitleBar navTitleBar = new TitleBar(getActivity());
        navTitleBar.setTitle("优惠券");
        navTitleBar.showBackButton();
        navTitleBar.setRightVisible(false);
    }

}
